/*
 * Collects monitoring data for custom-application resources. It schedules one CAMJob per resource,
 * then on each poll reads attribute values over SNMP or JMX, writes them in batches to numeric,
 * string or columnar data tables, and passes each value to threshold and pattern checks. Every
 * collection method first reads the resource's attribute configuration from the database, groups
 * attributes by MBean object name or table, fetches values, and builds fault rows of strings
 * (attribute id, value, type, resource id, poll time, then sometimes a threshold handling type)
 * for notifyFaultModule. The shared connection pool, the job map keyed by resource id string and
 * collectFirstData, which carries counter samples from one poll to the next, are static state used
 * across calls. Scheduling fills camJobMap, and collectDataFromDBForMO then records availability
 * and health for a poll.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.ResourceName;
import com.adventnet.appmanager.server.framework.datacollection.AMMBeanServerCacheHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.jmx.openmbean.CompositeData;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;

/**
 * This class contains static methods for performing functions needed for CAM on the server side.
 */
public final class CAMServerUtil {

    /**
     * Added to each resource's poll interval to delay its first run after start-up, in
     * milliseconds. For example, a 300 second poll interval gives a first run 300000 + 60000 =
     * 360000 ms from now.
     */
    public static final int SLEEP_TIME_FOR_SERVER = 1000 * 60;    //Time in milliseconds.
    public static final int DELAY_BETWEEN_MO_SCHEDULING = 1;

    /**
     * Shared pool that every method here uses for connections and direct queries; main replaces it
     * with a newly built pool.
     */
    static AMConnectionPool cp = AMConnectionPool.getInstance();

    /**
     * Keyed by attribute id string, each value is a list of [id, poll time, delta, value] for a
     * counter-style JMX 1.2 attribute whose last stored sample was older than one poll interval.
     * The next late poll for that attribute computes its delta against this cached value and
     * removes the entry.
     */
    public static Map collectFirstData = new HashMap();


    /**
     * Adds data collection schedules for resources.
     */
    public static boolean scheduleMOsForDC() {
        // Schedules the managed-object rows first and then the second list of configuration rows
        // through the same helper. Only the first call's result is returned, so a failure in the
        // second batch is logged inside the helper but does not change the return value.
        long st = System.currentTimeMillis();
        AMLog.debug("CAM Process : Scheduling ALL MOs  StartTime :" + new Date(st));

        List moConfigObjs = CAMDBUtil.getMOsConfigInfoForDC();
        boolean status = scheduleMOsForDC(moConfigObjs);
        moConfigObjs = null;
        moConfigObjs = CAMDBUtil.getCAsConfigInfoForDC();
        scheduleMOsForDC(moConfigObjs);

        long endTime = System.currentTimeMillis();

        AMLog.debug("CAM DC Process Scheduling ALL MOs  :  EndTime : " + (new Date(endTime)) + " Time taken " + (endTime - st) + " ms.");

        return status;
    }

    public static boolean scheduleMOForDC(int resourceID) {
        long st = System.currentTimeMillis();

        // Loads the configuration rows for this one resource; if the list is empty nothing is
        // scheduled and true is returned.
        List moConfigObjs = CAMDBUtil.getMOConfigInfoForDC(resourceID);

        boolean status = scheduleMOsForDC(moConfigObjs);

        return status;
    }

    private static boolean scheduleMOsForDC(List moConfigObjs) {
        // Becomes false when any row throws; the catch sits outside the loop, so rows after the
        // failing one are not scheduled in that call.
        boolean success = true;
        Scheduler mainSche = Scheduler.getScheduler("main");
        try {

            long startTime = System.currentTimeMillis();
            Date date = null;
            int resourceID = -1;
            int pollInterval = -1;
            List row = null;
            int size = moConfigObjs.size();
            for (int i = 0; i < size; i++) {
                // Each row is a List: position 0 is an Integer resource id, and position 2 is the
                // poll interval in seconds, read through toString so any type that prints as an
                // int works. A missing position or a non-numeric interval ends the loop through
                // the catch below.
                row = (List) moConfigObjs.get(i);
                resourceID = ((Integer) row.get(0)).intValue();
                pollInterval = Integer.parseInt(row.get(2).toString());

                //Schedule the first run after the poll interval plus SLEEP_TIME_FOR_SERVER
                //and insert into DB.
                CAMJob camJ = new CAMJob(resourceID);
                date = new Date();
                // The first run is placed one poll interval plus the server start-up delay from
                // now. With an interval of 60 seconds, the run is due 60000 + 60000 = 120000 ms
                // after this point.
                date = new Date(date.getTime() + (pollInterval * 1000) + SLEEP_TIME_FOR_SERVER);
                mainSche.scheduleTask(
                        camJ,
                        date);
                String dcMessage = "Added first time after AM Server restart." +
                        " Data collection begins at : " + date;
                // Records that the job was added, with both time fields set to the batch start
                // time and the literal status code 2, together with the time the first collection
                // is due.
                DataCollectionDBUtil.insertDataCollectionInfo(resourceID, startTime, startTime, 2, dcMessage);
                // Registers the job so getCAMJob, removeCAMJob and checkAndScheduleCAMJob can find
                // it; a second row with the same resource id replaces the earlier entry.
                camJobMap.put(String.valueOf(resourceID), camJ);

            }
        } catch (Exception e) {
            AMLog.fatal("CAM : Error during scheduling for data collection. ", e);
            e.printStackTrace();
            success = false;
        }

        return success;
    }


    public static boolean collectDataForSNMPResource(int resourceID, long pollingTimeStamp, Map moInfo) throws CAMDataCollectionException, Exception {
        long start = System.currentTimeMillis();
        String host = (String) moInfo.get("TARGETNAME");
        // PORTNO must hold a numeric string; a missing key makes Integer.parseInt throw
        // NumberFormatException before any network call.
        int port = Integer.parseInt((String) moInfo.get("PORTNO"));
        String community = (String) moInfo.get("COMMUNITYSTRING");
        // Reachability is checked before anything else. When the agent does not answer, nothing is
        // collected or stored and false is returned, so the caller can treat the resource as
        // unavailable for this poll.
        boolean availability =
                CAMSNMPUtil.isAgentRunning(host, port, community);
        if (!availability) {
            AMLog.debug("CAM : SNMP Data Collection - Agent not running." + host);
            return false;
        }

        // Scalar and table collection are isolated: an exception in one is logged and the other
        // still runs. Once the agent answered, the method returns true whatever happened in these
        // two steps.
        try {
            collectScalarDataForSNMPResource(resourceID, pollingTimeStamp, moInfo);

        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectScalarDataForSNMPResource " + e);
            e.printStackTrace();
        }

        try {
            collectTableDataForSNMPResource(resourceID, pollingTimeStamp, moInfo);

        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectTableDataForSNMPResource " + e);
            e.printStackTrace();
        }

        long end = System.currentTimeMillis();
        AMLog.debug("CAM : SNMP Data Collection - Total time taken for data collection in (ms) " + (end - start));

        return true;
    }

