/*
 * Collects monitoring data from an SAP system through the JCo 3 client: CCMS monitor values and
 * alerts, work processes, background jobs, queue schedulers and tRFC table rows. connect registers
 * a destination and opens a stateful JCo context. logon and logonXBP then open XMI sessions, and
 * setSystemId fills systemID and contextName, which the TID lookups use. Each data method creates
 * a function module through createFunction, fills its inputs, executes it on mDestination and
 * copies the returned table rows into plain HashMaps and Lists. The static tid map caches node
 * identifiers per tab and resource across instances. main runs the full call order, from connect
 * to close, as a command-line check.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.Environment;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

/*
 * 1.	SAP - Get current value of monitor attribute
 * 2.	Get all alerts from a particular monitor
 * 3.	Get all possible monitor names under a particular monitor or subtree
 * 4.	Acknowledge alerts
 * 5.	Get status of CCMS Agent on the SAP system - CCMS Agent Monitor
 */
public class CCMSQueryHandlerforjco3 implements CCMSQueryHandlerInf {

    /**
     * Codes stored in error by connect when the JCo exception group matches; getError hands them
     * to callers, and main uses them to choose a hint message. A successful connect, or a failure
     * in any other group, leaves error at 0.
     */
    public static final int COMMUNICATION_ERROR = 1;
    public static final int LOGON_FAILURE = 2;

    /**
     * Work process type ids used as keys of wpMap. classifyWPForTypes parses each work process's
     * Type_ID into one of these ints, so setCountForWPStatus finds a status map only for these six
     * values.
     */
    public static final int DIALOG_WP = 1;
    public static final int UPD_WP = 2;
    public static final int ENQUEUE_WP = 3;
    public static final int BACKGROUND_WP = 4;
    public static final int SPOOL_WP = 5;
    public static final int UPD2_WP = 6;

    /**
     * systemID and contextName start empty and are filled by setSystemId. getValueforMteElement,
     * getUpdateAttrValues, allTabs and getTIDsInMap pass them into getTIDForNode, so those calls
     * need setSystemId to have run first.
     */
    public String systemID = "";
    public String contextName = "";
    public String systemNum = "";
    public String instanceName = "";
    /**
     * Taken from the connection properties in the constructor. It is appended to every key of the
     * static tid cache, so two monitored resources never read each other's cached node
     * identifiers.
     */
    public String resourceid = "";

    /**
     * Maps a work process type id to its counters "total", "running", "stopped" and "waiting".
     * initializeWorkProcessCache rebuilds it, and setCountForWPStatus increments its counters.
     */
    Map<Integer, Map<String, Integer>> wpMap = new HashMap<>();
    /**
     * Static, so it is shared by every handler in the JVM. Keys are a tab name plus resourceid,
     * such as "BufferTab" + "42" giving "BufferTab42". Each value maps "MTUID_EXTINDEX" to a map
     * of one node's identifying fields. setTIDInCache writes it, and getPerfValuePerTab reads it
     * when asked for "Cache".
     */
    public static HashMap<String,HashMap<String,HashMap>> tid = new HashMap<String,HashMap<String,HashMap>>();// BufferTab,SpoolTab,OSTab,DialogTab,EnqueueTab,BackgroundTab
    /**
     * Parse the date and time strings that getErrorLog and the queue methods read from SAP rows.
     * Date and time are parsed separately and then joined by SAPUtil.calculateDate.
     */
    SimpleDateFormat dtformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat tmformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * When true, getAlerts uses a fixed 1440-minute window and does not read the server
     * configuration value; main sets it so the check runs without that setting.
     */
    Boolean debugPatch = false;
    Boolean fetchTID = false;

    /**
     * Both stay null until connect succeeds. Every remote call needs them: createFunction looks
     * templates up in mRepository, and each execute runs on mDestination.
     */
    JCoDestination mDestination = null;
    JCoRepository mRepository = null;
    SapDestinationDataProvider sapddp = null;
    String destinationName = null;
    Properties connectionProps = null;
    /**
     * Holds COMMUNICATION_ERROR or LOGON_FAILURE after a failed connect, otherwise 0.
     */
    int error = 0;

    /**
     * Only stores the properties; no network activity happens here. The keys read elsewhere are
     * host, systemnumber, client, username, password, resourceid, the optional language and
     * routerString, and monitorset.
     */
    public CCMSQueryHandlerforjco3(Properties p) {
        connectionProps = p;
        resourceid = (String) connectionProps.get("resourceid");
    }

    @Override
    public int getError() {
        return error;
    }

