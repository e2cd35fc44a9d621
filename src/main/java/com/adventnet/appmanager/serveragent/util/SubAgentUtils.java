package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/**
 * The sub-agents of the server agents (AM_SERVER_SUBAGENTS: agent key, sub-agent type such as
 * "APPLOGS_FSAGENT", its state, last communication time).
 */
public class SubAgentUtils {

    /** Records that the agent's sub-agent of this type has just been heard from (a sub-agent heard from is installed). */
    public static void updateSubAgentLastCommunicationTime(long agentKey, long time, String subAgentType) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SERVER_SUBAGENTS SET LAST_COMMUNICATION_TIME = ? WHERE AGENTKEY = ? AND TYPE = ?");
            ps.setLong(1, time);
            ps.setLong(2, agentKey);
            ps.setString(3, subAgentType);
            if (ps.executeUpdate() == 0) {
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SERVER_SUBAGENTS (AGENTKEY, TYPE, STATE, LAST_COMMUNICATION_TIME) VALUES (?, ?, 'INSTALLED', ?)");
                ps.setLong(1, agentKey);
                ps.setString(2, subAgentType);
                ps.setLong(3, time);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("SubAgentUtils :: updateSubAgentLastCommunicationTime :: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
