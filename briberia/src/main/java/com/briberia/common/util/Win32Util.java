/*
 * Loads a native helper library on Windows and exposes a call that disables hyperthreading for the
 * current process, falling back to false wherever the library is unavailable.
 */
package com.briberia.common.util;

import org.apache.log4j.Logger;

public class Win32Util {
	private static final Logger log = Logger.getLogger(Win32Util.class);
	private static final String WIN32UTIL = "Win32Util";
	private static boolean libraryLoaded = false;

	static {
		// On other systems the library is never loaded, so libraryLoaded stays false.
		if (isWindowsOS()) {
			try {
				System.loadLibrary(WIN32UTIL);
				libraryLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				log.warn("<clinit> - native lib '" + WIN32UTIL
						+ "' not found in 'java.library.path': "
						+ System.getProperty("java.library.path"), e);
			}
		}
	}

	private Win32Util() {
	}

	public static boolean isWindowsOS() {
		String os = System.getProperty("os.name");
		return (os.toLowerCase().indexOf("windows") != -1);
	}

	public static boolean disableHyperThreading() {
		int res;

		try {
			// Returns false unless the library loaded and the system is Windows; the result is
			// true only if the native call returns a positive value.
			if (!(libraryLoaded & isWindowsOS())) {
				return false;
			}
			res = disableHyperThreadingForCurrentProcess();
			assert !isHyperThreadingEnabled();
		} catch (Exception e) {
			return false;
		}
		return res > 0;
	}

	private static native long setProcessAffinityMask(int mask);

	private native static int getProcessAffinityMask(boolean currentProcess);

	private native static boolean isHyperThreadingEnabled();

	private native static int disableHyperThreadingForCurrentProcess();
}
