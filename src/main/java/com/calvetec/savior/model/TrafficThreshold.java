/*
 * Pairs a received-byte count with a window length, and converts the pair to and from its
 * "bytes,ms" text form.
 */
package com.calvetec.savior.model;

/**
 * Received bytes over a time window, written as "bytes,ms" (for example "10240,15000").
 */
public class TrafficThreshold {
	public long mTraffic;
	public long mDuration;

	public TrafficThreshold(long traffic, long duration) {
		mTraffic = traffic;
		mDuration = duration;
	}

	/**
	 * Null for null text or text that is not two comma-separated numbers.
	 */
	public static TrafficThreshold parseThreshold(String threshold) {
		if (threshold == null) {
			return null;
		}
		// split drops trailing empty parts, so "10240," gives one part and null. Spaces around the
		// numbers are trimmed, so "10240, 15000" still parses.
		String[] parts = threshold.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new TrafficThreshold(Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Formats rather than parses: 10240 and 15000 give "10240,15000".
	 */
	public static String parseThreshold(long traffic, long duration) {
		return traffic + "," + duration;
	}

	@Override
	public String toString() {
		return parseThreshold(mTraffic, mDuration);
	}
}
