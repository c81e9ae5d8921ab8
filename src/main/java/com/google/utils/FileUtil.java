/*
 * Copies a stream into a file and reads or writes a file's whole text. It logs errors instead of
 * throwing, except in the copy.
 */
package com.google.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes (UTF-8).
 */
public class FileUtil {

	/**
	 * The caller keeps the input stream and must close it; only the output is closed here, even on
	 * failure.
	 */
	public static void copyStreamToFile(InputStream in, File dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/** The file's text, or "" when it is missing or unreadable. */
	public static String readFile(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				// Sized from the length at open, so bytes appended meanwhile are not read.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				int n;
				// read may return fewer bytes than asked, so it loops until the buffer is full or
				// the stream ends.
				while (read < data.length && (n = in.read(data, read, data.length - read)) != -1) {
					read += n;
				}
				return new String(data, 0, read, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogHelper.e("FileUtil", "read " + file, e);
			return "";
		}
	}

	public static void writeIntoFile(File file, String content, boolean append) {
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogHelper.e("FileUtil", "write " + file, e);
		}
	}
}
