package com.calvetec.savior.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.model.Action;

/**
 * Singleton over the default shared preferences; the preferences and context are static and set by
 * the constructor.
 */
public class ConfigManager {
	private final String KEY_WIFI_MANUAL_OFF = "wifi_manual_off";
	private final String KEY_MOBILE_MANUAL_OFF = "mobile_manual_off";
	private final String KEY_MOBILE_ENABLE = "mobile_enable";
	private final String KEY_IS_EVER_SCAN_APP = "is_ever_scan_app";
	private final String KEY_NIGHT_SCHEDULE_STATE = "night_schedule_state";
	private final String KEY_IS_NOTIFICATION_ENABLE = "notification_enable";
	private final String KEY_SYS_PRE_NUMERIC = "sys_pre_numeric";
	private final String KEY_PRE_VERSION_CODE = "pre_version_code";
	private final String KEY_EVER_SHOW_NOTICE = "ever_show_notice";
	private final String KEY_EVER_SHOW_ADS_NOTICE = "ever_show_ads_notics";
	private final String KEY_AUTO_BRIGHTNESS_INTERVAL = "battery_brightness_interval";
	private final String KEY_SHOW_LOWBATTERY_DIALOG = "show_lowbattery_dialog";
	private final String KEY_IS_LOW_BATTERY_DIALOG_SHOWED = "is_low_battery_dialog_showed";
	private final String KEY_BATTERY_BRIGHTNESS_PARAM = "battery_brightness_param";
	private final String KET_IS_CHARGING = "is_charging";
	private final String KEY_IS_TOOLS_NEW_CHECK = "is_tools_new_check";
	private final String KEY_IS_TOP_APPS_NEW_CHECK = "is_top_apps_new_check";
	
	private static SharedPreferences mPreferences;
	private static ConfigManager sInstance;
	private static Context sContext;
	
	private ConfigManager(Context context){
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sContext = context;
	}
	
	/**
	 * Synchronized so two threads cannot both build an instance; the first context passed is the
	 * one kept.
	 */
	public synchronized static ConfigManager init(Context context){
		if(sInstance == null){
			sInstance = new ConfigManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Returns null until init has run; callers such as BrightnessManager depend on that order.
	 */
	public synchronized static ConfigManager getInstance(){
		return sInstance;
	}
	
	///---------------------------------------- wifi ------------------------
	/**
	 * return wheather not a auto turn off wifi action
	 */
	public boolean isWifiManualOff(){
		// With nothing stored, the default follows the current Wi-Fi state: Wi-Fi that is off now
		// counts as manually off.
		return mPreferences.getBoolean(KEY_WIFI_MANUAL_OFF, !DeviceControler.isWifiEnable(sContext));
	}
	
	public void setWifiManualOff(boolean manualOff){
		// commit writes synchronously; its boolean result is ignored here and in the other
		// setters.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_WIFI_MANUAL_OFF, manualOff);
		editor.commit();
	}
	
	///---------------------------------------- mobile data ------------------------
	public boolean isMobileManualOff(){
		// With nothing stored, mobile data that is off now counts as manually off.
		return mPreferences.getBoolean(KEY_MOBILE_MANUAL_OFF, !DeviceControler.isMobileDataEnable(sContext));
	}
	
	public void setMobileManualOff(boolean manualOff){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_MOBILE_MANUAL_OFF, manualOff);
		editor.commit();
	}
	
	///------------------------------ is ever scan app --------------------------
	public boolean isEverScanApp(){
		return mPreferences.getBoolean(KEY_IS_EVER_SCAN_APP, false);
	}
	
	public void setEverScanApp(boolean enable){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_IS_EVER_SCAN_APP, enable);
		editor.commit();
	}
	
	///----------------------------------- night schedule -----------------------------------
	public boolean isNightScheduleOn(){
		return mPreferences.getBoolean(KEY_NIGHT_SCHEDULE_STATE, false);
	}
	
