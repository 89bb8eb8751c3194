package com.zalnetia.iot.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Steps shared by the device tests: the devices page of the main screen, its rows and menus, the
 * add/edit form and the scanners it starts.
 */
abstract class DeviceTestBase extends AppTestBase {
    static final String ADMIN = "admin@example.com";
    static final String ADMIN_PASSWORD = "admin123";

    /** Closes the announcements the main screen shows after logging in, as the user would. */
    static void closeAnnouncements() {
        waitFor("the announcements", () -> !announcements().isEmpty());
        announcements().forEach(dialog -> dialog.findViewById(R.id.okBt).performClick());
        idle();
    }

    static int shownCount() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits until the first dialog shown since then (the screen's progress) is gone. */
    static void waitForProgress(String what, int shownBefore) {
        Dialog progress = ShadowDialog.getShownDialogs().get(shownBefore);
        waitFor(what, () -> !progress.isShowing());
    }

    /** Opens the devices page from the side menu and waits for its first load. */
    static RecyclerView openDevices(MainActivity main) {
        closeAnnouncements();
        int shown = shownCount();
        main.findViewById(R.id.devicesTv).performClick();
        idle();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.containerLayout).requireView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitForProgress("the device list", shown);
        return list;
    }

    /** Lets the page's 5 s poll run and waits until the list shows what is asked. */
    static void pollUntil(String what, RecyclerView list, String name, boolean shown) {
        advance(Duration.ofSeconds(5));
        waitFor(what, () -> (findRow(list, name) != null) == shown);
    }

    static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.deviceCountTv)).getText().toString();
    }

    static View findRow(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.deviceNameTv)).getText())) return row;
        }
        return null;
    }

    static View row(RecyclerView list, String name) {
        View row = findRow(list, name);
        assertNotNull("no row " + name, row);
        return row;
    }

    /** The row's "more" menu, then one of its entries (duplicate / edit / delete). */
    void rowMenu(RecyclerView list, String name, int entry) {
        row(list, name).findViewById(R.id.moreIv).performClick();
        idle();
        clickInDialog(app.getString(entry));
    }

    /** Launches the add/edit form the caller started and waits for its device types. */
    static AddDeviceActivity openForm(Activity from) {
        int shown = shownCount();
        AddDeviceActivity form = launch(AddDeviceActivity.class, nextStarted(from, AddDeviceActivity.class));
        waitForProgress("the device types", shown);
        return form;
    }

    /**
     * From the devices page's "+" action to the new-device form, past the scanner it opens at
     * once (the camera allowed) by choosing manual input.
     */
    AddDeviceActivity openAddForm(MainActivity main) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.actionIv).performClick();
        AddDeviceActivity form = openForm(main);
        skipScanner(form);
        return form;
    }

    /** The form opens the scanner (request 5555) once its types are in; the user types instead. */
    static void skipScanner(AddDeviceActivity form) {
        Intent started = nextStarted(form, AddDeviceScannerActivity.class);
        AddDeviceScannerActivity scanner = launch(AddDeviceScannerActivity.class, started);
        scanner.findViewById(R.id.manualInputBt).performClick();
        returnResult(form, started, scanner);
    }

    static void fill(AddDeviceActivity form, String name, int typePosition, String password, String hwId) {
        type(form, R.id.nameEt, name);
        ((Spinner) form.findViewById(R.id.productTypeSp)).setSelection(typePosition);
        type(form, R.id.passwordEt, password);
        type(form, R.id.hardwareIdEt, hwId);
    }

    /** A real QR code of the text, as a PNG file the gallery holds. */
    File qrPhoto(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        return photo(image);
    }

    File photo(BufferedImage image) throws Exception {
        File file = File.createTempFile("photo", ".png", app.getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Taps "choose photo" (the media permission allowed) and returns the photo as the picker would. */
    void pickPhoto(Activity scanner, File photo) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        scanner.findViewById(R.id.scanPhotoTv).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(photo)));
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, picked);
    }

    /** Hands what the finished callee set as its result back to the caller, as the system does. */
    static void returnResult(Activity caller, Intent started, Activity callee) {
        assertTrue(callee.getClass().getSimpleName() + " still open", callee.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the form's done button and returns the outcome the alert shows. */
    static String save(AddDeviceActivity form) {
        int shown = shownCount();
        form.findViewById(R.id.actionIv).performClick();
        idle();
        waitForProgress("the save result", shown);
        return alert();
    }
}
