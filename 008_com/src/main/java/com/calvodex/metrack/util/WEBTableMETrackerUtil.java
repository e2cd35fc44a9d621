package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This util class handles DB queries used in the Tracker plugin. This class has methods
 * to get EUM Monitors type count and RUM Request Count data
 * 
 */
public class WEBTableMETrackerUtil {
	/**
	 * This method fills the Properties object which is passed as a method argument with
	 * the RUM Request count data and the EUM monitor count based on browser type
	 * 
	 * @param inputWebApps
	 *             It is the Properties object receiving the details
	 */
	public static void loadEUMDetails(Properties inputWebApps) {
		ResultSet rs = null;
		try {
			// Adding RUM Request count data to METracker properties
			inputWebApps.setProperty("RUMRequestCountDetails", String.valueOf(WEBTableMETrackerUtil.getRUMRequestCountData()));
			// EUM Specific monitor type count for Firefox, Chrome and Edge Browsers
			String typeId = Constants.getTypeId("RBM");
			// A type id of "-1" ends the method, leaving only the RUM key.
			if ("-1".equals(typeId)) {
				return;
			}
			StringBuffer query = new StringBuffer();
			// The table name comes from the type id. Only rows whose isParent holds the string
			// 'false' are counted, grouped per browser type.
			query.append("SELECT ").append(DBQueryUtil.escapeDBColumn("browserType")).append(" AS EUMType, Count(*) AS value FROM AM_ARGS_").append(typeId).append(" WHERE ").append(DBQueryUtil.escapeDBColumn("isParent")).append("='false' GROUP BY ").append(DBQueryUtil.escapeDBColumn("browserType"));
			AMLog.logTrackerInfo("WEBTableMETrackerUtil :: loadEUMDetails() :: EUM Args Query :: " + query.toString());
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while (rs.next()) {
				String type = rs.getString("EUMType");
				// 1 maps to Firefox and 2 to Chrome. Any other value, including null, maps to
				// Edge, and a later such row overwrites an earlier Edge count.
				type = "1".equals(type) ? "TotalFirefoxMonitors" : "2".equals(type) ? "TotalChromeMonitors" : "TotalEdgeMonitors";
				String value = rs.getString("value");
				inputWebApps.setProperty(type, value);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("WEBTableMETrackerUtil :: loadEUMDetails() :: Exception occurred while collecting EUM Monitor count for each browser type from args table. Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * This method helps to fetch the Request count data for processed and dropped specific to both Distributed and Standalone use case
	 * 
	 * @return
	 * 		It returns the JSON object containing Request Count fetched from DB.
	 */
	public static JSONObject getRUMRequestCountData() {
		// Never null. On an outer failure the object may lack both keys.
		JSONObject toReturn = new JSONObject();
		ResultSet rs = null;
		try {
			String query = "SELECT REQUESTPROCESSEDDATA, REQUESTDROPPEDDATA FROM AM_RUM_SERVER_DETAILS";
			// The admin server reads the per-server table keyed by SERVERID. Others read the
			// single local table under their own id.
			if (EnterpriseUtil.isAdminServer()) {
				query = "SELECT SERVERID, REQUESTPROCESSEDDATA, REQUESTDROPPEDDATA FROM AM_RUM_MAS_DETAILS";
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			JSONObject processedData = new JSONObject();
			JSONObject droppedData = new JSONObject();
			while (rs.next()) {
				String serverId = EnterpriseUtil.getDistributedStartResourceId();
				if (EnterpriseUtil.isAdminServer()) {
					serverId = rs.getString("SERVERID");
				}
				String processedCountData = rs.getString("REQUESTPROCESSEDDATA");
				String droppedCountData = rs.getString("REQUESTDROPPEDDATA");
				// Per-row handling keeps one malformed row from dropping the rest. Processed data
				// may already be stored when the dropped data fails to parse.
				try {
					if (StringUtils.isNotEmpty(processedCountData)) {
						processedData.put(serverId, new JSONObject(processedCountData));
					}
					if (StringUtils.isNotEmpty(droppedCountData)) {
						droppedData.put(serverId, new JSONObject(droppedCountData));
					}
				} catch (JSONException ex) {
					AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getRUMRequestCountData() :: Invalid Object :: Server id :: " + serverId + " :: Processed data :: " + processedCountData + " :: Dropped data :: " + droppedCountData);
					ex.printStackTrace();
				} catch (Exception ex) {
					AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getRUMRequestCountData() :: Exception while setting request processed and dropped count :: Error Message: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
			// Result shape is {"RUMRequestProcessedCount": {serverId: {...}},
			// "RUMRequestDroppedCount": {serverId: {...}}}.
			toReturn.put("RUMRequestProcessedCount", processedData);
			toReturn.put("RUMRequestDroppedCount", droppedData);
		} catch (Exception ex) {
			AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getRUMRequestCountData() :: Exception while getting count data :: Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * One record per EUM agent (AM_RBMAGENTDATA): AgentId, AgentVersion, Status and the number of
	 * monitors mapped to it (AM_RESOURCE_AGENT_MAPPING).
	 */
	public static List<Properties> getEUMAgentData() {
		return getAgentData("SELECT AGENTID, AGENTVERSION, STATUS, (SELECT COUNT(*) FROM AM_RESOURCE_AGENT_MAPPING WHERE AM_RESOURCE_AGENT_MAPPING.AGENTID=AM_RBMAGENTDATA.AGENTID) AS MONITORCOUNT FROM AM_RBMAGENTDATA"); // No I18N
	}

	/**
	 * One record per RUM agent (AM_RUMAGENTDATA): AgentId, AgentVersion, Status and the number of
	 * monitors mapped to it (RUMAGENT_MONITOR_MAPPER).
	 */
	public static List<Properties> getRUMAgentData() {
		return getAgentData("SELECT AGENTID, AGENTVERSION, STATUS, (SELECT COUNT(*) FROM RUMAGENT_MONITOR_MAPPER WHERE RUMAGENT_MONITOR_MAPPER.AGENTID=AM_RUMAGENTDATA.AGENTID) AS MONITORCOUNT FROM AM_RUMAGENTDATA"); // No I18N
	}

	private static List<Properties> getAgentData(String query) {
		List<Properties> agents = new ArrayList<Properties>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Properties agent = new Properties();
				agent.setProperty("AgentId", String.valueOf(rs.getLong("AGENTID")));
				agent.setProperty("AgentVersion", String.valueOf(rs.getString("AGENTVERSION")));
				agent.setProperty("Status", String.valueOf(rs.getString("STATUS")));
				agent.setProperty("MonitorCount", String.valueOf(rs.getLong("MONITORCOUNT")));
				agents.add(agent);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("WEBTableMETrackerUtil :: getAgentData() :: Exception while collecting the agent details :: Error Message: " + ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return agents;
	}

}
