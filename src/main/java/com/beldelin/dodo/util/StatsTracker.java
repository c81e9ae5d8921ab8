/*
 * Sends named events to TrackManager only when the caller's flag is true. The overloads all go to
 * one four-argument method, which adds an optional "key=value" suffix to the event name.
 */
package com.beldelin.dodo.util;

import com.calvetec.savior.manager.TrackManager;

/**
 * Usage events of the other version, recorded through the program's TrackManager when the flag is
 * on. An event may carry one key and value.
 */
public class StatsTracker {

    public static void track(boolean enabled, String event) {
        trackEvent(enabled, event, null, null);
    }

    public static void trackEvent(boolean enabled, String event) {
        trackEvent(enabled, event, null, null);
    }

    public static void logEvent(boolean enabled, String event) {
        trackEvent(enabled, event, null, null);
    }

    public static void logEvent(boolean enabled, String event, String key, String value) {
        trackEvent(enabled, event, key, value);
    }

    public static void trackEvent(boolean enabled, String event, String key, String value) {
        if (enabled) {
            // With a null key the value is ignored and only the event name is recorded. Otherwise,
            // for example, event "open", key "from", value "menu" is recorded as "open from=menu".
            TrackManager.getInstance().recordAction(key == null ? event : event + " " + key + "=" + value);
        }
    }
}
