package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.List;

/**
 * Discovery settings of WebLogic server monitors: whether the applications (and which) deployed
 * on a server are discovered as child monitors. Kept per resource in the global config
 * (am.weblogic.discovery.&lt;resourceid&gt;).
 */
public class WeblogicUtil {

    public enum WLS_DISCOVER_OPTION {
        DO_NOT_DISCOVER,
        DISCOVER_ALL,
        DISCOVER_SELECTED
    }

    private static final String KEY_PREFIX = "am.weblogic.discovery."; //No I18N

    /**
     * Stores the discovery setting of a WebLogic monitor: the option, whether the deployed
     * applications are included and, for DISCOVER_SELECTED, the names selected.
     */
    public static void insertWeblogicDiscArgs(Long resourceId, WLS_DISCOVER_OPTION option, boolean discoverApplications, List<String> selected) {
        StringBuilder value = new StringBuilder(option.name()).append('|').append(discoverApplications);
        if (selected != null && !selected.isEmpty()) {
            value.append('|').append(String.join(",", selected));
        }
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(KEY_PREFIX + resourceId, value.toString());
        } catch (Exception e) {
            AMLog.debug("WeblogicUtil : unable to store the discovery setting of " + resourceId + " : " + e.getMessage());
        }
    }
}
