/*
 * File-system helpers that make a folder, move a file over another, and close quietly.
 */
package com.telnotra.plugin.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static boolean ensureDir(String dir) {
		File file = new File(dir);
		// Also true when the folder already exists.
		return file.isDirectory() || file.mkdirs();
	}

	/** Renames from to to, replacing an existing file. */
	public static boolean moveFile(File from, File to) {
		if (to.exists()) {
			// Deleted first because renameTo onto an existing file fails on some platforms.
			to.delete();
		}
		return from.renameTo(to);
	}

	/** Closes without throwing; null is ignored. */
	public static void quietClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
