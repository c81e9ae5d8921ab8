/*
 * Holds a field-by-field copy of a Strategy's switches and values, so a settings screen can edit
 * them without touching the strategy until saving. loadSettingValues copies everything out, and
 * the setters change only this copy. saveSettingValues writes every field back and then commits.
 * Because the class is Serializable, the copy can travel in an intent or in saved state. Every
 * field is therefore a primitive or a String, and the traffic threshold is held as its text form.
 */
package com.calvetec.savior.model;

import android.content.Context;

import com.calvetec.savior.manager.Strategy;

import java.io.Serializable;

/**
 * An editable copy of a strategy's parameters for the advanced settings screen: loaded from the
 * strategy, changed on screen, then saved back into it and committed to its file.
 */
public class SettingValues implements Serializable {
	/**
	 * A serialized copy only loads into a class with this same value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * General group: the screen-action, low-battery control and traffic control switches.
	 */
	private boolean mGeneralScreenActionEnable, mGeneralBatteryEnable, mGeneralTrafficEnable;
	private int mGeneralBatteryThreshold;
	/**
	 * The traffic threshold as "bytes,ms" text, or null when the strategy had none.
	 */
	private String mGeneralTrafficThreshold;
	/**
	 * The radios this strategy may switch: Wi-Fi, mobile data, auto-sync and Bluetooth.
	 */
	private boolean mNetworkWifiEnable, mNetworkMobileDataEnable, mNetworkAutoSyncEnable, mNetworkBluetoothEnable;
	private boolean mScreenBrightnessEnable, mScreenTimeoutEnable, mScreenBatteryBrightnessEnable;
	/**
	 * The brightness level, and the screen timeout in milliseconds, which SavingCalculator
	 * compares with 600000.
	 */
	private int mScreenBrightnessValue, mScreenTimeoutValue;
	/**
	 * The strategy's battery-brightness value, kept as a float like its getter.
	 */
	private float mScreenBatteryBrightnessValue;
	private boolean mScheduleSleepEnable, mScheduleNightEnable;
	/**
	 * Sleep interval and duration and the night delay, held as longs just as the strategy's
	 * getters return them.
	 */
	private long mSleepScheduleInterval, mSleepScheduleDuration, mScheduleNightDelayTime;
	/**
	 * The night window as fractional hours of the day, 23.5 meaning 23:30.
	 */
	private float mScheduleNightStartHour, mScheduleNightEndHour;

	/**
	 * Reads each getter once. Later changes to the strategy do not show in this copy until it is
	 * loaded again.
	 */
	public static SettingValues loadSettingValues(Strategy strategy) {
		SettingValues values = new SettingValues();
		values.mGeneralScreenActionEnable = strategy.isScreenActionEnable();
		values.mGeneralBatteryEnable = strategy.isBatteryControlEnable();
		values.mGeneralTrafficEnable = strategy.isTrafficEnable();
		values.mGeneralBatteryThreshold = strategy.getBatteryThreshold();
		// Goes through the setter, so a null threshold stays null and any other threshold becomes
		// "bytes,ms" text.
		values.setGeneralTrafficThreshold(strategy.getTrafficThreshold());
		values.mNetworkWifiEnable = strategy.isWifiControlEnable();
		values.mNetworkMobileDataEnable = strategy.isMobileControlEnable();
		values.mNetworkAutoSyncEnable = strategy.isAutoSyncControlEnable();
		values.mNetworkBluetoothEnable = strategy.isBluetoothControlEnable();
		values.mScreenBrightnessEnable = strategy.isScreenBrightnessControlEnable();
		values.mScreenTimeoutEnable = strategy.isScreenTimeoutControlEnable();
		values.mScreenBatteryBrightnessEnable = strategy.isBatteryBrightnessEnable();
		values.mScreenBrightnessValue = strategy.getScreenBrightnessValue();
		values.mScreenTimeoutValue = strategy.getScreenTimeoutValue();
		values.mScreenBatteryBrightnessValue = strategy.getBatteryBrightnessVaule();
		values.mScheduleSleepEnable = strategy.isScheduleEnable();
		values.mScheduleNightEnable = strategy.isNightScheduleEnable();
		values.mSleepScheduleInterval = strategy.getScheduleInterval();
		values.mSleepScheduleDuration = strategy.getScheduleDuration();
		values.mScheduleNightDelayTime = strategy.getNightScheduleDelayTime();
		values.mScheduleNightStartHour = strategy.getNightScheduleStartHour();
		values.mScheduleNightEndHour = strategy.getNightScheduleEndHour();
		return values;
	}

