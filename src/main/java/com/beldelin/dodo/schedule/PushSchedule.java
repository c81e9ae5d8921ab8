/*
 * Keeps the push time and the sent flag in a private preferences file. resetPushTime stores
 * 19:00:00.000 of the current day in local time, and isSameDay compares only the calendar dates of
 * that stored time and now.
 */
package com.beldelin.dodo.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.util.DateFormatter;

import java.util.Calendar;

/**
 * The day's push: its time (each day at 19:00) and whether it went out.
 */
public class PushSchedule {

    private static SharedPreferences prefs() {
        // Looked up through AppContext on every call, so callers need no Context.
        return AppContext.get().getSharedPreferences("dodo_push", Context.MODE_PRIVATE);
    }

    /**
     * Whether the push time set is today's.
     */
    public static boolean isSameDay() {
        return DateFormatter.format(getPushTime(), "yyyyMMdd").equals(DateFormatter.formatNow("yyyyMMdd"));
    }

    public static boolean isPushSent() {
        return prefs().getBoolean("push_sent", false);
    }

    public static void setPushSent(boolean sent) {
        // apply writes to disk in the background, but the next read already sees the new value.
        prefs().edit().putBoolean("push_sent", sent).apply();
    }

    public static void resetPushTime() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 19);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        prefs().edit().putLong("push_time", time.getTimeInMillis()).apply();
    }

    public static long getPushTime() {
        return prefs().getLong("push_time", 0);
    }
}
