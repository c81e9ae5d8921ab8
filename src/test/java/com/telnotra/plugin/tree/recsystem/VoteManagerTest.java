package com.telnotra.plugin.tree.recsystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteManagerTest {

	@Test
	public void voteCountsForItsWholePackageNameOnly() {
		Context context = RuntimeEnvironment.getApplication();
		VoteManager.addVotedPackage(context, "com.foo.bar");
		assertTrue(VoteManager.isVoted(context, "com.foo.bar"));
		assertFalse(VoteManager.isVoted(context, "com.foo"));

		VoteManager.addVotedPackage(context, "com.foo");
		assertTrue(VoteManager.isVoted(context, "com.foo"));
	}
}
