/*
 * Base for one URL download that sends start and finish events to a listener list and to one
 * separate inner listener set by the scheduler. Subclasses supply the work by assigning
 * downloadTask an AsyncDownloadTask subclass, which download runs only from the IDLE state. The
 * AsyncTask's pre and post hooks notify the inner listener first and then the list, and the state
 * becomes FINISHED after the finish callbacks.
 */
package com.telnotra.plugin.download;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadTask {
	public enum DownloadState{IDLE, DOWNLOADING, FINISHED};
	protected String url;
	protected AsyncDownloadTask downloadTask;
	protected DownloadState state;
	protected List<DownloadListener> listeners;
	protected DownloadListener innerListener;
	public DownloadTask(String url, DownloadListener listener) {
		this.url = url;
		// The constructor's listener is added even when null; the notify loops skip null entries.
		listeners = new ArrayList<DownloadListener>(2);
		listeners.add(listener);
		state = DownloadState.IDLE;
	}
	public boolean isValidTask() {
		// URLUtil.isNetworkUrl accepts only http and https URLs, so null or any other scheme is
		// invalid.
		return URLUtil.isNetworkUrl(url);
	}
	public void download(DownloadListener innerListener) {
		this.innerListener = innerListener;
		// An AsyncTask can be executed only once, and the state check stops a second download call
		// from trying.
		if (state == DownloadState.IDLE && this.downloadTask != null) {
			state = DownloadState.DOWNLOADING;
			this.downloadTask.execute();
		}
	}
	public synchronized void onDownloadBegin() {
		for (DownloadListener l : listeners) {
			if (l != null) {
				l.onDownloadStart(url);
			}
		}
	}
	public synchronized void onDownloadFinished(DownloadResult result) {
		for (DownloadListener l : listeners) {
			if (l != null) {
				l.onDownloadFinished(url, result);
			}
		}
	}
	public synchronized void addListener(DownloadListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	/**
	 * Copies the other task's listeners without duplicates by equals; the other task itself is
	 * never run.
	 */
	public synchronized void mergeTask(DownloadTask task) {
		for (DownloadListener l : task.listeners) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}
	public abstract class AsyncDownloadTask extends AsyncTask<Object, Object, DownloadResult> {

		@Override
		protected void onPreExecute() {
			if (DownloadTask.this.innerListener != null) {
				DownloadTask.this.innerListener.onDownloadStart(DownloadTask.this.url);
			}
			DownloadTask.this.onDownloadBegin();
		}
		@Override
		protected void onPostExecute(DownloadResult result) {
			// The inner listener goes first, so the manager frees the slot and may launch a
			// waiting task before this task's own listeners see the result.
			if (DownloadTask.this.innerListener != null) {
				DownloadTask.this.innerListener.onDownloadFinished(DownloadTask.this.url, result);
			}
			DownloadTask.this.onDownloadFinished(result);
			// The state changes only after every listener has run.
			DownloadTask.this.state = DownloadState.FINISHED;
		}
		
	}
}
