/*
 * Callback interface through which a retrieved Ranks model is delivered.
 */
package com.telnotra.plugin.tree.recsystem;

import com.telnotra.plugin.tree.recsystem.model.Ranks;

public interface RanksListener {
	// Ranks获取成功
	void onRetrieveRanks(Ranks ranks);
}
