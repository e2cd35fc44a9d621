/*
 * Reads a resource's current health from the latest fault event recorded for its health attribute,
 * using the same entity key and lookup as the event-based availability check.
 */
package com.calvodex.apminsight.apm.attribute;

import com.adventnet.appmanager.fault.FaultUtil;
import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.ResourceType;

import java.util.EnumSet;
import java.util.HashMap;

public class ResourceHealthContext {
	
	public ResourceHealthContext() {}
	
	public static HealthState getHealth(long resourceId, ResourceType resourceType) {
		HealthState healthState = HealthState.NOTUPDATED;
		try {
			Integer healthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, resourceType);
			String entity = resourceId + "_" + healthAttrId;
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);
			if (latestEvent != null) {
				String severity = latestEvent.get("SEVERITY");//No I18N
				for(HealthState healthSt : EnumSet.allOf(HealthState.class)) {
					// Matched on numericalForm, so SEVERITY 5 gives CLEAR and 4 gives WARNING. An
					// absent event, an unmatched value or any exception, including
					// NumberFormatException from a missing or non-numeric SEVERITY, leaves
					// NOTUPDATED.
					if(healthSt.getNumericalForm().equals(Integer.valueOf(severity))) {
						healthState = healthSt;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return healthState;
	}
}