	/**
	 * Writes every field back, including ones the screen never changed, so values edited elsewhere
	 * since loading are overwritten. The single commit runs only after all the setters, so it sees
	 * every value together.
	 */
	public static void saveSettingValues(Context context, Strategy strategy, SettingValues values) {
		strategy.setScreenActionEnable(values.mGeneralScreenActionEnable);
		strategy.setBatteryControlEnable(values.mGeneralBatteryEnable);
		strategy.setTrafficEnable(values.mGeneralTrafficEnable);
		strategy.setBatteryThreshold(values.mGeneralBatteryThreshold);
		// Text that does not parse gives null here, and that null is handed to the strategy as is.
		strategy.setTrafficThreshold(values.getGeneralTrafficThreshold());
		strategy.setWifiControlEnable(values.mNetworkWifiEnable);
		strategy.setMobileControlEnable(values.mNetworkMobileDataEnable);
		strategy.setAutoSyncControlEnable(values.mNetworkAutoSyncEnable);
		strategy.setBluetoothControlEnable(values.mNetworkBluetoothEnable);
		strategy.setScreenBrightnessControlEnable(values.mScreenBrightnessEnable);
		strategy.setScreenTimeoutControlEnable(values.mScreenTimeoutEnable);
		strategy.setBatteryBrightnessEnable(values.mScreenBatteryBrightnessEnable);
		strategy.setScreenBrightnessValue(values.mScreenBrightnessValue);
		strategy.setScreenTimeoutValue(values.mScreenTimeoutValue);
		strategy.setBatteryBrightnessValue(values.mScreenBatteryBrightnessValue);
		strategy.setScheduleEnable(values.mScheduleSleepEnable);
		strategy.setNightScheduleEnable(values.mScheduleNightEnable);
		strategy.setScheduleInterval(values.mSleepScheduleInterval);
		strategy.setScheduleDuration(values.mSleepScheduleDuration);
		strategy.setNightScheduleDelayTime(values.mScheduleNightDelayTime);
		strategy.setNightScheduleStartHour(values.mScheduleNightStartHour);
		strategy.setNightScheduleEndHour(values.mScheduleNightEndHour);
		strategy.commit(context);
	}

	public boolean isGeneralScreenActionEnable() {
		return mGeneralScreenActionEnable;
	}

	public void setGeneralScreenActionEnable(boolean enable) {
		mGeneralScreenActionEnable = enable;
	}

	public boolean isGeneralBatteryEnable() {
		return mGeneralBatteryEnable;
	}

	public void setGeneralBatteryEnable(boolean enable) {
		mGeneralBatteryEnable = enable;
	}

	public boolean isGeneralTrafficEnable() {
		return mGeneralTrafficEnable;
	}

	public void setGeneralTrafficEnable(boolean enable) {
		mGeneralTrafficEnable = enable;
	}

	/**
	 * SavingCalculator compares this with the battery level: the low-battery cut counts when the
	 * level is at or below it.
	 */
	public int getGeneralBatteryThreshold() {
		return mGeneralBatteryThreshold;
	}

	public void setGeneralBatteryThreshold(int threshold) {
		mGeneralBatteryThreshold = threshold;
	}

	/**
	 * Kept as text so the object stays serializable.
	 */
	public TrafficThreshold getGeneralTrafficThreshold() {
		// Builds a new object on every call, so changing the returned threshold does not alter
		// this copy. Pass it back through the setter to keep a change.
		return TrafficThreshold.parseThreshold(mGeneralTrafficThreshold);
	}

