package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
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

    /**
     * The values the server fills into an agent's install script (RUM/script-files/install*.sh):
     * the address the agent reports to (APM_PROTOCOL, APM_HOST, APM_PORT: this server's web
     * server) and the module's API key (e.g. RUM_API_KEY). masId names the managed server the
     * script is made for (0 for this server).
     */
    public static Map<String, String> getInstallScriptProperties(String module, int masId) {
        Map<String, String> props = new HashMap<>();
        props.put("APM_PROTOCOL", NmsUtil.getProtocolName());
        props.put("APM_HOST", Constants.getAppHostName());
        props.put("APM_PORT", "https".equals(NmsUtil.getProtocolName()) ? System.getProperty("ssl.port", "") : System.getProperty("webserver.port", ""));
        if ("RUM".equalsIgnoreCase(module)) {
            props.put("RUM_API_KEY", Constants.getRUMAPIKey() != null ? Constants.getRUMAPIKey() : "");
        }
        return props;
    }

    /**
     * Where the install script downloads the module's agent for the OS type ("windows", else
     * Linux) from: the server setting am.&lt;module&gt;.agent.download.link.&lt;windows|linux&gt;,
     * as the property "agent-download-link" ("" when not set).
     */
    public static Properties getAgentDownloadLink(String module, String osType) {
        String os = "windows".equals(osType) ? "windows" : "linux"; // No I18N
        String link = DBUtil.getServerConfigValue("am." + module.toLowerCase() + ".agent.download.link." + os); // No I18N
        Properties props = new Properties();
        props.setProperty("agent-download-link", link != null ? link : "");
        return props;
    }
}
