package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ThreadDumpBean;

import java.util.Date;

/**
 * Listener for low memory warnings issued by {@link MemoryWarning}. It logs the
 * current memory usage, prints a thread dump for the first few warnings and
 * requests a garbage collection.
 */
class MemoryListener implements MemListener {
	private static int count = 0;

	/**
	 * Receives a notification when the memory exceeds the threshold.
	 * 
	 * @param usedMemory The current used amount in bytes
	 * @param maxMemory The maximum allowed amount of memory in bytes
	 */
	public void memoryUsageLow(long usedMemory, long maxMemory) {
		try {
			Constants.logDiagnosticInfo(new Date() + "Memory usage low!!!");
		
			// A fraction, not a percent: 750 used of 1000 max gives 0.75. A zero maxMemory gives
			// Infinity or NaN, not an exception.
			double percentageUsed = (double)usedMemory / maxMemory;
			Constants.logDiagnosticInfo(new Date() + "usedMemory = " + usedMemory + "maxMemory " + maxMemory + " percentageUsed = " + percentageUsed);
			// thread dumps only for the first 10 warnings
			if (count++ < 10) {
				ThreadDumpBean tdb = new ThreadDumpBean();
				tdb.printStackTrace();
			}
				System.gc();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
