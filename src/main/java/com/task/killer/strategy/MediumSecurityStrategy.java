/*
 * Middle kill policy: on top of the shared rules of the base class, it protects apps that have any
 * process starting with the input-method prefix or named like one of the three core names in its
 * list. It is cached through getInstance in the same weak-reference way as the other levels.
 */
package com.task.killer.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.task.killer.model.RunningApp;
import com.task.killer.model.RunningProcess;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @see AbstractStrategy#SECURITY_LEVEL_MEDIUM
 */
public class MediumSecurityStrategy extends AbstractStrategy {

    /**
     * Same three names as the low level, so this level differs from low only by the input-method
     * prefix check in canbeKillInLevel.
     */
    private final String[] PROCESS_SECURITY_LEVEL_MEDIUM = {
            "system",
            "com.android.phone",
            "android.process.acore" };

    private static WeakReference<MediumSecurityStrategy> sInstanceReference;

    private MediumSecurityStrategy(Context context) {
        super(context);
    }

    /**
     * Rebuilt only when the weak reference is missing or cleared, and that is the only time the
     * context is used.
     */
    public static MediumSecurityStrategy getInstance(Context context) {
        MediumSecurityStrategy mediumSecurityStrategy = sInstanceReference == null ? null
                : sInstanceReference.get();
        if (mediumSecurityStrategy == null) {
            mediumSecurityStrategy = new MediumSecurityStrategy(
                    context);
            sInstanceReference = new WeakReference<MediumSecurityStrategy>(
                    mediumSecurityStrategy);
        }
        return mediumSecurityStrategy;
    }

    @Override
    public boolean canbeKillInLevel(RunningApp runningApp) {
        List<RunningProcess> runningProcesses = runningApp
                .getRunningProcesses();
        if (runningProcesses != null) {
            for (int i = 0; i < runningProcesses.size(); i++) {
                RunningProcess runningProcess = runningProcesses.get(i);
                String processName = runningProcess.getProcessName();
                // The prefix test is case-sensitive while the list match ignores case; for example
                // "com.android.inputmethod.latin" is protected by the prefix alone.
                if (!TextUtils.isEmpty(processName)
                        && (processName.startsWith(PROCESS_SYSTEM_INPUT_METHOD) || containWithEqualsIgnoreCase(
                                processName, PROCESS_SECURITY_LEVEL_MEDIUM))) {
                    // 系统输入法服务以及中级安全级别内进程全部不予杀死
                    return false;
                }
            }
        }
        return true;
    }
}
