/*
 * Maps the DeviceSetting active flag onto the network mobile data switch in the mode's working
 * values, read and written directly.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode controls mobile data.
 */
public class MobileDataRule extends DeviceSetting {

    public MobileDataRule(Mode mode) {
        super(mode);
    }

    @Override
    public boolean isActive() {
        return values().isNetworkMobileDataEnable();
    }

    @Override
    public void setActive(boolean active) {
        values().setNetworkMobileDataEnable(active);
    }
}
