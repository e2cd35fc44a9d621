/*
 * Declares what the APM Insight code needs from its host: permission checks, resource id lookup by
 * type, managing, unmanaging and deleting monitors, and unmanaged or maintenance state for a
 * resource.
 */
package com.calvodex.apminsight.apm.util;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public interface InsightUtil {
    boolean checkOperatorPermission(HttpServletRequest request) throws Exception;

    Long[] getResourceIdsForTypes(String[] rTypes,String resourceIdsString) throws Exception;

    void updateManageMonitors(String []resourceIds) throws Exception;

    void updateUnManageMonitors(String []resourceIds) throws Exception;

    void deleteMonitor(String[] resourceIds, Properties properties, String rType);

    boolean isUnManaged(Long resourceId);

    boolean isUnderMaintenance(Long resourceId);

    void updateUnManagedNodes();
}
