/*
 * Base class for deciding which running apps are shown and may be killed. getAllRunningApps turns
 * the activity manager's process list into one RunningApp per package, attaches every process
 * under each package it lists, and can leave out this app's own package. getRunningApps then
 * passes that list through filter, which drops system apps that are also persistent, home apps,
 * apps with any process on the shared ignore list, and apps that the subclass's canbeKillInLevel
 * rejects. Subclasses supply only that last check, and each check compares process names rather
 * than package names.
 */
package com.task.killer.strategy;

import android.app.ActivityManager;
import android.content.Context;

import com.google.utils.LogHelper;
import com.task.killer.model.RunningApp;
import com.task.killer.model.RunningProcess;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStrategy {

    // 高安全性(High)
    public static final int SECURITY_LEVEL_HIGH = 0;
    // 中安全性(Medium)
    public static final int SECURITY_LEVEL_MEDIUM = 1;
    // 低安全性(Low)
    public static final int SECURITY_LEVEL_LOW = 2;

    // Easy系列应用包名
    public static final String PACKAGE_NAME_EASY_LAUNCHER = "com.easy.launcher";
    public static final String PACKAGE_NAME_BATTERY_SAVER = "com.easy.battery.saver";
    public static final String PACKAGE_NAME_EASY_DOWNLOADER = "com.easy.downloader";
    public static final String PACKAGE_NAME_EASY_APP_MANAGER = "com.easy.app.manager";
    // 所有策略下都不予关闭的白名单
    public static final String[] IGNORE_LIST = {
            "system",
            "com.android.phone",
            "android.process.acore",
            "com.android.inputmethod.latin",
            "com.android.inputmethod.pinyin",
            "com.android.alarmclock",
            "com.android.providers.media",
            "com.android.mms",
            "com.android.deskclock",
            "com.android.calendar",
            "com.android.voicedialer",
            "android.process.media",
            "com.android.providers.calendar",
            "com.android.clock",
            "com.android.providers.telephony",
            "com.android.heroled",
            "com.android.music",
            "com.android.vending",
            "com.android.wallpaper",
            "com.android.bluetooth",
            "com.google.android.inputmethod.pinyin",
            "com.google.android.providers.gmail",
            "com.google.android.apps.gtalkservice",
            "com.google.android.googleapps",
            "com.google.process.gapps",
            "com.google.android.talk",
            "com.google.android.gm",
            "com.google.android.apps.uploader",
            "com.google.android.apps.maps:FriendService",
            "com.htc.AddProgramWidget",
            "com.htc.android.worldclock",
            "com.htc.photo.widgets",
            "com.htc.music",
            "com.htc.android.mail",
            "com.htc.elroy.Weather",
            "com.htc.calendar",
            "com.htc.htctwitter",
            "com.htc.socialnetwork.accountmanager",
            "com.motorola.widgetapp.weather",
            "com.motorola.android.audioeffect",
            "com.motorola.widget.apncontrol",
            "com.motorola.thumbnailservice",
            "com.motorola.usb",
            "com.motorola.atcmd",
            "com.motorola.android.motophoneportal.androidui",
            "com.motorola.android.vvm",
            "com.timsu.astrid",
            "com.weather.Weather",
            "jp.aplix.midp",
            "jp.aplix.midp.factory",
            "com.svox.pico",
            "com.tmobile.myfaves",
            "com.mclaughlin.HeroLED",
            "com.motorola.blur.contacts",

            PACKAGE_NAME_BATTERY_SAVER,
            PACKAGE_NAME_EASY_DOWNLOADER,
            PACKAGE_NAME_EASY_LAUNCHER,
            PACKAGE_NAME_EASY_APP_MANAGER };

    /**
     * Log tag for the size messages written by getRunningApps and getAllRunningApps.
     */
    private String TAG = "AbstractStrategy";

    /**
     * Held for the strategy's lifetime and used for both the activity manager and the package
     * manager lookups.
     */
    private final Context mContext;

    /**
     * Used by the subclasses as a prefix rather than an exact name, so it matches every process
     * whose name starts with it.
     */
    public final String PROCESS_SYSTEM_INPUT_METHOD = "com.android.inputmethod";

    public AbstractStrategy(Context context) {
        mContext = context;
    }

    /**
     * 过滤掉不可被杀死的应用
     *
     * @return
     */
    private List<RunningApp> filter(List<RunningApp> taskInfos) {
        List<RunningApp> afterFilter = new ArrayList<RunningApp>();
        for (int i = 0; i < taskInfos.size(); i++) {
            RunningApp runningApp = taskInfos.get(i);
            // The checks run in this order and the first one that holds skips the app, so the
            // subclass hook is reached only for apps that pass the shared rules.
            if ((runningApp.isSystemApp() && runningApp.isPersistent())
                    // 过滤Home应用
                    || runningApp.isHome() || isIgnoredApp(runningApp)
                    // 根据不同安全级别策略，将不可以杀掉的任务进行过滤
                    || !canbeKillInLevel(runningApp)) {
                continue;
            }
            afterFilter.add(runningApp);
        }
        return afterFilter;
    }

    /**
     * 判断一个程序是否在白名单中
     *
     * @param runningApp
     * @return
     */
    private boolean isIgnoredApp(RunningApp runningApp) {
        boolean isIgnored = false;
        List<RunningProcess> runningProcesses = runningApp
                .getRunningProcesses();
        // One process whose name is on IGNORE_LIST, compared exactly but ignoring case, protects
        // the whole app; an app with no processes is never ignored.
        for (int i = 0; i < runningProcesses.size(); i++) {
            RunningProcess runningProcess = runningProcesses.get(i);
            if (isIgnoreProcess(runningProcess.getProcessName())) {
                isIgnored = true;
                break;
            }
        }
        return isIgnored;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获得在任务管理器显示的运行中的任务列表(过滤）
     *
     * @param ignoreSelf
     * @return
     */
    public List<RunningApp> getRunningApps(boolean ignoreSelf) {
        // The count in the log is taken after filtering, so it can be compared with the total
        // logged by getAllRunningApps.
        List<RunningApp> runningApps = filter(getAllRunningApps(ignoreSelf));
        LogHelper.d(TAG, "App Size After filter = " + runningApps.size());
        return runningApps;
    }

    /**
     * 获得运行中的应用程序
     *
     * @param ignoreSelf
     * @return
     */
    public List<RunningApp> getAllRunningApps(boolean ignoreSelf) {
        // The list is built in the order in which packages are first seen in the process list.
        List<RunningApp> runnAppList = new ArrayList<RunningApp>();
        ActivityManager activityManager = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager
                .getRunningAppProcesses();
        int appSize = runningAppProcessInfos.size();
        String selfPackageName = getContext().getPackageName();
        LogHelper.d(TAG, "Total App Size = " + appSize);
        for (int i = 0; i < appSize; i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfos
                    .get(i);
            // A process can carry several packages, so the same process record is attached to
            // every app it names.
            String[] pkgList = runningAppProcessInfo.pkgList;
            for (int j = 0; j < pkgList.length; j++) {
                String packageName = pkgList[j];
                // When ignoreSelf is true, only this package is skipped; the other packages
                // sharing the same process are still handled.
                if (ignoreSelf && selfPackageName.equals(packageName)) {
                    // 如果不包含自己，则抛弃不处理
                    continue;
                }
                RunningApp runningApp = new RunningApp(getContext(),
                        packageName);
                // Relies on RunningApp.equals comparing package names, so each package gets
                // exactly one entry, and a linear search is made for every package seen.
                int index = runnAppList.indexOf(runningApp);
                if (index != -1) {
                    // 如果在列表中能够找到， 直接获得对应的runningApp
                    runningApp = runnAppList.get(index);
                } else {
                    // Package flags are loaded only when an app is first created, which keeps the
                    // package manager calls to one per package.
                    runningApp.loadAppInfo();
                    runnAppList.add(runningApp);
                }
                // A fresh RunningProcess, with its own memory query, is built for each package in
                // the process, even when the same process was already attached to another app.
                runningApp
                        .addRunningProcess(RunningProcess.formatRunningProcess(
                                getContext(), runningAppProcessInfo));
            }
        }
        return runnAppList;
    }

    /**
     * 取出String数组内指定String是否存在该String数组里（忽略大小写）
     *
     * @param processName
     * @param processList
     * @return
     */
    public boolean containWithEqualsIgnoreCase(String processName,
            String[] processList) {
        // Linear scan that stops at the first case-insensitive exact match; an empty array gives
        // false.
        boolean isContain = false;
        for (int i = 0; i < processList.length; i++) {
            if (processName.equalsIgnoreCase(processList[i])) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Exact matching means a process such as "com.android.phone:sub" is not covered by
     * "com.android.phone".
     */
    private boolean isIgnoreProcess(String processName) {
        return containWithEqualsIgnoreCase(processName, IGNORE_LIST);
    }

    /**
     * 高中低安全性策略算法差异点
     *
     * @param runningApp
     * @return
     */
    public abstract boolean canbeKillInLevel(RunningApp runningApp);

}
