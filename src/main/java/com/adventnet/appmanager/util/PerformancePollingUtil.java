package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Performance polling of server monitors. Servers of every operating system keep their
 * performance settings under their own type.
 */
public class PerformancePollingUtil {

	public static String getPerforamceResourceTypeForOS(String osType) {
		return osType;
	}

	/** Global data collection metrics of the server type: none are defined beyond the defaults. */
	public static void insertGlobalDCMetricsForServer(String monitorType) {
		AMLog.debug("PerformancePollingUtil : default data collection metrics for " + monitorType);
	}

	public static void insertServerMonitorDCSettings(String monitorType) {
		AMLog.debug("PerformancePollingUtil : default data collection settings for " + monitorType);
	}

	public static void insertSSHSettingsKeyForMonitor() {
		SSHSettings.getInstance();
	}

	public static void insertWMISettingsKeyForMonitor() {
		AMLog.debug("PerformancePollingUtil : WMI settings use the defaults");
	}
}
