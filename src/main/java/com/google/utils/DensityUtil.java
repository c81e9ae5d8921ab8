/*
 * Converts dip to pixels and tests the screen size class, using the system display metrics.
 */
package com.google.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen metrics of the device, read from the system resources (no context needed).
 */
public class DensityUtil {

	public static int dipToPixel(int dip) {
		// Adding 0.5 before truncating rounds the result: density 1.5 and 3 dip give 5.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isSmallScreen() {
		int size = Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
