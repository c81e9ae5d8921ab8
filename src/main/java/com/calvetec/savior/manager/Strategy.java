/*
 * Defines five power-saving modes, each with a numeric value, a string resource for its name and a
 * file holding its parameters as a string map. Typed getters and setters for control items
 * (radios, sync, brightness, screen timeout) and trigger items (sleep and night schedules, battery
 * level, screen action, traffic) all go through one map per mode, with a fixed default per key.
 * The map is loaded lazily through StrategyLoader, either by loadStrategy or by the first put on
 * an empty map. Puts only mark the map as changed; commit saves to the file only when a put
 * changed a value, and setParametersMap clears that mark.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calvetec.savior.core.ApplicationCore;
import com.calvetec.savior.model.TrafficThreshold;
import com.easy.battery.saver.R;
import com.google.utils.LogHelper;

import java.util.HashMap;

public enum Strategy {
	NORMAL(0, R.string.normal_mode, "strategy_normal.txt"), 
	GENERAL(1, R.string.general_mode, "strategy_balanced.txt"), 
	INTELLIGENT(2, R.string.intelligent_mode, "strategy_aggressive.txt"), 
	SUPER(3, R.string.super_mode, "strategy_extreme.txt"), 
	ADVANCED(4, R.string.advanced_mode, "strategy_advanced.txt");

	public static final String TAG = Strategy.class.getSimpleName();

	/**
	 * Parameter key names shared by every mode; each mode's file and map hold its own value for
	 * the same key.
	 */
	public class KEY {

		public static final String KEY_CONTROL_WIFI = "control_wifi";
		public static final String KEY_CONTROL_MOBILE = "control_mobile";
		public static final String KEY_CONTROL_AUTOSYNC = "control_autosync";
		public static final String KEY_CONTROL_BLUETOOTH = "control_bluetooth";
		public static final String KEY_CONTROL_BATTERY_BRIGHTNESS = "control_battery_brightness";
		public static final String KEY_CONTROL_BRIGHTNESS = "control_brightness";
		public static final String KEY_BRIGHTNESS_VALUE = "brightness_value";
		public static final String KEY_CONTROL_TIMEOUT = "control_timeout";
		public static final String KEY_TIMEOUT_VALUE = "timeout_value";

		public static final String KEY_TRIGGER_SLEEP_SCHEDULE = "trigger_sleep_schedule";
		public static final String KEY_SLEEP_SCHEDULE_INTERVAL = "sleep_schedule_interval";
		public static final String KEY_SLEEP_SCHEDULE_DURATION = "sleep_schedule_duration";
		public static final String KEY_TRIGGER_NIGHT_SCHEDULE = "trigger_night_schedule";
		public static final String KEY_NIGHT_SCHEDULE_START_HOUR = "night_schedule_start_hour";
		public static final String KEY_NIGHT_SCHEDULE_END_HOUR = "night_schedule_end_hour";
		public static final String KEY_NIGHT_SCHEDULE_DELAY_TIME = "night_schedule_delay_time";

		public static final String KEY_TRIGGER_BATTERY = "trigger_battery";
		public static final String KEY_BATTERY_THRESHOLD = "battery_threshold";
		public static final String KEY_TRIGGER_SCREEN_ACTION = "trigger_screen_action";
		
		public static final String KEY_TRIGGER_TRAFFIC = "trigger_traffic";
		public static final String KEY_TRAFFIC_THRESHOLD = "traffic_threshold";
		
		public static final String KEY_BATTERY_BRIGHTNESS_VALUE="battery_brightness_value";
		
	}

	private HashMap<String, String> mParametersMap;
	private String mStrategyFile;
	private int mStrategyName;
	private int mValue;
	
	/**
	 * Set by putStringValue only when a stored value actually changes; cleared by setParametersMap
	 * and after commit hands the map to StrategyLoader.
	 */
	private boolean mIsParametersChanged = false;

	/**
	 * Float hours, so fractional values such as 23.5 can be stored; these are the fallbacks used
	 * by the night schedule getters.
	 */
	public static final float DEFAULT_NIGHT_START_TIME = 23.5f;
	public static final float DEFAULT_NIGHT_END_TIME = 6f;

	/**
	 * Milliseconds for one to four hours: 3600000, 7200000, 10800000 and 14400000.
	 */
	public static final long[] NIGHT_DELAY_TIME = new long[] { 3600 * 1000,
			2 * 3600 * 1000, 3 * 3600 * 1000, 4 * 3600 * 1000 };

	Strategy(int value, int name, String parameterFile) {
		mValue = value;
		mStrategyName = name;
		mStrategyFile = parameterFile;
	}

	public void setParametersMap(HashMap<String, String> parametersMap) {
		this.mParametersMap = parametersMap;
		// A newly supplied map is treated as matching the file, so nothing is saved until a later
		// put changes a value.
		mIsParametersChanged = false;
	}

	public int getValue() {
		return mValue;
	}

	public String getStrategyFile() {
		return mStrategyFile;
	}

	public int getStrategyName() {
		return mStrategyName;
	}
	
	/**
	 * No constant has this value, so valueOf(MODE_VALUE_NONE) returns null.
	 */
	public static int MODE_VALUE_NONE=-1;

	/**
	 * Overloads the enum's name-based valueOf with a lookup by mValue; any number outside 0 to 4,
	 * such as -1, gives null, so callers must check the result.
	 */
	public static Strategy valueOf(int modeType) {
		Strategy type = null;
		if (modeType == ADVANCED.getValue()) {
			type = ADVANCED;
		} else if (modeType == GENERAL.getValue()) {
			type = GENERAL;
		} else if (modeType == NORMAL.getValue()) {
			type = NORMAL;
		} else if (modeType == INTELLIGENT.getValue()) {
			type = INTELLIGENT;
		} else if (modeType == SUPER.getValue()) {
			type = SUPER;
		}
		return type;
	}

	private void putStringValue(String key, String value) {
		if (mParametersMap == null) {
			// Loads the mode's file on the first write if nothing was loaded yet, using the
			// application object as context; the put below relies on that load having set the map.
			loadStrategy(ApplicationCore.getInstance());
		}

		// Comparing first keeps the changed mark unset when the same text is rewritten, e.g.
		// setBatteryThreshold(15) while "15" is stored, so commit then skips the file write.
		if (!value.equals(mParametersMap.get(key))) {
			mParametersMap.put(key, value);
			mIsParametersChanged = true;
		}
	}

	public HashMap<String, String> getParametersMap() {
		// Returns the live map, which is null until a load or setParametersMap has run.
		return mParametersMap;
	}

	private void putIntValue(String key, int value) {
		putStringValue(key, Integer.toString(value));
	}

	private void putLongValue(String key, long value) {
		putStringValue(key, Long.toString(value));
	}

	private void putBooleanValue(String key, boolean value) {
		putStringValue(key, Boolean.toString(value));
	}
	
	private void putFloatValue(String key, float value) {
		putStringValue(key, Float.toString(value));
	}

	private String getStringValue(String key, String defaultValue) {
		String value = defaultValue;
		if (mParametersMap != null && mParametersMap.containsKey(key)) {
			// The default is used when the whole map is null or the key is missing.
			value = mParametersMap.get(key);
		}
		return value;
	}

	private boolean getBooleanValue(String key, boolean defaultValue) {
		boolean value = defaultValue;
		String booleanValue = getStringValue(key, "");
		if (!TextUtils.isEmpty(booleanValue)
				&& (Boolean.TRUE.toString().equals(booleanValue) || Boolean.FALSE
						.toString().equals(booleanValue))) {
			value = Boolean.parseBoolean(booleanValue);
		}
		return value;
	}
	
	private float getFloatValue(String key, float defaultValue) {
		float value = defaultValue;
		String floatValue = getStringValue(key, "");
		if (!TextUtils.isEmpty(floatValue)) {
			// No format check is made before parseFloat, so a non-numeric stored string throws
			// NumberFormatException instead of giving the default; "23.5" parses to 23.5.
			value = Float.parseFloat(floatValue);
		}
		return value;
	}

	private int getIntValue(String key, int defaultValue) {
		int value = defaultValue;
		String intValue = getStringValue(key, "");
		// A signed value such as "-1" fails isDigitsOnly and yields the default; for example,
		// getBatteryThreshold then returns 15.
		if (!TextUtils.isEmpty(intValue) && TextUtils.isDigitsOnly(intValue)) {
			value = Integer.parseInt(intValue);
		}
		return value;
	}

	private long getLongValue(String key, long defaultValue) {
		long value = defaultValue;
		String longValue = getStringValue(key, "");
		if (!TextUtils.isEmpty(longValue) && TextUtils.isDigitsOnly(longValue)) {
			value = Long.parseLong(longValue);
		}
		return value;
	}

	/**
	 * =========================动作控制项配置============================
	 */
	/**
	 * 是否控制wifi
	 */
	public boolean isWifiControlEnable() {
		return getBooleanValue(KEY.KEY_CONTROL_WIFI, true);
	}

	public void setWifiControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_CONTROL_WIFI, enable);
	}

	/**
	 * 是否控制mobile
	 */
	public boolean isMobileControlEnable() {
		return getBooleanValue(KEY.KEY_CONTROL_MOBILE, true);
	}

	public void setMobileControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_CONTROL_MOBILE, enable);
	}

	/**
	 * 是否控制autosync
	 */
	public boolean isAutoSyncControlEnable() {
		return getBooleanValue(KEY.KEY_CONTROL_AUTOSYNC, true);
	}
	public void setAutoSyncControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_CONTROL_AUTOSYNC, enable);
	}

	/**
	 * 是否控制bluetooth
	 */
	public boolean isBluetoothControlEnable() {
		return getBooleanValue(KEY.KEY_CONTROL_BLUETOOTH, true);
	}

	public void setBluetoothControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_CONTROL_BLUETOOTH, enable);
	}

	/**
	 * 是否控制休眠
	 */
	public boolean isScreenTimeoutControlEnable() {
		return getBooleanValue(KEY.KEY_CONTROL_TIMEOUT, true);
	}

	public void setScreenTimeoutControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_CONTROL_TIMEOUT, enable);
	}

	/**
	 * 获取休眠时间
	 */
	public int getScreenTimeoutValue() {
		// Default is 30 * 1000 = 30000, the same fallback SettingBackup uses for the screen
		// timeout.
		return getIntValue(KEY.KEY_TIMEOUT_VALUE, 30 * 1000);
	}

	public void setScreenTimeoutValue(int screenTimeout) {
		putIntValue(KEY.KEY_TIMEOUT_VALUE, screenTimeout);
	}

	/**
	 * 是否控制亮度
	 */
	public boolean isScreenBrightnessControlEnable() {
		return getBooleanValue(KEY.KEY_CONTROL_BRIGHTNESS, true);
	}

	public void setScreenBrightnessControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_CONTROL_BRIGHTNESS, enable);
	}

	/**
	 * 获取亮度设置值
	 */
	public int getScreenBrightnessValue() {
		return getIntValue(KEY.KEY_BRIGHTNESS_VALUE, 10);
	}

	public void setScreenBrightnessValue(int brightness) {
		putIntValue(KEY.KEY_BRIGHTNESS_VALUE, brightness);
	}
	
	/**
	 * 是否动态调节亮度
	 */
	public boolean isBatteryBrightnessEnable() {
		// Without a light sensor, the stored value is ignored and false is returned; with one, a
		// missing or malformed entry defaults to true.
		boolean defaultValue = BrightnessManager.getInstance().hasLightSensor();
		if (!defaultValue) {
			return false;
		}
		return getBooleanValue(KEY.KEY_CONTROL_BATTERY_BRIGHTNESS, defaultValue);
	}

	public void setBatteryBrightnessEnable(boolean enable) {
		boolean hasSnesor = BrightnessManager.getInstance().hasLightSensor();
		// Forces false on devices without a light sensor, so the stored value never turns the
		// feature on there.
		putBooleanValue(KEY.KEY_CONTROL_BATTERY_BRIGHTNESS, hasSnesor ? enable : false);
	}
	
	/**
	 * 获取亮度基础值
	 */
	public float getBatteryBrightnessVaule(){
		// Defaults to 0 when unset; a malformed entry reaches parseFloat and throws.
		return getFloatValue(KEY.KEY_BATTERY_BRIGHTNESS_VALUE, 0);
	}

	public void setBatteryBrightnessValue(float batterybrightness) {
		putFloatValue(KEY.KEY_BATTERY_BRIGHTNESS_VALUE, batterybrightness);
	}
	
	
	/**
	 * ===============================触发项配置==============================
	 */
	/**
	 * 是否检测屏幕灭屏后是否马上睡眠
	 */
	public boolean isScheduleEnable() {
		return getBooleanValue(KEY.KEY_TRIGGER_SLEEP_SCHEDULE, true);
	}

	public void setScheduleEnable(boolean enable) {
		putBooleanValue(KEY.KEY_TRIGGER_SLEEP_SCHEDULE, enable);
	}

	/**
	 * 睡眠检测触发的间隔
	 */
	public long getScheduleInterval() {
		// Default is 5 * 60 * 1000 = 300000; the duration below defaults to 15 * 1000 = 15000.
		return getLongValue(KEY.KEY_SLEEP_SCHEDULE_INTERVAL, 5 * 60 * 1000);
	}

	public void setScheduleInterval(long interval) {
		putLongValue(KEY.KEY_SLEEP_SCHEDULE_INTERVAL, interval);
	}

	/**
	 * 睡眠持续时间
	 */
	public long getScheduleDuration() {
		return getLongValue(KEY.KEY_SLEEP_SCHEDULE_DURATION, 15 * 1000);
	}

	public void setScheduleDuration(long duration) {
		putLongValue(KEY.KEY_SLEEP_SCHEDULE_DURATION, duration);
	}

	/**
	 * 是否开启检测指定休眠时间
	 */
	public boolean isNightScheduleEnable() {
		return getBooleanValue(KEY.KEY_TRIGGER_NIGHT_SCHEDULE, true);
	}

	public void setNightScheduleEnable(boolean enable) {
		putBooleanValue(KEY.KEY_TRIGGER_NIGHT_SCHEDULE, enable);
	}

	/**
	 * 获取夜间连续睡眠开始时间
	 */
	public float getNightScheduleStartHour() {
		return getFloatValue(KEY.KEY_NIGHT_SCHEDULE_START_HOUR, DEFAULT_NIGHT_START_TIME);
	}

	public void setNightScheduleStartHour(float startTime) {
		putFloatValue(KEY.KEY_NIGHT_SCHEDULE_START_HOUR, startTime);
	}

	/**
	 * 获取夜间连续睡眠结束时间
	 */
	public float getNightScheduleEndHour() {
		return getFloatValue(KEY.KEY_NIGHT_SCHEDULE_END_HOUR, DEFAULT_NIGHT_END_TIME);
	}

	public void setNightScheduleEndHour(float startTime) {
		putFloatValue(KEY.KEY_NIGHT_SCHEDULE_END_HOUR, startTime);
	}

	/**
	 * 获取夜间延迟睡眠时间间隔
	 */
	public long getNightScheduleDelayTime() {
		// Default is 60 * 60 * 1000 = 3600000, equal to the first entry of NIGHT_DELAY_TIME.
		return getLongValue(KEY.KEY_NIGHT_SCHEDULE_DELAY_TIME, 60 * 60 * 1000);
	}

	public void setNightScheduleDelayTime(long delayTime) {
		putLongValue(KEY.KEY_NIGHT_SCHEDULE_DELAY_TIME, delayTime);
	}

	/**
	 * 是否检测电量
	 */
	public boolean isBatteryControlEnable() {
		return getBooleanValue(KEY.KEY_TRIGGER_BATTERY, true);
	}

	public void setBatteryControlEnable(boolean enable) {
		putBooleanValue(KEY.KEY_TRIGGER_BATTERY, enable);
	}

	/**
	 * 获取设置的电量阈值
	 */
	public int getBatteryThreshold() {
		return getIntValue(KEY.KEY_BATTERY_THRESHOLD, 15);
	}

	public void setBatteryThreshold(int threshold) {
		putIntValue(KEY.KEY_BATTERY_THRESHOLD, threshold);
	}


	/**
	 * 打开应用时是否需要检测熄屏操作
	 */
	public boolean isScreenActionEnable(){
		return getBooleanValue(KEY.KEY_TRIGGER_SCREEN_ACTION, true);
	}
	
	public void setScreenActionEnable(boolean enable) {
		putBooleanValue(KEY.KEY_TRIGGER_SCREEN_ACTION, enable);
	}
	
	
	/**
	 * 是否检测流量
	 */
	public boolean isTrafficEnable(){
		return getBooleanValue(KEY.KEY_TRIGGER_TRAFFIC, true);
	}
	public void setTrafficEnable(boolean enable){
		putBooleanValue(KEY.KEY_TRIGGER_TRAFFIC, enable);
	}
	
	/**
	 * 获取流量检测值
	 */
	public TrafficThreshold getTrafficThreshold(){
		// The whole threshold is kept as one string, and TrafficThreshold parses both stored and
		// default text; nothing is checked here.
		final String thresholdString =  getStringValue(KEY.KEY_TRAFFIC_THRESHOLD, "10240,15000");
		return TrafficThreshold.parseThreshold(thresholdString);
	}
	public void setTrafficThreshold(TrafficThreshold trafficThreshold){
		// A null threshold leaves the stored entry and the changed mark untouched.
		if (trafficThreshold != null) {
			putStringValue(KEY.KEY_TRAFFIC_THRESHOLD, trafficThreshold.toString());
		}
	}
	/**
	 * END
	 * =========================================================================
	 */

	public void loadStrategy(Context context) {
		// Loads only once: a mode whose map is already set, by an earlier load or by
		// setParametersMap, is not reread, so later changes to its file are not picked up.
		if (mParametersMap == null) {
			LogHelper.d(TAG, "[" + toString() + "] load strategy from file");
			StrategyLoader.loadStrategy(context, this);
		}
	}

	public void commit(Context context) {
		// Skips the write when no put changed a value since the map was set or last committed, so
		// calling commit after each edit costs nothing when values are unchanged.
		if (mIsParametersChanged) {
			LogHelper.d(TAG, "[" + toString() + "] commit strategy into file");
			StrategyLoader.saveStrategy(context, this);
			mIsParametersChanged = false;
		}
	}

}
