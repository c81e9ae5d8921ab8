/*
 * Maps the DeviceSetting active flag onto the network auto-sync switch in the mode's working
 * values, and changes nothing else.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode controls auto-sync.
 */
public class AutoSyncRule extends DeviceSetting {

    public AutoSyncRule(Mode mode) {
        super(mode);
    }

    @Override
    public boolean isActive() {
        return values().isNetworkAutoSyncEnable();
    }

    @Override
    public void setActive(boolean active) {
        values().setNetworkAutoSyncEnable(active);
    }
}
