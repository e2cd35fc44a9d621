/*
 * Looks up script hosts and their matching server monitors by host and user name, lists the script
 * host ids a user may reach, and checks or adds user-to-host mapping rows. Each method opens its
 * own query through AMConnectionPool and closes it in a finally block, so no state is shared
 * between calls. Any exception is printed and the method returns its default: -1, an empty list or
 * false. createConfigMapping relies on isConfigExists so that one host is not mapped to the same
 * user twice.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Utilities for script hosts:
 *  - Accessible script hosts for user
 *  - Monitor Id of script host - Server Monitor
 *
 */
public class ScriptHostUtil {
    /**
     * Returns the ID of the first row matching both host name and user name, or -1 when there is
     * no row or the query fails.
     */
    public static int getScriptHostId(String hostName, String userName) {
        int hostId = -1;
        PreparedStatement pstmt=null;
        ResultSet rs = null;
        try {
            String getHostIdQuery = "SELECT ID FROM AM_SCRIPTHOSTDETAILS WHERE HOSTNAME=? AND USERNAME=?";
            pstmt = AMConnectionPool.getPreparedStatement(getHostIdQuery);
            pstmt.setString(1, hostName);
            pstmt.setString(2, userName);
            rs = AMConnectionPool.executeQuery(pstmt);
            if (rs.next()) {
                hostId = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,pstmt);
        }
        return hostId;
    }

    /**
     * Joins HostDetails to AM_ManagedObject by resource name and to AM_HOSTINFO by resource id. It
     * keeps only HOST components monitored in TELNET, SSH, SSH_KEY or WMI mode, drops
     * VirtualMachine types, and returns the first RESOURCEID or -1.
     */
    public static int getServerMonitorId(String hostName, String userName) {
        int monitorId = -1;
        PreparedStatement pstmt=null;
        ResultSet rs = null;
        try {
            String getServerMonitorId = "select m.RESOURCEID from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and inf.MODE in ('TELNET','SSH','SSH_KEY', 'WMI') and m.TYPE<>'VirtualMachine' and m.RESOURCENAME=? and h.USERNAME=?";
            pstmt = AMConnectionPool.getPreparedStatement(getServerMonitorId);
            pstmt.setString(1, hostName);
            pstmt.setString(2, userName);
            rs = AMConnectionPool.executeQuery(pstmt);
            if (rs.next()) {
                monitorId = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,pstmt);
        }
        return monitorId;
    }

    public static List<Long> getAccessibleListForUser(HttpServletRequest request, boolean includeCustom, boolean includeWPC, boolean includeActions){
        List<Long> idList = new ArrayList<>();
        // When isPrivilegedUser is false, the empty list is returned before any lookup or query
        // runs.
        if(!Constants.isPrivilegedUser(request)){
            return idList;
        }
        ResultSet rs = null;
        try {
            // A user id that is not numeric makes parseInt throw; the catch below then leaves the
            // list empty.
            int userId = Integer.parseInt(DBUtil.getUserID(request.getRemoteUser()));
            StringBuilder query = new StringBuilder();
            // The base set is the hosts mapped directly to this user under config type 15; each
            // enabled flag adds one UNION branch.
            query.append("SELECT ID FROM AM_SCRIPTHOSTDETAILS WHERE ID IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE=15 AND USERID="+userId+") ");

            // The resource ids are fetched once and shared by the custom-script and WPC branches.
            Vector<String> ids = DelegatedUserRoleUtil.getResIDsForUser(request);
            if(includeCustom){
                query.append(" UNION SELECT HOSTID FROM AM_SCRIPTHOST_MAPPER, AM_SCRIPTHOSTDETAILS WHERE ID=HOSTID AND "+ DBUtil.getCondition("SCRIPTID", ids));
            }
            if(includeWPC){
                query.append(" UNION SELECT HOSTID FROM AM_CAM_WMI_EXT_INFO WHERE "+ DBUtil.getCondition("RESOURCEID", ids));
            }
            if(includeActions){
                // Action ids come from the numeric user id rather than from the request.
                Vector<String> actionIds = DelegatedUserRoleUtil.getConfigIDsforDelegatedAdmin(userId);
                query.append(" UNION SELECT HOSTID FROM AM_ACTIONHOST_MAPPER, AM_SCRIPTHOSTDETAILS WHERE  ID=HOSTID AND "+DBUtil.getCondition("ACTIONID", actionIds));
            }
            String queryToExecute = query.toString();
            AMLog.info("ScriptHostUtil :: getAccessibleListForUser :: query to get Host IDs : " + queryToExecute);
            rs = AMConnectionPool.executeQueryStmt(queryToExecute);
            while(rs.next()){
                // UNION already removes duplicate rows, and the contains check keeps the list
                // unique as well; rows 5, 7, 5 give [5, 7].
                if(!idList.contains(rs.getLong(1))) {
                    idList.add(rs.getLong(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The query ran through executeQueryStmt without a prepared statement, so only the
            // result set is closed here.
            AMConnectionPool.closeResultSet(rs);
        }
        return idList;
    }

    public static boolean isAScriptHost(int hostId){
        boolean toReturn = false;
        ResultSet rs = null;
        try {
            // True as soon as any row has this ID.
            rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_SCRIPTHOSTDETAILS WHERE ID ="+hostId);
            if (rs.next()) {
                toReturn =  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    public static boolean isConfigExists(int hostId, HttpServletRequest request){
        boolean toReturn = false;
        ResultSet rs = null;
        try {
            int userId = Integer.parseInt(DBUtil.getUserID(request.getRemoteUser()));
            // Matches the same config type 15 that getAccessibleListForUser reads, limited to the
            // calling user.
            rs = AMConnectionPool.executeQueryStmt("SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID="+hostId+" AND CONFIGTYPE="+15+" AND USERID="+userId);
            if (rs.next()) {
                toReturn =  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    public static void createConfigMapping(int hostId, HttpServletRequest request){
        // If isConfigExists fails it returns false, so a new entry is still attempted.
        if(!isConfigExists(hostId, request)){
            DelegatedUserRoleUtil.addEntryToConfigUserTable(request,hostId ,15);
        }
    }
}
