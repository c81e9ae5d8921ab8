package com.service.promotion.util.apk;

import android.content.Context;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) ApkUtil: the caller's package name.
 */
public class ApkUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
