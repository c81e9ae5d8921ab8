/*
 * Gathers device, app and user values into three maps: from the device and app context objects,
 * the shared client context and android.os.Build fields. getQueryString then flattens them into
 * one URL-encoded query string. The device id is stored only as its MD5 hex. A null context object
 * leaves its entries out, while the Build fields are always added.
 */
package com.torvoza.update;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UIRequestParams {

	/**
	 * Raw HashMaps give no defined order within a group. Only the group order (device, app, user)
	 * is fixed.
	 */
	private Map deviceParams = new HashMap();
	private Map appParams = new HashMap();
	private Map userParams = new HashMap();

	public UIRequestParams(AlpDeviceContext deviceContext, AlpAppContext appContext,
			AlpSharedContext alphaSharedContext) {
		if (deviceContext != null) {
			// getMD5Str returns null for an empty id. getQueryString skips null values, so "did"
			// then drops out of the query.
			deviceParams.put("did", AlpSecurityUtil.getMD5Str(deviceContext.getDeviceId()));
			deviceParams.put("cou", deviceContext.getCountryCode());
			deviceParams.put("car", deviceContext.getNetworkOperator());
			deviceParams.put("pt", deviceContext.getPhoneType());
			deviceParams.put("pnt", deviceContext.getNetworkType());
			deviceParams.put("h", deviceContext.getDisplayHeight());
			deviceParams.put("w", deviceContext.getDisplayWidth());
			deviceParams.put("l", deviceContext.getLocale());
			deviceParams.put("t", deviceContext.getTimeStamp());
		}

		deviceParams.put("mo", Build.MODEL);
		deviceParams.put("br", Build.BRAND);
		deviceParams.put("pro", Build.PRODUCT);
		deviceParams.put("ve", Build.VERSION.RELEASE);
		deviceParams.put("bo", Build.BOARD);

		if (appContext != null) {
			appParams.put("pn", appContext.getChannelId());
			appParams.put("vn", appContext.getVersionCode());
			appParams.put("avn", appContext.getVersionName());

		}

		if (alphaSharedContext != null) {
			userParams.put("cg", alphaSharedContext.getClientGuid());
			userParams.put("inu", alphaSharedContext.isNewUser());
		}
	}


	/**
	 * Keys are appended as-is and values are URL-encoded as UTF-8 via toString. Device and app
	 * entries each end with "&", while user entries are only joined by "&". For example, device
	 * {mo=X} with user {cg=abc, inu=1} gives "mo=X&cg=abc&inu=1", with order inside each group
	 * varying.
	 */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		for (Object e : deviceParams.entrySet()) {
			if (((Map.Entry) e).getValue() != null)
				try {
					sb.append(((Map.Entry) e).getKey()).append("=").append(URLEncoder.encode(((Map.Entry) e).getValue().toString(), "utf-8"))
							.append("&");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		}
		for (Object e : appParams.entrySet()) {
			if (((Map.Entry) e).getValue() != null)
				try {
					sb.append(((Map.Entry) e).getKey()).append("=").append(URLEncoder.encode(((Map.Entry) e).getValue().toString(), "utf-8"))
							.append("&");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		}

		Iterator i = userParams.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			if (e.getValue() != null)
				try {
					sb.append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue().toString(), "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			if (i.hasNext())
				sb.append("&");
		}

		return sb.toString();
	}
}
