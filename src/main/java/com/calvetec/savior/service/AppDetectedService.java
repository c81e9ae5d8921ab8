/*
 * Base for services that react to apps being launched or closed. onCreate adds two actions to the
 * shared AppCollector, and each event they report is handed to the subclass's onAppLaunch or
 * onAppClose. Collecting starts on onStart and when the screen turns on. It stops when the screen
 * turns off and on destroy, so no app events are collected while the screen is off.
 */
package com.calvetec.savior.service;

import android.content.Intent;
import android.os.IBinder;

import com.calvetec.savior.collectors.AbstractCollector;
import com.calvetec.savior.collectors.AppActionListener;
import com.calvetec.savior.collectors.AppCloseAction;
import com.calvetec.savior.collectors.AppCollector;
import com.calvetec.savior.collectors.AppLaunchAction;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BatteryRefreshService;
import com.google.utils.LogHelper;

import java.util.ArrayList;

/**
 * 每一个需要监测APP开启和关闭动作的服务都应该继承于该类
 */
public abstract class AppDetectedService extends BatteryRefreshService {
	private final ArrayList<AbstractCollector> mCollectors = new ArrayList<AbstractCollector>();
	private final AppActionListener mAppLaunchActionListener = new AppActionListener() {

		@Override
		public void onActionHappen(String pkgName, long time) {
			onAppLaunch(pkgName, time);
		}
	};
	private final AppActionListener mAppCloseActionListener = new AppActionListener() {

		@Override
		public void onActionHappen(String pkgName, long time) {
			onAppClose(pkgName, time);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ensureCollectors();
	}

	private void ensureCollectors() {
		// Each onCreate adds the shared collector instance to this list.
		mCollectors.add(initLogCollector());
	}

	private AppCollector initLogCollector() {
		AppCollector appCollector = AppCollector.getInstance(getApplicationContext());
		appCollector.addAction(new AppLaunchAction(mAppLaunchActionListener));
		appCollector.addAction(new AppCloseAction(mAppCloseActionListener));
		return appCollector;
	}

	private void startCollectors() {
		LogHelper.d(BaseIntent.TAG, "startCollectors");
		// Collectors already running are skipped, so repeated onStart calls or screen-on events do
		// not call collect() twice.
		for (final AbstractCollector collector : mCollectors) {
			if (!collector.isRunning()) {
				collector.collect();
			}
		}
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		stopCollectors();
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		startCollectors();
	}

	private void stopCollectors() {
		LogHelper.d(BaseIntent.TAG, "stopCollectors");
		for (final AbstractCollector collector : mCollectors) {
			// cancel is called on every collector, running or not.
			collector.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCollectors();
		// The shared collector keeps its actions, so this service's are dropped with it.
		AppCollector.getInstance(getApplicationContext()).removeAllAction();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startCollectors();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 当APP开启的时候触发
	 * 
	 * @param packageName
	 *            App的包名
	 * @param time
	 *            触发时间
	 */
	public abstract void onAppLaunch(String packageName, long time);

	/**
	 * 当App关闭的时候触发
	 * 
	 * @param packageName
	 *            App的包名
	 * @param time
	 *            触发时间
	 */
	public abstract void onAppClose(String packageName, long time);

}
