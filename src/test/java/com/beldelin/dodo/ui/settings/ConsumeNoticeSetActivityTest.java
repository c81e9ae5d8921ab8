/*
 * Checks the consumption notice settings screen: the master switch stores its state in
 * BatteryConfig and enables or disables the type switches under it. The second test opens with
 * notices off and shows that a type switch responds to a touch once the master is on.
 */
package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.beldelin.dodo.config.BatteryConfig;
import com.beldelin.dodo.ui.view.SettingSwitchItem;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeNoticeSetActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void masterSwitchIsStoredAndLocksTheTypes() {
        ConsumeNoticeSetActivity activity = Robolectric.setupActivity(ConsumeNoticeSetActivity.class);
        SettingSwitchItem master = (SettingSwitchItem) activity.findViewById(R.id.consume_notice_switchbtn);
        SettingSwitchItem typeOne = (SettingSwitchItem) activity.findViewById(R.id.consume_notice_type_01);
        // The defaults after setUp: notices on, so type one is enabled.
        assertTrue(master.isChecked());
        assertTrue(typeOne.isEnabled());

        master.performClick();

        assertFalse(BatteryConfig.isNoticeEnabled());
        assertFalse(typeOne.isEnabled());
    }

    @Test
    public void typesOpenedLockedAreTappableOnceTheNoticesAreOn() {
        // Set before opening, so the screen starts with the types disabled.
        BatteryConfig.setNoticeEnabled(false);
        ConsumeNoticeSetActivity activity = Robolectric.setupActivity(ConsumeNoticeSetActivity.class);
        boolean typeOne = BatteryConfig.isType1Enabled();

        activity.findViewById(R.id.consume_notice_switchbtn).performClick();
        // A touch tap rather than performClick, which calls the listener even on a disabled view;
        // the tap counts only if the master has enabled the type again.
        tap(activity.findViewById(R.id.consume_notice_type_01));

        assertEquals(!typeOne, BatteryConfig.isType1Enabled());
    }

    /**
     * A finger's tap: a view that takes no clicks ignores it.
     */
    static void tap(View view) {
        // Down then up at the same point is what a View turns into a click; the click is posted
        // rather than run inline, so the looper is idled to run it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
