/*
 * Packs a night-schedule request into a Bundle under fixed keys. The reader must use the same key
 * strings and the same types (int, float, long), since a Bundle returns the default for a key
 * stored under another type.
 */
package com.calvetec.savior.model;

import android.os.Bundle;

/**
 * The night-schedule parameters that NightScheduleService reads from its "night.schedule.data"
 * extra. Type 0 starts the night, 1 ends it, 2 is the delayed retry.
 */
public class NightSchedule {

	public static Bundle formatSchedule(int type, float startHour, float endHour, long delayTime,
			long trafficData, long trafficTime) {
		Bundle bundle = new Bundle();
		bundle.putInt("night.schedule.type", type);
		bundle.putFloat("night.schedule.start.hour", startHour);
		bundle.putFloat("night.schedule.end.hour", endHour);
		bundle.putLong("night.schedule.delay.time", delayTime);
		bundle.putLong("night.schedule.traffic.data", trafficData);
		bundle.putLong("night.schedule.traffic.time", trafficTime);
		return bundle;
	}
}
