/*
 * Formats a notice event with its numeric code and hands the text to TrackManager. One shared
 * instance serves all callers, and logEvent makes the same call as log.
 */
package com.beldelin.dodo.notify;

import android.content.Context;

import com.calvetec.savior.manager.TrackManager;

/**
 * Events of the notices (for example a notice closed by hand), recorded through the program's
 * TrackManager with their code.
 */
public class EventLogger {

    private static final EventLogger sInstance = new EventLogger();

    public static EventLogger getInstance() {
        return sInstance;
    }

    public void log(Context context, int code, String event) {
        // The code leads in brackets, so log(ctx, 30, "x") records "[30] x".
        TrackManager.getInstance().recordAction("[" + code + "] " + event);
    }

    public void logEvent(Context context, int code, String event) {
        log(context, code, event);
    }
}
