/*
 * Copies predefined alarm actions onto monitored resources. For each resource id, the monitor type
 * is looked up, and the AM_PredefinedAction rows for that type (ID = 0) are collected when their
 * attribute appears as parent or child for the resource in AM_RCAMAPPER. Each row becomes a map
 * with resourceid, attributeid, severity and actionid. insertPredefinedConfigurations turns that
 * list into delete and insert SQL strings for AM_ATTRIBUTEACTIONMAPPER, and for health attributes
 * also AM_ATTRIBUTEACTIONSTATUS, and runs them as one batch. Errors are logged or printed and
 * never rethrown.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AMPredefinedActionConfiguration {

    /**
     * Returns at once on null or empty input. Integer.parseInt on an id runs outside the inner
     * try, so a non-numeric id reaches the outer catch, and then no entries are inserted for any
     * resource.
     */
    public static void applyPredefinedActions(Vector<String> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList<HashMap<String, Integer>> actionConfg = new ArrayList<>();
        try {
            String monitorType = null;
            // The OR in the join can match an attribute through both a parent and a child row, and
            // distinct keeps one row per attribute, severity and action. The placeholders take the
            // monitor type, then the resource id twice.
            String query = "SELECT distinct(PA.ATTRIBUTEID),PA.SEVERITY,PA.ACTIONID "
                    + "FROM AM_PredefinedAction PA JOIN AM_RCAMAPPER RM ON PA.ATTRIBUTEID = RM.PARENT_RESOURCEATTRIBUTEMAPPERID OR PA.ATTRIBUTEID = RM.CHILD_RESOURCEATTRIBUTEMAPPERID "
                    + "WHERE PA.ID = 0 AND PA.RESOURCETYPE=? AND (RM.PARENTRESOURCEID=? OR RM.CHILDRESOURCEID=?)";
            HashMap<String, Integer> actions = null;
            for (String resID : resourceIds) {
                monitorType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resID));
                if (monitorType == null) {
                    continue;
                }
                // A query failure is logged for this resource only and the loop goes on; the
                // finally block closes the result set and statement on every pass.
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, monitorType);
                    ps.setLong(2, Long.valueOf(resID));
                    ps.setLong(3, Long.valueOf(resID));
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        // A new map is needed for each row because the list holds each map by
                        // reference.
                        actions = new HashMap<>();
                        actions.put("resourceid", Integer.parseInt(resID));
                        actions.put("attributeid", rs.getInt("ATTRIBUTEID"));
                        actions.put("severity", rs.getInt("SEVERITY"));
                        actions.put("actionid", rs.getInt("ACTIONID"));
                        actionConfg.add(actions);
                    }

                } catch (Exception e) {
                    AMLog.logAlarmTemplateInfo("AMPredefinedActionConfiguration :: applyPredefinedActions() :: Error while applying the predefined action details. Error message :: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
            // Passing -1 makes the callee decide the threshold type per entry; the two-argument
            // overload also applies no attribute filter.
            AMPredefinedActionConfiguration.insertPredefinedConfigurations(actionConfg, -1);
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AMPredefinedActionConfiguration :: applyPredefinedActions() :: Error while applying the predefined action details. Error message :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Calls the three-argument form with attributeID -1, which keeps entries for every attribute.
     */
    public static void insertPredefinedConfigurations(ArrayList<HashMap<String, Integer>> actionsList, int thresholdType) {
        insertPredefinedConfigurations(actionsList, -1, thresholdType);
    }

    /**
     * Each map must hold all four keys, because unboxing a missing value throws, and the outer
     * catch then drops the whole batch. A thresholdType of -1 means the type is looked up for each
     * entry.
     */
    public static void insertPredefinedConfigurations(ArrayList<HashMap<String, Integer>> actionsList, int attributeID, int thresholdType) {
        try {
            Vector<Integer> actionResids = new Vector<>();
            Vector<String> resIDActionIDs = new Vector<>();
            Vector<String> resIDAttributeIDs = new Vector<>();
            ArrayList<String> aListQueries = new ArrayList<>();

            for (int i = 0; i < actionsList.size(); i++) {
                HashMap<String, Integer> actions = actionsList.get(i);
                int resId = actions.get("resourceid");
                int attrbId = actions.get("attributeid");
                int severity = actions.get("severity");
                int actionID = actions.get("actionid");

                // Kept per entry so that one entry's lookup result does not replace the caller's
                // value for later entries.
                int entryThresholdType = thresholdType;
                if (entryThresholdType == -1) {
                    String query = "SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID=? AND ID=? AND THRESHOLDCONFIGURATIONID=-1";
                    PreparedStatement stmt = AMConnectionPool.getPreparedStatement(query);
                    stmt.setLong(1, new Integer(attrbId).longValue());
                    stmt.setLong(2, new Integer(resId).longValue());
                    ResultSet rs = null;
                    // Defaults to 1 and becomes 2 only when AM_PredefinedThreshold has a row for
                    // this attribute and resource with THRESHOLDCONFIGURATIONID -1; if the lookup
                    // fails, the value stays 1.
                    entryThresholdType = 1;
                    try {
                        rs = AMConnectionPool.getConnectionPool().executeQuery(stmt);
                        if (rs.next()) {
                            entryThresholdType = 2;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rs);
                        AMConnectionPool.closePreparedStatement(stmt);
                    }
                }

                // Example: with attributeID -1, an entry with threshold type 2 and severity 4 is
                // skipped, while the same entry with severity 1 is kept.
                if ((attributeID == -1 || attrbId == attributeID) && !(entryThresholdType == 2 && severity == 4)) {
                    boolean isHealthID = AMAttributesCache.isHealthAttribute(attrbId) || AMAttributesCache.isSecondaryLevelHealthAttribute(attrbId);
                    // Example: entries (5, 7, action 100) and (5, 7, action 200). The first entry
                    // queues a delete of every mapping for resource 5 and attribute 7, then its
                    // insert. The second entry's triple is new, but its resource and attribute
                    // pair is already in resIDAttributeIDs, so only its insert is queued. Its
                    // mapping is therefore not wiped by a second delete.
                    String residactionidpair = String.valueOf(resId) + "#" + String.valueOf(attrbId) + "#" + String.valueOf(actionID);
                    String residAttributeIdPair = String.valueOf(resId) + "#" + String.valueOf(attrbId);
                    if (!resIDActionIDs.contains(residactionidpair)) {
                        StringBuilder delQuery = new StringBuilder();
                        delQuery.append("delete from AM_ATTRIBUTEACTIONMAPPER where ID=").append(resId).append(" AND ATTRIBUTE=").append(attrbId);
                        resIDActionIDs.add(residactionidpair);
                        // On a managed server, for action ids from 10000 to 9999999, the ACTIONID
                        // clause goes into the shared builder. It therefore also narrows the local
                        // delete queued below, not only the line written to file.
                        if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                            delQuery.append(" AND ACTIONID=").append(actionID);
                            EnterpriseUtil.addUpdateQueryToFile(delQuery.toString());
                        }
                        if (!resIDAttributeIDs.contains(residAttributeIdPair)) {
                            aListQueries.add(delQuery.toString());
                            actionResids.add(resId);
                            resIDAttributeIDs.add(residAttributeIdPair);
                            if (isHealthID) {
                                // Status rows for health attributes are cleared together with the
                                // mapper rows, so the status inserts below start with a trigger
                                // count of zero.
                                String queryToDeleteActionStatus = "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID=" + resId + " AND ATTRIBUTEID=" + attrbId;
                                aListQueries.add(queryToDeleteActionStatus);
                                if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                                    EnterpriseUtil.addUpdateQueryToFile(queryToDeleteActionStatus);
                                }
                            }
                        }
                    }
                    StringBuilder insertQuery = new StringBuilder("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (");
                    insertQuery.append(resId).append(",").append(attrbId).append(",").append(actions.get("severity")).append(",").append(actions.get("actionid")).append(")");
                    aListQueries.add(insertQuery.toString());
                    if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                        EnterpriseUtil.addUpdateQueryToFile(insertQuery.toString());
                    }
                    // A status row is added only for health attributes at severity 1 or 4, and its
                    // ACTIONTRIGGEREDCOUNT starts at 0.
                    if (isHealthID && (severity == 1 || severity == 4)) {
                        StringBuilder insertActionStatusQuery = new StringBuilder("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (");
                        insertActionStatusQuery.append(resId).append(",").append(attrbId).append(",").append(actions.get("severity")).append(",0)");
                        aListQueries.add(insertActionStatusQuery.toString());
                        if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                            EnterpriseUtil.addUpdateQueryToFile(insertActionStatusQuery.toString());
                        }
                    }
                }
            }
            // Skips the batch call when every entry was filtered out or the input list was empty.
            if (aListQueries.size() == 0) {
                return;
            }
            AMBatchStmtExecutor.executeBatch(aListQueries);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ids of zero or below are ignored; a valid id is wrapped in a one-element vector for the list
     * form.
     */
    public static void applyPredefinedActions(int resourceId) {
        if (resourceId > 0) {
            Vector<String> resIdsVec = new Vector<>();
            resIdsVec.add(Integer.toString(resourceId));
            AMPredefinedActionConfiguration.applyPredefinedActions(resIdsVec);
        }
    }
}
