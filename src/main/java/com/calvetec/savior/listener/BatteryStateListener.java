package com.calvetec.savior.listener;

/**
 * Receives both the previous and the new battery level.
 */
public interface BatteryStateListener {
	public void onBatteryLevelChange(int oldValue, int newValue);
}
