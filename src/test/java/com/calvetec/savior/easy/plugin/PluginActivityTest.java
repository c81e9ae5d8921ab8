/*
 * Launches the home page with a launcher activity registered for the task-killer package. It waits
 * for the tools tab's new-mark and checks that a click clears it both on the tab and in
 * EasyPluginConfig. It then checks the Tools list: four rows, with "Launcher" first. Clicking a
 * plugin that is not installed opens its market page, and clicking the installed one launches its
 * package. A failed reload, sent through the Tools activity's private listener, removes the
 * adapter.
 */
package com.calvetec.savior.easy.plugin;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;

import com.calvetec.savior.Host;
import com.calvetec.savior.activity.HomePageActivity;
import com.calvetec.savior.view.CheckStateButton;
import com.easy.battery.saver.R;
import com.easy.platform.business.EasyPluginServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

	@Test
	public void toolsTabListsThePluginsAndOpensTheClickedOne() throws Exception {
		Host.setUp();
		Host.setBattery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Application app = RuntimeEnvironment.getApplication();
		// Registering a launcher activity makes the package resolvable, so the row for it at
		// position 3 launches the app instead of the market.
		installLauncher(app, "com.mobo.task.killer");
		HomePageActivity home = (HomePageActivity) Host.launch();
		CheckStateButton toolsTab = (CheckStateButton) home.findViewById(R.id.tab_tools);
		Host.idleUntil(toolsTab::isShowNew);
		assertTrue(toolsTab.isShowNew());

		toolsTab.performClick();
		// 100 ms of looper time lets the tab switch and its new-mark handling run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(toolsTab.isShowNew());
		assertFalse(EasyPluginConfig.isShowNewMark(app));
		ListView list = (ListView) home.getLocalActivityManager().getActivity("Tools")
				.findViewById(R.id.list_view_tools);
		// The adapter is set only after the plugin list loads, so the test waits for it before
		// counting rows.
		Host.idleUntil(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Launcher", text(list.getAdapter().getView(0, null, list), R.id.plugin_tools_title));

		shadowOf(list).performItemClick(0);
		assertEquals("market://details?id=com.easy.launcher", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(list).performItemClick(3);
		assertEquals("com.mobo.task.killer", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// a later load that fails takes the old rows away with it
		EasyPluginServiceListener listener = ReflectionHelpers.getField(home.getLocalActivityManager().getActivity("Tools"), "mPluginListener");
		listener.onLoadPluginListCompleted(false, null);
		assertNull(list.getAdapter());
	}

	private static void installLauncher(Application app, String packageName) {
		// The added ResolveInfo answers queries for MAIN with LAUNCHER in this package, pointing
		// at a MainActivity class in it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".MainActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
	}
}
