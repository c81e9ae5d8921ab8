/*
 * Checks the consumption tab of the home page. A rank new mark set in the recommendation plugin
 * must show on the tab until the tab is opened. The opened screen must list rows for the parts
 * that use power now, and a refresh must drop the Wi-Fi row once Wi-Fi is off. The rank mark
 * inside the screen must open RanksActivity.
 */
package com.calvetec.savior.activity;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.calvetec.savior.Host;
import com.calvetec.savior.ads.RanksActivity;
import com.calvetec.savior.ads.RecsysCenter;
import com.calvetec.savior.view.CheckStateButton;
import com.easy.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsumingActivityTest {

	@Test
	public void tabListsThePartsDrawingNowAndOpensTheRanks() throws Exception {
		Host.setUp();
		// Set before launch, so the home page's tab already has the mark when it is built.
		RecsysCenter.getInstance().getPlugin().setRankShowNewMark(true);
		HomePageActivity home = (HomePageActivity) Host.launch();
		CheckStateButton tab = (CheckStateButton) home.findViewById(R.id.tab_consuming);
		assertTrue(tab.isShowNew());
		// Opening the tab must clear its mark, while the mark inside the screen stays on until
		// tapped.
		ConsumingActivity usage = (ConsumingActivity) OptimizationActivityTest.openTab(home,
				HomePageActivity.TAB_INDEX_CONSUMPTION);
		assertFalse(tab.isShowNew());
		assertTrue(((CheckStateButton) usage.findViewById(R.id.rank_new_mark)).isShowNew());
		assertTrue(rowTitles(usage).contains("Screen"));
		assertTrue(rowTitles(usage).contains("Wi-Fi"));

		((WifiManager) usage.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The refresh rereads the device state, which now has Wi-Fi off.
		usage.findViewById(R.id.consumption_refresh).performClick();
		assertFalse(rowTitles(usage).contains("Wi-Fi"));

		usage.findViewById(R.id.rank_new_mark).performClick();
		assertEquals(RanksActivity.class.getName(), shadowOf(usage).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Rows are the direct children of packages_section. Each must hold a TextView with the id
	 * title, or text() throws.
	 */
	private static List<String> rowTitles(ConsumingActivity usage) {
		ViewGroup rows = (ViewGroup) usage.findViewById(R.id.packages_section);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.add(text(rows.getChildAt(i), R.id.title));
		}
		return titles;
	}
}
