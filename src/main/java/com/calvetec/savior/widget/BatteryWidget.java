/*
 * Runs a home-screen widget with four toggle buttons (Wi-Fi, mobile data, screen brightness,
 * ringer) and a "more" button that opens the BatteryWidgetMore activity. Each toggle's click comes
 * back to this provider as a broadcast whose "click:<viewId>" data says which button was pressed.
 * onReceive performs the toggle, then rebuilds the RemoteViews and pushes them to every placed
 * instance. Wi-Fi, connectivity, ringer and volume broadcasts also trigger a redraw, as do
 * brightness setting changes caught by one static ContentObserver that runs from onEnabled to
 * onDisabled. Mobile data is shown through a static tracker, so its icon reflects the state last
 * requested rather than waiting for the system.
 */
package com.calvetec.savior.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.BrightnessManager;
import com.easy.battery.saver.R;
import com.google.utils.LogHelper;

public class BatteryWidget extends AppWidgetProvider {

	private static final String TAG = "BatteryWidget";
	
	/**
	 * Tri-state values used only by the mobile data tracker; STATE_UNKNOW means the state has not
	 * been read yet.
	 */
	private static final int STATE_UNKNOW = -1;
	private static final int STATE_OFF = 0;
	private static final int STATE_ON = 1;
    /**
     * Buttons that get a click broadcast from buildUpdate; the "more" button is wired separately
     * because it starts an activity instead.
     */
    private static final int[] sIds = new int[]{
    	R.id.battery_widget_btn_wifi, 
    	R.id.battery_widget_btn_mobiledata, 
    	R.id.battery_widget_btn_brightness, 
    	R.id.battery_widget_btn_ringtone};
    /**
     * Static because Android creates a new provider object for each broadcast; it is created by
     * checkSettingsObserver and set back to null by stopSettingsObserver.
     */
    private static SettingsObserver sSettingsObserver;
    private static MobileDataStateTracker sMobileDataStateTracker = new MobileDataStateTracker();
    
    /**
     * Fractions of the maximum brightness used only to choose the icon: with a maximum of 255 the
     * cut-offs are 204 and 76, so a brightness of 200 shows the mid icon.
     */
    private static final float FULL_BRIGHTNESS_THRESHOLD = 0.8f;
    private static final float HALF_BRIGHTNESS_THRESHOLD = 0.3f;
    
    private static class MobileDataStateTracker {
    	/**
    	 * Last intent Mobile Data state.
    	 */
    	private int mIntentState = STATE_UNKNOW;

    	/**
    	 * Last read Mobile Data actual state.
    	 */
    	private int mActualState = STATE_UNKNOW;

    	/**
    	 * Toggle Mobile Data state.
    	 */
    	public void toggleState(Context context) {
    		// On the first toggle it reads the real state once and requests the opposite. Later
    		// toggles flip the last request without reading again, so quick repeated taps
    		// alternate even if the system has not applied the previous one.
    		if (mIntentState == STATE_UNKNOW) {
    			if (mActualState == STATE_UNKNOW) {
    				mActualState = DeviceControler.isMobileDataEnable(context) ?
    						STATE_ON : STATE_OFF;
    			}
    			mIntentState = (mActualState == STATE_OFF) ? STATE_ON : STATE_OFF;
    		} else {
    			mIntentState = (mIntentState == STATE_OFF) ? STATE_ON : STATE_OFF;
    		}
    		// The icon is drawn from mIntentState, so it changes right away, whatever the system
    		// reports later.
    		DeviceControler.forceMobileDataEnable(context, mIntentState == STATE_ON);
    	}

    	/**
    	 * Reset Mobile Data state tracker, and reexamine actual Mobile Data state.
    	 */
    	public void correctionState(Context context) {
    		// Drops any pending request and adopts the real state, so the icon stops showing a
    		// request the system did not carry out.
    		mActualState = DeviceControler.isMobileDataEnable(context) ?
    				STATE_ON : STATE_OFF;
    		mIntentState = mActualState;
    	}

