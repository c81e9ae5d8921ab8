/*
 * Sends debug messages to TrackManager as recorded actions, each tagged with a numeric type; write
 * is the same as log.
 */
package com.beldelin.dodo.database;

import android.content.Context;

import com.calvetec.savior.manager.TrackManager;

/**
 * The other version's debug log, recorded through the program's TrackManager with its type.
 */
public class DebugLog {

    public static final int TYPE_BOOT = 1;
    public static final int TYPE_SERVICE = 2;
    public static final int TYPE_POPUP = 3;
    public static final int LOG_LEVEL = 4;
    public static final int LOG_TYPE_INFO = 5;
    public static final int DIALOG_SCREEN_OFF = 6;

    public static void log(Context context, String message, int type) {
        // The type becomes a bracketed prefix: type 3 with "x" records "[3] x".
        TrackManager.getInstance().recordAction("[" + type + "] " + message);
    }

    public static void write(Context context, String message, int type) {
        log(context, message, type);
    }
}
