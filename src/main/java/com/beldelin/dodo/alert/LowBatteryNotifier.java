/*
 * Decides on and opens the low-battery reminder. The instance show checks the reminder settings
 * and logs the request, then calls the static show, which opens a dialog activity, a floating
 * service, both or neither. HighConsumePowerCommand reuses the static show with its own flags and
 * classes.
 */
package com.beldelin.dodo.alert;

import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.config.BatteryConfig;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.ui.LowBatterNoticeFloatService;
import com.beldelin.dodo.ui.settings.LowBatteryNotifyActivity;

/**
 * The low-battery reminder, as the user set it: a dialog (type one, unless the user asked not to
 * be reminded, or one is showing) and/or a floating notice (type two).
 */
public class LowBatteryNotifier {

    private static final LowBatteryNotifier sInstance = new LowBatteryNotifier();

    public static LowBatteryNotifier getInstance() {
        return sInstance;
    }

    public void show(Context context, String source) {
        if (BatteryConfig.isLowBatteryRemindOn()) {
            // Logged only when the reminder is on, with the caller's name as source, so the log
            // shows which path asked for it.
            DebugLog.log(context, "[LowBatteryNotifier] " + source, DebugLog.TYPE_POPUP);
            show(context, BatteryConfig.isTypeOneEnabled() && AppSettings.isLowBatteryNotify()
                    && !AppFlags.lowBatteryShowing, LowBatteryNotifyActivity.class,
                    BatteryConfig.isTypeTwoEnabled(), LowBatterNoticeFloatService.class);
        }
    }

    /**
     * Opens the notice's dialog and/or starts its floating notice.
     */
    static void show(Context context, boolean dialog, Class<?> activity, boolean floating, Class<?> service) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, and callers such as DynamicReceiver pass a receiver's context.
        if (dialog) {
            context.startActivity(new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Checked separately from the dialog, so with both flags on the user gets both the dialog
        // and the floating notice.
        if (floating) {
            context.startService(new Intent(context, service));
        }
    }
}
