/*
 * Keeps the voted package names as one comma-separated string in preferences, with a
 * soft-referenced copy in memory. Both isVoted and addVotedPackage read the in-memory copy and
 * fall back to preferences when it was never loaded or the garbage collector has cleared it.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;
import android.text.TextUtils;

import com.telnotra.plugin.log.PluginLogTrace;

import java.lang.ref.SoftReference;
import java.util.Arrays;

public class VoteManager {
	
	private static final int PACKAGE_NAME_AVG_SIZE = 20;
	/** 已投票包名list，包名之间用，号隔开。包名如 com.google.app */
	private static SoftReference<String> sVotedPackages;

    public static boolean isVoted(Context context, String packageName) {
    	if (TextUtils.isEmpty(packageName))
    		return false;

        String packages = null;
    	if (sVotedPackages != null) {
    		packages = sVotedPackages.get();
    	}
    	if (packages == null) {
    		packages = PrefSettings.getVotePackageList(context);
    		PluginLogTrace.d("VOTE", packages);
    		sVotedPackages = new SoftReference<String>(packages);
    	}
    	// Exact match on the comma-split names, so "com.a" does not match "com.ab".
    	return Arrays.asList(packages.split(",")).contains(packageName);
    }
    
    public static void addVotedPackage(Context context, String packageName) {
    	if (TextUtils.isEmpty(packageName))
    		return;

    	if (isVoted(context, packageName))
    		return;
    	
    	// The cache is reread here because the soft reference can be cleared between isVoted and
    	// this point.
    	String packages = null;
    	if (sVotedPackages != null) {
    		packages = sVotedPackages.get();
    	}
    	if (packages == null) {
    		packages = PrefSettings.getVotePackageList(context);
    	}
    	StringBuilder builder = new StringBuilder(packages);
    	// Avoids a leading comma: "" plus "x" gives "x", and "a,b" plus "c" gives "a,b,c".
    	if (builder.length() > 0) {
    		builder.append(',');
    	}
    	builder.append(packageName);

    	// 如果全部包名超出了4000个字符长度，那么我们会剔除最早被投票过的包名
    	int index = -1;
    	// Over 4000 characters, everything up to and including the first comma is dropped, which
    	// is the oldest name, before the list is saved.
    	if (builder.length() > 4000) {
    		index = builder.indexOf(",");
    	}
    	if (index != -1) {
    		packages = builder.substring(index + 1);
    	} else {
    		packages = builder.toString();
    	}
    	PrefSettings.saveVotePackageList(context, packages);
    	// The cache is replaced with the saved string so that the next isVoted sees the new name
    	// without rereading preferences.
    	sVotedPackages = new SoftReference<String>(packages);
    }
    
}
