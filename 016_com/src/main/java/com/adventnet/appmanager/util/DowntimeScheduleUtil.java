/*
 * Stores, rebuilds and deletes downtime schedules and marks them for synchronisation with managed
 * servers. createDownTimeScheduler writes the master row in AM_MAINTENANCECONFIG, then the one
 * detail table chosen by the type, then the task-to-resource mappings. deleteDownTimeScheduler
 * clears those same tables, and when the task is really being removed it first stamps an uptime on
 * the open downtime records of the mapped resources. editDownTimeScheduler updates or inserts the
 * master row, clears only the details, and then calls createDownTimeScheduler with the same id, so
 * the order of these three steps matters. handleMASSYNCHDETAILS and updateMASSYNCHDETAILS set
 * AM_MAS_SYNCHDETAILS rows to TOSYNCH, and getTaskListofUser filters a task list down to one
 * user's tasks.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class contacts database and contains methods for create function,load function and delete function
 */


public class DowntimeScheduleUtil {

    public static String createDownTimeScheduler(String taskName, String taskDescription, int taskStatus, int taskType,
                                              String taskStartTime, String taskEndTime, String taskEffectFrom, ArrayList taskWeekDetails, String[] taskResIDs,String taskIDForEdit) throws SQLException {
        // Passes null for taskIDForCreation, so a new task takes the next free id unless an edit
        // id is given.
        return createDownTimeScheduler(taskName, taskDescription, taskStatus, taskType, taskStartTime, taskEndTime, taskEffectFrom, taskWeekDetails, taskResIDs, taskIDForEdit, null);
    }

