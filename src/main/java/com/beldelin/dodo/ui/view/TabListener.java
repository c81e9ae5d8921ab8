/*
 * Setting one on a TabController makes its setSelectedIndex halve positions.
 */
package com.beldelin.dodo.ui.view;

/**
 * Told which tab of a TabController was tapped: its position (tab index * 2) and its index.
 */
public interface TabListener {

    void onTabChanged(int position, int tabIndex);
}
