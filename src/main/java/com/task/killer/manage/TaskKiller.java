/*
 * Ends the processes of a chosen list of running apps and reports what was freed. killRunningApps
 * picks a path: on Android 2.2 or later with root detected by the TaskManager singleton, it sends
 * kill -9 for every process pid through one su shell; otherwise it asks
 * ActivityManager.restartPackage to stop each package. Both paths sum the memory and process
 * counts already stored in each RunningApp into the returned KillReport.
 */
package com.task.killer.manage;

import android.app.ActivityManager;
import android.content.Context;

import com.calvetec.savior.util.SystemUtils;
import com.task.killer.model.KillReport;
import com.task.killer.model.RunningApp;
import com.task.killer.model.RunningProcess;

import java.util.ArrayList;
import java.util.List;

public class TaskKiller
{
    public static KillReport killRunningApps(Context context,
            List<RunningApp> packages)
    {
        KillReport killReport = null;

        if (SystemUtils.isFroyoOrLater())
        { // Android 2.2 +
            // TaskManager.init must have run first, because getInstance returns null until then.
            if (TaskManager.getInstance().isPhoneRoot())
            {
                killReport = killRunningAppsWithRoot(context, packages);
            }
            else
            {
                killReport = killRunningAppsWithoutRoot(context, packages);
            }
        }
        else
        {
            // Before 2.2 the root result is not consulted.
            killReport = killRunningAppsWithoutRoot(context, packages);
        }

        return killReport;
    }

    public static KillReport killRunningAppsWithoutRoot(Context context,
            List<RunningApp> packages)
    {
        KillReport killReport = new KillReport();

        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));

        int killProcessCount = 0;
        long releaseMemory = 0;

        for (int i = 0; i < packages.size(); i++)
        {
            RunningApp runningApp = packages.get(i);
            // The figures added below are the ones captured in RunningApp before this call, not
            // measured afterwards.
            am.restartPackage(runningApp.getPackageName());
            releaseMemory += runningApp.getTotalMemoryUsage();
            killProcessCount += runningApp.getRunningProcessCount();
        }

        killReport.setReleaseMemory(releaseMemory);
        killReport.setKillProcessCount(killProcessCount);

        return killReport;
    }

    public static KillReport killRunningAppsWithRoot(Context context,
            List<RunningApp> packages)
    {
        List<String> commandList = new ArrayList<String>();
        KillReport killReport = new KillReport();

        long releaseMemory = 0;
        int killProcessCount = 0;

        for (int i = 0; i < packages.size(); i++)
        {
            RunningApp runningApp = packages.get(i);
            List<RunningProcess> runningProcesses = runningApp
                    .getRunningProcesses();

            for (int j = 0; j < runningProcesses.size(); j++)
            {
                RunningProcess runningProcess = runningProcesses.get(j);
                // Example: one app with pids 101 and 102 and another with pid 205 give "kill -9
                // 101", "kill -9 102" and "kill -9 205".
                commandList.add("kill -9 " + runningProcess.getPid());
            }

            releaseMemory += runningApp.getTotalMemoryUsage();
            // The count comes from getRunningProcessCount, not from the number of kill commands
            // queued.
            killProcessCount += runningApp.getRunningProcessCount();
        }

        // All kills go through one su process rather than one per pid; an empty list still starts
        // su, writes nothing, and the report holds zeros.
        AndroidRuntime.execCmdSync("su",
                commandList.toArray(new String[] {}));

        killReport.setKillProcessCount(killProcessCount);
        killReport.setReleaseMemory(releaseMemory);

        return killReport;
    }
}
