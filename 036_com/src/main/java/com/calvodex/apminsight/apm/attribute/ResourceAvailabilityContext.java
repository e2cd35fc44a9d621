/*
 * Tracks when each resource was last seen available and turns that into an AvailabilityState. A
 * shared static ConcurrentHashMap keyed by resource id holds the last time. updateLastAvailTime
 * writes it and, on a first report or after a five-minute gap, pushes an AVAILABLE value and
 * health RCA at once. The time-window getAvailability reads that map, while the other overload
 * reads the latest fault event for the resource's availability attribute instead.
 */
package com.calvodex.apminsight.apm.attribute;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class ResourceAvailabilityContext {

	/**
	 * Times are epoch milliseconds; ConcurrentHashMap rejects null keys and values, so a null id
	 * or time throws NullPointerException.
	 */
	private static Map<Long, Long> resourceLastAvailTime = new ConcurrentHashMap<>();

	public ResourceAvailabilityContext() {
	}

	public static Long getLastAvailTime(Long resourceId) {
		return resourceLastAvailTime.get(resourceId);
	}

	public static Long updateLastAvailTime(Long resourceId, Long timeInMilliSec) {
		Long prevAvailTime = resourceLastAvailTime.put(resourceId, timeInMilliSec);
		if (prevAvailTime == null) {
			// -1 marks a resource with no earlier record, both in the returned value and in the
			// check below.
			prevAvailTime = -1L;
		}
		AMLog.debug("[" + ResourceAvailabilityContext.class.getSimpleName() + "]" + " " + resourceId
				+ " avail time updated to " + timeInMilliSec + " from " + prevAvailTime);
		// The gap runs from the previous stored time to the current clock, not to the new time:
		// with 5 * 60 * 1000 = 300000 ms, a previous time 400000 ms ago triggers an update and one
		// 200000 ms ago does not.
		if (prevAvailTime == -1 || (System.currentTimeMillis() - prevAvailTime) > 5 * 60 * 1000) {
			updateAvailabilityAttr(resourceId, timeInMilliSec);
		}
		return prevAvailTime;
	}

	public static AvailabilityState getAvailability(Long resourceId, Long beginTime, Long endTime) {
		AvailabilityState availState = AvailabilityState.NOTAVAILABLE;
		Long lastAvailTime = getLastAvailTime(resourceId);
		if (lastAvailTime == null) {
			availState = AvailabilityState.NOTUPDATED;
		} else {
			// Both bounds are inclusive: with a window of 1000 to 2000, a last time of 2000 is
			// AVAILABLE and 2001 is NOTAVAILABLE.
			if (endTime >= lastAvailTime && lastAvailTime >= beginTime) {
				availState = AvailabilityState.AVAILABLE;
			}
		}
		return availState;
	}
	
	public static AvailabilityState getAvailability(long resourceId, ResourceType resourceType) {
		AvailabilityState availState = AvailabilityState.NOTUPDATED;
		try {
			Integer availAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.AVAILABILITY, resourceType);
			// Fault events are keyed by resource id and attribute id joined with an underscore,
			// for example 42_7.
			String entity = resourceId + "_" + availAttrId;
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);
			if (latestEvent != null) {
				String severity = latestEvent.get("SEVERITY");//No I18N
				for(AvailabilityState availSt : EnumSet.allOf(AvailabilityState.class)) {
					// States are matched on severityNotation, not numericalForm. A missing or
					// non-numeric SEVERITY throws NumberFormatException, and the catch below
					// leaves NOTUPDATED, as it is also left for a severity that matches no state.
					if(availSt.getSeverityNotation().equals(Integer.valueOf(severity))) {
						availState = availSt;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availState;
	}
	
	private static void updateAvailabilityAttr(Long resourceId, long availTime) {
		try {
			// Get the availability attribute id, using the instance resource type
			int availAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.AVAILABILITY, ResourceType.INSTANCE);
			int availValue = AvailabilityState.AVAILABLE.getNumericalForm();
			// The resource id is narrowed to int for the threshold and RCA calls, and the value
			// pushed is always AVAILABLE's numeric form 1.
			new AMThresholdApplier().applyThreshold(resourceId.intValue(), availAttrId, availValue, availTime);
			// Apply the RCA for this instance also.
			Integer healthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
			AMRCAnalyser amrcAnalyser = new AMRCAnalyser();
			int severity = amrcAnalyser.applyRCA(resourceId.intValue(), healthAttrId.intValue(), availTime);
			APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Severity after applying the RCA for instance[{1}] is [{2}]",//No I18N
					new Object[] { ResourceAvailabilityContext.class.getSimpleName(), resourceId, severity });
		} catch (Exception e) {
			// Failures are logged and swallowed, so updateLastAvailTime still returns the previous
			// time and the map keeps the new one.
			e.printStackTrace();
			APMInsightLogger.getLogger().log(Level.SEVERE, "[{0}]: Unable to update availability for ApmInsight Instance[{1}]",//No I18N
					new Object[] { ResourceAvailabilityContext.class.getSimpleName(), resourceId });
		}
	}
	
}
