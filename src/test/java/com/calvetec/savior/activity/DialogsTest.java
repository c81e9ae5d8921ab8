/*
 * Drives two dialogs that mode services open, building on Modes for the choose, battery, install
 * and idle helpers and its app field. The low-battery dialog follows a level below the intelligent
 * mode's threshold. The app-launch dialog follows an installed browser coming to the front in
 * super mode. Each dialog is built from the Intent the Application recorded as started, then its
 * answers are checked against the stored settings and device state.
 */
package com.calvetec.savior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calvetec.savior.Host;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.service.AggressiveService;
import com.calvetec.savior.service.ExtremeService;
import com.calvetec.savior.service.Modes;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The dialogs a mode's service opens, and what their answers do.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends Modes {
	@Test
	public void lowBatteryDialogTellsTheThresholdAndCanBeTurnedOff() {
		choose(Strategy.INTELLIGENT, AggressiveService.class);
		// One percent under the threshold puts the level below it. The message must then name the
		// threshold itself, not the current level.
		battery(Strategy.INTELLIGENT.getBatteryThreshold() - 1);

		// The service starts the dialog activity from the Application; that recorded Intent is
		// used here to build it.
		Activity dialog = open(LowBatteryNitifyDialogActivity.class);
		assertTrue(Host.text(dialog.getWindow().getDecorView(), R.id.message)
				.contains(Strategy.INTELLIGENT.getBatteryThreshold() + "%"));
		dialog.findViewById(R.id.checkBox).performClick();
		// Ticking the box and then OK must turn the dialog off for later, go on to LoadingActivity
		// and finish the dialog.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(ConfigManager.getInstance().isShowLowBatteryDialog());
		assertEquals(LoadingActivity.class.getName(),
				shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void appLaunchDialogAsksOnceAfterAModeRoundTripAndRemembersTheAnswer() throws Exception {
		String browser = "com.example.browser";
		install(browser, true);
		// Super mode is chosen, its service destroyed and the mode chosen again; the second
		// service is the one left running.
		choose(Strategy.SUPER, ExtremeService.class).onDestroy();
		choose(Strategy.SUPER, ExtremeService.class);
		// Lets super mode's traffic-threshold duration pass on the looper clock before the browser
		// comes to the front.
		idle(Strategy.SUPER.getTrafficThreshold().mDuration);

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(browser, browser + ".Main");
		// The top task's activity names the foreground app, so setting it makes the browser appear
		// to come to the front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Waits until the Application has a start recorded, peeking so that the Intent stays
		// queued for next() below.
		Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

		Activity dialog = open(AppLaunchDialogActivity.class);
		assertEquals(browser, dialog.getIntent().getStringExtra("extra_package_name"));
		// After the dialog's Intent was taken, no second AppLaunchDialogActivity start may be
		// queued: the dialog asks once.
		assertNull(next(AppLaunchDialogActivity.class));
		dialog.findViewById(R.id.btn_allow).performClick();
		// Allowing must store app state 2 for the browser and turn both Wi-Fi and mobile data on.
		assertEquals(2, DataManager.getInstance().queryInternetAppByPkgName(browser).getAppState());
		assertTrue(DeviceControler.isWifiEnable(app));
		assertTrue(DeviceControler.isMobileDataEnable(app));
	}

	private Activity open(Class<? extends Activity> dialogClass) {
		// Builds the dialog from the very Intent the service started, so its extras, such as the
		// package name, reach it.
		return Robolectric.buildActivity(dialogClass, next(dialogClass)).setup().get();
	}

	private Intent next(Class<? extends Activity> activityClass) {
		// Each getNextStartedActivity call removes the intent it returns, so starts of other
		// classes met on the way are dropped. The loop returns null once the queue runs out
		// without a match.
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (intent != null && !activityClass.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}
}
