/*
 * Sends a tracking GET built from device, app and shared context parameters and retries until a
 * 200 reply or three attempts, waiting 10 seconds between attempts. Each loop pass counts an
 * attempt, builds the query, checks the network and requests TRACK_URL_FORMAT. Empty parameters,
 * no network, a non-200 status or an exception leave stopTrack false, so the loop retries. On
 * success it marks the user as old, records the channel id and stops. The listener hears each
 * step.
 */
package com.torvoza.update.services;

import android.content.Context;
import android.text.TextUtils;

import com.torvoza.update.AdPlatform;
import com.torvoza.update.AlpAppContext;
import com.torvoza.update.AlpDeviceContext;
import com.torvoza.update.AlpHttpClient;
import com.torvoza.update.AlpSharedContext;
import com.torvoza.update.Response;
import com.torvoza.update.UIRequestParams;
import com.torvoza.update.util.LogHelper;
import com.torvoza.update.util.NetworkHelper;

public class TrackThread extends Thread{
	
	/**
	 * Fixed when this class is initialized, so later changes to AdPlatform.TRACK_SERVERURL are not
	 * seen here.
	 */
	private final static String TRACK_URL_FORMAT = AdPlatform.TRACK_SERVERURL + "?%s";
	
	private static final String TAG = TrackThread.class.getSimpleName();
	private Context context;
	private TrackListener listener ;
	
	private TrackStateListener stateListener;
	
	private boolean stopTrack = false;
	private boolean trackSuccessful = false;
	/**
	 * Incremented at the start of every pass. Passes that end early because of empty parameters or
	 * no network still count toward the limit of three.
	 */
	private int trackCount = 0;
	
	private synchronized void incrementTrackCount() {
		 trackCount++;
	}	
	
	private synchronized void resetTrackCount() {
		trackCount = 0;
	}
	
	private synchronized int getTrackCount() {
		return trackCount;
	}
	
	public synchronized boolean isStopTrack() {
		return stopTrack;
	}
	
	public TrackThread(Context context) {
		super("");
		this.context = context;
	}
	
	/**
	 * Zeroes the count and clears stopTrack. Both only take effect when run executes again.
	 */
	public void resetTrack(){
		resetTrackCount();
		LogHelper.i(TAG, "reset track times to 0");
		stopTrack = false;
	}
	
	@Override
	public void run() {
		
		System.err.println("start..");
		String trackUrl = null;
		if (context != null) {
			while (!stopTrack) {
				LogHelper.i(TAG, "had track times : " + getTrackCount());
				// Leaving this block ends the current attempt and goes on to the retry check
				trackAttempt:
				try {
					
					incrementTrackCount();
					if (context == null) {
						if(listener!=null){
							listener.onEvent("context is null , try later...");
						}
						
					} else {
						LogHelper.i(TAG, "start track ....");

							AlpSharedContext sharedContext = null;
							AlpDeviceContext deviceContext = null;
							AlpAppContext appContext  = null;
							UIRequestParams requestParams  = null;
							sharedContext = new AlpSharedContext(context);
							deviceContext = new AlpDeviceContext(context);
							appContext = new AlpAppContext(context);
							requestParams = new UIRequestParams(deviceContext,
									appContext, sharedContext);			
							String queryString  = requestParams.getQueryString();
							LogHelper.i(TAG, "trackUrl params : "+queryString);
							if(listener!=null){
								listener.onEvent(" track params : "+queryString);
							}
							if(TextUtils.isEmpty(queryString)){
								if(listener!=null){
									listener.onEvent("track params are null , try later...");
								}
								// The labelled break skips the rest of this pass and goes to the
								// limit check and sleep, with the attempt already counted.
								break trackAttempt;
							}
							
						try {
						trackUrl = String.format(TRACK_URL_FORMAT,queryString);
						
						LogHelper.i(TAG, "request url:" + trackUrl);
						LogHelper.i(TAG, "sendTrackInfo..");
						
						if (TextUtils.isEmpty(trackUrl)) {
							LogHelper.i(TAG, "track url is null..");
							if(listener!=null){
								listener.onEvent("track url is null.. , try later...");
							}
							break trackAttempt;
						}else {
							if(listener!=null){
								listener.onTrack(trackUrl);
							}
						}
						
						// No network is reported as failure code -1 and is retried after the wait.
						if (!NetworkHelper.isNetworkAvailable(context)) {
							LogHelper.i(TAG, "net work is not availible , try later...");
							if(listener!=null){
								listener.onEvent("net work is not availible , try later... ");
								listener.onFailed(trackUrl, -1);
							}
						 break trackAttempt;
						}
						try {
							AlpHttpClient client = new AlpHttpClient();
							client.setConnectionTimeout(20000);
							LogHelper.i(TAG,"track info time : "+System.currentTimeMillis());
							LogHelper.i(TAG, "track info url: "+ trackUrl);
							
							LogHelper.i(TAG,"track time : "+System.currentTimeMillis());
							LogHelper.i(TAG, "track url: "+ trackUrl);
							Response response = client.get(trackUrl);

							if (response == null) {
								LogHelper.i(TAG, "request respone is null ....");
								if(listener!=null){
									listener.onEvent("request respone is null ....");
									listener.onFailed(trackUrl, -1);
								}
							} else {
								LogHelper.i(TAG, "response StatusCode :" + response.getStatusCode());
								// Only 200 counts as success. Any other status, such as 204, goes
								// to onFailed with that code and is retried.
								if (response.getStatusCode() == 200) {
									if(listener!=null){
										listener.onEvent( " send track successed...");
										listener.onSuccessed(trackUrl);
									}
									if (stateListener != null) {
										response.getStatusCode();
									}
									// Recorded only after a 200 reply. Setting stopTrack ends the
									// loop at the check below without sleeping.
									AlpSharedContext.markAsOldUser(context);
									AlpAppContext.recordCurrentChannelId(context);
									trackSuccessful = true;
									stopTrack = true;
								} else {
										LogHelper.i(TAG, "send track info failed ....");
										if(listener!=null){
											listener.onEvent("send track info failed ....");
											listener.onFailed(trackUrl, response.getStatusCode());
										}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogHelper.i(TAG, "send track info error ....");
							if(listener!=null){
								listener.onEvent( "send track info error ....");
								listener.onFailed(trackUrl, -1);
							}
						}
						} catch (Exception e) {
							e.printStackTrace();
							if(listener!=null){
								listener.onEvent("track Exception , try later...");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: attempt 1 fails, wait 10 s; attempt 2 fails, wait 10 s; attempt 3 fails
				// and the loop stops with no third wait.
				if (getTrackCount() >=3) {
					LogHelper.i(TAG, "reach max track times :" +3);
					stopTrack = true;
					break;
				}
				if (stopTrack){
					break;
				}
				
				try {
					LogHelper.i(TAG, "SDK will send track in 10 s.");
					// An interrupt during the wait is caught and logged, and the loop goes
					// straight on to the next attempt.
					sleep(10 * 1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogHelper.e(TAG, "stop track .. ");
			LogHelper.i(TAG, "is stop track : "+stopTrack);
		} else {
			LogHelper.i(TAG, "context is null");
			if(listener!=null){
				// With no context, no attempt is counted. The message takes the place of the URL,
				// with code -1.
				listener.onFailed("context is null...", -1);
			}
		}

	}
	
	/**
	 * Set this before start to receive events from the first attempt.
	 */
	public void setTrackListener(TrackListener trackListener){
		this.listener = trackListener;
	}
	
	public synchronized void setTrackStateListener(TrackStateListener stateListener) {
		this.stateListener = stateListener;
	}
}
