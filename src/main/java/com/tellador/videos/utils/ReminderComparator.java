package com.tellador.videos.utils;

import com.tellador.videos.utils.reminder.ReminderTime;

import java.util.Comparator;

/**
 * Orders reminder times within a day by hour, then by minute.
 */
public class ReminderComparator implements Comparator<ReminderTime> {

    @Override
    public int compare(ReminderTime lhs, ReminderTime rhs) {
        if (lhs.hour > rhs.hour) {
            return 1;
        }
        if (lhs.hour == rhs.hour) {
            return lhs.minute > rhs.minute ? 1 : -1;
        }
        return -1;
    }
}
