package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void firstRunAsksForTermsThenAgreeingOpensLoginOnce() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("DataItemID", "i1")).setup();
        WelcomeActivity welcome = controller.get();
        String shown = screen(welcome);
        assertTrue(shown, shown.contains(app.getString(R.string.ACC_Title_Statement)));
        assertTrue(shown, shown.contains(app.getString(R.string.CM_Agree)));
        assertTrue(shown, shown.contains(app.getString(R.string.CM_Reject)));

        // a notification tapped while the terms show hands on its own item
        controller.newIntent(new Intent(app, WelcomeActivity.class).putExtra("DataItemID", "i3"));
        clickInDialog(app.getString(R.string.CM_Agree));
        Intent login = nextStarted(welcome, LoginActivity.class);
        assertEquals("i3", login.getStringExtra("DataItemID"));
        assertTrue(welcome.isFinishing());

        // the next start asks no more
        WelcomeActivity again = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertNull(latestDialog());
        nextStarted(again, LoginActivity.class);
    }

    @Test
    public void rejectingTheTermsClosesTheApp() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        clickInDialog(app.getString(R.string.CM_Reject));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void givenResourceIdsResolveToTheirNamedResources() {
        assertEquals(0x7f0c0030, R.layout.activity_welcome);
        assertEquals("activity_welcome", app.getResources().getResourceEntryName(R.layout.activity_welcome));
        assertEquals("CM_Agree", app.getResources().getResourceEntryName(0x7f110011));
        assertEquals("loginBt", app.getResources().getResourceEntryName(R.id.loginBt));
        assertEquals(app.getString(R.string.ok), app.getString(0x7f11019f));
    }
}
