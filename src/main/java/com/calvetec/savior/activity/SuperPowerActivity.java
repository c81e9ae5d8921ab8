/*
 * Edits the SUPER strategy's low-battery brightness setting and opens the per-app configuration
 * screen. The intent extra read in onCreate picks one of two modes. With
 * SET_DISPLAY_TYPE_SHOW_BOTTOM, the bottom buttons show, edits stay on screen until Apply writes
 * them through applayCommit, and Cancel drops them. With SET_DISPLAY_TYPE_HIDE_BOTTOM, onClick
 * ignores the buttons, each check or seek bar release writes straight into Strategy.SUPER, and
 * onPause commits it. In both modes, seek bar position p in 0..200 stands for the stored value (p
 * - 100) / 100, so values span -1.0 to 1.0.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.utils.ActivityJumpHelper;
import com.calvetec.savior.view.AdvancedSettingItemView;
import com.easy.battery.saver.R;

public class SuperPowerActivity extends BaseActivity implements AdvancedSettingItemView.OnAdvancedItemCheckedChangeListener,View.OnClickListener {

	private int mFlag = 0;

	private Button mBtnConfigureApp;//进入详细设置页面
	private AdvancedSettingItemView mBatteryBrightness; //屏幕亮度checkbox
	private View mBatteryBrightnessDetail; //屏幕亮度详细页面
	private SeekBar mBatteryBrightnessSeekBar; //seekbar
	private TextView mBatteryBrightnessThresholdText; //text

		private TextView mTitle;
		private View mSuperAppLaunch;//整个item区域
		private ImageView mListArrow;//layout下拉箭头
		private View mSuperConfigureDetail;//layout下拉部分

		/**
		 * True until the first onResume clears it, and refreshView runs before that, so
		 * SHOW_BOTTOM mode loads stored values once. Later resumes, such as after returning from
		 * the details screen, keep unsaved edits.
		 */
		private boolean firstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.super_setting);// 设置内容区域
		// 0: 应用内显示，1: 设置页面显示
		mFlag = getIntent().getIntExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE,
				BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
		setupView();
	}

	@Override
	protected void onResume() {
		refreshView();
		if(firstIn)
			firstIn = false;
		super.onResume();
	}

	private void setupView() {
		mTitle = (TextView) findViewById(R.id.setting_title);
		mTitle.setText(R.string.super_mode);// 设置标题

		//屏幕退出配置应用
		mSuperAppLaunch = findViewById(R.id.super_applaunch);
		mListArrow = (ImageView) findViewById(R.id.app_list_arrow);
		mBtnConfigureApp = (Button)findViewById(R.id.btn_configigure_apps);
		mSuperConfigureDetail = findViewById(R.id.super_app_launcher_detail);

		mSuperAppLaunch.setOnClickListener(mAppConfigureListener);
		mBtnConfigureApp.setOnClickListener(mBtnAppLaunchListener);

		//低电亮度
		mBatteryBrightness = (AdvancedSettingItemView) findViewById(R.id.batterybrightness);
		mBatteryBrightnessDetail = findViewById(R.id.batterybrightness_detail);
		mBatteryBrightness.setTagView(mBatteryBrightnessDetail);
		mBatteryBrightnessSeekBar = (SeekBar) findViewById(R.id.batterybrightness_seekbar);
		mBatteryBrightnessThresholdText = (TextView) findViewById(R.id.batterybrightness_text);
		// 200 steps give one step per percent, from -100% to +100% around the midpoint 100.
		mBatteryBrightnessSeekBar.setMax(200);
		mBatteryBrightnessSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mBatteryBrightness.setCheckedChangeListener(this);

		// Only this mode makes the bottom buttons visible; in HIDE_BOTTOM mode onClick ignores
		// them anyway.
		if (mFlag == BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM) {
			findViewById(R.id.bottom_btns).setVisibility(View.VISIBLE);
		}

	}

	private void refreshView() {
		// In HIDE_BOTTOM mode every resume reloads, since edits there were already written to
		// Strategy.SUPER.
		if (firstIn || mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			float batteryBrightnessFloatValue = Strategy.SUPER.getBatteryBrightnessVaule();
			// Rounded to the nearest step, so a stored 0.29 gives 129 again. For example, -0.305
			// gives 69.5, shown as 70.
			int batteryBrightnessValue = Math.round(100 * (1 + batteryBrightnessFloatValue));
			mBatteryBrightnessSeekBar.setProgress(batteryBrightnessValue);
			// The label is filled here too, because the seek bar listener only reports a change of
			// progress.
			fillBatteryBrightnessValue(batteryBrightnessValue);
			mBatteryBrightness.setChecked(Strategy.SUPER.isBatteryBrightnessEnable());
		}
	}

	private void sendBroadcastToExtremeService(Intent intent) {
		sendBroadcast(intent);
	}


	private void fillBatteryBrightnessValue(int value) {
		// Shows progress as a signed percent around the midpoint: progress 150 shows 50%, 40 shows
		// -60%.
		mBatteryBrightnessThresholdText.setText(new StringBuilder().append(value - 100)
				.append("%").toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back in HIDE_BOTTOM mode returns to the optimization screen and consumes the key, so the
		// default back handling does not run; other keys, or back in the other mode, go to the
		// base class.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			ActivityJumpHelper
					.showSelectedActivity(this,"com.calvetec.show.optimization");
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		// Edits in this mode were written to Strategy.SUPER as they happened, so leaving persists
		// them; in SHOW_BOTTOM mode only Apply persists.
		if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			Strategy.SUPER.commit(getBaseContext());
		}
		super.onPause();
	}

	@Override
	public void onClick(final View v) {
		if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			return;
		}
		switch (v.getId()) {
		// Apply stores the edits, switches the active mode to SUPER, and toasts the strategy name
		// followed by the applied message. It then returns to the optimization screen.
		case R.id.btn_apply:
			applayCommit();
			OptimizationActivity.changeMode(getBaseContext(), Strategy.SUPER.getValue());

			String taostContent = new StringBuilder(getString(Strategy.SUPER
					 .getStrategyName())).append(" ").append(
					 getString(R.string.mode_applay_toast)).toString();

			Toast.makeText(getBaseContext(), taostContent,
					 Toast.LENGTH_SHORT).show();

			 ActivityJumpHelper
					.showSelectedActivity(this,"com.calvetec.show.optimization");
			finish();
			break;

		// Cancel leaves Strategy.SUPER untouched and returns to the optimization screen.
		case R.id.btn_cancel:
			ActivityJumpHelper
			.showSelectedActivity(this,"com.calvetec.show.optimization");
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckChanged(final AdvancedSettingItemView item,
			final boolean isChecked) {
		// Checked with no light sensor, the box is forced back off and the seek bar enabled state is
		// left unchanged.
		boolean isLightSensorCanUse = BrightnessManager.getInstance().hasLightSensor();
		if (isChecked && !isLightSensorCanUse) {
			Toast.makeText(this, R.string.toast_check_brightness,
					 Toast.LENGTH_SHORT).show();
			item.setChecked(false);
		} else {
			// The seek bar is usable only while the feature is on. In SHOW_BOTTOM mode nothing is
			// stored here; applayCommit reads the box at Apply.
			mBatteryBrightnessSeekBar.setEnabled(isChecked);
			if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
				Strategy.SUPER.setBatteryBrightnessEnable(isChecked);
				Intent intent = new Intent("com.calvetec.super.radio_enable");
				intent.putExtra("radio_enable",isChecked);
				sendBroadcastToExtremeService(intent);
			}
		}

	}

	/**
	 * Copies the check box and seek bar into Strategy.SUPER with the same mapping, e.g. progress
	 * 70 stores -0.3, then commits.
	 */
	private void applayCommit() {
		// 提交低电亮度设置
		Strategy.SUPER.setBatteryBrightnessEnable(mBatteryBrightness.isChecked());
		int progress = mBatteryBrightnessSeekBar.getProgress();
		float value = (progress-100)/100f;
		Strategy.SUPER.setBatteryBrightnessValue(value);
		Strategy.SUPER.commit(this);
	}

	private final View.OnClickListener mBtnAppLaunchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), SuperPowerDetailsActivity.class);
			startActivity(intent);
		}
	};

	private final View.OnClickListener mAppConfigureListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int visivle = mSuperConfigureDetail.getVisibility();
			// Any state other than GONE, INVISIBLE included, counts as open and collapses; the
			// arrow icon follows the section.
			if(visivle != View.GONE){//当显示的时候需要关闭
				mSuperConfigureDetail.setVisibility(View.GONE);
				mListArrow.setImageResource(R.drawable.list_arrow);
			}else{
				mSuperConfigureDetail.setVisibility(View.VISIBLE);
				mListArrow.setImageResource(R.drawable.list_arrow_open);
			}

		}

	};

	/**
	 * Dragging only previews brightness; the stored value and live parameter change only when the
	 * user lets go of the bar.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			float value = (progress-100)/100f;
			// In HIDE_BOTTOM mode a release is a saved edit: progress 30 stores -0.7 and applies
			// it to the window brightness at once.
			if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
				Strategy.SUPER.setBatteryBrightnessValue(value);
				BrightnessManager.percentChanedUpdateBrightnessOnWindow(getBaseContext(),value);
				int strategy = StrategyManager.getInstance().getStrategy();
				// Only mode 1 changes the live brightness parameter while SUPER is active. Mode 0's
				// Apply restarts the strategy with the stored value, and Cancel leaves it unchanged.
				if (strategy == Strategy.SUPER.getValue()) {
					//如果当前采用的是该种策略，需要更新BrightnessManager中的亮度参数
					 BrightnessManager.getInstance().setPercentParam(value);
				}
			} else {
				// In SHOW_BOTTOM mode the value is only previewed on this activity; Apply stores
				// it.
				BrightnessManager.percentChanedUpdateBrightnessOnActivity(SuperPowerActivity.this,value);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			fillBatteryBrightnessValue(progress);
			// Previews follow the stored enable flag, not the check box, so in SHOW_BOTTOM mode
			// toggling the box before Apply does not change whether previews run.
			if(Strategy.SUPER.isBatteryBrightnessEnable()){
				float value = (progress-100)/100f;
				if(mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM){
				    // In this mode the preview goes through getParent(), the activity embedding
				    // this one.
				    Activity activity = SuperPowerActivity.this.getParent();
					BrightnessManager.percentChanedUpdateBrightnessOnActivity(activity,value);
				}else{
					BrightnessManager.percentChanedUpdateBrightnessOnActivity(SuperPowerActivity.this,value);
				}
			}

		}
	};

}
