/*
 * A BatteryService command that starts ProtectEyeNoticeFloatService; it checks no setting and no
 * screen state before doing so.
 */
package com.beldelin.dodo.alert;

import android.content.Context;
import android.content.Intent;

import com.beldelin.dodo.core.Command;
import com.beldelin.dodo.ui.ProtectEyeNoticeFloatService;

/**
 * Shows the rest-your-eyes notice, floating over the screen.
 */
public class ProtectEyeCommand extends Command {

    public ProtectEyeCommand(String action, String value) {
        super(action, value);
    }

    @Override
    public void execute(Context context) {
        context.startService(new Intent(context, ProtectEyeNoticeFloatService.class));
    }
}
