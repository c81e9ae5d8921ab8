package com.calvetec.savior.listener;

/**
 * Receives the battery status and the new battery level.
 */
public interface BatteryStateListener {
	public void onBatteryLevelChange(int status, int level);
}
