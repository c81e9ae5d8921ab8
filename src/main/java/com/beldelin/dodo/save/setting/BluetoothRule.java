/*
 * Maps the DeviceSetting active flag onto the network Bluetooth switch in the mode's working
 * values, read and written directly.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode controls Bluetooth.
 */
public class BluetoothRule extends DeviceSetting {

    public BluetoothRule(Mode mode) {
        super(mode);
    }

    @Override
    public boolean isActive() {
        return values().isNetworkBluetoothEnable();
    }

    @Override
    public void setActive(boolean active) {
        values().setNetworkBluetoothEnable(active);
    }
}
