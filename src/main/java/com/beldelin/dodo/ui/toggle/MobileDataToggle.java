/*
 * Maps mobile data to states 0 and 1. setState passes true only for 1, so any other state turns
 * data off.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;

import com.calvetec.savior.control.DeviceControler;

/**
 * Mobile data on or off.
 */
public class MobileDataToggle extends DeviceToggle {

    public MobileDataToggle(View view) {
        super(view);
    }

    @Override
    public int getState() {
        return DeviceControler.isMobileDataEnable(context) ? 1 : 0;
    }

    @Override
    protected void setState(int state) {
        DeviceControler.forceMobileDataEnable(context, state == 1);
    }
}