    /**
     * Builds the JCo destination from connectionProps and verifies it with a ping. A JCoException
     * also sets error from its group before being rethrown. Any failure removes the destination
     * properties again and rethrows, so callers must treat an exception here as "not connected".
     */
    @Override
    public void connect() throws Exception {
        try {
            // JCo accepts only one registered destination data provider at a time. Registration
            // therefore happens only while none is registered; the new provider is still used for
            // this instance's addDestination and removeDestinationProperties calls.
            sapddp = new SapDestinationDataProvider();
            if (!Environment.isDestinationDataProviderRegistered()) {
                StartUtil.printStr("register SAP destination with environment");
                Environment.registerDestinationDataProvider(sapddp);
            }
            // Joins host, system number, client, user and resource id, so each resource gets its
            // own destination entry. For example host "app01", system number "00", client "100",
            // user "MON" and resource "42" give "APM_SAPDestination_app01_00_100_MON_42".
            destinationName = "APM_SAPDestination_" + connectionProps.get("host").toString() + "_" + (connectionProps.get("systemnumber")) + "_" + connectionProps.get("client") + "_" + (connectionProps.get("username")) + "_" + (connectionProps.get("resourceid"));
            Properties connectionProperties = new Properties();
            //Connection Properties
            connectionProperties.put("jco.client.ashost", connectionProps.get("host"));
            connectionProperties.put("jco.client.client", connectionProps.get("client"));
            connectionProperties.put("jco.client.user", connectionProps.get("username"));
            connectionProperties.put("jco.client.passwd", connectionProps.get("password"));
            connectionProperties.put("jco.client.sysnr", connectionProps.get("systemnumber"));
            // Pool settings: no idle connections are pooled (capacity 0). At most 40 connections
            // are open at once, and a caller waits up to 30000 ms for one. Connections expire
            // after 90000 ms, checked every 10000 ms.
            connectionProperties.put("jco.destination.pool_capacity", "0");
            connectionProperties.put("jco.destination.peak_limit", "40");
            connectionProperties.put("jco.destination.max_get_client_time", "30000");
            connectionProperties.put("jco.destination.expiration_time", "90000");
            connectionProperties.put("jco.destination.expiration_check_period", "10000");
            // "EN" is used only when the key is absent. main stores an empty string when no
            // language argument is given, so that empty value is passed on as it is.
            connectionProperties.put("jco.client.lang", connectionProps.containsKey("language") ? connectionProps.get("language") : "EN");
            connectionProperties.put("jco.client.idle_timeout", "120");
            systemNum = connectionProps.get("systemnumber").toString();
            //Router String
            if (connectionProps.containsKey("routerString")) {
                connectionProperties.put("jco.client.saprouter", connectionProps.get("routerString"));
                StartUtil.printStr("SAP Datacollector 3 : Connection Parameter ==> routerString: " + connectionProps.get("routerString"));
            }
            StartUtil.printStr("SAP Datacollector 3 : Connection Parameter ==> hostname: " + connectionProps.get("host") + " client: " + connectionProps.get("client") + " username: " + (connectionProps.get("username")) + " systemnumber: " + connectionProps.get("systemnumber"));
            // The provider must hold the properties under destinationName before getDestination
            // looks that name up; swapping these two steps would make the lookup fail.
            sapddp.addDestination(destinationName, connectionProperties);
            mDestination = JCoDestinationManager.getDestination(destinationName);
            mRepository = mDestination.getRepository();
            // Begins a stateful JCo context. Later calls on this thread then reuse one connection,
            // so the XMI sessions opened by logon and logonXBP stay valid for the data calls.
            // close ends the context.
            JCoContext.begin(mDestination);
            // Forces a real round trip, so wrong credentials or an unreachable host show up here
            // as a JCoException rather than on the first function call.
            mDestination.ping();
            StartUtil.printStr("SAP Datacollector 3 : Connection established successfully with SAP server" + connectionProps.get("host"));
        } catch (JCoException e) {
            if (destinationName != null) {
                sapddp.removeDestinationProperties(destinationName);
            }
            e.printStackTrace();
            int group = e.getGroup();
            StartUtil.printStr("SAP Datacollector 3 : Error occured in establishing Connection with SAP server:" + connectionProps.get("host") + ": " + e.getMessage());
            // Only groups 103 and 102 set error. Any other group leaves the previous value, which
            // is 0 on a new instance.
            if (group == 103) { // logon failure
                error = LOGON_FAILURE;
            } else if (group == 102) { // communication error
                error = COMMUNICATION_ERROR;
            }
            throw e;
        } catch (Exception ex) {
            if (destinationName != null) {
                sapddp.removeDestinationProperties(destinationName);
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Opens the XMI session for interface XAL. It returns false when BAPI_XMI_LOGON is not in the
     * repository or when RETURN reports a type other than empty or "S"; exceptions from execute
     * propagate to the caller.
     */
    @Override
    public boolean logon() throws Exception {

        JCoFunction function = createFunction("BAPI_XMI_LOGON");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_XMI_LOGON function not found in SAP server" + connectionProps.get("host"));
            return false;
        }

        JCoParameterList input = function.getImportParameterList();
        // Interface name and version identify which XMI session is opened; logoff must pass the
        // same interface name to close it.
        input.setValue("INTERFACE", "XAL");
        input.setValue("VERSION", "1.0");
        input.setValue("EXTPRODUCT", "ApplicationsManager");
        input.setValue("EXTCOMPANY", "EXAMPLECO");

        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        // The success rule used throughout the class: an empty TYPE or "S" counts as success, and
        // any other letter counts as an error whose MESSAGE is logged.
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while logon in SAP server " + connectionProps.get("host") + ", The message : " + returnStructure.getString("MESSAGE"));
            return false;
        }

        // The session id is only logged, not stored. The session is tied to the connection held
        // open by JCoContext.begin in connect.
        Object sessid = function.getExportParameterList().getValue("SESSIONID");
        StartUtil.printStr("SAP Datacollector 3 : Got connected to XMI Interface of SAP server " + connectionProps.get("host") + " successfully with Session ID " + sessid);
        return true;
    }

    /**
     * Closes the XAL session opened by logon. It uses the same not-found and RETURN rules, so
     * false means the logoff was not confirmed.
     */
    @Override
    public boolean logoff() throws Exception {
        JCoFunction function = createFunction("BAPI_XMI_LOGOFF");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_XMI_LOGOFF function not found in SAP server" + connectionProps.get("host"));
            return false;
        }

        JCoParameterList input = function.getImportParameterList();
        input.setValue("INTERFACE", "XAL");

        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while logoff in SAP server " + connectionProps.get("host") + ", the message" + returnStructure.getString("MESSAGE"));
            return false;
        }
        StartUtil.printStr("SAP Datacollector 3 : Logged off successfully from XMI Interface of SAP server " + connectionProps.get("host"));
        return true;
    }

    /**
     * Same sequence as logon, but for interface XBP. searchBgJob, getValidFilters and main open
     * this session next to the XAL one before using the job selection and job log calls.
     */
    @Override
    public boolean logonXBP() throws Exception {

        JCoFunction function = createFunction("BAPI_XMI_LOGON");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_XMI_LOGON function not found in SAP server" + connectionProps.get("host"));
            return false;
        }

        JCoParameterList input = function.getImportParameterList();
        // "XBP" here must match the "XBP" passed in logoffXBP, or the session stays open until the
        // connection ends.
        input.setValue("INTERFACE", "XBP");
        input.setValue("VERSION", "1.0");
        input.setValue("EXTPRODUCT", "ApplicationsManager");
        input.setValue("EXTCOMPANY", "EXAMPLECO");

        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while logon in SAP server " + connectionProps.get("host") + ", The message : " + returnStructure.getString("MESSAGE"));
            return false;
        }

        Object sessid = function.getExportParameterList().getValue("SESSIONID");

        StartUtil.printStr("SAP Datacollector 3 : Got connected to XBP Interface of SAP server " + connectionProps.get("host") + " successfully with Session ID " + sessid);
        return true;
    }

    /**
     * Closes the XBP session. Callers in finally blocks wrap it in its own try, so its failure
     * does not skip the XAL logoff or close.
     */
    @Override
    public boolean logoffXBP() throws Exception {
        JCoFunction function = createFunction("BAPI_XMI_LOGOFF");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_XMI_LOGOFF function not found in SAP server" + connectionProps.get("host"));
            return false;
        }

        JCoParameterList input = function.getImportParameterList();
        input.setValue("INTERFACE", "XBP");

        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("Error message while logoff in SAP server " + connectionProps.get("host") + ", the message" + returnStructure.getString("MESSAGE"));
            return false;
        }
        StartUtil.printStr("SAP Datacollector 3 : Logged off successfully from XBP Interface of SAP server " + connectionProps.get("host"));
        return true;
    }

    /**
     * Reads the whole monitor tree once, then calls BAPI_SYSTEM_MTE_GETPERFCURVAL once for each
     * row whose MTNAMESHRT is in counters. Each value is stored through SAPUtil.putValue under the
     * row's context, object and short name. A row whose call reports a RETURN error is skipped.
     * Any exception stops the loop, and the map collected so far is returned.
     */
    @Override
    public HashMap getPerfValue(String setname, String monitorname, String[] counters) throws Exception {

        HashMap toret = new HashMap();

        JCoTable monlist = null;
        try {
            // getTreeNodes returns null on a missing function or RETURN error. The next line then
            // throws inside this try, and the catch below turns that into an empty result.
            monlist = getTreeNodes(setname, monitorname);
            for (int i = 0; i < monlist.getNumRows(); i++) {
                monlist.setRow(i);
                String mtmcname = monlist.getString("MTMCNAME");
                String objectname = monlist.getString("OBJECTNAME");
                String shortname = monlist.getString("MTNAMESHRT");
                // Matching is on the short name only. The same counter name under several objects
                // or contexts is therefore fetched for each of them, and putValue keeps them apart
                // by context and object name.
                if (Arrays.asList(counters).contains(shortname)) {
                    // A fresh function object per row keeps the previous row's TID and parameters
                    // from carrying over.
                    JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
                    if (perfvalue == null) {
                        StartUtil.printStr("SAP Datacollector 3 : BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP server" + connectionProps.getProperty("host"));
                        continue;
                    }
                    JCoParameterList inp = perfvalue.getImportParameterList();
                    JCoStructure tid = inp.getStructure("TID");
                    // formTID reads from the table's current row, so setRow(i) above must run
                    // before it.
                    formTID(monlist, tid);
                    inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                    perfvalue.execute(mDestination);
                    JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
                    if (!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S")) {
                        StartUtil.printStr("SAP Datacollector 3 : Error message while retrieving current perf value " + returnStructure1.getString("MESSAGE") + ", TYPE : " + returnStructure1.getString("TYPE") + " and ID : " + returnStructure1.getString("ID") + " in SAP server " + connectionProps.getProperty("host"));
                        continue;
                    }
                    JCoStructure curvalue = perfvalue.getExportParameterList().getStructure("CURRENT_VALUE");
                    // Only ALRELEVVAL of CURRENT_VALUE is kept, as a double.
                    double d = curvalue.getDouble("ALRELEVVAL");
                    SAPUtil.putValue(toret, mtmcname, objectname, shortname, d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP DataCollection : Error while getting data for server " + connectionProps.getProperty("host") + ". For treeNode: " + monitorname + " -> tree element: " + setname + " -> counters: " + Arrays.asList(counters) + " . The data from the SAP server : " + monlist + "\n The error is " + e.getMessage());
        }
        return toret;
    }

    /**
     * counters maps a key such as "Monitor" or "Monitor -> path" to a map from attribute short
     * name to attribute id. For each key, the monitor's tree elements are built once and cached in
     * monitornames, and the element list stored under the exact key is scanned. Each wanted
     * element is fetched by its class: 100 through BAPI_SYSTEM_MT_GETPERFDATA, 101 through
     * BAPI_SYSTEM_MTE_GETMLCURVAL and 102 through BAPI_SYSTEM_MTE_GETSMVALUE. Each fetch adds one
     * map with attributeid, class, value, timeinmillis and severity.
     */
    @Override
    public List<Map<String, String>> getCustomPerfValue(String setname, Map counters) throws Exception {
        List<Map<String, String>> toret = new ArrayList<Map<String, String>>();
        try {
            // Caches getCCMSMonitorTreeElements results per monitor name, so several keys under
            // the same monitor cost one tree fetch.
            Map monitornames = new HashMap();
            Map monEleList = new HashMap();
            // For class 100 the result row carries only the node's MTUID, so the attribute id is
            // recorded under that MTUID before the call and looked up afterwards.
            Map<String,String> uidattributeidmapper = new HashMap<String, String>();
            boolean perfattributepresent = false;

            //To get performance attributes
            JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MT_GETPERFDATA");
            if (perfvalue == null) {
                StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MT_GETPERFDATA function not found in SAP server" + connectionProps.getProperty("host"));
            }
            // The three function objects are created once and reused for every element. Each call
            // overwrites their TID inputs with the next element's fields.
            JCoParameterList perfinp = perfvalue.getImportParameterList();
            perfinp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            JCoParameterList perfinptab = perfvalue.getTableParameterList();
            // PERF_NODES receives one appended row per class-100 element and is cleared after each
            // call, so every GETPERFDATA call asks for exactly one node.
            JCoTable perfparatable = perfinptab.getTable("PERF_NODES");

            //To get log attributes
            JCoFunction getLog = createFunction("BAPI_SYSTEM_MTE_GETMLCURVAL");
            JCoStructure logtid = null;
            if (getLog == null) {
                StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MTE_GETMLCURVAL function not found in SAP server" + connectionProps.getProperty("host"));
            } else {
                JCoParameterList loginp = getLog.getImportParameterList();
                loginp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                logtid = loginp.getStructure("TID");
            }

            //To get status attributes
            JCoFunction getstatus = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
            if (getstatus == null) {
                StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP server" + connectionProps.getProperty("host"));
            }
            JCoParameterList statinp = getstatus.getImportParameterList();
            statinp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            JCoStructure stattid = statinp.getStructure("TID");


            // Each key is handled inside its own try, so a failure for one monitor path is logged
            // and the remaining keys are still collected.
            Iterator it = counters.keySet().iterator();
            while (it.hasNext()) {
                try {
                    String keyname = (String) it.next();
                    String monitor = keyname;
                    // The monitor name is the text before the first " ->". For example "Operating
                    // System -> app01_PRD_00" gives "Operating System", and a key without the
                    // arrow is used whole.
                    if (keyname.indexOf(" ->") != -1) {
                        monitor = keyname.substring(0, keyname.indexOf(" ->"));

                    }

                    Map<String, String> attributeslist = (Map<String, String>) counters.get(keyname);
                    // Reuses the element map of a monitor already fetched for an earlier key.
                    if (monitornames.containsKey(monitor)) {
                        monEleList = (Map) monitornames.get(monitor);
                    } else {
                        monEleList = getCCMSMonitorTreeElements(setname, monitor);
                        monitornames.put(monitor, monEleList);
                    }
                    // The raw tree table is stored in the element map under "monElementList", so
                    // element entries can refer back to it by row number.
                    JCoTable monlist = (JCoTable) monEleList.get("monElementList");

                    // A null list means no attribute was found under this exact path in the tree,
                    // so the key yields no output.
                    List a = (List) monEleList.get(keyname);
                    if (a != null) {
                        for (int j = 0; j < a.size(); j++) {
                            String shortname = null;
                            try {
                                Map m = (Map) a.get(j);
                                shortname = (String) m.get("monitorshortname");
                                // Elements whose short name is not among the wanted attributes are
                                // passed over.
                                if (attributeslist.containsKey(shortname)) {
                                    uidattributeidmapper.put((String) m.get("monitoruid"),attributeslist.get(shortname));
                                    // monitorrow was recorded by getCCMSMonitorTreeElements.
                                    // Moving the table back to that row lets formTID copy that
                                    // element's identifying fields.
                                    monlist.setRow(Integer.parseInt((String) m.get("monitorrow")));
                                    // Class codes are compared as strings: "100" performance,
                                    // "101" log and "102" status attributes, as the log text in
                                    // the else branch lists.
                                    if (m.get("monitormtclass").equals("100")) {
                                        perfparatable.appendRow();
                                        formTID(monlist, perfparatable);
                                        perfvalue.execute(mDestination);
                                        JCoStructure returnStructure = perfvalue.getExportParameterList().getStructure("RETURN");
                                        // A non-success RETURN is only logged; the output row is
                                        // still built from whatever the call returned.
                                        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
                                            StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving performance attributes " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));
                                        }
                                        // CURRENT_VALUES is read from the table parameters, and
                                        // its fields are read without a row loop, since only one
                                        // node was requested.
                                        JCoTable curvalue = perfinptab.getTable("CURRENT_VALUES");
                                        StartUtil.printStr("CCMSQueryHandler.getCustomPerfValue() curvalue is : "+curvalue.getNumRows()+" and curvalue is : "+curvalue);
                                        try {
                                            Map<String,String> output = new HashMap<String,String>();
                                            output.put("attributeid", uidattributeidmapper.get(curvalue.getString("MTUID")));
                                            output.put("class", curvalue.getString("MTCLASS"));
                                            output.put("value", curvalue.getString("ALRELEVVAL"));
                                            // SAPUtil.calculateDate joins the separate date and
                                            // time fields into one millisecond value, which is
                                            // stored as a string.
                                            output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("ALRELVALDT"), curvalue.getTime("ALRELVALTI"))));
                                            output.put("severity", curvalue.getString("LASTALSTAT"));
                                            toret.add(output);//Adding Performance attributes values
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS performance attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + ". The error message : " + ex.getMessage());
                                        }
                                        // Clearing PERF_NODES stops this element's TID from being
                                        // sent again with the next element; a failure here is only
                                        // logged.
                                        try {
                                            perfparatable.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (m.get("monitormtclass").equals("101")) {
                                        // Log attributes take their value from the MSG field of
                                        // XMI_MSG_EXT, their time from MSCDATE and MSCTIME, and
                                        // their severity from SEVERORIG. The attribute id comes
                                        // straight from attributeslist, because the short name is
                                        // already known.
                                        formTID(monlist, logtid);
                                        getLog.execute(mDestination);
                                        JCoStructure returnStructure = getLog.getExportParameterList().getStructure("RETURN");
                                        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
                                            StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving Log attributes " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));
                                        }
                                        JCoStructure curvalue = getLog.getExportParameterList().getStructure("CURRENT_VALUE");
                                        JCoStructure curextvalue = getLog.getExportParameterList().getStructure("XMI_MSG_EXT");
                                        Map<String,String> output = new HashMap<String,String>();
                                        output.put("attributeid", attributeslist.get(shortname));
                                        output.put("name", shortname);
                                        output.put("class", (String) m.get("monitormtclass"));
                                        output.put("value", curextvalue.getString("MSG"));// getting message as value of the attribute
                                        output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("MSCDATE"), curvalue.getTime("MSCTIME"))));
                                        output.put("severity", curvalue.getString("SEVERORIG"));
                                        toret.add(output);
                                    } else if (m.get("monitormtclass").equals("102")) {
                                        // Status attributes take MSG, SMSGDATE, SMSGTIME and
                                        // SMSGVALUE from the VALUE structure, in the same output
                                        // layout as log attributes.
                                        formTID(monlist, stattid);
                                        getstatus.execute(mDestination);
                                        JCoStructure returnStructure = getstatus.getExportParameterList().getStructure("RETURN");
                                        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
                                            StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving status attributes " + returnStructure.getString("MESSAGE") + " in SAP server" + connectionProps.getProperty("host"));
                                        }
                                        JCoStructure curvalue = getstatus.getExportParameterList().getStructure("VALUE");
                                        Map<String,String> output = new HashMap<String,String>();
                                        output.put("attributeid", attributeslist.get(shortname));
                                        output.put("name", shortname);
                                        output.put("class", (String) m.get("monitormtclass"));
                                        output.put("value", curvalue.getString("MSG"));
                                        output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("SMSGDATE"), curvalue.getTime("SMSGTIME"))));
                                        output.put("severity", curvalue.getString("SMSGVALUE"));
                                        toret.add(output);
                                    } else {
                                        // Classes other than 100, 101 and 102 are only logged, and
                                        // produce no output entry.
                                        StartUtil.printStr("SAP_CCMS DataCollection : Not supported of type : " + m.get("monitormtclass") + " ( only types 100 - Performance Attributes, 101 - Log Attributes & 102 - Status Attribubtes are supported as of now ) received from host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " for attribute :  " + shortname);
                                    }
                                } else {
                                    continue;
                                }
                            } catch (Exception ex) {
                                // A failure for one element is logged with its monitor and short
                                // name, and the loop moves on to the next element of the same key.
                                ex.printStackTrace();
                                StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " & monitor tree : " + monitor + " for the attribute " + shortname + ". The error message : " + ex.getMessage());
                            }
                        }
                    } else {
                        continue;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + ". The error message : " + e.getMessage());
                }
            }



        } catch (Exception exp) {
            // Reached only for failures outside the per-key loop; the list returned then holds
            // whatever was already added.
            exp.printStackTrace();
            StartUtil.printStr("SAP_CCMS DataCollection : Error while collecting CCMS attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + ". The error message : " + exp.getMessage());
        }
        return toret;
    }

