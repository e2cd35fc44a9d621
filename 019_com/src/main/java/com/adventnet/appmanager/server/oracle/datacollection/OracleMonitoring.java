package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the parsed Oracle.xml query configuration in static maps shared by all instances, plus a
 * per-resource-type cache of table properties used for data collection.
 */
public class OracleMonitoring {

    OracleDataCollectionUtil oracleDCUtil = new OracleDataCollectionUtil();

    // Table to Query mapping from the Configuration file
    private static LinkedHashMap tableQueryMap;
    private static LinkedHashMap tableQueryMapPDB;

    private static Hashtable queryMap;
    private static Hashtable queryMapPDB;
    private static Hashtable staticTablesHash;
    private static Hashtable staticTablesHashPDB;

    // To collect static data, once
    private static Hashtable collectstaticdata = new Hashtable();

    // Holds the table properties (prepared statement, data table name, column types) per resource type.
    // Populated on demand within populateTableProperties
    private static HashMap oracleTableDetails = new HashMap();

    private Hashtable conftable = new Hashtable();

    //Stores attribute id against severity
    private Properties attIdVsSeverity = new Properties();

    //Stores attribute id wise different parameters
    private HashMap configuredAttributes = new HashMap();

    public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
    public static final String DBNOTOPENONSTANDBY = "DBNOTOPENONSTANDBY";
    public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
    public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";
    public static final String ACTIVESESSIONLIMITEXCEED = "ACTIVESESSIONLIMITEXCEED";
    public static final String TABLEPERMISSIONATTRID = "75615";
    public static final String TABLEPERMISSIONATTRID_PDB = "78687";

    private static final int MAX_SOCKET_READ_TIMEOUTS = 2;
    public static final int AVAILABILITYID = 2400;

    public static int activeSessionCount = 0;

    static {
        // Runs once at class load, so the ORACLE-DB-server maps are filled before any instance
        // exists. The PDB maps stay null until initializeDataCollection is called with
        // "OraclePDB".
        String xmlName = NmsUtil.AIM_ROOT + File.separator + "conf" + File.separator + "application" + File.separator + "Oracle.xml";
        initializeDataCollection(xmlName, "ORACLE-DB-server");
    }

    /**
     * Creates fresh maps only for the two known monitor types. Any other monType is still parsed,
     * but the result is dropped.
     */
    public static void initializeDataCollection(String xmlName, String monType) {
        if ("ORACLE-DB-server".equals(monType)) {
            tableQueryMap = new LinkedHashMap();
            queryMap = new Hashtable();
            staticTablesHash = new Hashtable();
        } else if ("OraclePDB".equals(monType)) {
            tableQueryMapPDB = new LinkedHashMap();
            queryMapPDB = new Hashtable();
            staticTablesHashPDB = new Hashtable();
        }
        parseAndLoadData(xmlName, monType);
    }

    /**
     * Parses and loads the data in to corresponding table query map
     *
     * @param xmlName The name of xml file from which information has to be parsed
     * @param monType Monitor type like ORACLE-DB-server,OraclePDB
     */
    public static void parseAndLoadData(String xmlName, String monType) {

        // The results are built into local maps first, so the shared maps change only after the
        // whole file has been walked. A file that fails to parse leaves the previous contents
        // untouched.
        LinkedHashMap tableQueryMapNew = new LinkedHashMap();
        Hashtable queryMapNew = new Hashtable();
        Hashtable staticTablesHashNew = new Hashtable();

        Document document = null;
        File file = new File(xmlName);
        try {
            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
            builder.setErrorHandler(new SAXErrorHandler());
            document = builder.parse(file);
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring parseAndLoadData] " + ApplnMonitorUtil.getString("Oracle data collector"), e);
        }
        // A parse failure is already logged, so this returns quietly and keeps the old
        // configuration.
        if (document == null) {
            return;
        }

        Element root = document.getDocumentElement();
        // Merges adjacent text nodes so the child walks below see one node per run of text.
        root.normalize();

        NodeList transactionList = root.getChildNodes(); // TABLE-QUERY

