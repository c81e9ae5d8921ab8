/*
 * Feeds battery and screen broadcasts to a single DynamicReceiver and reads the services and
 * activities it starts from the application's shadow. The same receiver handles every broadcast,
 * so whatever it remembers between calls is why the second full-charge broadcast starts nothing.
 */
package com.beldelin.dodo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.ui.ScreenSaverActivity;
import com.calvetec.savior.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicReceiverTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFullChargeIsRecordedAndNoticedOnceAndTheScreenSaverOpensOnTheCharger() {
        DynamicReceiver receiver = new DynamicReceiver();
        // Two identical full-charge broadcasts: the record and notice service starts come from the
        // first, and the null check below shows the second adds none.
        receiver.onReceive(app, Host.battery(100, BatteryManager.BATTERY_STATUS_FULL));
        receiver.onReceive(app, Host.battery(100, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("fulltime_record_action", shadowOf(app).getNextStartedService().getStringExtra("action"));
        assertEquals("ChargeFinishCommand", shadowOf(app).getNextStartedService().getStringExtra("action"));
        assertNull(shadowOf(app).getNextStartedService());

        // The screen-off branch reads the host battery state rather than an intent, so that state
        // is set first.
        Host.setBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off while full turns the float flag off and opens the screen saver; screen on
        // turns the flag back on.
        assertEquals(false, AppFlags.floatEnabled);
        assertEquals(ScreenSaverActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(true, AppFlags.floatEnabled);
    }
}
