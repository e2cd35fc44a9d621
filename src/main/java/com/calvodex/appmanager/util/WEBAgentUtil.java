package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers of the end-user monitoring (EUM) agents and the monitors they run.
 */
public class WEBAgentUtil {

    private WEBAgentUtil() {
    }

    /**
     * Availability attribute ids of the monitor types that run as EUM child monitors
     * (AM_EUM_PARENTCHILD_MAPPING).
     */
    public static Set<Long> getEUMMonitorsAvailabilityIDs() {
        Set<Long> ids = new HashSet<Long>();
        ResultSet rs = null;
        try {
            // TYPE 1 attributes are the availability attributes
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT AM_ATTRIBUTES.ATTRIBUTEID FROM AM_ATTRIBUTES, AM_ManagedObject, AM_EUM_PARENTCHILD_MAPPING" // No I18N
                    + " WHERE AM_EUM_PARENTCHILD_MAPPING.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ATTRIBUTES.TYPE=1"); // No I18N
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        } catch (Exception e) {
            AMLog.debug("WEBAgentUtil :: getEUMMonitorsAvailabilityIDs :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return ids;
    }

    /**
     * The id for a new agent: one above the highest id given so far, which the global config
     * key holds (the table's highest AGENTID when the key is unset, this server's first id when
     * the table is empty too).
     */
    public static int getMaxAgentID(String globalConfigKey, String agentTable) {
        long max = -1;
        String value = DBUtil.getGlobalConfigValue(globalConfigKey);
        try {
            if (value != null && value.trim().length() > 0) {
                max = Long.parseLong(value.trim());
            }
        } catch (NumberFormatException e) {
            AMLog.debug("WEBAgentUtil :: getMaxAgentID :: " + globalConfigKey + "=" + value + " is no number");
        }
        if (max < 0 && agentTable != null && agentTable.matches("[A-Za-z0-9_]+")) {
            String fromTable = DBUtil.getSingleDataFromDB("SELECT MAX(AGENTID) FROM " + agentTable); // No I18N
            try {
                if (fromTable != null && fromTable.trim().length() > 0 && !"null".equalsIgnoreCase(fromTable.trim())) {
                    max = Long.parseLong(fromTable.trim());
                }
            } catch (NumberFormatException e) {
                max = -1;
            }
        }
        long start = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        if (max < start) {
            max = start;
        }
        return (int) (max + 1);
    }
}
