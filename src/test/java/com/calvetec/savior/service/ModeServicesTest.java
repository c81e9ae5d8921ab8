/*
 * Each test picks a mode through Modes.choose, which changes the mode as the optimization tab does
 * and runs the service start that change requested. The tests then drive battery levels, screen
 * broadcasts and looper time and check what reaches the device. They cover the notification text,
 * the sleep-schedule alarm, and radios, timeout and brightness under the battery threshold. They
 * also cover radios going off after low traffic and the restore of only what the mode changed. The
 * restore must hold even when the mode is chosen again or restarted while the battery is low.
 */
package com.calvetec.savior.service;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.calvetec.savior.activity.OptimizationActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.Strategy;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Choosing a mode on the optimization tab starts its service, which then acts on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeServicesTest extends Modes {
	@Test
	public void normalModeShowsModeAndBatteryInTheNotification() {
		choose(Strategy.NORMAL, NormalService.class);
		// The battery is set after the service runs, so the running service reacts to the level.
		battery(42);

		View view = notificationView(app);
		assertEquals("Normal", text(view, R.id.current_mode));
		assertEquals("42%", text(view, R.id.notification_battery_textview));
	}

	@Test
	public void generalModeSleepsTheNetworkWhileTheScreenIsOff() {
		choose(Strategy.GENERAL, BalancedService.class);

		// Screen-off makes the mode arm a ScheduleService alarm whose repeat interval equals the
		// strategy's schedule interval.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		ScheduledAlarm alarm = alarm(ScheduleService.class);
		assertEquals(Strategy.GENERAL.getScheduleInterval(), alarm.interval);

		// The radios are turned off by hand so that the user-present broadcast is seen turning
		// them back on and cancelling the ScheduleService alarm.
		setRadios(app, false);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(0);
		assertTrue(DeviceControler.isWifiEnable(app));
		assertTrue(DeviceControler.isMobileDataEnable(app));
		assertEquals(null, alarm(ScheduleService.class));
	}

	@Test
	public void intelligentModeTurnsRadiosOffAndDimsUnderItsThresholdWithAScheduleRunningBeside() {
		Robolectric.buildService(ScheduleService.class).create(); // leaves the mode its battery events
		choose(Strategy.INTELLIGENT, AggressiveService.class);
		// One below the threshold puts the mode into its low-battery branch.
		battery(Strategy.INTELLIGENT.getBatteryThreshold() - 1);

		assertRadios(app, false);
		assertEquals(Strategy.INTELLIGENT.getScreenTimeoutValue(), setting(Settings.System.SCREEN_OFF_TIMEOUT));
		// The strategy holds brightness as a percentage, and the setting is on a 0–255 scale with
		// integer division; for example, 40 becomes 40 * 255 / 100 = 102.
		assertEquals(Strategy.INTELLIGENT.getScreenBrightnessValue() * 255 / 100, setting(Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void superModeTurnsRadiosOffWhenTrafficStaysLow() {
		choose(Strategy.SUPER, ExtremeService.class);
		assertTrue(DeviceControler.isWifiEnable(app));

		// Idling the threshold's duration without traffic lets the mode see low traffic and cut
		// both radios.
		idle(Strategy.SUPER.getTrafficThreshold().mDuration);
		assertFalse(DeviceControler.isWifiEnable(app));
		assertFalse(DeviceControler.isMobileDataEnable(app));
	}

	@Test
	public void advancedModeRestoresWhatItChangedOnly() {
		// Brightness control is off and brightness is preset to 200, so the restore must leave 200
		// untouched while it brings back the radios it switched off.
		Strategy.ADVANCED.setScreenBrightnessControlEnable(false);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		choose(Strategy.ADVANCED, AdvancedService.class);
		battery(Strategy.ADVANCED.getBatteryThreshold() - 1);
		assertRadios(app, false);
		assertEquals(Strategy.ADVANCED.getScreenTimeoutValue(), setting(Settings.System.SCREEN_OFF_TIMEOUT));

		// Rising to 80 ends the low state, and Bluetooth and sync come back because the mode
		// turned them off.
		battery(80);
		assertTrue(DeviceControler.isBluetoothEnable());
		assertTrue(DeviceControler.isAutoSyncEnable());
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void advancedModeChosenAgainWhileLowKeepsTheBackupItRestores() {
		AdvancedService advanced = choose(Strategy.ADVANCED, AdvancedService.class);
		battery(Strategy.ADVANCED.getBatteryThreshold() - 1);
		// Draining the started-service queue leaves the start requested by changeMode as the next
		// one.
		startedServices();
		OptimizationActivity.changeMode(app, Strategy.ADVANCED.getValue());
		// onStartCommand on the existing instance stands for the system delivering a second start,
		// id 2, to a running service; the backup taken at the low level must still restore
		// Bluetooth.
		advanced.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		battery(80);
		assertTrue(DeviceControler.isBluetoothEnable());
	}

	@Test
	public void intelligentModeRestartedWhileLowKeepsTheBackupItRestores() {
		choose(Strategy.INTELLIGENT, AggressiveService.class);
		battery(Strategy.INTELLIGENT.getBatteryThreshold() - 1);
		// A fresh instance receiving startCommand plays the restart; raising the battery
		// afterwards must still restore Bluetooth from the earlier backup.
		Robolectric.buildService(AggressiveService.class).create().startCommand(0, 1); // the system's restart
		battery(80);
		assertTrue(DeviceControler.isBluetoothEnable());
	}

	private int setting(String name) {
		// Returns -1 when the setting is absent.
		return Settings.System.getInt(app.getContentResolver(), name, -1);
	}
}
