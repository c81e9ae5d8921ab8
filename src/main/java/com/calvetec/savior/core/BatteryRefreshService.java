/*
 * Keeps the battery figure in the mode notification current. Each level change from BaseService
 * either refreshes the notification at once or, while mNoRefreshInScreenOff is set and the screen
 * is off, is only logged. Turning the screen on then redraws with the shared level, so the
 * notification catches up. Each refresh reads the current strategy and picks an Action, which the
 * notification manager shows along with that strategy.
 */
package com.calvetec.savior.core;

import com.calvetec.savior.listener.ScreenActionListener;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.AggressiveSetting;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.NotificationManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.model.Action;

/**
 * only refresh battery level & refresh strategy item status.
 */
public abstract class BatteryRefreshService extends BaseService {

	/**
	 * Set to true in onCreate; when false, every level change refreshes the notification
	 * regardless of screen state.
	 */
	protected boolean mNoRefreshInScreenOff;
	
	protected NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		// Set before super.onCreate(), whose receiver may report the battery at once.
		mNotificationManager = NotificationManager.getInstance();
		mNoRefreshInScreenOff = true;
		super.onCreate();
	}

	@Override
	public void onScreenOn() {
		// Uses the static getBatteryLevel() because level changes while the screen was off updated
		// it without redrawing. For example, 80 at screen off and 76 at screen on shows 76.
		super.onScreenOn();
		if (mNoRefreshInScreenOff) {
			TrackManager.getInstance().recordAction("screen on : refresh notification battery level!");
			showNotification(getBatteryLevel());
		}
	}

	@Override
	public void onBatteryLevelChange(int status, int level) {
		super.onBatteryLevelChange(status, level);
		if (mNoRefreshInScreenOff) {
			// 1 = screen off
			if (getScreenState() != ScreenActionListener.SCREEN_STATE_OFF) {
				TrackManager.getInstance().recordAction("battery changed new battery=" + level + " : refresh notification battery level!");
				showNotification(level);
			} else {
				TrackManager.getInstance().recordAction("battery changed new battery=" + level + " ：screen off, don't refresh notification battery level!");
			}
		}else {
			showNotification(level);
			TrackManager.getInstance().recordAction("battery changed new battery=" + level + " : refresh notification battery level!");
		}

	}
	
	/**
	 * Converts the stored strategy code with Strategy.valueOf and passes the chosen Action, which
	 * may be null, together with the strategy.
	 */
	protected void showNotification(int currentBatteryLevel) {
		int code = StrategyManager.getInstance().getStrategy();
		Strategy strategy = Strategy.valueOf(code);
		mNotificationManager.showModeNotification(strategy, descideAction(strategy, currentBatteryLevel));
	}
	
	/**
	 * A night schedule takes precedence over any strategy. Otherwise INTELLIGENT and ADVANCED each
	 * check their own settings for a low battery state and yield BatteryLow. Every other case,
	 * including a state that is not low, returns null.
	 */
	protected Action descideAction(Strategy stategy, int currentBatteryLevel) {
		Action action = null;
		ConfigManager configManager = ConfigManager.getInstance();
		if (configManager.isNightScheduleOn()) {
			action = Action.NightScheduleOn;
		} else if (stategy == Strategy.INTELLIGENT) {
			AggressiveSetting appSetting = AggressiveSetting.getInstance();
			int batteryLevelState = appSetting.getBatteryLevelState();
			// 1 = low battery level
			if (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW) {
				action = Action.BatteryLow;
			}
		} else if (stategy == Strategy.ADVANCED) {
			AdvancedSetting conf = AdvancedSetting.getInstance();
			int batteryLevelState = conf.getBatteryLevelState();
			if (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW) {
				action = Action.BatteryLow;
			}
		} else {
			action = null;
		}
		return action;
	}
		
}
