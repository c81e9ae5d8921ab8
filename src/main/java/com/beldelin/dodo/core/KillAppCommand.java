/*
 * A BatteryService command that builds a RunningAppsScanner on the service each time it runs and
 * passes the scan's result straight to kill.
 */
package com.beldelin.dodo.core;

import android.content.Context;

import com.beldelin.dodo.optimize.RunningAppsScanner;

/**
 * Ends the running apps the optimizer lists (the task killer's choice, minus the whitelist).
 */
public class KillAppCommand extends Command {

    private final BatteryService service;

    public KillAppCommand(BatteryService service, String action, String value) {
        super(action, value);
        this.service = service;
    }

    @Override
    public void execute(Context context) {
        RunningAppsScanner scanner = new RunningAppsScanner(service);
        scanner.kill(scanner.scan());
    }
}
