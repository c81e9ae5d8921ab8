/*
 * Wraps android.util.Log behind one process-wide debug switch shared by every caller,
 * PluginLogTrace included.
 */
package com.google.utils;

import android.util.Log;

/**
 * Debug logging: d and i write only while debug is on, w and e always.
 */
public class LogHelper {

	/**
	 * Off by default, so d and i stay silent until setDebug(true).
	 */
	private static boolean sDebug = false;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static boolean isDebug() {
		return sDebug;
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
	}

	/** printf-style: the message is formatted only while debug is on. */
	public static void d(String tag, String format, Object... args) {
		if (sDebug) {
			// Formatting inside the check means no string is built while debug is off, though the
			// args array still is.
			Log.d(tag, String.format(format, args));
		}
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
