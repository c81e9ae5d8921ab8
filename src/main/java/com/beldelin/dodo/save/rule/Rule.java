/*
 * Base of all mode parts: each keeps its Mode and fetches the current values object again on every
 * access.
 */
package com.beldelin.dodo.save.rule;

import com.beldelin.dodo.save.Mode;
import com.calvetec.savior.model.SettingValues;

/**
 * A part of a mode: it reads and writes the mode's copy of its Strategy's parameters.
 */
public abstract class Rule {

    protected final Mode mode;

    protected Rule(Mode mode) {
        this.mode = mode;
    }

    protected SettingValues values() {
        return mode.getValues();
    }
}
