/*
 * Starts the periodic attribute update on its own single-thread scheduler.
 */
package com.calvodex.apminsight.apm.attribute;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class ScheduledAttributeUpdater {

	public static boolean isRunning = false;
	
	public ScheduledAttributeUpdater() {}

	public static void init(long scheduleStartTime, long scheduleRecursivePeriod) {

		// Each call creates a new executor with its own ScheduledAttributeUpdate, so calling init
		// twice runs two independent updaters with separate windows.
		ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first run comes after scheduleStartTime ms, then one every scheduleRecursivePeriod
		// ms. A period of zero or less throws IllegalArgumentException, and a run that overruns
		// delays the next instead of overlapping it.
		sExecutorService.scheduleAtFixedRate(new ScheduledAttributeUpdate(), scheduleStartTime, scheduleRecursivePeriod, TimeUnit.MILLISECONDS);
		isRunning = true;
		APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater will start in {0} ms. Will work recursively for {1} ms", new Object[] { scheduleStartTime, scheduleRecursivePeriod });
	}
}
