/*
 * Launch screen that starts the battery service, waits 500 ms, runs a PreloadTask and, once
 * loading reports done, routes on by the intent extras. silence=1 opens the home page in silent
 * mode without initializing ApplicationCore; otherwise the core is initialized and either the home
 * page or, when feedback is set, the feedback reply screen with the forwarded texts is opened. The
 * splash always finishes itself after starting the next screen.
 */
package com.beldelin.dodo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calvetec.savior.activity.HomePageActivity;
import com.easy.battery.saver.R;
import com.calvetec.savior.core.ApplicationCore;
import com.beldelin.dodo.AppSettings;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.ui.settings.FeedBackReplyActivity;
import com.beldelin.dodo.util.ScreenUtils;

public class SplashActivity extends Activity implements PreloadListener {

	private PreloadTask loader;
	private Handler handler;
	private int upgradeFlag;
	private int feedbackFlag;
	private int silenceFlag;
	private int collapseFlag;

	final void startLoading() {
		loader = new PreloadTask(getApplicationContext());
		loader.setListener(this);
		loader.execute();
	}

	private void initCore() {
		ApplicationCore.init(getApplicationContext());
	}

	@Override
	public void onLoaded() {
		
		// The silent route skips initCore; the other routes run it before starting the next
		// screen.
		if(silenceFlag == 1){
			Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing home page forward instead of stacking a
			// new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("silence",1);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_scale_up_enter,
					R.anim.activity_scale_up_exit);
			finish();
		}else{
			initCore();
			if (feedbackFlag == 0) {
				Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_scale_up_enter,
						R.anim.activity_scale_up_exit);
				finish();
			} else {
				Intent intent = new Intent(SplashActivity.this, FeedBackReplyActivity.class);
				// Forwards the five string extras of the launching intent unchanged; any that are
				// absent arrive as null.
				intent.putExtra("question", getIntent().getStringExtra("question"));
				intent.putExtra("answer", getIntent().getStringExtra("answer"));
				intent.putExtra("qtime", getIntent().getStringExtra("qtime"));
				intent.putExtra("atime", getIntent().getStringExtra("atime"));
				intent.putExtra("title", getIntent().getStringExtra("title"));
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The extra key is read as spelled, "upgade"; a value of 1 clears the stored upgrade flag.
		upgradeFlag = getIntent().getIntExtra("upgade", 0);
		silenceFlag = getIntent().getIntExtra("silence", 0);
		collapseFlag = getIntent().getIntExtra("collapse", 0);
		
		if(collapseFlag == 1){
			ScreenUtils.collapseStatusBar(getBaseContext());
		}
		if (upgradeFlag == 1) {
			AppSettings.setUpgradeFlag(0);
		}
		feedbackFlag = getIntent().getIntExtra("feedback", 0);
		handler = new Handler();
		BatteryService.start(this);
		// Loading starts 500 ms after onCreate, so the splash is on screen for at least that long.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startLoading();
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
