package com.service.promotion.util.date;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) date formatting.
 */
public class DateUtil {

	public static String getDateAsString(long millis) {
		return com.telnotra.plugin.utils.DateUtil.getDateAsString(millis);
	}

	/** A duration as hours:minutes:seconds. */
	public static String getMillisecondAsString(long millis) {
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
