/*
 * Parses a single featured-app record from a JSON string and writes it back under the same keys.
 * Its keys differ from RankItem's: most carry an app_ prefix, the version is current_vc and the
 * rating is market_rate. newInstance returns null for an empty string, malformed JSON, or a record
 * that fails isValid. A valid record has a non-negative version and a non-empty name and package.
 */
package com.telnotra.plugin.tree.recsystem.model;

import android.text.TextUtils;

import com.telnotra.plugin.tree.recsystem.RecsysApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSaver extends RecommendApp{
	/**
	 * Holds -1 when current_vc is absent, which makes isValid fail.
	 */
	private int version ;
	
	private TopSaver(JSONObject jobj){
		polpulate(jobj);
	}
	
	public void polpulate(JSONObject jobj){
		if(jobj != null){
			version = jobj.optInt("current_vc", -1);
			app_name = jobj.optString("app_name");
			package_name = jobj.optString("package_name");
			market_rate = jobj.optDouble("market_rate", 0d);
			votes = jobj.optInt("votes");
			market_url = jobj.optString("app_market_url");
			apk_size = jobj.optString("apk_size", "");
			icon_url = RecsysApi.ensureImageAddress(jobj.optString("app_icon"));
			image_url = RecsysApi.ensureImageAddress(jobj.optString("app_image"));
			description = jobj.optString("app_description");
			grade = jobj.optDouble("grade", 0d);
		}
	}
	
	public JSONObject covert2json(){
		JSONObject jobj = null;
		try{
			jobj = new JSONObject();
			jobj.put("current_vc", version);
			jobj.put("app_name", app_name);
			jobj.put("package_name", package_name);
			jobj.put("market_rate", market_rate);
			jobj.put("votes", votes);
			jobj.put("app_market_url", market_url);
			jobj.put("apk_size", apk_size);
			jobj.put("app_icon", icon_url);
			jobj.put("app_image", image_url);
			jobj.put("app_description", description);
			jobj.put("grade", grade);
		}catch(JSONException e){
			e.printStackTrace();
			
			jobj = null;
		}
		
		return jobj;
	}
	
	public String covert2jsonStr(){
		String jobjStr = null;
		JSONObject jobj = covert2json();
		if(jobj != null){
			jobjStr = jobj.toString();
		}
		
		return jobjStr;
	}
	
	public boolean isValid(){
		// For example, current_vc 0 with a name and package passes, while a missing current_vc
		// gives -1 and fails.
		return version >= 0 && !TextUtils.isEmpty(app_name) && !TextUtils.isEmpty(package_name); 
	}
	
	public int getVersion(){
		return version ;
	}
	
	/**
	 * Returns "" rather than null when serialisation fails.
	 */
	@Override
	public String toString(){
		String tmp = covert2jsonStr();
		
		return tmp != null ? tmp : "";
	}
	
	public static TopSaver newInstance(String topSaverStr){
		TopSaver saver = null;
		// Only JSONException is caught here, unlike RankFactory, which catches every exception.
		try {
			if(!TextUtils.isEmpty(topSaverStr)) {
				JSONObject jobj = new JSONObject(topSaverStr);
				saver = new TopSaver(jobj);
				
				if(!saver.isValid()){
					saver = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			saver = null;
		}
		
		return saver;
	}
}
