/*
 * A BatteryService command that stamps the current time in BatteryEstimator; DynamicReceiver
 * requests it just before the charge-finish notice when the battery reaches 100% on the charger.
 */
package com.beldelin.dodo.core;

import android.content.Context;

import com.beldelin.dodo.estimate.BatteryEstimator;

/**
 * Records now as the time the battery got full (the screen saver counts the trickle charge from
 * it).
 */
public class FullTimeRecordCommand extends Command {

    public FullTimeRecordCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        BatteryEstimator.getInstance().recordFullTime();
    }
}
