package com.google.android.apps.analytics;

import android.content.Context;

import com.google.utils.LogHelper;

/**
 * Stand-in for the old Google Analytics SDK's GoogleAnalyticsTracker, which can't be had. Nothing
 * is sent anywhere: sessions and page views are only logged.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		LogHelper.d(TAG, "start session " + accountId);
	}

	public void trackPageView(String page) {
		LogHelper.d(TAG, "page view " + page);
	}

	/**
	 * Does nothing here, unlike the real tracker, where true turns on debug logging.
	 */
	public void setDebug(boolean debug) {
	}

	public void dispatch() {
		LogHelper.d(TAG, "dispatch");
	}

	public void stopSession() {
		LogHelper.d(TAG, "stop session");
	}
}
