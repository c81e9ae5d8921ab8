package com.calvetec.savior.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.service.BrihtnessReceiver;

import java.util.List;

/**
 * Singleton that turns an averaged light reading into a screen brightness and starts or stops the
 * brightness receiver; every computed brightness is clamped to 20..200.
 */
public class BrightnessManager {
	public static final int MAX_BRIGHTNESS = 200;
	public static final int MIN_BRIGHTNESS = 20;
	public static final int BRIGHTNESS_CHANGE_STEP = 5;
	public static final String TAG = BrightnessManager.class.getSimpleName();
	
	private float mParamPersent = 0.00f;
	private int mParam;
	private BrightnessListener mListener;
	private static boolean isServiceOn = false;
	private static BrightnessManager sInstance;
	private static Context sContext;
	private int latestBrightness = 25;
	
	/**
	 * ConfigManager.init must have run before this, since its getInstance returns null until then.
	 */
	private BrightnessManager(Context context){
		sContext = context;
		mParam = ConfigManager.getInstance().getBatteryBrightnessParam();
	}
	
	public static BrightnessManager init(Context context){
		if(sInstance == null){
			sInstance = new BrightnessManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Works only after init has stored a context; before that it throws instead of building an
	 * instance.
	 */
	public static BrightnessManager getInstance(){
		if(sInstance == null){
			if(sContext == null){
				throw new IllegalArgumentException("sContext = null");
			}
			sInstance = init(sContext);
		}
		return sInstance;
	}
	
	/**
	 * Readings are ignored while no listener is set, so nothing changes before
	 * startBrightnessServer.
	 */
	public void processData(int avg){
		if(mListener == null){
			return;
		}
		// Example: avg 150, param 70, percent 0.5 gives 35 + 35 = 70, already inside 20..200.
		int brightness = Math.min(Math.max(MIN_BRIGHTNESS,(int)generateBrightness(avg,mParam)), MAX_BRIGHTNESS); 
		int curBrightnessValue = DeviceControler.getScreenBrightness(sContext);
		int step = Math.abs(brightness - curBrightnessValue);
		TrackManager.getInstance().recordAction("[Barightness Manager]percentPram=" + mParamPersent + ", param=" +mParam);
		// Targets within 4 of the current brightness are dropped, so only changes of at least 5
		// reach the listener.
		if(step >= BRIGHTNESS_CHANGE_STEP){
			mListener.onUpdateBrightness(brightness);
		} else {
			TrackManager.getInstance().recordAction("change to low, drop data:" + brightness);
		}
	}

	/**  < 100 ---> 25 + param*percent 
	    	100-200 --->35 + param*percent
			200-400  -->45 + param*percent
			400-700 -->55 + param*percent
			700-1000 -->70 + param*percent
			1000-3000 --->100+ param*percent
			>3000 ---> 200+param*percent
	 * @param avg
	 * @param param - default is 70
	 * @return
	 */
	private float generateBrightness(int avg, int param){
		// Upper bounds are inclusive, so avg 100 falls in the first band; the band base is also
		// kept in latestBrightness for the percent-change methods.
		float brightness;
		if(avg <= 100){
			brightness = 25 + param * mParamPersent;
			latestBrightness = 25;
		} else if(avg <= 200){
			brightness = 35 + param * mParamPersent;
			latestBrightness = 35;
		} else if(avg <= 400){
			brightness = 45 + param * mParamPersent;
			latestBrightness = 45;
		}else if(avg <= 700){
			brightness = 55 + param * mParamPersent;
			latestBrightness = 55;
		}else if(avg <= 1000){
			brightness = 70 + param * mParamPersent;
			latestBrightness = 70;
		}else if(avg <= 3000){
			brightness = 100 + param * mParamPersent;
			latestBrightness = 100;
		}else{
			brightness = 200 + param * mParamPersent;
			latestBrightness = 200;
		}
		return brightness;
	}

	/**
	 * The step size grows with the current brightness: value 50, modeStep 2 gives 50 + 2 * 10 =
	 * 70. The result is not clamped here, and a negative modeStep lowers it.
	 */
	public static void modeChanedUpdateBrightness(Context context, int brightnessValue, int modeStep){
		int processBrightness;
		if(brightnessValue <= 30){
			processBrightness = brightnessValue + modeStep * 5;
		}else if(brightnessValue <= 65){
			processBrightness = brightnessValue + modeStep * 10;
		} else if (brightnessValue <= 85){
			processBrightness = brightnessValue + modeStep * 15;
		} else if (brightnessValue <= 120){
			processBrightness = brightnessValue + modeStep * 20;
		} else {
			processBrightness = brightnessValue + modeStep * 30;
		}
		DeviceControler.setBrightness(context, processBrightness);
	}
	
	public void startBrightnessServer(float percent, BrightnessListener listener) {
		// Stops a running alarm first, so restarting does not leave an earlier one running.
		if(isServiceOn){
			BrihtnessReceiver.stopBrightAlarm(sContext);
		}
		mListener = listener;
		mParamPersent = percent;
		// Listener and percent are stored even without a sensor, but isServiceOn stays false and
		// no broadcast is sent.
		if(!hasLightSensor()){
			if(mListener != null){
				mListener.onLightSensorNotAvaiable();
			}
		} else {
			int brightnessMode = DeviceControler.getBrightnessMode(sContext);
			// Brightness mode 1 is switched to 0 before the receiver is started.
			if(brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
				DeviceControler.setBrightnessMode(sContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			Intent intent = new Intent(sContext, BrihtnessReceiver.class);
			intent.setAction("com.calvetec.savior.brightness.action");
			sContext.sendBroadcast(intent);
			isServiceOn = true;
			if(mListener != null){
				mListener.onBrightnessOn();
			}
		}
	}
	
	/**
	 * The listener hears onBrightnessOff even if the service was not running.
	 */
	public void stopBrightnessServer(){
		if(isServiceOn){
			BrihtnessReceiver.stopBrightAlarm(sContext);
		}
		isServiceOn = false;
		if(mListener != null){
			mListener.onBrightnessOff();
		}
	}
	public void setPercentParam(float percentParam){
		mParamPersent = percentParam;
	}
	
	public int getLatestChangedBrightness(){
		return latestBrightness;
	}
	
	public boolean hasLightSensor(){
		SensorManager sensorManager = (SensorManager) sContext.getSystemService(Context.SENSOR_SERVICE);
		// The list is already filtered to light sensors, so any entry returns true; an empty list
		// gives false.
		List<Sensor> allSensor = sensorManager.getSensorList(Sensor.TYPE_LIGHT);
		boolean isContain = false;
		for(Sensor s : allSensor){
			switch (s.getType()) {
			case Sensor.TYPE_LIGHT:
				isContain = true;
				return isContain;
			}
		}
		return isContain;
	}
	
	public static int getScreenBrightneeMode(Context context){
		// Reports 2 while the service runs, in place of the value DeviceControler returns.
		return isServiceOn ? 2 : DeviceControler.getBrightnessMode(context);
	}
	
	public static void percentChanedUpdateBrightnessOnActivity(Activity activity, float newPercent){
		// Needs init to have run, as sInstance is read directly. Example: latest 45, param 70,
		// percent 0.5 gives 80.
		int processBrightness = (int)(sInstance.getLatestChangedBrightness() + ConfigManager.getInstance().getBatteryBrightnessParam() * newPercent);
		processBrightness = Math.min(Math.max(MIN_BRIGHTNESS,processBrightness), MAX_BRIGHTNESS); 
		DeviceControler.applyBrightnessOnActivity(activity, processBrightness);
	}
	
	public static void percentChanedUpdateBrightnessOnWindow(Context context, float newPercent){
		int processBrightness = (int)(sInstance.getLatestChangedBrightness() + ConfigManager.getInstance().getBatteryBrightnessParam() * newPercent);
		processBrightness = Math.min(Math.max(MIN_BRIGHTNESS,processBrightness), MAX_BRIGHTNESS); 
		DeviceControler.setBrightness(context, processBrightness);
	}

	public static interface BrightnessListener {
		void onUpdateBrightness(int brightnessValue);
		void onLightSensorNotAvaiable();
		void onBrightnessOn();
		void onBrightnessOff();
	}
}
