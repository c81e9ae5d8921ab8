/*
 * Tests, under Robolectric, TaskManager.oneKeyTerminate with the HostProcesses shadow supplying
 * the running processes. Each kill is expected to free HostProcesses.PSS_KB kilobytes, and after
 * one kill a second call within the interval kills nothing.
 */
package com.task.killer.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.calvetec.savior.Host;
import com.calvetec.savior.HostProcesses;
import com.task.killer.model.KillReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostProcesses.class)
public class TaskManagerTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void oneKeyTerminateKillsOnlyKillableAppsThenWaitsOutItsInterval() throws Exception {
		// Of these six packages only two are killed. The test checks the count, the memory freed
		// and that the last package killed is com.example.reader.
		HostProcesses.run("com.easy.battery.saver", "com.example.game", "com.android.phone",
				"com.android.email", "com.android.inputmethod.korean", "com.example.reader");
		TaskManager taskManager = TaskManager.getInstance();

		KillReport report = taskManager.oneKeyTerminate();

		assertEquals(2, report.getKillProcessCount());
		// Released memory is in bytes: two processes times PSS_KB kilobytes times 1024.
		assertEquals(2 * HostProcesses.PSS_KB * 1024L, report.getReleaseMemory());
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.example.reader", shadowOf(am).getBackgroundPackage());
		// Straight after a kill, allowToKillProcess is false and an immediate second terminate
		// kills nothing.
		assertFalse(taskManager.allowToKillProcess());
		assertEquals(0, taskManager.oneKeyTerminate().getKillProcessCount());
	}
}
