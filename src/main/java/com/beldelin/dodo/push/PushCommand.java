/*
 * Posts the battery-level notice that opens SplashActivity and marks the push as sent in
 * PushSchedule. With oncePerDay set, a stored sent flag makes execute return without posting.
 */
package com.beldelin.dodo.push;

import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.core.Command;
import com.beldelin.dodo.core.NotificationUpdater;
import com.beldelin.dodo.schedule.PushSchedule;
import com.beldelin.dodo.ui.SplashActivity;
import com.easy.battery.saver.R;

/**
 * The daily push, a local notice with the battery level; once a day only, it is skipped when the
 * day's push went out already.
 */
public class PushCommand extends Command {

    /**
     * The two-argument constructor leaves this false, so that form posts on every execute.
     */
    private final boolean oncePerDay;

    public PushCommand(String action, String value) {
        this(action, value, false);
    }

    public PushCommand(String action, String value, boolean oncePerDay) {
        super(action, value);
        this.oncePerDay = oncePerDay;
    }

    @Override
    public void execute(Context context) {
        if (oncePerDay && PushSchedule.isPushSent()) {
            return;
        }
        // The flag is written before posting, whether or not oncePerDay is set.
        PushSchedule.setPushSent(true);
        NotificationUpdater.notice(context, 9904, context.getString(R.string.push_message,
                BatteryMonitor.getInstance().getBatteryPercent()), new Intent(context, SplashActivity.class));
    }
}
