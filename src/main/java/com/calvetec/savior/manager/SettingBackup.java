/*
 * Keeps, for each of four backup slots, an in-memory string map of device setting values, and
 * moves that map to and from a private file whose name the enum constant holds. Typed save and get
 * methods turn booleans and ints into strings and back through one map per constant, so every slot
 * uses the same key set from KEY but holds its own values. The map lives as long as the enum
 * constant, so all callers share it. load fills it from the file through StrategyLoader only when
 * the file exists, comit writes it back, and deleteBackupFile removes the file but leaves the map
 * in memory.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public enum SettingBackup {
	AggressiveBatterySavedItem("aggressive.battery.low.saved.item.txt"),
	AggressiveNightScheduleSavedItem("aggressive.night.schedule.saved.item.txt"),
	AdvancedBatterySavedItem("advanced.battery.low.saved.item.txt"),
	AdvancedNightScheduleSavedItem("advanced.night.schedule.saved.item.txt");
	
	/**
	 * Key names shared by all four constants; each constant stores them in its own map and file,
	 * so the same key can hold different values per slot.
	 */
	public class KEY {
		// wifi
		public static final String KEY_WIFI_PRE_STATE = "aggressive.wifi.prestate";
		// bluetooth
		public static final String KEY_BLUETOOTH_PRE_STATE = "aggressive.bluetooth.prestate";
		// mobile
		public static final String KEY_MOBILE_PRE_STATE = "aggressive.mobile.prestate";
		// autoSync
		public static final String KEY_AUTOSYNC_PRE_STATE = "aggressive.autosync.prestate";
		// hapticFeedback
		public static final String KEY_HAPTIC_FEEDBACK_PRE_STATE = "aggressive.haptic.feedback.prestate";
		// screenTimeout
		public static final String KEY_SCREEN_TIMEOUT_PRE_STATE = "aggressive.screen.timeout.prestate";
		// brightness
		public static final String KEY_BRIGHTNESS_PRE_STATE = "aggressive.brightness.prestate";
	}
	
	private String mBackupFileName;
	/**
	 * Created empty in the constructor but replaceable through setSavedItems, even with null;
	 * putStringValue recreates it on demand, and getStringValue returns the default while it is
	 * null.
	 */
	private HashMap<String, String> mSavedItemsMap;
	
	SettingBackup(String backupFileName) {
		mSavedItemsMap = new HashMap<String, String>();
		mBackupFileName = backupFileName;
	}
	
	public String getBackupFileName() {
		return mBackupFileName;
	}
	
	/**
	 * Returns the live map field itself, so changes made by the caller show up in later gets and
	 * in what comit writes.
	 */
	public HashMap<String, String> getSavedItems() {
		return mSavedItemsMap;
	}
	
	public void setSavedItems(HashMap<String, String> saveItems) {
		mSavedItemsMap = saveItems;
	}
	
	public boolean isBackupExist(Context context) {
		File backupFile = getBackupFile(context);
		return backupFile.exists();
	}

	public File getBackupFile(Context context) {
		// Resolves the name inside the app's private files directory, so the path depends only on
		// the constant; the file need not exist.
		return context.getFileStreamPath(getBackupFileName());
	}
	
	private void putStringValue(String key, String value) {
		if (mSavedItemsMap == null) {
			mSavedItemsMap = new HashMap<String, String>();
		}
		mSavedItemsMap.put(key, value);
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
	
	private String getStringValue(String key, String defaultValue) {
		String value = defaultValue;
		if (mSavedItemsMap != null) {
			// When the map exists, a missing key yields null rather than defaultValue; the typed
			// getters below pass "" as the default and treat null like empty through
			// TextUtils.isEmpty, so they still fall back to their own default.
			value = mSavedItemsMap.get(key);
		}
		return value;
	}
	
	private boolean getBooleanValue(String key, boolean defaultValue) {
		boolean value = defaultValue;
		String booleanValue = getStringValue(key, "");
		// Only the exact strings "true" or "false" are accepted; "TRUE" or "1" keep the default,
		// whereas parseBoolean alone would turn any other text into false.
		if (!TextUtils.isEmpty(booleanValue)
				&& (Boolean.TRUE.toString().equals(booleanValue) || Boolean.FALSE
						.toString().equals(booleanValue))) {
			value = Boolean.parseBoolean(booleanValue);
		}
		return value;
	}
	
	private int getIntValue(String key, int defaultValue) {
		int value = defaultValue;
		String intValue = getStringValue(key, "");
		// isDigitsOnly rejects a sign, so a stored "-5" returns the default; a digit string beyond
		// int range still reaches parseInt and throws NumberFormatException.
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
	 * ====================================================================
	 * KEY_WIFI_PRE_STATE
	 */
	/**
	 * get the pre-state of wi-fi
	 */
	public boolean getWifiPreState() {
		// Defaults to true when nothing was saved, as mobile does, while bluetooth, autosync and
		// haptic feedback default to false.
		return getBooleanValue(KEY.KEY_WIFI_PRE_STATE, true);
	}

	/**
	 * save the pre-state of wi-fi
	 */
	public void saveWifiPreState(boolean enable) {
		putBooleanValue(KEY.KEY_WIFI_PRE_STATE, enable);
	}
	
	/**
	 * ====================================================================
	 * KEY_BLUETOOTH_PRE_STATE
	 */
	/**
	 * get the pre-state of bluetooth
	 */
	public boolean getBluetoothPreState() {
		return getBooleanValue(KEY.KEY_BLUETOOTH_PRE_STATE, false);
	}

	/**
	 * save the pre-state of bluetooth
	 */
	public void saveBluetoothPreState(boolean enable) {
		putBooleanValue(KEY.KEY_BLUETOOTH_PRE_STATE, enable);
	}
	
	/**
	 * ====================================================================
	 * KEY_MOBILE_PRE_STATE
	 */
	/**
	 * get the pre-state of mobile
	 */
	public boolean getMobilePreState() {
		return getBooleanValue(KEY.KEY_MOBILE_PRE_STATE, true);
	}

	/**
	 * save the pre-state of mobile
	 */
	public void saveMobilePreState(boolean enable) {
		putBooleanValue(KEY.KEY_MOBILE_PRE_STATE, enable);
	}
	
	/**
	 * ====================================================================
	 * KEY_AUTOSYNC_PRE_STATE
	 */
	/**
	 * get the pre-state of autoSync
	 */
	public boolean getAutoSyncPreState() {
		return getBooleanValue(KEY.KEY_AUTOSYNC_PRE_STATE, false);
	}

	/**
	 * save the pre-state of autoSync
	 */
	public void saveAutoSyncPreState(boolean enable) {
		putBooleanValue(KEY.KEY_AUTOSYNC_PRE_STATE, enable);
	}
	
	/**
	 * ====================================================================
	 * KEY_HAPTIC_FEEDBACK_PRE_STATE
	 */
	/**
	 * get the pre-state of haptic feedback
	 */
	public boolean getHapticFeedbackPreState() {
		return getBooleanValue(KEY.KEY_HAPTIC_FEEDBACK_PRE_STATE, false);
	}

	/**
	 * save the pre-state of haptic feedback
	 */
	public void saveHapticFeedbackPreState(boolean enable) {
		putBooleanValue(KEY.KEY_HAPTIC_FEEDBACK_PRE_STATE, enable);
	}
	
	/**
	 * ====================================================================
	 * KEY_SCREEN_TIMEOUT_PRE_STATE
	 */
	/**
	 * get the pre-state of screen timeout
	 */
	public int getScreenTimeoutPreValue() {
		// Falls back to 30 * 1000 = 30000 when the entry is absent or not a plain digit string.
		return getIntValue(KEY.KEY_SCREEN_TIMEOUT_PRE_STATE,30 * 1000);
	}

	/**
	 * save the pre-state of screen timeout
	 */
	public void saveScreenTimeoutPreValue(int screenTimeout) {
		putIntValue(KEY.KEY_SCREEN_TIMEOUT_PRE_STATE, screenTimeout);
	}
	
	/**
	 * ====================================================================
	 * KEY_BRIGHTNESS_PRE_STATE
	 */
	/**
	 * get the pre-state of screen bright
	 */
	public int getBrightnessPreValue() {
		return getIntValue(KEY.KEY_BRIGHTNESS_PRE_STATE, 10);
	}

	/**
	 * save the pre-state of screen bright
	 */
	public void saveBrightnessPreValue(int brightness) {
		putIntValue(KEY.KEY_BRIGHTNESS_PRE_STATE, brightness);
	}
	/**
	 * END
	 * ====================================================================
	 */
	
	/**
	 * 如果有备份文件，加载备份文件到实例中
	 */
	public void load(Context context) {
		boolean backupFileExist = isBackupExist(context);
		// When no file exists, the map keeps whatever it already holds, so earlier in-memory
		// values are not reset.
		if (backupFileExist) {
			StrategyLoader.loadBackupItem(context, this);
		}
	}
	
	/**
	 * 删除清理备份文件
	 */
	public void deleteBackupFile(Context context) {
		final File backupFile = getBackupFile(context);
		if (backupFile.exists()) {
			backupFile.delete();
			// The action is recorded whenever the file existed before the call, whatever delete
			// returns.
			TrackManager.getInstance().recordAction(
					"Delete [Backup File]:" + backupFile.getName());
		}
	}
	
	/**
	 * 保存实例的map到备份文件中
	 */
	public void comit(Context context) {
		// Writes the current map through StrategyLoader every time, with no change check, unlike
		// Strategy.commit.
		StrategyLoader.saveBackupItems(context, this);
	}
}
