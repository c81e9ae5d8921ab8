/*
 * Keeps the app's advanced power-saving options, and device values saved through the pre-state
 * methods, in the application's default SharedPreferences under keys prefixed with "advanced.".
 * One instance is created by init(Context) and later fetched with getInstance(), so init must run
 * before any accessor is used. Each getter reads a key directly with a fixed default, and setters
 * write a single key and commit it before returning. Three static helpers map a stored value back
 * to its position in one of the option arrays. Saving the battery level state also asks
 * ScheduleManager to refresh its notification schedule.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.calvetec.savior.model.Action;
import com.calvetec.savior.model.TrafficThreshold;

public class AdvancedSetting {
	/**
	 * Keys for user-chosen options; the "advanced." prefix keeps them apart from
	 * AggressiveSetting's keys, which live in the same default preference file.
	 */
	private static final String KEY_GENERAL_BATTERY_ENABLE = "advanced.general.battery.enable";
	private static final String KEY_GENERAL_BATTERY_THRESHOLD = "advanced.general.battery.threshold";
	private static final String KEY_GENERAL_BATTERY_SCREEN_ACTION_ENABLE = "advanced.general.screen.action.enable";
	private static final String KEY_GENERAL_TRAFFIC_ENABLE = "advanced.general.traffic.enable";
	private static final String KEY_GENERAL_TRAFFIC_THRESHOLD = "advanced.general.traffic.threshold";
	private static final String KEY_WIFI_CONTROL_ENABLE = "advanced.wifi.enable";
	private static final String KEY_MOBILE_CONTROL_ENABLE = "advanced.mobile.enable";
	private static final String KEY_AUTO_SYNC_CONTROL_ENABLE = "advanced.autosync.enable";
	private static final String KEY_BLUETOOTH_CONTROL_ENABLE = "advanced.bluetooth.enable";
	private static final String KEY_SCREEN_TIMEOUT_CONTROL_ENABLE = "advanced.screen.timeout.enable";
	private static final String KEY_SCREEN_TIMEOUT_VALUE = "advanced.screen.timeout.value";
	private static final String KEY_SCREEN_BRIGHTNESS_ENABLE = "advanced.screen.brightness.enable";
	private static final String KEY_SCREEN_BRIGHTNESS_VALUE = "advanced.screen.brightness.value";
	private static final String KEY_SCHEDULE_ENABLE = "advanced.schedule.enable";
	private static final String KEY_SCHEDULE_INTERVAL = "advanced.schedule.interval";
	private static final String KEY_SCHEDULE_DURATION = "advanced.schedule.duration";
	private static final String KEY_SCHEDULE_NIGHT_ENABLE = "advanced.schedule.night.enable";
	private static final String KEY_SCHEDULE_NIGHT_START_TIME = "advanced.schedule.night.start.time";
	private static final String KEY_SCHEDULE_NIGHT_END_TIME = "advanced.schedule.night.end.time";
	private static final String KEY_SCHEDULE_NIGHT_DELAY_TIME = "advanced.schedule.night.delay.time";

	/**
	 * Values passed to setBatteryLevelState; NONE is what getBatteryLevelState returns before
	 * anything is saved, and only LOW leads to the BatteryLow notification schedule.
	 */
	public static final int BATTERY_LEVEL_NONE = 0;
	public static final int BATTERY_LEVEL_LOW = 1;
	public static final int BATTERY_LEVEL_NORMAL = 2;

	/**
	 * Screen timeout choices; findIndexFromIntValue turns a stored value back into its position in
	 * this array.
	 */
	public static final int[] SCREEN_TIMEOUT_VALUES = new int[] { 15000, 30000,
			60000, 120000 };
	/**
	 * Schedule duration choices; index 0 (15000) is the default when nothing is stored.
	 */
	public static final long[] SCHEDULE_DURATION_VALUES = new long[] { 15000,
			30000, 60000, 120000, 300000 };
	/**
	 * Traffic threshold choices, kept as strings in the form TrafficThreshold.parseThreshold
	 * reads; index 1 is the default. A threshold saved by setTrafficThreshold matches an entry
	 * here under findIndexFromStringValue only if its toString() output equals that string
	 * exactly.
	 */
	public static final String[] TRAFFIC_THRESHOLD_VALUES = new String[] {
			"1024,5000", "10240,15000", "102400,30000" };
	public static final int DEFAULT_BRIGHTNESS_VALUE = 10;
	/**
	 * Schedule interval choices; getScheduleInterval falls back to index 0 (300000).
	 */
	public static final long[] SCHEDULE_INTERVAL_VALUES = new long[] { 300000,
			900000, 1800000, 3600000, 7200000 };
	/**
	 * Night hours are floats, so fractions such as the .5 in the default start of 23.5 can be
	 * stored; the default start is numerically greater than the default end of 6.
	 */
	public static final float DEFAULT_NIGHT_START_TIME = 23.5f;
	public static final float DEFAULT_NIGHT_END_TIME = 6f;
	/**
	 * Night delay choices; getNightScheduleDelayTime falls back to index 0 (3600000).
	 */
	public static final long[] NIGHT_DELAY_TIME = new long[] { 3600000,
			7200000, 10800000, 14400000 };
	public static final int DEFAULT_BATTERY_THRESHOLD = 15;

	/**
	 * Static, yet assigned in the private constructor; every accessor reads and writes through it,
	 * and it stays null until init has run once.
	 */
	private static SharedPreferences mPreferences;

	private static AdvancedSetting sInstance;

	private AdvancedSetting(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards, so
	 * the Context passed on later calls is ignored.
	 */
	public static AdvancedSetting init(Context context) {
		if (sInstance == null) {
			sInstance = new AdvancedSetting(context);
		}
		return sInstance;
	}

	/**
	 * Returns null until init(Context) has been called.
	 */
	public static AdvancedSetting getInstance() {
		return sInstance;
	}

	// Wifi Control
	public boolean isWifiControlEnable() {
		// Every control flag in this class defaults to true, so a feature counts as enabled until
		// the user turns it off.
		return mPreferences.getBoolean(KEY_WIFI_CONTROL_ENABLE, true);
	}

	public void setWifiControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_WIFI_CONTROL_ENABLE, isEnable);
		// commit() writes to storage synchronously before returning; the other setters follow the
		// same edit, put, commit pattern.
		editor.commit();
	}

	// MobileData Control
	public boolean isMobileControlEnable() {
		return mPreferences.getBoolean(KEY_MOBILE_CONTROL_ENABLE, true);
	}

	public void setMobileControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_MOBILE_CONTROL_ENABLE, isEnable);
		editor.commit();
	}

	// AutoSync Control
	public boolean isAutoSyncControlEnable() {
		return mPreferences.getBoolean(KEY_AUTO_SYNC_CONTROL_ENABLE, true);
	}

	public void setAutoSyncControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_AUTO_SYNC_CONTROL_ENABLE, isEnable);
		editor.commit();
	}

	// Bluetooth Control
	public boolean isBluetoothControlEnable() {
		return mPreferences.getBoolean(KEY_BLUETOOTH_CONTROL_ENABLE, true);
	}

	public void setBluetoothControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_BLUETOOTH_CONTROL_ENABLE, isEnable);
		editor.commit();
	}

	// ScreenTimeout Control
	public boolean isScreenTimeoutControlEnable() {
		return mPreferences.getBoolean(KEY_SCREEN_TIMEOUT_CONTROL_ENABLE, true);
	}

	public void setScreenTimeoutControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCREEN_TIMEOUT_CONTROL_ENABLE, isEnable);
		editor.commit();
	}

	// ScreenTimeout Control
	public int getScreenTimeoutValue() {
		// Falls back to SCREEN_TIMEOUT_VALUES[2], that is 60000, when no value has been stored.
		return mPreferences.getInt(KEY_SCREEN_TIMEOUT_VALUE,
				SCREEN_TIMEOUT_VALUES[2]);
	}

	/**
	 * Stores any int without checking it against SCREEN_TIMEOUT_VALUES; an unlisted value such as
	 * 45000 makes findIndexFromIntValue report index 0.
	 */
	public void setScreenTimeoutValue(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_SCREEN_TIMEOUT_VALUE, value);
		editor.commit();
	}

	// Brightness Control
	public boolean isScreenBrightnessControlEnable() {
		return mPreferences.getBoolean(KEY_SCREEN_BRIGHTNESS_ENABLE, true);
	}

	public void setScreenBrightnessControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCREEN_BRIGHTNESS_ENABLE, isEnable);
		editor.commit();
	}

	// Brightness Control
	public int getScreenBrightnessValue() {
		// Falls back to DEFAULT_BRIGHTNESS_VALUE (10) when no value has been stored.
		return mPreferences.getInt(KEY_SCREEN_BRIGHTNESS_VALUE,
				DEFAULT_BRIGHTNESS_VALUE);
	}

	public void setScreenBrightnessValue(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_SCREEN_BRIGHTNESS_VALUE, value);
		editor.commit();
	}

	// Schedule Control
	public boolean isScheduleEnable() {
		return mPreferences.getBoolean(KEY_SCHEDULE_ENABLE, true);
	}

	public void setScheduleEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCHEDULE_ENABLE, isEnable);
		editor.commit();
	}

	// Schedule Control
	public long getScheduleInterval() {
		// Interval and duration are written with putLong, so they must be read with getLong;
		// reading the same key with getInt would throw ClassCastException.
		return mPreferences.getLong(KEY_SCHEDULE_INTERVAL,
				SCHEDULE_INTERVAL_VALUES[0]);
	}

	public void setScheduleInterval(long value) {
		Editor editor = mPreferences.edit();
		editor.putLong(KEY_SCHEDULE_INTERVAL, value);
		editor.commit();
	}

	// Schedule Control
	public long getScheduleDuration() {
		return mPreferences.getLong(KEY_SCHEDULE_DURATION,
				SCHEDULE_DURATION_VALUES[0]);
	}

	public void setScheduleDuration(long value) {
		Editor editor = mPreferences.edit();
		editor.putLong(KEY_SCHEDULE_DURATION, value);
		editor.commit();
	}

	// Night Schedule Enable
	public boolean isNightScheduleEnable() {
		return mPreferences.getBoolean(KEY_SCHEDULE_NIGHT_ENABLE, true);
	}

	public void setScheduleNightEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCHEDULE_NIGHT_ENABLE, isEnable);
		editor.commit();
	}

	// Night Start Time
	public float getNightScheduleStartHour() {
		// Written with putFloat, so fractional hours such as 23.5 survive the round trip.
		return mPreferences.getFloat(KEY_SCHEDULE_NIGHT_START_TIME,
				DEFAULT_NIGHT_START_TIME);
	}

	public void setScheduleNightStartTime(float time) {
		Editor editor = mPreferences.edit();
		editor.putFloat(KEY_SCHEDULE_NIGHT_START_TIME, time);
		editor.commit();
	}

	// Night End Time
	public float getNightScheduleEndHour() {
		return mPreferences.getFloat(KEY_SCHEDULE_NIGHT_END_TIME,
				DEFAULT_NIGHT_END_TIME);
	}

	public void setScheduleNightEndTime(float time) {
		Editor editor = mPreferences.edit();
		editor.putFloat(KEY_SCHEDULE_NIGHT_END_TIME, time);
		editor.commit();
	}

	// Night Delay Time
	public long getNightScheduleDelayTime() {
		return mPreferences.getLong(KEY_SCHEDULE_NIGHT_DELAY_TIME,
				NIGHT_DELAY_TIME[0]);
	}

	public void setScheduleNightDelayTime(long time) {
		Editor editor = mPreferences.edit();
		editor.putLong(KEY_SCHEDULE_NIGHT_DELAY_TIME, time);
		editor.commit();
	}

	// Battery Enable
	public boolean isBatteryControlEnable() {
		return mPreferences.getBoolean(KEY_GENERAL_BATTERY_ENABLE, true);
	}

	public void setBatteryControlEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_GENERAL_BATTERY_ENABLE, isEnable);
		editor.commit();
	}

	// Battery Threshold
	public int getBatteryThreshold() {
		// Falls back to DEFAULT_BATTERY_THRESHOLD (15) when no threshold has been stored.
		return mPreferences.getInt(KEY_GENERAL_BATTERY_THRESHOLD,
				DEFAULT_BATTERY_THRESHOLD);
	}

	public void setBatteryThreshold(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_GENERAL_BATTERY_THRESHOLD, value);
		editor.commit();
	}

	// Screen Action
	public boolean isScreenActionEnable() {
		return mPreferences.getBoolean(KEY_GENERAL_BATTERY_SCREEN_ACTION_ENABLE,
				true);
	}

	public void setScreenActionEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_GENERAL_BATTERY_SCREEN_ACTION_ENABLE, isEnable);
		editor.commit();
	}

	// Network Traffic Enable
	public boolean isTrafficEnable() {
		return mPreferences.getBoolean(KEY_GENERAL_TRAFFIC_ENABLE, true);
	}

	public void setTrafficEnable(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_GENERAL_TRAFFIC_ENABLE, isEnable);
		editor.commit();
	}

	// Network Traffic Threshold
	public TrafficThreshold getTrafficThreshold() {
		// Reads the stored string, or TRAFFIC_THRESHOLD_VALUES[1] when none exists, and hands it
		// to TrafficThreshold.parseThreshold; the result for a malformed string depends on that
		// parser.
		String thresholdString = mPreferences.getString(
				KEY_GENERAL_TRAFFIC_THRESHOLD, TRAFFIC_THRESHOLD_VALUES[1]);
		return TrafficThreshold.parseThreshold(thresholdString);
	}

	public void setTrafficThreshold(TrafficThreshold trafficThreshold) {
		// A null threshold is ignored, leaving the previously stored string in place.
		if (trafficThreshold != null) {
			Editor editor = mPreferences.edit();
			// Stored as toString(), which getTrafficThreshold later feeds back to parseThreshold,
			// so the two formats must stay compatible.
			editor.putString(KEY_GENERAL_TRAFFIC_THRESHOLD,
					trafficThreshold.toString());
			editor.commit();
		}
	}

	/**
	 * Linear search returning the index of the first element equal to key, or 0 when none matches,
	 * so a miss looks the same as a hit at index 0. Example: with SCREEN_TIMEOUT_VALUES, key 60000
	 * gives 2 while 45000 gives 0. An empty array also yields 0, which is not a valid index into
	 * it.
	 */
	public static int findIndexFromIntValue(int[] arrays, int key) {
		final int length = arrays.length;
		for (int i = 0; i < length; i++) {
			if (key == arrays[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Same search over long arrays; with SCHEDULE_INTERVAL_VALUES, 1800000 gives 2 and an unlisted
	 * 600000 gives 0.
	 */
	public static int findIndexFromLongValue(long[] arrays, long key) {
		final int length = arrays.length;
		for (int i = 0; i < length; i++) {
			if (key == arrays[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Compares with arrays[i].equals(key), so a null key never matches and yields 0, while a null
	 * element throws NullPointerException. Example: with TRAFFIC_THRESHOLD_VALUES, "102400,30000"
	 * gives 2.
	 */
	public static int findIndexFromStringValue(String[] arrays, String key) {
		final int length = arrays.length;
		for (int i = 0; i < length; i++) {
			if (arrays[i].equals(key)) {
				return i;
			}
		}
		return 0;
	}

	// PreState

	private final String KEY_WIFI_PRE_STATE = "advanced.wifi.prestate";
	/**
	 * Keys for the pre-state values saved below; unlike the static option keys above they are
	 * instance fields, but every instance holds the same strings.
	 */
	private final String KEY_BLUETOOTH_PRE_STATE = "advanced.bluetooth.prestate";
	private final String KEY_MOBILE_PRE_STATE = "advanced.mobile.prestate";
	private final String KEY_AUTOSYNC_PRE_STATE = "advanced.autosync.prestate";
	private final String KEY_HAPTIC_FEEDBACK_PRE_STATE = "advanced.haptic.feedback.prestate";
	private final String KEY_SCREEN_TIMEOUT_PRE_STATE = "advanced.screen.timeout.prestate";
	private final String KEY_BRIGHTNESS_PRE_STATE = "advanced.brightness.prestate";
	private final String KEY_BATTERY_LEVEL_STATE = "advanced.battery.level.state";

	// Wifi
	public boolean getWifiPreState() {
		// Pre-state booleans default to false when nothing was saved, the opposite of the control
		// flags, so a missing record reads as off.
		return mPreferences.getBoolean(KEY_WIFI_PRE_STATE, false);
	}

	public void saveWifiPreState(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_WIFI_PRE_STATE, isEnable);
		editor.commit();
	}

	// Bluetooth
	public boolean getBluetoothPreState() {
		return mPreferences.getBoolean(KEY_BLUETOOTH_PRE_STATE, false);
	}

	public void saveBluetoothPreState(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_BLUETOOTH_PRE_STATE, isEnable);
		editor.commit();
	}

	// Mobile
	public boolean getMobilePreState() {
		return mPreferences.getBoolean(KEY_MOBILE_PRE_STATE, false);
	}

	public void saveMobilePreState(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_MOBILE_PRE_STATE, isEnable);
		editor.commit();
	}

	// AutoSync
	public boolean getAutoSyncPreState() {
		return mPreferences.getBoolean(KEY_AUTOSYNC_PRE_STATE, false);
	}

	public void saveAutoSyncPreState(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_AUTOSYNC_PRE_STATE, isEnable);
		editor.commit();
	}

	// Haptic Feedback
	public boolean getHapticFeedbackPreState() {
		return mPreferences.getBoolean(KEY_HAPTIC_FEEDBACK_PRE_STATE, false);
	}

	public void saveHapticFeedbackPreState(boolean isEnable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_HAPTIC_FEEDBACK_PRE_STATE, isEnable);
		editor.commit();
	}

	// Screen Timeout
	public int getScreenTimeoutPreValue() {
		// Numeric pre-values default to 0, so a caller cannot tell an unsaved value from a saved
		// 0.
		return mPreferences.getInt(KEY_SCREEN_TIMEOUT_PRE_STATE, 0);
	}

	public void saveScreenTimeoutPreValue(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_SCREEN_TIMEOUT_PRE_STATE, value);
		editor.commit();
	}

	// Brightness
	public int getBrightnessPreValue() {
		return mPreferences.getInt(KEY_BRIGHTNESS_PRE_STATE, 0);
	}

	public void saveBrightnessPreValue(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_BRIGHTNESS_PRE_STATE, value);
		editor.commit();
	}

	// Battery
	public int getBatteryLevelState() {
		// Defaults to BATTERY_LEVEL_NONE before any level has been saved.
		return mPreferences.getInt(KEY_BATTERY_LEVEL_STATE, BATTERY_LEVEL_NONE);
	}

	public void setBatteryLevelState(int batteryLevelState) {
		// The new state is committed before ScheduleManager is notified.
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_BATTERY_LEVEL_STATE, batteryLevelState);
		editor.commit();

		// If ScheduleManager.getInstance() returns null, the refresh calls below throw
		// NullPointerException.
		ScheduleManager scheduleManager = ScheduleManager.getInstance();
		// Only BATTERY_LEVEL_LOW passes Action.BatteryLow; NORMAL, NONE and any other value pass
		// null.
		if (batteryLevelState == BATTERY_LEVEL_LOW) {
			scheduleManager.refreshNotificationSchedule(Action.BatteryLow);
		} else {
			scheduleManager.refreshNotificationSchedule(null);
		}
	}
}
