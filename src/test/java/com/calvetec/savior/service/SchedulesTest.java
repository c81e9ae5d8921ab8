/*
 * Tests the two schedules. In general mode, screen-off arms a ScheduleService alarm, and running
 * its saved intent turns the radios on. After the schedule's duration with little traffic, it
 * turns them off and the service stops itself. The night schedule is started around the current
 * time, turns all radios off and sets the night flag. Its end schedule then turns everything back
 * on and clears the flag.
 */
package com.calvetec.savior.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The sleep schedule wakes the radios for a while; the night schedule turns them off for the night
 * and gives them back at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest extends Modes {
	@Test
	public void sleepScheduleConnectsThenDisconnectsWhenTrafficIsLow() throws Exception {
		choose(Strategy.GENERAL, BalancedService.class);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		// The wake intent is read before the radios go off, so the service started from it must be
		// what reconnects them.
		Intent wake = shadowOf(alarm(ScheduleService.class).operation).getSavedIntent();
		setRadios(app, false);

		ScheduleService service = Robolectric.buildService(ScheduleService.class, wake).create().startCommand(0, 1).get();
		assertTrue(DeviceControler.isWifiEnable(app));
		assertTrue(DeviceControler.isMobileDataEnable(app));
		// The one-second real sleep passes wall-clock time, which looper idling does not move.
		Thread.sleep(1000);
		// After the schedule duration with little traffic, the radios must be off and the service
		// must have stopped itself.
		idle(Strategy.GENERAL.getScheduleDuration());
		assertFalse(DeviceControler.isWifiEnable(app));
		assertFalse(DeviceControler.isMobileDataEnable(app));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void nightScheduleTurnsRadiosOffForTheNightAndBackAtItsEnd() {
		StrategyManager.getInstance().setStrategy(Strategy.INTELLIGENT.getValue());
		Calendar now = Calendar.getInstance();
		// The time as fractional hours, e.g. 14:30 gives 14.5; start (hour + 23) % 24 is then 13.5
		// and end (hour + 1) % 24 is 15.5, so now falls inside the window, with % 24 wrapping near
		// midnight.
		float hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
		NightScheduleService.startService(app, 0, (hour + 23) % 24, (hour + 1) % 24, 3600000, 10240, 15000);
		run(NightScheduleService.class);
		// 15000 ms of looper time, the same number as the last argument above, lets the service's
		// posted work run before the radios are checked.
		idle(15000);
		assertRadios(app, false);
		assertTrue(ConfigManager.getInstance().isNightScheduleOn());

		// The end schedule for the same strategy must restore every radio and clear the night
		// flag.
		NightScheduleService.startNightEndSchedule(app, Strategy.INTELLIGENT);
		run(NightScheduleService.class);
		assertRadios(app, true);
		assertFalse(ConfigManager.getInstance().isNightScheduleOn());
	}
}
