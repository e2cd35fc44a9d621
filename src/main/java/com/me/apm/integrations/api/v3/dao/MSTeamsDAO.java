/*
 * Reads Microsoft Teams data with plain SQL through the connection pool: one action's details
 * joined with its action profile, and the id of the configured Teams integration. Each method
 * closes its result set and statement in finally, also when it returns early or throws.
 */
package com.me.apm.integrations.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.apm.actions.api.v3.model.MSTeamsAction;
import com.me.apm.integrations.api.v3.constants.MSTeamsConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The Microsoft Teams integration (its AM_INTEGRATEDPRODUCTS row) and its actions
 * (AM_MSTEAMS_ACTION, sharing their ID with AM_ACTIONPROFILE).
 */
public class MSTeamsDAO {

    /** null when there is no such action. */
    public static MSTeamsAction getActionById(long actionId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Inner join on the shared ID, so an action without its AM_ACTIONPROFILE row is not
            // found; NAME and TYPE come from the profile.
            ps = AMConnectionPool.getPreparedStatement("select p.NAME, p.TYPE, a.TEAM_ID, a.TEAM_NAME, a.CHANNEL_ID, a.CHANNEL_NAME, a.TITLE_MESSAGE, a.DETAIL_MESSAGE from AM_MSTEAMS_ACTION a inner join AM_ACTIONPROFILE p on p.ID=a.ID where a.ID=?"); //No I18N
            ps.setLong(1, actionId);
            rs = ps.executeQuery();
            // No row means no action, answered as null rather than an exception.
            if (!rs.next()) {
                return null;
            }
            MSTeamsAction action = new MSTeamsAction();
            // The id is taken from the argument rather than read from the row.
            action.setActionId(actionId);
            action.setDisplayName(rs.getString("NAME"));
            action.setType(rs.getInt("TYPE"));
            action.setTeamId(rs.getString("TEAM_ID"));
            action.setTeamName(rs.getString("TEAM_NAME"));
            action.setChannelId(rs.getString("CHANNEL_ID"));
            action.setChannelName(rs.getString("CHANNEL_NAME"));
            action.setTitleMessage(rs.getString("TITLE_MESSAGE"));
            action.setDetailMessage(rs.getString("DETAIL_MESSAGE"));
            return action;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The id of the Microsoft Teams integration; -1 when none is configured. */
    public static long getIntegrationIdByProductName() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select ID from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?"); //No I18N
            ps.setString(1, MSTeamsConstants.PRODUCTNAME);
            rs = ps.executeQuery();
            // -1 stands for no row; if several rows match, the first one returned is used.
            return rs.next() ? rs.getLong(1) : -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
