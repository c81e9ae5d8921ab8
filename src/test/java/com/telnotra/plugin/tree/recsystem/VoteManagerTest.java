/*
 * Tests, under Robolectric, that VoteManager records votes by whole package name. A vote for
 * "com.foo.bar" does not count for its prefix "com.foo", which needs a vote of its own.
 */
package com.telnotra.plugin.tree.recsystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvetec.savior.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteManagerTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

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
