package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helpers of the Oracle data collection (OracleMonitoring).
 * The lists of conf table groups and their column orders are filled by the loader of the Oracle
 * conf monitor definitions; groups not listed go to OracleMonitoring's own handling. (No loader
 * in this code base fills them yet, so they are empty.)
 */
public class OracleDataCollectionUtil {

    /** Query groups whose rows form conf monitor tables. */
    public static final List<String> confTablesList = new CopyOnWriteArrayList<String>();
    /** Query groups whose rows form conf monitor tables of the PDB monitor only. */
    public static final List<String> confTablesListSpecificToPDB = new CopyOnWriteArrayList<String>();
    /** Conf table groups whose rows become child monitors (only collected by the container of a RAC). */
    public static final List<String> confMOTablesList = new CopyOnWriteArrayList<String>();

    private static final Map<String, ArrayList<String>> columnOrder = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());
    private static final Map<String, ArrayList<String>> columnOrderPDB = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());

    /** The column order of a conf table group of the Oracle server monitor (a copy). */
    public ArrayList getColumnOrder(String tableName) {
        ArrayList<String> order = columnOrder.get(tableName);
        return order == null ? new ArrayList() : new ArrayList(order);
    }

    /** The column order of a conf table group of the PDB monitor (a copy). */
    public ArrayList getColumnOrderForPDBMonitor(String tableName) {
        ArrayList<String> order = columnOrderPDB.get(tableName);
        if (order == null) {
            order = columnOrder.get(tableName);
        }
        return order == null ? new ArrayList() : new ArrayList(order);
    }

    /**
     * Fills colVsTypes with the columns of a database table (name to SQL type name, in table
     * order) and "COLUMN_NAMES" with the names joined by commas.
     */
    public void getcolNameVsTypes(String tableName, LinkedHashMap colVsTypes) {
        ResultSet rs = null;
        try {
            DatabaseMetaData metaData = AMConnectionPool.getMetaData();
            StringBuilder names = new StringBuilder();
            for (String name : new String[]{tableName, tableName.toLowerCase(), tableName.toUpperCase()}) {
                rs = metaData.getColumns(null, null, name, null);
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    colVsTypes.put(column, rs.getString("TYPE_NAME"));
                    if (names.length() > 0) {
                        names.append(',');
                    }
                    names.append(column);
                }
                rs.close();
                rs = null;
                if (names.length() > 0) {
                    break;
                }
            }
            colVsTypes.put("COLUMN_NAMES", names.toString()); //No I18N
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleDataCollectionUtil getcolNameVsTypes] " + tableName, e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Whether the query group is to be collected: a data collection component of the same name
     * in the monitor's settings (component to Boolean or "true"/"false") decides; a group without
     * a component is always collected.
     */
    public boolean collectDataNow(Properties dcComponentsStatus, String tableName) {
        return isEnabled(dcComponentsStatus, tableName);
    }

    /** As collectDataNow; a component "OraclePDB&lt;group&gt;" takes precedence for the PDB monitor. */
    public boolean collectDataNowForPDB(Properties dcComponentsStatus, String tableName) {
        if (dcComponentsStatus != null && dcComponentsStatus.get("OraclePDB" + tableName) != null) { //No I18N
            return isEnabled(dcComponentsStatus, "OraclePDB" + tableName); //No I18N
        }
        return isEnabled(dcComponentsStatus, tableName);
    }

    private static boolean isEnabled(Properties dcComponentsStatus, String component) {
        if (dcComponentsStatus == null) {
            return true;
        }
        Object value = dcComponentsStatus.get(component);
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return !"false".equalsIgnoreCase(value.toString().trim());
    }

    /** Whether a component is disabled for the whole monitor type (AM_GLOBAL_DISABLECOLLECTION). */
    public boolean getGlobalDisableDataCollection(String monitorType, String component) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT STATUS FROM AM_GLOBAL_DISABLECOLLECTION WHERE MONITORTYPE=? AND COMPONENTNAME=?"); //No I18N
            ps.setString(1, monitorType);
            ps.setString(2, component);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() && "true".equalsIgnoreCase(rs.getString("STATUS")); //No I18N
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleDataCollectionUtil getGlobalDisableDataCollection] " + monitorType + " " + component, e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Writes the rows of name/value queries (columns NAME and VALUE) as "name&lt;delimiter&gt;value"
     * lines; rows of other queries give one line per column.
     */
    public void getNameVsValues(Vector queryOutput, StringBuffer toReturn, String delimiter) {
        if (queryOutput == null) {
            return;
        }
        for (Object rows : queryOutput) {
            if (!(rows instanceof Vector)) {
                continue;
            }
            for (Object row : (Vector) rows) {
                if (!(row instanceof Properties)) {
                    continue;
                }
                Properties props = (Properties) row;
                String name = null;
                String value = null;
                for (Object key : props.keySet()) {
                    if ("NAME".equalsIgnoreCase(key.toString())) { //No I18N
                        name = props.getProperty(key.toString());
                    } else if ("VALUE".equalsIgnoreCase(key.toString())) { //No I18N
                        value = props.getProperty(key.toString());
                    }
                }
                if (name != null && value != null) {
                    toReturn.append(name.trim()).append(delimiter).append(value.trim()).append("\n");
                } else {
                    Enumeration keys = props.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        toReturn.append(key).append(delimiter).append(props.getProperty(key).trim()).append("\n");
                    }
                }
            }
        }
    }

    /**
     * The highest alert log RECORD_ID already read for the resource, 0 when none is known (the
     * collection then reads the last 15 minutes).
     */
    public int getMaxRecordID(int resourceid, String monitorType, Long collectionTime) {
        Integer max = maxRecordIds.get(resourceid);
        return max == null ? 0 : max;
    }

    private static final Map<Integer, Integer> maxRecordIds = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();
}
