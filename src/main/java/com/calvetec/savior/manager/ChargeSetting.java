package com.calvetec.savior.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Charge timing values in the default preferences; the first context passed builds the shared
 * instance and later ones are ignored.
 */
public class ChargeSetting {
	/**
	 * 14 * 60 * 1000 = 840000 ms; the trickle default is 22 minutes, 1320000 ms.
	 */
	private static final long CHARGE_TIME_CONTINUOUS = 14 * 60 * 1000L;
	private static final long CHARGE_TIME_TRICKLE = 22 * 60 * 1000L;
	
	private final SharedPreferences mPreferences;
	public static ChargeSetting sInstance;
	
	private final String KEY_CHARGE_TIME_ON_FULL = "charge_time";
	private final String KEY_CHARGE_TIME_CONTINUOUS = "continuous_time";
	private final String KEY_CHARGE_TIME_TRICKLE = "trickle_time";
	
	private ChargeSetting(Context context){
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static ChargeSetting getInstance(Context context){
		if(sInstance == null){
			sInstance = new ChargeSetting(context);
		}
		return sInstance;
	}
	
	public long getChargeTimeOnFull(){
		// 0 when no full-charge time has been saved.
		return mPreferences.getLong(KEY_CHARGE_TIME_ON_FULL, 0);
	}
	
	public void setChargeTimeOnFull(long chargeTime){
		// Any exception from editing or committing is swallowed, so a failed save goes unnoticed.
		try{
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong(KEY_CHARGE_TIME_ON_FULL, chargeTime);
			editor.commit();
		} catch (Exception ex){}
	}
	
	public long getContinuousTime(){
		return mPreferences.getLong(KEY_CHARGE_TIME_CONTINUOUS, CHARGE_TIME_CONTINUOUS);
	}
	
	public void setContinuousTime(long continuousTime){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_CHARGE_TIME_CONTINUOUS, continuousTime);
		editor.commit();
	}
	
	public long getTrickleTime(){
		return mPreferences.getLong(KEY_CHARGE_TIME_TRICKLE, CHARGE_TIME_TRICKLE);
	}
	
	public void setTrickleTime(long trickleTime){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_CHARGE_TIME_TRICKLE, trickleTime);
		editor.commit();
	}
}
