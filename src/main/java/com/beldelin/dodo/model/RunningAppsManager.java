/*
 * Wraps a RunningApp and copies its package name once when built; checked starts true, so a listed
 * app is ended unless unchecked.
 */
package com.beldelin.dodo.model;

import com.task.killer.model.RunningApp;

/**
 * A running app in the optimizer's list; checked apps are ended by the clean-up.
 */
public class RunningAppsManager {

    public final RunningApp app;

    public String packageName;

    public boolean checked = true;

    public RunningAppsManager(RunningApp app) {
        this.app = app;
        packageName = app.getPackageName();
    }
}
