/*
 * Downloads the ranking list as the background step of a DownloadTask and parses it into a Ranks
 * model carried in a RanksDownloadResult. The inner task's doInBackground checks connectivity,
 * then calls syncServer up to three times. Each call builds a fresh result whose needRetry flag
 * tells the loop whether to try again. Success breaks out at once and a 404 stops with no retry,
 * while parse failures, other status codes and exceptions are retried.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;

import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.DownloadTask;
import com.telnotra.plugin.http.HttpClient;
import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.tree.recsystem.model.Ranks;
import com.telnotra.plugin.utils.NetworkHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class RanksSyncTask extends DownloadTask{

	private Context context;
	
	public RanksSyncTask(Context context, String url, DownloadListener listener) {
		super(url, listener);
		this.context = context;
		// Installs the inner task as the superclass's downloadTask, as RankNewMarkCheckTask does.
		downloadTask = new InnerDownloadTask();
	}
	
	public class RanksDownloadResult extends DownloadResult{
		public Ranks ranks;
		/**
		 * Defaults to false; only the failure paths meant to repeat set it to true.
		 */
		public boolean needRetry;
	}
	
	private class InnerDownloadTask extends AsyncDownloadTask{
		@Override
		protected DownloadResult doInBackground(Object... params) {
			// 最大重试次数
			final int MAX_RETRY_TIME = 3;
			RanksDownloadResult result = null;
			
			
			PluginLogTrace.d("RANK", "开始获取省电排行榜, url=" +url);
			
			if (NetworkHelper.isNetworkAvailable(context)) {
				
				int retryTime = 0;
				do{
					retryTime++;
					PluginLogTrace.d("RANK", "第("+retryTime+")次获取省电排行榜开始");
					try {
						// syncServer returns a new result on each attempt, so no fields carry over
						// from an earlier failure.
						result = syncServer();
					} catch (Exception e) {
						result = new RanksDownloadResult();
						processResult(result, false, DownloadResult.ERR_CODE_UNKOWN, "exception: " + e.getMessage());
						result.needRetry = true;
					}
					
					if (result.success) {
						PluginLogTrace.d("RANK", "第("+retryTime+")次获取省电排行榜成功");
						// The break skips the loop condition, so a success ends the loop whatever
						// needRetry holds.
						break;
					}else {
						PluginLogTrace.d("RANK", "第("+retryTime+")次获取省电排行榜失败:"+result.toString());
					}
					
				}while (result.needRetry && retryTime < MAX_RETRY_TIME);
			} else {
				// With no network the loop is skipped and no request is made.
				result = new RanksDownloadResult();
				processResult(result, false, DownloadResult.ERR_CODE_NETWORK_ERR, "network error");
				PluginLogTrace.d("RANK", "网络出现问题，获取省电排行榜失败");
			}
			return result;
		}

		private RanksDownloadResult syncServer() throws ClientProtocolException, IOException, Exception {
			RanksDownloadResult result = new RanksDownloadResult();
			HttpClient httpClient = HttpClient.newInstance();
			HttpResponse response = httpClient.execute(new HttpGet(url));
			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				String json = EntityUtils.toString(response.getEntity());
				PluginLogTrace.d("RANK", "Ranks: json= " + json);

				// 解析JSON串
				Ranks model = Ranks.RankFactory.generateRanks(json);

				// A null model means the body could not be parsed. Unlike in RankNewMarkCheckTask,
				// a bad 200 body is retried here.
				if (model != null ) {
					result.ranks = model;
					processResult(result, true, DownloadResult.OK_CODE_OK, "HTTP_OK");                            
				} else {
					// Json解析出错
					processResult(result, false, 5, "JSON 解析有问题");
					result.needRetry = true;
				}

				break;

			case HttpStatus.SC_NOT_FOUND:
				processResult(result, false, HttpStatus.SC_NOT_FOUND, "http 404 error.");
				result.needRetry = false;
				break;

			default:
				processResult(result, false, DownloadResult.ERR_CODE_UNKOWN, "server response: (" + statusCode+ " exception");
				// Example: a 503 on all three attempts ends with ERR_CODE_UNKOWN and needRetry
				// true, and the loop stops once retryTime reaches 3.
				result.needRetry = true;
				break;
			}
			return result;
		}

		private void processResult(RanksDownloadResult result, 
								boolean success, int code, String reason) {
			result.success = success;
			if (success) {
				result.ok_code = code;
				result.ok_reason = reason;
			}else {
				result.err_code = code;
				result.err_reason = reason;
			}
		}
	}

}