    private static boolean collectTableDataForSNMPResource
            (int resourceID, long pollingTimeStamp, Map moInfo) throws CAMDataCollectionException, Exception {

        boolean status = true;

        //The tables to be polled..
        String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
        String resourceIDStr = String.valueOf(resourceID);

        String host = (String) moInfo.get("TARGETNAME");
        int port = Integer.parseInt((String) moInfo.get("PORTNO"));
        String community = (String) moInfo.get("COMMUNITYSTRING");
        int timeout = Integer.parseInt((String) moInfo.get("TIMEOUT"));

        // Selects the table-level attributes (type 5) configured for this resource. Each result is
        // a Map of column label to value, and the values are read as Strings further down.
        ArrayList tablesToPoll = CAMDBUtil.getRowsMap(  //No I18N
                "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID," + //No I18N
                        " AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME," + //No I18N
                        " AM_CAM_DC_GROUPS.GROUPID GROUPID," + //No I18N
                        " AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME," + //No I18N
                        " AM_ManagedObject.RESOURCEID" + //No I18N
                        " from AM_ManagedObject," + //No I18N
                        " AM_ATTRIBUTES,AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " and" + //No I18N
                        " AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and" + //No I18N
                        " AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID AND" + //No I18N
                        " AM_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID AND" + //No I18N
                        " AM_CAM_DC_ATTRIBUTES.TYPE=5");

        List errors = new ArrayList();
        List forFaultAttributeInfo = new ArrayList();
        Connection con = cp.getConnection();
        PreparedStatement psColumnar = con.prepareStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");
        try {
        for (int z = 0; z < tablesToPoll.size(); z++) {
            Map tables = (Map) tablesToPoll.get(z);
            // For one configured table, loads its column attributes through the table-column
            // mapper, together with the AM_ATTRIBUTES type that becomes the threshold handling
            // type.
            ArrayList columnsList =
                    CAMDBUtil.getRowsMap(
                            "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID," + //No I18N
                                    "AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " + //No I18N
                                    "AM_CAM_DC_ATTRIBUTES.TYPE TYPE,AM_ATTRIBUTES.TYPE FOR_THRESHOLD from AM_CAM_DC_ATTRIBUTES,AM_CAM_TABLE_COLUMN_MAPPER,AM_ATTRIBUTES " + //No I18N
                                    "where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID AND " + //No I18N
                                    "AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND " + //No I18N
                                    "AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID=" + tables.get("ATTRIBUTEID"));

            // colIDs and colNames share the index k, so the column order sent to getTableVal
            // matches the position of each cell in every returned row; a cell at position m
            // belongs to colIDs[m].
            String[] colIDs = new String[columnsList.size()];
            String[] colNames = new String[columnsList.size()];
            Map map = new HashMap();
            for (int k = 0; k < columnsList.size(); k++) {
                Map oneAttrMap = (Map) columnsList.get(k);
                int attributeID = Integer.parseInt((String) oneAttrMap.get("ATTRIBUTEID"));
                AttributeInfo info =
                        new AttributeInfo(attributeID,
                                (String) oneAttrMap.get("ATTRIBUTENAME"),
                                Integer.parseInt((String) oneAttrMap.get("TYPE")), 0, Integer.parseInt((String) oneAttrMap.get("FOR_THRESHOLD")));
                colIDs[k] = (String) oneAttrMap.get("ATTRIBUTEID");
                colNames[k] = (String) oneAttrMap.get("ATTRIBUTENAME");
                // Keyed by the attribute id in string form so each cell can look up its type and
                // threshold handling type by id.
                map.put("" + attributeID, info);
            }


            Vector result = null;


            //Collect one table...
            try {
                // Yields a Vector of rows, each a Vector of string cell values ordered like
                // colNames.
                result =
                        CAMSNMPUtil.getTableVal(
                                host, port, community, timeout, (String) tables.get("ATTRIBUTENAME"), colNames);
            } catch (Exception e) {
                // A failed table fetch records the message and skips to the next table, so other
                // tables of the same resource are still stored.
                e.printStackTrace();
                errors.add(e.getMessage());
                continue;
            }

            for (int l = 0; l < result.size(); l++) {
                Vector oneRow = (Vector) result.get(l);
                for (int m = 0; m < oneRow.size(); m++) {
                    int attrID = Integer.parseInt(colIDs[m]);
                    String attrValue = (String) oneRow.get(m);
                    int thresholdHandlingType = ((AttributeInfo) map.get("" + attrID)).getThresholdHandlingType();
                    int attrType = ((AttributeInfo) map.get("" + attrID)).getType();
                    psColumnar.setInt(1, attrID);
                    // Row numbers are 1-based and follow the order in which the rows came back
                    // from the agent.
                    psColumnar.setInt(2, l + 1);
                    psColumnar.setLong(3, pollingTimeStamp);
                    psColumnar.setString(4, attrValue);
                    ArrayList forFault = new ArrayList();
                    forFault.add(String.valueOf(attrID));
                    // For attribute types 0 and 3 the value passed to the fault module must parse
                    // as an int: "up(1)" becomes "1", and a value without parentheses or with
                    // non-numeric text inside them becomes "0". The database cell was already set
                    // from the raw string, so the stored value keeps the original text.
                    if (attrType == 0 || attrType == 3) {
                        try {
                            Integer.parseInt(attrValue);
                        } catch (Exception exp) {
                            if ((attrValue != null) && attrValue.contains("(") && attrValue.contains(")")) {
                                attrValue = attrValue.substring(attrValue.indexOf("(") + 1, attrValue.indexOf(")"));
                                try {
                                    Integer.parseInt(attrValue);
                                } catch (Exception excep) {
                                    attrValue = "0";
                                }
                            } else
                                attrValue = "0";
                        }
                    }
                    forFault.add(attrValue);
                    forFault.add(String.valueOf(attrType));
                    forFault.add(resourceIDStr);
                    forFault.add(pollingTimeStampStr);
                    forFault.add(String.valueOf(thresholdHandlingType));
                    forFaultAttributeInfo.add(forFault);
                    psColumnar.addBatch();
                }
            }
        }

        // All cells of all tables go out in one batch after the loop. The statement is closed even
        // if execution throws, and the fault module is reached only when the batch succeeded.
        psColumnar.executeBatch();
        } finally {
            psColumnar.close();
        }
        // Each fault row here has six items, ending with the threshold handling type.
        notifyFaultModule(forFaultAttributeInfo);
        return status;
    }

    private static boolean collectScalarDataForSNMPResource
            (int resourceID, long pollingTimeStamp, Map moInfo) throws CAMDataCollectionException, Exception {

        boolean status = true;

        List infoForFault = new ArrayList();
        //---Obtain all the OIDs to discover through the resource ID
        List snmpOIDs = CAMDBUtil.getSNMPDataCollectionConfigInfo(resourceID);

        int size = snmpOIDs.size();
        StringBuffer errors = new StringBuffer();

        //collect data from all the OIDs for the host..
        try {
            String host = (String) moInfo.get("TARGETNAME");
            String community = (String) moInfo.get("COMMUNITYSTRING");

            AMLog.debug("CAM : Scalar SNMP Data Collection started for " + host);

            int port = Integer.parseInt((String) moInfo.get("PORTNO"));
            int timeout = Integer.parseInt((String) moInfo.get("TIMEOUT"));

            for (int i = 0; i < size; i++) {
                Map row = (Map) snmpOIDs.get(i);
                String value = CAMSNMPUtil.getScalarVal(host, port, community, timeout, (String) row.get("ATTRIBUTENAME"));
                AMLog.debug("CAM : Value obtained for " + row.get("ATTRIBUTENAME") + "is " + value);
                // A null reply marks that OID as failed, stores placeholder text as its value and
                // sets status to false, but collection continues with the next OID.
                if (value != null) {
                    row.put("ERROR_OCCURRED_DURING_DATACOLLECTION", "false");
                } else {
                    status = false;
                    value = "Could not get value.";
                    errors.append("<BR> Error collecting data for the SNMP OID ");
                    errors.append((String) row.get("NAME"));
                    row.put("ERROR_OCCURRED_DURING_DATACOLLECTION", "true");
                }
                row.put("VALUE_OF_OID", value);
            }
        } catch (Exception e) {
            status = false;
            AMLog.fatal("CAM SNMP DataCollection exception", e);
            // Any exception from the fetch loop ends the method before anything is stored.
            // Exceptions that are not already CAMDataCollectionException are wrapped in one
            // carrying the accumulated error text.
            if (!(e instanceof CAMDataCollectionException)) {
                throw new CAMDataCollectionException(
                        "Errors occured during SNMP data collection. Details \n " + errors.toString() + "\n The others have been data collected.");
            } else throw e;
        }

        //Now update the DB.

        Connection con = cp.getConnection();
        PreparedStatement psString = con.prepareStatement("insert into AM_CAM_STRING_DATA values (?,?,?)");
        PreparedStatement psInt = con.prepareStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)");
        // ref_value holds the difference for counter-style attributes. counter turns false when
        // any such attribute has no earlier stored sample, and that suppresses fault notification
        // for the whole poll.
        long ref_value = 0;
        boolean counter = true;

        Hashtable prevSnmpData = new Hashtable();


        for (int i = 0; i < size; i++) {
            Map row = (Map) snmpOIDs.get(i);
            String type = (String) row.get("TYPE");
            String dispType = (String) row.get("DISPLAYTYPE");
            String value = (String) row.get("VALUE_OF_OID");

            // Type 0 values get the same normalisation as table cells: "x(42)" becomes "42" and
            // anything else unparsable, including the "Could not get value." placeholder, becomes
            // "0". This keeps Long.parseLong below from failing on ordinary replies.
            if (Integer.parseInt(type) == 0) {
                try {
                    Integer.parseInt(value);
                } catch (Exception exp) {
                    if ((value != null) && value.contains("(") && value.contains(")")) {
                        value = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                        try {
                            Integer.parseInt(value);
                        } catch (Exception excep) {
                            value = "0";
                        }
                    } else
                        value = "0";
                }
            }
            int attributeID = Integer.parseInt((String) row.get("ATTRIBUTEID"));
            long prevalue = 0;
            long curvalue = 0;

            try {
                // Type 0 with display type 0 is stored as a plain number, with the same value in
                // both numeric columns.
                if ("0".equals(type) && dispType.equals("0")) {

                    psInt.setInt(1, attributeID);
                    psInt.setLong(2, pollingTimeStamp);
                    psInt.setLong(3, Long.parseLong(value));
                    psInt.setLong(4, Long.parseLong(value));
                    psInt.addBatch();
                } else if ("0".equals(type) && dispType.equals("1")) {

                    // Display type 1 is treated as a counter. The newest stored ORG_VALUE for the
                    // attribute is read, and the absolute difference from the new reading is
                    // stored beside the raw reading. For example, previous 1500 and current 1800
                    // give 300; previous 1800 and current 100 give 1700.
                    String checkquery = " select ORG_VALUE from AM_CAM_NUMERIC_DATA where ATTRIBUTEID ="
                            + attributeID + " order by COLLECTIONTIME desc";
                    int j = 0;
                    ref_value = 0;
                    try {
                        // A failed lookup is printed and treated like having no earlier sample,
                        // which leaves ref_value at 0 and turns counter false.
                        ResultSet rsov = cp.executeQueryStmt(checkquery);
                        if (rsov.next()) {
                            prevalue = rsov.getLong("ORG_VALUE");
                            curvalue = Long.parseLong(value);
                            j++;
                        }
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                    if (j == 1) {
                        if (curvalue > prevalue) {
                            ref_value = curvalue - prevalue;
                        } else
                            ref_value = prevalue - curvalue;
                    } else
                        counter = false;

                    psInt.setInt(1, attributeID);
                    psInt.setLong(2, pollingTimeStamp);
                    psInt.setLong(3, ref_value);
                    psInt.setLong(4, Long.parseLong(value));
                    psInt.addBatch();
                    // The fault row carries the difference, not the raw reading, so thresholds on
                    // counters act on the change per poll.
                    value = ref_value + "";
                } else {
                    // Every other combination of type and display type is stored as text.
                    psString.setInt(1, attributeID);
                    psString.setLong(2, pollingTimeStamp);
                    psString.setString(3, value);
                    psString.addBatch();
                }

                // Scalar SNMP fault rows have five items and no threshold handling type;
                // notifyFaultModule reads only positions 0 to 4.
                List li = new ArrayList();
                li.add("" + attributeID);
                li.add("" + value);
                li.add(type);
                li.add("" + resourceID);
                li.add("" + pollingTimeStamp);
                infoForFault.add(li);

            } catch (Exception e) {
                // A failure while binding one OID, such as a value too long for Long.parseLong,
                // drops only that OID from storage and from the fault rows.
                AMLog.debug("CAM : Error occurred when inserting data into database for OID Info" + row);
                errors.append("Error occurred when inserting data into database for OID Info" + row);
            }
        }

        try {
            // If the string batch throws, the numeric batch is not executed, but both statements
            // are still closed before the exception leaves the method.
            psString.executeBatch();
            psInt.executeBatch();
        } finally {
            psString.close();
            psInt.close();
        }

        // Thresholds are applied only when every counter attribute had an earlier sample and at
        // least one fault row was built.
        if (counter) {
            System.out.println("Calling apply threshold");
            if (infoForFault.size() > 0)
                notifyFaultModule(infoForFault);

        }
        return status;
    }

