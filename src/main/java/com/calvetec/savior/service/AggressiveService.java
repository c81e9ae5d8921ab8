/*
 * Runs the intelligent power-saving strategy as a started service. Battery callbacks from the base
 * class go to handleBatteryChange, which compares the level with the strategy threshold and the
 * stored battery-level state, then calls handleLowBattery or handleNormalBattery. The low path
 * saves radios, sync, haptics, timeout and brightness to a backup and turns them down; the normal
 * path restores them from that backup and deletes it. Screen events either start the aggressive
 * schedule or stop the sleep schedule and reopen Wi-Fi and mobile data. They do so only at or
 * above the threshold and while the night schedule is off.
 */
package com.calvetec.savior.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvetec.savior.activity.LowBatteryNitifyDialogActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BatteryRefreshService;
import com.calvetec.savior.listener.ScreenActionListener;
import com.calvetec.savior.manager.AggressiveSetting;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.SettingBackup;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.google.utils.LogHelper;

/**
 * 激进节能策略服务
 */
public class AggressiveService extends BatteryRefreshService {

	/**
	 * True until the first handleBatteryChange finishes; that first call ignores the old level and
	 * also acts on the initial NONE state.
	 */
	private boolean isBatteryLevelFirstChange = true;
	/**
	 * Set after the first initService in onStart and cleared in onDestroy; onStart uses it to tell
	 * a first start from a repeat start.
	 */
	private boolean isServiceRunning;
	private boolean isRecoveringNetworkState = false;
	private boolean isShowingLowbatteryDialog = false;
	private ScheduleManager mScheduleManager;
	private AggressiveSetting mAggressiveSetting;
	private ConfigManager mConfigManager;

	@Override
	public void onCreate() {
		// The managers are fetched before super.onCreate(), so they are already set if the base
		// class reports battery or screen events while it is being created.
		mScheduleManager = ScheduleManager.getInstance();
		mAggressiveSetting = AggressiveSetting.getInstance();
		mConfigManager = ConfigManager.getInstance();
		super.onCreate();
	}

	@Override
	public void onBatteryLevelChange(int newStatus, int newBatteryLevel) {
		super.onBatteryLevelChange(newStatus, newBatteryLevel);
		// getOldBatteryLevel() supplies the reading before this change, which the later-call rules
		// in handleBatteryChange need to tell a fall from a rise.
		handleBatteryChange(newBatteryLevel, getOldBatteryLevel(), getBaseContext());
	}

	/**
	 * 处理电量变小
	 * 
	 * @param context
	 * @param batteryThreshold
	 */
	private void handleLowBattery(Context context, int batteryThreshold) {
		TrackManager.getInstance().recordAction("Detected [Battery Level] < " + batteryThreshold + "%");
		mScheduleManager.stopSleepSchedule();
		// Each setting's current value goes into the backup before it is disabled, so
		// handleNormalBattery can put it back. A backup still on file is from a drop not yet
		// restored and holds the user's values, so it is kept.
		SettingBackup settingsBackupFile = SettingBackup.AggressiveBatterySavedItem;
		// 保存预设置项
		settingsBackupFile.saveWifiPreState(DeviceControler.isWifiEnable(context));
		DeviceControler.disableWifi(context);
		settingsBackupFile.saveMobilePreState(DeviceControler.isMobileNetworkEnable(context));
		DeviceControler.disableMobileNetwork(context);
		settingsBackupFile.saveAutoSyncPreState(DeviceControler.isAutoSyncEnable());
		DeviceControler.disableAutoSync();
		settingsBackupFile.saveHapticFeedbackPreState(DeviceControler.isHapticFeedbackEnable(context));
		DeviceControler.disableHapticFeedback(context);
		settingsBackupFile.saveBluetoothPreState(DeviceControler.isBluetoothEnable());
		DeviceControler.disableBluetooth();
		settingsBackupFile.saveScreenTimeoutPreValue(DeviceControler.getScreenOffTimeout(context, 30 * 1000));
		DeviceControler.setScreenOffTimeout(context, Strategy.INTELLIGENT.getScreenTimeoutValue());
		settingsBackupFile.saveBrightnessPreValue(DeviceControler.getScreenBrightness(context));
		// The strategy gives brightness as a percent, which is scaled to 0–255 with integer
		// division; for example, 40 becomes 40 * 255 / 100 = 102.
		int brightnessPercent = Strategy.INTELLIGENT.getScreenBrightnessValue();
		int brightness = brightnessPercent * 255 / 100;
		DeviceControler.setBrightness(context, brightness);
		if (!settingsBackupFile.isBackupExist(context)) {
			TrackManager.getInstance().recordAction("Save [Backup File]");
			settingsBackupFile.comit(context);
		}
		// 1: 低电量状态
		mAggressiveSetting.setBatteryLevelState(AggressiveSetting.BATTERY_LEVEL_LOW);
	}

