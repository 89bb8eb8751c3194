/*
 * Handles Firebase Cloud Messaging events. New registration tokens are stored under "FCMToken"
 * through SMethods, and each incoming message is turned into a local notification that opens
 * CBMain. One message can give two notifications: one from its notification payload and one from
 * its data map (keys Title, Body, DataItemID). Only the data-map notification carries a non-empty
 * DataItemID extra. SendNotification registers the channel on Android O and later before building
 * the notification, then posts it with a random code that serves as both the PendingIntent request
 * code and the notification ID.
 */
package com.zalnetia.iot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.zalnetia.iot.SFunc.SMethods;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    /**
     * Created only in onNewToken, the one place that uses it.
     */
    private SMethods SM;
    /**
     * The same ID must be used when creating the channel and when building the notification, or
     * the notification has no channel on Android O and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "CBP2P";
    public static final String NOTIFICATION_CHANNEL_NAME = "CBP2P";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        if (SM == null) {
            SM = new SMethods(getBaseContext());
        }
        SM.SPSaveStringData("FCMToken", token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        try {
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                String Title = notification.getTitle();
                String Body = notification.getBody();
                // The code is in 0..19. For example, a random value of 0.537 gives 10.74, which
                // truncates to 10. A repeated code replaces a notification with that ID that is
                // still shown.
                int ReqCode = (int) (Math.random() * 20);
                SendNotification(ReqCode, Title, Body, "");
            }
            Map<String, String> DataMap = message.getData();
            // This check is independent of the notification payload, so a message carrying both
            // kinds gives two notifications.
            if (DataMap != null && DataMap.size() > 0) {
                String Title = MapGetter(DataMap, "Title");
                String Body = MapGetter(DataMap, "Body");
                String DataItemID = MapGetter(DataMap, "DataItemID");
                int ReqCode = (int) (Math.random() * 20);
                SendNotification(ReqCode, Title, Body, DataItemID);
            }
        } catch (Exception ignored) {
        }
    }

    private void SendNotification(int reqCode, String Title, String Body, String DataItemID) {
        Intent intent = new Intent(this, CBMain.class);
        // With SINGLE_TOP, a CBMain already on top of its task receives the intent instead of a
        // new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DataItemID", DataItemID);
        int indexPri = Build.VERSION.SDK_INT;//区分Android SDK版本
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Notification channels exist only from API 26. Creating a channel whose ID already
            // exists does not reset settings the user has changed, so calling this for every
            // notification is allowed.
            if (indexPri >= Build.VERSION_CODES.O) {
                //需要调用createNotificationChannel来创建通道（所以要在构建Notification前调用）
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(true);   //是否震动
                manager.createNotificationChannel(notificationChannel);
            }
        }
        // FLAG_IMMUTABLE is required by recent Android versions; ONE_SHOT lets this pending intent be
        // sent only once; UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, reqCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Below API 26 the channel ID passed here is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(Title)
                .setContentText(Body)
                .setTicker(Title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // When there is no NotificationManager the notification is built but never posted.
        if (manager != null) {
            manager.notify(reqCode, builder.build());
        }
    }

    /**
     * Returns "" for a null map or a missing key, so callers never get null.
     */
    private String MapGetter(Map<String, String> Data, String Index) {
        String Result = "";
        if (Data == null) return Result;
        String Content = Data.get(Index);
        if (Content != null) Result = Content;
        return Result;
    }

}
