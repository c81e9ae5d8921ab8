/*
 * A plain mutable holder that BatteryMonitor.parse fills from each battery broadcast.
 */
package com.beldelin.dodo.model;

/**
 * One battery reading: the level in percent and the plug type (BatteryManager.BATTERY_PLUGGED_*,
 * 0 on battery).
 */
public class BatteryState {

    public int level;

    public int plugType;
}
