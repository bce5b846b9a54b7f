/*
 * Turns the stored "reminders" JSON into one-shot AlarmManager alarms. Each list index gets one
 * PendingIntent with request code 2048 + index. A "cycle" alarm with code 1025 makes Receiver call
 * reschedule again a day later. reschedule must cancel before scheduling, because cancelAll finds
 * the old request codes from the count that the last scheduleAll stored in "reminders_num", and
 * scheduleAll then overwrites that count. scheduleAll first migrates an older single-time setting
 * into the list format.
 */
package com.tellador.videos.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tellador.videos.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReminderScheduler
{
    /**
     * The class has no other fields, so the single instance carries nothing between calls;
     * everything comes from prefs.
     */
    private static ReminderScheduler instance;

    private ReminderScheduler(){

    }

    public static ReminderScheduler getInstance(){
        synchronized (ReminderScheduler.class){
            if (instance == null){
                instance = new ReminderScheduler();
            }

            return instance;
        }
    }

    /**
     * Uses the count stored by the last scheduleAll, so it must run before scheduleAll overwrites
     * it; when the count is 0, only the cycle alarm is cancelled.
     */
    public void cancelAll(Context context){
        Intent intent = new Intent();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int count = AppPrefs.getIntPref(context, "reminders_num", 0);
        for (int i = 0; i < count; i++) {
            intent.setAction("com.duckydev.tedlang.utils.reminder");
            // Extras do not count when PendingIntents are matched, so reusing one Intent with this
            // action and request code 2048 + i finds each alarm.
            intent.putExtra("id", (2 * 1024) + i);
            manager.cancel(PendingIntent.getBroadcast(context, (2 * 1024) + i,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        Intent cycle = new Intent();
        cycle.setAction("com.duckydev.tedlang.utils.reminder.cycle");
        cycle.putExtra("id", 1024 + 1);
        manager.cancel(PendingIntent.getBroadcast(context, 1024 + 1, cycle, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void scheduleAll(Context context) {
        ArrayList<ReminderItem> reminders;
        convertTimeToReminders(context);
        String savedReminders = AppPrefs.getStringPref( context, "reminders", "");
        // An empty or non-array pref skips everything below, including the stored count and the
        // cycle alarm.
        if (savedReminders.contains("[")) {
            reminders = new ArrayList<>();
            try {
                JSONArray savedArray = new JSONArray( savedReminders);
                for (int i = 0; i < savedArray.length(); i++) {
                    reminders.add(new ReminderItem(savedArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int index = 0; index < reminders.size(); index++) {
                ReminderItem item = reminders.get(index);

                if (item.selected) {
                    int hour = item.hour;
                    int minute = item.minute;

                    Calendar today = Calendar.getInstance();
                    int todayIndex = today.get(Calendar.DAY_OF_WEEK);

                    // Today at the item's time; only seconds are zeroed, so the milliseconds of
                    // the current time carry over.
                    Calendar starting = Calendar.getInstance();
                    starting.set(Calendar.HOUR_OF_DAY, hour);
                    starting.set(Calendar.MINUTE, minute);
                    starting.set(Calendar.SECOND, 0);

                    Intent intent = new Intent();
                    intent.setAction("com.duckydev.tedlang.utils.reminder");
                    intent.putExtra("id", (2 * 1024) + index);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (2 * 1024) + index,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    long nextTrigger = starting.getTimeInMillis();
                    long now = System.currentTimeMillis();

                    // The time has passed today, so tomorrow's flag is checked. That flag sits at
                    // index DAY_OF_WEEK, because today's is DAY_OF_WEEK - 1, and Saturday's 7
                    // wraps to Sunday's 0. For example, at 20:00 on a Tuesday (3), a 9:00 item
                    // reads repeatDays[3] (Wednesday) and is set for Wednesday at 9:00.
                    if (nextTrigger < now) {
                        todayIndex = (todayIndex > 6) ? 0 : todayIndex;
                        // Only the next occurrence is checked. If it is not ticked, nothing is set
                        // now, and a later run triggered by the cycle alarm picks the day up.
                        if (item.repeatDays[todayIndex]) {
                            nextTrigger += AlarmManager.INTERVAL_DAY;
                            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTrigger, pendingIntent);
                        }
                    } else if (item.repeatDays[todayIndex - 1]) {
                        // The time is still ahead today and today's flag is set, so the alarm
                        // fires today.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTrigger, pendingIntent);
                    }
                }
            }
            // Counts every item, selected or not, because request codes follow the list index and
            // cancelAll must reach the highest one.
            AppPrefs.putIntPref(context, "reminders_num", reminders.size());

            Intent cycle = new Intent();
            cycle.setAction("com.duckydev.tedlang.utils.reminder.cycle");
            cycle.putExtra("id", 1024 + 1);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The cycle alarm fires 24 hours from now, so Receiver reschedules and the next day's
            // alarms get set.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(context, 1024 + 1, cycle, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }


    /**
     * Called after each edit in ReminderAdapter, and by Receiver on boot, clock change, timezone
     * change and the cycle alarm.
     */
    public void reschedule(Context context){
        cancelAll(context);
        scheduleAll(context);
    }


    /**
     * Migrates the older single-time prefs into a one-item "reminders" array and then stores an
     * empty remind_time, so later calls skip the migration. Because the default is "9:00", a user
     * with no stored time also gets a 9:00 item on the first call.
     */
    public void convertTimeToReminders(Context context) {
        try {
            // Check if a single reminder time is stored
            String timeString = AppPrefs.getStringPref( context,
                    "remind_time", "9:00");
            if (timeString.contains(":")) {

                // Cancel simple alarm
                Intent intent = new Intent();
                intent.setAction("com.duckydev.tedlang.utils.reminder");
                intent.putExtra("id", 1024);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Stops the old single alarm, which used request code 1024.
                alarmManager.cancel(PendingIntent.getBroadcast(context,
                        1024, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                // Convert it to new format
                JSONArray jsonArray = new JSONArray();
                ReminderItem item = new ReminderItem();
                // Splits at the first colon; for example, "7:30" gives hour 7 and minute 30. A
                // non-numeric part throws NumberFormatException, caught below before anything is
                // saved, so the migration runs again on the next call.
                int hour = Integer.parseInt(timeString.substring(0,
                        timeString.indexOf(":")));
                int minute = Integer.parseInt(timeString.substring(timeString
                        .indexOf(":")+1));

                item.hour = hour;
                item.minute = minute;
                if (AppPrefs.getBooleanPref(context,"has_remind", true)) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }

                // Repeat days too
                String repeatDays = AppPrefs.getStringPref(context,
                        "remind_day", "0,1,2,3,4,5,6");
                // Indices 0..6, the same list format Receiver reads; empty entries, such as the
                // one that splitting an empty string gives, are skipped.
                String[] repeatOpt = repeatDays.split(",");
                if (null != repeatOpt && repeatOpt.length > 0) {
                    List<String> daysOfWeek = Arrays.asList(repeatOpt);
                    for (int i = 0; i < daysOfWeek.size(); i++) {
                        if (!daysOfWeek.get(i).isEmpty()) {
                            item.repeatDays[Integer.parseInt(
                                    daysOfWeek.get(i))] = true;
                        }
                    }
                }

                jsonArray.put(item.toJson());
                // Save
                AppPrefs.putStringPref(context,
                        "reminders", jsonArray.toString());
                AppPrefs.putStringPref(context,"remind_time", "");
                // One item now exists, so the next cancelAll looks at code 2048.
                AppPrefs.putIntPref(context,"reminders_num", 1);
            }



        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
