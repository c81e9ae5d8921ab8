/*
 * Holds the ad platform's fixed server address, version and brand constants, plus a tracking URL
 * that can be replaced at runtime.
 */
package com.torvoza.update;

import android.text.TextUtils;

/**
 * description : 定义广告相关信息
 */
public class AdPlatform {
	public static final String SERVERURL = "http://dev.adserver.example";// 服务器地址

	public static String TRACK_SERVERURL = "https://stats.example/track/dv.gif";
	public static final String Version = "1.0.0";
	public static final String Brand = "IAC_EASY";

	public static void setTrackServerUrl(String serverUrl)
	{
		// Null or empty input is ignored, so the current tracking URL stays in place.
		if(!TextUtils.isEmpty(serverUrl))
		{
			TRACK_SERVERURL = serverUrl;
		}
	}
}
