/*
 * Turns encoded image bytes into a Bitmap.
 */
package com.google.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/** Decodes an encoded image; null when there is none. */
	public static Bitmap bytesToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		// decodeByteArray also returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
