package com.beldelin.dodo.tracking;

import android.content.Context;

import com.beldelin.dodo.database.DebugLog;

/**
 * Stand-in for the ad-attribution tracker's reporting (an ad service, not rebuilt): it sends
 * nothing and only writes the report to the debug log.
 */
public class PartyTrackReporter {

    public static void report(Context context, String source) {
        DebugLog.log(context, "[PartyTrack] report from " + source, DebugLog.LOG_TYPE_INFO);
    }
}
