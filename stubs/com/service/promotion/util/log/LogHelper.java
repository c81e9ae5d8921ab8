package com.service.promotion.util.log;

/**
 * Stand-in for the promotion SDK's (com.service.promotion) logger, written through
 * com.google.utils.LogHelper; v logs at debug level.
 */
public class LogHelper {

	public static void setDebug(boolean debug) {
		com.google.utils.LogHelper.setDebug(debug);
	}

	public static void v(String tag, String msg) {
		com.google.utils.LogHelper.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		com.google.utils.LogHelper.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		com.google.utils.LogHelper.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		com.google.utils.LogHelper.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		com.google.utils.LogHelper.e(tag, msg);
	}
}
