/*
 * Adds a fixed weight for each enabled feature, scaling brightness and timeout by how far they sit
 * below full scale. A null strategy or NORMAL gives 0.
 */
package com.calvetec.savior.model;

import com.calvetec.savior.manager.Strategy;

/**
 * How much longer the battery lasts under a mode, in percent, from what its strategy file turns on:
 * radios off while idle, night schedule, lower brightness, shorter timeout, light-sensor
 * brightness, and the low-battery cut once the level is at or under its threshold.
 */
public class SavingCalculator {

	public static float getBatterySavingPercent(Strategy strategy, int level) {
		if (strategy == null || strategy == Strategy.NORMAL) {
			return 0f;
		}
		float percent = 0f;
		if (strategy.isScheduleEnable()) {
			percent += 20f;
		}
		if (strategy.isNightScheduleEnable()) {
			percent += 8f;
		}
		if (strategy.isScreenBrightnessControlEnable()) {
			// A brightness of 40 adds 15 × 60 / 100 = 9. Values of 100 or more add nothing.
			percent += 15f * (100 - Math.min(100, strategy.getScreenBrightnessValue())) / 100f;
		}
		if (strategy.isScreenTimeoutControlEnable()) {
			// A 30000 ms timeout adds 10 × 570000 / 600000 = 9.5. Ten minutes or longer adds 0.
			percent += 10f * Math.max(0, 600000 - strategy.getScreenTimeoutValue()) / 600000f;
		}
		if (strategy.isBatteryBrightnessEnable()) {
			percent += 5f;
		}
		if (strategy.isBatteryControlEnable() && level <= strategy.getBatteryThreshold()) {
			percent += 10f;
		}
		return percent;
	}
}
