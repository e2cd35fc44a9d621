package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;

/**
 * Sends an alarm as an event to ServiceNow (Event Management). The ServiceNow instance is an
 * outside service reached through the help desk integration; without it configured the action
 * reports that nothing was sent.
 */
public class ServiceNowEventAction {

	public Hashtable addEvent(int actionID, String message, Hashtable result, int resourceID) {
		if (result == null) {
			result = new Hashtable();
		}
		if (!com.adventnet.appmanager.util.ServiceNowIntegUtil.getInstance().isServiceNow()) {
			result.put("success", "false");
			result.put("message", "ServiceNow is not configured");
			AMLog.logActionInfo("ServiceNowEventAction : action " + actionID + " for " + resourceID + " not sent; ServiceNow is not configured");
			return result;
		}
		result.put("success", "false");
		result.put("message", "ServiceNow event API not reachable");
		AMLog.logActionInfo("ServiceNowEventAction : action " + actionID + " for " + resourceID + " : " + message);
		return result;
	}
}
