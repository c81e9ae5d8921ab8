/*
 * Screen for editing the advanced power-saving strategy. It binds switches, seek bars and tab
 * selectors to one SettingValues object: each user change is written into that object, and stored
 * values are shown back in the widgets. The setup methods called from onCreate find the views and
 * attach listeners once, and the refresh methods called from onResume copy mSettingValues into the
 * widgets. Shared listeners tell widgets apart, seek bars by reference and switches by view id.
 * Battery-brightness changes also take effect at once through BrightnessManager, a broadcast and
 * Strategy.ADVANCED. The display type in mFlag decides how edits are kept: with the bottom buttons
 * shown they are saved only by Apply, and with them hidden they are saved in onPause.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.model.SettingValues;
import com.calvetec.savior.model.TrafficThreshold;
import com.calvetec.savior.utils.ActivityJumpHelper;
import com.calvetec.savior.utils.TimeUtils;
import com.calvetec.savior.view.AdvancedSettingItemView;
import com.calvetec.savior.view.OnTabChangeListener;
import com.calvetec.savior.view.TabController;
import com.easy.battery.saver.R;
import com.google.utils.LogHelper;

public class AdvancedSettingActivity extends BaseActivity implements View.OnClickListener, AdvancedSettingItemView.OnAdvancedItemCheckedChangeListener {

	private static final String TAG = AdvancedSettingActivity.class.getSimpleName();

	/**
	 * Highest position of both night-schedule seek bars; with half-hour steps, position 47 is 23.5
	 * hours, so the bars span 0:00 through 23:30.
	 */
	private static final int SEEK_BAR_MAX = 47;
	
	private TextView mTitle;
	private View mIncludeTitle, mFooterBtns;

	/**
	 * Working copy of the advanced settings that every listener writes to; it is persisted only by
	 * Apply or, in hidden-footer mode, by onPause.
	 */
	private SettingValues mSettingValues;
	/**
	 * Display type from the launching intent; the footer is shown only for
	 * SET_DISPLAY_TYPE_SHOW_BOTTOM, while SET_DISPLAY_TYPE_HIDE_BOTTOM reloads values on every
	 * resume and saves them on pause.
	 */
	private int mFlag = 0;
	
	/**
	 * Formats hour values such as 22.5 into the start and end time labels during refresh.
	 */
	private TimeUtils timeFormat;
	
	// 常规控制
	private AdvancedSettingItemView mScreenAction, mLowBattery, mTraffic;
	private View mScreenActionDetail, mLowBatteryDetail, mTrafficDetail;
	private TextView mLowBatteryThresholdText;
	private SeekBar mLowBatterySeekBar;
	private TabController mTrafficThresholdTab;

	// 网络控制
	private AdvancedSettingItemView mWifi, mMobileData, mAutoSync, mBluetooth;
	private View mWifiDetail, mMobileDataDetail, mAutoSyncDetail, mBluetoothDetatil;

	// 屏幕控制
	private AdvancedSettingItemView mBrightness, mTimeOut, mBatteryBrightness;
	private View mBrightnessDetail, mTimeOutDetail, mBatteryBrightnessDetail;
	private SeekBar mBrightnessSeekBar, mBatteryBrightnessSeekBar;
	private TextView mBrightnessThresholdText,mBatteryBrightnessThresholdText;
	private TabController mTimeOutTab;
	
	// 调度控制
	private AdvancedSettingItemView mSleepSchedule, mNightSchedule;
	private View mSleepScheduleDetail, mNightScheduleDetail;
	private TabController mSleepScheduleIntervalTab, mSleepScheduleDurationTab,mNightScheduleDelayTimeTab;
	private SeekBar mNightScheduleStartTimeSeekBar, mNightScheduleEndTimeSeekBar;
	private TextView mStartTimeText, mEndTimeText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setting);
		
		// A missing extra falls back to SET_DISPLAY_TYPE_SHOW_BOTTOM, the mode with Apply and
		// Cancel buttons.
		mFlag = getIntent().getIntExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
		// May be null when the caller passes no values; onResume then loads them before any
		// refresh reads mSettingValues.
		mSettingValues = (SettingValues) getIntent().getSerializableExtra(BaseIntent.EXTRA_ADVANCED_SET_VALUES);

		timeFormat = new TimeUtils();

		// Setup only finds views and wires listeners; widget values are filled in later by the
		// refresh calls in onResume.
		setupTitleFooter();
		
		setupGeneralControlView();
		setupNetworkControlView();
		setupScreenControlView();
		setupScheduleControlView();
	}

	@Override
	protected void onResume() { 	    
		// Hidden-footer mode reloads the stored advanced settings on every resume, dropping any
		// unsaved in-memory edits; the other mode keeps the passed-in copy, so edits survive a
		// pause until Apply or Cancel.
		if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM || mSettingValues == null) {
			mSettingValues = SettingValues.loadSettingValues(Strategy.ADVANCED);
		}		
		// Every refresh reads mSettingValues, so the load above has to come first.
		refreshGeneralControlView();
		refreshNetworkControlView();
		refreshScreenControlView();
		refreshScheduleControlView();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In hidden-footer mode Back is consumed and opens the optimization screen instead of the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			ActivityJumpHelper.showSelectedActivity(this, "com.calvetec.show.optimization");
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

    @Override
    protected void onPause() {
    	LogHelper.d(TAG, "advanced onPause: lock: "+ mSettingValues.isGeneralScreenActionEnable());    	
    	// Edits are saved here only in hidden-footer mode and only while the advanced strategy is
    	// the active one; otherwise nothing is persisted on pause.
    	if(mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM && StrategyManager.getInstance().getStrategy() == Strategy.ADVANCED.getValue()) {
    		// 1. save data to sharedPreference 2. restart service 
    		SettingValues.saveSettingValues(getBaseContext(),
					Strategy.ADVANCED, mSettingValues);
    		LogHelper.d("Battery Saver", "onPause, restart advanced service!");    		    
    		// Runs after the save, so the re-executed advanced strategy is started after the new
    		// values are stored.
    		StrategyManager.getInstance().executeStragety(StrategyManager.getInstance().getStrategy(), true);
    	}
    	super.onPause();
    }

	private void setupTitleFooter() {
		mTitle = (TextView) findViewById(R.id.setting_title);
		mIncludeTitle = findViewById(R.id.include_title);
		mFooterBtns = findViewById(R.id.bottom_btns);

		mTitle.setText(Strategy.ADVANCED.getStrategyName());
		// Only SET_DISPLAY_TYPE_SHOW_BOTTOM makes the footer visible; any other value leaves it as
		// the layout defines it.
		if (mFlag == BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM) {
			mFooterBtns.setVisibility(View.VISIBLE);
		}
	}

	private void setupGeneralControlView() {
		mScreenAction = (AdvancedSettingItemView) findViewById(R.id.screen_action);
		mScreenActionDetail = findViewById(R.id.screen_action_detail);
		// Links each switch row to its detail view; handleChecked later enables or disables that
		// detail view along with the switch.
		mScreenAction.setTagView(mScreenActionDetail);

		mLowBattery = (AdvancedSettingItemView) findViewById(R.id.low_battery);
		mLowBatteryDetail = findViewById(R.id.low_battery_detail);
		mLowBattery.setTagView(mLowBatteryDetail);

		mLowBatteryThresholdText = (TextView) findViewById(R.id.battery_threshold_text);
		mLowBatterySeekBar = (SeekBar) findViewById(R.id.low_battery_seekbar);
		// The low-battery threshold is a plain percentage, 0 to 100, shown as N%.
		mLowBatterySeekBar.setMax(100);
		mLowBatterySeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		
		mTraffic = (AdvancedSettingItemView) findViewById(R.id.traffic);
		mTrafficDetail = findViewById(R.id.traffic_detail);
		mTraffic.setTagView(mTrafficDetail);
		mTrafficThresholdTab = (TabController) findViewById(R.id.traffic_threshold_tab);
		mTrafficThresholdTab.setOnTabChangeListener(mTrafficThresholdOnTabChangeListener);
		
		// All switches share this activity as listener; onCheckChanged routes them by view id
		// through handleChecked.
		mScreenAction.setCheckedChangeListener(this);
		mLowBattery.setCheckedChangeListener(this);
		mTraffic.setCheckedChangeListener(this);
	}

	private void refreshGeneralControlView() {
		int lowBatteryThreshold = mSettingValues.getGeneralBatteryThreshold();
		// The label is set directly because setProgress reaches onProgressChanged only when the
		// bar position actually changes.
		fillBatteryThresholdText(lowBatteryThreshold);
		mLowBatterySeekBar.setProgress(lowBatteryThreshold);		
		
		TrafficThreshold trafficThreshold = mSettingValues.getGeneralTrafficThreshold();
		// Reverse of the traffic tab listener: the threshold's string form is looked up in
		// TRAFFIC_THRESHOLD_VALUES to find the tab to select.
		int selectedIndex = AdvancedSetting.findIndexFromStringValue(AdvancedSetting.TRAFFIC_THRESHOLD_VALUES, trafficThreshold.toString());
		mTrafficThresholdTab.setSelectedIndex(selectedIndex);
		
		mScreenAction.setChecked(mSettingValues.isGeneralScreenActionEnable());
		mLowBattery.setChecked(mSettingValues.isGeneralBatteryEnable());
		mTraffic.setChecked(mSettingValues.isGeneralTrafficEnable());
	}

	private void setupNetworkControlView() {
		mWifi = (AdvancedSettingItemView) findViewById(R.id.wifi);
		mWifiDetail = findViewById(R.id.wifi_detail);
		mWifi.setTagView(mWifiDetail);

		mMobileData = (AdvancedSettingItemView) findViewById(R.id.mobiledata);
		mMobileDataDetail = findViewById(R.id.mobiledata_detail);
		mMobileData.setTagView(mMobileDataDetail);

		mAutoSync = (AdvancedSettingItemView) findViewById(R.id.autosync);
		mAutoSyncDetail = findViewById(R.id.autosync_detail);
		mAutoSync.setTagView(mAutoSyncDetail);

		mBluetooth = (AdvancedSettingItemView) findViewById(R.id.bluetooth);
		mBluetoothDetatil = findViewById(R.id.bluetooth_detail);
		mBluetooth.setTagView(mBluetoothDetatil);
		
		mWifi.setCheckedChangeListener(this);
		mMobileData.setCheckedChangeListener(this);
		mAutoSync.setCheckedChangeListener(this);
		mBluetooth.setCheckedChangeListener(this);
	}

	private void refreshNetworkControlView() {
		mWifi.setChecked(mSettingValues.isNetworkWifiEnable());
		mMobileData.setChecked(mSettingValues.isNetworkMobileDataEnable());
		mAutoSync.setChecked(mSettingValues.isNetworkAutoSyncEnable());
		mBluetooth.setChecked(mSettingValues.isNetworkBluetoothEnable());
	}

	private void setupScreenControlView() {
		mBrightness = (AdvancedSettingItemView) findViewById(R.id.brightness);
		mBrightnessDetail = findViewById(R.id.brightness_detail);
		mBrightness.setTagView(mBrightnessDetail);
		mBrightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
		// Screen brightness is kept as a 0 to 100 value and shown as N%.
		mBrightnessSeekBar.setMax(100);
		mBrightnessSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);		
		mBrightnessThresholdText = (TextView) findViewById(R.id.brightness_threshold_text);

		mTimeOut = (AdvancedSettingItemView) findViewById(R.id.timeout);
		mTimeOutDetail = findViewById(R.id.timeout_detail);
		mTimeOut.setTagView(mTimeOutDetail);
		mTimeOutTab = (TabController) findViewById(R.id.timeout_tab);
		mTimeOutTab.setOnTabChangeListener(mTimeOutOnTabChangeListener);

		mBatteryBrightness = (AdvancedSettingItemView)findViewById(R.id.batterybrightness);
		mBatteryBrightnessDetail = findViewById(R.id.batterybrightness_detail);
		mBatteryBrightness.setTagView(mBatteryBrightnessDetail);
		mBatteryBrightnessSeekBar = (SeekBar) findViewById(R.id.batterybrightness_seekbar);
		mBatteryBrightnessThresholdText = (TextView) findViewById(R.id.batterybrightness_text);
		// Battery brightness uses positions 0 to 200 centred on 100, so the bar holds a signed
		// adjustment; see the conversions in refreshScreenControlView and the seek bar listener.
		mBatteryBrightnessSeekBar.setMax(200);
		mBatteryBrightnessSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		
		mBrightness.setCheckedChangeListener(this);
		mTimeOut.setCheckedChangeListener(this);
		mBatteryBrightness.setCheckedChangeListener(this);
	}

	private void refreshScreenControlView() {
		
		int brightnessValue = mSettingValues.getScreenBrightnessValue();
		mBrightnessSeekBar.setProgress(brightnessValue);
		fillBrightnessValue(brightnessValue);
		
		// The timeout is matched by exact value in SCREEN_TIMEOUT_VALUES; the tab listener maps
		// back by indexing the same array.
		int selectedIndex = AdvancedSetting.findIndexFromIntValue(AdvancedSetting.SCREEN_TIMEOUT_VALUES,mSettingValues.getScreenTimeoutValue());
		mTimeOutTab.setSelectedIndex(selectedIndex);
		
		float batteryBrightnessFloatValue=mSettingValues.getScreenBatteryBrightnessValue();
		// Converts the stored signed fraction to a bar position as (v+1)*100: -0.5 gives 50, 0
		// gives 100, 0.25 gives 125; the cast drops any fraction.
		int batteryBrightnessValue=(int) ((batteryBrightnessFloatValue+1)*100);
		mBatteryBrightnessSeekBar.setProgress(batteryBrightnessValue);
		// The label shows the position minus 100, so position 125 reads 25%.
		fillBatteryBrightnessValue(batteryBrightnessValue);
        
		mBrightness.setChecked(mSettingValues.isScreenBrightnessEnable());
		mTimeOut.setChecked(mSettingValues.isScreenTimeoutEnable());
		mBatteryBrightness.setChecked(mSettingValues.isScreenBatteryBrightnessEnable());
	}

	private void setupScheduleControlView() {
		mSleepSchedule = (AdvancedSettingItemView) findViewById(R.id.sleepschedule);
		mSleepScheduleDetail = findViewById(R.id.sleepschedule_detail);
		mSleepSchedule.setTagView(mSleepScheduleDetail);
		mSleepScheduleIntervalTab = (TabController) findViewById(R.id.schedule_interval_tab);
		mSleepScheduleDurationTab = (TabController) findViewById(R.id.schedule_duraiton_tab);
		mSleepScheduleIntervalTab.setOnTabChangeListener(mIntervalOnTabChangeListener);
		mSleepScheduleDurationTab.setOnTabChangeListener(mDurationOnTabChangeListener);

		mNightSchedule = (AdvancedSettingItemView) findViewById(R.id.nightschedule);
		mNightScheduleDetail = findViewById(R.id.nightschedule_detail);
		mNightSchedule.setTagView(mNightScheduleDetail);
		mNightScheduleStartTimeSeekBar = (SeekBar) findViewById(R.id.seek_bar_start_time);
		mStartTimeText = (TextView) findViewById(R.id.start_time_text);
		mNightScheduleStartTimeSeekBar.setMax(SEEK_BAR_MAX);
		mNightScheduleStartTimeSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		
		mNightScheduleEndTimeSeekBar = (SeekBar) findViewById(R.id.seek_bar_end_time);
		mEndTimeText = (TextView) findViewById(R.id.end_time_text);
		mNightScheduleEndTimeSeekBar.setMax(SEEK_BAR_MAX);
		mNightScheduleEndTimeSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mNightScheduleDelayTimeTab = (TabController) findViewById(R.id.night_schedule_delay_time_tab);
		// The delay tab is set from Strategy.ADVANCED rather than from mSettingValues, and only
		// here, so resuming does not reselect it.
		int selectedDelayIndex = AdvancedSetting.findIndexFromLongValue(AdvancedSetting.NIGHT_DELAY_TIME,
				Strategy.ADVANCED.getNightScheduleDelayTime());
		mNightScheduleDelayTimeTab.setSelectedIndex(selectedDelayIndex);
        // The listener is attached after the initial selection, so that selection cannot reach
        // mDelayTimeOnTabChangeListener.
        mNightScheduleDelayTimeTab.setOnTabChangeListener(mDelayTimeOnTabChangeListener);
		
		mSleepSchedule.setCheckedChangeListener(this);
		mNightSchedule.setCheckedChangeListener(this);
	}

	private void refreshScheduleControlView() {

		// Interval and duration are matched by exact long value; their tab listeners write back by
		// indexing the same arrays.
		int intervalIndex = AdvancedSetting.findIndexFromLongValue(AdvancedSetting.SCHEDULE_INTERVAL_VALUES, mSettingValues.getSleepScheduleInterval());
		mSleepScheduleIntervalTab.setSelectedIndex(intervalIndex);

		int durationIndex = AdvancedSetting.findIndexFromLongValue(AdvancedSetting.SCHEDULE_DURATION_VALUES, mSettingValues.getSleepScheduleDuration());
		mSleepScheduleDurationTab.setSelectedIndex(durationIndex);

		float startTime = mSettingValues.getScheduleNightStartHour();
		// Hours become half-hour positions, so a start hour of 22.5 puts the bar at 45.
		mNightScheduleStartTimeSeekBar.setProgress(calculateSeekBarPosition(startTime));
		String startTimeFormat = timeFormat.formattimeString(startTime);
		
		mStartTimeText.setText(startTimeFormat);
		
		float endTime = mSettingValues.getScheduleNightEndHour();
		mNightScheduleEndTimeSeekBar.setProgress(calculateSeekBarPosition(endTime));
		String endTimeFormat = timeFormat.formattimeString(endTime);		
		mEndTimeText.setText(endTimeFormat);
		
		mSleepSchedule.setChecked(mSettingValues.isScheduleSleepEnable());
		mNightSchedule.setChecked(mSettingValues.isScheduleNightEnable());

	}

	// Seek bar positions are half-hour steps
	private int calculateSeekBarPosition(float time) {
		// Doubling and then truncating rounds down to the half hour: 22.5 gives 45, and 22.7 gives
		// 45.4, which also becomes 45.
		time = time * 2;
		return (int)time;
	}
	
	private float calculateTimeFromPosition(int progress) {
		// Inverse of calculateSeekBarPosition: position 45 gives 22.5, and the maximum 47 gives
		// 23.5.
		return (float)progress / 2;
	}
	
	private void sendBroadcastToAdvancedService(Intent intent) {
		// Sends the intent as an ordinary broadcast; receivers match it by the action the caller
		// set.
		sendBroadcast(intent);
	}
	
	private void fillBatteryThresholdText(int threshold) {
		// Formats the threshold as a percentage label, so 15 becomes 15%.
		mLowBatteryThresholdText.setText(new StringBuilder(String.valueOf(threshold)).append("%").toString());
	}
	
	private void fillBrightnessValue(int value) {
		mBrightnessThresholdText.setText(new StringBuilder(String.valueOf(value)).append("%").toString());
	} 
	
	private void fillBatteryBrightnessValue(int value) {
		// Subtracts the centre offset of 100 before display, so position 60 shows -40% and 200
		// shows 100%.
		mBatteryBrightnessThresholdText.setText(new StringBuilder(String.valueOf(value-100)).append("%").toString());
	} 
	
	/**
	 * One listener serves all five seek bars and branches on which bar is passed in, comparing by
	 * reference.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
	

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Battery brightness and the low-battery threshold are stored only when a drag ends;
			// brightness and night times are stored on every progress change instead.
			int progress = seekBar.getProgress();
			if(seekBar==mBatteryBrightnessSeekBar){
				// Maps the 0 to 200 position back to -1.0 through 1.0, so position 150 gives 0.5.
				float value=(progress-100)/100.0f;
				mSettingValues.setScreenBatteryBrightnessValue(value);
				
				// Hidden-footer mode applies the value through the window with the base context;
				// the other mode applies it to this activity.
				if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
					BrightnessManager.percentChanedUpdateBrightnessOnWindow(
							getBaseContext(), value);
				} else {
					BrightnessManager.percentChanedUpdateBrightnessOnActivity(
							AdvancedSettingActivity.this, value);
				}
				int strategy = StrategyManager.getInstance().getStrategy();
				// Only a running advanced strategy receives the new percentage; otherwise the
				// value is just kept in mSettingValues.
				if (strategy == Strategy.ADVANCED.getValue()) {
					BrightnessManager.getInstance().setPercentParam(value);
				}
				
			}else if (seekBar == mLowBatterySeekBar){
				// Resets the low-battery dialog flag whenever a threshold drag ends, whatever the
				// new value.
				ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
				mSettingValues.setGeneralBatteryThreshold(progress);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is not checked, so position changes made by setProgress in the refresh
			// methods also pass through these branches and store the value read back from the bar.
			if (seekBar == mLowBatterySeekBar) {
				// Only the label changes here; the threshold is stored when the drag ends.
				fillBatteryThresholdText(progress);
			} else if(seekBar == mBrightnessSeekBar){
				fillBrightnessValue(progress);
				mSettingValues.setScreenBrightnessValue(progress);
			}else if(seekBar==mBatteryBrightnessSeekBar){
				fillBatteryBrightnessValue(progress);
				// Live preview runs only while battery brightness is enabled; the value itself is
				// stored in onStopTrackingTouch.
				if(mSettingValues.isScreenBatteryBrightnessEnable()){
					float value=(progress-100)/100.0f;
					if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
						// In hidden-footer mode the preview goes to the parent activity returned
						// by getParent().
						Activity activity = AdvancedSettingActivity.this
								.getParent();
						BrightnessManager
								.percentChanedUpdateBrightnessOnActivity(
										activity, value);
					} else {
						BrightnessManager
								.percentChanedUpdateBrightnessOnActivity(
										AdvancedSettingActivity.this, value);
					}
				}
			}else if (seekBar == mNightScheduleStartTimeSeekBar) {
				// The position is turned back into hours, e.g. 45 into 22.5, shown as text and
				// stored as the night start hour.
				float time = calculateTimeFromPosition(progress);
				TimeUtils format = new TimeUtils();
				String timeFormat = format.formattimeString(time);
				mStartTimeText.setText(timeFormat);
				mSettingValues.setScheduleNightStartHour(time);
			} else if (seekBar == mNightScheduleEndTimeSeekBar) {
				// Same conversion as the start bar, stored as the night end hour.
				float time = calculateTimeFromPosition(progress);
				TimeUtils mFormat = new TimeUtils();
				String timeformat=mFormat.formattimeString(time);
				mEndTimeText.setText(timeformat);
				mSettingValues.setScheduleNightEndHour(time);
			}
		}
	};

	private final OnTabChangeListener mTrafficThresholdOnTabChangeListener = new OnTabChangeListener() {

		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			// The tab index picks an entry of TRAFFIC_THRESHOLD_VALUES, which is parsed into a
			// TrafficThreshold, so the tabs must match that array in count and order.
			TrafficThreshold trafficThreshold = TrafficThreshold.parseThreshold(AdvancedSetting.TRAFFIC_THRESHOLD_VALUES[newIndex]);
			mSettingValues.setGeneralTrafficThreshold(trafficThreshold);
		}
	};

	private final OnTabChangeListener mTimeOutOnTabChangeListener = new OnTabChangeListener() {

		// This and the next tab listeners each store the entry at the selected index of their
		// AdvancedSetting array, so tab order must match array order.
		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			mSettingValues.setScreenTimeoutValue(AdvancedSetting.SCREEN_TIMEOUT_VALUES[newIndex]);
		}
	};
	
	private final OnTabChangeListener mIntervalOnTabChangeListener = new OnTabChangeListener() {

		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			mSettingValues.setSleepScheduleInterval(AdvancedSetting.SCHEDULE_INTERVAL_VALUES[newIndex]);
		}
	};
	
	private final OnTabChangeListener mDurationOnTabChangeListener = new OnTabChangeListener() {

		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			mSettingValues.setSleepScheduleDuration(AdvancedSetting.SCHEDULE_DURATION_VALUES[newIndex]);
			
		}
	};
	private final OnTabChangeListener mDelayTimeOnTabChangeListener = new OnTabChangeListener() {
		
		@Override
		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			// Selections go into mSettingValues, although the tab's initial selection comes from
			// Strategy.ADVANCED.
			mSettingValues.setScheduleNightDelayTime(AdvancedSetting.NIGHT_DELAY_TIME[newIndex]);
		}
	};

	@Override
	public void onCheckChanged(AdvancedSettingItemView item, boolean isChecked) {
		// Dispatches by view id, so each switch must keep the id that handleChecked expects.
		handleChecked(item.getId(), isChecked);
	}

	private void handleChecked(int id, boolean isChecked) {
		// Each case stores the new state in mSettingValues and enables or disables the row's
		// detail view and its controls; unknown ids are ignored.
		switch (id) {
		case R.id.wifi:
			mSettingValues.setNetworkWifiEnable(isChecked);
			mWifiDetail.setEnabled(isChecked);
			break;
		case R.id.mobiledata:
			mSettingValues.setNetworkMobileDataEnable(isChecked);
			mMobileDataDetail.setEnabled(isChecked);
			break;
		case R.id.autosync:
			mSettingValues.setNetworkAutoSyncEnable(isChecked);
			mAutoSyncDetail.setEnabled(isChecked);
			break;
		case R.id.bluetooth:
			mSettingValues.setNetworkBluetoothEnable(isChecked);
			mBluetoothDetatil.setEnabled(isChecked);
			break;
		case R.id.traffic:
			mSettingValues.setGeneralTrafficEnable(isChecked);
			mTrafficDetail.setEnabled(isChecked);
			mTrafficThresholdTab.setEnabled(isChecked);
			break;
		case R.id.low_battery:
			mSettingValues.setGeneralBatteryEnable(isChecked);// low battery
			mLowBatteryDetail.setEnabled(isChecked);
			mLowBatterySeekBar.setEnabled(isChecked);
			break;
		case R.id.screen_action:
			mSettingValues.setGeneralScreenActionEnable(isChecked);
			mScreenActionDetail.setEnabled(isChecked);
			break;

		case R.id.brightness:
			mSettingValues.setScreenBrightnessEnable(isChecked);
			mBrightnessDetail.setEnabled(isChecked);
			mBrightnessSeekBar.setEnabled(isChecked);
			break;
		case R.id.batterybrightness:
			// battery brightness depends on the light sensor
			boolean isLightSensorCanUse=BrightnessManager.getInstance().hasLightSensor();
			// Checking it without a light sensor forces the switch back off, and mSettingValues is
			// left unchanged.
			if(isChecked && !isLightSensorCanUse){
				 Toast.makeText(AdvancedSettingActivity.this, R.string.toast_check_brightness, Toast.LENGTH_SHORT).show();
				 mBatteryBrightness.setChecked(false);
			}else {
				
				mSettingValues.setScreenBatteryBrightnessEnable(isChecked);
				mBatteryBrightnessDetail.setEnabled(isChecked);
				mBatteryBrightnessSeekBar.setEnabled(isChecked);
				// Unlike the other switches, this one also takes effect at once: the new state is
				// broadcast and committed to Strategy.ADVANCED without waiting for Apply or
				// onPause.
				Intent sensorIntent = new Intent("com.calvetec.advanced.radio_enable");
				sensorIntent.putExtra("radio_enable", isChecked);
				sendBroadcastToAdvancedService(sensorIntent);
				Strategy.ADVANCED.setBatteryBrightnessEnable(isChecked);
				Strategy.ADVANCED.commit(getBaseContext());
			}						
			break;
		case R.id.timeout:
			mSettingValues.setScreenTimeoutEnable(isChecked);
			mTimeOutDetail.setEnabled(isChecked);
			mTimeOutTab.setEnabled(isChecked);
			break;

		case R.id.sleepschedule:
			mSettingValues.setScheduleSleepEnable(isChecked);
			mSleepScheduleDetail.setEnabled(isChecked);
			mSleepScheduleIntervalTab.setEnabled(isChecked);
			mSleepScheduleDurationTab.setEnabled(isChecked);
			break;
		case R.id.nightschedule:
			mSettingValues.setScheduleNightEnable(isChecked);
			mNightScheduleDetail.setEnabled(isChecked);
			mNightScheduleEndTimeSeekBar.setEnabled(isChecked);
			mNightScheduleStartTimeSeekBar.setEnabled(isChecked);
			mNightScheduleDelayTimeTab.setEnabled(isChecked);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The footer buttons act only in SET_DISPLAY_TYPE_SHOW_BOTTOM mode; in hidden-footer mode
		// clicks are ignored.
		if (mFlag == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel leaves without saving, so the edits held in mSettingValues are dropped.
			ActivityJumpHelper.showSelectedActivity(this, "com.calvetec.show.optimization");
			finish();
			break;
		case R.id.btn_apply:
			// save config file
			SettingValues.saveSettingValues(getBaseContext(), Strategy.ADVANCED, mSettingValues);
			OptimizationActivity.changeMode(getBaseContext(),Strategy.ADVANCED.getValue());
			
			ActivityJumpHelper.showSelectedActivity(this, "com.calvetec.show.optimization");
			// The toast text is the strategy name, a space, then the applied-mode message.
			String taostContent=getString(Strategy.ADVANCED.getStrategyName())+" "+getString(R.string.mode_applay_toast);
			Toast.makeText(getBaseContext(), taostContent, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}

	}

}
