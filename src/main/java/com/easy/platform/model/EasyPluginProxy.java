/*
 * Holds one plugin's package name and texts and acts on it through the package manager. It gives
 * the plugin's icon when installed, opens the plugin or its market page, and builds a one-line
 * debug description.
 */
package com.easy.platform.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.utils.LogHelper;
import com.telnotra.plugin.utils.ApkUtil;

/**
 * One tool app of the plugin list.
 */
public class EasyPluginProxy {
	private static final String TAG = "EasyPluginProxy";
	private final Context mContext;
	private final String mPackageName;
	private final String mTitle;
	private final String mSummary;

	public EasyPluginProxy(Context context, String packageName, String title, String summary) {
		mContext = context;
		mPackageName = packageName;
		mTitle = title;
		mSummary = summary;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSummary() {
		return mSummary;
	}

	/** The installed app's icon, or null when it is not installed. */
	public Drawable getIconDrawable() {
		return ApkUtil.getAppIconDrawable(mContext, mPackageName);
	}

	/** Opens the app when it can be launched, else its market page. */
	public void clickPlugin() {
		// Null when the package is not installed or has no launcher activity.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mPackageName);
		if (intent == null) {
			// market: URIs need an installed app store to handle them; with none, startActivity
			// throws and the catch below logs it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName));
		}
		// Required because mContext may be a non-Activity context, such as the application context
		// that EasyPluginCenter passes in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogHelper.e(TAG, "can't open " + mPackageName);
		}
	}

	public String dump() {
		return mTitle + " (" + mPackageName + "): " + mSummary + ", installed=" + ApkUtil.isInstalled(mContext, mPackageName);
	}
}