        // Each element under the root is one table entry. Non-element nodes such as whitespace
        // text are skipped at every level.
        for (int i = 0; i < transactionList.getLength(); i++) { // TABLE

            Node transactionNode = transactionList.item(i);
            if (transactionNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element transaction = (Element) transactionNode;

            NodeList childList = transaction.getChildNodes();
            Vector queryVector = new Vector();
            String tableName = null;
            String staticData = null;
            for (int j = 0; j < childList.getLength(); j++) { // QUERY GROUP

                Node childNode = childList.item(j);
                if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element child = (Element) childNode;
                // The TABLE match is case-sensitive while QUERY-GROUP is not. If an entry has
                // several TABLE elements, the last one's name and static flag win.
                if (child.getNodeName().equals("TABLE")) {
                    tableName = child.getAttribute("name");
                    staticData = child.getAttribute("static");
                    // A missing attribute comes back from DOM as an empty string, so this is false
                    // rather than an error.
                    if (staticData.equalsIgnoreCase("true")) {
                        // Static tables start as "false" and are keyed by table name.
                        staticTablesHashNew.put(tableName, "false");
                    }
                } else if (child.getNodeName().equalsIgnoreCase("QUERY-GROUP")) {

                    NodeList queryList = child.getChildNodes();

                    for (int k = 0; k < queryList.getLength(); k++) { // QUERY
                        Node queryNode = queryList.item(k);
                        if (queryNode.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        Element queryElement = (Element) queryNode;
                        String queryToBeExecuted = queryElement.getAttribute("sql");
                        String version = queryElement.getAttribute("version");
                        String queryKey = queryElement.getAttribute("key");
                        String queryViews = queryElement.getAttribute("views");
                        // One map per query holds its SQL, version, key and views. Absent
                        // attributes are stored as empty strings.
                        Map<String, String> queryDetails = new HashMap<>();
                        queryDetails.put("query", queryToBeExecuted);
                        queryDetails.put("version", version);
                        queryDetails.put("key", queryKey == null ? "" : queryKey);
                        queryDetails.put("views", queryViews == null ? "" : queryViews);
                        NodeList mapList = queryElement.getChildNodes();
                        Vector mapVector = new Vector();
                        for (int l = 0; l < mapList.getLength(); l++) {

                            Node mapNode = mapList.item(l);
                            if (mapNode.getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            Element mapElement = (Element) mapNode;
                            String columnName = mapElement.getAttribute("name");
                            mapVector.add(columnName);
                        }

                        // Keyed by the SQL text itself. If the same SQL appears twice anywhere in
                        // the file, the column list of the later occurrence replaces the earlier
                        // one.
                        queryMapNew.put(queryToBeExecuted, mapVector);
                        queryVector.add(queryDetails);
                    }

                }

            }
            // Entries without any TABLE element are logged and their queries discarded. A TABLE
            // with no name attribute is stored under the key "".
            if (tableName != null) {
                tableQueryMapNew.put(tableName, queryVector);
            } else {
                AMLog.logOracleMonitorInfo("[OracleMonitoring parseAndLoadData] " + ApplnMonitorUtil.getString("Table Name not specified in Oracle.xml"));
            }
        }
        // Clear-then-putAll keeps the same map objects, so existing references to them see the
        // reload. If a map was never initialized for this type, nothing is stored.
        if ("ORACLE-DB-server".equals(monType)) {
            if (tableQueryMap != null) {
                tableQueryMap.clear();
                tableQueryMap.putAll(tableQueryMapNew);
            }
            if (queryMap != null) {
                queryMap.clear();
                queryMap.putAll(queryMapNew);
            }
            if (staticTablesHash != null) {
                staticTablesHash.clear();
                staticTablesHash.putAll(staticTablesHashNew);
            }
        } else if ("OraclePDB".equals(monType)) {
            if (tableQueryMapPDB != null) {
                tableQueryMapPDB.clear();
                tableQueryMapPDB.putAll(tableQueryMapNew);
            }
            if (queryMapPDB != null) {
                queryMapPDB.clear();
                queryMapPDB.putAll(queryMapNew);
            }
            if (staticTablesHashPDB != null) {
                staticTablesHashPDB.clear();
                staticTablesHashPDB.putAll(staticTablesHashNew);
            }
        }
    }

    /**
     * This method returns the table details and properties
     *
     * @param resourceType is Type of resource.
     * @param resourceId   resource id of corresponding resource
     */
    public Properties getTableDetails(String resourceType, int resourceId) {
        try {
            if (!oracleTableDetails.containsKey(resourceType)) {
                populateTableProperties(resourceType);
            }
            return (Properties) oracleTableDetails.get(resourceType);
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring getTableDetails] RESOURCEID = " + resourceId, e);
            return null;
        }
    }

    /**
     * This method populates the table properties which are required for data collection
     *
     * @param resourceType is Type of resource.
     */
    public void populateTableProperties(String resourceType) {
        // The result is cached even when columnNames is blank or resourceType is unrecognised. In
        // that case it holds only colVsTypes, and later calls return this same entry without
        // retrying.
        Properties tableProps = new Properties();
        LinkedHashMap colVsTypes = new LinkedHashMap();
        if (resourceType.equals("SESSIONINFO")) {

            oracleDCUtil.getcolNameVsTypes("SessionInfo", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                // The number of "?" placeholders is fixed per table (19 here, 6, 9, 10, 10, 7, 9
                // and 11 below). It must equal the number of names in COLUMN_NAMES, or binding the
                // statement will fail.
                tableProps.put("PreparedStatement", "insert into SessionInfo (" + columnNames + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "SessionInfo");
                // Lists the columns of this table stored under "applyThesholdList". The key keeps
                // this spelling, so readers must use it exactly.
                ArrayList applyThesholdList = new ArrayList();
                applyThesholdList.add("CURSORS");
                tableProps.put("applyThesholdList", applyThesholdList);
            }

        } else if (resourceType.equals("SESSIONSUMMARY")) {

            oracleDCUtil.getcolNameVsTypes("SessionInfoExt", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into SessionInfoExt (" + columnNames + ") values (?,?,?,?,?,?)");
                tableProps.put("DataTableName", "SessionInfoExt");
                ArrayList applyThesholdList = new ArrayList();
                applyThesholdList.add("COUNT");
                tableProps.put("applyThesholdList", applyThesholdList);
            }

        } else if (resourceType.equals("SESSIONWAITS")) {

            oracleDCUtil.getcolNameVsTypes("OracleSessionWaits", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into OracleSessionWaits (" + columnNames + ") values (?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "OracleSessionWaits");
                ArrayList applyThesholdList = new ArrayList();
                applyThesholdList.add("WAIT_TIME");
                applyThesholdList.add("SECONDS_IN_WAIT");
                applyThesholdList.add("EVENT_OCCURRENCE");
                tableProps.put("applyThesholdList", applyThesholdList);
            }

        } else if (resourceType.equals("BUFFERGETS")) {

            oracleDCUtil.getcolNameVsTypes("OracleBufferGets", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into OracleBufferGets (" + columnNames + ") values (?,?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "OracleBufferGets");
                ArrayList applyThesholdList = new ArrayList();
                applyThesholdList.add("BUFFERGETSPEREXEC");
                tableProps.put("applyThesholdList", applyThesholdList);
            }

        } else if (resourceType.equals("DISKREADS")) {

            oracleDCUtil.getcolNameVsTypes("OracleDiskReads", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into OracleDiskReads (" + columnNames + ") values (?,?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "OracleDiskReads");
                ArrayList applyThesholdList = new ArrayList();
                applyThesholdList.add("DISKREADSPEREXEC");
                tableProps.put("applyThesholdList", applyThesholdList);
            }

        } else if (resourceType.equals("DBABLOCKERS")) {

            // The blocker and waiter tables get no applyThesholdList entry.
            oracleDCUtil.getcolNameVsTypes("OracleBlockers", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into OracleBlockers (" + columnNames + ") values (?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "OracleBlockers");
            }

        } else if (resourceType.equals("DBAWAITERS")) {

            oracleDCUtil.getcolNameVsTypes("OracleWaiters", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into OracleWaiters (" + columnNames + ") values (?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "OracleWaiters");
            }

        } else if (resourceType.equals("LOCKSTATICS")) {

            oracleDCUtil.getcolNameVsTypes("OracleLocks", colVsTypes);
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into OracleLocks (" + columnNames + ") values (?,?,?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "OracleLocks");
                ArrayList applyThesholdList = new ArrayList();
                applyThesholdList.add("LAST_CALL_MINUTE");
                tableProps.put("applyThesholdList", applyThesholdList);
            }

        }

        // COLUMN_NAMES was needed only to build the insert statement. It is removed so it is not
        // stored with the other entries under colVsTypes.
        if (colVsTypes.containsKey("COLUMN_NAMES")) {
            colVsTypes.remove("COLUMN_NAMES");
        }
        tableProps.put("colVsTypes", colVsTypes);
        oracleTableDetails.put(resourceType, tableProps);
    }

}
