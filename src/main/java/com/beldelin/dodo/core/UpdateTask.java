/*
 * Refreshes the toggles notification when execute runs; the service passed to the constructor is
 * not kept.
 */
package com.beldelin.dodo.core;

/**
 * Brings what the service shows up to date when it starts: the toggles notification.
 */
public class UpdateTask {

    public UpdateTask(BatteryService service) {
    }

    public void execute() {
        NotificationUpdater.getInstance().update();
    }
}
