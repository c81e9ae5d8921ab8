/*
 * Drives timed work through AlarmManager. A repeating sleep schedule is handled by
 * ScheduleService, a notification refresh every five minutes by NotificationService, and daily
 * night-schedule start and end alarms by NightScheduleService. Intervals, durations, night hours
 * and traffic thresholds are read from a Strategy and packed into Bundles sent as intent extras.
 * Each kind of alarm uses a fixed PendingIntent request code, so starting one again replaces the
 * earlier alarm, and the stop methods cancel by building an equal intent filled with -1 values.
 * init must be called once before getInstance returns non-null.
 */
package com.calvetec.savior.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.model.Action;
import com.calvetec.savior.model.NightSchedule;
import com.calvetec.savior.model.Schedule;
import com.calvetec.savior.model.TrafficThreshold;
import com.calvetec.savior.service.NightScheduleService;
import com.calvetec.savior.service.NotificationService;
import com.calvetec.savior.service.ScheduleService;
import com.calvetec.savior.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleManager {

    /**
     * Every scheduling and cancelling method skips its alarm work when this is null.
     */
    private final AlarmManager mAlarmManager;

    
    private static ScheduleManager sInstance;

    private final Context mContext;
    
    /**
     * Used only to format the night-schedule trigger times in log entries, in the device's default
     * time zone.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");

    /** 通知栏刷新间隔 */
    private static final long NOTIFICATION_INTERVAL = 5 * 60 * 1000;

    /**
     * Fixed request code, so every notification PendingIntent refers to the same alarm.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 7878;
    
    private ScheduleManager(Context context) {
        mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
        mSimpleDateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; later calls return it and
     * ignore their Context.
     */
    public synchronized static ScheduleManager init(Context context) {
        if (sInstance == null) {
            sInstance = new ScheduleManager(context);
        }
        return sInstance;
    }

    public synchronized static ScheduleManager getInstance() {
        return sInstance;
    }
    
    /**
     * Schedule扫描时间间隔
     * @param scheduleInterval 启动关闭设备的时间间隔
     * @param scheduleDuration 持续时间
     * @param trafficData 流量 
     * @param trafficDuration 持续时间
     */
    public void startSleepSchedule(long scheduleInterval, long scheduleDuration,
            long trafficData, long trafficDuration) {
        // The first run is at the current time and then every scheduleInterval milliseconds; an
        // interval of 1800000 fires now and every 30 minutes after that. Request code 1000 is
        // fixed, so a new call replaces the previous sleep schedule and its data.
        if (mAlarmManager != null) {
            Bundle schedule = Schedule.formatSleepSchedule(scheduleInterval, scheduleDuration,
                    trafficData, trafficDuration);
            PendingIntent pendIntent = generateSleepSchedulePendingIntent(schedule);
            mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    scheduleInterval, pendIntent);
        }
    }

    /**
     * Stops the running service even when no AlarmManager is available. The cancel still matches
     * the scheduled alarm even though its Bundle holds -1 values, because alarm matching ignores
     * intent extras.
     */
    public void stopSleepSchedule() {
        ScheduleService.stopService(mContext);
        if (mAlarmManager != null) {
            Bundle schedule = Schedule.formatSleepSchedule(-1, -1, -1, -1);
            mAlarmManager.cancel(generateSleepSchedulePendingIntent(schedule));
        }
    }
    
    /**
     * 每5分钟刷新通知栏
     */
    public void refreshNotificationSchedule(Action action) {
        // Fires at once and then every five minutes. Calling again with another action replaces
        // the alarm, and FLAG_UPDATE_CURRENT replaces its action extra.
        if (mAlarmManager != null) {
            Context context = mContext;
            mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    NOTIFICATION_INTERVAL, generateNotificationPendingIntent(context, action));
        }
    }

    /**
     * The null action only changes the extra, which alarm matching ignores.
     * NotificationManager.init must have run, since the visible notification is removed through
     * its instance.
     */
    public void stopNotificationSchedule() {
        if (mAlarmManager != null) {
            Context context = mContext;
            mAlarmManager.cancel(generateNotificationPendingIntent(context, null));
            NotificationManager.getInstance().cancelModeNotification();
        }
    }

    /**
     * A null action is sent as an empty string. Every call is logged, including the one made while
     * stopping, which records the action as null.
     */
    private PendingIntent generateNotificationPendingIntent(Context context, Action action) {
        Intent intent = new Intent(context, NotificationService.class);
        String actionName = "";
        if(action != null) {
            actionName = action.toString();
        }
        intent.putExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION, actionName);
        TrackManager.getInstance().recordAction("Schedule Notification at Action: "+ action);
        return PendingIntent.getService(context, REQUEST_CODE_NOTIFICATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * 开始定时切换模式
     */
    public void startBalancedSchedule() {
        // Uses the GENERAL strategy's interval and duration; without a traffic threshold, both
        // traffic values are sent as 0.
        long scheduleInterval = Strategy.GENERAL.getScheduleInterval();
        long duration = Strategy.GENERAL.getScheduleDuration();
        long trafficData = 0;
        long trafficDuration = 0;
        TrafficThreshold threshold = Strategy.GENERAL.getTrafficThreshold();
        if (threshold != null) {
            trafficData = threshold.mTraffic;
            trafficDuration = threshold.mDuration;
        }
        startSleepSchedule(scheduleInterval, duration, trafficData, trafficDuration);
    }

    /**
     * 开始定时切换模式
     */
    public void startAggressiveSchedule() {
        // Same steps as the balanced schedule, but with the INTELLIGENT strategy's values.
        long scheduleInterval = Strategy.INTELLIGENT.getScheduleInterval();
        long duration = Strategy.INTELLIGENT.getScheduleDuration();
        long trafficData = 0;
        long trafficDuration = 0;
        TrafficThreshold threshold = Strategy.INTELLIGENT.getTrafficThreshold();
        if (threshold != null) {
            trafficData = threshold.mTraffic;
            trafficDuration = threshold.mDuration;
        }
        startSleepSchedule(scheduleInterval, duration, trafficData, trafficDuration);
    }
    
    /**
     * Schedules nothing when the advanced schedule is disabled, and leaves any earlier sleep alarm
     * running. Traffic values are read only when traffic is enabled, and the threshold must then
     * be non-null; otherwise both stay 0.
     */
    public void startAdvancedSchedule() {
        boolean isAutoEnable = Strategy.ADVANCED.isScheduleEnable();
        if (isAutoEnable) {
            long scheduleInterval = Strategy.ADVANCED.getScheduleInterval();
            long duration = Strategy.ADVANCED.getScheduleDuration();
            long trafficData = 0;
            long trafficDuration = 0;
            if(Strategy.ADVANCED.isTrafficEnable()){
                TrafficThreshold threshold = Strategy.ADVANCED.getTrafficThreshold();
                trafficData = threshold.mTraffic;
                trafficDuration = threshold.mDuration;
            }
            startSleepSchedule(scheduleInterval, duration, trafficData, trafficDuration);
        }
    }

    /**
     * The Bundle is sent under sleep.schedule.data for ScheduleService. FLAG_CANCEL_CURRENT
     * cancels any earlier PendingIntent with request code 1000 before making the new one, so the
     * alarm carries the newest Bundle.
     */
    private PendingIntent generateSleepSchedulePendingIntent(Bundle bundle) {
        Intent intent = new Intent(mContext, ScheduleService.class);
        intent.putExtra("sleep.schedule.data", bundle);
        return PendingIntent.getService(mContext, 1000,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 启动夜间定时任务
     */
    private void startNightSchedule(float startHour, float endHour,
            long scheduleInterval, long delayTime, long trafficData, long trafficDuration) {
        // Sets two alarms that each repeat every scheduleInterval from their own first trigger
        // time: type 0 from the start hour and type 1 from the end hour, both carrying the full
        // schedule data. Running this again replaces both alarms, since their request codes are
        // fixed.
        if (mAlarmManager != null) {
            long startTriggleTime = TimeUtils.calculateFutureTime(startHour);
            TrackManager trackManager = TrackManager.getInstance();
            trackManager.recordAction("[Night Schedule] will start at "
                    + mSimpleDateFormat.format(new Date(startTriggleTime)));
            long endTriggleTime = TimeUtils.calculateFutureTime(endHour);
            trackManager.recordAction("[Night Schedule] will end at " + mSimpleDateFormat.format(new Date(endTriggleTime)));
            Bundle bundleStartSchedule = NightSchedule.formatSchedule(0, startHour, endHour,
                    delayTime, trafficData, trafficDuration);
            Bundle bundleEndSchedule = NightSchedule.formatSchedule(1, startHour, endHour,
                    delayTime, trafficData, trafficDuration);
            PendingIntent pendIntentStart = generateNightSchedulePendingIntent(mContext, bundleStartSchedule);
            PendingIntent pendIntentEnd = generateNightSchedulePendingIntent(mContext, bundleEndSchedule);
            mAlarmManager.setRepeating(AlarmManager.RTC, startTriggleTime,
                    scheduleInterval, pendIntentStart);
            mAlarmManager.setRepeating(AlarmManager.RTC, endTriggleTime, 
                    scheduleInterval, pendIntentEnd);
        }
    }
    
    /**
     * Clears the night-on flag and sets the INTELLIGENT strategy's daily alarms.
     * recoverNightSchedule then starts NightScheduleService at once, so the service runs now as
     * well as at the alarm times.
     */
    public void startAggressiveNightSchedule(){
        ConfigManager.getInstance().setNightScheduleOn(false);
        float startHour = Strategy.INTELLIGENT.getNightScheduleStartHour();
        float endHour = Strategy.INTELLIGENT.getNightScheduleEndHour();
        long delayTime = Strategy.INTELLIGENT.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficDuration = 0;
        TrafficThreshold trafficThreshold = Strategy.INTELLIGENT.getTrafficThreshold();
        if(trafficThreshold != null){
            trafficData = trafficThreshold.mTraffic;
            trafficDuration = trafficThreshold.mDuration;
        }
        startNightSchedule(startHour, endHour, AlarmManager.INTERVAL_DAY, delayTime, trafficData, trafficDuration);
        ScheduleManager.recoverNightSchedule(mContext, Strategy.INTELLIGENT);
    }
    
    /**
     * Stopping first clears all three night alarms and the service, so turning the advanced night
     * schedule off leaves nothing scheduled. The traffic threshold must be non-null when traffic
     * is enabled.
     */
    public void startAdvancedNightSchedule(){
        stopNightSchedule();
        ConfigManager.getInstance().setNightScheduleOn(false);
        float startHour = Strategy.ADVANCED.getNightScheduleStartHour();
        float endHour = Strategy.ADVANCED.getNightScheduleEndHour();
        long delayTime = Strategy.ADVANCED.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficDuration = 0;
        if(Strategy.ADVANCED.isTrafficEnable()){
            final TrafficThreshold trafficThreshold = Strategy.ADVANCED.getTrafficThreshold();
            trafficData = trafficThreshold.mTraffic;
            trafficDuration = trafficThreshold.mDuration;
        }
        // The daily alarms and the immediate service start both need the night schedule enabled.
        if(Strategy.ADVANCED.isNightScheduleEnable()){
            startNightSchedule(startHour, endHour, AlarmManager.INTERVAL_DAY, delayTime, trafficData, trafficDuration);
            ScheduleManager.recoverNightSchedule(mContext, Strategy.ADVANCED);
        }
        else{
            TrackManager trackManager = TrackManager.getInstance();
            trackManager.recordAction("Night Schedule disable");
        }
    }
    
    /**
     * Static, so it can be called without an instance. It clears the night-on flag and starts
     * NightScheduleService at once with type 0 and the strategy's hours, delay and traffic values;
     * without a threshold, both traffic values are 0. It sets no alarms.
     */
    public static void recoverNightSchedule(Context context, Strategy strategy) {
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.setNightScheduleOn(false);
    
        float startHour = strategy.getNightScheduleStartHour();
        float endHour = strategy.getNightScheduleEndHour();
        long delayTime = strategy.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficDuration = 0;
        TrafficThreshold trafficThreshold = strategy.getTrafficThreshold();
        if (trafficThreshold != null) {
            trafficData = trafficThreshold.mTraffic;
            trafficDuration = trafficThreshold.mDuration;
        }
        NightScheduleService.startService(context, 0, startHour, endHour,
                delayTime, trafficData, trafficDuration);
    }

    /**
     * Cancels the start, end and delay alarms (types 0, 1 and 2); the -1 values do no harm because
     * matching ignores extras and each type has its own request code. Stopping the service and
     * clearing the flag happen even when no AlarmManager is available.
     */
    public void stopNightSchedule() {
        if (mAlarmManager != null) {
            Bundle bundleStartSchedule = NightSchedule.formatSchedule(0, -1, -1, -1, -1, -1);
            Bundle bundleEndSchedule = NightSchedule.formatSchedule(1, -1, -1, -1, -1, -1);
            Bundle bundleDelaySchedule = NightSchedule.formatSchedule(2, -1, -1, -1, -1, -1);
            mAlarmManager.cancel(generateNightSchedulePendingIntent(mContext, bundleStartSchedule));
            mAlarmManager.cancel(generateNightSchedulePendingIntent(mContext, bundleEndSchedule));
            mAlarmManager.cancel(generateNightSchedulePendingIntent(mContext, bundleDelaySchedule));
        }
        NightScheduleService.stopService(mContext);
        ConfigManager.getInstance().setNightScheduleOn(false);
    }

    /**
     * Maps the Bundle's type to a request code, 0 to 2000, 1 to 3000 and 2 to 4000, so the three
     * kinds stay separate alarms. A Bundle without the type key counts as type 0, and a null
     * Bundle or any other type returns null. FLAG_CANCEL_CURRENT cancels the earlier PendingIntent
     * of that kind first.
     */
    public static PendingIntent generateNightSchedulePendingIntent(Context context,
            Bundle bundle) {
        PendingIntent pendingIntent = null;
        if (bundle != null) {
            Intent intent = new Intent(context, NightScheduleService.class);
            int scheduleType = bundle.getInt("night.schedule.type",
                    0);
            intent.putExtra("night.schedule.data", bundle);
            switch (scheduleType) {
                case 0:
                    pendingIntent = PendingIntent.getService(context, 2000,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    break;
                case 1:
                    pendingIntent = PendingIntent.getService(context, 3000,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    break;
                case 2:
                    pendingIntent = PendingIntent.getService(context, 4000,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    break;
                default:
                    break;
            }
        }
        return pendingIntent;
    }

}
