/*
 * Sends one vote for a package and rank as an HTTP GET on a background task. The outcome comes
 * back as a VoteTaskResult that carries the package name and rank id. With the network up it makes
 * up to three attempts, stopping early on a 200 or a 404. A 200 body is JSON whose vote_result
 * flag decides success. Offline, no request is made and the result fails with the network error
 * code.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;
import android.text.TextUtils;

import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.DownloadTask;
import com.telnotra.plugin.http.HttpClient;
import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.utils.NetworkHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteTask extends DownloadTask {

	private Context context;
	private String packageName;
	private int rankId;
	
	public VoteTask(Context context, String url, DownloadListener downloadListener,
					String packageName, int rankId) {
		super(url, downloadListener);
		this.context = context;
		this.packageName = packageName;
		this.rankId = rankId;
		// Replaces the inherited downloadTask with the inner task, so the base class runs this
		// vote work.
		downloadTask = new InnerDownloadTask();
	}

	private class InnerDownloadTask extends DownloadTask.AsyncDownloadTask {

		@Override
		protected DownloadResult doInBackground(Object... params) {
			VoteTaskResult result = new VoteTaskResult();
			result.packageName = packageName;
			result.rankId = rankId;

			PluginLogTrace.d("VOTE", "开始投票, url=" + url);
			if (NetworkHelper.isNetworkAvailable(context)) {
				boolean needRetry = true;
				int index = 0;
				// A 200 or a 404 ends the loop, while any other status or an exception retries.
				// For example, 503, 503 then 503 gives three attempts that all fail.
				do {
					index++;
					PluginLogTrace.d("VOTE", "第(" + index + ")次投票");
					try {
						HttpClient httpClient = HttpClient.newInstance();
						HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
						int status = httpResponse.getStatusLine().getStatusCode();
						switch (status) {
						case HttpStatus.SC_OK: {
							String json = EntityUtils.toString(httpResponse.getEntity());
							PluginLogTrace.d("VOTE", "vote: json= " + json);
							// If parsing throws JSONException, needRetry = false is skipped and
							// the catch below records the failure, so another attempt follows.
							handleVoteJsonResult(result, json);
							needRetry = false;
						}
							break;
						case HttpStatus.SC_NOT_FOUND: {
							processResult(result, false, HttpStatus.SC_NOT_FOUND, "http 404 error.");
							needRetry = false;
						}
							break;
						default: {
							processResult(result, false, DownloadResult.ERR_CODE_UNKOWN,
									"status_code=" + status);
						}
							break;
						}
					} catch (Exception e) {
						processResult(result, false, DownloadResult.ERR_CODE_UNKOWN,
								e.getMessage());
					}
					
					if (result.success) {
						PluginLogTrace.d("VOTE", "第(" + index + ")次投票成功");
					} else {
						PluginLogTrace.d("VOTE", "第(" + index + ")次投票失败, result=" + result.toString());
					}

				} while(needRetry && index < 3);
			} else {
				processResult(result, false, DownloadResult.ERR_CODE_NETWORK_ERR,
						"network error");
			}
			return result;
		}
		
		private void handleVoteJsonResult(VoteTaskResult result, String json) throws JSONException {
			// An empty body fails with error code 5 and still ends the retries, because the caller
			// clears needRetry after this returns.
			if (TextUtils.isEmpty(json)) {
				processResult(result, false, 5,
						"can't parse json");
				return ;
			}
			
			JSONObject jsonObject = new JSONObject(json);
			// A missing vote_result reads as false, and the vote is reported as failed for an
			// unknown reason.
			boolean isVoteOK = jsonObject.optBoolean("vote_result", false);
			if (isVoteOK) {
				processResult(result, true, DownloadResult.OK_CODE_OK, "HTTP_OK");
			} else {
				processResult(result, false, DownloadResult.ERR_CODE_UNKOWN,
						"unkown reason");
			}
		}
		
		/**
		 * Writes only the ok or the err pair that matches success; the other pair keeps whatever
		 * an earlier attempt set.
		 */
		private void processResult(VoteTaskResult result, boolean success, int code,
				String reason) {
			result.success = success;
			if (success) {
				result.ok_code = code;
				result.ok_reason = reason;
			} else {
				result.err_code = code;
				result.err_reason = reason;
			}
		}
		
	}
	
	/**
	 * Echoes packageName and rankId so the receiver can tell which vote this result belongs to.
	 */
	public class VoteTaskResult extends DownloadResult {
		public String packageName;
		public int rankId;
	}
	
}
