/*
 * Static helpers that read and write monitoring, business-hour, action-count, user and alert
 * tables. Most string arguments are spliced into SQL text through escapeQuotes and run with
 * AMConnectionPool, whose result sets are closed in finally blocks. Several writes instead fetch a
 * shared PreparedStatement from AMPreparedStatementHandler by an int handle held in a static
 * field, bind positional parameters and execute it. Failures are logged or printed and never
 * rethrown, so callers see a default value (null, empty string, false, 1 or an empty list) instead
 * of an exception. Two static maps of managed and unmanaged nodes are held here for other code to
 * set and query.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;

public final class DBUtil {

    /**
     * Handles passed to AMPreparedStatementHandler.getPreparedStatement; each method below looks
     * up its statement by one of these ints and binds parameters by position, so the bind order in
     * each method must match that statement's placeholders.
     */
    private static int preparedStmtForGetBusinessHourNameAndID;
    private static int preparedStmtForInsertTimeForAction;
        private static int preparedStmtForUpdateTimeForAction;
    private static int preparedStmtForDeleteTime;
    private static int preparedStmtForDeleteTimeBasedOnAction;
    private static int preparedStmtForInsertAttributeActionStatus;
    private static int preparedStmtForDeleteAction;

    private static PreparedStatement stmt;

    /**
     * Keyed by resource id as a String; isUnManaged reads it with containsKey, so it must be set
     * through setUnmanaged_nodes before that call or containsKey is called on null.
     */
    private static HashMap unmanaged_nodes;
    /**
     * Stored and returned as-is by its getter and setter; no method here reads its contents.
     */
    private static HashMap managed_nodes;


    /**
     * Keeps one LATEST=1 row per resource for attribute 10008 by first probing for it and then
     * choosing UPDATE or INSERT. If the probe query fails the method returns without writing, so a
     * failed read never leads to a duplicate insert. Example: with an existing row for resource 5,
     * the second query becomes an UPDATE setting CONFVALUE and COLLECTIONTIME WHERE RESOURCEID=5
     * AND ATTRIBUTEID=10008 AND LATEST=1.
     */
    public static void insertServerUptimeVal(int resourceId, String uptime,long dcTime){
                ResultSet rs = null;
                boolean insert = true;
                StringBuffer queryBuff = new StringBuffer();
                queryBuff.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=");
                queryBuff.append(resourceId);
                queryBuff.append(" AND ATTRIBUTEID=").append("10008").append(" AND LATEST=1");
                try{
                    rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                    if(rs.next()){
                                insert = false;
                    }
                 }catch(Exception ex){
                             ex.printStackTrace();
                             return;
                 } finally{
                    AMConnectionPool.closeStatement(rs);
                 }
                 try{
                         // The buffer is reused for the write, so it is emptied first; without
                         // this the write would be appended after the SELECT text.
                         queryBuff.delete(0, queryBuff.length());
                         if(insert){
                                    queryBuff.append("INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(");
                                    queryBuff.append(resourceId).append(",");
                                    queryBuff.append("10008").append(",");
                                    queryBuff.append("'").append(uptime).append("',");
                                    queryBuff.append(1).append(",");
                                    queryBuff.append(dcTime).append(")");
                        }else{
                                    queryBuff.append("UPDATE AM_HOST_CONFIG_INFO SET CONFVALUE='");
                                    queryBuff.append(uptime).append("',");
                                    queryBuff.append("COLLECTIONTIME=").append(dcTime);
                                    queryBuff.append(" WHERE RESOURCEID=").append(resourceId);
                                    queryBuff.append(" AND ATTRIBUTEID=").append("10008");
                                    queryBuff.append(" AND LATEST=1");

                        }
                        // Errors from the write are only printed; the caller cannot tell whether
                        // the value was stored.
                        AMConnectionPool.executeUpdateStmt(queryBuff.toString());
                    }catch(Exception ex){
                                ex.printStackTrace();
                    }

    }
     public static HashMap getUnmanaged_nodes() {
        return unmanaged_nodes;
    }

    public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
        unmanaged_nodes = aUnmanaged_nodes;
    }

    public static HashMap getManaged_nodes() {
        return managed_nodes;
    }

    public static void setManaged_nodes(HashMap aManaged_nodes) {
        managed_nodes = aManaged_nodes;
    }

    /**
     * Matches the String key exactly, so a numeric id passed as "5" and a map key stored as
     * Integer 5 would not match.
     */
    public static boolean isUnManaged(String resId) {
        return unmanaged_nodes.containsKey(resId);
    }

     /**
      * Returns the TYPE of the first matching AM_ManagedObject row, or null when no row matches or
      * the query fails.
      */
     public static String getResourceType(final String id) {
        ResultSet set = null;
        String restype = null;
        try {
            final String query = "SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject " + "where AM_ManagedObject.RESOURCEID='" + escapeQuotes(id) +"'";
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                restype = set.getString("TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return restype;
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return restype;
    }

    /**
     * To get the Business Hour Name and ID.
     */
    public static ArrayList getBusinessHourNameAndID(){
        // Each row becomes a Properties with "name" from column 1 and "id" from column 2.
        // Properties rejects null values with NullPointerException, so a null column ends the loop
        // in the catch block and the rows gathered so far are returned.
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForGetBusinessHourNameAndID);
            rs = stmt.executeQuery();
            while(rs.next()){
                Properties prop = new Properties();
                prop.setProperty("name",rs.getString(1));
                prop.setProperty("id",rs.getString(2));
                list.add(prop);
            }
        }catch(Exception ex){
            AMLog.debug("Error while getting the business hour details",ex);
            ex.printStackTrace();
        } finally {
            // Only the result set is closed here; the PreparedStatement came from the shared
            // handler and is left open for reuse.
            try{
                if(rs != null){
                    rs.close();
                }
            }catch(Exception e) {
                AMLog.debug("[ClassName:DBUtil,MethodName:getBusinessHourNameAndID()] Error while closing the statement and resultset when getting the BusinessHour Name and ID :" + e.getMessage());
            }
        }
        return list;
    }

    /**
     * To get the BusinessHour Associated with the Action from the AM_ACTION_BUSINESSHOURMAPPER table.
     */
    public static String getBusinessHourIDForActionID(String actionID){
        // Returns the BUSINESSHOURID of the first mapping row for the action, or null when the
        // action has no mapping or the query fails.
        String toReturn = null;
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID='" + escapeQuotes(actionID) + "'");
            if(rs.next()) {
                toReturn = rs.getString(1);
            }
        }catch(SQLException ex){
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * To check whether the BusinessHour is associated with the action
     */
    public static boolean isBusinessHourAssociatedAction(String actionID){
        // Runs the same query as getBusinessHourIDForActionID but reports only whether any row
        // exists; a query failure yields false.
        boolean toReturn = false;
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID='" + escapeQuotes(actionID) + "'");
            if(rs.next()){
                toReturn = true;
            }
        }catch(SQLException ex){
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }


    /**
     * Binds actionID to the first placeholder and businessID to the second. Returns true whenever
     * executeUpdate completes without SQLException, whatever the number of rows it changed.
     */
    public static boolean insertBusinessTimeToActionMapper(int actionID,int businessID){
        boolean toRet = false;
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertTimeForAction);
            stmt.setInt(1,actionID);
            stmt.setInt(2,businessID);
            stmt.executeUpdate();
            toRet = true;
        }catch(SQLException exc){
            AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+exc.getMessage());
        }
        return toRet;
    }

    /**
     * Binds only the business-hour id, so every mapping row that statement matches for that id is
     * affected; true means no SQLException was raised, not that a row existed.
     */
    public static boolean deleteTimeFromActionTimeMapper(String businessID){
        boolean toRet = false;
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTime);
            stmt.setString(1, businessID);
            stmt.executeUpdate();
            toRet = true;
        }catch(SQLException exc){
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+exc.getMessage());
        }
        return toRet;
    }
        /**
         * Binds actionID first and businessID second, the reverse of the parameter order of this
         * method.
         */
        public static boolean deleteActionAssociatedBusinessHour(String businessID,String actionID){
        boolean toRet = false;
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTimeBasedOnAction);
             stmt.setString(1, actionID);
            stmt.setString(2, businessID);
            stmt.executeUpdate();
            toRet = true;
        }catch(SQLException exc){
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+exc.getMessage());
        }
        return toRet;
    }

    /**
     * Takes the action id as a String and binds it with setString, unlike the insert and update
     * methods, which bind int ids.
     */
    public static boolean deleteActionFromActionTimeMapper(String actionID){
        boolean toRet = false;
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteAction);
            stmt.setString(1,actionID);
            stmt.executeUpdate();
            toRet = true;
        }catch(SQLException exc){
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:"+actionID+"from ActionTimeMapper table \n Error Message:"+exc.getMessage());
        }
        return toRet;
    }

    /**
     * Binds businessID first and actionID second, the reverse of insertBusinessTimeToActionMapper,
     * so the statement's first placeholder is the new business-hour id and the second selects the
     * action.
     */
    public static boolean updateBusinessTimeToActionMapper(int actionID,int businessID){
        boolean toRet = false;
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateTimeForAction);
            stmt.setInt(1,businessID);
            stmt.setInt(2,actionID);
            stmt.executeUpdate();
           toRet = true;
        }catch(SQLException exc){
            AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+exc.getMessage());
        }
        return toRet;
    }

    /**
     * Joins the action's mapping row to AM_BUSINESSHOURSDETAILS and copies the first result into a
     * JSONObject; returns null when the action has no mapping or an error occurs. Keys use
     * camelCase day names with Hour and Minute suffixes.
     */
    public static JSONObject getBusinessHoursDetail(String actionID){
        String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='" + escapeQuotes(actionID) + "'";
		ResultSet rs = null;
        JSONObject list = null;
		try{
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
            if(rs.next()){
                list = new JSONObject();
                // Column positions follow the SELECT list: 1 ID, 2 NAME, 4 DESCRIPTION, 5 to 18
                // the start and end hour per day from Sunday to Saturday, 19 to 32 the matching
                // minutes, 33 SELECTEDDAYS. Reordering the SELECT list requires renumbering these
                // calls.
                list.put("ID",rs.getString(1));
                list.put("name",rs.getString(2));
                list.put("description",rs.getString(4));
                list.put("sundayStartHour",rs.getString(5));
                list.put("sundayEndHour",rs.getString(6));
                list.put("mondayStartHour",rs.getString(7));
                list.put("mondayEndHour",rs.getString(8));
                list.put("tuesdayStartHour",rs.getString(9));
                list.put("tuesdayEndHour",rs.getString(10));
                list.put("wednesdayStartHour",rs.getString(11));
                list.put("wednesdayEndHour",rs.getString(12));
                list.put("thursdayStartHour",rs.getString(13));
                list.put("thursdayEndHour",rs.getString(14));
                list.put("fridayStartHour",rs.getString(15));
                list.put("fridayEndHour",rs.getString(16));
                list.put("saturdayStartHour",rs.getString(17));
                list.put("saturdayEndHour",rs.getString(18));
                list.put("sundayStartMinute",rs.getString(19));
                list.put("sundayEndMinute",rs.getString(20));
                list.put("mondayStartMinute",rs.getString(21));
                list.put("mondayEndMinute",rs.getString(22));
                list.put("tuesdayStartMinute",rs.getString(23));
                list.put("tuesdayEndMinute",rs.getString(24));
                list.put("wednesdayStartMinute",rs.getString(25));
                list.put("wednesdayEndMinute",rs.getString(26));
                list.put("thursdayStartMinute",rs.getString(27));
                list.put("thursdayEndMinute",rs.getString(28));
                list.put("fridayStartMinute",rs.getString(29));
                list.put("fridayEndMinute",rs.getString(30));
                list.put("saturdayStartMinute",rs.getString(31));
                list.put("saturdayEndMinute",rs.getString(32));
                list.put("selectedDays",rs.getString(33));
            }
        }catch(Exception exc){
            AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+exc.getMessage());
        }finally{
            try{
                if(rs != null){
                    rs.close();
                }
            }catch(Exception exc){
                AMLog.debug("Error while closing the resultset when getting the businesshour details for the actionID:"+actionID+"\n Error Message :"+exc.getMessage());
            }
        }
        return list;
    }
    /**
     * Returns the stored trigger count for the resource, attribute and severity, or 1 when no row
     * exists or the query fails, so callers always receive a usable count.
     */
    public static int getActionCountForEntity(int resourceID, int attributeID, int severity){
        String query = "SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"' and SEVERITY='"+severity+"'";
        ResultSet rs = null;
        int toRet = 1;
        try{
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                toRet = rs.getInt(1);                
            }
        }catch(Exception ex){
            AMLog.debug("Error while getting the count for the action to be executed for the attributeID:"+attributeID+" and resourceID:"+resourceID +" and severity:"+severity+"\n Error Message:"+ex.getMessage());
        } finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return toRet;
    }
    /**
     * With resetCount false the WHERE clause also filters on severity; with resetCount true the
     * count is written to every severity row of the resource and attribute pair.
     */
    public static void updateActionCount(int resourceID, int attributeID, int severity, int count, boolean resetCount){
        String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+count+"' WHERE RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"'";
        if(!resetCount){
           query += "AND SEVERITY='"+severity+"'";
        }
        try{
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt(query);
        } catch(Exception ex){
            // The exception is not logged, only the identifying values.
            AMLog.debug("Error while updating the count for the resourceID="+resourceID+" ,attributeID="+attributeID+"and severity="+severity);
        }
    }

    /**
     * Sets ACTIONTRIGGEREDCOUNT to 0 for every row whose SEVERITY is '1' or '4', across all
     * resources and attributes.
     */
    public static void updateActionCountForChangeInRepeatAction(){
        String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+0+"' WHERE SEVERITY='1' OR SEVERITY='4'";
        try{
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt(query);
        }catch(Exception ex){
            AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"+ex.getMessage());
        }
    }

    /**
     * Binds resourceID, attributeID, severity and count to placeholders 1 to 4 in that order; a
     * SQLException is only logged, so a failed insert is invisible to the caller.
     */
    public static void insertValuesForAttributeActionStatus(int resourceID, int attributeID, int severity, int count){
        try{
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertAttributeActionStatus);
            stmt.setInt(1,resourceID);
            stmt.setInt(2,attributeID);
            stmt.setInt(3,severity);
            stmt.setInt(4,count);
            stmt.executeUpdate();
        }catch(SQLException exc){
            AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"+resourceID+"\n Error Message:"+exc.getMessage());
        }
    }


    /**
     * Returns the IMAGEPATH of the first matching AM_ManagedResourceType row; the empty string is
     * returned when no row matches or the query fails, never null.
     */
    public static String getImagePath(final String restype) {

        String imagePath = "";
        ResultSet set = null;
        AMConnectionPool.getInstance();
        try {
            final String query = "select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE='" + escapeQuotes(restype) + "'";
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                imagePath = set.getString("IMAGEPATH");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return imagePath;
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return imagePath;

    }
    
    /**
     * Returns null when no user matches or the query fails; otherwise one property per selected
     * column.
     */
    public static Properties getUserInfo(String userName){
        Properties toReturn = null;
        ResultSet rs = null;
        try{
            String query = "select AM_UserPasswordTable.USERNAME,GROUPNAME ROLE,USERID,EMAILID,DESCRIPTION,APIKEY from AM_UserGroupTable,AM_UserPasswordTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserPasswordTable.USERNAME='"+escapeQuotes(userName)+"'";
            AMLog.info("User info Query:"+query);
            rs = AMConnectionPool.executeQueryStmt(query);
            // Keys come from ResultSetMetaData column names, so the key for each value depends on
            // the names the driver reports for the joined columns.
            ResultSetMetaData metadata = rs.getMetaData();
            if(rs.next()){
                toReturn = new Properties();
                for(int i = 1 ; i <= metadata.getColumnCount() ; i++){
                    // Null column values are stored as empty strings because Properties does not
                    // accept null values.
                    toReturn.setProperty(metadata.getColumnName(i), (rs.getString(i) != null)?rs.getString(i):"");
                }
            }
        } catch(SQLException e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * Returns true only when an Alert row with the given ID exists; a missing row or any query
     * error returns false.
     */
    public static boolean isNewAlertQuery(final String alertId) {
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select ID from Alert where ID='" + escapeQuotes(alertId) + "'");
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Doubles each single quote so the value stays inside the quoted SQL literal it is placed in;
     * for example O'Brien becomes O''Brien. A null input is returned as null, which string
     * concatenation then writes into the query as the text null.
     */
    private static String escapeQuotes(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }
}
