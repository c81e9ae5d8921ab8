/*
 * A dialog for one package, named by the EXTRA_PACKAE_NAME extra. Either button stores the user's
 * choice on that package's InternetApp row in DataManager, the connect button also turns Wi-Fi and
 * mobile data on, and then the dialog closes.
 */
package com.calvetec.savior.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvetec.savior.control.DeviceControler;
import com.calvetec.savior.core.BaseActivity;
import com.calvetec.savior.core.BaseIntent;
import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.model.InternetApp;
import com.easy.battery.saver.R;

/**
 * Asked by the super power mode when an app that uses the network starts while the network is
 * off: connect brings Wi-Fi and mobile data back, ignore leaves them off. The answer is kept for the
 * app (state 2 connect, 1 ignore), so the mode acts on it at the app's next start without asking.
 */
public class AppLaunchDialogActivity extends Activity implements View.OnClickListener {
	/**
	 * Read once in onCreate. Every click looks up the row by this name.
	 */
	private String mPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_launch_dialog);
		setTitle(R.string.app_launch_control_title);
		mPackageName = getIntent().getStringExtra(BaseIntent.EXTRA_PACKAE_NAME);
		((TextView) findViewById(R.id.message)).setText(getString(R.string.tips_connect_network,
				BaseActivity.getAppName(this, mPackageName)));
		findViewById(R.id.btn_allow).setOnClickListener(this);
		findViewById(R.id.btn_ignore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not the allow button counts as ignore.
		boolean connect = v.getId() == R.id.btn_allow;
		InternetApp app = DataManager.getInstance().queryInternetAppByPkgName(mPackageName);
		// If the package has no row, nothing is stored. The network is still turned on if connect
		// was chosen.
		if (app != null) {
			app.setAppState(connect ? 2 : 1);
			DataManager.getInstance().updateInternetApp(app);
		}
		if (connect) {
			// The choice is saved before the radios are turned on, so the stored state already
			// reflects the answer when the network changes.
			DeviceControler.forceEnableWifi(this);
			DeviceControler.forceEnableMobileData(this);
		}
		finish();
	}
}
