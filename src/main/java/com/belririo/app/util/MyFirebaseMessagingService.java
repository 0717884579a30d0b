/*
 * Handles two callbacks from Firebase Cloud Messaging. A new registration token goes out as a
 * local broadcast for an in-process receiver. Each incoming message becomes a notification whose
 * tap intent carries the message's whole data map as JSON to HomeActivity. The channel is created
 * before each notify, so the first message on Android O and later has a channel to post to.
 */
package com.belririo.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.belririo.app.HomeActivity;
import com.belririo.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hands a new push token to HomeActivity and turns each push message into a notification whose
 * tap opens HomeActivity with the message's data.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onNewToken(String token) {
        // LocalBroadcastManager delivers only to receivers registered with it in this process
        // under the action "tokenReceiver".
        Intent intent = new Intent("tokenReceiver");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The current time in milliseconds, truncated to int, serves as both the pending intent's
        // request code and the notification id. Each message therefore gets its own notification
        // and its own extras. A shared request code with FLAG_UPDATE_CURRENT would overwrite the
        // extras of an earlier notification.
        int id = (int) System.currentTimeMillis();

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HomeActivity treats the "From" value "NotiticationPage" as the sign of a notification
        // tap; the spelling must match what it compares against.
        intent.putExtra("From", "NotiticationPage");
        // Every data key is passed on, so fields such as AppURL and NotificationID reach
        // HomeActivity unchanged.
        intent.putExtra("NotificationJSONObject", new JSONObject(data).toString());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating a channel with an id that
        // already exists does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(id, notification);
    }
}
