package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonElement;
import com.zalnetia.iot.R;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DeviceModel;
import com.zalnetia.iot.model.P2pInfoModel;
import com.zalnetia.iot.search.IAccessViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** p2p/request: only status 2 lets a session start; data items also need bit 0 of LIDFunMask. */
@RunWith(RobolectricTestRunner.class)
public class IAP2pRequestTest extends IATestBase {

    private void assertRefused(String deviceId, int message) {
        try {
            ApiPost.getP2pInfo(app, deviceId);
            fail(deviceId + " was let through");
        } catch (Exception e) {
            assertEquals(app.getString(message), e.getMessage());
        }
    }

    private String createDevice(String admin, String name, String type) throws IOException {
        cloudCall("/api/device/create", "{\"token\":\"" + admin + "\",\"name\":\"" + name + "\",\"type_name\":\"" + type
                + "\",\"password\":\"9\",\"hwid\":\"HW-" + name + "\",\"linked_devices\":[]}");
        for (JsonElement d : cloudCall("/api/device/list", "{\"token\":\"" + admin + "\"}").getAsJsonArray("devices")) {
            if (name.equals(d.getAsJsonObject().get("name").getAsString())) return d.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError("no device " + name);
    }

    @Test
    public void onlyStatus2PassesAndDataItemsNeedLidFunMaskBit0() throws Exception {
        MainActivity main = loginAs("admin@example.com", "admin123");
        String admin = tokenOf("admin@example.com", "admin123");

        P2pInfoModel info = ApiPost.getP2pInfo(app, "d1");
        assertEquals("ZLNT-000001-ABCDE", info.getDeviceId());
        assertEquals("ZLNT-LOOPBACK-INIT", info.getInitialString());
        assertRefused("d3", R.string.P2P_GL_Hint_NoSupport);                            // -1
        assertRefused(createDevice(admin, "Fresh", "Gateway-A"), R.string.not_activated);  // 0
        assertRefused("d2", R.string.P2P_GL_Hint_Offline);                              // -2, as any other
        useDevice(tokenOf("user@example.com", "user123"), "d1", 1);
        assertRefused("d1", R.string.P2P_GL_Hint_Using);                                // 3

        // status 2 but LIDFunMask 0: the data items are refused
        String sensor = createDevice(admin, "Probe", "Sensor-B");
        useDevice(admin, sensor, 2);
        DeviceModel probe = new DeviceModel();
        probe.setId(sensor);
        new IAccessViewHolder(main).getP2pInfo(null, probe, false);
        waitFor("the answer", () -> dialogShows(app.getString(R.string.P2P_GL_Hint_NoSupport)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
