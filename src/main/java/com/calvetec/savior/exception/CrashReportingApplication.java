/*
 * Hands this application to the ErrorReporter singleton during onCreate and gives it the address
 * from getReportEmail, so a subclass must be able to answer getReportEmail that early. The saved
 * report always lives under the app's private files directory.
 */
package com.calvetec.savior.exception;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.io.File;

/**
 * Application base that installs ErrorReporter as the process-wide crash handler. Subclasses give
 * the report address and the texts that CrashReportDialogActivity shows.
 */
public abstract class CrashReportingApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ErrorReporter errorReporter = ErrorReporter.getInstance();
		errorReporter.init(this);
		errorReporter.setReportEmail(getReportEmail());
	}

	public abstract String getReportEmail();

	/**
	 * Keys RES_EMAIL_SUBJECT, RES_EMAIL_TEXT, RES_DIALOG_TITLE, RES_DIALOG_TEXT, RES_BUTTON_REPORT,
	 * RES_BUTTON_CANCEL, RES_BUTTON_RESTART ("" for none) and RES_DIALOG_ICON.
	 */
	public abstract Bundle getCrashResources();

	/**
	 * True when the manifest marks the app debuggable, read from the FLAG_DEBUGGABLE bit of the
	 * application flags.
	 */
	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Called on the crashing thread before the report is written.
	 */
	public void onCrashed(Thread thread, Throwable throwable) {
	}

	public File getCrashReportFile() {
		// Always files/crash/crash_report.txt in internal storage. The crash directory is not
		// created here.
		return new File(new File(getFilesDir(), "crash"), "crash_report.txt");
	}
}
