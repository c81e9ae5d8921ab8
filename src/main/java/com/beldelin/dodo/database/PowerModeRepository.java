/*
 * Maps each Strategy to a Mode. Reads build a new Mode each call, and saveMode writes a mode's
 * values back through SettingValues under its strategy.
 */
package com.beldelin.dodo.database;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.save.Mode;
import com.calvetec.savior.manager.Strategy;
import com.calvetec.savior.model.SettingValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The power modes, one per program Strategy, kept in the Strategies' parameter files: both
 * versions' editors work on the same store.
 */
public class PowerModeRepository {

    private static final PowerModeRepository sInstance = new PowerModeRepository();

    public static PowerModeRepository getInstance() {
        return sInstance;
    }

    /**
     * Null when no Strategy has this value.
     */
    public Mode getMode(int id) {
        // Strategy.valueOf turns the id into a Strategy, and an id it does not know gives null.
        Strategy strategy = Strategy.valueOf(id);
        return strategy == null ? null : new Mode(strategy);
    }

    public List<Mode> getModes() {
        List<Mode> modes = new ArrayList<Mode>();
        // One Mode per Strategy, in the order Strategy.values() gives them.
        for (Strategy strategy : Strategy.values()) {
            modes.add(new Mode(strategy));
        }
        return modes;
    }

    public void saveMode(Mode mode) {
        // The mode's values are stored under its strategy, so the next Mode built for that
        // strategy sees them.
        SettingValues.saveSettingValues(AppContext.get(), mode.getStrategy(), mode.getValues());
    }
}
