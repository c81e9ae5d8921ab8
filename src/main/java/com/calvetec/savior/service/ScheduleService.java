/*
 * Sleep-schedule cycle: each start turns on Wi-Fi when it is not connected and always turns on
 * mobile data. It then polls every second for up to 30 s until either network is enabled or
 * connected. After that it waits the longer of duration and traffic time while counting received
 * bytes. If that rate, scaled to mTrafficTime, is above the threshold, it waits another round;
 * otherwise Wi-Fi and mobile data are disabled and the service stops. Polling runs on a Timer
 * thread and the measurement runs through the handler.
 */
package com.calvetec.savior.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.model.TrafficThreshold;
import com.telnotra.net.utils.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleService extends BaseService
{
    /**
     * Fires when a measurement wait ends and leads to handleTrafficResult.
     */
    private static final int MSG_DISCONNECT_NETWORK = 0;
    /**
     * Upper bound of 30,000 ms on polling for a connection.
     */
    private static final int MAX_DETECTED_TIME = 30 * 1000;
    private Timer mTimer;
    private long mInterval;
    private long mDuration;
    private long mTrafficData;
    private long mTrafficTime;
    /**
     * Baseline and start time are both reset by closeNetworkDelay, so each measurement covers only
     * its own wait.
     */
    private long mPreTrafficData;
    private long mStatisticStartTime;
    
    /**
     * Bound to the creating thread's looper; closeNetworkDelay, even when called from the Timer
     * thread, posts here, so handleTrafficResult runs on this looper.
     */
    private final Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_DISCONNECT_NETWORK:
                    handleTrafficResult();
                    break;
                
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    public static void startService(Context context)
    {
        Intent intent = new Intent(context, ScheduleService.class);
        context.startService(intent);
    }
    
    public static void stopService(Context context)
    {
        Intent intent = new Intent(context, ScheduleService.class);
        context.stopService(intent);
    }
    
    private void startListenTimer()
    {
        // Cancels any running poll first, so a repeated start never leaves two timers polling.
        cancelTimer();
        TimerTask timeTask = new ConnectionPollTask();
        mTimer = new Timer();
        // The first run is immediate, then every 1000 ms.
        mTimer.schedule(timeTask, 0, 1000);
    }
    

    
    /**
     * Synchronized because both the Timer thread and the service thread call it; nulling the field
     * makes a second call do nothing.
     */
    private synchronized void cancelTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        // Drops a measurement left from a previous start, so each start begins a fresh cycle.
        mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
        TrackManager.getInstance().recordAction("Start [Sleep Schedule]!");
        extraIntent(intent);
        Context context = getBaseContext();
        if (!DeviceControler.isWifiConnected(context))
        {
            DeviceControler.enableWifi(context);
        }
        
        DeviceControler.enableMobileNetwork(context);
        startListenTimer();
        
        super.onStart(intent, startId);
    }
    
    private void closeNetworkDelay()
    { 
        // Keeps only one measurement pending at a time.
        mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
        mPreTrafficData = TrafficStats.getTotalRxBytesInSafeMode();
        mStatisticStartTime = System.currentTimeMillis();
        long maxDelayTime = getMaxDelayTime();
        
        // make sure the Duration time can not less than Traffic time
        TrackManager.getInstance().recordAction("Disconnect [WIFI][Mobile Data] in " + maxDelayTime / 1000 + "s");
        // With the defaults of 15000 ms duration and 10000 ms traffic time this waits 15 s.
        mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_NETWORK, maxDelayTime);
    }
    
    private long getReceiveBytes()
    {
        long currentTrafficData = TrafficStats.getTotalRxBytesInSafeMode();
        long receiveBytes = currentTrafficData - mPreTrafficData;
        mPreTrafficData = currentTrafficData;
        return receiveBytes;
    }
    
    private void extraIntent(Intent intent)
    {
        try
        {
            if (intent != null)
            {
                Bundle bundle = intent.getBundleExtra("sleep.schedule.data");
                if (bundle != null)
                {
                    mInterval = bundle
                            .getLong("sleep.schedule.interval",
                                    900000L);
                    mDuration = bundle
                            .getLong("sleep.schedule.duration",
                                    15000L);
                    mTrafficData = bundle
                            .getLong("sleep.schedule.traffic.data",
                                    10240L);
                    mTrafficTime = bundle
                            .getLong("sleep.schedule.traffic.time",
                                    10000L);
                    TrackManager.getInstance()
                            .recordAction(
                                    "[Interval]=" + mInterval / 1000
                                            + "s [Duration]="
                                            + mDuration / 1000
                                            + "s [TrafficThreshold]="
                                            + TrafficThreshold
                                                    .parseThreshold(
                                                            mTrafficData,
                                                            mTrafficTime));
                }
            }
            else
            {
                stopSelf();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stopSelf();
        }
    }
    
    private class ConnectionPollTask extends TimerTask
    {
        /**
         * Set when the task is built, so every startListenTimer restarts the 30 s limit.
         */
        public long mTaskStartTime = 0;
        
        public ConnectionPollTask()
        {
            mTaskStartTime = System.currentTimeMillis();
        }
        
        @Override
        public void run()
        {
            long eaplsedTime = System.currentTimeMillis() - mTaskStartTime;
            TrackManager trackManager = TrackManager.getInstance();
            if (eaplsedTime < MAX_DETECTED_TIME)
            {
                // Passes as soon as either network is merely enabled, not only connected; the
                // timer is cancelled first so this fires once.
                if (DeviceControler.isWifiConnected(getBaseContext()) || DeviceControler.isMobileNetworkConnected(getBaseContext()) || DeviceControler.isWifiEnable(getBaseContext())  || DeviceControler.isMobileNetworkEnable(getBaseContext()))
                {
                    trackManager.recordAction("Connect [Mobile Data]or[WIFI] success!");
                    cancelTimer();
                    closeNetworkDelay();
                }
            }
            else
            {
                trackManager.recordAction("Connect [Mobile Data]and[WIFI] fail!");
                cancelTimer();
                // Stopping from the Timer thread leaves cleanup to onDestroy.
                stopSelf();
            }
        }
    }
    
    private long getMaxDelayTime()
    {
        // The longer of the two, so the wait never falls short of the traffic window.
        return mDuration > mTrafficTime ? mDuration : mTrafficTime;
    }
    
    // need check real traffic received ,if bigger Traffic(input param) so postpone the sleep ,and set timer check later
    private void handleTrafficResult()
    {
        long receiveBytes = getReceiveBytes();
        long elapsedTime = System.currentTimeMillis() - mStatisticStartTime;
        // Scales the bytes to one mTrafficTime window: 30,000 bytes over 15,000 ms with a 10,000
        // ms window gives 20,000, above 10240, so the wait repeats.
        float traffic = receiveBytes / (float) elapsedTime * mTrafficTime;
        if (traffic > mTrafficData)
        {
            // traffic is high, try to schedule traffic detect again
            TrackManager.getInstance().recordAction("Detected [Traffic]=" + TrafficThreshold.parseThreshold((long)traffic, mTrafficTime) + " > " + TrafficThreshold.parseThreshold(mTrafficData, mTrafficTime));
            // Re-baselines and waits again; in this code the retries repeat with no limit until
            // traffic is quiet.
            closeNetworkDelay();
        }
        else
        {
            TrackManager.getInstance().recordAction("Detected [Traffic]=" + TrafficThreshold.parseThreshold((long)traffic, mTrafficTime) + " <= " + TrafficThreshold.parseThreshold(mTrafficData, mTrafficTime));
            TrackManager.getInstance().recordAction("Disconnect [WIFI] [Mobile Data] now!");
            // Both are disabled regardless of their state before the schedule started.
            DeviceControler.disableWifi(getBaseContext());
            DeviceControler.disableMobileNetwork(getBaseContext());
            stopSelf();
        }
    }
    
    @Override
    public void onDestroy()
    {
        TrackManager.getInstance().recordAction("Stop [Sleep Schedule]!");
        // Removes the pending measurement and the poll timer so neither acts after the service is
        // gone.
        mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
        cancelTimer();
        super.onDestroy();
    }
}
