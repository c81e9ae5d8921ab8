package com.calvetec.savior.activity;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.CustomTitleActivity;
import com.easy.battery.saver.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The consumption tab: what draws the battery now, from the current of each part in
 * xml/power_profile and the device state (screen brightness, radios on or off), as a share of the
 * total.
 */
public class ConsumingActivity extends CustomTitleActivity implements View.OnClickListener {

	/**
	 * One part of the device and the current it draws, in mA.
	 */
	public static class BatterySipper {
		public final int mTitle;
		public final int mIcon;
		public final double mValue;

		public BatterySipper(int title, int icon, double value) {
			mTitle = title;
			mIcon = icon;
			mValue = value;
		}
	}

	private LinearLayout mPackagesSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consuming_layout);
		setCustomTitle(R.string.title_consumption);
		mPackagesSection = (LinearLayout) findViewById(R.id.packages_section);
		findViewById(R.id.consumption_refresh).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		refreshUsage();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.consumption_refresh) {
			refreshUsage();
		}
	}

	private void refreshUsage() {
		List<BatterySipper> sippers = getBatterySippers(this);
		double total = 0;
		for (BatterySipper sipper : sippers) {
			total += sipper.mValue;
		}
		mPackagesSection.removeAllViews();
		for (BatterySipper sipper : sippers) {
			double percent = total > 0 ? sipper.mValue * 100 / total : 0;
			PowerGaugeItemView item = new PowerGaugeItemView(this, getResources().getDrawable(sipper.mIcon), sipper);
			item.setIcon(getResources().getDrawable(sipper.mIcon));
			item.setTitle(getString(sipper.mTitle));
			item.setPercent(percent);
			item.setGaugeValue(percent);
			mPackagesSection.addView(item);
		}
	}

	static List<BatterySipper> getBatterySippers(Context context) {
		HashMap<String, Double> profile = readPowerProfile(context);
		List<BatterySipper> sippers = new ArrayList<BatterySipper>();
		double screen = profile.get("screen.on") + profile.get("screen.full")
				* DeviceControler.getScreenBrightness(context) / 255;
		sippers.add(new BatterySipper(R.string.power_screen, R.drawable.brightness_used_3, screen));
		if (DeviceControler.isWifiEnable(context)) {
			sippers.add(new BatterySipper(R.string.power_wifi, R.drawable.wifi_used, profile.get("wifi.on")));
		}
		if (DeviceControler.isBluetoothEnable()) {
			sippers.add(new BatterySipper(R.string.power_bluetooth, R.drawable.bluetooth_used, profile.get("bluetooth.on")));
		}
		if (DeviceControler.isGPSEnable(context)) {
			sippers.add(new BatterySipper(R.string.monitoring_gps, R.drawable.gps_used, profile.get("gps.on")));
		}
		sippers.add(new BatterySipper(R.string.power_cell, R.drawable.data_used, DeviceControler
				.isMobileDataEnable(context) ? profile.get("radio.active") : profile.get("radio.on")));
		sippers.add(new BatterySipper(R.string.power_idle, R.drawable.phone, profile.get("cpu.idle")));
		return sippers;
	}

	private static HashMap<String, Double> readPowerProfile(Context context) {
		HashMap<String, Double> profile = new HashMap<String, Double>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.power_profile);
		try {
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					name = parser.getAttributeValue(null, "name");
				} else if (event == XmlPullParser.TEXT && name != null) {
					profile.put(name, Double.valueOf(parser.getText().trim()));
					name = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return profile;
	}
}
