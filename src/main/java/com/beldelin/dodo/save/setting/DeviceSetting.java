/*
 * Common shape of the group's per-device parts: each subclass maps isActive and setActive onto one
 * switch in the mode's values.
 */
package com.beldelin.dodo.save.setting;

import com.beldelin.dodo.save.Mode;
import com.beldelin.dodo.save.rule.Rule;

/**
 * A device setting the mode controls; active means the mode controls it.
 */
public abstract class DeviceSetting extends Rule {

    protected DeviceSetting(Mode mode) {
        super(mode);
    }

    public abstract boolean isActive();

    public abstract void setActive(boolean active);
}
