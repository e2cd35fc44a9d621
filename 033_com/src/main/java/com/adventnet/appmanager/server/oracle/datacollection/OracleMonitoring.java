/*
 * Polls an Oracle database or Oracle PDB monitor. Query groups read from an XML definition file
 * run on a supplied JDBC connection, and their rows become either a text report for the caller or
 * rows inserted into local history tables with threshold alarms. getData drives a poll: it walks
 * the groups in file order, filters queries by release, role and enabled components, and hands
 * each group to a formatter or to insertPolledData. Query definitions and per-resource static-data
 * flags are static and shared by all instances, while threshold configuration and severity state
 * live on the instance. After the group loop, getData syncs RAC shared child rows, writes the
 * merged tablespace table, adjusts alarm configuration and lists pluggable databases for
 * discovery.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An instance keeps threshold state in configuredAttributes and attIdVsSeverity between calls,
 * while the query maps, collectstaticdata and oracleTableDetails are static and seen by every
 * instance.
 */
public class OracleMonitoring {

    /**
     * Query-group name from each TABLE element, mapped to a Vector of maps with keys query and
     * version, kept in Oracle.xml order; getData walks it in that order, which the dbRole-based
     * version filters depend on.
     */
    private static LinkedHashMap tableQueryMap;

    /**
     * SQL text mapped to the Vector of column names declared under that query; because the key is
     * the SQL string, two groups with identical SQL share one entry and the later one in the file
     * wins.
     */
    private static Hashtable queryMap;

    /**
     * Names of groups whose TABLE element has static="true"; getData only tests whether a name is
     * present, the stored "false" value is compared with nothing.
     */
    private static Hashtable staticTablesHash;

    /**
     * PDB counterpart of tableQueryMap, created only by initializeDataCollection with monType
     * OraclePDB and null until then.
     */
    private static LinkedHashMap tableQueryMapPDB;

    /**
     * PDB counterpart of queryMap, keyed by SQL text like the ORACLE-DB-server map.
     */
    private static Hashtable queryMapPDB;

    /**
     * PDB counterpart of staticTablesHash; for PDB monitors the per-resource flags live in
     * OraclePDBMonitoring.collectstaticdata instead of the map below.
     */
    private static Hashtable staticTablesHashPDB;

    /**
     * Resource id (Integer) mapped to "true" or "false". With no entry or "true", getData runs
     * static groups; the end of getData turns "true" into "false", so later polls skip static
     * groups until collectData sets "true" again.
     */
    private static Hashtable collectstaticdata = new Hashtable();

    /**
     * Per-resource-type insert metadata built lazily by populateTableProperties; static, so the
     * first instance to see a type fills it for all others.
     */
    private static HashMap oracleTableDetails = new HashMap();

    /**
     * Each resource id that reached the connected branch of getData, mapped to itself.
     */
    private Hashtable conftable = new Hashtable();

    /**
     * Attribute id as String mapped to Properties holding VALUE (Long), STATUS (CLEAR, WARNING or
     * CRITICAL) and MESSAGE (Properties of severity to accumulated HTML text); written by
     * applyThresholdForAttributes and getSeverityMessage, read by insertPolledData.
     */
    private Properties attIdVsSeverity = new Properties();

    /**
     * Attribute id as String mapped to threshold conditions and values loaded by
     * getConfiguredAttributeList; entries are added or replaced there, and this class removes
     * none.
     */
    private HashMap configuredAttributes = new HashMap();

    /**
     * dcErrors key, stored with itself as value, when a query fails with ORA-01219.
     */
    public static final String DBNOTOPENERROR = "DBNOTOPENERROR";

    /**
     * dcErrors key, stored with itself as value, when INSTANCEDETAILS reports a standby control
     * file together with a standby dbRole.
     */
    public static final String DBNOTOPENONSTANDBY = "DBNOTOPENONSTANDBY";

    /**
     * dcErrors key whose value is the group whose query hit a socket read timeout; once present,
     * getData runs no further query in that poll.
     */
    public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";

    /**
     * dcErrors key whose value is a comma-joined list of groups that hit ORA-01013 as
     * SQLTimeoutException, for example "SGADETAILS,OracleUsers" after two such failures.
     */
    public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";

    /**
     * Helper supplying column types and orders, component switches, the highest stored alert-log
     * record id and name/value formatting.
     */
    OracleDataCollectionUtil oracleDCUtil = new OracleDataCollectionUtil();

    static {
        // Definition file at <AIM_ROOT>/conf/application/Oracle.xml, with the platform file
        // separator.
        String xmlName = NmsUtil.AIM_ROOT + File.separator
                + "conf" + File.separator + "application" + File.separator
                + "Oracle.xml";
        // Runs once at class load, so the ORACLE-DB-server maps are filled before any getData
        // call; the PDB maps stay null here.
        initializeDataCollection(xmlName, "ORACLE-DB-server");
    }
    
    /**
     * Replaces the three maps of the given monitor type with new empty ones and then fills them
     * from the file; for any other monType no map is created, and parseAndLoadData parses the file
     * but copies its result nowhere.
     */
    public static void initializeDataCollection(String xmlName, String monType) {
        if("ORACLE-DB-server".equals(monType)) {
            tableQueryMap = new LinkedHashMap();
            queryMap = new Hashtable();
            staticTablesHash = new Hashtable();
        } else if("OraclePDB".equals(monType)) {
            tableQueryMapPDB = new LinkedHashMap();
            queryMapPDB = new Hashtable();
            staticTablesHashPDB = new Hashtable();
        }
        parseAndLoadData(xmlName, monType);
    }

    /**
     * Method to parse the xml file (oracle.xml) and get the query to be executed from the xml document
     * The document is walked and the queries that need to be executed are read
     * A hashmap is constructed with table name as the key and a vector of queries that are to be executed as the value for the table
     */

