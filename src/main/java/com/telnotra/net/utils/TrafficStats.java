/*
 * Wraps the platform received-bytes counter and maps its unsupported marker to 0.
 */
package com.telnotra.net.utils;

/**
 * Device-wide traffic counters that never go negative.
 */
public class TrafficStats {

	/**
	 * Bytes received since boot, or 0 where the device does not count them.
	 */
	public static long getTotalRxBytesInSafeMode() {
		// Fully qualified because this class shares the platform class's simple name.
		long bytes = android.net.TrafficStats.getTotalRxBytes();
		return bytes == android.net.TrafficStats.UNSUPPORTED ? 0 : bytes;
	}
}
