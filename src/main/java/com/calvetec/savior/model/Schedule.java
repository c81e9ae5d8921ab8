/*
 * Packs the sleep-schedule settings into a Bundle under fixed keys, all stored as longs, so the
 * reading side must call getLong with the same strings.
 */
package com.calvetec.savior.model;

import android.os.Bundle;

/**
 * The sleep-schedule parameters that ScheduleService reads from its "sleep.schedule.data" extra.
 */
public class Schedule {

	public static Bundle formatSleepSchedule(long interval, long duration, long trafficData, long trafficTime) {
		Bundle bundle = new Bundle();
		bundle.putLong("sleep.schedule.interval", interval);
		bundle.putLong("sleep.schedule.duration", duration);
		bundle.putLong("sleep.schedule.traffic.data", trafficData);
		bundle.putLong("sleep.schedule.traffic.time", trafficTime);
		return bundle;
	}
}
