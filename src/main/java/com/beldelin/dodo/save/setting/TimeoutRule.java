/*
 * Maps active onto the screen timeout switch and exposes the timeout value, both kept in the
 * mode's working values.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode sets the screen timeout, and to how many ms.
 */
public class TimeoutRule extends DeviceSetting {

    public TimeoutRule(Mode mode) {
        super(mode);
    }

    @Override
    public boolean isActive() {
        return values().isScreenTimeoutEnable();
    }

    @Override
    public void setActive(boolean active) {
        values().setScreenTimeoutEnable(active);
    }

    public int getTimeout() {
        return values().getScreenTimeoutValue();
    }

    public void setTimeout(int timeout) {
        // Stored as given, with no bounds applied.
        values().setScreenTimeoutValue(timeout);
    }
}
