/*
 * Reads and writes the recommendation plugin's persistent state in one private SharedPreferences
 * file. That state covers new-mark flags, sync and retrieve timestamps, a daily retry counter, a
 * voted-package string, and two TopSaver records, current and future, stored as JSON strings.
 * Every setter edits one key and hands the Editor to save, which picks apply or commit by SDK
 * level. The future TopSaver is staged first and later promoted by applayFutureTopSaver, which
 * moves its raw string into the current slot and empties the future slot. Getters return fixed
 * defaults when a key was never written.
 */
package com.telnotra.plugin.tree.recsystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telnotra.plugin.tree.recsystem.model.TopSaver;

public class PrefSettings {
		
	// Rank New Mark 检查间隔：21600000毫秒(6小时)
	public static final long RANK_NEW_MARK_CHECK_INTERVAL = 6L*3600*1000;
	
	// 最大允许重查次数
	public static final int MAX_RETRY_TIME_SYNC_TOP_SAVER = 5;
	
	/**
	 * Every call opens the same "resys_plugin" file, and Android returns one shared instance per
	 * name within a process, so values written by one method are visible to the others.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("resys_plugin", Context.MODE_PRIVATE);
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setTopSaverNeedShowNewMark(Context context, boolean needShow) {
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putBoolean("key_topsaver_show_new_mark", needShow);
		save(editor);
	}
	
	// 是否需要显示New Mark
	public static boolean isTopSaverNeedShowNewMark(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		// Defaults to false, so there is no new mark until one is set.
		return pref.getBoolean("key_topsaver_show_new_mark", false);
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setLastSyncTopSaverTime(Context context,long time){
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putLong("key_last_sync_topsaver_time", time);
		save(editor);
	}
	
	// 上次更新topsaver时间
	public static long getLastSyncTopSaverTime(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		// 0 means no sync has been recorded.
		return pref.getLong("key_last_sync_topsaver_time", 0);  
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setSyncTopSaverTime(Context context,long time){
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putLong("key_sync_topsaver_time", time);
		save(editor);
	}
	// 同步topsaver时间
	public static long getSyncTopSaverTime(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		return pref.getLong("key_sync_topsaver_time", 0);
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setRetryTimesToSyncTopSaverToday(Context context, int times){
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putInt("key_retry_times_sync_topsaver", times);
		save(editor);
	}
	
	public static int getRetryTimesToSyncTopSaverToday(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		// The counter reads as 0 until something writes it.
		return pref.getInt("key_retry_times_sync_topsaver", 0);
	}
	
	public static void cleanRetryTimesToSyncTopSaverToday(Context context){
		setRetryTimesToSyncTopSaverToday(context, 0);
	}
	
	public static void increaseRetryTimesToSyncTopSaverToday(Context context){
		// A plain read-then-write of the stored count; for example, a stored 2 becomes 3.
		int times = getRetryTimesToSyncTopSaverToday(context);
		setRetryTimesToSyncTopSaverToday(context, times + 1);
	}
	
	
	@SuppressLint("CommitPrefEdits")
	public static void saveCurrentTopSaver(Context context, TopSaver model) {
		String jString = null;
		// A null model stores a null string, which on Android removes the key, so
		// getCurrentTopSaver then reads null.
		if (model != null) {
			jString = model.covert2jsonStr();
		}

		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putString("key_current_top_saver", jString);
		// 提交保存
		save(editor);
	}

	public static TopSaver getCurrentTopSaver(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		String jString = pref.getString("key_current_top_saver", null);
		TopSaver model = TopSaver.newInstance(jString);
		// 如果解析的moodal为空但是jstring有值
		if (model == null && jString != null) {
			// 在文件里面把jstring清空
			saveCurrentTopSaver(context, null);
		}

		return model;
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveFutureTopSaver(Context context, TopSaver model) {
		String jString = null;
		if (model != null) {
			jString = model.covert2jsonStr();
		}

		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putString("key_future_top_saver", jString);
		// 提交保存
		PrefSettings.save(editor);
	}

	public static TopSaver getFutureTopSaver(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		String jString = pref.getString("key_future_top_saver", null);
		TopSaver model = TopSaver.newInstance(jString);
		// 如果解析的moodal为空但是jstring有值
		if (model == null && jString != null) {
			// 在文件里面把jstring清空
			saveFutureTopSaver(context, null);
		}

		return model;
	}

	@SuppressLint("CommitPrefEdits") 
	public static void applayFutureTopSaver(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		// Copies the raw JSON without parsing it, so whatever was staged replaces the current
		// TopSaver. If nothing was staged, the current one is removed.
		String jString = pref.getString("key_future_top_saver", null);
		Editor editor = pref.edit();
		editor.putString("key_current_top_saver", jString);
		PrefSettings.save(editor);

		// Runs after the copy has been queued, so the future slot is emptied only once its value
		// has been moved.
		saveFutureTopSaver(context, null);
	}
	
	public static String getVotePackageList(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		// Returns "" rather than null when nothing was saved.
		return pref.getString("key_voted_package_name", "");
	}

	
	@SuppressLint("CommitPrefEdits") 
	public static void saveVotePackageList(Context context,String packagelist){
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putString("key_voted_package_name", packagelist);
		PrefSettings.save(editor);
	}
	
	public static long getRankLatModified(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		// -1 marks that no last-modified time has been stored, the same value RankNewMarkCheckTask
		// treats as missing.
		return pref.getLong("key_rank_last_modified", -1);
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setRankLastModified(Context context, long lastModified){
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putLong("key_rank_last_modified", lastModified);
		PrefSettings.save(editor);
	}
	
	public static boolean isRankShowNewMark(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		// Defaults to true, so the rank new mark shows until something clears it.
		return pref.getBoolean("key_rank_show_new_mark", true);
	}
	
	@SuppressLint("CommitPrefEdits")
	public static void setRankShowNewMark(Context context, boolean showNewMark) {
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putBoolean("key_rank_show_new_mark", showNewMark);
		PrefSettings.save(editor);
	}
		
	@SuppressLint("CommitPrefEdits")
	public static void setLastRetrieveRankTime(Context context, long lastTime) {
		SharedPreferences pref = getSharedPreferences(context);
		Editor editor = pref.edit();
		editor.putLong("key_last_retrieve_rank", lastTime);
		PrefSettings.save(editor);
	}
	
	public static long getLastRetrieveRankTime(Context context){
		return getSharedPreferences(context).getLong("key_last_retrieve_rank", 0);
	}
	
	
	/**
	 * 根据Sdk 版本决定使用commit 还是 apply 保存 Editor
	 * 
	 * @param editor
	 */
	@SuppressLint("NewApi")
	public static void save(Editor editor) {
		// apply, available from API 9 (GINGERBREAD), updates the in-memory values at once and
		// writes the file in the background. Earlier versions only have commit, which writes
		// synchronously on the calling thread.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
