/*
 * Checks the high-consumption notice. With the battery at 40 % and discharging, the dialog's
 * message must name the level and AppFlags.highConsumeShowing must be set while it shows. The
 * positive button must open OptimizeActivity, finish the activity and clear the flag.
 */
package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.BatteryManager;
import android.os.Looper;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.ui.OptimizeActivity;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HighConsumePowerNotifyActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTheLevelAndOptimizeOpensTheOptimizer() {
        // Sent before the activity is set up, so the level is in place when the dialog is built;
        // 40 is what the message is checked for.
        Host.setBattery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        HighConsumePowerNotifyActivity activity = Robolectric.setupActivity(HighConsumePowerNotifyActivity.class);
        // The activity shows its content as an AlertDialog; the latest one Robolectric recorded is
        // the one this activity just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(Host.text(dialog.getWindow().getDecorView(), R.id.consume_message).contains("40%"));
        assertTrue(AppFlags.highConsumeShowing);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click left queued, so the start, the finish and
        // the flag change are done before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OptimizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppFlags.highConsumeShowing);
    }
}
