/*
 * Takes a one-time snapshot of persisted client state when constructed. It reads the main
 * preferences file (client GUID, new-user flag, policy, record flag, last check time, full-screen
 * and about ids and versions), plus the update and promote files. Getters return this snapshot, so
 * later writes, including markAsOldUser, only show up in new instances. A null context leaves
 * every field at its default: null GUID, "1" for new user, zeros and false.
 */
package com.torvoza.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AlpSharedContext {

	// Alpha全局配置参数
	private String clientGuid;
	private int policyVersion;
	private int policyId;
	private boolean recordResult;
	private long lastUpdateCheckTime;
	private SharedPreferences preferences;
	/**
	 * Stays "1" unless the stored value says otherwise. markAsOldUser stores "0".
	 */
	private String newUser = "1";

	// 全屏广告相关参数
	private int fullScreenId;
	private int fullScreenVersion;

	private int aboutId;
	private int aboutVersion;

	// 更新相关参数
	private int updateId;
	private int updateVersion;
	private SharedPreferences updatePreferences;

	// 推广相关参数
	private int promoteId;
	private int promoteVersion;
	private SharedPreferences promotePreferences;

	public AlpSharedContext(Context context) {
		if (context != null) {
			// get alpha service parameters
			if (preferences == null) {
				preferences = PreferencesHelper.getPreferences(context);
			}

			String clientGUID = null;

			if (preferences != null) {
				clientGUID = preferences.getString(PreferencesHelper.KEY_CLIENT_GUID, null);
				// On first run a random UUID is generated and committed synchronously. Every later
				// instance then reads the same GUID.
				if (null == clientGUID) {
					if (preferences != null) {
						clientGUID = UUID.randomUUID().toString();
						preferences.edit().putString(PreferencesHelper.KEY_CLIENT_GUID, clientGUID).commit();
					}
				}
				// Passing the generated GUID as the default keeps the field non-null even if the
				// commit did not persist.
				clientGuid = preferences.getString(PreferencesHelper.KEY_CLIENT_GUID, clientGUID);
				newUser = preferences.getString(PreferencesHelper.PARAMETER_IS_NEWUSER, newUser);
				policyId = preferences.getInt(PreferencesHelper.KEY_POLICY_ID, 0);
				policyVersion = preferences.getInt(PreferencesHelper.KEY_POLICY_VERSION, 0);
				recordResult = preferences.getBoolean(PreferencesHelper.PARAMETER_RECORD_RESULT, false);
				// Reads 0 when no check time has ever been stored.
				lastUpdateCheckTime = preferences.getLong(PreferencesHelper.LAST_CHECKUPDATE_TIME_KEY, 0);

				fullScreenId = preferences.getInt(PreferencesHelper.PARAMETER_FULL_SCREEN_ID, 0);
				fullScreenVersion = preferences.getInt(PreferencesHelper.PARAMETER_FULL_SCREEN_VERSION, 0);

				aboutId = preferences.getInt(PreferencesHelper.PARAMETER_ABOUT_ID, 0);
				aboutVersion = preferences.getInt(PreferencesHelper.PARAMETER_ABOUT_VERSION, 0);
			}
			// get update service parameters
			if (updatePreferences == null) {
				// Update and promote values come from their own files, not the main one. Missing
				// keys read as 0.
				updatePreferences = PreferencesHelper.getPreferences(context, PreferencesHelper.UPDATE_PREF_FILE);
			}

			if (updatePreferences != null) {
				updateId = updatePreferences.getInt(PreferencesHelper.PARAMETER_UPDATE_ID, 0);
				updateVersion = updatePreferences.getInt(PreferencesHelper.PARAMETER_UPDATE_VERSION, 0);
			}
			// get promote service parameters
			if (promotePreferences == null) {
				promotePreferences = PreferencesHelper.getPreferences(context, PreferencesHelper.PROMOTE_PREF_FILE);
			}

			if (promotePreferences != null) {
				promoteId = promotePreferences.getInt(PreferencesHelper.PARAMETER_PROMOTE_ID, 0);
				promoteVersion = promotePreferences.getInt(PreferencesHelper.PARAMETER_PROMOTE_VERSION, 0);
			}
		}

	}

	/**
	 * get the id of about configuration.
	 */
	public int getAboutId() {
		return this.aboutId;
	}

	/**
	 * get the version of about configuration.
	 */
	public int getAboutVersion() {
		return this.aboutVersion;
	}

	public String getClientGuid() {
		return clientGuid;
	}

	/**
	 * get the id of full-screen configuration.
	 */
	public int getFullScreenId() {
		return this.fullScreenId;
	}

	/**
	 * get the version of full-screen configuration.
	 */
	public int getFullScreenVersion() {
		return this.fullScreenVersion;
	}

	public long getLastUpdateCheckTime() {
		return this.lastUpdateCheckTime;
	}

	public int getPolicyId() {
		return policyId;
	}

	public int getPolicyVersion() {
		return policyVersion;
	}

	/**
	 * get the id of promote configuration.
	 */
	public int getPromoteId() {
		return this.promoteId;
	}

	/**
	 * get the version of promote configuration.
	 */
	public int getPromoteVersion() {
		return this.promoteVersion;
	}

	/**
	 * The mapping is inverted: a true recordResult gives "0", and a false or absent one gives "1".
	 */
	public String getRecordInfo() {
		String returndata = "1";
		if (recordResult) {
			returndata = "0";
		}
		return returndata;
	}

	/**
	 * Not persisted. It returns the current wall-clock milliseconds on every call.
	 */
	public long getTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * get the id of update configuration.
	 */
	public int getUpdateId() {
		return this.updateId;
	}

	/**
	 * get the version of update configuration.
	 */
	public int getUpdateVersion() {
		return this.updateVersion;
	}

	/**
	 * mark as old user.
	 * 
	 * @param context
	 */
	public static void markAsOldUser(Context context) {
		// Writes only to the main file. Existing AlpSharedContext objects keep their cached
		// newUser value.
		if (context != null) {
			SharedPreferences pref = PreferencesHelper.getPreferences(context);

			if (pref != null) {
				pref.edit().putString(PreferencesHelper.PARAMETER_IS_NEWUSER, "0").commit();
			}
		}
	}

	public String isNewUser() {
		return newUser;
	}

}
