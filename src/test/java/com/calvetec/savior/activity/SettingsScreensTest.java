/*
 * Changes the super-power, advanced and general mode settings by dragging seek bars and tapping
 * tab strips. Each Strategy is then reloaded from storage to see what was saved and which service
 * was started last. Embedded screens are opened by broadcasting show actions to the home page and
 * fetched by tag from its local activity manager; showing the optimization screen afterwards is
 * the step that leaves them and makes them save. Standalone screens are built directly and saved
 * with Apply. The helpers app, install, idle and lastStartedService come from Modes.
 */
package com.calvetec.savior.activity;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calvetec.savior.Host;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyLoader;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.model.InternetApp;
import com.calvetec.savior.service.AdvancedService;
import com.calvetec.savior.service.ExtremeService;
import com.calvetec.savior.service.Modes;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The mode settings save as they go when the home page embeds them (display type 1) and on Apply
 * when they stand alone (display type 0).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends Modes {
	@Test
	public void embeddedSettingsSaveWhenTheHomePageLeavesThem() throws Exception {
		HomePageActivity home = (HomePageActivity) Host.launch();
		Activity superPower = show(home, BaseIntent.ActivityViewIntent.ACTION_SHOW_SUPER_POWER, "SuperPower");
		// When embedded, the screen hides its bottom buttons, so there is no Apply to press.
		assertEquals(View.GONE, superPower.findViewById(R.id.bottom_btns).getVisibility());
		drag(superPower, R.id.batterybrightness_seekbar, 150);
		show(home, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION, "Optimization");
		// Progress 150 reads back as 0.5, and in the standalone test progress 40 gives -0.6. Both
		// points fit (progress - 100) / 100.
		assertEquals(0.5f, saved(Strategy.SUPER).getBatteryBrightnessVaule(), 0.001f);

		// The advanced strategy is made current first. Once its settings save, AdvancedService is
		// expected as the last service started.
		StrategyManager.getInstance().setStrategy(Strategy.ADVANCED.getValue());
		Activity advanced = show(home, BaseIntent.ActivityViewIntent.ACTION_SHOW_ADVANCED_SETTING, "AdvancedSetting");
		// Opening the advanced screen must not show a toast.
		assertNull(ShadowToast.getLatestToast());
		// Timeout tab 0 is stored as 15000 ms.
		tab(advanced, R.id.timeout_tab, 0);
		show(home, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION, "Optimization");
		assertEquals(15000, saved(Strategy.ADVANCED).getScreenTimeoutValue());
		assertEquals(AdvancedService.class.getName(), lastStartedService());

		Activity general = show(home, BaseIntent.ActivityViewIntent.ACTION_SHOW_GENERALMODE_SETTING, "GeneralmodeSetting");
		assertEquals("General saving", text(general.getWindow().getDecorView(), R.id.setting_title));
		// The first control shows the schedule interval in whole minutes, so an interval of
		// 1800000 ms reads 30 min.
		assertEquals(Strategy.GENERAL.getScheduleInterval() / 60000 + " min",
				text(((ViewGroup) general.findViewById(R.id.controls)).getChildAt(0), R.id.value));
	}

	@Test
	public void standaloneSettingsSaveOnApply() {
		// Built alone, the super-power screen saves only on Apply. Apply also starts
		// ExtremeService and finishes the screen.
		Activity superPower = Robolectric.buildActivity(SuperPowerActivity.class).setup().get();
		drag(superPower, R.id.batterybrightness_seekbar, 40);
		superPower.findViewById(R.id.btn_apply).performClick();
		assertEquals(-0.6f, saved(Strategy.SUPER).getBatteryBrightnessVaule(), 0.001f);
		assertEquals(ExtremeService.class.getName(), lastStartedService());
		assertTrue(superPower.isFinishing());

		Activity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
		// Wi-Fi control is read before the tap, so the check expects its inverse whichever way it
		// started.
		boolean wifi = Strategy.ADVANCED.isWifiControlEnable();
		assertEquals(View.VISIBLE, advanced.findViewById(R.id.batterybrightness).getVisibility());
		drag(advanced, R.id.batterybrightness_seekbar, 150);
		advanced.findViewById(R.id.wifi).findViewById(R.id.item_check).performClick();
		// Schedule tab 4 is saved as 7200000 ms, which is two hours.
		tab(advanced, R.id.schedule_interval_tab, 4);
		advanced.findViewById(R.id.btn_apply).performClick();
		assertEquals(!wifi, saved(Strategy.ADVANCED).isWifiControlEnable());
		// saved has just reloaded Strategy.ADVANCED in place, so the brightness and interval are
		// read from the constant without loading again.
		assertEquals(0.5f, Strategy.ADVANCED.getBatteryBrightnessVaule(), 0.001f);
		assertEquals(7200000, Strategy.ADVANCED.getScheduleInterval());
		assertEquals(AdvancedService.class.getName(), lastStartedService());
	}

	@Test
	public void firstStartFindsTheNetworkAppsWhichTheDetailsToggleAndSave() throws Exception {
		final String chat = "com.example.chat";
		install(chat, false);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// The chat app is installed before the loading screen runs. Finding it takes background
		// time, so the test waits until the database holds it.
		Host.idleUntil(() -> DataManager.getInstance().queryInternetAppByPkgName(chat) != null);

		final Activity details = Robolectric.buildActivity(SuperPowerDetailsActivity.class).setup().get();
		ListView list = (ListView) details.findViewById(R.id.configured_app);
		// The newly found app is expected on the last row of the details list.
		int row = list.getCount() - 1;
		assertEquals(chat, ((InternetApp) list.getItemAtPosition(row)).getPackageName());
		shadowOf(list).performItemClick(row);
		details.findViewById(R.id.btn_apply).performClick();
		Host.idleUntil(details::isFinishing);
		// The test waits until Apply has finished the screen, and only then reads back the stored
		// state, expected to be 2.
		assertEquals(2, DataManager.getInstance().queryInternetAppByPkgName(chat).getAppState());
	}

	/**
	 * Broadcasts a show action to the home page and runs the main-looper work that is due. It then
	 * returns the embedded activity registered under tag, or null if there is none.
	 */
	private static Activity show(HomePageActivity home, String action, String tag) {
		home.sendBroadcast(new Intent(action));
		idle(0);
		return home.getLocalActivityManager().getActivity(tag);
	}

	/**
	 * Sets the progress, then calls the listener's onStopTrackingTouch by hand, as the end of a
	 * user's drag would.
	 */
	private static void drag(Activity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static void tab(Activity activity, int id, int index) {
		((ViewGroup) activity.findViewById(id)).getChildAt(index).performClick();
	}

	/**
	 * Reloads the strategy's fields from storage in place and returns the same enum constant, so
	 * any later read of that constant sees the saved values.
	 */
	private Strategy saved(Strategy strategy) {
		StrategyLoader.loadStrategy(app, strategy);
		return strategy;
	}
}
