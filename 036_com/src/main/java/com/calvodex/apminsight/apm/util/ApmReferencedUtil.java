/*
 * Implements InsightUtil by forwarding permission checks, resource id lookup, manage, unmanage,
 * delete and maintenance checks to the host's utilities, with null as the second argument of both
 * manage calls. It also keeps a static map of unmanaged nodes, loaded by a named query and shared
 * by every instance of this class.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class ApmReferencedUtil implements InsightUtil {

    /**
     * Keyed by the first column of the unmanaged-nodes query; stays null until a load succeeds.
     */
    public static Map unManagedNodes = null;

    public boolean checkOperatorPermission(HttpServletRequest request) throws Exception {
        return UserUtil.checkOperatorPermission(request);
    }
    
    public Long[] getResourceIdsForTypes(String[] rTypes,String resourceIdsString) throws Exception {
        return DBUtil.getResourceIdForType(rTypes, resourceIdsString);
    }

    public void updateManageMonitors(String[] resourceIds) throws Exception{
        DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);
    }

    public void updateUnManageMonitors(String[] resourceIds) throws  Exception{
        DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
    }

    public void deleteMonitor(String[] resourceIds, Properties properties, String rType) {
        DataCollectionDBUtil.deleteMonitor(resourceIds, properties, rType);
    }

    /**
     * Loads the map on first use; if that load fails the map stays null, so this returns false and
     * the next call tries again.
     */
    public boolean isUnManaged(Long resourceId) {
        if(unManagedNodes == null) {
            updateUnManagedNodes();
        }
        return unManagedNodes != null && unManagedNodes.containsKey(resourceId);
    }

    /**
     * Replaces the whole map on success and leaves the earlier map in place when the query throws.
     */
    public void updateUnManagedNodes() {
        String queryKey = "get.unmanaged.apminsight.nodes";
        try {
            String query = SQLQueryAPI.getSQLString(queryKey);
            unManagedNodes = SQLQueryAPI.getAsMapForColumnKey(query, 1, false, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to fetch un managed nodes", e);
        }
    }

    public boolean isUnderMaintenance(Long resourceId) {
        // The maintenance check takes an int, so the id is narrowed with intValue.
        return DataCollectionControllerUtil.underMaintenance(resourceId.intValue());
    }
}
