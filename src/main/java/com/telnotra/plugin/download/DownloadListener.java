/*
 * Callback pair fired when a download starts and when it ends with its result, both keyed by URL.
 */
package com.telnotra.plugin.download;

public interface DownloadListener {
	public void onDownloadStart(String url);
	public void onDownloadFinished(String url, DownloadResult result);
}
