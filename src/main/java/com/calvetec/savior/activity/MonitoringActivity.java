/*
 * Runs the battery monitoring screen, showing the battery level, the estimated remaining usage
 * time, the charging stage and the phone toggles (Wi-Fi, mobile data, Bluetooth, brightness). A
 * DeviceStateReceiver feeds battery changes into fillRemaingTime and fillChargeState, and feeds
 * radio changes into the phone state view. Once the battery is full, a Timer thread adds up the
 * time spent at full in ChargeSetting and posts the resulting stage back. All UI changes go
 * through mHandler on the main thread, which also sends the brightness broadcasts. onCreate
 * registers both receivers and onDestroy unregisters them, stops the timer and ends the charge
 * animation.
 */
package com.calvetec.savior.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.control.DeviceStateReceiver;
import com.calvetec.savior.core.BaseService;
import com.calvetec.savior.core.CustomTitleActivity;
import com.calvetec.savior.estimate.BatteryTimeEstimater;
import com.calvetec.savior.listener.BatteryStateListener;
import com.calvetec.savior.listener.OnReceivePhoneStateListener;
import com.calvetec.savior.manager.ChargeSetting;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.ToastManager;
import com.calvetec.savior.model.Coordinate;
import com.calvetec.savior.view.CustomAlertDialog;
import com.calvetec.savior.view.MonitoringChargeView;
import com.calvetec.savior.view.MonitoringFlipperView;
import com.calvetec.savior.view.MonitoringPhoneStateView;
import com.calvetec.savior.view.RemainingBatteryCapacityView;
import com.calvetec.savior.view.VerticalProgressBar;
import com.easy.battery.saver.R;
import com.google.utils.Formater;
import com.task.killer.manage.TaskManager;
import com.task.killer.model.KillReport;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MonitoringActivity extends CustomTitleActivity implements View.OnClickListener {

    /**
     * Registered in registerReceiver. Any broadcast with this action makes the phone state view
     * re-read its toggles.
     */
    public final static String ACTION_BRIGHTNESS_CHANGED = "action_brightness_changed";

    private final String TAG = MonitoringChargeView.class.getSimpleName();

    /**
     * One second. It is the step of the charge animation, the retry interval of the tips overlay
     * and the delay before flipping to the charge view.
     */
    private final static int UPDATE_BATTERY_DELAY_TIME = 1 * 1000;

    /**
     * Message codes for mHandler are spaced 10 apart. They only need to be distinct so each switch
     * case in handleMessage is reached by exactly one sender.
     */
    private final static int MSG_UPDATE_BATTERY_LEVEL = 10;

    private final static int MSG_UPDATE_CHARGE_STATE = MSG_UPDATE_BATTERY_LEVEL + 10;

    private final static int MSG_UPDATE_TIPS_VIEW = MSG_UPDATE_CHARGE_STATE + 10;

    private final static int MSG_UPDATE_SCREEN_BRIGHTNESS = MSG_UPDATE_TIPS_VIEW + 10;

    private final static int MSG_STOP_SUPER_AUTOBRIGHTNESS = MSG_UPDATE_SCREEN_BRIGHTNESS + 10;

    private final static int MSG_STOP_ADVANCED_AUTOBRIGHTNESS = MSG_STOP_SUPER_AUTOBRIGHTNESS + 10;

    private final static int MSG_START_SUPER_AUTOBRIGHTNESS = MSG_STOP_ADVANCED_AUTOBRIGHTNESS + 10;

    private final static int MSG_START_ADVANCED_AUTOBRIGHTNESS = MSG_START_SUPER_AUTOBRIGHTNESS + 10;

    private final static int MSG_SHOW_CHARGING = MSG_START_ADVANCED_AUTOBRIGHTNESS + 10;

    private static final String EXTRA_NEXT_STATE = "nextState";

    /**
     * True while the animation message loop is running. startChargeAnimation checks it so a second
     * loop is never started, and the handler checks it so a stopped loop does not reschedule
     * itself.
     */
    private boolean isProgressUpdating;

    /**
     * The frame currently drawn by the charge animation. It is separate from the real level and
     * cycles up to 100 and back to 0.
     */
    private int mBatteryCurrentProgress;

    /**
     * Last known level, first from BaseService and then from the battery listener.
     * updateRemainingTime estimates from this value.
     */
    private int mCurrentBatteryLevel;

    private ChargeSetting mChargeSetting;

    /**
     * Null whenever no full-charge timer is running. startDetectedTimer and cancelDetectedTimer
     * keep that true, so at most one timer exists.
     */
    private Timer mTimer = null;

    /**
     * Cleared on the first charging or full report, after the delayed flip is scheduled, or on the
     * first not-charging report. The flip to the charge view therefore happens at most once per
     * activity instance.
     */
    private boolean isShowFlipperToCharge = true;

    private TextView mTotalRemainTextView;

    private RemainingBatteryCapacityView mRemainingBatteryView;

    private VerticalProgressBar mBatteryProgressView;

    private TextView mBatteryLevelView;

    private ImageButton mAboutBtn;

    private Button mStrategyBtn;

    private View mFrameBatteryProgress;

    private MonitoringChargeView mMonitoringChargeView;

    private MonitoringPhoneStateView mPhoneStateView;

    private MonitoringFlipperView mFlipperView;

    private DeviceStateReceiver mDeviceStateReceiver;

    private ToastManager mToastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initContentView looks up its views. Both listeners are
        // attached to the receiver before it is registered, so no callback arrives without them.
        setContentView(R.layout.monitoring);
        setCustomTitle(R.string.title_battery_info);
        mChargeSetting = ChargeSetting.getInstance(getBaseContext());
        initContentView();
        mCurrentBatteryLevel = BaseService.getBatteryLevel();
        mToastManager = new ToastManager(MonitoringActivity.this);
        mDeviceStateReceiver = new DeviceStateReceiver();
        mDeviceStateReceiver.setBatteryStateListener(mBatteryStateListener);
        mDeviceStateReceiver.setPhoneStateListener(mReceivePhoneStateListener);
        mDeviceStateReceiver.register(getBaseContext());
        registerReceiver();
        handleNoticeDialog();

    }

    /**
     * 显示提示遮罩
     */
    private void handleNoticeDialog() {
        // The tips overlay is scheduled only while the notice has never been shown. Its handler
        // case keeps retrying until the strategy button has been laid out.
        ConfigManager configManager = ConfigManager.getInstance();
        if (!configManager.isEverShowNotice()) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIPS_VIEW, UPDATE_BATTERY_DELAY_TIME);
        }
    }

    /**
     * Maps indicator indexes 0 to 3 to the screen coordinates of the four views they point at. It
     * is only called from the tips case of the handler, once the layout has real positions.
     */
    private HashMap<Integer, Coordinate> getIndicatorCorrdinate() {
        HashMap<Integer, Coordinate> coordinateMap = new HashMap<Integer, Coordinate>();
        coordinateMap.put(0, Coordinate.generateViewCoordinate(mFrameBatteryProgress, 0));
        coordinateMap.put(2, Coordinate.generateViewCoordinate(mStrategyBtn, 2));
        coordinateMap.put(1, Coordinate.generateViewCoordinate(mMonitoringChargeView, 1));
        coordinateMap.put(3, Coordinate.generateViewCoordinate(mRemainingBatteryView, 3));
        return coordinateMap;
    }

    /**
     * Must run after setContentView, because findViewById returns views from the current layout.
     * Only the about button gets this activity as its click listener here.
     */
    private void initContentView() {
        mBatteryProgressView = (VerticalProgressBar) findViewById(R.id.battery_progress_state);
        mBatteryLevelView = (TextView) findViewById(R.id.battryCapacity);
        mRemainingBatteryView = (RemainingBatteryCapacityView) findViewById(R.id.remaining_battery_view);
        mStrategyBtn = (Button) findViewById(R.id.current_strategy);
        mFrameBatteryProgress = findViewById(R.id.frame_battery_progress_state);
        mMonitoringChargeView = (MonitoringChargeView) findViewById(R.id.monitoring_charge_view);
        mPhoneStateView = (MonitoringPhoneStateView) findViewById(R.id.monitoring_phone_state_view);
        mFlipperView = (MonitoringFlipperView) findViewById(R.id.monitoring_flipper_view);
        mPhoneStateView.setListener(mPhoneStateListener);
        mAboutBtn = (ImageButton) findViewById(R.id.about);
        mAboutBtn.setOnClickListener(this);
        mTotalRemainTextView = (TextView) findViewById(R.id.total_remain_time);
    }

    /**
     * 根据电池状态,填充预估的剩余时间
     * 
     * @param batteryLevel
     */
    private void fillRemaingTime(int batteryLevel) {
        // A level of 57 is shown as "57%". The bar is then set to that level, and the remaining
        // time is recomputed without forcing.
        mBatteryLevelView.setText(new StringBuilder(String.valueOf(batteryLevel)).append("%").toString());
        updateBatteryProgress(batteryLevel);
        updateRemainingTime(false);
    }

    private void updateBatteryProgress(int batteryLevel) {
        mBatteryProgressView.setProgress(batteryLevel);
    }

    /**
     * Posting defers the recompute to the main thread's queue, after any messages already queued,
     * instead of running it inside the caller.
     */
    private void postUpdateTotalRemainTime(final boolean force) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updateRemainingTime(force);
            }
        });
    }

    private void updateRemainingTime(boolean force) {
        // Minutes are split after an int cast. For example, 125.7 becomes 125, which gives 125 /
        // 60 = 2 hours and 125 % 60 = 5 minutes.
        float totalMinutes = BatteryTimeEstimater.getTotalRemainingTime(this, mCurrentBatteryLevel, force);
        int totalHour = (int) totalMinutes / 60;
        int totalMinute = (int) totalMinutes % 60;
        String totalStr = getString(R.string.current_batter_can_used, totalHour, totalMinute);
        // The hour is located by its first occurrence in the formatted string and the minute by
        // its last occurrence, so equal numbers such as 3 h 3 m still get two separate spans.
        int hourBegin = totalStr.indexOf(new StringBuilder(String.valueOf(totalHour)).toString());
        int hourEnd = hourBegin + new StringBuilder(String.valueOf(totalHour)).toString().length();
        int minuteBegin = totalStr.lastIndexOf(new StringBuilder(String.valueOf(totalMinute)).toString());
        int minuteEnd = minuteBegin + new StringBuilder(String.valueOf(totalMinute)).toString().length();
        SpannableString spann = new SpannableString(totalStr);
        // Both numbers get the same colour and a 28 dip size. Spans are exclusive at both ends, so
        // text next to them keeps the default style.
        spann.setSpan(new ForegroundColorSpan(Color.parseColor("#9cd000")), hourBegin, hourEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spann.setSpan(new AbsoluteSizeSpan(28, true), hourBegin, hourEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spann.setSpan(new ForegroundColorSpan(Color.parseColor("#9cd000")), minuteBegin, minuteEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spann.setSpan(new AbsoluteSizeSpan(28, true), minuteBegin, minuteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotalRemainTextView.setText(spann);
        // Each activity figure is a fixed constant times this scale, shown as hours and minutes.
        // For example, 750 minutes gives a scale of 0.5, then 507 × 0.5 = 253.5, which becomes 4h
        // from 253.5 / 60 and 13m from 253.5 % 60.
        float scale = (totalMinutes / 1500.0f);
        mRemainingBatteryView.updateCallTime(new StringBuilder(String.valueOf((int) (507.0f * scale / 60.f)))
                .append("h ").append((int) (507.0f * scale % 60)).append("m").toString());
        mRemainingBatteryView.updateInternetTime(new StringBuilder(String.valueOf((int) (474.7f * scale
                / 60.f))).append("h ").append((int) (474.7f * scale % 60)).append("m").toString());
        mRemainingBatteryView.updateMusicPlayTime(new StringBuilder(String.valueOf((int) (916.9f * scale
                / 60.f))).append("h ").append((int) (916.9f * scale % 60)).append("m").toString());
        mRemainingBatteryView.updateVideoPlayTime(new StringBuilder(String.valueOf((int) (464.7f * scale
                / 60.f))).append("h ").append((int) (464.7f * scale % 60)).append("m").toString());
    }

    @Override
    protected void onResume() {
        // Each resume re-reads the toggles and forces a fresh estimate, so changes made while the
        // screen was hidden are shown.
        mPhoneStateView.refreshState();
        updateRemainingTime(true);
        super.onResume();
    }

    private void startChargeAnimation() {
        // The animation starts from the current level. If it is already running, the call is
        // ignored, so the animation keeps its current frame.
        if (!isProgressUpdating) {
            mBatteryCurrentProgress = mCurrentBatteryLevel;
            isProgressUpdating = true;
            mHandler.sendEmptyMessage(MSG_UPDATE_BATTERY_LEVEL);
        }
    }

    private void stopChargeAnimation() {
        // Clearing the flag stops a step that is already being handled from rescheduling. Removing
        // the message drops the next pending step.
        isProgressUpdating = false;
        mHandler.removeMessages(MSG_UPDATE_BATTERY_LEVEL);
    }

    private final BatteryStateListener mBatteryStateListener = new BatteryStateListener() {

        @Override
        public void onBatteryLevelChange(int status, int level) {
            // The level is stored first, because fillRemaingTime estimates from
            // mCurrentBatteryLevel rather than from its argument.
            mCurrentBatteryLevel = level;
            fillRemaingTime(level);
            fillChargeState(status, level);
        }
    };

    private void startDetectedTimer() {
        // The task runs at once and then every 1000 ms on the Timer's own thread, not on the main
        // thread.
        if (mTimer == null) {
            TimerTask timerTask = new DetectedTimerTask();
            mTimer = new Timer();
            mTimer.schedule(timerTask, 0, 1000L);
        }
    }

    private void cancelDetectedTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and the next start
            // builds a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stage 0 means not charging and 1 means charging below 100. Stages 2 to 4 are chosen at full
     * by comparing the stored time at full with the continuous and trickle thresholds, trickle
     * first and first match wins. With thresholds of 10 and 40 minutes and 15 minutes stored, for
     * example, the stage is 3. A negative stored time matches no branch and leaves the stage
     * unchanged.
     */
    private void fillChargeState(int status, int level) {
        long chargingTime = mChargeSetting.getChargeTimeOnFull();
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            if (level == 100) {
                stopChargeAnimation();
                if (chargingTime >= mChargeSetting.getTrickleTime()) {
                    mMonitoringChargeView.updateState(4);
                } else if (chargingTime >= mChargeSetting.getContinuousTime()) {
                    mMonitoringChargeView.updateState(3);
                } else if ((chargingTime >= 0L) && (chargingTime < mChargeSetting.getContinuousTime())) {
                    mMonitoringChargeView.updateState(2);
                }
                // Starts counting time at full. The timer keeps raising the stage as the stored
                // time passes each threshold.
                startDetectedTimer();
            } else {
                // Below 100 the stored time at full is reset to 0 and the timer is cancelled, so
                // the count restarts from zero at the next full charge.
                mBatteryCurrentProgress = level;
                startChargeAnimation();
                mChargeSetting.setChargeTimeOnFull(0L);
                mMonitoringChargeView.updateState(1);
                cancelDetectedTimer();
            }
            if (isShowFlipperToCharge) {
                isShowFlipperToCharge = false;
                sendMsgShowChargeView();
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            stopChargeAnimation();
            if (chargingTime >= mChargeSetting.getTrickleTime()) {
                mMonitoringChargeView.updateState(4);
            } else if (chargingTime >= mChargeSetting.getContinuousTime()) {
                mMonitoringChargeView.updateState(3);
            } else if ((chargingTime >= 0L) && (chargingTime < mChargeSetting.getContinuousTime())) {
                mMonitoringChargeView.updateState(2);
            }
            // Forces the display to 100% whatever level was reported with the full status.
            fillRemaingTime(100);
            startDetectedTimer();
            if (isShowFlipperToCharge) {
                isShowFlipperToCharge = false;
                sendMsgShowChargeView();
            }
        } else if ((status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) || (status == BatteryManager.BATTERY_STATUS_DISCHARGING) || (status == BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            stopChargeAnimation();
            mMonitoringChargeView.updateState(0);
            cancelDetectedTimer();
            isShowFlipperToCharge = false;
        }
    }

    private void sendMsgShowChargeView() {
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_CHARGING, UPDATE_BATTERY_DELAY_TIME);
    }

    /**
     * Adds the time elapsed since its previous run to the stored time at full, saves it and posts
     * the matching stage. For example, 59000 ms stored plus 1000 ms elapsed gives 60000. The view
     * is not touched from this thread. The stage goes through a message instead.
     */
    private class DetectedTimerTask extends TimerTask {
        private long mLastTime = 0;

        public DetectedTimerTask() {
            mLastTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            long epalsedTime = System.currentTimeMillis() - mLastTime;
            long chargeTimeOnFull = epalsedTime + mChargeSetting.getChargeTimeOnFull();
            // Stays 0 only if the summed time is negative.
            int nextState = 0;
            if (chargeTimeOnFull >= mChargeSetting.getTrickleTime()) {
                nextState = 4;
            } else if (chargeTimeOnFull >= mChargeSetting.getContinuousTime()) {
                nextState = 3;
            } else if ((chargeTimeOnFull >= 0L)
                    && (chargeTimeOnFull < mChargeSetting.getContinuousTime())) {
                nextState = 2;
            }
            mChargeSetting.setChargeTimeOnFull(chargeTimeOnFull);
            Message message = mHandler.obtainMessage(MSG_UPDATE_CHARGE_STATE);
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_NEXT_STATE, nextState);
            message.setData(bundle);
            mHandler.sendMessage(message);
            // Resetting the mark after each run keeps an interval from being counted twice.
            mLastTime = System.currentTimeMillis();
        }
    }

    private void sendMsg(int what, int brightnessLevel) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        // arg1 carries the brightness level to the MSG_UPDATE_SCREEN_BRIGHTNESS case.
        msg.arg1 = brightnessLevel;
        msg.sendToTarget();
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its cases may touch views.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BATTERY_LEVEL: {
                    if (isProgressUpdating) {
                        // Each second the bar advances by 10, is clamped at 100 and then wraps to
                        // 0. For example, from 95 the frames are 95, 100, 0, 10.
                        updateBatteryProgress(mBatteryCurrentProgress);
                        if (mBatteryCurrentProgress == 100) {
                            mBatteryCurrentProgress = 0;
                        } else {
                            if ((mBatteryCurrentProgress + 10) > 100) {
                                mBatteryCurrentProgress = 100;
                            } else {
                                mBatteryCurrentProgress += 10;
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY_LEVEL, UPDATE_BATTERY_DELAY_TIME);
                    }
                }
                    break;
                case MSG_UPDATE_CHARGE_STATE: {
                    int nextState = msg.getData().getInt(EXTRA_NEXT_STATE);
                    mMonitoringChargeView.updateState(nextState);
                }
                    break;
                case MSG_UPDATE_TIPS_VIEW: {
                    int[] location = new int[2];
                    mStrategyBtn.getLocationOnScreen(location);
                    // A zero coordinate or width means the button has not been laid out yet, so
                    // the case checks again after one second.
                    if ((location[0] == 0) || (location[1] == 0) || (mStrategyBtn.getWidth() == 0)) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIPS_VIEW, UPDATE_BATTERY_DELAY_TIME);
                    } else {
                        HomePageActivity.showIndicatorLayout(HomePageActivity.mInstance, getIndicatorCorrdinate());
                    }
                }
                    break;
                case MSG_UPDATE_SCREEN_BRIGHTNESS: {
                    int brightnessLevel = msg.arg1;
                    // The level is applied through getParent(), the activity hosting this one.
                    DeviceControler.setBrightness(getParent(), brightnessLevel);
                }
                    break;
                case MSG_STOP_SUPER_AUTOBRIGHTNESS: {
                    // Each of these four cases sends a broadcast that starts or stops the SUPER or
                    // ADVANCED strategy's automatic brightness.
                    Intent intent = new Intent("com.calvetec.super.outer_stop");
                    sendBroadcast(intent);
                }
                    break;
                case MSG_STOP_ADVANCED_AUTOBRIGHTNESS: {
                    Intent intent = new Intent("com.calvetec.advanced.outer_stop");
                    sendBroadcast(intent);
                }
                    break;
                case MSG_START_SUPER_AUTOBRIGHTNESS: {
                    Intent intent = new Intent("com.calvetec.super.outer_start");
                    sendBroadcast(intent);
                }
                    break;
                case MSG_START_ADVANCED_AUTOBRIGHTNESS: {
                    Intent intent = new Intent("com.calvetec.advanced.outer_start");
                    sendBroadcast(intent);
                }
                    break;
                case MSG_SHOW_CHARGING: {
                    mFlipperView.showChargeView();
                }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Handles taps on the phone state view's toggles. A mode of -1 selects the "off" toast.
     */
    private final MonitoringPhoneStateView.OnPhoneStateListener mPhoneStateListener = new MonitoringPhoneStateView.OnPhoneStateListener() {

        @Override
        public void onWifiStaetChange(int newPhoneMode) {
            // The Wi-Fi state is flipped whatever mode is passed. The mode only chooses the toast.
            DeviceControler.forceToggleWifi(getBaseContext());
            if (-1 == newPhoneMode) {
                mToastManager.show(getString(R.string.toast_wifi_off));
            } else {
                mToastManager.show(getString(R.string.toast_wifi_on));
            }
        }

        @Override
        public void onGpsStateChange(int newPhoneMode) {

        }

        @Override
        public void onDataStateChange(int newPhoneMode) {
            // Data is enabled only for mode 1. Only mode -1 shows the off toast.
            boolean enable = newPhoneMode == 1 ? true : false;
            DeviceControler.forceMobileDataEnable(getBaseContext(), enable);
            if (-1 == newPhoneMode) {
                mToastManager.show(getString(R.string.toast_mobile_data_off));
            } else {
                mToastManager.show(getString(R.string.toast_mobile_data_on));
            }
        }

        @Override
        public void onBrightneddStateChnage(int newPhoneMode, int lastPhoneMode) {
            // modes: 0 low, 1 normal, 2 high, 3 auto, 4 saving
            // When a fixed level (low, normal or high) leaves auto mode, the system mode is switched
            // to manual first; otherwise the level would not take effect. When it leaves saving
            // mode, the strategy's own brightness control is stopped. Its message is queued before
            // the brightness message, so the stop broadcast goes out first.
            if (newPhoneMode <= 2) {
                if (lastPhoneMode == 3) {
                    DeviceControler.setBrightnessMode(getBaseContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                } else if (lastPhoneMode == 4) {
                    int curStrategyKey = StrategyManager.getInstance().getStrategy();
                    if (curStrategyKey == Strategy.SUPER.getValue()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_STOP_SUPER_AUTOBRIGHTNESS;
                        msg.sendToTarget();
                    } else if (curStrategyKey == Strategy.ADVANCED.getValue()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_STOP_ADVANCED_AUTOBRIGHTNESS;
                        msg.sendToTarget();
                    }
                }
            }
            switch (newPhoneMode) {
                case 0: {
                    mToastManager.show(getString(R.string.toast_brightness_low));
                    // Fixed levels of 20, 80 and 150 are queued for the handler, after any stop
                    // message queued above.
                    sendMsg(MSG_UPDATE_SCREEN_BRIGHTNESS, 20);
                }
                    break;
                case 1: {
                    mToastManager.show(getString(R.string.toast_brightness_normal));
                    sendMsg(MSG_UPDATE_SCREEN_BRIGHTNESS, 80);
                }
                    break;
                case 2: {
                    mToastManager.show(getString(R.string.toast_brightness_high));
                    sendMsg(MSG_UPDATE_SCREEN_BRIGHTNESS, 150);
                }
                    break;
                case 3: {
                    mToastManager.show(getString(R.string.toast_brightness_auto));
                    DeviceControler.setBrightnessMode(getBaseContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
                    break;
                case 4: {
                    mToastManager.show(getString(R.string.toast_brightness_saving));
                    // Saving mode switches the system to manual and then starts the strategy's own
                    // brightness control for SUPER or ADVANCED. Any other strategy gets manual
                    // mode only.
                    DeviceControler.setBrightnessMode(getBaseContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    int curStrategyKey = StrategyManager.getInstance().getStrategy();
                    if (curStrategyKey == Strategy.SUPER.getValue()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_START_SUPER_AUTOBRIGHTNESS;
                        msg.sendToTarget();
                    } else if (curStrategyKey == Strategy.ADVANCED.getValue()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_START_ADVANCED_AUTOBRIGHTNESS;
                        msg.sendToTarget();
                    }
                }
                    break;
            }
            // Posted after the messages above, so the estimate is recomputed once they have been
            // handled.
            postUpdateTotalRemainTime(true);
        }

        @Override
        public void onBluetoothStateChange(int newPhoneMode) {
            // Toggled regardless of mode, like Wi-Fi.
            DeviceControler.forceToggleBluetooth();
            if (-1 == newPhoneMode) {
                mToastManager.show(getString(R.string.toast_bluetooth_off));
            } else {
                mToastManager.show(getString(R.string.toast_bluetooth_on));
            }
        }
    };

    /**
     * Reflects system radio changes in the toggles as 1 or -1 and forces a new estimate.
     */
    private final OnReceivePhoneStateListener mReceivePhoneStateListener = new OnReceivePhoneStateListener() {

        @Override
        public void onWifiStateChanged(boolean enable) {
            mPhoneStateView.updateWifi(enable ? 1 : -1);
            postUpdateTotalRemainTime(true);
        }

        @Override
        public void onPowerPluginStateChanged(boolean isConnected) {
            if (isConnected) {
                mFlipperView.showChargeView();
            } else {
                mFlipperView.showPhoneStateView();
            }
        }

        @Override
        public void onMobileDataStateChanged(boolean enable) {
            // Reads the current state from DeviceControler instead of the passed flag.
            boolean mobileDataEnable = DeviceControler.isMobileDataEnable(getBaseContext());
            mPhoneStateView.updateData(mobileDataEnable ? 1 : -1);
            postUpdateTotalRemainTime(true);
        }

        @Override
        public void onGpsStateChanged(boolean enable) {
            mPhoneStateView.updateGps(enable ? 1 : -1);
            postUpdateTotalRemainTime(true);
        }

        @Override
        public void onBluetoothStateChanged(boolean enable) {
            mPhoneStateView.updateBluetooth(enable ? 1 : -1);
            postUpdateTotalRemainTime(true);
        }
    };

    @Override
    protected void onDestroy() {
        // The receivers, timer and charge animation are released here. Otherwise the timer thread
        // and the animation's message loop would keep posting to a destroyed activity.
        mDeviceStateReceiver.unregister(getBaseContext());
        // Must pair with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws.
        unRegisterReceiver();
        cancelDetectedTimer();
        stopChargeAnimation();
        super.onDestroy();
    }

    private void startMoboTaskKiller() {
        try {
            // Launches the external task-killer app only if it has a launch intent. Any failure is
            // printed and ignored.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.mobo.task.killer");
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the about text. OK calls openMTKPromotionLink, and Cancel has no listener, so it only
     * dismisses. Any Throwable while building the dialog is printed.
     */
    private void showMTKPromotionDialog() {
        try {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
            builder.setMessage(R.string.about_detail);
            builder.setTitle(R.string.about_title);
            builder.setIcon(R.drawable.pop_list);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    openMTKPromotionLink(getBaseContext());
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    private boolean isMoboTaskKillerInstalled() {
        // NameNotFoundException means the package is not installed, so result stays false.
        boolean result = false;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.mobo.task.killer", 0);
            if (packageInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    @Override
    protected void onStart() {
        // Re-checked on every start, so the icon reflects an install or uninstall made while the
        // screen was stopped.
        if (isMoboTaskKillerInstalled()) {
            mAboutBtn.setBackgroundResource(R.drawable.btn_tip_install);
        } else {
            mAboutBtn.setBackgroundResource(R.drawable.btn_tip_uninstall);
        }
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_strategy: {
                // TaskManager limits how often a kill may run. When refused, only a toast is
                // shown.
                if (TaskManager.getInstance().allowToKillProcess()) {
                    new TaskKillerTask().execute();
                } else {
                    Toast.makeText(MonitoringActivity.this, getString(R.string.tips_kill_too_frequency), Toast.LENGTH_SHORT)
                            .show();
                }
            }
                break;

            case R.id.about: {
                if (isMoboTaskKillerInstalled()) {
                    startMoboTaskKiller();
                } else {
                    showMTKPromotionDialog();
                }
            }
                break;
        }
    }

    /**
     * Shows a progress dialog, runs oneKeyTerminate off the main thread, then refreshes the
     * estimate and reports the memory released and the time saved. Cancelling the dialog cancels
     * the task, so onCancelled dismisses the dialog and onPostExecute is not called.
     */
    private class TaskKillerTask extends AsyncTask<Void, Void, KillReport> {

        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(MonitoringActivity.this);
            mDialog.setMessage(getString(R.string.optimizing));
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }

            });
            mDialog.show();
        }

        @Override
        protected KillReport doInBackground(Void... params) {
            return TaskManager.getInstance().oneKeyTerminate();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        protected void onPostExecute(KillReport result) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            // The estimate is forced because stopping processes changes what it is based on.
            updateRemainingTime(true);
            // Memory is cast to int before formatting. The saved time comes from the estimater,
            // not from the report.
            int memory = (int) result.getReleaseMemory();
            int time = (int) BatteryTimeEstimater.getTaskKillerSaveTime(getBaseContext());
            Toast.makeText(MonitoringActivity.this,
                    getString(R.string.monitoring_task_killer_result, Formater.formatFileSize(memory), time), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BRIGHTNESS_CHANGED);
        // Registered on the activity, so unRegisterReceiver must run on this same activity in
        // onDestroy.
        registerReceiver(mPhoneStateViewChangedView, filter);
    }

    private void unRegisterReceiver() {
        unregisterReceiver(mPhoneStateViewChangedView);
    }

    private final BroadcastReceiver mPhoneStateViewChangedView = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes all toggles, not just brightness, whenever the action arrives.
            mPhoneStateView.refreshState();
        }
    };
}
