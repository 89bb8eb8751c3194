/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved to shared
 * preferences, and a message with a non-empty data payload becomes a high-importance notification.
 * Tapping the notification opens WelcomeActivity with the payload's DataItemID as an extra. On
 * Android O and later the channel is created before each post, and creating a channel id that
 * already exists does not change its importance.
 */
package com.zalnetia.iot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.zalnetia.iot.activity.WelcomeActivity;
import com.zalnetia.iot.pref.AppSharedPref;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String NOTIFICATION_CHANNEL_ID = "CBP2P";
    private static final String NOTIFICATION_CHANNEL_NAME = "CBP2P";

    /**
     * The same key is read from the incoming data payload and written as the launch intent's
     * extra, so code reading that intent should use this constant.
     */
    public static final String KEY_DATA_ITEM_ID = "DataItemID";

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d("MyFirebaseMessaging", "onNewToken()");
        // Firebase calls this when it issues or rotates the token, so the stored value is replaced
        // each time.
        AppSharedPref.putFcmToken(this, s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Log.d("MyFirebaseMessaging", "onMessageReceived() notification = " + message.getNotification());
        Map<String, String> data = message.getData();
        Log.d("MyFirebaseMessaging", "onMessageReceived() data = " + data);
        // Only data payloads produce a notification; a message with an empty data map is only
        // logged. A missing Title or Body key gives null, which leaves that text unset.
        if (!data.isEmpty()) {
            postNotification(data.get("Title"), data.get("Body"), data.get(KEY_DATA_ITEM_ID));
        }
    }

    private void postNotification(String title, String description, String dataItemId) {
        // Ids fall in 0–19, and a new notification reusing a shown id replaces it. The id is also
        // the PendingIntent request code, so a reused id's pending intent is updated with the new
        // message's extras.
        int notificationId = (int) (Math.random() * 20);
        Intent intent = new Intent(this, WelcomeActivity.class);
        // With SINGLE_TOP, a WelcomeActivity already at the top receives the intent in onNewIntent
        // instead of a new instance being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_DATA_ITEM_ID, dataItemId);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // FLAG_IMMUTABLE is required by recent Android versions; ONE_SHOT lets the intent fire
        // once; UPDATE_CURRENT puts this message's extras into a pending intent that a shown
        // notification with the same id still holds.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(title)
                .setContentText(description)
                .setTicker(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
