/*
 * Decodes a whole input stream into a String.
 */
package com.telnotra.plugin.utils;

import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/** Reads the stream to its end and decodes it with the named charset. */
	public static String stringFromInputStream(InputStream in, String encoding) throws IOException {
		try {
			return new String(in.readAllBytes(), encoding);
		} finally {
			// Closed here even on failure, so the caller must not reuse the stream.
			in.close();
		}
	}
}
