package com.telnotra.plugin.tree.recsystem;

/**
 * Has one abstract method, so a lambda or method reference can implement it.
 */
public interface TopSaverNewMarkListener {
    /**
     * Invoked every time the new-mark state changes
     * @param state the new state
     */
    void onNewMarkStateChanged(boolean state);
}
