/*
 * Exposes the night schedule switch, start, end and delay from the mode's working values,
 * converting between stored fractional hours and whole minutes.
 */
package com.beldelin.dodo.save.rule;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode keeps the radios off at night: start and end in minutes of the day (the
 * Strategy keeps hours), and the delay in ms after the user wakes the phone.
 */
public class NightScheduleRule extends Rule {

    public NightScheduleRule(Mode mode) {
        super(mode);
    }

    public boolean isEnabled() {
        return values().isScheduleNightEnable();
    }

    public void setEnabled(boolean enabled) {
        values().setScheduleNightEnable(enabled);
    }

    public int getStartTime() {
        // Math.round absorbs float error: 1351 minutes is stored as 1351/60f, which times 60 can
        // come back just under 1351 and would truncate to 1350.
        return Math.round(values().getScheduleNightStartHour() * 60);
    }

    public void setStartTime(int minutes) {
        // For example, 22:30 as 1350 minutes is stored as 22.5 hours.
        values().setScheduleNightStartHour(minutes / 60f);
    }

    public int getEndTime() {
        return Math.round(values().getScheduleNightEndHour() * 60);
    }

    public void setEndTime(int minutes) {
        values().setScheduleNightEndHour(minutes / 60f);
    }

    public long getDelay() {
        return values().getScheduleNightDelayTime();
    }

    public void setDelay(long delay) {
        values().setScheduleNightDelayTime(delay);
    }
}
