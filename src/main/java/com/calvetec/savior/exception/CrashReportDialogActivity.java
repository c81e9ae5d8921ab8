/*
 * Reads the report file path and the recipient address from the launching intent, then shows a
 * dialog that back or an outside touch cannot dismiss. Both buttons end in finishReport, which
 * deletes the report file and closes the activity. The report button first builds an email intent
 * holding the report text and hands it to a chooser. Every dialog string, the icon and the email
 * texts come from the Bundle that the CrashReportingApplication subclass returns.
 */
package com.calvetec.savior.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.utils.FileUtil;

import java.io.File;

/**
 * Shown after a crash: the report button mails the saved report to the report address, the other
 * button drops it. The texts come from the application's getCrashResources.
 */
public class CrashReportDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String reportFileName = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_FILE_NAME);
		final String reportEmail = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_EMAIL);
		// The cast throws ClassCastException unless the manifest's application class extends
		// CrashReportingApplication.
		final Bundle res = ((CrashReportingApplication) getApplication()).getCrashResources();
		new AlertDialog.Builder(this)
				.setIcon(res.getInt("RES_DIALOG_ICON"))
				.setTitle(res.getString("RES_DIALOG_TITLE"))
				.setMessage(res.getString("RES_DIALOG_TEXT"))
				.setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no file name the mail carries only the introductory text. The file
						// is read in full here, before finishReport deletes it.
						String report = reportFileName == null ? "" : FileUtil.readFile(new File(reportFileName));
						Intent send = new Intent(Intent.ACTION_SEND);
						// The email MIME type steers the chooser toward mail apps.
						send.setType("message/rfc822");
						// EXTRA_EMAIL expects a String array, so the single address is wrapped in
						// one.
						send.putExtra(Intent.EXTRA_EMAIL, new String[] { reportEmail });
						send.putExtra(Intent.EXTRA_SUBJECT, res.getString("RES_EMAIL_SUBJECT"));
						send.putExtra(Intent.EXTRA_TEXT, res.getString("RES_EMAIL_TEXT") + "\n\n" + report);
						// The report is already copied into the intent as a string, so deleting
						// the file right after does not affect the mail.
						startActivity(Intent.createChooser(send, res.getString("RES_BUTTON_REPORT")));
						finishReport(reportFileName);
					}
				})
				.setNegativeButton(res.getString("RES_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishReport(reportFileName);
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Runs for either button: it removes the saved report without checking the delete result, then
	 * closes the screen.
	 */
	private void finishReport(String reportFileName) {
		if (reportFileName != null) {
			new File(reportFileName).delete();
		}
		finish();
	}
}
