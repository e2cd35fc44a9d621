package com.me.apm.rum.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.Constants;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The RUM agents (AM_RUMAGENTDATA) for the RUM REST calls.
 */
public class RUMMonitorDAO {

    /**
     * The RUM agents of a managed server (agent ids in its id range), or of this server when the
     * server id is 0 or less: id, display name, host, port, protocol and status of each.
     */
    public JSONArray getRUMAgentList(int serverid) {
        JSONArray agents = new JSONArray();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT AGENTID, DISPLAYNAME, AGENTNAME, PORT, AGENTPROTOCOL, STATUS FROM AM_RUMAGENTDATA"; // No I18N
            if (serverid > 0) {
                query += " WHERE AGENTID >= ? AND AGENTID < ?"; // No I18N
            }
            ps = AMConnectionPool.getPreparedStatement(query + " ORDER BY DISPLAYNAME"); // No I18N
            if (serverid > 0) {
                ps.setLong(1, (long) serverid * Constants.RANGE);
                ps.setLong(2, (long) (serverid + 1) * Constants.RANGE);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                JSONObject agent = new JSONObject();
                agent.put("id", rs.getLong("AGENTID"));
                agent.put("displayName", rs.getString("DISPLAYNAME"));
                agent.put("host", rs.getString("AGENTNAME"));
                agent.put("port", rs.getInt("PORT"));
                agent.put("protocol", rs.getString("AGENTPROTOCOL") != null ? rs.getString("AGENTPROTOCOL") : "http"); // No I18N
                agent.put("status", rs.getInt("STATUS"));
                agents.put(agent);
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMMonitorDAO :: getRUMAgentList() :: Exception while listing the RUM agents :: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agents;
    }
}
