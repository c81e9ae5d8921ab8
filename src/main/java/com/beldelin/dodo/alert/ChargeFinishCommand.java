/*
 * A BatteryService command that starts ChargeFinishNoticeFloatService with no checks of settings
 * or screen state; DynamicReceiver requests the action of this name once each time the battery
 * reaches 100% on the charger.
 */
package com.beldelin.dodo.alert;

import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.Command;
import com.beldelin.dodo.ui.ChargeFinishNoticeFloatService;

/**
 * Shows the charge-finished notice, floating over the screen.
 */
public class ChargeFinishCommand extends Command {

    public ChargeFinishCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        context.startService(new Intent(context, ChargeFinishNoticeFloatService.class));
    }
}
