/*
 * Maps the Bluetooth state to the toggle's 0 and 1. getState reads the state, and setState turns
 * Bluetooth on for 1 and off for any other value.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;

import com.calvetec.savior.control.DeviceControler;

/**
 * Bluetooth on or off.
 */
public class BluetoothToggle extends DeviceToggle {

    public BluetoothToggle(View view) {
        super(view);
    }

    @Override
    public int getState() {
        return DeviceControler.isBluetoothEnable() ? 1 : 0;
    }

    @Override
    protected void setState(int state) {
        if (state == 1) {
            DeviceControler.forceEenableBluetooth();
        } else {
            DeviceControler.forceDisableBluetooth();
        }
    }
}
