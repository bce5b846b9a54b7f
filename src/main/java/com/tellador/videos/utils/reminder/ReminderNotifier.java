/*
 * Builds the reminder notification and handles its snooze. showNotification posts notification id
 * 0, which opens MainTabActivity when tapped. It has a snooze action that broadcasts the ".later"
 * action and a settings action that opens SettingReminder. Receiver answers the ".later" action by
 * calling scheduleSnooze, which removes the notification and sets a one-shot alarm ten minutes
 * out. That alarm sends the plain reminder action again, so Receiver shows the notification anew
 * after its day check.
 */
package com.tellador.videos.utils.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.theenglish.daily.ted.R;
import com.tellador.videos.MainTabActivity;
import com.tellador.videos.ui.activity.SettingReminder;
import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.DateUtils;

import java.util.Calendar;

public class ReminderNotifier
{
    private Context context;

    public ReminderNotifier(Context context){
        this.context = context;
    }

    /**
     * Cancels notification id 0, the one that showNotification posts; any exception is only
     * printed.
     */
    public void cancelNotification(){
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleSnooze() {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(0);

        Calendar calNow = Calendar.getInstance();
        Calendar calSet = Calendar.getInstance();
        calSet.setTimeInMillis(calNow.getTimeInMillis());

        // 10 * 60 * 1000 = 600000 ms, so the alarm fires ten minutes from now.
        calSet.setTimeInMillis(calSet.getTimeInMillis() + 10 * 60 * 1000);


        Intent intent = new Intent();
        // Uses the plain reminder action, so Receiver treats the snooze like a scheduled reminder,
        // including the day check.
        intent.setAction("com.duckydev.tedlang.utils.reminder");
        intent.putExtra("id", 2 * 1024);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is 2048 + reminders_num + 1 (2052 with three reminders). While
        // reminders_num is unchanged, this is past the 2048..2050 codes used by scheduleAll, so
        // the snooze replaces no daily alarm. It is also past the last code cancelAll clears (2048
        // + reminders_num - 1), so a reschedule leaves it pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(),PendingIntent.getBroadcast(context, (2 * 1024) + AppPrefs.getIntPref(context, "reminders_num", 1) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void showNotification()
    {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, MainTabActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.ic_bookmark);
        builder.setContentTitle(context.getString(R.string.app_name));
        String label = context.getString(R.string.notification_text);
        // Starts at 1, so a user with no stored exercise time gets the plain text.
        int missDay = 1;
        long lastExerciseTime = AppPrefs.getLongPref(context, "last_exercise_time", 0L);
        if (lastExerciseTime > 0) {
            missDay = DateUtils.daysBetween(lastExerciseTime, System.currentTimeMillis());
        }
        // From three days on, the text names the count; for example, 4 fills
        // notification_text_by_day with 4.
        if (missDay >= 3) {
            label = context.getString(R.string.notification_text_by_day, missDay);
        }
        builder.setContentText(label);
        // Sound, vibration and lights.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);

        Intent snoozeIntent = new Intent();
        snoozeIntent.setAction("com.duckydev.tedlang.utils.reminder.later");
        snoozeIntent.putExtra("id", 2 * 1024);
        // Code 2048 equals the first daily alarm's code, but the action differs, so PendingIntent
        // keeps the two apart.
        PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(context, 2 * 1024,
                snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent settingIntent = new Intent(context, SettingReminder.class);
        settingIntent.putExtra("id", (2 * 1024) + 1);
        settingIntent.putExtra("from_notification", true);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that already
        // exists, so from_notification is set on the current one.
        PendingIntent pendingIntentSetting = PendingIntent.getActivity(context, (2 * 1024) + 1, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(0, context.getString(R.string.snooze), pendingIntentSnooze);
        builder.addAction(0, context.getString(R.string.setting), pendingIntentSetting);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notif = builder.build();
        // Id 0 is the id that cancelNotification and scheduleSnooze remove.
        notifManager.notify(0, notif);
    }
}
