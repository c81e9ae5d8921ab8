/*
 * Maps active onto the screen brightness switch and exposes the brightness value, both kept in the
 * mode's working values.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode sets the screen brightness, and to what percent.
 */
public class BrightnessRule extends DeviceSetting {

    public BrightnessRule(Mode mode) {
        super(mode);
    }

    @Override
    public boolean isActive() {
        return values().isScreenBrightnessEnable();
    }

    @Override
    public void setActive(boolean active) {
        values().setScreenBrightnessEnable(active);
    }

    public int getBrightness() {
        return values().getScreenBrightnessValue();
    }

    public void setBrightness(int brightness) {
        // Stored as given; the switch and the value are independent, so setting one leaves the
        // other unchanged.
        values().setScreenBrightnessValue(brightness);
    }
}
