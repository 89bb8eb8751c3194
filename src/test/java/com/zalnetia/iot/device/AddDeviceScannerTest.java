package com.zalnetia.iot.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.scanner.ScannerView;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceScannerTest extends DeviceTestBase {
    private static final String SENSOR_CODE = "{\"ProductTypeID\":2,\"ServicePassword\":\"pw-7\",\"HWID\":\"HW-0007\"}";
    private static final String GATEWAY_CODE = "{\"ProductTypeID\":1,\"ServicePassword\":\"pw-8\",\"HWID\":\"HW-0008\"}";

    private Intent scannerStarted;

    private AddDeviceScannerActivity scanner(AddDeviceActivity form) {
        scannerStarted = nextStarted(form, AddDeviceScannerActivity.class);
        return launch(AddDeviceScannerActivity.class, scannerStarted);
    }

    private AddDeviceActivity newForm(MainActivity main) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.actionIv).performClick();
        return openForm(main);
    }

    private static ScannerView camera(AddDeviceScannerActivity scanner) {
        return scanner.findViewById(R.id.scannerView);
    }

    @Test
    public void scannedCodeOrPhotoFillsTypePasswordAndHwId() throws Exception {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        openDevices(main);
        AddDeviceActivity form = newForm(main);
        AddDeviceScannerActivity scanner = scanner(form);
        assertTrue(camera(scanner).deliverCode(0, SENSOR_CODE));
        returnResult(form, scannerStarted, scanner);
        Spinner type = form.findViewById(R.id.productTypeSp);
        assertEquals("Sensor-B", type.getSelectedItem());
        assertEquals("pw-7", text(form, R.id.passwordEt));
        assertEquals("HW-0007", text(form, R.id.hardwareIdEt));

        // again from the form's scan button, this time from a photo of the code
        form.findViewById(R.id.scanTv).performClick();
        AddDeviceScannerActivity again = scanner(form);
        pickPhoto(again, qrPhoto(GATEWAY_CODE));
        waitFor("the photo decoded", again::isFinishing);
        returnResult(form, scannerStarted, again);
        assertEquals("Gateway-A", type.getSelectedItem());
        assertEquals("pw-8", text(form, R.id.passwordEt));
        assertEquals("HW-0008", text(form, R.id.hardwareIdEt));
    }

    @Test
    public void otherCodesAreRefusedWithTheirMessageAndScanningGoesOn() throws Exception {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        openDevices(main);
        AddDeviceScannerActivity scanner = scanner(newForm(main));
        ScannerView camera = camera(scanner);
        String badContent = app.getString(R.string.scan_content_failed);

        // a result of another kind is passed over
        assertTrue(camera.deliverCode(1, SENSOR_CODE));
        assertFalse(scanner.isFinishing());

        for (String code : new String[] {"HW-0007", "{\"LID\":\"ABCDEFGHIJKLMNOPQRSTUVWXYZ\"}",
                "{\"ProductTypeID\":\"two\",\"ServicePassword\":\"p\",\"HWID\":\"h\"}"}) {
            assertTrue(camera.deliverCode(0, code));
            assertTrue(code, alert().contains(badContent));
            assertFalse("paused while the message shows", camera.deliverCode(0, SENSOR_CODE));
            clickInDialog(app.getString(R.string.ok));
        }

        pickPhoto(scanner, qrPhoto("https://example.com/manual"));
        waitFor("the photo's content refused", () -> latestDialog() != null && alert().contains(badContent));
        clickInDialog(app.getString(R.string.ok));

        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        pickPhoto(scanner, photo(blank));
        waitFor("no code in the photo", () -> latestDialog() != null
                && alert().contains(app.getString(R.string.scan_barcode_failed)));
        clickInDialog(app.getString(R.string.ok));

        assertFalse(scanner.isFinishing());
        assertTrue("resumed", camera.deliverCode(0, SENSOR_CODE));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void formTakesOnlyAScanItCanUse() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        RecyclerView list = openDevices(main);

        // a type the project doesn't know leaves the type to choose
        AddDeviceActivity form = newForm(main);
        AddDeviceScannerActivity scanner = scanner(form);
        camera(scanner).deliverCode(0, "{\"ProductTypeID\":9,\"ServicePassword\":\"p\",\"HWID\":\"HW-0009\"}");
        returnResult(form, scannerStarted, scanner);
        assertEquals(0, ((Spinner) form.findViewById(R.id.productTypeSp)).getSelectedItemPosition());
        assertEquals("HW-0009", text(form, R.id.hardwareIdEt));

        // a duplicate keeps its type: another type is refused and the form closes
        rowMenu(list, "Gateway 02", R.string.duplicate);
        AddDeviceActivity copy = openForm(main);
        scanner = scanner(copy);
        camera(scanner).deliverCode(0, SENSOR_CODE);
        returnResult(copy, scannerStarted, scanner);
        assertTrue(alert().contains(app.getString(R.string.product_type_inconsistent)));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(copy.isFinishing());

        // leaving the scanner by back leaves the new-device form too
        AddDeviceActivity left = newForm(main);
        scanner = scanner(left);
        scanner.findViewById(R.id.backIv).performClick();
        returnResult(left, scannerStarted, scanner);
        assertTrue(left.isFinishing());
    }
}
