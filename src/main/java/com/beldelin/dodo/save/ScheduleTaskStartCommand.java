/*
 * Reads the current mode's Strategy and starts the sleep schedule with its interval and duration
 * and its traffic threshold.
 */
package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.core.Command;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.model.TrafficThreshold;

/**
 * Starts the current mode's sleep schedule through the program's ScheduleManager.
 */
public class ScheduleTaskStartCommand extends Command {

    public ScheduleTaskStartCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        // Resolved when the command runs, from the id saved in AppSettings.
        Strategy strategy = Strategy.valueOf(AppSettings.getCurrentModeId());
        // When the Strategy has no traffic threshold (null), 0 bytes and 0 duration are passed
        // instead.
        TrafficThreshold traffic = strategy.getTrafficThreshold();
        ScheduleManager.getInstance().startSleepSchedule(strategy.getScheduleInterval(),
                strategy.getScheduleDuration(), traffic == null ? 0 : traffic.mTraffic,
                traffic == null ? 0 : traffic.mDuration);
    }
}
