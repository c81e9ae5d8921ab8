/*
 * Runs the recommendation plugin's background work. After the main activity is created, it syncs
 * the top saver from the server, fetches that top saver's icon and image into the image cache, and
 * checks whether the rank list changed since it was last fetched. The top saver sync, its file
 * download, the rank fetch and the rank check each keep a field that works as an in-flight guard:
 * the field is set before the task is scheduled on the shared DownloadManager and cleared in the
 * callback, so a request made while one is running is dropped. Results are written to PrefSettings
 * and passed to registered listener lists.
 */
package com.telnotra.plugin.tree.recsystem;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telnotra.plugin.Plugin;
import com.telnotra.plugin.PluginParams;
import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadManager;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.impl.ImageDownloadTask;
import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.tree.recsystem.model.Ranks;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.telnotra.plugin.utils.DateUtil;
import com.telnotra.plugin.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class RecsysPlugin extends Plugin {

	private static final String PLUGIN_NAME = "RecsysPlugin";

	/**
	 * Non-null while a top saver sync runs; isSyncTopsaver reports it, and TopSaverSyncListener
	 * clears it when the sync ends, whatever the outcome.
	 */
	private TopSaverSyncTask topSaverSyncTask;
	/**
	 * Each listener list stays null until its first add and goes back to null when its last entry
	 * is removed, so every notify method checks for null before iterating.
	 */
	private List<RecsysNewMarkListener> newMarkListeners;
	private List<ImageRetrieveListener> imageRetrieveListeners;
	private List<TopSaverListener> topsaverListeners;

	private List<RanksListener> ranksListeners;
	private List<VoteListener> voteListeners;
	/**
	 * Non-null while a rank fetch runs; retrieveRanksAsync ignores calls until the callback clears
	 * it.
	 */
	private RanksDownloadListener ranksDownloadListener;
	/**
	 * Non-null while the future top saver's icon or image download is pending;
	 * downloadFutureTopsaverResourse drops new requests while it is set, and isDownloadFutureImage
	 * reports it.
	 */
	private FutureTopsaverImageDownloadListener imageDownloadListener;
	/**
	 * Non-null while a rank new-mark check runs; checkRankNewMarkAsync returns early while it is
	 * set.
	 */
	private RankNewMarkCheckListener rankNewMarkCheckListener;

	/**
	 * Bound to the main looper, so the delayed startup work in onMainActivityCreate runs on the UI
	 * thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Keeps the top saver whose files are being fetched, so whichever download completes the pair
	 * can apply that same top saver.
	 */
	class FutureTopsaverImageDownloadListener implements DownloadListener {

		private TopSaver topsaver;

		private boolean applied;

		public FutureTopsaverImageDownloadListener(TopSaver topsaver) {
			this.topsaver = topsaver;
		}

		@Override
		public void onDownloadStart(String key) {

		}

		@Override
		public void onDownloadFinished(String key, DownloadResult result) {
			if (result.success) {
				PluginLogTrace.d("TOPSAVER", "图片下载成功: url=" + key);
				// Both tasks share this listener. The top saver is applied once, when both files
				// are on disk: a second apply would find no future top saver left and clear it.
				if (!applied && isFullTopsaver(topsaver)) {
					applied = true;
					PluginLogTrace.d("TOPSAVER",
							"Future Top Saver资源已经下载完毕，替换当前显示的Top Saver");
					onTopSaverCompleted(topsaver);
				}

				// Image retrieve listeners hear about each successful file, including the first of
				// the pair, so views can show it before the top saver is applied.
				notifyImageDownloaded(key);
			} else {
				PluginLogTrace.d("TOPSAVER", "图片下载失败: url=" + key);
				PluginLogTrace.d("TOPSAVER", "result=" + result.toString());
			}

			// One instance serves both the icon and the image task, so the guard in
			// downloadFutureTopsaverResourse reopens only once both files are on disk, or on a
			// failure, after which this instance can no longer apply the top saver. On success,
			// applied is set exactly when both files are on disk.
			if (!result.success || applied) {
				imageDownloadListener = null;
			}
		}

	}

	/**
	 * Receives the outcome of the top saver sync and hands the resulting top saver to
	 * downloadFutureTopsaverResourse.
	 */
	class TopSaverSyncListener implements DownloadListener {
		@Override
		public void onDownloadStart(String key) {

		}

		@Override
		public void onDownloadFinished(String key, DownloadResult result) {
			if (result.success) {
				// A successful result of any other type leaves nothing to download.
				if (result instanceof TopSaverSyncTask.TopSaverDownloadResult) {
					TopSaver topSaver = ((TopSaverSyncTask.TopSaverDownloadResult) result).newTopsaver;
					downloadFutureTopsaverResourse(topSaver);
				}
			} else {
				// After a failed sync with the network up, a future top saver stored earlier still
				// gets its missing files fetched, so it can be applied even though this sync
				// brought nothing new.
				if (NetworkHelper.isNetworkAvailable(appContext)) {
					TopSaver future = PrefSettings
							.getFutureTopSaver(appContext);
					downloadFutureTopsaverResourse(future);
				}
			}

			topSaverSyncTask = null;
		}
	}

	protected RecsysPlugin(Context appContext, PluginParams params) {
		super(appContext, PLUGIN_NAME, params);
	}

	@Override
	public void onApplicationCreate(Application app) {
		PluginLogTrace.d(this, "---------------onApplicationCreate()------------");

	}

	@Override
	public void onMainActivityCreate(Activity mainActivity) {
		PluginLogTrace.d(this, "---------------onMainActivityCreate()------------");
		
		// Startup work is deferred: after 2 s the top saver sync and the rank check start, and
		// after 5 s the image folder is trimmed.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				syncTopsaver();

				checkRankNewMarkAsync();
			}
		}, 2000);
		
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ImageManager.trimImageFolder(appContext);
			}
		}, 5000);
	}

	/**
	 * Starts at most one sync at a time. The request URL carries the package name and the version
	 * from TopSaverStrategy.getLastTopsaverVersion; for example, with a stored future top saver of
	 * version 5, it carries 5.
	 */
	private void syncTopsaver() {
		if (topSaverSyncTask == null) {
			String url = RecsysApi.getTopSaverApi(appContext.getPackageName(),
					TopSaverStrategy.getLastTopsaverVersion(appContext));
			PluginLogTrace.d("TOPSAVER", "开始同步服务器策略: url=" + url);
			topSaverSyncTask = new TopSaverSyncTask(appContext, url,
					new TopSaverSyncListener());
			DownloadManager.getInstance().scheduleDownload(topSaverSyncTask);
		}
	}

	/**
	 * Fetches whichever of the icon and image are missing, with both tasks reporting to one shared
	 * listener, and applies the top saver at once if neither is missing. It returns early on null,
	 * or while an earlier pair is still pending, so a top saver arriving then is not fetched by
	 * this call.
	 */
	private void downloadFutureTopsaverResourse(TopSaver topsaver) {
		if (topsaver == null) {
			return;
		}

		if (imageDownloadListener != null) {
			// 当前正在下载资源，忽略本次下载
			return;
		}

		// Created before either task is scheduled because both tasks receive this same instance.
		imageDownloadListener = new FutureTopsaverImageDownloadListener(
				topsaver);

		boolean needDownloadResource = false;

		// The cache is checked per url, so a top saver whose icon was cached earlier schedules
		// only its image.
		if (!ImageManager.isImageFileExist(topsaver.getIconUrl())) {
			PluginLogTrace.d("TOPSAVER", "Sync Top Saver: 下载future top saver图标 url="
					+ topsaver.getIconUrl());
			DownloadManager.getInstance().scheduleDownload(
					new ImageDownloadTask(topsaver.getIconUrl(),
							ImageManager.FILE_IMAGE_CACHE_FOLDER,
							imageDownloadListener));
			needDownloadResource = true;
		} else {
			PluginLogTrace.d("TOPSAVER", "Sync Top Saver: 图标图片已经存在");
		}

		if (!ImageManager.isImageFileExist(topsaver.getImageUrl())) {
			PluginLogTrace
					.d("TOPSAVER", "Sync Top Saver: 下载future top saver推广图 url="
							+ topsaver.getImageUrl());
			DownloadManager.getInstance().scheduleDownload(
					new ImageDownloadTask(topsaver.getImageUrl(),
							ImageManager.FILE_IMAGE_CACHE_FOLDER,
							imageDownloadListener));
			needDownloadResource = true;
		} else {
			PluginLogTrace.d("TOPSAVER", "Sync Top Saver: 推广图存在");
		}

		// Both files were already cached, so no download callback will clear the guard; it is
		// cleared here before applying.
		if (!needDownloadResource) {
			imageDownloadListener = null;
			onTopSaverCompleted(topsaver);
		}
	}

	/**
	 * Promotes the future top saver stored in PrefSettings to current, raises the new mark
	 * (persisted and sent to new-mark listeners), then tells top saver listeners. The argument is
	 * only passed to listeners; what gets applied is whatever PrefSettings holds as future.
	 */
	private void onTopSaverCompleted(TopSaver topsaver) {
		PrefSettings.applayFutureTopSaver(appContext);
		setTopsaverShowNewMark(true);

		notifyNewTopsaverApplied(topsaver);
	}

	/**
	 * True only when the top saver exists and both its icon and image files are in the cache.
	 */
	private boolean isFullTopsaver(TopSaver topsaver) {
		return topsaver != null
				&& ImageManager.isImageFileExist(topsaver.getIconUrl())
				&& ImageManager.isImageFileExist(topsaver.getImageUrl());
	}

	/**
	 * Null listeners are ignored. Adding the same listener twice stores it twice, so it is called
	 * twice per event.
	 */
	public synchronized void addRecsysNewMarkListener(
			RecsysNewMarkListener listener) {
		if (listener != null) {
			if (newMarkListeners == null) {
				newMarkListeners = new ArrayList<RecsysNewMarkListener>(1);
			}
			newMarkListeners.add(listener);
		}
	}

	/**
	 * Removes one occurrence; an emptied list is dropped back to null.
	 */
	public synchronized void removeRecsysNewMarkListener(
			RecsysNewMarkListener listener) {
		if (listener != null && newMarkListeners != null) {
			newMarkListeners.remove(listener);
			if (newMarkListeners.size() <= 0) {
				newMarkListeners = null;
			}
		}
	}

	public synchronized void addImageRetrieveListener(
			ImageRetrieveListener listener) {
		if (listener != null) {
			if (imageRetrieveListeners == null) {
				imageRetrieveListeners = new ArrayList<ImageRetrieveListener>(1);
			}
			imageRetrieveListeners.add(listener);
		}
	}

	public synchronized void removeImageRetrieveListener(
			ImageRetrieveListener listener) {
		if (listener != null && imageRetrieveListeners != null) {
			imageRetrieveListeners.remove(listener);
			if (imageRetrieveListeners.size() <= 0) {
				imageRetrieveListeners = null;
			}
		}
	}

	public synchronized void registerTopsaverListener(TopSaverListener listener) {
		if (listener != null) {
			if (topsaverListeners == null) {
				topsaverListeners = new ArrayList<TopSaverListener>();
			}
			topsaverListeners.add(listener);
		}
	}

	public synchronized void unregisterTopsaverListener(
			TopSaverListener listener) {
		if (listener != null && topsaverListeners != null) {
			topsaverListeners.remove(listener);
			if (topsaverListeners.size() <= 0) {
				topsaverListeners = null;
			}
		}
	}

	/**
	 * Callbacks run on the caller's thread while holding the plugin lock, iterating the live list,
	 * so a listener must not add or remove entries of this list from inside its callback.
	 */
	private synchronized void notifyTopSaverNewMarkListener(boolean show) {
		if (newMarkListeners != null) {
			for (RecsysNewMarkListener listener : newMarkListeners) {
				listener.onTopsaverNewMarkStateChanged(show);
			}
		}
	}

	private synchronized void notifyRankNewMarkListener(boolean show) {
		if (newMarkListeners != null) {
			for (RecsysNewMarkListener listener : newMarkListeners) {
				listener.onRankNewMarkStateChanged(show);
			}
		}
	}

	private synchronized void notifyNewTopsaverApplied(TopSaver topsaver) {
		if (topsaverListeners != null) {
			for (TopSaverListener listener : topsaverListeners) {
				listener.onNewTopsaverApplied(topsaver);
			}
		}
	}

	private synchronized void notifyImageDownloaded(String url) {
		if (imageRetrieveListeners != null) {
			for (ImageRetrieveListener listener : imageRetrieveListeners) {
				listener.onImageRetrieved(url);
			}
		}
	}

	/**
	 * Ranks and vote listener lists follow the same lazy-create and null-when-empty rule as the
	 * lists above.
	 */
	public synchronized void addRanksListener(RanksListener listener) {
		if (ranksListeners == null) {
			ranksListeners = new ArrayList<RanksListener>();
		}
		ranksListeners.add(listener);
	}

	public synchronized void removeRanksListener(RanksListener listener) {
		if (ranksListeners != null && listener != null) {
			ranksListeners.remove(listener);
			if (ranksListeners.size() <= 0) {
				ranksListeners = null;
			}
		}
	}

	private synchronized void notifyRanksListener(Ranks ranks) {
		if (ranksListeners != null) {
			for (RanksListener listener : ranksListeners) {
				listener.onRetrieveRanks(ranks);
			}
		}
	}

	public synchronized void addVoteListener(VoteListener listener) {
		if (voteListeners == null) {
			voteListeners = new ArrayList<VoteListener>();
		}
		voteListeners.add(listener);
	}

	public synchronized void removeVoteListener(VoteListener listener) {
		if (voteListeners != null && listener != null) {
			voteListeners.remove(listener);
			if (voteListeners.size() <= 0) {
				voteListeners = null;
			}
		}
	}

	private synchronized void notifyVoteListener(String packageName,
			int rankId, boolean success) {
		if (voteListeners != null) {
			for (VoteListener listener : voteListeners) {
				listener.voteFinished(packageName, rankId, success);
			}
		}
	}

	/**
	 * Each call schedules a new task without checking for one already pending. Only successful
	 * downloads reach image retrieve listeners, keyed by the key the task reports.
	 */
	public void scheduleDownloadImage(String url) {
		DownloadManager.getInstance().scheduleDownload(
				new ImageDownloadTask(url,
						ImageManager.FILE_IMAGE_CACHE_FOLDER,
						new DownloadListener() {

							@Override
							public void onDownloadStart(String key) {

							}

							@Override
							public void onDownloadFinished(String key,
									DownloadResult result) {
								if (result.success) {
									notifyImageDownloaded(key);
								}
							}

						}));
	}

	public boolean isTopSaverShowNewMark() {
		return PrefSettings.isTopSaverNeedShowNewMark(appContext);
	}

	/**
	 * Persists the flag before notifying, so a listener that reads isTopSaverShowNewMark sees the
	 * new value.
	 */
	public void setTopsaverShowNewMark(boolean value) {
		PrefSettings.setTopSaverNeedShowNewMark(appContext, value);
		notifyTopSaverNewMarkListener(value);
	}

	public boolean isRankShowNewMark() {
		return PrefSettings.isRankShowNewMark(appContext);
	}

	public void setRankShowNewMark(boolean value) {
		PrefSettings.setRankShowNewMark(appContext, value);
		notifyRankNewMarkListener(value);
	}

	public TopSaver getCurrentShowTopSaver() {
		return PrefSettings.getCurrentTopSaver(appContext);
	}

	public boolean isSyncTopsaver() {
		return this.topSaverSyncTask != null;
	}

	public boolean isDownloadFutureImage() {
		return this.imageDownloadListener != null;
	}

	/**
	 * Returns the cached drawable, or null for an empty url or a missing file. A requested
	 * download does not fill this return value: callers learn of it through onImageRetrieved and
	 * must call again.
	 */
	public Drawable getImage(String url, boolean downloadIfNotExist) {
		if (!TextUtils.isEmpty(url)) {
			Drawable drawable = ImageManager.getDrawableFromFile(appContext,
					url);
			if (drawable == null) {
				if (downloadIfNotExist) {
					scheduleDownloadImage(url);
				}
			}

			return drawable;
		}

		return null;
	}

	public void retrieveRanksAsync() {
		if (ranksDownloadListener == null) {
			ranksDownloadListener = new RanksDownloadListener();
			DownloadManager.getInstance().scheduleDownload(
					new RanksSyncTask(appContext, RecsysApi.getRanksApi(RecsysApi
							.getDefaultRankKey(appContext)), ranksDownloadListener));

		}
	}

	private class RanksDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String key) {

		}

		@Override
		public void onDownloadFinished(String key, DownloadResult result) {
			// On success, storing the ranks' last-modified time marks them as seen for the
			// new-mark check, and storing the fetch time postpones the next checkRankNewMarkAsync
			// by the check interval. Listeners are notified on failure too, with whatever ranks
			// the result holds.
			if (result != null && result instanceof RanksSyncTask.RanksDownloadResult) {
				RanksSyncTask.RanksDownloadResult ranksResult = (RanksSyncTask.RanksDownloadResult) result;
				if (ranksResult.success) {
					// 设置Rank已经被Check过
					PrefSettings.setRankLastModified(appContext,
							ranksResult.ranks.getLastModified());
					PrefSettings.setLastRetrieveRankTime(appContext,
							System.currentTimeMillis());
				}
				notifyRanksListener(ranksResult.ranks);
			}

			// Cleared on any outcome, including an unexpected result type, so the next
			// retrieveRanksAsync can run.
			ranksDownloadListener = null;
		}
	}

	/**
	 * Has no in-flight guard: each call schedules its own vote task and listener, so repeated
	 * calls schedule repeated votes.
	 */
	public void voteAsync(String packageName, int rankId) {
		DownloadManager.getInstance().scheduleDownload(
				new VoteTask(appContext, RecsysApi.getVoteApi(packageName,
						rankId), new VoteDownloadListener(), packageName, rankId));
	}

	private class VoteDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String key) {

		}

		@Override
		public void onDownloadFinished(String key, DownloadResult result) {
			if (result != null && result instanceof VoteTask.VoteTaskResult) {
				VoteTask.VoteTaskResult voteResult = (VoteTask.VoteTaskResult) result;
				// Only a successful vote is recorded in VoteManager; vote listeners hear about
				// both outcomes.
				if (voteResult.success) {
					VoteManager.addVotedPackage(appContext,
							voteResult.packageName);
				}
				notifyVoteListener(voteResult.packageName, voteResult.rankId,
						voteResult.success);
			}
		}

	}

	/**
	 * Asks the server for the rank list's last-modified time. This happens only when no rank mark
	 * is showing, no check is running, and at least RANK_NEW_MARK_CHECK_INTERVAL ms have passed
	 * since ranks were last fetched.
	 */
	public void checkRankNewMarkAsync() {
		if (PrefSettings.isRankShowNewMark(appContext)
				|| rankNewMarkCheckListener != null) {
			// 当前Rank列表已经有New标记了或者正在Check，不需要再Check了
			PluginLogTrace.d("RANK", "Rank已经有New标记了或者正在check，不需要check了");
			return;
		}

		long currentTime = System.currentTimeMillis();
		long lastRetrieveRankTime = PrefSettings.getLastRetrieveRankTime(appContext);
		// 6 hours
		if (currentTime - lastRetrieveRankTime < PrefSettings.RANK_NEW_MARK_CHECK_INTERVAL) {
			PluginLogTrace.d("RANK", "没有到时间去check，上一次拿到Rank列表的事件是："
					+ DateUtil.getDateAsString(PrefSettings.getLastRetrieveRankTime(appContext)));
			return;
		}

		// Set before scheduling; the callback clears it on any outcome.
		rankNewMarkCheckListener = new RankNewMarkCheckListener();

		String rankKey = RecsysApi.getDefaultRankKey(appContext);
		DownloadManager.getInstance().scheduleDownload(
				new RankNewMarkCheckTask(appContext, RecsysApi
						.getRankNewMarkApi(rankKey), rankKey,
						rankNewMarkCheckListener));
	}

	private class RankNewMarkCheckListener implements DownloadListener {

		@Override
		public void onDownloadStart(String key) {

		}

		@Override
		public void onDownloadFinished(String key, DownloadResult result) {
			if (result != null
					&& result instanceof RankNewMarkCheckTask.RankNewMarkCheckResult
					&& result.success) {
				RankNewMarkCheckTask.RankNewMarkCheckResult checkResult = (RankNewMarkCheckTask.RankNewMarkCheckResult) result;
				long clientLastModified = PrefSettings.getRankLatModified(appContext);
				PluginLogTrace.d("RANK", "客户端显示过最新Rank的修改时间:" + clientLastModified
								+ ", 服务器最新Rank的修改时间:" + checkResult.lastModified);
				// Raises the mark only for a strictly newer time: server 1500 against stored 1200
				// raises it, while 1200 against 1200 leaves it off. A failed or mismatched result
				// changes nothing and only clears the guard.
				if (checkResult.lastModified > clientLastModified) {
					PluginLogTrace.d("RANK", "排行榜需要New标记");
					setRankShowNewMark(true);
				} else {
					PluginLogTrace.d("RANK", "已经显示过最新的排行榜");
				}
			}

			rankNewMarkCheckListener = null;
		}
	}

	@Override
	public String toString() {
		return "name:" + this.name;
	}
}
