package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.eventdb.Event;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public final class DBUtil {
    private static Map serverConfigMap = new HashMap();

    public static String getResourceNameFromId(String resourceId) {
        String resourceNameQuery = "select RESOURCENAME from AM_ManagedObject WHERE RESOURCEID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(resourceNameQuery);
            ps.setLong(1, Long.parseLong(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString("RESOURCENAME");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }


    /**
     * Checks for column presence in table
     *
     * @param tableName  Table name
     * @param columnName Column name
     * @return true if Column exists in table
     * false if Column doesn't exist or due to some exception
     */
    public static boolean isColumnExists(String tableName, String columnName) {
        boolean checkColumnExists = false;

        String dataBaseName = getDatabaseName();
        if (dataBaseName != null && dataBaseName.length() != 0) {
            ResultSet rs = null;
            try {
                String query = null;
                if (DBQueryUtil.isPgsql()) {
                    query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
                } else if (DBQueryUtil.isMysql()) {
                    query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_SCHEMA )='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
                } else if (DBQueryUtil.isMssql()) {
                    query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
                }
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String col = rs.getString("COLUMN_NAME");
                    if (col.equalsIgnoreCase(columnName)) {
                        checkColumnExists = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("DBUtil.isColumnExists():Error occurred while checking the column " + columnName + "  in table " + tableName);
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return checkColumnExists;
    }

    public static boolean isNumericColumn(int columntype) {
        boolean numericColumn = (columntype == Types.BIGINT) || (columntype == Types.DOUBLE) || (columntype == 6) || (columntype == Types.NUMERIC) || (columntype == Types.TINYINT) || (columntype == Types.SMALLINT) || (columntype == Types.INTEGER);
        return numericColumn;
    }

    /**
     * Add entries in AM_RCAMAPPER for the RCA mapping.
     */
    public static void addEntriesInRCAMapper(Vector moList, ArrayList attributeList, int healthId) {
        //create insertRCAMapper prepared statement
        Iterator attributeIds = attributeList.iterator();
        PreparedStatement updateAttribute = null;
        try {
            updateAttribute = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
            while (attributeIds.hasNext()) {
                Object attr = attributeIds.next();
                int attributeId = (attr instanceof String) ? Integer.parseInt((String) attr) : ((Integer) attr).intValue();
                Iterator oracleMos = moList.iterator();
                int resourceId;
                while (oracleMos.hasNext()) {
                    resourceId = Integer.parseInt((String) oracleMos.next());
                    updateAttribute.setInt(1, resourceId);
                    updateAttribute.setInt(2, healthId);
                    updateAttribute.setInt(3, resourceId);
                    updateAttribute.setInt(4, attributeId);
                    updateAttribute.addBatch();
                }
            }
            updateAttribute.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                updateAttribute.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Adds new column in a Table
     */
    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, true);
    }

    /**
     * Adds new column in a Table
     */
    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, checkColumnExist, false);
    }

    /**
     * Adds new column in a Table
     */
    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist, boolean escapeColumnName) {
        if (checkColumnExist) {
            boolean exist = isColumnExists(tableName, columnName);
            if (exist) {
                AMLog.debug("AMServicePackFixes11: Column " + columnName + " in " + tableName + " is created already");
                return;
            }
        }
        StringBuilder queryBuilder = new StringBuilder();
        if (DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()) {
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD COLUMN ")
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(columnName)
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(" ")
                        .append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD COLUMN ")
                        .append(columnName)
                        .append(" ")
                        .append(columnType);
            }
        } else if (DBQueryUtil.isMssql()) {
            if ("text".equalsIgnoreCase(columnType)) {
                columnType = "varchar";
                columnSize = "max";
            }
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD ")
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(columnName)
                        .append(DBQueryUtil.getSpecialCharToAppend())
                        .append(" ")
                        .append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ADD ")
                        .append(columnName)
                        .append(" ")
                        .append(columnType);
            }

        }
        if (columnSize != null && columnSize.length() > 0) {
            queryBuilder.append(" ")
                    .append("(")
                    .append(columnSize)
                    .append(")");
        }
        if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
            queryBuilder.append(" ")
                    .append(columnDefaultCondn);
        }
        AMLog.debug("DBUtil.addColumn(): Query to add column " + queryBuilder);
        try {
            AMConnectionPool.executeUpdateStmt(queryBuilder.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static int lastEventId;

    /**
     * To get the latest event from Event DB
     */
    public static Event getLatestEvent() {
        Event event = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT ENTITY,TTIME,TEXT,CATEGORY,SOURCE,SEVERITY,GROUPNAME FROM Event WHERE ID=(SELECT MAX(ID) FROM Event)";
        try {
            AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
            lastEventId = statementHandler.getPSId(query);
            stmt = statementHandler.getPreparedStatement(lastEventId);
            rs = stmt.executeQuery();
            if (rs != null && rs.next()) {
                event = new Event();
                event.setEntity(rs.getString(1));
                event.setTime(rs.getLong(2));
                event.setText(rs.getString(3));
                event.setCategory(rs.getString(4));
                event.setSource(rs.getString(5));
                event.setSeverity(rs.getInt(6));
                event.setGroupName(rs.getString(7));
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the latest event. \n" + "Error Message :" + e.getMessage());
            AMLog.fatal("Error while getting the latest event.", e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception e) {
                    AMLog.debug("[ClassName:FaultUtil,MethodName:getLatestEvent()]Error while closing the ResultSet and PreparedStatement when getting the LatestEvent.\n" + " Error Message :" + e.getMessage());
                }
            }
        }
        return event;
    }

    public static String getTypeIdInAdminGivenMASTypeId(String typeIdInMAS) {
        String typeIdInAAM = typeIdInMAS;
        String query = "select TYPEID from AM_MONITOR_TYPES where typename=(select REPLACE(RESOURCENAME,'-TEMPLATE','') from AM_ManagedObject where resourceid=?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(typeIdInMAS.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                String typeid = rs.getString(1);
                if (typeid != null) {
                    typeIdInAAM = typeid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return typeIdInAAM;
    }

    public static void updateDCStarted(int dcStarted, ArrayList<String> resIDList) {
        Vector resids = new Vector(resIDList);
        updateDCStarted(dcStarted, resids);
    }

    public static void updateDCStarted(int dcStarted, Vector resIDList) {
        try {
            String condition = getRequiredCondn("RESOURCEID", resIDList);
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='" + dcStarted + "' WHERE " + condition;
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getResourceName(String ipaddress) {
        String resourceName = null;
        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (ipaddress != null) {
                query = "select RESOURCENAME from CollectData where COMPONENTNAME='HOST' and TARGETADDRESS=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, ipaddress);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    resourceName = rs.getString("RESOURCENAME");
                }
            }
        } catch (Exception ez) {
            ez.getMessage();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceName;
    }

    public static JSONObject businessViewDetails;

    public static void deleteBussinessViewCache() {
        try {
            businessViewDetails = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Need to have the already prepared json object in all format to be inserted to the cache
    public static void addBusinessCache(String key, JSONObject parentJsonObject) {
        try {
            if (businessViewDetails == null) {
                businessViewDetails = new JSONObject();
            }
            JSONObject cacheDetailsOfAView = new JSONObject();
            cacheDetailsOfAView.put("all", parentJsonObject);
            businessViewDetails.put(key, cacheDetailsOfAView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean doesKeyPresentInBusinessCache(String key) {
        try {
            if (businessViewDetails == null) {
                return false;
            }
            if (businessViewDetails.has(key)) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static HashMap<String, String> getConsecutivePollsCountValue() {
        ResultSet rs = null;
        HashMap<String, String> toreturn = new HashMap<String, String>();
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT NAME,VALUE FROM AM_GLOBALCONFIG WHERE NAME IN ('meam.critical.polls.count','meam.min_critical.polls.count','meam.warning.polls.count','meam.min_warning.polls.count','meam.clear.polls.count','meam.min_clear.polls.count')");
            while (rs.next()) {
                String name = rs.getString(1);
                String value = rs.getString(2);
                toreturn.put(name, value);
            }
        } catch (Exception set) {
            set.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    private static HashMap suppressAlertsCache;

    public static HashMap getUnManagedNodes() {
        return getUnManagedNodes(null, false);
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request) {
        return getUnManagedNodes(request, true);
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
        HashMap unmanaged = new HashMap();
        String resFilterCondn = "";
        if (request != null && EnterpriseUtil.isIt360MSPEdition()) {
            Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
            resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
        }
        String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedObject.TYPE as RESOURCETYPE , AM_UnManagedNodes.SUPPRESSTYPE from AM_ManagedObject,AM_ManagedResourceType,AM_UnManagedNodes where  AM_ManagedObject.type in ( AM_ManagedResourceType.RESOURCETYPE, 'APM-Insight-Application'," + ChildMOHandler.getAllChildTypes() + ") and AM_UnManagedNodes.resid=AM_ManagedObject.resourceid " + resFilterCondn + " order by AM_ManagedObject.TYPE";
        try {
            ArrayList unmanagedList = DBUtil.getRows(query);
            AMLog.info("5.1 In getUnmanagedNodes() rows::" + unmanagedList.size());
            suppressAlertsCache.clear();
            for (int i = 0; i < unmanagedList.size(); i++) {
                ArrayList eachROW = (ArrayList) unmanagedList.get(i);
                unmanaged.put((String) eachROW.get(0), (String) eachROW.get(1));
                ResultSet selQry = null;
                try {
                    if (isInsert) {
                        selQry = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + (String) eachROW.get(0) + " and UPTIME = 0 and TYPE = 2");
                        if (selQry.next()) {
                            AMLog.debug("Already Inserted in AM_MO_DowntimeData for RESID=" + (String) eachROW.get(0));
                        } else {
                            insertAM_MO_DowntimeData((String) eachROW.get(0), System.currentTimeMillis());
                        }
                    }
                    int suppressType = Integer.parseInt((String) eachROW.get(3));
                    if (suppressType > 0) {
                        suppressAlertsCache.put((String) eachROW.get(0), (String) eachROW.get(3));
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(selQry);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return unmanaged;
    }

    public static String getsslstatus(int resID) {
        String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID=" + resID;
        String toreturn = "false";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                if (rs.getString("sslenabled").equals("true")) {
                    toreturn = "true";
                }
            }
        } catch (Exception sqlexc) {
            sqlexc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    public static void insertAM_MO_DowntimeData(String resid, long down) {
        String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values('" + AMSecurityUtil.parseLong(resid) + "', '" + down + "', 0, 2, -1)";
        try {
            AMConnectionPool.executeUpdateStmt(insertQuery);
            EnterpriseUtil.addUpdateQueryToFile(insertQuery);
            AMLog.debug("STARTING UNMANAGED TIME: For the Monitor : " + resid + " started @ " + FormatUtil.formatDT("" + down));
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * @param resid : Resource ID of a Resourec
     * @return : true if Entry available in AM_EUM_PARENTCHILD_MAPPING for ParentID matching with resid
     */
    public static boolean isEUMParent(String resid) {
        ResultSet rs = null;
        try {
            Long resourceId = Long.parseLong(resid);
            String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + resourceId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                AMLog.debug("[ Resourceid : " + resid + " - is EUM Parent Monitoring ] ");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    /* Server Config Values -START */

    public static Map loadAllServerConfigsToCache() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_SERVERCONFIG");
            while (rs.next()) {
                serverConfigMap.put(rs.getString("NAME"), rs.getString("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return serverConfigMap;
    }

    public static String getServerConfigValue(String key) {
        if (serverConfigMap.containsKey(key)) {
            return (String) serverConfigMap.get(key);
        }
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
                serverConfigMap.put(key, retVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return retVal;
    }

    public static void setServerConfigValue(String key, String value) {
        // Note: We can update DB also. Currently we are updating the KV in cache alone
        serverConfigMap.put(key, value);
    }

    public static boolean getServerConfigValueasBoolean(String key) {
        boolean value = false;
        try {
            if (getServerConfigValue(key).equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasServerConfigValue(String key) {
        if (serverConfigMap.get(key) != null) {
            return true;
        }
        boolean toreturn = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                serverConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            } else {
                toreturn = false;
            }
        } catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type) {
        insertOrUpdateServerConfigValue(key, value, type, false, -1, false, "ALL");
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type, boolean showkeyinUI, boolean keyrequireRestart, String servertype) {
        insertOrUpdateServerConfigValue(key, value, type, showkeyinUI, -1, keyrequireRestart, servertype);
    }

    public static void insertOrUpdateServerConfigValue(String key, String value, int type, boolean showkeyinUI, int keyorder, boolean keyrequireRestart, String servertype) {
        if (hasServerConfigValue(key)) {
            updateServerConfigValue(key, value);
        } else {
            insertIntoServerConfig(key, value, type, showkeyinUI, keyorder, keyrequireRestart, servertype);
        }
    }

    public static void updateServerConfigValue(String key, String value) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_SERVERCONFIG set VALUE =? where NAME=?");
            ps.setString(1, value);
            ps.setString(2, key);
            AMConnectionPool.executeUpdateStmt(ps);
            serverConfigMap.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deleteServerConfigValue(String key) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("delete from AM_SERVERCONFIG where NAME=?");
            ps.setString(1, key);
            AMConnectionPool.executeUpdateStmt(ps);
            if (serverConfigMap.containsKey(key)) {
                serverConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertIntoServerConfig(String key, String value, int type) {
        insertIntoServerConfig(key, value, type, false, -1, false, "ALL");
    }

    public static void insertIntoServerConfig(String key, String value, int type, boolean showkeyinUI, boolean keyrequireRestart, String servertype) {
        insertIntoServerConfig(key, value, type, showkeyinUI, -1, keyrequireRestart, servertype);
    }

    /* Server Config Values -END */
}
