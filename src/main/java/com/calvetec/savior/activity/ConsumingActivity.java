/*
 * Builds a list of estimated current draw for each part of the device and shows it as percentage
 * gauges. getBatterySippers reads the framework power profile into a name-to-value map. It then
 * picks the entries that fit the current device state, such as brightness, enabled radios and
 * mobile data, and sorts them by draw. refreshUsage totals the values and adds one
 * PowerGaugeItemView per part. The same refresh runs on resume and on the refresh button, and the
 * rank button's new-mark icon follows RecsysCenter's flag.
 */
package com.calvetec.savior.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.savior.ads.RanksActivity;
import com.calvetec.savior.ads.RecsysCenter;
import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.CustomTitleActivity;
import com.calvetec.savior.view.CheckStateButton;
import com.easy.battery.saver.R;
import com.google.utils.DensityUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The consumption tab: what draws the battery now, from the current of each part in the device's
 * power profile (the framework's xml/power_profile) and the device state (screen brightness,
 * radios on or off), as a share of the total. It also opens the ranks screen, whose button carries
 * the rank new mark.
 */
public class ConsumingActivity extends CustomTitleActivity {

	/**
	 * One part of the device and the current it draws, in mA.
	 */
	public static class BatterySipper implements Comparable<BatterySipper> {
		public final int mTitle;
		public final int mIcon;
		public final double mValue;

		public BatterySipper(int title, int icon, double value) {
			mTitle = title;
			mIcon = icon;
			mValue = value;
		}

		@Override
		public int compareTo(BatterySipper other) {
			// The operands are reversed so that sorting gives descending order, with the largest
			// draw first.
			return Double.compare(other.mValue, mValue);
		}
	}

