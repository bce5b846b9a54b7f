package com.tellador.videos.utils;

import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Whole days elapsed from start to end, both in milliseconds since the epoch; partial days are
     * dropped. For example, 2 days and 23 hours gives 2. A start of 0 (never set) gives the days
     * since 1970, so a check such as "at least 3 days" passes.
     */
    public static int daysBetween(long start, long end) {
        return (int) TimeUnit.MILLISECONDS.toDays(end - start);
    }
}
