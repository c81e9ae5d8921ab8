/*
 * On execute, stops the sleep schedule through the ScheduleManager instance, without any mode
 * lookup.
 */
package com.beldelin.dodo.save;

import android.content.Context;

import com.beldelin.dodo.core.Command;
import com.calvetec.savior.manager.ScheduleManager;

/**
 * Stops the sleep schedule through the program's ScheduleManager.
 */
public class ScheduleTaskEndCommand extends Command {

    public ScheduleTaskEndCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        ScheduleManager.getInstance().stopSleepSchedule();
    }
}
