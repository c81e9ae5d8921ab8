/*
 * Forwards the installed-package check to com.telnotra.plugin.utils.ApkUtil.
 */
package com.easy.platform.util.apk;

import android.content.Context;

public class ApkUtil {

	public static boolean isInstalled(Context context, String packageName) {
		return com.telnotra.plugin.utils.ApkUtil.isInstalled(context, packageName);
	}
}
