/*
 * Exposes AlpSecurityUtil's MD5 helper under the plugin package's name.
 */
package com.telnotra.plugin.security;

import com.torvoza.update.AlpSecurityUtil;

public class SecurityUtil {

	/** Lower-case hex MD5 of the UTF-8 text; null for null or empty text. */
	public static String md5String(String text) {
		return AlpSecurityUtil.getMD5Str(text);
	}
}
