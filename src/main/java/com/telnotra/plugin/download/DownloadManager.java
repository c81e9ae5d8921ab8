/*
 * Schedules download tasks with at most five running at once, keyed by URL so that repeated
 * requests for one URL merge their listeners into the existing task. Overflow tasks wait in a
 * second map. The manager passes itself to each task as the inner listener, and on each finish it
 * frees that URL's slot and launches one waiting task. Both maps are guarded by one lock object;
 * the class also derives cache file names from URLs.
 */
package com.telnotra.plugin.download;

import android.text.TextUtils;

import com.telnotra.plugin.security.SecurityUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager implements DownloadListener {
	private Map<String, DownloadTask> downloadingTasks;
	private Map<String, DownloadTask> waittingTasks;
	private static final int MAX_DOWNLOAD_TASK = 5;
	private Object lock;
	private static DownloadManager INSTANCE = new DownloadManager();
	private static final String[] IMAGE_SUFFIX = {"jpg", "png", "jpeg", "gif", "svg", "tiff"};
	public static final DownloadManager getInstance() {
		return INSTANCE;
	}
	public DownloadManager(){
		downloadingTasks = new HashMap<String, DownloadTask>();
		waittingTasks = new HashMap<String, DownloadTask>();
		lock = new Object();
	}
	public void scheduleDownload(DownloadTask task) {
		if (task != null) {
			synchronized (lock) {
				// A task that fails isValidTask gets an immediate failure callback with
				// ERR_CODE_INVALID_URL and is never queued.
				if (task == null || !task.isValidTask()) {
					if (task != null) {
						task.onDownloadFinished(new DownloadResult(false, DownloadResult.ERR_CODE_INVALID_URL, "invalid task"));
					}
				} else if (downloadingTasks.containsKey(task.url)) {
					DownloadTask cur = downloadingTasks.get(task.url);
					cur.mergeTask(task);
					return;
				} else if (waittingTasks.containsKey(task.url)) {
					DownloadTask cur = waittingTasks.get(task.url);
					cur.mergeTask(task);
					return;
				} else {
					// With five running, a sixth distinct URL waits until onDownloadFinished
					// removes a finished URL.
					if (downloadingTasks.size() < MAX_DOWNLOAD_TASK) {
						launchTask(task);
					} else {
						waittingTasks.put(task.url, task);
					}
				}
			}
			this.logDownloadQueueInfo("sheduleDownload");
		}
	}
	
	@Override
	public void onDownloadStart(String url) {}
	
	@Override
	public void onDownloadFinished(String url, DownloadResult result) {
		synchronized (lock) {
			if (!TextUtils.isEmpty(url)) {
				downloadingTasks.remove(url);
			}
			// 有等待中的任务时，启动其中一个
			if (waittingTasks.size() > 0) {
				try {
					Iterator<Map.Entry<String, DownloadTask>> iter = waittingTasks.entrySet().iterator();
					// HashMap iteration is not FIFO, so the task launched is not necessarily the
					// oldest waiting one.
					DownloadTask first = iter.next().getValue();
					waittingTasks.remove(first.url);
					// launchTask re-enters the same lock, which Java's reentrant monitors allow
					// while it is held here.
					launchTask(first);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		this.logDownloadQueueInfo("onDownloadFinished");
	}
	private void launchTask(DownloadTask task) {
		if (task != null) {
			synchronized (lock) {
				downloadingTasks.put(task.url, task);
				// The task is recorded as running before download starts, so a same-URL request
				// arriving meanwhile merges instead of launching again.
				task.download(this);
			}
			this.logDownloadQueueInfo("launchTask");
		}
	}
	private void logDownloadQueueInfo(String msg) {
	}
	public static String url2fileName(String url, boolean withSuffix) {
		// Example: for ".../b.png" this gives SecurityUtil.md5String of the whole URL followed by
		// ".png"; a null or empty URL gives null.
		return TextUtils.isEmpty(url) ? null : SecurityUtil.md5String(url) + (withSuffix ? getSuffixByLink(url) : "");
	}
	private static String getSuffixByLink(String url) {
		String suffix = "";
		// The text after the last dot is taken from the whole URL, and the match is
		// case-sensitive, so "x.jpg?v=2" and "x.JPG" both give an empty suffix.
		int pos = url.lastIndexOf(".");
		if (pos != -1) {
			suffix = url.substring(pos);
			boolean isImage = false;
			for (int i = 0; i < IMAGE_SUFFIX.length; i++) {
				String s = IMAGE_SUFFIX[i];
				if (s.equals(suffix.substring(1))) {
					isImage = true;
					break;
				}
			}
			if (!isImage)
				suffix = "";
		}
		return suffix;
	}
}
