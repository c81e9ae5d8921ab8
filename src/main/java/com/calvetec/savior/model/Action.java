/*
 * Names of the events a mode notification can report. Renaming or removing a constant makes
 * valueOf fail on text written under the old name.
 */
package com.calvetec.savior.model;

/**
 * What the mode notification reports. ScheduleManager sends toString() in the notification
 * intent and NotificationService reads it back with valueOf, so toString stays name().
 */
public enum Action {
	NightScheduleOn, NightScheduleOff, BatteryLow, WIFIConnected, WIFIConnectFail, WIFIDisconnected,
	MobileDataConnected, MobileDataDisconnected, BluetoothEnabled, BluetoothDisabled
}
