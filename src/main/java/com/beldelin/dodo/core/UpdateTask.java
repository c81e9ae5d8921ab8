package com.beldelin.dodo.core;

/**
 * Brings what the service shows up to date when it starts: the toggles notification.
 */
public class UpdateTask {

    private final BatteryService service;

    public UpdateTask(BatteryService service) {
        this.service = service;
    }

    public void execute() {
        NotificationUpdater.getInstance().update();
    }
}
