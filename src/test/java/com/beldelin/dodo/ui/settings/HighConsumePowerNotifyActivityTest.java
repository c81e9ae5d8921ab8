package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.ui.OptimizeActivity;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HighConsumePowerNotifyActivityTest {

    @Test
    public void showsTheLevelAndOptimizeOpensTheOptimizer() {
        BatteryMonitor.getInstance().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                        .putExtra(BatteryManager.EXTRA_SCALE, 100));
        HighConsumePowerNotifyActivity activity = Robolectric.setupActivity(HighConsumePowerNotifyActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(((TextView) dialog.findViewById(R.id.consume_message)).getText().toString().contains("40%"));
        assertTrue(AppFlags.highConsumeShowing);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OptimizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppFlags.highConsumeShowing);
    }
}
