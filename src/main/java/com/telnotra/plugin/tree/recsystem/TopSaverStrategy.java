/*
 * Decides whether a top saver sync is due and which version to report. needSyncTopsaver combines
 * two day checks: one on the last successful sync time, and one on a separate stored sync time
 * that spots the first attempt of a new day and resets the daily retry counter. It then applies a
 * cap of MAX_RETRY_SYNC_TIME attempts per day; it reads that counter but never raises it.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;

import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.telnotra.plugin.utils.DateUtil;

public class TopSaverStrategy {

	private static final int SYNC_DAY_INTERVAL = 1;
	private static final int MAX_RETRY_SYNC_TIME = 3;

	/**
	 * Due only when the stored time is strictly before current and getDaysBetween counts at least
	 * SYNC_DAY_INTERVAL days; a stored time at or after current never triggers.
	 */
	public static boolean isTimeToSyncTopsaver(Context context, long current) {
		boolean needSync = false;
		long lastSyncTime = PrefSettings.getLastSyncTopSaverTime(context);
		if (lastSyncTime < current) {
			if (DateUtil.getDaysBetween(lastSyncTime, current) >= SYNC_DAY_INTERVAL) {
				needSync = true;
			}
		}

		PluginLogTrace.d("TOPSAVER", needSync ? "到时间同步服务器"
				: "没到时间同步服务器，上一次成功同步服务器时间："
						+ DateUtil.getDateAsString(lastSyncTime));
		return needSync;
	}

	public static boolean isFirstTimeToSyncTopsaver(Context context,
			long currentTime) {
		boolean firstSync = false;

		long lastSyncTime = PrefSettings.getSyncTopSaverTime(context);

		if (lastSyncTime < currentTime) {
			if (DateUtil.getDaysBetween(lastSyncTime, currentTime) >= SYNC_DAY_INTERVAL) {
				firstSync = true;
			}
		}

		return firstSync;
	}

	public static boolean needSyncTopsaver(Context context) {
		long current = System.currentTimeMillis();

		boolean time2Sync = isTimeToSyncTopsaver(context, current);
		boolean first2Sync = isFirstTimeToSyncTopsaver(context, current);

		if (first2Sync) {
			PrefSettings.cleanRetryTimesToSyncTopSaverToday(context);
			PluginLogTrace.d("TOPSAVER", "Syncv TopSaver: 今天第首次同步策略");
		}

		// Read after the possible reset, so the first call of a new day sees the cleared count.
		// Example: a count of 2 allows a sync (2 < 3), while a count of 3 blocks it.
		int retryTime = PrefSettings.getRetryTimesToSyncTopSaverToday(context);
		boolean hasRetryTime2Sync = retryTime < MAX_RETRY_SYNC_TIME;

		PluginLogTrace.d("TOPSAVER", "Syncv TopSaver: 今天已经同步次数="
				+ retryTime);

		if (!hasRetryTime2Sync) {
			PluginLogTrace.d("TOPSAVER", "Syncv TopSaver: 已经达到同步次数上限="
					+ retryTime);
		}

		return time2Sync && hasRetryTime2Sync;
	}

	/**
	 * Prefers the future top saver's version, falls back to the current one when the future is
	 * missing or not positive, and clamps the result to 0. Examples: future 5 gives 5 even if
	 * current is 9; no future and current 7 gives 7; future -1 and current -3 gives 0.
	 */
	public static int getLastTopsaverVersion(Context context) {
		int version = 0;
		TopSaver future = PrefSettings.getFutureTopSaver(context);
		if (future != null) {
			version = future.getVersion();
		}

		if (version <= 0) {
			TopSaver current = PrefSettings.getCurrentTopSaver(context);
			if (current != null) {
				version = current.getVersion();
			}
		}

		version = Math.max(0, version);

		return version;
	}

}
