/*
 * Turns the "state" string extra of a data-state broadcast into a DataState value.
 */
package com.calvetec.savior.core;

import android.content.Intent;

/**
 * Mobile data state carried by ANY_DATA_STATE broadcasts in their "state" extra.
 */
public class Phone {

	public enum DataState {
		CONNECTED, CONNECTING, DISCONNECTED, SUSPENDED
	}

	/**
	 * DISCONNECTED when the extra is missing or unknown, never null.
	 */
	public static DataState getMobileDataState(Intent intent) {
		String state = intent.getStringExtra("state");
		if (state != null) {
			try {
				// valueOf needs an exact, case-sensitive match with one of the four constant
				// names.
				return DataState.valueOf(state);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return DataState.DISCONNECTED;
	}
}
