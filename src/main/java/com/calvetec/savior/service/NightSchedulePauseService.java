/*
 * Started to pause the night schedule, with all work done synchronously in onStart before
 * stopSelf. For the INTELLIGENT or ADVANCED strategy it starts the night-end schedule. It then
 * turns Wi-Fi and mobile data back on. If the strategy's delay ends before the night does, an RTC
 * alarm restarts the night schedule at that time. Finally it clears the night-schedule flag in
 * ConfigManager.
 */
package com.calvetec.savior.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.model.NightSchedule;
import com.calvetec.savior.model.TrafficThreshold;
import com.calvetec.savior.utils.TimeUtils;
import com.easy.battery.saver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NightSchedulePauseService extends BaseService {
    private StrategyManager mStrategyManager;
    private ScheduleManager mScheduleManager;
    /**
     * Used only to format times for the track log.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");

    @Override
    public void onCreate() {
        super.onCreate();
        mStrategyManager = StrategyManager.getInstance();
        mScheduleManager = ScheduleManager.getInstance();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The stored strategy value is read once and used by both the night-end and rescheduling
        // steps.
        int strategy = mStrategyManager.getStrategy();
        executeNightEndSchedule(this, strategy);
        forceConnectNetwork(this);
        scheduleNext(this, strategy);
        //set night schedule clear
        ConfigManager.getInstance().setNightScheduleOn(false);
        // Stops once the steps above return, so each start is handled once.
        stopSelf();
    }

    /**
     * Execute night end schedule, so will start "Night End Schedule"
     */
    private void executeNightEndSchedule(Context context, int strategy) {
        //should execute night end schedule
        if (strategy == Strategy.INTELLIGENT.getValue()) {
            // Other strategy values skip the night-end step but still reconnect and reschedule.
            NightScheduleService.startNightEndSchedule(context, Strategy.INTELLIGENT);
        } else if (strategy == Strategy.ADVANCED.getValue()) {
            NightScheduleService.startNightEndSchedule(context, Strategy.ADVANCED);
        }
    }

    /**
     * force to device connect to network
     */
    private void forceConnectNetwork(Context context) {
        DeviceControler.enableWifi(context);
        DeviceControler.enableMobileNetwork(context);
        Toast.makeText(context, R.string.connecting_tips, Toast.LENGTH_LONG).show();
    }

    /**
     * Will schedule this night's sleeping later, unless the night ends first.
     */
    private void scheduleNext(Context context, int strategyValue) {
        Strategy strategy = Strategy.valueOf(strategyValue);
        // An unknown strategy value gives no Strategy, so no alarm is set.
        if (strategy != null) {
            float startTime = strategy.getNightScheduleStartHour();
            float endTime = strategy.getNightScheduleEndHour();
            long nightDelayTime = strategy.getNightScheduleDelayTime();
            long traffic = 0;
            long duration = 0;
            // Traffic and duration stay 0 when the strategy has no threshold.
            TrafficThreshold trafficThreshold = strategy.getTrafficThreshold();
            if (trafficThreshold != null) {
                traffic = trafficThreshold.mTraffic;
                duration = trafficThreshold.mDuration;
            }
            long nightEndMilliSeconds = TimeUtils.calculateFutureTime(endTime);
            long delayNightStartMilliSeconds = System.currentTimeMillis() + nightDelayTime;
            TrackManager trackManager = TrackManager.getInstance();
            // Example: paused at 01:00 with a two-hour delay, the restart falls at 03:00; if the
            // end resolves to 06:00, the alarm is set. A six-hour delay reaches 07:00 and is only
            // logged.
            if (delayNightStartMilliSeconds < nightEndMilliSeconds) {
                trackManager.recordAction("[Night Schedule] will DELAY start at " + mSimpleDateFormat.format(new Date(delayNightStartMilliSeconds)));
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The Bundle carries the start and end hours, the delay and the threshold values
                // for the pending intent built by ScheduleManager.
                Bundle b = NightSchedule.formatSchedule(2, startTime, endTime, nightDelayTime, traffic, duration);
                PendingIntent nextIntent = ScheduleManager.generateNightSchedulePendingIntent(context, b);
                // RTC does not wake the device; the restart is delivered once the device is next
                // awake.
                am.set(AlarmManager.RTC, delayNightStartMilliSeconds, nextIntent);
            } else {
                //ignore do night schedule
                trackManager.recordAction("[Night Schedule] will end at " + mSimpleDateFormat.format(new Date(nightEndMilliSeconds)) + ",won't delay this [Night Schedule]");
            }
        }
    }
}
