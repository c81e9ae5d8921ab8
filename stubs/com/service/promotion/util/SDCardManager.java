package com.service.promotion.util;

import android.os.Environment;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) SD card check.
 */
public class SDCardManager {

	public static boolean isSDCardPrepared() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
