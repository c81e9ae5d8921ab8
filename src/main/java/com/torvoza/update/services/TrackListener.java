/*
 * Receives progress from TrackThread attempts: the built URL, status text, and success or failure
 * with an HTTP status or -1.
 */
package com.torvoza.update.services;

public interface TrackListener {

	
	public void onTrack(String trackUrl) ;
	public void onSuccessed(String trackUrl) ;
	public void onFailed(String trackUrl,int errorCode) ;
	public void onEvent(String message) ;    
	public void onBegin();
}
