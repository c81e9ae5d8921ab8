/*
 * A BatteryService command that shows the high-consumption notice through LowBatteryNotifier's
 * static show, passing this notice's own dialog activity and floating service.
 */
package com.beldelin.dodo.alert;

import android.content.Context;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.config.BatteryConfig;
import com.beldelin.dodo.core.Command;
import com.beldelin.dodo.ui.HighConsumePowerNoticeFloatService;
import com.beldelin.dodo.ui.settings.HighConsumePowerNotifyActivity;

/**
 * Shows the high-consumption notice, as the user set it: a dialog (type 1, unless the user asked
 * not to be reminded, or one is showing) and/or a floating notice (type 2).
 */
public class HighConsumePowerCommand extends Command {

    public HighConsumePowerCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        // With notice_enabled off nothing is shown; with the defaults (type 1 on, type 2 off) only
        // the dialog opens, and only while the user keeps reminders on and highConsumeShowing is
        // false.
        if (BatteryConfig.isNoticeEnabled()) {
            LowBatteryNotifier.show(context, BatteryConfig.isType1Enabled() && AppSettings.isHighConsumeNotify()
                    && !AppFlags.highConsumeShowing, HighConsumePowerNotifyActivity.class,
                    BatteryConfig.isType2Enabled(), HighConsumePowerNoticeFloatService.class);
        }
    }
}
