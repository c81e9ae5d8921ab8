/*
 * A test screen that edits the two charge times from ChargeSetting and the auto-brightness
 * interval from ConfigManager. Save writes all three and closes. The other button opens the
 * low-battery dialog with the current strategy's threshold.
 */
package com.calvetec.savior.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.manager.ChargeSetting;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.Strategy;
import com.easy.battery.saver.R;

/**
 * A tester's screen: the continuous and trickle charge times (ms), the auto-brightness interval,
 * and a button that shows the low-battery dialog.
 */
public class TestSettingActivity extends BaseActivity implements View.OnClickListener {
	private EditText mContinuousTime, mTrickleTime, mBrightnessInterval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_setting);
		ChargeSetting chargeSetting = ChargeSetting.getInstance(getBaseContext());
		mContinuousTime = (EditText) findViewById(R.id.charge_conutious_time);
		mTrickleTime = (EditText) findViewById(R.id.charge_trickle_time);
		mBrightnessInterval = (EditText) findViewById(R.id.brightness_interval);
		// The fields start with the stored values, so saving without edits writes them back
		// unchanged.
		mContinuousTime.setText(String.valueOf(chargeSetting.getContinuousTime()));
		mTrickleTime.setText(String.valueOf(chargeSetting.getTrickleTime()));
		mBrightnessInterval.setText(String.valueOf(ConfigManager.getInstance().getAutoBrightnessInterval()));
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_show_low_battery_dialog).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			ChargeSetting chargeSetting = ChargeSetting.getInstance(getBaseContext());
			// Every field must hold a plain integer. Long.parseLong and Integer.parseInt throw on
			// blank or non-numeric text.
			chargeSetting.setContinuousTime(Long.parseLong(mContinuousTime.getText().toString()));
			chargeSetting.setTrickleTime(Long.parseLong(mTrickleTime.getText().toString()));
			ConfigManager.getInstance().setAutoBirghtnessInterval(
					Integer.parseInt(mBrightnessInterval.getText().toString()));
			// The screen closes only after all three values are written.
			finish();
		} else if (v.getId() == R.id.btn_show_low_battery_dialog) {
			Strategy strategy = Strategy.valueOf(StrategyManager.getInstance().getStrategy());
			Intent intent = new Intent(this, LowBatteryNitifyDialogActivity.class);
			// Sends the same extra name and threshold that the dialog reads, so it shows the
			// active mode's value.
			intent.putExtra("battery_threshold", strategy.getBatteryThreshold());
			startActivity(intent);
		}
	}
}
