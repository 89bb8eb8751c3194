package com.zalnetia.iot.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends DeviceTestBase {

    @Test
    public void listShowsCountAgainstLimitSwitchesAndDeletes() {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        RecyclerView list = openDevices(main);
        assertEquals("3/5", count(main));
        row(list, "Gateway 01");
        row(list, "Sensor 03");

        // monitor mode: the switch is the device's cloud flag
        SwitchCompat cloud = row(list, "Gateway 02").findViewById(R.id.switchView);
        assertTrue(cloud.isChecked());
        int shown = shownCount();
        cloud.performClick();
        waitForProgress("the switch saved", shown);

        rowMenu(list, "Sensor 03", R.string.delete);
        assertTrue(alert().contains(app.getString(R.string.sure_want_to_delete)));
        clickInDialog(app.getString(R.string.ok));
        waitFor("the reloaded list", () -> count(main).equals("2/5"));
        assertNull(findRow(list, "Sensor 03"));
        // the reload reads the flag back from the server
        assertFalse(((SwitchCompat) row(list, "Gateway 02").findViewById(R.id.switchView)).isChecked());
    }

    @Test
    public void accessModeSwitchWritesTheP2pFlagAndTurnsBackWhenRefused() throws Exception {
        MainActivity main = loginAs(ADMIN, ADMIN_PASSWORD);
        main.findViewById(R.id.accessLayout).performClick();
        RecyclerView list = openDevices(main);

        int shown = shownCount();
        ((SwitchCompat) row(list, "Gateway 01").findViewById(R.id.switchView)).performClick();
        waitForProgress("the switch saved", shown);
        DeviceModel saved = ApiPost.getDeviceList().get(0);
        assertEquals("Gateway 01", saved.getName());
        assertFalse(saved.isAccessEnabled());
        assertTrue(saved.isMonitorEnabled());

        // removed elsewhere meanwhile: the server refuses, the message shows, the switch turns back
        ApiPost.deleteDevice("d2");
        shown = shownCount();
        ((SwitchCompat) row(list, "Gateway 02").findViewById(R.id.switchView)).performClick();
        waitForProgress("the refusal", shown);
        assertTrue(alert().contains("device not found: d2"));
        assertTrue(((SwitchCompat) row(list, "Gateway 02").findViewById(R.id.switchView)).isChecked());
    }
}
