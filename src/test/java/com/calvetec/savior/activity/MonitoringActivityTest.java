/*
 * Opens the home page's battery-info tab with the battery at 42 percent and discharging and the
 * screen brightness at 30. It then taps the controls and checks system settings, icons, toasts and
 * started activities. Every tap clicks a view and then runs 300 ms of main-looper time, so that
 * posted work and toasts land before the checks. Battery changes go through Host.setBattery and
 * plug events through broadcasts, so the activity's own receivers and handler carry each change to
 * the views. The HostProcesses shadow lets run calls supply running apps for the optimize button.
 */
package com.calvetec.savior.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.calvetec.savior.Host;
import com.calvetec.savior.HostProcesses;
import com.calvetec.savior.view.CustomAlertDialog;
import com.calvetec.savior.view.MonitoringFlipperView;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostProcesses.class)
public class MonitoringActivityTest {

	/**
	 * Both are taken per test instance, so each test uses the application Robolectric builds for
	 * it.
	 */
	private final Application application = RuntimeEnvironment.getApplication();
	private final ContentResolver settings = application.getContentResolver();
	private Activity info;

	@Before
	public void openBatteryInfo() throws Exception {
		Host.setUp();
		Host.setBattery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Brightness 30 is the starting point the brightness tests count from. The first switch
		// tap goes to normal, and the untouched icon is the low one.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 30);
		HomePageActivity home = (HomePageActivity) Host.launch();
		// The info screen is the embedded activity registered as BatteryInfo in the home page's
		// local activity manager, not a separately launched one.
		info = home.getLocalActivityManager().getActivity("BatteryInfo");
	}

