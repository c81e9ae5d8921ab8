/*
 * Opens ScreenSaverActivity while the host battery is charging and checks the clock and the
 * expected full-charge time. It then switches the battery to discharging and expects the screen to
 * finish, including when the screen opened before any battery reading.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.util.DateFormatter;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTheClockAndTheFullChargeTimeAndClosesOnUnplug() {
        Host.setBattery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        ScreenSaverActivity activity = Robolectric.setupActivity(ScreenSaverActivity.class);

        assertEquals(DateFormatter.formatNow("HH:mm"), Host.text(activity.getWindow().getDecorView(), R.id.time));
        // The expected full time is rebuilt from the estimator: at 50% on AC it is now plus the
        // estimated minutes times 60,000 ms, formatted HH:mm as the screen shows it.
        long full = System.currentTimeMillis()
                + BatteryEstimator.estimateChargeMinutes(50, BatteryManager.BATTERY_PLUGGED_AC) * 60 * 1000L;
        assertEquals(DateFormatter.format(full, "HH:mm"), Host.text(activity.getWindow().getDecorView(), R.id.charge_tip));
        assertFalse(activity.isFinishing());

        Host.setBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // No broadcast is sent by hand: setBattery alone is expected to reach the open screen and
        // close it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensBeforeTheFirstBatteryReading() {
        ScreenSaverActivity activity = Robolectric.setupActivity(ScreenSaverActivity.class);

        Host.setBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(activity.isFinishing());
    }
}
