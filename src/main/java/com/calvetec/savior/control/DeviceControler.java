/*
 * Reads and changes device settings (Wi-Fi, mobile data, Bluetooth, GPS, master auto-sync, haptic
 * feedback, screen timeout, brightness, rotation and vibration), and also gives battery-based time
 * estimates and SDK-level checks, all as static methods. Settings the app switches on its own use
 * two layers. A public enableX or disableX method reads the current strategy from StrategyManager:
 * under the ADVANCED strategy it acts only if that strategy's per-feature control flag is set, and
 * under any other strategy it acts at once. The private executeX method then checks the live
 * state, changes it only when needed, and records each step through TrackManager. The forceX
 * methods skip the strategy gate and set or toggle the state directly. Most methods are static
 * synchronized, so they serialize on the class monitor, and nested synchronized calls re-enter it.
 */
package com.calvetec.savior.control;

import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.manager.WIFIConnectManager;
import com.google.utils.LogHelper;

import java.lang.reflect.Method;

public class DeviceControler {

    /**
     * These constants feed the remaining-time estimates. At 100% battery the music estimate is
     * 10.0, and the other activities scale it by their rate, so at 100% phone gives 6.0, net 4.0,
     * video 5.0 and Bluetooth 3.5.
     */
    private static final float BASE_MUSIC_BATTERY = 10.0f;
    private static final float PHONE_TIME_RATE = 0.6f;
    private static final float NET_TIME_RATE = 0.4f;
    private static final float VIDEO_TIME_RATE = 0.5f;
    private static final float BLUETOOTH_TIME_RATE = 0.35f;

    /**
     * Each flag is set while enableWifi or disableWifi runs its strategy check. While a flag is
     * set, a further call of the same method skips straight past the check and returns false.
     */
    private static boolean wifiEnabling = false;
    private static boolean wifiDisabling = false;
    
    private static final String TAG = DeviceControler.class.getSimpleName();
    // SDK level of the running device
    private static int sSdkVersion = 3;

    static {
        // Every isXOrLater helper below compares against this value, which is read once when the
        // class loads.
        sSdkVersion = android.os.Build.VERSION.SDK_INT;
    }

