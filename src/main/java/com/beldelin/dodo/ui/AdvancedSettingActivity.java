/*
 * Lets the user view and edit one power-saving mode's rules and device settings, then save it and
 * make it the current mode. onCreate loads the mode named by the "mode_id" extra. bindSettings
 * copies its rules into typed fields, and updateViews mirrors them into switches, seek bars and
 * tab bars. Listeners write user edits back into those rule objects. When the mode is not
 * advanced, items and tabs are made non-editable and seek bars snap back on release, with a dialog
 * offering to switch. The save button persists advanced modes and hands the mode to ModeManager
 * before closing.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.easy.battery.saver.R;
import com.beldelin.base.AppContext;
import com.beldelin.dodo.AppFlags;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.database.PowerModeRepository;
import com.beldelin.dodo.save.Mode;
import com.beldelin.dodo.save.ModeManager;
import com.beldelin.dodo.save.rule.LowBatteryRule;
import com.beldelin.dodo.save.rule.NightScheduleRule;
import com.beldelin.dodo.save.rule.Rule;
import com.beldelin.dodo.save.rule.ScreenActionRule;
import com.beldelin.dodo.save.rule.SettingRuleGroup;
import com.beldelin.dodo.save.rule.SleepScheduleRule;
import com.beldelin.dodo.save.rule.TrafficRule;
import com.beldelin.dodo.save.setting.AutoSyncRule;
import com.beldelin.dodo.save.setting.BluetoothRule;
import com.beldelin.dodo.save.setting.BrightnessRule;
import com.beldelin.dodo.save.setting.DeviceSetting;
import com.beldelin.dodo.save.setting.MobileDataRule;
import com.beldelin.dodo.save.setting.TimeoutRule;
import com.beldelin.dodo.save.setting.WifiRule;
import com.beldelin.dodo.ui.dialog.CustomDialog;
import com.beldelin.dodo.ui.view.AdvancedSettingItemView;
import com.beldelin.dodo.ui.view.EditModeListener;
import com.beldelin.dodo.ui.view.ItemCheckedChangeListener;
import com.beldelin.dodo.ui.view.TabController;
import com.beldelin.dodo.ui.view.TabListener;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.dodo.util.DateFormatter;
import com.beldelin.dodo.util.StatsTracker;

/**
 * Serves as the click handler for the save and cancel buttons and as the checked-change handler
 * for every AdvancedSettingItemView, dispatching on view id.
 */
public class AdvancedSettingActivity extends BaseActivity implements View.OnClickListener,ItemCheckedChangeListener{
	
	/**
	 * Loaded in onCreate. bindSettings reads its rules, and the save button persists and applies
	 * it.
	 */
	Mode mode;
	/**
	 * Copied from mode.isAdvanced() in updateViews. The seek bar release handlers read it to
	 * decide between storing the new value and reverting with the switch dialog.
	 */
	boolean advancedMode;
	private AdvancedSettingItemView screenActionItem;
	private View screenActionDetail;
	
	private AdvancedSettingItemView lowBatteryItem;
	private View lowBatteryDetail;
	private ScreenActionRule screenActionSetting;
	LowBatteryRule lowBatterySetting;
	private TabController timeoutTab;
	
	/**
	 * Each rule and setting field stays null when the mode has no entry under its key, and every
	 * reader below checks for null before using it.
	 */
	TrafficRule trafficSetting;
	private WifiRule wifiSetting;
	private MobileDataRule mobileDataSetting;
	private BluetoothRule bluetoothSetting;
	private AutoSyncRule autoSyncSetting;
	TimeoutRule timeoutSetting;
	BrightnessRule brightnessSetting;
	SleepScheduleRule sleepScheduleSetting;
	NightScheduleRule nightScheduleSetting;
	
	private TitleView titleView;
	private ImageView titleLeftImage;
	
	private SeekBar lowBatterySeekBar;

	private ScrollView scrollView;

	private SeekBar startTimeSeekBar;
	TextView startTimeText;
	private SeekBar endTimeSeekBar;
	TextView endTimeText;

