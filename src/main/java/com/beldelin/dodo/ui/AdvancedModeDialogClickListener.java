/*
 * Handles the dialog's buttons, and only the positive one does anything. It passes this screen's
 * current values through AppFlags.pendingSettings and opens another AdvancedSettingActivity for
 * the advanced mode with request code 0.
 */
package com.beldelin.dodo.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.beldelin.dodo.AppFlags;
import com.calvetec.savior.manager.Strategy;

/**
 * The answer to "switch to the advanced mode?": yes opens the advanced mode's editor, starting
 * from the settings shown here; its save closes this screen too (result 10).
 */
public class AdvancedModeDialogClickListener implements DialogInterface.OnClickListener {

    private final AdvancedSettingActivity activity;

    public AdvancedModeDialogClickListener(AdvancedSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The values object itself is shared, not copied, so the next screen starts from
            // exactly these edits.
            AppFlags.pendingSettings = activity.mode.getValues();
            activity.startActivityForResult(new Intent(activity, AdvancedSettingActivity.class)
                    .putExtra("mode_id", Strategy.ADVANCED.getValue())
                    .putExtra("changesetting", true), 0);
        }
    }
}
