/*
 * A single-callback interface: both AdvancedSettingItemView and TabController call it when a touch
 * is blocked.
 */
package com.beldelin.dodo.ui.view;

/**
 * Asked when the user touches a setting that cannot be edited in the current mode.
 */
public interface EditModeListener {

    void onRequestEdit();
}
