package com.calvodex.appmanager.util.heartbeat;

/**
 * Heartbeat monitors and how they count against the licence.
 */
public class HeartbeatMonitorUtil {

    /**
     * How many heartbeat monitors make one licensed monitor, as shown in the licensing formula;
     * set by the system property am.hbm.licensed.monitor.ratio.
     */
    public static String hbmLicensedMonitorRatio = System.getProperty("am.hbm.licensed.monitor.ratio", "10"); // No I18N

    private HeartbeatMonitorUtil() {
    }
}
