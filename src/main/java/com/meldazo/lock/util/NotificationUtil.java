/*
 * Posts a high-importance notification on the auto_unlock channel, creating that channel first
 * where the platform needs one.
 */
package com.meldazo.lock.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meldazo.lock.R;

/**
 * Posts the auto-unlock notifications. One notification per title, so a lock's later status
 * replaces its earlier one.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "auto_unlock";

    public static void showNotification(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; on older versions the builder's channel id is
            // ignored.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_auto_unlock), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lock)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // The id is the title's hash, so equal titles share one slot. A null title hashes as the
        // text "null", and two different titles with the same hash also replace each other.
        manager.notify(String.valueOf(title).hashCode(), builder.build());
    }
}
