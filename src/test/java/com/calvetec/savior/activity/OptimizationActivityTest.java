/*
 * Switches the saving mode from the optimization tab of a launched home page. It checks the stored
 * strategy, the checkbox marks, the service started and the broadcast sent on a second tap.
 * openTab is shared with other tests in this package for reaching any tab of the home page.
 */
package com.calvetec.savior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calvetec.savior.Host;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.service.BalancedService;
import com.calvetec.savior.service.Modes;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptimizationActivityTest {

	@Test
	public void modeTappedOnTheTabIsAppliedAndTappedAgainOpensItsSettings() throws Exception {
		Host.setUp();
		HomePageActivity home = (HomePageActivity) Host.launch();
		OptimizationActivity modes = (OptimizationActivity) openTab(home, HomePageActivity.TAB_INDEX_OPTIMIZATION);
		// High-performance saving is the mode marked before any tap.
		assertTrue(checkbox(modes, R.id.hpPowerSavingMode).isChecked());

		modes.findViewById(R.id.generalPowerSavingMode).performClick();
		// The first tap on a mode asks for confirmation; pressing OK in that dialog is what
		// applies the mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dailog_ok).performClick();

		assertEquals(Strategy.GENERAL.getValue(), StrategyManager.getInstance().getStrategy());
		assertTrue(checkbox(modes, R.id.generalPowerSavingMode).isChecked());
		assertFalse(checkbox(modes, R.id.hpPowerSavingMode).isChecked());
		assertEquals(BalancedService.class.getName(), Modes.lastStartedService());

		// A tap on the mode that is already current sends its settings broadcast instead, and only
		// the last broadcast sent is checked.
		modes.findViewById(R.id.generalPowerSavingMode).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.calvetec.generalmode.setting", sent.get(sent.size() - 1).getAction());
	}

	/**
	 * Tab buttons sit at even child positions in the controller, so tab n is child 2n; for
	 * example, tab 1 is child 2. Idling lets the tab's activity start before it is read back as
	 * the current one.
	 */
	static android.app.Activity openTab(HomePageActivity home, int tab) {
		((ViewGroup) home.findViewById(R.id.tab_controller)).getChildAt(tab * 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Every mode row holds a checkbox under the same shared id, so the row is found first and the
	 * checkbox is looked up inside it.
	 */
	private static CheckBox checkbox(android.app.Activity activity, int item) {
		return (CheckBox) activity.findViewById(item).findViewById(R.id.optimizationItemCheckbox);
	}
}
