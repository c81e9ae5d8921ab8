/*
 * Forwards the plugins' network check to com.google.utils.NetworkUtil.
 */
package com.telnotra.plugin.utils;

import android.content.Context;

import com.google.utils.NetworkUtil;

public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
