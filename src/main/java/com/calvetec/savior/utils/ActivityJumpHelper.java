/*
 * Switches screens by broadcasting the given action instead of starting an activity, so a switch
 * only happens while a receiver for that action is registered.
 */
package com.calvetec.savior.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows another screen in the home page's content panel: HomePageActivity's receiver handles the
 * com.calvetec.show.* and setting actions.
 */
public class ActivityJumpHelper {

	public static void showSelectedActivity(Activity activity, String action) {
		activity.sendBroadcast(new Intent(action));
	}
}
