/*
 * Formats byte counts with binary units of 1024, up to TB.
 */
package com.google.utils;

import java.util.Locale;

public class Formater {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** A byte count in the largest unit that keeps it at 1 or more, e.g. "1.5 MB". */
	public static String formatFileSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			// Below 1024 the count is exact, as in 512 B; above it one decimal is shown, so 1536
			// gives 1.5 KB.
			return size + " " + UNITS[0];
		}
		return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
	}
}
