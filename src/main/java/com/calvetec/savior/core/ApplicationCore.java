/*
 * Application subclass that brings up the app's managers once per process and supplies the
 * crash-report settings its crash-reporting base class asks for. The constructor stores the
 * instance in a static field. onCreate starts the plugin layer, runs init and then notifies
 * PSSCenter. getCrashResources builds the dialog and email texts from string resources plus the
 * package version name.
 */
package com.calvetec.savior.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calvetec.savior.ads.PSSCenter;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.database.DataProvider;
import com.calvetec.savior.exception.CrashReportingApplication;
import com.calvetec.savior.manager.AdvancedSetting;
import com.calvetec.savior.manager.AggressiveSetting;
import com.calvetec.savior.manager.BrightnessManager;
import com.calvetec.savior.manager.ConfigManager;
import com.calvetec.savior.manager.ExtremeSetting;
import com.calvetec.savior.manager.NotificationManager;
import com.calvetec.savior.manager.ScheduleManager;
import com.calvetec.savior.manager.StrategyLoader;
import com.calvetec.savior.manager.StrategyManager;
import com.calvetec.savior.manager.TrackManager;
import com.calvetec.savior.manager.WIFIConnectManager;
import com.calvetec.savior.utils.HomeIntentUtil;
import com.easy.battery.saver.R;
import com.easy.platform.EasyPluginCenter;
import com.google.utils.LogHelper;
import com.task.killer.manage.TaskManager;

public class ApplicationCore extends CrashReportingApplication {

	private static ApplicationCore sInstance;

	/**
	 * The instance is set in the constructor rather than in onCreate, so getInstance already
	 * returns this object while onCreate is still running.
	 */
	public ApplicationCore() {
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Any Throwable from plugin start-up is printed and swallowed, so init and PSSCenter still
		// run.
		try {
			EasyPluginCenter.init(ApplicationCore.this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		init(ApplicationCore.this);
		PSSCenter.onAppCreate(this);
	}

	/**
	 * Public and static, so it can be run with any Context. Every call passes
	 * context.getApplicationContext() rather than the caller's context. The steps run in the
	 * listed order: the debug flag is set first, and DataProvider is set up before DataManager.
	 */
	public static void init(Context context) {
		LogHelper.setDebug(isDebuggable(context.getApplicationContext()));
		StrategyLoader.init(context.getApplicationContext());
		TrackManager.init(context.getApplicationContext());
		AggressiveSetting.init(context.getApplicationContext());
		AdvancedSetting.init(context.getApplicationContext());
		ExtremeSetting.init(context.getApplicationContext());

		DataProvider.init(context.getApplicationContext());
		DataManager.init(context.getApplicationContext());

		ConfigManager.init(context.getApplicationContext());
		ScheduleManager.init(context.getApplicationContext());
		StrategyManager.init(context.getApplicationContext());

		BrightnessManager.init(context.getApplicationContext());

		HomeIntentUtil.initHomePackages(context.getApplicationContext());
		NotificationManager.init(context.getApplicationContext());
		WIFIConnectManager.init(context.getApplicationContext());
		TaskManager.init(context.getApplicationContext());
		// TrackManager was initialised near the top of this method, before its instance records
		// this start-up action.
		TrackManager.getInstance().recordAction(
				"Application " + "onCreate");
	}

	@Override
	public String getReportEmail() {
		// Fallback address, kept only if reading the crash_report_email string resource throws.
		String reportEmail = "crash-reports@app-support.example";
		try {
			reportEmail = getString(R.string.crash_report_email);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return reportEmail;
	}

	@Override
	public Bundle getCrashResources() {
		Bundle crashResources = new Bundle();
		// The subject is crash_report_email_subject formatted with the app name, a space and the
		// version text. For example, an app named Saver at versionName 3.1 yields the argument
		// "Saver v3.1".
		crashResources.putString("RES_EMAIL_SUBJECT", getString(
				R.string.crash_report_email_subject, getString(R.string.app_name)
						+ " " + getVersionName()));
		crashResources.putString("RES_EMAIL_TEXT", getString(R.string.crash_report_email_text));
		crashResources.putString("RES_DIALOG_TITLE", getString(R.string.crash_report_dialog_title));
		crashResources.putString("RES_DIALOG_TEXT", getString(R.string.crash_report_dialog_text));
		crashResources.putString("RES_BUTTON_REPORT", getString(R.string.crash_report_btn_report));
		crashResources.putString("RES_BUTTON_CANCEL", getString(R.string.crash_report_btn_exit));
		crashResources.putString("RES_BUTTON_RESTART", "");
		crashResources.putInt("RES_DIALOG_ICON", R.drawable.icon);
		return crashResources;
	}

	/**
	 * Returns "v" followed by the package's versionName, or an empty string if this package cannot
	 * be looked up.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			versionName = "v" + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static ApplicationCore getInstance() {
		return sInstance;
	}
}
