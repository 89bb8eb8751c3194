package com.zalnetia.iot.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.scanner.ScannerView;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetLidScannerTest extends DeviceTestBase {
    private static final String LID = "0123456789ABCDEFGHIJKLMNOP";

    /** The devices page in access mode, where the edit form offers setting the LID. */
    private RecyclerView accessDevices(MainActivity main) {
        main.findViewById(R.id.accessLayout).performClick();
        return openDevices(main);
    }

    private AddDeviceActivity edit(RecyclerView list, MainActivity main, String name) {
        rowMenu(list, name, R.string.edit);
        return openForm(main);
    }

    private SetLidScannerActivity openSetLid(AddDeviceActivity form) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.setLidBt).performClick();
        Intent started = nextStarted(form, SetLidScannerActivity.class);
        return launch(SetLidScannerActivity.class, started);
    }

    /** Hands the code to the camera view, waits out the request, the app's 3 s wait and the result check. */
    private static String outcome(ScannerView camera, String code) {
        int shown = shownCount();
        assertTrue(camera.deliverCode(0, code));
        waitForProgress("the LID result", shown);
        return alert();
    }

    @Test
    public void scannedLidIsSetAndItsResultShown() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        SetLidScannerActivity scanner = openSetLid(edit(accessDevices(main), main, "Gateway 01"));
        assertEquals("d1", scanner.getIntent().getStringExtra("deviceId"));
        ScannerView camera = scanner.findViewById(R.id.scannerView);
        assertTrue(outcome(camera, "{\"LID\":\"" + LID + "\"}").contains(app.getString(R.string.success)));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void wrongLengthIsRefusedBeforeAnyRequestAndRefusedResultsShowTheirMessage() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        SetLidScannerActivity scanner = openSetLid(edit(accessDevices(main), main, "Gateway 01"));
        ScannerView camera = scanner.findViewById(R.id.scannerView);
        String rule = app.getString(R.string.set_lid_rule);

        // typed: 25 characters
        scanner.findViewById(R.id.manualInputBt).performClick();
        ((EditText) latestDialog().findViewById(R.id.lidEt)).setText(LID.substring(1));
        clickInDialog(app.getString(R.string.ok));
        // the rule is the newest dialog: no request's progress came after it
        assertTrue(alert().contains(rule));
        clickInDialog(app.getString(R.string.ok));

        // scanned: 27 characters, then a code that is no LID code
        assertTrue("resumed", camera.deliverCode(0, "{\"LID\":\"" + LID + "Q\"}"));
        assertTrue(alert().contains(rule));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(camera.deliverCode(0, LID));
        assertTrue(alert().contains(app.getString(R.string.scan_content_failed)));
        clickInDialog(app.getString(R.string.ok));

        // 26 characters the device can't take: the server's result -3 maps to its message
        assertTrue(outcome(camera, "{\"LID\":\"0123456789-ABCDEFGHIJKLMNO\"}")
                .contains(app.getString(R.string.lid_error_minus3)));
        clickInDialog(app.getString(R.string.ok));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void setLidIsOfferedOnlyForOnlineDevicesOfAnAccessType() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        RecyclerView list = accessDevices(main);

        AddDeviceActivity offline = edit(list, main, "Gateway 02");
        offline.findViewById(R.id.setLidBt).performClick();
        idle();
        assertTrue(alert().contains(app.getString(R.string.P2P_GL_Hint_Offline)));
        assertNull(shadowOf(offline).getNextStartedActivity());

        AddDeviceActivity sensor = edit(list, main, "Sensor 03");
        assertEquals(View.GONE, sensor.findViewById(R.id.setLidBt).getVisibility());
    }
}
