/*
 * Exposes the traffic watch switch and threshold from the mode's working values, where the
 * threshold is one TrafficThreshold object holding bytes and duration together.
 */
package com.beldelin.dodo.save.rule;

import com.beldelin.dodo.save.Mode;
import com.calvetec.savior.model.TrafficThreshold;

/**
 * Whether the mode watches the data traffic, and its threshold: bytes received within a check
 * interval in ms.
 */
public class TrafficRule extends Rule {

    public TrafficRule(Mode mode) {
        super(mode);
    }

    public boolean isEnabled() {
        return values().isGeneralTrafficEnable();
    }

    public void setEnabled(boolean enabled) {
        values().setGeneralTrafficEnable(enabled);
    }

    public long getByteThreshold() {
        return values().getGeneralTrafficThreshold().mTraffic;
    }

    public int getCheckInterval() {
        // Narrowed to int, so a duration beyond int range would not survive the cast.
        return (int) values().getGeneralTrafficThreshold().mDuration;
    }

    public void setByteThreshold(long bytes) {
        // Each setter builds a new TrafficThreshold that keeps the other field:
        // setByteThreshold(2048) with interval 60000 stores (2048, 60000).
        values().setGeneralTrafficThreshold(new TrafficThreshold(bytes, getCheckInterval()));
    }

    public void setCheckInterval(int interval) {
        values().setGeneralTrafficThreshold(new TrafficThreshold(getByteThreshold(), interval));
    }
}
