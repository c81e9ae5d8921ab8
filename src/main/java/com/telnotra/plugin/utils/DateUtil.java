/*
 * Formats instants and counts calendar days in the device's default time zone.
 */
package com.telnotra.plugin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** Local date and time, yyyy-MM-dd HH:mm:ss. */
	public static String getDateAsString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** How many local calendar days lie from the day of from to the day of to. */
	public static int getDaysBetween(long from, long to) {
		return (int) (localDay(to) - localDay(from));
	}

	private static long localDay(long millis) {
		// Shifts by the zone offset at that instant, then uses floorDiv so times before 1970 round
		// down; 23:00 to 01:00 the next day counts as 1.
		return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), DAY);
	}
}
