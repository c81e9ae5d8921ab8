/*
 * Checks the application's start-up. ApplicationCore must install ErrorReporter as the default
 * uncaught-exception handler and load each Strategy's values from the assets. A strategy committed
 * to app storage must keep its value through a second init and load. A stored strategy file that
 * lacks the traffic line must give the default threshold. Host.setUp runs before every test.
 */
package com.calvetec.savior.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvetec.savior.Host;
import com.calvetec.savior.exception.ErrorReporter;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCoreTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void startInstallsCrashReporterAndLoadsStrategiesFromAssets() {
		Application application = RuntimeEnvironment.getApplication();
		assertTrue(application instanceof ApplicationCore);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);

		// The expected values come from the strategy assets; the interval is in milliseconds,
		// 900000 being 15 minutes.
		assertEquals(900000, Strategy.GENERAL.getScheduleInterval());
		assertEquals(15, Strategy.ADVANCED.getBatteryThreshold());
		assertEquals(23.5f, Strategy.ADVANCED.getNightScheduleStartHour(), 0f);
		// A TrafficThreshold prints as its two numbers joined by a comma, the same form
		// parseThreshold reads.
		assertEquals("10240,15000", Strategy.ADVANCED.getTrafficThreshold().toString());
	}

	@Test
	public void editedStrategySurvivesNextStart() {
		Application application = RuntimeEnvironment.getApplication();
		Strategy.INTELLIGENT.setBatteryThreshold(30);
		// commit writes the strategy to the app's files; init and loadStrategy then replay the
		// next start, and the committed 30 must not be reset from the assets.
		Strategy.INTELLIGENT.commit(application);

		ApplicationCore.init(application);
		StrategyLoader.loadStrategy(application, Strategy.INTELLIGENT);

		assertEquals(30, Strategy.INTELLIGENT.getBatteryThreshold());
	}

	@Test
	public void strategyFileWithoutTrafficThresholdGivesTheDefault() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// getFileStreamPath points into the app's private files directory; the file has a trigger
		// line and no traffic threshold line, so loading must fall back to 10240,15000.
		Files.write(application.getFileStreamPath(Strategy.ADVANCED.getStrategyFile()).toPath(), "trigger_traffic = true\n".getBytes());
		StrategyLoader.loadStrategy(application, Strategy.ADVANCED);

		assertEquals("10240,15000", Strategy.ADVANCED.getTrafficThreshold().toString());
	}
}