    private static boolean collectScalarDataForResource
            (int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {

        boolean status = true;
        String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
        String resourceIDStr = String.valueOf(resourceID);
        boolean counter = true;

        // Selects numeric (type 0) and string (type 1) attributes for the resource.
        // FOR_THRESHOLDPURPOSES_TYPE comes from AM_ATTRIBUTES and becomes the threshold handling
        // type of each AttributeInfo.
        String mbeansToDCQry =
                "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " +
                        " AM_CAM_DC_ATTRIBUTES.TYPE ATTRIBUTETYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," +
                        "AM_CAM_DC_GROUPS.GROUPID GROUPID,  AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID," +
                        "AM_ATTRIBUTES.TYPE FOR_THRESHOLDPURPOSES_TYPE from AM_ManagedObject , AM_ATTRIBUTES, " +
                        " AM_CAM_DC_ATTRIBUTES , AM_CAM_DC_GROUPS WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " and  " +
                        " AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID AND " +
                        " AM_ATTRIBUTES.ATTRIBUTEID= AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID AND " +
                        "(AM_CAM_DC_ATTRIBUTES.TYPE=0 OR AM_CAM_DC_ATTRIBUTES.TYPE=1)";		// For Numeric and String Type

        ResultSet rs = cp.executeQueryStmt(mbeansToDCQry);

        List listAttributeInfo = new ArrayList();
        Map mapOfMBeans = new HashMap();
        List mbeanL = null;
        // Groups attributes by GROUPNAME, which is used as the MBean object name string below.
        // Groups are then visited in HashMap order, not in query order.
        while (rs.next()) {
            mbeanL = (List) mapOfMBeans.get(rs.getString("GROUPNAME"));
            if (mbeanL == null) {
                mbeanL = new ArrayList();
                mapOfMBeans.put(rs.getString("GROUPNAME"), mbeanL);
            }

            AttributeInfo ai =
                    new AttributeInfo(rs.getInt("ATTRIBUTEID"),
                            rs.getString("ATTRIBUTENAME"),
                            rs.getInt("ATTRIBUTETYPE"),
                            rs.getInt("DISPLAYTYPE"),
                            rs.getInt("FOR_THRESHOLDPURPOSES_TYPE"));

            mbeanL.add(ai);
        }
        rs.close();
        ResourceName rname = new ResourceName((String) moInfo.get("RESOURCENAME"));

        Client client = null;
        MBeanServerConnection mbscJMX12 = null;
        JMXConnector connector = null;
        // Stays true when the client came from the MBean server cache; only a client created in
        // this method is disconnected at the end.
        boolean fromcache = true;

        try {
            // A missing TYPE key throws NullPointerException inside this try, which the catch
            // below turns into a logged message and a false return.
            if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                try {
                    connector = CAMJMX12Util.getConnector(moInfo);
                    // The configuration row's error message is set to the success text as soon as
                    // a connector is obtained, before the connection itself is requested.
                    AMConnectionPool.getInstance().executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='Authentication Success' where RESOURCEID=" + resourceID);
                    mbscJMX12 = connector.getMBeanServerConnection();
                } catch (SecurityException secexc) {
                    // On a security failure whose message contains the authentication phrase, the
                    // configuration row is updated. Execution then continues with no connection,
                    // so every attribute of this resource ends up with the "- Data Not Obtained -"
                    // placeholder.
                    AMLog.debug("SecurityException message is :" + secexc.getMessage());

                    if (secexc.getMessage().contains("Authentication failed")) {
                        AMConnectionPool.getInstance().executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='Authentication Failed' where RESOURCEID=" + resourceID);
                    }
                } catch (Exception ex) {
                    AMLog.debug("Exception message is :" + ex.getMessage());
                    // Only a service-unavailable naming error ends collection here with false;
                    // other connection errors fall through with no connection.
                    if (ex.getMessage().contains("javax.naming.ServiceUnavailableException")) {
                        String erStr =
                                "CAM :  Error connecting to service to collect data : " + rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ex.getMessage();
                        erStr += "\nInfo about service that is down : " + moInfo;
                        AMLog.debug(erStr, ex);
                        return false;
                    }
                }
                try {
                    // Listener checks run on every poll for this connector type, even when the
                    // connector could not be obtained; their errors are printed and never stop
                    // collection.
                    checkAndRegisterJMXListeners(String.valueOf(resourceID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // For other types a client from the MBean server cache is preferred. Without one,
                // a new client is built and fromcache turns false so that it is disconnected at
                // the end.
                client = (Client) AMMBeanServerCacheHandler.getInstance().
                        getMBeanServerForResource((String) moInfo.get("RESOURCENAME"));
                if (client == null) {
                    fromcache = false;
                    String monType = (String) moInfo.get("TYPE");
                    // For this one type, matched case-insensitively, the target is probed first,
                    // and the poll ends with false if the probe reports it down.
                    if (monType != null && monType.equalsIgnoreCase("JBOSS-server")) {
                        DiscoveryInfo discoveryinfo = new DiscoveryInfo();
                        discoveryinfo.setTargetAddress((String) moInfo.get("TARGETNAME"));
                        int jbossport = Integer.parseInt((String) moInfo.get("PORTNO"));
                        discoveryinfo.setPortNo(jbossport);
                        discoveryinfo.setResourceType((String) moInfo.get("TYPE"));
                        if (moInfo.get("sslenabled") != null && ((String) moInfo.get("sslenabled")).equals("true")) {
                            discoveryinfo.setUserProperty("sslenabled", "true");
                        }
                        discoveryinfo.setUserProperty("protocolVersion", "version");

                        // The discovery class is loaded by its name and probed with the shared
                        // socket timeout. The sslenabled flag is passed on only when moInfo holds
                        // exactly the string "true".
                        ResourceTypeIfc resourcetypeifc = (ResourceTypeIfc) Class.forName("com.adventnet.appmanager.server.discovery.jb.JBossDiscovery").newInstance();
                        boolean isJbossUp = resourcetypeifc.checkResourceType(discoveryinfo, Constants.socketTimeOut);
                        if (!isJbossUp) {
                            AMLog.fatal("CAM : JBoss service is down : " + moInfo.get("TARGETNAME") + " " + moInfo.get("PORTNO"));
                            return false;
                        }
                    }
                    client = CAMJMXUtil.getClient(moInfo);
                }
            }
        } catch (Exception ce) {
            String erStr =
                    "CAM :  Error connecting to service to collect data : " + rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + moInfo;
            AMLog.debug(erStr, ce);
            return false;
        }

        Connection con = cp.getConnection();
        PreparedStatement psString = con.prepareStatement("insert into AM_CAM_STRING_DATA values (?,?,?)");
        PreparedStatement psInt = con.prepareStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)");


        Set keys = mapOfMBeans.keySet();
        Iterator itr = keys.iterator();
        int listOfMbeans = keys.size();

        String objectName = null;
        List row = null;
        // Set only on the string path when an attribute value is null. Numeric placeholders add
        // text to the message but do not set this flag, so the error record is written only when
        // some string attribute had no value.
        Boolean DataNotObtainedForAttributes = false;
        // k numbers the entries across all MBeans of this poll, giving message text such as
        // "<BR>1)Attribute Name ...".
        StringBuffer NoDataAvailableMessage = new StringBuffer(FormatUtil.getString("am.customattribues.nodataavailablemessage"));
        int k = 0;
        while (itr.hasNext()) {
            objectName = (String) itr.next();
            row = (List) mapOfMBeans.get(objectName);

            int sizeJ = row.size();
            // attribs keeps the requested names in order; idMap maps each name to its
            // AttributeInfo, and a duplicated name keeps only the last AttributeInfo.
            String[] attribs = new String[sizeJ];
            Map idMap = new HashMap();

            for (int j = 0; j < sizeJ; j++) {
                AttributeInfo info = (AttributeInfo) row.get(j);
                attribs[j] = info.getName();
                idMap.put(info.getName(), info);
            }


            // When the bulk read succeeds, the returned list may hold fewer attributes than
            // requested, since JMX getAttributes omits values it could not read. When it fails,
            // the fallback below adds exactly one entry per attribute, either the value or a
            // placeholder string.
            AttributeList avalList = new AttributeList();
            try {
                if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                    avalList = mbscJMX12.getAttributes(new ObjectName(objectName), attribs);
                } else {
                    avalList = client.getAttributes(new ObjectName(objectName), attribs);
                }
            } catch (Exception e) {
                AMLog.debug("CAM : Problem in collecting data from host " + rname.getHostName() + " ( Port : " + rname.getPort() + " ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName + " .Error due to " + e.getMessage());
                //Re-obtain client implementation if there is none.
                if (!moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                    AMLog.debug("CAM : Re-establishing connection for host " + rname.getHostName() + " ( Port : " + rname.getPort() + " ) of type " + moInfo.get("TYPE"));
                    // A fresh client is built only when none existed. Such a client is not from
                    // the cache, so it is disconnected after collection.
                    if (client == null) {
                        fromcache = false;
                        client = CAMJMXUtil.getClient(moInfo);
                    }
                }


                AMLog.debug("CAM : Collecting indivdual attributes data from host " + rname.getHostName() + " ( Port : " + rname.getPort() + " ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName);

                //Retrieve the attributes one by one.
                for (int j = 0; j < sizeJ; j++) {
                    String attribs_exp = "";
                    attribs_exp = ((AttributeInfo) row.get(j)).getName();
                    try {
                        avalList.add(new Attribute(attribs_exp, moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI") ? mbscJMX12.getAttribute(new ObjectName(objectName), attribs_exp) : client.getAttribute(new ObjectName(objectName), attribs_exp)));
                    } catch (Exception nsex) {
                        // Serialization failures get their own placeholder. Both placeholders are
                        // later recognised on the numeric paths and turned into -1.
                        if (nsex.getMessage() != null && nsex.getMessage().startsWith("java.io.NotSerializableException:")) {
                            AMLog.debug("CAM : Serializable Exception occured while collecting information from host " + rname.getHostName() + " ( Port : " + rname.getPort() + " ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName + " for Attribute: " + attribs_exp);
                            System.out.println("Serializable Exception occured while collecting information from Domain: " + objectName + " Attribute: " + attribs_exp);
                            avalList.add(new Attribute(attribs_exp, "- Data Not Serializable -"));
                        } else {
                            AMLog.debug("CAM : Exception occured while collecting information from host " + rname.getHostName() + " ( Port : " + rname.getPort() + " ) of type " + moInfo.get("TYPE") + " in Domain: " + objectName + " for Attribute: " + attribs_exp + " due to error : " + nsex.getMessage());
                            System.out.println("Exception occured while collecting information from Domain: " + objectName + " Attribute: " + attribs_exp + " Error Message: " + nsex.getMessage());
                            avalList.add(new Attribute(attribs_exp, "- Data Not Obtained -"));
                        }
                    }
                }
                AMLog.warning("CAM : Error client.getAttributes :objectName  " + objectName, e);
            }
            long prevTime = 0;

            Hashtable prevJmxData = new Hashtable();
            double val = -1;
            long curTime = 0;
            double ref_value = 0;
            int avalListSize = avalList.size();

            int i = 0;
            // Each returned attribute becomes one fault row: id, value, type, resource id, poll
            // time and threshold handling type.
            for (int j = 0; j < avalListSize; j++) {
                try {
                    row = new ArrayList();
                    Attribute atrib = (Attribute) avalList.get(j);

                    // A returned name that is not in idMap gives a null info; the resulting
                    // exception is caught at the end of the loop body and that attribute is
                    // dropped.
                    AttributeInfo info = (AttributeInfo) idMap.get(atrib.getName());
                    double prevalue = 0;
                    long precollecttime = 0;
                    System.out.println(atrib.getName() + "info.getType()" + info.getType() + "info.getDispType()" + info.getDispType());

                    // Plain numeric attributes store the parsed value in both numeric columns. A
                    // placeholder stores -1 and lists the attribute in the no-data message; a real
                    // reading of exactly -1 is listed too. Either way notifyFaultModule later
                    // skips the -1.
                    if (info.getType() == 0 && info.getDispType() == 0) {
                        row.add(String.valueOf(info.getId()));
                        val = -1;

                        try {

                            if (!atrib.getValue().toString().equals("- Data Not Serializable -") && !atrib.getValue().toString().equals("- Data Not Obtained -")) {

                                System.out.println("inside else");
                                val = Double.parseDouble(atrib.getValue().toString());
                                System.out.println(atrib.getName() + "=====" + val);
                                if (val == -1) {

                                    k++;
                                    NoDataAvailableMessage = NoDataAvailableMessage.append("<BR>" + k + ")Attribute Name  " + atrib.getName() + " for ObjectName " + objectName + " .Value Obtained is -1 ");
                                }
                            } else {
                                val = -1;
                                k++;
                                System.out.println("Data Not Obtained====");
                                System.out.println(atrib.getName() + "for ObjectName  " + objectName);
                                NoDataAvailableMessage.append("<BR>" + k + ")Attribute Name  " + atrib.getName() + " for ObjectName " + objectName + "(" + atrib.getValue().toString() + ")");
                            }


                            row.add(String.valueOf(val));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        psInt.setInt(1, info.getId());
                        psInt.setLong(2, pollingTimeStamp);
                        psInt.setDouble(3, val);
                        psInt.setDouble(4, val);
                        psInt.addBatch();
                    } else if (info.getType() == 0 && info.getDispType() == 1) {

                        row.add(String.valueOf(info.getId()));

                        String checkquery = " select ORG_VALUE,COLLECTIONTIME from AM_CAM_NUMERIC_DATA where ATTRIBUTEID ="
                                + info.getId() + " order by COLLECTIONTIME desc";
                        i = 0;
                        ref_value = 0;
                        try {
                            ResultSet rsov = cp.executeQueryStmt(checkquery);
                            // i becomes 1 only when an earlier row exists. Otherwise the else
                            // branch below computes val itself.
                            if (rsov.next()) {
                                i = 0;
                                prevalue = rsov.getDouble("ORG_VALUE");
                                precollecttime = rsov.getLong("COLLECTIONTIME");

                                if ((atrib.getValue() != null) && (atrib.getValue().toString().equals("- Data Not Serializable -") || atrib.getValue().toString().equals("- Data Not Obtained -"))) {
                                    val = -1;
                                } else
                                    val = Double.parseDouble(atrib.getValue().toString());
                                i = i + 1;
                            }
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                        // The stored delta is the absolute difference from the newest earlier
                        // sample: previous 200.0 and current 260.0 give 60.0, and previous 260.0
                        // and current 200.0 also give 60.0.
                        if (i == 1) {
                            if (val > prevalue) {
                                ref_value = val - prevalue;
                            } else
                                ref_value = prevalue - val;
                        } else {
                            // With no earlier sample the delta stays 0 and counter turns false,
                            // which suppresses threshold notification for every attribute of this
                            // poll.
                            counter = false;
                            if ((atrib.getValue() != null) && (atrib.getValue().toString().equals("- Data Not Serializable -") || atrib.getValue().toString().equals("- Data Not Obtained -"))) {
                                val = -1;
                            } else
                                val = Double.parseDouble(atrib.getValue().toString());
                        }
                        // For JMX 1.2 the gap since the last stored sample is compared with
                        // POLLINTERVAL in seconds, with both timestamps in milliseconds divided by
                        // 1000. Example: last sample at 1000000 ms, now 1700000 ms and a 300
                        // second interval give a gap of 700 s and diffcalc 400. A late sample with
                        // nothing cached is put in collectFirstData and not stored this poll; the
                        // next late poll takes its delta against that cached value and removes the
                        // entry. With no earlier row the gap counts from time 0, so the first
                        // sample is always cached.
                        if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                            List collectL = new ArrayList();
                            collectL = (ArrayList) collectFirstData.get(String.valueOf(info.getId()));
                            long diffcollecttime = 0;
                            long diffcalc = 0;
                            long pollingInterval = Long.parseLong((String) moInfo.get("POLLINTERVAL"));

                            diffcollecttime = (pollingTimeStamp - precollecttime) / 1000;
                            diffcalc = diffcollecttime - pollingInterval;

                            if (collectL == null && diffcalc > 0) {
                                collectL = new ArrayList();
                                collectL.add(info.getId());
                                collectL.add(pollingTimeStamp);
                                collectL.add(ref_value);
                                collectL.add(val);
                                collectFirstData.put(String.valueOf(info.getId()), collectL);
                            } else {
                                if (diffcalc > 0) {
                                    List tempL = new ArrayList();
                                    tempL = (List) collectFirstData.get(String.valueOf(info.getId()));
                                    precollecttime = Long.parseLong(tempL.get(1).toString());
                                    prevalue = Double.parseDouble(tempL.get(3).toString());
                                    ref_value = val > prevalue ? val - prevalue : prevalue - val;
                                    collectFirstData.remove(String.valueOf(info.getId()));

                                }
                                // On-time samples, and late samples measured against the cache,
                                // are stored with the delta and the raw reading.
                                psInt.setInt(1, info.getId());
                                psInt.setLong(2, pollingTimeStamp);
                                psInt.setDouble(3, ref_value);
                                psInt.setDouble(4, val);

                                psInt.addBatch();

                            }// else conditon ends
                        } else {
                            psInt.setInt(1, info.getId());
                            psInt.setLong(2, pollingTimeStamp);
                            psInt.setDouble(3, ref_value);
                            psInt.setDouble(4, val);
                            psInt.addBatch();
                        }

                        // The fault row carries the delta, not the raw reading.
                        row.add(String.valueOf(ref_value));
                    } else if (info.getType() == 0 && info.getDispType() == 0) {
                        row.add(String.valueOf(info.getId()));
                        val = -1;

                        try {
                            val = Double.parseDouble(atrib.getValue().toString());
                            row.add(String.valueOf(val));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        psInt.setInt(1, info.getId());
                        psInt.setLong(2, pollingTimeStamp);
                        psInt.setDouble(3, val);
                        psInt.setDouble(4, val);
                        psInt.addBatch();
                    } else {

                        // Everything not handled as numeric goes to the string table; a null value
                        // is stored as "- Data not obtained -", marks the flag and adds an entry
                        // to the no-data message.
                        row.add(String.valueOf(info.getId()));
                        if (atrib.getValue() == null) {
                            row.add("Value not present");
                        } else {
                            row.add(atrib.getValue().toString());
                        }

                        psString.setInt(1, info.getId());
                        psString.setLong(2, pollingTimeStamp);
                        if (atrib.getValue() != null)
                            psString.setString(3, atrib.getValue().toString());
                        else {

                            k++;
                            NoDataAvailableMessage = NoDataAvailableMessage.append("<BR>" + k + ")Attribute Name " + atrib.getName() + " for ObjectName " + objectName + "(Value not obtained for the attribute)");
                            DataNotObtainedForAttributes = true;
                            psString.setString(3, "- Data not obtained -");
                        }
                        psString.addBatch();
                    }
                    row.add(String.valueOf(info.getType()));//key 2
                    row.add(resourceIDStr);//key 3
                    row.add(pollingTimeStampStr);//key 4
                    // The sixth item, the threshold handling type; notifyFaultModule reads only
                    // positions 0 to 4.
                    row.add(String.valueOf(info.getThresholdHandlingType()));
                    listAttributeInfo.add(row);


                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("CAM : Error occured collecting data for MBean " + e + " row entry : " + row);
                }
            }
        }

        if (DataNotObtainedForAttributes) {
            String ErrorMessage = new String(NoDataAvailableMessage);
            // Records the accumulated no-data message as an error for this resource at this poll
            // time.
            Constants.updateErrors(resourceID, "error", ErrorMessage, pollingTimeStamp, -1L, -1, pollingTimeStamp);
            System.out.println("errorMessage=====" + ErrorMessage);
        }
        // The connection is released before the batches run: a connector is closed, or a client
        // built here is disconnected, while a cached client is left open.
        if (connector != null) {
            connector.close();
        } else if (!fromcache)
            client.disconnect();
        try {
            // Each batch runs in its own try, so a failure in the string batch is logged and the
            // numeric batch still runs; neither failure changes status.
            psString.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured updating string data." + e);
        } finally {
            psString.close();
        }
        try {
            psInt.executeBatch();
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured updating string data." + e);
        } finally {
            psInt.close();
        }

        // Notification is skipped for the whole poll when any counter attribute lacked an earlier
        // sample.
        if (counter) {
            System.out.println("inside apply threshold");
            notifyFaultModule(listAttributeInfo);
        }


        // True whenever the method got past connecting; false comes only from the early connection
        // returns.
        return status;
    }

    private static void checkAndRegisterJMXListeners(String resourceid) {
        // For each notification profile of this resource, tests its connector by asking for the
        // default domain. If that call fails, or there is no connector, the profile's listeners
        // are deregistered and registered again. Errors are printed and never thrown to the
        // caller.
        try {
            String query = null;
            ResultSet rs = null;
            ArrayList notificationlistenerids = new ArrayList();
            System.out.println("JMX: Inside the checkAndRegisterJMXListeners method " + resourceid);
            try {
                // Collects profile ids first and closes the result set before any connector work,
                // so no cursor stays open during the network calls.
                query = "select OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES where MBEANRESOURCEID=" + resourceid;
                rs = cp.executeQueryStmt(query);
                while (rs.next()) {
                    notificationlistenerids.add(rs.getString("ID"));
                    System.out.println("JMX: Inside the checkAndRegisterJMXListeners method listenerid is" + rs.getString("ID"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null)
                        rs.close();
                } catch (Exception finalexcep) {
                }
            }
            if (notificationlistenerids.size() > 0) {
                System.out.println("JMX: Listenerids is " + notificationlistenerids);
                // Ids are parsed to int for the deregistration call outside the inner try, so a
                // non-numeric id ends the loop through the outer catch and skips the remaining
                // profiles.
                for (int size = 0; size < notificationlistenerids.size(); size++) {
                    String listenerid = (String) notificationlistenerids.get(size);
                    JMXConnector connector = null;
                    if (listenerid != null) {
                        connector = CAMJMX12Util.getMBeanServerConnectionForNotificationID(listenerid);
                        MBeanServerConnection mbsc = null;
                        if (connector != null) {
                            System.out.println("JMX: MBeanServerConnection is NOT null for listenerid " + listenerid);
                            try {
                                // A cheap round trip to the server; any exception is taken to mean
                                // the connection is dead.
                                String domain = connector.getMBeanServerConnection().getDefaultDomain();
                                System.out.println("JMX: Default Domain returned by MBeanServerConnection is " + domain);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("JMX: Going to Deregister the MBeanServerConnection for " + listenerid);
                                // de register all the notification ids
                                CAMJMX12Util.deRegisterListenersForNotificationProfile(Integer.parseInt(listenerid));
                                //Register all the notification ids
                                try {
                                    System.out.println("JMX: Going to Register the MBeanServerConnection for " + listenerid);
                                    CAMJMX12Util.registerNewListenersForNotificationProfile(Integer.parseInt(listenerid));
                                    System.out.println("JMX: Finished Register the MBeanServerConnection for " + listenerid);
                                } catch (Exception registerexception) {
                                    registerexception.printStackTrace();
                                }
                            }
                        } else {
                            System.out.println("JMX: MBeanServerConnection is null for listenerid " + listenerid + ". So trying to Register the MBeanServerConnection again");
                            // de register all the notification ids
                            CAMJMX12Util.deRegisterListenersForNotificationProfile(Integer.parseInt(listenerid));
                            //Register all the notification ids
                            try {
                                System.out.println("JMX: Going to Register the MBeanServerConnection for " + listenerid);
                                CAMJMX12Util.registerNewListenersForNotificationProfile(Integer.parseInt(listenerid));
                                System.out.println("JMX: Finished Register the MBeanServerConnection for " + listenerid);
                                // The connector is looked up again only to report whether
                                // re-registration produced one.
                                connector = CAMJMX12Util.getMBeanServerConnectionForNotificationID(listenerid);
                                if (connector != null)
                                    System.out.println("JMX: MBeanServerConnection is now not null for listenerid " + listenerid);
                            } catch (Exception registerexception) {
                                System.out.println("JMX: Error occured while registering the JMX Notification for " + listenerid);
                                registerexception.printStackTrace();
                            }
                        }
                    } else
                        System.out.println("JMX: Listenerid is null");
                }
            } else
                System.out.println("JMX: Listenerids is " + notificationlistenerids);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean collectAdventNetSpecificTabularDataForResource
            (int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {

        boolean status = true;
        String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
        String resourceIDStr = String.valueOf(resourceID);

        // Only the second query is executed; both strings go to printQueryChange. The query keeps
        // type 2 and 3 attributes that are not columns of a mapped table, because the left join
        // leaves TABLEATTRIBUTEID null for them.
        String oldmbeansToDCQry =
                "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " +
                        "AM_CAM_DC_ATTRIBUTES.TYPE ATTRIBUTETYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," +
                        "AM_CAM_DC_GROUPS.GROUPID GROUPID,AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID," +
                        "AM_ATTRIBUTES.TYPE FOR_THRESHOLDPURPOSES_TYPE from AM_ManagedObject ," +
                        "AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES,AM_ATTRIBUTES " +
                        "LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID " +
                        "WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " AND AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and " +
                        "AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND " +
                        "(AM_CAM_DC_ATTRIBUTES.TYPE=2 ||AM_CAM_DC_ATTRIBUTES.TYPE=3) AND AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID is NULL";
        String mbeansToDCQry =
                "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " +
                        "AM_CAM_DC_ATTRIBUTES.TYPE ATTRIBUTETYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," +
                        "AM_CAM_DC_GROUPS.GROUPID GROUPID,AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME, AM_ManagedObject.RESOURCEID," +
                        "AM_ATTRIBUTES.TYPE FOR_THRESHOLDPURPOSES_TYPE from AM_ManagedObject join AM_CAM_DC_GROUPS on " +
                        "AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID join AM_CAM_DC_ATTRIBUTES on " +
                        "AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID join AM_ATTRIBUTES on " +
                        "AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID " +
                        " LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID " +
                        "WHERE AM_ManagedObject.RESOURCEID=" + resourceID + " AND (AM_CAM_DC_ATTRIBUTES.TYPE=2 OR AM_CAM_DC_ATTRIBUTES.TYPE=3) AND " +
                        "AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID is NULL";
        FormatUtil.printQueryChange("CAMServerUtil.java", oldmbeansToDCQry, mbeansToDCQry);

        ResultSet rs = cp.executeQueryStmt(mbeansToDCQry);

        List listAttributeInfo = new ArrayList();
        Map mapOfMBeans = new HashMap();
        List mbeanL = null;
        while (rs.next()) {
            mbeanL = (List) mapOfMBeans.get(rs.getString("GROUPNAME"));
            if (mbeanL == null) {
                mbeanL = new ArrayList();
                mapOfMBeans.put(rs.getString("GROUPNAME"), mbeanL);
            }
            AttributeInfo ai =
                    new AttributeInfo(rs.getInt("ATTRIBUTEID"),
                            rs.getString("ATTRIBUTENAME"),
                            rs.getInt("ATTRIBUTETYPE"),
                            rs.getInt("DISPLAYTYPE"),
                            rs.getInt("FOR_THRESHOLDPURPOSES_TYPE"));

            mbeanL.add(ai);
        }
        rs.close();

        // With no such attributes the method returns true without connecting.
        if (mapOfMBeans.size() == 0)
            return true;


        ResourceName rname = new ResourceName((String) moInfo.get("RESOURCENAME"));

        Client client = null;
        boolean fromcache = true;
        try {
            if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                // For the JMX 1.2 connector type only a warning is logged and client stays null,
                // so each invoke below fails and is logged and nothing is stored.
                AMLog.warning("CAMJMX12 : JMX1.2-MX4J-RMI Type - ModelMBeans not supported yet.");
            } else {
                client = (Client) AMMBeanServerCacheHandler.getInstance().
                        getMBeanServerForResource((String) moInfo.get("RESOURCENAME"));
                if (client == null) {
                    fromcache = false;
                    client = CAMJMXUtil.getClient(moInfo);
                }
            }
        } catch (ConnectException ce) {
            String erStr =
                    "CAM : Error connecting to service to collect data : " + rname.getHostName() + " Port " + rname.getPort() + ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + moInfo;
            AMLog.warning(erStr, ce);
            return false;
        }

        try {
            Connection con = cp.getConnection();
            PreparedStatement psColumnar = con.prepareStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");

            Set keys = mapOfMBeans.keySet();
            Iterator itr = keys.iterator();
            String objectName = null;
            List listOfAttrInfo = null;
            while (itr.hasNext()) {
                objectName = (String) itr.next();
                listOfAttrInfo = (List) mapOfMBeans.get(objectName);
                Map idMap = new HashMap();
                // colMap only ever gets the current objectName as its key, so the inner iteration
                // runs once per MBean with that MBean's type 2 and 3 column names.
                Map colMap = new HashMap();
                for (int j = 0; j < listOfAttrInfo.size(); j++) {
                    //Collect all columns..
                    AttributeInfo info = (AttributeInfo) listOfAttrInfo.get(j);

                    if (info.getType() == 2 || info.getType() == 3) {
                        List columnsList = (List) colMap.get(objectName);
                        if (columnsList == null) {
                            columnsList = new ArrayList();
                            colMap.put(objectName, columnsList);
                        }
                        columnsList.add(info.getName());
                    }
                    idMap.put(info.getName(), info); 		//Register the ids...
                }

                AttributeList avalList = null;
                try {
                    Set kes = colMap.keySet();
                    Iterator it = kes.iterator();
                    while (it.hasNext()) {
                        try {
                            String mBeanName = (String) it.next();
                            ObjectName mBeanObjName = new ObjectName(objectName);

                            // Rows are read through operations on the MBean: totalRows gives the
                            // count, getEntries(1, totalRows) returns an index array per row, and
                            // getEntry returns one row as CompositeData. int.class.toString()
                            // yields "int", which is used as the parameter signature.
                            int totalRows = ((Integer) client.invoke(mBeanObjName, "totalRows", new Object[]{}, new String[]{})).intValue();

                            List listOfIndexObjects =
                                    (List) client.invoke(mBeanObjName, "getEntries",
                                    		new Object[]{new Integer(1), new Integer(totalRows)},
                                    		new String[]{int.class.toString(), int.class.toString()});

                            for (int rowNumber = 0; rowNumber < listOfIndexObjects.size(); rowNumber++) {
                                Object[] objArr = (Object[]) listOfIndexObjects.get(rowNumber);

                                CompositeData oneRowData =
                                        (CompositeData) client.invoke(mBeanObjName, "getEntry", new Object[]{objArr}, new String[]{"[Ljava.lang.Object;"});  //No I18N

                                List columnsList = (List) colMap.get(mBeanName);
                                for (int j = 0; j < columnsList.size(); j++) {
                                    String colName = (String) columnsList.get(j);
                                    psColumnar.setInt(1, ((AttributeInfo) idMap.get(colName)).getId());
                                    // Row numbers are 1-based in the order of the index list from
                                    // getEntries.
                                    psColumnar.setInt(2, rowNumber + 1);
                                    psColumnar.setLong(3, pollingTimeStamp);

                                    ArrayList forFault = new ArrayList();
                                    forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getId())); //For fault
                                    // Type 2 values are cast to String; type 3 values are
                                    // converted by concatenation, so a null item becomes the text
                                    // "null".
                                    if (((AttributeInfo) idMap.get(colName)).getType() == 2) {
                                        psColumnar.setString(4, (String) oneRowData.getDataItem(colName));
                                        forFault.add((String) oneRowData.getDataItem(colName));
                                        forFault.add(String.valueOf(2));
                                    } else if (((AttributeInfo) idMap.get(colName)).getType() == 3) {
                                        psColumnar.setString(4, "" + oneRowData.getDataItem(colName));
                                        forFault.add("" + oneRowData.getDataItem(colName));
                                        forFault.add(String.valueOf(3));
                                    }
                                    forFault.add(resourceIDStr);
                                    forFault.add(pollingTimeStampStr);
                                    forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getThresholdHandlingType()));
                                    listAttributeInfo.add(forFault);
                                    psColumnar.addBatch();	//Prepared statement


                                }
                            }
                        } catch (Exception e) {
                            AMLog.warning("CAM : Type : AdventNet Model MBean - Error client.getAttributes :objectName  " + objectName, e);
                        }
                    }
                } catch (Exception e) {
                    AMLog.warning("CAM : Error client.getAttributes :objectName  " + objectName, e);
                }
            }
            try {
                // One batch holds the cells of all MBeans; the statement is closed even if
                // execution throws.
                psColumnar.executeBatch();
            } finally {
                psColumnar.close();
            }
        }//try block
        finally {
            // A client created here is disconnected even when storing failed; a cached client is
            // left open.
            if (client != null && !fromcache)
                client.disconnect();
        }

        notifyFaultModule(listAttributeInfo);
        return status;
    }

    private static Client getClient(Map moInfo) {
        ResourceName rname = new ResourceName((String) moInfo.get("RESOURCENAME"));
        Client client = null;
        try {
            // Errors are logged and null is returned instead of an exception, so callers get null
            // rather than a ConnectException.
            client = CAMJMXUtil.getClient(moInfo);

            if (client == null) {
                AMLog.warning("CAM : Could not get JMX Client - MO Info " + moInfo);
            }
        } catch (ConnectException ce) {
            String erStr =
                    "CAM : Error connecting to service to collect data : " + rname.getHostName() + " Port " + rname.getPort() +
                            ". Service may be down." + ce.getMessage();
            erStr += "\nInfo about service that is down : " + moInfo;
            AMLog.warning(erStr, ce);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return client;
    }

    private static boolean collectTabularDataForResource
            (int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {

        boolean status = true;

        ResourceName rname = new ResourceName((String) moInfo.get("RESOURCENAME")); //No I18N
        String pollingTimeStampStr = String.valueOf(pollingTimeStamp);
        String resourceIDStr = String.valueOf(resourceID);


        // Selects type 4 attributes, each an attribute whose value is a whole table. Their
        // AttributeInfo gets type 4 and threshold type -1, since only their column attributes
        // produce stored values.
        String mbeansToDCQry =
                "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID," + //No I18N
                        " AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME," + //No I18N
                        "AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," + //No I18N
                        "AM_CAM_DC_GROUPS.GROUPID GROUPID," + //No I18N
                        " AM_CAM_DC_GROUPS.GROUPNAME GROUPNAME," + //No I18N
                        " AM_ManagedObject.RESOURCEID" + //No I18N
                        " from AM_ManagedObject," + //No I18N
                        " AM_ATTRIBUTES,AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS WHERE AM_ManagedObject.RESOURCEID=" + resourceID + //No I18N
                        " and AM_ManagedObject.RESOURCEID=AM_CAM_DC_GROUPS.RESOURCEID and" + //No I18N
                        " AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID AND" + //No I18N
                        " AM_ATTRIBUTES.ATTRIBUTEID=" + //No I18N
                        " AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID AND " + //No I18N
                        "AM_CAM_DC_ATTRIBUTES.TYPE=4";


        ResultSet rs = cp.executeQueryStmt(mbeansToDCQry);

        List listAttributeInfo = new ArrayList();
        Map mapOfMBeans = new HashMap();
        List mbeanL = null;
        while (rs.next()) {
            mbeanL = (List) mapOfMBeans.get(rs.getString("GROUPNAME"));
            if (mbeanL == null) {
                mbeanL = new ArrayList();
                mapOfMBeans.put(rs.getString("GROUPNAME"), mbeanL);
            }

            AttributeInfo ai =
                    new AttributeInfo(rs.getInt("ATTRIBUTEID"),
                            rs.getString("ATTRIBUTENAME"),
                            4,
                            rs.getInt("DISPLAYTYPE"),
                            -1);
            mbeanL.add(ai);
        }
        rs.close();

        // With no table attributes the method returns true without connecting.
        if (mapOfMBeans.size() == 0)
            return true;

        Client client = null;
        MBeanServerConnection mbscJMX12 = null;
        JMXConnector connector = null;
        boolean fromcache = true;
        try {
            // Connector errors other than ConnectException propagate to collectDataForResource,
            // which logs them.
            if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                connector = CAMJMX12Util.getConnector(moInfo);
                mbscJMX12 = connector.getMBeanServerConnection();
            } else {
                client = (Client) AMMBeanServerCacheHandler.getInstance().
                        getMBeanServerForResource((String) moInfo.get("RESOURCENAME"));
                if (client == null) {
                    fromcache = false;
                    client = getClient(moInfo);
                }
            }
        } catch (ConnectException ce) {
            String erStr =
                    "CAM :  Error connecting to service to collect data for TabularDataForResource : " + rname.getHostName() +
                            " Port " + rname.getPort() + //No I18N
                            ". Service may be down." + ce.getMessage();  //No I18N
            erStr += "\nInfo about service that is down : " + moInfo;
            AMLog.warning(erStr, ce);
            return false;
        }

        Set keys = mapOfMBeans.keySet();
        Iterator itr = keys.iterator();
        while (itr.hasNext()) {
            String objectName = (String) itr.next();
            // The ObjectName is built outside any try, so a malformed group name throws out of the
            // method.
            ObjectName mBeanObjName = new ObjectName(objectName);
            List tableAttributeInfos = (List) mapOfMBeans.get(objectName);

            for (int j = 0; j < tableAttributeInfos.size(); j++) {
                AttributeInfo tableInfo = (AttributeInfo) tableAttributeInfos.get(j);
                Map idMap = new HashMap();
                List listOfCompositeData = new ArrayList();
                // For each table attribute, loads its column attributes through the mapper; the
                // order of colNamesList fixes the order in which cells of each row are stored.
                ArrayList columnsList =			//Collect all columns first
                        CAMDBUtil.getRowsMap(
                                "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID," + //No I18N
                                        "AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ATTRIBUTENAME, " + //No I18N
                                        "AM_CAM_DC_ATTRIBUTES.TYPE TYPE," + //No I18N
                                        "AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE DISPLAYTYPE," + //No I18N
                                        "AM_ATTRIBUTES.TYPE FOR_THRESHOLD from AM_CAM_DC_ATTRIBUTES," + //No I18N
                                        "AM_CAM_TABLE_COLUMN_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=" + //No I18N
                                        "AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=" + //No I18N
                                        "AM_ATTRIBUTES.ATTRIBUTEID AND AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID=" + tableInfo.getId()); //No I18N

                ArrayList colNamesList = new ArrayList(columnsList.size());
                for (int k = 0; k < columnsList.size(); k++) {
                    Map oneInfo = (Map) columnsList.get(k);
                    String attributeName = (String) oneInfo.get("ATTRIBUTENAME");
                    AttributeInfo info =
                            new AttributeInfo(Integer.parseInt((String) oneInfo.get("ATTRIBUTEID")),  //No I18N
                                    attributeName,
                                    Integer.parseInt((String) oneInfo.get("TYPE")),//No I18N
                                    Integer.parseInt((String) oneInfo.get("DISPLAYTYPE")),
                                    Integer.parseInt((String) oneInfo.get("FOR_THRESHOLD")));
                    idMap.put(attributeName, info);
                    colNamesList.add(attributeName);
                }

                try {
                    Object tableData = null;
                    try {//Get attribute
                        if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
                            // A failed read is logged and leaves tableData null, so that table is
                            // skipped while the others go on.
                            tableData = mbscJMX12.getAttribute(mBeanObjName, tableInfo.getName());
                        } else {
                            tableData = client.getAttribute(mBeanObjName, tableInfo.getName());
                        }
                    } catch (Exception exx) {
                        AMLog.warning("CAM : Could not get tabular data as attribute name was wrong - " + //No I18N
                                "ObjectName " + mBeanObjName + " - " + tableInfo.getName(), exx);
                    }

                    if (tableData != null) {
                        // Three shapes are handled: standard TabularData, whose key lists fetch
                        // each row; the javax.jmx TabularData, whose enumeration yields key arrays
                        // with the first element used as the row key; and a single standard
                        // CompositeData, treated as a one-row table. Values of any other type are
                        // ignored.
                        if (tableData instanceof TabularData) {
                            TabularData tabularData = (TabularData) tableData;
                            Iterator itrRows = tabularData.keySet().iterator();
                            Collection key1 = null;
                            while (itrRows.hasNext()) {
                                key1 = (Collection) itrRows.next();
                                javax.management.openmbean.CompositeData oneData = tabularData.get(key1.toArray());
                                listOfCompositeData.add(oneData);
                            }
                            // Each table is stored and notified in its own batch, with row numbers
                            // restarting at 1.
                            addCompositeData(
                                    listOfCompositeData, colNamesList, idMap, resourceIDStr, pollingTimeStamp);
                        } else if (tableData instanceof javax.jmx.openmbean.TabularData) {
                            javax.jmx.openmbean.TabularData tabularData = (javax.jmx.openmbean.TabularData) tableData;
                            Enumeration enu = tabularData.enumerate();
                            while (enu.hasMoreElements()) {
                                Object[] obj = (Object[]) enu.nextElement();
                                CompositeData oneData = tabularData.getRow(new Object[]{obj[0]});
                                listOfCompositeData.add(oneData);
                            }
                            addAdventnetJMX10CompositeData(
                                    listOfCompositeData, colNamesList, idMap, resourceIDStr, pollingTimeStamp);
                        } else if (tableData instanceof javax.management.openmbean.CompositeData) {
                            javax.management.openmbean.CompositeData cdata = (javax.management.openmbean.CompositeData) tableData;
                            listOfCompositeData.add(cdata);
                            addCompositeData(
                                    listOfCompositeData, colNamesList, idMap, resourceIDStr, pollingTimeStamp);
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        // A connector is closed; otherwise only a client created here is disconnected.
        if (connector != null) {
            connector.close();
            connector = null;
        } else {
            if (client != null && !fromcache)
                client.disconnect();
        }
        return status;
    }

    /**
     * Stores each row's columns with 1-based row numbers and builds six-item fault rows. A row
     * that throws part way is logged and skipped, though cells already added to the batch stay.
     * The result is whatever notifyFaultModule returns.
     */
    private static boolean addCompositeData(List listOfCompositeData, List columnsList, Map idMap, String resourceIDStr, long pollingTimeStamp) throws Exception {
        Connection con = cp.getConnection();
        PreparedStatement psColumnar =
                con.prepareStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");

        List forFaultAttributeInfo = new ArrayList();
        for (int rowNumber = 0; rowNumber < listOfCompositeData.size(); rowNumber++) {
            try {
                javax.management.openmbean.CompositeData oneRowData = (javax.management.openmbean.CompositeData) listOfCompositeData.get(rowNumber);
                for (int j = 0; j < columnsList.size(); j++) {
                    String colName = (String) columnsList.get(j);
                    //Proper order of setting data needs to be maintained.
                    int attrID = ((AttributeInfo) idMap.get(colName)).getId();
                    int type = ((AttributeInfo) idMap.get(colName)).getType();
                    psColumnar.setInt(1, attrID);
                    psColumnar.setInt(2, rowNumber + 1); //Indicates row number...
                    psColumnar.setLong(3, pollingTimeStamp);
                    // CompositeData.get throws InvalidKeyException for a name that is not in the
                    // composite type, which skips the rest of that row. Concatenation turns a null
                    // item into "null".
                    psColumnar.setString(4, "" + oneRowData.get(colName));

                    //For fault

                    ArrayList forFault = new ArrayList();
                    forFault.add(String.valueOf(attrID));
                    forFault.add("" + oneRowData.get(colName));
                    forFault.add(String.valueOf(type));
                    forFault.add(resourceIDStr);
                    forFault.add("" + pollingTimeStamp);
                    forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getThresholdHandlingType()));
                    forFaultAttributeInfo.add(forFault);
                    //Add to batch
                    psColumnar.addBatch();

                }
            } catch (Exception e) {
                AMLog.warning("CAM : Error adding composite data.", e);//No I18N
            }
        }
        try {
            psColumnar.executeBatch();
        } finally {
            psColumnar.close();//No I18N
        }

        //Notify Fault Module
        return notifyFaultModule(forFaultAttributeInfo);

    }

//**********Addition for tabulardata is jmx1.0 adventnet *************//


    private static boolean addAdventnetJMX10CompositeData(
            List listOfCompositeData, List columnsList, Map idMap, String resourceIDStr, long pollingTimeStamp) throws Exception {

        // Same storage and fault rows as addCompositeData, but reads cells through getDataItem of
        // the javax.jmx CompositeData.
        Connection con = cp.getConnection();
        PreparedStatement psColumnar =
                con.prepareStatement("insert into AM_CAM_COLUMNAR_DATA values (?,?,?,?)");

        List forFaultAttributeInfo = new ArrayList();

        for (int rowNumber = 0; rowNumber < listOfCompositeData.size(); rowNumber++) {
            try {
                CompositeData oneRowData = (CompositeData) listOfCompositeData.get(rowNumber);
                for (int j = 0; j < columnsList.size(); j++) {
                    String colName = (String) columnsList.get(j);
                    int attrID = ((AttributeInfo) idMap.get(colName)).getId();
                    int type = ((AttributeInfo) idMap.get(colName)).getType();
                    psColumnar.setInt(1, attrID);
                    psColumnar.setInt(2, rowNumber + 1); //Indicates row number...
                    psColumnar.setLong(3, pollingTimeStamp);
                    psColumnar.setString(4, "" + oneRowData.getDataItem(colName));
                    //For fault

                    ArrayList forFault = new ArrayList();
                    forFault.add(String.valueOf(attrID));
                    forFault.add("" + oneRowData.getDataItem(colName));

                    forFault.add(String.valueOf(type));

                    forFault.add(resourceIDStr);

                    forFault.add("" + pollingTimeStamp);
                    forFault.add(String.valueOf(((AttributeInfo) idMap.get(colName)).getThresholdHandlingType()));

                    forFaultAttributeInfo.add(forFault);

                    psColumnar.addBatch();

                }
            } catch (Exception e) {
                AMLog.warning("CAM : Error adding composite data.", e);//No I18N
            }
        }
        try {
            psColumnar.executeBatch();
        } finally {
            psColumnar.close();//No I18N
        }

        //Notify Fault Module
        return notifyFaultModule(forFaultAttributeInfo);

    }

    public static boolean collectDataForResource
            (int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {

        // Scalar collection runs first and its result, false when the connection failed, is the
        // return value. Its exceptions propagate. The two tabular passes still run after a false
        // result, each connecting again on its own, and their exceptions are only logged.
        boolean availability =
                collectScalarDataForResource(resourceID, pollingTimeStamp, moInfo);

        try {
            collectTabularDataForResource(resourceID, pollingTimeStamp, moInfo);
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectTabularDataForResource e " + e);
            e.printStackTrace();
        }

        try {
            collectAdventNetSpecificTabularDataForResource(resourceID, pollingTimeStamp, moInfo);
        } catch (Exception e) {
            AMLog.debug("CAM : Error occured collectAdventNetSpecificTabularDataForResource " + e);
            e.printStackTrace();
        }
        return availability;
    }

    public static boolean collectDataFromDBForMO
            (int resourceID, long pollingTimeStamp, Map moInfo, boolean available, long responseTime) throws Exception {

        // Availability as 1 or 0 for the availability threshold and the stored record.
        int av = (available ? 1 : 0);
        // Health starts as the highest stored severity and is replaced by the root-cause result
        // for the three handled types; any other TYPE keeps the stored value.
        int health = CAMDBUtil.getMaxSeverity(resourceID);

        AMThresholdApplier apply = new AMThresholdApplier();

        // Each handled type applies thresholds to response time and availability on its own fixed
        // attribute ids, then runs root-cause analysis on a third id whose result becomes health.
        if (moInfo.get("TYPE").equals("RMI")) {
            apply.applyThreshold(resourceID, 1852, responseTime, pollingTimeStamp);

            apply.applyThreshold(resourceID, 1850, av, pollingTimeStamp);

            health = new AMRCAnalyser().applyRCA(resourceID, 1851, pollingTimeStamp);
        } else if (moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI")) {
            apply.applyThreshold(resourceID, 1862, responseTime, pollingTimeStamp);
            // The previous availability status is read before the new threshold is applied, under
            // the key "resourceID#1860"; it stays -1 when no status exists.
            int prevAva = -1;
            ArrayList listOfResourceIDs = new ArrayList();
            listOfResourceIDs.add("" + resourceID);
            ArrayList listOfAttributeIDs = new ArrayList();
            listOfAttributeIDs.add("1860");
            Properties result = FaultUtil.getStatus(listOfResourceIDs, listOfAttributeIDs);
            {
                Object resultVal = null;
                if ((resultVal = result.get(resourceID + "#" + "1860")) != null) {
                    prevAva = Integer.parseInt((String) resultVal);
                }
            }
            apply.applyThreshold(resourceID, 1860, av, pollingTimeStamp);
            if (prevAva != -1) {
                if (available) {
                    if (prevAva == 1) {
                        if (!moInfo.get("TYPE").equals("JMX1.2-MX4J-RMI"))
                            CAMJMX12Util.registerAllNotificationListenersForResource(resourceID);
                    }
                }
            }

            health = new AMRCAnalyser().applyRCA(resourceID, 1861, pollingTimeStamp);
        } else if (moInfo.get("TYPE").equals("SNMP")) {
            apply.applyThreshold(resourceID, 1752, responseTime, pollingTimeStamp);

            apply.applyThreshold(resourceID, 1750, av, pollingTimeStamp);
            health = new AMRCAnalyser().applyRCA(resourceID, 1751, pollingTimeStamp);
        }

        // Availability, health and response time are stored for every TYPE, including those not
        // handled above.
        CAMDBUtil.insertAvailabilityHealth(resourceID, av, health, responseTime, pollingTimeStamp);
        return true;
    }

    public static boolean collectDataForCustomApplication(int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {
        //Collect Columnar data from DB
        CAMDBUtil.doDBBasedDataCollectionForResource(resourceID, pollingTimeStamp, moInfo);    //For custom application

        //Do RCA
        new AMRCAnalyser().applyRCA(resourceID, 2501, pollingTimeStamp);   //For Custom application

        return true;
    }

    public static boolean notifyFaultModule(List data) {
        try {
            AMThresholdApplier apply = new AMThresholdApplier();
            List row = null;
            int size = data.size();
            // Row layout, all strings: 0 attribute id, 1 value, 2 type, 3 resource id, 4
            // collection time. Types 0 and 3 go to numeric thresholds, types 1 and 2 go to the
            // pattern matcher with an empty final argument, and other types are ignored.
            int posOfIsNumericType = 2;
            int posOfResourceID = 3;
            int posOfCollectionTime = 4;
            int posOfValue = 1;
            int posOfAttribID = 0;

            double val = -1;
            for (int i = 0; i < size; i++) {
                row = (List) data.get(i);

                if (((String) row.get(posOfIsNumericType)).equals("0")) {
                    // A non-numeric type 0 value throws NumberFormatException to the outer catch,
                    // which stops processing of all remaining rows. Type 3 catches it per row
                    // instead.
                    val = Double.parseDouble((String) (row.get(posOfValue)));
                    // -1 marks a missing value: "-1.0" parses to -1 and is skipped, so
                    // placeholders never trigger thresholds.
                    if (val != -1) {   //added for handling value not obtained case
                        apply.applyThreshold(
                                Integer.parseInt((String) row.get(posOfResourceID)),
                                Integer.parseInt((String) row.get(posOfAttribID)),
                                Double.parseDouble((String) row.get(posOfValue)),
                                Long.parseLong((String) row.get(posOfCollectionTime)));
                    }
                } else if (((String) row.get(posOfIsNumericType)).equals("3")) {
                    try {
                        val = Double.parseDouble((String) (row.get(posOfValue)));
                        if (val != -1) {   //added for handling value not obtained case
                            apply.applyThreshold(
                                    Integer.parseInt((String) row.get(posOfResourceID)),
                                    Integer.parseInt((String) row.get(posOfAttribID)),
                                    Double.parseDouble((String) row.get(posOfValue)),
                                    Long.parseLong((String) row.get(posOfCollectionTime)));
                        }
                    } catch (NumberFormatException ex) {
                        AMLog.debug("CAM : Encountered String in Threshold aplying for value " +
                                row.get(posOfValue) + " of resource with id .. " + row.get(posOfResourceID) + " and attributeid " + row.get(posOfAttribID));
                    }
                } else if (((String) row.get(posOfIsNumericType)).equals("1") ||
                        ((String) row.get(posOfIsNumericType)).equals("2")) {
                    apply.applyPatternMatcher(Integer.parseInt((String) row.get(posOfResourceID)),
                            Integer.parseInt((String) row.get(posOfAttribID)),
                            (String) row.get(posOfValue), Long.parseLong((String) row.get(posOfCollectionTime)), "");
                }

            }

        } catch (Exception e) {
            AMLog.debug("CAM : Error occured notifyFaultModule  : " + e);
            e.printStackTrace();
        }

        // Returns true whether or not rows failed, so callers cannot detect notification errors
        // from the result.
        return true;

    }


    /**
     * Jobs keyed by resource id string, filled by scheduling and by checkAndScheduleCAMJob and
     * emptied by removeCAMJob; it is a plain HashMap with no synchronisation here.
     */
    private static Map camJobMap = new HashMap();

    public static CAMJob getCAMJob(int resourceID) {
        return (CAMJob) camJobMap.get(String.valueOf(resourceID));
    }

    public static CAMJob removeCAMJob(int resourceID) {
        return (CAMJob) camJobMap.remove(String.valueOf(resourceID));
    }

    public static boolean checkAndScheduleCAMJob(int resourceID) {
        // Stops any job already held for the resource, then creates a new job and calls its run
        // method directly, so that run finishes on the calling thread before the job is stored in
        // the map.
        CAMJob camJ = getCAMJob(resourceID);
        if (camJ != null)
            camJ.stopJob();

        camJ = new CAMJob(resourceID);
        camJ.run();

        camJobMap.put(String.valueOf(resourceID), camJ);

        return true;
    }

    //Testing..
    public static void main(String[] s) throws Exception {
        // Test entry point: takes a resource id as the first argument, replaces the shared pool
        // with a new one, loads the resource's info and runs one scalar JMX collection at the
        // current time.
        Object[] ob = new Object[]{};
        System.out.println(" " + ob.toString());
        System.out.println("STRATED ");
        try {
            cp = AMConnectionPool.getNewConnectionPool
                    ("jdbc:mysql://localhost:13306/AMDB", "root", "", "org.gjt.mm.mysql.Driver");
        } catch (Exception ex) {
            System.err.println("Could not connect to the database. Message : " + ex.getMessage() + ". Exiting...");
            System.exit(1);
        }
        // With no argument, s[0] throws ArrayIndexOutOfBoundsException after the pool has been
        // replaced.
        int resourceID = Integer.parseInt(s[0]);
        Map moInfo = CAMDBUtil.getAMMOInfo(resourceID);

        collectScalarDataForResource(resourceID, System.currentTimeMillis(), moInfo);
    }
}
