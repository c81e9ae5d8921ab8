/*
 * Runs the advanced power-saving strategy as a started service on top of BatteryRefreshService,
 * reacting to battery-level reports and to screen off, on and unlock events. Battery reports go
 * through handleBatteryChange, which switches between a low state and a normal state. In the low
 * state, handleLowBattery saves the current device settings to a backup and then turns off Wi-Fi,
 * mobile data, sync, Bluetooth and haptics. In the normal state, handleNormalBattery restores that
 * backup and reopens the network. Screen events start or stop the sleep schedule, the network and
 * brightness control, gated by the night schedule, the strategy's switches and the battery
 * threshold. Light-sensor brightness values are posted through mHandler before being applied.
 */
package com.calvetec.savior.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvetec.savior.activity.LowBatteryNitifyDialogActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BatteryRefreshService;
import com.calvetec.savior.listener.ScreenActionListener;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.SettingBackup;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.google.utils.LogHelper;

/**
 * Other components drive it through the static startService and stopService helpers and the
 * broadcast actions declared below.
 */
public class AdvancedService extends BatteryRefreshService {

	/**
	 * True until the first handleBatteryChange call ends; while true, the level alone picks the
	 * low or normal branch without needing a crossing. The force-start path in onStart sets it
	 * again so a restart re-evaluates the battery.
	 */
	private boolean isBatteryLevelFirstChange = true;
	/**
	 * Set by handleLowBattery and cleared by handleNormalBattery, or by a force start at or above
	 * the threshold. While set, initService leaves the network alone, and screen on and unlock do
	 * not restart brightness control.
	 */
	private boolean isLowPower = false;
	/**
	 * Becomes true after the first onStart; later starts count as restarts, and the start and stop
	 * brightness broadcasts are ignored until it is set.
	 */
	private boolean isServiceRunning;
	private AdvancedSetting mAdvancedSetting;
	private ScheduleManager mScheduleManager;
	private ConfigManager mConfigManager;
	private BrightnessManager mBrightnessManager;

	public static final String ACTION_MODE_CHANGE = "com.calvetec.advanced.mode_change";
	public static final String ACTION_RADIO_ENABLE = "com.calvetec.advanced.radio_enable";
	public static final String ACTION_START_BRIGHTNESS_SERVER = "com.calvetec.advanced.outer_start";
	public static final String ACTION_STOP_BRIGHTNESS_SERVER = "com.calvetec.advanced.outer_stop";
	public static final String EXTRA_MODE = "mode";
	/**
	 * Read only for ACTION_RADIO_ENABLE; a missing extra counts as true and starts the brightness
	 * server.
	 */
	public static final String EXTRA_ENABLE = "radio_enable";

	@Override
	public void onCreate() {
		// Set before super.onCreate(), whose receiver may report the battery at once.
		mAdvancedSetting = AdvancedSetting.getInstance();
		mScheduleManager = ScheduleManager.getInstance();
		mConfigManager = ConfigManager.getInstance();
		mBrightnessManager = BrightnessManager.getInstance();
		super.onCreate();
		// Stopped here; initService starts it again only when the strategy enables battery
		// brightness.
		mBrightnessManager.stopBrightnessServer();
		registerReceiver();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The first start always initializes, whatever the intent holds, including a null intent.
		if (!isServiceRunning) {
			initService();
			isServiceRunning = true;
		} else if (intent != null) {
			// A restart without the force flag does nothing here; with it, the battery state is
			// re-evaluated as if it were the first report.
			boolean forceStart = intent.getBooleanExtra(BaseIntent.EXTRA_FORCE_START, false);
			if (forceStart) {
				isBatteryLevelFirstChange = true;
				// Clearing isLowPower first lets initService reopen the network, e.g. threshold 20
				// and level 20 clears it; below the threshold it is left for handleBatteryChange
				// to decide.
				if (getBatteryLevel() >= Strategy.ADVANCED.getBatteryThreshold()) {
					isLowPower = false;
				}
				initService();
				// With isBatteryLevelFirstChange reset, handleBatteryChange chooses low or normal
				// from the current level alone, whatever the old level was.
				handleBatteryChange(getBatteryLevel(), getOldBatteryLevel(), getBaseContext());
			}
		} else {
			/**
			 * started again with a null intent, stop itself.
			 */
			stopSelf();
		}
		super.onStart(intent, startId);

	}

