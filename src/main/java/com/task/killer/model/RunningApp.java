/*
 * Groups the running processes that belong to one package and computes facts about that package. A
 * strategy creates it, calls loadAppInfo once to fill in the system, persistent and home flags
 * from the package manager, and then attaches processes with addRunningProcess. The list of
 * home-screen packages is static and shared by every instance. It is loaded by whichever instance
 * first calls loadAppInfo, and loaded again whenever it is empty.
 */
package com.task.killer.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class RunningApp {

    /**
     * Starts empty so that addRunningProcess works right after construction; setRunningProcess
     * replaces the list itself rather than copying it.
     */
    private List<RunningProcess> mRunningProcesses = new ArrayList<RunningProcess>();
    private String mPackageName;
    private boolean isSystemApp;
    private boolean isHome;
    private boolean isPersistent;
    private PackageManager mPackageManager;
    /**
     * 启动Home应用的包名列表
     */
    private static List<String> sHomeList = null;

    public RunningApp(Context context, String packageName) {
        mPackageManager = context.getPackageManager();
        mPackageName = packageName;
    }

    /**
     * If the package cannot be found, the exception is printed and both flags keep their default
     * of false, but the home check below still runs.
     */
    public void loadAppInfo() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = mPackageManager.getApplicationInfo(mPackageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            // Each flag is a single bit, so masking and comparing with the flag reads as true only
            // when that bit is set.
            isSystemApp = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
            isPersistent = ((applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT);
        }

        // The query runs only when the cached list is missing or empty, so on a device with no
        // home activity it is repeated on every call.
        if (sHomeList == null || sHomeList.size() == 0) {
            sHomeList = getHomePackages();
        }
        isHome = sHomeList.contains(mPackageName);
    }

    public void addRunningProcess(RunningProcess runningProcess) {
        this.mRunningProcesses.add(runningProcess);
    }

    public void setRunningProcess(List<RunningProcess> runningProcesses) {
        this.mRunningProcesses = runningProcesses;
    }

    public List<RunningProcess> getRunningProcesses() {
        return mRunningProcesses;
    }

    public int getRunningProcessCount() {
        return mRunningProcesses == null ? 0 : mRunningProcesses.size();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public boolean isHome() {
        return isHome;
    }

    public boolean isPersistent() {
        return isPersistent;
    }

    /**
     * 获得属于桌面的应用的应用包名称
     *
     * @return 返回包含所有包名的字符串列表
     */
    private List<String> getHomePackages() {
        // Asks for every activity that answers a main-action intent in the home category,
        // restricted to default-category matches, and collects each one's package name; several
        // launchers give several entries.
        List<String> packageNames = new ArrayList<String>();
        PackageManager pm = mPackageManager;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            packageNames.add(ri.activityInfo.packageName);
        }
        return packageNames;
    }

    /**
     * 获得该应用占用的内存使用量的大小
     *
     * @return
     */
    public long getTotalMemoryUsage() {
        // Sums the byte counts of the attached processes and skips null entries, so an app with no
        // processes reports 0.
        long memoryUsage = 0;
        for (int i = 0; i < mRunningProcesses.size(); i++) {
            RunningProcess runningProcess = mRunningProcesses.get(i);
            if (runningProcess != null) {
                memoryUsage += runningProcess.getMemoryUsage();
            }
        }
        return memoryUsage;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Two apps are equal when their package names match, which lets indexOf in the strategy
        // find an app that was already built for the same package.
        if (o != null && o instanceof RunningApp) {
            RunningApp taskInfo = (RunningApp) o;
            result = taskInfo.getPackageName().equals(getPackageName());
        }
        return result;
    }

}
