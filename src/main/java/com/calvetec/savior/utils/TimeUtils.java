/*
 * Converts fractional hours of the day into an upcoming timestamp or "HH:mm" text, rounding both
 * to whole minutes.
 */
package com.calvetec.savior.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hours of the day with fractions, 23.5 being 23:30.
 */
public class TimeUtils {

	/**
	 * The next wall-clock time at that hour: today if it is still ahead, else tomorrow.
	 */
	public static long calculateFutureTime(float hourOfDay) {
		Calendar now = Calendar.getInstance();
		Calendar time = (Calendar) now.clone();
		// Rounds to whole minutes: 7.25 gives 435, which becomes 07:15.
		int minutes = Math.round(hourOfDay * 60);
		time.set(Calendar.HOUR_OF_DAY, minutes / 60);
		time.set(Calendar.MINUTE, minutes % 60);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		// A time equal to now also moves to tomorrow, so the result is always later than now.
		if (!time.after(now)) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		return time.getTimeInMillis();
	}

	public String formattimeString(float hourOfDay) {
		int minutes = Math.round(hourOfDay * 60);
		// minutes / 60 % 24 folds 24.0 into 00:00. For example, 23.5 gives "23:30".
		return String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
	}
}
