package com.briberia.common.util;

/**
 * A helper for creating unique timestamps starting by the current system time.
 * 
 *  
 */
public class TimestampHelper {
	
	private long lastTimestamp = System.currentTimeMillis();
	
	/**
	 * Returns a unique timestamp for the given time
	 * @return timestamp
	 */
	public long getTimestamp() {
		long newTime = System.currentTimeMillis();
		// Clock unchanged or moved back: use last value plus one, so results always strictly
		// increase.
		if (newTime <= lastTimestamp) {
			newTime = lastTimestamp + 1;
		}
		lastTimestamp = newTime;
		return newTime;
	}
	
}
