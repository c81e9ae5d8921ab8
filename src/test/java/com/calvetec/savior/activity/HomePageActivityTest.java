/*
 * Checks the home page. The launcher must lead to it with the battery-info tab selected, embedded
 * under it with the home page as parent, and showing the level and a remaining-time estimate. A
 * destroyed home page must no longer react to plugin list updates.
 */
package com.calvetec.savior.activity;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.BatteryManager;
import android.view.View;

import com.calvetec.savior.Host;
import com.calvetec.savior.easy.plugin.EasyPluginConfig;
import com.calvetec.savior.view.TabController;
import com.easy.battery.saver.R;
import com.easy.platform.EasyPluginCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	@Test
	public void launcherOpensHomePageOnBatteryInfoTab() throws Exception {
		Host.setUp();
		Host.setBattery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);

		HomePageActivity home = (HomePageActivity) Host.launch();

		// Index 0 is the first tab; its embedded activity is registered in the
		// LocalActivityManager under the id BatteryInfo.
		assertEquals(0, ((TabController) home.findViewById(R.id.tab_controller)).getSelectedIndex());
		Activity info = home.getLocalActivityManager().getActivity("BatteryInfo");
		assertTrue(info instanceof MonitoringActivity);
		// Holds only because Host gives each embedded activity the group that created it as
		// parent.
		assertSame(home, info.getParent());
		View screen = info.getWindow().getDecorView();
		assertEquals("Battery info", text(screen, R.id.customTitle));
		// 42 is the level set above with scale 100, shown as a percent.
		assertEquals("42%", text(screen, R.id.battryCapacity));
		// Only the shape of the estimate is checked, such as 5 h 12 min left, since its numbers
		// depend on the estimator.
		assertTrue(text(screen, R.id.total_remain_time).matches("\\d+ h \\d+ min left"));
	}

	@Test
	public void destroyedHomePageNoLongerHearsPluginUpdates() throws Exception {
		Host.setUp();
		EasyPluginCenter center = EasyPluginCenter.getInstance();
		// The home page is created and destroyed at once, before the plugin center finishes its
		// work.
		Robolectric.buildActivity(HomePageActivity.class).setup().destroy();
		// Waits until the center turns the new mark on.
		Host.idleUntil(center::isEnableShowNewmark);
		// The mark is then turned off in the stored config and the plugin list is read and updated
		// again.
		EasyPluginConfig.SetShowNewMark(RuntimeEnvironment.getApplication(), false);
		center.retrievePluginList();
		center.updatePluginListAsync();
		// Waits until the center follows that update and shows no new mark.
		Host.idleUntil(() -> !center.isEnableShowNewmark());
		// The stored setting must still be off: nothing set it back while the update ran with the
		// home page destroyed.
		assertFalse(EasyPluginConfig.isShowNewMark(RuntimeEnvironment.getApplication()));
	}
}
