/*
 * Forwards the plugins' log calls to LogHelper, so setDebugable switches debug logging for the
 * whole app.
 */
package com.telnotra.plugin.log;

import com.google.utils.LogHelper;

/**
 * The plugins' log calls, written through com.google.utils.LogHelper: d only while debugging is
 * on, e always.
 */
public class PluginLogTrace {
	private static final String TAG = "Plugin";

	public static void setDebugable(boolean debugable) {
		LogHelper.setDebug(debugable);
	}

	public static void d(String tag, String msg) {
		LogHelper.d(tag, msg);
	}

	/** Tagged with the caller's class name. */
	public static void d(Object caller, String msg) {
		// A call from an EasyPluginProxy instance, for example, is tagged "EasyPluginProxy".
		LogHelper.d(caller.getClass().getSimpleName(), msg);
	}

	public static void e(String msg) {
		// Messages without a tag go under the shared "Plugin" tag.
		LogHelper.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		LogHelper.e(tag, msg);
	}
}
