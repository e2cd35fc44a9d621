package com.adventnet.appmanager.cloud.utils;

import java.util.HashMap;

/**
 * Start, stop or restart of cloud virtual machines given by their monitors' resource ids (comma
 * separated). The result maps each machine to its RESOURCEID, DISPLAYNAME, Result and Status.
 */
public interface CloudInstanceAction {

	HashMap<String, HashMap<String, String>> triggerVMAction(String resourceIds, String action, String monitorType);
}
