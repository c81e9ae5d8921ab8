/*
 * Callback fired after a future top saver becomes the current one.
 */
package com.telnotra.plugin.tree.recsystem;

import com.telnotra.plugin.tree.recsystem.model.TopSaver;

public interface TopSaverListener {
	public void onNewTopsaverApplied(TopSaver topsaver);
}
