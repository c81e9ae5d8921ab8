/*
 * The base of BatteryService's jobs: a subclass keeps the action and value it was built with and
 * does its work in execute, which receives the context to run in.
 */
package com.beldelin.dodo.core;

import android.content.Context;

/**
 * One job of BatteryService, chosen by the "action" extra of its start intent; "value" is its
 * argument.
 */
public abstract class Command {

    protected final String action;
    protected final String value;

    protected Command(String action, String value) {
        this.action = action;
        this.value = value;
    }

    public abstract void execute(Context context);
}
