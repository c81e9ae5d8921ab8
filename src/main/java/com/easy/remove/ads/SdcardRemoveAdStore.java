/*
 * Keeps each value as the trimmed text of a file named after it in the .removeads folder on
 * external storage. Each write replaces the whole file.
 */
package com.easy.remove.ads;

import android.os.Environment;

import com.google.utils.FileUtil;

import java.io.File;

/**
 * The remove-ads state, kept in a folder on the SD card so that every app sharing this library
 * reads the same spec and flags.
 */
public class SdcardRemoveAdStore {
	private static final String SPEC_FILE = "spec.json";
	private static final String SYNC_TIME_FILE = "sync_time";

	static File getFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), ".removeads/" + name);
	}

	static String read(String name) {
		return FileUtil.readFile(getFile(name)).trim();
	}

	static boolean write(String name, String content) {
		File file = getFile(name);
		// Creates the folder on the first write; writeIntoFile logs and swallows a failure, so the
		// read-back below is the only sign of success.
		file.getParentFile().mkdirs();
		FileUtil.writeIntoFile(file, content, false);
		// Both sides are trimmed, so a value with trailing spaces still counts as written.
		return content.trim().equals(read(name));
	}

	/** When the spec was last synced with the server; 0 before the first sync. */
	public static long getLongForSyncRemoveAdsSpecTime() {
		try {
			// A missing file reads as text that parseLong rejects, which gives 0.
			return Long.parseLong(read(SYNC_TIME_FILE));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void setSyncRemoveAdsSpecTime(long time) {
		write(SYNC_TIME_FILE, String.valueOf(time));
	}

	/** Drops the stored spec. */
	public static void cleanOldRecord() {
		getFile(SPEC_FILE).delete();
	}

	public static boolean saveCachedRemoveAdsSpec(String spec) {
		return write(SPEC_FILE, spec);
	}

	/** The stored spec, or "" when none is stored. */
	static String getCachedRemoveAdsSpec() {
		return read(SPEC_FILE);
	}
}
