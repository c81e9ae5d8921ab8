/*
 * Thin front over the StrategyManager: reset stops every service it started, and applyMode runs a
 * mode by its type number.
 */
package com.beldelin.dodo.save;

import com.calvetec.savior.manager.StrategyManager;

/**
 * Runs a mode: the program's StrategyManager starts its Strategy's service.
 */
public class ModeManager {

    private static final ModeManager sInstance = new ModeManager();

    public static ModeManager getInstance() {
        return sInstance;
    }

    /**
     * Stops what the running mode started.
     */
    public void reset() {
        StrategyManager.getInstance().stopAllService();
    }

    public void applyMode(Mode mode, boolean forceStart) {
        // Only the type number is passed here; the mode's edited values are not.
        StrategyManager.getInstance().executeStragety(mode.getModeType(), forceStart);
    }

    /**
     * The program's StrategyManager keeps the running mode.
     */
    public void setCurrentMode(Mode mode) {
    }
}
