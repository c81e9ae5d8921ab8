/*
 * Short-lived service that, on each start, reads an action name from the intent and chooses an
 * Action from the current strategy and state. It has NotificationManager show the mode
 * notification, then stops itself. An active night schedule wins over everything; INTELLIGENT and
 * ADVANCED report only a low-battery state, and only other strategies use the intent's action
 * name.
 */
package com.calvetec.savior.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.AggressiveSetting;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.NotificationManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.model.Action;

public class NotificationService extends Service
{
    private String mActionName = "";
    protected NotificationManager mNotificationManager;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        mNotificationManager = NotificationManager.getInstance();
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        if (intent != null )
        {
            // This can be null when the extra is absent; descideAction's TextUtils.isEmpty check
            // treats null as empty.
            mActionName = intent.getStringExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION);
            showNotification(BaseService.getBatteryLevel());
            TrackManager.getInstance().recordAction("mActionName=" + mActionName + ",show notification!");
            stopSelf();
        }
        else
        {
            stopSelf();
        }

        super.onStart(intent, startId);
    }
    
    
    protected Action descideAction(Strategy stategy, int batteryLevel)
    {
        // Stays null when no rule matches, e.g. INTELLIGENT with battery not low returns null and
        // ignores the intent's name.
        Action action = null;
        
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager.isNightScheduleOn())
        {
            action = Action.NightScheduleOn;
        }
        else if (stategy == Strategy.INTELLIGENT)
        {
            AggressiveSetting aggressiveSetting = AggressiveSetting.getInstance();
            int batteryLevelState = aggressiveSetting.getBatteryLevelState();
            if (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW)
            {
                action = Action.BatteryLow;
            }
        }
        else if (stategy == Strategy.ADVANCED)
        {
            AdvancedSetting advancedSetting = AdvancedSetting.getInstance();
            int batteryLevelState = advancedSetting.getBatteryLevelState();
            if (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW)
            {
                action = Action.BatteryLow;
            }
        }
        else
        {
            if(!TextUtils.isEmpty(mActionName))
            {
                try
                {
                    // The name must match a constant exactly; an unknown name throws
                    // IllegalArgumentException, which is caught, leaving action null.
                    action = Action.valueOf(mActionName);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return action;
    }
    
    protected void showNotification(int batteryLevel)
    {
        int strategyValue = StrategyManager.getInstance().getStrategy();
        // Converts the stored integer strategy to its Strategy constant before choosing the
        // action.
        Strategy strategy = Strategy.valueOf(strategyValue);
        mNotificationManager.showModeNotification(strategy, descideAction(strategy, batteryLevel));
    }
}
