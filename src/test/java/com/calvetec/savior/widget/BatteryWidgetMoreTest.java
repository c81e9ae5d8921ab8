/*
 * Tests, under Robolectric, the BatteryWidgetMore panel activity opened as if from a home-screen
 * widget. Tapping a tile in its grid should change the matching system setting and redraw that
 * tile's icon, settings tiles should start the system settings screens, and the panel should close
 * itself. Each test finds a tile by its shown title through tile(), clicks it, then runs the main
 * looper with idle() before asserting, since some reactions, such as closing on an outside tap,
 * happen only once the looper runs. openFromWidget runs before every test, so each test starts
 * with a fresh panel.
 */
package com.calvetec.savior.widget;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.LoadingActivity;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetMoreTest {

	/**
	 * panel is the activity under test; settings is its content resolver, used to read and seed
	 * Settings.System values.
	 */
	private BatteryWidgetMore panel;
	private ContentResolver settings;

	@Before
	public void openFromWidget() throws Exception {
		// Host.setUp() is called before the activity is built, so whatever it prepares is already
		// in place when the activity is created.
		Host.setUp();
		Intent intent = new Intent();
		// Source bounds are the rectangle a launcher puts on an intent started from a widget: here
		// a 60 by 60 box from (200, 40) to (260, 100).
		intent.setSourceBounds(new Rect(200, 40, 260, 100));
		// setup() takes the activity through creation to resumed and visible, so the grid is laid
		// out and has child views that tile() can search.
		panel = Robolectric.buildActivity(BatteryWidgetMore.class, intent).setup().get();
		settings = panel.getContentResolver();
		// Runs work posted during start-up before any test begins, so the first tap does not race
		// the panel's own initialisation.
		idle();
	}

	@Test
	public void switchTilesFlipTheirSetting() throws Exception {
		WifiManager wifi = (WifiManager) panel.getSystemService(Context.WIFI_SERVICE);
		// The test relies on Wi-Fi being on at the start, so that one tap gives a known result:
		// off.
		assertTrue(wifi.isWifiEnabled());
		tap(R.string.monitoring_wifi);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.widget_wifi_off, icon(R.string.monitoring_wifi));
		// For vibration only the icon is checked, not the ringer mode behind it.
		tap(R.string.vibration);
		assertEquals(R.drawable.widget_vibration_on, icon(R.string.vibration));
		tap(R.string.sync);
		// getMasterSyncAutomatically is a static, process-wide value, so this reads what the sync
		// tile wrote rather than any state of the panel.
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(R.drawable.widget_sync_on, icon(R.string.sync));
		tap(R.string.monitoring_bluetooth);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.widget_bluetooth_on, icon(R.string.monitoring_bluetooth));
		tap(R.string.rotation);
		assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.widget_rotation_on, icon(R.string.rotation));
		tap(R.string.monitoring_data);
		assertEquals(R.drawable.widget_mobile_data_on, icon(R.string.monitoring_data));
		assertTrue(((TelephonyManager) panel.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
	}

	@Test
	public void cycleTilesStepBrightnessVolumeAndTimeout() throws Exception {
		// Worked case: brightness 120 steps to 255 on one tap, and the icon becomes the high one.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
		tap(R.string.monitoring_brightness);
		assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.widget_brightness_high, icon(R.string.monitoring_brightness));
		AudioManager audio = (AudioManager) panel.getSystemService(Context.AUDIO_SERVICE);
		// Ring and notification streams both start at 0; one tap leaves the ring stream at 2 with
		// the low-volume icon.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		tap(R.string.volume);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(R.drawable.widget_volume_low, icon(R.string.volume));
		// The timeout is in milliseconds: 600000 (10 minutes) steps to 1800000 (30 minutes), with
		// the 30-minute icon.
		Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		tap(R.string.timeout);
		assertEquals(1800000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(R.drawable.widget_timeout_30mit, icon(R.string.timeout));
	}

	@Test
	public void settingsTilesOpenSettingsAndSaverTileOpensTheApp() {
		tap(R.string.monitoring_gps);
		// getNextStartedActivity removes the intent it returns, so each assertion sees only the
		// activity started by the tap just made.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
		tap(R.string.airplane_mode);
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
		tap(R.string.ebs);
		assertEquals(LoadingActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
		// The app tile both starts LoadingActivity and finishes the panel.
		assertTrue(panel.isFinishing());
	}

	@Test
	public void tapOutsideThePanelCloses() {
		// Closing is not immediate. Right after the click the panel is not finishing yet, and it
		// is only after idle() has run up to one second of main-looper time.
		panel.findViewById(R.id.main).performClick();
		assertFalse(panel.isFinishing());
		idle();
		assertTrue(panel.isFinishing());
	}

	@Test
	public void tilesFollowChangesMadeElsewhere() {
		((WifiManager) panel.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The test changes Wi-Fi directly and sends the state-change broadcast itself, then idles
		// so any receiver the panel registered runs before the icon is read.
		panel.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals(R.drawable.widget_wifi_off, icon(R.string.monitoring_wifi));
	}

	/**
	 * Every tap is followed by idle(), so assertions see the state after posted work has run.
	 */
	private void tap(int title) {
		tile(title).performClick();
		idle();
	}

	/**
	 * Host.icon reports the drawable resource id on the tile's R.id.icon image, which the tests
	 * compare with R.drawable values.
	 */
	private int icon(int title) {
		return Host.icon(tile(title), R.id.icon);
	}

	/**
	 * Only the grid's current child views are searched, which in a GridView are the tiles on
	 * screen, and the first whose R.id.title text equals the string wins. With no match it throws
	 * AssertionError, failing the test with the missing title.
	 */
	private View tile(int title) {
		GridView grid = (GridView) panel.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (text(grid.getChildAt(i), R.id.title).equals(panel.getString(title))) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no tile " + panel.getString(title));
	}

	private static void idle() {
		// idleFor advances the main looper's clock by one second and runs every task due by then,
		// including ones posted with a delay of up to a second, which a plain idle() would leave
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
