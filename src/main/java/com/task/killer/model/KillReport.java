/*
 * Serializable holder for the outcome of a kill pass: how many processes were killed and how much
 * memory was released, both set and read through plain accessors.
 */
package com.task.killer.model;

import java.io.Serializable;

public class KillReport implements Serializable {

    /**
     * Fixed so that serialized reports stay readable across builds as long as the two fields keep
     * their types.
     */
    private static final long serialVersionUID = 4497623597536828741L;

    private int mKillProcessCount;
    private long mReleaseMemory;

    public int getKillProcessCount() {
        return mKillProcessCount;
    }

    public void setKillProcessCount(int killProcessCount) {
        this.mKillProcessCount = killProcessCount;
    }

    public long getReleaseMemory() {
        return mReleaseMemory;
    }

    public void setReleaseMemory(long releaseMemory) {
        this.mReleaseMemory = releaseMemory;
    }

}