    /**
     * The task id comes from one of three places, in this order: taskIDForEdit reuses an existing
     * id and skips the master insert; taskIDForCreation inserts the master row under the given id;
     * otherwise the id is max(TASKID)+1. Both given ids must parse as int. A NumberFormatException
     * or any other non-SQL exception is wrapped in an SQLException. The id is returned as a
     * decimal string.
     */
    public static String createDownTimeScheduler(String taskName, String taskDescription, int taskStatus, int taskType,
                                                 String taskStartTime, String taskEndTime, String taskEffectFrom, ArrayList taskWeekDetails, String[] taskResIDs,String taskIDForEdit,String taskIDForCreation) throws SQLException {
        String insertquery = null;
        // The returned instance is not used; the call runs before any connection is taken from the
        // pool.
        AMConnectionPool.getInstance();
        PreparedStatement stmt = null;
        int incrementedID=0;
        try {
            // On the edit path the master row is skipped because editDownTimeScheduler has already
            // updated or inserted it under this id.
            if (taskIDForEdit!=null) {
                incrementedID = Integer.parseInt(taskIDForEdit);
            } else {
                if (taskIDForCreation!=null) {
                    incrementedID = Integer.parseInt(taskIDForCreation);
                } else {
                    // For example, with an existing maximum of 7 the new id is 8, and an empty
                    // table gives 1; -1 means the lookup failed.
                    incrementedID = getIncrementedID("TASKID", "AM_MAINTENANCECONFIG");
                    if (incrementedID == -1) {
                        throw new SQLException("Unable to obtain a new task ID");
                    }
                }
                insertquery = "insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME, TASKDESCRIPTION, STATUS, TYPE) values (?,?,?,?,?)";
                stmt = prepareTimedStatement(insertquery);
                stmt.setInt(1, incrementedID);
                stmt.setString(2, taskName);
                stmt.setString(3, taskDescription);
                stmt.setInt(4, taskStatus);
                stmt.setInt(5, taskType);
                stmt.executeUpdate();
                closeStatement(stmt);
                // Nulling after the close keeps the finally block from closing this statement
                // again if a later step fails before stmt is reassigned.
                stmt = null;
            }

            String insertquery_type = "";
            // Type 1 writes one daily row with start, end and effective-from. Type 2 writes one
            // weekly row per entry of taskWeekDetails. Any other value writes a custom row with
            // only start and end. These inserts name no columns, so the bound values must follow
            // the tables' column order.
            if (taskType == 1) {
                insertquery_type = "insert into AM_DAILYMAINTENANCE values (?,?,?,?)";
                stmt = prepareTimedStatement(insertquery_type);
                stmt.setInt(1, incrementedID);
                stmt.setString(2, taskStartTime);
                stmt.setString(3, taskEndTime);
                stmt.setString(4, taskEffectFrom);
                stmt.executeUpdate();
            } else if (taskType == 2) {
                                insertquery_type = "insert into AM_WEEKLYMAINTENANCE values (?,?,?,?,?)";
                                stmt = prepareTimedStatement(insertquery_type);
                                // Each entry must be a Hashtable keyed STARTDAY, STARTTIME, ENDDAY
                                // and ENDTIME; a missing key binds null. An empty list leaves the
                                // batch empty.
                                for (int i = 0; i < taskWeekDetails.size(); i++) {
                                                Hashtable weekDayHash = (Hashtable) taskWeekDetails.get(i);

                                                String startDay = (String) weekDayHash.get("STARTDAY");
                                                String startTime = (String) weekDayHash.get("STARTTIME");
                                                String endDay = (String) weekDayHash.get("ENDDAY");
                                                String endTime = (String) weekDayHash.get("ENDTIME");

                                                stmt.setInt(1, incrementedID);
                                                stmt.setString(2, startDay);
                                                stmt.setString(3, startTime);
                                                stmt.setString(4, endDay);
                                                stmt.setString(5, endTime);
                                                stmt.addBatch();
                                }
        try{
            // A failure of the weekly batch is printed and rethrown, so the outer catch turns it
            // into an SQLException and no resource mappings are written.
            stmt.executeBatch();
            stmt.clearBatch();
        }
        catch(Exception e){
        e.printStackTrace();
        throw e;
        }

            } else {
                insertquery_type = "insert into AM_CUSTOMMAINTENANCE values (?,?,?)";
                stmt = prepareTimedStatement(insertquery_type);
                stmt.setInt(1, incrementedID);
                stmt.setString(2, taskStartTime);
                stmt.setString(3, taskEndTime);
                stmt.executeUpdate();
            }
            // The detail statement is closed here because stmt is reused for the mapping inserts
            // below.
            closeStatement(stmt);
            stmt = null;
        // With a null array no resources are mapped and the task keeps only its master and detail
        // rows.
        if (taskResIDs != null && !taskResIDs.equals("null")) {
            stmt = prepareTimedStatement("insert into AM_TASKIDRESOURCEIDMAPPER values (?,?)");
            for (int i = 0; i < taskResIDs.length; i++) {
                // Only the first matching child is used, because the result is read with a single
                // next() and not a loop. For resource 10 with an ESX/ESXi child 11, the batch gets
                // (id,11) and then (id,10).
                String checkesxquery = "select CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER where CHILDID=RESOURCEID and TYPE='VMWare ESX/ESXi' and PARENTID=?";
                PreparedStatement esxps = null;
                ResultSet esxset = null;
                try {
                    esxps = AMConnectionPool.getConnection().prepareStatement(checkesxquery);
                    esxps.setString(1, taskResIDs[i]);
                    esxset = esxps.executeQuery();
                    if (esxset.next()) {
                        stmt.setInt(1, incrementedID);
                        stmt.setString(2, esxset.getString("CHILDID"));
                        stmt.addBatch();
                    }

                } catch (Exception exc) {
                    // If the child lookup fails, the error is logged and the resource itself is
                    // still mapped by the lines that follow.
                    AMLog.fatal(" Error occured while getting child monitor in DowntimeScheduler " + checkesxquery + ". Msg " + exc.getMessage());
                    exc.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(esxset);
                    closeStatement(esxps);
                }
                stmt.setInt(1, incrementedID);
                stmt.setString(2, taskResIDs[i]);
                stmt.addBatch();
            }
            // A failure of the mapping batch is only printed; the method still returns the task
            // id.
            try{
                stmt.executeBatch();
                stmt.clearBatch();
            }       catch(Exception e){
                e.printStackTrace();
            }
        }
        } catch (Exception exc) {
            exc.printStackTrace();
            // An SQLException is rethrown as is; anything else is wrapped so that callers only see
            // SQLException.
            if (exc instanceof SQLException) {
                throw (SQLException) exc;
            }
            throw new SQLException(exc);
        } finally {
            closeStatement(stmt);
        }
        return String.valueOf(incrementedID);
    }


