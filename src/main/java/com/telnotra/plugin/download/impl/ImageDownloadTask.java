/*
 * Downloads an image from a URL into a destination folder by installing an inner async worker into
 * the DownloadTask base class. The worker derives a file name from the URL and reuses an existing
 * file without any network access. Otherwise it streams an HTTP 200 body to a temporary file in
 * the same folder and moves that file into place only when its size matches the Content-Length.
 * The outcome, including the absolute target path, is returned in an ImageDownloadResult. The
 * overriding lifecycle methods only delegate to the parent.
 */
package com.telnotra.plugin.download.impl;

import android.text.TextUtils;

import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadManager;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.DownloadTask;
import com.telnotra.plugin.http.HttpClient;
import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloadTask extends DownloadTask {
	private String dstFolder;

	public ImageDownloadTask(String url, String dstFolder, DownloadListener listener) {
		super(url, listener);
		this.dstFolder = dstFolder;
		// Stores this class's own worker in the inherited downloadTask field.
		downloadTask = new InnerDownloaderTask();
	}

	@Override
	public boolean isValidTask() {
		// A task is valid only if the parent check passes and a destination folder is set; an
		// empty or null folder is logged.
		boolean validDstPath = !TextUtils.isEmpty(dstFolder);
		if (!validDstPath) {
			PluginLogTrace.d("DOWNLOAD", url + ": empty download dst folder.");
		}
		return super.isValidTask() && validDstPath;
	}

	@Override
	public void download(DownloadListener innerListener) {
		super.download(innerListener);
	}

	// -----------------Inner classes-----------------//
	// 任务结果
	public class ImageDownloadResult extends DownloadResult {
		public String dst;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("dst=" + dst + ",");
			builder.append(super.toString());

			return builder.toString();
		}
	}

	// 异步下载图片任务
	private class InnerDownloaderTask extends AsyncDownloadTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DownloadResult doInBackground(Object... params) {
			ImageDownloadResult result = new ImageDownloadResult();
			FileUtil.ensureDir(dstFolder);
			// The path is recorded before any download, so results that fail still report the
			// intended target.
			File file = new File(dstFolder, DownloadManager.url2fileName(url, true));
			result.dst = file.getAbsolutePath();

			if (file.exists()) {
				// On a cache hit, the file's modification time is set to now and success is
				// reported without a request; ok_code is left untouched on this path.
				file.setLastModified(System.currentTimeMillis());
				result.success = true;
				PluginLogTrace.d("DOWNLOAD", url + ": file exist, no need to download.");
			} else {
				FileOutputStream fos = null;
				try {
					HttpClient httpClient = HttpClient.newInstance();
					HttpGet request = new HttpGet(url);
					HttpResponse response = httpClient.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					if (HttpStatus.SC_OK == statusCode) {
						HttpEntity entity = response.getEntity();

						// Covers a target file that appeared after the earlier existence check.
						if (file.exists()) {
							file.delete();
						}
						// The temporary name uses the other url2fileName flag plus ".tmp", so a
						// partial body never sits under the final name.
						File tmp = new File(dstFolder, DownloadManager.url2fileName(url, false) + ".tmp");
						if (tmp.exists()) {
							tmp.delete();
						}
						boolean created = tmp.createNewFile();

						if (!created) {
							tmp.delete();
							result.err_code = DownloadResult.ERR_CODE_CREATE_FILE_ERR;
							result.err_reason = "can't create file";
						} else {
							fos = new FileOutputStream(tmp);
							entity.writeTo(fos);

							// For example, Content-Length 2048 with 2048 bytes written moves the
							// file into place. When the length is unknown, getContentLength
							// returns a negative value, so the body is treated as dirty.
							if (tmp.length() > 0 && tmp.length() == entity.getContentLength()) {
								FileUtil.moveFile(tmp, file);
								result.success = true;
								result.ok_code = DownloadResult.OK_CODE_OK;
							} else {
								tmp.delete();
								result.err_code = DownloadResult.ERR_CODE_DIRTY_FILE;
								result.err_reason = "dirty file";
							}
						}
					} else {
						// A non-200 status, for example 404, becomes err_code itself, and success
						// is left untouched.
						result.err_code = statusCode;
					}
				} catch (Exception e) {
					// Any exception leaves err_code and success unset and only removes the target
					// file if it exists.
					e.printStackTrace();
					if (file.exists()) {
						file.delete();
					}
				} finally {
					FileUtil.quietClose(fos);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			super.onPostExecute(result);
		}
	}
}
