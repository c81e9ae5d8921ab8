/*
 * Keeps the stored list of network-using apps in step with package broadcasts: an install adds a
 * record, a removal deletes one, and an upgrade refreshes an existing record or falls back to the
 * install path. Each handler takes the package name from the broadcast's data URI and works
 * through the shared DataManager instance. This app's own package is never recorded.
 */
package com.calvetec.savior.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvetec.savior.database.DataManager;
import com.calvetec.savior.manager.LocalAppScaner;
import com.calvetec.savior.model.InternetApp;
import com.google.utils.LogHelper;

public class AppRecorder extends BroadcastReceiver {
	private final String TAG = AppRecorder.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.d(TAG, "Battery Saver : action=" + action);
		// During an upgrade the platform also sends REMOVED and ADDED with EXTRA_REPLACING set to
		// true. Skipping those keeps the stored record, and its state, alive until REPLACED
		// arrives and handleUpdate refreshes it.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			String pkgName = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
					false);
			if (!replacing) {
				handleInstall(context, pkgName);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String pkgName = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
					false);
			if (!replacing) {
				handleRemove(context, pkgName);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			String pkgName = intent.getData().getSchemeSpecificPart();
			handleUpdate(context, pkgName);
		}
	}

	/**
	 * Deletes by package name only. No package lookup is made, because the broadcast reports the
	 * package as already removed.
	 */
	protected void handleRemove(Context context, String pkgName) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.deleteInternetAppByPkgName(pkgName);
	}

	protected void handleInstall(Context context, String pkgName) {
		LogHelper.d(TAG, "==>handleInstall,pkgName=" + pkgName);
		DataManager dataManager = DataManager.getInstance();
		PackageManager packageManager = context.getPackageManager();
		try {
			// Throws NameNotFoundException if the package is gone again by the time the broadcast
			// is handled. The catch below then prints the error and nothing is stored.
			PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES
					| PackageManager.GET_PERMISSIONS | PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
			// Packages rejected by isInternetPackage, and this app's own package, are ignored
			// without any database change.
			if (LocalAppScaner.isInternetPackage(pkgInfo) && !context.getPackageName().equals(pkgName)) {
				LogHelper.d(TAG, pkgName + " is internet application.");
				InternetApp newApp = new InternetApp(pkgName, packageManager);
				newApp.loadNameAndIconSync(packageManager);
				boolean isAllowed = LocalAppScaner.isNetworkAllowDefalut(newApp
						.getPackageName());
				// A new record starts in state 2 when isNetworkAllowDefalut accepts the package
				// name, and in state 0 otherwise.
				if (isAllowed) {
					newApp.setAppState(2);
				} else {
					newApp.setAppState(0);
				}
				dataManager.insertInternetApp(newApp);
			}
		} catch (PackageManager.NameNotFoundException exp) {
			exp.printStackTrace();
		}
	}

	protected void handleUpdate(Context context, String pkgName) {
		LogHelper.d(TAG, "==>handleUpdate,pkgName=" + pkgName);
		DataManager dataManager = DataManager.getInstance();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES
					| PackageManager.GET_PERMISSIONS | PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
			if (LocalAppScaner.isInternetPackage(pkgInfo) && !context.getPackageName().equals(pkgName)) {
				LogHelper.d(TAG, pkgName + " is internet application.");
				// Apps not already in the database are recorded as a new install. Stored apps keep
				// their state; only the name, icon and update flag are refreshed.
				InternetApp oldApp = dataManager.queryInternetAppByPkgName(pkgName);
				if (oldApp != null) {
					oldApp.loadNameAndIconSync(packageManager);
					oldApp.setUpdate(false);
					dataManager.updateInternetApp(oldApp);
				} else {
					// handleInstall repeats the package lookup and the same two checks before
					// inserting, so the record is built exactly as for a fresh install.
					handleInstall(context, pkgName);
				}
			}
		} catch (PackageManager.NameNotFoundException exp) {
			exp.printStackTrace();
		}
	}

}
