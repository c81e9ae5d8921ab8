/*
 * Parses a ranking list from a JSON string: an id, name, key and timestamp plus an array of
 * RankItem entries. It serialises the list back under the same keys. RankFactory builds the object
 * and returns null when parsing throws or when the id or key is missing. Entries that fail
 * RankItem validation are skipped, so getRanks can be shorter than the source array, and it
 * returns the live list.
 */
package com.telnotra.plugin.tree.recsystem.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ranks {
	private int id;
	private String name;
	private String key;
	private long lastModified;
	private List<RankItem> ranks;
	
	private Ranks(JSONObject jobj){
		// The list must exist before polpulate runs, because polpulate appends to it. A second
		// polpulate call adds items rather than replacing them.
		ranks = new ArrayList<RankItem>(10);
		polpulate(jobj);
	}
	
	public void polpulate(JSONObject jobj){
		if(jobj != null){
			try{
				// -1 is the sentinel that isValid rejects when rank_id is absent.
				id = jobj.optInt("rank_id", -1);
				name = jobj.optString("rank_name", "");
				key = jobj.optString("rank_key", "");
				lastModified = jobj.optLong("last_modified", 0);
				
				JSONArray jarr = jobj.optJSONArray("ranks_data");
				if(jarr != null){
					RankItem tmp = null;
					JSONObject appObj = null;
					
					for(int i=0;i<jarr.length();i++){
						// getJSONObject throws on a non-object element. The catch then ends the
						// loop, keeping the fields and items already read.
						appObj = jarr.getJSONObject(i);
						tmp = RankItem.RankItemFactory.generateRankItem(appObj);
						if(tmp != null){
							ranks.add(tmp);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject covert2json(){
		JSONObject jobj = null;
		try{
			JSONArray jarr = new JSONArray();
			
			// jobj briefly holds each item's JSON before it is reused for the outer object.
			for(RankItem st : ranks){
				jobj = st.covert2json();
				jarr.put(jobj);
			}
			
			jobj = new JSONObject();
			jobj.put("rank_id", id);
			jobj.put("rank_name", name);
			jobj.put("rank_key", key);
			jobj.put("last_modified", lastModified);
			jobj.put("ranks_data", jarr);
			
		}catch(JSONException e){
			e.printStackTrace();
			
			jobj = null;
		}
		
		return jobj;
	}
	
	public boolean isValid(){
		return id != -1 && !TextUtils.isEmpty(key);
	}
	
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getKey(){
		return key;
	}
	
	public List<RankItem> getRanks(){
		return ranks;
	}
	
	public long getLastModified(){
		return lastModified;
	}
	
	public static class RankFactory{
		public static Ranks generateRanks(String ranksStr){
			Ranks t = null;
			try{
				// The catch covers any Exception, not only JSONException, so a malformed string
				// yields null instead of propagating.
				JSONObject jobj = new JSONObject(ranksStr);
				t = new Ranks(jobj);
				
				if(!t.isValid()){
					t = null;
				}
			}catch(Exception e){
				e.printStackTrace();
				
				t = null;
			}
			
			return t;
		}
	}
}
