/*
 * Turns the task killer's view of running apps into optimizer entries and ends the chosen ones.
 * scan asks the strategy that TaskManager selects for its running apps and drops whitelisted
 * packages. kill takes entries back and passes on only those with checked set.
 */
package com.beldelin.dodo.optimize;

import android.content.Context;

import com.beldelin.dodo.core.WhiteListManager;
import com.beldelin.dodo.model.RunningAppsManager;
import com.beldelin.dodo.optimize.apps.RunningAppsCache;
import com.task.killer.manage.TaskKiller;
import com.task.killer.manage.TaskManager;
import com.task.killer.model.RunningApp;
import com.task.killer.strategy.StrategyFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Finds, with the task killer and its chosen strategy, the running apps that may be ended, minus
 * the user's whitelist, and ends the ones the user leaves checked. scan and kill may run off the
 * main thread; the cache is filled on it.
 */
public class RunningAppsScanner {

    private final Context context;
    /**
     * getRunningAppsCache returns this same instance every time.
     */
    private final RunningAppsCache cache = new RunningAppsCache();

    public RunningAppsScanner(Context context) {
        this.context = context;
    }

    public RunningAppsCache getRunningAppsCache() {
        return cache;
    }

    public List<RunningAppsManager> scan() {
        List<RunningApp> running = StrategyFactory.getStrategy(context,
                TaskManager.getInstance().getKillStrategy()).getRunningApps(true);
        // Matching is by exact package name: with "a.b" whitelisted, running apps "a.b" and "a.c"
        // yield only "a.c".
        Set<String> whiteList = WhiteListManager.getInstance().getWhiteList();
        List<RunningAppsManager> apps = new ArrayList<RunningAppsManager>();
        for (RunningApp app : running) {
            if (!whiteList.contains(app.getPackageName())) {
                apps.add(new RunningAppsManager(app));
            }
        }
        return apps;
    }

    public void kill(List<RunningAppsManager> apps) {
        List<RunningApp> checked = new ArrayList<RunningApp>();
        for (RunningAppsManager app : apps) {
            // Only checked entries are passed on; an all-unchecked list still reaches
            // killRunningApps, as an empty list.
            if (app.checked) {
                checked.add(app.app);
            }
        }
        TaskKiller.killRunningApps(context, checked);
    }
}
