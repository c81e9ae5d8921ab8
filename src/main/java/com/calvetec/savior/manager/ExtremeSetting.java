package com.calvetec.savior.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the extreme-mode brightness control interval in the default preferences under a dotted
 * key.
 */
public class ExtremeSetting{
	
	private static final String KEY_BRIGHTNESS_CONTROL_INTERVAL = "extreme.schedule.brightness.control.interval";
	private final SharedPreferences mPreferences;
	
	private static ExtremeSetting sInstance;
	
	public static ExtremeSetting init(Context context){
		if(sInstance == null){
			sInstance = new ExtremeSetting(context);
		}
		return sInstance;
	}
	
	private ExtremeSetting(Context context){
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Returns null until init has run.
	 */
	public static ExtremeSetting getInstance(){
		return sInstance;
	}
	
	/**
	 * Only a setter exists here; the value is stored as a long.
	 */
	public void setBrightnessControlInterval(long brightnessControlInterval){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_BRIGHTNESS_CONTROL_INTERVAL, brightnessControlInterval);
		editor.commit();
	}
}
