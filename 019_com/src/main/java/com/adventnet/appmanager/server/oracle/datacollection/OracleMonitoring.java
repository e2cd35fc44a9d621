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
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Objects;
import java.util.TreeSet;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import java.text.DecimalFormat;
import java.util.Enumeration;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

/**
 * Instance fields hold threshold settings and per-attribute severity state that persist across
 * calls on the same instance, while every static field, including the parsed query maps and
 * activeSessionCount, is shared by all instances.
 */
public class OracleMonitoring {

    /**
     * Helper for column names and types of local data tables, output column orders, and the checks
     * that tell whether a query group is enabled for this poll.
     */
    OracleDataCollectionUtil oracleDCUtil = new OracleDataCollectionUtil();

    /**
	 * The iteration order of the group maps is the collection order, and it matters because
	 * role-dependent queries read the dbRole written by INSTANCEDETAILS.
	 */
    // Table to Query mapping from the Configuration file
    private static LinkedHashMap tableQueryMap;
    /**
     * Same layout as tableQueryMap, filled for OraclePDB monitors: each group name maps to a
     * Vector of query maps with the keys query, version, key and views, in file order.
     */
    private static LinkedHashMap tableQueryMapPDB;

    /**
     * Maps the exact SQL text of a query to the Vector of column names declared for it; getData
     * gives the i-th name to result column i+1. Two queries with identical SQL text share one
     * entry, and the one parsed last wins.
     */
    private static Hashtable queryMap;
    /**
     * PDB counterpart of queryMap, read by getData when the monitor type is OraclePDB.
     */
    private static Hashtable queryMapPDB;
    /**
     * Names of groups whose TABLE element has static="true". getData only checks whether a name is
     * present; the stored value is always "false". Such groups run on the first poll of a resource
     * and afterwards only when the resource's static flag is set back to "true".
     */
    private static Hashtable staticTablesHash;
    private static Hashtable staticTablesHashPDB;

    /**
     * Shared by all instances. collectData maps a resource id (Integer) to "true", and repeated calls just
     * overwrite the entry.
     */
    // To collect static data, once
    private static Hashtable collectstaticdata = new Hashtable();

    // Holds the table properties (prepared statement, data table name, column types) per resource type.
    // Populated on demand within populateTableProperties
    private static HashMap oracleTableDetails = new HashMap();

    /**
     * getData puts each resource id here, as both key and value, after its query groups have run.
     */
    private Hashtable conftable = new Hashtable();

    /**
	 * Maps an attribute id string to a Properties holding VALUE, STATUS and a MESSAGE Properties
	 * keyed by severity.
	 */
    //Stores attribute id against severity
    private Properties attIdVsSeverity = new Properties();

    /**
	 * Maps an attribute id string to its threshold conditions and values, filled by
	 * getConfiguredAttributeList.
	 */
    //Stores attribute id wise different parameters
    private HashMap configuredAttributes = new HashMap();

    /**
     * Keys of the dcErrors map returned by getData. getData writes these same keys as literal
     * strings, and each value holds either the key again, a comma-separated list of group names,
     * or a session count.
     */
    public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
    public static final String DBNOTOPENONSTANDBY = "DBNOTOPENONSTANDBY";
    public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
    public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";
    public static final String ACTIVESESSIONLIMITEXCEED = "ACTIVESESSIONLIMITEXCEED";
    /**
     * Configuration attribute ids under which the previous poll's permission-failure list is
     * stored for server and PDB monitors; getData reads the same ids as literals.
     */
    public static final String TABLEPERMISSIONATTRID = "75615";
    public static final String TABLEPERMISSIONATTRID_PDB = "78687";

    /**
     * Equals the literal limit in getData: when the retry setting is on, the second query group to
     * hit a socket read timeout ends the poll.
     */
    private static final int MAX_SOCKET_READ_TIMEOUTS = 2;
    /**
     * getData passes the same value as a literal to the maintenance check of the RAC common data
     * container.
     */
    public static final int AVAILABILITYID = 2400;

    /**
     * Static, so every instance and every monitor reads and writes one counter. insertPolledData
     * and addRowsAndColumns reset it and add the COUNT of SESSIONSUMMARY rows whose program
     * matches the monitor's own program name. getData compares it with the server-config limit
     * after the groups have run.
     */
    public static int activeSessionCount = 0;

    static {
        // Runs once when the class loads and builds only the ORACLE-DB-server maps from
        // conf/application/Oracle.xml under the install root; the PDB maps stay null until
        // initializeDataCollection is called with OraclePDB.
        String xmlName = NmsUtil.AIM_ROOT + File.separator + "conf" + File.separator + "application" + File.separator + "Oracle.xml";
        initializeDataCollection(xmlName, "ORACLE-DB-server");
    }

