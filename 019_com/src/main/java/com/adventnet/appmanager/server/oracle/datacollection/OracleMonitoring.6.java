package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class OracleMonitoring {

    private void clearAlarmsofLocks(int resourceid, String monitorType, long collectiontime) {

        AMLog.logOracleMonitorDebug("[OracleMonitoring clearAlarmsofLocks] Clearing out Locks alarm for resource ID : " + resourceid);

        // Each monitor type uses its own attribute id; any other type raises no event.
        if ("ORACLE-DB-server".equals(monitorType)) {
            new AMThresholdApplier().addEvent(String.valueOf(resourceid), "2433", monitorType, 7, String.valueOf(collectiontime), "5", FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
        } else if ("OraclePDB".equals(monitorType)) {
            new AMThresholdApplier().addEvent(String.valueOf(resourceid), "78681", monitorType, 7, String.valueOf(collectiontime), "5", FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
        }
    }

    /**
     * This method clears the Days to Expiry alarm of a user.
     * Before clearing the alarm, it checks the previous severity of the attribute;
     * the alarm is cleared only when that severity is 4 or 1.
     *
     * @param resourceDetails
     * @param username Monitor user user name
     * @param userResourceId Monitor user resource id
     * @param monitorType Monitor type
     * @param daysToExpiryAttributeId
     */
    private void clearUserDaysToExpiryAlarm(Properties resourceDetails, String username, long userResourceId, String monitorType, int daysToExpiryAttributeId){
        try{
            // If collectiontime is absent, the unboxing throws and the catch below handles it.
            long collectiontime = (Long)resourceDetails.get("collectiontime");

            //To check whether alarm exists or not
            AMThresholdApplier atp = new AMThresholdApplier();
            // A missing or non-numeric severity throws here, and the catch below logs it without
            // raising any event.
            int previousSeverity = Integer.parseInt(atp.getPreviousSeverityAndMessage(userResourceId,daysToExpiryAttributeId)[0]);

            //If alarm exists with severity 4 or 1 then clearing the alarm
            if (4 == previousSeverity || 1 == previousSeverity) {
                AMLog.logOracleMonitorDebug("[OracleMonitoring clearUserDaysToExpiryAlarm] Triggering Clear Event for Days To Expiry Attribute of monitor resourceID: "+resourceDetails.get("resourceId")+", user resourceId: "+userResourceId+" for user:"+username);
                atp.addEvent(String.valueOf(userResourceId), Integer.toString(daysToExpiryAttributeId), monitorType, 6, String.valueOf(collectiontime), String.valueOf(5), "");
            }
        }catch(Exception exc){
            AMLog.logOracleMonitorError("[OracleMonitoring clearUserDaysToExpiryAlarm] Error Clearing Days to Expiry Alarm of monitor resourceID:"+resourceDetails.get("resourceId")+" " +
                    "for user:"+username+" failed",exc);
        }
    }

    private void clearTablespaceAlarmsForNotOpen(String resourceid, String monitorType){
        // Tablespace availability uses a different attribute id for PDB monitors.
        int TBLSPACE_AVAILATTID = 2997;
        if("OraclePDB".equals(monitorType)){
            TBLSPACE_AVAILATTID = 78525;
        }
        Vector<String> tablespaceResIds = DBUtil.getChildMonitorsMatchingType(resourceid, monitorType+"_TableSpace_ROW");
        try {
            HashMap<String, String> latestEvent = null;
            for (String secResID : tablespaceResIds) {
                latestEvent = FaultUtil.getLatestEvent(secResID + "_"+ TBLSPACE_AVAILATTID);
                // With no latest event or no severity, the value stays 0 and no clear is sent.
                int currentSeverity = 0;
                if(latestEvent != null && latestEvent.get("SEVERITY") != null){
                    currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
                }
                // Only alarms whose latest severity is 4 or 1 are cleared; other severities are
                // left unchanged.
                if (4 == currentSeverity || 1 == currentSeverity ) {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring clearTablespaceAlarmsForNotOpen] Triggering Clear Event for tablespace availability alarm of resource Id:"+secResID+" for Oracle monitor parent resourceid:"+resourceid);
                    FaultUtil.clearAlert(secResID + "_" + TBLSPACE_AVAILATTID);
                }

            }
        }catch (Exception exc) {
            AMLog.logOracleMonitorError("[OracleMonitoring clearTablespaceAlarmsForNotOpen] Error Clearing tablespace availability alarm for Oracle monitor parent resourceid:"+resourceid, exc);
        }
    }

    public static void checkAndUpdateCommonChildMOs(long resourceid, long commonDataContainerResID, String monitorType, List<String> tableList, long racResID) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            boolean removeRCAMapperForAllNodes = false;
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            //tableList --> names of the child tables of the monitor.
            // for PDB, this list will have "OraclePDB"
            for (int k = 0; k < tableList.size(); k++) {
                String tableName = tableList.get(k);
                // For example, monitorType "ORACLE-DB-server" and table "TableSpace" give
                // "ORACLE-DB-server_TableSpace_ROW". PDB rows use the plain type "OraclePDB".
                String childMOType = monitorType + "_" + tableName + "_ROW";
                if(tableName.equals("OraclePDB")){ //for PDB MO, the table name will be "OraclePDB"
                    childMOType = "OraclePDB";
                }
                String childMOTable = AMSecondaryManagedObjectUtil.getMOTableName(childMOType);
                // The same query runs twice, once for the common data container and once for this
                // monitor, so when resourceid equals commonDataContainerResID both lists match and
                // nothing is deleted further down.
                ps = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM " + childMOTable + " MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?");
                ps.setLong(1, commonDataContainerResID);
                ps.setString(2, childMOType);
                rs = AMConnectionPool.executeQuery(ps);
                List<Long> rowresidList = new ArrayList<Long>();
                while (rs.next()) {
                    rowresidList.add(rs.getLong("CHILDID"));
                }
                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] Oracle RAC Instance resource IDs : "+rowresidList+", commonDataContainerResID : "+commonDataContainerResID+", current monitor resourceid : "+resourceid);
                // Closing and nulling here keeps the next query from leaving this statement open
                // when ps is reassigned, and stops the finally block from closing it a second
                // time.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
                // Parsed once per table and used for every RCA entry made for that table's rows.
                int tablehealthid = Integer.parseInt(AMAttributesCache.getHealthId(childMOType));
                for (int j = 0; j < rowresidList.size(); j++) {
                    Long rowresid = rowresidList.get(j);
                    //Map the common child to this monitor unless it is the common data container itself
                    if (commonDataContainerResID != resourceid) {
                        if (DBUtil.isParentChildMapped(resourceid, rowresid) == false) {
                            DBUtil.insertParentChildMapper(resourceid, rowresid);
                        }
                    }
                    // Each row has its own try block, so a failure for one row is logged and the
                    // loop goes on with the others.
                    try {
                        if (DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")) {
                            adder.checkAndAddRCAMapperEntry(resourceid, 2401, rowresid, tablehealthid);
                        }
                    } catch (Exception exc) {
                        AMLog.logOracleMonitorError("", exc);
                    }
                    try {
                        // removeRCAMapperForAllNodes becomes true only when a row is newly mapped
                        // to the RAC parent, so the cleanup at the end runs only on the poll that
                        // first adds such a mapping.
                        if (DBUtil.isParentChildMapped(racResID, rowresid) == false) {
                            DBUtil.insertParentChildMapper(racResID, rowresid);
                            adder.checkAndAddRCAMapperEntry(racResID, 75561, rowresid, tablehealthid);
                            removeRCAMapperForAllNodes = true;
                        }
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("", e);
                    }
                }
                //Deleting common row resource entries when primary monitor has child entries and secondary monitor has got child entries after poll
                ps = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM " + childMOTable + " MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?");
                ps.setLong(1, resourceid);
                ps.setString(2, childMOType);
                rs = AMConnectionPool.executeQuery(ps);
                List<Long> rowresidListInCurrentMonitor = new ArrayList<Long>();
                while (rs.next()) {
                    rowresidListInCurrentMonitor.add(rs.getLong("CHILDID"));
                }
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
                // Whatever remains is mapped to this monitor but not to the container, for example
                // [11, 12, 13] minus [11, 12] leaves [13]. Only these leftover rows are deleted.
                rowresidListInCurrentMonitor.removeAll(rowresidList);
                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] Oracle RAC Instance child resource IDs after removing the child resource IDs present in the primary(commonDataContainerResID) instance : "+rowresidListInCurrentMonitor+", for the monitor resourceid : "+resourceid);
                if(rowresidListInCurrentMonitor.size() > 0){
                    String[] arr = new String[rowresidListInCurrentMonitor.size()];
                    for (int l = 0 ; l < rowresidListInCurrentMonitor.size() ; l++){
                        arr[l] = String.valueOf(rowresidListInCurrentMonitor.get(l));
                    }
                    DataCollectionControllerUtil.deleteChild(arr);
                }
                rowresidList.clear();
            }
            try{
                String query = "SELECT * FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = "+resourceid+" AND CHILD_RESOURCEATTRIBUTEMAPPERID IN (3031,3028,3029,3030)";
                rs = AMConnectionPool.executeQueryStmt(query);
                // The four RCA mappings are moved only if at least one exists: they are all
                // removed from this monitor, then re-added with the RAC parent as the parent and
                // this monitor as the child.
                if(rs.next()){
                        query = "DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = "+resourceid+" AND CHILD_RESOURCEATTRIBUTEMAPPERID IN (3031,3028,3029,3030)";
                        AMConnectionPool.executeUpdateStmt(query);
                        adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3030);
                        adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3031);
                        adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3028);
                        adder.checkAndAddRCAMapperEntry(racResID, 75561, resourceid, 3029);
                }
            }catch(Exception e){
                AMLog.logOracleMonitorError("", e);
            }

            //Clearing the RCA Mapper entries created from RAC to primary Oracle monitor when allowAllRACNodestoEscalateAlarmForCommonChildMOs configuration value is "false"
            //Which will ensure that the RCA is not done from RAC to primary when allowAllRACNodestoEscalateAlarmForCommonChildMOs flag value is set to false
            if(removeRCAMapperForAllNodes) {
                if(!DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")){
                    DBServersCommonUtil.deleteRCAMapperEntryForRAC(racResID);
                }
                //Remove common child MOs for other Oracle instances
                deleteCommonChildMOsForOtherOracleInstances(racResID);
            }
        } catch (Exception exc) {
            AMLog.logOracleMonitorError("", exc);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static void deleteCommonChildMOsForOtherOracleInstances(long racResID) {
        String monType = "ORACLE-DB-server";
        int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
        Integer commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(String.valueOf(racResID), racBaseid);
        if (commonDataContainerResID != null) {
            List<Long> existingResIds = OracleDBConnectionUtil.getExistingOracleResIds(racResID);
            // The container's own common children are looked up once and passed to each
            // per-instance lookup below.
            List<Long> commonChildIDsForCommonContainerMonitor = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(commonDataContainerResID.intValue(), false, commonDataContainerResID.intValue(), null); //To remove the common child MO's from other Oracle monitor
            //Delete the common child MOs from the other Oracle monitors
            for (long existingId : existingResIds) {
                // The container keeps its common children; only the other instances lose theirs.
                if (existingId != commonDataContainerResID.intValue()) {
                    List<Long> commonChildMOsResId = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(existingId, true, commonDataContainerResID.intValue(), commonChildIDsForCommonContainerMonitor);
                    for (long resId : commonChildMOsResId) {
                        ScheduleScriptDataCollection.deleteScriptRow(String.valueOf(resId), true, String.valueOf(NewMonitorUtil.getBaseId(monType)), monType, "-1", (int) existingId, "");
                    }
                }
            }
        }
    }

    /**
     * This method will remove the Alarm configurations(Thresholds, alerts) from the Temp and Undo TableSpace under the Oracle Monitor
     * @param resourceid
     */
    public void removeTempTablespaceAlarmConfiguration(String resourceid, List tempAndUndoTablespaceNameList, String monitorType){
        ResultSet rs = null;
        String resourceName = null;
        PreparedStatement ps = null;
        int index = 1;
        StringBuilder resName_placeHolder = new StringBuilder();
        List<String> tableSpaceResIDs = new ArrayList();
        // Builds one placeholder per name, for example three names give "?,?,?".
        for (int i=0; i<tempAndUndoTablespaceNameList.size(); i++){
            if (i==tempAndUndoTablespaceNameList.size()-1){
                resName_placeHolder.append("?");
            }else{
                resName_placeHolder.append("?,");
            }
        }
        String tableSpaceMOTable = AMSecondaryManagedObjectUtil.getMOTableName(monitorType+"_TableSpace_ROW");
        String q = "SELECT RESOURCEID FROM "+tableSpaceMOTable+" where RESOURCENAME in ("+resName_placeHolder+")";
        try{
            ps = AMConnectionPool.getPreparedStatement(q);
            for(int i=0; i<tempAndUndoTablespaceNameList.size(); i++){
                // Placeholders are filled in list order with names such as
                // "TableSpace_TEMP_<resourceid>", the form under which tablespace rows are stored
                // for this monitor.
                resourceName = "TableSpace_"+(String) tempAndUndoTablespaceNameList.get(i)+"_"+resourceid;
                ps.setString(index++, resourceName);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()){
                tableSpaceResIDs.add(rs.getString("RESOURCEID"));
            }
        }catch (Exception e){
            AMLog.logOracleMonitorError("", e);
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList("3002","2419","2420","2409","2410","2417","3000","2445","2407","2446","2421","3001","2408"));
        List<String> deleteQueries = new ArrayList<String>();
        Map<String, List> thresholdConfRes = new HashMap<String, List>();
        if(!tableSpaceResIDs.isEmpty()){
            for (int j =0; j<tableSpaceResIDs.size(); j++){
                String resID = tableSpaceResIDs.get(j);
                String queryCondition = "";
                List attribList = new ArrayList();
                for(int i = 0; i < attributeList.size(); i++){
                    String attribute = attributeList.get(i);
                    String thresholdID = AMCacheHandler.getThresholdId(resID, attribute);
                    // Only attributes that have a configured threshold get their alerts removed
                    // and a delete condition added.
                    if(thresholdID != null){
                        // Joins the attribute ids with commas, for example "3002,2419".
                        queryCondition = !queryCondition.equals("") ? queryCondition + "," + attribute : attribute;
                        attribList.add(attribute);
                        FaultUtil.deleteAlertsForEntity(resID + "_" + attribute);
                    }
                }
                // An entry is stored even when attribList is empty; such an entry simply removes
                // nothing from the cache.
                thresholdConfRes.put(resID, attribList);
                if (!queryCondition.equals(""))
                {
                    // Long.parseLong ensures only a numeric id goes into the concatenated query.
                    String query = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = " + Long.parseLong(resID) + " and ATTRIBUTE in (" + queryCondition + ")";
                    deleteQueries.add(query);
                }
            }
            if(!deleteQueries.isEmpty()){
                // Each executed delete is also passed to EnterpriseUtil.addUpdateQueryToFile, one
                // query at a time.
                AMBatchStmtExecutor.executeBatch(deleteQueries);
                for (int i =0; i< deleteQueries.size(); i++){
                    EnterpriseUtil.addUpdateQueryToFile(deleteQueries.get(i));
                }
            }
            // Cache entries are cleared after the table rows are deleted, using the same resource
            // and attribute pairs.
            if(!thresholdConfRes.isEmpty()){
                for (String resID : thresholdConfRes.keySet()){
                    List atList = thresholdConfRes.get(resID);
                    for (int k = 0; k<atList.size(); k++){
                        String attrib = (String) atList.get(k);
                        AMCacheHandler.removeThresholdConfiguration(resID+"_"+attrib);
                        Constants.removeThresholdEntry(attrib,resID);
                    }
                }

            }
        }
    }
}
