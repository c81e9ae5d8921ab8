package com.flurry.android;

import android.content.Context;

import com.google.utils.LogHelper;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent, which can't be had. Nothing is sent
 * anywhere: sessions and page views are only logged.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored; Flurry uses it to identify the app.
	 */
	public static void onStartSession(Context context, String apiKey) {
		LogHelper.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		LogHelper.d(TAG, "page view");
	}

	public static void onEndSession(Context context) {
		LogHelper.d(TAG, "end session " + context.getClass().getSimpleName());
	}
}
