package com.zalnetia.iot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.AccountActivity;
import com.zalnetia.iot.activity.LocationActivity;
import com.zalnetia.iot.activity.LoginActivity;
import com.zalnetia.iot.api.ApiPost;
import com.zalnetia.iot.device.DeviceListFragment;
import com.zalnetia.iot.iaccess.ConnectionLogFragment;
import com.zalnetia.iot.pref.LoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void sideMenuAndBottomBarSwitchThePages() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        View side = main.findViewById(R.id.sideMenu);
        View bottom = main.findViewById(R.id.bottomLayout);
        assertTrue(page(main) instanceof IMonitorFragment);
        assertEquals(main.getString(R.string.CS_Header_CS), title(main));

        side.findViewById(R.id.historyTrendTv).performClick();
        idle();
        ViewPager pager = page(main).requireView().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        side.findViewById(R.id.groupListTv).performClick();
        idle();
        pager = page(main).requireView().findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // an admin sees devices in both modes, the connection log only in access mode
        assertEquals(View.VISIBLE, side.findViewById(R.id.devicesLayout).getVisibility());
        assertEquals(View.GONE, side.findViewById(R.id.connectionLogLayout).getVisibility());

        bottom.findViewById(R.id.accessLayout).performClick();
        idle();
        assertTrue(page(main) instanceof IAGroupListFragment);
        assertEquals(main.getString(R.string.CS_Header_P2P), title(main));
        assertEquals(View.VISIBLE, side.findViewById(R.id.connectionLogLayout).getVisibility());

        side.findViewById(R.id.connectionLogTv).performClick();
        idle();
        assertTrue(page(main) instanceof ConnectionLogFragment);
        TextView devicesChosen = page(main).requireView().findViewById(R.id.selectDevicesTv);
        waitFor("the connection log", () -> devicesChosen.getText().toString().equals(main.getString(R.string.all)));
        assertEquals(View.GONE, bottom.getVisibility());
        side.findViewById(R.id.devicesTv).performClick();
        idle();
        assertTrue(page(main) instanceof DeviceListFragment);
        assertEquals(main.getString(R.string.devices), title(main));
        side.findViewById(R.id.accessTv).performClick();
        idle();
        assertTrue(page(main) instanceof IAGroupListFragment);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        side.findViewById(R.id.locationTv).performClick();
        nextStarted(main, LocationActivity.class);
        side.findViewById(R.id.userInfoLayout).performClick();
        nextStarted(main, AccountActivity.class);
    }

    @Test
    public void aPlainUserGetsNoDeviceOrConnectionLogEntries() {
        MainActivity main = loginAs("user@example.com", "user123");
        View side = main.findViewById(R.id.sideMenu);
        assertEquals(View.GONE, side.findViewById(R.id.managementTitleTv).getVisibility());
        assertEquals(View.GONE, side.findViewById(R.id.devicesLayout).getVisibility());
        main.findViewById(R.id.bottomLayout).findViewById(R.id.accessLayout).performClick();
        idle();
        assertEquals(View.GONE, side.findViewById(R.id.devicesLayout).getVisibility());
        assertEquals(View.GONE, side.findViewById(R.id.connectionLogLayout).getVisibility());
    }

    @Test
    public void dontShowAgainMarksAnAnnouncementRead() throws Exception {
        MainActivity main = loginAs("user@example.com", "user123");
        waitFor("the announcements", () -> announcements().size() == 2);
        for (Dialog dialog : announcements()) {
            if (title(dialog).equals("Maintenance")) ((CheckBox) dialog.findViewById(R.id.notShowCb)).setChecked(true);
            dialog.findViewById(R.id.okBt).performClick();
        }
        idle();
        assertTrue(announcements().isEmpty());
        waitFor("the mark as read", () -> {
            try {
                return ApiPost.getAnnouncement("en").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        waitFor("the main screen's loads", () -> latestDialog() == null);
        loginAs("user@example.com", "user123");
        waitFor("the announcement", () -> announcements().size() == 1);
        assertEquals("New feature", title(announcements().get(0)));
    }

    @Test
    public void anEndedTokenReturnsToLoginWithTheKickOutMessage() throws Exception {
        LoginActivity login = startToLogin(null);
        ((RadioButton) login.findViewById(R.id.autoLoginRb)).setChecked(true);
        MainActivity main = submitLogin(login, "demo", "user@example.com", "user123");
        ApiPost.logout();   // the session's token ends elsewhere, e.g. through the API

        main.findViewById(R.id.bottomLayout).findViewById(R.id.accessLayout).performClick();
        waitFor("the kick-out", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = nextStarted(main, LoginActivity.class);
        assertTrue(intent.getBooleanExtra("kickOut", false));
        assertTrue(main.isFinishing());
        // the auto log-in turns into remember-me, so the next start doesn't log straight in again
        assertEquals(2, LoginSharedPref.getLoginInfo(app).getLoginRememberType());

        LoginActivity back = launch(LoginActivity.class, intent);
        String shown = screen(back);
        assertTrue(shown, shown.contains(app.getString(R.string.LG_ER_Token)));
        assertTrue(((RadioButton) back.findViewById(R.id.rememberMeRb)).isChecked());
        assertEquals("user@example.com", ((TextView) back.findViewById(R.id.accountEt)).getText().toString());
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.titleTv)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString();
    }
}