    	/**
    	 * Get Mobile Data tracker state.
    	 */
    	public int getIntentState(Context context) {
    		// Reads the real state lazily the first time an icon is needed.
    		if (mIntentState == STATE_UNKNOW) {
    			if (mActualState == STATE_UNKNOW) {
    				mActualState = DeviceControler.isMobileDataEnable(context) ?
    						STATE_ON : STATE_OFF;
    			}
    			mIntentState = mActualState;
    		}
    		return mIntentState;
    	}

    }

    @Override
    public void onEnabled(Context context) {
        checkSettingsObserver(context);
    }
    
    @Override
    public void onDisabled(Context context) {
    	stopSettingsObserver(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	String action = intent.getAction();
    	LogHelper.d(TAG, "received: " + action);
    	
    	// System state changed outside the widget, so the mobile data tracker is resynced before
    	// the redraw.
    	if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				|| AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)
				|| "android.media.VOLUME_CHANGED_ACTION".equals(action)) {
			sMobileDataStateTracker.correctionState(context);
        } else if ("com.easy.battery.saver.ACTION_WIDGET_CLICK".equals(action)) {
        	try {
        		Uri data = intent.getData();
        		// The data URI is "click:<id>", so the scheme-specific part is the button's view
        		// id. A missing or non-numeric URI throws, the exception is caught, and the widget
        		// is still redrawn below.
        		int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
        		// The mobile data button skips the resync so that toggleState flips the pending
        		// request instead of a freshly read value.
        		if (buttonId != R.id.battery_widget_btn_mobiledata) {
        			sMobileDataStateTracker.correctionState(context);
        		}
        		handleBtnsClick(context, intent, buttonId);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        } else {
        	// Other actions, including the standard widget update that super.onReceive already
        	// passed to onUpdate, get no extra redraw.
        	return;
        }
    	
    	update(context);
	}
    
    /**
     * An id that matches no case does nothing, and the caller still redraws.
     */
    private void handleBtnsClick(Context context, Intent intent, int btnId) {
    	switch (btnId) {
    	case R.id.battery_widget_btn_wifi:
    		LogHelper.d(TAG, "click: wifi");
    		DeviceControler.forceToggleWifi(context);
    		break;
    	case R.id.battery_widget_btn_mobiledata:
    		LogHelper.d(TAG, "click: mobiledata");
    		sMobileDataStateTracker.toggleState(context);
    		break;
    	case R.id.battery_widget_btn_brightness:
    		LogHelper.d(TAG, "click: brightness");
    		toggleBrightness(context);
    		break;
    	case R.id.battery_widget_btn_ringtone:
    		LogHelper.d(TAG, "click: ringtone");
    		toggleRingtone(context);
    		break;
    	}
    }
    
    /**
     * Cycles brightness: automatic becomes manual at the minimum; manual below the default goes to
     * the default; below the maximum goes to the maximum; at or above the maximum goes back to the
     * minimum, and to automatic when a light sensor exists. With values 20, 87 and 255, a
     * brightness of 50 goes to 87, then to 255, then to 20 with automatic mode.
     */
    private void toggleBrightness(Context context) {
    	boolean hasAutoBrightness = BrightnessManager.getInstance().hasLightSensor();
		// Without a light sensor the mode is taken as manual whatever the system setting says, so
		// the automatic branch is never used.
		int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		int value = DeviceControler.getScreenBrightness(context);
		if (hasAutoBrightness) {
			mode = DeviceControler.getBrightnessMode(context);
		}
		int minBrightness = DeviceControler.getMinimumScreenBrightness(context, 20);
		int middleBrightness = DeviceControler.getDefaultScreenBrightness(context, 87);
		int maxBrightness = DeviceControler.getMaximumScreenBrightness(context, 255);
		// The minimum never drops below 20, even if DeviceControler reports a lower one.
		minBrightness = Math.max(minBrightness,20);
		
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			value = minBrightness;
			mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		} else {
			if (value < middleBrightness) {
				value = middleBrightness;
			} else if (value < maxBrightness) {
				value = maxBrightness;
			} else {
				value = minBrightness;
				mode = hasAutoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC :
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			}
		}
		
