/*
 * Shared base class and static helpers for the mode tests. setUp resets Host and turns every radio
 * on. choose and run replay a service start the app requested into a Robolectric-built service,
 * and startedServices drains the shadow application's queue of started services. alarm finds a
 * scheduled alarm by the class of its target. deliver and install hand package broadcasts to the
 * manifest receivers. The remaining helpers set battery, looper time and radios, or read them
 * back. Several helpers consume the same started-service queue, so the order of calls decides
 * which start each one sees.
 */
package com.calvetec.savior.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.OptimizationActivity;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device and the mode services as the tests drive them: radios, battery, the main looper, the
 * services the app starts and the alarms it sets. Tests of the modes extend it for its setUp.
 */
public class Modes {
	/**
	 * The application under test, set in setUp before each test.
	 */
	protected Application app;

	/**
	 * Host.setUp, then radios and sync on.
	 */
	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		// Every mode test starts from a device with Wi-Fi, mobile data, sync and Bluetooth on.
		setRadios(app, true);
	}

	public static <T extends Service> T choose(Strategy mode, Class<T> serviceClass) {
		Application app = RuntimeEnvironment.getApplication();
		// changeMode only requests the service start; run then plays it as the system would.
		OptimizationActivity.changeMode(app, mode.getValue());
		return run(serviceClass);
	}

	/**
	 * Runs the next start of that service the app asked for, as the system would.
	 */
	public static <T extends Service> T run(Class<T> serviceClass) {
		Intent started;
		// Starts of other classes are discarded on the way; if none of this class is queued, the
		// next intent is null and getComponent throws.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!serviceClass.getName().equals(started.getComponent().getClassName()));
		// The service is built with the started intent so its extras reach onStartCommand, and
		// startId 1 marks a first delivery.
		return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
	}

	/**
	 * The classes of the services the app started since this was last asked, oldest first.
	 */
	public static List<String> startedServices() {
		List<String> started = new ArrayList<String>();
		// getNextStartedService removes each intent it returns, so a second call reports only
		// later starts.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(next.getComponent().getClassName());
		}
		return started;
	}

	/**
	 * The class of the last service the app started; those started before it are passed over.
	 */
	public static String lastStartedService() {
		List<String> started = startedServices();
		// With no starts queued the list is empty and get(-1) throws.
		return started.get(started.size() - 1);
	}

	/**
	 * The alarm set for a component, or null.
	 */
	public static ScheduledAlarm alarm(Class<?> target) {
		Context app = RuntimeEnvironment.getApplication();
		// The first alarm whose saved PendingIntent names this component class is returned, in the
		// order the shadow lists them.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (target.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Hands a broadcast to the manifest receivers the package manager resolves for it, as the
	 * system does (Robolectric's own delivery drops their data schemes).
	 */
	public static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each resolved receiver is created through its no-argument constructor and called
		// synchronously, so its effects are visible on return without idling.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	/**
	 * Installs an app that asks for the network; with tell, the app hears of it.
	 */
	public static void install(String packageName, boolean tell) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		if (tell) {
			// Without tell the package is installed silently and no receiver hears of it.
			deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		}
	}

	public static void battery(int level) {
		// The status is always discharging; only the level varies.
		Host.setBattery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
	}

	public static void idle(long millis) {
		// idleFor moves the looper clock forward and runs every task due within that span; 0 runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void setRadios(Context context, boolean on) {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
		ContentResolver.setMasterSyncAutomatically(on);
		if (on) {
			BluetoothAdapter.getDefaultAdapter().enable();
		} else {
			BluetoothAdapter.getDefaultAdapter().disable();
		}
		// Both manual-off flags are reset to false whether the radios were switched on or off.
		ConfigManager.getInstance().setWifiManualOff(false);
		ConfigManager.getInstance().setMobileManualOff(false);
	}

	public static void assertRadios(Context context, boolean on) {
		// All four states must match: Wi-Fi, mobile data, auto-sync and Bluetooth.
		assertEquals(on, DeviceControler.isWifiEnable(context));
		assertEquals(on, DeviceControler.isMobileDataEnable(context));
		assertEquals(on, DeviceControler.isAutoSyncEnable());
		assertEquals(on, DeviceControler.isBluetoothEnable());
	}

	/** The mode notification as it is posted. */
	public static Notification notification(Context context) {
		// Returns the notification posted under id 9900, or null if none has been posted.
		return shadowOf((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(9900);
	}

	/**
	 * The mode notification, laid out as the status bar would show it.
	 */
	public static View notificationView(Context context) {
		// Applying the RemoteViews into a FrameLayout inflates the layout, so Host.text can find
		// its views by id.
		return notification(context).contentView.apply(context, new FrameLayout(context));
	}
}
