package com.calvodex.apminsight.apm.util;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/**
 * APM agent configuration profiles: settings pushed to the agents of the applications a profile
 * is associated with. Profiles are read and associated through these query templates:
 * get.default.agentconfig.profile ({0} agent type), get.selfmonitor.agentconfig.profile,
 * add.agentconfig.profile.association ({0} profile id, {1} monitor id),
 * get.agentconfig.profile.applications ({0} profile id) and get.agentconfig.profile.bymonitor
 * ({0} monitor id).
 */
public class APMInsightAgentConfigProfileUtil {

    private APMInsightAgentConfigProfileUtil() {
    }

    /**
     * The default profile of the agent type, its columns under their lower-case names (e.g.
     * "profile_id"); empty when there is none or it cannot be read.
     */
    public static JSONObject getDefaultAPMAgentConfigurationProfile(String agentType) {
        return readProfile("get.default.agentconfig.profile", new Object[]{agentType});
    }

    /**
     * The profile of the server's own monitoring agent, in the same form; empty when there is none.
     */
    public static JSONObject getSelfMonitorAgentConfigurationProfile() {
        return readProfile("get.selfmonitor.agentconfig.profile", new Object[0]);
    }

    public static void associateConfigProfileWithMonitor(Long profileId, Long monitorId) throws Exception {
        SQLQueryAPI.executeUpdate("add.agentconfig.profile.association", new Object[]{profileId, monitorId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * Ids of the applications associated with the profile; empty when none or not readable.
     */
    public static List<Long> getAssociatedApplicationsList(Long profileId) {
        List<Long> applicationIds = new ArrayList<Long>();
        try {
            String sql = SQLQueryAPI.getSQLString("get.agentconfig.profile.applications", new Object[]{profileId});
            for (Object id : SQLQueryAPI.getAsList(sql, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())) {
                if (id != null) {
                    applicationIds.add(((Number) id).longValue());
                }
            }
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the applications of agent configuration profile " + profileId, ex);
        }
        return applicationIds;
    }

    /**
     * The profile associated with the monitor, or -1 when none is or it cannot be read.
     */
    public static Long getAssociatedAPMAgentConfigProfileId(Long monitorId) {
        try {
            String sql = SQLQueryAPI.getSQLString("get.agentconfig.profile.bymonitor", new Object[]{monitorId});
            return (Long) SQLQueryAPI.getResultFromColumn(sql, 1, null, long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the agent configuration profile of monitor " + monitorId, ex);
        }
        return -1L;
    }

    private static JSONObject readProfile(String queryName, Object[] params) {
        JSONObject profile = new JSONObject();
        try {
            Map<String, Object> row = new HashMap<String, Object>();
            SQLQueryAPI.fillFirstResultInMap(SQLQueryAPI.getSQLString(queryName, params), row, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            for (Map.Entry<String, Object> column : row.entrySet()) {
                profile.put(column.getKey().toLowerCase(), column.getValue());
            }
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the agent configuration profile through " + queryName, ex);
        }
        return profile;
    }
}
