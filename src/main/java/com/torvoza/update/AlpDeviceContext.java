/*
 * Takes a snapshot of display size, locale, telephony details and the Android ID once, when
 * constructed. The getters return those stored values, and getDeviceId supplies a placeholder when
 * no ID was read. getTimeStamp alone computes its value at call time.
 */
package com.torvoza.update;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class AlpDeviceContext {
	private String countryCode;
	private int phoneType;
	private int networkType;    
	private String networkOperator;
	private String deviceId;
	/**
	 * The 320x480 defaults are kept only when the context is null. Otherwise the real display size
	 * replaces them.
	 */
	private int displayWidth = 320;
	private int displayHeight = 480;
	private String locale;
	
	public AlpDeviceContext(Context context) {
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// The display is read outside the try block, so an exception here leaves the
			// constructor instead of being caught.
			Display display = wm.getDefaultDisplay(); 
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
			// Any exception from the locale or telephony calls is caught. Country and operator
			// then stay null and the two types stay 0, and the Android ID is still read below.
			try {
				locale = Locale.getDefault().toString();
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					countryCode = tm.getNetworkCountryIso();
					networkOperator = tm.getNetworkOperator();
					networkType = tm.getNetworkType();
					phoneType = tm.getPhoneType();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getDeviceId() {
		// A null ID, from a null context or an unavailable setting, is replaced by a fixed
		// placeholder, so the request always has a "did" value.
		return deviceId == null ? "ANDROID_SIMULATOR_0" : deviceId;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public synchronized String getLocale() {
		return locale;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public String getNetworkOperatorName() {
		return null;
	}
	
	public int getNetworkType() {
		return networkType;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public synchronized String getTimeStamp() {
		// Uses the current time in milliseconds at each call, not the time of construction.
		return String.valueOf(System.currentTimeMillis());
	}
}
