/*
 * Orders reminders by time of day, by hour first and then by minute, earliest first. For example,
 * 9:30 sorts before 10:05, which sorts before 10:20.
 */
package com.tellador.videos.utils;

import com.tellador.videos.utils.reminder.ReminderItem;

import java.util.Comparator;

public class ReminderComparator implements Comparator<ReminderItem> {

    @Override
    public int compare(ReminderItem lhs, ReminderItem rhs) {
        if (lhs.hour > rhs.hour) {
            return 1;
        }
        if (lhs.hour == rhs.hour) {
            return Integer.compare(lhs.minute, rhs.minute);
        }
        return -1;
    }
}
