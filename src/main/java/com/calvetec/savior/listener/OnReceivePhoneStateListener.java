/*
 * One boolean callback per state change: Wi-Fi, Bluetooth, GPS, power plug and mobile data.
 */
package com.calvetec.savior.listener;

public interface OnReceivePhoneStateListener {
	public void onWifiStateChanged(boolean value);

	public void onBluetoothStateChanged(boolean value);

	public void onGpsStateChanged(boolean value);

	public void onPowerPluginStateChanged(boolean value);

	public void onMobileDataStateChanged(boolean value);
}
