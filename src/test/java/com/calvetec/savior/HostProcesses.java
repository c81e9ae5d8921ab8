/*
 * Fakes the device's process list for task-killer tests. run() installs one RunningAppProcessInfo
 * per package into Robolectric's ActivityManager shadow. This shadow then answers memory queries
 * with a fixed size per process, so totals are predictable: three processes give 6144 kB.
 */
package com.calvetec.savior;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The processes the host runs, for the task killer (@Config(shadows = HostProcesses.class)).
 * Robolectric 4.18.1's ActivityManager lists the processes given to it but answers
 * getProcessMemoryInfo with null: here every process uses PSS_KB kilobytes.
 */
@Implements(ActivityManager.class)
public class HostProcesses extends ShadowActivityManager {

	/**
	 * Reported only as dalvikPss, with every other part of MemoryInfo left at 0.
	 */
	public static final int PSS_KB = 2048;

	/**
	 * The running processes, each named after its one package, with pids from 1000.
	 */
	public static void run(String... packages) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < packages.length; i++) {
			// Pids run 1000, 1001, and so on in argument order; each process's package list holds
			// only its own name.
			processes.add(new ActivityManager.RunningAppProcessInfo(packages[i], 1000 + i, new String[] { packages[i] }));
		}
		Context context = RuntimeEnvironment.getApplication();
		((ShadowActivityManager) Shadow.extract(context.getSystemService(Context.ACTIVITY_SERVICE))).setProcesses(processes);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// One new MemoryInfo per requested pid, in the same order, whatever the pids are; an empty
		// pids array gives an empty result.
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			infos[i].dalvikPss = PSS_KB;
		}
		return infos;
	}
}
