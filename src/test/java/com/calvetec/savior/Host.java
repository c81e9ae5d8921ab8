/*
 * Prepares each Robolectric run so the program starts as on a fresh install, and gives tests small
 * helpers to drive it. setUp starts the replacement servers and patches two things so that
 * embedded activities work: the SDK-sandbox flag and the parent of embedded activities. It then
 * clears the program's static state by reflection and reruns its start. The other helpers set the
 * sticky battery broadcast, read texts and icons from views, and idle the main looper until a
 * condition holds. launch starts the manifest's launcher as the system would and follows it to the
 * activity it opens.
 */
package com.calvetec.savior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.calvetec.savior.ads.PSSCenter;
import com.calvetec.savior.collectors.AppCollector;
import com.calvetec.savior.core.ApplicationCore;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.database.DataProvider;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.AggressiveSetting;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.ChargeSetting;
import com.calvetec.savior.manager.Config;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ExtremeSetting;
import com.calvetec.savior.manager.NotificationManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.manager.WIFIConnectManager;
import com.example.server.FeedbackServer;
import com.example.server.NoAdsServer;
import com.example.server.RankHubServer;
import com.example.server.UploadServer;
import com.task.killer.manage.TaskManager;
import com.task.killer.strategy.HighSecurityStrategy;
import com.task.killer.strategy.LowSecurityStrategy;
import com.task.killer.strategy.MediumSecurityStrategy;
import com.telnotra.plugin.PluginCenter;
import com.telnotra.plugin.download.DownloadManager;
import com.telnotra.plugin.tree.recsystem.RecsysPlugin;
import com.telnotra.plugin.tree.recsystem.VoteManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of every run under Robolectric 4.18.1 on SDK 35 (tests and the start): the
 * replacement servers of stubs/ up, the two host limits lifted so that HomePageActivity can
 * embed its tabs, and the program started afresh on this run's Application. Call setUp() before
 * the first activity or service is built.
 */
public class Host {

	/**
	 * The program's singletons that keep an Application, its settings or per-install state, and the
	 * device state its services share, by class and static field. The JVM keeps them from test to
	 * test, but each test's Application stands for a new install: setUp empties them (null, 0 or
	 * false) and runs the program's start again.
	 */
	private static final Object[][] SINGLETONS = {
			{ Config.class, "sInstance" },
			{ ConfigManager.class, "sInstance" },
			{ StrategyManager.class, "sInstance" },
			{ ScheduleManager.class, "sInstance" },
			{ NotificationManager.class, "sIntance" },
			{ TrackManager.class, "sInstance" },
			{ AggressiveSetting.class, "sInstance" },
			{ AdvancedSetting.class, "sInstance" },
			{ ExtremeSetting.class, "sInstance" },
			{ ChargeSetting.class, "sInstance" },
			{ BrightnessManager.class, "sInstance" },
			{ WIFIConnectManager.class, "sInstance" },
			{ DataManager.class, "sInstance" },
			{ DataProvider.class, "sHelper" },
			{ AppCollector.class, "mInstance" },
			{ TaskManager.class, "sInstance" },
			{ HighSecurityStrategy.class, "sInstanceReference" },
			{ MediumSecurityStrategy.class, "sInstanceReference" },
			{ LowSecurityStrategy.class, "sInstanceReference" },
			{ BatteryMonitor.class, "sInstance" },
			{ BatteryEstimator.class, "sInstance" },
			{ BatteryService.class, "currentService" },
			{ BatteryService.class, "dynamicReceiver" },
			{ VoteManager.class, "sVotedPackages" },
			{ BaseService.class, "mBatteryLevel" },
			{ BaseService.class, "mBatteryStatus" },
			{ BaseService.class, "mScreenState" },
			{ BrightnessManager.class, "isServiceOn" },
	};

