/*
 * Base for the switches: subclasses read and write one device setting as an int state, and the
 * view, when there is one, only mirrors that state.
 */
package com.beldelin.dodo.ui.toggle;

import android.content.Context;
import android.view.View;

import com.beldelin.base.AppContext;
import com.beldelin.dodo.core.NotificationUpdater;

/**
 * A switch of the toggles notification: the device's state (0 is off), the next state, and
 * applying one, after which the notification shows it. init shows the state on the toggle's view.
 */
public abstract class DeviceToggle {

    protected final Context context = AppContext.get();
    private final View view;

    protected DeviceToggle(View view) {
        this.view = view;
    }

    /**
     * A null view is allowed, and init then does nothing.
     */
    public void init() {
        if (view != null) {
            view.setSelected(getState() != 0);
        }
    }

    public abstract int getState();

    /**
     * The default is a two-state flip: 0 becomes 1 and any other state becomes 0. Toggles with
     * more steps override it.
     */
    public int nextState(int state) {
        return state == 0 ? 1 : 0;
    }

    public void applyState(int state) {
        // The notification is updated after the write, so it reads the new device state.
        setState(state);
        NotificationUpdater.getInstance().update();
    }

    protected abstract void setState(int state);
}
