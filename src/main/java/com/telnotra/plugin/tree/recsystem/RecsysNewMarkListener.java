package com.telnotra.plugin.tree.recsystem;

/**
 * Notified when the TopSaver or rank new-mark visibility changes. The flag carries the new state.
 */
public interface RecsysNewMarkListener {
	// TopSaver New Mark状态变化
	void onTopsaverNewMarkStateChanged(boolean hasNewMark);
	
	// Rank New Mark状态变化
	void onRankNewMarkStateChanged(boolean hasNewMark);
}
