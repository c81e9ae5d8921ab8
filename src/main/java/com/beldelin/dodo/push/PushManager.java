/*
 * Registers one daily repeating alarm that starts BatteryService with action "push", starting at
 * the time PushSchedule stores.
 */
package com.beldelin.dodo.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.schedule.PushSchedule;

/**
 * Sets the daily alarm that has BatteryService send the push (action "push") at the push time.
 */
public class PushManager {

    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    /**
     * Sets the alarm, in place of one already set.
     */
    public void schedule(Context context, boolean replace) {
        // Every call builds an equal intent, so with request code 7001 it maps to the same
        // PendingIntent, and setRepeating replaces the earlier alarm instead of adding one.
        Intent push = new Intent(context, BatteryService.class).putExtra("action", "push");
        // On first run the stored time is 0, whose date is not today, so it is reset.
        if (!PushSchedule.isSameDay()) {
            PushSchedule.resetPushTime();
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
                PushSchedule.getPushTime(), AlarmManager.INTERVAL_DAY, PendingIntent.getService(context, 7001,
                        push, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
