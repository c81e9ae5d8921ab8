/*
 * Turns an encrypted config string into a promote or update display. The string is decrypted with
 * the app version and the device id, then parsed as a JSON array. The first entry is handed on as
 * text to PromoteShow or UpdateShow. Empty input, an empty decrypted result or an empty array
 * shows nothing, and errors are printed and swallowed so the caller never sees an exception.
 */
package com.torvoza.update.promote;

import android.content.Context;
import android.text.TextUtils;

import com.torvoza.update.AlpDeviceContext;
import com.torvoza.update.AlpSecurityUtil;
import com.torvoza.update.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteHelper {
	private String logTag = "PromoteHelper";
	
	public void checkPromote(String promoteConfig, long version,Context context) {
		if (!TextUtils.isEmpty(promoteConfig)) {
			try {
				AlpDeviceContext devicesContext = new AlpDeviceContext(context);
				LogHelper.i(logTag,
						"promoteConfig:" + promoteConfig);
				// A failure in decrypting gives null, one in parsing is caught below; nothing is shown.
				String promoteJsonStr = AlpSecurityUtil.decrypt(promoteConfig, version, devicesContext.getDeviceId());
				if (!TextUtils.isEmpty(promoteJsonStr)) {
					JSONArray pJsonArray = new JSONArray(promoteJsonStr);
					// Only index 0 is used; any further entries in the array are ignored.
					if (pJsonArray.length() > 0) {
						try {
							JSONObject promoteJson = pJsonArray
									.getJSONObject(0);
							LogHelper.i(logTag,"Send Message");
							PromoteShow promoteShow = new PromoteShow();
							promoteShow.showPromote(context, promoteJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void checkUpdate(String updateConfig, long version,Context context)  {
		if (!TextUtils.isEmpty(updateConfig)) {
			LogHelper.i(logTag,
					"updateConfig:" + updateConfig);
			try {
				AlpDeviceContext devicesContext = new AlpDeviceContext(context);
				String updateJsonStr = AlpSecurityUtil.decrypt(updateConfig, version, devicesContext.getDeviceId());
				// Unlike checkPromote, this logs the decrypted text as well as the encrypted
				// input.
				LogHelper.i(logTag,
						"updateConfig:" + updateJsonStr);
				if (!TextUtils.isEmpty(updateJsonStr)) {
					JSONArray uJsonArray = new JSONArray(updateJsonStr);
					if (uJsonArray.length() > 0) {
						try {
							JSONObject updateJson = uJsonArray.getJSONObject(0);
							LogHelper.i(logTag,"Send Message");
							UpdateShow updateShow = new UpdateShow();
							updateShow.showUpdate(context, updateJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
