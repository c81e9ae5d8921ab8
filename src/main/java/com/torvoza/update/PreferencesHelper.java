/*
 * Defines the SharedPreferences key names and file names shared by the update code. Two accessors
 * open a private preferences file, either the main "localConfig" file or a named one, and return
 * null for a null context. Many KEY_ and PARAMETER_ constants carry the same string, for example
 * KEY_POLICY_ID and PARAMETER_POLICY_ID are both "policyId". Either name therefore addresses the
 * same stored entry, and changing one value without the other splits readers from writers.
 */
package com.torvoza.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesHelper {


	public final static String KEY_ALPHA_KEY = "alpha_key";
	public final static String KEY_ALPHA_CONFIG = "alpha_config";
	public final static String KEY_MAIN_CONFIG = "main_config";
	public final static String KEY_FULL_KEY = "full_key";
	public final static String KEY_ABOUT_KEY = "about_key";

	public final static String KEY_POLICY_VERSION = "policyVersion";
	public final static String KEY_POLICY_ID = "policyId";
	public final static String KEY_UPDATE_CONFIG = "update_config";
	public final static String KEY_FULL_CONFIG = "full_config";
	public final static String KEY_ABOUT_CONFIG = "about_config";
	public final static String KEY_RECORD_RESULT = "recordResult";
	public final static String KEY_CLIENT_GUID = "client_guid";


	public final static String LAST_CHECKUPDATE_TIME_KEY = "last_checkupdate_time";
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day. It is computed in int arithmetic, which fits below
	 * Integer.MAX_VALUE before widening to long.
	 */
	public static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000;
	public static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

	public static final String KEY_KEY = "key";
	public static final String KEY_EXPIRE_TIME = "expire_time";

	/**
	 * Passed as fileName to the two-argument getPreferences. AlpSharedContext reads update ids and
	 * versions from this file, and promote values from PROMOTE_PREF_FILE.
	 */
	public static final String UPDATE_PREF_FILE = "update_service_config";
	public static final String KEY_UPDATESERVICE_KEY = "update_key";

	public static final String PROMOTE_PREF_FILE = "promote_service_config";
	public static final String KEY_PROMOTE_CONFIG = "promotion_config";

	public static final String PARAMETER_ABOUT_CONFIG = "about_config";
	/**
	 * The short keys "aId"/"aV", "fcId"/"fcV", "uId"/"uV" and "pId"/"pV" are the entries
	 * AlpSharedContext reads as ids and versions. Renaming them silently resets those values to 0.
	 */
	public static final String PARAMETER_ABOUT_ID = "aId";
	public static final String PARAMETER_ABOUT_KEY = "about_key";
	public static final String PARAMETER_ABOUT_VERSION = "aV";
	public static final String PARAMETER_ALPHA_CONFIG = "alpha_config";
	public static final String PARAMETER_ALPHA_KEY = "alpha_key";
	public static final String PARAMETER_CHANNEL_ID = "channel_id";
	public static final String PARAMETER_CLIENT_GUID = "client_guid";
	public static final String PARAMETER_DEFAULT_AD_CONTENT = "defaultAdContent";
	public static final String PARAMETER_DEFAULT_AD_ICON = "defaultAdIcon";
	public static final String PARAMETER_EXPIRE_TIME = "expired";
	public static final String PARAMETER_FULL_SCREEN_CONFIG = "full_config";
	public static final String PARAMETER_FULL_SCREEN_ID = "fcId";
	public static final String PARAMETER_FULL_SCREEN_KEY = "full_key";
	public static final String PARAMETER_FULL_SCREEN_VERSION = "fcV";
	public static final String PARAMETER_IS_NEWUSER = "is_new_user";
	public static final String PARAMETER_IS_SHOW_DEFAULT_AD = "isShowDefaultAd";
	public static final String PARAMETER_IS_TEST_MODE = "isTestMode";
	public static final String PARAMETER_KEY = "key";
	public static final String PARAMETER_MAIN_CONFIG = "main_config";
	public static final String PARAMETER_POLICY_ID = "policyId";
	public static final String PARAMETER_POLICY_VERSION = "policyVersion";
	public static final String PARAMETER_PROMOTE_CONFIG = "promotion_config";
	public static final String PARAMETER_PROMOTE_ID = "pId";
	public static final String PARAMETER_PROMOTE_SERVICE_KEY = "promote_key";
	public static final String PARAMETER_PROMOTE_VERSION = "pV";
	public static final String PARAMETER_RECORD_RESULT = "record_result";
	public static final String PARAMETER_SPEICAL_CONFIG = "speical_config";
	public static final String PARAMETER_UPDATED_TIME = "updated_time";
	public static final String PARAMETER_UPDATE_CONFIG = "update_config";
	public static final String PARAMETER_UPDATE_ID = "uId";
	public static final String PARAMETER_UPDATE_SERVICES = "updateSerives";
	public static final String PARAMETER_UPDATE_SERVICE_KEY = "update_key";
	public static final String PARAMETER_UPDATE_VERSION = "uV";

	public static SharedPreferences getPreferences(Context context) {
		// Always opens the same fixed file name, so every caller shares one store. MODE_PRIVATE
		// keeps it readable only by this app.
		return context == null ? null : context.getSharedPreferences("localConfig", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferences(Context context, String fileName) {
		// A null or empty fileName returns null instead of opening a file.
		return context == null || TextUtils.isEmpty(fileName) ? null : context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}


}