	/**
	 * The lifecycle callback must be registered before any activity is created, and freshInstall
	 * runs last so the program's start happens on cleared state with the servers and patches
	 * already in place.
	 */
	public static void setUp() throws Exception {
		// the replacement servers of stubs/, each on port 80 of its host's address in stubs/hosts
		FeedbackServer.start();
		UploadServer.start();
		NoAdsServer.start();
		RankHubServer.start();
		allowEmbeddedActivities();
		adoptEmbeddedActivities(RuntimeEnvironment.getApplication());
		// Must come after the two patches, so that whatever the program's start builds already
		// sees the patched flag and the parent fix.
		freshInstall(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs the main looper, its clock with it, and lets background tasks work until done holds
	 * (twenty seconds of the looper's clock at most).
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 200 steps of 100 ms give at most twenty seconds of looper clock. The condition is
		// checked before each step, so one that already holds returns at once without idling.
		// Running out of steps returns silently, so callers assert on the condition themselves.
		for (int step = 0; step < 200 && !done.getAsBoolean(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real 20 ms sleep gives background threads time to work between steps, since the
			// looper clock does not drive them; the worst case costs about four seconds of wall
			// time.
			Thread.sleep(20);
		}
	}

	/**
	 * The device's battery: the sticky ACTION_BATTERY_CHANGED that receivers get on registering,
	 * handed to those registered. Charging or full, the device is on its AC charger.
	 */
	public static void setBattery(int level, int status) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(level, status));
		// Idling delivers the broadcast to receivers already registered before this method
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ACTION_BATTERY_CHANGED that setBattery sends. */
	public static Intent battery(int level, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		// With scale 100 the level reads directly as a percent: level 42 gives 42 %.
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		// Only charging and full count as plugged, and then always on AC. Discharging or not
		// charging leaves plugged at 0, on battery.
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
		return battery;
	}

	public static String text(View root, int id) {
		// Throws ClassCastException if the view with this id is no TextView, and
		// NullPointerException if no view under root has the id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the ImageView with this id shows. */
	public static int icon(View root, int id) {
		// The drawable's shadow records the resource id it was created from, so this works only
		// for drawables Robolectric loaded from a resource.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Starts the manifest's launcher activity as the system would, lets it run until it finishes
	 * (five seconds at most), then starts the activity it opened and returns that one, just shown.
	 */
	public static Activity launch() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, as the system
		// does when the app icon is tapped.
		Activity launcher = start(application.getPackageManager().getLaunchIntentForPackage(
				application.getPackageName()));
		// Up to 50 steps of 100 ms, five seconds of looper clock. There is no real sleep here, so
		// only work on the main looper moves forward.
		for (int step = 0; step < 50 && !launcher.isFinishing(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// If the launcher opened nothing, the launcher itself is returned. Otherwise only the
		// first activity it started is built; further starts are not followed.
		return next == null ? launcher : start(next);
	}

	private static Activity start(Intent intent) throws Exception {
		// Builds the activity named by the intent's component through setup(), which takes it to
		// resumed and visible. The intent must carry an explicit component, or getComponent() is
		// null.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/**
	 * Empties SINGLETONS and the strategies' loaded settings, gives the recommendation plugin a new
	 * download queue and lets it be registered again, then runs the program's start on this
	 * Application as ApplicationCore.onCreate does.
	 */
	private static void freshInstall(Application application) throws Exception {
		// Each field is set to the default of its type. A one-element array of that type starts
		// out holding null, 0 or false, and Array.get boxes that value, so field.set works for
		// object and primitive fields alike: a boolean field gets Boolean.FALSE, an int field 0.
		for (Object[] singleton : SINGLETONS) {
			// A name that no longer matches a declared field fails here with NoSuchFieldException,
			// before the program's start runs.
			Field field = field((Class<?>) singleton[0], (String) singleton[1]);
			field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
		}
		// Strategy constants live as long as the JVM, so their loaded settings are dropped here or
		// the next start would reuse those of the previous Application.
		for (Strategy strategy : Strategy.values()) {
			strategy.setParametersMap(null);
		}
		// Replaces the static instance outright, so nothing queued in the last test carries over.
		field(DownloadManager.class, "INSTANCE").set(null, new DownloadManager());
		PluginCenter.getInstance().unregusterPlugin(RecsysPlugin.class);
		// Must follow the clearing above, or the start would find the previous test's instances
		// instead of building new ones on this Application.
		ApplicationCore.init(application);
		PSSCenter.onAppCreate(application);
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		// getDeclaredField sees only fields declared on owner itself, not inherited ones, so each
		// entry must name the declaring class, as the BaseService battery fields do.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * LocalActivityManager.startActivity fails in the SDK-sandbox check unless the activity-SDK
	 * context flag is off.
	 */
	private static void allowEmbeddedActivities() throws Exception {
		Field field = field(Flags.class, "FEATURE_FLAGS");
		// The fake wraps the current flags object, so unset flags keep the answer of the wrapped
		// implementation and only the one set below changes.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replacing the static field changes what Flags' static accessors answer from now on in
		// this JVM.
		field.set(null, flags);
	}

	/**
	 * Robolectric answers getParent() from its own field, null for an embedded activity: give each
	 * one the group that created it.
	 */
	private static void adoptEmbeddedActivities(Application application) throws Exception {
		// Read by reflection because Activity exposes mParent only through getParent(), which
		// Robolectric answers from its shadow instead.
		final Field parentField = field(Activity.class, "mParent");
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
				try {
					Activity parent = (Activity) parentField.get(activity);
					// Top-level activities have no mParent and keep Robolectric's null.
					if (parent != null) {
						shadowOf(activity).setParent(parent);
					}
				} catch (IllegalAccessException e) {
					// The callback cannot throw checked exceptions, so an access failure is
					// rethrown unchecked and fails the caller.
					throw new IllegalStateException(e);
				}
			}

			// The remaining callbacks are required by the interface and do nothing.
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
