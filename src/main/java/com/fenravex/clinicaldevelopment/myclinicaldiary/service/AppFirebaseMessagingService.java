package com.fenravex.clinicaldevelopment.myclinicaldiary.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.DeviceApi;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;

import java.util.Map;

/**
 * Shows a notification for each incoming data message and forwards refreshed device tokens to
 * DeviceApi.
 */
@SuppressWarnings("unused")
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AppFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a data payload produce a notification
        if (!remoteMessage.getData().isEmpty()) {
            sendNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        // Only the event is logged; the token itself goes only to DeviceApi.
        DeviceApi.onNewDeviceToken(s);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, DiaryListActivity.class);

        // onMessageReceived already checks this, so the data map is non-empty on that path.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> data = remoteMessage.getData();
            for (String key : data.keySet()) {
                // Each data entry becomes a String extra under the same key, for DiaryListActivity
                // to read.
                intent.putExtra(key, data.get(key));
            }
        }

        // If DiaryListActivity is already in the task, activities above it are cleared and it
        // comes to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT allows this pending intent to be sent only once. FLAG_UPDATE_CURRENT puts
        // this message's extras in an unsent one, so the tap opens the diary of the notification shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // A data-only message has no notification payload, so its title and body stay empty.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        // The body is used both as the collapsed text and as the expanded big-text style.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.primaryColor))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
