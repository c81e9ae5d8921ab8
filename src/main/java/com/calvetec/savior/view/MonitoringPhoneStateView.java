/*
 * Keeps the shown state of five switches in fields, draws an icon for each, and turns taps into
 * requested changes for a listener. refreshState reads the real device state. A tap on Wi-Fi, data
 * or Bluetooth flips the field and the icon at once and then tells the listener. A GPS tap only
 * opens the system settings, and a brightness tap steps through the modes. The view never changes
 * the device itself, so it relies on the listener and on later refreshes to keep the icons true.
 */
package com.calvetec.savior.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.easy.battery.saver.R;

/**
 * The switch row of the battery-info tab: Wi-Fi, mobile data, GPS, brightness and Bluetooth.
 * Radio states are 1 on and -1 off; brightness modes are 0 low, 1 normal, 2 high, 3 auto and
 * 4 saving, the last offered only under the modes that drive brightness (super and advanced).
 * A tap shows the next state and tells the listener, which changes the device.
 */
public class MonitoringPhoneStateView extends LinearLayout implements View.OnClickListener {
	/**
	 * Indexed by brightness mode 0 to 4, where the saving mode uses the canceled icon.
	 */
	private static final int[] BRIGHTNESS_ICONS = { R.drawable.brightness_used_1, R.drawable.brightness_used_2,
			R.drawable.brightness_used_3, R.drawable.brightness_used_4, R.drawable.brightness_canceled };

	public interface OnPhoneStateListener {
		/**
		 * Each call carries the state the user asked for, in the same 1/-1 or 0-4 codes the view
		 * uses.
		 */
		void onWifiStaetChange(int newState);

		void onGpsStateChange(int newState);

		void onDataStateChange(int newState);

		void onBrightneddStateChnage(int newMode, int lastMode);

		void onBluetoothStateChange(int newState);
	}

	private OnPhoneStateListener mListener;
	/**
	 * The radio fields hold 1 or -1, so negating flips them. They are 0 until refreshState or an
	 * update call, and negating 0 keeps 0.
	 */
	private int mWifi, mData, mGps, mBluetooth, mBrightness;

	public MonitoringPhoneStateView(Context context) {
		this(context, null);
	}

	public MonitoringPhoneStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.monitoring_phone_state, this);
		findViewById(R.id.parent_wifi).setOnClickListener(this);
		findViewById(R.id.parent_data).setOnClickListener(this);
		findViewById(R.id.parent_gps).setOnClickListener(this);
		findViewById(R.id.parent_brightness).setOnClickListener(this);
		findViewById(R.id.parent_bluetooth).setOnClickListener(this);
	}

	public void setListener(OnPhoneStateListener listener) {
		mListener = listener;
	}

	/**
	 * Reads every switch from the device.
	 */
	public void refreshState() {
		Context context = getContext();
		updateWifi(DeviceControler.isWifiEnable(context) ? 1 : -1);
		updateData(DeviceControler.isMobileDataEnable(context) ? 1 : -1);
		updateGps(DeviceControler.isGPSEnable(context) ? 1 : -1);
		updateBluetooth(DeviceControler.isBluetoothEnable() ? 1 : -1);
		int mode = BrightnessManager.getScreenBrightneeMode(context);
		// A brightness-manager mode of 2 maps to the saving icon and the platform's automatic mode
		// to auto. Anything else is read as manual and bucketed by level.
		if (mode == 2) {
			updateBrightness(4);
		} else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			updateBrightness(3);
		} else {
			int brightness = DeviceControler.getScreenBrightness(context);
			// Manual levels: under 50 is low, 50 to 114 is normal, and 115 and up is high. For
			// example, 100 gives mode 1.
			updateBrightness(brightness < 50 ? 0 : brightness < 115 ? 1 : 2);
		}
	}

	/**
	 * Any state other than 1 shows the off icon, including 0.
	 */
	public void updateWifi(int state) {
		mWifi = state;
		setIcon(R.id.wifi, state == 1 ? R.drawable.wifi_used : R.drawable.wifi_canceled);
	}

	public void updateData(int state) {
		mData = state;
		setIcon(R.id.data, state == 1 ? R.drawable.data_used : R.drawable.data_canceled);
	}

	public void updateGps(int state) {
		mGps = state;
		setIcon(R.id.gps, state == 1 ? R.drawable.gps_used : R.drawable.gps_canceled);
	}

	public void updateBluetooth(int state) {
		mBluetooth = state;
		setIcon(R.id.bluetooth, state == 1 ? R.drawable.bluetooth_used : R.drawable.bluetooth_canceled);
	}

	/**
	 * mode must be 0 to 4, or the icon lookup throws ArrayIndexOutOfBoundsException.
	 */
	private void updateBrightness(int mode) {
		mBrightness = mode;
		setIcon(R.id.brightness, BRIGHTNESS_ICONS[mode]);
	}

	private void setIcon(int viewId, int drawableId) {
		((ImageView) findViewById(viewId)).setImageResource(drawableId);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps do nothing at all, not even change an icon.
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.parent_wifi:
			// The field changes before the call, so the listener receives the new state.
			updateWifi(-mWifi);
			mListener.onWifiStaetChange(mWifi);
			break;
		case R.id.parent_data:
			updateData(-mData);
			mListener.onDataStateChange(mData);
			break;
		case R.id.parent_gps:
			// GPS can only be switched in the system settings; the icon follows the broadcast.
			DeviceControler.startGPSSettingActivity(getContext());
			// mGps is left unchanged, and the listener receives the opposite of the shown state as
			// the intended one.
			mListener.onGpsStateChange(-mGps);
			break;
		case R.id.parent_bluetooth:
			updateBluetooth(-mBluetooth);
			mListener.onBluetoothStateChange(mBluetooth);
			break;
		case R.id.parent_brightness:
			int lastMode = mBrightness;
			int strategy = StrategyManager.getInstance().getStrategy();
			boolean savingOffered = strategy == Strategy.SUPER.getValue()
					|| strategy == Strategy.ADVANCED.getValue();
			// Cycles through 0, 1, 2 and 3, and under super or advanced also 4, before wrapping.
			// From 3 it goes to 4 there and to 0 otherwise. If the shown mode is 4 when the
			// strategy no longer offers saving, 5 % 4 gives 1.
			int newMode = (lastMode + 1) % (savingOffered ? 5 : 4);
			updateBrightness(newMode);
			// The listener gets both modes, for example (4, 3) when stepping from auto to saving.
			mListener.onBrightneddStateChnage(newMode, lastMode);
			break;
		}
	}
}
