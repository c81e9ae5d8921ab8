/*
 * Callbacks from BatteryMonitor: onBatteryChanged with each new reading and onEstimateUpdated
 * whenever the estimate should be worked out again. Every method has a default.
 */
package com.beldelin.dodo.core;

import com.beldelin.dodo.model.BatteryState;

/**
 * Receives the battery states BatteryMonitor follows; each listener overrides what it needs.
 */
public interface BatteryListener {

    default boolean isEnabled() {
        return true;
    }

    default boolean isCloseable() {
        return false;
    }

    default void onBatteryChanged(BatteryState state) {
    }

    default void onEstimateUpdated(BatteryState state) {
    }
}
