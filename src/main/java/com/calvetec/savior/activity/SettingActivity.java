/*
 * Shows the settings screen built from an XML preference resource and routes clicks on its entries
 * to actions. The two checkboxes write their state to the shared ConfigManager, and the
 * notification one also starts or stops a schedule through ScheduleManager. Other entries open an
 * email send intent, a share intent, or a confirm dialog that re-enables mobile data on a
 * background task behind a progress dialog. onCreate loads the resource before any preference is
 * looked up, and onResume syncs the checkboxes with the stored config each time the screen comes
 * back.
 */
package com.calvetec.savior.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.easy.battery.saver.R;

public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	/**
	 * MIME type for the contact email intent.
	 */
	private static final String TYPE_TEXT_PLAIN = "text/plain";

	private ConfigManager mConfigManager;
	private ScheduleManager mScheduleManager;

	private CheckBoxPreference mShowNotificationPref;
	private CheckBoxPreference mLowBatteryNotificationPref;
	private Preference mRestorePref;
	private Preference mVersionPref;
	private Preference mContactUsPref;
	private Preference mSharePref;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.setting_preference);

		// Both managers are shared singletons, so settings written here are seen by the rest of
		// the app.
		mConfigManager = ConfigManager.getInstance();
		mScheduleManager = ScheduleManager.getInstance();

		// Must follow addPreferencesFromResource, because the lookups inside need the inflated
		// preference tree.
		initContentView();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only on create, so values changed elsewhere while this screen
		// was paused are shown again.
		initPrefs();

		super.onResume();
	}

	private void initPrefs() {
		// 加载启动项设置的状态
		initStartUpPrefs();
	}

	private void initStartUpPrefs() {
		mShowNotificationPref.setChecked(mConfigManager.isNotificationEnable());

		mLowBatteryNotificationPref.setChecked(mConfigManager
				.isShowLowBatteryDialog());

		// The summary is empty when the package info lookup fails.
		mVersionPref.setSummary(getVersionName());
	}

	private String getVersionName() {
		String versionName = "";

		try {
			// Asks the package manager for this app's own package info; if it is not found, the
			// trace is logged and the empty default is returned.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	private void initContentView() {
		// 启动项设置
		initStartupPrefCategory();
	}

	/**
	 * Each key must match a preference in setting_preference. A missing one makes findPreference
	 * return null, and the listener call right after it throws.
	 */
	private void initStartupPrefCategory() {
		mShowNotificationPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_show_notification));
		mShowNotificationPref.setOnPreferenceClickListener(this);

		mLowBatteryNotificationPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_low_battery_notification));
		mLowBatteryNotificationPref.setOnPreferenceClickListener(this);

		mRestorePref = findPreference(getString(R.string.pref_key_restore_mobile_network));
		mRestorePref.setOnPreferenceClickListener(this);

		mVersionPref = findPreference(getString(R.string.pref_key_version));
		mVersionPref.setOnPreferenceClickListener(this);

		mContactUsPref = findPreference(getString(R.string.pref_key_contact_us));
		mContactUsPref.setOnPreferenceClickListener(this);

		mSharePref = findPreference(getString(R.string.pref_key_share));
		mSharePref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// For a checkbox, the box has already toggled when this listener runs, so isChecked()
		// gives the new state the user chose.
		String key = preference.getKey();
		if (key.equals(getString(R.string.pref_key_show_notification))) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			mConfigManager.setNotificationEnable(checkBoxPreference.isChecked());

			// Turning notifications on starts or refreshes the schedule; turning them off stops
			// it, keeping the schedule in step with the saved flag.
			if (checkBoxPreference.isChecked()) {
				mScheduleManager.refreshNotificationSchedule(null);
			} else {
				mScheduleManager.stopNotificationSchedule();
			}
		} else if (key
				.equals(getString(R.string.pref_key_low_battery_notification))) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			mConfigManager.setIsShowLowBatteryDialog(checkBoxPreference
					.isChecked());
		} else if (key
				.equals(getString(R.string.pref_key_restore_mobile_network))) {
			showRestoreDialog();
		} else if (key.equals(getString(R.string.pref_key_contact_us))) {
			sendEmail();
		} else if (key.equals(getString(R.string.pref_key_share))) {
			// Passes the base context rather than the activity, which is why shareApp adds
			// FLAG_ACTIVITY_NEW_TASK to its intent.
			shareApp(getBaseContext());
		}

		// Reports every click as handled, including keys with no branch above.
		return true;
	}

	private void sendEmail() {
		try {
			// 联系我们
			final Intent intent = new Intent(Intent.ACTION_SEND);
			// The recipient comes from a string resource. Any failure, such as no app handling
			// ACTION_SEND, is caught and logged.
			String[] tos = { getString(R.string.crash_report_email) };
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.setType(TYPE_TEXT_PLAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Returns the app's label as shown by the package manager, or an empty string if the package
	 * lookup fails.
	 */
	public static String getAppName(Context context) {
		String appName = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(
					context.getPackageName(), 0);
			appName = (String) info.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return appName;
	}

	public static void shareApp(Context context) {
		try {
			String appName = getAppName(context);
			// 分享
			String title = context.getString(R.string.share_title, appName);
			String content = context.getString(R.string.share_body, appName,
					context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void showRestoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.attention);
		builder.setMessage(getText(R.string.restore_tips));
		// Only the positive button starts the restore. The null negative listener just closes the
		// dialog.
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RestoreTask task = new RestoreTask();
						task.execute();
					}
				});

		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}

	/**
	 * Kept in a field so dismissRestoreProgressDialog can reach the same dialog; a new one is
	 * created for each restore.
	 */
	private ProgressDialog mRestoreProgressDialog;

	private void showRestoreProgressDialog() {
		// Skips showing when the activity is finishing, and catches failures from show(), so a
		// restore started just before leaving does not crash.
		if (!isFinishing()) {
			try {
				mRestoreProgressDialog = new ProgressDialog(this);
				mRestoreProgressDialog.setTitle(R.string.app_name);
				mRestoreProgressDialog.setMessage(getText(R.string.restore_message));
				mRestoreProgressDialog.setCancelable(false);
				mRestoreProgressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void dismissRestoreProgressDialog() {
		if (!isFinishing()) {
			try {
				// The null check covers a restore where the progress dialog was never created, for
				// example because the activity was finishing.
				if (mRestoreProgressDialog != null
						&& mRestoreProgressDialog.isShowing()) {
					mRestoreProgressDialog.dismiss();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread around the background call, so the
	 * progress dialog brackets the data re-enable. The success toast is shown once the background
	 * call returns without throwing.
	 */
	private class RestoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DeviceControler.forceEnableMobileData(getBaseContext());
			return null;
		}

		@Override
		protected void onPreExecute() {
			showRestoreProgressDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissRestoreProgressDialog();
			Toast.makeText(getBaseContext(), R.string.restore_success,
					Toast.LENGTH_LONG).show();
		}

	}
}
