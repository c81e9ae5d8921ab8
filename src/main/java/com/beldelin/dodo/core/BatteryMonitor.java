/*
 * A single process-wide receiver for ACTION_BATTERY_CHANGED that keeps the latest reading and
 * charge status and pushes them to BatteryListener objects. getInstance registers it once and
 * fills the state from the sticky broadcast. Each later broadcast replaces the state and calls
 * every listener's onBatteryChanged, then its onEstimateUpdated. The plug, radio and user-present
 * hooks only repeat onEstimateUpdated with the unchanged reading.
 */
package com.beldelin.dodo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.model.BatteryState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the battery broadcasts and hands each new state to its listeners. It starts from the
 * last (sticky) broadcast, and a listener added later gets the current state at once. A change of
 * plug, radios or user presence changes the estimate, so the listeners get it again.
 */
public class BatteryMonitor extends BroadcastReceiver {

    private static BatteryMonitor sInstance;

    /**
     * Copy-on-write: each dispatch loops over a snapshot, so a listener can add or remove
     * listeners during a callback without breaking the loop.
     */
    private final List<BatteryListener> listeners = new CopyOnWriteArrayList<BatteryListener>();

    /**
     * Null until the first battery broadcast has been read; the getters below then report 0
     * percent and not charging.
     */
    private BatteryState state;

    /**
     * Stays BATTERY_STATUS_UNKNOWN until a broadcast is read, and returns to it when a broadcast
     * lacks EXTRA_STATUS.
     */
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public static synchronized BatteryMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryMonitor();
            // Registering for a sticky broadcast returns its last value, so the state is filled
            // before the first caller gets the instance; synchronized keeps a second caller from
            // registering again.
            Intent last = AppContext.get().registerReceiver(sInstance,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Null when no battery broadcast has been sent yet; the state then stays null until
            // onReceive runs.
            if (last != null) {
                sInstance.read(last);
            }
        }
        return sInstance;
    }

    public BatteryState getBatteryState() {
        return state;
    }

    public int getBatteryPercent() {
        return state == null ? 0 : state.level;
    }

    /**
     * Means plugged in: any nonzero plug type counts as charging, whatever the charge status says.
     */
    public boolean isCharging() {
        return state != null && state.plugType != 0;
    }

    /**
     * BatteryManager.BATTERY_STATUS_*.
     */
    public int getChargeStatus() {
        return status;
    }

    public void onPowerChanged(boolean plugged) {
        estimateChanged();
    }

    public void onWifiStateChanged(int wifiState) {
        estimateChanged();
    }

    public void onConnectivityChanged() {
        estimateChanged();
    }

    public void onBluetoothStateChanged(int bluetoothState) {
        estimateChanged();
    }

    public void onUserPresent() {
        estimateChanged();
    }

    /**
     * With no reading there is nothing to estimate from, so listeners are skipped rather than
     * handed null.
     */
    private void estimateChanged() {
        for (BatteryListener listener : listeners) {
            if (state != null) {
                listener.onEstimateUpdated(state);
            }
        }
    }

    public void addListener(BatteryListener listener) {
        listeners.add(listener);
        // A listener added late is brought up to date at once with the same two calls a broadcast
        // would make.
        if (state != null) {
            listener.onBatteryChanged(state);
            listener.onEstimateUpdated(state);
        }
    }

    public void removeListener(BatteryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is replaced before the loop, so every listener sees the same new reading.
        read(intent);
        for (BatteryListener listener : listeners) {
            listener.onBatteryChanged(state);
            listener.onEstimateUpdated(state);
        }
    }

    private void read(Intent intent) {
        // The intent is parsed before either field changes, and both fields come from the same
        // intent.
        BatteryState reading = parse(intent);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        state = reading;
    }

    /**
     * The level in percent and the plug type of an ACTION_BATTERY_CHANGED.
     */
    static BatteryState parse(Intent intent) {
        BatteryState reading = new BatteryState();
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer scaling to percent: level 45 on scale 50 gives 90, and level 1 on scale 3 gives
        // 33; a missing, zero or negative scale is treated as 100.
        reading.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        reading.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return reading;
    }
}
