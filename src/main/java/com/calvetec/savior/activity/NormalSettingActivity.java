/*
 * A read-only screen listing one strategy's values as label and value rows. The strategy comes
 * from an intent extra, is loaded from its file, and always shows interval, duration and an
 * optional traffic threshold. The intelligent mode also shows battery, screen and night-schedule
 * rows. When the screen is shown inside the home page, Back goes to the optimization tab instead
 * of closing.
 */
package com.calvetec.savior.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.model.TrafficThreshold;
import com.calvetec.savior.utils.ActivityJumpHelper;
import com.calvetec.savior.utils.TimeUtils;
import com.easy.battery.saver.R;

/**
 * What the general or intelligent mode does, read from its strategy file; these two modes are not
 * edited. Display type 1 is embedded in the home page, where Back returns to the optimization tab.
 */
public class NormalSettingActivity extends BaseActivity {
	/**
	 * The display type from the intent, 0 when absent. It is only used by onKeyDown.
	 */
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_setting);
		mFlag = getIntent().getIntExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, 0);
		// Falls back to GENERAL when no strategy is passed.
		Strategy strategy = Strategy.valueOf(getIntent().getIntExtra(
				BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY, Strategy.GENERAL.getValue()));
		// Must come before any getter below, which read the values loaded here.
		strategy.loadStrategy(getBaseContext());
		((TextView) findViewById(R.id.setting_title)).setText(strategy.getStrategyName());
		LinearLayout controls = (LinearLayout) findViewById(R.id.controls);
		if (strategy == Strategy.INTELLIGENT) {
			addRow(controls, R.string.general_low_battery_title, strategy.getBatteryThreshold() + "%");
			addRow(controls, R.string.screen_brightness_title, strategy.getScreenBrightnessValue() + "%");
			// All of these unit conversions use integer division and truncate. Example: 30,000 ms
			// shows as "30 s", and a delay of 90,000 ms shows as "1 min".
			addRow(controls, R.string.screen_timeout_title, strategy.getScreenTimeoutValue() / 1000 + " s");
			TimeUtils timeUtils = new TimeUtils();
			addRow(controls, R.string.schedule_night_title, timeUtils.formattimeString(strategy.getNightScheduleStartHour())
					+ " - " + timeUtils.formattimeString(strategy.getNightScheduleEndHour()));
			addRow(controls, R.string.delay_time, strategy.getNightScheduleDelayTime() / 60000 + " min");
		}
		addRow(controls, R.string.interval, strategy.getScheduleInterval() / 60000 + " min");
		addRow(controls, R.string.duration, strategy.getScheduleDuration() / 1000 + " s");
		TrafficThreshold threshold = strategy.getTrafficThreshold();
		if (threshold != null) {
			// Example: 102,400 bytes over 60,000 ms shows as "100 KB / 60 s".
			addRow(controls, R.string.threshold, threshold.mTraffic / 1024 + " KB / " + threshold.mDuration / 1000 + " s");
		}
	}

	private void addRow(LinearLayout controls, int label, String value) {
		View row = View.inflate(this, R.layout.normal_setting_item, null);
		((TextView) row.findViewById(R.id.label)).setText(label);
		((TextView) row.findViewById(R.id.value)).setText(value);
		controls.addView(row);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the embedded display type changes Back. Otherwise the normal key handling closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
			// Returning true consumes the key, so the activity is not also finished.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
