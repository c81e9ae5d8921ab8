/*
 * Most permissive kill policy: beyond the shared rules of the base class, it only protects apps
 * that have a process named exactly like one of three core system names, ignoring case.
 * Input-method processes get no prefix protection at this level. getInstance keeps one instance
 * behind a weak reference and rebuilds it after it has been collected.
 */
package com.task.killer.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.task.killer.model.RunningApp;
import com.task.killer.model.RunningProcess;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @see AbstractStrategy#SECURITY_LEVEL_LOW
 */
public class LowSecurityStrategy extends AbstractStrategy {

    /**
     * Exact names only, compared ignoring case; a process such as "system:ui" does not match
     * "system".
     */
    private final String[] PROCESS_SECURITY_LEVEL_LOW = {
            "system",
            "com.android.phone",
            "android.process.acore" };

    /**
     * Cleared when the instance is collected, which makes getInstance build a new one.
     */
    private static WeakReference<LowSecurityStrategy> sInstanceReference;

    private LowSecurityStrategy(Context context) {
        super(context);
    }

    public static LowSecurityStrategy getInstance(Context context) {
        // The passed context is used only when no live cached instance exists.
        LowSecurityStrategy lowSecurityStrategy = sInstanceReference == null ? null
                : sInstanceReference.get();
        if (lowSecurityStrategy == null) {
            lowSecurityStrategy = new LowSecurityStrategy(
                    context);
            sInstanceReference = new WeakReference<LowSecurityStrategy>(
                    lowSecurityStrategy);
        }
        return lowSecurityStrategy;
    }

    @Override
    public boolean canbeKillInLevel(RunningApp runningApp) {
        List<RunningProcess> runningProcesses = runningApp
                .getRunningProcesses();
        if (runningProcesses != null) {
            for (int i = 0; i < runningProcesses.size(); i++) {
                RunningProcess runningProcess = runningProcesses.get(i);
                String processName = runningProcess.getProcessName();
                // Returns false on the first matching process; an app whose process names are all
                // empty or null, or whose list is null, can be killed.
                if (!TextUtils.isEmpty(processName)
                        && containWithEqualsIgnoreCase(processName,
                                PROCESS_SECURITY_LEVEL_LOW)) {
                    // 低级安全性列表中的进程不予杀死
                    return false;
                }
            }
        }
        return true;
    }
}
