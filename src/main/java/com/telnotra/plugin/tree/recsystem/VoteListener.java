/*
 * Callback carrying a vote's package name, rank id and whether it succeeded.
 */
package com.telnotra.plugin.tree.recsystem;

public interface VoteListener {
	void voteFinished(String packageName, int rankId, boolean voteOK);
}