    /**
     * With isNotEdit true, each task's mapped resources get their open downtime closed and the
     * master row is deleted. With false, which editDownTimeScheduler uses, only the detail and
     * mapping rows go and the master row stays. All statements are prepared before any delete; if
     * one of them fails to prepare, every statement is closed and the exception is rethrown.
     */
    public static void deleteDownTimeScheduler(String[] taskIDs, boolean isNotEdit) throws SQLException {
        AMConnectionPool.getInstance();
        PreparedStatement configDelete = prepareTimedStatement("delete from AM_MAINTENANCECONFIG where TASKID=?");
        // The position of each table here is also the index of its delete statement in todelete.
        String[] detailTables = {"AM_DAILYMAINTENANCE", "AM_WEEKLYMAINTENANCE", "AM_CUSTOMMAINTENANCE", "AM_TASKIDRESOURCEIDMAPPER"};
        PreparedStatement[] todelete = new PreparedStatement[detailTables.length];
        try {
            for (int j = 0; j < detailTables.length; j++) {
                todelete[j] = prepareTimedStatement("delete from " + detailTables[j] + " where TASKID=?");
            }
        } catch (SQLException se) {
            closeStatement(configDelete);
            for (int j = 0; j < todelete.length; j++) {
                closeStatement(todelete[j]);
            }
            throw se;
        }

        String type = "";
        String taskid = "";
        String query = "";
        String resid = "";
        ArrayList resourceid = new ArrayList();
        String mgType = "";
        ResultSet rs = null;
        for (int i = 0; i < taskIDs.length; i++) {
            taskid = taskIDs[i];
            if(isNotEdit){
                // The CASE turns the stored type 1 or 2 into a daily or weekly label, and anything
                // else into custom. The joins return one row per resource mapped to the task,
                // together with that resource's managed object type.
                query = "select (case when AM_MAINTENANCECONFIG.TYPE='1' then 'daily' when AM_MAINTENANCECONFIG.TYPE='2' then 'weekly' else 'custom' end) as TYPE,AM_TASKIDRESOURCEIDMAPPER.RESOURCEID,AM_ManagedObject.TYPE"+"  from AM_MAINTENANCECONFIG,AM_TASKIDRESOURCEIDMAPPER,AM_ManagedObject where AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=?";
                PreparedStatement selectPs = null;
                try {
                    selectPs = AMConnectionPool.getConnection().prepareStatement(query);
                    selectPs.setString(1, taskid);
                    rs = selectPs.executeQuery();
                    while (rs.next()) {
                        type = rs.getString("TYPE");
                        resid = rs.getString(2);
                        mgType = rs.getString(3);
                        // A resource whose managed object type is "hai" (compared ignoring case)
                        // has each child from AM_PARENTCHILDMAPPER updated instead of itself.
                        // Every other resource is updated directly, using the current time in
                        // milliseconds as the uptime.
                        if (mgType.equalsIgnoreCase("hai") && !resourceid.contains(resid)) {
                                        ResultSet rsSelect = AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = " + resid);
                                        try {
                                        while (rsSelect.next()) {
                                                updateAM_MO_DowntimeData(rsSelect.getString(1), System.currentTimeMillis());
                                        }
                                        } finally {
                                        AMConnectionPool.closeStatement(rsSelect);
                                        }
                        } else {
                                        updateAM_MO_DowntimeData(resid, System.currentTimeMillis());

                        }
                    }
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMConnectionPool.closeStatement(rs);
                    rs = null;
                } finally {
                    closeStatement(selectPs);
                }
                // The master row is batched for deletion only outside edit mode.
                configDelete.setString(1, taskid);
                configDelete.addBatch();
            }
                // Every detail table gets a delete for every task id, whatever the task's type;
                // tables that hold no rows for the id simply match nothing.
                for (int j = 0; j < todelete.length; j++) {
                    todelete[j].setString(1, taskid);
                    todelete[j].addBatch();
                }
        }
        try {
            // The master deletes run first and then the detail tables in array order. An exception
            // skips the batches after it and is only printed, not thrown.
            configDelete.executeBatch();
            configDelete.clearBatch();
            for (int j = 0; j < todelete.length; j++) {
                todelete[j].executeBatch();
                todelete[j].clearBatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStatement(configDelete);
            for (int j = 0; j < todelete.length; j++) {
                closeStatement(todelete[j]);
            }
        }
    }
    /**
     * First checks whether a master row exists and updates it or inserts it under taskID. Then it
     * deletes the old details with isNotEdit false and rebuilds details and mappings through
     * createDownTimeScheduler with taskID as the edit id. Deleting first keeps the rebuilt rows
     * from being added next to the old ones.
     */
    public static void editDownTimeScheduler(String taskID, String taskName, String taskDescription, int taskStatus, int taskType,
                                             String taskStartTime, String taskEndTime, String taskEffectFrom, ArrayList taskWeekDetails, String[] taskResIDs) throws SQLException {
        String query ="";
                ResultSet rs = null;
        PreparedStatement selectPs = null;
        PreparedStatement updatePs = null;
        AMConnectionPool.getInstance();
        boolean isUpdate = false;
        try{
            String selectQuery = "select * from AM_MAINTENANCECONFIG where TASKID=?";
            selectPs = AMConnectionPool.getConnection().prepareStatement(selectQuery);
            selectPs.setString(1, taskID);
            rs = selectPs.executeQuery();
            // Any row marks an update; if the select fails, isUpdate stays false and the insert
            // branch runs.
            while(rs.next()){
                isUpdate = true;
            }
            } catch (Exception ex) {
               ex.printStackTrace();
        }
        try{
           if(isUpdate){
                query = "update AM_MAINTENANCECONFIG set TASKNAME = ?, TASKDESCRIPTION = ?, STATUS = ?, TYPE = ? where TASKID=?";
                updatePs = AMConnectionPool.getConnection().prepareStatement(query);
                updatePs.setString(1, taskName);
                updatePs.setString(2, taskDescription);
                updatePs.setInt(3, taskStatus);
                updatePs.setInt(4, taskType);
                updatePs.setString(5, taskID);
                updatePs.executeUpdate();
           }
            else {
                query = "insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME, TASKDESCRIPTION, STATUS, TYPE) values (?,?,?,?,?)";
                updatePs = AMConnectionPool.getConnection().prepareStatement(query);
                updatePs.setString(1, taskID);
                updatePs.setString(2, taskName);
                updatePs.setString(3, taskDescription);
                updatePs.setInt(4, taskStatus);
                updatePs.setInt(5, taskType);
                updatePs.executeUpdate();
           }
        }catch(Exception e){
            // A failed update or insert is only printed; the details are still deleted and rebuilt
            // afterwards.
            e.printStackTrace();

        } finally {
            closeStatement(updatePs);
        }
        // The select's result set and statement are closed only here, after the upsert.
        AMConnectionPool.closeStatement(rs);
        closeStatement(selectPs);
        deleteDownTimeScheduler(new String[]{taskID},false);

        createDownTimeScheduler(taskName, taskDescription, taskStatus, taskType, taskStartTime, taskEndTime, taskEffectFrom, taskWeekDetails, taskResIDs, taskID);


    }

    /**
     * syId is placed directly inside the IN list, so it can hold several comma-joined ids such as
     * the output of getCommaSeperated. Each server row becomes a map of its columns, ordered by
     * ID. ugLe is set to "true" when a license upgrade is required for managed servers or when the
     * row's LICENSESTATUS is "FALSE". On an error the rows read so far are returned.
     */
    public static ArrayList getMASInfo(String syId) {
        ArrayList retList = new ArrayList();
        ResultSet rs = null;
        try {
            Map syJobinfo = null;
            String query = "select * from AM_MAS_SERVER where ID in (" + syId + ") order by ID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                syJobinfo = new HashMap();
                syJobinfo.put("ID", rs.getString("ID"));
                syJobinfo.put("SERVERNAME", rs.getString("SERVERNAME"));
                syJobinfo.put("HOST", rs.getString("HOST"));
                syJobinfo.put("PORT", rs.getString("PORT"));
                syJobinfo.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
                syJobinfo.put("STATE", rs.getString("STATE"));
                syJobinfo.put("SSLPORT", rs.getString("SSLPORT"));
                syJobinfo.put("SERVERTYPE", rs.getString("SERVERTYPE"));
                if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || rs.getString("LICENSESTATUS").equals("FALSE")){
                    syJobinfo.put("ugLe", "true");
                }
                retList.add(syJobinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMConnectionPool.closeStatement(rs);
        return retList;
    }

    /**
     * Joins the elements with commas, with no spaces and no trailing comma; {"3","5","9"} gives
     * "3,5,9", and null or empty input gives "".
     */
    public static String getCommaSeperated(String array[]) {
        StringBuffer condition = new StringBuffer();
        if (array == null) {
            return "";
        }
        if ((array != null) && (array.length == 0)) {
            return "";
        }
        for (int i = 0; i < array.length; i++) {
            if ((i + 1) == array.length) {
                condition.append(array[i]);
            } else {
                condition.append(array[i] + ",");
            }
        } // for i
        return condition.toString();
    }

    /**
     * Same joining as the array version, using each element's string form, so a Vector holding 4
     * and 7 gives "4,7".
     */
    public static String getCommaSeperated(Vector array) {
        StringBuffer condition = new StringBuffer();
        if (array == null) {
            return "";
        }
        if ((array != null) && (array.size() == 0)) {
            return "";
        }

        for (int i = 0; i < array.size(); i++) {
            if ((i + 1) == array.size()) {
                condition.append(array.get(i));
            } else {
                condition.append(array.get(i) + ",");
            }
        } // for i
        return condition.toString();
    }

    /**
     * Marks the task for synchronisation with the managed servers for the given task action (add, edit or delete)
     */
    public static void handleMASSYNCHDETAILS(String taskID, String taskAction, String masID) throws SQLException {

        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String insertQuery = "";
        // This statement collects the batched inserts built below and is closed in the innermost
        // finally.
        Statement stmt = AMConnectionPool.getConnection().createStatement();

        /**
         * Check if already an entry is present in the table for the master task
         */
        String selectQuery = "select * from AM_MAS_SYNCHDETAILS where TASKID=" + taskID;
        boolean isEntry = false;
        // Action 1 stands for add and is used for any taskAction other than "edit" (2) or "delete"
        // (3).
        int action = 1;
        // With a masID, the existing-entry check and the update are limited to that one server.
        if (masID != null) {
            selectQuery = selectQuery + " and MASID=" + masID;
        }
        if ("edit".equals(taskAction)) {
            action = 2;
        } else if ("delete".equals(taskAction)) {
            action = 3;
        }
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                isEntry = true;
            }
            if (isEntry) {
                // The update also filters on TASKTYPE 1, which the select above does not check.
                String updateQuery = "update AM_MAS_SYNCHDETAILS set STATUS='TOSYNCH', LASTTASKACTION=" + action + " where TASKTYPE=" + 1 + " and TASKID=" + taskID;
                if (masID != null) {
                    updateQuery = updateQuery + " and MASID=" + masID;
                }
                AMConnectionPool.executeUpdateStmt(updateQuery);
            } else {
                // A given masID with no entry inserts every task for that server with action 1,
                // whatever taskAction is. With no masID, one row goes in per server for this task,
                // using the computed action.
                if (masID != null) {
                    /**
                     * Insert into the AM_MAS_SYNCHDETAILS table all tasks against this MASID
                     */
                    Vector taskIDs = getTaskIDs();
                    for (int i = 0; i < taskIDs.size(); i++) {
                        insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values (" + masID + "," + 1 + "," + taskIDs.get(i).toString() + "," + 1 + "," + "'TOSYNCH')";
                        stmt.addBatch(insertQuery);
                    }

                } else {
                    /**
                     * Insert into the AM_MAS_SYNCHDETAILS table against all the MASIDs
                     */
                    Vector masIDs = getMASIDs();
                    for (int i = 0; i < masIDs.size(); i++) {
                        insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values (" + masIDs.get(i).toString() + "," + 1 + "," + taskID + "," + action + ",'TOSYNCH')";
                        stmt.addBatch(insertQuery);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The batch runs in finally, so inserts batched before an exception are still
                // executed. On the update path the batch is empty and is skipped.
                if (!isEntry) {
                    stmt.executeBatch();
                    stmt.clearBatch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    AMConnectionPool.closeStatement(rs);
                    stmt.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns every server ID as a string in ascending order; a failed query yields an empty or
     * partial Vector.
     */
    public static Vector getMASIDs() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        String query = "select ID from AM_MAS_SERVER order by ID";
        Vector retList = new Vector();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                retList.add(rs.getString("ID"));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        AMConnectionPool.closeStatement(rs);
        return retList;
    }

    /**
     * Returns every task ID as a string in ascending order; handleMASSYNCHDETAILS uses it to queue
     * all tasks for one server.
     */
    private static Vector getTaskIDs() {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        String query = "select TASKID from AM_MAINTENANCECONFIG order by TASKID";
        Vector retList = new Vector();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                retList.add(rs.getString("TASKID"));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        AMConnectionPool.closeStatement(rs);
        return retList;
    }



    private static PreparedStatement prepareTimedStatement(String query) throws SQLException {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        // Timeout in seconds (ten minutes), applied to every statement this class prepares through
        // this helper.
        ps.setQueryTimeout(600);
        return ps;
    }

    /**
     * Ignores null and prints close errors instead of throwing them, so cleanup in finally blocks
     * never replaces an earlier exception.
     */
    private static void closeStatement(Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * returns the incremented value of the column value of the table.
     **/

    private static int getIncrementedID(String columnName, String tablename) {
        // Stays -1 if the query fails or returns no row. A NULL maximum, which comes from an empty
        // table, gives 1.
        int tableid = -1;
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String qry = "select max(" + columnName + ")+1 as tableid from " + tablename;
            rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()) {
                String val = rs.getString(1);
                if (val != null && !val.equals("NULL")) {
                    tableid = Integer.parseInt(val);
                } else {
                    tableid = 1;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return tableid;
    }
    /**
     * Method to handle the additon and deletion of the tasks associated with the resources taskid
     */
    public static void updateMASSYNCHDETAILS(String haid, String taskAction) throws SQLException {

        ResultSet rs = null;
        AMConnectionPool.getInstance();
        // Each task mapped to the resource haid is passed to handleMASSYNCHDETAILS with no masID,
        // which marks it for every managed server. An error stops the loop and is only printed.
        String selectQuery = "select TASKID from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID=" + haid;
        Vector taskIDs = new Vector();
        boolean isEntry = false;
        try {
          rs = AMConnectionPool.executeQueryStmt(selectQuery);
          while (rs.next()) {
              handleMASSYNCHDETAILS(rs.getString("TASKID"), taskAction,null);
          }
        }catch(Exception ee){
        ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Sets the uptime only on this resource's type 3 records whose UPTIME is still 0, so rows
     * already closed keep their first time and repeated calls change nothing more. The same query
     * is then handed to EnterpriseUtil.addUpdateQueryToFile. Failures are printed and not thrown.
     */
    public static void updateAM_MO_DowntimeData(String resid,long up){
                AMConnectionPool.getInstance();
                                String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 3 and UPTIME = 0";
                                try {
                                                AMConnectionPool.executeUpdateStmt(updateQuery);
                                                EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                                } catch (Exception ex) {
                                                ex.printStackTrace();
                                }
    }

    public static ArrayList<Properties> getTaskListofUser(String remoteUser, ArrayList<Properties> list) {
        // An empty search becomes the pattern "%%", which places no limit on the task name.
        return getTaskListofUser(remoteUser, list, "");
    }

    /**
     * Collects the ids of the daily, weekly, custom and monthly tasks mapped to remoteUser whose
     * name contains searchQ. It then removes every entry of list whose TASKID is not among them
     * and returns that same list, changed in place. When no id is found, or the query fails, it
     * returns null and leaves list untouched.
     */
    public static ArrayList<Properties> getTaskListofUser(String remoteUser, ArrayList<Properties> list, String searchQ) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList<String> taskList = new ArrayList();
        ArrayList<Properties> toRemove = new ArrayList();
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_DAILYMAINTENANCE.TASKID and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ? union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_WEEKLYMAINTENANCE.TASKID and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ? ) union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_CUSTOMMAINTENANCE.TASKID and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ?) union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_MONTHLYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable where AM_MONTHLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_MONTHLYMAINTENANCE.TASKID and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ?)");
            // each of the four unions takes the user name and the search pattern
            for (int i = 0; i < 4; i++) {
                // Parameters are bound in pairs: i=0 sets 1 and 2, and i=3 sets 7 and 8, covering
                // all eight placeholders.
                ps.setString(2 * i + 1, remoteUser);
                ps.setString(2 * i + 2, "%" + searchQ + "%");
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                taskList.add(rs.getString("TASKID"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        if (taskList.isEmpty()) {
            return null;
        }
        for (Properties taskInfo : list) {
            String taskId = taskInfo.getProperty("TASKID");
            if (!taskList.contains(taskId)) {
                toRemove.add(taskInfo);
            }
        }
        // Entries are removed in a second pass because removing them while iterating list in the
        // for-each above would throw ConcurrentModificationException.
        for (Properties taskInfo : toRemove) {
            list.remove(taskInfo);
        }
        return list;
    }
    
}
