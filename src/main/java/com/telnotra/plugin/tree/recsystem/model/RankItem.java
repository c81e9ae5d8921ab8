/*
 * Holds one entry of a ranking list, read from a JSON object and written back to JSON under the
 * same keys. Whether the app is installed, and whether it has been voted for, are each kept as a
 * three-state int. The first query looks the value up through ApkUtil or VoteManager and caches
 * it, and setInstalled or markVoted overwrite the cache. Instances come only from RankItemFactory,
 * which returns null for entries without a name or package. The vote-animation and voting flags
 * are plain state that callers set and read.
 */
package com.telnotra.plugin.tree.recsystem.model;

import android.content.Context;
import android.text.TextUtils;

import com.telnotra.plugin.tree.recsystem.RecsysApi;
import com.telnotra.plugin.tree.recsystem.VoteManager;
import com.telnotra.plugin.utils.ApkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RankItem extends RecommendApp {
	
	/**
	 * NOT_INIT marks a cache slot that has not been looked up yet, so the next isInstalled or
	 * isVoted call performs the lookup.
	 */
	public static final int NOT_INIT = -1;
	public static final int FALSE_VALUE = 0;
	public static final int TRUE_VALUE = 1;
	
	private String downloads;
	private boolean isFeatured;
	
	/**
	 * These are ints rather than booleans so that "unknown" can be told apart from false.
	 */
	private int isInstalled;
	private int isVoted ;
	
	private boolean needScheduleVoteAnimate;
	private boolean isVotting;
	
	/**
	 * Both caches start at NOT_INIT (-1), so the first query after parsing always asks the system.
	 */
	private RankItem(JSONObject jobj){
		isInstalled = -1;
		isVoted = -1;
		polpulate(jobj);
	}
	
	/**
	 * Missing keys fall back to empty strings, 0 for numbers, "0" for downloads and false for
	 * featured. A null object leaves every field untouched.
	 */
	public void polpulate(JSONObject jobj){
		if(jobj != null){
			app_name = jobj.optString("app_name");
			package_name = jobj.optString("package_name");
			market_rate = jobj.optDouble("rate", 0d);
			grade = jobj.optDouble("grade", 0d);
			downloads = jobj.optString("downloads", "0");
			votes = jobj.optInt("votes");
			icon_url = RecsysApi.ensureImageAddress(jobj.optString("icon"));
			market_url = jobj.optString("market_url");
			description = jobj.optString("description");
			isFeatured = jobj.optBoolean("is_featured", false);
		}
	}
	
	/**
	 * Uses the same keys polpulate reads, so the output can be parsed again by RankItemFactory. If
	 * a put throws, null is returned instead of a partial object.
	 */
	public JSONObject covert2json(){
		JSONObject jobj = null;
		try{
			jobj = new JSONObject();
			jobj.put("app_name", app_name);
			jobj.put("package_name", package_name);
			jobj.put("rate", market_rate);
			jobj.put("grade", grade);
			jobj.put("downloads", downloads);
			jobj.put("votes", votes);
			jobj.put("market_url", market_url);
			jobj.put("icon", icon_url);
			jobj.put("description", description);
			jobj.put("is_featured", isFeatured);
		}catch(JSONException e){
			e.printStackTrace();
			
			jobj = null;
		}
		
		return jobj;
	}
	
	public boolean isValid(){
		return !TextUtils.isEmpty(app_name) && !TextUtils.isEmpty(package_name);
	}
	
	public String covert2jsonStr(){
		String jobjStr = null;
		JSONObject jobj = covert2json();
		if(jobj != null){
			jobjStr = jobj.toString();
		}
		
		return jobjStr;
	}
	
	public String getDownloads() {
		return downloads;
	}
	
	public boolean isFeatured(){
		return isFeatured;
	}
	
	@Override
	public String toString(){
		String tmp = covert2jsonStr();
		
		return tmp != null ? tmp : "";
	}
	
	public boolean isInstalled(Context context){
		if(isInstalled == NOT_INIT){
			// Once cached, the result ignores later installs or removals unless setInstalled is
			// called.
			isInstalled = ApkUtil.isInstalled(context, package_name) ? TRUE_VALUE : FALSE_VALUE;
		}
		
		return isInstalled == TRUE_VALUE;
	}
	
	public void setInstalled(boolean value){
		isInstalled = value? TRUE_VALUE: FALSE_VALUE;
	}
	
	public boolean isVoted(Context context){
		if(isVoted == NOT_INIT){
			isVoted = VoteManager.isVoted(context, package_name) ? TRUE_VALUE : FALSE_VALUE;
		}
		
		return isVoted == TRUE_VALUE;
	}
	
	/**
	 * Guarded so that repeated calls raise votes only once, for example 5 becomes 6 and then stays
	 * 6.
	 */
	public void markVoted(){
		if(isVoted != TRUE_VALUE){
			isVoted = TRUE_VALUE;
			votes++;
		}
	}
	
	public boolean needScheduleVoteAnimate(){
		return needScheduleVoteAnimate;
	}
	
	public void setNeedScheduleVoteAnimate(boolean value){
		this.needScheduleVoteAnimate = value;
	}
	
	public boolean isVotting(){
		return isVotting;
	}
	
	public void setIsVotting(boolean value){
		this.isVotting = value;
	}
	
	public static class RankItemFactory {
		public static RankItem generateRankItem(JSONObject jobj){
			RankItem rt = new RankItem(jobj);
			
			// Callers must null-check, because an item without app_name or package_name is dropped
			// here.
			if(!rt.isValid()){
				rt = null;
			}
			
			return rt;
		}
	}
}