	private LinearLayout mPackagesSection;
	private TextView mSectionTitle;
	private CheckStateButton mRankBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consuming_layout);
		setCustomTitle(R.string.title_consumption);
		mPackagesSection = (LinearLayout) findViewById(R.id.packages_section);
		mSectionTitle = (TextView) findViewById(R.id.packages_section_title);
		mRankBtn = (CheckStateButton) findViewById(R.id.rank_new_mark);
		// The mark sits at the top right of the button's text, as on the home page's tabs.
		mRankBtn.setNewPaddingLeft(DensityUtil.dipToPixel(56));
		mRankBtn.setNewPaddingTop(-DensityUtil.dipToPixel(12));
		findViewById(R.id.consumption_refresh).setOnClickListener(this);
		mRankBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on every resume, so brightness or radio changes made elsewhere show
		// up when the user comes back.
		refreshUsage();
		refreshRankNewMark();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.consumption_refresh) {
			refreshUsage();
		} else if (v.getId() == R.id.rank_new_mark) {
			// The tracking label records whether the new mark was showing at the moment of the
			// tap.
			RecsysCenter.trackEventForRank(this, RecsysCenter.ACTION_RANK_FROM, RecsysCenter.getInstance()
					.isRankShowNewMark() ? RecsysCenter.LABEL_RANK_FROM_CONSUMPTION_NEW
					: RecsysCenter.LABEL_RANK_FROM_CONSUMPTION, 1);
			startActivity(new Intent(this, RanksActivity.class));
		}
	}

	@Override
	public void onRankNewMarkStateChanged(boolean newMarkShown) {
		refreshRankNewMark();
	}

	private void refreshRankNewMark() {
		if (RecsysCenter.getInstance().isRankShowNewMark()) {
			mRankBtn.showNewMarkIcon();
		} else {
			mRankBtn.dismissNewMarkIcon();
		}
	}

	private void refreshUsage() {
		List<BatterySipper> sippers = getBatterySippers(this);
		double total = 0;
		for (BatterySipper sipper : sippers) {
			total += sipper.mValue;
		}
		// Old rows are cleared before the total is checked, so an error case leaves an empty list
		// under the error title.
		mPackagesSection.removeAllViews();
		// The total is 0 when the profile could not be read or all used entries are missing, and
		// this also avoids dividing by zero below.
		if (total <= 0) {
			mSectionTitle.setText(R.string.consuming_exception);
			return;
		}
		mSectionTitle.setText(R.string.consuming_sub_title);
		for (BatterySipper sipper : sippers) {
			// Example: values 250, 50 and 200 give a total of 500, so the shares are 50%, 10% and
			// 40%.
			double percent = sipper.mValue * 100 / total;
			PowerGaugeItemView item = new PowerGaugeItemView(this);
			item.setIcon(getResources().getDrawable(sipper.mIcon));
			item.setTitle(getString(sipper.mTitle));
			item.setPercent(percent);
			// The same percentage drives both the text and the gauge fill.
			item.setGaugeValue(percent);
			mPackagesSection.addView(item);
		}
	}

	/**
	 * The parts drawing now, the most first. A part the profile leaves out draws 0.
	 */
	static List<BatterySipper> getBatterySippers(Context context) {
		HashMap<String, Double> profile = readPowerProfile();
		List<BatterySipper> sippers = new ArrayList<BatterySipper>();
		// Screen draw is the base "on" current plus the full-brightness current scaled by
		// brightness out of 255. Example: on = 100, full = 300, brightness = 128 gives 100 + 300 ×
		// 128 / 255 ≈ 250.6. The math is done in double.
		double screen = power(profile, "screen.on") + power(profile, "screen.full")
				* DeviceControler.getScreenBrightness(context) / 255;
		sippers.add(new BatterySipper(R.string.power_screen, R.drawable.brightness_used_3, screen));
		if (DeviceControler.isWifiEnable(context)) {
			sippers.add(new BatterySipper(R.string.power_wifi, R.drawable.wifi_used, power(profile, "wifi.on")));
		}
		if (DeviceControler.isBluetoothEnable()) {
			sippers.add(new BatterySipper(R.string.power_bluetooth, R.drawable.bluetooth_used, power(profile, "bluetooth.on")));
		}
		if (DeviceControler.isGPSEnable(context)) {
			sippers.add(new BatterySipper(R.string.monitoring_gps, R.drawable.gps_used, power(profile, "gps.on")));
		}
		// The cell radio is always listed. It uses the active-radio current when mobile data is on
		// and the idle "radio.on" value when it is off.
		sippers.add(new BatterySipper(R.string.power_cell, R.drawable.data_used, power(profile, DeviceControler
				.isMobileDataEnable(context) ? "radio.active" : "radio.on")));
		sippers.add(new BatterySipper(R.string.power_idle, R.drawable.phone, power(profile, "cpu.idle")));
		// Uses the reversed compareTo, so index 0 is the part that draws the most.
		Collections.sort(sippers);
		return sippers;
	}

	private static double power(HashMap<String, Double> profile, String name) {
		Double value = profile.get(name);
		// A missing key becomes 0 instead of null, so the sums above never unbox null.
		return value == null ? 0 : value;
	}

	/**
	 * Each item's value by name; an array (such as radio.on by signal level) gives its first
	 * value, and the first display's names (screen.on.display0) count as the screen's.
	 */
	private static HashMap<String, Double> readPowerProfile() {
		HashMap<String, Double> profile = new HashMap<String, Double>();
		Resources system = Resources.getSystem();
		// getIdentifier returns 0 when the platform has no power_profile resource, and then an
		// empty map is returned.
		int id = system.getIdentifier("power_profile", "xml", "android");
		if (id == 0) {
			return profile;
		}
		XmlResourceParser parser = system.getXml(id);
		try {
			String name = null;
			// The parser is a simple state machine. A matching start tag remembers a name, and the
			// next text event stores its value and clears the name.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && ("item".equals(parser.getName()) || "array".equals(parser.getName()))) {
					// Removing ".display0" makes the per-display names use the same key as the
					// plain screen names.
					name = parser.getAttributeValue(null, "name").replace(".display0", "");
				} else if (event == XmlPullParser.TEXT && name != null) {
					// The first value for a name wins. For an array, this keeps its first value,
					// and for duplicate keys, the first one in the file.
					if (!profile.containsKey(name)) {
						profile.put(name, Double.valueOf(parser.getText().trim()));
					}
					// The name is cleared after any text, so later values of the same array are
					// not stored.
					name = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The resource parser is closed on every path, including after an exception.
			parser.close();
		}
		return profile;
	}
}
