/*
 * Fetches the remove-ads spec from the server on a background thread and stores it through
 * SdcardRemoveAdStore. doInBackground calls loopSyncTopAppSpec, which retries syncTopAppSpec while
 * the network stays available. Each attempt goes to requestAdsFromServer, which switches on the
 * HTTP status and passes a 200 body to handleResponse. The stored sync time, which
 * AppLaunchReceiver reads to decide the next sync, is updated only on an accepted 200 or a 304. A
 * static running flag is set in onPreExecute and cleared on completion or cancellation, so no
 * second task starts while one is in flight.
 */
package com.easy.remove.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.service.promotion.business.EncryptionManager;
import com.service.promotion.util.NetworkHelper;
import com.service.promotion.util.PSHttpClient;
import com.service.promotion.util.Response;
import com.service.promotion.util.date.DateUtil;
import com.service.promotion.util.log.LogHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;

public class RemoveAdsAsyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * A decoded body equal to this means there is no new spec: handleResponse clears the stored
	 * record and reports success without parsing.
	 */
	private final String EMPTY_JSON = "[]";
	private static final String TAG = RemoveAdsAsyncTask.class.getSimpleName();
	private Context mContext;
	private static final String REQUEST_URL = "http://plugin.example/api/noads/";

	/**
	 * Pause between retries; zero means attempts follow each other immediately.
	 */
	private static final long SYNC_CONFIG_DELAY_TIME = 0L;
	private static final long SYNC_CONFIG_MAX_TIMES = 5;

	/**
	 * Shared by all instances. It is written in onPreExecute, onPostExecute and onCancelled, which
	 * run on the main thread, and AppLaunchReceiver reads it before executing a task.
	 */
	private static boolean sTopAppAsyncTaskRunning = false;
	
	
	/**
	 * AppLaunchReceiver only constructs the task with true; false makes doInBackground return
	 * false without sending any request.
	 */
	boolean isTimeToSync = false;
	
	public RemoveAdsAsyncTask(Context mContext, boolean isTimeToSync) {
		this.mContext = mContext;
		this.isTimeToSync = isTimeToSync;
	}
	
	
	@Override
	protected void onPreExecute() {
		LogHelper.i(TAG, "[onPreExecute]...START");
		
		// Set here rather than in the constructor, so the flag covers exactly the span from the
		// start of execution until onPostExecute or onCancelled clears it.
		sTopAppAsyncTaskRunning = true;
		
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		LogHelper.i(TAG, "[doInBackground]...START");
		boolean bResult = false;
		if(isTimeToSync){
			LogHelper.i(TAG, "Sync Spec with server...START");
			bResult = loopSyncTopAppSpec(mContext);
			LogHelper.i(TAG, "Sync Spec with server...FINISH");
		}else{
			LogHelper.i(TAG, "Sync Spec with server...SKIP");
		}
		return bResult;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		resetTopAppAsyncTaskRunningFlag();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		resetTopAppAsyncTaskRunningFlag();
	}
	

	public static void resetTopAppAsyncTaskRunningFlag() {
		sTopAppAsyncTaskRunning = false;
	
	}

	public static boolean isTopAppAsyncTaskRunning() {
		return sTopAppAsyncTaskRunning;
	}

	public static void setTopAppAsyncTaskRunningFlag(boolean running) {
		sTopAppAsyncTaskRunning = running;
	}
	
	/**
	 * Sync remove-ads spec from server, retrying up to SYNC_CONFIG_MAX_TIMES.
	 * 
	 * @param mContext
	 * @return true if the spec was synced
	 */
    private boolean loopSyncTopAppSpec(Context mContext){
    	long now = System.currentTimeMillis();
		LogHelper.i(TAG,"Now:" + now);

    	
    	boolean bResult = false;
    	int requestTimes = 0;
    	String requestUrl =  REQUEST_URL;
    	
		if(!TextUtils.isEmpty(requestUrl)){
			LogHelper.d(TAG,"[loopSyncTopAppSpec]It's time to SYNC Ads from Server...START");
	    	// The do-while makes at least one attempt when the network is up. With
	    	// SYNC_CONFIG_MAX_TIMES = 5 the loop condition ends it after the fifth failed attempt
	    	// (requestTimes 1 to 5), and a success breaks out early with bResult true.
	    	do{
	    		// Checked before every attempt, so losing the network mid-retry ends the loop with
	    		// bResult still false.
	    		if(!NetworkHelper.isNetworkAvailable(mContext)){
	    			LogHelper.i(TAG,"[loopSyncTopAppSpec]network is unavailible...STOP LOOP");
	    			break;
	    		}
	    		
	    		requestTimes++;
	    		LogHelper.i(TAG,"[loopSyncTopAppSpec]current request times : " + requestTimes);
	    		
	    		LogHelper.i(TAG,"[loopSyncTopAppSpec]Refresh last sync splash window time...DONE");
	    		
	    		bResult = syncTopAppSpec(requestUrl);
	    		if(bResult){
	    			LogHelper.i(TAG,"[loopSyncTopAppSpec]SYNC Ads from Server...SUCCESS");
	    			break;
	    		}else{
	    			LogHelper.w(TAG,"[loopSyncTopAppSpec]SYNC Ads from Server...FAILED");
	    		}
	    		LogHelper.d(TAG,"[loopSyncTopAppSpec]It's time to SYNC Ads from Server...FINISH");
	    		
	    		if(requestTimes > SYNC_CONFIG_MAX_TIMES){
	    			LogHelper.d(TAG,"[loopSyncTopAppSpec]requestDelay::has over MAX sync config times: "+requestTimes);
	    			break;
	    		}
	    		
				// An interrupt during the pause is caught and the loop goes on to the next
				// attempt.
				try {
					LogHelper.i(TAG,"[loopSyncTopAppSpec]will request after " + SYNC_CONFIG_DELAY_TIME + " ms");
					Thread.sleep(SYNC_CONFIG_DELAY_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}while(requestTimes < SYNC_CONFIG_MAX_TIMES);
		}else{
			LogHelper.d(TAG,"[loopSyncTopAppSpec]No reach time to do next Sync Ads!");
			LogHelper.d(TAG,"[loopSyncTopAppSpec]Just apply local exist old spec.");
			bResult = true;
		}

		return bResult;
    }
    
    private boolean syncTopAppSpec(String requestUrl){
    	boolean bResult = false;
    	try{
			LogHelper.e(TAG, "[syncTopAppSpec]Sig param is " + requestUrl);
	    	if(TextUtils.isEmpty(requestUrl)){
	        	LogHelper.e(TAG, "[syncTopAppSpec]get encrypt url should not be null");
	    	}else{
	    		LogHelper.i(TAG, "[syncTopAppSpec]Sig after encrypt is:" + requestUrl);
	    		
	        	bResult = requestAdsFromServer(mContext, requestUrl);
	    	}
    	}catch(Exception e){
    		// Any exception from the request or the parsing, including network and JSON errors,
    		// becomes a false result, which makes the loop retry.
    		e.printStackTrace();
    	}
    	return bResult;
    }
    
    private  boolean requestAdsFromServer(Context mContext, String requestUrl) throws Exception, JSONException,
    UnsupportedEncodingException {
    	boolean bResult = false;
		PSHttpClient client = new PSHttpClient();
		
		Response response = client.get(requestUrl);
		int statusCode = response.getStatusCode();
		
		switch (statusCode) {
			// A 200 counts only if handleResponse accepts the body; otherwise the last-sync time
			// stays unchanged, so the next launch tries again.
			case HttpStatus.SC_OK:
				String ecrjson = response.asString();

    			LogHelper.i(TAG,"[requestAdsFromServer]Server response: (200 OK)Server response: request ok.");
    			bResult = handleResponse(mContext, ecrjson);
    			if(bResult){
	    			LogHelper.d(TAG,"[requestAdsFromServer] Sync TopApp spec...SUCCESS, update sync server time...FINISH");
	    			
	        		final long newTime = System.currentTimeMillis();
	        		LogHelper.d(TAG,"[requestAdsFromServer]Update sync top app time = "+DateUtil.getDateAsString(newTime));
					SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(newTime);
    			}

				break;
			// A 304 means the server spec is unchanged: the sync time is refreshed and true is
			// returned without touching the stored data.
			case HttpStatus.SC_NOT_MODIFIED:
			{
				LogHelper.d(TAG,"[requestAdsFromServer]Server response: (304 NOT MODIFIED)has be last spec version");
    			LogHelper.d(TAG,"[requestAdsFromServer] Sync TopApp spec...SUCCESS, update sync server time...FINISH");
    			
        		final long newTime = System.currentTimeMillis();
        		LogHelper.d(TAG,"[requestAdsFromServer]Update sync top app time = "+DateUtil.getDateAsString(newTime));
				SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(newTime);
				
    			//has be last version
    			bResult = true;
			}
				break;
			// A 400, a 500 or any other status leaves bResult false, so the caller retries.
			case HttpStatus.SC_BAD_REQUEST:
			{
				LogHelper.e(TAG,"[requestAdsFromServer]Server response: (400 BAD REQUEST)has be error request param, please check it.");

			}
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			{
				LogHelper.e(TAG,"[requestAdsFromServer]Server response: (500 HTTP_INTERNAL_ERROR)please check it");
			}
				break;
			default:
				LogHelper.e(TAG,"[requestAdsFromServer]Server response: (" + statusCode + " unexpectable)");
				break;
		}
		return bResult;
	}
    /**
     * Parse ad spec info <json> to cache & reset ad state.
     * 
     * @param mContext : context.
     * @param ecrjson : json info.
     * @return : true if the response was handled, else false.
     * @throws Exception
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
	private boolean handleResponse(Context mContext, String ecrjson)
			throws Exception, JSONException,
			UnsupportedEncodingException {
		boolean bResult = false;
		LogHelper.i(TAG, "[handleResponse]required result :" + ecrjson);
	
		// A null or empty body returns false.
		if(TextUtils.isEmpty(ecrjson)){
			LogHelper.d(TAG, "[handleResponse]required result is null");
		}else{
			String mainJsonString = EncryptionManager.getJson(ecrjson);
			bResult = true;
			if(!TextUtils.isEmpty(mainJsonString)){
				//parse json
				if(!EMPTY_JSON.equals(mainJsonString)){
					try {
						// Only the first array element is kept, as a string, and the old record is
						// removed only after that element is read. For example, a decoded value of
						// ["{...}"] stores {...}. A JSONException returns false before anything is
						// cleared; this includes an empty array not written exactly as "[]", such
						// as "[ ]".
						JSONArray mJsonArray = new JSONArray(mainJsonString);
						String configJsonStr = mJsonArray.getString(0);
						SdcardRemoveAdStore.cleanOldRecord();
						
						bResult = SdcardRemoveAdStore.saveCachedRemoveAdsSpec(configJsonStr);
					} catch (JSONException e) {
						LogHelper.e(TAG, "parseAdInfoList...JSONException");
						bResult = false;
					}
					LogHelper.v(TAG, "[handleResponse]parse config successed : " + bResult);
				}else{
					//has be last spec, don't need to try again.
					SdcardRemoveAdStore.cleanOldRecord();
					
					bResult = true;
					LogHelper.v(TAG, "[handleResponse]Receive new spec json is '" + EMPTY_JSON + "', NOT need to try again.");
				}
			}else{
				//receive spec json is null
				LogHelper.e(TAG, "[handleResponse]Receive new spec json is null...ERROR");
				bResult = false;
			}
		}
		return bResult;
	}	
}
