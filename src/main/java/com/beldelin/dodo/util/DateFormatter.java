/*
 * Formats times as text with SimpleDateFormat and defines minute and hour lengths in milliseconds.
 * format and formatNow read the time in the device's default zone, while formatTime reads a time
 * of day in UTC so that the offset from midnight becomes the shown hour.
 */
package com.beldelin.dodo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time texts. MINUTE and HOUR are in milliseconds.
 */
public class DateFormatter {

    /**
     * 60 × 1000 = 60,000 ms, so HOUR is 60 × 60,000 = 3,600,000 ms.
     */
    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = 60 * MINUTE;

    public static String format(long time, String pattern) {
        // A new formatter on every call, so no SimpleDateFormat instance is shared between callers
        // or threads.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String formatNow(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /**
     * A time of day given in milliseconds since midnight, as "HH:mm" (read in UTC so the zone does
     * not shift the hour).
     */
    public static String formatTime(int timeOfDay) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: 30,600,000 ms is 8.5 hours after the epoch in UTC, so the result is "08:30".
        return format.format(new Date(timeOfDay));
    }
}
