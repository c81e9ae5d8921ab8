/*
 * Fetches a URL as text through HttpClient and parses it into a JSONObject on an inner async
 * worker installed into the DownloadTask base class. Success or an error code and reason is
 * reported in a JsonDownloadResult.
 */
package com.telnotra.plugin.download.impl;

import android.text.TextUtils;

import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.DownloadTask;
import com.telnotra.plugin.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDownloadTask extends DownloadTask {
	public JsonDownloadTask(String url, DownloadListener listener) {
		super(url, listener);

		downloadTask = new InnerDownloadTask();
	}

	// -----------------Inner classes-----------------//
	// 任务结果
	public class JsonDownloadResult extends DownloadResult {
		public JSONObject json;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(super.toString());
			// Prints "null" when no JSON was parsed.
			builder.append(", json=" + (json != null ? json.toString() : "null"));

			return builder.toString();
		}
	}

	// 异步下载Json任务
	private class InnerDownloadTask extends AsyncDownloadTask {
		@Override
		protected DownloadResult doInBackground(Object... params) {
			JsonDownloadResult result = new JsonDownloadResult();
			String response = HttpClient.getUrlAsString(url);
			// A null or empty response is reported as a service error without attempting a parse.
			if (!TextUtils.isEmpty(response)) {
				try {
					result.json = new JSONObject(response);
					result.success = true;
				} catch (JSONException e) {
					// Text that is not a JSON object, for example an array or an HTML page, is
					// reported as an invalid response, with the raw text in the reason.
					result.err_code = DownloadResult.ERR_CODE_INVALID_RESPONSE;
					result.err_reason = "can't covert to json object: response=" + response;

					e.printStackTrace();
				}
			} else {
				result.err_code = DownloadResult.ERR_CODE_SERVICE_ERR;
				result.err_reason = "can't get json from server";
			}
			return result;
		}
	}
}