	public void setGeneralTrafficThreshold(TrafficThreshold threshold) {
		// null clears the threshold. Otherwise it is stored through toString, for example
		// "10240,15000".
		mGeneralTrafficThreshold = threshold == null ? null : threshold.toString();
	}

	public boolean isNetworkWifiEnable() {
		return mNetworkWifiEnable;
	}

	public void setNetworkWifiEnable(boolean enable) {
		mNetworkWifiEnable = enable;
	}

	public boolean isNetworkMobileDataEnable() {
		return mNetworkMobileDataEnable;
	}

	public void setNetworkMobileDataEnable(boolean enable) {
		mNetworkMobileDataEnable = enable;
	}

	public boolean isNetworkAutoSyncEnable() {
		return mNetworkAutoSyncEnable;
	}

	public void setNetworkAutoSyncEnable(boolean enable) {
		mNetworkAutoSyncEnable = enable;
	}

	public boolean isNetworkBluetoothEnable() {
		return mNetworkBluetoothEnable;
	}

	public void setNetworkBluetoothEnable(boolean enable) {
		mNetworkBluetoothEnable = enable;
	}

	public boolean isScreenBrightnessEnable() {
		return mScreenBrightnessEnable;
	}

	public void setScreenBrightnessEnable(boolean enable) {
		mScreenBrightnessEnable = enable;
	}

	public boolean isScreenTimeoutEnable() {
		return mScreenTimeoutEnable;
	}

	public void setScreenTimeoutEnable(boolean enable) {
		mScreenTimeoutEnable = enable;
	}

	public boolean isScreenBatteryBrightnessEnable() {
		return mScreenBatteryBrightnessEnable;
	}

	public void setScreenBatteryBrightnessEnable(boolean enable) {
		mScreenBatteryBrightnessEnable = enable;
	}

	public int getScreenBrightnessValue() {
		return mScreenBrightnessValue;
	}

	public void setScreenBrightnessValue(int value) {
		// Stored as given. SavingCalculator caps it at 100 when estimating savings, so higher
		// values earn nothing more.
		mScreenBrightnessValue = value;
	}

	public int getScreenTimeoutValue() {
		return mScreenTimeoutValue;
	}

	public void setScreenTimeoutValue(int value) {
		// In milliseconds. At 600000 or more, SavingCalculator counts no timeout saving.
		mScreenTimeoutValue = value;
	}

	public float getScreenBatteryBrightnessValue() {
		return mScreenBatteryBrightnessValue;
	}

	public void setScreenBatteryBrightnessValue(float value) {
		mScreenBatteryBrightnessValue = value;
	}

	public boolean isScheduleSleepEnable() {
		return mScheduleSleepEnable;
	}

	public void setScheduleSleepEnable(boolean enable) {
		mScheduleSleepEnable = enable;
	}

	public boolean isScheduleNightEnable() {
		return mScheduleNightEnable;
	}

	public void setScheduleNightEnable(boolean enable) {
		mScheduleNightEnable = enable;
	}

	public long getSleepScheduleInterval() {
		return mSleepScheduleInterval;
	}

	public void setSleepScheduleInterval(long interval) {
		mSleepScheduleInterval = interval;
	}

	public long getSleepScheduleDuration() {
		return mSleepScheduleDuration;
	}

	public void setSleepScheduleDuration(long duration) {
		mSleepScheduleDuration = duration;
	}

	public long getScheduleNightDelayTime() {
		return mScheduleNightDelayTime;
	}

	public void setScheduleNightDelayTime(long delayTime) {
		// The night-schedule delay passed on to the strategy unchanged, in the strategy's own
		// unit.
		mScheduleNightDelayTime = delayTime;
	}

	public float getScheduleNightStartHour() {
		return mScheduleNightStartHour;
	}

	public void setScheduleNightStartHour(float hour) {
		// A fractional hour in the TimeUtils convention. No range check is made here.
		mScheduleNightStartHour = hour;
	}

	public float getScheduleNightEndHour() {
		return mScheduleNightEndHour;
	}

	public void setScheduleNightEndHour(float hour) {
		// Not compared with the start hour, so a window across midnight, for example 23 to 7, is
		// kept as given.
		mScheduleNightEndHour = hour;
	}
}