	@Test
	public void switchRowTogglesRadios() {
		WifiManager wifi = (WifiManager) info.getSystemService(Context.WIFI_SERVICE);
		tap(R.id.parent_wifi);
		// Wi-Fi starts on and Bluetooth off, so one tap each flips them. Each tap's toast names
		// the new state.
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi_canceled, icon(R.id.wifi));
		assertEquals("Wi-Fi off", ShadowToast.getTextOfLatestToast());
		tap(R.id.parent_bluetooth);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.bluetooth_used, icon(R.id.bluetooth));
		assertEquals("Bluetooth on", ShadowToast.getTextOfLatestToast());
		tap(R.id.parent_data);
		assertEquals(R.drawable.data_used, icon(R.id.data));
		assertTrue(((TelephonyManager) info.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
		assertEquals("Mobile data on", ShadowToast.getTextOfLatestToast());
		tap(R.id.parent_gps);
		// GPS is not toggled here; the tap starts the location settings screen instead, recorded
		// on the application's shadow.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());
	}

	@Test
	public void brightnessSwitchCyclesNormalHighAutoLow() throws Exception {
		// Four taps from the starting level of 30 walk the whole cycle: normal at 80, high at 150,
		// automatic keeping 150 with mode 1, then low at 20. Each step has its own icon and toast.
		int[] levels = { 80, 150, 150, 20 };
		int[] modes = { 0, 0, 1, 0 };
		int[] icons = { R.drawable.brightness_used_2, R.drawable.brightness_used_3, R.drawable.brightness_used_4, R.drawable.brightness_used_1 };
		String[] toasts = { "Brightness normal", "Brightness high", "Brightness automatic", "Brightness low" };
		for (int i = 0; i < levels.length; i++) {
			tap(R.id.parent_brightness);
			assertEquals(levels[i], Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
			// The mode defaults to 0, the manual value, when it has never been written.
			assertEquals(modes[i], Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
			assertEquals(icons[i], icon(R.id.brightness));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void optimizeKillsAppsAndTellsTheBatteryGained() throws Exception {
		// Two ordinary apps and the phone process are set running before the strategy button is
		// tapped.
		HostProcesses.run("com.example.game", "com.example.reader", "com.android.phone");
		tap(R.id.current_strategy);
		// The result comes later than one tap's idle allows for, so the test waits until a toast
		// has been shown.
		Host.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// Only the wording is fixed. The freed size and the minutes vary, so they are matched
		// loosely.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Freed .+ of memory, \\d+ more minutes of battery"));
	}

	@Test
	public void aboutOpensTheTaskKillerOrItsPromotion() {
		tap(R.id.about);
		assertEquals(info.getString(R.string.about_title),
				Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));

		// Once a launchable activity for the task killer package is registered, the same About tap
		// starts it instead of showing the dialog.
		ComponentName killer = new ComponentName("com.mobo.task.killer", "com.mobo.task.killer.Main");
		shadowOf(application.getPackageManager()).addActivityIfNotPresent(killer);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(application.getPackageManager()).addIntentFilterForActivity(killer, launcher);
		tap(R.id.about);
		assertEquals(killer, shadowOf(application).getNextStartedActivity().getComponent());
	}

	@Test
	public void dialogWithOnlyATitleAndButtonsShows() {
		// Builds the custom dialog with no message and no custom view, to show it still displays
		// with only a title and a positive button.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(info);
		builder.setTitle(R.string.about_title);
		builder.setPositiveButton(R.string.ok, null);
		assertTrue(builder.show().isShowing());
	}

	@Test
	public void chargeAnimationStopsWithTheScreen() {
		Host.setBattery(43, BatteryManager.BATTERY_STATUS_CHARGING);
		// The handler is read by reflection from the private field, so the pending update message
		// can be seen directly.
		Handler handler = ReflectionHelpers.getField(info, "mHandler");
		assertTrue(handler.hasMessages(10)); // MSG_UPDATE_BATTERY_LEVEL
		((ActivityGroup) info.getParent()).getLocalActivityManager().destroyActivity("BatteryInfo", true);
		assertFalse(handler.hasMessages(10));
	}

	@Test
	public void chargeViewFollowsPluggingInAndOut() {
		MonitoringFlipperView flipper = (MonitoringFlipperView) info.findViewById(R.id.monitoring_flipper_view);
		TextView fastStage = (TextView) info.findViewById(R.id.fast_charge_state);
		// Plug-in is signalled both by the power-connected broadcast and by a charging battery
		// status. After idling, the flipper shows child 1 and the fast stage reads ongoing.
		info.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		Host.setBattery(43, BatteryManager.BATTERY_STATUS_CHARGING);
		idle();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(info.getString(R.string.state_ongoing), fastStage.getText().toString());
		// Unplugging reverses both signals, which returns the flipper to child 0 with the stage
		// reading waiting.
		info.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		Host.setBattery(43, BatteryManager.BATTERY_STATUS_DISCHARGING);
		idle();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(info.getString(R.string.state_waiting), fastStage.getText().toString());
	}

	@Test
	public void brightnessChangedElsewhereIsShown() {
		assertEquals(R.drawable.brightness_used_1, icon(R.id.brightness));
		// The setting is changed outside the screen, then the app's own brightness broadcast tells
		// it to reread. A value of 200 shows the high icon, the same one that 150 shows.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
		info.sendBroadcast(new Intent(MonitoringActivity.ACTION_BRIGHTNESS_CHANGED));
		idle();
		assertEquals(R.drawable.brightness_used_3, icon(R.id.brightness));
	}

	/**
	 * Clicks a view on the info screen, then idles so toasts and posted updates are in place
	 * before the caller checks them.
	 */
	private void tap(int id) {
		info.findViewById(id).performClick();
		idle();
	}

	/**
	 * Returns the drawable resource id that Host.icon reads for the view with the given id, so it
	 * can be compared with R.drawable values.
	 */
	private int icon(int id) {
		return Host.icon(info.getWindow().getDecorView(), id);
	}

	/**
	 * Runs main-looper tasks that fall due within the next 300 ms; anything scheduled later stays
	 * queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
