/*
 * A BatteryService command that posts a one-off notification whose tap opens SplashActivity with
 * the extra silence=1.
 */
package com.beldelin.dodo.alert;

import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.Command;
import com.beldelin.dodo.core.NotificationUpdater;
import com.beldelin.dodo.ui.SplashActivity;
import com.easy.battery.saver.R;

/**
 * A quiet notice in the notification bar (the value, or a default text); a tap opens the home page
 * without the start-up (silence=1).
 */
public class SilenceNoticeCommand extends Command {

    public SilenceNoticeCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        // Id 9903 differs from the ongoing notification's 9901, so this notice sits beside it
        // instead of replacing it; a null value falls back to the silence_notice string.
        NotificationUpdater.notice(context, 9903, value != null ? value : context.getString(R.string.silence_notice),
                new Intent(context, SplashActivity.class).putExtra("silence", 1));
    }
}
