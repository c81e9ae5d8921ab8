package com.service.promotion.util.tracker;

import android.app.Application;
import android.content.Context;

import com.google.utils.LogHelper;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) Google Analytics tracker. Nothing is
 * sent anywhere: sessions and events are only logged.
 */
public class PromotionTrackerHelper {
	private static final String TAG = "PromotionTracker";
	private static String sSession;

	public static void init(Application application, boolean debug) {
		LogHelper.d(TAG, "init");
	}

	public static void changeSession(Context context, String sessionName, String gaAccountId) {
		sSession = sessionName + " (" + gaAccountId + ")";
	}

	public static void trackEvent(String category, String action, String label, int value) {
		LogHelper.d(TAG, sSession + ": " + category + "/" + action + "/" + label + "=" + value);
	}

	public static void disPatch() {
		LogHelper.d(TAG, "dispatch " + sSession);
	}
}
