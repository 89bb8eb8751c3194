package com.zalnetia.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.zalnetia.iot.activity.LoginActivity;
import com.zalnetia.iot.activity.WelcomeActivity;
import com.zalnetia.iot.imonitor.IMDetailActivity;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.DataItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends AppTestBase {

    @Test
    public void aPushedItemOpensItsDetailAfterLogInAndTheNewTokenReachesTheCloud() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-token-1");
        service.onMessageReceived(new RemoteMessage.Builder("x")
                .addData("Title", "Counter alert").addData("Body", "Counter over limit").addData("DataItemID", "i3")
                .build());

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Counter alert", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Counter over limit", notification.extras.getString(NotificationCompat.EXTRA_TEXT));

        // the user taps it
        PendingIntent tap = notification.contentIntent;
        tap.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        WelcomeActivity welcome = launch(WelcomeActivity.class, started);
        clickInDialog(app.getString(R.string.CM_Agree));
        LoginActivity login = launch(LoginActivity.class, nextStarted(welcome, LoginActivity.class));
        MainActivity main = submitLogin(login, "demo", "user@example.com", "user123");
        assertEquals("fcm-token-1", cloud.fcmTokenOf("user@example.com"));

        waitFor("the item's detail", () -> shadowOf(main).peekNextStartedActivity() != null);
        DataItemModel item = (DataItemModel) nextStarted(main, IMDetailActivity.class).getSerializableExtra("dataItemModel");
        assertEquals("i3", item.getId());
        assertEquals("Counter", item.getName());
    }

    @Test
    public void aPushThatReusesAShownSlotOpensItsOwnItem() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        int sent = 0;
        do {
            sent++;
            service.onMessageReceived(new RemoteMessage.Builder("x")
                    .addData("Title", "Alert " + sent).addData("Body", "Item i" + sent).addData("DataItemID", "i" + sent)
                    .build());
        } while (shadowOf(manager).getAllNotifications().size() == sent && sent < 200);

        Notification newest = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (("Alert " + sent).equals(notification.extras.getString(NotificationCompat.EXTRA_TITLE))) {
                newest = notification;
            }
        }
        assertNotNull(newest);
        newest.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("i" + sent, started.getStringExtra("DataItemID"));
    }
}
