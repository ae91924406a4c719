/*
 * Posts one notification per call. On Android O and later it first makes sure the channel exists,
 * then wraps the intent in a PendingIntent keyed by id and posts under that id.
 */
package com.galvanor.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galvanor.R;

/**
 * Posts the app's notifications. A notification with the same id replaces the one shown before.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "galvanor_notifications";

    /**
     * Shows a notification that opens intent when tapped and goes away once tapped. largeIcon may
     * be null.
     */
    public static void sendNotificationForIntent(Context context, Intent intent, String ticker, String title,
            String text, int id, int smallIcon, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists adds no second channel, so calling this on
        // every post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // The request code is the notification id, so notifications with different ids keep
        // separate PendingIntents. FLAG_UPDATE_CURRENT puts the newest intent's extras into an
        // existing one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        manager.notify(id, builder.build());
    }
}
