/*
 * Checks the low-battery notice dialog. Its check view must turn the stored low-battery-notify
 * setting from on to off. The negative button must finish the activity, clear
 * AppFlags.lowBatteryShowing and start no other activity.
 */
package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.AppSettings;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryNotifyActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void checkStoresTheChoiceAndIgnoreCloses() {
        LowBatteryNotifyActivity activity = Robolectric.setupActivity(LowBatteryNotifyActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After Host.setUp's fresh install the setting starts on, which is what lets the click
        // below show a change.
        assertTrue(AppSettings.isLowBatteryNotify());

        dialog.findViewById(R.id.check_view).performClick();
        assertFalse(AppSettings.isLowBatteryNotify());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the click queued on the main looper before the finish and the flag are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(AppFlags.lowBatteryShowing);
        // Null means the ignore answer started nothing at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
