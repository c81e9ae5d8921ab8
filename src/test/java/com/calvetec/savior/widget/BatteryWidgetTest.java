/*
 * Tests, under Robolectric, the BatteryWidget home-screen widget. One widget instance is placed
 * through Robolectric's app-widget shadow, buttons are clicked on its inflated view, and each test
 * checks both the changed system setting and the icon the widget's redraw set. The nested
 * WidgetHost shadow is installed through @Config so that redraws addressed to the provider's
 * component name reach the placed widget, which is what icon() reads. click() runs the main looper
 * after each click so broadcasts and redraws finish before assertions.
 */
package com.calvetec.savior.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.calvetec.savior.Host;
import com.easy.battery.saver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryWidgetTest.WidgetHost.class)
public class BatteryWidgetTest {

	/**
	 * The home screen: Robolectric 4.18.1 drops updates sent to a provider's component name, which
	 * is how BatteryWidget redraws; here they reach every widget of that provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the id-array overload with every widget id of this provider, which
			// applies the views to each one; here that is the single widget created in
			// placeWidget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * home is the shadow of the application's AppWidgetManager; widget is the id createWidget
	 * returned, used to fetch the widget's current view.
	 */
	private final Application application = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager home;
	private int widget;

	@Before
	public void placeWidget() throws Exception {
		Host.setUp();
		home = shadowOf(AppWidgetManager.getInstance(application));
		// createWidget makes a new BatteryWidget instance laid out from R.layout.battery_widget
		// and returns its id.
		widget = home.createWidget(BatteryWidget.class, R.layout.battery_widget);
	}

	@Test
	public void wifiButtonSwitchesWifi() {
		WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on first so the direction of each click is known: on, then off, then
		// on again.
		wifi.setWifiEnabled(true);
		click(R.id.battery_widget_btn_wifi);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.widget_wifi_off, icon(R.id.battery_widget_img_wifi));
		click(R.id.battery_widget_btn_wifi);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.widget_wifi_on, icon(R.id.battery_widget_img_wifi));
	}

	@Test
	public void mobileDataButtonSwitchesMobileData() {
		TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		// Mobile data starts off here, so the first click turns it on and the second turns it off.
		click(R.id.battery_widget_btn_mobiledata);
		assertEquals(R.drawable.widget_mobile_data_on, icon(R.id.battery_widget_img_mobiledata));
		assertTrue(telephony.isDataEnabled());
		click(R.id.battery_widget_btn_mobiledata);
		assertEquals(R.drawable.widget_mobile_data_off, icon(R.id.battery_widget_img_mobiledata));
		assertFalse(telephony.isDataEnabled());
	}

	@Test
	public void brightnessButtonCyclesDefaultMaximumMinimum() throws Exception {
		// Starting from 50, three clicks give 102 with the mid icon, then 255 with the high icon,
		// then 20 with the low icon, checked in that order by the arrays below.
		Settings.System.putInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
		int[] levels = { 102, 255, 20 };
		int[] icons = { R.drawable.widget_brightness_mid, R.drawable.widget_brightness_high, R.drawable.widget_brightness_low };
		for (int i = 0; i < levels.length; i++) {
			click(R.id.battery_widget_btn_brightness);
			assertEquals(levels[i], Settings.System.getInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(icons[i], icon(R.id.battery_widget_img_brightness));
		}
	}

	@Test
	public void ringerButtonCyclesVibrateAndNormal() {
		AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		// Ring volume is set to its maximum and the ringer to silent. One click moves silent to
		// vibrate, and the next moves vibrate to normal, where the icon shown is the high-volume
		// one.
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		click(R.id.battery_widget_btn_ringtone);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.widget_vibration_on, icon(R.id.battery_widget_img_ringtone));
		click(R.id.battery_widget_btn_ringtone);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.widget_volume_high, icon(R.id.battery_widget_img_ringtone));
	}

	@Test
	public void moreButtonOpensThePanel() {
		// The panel is started from the application context, so its intent is read from the
		// application's started-activity queue.
		home.getViewFor(widget).findViewById(R.id.battery_widget_btn_more).performClick();
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(BatteryWidgetMore.class.getName(), started.getComponent().getClassName());
	}

	private void click(int button) {
		home.getViewFor(widget).findViewById(button).performClick();
		// Clicks send their work through the main looper, so it is run here before the caller
		// checks settings or icons.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int icon(int image) {
		// Reads the icon from the widget's view as last updated, so it reflects the most recent
		// redraw.
		return Host.icon(home.getViewFor(widget), image);
	}
}
