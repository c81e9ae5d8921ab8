/*
 * Reads and writes the low-battery switch and its percent level in the mode's working values;
 * nothing is saved here.
 */
package com.beldelin.dodo.save.rule;

import com.beldelin.dodo.save.Mode;

/**
 * Whether the mode acts below a battery level, and that level in percent.
 */
public class LowBatteryRule extends Rule {

    public LowBatteryRule(Mode mode) {
        super(mode);
    }

    public boolean isEnabled() {
        return values().isGeneralBatteryEnable();
    }

    public void setEnabled(boolean enabled) {
        values().setGeneralBatteryEnable(enabled);
    }

    public int getThreshold() {
        return values().getGeneralBatteryThreshold();
    }

    public void setThreshold(int threshold) {
        // Stored as given, with no clamping to the 0 to 100 range.
        values().setGeneralBatteryThreshold(threshold);
    }
}
