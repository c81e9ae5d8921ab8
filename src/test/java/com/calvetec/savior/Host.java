package com.calvetec.savior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.calvetec.savior.ads.RecsysCenter;
import com.calvetec.savior.manager.Config;
import com.telnotra.plugin.PluginCenter;
import com.telnotra.plugin.download.DownloadManager;
import com.telnotra.plugin.tree.recsystem.RecsysPlugin;
import com.telnotra.plugin.tree.recsystem.VoteManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of every run under Robolectric 4.18.1 on SDK 35 (tests and the start): the
 * replacement servers of stubs/ up, and the two host limits lifted so that HomePageActivity can
 * embed its tabs. Call setUp() before the first activity is built.
 */
public class Host {

	/**
	 * The replacement servers in stubs/com/example/server, by class name. Each has a public static
	 * start() that listens on port 80 of its host's address in stubs/hosts, once per JVM.
	 */
	static final String[] SERVERS = {
			"com.example.server.FeedbackServer",
			"com.example.server.UploadServer",
			"com.example.server.NoAdsServer",
			"com.example.server.RankHubServer",
	};

	public static void setUp() throws Exception {
		for (String server : SERVERS) {
			Class.forName(server).getMethod("start").invoke(null);
		}
		allowEmbeddedActivities();
		adoptEmbeddedActivities(RuntimeEnvironment.getApplication());
		freshSingletons(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs the main looper, its clock with it, and lets background tasks work until done holds
	 * (twenty seconds of the looper's clock at most).
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int step = 0; step < 200 && !done.getAsBoolean(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * The device's battery: the sticky ACTION_BATTERY_CHANGED that receivers get on registering.
	 */
	public static void setBattery(int level, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
	}

	/**
	 * Starts the manifest's launcher activity as the system would, lets it run until it finishes
	 * (five seconds at most), then starts the activity it opened and returns that one, just shown.
	 */
	public static Activity launch() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Activity launcher = start(application.getPackageManager().getLaunchIntentForPackage(
				application.getPackageName()));
		for (int step = 0; step < 50 && !launcher.isFinishing(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return next == null ? launcher : start(next);
	}

	private static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/**
	 * A test's Application stands for a new install, but the JVM keeps the singletons that hold
	 * the last one's Application or state: the rate-dialog settings, the recommendation plugin,
	 * its download queue and vote cache start afresh with each test's Application.
	 */
	private static void freshSingletons(Application application) throws Exception {
		setStatic(Config.class, "sInstance", null);
		PluginCenter.getInstance().unregusterPlugin(RecsysPlugin.class);
		RecsysCenter.getInstance().onApplicatiCreate(application, PluginCenter.getInstance().isDebugable());
		setStatic(DownloadManager.class, "INSTANCE", new DownloadManager());
		setStatic(VoteManager.class, "sVotedPackages", null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * LocalActivityManager.startActivity fails in the SDK-sandbox check unless the activity-SDK
	 * context flag is off.
	 */
	private static void allowEmbeddedActivities() throws Exception {
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		field.set(null, flags);
	}

	/**
	 * Robolectric answers getParent() from its own field, null for an embedded activity: give each
	 * one the group that created it.
	 */
	private static void adoptEmbeddedActivities(Application application) throws Exception {
		final Field parentField = Activity.class.getDeclaredField("mParent");
		parentField.setAccessible(true);
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
				try {
					Activity parent = (Activity) parentField.get(activity);
					if (parent != null) {
						shadowOf(activity).setParent(parent);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}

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
