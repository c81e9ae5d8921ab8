/*
 * Runs a night power-saving window: each start intent carries a bundle with start and end hours, a
 * delay, a traffic threshold with its sampling window, and a schedule type. Types 0 and 2 first
 * check that the current time is inside the window. They then count received bytes for
 * mTrafficTime ms. Busy traffic re-arms an AlarmManager alarm that comes back as a type 2 start
 * after mDelayDuration. Quiet traffic saves the Wi-Fi, mobile data, auto sync and Bluetooth states
 * to a per-strategy SettingBackup and switches them off. Type 1, an out-of-window start and
 * stopService restore those saved states and clear the night-schedule flag.
 */
package com.calvetec.savior.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.SettingBackup;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.model.NightSchedule;
import com.calvetec.savior.model.TrafficThreshold;
import com.calvetec.savior.utils.TimeUtils;
import com.telnotra.net.utils.TrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NightScheduleService extends Service
{
    /**
     * Posted when the sampling window ends; the handler answers it with executeNightStartPlan.
     */
    private static final int MSG_TRAFFIC_DETECTED = 10;
    
    private ConfigManager mConfigManager;
    
    private ScheduleManager mScheduleManager;
    /**
     * Hours are fractional floats, so 23.5 means 23:30; both are compared with the current time in
     * checkExcuteByTime.
     */
    private float mStartHour = 0;
    private float mEndHour = 0;
    /**
     * Milliseconds to push the start back when traffic is too high; delaySchedule adds it to the
     * current time.
     */
    private long mDelayDuration = 0;
    /**
     * Byte threshold for one sampling window: more received bytes than this during mTrafficTime
     * counts as busy.
     */
    private long mTrafficData = 0;
    /**
     * Length of the sampling window in ms, used directly as the handler delay.
     */
    private long mTrafficTime = 0;
    /**
     * 0 and 2 take the start path (delaySchedule sends 2), 1 takes the end path, and any other
     * value only stops the service.
     */
    private int mScheduleType = 0;
    /**
     * Receive-byte counter baseline; getReceiveBytes subtracts it and then moves it forward.
     */
    private long mPreTrafficData = 0;
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * executeNightStartPlan runs on that thread.
     */
    private final Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_TRAFFIC_DETECTED:
                    executeNightStartPlan();
                    break;
                
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Used only to format alarm and end times in delaySchedule's log lines.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
        mConfigManager = ConfigManager.getInstance();
        mScheduleManager = ScheduleManager.getInstance();
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        TrackManager trackManager = TrackManager.getInstance();
        trackManager.recordAction("Start [Night Schedule]");
        
        // This must run before the branch below, which reads the fields it fills. With no bundle
        // the fields keep earlier values; on a first start they stay 0, giving type 0 with start
        // equal to end, which checkExcuteByTime rejects.
        extraIntentData(intent);
        if (mScheduleType == 0 || mScheduleType == 2)
        {   
            boolean isLegal = checkExcuteByTime();
            if (isLegal)
            {
                trackManager.recordAction("start [Night Schedule] real begin");
                beginTrafficMonitor();
            }
            else
            {
                trackManager.recordAction("start [Night Schedule] canceled");
                // Outside the window, anything a previous night start switched off is restored
                // rather than left off.
                executeNightEndPlan(getBaseContext());
                stopSelf();
            }
        }
        else if (mScheduleType == 1)
        {
            trackManager.recordAction("[Night Schedule] end");
            executeNightEndPlan(getBaseContext());
            stopSelf();
        }
        else
        {
            stopSelf();
        }
        
        super.onStart(intent, startId);
    }
    
    private void beginTrafficMonitor()
    {
        // Baseline taken now; when the message fires mTrafficTime later, executeNightStartPlan
        // measures what arrived in between.
        mPreTrafficData = TrafficStats.getTotalRxBytesInSafeMode();
        TrackManager.getInstance().recordAction("Disconnect [WIFI][Mobile Data][AutoSync][Bluetooth] in " + mTrafficTime / 1000 + "s");
        // With the default 10000 ms this logs "in 10s".
        mHandler.sendEmptyMessageDelayed(MSG_TRAFFIC_DETECTED, mTrafficTime);
    }
    
    private long getReceiveBytes()
    {
        long currentTrafficData = TrafficStats.getTotalRxBytesInSafeMode();
        // Only the bytes since the last baseline count, e.g. 5,000,000 then 5,012,000 gives
        // 12,000, and the baseline then moves to the new reading.
        long receiveBytes = currentTrafficData - mPreTrafficData;
        mPreTrafficData = currentTrafficData;
        
        return receiveBytes;
    }
    
    private boolean checkExcuteByTime()
    {
        boolean isLegal = true;
        
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMin = calendar.get(Calendar.MINUTE);
        
        // Fractional hours with seconds dropped, e.g. 22:45 becomes 22.75.
        float nowTime = nowHour + nowMin / 60.0f;
        
        // like 22 to 6
        if (mStartHour > mEndHour)
        {
            // For an overnight window a start is refused only when strictly after the end and more
            // than 0.1 h (6 minutes) before the start. With 23.5 to 6: 12:00 is refused, 23:27
            // (23.45) passes, and 6:00 exactly passes.
            if ((nowTime > mEndHour) && nowTime < (mStartHour - 0.1f))
            {
                isLegal = false;
            }
        }
        // like 9 to 18
        else if (mStartHour < mEndHour)
        {
            // For a same-day window the same 0.1 h early tolerance applies: with 9 to 18, 8:55
            // (8.917) passes, 8:50 (8.833) is refused and 18:01 is refused.
            if (nowTime < (mStartHour - 0.1f) || nowTime > mEndHour)
            {
                isLegal = false;
            }
        }
        // start equals end
        else
        {
            // Equal hours give an empty window, so the schedule never starts.
            isLegal = false;
        }
        
        TrackManager.getInstance().recordAction("[Night Schedule]checkExcuteByTime: startHour=" +  mStartHour + ",endHour=" + mEndHour + ",nowTime=" + nowTime);
        
        return isLegal;
    }
    
    private void extraIntentData(Intent intent)
    {
        try
        {
            // When the intent is null, stopSelf is only requested; onStart still goes on to branch
            // on the fields as they stand.
            if (intent != null)
            {
                Bundle bundle = intent.getBundleExtra("night.schedule.data");
                if (bundle != null)
                {
                    // Defaults apply per missing key: 23:30 to 6:00, a one-hour delay, 10240 bytes
                    // per 10 s, and type 0.
                    mStartHour = bundle.getFloat("night.schedule.start.hour", 23.5f);
                    mEndHour = bundle.getFloat("night.schedule.end.hour", 6.0f);
                    mDelayDuration = bundle.getLong("night.schedule.delay.time", 3600000L);
                    mTrafficData = bundle.getLong("night.schedule.traffic.data", 10240L);
                    mTrafficTime = bundle.getLong("night.schedule.traffic.time", 10000L);
                    mScheduleType = bundle.getInt("night.schedule.type", 0);
                }
            }
            else
            {
                stopSelf();
            }
        } catch (Exception e)
        {
            // An exception partway through leaves the fields read before it updated, and the
            // service is asked to stop.
            e.printStackTrace();
            stopSelf();
        }
    }
    
    private void executeNightStartPlan()
    {
        Context context = getBaseContext();
        // Covers the whole window since beginTrafficMonitor, because nothing else moves the
        // baseline in between.
        long receiveBytes = getReceiveBytes();
        TrackManager trackManager = TrackManager.getInstance();
        // The test is strictly greater, so traffic equal to the threshold counts as quiet; with a
        // 10240 threshold, 12000 bytes delays the start.
        if (receiveBytes > mTrafficData)
        {
           trackManager.recordAction("Detected [Traffic]=" + TrafficThreshold.parseThreshold(receiveBytes, mTrafficTime) + " > " + TrafficThreshold.parseThreshold(mTrafficData, mTrafficTime));
           delaySchedule();
        }
        else
        {
            SettingBackup settingBackup = null;
            trackManager.recordAction("Detected [Traffic]=" + TrafficThreshold.parseThreshold(receiveBytes, mTrafficTime) + " <= " + TrafficThreshold.parseThreshold(mTrafficData, mTrafficTime));
            boolean wifiEnable = DeviceControler.isWifiEnable(context);
            // Only INTELLIGENT and ADVANCED have a backup; other strategies skip switching and the
            // flag, but still stop the sleep schedule below.
            int strategy = StrategyManager.getInstance().getStrategy();
            if(strategy == Strategy.INTELLIGENT.getValue())
            {
                settingBackup = SettingBackup.AggressiveNightScheduleSavedItem;
            }
            else if( strategy == Strategy.ADVANCED.getValue())
            {
                settingBackup = SettingBackup.AdvancedNightScheduleSavedItem;
            }
            
            if(settingBackup != null)
            {
                // Each state is saved before it is switched off, so the end plan restores exactly
                // what was on; items already off are saved as false and stay off.
                settingBackup.saveWifiPreState(wifiEnable);
                if (wifiEnable)
                {
                    DeviceControler.disableWifi(context);
                }
                
                boolean mobileEnable = DeviceControler.isMobileNetworkEnable(context);
                settingBackup.saveMobilePreState(mobileEnable);
                if (mobileEnable)
                {
                    DeviceControler.disableMobileNetwork(context);
                }
                
                boolean autosyncEnable = DeviceControler.isAutoSyncEnable();
                settingBackup.saveAutoSyncPreState(autosyncEnable);
                if (autosyncEnable)
                {
                    DeviceControler.disableAutoSync();
                }
                
                boolean bluetoothEnable = DeviceControler.isBluetoothEnable();
                settingBackup.saveBluetoothPreState(bluetoothEnable);
                if (bluetoothEnable)
                {
                    DeviceControler.disableBluetooth();
                }
                
                // Persists all four saved states at once, so it must come after the last save.
                settingBackup.comit(context);
                trackManager.recordAction("Save state of [WIFI]=" + wifiEnable + ";[Mobile Data]=" + mobileEnable + ";[AutoSync]=" + autosyncEnable + ";[Bluetooth]=" +bluetoothEnable);
                // NotificationService reads this flag to show the night-schedule action ahead of
                // any other.
                mConfigManager.setNightScheduleOn(true);
            }
            
            mScheduleManager.stopSleepSchedule();
         }
        
        // Both branches end this instance; a delayed retry arrives later as a fresh type 2 start
        // from the alarm.
        stopSelf();
    }
    
    /**
     * Static so stopService can call it without an instance. Each radio is set to its saved state,
     * enabling or disabling it. The backup is then deleted, so a second call finds none and only
     * logs. The flag is cleared only for strategies that have a backup.
     */
    private static void executeNightEndPlan(Context context)
    {
        SettingBackup settingBackup = null;
        int strategy = StrategyManager.getInstance().getStrategy();
        if(strategy == Strategy.INTELLIGENT.getValue())
        {
            settingBackup = SettingBackup.AggressiveNightScheduleSavedItem;
        }
        else if( strategy == Strategy.ADVANCED.getValue())
        {
            settingBackup = SettingBackup.AdvancedNightScheduleSavedItem;
        }
        
        if(settingBackup != null)
        {
            TrackManager trackManager = TrackManager.getInstance();
            if (settingBackup.isBackupExist(context))
            {
                settingBackup.load(context);
                boolean wifiPreEnable = settingBackup.getWifiPreState();
                boolean mobilePreEnable = settingBackup.getMobilePreState();
                boolean autoSyncPreEnable = settingBackup.getAutoSyncPreState();
                boolean bluetoothPreEnable = settingBackup.getBluetoothPreState();
                trackManager.recordAction("Restore state of [WIFI]=" + wifiPreEnable + ";[Mobile Data]=" + mobilePreEnable + ";[AutoSync]=" + autoSyncPreEnable + ";[Bluetooth]=" + bluetoothPreEnable);
                if (wifiPreEnable)
                {
                    DeviceControler.enableWifi(context);
                }
                else
                {
                    DeviceControler.disableWifi(context);
                }
                
                if (mobilePreEnable)
                {
                    DeviceControler.enableMobileNetwork(context);
                }
                else
                {
                    DeviceControler.disableMobileNetwork(context);
                }
                
                if (autoSyncPreEnable)
                {
                    DeviceControler.enableAutoSync();
                }
                else
                {
                    DeviceControler.disableAutoSync();
                }
                
                if (bluetoothPreEnable)
                {
                    DeviceControler.enableBluetooth();
                }
                else
                {
                    DeviceControler.disableBluetooth();
                }
                
                settingBackup.deleteBackupFile(context);
            }
            else
            {
                trackManager.recordAction("[Backup File] not exit,can not restore [WIFI][Mobile Data][AutoSync][Bluetooth]");
            }
            
            ConfigManager.getInstance().setNightScheduleOn(false);
        }
    }
    
    private void delaySchedule()
    {
        // TimeUtils computes the end time from mEndHour; the delayed start is compared against it.
        long nightEndTime = TimeUtils.calculateFutureTime(mEndHour);
        long delayTriggleTime = System.currentTimeMillis() + mDelayDuration;
        TrackManager trackManager = TrackManager.getInstance();
        
        // only schedule the delayed start if it fires before the night ends
        if (delayTriggleTime < nightEndTime)
        {
            trackManager.recordAction("[Night Schedule] will DELAY start at " + mSimpleDateFormat.format(new Date(delayTriggleTime)));
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Rebuilt as type 2 with the same parameters, so when the alarm fires onStart
            // re-checks the time and traffic. For example, at 23:40 with a one-hour delay the
            // alarm is set for 00:40, before a 6:00 end.
            Bundle bundleExtra = NightSchedule.formatSchedule(2, mStartHour, mEndHour, mDelayDuration, mTrafficData, mTrafficTime);
            PendingIntent pendingIntent = ScheduleManager.generateNightSchedulePendingIntent(getBaseContext(), bundleExtra);
            // The RTC alarm type does not wake the device; it fires once the device is awake after
            // that time.
            alarmManager.set(AlarmManager.RTC, delayTriggleTime, pendingIntent);
        }
        else
        {
            trackManager.recordAction("[Night Schedule] will end at " + mSimpleDateFormat.format(new Date(nightEndTime)) + ",won't delay this [Night Schedule]");
        }
    }
    
    public static void stopService(Context context) {
        // Restores the saved states before stopping, so radios come back even while a sample is
        // pending; onDestroy then drops that message.
        executeNightEndPlan(context);
        Intent intent = new Intent(context, NightScheduleService.class);
        context.stopService(intent);
    }

    public static void startService(Context context, int scheduleType,
            float startHour, float endHour, long delayDuration,
            long trafficData, long trafficTime) {
        // Packed by NightSchedule.formatSchedule and read back under "night.schedule.data" by
        // extraIntentData.
        Bundle data = NightSchedule.formatSchedule(scheduleType, startHour,
                endHour, delayDuration, trafficData, trafficTime);
        Intent intent = new Intent(context, NightScheduleService.class);
        intent.putExtra("night.schedule.data", data);
        context.startService(intent);
    }
    
    public static void startNightEndSchedule(Context context,
            Strategy strategy) {
        // The flag is cleared at once rather than when the service runs; the traffic values stay 0
        // without a threshold and are not read on the type 1 path.
        ConfigManager.getInstance().setNightScheduleOn(false);
        float startHour = strategy.getNightScheduleStartHour();
        float endHour = strategy.getNightScheduleEndHour();
        long delayDuration = strategy.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficTime = 0;
        TrafficThreshold trafficThreshold = strategy.getTrafficThreshold();
        if (trafficThreshold != null) {
            trafficData = trafficThreshold.mTraffic;
            trafficTime = trafficThreshold.mDuration;
        }
        startService(context, 1, startHour, endHour, delayDuration, trafficData, trafficTime);
    }
    
    @Override
    public void onDestroy()
    {
        // Removes any pending sample so nothing is switched off after the service stops.
        mHandler.removeMessages(MSG_TRAFFIC_DETECTED);
        TrackManager.getInstance().recordAction("Stop [Night Schedule]!");
        super.onDestroy();
    }
}
