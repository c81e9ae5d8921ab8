/*
 * On execute, resolves the current mode id from AppSettings to its Strategy and has
 * ScheduleManager recover that Strategy's night schedule.
 */
package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.core.Command;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.Strategy;

/**
 * Starts the current mode's night schedule now (the program's night schedule service).
 */
public class NightStartCommand extends Command {

    public NightStartCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        // This is a static call on ScheduleManager, unlike the sleep commands, which go through
        // its instance.
        ScheduleManager.recoverNightSchedule(context, Strategy.valueOf(AppSettings.getCurrentModeId()));
    }
}
