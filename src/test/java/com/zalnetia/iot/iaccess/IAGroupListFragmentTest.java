package com.zalnetia.iot.iaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IAGroupListFragmentTest extends IATestBase {

    @Test
    public void groupsRefreshEvery5sAndAnAdminForceDisconnectsADeviceInUse() throws Exception {
        MainActivity main = loginAs("admin@example.com", "admin123");
        openAccessTab(main);
        assertTrue(screen(main), findText(decor(main), "Lab") != null);
        expand(main, "Remote Sites", "Gateway 01");
        assertEquals(app.getString(R.string.online_standby), text(row(main, "Gateway 01", R.id.statusTv)));

        // another user starts a session on the device; the next poll shows it in use and by whom
        useDevice(tokenOf("user@example.com", "user123"), "d1", 1);
        advance(Duration.ofSeconds(5));
        waitFor("the device in use", () -> findText(decor(main), "Bob Operator") != null);
        assertEquals(app.getString(R.string.online_using), text(row(main, "Gateway 01", R.id.statusTv)));

        row(main, "Gateway 01", R.id.disconnectIv).performClick();
        idle();
        clickInDialog(app.getString(R.string.ok));
        waitFor("the device back on standby", () ->
                app.getString(R.string.online_standby).equals(text(row(main, "Gateway 01", R.id.statusTv))));
        assertNull(findText(decor(main), "Bob Operator"));
        JsonObject d1 = deviceInfo("d1");
        assertEquals(2, d1.get("p2p_status").getAsInt());
        assertFalse(d1.has("p2plog"));
    }

    @Test
    public void lidSupportAndPermissionsDimOrRefuseActions() throws Exception {
        MainActivity main = loginAs("user@example.com", "user123");
        openAccessTab(main);
        expand(main, "Remote Sites", "Gateway 01");
        // not an admin: no force-disconnect; full permissions on a standby device
        assertEquals(View.GONE, row(main, "Gateway 01", R.id.disconnectIv).getVisibility());
        assertEquals(1f, row(main, "Gateway 01", R.id.dataItemIv).getAlpha(), 0);
        assertEquals(1f, row(main, "Gateway 01", R.id.viewerIv).getAlpha(), 0);

        // an invalid LID dims both actions and refuses them
        assertEquals(app.getString(R.string.lidInvalid), text(row(main, "Gateway 02", R.id.statusTv)));
        assertEquals(0.5f, row(main, "Gateway 02", R.id.dataItemIv).getAlpha(), 0);
        assertEquals(0.5f, row(main, "Gateway 02", R.id.viewerIv).getAlpha(), 0);
        row(main, "Gateway 02", R.id.viewerIv).performClick();
        idle();
        assertTrue(screen(main), dialogShows(app.getString(R.string.lidInvalid)));
        clickInDialog(app.getString(R.string.ok));

        // a device in use by someone else is refused with its own hint
        useDevice(tokenOf("admin@example.com", "admin123"), "d1", 1);
        advance(Duration.ofSeconds(5));
        waitFor("the device in use", () -> findText(decor(main), "Alice Admin") != null);
        row(main, "Gateway 01", R.id.dataItemIv).performClick();
        idle();
        assertTrue(screen(main), dialogShows(app.getString(R.string.P2P_GL_Hint_Using)));
        clickInDialog(app.getString(R.string.ok));

        // a device type without iAccess support offers neither action
        expand(main, "Lab", "Sensor 03");
        assertEquals(View.GONE, row(main, "Sensor 03", R.id.dataItemIv).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Sensor 03", R.id.noDataItemTv).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Sensor 03", R.id.noViewerTv).getVisibility());
    }
}