    public static void parseAndLoadData(String xmlName, String monType) {
        // Results go into these local maps first and are copied into the static ones only after
        // the whole document is walked, so a parse failure returns early and leaves the targets as
        // they were, which is empty when called from initializeDataCollection.
        LinkedHashMap tableQueryMapNew = new LinkedHashMap();
        Hashtable queryMapNew = new Hashtable();
        Hashtable staticTablesHashNew = new Hashtable();
        Document document = null;
        File file = new File(xmlName);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The parser validates against the document's DTD, with errors reported to
            // SAXErrorHandler; any exception is logged and leaves document null.
            dbf.setValidating(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.setErrorHandler(new SAXErrorHandler());
            document = builder.parse(file);
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring parseAndLoadData] "
                    + ApplnMonitorUtil
                            .getString("Oracle data collector"), e);

        }
        // Unreadable or invalid file: nothing is copied.
        if (document == null) {
            return;
        }

        Element root = document.getDocumentElement();
        root.normalize();
        NodeList transactionList = root.getChildNodes();
        // Each element child of the root is one query group, holding a TABLE element and one or
        // more QUERY-GROUP elements.
        for (int i = 0; i < transactionList.getLength(); i++) {
            Node transactionNode = transactionList.item(i);
            if (transactionNode.getNodeType() == Node.ELEMENT_NODE) {
                Element transaction = (Element) transactionNode;
                NodeList childList = transaction.getChildNodes();
                Vector queryVector = new Vector();
                String tableName = null;
                String staticData = null;
                for (int j = 0; j < childList.getLength(); j++) {
                    Node childNode = childList.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) childNode;
                        if (child.getNodeName().equals("TABLE")) {
                            tableName = child.getAttribute("name");
                            // DOM getAttribute returns an empty string for an absent attribute, so
                            // static defaults to not static and a missing version becomes "",
                            // which passes every version filter in getData.
                            staticData = child.getAttribute("static");
                            if (staticData.equalsIgnoreCase("true")){
                                staticTablesHashNew.put(tableName, "false");
                            }
                        } else if (child.getNodeName().equalsIgnoreCase("QUERY-GROUP")) {
                            NodeList queryList = child.getChildNodes();
                            for (int k = 0; k < queryList.getLength(); k++) {
                                Node queryNode = queryList.item(k);
                                if (queryNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element queryElement = (Element) queryNode;
                                    String queryToBeExecuted = queryElement
                                            .getAttribute("sql");
                                    // The version tag selects releases or database roles in
                                    // getData, for example Below12C, 12CAndAbove, 9i, STANDBY or
                                    // PRIMARY.
                                    String version = queryElement.getAttribute("version");
                                    Map<String, String> queryDetails = new HashMap<String, String>();
                                    queryDetails.put("query", queryToBeExecuted);
                                    queryDetails.put("version", version);
                                    NodeList mapList = queryElement
                                            .getChildNodes();
                                    // Column names in document order; getData maps result column
                                    // k+1 to the k-th name, so this order must match the SELECT
                                    // list of the SQL.
                                    Vector mapVector = new Vector();
                                    for (int l = 0; l < mapList.getLength(); l++) {
                                        Node mapNode = mapList.item(l);
                                        if (mapNode.getNodeType() == Node.ELEMENT_NODE) {

                                            Element mapElement = (Element) mapNode;
                                            String columnName = mapElement
                                                    .getAttribute("name");
                                            mapVector.add(columnName);
                                        }
                                    }
                                    // Keyed by SQL text, so a repeated SQL replaces the earlier
                                    // column list for every group that uses it.
                                    queryMapNew
                                            .put(queryToBeExecuted, mapVector);
                                    queryVector.add(queryDetails);
                                }// IF_CONDITION_FOR_ELEMENT_NODE_TYPE_CHECKING
                            }
                        }
                    }
                }
                // A group without a TABLE element is logged and dropped, although its column lists
                // remain in queryMapNew.
                if (tableName != null) {
                    tableQueryMapNew.put(tableName, queryVector);
                } else {
                    AMLog
                            .logOracleMonitorInfo("[OracleMonitoring parseAndLoadData] "
                                    + ApplnMonitorUtil
                                            .getString("Table Name not specified in Oracle.xml"));
                }
            } // End of if ELEMENT_NODE
        } // END OF FOR LOOP OF ITEMS IN THE DOCUMENT
          // Replace olders value by newer one
        if ("ORACLE-DB-server".equals(monType)) {
            // clear followed by putAll keeps the same map objects, so holders of a reference, such
            // as tableQueryMapTemp in getData, see the new content; a map still null for this type
            // stays null and receives nothing.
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
     * Returns the cached insert metadata for resourceType, building it on first use; an unknown
     * type is cached as empty Properties, which insertPolledData treats as nothing to insert. Any
     * exception is logged and gives null.
     */
    public Properties getTableDetails(String resourceType, int resourceId) {
        try {
            if (!oracleTableDetails.containsKey(resourceType)) {
                populateTableProperties(resourceType);
            }
            return ((Properties) oracleTableDetails.get(resourceType));
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring getTableDetails] RESOURCEID = " + resourceId, e);
            return null;
        }
    }

    /**
     * Builds insert metadata for one of eight resource types: the target table name, an INSERT
     * with one placeholder per column, the column-to-type map filled in column order by
     * oracleDCUtil.getcolNameVsTypes, and, for six of the types, the columns whose values feed
     * thresholds. The placeholder count must equal the number of entries in colVsTypes, since
     * insertPolledData binds one parameter per entry.
     */
    public void populateTableProperties(String resourceType) {
        Properties tableProps = new Properties();
        LinkedHashMap colVsTypes = new LinkedHashMap();
        if (resourceType.equals("SESSIONINFO")) {
            oracleDCUtil.getcolNameVsTypes("SessionInfo", colVsTypes);
            // The PreparedStatement entry is the key whose presence insertPolledData checks before
            // inserting anything.
            tableProps.put("PreparedStatement", "insert into SessionInfo values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "SessionInfo");
            // Names in this list are matched case-sensitively against colVsTypes keys in
            // insertPolledData, so they must be spelled exactly as those keys.
            ArrayList applyThesholdList = new ArrayList();
            applyThesholdList.add("CURSORS");
            tableProps.put("applyThesholdList", applyThesholdList);
        } else if (resourceType.equals("SESSIONSUMMARY")) {
            oracleDCUtil.getcolNameVsTypes("SessionInfoExt", colVsTypes);
            tableProps.put("PreparedStatement", "insert into SessionInfoExt values (?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "SessionInfoExt");
            ArrayList applyThesholdList = new ArrayList();
            applyThesholdList.add("COUNT");
            tableProps.put("applyThesholdList", applyThesholdList);
        } else if (resourceType.equals("SESSIONWAITS")) {
            oracleDCUtil.getcolNameVsTypes("OracleSessionWaits", colVsTypes);
            tableProps.put("PreparedStatement", "insert into OracleSessionWaits values (?,?,?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "OracleSessionWaits");
            ArrayList applyThesholdList = new ArrayList();
            applyThesholdList.add("WAIT_TIME");
            applyThesholdList.add("SECONDS_IN_WAIT");
            applyThesholdList.add("EVENT_OCCURRENCE");
            tableProps.put("applyThesholdList", applyThesholdList);
        } else if (resourceType.equals("BUFFERGETS")) {
            oracleDCUtil.getcolNameVsTypes("OracleBufferGets", colVsTypes);
            tableProps.put("PreparedStatement", "insert into OracleBufferGets values (?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "OracleBufferGets");
            ArrayList applyThesholdList = new ArrayList();
            applyThesholdList.add("BUFFERGETSPEREXEC");
            tableProps.put("applyThesholdList", applyThesholdList);
        } else if (resourceType.equals("DISKREADS")) {
            oracleDCUtil.getcolNameVsTypes("OracleDiskReads", colVsTypes);
            tableProps.put("PreparedStatement", "insert into OracleDiskReads values (?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "OracleDiskReads");
            ArrayList applyThesholdList = new ArrayList();
            applyThesholdList.add("DISKREADSPEREXEC");
            tableProps.put("applyThesholdList", applyThesholdList);
        } else if (resourceType.equals("DBABLOCKERS")) {
            // No threshold list: rows of this type are inserted but no threshold is applied.
            oracleDCUtil.getcolNameVsTypes("OracleBlockers", colVsTypes);
            tableProps.put("PreparedStatement", "insert into OracleBlockers values (?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "OracleBlockers");
        } else if (resourceType.equals("DBAWAITERS")) {
            oracleDCUtil.getcolNameVsTypes("OracleWaiters", colVsTypes);
            tableProps.put("PreparedStatement", "insert into OracleWaiters values (?,?,?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "OracleWaiters");
        } else if (resourceType.equals("LOCKSTATICS")) {
            oracleDCUtil.getcolNameVsTypes("OracleLocks", colVsTypes);
            tableProps.put("PreparedStatement", "insert into OracleLocks values (?,?,?,?,?,?,?,?,?,?,?)");
            tableProps.put("colVsTypes", colVsTypes);
            tableProps.put("DataTableName", "OracleLocks");
            ArrayList applyThesholdList = new ArrayList();
            applyThesholdList.add("LAST_CALL_MINUTE");
            tableProps.put("applyThesholdList", applyThesholdList);
        }
        // Stored even when resourceType matched no branch, so an unknown type is cached as empty
        // Properties and not rebuilt.
        oracleTableDetails.put(resourceType, tableProps);
    }

    /**
     * Inserts one poll's rows into the history table of tableName as a single JDBC batch, then
     * raises or clears alarms for its threshold columns. Each row is a Properties keyed by column
     * name, bound in colVsTypes order. While rows are bound, applyThresholdForAttributes folds
     * each threshold value into attIdVsSeverity; after the batch, the resulting state of each
     * threshold attribute is sent to AMThresholdApplier once.
     */
    public void insertPolledData(String monitorType, String tableName, ArrayList valuesList, Properties resourceDetails) {
        // resourceDetails must hold resourceId as Integer and collectiontime as Long; a missing
        // resourceId throws here, outside the try, and reaches the caller.
        int resourceId = (Integer) resourceDetails.get("resourceId");
        Properties tableProps = getTableDetails(tableName, resourceId);
        if ((tableProps != null) && (tableProps.get("PreparedStatement") != null)) {
            try {
                // Uses a pooled connection of the local database, not the monitored one; the
                // statement is closed in the finally after executeBatch.
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement((String) tableProps.get("PreparedStatement"));
                long collectiontime = (Long) resourceDetails.get("collectiontime");
                ArrayList applyThesholdList = (ArrayList) tableProps.get("applyThesholdList");
                LinkedHashMap colVsTypes = (LinkedHashMap) tableProps.get("colVsTypes");
                AMThresholdApplier apply = new AMThresholdApplier();
                for (Iterator it = valuesList.iterator(); it.hasNext();) {
                    try {
                        Properties values = (Properties) it.next();
                        // A resource id of -1 binds nothing, so no rows reach the batch and
                        // executeBatch runs empty.
                        if (resourceId != -1) {
                            Iterator iteratorColumn = colVsTypes.keySet().iterator();
                            // JDBC parameters are 1-based; i advances once per column whichever
                            // branch bound it.
                            int i = 1;
                            while (iteratorColumn.hasNext()) {
                                boolean valueNotNull = true;
                                String colName = (String) iteratorColumn.next();
                                String colType = (String) colVsTypes.get(colName);
                                // A missing value becomes the text "null", which the numeric
                                // branches treat as empty.
                                String value = values.get(colName) != null ? ((String) values.get(colName)).trim() : "null";
                                // Identity columns come from resourceDetails, not from the row, so
                                // every row of the batch carries the same resource id and
                                // collection time.
                                if (colName.equalsIgnoreCase("Resourceid")) {
                                    ps.setLong(i, (long) resourceId);
                                } else if (colName.equalsIgnoreCase("collectiontime")) {
                                    ps.setLong(i, collectiontime);
                                } else if (colName.equalsIgnoreCase("componentname") && tableName.equals("SESSIONINFO")) {
                                    ps.setString(i, "ORACLE");
                                } else if ((colType.indexOf("INT") != -1) || (colType.indexOf("INTEGER") != -1)) {
                                    if ((value != null) && (!value.equals("null")) && (!value.trim().equals(""))) {
                                        ps.setLong(i, (long) (Double.parseDouble(value)));
                                    } else {
                                        // Missing or blank numbers are stored as SQL NULL and,
                                        // through valueNotNull, take no part in thresholds.
                                        ps.setNull(i, Types.INTEGER);
                                        valueNotNull = false;
                                    }
                                } else if ((colType.indexOf("FLOAT") != -1) || (colType.indexOf("DOUBLE") != -1)) {
                                    if ((value != null) && (!value.equals("null")) && (!value.trim().equals(""))) {
                                        ps.setDouble(i, Double.parseDouble(value));
                                    } else {
                                        ps.setNull(i, Types.DOUBLE);
                                        valueNotNull = false;
                                    }
                                } else {
                                    // Every other column type binds the trimmed text as it is.
                                    ps.setString(i, value);
                                }
                                i++;
                                // Only non-null threshold columns are evaluated; the value is
                                // truncated to long, so "95.8" is checked as 95. A failed lookup
                                // or bad threshold setting is logged, and the row is still added
                                // to the batch.
                                if ((applyThesholdList != null) && (applyThesholdList.contains(colName)) && valueNotNull) {
                                    try {
                                        int attId = Integer.parseInt(AMAttributesCache.getAttributeId(colName, monitorType));
                                        applyThresholdForAttributes(attId, (long) Double.parseDouble(value), values);
                                    } catch (Exception e) {
                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] This attribute in Oracle Monitoring failed while applying threshold :: "
                                                + colName + " " + value, e);
                                    }
                                }    // END OF IF THE COL APPLY THRESHOLD LIST
                            }    // END OF WHILE LOOP
                            // The row is queued only after all its columns are bound; a row that
                            // throws while binding is logged and not queued.
                            ps.addBatch();
                        }
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, e);
                    }
                }    // END OF FOR LOOP
                try {
                    // Sends all queued rows at once; for a BatchUpdateException only the chained
                    // exception, when present, is logged.
                    ps.executeBatch();
                } catch (BatchUpdateException ex) {
                    if ((ex.getNextException()) != null) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] GetNextException for resourceID-->" + resourceId + " " + ex.getNextException().getMessage(), ex);
                    }
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, e);
                } finally {
                    try {
                        if (ps != null) {
                        	ps.close();
                        }
                    } catch (Exception exp) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, exp);
                    }
                }
                // Runs once per threshold column after the insert, using the state that the
                // per-row calls left in attIdVsSeverity.
                if ((applyThesholdList != null) && (!applyThesholdList.isEmpty())) {
                    try {
                        Iterator iterateThreshold = applyThesholdList.iterator();
                        while (iterateThreshold.hasNext()) {
                            String attributeName = (String) iterateThreshold.next();
                            // attId stays -1 when the lookup fails; -1 matches no configured
                            // attribute, so that column is skipped.
                            int attId = -1;
                            try {
                                attId = Integer.parseInt(AMAttributesCache.getAttributeId(attributeName, monitorType));
                            } catch (Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, e);
                            }
                            // Both maps must know the attribute: configuredAttributes from
                            // getConfiguredAttributeList for this resource, and attIdVsSeverity
                            // from at least one row evaluated by this instance.
                            if (configuredAttributes.containsKey(String.valueOf(attId)) && attIdVsSeverity.containsKey(String.valueOf(attId))) {
                                Properties p = (Properties) attIdVsSeverity.get(String.valueOf(attId));
                                long value = ((Long) p.get("VALUE")).longValue();
                                String status = (String) p.get("STATUS");
                                // A CLEAR state is sent without a message; WARNING or CRITICAL
                                // send the MESSAGE text accumulated for that status.
                                if (status.equals("CLEAR")) {
                                    apply.applyThreshold(resourceId, attId, value, collectiontime);
                                } else {
                                    String message = (p.get("MESSAGE") != null) ? ((Properties) p.get("MESSAGE")).getProperty(status) : "";
                                    // For attribute 2433, the message gains one localized line per
                                    // holding and waiting session pair. The pairs come from
                                    // joining this resource's newest OracleWaiters rows with its
                                    // OracleLocks rows of this collection time.
                                    if (attId == 2433) {
                                        ResultSet rsLock = null;
                                        try {
                                        	rsLock = AMConnectionPool.executeQueryStmt("select distinct WAITING_SESSION,HOLDING_SESSION,OBJECT_NAME from OracleWaiters waiters,OracleLocks blockers where waiters.COLLECTIONTIME=(select max(COLLECTIONTIME) from OracleWaiters where RESOURCEID=" + resourceId + ") and waiters.RESOURCEID=" + resourceId + " and blockers.RESOURCEID=" + resourceId + " and blockers.COLLECTIONTIME=" + collectiontime);
                                            while (rsLock.next()) {
                                                long waitingSession = rsLock.getLong("WAITING_SESSION");
                                                long holdingSession = rsLock.getLong("HOLDING_SESSION");
                                                String objectName = rsLock.getString("OBJECT_NAME");
                                                message += FormatUtil.getString("am.webclient.oracle.blockedsession.rca", new String[] {String.valueOf(holdingSession), objectName, String.valueOf(waitingSession)});
                                            }
                                        } catch (Exception e) {
                                            AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, e);
                                        } finally{
                                        	AMConnectionPool.closeResultSet(rsLock);
                                        }

                                    }
                                    apply.applyThreshold(resourceId, attId, value, collectiontime, message);
                                }
                            }
                        }
                    } catch (Exception exp) {
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, exp);
                    }
                }
            } catch (BatchUpdateException e) {
                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, e);
                if ((e.getNextException()) != null) {
                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, (Exception) e.getNextException());
                }
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = " + resourceId, e);
            }
        }    // END IF PROPERTIES IS NOT NULL
    }

    /**
     * Runs one poll for one ORACLE-DB-server or OraclePDB monitor on the JDBC connection in props.
     * It returns a map with toReturn, the text report, and dcErrors, keyed by the constants above.
     * The report consists of name=value lines plus blocks framed by <--table X starts--> and
     * <--table X ends-->, with columns separated by a tab and pipe; some groups go to history
     * tables instead. The connection and statement are closed in finally, so the caller's
     * Connection cannot be reused afterwards.
     */
    public Map<String,Object> getData(Properties props) {
    	Map<String,Object> retOutput = new HashMap<String,Object>();
    	Map<String, String> dcErrors = new HashMap<String, String>();
        long dcStartTime = System.currentTimeMillis();
        // resourceid must be numeric; a NumberFormatException here is thrown before the try and
        // reaches the caller.
        int resourceid = Integer.parseInt(props.getProperty("resourceid"));
        String hostname = null;
        PreparedStatement ps=null;
        ResultSet rs = null;
        hostname = props.getProperty("host");
        String monitorType = props.getProperty("RESOURCETYPE");
        Connection con = null;
        StringBuffer toReturn = new StringBuffer();
        Statement stmt = null;
        ResultSetMetaData rsMetaData = null;
        HashMap tableSpaceDetails = new HashMap();
        boolean tableSpaceDCFlag = false;
        List<String> errorsToIgnoreList = new ArrayList<String>();
        List<String> tempTablespaceList = new ArrayList<String>();
        boolean queryPermissionError = false;
        // Each ORA-00942 failure appends <br> and the failing SQL to this text, which is reported
        // as script_message after the loop.
        String queryPermissionErrorMessage = "Unable to execute the below Queries as the user specified does not have proper privileges :";        
        // Set by ORA-01219, by a closed or timed-out connection, or by a mounted standby; it skips
        // the tablespace groups and leads to tablespace alarms being cleared after the loop.
        boolean dbNotOpenError = false;
        String delimiter = "=";
        String tableDelimiter = "\t|";
        try {
            // Stays -1 unless this is a RAC instance of an ORACLE-DB-server monitor; then it is
            // the resource id of the instance that collects the data shared across the cluster.
            int commonDataContainerResID = -1;
            int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
            Properties dcComponentsStatus = (Properties) props.get("DCComponents");
            // Fallback when the driver metadata call fails: 8 is below every release threshold
            // used below, so the version filters treat the database as older than release 10.
            int DBMajVersion = 8;
            try {
                con = (Connection) props.get("Connection");
                try {
                	DBMajVersion = con.getMetaData().getDatabaseMajorVersion();
				} catch (Exception e) {
					 AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
				}
            } catch (Exception exc) {
                AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, exc);
                con = null;
            }
            if (con != null) {
                stmt = con.createStatement();
                // Query timeout in seconds, as JDBC setQueryTimeout takes it; 60 unless
                // oracleQueryTimeout is set, and a value that does not parse is logged and also
                // leaves 60.
                int oracleQueryTimeout=60;
               try{
                oracleQueryTimeout= (props.getProperty("oracleQueryTimeout")!=null) ? Integer.parseInt(props.getProperty("oracleQueryTimeout")) : oracleQueryTimeout;
               }catch(Exception e){
            	AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
               }
                stmt.setQueryTimeout(oracleQueryTimeout);
				boolean isRACDatabase = false;
                String oracleRACResID = "";
                
				try {
					// An empty parent id means no RAC parent, so the RAC instance check is skipped
					// and isRACDatabase stays false.
					oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
					if (!"".equalsIgnoreCase(oracleRACResID)) {
						isRACDatabase = new OracleDBConnectionUtil().checkIfRACInstanceType(con, Long.valueOf(resourceid));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				finally {
		   			  if(rs!=null) {
							try {
								rs.close();
							}
							catch(Exception ex) {
							}
					}
				}
                
    				// Only a RAC instance of an ORACLE-DB-server monitor gets a container id; a
    				// RAC PDB keeps -1, so the shared groups below are skipped for it.
    				if (isRACDatabase && monitorType.equals("ORACLE-DB-server")) {
    					int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
    					commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, racBaseid);
    					
    					// The id from the RAC parent is passed through
    					// checkAndUpdateCommonDataContainerResID together with whether that
    					// container is under maintenance, and its result is the id the loop
    					// compares against.
    					commonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, false, DataCollectionControllerUtil.underMaintenance(String.valueOf(commonDataContainerResID)));
    				}
    			

				
                // Shared by every insert of this poll, so all history rows of one poll carry the
                // collection time taken here.
                Properties resourceDetails = new Properties();
                resourceDetails.put("resourceId", new Integer(resourceid));
                resourceDetails.put("collectiontime", new Long(System.currentTimeMillis()));
                // Loads this resource's thresholds into configuredAttributes before any
                // insertPolledData call reads them.
                getConfiguredAttributeList(resourceid, monitorType);
                LinkedHashMap tableQueryMapTemp = new LinkedHashMap();
                if("ORACLE-DB-server".equals(monitorType)) {
                    tableQueryMapTemp = tableQueryMap;
                } else if("OraclePDB".equals(monitorType)) {
                    tableQueryMapTemp = tableQueryMapPDB;
                }
                // Null when the PDB maps were never initialized; then no group runs and only the
                // static-flag, dbType and PDB steps write anything.
                if (tableQueryMapTemp != null) {
                    Iterator en = tableQueryMapTemp.keySet().iterator();
                    tableLoop : while (en.hasNext()) {
                        String tableName = (String) en.next();
                        // The DCComponents switches decide whether this group is enabled for this
                        // monitor; a disabled group produces no output at all.
                        boolean collectDataNow = false;
                        if("ORACLE-DB-server".equals(monitorType)) {
                            collectDataNow = oracleDCUtil.collectDataNow(dcComponentsStatus, tableName);
                        } else if("OraclePDB".equals(monitorType)) {
                            collectDataNow = oracleDCUtil.collectDataNowForPDB(dcComponentsStatus, tableName);
                        }
                        if (!collectDataNow) {
                            continue tableLoop;
                        }

                        if("ORACLE-DB-server".equals(monitorType)) {
                            if (staticTablesHash != null) {
                                String flag = (String) staticTablesHash.get(tableName);
                                // A static group runs only when the resource has no flag yet or
                                // its flag is "true", and running one sets "true". Example: on the
                                // first poll of resource 7 there is no entry, so static groups run
                                // and the flag becomes "true"; the end of getData turns it into
                                // "false", and later polls skip them until collectData("7").
                                if (flag != null) {
                                    if (collectstaticdata.containsKey(resourceid) && (collectstaticdata.get(resourceid).equals("false"))) {
                                        continue tableLoop;
                                    } else {
                                        collectstaticdata.put(resourceid, "true");
                                    }
                                }
                            }
                        } else if("OraclePDB".equals(monitorType)) {
                            if (staticTablesHashPDB != null) {
                                String flag = (String) staticTablesHashPDB.get(tableName);
                                if (flag != null) {
                                    if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && (OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("false"))) {
                                        continue tableLoop;
                                    } else {
                                        OraclePDBMonitoring.collectstaticdata.put(resourceid, "true");
                                    }
                                }
                            }
                        }
                        Vector queryVector = (tableQueryMapTemp.get(tableName) != null) ? (Vector) tableQueryMapTemp.get(tableName) : new Vector();
                        Vector queryOutput = new Vector();
                        // OracleBackupJobsStats may use its 12CAndAbove query on release 11 when
                        // the global flag am.oracle.usermanstatus.in11g is set.
                        boolean useRmanStatusFor11G = "OracleBackupJobsStats".equals(tableName) && DBUtil.getGlobalConfigValueasBoolean("am.oracle.usermanstatus.in11g");
                        for (int i = 0; i < queryVector.size(); i++) {
                            Map<String, String> queryDetails = (Map<String, String>) queryVector.elementAt(i);
                            if (queryDetails != null) {
                                String sql = (String) queryDetails.get("query");
                                // A RAC instance other than the container skips the groups listed
                                // here, so only the container queries them for the cluster.
                                if (isRACDatabase && commonDataContainerResID != resourceid) {
                                    if (tableName.matches("TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION|DataFiles|OracleSegments|RollBack|OracleBlockCorruption|OracleUsers|OracleDiskGroups|OracleArchiveDestDetails|OracleDBLinks|OracleFRAUsage|OracleScheduledJobs|OracleBackupJobsStats")) {
                                        continue;
                                    }
                                }
                                String version = queryDetails.get("version");
                                boolean useRmanStatus = (useRmanStatusFor11G && (DBMajVersion == 11));
                                // A query is skipped when its version tag does not fit the
                                // database major version or role. Below19C runs only below 19,
                                // 19CAndAbove only on 19 or higher, Below12C only below 12,
                                // 12CAndAbove on 12 or higher, and 9i only below 10. An empty tag
                                // runs everywhere. Below 10, the tablespace and size groups run
                                // only their untagged or 9i queries. Example: on major 11 with
                                // am.oracle.usermanstatus.in11g set, OracleBackupJobsStats skips
                                // its Below12C query and runs its 12CAndAbove one. The STANDBY and
                                // PRIMARY tags are matched against the dbRole text already in
                                // toReturn, so they only filter once a group that writes dbRole
                                // has run earlier in Oracle.xml order.
                                if ((DBMajVersion >= 19 && version.equalsIgnoreCase("Below19C")) || (DBMajVersion < 19 && version.equalsIgnoreCase("19CAndAbove")) ||(DBMajVersion >= 12 && version.equalsIgnoreCase("Below12C")) || (useRmanStatus && version.equalsIgnoreCase("Below12C")) || (!useRmanStatus && DBMajVersion < 12 && version.equalsIgnoreCase("12CAndAbove")) || (DBMajVersion >= 10 && version.equalsIgnoreCase("9i")) 
                                      || (DBMajVersion < 10 && (tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION") || tableName.equalsIgnoreCase("DATABASESIZESTATISTICS") ) && ( !version.isEmpty() && !version.matches("9i") )) || (toReturn.indexOf("dbRole=PRIMARY") !=-1 && version.equalsIgnoreCase("STANDBY")) 
                                      ||(toReturn.indexOf("dbRole=PHYSICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=LOGICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY")!=-1) && version.equalsIgnoreCase("PRIMARY")) {
                                    continue;
                                }
                                Vector mapVector = new Vector();
                                if("ORACLE-DB-server".equals(monitorType)) {
                                    // With autoextension enabled, the WITHOUTAUTOEXTENSION group
                                    // is skipped, so only TABLESPACESTATUS feeds tablespace data.
                                    if (DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension")) {
                                        if (tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                            continue;
                                        }
                                    }
                                    // Column names for this SQL; SQL missing from queryMap gives
                                    // null here, and the size check below then throws, which is
                                    // logged as a skipped query.
                                    mapVector = (Vector) queryMap.get(sql);
                                } else if("OraclePDB".equals(monitorType)) {
                                    if (DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension")) {
                                        if (tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
                                            continue;
                                        }
                                    }
                                    mapVector = (Vector) queryMapPDB.get(sql);
                                }
                                try {
                                    // A query whose only column is AverageExecutions or
                                    // InvalidIndexesCount is skipped when the AVERAGEEXECUTIONS or
                                    // InvalidIndexes component is switched off.
                                    if ((mapVector.size() == 1) && (mapVector.elementAt(0).equals("AverageExecutions")) && (!oracleDCUtil.collectDataNow(dcComponentsStatus, "AVERAGEEXECUTIONS")) || ((mapVector.size() == 1) && (mapVector.elementAt(0).equals("InvalidIndexesCount")) && (!oracleDCUtil.collectDataNow(dcComponentsStatus, "InvalidIndexes")))) {
                                        continue;
                                    }
                                } catch (Exception ex) {
                                    AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, ex);
                                    continue;
                                }
                                try {
                                	// After a socket read timeout, no further query runs in this
                                	// or any later group.
                                	if(dcErrors.get("DBSOCKETREADTIMEOUT") != null) {
                                		break;
                                	}
                                    // Skips SQL on views that releases below 10 lack, group
                                    // variants meant for other releases, and the tablespace groups
                                    // once the database is known not to be open.
                                    if ((DBMajVersion < 10) && ((sql.indexOf("SCHEDULER_JOB_RUN_DETAILS") != -1) || (sql.indexOf("SCHEDULER_JOBS") != -1) || (sql.indexOf("SCHEDULER_RUNNING_JOBS") != -1) || (sql.indexOf("V$RMAN_BACKUP_JOB_DETAILS") != -1) || (sql.indexOf("V$ASM_DISK") != -1) || (sql.indexOf("v$recovery_area_usage") != -1)) || 
                                    		((DBMajVersion < 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage12")) || (DBMajVersion < 11 && tableName.equals("OracleAlertLogList")) || (DBMajVersion == 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage"))) || (dbNotOpenError && (tableName.equalsIgnoreCase("TABLESPACESTATUS")|| tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")))) {
                                        continue;
                                    }
                                    // Release 10 replaces the OracleRecoveryAreaUsage query with
                                    // one on v$flash_recovery_area_usage.
                                    if ((DBMajVersion == 10) && (tableName.equals("OracleRecoveryAreaUsage"))) {
                                        	sql="SELECT FILE_TYPE,NUMBER_OF_FILES,PERCENT_SPACE_RECLAIMABLE,PERCENT_SPACE_USED FROM v$flash_recovery_area_usage order by FILE_TYPE";
                                    	}
                                    // Alert-log queries are made incremental: they read after the
                                    // highest RECORD_ID stored for this resource or, when none is
                                    // stored, the entries of the last 15 minutes, as 15/1440 of a
                                    // day in Oracle date arithmetic.
                                    if ((sql.indexOf("v$appman_alertlog_ext") != -1) || (sql.indexOf("appman_alertlog_view") != -1)) {
	                                	int maxID = oracleDCUtil.getMaxRecordID(resourceid, monitorType, ((Long)resourceDetails.get("collectiontime")).longValue());
                                	    if (maxID != 0) {
                                	    	sql += " AND RECORD_ID>"+maxID;
                                	    }
	                                	else {
                                		sql += " AND originating_timestamp > (SYSDATE - 15/1440)";
                                		}
                                    // am.oracle.ignorealerts is a semicolon-separated list, and
                                    // each entry adds a NOT LIKE ? clause bound later to %entry%;
                                    // for example "ORA-1;ORA-2" adds two clauses bound to %ORA-1%
                                    // and %ORA-2%.
                                    String values = DBUtil.getServerConfigValue("am.oracle.ignorealerts");
                                    if(values!=null && values.length()>0) {
                                    	List<String> inputTypeList = Arrays.asList(values.split(";"));
                            			for(String errorToIgnore : inputTypeList) {
                            				sql += " AND MESSAGE_TEXT NOT LIKE ?";
                            				errorsToIgnoreList.add("%"+errorToIgnore+"%");
                            			}
	                                }
                                    	AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Alert Log query for oracle running in "+ resourceid + " @ port: " +props.getProperty("port") + " using the instance name: " +props.getProperty("instance")  + " for user name: " +props.getProperty("username") + " is: " + sql);
                                    }
                                } catch (Exception e) {
                                    AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
                                }
                                long beforequery = System.currentTimeMillis();
                                boolean retried = false;
                                try {
                                    // Alert-log SQL runs as a PreparedStatement so the ignore
                                    // placeholders can be bound; every other query runs on the
                                    // shared Statement with its timeout.
                                    if ((sql.indexOf("v$appman_alertlog_ext") != -1) || (sql.indexOf("appman_alertlog_view") != -1)) {
                                              ps = con.prepareStatement(sql);
                                              ps.setQueryTimeout(oracleQueryTimeout);
                                        
                                              for (int j = 0; j < errorsToIgnoreList.size(); j++) {
                                                    ps.setString(j + 1, errorsToIgnoreList.get(j));
                                            }
                                              rs=ps.executeQuery();
                                    } else {	
                                    		rs = stmt.executeQuery(sql);
                                    }
                                    long querytime = System.currentTimeMillis() - beforequery;
                                    // Queries over 10 seconds are logged at debug level and the
                                    // rest at info, each with the time in whole seconds.
                                    if (querytime > (10 * 1000)) {
                                    	 AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Query execution in the oracle server took "+ (querytime / 1000) + " seconds for the oracle running in "+ hostname + " at port: " +props.getProperty("port") + " while using the instance name: " +props.getProperty("instancename")  + " for user name: " + props.getProperty("username") + " with ResourceID "+ resourceid +" while excuting this query: "+sql+ "");
                                    } else {
                                    	AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Query execution in the oracle server took "+ (querytime / 1000) + " seconds for the oracle running in "+ hostname + " at port: " +props.getProperty("port") + " while using the instance name: " +props.getProperty("instance")  + " for user name: " + props.getProperty("username") + " with ResourceID "+ resourceid +" while excuting this query: "+sql+ "");
                                    }
                                } catch (Exception e) {
                                    // The driver message decides the handling; several cases leave
                                    // this group's query loop, keeping the results of its earlier
                                    // queries in queryOutput.
                                    String error = e.getMessage();
                                    AMLog.logOracleMonitorError("[OracleMonitoring getData] Query execution failed for oracle running in "+ hostname + " at port: " +props.getProperty("port") + " while using the instance name: " +props.getProperty("instance")  + " for user name: " + props.getProperty("username") + " with ResourceID "+ resourceid +" while excuting this query: "+sql+ " with an error message: "+error, e);
                                    // ORA-01219 stops this group and marks the database as not
                                    // open, which later skips the tablespace groups.
                                    if(error.indexOf("ORA-01219")!=-1) {
                                    	dbNotOpenError = true;
                                    	dcErrors.put(DBNOTOPENERROR, DBNOTOPENERROR);
                                    	break;
                                    }
                                    // ORA-00942: the query is left out, its SQL is listed in the
                                    // permission message, and the loop goes on.
                                    if(error.indexOf("ORA-00942")!=-1) {
                                    	queryPermissionError = true;
                                    	error = "<br>"+sql;
                                    	queryPermissionErrorMessage = queryPermissionErrorMessage+error;
                                    }
                                    // On a socket read timeout the connection is closed and
                                    // removed from props. Without the global retry flag, the group
                                    // name is recorded and the group stops. With it,
                                    // CheckAuthentication supplies a new connection, a fresh
                                    // Statement is made and the same query runs once more.
                                    if(error.indexOf("Socket read timed out")	!= -1 ){
                                    	long querytime = System.currentTimeMillis() - beforequery;
                                    	AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+DBSOCKETREADTIMEOUT+" :: Query execution socket read timed out after "+ (querytime / 1000) + " seconds with resourceid:"+ resourceid+" for queryGroup: "+ tableName + " while excuting this query: "+sql+ ""); 
                                    	props.remove("Connection");
                                    	if(con != null) {
                                    		try {
												con.close();
											} catch (Exception e2) {
												e2.printStackTrace();
											}
                                    		con = null;
                                    	}
                                    	 if(!DBUtil.getGlobalConfigValueasBoolean("oracle.retryquery.on.socketreadtimedout.error")) {
                                    		 dcErrors.put(DBSOCKETREADTIMEOUT, tableName); 
                                    		 con = null;
                                    		 break;
                                    	 }
                                    	 else {
                                    		 Properties dcProps = new OracleDataCollector().CheckAuthentication(props);
                                    		// Merging the result back into props puts the new
                                    		// Connection there, and getData then uses it and
                                    		// closes it in finally.
                                    		props.putAll(dcProps);
                                    		if (props.get("Connection") != null) {
                                    			try {
                                    				con = (Connection) props.get("Connection");
                                    				if (con == null) {
                                    					return null;
                                    				}
                                    				beforequery = System.currentTimeMillis();
                                    				stmt = con.createStatement();
                                    		        stmt.setQueryTimeout(oracleQueryTimeout);
                                    		        if ((sql.indexOf("v$appman_alertlog_ext") != -1) || (sql.indexOf("appman_alertlog_view") != -1)) {
                                    		            ps = con.prepareStatement(sql);
                                    		            ps.setQueryTimeout(oracleQueryTimeout);

                                    		            for (int j = 0; j < errorsToIgnoreList.size(); j++) {
                                    		                ps.setString(j + 1, errorsToIgnoreList.get(j));
                                    		            }
                                    		            rs=ps.executeQuery();
                                    		        } else {
                                    		        	rs = stmt.executeQuery(sql);
                                    		        }
                                    		        // retried lets the code below read this result set
                                    		        // instead of skipping the query.
                                    		        retried = true;
                                    			}catch(Exception exc) {
                                    				AMLog.logOracleMonitorError("[OracleMonitoring getData] Query execution failed for oracle running in "+ hostname + " at port: " +props.getProperty("port") + " while using the instance name: " +props.getProperty("instance")  + " for user name: " + props.getProperty("username") + " with ResourceID "+ resourceid +", oracle.retryquery.on.socketreadtimedout.error is enabled, while excuting this query: "+sql+ " with an error message: "+error, exc);
                                    				// The test is on the first failure's message, so any
                                    				// failure of the retry records DBSOCKETREADTIMEOUT
                                    				// and stops the group.
                                    				if(error.indexOf("Socket read timed out")	!= -1 ) {
                                    					querytime = System.currentTimeMillis() - beforequery;
                                    					dcErrors.put(DBSOCKETREADTIMEOUT, tableName);
                                        				AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+DBSOCKETREADTIMEOUT+" :: Query execution socket read timed out even when oracle.retryquery.on.socketreadtimedout.error is enabled, after "+ (querytime / 1000) + " seconds with resourceid:"+ resourceid+" for queryGroup: "+ tableName + " while excuting this query: "+sql+ ""); 
                                        				con = null;
                                        				break;
                                    				}
                                    			}
                                    		}
                                    	   }
                                    }
                                    // ORA-01013 raised as SQLTimeoutException: the group name is
                                    // appended to DBSQLTIMEOUT and this group stops, while later
                                    // groups still run.
                                    if(error.indexOf("ORA-01013")!=-1 && e.toString().indexOf("java.sql.SQLTimeoutException")!=-1) {
                                    	long querytime = System.currentTimeMillis() - beforequery;
                                    	dcErrors.put(DBSQLTIMEOUT, dcErrors.get(DBSQLTIMEOUT) == null ? tableName : dcErrors.get(DBSQLTIMEOUT) +","+ tableName);
                                    	AMLog.logOracleMonitorDebug("[OracleMonitoring getData] "+DBSQLTIMEOUT+" :: Query execution timed out after "+ (querytime / 1000) + " seconds with resourceid:"+ resourceid+" for queryGroup: "+ tableName + " while excuting this query: "+sql+ "");
                                    	break;
                                    }
                                    // A closed connection or a connection timeout marks the
                                    // database as not open and stops the group.
                                    if((error.indexOf("Closed")!=-1) || (error.indexOf("IO Error: Connection timed out")!=-1)) {
                                    	dbNotOpenError = true;
                                    	break;
                                    }
                                    // Any failed query adds no entry to queryOutput for that
                                    // group, unless its retry above succeeded.
                                    if (!retried) {
                                        continue;
                                    }
                                } 
            					
                                rsMetaData = rs.getMetaData();
                                Vector rr = new Vector();
                                // Each row becomes a Properties keyed by the names in mapVector,
                                // matched to result columns by position.
                                while (rs.next()) {
                                    Properties pp = new Properties();

                                    if((tableName.equalsIgnoreCase("TABLESPACESTATUS") || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) && sql.indexOf("SELECT t.tablespace_name,t.contents,")!=1) {
                                    	// With am.oracle.disabletempTablespace.alert set, the
                                    	// names of tablespaces whose second column reads TEMPORARY
                                    	// are gathered for removeTempTablespaceAlarmConfiguration.
                                    	if(DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert")) {
                                    		if("TEMPORARY".equalsIgnoreCase(rs.getString(2))){
                                    			tempTablespaceList.add(rs.getString(1));
                                        	}
                                    	}
                                    }

                                    for (int index = 0; index < mapVector.size(); index++) {
                                        String mapName = (String) mapVector.elementAt(index);
                                        String value = rs.getString(index + 1);
                                        String columnTypeName = rsMetaData.getColumnTypeName(index + 1);
                                        int columnType = rsMetaData.getColumnType(index+1);
                                        // NUMERIC values with a decimal point are rounded to two
                                        // places, half up: "3.14159" becomes "3.14" and "2.005"
                                        // becomes "2.01", while "1.50" prints as "1.5" through
                                        // doubleValue. A value BigDecimal cannot parse is rounded
                                        // to a whole number instead.
                                        if( Types.NUMERIC == columnType && value!=null && value.indexOf(".") != -1) {
                                        	try {
                                        		BigDecimal instance = new BigDecimal(value);
                                            	instance = instance.setScale(2, RoundingMode.HALF_UP);                                       		
                                            	value = String.valueOf(instance.doubleValue());
                                        	} catch(Exception e) {
                                        			double val = Double.parseDouble(value);
                                        			long convertedVal = Math.round(val);
                                        			value = String.valueOf(convertedVal);
                                        	}
                                        }else if (columnTypeName!=null && columnTypeName.equals("NUMBER") && value!=null) {
                                            // Other NUMBER values, including NUMERIC ones without
                                            // a point, are rounded to a long, so "42" stays "42".
                                            double val = Double.parseDouble(value);
                                            long convertedVal = Math.round(val);
                                            value = String.valueOf(convertedVal);
                                        }else if (columnTypeName!=null && columnTypeName.equals("VARCHAR2") && value!=null) {
                                            // VARCHAR2 text is re-read as bytes and decoded with
                                            // the platform default charset.
                                            value = new String(rs.getBytes(index + 1));
                                        }
                                        // An empty Error column of OracleArchiveDestDetails reads
                                        // "No Errors"; any other null becomes an empty string.
                                        if (value == null && "OracleArchiveDestDetails".equals(tableName) && "Error".equalsIgnoreCase(mapName)) {
                                            value = "No Errors";
                                        }
                                        if (value == null) {
                                            value = "";
                                        }
                                        pp.put(mapName, value);

                                    }
                                    rr.add(pp);
                                }
                                // One entry per query that ran, even with no rows, so
                                // queryOutput.size() counts the executed queries of this group.
                                queryOutput.add(rr);
                                rs.close();
                            }
                        }
                        // Empty group: no query produced a result, or the only one returned no
                        // rows.
                        if (queryOutput.isEmpty() || (queryOutput.size() == 1  && ((Vector)queryOutput.get(0)).isEmpty() )) {
                        	// A socket read timeout ends the whole group loop here.
                        	if(dcErrors.get("DBSOCKETREADTIMEOUT") != null) {
                        		break;
                        	}
                        	// Once any SQL timeout is recorded in this poll, every later empty
                        	// group is skipped.
                        	if( dcErrors.get("DBSQLTIMEOUT") != null) {
                        		continue tableLoop;
                        	}
                            // With the LOCKANDWAITS collection globally disabled, an empty
                            // LOCKSTATICS result clears the lock alarm.
                            if(oracleDCUtil.getGlobalDisableDataCollection(monitorType, "LOCKANDWAITS")) {
                                if (tableName.equals("LOCKSTATICS")) {
                                    clearAlarmsofLocks(resourceid, monitorType, ((Long) resourceDetails.get("collectiontime")).longValue());
                                }
                            }
                            // The groups listed here carry on with no rows, so their tables or
                            // alarms are still handled; all other empty groups are skipped.
                            if(!tableName.matches("OracleAlertLogList|OracleUsers|OracleProcess|OracleInvalidObjects|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION|OracleScheduledJobs|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap")){
                                continue tableLoop;
                            }
                        }
                        try {
                            // Single-row groups become name=value lines, one per column of each
                            // row.
                            if (tableName.matches("INSTANCEDETAILS|SGADETAILS|JAVAPOOL|SGASTATUS|INSTANCESTATUS|REDODETAILS|DATABASESIZESTATISTICS")) {
                                iterateAndAddColumns(queryOutput, toReturn, delimiter , resourceid);
                                // A standby control file with a standby dbRole records
                                // DBNOTOPENONSTANDBY; dbNotOpenError then stays true only while
                                // openMode=MOUNTED appears in the report, so an open standby still
                                // gets its tablespace data.
                                if(tableName.equals("INSTANCEDETAILS") && (toReturn.indexOf("controlFileType=STANDBY")!=-1) && (toReturn.indexOf("dbRole=PHYSICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=LOGICAL STANDBY")!=-1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY")!=-1)) {
                                	dcErrors.put(DBNOTOPENONSTANDBY, DBNOTOPENONSTANDBY);
                                	dbNotOpenError = true;
                                	if(toReturn.indexOf("openMode=MOUNTED") == -1) {
                                		dbNotOpenError = false;
                                	}
                                }
                            } else if (tableName.matches("PGA_STATS|OracleRPODetails|OracleBackUpJobsCount")) {
                                // These groups are written into the report by
                                // oracleDCUtil.getNameVsValues, using the = delimiter.
                                oracleDCUtil.getNameVsValues(queryOutput, toReturn, delimiter);
                            } else if (oracleDCUtil.confTablesList.contains(tableName) || ("OraclePDB".equals(monitorType) && oracleDCUtil.confTablesListSpecificToPDB.contains(tableName))) {
                            	if(isRACDatabase) {
									if(!isRACDatabase || queryOutput.isEmpty()){
										continue tableLoop;
									}
								}
								addRowsAndColumns(queryOutput, toReturn, tableDelimiter, tableName, resourceDetails, monitorType);
							} else if (tableName.matches("TABLESPACESTATUS|TABLESPACESTATUSWITHOUTAUTOEXTENSION") && !dbNotOpenError) {
                                // Rows of both tablespace groups are merged by tableSpaceName into
                                // tableSpaceDetails and written once after the loop; the flag
                                // records that a tablespace group got this far.
                                tableSpaceDCFlag = true;
                                if(isRACDatabase) {
									if(!isRACDatabase || queryOutput.isEmpty()){
										continue tableLoop;
									}
								}
                                combineQueryValues(queryOutput, tableSpaceDetails, "tableSpaceName", resourceid);
                            } else if("REDOPERFORMANCE".equals(tableName)) {
                               
								if(isRACDatabase) {
									if(!isRACDatabase || queryOutput.isEmpty()){
										continue tableLoop;
									}
								}
								// REDOPERFORMANCE rows are turned into three ratio lines instead
								// of being reported as they are.
								calculateUsingRawValues(queryOutput, toReturn, delimiter, tableName, resourceDetails);
							} else {
                                // Every other group is inserted into its history table through
                                // insertPolledData.
                                iterateAndInsertData(queryOutput, resourceDetails, monitorType, tableName, resourceid);
                            }
                        }catch(Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring getData] RESOURCEID = " + resourceid, e);
                        }
                    }    // TABLEQUERYgroup ENUMERATION
                    // After the loop, a RAC instance aligns its shared row children with the
                    // container's.
                    if(isRACDatabase){
						checkAndUpdateCommonChildMOs(resourceid, commonDataContainerResID, monitorType, DBServersCommonUtil.commonComponentsListRACInstance,Long.parseLong(oracleRACResID));
					}
                    String dcSocketErrorTableName= dcErrors.get("DBSOCKETREADTIMEOUT") == null ? "" : dcErrors.get("DBSOCKETREADTIMEOUT");
                    String dcTimeOutErrorTableName = dcErrors.get("DBSQLTIMEOUT") == null ? "" : dcErrors.get("DBSQLTIMEOUT");
                    // The tablespace table is emitted only when a tablespace group ran, no socket
                    // read timeout named TABLESPACESTATUS or TABLESPACESTATUSWITHOUTAUTOEXTENSION,
                    // and no SQL timeout named a group containing TABLESPACE.
                    boolean consolidateTablespaceData = (tableSpaceDCFlag && (!("TABLESPACESTATUS").equalsIgnoreCase(dcSocketErrorTableName) && !("TABLESPACESTATUSWITHOUTAUTOEXTENSION").equalsIgnoreCase(dcSocketErrorTableName))&& (dcTimeOutErrorTableName.indexOf("TABLESPACE") == -1));
                    // The tablespace table is written only by a non-RAC instance or the RAC
                    // container, when DCComponents is present, the database is open, consolidation
                    // is allowed and the tablespace component is enabled for either monitor type.
                    // Temporary tablespace sizes are filled in first, using the same Statement.
                    if(((!isRACDatabase || (isRACDatabase && commonDataContainerResID == resourceid)) && (dcComponentsStatus != null && (!dbNotOpenError) && (consolidateTablespaceData))) && ((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("TableSpaceDetailsAndStatus")) || 
                    		(dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus")))){
                        getTemporaryTableSpaceDetails(stmt, tableSpaceDetails, resourceid, monitorType);    // getting the TemporaryTableSpace details
                        getConsolidatedData(tableSpaceDetails, toReturn, tableDelimiter, "TableSpace", monitorType, resourceid);    // getting the Consolidated data
                    }
                    if(queryPermissionError){ 
                       	toReturn.append("script_message="+queryPermissionErrorMessage+"\n");
                    }
                    // When the database is not open or the tablespace table was not built, open
                    // tablespace availability alarms are cleared, unless alerts of this resource
                    // are suppressed during maintenance.
                    if((dbNotOpenError || ((dcComponentsStatus != null && (!consolidateTablespaceData)))) && ((dcComponentsStatus.get("TableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("TableSpaceDetailsAndStatus")) ||
                    		(dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus") != null && (Boolean) dcComponentsStatus.get("OraclePDBTableSpaceDetailsAndStatus")))) {
	                  	if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceid))){
	            			clearTablespaceAlarmsForNotOpen(String.valueOf(resourceid), monitorType);
	            		}
                    }
                    // Temporary tablespaces gathered during the loop lose their alarm
                    // configuration.
                    if(DBUtil.getGlobalConfigValueasBoolean("am.oracle.disabletempTablespace.alert")){
                    	if(!tempTablespaceList.isEmpty()){
                    		removeTempTablespaceAlarmConfiguration(String.valueOf(resourceid), tempTablespaceList);
                    	}
                    }
                } // END OF IF BLOCK FOR QUERYMAP != NULL
                conftable.put(new Integer(resourceid), new Integer(resourceid));
                if("ORACLE-DB-server".equals(monitorType)) {
                        // A resource that ran no static group gets "false" here, so static groups
                        // are skipped from the next poll on.
                        if (!collectstaticdata.containsKey(resourceid)) {
                            collectstaticdata.put(resourceid, "false");
                        }
                    } else if("OraclePDB".equals(monitorType)) {
                        if (!OraclePDBMonitoring.collectstaticdata.containsKey(resourceid)) {
                            OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
                        }
                    }
                String dbType = "Non-CDB";
                // Container detection applies only to ORACLE-DB-server monitors on release 12 or
                // newer; every other poll reports Non-CDB.
                if("ORACLE-DB-server".equals(monitorType) && DBMajVersion >= 12) {
                    // isCDB is written to the AM_ARGS table of the monitor base only when it
                    // differs from the value of the last poll.
                    if(!props.getProperty("isCDB").equalsIgnoreCase(props.getProperty("isCDBValueInLastPoll"))){
                        PreparedStatement pstmt = null;
                        try{
                            String cdb = props.getProperty("isCDB");
                            pstmt = AMConnectionPool.getPreparedStatement("update AM_ARGS_"+baseid+" set "+DBQueryUtil.escapeDBColumn("isCDB")+"= ? where RESOURCEID= ?");
                            pstmt.setString(1, cdb);
                            pstmt.setInt(2, resourceid);
                            AMConnectionPool.executeUpdateStmt(pstmt);
                        }catch(Exception e){
                            e.printStackTrace();
                           }finally{
                        	AMConnectionPool.closePreparedStatement(pstmt);
                           }
                     }
                    dbType = "yes".equalsIgnoreCase(props.getProperty("isCDB"))? "CDB" : "Non-CDB";
                    // PDB discovery runs only for a CDB with discoverPDB set to yes and no socket
                    // timeout in this poll, and it reuses this poll's Statement.
                    if("CDB".equalsIgnoreCase(dbType) && "yes".equalsIgnoreCase(props.getProperty("discoverPDB")) && dcErrors.get("DBSOCKETREADTIMEOUT") == null) {
				        ResultSet rsMultitenant = null;
				        try {
		                String pdbList = "";
		                List<String> tempList = new ArrayList<String>();
		                
		                // Port and both timeouts must parse as integers; a parse failure ends
		                // discovery before any marker is written, while a failure of the v$ query
		                // leaves the start marker without its end.
		                int oraclePDBBaseId = NewMonitorUtil.getBaseId("OraclePDB"), oracleSocketTimeout, port;
		                String host;
		                
		                host = props.getProperty("host");
		                port = Integer.parseInt(props.getProperty("port"));
		                oracleSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
		                oracleQueryTimeout = Integer.parseInt(props.getProperty("oracleQueryTimeout"));

		                toReturn.append("<--childresource OraclePDB starts-->\n");
		                toReturn.append("Resource Name|Display Name|@Argument-host|@Argument-instance|@Argument-port|@Argument-oracleSocketTimeout|@Argument-oracleQueryTimeout|@Argument-allowEdit\n");
		                
		                // One row per service of each PDB, so a PDB with several services gives
		                // several candidate rows.
		                rsMultitenant = stmt.executeQuery("select p.NAME as pdbName, s.NAME as instanceName from v$services s join v$pdbs p on s.CON_ID=p.CON_ID");
		                while(rsMultitenant.next()) {
		                    String pdbName = rsMultitenant.getString("pdbName");
		                    String pdbInstanceName = rsMultitenant.getString("instanceName");
		                    long oracleMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdbInstanceName, port, baseid); 
		                    long oraclePDBMonitorResourceID = OracleDBConnectionUtil.checkIfPDBAlreadyAdded(host, pdbInstanceName, port, oraclePDBBaseId);
		                    
		                    // A PDB instance not monitored under either the Oracle or the Oracle
		                    // PDB base becomes a child row with allowEdit true; one already added
		                    // as an Oracle monitor is gathered into a warning; one already added
		                    // as an Oracle PDB is left out.
		                    if ((oracleMonitorResourceID == -1) && (oraclePDBMonitorResourceID == -1)) {
		                        AMLog.logOracleMonitorDebug("[OracleMonitoring getData] Adding Oracle PDB instance for the resourceid : "+ resourceid +", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", pdbName : "+pdbName+", instanceName : "+ pdbInstanceName +", port : "+props.getProperty("port"));
		                        toReturn.append(pdbName).append("|").append(pdbName).append("|").append(host).append("|").append(pdbInstanceName).append("|").append(port).append("|").append(oracleSocketTimeout).append("|").append(oracleQueryTimeout).append("|").append("true").append("\n");
		                    }
		                    else if (oracleMonitorResourceID != -1) {
		                          if (pdbList.length() >= 1) {
		                        	  pdbList+=",";
					              }
		                          pdbList += pdbInstanceName;
		                          tempList.add(String.valueOf(oracleMonitorResourceID));
		                      }
		                  }
		                  String errorMessage = null;
		                  if (tempList.size() > 0) {
		                	  // The warning names the instances and the display names of the
		                	  // monitors that already cover them.
		                	  errorMessage = FormatUtil.getString("am.webclient.oracle.pdb.already.exists.error", new String[]{pdbList, DBUtil.getDisplaynameforResourceID(FormatUtil.join(tempList, ","), true)});
		                	  dcErrors.put("WarningForAlreadyAddedPDBs", errorMessage);
		                  }
		                  toReturn.append("<--childresource OraclePDB ends-->\n");
				        }catch(Exception e) {
				        	AMLog.logOracleMonitorError("[OracleMonitoring getData] Error while adding Oracle PDB instance for the resourceid : "+ resourceid +", hostName : "+props.getProperty("host")+", user : "+props.getProperty("username")+", port : "+props.getProperty("port") + ", Message => " +e.getMessage(), e);
				        }finally {
							if(rsMultitenant!=null) {
								try {
									rsMultitenant.close();
								}
								catch(Exception ex) {
								}
						  }
						}
		               }
                   }
                // dbType is reported on every poll that had a connection, whatever happened in the
                // group loop.
                toReturn.append("dbType" + delimiter + dbType + "\n");
            } else {
                // No connection: the error from props is reported as script and custom error
                // lines; the detailed error line is added only for a failed authentication with
                // availability 0.
                toReturn.append("script_message=" + props.getProperty("error") + "\n");
                toReturn.append("script_code=error\n");
		toReturn.append("custom_dc_error_message="+props.getProperty("error")+"\n");
		toReturn.append("custom_dc_error_code=error\n");
                if ("failed".equals(props.get("authentication")) && "0".equals(props.get("availability"))) {
                    toReturn.append("error=" + props.getProperty("error") + "<br>" + StrUtil.wrapWord((String) props.get("exception"), 125) + "<br>\n");
                }
                AMLog.logOracleMonitorDebug("[OracleMonitoring getData] DataCollection returned when connection is null for Id::" + resourceid);
            }
        } catch (Exception ex) {
            // An unexpected failure is logged, and the partial report and errors are still
            // returned below.
            AMLog.logOracleMonitorError("[OracleMonitoring getData] " + ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for " + resourceid + " running at port " + props.getProperty("port")), ex);
        } finally {
            // These closes also close the Connection taken from props.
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
        // A "true" flag means static groups ran in this poll; resetting it makes the next poll
        // skip them.
        if("ORACLE-DB-server".equals(monitorType)) {
                if (collectstaticdata.containsKey(resourceid) && (collectstaticdata.get(resourceid).equals("true"))) {
                    collectstaticdata.put(resourceid, "false");
                }
            } else if("OraclePDB".equals(monitorType)) {
                if (OraclePDBMonitoring.collectstaticdata.containsKey(resourceid) && (OraclePDBMonitoring.collectstaticdata.get(resourceid).equals("true"))) {
                    OraclePDBMonitoring.collectstaticdata.put(resourceid, "false");
                }
            }
        retOutput.put("toReturn", toReturn.toString());
        retOutput.put("dcErrors", dcErrors);
        return retOutput;
    }    // END OF getdata

    /**
     * Folds one value into the severity state of attId, keeping the worst status: CRITICAL
     * replaces any status, WARNING is taken only when the status is not CRITICAL, and CLEAR only
     * when it is neither. Example, if the conditions mean above 90 for critical and above 60 for
     * warning: 50 starts as CLEAR, 95 sets CRITICAL with value 95, then 70 leaves CRITICAL and 95
     * unchanged.
     */
    public void applyThresholdForAttributes(int attId, long value, Properties values) {
        Properties thresholdProps = (configuredAttributes.get(String.valueOf(attId)) != null) ? (Properties) configuredAttributes.get(String.valueOf(attId)) : null;
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = null;
        if (!attIdVsSeverity.containsKey(String.valueOf(attId))) {
            p = new Properties();
        } else {
            p = (Properties) attIdVsSeverity.get(String.valueOf(attId));
        }
        if (thresholdProps != null) {
            
            // The first value seen for an attribute starts its state as CLEAR with that value.
            if(p.get("VALUE")==null) {
                p.put("VALUE", new Long(value));
                p.put("STATUS", "CLEAR");
            }
            String status = (String) p.get("STATUS");
            // Threshold values are parsed as long; a null or non-numeric setting throws
            // NumberFormatException, which insertPolledData logs for that row.
            if (apply.doesThresholdMatch(value, thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")))) {
                p.setProperty("STATUS", "CRITICAL");
                p.put("VALUE", new Long(value));
                getSeverityMessage(p, attId, values, "CRITICAL", thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")));
            } else if (!status.equals("CRITICAL")) {
                if (apply.doesThresholdMatch(value, thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")))) {
                    p.setProperty("STATUS", "WARNING");
                    p.put("VALUE", new Long(value));
                    getSeverityMessage(p, attId, values, "WARNING", thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")));
                } else if (!status.equals("WARNING")) {
                    if (apply.doesThresholdMatch(value, thresholdProps.getProperty("clearcondition"), Long.parseLong(thresholdProps.getProperty("clearvalue")))) {
                        p.setProperty("STATUS", "CLEAR");
                        p.put("VALUE", new Long(value));
                    }
                }
            }
        }
        // Stored even when no threshold is configured, which is why insertPolledData also checks
        // configuredAttributes.
        attIdVsSeverity.put(String.valueOf(attId), p);
    }

    /**
     * Null gives the text "null"; anything else is HTML-encoded, because the result is embedded in
     * HTML alarm messages.
     */
    private static String encodeValue(Object value) {
        return value == null ? "null" : AMSecurityUtil.encodeHTML(String.valueOf(value));
    }

    /**
     * Appends an HTML fragment describing the row that crossed a threshold to the MESSAGE text for
     * that severity, so each crossing row adds one fragment. Example: two sessions over the
     * CURSORS warning limit for attribute 2450 leave two fragments in MESSAGE under WARNING.
     * Attributes outside the eight handled here append an empty fragment.
     */
    public void getSeverityMessage(Properties attIdVsSeverityMsg, int attId, Properties values, String severity, String severityCondition, long thresholdConfiguredValue) {
        String rawMessage = "";
        if (attId == 2422) {
            rawMessage = "<br>Query :<br>" + encodeValue(values.get("QUERY")) + "<br>" + "Buffer Gets Per Executions = " + encodeValue(values.get("BUFFERGETSPEREXEC")) + "<br>";
        } else if (attId == 2423) {
            rawMessage = "<br>Query :<br>" + encodeValue(values.get("QUERY")) + "<br>" + "Disk Reads Per Executions = " + encodeValue(values.get("DISKREADSPEREXEC")) + "<br>";
        } else if (attId == 2424) {
            rawMessage = "<br>Session ID = " + encodeValue(values.get("SID")) + ", Event = " + encodeValue(values.get("EVENT")) + ", " + "Wait time = " + encodeValue(values.get("WAIT_TIME"));
        } else if (attId == 2425) {
            rawMessage = "<br>Session ID = " + encodeValue(values.get("SID")) + ", Event = " + encodeValue(values.get("EVENT")) + ", " + "Seconds in wait = " + encodeValue(values.get("SECONDS_IN_WAIT"));
        } else if (attId == 2426) {
            rawMessage = "<br>Event = " + encodeValue(values.get("EVENT")) + ", Number of Occurrences = " + encodeValue(values.get("EVENT_OCCURRENCE"));
        } else if (attId == 2432) {
            rawMessage = "<br>Machine = " + encodeValue(values.get("MACHINE")) + ", Program = " + encodeValue(values.get("PROGRAM")) + ", Status = " + encodeValue(values.get("STATUS")) + ", " + "Count = " + encodeValue(values.get("COUNT"));
        } else if (attId == 2433) {
            rawMessage = "<br>Object Name = " + encodeValue(values.get("OBJECT_NAME")) + ", Session Id = " + encodeValue(values.get("SESSION_ID")) + ", Username = " + encodeValue(values.get("SESSION_USERNAME")) + ", " + "Serial# = " + encodeValue(values.get("SERIAL")) + ", Blocked Session Time = " + encodeValue(values.get("LAST_CALL_MINUTE"));
        } else if (attId == 2450) {
            // Only attribute 2450 spells out the condition and configured value, turning the
            // condition into text through DashboardUtil.thresholdConditions.
            rawMessage = "<br>Session Id : " + encodeValue(values.get("SESSIONID")) + ", Username : " + encodeValue(values.get("USERNAME")) + ", Machine : " + encodeValue(values.get("MACHINE")) + "-->" + "Cursors in Use " + encodeValue(values.get("CURSORS")) + " " + DashboardUtil.thresholdConditions.get(severityCondition) + " " + thresholdConfiguredValue;
        }
        // The MESSAGE Properties is created on first use and reused afterwards, so fragments keep
        // accumulating for as long as this state lives in attIdVsSeverity.
        Properties severityVsMsg = (attIdVsSeverityMsg.get("MESSAGE") != null) ? (Properties) attIdVsSeverityMsg.get("MESSAGE") : new Properties();
        String severityMessage = (severityVsMsg.get(severity) != null) ? (String) severityVsMsg.get(severity) : "";
        severityVsMsg.setProperty(severity, severityMessage + rawMessage);
        attIdVsSeverityMsg.put("MESSAGE", severityVsMsg);
    }

    /**
     * Loads the thresholds configured for this resource for the eight row attributes into
     * configuredAttributes, keyed by attribute id; clear settings come from the INFO columns. A
     * later row or call for the same attribute replaces the earlier entry. A failed query is
     * logged and leaves the map as it was.
     */
    public void getConfiguredAttributeList(int resourceid, String monitorType) {
        String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID=" + resourceid + " and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2422,2423,2424,2425,2426,2432,2433,2450)";
        ResultSet rs = null;
        try { // No I18N
            
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTE");
                String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
                String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
                String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
                String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
                String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
                String clearvalue = rs.getString("INFOTHRESHOLDVALUE");
                Properties p = new Properties();
                p.put("criticalcondition", criticalcondition);
                p.put("criticalvalue", criticalvalue);
                p.put("warningcondition", warningcondition);
                p.put("warningvalue", warningvalue);
                p.put("clearcondition", clearcondition);
                p.put("clearvalue", clearvalue);
                configuredAttributes.put(attributeid, p);
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] RESOURCEID = " + resourceid, e);
        } finally{
			try {
				if(rs != null) {
					rs.close();
				}
			} catch(Exception e) {
				AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] RESOURCEID = " + resourceid, e);
			}
		}
    }    // END OF getConfiguredAttributeList

    /**
     * Adds size figures of temporary tablespaces to entries already in tableSpaceDetails, querying
     * through the monitored database's Statement. With autoextension on, each temp file counts
     * maxbytes and maxblocks when they exceed bytes and blocks, so a file of 100 MB with maxbytes
     * 500 MB counts 500 MB, and one with maxbytes 0 counts 100 MB.
     */
    public void getTemporaryTableSpaceDetails(Statement stmt, HashMap tableSpaceDetails, int resourceId, String monitorType) {
        String query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t join (SELECT tablespace_name,sum(bytes) allocated_bytes, sum(blocks) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";
        if(("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension"))
                || ("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension"))){
            query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t join (SELECT tablespace_name,sum(decode(sign(maxbytes-bytes),1,maxbytes,bytes)) allocated_bytes, sum(decode(sign(maxblocks-blocks),1,maxblocks,blocks)) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";
        }
        ResultSet rs = null;
        try { // No I18N
            
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String tableSpaceName = rs.getString("TABLESPACE_NAME");
                Properties tSpaceProps = new Properties();
                // Temporary tablespaces that the tablespace groups did not return are logged and
                // left out, so this step adds no rows to the table.
                if (tableSpaceDetails.containsKey(tableSpaceName)) {
                    tSpaceProps = (Properties) tableSpaceDetails.get(tableSpaceName);
                } else {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring getTemporaryTableSpaceDetails] No matching tablespace details found for resourceId:" + resourceId + "for temporary tablespace: " + tableSpaceName);
                    continue;
                }

                // These keys overwrite any values the tablespace queries already stored under the
                // same names.
                tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
                tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));
                tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
                tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
                tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
                tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
            }    // END OF LOOP ROWS OF RESULTSET
        } catch (Exception exp) {
            AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] Problem getting temporary tablespace details for resourceId:" + resourceId + " using this query:" + query, exp);
        } finally{
			try {
				if(rs != null) {
					rs.close();
				}
			} catch(Exception exp) {
				AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] RESOURCEID = " + resourceId, exp);
			}
		}
    }    // END OF getTemporaryTableSpaceDetails

    /**
     * Copies a query result Vector into an ArrayList and passes it to insertPolledData; nothing is
     * inserted when the list ends up empty.
     */
    public void iterateAndInsertData(Vector queryOutput, Properties resourceDetails, String resourceType, String tableName, int resourceid) {
        ArrayList dataList = new ArrayList();
        for (int j = 0; j < queryOutput.size(); j++) {
            try {
                Vector vector = (Vector) queryOutput.elementAt(j);
                dataList = new ArrayList(vector);
            }
            catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndInsertData] RESOURCEID = " + resourceid, e);
            }
        }    // END OF LOOP TO ITERATE QUERY OUTPUT
        if (!dataList.isEmpty()) {
            insertPolledData(resourceType, tableName, dataList, resourceDetails);
        }
    }

    /**
     * Writes consolidatedMap as one table block: start marker, a header from the column order of
     * the type, one line per map entry with values in that order, and the end marker. The header
     * is written while the first entry is processed, so an empty map gives only the markers around
     * a blank line. Row order follows HashMap iteration, not tablespace name.
     */
    public void getConsolidatedData(HashMap consolidatedMap, StringBuffer toreturn, String delimiter, String tableName, String monitorType, int resourceid) {
        Iterator it = consolidatedMap.keySet().iterator();
        toreturn.append("<--table " + tableName + " starts-->\n");
        StringBuffer valueBuffer = new StringBuffer();
        ArrayList columnOrder = new ArrayList();
        if("ORACLE-DB-server".equals(monitorType)) {
            columnOrder = oracleDCUtil.getColumnOrder(tableName);
        } else if("OraclePDB".equals(monitorType)) {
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
                        // A missing or blank value prints as "-", so every line has one field per
                        // column.
                        valueBuffer.append((props.getProperty(columnName) != null) && !props.getProperty(columnName).trim().equals("") ? props.getProperty(columnName) : "-");
                        i++;
                    }
                    catch (Exception e) {
                        i++;
                        AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid, e);
                    }
                }    // END OF INNER WHILE LOOP
                valueBuffer.append("\n");
                frameHeader = false;
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid, e);
            }
        }    // WHILE LOOP OF TABLESPACE DETAILS
        // The header went straight into toreturn while values were buffered, hence the newline
        // before the buffered rows.
        toreturn.append("\n" + valueBuffer);
        toreturn.append("<--table " + tableName + " ends-->\n");
    }

    /**
     * Merges the rows of several query results into one Properties per value of primaryColumn,
     * with later queries overwriting keys of the same name. Example: {tableSpaceName=USERS,
     * size=100} from one query and {tableSpaceName=USERS, used=40} from another give
     * {tableSpaceName=USERS, size=100, used=40}.
     */
    public void combineQueryValues(Vector queryOutput, HashMap queryValues, String primaryColumn, int resourceid) {
        // Iterate Thru QueryOutput and combine query values for a primary key
        // column
        for (int j = 0; j < queryOutput.size(); j++) {
            Vector vector = (Vector) queryOutput.elementAt(j);
            Iterator itr = vector.iterator();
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
            }    // END OF LOOP TO ITERATE QUERY OUTPUT
        }
    }

    /**
     * Writes one query group as a table block: start marker, header of column names from the
     * column order of the monitor type, one line per row with values in that order, and the end
     * marker. For OracleAlertLogList it also counts MESSAGE_LEVEL values and writes four count
     * lines after the block; for OracleUsers it clears days-to-expiry alarms of open accounts that
     * have no expiry value.
     */
    public void addRowsAndColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails, String resourceType) {
        toreturn.append("<--table " + tableName + " starts-->\n");
        StringBuffer valueBuffer = new StringBuffer();
        // Counters of NORMAL, IMPORTANT, SEVERE and CRITICAL alert-log levels, reported as
        // ORAErrorCount16, 8, 2 and 1.
        int ORAErrorCount16 = 0; // NORMAL
        int ORAErrorCount8 = 0; // IMPORTANT
        int ORAErrorCount2 = 0; // SEVERE
        int ORAErrorCount1 = 0; // CRITICAL
        try {
            ArrayList columnOrder = new ArrayList();
            if("ORACLE-DB-server".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
            } else if("OraclePDB".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }
            boolean frameHeader = true;
            // For these tables the header is written first, so an empty result still yields a
            // header line; other tables take the header from their first row and have none when
            // empty.
            if (tableName.matches("OracleProcess|OracleInvalidObjects|OracleAlertLogList|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|BUFFERGETS|DISKREADS|SESSIONINFO|SESSIONSUMMARY|SESSIONWAITS|DBABLOCKERS|DBAWAITERS|LOCKSTATICS|BLOCKEDSESSIONS")) {
                for (int k = 0; k < columnOrder.size(); k++) {
                    if (k != 0) {
                        toreturn.append(delimiter);
                    }
                    toreturn.append((String) columnOrder.get(k));
                }
                frameHeader = false;
            }
            
            // user display name vs user resource ID, used for clearing days to expiry alarms
            Map<String, Integer> userResourceIDMap = new HashMap();
            ResultSet userListResultSet = null;
            try {
            	// Maps the display name of each OracleUsers child row under this monitor to its
            	// resource id.
            	userListResultSet = AMConnectionPool.executeQueryStmt("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE TYPE='ORACLE-DB-server_OracleUsers_ROW' AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID="+resourceDetails.get("resourceId"));
                while(userListResultSet.next()) {
                	userResourceIDMap.put(userListResultSet.getString("DISPLAYNAME"), userListResultSet.getInt("RESOURCEID"));
                }
            } catch(Exception ee) {
            	AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), ee);
            }
            finally {
            	AMConnectionPool.closeResultSet(userListResultSet);
            }
            
            for (int j = 0; j < queryOutput.size(); j++) {
                Vector vector = (Vector) queryOutput.elementAt(j);
                Iterator itr = vector.iterator();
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
                               // A missing column prints as the text null, while an empty one
                               // prints as "-".
                               String colVal = (props.getProperty(columnName) != null) ? props.getProperty(columnName) : "null";
                               // Each output row must stay on one line, so each run of CRLF, CR or
                               // LF becomes one space, for example "a\r\n\r\nb" becomes "a b".
                               if( colVal!=null && (colVal.trim().contains("\r") || colVal.trim().contains("\n"))) {
                            	   colVal = colVal.replaceAll("(\\r\\n)+|(\\r)+|(\\n)+"," ");
                               }
                               // Only the four known levels are counted; any other MESSAGE_LEVEL
                               // value is printed but not counted.
                               if(tableName.equals("OracleAlertLogList") && columnName.equals("MESSAGE_LEVEL") && colVal!=null) {
                               switch(colVal) {
                               		case "NORMAL" : 
                               				ORAErrorCount16++;
                               				break;
                                    case "IMPORTANT"  :
                                				ORAErrorCount8++;
                                        		break;
                               		case "SEVERE" : 
                               				ORAErrorCount2++;
                               				break;
                               		case "CRITICAL" : 
                               				ORAErrorCount1++;
                               				break;
                               }
                               }
                                valueBuffer.append((colVal != null) && !colVal.trim().equals("") ? colVal : "-");
                                i++;
                            }catch(Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
                                i++;
                            }
                        }
                        // Attribute 3083, or 78517 for OraclePDB, is the per-user attribute whose
                        // alarm this block may clear.
                        int DAYSTOEXPIRY_ATTID = 3083;
                        if("OraclePDB".equals(resourceType)) {
                        	DAYSTOEXPIRY_ATTID = 78517;
                        }
                        // An OPEN account with an empty DAYSTOEXPIRY triggers
                        // clearUserDaysToExpiryAlarm, but only when a threshold is configured for
                        // that user row and attribute.
                        if (tableName.equals("OracleUsers") && userResourceIDMap.size()>0) {
                        	if("".equals(props.getProperty("DAYSTOEXPIRY")) && "OPEN".equals(props.getProperty("ACCOUNT_STATUS"))) {
                        		int userResourceId = userResourceIDMap.get(props.getProperty("USERNAME"));
                        		
                        		String entity = userResourceId+"_"+DAYSTOEXPIRY_ATTID;
                        		if (AMCacheHandler.getThresholdConfiguration(entity) != null){
        							AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] clearUserAlarm triggered on resourceID:"+ resourceDetails.get("resourceId")+" for user:"+(String) props.getProperty("USERNAME"));
        							clearUserDaysToExpiryAlarm(resourceDetails, (String) props.getProperty("USERNAME"), userResourceId, resourceType);
        						}
                        	}
                        }
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
                    }
                    // The newline is added even after a failed row, so each input row yields
                    // exactly one output line.
                    valueBuffer.append("\n");
                    frameHeader = false;
                }
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
        }
        toreturn.append("\n" + valueBuffer);
        toreturn.append("<--table " + tableName + " ends-->\n");
        // Example: levels NORMAL, NORMAL and CRITICAL give ORAErrorCount16=2, ORAErrorCount8=0,
        // ORAErrorCount2=0 and ORAErrorCount1=1.
        if(tableName.equals("OracleAlertLogList")) {
        	toreturn.append("ORAErrorCount16" + "=" + ORAErrorCount16  + "\n");
        	toreturn.append("ORAErrorCount8" + "=" + ORAErrorCount8  + "\n");
        	toreturn.append("ORAErrorCount2" + "=" + ORAErrorCount2  + "\n");
        	toreturn.append("ORAErrorCount1" + "=" + ORAErrorCount1  + "\n");
        }
        
    }

    /**
     * Writes rows as trimmed name=value lines, interleaving the results by row index: row 0 of
     * every result, then row 1, and so on up to the row count of the first result. Key order
     * within a row follows Properties hash order, not the column order of the query.
     */
    public void iterateAndAddColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, int resourceid) {
        int i = 0;
        while (i < ((Vector) queryOutput.elementAt(0)).size()) {
            try {
                for (int j = 0; j < queryOutput.size(); j++) {
                    Vector rr = (Vector) queryOutput.elementAt(j);
                    Properties props = null;
                    try {
                        props = (Properties) rr.elementAt(i);
                        for (Enumeration enr = props.keys(); enr.hasMoreElements();) {
                            String name = (String) enr.nextElement();
                            String value = props.getProperty(name).trim();
                          
                            toreturn.append(name + delimiter + value + "\n");
                        }
                    } catch (Exception ex) {
                        // A result with fewer rows throws on elementAt, ending this pass, so later
                        // results are skipped for that row index.
                        break;
                    }
                }
                i++;
            }
            catch (Exception e) {
                i++;
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndAddColumns] RESOURCEID = " + resourceid, e);
            }
        }
    }
    
    /**
     * Turns the raw REDOPERFORMANCE counters into three percentage lines; other group names write
     * nothing.
     */
    public void calculateUsingRawValues(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails) {
        try {
        	if("REDOPERFORMANCE".equals(tableName)) {
        		String name, value, bufferRetriesRatio, spaceReqRatio, spaceWaitRatio;
        		double redoEntries = 0, redoWrites = 0, redoBufferRetries = 0, redoLogSpaceReqs = 0;
        		DecimalFormat dfmt = new DecimalFormat("#.##"); // No I18N
        		Vector vector;
        		Properties props;
        		Iterator itr;
        		for (int j = 0; j < queryOutput.size(); j++) {
                    vector = (Vector) queryOutput.elementAt(j);
                    itr = vector.iterator();
                    while (itr.hasNext()) {
                        props = (Properties) itr.next();
                        name = props.getProperty("NAME");
                        value = props.getProperty("VALUE");
                        // A row without NAME makes the String switch throw, and the catch then
                        // writes no ratio lines at all.
                        switch(name) {
	                        case "redo entries": redoEntries = Double.parseDouble(value); break;
	                        case "redo writes": redoWrites = Double.parseDouble(value); break;
	                        case "redo buffer allocation retries": redoBufferRetries = Double.parseDouble(value); break;
	                        case "redo log space requests": redoLogSpaceReqs = Double.parseDouble(value); break;
                        }
                    }
        		}
        		// Percentages are formatted with at most two decimals, and a zero denominator
        		// gives "0". Example: 200 redo writes, 5 buffer retries, 1000 entries and 10 space
        		// requests give ratios 2.5, 1 and 5.
        		bufferRetriesRatio =  (redoWrites > 0) ? dfmt.format((redoBufferRetries/redoWrites)*100) : "0";
        		spaceReqRatio = (redoEntries > 0) ? dfmt.format((redoLogSpaceReqs/redoEntries)*100) : "0";
        		spaceWaitRatio =  (redoWrites > 0) ? dfmt.format((redoLogSpaceReqs/redoWrites)*100) : "0";
                toreturn.append("REDO_BUFFER_RETRIES_RATIO" + delimiter + bufferRetriesRatio + "\n");
                toreturn.append("REDO_SPACE_REQ_RATIO" + delimiter + spaceReqRatio + "\n");
                toreturn.append("REDO_SPACE_WAIT_RATIO" + delimiter + spaceWaitRatio + "\n");
        	}
		} catch (Exception e) {
			AMLog.logOracleMonitorError("[OracleMonitoring calculateUsingRawValues] Error Calculating metrics for query group:" + tableName + " on resourceID:" + resourceDetails.get("resourceId"), e);
		}
    }

    /**
     * Method to enable <collectstaticdata>
     * 
     * @param resourceid
     *            resourceid as String
     */
    public void collectData(String resourceid) {
        // Makes the next getData for this resource run its static groups again; the key is an
        // Integer so it matches the autoboxed int used in getData, and a non-numeric id throws
        // NumberFormatException.
        collectstaticdata.put(Integer.valueOf(resourceid), "true");
    }

    /**
     * Method to clear Alarms of Oracle Locks
     * 
     * @param resourceid
     *            resourceid as int,monitorType as String,collectiontime as
     *            long
     */

    private void clearAlarmsofLocks(int resourceid, String monitorType, long collectiontime) {
        // Posts one event through AMThresholdApplier.addEvent for attribute 2433, or 78681 for
        // OraclePDB, with the fixed arguments 7 and "5" and the localized no-blocking-sessions
        // message; any other monitor type posts nothing.
        AMLog.logOracleMonitorDebug("[OracleMonitoring clearAlarmsofLocks] Clearing out Locks alarm for resource ID : " + resourceid);
        if("ORACLE-DB-server".equals(monitorType)) {
            new AMThresholdApplier().addEvent(String.valueOf(resourceid), "2433", monitorType, 7, String.valueOf(collectiontime), "5", FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
        } else if("OraclePDB".equals(monitorType)) {
            new AMThresholdApplier().addEvent(String.valueOf(resourceid), "78681", monitorType, 7, String.valueOf(collectiontime), "5", FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
        }
    }
    
    /**
     * Reads the previous severity of the user's per-user attribute and posts an addEvent with
     * arguments 6 and "5" and an empty message only when that severity is 4 or 1. Any failure,
     * such as a non-numeric previous severity, is logged and nothing is posted.
     */
    private void clearUserDaysToExpiryAlarm(Properties resourceDetails, String username, int userResourceId, String monitorType) {
    	try {
    		int resourceId = (Integer) resourceDetails.get("resourceId");
        	long collectiontime = ((Long) resourceDetails.get("collectiontime")).longValue();
        	int DAYSTOEXPIRY_ATTID = 3083;
        	if("OraclePDB".equals(monitorType)) {
        		DAYSTOEXPIRY_ATTID = 78517;
        	}
            AMThresholdApplier atp = new AMThresholdApplier();
        	String[] previousSeverityandValue = atp.getPreviousSeverityAndMessage(userResourceId, DAYSTOEXPIRY_ATTID);
        	int previousSeverity = Integer.parseInt(previousSeverityandValue[0]);
        	
	        if(4 == previousSeverity || 1 == previousSeverity) {
	        	AMLog.logOracleMonitorDebug("[OracleMonitoring clearUserDaysToExpiryAlarm] Triggering Clear Event for Days To Expiry Attribute of monitor resourceID: "+ resourceDetails.get("resourceId") +", user resourceId: "+userResourceId+" for user:"+(String) username);
        		atp.addEvent(String.valueOf(userResourceId), Integer.toString(DAYSTOEXPIRY_ATTID), monitorType, 6, String.valueOf(collectiontime), String.valueOf(5), "");
	        }
			
    	}catch(Exception exc) {
    		AMLog.logOracleMonitorError("[OracleMonitoring clearUserDaysToExpiryAlarm] Error Clearing Days to Expiry Alarm of monitor resourceID:"+resourceDetails.get("resourceId")+" for user:"+(String) username +" failed",exc);
    	} 		
    }

    /**
     * Attribute 2997, or 78525 for OraclePDB, is checked on every tablespace row child of this
     * monitor.
     */
    private void clearTablespaceAlarmsForNotOpen(String resourceid, String monitorType) {
        int TBLSPACE_AVAILATTID; 
        TBLSPACE_AVAILATTID = 2997;
        if("OraclePDB".equals(monitorType)){
        	TBLSPACE_AVAILATTID  = 78525;
        }
        // Child resources of type <monitorType>_TableSpace_ROW under this monitor.
        Vector<String> tablespaceResIds = DBUtil.getChildMonitorsMatchingType(resourceid, monitorType + "_TableSpace_ROW");
        try { 
            HashMap<String,String> latestEvent = null;
            for (String secResID : tablespaceResIds) {
                latestEvent = FaultUtil.getLatestEvent(secResID + "_" + TBLSPACE_AVAILATTID);
                int currentSeverity = 0;
                if (latestEvent != null && latestEvent.get("SEVERITY") != null) {
                    currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
                }
                // A tablespace without a latest event counts as severity 0 and is left alone; only
                // severity 4 or 1 is cleared.
                if(4 == currentSeverity || 1 == currentSeverity) {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring clearTablespaceAlarmsForNotOpen] Triggering Clear Event for tablespace availability alarm of resource Id:"+ secResID +" for Oracle monitor parent resourceid:"+resourceid); 
                    FaultUtil.clearAlert(secResID + "_" + TBLSPACE_AVAILATTID);
                }
            }
        } catch (Exception exc) {
            AMLog.logOracleMonitorError("[OracleMonitoring clearTablespaceAlarmsForNotOpen] Error Clearing tablespace availability alarm for Oracle monitor parent resourceid:"+resourceid,exc);
        }
    }
    
    /**
     * For each shared table type, maps the container's row children to this instance and to the
     * RAC parent, and deletes the rows this instance holds that the container lacks. When a row is
     * newly mapped to the RAC parent, per-node RCA entries may be dropped and the shared rows of
     * the other instances are deleted. Failures are printed and end the pass; the result set is
     * closed in finally.
     */
    public static void checkAndUpdateCommonChildMOs(long resourceid, long commonDataContainerResID, String monitorType, List<String> tableList, long racResID) {
        ResultSet rs = null;
        try {
            boolean removeRCAMapperForAllNodes  = false;
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            for (int k = 0; k < tableList.size(); k++) {
                String tableName = tableList.get(k);
                // Row children of the common container for this table type.
                rs = AMConnectionPool.executeQueryStmt("SELECT PC.CHILDID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=" + commonDataContainerResID + " AND MO.TYPE='ORACLE-DB-server_" + tableName + "_ROW'");
                List<Integer> rowresidList = new ArrayList<Integer>();
                while (rs.next()) {
                    rowresidList.add(rs.getInt("CHILDID"));
                }
                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] Oracle RAC Instance resource IDs : " + rowresidList + ", commonDataContainerResID : " + commonDataContainerResID + ", current monitor resourceid : " + resourceid);
                AMConnectionPool.closeResultSet(rs);
                // The health id comes from the type built with monitorType, while the queries
                // always use the ORACLE-DB-server row type.
                int tablehealthid = Integer.parseInt(AMAttributesCache.getHealthId(monitorType + "_" + tableName + "_ROW"));
                for (int j = 0; j < rowresidList.size(); j++) {
                    int rowresid = rowresidList.get(j);
                    // The container already owns its rows, so only other instances are linked to
                    // them.
                    if(commonDataContainerResID != resourceid) { // Skipped for the common container itself
                        if(!DBUtil.isParentChildMapped((int)resourceid, rowresid)) {
                            DBUtil.insertParentChildMapper((int)resourceid, rowresid);
                        }
                    }
					try {
					// With allowAllRACNodestoEscalateAlarmForCommonChildMOs set, this instance
					// also gets an RCA entry through attribute 2401 for the row.
					if(DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")){
								adder.checkAndAddRCAMapperEntry(resourceid,2401, rowresid, tablehealthid);
							}
					} catch(Exception exc) {
						exc.printStackTrace();
					}
					try {
					 // A row not yet under the RAC parent is linked to it with an RCA entry
					 // through attribute 75561, and the later cleanup is flagged.
					 if (!DBUtil.isParentChildMapped((int) racResID, rowresid)) {
                                DBUtil.insertParentChildMapper((int) racResID, rowresid);
                                adder.checkAndAddRCAMapperEntry(racResID, 75561, rowresid, tablehealthid);
								removeRCAMapperForAllNodes = true;
                            }
					} catch(Exception e) {
					e.printStackTrace();
					}
                }
                
                rs = AMConnectionPool.executeQueryStmt("SELECT PC.CHILDID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID WHERE PARENTID=" + resourceid + " AND MO.TYPE='ORACLE-DB-server_" + tableName + "_ROW'");
                List<Integer> rowresidListInCurrentMonitor = new ArrayList<Integer>();
                while (rs.next()) {
                    rowresidListInCurrentMonitor.add(rs.getInt("CHILDID"));
                }
                AMConnectionPool.closeResultSet(rs);
                // Rows this instance has beyond the container's are deleted in one call; for
                // example container rows {11, 12} and instance rows {11, 12, 30} delete row 30.
                rowresidListInCurrentMonitor.removeAll(rowresidList);
                AMLog.logOracleMonitorDebug("[OracleMonitoring checkAndUpdateCommonChildMOs] Oracle RAC Instance resource IDs after removing the childmo's present in the primary instance : " + rowresidListInCurrentMonitor + ", for the monitor resourceid : " + resourceid);
                if (rowresidListInCurrentMonitor.size() > 0) {
                    String arr[] = new String[rowresidListInCurrentMonitor.size()];
                    for (int l = 0; l < rowresidListInCurrentMonitor.size(); l++) {
                        arr[l] = String.valueOf(rowresidListInCurrentMonitor.get(l));
                    }
                    DataCollectionControllerUtil.deleteChild(arr); // Bulk deletion
                }
                rowresidList.clear();
            }
            // Only after a new RAC mapping: per-node RCA entries are dropped unless every node may
            // escalate, and the shared rows of the other instances are deleted.
            if(removeRCAMapperForAllNodes){
				if(!DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs"))
					DBServersCommonUtil.deleteRCAMapperEntryForRAC(racResID);
				deleteCommonChildMOsForOtherOracleInstances(racResID);
			}
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
        }
    }
    
    /**
     * For each Oracle resource under the RAC parent other than the container, deletes the shared
     * row children found by getCommonChildResourceIDsForOracleMonitor, which is given the
     * container's own shared child ids for comparison.
     */
    public static void deleteCommonChildMOsForOtherOracleInstances(long racResID) {
		String monType = "ORACLE-DB-server";
		int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
		long commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(String.valueOf(racResID), racBaseid);
		List<Long> existingResIds = OracleDBConnectionUtil.getExistingOracleResIds(racResID);
		List<Long> commonChildIDsForCommonContainerMonitor = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(commonDataContainerResID, false, commonDataContainerResID, null);
		for (long existingId : existingResIds) {
			if (existingId != commonDataContainerResID) {
				List<Long> commonChildMOsResId = OracleDBConnectionUtil.getCommonChildResourceIDsForOracleMonitor(existingId, true, commonDataContainerResID, commonChildIDsForCommonContainerMonitor);
				for (long resId : commonChildMOsResId) {
					ScheduleScriptDataCollection.deleteScriptRow(String.valueOf(resId), true, String.valueOf(NewMonitorUtil.getBaseId(monType)), monType, "-1", (int) existingId, "");
				}
			}
		}
    }
    
    /**
     * Removes threshold settings and open alerts of thirteen tablespace attributes from the given
     * temporary tablespace rows of one monitor. Rows are found by resource names of the form
     * TableSpace_<name>_<resourceid>, for example TableSpace_TEMP_10 for tablespace TEMP under
     * resource 10. The list must not be empty, since the IN clause needs at least one placeholder;
     * getData calls this only for a non-empty list.
     */
    public void removeTempTablespaceAlarmConfiguration(String resourceid, List tempTablespaceNameList){
        ResultSet rs= null;
        String resourceName = null;
        PreparedStatement ps = null;
        int index =1;
        StringBuilder resName_placeHolder = new StringBuilder();
        List<String> tableSpaceResIDs = new ArrayList<String>();
        // One placeholder per name: two names give "?,?".
        for(int i=0; i < tempTablespaceNameList.size() ; i++){
        		if(i == tempTablespaceNameList.size()-1){
        			resName_placeHolder.append("?");
        		} else{
        			resName_placeHolder.append("?,");
        		}
        }
        String q = "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCENAME in ("+resName_placeHolder+")";
        try{
            ps = AMConnectionPool.getPreparedStatement(q);
            for(int i=0; i < tempTablespaceNameList.size() ; i++){
            	resourceName = "TableSpace" + "_" + (String)tempTablespaceNameList.get(i) + "_" + resourceid ;
            	ps.setString(index++, resourceName);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
            	tableSpaceResIDs.add(rs.getString("RESOURCEID"));
            }
        }catch (Exception e) {
                e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList("3002", "2419", "2420", "2409", "2410", "2417", "3000", "2445", "2407", "2446", "2421", "3001", "2408"));
        List<String> deleteQueries = new ArrayList<String>();
        Map<String,List> thresholdConfRes = new HashMap<String, List>();
    	if(!tableSpaceResIDs.isEmpty()){
    		for(int j=0;j<tableSpaceResIDs.size();j++){
    			String resID = tableSpaceResIDs.get(j);
	            String queryCondition= "";
	            List attribList = new ArrayList();
	            for(int i=0;i< attributeList.size();i++){
	                String attribute = attributeList.get(i);
	                // Only attributes with a cached threshold id are handled; their alerts are
	                // deleted at once and the attribute is kept for the mapper delete.
	                String thresholdID = AMCacheHandler.getThresholdId(resID,attribute);
	                if(thresholdID != null){
	                	queryCondition = (!queryCondition.equals("")) ? queryCondition+","+attribute : attribute;
	                	attribList.add(attribute);
	 					FaultUtil.deleteAlertsForEntity(resID+"_"+attribute);
	                }
	            }
	            thresholdConfRes.put(resID, attribList);
	            if(!queryCondition.equals("")){
	            	// One delete per tablespace row listing its attributes, for example ID = 501
	            	// and ATTRIBUTE in (2419,3000).
	            	String query = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = "+Long.parseLong(resID)+" and ATTRIBUTE in ("+queryCondition+")";
	            	deleteQueries.add(query);
	            }
            }
    		if(!deleteQueries.isEmpty()){
				// The deletes run as one batch, and each statement is also handed to
				// EnterpriseUtil.addUpdateQueryToFile.
				AMBatchStmtExecutor.executeBatch(deleteQueries);		
				for(int i=0; i<deleteQueries.size(); i++){
					EnterpriseUtil.addUpdateQueryToFile(deleteQueries.get(i));
				}
			}
            // The cached threshold configuration and the Constants entry of each removed attribute
            // are dropped as well.
            if(!thresholdConfRes.isEmpty()){
            	for (String resID : thresholdConfRes.keySet()) {
					List atList = thresholdConfRes.get(resID);
					for(int k=0; k<atList.size(); k++){
						String attrib = (String)atList.get(k);
		            	AMCacheHandler.removeThresholdConfiguration(resID+"_"+attrib);
	        			Constants.removeThresholdEntry(attrib, resID);	
					}
				}           	
            }
    	}
    }
}
