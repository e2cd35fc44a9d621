/*
 * Runs one pass of the periodic health and availability update over every instance of every
 * application. Each run takes the time window since the previous run and skips unmanaged or
 * under-maintenance instances. It then pushes an availability value for the window, pushes
 * averaged attribute values, and applies RCA to derive health. The window start lives in the
 * instance field lastWorkedTime, so one task object must be run by one thread at a time for
 * consecutive windows to line up.
 */
package com.calvodex.apminsight.apm.attribute;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.apm.ApplicationInfo;
import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.InstanceInfo;
import com.calvodex.apminsight.apm.InstanceType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.db.APMInsightDBUtil;
import com.calvodex.apminsight.apm.util.InsightUtilApi;
import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.Map;
import java.util.logging.Level;

class ScheduledAttributeUpdate implements Runnable {

	private static final String CLZ_NAME = ScheduledAttributeUpdate.class.getSimpleName();
	/**
	 * Set at construction, so the first window runs from when the task was built to its first run;
	 * for example, a 60000 ms start delay gives a first window of about 60000 ms.
	 */
	private long lastWorkedTime = System.currentTimeMillis();

	public ScheduledAttributeUpdate() {
	}

	@Override
	public void run() {
		// The window advances before any work, so a failed run does not retry its interval next
		// time. An exception thrown outside the per-instance try blocks ends the run and, under
		// scheduleAtFixedRate, stops later runs as well.
		long[] timeWindow = getTimeWindow();
		APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Schedule work started with Timewindow [{1} : {2}]", new Object[] { CLZ_NAME, timeWindow[0], timeWindow[1]  });
		Map<Long, ApplicationInfo> allApplications = APMInsightDBUtil.getAllApplicationInfo();
		for (Long applicationResId : allApplications.keySet()) {
			ApplicationInfo applicationInfo = APMInsightDBUtil.getApplicationInfo(applicationResId);
			for (Long instanceResId : applicationInfo.getInstanceIds()) {
				InstanceInfo instanceInfo = applicationInfo.getInstanceInfoById(instanceResId);
				// First check if the instance is unmanaged or undermaintenance
				 if(InsightUtilApi.getInstance().isUnManaged(instanceResId)) { //NO I18N
						APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Instance {1} is unmanaged! hence RCA cannot be applied.", //NO I18N
								new Object[] {CLZ_NAME, instanceResId});
						continue;
				 }
				 if (DataCollectionControllerUtil.underMaintenance(instanceResId + "")) {
						APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Instance {1} is undermaintenance! hence RCA cannot be applied.", //NO I18N
								new Object[] {CLZ_NAME, instanceResId});
						continue;
					}
				// Update Instance Availability
				try {
					AvailabilityState availState = ResourceAvailabilityContext.getAvailability(instanceResId, timeWindow[0], timeWindow[1]);
					if (AvailabilityState.NOTUPDATED.equals(availState)) {
						// With no reported availability time, RUBY instances default to AVAILABLE
						// and every other instance type to NOTAVAILABLE.
						availState = !instanceInfo.getiType().equals(InstanceType.RUBY) ? AvailabilityState.NOTAVAILABLE : AvailabilityState.AVAILABLE;
					}
					int availAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.AVAILABILITY, ResourceType.INSTANCE);
					int availValue = availState.getNumericalForm();
					// The instance id is narrowed to int, and the value is stamped with the window
					// end time.
					new AMThresholdApplier().applyThreshold(instanceResId.intValue(), availAttrId, availValue, timeWindow[1]);
				} catch (Exception e) {
					e.printStackTrace();
					APMInsightLogger.getLogger().log(Level.SEVERE, "[{0}]: Unable to update availability for ApmInsight Instance[{1}]", new Object[]{CLZ_NAME, instanceResId});   //No I18N
				}
				
				// Kept in its own try block, so a failure in the availability step still lets the
				// averages and RCA run.
				try {
					// INSTANCE uses the default attribute list, so RESPONSE_TIME and APDEX
					// averages are applied before RCA runs for the instance.
					getAvgAndApplyThreshold(instanceResId, applicationResId, ResourceType.INSTANCE.getAttributes(), timeWindow[0], timeWindow[1]);
					applyRCA(instanceResId, timeWindow[1]);
				} catch (Exception e) {
					e.printStackTrace();
					APMInsightLogger.getLogger().log(Level.SEVERE, "[{0}]: Unable to update health for ApmInsight Instance[{1}]", new Object[]{CLZ_NAME, instanceResId});   //No I18N
				}
			}
		}
	}

	private long[] getTimeWindow() {
		long timeWindowEnd = System.currentTimeMillis();
		long timeWindowStart = lastWorkedTime;
		lastWorkedTime = timeWindowEnd;
		return new long[] { timeWindowStart, timeWindowEnd };
	}
	
	private boolean getAvgAndApplyThreshold(Long instanceResId, Long applicationResId, Attribute[] attributes, long startTime, long endTime) throws Exception {
		boolean rawDataAvailable = false;
		for (Attribute attribute : attributes) {
			Object[] result = ApmInsightDataRetriver.getInstanceAverage(instanceResId, applicationResId, attribute, startTime, endTime);
			// A null result or a null first element counts as no data for that attribute. The
			// value's text is parsed into a Double, so a non-numeric value throws and skips the
			// remaining attributes and the RCA for this instance.
			if(result != null && result[0] != null) {
				Double attrAverageValue = new Double(result[0].toString());
				Integer instanceAttrId = ApmInsightDataRetriver.getAttributeResId(attribute, ResourceType.INSTANCE);
				AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
				// APDEX goes through the pattern matcher with the average as text and nothing
				// appended; every other attribute goes to the numeric threshold.
				if (Attribute.APDEX.equals(attribute)) {
					String textToAppend = "";
					amThresholdApplier.applyPatternMatcher(instanceResId.intValue(), instanceAttrId.intValue(),
							attrAverageValue.toString(), endTime, textToAppend);
				} else {
					amThresholdApplier.applyThreshold(instanceResId.intValue(), instanceAttrId.intValue(), attrAverageValue.doubleValue(), endTime);
				}
				rawDataAvailable = true;
				APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Threshold applied for instance[{1}] attribute [{2}]", new Object[] { CLZ_NAME , instanceResId, attribute.getDisplayName()  });
			} else {
				APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: No raw data available for instance[{1}] attribute [{2}]", new Object[] { CLZ_NAME , instanceResId, attribute.getDisplayName()  });
			}
		}
		// True if at least one attribute had data.
		return rawDataAvailable;
	}
	
	private int applyRCA(Long instanceResId, Long endTime) throws Exception {
		Integer healthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
		AMRCAnalyser amrcAnalyser = new AMRCAnalyser();
		int severity = amrcAnalyser.applyRCA(instanceResId.intValue(), healthAttrId.intValue(), endTime.longValue());
		APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Severity after applying the RCA for instance[{1}] is [{2}]",//No I18N
				new Object[] { CLZ_NAME, instanceResId, severity });
		return severity;
	}
	
}
