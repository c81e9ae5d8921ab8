/*
 * Caches the packages that answer the home intent. initHomePackages must run before isHomePackage
 * can return true for any package, and running it again replaces the whole set.
 */
package com.calvetec.savior.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages of the installed home screens, so that going home is not taken for an app launch.
 */
public class HomeIntentUtil {
	private static final Set<String> sHomePackages = new HashSet<String>();

	public static void initHomePackages(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The lock is held across both the clear and the refill, so a concurrent lookup never sees
		// a half-built set.
		synchronized (sHomePackages) {
			sHomePackages.clear();
			for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
				sHomePackages.add(info.activityInfo.packageName);
			}
		}
	}

	public static boolean isHomePackage(String packageName) {
		synchronized (sHomePackages) {
			return packageName != null && sHomePackages.contains(packageName);
		}
	}
}
