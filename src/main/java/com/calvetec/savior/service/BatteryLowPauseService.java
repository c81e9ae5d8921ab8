/*
 * Turns on Wi-Fi and mobile data with a long toast. It then marks the battery-level state NORMAL
 * for the current strategy when that is INTELLIGENT or ADVANCED, and stops itself within the same
 * start call.
 */
package com.calvetec.savior.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.AggressiveSetting;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.easy.battery.saver.R;

/**
 * 强制打开网络并提示用户，同时把当前策略的电量状态设为 2，然后结束自身。
 */
public class BatteryLowPauseService extends BaseService {

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		forceConnectNetwork(this);
		int strategy = StrategyManager.getInstance().getStrategy();
		// Once the state is NORMAL, AggressiveService no longer treats the level as LOW. A later
		// rise does not restore its backup, and a later fall below the threshold runs its
		// low-battery handling again. Any other strategy gets only the network and the toast.
		if (strategy == Strategy.INTELLIGENT.getValue()) {
			AggressiveSetting aggressiveSetting = AggressiveSetting.getInstance();
			aggressiveSetting.setBatteryLevelState(AggressiveSetting.BATTERY_LEVEL_NORMAL);
		} else if (strategy == Strategy.ADVANCED.getValue()) {
			AdvancedSetting advancedSetting = AdvancedSetting.getInstance();
			advancedSetting.setBatteryLevelState(AdvancedSetting.BATTERY_LEVEL_NORMAL);
		}
		stopSelf();

	}

	private void forceConnectNetwork(Context context) {
		DeviceControler.enableWifi(context);
		DeviceControler.enableMobileNetwork(context);
		Toast.makeText(context, R.string.connecting_tips, Toast.LENGTH_LONG).show();
	}
}
