/*
 * Reads the brightness as one of three steps, cycles through them as 0, 1, 2, 0 and writes the
 * chosen step's level.
 */
package com.beldelin.dodo.ui.toggle;

import android.view.View;

import com.calvetec.savior.control.DeviceControler;

/**
 * The screen brightness in three steps: low, middle and full (0-255 settings values).
 */
public class BrightnessToggle extends DeviceToggle {

    private static final int[] LEVELS = {30, 128, 255};

    public BrightnessToggle(View view) {
        super(view);
    }

    @Override
    public int getState() {
        int brightness = DeviceControler.getScreenBrightness(context);
        // The thresholds sit between the levels, so each written level reads back as its own step:
        // 30 gives 0, 128 gives 1 and 255 gives 2, while a value of 100 set elsewhere reads as 1.
        return brightness < 80 ? 0 : brightness < 200 ? 1 : 2;
    }

    @Override
    public int nextState(int state) {
        return (state + 1) % LEVELS.length;
    }

    @Override
    protected void setState(int state) {
        DeviceControler.setBrightness(context, LEVELS[state]);
    }
}
