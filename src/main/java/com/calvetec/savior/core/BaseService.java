/*
 * Turns device broadcasts into overridable hooks for long-running services. onCreate builds a
 * DeviceStateReceiver, attaches one listener for each event family (screen, battery, power plug,
 * Bluetooth, Wi-Fi) and registers it, and onDestroy unregisters it. Each listener forwards to a
 * method that subclasses override. The screen and battery listeners first record the new value in
 * static fields, which other classes can read through the static getters. Battery hooks fire only
 * when the level differs from the one this instance last forwarded.
 */
package com.calvetec.savior.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvetec.savior.control.DeviceStateReceiver;
import com.calvetec.savior.listener.BatteryStateListener;
import com.calvetec.savior.listener.BluetoothStateListener;
import com.calvetec.savior.listener.PowerPlugListener;
import com.calvetec.savior.listener.ScreenActionListener;
import com.calvetec.savior.listener.WifiStateListener;

public abstract class BaseService extends Service {

	/**
	 * The level, status and screen state are static, so every subclass instance shares them and
	 * callers can read them without a service reference.
	 */
	private static int mBatteryLevel = 0;
	
	/**
	 * Holds the last level passed to this service's onBatteryLevelChange, so each service sees
	 * every change itself. Because it starts at 0, a first report of level 0 does not reach the
	 * hook.
	 */
	private int mOldBatteryLevel = 0;
	
	private static int mBatteryStatus = 0;

	// 0 = screen on, 1 = screen off, 2 = unlocked
	private static int mScreenState = 0;
	
	private DeviceStateReceiver mDeviceStateReceiver;
	
	/**
	 * Stores the new state before calling the hook, so an override that calls getScreenState()
	 * already sees the state it is being told about.
	 */
	private final ScreenActionListener mScreenActionListener = new ScreenActionListener() {

		@Override
		public void onScreenOff() {
			mScreenState = ScreenActionListener.SCREEN_STATE_OFF;
			BaseService.this.onScreenOff();
		}

		@Override
		public void onScreenOn() {
			mScreenState = ScreenActionListener.SCREEN_STATE_ON;
			BaseService.this.onScreenOn();
		}

		@Override
		public void onScreenUnlocked() {
			mScreenState = ScreenActionListener.SCREEN_STATE_UNLOCKED;
			BaseService.this.onScreenUnlocked();
		}
	};
	
	/**
	 * The shared level is updated on every report, but the hook runs only when the level changes
	 * for this instance: reports of 50, 50, 49 call onBatteryLevelChange for 50 and 49 only. The
	 * status is passed on but not stored here; mBatteryStatus is set only through
	 * setBatteryStatus.
	 */
	private final BatteryStateListener mBatteryStateListener = new BatteryStateListener() {

		@Override
		public void onBatteryLevelChange(int status, int level) {
			mBatteryLevel = level;
			if (mOldBatteryLevel != level) {
				BaseService.this.onBatteryLevelChange(status, level);
				mOldBatteryLevel = level;
			}
		}

	};
	
	private final PowerPlugListener mPowerPlugListener = new PowerPlugListener() {

		@Override
		public void onPowerPluginStateChanged(boolean isPlugIn) {
			BaseService.this.onPowerPlugChange(isPlugIn);
		}
	};
	
	private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {

		@Override
		public void onBluetoothTurnningOn() {
			BaseService.this.onBluetoothTurnningOn();
		}

		@Override
		public void onBluetoothTurnningOff() {
			BaseService.this.onBluetoothTurnningOff();
		}

		@Override
		public void onBluetoothON() {
			BaseService.this.onBluetoothON();
		}

		@Override
		public void onBluetoothOFF() {
			BaseService.this.onBluetoothOFF();
		}
		
	};
	
	private final WifiStateListener mWifiStateListener = new WifiStateListener() {

		@Override
		public void onWifiStateUnknown() {
			BaseService.this.onWifiStateUnknown();
		}

		@Override
		public void onWifiConnecting() {
			BaseService.this.onWifiConnecting();
		}

		@Override
		public void onWifiConnected(boolean connected) {
			BaseService.this.onWifiConnected(connected);
		}

		@Override
		public void onWifiDisconnecting() {
			BaseService.this.onWifiDisconnecting();
		}

		@Override
		public void onWifiDisConnected() {
			// The listener's onWifiDisConnected is routed to onWifiDisconnected, so subclasses
			// override the latter spelling.
			BaseService.this.onWifiDisconnected();
		}

		@Override
		public void onWifiReConnect(int reConnectCount) {
			BaseService.this.onWifiReConnect(reConnectCount);
		}
		
	};
	
	public static int getBatteryLevel() {
		return mBatteryLevel;
	}

	/**
	 * Writes the shared level directly without touching mOldBatteryLevel, so no hook runs from
	 * this call.
	 */
	public static void setBatteryLevel(int batteryLevel) {
		mBatteryLevel = batteryLevel;
	}

	public static void setBatteryStatus(int batteryStatus) {
		mBatteryStatus = batteryStatus;
	}
	
	public int getOldBatteryLevel() {
		return mOldBatteryLevel;
	}
	
	/**
	 * Returns null, so the service cannot be bound and works only as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// ApplicationCore is initialised first so code reached from the listeners can use it.
		// Every listener is attached before register(), so broadcasts arriving right after
		// registration reach them.
		ApplicationCore.init(getApplicationContext());
		mDeviceStateReceiver = new DeviceStateReceiver();
		mDeviceStateReceiver.setScreenActionListener(mScreenActionListener);
		mDeviceStateReceiver.setBatteryStateListener(mBatteryStateListener);
		mDeviceStateReceiver.setPowerPlugListener(mPowerPlugListener);
		mDeviceStateReceiver.setBluetoothStateListener(mBluetoothStateListener);
		mDeviceStateReceiver.setWifiStateListener(mWifiStateListener);
		mDeviceStateReceiver.register(getBaseContext());
		super.onCreate();
	}

	public static int getScreenState() {
		return mScreenState;
	}
	
	/**
	 * These hooks do nothing by default; subclasses override only the events they need.
	 */
	public void onScreenOff() {};

	public void onScreenOn() {};

	public void onScreenUnlocked() {};

	public void onBatteryLevelChange(int status, int level) {};
	
	protected void onPowerPlugChange(boolean plugIn) {};
	
	public void onBluetoothTurnningOn() {}

	public void onBluetoothTurnningOff() {}

	public void onBluetoothON() {}

	public void onBluetoothOFF() {}
	
	public void onWifiStateUnknown() {}
	
	public void onWifiConnecting() {}
	
	public void onWifiConnected(boolean connected) {}
	
	public void onWifiDisconnecting() {}
	
	public void onWifiDisconnected() {}
	
	public void onWifiReConnect(int reConnectCount) {};
	
	@Override
	public void onDestroy() {
		// Unregisters with the same base context used in onCreate; mDeviceStateReceiver exists
		// only once onCreate has run.
		mDeviceStateReceiver.unregister(getBaseContext());
		super.onDestroy();
	}
	
	
}
