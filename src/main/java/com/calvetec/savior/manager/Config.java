package com.calvetec.savior.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.calvetec.savior.view.CustomAlertDialog;
import com.easy.battery.saver.R;

/**
 * Rate-dialog state, kept in its own preference file apart from the default preferences.
 */
public class Config {
	/**
	 * 24 * 60 * 60 * 1000 = 86400000 ms, one day.
	 */
	private static final long MIN_TIME_INTERVAL = 24L * 60L * 60L * 1000L;
	private static final int MIN_LAUNCH_COUNT = 4;
	private static final String KEY_RATE_APP = "rate_app";
	private static final String KEY_LAST_LAUNCH_TIME = "config_last_launch_time";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String RATE_PRE_FILE = "rate_app_file";
	private static Config sInstance;
	
	private final SharedPreferences mPreferences;
	
	public static void init(Context appContext){
		if(null == sInstance){
			sInstance = new Config(appContext);
		}
	}
	
	public static Config getInstance(){
		if(null == sInstance){
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}
	
	private Config(Context context){
		mPreferences = context.getSharedPreferences(RATE_PRE_FILE, Context.MODE_PRIVATE);
	}
	
	public boolean isRate(){
		return mPreferences.getBoolean(KEY_RATE_APP, false);
	}
	
	public boolean isShowByTime(){
		long lastLaunchTime = mPreferences.getLong(KEY_LAST_LAUNCH_TIME, 0);
		// With no saved time the default 0 makes this true, so the first check passes.
		return System.currentTimeMillis() - lastLaunchTime > MIN_TIME_INTERVAL;
	}
	
	public void saveLastLaunchTime(long time){
		mPreferences.edit().putLong(KEY_LAST_LAUNCH_TIME, time).commit();
	}
	
	public void saveIsRate(boolean isRate){
		mPreferences.edit().putBoolean(KEY_RATE_APP, isRate).commit();
	}
	
	/**
	 * Each call below the threshold adds one to the stored count, so counts 0 to 3 return false
	 * and later calls return true.
	 */
	public boolean isShowByLaunchCount(){
		long launchCount = mPreferences.getLong(KEY_LAUNCH_COUNT, 0);
		if(launchCount >= MIN_LAUNCH_COUNT){
			return true;
		} else {
			mPreferences.edit().putLong(KEY_LAUNCH_COUNT, launchCount + 1).commit();
			return false;
		}
	}
	
	public static void checkShowRateDiaog(final Activity activity){
		Config.init(activity);
		Config config = Config.getInstance();
		config.isRate();
		config.isShowByTime();
		// This call advances the launch count once on every check; the condition uses its result.
		boolean showByLaunchCount = config.isShowByLaunchCount();
		if(!config.isRate() && config.isShowByTime() && showByLaunchCount){
			// The time is saved before the dialog shows, so cancelling still waits another day.
			config.saveLastLaunchTime(System.currentTimeMillis());
			showRateDialog(activity);
		}
	}
	
	private static void showRateDialog(final Activity activity){
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		builder.setTitle(activity.getText(R.string.rate_dialog_title));
		builder.setMessage(activity.getText(R.string.rate_dialog_message));
		builder.setPositiveButton(R.string.rate_dialog_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marked as rated as soon as OK is pressed, before the store is opened.
				getInstance().saveIsRate(true);
				doRating(activity, activity.getPackageName());
			}
		});
		builder.setNegativeButton(R.string.rate_dialog_btn_cancel, null);
		builder.show();
	}
	
	private static void doRating(Context context, String packageName){
		try {
			Uri marketUri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, context.getText(R.string.rate_no_market), Toast.LENGTH_SHORT).show();
		}
	}
}