	/**
	 * 处理电量变大的情况
	 * 
	 * @param context
	 * @param isFirstIn
	 * @param batteryThreshold
	 * @param batteryLevelState
	 */
	private void handleNormalBattery(Context context, boolean isFirstIn, int batteryThreshold, int batteryLevelState) {
		// isFirstIn is true only on the first battery change, where network setup by screen state
		// is skipped. On a later rise above the threshold, this either reopens Wi-Fi and mobile
		// data or starts the aggressive schedule.
		if (!isFirstIn) {
			initNetworkByScreenState(context);

		}
		// Restoring runs only when coming from LOW; a first change from NONE restores nothing and
		// just moves the state to NORMAL.
		if (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW) {
			SettingBackup settingsBackupFile = SettingBackup.AggressiveBatterySavedItem;
			boolean backupExist = settingsBackupFile.isBackupExist(context);
			TrackManager trackManager = TrackManager.getInstance();
			if (backupExist) {
				// load fills the getters below from the stored file; Wi-Fi and mobile data are not
				// read back here, since they come back only through initNetworkByScreenState
				// above.
				settingsBackupFile.load(context);
				boolean autoSyncPreState = settingsBackupFile.getAutoSyncPreState();
				boolean hapticFeedbackPreState = settingsBackupFile.getHapticFeedbackPreState();
				boolean bluetoothPreState = settingsBackupFile.getBluetoothPreState();
				int screenTimeoutPreValue = settingsBackupFile.getScreenTimeoutPreValue();
				int brightnessPreValue = settingsBackupFile.getBrightnessPreValue();
				// 改变设置项
				if (autoSyncPreState) {
					DeviceControler.enableAutoSync();
				} else {
					DeviceControler.disableAutoSync();
				}
				if (hapticFeedbackPreState) {
					DeviceControler.enableHapticFeedback(context);
				} else {
					DeviceControler.disableHapticFeedback(context);
				}
				if (bluetoothPreState) {
					DeviceControler.enableBluetooth();
				} else {
					DeviceControler.disableBluetooth();
				}
				// Brightness was saved as the raw value read from the device, so it is written
				// back without the percent scaling used in handleLowBattery.
				DeviceControler.setScreenOffTimeout(context, screenTimeoutPreValue);
				DeviceControler.setBrightness(context, brightnessPreValue);
				trackManager.recordAction("[Battery Level] recover to " + batteryThreshold + "%,restore [WIFI][Mobile Data]," + "[AutoSync]="
						+ autoSyncPreState + ";[HapticFeedback]=" + hapticFeedbackPreState + ";[Bluetooth]=" + bluetoothPreState + ";[Timeout]="
						+ screenTimeoutPreValue + ";[Brightness]=" + brightnessPreValue);
				// Deleting the file lets the next drop write a fresh backup, because
				// handleLowBattery commits only when no file exists.
				settingsBackupFile.deleteBackupFile(context);

			} else {
				// Without a file the settings stay as they are, but the state still moves to
				// NORMAL below.
				trackManager.recordAction("[Backup File] not exit,can not restore [WIFI][Mobile Data][AutoSync][HapticFeedback]" + "[Bluetooth][Timeout][Brightness]");
			}
		}
		// 2: 正常电量状态
		mAggressiveSetting.setBatteryLevelState(AggressiveSetting.BATTERY_LEVEL_NORMAL);
	}

