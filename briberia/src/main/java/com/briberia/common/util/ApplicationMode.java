package com.briberia.common.util;

/**
 * Use this class as a single point of indication for the application mode.
 * The runtime indicator is held in a single static flag shared by the whole
 * application.
 * 
 */

public final class ApplicationMode {

	/** runtime mode indicator */
	private static volatile boolean isModeRuntime = false;

	/**
	 * Return the runtime indicator. If this indicator is false, then it is
	 * most likely that the application is in the middle of the initialization
	 * stage
	 *
	 * @return boolean truth of runtime mode
	 */
	public static boolean isModeRuntime () {
		return isModeRuntime;
	}

	/**
	 * Set the runtime mode indicator
	 *
	 * @param newValue boolean
	 */
	public static void setModeRuntime (final boolean newValue) {
		// The field is volatile, so a value set here is seen by every thread that later calls
		// isModeRuntime, with no further locking.
		isModeRuntime = newValue;
	}

}
