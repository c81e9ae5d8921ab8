/*
 * Sets up process-wide state: the base context and the data provider are registered as soon as a
 * context is attached, before onCreate runs. onCreate then initialises a vendor SDK, logging, the
 * startup helpers and the battery monitor singleton, and starts the mobile-data listener service.
 */
package com.beldelin.dodo;

import android.app.Application;
import android.content.Context;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.core.BatteryMonitor;
import com.beldelin.dodo.core.ListenerServices;
import com.beldelin.dodo.database.DataProvider;
import com.beldelin.dodo.startup.StartupConfig;
import com.beldelin.dodo.startup.StartupResources;
import com.beldelin.dodo.startup.StartupState;
import com.beldelin.logging.Logger;

public class BatteryApp extends Application {
	public BatteryApp() {
	}

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		AppContext.init(base);
		DataProvider.init(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Any exception from the vendor SDK is swallowed so the remaining startup steps still run.
		try {
			com.vendor.sdk.SdkInitializer.init(this);
		} catch (Exception e) {
		}
		Logger.init("dodo", false);
		StartupConfig.init();
		StartupResources.init();
		StartupState.init();
		// The returned instance is discarded; the call is kept only for what getInstance does on
		// first use.
		BatteryMonitor.getInstance();
		ListenerServices.start(this);
		Logger.logMessage("BatteryApp: #-------onCreate-------#");
	}
}
