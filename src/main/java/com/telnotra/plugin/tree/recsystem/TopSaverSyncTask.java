/*
 * Fetches the TopSaver policy from the task url on a background task and stores it in preferences.
 * The constructor installs the inner task as the base class's downloadTask. The sync runs only
 * when the network is up and TopSaverStrategy says one is needed. It then makes up to three GET
 * attempts and records today's sync count once per run. A parse failure or a 404 sets today's
 * count to 3 and stops. The outcome of the last attempt is written into a shared
 * TopSaverDownloadResult, which doInBackground returns.
 */
package com.telnotra.plugin.tree.recsystem;

import android.content.Context;

import com.telnotra.plugin.download.DownloadListener;
import com.telnotra.plugin.download.DownloadResult;
import com.telnotra.plugin.download.DownloadTask;
import com.telnotra.plugin.http.HttpClient;
import com.telnotra.plugin.log.PluginLogTrace;
import com.telnotra.plugin.tree.recsystem.model.TopSaver;
import com.telnotra.plugin.utils.NetworkHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class TopSaverSyncTask extends DownloadTask {
	
	private Context context;
	
	/**
	 * Replaces the inherited downloadTask with the inner task, so the work the base class runs is
	 * the TopSaver sync below.
	 */
	public TopSaverSyncTask(Context context, String url, DownloadListener downloadListener) {
		super(url, downloadListener);
		this.context = context;
		downloadTask = new InnerDownloadTask();
	}

	private class InnerDownloadTask extends DownloadTask.AsyncDownloadTask {
		
		/**
		 * Created once per inner task, so retryTime keeps counting across every attempt of one
		 * sync run.
		 */
		TopSaverDownloadResult result = new TopSaverDownloadResult();

		@Override
		protected DownloadResult doInBackground(Object... params) {
			trySyncServer(result);
			return result;
		}

		/** 网络不可用时不同步，也不计入当天的同步次数。
		 */
		private void trySyncServer(TopSaverDownloadResult result) {
			// Returns before syncServer is reached, so an offline run leaves today's sync count
			// untouched and fails with the network error code.
			if (!NetworkHelper.isNetworkAvailable(context) || context == null) {
				result.success = false;
				result.err_code = DownloadResult.ERR_CODE_NETWORK_ERR;
				result.err_reason = "network error";
				PluginLogTrace.d("TOPSAVER", "Sync TopSaver: 网络出现问题，不同步（不对当天同步次数计数）.");
				return;
			}
			
			boolean need = TopSaverStrategy.needSyncTopsaver(context);
			if (need) {
				syncServer(result);
			} else {
				// When no sync is needed, the result fails with no error code or reason set.
				result.success = false;
			}
		}
		
		/** 同步服务器
		 */
		private void syncServer(TopSaverDownloadResult result) {
			// TopSaver同步会尝试多次。这里只计一次当天的同步
			PrefSettings.increaseRetryTimesToSyncTopSaverToday(context);
			PluginLogTrace.d("TOPSAVER", "今天第(" + PrefSettings.getRetryTimesToSyncTopSaverToday(context) + ") 同步服务器");
			
			// Up to three attempts. For example, 500, 500 then 200 makes three attempts and ends
			// with retryTime 3 and success, while a 404 on the first attempt stops after one
			// attempt.
			int time = 0;
			do {
				boolean _continue = true;
				time++;
				result.retryTime++;
				PluginLogTrace.d("TOPSAVER", "第(" + time + ") 小次同步服务器开始");
				
				try {
					_continue = singleSyncServer(result);
				} catch (Exception e) {
					// An exception leaves _continue true, so the attempt is retried the same way
					// as a 500.
					processFailedResult(result, DownloadResult.ERR_CODE_UNKOWN,
							"occus exception: " + e.getMessage());
					e.printStackTrace();
				}
				
				if (result.success) {
					PluginLogTrace.d("TOPSAVER", "第(" + time + ") 小次同步服务器成功");
					break;
				} else {
					PluginLogTrace.d("TOPSAVER", "第(" + time + ") 小次同步服务器失败: " + result.toString());
					
					// 如果_continue值是false，那么我们应该退出循环
					if (!_continue) {
						PluginLogTrace.d("TOPSAVER", "取消今天的retry");
						// Setting the count to 3 is how a fatal answer blocks further syncs for
						// the rest of the day.
						PrefSettings.setRetryTimesToSyncTopSaverToday(context, 3);  // 设置为3，今天不再请求TopSaver
						break;
					}
				}
				
			} while(time < 3);
		}
		
		/** 单次同步服务器
		 * 
		 * @param result
		 * @return 返回值为是否需要继续重试。true，需要继续重试；false，不需要重试
		 * @throws ClientProtocolException
		 * @throws IOException 
		 * @throws Exception 
		 */
		private boolean singleSyncServer(TopSaverDownloadResult result) throws ClientProtocolException, IOException, Exception {
			boolean _continue = true;
			
			HttpClient httpClient = HttpClient.newInstance();
			// A single plain GET to the task url; network and parse exceptions propagate to
			// syncServer, which records them.
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			int status = httpResponse.getStatusLine().getStatusCode();
			switch (status) {
			case HttpStatus.SC_OK:
			{
				String json = EntityUtils.toString(httpResponse.getEntity());
				PluginLogTrace.d("TOPSAVER", "TopSaver：json=" + json);
				
				TopSaver topsaver = TopSaver.newInstance(json);
				if (topsaver != null) {
					PrefSettings.saveFutureTopSaver(context, topsaver);
					result.newTopsaver = topsaver;
					
					processSuccessResult(result, DownloadResult.OK_CODE_OK);
				} else {
					// 如果json解析失败，今天不再同步服务器
					processFailedResult(result, 5,
							"bad result: json=" + json);
					_continue = false;
					PluginLogTrace.d("TOPSAVER", "json解析失败");
				}
			}
				break;
			// A 304 counts as success with OK_CODE_NO_NEED_UPDATE, and no new policy is saved.
			case HttpStatus.SC_NOT_MODIFIED:
			{
				// 本地的Topsaver策略已经是最新的了
				PluginLogTrace.d("TOPSAVER", "本地策略已经是最新策略");
				processSuccessResult(result, DownloadResult.OK_CODE_NO_NEED_UPDATE);
			}
				break;
			// Statuses 400 and 500, and any status in the default branch, fail but allow another
			// attempt; only 404 and an unparseable 200 body stop the retries.
			case HttpStatus.SC_BAD_REQUEST:
			{
				processFailedResult(result, HttpStatus.SC_BAD_REQUEST, "http 400 error.");
			}
				break;
			case HttpStatus.SC_NOT_FOUND:
			{
				processFailedResult(result, HttpStatus.SC_NOT_FOUND, "http 404 error.");
				_continue = false;
			}
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			{
				processFailedResult(result, HttpStatus.SC_INTERNAL_SERVER_ERROR, "http 500 error.");
			}
				break;
			default: {
				processFailedResult(result, DownloadResult.ERR_CODE_UNKOWN,
						"server response: (" + status + " exception");
			}
				break;
			}
			
			// Reached only when no exception was thrown. The last-success time moves only on
			// success, while the sync time moves after every answered request.
			long currTime = System.currentTimeMillis();
			if (result.success) {
				PrefSettings.setLastSyncTopSaverTime(context, currTime);
			}
			PrefSettings.setSyncTopSaverTime(context, currTime);
			
			return _continue;
		}
		
		/**
		 * Clears the error fields so that a success after a failed attempt does not carry the
		 * earlier error.
		 */
		private void processSuccessResult(TopSaverDownloadResult result, int okCode) {
			result.success = true;
			result.ok_code = okCode;
			result.ok_reason = null;
			result.err_code = 0;
			result.err_reason = null;
		}
		
		/**
		 * Clears the ok fields so that a failure after an earlier attempt reports only this error.
		 */
		private void processFailedResult(TopSaverDownloadResult result, int errCode, String reason) {
			result.success = false;
			result.err_code = errCode;
			result.err_reason = reason;
			result.ok_code = 0;
			result.ok_reason = null;
		}
		
	}
	
	public class TopSaverDownloadResult extends DownloadResult {
		public int retryTime;
		/** 新的Topsaver */
		public TopSaver newTopsaver;
		
		@Override
		public String toString() {
			// Prefixes the attempt count to the base description, which appears in the failure log
			// of each attempt.
			String buf = "retryTime=" + retryTime + ", ";
			buf += super.toString();
			
			return buf;
		}
	}
	
}