	private void initService() {
		TrackManager trackManager = TrackManager.getInstance();
		trackManager.recordAction("Start [" + getString(Strategy.ADVANCED.getStrategyName()) + "]!");
		// Applied on every initialization, so a force start also stops a night schedule still
		// running when the switch is off.
		if (Strategy.ADVANCED.isNightScheduleEnable()) {
			mScheduleManager.startAdvancedNightSchedule();
		} else {
			trackManager.recordAction("[Advacned mode] init mode, night schedule is disable, stop previous night schedule");
			mScheduleManager.stopNightSchedule();
		}
		// In low power the network stays off as handleLowBattery left it.
		if (!isLowPower) {
			initNetworkByScreenState(getBaseContext());
		}
		checkTurnOnAutoBrightnessService();
	}

	/**
	 * Same start as turnOnBrightness, but only when battery brightness is enabled; unlike the
	 * screen callbacks it does not check isLowPower.
	 */
	private void checkTurnOnAutoBrightnessService() {
		boolean isAutoBrightnessTurnOn = Strategy.ADVANCED.isBatteryBrightnessEnable();
		if (isAutoBrightnessTurnOn) {
			float percent = Strategy.ADVANCED.getBatteryBrightnessVaule();
			mBrightnessManager.startBrightnessServer(percent, mBrightnessListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both schedules are stopped and both backup files removed, so settings saved by
		// handleLowBattery are not restored after this point.
		mScheduleManager.stopSleepSchedule();
		mScheduleManager.stopNightSchedule();
		SettingBackup.AdvancedBatterySavedItem.deleteBackupFile(getBaseContext());
		SettingBackup.AdvancedNightScheduleSavedItem.deleteBackupFile(getBaseContext());
		// The stop is recorded only when LogHelper reports debug, unlike the start record in
		// initService.
		if (LogHelper.isDebug()) {
			TrackManager.getInstance().recordAction("Stop [" + getString(Strategy.ADVANCED.getStrategyName()) + "]!");
		}
		unRegisterReceiver();
		mBrightnessManager.stopBrightnessServer();
	}

	/**
	 * Starts the server with the strategy's percentage and no checks; callers test isLowPower and
	 * the enable switch where they need to.
	 */
	private void turnOnBrightness() {
		float percent = Strategy.ADVANCED.getBatteryBrightnessVaule();
		mBrightnessManager.startBrightnessServer(percent, mBrightnessListener);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MODE_CHANGE);
		filter.addAction(ACTION_RADIO_ENABLE);
		filter.addAction(ACTION_START_BRIGHTNESS_SERVER);
		filter.addAction(ACTION_STOP_BRIGHTNESS_SERVER);
		registerReceiver(mReceiver, filter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * ACTION_RADIO_ENABLE only starts or stops the server without saving anything. The start and
	 * stop actions also persist the switch to the strategy, and only once the service is running.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_RADIO_ENABLE.equals(action)) {
				boolean isAutoBrightnessEnable = intent.getBooleanExtra(EXTRA_ENABLE, true);
				if (isAutoBrightnessEnable) {
					turnOnBrightness();
				} else {
					mBrightnessManager.stopBrightnessServer();
				}
			} else if (ACTION_START_BRIGHTNESS_SERVER.equals(action)) {
				if (AdvancedService.this.isServiceRunning) {
					Strategy.ADVANCED.setBatteryBrightnessEnable(true);
					// commit persists the switch, so later screen-on and unlock checks of
					// isBatteryBrightnessEnable see the new value.
					Strategy.ADVANCED.commit(getBaseContext());
					turnOnBrightness();
				}
			} else if (ACTION_STOP_BRIGHTNESS_SERVER.equals(action)) {
				if (AdvancedService.this.isServiceRunning) {
					Strategy.ADVANCED.setBatteryBrightnessEnable(false);
					Strategy.ADVANCED.commit(getBaseContext());
					mBrightnessManager.stopBrightnessServer();
				}
			}
		}
	};
	private static final int MSG_UPDATE_BRIGHTNESS = 0;
	/**
	 * Most callbacks only log; onUpdateBrightness hands the value to mHandler so it is applied on
	 * the handler's thread rather than the caller's.
	 */
	private final BrightnessManager.BrightnessListener mBrightnessListener = new BrightnessManager.BrightnessListener() {

		@Override
		public void onUpdateBrightness(int brightness) {
			// The value travels in the message Bundle under the key "brightness", which
			// handleMessage reads back.
			Message message = mHandler.obtainMessage(MSG_UPDATE_BRIGHTNESS);
			Bundle data = new Bundle();
			data.putInt("brightness", brightness);
			message.setData(data);
			mHandler.sendMessage(message);
		}

		@Override
		public void onLightSensorNotAvaiable() {
			LogHelper.d("Brightness Manager", "light sensor not available.");
			TrackManager.getInstance().recordAction("light sensor not available.");
		}

		@Override
		public void onBrightnessOff() {
			LogHelper.d("Brightness Manager", "brightness control off");
			TrackManager.getInstance().recordAction("brightness control off");
		}

		@Override
		public void onBrightnessOn() {
			LogHelper.d("Brightness Manager", "brightness control on");
			TrackManager.getInstance().recordAction("brightness control on");
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service is used only through start and stop.
		return null;
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		TrackManager trackManager = TrackManager.getInstance();
		trackManager.recordAction("Screen [OFF]!");
		/**
		 * if night schedule is on, don't start the sleep schedule.
		 */
		if (mConfigManager.isNightScheduleOn()) {
			trackManager.recordAction("[Night Schedule] is ON,do nothing!");
		} else if (Strategy.ADVANCED.isScreenActionEnable()) {
			// With battery control on, the sleep schedule starts only at or above the threshold,
			// e.g. threshold 20: level 19 logs and skips it, level 20 starts it.
			if (Strategy.ADVANCED.isBatteryControlEnable()) {
				int batteryThreashold = Strategy.ADVANCED.getBatteryThreshold();
				if (getBatteryLevel() >= batteryThreashold) {
					mScheduleManager.startAdvancedSchedule();
				} else {
					trackManager.recordAction("[Battery Level] < " + batteryThreashold + "%,won't start [Sleep Schedule]");
				}
			} else {
				mScheduleManager.startAdvancedSchedule();
			}
		}
		// Brightness control stops on every screen-off, whichever branch ran above.
		mBrightnessManager.stopBrightnessServer();
	}

	/**
	 * Set for the duration of recoverNetworkState and cleared before it returns, so it blocks only
	 * a nested call.
	 */
	private boolean isRecoveringNetworkState = false;
	private boolean isShowingLowbatteryDialog = false;

	@Override
	public void onScreenUnlocked() {
		super.onScreenUnlocked();
		TrackManager.getInstance().recordAction("Screen [unlocked]!");
		recoverNetworkState();
		boolean isAutoBrightnessEnable = Strategy.ADVANCED.isBatteryBrightnessEnable();
		// In low power, brightness stays at the value handleLowBattery set.
		if (!isLowPower && isAutoBrightnessEnable) {
			turnOnBrightness();
		}
	}

	private void recoverNetworkState() {
		if (!isRecoveringNetworkState) {
			isRecoveringNetworkState = true;
			// The sleep schedule is stopped on every recovery, even when the checks below keep the
			// network closed.
			mScheduleManager.stopSleepSchedule();
			TrackManager trackManager = TrackManager.getInstance();
			if (mConfigManager.isNightScheduleOn()) {
				trackManager.recordAction("[Night Schedule] is ON,do nothing!");
			} else if (Strategy.ADVANCED.isScreenActionEnable()) {
				if (Strategy.ADVANCED.isBatteryControlEnable()) {
					int batteryThreashold = Strategy.ADVANCED.getBatteryThreshold();
					// Same gate as onScreenOff: with threshold 20 and level 15, Wi-Fi and mobile
					// data stay off.
					if (getBatteryLevel() >= batteryThreashold) {
						openNetwork(getBaseContext());
					} else {
						trackManager.recordAction("[Battery Level] < " + batteryThreashold + "%,won't connect [WIFI] and [Mobile data]");
					}
				} else {
					openNetwork(getBaseContext());
				}
			}
			isRecoveringNetworkState = false;
		}
	}

	private void showLowBatteryDialog() {
		if (!isShowingLowbatteryDialog) {
			ConfigManager configManager = ConfigManager.getInstance();
			// The shown flag is set before launch so later low reports do not reopen the dialog;
			// handleBatteryChange and stopService clear it.
			if (configManager.isShowLowBatteryDialog() && !configManager.isLowBatteryDialogShowed()) {
				configManager.setIsLowBatteryDialogShowed(true);
				Intent intent = new Intent(getBaseContext(), LowBatteryNitifyDialogActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("battery_threshold", Strategy.ADVANCED.getBatteryThreshold());
				startActivity(intent);
			}
			isShowingLowbatteryDialog = false;
		}
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		// While the screen is still locked, nothing runs here beyond super; the network and
		// brightness work is left to onScreenUnlocked.
		if (!DeviceControler.isScreenLocked(getBaseContext())) {
			TrackManager.getInstance().recordAction("Screen [on],and [unlocked]!");
			recoverNetworkState();
			boolean isAutoBrightnessEnable = Strategy.ADVANCED.isBatteryBrightnessEnable();
			if (!isLowPower && isAutoBrightnessEnable) {
				turnOnBrightness();
			}
		}
	}

	/**
	 * Turns on both Wi-Fi and mobile data; callers apply the night-schedule and threshold checks.
	 */
	private void openNetwork(Context context) {
		DeviceControler.enableWifi(context);
		DeviceControler.enableMobileNetwork(context);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so
	 * brightness values are applied there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BRIGHTNESS:
				Bundle data = msg.getData();
				if (data != null) {
					// A missing key yields brightness 0.
					int brightness = data.getInt("brightness", 0);
					DeviceControler.setBrightness(getBaseContext(), brightness);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBatteryLevelChange(int newStatus, int newBatteryLevel) {
		super.onBatteryLevelChange(newStatus, newBatteryLevel);
		// The old level comes from the superclass, so the crossing checks in handleBatteryChange
		// compare against the previous report.
		handleBatteryChange(newBatteryLevel, getOldBatteryLevel(), getBaseContext());
	}

	/**
	 * Each current setting is saved before it is disabled, so the backup holds the pre-low values
	 * that handleNormalBattery restores. A backup still on file is from a drop not yet restored
	 * and holds the user's values, so it is kept.
	 */
	private void handleLowBattery(Context context, int batteryThreashold) {
		TrackManager.getInstance().recordAction("Detected [Battery Level] < " + batteryThreashold + "%");
		// The dialog is requested before isLowPower is set; its own flags keep it from repeating.
		showLowBatteryDialog();
		isLowPower = true;
		mBrightnessManager.stopBrightnessServer();
		mScheduleManager.stopSleepSchedule();
		SettingBackup settingBackup = SettingBackup.AdvancedBatterySavedItem;
		settingBackup.load(context);
		settingBackup.saveWifiPreState(DeviceControler.isWifiEnable(context));
		DeviceControler.disableWifi(context);
		settingBackup.saveMobilePreState(DeviceControler.isMobileNetworkEnable(context));
		DeviceControler.disableMobileNetwork(context);
		settingBackup.saveAutoSyncPreState(DeviceControler.isAutoSyncEnable());
		DeviceControler.disableAutoSync();
		settingBackup.saveBluetoothPreState(DeviceControler.isBluetoothEnable());
		DeviceControler.disableBluetooth();
		settingBackup.saveHapticFeedbackPreState(DeviceControler.isHapticFeedbackEnable(context));
		DeviceControler.disableHapticFeedback(context);
		settingBackup.saveScreenTimeoutPreValue(DeviceControler.getScreenOffTimeout(context, 1000 * 30));
		DeviceControler.setScreenOffTimeout(context, Strategy.ADVANCED.getScreenTimeoutValue());
		if (Strategy.ADVANCED.isScreenBrightnessControlEnable()) {
			// Brightness is saved only when the strategy controls it, matching the guarded restore
			// in handleNormalBattery.
			settingBackup.saveBrightnessPreValue(DeviceControler.getScreenBrightness(context));
			int percent = Strategy.ADVANCED.getScreenBrightnessValue();
			// Converts the percentage to the 0–255 scale with integer division, e.g. 40% gives
			// 40*255/100 = 102 and 100% gives 255.
			int absValue = percent * 255 / 100;
			DeviceControler.setBrightness(context, absValue);
		}
		if (!settingBackup.isBackupExist(context)) {
			TrackManager.getInstance().recordAction("Save [Backup File]");
			settingBackup.comit(context);
		}
		// 1 = low battery state
		mAdvancedSetting.setBatteryLevelState(AdvancedSetting.BATTERY_LEVEL_LOW);
	}

	private void initNetworkByScreenState(Context context) {
		int screenState = getScreenState();
		// Screen states other than on, unlocked or off change neither the network nor the sleep
		// schedule.
		if (screenState == ScreenActionListener.SCREEN_STATE_ON || screenState == ScreenActionListener.SCREEN_STATE_UNLOCKED) {
			openNetwork(context);
		} else if (screenState == ScreenActionListener.SCREEN_STATE_OFF) {
			mScheduleManager.startAdvancedSchedule();
		}
	}

	private void handleNormalBattery(Context context, boolean isFirstIn, int batteryThreashold, int batteryLevelState) {
		// On the first report the network is left to initService, which runs the same screen-based
		// setup when not in low power.
		if (!isFirstIn) {
			initNetworkByScreenState(context);
		}
		isLowPower = false;
		if (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW) {// situation for charge.
			// Restoring happens only when the stored state is low; a normal-to-normal report only
			// resets isLowPower and, after the first report, the screen-based network.
			boolean isAutoBrightnessEnable = Strategy.ADVANCED.isBatteryBrightnessEnable();
			if (isAutoBrightnessEnable) {
				turnOnBrightness();
			}
			TrackManager trackManager = TrackManager.getInstance();
			boolean isBackupFileExit = SettingBackup.AdvancedBatterySavedItem.isBackupExist(context);
			if (isBackupFileExit) {
				SettingBackup settingBackup = SettingBackup.AdvancedBatterySavedItem;
				settingBackup.load(context);
				boolean autoSyncPreState = settingBackup.getAutoSyncPreState();
				boolean hapticFeedbackPreState = settingBackup.getHapticFeedbackPreState();
				boolean bluetoothPreState = settingBackup.getBluetoothPreState();
				int timeoutPreValue = settingBackup.getScreenTimeoutPreValue();
				int brightnessPreValue = settingBackup.getBrightnessPreValue();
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
				// Wi-Fi and mobile data are not read back from the backup; they reopen only
				// through initNetworkByScreenState.
				DeviceControler.setScreenOffTimeout(context, timeoutPreValue);
				// Only a brightness saved by handleLowBattery is put back.
				if (Strategy.ADVANCED.isScreenBrightnessControlEnable()) {
					DeviceControler.setBrightness(context, brightnessPreValue);
				}
				trackManager.recordAction("[Battery Level] recover to " + batteryThreashold + "%,restore [WIFI][Mobile Data],[AutoSync]=" + autoSyncPreState + ";[HapticFeedback]=" + hapticFeedbackPreState + ";[Bluetooth]="
						+ bluetoothPreState + ";[Timeout]=" + timeoutPreValue + ";[Brightness]=" + brightnessPreValue);
				// The backup is deleted once applied, so the next drop to low commits fresh values
				// in handleLowBattery.
				settingBackup.deleteBackupFile(context);
				Intent intent = new Intent("action_brightness_changed");
				sendBroadcast(intent);
			} else {
				trackManager.recordAction("[Backup File] not exit,can not restore [WIFI][Mobile Data]" + "[AutoSync][HapticFeedback]" + "[Bluetooth][Timeout][Brightness]");
			}
		}
		// 2 = normal battery state
		mAdvancedSetting.setBatteryLevelState(AdvancedSetting.BATTERY_LEVEL_NORMAL);
	}

	private void handleBatteryChange(int newBatteryLevel, int oldBatteryLevel, Context context) {
		// Uses the current level with a strict comparison: with threshold 20, level 21 clears the
		// dialog flag but level 20 does not.
		if (getBatteryLevel() > Strategy.ADVANCED.getBatteryThreshold()) {
			ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
		}
		if (mConfigManager.isNightScheduleOn()) {
			/**
			 * if night scheduler is on. Don't handle battery change event.
			 */
			TrackManager.getInstance().recordAction("[Night Schedule] is ON,do nothing on battery change!");
		} else if (Strategy.ADVANCED.isBatteryControlEnable()) {
			int batteryThreashold = Strategy.ADVANCED.getBatteryThreshold();
			int batteryLevelState = mAdvancedSetting.getBatteryLevelState();
			if (isBatteryLevelFirstChange) {
				// On the first report the level alone decides, so level 19 with threshold 20
				// enters low even if the stored state is already low.
				if (newBatteryLevel < batteryThreashold) {
					handleLowBattery(context, batteryThreashold);
				} else if (newBatteryLevel >= batteryThreashold) {
					handleNormalBattery(context, isBatteryLevelFirstChange, batteryThreashold, batteryLevelState);
				}
			} else {// Battery level change.
				// Later reports switch only on a crossing in the right direction from the opposite
				// state. With threshold 20: old 21, new 19 and state normal goes low; old 19, new
				// 20 and state low goes normal; a level that stays at 19 changes nothing.
				if (newBatteryLevel < batteryThreashold && newBatteryLevel < oldBatteryLevel && batteryLevelState == AdvancedSetting.BATTERY_LEVEL_NORMAL) {// when decrease to low
					handleLowBattery(context, batteryThreashold);
				} else if (newBatteryLevel >= batteryThreashold && newBatteryLevel > oldBatteryLevel && batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW) {// when charge to normal.
					handleNormalBattery(context, isBatteryLevelFirstChange, batteryThreashold, batteryLevelState);
				}
			}
		}
		// Cleared on every path, including night schedule on or battery control off, so later
		// reports need a real crossing.
		isBatteryLevelFirstChange = false;
	}

	/**
	 * forceStart matters only when the service is already running; onStart then re-runs
	 * initService and re-evaluates the battery.
	 */
	public static void startService(Context context, boolean forceStart) {
		Intent intent = new Intent(context, AdvancedService.class);
		intent.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		StrategyManager strategyManager = StrategyManager.getInstance();
		int curStrategy = strategyManager.getStrategy();
		// The dialog flag is reset only while the advanced strategy is the selected one; the stop
		// request is sent either way.
		if (Strategy.ADVANCED.getValue() == curStrategy) {
			ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
		}
		Intent intent = new Intent(context, AdvancedService.class);
		context.stopService(intent);
	}
}
