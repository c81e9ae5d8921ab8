/*
 * Builds the request URLs for the TopSaver, ranking, vote and rank-last-modified services. It
 * fills path templates with String.format and joins them to a base URL chosen by the plugin's
 * debug flag. It also turns relative image addresses into absolute ones and supplies the default
 * rank key.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telnotra.plugin.PluginCenter;

// 排行榜及TopSaver接口
public class RecsysApi {

	public static final String BASE_URL = "http://www.rankhub.example/";
	public static final String TEST_BASE_URL = "http://www.rankhub.example/";

	private static final String TOP_SAVER_URL = "/Services/TopSaver/api.ashx?pn=%s&vc=%s";
	
	private static final String RANKS_URL = "/Services/Rank/api.ashx?rk=%s";
	
	private static final String VOTE_URL = "/Services/rank/vote.ashx?pn=%s&&rid=%s";
	
	private static final String RANK_NEW_MARK_URL = "/Services/rank/lastmodified.ashx?rk=%s";
	
	

	public static String getBaseApi() {
		// Returns TEST_BASE_URL when PluginCenter reports debug mode, otherwise BASE_URL.
		if (PluginCenter.getInstance().isDebugable()) {
			return TEST_BASE_URL;
		} else {
			return BASE_URL;
		}
	}

	public static String getTopSaverApi(String pn, int vc) {
		String url = getBaseApi();
		// The templates begin with "/", so a trailing slash is dropped from the base to avoid "//"
		// in the joined URL.
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}

		return String.format("%s%s", url, String.format(TOP_SAVER_URL, pn, ""+vc));
	}
	
	
	public static String getRanksApi(String rankKey){
		String url = getBaseApi();
		if(url.endsWith("/")){
			url = url.substring(0, url.length() - 1);
		}
		// Example: rankKey "abc" yields the base without its slash followed by
		// "/Services/Rank/api.ashx?rk=abc"; the key is inserted exactly as given.
		return String.format("%s%s", url, String.format(RANKS_URL, rankKey));
	}
	
	public static String getVoteApi(String packagename,int rid){
		String url = getBaseApi();
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		
		return String.format("%s%s", url, String.format(VOTE_URL, packagename,rid + ""));
	}
	
	public static String getRankNewMarkApi(String rankName){
		String url = getBaseApi();
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return String.format("%s%s", url, String.format(RANK_NEW_MARK_URL, rankName));
	}
	
	/**
	 * 
	 * @param address 获得到的壁纸地址，有可能是以/开头的相对路径，也有可能是完整地址
	 * @return 合法地址
	 */
	public static String ensureImageAddress(String address){
		String result = address;
		// Empty or null addresses, and those URLUtil.isNetworkUrl accepts as http or https, are
		// returned unchanged.
		if (!TextUtils.isEmpty(address)&& !URLUtil.isNetworkUrl(address)) {
			// 以Base_URL为基地址的相对地址
			if (address.startsWith("/")) {
				address = address.substring(1);
			}
			// Relative addresses resolve against BASE_URL, which ends in "/", hence the leading
			// slash removed above. For example, "/img/a.png" becomes BASE_URL followed by
			// "img/a.png".
			result = String.format("%s%s", BASE_URL, address);
		}
		return result;
	}
	
	/**
	 * 获取默认的排行榜父名称
	 * @param context
	 * @return rid
	 */
	public static String getDefaultRankKey(Context context){
		// The host application's package name serves as the default rank key.
		return context.getPackageName();
	}
}
