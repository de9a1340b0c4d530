/*
 * Loads the Win32Util native library once, when the class loads and only on Windows, and offers a
 * guarded call that disables hyper-threading for the current process. disableHyperThreading
 * returns false unless the library loaded and the OS is Windows, and also on any exception.
 * Otherwise it reports whether the native call returned a positive value.
 */
package com.briberia.common.util;

import org.apache.log4j.Logger;

public class Win32Util {

	private static final Logger log = Logger.getLogger(Win32Util.class);
	private final static String WIN32UTIL = "Win32Util";
	private static boolean libraryLoaded = false;
	
	static {
		if (isWindowsOS())
		{
			try {
				System.loadLibrary(WIN32UTIL);
				libraryLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				log.warn("<clinit> - native lib '" + WIN32UTIL + "' not found in 'java.library.path': " + System.getProperty("java.library.path"), e);
			}
		}
	}
	private Win32Util() {
	}

	public static boolean isWindowsOS() {
		String os= System.getProperty("os.name");
		// Lowercasing before the substring match means any os.name containing "Windows" in any
		// case counts.
		return os.toLowerCase().indexOf("windows") != -1; 
	}

	public static boolean disableHyperThreading() 
	{
		try
		{
			// only applicable to Windows
			// also requires that the 'Win32Util' is in path.
			if (! ( libraryLoaded & isWindowsOS()) )
				return false;

			int res = disableHyperThreadingForCurrentProcess();
			// This check runs only when assertions are enabled with -ea.
			assert ! isHyperThreadingEnabled();
			
			return res > 0;
		}
		catch (Exception e)
		{
			return false;	
		}
	}
		

	private static native long setProcessAffinityMask(int DWORD_affinity);
	private static native int getProcessAffinityMask(boolean forSystem);
	private static native boolean isHyperThreadingEnabled();
	private static native int disableHyperThreadingForCurrentProcess();
}