//getting Technical identifiers for the tree element/node
    public JCoStructure getTIDForNode(String systemID, String contextName, String shortName, String objectName) throws Exception {
        // Looks up the identifying structure of one tree node by system id, context and object
        // name. An empty shortName leaves MTE_NAME unset, so the lookup uses the object name
        // alone, as getValidFilters and getTIDsInMap do. It returns null when the function is
        // missing or RETURN reports an error.
        JCoFunction function = createFunction("BAPI_SYSTEM_MTE_GETTIDBYNAME");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_SYSTEM_MTE_GETTIDBYNAME function not found in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        JCoParameterList input = function.getImportParameterList();
        input.setValue("SYSTEM_ID", systemID);
        input.setValue("CONTEXT_NAME", contextName);
        input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
        input.setValue("OBJECT_NAME", objectName);
        if (!shortName.equals("")) {
            input.setValue("MTE_NAME", shortName);
        }

        function.execute(mDestination);

        // The returned TID is passed on unchanged to getMTENodes or getMTEPerValue, which copy its
        // seven fields through formTID.
        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while retrieving TID Nodes getTIDForNode() " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        JCoStructure TID = function.getExportParameterList().getStructure("TID");
        return TID;
    }

    /**
     * Uses its own handler, built from the stored properties of resourceId, not this instance's
     * connection. It logs on to both interfaces, collects the alert filters and the per-object
     * element names, and logs off and closes in finally. With validation true, alert filters are
     * checked against the "Entire System" tree. With validation false, they are accepted as given,
     * without duplicates.
     */
    @Override
    public Map<String, List<String>> getValidFilters(Long resourceId, String[] alertFilters, String[] alertObjectFilters,boolean validation) throws Exception {
        CCMSQueryHandlerforjco3 handler = null;
        // Converts the Long id through its decimal text. An id outside the int range makes
        // parseInt throw before any connection is made.
        Properties p = SAPDataCollector.getConnProps(Integer.parseInt(resourceId+""));
        List<String> validFilters = new ArrayList<String>();
        Map<String, List<String>> validfilters = new HashMap<String, List<String>>();
        String NodeID = null;
        String SystemId = "";
        String ContextName = "";
        handler = new CCMSQueryHandlerforjco3(p);
        handler.connect();
        try {
        handler.logon();
        handler.logonXBP();

        //getting SystemID and Context name for the system
        if (validation) {
            //To get Alert Filters
            JCoTable monlist = handler.getTreeNodes("SAP CCMS Monitor Templates", "Entire System");
            for (int i = 0; i < monlist.getNumRows(); i++) {
                monlist.setRow(i);
                // A filter may name a tree row as "short-object", for example short name "CPU" on
                // object "app01" gives "CPU-app01", or by its bare short name.
                String filter = monlist.getString("MTNAMESHRT")+"-"+monlist.getString("OBJECTNAME");
                String shortname = monlist.getString("MTNAMESHRT");
                // The row whose object is "R3Abap" supplies the system id and context name used
                // for the object filter lookups below. The loop does not stop there, so the last
                // such row wins.
                if(monlist.getString("OBJECTNAME").equals("R3Abap")){
                    SystemId = monlist.getString("ALSYSID");
                    ContextName = monlist.getString("MTMCNAME");
                }
                // The else-if keeps only one form per row: when both the "short-object" form and
                // the bare short name are requested, the combined form is added.
                if(Arrays.asList(alertFilters).contains(filter) && !validFilters.contains(filter)){
                    validFilters.add(filter);
                }else if(Arrays.asList(alertFilters).contains(shortname) && !validFilters.contains(shortname)){
                    validFilters.add(shortname);
                }
            }
            // "AbortedJobs" is accepted whenever it is requested, even if no tree row carries that
            // name.
            if(Arrays.asList(alertFilters).contains("AbortedJobs") && !validFilters.contains("AbortedJobs"))
                    validFilters.add("AbortedJobs");
            validfilters.put("ValidAlertTypes", validFilters);
        }else{
            // Without validation the "System Errors" tree is read only to find the R3Abap row's
            // system id and context.
            JCoTable monlist = handler.getTreeNodes("SAP CCMS Monitor Templates", "System Errors");
            for (int i = 0; i < monlist.getNumRows(); i++) {
                monlist.setRow(i);
                if(monlist.getString("OBJECTNAME").equals("R3Abap")){
                    SystemId = monlist.getString("ALSYSID");
                    ContextName = monlist.getString("MTMCNAME");
                }
            }
            //To get Alert Filters
            for (int i = 0; i < alertFilters.length; i++) {
                 if (!validFilters.contains(alertFilters[i])){
                                validFilters.add(alertFilters[i]);
                }
            }
            validfilters.put("ValidAlertTypes", validFilters);
        }

        //To get alert Object Filters
        if (alertObjectFilters != null && alertObjectFilters.length > 0) {
            for (int i = 0; i < alertObjectFilters.length; i++) {
                String ObjectName = alertObjectFilters[i];
                JCoStructure TID = handler.getTIDForNode(SystemId, ContextName, "", ObjectName);
                List<String> elements = new ArrayList<String>();
                if (TID != null) {
                    JCoTable MTEList = handler.getMTENodes(ObjectName, TID);
                    if (MTEList != null) {
                        // The loop starts at row 1, so the first row of the returned subtree is
                        // not added to the list; the names are then sorted alphabetically.
                        for (int j = 1; j < MTEList.getNumRows(); j++) {
                            MTEList.setRow(j);
                            elements.add(MTEList.getString("MTNAMESHRT"));
                        }
                        Collections.sort(elements);
                        validfilters.put(ObjectName, elements);
                    }
                }
            }
        }
        } finally {
            // Each logoff sits in its own try, so a failing XBP logoff still lets the XAL logoff
            // and close run.
            try {
                handler.logoffXBP();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                handler.logoff();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            handler.close();
        }
        return validfilters;
    }

    /**
     * Copies the given TID into the TID import of BAPI_SYSTEM_MTE_GETTREE and returns the
     * TREE_NODES table for that node. It returns null when the function is missing or RETURN
     * reports an error.
     */
    private JCoTable getMTENodes(String mteName, JCoStructure tid) throws Exception {
        JCoFunction function = createFunction("BAPI_SYSTEM_MTE_GETTREE");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_SYSTEM_MTE_GETTREE function not found in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        JCoParameterList input = function.getImportParameterList();
        JCoStructure MTE_TID = input.getStructure("TID");
        formTID(tid, MTE_TID);
        input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));

        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while retrieving Monitor Tree Elements " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        JCoTable monElements = function.getTableParameterList().getTable("TREE_NODES");
        return monElements;
    }

    /**
     * Takes systemID from the first "System Errors" tree row whose object is "R3Abap". It then
     * builds contextName as short host name + "_" + systemID + "_" + system number. All failures
     * are logged and never thrown, so callers cannot tell whether the fields were set.
     */
    @Override
    public void setSystemId() {
        try {
            StartUtil.printStr("SAP Datacollector 3 : setSystemId ");

            JCoTable monlist = getTreeNodes("SAP CCMS Monitor Templates", "System Errors");
            try {
                for (int i = 0; i < monlist.getNumRows(); i++) {
                    monlist.setRow(i);
                    // If no row matches, systemID keeps its earlier value, initially "", and the
                    // context name then has an empty middle part.
                    if (monlist.getString("OBJECTNAME").equals("R3Abap")) {
                        systemID = monlist.getString("ALSYSID");
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resolves the configured host to its canonical name and keeps the text before the
            // first dot. For example "app01.lan" with systemID "PRD" and system number "00" gives
            // "app01_PRD_00".
            String host = connectionProps.getProperty("host");
            try {
                host = InetAddress.getByName(host).getCanonicalHostName();
                if (host.contains(".")) {
                    StartUtil.printStr("SAP Datacollector 3 ::: Resourceid : " + connectionProps.getProperty("resourceid") + ",Fully qualified name returned : " + host);
                    host = host.split("\\.")[0];// shortname
                }

                contextName = host + "_" + systemID + "_" + connectionProps.getProperty("systemnumber");
                StartUtil.printStr("SAP Datacollector 3 : Resourceid ::: " + connectionProps.getProperty("resourceid") + " ,Host : " + connectionProps.getProperty("host") + " ,Resolved hostname : " + host + " ,System ID : " + systemID + " ,contextName : " + contextName);
            } catch (Exception e) {
                e.printStackTrace();
                StartUtil.printStr("SAP Datacollector 3 : Error in setting contextName " + connectionProps.getProperty("resourceid"));
                // If resolution throws, the configured host is used exactly as given, dots
                // included.
                host = connectionProps.getProperty("host");
                contextName = host + "_" + systemID + "_" + connectionProps.getProperty("systemnumber");
            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP Datacollector 3 : Error in getSystemId()" + e);
        }

    }

    /**
     * An empty contextNam falls back to the context built by setSystemId. Exceptions here return
     * 0.0, while failures inside getMTEPerValue, including a null TID, return -1.0 instead.
     */
    @Override
    public double getValueforMteElement(String shortname, String objectName, String contextNam) {
        if (contextNam.equals("")) {
            contextNam = contextName;
        }
        try {
            JCoStructure TID = getTIDForNode(systemID, contextNam, shortname, objectName);
            double value = getMTEPerValue(TID);
            return value;
        } catch (Exception e) {
            StartUtil.printStr("SAP DataCollection : getValueforMteElement : Error " + e);
            return 0.0;
        }
    }

    /**
     * Reads four values: Utilisation and ResponseTime for objects PerformanceU1 and PerformanceU2.
     * They are stored as strings under keys such as "PerformanceU1_Utilisation". Nothing is
     * fetched until setSystemId has found a system id.
     */
    @Override
    public HashMap getUpdateAttrValues() {
        HashMap updateMap = new HashMap();

        try {

            if (!"".equals(systemID) && contextName != null) {
                String[] attrs = new String[]{"Utilisation", "Utilisation", "ResponseTime", "ResponseTime"};
                String[] objName = new String[]{"PerformanceU1", "PerformanceU2", "PerformanceU1", "PerformanceU2"};
                for (int i = 0; i < attrs.length; i++) {
                    JCoStructure TID = getTIDForNode(systemID, contextName, attrs[i], objName[i]);
                    double value = getMTEPerValue(TID);
                    // A failed lookup stores "-1.0" from getMTEPerValue rather than omitting the
                    // key, so the map normally has all four keys.
                    updateMap.put(objName[i]+"_"+attrs[i], String.valueOf(value));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP DataCollection : getUpdateAttrValues : Error while getting data for server " + connectionProps.getProperty("host") + ".\n The error is " + e.getMessage());
        }
        StartUtil.printStr("SAP DataCollection : getUpdateAttrValues : updateMap : " + updateMap);
        return updateMap;
    }

//Method used in getUpdateAttrValues
    public double getMTEPerValue(JCoStructure mteList) {
        // Copies the node's identifying fields into the TID import and reads ALRELEVVAL from
        // CURRENT_VALUE. A RETURN error is only logged and the value is still read. Any exception,
        // including a null mteList, returns -1.0.
        try {

            JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
            if (perfvalue == null) {
                StartUtil.printStr("SAP Datacollector : BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP server" + connectionProps.getProperty("host"));
            }
            JCoParameterList inp = perfvalue.getImportParameterList();

            JCoStructure tid = inp.getStructure("TID");

            formTID(mteList, tid);
            inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            perfvalue.execute(mDestination);
            JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
            if (!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S")) {
                StartUtil.printStr("SAP Datacollector : Error message while retrieving current perf value " + returnStructure1.getString("MESSAGE") + ", TYPE : " + returnStructure1.getString("TYPE") + " and ID : " + returnStructure1.getString("ID") + " in SAP server " + connectionProps.getProperty("host"));

            }
            JCoStructure curvalue = perfvalue.getExportParameterList().getStructure("CURRENT_VALUE");
            double d = curvalue.getDouble("ALRELEVVAL");

            return d;
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP DataCollector : Error while getting data for server " + connectionProps.getProperty("host") + ". The data from the SAP server : " + mteList + "\n The error is " + e.getMessage());
            return -1.0;
        }
    }

    /**
     * Reads the monitor tree and keeps the rows matching either filter list as ROOT_NODES. It then
     * calls BAPI_SYSTEM_MT_GETALERTDATA for the recent time window and turns each ALERT_DATA row
     * into a HashMap. The maps keep the alert's identifying fields, with ALERTDATE and ALERTTIME
     * as Date objects, so completeAlerts can send them back.
     */
    @Override
    public ArrayList getAlerts(String setname, String monitorname, List<String> shortNameFilter,List<String> shortNameObjNameFilter) throws Exception {
        ArrayList toret = new ArrayList();
        // Called outside the try, so a JCoException from fetching the tree propagates to the
        // caller instead of yielding an empty list.
        JCoTable monlist = getTreeNodes(setname, monitorname);
        StartUtil.printStr("Datacollection starts for getAlerts after getting monlist : " + System.currentTimeMillis());
        try {
            // The window is in minutes: the configured hours times 60, so a setting of 24 gives
            // 1440. With debugPatch the default 1440 is kept without reading the configuration.
            int alertsHrs = 1440;
            if (!debugPatch) {
                alertsHrs = Integer.parseInt(DBUtil.getServerConfigValue("am.sap.alerts.last.n.hrs")) * 60;
                StartUtil.printStr("getAlerts : alertHrs : " + alertsHrs);
            }
            JCoFunction alertfn = createFunction("BAPI_SYSTEM_MT_GETALERTDATA");
            alertfn.getImportParameterList().setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            alertfn.getImportParameterList().setValue("LAST_X_MINUTES", alertsHrs);
            JCoParameterList JCPlist_p = alertfn.getImportParameterList();
            JCoParameterList paramList = alertfn.getTableParameterList();
            // The full tree goes into TREE_NODES, while ROOT_NODES receives only the filtered rows
            // built below.
            paramList.setValue("TREE_NODES", monlist);
            JCoTable monlistValues = alertfn.getTableParameterList().getTable("ROOT_NODES");
            for (int i = 0; i < monlist.getNumRows(); i++) {
                monlist.setRow(i);
                String shortname=monlist.getString("MTNAMESHRT");
                String objname=monlist.getString("OBJECTNAME");
                String shortNameObjName=shortname+"-"+objname;
                // A row is kept when its bare short name is in shortNameFilter or its
                // "short-object" form is in shortNameObjNameFilter.
                if (shortNameFilter.contains(shortname) || shortNameObjNameFilter.contains(shortNameObjName)) {
                    // Rows whose short name equals their object name are left out of ROOT_NODES.
                    if(!shortname.equals(objname)&&objname!=null){
                    monlistValues.appendRow();
                    monlistValues.setValue("MTSYSID", monlist.getString("MTSYSID"));
                    monlistValues.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
                    monlistValues.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
                    monlistValues.setValue("MTUID", monlist.getString("MTUID"));
                    monlistValues.setValue("MTCLASS", monlist.getString("MTCLASS"));
                    monlistValues.setValue("MTINDEX", monlist.getString("MTINDEX"));
                    monlistValues.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
                    }
                }
            }
            // The same ROOT_NODES table object is set back after its rows were appended.
            paramList.setValue("ROOT_NODES", monlistValues);
            alertfn.execute(mDestination);
            JCoStructure ret = alertfn.getExportParameterList().getStructure("RETURN");
            JCoTable alerts = alertfn.getTableParameterList().getTable("ALERT_DATA");
            // A RETURN error is only logged; any ALERT_DATA rows are still read.
            if (!ret.getString("TYPE").equals("") && !ret.getString("TYPE").equals("S")) {
                StartUtil.printStr("SAP Datacollector 3 : Error message while retrieving BAPI_SYSTEM_MT_GETALERTDATA alerts " + ret.getString("MESSAGE"));

            }
            for (int j = 0; j < alerts.getNumRows(); j++) {
                alerts.setRow(j);
                HashMap data = new HashMap();
                data.put("ALSYSID", alerts.getString("ALSYSID"));
                data.put("MSEGNAME", alerts.getString("MSEGNAME"));
                data.put("ALUNIQNUM", alerts.getString("ALUNIQNUM"));
                data.put("ALINDEX", alerts.getString("ALINDEX"));
                // Both alert date and time are read as Date objects, matching how completeAlerts
                // and formAID pass them back.
                data.put("ALERTDATE", alerts.getDate("ALERTDATE"));
                data.put("ALERTTIME", alerts.getDate("ALERTTIME"));
                data.put("DUMMYALIGN", alerts.getString("DUMMYALIGN"));
                // The result keys SHORTNAME and ALSTATUS come from the fields FIELDNAME and
                // STATUS; callers use these key names.
                data.put("SHORTNAME", alerts.getString("FIELDNAME"));
                data.put("OBJECTNAME", alerts.getString("OBJECTNAME"));
                data.put("ALSTATUS", alerts.getString("STATUS"));
                data.put("MSG", alerts.getString("MSG"));
                data.put("VALUE", alerts.getString("VALUE"));
                data.put("SEVERITY", alerts.getString("SEVERITY"));
                toret.add(data);

            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP Datacollector 3 : Error while getting data for server " + connectionProps.getProperty("host") + ". For treeNode: " + monitorname + " -> tree element: " + setname + " -> counters: " + shortNameFilter + " . The data from the SAP server : " + monlist + "\n The error is " + e.getMessage());
        }
        StartUtil.printStr("Datacollection ends for getAlerts : " + System.currentTimeMillis());
        return toret;
    }

    /**
     * Expects the maps produced by getAlerts. One BAPIAID_TBL row is appended per alert,
     * BAPI_SYSTEM_ALERT_ACKNOWLEDGE is called once for the whole batch, and RC and RC_TEXT are
     * written back into the same maps. It returns the same list, or null when the function is
     * missing.
     */
    @Override
    public ArrayList completeAlerts(ArrayList alerts) throws Exception {

        JCoFunction function = createFunction("BAPI_SYSTEM_ALERT_ACKNOWLEDGE");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_SYSTEM_ALERT_ACKNOWLEDGE function not found in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        // The same table parameter serves as input here and is read back as output after execute.
        JCoTable input = function.getTableParameterList().getTable("BAPIAID_TBL");
        int size = alerts.size();
        for (int i = 0; i < size; i++) {
            HashMap alert = (HashMap) alerts.get(i);

            input.appendRow();
            input.setValue("ALSYSID", (String) alert.get("ALSYSID"));
            input.setValue("MSEGNAME", (String) alert.get("MSEGNAME"));
            input.setValue("ALUNIQNUM", (String) alert.get("ALUNIQNUM"));
            input.setValue("ALINDEX", (String) alert.get("ALINDEX"));
            input.setValue("DUMMYALIGN", (String) alert.get("DUMMYALIGN"));
            input.setValue("ALERTDATE", (Date) alert.get("ALERTDATE"));
            input.setValue("ALERTTIME", (Date) alert.get("ALERTTIME"));

        }
        function.getImportParameterList().setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
        function.execute(mDestination);
        JCoStructure ret = function.getExportParameterList().getStructure("RETURN");
        StartUtil.printStr("CompleteAlert : returntype=" + ret.getString("TYPE") + "  Message=" + ret.getString("MESSAGE") + "  ID=" + ret.getString("ID"));


        if (!ret.getString("TYPE").equals("") && !ret.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while completing alerts " + ret.getString("MESSAGE"));

        }
        // Result row j is written into alerts.get(j), which relies on the returned rows being in
        // the order they were appended.
        JCoTable returnTable = function.getTableParameterList().getTable("BAPIAID_TBL");
        int size1 = returnTable.getNumRows();
        for (int j = 0; j < size1; j++) {
            returnTable.setRow(j);
            ((HashMap) alerts.get(j)).put("RC", returnTable.getValue("RC"));
            ((HashMap) alerts.get(j)).put("RC_TEXT", returnTable.getValue("RC_TEXT"));
        }
        return alerts;
    }

    /**
     * Works like getPerfValue, but calls BAPI_SYSTEM_MTE_GETSMVALUE and stores the int SMSGVALUE
     * per matching row. There is no catch here, so tree or execute failures propagate to the
     * caller.
     */
    @Override
    public HashMap getStatus(String setname, String monitorname, String[] counters) throws Exception {

        HashMap toret = new HashMap();

        JCoTable monlist = getTreeNodes(setname, monitorname);

        for (int i = 0; i < monlist.getNumRows(); i++) {

            monlist.setRow(i);
            String mtmcname = monlist.getString("MTMCNAME");
            String objectname = monlist.getString("OBJECTNAME");
            String shortname = monlist.getString("MTNAMESHRT");
            if (Arrays.asList(counters).contains(shortname)) {
                JCoFunction getstatus = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
                if (getstatus == null) {
                    StartUtil.printStr("SAP Datacollector 3 : BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP server " + connectionProps.getProperty("host"));
                    continue;
                }
                JCoParameterList inp = getstatus.getImportParameterList();

                JCoStructure tid = inp.getStructure("TID");

                // The TID comes from the current tree row, set by setRow(i) at the top of the
                // loop.
                formTID(monlist, tid);
                inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                getstatus.execute(mDestination);
                JCoStructure returnStructure1 = getstatus.getExportParameterList().getStructure("RETURN");
                if (!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S")) {
                    StartUtil.printStr("SAP Datacollector 3 : Error message while retrieving alerts " + returnStructure1.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));
                    continue;
                }
                JCoStructure value = getstatus.getExportParameterList().getStructure("VALUE");
                // The status is read as an int from SMSGVALUE and stored through the same putValue
                // layout as performance values.
                int severity = value.getInt("SMSGVALUE");
                SAPUtil.putValue(toret, mtmcname, objectname, shortname, severity);
            }
        }

        return toret;
    }
// Gets detailed information on work processes per SAPComponent in a data table.

    @Override
    public Map<String, Integer> getWorkProcessCache(int wp_type) {
        // Returns the live status map for the type, so changes to it change the cache. It returns
        // null for an unknown type or before initializeWorkProcessCache has run.
        return wpMap.get(wp_type);
    }
    // Initialise default values to all cache classifications

    @Override
    public Map<Integer, Map<String, Integer>> initializeWorkProcessCache() {
        // Clears the existing map instead of replacing it, then adds one counter map per work
        // process type, each with total, running, stopped and waiting set to 0.
        wpMap.clear();
        Map<String, Integer> dialog_statusMap = new HashMap<String, Integer>();
        dialog_statusMap.put("total", 0);
        dialog_statusMap.put("running", 0);
        dialog_statusMap.put("stopped", 0);
        dialog_statusMap.put("waiting", 0);

        wpMap.put(DIALOG_WP, dialog_statusMap);

        Map<String, Integer> update_statusMap = new HashMap<String, Integer>();
        update_statusMap.put("total", 0);
        update_statusMap.put("running", 0);
        update_statusMap.put("stopped", 0);
        update_statusMap.put("waiting", 0);

        wpMap.put(UPD_WP, update_statusMap);

        Map<String, Integer> update_statusMapP2 = new HashMap<String, Integer>();
        update_statusMapP2.put("total", 0);
        update_statusMapP2.put("running", 0);
        update_statusMapP2.put("stopped", 0);
        update_statusMapP2.put("waiting", 0);
        wpMap.put(UPD2_WP, update_statusMapP2);

        Map<String, Integer> enqueue_statusMap = new HashMap<String, Integer>();
        enqueue_statusMap.put("total", 0);
        enqueue_statusMap.put("running", 0);
        enqueue_statusMap.put("stopped", 0);
        enqueue_statusMap.put("waiting", 0);

        wpMap.put(ENQUEUE_WP, enqueue_statusMap);

        Map<String, Integer> background_statusMap = new HashMap<String, Integer>();
        background_statusMap.put("total", 0);
        background_statusMap.put("running", 0);
        background_statusMap.put("stopped", 0);
        background_statusMap.put("waiting", 0);

        wpMap.put(BACKGROUND_WP, background_statusMap);

        Map<String, Integer> spool_statusMap = new HashMap<String, Integer>();
        spool_statusMap.put("total", 0);
        spool_statusMap.put("running", 0);
        spool_statusMap.put("stopped", 0);
        spool_statusMap.put("waiting", 0);

        wpMap.put(SPOOL_WP, spool_statusMap);
        // Returns wpMap itself, so assigning the result back in classifyWPForTypes keeps the same
        // instance.
        return wpMap;
    }
    // set count per process type and per status

    @Override
    public void setCountForWPStatus(int typeId, String status) {
        // Increments the lowercased status counter and then "total" for the given type. For
        // example "Running" on a fresh dialog map makes running 1 and total 1.
        Map<String, Integer> statusMap = wpMap.get(typeId);
        // The lowercased status must be one of the four counter names; any other status finds no
        // entry here.
        int count = statusMap.get(status.toLowerCase());
        String s = status.toLowerCase();
        count++;
        statusMap.put(s, count);
        int totCount = statusMap.get("total");
        totCount++;
        statusMap.put("total", totCount);
    }

    @Override
    public void classifyWPForTypes(ArrayList workProcesses) {
        // Counts are reset before every classification, so repeated calls never accumulate across
        // runs.
        wpMap = initializeWorkProcessCache();
        int size = workProcesses.size();
        for (int i = 0; i < size; i++) {
            HashMap workProcess = (HashMap) workProcesses.get(i);
            // Type_ID is the WP_ITYPE string stored by getWorkProcessesInfo, parsed to an int key;
            // entries with an empty or missing STATUS are not counted.
            int typeId = Integer.parseInt((String) workProcess.get("Type_ID"));
            String status = (workProcess.get("STATUS") != null ? ((String) workProcess.get("STATUS")) : "");
            if (status.length() > 0) {
                setCountForWPStatus(typeId, status);
            }
        }
    }

    /*
     * return workProcesses which have status as
     * Total, Running, Stopped and Waiting
     */
    @Override
    public ArrayList getWorkProcessesInfo() {
        // Calls STUM_WP_SERVER_ACTIVITY through getWorkProcesses and keeps only rows whose
        // WP_STATUS equals total, running, stopped or waiting, ignoring case. Each kept row
        // becomes a HashMap with renamed keys. Any failure is logged, and the rows gathered so far
        // are returned.
        ArrayList toRet = new ArrayList();
        try {
            JCoTable workProcessInfo = getWorkProcesses();
            for (int i = 0; i < workProcessInfo.getNumRows(); i++) {
                workProcessInfo.setRow(i);
                String status = workProcessInfo.getString("WP_STATUS");
                // Other status values are dropped, so classifyWPForTypes only ever sees statuses
                // it has counters for.
                if (status.equalsIgnoreCase("total") || status.equalsIgnoreCase("running") || status.equalsIgnoreCase("stopped") || status.equalsIgnoreCase("waiting")) {
                    HashMap workProcess = new HashMap();
                    workProcess.put("ServerName", workProcessInfo.getString("WP_SERVER"));
                    workProcess.put("No", workProcessInfo.getString("WP_NO"));
                    workProcess.put("Type_ID", workProcessInfo.getString("WP_ITYPE"));
                    // "Type" is read by field position 2, not by name, so it depends on the field
                    // order of WP_INFO.
                    workProcess.put("Type", workProcessInfo.getString(2));
                    workProcess.put("PID", workProcessInfo.getString("WP_PID"));
                    workProcess.put("STATUS", workProcessInfo.getString("WP_STATUS"));
                    workProcess.put("REASON", workProcessInfo.getString("WP_WAITINF"));
                    workProcess.put("SEM", workProcessInfo.getString("WP_SEM"));
                    workProcess.put("START", workProcessInfo.getString("WP_RESTART"));
                    workProcess.put("ERROR", workProcessInfo.getString("WP_DUMPS"));
                    workProcess.put("CPU", workProcessInfo.getString("WP_CPU"));
                    workProcess.put("TIME", workProcessInfo.getString("WP_ELTIME"));
                    workProcess.put("USER", workProcessInfo.getString("WP_BNAME"));
                    workProcess.put("REPORT", workProcessInfo.getString("WP_REPORT"));
                    workProcess.put("ACTION", workProcessInfo.getString("WP_ACTION"));
                    workProcess.put("TABLE", workProcessInfo.getString("WP_TABLE"));
                    toRet.add(workProcess);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toRet;
    }

    /**
     * Executes STUM_WP_SERVER_ACTIVITY without inputs and returns its WP_INFO table, or null when
     * the function is missing.
     */
    private JCoTable getWorkProcesses() throws Exception {
        JCoFunction function = createFunction("STUM_WP_SERVER_ACTIVITY");
        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : STUM_WP_SERVER_ACTIVITY function not found in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        function.execute(mDestination);
        JCoTable wpTable = function.getTableParameterList().getTable("WP_INFO");
        JCoFieldIterator fieldIt = wpTable.getFieldIterator();
        while (fieldIt.hasNextField()) {
            JCoField field = fieldIt.nextField();
            String fieldName = field.getName();
            wpTable.getString(fieldName);
        }
        return wpTable;
    }

    /**
     * The shared tree fetch: the set and monitor name go into the MONITOR_NAME structure, and the
     * TREE_NODES table comes back. It returns null on a missing function or RETURN error, and
     * execute failures propagate. Most CCMS reads here start from this table.
     */
    private JCoTable getTreeNodes(String setname, String monitorname) throws Exception {
        JCoFunction function = createFunction("BAPI_SYSTEM_MON_GETTREE");

        if (function == null) {
            StartUtil.printStr("SAP Datacollector 3 : BAPI_SYSTEM_MON_GETTREE function not found in SAP server " + connectionProps.getProperty("host"));
            return null;
        }
        JCoParameterList input = function.getImportParameterList();
        // MS_NAME takes the monitor set, for example "SAP CCMS Monitor Templates", and MONI_NAME
        // takes the monitor inside it.
        JCoStructure monname = input.getStructure("MONITOR_NAME");
        monname.setValue("MS_NAME", setname);
        monname.setValue("MONI_NAME", monitorname);

        input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
        function.execute(mDestination);



        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
            StartUtil.printStr("SAP Datacollector 3 : Error message while retrieving monitor names " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));

            return null;
        }
        //accessing all monitor tree nodes under sap-templates as table
        JCoTable monlist = function.getTableParameterList().getTable("TREE_NODES");

        // Each row describes one node, with MTNAMESHRT, OBJECTNAME, MTMCNAME, MTCLASS, ALIDXINTRE
        // and ALPARINTRE, plus the identifying fields formTID copies.
        return monlist;
    }

    /**
     * Lists the names of all monitor sets, sorted. It returns null when the function is missing or
     * RETURN reports an error, and the partial list on an exception.
     */
    @Override
    public List<String> getCCMSMonitorSets() {
        List<String> monitorsets = new ArrayList<String>();
        try {
            JCoFunction function = createFunction("BAPI_SYSTEM_MS_GETLIST");
            if (function == null) {
                StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MS_GETLIST function not found in SAP server " + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();
            input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            function.execute(mDestination);
            JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
            if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
                StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving monitor set names " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));
                return null;
            }
            // The loop advances with nextRow after reading NAME, so it reads from the current row
            // onward.
            JCoTable monlist = function.getTableParameterList().getTable("MONITOR_SETS");
            for (int i = 0; i < monlist.getNumRows(); i++) {
                monitorsets.add(monlist.getString("NAME"));
                monlist.nextRow();
            }
            Collections.sort(monitorsets);
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP_CCMS DataCollection : Error occured in listing the monitor sets for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + ". Error message received : " + e.getMessage());
        }
        return monitorsets;
    }

    /**
     * Lists the monitors inside the set named by the "monitorset" property, sorted. It returns
     * null on a missing function or RETURN error.
     */
    @Override
    public List<String> getCCMSMonitors() {
        List<String> monitors = new ArrayList<String>();
        try {
            JCoFunction function = createFunction("BAPI_SYSTEM_MON_GETLIST");
            if (function == null) {
                StartUtil.printStr("SAP_CCMS DataCollection : BAPI_SYSTEM_MON_GETLIST function not found in SAP server " + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();
            // The structure is filled and then set back as the MONI_SET_NAME import.
            JCoStructure struct = input.getStructure("MONI_SET_NAME");
            struct.setValue("NAME", connectionProps.getProperty("monitorset"));
            input.setValue("MONI_SET_NAME", struct);
            input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            function.execute(mDestination);
            JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
            if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
                StartUtil.printStr("SAP_CCMS DataCollection : Error message while retrieving monitor names : " + returnStructure.getString("MESSAGE") + " in SAP server" + connectionProps.getProperty("host"));
                return null;
            }
            JCoTable monlist = function.getTableParameterList().getTable("MONITOR_NAMES");
            for (int i = 0; i < monlist.getNumRows(); i++) {
                monlist.setRow(i);
                monitors.add(monlist.getString("MONI_NAME"));
            }
            Collections.sort(monitors);
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP_CCMS DataCollection : Error occured in listing the monitors in monitor set " + connectionProps.getProperty("monitorset") + " for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + ". Error message received : " + e.getMessage());
        }
        return monitors;
    }

    /**
     * Turns a flat tree into a TreeMap from path strings, such as "Operating System ->
     * app01_PRD_00", to lists of attribute entries. Each entry holds monitorshortname,
     * monitormtclass, monitoruid and monitorrow. The raw table is added under "monElementList".
     * Paths are built from parent indexes, so every parent row must come before its children.
     */
    @Override
    public Map getCCMSMonitorTreeElements(String monitorset, String monitors) {
        // A TreeMap keeps paths sorted; the "monElementList" entry shares the same key space as
        // the path strings.
        Map monitorslist = new TreeMap();
        try {
            JCoTable monElementList = getTreeNodes(monitorset, monitors);
            // Maps a node's ALIDXINTRE to the path text that leads to it, so each child builds its
            // path from its parent's entry.
            Map<String, String> h = new HashMap<String, String>();
            for (int i = 0; i < monElementList.getNumRows(); i++) {
                monElementList.setRow(i);
                // A row whose parent index is not yet known starts a new path. The root, with
                // parent 0, is named after the monitor, and any other such row is named by its own
                // short name.
                if (!h.containsKey(monElementList.getString("ALPARINTRE"))) {
                    if (monElementList.getInt("ALPARINTRE") == 0) {
                        h.put(monElementList.getString("ALIDXINTRE"), monitors);
                    } else {
                        h.put(monElementList.getString("ALIDXINTRE"), monElementList.getString("MTNAMESHRT"));
                    }
                } else {
                    // From here on the parent is known, and its path is the base for this row.
                    StringBuilder sb = new StringBuilder(h.get(monElementList.getString("ALPARINTRE")));
                    // Classes 100, 101 and 102 are attribute leaves: they are listed under the
                    // parent path and get no path of their own.
                    if ((monElementList.getInt("MTCLASS") == 100) || (monElementList.getInt("MTCLASS") == 101) || (monElementList.getInt("MTCLASS") == 102)) {
                        List a = new ArrayList();
                        Map<String, String> oldele = new HashMap<String, String>();
                        // Appends to an existing list for this path, so several attributes under
                        // one node collect in a single list.
                        if (monitorslist.containsKey(sb.toString())) {
                            a = (List) monitorslist.get(sb.toString());
                            oldele = (Map) a.get(0);
                        }
                        // A new entry is skipped when its short name already appears among the
                        // values of the first entry in the list.
                        if (!(oldele.containsValue(monElementList.getString("MTNAMESHRT")))) {
                            Map<String, String> ele = new HashMap<String, String>();
                            ele.put("monitorshortname", monElementList.getString("MTNAMESHRT"));
                            ele.put("monitormtclass", monElementList.getString("MTCLASS"));
                            ele.put("monitoruid", monElementList.getString("MTUID"));
                            // Stores the row number so getCustomPerfValue can later return to this
                            // exact row before calling formTID.
                            ele.put("monitorrow", String.valueOf(monElementList.getRow()));
                            a.add(ele);
                            monitorslist.put(sb.toString(), a);
                        }

                    } else if (monElementList.getInt("MTCLASS") == 111) {
                        // Rows of class 111 are only logged and add neither a path nor an entry.
                        StartUtil.printStr("MTCLASS");
                    } else {
                        // A node named "OperatingSystem" of class 50 directly under index 1 is
                        // named by its MTMCNAME rather than its short name. For example a root
                        // "Operating System" gives "Operating System -> app01_PRD_00".
                        if ((monElementList.getString("MTNAMESHRT").equalsIgnoreCase("OperatingSystem")) && (monElementList.getInt("MTCLASS") == 50) && (monElementList.getInt("ALPARINTRE") == 1)) {
                            sb.append(" -> " + monElementList.getString("MTMCNAME"));
                        } else {
                            sb.append(" -> " + monElementList.getString("MTNAMESHRT"));
                        }

                        // Registers this node's own index with its extended path, so its children
                        // build on it.
                        h.put(monElementList.getString("ALIDXINTRE"), sb.toString());
                    }
                }
            }
            // Added even when the loop fails partway, as long as the table was fetched.
            monitorslist.put("monElementList", monElementList);
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP_CCMS DataCollection : Error occured in listing the monitors in monitor set " + connectionProps.getProperty("monitorset") + " for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + ". Error message received : " + e.getMessage());
        }
        return monitorslist;
    }

    /**
     * Returns job names matching jobname and username that are not yet monitored. Monitored names
     * are read from the database as SAP-BGJOB children of resourceid. It works on a new connection
     * that is logged off and closed in finally. It returns null when the job selection yields no
     * table or anything throws.
     */
    @Override
    public List searchBgJob(int resourceid, String jobname, String username) throws Exception {
        JCoTable tab = null;
        ResultSet rs = null;
        List bgjoblist = new ArrayList();
        List bgjobinam = new ArrayList();
        String queryselect = "select mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + resourceid + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='SAP-BGJOB'";
        CCMSQueryHandlerforjco3 handler = null;
        try {
            // Collects the names already monitored, so they can be left out of the suggestions.
            rs = AMConnectionPool.executeQueryStmt(queryselect);
            while (rs.next()) {
                bgjobinam.add(rs.getString("RESOURCENAME"));
            }

            Properties p = SAPDataCollector.getConnProps(resourceid);
            handler = new CCMSQueryHandlerforjco3(p);
            handler.connect();//Connecting to SAP Server
            handler.logon();
            handler.logonXBP();
            // "NOTDDIC" means any user, excluding jobs whose SDLUNAME is DDIC. Any other value is
            // passed as the user filter unchanged.
            if ("NOTDDIC".equals(username)) {
                username = "*";
                tab = handler.getAllBgJobHistory(jobname, username, "", "*");
                if (tab == null) {
                    return null;
                }
                for (int i = 0; i < tab.getNumRows(); i++) {
                    tab.setRow(i);
                    // Keeps a name only once, and only if it is not already monitored.
                    if (!(bgjoblist.contains(tab.getString("JOBNAME"))) && !(tab.getString("SDLUNAME").equals("DDIC")) && !(bgjobinam.contains(tab.getString("JOBNAME")))) {
                        bgjoblist.add((String) tab.getValue("JOBNAME"));
                    }
                }
            } else {
                tab = handler.getAllBgJobHistory(jobname, username, "", "*");
                if (tab == null) {
                    return null;
                }
                for (int i = 0; i < tab.getNumRows(); i++) {
                    tab.setRow(i);
                    if (!(bgjoblist.contains(tab.getString("JOBNAME"))) && !(bgjobinam.contains(tab.getString("JOBNAME")))) {
                        bgjoblist.add((String) tab.getValue("JOBNAME"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit path, so the result set is closed and both sessions are ended
            // even when an error made the method return null.
            AMConnectionPool.closeResultSet(rs);
            if (handler != null) {
                try {
                    handler.logoffXBP();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    handler.logoff();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.close();
            }
        }
        StartUtil.printStr(bgjoblist.toString());
        return bgjoblist;
    }

    /**
     * Lists job names from the "Background Processing" tree: rows whose EXTINDEX contains
     * "000000001-" and whose short name contains none of "Background", "Long-Running Jobs" and
     * "R3Syslog". Failures are logged, and the names found so far are returned.
     */
    @Override
    public List getCCMSBackgroundJobList() throws Exception {
        List<String> bgjoblist = new ArrayList<String>();
        try {
            JCoTable tree = getTreeNodes("SAP CCMS Monitor Templates","Background Processing");
            for (int i = 0; i < tree.getNumRows(); i++) {
                tree.setRow(i);
                // For example a row with EXTINDEX "000000001-5" and short name "NIGHTLY_LOAD" is
                // added, while "BackgroundService" is skipped by the name check.
                if (tree.getString("EXTINDEX").contains("000000001-")) {
                    if ((!tree.getString("MTNAMESHRT").contains("Background")) && (!tree.getString("MTNAMESHRT").contains("Long-Running Jobs")) && (!tree.getString("MTNAMESHRT").contains("R3Syslog"))) {
                        bgjoblist.add(tree.getString("MTNAMESHRT"));
                    }
                }



            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP Datacollector 3 : Error while collecting list of background job from SAP CCMS" + " from host:" + connectionProps.getProperty("host"));
        }
        return bgjoblist;
    }

    /**
     * Joins the CCMS job names with those already monitored in the database, without duplicates,
     * so monitored jobs are still collected when CCMS no longer lists them.
     */
    @Override
    public List<String> getBackgroundJobList(int resourceid) {
        ResultSet rs = null;
        List<String> ccmsbgjoblist = null;

        try {
            // getCCMSBackgroundJobList never returns null, so the list can be extended directly.
            ccmsbgjoblist = getCCMSBackgroundJobList();
            rs = AMConnectionPool.executeQueryStmt("select mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + resourceid + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='SAP-BGJOB'");
            while (rs.next()) {
                if (!(ccmsbgjoblist.contains(rs.getString("RESOURCENAME")))) {
                    ccmsbgjoblist.add(rs.getString("RESOURCENAME"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP Datacollector 3 : Error while getting list of monitored background job for host :" + connectionProps.getProperty("host"));
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ccmsbgjoblist;
    }

    /**
     * Selects job header rows by name, user and job count, with "*" accepted as a pattern by the
     * callers here. A known status sets the matching flag column to "X", and any other status,
     * such as "", sets no flag. It returns JOB_HEAD, or null on a missing function, RETURN error
     * or exception.
     */
    public JCoTable getAllBgJobHistory(String jobname, String username, String status, String jobcount) throws Exception {
        JCoTable returnTable = null;
        try {
            JCoFunction perfvalue = createFunction("BAPI_XBP_JOB_SELECT");
            if (perfvalue == null) {
                StartUtil.printStr("SAP Datacollector 3 : BAPI_XBP_JOB_SELECT function not found in SAP server" + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList inp = perfvalue.getImportParameterList();
            JCoStructure strut = inp.getStructure("JOB_SELECT_PARAM");
            strut.setValue("JOBNAME", jobname);
            strut.setValue("USERNAME", username);
            strut.setValue("JOBCOUNT", jobcount);
            // flag the selection column of a known job status
            if ("ABORTED".equals(status) || "FINISHED".equals(status) || "RUNNING".equals(status) || "SCHEDUL".equals(status) || "READY".equals(status)) {
                // For example getErrorLog passes "ABORTED", which sets the ABORTED flag so only
                // aborted runs are selected.
                strut.setValue(status, "X");
            }
            inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));

            perfvalue.execute(mDestination);
            JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
            if (!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S")) {
                StartUtil.printStr("SAP Datacollector 3 : Error message from " + connectionProps.getProperty("host") + " while retrieving Background job History" + ": " + returnStructure1.getString("MESSAGE"));

                return null;
            }
            // Each row of JOB_HEAD is one run of a job, with STATUS, JOBCOUNT, SDLUNAME and the
            // schedule, start and end date and time fields.
            returnTable = perfvalue.getTableParameterList().getTable("JOB_HEAD");

        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP DataCollector: Error while getting entire log of all background job from host: " + connectionProps.getProperty("host"));

        }

        return returnTable;
    }

    /**
     * For each job from getBackgroundJobList, reads all runs and derives CURRENTSTATUS from the
     * released, running or waiting runs. From the latest finished or aborted run it takes
     * LASTRUNSTATUS, LASTRUNDATE, RUNTIME, DELAY and JOBCOUNT, keyed by job name. A failure for
     * one job is logged, and that job is left out of the map.
     */
    @Override
    public HashMap<String, HashMap> getBackgroundJobData(int resid) {
        Date sdlstrtdt = new Date();
        Date sdlstrttm = new Date();
        Date strtdt = new Date();
        Date strttm = new Date();
        Date enddt = new Date();
        Date endtm = new Date();
        // Local formatters used for this method's parsing instead of the instance fields.
        SimpleDateFormat dtformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat tmformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        JCoTable tab = null;
        List<String> bgjoblist = null;
        String jobcount = null;
        String status = null;
        String currstatus = null;
        HashMap<String, HashMap> list = new HashMap<String, HashMap>();
        try {

            // Includes monitored jobs that CCMS no longer lists, so each of them still gets an
            // entry.
            bgjoblist = getBackgroundJobList(resid);   //resourceid passing
            for (int j = 0; j < bgjoblist.size(); j++) {
                try {


                    // Each job starts from the epoch, so the first finished or aborted run parsed
                    // for it always compares as later.
                    sdlstrtdt.setTime(0);
                    sdlstrtdt.setTime(0);
                    strtdt.setTime(0);
                    sdlstrttm.setTime(0);
                    strttm.setTime(0);
                    enddt.setTime(0);
                    endtm.setTime(0);
                    currstatus = null;
                    status = null;
                    jobcount = null;
                    Boolean active = false;
                    Boolean delay = false;
                    Boolean scheduled = false;
                    HashMap data = new HashMap();



                    // Selects all runs of this job for any user and any job count.
                    tab = getAllBgJobHistory(bgjoblist.get(j), "*", "", "*");
                    if (tab != null) {
                        for (int i = 0; i < tab.getNumRows(); i++) {
                            tab.setRow(i);
                            // The name selection can return other jobs matching the pattern, so
                            // only exact name matches are used.
                            if (bgjoblist.get(j).equals(tab.getString("JOBNAME"))) {      // for matching particular table bgname and table name
                                // Priority of the current status: R beats Y, Y beats S, and S
                                // beats P. Once a higher one is seen, lower ones stop replacing
                                // it. For example runs S then R give "R", and R then S stay "R".
                                // Rows matched here never enter the date comparison.
                                if (tab.getValue("STATUS").equals("R")) { // to find out who is running always
                                    currstatus = tab.getValue("STATUS").toString();
                                    active = true;
                                } else if (!active && tab.getValue("STATUS").equals("Y")) {
                                    currstatus = tab.getValue("STATUS").toString();
                                    delay = true;
                                } else if (!active && !delay && tab.getValue("STATUS").equals("S")) {
                                    currstatus = tab.getValue("STATUS").toString();
                                    scheduled = true;
                                } else if (!active && !delay && !scheduled && tab.getValue("STATUS").equals("P")) {
                                    currstatus = tab.getValue("STATUS").toString();
                                } else if (tab.getString("SDLSTRTDT").equals("") || tab.getString("SDLSTRTDT") == null || tab.getString("SDLSTRTTM").equals("") || tab.getString("SDLSTRTTM") == null || tab.getString("STRTDATE").equals("") || tab.getString("STRTDATE") == null || tab.getString("STRTTIME").equals("") || tab.getString("STRTTIME") == null || tab.getString("ENDDATE").equals("") || tab.getString("ENDDATE") == null || tab.getString("ENDTIME").equals("") || tab.getString("ENDTIME") == null) {
                                    continue;
                                } else {


                                    // Dates and times are parsed separately; a time-only parse
                                    // lies on the epoch day, so time differences come out as plain
                                    // clock differences.
                                    Date curr_sdlstrtdt = dtformat.parse(tab.getString("SDLSTRTDT").toString());
                                    Date cur_sdlstrttm = tmformat.parse(tab.getString("SDLSTRTTM").toString());
                                    Date curr_strtdt = dtformat.parse(tab.getString("STRTDATE").toString());
                                    Date curr_strttm = tmformat.parse(tab.getString("STRTTIME").toString());
                                    Date curr_enddt = dtformat.parse(tab.getString("ENDDATE").toString());
                                    Date curr_endtm = tmformat.parse(tab.getString("ENDTIME").toString());


                                    if (curr_sdlstrtdt != null && !curr_sdlstrtdt.equals("")) {
                                        // Only F and A runs count as the last run, and a later
                                        // schedule date replaces the stored run.
                                        if ((sdlstrtdt.before(curr_sdlstrtdt)) && ((tab.getValue("STATUS").equals("F")) || (tab.getValue("STATUS").equals("A")))) {// to find latest job
                                            sdlstrtdt = curr_sdlstrtdt;
                                            sdlstrttm = cur_sdlstrttm;
                                            status = tab.getValue("STATUS").toString();
                                            jobcount = tab.getValue("JOBCOUNT").toString();
                                            strtdt = curr_strtdt;
                                            strttm = curr_strttm;
                                            enddt = curr_enddt;
                                            endtm = curr_endtm;

                                        } else if ((sdlstrtdt.equals(curr_sdlstrtdt)) && ((tab.getValue("STATUS").equals("F")) || (tab.getValue("STATUS").equals("A")))) {        //if same day found,it will check for latest hour of same day
                                            // On the same schedule date, a later schedule time
                                            // wins. For example a run scheduled at 10:00 replaces
                                            // one at 09:00.
                                            if (sdlstrttm.before(cur_sdlstrttm)) {
                                                sdlstrttm = cur_sdlstrttm;
                                                status = tab.getValue("STATUS").toString();
                                                jobcount = tab.getString("JOBCOUNT").toString();
                                                strtdt = curr_strtdt;
                                                strttm = curr_strttm;
                                                enddt = curr_enddt;
                                                endtm = curr_endtm;

                                            }
                                        }
                                    }
                                }
                            }
                        }


                        // Delay is start minus schedule, date and time parts added separately. For
                        // example scheduled 09:00:00 and started 09:00:30 on the same day gives 0
                        // + 30000 ms, which is 30 seconds.
                        long delayinsec = ((strtdt.getTime() - sdlstrtdt.getTime()) + (strttm.getTime() - sdlstrttm.getTime())) / 1000;
                        // Runtime is end minus start in the same way. For example started 09:00:30
                        // and ended 09:05:30 on the same day gives 300 seconds.
                        long runtimeinsec = ((enddt.getTime() - strtdt.getTime()) + (endtm.getTime() - strttm.getTime())) / 1000;
                        // SAPUtil.calculateDate joins the schedule date and time of the chosen run
                        // into one value for LASTRUNDATE.
                        long date = SAPUtil.calculateDate(sdlstrtdt, sdlstrttm);

                        // No R, Y, S or P run means no current status; the fixed text then takes
                        // its place.
                        if (currstatus == null) {
                            data.put("CURRENTSTATUS", "No Released Job Exist");
                        } else {
                            data.put("CURRENTSTATUS", currstatus);
                        }

                        // Without a finished or aborted run, the defaults are strings such as "0"
                        // and "-". With one, LASTRUNDATE, RUNTIME and DELAY are stored as Long
                        // values.
                        if (status == null) {
                            data.put("LASTRUNSTATUS", "-");
                            data.put("LASTRUNDATE", "0");
                            data.put("RUNTIME", "0");
                            data.put("DELAY", "0");
                            data.put("JOBCOUNT", jobcount);
                        } else {
                            data.put("LASTRUNSTATUS", status);
                            data.put("LASTRUNDATE", date);
                            data.put("RUNTIME", runtimeinsec);
                            data.put("DELAY", delayinsec);
                            data.put("JOBCOUNT", jobcount);
                        }
                        list.put(bgjoblist.get(j).toString(), data);
                    } else {
                        data.put("CURRENTSTATUS", "No Released Job Exist");
                        data.put("LASTRUNSTATUS", "-");
                        data.put("LASTRUNDATE", "0");
                        data.put("RUNTIME", "0");
                        data.put("DELAY", "0");
                        data.put("JOBCOUNT", null);
                        list.put(bgjoblist.get(j).toString(), data);
                    }
                } catch (Exception e) {
                    StartUtil.printStr("SAP DataCollection: Error occurs inside bgjoblist iteration");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            StartUtil.printStr("SAP DataCollection: Error occurs " + " while consolidating Background Job data in host " + connectionProps.getProperty("host"));
            e.printStackTrace();
        }
        return list;
    }

    /**
     * For each aborted run of the job and job count, builds a Hashtable with JOBCOUNT, JOBNAME and
     * a formatted schedule DATE. It adds ERRORLOG, a list of TIME and TEXT entries from
     * BAPI_XBP_JOB_JOBLOG_READ. If the log read fails, the run is still listed without ERRORLOG,
     * and an outer failure gives an empty list.
     */
    @Override
    public List getErrorLog(String jobname, String jobcount) throws Exception {
        JCoTable returnTable = null;
        String text = null;
        ArrayList entrylist = null;
        List countlist = new ArrayList();
        try {
            // Passing "ABORTED" sets only that status flag in the selection.
            JCoTable tab = getAllBgJobHistory(jobname, "*", "ABORTED", jobcount);
            // Format of the DATE and TIME strings in the result, for example "Mar 05, 2021 9:07:03
            // AM" in an English locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
            Calendar cd = Calendar.getInstance();
            for (int i = 0; i < tab.getNumRows(); i++) {

                tab.setRow(i);
                Hashtable ht = new Hashtable();
                ht.put("JOBCOUNT", tab.getString("JOBCOUNT"));
                ht.put("JOBNAME", tab.getString("JOBNAME"));
                // The schedule time is read through getDate and joined with the date through
                // SAPUtil.calculateDate.
                cd.setTimeInMillis(SAPUtil.calculateDate(tab.getDate("SDLSTRTDT"), tab.getDate("SDLSTRTTM")));
                ht.put("DATE", sdf.format(cd.getTime()));
                try {
                    JCoFunction perfvalue = createFunction("BAPI_XBP_JOB_JOBLOG_READ");
                    if (perfvalue == null) {
                        StartUtil.printStr("BAPI_XBP_JOB_JOBLOG_READ function not found in SAP server " + connectionProps.getProperty("host"));
                    }
                    JCoParameterList inp = perfvalue.getImportParameterList();
                    inp.setValue("JOBNAME", tab.getString("JOBNAME"));
                    inp.setValue("JOBCOUNT", tab.getString("JOBCOUNT"));
                    inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                    perfvalue.execute(mDestination);
                    JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
                    if (!returnStructure1.getString("TYPE").equals("") && !returnStructure1.getString("TYPE").equals("S")) {
                        StartUtil.printStr("SAP Datacollector 3 : Error message from SAP server " + connectionProps.getProperty("host") + " while retrieving Error Log value :" + returnStructure1.getString("MESSAGE"));
                    }
                    returnTable = perfvalue.getTableParameterList().getTable("JOB_PROTOCOL");
                    entrylist = new ArrayList();
                    long date = 0;
                    for (int j = 0; j < returnTable.getNumRows(); j++) {
                        returnTable.setRow(j);
                        Hashtable entry = new Hashtable();
                        // Each protocol row's ENTERDATE and ENTERTIME are parsed with the instance
                        // formatters, joined and formatted with sdf.
                        date = SAPUtil.calculateDate(dtformat.parse(returnTable.getString("ENTERDATE").toString()), tmformat.parse(returnTable.getString("ENTERTIME").toString()));
                        Calendar.getInstance();
                        cd.setTimeInMillis(date);
                        entry.put("TIME", sdf.format(cd.getTime()));
                        entry.put("TEXT", returnTable.getString("TEXT"));
                        entrylist.add(entry);

                    }
                    // The list is attached only after all protocol rows were read; an exception
                    // midway leaves the run without ERRORLOG.
                    ht.put("ERRORLOG", entrylist);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The run is added even when its log could not be read.
                countlist.add(ht);

            }
        } catch (Exception e) {
            e.printStackTrace();
            StartUtil.printStr("SAP Datacollector 3 : Error while getting log trace for terminated background job : " + jobname + "from host :" + connectionProps.getProperty("host"));
        }
        return countlist;
    }

    /**
     * Looks up the function template by upper-cased name and returns a new function object with
     * empty parameters. It returns null when the repository has no such template. Any repository
     * exception is replaced by an Exception carrying only a fixed message.
     */
    public JCoFunction createFunction(String name) throws Exception {
        try {
            // Upper-casing lets callers pass names in any case, since the names here are given in
            // upper case already.
            JCoFunctionTemplate ft = mRepository.getFunctionTemplate(name.toUpperCase());
            if (ft == null) {
                return null;
            }
            return ft.getFunction();
        } catch (Exception ex) {
            throw new Exception("SAP Datacollector : Problem retrieving JCoFunction object.");
        }
    }

    /**
     * Copies the seven identifying fields, MTSYSID, MTMCNAME, MTNUMRANGE, MTUID, MTCLASS, MTINDEX
     * and EXTINDEX, from the table's current row into a TID structure. Callers must position the
     * source row first.
     */
    private void formTID(JCoTable monlist, JCoStructure tid) {
        tid.setValue("MTSYSID", monlist.getString("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.getString("MTUID"));
        tid.setValue("MTCLASS", monlist.getString("MTCLASS"));
        tid.setValue("MTINDEX", monlist.getString("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
    }

    /**
     * Same copy, with a structure as the source, as returned by getTIDForNode.
     */
    private void formTID(JCoStructure monlist, JCoStructure tid) {
        tid.setValue("MTSYSID", monlist.getString("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.getString("MTUID"));
        tid.setValue("MTCLASS", monlist.getString("MTCLASS"));
        tid.setValue("MTINDEX", monlist.getString("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
    }

    /**
     * Writes into the target table's current row, so callers call appendRow on the target before
     * this.
     */
    private void formTID(JCoTable monlist, JCoTable tid) {
        tid.setValue("MTSYSID", monlist.getString("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.getString("MTUID"));
        tid.setValue("MTCLASS", monlist.getString("MTCLASS"));
        tid.setValue("MTINDEX", monlist.getString("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.getString("EXTINDEX"));

    }

    /**
     * Source is a node map from getTIDsInMap, whose keys use the same seven field names; the
     * target row must already be appended.
     */
    private void formTID(HashMap monlist, JCoTable tid) {
        tid.setValue("MTSYSID", monlist.get("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.get("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.get("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.get("MTUID"));
        tid.setValue("MTCLASS", monlist.get("MTCLASS"));
        tid.setValue("MTINDEX", monlist.get("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.get("EXTINDEX"));

    }

    /**
     * Copies the alert identifier fields from an ALERT_DATA row into an identifier structure, with
     * date and time passed as Date values.
     */
    private void formAID(JCoTable monlist, JCoStructure aid) {
        aid.setValue("ALSYSID", monlist.getString("ALSYSID"));
        aid.setValue("MSEGNAME", monlist.getString("MSEGNAME"));
        aid.setValue("ALUNIQNUM", monlist.getString("ALUNIQNUM"));
        aid.setValue("ALINDEX", monlist.getString("ALINDEX"));
        aid.setValue("ALERTDATE", monlist.getDate("ALERTDATE"));
        aid.setValue("ALERTTIME", monlist.getDate("ALERTTIME"));
        aid.setValue("DUMMYALIGN", monlist.getString("DUMMYALIGN"));

    }

    private void printFields(JCoRecord s) {
        int len = s.getFieldCount();
        for (int j = 0; j < len; j++) {
            String name = s.getString(j);
            Object value = s.getValue(name);
            String classname = value != null ? value.getClass().getName() : "";
            StartUtil.printStr(name + " : " + value + " : " + classname);
        }
    }
    // Useful method to display all the records in a map

    private static void printMap(String title, HashMap map) {
        // Prints the title and then each key and value on its own line, in the map's iteration
        // order.
        StartUtil.printStr("\n" + title);
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object value = map.get(key);
            StartUtil.printStr(key + " : " + value);
        }
    }

    /**
     * Ends the stateful context begun in connect, which releases the held connection. A
     * JCoException is only logged, and the destination entry is not removed.
     */
    @Override
    public void close() {
        try {
            JCoContext.end(mDestination);
        } catch (JCoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all outbound queue schedulers and keys each by "SAP_QOUT_SCHEDULAR_" plus the client.
     * A later row for the same client replaces an earlier one. It returns null when the function
     * is missing, and the rows gathered so far on an exception.
     */
    @Override
    public HashMap<String, HashMap> getQoutScheduler() throws Exception {
        HashMap<String, HashMap> resultTable = new HashMap<String, HashMap>();
        try {
            JCoFunction function = createFunction("QDEST_GET_ALL_SCHEDULERS");
            if (function == null) {
                StartUtil.printStr("SAP DataCollection : QDEST_GET_ALL_SCHEDULERS function not found in SAP server: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            function.execute(mDestination);
            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QDESTLIST");
            for (int i = 0; i < table.getNumRows(); i++) {
                table.setRow(i);
                // Rows whose client is "*" are skipped, so only concrete clients appear in the
                // result.
                if (!table.getString("MANDT").equalsIgnoreCase("*")) {
                    HashMap rowMap = new HashMap();
                    rowMap.put("CLIENT", table.getValue("MANDT"));
                    rowMap.put("STATE", table.getValue("WKSTATE"));
                    long date = SAPUtil.calculateDate(dtformat.parse(table.getString("DATUM").toString()), tmformat.parse(table.getString("UZEIT").toString()));
                    rowMap.put("DATE", date);
                    rowMap.put("GROUPINFO", table.getValue("GROUPDEST"));
                    rowMap.put("HOST", table.getValue("HOSTID"));
                    // For example client "100" gives the key "SAP_QOUT_SCHEDULAR_100".
                    resultTable.put("SAP_QOUT_SCHEDULAR_" + table.getValue("MANDT"), rowMap);
                }
            }

        } catch (Exception e) {
            StartUtil.printStr("SAP Datacollection : Error while collecting Queue outbound scheduler for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * Same layout as getQoutScheduler, but for inbound schedulers from QIWK_GET_ALL_SCHEDULERS,
     * with keys prefixed "SAP_QIN_SCHEDULAR_".
     */
    @Override
    public HashMap<String, HashMap> getQinScheduler() throws Exception {
        HashMap<String, HashMap> resultTable = new HashMap<String, HashMap>();
        try {
            JCoFunction function = createFunction("QIWK_GET_ALL_SCHEDULERS");
            if (function == null) {
                StartUtil.printStr("SAP DataCollection : QIWK_GET_ALL_SCHEDULERS function not found in SAP server " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            function.execute(mDestination);
            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QIWKLIST");
            for (int i = 0; i < table.getNumRows(); i++) {
                table.setRow(i);
                if (!table.getString("MANDT").equalsIgnoreCase("*")) {
                    HashMap rowMap = new HashMap();
                    rowMap.put("CLIENT", table.getValue("MANDT"));
                    rowMap.put("STATE", table.getValue("WKSTATE"));
                    long date = SAPUtil.calculateDate(dtformat.parse(table.getString("DATUM").toString()), tmformat.parse(table.getString("UZEIT").toString()));
                    rowMap.put("DATE", date);
                    rowMap.put("GROUPINFO", table.getValue("GROUPDEST"));
                    rowMap.put("HOST", table.getValue("HOSTID"));
                    resultTable.put("SAP_QIN_SCHEDULAR_" + table.getValue("MANDT"), rowMap);
                }
            }

        } catch (Exception e) {
            StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound scheduler for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * First lists every distinct outbound queue, with "*" for name, destination and client. Then
     * it calls TRFC_QOUT_GET_FIRST_LUW per queue for state, first date and time, and error
     * message. Results are keyed by client_queue_destination, for example "100_Q1_DEST1".
     */
    @Override
    public HashMap<String, HashMap> getQoutData() throws Exception {
        HashMap<String, HashMap> resultTable = new HashMap<String, HashMap>();
        try {
            //To get all have used queue detail on system for given user
            JCoFunction function = createFunction("TRFC_QOUT_GET_DISTINCT_QUEUES");
            if (function == null) {
                StartUtil.printStr("SAP DataCollection : TRFC_QOUT_GET_DISTINCT_QUEUES function not found in SAP server " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();
            // "*" for all three inputs asks for queues of every name, destination and client.
            input.setValue("QNAME", "*");
            input.setValue("DEST", "*");
            input.setValue("CLIENT", "*");
            function.execute(mDestination);
            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QVIEW");

            //To get results for above function
            JCoFunction function2 = createFunction("TRFC_QOUT_GET_FIRST_LUW");
            if (function2 == null) {
                StartUtil.printStr("SAP DataCollection : TRFC_QOUT_GET_FIRST_LUW function not found in SAP server " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            // One round trip per queue; function2 is reused and its lists are cleared after each
            // queue.
            for (int i = 0; i < table.getNumRows(); i++) {
                table.setRow(i);
                JCoParameterList input2 = function2.getImportParameterList();
                input2.setValue("CLIENT", table.getString("MANDT"));
                input2.setValue("QNAME", table.getString("QNAME"));
                input2.setValue("DEST", table.getString("DEST"));
                function2.execute(mDestination);
                JCoParameterList output2 = function2.getExportParameterList();

                HashMap rowMap = new HashMap();
                rowMap.put("CLIENT", table.getString("MANDT"));
                rowMap.put("QNAME", table.getString("QNAME"));
                rowMap.put("DEST", table.getString("DEST"));
                rowMap.put("STATE", output2.getString("QSTATE"));
                long date = SAPUtil.calculateDate(dtformat.parse(output2.getString("FDATE").toString()), tmformat.parse(output2.getString("FTIME").toString()));
                rowMap.put("DATE", date);
                rowMap.put("MSG", output2.getString("ERRMESS"));
                // Two queues with the same client, name and destination would share one key, and
                // the later one wins.
                resultTable.put(table.getString("MANDT") + "_" + table.getString("QNAME") + "_" + table.getString("DEST"), rowMap);

                // Clearing inputs and outputs stops one queue's values from showing up in the next
                // queue's call or result.
                input2.clear();
                output2.clear();
            }
            StartUtil.printStr(resultTable.toString());

        } catch (Exception e) {
            StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound data for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * Inbound counterpart of getQoutData, without a destination. It stores the raw FTIME as well
     * as the combined DATE, keyed by client_queue.
     */
    @Override
    public HashMap<String, HashMap> getQinData() throws Exception {
        HashMap<String, HashMap> resultTable = new HashMap<String, HashMap>();
        try {
            //To get all have used queue detail on system for given user
            JCoFunction function = createFunction("TRFC_QIN_GET_DISTINCT_QUEUES");
            if (function == null) {
                StartUtil.printStr("SAP DataCollection : TRFC_QIN_GET_DISTINCT_QUEUES function not found in SAP server " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();
            input.setValue("QNAME", "*");
            input.setValue("CLIENT", "*");
            function.execute(mDestination);
            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QVIEW");

            //To get results for above function
            JCoFunction function2 = createFunction("TRFC_QIN_GET_FIRST_LUW");
            if (function2 == null) {
                StartUtil.printStr("SAP DataCollection : TRFC_QIN_GET_FIRST_LUW function not found in SAP server " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }

            for (int i = 0; i < table.getNumRows(); i++) {
                table.setRow(i);
                JCoParameterList input2 = function2.getImportParameterList();
                input2.setValue("CLIENT", table.getString("MANDT"));
                input2.setValue("QNAME", table.getString("QNAME"));
                function2.execute(mDestination);
                JCoParameterList output2 = function2.getExportParameterList();
                HashMap rowMap = new HashMap();
                rowMap.put("CLIENT", table.getString("MANDT"));
                rowMap.put("QNAME", table.getString("QNAME"));
                rowMap.put("STATE", output2.getString("QSTATE"));
                long date = SAPUtil.calculateDate(dtformat.parse(output2.getString("FDATE").toString()), tmformat.parse(output2.getString("FTIME").toString()));
                rowMap.put("DATE", date);
                rowMap.put("TIME", output2.getString("FTIME"));
                rowMap.put("MSG", output2.getString("ERRMESS"));
                // For example client "100" and queue "Q1" give "100_Q1".
                resultTable.put(table.getString("MANDT") + "_" + table.getString("QNAME"), rowMap);

                input2.clear();
                output2.clear();
            }
        } catch (Exception e) {
            StartUtil.printStr("SAP Datacollection : Error while collecting Queue Inbound data for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * Reads nine fixed fields of ARFCSSTATE, filtered by condition as the selection text, and keys
     * each row by ARFCTIDCNT. Rows with the same count value overwrite each other. Exceptions from
     * getTableData propagate.
     */
    @Override
    public HashMap<String, HashMap> getTRFCData(String condition) throws Exception {
        List fieldList = new ArrayList();
        HashMap<String, HashMap> resultmap = new HashMap<String, HashMap>();
        try {
            fieldList.add("ARFCTIDCNT");
            fieldList.add("ARFCDEST");
            fieldList.add("ARFCUSER");
            fieldList.add("ARFCFNAM");
            fieldList.add("ARFCSTATE");
            fieldList.add("ARFCTCODE");
            fieldList.add("ARFCUZEIT");
            fieldList.add("ARFCDATUM");
            fieldList.add("ARFCMSG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //To fetch the data
        List<HashMap> trfcdata = getTableData("ARFCSSTATE", fieldList, condition);
        // Each row map holds the nine field values as trimmed strings, keyed by field name.
        for (int i = 0; i < trfcdata.size(); i++) {
            HashMap transacRecord = trfcdata.get(i);
            // ARFCTIDCNT must be among the requested fields, or this lookup finds no value.
            resultmap.put(transacRecord.get("ARFCTIDCNT").toString(), transacRecord);
        }
        return resultmap;
    }

    /**
     * Calls RFC_READ_TABLE for the table, the requested fields and a single-line condition. It
     * splits each returned data line on "," into as many parts as there are fields and returns one
     * map per row.
     */
    public List<HashMap> getTableData(String tablename, List fieldList, String condition) throws Exception {
        JCoFunction function = createFunction("RFC_READ_TABLE");
        JCoParameterList input = function.getImportParameterList();
        input.setValue("QUERY_TABLE", tablename);
        input.setValue("DELIMITER", ",");

        JCoParameterList inputtab = function.getTableParameterList();
        // The order of FIELDS decides the order of values in each returned data line.
        JCoTable table = inputtab.getTable("FIELDS");
        for (int i = 0; i < fieldList.size(); i++) {
            table.appendRow();
            table.setValue("FIELDNAME", fieldList.get(i));
        }

        // The whole condition goes into one OPTIONS row, as the text of the selection.
        JCoTable conditiontab = inputtab.getTable("OPTIONS");
        conditiontab.appendRow();
        conditiontab.setValue("TEXT", condition);

        function.execute(mDestination);

        JCoParameterList output = function.getTableParameterList();
        JCoTable tab1 = output.getTable("DATA");
        JCoTable tab2 = output.getTable("FIELDS");

        List resultTable = new ArrayList();
        // Matches the "," delimiter passed in DELIMITER above.
        Pattern ptrn = Pattern.compile(",");
        for (int i = 0; i < tab1.getNumRows(); i++) {
            tab1.setRow(i);
            // The split is limited to the field count, so commas inside the last value stay in it.
            // For example fields A, B and C with line "x ,y,z,w" give A "x", B "y" and C "z,w"
            // after trimming.
            String[] row = ptrn.split(tab1.getString(0), tab2.getNumRows());
            HashMap rowMap = new HashMap();
            for (int j = 0; j < tab2.getNumRows(); j++) {
                tab2.setRow(j);
                // Field names come from the FIELDS table returned by the call, read in that order.
                rowMap.put(tab2.getString("FIELDNAME"), row[j].trim());
            }
            resultTable.add(rowMap);
        }
        return resultTable;
    }

    /**
     * Fills the static cache for seven tabs of this resource, skipping tabs already cached with
     * content. Enqueue nodes come from the monitor tree, all others from the subtree found by
     * object name. BackgroundService uses "Background" as its context. contextName and systemID
     * must already be set by setSystemId.
     */
    @Override//BufferTab,SpoolTab,OSTab,DialogTab,EnqueueTab,BackgroundTab
    public void allTabs(){

        // Only logs the first fill; an empty cache means no resource has cached anything yet.
        if(tid.isEmpty()){
            StartUtil.printStr("Initialising TID in cache... Resource id : "+resourceid);
        }
        // An entry that exists but is empty counts as missing, so a lookup that failed earlier is
        // retried here.
        if(!tid.containsKey("BufferTab"+resourceid) || tid.get("BufferTab"+resourceid).isEmpty()){
            setTIDInCache("Buffers", "", contextName, true, "BufferTab");
        }
        if(!tid.containsKey("SpoolTab"+resourceid) || tid.get("SpoolTab"+resourceid).isEmpty()){
            setTIDInCache("SpoolService", "", contextName, true,"SpoolTab");
        }
        if(!tid.containsKey("OSTab"+resourceid) || tid.get("OSTab"+resourceid).isEmpty()){
            setTIDInCache("Filesystems", "", contextName, true,"OSTab");
        }
        if(!tid.containsKey("BackgroundTab1"+resourceid) || tid.get("BackgroundTab1"+resourceid).isEmpty()){
            setTIDInCache("Background", "", contextName, true,"BackgroundTab1");
        }
        if(!tid.containsKey("BackgroundTab2"+resourceid) || tid.get("BackgroundTab2"+resourceid).isEmpty()){
            // BackgroundService is looked up with "Background" as the context name, not the
            // system's context.
            setTIDInCache("BackgroundService", "", "Background", true,"BackgroundTab2");
        }
        if(!tid.containsKey("DialogTab"+resourceid) || tid.get("DialogTab"+resourceid).isEmpty()){
            setTIDInCache("Dialog", "", contextName, true,"DialogTab");
        }
        if(!tid.containsKey("EnqueueTab"+resourceid) || tid.get("EnqueueTab"+resourceid).isEmpty()){
            // false selects the tree path in getTIDsInMap, reading the "Enqueue" monitor of the
            // "SAP CCMS Monitor Templates" set.
            setTIDInCache("Enqueue", "", contextName, false,"EnqueueTab");
        }
        
        
    }
    /**
     * Stores the node map under tabName + resourceid. Because getTIDsInMap returns an empty map on
     * failure, a failed fill is stored as empty and retried by allTabs.
     */
    public void setTIDInCache(String objectName,String shortName,String contextName,Boolean isMteNode,String tabName){
         
        try {
           // Always returns a map, possibly empty, since getTIDsInMap catches its own errors.
           HashMap tabdata=getTIDsInMap(objectName,shortName,contextName,isMteNode);
           tid.put(tabName+resourceid, tabdata);
          
       } catch (Exception e) {
           StartUtil.printStr("SAP Datacollector 3 : Error in setTIDInCache : "+e.getMessage());
       }
    }
    /**
     * Lists the nodes under one object and returns a map from "MTUID_EXTINDEX" to each node's
     * short name, object name and identifying fields. For example MTUID "17" and EXTINDEX "3" give
     * the key "17_3". Failures are logged, and the map built so far is returned.
     */
    public HashMap getTIDsInMap(String objectName,String shortName,String contextName,Boolean isMteNode){
        HashMap tabdata=new HashMap();
        try {
            JCoTable mteElements=null;
        // With isMteNode true, the node is found by object name in the given context and its
        // subtree is listed. Otherwise the monitor of that name in "SAP CCMS Monitor Templates" is
        // read as a tree.
        if (isMteNode) {
            JCoStructure TID = getTIDForNode(systemID, contextName, shortName, objectName);                                            
            mteElements = getMTENodes( "",TID);
        }else {
            mteElements = getTreeNodes("SAP CCMS Monitor Templates", objectName);
        }


       for (int i = 0; i < mteElements.getNumRows(); i++) {
            mteElements.setRow(i);
            HashMap ti=new HashMap();
            ti.put("MTE_NAME", mteElements.getString("MTNAMESHRT"));
            ti.put("OBJECT_NAME", mteElements.getString("OBJECTNAME"));
            ti.put("MTSYSID", mteElements.getString("MTSYSID"));
            ti.put("MTMCNAME", mteElements.getString("MTMCNAME"));
            ti.put("MTNUMRANGE", mteElements.getString("MTNUMRANGE"));
            ti.put("MTUID", mteElements.getString("MTUID"));
            ti.put("MTCLASS", mteElements.getString("MTCLASS"));
            ti.put("MTINDEX", mteElements.getString("MTINDEX"));
            ti.put("EXTINDEX", mteElements.getString("EXTINDEX"));
            // The key must match the one getPerfValuePerTab builds from each result row, or
            // results cannot be matched back to their nodes.
            tabdata.put(mteElements.getString("MTUID")+"_"+mteElements.getString("EXTINDEX"), ti);
        }
       
       } catch (Exception e) {
           e.printStackTrace();
           StartUtil.printStr("SAP Datacollector 3 : Error in getTID : "+e.getMessage());
       }
         return tabdata;
   }
    
    
   /**
    * Gets performance values for one tab in a single BAPI_SYSTEM_MT_GETPERFDATA call. It takes
    * every class-100 node whose short name is in counters and maps each returned value back to its
    * node through the "MTUID_EXTINDEX" key. It stores the values with SAPUtil.putValue. Failures
    * are logged, and the values gathered so far are returned.
    */
   @Override
    public HashMap getPerfValuePerTab(String tabName, String monitorName, String[] counters) {
        
       HashMap mteNodes=null;
          // "Cache" reads the static nodes that allTabs stored for this tab and resource. Any
          // other monitor name fetches the nodes again, and tabName then only decides the lookup
          // path.
          if (monitorName.equals("Cache")) {
              mteNodes=tid.get(tabName+resourceid);
          }else  {
              Boolean isMteNode=true;
              // EnqueueTab uses the tree lookup, as in allTabs.
              if(tabName.equals("EnqueueTab")){ isMteNode=false;}
              // BackgroundService is looked up in the "Background" context, matching allTabs.
              if(monitorName.equals("BackgroundService")){
                  mteNodes=getTIDsInMap(monitorName,"","Background",isMteNode);}
              else{   
                  mteNodes=getTIDsInMap(monitorName,"",contextName,isMteNode);
              }

          
          
        }
        HashMap toret=new HashMap();
  try {

      // One function call for all nodes, unlike getPerfValue, which makes a round trip per node.
      JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MT_GETPERFDATA");
      if (perfvalue == null) {
          StartUtil.printStr("SAP Datacollector 3  : BAPI_SYSTEM_MT_GETPERFDATA function not found in SAP server : " + connectionProps.getProperty("host"));
      }

      JCoParameterList perfinp = perfvalue.getImportParameterList();
      perfinp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));

      JCoParameterList perfinptab = perfvalue.getTableParameterList();
      JCoTable perfparatable = perfinptab.getTable("PERF_NODES");
      // Iterates the node map from the cache or the fresh lookup; a missing cache entry ends in
      // the catch below with an empty result.
      Iterator elements = mteNodes.keySet().iterator();


      while (elements.hasNext()) {
          Object key = elements.next();
          HashMap mteIds = (HashMap) mteNodes.get(key);
          String mtclass = (String) mteIds.get("MTCLASS");
              String shortname = (String) mteIds.get("MTE_NAME");
              // Only performance attributes, class "100", whose short name was asked for are added
              // to PERF_NODES.
              if (mtclass.equals("100") && Arrays.asList(counters).contains(shortname)) {
                  perfparatable.appendRow();
                  formTID(mteIds, perfparatable);

              }
      }
      
      // A RETURN error is only logged; any CURRENT_VALUES rows are still processed.
      perfvalue.execute(mDestination);
      JCoStructure returnStructure = perfvalue.getExportParameterList().getStructure("RETURN");
      if (!returnStructure.getString("TYPE").equals("") && !returnStructure.getString("TYPE").equals("S")) {
          StartUtil.printStr("SAP Datacollector 3  : Error message while retrieving performance attributes " + returnStructure.getString("MESSAGE") + " in SAP server " + connectionProps.getProperty("host"));

      }
      JCoTable curvalue = perfinptab.getTable("CURRENT_VALUES");
      curvalue.getString("ALRELEVVAL");
      for (int i = 0; i < curvalue.getNumRows(); i++) {
          curvalue.setRow(i);
          String mtuid = curvalue.getString("MTUID");
          String extIndex = curvalue.getString("EXTINDEX");
          // Rebuilds the key from the row's MTUID and EXTINDEX to find the node that asked for
          // this value.
          HashMap node = (HashMap) mteNodes.get(mtuid + "_" + extIndex);
          double val = curvalue.getDouble("ALRELEVVAL");
          // The node map supplies the context, object and short name used as putValue's keys.
          SAPUtil.putValue(toret, (String) node.get("MTMCNAME"), (String) node.get("OBJECT_NAME"), (String) node.get("MTE_NAME"), val);
      }

  } catch (Exception e) {
         e.printStackTrace();
         StartUtil.printStr("SAP Datacollector 3 : Error in getPerfValuePerInstance()");
     }
         return toret;
     
       }
 
  /**
   * Overwrites systemNum and logs it together with the current contextName; main calls it after
   * setSystemId.
   */
  void setSystemNum(String sysNo){
      systemNum = sysNo;
      StartUtil.printStr("System no :"+systemNum+" ,contextName :"+contextName);
  }
    /**
     * Command-line check of a whole collection cycle: host, system number, client, user and
     * password, then optional instance flag, language and router string. It connects and logs on
     * to both interfaces, runs each collection in its own try so one failure does not stop the
     * rest, prints the results, logs off and closes.
     */
    public static void main(String[] args) throws Exception {
        // Five arguments are required; the instance flag, language and router string are optional
        // extras.
        if (args.length < 5) {
            StartUtil.printStr("Usage : SAPDebug.bat <host> <system number> <client> <username> <password> <Instance data>");
            StartUtil.printStr("For the argument <Instance data> : True -> instance data , false -> Whole data, Optional Arguments : language,routerString ");
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", args[0]);
        p.setProperty("systemnumber", args[1]);
        p.setProperty("client", args[2]);
        p.setProperty("username", args[3]);
        p.setProperty("password", args[4]);
        String inst = "";
        if (args.length >= 6) {
            inst = args[5];
        }
        if (args.length >= 7) {
            p.setProperty("language", args[6]);
        } else {
            // Without a language argument an empty string is stored, so connect passes an empty
            // language rather than falling back to "EN".
            p.setProperty("language", "");
        }
        if (args.length == 8) {
            p.setProperty("routerString", args[7]);
        }
        long start = System.currentTimeMillis();
        CCMSQueryHandlerforjco3 handler = null;
        handler = new CCMSQueryHandlerforjco3(p);
        boolean loggedin = false;
        boolean loginxbp = false;
        try {
            handler.connect();//Connecting to SAP Server
            loggedin = handler.logon();
            loginxbp = handler.logonXBP();
        } catch (Exception e) {
            // Reads the code set by connect; for logon failures or other groups it stays 0 and no
            // hint is printed.
            int error = handler.getError();
            if (error == COMMUNICATION_ERROR) {
                StartUtil.printStr("\nUnable to establish connection with the SAP system. Check if SAP is running in the specified host.");
            } else if (error == LOGON_FAILURE) {
                StartUtil.printStr("\nUnable to establish connection with the SAP system. Check if the User Name and Password is correct.");
            }
            return;
        }
        try {
            if (loggedin && loginxbp) {
                boolean newDC = false;
                // "true" switches to the per-tab collection through getPerfValuePerTab; anything
                // else uses the per-row getPerfValue calls.
                if (inst.equalsIgnoreCase("true")) {
                    StartUtil.printStr("Instance wise data collection starts ");
                    newDC = true;
                }
                handler.setSystemId();//To get system ID and Context Name for the System
                handler.setSystemNum(args[1]);
                // Set so getAlerts uses its fixed 1440-minute window.
                handler.debugPatch = true;
                try {
                    String[] bginfo = new String[]{"SystemWideQueueLength", "SystemWideFreeBPWP", "Utilisation", "NumberOfWpBTC", "ErrorsInWpBTC", "ErrorFreqInWpBTC", "EndedWpBTC", "ServerSpecificQueueLength"};
                    HashMap bgmap = null;
                    // Instance mode passes the monitor names rather than "Cache", so the nodes are
                    // fetched fresh and the static cache is not needed.
                    if (newDC) {
                    bgmap = handler.getPerfValuePerTab("BackgroundTab1","Background", bginfo);
                    HashMap bgmap1=handler.getPerfValuePerTab("BackgroundTab2","BackgroundService", bginfo);
                    // Top-level keys present in both maps take the value from the
                    // BackgroundService map.
                    bgmap.putAll(bgmap1); 
                    } else {
                        bgmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Background Processing", bginfo);
                    }
                    printMap("Background Data ", bgmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String[] buffinfo = new String[]{"DirectoryUsed", "SpaceUsed", "HitRatio", "Swap"};
                    if (newDC) {
                        HashMap buffMap1 = handler.getPerfValuePerTab("BufferTab", "Buffers", buffinfo);
                        printMap("Buffer Data", buffMap1);
                    } else {
                        HashMap buffMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Buffers", buffinfo);
                        printMap("Buffer Data", buffMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (newDC) {
                        String[] dinfo = new String[]{"FrontEndNetTime"};
                          HashMap dmap = handler.getPerfValuePerTab("DialogTab", "Dialog", dinfo);
                          printMap("Dialog Overview Data", dmap);
                    }
                    else{
                        String[] dinfo = new String[]{"FrontEndNetTime"};
                        HashMap dmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog Overview", dinfo);
                        dinfo = new String[]{"FrontendResponseTime", "ResponseTime", "QueueTime", "Load+GenTime", "DBRequestTime", "UsersLoggedIn"};
                        HashMap dmap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog per Application Server", dinfo);
                        // For each key of dmap, its "Dialog" map receives the entries of the
                        // "Dialog" map under the same key in dmap1.
                        Iterator i = dmap.keySet().iterator();
                        while (i.hasNext()) {

                            String host = (String) i.next();
                            ((HashMap) ((HashMap) dmap.get(host)).get("Dialog")).putAll((HashMap) ((HashMap) dmap1.get(host)).get("Dialog"));
                        }

                        printMap("Dialog Overview Data", dmap1);
                        
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap enqMap = null;
                    String[] einfo = new String[]{"Enqueue Requests", "Enqueue Request Rejects", "Enqueue Request Errors", "Dequeue Requests", "Dequeue Request Errors", "DequeueAll Requests", "CleanUp Requests", "Backup Requests", "Reporting Requests", "Owner Names Actual Utilisation", "Granule Arguments Actual Utilisation", "Granule Entries Actual Utilisation", "Update Queue Actual", "Recent Lock Time (per minute)", "Recent Lock Wait Time (per minute)", "Recent Server Time (per minute)", "EnqueueFreq"};

                    if (newDC) {
                        enqMap = handler.getPerfValuePerTab("EnqueueTab","Enqueue", einfo);
                    } else {
                        enqMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Enqueue", einfo);
                    }
                    printMap("Enqueue Data", enqMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The first call reads general performance counters; osinfo is then replaced
                    // with file system counters for the second call.
                    String[] osinfo = new String[]{"R3RollUsed", "EsAct", "HeapAct", "CPU_Utilization", "Page_In", "Page_Out"};
                    HashMap osMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Performance Overview", osinfo);
                    osinfo = new String[]{"Freespace", "Percentage_Used"};
                    printMap("OS Data", osMap);
                    HashMap osMap1 = null;
                    if (newDC) {
                        osMap1 = handler.getPerfValuePerTab("OSTab","Filesystems", osinfo);
                    } else {
                        osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Operating System", osinfo);
                    }
                    printMap("OS Data 1 ", osMap1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String[] spoolinfo = new String[]{"Utilisation", "NumberOfWpSPO", "ErrorsInWpSPO", "ErrorFreqInWpSPO", "EndedWpSPO", "QueueLength", "ServiceQueue", "ServiceQueuePriv", "ServiceQueuePages", "DeviceCacheUsed", "DeviceCacheFixed", "HostspoolListUsed"};
                    HashMap spoolMap = null;
                    if (newDC) {
                        spoolMap = handler.getPerfValuePerTab("SpoolTab","SpoolService", spoolinfo);
                    } else {
                        spoolMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Spool System", spoolinfo);
                    }
                    printMap("Spool Data", spoolMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String[] sysloginfo = new String[]{"SyslogFreq"};
                    HashMap syslogMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Syslog", sysloginfo);
                    printMap("Syslog Data ", syslogMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String[] alertinfo = new String[]{"Shortdumps", "AbortedJobs", "AbapErrorInUpdate", "BasisSystem", "Database", "CCMS", "Background", "Communication", "Spool", "Security", "TransportSystem", "BatchInput", "Applications", "Customer", "Miscellaneous"};
                    // Alerts are selected by short name only; the empty list means no
                    // "short-object" filters apply.
                    ArrayList alerts = handler.getAlerts("SAP CCMS Monitor Templates", "Entire System", Arrays.asList(alertinfo), new ArrayList());
                    StartUtil.printStr("Alert Count = " + alerts.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String[] oscolstatus = new String[]{"State"};
                try {
                    HashMap status = handler.getStatus("SAP CCMS Monitor Templates", "Operating System", oscolstatus);
                    printMap("OS COLLECTOR STATUS ", status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap qoutschdr = handler.getQoutScheduler();
                    SAPUtil.printMap("Qout Scheduler : ", qoutschdr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap qinschdr = handler.getQinScheduler();
                    SAPUtil.printMap("Qin Scheduler : ", qinschdr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap qoutdata = handler.getQoutData();
                    SAPUtil.printMap("Qout data : ", qoutdata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HashMap QinData = handler.getQinData();
                    SAPUtil.printMap("Qin data : ", QinData);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // XAL is logged off before XBP here, and close in finally ends the JCo context on
                // every path after a successful connect.
                handler.logoff();
                handler.logoffXBP();
            }
        } finally {
            handler.close();
        }
        long end = System.currentTimeMillis();
        StartUtil.printStr("Total time for data collection " + (end - start));
    }

    /**
     * This overload does no collection and returns null; alert collection goes through the
     * overload taking filter lists.
     */
    @Override
    public ArrayList getAlerts(String setname, String monitorname, String[] counters) throws Exception {
        return null;
    }
}
