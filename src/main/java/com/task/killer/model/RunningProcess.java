/*
 * Holds one OS process: its name, pid, memory use in bytes and importance value. The static
 * factory builds it from an activity manager process record and queries the memory of that single
 * pid. A RunningApp collects these objects, and the strategies read the process names when they
 * decide whether an app may be killed.
 */
package com.task.killer.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class RunningProcess {

    private String mProcessName;
    private int mPid;
    /**
     * Bytes
     */
    private long mMemoryUsage;
    private int mInportance;

    public RunningProcess(String processName, int pid) {
        this.mProcessName = processName;
        this.mPid = pid;
    }

    /**
     * Each call makes a separate binder query for one pid, so building many processes costs one
     * memory query per process.
     */
    public static RunningProcess formatRunningProcess(Context context,
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        RunningProcess runningProcess = new RunningProcess(
                runningAppProcessInfo.processName, runningAppProcessInfo.pid);
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfo = am
                .getProcessMemoryInfo(new int[] { runningAppProcessInfo.pid });
        if (memoryInfo != null && memoryInfo.length > 0) {
            // Total PSS is reported in kilobytes; multiplying by a long 1024 gives bytes without
            // int overflow, for example 2048 KB becomes 2,097,152 bytes. With no result, usage
            // stays 0.
            runningProcess.setMemoryUsage(memoryInfo[0].getTotalPss() * 1024L);
        }
        // Copies the platform's importance value unchanged; nothing in this class interprets it.
        runningProcess.setInportance(runningAppProcessInfo.importance);
        return runningProcess;
    }

    public int getPid() {
        return mPid;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public long getMemoryUsage() {
        return mMemoryUsage;
    }

    public void setMemoryUsage(long memoryUsage) {
        mMemoryUsage = memoryUsage;
    }

    public int getInportance() {
        return mInportance;
    }

    public void setInportance(int inportance) {
        this.mInportance = inportance;
    }

    /**
     * Equality rests on the pid alone, so two records with different names but the same pid
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            RunningProcess runningProcess = (RunningProcess) o;
            if (runningProcess.getPid() == getPid()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Renders as "[pid] : name", for example "[1234] : com.example".
        return "[" + getPid() + "] : " + getProcessName();
    }

}
