/*
 * Reads and writes the screen-off action switch in the mode's working values, through the shared
 * values object.
 */
package com.beldelin.dodo.save.rule;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode acts when the screen goes off.
 */
public class ScreenActionRule extends Rule {

    public ScreenActionRule(Mode mode) {
        super(mode);
    }

    public boolean isEnabled() {
        return values().isGeneralScreenActionEnable();
    }

    public void setEnabled(boolean enabled) {
        values().setGeneralScreenActionEnable(enabled);
    }
}
