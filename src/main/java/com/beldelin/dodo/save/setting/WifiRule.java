/*
 * Maps the DeviceSetting active flag onto the network Wi-Fi switch in the mode's working values,
 * read and written directly.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode controls Wi-Fi.
 */
public class WifiRule extends DeviceSetting {

    public WifiRule(Mode mode) {
        super(mode);
    }

    @Override
    public boolean isActive() {
        return values().isNetworkWifiEnable();
    }

    @Override
    public void setActive(boolean active) {
        values().setNetworkWifiEnable(active);
    }
}
