/*
 * Sends the broadcasts the manifest receivers listen for and checks their effects. Boot restarts
 * the service of the saved strategy. Wi-Fi and Bluetooth changes re-arm the notification alarm
 * with a matching action. Package add and remove keep DataManager's app table current. A light
 * reading taken while the user is present sets the screen brightness and schedules
 * BrihtnessReceiver. Modes supplies the helpers and the setUp that turns the radios on.
 */
package com.calvetec.savior.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.service.BalancedService;
import com.calvetec.savior.service.BrihtnessReceiver;
import com.calvetec.savior.service.ExtremeService;
import com.calvetec.savior.service.Modes;
import com.calvetec.savior.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The manifest receivers act on their broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends Modes {
	@Test
	public void bootReappliesTheSavedModeAndRadioEventsRefreshTheNotification() {
		// Only the strategy is saved and no service is started, so the service found after boot
		// must come from the boot receiver.
		StrategyManager.getInstance().setStrategy(Strategy.GENERAL.getValue());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle(0) runs the queued main-looper work, broadcast delivery included, without moving
		// the clock.
		idle(0);
		assertEquals(BalancedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle(0);
		// notificationAction reads the action extra from the intent saved in the
		// NotificationService alarm.
		assertEquals("WIFIDisconnected", notificationAction());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle(0);
		assertEquals("BluetoothEnabled", notificationAction());
	}

	@Test
	public void packageEventsKeepTheAppTableInStep() throws Exception {
		String app1 = "com.example.chat";
		// With tell set, install sends PACKAGE_ADDED through deliver so the receiver sees the
		// package URI.
		install(app1, true);
		install("com.android.browser", true);
		// The third-party app is stored with state 0 and com.android.browser with state 2.
		assertEquals(0, DataManager.getInstance().queryInternetAppByPkgName(app1).getAppState());
		assertEquals(2, DataManager.getInstance().queryInternetAppByPkgName("com.android.browser").getAppState());

		// deliver is used rather than sendBroadcast because the receivers filter on the "package:"
		// data scheme.
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app1)));
		assertNull(DataManager.getInstance().queryInternetAppByPkgName(app1));
	}

	@Test
	public void lightSensorSetsBrightnessAndEachPassSchedulesTheNext() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
		Strategy.SUPER.setBatteryBrightnessEnable(true);
		Strategy.SUPER.setBatteryBrightnessValue(0f);
		choose(Strategy.SUPER, ExtremeService.class);
		idle(0);

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(light).setValues(new float[] { 5000f }).build());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(3000);
		assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		assertNotNull(alarm(BrihtnessReceiver.class));
	}

	private String notificationAction() {
		// If no NotificationService alarm is set, alarm returns null and this line throws instead
		// of reaching an assertion.
		return shadowOf(alarm(NotificationService.class).operation).getSavedIntent()
				.getStringExtra("extra.notification.action");
	}
}
