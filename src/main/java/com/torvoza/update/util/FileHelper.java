/*
 * Downloads promotion images into a folder on external storage and answers whether one is cached.
 */
package com.torvoza.update.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.google.utils.FileUtil;
import com.torvoza.update.promote.PromoteReminder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Promotion icons, cached by file name in the "data" folder on external storage, where
 * PromoteReminder.readBitmapFromFile reads them.
 */
public class FileHelper {

	private static File getFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory() + "/data/", fileName);
	}

	public static boolean isFileExist(String fileName) {
		return getFile(fileName).isFile();
	}

	public static Bitmap fetchImage(String fileName) {
		return PromoteReminder.readBitmapFromFile(fileName);
	}

	/** Downloads url into the folder under the last segment of its path. */
	public static boolean saveFileFromUrl(String url) {
		String[] paths = url.split("/");
		File file = getFile(paths[paths.length - 1]);
		// Creates the folder on the first download.
		file.getParentFile().mkdirs();
		try {
			InputStream in = new URL(url).openStream();
			try {
				FileUtil.copyStreamToFile(in, file);
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file so isFileExist doesn't report a broken image as
			// cached.
			file.delete();
			return false;
		}
	}
}