	/**
	 * 处理电量状态值改变
	 * 
	 * @param context
	 */
	private void handleBatteryChange(int newBatteryLevel, int oldBatteryLevel, Context context) {
		// 判断是否电量过低,如果过低则显示对话框
		if (getBatteryLevel() < Strategy.INTELLIGENT.getBatteryThreshold()) {
			// The dialog check runs on every change, before and apart from the night-schedule
			// check. The shown flag is cleared once the level is back at or above the threshold,
			// so the dialog can appear again on the next drop.
			showLowBatteryDialog();
		} else {
			ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
		}
		// 如果夜间睡眠处于开启状态，不做处理
		if (!mConfigManager.isNightScheduleOn()) {
			int batteryThreshold = Strategy.INTELLIGENT.getBatteryThreshold();
			int batteryLevelState = mAggressiveSetting.getBatteryLevelState();
			// With threshold 20, a first reading of 15 in state NONE or NORMAL saves and disables.
			// A reading of 15 in state LOW disables again through the third branch, keeping the
			// stored backup. A reading of 25 in LOW or NONE goes to handleNormalBattery, and 25 in
			// NORMAL does nothing.
			if (isBatteryLevelFirstChange) {
				// 电量状态: 0 初始, 1 低电量, 2 正常
				// 当电量小于用户设定的值且当前电量状态为正常或者初始的时候，保存当前设置并关闭
				if (newBatteryLevel < batteryThreshold && (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NORMAL || batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NONE)) {
					handleLowBattery(context, batteryThreshold);
				}
				// 当电量大于等于设定的电量阀值且状态为低电量或者初始的时候，恢复备份的设置
				else if (newBatteryLevel >= batteryThreshold && (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW || batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NONE)) {
					handleNormalBattery(context, isBatteryLevelFirstChange, batteryThreshold, batteryLevelState);

				} else if (newBatteryLevel < batteryThreshold && (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW || batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NONE)) {
					handleLowBattery(context, batteryThreshold);
				}
			} else {

				// 当新的电量小于设定的电量阀值且新的电量小于原始电量，且当前状态为正常的时候
				// 保存当前设置并关闭网络、同步、触感反馈、蓝牙等
				if (newBatteryLevel < batteryThreshold && newBatteryLevel < oldBatteryLevel && batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NORMAL) {
					// Example with threshold 20: old 21, new 19, state NORMAL runs this. A later
					// drop from 19 to 18 finds state LOW and does nothing, so this runs once per
					// crossing.
					handleLowBattery(context, batteryThreshold);

				}
				// 当新的电量大于等于设定的阀值且新的电量大于旧的电量，且当前状态为低电量的时候
				// 恢复备份的设置
				else if (newBatteryLevel >= batteryThreshold && newBatteryLevel > oldBatteryLevel && batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW) {
					// Example: old 19, new 21, state LOW restores. isBatteryLevelFirstChange is
					// false here, so handleNormalBattery also sets up the network by screen state.
					handleNormalBattery(context, isBatteryLevelFirstChange, batteryThreshold, batteryLevelState);
				}
			}
		} else {
			// No saving or restoring happens while the night schedule is on. The first-change flag
			// is still cleared below, so every later call uses the stricter rules.
			TrackManager.getInstance().recordAction("[Night Schedule] is ON,do nothing on battery change!");
		}
		// 第一次状态改变完毕
		isBatteryLevelFirstChange = false;
	}

	/**
	 * The aggressive schedule starts only when the night schedule is off and the level is at or
	 * above the intelligent threshold; otherwise only a note is recorded.
	 */
	@Override
	public void onScreenOff() {
		super.onScreenOff();
		TrackManager trackManager = TrackManager.getInstance();
		trackManager.recordAction("Screen " + "[" + "OFF" + "]!");
		// 如果夜间睡眠处于开启状态，不做处理
		if (!mConfigManager.isNightScheduleOn()) {
			// 当电池电量高于设定的电量值的时候才去激活计划任务
			if (getBatteryLevel() >= Strategy.INTELLIGENT.getBatteryThreshold()) {
				mScheduleManager.startAggressiveSchedule();
			} else {
				trackManager.recordAction("[Battery Level] < " + Strategy.INTELLIGENT.getBatteryThreshold() + "%,won't start [Sleep Schedule]");
			}
		} else {
			trackManager.recordAction("[Night Schedule] is ON,do nothing!");
		}
	}

	@Override
	public void onScreenUnlocked() {
		super.onScreenUnlocked();
		TrackManager.getInstance().recordAction("Screen " + "[" + "unlocked" + "]!");
		// Unlocking is one path into recoverNetworkState; onScreenOn covers a screen that comes on
		// already unlocked.
		recoverNetworkState();
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		// A screen that turns on while locked waits for onScreenUnlocked, so the network is
		// reopened once the device is unlocked.
		if (!DeviceControler.isScreenLocked(getBaseContext())) {
			TrackManager.getInstance().recordAction("Screen " + "[" + "on" + "]," + "and " + "[" + "unlocked" + "]!");
			recoverNetworkState();
		}

	}

	/**
	 * 恢复网络状态
	 */
	private void recoverNetworkState() {
		if (!isRecoveringNetworkState) {
			isRecoveringNetworkState = true;
			// The sleep schedule is stopped whatever the battery level or night-schedule state,
			// before deciding whether to reopen the network.
			mScheduleManager.stopSleepSchedule();
			TrackManager trackManager = TrackManager.getInstance();
			if (!mConfigManager.isNightScheduleOn()) {
				// Below the threshold, Wi-Fi and mobile data are left as they are, so unlocking
				// the screen does not undo handleLowBattery.
				if (getBatteryLevel() >= Strategy.INTELLIGENT.getBatteryThreshold()) {
					openNetwork(getBaseContext());
				} else {
					trackManager.recordAction("[Battery Level] < " + Strategy.INTELLIGENT.getBatteryThreshold() + "%,won't connect " + "[WIFI][Mobile data]");
				}
			} else {
				trackManager.recordAction("[Night Schedule] is ON,do nothing!");
			}
			isRecoveringNetworkState = false;
		}
	}

