/*
 * Strictest kill policy: besides the shared rules in the base class, it protects any app with a
 * process whose name starts with the system input-method prefix or matches one of its own
 * protected names. Instances come from getInstance, which caches one instance behind a weak
 * reference and builds a new one after the cached instance has been collected.
 */
package com.task.killer.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.task.killer.model.RunningApp;
import com.task.killer.model.RunningProcess;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @see AbstractStrategy#SECURITY_LEVEL_HIGH
 */
public class HighSecurityStrategy extends AbstractStrategy {

    /**
     * Compared exactly, ignoring case, against each process name; this is longer than the lists of
     * the other two levels, so more apps survive at this level.
     */
    private final String[] PROCESS_SECURITY_LEVEL_HIGH = {
            "system",
            "com.android.phone",
            "android.process.acore",
            "com.htc.android.mail",
            "com.motorola.android.vvm",
            "com.android.alarmclock",
            // GMail
            "com.google.android.gm",
            // 地图
            "com.google.android.apps.maps",
            // Email
            "com.android.email" };

    /**
     * A weak reference lets the instance be collected once no caller holds it.
     */
    private static WeakReference<HighSecurityStrategy> sInstanceReference;

    private HighSecurityStrategy(Context context) {
        super(context);
    }

    /**
     * The context argument is used only when a new instance has to be built; while a cached
     * instance is alive, later contexts are ignored.
     */
    public static HighSecurityStrategy getInstance(Context context) {
        HighSecurityStrategy highSecurityStrategy = sInstanceReference == null ? null
                : sInstanceReference.get();
        if (highSecurityStrategy == null) {
            highSecurityStrategy = new HighSecurityStrategy(
                    context);
            sInstanceReference = new WeakReference<HighSecurityStrategy>(
                    highSecurityStrategy);
        }
        return highSecurityStrategy;
    }

    @Override
    public boolean canbeKillInLevel(RunningApp runningApp) {
        List<RunningProcess> runningProcesses = runningApp
                .getRunningProcesses();
        if (runningProcesses != null) {
            for (int i = 0; i < runningProcesses.size(); i++) {
                RunningProcess runningProcess = runningProcesses.get(i);
                String processName = runningProcess.getProcessName();
                // Empty or null names are skipped before the prefix test, and the first protected
                // process makes the whole app unkillable; a null process list allows the kill.
                if (!TextUtils.isEmpty(processName)
                        && (processName.startsWith(PROCESS_SYSTEM_INPUT_METHOD) || containWithEqualsIgnoreCase(
                                processName, PROCESS_SECURITY_LEVEL_HIGH))) {
                    // 系统输入法服务以及其余高守护优先级的进程全部列入白名单，不予杀死
                    return false;
                }
            }
        }
        return true;
    }
}
