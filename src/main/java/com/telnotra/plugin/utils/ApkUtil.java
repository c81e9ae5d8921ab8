/*
 * Package queries for the plugins: installed checks go through PromoteReminder and icons through
 * the package manager.
 */
package com.telnotra.plugin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.torvoza.update.promote.PromoteReminder;

public class ApkUtil {

	public static boolean isInstalled(Context context, String packageName) {
		return PromoteReminder.isPackageInstalled(context, packageName);
	}

	/** The installed package's icon, or null when it is not installed. */
	public static Drawable getAppIconDrawable(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
