/*
 * Holds the current optimizer entries and the listeners to tell of each new scan. setApps swaps in
 * a whole scan and notifies them, while setWhiteListChanged prunes entries without notifying
 * anyone.
 */
package com.beldelin.dodo.optimize.apps;

import com.beldelin.dodo.core.WhiteListManager;
import com.beldelin.dodo.model.RunningAppsManager;
import com.beldelin.dodo.optimize.OptimizeListener;
import com.beldelin.dodo.optimize.RunningAppsChangeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The last scan of running apps, kept in one list that the optimizer screen shows. Used on the
 * main thread.
 */
public class RunningAppsCache implements RunningAppsChangeEvent {

    /**
     * getApps returns this list itself, not a copy, so checked flags set on its entries are what
     * getCheckedCount counts.
     */
    private final List<RunningAppsManager> apps = new ArrayList<RunningAppsManager>();
    /**
     * Copy-on-write lets a listener add or remove listeners from inside a callback without
     * breaking the loop in setApps.
     */
    private final List<OptimizeListener> listeners = new CopyOnWriteArrayList<OptimizeListener>();

    public List<RunningAppsManager> getApps() {
        return apps;
    }

    public int getCheckedCount() {
        int count = 0;
        for (RunningAppsManager app : apps) {
            if (app.checked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces the list with a new scan and tells the listeners.
     */
    public void setApps(List<RunningAppsManager> scan) {
        // Passing this cache's own list as scan would leave it empty, because clear runs before
        // the copy.
        apps.clear();
        apps.addAll(scan);
        for (OptimizeListener listener : listeners) {
            listener.onAppsChanged(this);
            listener.onScanComplete();
        }
    }

    /**
     * After a whitelist change, the apps now on the whitelist leave the list.
     */
    public void setWhiteListChanged(boolean changed) {
        if (changed) {
            Set<String> whiteList = WhiteListManager.getInstance().getWhiteList();
            // The iterator's remove is used because removing from apps inside a for-each loop
            // would throw ConcurrentModificationException.
            for (Iterator<RunningAppsManager> i = apps.iterator(); i.hasNext(); ) {
                if (whiteList.contains(i.next().packageName)) {
                    i.remove();
                }
            }
        }
    }

    public void addListener(OptimizeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OptimizeListener listener) {
        listeners.remove(listener);
    }
}
