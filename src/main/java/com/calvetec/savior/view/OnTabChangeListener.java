/*
 * Callback that TabController calls after a tap selects a tab.
 */
package com.calvetec.savior.view;

public interface OnTabChangeListener {
	/**
	 * Indexes are child indexes of the TabController.
	 */
	void onSelectedTabIndexChanged(int newIndex, int oldIndex);
}