	/**
	 * 显示电池电量低的提醒框
	 */
	private void showLowBatteryDialog() {
		// The dialog opens only when the user option allows it and the stored shown flag is false.
		// Setting that flag before starting the activity keeps later changes below the threshold
		// from opening it again.
		if (!isShowingLowbatteryDialog) {
			ConfigManager manager = ConfigManager.getInstance();
			if (manager.isShowLowBatteryDialog()) {
				if (!manager.isLowBatteryDialogShowed()) {
					manager.setIsLowBatteryDialogShowed(true);
					Intent intent = new Intent(getBaseContext(), LowBatteryNitifyDialogActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("battery_threshold", Strategy.INTELLIGENT.getBatteryThreshold());
					startActivity(intent);
				}
			}
			isShowingLowbatteryDialog = false;
		}
	}

	/**
	 * 打开网络
	 * 
	 * @param context
	 */
	private void openNetwork(Context context) {
		DeviceControler.enableWifi(context);
		DeviceControler.enableMobileNetwork(context);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A first start runs initService. A repeat start reinitializes only when EXTRA_FORCE_START
		// is true, and a repeat start with a null intent stops the service. super.onStart runs in
		// every case, after this check.
		if (!isServiceRunning) {
			initService();
			isServiceRunning = true;
		} else if (intent != null) {
			boolean restart = intent.getBooleanExtra(BaseIntent.EXTRA_FORCE_START, false);
			if (restart) {
				initService();
			}
		} else {
			stopSelf();
		}
		super.onStart(intent, startId);
	}

	/**
	 * 初始化操作
	 */
	private void initService() {
		TrackManager trackManager = TrackManager.getInstance();
		trackManager.recordAction("Start [" + getString(Strategy.INTELLIGENT.getStrategyName()) + "]!");
		// The night schedule starts on every init, even below the threshold; network setup by
		// screen state waits for a level at or above the threshold.
		mScheduleManager.startAggressiveNightSchedule();
		int batteryLevel = getBatteryLevel();
		// 当电池电量高于设定的电量值的时候才去激活计划任务
		if (batteryLevel >= Strategy.INTELLIGENT.getBatteryThreshold()) {
			initNetworkByScreenState(getBaseContext());
		}
	}

	private void initNetworkByScreenState(Context context) {
		// Screen states other than the three listed cases do nothing.
		int screenState = getScreenState();
		// 屏幕状态 0 和 2 时打开网络，1 时启动计划任务
		switch (screenState) {
		case ScreenActionListener.SCREEN_STATE_ON:
		case ScreenActionListener.SCREEN_STATE_UNLOCKED:
			openNetwork(getBaseContext());
			break;
		case ScreenActionListener.SCREEN_STATE_OFF:
			mScheduleManager.startAggressiveSchedule();
			break;

		}
	}

	@Override
	public void onDestroy() {
		// Both backup files are deleted here without restoring from them, so settings turned down
		// by handleLowBattery are not put back by this service.
		mScheduleManager.stopNightSchedule();
		mScheduleManager.stopSleepSchedule();
		SettingBackup.AggressiveBatterySavedItem.deleteBackupFile(getBaseContext());
		// 删除晚上睡眠保存备份文件
		SettingBackup.AggressiveNightScheduleSavedItem.deleteBackupFile(getBaseContext());
		if (LogHelper.isDebug()) {
			TrackManager.getInstance().recordAction("Stop [" + getString(Strategy.INTELLIGENT.getStrategyName()) + "]!");
		}
		isServiceRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * restart becomes EXTRA_FORCE_START, which onStart reads to rerun initService on a service
	 * that is already running.
	 */
	public static void startService(Context context, boolean restart) {
		Intent intent = new Intent(context, AggressiveService.class);
		intent.putExtra(BaseIntent.EXTRA_FORCE_START, restart);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		StrategyManager instance = StrategyManager.getInstance();
		int curStrategy = instance.getStrategy();

		// The dialog flag is reset only when the stored strategy is INTELLIGENT; otherwise it is
		// left alone.
		if (Strategy.INTELLIGENT.getValue() == curStrategy) {
			// 关闭后重置低电量对话框已显示的标记
			ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
		}

		Intent intent = new Intent(context, AggressiveService.class);
		context.stopService(intent);
	}
}
