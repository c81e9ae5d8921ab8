/*
 * Reacts to system broadcasts for boot, Wi-Fi, network, Bluetooth, battery, mobile data and
 * charger state. On boot it initialises StrategyManager and re-applies the saved strategy. Most
 * other events are mapped to an Action and passed to ScheduleManager.refreshNotificationSchedule,
 * while battery and charger events only update shared state in BaseService and ConfigManager. When
 * Wi-Fi becomes enabled, a WIFIConnectMonitor is started and its outcome arrives later through
 * mWifiConnectListener.
 */
package com.calvetec.savior.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.manager.WIFIConnectMonitor;
import com.calvetec.savior.model.Action;
import com.google.utils.LogHelper;

public class BootReceiver extends BroadcastReceiver {

	private final String TAG = BootReceiver.class.getSimpleName();

	private ScheduleManager mScheduleManager;

	private StrategyManager mStrategyManager;

	/**
	 * These callbacks can arrive after onReceive has returned, so they depend on init() having
	 * filled mScheduleManager on this same instance.
	 */
	private final WIFIConnectMonitor.WIFIConnectListener mWifiConnectListener = new WIFIConnectMonitor.WIFIConnectListener() {

		@Override
		public void onConnectSuccess() {
			mScheduleManager.refreshNotificationSchedule(Action.WIFIConnected);
		}

		@Override
		public void onConnectFail() {
			mScheduleManager.refreshNotificationSchedule(Action.WIFIConnectFail);
		}

	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must run before the branches, because every branch except boot, battery and charger uses
		// mScheduleManager, as does the Wi-Fi connect callback.
		init();
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// Uses StrategyManager.init(context) rather than getInstance(), so at boot the manager
			// is set up from this context before the saved strategy code is executed.
			StrategyManager manager = StrategyManager.init(context);
			int strategy = manager.getStrategy();
			manager.executeStragety(strategy, false);
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra yields -1, which matches no case, so nothing happens. The
			// transitional DISABLING and ENABLING states are ignored, and UNKNOWN is treated as
			// disconnected.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			TrackManager trackManager = TrackManager.getInstance();

			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				trackManager.recordAction("[WIFI State] = WIFI_STATE_DISABLED");
				mScheduleManager.refreshNotificationSchedule(Action.WIFIDisconnected);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				trackManager.recordAction("[WIFI State] = WIFI_STATE_ENABLED");
				// Enabled does not yet mean connected, so the monitor decides and reports success
				// or failure through mWifiConnectListener.
				final WIFIConnectMonitor wifiConnectMonitor = new WIFIConnectMonitor(context);
				wifiConnectMonitor.startMonitor(mWifiConnectListener);
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				mScheduleManager.refreshNotificationSchedule(Action.WIFIDisconnected);
				break;
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			LogHelper.d(TAG, "networkInfo = " + info);
			// A null extra is ignored, as are network types other than Wi-Fi and mobile. Any state
			// other than CONNECTED, including CONNECTING, counts as disconnected.
			if (info != null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					boolean connected = info.getState() == NetworkInfo.State.CONNECTED;
					if (connected)
						mScheduleManager.refreshNotificationSchedule(Action.WIFIConnected);
					else
						mScheduleManager.refreshNotificationSchedule(Action.WIFIDisconnected);
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					boolean connected = info.getState() == NetworkInfo.State.CONNECTED;
					if (connected)
						mScheduleManager.refreshNotificationSchedule(Action.MobileDataConnected);
					else
						mScheduleManager.refreshNotificationSchedule(Action.MobileDataDisconnected);
				}
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

			switch (state) {
			case BluetoothAdapter.STATE_ON:
				TrackManager.getInstance().recordAction("[Bluetooth State] = STATE_ON");
				mScheduleManager.refreshNotificationSchedule(Action.BluetoothEnabled);
				break;
			case BluetoothAdapter.STATE_OFF:
				TrackManager.getInstance().recordAction("[Bluetooth State] = STATE_OFF");
				mScheduleManager.refreshNotificationSchedule(Action.BluetoothDisabled);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				break;
			}
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// Missing extras default to 0. The values are stored without going through
			// BaseService's battery listener, so no onBatteryLevelChange hook runs from here.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			BatteryRefreshService.setBatteryLevel(level);
			BatteryRefreshService.setBatteryStatus(status);
		} else if ("android.intent.action.ANY_DATA_STATE".equals(action) || "android.net.wifi.STATE_CONNECTED_CHANGE".equals(action)) {
			// Only CONNECTED and DISCONNECTED change the schedule; any other data state is
			// ignored.
			Phone.DataState state = Phone.getMobileDataState(intent);
			switch (state) {
			case CONNECTED:
				mScheduleManager.refreshNotificationSchedule(Action.MobileDataConnected);
				break;
			case DISCONNECTED:
				mScheduleManager.refreshNotificationSchedule(Action.MobileDataDisconnected);
				break;
			default:
				break;
			}
		} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			ConfigManager.getInstance().setIsCharging(true);
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			ConfigManager.getInstance().setIsCharging(false);
		}
	}

	/**
	 * Fetches each singleton only once per receiver instance.
	 */
	private void init() {
		if (mScheduleManager == null)
			mScheduleManager = ScheduleManager.getInstance();

		if (mStrategyManager == null)
			mStrategyManager = StrategyManager.getInstance();
	}

}
