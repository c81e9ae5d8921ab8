/*
 * Polls Wi-Fi connectivity once a second after startMonitor and reports the result to a listener.
 * In plain mode it waits up to a minute. In reconnect mode, each window of mReConnInterval ms that
 * passes without a connection makes it turn Wi-Fi off, then on again 100 ms later, and start a new
 * window; this happens at most twice before it reports. Polling state lives in the handler's
 * messages and the fields below. stopMonitor resets them all and drops the listener, so the
 * listener must be set again before each start.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvetec.savior.control.DeviceControler;
import com.google.utils.LogHelper;

public class WIFIConnectManager {

    private static WIFIConnectManager sInstance;

    private final Context mContext;

    /**
     * Blocks a second start, and makes any leftover poll a no-op after stop.
     */
    private boolean isMonitorRunning = false;
    private boolean isReConnect = false;
    
    /**
     * Window length for reconnect mode. start reads it only at the beginning of a run, so
     * setReConnectInterval affects the next start, not the current one.
     */
    private  int mReConnInterval = RECONNECT_INTERVAL;
    /**
     * Length of the current window, fixed by start.
     */
    private   int mMonitorTime = MAX_MONITOR_TIME;
    /**
     * Number of Wi-Fi off/on cycles done in this run; stopMonitor resets it to 0.
     */
    private  int mReConnCount = 0;

    private static final int MSG_MONITOR_WIFI_STATE = 10;
    private static final int MSG_DELAY_ENABLE = 20;

    private static final int DELAY_TIME = 1000;
    private static final int ENABLE_DELAY = 100;
    private static final int MAX_MONITOR_TIME = 1 * 60 * 1000;
    private static final int RECONNECT_INTERVAL = 20 * 1000;
    private static final int MAX_RECONNECT_COUNT = 2;
    private WIFIReConnectListener mWifiConnectListener;
    private long mStartListenTime;
    
    /**
     * Each poll picks one of four cases from the elapsed time, the mode and the cycle count. With
     * the 20000 ms default and no connection: at 20 s cycle 1 runs, at about 40 s cycle 2 runs,
     * and at about 60 s the count is 2, so a final check reports success or failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_MONITOR_WIFI_STATE) {

                if (isMonitorRunning) {

                    long elapseTime = System.currentTimeMillis() - mStartListenTime;
                    
                    if (elapseTime >= mMonitorTime
                            && !isReConnect) {

                        boolean success = DeviceControler
                                .isWifiConnected(mContext);
                        if (success) {
                            notifyConnectSuccess();
                        } else {
                            notifyConnectFail();
                        }

                        // stopMonitor comes after the notify because it clears the listener.
                        stopMonitor();
                    } else if (elapseTime >= mMonitorTime
                            && isReConnect && mReConnCount < MAX_RECONNECT_COUNT) {

                        boolean success = DeviceControler
                                .isWifiConnected(mContext);
                        if (success) {
                            notifyConnectSuccess();
                            stopMonitor();
                        } else {
                            mReConnCount++;
                            // Restarting the clock gives the re-enabled Wi-Fi a full window.
                            mStartListenTime = System.currentTimeMillis();
                            DeviceControler.forceDisableWifi(mContext);
                            // Wi-Fi is re-enabled 100 ms after it is disabled.
                            mHandler.sendEmptyMessageDelayed(MSG_DELAY_ENABLE,
                                    ENABLE_DELAY);
                        }
                    } else if (elapseTime >= mMonitorTime
                            && isReConnect && mReConnCount >= MAX_RECONNECT_COUNT) {
                        boolean success = DeviceControler
                                .isWifiConnected(mContext);
                        if (success) {
                            notifyConnectSuccess();
                        } else {
                            notifyConnectFail();
                        }

                        stopMonitor();
                    } else {

                        // Inside the window, a connection ends monitoring at once. Otherwise the
                        // next poll is posted for 1000 ms later.
                        if (DeviceControler.isWifiConnected(mContext)) {

                            notifyConnectSuccess();

                            stopMonitor();

                        } else {

                            mHandler.sendEmptyMessageDelayed(
                                    MSG_MONITOR_WIFI_STATE, DELAY_TIME);
                        }
                    }
                }
            } else if (msg.what == MSG_DELAY_ENABLE) {

                // Re-enables Wi-Fi, reports the cycle count (1 or 2), then resumes polling.
                DeviceControler.forceEnableWifi(mContext);

                notifyReConnect(mReConnCount);

                mHandler.sendEmptyMessageDelayed(MSG_MONITOR_WIFI_STATE,
                        DELAY_TIME);
            }
        }
    };

    private WIFIConnectManager(Context context) {
        mContext = context;
    }

    public static WIFIConnectManager init(Context context) {
        if (sInstance == null) {
            sInstance = new WIFIConnectManager(context);
        }
        return sInstance;
    }

    public static WIFIConnectManager getInstance() {
        return sInstance;
    }
    
    public void setReConnectInterval(int interval) {
        mReConnInterval = interval;
    }

    /**
     * Ignored while a run is active, so neither the mode nor the window can change mid-run.
     */
    public synchronized void startMonitor(boolean isReConnect) {
        if (!isMonitorRunning) {
            start(isReConnect);
        }
    }

    private void start(boolean isReConnect) {
        if (!isMonitorRunning) {
            isMonitorRunning = true;
            this.isReConnect = isReConnect;
            mMonitorTime = isReConnect ? mReConnInterval : MAX_MONITOR_TIME;
            // Clears leftover messages before the first poll, which is posted without delay.
            mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
            mHandler.removeMessages(MSG_DELAY_ENABLE);
            mStartListenTime = System.currentTimeMillis();
            mHandler.sendEmptyMessage(MSG_MONITOR_WIFI_STATE);
        }
    }

    public synchronized void stopMonitor() {
        mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
        mHandler.removeMessages(MSG_DELAY_ENABLE);
        isMonitorRunning = false;
        mReConnCount = 0;
        // Cleared here, so a listener has to be set again before the next startMonitor.
        mWifiConnectListener = null;
    }

    public void setOnConnectListener(WIFIReConnectListener listener) {
        mWifiConnectListener = listener;
    }

    public boolean isRunning() {
        return isMonitorRunning;
    }
    
    private void notifyConnectSuccess(){
        LogHelper.d("WIFI Manager", "notify success");
        if (mWifiConnectListener != null) {
            mWifiConnectListener.onConnectSuccess();            
        }
    }
    
    private void notifyConnectFail(){
        LogHelper.d("WIFI Manager", "notify failed");
        if (mWifiConnectListener != null) {
            mWifiConnectListener.onConnectFail();            
        }
    }
    
    private void notifyReConnect(int reConnCount){
        LogHelper.d("WIFI Manager", "notify reConnect" + reConnCount);
        if (mWifiConnectListener != null) {
            mWifiConnectListener.onReConnect(reConnCount);            
        }
    }
    
    /**
     * onReConnect receives the cycle count after each Wi-Fi off/on cycle.
     */
    public  static interface WIFIReConnectListener {
        public  void onConnectSuccess();
        public void onConnectFail();
        public void onReConnect(int reConntCount);
    }

}
