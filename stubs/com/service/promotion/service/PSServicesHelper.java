package com.service.promotion.service;

import android.app.Activity;

import com.google.utils.LogHelper;

/**
 * Stand-in for PSServicesHelper of the promotion SDK (com.service.promotion), which can't be had.
 * Its promotion service, top-apps screen and ads are not rebuilt: each call is only logged.
 */
public class PSServicesHelper {
	private static final String TAG = "PSServicesHelper";
	private static String sTopAppThemeType;

	public static void appInit(int iconResId, int defaultAdResId) {
		LogHelper.d(TAG, "appInit");
	}

	public static void setUseDophinTopApp(boolean use) {
		LogHelper.d(TAG, "use dolphin top app: " + use);
	}

	public static void start(Activity activity) {
		LogHelper.d(TAG, "start from " + activity.getClass().getSimpleName());
	}

	public static void setTopAppThemeType(String themeType) {
		sTopAppThemeType = themeType;
	}

	public static void handleTopAppClickEvent(Activity activity, boolean startPromotedApp) {
		LogHelper.d(TAG, "top apps clicked, theme " + sTopAppThemeType + ", start promoted app: " + startPromotedApp);
	}

	public static void refreshNewIconVisibility() {
		LogHelper.d(TAG, "refreshNewIconVisibility");
	}
}
