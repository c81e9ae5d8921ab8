/*
 * The listener receives the subclass instance, so a handler can call its own setters, such as
 * setEditable.
 */
package com.beldelin.dodo.ui.view;

/**
 * Told when the user switches an AdvancedSettingItemView on or off.
 */
public interface ItemCheckedChangeListener {

    void onItemCheckedChanged(AdvancedSettingItemView item, boolean isChecked);
}
