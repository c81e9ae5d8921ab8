/*
 * Shows the promote dialog when a promote notification is tapped, using the ShowInfo that
 * showNotification put into the intent under "config".
 */
package com.torvoza.update.promote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PromoteActivity extends Activity {
	private ShowInfo showInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		showInfo = (ShowInfo) intent.getSerializableExtra("config");
		try {
			PromoteReminder.remindDialog(PromoteActivity.this, showInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
