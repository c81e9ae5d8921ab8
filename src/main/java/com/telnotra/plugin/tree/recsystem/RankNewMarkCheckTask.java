/*
 * Fetches, for one rank key, the time the ranking last changed on the server, as the background
 * step of a DownloadTask. The constructor installs an inner AsyncDownloadTask whose doInBackground
 * checks connectivity, sends GET requests to the URL and fills a RankNewMarkCheckResult. That
 * result carries the rank key and the last_modified value. Up to three attempts are made: a 200 or
 * 404 response ends the loop, while other status codes and exceptions lead to another attempt.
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
import org.json.JSONObject;

public class RankNewMarkCheckTask  extends DownloadTask{
	
	private String rankKey;
	private Context context;
	
	public RankNewMarkCheckTask(Context context, String url, String rankKey, DownloadListener listener) {
		super(url, listener);
		this.context = context;
		this.rankKey = rankKey;
		// Replaces the superclass's downloadTask, so running this task uses the inner class below.
		downloadTask = new InnerDownloadTask();
	}

	// 结果
	public class RankNewMarkCheckResult extends DownloadResult{
		/**
		 * Set only on success; otherwise it keeps its default of 0.
		 */
		public long lastModified; // 最后一次更新时间
		public String rankKey; // 榜单名称
//	  	  错误码: 0: 网络错误;
//	            1: Ok
//	            5: Json 解析有误;
//	            7: 未知错误。 
	}
	
	private class InnerDownloadTask extends AsyncDownloadTask{
		@Override
		protected DownloadResult doInBackground(Object... params) {
			
			RankNewMarkCheckResult result = new RankNewMarkCheckResult();
			result.rankKey = rankKey;
			
			// 最大重试次数
			final int MAX_RETRY_TIME = 3;
			PluginLogTrace.d("RANK", "开始获取Rank的New Mark, url=" + url);
			
			// Without a network no request is made, and the result carries ERR_CODE_NETWORK_ERR.
			if (!NetworkHelper.isNetworkAvailable(context)) {
				processResult(result, false, DownloadResult.ERR_CODE_NETWORK_ERR, "network error");
				return result;
			}
			
			int retryTime = 0;
			boolean needRetry = true;
			
			do{
				retryTime++;
				PluginLogTrace.d("RANK", "第("+retryTime+")次获取Rank New Mark");
				try {
					HttpClient httpClient = HttpClient.newInstance();
					HttpResponse response = httpClient.execute(new HttpGet(url));
					int statusCode = response.getStatusLine().getStatusCode();
					switch (statusCode) {
					case HttpStatus.SC_OK:
						String json = EntityUtils.toString(response.getEntity());
						PluginLogTrace.d("RANK", "vote: json= " + json);

						if (!TextUtils.isEmpty(json)) {
							// Json 解析
							JSONObject jsonObject = new JSONObject(json);
							long lastModified;
							// optLong returns -1 when the key is missing or not a number, so -1
							// doubles as the parse-failure marker.
							lastModified = jsonObject.optLong("last_modified", -1);
							
							if (lastModified != -1) {
								processResult(result, true, DownloadResult.OK_CODE_OK, "http_ok");
								result.lastModified = lastModified;
							} else {
								// Json 解析出错
								processResult(result, false, 5,
										"json parse error");
							}
						} else {
							// JSON串为空。
							processResult(result, false, 5,
									"json string is empty");
						}
						
						// Every 200 response stops the loop, including an empty body or one
						// without last_modified, so code 5 is final here.
						needRetry = false;
						break;
					case HttpStatus.SC_NOT_FOUND:
						processResult(result, false, HttpStatus.SC_NOT_FOUND, "http 404 error.");
						needRetry = false;
						break;
					default:
						// Other status codes leave needRetry true. Example: a 500 on every attempt
						// gives three requests and ends with ERR_CODE_UNKOWN and reason
						// "status_code=500".
						processResult(result, false, DownloadResult.ERR_CODE_UNKOWN, "status_code=" + statusCode);
						break;
					}
				} catch (Exception e) {
					// A body that is not valid JSON throws in the JSONObject constructor and lands
					// here, so unlike a missing field it is retried.
					processResult(result, false, DownloadResult.ERR_CODE_UNKOWN, e.getMessage());
				}
				
				if (result.success) {
					PluginLogTrace.d("RANK", "第("+retryTime+")次获取Rank New Mark成功");
				} else {
					PluginLogTrace.d("RANK", "第("+retryTime+")次获取Rank New Mark失败, result=" + result.toString());
				}
				
			}while(needRetry && retryTime < MAX_RETRY_TIME);
			
			return result;
		}

		private void processResult(RankNewMarkCheckResult result,
				boolean success, int code, String reason) {
			// Only the ok or the err fields are written. Because one result object is reused
			// across attempts, err fields from an earlier failed attempt stay set after a later
			// success.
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
}