    // is wifi connected
    public static synchronized boolean isWifiConnected(final Context context) {
        // Stays false when the connectivity service has no Wi-Fi NetworkInfo. Only the CONNECTED
        // state counts, so CONNECTING or DISCONNECTED also give false.
        boolean wifiConnected = false;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != networkInfo) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                wifiConnected = true;
            } else {
                wifiConnected = false;
            }
        }
        return wifiConnected;
    }

    // is wifi enable
    public static synchronized boolean isWifiEnable(final Context context) {
        final WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // False when the Wi-Fi service is unavailable. This reports whether the radio is switched
        // on, not whether a network is joined; isWifiConnected checks that.
        boolean isWifiConnect = false;
        if (wifiManager != null) {
            isWifiConnect = wifiManager.isWifiEnabled();
        }
        return isWifiConnect;
    }  
    /**
     * Flips the radio from its current state through the force methods, so neither the strategy
     * nor the manual-off flag in ConfigManager is consulted. Nothing happens when there is no
     * WifiManager.
     */
    public static void forceToggleWifi(Context context){
    	WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
        	final boolean enable = wifiManager.isWifiEnabled();
        	if(enable){
        		forceDisableWifi(context);
        	}else{
        		forceEnableWifi(context);
        	}
        }
    }
    
    public static void forceEnableWifi(Context context) {
    	// Any exception is printed and dropped, and the method returns normally either way.
    	try{
	        WifiManager wifiManager = (WifiManager) context
	                .getSystemService(Context.WIFI_SERVICE);
	        if (wifiManager != null) {
	            final boolean enable = wifiManager.isWifiEnabled();
	            // setWifiEnabled is called only when the radio is off, so repeating the call does
	            // nothing.
	            if (!enable) {
	                wifiManager.setWifiEnabled(true);
	            }
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public static void forceDisableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            final boolean enable = wifiManager.isWifiEnabled();
            // Unlike forceEnableWifi, this method has no catch, so an exception from
            // setWifiEnabled reaches the caller.
            if (enable) {
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    public static synchronized boolean enableWifi(Context context) {
        boolean wifiEnable = false;
        // The strategy check and executeEnableWifi run only while wifiEnabling is clear, and the
        // flag is cleared again afterwards. When the flag is already set, wifiEnable stays false,
        // and the monitor below is not started.
        if (!wifiEnabling) {
            wifiEnabling = true;
            final StrategyManager sm = StrategyManager.getInstance();
            final int strategy = sm.getStrategy();
            // Under the ADVANCED strategy with its Wi-Fi control flag off, the call only logs and
            // returns false. Any other strategy value goes straight to executeEnableWifi.
            if (strategy == Strategy.ADVANCED.getValue()) {
                if (Strategy.ADVANCED.isWifiControlEnable()) {
                    wifiEnable = executeEnableWifi(context);
                } else {
                    TrackManager.getInstance()
                            .recordAction(
                                    "[WIFI] control [disable],won't connect [WIFI].");
                }
            } else {
                wifiEnable = executeEnableWifi(context);
            }
            wifiEnabling = false;
        }
        // The connection monitor starts only when this call actually turned Wi-Fi on. If Wi-Fi was
        // already on, executeEnableWifi returns false and no monitor is started here.
        if (wifiEnable) {
            WIFIConnectManager.getInstance().startMonitor(
                    wifiEnable);
        }
        return wifiEnable;
    }

    /**
     * Returns true only when this call issued setWifiEnabled(true). If Wi-Fi is already on, or the
     * manual-off flag is set, the result is false and a log entry is written.
     */
    private static synchronized boolean executeEnableWifi(Context context) {
    	LogHelper.d(TAG, "executeEnableWifi");
        boolean wifiEnable = false;
        final ConfigManager cm = ConfigManager.getInstance();
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (!wifiManager.isWifiEnabled()) {
                final TrackManager tm = TrackManager.getInstance();
                // The ConfigManager manual-off flag blocks enabling. After a successful enable the
                // flag is set to true, so the next call that finds Wi-Fi off refuses until
                // executeDisableWifi sets the flag back to false.
                if (!cm.isWifiManualOff()) {
                    try {
                        wifiManager.setWifiEnabled(true);
                        // The result is marked true right after setWifiEnabled returns, before the
                        // flag write and the log calls inside the same try.
                        wifiEnable = true;
                        cm.setWifiManualOff(true);
                        tm.recordAction("[WIFI] Action open");
                        tm.recordAction("[WIFI] Enabling...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tm.recordAction("[WIFI] is [OFF] manually,won't enable [WIFI].");
                }
            } else {
                TrackManager.getInstance().recordAction("[WIFI] Enabled.");
            }
        }
        return wifiEnable;
    }

    public static synchronized boolean disableWifi(Context context) {
        boolean wifiDisable = false;
        // The monitor is stopped first and on every call, even when the strategy then forbids
        // changing Wi-Fi or the radio is already off.
        WIFIConnectManager.getInstance().stopMonitor();
        if (!wifiDisabling) {
            wifiDisabling = true;
            final StrategyManager sm = StrategyManager.getInstance();
            final int strategy = sm.getStrategy();
            // Same strategy gate as enableWifi, using the ADVANCED strategy's Wi-Fi control flag.
            if (strategy == Strategy.ADVANCED.getValue()) {
                if (Strategy.ADVANCED.isWifiControlEnable()) {
                    wifiDisable = executeDisableWifi(context);
                } else {
                    TrackManager.getInstance()
                            .recordAction(
                                    "[WIFI] control [disable],won't disable [WIFI]");
                }
            } else {

                wifiDisable = executeDisableWifi(context);

            }
            wifiDisabling = false;
        }
        return wifiDisable;
    }

    /**
     * Returns true only when Wi-Fi was on and setWifiEnabled(false) returned without throwing. It
     * clears the manual-off flag so that a later executeEnableWifi may turn Wi-Fi on again.
     */
    private static synchronized boolean executeDisableWifi(Context context) {
    	LogHelper.d(TAG, "executeDisableWifi");
        boolean wifiDisable = false;
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
        	final TrackManager trackManager = TrackManager.getInstance();
        	if (wifiManager.isWifiEnabled()) {
        		try {
        			trackManager.recordAction("[WIFI] Disabling...");
        			wifiManager.setWifiEnabled(false);
        			wifiDisable = true;
        			final ConfigManager cm = ConfigManager.getInstance();
        			cm.setWifiManualOff(false);
        			trackManager.recordAction("[WIFI] action close");
        			trackManager.recordAction("[WIFI] manual off false");
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	} else {
        		trackManager.recordAction("[WIFI] disabled");
        	}
        }
        return wifiDisable;
    }

    // ---------------------------------------------------------- Mobile Network
	/**
	 * is mobile network connected, not controlled by the current strategy.
	 */
	public synchronized static boolean isMobileNetworkConnected(final Context context) {
		return MobileDataUtil.isMobileNetworkConnected(context);
	}

	public static synchronized boolean isMobileDataEnable(final Context context) {
		boolean dataEnable = false;
		// Catches Throwable, not only Exception, so even an Error raised by MobileDataUtil yields
		// false.
		try{
			dataEnable = MobileDataUtil.isMobileDataEnable(context);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return dataEnable;
	}

	public synchronized static boolean disableMobileNetwork(Context context) {
    	boolean mobileDataDiabled = false;
		final StrategyManager sm = StrategyManager.getInstance();
		final int strategy = sm.getStrategy();
		// Same gate as the Wi-Fi methods, using the ADVANCED strategy's mobile control flag. The
		// result is whatever MobileDataUtil.disableMobileData reports.
		if(strategy == Strategy.ADVANCED.getValue()){
    		if(Strategy.ADVANCED.isMobileControlEnable()){
    			mobileDataDiabled = executeDisableMobileNetwork(context);
    		}else{
    			TrackManager.getInstance().recordAction("[Mobile Data] control [disable],won't disconnect [Mobile Data]");
    		}
    	}else{
    		mobileDataDiabled = executeDisableMobileNetwork(context);
    	}
    	return mobileDataDiabled;
    }

    public synchronized static boolean enableMobileNetwork(Context context) {
        boolean mobileDataEnabled = false;
        final StrategyManager sm = StrategyManager.getInstance();
        final int strategy = sm.getStrategy();
        // Under ADVANCED with mobile control off, the call logs and returns false without calling
        // MobileDataUtil.
        if (strategy == Strategy.ADVANCED.getValue()) {
            if (Strategy.ADVANCED.isMobileControlEnable()) {
            	mobileDataEnabled = executeEnableMobileNetwork(context);
            } else {
            	TrackManager.getInstance().recordAction("[Mobile Data] control [disable],won't connect [Mobile Data]");
            }
        } else {
        	mobileDataEnabled = executeEnableMobileNetwork(context);
        }
        return mobileDataEnabled;
    }

    /**
     * Exceptions from MobileDataUtil.enableMobileData become false here, whereas
     * executeDisableMobileNetwork has no catch and lets them propagate.
     */
    private static synchronized boolean executeEnableMobileNetwork(Context context) {
    	boolean mobileDataEnabled = false;
		try{
			mobileDataEnabled =  MobileDataUtil.enableMobileData(context);
		}catch(Exception e){
			e.printStackTrace();
		}
    	return mobileDataEnabled;
    }

    private static synchronized boolean executeDisableMobileNetwork(Context context) {
    	return MobileDataUtil.disableMobileData(context);
    }
    
    /**
     * Uses the outer variants in MobileDataUtil and bypasses the strategy gate.
     */
    public static synchronized void forceEnableMobileData(final Context context) {
    	MobileDataUtil.outerEnableMobileData(context);
    }

    public static synchronized void forceDisableMobileData(final Context context) {
    	MobileDataUtil.outerDisableMobileData(context);
    }

    /**
     * isMobileDataEnable returns false when its query throws, so in that case the toggle tries to
     * enable mobile data.
     */
    public static synchronized void forceToggleMobileData(final Context context) {
    	final boolean isMobileEnable = isMobileDataEnable(context);
		if(isMobileEnable){
			forceDisableMobileData(context);
		}else{
			forceEnableMobileData(context);
		}
    }
    
    /**
     * Sets rather than toggles: true enables and false disables, both through the force path.
     */
    public static synchronized void forceMobileDataEnable(final Context context, boolean enable) {
    	if(enable){
    		forceEnableMobileData(context);
    	}else{
    		forceDisableMobileData(context);
    	}
    }
    
    
    // ---------------------------------------------------------- Bluetooth
    public static synchronized boolean isBluetoothEnable() {
        // False when the device has no Bluetooth adapter or the query throws.
        boolean isBluetooghEnable = false;
        try{
        	final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    		if(bluetoothAdapter != null){
    			isBluetooghEnable = bluetoothAdapter.isEnabled();
    		}
        }catch(Exception e){
        	e.printStackTrace();
        }
        return isBluetooghEnable;
    }

    
    public static synchronized void forceEenableBluetooth() {
    	// Does nothing below Eclair, the SDK level at which BluetoothAdapter became available.
    	if (isEclairOrLater()) {
    		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    		if(bluetoothAdapter != null){
    			bluetoothAdapter.enable();
    		}
    	}
    }

    public static synchronized void forceDisableBluetooth() {
        if (isEclairOrLater()) {
            try {
            	final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        		if(bluetoothAdapter != null){
        			bluetoothAdapter.disable();
        		}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the adapter state, then calls the opposite force method, so there is no strategy check
     * and nothing is logged here.
     */
    public static synchronized void forceToggleBluetooth() {
    	final boolean isBluetoothEnable = isBluetoothEnable();
    	if(isBluetoothEnable){
    		forceDisableBluetooth();
    	}else{
    		forceEenableBluetooth();
    	}
    }

    public static synchronized boolean enableBluetooth() {
        boolean bluetoothEnabled = false;
        final StrategyManager sm = StrategyManager.getInstance();
        final int strategy = sm.getStrategy();
        // Below Eclair this returns false without consulting the strategy result. An exception
        // from the gate or from executeEnableBluetooth is printed and also gives false.
        if (isEclairOrLater()) {
            try {
                if (strategy == Strategy.ADVANCED.getValue()) {
                    if (Strategy.ADVANCED.isBluetoothControlEnable()) {
                    	bluetoothEnabled = executeEnableBluetooth();
                    } else {
                        TrackManager.getInstance().recordAction("[Bluetooth] control [disable],won't connect [Bluetooth]");
                    }
                } else {
                	bluetoothEnabled = executeEnableBluetooth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bluetoothEnabled;
    }

    /**
     * enable bluetooth.
     * @return true if bluetooth is being enabled now.
     */
    private static synchronized boolean executeEnableBluetooth() {
    	boolean bluetoothEnabled = false;
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null){
			final TrackManager tm = TrackManager.getInstance();
			if(!bluetoothAdapter.isEnabled()){
			    tm.recordAction("[Bluetooth] Connecting...");
			    // The boolean result of enable() is ignored, so true is returned whenever the
			    // adapter was off before the call.
			    bluetoothAdapter.enable();
			    bluetoothEnabled = true;
			}else{
				tm.recordAction("[Bluetooth] connected");
			}
		}
		return bluetoothEnabled;
    }

    /**
     * Mirrors enableBluetooth, with the same Eclair check, strategy gate and exception handling.
     */
    public static synchronized boolean disableBluetooth() {
        boolean isBluetoothDisabled = false;
        if (isEclairOrLater()) {
            try {
            	final StrategyManager sm = StrategyManager.getInstance();
                final int strategy = sm.getStrategy();
                if (strategy == Strategy.ADVANCED.getValue()) {
                    if (Strategy.ADVANCED.isBluetoothControlEnable()) {
                        isBluetoothDisabled = executeDisableBluetooth();
                    } else {
                        TrackManager.getInstance()
                                .recordAction(
                                        "[Bluetooth] control [disable],won't disconnect Bluetooth");
                    }
                } else {
                    isBluetoothDisabled = executeDisableBluetooth();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isBluetoothDisabled;
    }

    private static synchronized boolean executeDisableBluetooth() {
    	boolean isBluetoothDisabled = false;
    	final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	if(bluetoothAdapter != null){
    		final TrackManager tm = TrackManager.getInstance();
    		if(bluetoothAdapter.isEnabled()){
    			tm.recordAction("[Bluetooth] Disconnecting...");
    			// As in executeEnableBluetooth, the result of disable() is ignored, and true only
    			// means the adapter was on before the call.
    			bluetoothAdapter.disable();
    			isBluetoothDisabled = true;
    		}else{
    			tm.recordAction("[Bluetooth] disconnected");
    		}
    	}
    	return isBluetoothDisabled;
    }

    // ---------------------------------------------------------- GPS
    public static synchronized boolean isGPSEnable(Context context) {
        // LOCATION_PROVIDERS_ALLOWED holds a comma-separated provider list. For example,
        // "network,gps" contains "gps" and gives true, while "network" gives false. A null or
        // empty value also gives false.
        boolean isGpsEnable = false;
        String gpsStatus = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!TextUtils.isEmpty(gpsStatus)) {
            isGpsEnable = gpsStatus.contains("gps");
        }
        return isGpsEnable;
    }
    
    public static synchronized void startGPSSettingActivity(Context context){
    	try {
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service or application
            // context, start the settings screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when no activity handles the intent or the start otherwise fails, and the
            // user sees a short toast instead.
            Toast.makeText(context,
            		"No Location access settings page found in your android phone!",
                          Toast.LENGTH_SHORT).show();
        }
    }
    
    
    public static synchronized void startAirplaneModeSettingActivity(Context context){
    	try{
    		Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// Same launch pattern as the GPS settings screen, but a failure is only printed, with
    		// no toast.
    		context.startActivity(intent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    // ---------------------------------------------------------- Auto Sync
    public static synchronized boolean isAutoSyncEnable() {
        // Reads the master auto-sync switch, which covers all accounts rather than any single one.
        return ContentResolver.getMasterSyncAutomatically();
    }

    // force Auto Sync Action
    public static synchronized void forceEnableAutoSync() {
        ContentResolver.setMasterSyncAutomatically(true);
    }

    public static synchronized void forceDisableAutoSync() {
        ContentResolver.setMasterSyncAutomatically(false);
    }
    
    /**
     * Reads the switch and then writes the opposite value, with no strategy check and no log
     * entry.
     */
    public static synchronized void forceToggleAutoSync() {
    	final boolean isAutoSyncEnabled = isAutoSyncEnable();
    	if(isAutoSyncEnabled){
    		forceDisableAutoSync();
    	}else{
    		forceEnableAutoSync();
    	}
    }

    /**
     * Enable master auto sync.
     * @return true if auto sync was enabled now.
     */
    public static synchronized boolean enableAutoSync() {
        boolean mobileAutoSyncEnabled = false;
        final StrategyManager sm = StrategyManager.getInstance();
        final int strategy = sm.getStrategy();
        if (strategy == Strategy.ADVANCED.getValue()) {
            if (Strategy.ADVANCED.isAutoSyncControlEnable()) {
            	mobileAutoSyncEnabled = executeEnableAutoSync();
            	// The notification schedule is refreshed only when the sync state actually changed
            	// in this call.
            	if (mobileAutoSyncEnabled) {
            		ScheduleManager.getInstance().refreshNotificationSchedule(null);
            	}
            } else {
                TrackManager.getInstance()
                        .recordAction(
                                "[AutoSync] control [disable],won't enable [AutoSync]");
            }
        } else {
        	mobileAutoSyncEnabled= executeEnableAutoSync();
        	if (mobileAutoSyncEnabled) {
        		ScheduleManager.getInstance().refreshNotificationSchedule(null);
        	}
        }
        return mobileAutoSyncEnabled;
    }

    /**
     * Returns false with an "enabled" log entry when master sync is already on, so repeating the
     * call never rewrites the setting.
     */
    private static synchronized boolean executeEnableAutoSync() {
    	boolean mobileAutoSyncEnabled = false;
        final TrackManager trackManager = TrackManager.getInstance();
        if (!isAutoSyncEnable()) {
        	trackManager.recordAction("[AutoSync] Enabling...");
            ContentResolver.setMasterSyncAutomatically(true);
            mobileAutoSyncEnabled = true;
        } else {
            TrackManager.getInstance().recordAction("[AutoSync] enabled.");
        }
        return mobileAutoSyncEnabled;
    }

    /**
     * Mirrors enableAutoSync. It refreshes the notification schedule only when
     * executeDisableAutoSync reports that sync was on and has been turned off.
     */
    public static synchronized boolean disableAutoSync() {
    	boolean mobileAutoSyncDisabled = false;
    	final StrategyManager sm = StrategyManager.getInstance();
		final int strategy = sm.getStrategy();
		if(strategy == Strategy.ADVANCED.getValue()){
			if(Strategy.ADVANCED.isAutoSyncControlEnable()){
				mobileAutoSyncDisabled = executeDisableAutoSync();
				if(mobileAutoSyncDisabled){
		    		ScheduleManager.getInstance().refreshNotificationSchedule(null);
		    	}
			}else{
				TrackManager.getInstance().recordAction("[AutoSync] control [disable],won't disable [AutoSync]");
			}
		}else{
			mobileAutoSyncDisabled = executeDisableAutoSync();
	    	if(mobileAutoSyncDisabled){
	    		ScheduleManager.getInstance().refreshNotificationSchedule(null);
	    	}
		}
    	return mobileAutoSyncDisabled;
    }

    private static synchronized boolean executeDisableAutoSync() {
    	boolean mobileAutoSyncDisabled = false;
    	final TrackManager trackManager = TrackManager.getInstance();
    	if (isAutoSyncEnable()) {
    		trackManager.recordAction("[AutoSync] Disabling...");
    		ContentResolver.setMasterSyncAutomatically(false);
    		mobileAutoSyncDisabled = true;
    	}else {
    		trackManager.recordAction("[AutoSync] disabled");
    	}
    	return mobileAutoSyncDisabled;
    }

    // ======================================Haptic Feedback
    public static synchronized boolean isHapticFeedbackEnable(Context context) {
    	// A missing setting is read as 1, so devices without the entry report haptic feedback as
    	// enabled.
    	return Settings.System.getInt(context.getContentResolver(),
    			Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }

    /**
     * Writes 0 directly after logging, with no strategy gate and no check of the current value.
     * enableHapticFeedback does the same with 1.
     */
    public static synchronized void disableHapticFeedback(Context context) {
    	TrackManager.getInstance().recordAction("[Haptic Feedback] disabling...");
    	Settings.System.putInt(context.getContentResolver(),
    			Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
    }

    public static synchronized void enableHapticFeedback(Context context) {
    	TrackManager.getInstance().recordAction("[Haptic Feedback] enabling...");
    	Settings.System.putInt(context.getContentResolver(),
    			Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
    }

    // ======================================Screen Timeout
    public static synchronized int getScreenOffTimeout(Context context, int defVal) {
    	// defVal is overwritten by the stored timeout in milliseconds. It becomes the result only
    	// when the setting does not exist.
    	final ContentResolver contentResolver = context.getContentResolver();
    	try {
    		defVal = Settings.System.getInt(contentResolver,
    				Settings.System.SCREEN_OFF_TIMEOUT);
    	} catch (SettingNotFoundException e) {
    		e.printStackTrace();
    	}
    	return defVal;
    }

    public static synchronized boolean setScreenOffTimeout(Context context, int screenTimeout) {
        boolean screenTimeoutSetted = false;
        final StrategyManager sm = StrategyManager.getInstance();
        final int strategy = sm.getStrategy();
        final TrackManager trackManager = TrackManager.getInstance();
        if (strategy == Strategy.ADVANCED.getValue()) {
        	if(Strategy.ADVANCED.isScreenTimeoutControlEnable()){
        		// The log shows whole seconds by integer division. For example, 30000 ms logs
        		// "30s" and 1500 ms logs "1s", while the full millisecond value is what gets
        		// written.
        		trackManager.recordAction("[Screen Timeout] set to " + screenTimeout / 1000 + "s");
        		writeScreenTimeout(context, screenTimeout);
        		screenTimeoutSetted = true;
        	}else{
        		trackManager.recordAction("[Screen Timeout] control [disable],won't change Screen Timeout");
        	}
        } else {
        	trackManager.recordAction("[Screen Timeout] set to " + screenTimeout / 1000 + "s");
        	writeScreenTimeout(context, screenTimeout);
        	screenTimeoutSetted = true;
        }
        return screenTimeoutSetted;
    }

    /**
     * Public and ungated, so a caller here bypasses the strategy check made in
     * setScreenOffTimeout.
     */
    public static synchronized void writeScreenTimeout(Context context, int timeout) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    // =========================================Screen Brightness
    public static synchronized boolean isAutoBrightness(Context context) {
    	// False when the mode setting is missing. The System.gc() in finally runs after every
    	// read, whether or not the read succeeded.
    	boolean automic = false;
    	try{
    		automic = Settings.System.getInt(context.getContentResolver(),
    				Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    	}catch (SettingNotFoundException e) {
    		e.printStackTrace();
    	}finally{
    		System.gc();
    	}
    	return automic;
    }

    /**
     * Under ADVANCED with brightness control off, this returns false without a log entry, unlike
     * the other gated setters. The change affects only this activity's window, not the system
     * brightness setting.
     */
    public static synchronized boolean setActivityBrightness(Activity activity, int brightness) {
        boolean brightnessSetted = false;
        final StrategyManager sm = StrategyManager.getInstance();
        final int strategy = sm.getStrategy();
        if (strategy == Strategy.ADVANCED.getValue()) {
        	if(Strategy.ADVANCED.isScreenBrightnessControlEnable()){
        		setBrightnessToScreen(activity, brightness);
                brightnessSetted = true;
        	}
        } else {
        	setBrightnessToScreen(activity, brightness);
            brightnessSetted = true;
        }
        return brightnessSetted;
    }

    private static synchronized void setBrightnessToScreen(Activity activity, int brightness) {
    	LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Maps the 0 to 255 setting scale onto the window's 0.0 to 1.0 range. For example, 255
        // gives 1.0 and 128 gives about 0.502. Values outside 0 to 255 are passed through
        // unchanged.
        layoutParams.screenBrightness = brightness * (1.0F / 255);// 0.0 to 1.0
        activity.getWindow().setAttributes(layoutParams);
    }

    public static synchronized void saveBrightness(Context context, int brightness) {
        TrackManager.getInstance().recordAction("[Screen Brightness] save to " + brightness);
        writeBrightnessValue(context, brightness);
    }

	/**
	 * Adds a zero-size toast-type window carrying the requested screenBrightness, removes it
	 * straight away, and then logs the value.
	 */
	private static synchronized void applyBrightnessOnWindow(Context context, int brightness) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = new LayoutParams();
		params.width = 0;
		params.height = 0;
		params.screenBrightness = brightness * (1.0F / 255);
		params.type = LayoutParams.TYPE_TOAST;
		View view = new View(context);
		windowManager.addView(view, params);
		windowManager.removeView(view);
		TrackManager.getInstance().recordAction("change brightness:" + brightness);
	}

    /**
     * A null activity is ignored. Otherwise the window attributes are fetched, edited and written
     * back, because editing the returned object alone is not applied until setAttributes is
     * called.
     */
    public static synchronized void applyBrightnessOnActivity(Activity activity, int brightness) {
    	if (activity != null) {
    		LayoutParams lp = activity.getWindow().getAttributes();
    		lp.screenBrightness = brightness * (1.0F / 255);
    		activity.getWindow().setAttributes(lp);        
    	}
    }

    /**
     * First persists the value to the system setting and notifies observers, then applies it
     * through the transient window.
     */
    public static synchronized void setBrightness(Context context, int brightness) {
    	saveBrightness(context, brightness);
    	applyBrightnessOnWindow(context, brightness);
    }

    public static synchronized void setBrightnessOnActivity(Activity activity, int brightness) {
    	applyBrightnessOnActivity(activity, brightness);
    }

    /**
     * notifyChange wakes ContentObservers registered on the brightness URI so they see the new
     * value.
     */
    private static synchronized void writeBrightnessValue(Context context, int brightness) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        resolver.notifyChange(uri, null);
    }

    /**
     * Switches the system mode to automatic. Observers registered on the brightness value URI, not
     * the mode URI, are notified.
     */
    public synchronized static void startAutoBrightness(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        resolver.notifyChange(uri, null);
    }

    /**
     * Switches the system mode to manual, with the same notification on the brightness value URI
     * as startAutoBrightness.
     */
    public synchronized static void stopAutoBrightness(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        resolver.notifyChange(uri, null);
    }
    /**
     * Returns 0 when the setting cannot be read for any reason.
     */
    public synchronized static int getScreenBrightness(Context context) {
        int brightness = 0;
        try {
            brightness = Settings.System
                    .getInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        return brightness;
    }
    
    /**
     * The mode value is written as given, without checking it against the automatic and manual
     * constants.
     */
    public synchronized static void setBrightnessMode(Context context, int mode) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                mode);
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        resolver.notifyChange(uri, null);
    }

    /**
     * Returns 0 when the setting is missing, which is the same value as
     * SCREEN_BRIGHTNESS_MODE_MANUAL.
     */
    public synchronized static int getBrightnessMode(Context context) {
        int brightness = 0;
        try {
            brightness = Settings.System
                    .getInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (SettingNotFoundException e) {
        }
        return brightness;
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public synchronized static int getMinimumScreenBrightness(Context context, int defMinBrightness) {
		try{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			Method method = PowerManager.class.getDeclaredMethod("getMinimumScreenBrightnessSetting");
			method.setAccessible(true);
			defMinBrightness = (Integer) method.invoke(pm);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defMinBrightness;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public synchronized static int getDefaultScreenBrightness(Context context, int defDefaultBrightness) {
		try{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			Method method = PowerManager.class.getDeclaredMethod("getDefaultScreenBrightnessSetting");
			method.setAccessible(true);
			defDefaultBrightness = (Integer) method.invoke(pm);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defDefaultBrightness;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public synchronized static int getMaximumScreenBrightness(Context context, int defMaxBrightness) {
		try{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			Method method = PowerManager.class.getDeclaredMethod("getMaximumScreenBrightnessSetting");
			method.setAccessible(true);
			defMaxBrightness = (Integer) method.invoke(pm);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defMaxBrightness;
	}
	
    /**
     * Same query as isMobileDataEnable, but without its catch, so any exception reaches the
     * caller.
     */
    public synchronized static boolean isMobileNetworkEnable(Context context) {
    	return MobileDataUtil.isMobileDataEnable(context);
    }

    // ================================================ Remaining time estimates
    public synchronized static float getRemainingTimeOnMusic(int batteryPct) {
        // The percentage is scaled by BASE_MUSIC_BATTERY. For example, 50 gives 50 * 10 / 100 =
        // 5.0, and the derived estimates at 50 are phone 3.0, net 2.0, video 2.5 and Bluetooth
        // 1.75. There is no range check: 150 gives 15.0 and -10 gives -1.0.
        return (float) (batteryPct * BASE_MUSIC_BATTERY / 100.0);
    }

    public synchronized static float getRemaintingTimeOnPhone(int batteryPct) {
        return getRemainingTimeOnMusic(batteryPct) * PHONE_TIME_RATE;
    }

    public synchronized static float getRemaintingTimeOnNet(int batteryPct) {
        return getRemainingTimeOnMusic(batteryPct) * NET_TIME_RATE;
    }

    public synchronized static float getRemaintingTimeOnVideo(int batteryPct) {
        return getRemainingTimeOnMusic(batteryPct) * VIDEO_TIME_RATE;
    }

    public synchronized static float getRemaintingTimeOnBluetooth(int batteryPct) {
        return getRemainingTimeOnMusic(batteryPct) * BLUETOOTH_TIME_RATE;
    }
    
    /**
     * is airplane mode on
     */
    public static boolean isAirplaneMode(Context context){
    	// Only the value 1 counts as on. A missing setting or any other read error gives false.
    	boolean airplane = false;
    	try{
    		final int isAirplane = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
        	if(isAirplane == 1){
        		airplane = true;
        	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return airplane;
    }
    
	public static boolean isAccelerometerRotation(Context context) {
		boolean autoRotation = false;
		try{
			// Only the value 1 means auto-rotation is on. A missing setting or any other error
			// gives false.
			int autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			if(autoRotate == 1){
				autoRotation = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return autoRotation;
	}
	
	public static void setAccelerometerRotation(Context context, boolean value) {
		try{
			// Writes 1 or 0. Any exception, such as a refused write to system settings, is printed
			// and dropped.
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value ? 1 : 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Vibrate ringer mode gives true and silent gives false. In normal mode the result is true if
	 * either the ringer or the notification vibrate setting is ON; VIBRATE_SETTING_ONLY_SILENT
	 * counts as false.
	 */
	public static boolean isVibration(AudioManager am) {
		boolean vibration = true;
		int ringerMode = am.getRingerMode();
		if(ringerMode == AudioManager.RINGER_MODE_VIBRATE){
			vibration = true;
		}else if(ringerMode == AudioManager.RINGER_MODE_SILENT){
			vibration = false;
		}else{
			int ringerSetting = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			int notifySetting = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			if(ringerSetting == AudioManager.VIBRATE_SETTING_ON || notifySetting == AudioManager.VIBRATE_SETTING_ON){
				vibration = true;
			}else{
				vibration = false;
			}
		}
		return vibration;
	}

	/**
	 * Writes the same setting to both the ringer and notification types, matching the two types
	 * that isVibration reads in normal ringer mode.
	 */
	public static void setVibration(AudioManager am, boolean enable) {
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, enable ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, enable ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
	}
	
	/**
	 * Screen diagonal in inches.
	 */
	public static double getScreenSize(Context context) {
		// Returns 0 without a WindowManager. For example, 480x800 pixels at 240 dpi gives 2.0 by
		// 3.33 inches, and sqrt(4.0 + 11.11) is about 3.89. densityDpi is the generalized density
		// bucket, so the result is approximate.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		double screenSize = 0;
		if(wm != null){
			DisplayMetrics dm = new DisplayMetrics();   
			wm.getDefaultDisplay().getMetrics(dm);   
			int widthPixels= dm.widthPixels;
			int heightPixels = dm.heightPixels;
			int densityDpi = dm.densityDpi;
			float widthInches = widthPixels / (float) densityDpi;
			float heightInches = heightPixels/ (float) densityDpi;
			screenSize = android.util.FloatMath.sqrt(widthInches * widthInches + heightInches * heightInches);
		}
		return screenSize;
	}

	/**
	 * Each version helper returns true when the stored SDK level is at least the named release. A
	 * Froyo device is true for Eclair and Froyo but false for Gingerbread and later.
	 */
	public static boolean isEclairOrLater() {
		boolean isEclair = false;
		if (sSdkVersion >= android.os.Build.VERSION_CODES.ECLAIR){
			isEclair = true;
		}
		return isEclair;
	}


	public static boolean isFroyoOrLater() {
		boolean isFroyo = false;
		if(sSdkVersion >= android.os.Build.VERSION_CODES.FROYO){
			isFroyo = true;
		}
		return isFroyo;
	}


	public static boolean isGingerbreadOrlater () {
		boolean IsGingerbread = false;
		if(sSdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD){
			IsGingerbread = true;
		}
		return IsGingerbread;
	}

	public static boolean isHoneyOrlater() {
		boolean isHoney = false;
		if(sSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
			isHoney = true;
		}
		return isHoney;
	}


	/**
	 * Also a greater-or-equal check, so this is true on Ice Cream Sandwich and every later
	 * release.
	 */
	public static boolean isIceCreamSandwich() {
		boolean isIceCreamSandwich = false;
		if (sSdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			isIceCreamSandwich = true;
		}
		return isIceCreamSandwich;
	}

	/**
	 * True while the keyguard restricts input, which covers a showing lock screen. The keyguard
	 * service is assumed present.
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
	
	public static String getAndroidId(Context context){
		return Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID); 
	}
	
	/**
	 * Returns null when the telephony service is missing or the call throws, for example when a
	 * permission is absent.
	 */
	public static String getDeviceId(Context context){
		String deviceId = null;
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}catch(Exception e){
			e.printStackTrace();
		}
		return deviceId;
	}
	
}
