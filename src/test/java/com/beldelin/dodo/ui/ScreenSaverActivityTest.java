package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.util.DateFormatter;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverActivityTest {

    private static void battery(int level, int plugType) {
        BatteryMonitor.getInstance().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugType));
    }

    @Test
    public void showsTheClockAndTheFullChargeTimeAndClosesOnUnplug() {
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        ScreenSaverActivity activity = Robolectric.setupActivity(ScreenSaverActivity.class);

        assertEquals(DateFormatter.formatNow("HH:mm"), ((TextView) activity.findViewById(R.id.time)).getText().toString());
        long full = System.currentTimeMillis()
                + BatteryEstimator.estimateChargeMinutes(50, BatteryManager.BATTERY_PLUGGED_AC) * 60 * 1000L;
        assertEquals(DateFormatter.format(full, "HH:mm"), ((TextView) activity.findViewById(R.id.charge_tip)).getText().toString());
        assertFalse(activity.isFinishing());

        battery(50, 0);
        assertTrue(activity.isFinishing());
    }
}
