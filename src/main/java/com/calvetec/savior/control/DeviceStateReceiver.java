/*
 * Turns system broadcasts about Bluetooth, Wi-Fi, screen, battery, power plug and mobile data into
 * calls on up to six optional listeners, each set through its own setter and skipped while null.
 * register builds one IntentFilter for all nine actions and unregister removes it, with
 * isRegistered keeping both calls idempotent. onReceive picks a branch by action string;
 * Bluetooth, Wi-Fi, power and data events may reach two listeners, one with detailed states and
 * the phone-state listener with only on/off. When Wi-Fi becomes enabled, connection results arrive
 * later through WIFIConnectManager, relayed by the inner reconnect listener to the Wi-Fi listener.
 */
package com.calvetec.savior.control;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.calvetec.savior.core.Phone;
import com.calvetec.savior.listener.BatteryStateListener;
import com.calvetec.savior.listener.BluetoothStateListener;
import com.calvetec.savior.listener.OnReceivePhoneStateListener;
import com.calvetec.savior.listener.PowerPlugListener;
import com.calvetec.savior.listener.ScreenActionListener;
import com.calvetec.savior.listener.WifiStateListener;
import com.calvetec.savior.manager.WIFIConnectManager;

public class DeviceStateReceiver extends BroadcastReceiver{
	
	/**
	 * Receives all four Bluetooth transitions; the phone-state listener below only sees the two
	 * settled ones.
	 */
	private BluetoothStateListener mBluetoothStateListener;
	private WifiStateListener mWifiStateListener;
	private BatteryStateListener mBatteryStateListener;
	private ScreenActionListener mScreenActionListener;
	private OnReceivePhoneStateListener mPhoneStateListener;
	private PowerPlugListener mPowerPlugListener;
	
