/*
 * Passes the battery time estimates on to BatteryTimeEstimater and keeps, in one lazily created
 * instance, the moment the battery last reached full.
 */
package com.beldelin.dodo.estimate;

import com.beldelin.base.AppContext;
import com.calvetec.savior.estimate.BatteryTimeEstimater;

/**
 * The other version's battery estimates, answered by the program's BatteryTimeEstimater, and the
 * time the battery last got full.
 */
public class BatteryEstimator {

    private static BatteryEstimator sInstance;

    /**
     * Epoch milliseconds of the last full charge; 0 until recordFullTime runs.
     */
    private long fullTime;

    public static synchronized BatteryEstimator getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryEstimator();
        }
        return sInstance;
    }

    /**
     * Drops what was recorded.
     */
    public void release() {
        // The next getInstance creates a fresh estimator whose full time is back to 0.
        sInstance = null;
    }

    public void recordFullTime() {
        fullTime = System.currentTimeMillis();
    }

    /**
     * Minutes since the battery got full; huge when that was never recorded.
     */
    public long getMinutesSinceFull() {
        // Integer minutes: a full time recorded 90 seconds ago gives 1.
        return (System.currentTimeMillis() - fullTime) / 60000;
    }

    /**
     * Minutes the charge lasts at this level. The program's figure is the same whether the phone
     * charges or not.
     */
    public static float estimate(int percent, boolean charging) {
        return BatteryTimeEstimater.getTotalRemainingTime(AppContext.get(), percent, false);
    }

    public static int estimateChargeMinutes(int level, int plugType) {
        // Passes the level and plug type through unchanged.
        return BatteryTimeEstimater.getChargeRemainingTime(AppContext.get(), level, plugType);
    }

    /**
     * The interval in ms of the high-consumption sample. Nothing here samples: the estimates come
     * from the program's BatteryTimeEstimater.
     */
    public static void setSampleInterval(long interval) {
    }

    /**
     * Only forwards to setSampleInterval.
     */
    public static void reset(long interval) {
        setSampleInterval(interval);
    }
}
