package com.calvetec.savior.util;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {

	/**
	 * Closes quietly; null is skipped.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
