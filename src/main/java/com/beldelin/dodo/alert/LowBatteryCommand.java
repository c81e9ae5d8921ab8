/*
 * A BatteryService command that hands the low-battery reminder to LowBatteryNotifier, giving its
 * own name as the source for the debug log.
 */
package com.beldelin.dodo.alert;

import android.content.Context;

import com.beldelin.dodo.core.Command;

/**
 * Shows the low-battery reminder.
 */
public class LowBatteryCommand extends Command {

    public LowBatteryCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        LowBatteryNotifier.getInstance().show(context, "LowBatteryCommand");
    }
}
