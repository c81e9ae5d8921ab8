/*
 * Callbacks for four Bluetooth states: off, on, turning on, turning off.
 */
package com.calvetec.savior.listener;

public interface BluetoothStateListener {
	public void onBluetoothOFF();

	public void onBluetoothON();

	public void onBluetoothTurnningOn();

	public void onBluetoothTurnningOff();
}
