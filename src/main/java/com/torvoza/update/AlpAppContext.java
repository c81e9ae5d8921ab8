/*
 * Reads the app's package name, version code and version name from PackageManager when
 * constructed. It also resolves a channel id that is cached in a static field and kept in
 * SharedPreferences via PreferencesHelper. When nothing is stored, the channel id falls back to
 * getPackageName, which prefers a manifest meta-data value over the real package name. The static
 * helpers write a given id, or the cached one, back to preferences.
 */
package com.torvoza.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.utils.LogHelper;

public class AlpAppContext {

	private Context context;
	private String packageName;
	/**
	 * The defaults of 0 and "1.0.0" remain if the context is null or the package lookup fails.
	 */
	private int versionCode = 0;
	private String versionName = "1.0.0";
	/**
	 * This is static, so it is shared by all instances. Once it is non-empty it stays set for the
	 * life of the process.
	 */
	private static String channelId = "";

	public AlpAppContext(Context context) {

		if (context != null) {
			this.context = context;
			this.packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = pm.getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					versionCode = packageInfo.versionCode;
					versionName = packageInfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Looks in three places: the static cache, then the stored "channel_id", then the package
	 * name. Whatever it finds is cached, so preference changes made later are not seen by this
	 * process.
	 */
	public String getChannelId() {
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}

		SharedPreferences preferences = PreferencesHelper
				.getPreferences(context);
		if (preferences != null) {
			channelId = preferences.getString("channel_id", "");
		}
		if (TextUtils.isEmpty(channelId)) {
			// The fallback is cached in memory but is not saved to preferences until
			// recordCurrentChannelId is called.
			channelId = getPackageName();
		}
		return channelId;
	}

	public String getPackageName() {
		String currentPackageName = packageName;
		try {
			if (context != null) {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(currentPackageName,
								PackageManager.GET_META_DATA);
				// A non-empty "com.beta.ads.PACKAGE" meta-data value overrides the package name.
				// With a null context, the result is the null packageName.
				if (appInfo != null && appInfo.metaData != null) {
					String deffPackageName = appInfo.metaData
							.getString("com.beta.ads.PACKAGE");
					if (!TextUtils.isEmpty(deffPackageName)) {
						currentPackageName = deffPackageName;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.i("AdsSDK", e.getMessage());
		}
		return currentPackageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
	
	public static void recordChannelId(Context context, String channelId) {
		if (context != null && !TextUtils.isEmpty(channelId)) {
			SharedPreferences preferences = PreferencesHelper
					.getPreferences(context);
			if (preferences != null) {
				// commit writes synchronously and blocks until the write is done. Null or empty
				// ids never reach this point.
				preferences.edit().putString("channel_id", channelId).commit();
			}
		}

	}

	/**
	 * Saves whatever the static field holds, which is empty until getChannelId has run.
	 * recordChannelId then ignores that empty value.
	 */
	public static void recordCurrentChannelId(Context context) {
		if (context != null)
			recordChannelId(context, channelId);
	}
}
