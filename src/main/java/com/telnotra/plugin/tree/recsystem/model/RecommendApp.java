/*
 * Holds the fields and getters shared by recommended apps; subclasses fill them from JSON. Icon
 * and image drawables load on demand and are held through SoftReference, so the garbage collector
 * may clear them under memory pressure and the next call reloads them. An installed package
 * supplies its own icon; otherwise ImageManager loads it from a file located by the URL.
 */
package com.telnotra.plugin.tree.recsystem.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telnotra.plugin.tree.recsystem.ImageManager;
import com.telnotra.plugin.utils.ApkUtil;

import java.lang.ref.SoftReference;

public abstract class RecommendApp {
	protected String app_name;
	protected String package_name;
	protected String apk_size;
	protected double market_rate;
	protected double grade;
	protected int votes;
	protected String description;
	protected String market_url;
	protected String icon_url;
	protected String image_url;
	
	/**
	 * A null reference and a cleared one are handled the same way: both trigger a reload.
	 */
	protected SoftReference<Drawable> icon;
	protected SoftReference<Drawable> image;
	
	public String getAppName(){
		return app_name;
	}
	
	public String getPackageName(){
		return package_name;
	}
	
	public String getApkSize(){
		return apk_size;
	}
	
	public double getMarketRate(){
		return market_rate;
	}
	
	public int getVotes(){
		return votes;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getMarketUrl(){
		return market_url;
	}
	
	public String getIconUrl(){
		return icon_url;
	}
	
	public String getImageUrl(){
		return image_url;
	}
	
	public double getGrade(){
		return grade;
	}
	
	public Drawable getIconDrawable(Context context){
		Drawable icn = (icon != null ? icon.get() : null);
		
		if(icn == null){
			// The installed app's icon takes precedence over the one named by icon_url.
			if(ApkUtil.isInstalled(context, package_name)){
				icn = ApkUtil.getAppIconDrawable(context, package_name);
			}else{
				icn = ImageManager.getDrawableFromFile(context, getIconUrl());
			}
			
			// Only successful loads are cached, so a failed load is tried again on the next call.
			if(icn != null){
				icon = new SoftReference<Drawable>(icn);
			}
		}
		
		return icn;
	}
	
	public Drawable getImageDrawable(Context context){
		Drawable img = (image != null ? image.get() : null);
		
		if(img == null){
			img = ImageManager.getDrawableFromFile(context, getImageUrl());
			if(img != null){
				image = new SoftReference<Drawable>(img);
			}
		}
		
		return img;
	}
}