		DeviceControler.setBrightnessMode(context, mode);
		DeviceControler.setBrightness(context, value);
    }
    
    /**
     * Toggle Ringtone state:<br>
     * normal/silent -> vibrate -> normal
     * @param context
     */
    private void toggleRingtone(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int mode = audioManager.getRingerMode();
		// Silent also goes to vibrate; any other mode, in practice vibrate, goes back to normal
		// with ringer vibration turned on.
		if (mode == AudioManager.RINGER_MODE_NORMAL || mode == AudioManager.RINGER_MODE_SILENT) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ONLY_SILENT);
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		}
    }
    
    /**
     * Redraws every placed instance at once through the component name. It also makes sure the
     * observer exists, so brightness changes keep updating the widget even if onEnabled's observer
     * is gone.
     */
    private static void update(Context context) {
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context.getPackageName(),
                BatteryWidget.class.getName());
        int[] componentIds = appWidgetManager.getAppWidgetIds(componentName);
        if (componentIds != null && componentIds.length > 0) {
        	RemoteViews views = buildUpdate(context);
            appWidgetManager.updateAppWidget(componentName, views);
            
            checkSettingsObserver(context);
        } else {
        	LogHelper.d(TAG, "no widget bounded");
        }
    }

    /**
     * Updates the widget when something changes, or when a new instance is created.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// One RemoteViews object serves every id; unlike update, this path does not start the
    	// settings observer.
    	RemoteViews views = buildUpdate(context);
        
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }
    
    private static RemoteViews buildUpdate(Context context) {
    	RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.battery_widget);
    	
    	for (int i = 0; i < sIds.length; i++) {
    		views.setOnClickPendingIntent(sIds[i], getClickPendingIntent(context, sIds[i]));
    	}
        
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(),
        		BatteryWidgetMore.class.getName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from the home screen
        // rather than from an activity.
        views.setOnClickPendingIntent(R.id.battery_widget_btn_more,
                PendingIntent.getActivity(context, 0 /* no requestCode */,
                        intent, 0 /* no flags */));
        updateIconState(context, views);
		return views;
    }

    /**
     * Each button gets a different data URI, which makes the PendingIntents distinct: intents that
     * differ only in extras would be merged under the shared request code 0, and every button
     * would then send the same id.
     */
    private static PendingIntent getClickPendingIntent(Context context, int id) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(),
                BatteryWidget.class.getName()));
        intent.setAction("com.easy.battery.saver.ACTION_WIDGET_CLICK");
        intent.setData(Uri.parse("click:" + id));

        return PendingIntent.getBroadcast(
                context, 0 /* no requestCode */, intent, 0 /* no flags */);
    }

    private static void updateIconState(Context context, RemoteViews views) {
    	int wifiResId = R.drawable.widget_wifi_off;
    	boolean connected = DeviceControler.isWifiEnable(context);
    	if (connected) {
    		wifiResId = R.drawable.widget_wifi_on;
    	} else {
    		wifiResId = R.drawable.widget_wifi_off;
    	}
    	views.setImageViewResource(R.id.battery_widget_img_wifi, wifiResId);
    	
    	int mobiledataResId = R.drawable.widget_mobile_data_off;
    	// Uses the requested state, so a toggle that is still pending already shows its new icon.
    	int state = sMobileDataStateTracker.getIntentState(context);
		if (state == STATE_ON) {
    		mobiledataResId = R.drawable.widget_mobile_data_on;
    	} else {
    		mobiledataResId = R.drawable.widget_mobile_data_off;
    	}
		views.setImageViewResource(R.id.battery_widget_img_mobiledata, mobiledataResId);
		
		int mode = DeviceControler.getBrightnessMode(context);
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
    		views.setImageViewResource(R.id.battery_widget_img_brightness,
    				R.drawable.widget_brightness_auto);
    	} else {
    		int brightness = DeviceControler.getScreenBrightness(context);
    		int maxBrightness = DeviceControler.getMaximumScreenBrightness(context, 255);
    		// Integer truncation: a maximum of 255 gives a high cut-off of 204 and a half cut-off
    		// of 76.
    		int fullThreshold = (int) (maxBrightness * FULL_BRIGHTNESS_THRESHOLD);
    		int halfThreshold = (int) (maxBrightness * HALF_BRIGHTNESS_THRESHOLD);
    		if (brightness > fullThreshold) {
    			views.setImageViewResource(R.id.battery_widget_img_brightness, R.drawable.widget_brightness_high);
    		} else if (brightness > halfThreshold) {
    			views.setImageViewResource(R.id.battery_widget_img_brightness, R.drawable.widget_brightness_mid);
    		} else {
    			views.setImageViewResource(R.id.battery_widget_img_brightness, R.drawable.widget_brightness_low);
    		}
    	}
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			views.setImageViewResource(R.id.battery_widget_img_ringtone, R.drawable.widget_vibration_on);
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			views.setImageViewResource(R.id.battery_widget_img_ringtone, R.drawable.widget_volume_silence);
		} else {
			// Normal mode picks an icon from the ring volume compared with 30/60/90% of the ring
			// stream maximum. With a maximum of 7 the cut-offs are 2, 4 and 6, so a volume of 5
			// shows the mid icon.
			int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			/**
			 * silence: 0~29%; low: 30~59%; mid: 60~89%; high:90~
			 */
			int lowVolumeThreshold = (int) (streamMaxVolume * 0.3f);
			int midVolumeThreshold = (int) (streamMaxVolume * 0.6f);
			int highVolumeThreshold = (int) (streamMaxVolume * 0.9f);
			int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			// A ring volume of zero falls back to the notification stream's volume, compared with
			// the same ring-based cut-offs.
			if (streamVolume <= 0) {
				streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			}
			if (streamVolume < lowVolumeThreshold) {
				views.setImageViewResource(R.id.battery_widget_img_ringtone, R.drawable.widget_volume_silence);
			} else if (streamVolume < midVolumeThreshold) {
				views.setImageViewResource(R.id.battery_widget_img_ringtone, R.drawable.widget_volume_low);
			} else if (streamVolume < highVolumeThreshold) {
				views.setImageViewResource(R.id.battery_widget_img_ringtone, R.drawable.widget_volume_mid);
			} else {
				views.setImageViewResource(R.id.battery_widget_img_ringtone, R.drawable.widget_volume_high);
			}
		}
    }
    
  //// Settings Observer
    
    private static void checkSettingsObserver(Context context) {
    	// Repeated calls do nothing while an observer exists, so only one is ever registered.
    	if (sSettingsObserver == null) {
    		// new Handler() binds to the calling thread's looper, which is where onChange will
    		// run.
    		sSettingsObserver = new SettingsObserver(context, new Handler());
    		sSettingsObserver.startSettingsObserver();
    	}
    }
    
    private static void stopSettingsObserver(Context context) {
    	// Clearing the field lets a later onEnabled or update register a new observer.
    	if (sSettingsObserver != null) {
    		sSettingsObserver.stopSettingsObserver();
    		sSettingsObserver = null;
    	}
    }
    
    /**
     * Watches the system brightness value and brightness mode, redrawing the widget when either
     * changes.
     */
    private static class SettingsObserver extends ContentObserver {
    	private Context mContext;
    	
    	public SettingsObserver(Context context, Handler handler) {
    		super(handler);
    		// Keeps the application context because the static observer outlives the receiver
    		// context that created it.
    		mContext = context.getApplicationContext();
    	}
    	
        @Override
        public void onChange(boolean selfChange) {
            update(mContext);
        }
        
        void startSettingsObserver() {
        	ContentResolver contentResolver = mContext.getContentResolver();
        	contentResolver.registerContentObserver(
        			Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
        			false, this);
        	contentResolver.registerContentObserver(
        			Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
        			false, this);
        }
        
        void stopSettingsObserver() {
        	ContentResolver contentResolver = mContext.getContentResolver();
        	// A single unregister removes both URI registrations made in startSettingsObserver.
        	contentResolver.unregisterContentObserver(this);
        }
    }
}
