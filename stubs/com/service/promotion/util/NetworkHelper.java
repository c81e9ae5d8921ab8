package com.service.promotion.util;

import android.content.Context;

import com.google.utils.NetworkUtil;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) network check.
 */
public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
