/*
 * Reads the promoted package from the stored spec and keeps the installed flag as a text file,
 * both through SdcardRemoveAdStore.
 */
package com.easy.remove.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What RemoveAdsUtil asks of the synced spec: the spec is a JSON object whose "package_name" names
 * the app to promote. The installed flag marks that the user took up the offer from one of the
 * apps sharing the SD card store.
 */
public class RemoveAdsInterface {
	private static final String KEY_PACKAGE_NAME = "package_name";
	private static final String INSTALLED_FLAG_FILE = "promote_installed";

	/** The promoted package, or "" while no spec is stored. */
	public static String getPromotePackageName() {
		try {
			// A missing key gives ""; with no stored spec the text is not a JSON object, so
			// parsing throws.
			return new JSONObject(SdcardRemoveAdStore.getCachedRemoveAdsSpec()).optString(KEY_PACKAGE_NAME);
		} catch (JSONException e) {
			return "";
		}
	}

	public static void setPromotePackageInstalledFlag(boolean installed) {
		SdcardRemoveAdStore.write(INSTALLED_FLAG_FILE, String.valueOf(installed));
	}

	public static boolean isPromotePackageInstalledFrom2Easy() {
		// Only the text true, in any letter case, reads as true, so a missing file gives false.
		return Boolean.parseBoolean(SdcardRemoveAdStore.read(INSTALLED_FLAG_FILE));
	}
}
