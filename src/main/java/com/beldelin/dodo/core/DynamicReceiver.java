/*
 * Reacts to battery and screen broadcasts for BatteryService. Each battery change refreshes the
 * ongoing notification, then compares the new reading with the previous one kept in the fields, so
 * the full-charge actions and the low-battery reminder fire once per crossing, not on every
 * broadcast. Screen broadcasts set AppFlags.floatEnabled.
 */
package com.beldelin.dodo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.alert.LowBatteryNotifier;
import com.beldelin.dodo.config.BatteryConfig;
import com.beldelin.dodo.model.BatteryState;
import com.beldelin.dodo.ui.ScreenSaverActivity;

/**
 * BatteryService's receiver. On each battery change it refreshes the notification; when the
 * battery gets full on the charger it has the full time recorded and the charge-finish notice
 * shown, and when it drops to the reminder threshold the low-battery notice. Floating notices are
 * shown only while the screen is on, and the screen going off on the charger opens the screen
 * saver.
 */
public class DynamicReceiver extends BroadcastReceiver {

    /**
     * True while the last reading was 100% on the charger, so the full-charge actions run once per
     * charge; unplugging or any level below 100 clears it.
     */
    private boolean full;
    /**
     * Starts at 100, so the first reading on battery at or below the threshold already counts as a
     * crossing.
     */
    private int lastLevel = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            NotificationUpdater.getInstance().update();
            BatteryState battery = BatteryMonitor.parse(intent);
            int level = battery.level;
            boolean charging = battery.plugType != 0;
            // The full-time record is requested before the charge-finish notice; both go to
            // BatteryService as separate start intents.
            if (charging && level == 100 && !full) {
                run(context, "fulltime_record_action");
                run(context, "ChargeFinishCommand");
            }
            full = charging && level == 100;
            // Fires only when the level crosses downward: with a threshold of 15, going from 16 to
            // 15 shows the reminder, going from 15 to 14 does not, and a phone on the charger
            // never triggers it.
            if (!charging && level <= BatteryConfig.getLowBatteryThreshold()
                    && lastLevel > BatteryConfig.getLowBatteryThreshold()) {
                LowBatteryNotifier.getInstance().show(context, "DynamicReceiver");
            }
            lastLevel = level;
        } else {
            // Every broadcast that is not a battery change counts as a screen change: anything but
            // ACTION_SCREEN_ON turns floating notices off.
            AppFlags.floatEnabled = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            // Whether the phone is charging comes from BatteryMonitor's reading, not from this
            // broadcast; getInstance registers the monitor if nothing has created it yet.
            if (!AppFlags.floatEnabled && BatteryMonitor.getInstance().isCharging()) {
                context.startActivity(new Intent(context, ScreenSaverActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * Every action goes to BatteryService as a start intent whose "action" extra names the job.
     */
    private void run(Context context, String action) {
        context.startService(new Intent(context, BatteryService.class).putExtra("action", action));
    }
}