    /**
     * Allocates fresh maps for the given type before parsing, because parseAndLoadData only copies
     * into maps that are not null. Any type other than the two known ones allocates nothing, so
     * the file is parsed and its data dropped.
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

        // Everything is parsed into these new maps first. The live maps are touched only after the
        // whole file was read, so a file that cannot be parsed returns early and leaves the
        // previous data in place.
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
        // A parse error is logged above and leaves document null, so the method returns without
        // clearing anything.
        if (document == null) {
            return;
        }

        Element root = document.getDocumentElement();
        root.normalize();

        // Expected layout: each element child of the root is one group. A group holds a TABLE
        // element with name and static attributes and QUERY-GROUP elements. Each QUERY child
        // carries sql, version, key and views attributes and lists one child element with a name
        // attribute per result column.
        NodeList transactionList = root.getChildNodes(); // TABLE-QUERY

        for (int i = 0; i < transactionList.getLength(); i++) { // TABLE

            Node transactionNode = transactionList.item(i);
            // Text and comment nodes between elements are skipped at every level.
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
                // If a group holds several TABLE elements the last name wins, and each static
                // TABLE adds its name to the static set.
                if (child.getNodeName().equals("TABLE")) {
                    tableName = child.getAttribute("name");
                    staticData = child.getAttribute("static");
                    if (staticData.equalsIgnoreCase("true")) {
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
                        // DOM getAttribute returns an empty string for an absent attribute. A
                        // query without a version therefore gets "", which passes every version
                        // test in getData. A missing sql attribute makes the empty string both the
                        // query text and the queryMap key.
                        String queryToBeExecuted = queryElement.getAttribute("sql");
                        String version = queryElement.getAttribute("version");
                        String queryKey = queryElement.getAttribute("key");
                        String queryViews = queryElement.getAttribute("views");
                        Map<String, String> queryDetails = new HashMap<>();
                        queryDetails.put("query", queryToBeExecuted);
                        queryDetails.put("version", version);
                        // The null checks keep key and views non-null for getData, which tests key
                        // with isEmpty and hands views to recordDeclaredViews.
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
                            // Names are kept in document order and must follow the select-list
                            // order of the query, because getData reads columns by position, not
                            // by name.
                            mapVector.add(columnName);
                        }

                        queryMapNew.put(queryToBeExecuted, mapVector);
                        queryVector.add(queryDetails);
                    }

                }

            }
            // A group without a TABLE element is logged and its queries dropped. A repeated table
            // name replaces the earlier query list but keeps its first position in the
            // LinkedHashMap, which sets the collection order.
            if (tableName != null) {
                tableQueryMapNew.put(tableName, queryVector);
            } else {
                AMLog.logOracleMonitorInfo("[OracleMonitoring parseAndLoadData] " + ApplnMonitorUtil.getString("Table Name not specified in Oracle.xml"));
            }
        }
        // The parsed maps are copied into the existing map objects with clear and putAll instead
        // of being assigned, so code holding a reference to a live map sees the new content. A
        // live map that is still null receives nothing.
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
        // Builds the properties for a type once and then serves them from the static cache,
        // including types that produced no insert statement. Any exception is logged and null is
        // returned, which makes insertPolledData skip the rows.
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
        // Each branch asks getcolNameVsTypes for the column list of one local table and builds an
        // insert with a fixed number of placeholders, for example 19 for SessionInfo. That count
        // has to equal the number of names in COLUMN_NAMES and the number of entries left in
        // colVsTypes. applyThesholdList names the columns whose values are checked against
        // thresholds row by row.
        Properties tableProps = new Properties();
        LinkedHashMap colVsTypes = new LinkedHashMap();
        if (resourceType.equals("SESSIONINFO")) {

            oracleDCUtil.getcolNameVsTypes("SessionInfo", colVsTypes);
            // When the column list is missing or blank, no PreparedStatement is stored. The
            // properties are still cached below, so getTableDetails does not try this type again
            // and insertPolledData skips it.
            String columnNames = colVsTypes.get("COLUMN_NAMES") != null ? (String) colVsTypes.get("COLUMN_NAMES") : "";
            if (StringUtils.isNotBlank(columnNames)) {
                tableProps.put("PreparedStatement", "insert into SessionInfo (" + columnNames + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tableProps.put("DataTableName", "SessionInfo");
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

        // COLUMN_NAMES is removed so that colVsTypes keeps only column-to-type entries.
        // insertPolledData walks its keys in insertion order and binds them to placeholders 1, 2,
        // 3 and so on.
        if (colVsTypes.containsKey("COLUMN_NAMES")) {
            colVsTypes.remove("COLUMN_NAMES");
        }
        tableProps.put("colVsTypes", colVsTypes);
        // An unknown type also lands here, with an empty colVsTypes and no PreparedStatement, and
        // stays cached like any other.
        oracleTableDetails.put(resourceType, tableProps);
    }
        /**
         * Inserts the polled rows of one group into its local table in one batch and evaluates
         * thresholds in two passes. While each row is bound, values of the threshold columns
         * update attIdVsSeverity through applyThresholdForAttributes. After the batch, one event
         * per threshold attribute is raised from the severity held there.
         * getConfiguredAttributeList must have filled configuredAttributes first, or no event is
         * raised.
         */
        public void insertPolledData(String monitorType, String tableName, ArrayList valuesList, Properties resourceDetails){
            int resourceId = (Integer)resourceDetails.get("resourceId");	// NO I18N
            Properties tableProps = getTableDetails(tableName, resourceId);
            // The shared session counter is reset on every call, whatever the table; only
            // SESSIONSUMMARY rows add to it below.
            activeSessionCount = 0;
            // The program name is a fixed prefix plus the resource id, with a separate prefix for
            // PDB monitors. SESSIONSUMMARY rows whose PROGRAM equals it are this monitor's own
            // sessions.
            String programName = "ApplicationsManager_OracleDB_"+String.valueOf(resourceId);	// NO I18N
            if("OraclePDB".equals(monitorType)){
            	programName = "ApplicationsManager_OraclePDB_"+String.valueOf(resourceId);	// NO I18N
            }
            if(tableProps != null && tableProps.get("PreparedStatement")!=null){
                try{
                        // A new statement is prepared on the connection from AMConnectionPool for
                        // each call and closed in the finally below, after the batch runs.
                        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement((String)tableProps.get("PreparedStatement"));	// NO I18N
                        long collectiontime = (Long)resourceDetails.get("collectiontime");	// NO I18N
                        ArrayList applyThesholdList = (ArrayList) tableProps.get("applyThesholdList");	// NO I18N
                        LinkedHashMap colVsTypes = (LinkedHashMap) tableProps.get("colVsTypes");	// NO I18N
                        AMThresholdApplier apply = new AMThresholdApplier();
                        Iterator it = valuesList.iterator();
                        Iterator colNames,iterateThreshold;
                        Properties values, severityProps;
                        String colName;
                        String message;
                        // Each row is handled in its own try, so a bad value skips only that row:
                        // the exception is logged and the row never reaches addBatch.
                        while(it.hasNext()){
                            try{
                                values = (Properties) it.next();
                                // A COUNT that is not an integer throws here and drops the whole
                                // row from the batch, not only from the count.
                                if("SESSIONSUMMARY".equals(tableName) && programName.equals(values.getProperty("PROGRAM"))){	// NO I18N
                                	activeSessionCount += Integer.parseInt(values.getProperty("COUNT"));	// NO I18N
                                }
                                // With resource id -1, rows are read only for the session count;
                                // nothing is bound or batched.
                                if(resourceId != -1){
                                    colNames = colVsTypes.keySet().iterator();
                                    int i =1 ;
                                    while(colNames.hasNext()){
                                            boolean valueNotNull = true;
                                            colName = (String)colNames.next();
                                            // Binding rules by column: the resource id and
                                            // collection time come from the arguments,
                                            // componentname is fixed for SESSIONINFO, a type
                                            // containing INT is bound as a long, a type containing
                                            // FLOAT or DOUBLE as a double, and any other type as
                                            // text. An empty or missing numeric value binds SQL
                                            // NULL and turns off the threshold check for that
                                            // column.
                                            String colType = (String) colVsTypes.get(colName);
                                            // A missing property becomes the literal text "null".
                                            // The numeric branches treat it as empty, and text
                                            // columns store that word.
                                            String value = (values.get(colName)!=null)?((String)values.get(colName)).trim():"null";	// NO I18N
                                            if(colName.equalsIgnoreCase("Resourceid")){
                                                ps.setLong(i, resourceId);
                                            }else if(colName.equalsIgnoreCase("collectiontime")){
                                                ps.setLong(i, collectiontime);
                                            }else if(colName.equalsIgnoreCase("componentname") && tableName.equals("SESSIONINFO")){
                                               ps.setString(i,"ORACLE");
                                            }else if(colType.indexOf("INT")==-1 && colType.indexOf("INTEGER")==-1)
                                            {
                                                if(colType.indexOf("FLOAT")!=-1 || colType.indexOf("DOUBLE")!=-1)
                                                {
                                                	if(value == null || value.equals("null") || value.trim().equals("")){	// NO I18N
                                                		ps.setNull(i, java.sql.Types.DOUBLE);
                                                		valueNotNull = false;
                                                	}else{
                                                		ps.setDouble(i, Double.parseDouble(value));
                                                	}
                                                }
                                                else
                                                {
                                                    ps.setString(i, value);
                                                }
                                            }else{
                                            	if(value == null || value.equals("null") || value.trim().equals("")){	// NO I18N
                                            		ps.setNull(i, java.sql.Types.INTEGER);
                                            		valueNotNull = false;
                                            	}else{
                                                    // Numbers are parsed as double and cast, which
                                                    // truncates toward zero: "12.7" binds 12 and "-3.9"
                                                    // binds -3. A non-numeric value throws and drops the
                                                    // row.
                                                    ps.setLong(i, (long)Double.parseDouble(value));
                                            	}
                                            }
                                            // The placeholder index advances for every column, so
                                            // the colVsTypes order must match the column list
                                            // inside the insert statement.
                                            i++;
                                            // The threshold check uses the column name to look up
                                            // the attribute id for this monitor type and passes
                                            // the value truncated to a long. A failure here is
                                            // logged, and the row is still batched.
                                            if(((applyThesholdList!=null) && applyThesholdList.contains(colName)) && valueNotNull){
                                                    try{
                                                        int attId = Integer.parseInt(AMAttributesCache.getAttributeId(colName,monitorType));
                                                        applyThresholdForAttributes(attId,(long)Double.parseDouble(value),values);
                                                    }catch(Exception e){
                                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] This attribute in Oracle Monitoring failed while applying threshold :: "+colName+" "+value,e);	// NO I18N
                                                    }
                                            }
                                    }
                                    // A row is batched only after every column was bound without
                                    // an exception.
                                    ps.addBatch();
                                }
                            }catch(Exception e){
                                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                            }
                        }
                        // A batch failure is logged; for BatchUpdateException only the chained
                        // next exception, if any, is written. The threshold events below run
                        // whether or not the batch succeeded.
                        try{
                                        ps.executeBatch();
                        } catch (BatchUpdateException ex){
                                if(ex.getNextException() != null){
                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] GetNextException for resourceID-->"+resourceId+" "+ex.getNextException().getMessage(),ex);	// NO I18N
                                }
                        } catch (Exception e){
                        	AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                        }finally{
                        	try{
                        		if( ps != null){
                        			ps.close();
                        		}
                        	}catch(Exception exp){
                        		AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,exp);	// NO I18N
                        	}
                        }
                        // Second pass: one event per threshold attribute, using the value, status
                        // and messages that applyThresholdForAttributes left in attIdVsSeverity
                        // over all rows. An attribute is skipped when it has no configured
                        // threshold or no row reached the check. A failed id lookup leaves -1,
                        // which is never among the configured ids.
                        if(applyThesholdList!=null && !applyThesholdList.isEmpty()){
                            try{
                                iterateThreshold = applyThesholdList.iterator();
                                while(iterateThreshold.hasNext()){
                                    String attributeName = (String)iterateThreshold.next();
                                    int attId = -1;
                                    try{
                                        attId = Integer.parseInt(AMAttributesCache.getAttributeId(attributeName,monitorType));
                                    } catch (Exception e){
                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                                    }
                                    if(configuredAttributes.containsKey(String.valueOf(attId)) && attIdVsSeverity.containsKey(String.valueOf(attId))){
                                        severityProps = (Properties) attIdVsSeverity.get(String.valueOf(attId));
                                        long value = (Long) severityProps.get("VALUE");
                                        String status = (String) severityProps.get("STATUS");
                                        // A CLEAR status raises the event without a message. Any
                                        // other status sends the messages gathered for that
                                        // severity, or an empty string when none were gathered.
                                        if(status.equals("CLEAR")){
                                            apply.applyThreshold(resourceId,attId,value,collectiontime);
                                        }else{
                                            message = (severityProps.get("MESSAGE")!=null)?((Properties)severityProps.get("MESSAGE")).getProperty(status):"";
                                            // For this attribute id the message is extended with
                                            // one line per waiting session, holding session and
                                            // object name. These are read from the newest
                                            // OracleWaiters collection combined with the
                                            // OracleLocks rows of this collection time. A failed
                                            // lookup is logged, and the event is still raised with
                                            // the message built so far.
                                            if(attId == 2433) {
                                                ResultSet rsLock = null;
                                                try{
                                                    rsLock = AMConnectionPool.executeQueryStmt("select distinct WAITING_SESSION,HOLDING_SESSION,OBJECT_NAME from OracleWaiters waiters,OracleLocks blockers where waiters.COLLECTIONTIME=(select max(COLLECTIONTIME) from OracleWaiters where RESOURCEID="+resourceId+") and waiters.RESOURCEID="+resourceId+" and blockers.RESOURCEID="+resourceId+" and blockers.COLLECTIONTIME="+collectiontime);
                                                    long waitingSession=0,holdingSession=0;
                                                    String objectName=null;
                                                    while(rsLock.next()){
                                                        waitingSession=rsLock.getLong("WAITING_SESSION");
                                                        holdingSession=rsLock.getLong("HOLDING_SESSION");
                                                        objectName=rsLock.getString("OBJECT_NAME");
                                                        message+=FormatUtil.getString("am.webclient.oracle.blockedsession.rca",new String[]{String.valueOf(holdingSession),objectName,String.valueOf(waitingSession)});
                                                    }
                                                }catch(Exception e)
                                                {
                                                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                                                }
                                                finally{
                                                    AMConnectionPool.closeResultSet(rsLock);
                                                }
                                            }
                                            apply.applyThreshold(resourceId,attId,value,collectiontime,message);
                                        }
                                    }
                                }
                            }catch(Exception exp){
                                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,exp);	// NO I18N
                            }
                        }
                }
                catch(java.sql.BatchUpdateException e){
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                if(e.getNextException() != null){
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e.getNextException());	// NO I18N
                }
            }
            catch(Exception e){
            AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
            }
        }
    }

    /**
     * @param tablesDoNotHavePermission out: receives the recorded names of timed-out groups that were
     *                                  recorded before and were not collected in this poll.
     */
    private static void keepTimedOutGroupsAsRecorded(
            final String timedOutGroups,
            final Set<String> tablesDoNotHavePermission,
            final String recorded,
            final int dbMajVersion,
            final Set<String> collectedThisPoll) {
        // Reports again the recorded permission failures of groups whose queries hit a SQL timeout
        // on this poll. Example: timedOutGroups "OracleUsers,TABLESPACESTATUS", with
        // TablespaceStatus recorded and not collected this poll, adds TablespaceStatus;
        // OracleUsers is added only if it was recorded. Null or empty input adds nothing.
        if (timedOutGroups == null || timedOutGroups.isEmpty() || recorded == null || recorded.isEmpty()) {
            return;
        }
        // Group names are split on commas and trimmed, matching the comma-joined DBSQLTIMEOUT
        // value built in getData.
        for (final String tableName : timedOutGroups.split(",")) {
            for (final String permName : recordedNamesOf(tableName.trim(), dbMajVersion)) {
                // A name whose query ran successfully this poll is left out, because
                // collectedThisPoll holds it.
                if (!collectedThisPoll.contains(permName) && OracleViewPermissions.isGroupRecorded(recorded, permName)) {
                    tablesDoNotHavePermission.add(permName);
                }
            }
        }
    }

    /** See {@link #recordedNameForQuery}; TABLESPACESTATUS* groups map to both tablespace names. */
    private static List<String> recordedNamesOf(final String tableName, final int dbMajVersion) {
        // Without the SQL text the tablespace marker cannot be checked, so either tablespace group
        // returns both tablespace names. Any other group maps to one name.
        if (tableName.equalsIgnoreCase("TABLESPACESTATUS")
                || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
            return Arrays.asList("TablespaceStatus", "TablespaceDetails");
        }
        return Arrays.asList(recordedGroupName(tableName, dbMajVersion));
    }

    /**
     * OracleViewPermissions names for permission filtering:
     * TABLESPACESTATUS* queries cover both TablespaceStatus (query starts with the tablespace marker) and
     * TablespaceDetails (fallback); all other groups pass through as-is. 12c+ OracleAlertLogList uses
     * OracleAlertLogListDiag.
     *
     * tableName    in: monitor group name
     * sql          in: full SQL text for TABLESPACE* disambiguation (tablespace_name marker)
     * dbMajVersion in: major release for 12c alert-log naming
     */
    private static String recordedNameForQuery(
            final String tableName,
            final String sql,
            final int dbMajVersion) {
        String permName = recordedGroupName(tableName, dbMajVersion);
        // recordedGroupName changes only OracleAlertLogList, so the tablespace group names are
        // still intact for this check. Example: TABLESPACESTATUS whose SQL contains "SELECT
        // tablespace_name, contents," maps to TablespaceStatus, and any other SQL of the group
        // maps to TablespaceDetails. The match is case-sensitive.
        if (permName.equalsIgnoreCase("TABLESPACESTATUS")
                || permName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
            permName = (sql.indexOf("SELECT tablespace_name, contents,") != -1)
                    ? "TablespaceStatus" : "TablespaceDetails";
        }
        return permName;
    }

    private static String recordedGroupName(final String tableName, final int dbMajVersion) {
        // Exact, case-sensitive match: OracleAlertLogList on major version 12 or later becomes
        // OracleAlertLogListDiag, and on 11 it stays OracleAlertLogList. Every other name passes
        // through.
        return ("OracleAlertLogList".equals(tableName) && dbMajVersion >= 12) ? "OracleAlertLogListDiag" : tableName;
    }

    /**
     * Returns null when no filter regex is given.
     */
    private static DiscoveryFilters discoveryFilter(final String filterRegex) {
        if (filterRegex == null || filterRegex.trim().isEmpty()) {
            return null;
        }
        // The filter uses the argument names of ORACLE_DISCOVERYFILTER_ARGS. getData fills them by
        // index: 0 and 1 for tablespace rows, 2 and 3 for scheduled jobs, and 4 for users.
        final DiscoveryFilters filter = new DiscoveryFilters(filterRegex, Arrays.asList(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS));
        filter.isValidRegexPattern();
        return filter;
    }

	/**
	 * Run every required query group and report the collected data and any errors.
	 *
	 * @param props the connection and monitor properties of the oracle db
	 * @return a map holding the collected data under "toReturn" and the error codes under "dcErrors"
	 */
	public Map<String, Object> getData(Properties props) {
		// Query group names (recordedNameForQuery) whose SQL was refused on the monitored instance.
		Set<String> tablesDoNotHavePermission = new TreeSet<String>();
		// Whether the query groups were run on this poll. If not, the previously recorded
		// permission failures are reported again.
		boolean groupsWereTried = false;
		// Stays 8 when the connection metadata cannot be read, so every version test then treats
		// the database as older than 10. For example, 9i queries run and 12CAndAbove queries are
		// skipped.
		int DBMajVersion = 8;
		// Collects the declared views of refused groups during the loop, and at the end formats
		// the permission value from the refused names and the previous value.
		OracleViewPermissions viewPermissions = new OracleViewPermissions();
		// Stays empty when the group loop never starts, and is then reported again unchanged at
		// the end.
		String tablesDoNotHavePermissionFromDB = "";		
		// retOutput carries the text report under toReturn and the error map under dcErrors.
		// dcErrors uses the keys declared as constants above plus WarningForAlreadyAddedPDBs.
		Map<String, Object> retOutput = new HashMap<String, Object>();
		Map<String, String> dcErrors = new HashMap<String, String>();
		// Query groups whose query hit a socket read timeout on this poll's connection. Once two
		// groups have timed out, the rest of the poll is given up.
		Set<String> socketReadTimedOutTables = new LinkedHashSet<String>();
		// Query groups whose query was executed on this poll.
		Set<String> collectedThisPoll = new LinkedHashSet<String>();

		long dcStartTime = System.currentTimeMillis();

		// Parsed before the try, so a missing or non-numeric resourceid property throws to the
		// caller instead of being logged.
		int resourceid = Integer.parseInt(props.getProperty("resourceid"));
		String hostname = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		hostname = props.getProperty("host");

		String monitorType = props.getProperty("RESOURCETYPE");
		String filterRegex = props.getProperty("EffectiveDiscoveryFilterRegex", "");
		// Null when no filter regex is configured. Every row filter below checks for null and then
		// keeps all rows.
		DiscoveryFilters filter = discoveryFilter(filterRegex);
		Connection con = null;
		StringBuffer toReturn = new StringBuffer();
		Statement stmt = null;
		ResultSetMetaData rsMetaData = null;
		HashMap tableSpaceDetails = new HashMap();
		Vector queryVector, mapVector, queryOutput;
		boolean tableSpaceDCFlag = false;
		String sql = "";
		// These lists are filled by the SQL rewrite helpers and bound, in order, to the
		// placeholders those helpers add.
		List<String> errorsToIgnoreList = new ArrayList();
		List<String> backupsToIgnoreList = new ArrayList();
		List<String> ownersToIncludeList = new ArrayList();
		List<String> ownersFromIncludeOwnerList = new ArrayList();
		List<String> tempAndUndoTablespaceList = new ArrayList();
		List<String> schemasNotToInclude = new ArrayList();
		List servicesListForIncludeSessionStats = new ArrayList();
		List servicesListForExcludeSessionStats = new ArrayList();
		Vector rr;
		boolean isMigrationComplete = true;
		LinkedHashMap tableQueryMapTemp = new LinkedHashMap();
		boolean queryPermissionError = false;
		String queryPermissionErrorMessage = "Unable to execute the below Queries as the user specified does not have proper privileges :";
		boolean dbNotOpenError = false;
		// Separator of the scalar name=value lines in the report.
		String delimiter = "=";
		// Column separator for table sections. Because it contains '|', addRowsAndColumns replaces
		// any '|' found inside a value.
		String tableDelimiter = "\t|";

		// Global-config key holding the comma-separated ids of resources whose scheduled-jobs rows
		// still need the UpdatedPrimaryKey column.
		String migrationKey = "OraclePDB".equals(monitorType) ? "am.oracle.pdb.monitor.scheduledjobs.ismigrated" : "am.oracle.monitor.scheduledjobs.ismigrated";
		// Set when the connection is given up. It stops both the query loop of a group and the
		// group loop.
		boolean connectionLost = false;
		try {
			Properties resourceDetails = new Properties();
			resourceDetails.put("resourceId", resourceid);
			// One collection time is taken here and used by every insert, threshold event and
			// alert-log lookup of this poll.
			resourceDetails.put("collectiontime", System.currentTimeMillis());
			int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
			// Per-component enabled flags passed in by the caller. The group enable checks and the
			// tablespace consolidation read them.
			Properties dcComponentsStatus = (Properties) props.get("DCComponents");

			try {
				// The caller's connection. getData closes it in the finally block, and after a
				// socket read timeout it may be replaced by a new one from CheckAuthentication.
				con = (Connection) props.get("Connection");

				try {
					DBMajVersion = con.getMetaData().getDatabaseMajorVersion();
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
				}
			} catch (Exception exc) {
				AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, exc);
			}

			String oracleRACResID = null;
			boolean isRACNode = false;
			Integer existingCommonDataContainerResID = -1;
			Integer newCommonDataContainerResID = -1;
			boolean isNodeEvicted = false;
			boolean dcError = false;
			boolean standaloneOracleMonitor = true;
			boolean isRACCommonContainer = false;
			// RAC handling for server monitors. A null parent id means the backend lookup failed,
			// an empty one means a standalone monitor, and any other value makes this instance a
			// RAC member whose common data container is looked up. A member that is no longer a
			// RAC instance type is marked evicted and gets an error text, but dcError stays false,
			// so its groups still run.
			if (con != null) {
				// RAC handling applies only to Oracle DB servers, not to PDB monitors
				if(!"OraclePDB".equals(monitorType)){
					oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
					isRACNode = new OracleDBConnectionUtil().checkIfRACInstanceType(con, resourceid);
					if (oracleRACResID == null) {
						dcError = true;
					} else if (!"".equalsIgnoreCase(oracleRACResID)) {
						standaloneOracleMonitor = false;
						int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
						// A null container id from the backend is treated as a failed lookup and
						// stops collection.
						existingCommonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, racBaseid);
						if (existingCommonDataContainerResID == null) {
							dcError = true;
						} else if (!isRACNode) {
							newCommonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, true, false);
							if (newCommonDataContainerResID == null) {
								dcError = true;
							} else {
								isNodeEvicted = true;
								props.setProperty("error", "Please check if this RAC node is available in the Cluster");
							}
						} else {
							long collectiontime = (Long) resourceDetails.get("collectiontime");

							// For a live RAC node the container is checked and possibly moved. The
							// helper is told whether the current container is under maintenance at
							// this collection time.
							newCommonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, false, DataCollectionControllerUtil.underMaintenance(String.valueOf(existingCommonDataContainerResID), 2400, collectiontime, "ORACLE-DB-server"));

							if (newCommonDataContainerResID == null) {
								dcError = true;
							}
						}
					}
					// This error text is read by the error branch at the end of the outer if,
					// which writes the script_message lines.
					if (dcError) {
						props.setProperty("error", "Data collection failed due to Applications Manager backend database connectivity issues.");
					}
				}
			} else {
				// Without a connection, the error branch below reports the error text the caller
				// put into props.
				dcError = true;
			}

			AMLog.logOracleMonitorDebug("[OracleMonitoring getData] resourceid : " + resourceid
					+ ", isRACNode : " + isRACNode
					+ ", isNodeEvicted : " + isNodeEvicted
					+ ", dcError : " + dcError
					+ ", newCommonDataContainerResID : " + newCommonDataContainerResID
					+ ", existingCommonDataContainerResID : " + existingCommonDataContainerResID
					+ ", error : " + props.getProperty("error"));

			// One Statement serves every query without bind values. Its timeout is 60 seconds
			// unless oracleQueryTimeout holds a number; a bad number is logged and the default is
			// kept.
			if (con != null && !dcError) {
				stmt = con.createStatement();
				int oracleQueryTimeout = 60;
				try {
					oracleQueryTimeout = props.getProperty("oracleQueryTimeout") != null ? Integer.parseInt(props.getProperty("oracleQueryTimeout")) : oracleQueryTimeout;
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
				}
				stmt.setQueryTimeout(oracleQueryTimeout);
				// An Integer is compared with an int, so the value is unboxed. For a standalone
				// monitor it is -1 and this is false, which is why standaloneOracleMonitor is
				// checked beside it later.
				isRACCommonContainer = newCommonDataContainerResID == resourceid;
				if (!standaloneOracleMonitor && isRACNode) {
					// When the common container has moved to another node, the alerts of four
					// entities on the old container are deleted.
					if (monitorType.equals("ORACLE-DB-server") && !Objects.equals(existingCommonDataContainerResID, newCommonDataContainerResID)) {// No I18N
						// New common data container
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3028");
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3029");
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3030");
						FaultUtil.deleteAlertsForEntity(existingCommonDataContainerResID + "_3031");
					}
				}

				// Threshold settings are loaded before any group runs, because insertPolledData
				// raises events only for attribute ids present in configuredAttributes.
				getConfiguredAttributeList(resourceid, monitorType);
				if ("ORACLE-DB-server".equals(monitorType)) {
					tableQueryMapTemp = tableQueryMap;
				} else if ("OraclePDB".equals(monitorType)) {
					tableQueryMapTemp = tableQueryMapPDB;
				}
				// The permission-failure list stored by an earlier poll. It is carried over for
				// disabled and timed-out groups and reported again when the groups were not all
				// tried.
				tablesDoNotHavePermissionFromDB = DBUtil.getConfigurationDetails(String.valueOf(resourceid), "OraclePDB".equals(monitorType) ? "78687" : "75615");
				String tableName;

				Boolean collectDCNow;
				// The map stays the empty one created above for an unknown monitor type, and is
				// null for PDB monitors until the PDB maps are loaded; in both cases no group
				// runs.
				if (tableQueryMapTemp != null) {
					Iterator en = tableQueryMapTemp.keySet().iterator();
					// Groups run in file order, and the loop ends early when the connection is
					// lost.
					while (en.hasNext() && !connectionLost) {
						tableName = (String) en.next();
						collectDCNow = false;
						if ("ORACLE-DB-server".equals(monitorType)) {

							collectDCNow = this.oracleDCUtil.collectDataNow(dcComponentsStatus, tableName);
						} else if ("OraclePDB".equals(monitorType)) {
							collectDCNow = this.oracleDCUtil.collectDataNowForPDB(dcComponentsStatus, tableName);
						}
						// For a disabled group, tablespace groups check both TablespaceDetails and
						// TablespaceStatus. Other groups check the name from recordedGroupName, so
						// on 12 and later OracleAlertLogList is looked up as
						// OracleAlertLogListDiag.
						if(!collectDCNow) {
                            // Data collection is disabled for this group: carry over its recorded permission failures
                            try {
                            	if(StringUtils.isNotBlank(tablesDoNotHavePermissionFromDB)) {
	                            	if("TABLESPACESTATUS".equalsIgnoreCase(tableName) || "TABLESPACESTATUSWITHOUTAUTOEXTENSION".equalsIgnoreCase(tableName)){
	                            		if(OracleViewPermissions.isGroupRecorded(tablesDoNotHavePermissionFromDB, "TablespaceDetails")) {
	                            			tablesDoNotHavePermission.add("TablespaceDetails");
	                            		}
	                            		if(OracleViewPermissions.isGroupRecorded(tablesDoNotHavePermissionFromDB, "TablespaceStatus")) {
	                            			tablesDoNotHavePermission.add("TablespaceStatus");
	                            		}
	                            	}else {
	                            		String recordedName = recordedGroupName(tableName, DBMajVersion);
	                            		if(OracleViewPermissions.isGroupRecorded(tablesDoNotHavePermissionFromDB, recordedName)) {
	                            			tablesDoNotHavePermission.add(recordedName);
	                            		}
	                            	}
                            	}
							} catch(Exception e) {
								AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = "+resourceid+", Error while updating tablesDoNotHavePermission value. "+
										"tablesDoNotHavePermission="+String.join(", ", tablesDoNotHavePermission)+", tablesDoNotHavePermissionFromDB : "+tablesDoNotHavePermissionFromDB+", tableName="+tableName);
							}
                            continue;
                        }
                        //if static tables are already collected, then dont collect them again
                        if ("ORACLE-DB-server".equals(monitorType)) {
							// Static groups run once per resource. The flag is absent on the first
							// poll, so the group runs and the flag becomes "true". At the end of
							// the poll "true" turns into "false", and a "false" flag skips static
							// groups until collectData sets it back to "true".
							if (staticTablesHash != null) {
								String flag = (String) staticTablesHash.get(tableName);
								if (flag != null) {
									if (collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("false")) {
										continue;
									} else {
										collectstaticdata.put(resourceid, "true");
									}
								}
							}
                        } else if ("OraclePDB".equals(monitorType)) {
							if (staticTablesHashPDB != null) {
								String flag = (String) staticTablesHashPDB.get(tableName);
								if (flag != null) {
									// PDB monitors keep their flags in the OraclePDBMonitoring
									// map, with the same life cycle.
									if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("false")) {
										continue;
									} else {
										OraclePDBMonitoring.collectstaticdata.put(resourceid, "true");
									}
								}
							}
						}
						// Each query carries a version that selects it by DB version or role, and may carry a key
						// naming a global config flag that enables it
						queryVector = (tableQueryMapTemp.get(tableName) != null) ? (Vector) tableQueryMapTemp.get(tableName) : new Vector();
						// Holds one Vector of row Properties for each query that ran in this
						// group.
						queryOutput = new Vector();
						// Track which versions have been handled
						Set<String> versionsHandledByKey = new HashSet<String>();
						// For OracleBackupJobsStats with the RMAN-status setting on, queries
						// tagged Below12C are skipped and those tagged 12CAndAbove run on any
						// version.
						boolean useRmanStatus = "OracleBackupJobsStats".equals(tableName) && DBUtil.getGlobalConfigValueasBoolean("am.oracle.usermanstatus.in11g");
						String disableMonBackupType = DBUtil.getGlobalConfigValue("am.oracle.disbalemon.specificbackup");
						// Backup types to leave out, split on commas without trimming.
						// disableSpecificBackupType below is true only for the backup jobs group
						// with a non-empty setting.
						backupsToIgnoreList = Arrays.asList(disableMonBackupType.split(","));
						boolean monASMWithRedundancyLevel = DBUtil.getGlobalConfigValueasBoolean("am.oracle.monasm.withredundany.level"); //No I18N
						boolean disableSpecificBackupType = "OracleBackupJobsStats".equals(tableName) && !"".equals(disableMonBackupType); //No I18N
						boolean excludeIdleWaitSession = DBUtil.getGlobalConfigValueasBoolean("am.oracle.exclude.idlewaitses");
						// Schema names excluded from the plan details query, split on commas
						// without trimming and bound one per placeholder.
						schemasNotToInclude= Arrays.asList(DBUtil.getGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname").split(","));
						for (int i = 0; i < queryVector.size(); i++) {
							Map<String, String> queryDetails = (Map<String, String>) queryVector.elementAt(i);
							if (queryDetails == null) {
								continue;
							}

							// sql starts as the text from the file. The column list is looked up
							// with this unmodified text before any rewrite below.
							sql = (String) queryDetails.get("query");
                            // flush the services lists so that a previous query's services are not reused
                            servicesListForIncludeSessionStats.clear();
                            servicesListForExcludeSessionStats.clear();
                                                        // On a RAC node that is not the common data
                                                        // container, groups in confMOTablesList are skipped;
                                                        // the common data container handles those rows.
                                                        if (!standaloneOracleMonitor && !isRACCommonContainer && OracleDataCollectionUtil.confMOTablesList.contains(tableName)) {
                                                            continue;
                                                        }
							String version = (String) queryDetails.get("version");
							String queryKey = (String) queryDetails.get("key");
							String versionKeyForOverride = (version == null) ? "" : version;
							
							// versionsHandledByKey lets a keyed query override its version.
							// Example with A (key k, version 12CAndAbove) listed before B (no key,
							// same version): k true runs A and skips B, and k false skips A and
							// runs B. If B came first, B runs and A also runs when k is true,
							// since only a keyed query marks its version handled.
							if (queryKey != null && !queryKey.isEmpty()) {
								// Key column has property key to enable/disable the query execution
								if (versionsHandledByKey.contains(versionKeyForOverride)) {
									continue; // Skip if already handled this version with key
								}
								if (!DBUtil.getGlobalConfigValueasBoolean(queryKey)) {
									continue; // enable/disable the query execution by key check
								}
								versionsHandledByKey.add(versionKeyForOverride);
							} else {
								if (versionsHandledByKey.contains(versionKeyForOverride)) {
									continue; // Skip if already handled this version with key
								}
							}
							
							// Skip Logic : Filter out queries based on DB version and DB role
							boolean shouldSkipQuery = 
							(DBMajVersion >= 19 && version.equalsIgnoreCase("Below19C"))||
							 (DBMajVersion < 19 && version.equalsIgnoreCase("19CAndAbove"))||
							 (DBMajVersion >= 18 && version.equalsIgnoreCase("Below18C"))||
							 (DBMajVersion < 18 && version.equalsIgnoreCase("18CAndAbove"))||
							 (DBMajVersion >= 12 && version.equalsIgnoreCase("Below12C"))||
							 (useRmanStatus && version.equalsIgnoreCase("Below12C"))||
							 (!useRmanStatus && DBMajVersion < 12 && version.equalsIgnoreCase("12CAndAbove"))||
                                                         (tableName.equalsIgnoreCase("SESSIONWAITS") && excludeIdleWaitSession && version.equalsIgnoreCase("BASIC"))||
                                                         (!excludeIdleWaitSession && version.equalsIgnoreCase("EXCLUDEIDLEWAITSESSIONS"))||
							 (tableName.equalsIgnoreCase("OracleDiskGroups") && monASMWithRedundancyLevel && version.equalsIgnoreCase("BASIC"))||
							 (!monASMWithRedundancyLevel && version.equalsIgnoreCase("REDUNDANCY_LEVEL"))||
                                                         (DBMajVersion >= 10 && version.equalsIgnoreCase("9i"))||
                                                         (DBMajVersion < 10 && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION") || tableName.equalsIgnoreCase("DATABASESIZESTATISTICS")) && !version.isEmpty() && !version.matches("9i"))||
                                                         (toReturn.indexOf("dbRole=PRIMARY")!=-1 && version.equalsIgnoreCase("STANDBY"))||
                                                         ((toReturn.indexOf("dbRole=PHYSICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=LOGICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY")!=-1) && version.equalsIgnoreCase("PRIMARY"));
									
							// Version tags are matched case-insensitively. 19CAndAbove,
							// 18CAndAbove and 12CAndAbove run from that major version up, and the
							// Below tags run only below it. 9i runs only before 10. BASIC,
							// EXCLUDEIDLEWAITSESSIONS and REDUNDANCY_LEVEL follow their global
							// settings, and PRIMARY or STANDBY follow the dbRole already written
							// to toReturn. Example on version 19: Below19C and Below18C are
							// skipped and 18CAndAbove runs. An empty tag passes every test.
							if (shouldSkipQuery) {
								continue;
							}
							
							mapVector = new Vector();
							if ("ORACLE-DB-server".equals(monitorType)) {
								// Tablespace status without autoextension is skipped when autoextension is enabled for Oracle Server
								if (DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension") && tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
									continue;
								}
								// Column names come from queryMap, keyed by the file's SQL text. A
								// query missing there leaves mapVector null; the check below then
								// fails, is logged and skips the query.
								mapVector = (Vector) queryMap.get(sql);
							} else if ("OraclePDB".equals(monitorType)) {
								// Tablespace status without autoextension is skipped when autoextension is enabled for Oracle PDB Server
								if (DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension") && tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
									continue;
								}
								mapVector = (Vector) queryMapPDB.get(sql);
							}
							try {
								// A query that returns only AverageExecutions, or only
								// InvalidIndexesCount, runs only when its own component is
								// enabled, even when its group is enabled.
								if ((mapVector.size() == 1 && mapVector.elementAt(0).equals("AverageExecutions") && !this.oracleDCUtil.collectDataNow(dcComponentsStatus, "AVERAGEEXECUTIONS")) || (mapVector.size() == 1 && mapVector.elementAt(0).equals("InvalidIndexesCount") && !this.oracleDCUtil.collectDataNow(dcComponentsStatus, "InvalidIndexes"))) {
									continue;
								}
							} catch (Exception ex) {
								AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, ex);
								continue;
							}

							try {
								if (connectionLost) {
									break;
								}
								// Queries are skipped by SQL text or group name: scheduler, RMAN,
								// ASM and recovery-area views before 10, OracleRecoveryAreaUsage12
								// before 12, OracleAlertLogList before 11, and
								// OracleRecoveryAreaUsage on exactly 12.
								if ((DBMajVersion < 10 && (sql.indexOf("SCHEDULER_JOB_RUN_DETAILS") != -1
										|| sql.indexOf("SCHEDULER_JOBS") != -1
										|| sql.indexOf("SCHEDULER_RUNNING_JOBS") != -1
										|| sql.indexOf("V$RMAN_BACKUP_JOB_DETAILS") != -1 || sql.indexOf("V$ASM_DISK") != -1 || sql.indexOf("v$recovery_area_usage") != -1))
										|| (DBMajVersion < 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage12")) || (DBMajVersion < 11 && tableName.equals("OracleAlertLogList")) || (DBMajVersion == 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage"))) {
									continue;
								} else if (dbNotOpenError && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
									continue;
								} else if (DBMajVersion == 10 && tableName.equals("OracleRecoveryAreaUsage")) {
									// On version 10 the recovery-area group uses this replacement
									// SQL. Its columns are still named from the file's query, so
									// the select-list order has to match it.
									sql = "SELECT FILE_TYPE,NUMBER_OF_FILES,PERCENT_SPACE_RECLAIMABLE,PERCENT_SPACE_USED FROM v$flash_recovery_area_usage order by FILE_TYPE";
								}
								// v$appman_alertlog_ext
								if (sql.indexOf("v$appman_alertlog_ext") != -1 || sql.indexOf("V$DIAG_ALERT_EXT") != -1) {
									// The alert-log rewrite appends one MESSAGE_TEXT NOT LIKE
									// placeholder per ignored pattern and adds the pattern to
									// errorsToIgnoreList, which the execution step binds in the
									// same order.
									sql = getModifiedAlertLogQuery(sql, monitorType, resourceid, errorsToIgnoreList, resourceDetails, props);
								}
								// LongRunningQueries
								if ("ActiveLongRunningQueryDetails".equalsIgnoreCase(tableName) || "InActiveLongRunningQueryDetails".equalsIgnoreCase(tableName)) {
									// The setting is in minutes and the query gets seconds: 5
									// becomes 300.
									long longRunningQueryTime = Long.parseLong(DBUtil.getServerConfigValue("am.oracle.longrunningquery.time"));
									sql = sql.replace("%longRunningQueryTime%", (longRunningQueryTime * 60) + "");
								}
								//OracleSpecificStaleObjects
								if ("OracleStaleObjects".equalsIgnoreCase(tableName)) {
									// Owner filter: a non-empty include setting wins and builds
									// AND t.owner IN with one placeholder per entry; otherwise the
									// exclude setting builds NOT IN. Entries are split on
									// semicolons and trimmed. Example: exclude "SYS; SYSTEM" gives
									// NOT IN ( ?, ?) bound with SYS and SYSTEM. With neither
									// setting the marker becomes empty and the shared Statement
									// runs the query.
									ownersToIncludeList = new ArrayList<String>();
									ownersFromIncludeOwnerList = new ArrayList<String>();
									StringBuilder ownerCondition = new StringBuilder();
									 String includeOwnerValues = DBUtil.getServerConfigValue("am.oracle.includeowner");
									if (includeOwnerValues != null && includeOwnerValues.length() > 0) {
										List<String> includeOwnerList = Arrays.asList(includeOwnerValues.split(";"));
										ownerCondition.append(" AND t.owner IN (");
										for (int k = 0; k < includeOwnerList.size(); k++) {
											if (k > 0) {
												ownerCondition.append(",");
											}
											ownerCondition.append(" ?");
											ownersFromIncludeOwnerList.add(includeOwnerList.get(k).trim());
										}
										ownerCondition.append(")");
									} else {
										String ownerValues = DBUtil.getServerConfigValue("am.oracle.excludeowner");
										if (ownerValues != null && ownerValues.length() > 0) {
											List<String> ownerList = Arrays.asList(ownerValues.split(";"));
											ownerCondition.append("AND t.owner NOT IN (");
											for (int k = 0; k < ownerList.size(); k++) {
												if (k > 0) {
													ownerCondition.append(",");
												}
												ownerCondition.append(" ?");
												ownersToIncludeList.add(ownerList.get(k).trim());
											}
											ownerCondition.append(")");
										}
									}
									sql = sql.replace("%ownerCondition%", ownerCondition.toString());
									AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Stale Objects query for oracle running in " + resourceid + " is: " + sql);
								}
								if ("QueryExecutionPlanDetails".equalsIgnoreCase(tableName)) {
									sql = getModifiedPlanDetailsQuery(sql, tableName, schemasNotToInclude);
								}
								
								if ("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
									// Fills the time window, service filter and row limit markers,
									// and fills the two service lists that are bound below for
									// server monitors.
									sql = getModifiedBufferGetsDiskReadsQuery(sql, tableName, monitorType, resourceid, servicesListForIncludeSessionStats, servicesListForExcludeSessionStats);
								}
								
								if("OracleScheduledJobs".equalsIgnoreCase(tableName)) {
									// Appends the WHERE and ORDER BY tail chosen from the two
									// scheduled-jobs settings.
									sql = getModifiedJobQuery(sql, tableName, monitorType);
								}
                                                                // Inserts the INPUT_TYPE NOT IN filter, with one
                                                                // placeholder per backup type, before the ORDER BY.
                                                                if(disableSpecificBackupType){
                                                                    sql = getQueryToDisableSpecificBackupType(sql, backupsToIgnoreList);
                                                                }
							} catch (Exception e) {
								// A rewrite failure is logged, and the query still runs with the
								// SQL as rewritten so far.
								AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
							}

							// Timing starts just before execution, so the logged duration covers
							// only the query.
							long beforequery = System.currentTimeMillis();
							// v$appman_alertlog_ext
							try {
								// Queries whose rewrite added placeholders run as prepared
								// statements bound from the list filled by that rewrite. All
								// others run on the shared Statement.
								if (sql.indexOf("v$appman_alertlog_ext") != -1 || sql.indexOf("V$DIAG_ALERT_EXT") != -1) {
									ps = con.prepareStatement(sql);
									ps.setQueryTimeout(oracleQueryTimeout);
									for (int j = 0; j < errorsToIgnoreList.size(); j++) {
										ps.setString(j + 1, errorsToIgnoreList.get(j));
									}
									rs = ps.executeQuery();
								} else if (disableSpecificBackupType){
                                                                    ps = con.prepareStatement(sql);
                                                                    ps.setQueryTimeout(oracleQueryTimeout);
                                                                    for(int j=0;j<backupsToIgnoreList.size();j++){
                                                                        ps.setString(j+1, backupsToIgnoreList.get(j));
                                                                    }
                                                                    rs = ps.executeQuery();
                                                                }else if("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
                                                                	ps = con.prepareStatement(sql);
                                                                	ps.setQueryTimeout(oracleQueryTimeout);
                                                                	int index = 1;
                                                                	// Service filters are bound only for server
                                                                	// monitors, include values before exclude values.
                                                                	if(!"OraclePDB".equals(monitorType)) {
                                                                	if(servicesListForIncludeSessionStats.size() != 0 && servicesListForIncludeSessionStats != null) {
                                                                		for(int j = 0; j < servicesListForIncludeSessionStats.size(); j++) {
                                                                			ps.setString(index++, (String) servicesListForIncludeSessionStats.get(j));
                                                                		}
                                                                	}
                                                                	
                                                                	if(servicesListForExcludeSessionStats.size() != 0 && servicesListForExcludeSessionStats != null) {
                                                                		for(int j = 0; j < servicesListForExcludeSessionStats.size(); j++) {
                                                                			ps.setString(index++, (String) servicesListForExcludeSessionStats.get(j));
                                                                		}
                                                                	}                                                                    	
                                                                	}
                                                                	rs = ps.executeQuery();
                                                                } else if ("OracleStaleObjects".equalsIgnoreCase(tableName) && (!ownersToIncludeList.isEmpty() || !ownersFromIncludeOwnerList.isEmpty())) {
									ps = con.prepareStatement(sql);
									ps.setQueryTimeout(oracleQueryTimeout);
									// Each rewrite fills only one of the two owner lists, so the
									// placeholders are bound from whichever list holds values.
									int paramIndex = 1;
									for (int j = 0; j < ownersToIncludeList.size(); j++) {
										ps.setString(paramIndex++, ownersToIncludeList.get(j));
									}
									for (int j = 0; j < ownersFromIncludeOwnerList.size(); j++) {
										ps.setString(paramIndex++, ownersFromIncludeOwnerList.get(j));
									}
									rs = ps.executeQuery();
								} else if ("QueryExecutionPlanDetails".equalsIgnoreCase(tableName) && DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")) {
									// Bound only when the exclude setting exists, the same
									// condition under which the rewrite added the placeholders.
									ps = con.prepareStatement(sql);									
									for (int j = 0; j < schemasNotToInclude.size(); j++) {
										ps.setString(j + 1, (String) schemasNotToInclude.get(j));
									}
									rs = ps.executeQuery();
								} else {
									// Queries without placeholders share the one Statement and its
									// timeout.
									rs = stmt.executeQuery(sql);
								}

								long querytime = System.currentTimeMillis() - beforequery;

                                // The name is recorded as collected as soon as the query returns,
                                // so keepTimedOutGroupsAsRecorded will not carry an old permission
                                // failure over for it.
                                collectedThisPoll.add(recordedNameForQuery(tableName, sql, DBMajVersion));

								// Queries taking over 10 seconds are logged at debug level and
								// faster ones at info. Tablespace groups also log the version and
								// key of the query.
								if (querytime > 10000) {
									if ((!tableName.equalsIgnoreCase("TABLESPACESTATUS"))&&(!tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
										AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " while excuting this query: " + sql);
									} else {
										AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " [Version: " + version + ", Key: " + (queryKey != null ? queryKey : "none") + "] while excuting this query: " + sql);
									}
								} else {
									if ((!tableName.equalsIgnoreCase("TABLESPACESTATUS"))&&(!tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
										AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " while excuting this query: " + sql);
									} else {
										AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Query execution in the oracle server took " + (querytime / 1000) + " seconds for the oracle running in " + hostname + " at port: " + props.getProperty(
												"port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " for Table: " + tableName + " [Version: " + version + ", Key: " + (queryKey != null ? queryKey : "none") + "] while excuting this query: " + sql);
									}
								}

							} catch (Exception e) {
								// Failures are sorted by message text. A database that is not open
								// ends the group. Permission refusals are recorded for the report.
								// Socket and connection errors may end the poll. SQL timeouts are
								// noted and the next query runs. Anything else just moves on to
								// the next query.
								String error = e.getMessage();
								AMLog.logOracleMonitorError("[OracleMonitoring getData] Query execution failed for oracle running in " + hostname + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty(
										"instance") + " with ResourceID " + resourceid + ", for user name: " + props.getProperty("username") + " while excuting this query: " + sql + " with an error message: " + error, e);
								// ORA-01219 marks the database not open: later tablespace groups
								// are skipped, tablespace consolidation is skipped, and permission
								// refusals are no longer recorded. The break leaves this group's
								// remaining queries.
								if (error.indexOf("ORA-01219") != -1) {
									dbNotOpenError = true;
									dcErrors.put("DBNOTOPENERROR", "DBNOTOPENERROR"); // No I18N
									break;
								} else if (OracleDBConnectionUtil.isPermissionError(error) && dbNotOpenError)
								{
									// While the database is not open, a refusal is only logged,
									// not recorded as a missing privilege.
									AMLog.logOracleMonitorInfo("[OracleMonitoring getData] RESOURCEID = " + resourceid + ", " + tableName + " was refused while the database is not open");
								} else if (OracleDBConnectionUtil.isPermissionError(error)) {
									// The refused SQL is HTML-encoded and appended to the
									// permission message, together with the declared views of the
									// query when there are any. error now holds this fragment, so
									// the connection checks below no longer see the driver
									// message.
									queryPermissionError = true;
									error = "<br>" + AMSecurityUtil.encodeHTML(sql);
                                    // The recorded name is the one recordedNameForQuery gives, so
                                    // TABLESPACESTATUS is recorded as TablespaceStatus or
                                    // TablespaceDetails.
                                    String permName = recordedNameForQuery(tableName, sql, DBMajVersion);
                                    tablesDoNotHavePermission.add(permName);
                                    String declaredViews = viewPermissions.recordDeclaredViews(permName, queryDetails.get("views"));
                                    if(!declaredViews.isEmpty()) {
										error += "<br>"+FormatUtil.getString("am.webclient.oracle.views.maylackpermission")+" : "+AMSecurityUtil.encodeHTML(declaredViews);
                                    } else {
                                    	AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid + ", " + permName+" was refused but none of its declared objects was : views = "+queryDetails.get("views"));
                                    }
									queryPermissionErrorMessage = queryPermissionErrorMessage + error;
								}

								// Socket read timeout: the connection is always closed and removed
								// from props. With the retry setting on, the group is listed under
								// DBSOCKETREADTIMEOUT and left out of this poll, and a new
								// connection and Statement replace the old ones; the second
								// timed-out group ends the poll. Example: a timeout in OracleUsers
								// reconnects and skips OracleUsers, and a later one in
								// OracleProcess stops collection. With the setting off, the poll
								// ends at once.
								if (error.indexOf("Socket read timed out") != -1) {
									long querytime = System.currentTimeMillis() - beforequery;
									AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution socket read timed out after " + (querytime / 1000) + " seconds with resourceid:" + resourceid + " for queryGroup: " + tableName + " while excuting this query: " + sql);
									AMLog.logOracleMonitorError("[OracleMonitoring getData] Query execution failed for oracle running in " + hostname + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty(
											"instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + ", oracle.retryquery.on.socketreadtimedout.error is enabled, so the connection is opened again and this query group is left out of this poll rather than the query being run again, while excuting this query: " + sql + " with an error message: " + error, e);
									props.remove("Connection");
									if (con != null) {
										try {
											con.close();
										} catch (Exception e1) {
											AMLog.logOracleMonitorError("", e1);
										}
										con = null;
									}
									if (DBUtil.getGlobalConfigValueasBoolean("oracle.retryquery.on.socketreadtimedout.error")) {
										socketReadTimedOutTables.add(tableName);
										dcErrors.put("DBSOCKETREADTIMEOUT", String.join(",", socketReadTimedOutTables));
										// Two groups have timed out, so the poll stops here
										// without reconnecting.
										if (socketReadTimedOutTables.size() >= 2) {
											connectionLost = true;
                                        	AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid + ", " + socketReadTimedOutTables.size() + " query group(s) timed out on the socket, so the rest of this poll is given up : " + String.join(",", socketReadTimedOutTables)); // No I18N
											break;
										}
										try {
											// The properties returned by CheckAuthentication are
											// merged into props, and the new connection is read
											// from the Connection key. When that key holds no
											// connection, the poll stops.
											Properties dcProps = new OracleDataCollector().CheckAuthentication(props);
											props.putAll(dcProps);
											con = (Connection) props.get("Connection");
											if (con == null) {
											    connectionLost = true;
												AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Socket read timed out for queryGroup: " + tableName + " with resourceid:" + resourceid + " and the connection could not be opened again, so the data collection is stopped for this poll.");
												break;
											}
											if (stmt != null) {
												try {
													stmt.close();
												} catch (Exception e1) {
												}
											}
											// The old Statement belongs to the closed connection,
											// so a new one with the same timeout is created on the
											// new connection.
											stmt = con.createStatement();
											stmt.setQueryTimeout(oracleQueryTimeout);
											AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Socket read timed out for queryGroup: " + tableName + " with resourceid:" + resourceid + ". The connection is opened again and this query group is left out of this poll.");
										} catch (Exception exc) {
										    connectionLost = true;
											AMLog.logOracleMonitorError("[OracleMonitoring getData] Socket read timed out for queryGroup: " + tableName + " with resourceid:" + resourceid + " and the connection could not be used again : " + exc.getMessage(), exc);
											break;
										}
										if (rs != null) {
											try {
												rs.close();
											} catch (Exception e1) {
											}
											rs = null;
										}
										if (ps != null) {
											try {
												ps.close();
											} catch (Exception e1) {
											}
											ps = null;
										}
										// The break leaves the group's remaining queries. The
										// check after the query loop then skips the group, because
										// it is in socketReadTimedOutTables.
										break;
									} else {
										// Retry disabled: stop the whole collection on a socket read timeout
										connectionLost = true;
										dcErrors.put("DBSOCKETREADTIMEOUT", tableName);
										break;
									}
								} else if (error.indexOf("Closed") != -1 || error.indexOf("IO Error: Connection timed out") != -1 || error.indexOf("Connection reset") != -1
										|| (error.indexOf("ORA-02392") != -1 && e.toString().indexOf("exceeded session limit") != -1)) {
									// Closed connections, connection timeouts, resets and the
									// session-limit error end the poll. They are reported under
									// the same DBSOCKETREADTIMEOUT key with the group name.
									connectionLost = true;
									dcErrors.put("DBSOCKETREADTIMEOUT", tableName);
									break;
								} else if (error.indexOf("ORA-01013") != -1 && e.toString().indexOf("java.sql.SQLTimeoutException") != -1) {
									long querytime = System.currentTimeMillis() - beforequery;
									// SQL timeouts are appended to a comma-separated list, for
									// example "OracleUsers,TABLESPACESTATUS", and the next query
									// of the group still runs.
									dcErrors.put("DBSQLTIMEOUT", dcErrors.get("DBSQLTIMEOUT") == null ? tableName : dcErrors.get("DBSQLTIMEOUT") + "," + tableName);
									AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DBSQLTIMEOUT :: Query execution timed out due to ORA-01013 error after " + (querytime / 1000) + " seconds with resourceid:" + resourceid + " for queryGroup: " + tableName + " while excuting this query: " + sql);
									continue;
								}

								// Other failures close the result set and statement of this query
								// and move on to the next query.
								if (rs != null) {
									try {
										rs.close();
									} catch (Exception e1) {
									}
									rs = null;
								}

								if (ps != null) {
									try {
										ps.close();
									} catch (Exception e1) {
									}
									ps = null;
								}
								continue;
							}

							// The metadata gives the column types that decide the number
							// formatting below.
							rsMetaData = rs.getMetaData();
							String value;
							rr = new Vector();
                            // Filled per row with the values the discovery filter matches on. It
                            // is created once per query, and its keys are overwritten row by row.
                            HashMap<String, String> attributeValues = new HashMap<String, String>();
							String jobName = "";
                            try {
                            	// Looks up this resource's id in the migration list. Example:
                            	// "101, 205" with resource 205 is pending, so isMigrationComplete
                            	// is false and each job row gets UpdatedPrimaryKey. A single value
                            	// without commas is compared whole after trimming.
                            	if (tableName.equalsIgnoreCase("OracleScheduledJobs")) {
                            		String resourceIdStr = String.valueOf(resourceid);
                            		String migrationPendingResids = DBUtil.hasGlobalConfigValue(migrationKey) ? DBUtil.getGlobalConfigValue(migrationKey) : "";
                            		boolean migrationPending = false;
                            		if (migrationPendingResids != null && !migrationPendingResids.trim().isEmpty()) {
                            			String trimmedResids = migrationPendingResids.trim();
                            			if (trimmedResids.contains(",")) {
                            				String[] residArray = trimmedResids.split(",");
                            				for (String resid : residArray) {
                            					if (resid != null && resid.trim().equals(resourceIdStr)) {
                            						migrationPending = true;
                            						break;
                            					}
                            				}
                            			} else {
                            				migrationPending = trimmedResids.equals(resourceIdStr);
                            			}
                            		}
                            		isMigrationComplete = !migrationPending;
                            	}
							} catch (Exception e) {
								e.printStackTrace();
							}
							while (rs.next()) {
								Properties pp = new Properties();
								// Tablespace rows: names of TEMPORARY or UNDO tablespaces are
								// collected for alarm removal when the matching setting is on and
								// the query is the one with the tablespace marker. This happens
								// before the discovery filter runs, so a tablespace the filter
								// rejects is still collected. Rows the filter rejects are dropped.
								if(tableName.equalsIgnoreCase("TABLESPACESTATUS") || (tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION"))) {
									// Get the contents attribute Value from "contents" column
									String contents = rs.getString("contents");
									// Checks for related Disable Alert global value
									boolean disableTempTablespaceAlert = DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert");
									boolean disableUndoTablespaceAlert = DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableUndoTablespace.alert");
                                    int queryIndex = sql.indexOf("SELECT tablespace_name, contents,");
									// Collects temporary tablespaces when their alert is disabled
									if (queryIndex != -1 && disableTempTablespaceAlert && "TEMPORARY".equalsIgnoreCase(contents)) {
										tempAndUndoTablespaceList.add(rs.getString(1));
									}
									// Collects undo tablespaces when their alert is disabled
									if (queryIndex != -1 && disableUndoTablespaceAlert && "UNDO".equalsIgnoreCase(contents)) {
										tempAndUndoTablespaceList.add(rs.getString(1));
									}
									attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[0], rs.getString("tablespace_name"));
									attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[1], rs.getString("contents"));
									if (filter != null && !filter.doesDiscoveryPatternMatches("TABLESPACE", attributeValues)) {
										continue;
									}
								}
							    if(tableName.equalsIgnoreCase("OracleScheduledJobs")) {
							    	// The job name column is job_name for server monitors and
							    	// jobname for PDB monitors; any other type gets an empty name.
							    	jobName = "ORACLE-DB-server".equals(monitorType)?rs.getString("job_name"):"OraclePDB".equals(monitorType)?rs.getString("jobname"):"";
							    	String jobOwner = rs.getString("owner");
							    	String jobNameForFilter = jobName;
							    	// The owner prefix is removed for filter matching only: owner
							    	// HR and job HR_NIGHTLY are matched as NIGHTLY.
							    	if (jobOwner != null && jobName.startsWith(jobOwner + "_")) {
							    		jobNameForFilter = jobName.substring(jobOwner.length() + 1);
							    	}
							    	attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[2], jobNameForFilter);
							    	attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[3], rs.getString("currentstate"));
                                    if (filter != null && !filter.doesDiscoveryPatternMatches("SCHEDULEDJOBS", attributeValues)) {
										continue;
									}
							    }
                                if (tableName.equalsIgnoreCase("OracleUsers")) {
                                    attributeValues.put(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS[4], rs.getString("USERNAME")); //No i18N
                                    if (filter != null && (!filter.doesDiscoveryPatternMatches("USERS", attributeValues))) { //No i18N
                                        continue;
                                    }
                                }
								// Column names from the file are paired with result columns by
								// position, the i-th name with column i+1, so the order of names
								// must match the select list.
								for (int index = 0; index < mapVector.size(); index++) {
									String mapName = (String) mapVector.elementAt(index);
									value = rs.getString(index + 1);
									String columnTypeName = rsMetaData.getColumnTypeName(index + 1);
									int columnType = rsMetaData.getColumnType((index + 1));
									
									// NUMERIC values with a decimal point are rounded half up to
									// two places: "3.14159" becomes "3.14", "2.005" becomes "2.01"
									// and "3.10" becomes "3.1". If BigDecimal cannot parse the
									// value, it is rounded to a whole number instead.
									if (Types.NUMERIC == columnType && value != null && (value.indexOf(".") != -1)) {
										try {
											BigDecimal instance = new BigDecimal(value);
											instance = instance.setScale(2, RoundingMode.HALF_UP);
											value = String.valueOf(instance.doubleValue());
										} catch (Exception e) {
											double val = Double.parseDouble(value);
											long convertedVal = Math.round(val);
											value = String.valueOf(convertedVal);
										}
									} else if(columnTypeName != null && columnTypeName.equals("NUMBER") && value != null){
											// Other NUMBER columns are rounded to a whole number,
											// for example "7.6" becomes "8". A NUMERIC value
											// without a decimal point also takes this branch.
											double val = Double.parseDouble(value);
											long convertedVal = Math.round(val);
											value = String.valueOf(convertedVal);
									}else if (columnTypeName != null && columnTypeName.equals("VARCHAR2")) {
										// An empty VARCHAR2 value is read again as raw bytes and
										// decoded as UTF-8. If the bytes are null, the value stays
										// as it was.
										if (value == null || value.isEmpty()) {
											byte[] bytes = rs.getBytes(index + 1);
											if(bytes != null){
												value = new String(bytes, StandardCharsets.UTF_8);
											}
										}
									}
									// A null Error column of the archive destination details means there are no errors; show "No Errors" so it differs from blank values
									if (value == null && "OracleArchiveDestDetails".equals(tableName) && "Error".equalsIgnoreCase(mapName)) {
										value = "No Errors";
									}
									// Null values end up as empty strings, which addRowsAndColumns
									// writes as "-".
									if (value == null) {
										value = "";
									}

									if ("OracleScheduledJobs".equals(tableName)) {
										if (!isMigrationComplete) {
											pp.put("UpdatedPrimaryKey", jobName);
										}
										// The display name is the job name after its first
										// underscore, trimmed: "HR_NIGHTLY" shows as "NIGHTLY". A
										// name without an underscore is kept whole.
										pp.put("display name", jobName.substring(jobName.indexOf('_') + 1).trim());
									}
									pp.put(mapName, value);
								}
								
								// Each row becomes one Properties keyed by the file's column
								// names.
								rr.add(pp);
							}
							// The rows of this query are added as one element even when empty; the
							// empty checks after the query loop rely on this.
							queryOutput.add(rr);

							if (rs != null) {
								try {
									rs.close();
								} catch (Exception e) {
								}
								rs = null;
							}

							if (ps != null) {
								try {
									ps.close();
								} catch (Exception e) {
								}
								ps = null;
							}
						}
						// Connection loss inside the query loop also ends the group loop, and this
						// group's rows are not processed.
						if(connectionLost) {
							break;
						}
						// A group left out after a socket read timeout is not processed, even for
						// queries that returned rows before the timeout.
						if(socketReadTimedOutTables.contains(tableName)) {
							continue;
						}
						// An empty group is dropped when any SQL timeout has happened so far in
						// this poll, or when the group name was refused.
						if (((queryOutput.isEmpty()) || ((queryOutput.size() == 1) && (((Vector) queryOutput.get(0)).isEmpty()))) && (dcErrors.get("DBSQLTIMEOUT") != null || tablesDoNotHavePermission.contains(tableName))) {
							continue;
						}

						// An empty result from a group not listed in the pattern below is dropped.
						// Listed groups go on, so their table sections are written even with no
						// rows.
						if (((queryOutput.isEmpty()) || ((queryOutput.size() == 1) && (((Vector) queryOutput.get(0)).isEmpty())))) {
							// LOCKSTATICS Disable Global Condition
							if (this.oracleDCUtil.getGlobalDisableDataCollection(monitorType, "LOCKANDWAITS") && tableName.equals("LOCKSTATICS")) {
								// With lock collection globally disabled and LOCKSTATICS empty,
								// clearAlarmsofLocks clears the lock alarm.
								clearAlarmsofLocks(resourceid, monitorType, (Long) resourceDetails.get("collectiontime"));
							}
							if (!tableName.matches("OracleAlertLogList|OracleUsers|OracleProcess|OracleInvalidObjects|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION|OracleScheduledJobs|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap|ActiveLongRunningQueryDetails|InActiveLongRunningQueryDetails|QueryExecutionPlanDetails|OracleStaleObjects")) {
								continue;
							}
						}
						try {
							// Groups are dispatched by name. Scalar groups become name=value
							// lines, PGA and similar groups go to getNameVsValues, and configured
							// table groups become table sections. Tablespace groups are merged for
							// later consolidation, REDOPERFORMANCE is turned into ratios, and
							// every other group is inserted into local tables with thresholds.
							if (tableName.matches("INSTANCEDETAILS|SGADETAILS|JAVAPOOL|SGASTATUS|INSTANCESTATUS|REDODETAILS|DATABASESIZESTATISTICS|SESSIONSTATUS")) {
								iterateAndAddColumns(queryOutput, toReturn, delimiter, resourceid);
								// INSTANCEDETAILS decides the standby state from text already in
								// toReturn. A standby control file with a standby role sets
								// DBNOTOPENONSTANDBY, and dbNotOpenError stays true only when
								// openMode=MOUNTED is present, which then skips the tablespace
								// groups.
								if (tableName.equals("INSTANCEDETAILS")) {
									if (toReturn.indexOf("controlFileType=STANDBY") != -1 && (toReturn.indexOf("dbRole=PHYSICAL STANDBY") != -1 || toReturn.indexOf("dbRole=LOGICAL STANDBY") != -1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY") != -1)) // No I18N
									{
										dcErrors.put("DBNOTOPENONSTANDBY", "DBNOTOPENONSTANDBY"); // No I18N
										dbNotOpenError = true;
										if (toReturn.indexOf("openMode=MOUNTED") == -1) {
											dbNotOpenError = false;
										}
									}
								}
							} else if (tableName.matches("PGA_STATS|OracleRPODetails|OracleBackUpJobsCount")) {
								this.oracleDCUtil.getNameVsValues(queryOutput, toReturn, delimiter);
							} else if (OracleDataCollectionUtil.confTablesList.contains(tableName) || ("OraclePDB".equals(monitorType) && OracleDataCollectionUtil.confTablesListSpecificToPDB.contains(tableName))) {
								// On RAC nodes other than the common container, groups in
								// confMOTablesList produce no section, matching the skip before
								// their queries.
								if(!(!standaloneOracleMonitor && !isRACCommonContainer && OracleDataCollectionUtil.confMOTablesList.contains(tableName))) { // not inserting rows if pdb/common data is not added
									addRowsAndColumns(queryOutput, toReturn, tableDelimiter, tableName, resourceDetails, monitorType, isMigrationComplete);
								}
							} else if (tableName.matches("TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION") && !dbNotOpenError) {
								// The flag is set even on RAC nodes that merge nothing; only the
								// consolidation below checks the node kind again.
								tableSpaceDCFlag = true;
								if (standaloneOracleMonitor || isRACCommonContainer) { // if standalone or isRACCommon
									// Rows of both tablespace queries are merged by tablespace
									// name, so one entry holds the status and detail columns
									// together.
									combineQueryValues(queryOutput, tableSpaceDetails, "tableSpaceName", resourceid);
								}
							} else if ("REDOPERFORMANCE".equals(tableName)) {
								calculateUsingRawValues(queryOutput, toReturn, delimiter, tableName, resourceDetails);
							} else {
								iterateAndInsertData(queryOutput, resourceDetails, monitorType, tableName, resourceid);
							}
						} catch (Exception e) {
							AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
						}
					}

					// Tablespace data is consolidated only for a standalone monitor or the RAC common data container
					groupsWereTried = true;
                    if (!socketReadTimedOutTables.isEmpty()) {
                        AMLog.logOracleMonitorDebug("[OracleMonitoring getData] resourceid:" + resourceid + " ::"
                                + " Query group(s) left out of this poll because of a socket read timeout : " + socketReadTimedOutTables);
                    }
					String dcSocketErrorTableName = dcErrors.get("DBSOCKETREADTIMEOUT") == null ? "" : dcErrors.get("DBSOCKETREADTIMEOUT"); // No I18N
					String dcTimeOutErrorTableName = dcErrors.get("DBSQLTIMEOUT") == null ? "" : dcErrors.get("DBSQLTIMEOUT"); // No I18N
					// Tablespaces are consolidated only if a tablespace group ran and no
					// tablespace group is named in the socket timeout or SQL timeout lists.
					// Example: DBSQLTIMEOUT "OracleUsers,TABLESPACESTATUS" blocks consolidation,
					// and the tablespace availability alarms are then cleared below.
					boolean consolidateTablespaceData = (tableSpaceDCFlag && dcSocketErrorTableName.indexOf("TABLESPACESTATUS") == -1 && dcTimeOutErrorTableName.indexOf("TABLESPACE") == -1); 
					
					// Consolidation also needs a standalone monitor or the RAC common container,
					// an open database, and an enabled tablespace component for either monitor
					// type.
					if ((standaloneOracleMonitor || isRACCommonContainer) && dcComponentsStatus != null && !dbNotOpenError && consolidateTablespaceData && ((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || (dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus")))) {
						// The temporary and undo lookups only update the sizes of tablespaces
						// already merged from the status queries, so they must run before the
						// section is written.
						getTemporaryTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);
						getUndoTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);
						// Writes the merged tablespaces as one TableSpace section in the
						// configured column order.
						getConsolidatedData(tableSpaceDetails, toReturn, tableDelimiter, "TableSpace", monitorType, resourceid);
					}
					// The permission message lists, as HTML fragments, every query refused in this
					// poll.
					if (queryPermissionError) {
						toReturn.append("script_message=" + queryPermissionErrorMessage + "\n");
					}
					// Tablespace availability alarms are cleared when the database is not open or
					// consolidation did not happen. This requires an enabled tablespace component
					// and alerts not suppressed for maintenance.
					if (dbNotOpenError || (dcComponentsStatus != null && !consolidateTablespaceData)) {
						if (((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || (dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus"))) && !AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceid))) {
							clearTablespaceAlarmsForNotOpen(String.valueOf(resourceid), monitorType);
						}
					}

					// When temp or undo alerts are disabled, the alarm settings of the collected
					// temp and undo tablespaces are removed.
					if (DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert") || DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableUndoTablespace.alert")) {
						if (!tempAndUndoTablespaceList.isEmpty()) {
							removeTempTablespaceAlarmConfiguration(String.valueOf(resourceid), tempAndUndoTablespaceList, monitorType);
						}
					}
					conftable.put(resourceid, resourceid);
					if ("ORACLE-DB-server".equals(monitorType)) {
						// A resource without a static flag is marked "false" here, so from now on
						// its static groups are treated as collected.
						if (!collectstaticdata.containsKey(resourceid)) {
							collectstaticdata.put(resourceid, "false");
						}
					} else if ("OraclePDB".equals(monitorType)) {
						if (!OraclePDBMonitoring.collectstaticdata.containsKey(resourceid)) {
							OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
						}
					}
					// PDB monitors and RAC nodes that are not the container always report Non-CDB.
					String dbType = "Non-CDB";
					// PDB discovery and the isCDB check run for Oracle DB Server from version 12, standalone or RAC common container only
					if ("ORACLE-DB-server".equals(monitorType) && DBMajVersion >= 12 && (isRACCommonContainer || standaloneOracleMonitor)) {
						// When isCDB differs from the last poll's value, the monitor's argument
						// table row is updated with the new value.
						if (!props.getProperty("isCDB").equalsIgnoreCase(props.getProperty("isCDBValueInLastPoll"))) {
							PreparedStatement pstmt = null;
							try {
								String cdb = props.getProperty("isCDB");
								pstmt = AMConnectionPool.getPreparedStatement("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("isCDB") + "= ? where RESOURCEID= ?"); // No I18N
								pstmt.setString(1, cdb);
								pstmt.setInt(2, resourceid);
								AMConnectionPool.executeUpdateStmt(pstmt);
							} catch (Exception e) {
								AMLog.logOracleMonitorError("", e);
							} finally {
								AMConnectionPool.closePreparedStatement(pstmt);
							}
						}
						// isCDB equal to "yes", in any letter case, makes this a CDB.
						dbType = "yes".equalsIgnoreCase(props.getProperty("isCDB")) ? "CDB" : "Non-CDB";

						// PDB discovery runs only for a CDB, with no socket timeout or connection
						// loss in this poll, and with discoverPDB set to yes.
						if ("CDB".equalsIgnoreCase(dbType) && dcErrors.get("DBSOCKETREADTIMEOUT") == null) {
							// Do PDB discovery if discoverPDB is enabled
							if ("yes".equalsIgnoreCase(props.getProperty("discoverPDB"))) {
								// Refresh the cached services of each PDB of this resource
								OracleDBConnectionUtil.setResourceIDVsServices(resourceid, con);
								// The section lists PDBs that are not yet monitored as child
								// resources, one pipe-separated row per PDB under the header line
								// below.
								ResultSet rsMultitenant = null;
								try {
									toReturn.append("<--childresource OraclePDB starts-->\n");
									String pdbList = "";
									List<String> tempList = new ArrayList<String>();
									int oraclePDBBaseId = NewMonitorUtil.getBaseId("OraclePDB");
									String host = props.getProperty("host");
									int port = Integer.parseInt(props.getProperty("port"));
									int oracleSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
									// Parsed again without a fallback; a missing value throws into
									// the catch, which still closes the section.
									oracleQueryTimeout = Integer.parseInt(props.getProperty("oracleQueryTimeout"));
									String pdbName, pdbInstanceName;
									boolean isPDBAlreadyAdded = false;
									long oracleMonitorResourceID, oraclePDBMonitorResourceID;
									toReturn.append("Resource Name|Display Name|@Argument-host|@Argument-instance|@Argument-port|@Argument-oracleSocketTimeout|@Argument-oracleQueryTimeout|@Argument-allowEdit\n");
									// Returns one row per PDB with con_id above 2, taking the
									// earliest-created active service name as the instance name.
									rsMultitenant = stmt.executeQuery("SELECT pdbName, instanceName FROM (SELECT p.NAME AS pdbName, s.name as instanceName, s.creation_date AS earliest_creation_time, ROW_NUMBER() OVER (PARTITION BY p.con_id  ORDER BY s.creation_date ASC) AS rn FROM v$active_services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID WHERE s.con_id > 2) WHERE rn = 1");
									while (rsMultitenant.next()) {
										pdbName = rsMultitenant.getString("pdbName");
										pdbInstanceName = rsMultitenant.getString("instanceName");
										// A PDB counts as already added if any of its services
										// matches an existing server monitor on the same host and
										// port. Each match adds the instance name and monitor id
										// to the warning lists.
										isPDBAlreadyAdded = false;
										if (DBUtil.resourceIDVsServices.containsKey(resourceid)) {
											Map<String, ArrayList<String>> pdbVsServices = DBUtil.resourceIDVsServices.get(resourceid);
											ArrayList<String> servicesList = pdbVsServices.get(pdbName);					
											ListIterator<String> it = (servicesList != null) ? servicesList.listIterator() : (new ArrayList<String>()).listIterator();
											while (it.hasNext()) {
												String serviceName = it.next();
												oracleMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdbName, serviceName, port, baseid);
												if (oracleMonitorResourceID != -1) {
													isPDBAlreadyAdded = true;
													if (pdbList.length() >= 1) {
														pdbList += ",";
													}
													pdbList += pdbInstanceName;
													tempList.add(String.valueOf(oracleMonitorResourceID));
												}
											}
										}
										if (!isPDBAlreadyAdded) {
											// Otherwise the PDB is written out only when no PDB
											// monitor exists for it yet.
											oraclePDBMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdbName, null, port, oraclePDBBaseId);
											if (oraclePDBMonitorResourceID == -1) {
												toReturn.append(pdbName).append("|").append(pdbName).append("|").append(host).append("|");
												toReturn.append(pdbInstanceName).append("|").append(port).append("|").append(oracleSocketTimeout).append("|");
												toReturn.append(oracleQueryTimeout).append("|").append("false").append("\n");
												AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Adding Oracle PDB instance for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", pdbName : " + pdbName + ", instanceName : " + pdbInstanceName + ", port : " + props.getProperty("port"));
											}
										}
									}
									String errorMessage = null;
									// Already-added PDBs are reported as a warning under
									// WarningForAlreadyAddedPDBs, naming them and the monitors
									// that hold them.
									if (tempList.size() > 0) {
										errorMessage = FormatUtil.getString("am.webclient.oracle.pdb.already.exists.error", new String[] { pdbList, DBUtil.getDisplaynameforResourceID(FormatUtil.join(tempList, ","), true) });
										dcErrors.put("WarningForAlreadyAddedPDBs", errorMessage);
									}
									toReturn.append("<--childresource OraclePDB ends-->\n");
								} catch (Exception e) {
									AMLog.logOracleMonitorError("[OracleMonitoring getData] Error while adding Oracle PDB instance for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", port : " + props.getProperty("port") + ", Message => " + e.getMessage(), e);
									// The end marker is written on failure too, so the section is
									// always closed.
									toReturn.append("<--childresource OraclePDB ends-->\n");
								} finally {
									if (rsMultitenant != null) {
										try {
											rsMultitenant.close();
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}
					// The dbType line is written on every pass through this branch: Non-CDB unless
					// the check above found a CDB.
					toReturn.append("dbType" + delimiter + dbType + "\n");

					// Checking MO template of RAC nodes
					if (!standaloneOracleMonitor && isRACNode) {
						// RAC nodes map the container's common child resources to this node and to
						// the RAC.
						checkAndUpdateCommonChildMOs(resourceid, newCommonDataContainerResID.longValue(), monitorType, DBServersCommonUtil.commonComponentsListRACInstance, Long.parseLong(oracleRACResID));
					}
				}
			} else {
				// Error path: the error text from props is written as script and custom error
				// lines. The error= line is added only when authentication failed and availability
				// is 0.
				toReturn.append("script_message=" + (String) props.getProperty("error") + "\n");
				toReturn.append("script_code=error\n");
				toReturn.append("custom_dc_error_message=" + (String) props.getProperty("error") + "\n");
				toReturn.append("custom_dc_error_code=error\n");
				if ("failed".equals(props.get("authentication")) && "0".equals(props.get("availability"))) {
					toReturn.append("error=" + (String) props.getProperty("error") + "<br>\n");
				}
				AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DataCollection returned when connection is null for Id::" + resourceid);
			}
		} catch (Exception ex) {
			AMLog.logOracleMonitorError("[OracleMonitoring getData] " + ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for " + resourceid + " running at port " + props.getProperty("port")), ex);
			// Static groups begun on a failed poll are collected again on the next one.
			if ("true".equals(collectstaticdata.get(resourceid))) {
				collectstaticdata.remove(resourceid);
			}
			if ("true".equals(OraclePDBMonitoring.collectstaticdata.get(resourceid))) {
				OraclePDBMonitoring.collectstaticdata.remove(resourceid);
			}
		} finally {
			// Closes the result set, the shared Statement, the connection (the caller's or the
			// reconnected one) and the last prepared statement, ignoring each failure.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				rs = null;
			}

			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				stmt = null;
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				con = null;
			}

			AMConnectionPool.closePreparedStatement(ps);
		}

		long dcEndTime = System.currentTimeMillis();

		AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DataCollection for " + resourceid + " running at port " + props.getProperty("port") + " started @ " + FormatUtil.formatDT(String.valueOf(dcStartTime)) + " completed @" + FormatUtil.formatDT(String.valueOf(dcEndTime)) + " and took " + (dcEndTime - dcStartTime) + " ms");
		if ("ORACLE-DB-server".equals(monitorType)) {
			// Static groups that ran in this poll are marked done.
			if (collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("true")) {
				collectstaticdata.put(resourceid, "false");
			}

			// The shared session counter, last set while SESSIONSUMMARY rows were processed, is
			// compared with the server limit when that check is enabled.
			if (activeSessionCount > Integer.parseInt(DBUtil.getServerConfigValue("am.oracle.session.activecount.limit")) && DBUtil.getServerConfigValueasBoolean("am.oracle.session.activecount.limit.exceed.enable")) {
				dcErrors.put("ACTIVESESSIONLIMITEXCEED", String.valueOf(activeSessionCount));
			}

		} else if ("OraclePDB".equals(monitorType)) {
			if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("true")) {
				OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
			}

			if (activeSessionCount > Integer.parseInt(DBUtil.getServerConfigValue("am.oraclepdb.session.activecount.limit")) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.session.activecount.exceed.enable")) {
				dcErrors.put("ACTIVESESSIONLIMITEXCEED", String.valueOf(activeSessionCount));
			}
		}

		// The permissionValue lists the query groups refused for lack of permission, or NODATA when none was refused.
		String permissionValue = null;
		// When the query groups were not all run on this poll, the previously recorded value is reported again.
		boolean everyGroupWasTried = groupsWereTried && !dbNotOpenError && dcErrors.get("DBSOCKETREADTIMEOUT") == null;
		// The new permission list replaces the stored one only when every group was tried. That is
		// not the case when the connection was missing, the database was not open, or a socket or
		// connection error occurred; the stored value is then sent again unchanged.
		if (!everyGroupWasTried) {
			permissionValue = tablesDoNotHavePermissionFromDB;
		} else {
            // Groups that hit a SQL timeout keep their recorded failures unless they ran this
            // poll.
            keepTimedOutGroupsAsRecorded(dcErrors.get("DBSQLTIMEOUT"), tablesDoNotHavePermission, tablesDoNotHavePermissionFromDB, DBMajVersion, collectedThisPoll);
            // NODATA stands for a poll in which nothing was refused.
            if(tablesDoNotHavePermission.isEmpty()) {
				tablesDoNotHavePermission.add("NODATA");
			}
			// format combines the new names with the stored value.
			permissionValue = viewPermissions.format(tablesDoNotHavePermission, tablesDoNotHavePermissionFromDB);
		}
			
		if(permissionValue != null) {
			toReturn.append("TablesDoNotHavePermission").append("=").append(permissionValue).append("\n");
		}
		retOutput.put("toReturn", toReturn.toString());
		retOutput.put("dcErrors", dcErrors);
		return retOutput;

	}

	/**
	 * Replaces the exact text "order by LAST_BACKUP_TIME desc" with an INPUT_TYPE NOT IN filter
	 * and appends the ORDER BY again, so the SQL must end with that clause after a WHERE. Example
	 * with two types: "... and recent.INPUT_TYPE not in ( ?  , ? ) order by LAST_BACKUP_TIME
	 * desc". getData binds the types in list order.
	 */
	private String getQueryToDisableSpecificBackupType(String sql, List<String> backupToIgnoreList) {
		String targetString = "order by LAST_BACKUP_TIME desc";
		String replacementString = " and recent.INPUT_TYPE not in (";
		sql = sql.replace(targetString, replacementString);

		for (int k = 0; k < backupToIgnoreList.size(); k++) {
			if (k > 0) {
				sql += " ,";
			}
			sql += " ? ";
		}

		sql += ") order by LAST_BACKUP_TIME desc";

		return sql;
	}

	private String getModifiedAlertLogQuery(String sql, String monitorType, int resourceid, List<String> errorsToIgnoreList, Properties resourceDetails, Properties props) {
		// Reads alert-log records newer than the highest RECORD_ID stored for this resource. With
		// no stored id (0) it takes the last 15 minutes instead, which is 15/1440 of a day.
		int maxID = oracleDCUtil.getMaxRecordID(resourceid, monitorType, (Long) resourceDetails.get("collectiontime"));

		if (maxID != 0) {
			sql += " AND RECORD_ID>" + maxID;
		} else {
			sql += " AND originating_timestamp > (SYSDATE - 15/1440)";
		}

		// Each semicolon-separated ignore pattern adds a NOT LIKE placeholder and is stored
		// wrapped in percent signs: "TNS" becomes "%TNS%".
		String values = DBUtil.getServerConfigValue("am.oracle.ignorealerts");

		if ((values != null) && (values.length() > 0)) {
			List<String> inputTypeList = Arrays.asList(values.split(";"));

			for (String errorToIgnore : inputTypeList) {
				sql += " AND MESSAGE_TEXT NOT LIKE ?";
				errorsToIgnoreList.add("%" + errorToIgnore + "%");
			}
		}

		// The row cap is 1000 unless the server setting gives another number, and the query ends
		// with ORDER BY RECORD_ID DESC.
		long upperLimit = 1000;
		if (DBUtil.hasServerConfigValue("am.oracle.alertlog.upperlimit")) {
			upperLimit = Long.parseLong(DBUtil.getServerConfigValue("am.oracle.alertlog.upperlimit"));
		}

		sql += " AND ROWNUM <= " + upperLimit + " ORDER BY RECORD_ID DESC";
		AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Alert Log query for oracle running in " + resourceid + " @ port: " + props.getProperty("port") + " using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " is: " + sql);

		return sql;
	}

	/**
	 * Fills four markers in the buffer-gets and disk-reads SQL. %timePeriod% gets last_active_time
	 * between the previous collection time and now, %servicesToInclude% and %servicesToExclude%
	 * get IN and NOT IN lists of placeholders, and %rowLimit% gets 10 or 20. The two service lists
	 * come in from getData, which cleared them, and are filled here for binding.
	 */
	private String getModifiedBufferGetsDiskReadsQuery(String sql, String tableName, String monitorType, int resourceid, List<String> servicesToIncludeList, List<String> servicesToExcludeList) {
		

		if ("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
			StringBuilder condition = new StringBuilder();
                        ConfMonitorUtil confMon = new ConfMonitorUtil();
			String lastPollTimeInDateFormat = FormatUtil.millisecondsToDate(confMon.getLastDCTime(""+resourceid),"yyyy-MM-dd HH:mm:ss");
			String currentTimeInDateFormat = FormatUtil.millisecondsToDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");

			condition.append("AND last_active_time BETWEEN TO_TIMESTAMP('").append(lastPollTimeInDateFormat);
			condition.append("', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('").append(currentTimeInDateFormat);
			condition.append("', 'YYYY-MM-DD HH24:MI:SS')");
			sql = sql.replace("%timePeriod%", condition.toString());

			StringBuilder servicesToIncludeCondition = new StringBuilder();
			StringBuilder servicesToExcludeCondition = new StringBuilder();

			// Service filters apply only to server monitors; for PDB monitors the markers become
			// empty strings and no values are bound.
			if (!("OraclePDB").equals(monitorType) && (DBUtil.hasGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoinclude"))) {
				String servicesToInclude = DBUtil.getGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoinclude");

				if ((servicesToInclude != null) && !"".equals(servicesToInclude.trim())) {
					// Entries are split on commas, trimmed, and blank ones dropped: "svcA, ,svcB"
					// gives two placeholders bound with svcA and svcB.
					for (String serviceName : Arrays.asList(servicesToInclude.split(","))) {
						String trimmedServiceName = (serviceName != null) ? serviceName.trim() : "";

						if (!"".equals(trimmedServiceName)) {
							servicesToIncludeList.add(trimmedServiceName);
						}
					}
				}

				if (!servicesToIncludeList.isEmpty()) {
					servicesToIncludeCondition.append("and service in (");

					for (int k = 0; k < servicesToIncludeList.size(); k++) {
						if (k > 0) {
							servicesToIncludeCondition.append(",");
						}

						servicesToIncludeCondition.append(" ? ");
					}

					servicesToIncludeCondition.append(")");
				}
			}

			sql = sql.replace("%servicesToInclude%", servicesToIncludeCondition.toString());

			if (!("OraclePDB").equals(monitorType) && (DBUtil.hasGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoexclude"))) {
				String servicesToExclude = DBUtil.getGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoexclude");

				if ((servicesToExclude != null) && !"".equals(servicesToExclude.trim())) {
					for (String serviceName : Arrays.asList(servicesToExclude.split(","))) {
						String trimmedServiceName = (serviceName != null) ? serviceName.trim() : "";

						if (!"".equals(trimmedServiceName)) {
							servicesToExcludeList.add(trimmedServiceName);
						}
					}
				}

				if (!servicesToExcludeList.isEmpty()) {
					servicesToExcludeCondition.append(" and service not in (");

					for (int k = 0; k < servicesToExcludeList.size(); k++) {
						if (k > 0) {
							servicesToExcludeCondition.append(",");
						}

						servicesToExcludeCondition.append(" ? ");
					}

					servicesToExcludeCondition.append(")");
				}
			}

			sql = sql.replace("%servicesToExclude%", servicesToExcludeCondition.toString());

			// The limit becomes 20 when a global boolean setting is on, and stays 10 otherwise.
			String rowLimit = "10";
			if (DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
				rowLimit = "20";
			}
			sql = sql.replace("%rowLimit%", rowLimit);
		}

		return sql;
	}

	/**
	 * Appends the filter and ORDER BY tail of the scheduled-jobs query. PDB queries use alias a
	 * with JOB_NAME, and server queries use alias sj with job_name. With both settings on, the
	 * tail keeps jobs started in the last 7 days whose name is NOT LIKE 'DBMS_JOB$%'; with
	 * neither, only ORDER BY is added. The base SQL must end where a WHERE can follow.
	 */
	private String getModifiedJobQuery(String sql, String tableName, String monitorType) {
		if ("OracleScheduledJobs".equalsIgnoreCase(tableName)) {
			boolean last7Days = DBUtil.getGlobalConfigValueasBoolean("am.oracle.scheduledjobs.last7days");
			boolean skipDbmsJob = DBUtil.getGlobalConfigValueasBoolean("am.oracle.db.scheduler.dbmsjob.stray.skip");

			if (("OraclePDB").equals(monitorType)) {
				if (last7Days && skipDbmsJob) {
					sql += " WHERE a.LAST_START_DATE >= TRUNC(SYSDATE - 7) AND a.JOB_NAME NOT LIKE 'DBMS_JOB$%' ORDER BY a.JOB_NAME";
				} else if (last7Days) {
					sql += " WHERE a.LAST_START_DATE >= TRUNC(SYSDATE - 7) ORDER BY a.JOB_NAME";
				} else if (skipDbmsJob) {
					sql += " WHERE a.JOB_NAME NOT LIKE 'DBMS_JOB$%' ORDER BY a.JOB_NAME";
				} else {
					sql += " ORDER BY a.JOB_NAME";
				}
			} else {
				if (last7Days && skipDbmsJob) {
					sql += " WHERE sj.LAST_START_DATE >= TRUNC(SYSDATE - 7) AND sj.job_name NOT LIKE 'DBMS_JOB$%' ORDER BY sj.job_name";
				} else if (last7Days) {
					sql += " WHERE sj.LAST_START_DATE >= TRUNC(SYSDATE - 7) ORDER BY sj.job_name";
				} else if (skipDbmsJob) {
					sql += " WHERE sj.job_name NOT LIKE 'DBMS_JOB$%' ORDER BY sj.job_name";
				} else {
					sql += " ORDER BY sj.job_name";
				}
			}
		}

		return sql;
	}

	/**
	 * Replaces %schemaNotToBeIncluded% with a NOT IN list of one placeholder per excluded schema
	 * when the setting exists, and with nothing otherwise; getData binds under the same condition.
	 */
	private String getModifiedPlanDetailsQuery(String sql, String tableName, List<String> schemasNotToInclude) {
		if ("QueryExecutionPlanDetails".equalsIgnoreCase(tableName)) {
			String schemacheck = "";

			if (DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")) {
				StringBuffer schemaCondition = new StringBuffer();
				schemaCondition.append("and sqlvw.PARSING_SCHEMA_NAME not in (");

				for (int k = 0; k < schemasNotToInclude.size(); k++) {
					if (k > 0) {
						schemaCondition.append(",");
					}

					schemaCondition.append(" ? ");
				}

				schemaCondition.append(")");

				schemacheck = schemaCondition.toString();
			}

			sql = sql.replace("%schemaNotToBeIncluded%", schemacheck);
		}

		return sql;
	}

	// Assigns the severity for an attribute value against its configured threshold
	public void applyThresholdForAttributes(int attId, long value, Properties values) {
		// Severity only rises while rows are checked. The first value seeds CLEAR, a critical
		// match always sets CRITICAL, warning applies unless already CRITICAL, and clear applies
		// only while still CLEAR. Example: if the critical condition matches 50 but not 20, the
		// warning condition matches 20, and neither matches 5, then rows 5, 50, 20 end with
		// CRITICAL and value 50. The state persists in attIdVsSeverity across calls on this
		// instance.
		Properties thresholdProps = configuredAttributes.get(String.valueOf(attId)) != null ? (Properties) configuredAttributes.get(String.valueOf(attId)) : null;
		AMThresholdApplier apply = new AMThresholdApplier();

		Properties severityProps = null;
		if (!attIdVsSeverity.containsKey(String.valueOf(attId))) {
			severityProps = new Properties();
		} else {
			severityProps = (Properties) attIdVsSeverity.get(String.valueOf(attId));
		}

		// Without a configured threshold the empty entry is still stored below; insertPolledData
		// then skips it because the id is not configured.
		if (thresholdProps != null) {

			if (severityProps.get("VALUE") == null) {
				severityProps.put("VALUE", value);
				severityProps.put("STATUS", "CLEAR");
			}

			String status = (String) severityProps.get("STATUS");

			if (apply.doesThresholdMatch(value, thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")))) {
				severityProps.setProperty("STATUS", "CRITICAL");
				severityProps.put("VALUE", value);
				getSeverityMessage(severityProps, attId, values, "CRITICAL", thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")));

			} else if (!status.equals("CRITICAL") && apply.doesThresholdMatch(value, thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")))) {
				severityProps.setProperty("STATUS", "WARNING");
				severityProps.put("VALUE", value);
				getSeverityMessage(severityProps, attId, values, "WARNING", thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")));

			} else if (!status.equals("CRITICAL") && !status.equals("WARNING") && apply.doesThresholdMatch(value, thresholdProps.getProperty("clearcondition"), Long.parseLong(thresholdProps.getProperty("clearvalue")))) {
				severityProps.setProperty("STATUS", "CLEAR");
				severityProps.put("VALUE", value);
			}
		}
		attIdVsSeverity.put(String.valueOf(attId), severityProps);
	}

	private static String encodeValue(Object value) {
		// Null becomes the text "null"; anything else is HTML-encoded before it goes into an alarm
		// message.
		return value == null ? "null" : AMSecurityUtil.encodeHTML(String.valueOf(value));
	}

	/**
	 * Builds a detail line from the row for one of the known attribute ids, HTML-encoding every
	 * value, and appends it to the message kept for this severity, so each matching row adds one
	 * line. Any other id adds an empty text. The 2450 message also appends the condition text from
	 * DashboardUtil and the configured threshold value.
	 */
	public void getSeverityMessage(Properties attIdVsSeverityMsg, int attId, Properties values, String severity, String severityCondition, long thresholdConfiguredValue) {
		String rawMessage = "";
        if(attId ==2422){
            rawMessage = "<br>Query :<br>" + encodeValue(values.get("QUERY")) + "<br>Buffer Gets Per Executions = " + encodeValue(values.get("BUFFERGETSPEREXEC")) + "<br>";
        }
        else if(attId ==2423){
            rawMessage = "<br>Query :<br>" + encodeValue(values.get("QUERY")) +"<br>Disk Reads Per Executions = " + encodeValue(values.get("DISKREADSPEREXEC")) + "<br>";
        }
        else if(attId ==2424){
			rawMessage = "<br>Session ID = " + encodeValue(values.get("SID")) + ", Event = " + encodeValue(values.get("EVENT")) + ", Wait time = " + encodeValue(values.get("WAIT_TIME"));
        }
        else if(attId ==2425){
			rawMessage = "<br>Session ID = " + encodeValue(values.get("SID")) + ", Event = " + encodeValue(values.get("EVENT")) + ", Seconds in wait = " + encodeValue(values.get("SECONDS_IN_WAIT"));
        }
        else if(attId ==2426){
			rawMessage = "<br>Event = " + encodeValue(values.get("EVENT")) + ", Number of Occurrences = " + encodeValue(values.get("EVENT_OCCURRENCE"));
		} else if (attId == 2432) {
			rawMessage = "<br>Machine = " + encodeValue(values.get("MACHINE")) + ", Program = " + encodeValue(values.get("PROGRAM")) + ", Status = " + encodeValue(values.get("STATUS")) + ", Count = " + encodeValue(values.get("COUNT"));
		} else if (attId == 2433) {
			rawMessage = "<br>Object Name = " + encodeValue(values.get("OBJECT_NAME"))+ ", Session Id = " + encodeValue(values.get("SESSION_ID")) + ", Username = " + encodeValue(values.get("SESSION_USERNAME")) + ", Serial# = " + encodeValue(values.get("SERIAL")) + ", Blocked Session Time = " + encodeValue(values.get("LAST_CALL_MINUTE"));

		}else if(attId == 2450){
			 rawMessage = "<br>Session Id : "+ encodeValue(values.get("SESSIONID")) + ", Username : "+ encodeValue(values.get("USERNAME")) + ", Machine : "+ encodeValue(values.get("MACHINE")) +
					      "-->Cursors in Use "+ encodeValue(values.get("CURSORS"))+" "+(String)DashboardUtil.thresholdConditions.get(severityCondition) + " "+thresholdConfiguredValue ;
        }

        Properties severityVsMsg = attIdVsSeverityMsg.get("MESSAGE") != null ? (Properties) attIdVsSeverityMsg.get("MESSAGE") : new Properties();

		String severityMessage = severityVsMsg.get(severity) != null ? (String) severityVsMsg.get(severity) : "";
		severityVsMsg.setProperty(severity, severityMessage + rawMessage);
		attIdVsSeverityMsg.put("MESSAGE", severityVsMsg);

	}

	// This method will fetch all the configured attributes with threshold profile
	public void getConfiguredAttributeList(int resourceid, String monitorType) {
		String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+ resourceid +" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2422,2423,2424,2425,2426,2432,2433,2450)";
		ResultSet rs = null;
		try {
			
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while (rs.next()) {
				String attributeid = rs.getString("ATTRIBUTE");
				String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
				String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
				String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
				String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
				String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
				String clearvalue = rs.getString("INFOTHRESHOLDVALUE");

				Properties attributeProps = new Properties();
				attributeProps.put("criticalcondition", criticalcondition);
				attributeProps.put("criticalvalue", criticalvalue);
				attributeProps.put("warningcondition", warningcondition);
				attributeProps.put("warningvalue", warningvalue);
				attributeProps.put("clearcondition", clearcondition);
				attributeProps.put("clearvalue", clearvalue);
				configuredAttributes.put(attributeid, attributeProps);
			}

		} catch (Exception e) {
			AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] RESOURCEID = " + resourceid,e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] RESOURCEID = " + resourceid,e);
			}
		}
	}

	/**
	 * Adds temp-file sizes to tablespaces already present in tableSpaceDetails; a temporary
	 * tablespace not merged from the status queries is logged and ignored. Free space is allocated
	 * blocks minus used sort-segment blocks, times the block size, and free blocks never go below
	 * zero.
	 */
	public void getTemporaryTableSpaceDetails(Statement stmt, HashMap tableSpaceDetails, int resourceId, String monitorType) {
		String query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t join (SELECT tablespace_name,sum(bytes) allocated_bytes, sum(blocks) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";

		// With auto extension enabled, the allocated size is taken from the max size of the temp files
		if(("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension")) || (("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension")))){
		    // With autoextension on, each temp file counts with its maximum size when that is
		    // larger: a 100 MB file that may grow to 500 MB counts as 500 MB.
		    query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t join (SELECT tablespace_name,sum(decode(sign(maxbytes-bytes),1,maxbytes,bytes)) allocated_bytes, sum(decode(sign(maxblocks-blocks),1,maxblocks,blocks)) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";
		}
		
		
		ResultSet rs = null;

		try {
			rs = stmt.executeQuery(query);

			while (rs.next()) {
				String tableSpaceName = rs.getString("TABLESPACE_NAME");
				Properties tSpaceProps = new Properties();

				if (tableSpaceDetails.containsKey(tableSpaceName)) {
					tSpaceProps = (Properties) tableSpaceDetails.get(tableSpaceName);

					tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
					tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));

					tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
					tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
					tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
					tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
				} else {
					AMLog.logOracleMonitorDebug("[OracleMonitoring getTemporaryTableSpaceDetails] No matching tablespace details found for resourceId:" + resourceId + "for temporary tablespace: " + tableSpaceName);
				}
			}

		} catch (Exception exp) {
			AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] Problem getting temporary tablespace details for resourceId:" + resourceId + " using this query:" + query, exp);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception exp) {
				AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] RESOURCEID = " + resourceId,exp);
			}
		}
	}


    /**
     * Same update for undo tablespaces. Used space is the sum of ACTIVE and UNEXPIRED undo
     * extents, free space is allocated minus used with a floor of zero, and free blocks subtract
     * used bytes divided by the block size. Example: 1000 blocks of 8192 bytes with 4194304 bytes
     * used gives 512 used blocks and 488 free blocks.
     */
    private void getUndoTableSpaceDetails(Statement stmt, HashMap tableSpaceDetails, int resourceId, String monitorType) {
        ResultSet rs = null;
        boolean autoExtension = (("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension")) || ("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension")));
        String allocatedBytesExpr = autoExtension ? "SUM(decode(sign(maxbytes-bytes),1,maxbytes,bytes))" : "SUM(bytes)";
        String allocatedBlocksExpr = autoExtension ? "SUM(decode(sign(maxblocks-blocks),1,maxblocks,blocks))" : "SUM(blocks)";
        String query = String.format("SELECT t.tablespace_name, df.allocated_bytes AS ALLOCATED_BYTES, GREATEST(ROUND(df.allocated_bytes - NVL(ue.used_bytes,0),2), 0) FREE_BYTES, ROUND(NVL(ue.used_bytes,0),2) USED_BYTES, GREATEST(NVL(df.allocated_blocks,0) - ROUND(NVL(ue.used_bytes,0)/t.block_size), 0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t JOIN (SELECT tablespace_name, %s allocated_bytes, %s allocated_blocks FROM dba_data_files GROUP BY tablespace_name) df ON t.tablespace_name = df.tablespace_name LEFT OUTER JOIN (SELECT tablespace_name, SUM(CASE WHEN status IN ('ACTIVE','UNEXPIRED') THEN bytes ELSE 0 END) used_bytes FROM dba_undo_extents GROUP BY tablespace_name) ue ON ue.tablespace_name = t.tablespace_name WHERE t.contents = 'UNDO'", allocatedBytesExpr, allocatedBlocksExpr);
        try {
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String tableSpaceName = rs.getString("TABLESPACE_NAME");
                if (tableSpaceDetails.containsKey(tableSpaceName)) {
                    Properties tSpaceProps = (Properties) tableSpaceDetails.get(tableSpaceName);
                    tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
                    tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));
                    tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
                    tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
                    tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
                    tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
                } else {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring getUndoTableSpaceDetails] No matching tablespace details found for resourceId:" + resourceId + " for undo tablespace: " + tableSpaceName);
                }
            }
        } catch (Exception exp) {
            AMLog.logOracleMonitorError("[OracleMonitoring getUndoTableSpaceDetails] Problem getting undo tablespace details for resourceId:" + resourceId + " using this query:" + query, exp);
        } finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception exp) {
                AMLog.logOracleMonitorError("[OracleMonitoring getUndoTableSpaceDetails] RESOURCEID = " + resourceId, exp);
            }
        }
    }

    /**
     * Each iteration replaces dataList, so the rows handed to insertPolledData are those of the
     * last query in queryOutput; when that query returned nothing, nothing is inserted.
     */
    public void iterateAndInsertData(Vector queryOutput, Properties resourceDetails, String resourceType, String tableName, int resourceid) {
        Vector v;
        ArrayList dataList = new ArrayList();
        for (int j = 0; j < queryOutput.size(); j++) {
            try {
                v = (Vector) queryOutput.elementAt(j);
                dataList = new ArrayList(v);
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndInsertData] RESOURCEID = " + resourceid, e);
            }
        }
        if (!dataList.isEmpty()) {
            insertPolledData(resourceType, tableName, dataList, resourceDetails);
        }
    }

    /**
     * Writes one table section from a map of tablespace name to merged properties. The header row
     * comes from the column order and is written once, with the first entry; each entry then gives
     * one line, with "-" for missing or blank values. Rows follow HashMap order. An empty or null
     * map writes nothing and only logs.
     */
    public void getConsolidatedData(HashMap consolidatedMap, StringBuffer toreturn, String delimiter, String tableName, String monitorType, int resourceid) {
        if (consolidatedMap != null && !consolidatedMap.isEmpty()) {
            Iterator it = consolidatedMap.keySet().iterator();
            toreturn.append("<--table " + tableName + " starts-->\n");
            StringBuffer valueBuffer = new StringBuffer();
            ArrayList columnOrder = new ArrayList();
            if ("ORACLE-DB-server".equals(monitorType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
            } else if ("OraclePDB".equals(monitorType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }
            boolean frameHeader = true;
            while (it.hasNext()) {
                try {
                    String primayKeyvalue = (String) it.next();
                    int i = 0;
                    Properties props = (Properties) consolidatedMap.get(primayKeyvalue);
                    while (i < columnOrder.size()) {
                        try {
                            String columnName = (String) columnOrder.get(i);
                            if (i != 0) {
                                valueBuffer.append(delimiter);
                            }
                            if (frameHeader) {
                                if (i != 0) {
                                    toreturn.append(delimiter);
                                }
                                toreturn.append(columnName);
                            }
                            valueBuffer.append(props.getProperty(columnName) == null || props.getProperty(columnName).trim().equals("") ? "-" : props.getProperty(columnName));
                            i++;
                        } catch (Exception e) {
                            i++;
                            AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid, e);
                        }
                    }
                    valueBuffer.append("\n");
                    frameHeader = false;
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid, e);
                }
            }
            toreturn.append("\n" + valueBuffer);
            toreturn.append("<--table " + tableName + " ends-->\n");
        } else {
            AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid + ", Skipping empty '" + tableName + "' header as no consolidated data is available (possibly due to missing permission).");
        }
    }

    /**
     * Merges rows from several queries by the value of primaryColumn: rows with the same value
     * share one Properties, and a later row overwrites properties of the same name. Example:
     * {tableSpaceName=USERS, status=ONLINE} and {tableSpaceName=USERS, usedBytes=10} merge into
     * one entry with all three keys.
     */
    public void combineQueryValues(Vector queryOutput, HashMap queryValues, String primaryColumn, int resourceid) {
        for (int j = 0; j < queryOutput.size(); j++) {
            Vector v = (Vector) queryOutput.elementAt(j);
            Iterator itr = v.iterator();
            while (itr.hasNext()) {
                Properties props = null;
                try {
                    props = (Properties) itr.next();
                    String primaryColumnValue = (String) props.get(primaryColumn);
                    Properties consolidatedprops = null;
                    if (queryValues.containsKey(primaryColumnValue)) {
                        consolidatedprops = (Properties) queryValues.get(primaryColumnValue);
                    } else {
                        consolidatedprops = new Properties();
                        queryValues.put(primaryColumnValue, consolidatedprops);
                    }
                    consolidatedprops.putAll(props);
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring combineQueryValues] RESOURCEID = " + resourceid, e);
                }
            }
        }
    }

    /**
     * Writes one table section: the start marker, a header of column names joined by the
     * delimiter, one line per row with the same columns, then the end marker; alert-log groups
     * also get four counter lines by MESSAGE_LEVEL. It also sums this monitor's own sessions from
     * SESSIONSUMMARY, finishes the scheduled-jobs migration for the resource, and clears the
     * days-to-expiry alarms of open users without an expiry value.
     */
    public void addRowsAndColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails, String resourceType, boolean isJobsMigrationComplete) {
        toreturn.append("<--table " + tableName + " starts-->\n");
        StringBuffer valueBuffer = new StringBuffer();
        int ORAErrorCount16 = 0, ORAErrorCount8 = 0, ORAErrorCount2 = 0, ORAErrorCount1 = 0;
        if ("SESSIONSUMMARY".equals(tableName)) {
            activeSessionCount = 0;
        }
        // The program name matched against SESSIONSUMMARY-PROGRAM values when counting this
        // monitor's own sessions.
        String programName = "ApplicationsManager_OraclePDB_" + resourceDetails.get("resourceId");
        try {
            ArrayList columnOrder = new ArrayList();
            if ("ORACLE-DB-server".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
                // Plan details for server monitors use "^" as the separator instead of the table
                // delimiter.
                if ("QueryExecutionPlanDetails".equals(tableName)) {
                    delimiter = "^";
                }
            } else if ("OraclePDB".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }
            // While migration is pending, UpdatedPrimaryKey is added as a column and this resource
            // is removed from the pending list, so the next poll writes rows without it. Once
            // migration is complete, the column is removed from the order.
            if ("OracleScheduledJobs".equals(tableName)) {
                if (!isJobsMigrationComplete) {
                    if (!columnOrder.contains("UpdatedPrimaryKey")) {
                        columnOrder.add("UpdatedPrimaryKey");
                    }
                    try {
                        String migrationKey = "OraclePDB".equals(resourceType) ? "am.oracle.pdb.monitor.scheduledjobs.ismigrated" : "am.oracle.monitor.scheduledjobs.ismigrated";
                        String resourceIdStr = String.valueOf(resourceDetails.get("resourceId"));
                        if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                            String existing = DBUtil.getGlobalConfigValue(migrationKey);
                            if (existing != null && !existing.isEmpty()) {
                                List<String> pendingList = new ArrayList<>(Arrays.asList(existing.split(",")));
                                if (pendingList.remove(resourceIdStr)) {
                                    String updated = String.join(",", pendingList);
                                    DBUtil.updateGlobalConfigValue(migrationKey, updated);
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] Removed resourceid " + resourceIdStr + " from " + migrationKey + ". Updated value: [" + updated + "]");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] Failed to remove resourceid from scheduled jobs migration key. RESOURCEID = " + resourceDetails.get("resourceId"), ex);
                    }
                } else {
                    columnOrder.remove("UpdatedPrimaryKey");
                }
            }

            boolean frameHeader = true;
            // For these groups the header is written before any row, so the section has a header
            // even with no rows. Other groups write it with their first row.
            if (tableName.matches("OracleProcess|OracleInvalidObjects|OracleAlertLogList|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|BUFFERGETS|DISKREADS|SESSIONINFO|SESSIONSUMMARY|SESSIONWAITS|DBABLOCKERS|DBAWAITERS|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap|ActiveLongRunningQueryDetails|InActiveLongRunningQueryDetails|QueryExecutionPlanDetails|OracleStaleObjects")) {
                for (int k = 0; k < columnOrder.size(); k++) {
                    if (k != 0) {
                        toreturn.append(delimiter);
                    }
                    toreturn.append((String) columnOrder.get(k));
                }
                frameHeader = false;
            }
            // Maps each OracleUsers child display name to its resource id, for clearing
            // days-to-expiry alarms.
            Map<String, Long> userResourceIDMap = new HashMap<>();
            ResultSet userListResultSet = null;
            PreparedStatement userListStmt = null;
            try {
                String usersMOType = "OraclePDB".equals(resourceType) ? "OraclePDB_OracleUsers_ROW" : "ORACLE-DB-server_OracleUsers_ROW";
                String usersMOTable = AMSecondaryManagedObjectUtil.getMOTableName(usersMOType);
                userListStmt = AMConnectionPool.getPreparedStatement("SELECT " + usersMOTable + ".RESOURCEID, " + usersMOTable + ".DISPLAYNAME FROM " + usersMOTable + ", AM_PARENTCHILDMAPPER WHERE TYPE=? AND " + usersMOTable + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID=?");
                userListStmt.setString(1, usersMOType);
                userListStmt.setLong(2, Long.parseLong(String.valueOf(resourceDetails.get("resourceId"))));
                userListResultSet = AMConnectionPool.executeQuery(userListStmt);
                while (userListResultSet.next()) {
                    userResourceIDMap.put(userListResultSet.getString("DISPLAYNAME"), userListResultSet.getLong("RESOURCEID"));
                }
            } catch (Exception ee) {
                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), ee);
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(userListResultSet, userListStmt);
            }
            for (int j = 0; j < queryOutput.size(); j++) {
                Vector v = (Vector) queryOutput.elementAt(j);
                Iterator itr = v.iterator();
                while (itr.hasNext()) {
                    Properties props = null;
                    try {
                        int i = 0;
                        props = (Properties) itr.next();
                        while (i < columnOrder.size()) {
                            try {
                                String columnName = (String) columnOrder.get(i);
                                if (i != 0) {
                                    valueBuffer.append(delimiter);
                                }
                                if (frameHeader) {
                                    if (i != 0) {
                                        toreturn.append(delimiter);
                                    }
                                    toreturn.append(columnName);
                                }

                                // Missing columns become the text "null". Line breaks are folded
                                // into one space, and '|' is replaced with a marker when the
                                // delimiter contains '|'. Example: "a|b" is written as
                                // "a$!##pIpESymbol##$b".
                                String colVal = props.getProperty(columnName) != null ? props.getProperty(columnName) : "null";
                                if (colVal != null) {
                                    if (colVal.trim().contains("\r") || colVal.trim().contains("\n")) {
                                        colVal = colVal.replaceAll("(\\r\\n)+|(\\r)+|(\\n)+", " ");
                                    }
                                }

                                if (delimiter != null && delimiter.indexOf('|') != -1 && colVal != null && colVal.indexOf('|') != -1) {
                                    colVal = colVal.replace("|", "$!##pIpESymbol##$");
                                }

                                // Alert-log rows are counted by MESSAGE_LEVEL: NORMAL, IMPORTANT,
                                // SEVERE and CRITICAL feed the four ORAErrorCount lines written
                                // after the section.
                                if (tableName.equals("OracleAlertLogList") && columnName.equals("MESSAGE_LEVEL") && colVal != null) {
                                    switch (colVal) {
                                        case "NORMAL":
                                            ORAErrorCount16++;
                                            break;
                                        case "IMPORTANT":
                                            ORAErrorCount8++;
                                            break;
                                        case "SEVERE":
                                            ORAErrorCount2++;
                                            break;
                                        case "CRITICAL":
                                            ORAErrorCount1++;
                                            break;
                                    }
                                } else if ("SESSIONSUMMARY".equals(tableName) && "SESSIONSUMMARY-PROGRAM".equals(columnName) && programName.equals(colVal)) {
                                    // The count is read from SESSIONSUMMARY-COUNT of the same row.
                                    activeSessionCount = activeSessionCount + (Integer.parseInt(props.getProperty("SESSIONSUMMARY-COUNT")));
                                }
                                // Empty values are written as "-".
                                valueBuffer.append(colVal == null || colVal.trim().equals("") ? "-" : colVal);
                                i++;
                            } catch (Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
                                i++;
                            }
                        }
                        // The days-to-expiry attribute id differs between server and PDB monitors.
                        int DAYSTOEXPIRY_ATTID = 3083;
                        if ("OraclePDB".equals(resourceType)) {
                            DAYSTOEXPIRY_ATTID = 78517;
                        }
                        // An open account with an empty DAYSTOEXPIRY gets its days-to-expiry alarm
                        // cleared when that user resource has a threshold configured.
                        if (tableName.equals("OracleUsers") && (userResourceIDMap.size() > 0)) {
                            if ("".equals(props.getProperty("DAYSTOEXPIRY")) && "OPEN".equals(props.getProperty("ACCOUNT_STATUS"))) {
                                long userResourceId = userResourceIDMap.get(props.getProperty("USERNAME"));
                                String entity = userResourceId + "_" + DAYSTOEXPIRY_ATTID;
                                if (AMCacheHandler.getThresholdConfiguration(entity) != null) {
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] clearUserAlarm triggered on resourceID:" + resourceDetails.get("resourceId") + " for user:" + props.getProperty("USERNAME"));
                                    clearUserDaysToExpiryAlarm(resourceDetails, props.getProperty("USERNAME"), userResourceId, resourceType, DAYSTOEXPIRY_ATTID);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
                    }
                    // The row line is ended even when the row threw, and the header is then marked
                    // as written.
                    valueBuffer.append("\n");
                    frameHeader = false;
                }
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
        }
        toreturn.append("\n" + valueBuffer);
        toreturn.append("<--table " + tableName + " ends-->\n");
        if (tableName.equals("OracleAlertLogList")) {
            toreturn.append("ORAErrorCount16=" + ORAErrorCount16 + "\n");
            toreturn.append("ORAErrorCount8=" + ORAErrorCount8 + "\n");
            toreturn.append("ORAErrorCount2=" + ORAErrorCount2 + "\n");
            toreturn.append("ORAErrorCount1=" + ORAErrorCount1 + "\n");
        }
    }

    /**
     * Writes name=value lines row by row: for row index i, row i of every query is written in
     * turn, until the first query's rows run out. Example: query 1 with rows r0, r1 and query 2
     * with s0 write r0 and s0, then r1; the missing s1 ends that pass. Keys come in Properties
     * hash order and values are trimmed. An empty queryOutput throws to the caller.
     */
    public void iterateAndAddColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, int resourceid) {
        int i = 0;
        Vector rr;
        Properties props;
        Enumeration enr;
        String name;
        String value;
        while (i < ((Vector) (queryOutput.elementAt(0))).size()) {
            try { 
                for (int j = 0; j < queryOutput.size(); j++) {
                    rr = (Vector) (queryOutput.elementAt(j));
                    props = null;
                    try {
                        props = (Properties) rr.elementAt(i);
                        enr = props.keys();
                        while (enr.hasMoreElements()) {
                            name = (String) enr.nextElement();
                            value = props.getProperty(name).trim();
                            toreturn.append(name + delimiter + value + "\n");
                        }
                    } catch (Exception ex) {
                        break;
                    }
                }
                i++;
            } catch (Exception e) {
                i++;
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndAddColumns] RESOURCEID = " + resourceid, e);
            }
        }
    }

    /**
     * Turns four redo statistics into percentages with up to two decimals: retries over writes,
     * space requests over entries, and space requests over writes. Example: 5 retries and 200
     * writes give 2.5. A zero denominator gives "0", and a missing statistic counts as 0.
     */
    public void calculateUsingRawValues(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails) {
        try {
            if ("REDOPERFORMANCE".equals(tableName)) {
                double redoEntries = 0, redoWrites = 0, redoBufferRetries = 0, redoLogSpaceReqs = 0;
                DecimalFormat dfmt = new DecimalFormat("#.##");
                for (int j = 0; j < queryOutput.size(); j++) {
                    Vector v = (Vector) queryOutput.elementAt(j);
                    Iterator itr = v.iterator();
                    while (itr.hasNext()) {
                        Properties props = (Properties) itr.next();
                        String name = props.getProperty("NAME");
                        String value = props.getProperty("VALUE");
                        switch (name) {
                            case "redo entries":
                                redoEntries = Double.parseDouble(value);
                                break;
                            case "redo writes":
                                redoWrites = Double.parseDouble(value);
                                break;
                            case "redo buffer allocation retries":
                                redoBufferRetries = Double.parseDouble(value);
                                break;
                            case "redo log space requests":
                                redoLogSpaceReqs = Double.parseDouble(value);
                                break;
                        }
                    }
                }
                String bufferRetriesRatio = redoWrites > 0 ? dfmt.format(redoBufferRetries / redoWrites * 100) : "0";
                String spaceReqRatio = redoEntries > 0 ? dfmt.format(redoLogSpaceReqs / redoEntries * 100) : "0";
                String spaceWaitRatio = redoWrites > 0 ? dfmt.format(redoLogSpaceReqs / redoWrites * 100) : "0";
                toreturn.append("REDO_BUFFER_RETRIES_RATIO" + delimiter + bufferRetriesRatio + "\n");
                toreturn.append("REDO_SPACE_REQ_RATIO" + delimiter + spaceReqRatio + "\n");
                toreturn.append("REDO_SPACE_WAIT_RATIO" + delimiter + spaceWaitRatio + "\n");
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring calculateUsingRawValues] Error Calculating metrics for query group:" + tableName + " on resourceID:" + resourceDetails.get("resourceId"), e);
        }
    }

    /**
     * Sets the static flag to "true", so the next server poll runs this resource's static groups
     * again.
     */
    public void collectData(String resourceid) {
        collectstaticdata.put(Integer.valueOf(resourceid), "true");
    }

    /**
     * Raises an event for the lock attribute of the monitor type, with the no-blocking-sessions
     * text, at this collection time. Server and PDB monitors use different attribute ids.
     */
    private void clearAlarmsofLocks(int resourceid, String monitorType, long collectiontime) {

        AMLog.logOracleMonitorDebug("[OracleMonitoring clearAlarmsofLocks] Clearing out Locks alarm for resource ID : " + resourceid);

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
            long collectiontime = (Long)resourceDetails.get("collectiontime");

            //To check whether alarm exists or not
            AMThresholdApplier atp = new AMThresholdApplier();
            // getPreviousSeverityAndMessage gives the severity as its first element; an unparsable
            // value throws and is logged.
            int previousSeverity = Integer.parseInt(atp.getPreviousSeverityAndMessage((int)userResourceId,daysToExpiryAttributeId)[0]);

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

    /**
     * Clears the tablespace availability alarm of every tablespace child whose latest event
     * severity is 4 or 1. Children without an event count as 0 and are left alone. PDB monitors
     * use a different attribute id.
     */
    private void clearTablespaceAlarmsForNotOpen(String resourceid, String monitorType){
        int TBLSPACE_AVAILATTID = 2997;
        if("OraclePDB".equals(monitorType)){
            TBLSPACE_AVAILATTID = 78525;
        }
        Vector<String> tablespaceResIds = DBUtil.getChildMonitorsMatchingType(resourceid, monitorType+"_TableSpace_ROW");
        try {
            HashMap<String, String> latestEvent = null;
            for (String secResID : tablespaceResIds) {
                latestEvent = FaultUtil.getLatestEvent(secResID + "_"+ TBLSPACE_AVAILATTID);
                int currentSeverity = 0;
                if(latestEvent != null && latestEvent.get("SEVERITY") != null){
                    currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
                }
                if (4 == currentSeverity || 1 == currentSeverity ) {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring clearTablespaceAlarmsForNotOpen] Triggering Clear Event for tablespace availability alarm of resource Id:"+secResID+" for Oracle monitor parent resourceid:"+resourceid);
                    FaultUtil.clearAlert(secResID + "_" + TBLSPACE_AVAILATTID);
                }

            }
        }catch (Exception exc) {
            AMLog.logOracleMonitorError("[OracleMonitoring clearTablespaceAlarmsForNotOpen] Error Clearing tablespace availability alarm for Oracle monitor parent resourceid:"+resourceid, exc);
        }
    }

    /**
     * For each child table type: reads the children of the common data container and maps each one
     * to this node (unless this node is the container) and to the RAC, optionally adding RCA
     * entries. It then deletes children this node has that the container lacks. Example: container
     * children 11 and 12 with node children 11, 12 and 15 delete 15. A new RAC mapping also
     * triggers clean-up of the common children on the other instances.
     */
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
                String childMOType = monitorType + "_" + tableName + "_ROW";
                if(tableName.equals("OraclePDB")){ //for PDB MO, the table name will be "OraclePDB"
                    childMOType = "OraclePDB";
                }
                String childMOTable = AMSecondaryManagedObjectUtil.getMOTableName(childMOType);
                ps = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM " + childMOTable + " MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=? AND MO.TYPE=?");
                ps.setLong(1, commonDataContainerResID);
                ps.setString(2, childMOType);
                rs = AMConnectionPool.executeQuery(ps);
                List<Long> rowresidList = new ArrayList<Long>();
                while (rs.next()) {
                    rowresidList.add(rs.getLong("CHILDID"));
                }
                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] Oracle RAC Instance resource IDs : "+rowresidList+", commonDataContainerResID : "+commonDataContainerResID+", current monitor resourceid : "+resourceid);
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
                // The health id of the child type is used in every RCA entry added for its rows.
                int tablehealthid = Integer.parseInt(AMAttributesCache.getHealthId(childMOType));
                for (int j = 0; j < rowresidList.size(); j++) {
                    Long rowresid = rowresidList.get(j);
                    //Map the common child to this monitor unless it is the common data container itself
                    if (commonDataContainerResID != resourceid) {
                        if (DBUtil.isParentChildMapped(resourceid, rowresid) == false) {
                            DBUtil.insertParentChildMapper(resourceid, rowresid);
                        }
                    }
                    try {
                        if (DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")) {
                            adder.checkAndAddRCAMapperEntry(resourceid, 2401, rowresid, tablehealthid);
                        }
                    } catch (Exception exc) {
                        AMLog.logOracleMonitorError("", exc);
                    }
                    try {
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
                // When this node still has RCA entries for the four fixed mapper ids, they are
                // deleted and recreated with the RAC as parent.
                String query = "SELECT * FROM AM_RCAMAPPER WHERE PARENTRESOURCEID = "+resourceid+" AND CHILD_RESOURCEATTRIBUTEMAPPERID IN (3031,3028,3029,3030)";
                rs = AMConnectionPool.executeQueryStmt(query);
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
                // Without the escalation setting, the RAC's RCA entries to all nodes are removed.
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

    /**
     * For every other instance under the RAC, deletes the child rows it shares with the common
     * data container, passing the container's own child ids to the lookup. Nothing happens when
     * the container id cannot be found.
     */
    public static void deleteCommonChildMOsForOtherOracleInstances(long racResID) {
        String monType = "ORACLE-DB-server";
        int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
        Integer commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(String.valueOf(racResID), racBaseid);
        if (commonDataContainerResID != null) {
            List<Long> existingResIds = OracleDBConnectionUtil.getExistingOracleResIds(racResID);
            List<Long> commonChildIDsForCommonContainerMonitor = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(commonDataContainerResID.intValue(), false, commonDataContainerResID.intValue(), null); //To remove the common child MO's from other Oracle monitor
            //Delete the common child MOs from the other Oracle monitors
            for (long existingId : existingResIds) {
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
                    if(thresholdID != null){
                        // Builds the comma-separated attribute list, for example "3002,2419", for
                        // one delete statement per resource.
                        queryCondition = !queryCondition.equals("") ? queryCondition + "," + attribute : attribute;
                        attribList.add(attribute);
                        FaultUtil.deleteAlertsForEntity(resID + "_" + attribute);
                    }
                }
                thresholdConfRes.put(resID, attribList);
                if (!queryCondition.equals(""))
                {
                    String query = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = " + Long.parseLong(resID) + " and ATTRIBUTE in (" + queryCondition + ")";
                    deleteQueries.add(query);
                }
            }
            if(!deleteQueries.isEmpty()){
                AMBatchStmtExecutor.executeBatch(deleteQueries);
                for (int i =0; i< deleteQueries.size(); i++){
                    EnterpriseUtil.addUpdateQueryToFile(deleteQueries.get(i));
                }
            }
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
