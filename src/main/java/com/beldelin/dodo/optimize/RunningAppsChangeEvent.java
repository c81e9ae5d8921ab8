package com.beldelin.dodo.optimize;

/**
 * What changed for an OptimizeListener: the list of running apps.
 */
public interface RunningAppsChangeEvent {
}
