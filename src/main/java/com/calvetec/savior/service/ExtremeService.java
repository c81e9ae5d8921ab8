/*
 * Runs the "SUPER" strategy, reacting to app launches, app closes and screen events reported by
 * AppDetectedService. disconnectNetwork records a received-bytes baseline and posts
 * MSG_DISCONNECT_NETWORK after mTrafficTime. When that message is handled, traffic above
 * mTrafficData restarts the window, and otherwise Wi-Fi and mobile data are turned off. Launching
 * an app the database marks as an internet app, while Wi-Fi is down, leads to a dialog, a
 * reconnect or a toast. Auto brightness runs through BrightnessManager, whose updates are posted
 * back to mHandler before DeviceControler applies them. A dynamic receiver lets other components
 * switch brightness control on or off.
 */
package com.calvetec.savior.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvetec.savior.activity.AppLaunchDialogActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.LocalAppScaner;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.model.InternetApp;
import com.calvetec.savior.model.TrafficThreshold;
import com.calvetec.savior.utils.HomeIntentUtil;
import com.easy.battery.saver.R;
import com.google.utils.LogHelper;
import com.telnotra.net.utils.TrafficStats;

public class ExtremeService extends AppDetectedService {
    public static final String ACTION_RADIO_ENABLE = "com.calvetec.super.radio_enable";
    public static final String EXTRA_ENABLE = "radio_enable";
    public static final String ACTION_START_BRIGHTNESS_SERVER = "com.calvetec.super.outer_start";
    public static final String ACTION_STOP_BRIGHTNESS_SERVER = "com.calvetec.super.outer_stop";
    private static final int MSG_LANUCN_INTERNET_DIALOG = 0;
    private static final int MSG_DISCONNECT_NETWORK = 1;
    private static final int MSG_CONNECT_NETWORK = 2;
    private static final int MSG_SHOW_IGNORE_TIPS = 3;
    private static final int MSG_BRIGHTNESS_CHANGE = 4;
    /**
     * Byte threshold for one window; received traffic above it keeps the network on.
     */
    private long mTrafficData;
    /**
     * Window length in milliseconds, used as the message delay and divided by 1000 for the log.
     */
    private long mTrafficTime;
    /**
     * Received-byte counter at the start of the current window.
     */
    private long mPreTraffic;
    private DataManager mDataManager;
    /**
     * False until the first onStart has run initService; brightness start/stop broadcasts are
     * ignored until then.
     */
    private boolean isServiceRunning;
    private BrightnessManager mBrightnessManager;
    /**
     * Last app seen closing or handled on launch; recoverNetworkState re-evaluates it after the
     * screen comes back.
     */
    private String mCurrentPackage;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while the
     * service exists.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_RADIO_ENABLE.equals(action)) {
                // The extra defaults to true, so an ACTION_RADIO_ENABLE broadcast without it turns
                // brightness on.
                boolean isAutoBrightnessEnable = intent.getBooleanExtra(EXTRA_ENABLE, true);
                if (isAutoBrightnessEnable) {
                    turnOnBrightness();
                } else {
                    mBrightnessManager.stopBrightnessServer();
                }
            } else if (ACTION_START_BRIGHTNESS_SERVER.equals(action)) {
                if (isServiceRunning) {
                    // The choice is saved in Strategy.SUPER before acting, so later screen-on and
                    // unlock events follow it.
                    Strategy.SUPER.setBatteryBrightnessEnable(true);
                    Strategy.SUPER.commit(getBaseContext());
                    turnOnBrightness();
                }
            } else if (ACTION_STOP_BRIGHTNESS_SERVER.equals(action)) {
                if (isServiceRunning) {
                    Strategy.SUPER.setBatteryBrightnessEnable(false);
                    Strategy.SUPER.commit(getBaseContext());
                    mBrightnessManager.stopBrightnessServer();
                }
            }
        }
    };
    private final BrightnessManager.BrightnessListener mBrightnessListener = new BrightnessManager.BrightnessListener() {
        @Override
        public void onUpdateBrightness(int brightness) {
            // The value travels in a Bundle under "brightness", the key read by the
            // MSG_BRIGHTNESS_CHANGE case.
            Message message = mHandler.obtainMessage(MSG_BRIGHTNESS_CHANGE);
            Bundle data = new Bundle();
            data.putInt("brightness", brightness);
            message.setData(data);
            mHandler.sendMessage(message);
        }

        @Override
        public void onLightSensorNotAvaiable() {
            LogHelper.d("Brightness Manager", "light sensor not available.");
            TrackManager.getInstance().recordAction("light sensor not available.");
        }

        @Override
        public void onBrightnessOn() {
            LogHelper.d("Brightness Manager", "brightness control on");
            TrackManager.getInstance().recordAction("brightness control on");
        }

        @Override
        public void onBrightnessOff() {
            LogHelper.d("Brightness Manager", "brightness control off");
            TrackManager.getInstance().recordAction("brightness control off");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mDataManager = DataManager.getInstance();
        mBrightnessManager = BrightnessManager.getInstance();
        //test window manager
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // A missing window manager only shows a toast; creation continues.
        if (windowManager == null) {
            Toast.makeText(this, "Null", Toast.LENGTH_SHORT).show();
        }
        registerReceiver();
    }

    /**
     * @param context
     * @param forceStart re-initialize the service even if it is already running
     */
    public static void startService(Context context, boolean forceStart) {
        Intent service = new Intent(context, ExtremeService.class);
        service.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
        context.startService(service);
    }

    public static void stopService(Context context) {
        Intent service = new Intent(context, ExtremeService.class);
        context.stopService(service);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The first start always initializes; later starts re-initialize only with the force-start
        // extra, and a null intent on a later start does nothing.
        if (!isServiceRunning) {
            initService(intent);
            isServiceRunning = true;
        } else if (intent != null) {
            boolean forceStart = intent.getBooleanExtra(BaseIntent.EXTRA_FORCE_START, false);
            if (forceStart) {
                initService(intent);
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        if (LogHelper.isDebug()) {
            TrackManager.getInstance().recordAction("Stop [" + getString(Strategy.SUPER.getStrategyName()) + "]!");
        }
        // Pending disconnect, dialog, tip and brightness messages are removed so none run after
        // the service is gone.
        mBrightnessManager.stopBrightnessServer();
        mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
        mHandler.removeMessages(MSG_LANUCN_INTERNET_DIALOG);
        mHandler.removeMessages(MSG_SHOW_IGNORE_TIPS);
        mHandler.removeMessages(MSG_BRIGHTNESS_CHANGE);
        isServiceRunning = false;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RADIO_ENABLE);
        filter.addAction(ACTION_START_BRIGHTNESS_SERVER);
        filter.addAction(ACTION_STOP_BRIGHTNESS_SERVER);
        registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    private void initService(Intent intent) {
        TrackManager.getInstance().recordAction("Start [" + getString(Strategy.SUPER.getStrategyName()) + "]!");
        TrafficThreshold trafficThreshold = Strategy.SUPER.getTrafficThreshold();
        // Without a threshold, mTrafficData and mTrafficTime keep their earlier values, which are
        // 0 on a first start.
        if (trafficThreshold != null) {
            mTrafficData = trafficThreshold.mTraffic;
            mTrafficTime = trafficThreshold.mDuration;
        }
        // Opens the first traffic window as soon as the strategy starts.
        disconnectNetwork();

        boolean isBrightnessTurnOn = Strategy.SUPER.isBatteryBrightnessEnable();
        if (isBrightnessTurnOn) {
            turnOnBrightness();
        }

    }

    private void turnOnBrightness() {
        float percent = Strategy.SUPER.getBatteryBrightnessVaule();
        mBrightnessManager.startBrightnessServer(percent, mBrightnessListener);
    }

    private void disconnectNetwork() {
        try {
            // The baseline is taken first; then the old check is removed and a new one posted, so
            // only one window is pending. If reading the counter throws, nothing is rescheduled
            // and the error is only printed.
            mPreTraffic = TrafficStats.getTotalRxBytesInSafeMode();
            mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
            mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_NETWORK, mTrafficTime);
            TrackManager.getInstance().recordAction("Disconnect [WIFI][Mobile Data] in " + mTrafficTime / 1000 + "s");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getTotalTraffic() {
        long currentTraffic = TrafficStats.getTotalRxBytesInSafeMode();
        // Example: baseline 5,000,000 and counter 5,300,000 give 300,000 bytes, and the baseline
        // moves to 5,300,000 for the next window.
        long totalTraffic = currentTraffic - mPreTraffic;
        TrackManager.getInstance().recordAction("currentTraffic=" + currentTraffic
                + ",totalTrafic=" + totalTraffic);
        mPreTraffic = currentTraffic;
        return totalTraffic;
    }

    @Override
    public void onAppClose(String pkgName, long time) {
        // Closing this app itself is ignored; any other close restarts the window and records the
        // package.
        if (!getPackageName().equals(pkgName)) {
            TrackManager.getInstance().recordAction("Detected [App Close],[package]=" + pkgName);
            disconnectNetwork();
            mCurrentPackage = pkgName;
        }
    }

    @Override
    public void onScreenOff() {
        super.onScreenOff();
        TrackManager.getInstance().recordAction("Screen [OFF]");
        // Turning the screen off restarts the traffic window and stops brightness control.
        disconnectNetwork();
        mBrightnessManager.stopBrightnessServer();
    }

    private boolean isRecoveringNetworkState = false;
    private void recoverNetworkState() {
        // Work inside is synchronous, so the flag only blocks a nested call made during it.
        if (!isRecoveringNetworkState) {
            isRecoveringNetworkState = true;
            //prevent from onScreenOn and onUnLocked called in the same time
            if (!HomeIntentUtil.isHomePackage(mCurrentPackage)) {
                handleAppLaunch(mCurrentPackage, System.currentTimeMillis());
            } else {
                //home screen is in front
                disconnectNetwork();
            }
            isRecoveringNetworkState = false;
        }
    }

    @Override
    public void onScreenUnlocked() {
        super.onScreenUnlocked();
        TrackManager.getInstance().recordAction("Screen [unlocked]");
        recoverNetworkState();

        boolean isAutoBrightnessEnable = Strategy.SUPER.isBatteryBrightnessEnable();
        if (isAutoBrightnessEnable) {
            turnOnBrightness();
        }
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        // Screen-on counts only when not locked; the locked case waits for onScreenUnlocked.
        if (!DeviceControler.isScreenLocked(getBaseContext())) {
            TrackManager.getInstance().recordAction("Screen [on],and [unlocked]!");
            recoverNetworkState();

            boolean isAutoBrightnessEnable = Strategy.SUPER.isBatteryBrightnessEnable();
            if (isAutoBrightnessEnable) {
                turnOnBrightness();
            }
        }
    }

    private void handleAppLaunch(String pkgName, long launchTime) {
        if (!getPackageName().equals(pkgName)) {
            // Any launch of another app cancels the pending disconnect check, even when the app
            // turns out not to be an internet app.
            mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
            Context context = getBaseContext();
            boolean isInternet = LocalAppScaner.isInternetPackage(context, pkgName);
            // The second alternative already implies the first, so the test reduces to: an
            // internet package while Wi-Fi is not connected.
            if (isInternet
                    && (!DeviceControler.isWifiConnected(context)
                    || (!DeviceControler.isWifiConnected(context) && !DeviceControler.isMobileNetworkConnected(context)))) {
                InternetApp app = mDataManager.queryInternetAppByPkgName(pkgName);
                if (app != null) {
                    TrackManager.getInstance().recordAction("Detected [App Launch],[package]=" + pkgName);
                    // State 0 posts the dialog, 2 turns the network on and 1 shows the ignore tip;
                    // other states do nothing here. Packages missing from the database leave
                    // mCurrentPackage unchanged.
                    if (app.getAppState() == 0) {
                        // ask the user
                        Message message = mHandler.obtainMessage(MSG_LANUCN_INTERNET_DIALOG);
                        Bundle b = new Bundle();
                        b.putString(BaseIntent.EXTRA_PACKAE_NAME, pkgName);
                        b.putLong(BaseIntent.EXTRA_LAUNCH_TIME, launchTime);
                        message.setData(b);
                        mHandler.sendMessage(message);
                    } else if (app.getAppState() == 2) {
                        mHandler.sendEmptyMessage(MSG_CONNECT_NETWORK);//connect to network
                    } else if (app.getAppState() == 1) {
                        Message message = mHandler.obtainMessage(MSG_SHOW_IGNORE_TIPS);
                        Bundle b = new Bundle();
                        b.putString(BaseIntent.EXTRA_PACKAE_NAME, pkgName);
                        message.setData(b);
                        mHandler.sendMessage(message);
                    }
                    mCurrentPackage = pkgName;
                }
            }
        }
    }

    @Override
    public void onAppLaunch(String pkgName, long launchTime) {
        handleAppLaunch(pkgName, launchTime);
    }

    private void startAppLaunchDialog(String packageName, long launchTime) {
        Intent intent = new Intent(getBaseContext(), AppLaunchDialogActivity.class);
        intent.putExtra(BaseIntent.EXTRA_PACKAE_NAME, packageName);
        intent.putExtra(BaseIntent.EXTRA_LAUNCH_TIME, launchTime);
        // Required to start an activity from a service context, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private final boolean flag = true;
    /**
     * A plain Handler binds to the looper of the thread building the service, so all cases below
     * run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISCONNECT_NETWORK: {
                    long traffic = getTotalTraffic();
                    TrackManager trackManager = TrackManager.getInstance();
                    // Example: with a 100,000-byte threshold, 300,000 bytes in the window restarts
                    // it, while 40,000 bytes turns both radios off.
                    if (traffic > mTrafficData) {
                        String trafficText = TrafficThreshold.parseThreshold(traffic, mTrafficTime);
                        String thresholdText = TrafficThreshold.parseThreshold(mTrafficData, mTrafficTime);
                        trackManager.recordAction("Detected [Traffic]=" + trafficText + " > " + thresholdText);
                        disconnectNetwork();
                    } else {
                        String trafficText = TrafficThreshold.parseThreshold(traffic, mTrafficTime);
                        String thresholdText = TrafficThreshold.parseThreshold(mTrafficData, mTrafficTime);
                        trackManager.recordAction("Detected [Traffic]=" + trafficText + " <= " + thresholdText);
                        DeviceControler.disableWifi(getBaseContext());
                        DeviceControler.disableMobileNetwork(getBaseContext());
                    }
                }
                break;
                case MSG_CONNECT_NETWORK: {
                    Context context = getBaseContext();
                    DeviceControler.enableWifi(context);
                    DeviceControler.enableMobileNetwork(context);
                    Toast.makeText(context, R.string.connecting_tips, Toast.LENGTH_LONG).show();
                }
                break;
                case MSG_LANUCN_INTERNET_DIALOG: {
                    Bundle b = msg.getData();
                    if (b != null) {
                        String pkgName = b.getString(BaseIntent.EXTRA_PACKAE_NAME);
                        // A missing launch time is passed on as 0.
                        long launchTime = b.getLong(BaseIntent.EXTRA_LAUNCH_TIME, 0);
                        startAppLaunchDialog(pkgName, launchTime);
                    }

                }
                break;
                case MSG_SHOW_IGNORE_TIPS: {
                    Bundle b = msg.getData();
                    if (b != null) {
                        String pkgName = b.getString(BaseIntent.EXTRA_PACKAE_NAME);
                        CharSequence appName = BaseActivity.getAppName(getBaseContext(), pkgName);
                        Toast.makeText(getBaseContext(), getString(R.string.ignore_tips, appName), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case MSG_BRIGHTNESS_CHANGE: {
                    Bundle b = msg.getData();
                    if (b != null) {
                        // A missing value applies brightness 0.
                        int brightness = b.getInt("brightness", 0);
                        DeviceControler.setBrightness(getBaseContext(), brightness);
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
