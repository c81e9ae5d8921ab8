/*
 * Starts and stops one CheckUpdateThread per helper instance, and forwards a tracking server
 * address to AdPlatform.
 */
package com.torvoza.update.services;

import android.content.Context;

import com.torvoza.update.AdPlatform;

public class ServicesHelper {
	
	private Context context = null;
	private CheckUpdateThread updateThread;
	
	public ServicesHelper(Context appContext) {
		this.context = appContext;
	}

	public void start() {
		// The call is ignored when there is no context or a thread already exists. Because stop
		// clears the field, start after stop launches a fresh thread.
		if (context != null && updateThread==null) {
			try {
				updateThread = new CheckUpdateThread(context);
				updateThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setTrackServer(String serverUrl) {
		AdPlatform.setTrackServerUrl(serverUrl);
	}
	
	
	public void stop() {
		if (updateThread!=null) {
			try {
				updateThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field is cleared even though run never checks for interruption.
			updateThread = null;
		}
		
	}
	
	public static void setTrackListener(TrackListener listener) {
	}
}
