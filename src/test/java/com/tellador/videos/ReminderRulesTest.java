/*
 * Checks reminder rules with Robolectric's alarm shadow. Items are built directly, stored as a
 * JSON array under the "reminders" pref, and ReminderScheduler.reschedule turns them into alarms.
 * Their request codes and trigger times are checked with helpers shared from
 * SettingsAndRemindersTest. Other tests cover ReminderItem's JSON round trip, the one-time
 * conversion of the older single-time prefs, and ReminderComparator's order.
 */
package com.tellador.videos;

import static com.tellador.videos.SettingsAndRemindersTest.REMIND;
import static com.tellador.videos.SettingsAndRemindersTest.alarms;
import static com.tellador.videos.SettingsAndRemindersTest.assertAround;
import static com.tellador.videos.SettingsAndRemindersTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tellador.videos.utils.AppPrefs;
import com.tellador.videos.utils.ReminderComparator;
import com.tellador.videos.utils.reminder.ReminderItem;
import com.tellador.videos.utils.reminder.ReminderScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The rules the reminders rest on: next trigger time and day, the stored JSON, the order. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /**
     * days are indexes into repeatDays, 0..6 as Calendar.DAY_OF_WEEK - 1 (Sunday = 0).
     */
    private static ReminderItem item(int hour, int minute, boolean selected, int... days) {
        ReminderItem item = new ReminderItem();
        item.hour = hour;
        item.minute = minute;
        item.selected = selected;
        for (int day : days) {
            item.repeatDays[day] = true;
        }
        return item;
    }

    private static void store(Context context, ReminderItem... items) {
        JSONArray array = new JSONArray();
        for (ReminderItem item : items) {
            array.put(item.toJson());
        }
        // Stored under the key the scheduler reads, replacing any earlier list.
        AppPrefs.putStringPref(context, "reminders", array.toString());
    }

    @Test
    public void nextTriggerIsTodayOrTomorrowOnlyOnATickedDay() {
        Context app = RuntimeEnvironment.getApplication();
        // DAY_OF_WEEK counts from 1 starting on Sunday, so subtracting 1 gives the repeatDays
        // index.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int tomorrow = (today + 1) % 7;
        // Left empty so that no older setting is converted over the list stored next.
        AppPrefs.putStringPref(app, "remind_time", ""); // already converted
        store(app,
                item(0, 0, true, tomorrow),        // passed today, tomorrow ticked: tomorrow 00:00
                item(0, 0, true, today),           // passed today, tomorrow not ticked: none
                item(23, 59, true, today),         // later today, today ticked: today 23:59
                item(23, 59, true, tomorrow),      // later today, today not ticked: none
                item(12, 0, false, 0, 1, 2, 3, 4, 5, 6)); // switched off: none
        ReminderScheduler.getInstance().reschedule(app);

        List<ScheduledAlarm> set = alarms(REMIND);
        // Sorted by request code so that each alarm can be matched to a list position.
        set.sort((a, b) -> shadowOf(a.operation).getRequestCode() - shadowOf(b.operation).getRequestCode());
        assertEquals(2, set.size());
        // The codes are 2048 plus the item's position: only positions 0 and 2 fire, and the other
        // three are skipped.
        assertEquals(2048, shadowOf(set.get(0).operation).getRequestCode());
        assertAround(next(0, 0), set.get(0).triggerAtTime);
        assertEquals(2050, shadowOf(set.get(1).operation).getRequestCode());
        assertAround(next(23, 59), set.get(1).triggerAtTime);
        // The count of stored items, including those without an alarm, is saved as reminders_num.
        assertEquals(5, AppPrefs.getIntPref(app, "reminders_num", 0));

        // A shorter list: the alarms of the old positions are cancelled too.
        store(app, item(0, 0, true, today));
        ReminderScheduler.getInstance().reschedule(app);
        // With reminders_num at 5, the alarms of the old positions are cancelled and the one
        // remaining item does not fire, while the separate CYCLE alarm stays.
        assertEquals(0, alarms(REMIND).size());
        assertEquals(1, alarms(SettingsAndRemindersTest.CYCLE).size());
    }

    @Test
    public void reminderJsonRoundTripAndTheOlderSetting() throws Exception {
        ReminderItem original = item(6, 7, true, 1, 4);
        // The item goes through a JSONArray string, as it does when stored.
        ReminderItem back = new ReminderItem(new JSONArray(new JSONArray().put(original.toJson()).toString()).getJSONObject(0));
        assertEquals(6, back.hour);
        assertEquals(7, back.minute);
        assertTrue(back.selected);
        assertArrayEquals(original.repeatDays, back.repeatDays);
        // Missing keys read as 0/false; a short day list leaves the rest unticked.
        ReminderItem partial = new ReminderItem(new JSONObject("{\"repeat\":[true,false,true]}"));
        assertEquals(0, partial.hour);
        assertFalse(partial.selected);
        assertArrayEquals(new boolean[]{true, false, true, false, false, false, false}, partial.repeatDays);

        // The older "H:MM" setting with its days and off switch: converted once, then left alone.
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.putStringPref(app, "remind_time", "7:30");
        AppPrefs.putStringPref(app, "remind_day", "1,3");
        AppPrefs.putBooleanPref(app, "has_remind", false);
        // "7:30" gives hour 7 and minute 30, "1,3" ticks repeatDays 1 and 3, and has_remind false
        // leaves the item switched off.
        ReminderScheduler.getInstance().convertTimeToReminders(app);
        String converted = AppPrefs.getStringPref(app, "reminders", "");
        ReminderItem old = new ReminderItem(new JSONArray(converted).getJSONObject(0));
        assertEquals(7, old.hour);
        assertEquals(30, old.minute);
        assertFalse(old.selected);
        assertArrayEquals(new boolean[]{false, true, false, true, false, false, false}, old.repeatDays);
        store(app, item(8, 0, true, 2));
        // Converting again after a new list is stored leaves that list alone, since the older
        // setting is not applied a second time.
        ReminderScheduler.getInstance().convertTimeToReminders(app);
        assertEquals(8, new ReminderItem(new JSONArray(AppPrefs.getStringPref(app, "reminders", "")).getJSONObject(0)).hour);
    }

    @Test
    public void remindersSortByHourThenMinute() {
        List<ReminderItem> list = new ArrayList<>(Arrays.asList(
                item(21, 0, true), item(9, 30, true), item(9, 5, false), item(7, 45, true), item(9, 30, false)));
        // Ordered by hour, then minute; the two 9:30 items keep their list order because
        // Collections.sort is stable.
        Collections.sort(list, new ReminderComparator());
        int[][] expected = {{7, 45}, {9, 5}, {9, 30}, {9, 30}, {21, 0}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], list.get(i).hour);
            assertEquals(expected[i][1], list.get(i).minute);
        }
    }
}
