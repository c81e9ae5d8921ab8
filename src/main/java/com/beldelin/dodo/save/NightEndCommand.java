/*
 * On execute, resolves the current mode id saved in AppSettings to its Strategy and starts the
 * night-end schedule for it.
 */
package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.core.Command;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.service.NightScheduleService;

/**
 * Ends the night: the program's night schedule service runs its end plan.
 */
public class NightEndCommand extends Command {

    public NightEndCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        // The mode is looked up when the command runs, not when it is built.
        NightScheduleService.startNightEndSchedule(context, Strategy.valueOf(AppSettings.getCurrentModeId()));
    }
}
