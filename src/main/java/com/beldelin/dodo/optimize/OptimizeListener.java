/*
 * RunningAppsCache.setApps calls onAppsChanged and then onScanComplete on each listener after it
 * replaces its list.
 */
package com.beldelin.dodo.optimize;

/**
 * Follows the optimizer's list of running apps.
 */
public interface OptimizeListener {

    void onAppsChanged(RunningAppsChangeEvent event);

    void onScanComplete();
}
