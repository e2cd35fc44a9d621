/*
 * Collects usage metrics for the domain discovery feature into a caller-supplied Properties
 * object. load runs three steps in a fixed sequence: the feature switch, the shared touchpoint
 * counts for this module, then the count of monitors added through discovery. The two private
 * steps catch and log their own exceptions, so a failure in one leaves its keys unset without
 * stopping load.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public final class DomainDiscoveryMETrackerUtil {

    private static final String MODULE = APMTouchpointsTrackerUtil.Modules.DOMAIN_DISCOVERY.getValue();
    private static final String ENABLED_KEY = "am.domaindiscovery.enabled";
    private static final String ADDED_VIA_DOMAIN_DISCOVERY = "Added via Domain Discovery";

    private DomainDiscoveryMETrackerUtil() {

    }

    public static void load(Properties props) {
        loadFeatureSwitch(props);
        APMTouchpointsTrackerUtil.getTouchPointsCountData(props, MODULE);
        loadAddedMonitors(props);
    }

    private static void loadFeatureSwitch(Properties props) {
        try {
            String value = DBUtil.getGlobalConfigValue(ENABLED_KEY);
            // A missing or blank setting counts as enabled; otherwise only a trimmed value equal
            // to "true", ignoring case, enables it, so "yes" gives false.
            boolean enabled = StringUtils.isBlank(value) || Boolean.parseBoolean(value.trim());
            props.setProperty("DomainDiscoveryEnabled", String.valueOf(enabled));
        } catch (Exception e) {
            AMLog.logTrackerInfo("DomainDiscoveryMETrackerUtil :: loadFeatureSwitch() :: Unable to read the feature switch :: " + e.getMessage());
        }
    }

    private static void loadAddedMonitors(Properties props) {
        try {
            JSONObject added = TrackerUtil.getAddedMonitorsCount(ADDED_VIA_DOMAIN_DISCOVERY);
            // Sums the per-type counts, e.g. {"A":3,"B":2} stores "5"; a null result still stores
            // "0".
            long total = 0L;
            if (added != null) {
                for (String type : added.keySet()) {
                    total += added.optLong(type, 0L);
                }
            }
            props.setProperty("MonitorsAddedViaDomainDiscovery", String.valueOf(total));
            // The per-type JSONObject is stored as a non-string value, and only when it holds at
            // least one type.
            if (added != null && added.length() > 0) {
                props.put("MonitorsAddedViaDomainDiscoveryByType", added);
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("DomainDiscoveryMETrackerUtil :: loadAddedMonitors() :: Unable to count the added monitors :: " + e.getMessage());
        }
    }
}
