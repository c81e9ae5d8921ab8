package com.calvetec.savior.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.OptimizationActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

/**
 * Choosing a mode on the optimization tab starts its service, which then acts on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeServicesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		setRadios(app, true);
		ConfigManager.getInstance().setNightScheduleOn(false);
	}

	@Test
	public void normalModeShowsModeAndBatteryInTheNotification() {
		choose(Strategy.NORMAL, NormalService.class);
		battery(42);

		View view = notificationView(app);
		assertEquals("Normal", text(view, R.id.current_mode));
		assertEquals("42%", text(view, R.id.notification_battery_textview));
	}

	@Test
	public void generalModeSleepsTheNetworkWhileTheScreenIsOff() {
		choose(Strategy.GENERAL, BalancedService.class);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		ScheduledAlarm alarm = alarm(ScheduleService.class);
		assertEquals(Strategy.GENERAL.getScheduleInterval(), alarm.interval);

		setRadios(app, false);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(0);
		assertTrue(DeviceControler.isWifiEnable(app));
		assertTrue(DeviceControler.isMobileDataEnable(app));
		assertEquals(null, alarm(ScheduleService.class));
	}

	@Test
	public void intelligentModeTurnsRadiosOffAndDimsUnderItsThreshold() {
		choose(Strategy.INTELLIGENT, AggressiveService.class);
		battery(Strategy.INTELLIGENT.getBatteryThreshold() - 1);

		assertRadios(app, false);
		assertEquals(Strategy.INTELLIGENT.getScreenTimeoutValue(), setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(Strategy.INTELLIGENT.getScreenBrightnessValue() * 255 / 100, setting(Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void superModeTurnsRadiosOffWhenTrafficStaysLow() {
		choose(Strategy.SUPER, ExtremeService.class);
		assertTrue(DeviceControler.isWifiEnable(app));

		idle(Strategy.SUPER.getTrafficThreshold().mDuration);
		assertFalse(DeviceControler.isWifiEnable(app));
		assertFalse(DeviceControler.isMobileDataEnable(app));
	}

	@Test
	public void advancedModeRestoresWhatItChangedOnly() {
		Strategy.ADVANCED.setScreenBrightnessControlEnable(false);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		choose(Strategy.ADVANCED, AdvancedService.class);
		battery(Strategy.ADVANCED.getBatteryThreshold() - 1);
		assertRadios(app, false);
		assertEquals(Strategy.ADVANCED.getScreenTimeoutValue(), setting(Settings.System.SCREEN_OFF_TIMEOUT));

		battery(80);
		assertTrue(DeviceControler.isBluetoothEnable());
		assertTrue(DeviceControler.isAutoSyncEnable());
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
	}

	private <T extends Service> T choose(Strategy mode, Class<T> serviceClass) {
		OptimizationActivity.changeMode(app, mode.getValue());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(serviceClass.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
	}

	private int setting(String name) {
		return Settings.System.getInt(app.getContentResolver(), name, -1);
	}

	/**
	 * The alarm ScheduleManager holds for a service, or null.
	 */
	static ScheduledAlarm alarm(Class<? extends Service> serviceClass) {
		Context core = StrategyManager.getInstance().getContext();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) core.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	static void battery(int level) {
		Host.setBattery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
		idle(0);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void setRadios(Context context, boolean on) {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
		ContentResolver.setMasterSyncAutomatically(on);
		if (on) {
			BluetoothAdapter.getDefaultAdapter().enable();
		} else {
			BluetoothAdapter.getDefaultAdapter().disable();
		}
		ConfigManager.getInstance().setWifiManualOff(false);
		ConfigManager.getInstance().setMobileManualOff(false);
	}

	static void assertRadios(Context context, boolean on) {
		assertEquals(on, DeviceControler.isWifiEnable(context));
		assertEquals(on, DeviceControler.isMobileDataEnable(context));
		assertEquals(on, DeviceControler.isAutoSyncEnable());
		assertEquals(on, DeviceControler.isBluetoothEnable());
	}

	/**
	 * The mode notification, laid out as the status bar would show it.
	 */
	static View notificationView(Context context) {
		Notification notification = shadowOf((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(9900);
		return notification.contentView.apply(context, new FrameLayout(context));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
