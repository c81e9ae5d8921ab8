/*
 * Opens AdvancedSettingActivity with a mode_id extra and works its controls by clicks. It then
 * checks what Strategy stores, which strategy StrategyManager holds and which screen comes next.
 * In the advanced mode an edit is saved, read back from storage and applied. In any other mode the
 * edit is undone and a dialog offers the advanced editor, whose intent is opened here to show that
 * it shares the same values.
 */
package com.beldelin.dodo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ViewAnimator;

import com.calvetec.savior.Host;
import com.calvetec.savior.service.Modes;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.service.AdvancedService;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the views exist and their listeners are attached
     * before the test clicks.
     */
    private static AdvancedSettingActivity open(Intent intent) {
        return Robolectric.buildActivity(AdvancedSettingActivity.class, intent).setup().get();
    }

    private static CompoundButton wifiSwitch(AdvancedSettingActivity activity) {
        // Each setting row includes a shared layout, so the switch is found in two steps: the row
        // by its id, then its item_check child.
        return (CompoundButton) activity.findViewById(R.id.wifi).findViewById(R.id.item_check);
    }

    @Test
    public void savesTheAdvancedModeWhichTheProgramThenRuns() {
        AdvancedSettingActivity activity = open(new Intent().putExtra("mode_id", Strategy.ADVANCED.getValue()));
        // Child 1 of the title bar animator is the one expected for the advanced mode.
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.title_bars)).getDisplayedChild());
        assertEquals(View.GONE, activity.findViewById(R.id.batterybrightness).getVisibility()); // the program's row
        assertEquals(View.GONE, activity.findViewById(R.id.batterybrightness_detail).getVisibility());
        // Read before the click, because the stored value is expected to be its inverse.
        boolean wifiControl = Strategy.ADVANCED.isWifiControlEnable();

        ((ViewGroup) activity.findViewById(R.id.timeout_tab)).getChildAt(3).performClick();
        wifiSwitch(activity).performClick();
        activity.findViewById(R.id.btn_save).performClick();

        // Clearing the cached parameters makes loadStrategy read the saved file, so the asserts
        // check what was stored rather than what is in memory.
        Strategy.ADVANCED.setParametersMap(null);
        Strategy.ADVANCED.loadStrategy(app); // read back from its file
        // 120 * 1000 ms is the timeout expected from the fourth timeout tab, child index 3,
        // clicked before saving.
        assertEquals(120 * 1000, Strategy.ADVANCED.getScreenTimeoutValue());
        assertEquals(!wifiControl, Strategy.ADVANCED.isWifiControlEnable());
        assertEquals(Strategy.ADVANCED.getValue(), StrategyManager.getInstance().getStrategy());
        assertTrue(Modes.startedServices().contains(AdvancedService.class.getName()));
        // 10 is the result code the screen sets after a save.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideTheAdvancedModeAnEditIsUndoneAndTheAdvancedEditorOffered() {
        AdvancedSettingActivity activity = open(new Intent().putExtra("mode_id", Strategy.INTELLIGENT.getValue()));
        // The switch state before the click; after the click the switch is expected back at this
        // value.
        boolean wifi = wifiSwitch(activity).isChecked();

        wifiSwitch(activity).performClick();

        assertEquals(wifi, wifiSwitch(activity).isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posted, so the started activity
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent advanced = shadowOf(activity).getNextStartedActivity();
        assertEquals(Strategy.ADVANCED.getValue(), advanced.getIntExtra("mode_id", 0));
        // The started intent is opened as a real activity to check what the advanced editor
        // receives.
        AdvancedSettingActivity editor = open(advanced);
        assertTrue(editor.mode.isAdvanced());
        // assertSame, not assertEquals: the editor must hold the very same values object as the
        // first screen, not an equal one.
        assertSame(activity.mode.getValues(), editor.mode.getValues());
    }
}
