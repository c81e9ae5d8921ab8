/*
 * Shows the low-battery reminder dialog over this host activity. The dialog has an Ignore button,
 * an Optimize button that opens OptimizeActivity, and a checkbox that toggles the low-battery
 * notify setting in AppSettings. onCreate loads that setting, logs the popup and builds the
 * dialog, and each exit clears AppFlags.lowBatteryShowing before finishing. onStart and onStop
 * bracket a Flurry session and record a popup event of type low.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.flurry.android.FlurryAgent;
import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.util.FontHelper;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.util.StatsTracker;
import com.beldelin.dodo.ui.OptimizeActivity;
import com.beldelin.dodo.ui.dialog.CustomDialog;

/**
 * 低电量提醒对话框
 */
public class LowBatteryNotifyActivity extends Activity implements
		android.view.View.OnClickListener {

	private TextView messageView;

	private ImageView checkView;

	/**
	 * Loaded from AppSettings.isLowBatteryNotify() in onCreate and kept equal to the saved value
	 * by onClick.
	 */
	private boolean checked = false;

	private void showNotifyDialog() {

		AppFlags.lowBatteryShowing = true;

		// The content comes from the high_consume_power_notify layout, which supplies the
		// consume_message and check_view ids. Its message text is filled by
		// FontHelper.fillLowBatteryMessage.
		LinearLayout lowDialogContent = (LinearLayout) this
				.getLayoutInflater().inflate(R.layout.high_consume_power_notify, null);

		messageView = (TextView) lowDialogContent.findViewById(R.id.consume_message);
		FontHelper.fillLowBatteryMessage(messageView, this);

		checkView = (ImageView) lowDialogContent.findViewById(R.id.check_view);

		this.checkView.setImageResource(checked ? R.drawable.item_checked
				: R.drawable.item_unchecked);

		this.checkView.setOnClickListener(this);

		CustomDialog lowDialog = new CustomDialog(this);
		lowDialog.setTitle(R.string.app_name);
		lowDialog.setIcon(R.drawable.ic_launcher);
		lowDialog.setCancelable(true);
		lowDialog.setView(lowDialogContent);
		lowDialog.setCanceledOnTouchOutside(true);

		lowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The flag is cleared on cancel as well as on both buttons, so no exit leaves
				// AppFlags.lowBatteryShowing at true.
				AppFlags.lowBatteryShowing = false;
				LowBatteryNotifyActivity.this.finish();
			}
		});

		lowDialog.setNegativeButton(R.string.ignore,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppFlags.lowBatteryShowing = false;
						dialog.dismiss();
						LowBatteryNotifyActivity.this.finish();
					}
				});
		lowDialog.setPositiveButton(R.string.get_optim,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppFlags.lowBatteryShowing = false;
						Intent intent = new Intent(
								LowBatteryNotifyActivity.this,
								OptimizeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dialog.dismiss();
						LowBatteryNotifyActivity.this.finish();
					}
				});
		lowDialog.show();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.check_view:
			// Invert, persist, redraw: the saved setting changes on the tap itself, not when the
			// dialog closes.
			checked = !checked;
			AppSettings.setLowBatteryNotify(checked);
			this.checkView.setImageResource(checked ? R.drawable.item_checked
					: R.drawable.item_unchecked);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_low_battery_notify);
		super.onCreate(savedInstanceState);
		checked = AppSettings.isLowBatteryNotify();
		DebugLog
				.log(this, "[LowBatteryNotifyActivity] 弹出低电量用户提醒对话框", DebugLog.TYPE_POPUP);
		showNotifyDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so the two calls stay paired with the
		// start/stop lifecycle. The popup event is logged on every start, including each return to
		// the foreground.
		FlurryAgent.onStartSession(LowBatteryNotifyActivity.this, "YOUR_FLURRY_API_KEY");
		StatsTracker.logEvent(true, "popup", "type", "low");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
