/*
 * Plays the notification path. NotificationService is started from the intent saved in its alarm,
 * as the alarm firing would, and the posted view is read back. LoadingActivity is then set up with
 * the notification's contentIntent, as a tap would, and the pause service it requests is run. With
 * the night schedule on, the pause clears the schedule flag and arms a retry carrying the mode's
 * traffic threshold. With a low battery, the pause moves the battery level state to 2.
 */
package com.calvetec.savior.service;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvetec.savior.activity.LoadingActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.model.TrafficThreshold;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/**
 * The notification alarm shows the mode; a tap while a saving is on pauses it from LoadingActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends Modes {
	@Test
	public void tapDuringNightSchedulePausesItAndRetriesWithTheModesThreshold() {
		Calendar now = Calendar.getInstance();
		// % 24 wraps the end hour past midnight; at hour 23 it gives 1.
		Strategy.ADVANCED.setNightScheduleEndHour((now.get(Calendar.HOUR_OF_DAY) + 2) % 24);
		// The first number, 1024, is the value later expected in the retry bundle's traffic data.
		Strategy.ADVANCED.setTrafficThreshold(TrafficThreshold.parseThreshold("1024,5000"));
		choose(Strategy.ADVANCED, AdvancedService.class);
		battery(57);
		// Radios off and the night-schedule flag set make the notification show the night-schedule
		// tip and the Wi-Fi icon at level 0.
		setRadios(app, false);
		ConfigManager.getInstance().setNightScheduleOn(true);

		View view = showFromAlarm();
		assertEquals("Advanced", text(view, R.id.current_mode));
		assertEquals("57%", text(view, R.id.notification_battery_textview));
		assertEquals(app.getString(R.string.night_schedule_on_tips), text(view, R.id.saving_time));
		assertEquals(0, ((ImageView) view.findViewById(R.id.icon_wifi_state)).getDrawable().getLevel());

		Service pause = tap(NightSchedulePauseService.class);
		assertTrue(shadowOf(pause).isStoppedBySelf());
		assertFalse(ConfigManager.getInstance().isNightScheduleOn());
		// Every alarm is scanned for a night.schedule.data bundle of type 2; the first match must
		// carry 1024, and finding none fails the test.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Bundle retry = shadowOf(alarm.operation).getSavedIntent().getBundleExtra("night.schedule.data");
			if (retry != null && retry.getInt("night.schedule.type") == 2) {
				assertEquals(1024, retry.getLong("night.schedule.traffic.data"));
				return;
			}
		}
		fail("no retry of the night schedule");
	}

	@Test
	public void tapOnLowBatteryReconnectsUntilTheNextDrop() {
		choose(Strategy.ADVANCED, AdvancedService.class);
		battery(Strategy.ADVANCED.getBatteryThreshold() - 1);

		assertEquals(app.getString(R.string.battery_low_tips), text(showFromAlarm(), R.id.saving_time));
		tap(BatteryLowPauseService.class);
		assertEquals(2, AdvancedSetting.getInstance().getBatteryLevelState());
	}

	private View showFromAlarm() {
		// NotificationService is built from the alarm's own intent, so it runs with the extras the
		// app scheduled.
		Intent intent = shadowOf(alarm(NotificationService.class).operation).getSavedIntent();
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		return notificationView(app);
	}

	private Service tap(Class<? extends Service> pauseService) {
		// setup runs the activity's lifecycle with the tapped intent, which is where it requests
		// the pause service that run then plays.
		Robolectric.buildActivity(LoadingActivity.class, shadowOf(notification(app).contentIntent).getSavedIntent()).setup();
		Service service = run(pauseService);
		// Both pause services reconnect Wi-Fi and mobile data, so every tap checks that.
		assertTrue(DeviceControler.isWifiEnable(app));
		assertTrue(DeviceControler.isMobileDataEnable(app));
		return service;
	}
}
