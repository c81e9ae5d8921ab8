/*
 * Polls Wi-Fi connectivity once a second for up to a minute after startMonitor and reports success
 * or failure to the listener. A poll reposts itself only while Wi-Fi is not connected and the
 * minute has not passed. So polling ends after the first report, although isMonitorRunning stays
 * true until stopMonitor.
 */
package com.calvetec.savior.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvetec.savior.control.DeviceControler;

public class WIFIConnectMonitor {
    private final Context mContext;

    private boolean isMonitorRunning;
    
    private static final int  MSG_MONITOR_WIFI_STATE = 10;
    
    private static final int DELAY_TIME = 1000;
    private static final int MAX_MONITOR_TIME = 1 * 60 * 1000;
    
    private WIFIConnectListener mWifiConnectListener;
    private long mStartListenTime;
    private final Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MONITOR_WIFI_STATE) {
                if (isMonitorRunning) {
                    
                    // After 60000 ms one final check decides which callback runs, and no further
                    // poll is posted.
                    if (System.currentTimeMillis() - mStartListenTime >= MAX_MONITOR_TIME) {
                        // With no listener, the timeout passes without any callback.
                        if (mWifiConnectListener != null) {
                            boolean success = DeviceControler.isWifiConnected(mContext);
                            if (success) {
                                mWifiConnectListener.onConnectSuccess();
                            } else {
                                mWifiConnectListener.onConnectFail();
                            }
                        }
                    } else {
                        
                        // A connection within the minute reports success and posts no further
                        // poll.
                        if (DeviceControler.isWifiConnected(mContext)) {
                            
                            if (mWifiConnectListener != null) {
                                mWifiConnectListener.onConnectSuccess();
                            }
                        } else {

                            mHandler.sendEmptyMessageDelayed(
                                    MSG_MONITOR_WIFI_STATE, DELAY_TIME);
                        }
                    }
                }
            }
        };
    };
    
    public WIFIConnectMonitor(Context context) {
        super();
        mContext = context;
    }

    /**
     * The listener may be null, in which case callbacks are skipped. The first poll is posted
     * without delay.
     */
    public void startMonitor(WIFIConnectListener wifiConnectListener) {
        isMonitorRunning = true;
        mWifiConnectListener = wifiConnectListener;
        mStartListenTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(MSG_MONITOR_WIFI_STATE);
    }
    
    /**
     * Removes the pending poll, and the cleared flag makes any poll still handled afterwards do
     * nothing.
     */
    public void stopMonitor() {
        isMonitorRunning = false;
        mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
    }
    
    public interface WIFIConnectListener{
        public  void onConnectSuccess();
        public  void onConnectFail();
    }
}
