/*
 * Routes reminder broadcasts. The boot, clock change, timezone change and daily cycle actions make
 * ReminderScheduler cancel and re-set all alarms. The plain reminder action shows the
 * notification, but only on days allowed by the stored day list. The later action books a snooze.
 */
package com.tellador.videos.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellador.videos.utils.AppPrefs;

import java.util.Calendar;

public class Receiver extends BroadcastReceiver
{
    /**
     * Maps Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday) to 0..6; for example, Wednesday
     * (4) gives 3.
     */
    public int getTodayIndex(Context context){
        Calendar calendar = Calendar.getInstance();
        int todayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        todayIndex -= 1;

        return todayIndex;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals("com.duckydev.tedlang.utils.reminder.cycle")) {
            ReminderScheduler.getInstance().reschedule(context);
        }

        if (action.endsWith("com.duckydev.tedlang.utils.reminder")) {
            String repeatDays = AppPrefs.getStringPref(context, "remind_day", "0,1,2,3,4,5,6");
            if (repeatDays != null) {
                // Day indices are single digits 0..6, so a substring test is enough: with "1,3,5"
                // stored, a Tuesday (index 2) returns here and no notification is shown.
                if (!repeatDays.contains(String.valueOf(getTodayIndex(context)))) {
                    return;
                }
                new ReminderNotifier(context).showNotification();
            } else {
                new ReminderNotifier(context).showNotification();
            }
        }


        else if(action.endsWith("com.duckydev.tedlang.utils.reminder.later")) {
            // The snooze action comes from the notification's snooze button and sets a ten-minute
            // alarm.
            new ReminderNotifier(context).scheduleSnooze();
        }

    }
}
