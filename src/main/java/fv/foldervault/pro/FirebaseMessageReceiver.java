/*
 * Turns incoming push messages that carry a notification payload into a custom-layout
 * notification; data-only messages are ignored. showNotification fills a RemoteViews from the
 * notification layout with the title, body and app icon. It wraps an intent for Privacy_Policy in
 * a PendingIntent and posts the notification on a high-importance channel.
 */
package fv.foldervault.pro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fv.foldervault.pro.app.email.Privacy_Policy;

import androidx.core.app.NotificationCompat;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    /**
     * Fills the notification layout's title, message and icon views; the same layout serves every
     * notification.
     */
    private RemoteViews buildNotificationView(String title, String message) {
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon, R.drawable.app);
        return remoteViews;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification part (data-only) produce nothing.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    public void showNotification(String title, String message) {
        Intent intent = new Intent(this, Privacy_Policy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require a PendingIntent to declare mutability, so FLAG_MUTABLE is
        // used there. Older versions use FLAG_ONE_SHOT, so the intent can be fired only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = "notification_channel";
        // Auto-cancel clears the notification when tapped. The vibrate pattern alternates 1000 ms
        // off and 1000 ms on, and setOnlyAlertOnce stops repeated alerts while it is shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.app)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContent(buildNotificationView(title, message));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "web_app", NotificationManager.IMPORTANCE_HIGH);
        // Creating a channel with an existing id does not duplicate it, so calling this for every
        // message keeps a single channel.
        notificationManager.createNotificationChannel(notificationChannel);
        // Uses id 0 every time, so each new notification replaces the previous one.
        notificationManager.notify(0, builder.build());
    }
}
