/*
 * Reads and writes the sleep schedule switch, interval and duration in the mode's working values.
 * The numbers pass through unchanged, with no unit conversion or range check, and take effect only
 * in that working copy.
 */
package com.beldelin.dodo.save.rule;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode turns the radios off on a schedule while the screen is off: every interval,
 * for a duration (both in ms).
 */
public class SleepScheduleRule extends Rule {

    public SleepScheduleRule(Mode mode) {
        super(mode);
    }

    public boolean isEnabled() {
        return values().isScheduleSleepEnable();
    }

    public void setEnabled(boolean enabled) {
        values().setScheduleSleepEnable(enabled);
    }

    public long getInterval() {
        return values().getSleepScheduleInterval();
    }

    public void setInterval(long interval) {
        values().setSleepScheduleInterval(interval);
    }

    public long getDuration() {
        return values().getSleepScheduleDuration();
    }

    public void setDuration(long duration) {
        values().setSleepScheduleDuration(duration);
    }
}
