/*
 * Stores one battery level state for the aggressive mode under its own "aggressive." key in the
 * default SharedPreferences. The singleton is created by init(Context), and getInstance() returns
 * null until then. Saving a state commits it first, then asks ScheduleManager to refresh its
 * notification schedule with Action.BatteryLow for LOW and with null for any other value.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.calvetec.savior.model.Action;

public class AggressiveSetting {

	public static final int BATTERY_LEVEL_NONE = 0;
	public static final int BATTERY_LEVEL_LOW = 1;
	public static final int BATTERY_LEVEL_NORMAL = 2;

	private final String KEY_BATTERY_LEVEL_STATE = "aggressive.battery.level.state";

	/**
	 * Unlike AdvancedSetting, the preferences field here is a final instance field.
	 */
	private final SharedPreferences mPreferences;

	private static AggressiveSetting sInstance;

	private AggressiveSetting(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static AggressiveSetting init(Context context) {
		if (sInstance == null) {
			sInstance = new AggressiveSetting(context);
		}
		return sInstance;
	}

	public static AggressiveSetting getInstance() {
		return sInstance;
	}

	// Battery

	public int getBatteryLevelState() {
		return mPreferences.getInt(KEY_BATTERY_LEVEL_STATE, BATTERY_LEVEL_NONE);
	}

	public void setBatteryLevelState(int batteryLevelState) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_BATTERY_LEVEL_STATE, batteryLevelState);
		editor.commit();

		ScheduleManager scheduleManager = ScheduleManager.getInstance();
		if (batteryLevelState == BATTERY_LEVEL_LOW) {
			scheduleManager.refreshNotificationSchedule(Action.BatteryLow);
		} else {
			scheduleManager.refreshNotificationSchedule(null);
		}
	}
}
