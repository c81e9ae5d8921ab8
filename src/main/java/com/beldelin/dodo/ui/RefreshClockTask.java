/*
 * Runs on the Timer's thread, so it does no drawing itself and only posts message 560 to the
 * activity's handler, which acts on it.
 */
package com.beldelin.dodo.ui;

import java.util.TimerTask;

/**
 * The screen saver's clock tick: asks its handler (on the main thread) to refresh the clock.
 */
public class RefreshClockTask extends TimerTask {

    private final ScreenSaverActivity activity;

    public RefreshClockTask(ScreenSaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(560);
    }
}
