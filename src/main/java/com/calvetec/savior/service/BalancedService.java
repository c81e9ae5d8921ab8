/*
 * Runs the balanced strategy as a started service with no battery-level rules. Each time the
 * screen turns off it starts the balanced schedule. When the screen is on and unlocked, or becomes
 * unlocked, it stops the sleep schedule and turns on Wi-Fi and mobile data. initService applies
 * the same choice by current screen state when the service starts, and onStart chooses between
 * first start, forced reinit and stopping.
 */
package com.calvetec.savior.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BatteryRefreshService;
import com.calvetec.savior.listener.ScreenActionListener;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.TrackManager;
import com.google.utils.LogHelper;

/**
 * 平衡策略服务
 */
public class BalancedService extends BatteryRefreshService {

	private boolean isServiceRunning;
	private boolean isRecoveringNetworkState = false;
	private ScheduleManager mScheduleManager;

	@Override
	public void onCreate() {
		// Set before super.onCreate(), so it is ready if the base class reports screen events
		// while being created.
		mScheduleManager = ScheduleManager.getInstance();
		super.onCreate();
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		TrackManager.getInstance().recordAction("Screen " + "[" + "OFF" + "]!");
		// Unlike AggressiveService, the schedule starts on every screen-off, with no battery or
		// night-schedule check.
		mScheduleManager.startBalancedSchedule();
	}

	/**
	 * 恢复网络状态
	 */
	private void recoverNetworkState() {
		if (!isRecoveringNetworkState) {
			isRecoveringNetworkState = true;
			// The sleep schedule is stopped before Wi-Fi and mobile data are turned on.
			mScheduleManager.stopSleepSchedule();
			openNetwork(getBaseContext());
			isRecoveringNetworkState = false;
		}
	}

	@Override
	public void onScreenUnlocked() {
		super.onScreenUnlocked();
		TrackManager.getInstance().recordAction("Screen " + "[" + "unlocked" + "]!");
		recoverNetworkState();
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		// A locked screen waits for onScreenUnlocked instead, so recoverNetworkState runs once the
		// device is unlocked.
		if (!DeviceControler.isScreenLocked(getBaseContext())) {
			TrackManager.getInstance().recordAction("Screen " + "[" + "on" + "]," + "and " + "[" + "unlocked" + "]!");
			recoverNetworkState();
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
		// A repeat start reinitializes only when EXTRA_FORCE_START is true; a repeat start with a
		// null intent stops the service.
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
	 * 服务初始化代码
	 */
	private void initService() {
		TrackManager.getInstance().recordAction("Start [" + getString(Strategy.GENERAL.getStrategyName()) + "]!");
		int screenState = getScreenState();
		// 屏幕状态 0 和 2 时打开网络，1 时启动计划任务
		switch (screenState) {
		case ScreenActionListener.SCREEN_STATE_ON:
		case ScreenActionListener.SCREEN_STATE_UNLOCKED:
			openNetwork(getBaseContext());
			break;
		case ScreenActionListener.SCREEN_STATE_OFF:
			mScheduleManager.startBalancedSchedule();
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the sleep schedule is stopped here, and no backup files are touched.
		mScheduleManager.stopSleepSchedule();
		if (LogHelper.isDebug()) {
			TrackManager.getInstance().recordAction("Stop [" + getString(Strategy.GENERAL.getStrategyName()) + "]!");
		}
		isServiceRunning = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 启动服务
	 * 
	 * @param context
	 *            Context
	 * @param restart
	 *            是否强制重新初始化服务
	 */
	public static void startService(Context context, boolean restart) {
		Intent intent = new Intent(context, BalancedService.class);
		intent.putExtra(BaseIntent.EXTRA_FORCE_START, restart);
		context.startService(intent);
	}

	/**
	 * 终止服务
	 * 
	 * @param context
	 *            Context
	 */
	public static void stopService(Context context) {
		Intent intent = new Intent(context, BalancedService.class);
		context.stopService(intent);
	}
}
