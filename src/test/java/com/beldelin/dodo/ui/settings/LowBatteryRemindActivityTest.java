/*
 * Checks the low-battery reminder settings screen. Each threshold row marks its pick with a
 * CheckBox, and picking a row stores that value in BatteryConfig. The master switch decides
 * whether taps on the rows take effect at all.
 */
package com.beldelin.dodo.ui.settings;

import static com.beldelin.dodo.ui.settings.ConsumeNoticeSetActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.beldelin.dodo.config.BatteryConfig;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryRemindActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void pickedThresholdIsTheOneTheBootCheckReads() {
        LowBatteryRemindActivity activity = Robolectric.setupActivity(LowBatteryRemindActivity.class);
        // On a fresh install the 15 row is the one shown as picked.
        assertTrue(shown(activity, R.id.low_battery_switch_value15));

        activity.findViewById(R.id.low_battery_switch_value25).performClick();

        // The stored threshold must follow the picked row, and only the new row may stay checked.
        assertEquals(25, BatteryConfig.getLowBatteryThreshold());
        assertTrue(shown(activity, R.id.low_battery_switch_value25));
        assertFalse(shown(activity, R.id.low_battery_switch_value15));
    }

    @Test
    public void theMasterSwitchUnlocksAndLocksTheThresholds() {
        // Starts with reminders off, so the first master click below turns them on.
        BatteryConfig.setLowBatteryRemindOn(false);
        LowBatteryRemindActivity activity = Robolectric.setupActivity(LowBatteryRemindActivity.class);
        View master = activity.findViewById(R.id.low_battery_switchbtn);

        master.performClick();
        // With the switch on, picking 25 must store 25 as the remind value.
        tap(activity.findViewById(R.id.low_battery_switch_value25));
        assertEquals(25, BatteryConfig.getRemindValue());

        // The second click turns reminders off again; the tap on 10 must then leave the stored 25
        // unchanged.
        master.performClick();
        tap(activity.findViewById(R.id.low_battery_switch_value10));
        assertEquals(25, BatteryConfig.getRemindValue());
    }

    /**
     * Each threshold row is a ViewGroup whose second child (index 1) is the CheckBox that marks
     * the pick. A row counts as shown when that box is checked.
     */
    private static boolean shown(LowBatteryRemindActivity activity, int id) {
        return ((CheckBox) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).isChecked();
    }
}
