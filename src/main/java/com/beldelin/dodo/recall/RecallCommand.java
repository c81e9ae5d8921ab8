/*
 * Posts a fixed recall message as a notice; tapping it opens SplashActivity.
 */
package com.beldelin.dodo.recall;

import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.Command;
import com.beldelin.dodo.core.NotificationUpdater;
import com.beldelin.dodo.ui.SplashActivity;
import com.easy.battery.saver.R;

/**
 * Asks the user back to the app with a notice.
 */
public class RecallCommand extends Command {

    public RecallCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        // Unlike PushCommand, nothing is checked or recorded first, so every execute posts again.
        NotificationUpdater.notice(context, 9905, context.getString(R.string.recall_message),
                new Intent(context, SplashActivity.class));
    }
}
