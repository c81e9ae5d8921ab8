/*
 * Full-screen charging screen that shows over the lock screen while the phone charges. onCreate
 * disables the keyguard, binds the views, starts a clock that redraws about once a second on a
 * daemon Timer, and shows the full-charge tip. onResume registers a battery listener that updates
 * the wave view and tip and closes the screen, re-enabling the keyguard, as soon as the phone
 * stops charging. A rightward fling of more than 100 px also closes it, and the settings icon
 * shows only when the intent carries setting=1. onDestroy unregisters the listener, re-enables the
 * keyguard and cancels the timer.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.battery.saver.R;
import com.beldelin.common.AppContext;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.database.DebugLog;
import com.beldelin.dodo.estimate.BatteryEstimator;
import com.beldelin.dodo.model.BatteryState;
import com.calvetec.savior.activity.SettingActivity;
import com.beldelin.dodo.ui.view.BillowView;
import com.beldelin.dodo.ui.view.FlyLayout;
import com.beldelin.dodo.util.DateFormatter;

import java.util.Timer;

public class ScreenSaverActivity extends Activity  implements OnGestureListener,OnTouchListener{
	

	private KeyguardManager keyguardManager = null;
	KeyguardLock keyguardLock = null;
	/**
	 * -1 means no level seen yet; onResume resets it so the first battery update after resuming
	 * always redraws.
	 */
	int lastLevel = -1;
	int lastChargeState = -1;

	private LinearLayout gestureLayout;
	GestureDetector gestureDetector;
	Handler handler;
    
	private TextView dateText;
	private TextView timeText;
	private TextView chargeTipText;
	private TextView chargeTitleText;
	private ImageView settingButton;
	private FlyLayout flyLayout;
    BillowView billowView;
    
    private Timer timer;
    private RefreshClockTask refreshTask;
    
    /**
     * Null states are ignored; any update while not charging closes the screen, so the rest of the
     * method only runs while charging.
     */
    private BatteryListener batteryListener = new BatteryListener() {

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public void onBatteryChanged(BatteryState state) {
			if(state!=null){
				if(BatteryMonitor.getInstance().isCharging()){
					billowView.setWaveParams(4.0f, 0.05f, -1, 0);
				}else{
					if(keyguardLock!=null){
						keyguardLock.reenableKeyguard();
					}
					finish();
					return;
				}
			} else {
				return;
			}

			// The wave and estimate are redrawn only when the level changes, while the full-charge
			// tip is checked on every update.
			if(lastLevel!=state.level){
					updateBattery(state);
					lastLevel = state.level;
			}
			updateChargeTip(state,false);	
		} 
		
	};
	
	/**
	 * Below 100% the wave animates and the tip shows the clock time of the estimated full charge,
	 * e.g. 45 minutes estimated at 14:10 shows 14:55; at 100% the animation stops and the tip is
	 * left to updateChargeTip. Levels of 20 and below use the low color set.
	 */
	final void updateBattery(BatteryState state){
		int percent = state.level;
			billowView.setProgress(percent);
		if(percent==100){
			billowView.stopAnimation();
		}else{
				billowView.startAnimation();
				int minutes = BatteryEstimator.estimateChargeMinutes(state.level, state.plugType);
				long time = System.currentTimeMillis() + minutes*60*1000;
				chargeTipText.setText(DateFormatter.format(time,"HH:mm"));
		}
		
		if(percent<=20){
			int[] colors = getResources().getIntArray(R.array.billow_fg_colors_low);
			billowView.setFgColors(colors);
		}else{
			int[] colors = getResources().getIntArray(R.array.billow_fg_colors);
			billowView.setFgColors(colors);
		}
	}
	
	final void updateChargeTip(BatteryState state,boolean force){
			
			// Applies only at level 100, and only while the charge status is not discharging
			// unless force is true.
			if(state != null && state.level == 100 && (BatteryMonitor.getInstance().getChargeStatus()!=BatteryManager.BATTERY_STATUS_DISCHARGING || force)){
				// Counts down the 10 minutes after full: 3.5 minutes since full gives (int) 6.5 =
				// 6, so the tip shows now plus 6 minutes; from 10 minutes on, the time is hidden
				// and the suggestion text shown.
				int minutesLeft = (int) (10f - BatteryEstimator.getInstance().getMinutesSinceFull());
				if(minutesLeft>0){
					chargeTipText.setVisibility(View.VISIBLE);
					chargeTitleText.setText(R.string.screen_charged_tip);
					long time = System.currentTimeMillis() + minutesLeft*60*1000;
					chargeTipText.setText(DateFormatter.format(time,"HH:mm"));	
				}else{
					chargeTipText.setVisibility(View.GONE);
					chargeTitleText.setText(R.string.charging_complete_suggest);
				}
				
			}
	}
	
	private void bindViews(){

		gestureLayout = (LinearLayout) findViewById(R.id.gester);
		billowView = (BillowView) this.findViewById(R.id.billow_view);
	}
	
	/**
	 * Replaces any pending task with a new one due in 1 s; refreshClock calls this after every
	 * redraw, so the clock keeps stepping forward. Once onDestroy nulls the timer this does
	 * nothing.
	 */
	public void scheduleRefresh(){
		if(null!=timer){
			if(null!=refreshTask){
				refreshTask.cancel();
			}
			refreshTask = new RefreshClockTask(this);
			timer.schedule(refreshTask, 1000);
		}
	}
	
	public void refreshClock(){
		dateText.setText(DateFormatter.formatNow(getString(R.string.screen_date_format)));
		timeText.setText(DateFormatter.formatNow("HH:mm"));
		scheduleRefresh();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.screen_saver);

    	keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

    	gestureDetector = new GestureDetector(this, this);

    	int from = getIntent().getIntExtra("setting", 0);

    	try {
    		// Disabling the keyguard lets this screen appear without unlocking; a failure is only
    		// logged and the screen still opens.
    		keyguardLock= keyguardManager.newKeyguardLock("");
    		keyguardLock.disableKeyguard();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	bindViews();
    	dateText = (TextView) findViewById(R.id.date);
    	timeText = (TextView) findViewById(R.id.time);
    	chargeTipText = (TextView) findViewById(R.id.charge_tip);
    	chargeTitleText = (TextView) findViewById(R.id.charge_tip_title);
    	settingButton = (ImageView) findViewById(R.id.setting);

    	flyLayout = (FlyLayout) findViewById(R.id.fly_layout);

    	if(from==1){
    		settingButton.setVisibility(View.VISIBLE);
    	}else{
    		settingButton.setVisibility(View.INVISIBLE);
    	}

    	// Being long-clickable makes the layout claim ACTION_DOWN even though onDown returns
    	// false, so the rest of the gesture still reaches onTouch and the detector can report
    	// flings.
    	gestureLayout.setOnTouchListener(this);
    	gestureLayout.setLongClickable(true);

    	handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 560){
					refreshClock();
				}
			}
    		
    	};
    	
    	// A daemon timer thread does not keep the process alive.
    	timer=new Timer(true);
    	
    	refreshClock();

    	settingButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenSaverActivity.this,SettingActivity.class); 
				startActivity(intent);
				overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
				ScreenSaverActivity.this.finish();
			}
		});

    	// force is true so the tip appears at full charge even when the monitor reports
    	// discharging.
    	updateChargeTip(BatteryMonitor.getInstance().getBatteryState(),true);
    	
    	DebugLog.log(AppContext.get(), "[Screen Saver] 屏保被创建，开启", 1);
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The listener added in onResume is only removed here, so it keeps receiving updates while
    	// paused.
    	BatteryMonitor.getInstance().removeListener(batteryListener);
    	if(keyguardLock!=null){
    		keyguardLock.reenableKeyguard();
    	}
    	billowView = null;
    	if(refreshTask!=null){
    		refreshTask.cancel();
    	}
    	// Nulling the timer turns later scheduleRefresh calls into no-ops.
    	timer.cancel();
    	timer = null;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Leftward flings do nothing; a rightward fling over 100 px closes the screen, with the
		// keyguard re-enabled on a separate thread.
		if (e1.getX() - e2.getX() > 100.0F && Math.abs(velocityX) > 0) {
		} else if(e2.getX() - e1.getX() > 100.0F && Math.abs(velocityX) > 0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(keyguardLock!=null){
						keyguardLock.reenableKeyguard();
					}
				}
			}).start();
			finish();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the activity's default key handling, so Back
		// does not close this screen.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止动画
		billowView.stopAnimation();
		// The wave restarts on the next level change after resuming, because onResume resets
		// lastLevel; the fly layout restarts in onResume.
		flyLayout.stop();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		lastLevel = -1;
		lastChargeState = -1;
		BatteryMonitor.getInstance().addListener(batteryListener);
		
		flyLayout.start();
	    
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
   
}
