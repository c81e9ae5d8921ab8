/*
 * Starts the daily remote spec sync when the app's launch broadcast arrives. onReceive acts only
 * on ACTION_LAUNCH_APP. isTimeToSyncSpec then checks three things in order: the SD card is ready,
 * more than SYNC_INTERVAL_TIME has passed since the stored last-sync time, and the network is
 * available. A new RemoveAdsAsyncTask is executed only when all three pass and that task's static
 * running flag is clear.
 */
package com.easy.remove.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.service.promotion.util.NetworkHelper;
import com.service.promotion.util.SDCardManager;
import com.service.promotion.util.date.DateUtil;
import com.service.promotion.util.log.LogHelper;

public class AppLaunchReceiver extends BroadcastReceiver {
	private static final String TAG = AppLaunchReceiver.class.getSimpleName();
	
    public static final String ACTION_LAUNCH_APP = "com.easy.remove.ads.action.USER_LAUNCH_APP";
    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in an int, so the product does not overflow before
     * it is widened to long.
     */
    public static final long SYNC_INTERVAL_TIME = 24 * 60 * 60 * 1000;//1 day

	@Override
	public void onReceive(Context mContext, Intent intent) {
		String action = intent.getAction();
		LogHelper.d(TAG, "[onReceive]action = " + action);
		if (ACTION_LAUNCH_APP.equals(action)){
			startRemoveAdsAsyncTask(mContext);
		}
		
	}
	
	/**
	 * Returns true only when a new task was actually executed, and false when the sync is not due
	 * or a task is already running.
	 */
	private boolean startRemoveAdsAsyncTask(Context mContext) {
		boolean bResult = false;
		boolean isTimeToSync = isTimeToSyncSpec(mContext);
		if(isTimeToSync){
			LogHelper.d(TAG, "[isTimeToSyncSpec]It's time to sync spec with server...START");
			if(!RemoveAdsAsyncTask.isTopAppAsyncTaskRunning()){
				new RemoveAdsAsyncTask(mContext, isTimeToSync).execute();
				LogHelper.v(TAG, "Remove Ads Async Task...START");
				bResult = true;
			}else{
				LogHelper.w(TAG, "[startRemoveAdsAsyncTask][RemoveAdsAsyncTask]kernel Async Task is running, just return back.");
				bResult = false;
			}
		}else{
			LogHelper.v(TAG, "[isTimeToSyncSpec]NOT time to sync spec with server...SKIP SYNC");
		}
		return bResult;
	}

	
	
    private boolean isTimeToSyncSpec(Context mContext){
    	boolean bResult = false;
		
		if(SDCardManager.isSDCardPrepared()){
			if(isTimeForNextSyncTopAppWithServer(SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime(), SYNC_INTERVAL_TIME)){
				if(NetworkHelper.isNetworkAvailable(mContext)){
					bResult = true;
				}else{
					LogHelper.e(TAG,"[isTimeToSyncSpec]Net work is BAD...STOP");
				}
			}else{
				bResult = false;
			}
		}else{
			bResult = false;
		}
		return bResult;
    }	
    
	private boolean isTimeForNextSyncTopAppWithServer(long lastSyncTime,
			long intervalTime) {
		boolean isTimeForNextSync = false;
		
		long now = System.currentTimeMillis();
		
		
    	LogHelper.d("TagForNotify", "Last sync time = " + DateUtil.getDateAsString(lastSyncTime));
    	LogHelper.d("TagForNotify", "Interval time = " + DateUtil.getMillisecondAsString(intervalTime));
		// The difference is taken as an absolute value, so a clock set back by more than a day
		// also counts as due. For example, a last sync at 1,000 ms and now at 86,401,001 ms give a
		// gap of 86,400,001 > 86,400,000, so a sync is due.
		if(Math.abs(now - lastSyncTime) > intervalTime){
			isTimeForNextSync = true;
			LogHelper.v("TagForNotify", "[isTimeForNextSyncWithServer]It time to sync spec with server");
		}else{
			isTimeForNextSync = false;
			LogHelper.v("TagForNotify", "[isTimeForNextSyncWithServer]NOT time to sync spec with server...STOP");
		}
		return isTimeForNextSync;
	}
	
}
