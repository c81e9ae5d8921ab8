/*
 * The startup screen. It reads which notification started it and starts the matching pause
 * service, runs the first-time app scan if LocalAppScaner asks for it, and posts a delayed
 * runnable that opens HomePageActivity and finishes this screen.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.manager.LocalAppScaner;
import com.calvetec.savior.model.Action;
import com.calvetec.savior.service.BatteryLowPauseService;
import com.calvetec.savior.service.NightSchedulePauseService;
import com.easy.battery.saver.R;

/**
 * The launcher and the target of every tap on the mode notification. A tap on the night-schedule
 * or low-battery notification first pauses that saving (the network comes back). The first start
 * scans the installed apps for the ones that use the network; then, after a moment on the loading
 * screen, the home page opens.
 */
public class LoadingActivity extends Activity {
	/**
	 * How long the loading screen stays before home opens, in milliseconds.
	 */
	private static final long LOADING_TIME = 1000;

	/**
	 * Created on the main thread, so mOpenHome runs there.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mOpenHome = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(LoadingActivity.this, HomePageActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// Null when the app is launched normally, and then no pause service is started.
		String action = getIntent().getStringExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION);
		// The enum's string form is compared with the extra, so the notification must put
		// Action.toString() in this extra.
		if (Action.NightScheduleOn.toString().equals(action)) {
			startService(new Intent(this, NightSchedulePauseService.class));
		} else if (Action.BatteryLow.toString().equals(action)) {
			startService(new Intent(this, BatteryLowPauseService.class));
		}
		LocalAppScaner scaner = new LocalAppScaner(getApplicationContext());
		// shouldScan decides whether the scan is needed, so later launches can skip it.
		if (scaner.shouldScan()) {
			scaner.scanInstalledApp();
		}
		mHandler.postDelayed(mOpenHome, LOADING_TIME);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops home from opening after this screen is already
		// destroyed, for example when the user leaves during the delay.
		mHandler.removeCallbacks(mOpenHome);
		super.onDestroy();
	}
}
