/*
 * Opens the two tester screens on their own, with the battery at 42 percent and discharging. It
 * checks that the charge setting screen shows and saves the continuous charge time. It also checks
 * that the estimate screen prints the capacity and gives a longer estimate at a higher level.
 */
package com.calvetec.savior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvetec.savior.Host;
import com.calvetec.savior.estimate.BatteryTimeEstimater;
import com.calvetec.savior.manager.ChargeSetting;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tester's screens, which no menu item reaches: opened directly, as a tester would.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.setBattery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
	}

	@Test
	public void testSettingShowsAndSavesTheChargeTimes() {
		TestSettingActivity setting = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
		ChargeSetting charge = ChargeSetting.getInstance(setting);
		EditText continuous = (EditText) setting.findViewById(R.id.charge_conutious_time);
		// The field starts at the stored continuous time, shown as plain decimal text.
		assertEquals(String.valueOf(charge.getContinuousTime()), continuous.getText().toString());

		// Save parses the typed text, stores it and closes the screen. The value is read back
		// through the ChargeSetting obtained before the save.
		continuous.setText("60000");
		setting.findViewById(R.id.btn_save).performClick();
		assertEquals(60000, charge.getContinuousTime());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void testEstimateShowsTheEstimatesForTheBattery() {
		TestEstimateActivity estimate = Robolectric.buildActivity(TestEstimateActivity.class).setup().get();
		// The estimate is read as text from the first view in the content frame.
		String text = ((TextView) ((ViewGroup) estimate.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
		// The text itself is the failure message, so a failed check shows what was printed.
		assertTrue(text, text.contains("capacity: " + BatteryTimeEstimater.getCapacity(estimate)));
		float at99 = BatteryTimeEstimater.getTotalRemainingTime(estimate, 99, true);
		// The total remaining time at 100 percent must exceed the time at 99, with the same true
		// flag passed to both calls.
		assertTrue(BatteryTimeEstimater.getTotalRemainingTime(estimate, 100, true) > at99);
	}
}