	/**
	 * The flag is committed before the schedule refresh, and ScheduleManager must already be set
	 * up.
	 */
	public void setNightScheduleOn(boolean isOn){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_NIGHT_SCHEDULE_STATE, isOn);
		editor.commit();
		ScheduleManager scheduleManager = ScheduleManager.getInstance();
		if(isOn){
			scheduleManager.refreshNotificationSchedule(Action.NightScheduleOn);
		} else {
			scheduleManager.refreshNotificationSchedule(Action.NightScheduleOff);
		}
	}
	
///----------------------------------- notification alert -----------------------------------
	public boolean isNotificationEnable(){
		// Notifications are on until the user turns them off.
		return mPreferences.getBoolean(KEY_IS_NOTIFICATION_ENABLE, true);
	}
	
	public void setNotificationEnable(boolean enable){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_IS_NOTIFICATION_ENABLE, enable);
		editor.commit();
	}
	
///---------------------------------- pre numeric ------------------------------------
	public String getPreNumeric(){
		// Empty string when nothing has been stored.
		return mPreferences.getString(KEY_SYS_PRE_NUMERIC, "");
	}
	
	public void setPreNumeric(String numeric){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_SYS_PRE_NUMERIC, numeric);
		editor.commit();
	}

///------------------------------ pre version ---------------------------------
	public int getPreVersionCode(){
		// -1 means no earlier version code has been stored.
		return mPreferences.getInt(KEY_PRE_VERSION_CODE, -1);
	}
	
	public void setPreVersionCode(int preVersinCode){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(KEY_PRE_VERSION_CODE, preVersinCode);
		editor.commit();
	}
	
///-------------------------------- show notice ------------------------------------
	public boolean isEverShowNotice(){
		return mPreferences.getBoolean(KEY_EVER_SHOW_NOTICE, false);
	}
	
	public void setEverShowNotice(boolean everShow){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_EVER_SHOW_NOTICE, everShow);
		editor.commit();
	}
	
///-------------------------------- show ads notice ------------------------------------
	public boolean isAdsNoticeEverShow(){
		return mPreferences.getBoolean(KEY_EVER_SHOW_ADS_NOTICE, false);
	}
	
	public void setAdsNoticeEverShow(boolean evershow){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_EVER_SHOW_ADS_NOTICE, evershow);
		editor.commit();
	}
	
///-------------------------------- brightness interval ----------------------------------
	public void setAutoBirghtnessInterval(int interval){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(KEY_AUTO_BRIGHTNESS_INTERVAL, interval);
		editor.commit();
	}
	
	public int getAutoBrightnessInterval(){
		return mPreferences.getInt(KEY_AUTO_BRIGHTNESS_INTERVAL, 5);
	}

///-------------------------------- show low battery dialog ----------------------------------
	public boolean isShowLowBatteryDialog(){
		// The low-battery dialog is on by default.
		return mPreferences.getBoolean(KEY_SHOW_LOWBATTERY_DIALOG, true);
	}
	
	public void setIsShowLowBatteryDialog(boolean value){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SHOW_LOWBATTERY_DIALOG, value);
		editor.commit();
	}
	
	public boolean isLowBatteryDialogShowed(){
		return mPreferences.getBoolean(KEY_IS_LOW_BATTERY_DIALOG_SHOWED, false);
	}
	
	public void setIsLowBatteryDialogShowed(boolean isShowed){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_IS_LOW_BATTERY_DIALOG_SHOWED, isShowed);
		editor.commit();
	}
	
///------------------------------------- brightness param ---------------------------------------
	public int getBatteryBrightnessParam(){
		// Default 70; at percent 1.0 this adds 70 to the band base in BrightnessManager.
		return mPreferences.getInt(KEY_BATTERY_BRIGHTNESS_PARAM, 70);
	}

	public void setBatteryBrightnessParam(int param){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(KEY_BATTERY_BRIGHTNESS_PARAM, param);
		editor.commit();
	}

///------------------------------------- is charging -------------------------------------------
	public boolean isCharging(){
		return mPreferences.getBoolean(KET_IS_CHARGING, false);
	}

	public void setIsCharging(boolean isCharing){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KET_IS_CHARGING, isCharing);
		editor.commit();
	}
}
