package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static database helpers for resources, rules, configuration details and business hours, plus
 * shared caches for node and configuration state.
 */
public final class DBUtil {
    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##");
    private static int preparedStmtForGetBusinessHourNameAndID;
    private static PreparedStatement stmt;
    private static HashMap unmanaged_nodes;
    private static HashMap managed_nodes;
    private static HashMap suppressAlertsCache;
    public static ConcurrentHashMap<String, HashMap<String, String>> configdetailsCache;

    /**
     * Turns the current row into a map of column name to string value. The cursor is not moved.
     * attrNames must not be null. An exception returns whatever columns were read before it.
     */
    public static java.util.HashMap getHashMapfromResultSetRow(java.sql.ResultSet rs, java.util.ArrayList<String> excludes, int formatValue, ArrayList attrNames) {
        java.util.HashMap<String, String> toReturn = new java.util.HashMap<>();
        if (excludes == null) {
            excludes = new java.util.ArrayList<>();
        }
        try {
            java.sql.ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            String value = "";
            for (int i = 1; i <= columnCount; i++) {
                if (excludes.contains(rs.getString(i))) {
                    continue;
                }
                // With formatValue 1, numeric columns go through "###,###.##". For example,
                // 1234567.456 becomes "1,234,567.46", 1234.5 becomes "1,234.5" and 0.004 becomes
                // "0". A null numeric value stays null.
                if (isNumericColumn(metaData.getColumnType(i)) && formatValue == 1) {
                    value = rs.getString(i);
                    if (value != null) {
                        toReturn.put(metaData.getColumnName(i), twoDecPer.format(Double.parseDouble(value)));
                    } else {
                        toReturn.put(metaData.getColumnName(i), value);
                    }
                } else {
                    // Values of columns named in attrNames are passed through
                    // FormatUtil.getString. Other columns are stored as read.
                    if (!attrNames.isEmpty() && attrNames.contains(metaData.getColumnName(i))) {
                        toReturn.put(metaData.getColumnName(i), FormatUtil.getString(rs.getString(i))); // NO I18N
                    } else {
                        toReturn.put(metaData.getColumnName(i), rs.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Returns the first parent of the given type, as a string, or "" when there is none or the
     * query fails.
     */
    public static String getParentID(int resid, String type) {
        PreparedStatement ps = null;
        ResultSet rsForQuery = null;
        String parentID = "";
        final String parentIDQuery = "select mo.RESOURCEID from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pmo " + "where pmo.childid=" + resid + " and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE=?"; //No I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(parentIDQuery);
            ps.setString(1, type);
            rsForQuery = AMConnectionPool.executeQuery(ps);
            if (rsForQuery.next()) {
                parentID = String.valueOf(rsForQuery.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsForQuery);
        }
        return parentID;
    }

    //Returns the down/critical/warning rules with conditions configured for an rca rule
    public static java.util.HashMap getRuleInfo(String haid) {
        java.util.HashMap ruleInfo = new java.util.HashMap();
        java.util.ArrayList critical = new java.util.ArrayList();
        java.util.ArrayList warning = new java.util.ArrayList();
        java.util.ArrayList MORule = new java.util.ArrayList();
        java.sql.ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, "
                    + "ATTRIBUTE_AFFECTED, TARGET_SEVERITY,CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, " //No I18N
                    + "NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, "
                    + "AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE AS RULE_MESSAGE,AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE FROM AM_HA_RULE_CONDITION_CONFIG," //No I18N
                    + "AM_HARULE WHERE AM_HARULE.HAID=" + AMSecurityUtil.parseLong(haid) + " AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID ORDER BY ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID"); //No I18N
            while (rs.next()) {
                ArrayList excludes = new java.util.ArrayList();
                excludes.add("MONITORS_SELECTED"); // No I18N
                HashMap hash = getHashMapfromResultSetRow(rs, excludes);
                // Runs one extra query per condition row and replaces that column with the list of
                // selected monitor ids.
                hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getInt("CONDITION_ID"))); // No I18N
                if (rs.getInt("ATTRIBUTE_AFFECTED") == 1 && rs.getInt("TARGET_SEVERITY") == 1) //No I18N
                {
                    MORule.add(hash);
                } else if (rs.getInt("ATTRIBUTE_AFFECTED") == 2 && rs.getInt("TARGET_SEVERITY") == 1) { //No I18N
                    critical.add(hash);
                } else {
                    warning.add(hash);
                }
            }
            ruleInfo.put("critical", critical);
            ruleInfo.put("warning", warning);
            ruleInfo.put("down", MORule);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ruleInfo;
    }

    //Get the Monitors selected for conditions in AM_SELECTEDMONITORS_CONDITION
    private static java.util.ArrayList getSelectedMonitors(int conditionId) {
        // Ids are returned as strings. The list is empty when there are no rows or on SQL error.
        java.util.ArrayList selectedMOInfo = new java.util.ArrayList();

        java.sql.ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID=" + conditionId); //No I18N
            while (result.next()) {
                selectedMOInfo.add(String.valueOf(result.getInt(1)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return selectedMOInfo;
    }

    /**
     * Builds a quoted SQL IN list, for example ["3","7"] becomes "('3','7')". Values are appended
     * as given.
     */
    public static String getInConditonQueryfromList(List<String> ids) {
        StringBuffer toReturn = new StringBuffer("(");
        if (ids == null || ids.isEmpty()) {
            // A null or empty list gives "('-1')", so the IN clause stays valid SQL.
            toReturn.append("'-1')");
        } else {
            for (int i = 0; i < (ids.size()); i++) {
                toReturn.append("'" + ids.get(i) + "'").append(",");
            }
            // Drops the trailing comma left by the loop before closing the bracket.
            toReturn = new StringBuffer(toReturn.substring(0, (toReturn.length() - 1)).concat(")"));
        }
        return toReturn.toString();
    }

    /**
     * Same as the String version. Numbers are quoted too, so [3,7] becomes "('3','7')".
     */
    public static String getInConditonQueryfromListLong(List<Long> ids) {
        StringBuffer toReturn = new StringBuffer("(");
        if (ids == null || ids.isEmpty()) {
            toReturn.append("'-1')");
        } else {
            for (int i = 0; i < (ids.size()); i++) {
                toReturn.append("'" + ids.get(i) + "'").append(",");
            }
            toReturn = new StringBuffer(toReturn.substring(0, (toReturn.length() - 1)).concat(")"));
        }
        return toReturn.toString();
    }

    public static int getViewID(String viewName) {
        int viewID = 0;
        PreparedStatement ps = null;
        ResultSet viewIDSet = null;
        if (viewName == null || viewName.equals("")) {
            return viewID;
        }
        try {
            String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME=?"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(viewIDQuery);
            ps.setString(1, viewName);
            viewIDSet = AMConnectionPool.executeQuery(ps);
            // If several views share the name, the last row read wins. The result is 0 when none
            // match or the name is blank.
            while (viewIDSet.next()) {
                viewID = viewIDSet.getInt("VIEWID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(viewIDSet, ps);
        }
        return viewID;
    }

    public static boolean isIGPresentForBS(String haid) {
        boolean isIGPresent = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (haid == null || (haid.equals(""))) {
            return isIGPresent;
        }
        try {
            // Get the integration ids mapped to the BS
            String query = "select IG_ID from BS_Integ_Info where BS_ID=?"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(haid));
            rs = AMConnectionPool.executeQuery(ps);
            String igId = "";
            while (rs.next()) {
                igId = rs.getString("IG_ID");//No I18N
                // Only a real id counts. Null, the text "null", an empty value and "0" are all
                // treated as no integration. A non-numeric haid is caught and gives false.
                if ((igId != null) && (!igId.equalsIgnoreCase("null")) && (!igId.equals("")) && (!igId.equals("0"))) {
                    isIGPresent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isIGPresent;
    }

    /**
     * Keys and values come from the first two columns by position. A repeated key keeps the last
     * row read.
     */
    private static HashMap loadVMGuestOSMapping() {
        HashMap retMap = new HashMap();
        String query = "select * from AM_VM_GUESTOSMAPPING "; //No I18N
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                retMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }

    private static HashMap<String, String> loadEC2InstanceOSMapping() {
        HashMap<String, String> retMap = new HashMap<String, String>();
        String query = "select * from AM_Amazon_EC2InstanceOSMAPPING "; //NO I18N
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                retMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }

    /**
     * Maps raw unknown arguments onto attribute ids, then writes them as configuration details
     * with flag false.
     */
    public static void checkandinsertConfigurationDetails(HashMap type1Attributes, ArrayList unknownargs, HashMap confdetails, int resid, long coltime) {
        String ukey = null;
        String uvalue = null;
        String key = null;
        for (int i = 0; i < unknownargs.size(); i++) {//Inserting details for unknown attributes
            Set set = type1Attributes.entrySet();
            java.util.Iterator it = set.iterator();
            while (it.hasNext()) {
                java.util.Map.Entry me = (java.util.Map.Entry) it.next();
                ukey = (String) me.getKey();
                uvalue = (String) me.getValue();
                if (((String) unknownargs.get(i)).indexOf(ukey, 0) != -1) {
                    // The value is the argument minus its first ukey.length() characters. With
                    // ukey "OS:" and argument "OS:Linux", "Linux" is stored under the id that
                    // type1Attributes gives for "OS:".
                    key = ((String) unknownargs.get(i)).substring(ukey.length());
                    confdetails.put(type1Attributes.get(ukey), key);
                    continue;
                }
                // Logged once for every type1 key the argument does not contain, not once per
                // argument.
                AMLog.debug("Configurations not present in AM_Attributes table :" + unknownargs.get(i)); //No I18N
            }
        }
        insertConfigurationDetails(confdetails, resid, coltime, false);
    }

    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime, boolean flag) {
        insertConfigurationDetails(confdetail, resid, coltime, flag, null);
    }

    /**
     * Writes configuration values for one resource into AM_CONFIGURATION_INFO, keeping one
     * LATEST=1 row per attribute. configdetailsCache decides which values changed. A cached
     * attribute whose trimmed value is unchanged writes nothing. A changed value clears the old
     * LATEST row and inserts a new one. Changed attributes, with their action messages, are added
     * to configAttsChangedVsActionMsg when it is given.
     */
    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime, boolean flag, HashMap configAttsChangedVsActionMsg) {

        Statement toinsert = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        String tableName = null;
        String query = null;
        ArrayList attListToChangeDCComponent = new ArrayList();
        HashMap<String, String> inmemoryconfigMap = null;
        PreparedStatement ps = null;
        try {
            tableName = "AM_CONFIGURATION_INFO"; //NO I18N
            ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tableName + " (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");
            toinsert = AMConnectionPool.getConnection().createStatement();
            if (configdetailsCache != null && configdetailsCache.containsKey(resid + "")) {
                String inmemoryValue = null;
                String currentValue = null;
                String key = null;
                inmemoryconfigMap = configdetailsCache.get(resid + "");
                java.util.Iterator<Map.Entry<String, String>> iterator = inmemoryconfigMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next().getKey();
                    if (confdetail.containsKey(key)) {
                        firsttime = false;
                        currentValue = (confdetail.get(key) + "").trim();
                        inmemoryValue = inmemoryconfigMap.get(key).trim();
                        // Matched keys are removed from the caller's map, so the loop below sees
                        // only attributes not yet cached. The caller's map is changed by this
                        // call.
                        confdetail.remove(key);                        
                        if (inmemoryValue != null && inmemoryValue.equals(currentValue)) // If the cached value is unchanged then no need to Update and Reinsert again 
                        {
                        } else {
                            // The cache takes the new value before the batches in finally run.
                            inmemoryconfigMap.put(key, currentValue);
                            query = "update " + tableName + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + key + " and LATEST=1"; // No I18N 
                            toinsert.addBatch(query);
                            EnterpriseUtil.addUpdateQueryToFile(query);
                            ps.setInt(1, resid);
                            ps.setInt(2, Integer.parseInt(key));
                            ps.setString(3, currentValue);
                            ps.setInt(4, 1);
                            ps.setLong(5, coltime);
                            ps.addBatch();
                            DifferentialPollingUtil.checkToUpdateDCComponent(key, attListToChangeDCComponent, "ATTRIBUTE");
                            String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemoryValue, currentValue});
                            // For attribute 7617 the message shows only the new value, not the old
                            // one.
                            if (key.equalsIgnoreCase("7617")) { // BOOTTIME value configuration
                                actionMessage = FormatUtil.getString("am.configatt.vm.boottime.action.message", new String[]{currentValue});
                            }
                            if (configAttsChangedVsActionMsg != null) {
                                configAttsChangedVsActionMsg.put(key, actionMessage);
                            }
                        }
                    }
                }
            }
            // firsttime stays true when no cached attribute appeared in confdetail, including when
            // nothing is cached for this resource. In that case every remaining entry is written.
            if (firsttime || confdetail.size() > 0) {
                java.util.Iterator it = confdetail.entrySet().iterator();
                HashMap<String, String> confMap = configdetailsCache != null && configdetailsCache.containsKey(resid + "") ? configdetailsCache.get(resid + "") : new HashMap<String, String>();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    confMap.put(confkey, confvalue);
                    long attrID = Long.parseLong(confkey);
                    query = "update " + tableName + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + attrID + " and LATEST=1"; //No I18N
                    toinsert.addBatch(query);
                    ps.setInt(1, resid);
                    ps.setLong(2, attrID);
                    ps.setString(3, confvalue);
                    ps.setInt(4, 1);
                    ps.setLong(5, coltime);
                    ps.addBatch();
                    if (configAttsChangedVsActionMsg != null) {
                        // A null message marks an attribute written with no earlier cached value
                        // to compare against.
                        configAttsChangedVsActionMsg.put(confkey, null);
                    }
                    DifferentialPollingUtil.checkToUpdateDCComponent(confkey, attListToChangeDCComponent, "ATTRIBUTE");
                }
                 // The new or extended map is stored in the cache, so the next call compares
                 // against these values.
                 configdetailsCache.put(resid+"", confMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both batches run in finally, so rows queued before an exception are still written. A
            // non-numeric attribute id stops the loop but keeps what was already queued.
            try {
                // The LATEST=0 updates must run before the inserts. In the other order the updates
                // would also clear the LATEST=1 rows just inserted, leaving no current row.
                toinsert.executeBatch();
                toinsert.clearBatch();
                toinsert.close();
                if (ps != null) {
                    ps.executeBatch();
                    ps.clearBatch();
                    ps.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // Runs whether or not the writes above succeeded.
            updateCIUsingScheduler(resid);
        }
        // Runs after the batches, once per call, with every attribute collected in either loop.
        if (!attListToChangeDCComponent.isEmpty()) {
            DifferentialPollingUtil.updateDCComponentForResID(resid + "", attListToChangeDCComponent, "ATTRIBUTE");
        }
    }

    /**
     * Dropping one cached attribute makes the next insertConfigurationDetails call write it again
     * as a new value.
     */
    public static void removeVMOSTypeFromCache(String resourceId, String attributeId) {
        try {
            if (configdetailsCache.containsKey(resourceId)) {
                configdetailsCache.get(resourceId).remove(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no cache entry, the next call for this resource writes every attribute it is given.
     */
    public static void removeConfigDataForResIdFromCache(String resourceId) {
        try {
            if (configdetailsCache.containsKey(resourceId)) {
                configdetailsCache.remove(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one row for attribute 10008 per resource by deleting before inserting. A failed delete
     * does not stop the insert. Each statement is also passed to
     * EnterpriseUtil.addUpdateQueryToFile with its parameter types.
     */
    public static void insertServerUptimeVal(int resourceId, String uptime, long dcTime) {
        PreparedStatement ps = null;
        String query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=? AND ATTRIBUTEID=10008"; //NO I18N
        EnterpriseUtil.addUpdateQueryToFile(query, new String[]{resourceId + ""}, new String[]{"long"}); //NO I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        query = "INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(?,10008,?,1,?)"; //NO I18N
        EnterpriseUtil.addUpdateQueryToFile(query, new String[]{resourceId + "", uptime, dcTime + ""}, new String[]{"long", "string", "long"}); //NO I18N
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, resourceId);
            ps.setString(2, uptime);
            ps.setLong(3, dcTime);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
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

    public static boolean isUnManaged(String resId) {
        return isUnManaged(resId, true);
    }

    public static boolean isUnManaged(String resId, boolean checkforFreeEdition) {
        if (checkforFreeEdition) {
            FreeEditionDetails details = FreeEditionDetails.getFreeEditionDetails();
            // When free-edition data collection is restricted, every resource counts as unmanaged,
            // whatever the map holds.
            if (details.isDataCollectionRestricted()) {
                return true;
            }
        }
        // unmanaged_nodes must have been set before this runs.
        return unmanaged_nodes.containsKey(resId);
    }

    public static boolean isSuppressAlerts(String resId) {
        return suppressAlertsCache.containsKey(resId);
    }

    public static boolean isSuppressAlertsEmpty() {
        return suppressAlertsCache.isEmpty();
    }

    // for Getting the ResourceType.
    public static String getResourceType(String id) {
        ResultSet set = null;
        String restype = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID=?"); //NO I18N
            ps.setLong(1, Long.parseLong(id));
            set = AMConnectionPool.executeQuery(ps);
            // null when the resource is missing or id is not numeric.
            if (set.next()) {
                restype = set.getString("TYPE"); //NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return restype;
    }

    public static ArrayList getBusinessHourNameAndID() {
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try {
            // The statement comes from AMPreparedStatementHandler under the stored index. Only the
            // result set is closed here and the statement is left with the handler. This local
            // variable hides the static field of the same name.
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForGetBusinessHourNameAndID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                Properties prop = new Properties();
                // Column 1 is the name and column 2 is the id.
                prop.setProperty("name", rs.getString(1)); // No I18N
                prop.setProperty("id", rs.getString(2)); // No I18N
                list.add(prop);
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the business hour details", e);
            e.printStackTrace();
        } finally {
            try {
                // rs is still null if getting or running the statement failed. That exception is
                // caught just below.
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     *
     * @param id - either threshold id or action id
     * @param actionOrThreshold - 1 - Threshold, otherwise Action
     * @return business hour of the Action/Threshold
     */
    public static String getBusinessHourID(String id, int actionOrThreshold) throws NmsStorageException, UserTransactionException {
        String toReturn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            if (actionOrThreshold == 1) {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURS_ID FROM AM_THRESHOLDCONFIG WHERE ID=?"); // No I18N
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?"); // No I18N
                ps.setLong(1, Long.parseLong(id));
                rs = ps.executeQuery();
            }
            if (rs.next()) {
                toReturn = rs.getString(1);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    public static boolean isBusinessHourAssociatedAction(String actionID) {
        boolean toReturn = false;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID='" + AMSecurityUtil.parseLong(actionID, false) + "'"); //No i18n
            // Any mapping row for the action is enough to return true.
            if (rs.next()) {
                toReturn = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }
}
