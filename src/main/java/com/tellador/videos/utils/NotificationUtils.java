package com.tellador.videos.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.theenglish.daily.ted.R;

/**
 * The "playing" notification posted while a talk keeps playing in the background. ReminderNotifier
 * uses id 0, so this one has its own id.
 */
public class NotificationUtils {

    public static final int NOTIFICATION_ID = 1;

    /**
     * Builds the notification; the caller posts it under NOTIFICATION_ID. A tap brings back the
     * running screen of intent's class: CLEAR_TOP with SINGLE_TOP reuses that instance instead of
     * starting a new one without its extras.
     */
    public static Notification createNotification(Context context, Intent intent, String title, String text) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_action_playback_play);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        return builder.build();
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
