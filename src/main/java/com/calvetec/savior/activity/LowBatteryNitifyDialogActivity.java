/*
 * A dialog that reports the low-battery threshold and lets the user turn the dialog off. Both
 * buttons close it, and only OK opens the app through LoadingActivity.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvetec.savior.manager.ConfigManager;
import com.easy.battery.saver.R;

/**
 * Tells that the battery fell to the mode's threshold (extra battery_threshold) and that the
 * network is being saved. The check box turns the dialog off (the setting screen turns it on);
 * the positive button opens the app.
 */
public class LowBatteryNitifyDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lowbattery_notify_dialog);
		setTitle(R.string.low_battery_notify_dialog_title);
		// 15 is used when the caller sends no threshold.
		int threshold = getIntent().getIntExtra("battery_threshold", 15);
		((TextView) findViewById(R.id.message)).setText(getString(R.string.low_battery_notify_dialog_msg, threshold));
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The box is read on either button, so checking it and cancelling still turns the dialog
		// off. Leaving it unchecked never turns the setting back on.
		if (((CheckBox) findViewById(R.id.checkBox)).isChecked()) {
			ConfigManager.getInstance().setIsShowLowBatteryDialog(false);
		}
		if (v.getId() == R.id.btn_ok) {
			startActivity(new Intent(this, LoadingActivity.class));
		}
		finish();
	}
}
