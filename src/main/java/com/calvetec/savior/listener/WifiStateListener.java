/*
 * Callbacks for Wi-Fi connection states; only the connected and reconnect callbacks carry a value.
 */
package com.calvetec.savior.listener;

public interface WifiStateListener {
	public void onWifiStateUnknown();

	public void onWifiDisConnected();

	public void onWifiConnecting();

	public void onWifiConnected(boolean connected);

	public void onWifiDisconnecting();

	public void onWifiReConnect(int reConnectCount);
}
