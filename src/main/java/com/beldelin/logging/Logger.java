/*
 * Thin static wrappers that pass a tag and message, or a format string and its arguments, straight
 * to LogHelper.d.
 */
package com.beldelin.logging;

import com.google.utils.LogHelper;

/**
 * The other version's debug log, written through the program's LogHelper.
 */
public class Logger extends LogHelper {

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logFormat(String tag, String format, Object[] args) {
        d(tag, format, args);
    }
}
