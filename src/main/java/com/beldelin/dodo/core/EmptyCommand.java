/*
 * A do-nothing Command shared as one instance; its action and value are both null.
 */
package com.beldelin.dodo.core;

import android.content.Context;

/**
 * The command of a missing or unknown action: does nothing.
 */
public class EmptyCommand extends Command {

    public static final EmptyCommand INSTANCE = new EmptyCommand();

    private EmptyCommand() {
        super(null, null);
    }

    @Override
    public void execute(Context context) {
    }
}