	/**
	 * True only between a register and the matching unregister on this instance; both methods
	 * check it before touching the Context.
	 */
	private boolean isRegistered;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// bluetooth state changed
		if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields -1, which matches no case in either switch, so no listener is
            // called.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if(mBluetoothStateListener != null) {
            	switch(state) {
                case BluetoothAdapter.STATE_OFF:
                	mBluetoothStateListener.onBluetoothOFF();
                    break;
                case BluetoothAdapter.STATE_ON:
                	mBluetoothStateListener.onBluetoothON();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                	mBluetoothStateListener.onBluetoothTurnningOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                	mBluetoothStateListener.onBluetoothTurnningOff();
                    break;
            	}
            }

            // Runs whether or not a Bluetooth listener is set; only STATE_ON and STATE_OFF reach
            // the phone-state listener, and the turning states are ignored here.
            if(mPhoneStateListener != null) {
            	switch(state) {
                case BluetoothAdapter.STATE_ON:
                	mPhoneStateListener.onBluetoothStateChanged(true);
                    break;
                    
                case BluetoothAdapter.STATE_OFF:
                	mPhoneStateListener.onBluetoothStateChanged(false);
                    break;
            	}
            }
        }
		// wifi state changed
		else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// -1 for a missing extra matches no WIFI_STATE_* constant, so nothing fires.
			final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            if(mWifiStateListener != null) {
            	switch(wifiState) {
            	// disable
                case WifiManager.WIFI_STATE_DISABLED:
                	mWifiStateListener.onWifiDisConnected();
                	break;
                // enable
                case WifiManager.WIFI_STATE_ENABLED:
                	// WIFI_STATE_ENABLED does not call the Wi-Fi listener directly; it hands
                	// mWifiReConnectListener to the WIFIConnectManager singleton, which later
                	// reports reconnect attempts and connect success or failure. This hand-off
                	// only happens while mWifiStateListener is set.
                	final WIFIConnectManager wifiConnectManager = WIFIConnectManager.getInstance();
                	wifiConnectManager.setOnConnectListener(mWifiReConnectListener);
                	break;
                case WifiManager.WIFI_STATE_ENABLING:
                	mWifiStateListener.onWifiConnecting();
                	break;
                case WifiManager.WIFI_STATE_DISABLING:
                	mWifiStateListener.onWifiDisconnecting();
                	break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                	mWifiStateListener.onWifiStateUnknown();
                	break;
            }
            }
            
            // Independent of the block above, so the phone-state listener hears enabled and
            // disabled even when no Wi-Fi listener is set.
            if(mPhoneStateListener != null) {
            	switch(wifiState) {
            	case WifiManager.WIFI_STATE_ENABLED:
                	mPhoneStateListener.onWifiStateChanged(true);
                	break;
                	
                case WifiManager.WIFI_STATE_DISABLED:
                	mPhoneStateListener.onWifiStateChanged(false);
                	break;
            	}
            }
		}
		// screen off
		else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
			if(mScreenActionListener != null) {
				mScreenActionListener.onScreenOff();
			}
		}
		// screen on
		else if(Intent.ACTION_SCREEN_ON.equals(action)) {
			if(mScreenActionListener != null) {
				mScreenActionListener.onScreenOn();
			}
		}
		else if(Intent.ACTION_USER_PRESENT.equals(action)) {
			// USER_PRESENT arrives once the keyguard is dismissed, so unlocking is reported
			// separately from the screen turning on.
			if(mScreenActionListener != null) {
				mScreenActionListener.onScreenUnlocked();
			}
		}
		// battery level changed
        else if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        	// Missing extras default to 0 and are passed on unchanged; status is a
        	// BatteryManager.BATTERY_STATUS_* code and level is the raw EXTRA_LEVEL value, not
        	// scaled by EXTRA_SCALE.
        	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if(mBatteryStateListener != null) {
            	mBatteryStateListener.onBatteryLevelChange(status, level);
            }
        }
        // power plugged
        else if(Intent.ACTION_POWER_CONNECTED.equals(action)) {
        	// Both listeners get the same true value; the power-disconnected branch below mirrors
        	// this with false.
        	if(mPhoneStateListener != null) {
        		mPhoneStateListener.onPowerPluginStateChanged(true);
        	}
        	
        	if(mPowerPlugListener != null) {
        		mPowerPlugListener.onPowerPluginStateChanged(true);
        	}
        }
        // power unplugged
        else if(Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
        	if(mPhoneStateListener != null) {
        		mPhoneStateListener.onPowerPluginStateChanged(false);
        	}
        	
        	if(mPowerPlugListener != null) {
        		mPowerPlugListener.onPowerPluginStateChanged(false);
        	}
        }
        // mobile state
        else if("android.intent.action.ANY_DATA_STATE".equals(action)) {
        	Phone.DataState mobileState = Phone.getMobileDataState(intent);
        	// Only CONNECTED and DISCONNECTED are forwarded; any other Phone.DataState value falls
        	// through the switch with no callback.
        	switch (mobileState) {
			case CONNECTED:
				if(mPhoneStateListener != null) {
					mPhoneStateListener.onMobileDataStateChanged(true);
				}
				break;
			case DISCONNECTED:
				if(mPhoneStateListener != null) {
					mPhoneStateListener.onMobileDataStateChanged(false);
				}
				break;
			}
        }
	}
	
	public void register(Context context) {
		if(!isRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			// ACTION_BATTERY_CHANGED is sticky, so registerReceiver delivers the latest battery
			// intent right away and a set battery listener gets a reading without waiting for a
			// change.
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// Screen on and off broadcasts are only delivered to receivers registered at runtime
			// like this, not to manifest receivers.
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
			
			context.registerReceiver(this, intentFilter);
			
			isRegistered = true;
		}
	}
	
	public void unregister(Context context) {
		// The guard turns a second unregister into a no-op instead of the IllegalArgumentException
		// unregisterReceiver throws for a receiver that is not registered.
		if(isRegistered) {
			context.unregisterReceiver(this);
			isRegistered = false;
		}
	}
	
	/**
	 * Setters may run before or after register because onReceive reads the fields on each
	 * broadcast; passing null silences that listener.
	 */
	public void setWifiStateListener(WifiStateListener wifiStateListener) {
		this.mWifiStateListener = wifiStateListener;
	}
	
	public void setBluetoothStateListener(BluetoothStateListener bluetoothStateListener) {
		this.mBluetoothStateListener = bluetoothStateListener;
	}
	
	public void setScreenActionListener(ScreenActionListener screenActionListener) {
		this.mScreenActionListener = screenActionListener;
	}

	public void setBatteryStateListener(BatteryStateListener batteryStateListener) {
		this.mBatteryStateListener = batteryStateListener;
	}
	
	public void setPhoneStateListener(OnReceivePhoneStateListener listener) {
		this.mPhoneStateListener = listener;
	}
	
	public void setPowerPlugListener(PowerPlugListener listener) {
		mPowerPlugListener = listener;
	}
	
	/**
	 * Created once per receiver and reused each time Wi-Fi becomes enabled; each callback rechecks
	 * mWifiStateListener because it may be cleared after the hand-off.
	 */
	private WIFIConnectManager.WIFIReConnectListener mWifiReConnectListener = new WIFIConnectManager.WIFIReConnectListener() {
		
		@Override
		public void onReConnect(int times) {
			if(mWifiStateListener != null) {
				mWifiStateListener.onWifiReConnect(times);
			}
		}
		
		@Override
		public void onConnectSuccess() {
			if(mWifiStateListener != null) {
				mWifiStateListener.onWifiConnected(true);
			}
		}
		
		@Override
		public void onConnectFail() {
			if(mWifiStateListener != null) {
				mWifiStateListener.onWifiConnected(false);
			}
		}
	};
}