	TextView batteryThresholdText;
	private TabController trafficThresholdTab;
	private TabController scheduleIntervalTab;
	private TabController scheduleDurationTab;
	private TabController nightDelayTab;
	private AdvancedSettingItemView sleepScheduleItem;
	private View sleepScheduleDetail;
	private AdvancedSettingItemView nightScheduleItem;
	private View nightScheduleDetail;
	private AdvancedSettingItemView trafficItem;
	private View trafficDetail;
	private AdvancedSettingItemView wifiItem;
	private View wifiDetail;
	private AdvancedSettingItemView timeoutItem;
	private View timeoutDetail;
	private AdvancedSettingItemView brightnessItem;
	private View brightnessDetail;
	private AdvancedSettingItemView autoSyncItem;
	private View autoSyncDetail;
	private AdvancedSettingItemView bluetoothItem;
	private View bluetoothDetail;
	private AdvancedSettingItemView mobileDataItem;
	private View mobileDataDetail;
	private SeekBar brightnessSeekBar;
	TextView brightnessThresholdText;
	
	/**
	 * Each option is "threshold/interval". updateViews matches it against getByteThreshold() + "/"
	 * + getCheckInterval(), and trafficTabListener splits it on "/" to write both values back.
	 */
	static String[] trafficThresholdOptions = new String[] {
			"1024/5000",
			"10240/15000",
			"102400/30000"
	};
	/**
	 * Drives the low-battery threshold seek bar, whose range bindViews sets to 0–100.
	 */
	private final SeekBar.OnSeekBarChangeListener lowBatteryListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Also fires when updateViews or the revert below call setProgress, so the label
			// follows programmatic changes too.
			batteryThresholdText.setText(progress + "%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
 
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// In a non-advanced mode the bar jumps back to the stored threshold and nothing is
			// written; without a rule there is nothing to jump back to, so the dragged value stays
			// on screen only.
			if(advancedMode == false) {
				if(lowBatterySetting != null) {
					seekBar.setProgress(lowBatterySetting.getThreshold());
				}
				showAdvancedModeDialog();
			} else if(lowBatterySetting != null) {
				lowBatterySetting.setThreshold(seekBar.getProgress());
			}
		}
	};
	
	/**
	 * Linear search that returns the first matching position, or -1 when the value is absent.
	 */
	private int indexOf(int[] array, int value){
		for(int i = 0; i < array.length; i++){
			if(value==array[i])
				return i;
		}
		return -1;
	}
	
	private int indexOf(long[] array, long value){
		for(int i = 0; i < array.length; i++){
			if(value==array[i])
				return i;
		}
		return -1;
	}
	
	/**
	 * Compares with array[i].equals, so the array must hold no nulls; a null search string simply
	 * finds no match.
	 */
	private int indexOf(String[] array, String string){
		for(int i = 0; i < array.length; i++){
			if(array[i].equals(string)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows the second child of the title ViewAnimator, hides both rows of the shared layout's
	 * battery-brightness item, and wires a back button that cancels.
	 */
	private void initTitleBar(Mode mode) {
		((ViewAnimator) findViewById(R.id.title_bars)).setDisplayedChild(1);
		// the shared layout's light-sensor brightness row is the program editor's only
		findViewById(R.id.batterybrightness).setVisibility(View.GONE);
		findViewById(R.id.batterybrightness_detail).setVisibility(View.GONE);
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(mode.getName());
		titleView.setTitleButtonClickListener(titleButtonListener);
		titleView.findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
		titleLeftImage = (ImageView) titleView.findViewById(R.id.title_left_img);
		titleLeftImage.setImageResource(R.drawable.title_back_normal);
		
	}

	/**
	 * Looks up each rule by its integer key and casts it to the expected type. A missing key
	 * leaves the field null, and a rule of another type under a key would throw ClassCastException
	 * here.
	 */
	private void bindSettings(Mode mode) {
		if(mode != null){
			Rule rule = mode.getRule(1);
			if(rule!=null){
				screenActionSetting = (ScreenActionRule) rule;
			}
			rule = mode.getRule(2);
			if(rule!=null){
				lowBatterySetting = (LowBatteryRule) rule;
			}
			rule = mode.getRule(16);
			if(rule!=null){
				trafficSetting = (TrafficRule) rule;
			}
			rule= mode.getRule(4);
			if(rule!=null) {
				// The rule under key 4 is a group whose device settings are looked up by their own
				// keys, so the six device-setting fields stay null when that group is absent.
				SettingRuleGroup settingGroup = (SettingRuleGroup) rule;
				DeviceSetting setting = settingGroup.getSetting(8);
				if(setting!=null){
					wifiSetting = (WifiRule) setting;
				}
				setting = settingGroup.getSetting(4);
				if(setting!=null){
					mobileDataSetting = (MobileDataRule) setting;
				}
				setting = settingGroup.getSetting(16);
				if(setting!=null){
					bluetoothSetting = (BluetoothRule) setting;
				}
				setting = settingGroup.getSetting(32);
				if(setting!=null){
					autoSyncSetting = (AutoSyncRule) setting;
				}
				setting = settingGroup.getSetting(1);
				if(setting!=null){
					brightnessSetting = (BrightnessRule) setting;
				}
				setting = settingGroup.getSetting(2);
				if(setting!=null){
					timeoutSetting = (TimeoutRule) setting;
				}
			}
			rule = mode.getRule(32);
			if(rule!=null){
				sleepScheduleSetting = (SleepScheduleRule) rule;
			}
			rule = mode.getRule(8);
			if(rule!=null){
				nightScheduleSetting = (NightScheduleRule) rule;
			}
		}
	}

	// Tab positions are option index * 2
	private void updateViews(Mode mode) {
		if(mode != null){
			// Stored for the seek bar listeners; every item and tab below gets the same editable
			// state.
			advancedMode = mode.isAdvanced();
			screenActionItem.setEditable(advancedMode);
			if(screenActionSetting != null){
				screenActionItem.setChecked(screenActionSetting.isEnabled());
			} 
			lowBatteryItem.setEditable(advancedMode);
			// The bar stays enabled even in non-advanced modes, so a drag reaches
			// onStopTrackingTouch, which reverts it and shows the switch dialog.
			lowBatterySeekBar.setEnabled(true);
			if(lowBatterySetting != null){
				lowBatteryItem.setChecked(lowBatterySetting.isEnabled());
				batteryThresholdText.setText(lowBatterySetting.getThreshold() + "%");
				lowBatterySeekBar.setProgress(lowBatterySetting.getThreshold());
			}
			
			trafficItem.setEditable(advancedMode);
			trafficThresholdTab.setEnabled(advancedMode);
			if(trafficSetting != null){
				trafficItem.setChecked(trafficSetting.isEnabled());
				// Example: a threshold of 10240 with interval 15000 builds "10240/15000", which is
				// option 1, so tab position 2 is selected.
				String threshold = trafficSetting.getByteThreshold() + "/" + trafficSetting.getCheckInterval();
				int position = indexOf(trafficThresholdOptions, threshold);
				trafficThresholdTab.setSelectedIndex(position*2);
			}
			
			wifiItem.setEditable(advancedMode);
			if(wifiSetting != null){
				wifiItem.setChecked(wifiSetting.isActive());
			}

			mobileDataItem.setEditable(advancedMode);
			if(mobileDataSetting != null){
				mobileDataItem.setChecked(mobileDataSetting.isActive());
			}
			
			bluetoothItem.setEditable(advancedMode);
			if(bluetoothSetting != null){
				bluetoothItem.setChecked(bluetoothSetting.isActive());
			}
			
			autoSyncItem.setEditable(advancedMode);
			if(autoSyncSetting != null){
				autoSyncItem.setChecked(autoSyncSetting.isActive());
			}
			
			brightnessItem.setEditable(advancedMode);
			brightnessSeekBar.setEnabled(true);
			if(brightnessSetting != null){
				brightnessItem.setChecked(brightnessSetting.isActive());
				brightnessThresholdText.setText(brightnessSetting.getBrightness() + "%");
				brightnessSeekBar.setProgress(brightnessSetting.getBrightness());
			}
			
			timeoutItem.setEditable(advancedMode);
			timeoutTab.setEnabled(advancedMode);
			if(timeoutSetting != null){
				timeoutItem.setChecked(timeoutSetting.isActive());
				// Example: a timeout of 60000 is option 2 of timeoutOptions, selecting tab
				// position 4.
				int position = indexOf(timeoutOptions, timeoutSetting.getTimeout());
				timeoutTab.setSelectedIndex(position*2);
				
			}
			sleepScheduleItem.setEditable(advancedMode);
			scheduleIntervalTab.setEnabled(advancedMode);
			scheduleDurationTab.setEnabled(advancedMode);
			if(sleepScheduleSetting != null){
				sleepScheduleItem.setChecked(sleepScheduleSetting.isEnabled());
				int position = indexOf(scheduleIntervalOptions, sleepScheduleSetting.getInterval());
				scheduleIntervalTab.setSelectedIndex(position*2);
				position = indexOf(scheduleDurationOptions, sleepScheduleSetting.getDuration());
				scheduleDurationTab.setSelectedIndex(position*2);
			}

			nightScheduleItem.setEditable(advancedMode);
			startTimeSeekBar.setEnabled(true);
			endTimeSeekBar.setEnabled(true);
			nightDelayTab.setEnabled(advancedMode);
			if(nightScheduleSetting !=null){
				nightScheduleItem.setChecked(nightScheduleSetting.isEnabled());
				int startTime = nightScheduleSetting.getStartTime();
				// Start and end times are stored in the unit the seek bar steps by 30; the label
				// passes the value times 60*1000 to DateFormatter.formatTime.
				startTimeText.setText(DateFormatter.formatTime(startTime * 60 * 1000));
				// Integer division: a stored 45 shows as step 1, and it is written back as 30 only
				// after the user releases the bar.
				startTimeSeekBar.setProgress(startTime/30);
				int endTime = nightScheduleSetting.getEndTime();
				endTimeText.setText(DateFormatter.formatTime(endTime * 60 * 1000));
				endTimeSeekBar.setProgress(endTime/30);
				
				int position = indexOf(nightDelayOptions, nightScheduleSetting.getDelay());
				nightDelayTab.setSelectedIndex(position*2);
			}
		}
	}
	
	/**
	 * Timeout values 15000, 30000, 60000 and 120000, in tab order.
	 */
	static int[] timeoutOptions = new int[]{15*1000,30*1000,60*1000,120*1000};
	private TabListener timeoutTabListener = new TabListener(){

		@Override
		public void onTabChanged(int position, int tabIndex) {
			// Tabs sit at even positions, so halving gives the option index. Example: position 6
			// gives index 3, timeout 120000. Indexes outside the array are ignored.
			int index=position/2;
			if(index>=0 && index<timeoutOptions.length){
				int time = timeoutOptions[index];
				if(timeoutSetting!=null){
					timeoutSetting.setTimeout(time);
				}
			}
		}
		
	};

	/**
	 * Sleep-schedule interval choices built from DateFormatter.MINUTE and HOUR, in tab order.
	 */
	static long[] scheduleIntervalOptions = new long[] {5 * DateFormatter.MINUTE,15 * DateFormatter.MINUTE,30 * DateFormatter.MINUTE,DateFormatter.HOUR,2 * DateFormatter.HOUR};

	private TabListener scheduleIntervalTabListener = new TabListener(){

		@Override
		public void onTabChanged(int position, int tabIndex) {
			int index=position/2;
			if(index>=0 && index<scheduleIntervalOptions.length){
				long interval=scheduleIntervalOptions[index];
				if(sleepScheduleSetting!=null){
					sleepScheduleSetting.setInterval(interval);
				}
			}
		}

	};

	/**
	 * Sleep-schedule duration choices, 15000 through 300000, in tab order.
	 */
	static long[] scheduleDurationOptions = new long[]{15 * 1000,30 * 1000,60 * 1000,120 * 1000,300 * 1000};

	private TabListener scheduleDurationTabListener = new TabListener(){

		@Override
		public void onTabChanged(int position, int tabIndex) {
			int index=position/2;
			if(index>=0 && index<scheduleDurationOptions.length){
				long duration=scheduleDurationOptions[index];
				if(sleepScheduleSetting!=null){
					sleepScheduleSetting.setDuration(duration);
				}
			}
		}
	};

	/**
	 * Night-schedule delay choices of one to four DateFormatter.HOUR, in tab order.
	 */
	static long[] nightDelayOptions = new long[] { DateFormatter.HOUR, 2 * DateFormatter.HOUR, 3 * DateFormatter.HOUR, 4 * DateFormatter.HOUR };

	private TabListener nightDelayTabListener = new TabListener() {
		@Override
		public void onTabChanged(int position, int tabIndex) {
			int index=position/2;
			if(index>=0 && index<nightDelayOptions.length){
				long delay=nightDelayOptions[index];
				if(nightScheduleSetting!=null){
					nightScheduleSetting.setDelay(delay);
				}
			}
		}
		
	};

	private TitleButtonListener titleButtonListener = new TitleButtonListener() {
		
		@Override
		public void onRightButtonClick(View view) {
			
		}
		
		@Override
		public void onLeftButtonClick(View view) {
			// The back button reports RESULT_CANCELED, unlike save, which reports 10.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};

	private TabListener trafficTabListener = new TabListener() {
		
		@Override
		public void onTabChanged(int position, int tabIndex) {
			// Example: position 4 gives index 2, and "102400/30000" splits into a byte threshold
			// of 102400 and a check interval of 30000.
			int index= position/2;
			if(index>=0 && index<trafficThresholdOptions.length){
				String settings=trafficThresholdOptions[index];
				String[] optionStrings=settings.split("/");
				if(trafficSetting!=null) {
					trafficSetting.setByteThreshold(Long.parseLong(optionStrings[0]));
					trafficSetting.setCheckInterval(Integer.parseInt(optionStrings[1]));
				}
			}
		}


	};
	/**
	 * Shared by every item and tab: tapping a non-editable control asks to switch the mode to
	 * advanced.
	 */
	private EditModeListener editModeListener = new EditModeListener() {

		@Override
		public void onRequestEdit() {
			showAdvancedModeDialog();
		}
	};
	/**
	 * Same revert-or-store pattern as lowBatteryListener, on the 0–100 brightness bar.
	 */
	private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			brightnessThresholdText.setText(progress + "%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(advancedMode == false) {
				if(brightnessSetting != null) {
					seekBar.setProgress(brightnessSetting.getBrightness());
				}
				showAdvancedModeDialog();
			} else  if(brightnessSetting!=null){
				brightnessSetting.setBrightness(seekBar.getProgress());

			}
		}
	};
	private SeekBar.OnSeekBarChangeListener startTimeListener = new SeekBar.OnSeekBarChangeListener() {

		// Remembers the step the drag began at, so a non-advanced release restores the on-screen
		// value even when there is no night rule.
		private int touchStartProgress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Each step is 30 stored units, and the top step 47 gives 47*30*60*1000 = 84,600,000,
			// well inside int range.
			startTimeText.setText(DateFormatter.formatTime(progress*30*60*1000));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			touchStartProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(advancedMode == false) {
				seekBar.setProgress(touchStartProgress);
				showAdvancedModeDialog();
			} else if(nightScheduleSetting!=null){
				int progress = seekBar.getProgress();
				// Example: step 20 stores a start time of 600.
				nightScheduleSetting.setStartTime(progress*30);
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener endTimeListener = new SeekBar.OnSeekBarChangeListener() {

		private int touchStartProgress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			endTimeText.setText(DateFormatter.formatTime(progress*30*60*1000));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			touchStartProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(advancedMode == false) {
				seekBar.setProgress(touchStartProgress);
				showAdvancedModeDialog();
			} else if(nightScheduleSetting!=null){
				int progress = seekBar.getProgress();
				nightScheduleSetting.setEndTime(progress*30);
			}
		}
	};

	/**
	 * Looks up every control and wires it to this activity's listeners. Each item gets its detail
	 * view through setTagView and the edit-request listener for when it is not editable.
	 */
	private void bindViews() {
		screenActionItem = (AdvancedSettingItemView) findViewById(R.id.screen_action);
		screenActionDetail = findViewById(R.id.screen_action_detail);
		screenActionItem.setTagView(screenActionDetail);
		screenActionItem.setCheckedChangeListener(this);
		screenActionItem.setOnToEditModeClickListener(editModeListener);
		
		timeoutItem = (AdvancedSettingItemView) findViewById(R.id.timeout);
		timeoutDetail = findViewById(R.id.timeout_detail);
		timeoutItem.setTagView(timeoutDetail);
		timeoutItem.setCheckedChangeListener(this);
		timeoutItem.setOnToEditModeClickListener(editModeListener);
		
		timeoutTab = (TabController) findViewById(R.id.timeout_tab);
		timeoutTab.setOnTabChangeListener(timeoutTabListener);
		timeoutTab.setOnToEditModeClickListener(editModeListener);
		
		lowBatteryItem = (AdvancedSettingItemView) findViewById(R.id.low_battery);
		lowBatteryDetail = findViewById(R.id.low_battery_detail);
		lowBatteryItem.setTagView(lowBatteryDetail);
		lowBatteryItem.setCheckedChangeListener(this);
		lowBatteryItem.setOnToEditModeClickListener(editModeListener);
		lowBatterySeekBar = (SeekBar) findViewById(R.id.low_battery_seekbar);
		// Percent range that the seek bar listeners show with a "%" label.
		lowBatterySeekBar.setMax(100);
		lowBatterySeekBar.setOnSeekBarChangeListener(lowBatteryListener);
		batteryThresholdText=(TextView)findViewById(R.id.battery_threshold_text);

		trafficItem = (AdvancedSettingItemView) findViewById(R.id.traffic);
		trafficDetail = findViewById(R.id.traffic_detail);
		trafficItem.setTagView(trafficDetail);
		trafficItem.setCheckedChangeListener(this);
		trafficItem.setOnToEditModeClickListener(editModeListener);
		
		trafficThresholdTab = (TabController) findViewById(R.id.traffic_threshold_tab);
		trafficThresholdTab.setOnTabChangeListener(trafficTabListener);
		trafficThresholdTab.setOnToEditModeClickListener(editModeListener);
		
		wifiItem = (AdvancedSettingItemView) findViewById(R.id.wifi);
		wifiDetail = findViewById(R.id.wifi_detail);
		wifiItem.setTagView(wifiDetail);
		wifiItem.setCheckedChangeListener(this);
		wifiItem.setOnToEditModeClickListener(editModeListener);
		
		mobileDataItem = (AdvancedSettingItemView) findViewById(R.id.mobiledata);
		mobileDataDetail = findViewById(R.id.mobiledata_detail);
		mobileDataItem.setTagView(mobileDataDetail);
		mobileDataItem.setCheckedChangeListener(this);
		mobileDataItem.setOnToEditModeClickListener(editModeListener);
		
		autoSyncItem = (AdvancedSettingItemView) findViewById(R.id.autosync);
		autoSyncDetail = findViewById(R.id.autosync_detail);
		autoSyncItem.setTagView(autoSyncDetail);
		autoSyncItem.setCheckedChangeListener(this);
		autoSyncItem.setOnToEditModeClickListener(editModeListener);
		
		bluetoothItem = (AdvancedSettingItemView) findViewById(R.id.bluetooth);
		bluetoothDetail = findViewById(R.id.bluetooth_detail);
		bluetoothItem.setTagView(bluetoothDetail);
		bluetoothItem.setCheckedChangeListener(this);
		bluetoothItem.setOnToEditModeClickListener(editModeListener);
		
		sleepScheduleItem = (AdvancedSettingItemView) findViewById(R.id.sleepschedule);
		sleepScheduleDetail = findViewById(R.id.sleepschedule_detail);
		sleepScheduleItem.setTagView(sleepScheduleDetail);
		sleepScheduleItem.setCheckedChangeListener(this);

		sleepScheduleItem.setOnToEditModeClickListener(editModeListener);
		scheduleIntervalTab =(TabController) findViewById(R.id.schedule_interval_tab);
		scheduleIntervalTab.setOnTabChangeListener(scheduleIntervalTabListener);
		scheduleIntervalTab.setOnToEditModeClickListener(editModeListener);
		scheduleDurationTab =(TabController) findViewById(R.id.schedule_duraiton_tab);
		scheduleDurationTab.setOnTabChangeListener(scheduleDurationTabListener);
		scheduleDurationTab.setOnToEditModeClickListener(editModeListener);
		
		nightScheduleItem = (AdvancedSettingItemView) findViewById(R.id.nightschedule);
		nightScheduleDetail = findViewById(R.id.nightschedule_detail);
		nightScheduleItem.setTagView(nightScheduleDetail);
		nightScheduleItem.setCheckedChangeListener(this);
        // Reads the scrollView field, which onCreate assigns before calling bindViews.
        nightScheduleItem.setScrollView(scrollView);
		nightScheduleItem.setOnToEditModeClickListener(editModeListener);
		startTimeSeekBar=(SeekBar)findViewById(R.id.seek_bar_start_time);
		startTimeText=(TextView)findViewById(R.id.start_time_text);
		// 48 steps, 0 through 47, each worth 30 in the stored start time.
		startTimeSeekBar.setMax(47);
		startTimeSeekBar.setOnSeekBarChangeListener(startTimeListener);
		endTimeSeekBar=(SeekBar)findViewById(R.id.seek_bar_end_time);
		endTimeText=(TextView)findViewById(R.id.end_time_text);
		// Same 48-step scale as the start time.
		endTimeSeekBar.setMax(47);
		endTimeSeekBar.setOnSeekBarChangeListener(endTimeListener);
		nightDelayTab =(TabController) findViewById(R.id.night_schedule_delay_time_tab);
		nightDelayTab.setOnTabChangeListener(nightDelayTabListener);
		nightDelayTab.setOnToEditModeClickListener(editModeListener);


		brightnessItem = (AdvancedSettingItemView) findViewById(R.id.brightness);
		brightnessDetail = findViewById(R.id.brightness_detail);
		brightnessItem.setTagView(brightnessDetail);
		brightnessItem.setCheckedChangeListener(this);
		brightnessItem.setOnToEditModeClickListener(editModeListener);
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
		brightnessSeekBar.setMax(100);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
		brightnessThresholdText = (TextView) findViewById(R.id.brightness_threshold_text);

	}

	/**
	 * 切换到advanced mode要求用户显示对话框
	 */
	public void showAdvancedModeDialog() {
		// Both buttons get a new AdvancedModeDialogClickListener bound to this activity; what each
		// button does is decided there.
		CustomDialog builder = new CustomDialog(AdvancedSettingActivity.this);
		builder.setTitle(R.string.change_advanced_mode_title);
		builder.setMessage(R.string.change_advanced_mode_content);
		builder.setNegativeButton(R.string.btn_cancel, new AdvancedModeDialogClickListener(this));
		builder.setPositiveButton(R.string.btn_confirm, new AdvancedModeDialogClickListener(this));
		builder.show();
	}
	@Override
	public void onItemCheckedChanged(AdvancedSettingItemView item, boolean isChecked) {
		switch(item.getId()){
		case R.id.screen_action:
			screenActionDetail.setEnabled(isChecked);
			if(screenActionSetting != null){
				screenActionSetting.setEnabled(isChecked);
			}
			break;
		case R.id.timeout:
			timeoutDetail.setEnabled(isChecked);
			timeoutTab.setEnabled(isChecked);
			if(timeoutSetting!=null)
				timeoutSetting.setActive(isChecked);
			break;
		case R.id.low_battery:
			lowBatteryDetail.setEnabled(isChecked);
			lowBatterySeekBar.setEnabled(isChecked);
			if (lowBatterySetting != null) {
				lowBatterySetting.setEnabled(isChecked);
			}
			break;
		case R.id.traffic:
			trafficDetail.setEnabled(isChecked);
			trafficThresholdTab.setEnabled(isChecked);
			if(trafficSetting != null){
				trafficSetting.setEnabled(isChecked);
			}
			break;
		case R.id.wifi:
			wifiDetail.setEnabled(isChecked);
			if(wifiSetting != null){
				wifiSetting.setActive(isChecked);
			}
			break;
		case R.id.mobiledata:
			mobileDataDetail.setEnabled(isChecked);
			if(mobileDataSetting != null) {
				mobileDataSetting.setActive(isChecked);
			}
			break;
		case R.id.bluetooth:
			bluetoothDetail.setEnabled(isChecked);
			if(bluetoothSetting != null){
				bluetoothSetting.setActive(isChecked);
			}
			break;
		case R.id.autosync:
			autoSyncDetail.setEnabled(isChecked);
			if(autoSyncSetting != null) {
				autoSyncSetting.setActive(isChecked);
			}
			break;
		case R.id.brightness:
			brightnessDetail.setEnabled(isChecked);
			brightnessSeekBar.setEnabled(isChecked);
			if(brightnessSetting != null) {
				brightnessSetting.setActive(isChecked);
			}
			break;
		case R.id.sleepschedule:
			sleepScheduleDetail.setEnabled(isChecked);
			scheduleIntervalTab.setEnabled(isChecked);
			scheduleDurationTab.setEnabled(isChecked);
			if(sleepScheduleSetting!= null){
				sleepScheduleSetting.setEnabled(isChecked);
			}

			break;
		case R.id.nightschedule:
			nightScheduleDetail.setEnabled(isChecked);
			startTimeSeekBar.setEnabled(isChecked);
			endTimeSeekBar.setEnabled(isChecked);
			nightDelayTab.setEnabled(isChecked);
			if(nightScheduleSetting!=null){
				nightScheduleSetting.setEnabled(isChecked);
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 is the code this screen itself sets on save, so such a result closes this
		// screen as well.
		if (resultCode == 10) {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btn_save:
			if(mode!=null){
				// Only advanced modes are written to the repository; every mode is still applied
				// below.
				if(mode.isAdvanced()){
					PowerModeRepository.getInstance().saveMode(mode);
				}
				
				DebugLog.log(AppContext.getContext(), "[ModeSetting] 选择模式 : mode = " + mode.getName(), DebugLog.LOG_LEVEL);
				// The current id is recorded as the last id before setCurrentModeId replaces it,
				// so the previous mode can be found later.
				AppSettings.setLastModeId(AppSettings.getCurrentModeId());
				AppSettings.setCurrentModeType(mode.getModeType());
				if (!AppSettings.isEnabled())
					AppSettings.enable();
				// setCurrentModeType has stored the new id; reset runs before the mode is applied.
				ModeManager.getInstance().reset();
				AppSettings.setCurrentModeId(mode.getId());
				// Applies the mode with the edits made on this screen, since the controls wrote
				// into its rule objects.
				ModeManager.getInstance().applyMode(mode, true);
				
				ModeManager.getInstance().setCurrentMode(mode);
				StatsTracker.trackEvent(true, "button_applymode", "type", mode.getName());
			}
			// Lets the caller tell a save from a back press, which sets RESULT_CANCELED.
			setResult(10);
			finish();
			break;
		case R.id.btn_cancel:
			// No result is set here, so the caller sees the default RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setting);
		
        // Must come before bindViews, which passes this field to the night-schedule item.
        scrollView = (ScrollView) findViewById(R.id.scroll);
		bindViews();

		// Missing extras default to id 0 and false; an id that has no mode ends the activity
		// below.
		int modeId = getIntent().getIntExtra("mode_id", 0);
		boolean changeSetting = getIntent().getBooleanExtra("changesetting", false);
		mode = PowerModeRepository.getInstance().getMode(modeId);
		if (mode == null) {
			finish();
			return;
		} else {
			// Pending settings are merged into the mode only when the caller asked for it and some
			// are waiting.
			if(AppFlags.pendingSettings != null && changeSetting)
				mode.applySettings(AppFlags.pendingSettings);
			AppFlags.currentModeType = mode.getModeType();
			// bindSettings must run before updateViews, which reads the rule fields it fills.
			initTitleBar(mode);
			bindSettings(mode);
			updateViews(mode);
		}
	}
	
}
