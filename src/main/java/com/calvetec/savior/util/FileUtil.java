/*
 * Forwards closing to the plugin utilities' quietClose, so callers in this package need not import
 * it.
 */
package com.calvetec.savior.util;

import java.io.Closeable;

public class FileUtil {

	/**
	 * Closes quietly; null is skipped.
	 */
	public static void close(Closeable closeable) {
		com.telnotra.plugin.utils.FileUtil.quietClose(closeable);
	}
}
