package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalrinia.vnc.model.P2pError;
import com.p2p.SP2P;
import com.p2p.pppp_api.PPCS_APIs;
import com.zalnetia.iot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IADetailActivityTest extends IATestBase {

    @Test
    public void valuesShowUpdateAndAreWrittenToTheDeviceAndLeavingEndsTheSession() throws Exception {
        startDevice();
        ActivityController<IADetailActivity> controller = openDetail(loginAs("admin@example.com", "admin123"));
        IADetailActivity detail = controller.get();
        waitFor("the device's values", () -> findText(decor(detail), "Running") != null);
        assertEquals(120, number(row(detail, "Counter", R.id.showValueTv)), 0);
        assertEquals("23.5", text(row(detail, "Temperature", R.id.showValueTv)));
        assertEquals(3, deviceInfo("d1").get("p2p_status").getAsInt());

        device.setValue("Counter", 121);
        waitFor("the pushed value", () -> number(row(detail, "Counter", R.id.showValueTv)) == 121);

        row(detail, "Pump", R.id.switchView).performClick();
        idle();
        waitFor("the switch written to the device", () -> Boolean.FALSE.equals(device.getValue("Pump")));

        row(detail, "Temperature", R.id.editIv).performClick();
        idle();
        EditText editor = (EditText) row(detail, "Temperature", R.id.editText);
        editor.setText("30.5");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        waitFor("the typed value written to the device", () -> "30.5".equals(String.valueOf(device.getValue("Temperature"))));
        // the device pushes it back
        device.setValue("Status Text", "Checked");
        waitFor("the next push", () -> findText(decor(detail), "Checked") != null);
        assertEquals("30.5", text(row(detail, "Temperature", R.id.showValueTv)));

        detail.findViewById(R.id.backIv).performClick();
        assertTrue(detail.isFinishing());
        controller.pause().stop().destroy();
        idle();
        assertFalse(SP2P.getInstance().isDeviceConnected());
        waitFor("the use reported ended", () -> {
            try {
                return deviceInfo("d1").get("p2p_status").getAsInt() == 2 && !deviceInfo("d1").has("p2plog");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theDeviceDroppingTheSessionShowsTheDisconnectMessage() throws Exception {
        startDevice();
        IADetailActivity detail = openDetail(loginAs("admin@example.com", "admin123")).get();
        waitFor("the device's values", () -> findText(decor(detail), "Running") != null);
        device.dropSession();
        waitFor("the disconnect message", () -> dialogShows(app.getString(R.string.iAccessDisconnected)));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ppcsErrorCodesMapToMessages() {
        // no device answers: the connect fails and the screen says the P2P start failed
        System.clearProperty(PPCS_APIs.DEVICE_PORT_PROPERTY);
        IADetailActivity detail = openDetail(loginAs("admin@example.com", "admin123")).get();
        waitFor("the failure message", () -> dialogShows(app.getString(R.string.P2P_DD_Err_StartP2PFailed)));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(detail.isFinishing());

        assertEquals("ERROR_PPCS_SUCCESSFUL", P2pError.getMessage(0));
        assertEquals("ERROR_PPCS_TIME_OUT", P2pError.getMessage(-3));
        assertEquals("ERROR_PPCS_DEVICE_NOT_ONLINE", P2pError.getMessage(-6));
        assertEquals("ERROR_PPCS_SESSION_CLOSED_REMOTE", P2pError.getMessage(-12));
        assertEquals("ERROR_PPCS_FAILED_TO_CONNECT_TCP_RELAY", P2pError.getMessage(-24));
        assertEquals("Unknown, something is wrong!", P2pError.getMessage(-99));
    }
}
