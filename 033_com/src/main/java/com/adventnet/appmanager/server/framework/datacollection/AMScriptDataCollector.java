/*
 * Runs one poll for a script or custom monitor and stores the result. getData takes one of four
 * paths: it schedules the poll on an agent, calls a custom collector class, runs the script as a
 * local process, or runs it on a remote host through a CLI session; every path that does not
 * return early ends in updateResponse. outputParser splits the text output into
 * delimiter-separated scalar values, tables framed by start and end markers, and child resource
 * blocks. parseTable and getRowResid turn table rows into row managed objects, and
 * parseAndAddChildResource creates or refreshes child monitors. Per-poll state such as error text,
 * exit codes, availability and the oldmos maps lives in instance fields, while the static maps
 * share process handles, collector instances and display names across all monitors.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.cli.CLISession;
import java.util.StringTokenizer;
import java.util.Vector;
import org.htmlparser.util.Translate;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.me.apm.server.audit.AuditUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.Iterator;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import java.io.UnsupportedEncodingException;

/*
 * Collects data for script and custom monitors: runs the script locally or
 * remotely, or hands the collection to an agent or a custom collector, and
 * then stores the response.
 *
 * Collects script or URL output for one monitor, stores the parsed attributes, raises
 * availability, health and response-time alerts, and reconciles the rows seen in the previous
 * poll.
 *
 * Collects script monitor data and keeps the mappings between VM datastores and disks in
 * AM_PARENTCHILDMAPPER.
 */
public class AMScriptDataCollector implements AMMonitorInf {   
    /**
     * Ids of prepared statements registered once in the static block and fetched from the pool by
     * the datastore and disk mapping methods. If registration throws, they keep the int default 0.
     */
    private static int psIdSelectVMDataStores;
    private static int psIdSelectVMDataStore;
	private static int psIdSelectVMDisks;
    private static int psIdInsertDSvsDisk;
    private static int psIdDeleteDataStoreDiskMapping;
    private static int psIdDeleteDSVsDiskMapping;
    private static Log log = LogFactory.getLog("DataCollection.script");
	/**
	 * Text attached to the availability alert. It is cleared at the start of each poll and filled
	 * by script failures, timeouts and output file read errors.
	 */
	protected String error_message = ""; //NO I18N
    /**
     * Failure labels loaded from Constants.globalExceptionList on remote runs. When global
     * severity is on, a label missing from this set is appended to the stored global exception
     * list.
     */
    public HashSet<String> exceptionsList = new HashSet<String>();

    //AttributeIds
    protected int availabilityid = 2200;
	protected int healthid = 2201;
    protected int responsetimeid = 2202;
    /**
     * Static attribute ids used for separate alerts. alertSet raises errorAttributeid for tables
     * that returned no rows, and alertByGlobalSeverity raises globalSeverityid from the exception
     * label.
     */
    protected static  int errorAttributeid = 2204;
    protected static  int globalSeverityid = 2205;
    //For availability and health data
    protected long collectiontime = -1;
    /**
     * Exit code of the last command. updateErrorMessage also sets it from the script_availability
     * output key, where 0 means available and anything else makes alertGeneration mark the monitor
     * down.
     */
    protected long exit_code = 0;
    protected AMThresholdApplier thresholdobj = null;
	private ArrayList<String> errorTableNames = new ArrayList<String>();
    public static String errorTables = null;
    /**
     * Exit code of reading the output file on a remote host. updateErrorMessage also copies
     * script_availability into it, and alertGeneration checks it on remote runs after a zero exit
     * code.
     */
    protected long exit_code1 = 0;
    protected String serversite = "1"; // 2 for remote execution
    protected String message = "";
    protected String healthmessage = "";
	protected String alertException = ""; //NO I18N
    protected String availaiblityRCAmessage = "";
    /**
     * Set when the output carries script_availability. From then on, the script's own message
     * replaces the generated error text in both alert methods.
     */
    protected boolean scriptmessage = false;
    protected boolean scripthealth = false;
    /**
     * Response time in milliseconds, measured around the collector call, the session setup or the
     * local process. The script_responsetime output key can override it.
     */
    protected double responseTime = 0.0;
    /**
     * Monitor availability as written to AM_ManagedObjectData: 1 is up and 0 is down. The alert
     * methods decide the value.
     */
    protected int availability = 1;
    protected int health = 5;
    /**
     * Shell snippet appended after each remote command so the exit code is printed and can be
     * parsed. remoteexecute replaces it per shell through Constants.getExitCommand_Script.
     */
    private String exit_command = "echo $?";//To get the exit code of any command
    protected long startTime = -1;
    protected boolean connectException = false; // Set when the remote execution failed with a ConnectException
	protected boolean isTimedoutOccurs = false; //NO I18N
    /**
     * String copy of the resource id, used as the key in resid_instance. getData declares an int
     * local with the same name, which hides this field for the rest of that method.
     */
    String resourceid;
    /**
     * Expected time of the next poll, passed to Constants.updateErrors. getData sets it to
     * startTime plus the poll interval in milliseconds.
     */
    protected long nextpoll = System.currentTimeMillis() + 300000;
    protected int pollintervalinmin = 5; // Poll interval (min) of Script or Custom Monitor
    /**
     * Static, so the value that any instance last computed in getData is the one getRowResid
     * reads.
     */
    protected static String del="false";//Script delete value, fetched by AMAutomaticPortChanger.getScriptDel()

    //ATTRIBUTE_NAMES    
    protected String scalar_numeric = "AM_Script_Numeric_Data";
    protected String scalar_string = "AM_Script_String_Data";
    protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
    protected String tabular_string = "AM_CAM_COLUMNAR_DATA";
    /**
     * "YES" sends getData down the custom collector path, which is taken only when the monitor
     * also has a base type.
     */
    protected String amcreated = "NO";
    protected String dcclass = "Nothing.specified";
    protected String dctype = "";
    /**
     * Static registries shared by all instances. process_mem maps a resource id to its running
     * local Process while it runs, resid_instance maps a resource id to the collector of its
     * latest poll, and displayNameMap maps a child resource id (Integer key) to its last known
     * display name.
     */
    public static HashMap process_mem = new HashMap();
    public static HashMap resid_instance = new HashMap();
    public static HashMap displayNameMap = new HashMap();
    protected int dcstarted = 0;

	/**
	 * Message key or text that updateResponse passes to Constants.updateErrors at the end of the
	 * poll. The value "NotAnError" suppresses that write.
	 */
	protected String custom_error_message = "am.datacollection.success"; //NO I18N
    protected String custom_error_code = "information";
    /**
     * Values of the output keys custom_dc_error_message and custom_dc_error_code, in the order
     * they are added. For custom collectors, index 0 replaces the dashboard message and index 1
     * replaces the code.
     */
    protected ArrayList custom_errors = new ArrayList();
	// "-1" means no availability status is pending for a child monitor
	private String availStatus = "-1";
	private String rcaMessage = ""; //NO I18N
    /**
     * Cleared when a child row's "monitor vms" column says False. While it is false, newly added
     * children are unmanaged straight away.
     */
    private boolean monitorVMs = true;
    /**
     * Stays null until a "Manage Child" column is read. True manages children that were unmanaged;
     * false unmanages the next child once and then flips back to true.
     */
    private Boolean manageChild = null;

    /**
     * Standard output of the local process, appended by ScriptOutputReader. runCommand resets it
     * before each run.
     */
    public String commandOutput = "";
    /**
     * Path of the output file the script writes; "-1" means the result is read from standard
     * output instead.
     */
    private String opfile = null;
    /**
     * True when the configured mode is "-1": the path is run as a complete command line rather
     * than as a script handed to an interpreter.
     */
    private boolean isCommand = false;
    private boolean isGlobalseverity = false;
    private boolean isFile = false;
	/**
	 * Row handling choice for rows that disappear, such as "none", "unmanage", "delete", "Delete
	 * Row" or "Unmanage Row and Reset Status". getData reads it from the poll data.
	 */
	private String scriptrow = "none"; //NO I18N
    /**
     * Severity raised by alertSet when a table returns no rows: "critical", "warning" or "clear".
     * "none" disables the alert.
     */
    private String healthseverity = "none";
	/**
	 * Row resource ids listed in AM_SCRIPT_ROWS under this monitor. getRowResid skips them, and
	 * updateResponse leaves them out of unmanage and re-manage work.
	 */
	protected ArrayList<Long> disabledRows = new ArrayList<Long>();

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");

    static {
        // Registers the datastore and disk statements once per class load. A failure is only
        // printed, and the ids keep their default of 0.
        try {
            psIdSelectVMDataStore = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' and am.DISPLAYNAME=?");
            psIdSelectVMDataStores = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
            psIdSelectVMDisks = AMConnectionPool.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
            psIdInsertDSvsDisk = AMConnectionPool.getPreparedStatementID("insert into AM_PARENTCHILDMAPPER(PARENTID,CHILDID) values (?,?)");
            psIdDeleteDataStoreDiskMapping = AMConnectionPool.getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=?");
            psIdDeleteDSVsDiskMapping = AMConnectionPool.getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=(select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one poll for the monitor described by data. It resets per-poll fields, loads the type's
     * table handling configuration, picks the data table names and reads existing rows when they
     * may be unmanaged or deleted. It then collects output through the agent, a custom class, a
     * remote session or a local process. The returned map is empty on every path; the results go
     * to the database and to the alert methods.
     */
    @Override
    public HashMap getData(HashMap data) {
        this.scriptrow = "none";
        this.healthseverity = "none";
        this.disabledRows = new ArrayList<Long>();
        ResultSet rs = null;
        Properties oldmos = new Properties();
        resourceid = (String) data.get("resourceid");
        // Registers this instance before collection starts, so other code can find the running
        // collector by the resource id string.
        resid_instance.put(resourceid, this);
        error_message = "";
        custom_error_message = "am.datacollection.success"; //NO I18N
        custom_error_code = "information";
        custom_errors.clear();
        connectException = false;
        isTimedoutOccurs = false;
        alertException = ""; //NO I18N
        HashMap hm = new HashMap();
        String resourcetype = (String) data.get("type");
        String displayName = (String) data.get("displayname");
        // Debug output only at the debug log level
        debugInfo = AMLog.getLogLevel() == 4;
        AMLog.logCustommonitors("Script/Custom Monitor: Data collection started for :" + (resourcetype != null ? resourcetype : "") + ":" + displayName + "_" + resourceid + " at " + new Date(System.currentTimeMillis()));
        long pollinterval = 5;
        // The poll interval arrives in seconds. For example, "300" gives pollinterval 300 and
        // pollintervalinmin 5; integer division turns "90" into 1 minute.
        if(((String) data.get("pollinterval") != null) && !"".equals((String) data.get("pollinterval"))){
            pollinterval = Long.parseLong((String) data.get("pollinterval"));
            this.pollintervalinmin = Integer.parseInt((String) data.get("pollinterval"))/60;
        }

        // Mode "-1" marks a plain command rather than a script run through an interpreter; see
        // runCommand and remoteexecute.
        if ("-1".equals((String) data.get("mode"))) {
            this.isCommand = true;
        }

        int baseid = -1;
        // baseid must be present in data: Integer.parseInt throws on a missing or non-numeric
        // value, and getData does not catch it.
        baseid = Integer.parseInt((String) data.get("baseid"));
        amcreated = (String) data.get("amcreated");     
        dcclass = (String) data.get("dcclass");
        dctype = (String) data.get("dctype");
        thresholdobj = new AMThresholdApplier();
        // From here on, resourceid is this int local, which hides the String field of the same
        // name.
        int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
        boolean isScriptexecutionfailed = false;
        // Per-type configuration. Keys of rowMap become retainRowtables, the row types whose
        // vanished rows are kept and given a configured availability in updateResponse instead of
        // being deleted.
        dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
        rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
        configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
        if(rowMap != null && rowMap.size() > 0){
            retainRowtables = rowMap.keySet();
        }
        if(dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")){
            scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
        }

        if(dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")){
            tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
        }
        if(dataMap != null && dataMap.containsKey("EVENTRAWATTRIBUTELIST")){
            eventrawattlist = (ArrayList) dataMap.get("EVENTRAWATTRIBUTELIST");
        }

        // Previous raw values are rebuilt each poll. getScalarRawValues and getTabularRawValues
        // fill the map, and computeDynamicValue reads it to work out deltas and rates.
        previousRawValues = new HashMap<String, Properties>();
        // A baseid of -1 means no base type: the default attribute ids and the unsuffixed data
        // table names stay in use.
        if (baseid != -1) {
            Properties p = (Properties) data.get("attids_prop");
            this.availabilityid = Integer.parseInt(p.getProperty("Availability"));
            this.healthid = Integer.parseInt(p.getProperty("Health"));
            this.responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));


            // QueryMonitor keeps separate tables per resource, while other types share tables per
            // base type. For example, base id 10003 gives AM_Script_Numeric_Data_10003.
            if (resourcetype.equals("QueryMonitor")) {
                scalar_numeric = "AM_Script_Numeric_Data_" + resourceid;
                scalar_string = "AM_Script_String_Data_" + resourceid;
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + resourceid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_" + resourceid;
            } else {
                scalar_numeric = "AM_Script_Numeric_Data_" + baseid;
                scalar_string = "AM_Script_String_Data_" + baseid;
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + baseid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_" + baseid;
            }

        }

        ///////////this is for manage table row feature////////////////
        if (data.containsKey("scriptrow")) {
            this.scriptrow = (data.get("scriptrow") == null || "null".equals(data.get("scriptrow"))) ? "none" : String.valueOf(data.get("scriptrow"));
            if(resourcetype.equals("QueryMonitor")){
                Map scriptrowdata = (Map)data.get("arguements");
                if(!"false".equalsIgnoreCase(String.valueOf(scriptrowdata.get("manageTablerowShow")))){
                    this.scriptrow = String.valueOf(scriptrowdata.get("manageTableRow"));
                }else{
                    this.scriptrow = "none";
                 }
           }
        }
        
        // A missing, blank or "null" health severity becomes "none", which turns off the
        // empty-table alert in alertSet.
        if(data.containsKey("healthseverity")){
            this.healthseverity = (data.get("healthseverity") == null || "null".equals(data.get("healthseverity")) || "".equals(String.valueOf(data.get("healthseverity")).trim())) ? "none" : String.valueOf(data.get("healthseverity"));
        }
        
        // Only the exact string "true" enables global severity alerting; null and "null" count as
        // false.
        if(data.containsKey("globalseverity")){
            String value = (data.get("globalseverity") == null || "null".equals(data.get("globalseverity"))) ? "false" : String.valueOf(data.get("globalseverity"));
            if("true".equals(value)){
                this.isGlobalseverity = true;
            }else{
                this.isGlobalseverity = false;
            }
        }
        // Script timeout in seconds. It must be numeric, because parseInt runs on String.valueOf
        // of the value.
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
        String[] file_checkname = null;
        boolean unknown = false;

        // Disabled rows are read before any output is parsed, so getRowResid can skip them while
        // tables are processed.
        disabledRows =  getDisabledRows(resourceid);
        
        // del is read from AMAutomaticPortChanger only when row handling is "none"; any other
        // choice sets it to "false".
        del = ("none".equalsIgnoreCase(this.scriptrow)) ? AMAutomaticPortChanger.getScriptDel() : "false";
        //Existing child resources are needed when rows are to be unmanaged or deleted
        if ("unmanage".equals(this.scriptrow) || "delete".equals(this.scriptrow) || del.equals("true") || "Delete Row".equals(this.scriptrow) || "Unmanage Row and Reset Status".equals(this.scriptrow)) {
            oldmos = getExistingResources(String.valueOf(resourceid));
        }       
        // Any value other than "-1" makes the run read its result from this file rather than from
        // standard output.
        opfile = (String) data.get("opfile");
        if(!"-1".equals(opfile)){
            this.isFile = true;
        }
        // startTime is both the base of the response time and the timestamp passed to
        // Constants.updateErrors.
        startTime = System.currentTimeMillis();

        // For example, a start of 1000000 ms and a 300 s interval give nextpoll 1300000.
        nextpoll = startTime + (pollinterval * 1000);
        long[] collection_exit = new long[2];
        this.serversite = (String) data.get("serversite");
        Hashtable output = new Hashtable();
        // A missing, empty or "s" delimiter becomes a space, the first character of " just".
        // Otherwise the first character of opdelimiter is used, so ":=" gives ':'.
        char delimiter = 0;
        if (data.get("opdelimiter") == null || (String.valueOf(data.get("opdelimiter"))).equals("") || ((String.valueOf(data.get("opdelimiter")).equals("s")))) {
            delimiter = " just".charAt(0);
        } else {
            delimiter = ((String.valueOf(data.get("opdelimiter")))).charAt(0);
        }

        // Custom collector path: the monitor has a base type and amcreated is "YES". Every
        // exception here is printed, and the method still ends in updateResponse.
        if (baseid != -1 && amcreated.equals("YES")) {
            try {
                HashMap toreturn = new HashMap();
                StringBuffer sbf = new StringBuffer();
                String outputforcommand = "";

                // The arguments Properties object is changed in place. The resource id is put as a
                // String here and, on the agent path, again as an Integer.
                Properties arguments = (Properties) data.get("arguements");
                arguments.setProperty("resourceid", String.valueOf(resourceid));

                if(configidList != null && !configidList.isEmpty()){
                    arguments.put("configidList", configidList);
                }
                
                // URL types fetch the page text first. On the server path, the result of callMain
                // replaces it below.
                if (dctype != null && dctype.equals("URL")) {
                    outputforcommand = getDatafromURL(arguments);
                }
                // When the key-value collector registered for this resource has isEUMParent set,
                // the collector class is switched to AM_KeyValueDataCollector.eumParentDc.
                if((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) !=null && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent){                    
                     AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                     dcclass=AM_KeyValueDataCollector.eumParentDc;                     
                }
                AMLog.debug("DC Class for "+resourceid+" : "+dcclass);
                AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));              
                // With no registered collector, or an agent monitor, the poll is handed to the
                // agent and the method returns at once. The parsing inputs are kept in
                // argumentsMap so they stay on the instance after that return.
                if(amkv == null || amkv.isAgentMonitor()){
                    //This is Agent Monitor or EUM Parent Monitor for Agent
                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid +" ] [ DC Class : "+dcclass+" ] Going to schedule for Agent ");
                    // The agent id is looked up only when the caller did not supply one. If no
                    // mapping row exists, no agentid is set.
                    if(!arguments.containsKey("agentid")){
                        String qry = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid;
                        rs = AMConnectionPool.executeQueryStmt(qry);
                        try{
                            if(rs.next()){
                                arguments.put("agentid",""+rs.getInt(1));
                            }
                        }catch(Exception e){e.printStackTrace();}finally{AMConnectionPool.closeStatement(rs);}
                    }
                    arguments.put("resourceid", resourceid);
                    arguments.put("type", resourcetype);
                    arguments.put("pollinterval", pollinterval);
                    
                    this.argumentsMap.put("baseid", baseid);
                    this.argumentsMap.put("delimiter", delimiter);
                    this.argumentsMap.put("resourceid", resourceid);
                    this.argumentsMap.put("oldmos", oldmos);
                    this.argumentsMap.put("resourcetype", resourcetype);
                    this.argumentsMap.put("toreturn", toreturn);
                    this.argumentsMap.put("sbf", sbf);
                    this.argumentsMap.put("opfile", opfile);
                    this.argumentsMap.put("amcreated", amcreated);
                    this.argumentsMap.put("oldmos_resid", oldmos_resid);
                    this.argumentsMap.put("oldmos_type", oldmos_type);
                    
                    // On the agent path, collectiontime marks the moment of scheduling, not the
                    // moment data arrives.
                    collectiontime = System.currentTimeMillis();
                    AgentUtil.getInstance().scheduleAgentMonitor(arguments);
                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid +" ] schedule done for Agent ");
                    return hm;                    
                }else{
                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in APPManager Server ] [ rid : "+resourceid+" ] [ DC Class : "+dcclass+" ]");
                    try {
                        
                        //Pass the poll interval to the collector
                        String pollInterval = (String) data.get("pollinterval");
                        // This camelCase "pollInterval" key is separate from the lowercase key
                        // read earlier; the collector receives the interval in seconds.
                        if (pollInterval != null && !pollInterval.equals("")) {
                            arguments.setProperty("pollInterval", pollInterval);
                        }
                        
                        // The class is loaded by name and created through its no-argument
                        // constructor, so it must implement CustomDCInf. A failure is printed, and
                        // updateResponse then runs with no script output.
                        CustomDCInf obj = (CustomDCInf) Class.forName(dcclass).newInstance();
                        outputforcommand = obj.callMain(arguments);
                        long endTime = System.currentTimeMillis();
                        // Response time is the wall time of callMain in milliseconds.
                        responseTime = endTime - startTime;
                        collectiontime = System.currentTimeMillis();
                        // A collector that has been disabled in the meantime gets its output
                        // dropped without storing anything.
                        if(amkv != null && amkv.isEnabled() == false){
                            AMLog.debug("[ AMSCriptDatacollector ]  Datacolection for Resourceid "+resourceid+" is suspended");
                            return hm;
                        }
                        // indexOf greater than 0 matches a package-qualified class name containing
                        // that text; such parents skip parsing entirely.
                        if(dcclass.indexOf("EUMParentDataCollector") > 0){
                            AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : "+resourceid+" ] [ So Skipping the Parsing of OutPut ]");
                            return hm;
                        }

                        // Custom output is parsed and stored here. updateResponse later receives
                        // an output table without a scriptoutput key.
                        parseInsertOutput(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        } else {
            // Serversite "2" means remote execution. The exit command depends on the shell named
            // in mode.
            if (this.serversite.equals("2")) {
                String shell = "sh";
                shell = (String) data.get("mode");
                exit_command = Constants.getExitCommand_Script(shell);
                try {
                    //exception List
                    String exceptions = Constants.globalExceptionList;                    
                    String value[] = exceptions.split("\\|");
                    for(int count=0; count < value.length;count++){
                        exceptionsList.add(value[count]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // remoteexecute returns a table holding either a "failure" message or the script
                // text under "scriptoutput".
                output = remoteexecute(data, resourceid, timeout);

                AMLog.logCustommonitors("Script/Custom: Output remote: " + resourceid + " :" + output);
                // The failure text is reduced to a short label for global severity matching. A
                // connect exception or a timeout also sets the flags that alertGeneration checks.
                if (output != null && output.get("failure") != null) {
                    String fail_msg = (String) output.get("failure");
                    String globalAlertMessage = fail_msg;
                    AMLog.logCustommonitors("Script/Custom Monitor: Failure occured during script execution: " + displayName + "_" + resourceid + " :" + fail_msg);
                    // The first matching test wins, so a message containing both "Login Exception"
                    // and "Timed out" is labelled a login failure.
                    if (fail_msg.equals(FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"))) {
                        globalAlertMessage = "Invalid passphrase";
                    }else if (fail_msg.indexOf("Login Exception") != -1) {
                            globalAlertMessage = "Login Exception";
                    } else if (fail_msg.indexOf("ConnectException") != -1) {
                            connectException = true;

                        } else if (fail_msg.indexOf("Timed out") != -1) {
                            isTimedoutOccurs = true;
                            globalAlertMessage = "Timed out";
                            fail_msg = "Timed out";

                        }else if (fail_msg.indexOf("Exit code") != -1) {                              
                            globalAlertMessage = "Exit code";

                        }
                    alertException = globalAlertMessage;
                    // A label not yet stored is appended to the global list. For example, "Login
                    // Exception|Exit code" becomes "Login Exception|Exit code|Timed out".
                    if(this.isGlobalseverity && !exceptionsList.contains(globalAlertMessage)){
                        String value = DBUtil.getGlobalConfigValue("am.scriptmonitor.global.exceptionlist");
                        
                        try{
                            ArrayList<String> exList = new ArrayList(Arrays.asList(value.split("\\|")));                            
                            if(!exList.contains(globalAlertMessage)){                               
                                DBUtil.insertOrUpdateGlobalConfigValue("am.scriptmonitor.global.exceptionlist", value+"|"+globalAlertMessage);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The failure becomes the dashboard error. isScriptexecutionfailed routes
                    // alertGeneration into its failure branches.
                    custom_error_message = fail_msg;
                    error_message = custom_error_message;
                    custom_error_code = "error";
                    isScriptexecutionfailed = true;
                    // When the failure carries command results, a link to the server response is
                    // built and later inserted into the error text.
                    if (output.get("results") != null) {
                        url = GenURLForHTML.getServerResponse((HashMap) output.get("results"), displayName, amcreated, String.valueOf(resourceid), resourcetype);
                    }
                }
                // On the remote path, collectiontime is the end of the remote run.
                collectiontime = System.currentTimeMillis();
            } else { // Local execution
                // executeScript returns two values: index 0 is the end time and index 1 the exit
                // code, which stays 1 if the process never finished.
                collection_exit = executeScript(data, opfile, file_checkname, resourceid, unknown, resourcetype);
                collectiontime = collection_exit[0];
                exit_code = collection_exit[1];
                AMLog.logCustommonitors("Local Script Script Execution output : " + resourceid + ":" + commandOutput + " Exit code:" + exit_code);

                long endTime = System.currentTimeMillis();
                // Local response time covers process start, the wait for exit and the reader join.
                responseTime = endTime - startTime;                
                // In file mode the output file is read after the process has exited; otherwise the
                // captured standard output is used.
                if(isFile){
                    output.put(SCRIPTOUTPUT, readLocalFile());
                }else{
                    output.put(SCRIPTOUTPUT, commandOutput);
                }
            }

        }

        // All paths that did not return early meet here. Output from the remote or local run is
        // parsed and stored, and the alerts are raised.
        updateResponse(opfile, delimiter, resourceid, output, resourcetype, baseid, oldmos, amcreated, oldmos_resid, isScriptexecutionfailed, oldmos_type);
        AMLog.logCustommonitors("Data Collection ended for Resource =>" + String.valueOf(data.get("resourceid"))+" at "+new Date(System.currentTimeMillis()));

        return hm;
    }

    private static final String SCRIPTOUTPUT = "scriptoutput";
    private boolean debugInfo = false;
    //Related to new dc
    protected Properties oldmos_resid = new Properties();
    protected Properties oldmos_type = new Properties();
    protected Properties oldmos_displayname = new Properties();
	/**
	 * Row types configured to be kept when they vanish; set from the keys of rowMap.
	 */
	public Set retainRowtables = null; //NO I18N
	public ArrayList configidList = null;

    private static final String ISO_ENCODING = "ISO-8859-1";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final int UTF8_BOM_LENGTH = 3;

    /**
     * Static caches filled by getAvailabilityId: availability and health attribute ids keyed by
     * resource type.
     */
    public static HashMap availabilityKeys = new HashMap();
    public static HashMap healthKeys = new HashMap();
    public static HashMap<String,String> results = new LinkedHashMap<String,String>();
    protected  long scriptExecutionStartTime=0,scriptExecutionEndTime=0;
	public Properties attriValueProp = new Properties();
    /**
     * Parsing inputs stored on the agent path of getData, where the method returns before parsing.
     */
    public HashMap argumentsMap = new HashMap();
    /**
     * Expression evaluator shared by every getProcessedValue call on this instance; its variables
     * hash is set again for each expression.
     */
    public ExpressionParser eParser = new ExpressionParser();
    /**
     * dataMap maps an attribute id to its processing definition (DATATYPE, EXPRESSION,
     * EXPRATTRIBUTES, RAWATTRIBUTID, RATEUNIT, MINVALUE, MAXVALUE). rowMap maps a row type to its
     * retention settings (avail, rcamsg).
     */
    public HashMap dataMap = null;
	public HashMap rowMap = null; //NO I18N
	public String url=""; //NO I18N
	/**
	 * Keys are the attribute id for scalar values and "attributeid_rowresourceid" for table
	 * values. Each value holds "value" and "collectiontime".
	 */
	public HashMap<String, Properties> previousRawValues = null;
    /**
     * Attribute ids whose raw values are needed by computed attributes, per scope: scalar, tabular
     * and event.
     */
    public ArrayList scalarrawattlist = null;
    public ArrayList tabularrawattlist = null;
    public ArrayList eventrawattlist = null;

    /**
     * Returns the ids of rows under the resource that also appear in AM_SCRIPT_ROWS. A query error
     * is printed, and the list read so far, possibly empty, is returned.
     */
    protected ArrayList<Long> getDisabledRows(int resourceid){
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<Long> rows = new ArrayList<Long>();
        try{
            String qry = "select sr.ROWID from AM_SCRIPT_ROWS sr, AM_PARENTCHILDMAPPER pc where pc.CHILDID = sr.ROWID and pc.PARENTID= ?";  //NO I18N
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1,resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                rows.add(rs.getLong("ROWID"));  //NO I18N
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return rows;
    }
	/**
	 * Parses custom collector output and stores the scalar values. Types other than QueryMonitor
	 * that have a base type read their attribute definitions by base id; the rest read them by
	 * resource id.
	 */
	public void parseInsertOutput(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String resourcetype){
		try{
			AMLog.debug("[AMScriptDataCollector ] [ parseInsertOutput]"); //NO I18N
			outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
			if(toreturn != null){
				if(baseid != -1 && !resourcetype.equals("QueryMonitor")){
					insertAttributes(resourceid,delimiter, toreturn, baseid);
				}
				else{
					insertAttributes(resourceid,delimiter, toreturn);
				}
			}
      AMLog.debug("outputforcommand for resid -->" + resourceid + " exit_code " + exit_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Finishes a poll. It parses the output, taken from the scriptoutput key or, when that key is
	 * missing, from properties_fileparser, and stores the scalar values. It raises the
	 * empty-table, availability and response-time alerts, writes the dashboard error, and
	 * reconciles the rows seen in the previous poll. Every exception is printed and none
	 * propagates.
	 */
	public void updateResponse(String opfile, char delimiter, int resourceid, Hashtable output,String resourcetype,int baseid,Properties oldmos,String amcreated,Properties oldmos_resid,boolean isScriptexecutionfailed,Properties oldmos_type){
		try{
			AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]"); //NO I18N
			File opfilename = new File(opfile);
			String filecontent = null;
			HashMap ht = new HashMap();
			// The literal key is the same as the SCRIPTOUTPUT constant written by the local and
			// remote paths.
			if(output.containsKey("scriptoutput")){ //NO I18N
				String outputforcommand = String.valueOf(output.get("scriptoutput")); //NO I18N
				StringBuffer sbf = new StringBuffer();
				outputParser(outputforcommand,ht,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);

			}else if(!opfile.equals("")){ //NO I18N
				AMLog.debug("Output file Exists for resource "+resourceid); //NO I18N
				ht = properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
			}

			// A base type means attribute definitions are read by base id but stored under this
			// resource id.
			if(baseid != -1){
				insertAttributes(resourceid,delimiter, ht, baseid);
			}
			else{
				insertAttributes(resourceid,delimiter, ht);
			}
			try{
				// alertSet must run before the clear, because parseTable adds empty tables to
				// errorTableNames while parsing and alertSet reads that list.
				alertSet(resourceid);
				errorTableNames.clear();
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.debug("Error while affecting health with error attribute "+ resourceid); //NO I18N
			}
			// The global severity path needs both the monitor flag and the server configuration
			// switch; otherwise the standard availability logic runs.
			if(isGlobalseverity && DBUtil.getServerConfigValueasBoolean("am.scriptmonitor.global.exceptionlist.enable")) {
				alertByGlobalSeverity(resourceid,isScriptexecutionfailed,alertException);
			}
			else {
				alertGeneration(resourceid,isScriptexecutionfailed);
			}              
			// The script ran, but something recorded an error, such as a missing output file, so
			// the dashboard shows it with the error code.
			if (this.error_message != null && !this.error_message.trim().equals("") && isScriptexecutionfailed == false) {
				// if script execution success then entering the script error message onto health dashboard only if there's an error to show.
				this.custom_error_message = this.error_message;
				this.custom_error_code = "error"; //NO I18N
			}
			if(isScriptexecutionfailed){
				isScriptexecutionfailed = false;
            }
			try{
				// For custom collectors, the values reported in the output replace the dashboard
				// message and code.
				if(amcreated.equals("YES")){
					if(this.custom_errors.size()>0)
						this.custom_error_message = (String)this.custom_errors.get(0);
					if(this.custom_errors.size()>1)
						this.custom_error_code = (String)this.custom_errors.get(1);
				}
			}catch(Exception exc){
				exc.printStackTrace();
			}
			if(!"NotAnError".equals(this.custom_error_message)) //NO I18N
				Constants.updateErrors( resourceid,this.custom_error_code,this.custom_error_message,startTime,nextpoll,-1,startTime);
			try {  
				int i = 0;
				int prevCount = 0;
				int delCount = 0;
				int presCount = 0;
				String todel = "";
				ArrayList<Long> absentMos = new ArrayList<Long>();
				ArrayList<Long> presentMos = new ArrayList<Long>();
				Map<Long,Long> resIdVsHealthId = new HashMap<Long,Long>();
				Map<String,Long> scriptTableTypeVsHealthId = new HashMap<String,Long>();
				// Script Monitor row types read their health ids from the script's own table
				// definitions first and fall back to the attributes cache.
				if("Script Monitor".equals(resourcetype)) {
					scriptTableTypeVsHealthId = getTableHealthIdsofScriptMonitor(resourceid);
				}
				// Every name in oldmos was set ABSENT by getExistingResources and set PRESENT by
				// getRowResid when the row was seen in this poll.
				if(oldmos != null && oldmos.size() > 0) {
					Enumeration en = oldmos.propertyNames();
					while(en.hasMoreElements()) {
						try {
							String ele = (String)en.nextElement();
							String resid = oldmos_resid.getProperty(ele); 
							boolean retainMos = false;
							Properties retainRowProps = null;
							String resType = oldmos_type.getProperty(ele);
							// Retained row types are not deleted. Their rows get the configured
							// availability and RCA message applied on every poll.
							if(retainRowtables != null) {
								retainMos = retainRowtables.contains(resType);
								retainRowProps = (Properties) rowMap.get(resType);
							}
							if(retainMos) {
								thresholdobj = new AMThresholdApplier();
								int avail = Integer.parseInt(retainRowProps.getProperty("avail"));
								String rcaMessage = retainRowProps.getProperty("rcamsg");
								thresholdobj.applyThreshold(Integer.parseInt(resid), Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))), avail, System.currentTimeMillis(), FormatUtil.getString(rcaMessage));
							}
							long rowResid = Long.parseLong(resid);
							// todel becomes a quoted list fragment: ids 11, 12 and 13 give
							// "11','12','13", which is handed to
							// ScheduleScriptDataCollection.deleteScriptRow.
							if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("ABSENT") && !retainMos) {
								if(i == 0) {
									todel = resid;
									i++;
								}
								else {
									todel = todel+"','"+resid;
								}
								// Disabled rows still go into todel and the counts but are left
								// out of the unmanage list.
								if(!disabledRows.contains(rowResid))
									absentMos.add(rowResid);
								delCount++;
							}
							else if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("PRESENT")) { //NO I18N
								// Rows that are present and not disabled are paired with their
								// health id so unmanageOldScriptRows can restore their RCA links.
								if(!disabledRows.contains(rowResid)) {
									presentMos.add(rowResid);
									if("Script Monitor".equals(resourcetype)) { //NO I18N
										resIdVsHealthId.put(rowResid, scriptTableTypeVsHealthId.containsKey(resType)?scriptTableTypeVsHealthId.get(resType):Long.parseLong(AMAttributesCache.getHealthId(resType))); //NO I18N
									}
									else {
										resIdVsHealthId.put(rowResid, Long.parseLong(AMAttributesCache.getHealthId(resType))); //NO I18N
									}
								}
								presCount++;
							} 
						}
						catch(Exception exc){
							exc.printStackTrace();
						}
						// prevCount counts every previous row, including those whose handling
						// threw.
						prevCount++;
					}
				}
				// The block runs when rows vanished or when any unmanage or delete mode is chosen,
				// even if nothing vanished.
				if((todel != null && !todel.trim().equals("")) || "unmanage".equals(this.scriptrow) || "delete".equals(this.scriptrow) || "Delete Row".equals(this.scriptrow) || "Unmanage Row and Reset Status".equals(this.scriptrow)) { //NO I18N
					boolean delete = true;
					// The two MQ monitor types keep their rows when Constants.mqdelrow is "false".
					if((resourcetype.equals("WebsphereMQ") || resourcetype.equals("Microsoft MQ")) && Constants.mqdelrow.equals("false")) { //NO I18N
						delete = false;
					}
					// If the script failed outright, all rows are kept. For example, 4 previous
					// rows, 4 absent, none present, exit code 1 and availability 0 mean the poll
					// returned nothing rather than the rows being gone.
					if(prevCount == delCount && presCount == 0 && this.exit_code == 1 && this.availability == 0) { //NO I18N
						delete = false;
					}
					// The unmanage modes never delete rows; they switch collection off for the
					// absent rows and back on for the present ones.
					if("unmanage".equals(this.scriptrow) || "Unmanage Row and Reset Status".equals(this.scriptrow)) { //NO I18N
						 this.unmanageOldScriptRows(resourceid, resourcetype, presentMos,absentMos,resIdVsHealthId);
					} else {
						if(delete) {
							ScheduleScriptDataCollection.deleteScriptRow(todel, true, String.valueOf(baseid), resourcetype, "");
						}
					}
					// After rows change, health is computed again and written onto the
					// AM_ManagedObjectData row of this poll, matched by collectiontime.
					int health = new AMRCAnalyser().applyRCA(resourceid, this.healthid,this.collectiontime);
					String qry = "update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+this.collectiontime; //NO I18N
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(qry);
				}
			}
			catch(Exception exc){
				AMLog.fatal("##Exception##"+exc); //NO I18N
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Alert path used instead of alertGeneration when global severity is on. Availability is set
	 * to 1, and failures are reported through globalSeverityid instead. An exception label found
	 * in the clear, critical or warning configuration list applies severity 5, 1 or 4; with no
	 * label, severity 5 is applied. It then applies thresholds and RCA and inserts the poll row
	 * with prepared statements.
	 */
	private void alertByGlobalSeverity(int resourceid, boolean isScriptexecutionfailed, String alertException) {
		availability = 1;
		// An empty label means the run finished without a classified failure, so only the clear
		// severity is applied.
		if(alertException != null && !alertException.isEmpty()) {
			String enabled = DBUtil.getServerConfigValue("am.scriptmonitor.global.exceptionlist.enable");
			String clearAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.ClearException");
			String criticalAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.CriticalException");
			String warningAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.WarningException");
			if (enabled.equals("true")) {
				if (!isScriptexecutionfailed) {
					if (exit_code == 0) {
						if (serversite != null && serversite.equals("2")) { //NO I18N
							if (exit_code1 != 0) {
								error_message = "Problem in reading the output file";
							} else {
								error_message = ""; //NO I18N
							}
						}
					} else {
						if(alertException.indexOf("Exit code") != -1) { //NO I18N
							error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message,url});
						}
						else if(error_message.trim().equals("")) { //NO I18N
							error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url", new String[]{String.valueOf(exit_code),url});
						}
					}
				} else if(connectException){
					error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scripthost.connectexception.error");
					custom_error_message = error_message;
				} else if(isTimedoutOccurs) {
					error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message,url});
					custom_error_message = error_message;
				} else if(alertException.indexOf("Exit code") != -1) {
					error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message,url});
					custom_error_message = error_message;
				}
				// For health id 4301, the response time is recorded under 4303, the same rule
				// alertGeneration uses.
				if(this.healthid == 4301) {
					this.responsetimeid = 4303;
				}
				// A message supplied by the script replaces the generated text.
				if (scriptmessage)
					error_message = message;
				// The substring test is only a first filter. alertScriptByGlobalKey then requires
				// an exact match with one '|' entry, so the label "Exit" passes for the list
				// "Timed out|Exit code" here but raises nothing.
				if((!"".equals(clearAlert) || !"null".equals(clearAlert)) && clearAlert.contains(alertException)) {
					alertScriptByGlobalKey(resourceid, error_message, clearAlert, "clear");
				}
				if((!"".equals(criticalAlert) || !"null".equals(criticalAlert)) && criticalAlert.contains(alertException)) {
					alertScriptByGlobalKey(resourceid, error_message, criticalAlert, "critical");
				}
				if((!"".equals(warningAlert) || !"null".equals(warningAlert)) && warningAlert.contains(alertException)) {
					alertScriptByGlobalKey(resourceid, error_message, warningAlert, "warning");
				}
			}
		}
		else {
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			String rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");  //NO I18N
			applyThreshold.applyThreshold(resourceid, globalSeverityid, 5L, collectiontime, rcMessage.toString());
		}
		try {
			if(this.availability == 1){
				error_message = "";
			}
			thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,error_message);
			thresholdobj.applyThreshold(resourceid,responsetimeid,responseTime,collectiontime);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		// RCA returns -1 when no health could be derived; 5 is then stored.
		int health = new AMRCAnalyser().applyRCA(resourceid, healthid,collectiontime);
		if(health == -1)
			health = 5;
		PreparedStatement ps = null;
		String query = "";
		try{
			// Columns in order: resource id, availability, health, response time and collection
			// time.
			query = "insert into AM_ManagedObjectData values(?,?,?,?,?)";  //NO I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, availability);
			ps.setLong(3, health);
			ps.setLong(4, (long)responseTime);
			ps.setLong(5, collectiontime);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			// The response time is also stored as an ordinary scalar value, in both value columns.
			query = "insert into "+scalar_numeric+ " values(?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, responsetimeid);
			ps.setLong(3, (long)responseTime);
			ps.setLong(4, (long)responseTime);
			ps.setLong(5, collectiontime);
			ps.executeUpdate();
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alertByGlobalSeverity Exception in query execution"+e.getMessage());
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Splits the configured list on '|' and applies the severity only when one entry equals
	 * alertException exactly: critical gives 1, warning 4 and clear 5. The current error_message
	 * field is the alert text.
	 */
	private void alertScriptByGlobalKey(int resourceid, String erromsg,String value, String severity) {
		try {
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			boolean result = false;
			String arrOfStr[] = value.split("\\|");
			for(String error : arrOfStr) {
				if(error.equals(this.alertException)) {
					result = true;
				}
			}
			if (result && "critical".equals(severity)) {
				applyThreshold.applyThreshold(resourceid, globalSeverityid, 1L, this.collectiontime,this.error_message);
			} else if (result && "warning".equals(severity)) {
				applyThreshold.applyThreshold(resourceid, globalSeverityid, 4L, this.collectiontime,this.error_message);
			} else if (result && "clear".equals(severity)) {
				applyThreshold.applyThreshold(resourceid, globalSeverityid, 5L, this.collectiontime,this.error_message);
			}              
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage()+"Resourceid"+resourceid+"error"+e.getMessage()); //NO I18N
		}
	}
	/**
	 * Maps each row resource type of this script's tables to that table's health attribute (TYPE
	 * 2). If a type appears twice, the last row read wins.
	 */
	private Map<String,Long> getTableHealthIdsofScriptMonitor(int resourceid) {
		Map<String,Long> typeHealthids = new HashMap<String,Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String query = "select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID in (select dc.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES dc,AM_SCRIPT_TABLES st WHERE dc.GROUPID = st.TABLEID and dc.TYPE = 2 and st.SCRIPTID = ?)"; //NO I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				typeHealthids.put(rs.getString("RESOURCETYPE"), rs.getLong("ATTRIBUTEID")); //NO I18N
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return typeHealthids;
	}
	
	/**
	 * Absent rows have DCSTARTED moved from 1 to 5, their RCA links to the parent removed and
	 * their alerts deleted. Present rows move from 5 to 1 and get an RCA link again when they have
	 * none. Id lists are formatted from List.toString: [11, 12] becomes "11, 12" inside IN (...).
	 */
	private void unmanageOldScriptRows(int resourceid, String parentResourcetype,ArrayList<Long> presentMos, ArrayList<Long> absentMos, Map<Long,Long> resIdVsHealthId) {
		PreparedStatement ps = null;
		try{
			if(absentMos.size()>0) {
				String  mos = absentMos.toString();
				mos = mos.substring(1, mos.length()-1);
				AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:"+resourceid+" Rows unmanaged:"+mos);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 5 WHERE DCSTARTED = 1 AND RESOURCEID in (" + mos+")"); //NO I18N
				ps.executeUpdate(); 
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=? AND CHILDRESOURCEID in ("+mos+")"); //NO I18N
				ps.setLong(1, resourceid);
				ps.executeUpdate(); //NO I18N
				for(long resid:absentMos){
					FaultUtil.deleteAlertsForResource(String.valueOf(resid));
				}
			}
			if(presentMos.size()>0) {
				long parentHealthId = Long.parseLong(AMAttributesCache.getHealthId(parentResourcetype)); //NO I18N
				String  mos = presentMos.toString();
				mos = mos.substring(1, mos.length()-1);
				AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:"+resourceid+" Rows Managed:"+mos);
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 1 WHERE DCSTARTED = 5 AND RESOURCEID in (" + mos+")"); //NO I18N
				ps.executeUpdate(); 
				 //Checking if rows already associated with parent through RCAMapper.
				ArrayList<String> resIdsForRCA = DBUtil.getRowsForSingleColumn("select mo.RESOURCEID from AM_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = "+resourceid+" where mo.RESOURCEID in ("+ mos+") and r.CHILDRESOURCEID is null"); //NO I18N
				if(resIdsForRCA.size()>0) {
					AMConnectionPool.closePreparedStatement(ps);
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER(PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?,?,?,?)"); //NO I18N
					for(String resid : resIdsForRCA) {
						ps.setLong(1, resourceid);
						ps.setLong(2, parentHealthId);
						ps.setLong(3, Long.parseLong(resid));
						// Every id in presentMos has a health id entry, because updateResponse
						// fills both in the same step.
						ps.setLong(4, resIdVsHealthId.get(Long.parseLong(resid)));
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Fetches the URL with a GET of its path and query and returns the body with a trailing
	 * newline. On an unknown host, no route, a timeout or a refused connection, it returns two
	 * synthetic lines, script_availability=1 and a script_message, so the parser marks the monitor
	 * down. Other errors return an empty string.
	 */
	protected String getDatafromURL(Properties props){
		String text="";
		String url = props.getProperty("Url");
		try{
			HttpURLConnection connection = null;
			URI uri = null;
			try{
				uri = new URI(url);
				HTTPResponse rsp = null;
				HTTPConnection con = new HTTPConnection(url);
				rsp = con.Get(uri.getPathAndQuery());
				text = rsp.getText();
				text = text+"\n";
			}catch(UnknownHostException ee){
				text = text + "script_availability=1\n";
				text = text + "script_message=Host Unavailable\n";
			}catch(NoRouteToHostException nre){
				text = text + "script_availability=1\n";
				text = text + "script_message=Host cannot be reached\n";
			}catch(InterruptedIOException soc){
				text = text + "script_availability=1\n";
				text = text + "script_message=Connection Timed Out. Increase the time out level\n";
			}catch(ConnectException e){
				text = text + "script_availability=1\n";
				text = text + "script_message=Url cannot be reached\n";
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return text;
	}
	/**
	 * Reads the direct child rows only.
	 */
	protected Properties getExistingResources(String resourceid){
		return getExistingResources(resourceid, false);
	}

  
    /**
     * Marks every child whose type ends in _ROW as ABSENT, keyed by resource name, and fills the
     * id, type and display name side maps under the same key. With includeThirdLevelMO,
     * grandchildren of any type are added through the UNION. Rows sharing a resource name collapse
     * into one entry. On error, the map read so far is returned.
     */
    protected Properties getExistingResources(String resourceid , boolean includeThirdLevelMO){
        Properties p   =   new Properties();
        java.sql.ResultSet rs = null;
        try{
            // the id is numeric; parsing it keeps the query free of injected SQL
            long parentId = Long.parseLong(resourceid);
            String qry=" select resourceid,resourcename,type,displayname from AM_ManagedObject,AM_PARENTCHILDMAPPER where resourceid=childid and parentid="+parentId+" and type like '%_ROW'";    
            if (includeThirdLevelMO) {
                 qry += " UNION SELECT m1.resourceid,m1.resourcename,m1.type,m1.displayname FROM AM_PARENTCHILDMAPPER p1 JOIN AM_ManagedObject m1 ON p1.CHILDID=m1.RESOURCEID JOIN AM_PARENTCHILDMAPPER p2 ON p2.CHILDID=p1.PARENTID JOIN AM_ManagedObject m2 ON m2.RESOURCEID=p2.PARENTID AND p2.PARENTID="+parentId;
            }
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next()){
                p.setProperty(rs.getString("resourcename"),"ABSENT");
                oldmos_resid.setProperty(rs.getString("resourcename"),rs.getString("resourceid"));
                oldmos_type.setProperty(rs.getString("resourcename"),rs.getString("type"));
                oldmos_displayname.setProperty(rs.getString("resourcename"),rs.getString("displayname"));
            }
        }catch(Exception exc){
            AMLog.fatal("##Exception##"+exc);
            return p;
        }finally{
		AMConnectionPool.closeStatement(rs);
	}
        return p;
    }

    /**
     * True when os.name starts with "windows" or "Windows"; any other platform returns false.
     */
    public static boolean checkWindows(){
        if (!System.getProperty("os.name").startsWith("windows") && !System.getProperty("os.name").startsWith("Windows")) { //No I18N
            return false;
        }
        return true;
    }

    /**
     * Returns serverpath relative to exec_dir, or null when it does not start with exec_dir.
     * Locally the separator follows the OS; remotely, a path starting with "/" is treated as Unix.
     * For example, exec_dir "/opt/scripts" (12 characters) and path "/opt/scripts/run.sh" give
     * substring(13) = "run.sh"; "/opt/scripts/" gives the same result.
     */
    public static String parseexec_serverpath(String serverpath, String exec_dir, String serversite) {
        String toreturn = null;
        if (serverpath.startsWith(exec_dir)) {
            int len = exec_dir.length();
            boolean bo = false;
            if (serversite != null && serversite.equals("local")) {
                bo = checkWindows();
            } else {
                if(serverpath.startsWith("/")){
                    bo = false;
                }else{
                    bo = true;
                }
            }
            if (bo) {
                if (exec_dir.charAt(len - 1) == '\\') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            } else {
                if (exec_dir.charAt(len - 1) == '/') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            }
	    } else {
            AMLog.debug("The execution directory is not proper");
        }
        return toreturn;
    }
    
    /**
     * Runs the script on the remote host. WMI mode goes through AMActionExecuter and may then
     * fetch the output file. Other modes open a CLI session and send up to three commands, each
     * bracketed by echo markers and followed by the exit command: change to exec_dir, run the
     * script, and print the output file. The result holds "failure" or "scriptoutput".
     */
    public Hashtable remoteexecute(HashMap data, int resourceid, int timeout) {
       Hashtable output = new Hashtable();
        try {
            String exec_dir = null;
            String mode = null;
            String args = null;
            ArrayList parsed_args = new ArrayList(); //No I18N
            String arguments = null;
            String hostname = (String)data.get("hostname"); //No I18N
            String serverpath = null;
            serverpath = (String)data.get("serverpath"); //No I18N
            exec_dir = (String)data.get("exec_dir"); //No I18N
            // A backslash in the path selects the Windows exit command, used by the WMI branch.
            // The CLI branch computes it again from mode.
            if ((serverpath != null) && serverpath.indexOf("\\") != -1){
                exit_command = com.adventnet.appmanager.util.Constants.getExitCommand_Script("windows");
            }
            String filename = null;
            String finalScript = null;
            filename = serverpath;
            // For plain commands, mode stays null so the path itself is executed.
            if(isCommand != true){
                mode = (String)data.get("mode"); //No I18N
            }
            args = (String) data.get("arguements"); //No I18N
            parsed_args = parseArg(args);
            arguments = "";
            if(parsed_args!=null){
                for (int i = 0; i < parsed_args.size(); i++) {
                    arguments = arguments + " " + (String) parsed_args.get(i);
                }
            }
            Properties hostProps = new Properties();
            hostProps.setProperty("targetAddress", (String)data.get("hostname")); //No I18N
            hostProps.setProperty("userName", (String)data.get("username")); //No I18N
            hostProps.setProperty("password", (String)data.get("password")); //No I18N
            // The stored prompt is HTML-encoded and is decoded before use.
            hostProps.setProperty("prompt", Translate.decode((String)data.get("commandprompt"))); //No I18N
            hostProps.setProperty("port", (String)data.get("port")); //No I18N
            String monitoringmode = (String)data.get("monitoringmode"); //No I18N
            hostProps.setProperty("MODE",monitoringmode); //No I18N
            // Login and password prompts are matched on a colon.
            hostProps.setProperty("loginPrompt", ":"); //No I18N
            hostProps.setProperty("passwordPrompt", ":"); //No I18N
            hostProps.setProperty("MONITORTYPE","Script Monitors"); // No I18N
            // Key-based SSH logs in as SSH with the private key, which is taken from the
            // description field.
            if ((monitoringmode != null) && monitoringmode.equals("SSH_KEY")) {
               monitoringmode = "SSH";
                hostProps.setProperty("SNMPCOMMUNITY","keyBasedAuth"); //No I18N
                hostProps.setProperty("MODE",monitoringmode); //No I18N
                hostProps.setProperty("privateKey", (String) data.get("description"));
            }
            boolean isPowershell = (monitoringmode != null && monitoringmode.equals("WMI")) ?true:false;
            if(isPowershell){
                String sc = "cmd /c";
                // The script runs under "cmd /c" unless AMActionExecuter.shouldAppend says the
                // path does not need it.
                if (!AMActionExecuter.shouldAppend(serverpath)) {
                	sc = "";
                }
                Hashtable result = new Hashtable();
                String commandWithArguments = serverpath + arguments;
                long startTime = System.currentTimeMillis();
            output = AMActionExecuter.executeRemoteAction(hostProps, sc, commandWithArguments, exec_dir, result,timeout);
                long endTime = System.currentTimeMillis();
                responseTime = endTime-startTime;
                String responsecode = (String)output.get("responseCode"); //No I18N
                 // Any response code other than "200" becomes the failure text from
                 // FileDirUtil.getErrorCodeMessage.
                 if(!"200".equals(responsecode)) {//No I18N
                    output.put("failure", com.adventnet.appmanager.util.FileDirUtil.getErrorCodeMessage(responsecode));
                    return output;
                }
                exit_code=0;
                // When a file is named, its remote content replaces the output table, and a read
                // failure is reported separately.
                if(!"".equals(opfile)){ //No I18N
            output= com.adventnet.appmanager.fault.AMActionExecuter.getRemoteFileContent(hostProps, result, opfile,timeout);
                    responsecode = (String)output.get("responseCode"); //No I18N
                    if(!"200".equals(responsecode)) {
                        output.put("failure", com.adventnet.appmanager.util.FormatUtil.getString("am.script.opfilereadproblem")+" "+com.adventnet.appmanager.util.FileDirUtil.getErrorCodeMessage(responsecode));
                        return output;
                    }
                }
                return output;
            }
            CLISession sess =null;
            boolean isCLIException = false;
            String sessionName = "";
            try {
            try{
                String debugEnaServers    =   HostUtil.getDebugEnabledServers();
                // Session debugging is switched on for hosts named in
                // HostUtil.getDebugEnabledServers.
                if((debugEnaServers != null) && (debugEnaServers.contains(hostname))){
                    hostProps.setProperty("debug","true");
                }
                long startingTime = System.currentTimeMillis();
            sess = CLITelnetHandler.getInstance().getCLISession(hostProps); 
            long endTime = System.currentTimeMillis();
            responseTime = endTime-startingTime;
            String locale = System.getProperty("locale"); //No I18N
            // Special characters are ignored only when the locale system property is en_US.
            if(locale != null && locale.equalsIgnoreCase("en_US")){
                   sess.setIgnoreSpecialCharacters(true);
                }
               
            }catch(Exception exc) {
                exc.printStackTrace();
               output.put("failure",com.adventnet.appmanager.util.FileDirUtil.returnErrorMessage(exc));
               return output;
            }
            String shell = (String)data.get("mode");
            exit_command = com.adventnet.appmanager.util.Constants.getExitCommand_Script(shell);
            // LinkedHashMap keeps the commands in insertion order: directory change, script, then
            // file read.
            Map cmds = new LinkedHashMap();
            // For exec_dir "/opt/s", this sends "echo ED_CMD_OP_ST;cd /opt/s;<exit command>;echo
            // ED_CMD_OP_END". The markers let the output of each command be found in the session.
            String pathcmd = "echo ED_CMD_OP_ST;cd " + exec_dir + ";" + exit_command + ";echo ED_CMD_OP_END";
            cmds.put(pathcmd, new Vector ());
            // The script runs under the interpreter named by mode, for example "sh run.sh a b";
            // plain commands run the path directly.
            if(mode != null && isCommand != true){
                finalScript = mode + " " + filename + " " + arguments; //No I18N
            }else{
                finalScript = filename + " " + arguments; //No I18N
            }
            finalScript = finalScript.trim();
            finalScript = "echo SCRIPT_CMD_OP_ST" + ";" + finalScript + ";" + exit_command + ";echo SCRIPT_CMD_OP_END";    //No I18N      
            cmds.put(finalScript, new Vector ());
            String opFile = (String)data.get("opfile");
            String filecontent = "";    //No I18N
            if(isFile){
                filecontent = "echo FC_CMD_OP_ST;cat "+opFile+";"+exit_command+";echo FC_CMD_OP_END"; //No I18N
                cmds.put(filecontent, new Vector());
            }
            AMLog.logCustommonitors("Script/Custom:CLI Commands to be executed: ID:"+resourceid+":"+pathcmd+" : "+finalScript+":"+filecontent); //No I18N
            startTime = System.currentTimeMillis();
                if(sess != null) {	
                    String host = hostProps.getProperty("targetAddress");
                            sessionName = "Script Monitors" + "-" + host + "-" + hostProps.getProperty("userName"); //No I18N
                            boolean excludeHost  = false;
                            Boolean isCliBulkExecEnabled = Boolean.valueOf(CLITelnetHandler.getInstance().getCliProperties("Script Monitors","CLI_Execute_Bulk_Command")); //No I18N
                            // The timeout from the poll data is replaced by the CLI response
                            // timeout property for Script Monitors.
                            timeout = Integer.parseInt(CLITelnetHandler.getInstance().getCliProperties("Script Monitors", "CLI_Response_Timeout")); //No I18N
                            // Bulk execution is used unless the host is in the comma-separated
                            // global exclusion list.
                            if(DBUtil.hasGlobalConfigValue("script.bulkcmd.excludedhosts") && isCliBulkExecEnabled) { //No I18N
                                ArrayList<String> excludedHosts = new ArrayList<>(java.util.Arrays.asList(DBUtil.getGlobalConfigValue("script.bulkcmd.excludedhosts").split(",")));
                                if(excludedHosts.contains(host)){
                                    excludeHost  = true;
                                }
                            }
                            if(!excludeHost && isCliBulkExecEnabled) {
                                output = CLITelnetHandler.getInstance().getBulkCommandOutput(hostProps, sess, cmds,host, false, hostProps.getProperty("prompt"), -1, false, true);
                            }
                            else {
				output = CLITelnetHandler.getInstance().getCommandOutput(sess, cmds, null, debugInfo, null, timeout,false,true);
                            }
                    AMLog.logCustommonitors("Script/Custom:CLI Output: ID:"+resourceid+" :"+output); //No I18N
                    // The exit code of the directory change is checked first; a non-zero value
                    // reports an improper directory.
                    if (output != null && output.size() != 0 && !(output.containsKey("ErrorMsg"))) { //No I18N
                        exit_code = com.adventnet.appmanager.util.FileDirUtil.getCmdExitCode((Vector) output.get(pathcmd));//checking for first command
                        if (exit_code == 0) {
                            exit_code = com.adventnet.appmanager.util.FileDirUtil.getCmdExitCode((Vector) output.get(finalScript));//checking for Script executed properly

                            if (exit_code != 0) {
                                // For scripts, exit codes 1, 2 and 127 get the "no script"
                                // message; other codes, and all codes for plain commands, get
                                // FileDirUtil.errorHandling text.
                                if (isCommand != true && (exit_code == 1 || exit_code == 2 || exit_code == 127)) { //No I18N
                                    String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.script.noscript.message"); //No I18N
                                    output.put("failure",errMsg); //No I18N
                                } else {
                                    String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+com.adventnet.appmanager.util.FileDirUtil.errorHandling((int) exit_code, isCommand); //No I18N
                                    output.put("failure",errMsg); //No I18N
                                }
                            } else {
                                Vector outputVec = new Vector ();
                                // In file mode, the exit code of the file print is checked, and
                                // its output becomes the result.
                                if(isFile){
                                    exit_code1 = com.adventnet.appmanager.util.FileDirUtil.getCmdExitCode((Vector) output.get(filecontent));//checking for output file command
                                    if(exit_code1!=0){
                                        String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code1)})+" "+com.adventnet.appmanager.util.FormatUtil.getString("am.script.opfilereadproblem");
                                        output.put("failure", errMsg);
                                        return output;
                                    }
                                    outputVec = (Vector)output.get(filecontent);
                                } else{
                                    outputVec = (Vector) output.get(finalScript);
                                }
                                // Empty output leaves no scriptoutput key, so updateResponse falls
                                // through to properties_fileparser.
                                if((outputVec != null) && (!outputVec.isEmpty())){
                                    output.put("scriptoutput", parseCLIOutput(outputVec));
                                }
                            }
                        } else {
                            String errMsg = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+com.adventnet.appmanager.util.FormatUtil.getString("am.webclient.script.improperdirectory"); //No I18N
                            output.put("failure",errMsg); //No I18N
                        }
                    } else {
                        if (output.containsKey("ErrorMsg")) { //No I18N
                            String errMsg  = (String) output.get("ErrorMsg"); //No I18N
                            output.put("failure",errMsg); //No I18N
                        } else {
                            output.put("failure","Unable to execute script."); //No I18N
                        }
                        // Errors reported by the CLI layer mark the session for forced close and
                        // removal from the session cache.
                        isCLIException = true;
                    }
                }else{
                    output.put("failure","Unable to get Session"); //No I18N
                   }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The session is closed on every path. Broken sessions are also force-closed and
                // dropped by name.
                CLITelnetHandler.getInstance().close(sess, "Script Monitors"); //No I18N
                if(isCLIException){
                    CLITelnetHandler.getInstance().close(sess, true, "Script Monitors"); //No I18N
                    CLITelnetHandler.getInstance().removeCLISession(sessionName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            output.put("failure", "Unknown Exception occured in Monitor Data collection.");
        }
        return output;
    }

    /**
     * Parses the CLI output of a Script or Custom Monitor script execution,
     * dropping the trailing status line.
     */
    private String parseCLIOutput(Vector value){
        // Returns the lines joined with "\n", minus the last line, but only when that last line
        // contains "status=". For example, ["a=1", "b=2", "status=0"] gives "a=1\nb=2\n". Any
        // other input gives an empty string. The vector passed in loses its last element.
        StringBuilder output    =   new StringBuilder();
        if((value != null) && (!value.isEmpty()) && (((String)value.lastElement()).indexOf("status=") != -1)){
            value.remove(value.size() - 1);
            for (int i = 0; i < value.size(); i++) {
                output.append((String)value.get(i)).append("\n");
            }
        }
        return output.toString();
    }

    /**
     * Reads the arguments, script path and execution directory from the poll data; the execution
     * directory becomes the working directory of the process.
     */
    private long[] executeScript(HashMap data, String opfile, String[] file_checkname,int resourceid,boolean unknown,String resourcetype ) {
        String args = (String) data.get("arguements"); //No I18N
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));// No I18N
        String mode=(String)data.get("mode");
        ArrayList parsed_args = parseArg(args);
        boolean serversite = data.get("serversite").equals("1");
        String serverpath = (String)data.get("serverpath"); //No I18N
        String exec_dir = (String)data.get("exec_dir");
        String filename=null;
        filename=serverpath;
        return runCommand(mode, filename, parsed_args,exec_dir, timeout, serversite,resourceid,unknown,resourcetype);
    }
   
    /**
     * Splits the name at dots into a base and an extension: "run.sh" gives ["run", "sh"] and
     * "a.b.c" gives ["a", "b"]. Without a dot, the extension stays "bat" when os.name equals
     * "windows" ignoring case, and "sh" otherwise.
     */
    public static String[] getfile(String filename){
        String file[] = new String[2];
        file[0]=filename;
        file[1]="bat"; //No I18N		
        if (System.getProperty("os.name").equalsIgnoreCase("windows")) { //No I18N
            file[1] = "bat"; //No I18N
        }else {
            file[1] = "sh"; //No I18N
        }
        try {
            StringTokenizer st = new StringTokenizer(filename, ".");
            file[0]=st.nextToken();
            file[1]=st.nextToken();
	    } catch (Exception e) {
            AMLog.debug("Enter the valid file script file");
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Drains the process's standard output on its own thread so the process does not block on a
     * full pipe while runCommand polls for its exit. Standard error is not read.
     */
    class ScriptOutputReader extends Thread
    {
  	  Process p = null;
	  public ScriptOutputReader(String name,Process p){
		  super(name);
		  this.p=p;
	  }
  	  /**
  	   * Collects every line with "\n" endings and appends the text to commandOutput unless the run
  	   * uses an output file. Exceptions are ignored.
  	   */
  	  public void run() 
	  {
  		try
  		{
  			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
  			String line = "";
  			StringBuilder scriptOutput = new StringBuilder();
  			while ((line = reader.readLine ()) != null) 
  			{
  				scriptOutput = scriptOutput.append(line).append("\n");
  			}
  			if(!isFile)
  			{
  				commandOutput = commandOutput+scriptOutput.toString();
  			}

  			if(debugInfo)
  			{
  				AMLog.logCustommonitors("Local Script execution output:"+scriptOutput);
  			}
  			reader.close();
  		}
  		catch(Exception e)
  		{
  		}
	}
}
					
	/**
	 * Builds the command, starts it in the execution directory and polls exitValue until it exits
	 * or the timeout passes, then destroys the process. It returns [end time, exit code], and the
	 * exit code stays 1 when the process never exited. The wait step is timeout*1000/13 ms, capped
	 * at 100: a timeout of 30 s gives 100 ms steps, and a timeout of 1 s gives 76 ms steps.
	 */
	public long[] runCommand(String mode, String filename,ArrayList parsed_args, String file_checkname, int timeout, boolean serversite, int resourceid,boolean unknown,String resourcetype)
	{
		Process p=null;
		String line=null;
		long[] collection_exit=new long[2];

		int size=0;
		String command=null;
		
		if (parsed_args!= null) {
        	   size = parsed_args.size();
        }

		String[] arguements=null;
        
        int start_param=0;
        collection_exit[1]=1;	
        
        // A last argument of "$zorro" or "$zorrogrid" is replaced by three values (resource id,
        // poll interval in minutes, user.dir), so the array needs two extra slots. For example,
        // mode "sh" with args ["x", "$zorro"] gives size 6: sh, file, x, id, interval, dir.
        if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorro")) {
        	size = size + 2;
        } else if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")) {
        	size = size + 2;
        }
        
        // A plain command is passed to exec as one string and prefixed with "cmd /C" on Windows.
        if((mode!=null && !mode.trim().equals("")) || isCommand)
        {
        	if(isCommand)
        	{
        		command=filename;
        		if(checkWindows())
        		{
        			command="cmd /C "+command;
        		}

        	}
        	else
        	{
        		size=size+2;
            	arguements=new String[size];
        		arguements[start_param++]=mode;
        		arguements[start_param++]=filename;
        	}
        }
        else
        {
        	// With no mode, the file is always run through "cmd /C".
        	size=size+3;
        	arguements=new String[size];
        	arguements[start_param++]="cmd";
        	arguements[start_param++]="/C";
        	arguements[start_param++]=filename;
        }
        
        if(parsed_args!=null)
        {
        	
           for(Object argument : parsed_args) 
           { 
        	   if(isCommand)
           	   {
        		   command= command+" "+(String)(argument);
           	   }
        	   else
        	   {
        		   arguements[start_param++]=(String)(argument);
        	   }
            	   
           } 
        }
        
        if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorro")){
        	//removing the last element which is $zorro
        	start_param--;
        	arguements[start_param++]=String.valueOf(resourceid);
        	arguements[start_param++]=String.valueOf(pollintervalinmin);
			arguements[start_param++]=System.getProperty("user.dir");
        } else if(parsed_args.size()>0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")){
        	//removing the last element which is $zorrogrid
        	start_param--;
        	arguements[start_param++]=String.valueOf(resourceid);
        	AMLog.debug("The resourcetype for the zorrogrid check is ===>"+resourcetype);
        	arguements[start_param++]=String.valueOf(pollintervalinmin);
			arguements[start_param++]=System.getProperty("user.dir");
        }

		File dir = null;
		// The parameter named file_checkname actually carries the execution directory here.
		dir = new File(file_checkname);
		try
		{
			commandOutput = "";
			if(isCommand)
			{
				AMLog.logCustommonitors("Script Local Server: Execute command : Resourceid: "+resourceid+":"+command+" Exec Dir:"+dir);
				// Runtime.exec with a single string splits the command on whitespace and does not
				// honour quotes.
				p=Runtime.getRuntime().exec(command,null,dir);
			}
			else
			{
				AMLog.logCustommonitors("Script Local Server: Execute Script Arguments : "+resourceid+":"+Arrays.toString(arguements)+" Exec Dir:"+dir);
				p = Runtime.getRuntime().exec(arguements,null,dir);
			}
			ScriptOutputReader reader = new ScriptOutputReader("ScriptOutputReader",p);
			reader.start();
			// The running process is registered by resource id while it runs and removed after it
			// is destroyed.
			process_mem.put(String.valueOf(resourceid),p);
			int sleepUnit = (timeout*1000)/13;
			int sleepTime = (sleepUnit>=100? 100: sleepUnit);
			Thread.sleep(sleepTime);
			int total_time=0;
			boolean remove=true;
			// exitValue throws IllegalThreadStateException while the process is still running;
			// each throw waits one step.
			while(total_time<=timeout*1000){
				try{
					collection_exit[1]=(long)(p.exitValue());
					break;
				}
				catch(IllegalThreadStateException ite){
					Thread.sleep(sleepTime);
					total_time=total_time+sleepTime;
					// After the timeout, the error fields are set and the reader interrupted, and
					// the join is skipped. The process is destroyed below.
					if(total_time>timeout*1000){
						remove=false;
						unknown=true;
						error_message= FormatUtil.getString("am.scriptmointor.exec.timout.text",new String[]{ String.valueOf(timeout) });
						custom_error_message=error_message;
						custom_error_code="error";
						if(reader.isAlive())
						{
							reader.interrupt();
						}
					}
				}
				catch(Exception exc2)
				{
					exc2.printStackTrace();
				}
			}
			if(remove){
				// After a normal exit, the reader is given up to the timeout to finish, so
				// commandOutput is complete before returning.
				reader.join(timeout*1000L);
			}
			try{
				if(p!=null){
					p.destroy();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			process_mem.remove(String.valueOf(resourceid));
			collection_exit[0]=System.currentTimeMillis();
		}
		catch(Exception e)
		{
			// If the process cannot start, the exit code stays 1 and only the end time is set.
			collection_exit[0]=System.currentTimeMillis();
			AMLog.fatal("For some reason the script "+filename+" cannot be executed...Check the timeout value.");
			e.printStackTrace();
		}
		return collection_exit;
	}

	/**
	 * Closes the result set if it is not null and prints any close error.
	 */
	public static void closeResultSet(ResultSet rs)
	{
		try
		{
			if(rs!=null)
	        {
	            rs.close();
	        }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
	}
	/**
	 * Chooses the text to parse. With a non-empty output table, it takes the value under the key
	 * named by "rawCommand" (no file) or "command" (file), and returns early when "command" or its
	 * value is missing. With an empty output table, it falls back to commandOutput or the local
	 * file. outputParser then fills the returned map.
	 */
	protected HashMap properties_fileparser(File opfile, char delimiter, String filecontent, int resourceid, Hashtable output,String resourcetype,int baseid,Properties oldmos)
	{
		AMLog.info("Script DC :inside properties_fileparser() method.. for resourceid: " +resourceid);
		AMConnectionPool.getInstance();
		HashMap toreturn = new HashMap();
		String mode="";
		if(output!=null && output.get("mode")!=null){
			mode = (String)output.get("mode");
		}
		// The map has a "mode" entry even when nothing else is parsed.
		toreturn.put("mode",mode);
		StringBuffer sbf = new StringBuffer();
		String outputforcommand = "";
		if(opfile == null && String.valueOf(opfile).equals(""))
		{
			AMLog.debug("ouput filename is not specified for resourceId::"+resourceid);
		}
		else
		{
			if(output !=null && output.size() >0){
		        try
		        {
		        	String command=  (String)output.get("command");
		        	String rawCommand=  (String)output.get("rawCommand");
		        	AMLog.info("Script DC : command::"+command+" for resourceid: " +resourceid);
		        	if(command==null || output == null || output.get(command) == null){
		        		AMLog.debug("Script DC : ouput file is Empty for resourceId::"+resourceid);
		        		return toreturn;
		        	}

		        	if(!isFile)
		        	{
		        		outputforcommand = String.valueOf(output.get(rawCommand));
		        	}
		        	else
		        	{
		        		outputforcommand = String.valueOf(output.get(command));
		        	}
		        }
		        catch(Exception ex)
		        {
		        	ex.printStackTrace();
		        	AMLog.fatal("Script DC : Exception while getting outputforcommand for resourceId::"+resourceid+" :: "+ex);
		        }
			}
	        else
	        {
	        	AMLog.info("Script DC : output hashtable is empty for resourceId::"+resourceid);
	        	if(!isFile)
	        	{
	        		outputforcommand = commandOutput;
	        	}
	        	else
	        	{
	        		outputforcommand = readLocalFile();
	        	}
	        }

	        outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
		}
		filecontent = sbf.toString();
		return toreturn;
	}
	
	/**
	 * Reads the output file in UTF-8, or in the configured WMI encoding, strips a leading byte
	 * order mark character from each line and joins the lines with "\n". A missing or unreadable
	 * file sets the error fields and alertException, and whatever was read is returned.
	 */
	private String readLocalFile()
	{
		StringBuilder outputforcommand = new StringBuilder();
        BufferedReader buf_reader = null;
		try
		{
	        String code = "UTF-8";
	        if(Constants.isWMIEncoding)
	        {
	     	   code = Constants.getWmiEncoding();
	        }
	        else
	        {
	     	   code = "UTF-8";
	        }
           InputStreamReader isr = new InputStreamReader(new FileInputStream (opfile), code);
           buf_reader = new BufferedReader(isr);
		   String line = null;
		   while ((line=buf_reader.readLine())!=null){
				//Skip a leading byte order mark
	        	    if(line.startsWith("\uFEFF"))
	        	    {
	        	    	line = line.substring(1); 
				}
		   	outputforcommand.append(line).append("\n");
        }
	   }catch(Exception e){
			e.printStackTrace();
			if (e instanceof FileNotFoundException){
				this.error_message= FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
				this.custom_error_message="am.scriptmonitor.outputfilenotpresent.text";
				this.custom_error_code="error";
			}else if (e instanceof IOException){
				this.error_message= FormatUtil.getString("am.scriptmonitor.opfilereaderror.text");
				this.custom_error_message="am.scriptmonitor.opfilereaderror.text";
				this.custom_error_code="error";
			}
			this.alertException = "Expected output file is missing";
		}
	   finally{
		if(buf_reader!=null){
         		try{
            			buf_reader.close();
         		}
         		catch(IOException e){
            			e.printStackTrace();
			}
  	     }
	   }
		AMLog.logCustommonitors("Script/Custom: Local File Content:"+resourceid+outputforcommand);
		return outputforcommand.toString();
	}
	/**
	 * Parses with monType set to a single space, which matches none of the type-specific branches.
	 */
	private void outputParser(String outputforcommand, HashMap toreturn,StringBuffer sbf, char delimiter, int baseid,int resourceid,Properties oldmos) 
	{
		outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, " ");
	}
	/**
	 * Parses the output into tables, child resources and delimiter separated attribute values.
	 *
	 * @param outputforcommand
	 * @param toreturn
	 * @param sbf
	 * @param delimiter
	 * @param baseid
	 * @param resourceid
	 * @param oldmos
	 * @param monType
	 */
	protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos,String monType) 
	{
		// Reads the output line by line. A line containing "<--table" and "starts-->" opens a
		// table: known tables go to parseTable, which consumes lines up to the end marker, and
		// unknown ones are skipped up to their end marker. A "<--childresource ... starts-->" line
		// goes to parseAndAddChildResource. Any other non-blank line is split at its first
		// delimiter: with ':', "cpu : 42 : x" stores "cpu" with the value "42 : x".
		AMConnectionPool.getInstance();
		PreparedStatement psQuery = null;
		StringTokenizer newliner = new StringTokenizer(outputforcommand, "\n");
        String line = null;
		int count = 0;
		String tablename = "ll";
		ArrayList tablenames = null;
		// Custom types with a base type take their table list from configuration; the rest read
		// AM_SCRIPT_TABLES for both the resource id and the base id.
		if(baseid!=-1 && amcreated.equals("YES") && !monType.equals("QueryMonitor")) {
			tablenames= getTablesForConfMonitors(monType);
		} else {
			tablenames = getTables(resourceid,baseid);
		}
		Properties tableerror = new Properties();
		
		// Every table starts as TOVALIDATE; parseTable moves seen tables to STARTED and then
		// COMPLETED. updateTableErrors writes these states, so tables missing from the output keep
		// TOVALIDATE.
		for(int i=0;i<tablenames.size();i++) {
			tableerror.setProperty((String)tablenames.get(i), "TOVALIDATE");
		}
		boolean hackForDataStoreDisk = false;
		Hashtable<String, ArrayList<String>> newDSvsDiskMap = new Hashtable<String, ArrayList<String>>();
            while(newliner.hasMoreTokens()){
				line = newliner.nextToken();
				boolean table_present=false;
				if (line.indexOf("<--table") !=-1 && line.indexOf("starts-->") != -1) {
					count++;
					String tname = getTablename(line);
					// An exact trimmed name match comes first. A name containing
					// "DataStoreVsDisk:" is accepted at the first table that does not match it.
					// With no configured tables, every table block is skipped.
					for(int i=0;i<tablenames.size();i++) {
						if(tname.trim().equals(((String)tablenames.get(i)).trim())) {
							tablename = ((String)tablenames.get(i)).trim();
							table_present=true;
							tableerror.setProperty(tname, "STARTED");
							break;
						}
						else if(tname.indexOf("DataStoreVsDisk:")!=-1)
						{
							hackForDataStoreDisk = true;
							table_present = true;
							tablename = tname;
							tableerror.setProperty(tname, "STARTED");
							break;
						}
						else
						{
							if(i==tablenames.size()-1) {
								AMLog.debug("No such table described to be monitored by the user");
								table_present=false; 
							}
						}
					}
					if (table_present) {
						int tableid = -1;
						ResultSet atname_rs = null; 
						ResultSet table_rs = null;
						try{
							// Tables may belong to the resource itself or to its base id
							String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+") AND TABLENAME=?";
							if(baseid!=-1 && !monType.equals("QueryMonitor")) {
								qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid+" AND TABLENAME=?";
							}
							psQuery = AMConnectionPool.getPreparedStatement(qry);
							psQuery.setString(1, tablename);
							table_rs = AMConnectionPool.executeQuery(psQuery);
							String primary_column = "";
							String coldelimiter = " ";
							// If the table has no definition row, tableid stays -1 and the
							// attribute query returns nothing.
							if (table_rs.next()) {
								tableid = table_rs.getInt("TABLEID");
								primary_column = table_rs.getString("PRIMARY_COLUMN");
								coldelimiter = table_rs.getString("COL_DELIMITER");
							}
							atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
							ArrayList string_headers = new ArrayList();
							ArrayList numeric_headers = new ArrayList();
							ArrayList monitoredattributes = new ArrayList();
							// parseTable reads this list by position: index 0 is the primary
							// column specification, 1 the string headers and 2 the numeric
							// headers.
							monitoredattributes.add(primary_column);
							int healthid = -1;
							String availid = "-1";
							HashMap atnameidmap = new HashMap();
							while (atname_rs.next()) {
								// Attribute TYPE 0 or 8 is numeric, 3 is string, 2 is the row
								// health attribute and 1 the row availability attribute. Every
								// attribute also goes into the name-to-id map.
								if (atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("8")){//No I18N
									numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
								}
								else if (atname_rs.getString("TYPE").equals("3")){
									string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
								}
								else if (atname_rs.getString("TYPE").equals("2")) {
									healthid = atname_rs.getInt("ATTRIBUTEID");
								} else if (atname_rs.getString("TYPE").equals("1")) {
									availid = atname_rs.getString("ATTRIBUTEID");
								}
								atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"), atname_rs.getString("ATTRIBUTEID"));
							}
							monitoredattributes.add(string_headers);
							monitoredattributes.add(numeric_headers);
							parseTable(newliner, monitoredattributes, tablename, resourceid, atnameidmap, healthid, tableid,availid,coldelimiter,tableerror,oldmos,monType,baseid,hackForDataStoreDisk,newDSvsDiskMap);
							// continue keeps the table's lines out of scalar parsing; the finally
							// block still closes the statements.
							continue;
						}catch(Exception exc){
							exc.printStackTrace();
						}
						finally{
							AMConnectionPool.closeStatement(atname_rs);
							AMConnectionPool.closeStatement(table_rs);
							AMConnectionPool.closePreparedStatement(psQuery);
						}
					} else {
						// Skip the rows of a table that is not monitored
						while(newliner.hasMoreTokens()) {
							line = newliner.nextToken();
							if (line.indexOf("<--table") !=-1 && line.indexOf("ends-->") != -1) {
								break;
							}
						}
						continue;
					}
				}
				else if(line.indexOf("<--childresource") !=-1 && line.indexOf("starts-->") != -1) {
					HashMap mondescmap = new HashMap();
					mondescmap.put("parentbaseid",baseid);
					mondescmap.put("parenttype",monType);
					mondescmap.put("parentid",resourceid);
					parseAndAddChildResource(newliner,line,mondescmap);
					continue;
				}
				// sbf receives each raw line before the byte order mark is stripped.
				sbf.append(line);
				if(line.trim().equals("")){
					continue;
				}
				// superTrim removes a UTF-8 byte order mark that was read as Latin-1 text.
				line = superTrim(line);	
				
                StringTokenizer st = new StringTokenizer(line, String.valueOf(delimiter));
                try{
			// Lines without the delimiter, or with nothing after the first one (such as "cpu:"
			// with ':'), store nothing.
			if(st.hasMoreTokens() && (line.indexOf(delimiter)!=-1)){
                		String att = st.nextToken().trim();
                		if(st.hasMoreTokens()){
                    		String val = line.substring(line.indexOf(delimiter) + 1).trim();
	    				toreturn.put(att,val);
               			}
			}
                }catch(NoSuchElementException nse){
                	AMLog.fatal(" 1. NoSuchElementException Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
		}
		catch(NullPointerException exc){
                	AMLog.fatal(" 2. NullPointerException Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
			exc.printStackTrace();
		}catch(Exception exc1){
                	AMLog.fatal(" 3. Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
			exc1.printStackTrace();
		}
                sbf.append('\n');
            }
           // The datastore-to-disk mapping is reconciled once, after all tables have been parsed.
           if(hackForDataStoreDisk)
           {
        	   handleDataStoreVsDiskRelation(resourceid,newDSvsDiskMap);
           }
           // With a base type, table states are saved under the base id only for non-custom types
           // (amcreated "NO"); otherwise they are saved under the resource id.
           if(baseid!=-1 && !monType.equals("QueryMonitor")) {
			if(baseid!=-1 && "NO".equals(amcreated)) {
				updateTableErrors(tableerror, baseid, tablenames);
			}
		} else {
			updateTableErrors(tableerror, resourceid, tablenames);
		}
	}
	/**
	 * Adds the child resources from an output block without discovery callbacks.
	 */
	public void parseAndAddChildResource(StringTokenizer confoutput, String currentline,HashMap parentdescmap)
	{
		parseAndAddChildResource(confoutput, currentline, parentdescmap, null);
	}

	/**
	 * Same parsing, with discovery properties so each virtual machine child is passed to the
	 * discovery object.
	 */
	public void addSelectedVMS(StringTokenizer confoutput, String currentline, HashMap parentdescmap, Properties discProps){
		parseAndAddChildResource(confoutput, currentline, parentdescmap, discProps);
	}

	/**
	 * Reads one child resource block. A line starting "resource name|" (any case) is a header of
	 * '|'-separated columns; later lines map to it by position, and a line without '|' is a bare
	 * monitor name. Each row either refreshes an existing child found by getChildMonitorResourceId
	 * or creates one with its script args, dependencies and a scheduled key-value collector. The
	 * end marker stops the loop. A failed type lookup returns before any row is read.
	 */
	protected void parseAndAddChildResource(StringTokenizer confoutput,String currentline,HashMap parentdescmap, Properties discProps)
	{// code added for VMDiscovery Purpose
		boolean isChildArgInserted = false;
		String childmonitortype = null;
		String parentmonitortype = null;
		String monitorname = null;
		String displayname = null;
		int poll_interval = -1;
		int baseid = -1;
		ResultSet basetypedescset = null;
		String delimiter = null;
		String amcreated = null;
		String dctype = null;
		String dcclass = null;
		String basetype = null;
		int childresourceid = -1;
		int parentid = -1;
		ResultSet parentdescset = null;
		PreparedStatement psQuery = null;
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();


		try
		{
			AMManagedObjectDao.getAMManagedObjectDao();
			// For example, '<--childresource "Foo" starts-->' gives the child type Foo.
			childmonitortype = getChildMonitorType(currentline);
			parentid = ((Integer)parentdescmap.get("parentid")).intValue();
			parentmonitortype = (String)parentdescmap.get("parenttype");
			AMLog.debug(" [amscript] childmonitortype:"+childmonitortype+", parentid: "+parentid);
			// Children inherit the parent's poll interval from AM_ScriptArgs unless their type
			// sets one below.
			String parentdescqry = "select * from AM_ScriptArgs where resourceid="+parentid;
			parentdescset = AMConnectionPool.executeQueryStmt(parentdescqry);
			if(parentdescset.next())
			{
				poll_interval = parentdescset.getInt("pollinterval");
			}
			// Four child types get a fixed poll of 3600 s, and three others 15*60 = 900 s.
			if (childmonitortype.equals("AzureStorageAccount") || childmonitortype.equals("AzurePremiumStorageAccount")
					|| childmonitortype.equals("AzureDNSZone") || childmonitortype.equals("AzurePrivateDNSZone")) {
				poll_interval = 3600;
			} else if (childmonitortype.equals("ExchangeOnline") || childmonitortype.equals("SharepointOnline") || childmonitortype.equals("SkypeForBusinessOnline")) {
				poll_interval = 15*60; // Default polling interval would be 15 minutes
			}
			// The base type row supplies the child's type id, delimiter and collector settings.
			String basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME=?";
			psQuery = AMConnectionPool.getPreparedStatement(basetypeqry);
			psQuery.setString(1,childmonitortype);
			basetypedescset = AMConnectionPool.executeQuery(psQuery);
			if(basetypedescset.next())
			{
				baseid = basetypedescset.getInt("TYPEID");
				delimiter = basetypedescset.getString("OPDELIMITER");
				amcreated = basetypedescset.getString("AMCREATED");
				dctype = basetypedescset.getString("DCTYPE");
				dcclass = basetypedescset.getString("DCCLASS");
				basetype = basetypedescset.getString("BASETYPE");
			}

			// The parent type is recorded on the child type in AM_MONITOR_TYPES.
			String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
			psQuery = AMConnectionPool.getPreparedStatement(updateParentType);
			psQuery.setString(1, parentmonitortype);
			psQuery.setString(2,childmonitortype);

			psQuery.executeUpdate();

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AMLog.fatal("Unable to add child resources for type "+childmonitortype);
			return;
		}
		finally
		{
			AMConnectionPool.closeStatement(parentdescset);
			AMConnectionPool.closeStatement(basetypedescset);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		// The header and argument maps live for the whole block, so every row maps to the one
		// header. Argument values are overwritten row by row.
		HashMap<String, String> argvalues = new HashMap<String, String>();
		ArrayList tokenList = new ArrayList();
		HashMap columnHeader = new HashMap();
		monitorloop :
			while(confoutput.hasMoreTokens())
			{
				try
				{
					monitorname = null;
					String newLine = ((String)confoutput.nextToken()).trim();
					StringTokenizer monitorDetails = new StringTokenizer(newLine,"|");
					// A line without '|', including the end marker, is taken as a bare name, and
					// the display name equals it.
					if(monitorDetails.countTokens()==1)
					{
						monitorname = newLine;
						displayname = monitorname;
					}
					else
					{
						if(newLine.toLowerCase().startsWith("resource name|"))
						{
							while(monitorDetails.hasMoreTokens())
							{
								String currentToken = ((String)monitorDetails.nextToken()).trim();
								tokenList.add(currentToken);
								// The "@Argument-" prefix is 10 characters long, so
								// "@Argument-host" declares the argument "host".
								if(currentToken.startsWith("@Argument-"))
								{
									int endIndex=10;
									argvalues.put(currentToken.substring(endIndex, currentToken.length()),"");
								}
							}
							columnHeader.put(childmonitortype, tokenList);
							continue monitorloop;
						}
						else
						{
							int ct =0;
							while(monitorDetails.hasMoreTokens())
							{
								// Columns are matched to the header by index, so a row with more
								// columns than the header throws and is skipped by the row's
								// catch.
								String columnHeading = (String) tokenList.get(ct);
								String currentToken = ((String)monitorDetails.nextToken()).trim();                                
								if(columnHeading.startsWith("@Argument-"))
								{
									int endIndex=10;
									argvalues.put(columnHeading.substring(endIndex, columnHeading.length()),currentToken);
								}
								else if(columnHeading.startsWith("@Attribute-"))
								{
									// The "@Attribute-" prefix is 11 characters long, so
									// "@Attribute-700" stores the cell under attribute id 700.
									int endIndex=11;
									String attributeId = columnHeading.substring(endIndex, columnHeading.length());
									attriValueProp.setProperty(attributeId, currentToken); //Added to fetch the attributes.
								}
								else if(columnHeading.equalsIgnoreCase("resource name"))
								{
									monitorname = currentToken;
									displayname = monitorname;
								}
								else if(columnHeading.equalsIgnoreCase("display name"))
								{
									displayname = currentToken;
								}
								else if(columnHeading.equalsIgnoreCase("monitor vms"))
								{
									if(currentToken.equalsIgnoreCase("False"))
									{
										monitorVMs = false;
									}
								}
								else if(columnHeading.equalsIgnoreCase("Manage Child"))
								{
									if(currentToken.equalsIgnoreCase("False"))
									{
										manageChild = false;
									}
									else
									{
										manageChild = true;
									}
								}
								else if(columnHeading.equalsIgnoreCase("Availability"))
								{
									// An Availability cell of 0 is stored as status "1", and any
									// other value as "0".
									if(currentToken.equals("0"))
									{
										availStatus = "1";
									}
									else
									{
										availStatus = "0";
									}
								}
								else if (columnHeading.equalsIgnoreCase("RCA Message"))
								{
									rcaMessage = currentToken;
								}
								ct++;
							}
						}
					}                    
					// The end marker of the child resource block stops the parsing
					if(monitorname.indexOf("<--childresource")!=-1 && monitorname.indexOf("ends-->")!=-1)
					{
						break monitorloop;
					}
					// Configuration monitor types look up an existing child by its argument
					// values; other types look it up by name. A row with no name fails here and is
					// skipped by the catch.
					boolean isConf = ConfMonitorConfiguration.getInstance().isConfMonitor(childmonitortype);
					if(isConf){
						Properties argsprops = new Properties();
						argsprops.putAll(argvalues);
						childresourceid = getChildMonitorResourceId(monitorname,childmonitortype,parentid,displayname,argsprops,isConf);
					}
					else
					{
						childresourceid = getChildMonitorResourceId(monitorname,childmonitortype,parentid,displayname);
					}
					// An existing child is refreshed rather than created: managed or unmanaged as
					// the columns ask, and passed to discovery when discovery properties are
					// given.
					if(childresourceid!=-1)
					{                        
						if(manageChild != null && manageChild && DataCollectionControllerUtil.isUnManaged(String.valueOf(childresourceid)))
						{
							DataCollectionControllerUtil.updateManageMonitors(null,childresourceid+""); 
							DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
							DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
						}
						// After one child is unmanaged, manageChild is set to true, so later rows
						// in the block are not unmanaged by the same flag.
						if(manageChild != null && !manageChild && !DBUtil.isUnManaged(String.valueOf(childresourceid)))
						{
							DataCollectionControllerUtil.updateUnManageMonitors(null,childresourceid+"");
							DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
							DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
							manageChild = true;
						}
						if(!monitorVMs && DBUtil.isUnManaged(String.valueOf(childresourceid))){							
							ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
						}
						if(discProps != null) // this block will be executed only in case of ADDM VM discovery
						{
							AMLog.logDiscoveryInfo("Already added==> Virtual Machines VIA ADDM Discovery."+displayname +" UUID:"+ monitorname+" VMResID:"+childresourceid);
							String esxHostName = discProps.getProperty("esxHostName");
							Map vmMap = new HashMap();
							vmMap.put("vmResId",childresourceid);                                    
							vmMap.put("monitorName",monitorname);
							vmMap.put("deviceDisplayName", displayname);
							vmMap.put("esxHostName",esxHostName);

							vmMap.put("isNew",""+false);
							vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
							vmMap.put("parentid",discProps.get("parentid")); //Adding ADDM parentId details to vmMap
							if(discProps.get("vmDiscInstance") != null){
								ADDMVMDiscovery vmDisc = (ADDMVMDiscovery)discProps.get("vmDiscInstance");
								vmDisc.setVMDetMap(vmMap);
							}else if(discProps.get("discUtilInstance") != null){
								DiscoveryUtil discUtil = (DiscoveryUtil)discProps.get("discUtilInstance");
								vmMap.put("discoveryID",discProps.get("discoveryID"));//adding discoveryID to vmMap
								discUtil.insertVMEntriesForADDM(vmMap);
							}
						}
						continue monitorloop;
					}
					// Creates the child managed object under the parent; a result of 0 or less is
					// checked after the edition-specific mapping.
					childresourceid = NewMonitorUtil.mocreate(displayname,monitorname,childmonitortype,parentid,2); // Creation of childmo

					// Code for VMDiscovery process.
					if(discProps != null) // this block will be executed only in case of ADDM VM discovery
					{
                    AMLog.logDiscoveryInfo("Adding Virtual Machines VIA ADDM Discovery."+displayname +" UUID:"+ monitorname+" VMResID:"+childresourceid);
				    Map vmMap = new HashMap();
					String esxHostName = discProps.getProperty("esxHostName");
					 vmMap.put("vmResId",childresourceid);
					 vmMap.put("monitorName",monitorname);
					 vmMap.put("deviceDisplayName",displayname);
					 vmMap.put("esxHostName",esxHostName);
					 vmMap.put("isNew",""+true);
					 vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
					 vmMap.put("parentid",discProps.get("parentid")); //Adding ADDM parentId details to vmMap
					 if(discProps.get("vmDiscInstance") != null){
						 ADDMVMDiscovery vmDisc = (ADDMVMDiscovery)discProps.get("vmDiscInstance");
						 vmDisc.setVMDetMap(vmMap);
					 }else if(discProps.get("discUtilInstance") != null){
						 DiscoveryUtil discUtil = (DiscoveryUtil)discProps.get("discUtilInstance");
						 vmMap.put("discoveryID",discProps.get("discoveryID"));//adding discoveryID to vmMap
						 discUtil.insertVMEntriesForADDM(vmMap);
					 }
				 }
					// Added the following code to log the details in the appmanager output log file
					else
					{
						AMLog.debug("[amscript] displayname:"+displayname +", monitorname: "+ monitorname+", childresourceid: "+childresourceid);
					}

					// When EnterpriseUtil.isIt360MSPEdition is set, virtual machine children are
					// also mapped under the site that holds the parent. siteId stays "-1" when no
					// site row is found.
					if (EnterpriseUtil.isIt360MSPEdition && childmonitortype.equals("VirtualMachine")) {
						ResultSet hasChildrenRes = null;
						PreparedStatement sitePs = null;
						try {
							String siteId = "-1";
							// the site that holds the parent
							sitePs = AMConnectionPool.getPreparedStatement("select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID=?");
							sitePs.setInt(1, parentid);
							hasChildrenRes = AMConnectionPool.executeQuery(sitePs);
							if (hasChildrenRes.next()) {
								siteId = hasChildrenRes.getString("SITEID");
							}
							AMLog.debug("[amscript] siteId: "+siteId);
							DBUtil.insertParentChildMapper(Integer.parseInt(siteId), childresourceid);
						} catch(Exception ex) {
							AMLog.debug("Error in amscriptdatacollector: " + ex.getMessage());
						} finally {
							if(hasChildrenRes != null) {
								hasChildrenRes.close();
							}
							AMConnectionPool.closePreparedStatement(sitePs);
						}
					}

					if(childresourceid<=0)
					{
						AMLog.debug("Unable to add child resource "+monitorname+" for type "+childmonitortype);
						continue monitorloop;
					}

					// When a row says not to monitor virtual machines, the new child is unmanaged
					// at once and listed as an unmanaged child.
					if(!monitorVMs){
						DataCollectionControllerUtil.updateUnManageMonitors(null,childresourceid+"");
						ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
					}

					if(manageChild != null && !manageChild && !DBUtil.isUnManaged(String.valueOf(childresourceid)))
					{
						DataCollectionControllerUtil.updateUnManageMonitors(null,childresourceid+"");
						DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
						DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
						manageChild = true;
					}

					// Children with DCSTARTED 5 get no availability update; others get one only
					// when managed, or when virtual machines are not monitored and the child is
					// not under maintenance.
					if(DBUtil.getDCStarted(childresourceid) != 5) {
						if(!DBUtil.isUnManaged(String.valueOf(childresourceid)) || (!monitorVMs && !DataCollectionControllerUtil.underMaintenance(childresourceid))) {
							updatechildAvailability(childmonitortype, Integer.toString(childresourceid));
						}
					}

					displayNameMap.put(childresourceid,displayname);

					// Argument values go into the child's arguments. Without them, base types that
					// use consecutive poll counts get one inserted.
					if(argvalues!=null && !(argvalues.isEmpty()))
					{
						isChildArgInserted = NewMonitorUtil.insertChildArgument(baseid,childmonitortype,childresourceid,argvalues);
					} else if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(baseid)){
						ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(baseid, childresourceid);
					}
					//Added to fetch the attributes.
					if(!(attriValueProp.isEmpty()))
					{
						NewMonitorUtil.insertChildAttributes(attriValueProp,childresourceid);
						attriValueProp.clear();
					}
					// Dependency addition
					if(!parentmonitortype.equals(childmonitortype)){
						adder.addDependentAttributes(parentid,childresourceid);
					}
					ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(childresourceid);//This will associate the existing fault template/action profile to monitor template
					if(parentmonitortype.equals(childmonitortype))
					{
						int healthId = Integer.parseInt(AMAttributesCache.getHealthId(childmonitortype));
						String queryToInsertRCMapper = "insert into AM_RCAMAPPER values("+parentid+","+healthId+","+childresourceid+","+healthId+");";
						AMLog.debug("AMScriptDataCollector : parseandaddchildresources : Insert Query to add entry in RCAMapper : "+queryToInsertRCMapper);
						AMConnectionPool.executeUpdateStmt(queryToInsertRCMapper);
					}

					try{
						DBUtil.insertParentChildMapper(parentid,childresourceid);
					}catch(Exception ee){
						ee.printStackTrace();
					}

					// The child's script args row takes its name, the base type delimiter, a 120 s
					// timeout, its display name and the inherited poll interval; the remaining
					// columns are empty.
					PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid," +
							"scriptname," +
							"arguements," +
							"opfile," +
							"opdelimiter," +
							"timeout," +
							"mode," +
							"displayname," +
							"pollinterval," +
							"serversite," +
							"executiondirectory," +
							"serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
					ps.setInt(1,childresourceid);
					ps.setString(2,monitorname);
					ps.setString(3,"");
					ps.setString(4,"");
					ps.setString(5,delimiter);
					ps.setInt(6,120);
					ps.setString(7,"");
					ps.setString(8,displayname);
					ps.setInt(9,poll_interval);
					ps.setString(10,"");
					ps.setString(11,"");
					ps.setString(12,"");

					ps.executeUpdate();
					ps.close();

					adder.addInterDependentAttributes(childresourceid);
					// When the child type belongs to a resource group and a managed object of that
					// group exists, the child's attributes are made dependents of the first such
					// object.
					String qry="select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
					java.sql.ResultSet rs=null;
					java.sql.ResultSet rs1=null;

					try
					{
						psQuery = AMConnectionPool.getPreparedStatement(qry);
						psQuery.setString(1,childmonitortype);
						rs=AMConnectionPool.executeQuery(psQuery);
						if(rs.next())
						{
							String group=rs.getString(1);
							if(group!=null)
							{
								qry="select resourceid from AM_ManagedObject where type=?";
								psQuery = AMConnectionPool.getPreparedStatement(qry);
								psQuery.setString(1,group);
								rs1=AMConnectionPool.executeQuery(psQuery);
								if(rs1.next())
								{
									int resid=rs1.getInt(1);
									adder.addDependentAttributes(resid,childresourceid);
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					} 
					finally
					{
						AMConnectionPool.closeStatement(rs);
						AMConnectionPool.closeStatement(rs1);
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					// Virtual machine children are also added to the parent's higher-level group
					// when one exists.
					if("VirtualMachine".equals(childmonitortype))
					{
						associateVMforVC(parentid,childresourceid);
					}

					//Datacollection triggering

					AM_KeyValueDataCollector amkv = null;
					// Collection is triggered at once: a key-value collector is scheduled now, on
					// the MQSeries scheduler for WebsphereMQ and on KeyValue_Monitor otherwise,
					// and registered where getData looks collectors up.
					Properties p = DataCollectionControllerUtil.getAttributeProps(childmonitortype);
					Properties args = new Properties();  
					args.putAll(argvalues);
					DifferentialPollingUtil.handlePerformanceDataCollection(childmonitortype, childresourceid, false, args);
					amkv = new AM_KeyValueDataCollector(String.valueOf(childresourceid),displayname,childmonitortype,basetype,baseid,p,amcreated,dcclass,dctype,2);
					if(childmonitortype != null && childmonitortype.equals("WebsphereMQ"))
					{
						Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
					}
					else
					{
						Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
					}

					AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);

					AMLog.debug("Datacollection Triggering completed");
					AMLog.debug("[IT360-MSP CHILD SITE MAPPING]childresourceid "+ childresourceid+" monitor name "+ monitorname+" monitor type "+childmonitortype +" parentId "+ parentid);
					// For the same edition flag, the child is also mapped under the parent's site
					// with an explicit relationship id, and the addition is logged.
					if(EnterpriseUtil.isIt360MSPEdition && parentid > 0 && childresourceid > 0) {
						ResultSet resultSet = null;
						try {
							String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = "+parentid;
							resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
							int siteId = -1;
							if(resultSet != null && resultSet.next()) {
								siteId = resultSet.getInt("SITEID");
							}
							if(siteId > 0){
								int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER","RELATIONSHIPID");
								String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextId+","+siteId+","+childresourceid+")";
								AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);		
								AppManagerUtil.logChildMOAddition(Integer.toString(childresourceid), Integer.toString(siteId));
									
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							AMConnectionPool.closeStatement(resultSet);
						}
					}
					// Writes an audit entry for the added child with the parent and child type and
					// the child id.
					if(isChildArgInserted || childresourceid != -1){
						AuditUtil audit = new AuditUtil();
						audit.addChangestoAudit(182, Long.valueOf(childresourceid).longValue(), "am.audit.addmonitor.desc" , new String[]{" "+parentmonitortype+" ("+childmonitortype+", "+childresourceid+")"}, System.currentTimeMillis());
					}

				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					AMLog.fatal("Unable to parse and add the resource "+monitorname+" for type "+childmonitortype);
				}
			}//monitorloop

	}
	/**
	 * Looks up an existing child without configuration monitor rules: by upper-cased name and
	 * type.
	 */
	private int getChildMonitorResourceId(String childresourcename, String childresourcetype, int parentid, String newDisplayname)
	{
		return getChildMonitorResourceId(childresourcename, childresourcetype, parentid, newDisplayname, null,false);
	}
 
	/** This method is used to get the resourceID for the Child monitor to associate with the parent monitor.
	 * @param childresourcename Name of the Child monitor.
	 * @param childresourcetype Type of Child monitor.
	 * @param parentid The ResourceID of the Parent Monitor.
	 * @param newDisplayname Display name of the Child monitor.
	 * @param argsprops Properties used to look up an existing child monitor by its unique parameters.
	 * @param isConfMonitor true if the childmonitor is Configuration Monitor
	 * @return the ResourceID of Child Monitor.
	 */
	private int getChildMonitorResourceId(String childresourcename,String childresourcetype,int parentid,String newDisplayname,Properties argsprops,boolean isConfMonitor)
	{
		// Returns -1 when no existing child matches. Configuration types with unique parameters
		// use NewMonitorUtil.checkIfMonitorAlreadyExists, other configuration types look up by
		// name under this parent, and all remaining types look up by name and type across every
		// parent. A found child gets its display name synchronized, its pending availability and
		// attribute values applied, and its virtual machine association checked.
		ResultSet checkmonitorset=null;
		PreparedStatement ps=null;
		int childId=-1;
		boolean checkIfExist=false;
		boolean uniqueExist=false;
		try
		{
		      if(isConfMonitor && null != argsprops)
		      {
			  ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(childresourcetype);
			  if(null != uniqueParams && !uniqueParams.isEmpty())
			  {
				  uniqueExist = true;
			  }
		      }
		      // checking for already existing monitors
		      if(uniqueExist)
		      {
			  // When a match is found, the existing id is returned through the EXISTING-RESID
			  // entry of argsprops.
			  checkIfExist = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, childresourcetype, false, true, parentid, false);
			  if(checkIfExist)
			  {
				  childId = Integer.parseInt(argsprops.getProperty("EXISTING-RESID"));
			  }
		      }
		      else if(isConfMonitor)
		      {
			  String checkquery = "select RESOURCEID from AM_ManagedObject join AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID=? and RESOURCENAME=? and TYPE=?";
			  ps=AMConnectionPool.getPreparedStatement(checkquery);
			  ps.setInt(1, parentid);
			  ps.setString(2, childresourcename);
			  ps.setString(3,childresourcetype);
			  checkmonitorset=ps.executeQuery();
			  if(checkmonitorset.next())
			  {
				  childId=checkmonitorset.getInt("RESOURCEID");
				  AMLog.info("AMScriptDataCollector :: Parent ResourceID  : "+parentid + " and Existing Child Monitor ResourceID is : "+childId);
			  }
		      }
		      else
		      {
			  String checkquery="select RESOURCEID from AM_ManagedObject  where Upper(RESOURCENAME)=? and TYPE=?";
			  PreparedStatement pss = AMConnectionPool.getConnection().prepareStatement(checkquery);
			  pss.setString(1,childresourcename.toUpperCase());
			  pss.setString(2,childresourcetype);
			  checkmonitorset=pss.executeQuery();
			  if(checkmonitorset.next())
			  {
				  childId=checkmonitorset.getInt(1);
			  }
		      }
		      // end of checking for already existing monitors
		      
		      if(childId!=-1)
		      {
			  // The display name cache is loaded from the database on first sight. A name change
			  // is written only when it differs: cached "db1" with the new "db1-prod" updates both
			  // tables and reloads the cache.
			  if(displayNameMap == null || displayNameMap.get(childId) == null) {
				  loadDisplayName(childId , newDisplayname);
			  }
			  
			  if(displayNameMap != null && displayNameMap.get(childId) != null)
			  {
				  String oldDisplayName = (String) displayNameMap.get(childId);
				  if(!oldDisplayName.equals(newDisplayname))
				  {
					  changeDisplayName(childId , newDisplayname);
					  loadDisplayName(childId , newDisplayname);
				  }
			  }
			  if(DBUtil.getDCStarted(childId) != 5 && (!DBUtil.isUnManaged(String.valueOf(childId)) || !monitorVMs && !DataCollectionControllerUtil.underMaintenance(childId)))
			  {
				  updatechildAvailability(childresourcetype,String.valueOf(childId));
			  }
			  
			  // store the attribute values collected for the child monitor
			  if(!attriValueProp.isEmpty())
			  {
				  NewMonitorUtil.insertChildAttributes(attriValueProp,childId);
				  attriValueProp.clear();
			  }
			  
			  // associate the virtual machine with its parent
			  if("VirtualMachine".equals(childresourcetype)){
				  associateVMforVC(parentid,childId);
			  }
		      }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{	
			AMConnectionPool.closeStatement(checkmonitorset);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return childId;
	}
	
	/**
	 * Caches the current display name from the database for the child; nothing is cached when the
	 * row is missing.
	 */
	private void loadDisplayName(int childId , String displayName)
	{
		ResultSet rs = null;
		try
		{
			String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				displayNameMap.put(childId , rs.getString(1));
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{	
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	* Method getAvailabilityId.
	* Gets the AttributeID of availability for a resource type and caches the availability and health AttributeIDs.
	* @param resourcetype String
	* @return String
	*/
	public String getAvailabilityId(String resourcetype)
	{
		// A cache hit returns at once. On a miss, one query reads both the TYPE 1 (availability)
		// and TYPE 2 (health) ids and caches both, so healthKeys is filled after this call.
		// Returns null when the type has no availability attribute; nothing is cached then, and
		// the query runs again next time.
		String availabilityId = (String)availabilityKeys.get(resourcetype);
		PreparedStatement psQuery =null;
		if(availabilityId==null)
		{
			String qry ="select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
			ResultSet rs = null;
			try{	
					psQuery = AMConnectionPool.getPreparedStatement(qry);
					psQuery.setString(1,resourcetype);
					rs = AMConnectionPool.executeQuery(psQuery);
				while(rs.next()){
					String type = rs.getString(2);
					if(type.equals("1")){
						availabilityId = rs.getString(1);
						availabilityKeys.put(resourcetype,availabilityId);
					}else{
						healthKeys.put(resourcetype,rs.getString(1));
					}
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
				return availabilityId;
			}
			finally
			{
				try{
				AMConnectionPool.closeStatement(rs);
				}catch(Exception e){
					e.printStackTrace();
				}
				AMConnectionPool.closePreparedStatement( psQuery );
			}
		}
		return availabilityId;
	}
	/** This method is used to update the availability of a child monitor.
	 * @param childresourcetype type of the child monitor.
	 * @param childId ResourceID of the child monitor.
	 */
	private void updatechildAvailability(String childresourcetype,String childId)
	{

		// Acts only while a status is pending from the Availability column. The status and its RCA
		// message are applied to this child, then reset, so one row's status reaches at most one
		// child.
		try
		{
			if(!availStatus.equals("-1"))
			{
				thresholdobj=new AMThresholdApplier();
				String availabilityId = getAvailabilityId(childresourcetype);
				String healthId = (String)healthKeys.get(childresourcetype);
				long collectiontime = System.currentTimeMillis();
				thresholdobj.applyThreshold(Integer.parseInt(childId), Integer.parseInt(availabilityId), Integer.parseInt(availStatus), collectiontime,rcaMessage);
				availStatus="-1";
				rcaMessage = "";
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/** This method is used to change the display name of a monitor.
	 * @param childId ResourceID of the monitor.
	 * @param displayName New display name of the monitor.
	 */
	private void changeDisplayName(int childId , String displayName)
	{
		// Writes the new name to both AM_ManagedObject and AM_ScriptArgs. On a managed server, the
		// same two updates are also queued through EnterpriseUtil.addUpdateQueryToFile with the
		// escaped name.
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid =?");
			ps.setString( 1, displayName );
			ps.setInt( 2,childId );
			AMConnectionPool.executeUpdateStmt(ps);

			ps1 = AMConnectionPool.getPreparedStatement("update AM_ScriptArgs set displayname=? where resourceid =?");
			ps1.setString( 1, displayName );
			ps1.setInt( 2,childId );
			AMConnectionPool.executeUpdateStmt(ps1);
			
			displayName = VMReportUtilities.escape(displayName,true);
			AMLog.debug("New Displayname updated ="+displayName);
			if(EnterpriseUtil.isManagedServer()){
			    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set displayname=? where resourceid =?"
				    ,new String[]{displayName,String.valueOf(childId)},new String[]{"string","int"});
			    EnterpriseUtil.addUpdateQueryToFile("update AM_ScriptArgs set displayname=? where resourceid =?"
				    ,new String[]{displayName,String.valueOf(childId)},new String[]{"string","int"});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** This method is used to obtain the Child monitor type from the script output line.
	 * @param childtypeline Line which contain the type of Child monitor.
	 * @return type of Child monitor.
	 */
	private String getChildMonitorType(String childtypeline)
	{
		// Strips the markers, the keywords and the quotes: '<--childresource "Foo" ends-->' also
		// gives Foo.
		String toreturn=childtypeline.replaceFirst("<--","");
		toreturn=toreturn.replaceFirst("-->","");
		toreturn=toreturn.trim();
		toreturn=toreturn.replaceFirst("childresource","");
		toreturn=toreturn.replaceFirst("starts","");
		toreturn=toreturn.replaceFirst("ends","");
		toreturn=toreturn.trim();
		toreturn=toreturn.replaceFirst("\"","");
		toreturn=toreturn.replaceFirst("\"","");
		toreturn=toreturn.trim();
		return toreturn;
	}
	
	/**
	 * Writes each table's status to AM_SCRIPT_TABLES for the given script id; a table with no
	 * entry gets COMPLETED. Errors are printed, and the method returns true whatever happens.
	 */
	protected boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
	{
		boolean toreturn=true;
		AMConnectionPool.getInstance();
		PreparedStatement psQuery=null;
		try
		{
		   for(int i=0 ; i< tablenames.size() ; i++)
		   {
			String error = "COMPLETED";
			if(tableerror.getProperty((String)tablenames.get(i)) != null)
			{
				error = tableerror.getProperty((String)tablenames.get(i));
			}
			AMConnectionPool.closePreparedStatement(psQuery);
			psQuery = AMConnectionPool.getPreparedStatement( "update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID = ?" );
			psQuery.setString( 1,error);
			psQuery.setString( 2,(String)tablenames.get(i));
		   	psQuery.setLong( 3,resourceid);
			psQuery.executeUpdate();
		   }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		return toreturn;
	}
 
	/**
	 * Lists the tables of a script, using 0 as the second script id.
	 */
	protected static ArrayList getTables(int resourceid)
	{
	   return getTables(resourceid,0);
	}
	
	/**
	 * Tables of a configuration monitor type are the keys of its configured table id map.
	 */
	private static ArrayList getTablesForConfMonitors(String monType)
	{
	    HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
	    ArrayList tablesList = new ArrayList(tableidMap.keySet());
	    return tablesList;
	}

	
	/** This method is used to get the list of tables associated with a ResourceID.
	 * @param resourceid ResourceID of the monitor.
	 * @param baseid second ScriptID whose tables are also included.
	 * @return the list of tables.
	 */
	private static ArrayList getTables(int resourceid,int baseid)
	{
		// Reads the table names of both ids in one query and returns them trimmed; errors leave
		// the list partial.
		ArrayList toreturn=new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		try
		{
			String qry="SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				toreturn.add(rs.getString(1).trim());
			}
		}
		catch(Exception exc)
		{ 
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet( rs );
		}
		AMLog.debug("toreturn in getTables:"+toreturn);
		return toreturn;
	}
	
	/**
	 * Case-insensitive membership test on the string form of each element.
	 */
	private boolean checkWhetherColumnNameExists(ArrayList list, String colName)
	{
	    for(Object element : list)
		{
			if(element.toString().equalsIgnoreCase(colName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the key that equals the given name ignoring case, or an empty string when none does.
	 */
	public static String getColumnName(HashMap<String, String> map, String key)
	{
		for (String k : map.keySet())
		{
			if (key.toLowerCase().equals(k.toLowerCase()))
			{
				return k;
			}
		}
		return "";
	}

    /**
     * Consumes one table. The first line is either the end marker (an empty table, COMPLETED) or
     * the header; every later line up to the end marker is a row. For each row, it builds the row
     * name from the primary columns, gets the row id from getRowResid, batches string and numeric
     * values into the tabular tables, applies row availability and queues threshold checks, which
     * are applied together at the end. Values are stored only when a row has as many columns as
     * the header.
     */
    private void parseTable(StringTokenizer newliner,
            ArrayList monitoredattributes,
            String tablename,
            int scriptid,
            HashMap atnameid,
            int healthid,
            int tableid,
            String availabilityid,
            String coldelimiter,
            Properties tableerror,
            Properties oldmos,
            String monType,
            int baseid, 
            boolean hackForDataStoreDisk, 
            Hashtable<String, ArrayList<String>> newDSvsDiskMap)
    {
        String line=null;
        ArrayList<HashMap<String, String>> thresAttrsList = new ArrayList<HashMap<String,String>>();
        try
        {
            // A null, blank or "s" column delimiter becomes a space, and "t" becomes a tab; any
            // other string is used as is, and StringTokenizer treats each of its characters as a
            // delimiter.
            if(coldelimiter == null || coldelimiter.trim().equals("") || coldelimiter.equals("s"))
            {
                coldelimiter=" ";
            }
            else if(coldelimiter != null && coldelimiter.equals("t"))
            {
                coldelimiter="\t";
            }

            Hashtable total_mo = new Hashtable();
            Hashtable column_count_mapper = new Hashtable();
            Hashtable currentRawValues = new Hashtable();

            int counter=0;
            int colCount=0;
            int rowValCount=0;
            StringTokenizer st=null;

            String primary = (String)monitoredattributes.get(0);
            ArrayList string_container;
            ArrayList numeric_container;
            ArrayList primary_container;
            ArrayList primary_counter_container;
            ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
            ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
            string_container = new ArrayList();
            numeric_container = new ArrayList();
            primary_container = new ArrayList();
            primary_counter_container = new ArrayList();
            int avail_counter=0, msg_counter=0;
            //added for tablehealth
            boolean isHealthStatus = false;
            int healthStatus_counter = 0;
            int healthStatusID = 0;
            int healthStatus_value = 5;


            // The table must have at least one more line; otherwise the outer catch ends the
            // table.
            line=newliner.nextToken();
            //check to detect missing table(s) in the middle of multiple table data
            if((line.indexOf("<--table")!=-1) && (line.indexOf("ends-->")!=-1) && (line.indexOf(tablename)!=-1)){
                    tableerror.setProperty(tablename,"COMPLETED");
                    return;
            }
            try{
                // The datastore-to-disk table of that one monitor type is collected separately and
                // not stored as rows.
                if(hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")){
                    findNewDataStoreVsDiskRelation(line,tablename,newliner, tableerror, newDSvsDiskMap);
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // The primary specification lists key columns separated by '#', so "Name#Port" makes
            // both columns part of the row key.
            StringTokenizer primary_parser = new StringTokenizer(primary,"#");
            while(primary_parser.hasMoreTokens()){
                    String token = primary_parser.nextToken();
                    primary_container.add(token);
            }

            // Header positions start at 1: "Name Port Status" gives Name 1, Port 2 and Status 3.
            StringTokenizer st_header = new StringTokenizer(line,coldelimiter);
            while(st_header.hasMoreTokens())
            {
                counter++;
                String column_name = st_header.nextToken().trim();
                if(monType.equals("QueryMonitor")) column_name = column_name.replace("$!##pIpESymbol##$","|");// NO I18N
                // The row availability and row message columns are recorded by position and are
                // not treated as attributes.
                if(column_name.equals("custom_row_availability")){
                    avail_counter = counter;
                }else if(column_name.equals("custom_row_message")){
                    msg_counter = counter;
                }
                else{
                    if(checkWhetherColumnNameExists(primary_container,column_name))
                        primary_counter_container.add(new Integer(counter));

                    if(checkWhetherColumnNameExists(string_headers,column_name))
                        string_container.add(new Integer(counter));
                    else if(checkWhetherColumnNameExists(numeric_headers,column_name))
                        numeric_container.add(new Integer(counter));
                    
                    column_count_mapper.put(new Integer(counter),column_name);
                }
                //added for tablehealth
                if("VMWare ESX/ESXi".equals(monType)&& column_name.equals("Status")){//No i18n
                	isHealthStatus = true;
                	healthStatus_counter = counter;
                }
            }
            colCount=counter;
            // For QueryMonitor, the "Execution Time" table uses the base id tables and other
            // tables use the resource id tables. The fields stay changed for later tables.
            if(monType != null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time")){//No i18n
                tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                tabular_string="AM_CAM_COLUMNAR_DATA_"+baseid;
            }else if(monType != null && monType.equals("QueryMonitor")){//No i18n
                tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                tabular_string="AM_CAM_COLUMNAR_DATA_"+scriptid;
            }
            PreparedStatement ps=null, ps1=null, ps2=null;
            // One insert statement per table; its rows are batched and executed after the last
            // line.
            ps=AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_string+" values (?,?,?,?)");//No I18N
            ps1=AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_numeric+" values (?,?,?,?,?)");//No I18N
            while(true)
            {
                if(newliner.hasMoreTokens())
                {
                    try{
                        line=newliner.nextToken();
                        if((line.indexOf("<--table")!=-1) && (line.indexOf("ends-->")!=-1) && (line.indexOf(tablename)!=-1))
                        {
                            tableerror.setProperty(tablename,"COMPLETED");
                            break;
                        }
                        if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
                        {
                            // "||" is replaced with "174174" so the pair survives tokenizing; each
                            // value restores it below.
                            line = StrUtil.findReplace(line,"||","174174");//No i18n
                        }

                        st=new StringTokenizer(line,coldelimiter);
                        int primary_counter=0;
                        counter=0;
                        StringBuffer mocontainer = new StringBuffer();
                        // The row key joins the primary cells with "_": Name=web1 and Port=80 give
                        // "web1_80_", and the trailing "_" is removed below.
                        while(st.hasMoreTokens())
                        {
                            counter++;
                            String column_value = st.nextToken().trim();
                            if(primary_counter_container.contains(counter))
                            {
                                    mocontainer.append(column_value).append("_");// NO I18N
                                    if(checkWhetherColumnNameExists(primary_container,column_value))
                                      primary_counter++;
                            }
                        }
                        rowValCount = counter;
                        if(mocontainer != null && !mocontainer.equals(""))
                        {
                            if((mocontainer.indexOf("_") != -1) && (mocontainer.charAt(mocontainer.length() -1) == '_'))// No I18N
                            {
                                String mocontainer_temp = mocontainer.substring(0,mocontainer.length()-1);// no i18n
                                mocontainer = new StringBuffer(mocontainer_temp);
                            }

                            // Rows without any primary value are skipped.
                            if(!(mocontainer.length() !=0))
                                continue;
                            counter=0;
                            String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);// no i18n
                            Collection attributeValues = atnameid.values();
                            // -2 marks a disabled row, which stores nothing.
                            int row_resid = getRowResid(mocontainer.toString(),tablename,scriptid,attributeValues,healthid,tableid,oldmos,monType);
                            if(row_resid == -2)
                            {
                                continue;
                            }

                            mocontainer_string =  tablename+"_"+mocontainer_string+"_"+scriptid;// No i18n
                            st=new StringTokenizer(line,coldelimiter);
                            String row_up = "1";
                            String row_msg = "";
                            while(st.hasMoreTokens())
                            {
                                String column_value = st.nextToken().trim();
                                if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
                                    column_value = StrUtil.findReplace(column_value,"174174","||");// no i18n
                                boolean isPresent=false;
                                boolean isString=false;
                                double value=0;
                                counter++;

                                String column_name = (String)column_count_mapper.get(new Integer(counter));
                                column_name = getColumnName(atnameid,column_name);
                                if(counter == avail_counter){
                                    try{
                                        // Only a "0" or "1" cell is stored, and only when the row
                                        // has an availability attribute; it becomes the row's
                                        // status.
                                        if(!availabilityid.equals("-1") && (column_value != null) && (column_value.equals("1") || (column_value.equals("0"))) && (colCount==rowValCount)){// No I18N
                                            if(ps2 != null){
                                                ps2.close();
                                            }
                                            ps2 = AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_string+" values(?,?,?,?)");// No I18N
                                            ps2.setInt(1,Integer.valueOf(availabilityid));
                                            ps2.setInt(2,row_resid);
                                            ps2.setLong(3,this.collectiontime);
                                            ps2.setString(4,column_value);
                                            ps2.executeUpdate();
                                            row_up = column_value;
                                        }
                                    }catch(Exception exc){
                                        exc.printStackTrace();
                                    }
                                }else if(counter == msg_counter){
                                    row_msg = column_value;
                                }else{
                                    boolean noData = false;
                                    // "N.D", blank and "-" mean no data, so the cell is skipped.
                                    if(column_value != null && (column_value.trim().equalsIgnoreCase("N.D") || "".equals(column_value.trim()) || "-".equals(column_value.trim()))){
                                        noData = true;
                                    }
                                    if(!noData){
                                        if(string_container.contains(new Integer(counter)))
                                        {
                                             isPresent=true;
                                             isString=true;
                                        }
                                        else if(numeric_container.contains(new Integer(counter)))
                                        {
                                                double diff_value=0.0;
                                                try{
                                                        // Numbers are parsed with the default locale's
                                                        // NumberFormat and written back as a plain double
                                                        // string, so "1,234.5" becomes "1234.5" in an
                                                        // English locale. Unparsable cells are skipped.
                                                        NumberFormat nf = NumberFormat.getInstance();
                                                        Number n1 = nf.parse(column_value);
                                                        value=n1.doubleValue();
                                                        column_value = String.valueOf(value);
                                                        isPresent=true;
                                                }catch(ParseException pe){
                                                    AMLog.debug(pe.getMessage());
                                                }catch(NumberFormatException nfe){
                                                    AMLog.debug(nfe.getMessage());
                                                }

                                        }

                                        if(isPresent && isString && (colCount==rowValCount)){
                                           if (monType.equals("QueryMonitor"))
                                              column_value = column_value.replace("$!##pIpESymbol##$","|");// NO I18N

                                           int attributeid=Integer.parseInt((String) atnameid.get(column_name));
                                           ps.setInt(1,attributeid);
                                           ps.setInt(2,row_resid);
                                           ps.setLong(3,this.collectiontime);
                                           ps.setString(4,column_value);
                                           ps.addBatch();

                                            String message = "";
                                            // For attribute 6050, the severity comes from the
                                            // text: 5 when it contains the localized "Success", 1
                                            // otherwise.
                                            if(attributeid == 6050){
                                            	int statusSeverity = column_value.indexOf(FormatUtil.getString("Success")) != -1 ? 5 : 1;
                                            	thresholdobj.applyThreshold(row_resid, attributeid, statusSeverity, this.collectiontime, column_value);
                                            }
                                            else if(Constants.isThresholdPresent(String.valueOf(attributeid),
                                                    String.valueOf(row_resid))){
                                                //thresAttrsList will be used later to apply threshold
                                                thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),column_value,"3",message));
                                            }
                                        }else if(isPresent && (colCount==rowValCount)){

                                                int attributeid = Integer.parseInt((String) atnameid.get(column_name));
                                                double val = 0.0;
                                                // Computed attributes store the raw cell under
                                                // "attributeid_rowid" and take their value from
                                                // getProcessedValue.
                                                if(dataMap != null && dataMap.containsKey(atnameid.get(column_name))){

                                                    HashMap attrdatamap = (HashMap)dataMap.get(atnameid.get(column_name));
                                                    if(column_value != null){
                                                        currentRawValues.put(atnameid.get(column_name)+"_"+row_resid,column_value);
                                                    }
                                                    val = getProcessedValue(attrdatamap, currentRawValues, baseid, row_resid,false);
                                                }else{
                                                    // column_value was rewritten as a plain double
                                                    // string above, so parseDouble accepts it.
                                                    val = Double.parseDouble(column_value);
                                                }

                                                if(tabularrawattlist != null &&  tabularrawattlist.contains(atnameid.get(column_name))){//No I18N
                                                    StringBuffer key=new StringBuffer();
                                                    key.append(atnameid.get(column_name));
                                                    key.append("_");
                                                    key.append(row_resid);
                                                    currentRawValues.put(key.toString(),val);
                                                }

                                                boolean proceed = true;
                                                // For custom types, a value of -1 means it could not
                                                // be computed and is skipped, except for attribute
                                                // 5004 and for QueryMonitor tables other than
                                                // "Execution Time".
                                                if(!amcreated.equalsIgnoreCase("NO" ) && val==-1)
                                                    proceed = false;

                                                if(proceed || attributeid==5004 || (monType != null && monType.equals("QueryMonitor") && tablename != null && !tablename.equals("Execution Time"))){// NO i18N
                                                   ps1.setInt(1,row_resid);
                                                   ps1.setInt(2,attributeid);
                                                   ps1.setDouble(3,val);
                                                   ps1.setDouble(4,val);
                                                   ps1.setLong(5,this.collectiontime);
                                                   ps1.addBatch();

                                                     try{
                                                    // Type 0 thresholds get the parsed cell truncated to
                                                    // an int, so 42.7 becomes "42"; other types get the
                                                    // stored value as a decimal.
                                                    int int_value=(int) value;
                                                    if(Constants.isThresholdPresent(String.valueOf(attributeid),
                                                            String.valueOf(row_resid)))
                                                    {
                                                        String attribiute[] = DBUtil.getAttributeDetails(attributeid);
                                                        int attributeType = attribiute!=null ?Integer.parseInt(attribiute[0]) : 0;
                                                        if(attributeType == 0){
                                                            //thresAttrsList will be used later to apply threshold
                                                            thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),String.valueOf(int_value),"0"));
                                                        }else{
                                                            //thresAttrsList will be used later to apply threshold
                                                            thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),String.valueOf(val),"3", this.message));
                                                        }
                                                    }
                                                    //added for tablehealth
                                                    if(isHealthStatus && (counter == healthStatus_counter)){
                                                    	healthStatusID = attributeid;
                                                    	healthStatus_value = int_value;
                                                    }
                                                     }
                                                     catch(Exception exc){
                                                         exc.printStackTrace();
                                                     }
                                                  }
                                        }
                                    }
                                }
                            }
                            try{
                                // Availability is applied to every row: "1" unless a valid
                                // availability cell set it, with the row message as the text.
                                if(!availabilityid.equals("-1")){
                                    thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), this.collectiontime, row_msg);// No I18N
                                }
                                //Apply tablehealth
                                if(isHealthStatus){

                                    String attribiute[] = DBUtil.getAttributeDetails(healthStatusID);
                                    int constant =Integer.parseInt(attribiute[0]);
                                    String[] prevVal = getPreviousSeverityAndMessage(row_resid,healthStatusID);
                                    int previousSeverity = 0; 
                                    if(!prevVal[0].equals("-1")){
                                    	previousSeverity = Integer.parseInt(prevVal[0]);
                                    }
                                    
                                    Event event = null;
                                    Properties eventProp = new Properties();
                                    event = new Event();

                                    eventProp.put("node","");// No i18n
                                    eventProp.put("source",""+row_resid);// No i18n
                                    eventProp.put("category",""+healthStatusID);// No i18n
                                    eventProp.put("groupName","AppManager_Component");// No i18n
                                    eventProp.put("entity",row_resid+"_"+healthStatusID);// No i18n
                                    eventProp.put("time",String.valueOf(this.collectiontime));// No i18n
                                    eventProp.put("severity",String.valueOf(healthStatus_value));// No i18n
                                    eventProp.put("text",row_msg);// No i18n

                                    event.setProperties(eventProp);
                                    if(previousSeverity != healthStatus_value){
                                        FaultUtil.addEvent(event, constant, "VMWare ESX/ESXi_"+tablename+"_ROW");// no i18n
                                    }
                                }


                            }catch(Exception exc){
                                exc.printStackTrace();
                            }
                        }
                    }
                    catch(Exception exc){
                        exc.printStackTrace();
                    }
                }else{
                    break;
                }
            }

            // A table with no data rows is recorded for alertSet when a health severity is
            // configured.
            if (rowValCount < 1 && !"none".equals(healthseverity)) {
                errorTableNames.add(tablename);
            }

            try{
                // A duplicate-key batch failure sets the duplicate message, and other SQL failures
                // the table error message, replacing custom_error_message.
                ps.executeBatch();
            }catch(SQLException ex){
                if(ex instanceof BatchUpdateException){
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text", new String[]{tablename});
                }
                else{
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text", new String[]{tablename});
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }
            try{
                ps1.executeBatch();
            }catch(Exception exc){
                if(exc instanceof BatchUpdateException){
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text", new String[]{tablename});
                }else{
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text", new String[]{tablename});
                }
                exc.printStackTrace();
            }finally{
                try{
                    ps.close();
                    ps1.close();
                    if(ps2 != null){
                        ps2.close();
                    }
                }catch(Exception exp){
                    exp.printStackTrace();
                }
            }
            // Queued thresholds are applied once per table, with this poll's collection time.
            thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * DATATYPE "0" evaluates an expression over other attributes, "3" divides the raw value by the
     * poll interval, "1" is a rate over time and other types are a plain delta from the previous
     * poll. Any missing input returns -1 without clamping; other results are clamped to MINVALUE
     * and MAXVALUE.
     */
    public double getProcessedValue(HashMap attrdatamap, Hashtable currentRawValues, int baseid, int row_resid, boolean scalar) {
        double val=-1.0;
        String dataType=attrdatamap.get("DATATYPE")+"";
        boolean isJBossReqFailedExpr=false;
        if(dataType.trim().equals("0"))
        {
            String expr=attrdatamap.get("EXPRESSION")+"";
            // For this one expression, an infinite or NaN result becomes 0 instead of -1.
            if("($50064*100)/($50063+$50064)".equalsIgnoreCase(expr))
                isJBossReqFailedExpr=true;
            String postfix_expr = eParser.convertToPostFix(expr);
            Hashtable h=eParser.getVariablesHash();

            String[] exprAtts=(String[])attrdatamap.get("EXPRATTRIBUTES");
            for(String att:exprAtts){
                // A variable "$123" reads raw key "123" for scalars and "123_45" for row 45.
                String attID = att.substring(1);
                if(!scalar){
                    StringBuffer key=new StringBuffer();
                    key.append(attID);
                    key.append("_");
                    key.append(row_resid);
                    attID=key.toString();
                }
                // Any input that is missing, -1, blank, "-" or "null" makes the whole expression
                // -1.
                if(currentRawValues.get(attID)==null || "-1".equals(String.valueOf(currentRawValues.get(attID))) || "-1.0".equals(String.valueOf(currentRawValues.get(attID)))|| "".equals(String.valueOf(currentRawValues.get(attID))) || "-".equals(String.valueOf(currentRawValues.get(attID))) || "null".equals(String.valueOf(currentRawValues.get(attID)))){
                    return val;
                }else{
                    h.put(att,currentRawValues.get(attID)+"");
                }
            }
            eParser.setVariablesHash(h);
            try{
                val=eParser.evaluateExpr(postfix_expr);

                // Infinite or NaN results, such as from dividing by zero, become -1; finite
                // results are rounded to two decimals.
                if(Double.isInfinite(val) || Double.isNaN(val)){
                    if(isJBossReqFailedExpr)
                        val=0.0;
                    else
                        val=-1.0;
                }else{
                    val= getRoundedValue(val);
                }
            }catch(Exception exc){
                val=-1.0;
                exc.printStackTrace();
            }
        }
        else if("3".equals(dataType)){//No I18N

            String attID=attrdatamap.get("RAWATTRIBUTID")+"";
            String currVal="";
            // A baseid of -1 marks the scalar path, keyed by attribute id; otherwise the key is
            // "attributeid_rowid".
            if(baseid == -1){
                currVal=String.valueOf(currentRawValues.get(attID));
            }else{
                currVal=String.valueOf(currentRawValues.get(attID+"_"+row_resid));
            }
            if(currVal==null || "-1".equals(String.valueOf(currVal)) || "-1.0".equals(String.valueOf(currVal))|| "".equals(String.valueOf(currVal)) || "-".equals(String.valueOf(currVal)) || "null".equals(String.valueOf(currVal))|| "N.D".equals(currVal)){
                return val;
            }
            int pollInterval = 5 * 60;
			if(baseid == -1) {
				pollInterval = NewMonitorUtil.getPollingIntervalInSec(String.valueOf(row_resid));
			}else{
				pollInterval = NewMonitorUtil.getMonitorPollingIntervalInSec(String.valueOf(row_resid));
			}
            String rateUnit = attrdatamap.get("RATEUNIT").toString();
            // For example, a raw 600 with a 300 s poll gives 2.0; with RATEUNIT "MIN", the
            // interval becomes 5 and the result 120.
            if("MIN".equals(rateUnit))//No I18N
            	pollInterval = pollInterval/60;
            double tempValue = Double.parseDouble(String.valueOf(currVal));
            val = tempValue/pollInterval;
        }
        else
        {
            boolean rate=false;
            int rateInterval=1000;

            // DATATYPE "1" is a rate per configured unit interval in ms; other types return the
            // delta.
            if(dataType.trim().equals("1"))
            {
                rate=true;
                rateInterval=ConfMonitorUtil.getInstance().getRateUnitInterval(attrdatamap.get("RATEUNIT").toString());
            }

            String attID=attrdatamap.get("RAWATTRIBUTID")+"";
            if(!scalar){
                StringBuffer key=new StringBuffer();
                key.append(attID);
                key.append("_");
                key.append(row_resid);
                attID=key.toString();
            }

            // A missing, "-" or "null" raw value is treated as -1 and returns -1.
            String rawVal=(currentRawValues.get(attID)!=null && !"-".equals(currentRawValues.get(attID)) && !"null".equals(currentRawValues.get(attID)))? currentRawValues.get(attID)+"" : "-1";
            if(rawVal.equals("") || rawVal.equals("-1.0") || rawVal.equals("-1")) {
                val=-1.0;
                return val;
            }
            val=computeDynamicValue(attID,rawVal,rate,rateInterval);
        }
        val=adjustMinMaxValue(val,attrdatamap);
        return val;
    }

	/**
	 * A bound of -1 or a missing one means unset. With min 0 and max 100, 120 becomes 100 and -5
	 * becomes 0.
	 */
	private double adjustMinMaxValue(double val, HashMap attrdatamap) {
		if ((attrdatamap.get("MINVALUE") == null)
				&& (attrdatamap.get("MAXVALUE") == null)) {
			return val;
		}
		String minVal = null;
		String maxVal = null;
		if (attrdatamap.get("MINVALUE") != null) {
			minVal = attrdatamap.get("MINVALUE") + "";
		}
		if (attrdatamap.get("MAXVALUE") != null) {
			maxVal = attrdatamap.get("MAXVALUE") + "";
		}
		double minValue = -1;
		double maxValue = -1;
		if ((minVal != null) && (!(minVal.trim().equals("")))) {
			minValue = Double.parseDouble(minVal);
		}
		if ((maxVal != null) && (!(maxVal.trim().equals("")))) {
			maxValue = Double.parseDouble(maxVal);
		}
		if ((minValue != -1) && (val < minValue)) {
			val = minValue;
		}
		if ((maxValue != -1) && (val > maxValue)) {
			val = maxValue;
		}
		return val;
	}
	/**
	 * Rounds half up to two decimals: 0.125, which is exact in binary, gives 0.13.
	 */
	public double getRoundedValue(double val) {
		BigDecimal roundedValue = new BigDecimal(val).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		return roundedValue.doubleValue();
	}

	/**
	 * Returns -1 when there is no previous value. The delta is never below 0: a counter that drops
	 * gives 0. For a rate, previous 1000 and current 4000 read 60 s apart with rateInterval 1000
	 * give round(3000/60) = 50.
	 */
	public double computeDynamicValue(String attributeID, String currValue,
			boolean rate, int rateInterval) {
		double perfValue = -1;
		;
		try {
			double currentValue = Double.parseDouble(currValue);
			double previousValue = 0;
			double previousCollectionTime = 0;
			Properties prevProps = previousRawValues.get(attributeID);
			if (prevProps == null) {
				return perfValue;
			}
			previousValue = Double.parseDouble(prevProps.getProperty("value"));
			previousCollectionTime = Double.parseDouble(prevProps
					.getProperty("collectiontime"));
			double timeinterval = (System.currentTimeMillis() - previousCollectionTime)
					/ rateInterval;
			double deltaValue = Delta(currentValue, previousValue);
			if (!rate) {
				return deltaValue;
			}

			if (deltaValue < 0) {
				perfValue = -1;
			} else {
				perfValue = Math.round((deltaValue / timeinterval));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (perfValue < 0) {
			perfValue = -1;
		}
		return perfValue;
	}

	/**
	 * A negative difference, such as after a counter reset, becomes 0.
	 */
	public double Delta(double current, double pre) {
		current = current - pre;
		if (current < 0) {
			current = 0;
		}
		return current;
	}


	
	/**
	 * Row lookup without a display name or primary key rename.
	 */
	public int getRowResid(String mocontainer, String tablename, int scriptid,
			Collection attributeValues, int tablehealthid, int tableid,
			Properties oldmos, String monType) {
		return getRowResid(mocontainer, tablename, scriptid, attributeValues, tablehealthid, tableid, oldmos, monType, null, null);
	}
	
	
	/**
	 * Returns the row's resource id, creating the row object if needed. The name is
	 * "table_key_scriptid", except datastore rows, which use the key alone. It checks the
	 * QueryMonitor '_' name, then this poll's oldmos, then the database. Found rows may be
	 * renamed, marked PRESENT, synced and given missing RCA rows; new rows are created and mapped.
	 * Returns -2 for disabled rows, and -1 if no id was assigned before a failure.
	 */
	public int getRowResid(String mocontainer, String tablename, int scriptid,
			Collection attributeValues, int tablehealthid, int tableid,
			Properties oldmos, String monType, String displayname, String updatedPrimaryKeyValue) {
		int rowresid = -1;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String underscore="";
		boolean datastoreVMWare=false;
		Object isPipeLineMOpresent = null;
		try {
			// A QueryMonitor key may carry the pipe placeholder. The row may exist under the '|'
			// name or under a '_' name, which is looked up when the '|' name is absent and then
			// renamed.
			if(monType.equals("QueryMonitor") && (mocontainer.indexOf("$!##pIpESymbol##$") != -1)){
				String temp = mocontainer;
				mocontainer = mocontainer.replace("$!##pIpESymbol##$", "|");
				temp = temp.replace("$!##pIpESymbol##$", "_");
				underscore = tablename+"_"+temp+"_"+scriptid;
				ps=AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_MANAGEDOBJECT WHERE RESOURCENAME = ?");
				ps.setString(1, tablename+"_"+mocontainer+"_"+scriptid);
				isPipeLineMOpresent = DBUtil.getSingleDataFromDB(ps);
			}
			String mo_name = tablename + "_" + mocontainer + "_" + scriptid;
			// Datastore rows of that monitor type are named by the key alone and are mapped under
			// the script below.
			if ("VMWare ESX/ESXi".equalsIgnoreCase(monType) && "DataStore Details".equalsIgnoreCase(tablename)) {
				mo_name =
						          mocontainer;
				datastoreVMWare =true;

			}

			boolean isConfMonitor = ConfMonitorConfiguration.getInstance()
					.isConfMonitor(monType);
			boolean toProceed = false;
			if ("QueryMonitor".equals(monType) && isPipeLineMOpresent == null && !("".equals(underscore))) {
				String tempId1 = DBUtil.getResourceIdForResourceName(underscore);
				if (tempId1 != null && !"".equals(tempId1)) {
					rowresid = Integer.parseInt(tempId1);
					toProceed = true;
				}
			}else
				if ((oldmos != null) && oldmos.containsKey(mo_name)) {
				rowresid = Integer.parseInt(oldmos_resid.getProperty(mo_name));
				toProceed = true;
			} else {
				ps1 = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject Where RESOURCENAME IN(?)")	;
				ps1.setString(1, mo_name);
				rs1 = AMConnectionPool.executeQuery(ps1);
				if (rs1.next()) {
					rowresid = rs1.getInt(1);
					displayname = rs1.getString("DISPLAYNAME");
					toProceed = true;
				}
			}
			if (toProceed) {
				/* checking for update primary key for tabular MO */
				if(updatedPrimaryKeyValue != null && !"".equals(updatedPrimaryKeyValue.trim()) && isConfMonitor) {
					PreparedStatement psQuery = null;
					try {
						String updatedMOValue = tablename + "_" + updatedPrimaryKeyValue + "_" + scriptid;
						int count = 1;
						String updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?";
						if (displayname != null && !displayname.isEmpty()) {
							psQuery = AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
						}else {
							updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ? WHERE RESOURCEID=?";
							psQuery = AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
							psQuery.setString(count++, updatedPrimaryKeyValue);
						}
						psQuery.setLong(count, rowresid);
						psQuery.executeUpdate();

						AMLog.debug("AMScriptDataCollector : Updated resourcename for tabular MO with resourceid : " + rowresid + " from Old MO = " + mo_name + " to Updated MO = " + updatedMOValue + " and Monitor Type : " + monType);
						
					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowResid() : Exception occur in updating the MO value by UpdatedPrimary key of the Tabular MO with resourceid : " + rowresid + " of Monitor Type : " + monType);
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}
				}
				
				if (monType.equals("QueryMonitor") && (isPipeLineMOpresent == null)) { 
					displayname= DBUtil.getDisplaynameforResourceID(String.valueOf(rowresid));
					updateMOname(mo_name,rowresid,displayname);
					if (oldmos != null) {
						oldmos.remove(underscore,"ABSENT");
					}
				}

				// Disabled rows are marked PRESENT so they are not deleted, and -2 is returned
				// before any other update.
				if (disabledRows.contains(new Long(rowresid))) {
					if (oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT");
					}
					return -2;
				}
				// Rows are marked PRESENT only in the modes that reconcile rows, and always for
				// QueryMonitor and configuration types.
				if ((del.equals("true")) || ("unmanage".equals(scriptrow))
						|| ("delete".equals(scriptrow))
						|| monType.equals("QueryMonitor") || isConfMonitor) {
					if (oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT");
					}
				}

				if (isConfMonitor && (displayname != null)) {
					String moDisplayName = oldmos_displayname
							.getProperty(mo_name);
					if ("QueryMonitor".equals(monType) && isPipeLineMOpresent == null && !("".equals(underscore))) {
						moDisplayName=displayname;
					}

					PreparedStatement psQuery = null;
					try {
						if(monType.equals("QueryMonitor")) {
							displayname = displayname.replace("$!##pIpESymbol##$", "|");
						}
						if ((moDisplayName != null)
								&& (!moDisplayName.equals(displayname))) {

							String updateQueryForDisplayName = "update AM_ManagedObject set DisplayName=? where RESOURCEID=?";

							psQuery = AMConnectionPool
									.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(1, displayname);
							psQuery.setLong(2, rowresid);
							psQuery.executeUpdate();

							AMLog.debug("AMScriptDataCollector : Updated display name for tabular MO with resourceid : " + rowresid + " Monitor Type : " + monType);
						}
					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowRsid() : Exception occur in updating displayName of the Tabular MO with resourceid : " + rowresid + " of Monitor Type : " + monType);
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}

				}
				if(datastoreVMWare) {
					boolean present=DBUtil.isParentChildMapped(scriptid, rowresid);
					if(!present){
						DBUtil.insertParentChildMapper(scriptid,
								rowresid);
					}

				}
				PreparedStatement pStmt=null;
				ResultSet result=null;
				Statement toinsert = null;
				try {
					Iterator attributeItr = attributeValues.iterator();
					toinsert = (AMConnectionPool.getConnection())
							.createStatement();
					// For each attribute of the row without an RCA entry as child, an RCA mapper
					// row (except for the health attribute itself) and a rule row are added in one
					// batch.
					pStmt = AMConnectionPool.getPreparedStatement("select count(1) from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID = ? AND CHILDRESOURCEID = ?");
					while (attributeItr.hasNext()) {
						int count= -1;
						String attributeStr = (String) attributeItr.next();

						pStmt.setInt(1, Integer.valueOf(attributeStr));
						pStmt.setInt(2, rowresid);
						result = AMConnectionPool.executeQuery(pStmt);
						if(result.next()){
							count = result.getInt(1);
						}

						if(count == 0){
							if (!(String.valueOf(tablehealthid).equals(attributeStr))) {
								String rcamapperentry = "insert into AM_RCAMAPPER values ("
										+ rowresid
										+ ","
										+ tablehealthid
										+ ","
										+ rowresid
										+ ","
										+ Integer.valueOf(attributeStr) + ")";
								toinsert.addBatch(rcamapperentry);
							}

							String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
									+ rowresid
									+ ","
									+ Integer.valueOf(attributeStr)
									+ ",1)";
							toinsert.addBatch(rcarulesmapper);

						}
						AMConnectionPool.closeResultSet(result);
					}
					if (!toinsert.equals(null)) {
						toinsert.executeBatch();
						toinsert.clearBatch();
					}
				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(pStmt);
					if(toinsert!=null){
						toinsert.close();
					}
					if(result != null && !(result.isClosed())){
						AMConnectionPool.closeResultSet(result);
					}
				}
			} else {
				AMManagedObjectDao dao = AMManagedObjectDao
						.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				// Script Monitor rows get the type "SCRIPT_table_ROW", and all other types
				// "monType_table_ROW".
				String rowresourcetype = "SCRIPT_" + tablename + "_ROW";
				monType = monType.trim();
				tablename = tablename.trim();
				
				if (monType != null && monType.equals("QueryMonitor")) {
					rowresourcetype = monType + "_" + tablename
							+ "_ROW";
				} else if (monType != null && monType.equals("Script Monitor")) {
					rowresourcetype = "SCRIPT_" + tablename + "_ROW";
				} else {
					rowresourcetype = monType + "_" + tablename
							+ "_ROW";
				}
				ammo.setType(rowresourcetype);
				// The display name is cut to 100 characters; the resource name keeps the full key.
				if (mocontainer.length() > 100) {
					mocontainer = mocontainer.substring(0, 100);
				}
				ammo.setDISPLAYNAME(displayname != null ? displayname
						: mocontainer);
				ammo.setRESOURCENAME(mo_name);
				ammo.setDESCRIPTION("Script Table  Monitoring: for " + mo_name);
				dao.create(ammo);
				rowresid = ammo.getRESOURCEID();
				// QueryMonitor and Script Monitor rows are also recorded in AM_TABLE_ROWS with
				// their table id.
				if ((monType != null && monType.equals("QueryMonitor")||monType.equals("Script Monitor"))) {
					rowEntry(scriptid, tableid, rowresid);
				}
				Statement toinsert = null;
				try {
					toinsert = (AMConnectionPool.getConnection())
							.createStatement();
					ArrayList checkArrayList = new ArrayList();
					// A child table row is mapped under its parent table row, named from the key
					// part before the configured delimiter: key "db1:users" with ":" gives
					// "Parent_db1_5" for parent table Parent and script 5.
					String parentTableName = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
					String parentResid = "";
					if(!(parentTableName == null || "".equals(parentTableName.trim()))) {
						String delimiter = ConfMonitorConfiguration.getInstance().getPrimaryColumnDelimiter(monType, tablename);
						String resourceName = (parentTableName + "_" + mocontainer.substring(0, mocontainer.indexOf(delimiter)) + "_" + scriptid);
						parentResid = DBUtil.getResourceIdForResourceName(resourceName);
						AMLog.info("AMScriptDataCollector ::: Parent resourceid : " + parentResid + " Childresouurceid : " + rowresid);
						if((parentResid != null)) {
							DBUtil.insertParentChildMapper(Integer.parseInt(parentResid), rowresid);
						}
					} else {
						DBUtil.insertParentChildMapper(scriptid,
								rowresid);
					}
					AMAttributesDependencyAdder adjustAttrDependency = new AMAttributesDependencyAdder();
					// RCA rows for the row's attributes are added only when RCA is enabled.
					if (FaultUtil.isRCAEnabled()) {
						Iterator attributeItr = attributeValues.iterator();
						while (attributeItr.hasNext()) {
							String attributeStr = (String) attributeItr.next();
							if (!(String.valueOf(tablehealthid)
									.equals(attributeStr))) {
								String rcamapperentry = "insert into AM_RCAMAPPER values ("
										+ rowresid
										+ ","
										+ tablehealthid
										+ ","
										+ rowresid
										+ "," + attributeStr + ")";
								toinsert.addBatch(rcamapperentry);
							}
							String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("
									+ rowresid + "," + attributeStr + ",1)";
							toinsert.addBatch(rcarulesmapper);
						}
					}
					String rca2;
					try {
						// A new datastore row is also mapped and RCA-linked under the script's own
						// parent when it has one.
						if(datastoreVMWare) {
							long datacenterID= DBUtil.getParentIdForChildMo(scriptid);
							
							if(datacenterID!=-1){
								DBUtil.insertParentChildMapper((int)datacenterID, rowresid);
								
								rca2="insert into AM_RCAMAPPER values("
										+ datacenterID
										+ "," +18
										+ ","+rowresid
										+ ","+tablehealthid+")";
								toinsert.addBatch(rca2);
							}
						
						}else{
							
						
						// By default, the script's health drives the row's health. The "REST API
						// Step" table uses attribute 68511 instead, and child tables link under
						// the parent row's health.
						rca2 = "insert into AM_RCAMAPPER values(" + scriptid + ","+ this.healthid + "," + rowresid + ","
								+ tablehealthid + ")";
						// REST API Step rows are mapped under a fixed parent health attribute
						if("REST API Step".equals(tablename)) {
							rca2 = "insert into AM_RCAMAPPER values(" + scriptid + ","+ 68511 + "," + rowresid + ","
									+ tablehealthid + ")";
						} else if("ORACLE-DB-server".equals(monType)  && DBServersCommonUtil.commonComponentsListRACInstance.contains(tablename)){
							String oracleRACResID = DBUtil.getParentID(scriptid, "ORACLE-RAC");
							if(!"".equalsIgnoreCase(oracleRACResID)) {
								if (DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs")) {
									toinsert.addBatch(rca2);
								}
								rca2 = "insert into AM_RCAMAPPER values(" + oracleRACResID + ","+ 75561 + "," + rowresid + ","
										+ tablehealthid + ")";		
							}
						}
						if (!(parentTableName == null || "".equals(parentTableName.trim()))) {
							String parentTableHealthId = AMAttributesCache.getHealthId(monType + "_" + parentTableName + "_ROW");
							if(parentTableHealthId != null) {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID : " + parentTableHealthId);
								rca2 = "insert into AM_RCAMAPPER values(" + Integer.parseInt(parentResid) + ","+ Integer.parseInt(parentTableHealthId) + "," + rowresid + ","
										+ tablehealthid + ")";
							} else {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID is null for resource : " + monType + "_" + parentTableName + "_ROW");
							}
						}
						toinsert.addBatch(rca2);
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					toinsert.executeBatch();
					if(datastoreVMWare){
						VMMonitorDBUtil.insertDatastoreResourceMapper(mo_name, scriptid, "VMWare ESX/ESXi", System.currentTimeMillis());
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					if(toinsert!=null){
						toinsert.close();
					}
				}

				// New rows inherit predefined thresholds from their parent. The template audit
				// runs only when the parent already has a LAST_POLLED entry.
				if(rowresid!=-1){
					int parentIDforChildMO = DBUtil.getParentIdForChildMo(rowresid);
					if (parentIDforChildMO!=-1) {
						AMPredefinedThresholdConfiguration.updateThreshold(rowresid, parentIDforChildMO);
						String query = "Select LAST_POLLED from AM_MONITOR_ERRORS where RESOURCEID = "+parentIDforChildMO;
						String lastPolledTime=	DBQueryUtil.getStringResponseForQuery(query);
						if(lastPolledTime!=null){
							ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(rowresid, parentIDforChildMO, true);
						}
					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			
		}
		return rowresid;
	}

	/**
	 * Renames the row and sets the display name with each '_' turned into '|', so "a_b" becomes
	 * "a|b".
	 */
	private void updateMOname(String mo_name, int resourceid,String displayname) {
		PreparedStatement ps=null;
		try{
			String description = "Script Table  Monitoring: for " + mo_name;
			ps=AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ?,DESCRIPTION =? WHERE RESOURCEID = ?");
			ps.setString(1, mo_name);
			ps.setString(2, displayname.replace('_','|'));
			ps.setString(3, description);
			ps.setInt(4, resourceid);
			AMConnectionPool.executeUpdateStmt(ps);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Records the row under its script and table in AM_TABLE_ROWS; errors are only printed.
	 */
	private void rowEntry(int resourceid, int tableid, int rowid) {
		try {
			String qry = "insert into AM_TABLE_ROWS values(" + resourceid
					+ "," + tableid + "," + rowid + ")";
			AMConnectionPool.executeUpdateStmt(qry);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * For example, '<--table "Disks" starts-->' gives Disks: the markers, "starts", "table" and
	 * the quotes are removed in that order.
	 */
	protected static String getTablename(String line) {
		String toreturn = line.replaceFirst("<--", "");
		toreturn = toreturn.replaceFirst("-->", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("starts", "");
		toreturn = toreturn.replaceFirst("table", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.trim();
		return toreturn;
	}

 /**
  * Returns the next free attribute id of at least 20000: a maximum of 20057 gives 20058, and no
  * such row gives 20001.
  */
 public static int getAttributeId() {
  ResultSet rs = null;
  String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
  int temp_attid = 20000;

  try {
   rs = AMConnectionPool.executeQueryStmt(query);
   if (rs.next()) {
    if (rs.getString(1) != null) {
     if (!rs.getString(1).equalsIgnoreCase("null")) {
      temp_attid = rs.getInt(1);
      temp_attid += 1;
     } else {
      temp_attid += 1;
     }
    } else {
     temp_attid += 1;
    }
   } else {
    temp_attid += 1;
   }
  } catch (SQLException sqlexc) {
   temp_attid += 1;
   sqlexc.printStackTrace();
   return temp_attid;
  }finally{
   AMConnectionPool.closeResultSet(rs);
  }

  return temp_attid;
 }

 /**
  * Standard alert path. A successful run with exit code 0 is down only when a remote output file
  * read failed, and any other exit code is down. Failed runs are down with a connect, timeout or
  * exit code message. It then applies the availability and response-time thresholds, computes
  * health by RCA and inserts the poll row and the response-time value.
  */
 public void alertGeneration(int resourceid, boolean isScriptexecutionfailed) {
  AMConnectionPool.getInstance();
  if (!isScriptexecutionfailed) {
   if (exit_code == 0) {
    if (serversite != null && serversite.equals("2")) {
     if (exit_code1 != 0) {
      availability = 0;
     } else {
      availability = 1;
      error_message = "";
     }
    }
   } else {
    availability = 0;
    // A failure text containing "Exit code" is wrapped with the server response link; otherwise a
    // generic exit code message is used when no error is set yet.
    if (custom_error_message.indexOf("Exit code")!=-1){
     error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
    }else if (error_message.trim().equals("")) {
    error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url", new String[]{String.valueOf(exit_code), url});
    }
   }
  } else if (connectException) {
      availability = 0;
      error_message = FormatUtil.getString("am.scripthost.connectexception.error");
      custom_error_message = error_message;
  } else if (isTimedoutOccurs) {
  	availability = 0;
  	error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
  	custom_error_message = error_message;
  } else {
      availability = 0;
      if (custom_error_message.indexOf("Exit code")!=-1){
      	error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
      	custom_error_message = error_message;
      }
  }

  // For health id 4301, the response time is stored under attribute 4303.
  if (healthid == 4301) {
   responsetimeid = 4303;
  }

  // custom error message supplied by the script overrides the generated one
  if (scriptmessage) {
   error_message = message;
  }

  // calling thresholdobj.applyThreshold() will complete all the tasks related to thresholds if any defined.
  try {
   if (availability == 1) {
    error_message = "";
   }
   thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, error_message);
   thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime, collectiontime);
  } catch (Exception ex) {
   ex.printStackTrace();
  }

  AMRCAnalyser rcaobj = new AMRCAnalyser();
  int health = rcaobj.applyRCA(resourceid, healthid, collectiontime);
  if (health == -1) {
   health = 5;
  }
  // Values are concatenated into the SQL; responseTime is a double, so 1523 ms is written as
  // 1523.0.
  String query = "insert into AM_ManagedObjectData values(" + resourceid + "," + availability + "," + health + "," + responseTime + "," + collectiontime + ")";
  String query2 = "insert into " + scalar_numeric + " values(" + resourceid + "," + responsetimeid + "," + responseTime + "," + responseTime + "," + collectiontime + ")";

  try {
   AMConnectionPool.executeUpdateStmt(query);
   AMConnectionPool.executeUpdateStmt(query2);
  } catch (Exception exc) {
   exc.printStackTrace();
  }


 }

 /**
  * Stores scalar values using this resource's own attribute definitions.
  */
 public void insertAttributes(int resourceid, char delimiter, HashMap ht) {
  ArrayList attributes = new ArrayList();
  Properties p = new Properties();
  HashMap op_exp = parseAttributes(resourceid, attributes, p);
  tablesEntry(op_exp, ht, attributes, resourceid, p);
 }

 /**
  * Stores scalar values using the base type's definitions, but under this resource id.
  */
 public void insertAttributes(int resourceid, char delimiter, HashMap ht, int baseid) {
  ArrayList attributes = new ArrayList();
  Properties p = new Properties();
  HashMap op_exp = parseAttributes(baseid, attributes, p);
  tablesEntry(op_exp, ht, attributes, resourceid, p);
 }

 /**
  * For each defined attribute: no-data values are skipped; numeric and float values are processed,
  * inserted and queued for thresholds; string values are inserted and pattern-matched.
  * Configuration attributes go into configMap instead of the data tables. Values of attributes
  * ending in ".response_time" are summed, and for health id 4301 the sum replaces responseTime.
  */
 public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes, int resourceid, Properties att_mapper) {
  double scriptresponsetime = 0d;
  updateErrorMessage(op_exp, ht, resourceid);

  Hashtable scalarRawvalues = new Hashtable();
  HashMap configMap = new HashMap();
  ArrayList<HashMap<String, String>> thresAttrsList = new ArrayList<HashMap<String, String>>();

  for (int i = 0; i < attributes.size(); i++) {
   String query = null;
   int temp = -1;
   try {
    String props_val = att_mapper.getProperty((String) attributes.get(i));
    boolean configAtt = false;
    if (props_val != null) {
     try {
      temp = Integer.parseInt(props_val);
     } catch (Exception exc) {
      AMLog.debug("1. There is no required attributeid");
     }
    } else {
     AMLog.debug("2. There is no required attributeid");
    }
    if (configidList != null && configidList.contains(props_val)) {
     configAtt = true;
    }

    // String.valueOf turns a missing value into the text "null", so missing values pass this
    // no-data check.
    String attrValue = String.valueOf(ht.get(attributes.get(i)));
    boolean verifyNodata = false;
    
    if ((attrValue != null) && ((attrValue.trim().equalsIgnoreCase("N.D")) || ("".equals(attrValue.trim())) || "-".equals(attrValue.trim()))) {
        verifyNodata = true;
    }
    
    if (!verifyNodata) {

    //Condition added to store integer values in datatable
    if (String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric") || String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float")) {
     AMLog.info("Script DC : [#"+resourceid+"#] Numeric attrbutes");
     String temporary=null;
    double value=-1;
    boolean proceed=true;
    // A missing numeric value falls to the else branch, which inserts a row with SQL NULL values.
    if(ht.get(attributes.get(i))!=null && !ht.get(attributes.get(i)).equals("")){
    try{
    if (dataMap != null && dataMap.containsKey(props_val)) {
     HashMap attrdatamap = (HashMap) dataMap.get(props_val);
     if (ht.get(attributes.get(i)) != null) {
      scalarRawvalues.put(props_val, (String) ht.get(attributes.get(i) ));
     }

     value = getProcessedValue(attrdatamap, scalarRawvalues, -1, resourceid, true);
    } else {
     value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
    }
    if (scalarrawattlist != null) {
     if (scalarrawattlist.contains(props_val)) {
      scalarRawvalues.put(props_val, value);
     }
    }

    if(((String)attributes.get(i)).endsWith(".response_time")) {
    	scriptresponsetime=scriptresponsetime+value;
    }

     if (configAtt) {
        configMap.put(props_val, value);
    }

    // For custom types, -1 means the value could not be computed, and nothing is stored.
    if(!amcreated.equalsIgnoreCase("NO") && value ==-1){
            proceed=false;
        }

    if(proceed && !configAtt){
    query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + value + "," + value + "," + collectiontime + ")";

    // numeric attributes are queued for threshold checks only when a threshold is associated
    if (Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid))) {
    	if (String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float")) {
    		thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "3"));
    	} else {
    		thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "0"));
    	}
    }
    }
   }catch(NumberFormatException nfe){
    // An unparsable number is logged and stored as a NULL row, because proceed stays true.
    query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
    AMLog.fatal("Script DC :[#"+resourceid+"#]Query Failed:: ===>"+query);
   }
   }else{
     query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
   }
    if(proceed && !configAtt){
        AMConnectionPool.executeUpdateStmt(query);
    }
   } else {

    String attribute = String.valueOf(attributes.get(i));
    String value =  String.valueOf(ht.get(attribute));

    query = null;
    // A missing string value is stored as the text "null".
    if(!configAtt){
    query = "insert into " + scalar_string + " values(?,?,?,?)";
    PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
    String message = "";
    ps.setInt(1, resourceid);
    ps.setInt(2, temp);
    ps.setString(3, value);
    ps.setLong(4, collectiontime);
    try {
     ps.executeUpdate();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    ps.close();
    
    //Threshold check will be performed only when threshold profile associated to that monitor
    if (ht.get(attributes.get(i)) != null && Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid))) {
    	thresholdobj.applyPatternMatcher(resourceid, temp, (String) ht.get(attributes.get(i)), collectiontime, message);
    }
   }else{
       String val =(String)ht.get(attributes.get(i));
       if(val != null){
        configMap.put(props_val,val);
       }
   }

  }
 }
  }catch (SQLException sqlexc) {
    sqlexc.printStackTrace();
   }

   if(!configMap.isEmpty()){
    NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false);
   }

  }
  thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);
    if(healthid == 4301) {
  	responseTime=scriptresponsetime;
  }
 }

 /**
  * Reads the reserved output keys. script_availability sets the exit codes (0 is up);
  * script_message, script_health_message and script_rca_message are message keys, with optional
  * *_args split on commas, so "a,b" gives ["a", "b"]. script_health sets health and
  * script_responsetime the response time, and custom_dc_error_* feed custom_errors.
  */
 protected void updateErrorMessage(HashMap op_exp, HashMap ht, int resourceid) {
  if (op_exp.size() == ht.size()) {
   AMLog.warning("Both the expected output and the produced output are same in number for resource " + resourceid);
  } else {
   AMLog.debug("Both the expected output and the produced output are different in number for resource " + resourceid);
  }

  if (ht.get("script_availability") != null) {
   scriptmessage = true;

   try {
    exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")).trim());
    exit_code1 = exit_code;
   } catch (Exception ex) {
    ex.printStackTrace();
   }

   // Non-custom types get a default message showing the availability value; a script_message
   // replaces it.
   if (!amcreated.equals("YES")) {
    message = FormatUtil.getString("am.webclient.scriptavail.value") + " " + exit_code1;
   }
   if (ht.get("script_message") != null) {
    if (ht.get("script_message_args")!=null){
     message= FormatUtil.getString((String)ht.get("script_message"),getArgs((String)ht.get("script_message_args")));
    }else{
     message = FormatUtil.getString((String) ht.get("script_message"));
    }
   }

  }

  if (ht.get("script_health") != null) {
   scripthealth = true;
   try {
    health = Integer.parseInt((String) ht.get("script_health"));
   } catch (Exception ex1) {
    ex1.printStackTrace();
   }

   if (ht.get("script_health_message") != null) {
    if (ht.get("script_health_message_args") != null) {
     healthmessage = FormatUtil.getString((String) ht.get("script_health_message"),getArgs((String)ht.get("script_health_message_args")));
    } else {
     healthmessage = FormatUtil.getString((String) ht.get("script_health_message"));
    }
   }
  }

  if (ht.get("script_rca_message") != null) {
	  if(ht.get("script_rca_message_args")!=null){
	      availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"),getArgs((String)ht.get("script_rca_message_args")));
	  }else{
	      availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"));
	  }
	}

  if (ht.get("script_responsetime") != null) {
   try {
    responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")).trim());
   } catch (Exception ex1) {
    ex1.printStackTrace();
   }
  }
  if (ht.get("custom_dc_error_message") != null) {

   custom_errors.add(ht.get("custom_dc_error_message"));
  }
  if (ht.get("custom_dc_error_code") != null) {

   custom_errors.add(ht.get("custom_dc_error_code"));
  }
 }

 /**
  * Splits on commas without trimming: "a, b" gives ["a", " b"].
  */
 private String[] getArgs(String string) {

     return string.split(",");
 }

 /**
  * Fills previousRawValues with the last stored scalar raw values. Attributes in differential
  * collection components are read at their component's last collection time; the rest at the
  * resource's latest collection time. Configuration attributes are excluded. Column names are
  * wrapped in the quote character from ConfMonitorUtil.getSpecialCharToAppend.
  */
 public void getScalarRawValues(String monType, int resourceid) {
  ResultSet rs = null;
  ResultSet rs1 = null;
  try {
	  boolean commonAttrExist = false;
      StringBuffer sb = new StringBuffer();
      LinkedHashMap performanceDataCollectionMap = 
    	  ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monType);
      sb.append("SELECT ");
      if(performanceDataCollectionMap!=null){
    	 StringBuffer sb1 = new StringBuffer();
    	 String query = "select md.COMPONENTNAME,md.LAST_COLLECTION_TIME from " +
    	 		"AM_GLOBAL_DISABLECOLLECTION gd,AM_MONITOR_DISABLECOLLECTION md " +
    	 		"where gd.COMPONENTNAME=md.COMPONENTNAME and gd.COMPONENT_DETAILS like '%AttributeId%' and md.LAST_COLLECTION_TIME>0 and md.resourceid="+resourceid;
		 rs = AMConnectionPool.executeQueryStmt(query);
      	 ArrayList allMappedAttributes = new ArrayList();
      	 boolean componentsExist = false;
	     while(rs.next()){
	      componentsExist = true;
	      sb1 = sb1.delete(0,sb1.length());
	      sb1.append("SELECT ");
	      Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(rs.getString("COMPONENTNAME"));
	      int attrCount = 0;
	      ArrayList mappedAttributes = (ArrayList)dcComponentProps.get("MappedAttributes");
	      for(int i=0;i<mappedAttributes.size();i++){
	       // Only raw attributes outside the configuration list are selected for a component.
	       if((configidList == null || configidList.isEmpty() || !configidList.contains(mappedAttributes.get(i))) && scalarrawattlist.contains(mappedAttributes.get(i))){
	        sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb1.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, mappedAttributes.get(i)+""));
            sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb1.append(",");
            allMappedAttributes.add(mappedAttributes.get(i));
            attrCount++;
	       }
	      }
	      if(attrCount>0){
	       sb1.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	       sb1.append(" WHERE RESOURCEID = ").append(resourceid);
	       sb1.append(" AND COLLECTIONTIME = "+rs.getLong("LAST_COLLECTION_TIME"));
	       try{
	        rs1 = AMConnectionPool.executeQueryStmt(sb1.toString());
            if(rs1.next()){
               for(int i=0;i<mappedAttributes.size();i++){
                Properties props = new Properties();
                props.setProperty("value", rs1.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType,mappedAttributes.get(i)+""))+"");
                props.setProperty("collectiontime", rs1.getLong("COLLECTIONTIME")+"");
                previousRawValues.put(mappedAttributes.get(i)+"",props);
               }
            }
	       }catch(Exception e){
	    	AMLog.debug("AMScriptDataCollector : Exception occur in getting the value for attributes with DCComponents : "+e.getMessage());
	       }finally{
	          AMConnectionPool.closeStatement(rs1);
	       }
	      }
	     }
	     AMConnectionPool.closeStatement(rs);
	     // Attributes not already read through a component go into the common query.
	     for (Object attID : scalarrawattlist) {
		      if ((componentsExist && allMappedAttributes.contains(attID)) || (configidList != null && !configidList.isEmpty() && configidList.contains(attID))) {
		       continue;
		      } else {
			   	commonAttrExist = true;
			    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + ""));
				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(",");
		      }
	     }
      }else{
       commonAttrExist = true;
       for (Object attID : scalarrawattlist) {
        if (configidList != null && !configidList.isEmpty() && configidList.contains(attID)) {
         continue;
        } else {
            sb.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + ""));
            sb.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb.append(",");
        }
       }
      }

	      // The common query runs only when at least one attribute is left: it selects those
	      // columns plus COLLECTIONTIME for the resource at its maximum collection time.
	      if(commonAttrExist){
		      sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
		      sb.append(" WHERE RESOURCEID = ").append(resourceid);
		      sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
		      sb.append(" WHERE RESOURCEID = ").	append(resourceid + ")");

		      AMLog.debug("scalar raw query for all attributes = " + sb.toString());
		      rs = AMConnectionPool.executeQueryStmt(sb.toString());
		      if (rs.next()) {
		       for (Object attID : scalarrawattlist) {
		        if (configidList != null && !configidList.isEmpty() && configidList.contains(attID)) {
		         continue;
		        }else{
		         Properties props = new Properties();
		         props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + "")) + "");
		         props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
		         previousRawValues.put(attID + "", props);
		        }
		       }
		      }
	      }
  } catch (Exception exc) {
    AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
    exc.printStackTrace();
    return;
  } finally{
    AMConnectionPool.closeStatement(rs);
  }
}

 /**
  * Loads the previous raw values of each table holding raw attributes. Tables with attribute-level
  * collection components query each component's comma-separated ids separately, at that
  * component's last collection time.
  */
 public void getTabularRawValues(String monType, int resourceid){
  HashMap<String, ArrayList> counterTables = ConfMonitorConfiguration.getInstance().getRawattsintablemap(monType);
  ArrayList<String> childTables = ConfMonitorConfiguration.getInstance().getAllSecondaryMOTableName(monType);
  Map<String, String> attrWithDCC = null;
  String query = "";
  for (Map.Entry<String, ArrayList> item : counterTables.entrySet()) {
   boolean isChildTable = (!childTables.isEmpty()) && childTables.contains(item.getKey());
   boolean isTableAttrwithDCC = ConfMonitorConfiguration.getInstance().isMonitorWithTableAttrLevelDCC(monType, item.getKey());
      if (isTableAttrwithDCC) {
    attrWithDCC = ConfMonitorConfiguration.getInstance().getDCComponentinTableAttr(monType, item.getKey());
    for(String key : attrWithDCC.keySet()) {
     ArrayList attrIds = new ArrayList(Arrays.asList(attrWithDCC.get(key).split(",")));
     query = getQueryforRawAttr(monType, item.getKey(), attrIds, isChildTable, resourceid, key);
     executeQueryToGetRawValues(monType, query, attrIds);
    }
   } else {
    query = getQueryforRawAttr(monType, item.getKey(), item.getValue(), isChildTable, resourceid, null);
    executeQueryToGetRawValues(monType, query, item.getValue());
   }
  }
 }
	   
	
	/**
	 * Builds the raw value query for one table: all rows under the resource, or under its children
	 * for child tables, at the component's last collection time, or else at the latest time in the
	 * table (TOP 1 in the MSSQL branch, LIMIT 1 otherwise). Configuration attributes are left out.
	 */
	public String getQueryforRawAttr(String monType, String tableName,
	                                  ArrayList attrList, boolean isChildTable,
	                                  int resourceid, String dcComponentName) {
		StringBuffer sb = new StringBuffer();
		long collectionTime = -1L;
		if(dcComponentName != null) {
			collectionTime = DifferentialPollingUtil.getLastCollectedTime(String.valueOf(resourceid), dcComponentName);
		}
		sb.append("SELECT RESOURCEID,");
		for (Object attID : attrList) {
			if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
				continue;
			}
			sb.append(ConfMonitorUtil.getSpecialCharToAppend());
			sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + ""));
			sb.append(ConfMonitorUtil.getSpecialCharToAppend());
			sb.append(",");
		}
		sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
		if(isChildTable) {
			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid + ")");
		} else {
			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
		}
		if(DBQueryUtil.isMssql()) {
			if(collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
				sb.append(" AND COLLECTIONTIME = (SELECT TOP 1 COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
				if(isChildTable) {
					sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid + ")");
				} else {
					sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
				}
				sb.append(" ORDER BY COLLECTIONTIME DESC)");
			}
		} else {
			if(collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
				sb.append(" AND COLLECTIONTIME = (SELECT COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
				if(isChildTable) {
					sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid + ")");
				} else {
					sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
				}
				sb.append(" ORDER BY COLLECTIONTIME DESC LIMIT 1)");
			}
		}
		return sb.toString();
	}
	

	
	/**
	 * Stores each row's raw values in previousRawValues under "attributeid_resourceid"; errors
	 * leave the map partial.
	 */
	private void executeQueryToGetRawValues(String monType, String query, ArrayList attrIds) {
		ResultSet rs = null;
		try {
			AMLog.debug("getTabularRawValues : Query to execute : " + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				for (Object attID : attrIds) {
					if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
						continue;
					}
					StringBuffer key = new StringBuffer();
					key.append(attID);
					key.append("_");
					key.append(rs.getString("RESOURCEID"));
					Properties props = new Properties();
					props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + "")) + "");
					props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
					previousRawValues.put(key.toString(), props);
				}
			}
		}
		catch (Exception exc) {
			AMLog.debug("Excpetion in getting the attributes for the resource -->" + exc.getMessage());
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Reads the attributes mapped to the resource: TYPE 0, 8 or 6 become "numeric", 7 "float" and
	 * anything else "string". It fills the name list in query order and the name-to-id map, and
	 * returns the name-to-type map.
	 */
	public static  HashMap parseAttributes(int resourceid,ArrayList attributes,Properties p){
		HashMap toreturn=new HashMap();
		ResultSet rs = null;
		String query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+"  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
		try{	
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String att=rs.getString(2);
				String type=rs.getString(4);
				if(type.equals("0") || type.equals("8") || type.equals("6")){
					type="numeric";
				}else{
					if(type.equals("7")){
						type="float";
					}else{
						type="string";
					}
				}

				attributes.add(att);
				toreturn.put(att,type);
				p.setProperty(rs.getString(2), rs.getString(1));
			}
		}catch(Exception exc){
			AMLog.debug("Excpetion in getting the attributes for the resource -->"+resourceid);
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toreturn;

	}

	/**
	 * Each line is "attribute<delimiter>type"; a "null" type becomes empty. A line without a
	 * second token is printed and skipped. The caller's array must have room for one entry per
	 * line.
	 */
	public static HashMap parseString(String output,char delimiter,String attributes[]){
		HashMap toreturn=new HashMap();
		StringTokenizer st=new StringTokenizer(output,"\n");
		StringTokenizer st1=null;
		int i = 0;
		while(st.hasMoreTokens()){
			String nextString=st.nextToken();
			try{
				st1=new StringTokenizer(nextString,String.valueOf(delimiter));
				String att=st1.nextToken();
				String type=st1.nextToken();
				if(type==null|| type.equals("null"))
					type="";
				attributes[i++] = att;
				toreturn.put(att,type);
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
		return toreturn;
	}

	/**
	 * Returns -1 for blank input. A run of newlines counts once: "a\n\nb" gives 1, while "a,b,,c"
	 * with ',' gives 3.
	 */
	public static int char_occurance(String arguements,char delimiter){
		int count=0;
		if(arguements.trim().equals(""))
			return -1;
		if(delimiter != '\n'){
			for(int j=0;j<arguements.length();j++){			
				if(arguements.charAt(j) == delimiter){
					count++;
				}
			}
		}
		else{
			for(int j=0;j<arguements.length();j++){
				if(j != 0)
				{
					// consecutive newlines count only once
					if(arguements.charAt(j) == delimiter && arguements.charAt(j-1) == delimiter){
					}
					else if(arguements.charAt(j) == delimiter){
						count++;
					}
					
				}
				else{
					if(arguements.charAt(j) == delimiter){
						count++;
					}
					
				}
			}
		}
		return count;
	}
	
	// Splits on spaces, keeping quoted parts together
	public ArrayList parseArg(String s){
		// Quoted parts keep their quotes: 'a "b c" d' gives [a, "b c", d]. Two spaces give an
		// empty entry ("a  b" gives [a, , b]), an empty string gives one empty argument, and null
		// gives ["null"].
		s+=" ";
		int length = s.length();
		boolean odd = true;
		String temp="";
		ArrayList<String> list = new ArrayList<String>();
		for ( int i=0; i<length;i++ ){
			char c=s.charAt(i);
			if ((c == ' ' || c == '"')){
				if(c == ' '){
					if ( odd == true ){
						list.add(temp.trim());
						temp="";
					}
					else{
						temp+=c;
					}
				}
				else if (c == '"'){
				temp+=c;
				odd = !odd;
				}
			}
			else{
				temp +=c;
			}
		}
		AMLog.debug("Args List "+list);
		return list;
	}
	
	/**
	 * Parser for tokenizing a string
	 * @param arguements
	 * @param delimiter
	 * @return the tokens, or null for a null or empty string
	 */
	public static String [] parseArguements(String arguements,char delimiter){
		// The array is sized from the delimiter count, so empty tokens leave trailing nulls:
		// "a,,b" with ',' gives [a, b, null]. Null or empty input returns null.
		String [] ret_arr = null;
		int i=0;
		if(arguements!=null && !arguements.equals("")){
			int delim_count = char_occurance(arguements,delimiter);
			ret_arr = new String[delim_count+1];
			StringTokenizer st=new StringTokenizer(arguements,String.valueOf(delimiter));
			while(st.hasMoreTokens()){
				String nextString=st.nextToken();
				ret_arr[i++] = nextString;				
			}
			return ret_arr;
		}
		return null;
	}
	
	/**
	 * When a VM is added using vcenter, appropriate parent-child mapping has to be done
	 * @param esxID
	 * @param vmID
	 */
	private void associateVMforVC(int esxID,int vmID){
		// Finds the group of GROUPTYPE 1009 or 1010 (the lowest first) that holds the parent, and
		// adds the VM to it when not already mapped.
		String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where CHILDID="+esxID+" and PARENTID=HAID and GROUPTYPE in (1009,1010) order by GROUPTYPE";
		ResultSet rs = null;
		try
		{
			boolean isDiscoveredThroughVC=false;
			String haid="";
			String []resources=new String[1];
			rs = AMConnectionPool.executeQueryStmt(upperParentQuery);
			if(rs.next()){
				haid=rs.getString("HAID");
				resources[0]=String.valueOf(vmID);
				isDiscoveredThroughVC=true;
			}else{
				AMLog.logDiscoveryInfo("no result");
			}
			
			if(isDiscoveredThroughVC){
				String crossCheckQuery="select * from AM_PARENTCHILDMAPPER where CHILDID="+vmID+"  and PARENTID= "+Long.parseLong(haid);
				rs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
				if(!rs.next()){
					AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID);
					updateManagedApplicationResources(haid,"xyz",resources, new Vector());
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	  
	
	/**
	 * This method is used to add resources to an application and to apply RCA on it.
	 *
	 * @param	applicationname Representing the id name of the application used by the server.
	 * @param	displayname Representing the name of the application used for display.
	 * @param	resourcesArg Holding the list of resource id to be added to the application
	 * @param	vect Collects the insert queries for the added mappings
	 * @throws  SQLException If any error occurs during DB transactions.
	 * @return Status of the operation. Returns 1 if success, -404 otherwise.
	 */
	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, Vector vect ) throws SQLException {
		// Removes duplicate ids, skips resources that already belong to a site when the target is
		// a site, maps the rest under the application and adds their dependent attributes. RCA is
		// then applied for attributes 17 and 18. Returns 1 on success and -404 on any exception.
		try {
			// Create a Vector to hold the list of resourceids
			Vector resources = new Vector ();
			// Copy resources from Resources Array and remove
			// duplicates.

			for (int i = 0; (resourcesArg != null && i<resourcesArg.length) ; i++) {
				if (!resources.contains(resourcesArg[i])) {
					resources.add(resourcesArg[i]);
				}
			}
			String query = "";
			Vector added = new Vector();
			// Insert in AM_PARENTCHILDMAPPER

			for(int i=0;i<resources.size();i++){

				String resource = (String) resources.get(i);

				/*This check will dis-allow the monitors to be added to a different site if its already added to a site*/
				if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
					AMLog.debug(resource+"is already added to a Site. So Will not be added again to a different site.");
				}
				else{
					long id =DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
					added.add(resource);
					if(vect!=null){
						query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )";
						vect.add(query);
					}
				}
			}
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			for(int i=0;i<resources.size();i++){
				if(added.contains(resources.get(i))) {
					adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String)resources.get(i)));
				}
			}

			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17, System.currentTimeMillis(), true, true, 1);
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 18, System.currentTimeMillis(), true, false, 2);

			return 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			vect = null;
			return -404;
		}
	}

		/**
		 * The datastore name is the text after the first ':' of the table name, so
		 * "DataStoreVsDisk:ds1" gives ds1. Each row lists "disk|type" pairs, and the type is
		 * discarded. The line already read by parseTable is not parsed. An odd token count throws
		 * and ends the table.
		 */
		private void findNewDataStoreVsDiskRelation(String line,String tablename,StringTokenizer newliner,Properties tableerror,Hashtable<String,ArrayList<String>>newDSvsDiskMap) {
			try {

				String dataStore = tablename.substring(tablename.indexOf(":") + 1,tablename.length());
				ArrayList<String> diskList = new ArrayList<String>();
				newDSvsDiskMap.put(dataStore, diskList);

				while (newliner.hasMoreTokens()) {

					String rowLine = newliner.nextToken();

					if (rowLine.indexOf("<--table") != -1 && rowLine.indexOf("ends-->") != -1 && rowLine.indexOf(tablename) != -1) {
						tableerror.setProperty(tablename, "COMPLETED");
						break;
					}

					StringTokenizer diskTokenizer = new StringTokenizer(rowLine,"|");

					while (diskTokenizer.hasMoreTokens()) {
						String diskName = diskTokenizer.nextToken().trim();
						// skip the disk type column
						diskTokenizer.nextToken().trim();
						diskList.add(diskName);
					}

				}
				AMLog.info("AMScriptDataCollector-findNewDataStoreVsDiskRelation diskList for datastore " + dataStore + " is: " + diskList);
			}

			catch( Exception e)
			{
				e.printStackTrace();
			}

		}
	
	

		/**
		 * Reconciles the stored datastore-to-disk mapping with the parsed one. With no stored
		 * mapping, the new mapping is persisted. A stored datastore missing from the output loses
		 * all its disks; new disks are mapped by name, and stored disks no longer listed are
		 * removed.
		 */
		private void handleDataStoreVsDiskRelation(int scriptid,Hashtable<String,ArrayList<String>> newDSvsDiskMap) {
		AMLog.info("AMScriptDataCollector Scriptid inside handleDataStoreVsDiskRelation is:" + scriptid);
		ResultSet rsDisk = null;
		PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDataStoreDiskMapping);
		PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
		PreparedStatementWrapper psw4 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDSVsDiskMapping);
		try {
			Hashtable<String, Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
			if (oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()) {
				AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
				persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
				return;
			}
			
			PreparedStatement ps1 = psw1.getPreparedStatement();
			PreparedStatement ps2 = psw2.getPreparedStatement();
			PreparedStatement ps4 = psw4.getPreparedStatement();

			for (Iterator it = oldMap.keySet().iterator(); it.hasNext();) {
				String dataStoreName = (String) it.next();
				Hashtable oldEntry = oldMap.get(dataStoreName);
				ArrayList<String> newDiskList = null;
				Integer dataStoreId = (Integer) oldEntry.get("DATASTOREID");
				if ((newDiskList = newDSvsDiskMap.get(dataStoreName)) == null) {
					AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation This dataStore " + dataStoreName + " is missing from new map..so going to delete.." + dataStoreId);
					ps1.setInt(1, dataStoreId);
					ps1.addBatch();
					continue;
				}

				ArrayList<String> oldDiskList = (ArrayList) oldEntry.get("DISKLIST");
				for (String newDisk : newDiskList) {
					if (!oldDiskList.contains(newDisk)) {
						ps2.setString(1, newDisk);
						rsDisk = ps2.executeQuery();
						Integer newDiskId = -1;
						
						if(rsDisk.next()){
							newDiskId = rsDisk.getInt("RESOURCEID");
						}
							if(newDiskId != -1){
							DBUtil.insertParentChildMapper(dataStoreId,newDiskId);
						AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: " +dataStoreId+" diskId:"+newDiskId);
							}
					} else {
						// Matched disks are removed from the old list, so what remains afterwards
						// is the set of vanished disks.
						oldDiskList.remove(newDisk);
					}

				}
				// disks left in the old list are no longer present
				for (String oldDiskToCleanse : oldDiskList) {
					ps4.setInt(1, dataStoreId);
					ps4.setString(2, oldDiskToCleanse);
					AMLog.info("handleDataStoreVsDiskRelation AMScriptDataCollector deleteing mnissing disks.. dataStoreId: " + dataStoreId + "oldDiskToCleanse: " + oldDiskToCleanse);
					ps4.addBatch();
				}

			}
			
			ps1.executeBatch();
			ps1.clearBatch();
			ps4.executeBatch();
			ps4.clearBatch();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rsDisk);
			AMConnectionPool.returnPreparedStatement(psw1);
			AMConnectionPool.returnPreparedStatement(psw2);
			AMConnectionPool.returnPreparedStatement(psw4);		
		}
	}

	/**
	 * Maps each parsed disk, found by name, under each datastore row of that name under the
	 * script.
	 */
	private void persistDataStoreDiskRelationship(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
		ResultSet dsRs = null;
		ResultSet diskRs = null;
		PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
		PreparedStatementWrapper psw2  = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
		Iterator it = newDSvsDiskMap.keySet().iterator();
		try {
			PreparedStatement ps1 = psw1.getPreparedStatement();
			PreparedStatement ps2 = psw2.getPreparedStatement();

			while (it.hasNext()) {
				String dataStoreName = (String) it.next();
				ps1.setInt(1, scriptid);
				ps1.setString(2, dataStoreName);
				dsRs = ps1.executeQuery();
				while (dsRs.next()) {
					Integer dsId = dsRs.getInt("RESOURCEID");
					ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);

					for (String disk : diskList) {
						ps2.setString(1, disk);

						diskRs  = ps2.executeQuery();
						
						while(diskRs.next()){
							DBUtil.insertParentChildMapper(dsId,diskRs.getInt("RESOURCEID"));
						AMLog.info("AMScriptDataCollector persistDataStoreDiskRelationship dsId: " + dsId + " diskId: " + diskRs.getInt("RESOURCEID"));
						}
					}
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{
				if(dsRs!=null)
				{ 
					dsRs.close();
				}
				if(diskRs!=null)
				{ 
					diskRs.close();
				} 
			}
			
			catch(Exception ee)
			{ 
				ee.printStackTrace();
			}
			
			AMConnectionPool.returnPreparedStatement(psw1);
			AMConnectionPool.returnPreparedStatement(psw2);
		}	
	}
		/**
		 * Builds datastore name → {DATASTOREID, DISKLIST} from the stored mappings under the
		 * script, without duplicate disks.
		 */
		private Hashtable<String,Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid) {
	
		AMLog.info("AMScriptDataCollector fetchExistingDataStoreVsDiskRelation:scriptid " + scriptid);
		ResultSet rsDS = null;
		Hashtable<String, Hashtable> oldMap = new Hashtable<String, Hashtable>();
		Hashtable datastoreProps = null;
		ArrayList<String> diskList = null;
		PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStores);
		PreparedStatement ps = null;

		try {
			ps = psw.getPreparedStatement();  

			ps.setInt(1, scriptid);
			rsDS = ps.executeQuery();

			while (rsDS.next()) {

				Integer diskId = rsDS.getInt("DISKID");
				String disk = rsDS.getString("DISK");
				Integer datastoreId = rsDS.getInt("DATASTOREID");
				String datastore = rsDS.getString("DATASTORE");
				AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: " + diskId+" disk: "+disk+"datastoreId: "+datastoreId+" datastore: " + datastore);
				// Disks are added to the list of their own datastore, whatever the order of the
				// rows in the result set.
				if ((datastoreProps = oldMap.get(datastore)) == null){
						oldMap.put(datastore, (datastoreProps = new Hashtable<String,Hashtable>()));
						datastoreProps.put("DATASTOREID",datastoreId);
						datastoreProps.put("DISKLIST",(diskList = new ArrayList<String>()));
					}
				diskList = (ArrayList<String>) datastoreProps.get("DISKLIST");

				if (!diskList.contains(disk)) {
					diskList.add(disk);
					}

				}

				AMLog.info("AMScriptDataCollector Existing dsVsDiskLMapping: " + oldMap);

			} catch (Exception e) {

				e.printStackTrace();
			} finally {
			AMConnectionPool.closeResultSet(rsDS);
			AMConnectionPool.returnPreparedStatement(psw);	
		}

		return oldMap;

	}

	/**
	 * Returns the latest event's severity and message for the row and attribute, or {"-1", ""}
	 * when the lookup fails.
	 */
	private String[] getPreviousSeverityAndMessage(int resourceID, int attributeID) {
		String[] forReturn = { "-1", "" };
		HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
		try {
			forReturn[0] = latestEvent.get("SEVERITY");
			forReturn[1] = latestEvent.get("MESSAGE");
		} catch (Exception ee) {
			AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message" + ee);
		}
		return forReturn;
	}

	/**
	 * Returns the text after a leading UTF-8 byte order mark, decoded again as UTF-8; other text
	 * is returned unchanged.
	 */
	public String superTrim(String text) {
		try {
			byte[] bytes = text.getBytes("ISO-8859-1");
			if (isUTF8(bytes)) {
				text = printSkippedBomString(bytes);
			}
		} catch (UnsupportedEncodingException e) {
			AMLog.fatal("##UnsupportedEncodingException##" + e);
		}
		return text;
	}

	public void stripBomFrom(String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("ISO-8859-1");
		if (isUTF8(bytes)) {
			text = printSkippedBomString(bytes);
		}
	}

	/**
	 * Drops the first three bytes and decodes the rest as UTF-8; the input must be at least three
	 * bytes long.
	 */
	public static String printSkippedBomString(byte[] bytes) throws UnsupportedEncodingException {
		int length = bytes.length - 3;
		byte[] barray = new byte[length];
		System.arraycopy(bytes, 3, barray, 0, barray.length);

		return new String(barray, "UTF-8");
	}

	// Checks whether the bytes start with the UTF-8 byte order mark (EF BB BF)
	public static boolean isUTF8(byte[] bytes) {
		// Needs at least three bytes; shorter input returns false.
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts the eventName from the input line
	 * 
	 * @param line
	 * @return the extracted eventName
	 */
	protected static String getEventName(String line) {
		// Same marker stripping as getTablename, with "event" in place of "table".
		String toreturn = line.replaceFirst("<--", "");
		toreturn = toreturn.replaceFirst("-->", "");
		toreturn = toreturn.trim(); // eg: toreturn = "starts event \"CPU
									// UTILIZATION\""
		toreturn = toreturn.replaceFirst("starts", ""); // eg: toreturn = "
														// event \"CPU
														// UTILIZATION\""
		toreturn = toreturn.replaceFirst("event", ""); // eg: toreturn = " \"CPU
														// UTILIZATION\""
		toreturn = toreturn.trim(); // eg: toreturn = "\"CPU UTILIZATION\""
		toreturn = toreturn.replaceFirst("\"", ""); // eg: toreturn = "CPU
													// UTILIZATION\""
		toreturn = toreturn.replaceFirst("\"", ""); // eg: toreturn = "CPU
													// UTILIZATION"
		toreturn = toreturn.trim();
		return toreturn;
	}

	/**
	 * Extract the events and raises the event in event manager
	 * 
	 * @param confOutput
	 * @param currentline
	 * @param moMap
	 * @param eventAttributesMap
	 */
	protected static void parseEventAttribute(StringTokenizer confOutput, String currentline, HashMap moMap,
			HashMap eventAttributesMap) {
		// Reads an event block up to "<--event ... ends-->". Each line is
		// "severity<delimiter>message"; the last severity wins, and messages are joined as "->
		// text<br/>". At the end marker, an "Event" type raises an event and "MOErrors" updates
		// the monitor errors. No severity, an unknown event name or a missing end marker raises
		// nothing. The next poll time passed is now + 1300 ms.
		try {
			String eventName = getEventName(currentline);
			String monType = (String) moMap.get("RESOURCETYPE");
			String attributeID = null;
			String resourceID = String.valueOf(moMap.get("RESOURCEID"));
			String eventOfType = null;
			String coldelimiter = "\\|";
			Properties eventAttributeProps = null;
			Set eventAttributes = eventAttributesMap.keySet();
			long currentTime = System.currentTimeMillis();
			long nextPollTime = currentTime + 300L + 1000L;
			StringBuilder rcaMessageBuilder = new StringBuilder();
			int rcaSeverity = -1;
			if (eventAttributes.contains(eventName)) {
				eventAttributeProps = (Properties) eventAttributesMap.get(eventName);
				coldelimiter = eventAttributeProps.getProperty("Delimiter");
				attributeID = eventAttributeProps.getProperty("ID");
				eventOfType = eventAttributeProps.getProperty("EVENTTYPE");
				StringBuilder vmwareRCAMessageBuilder = new StringBuilder();
				int delimiterIndex = -1;
				String column_Severity = null;
				String column_RCAMessage = null;
				// Attribute 7503 gets a heading line and its own message builder, which becomes
				// the event text at the end.
				if ("7503".equalsIgnoreCase(attributeID)) {
					vmwareRCAMessageBuilder.append("VMWare EVENTS");
					vmwareRCAMessageBuilder.append("<br/>");
				}
				while (confOutput.hasMoreTokens()) {
					String eachLine = confOutput.nextToken().trim();
					if (eachLine.indexOf("<--event") != -1 && eachLine.indexOf("ends-->") != -1) {
						if ("7503".equalsIgnoreCase(attributeID)) {
							rcaMessageBuilder = vmwareRCAMessageBuilder;
						}
						if (rcaSeverity == -1) {
							return;
						} else {
							if (eventOfType.equalsIgnoreCase("Event")) {
								Properties eventProp = new Properties();
								Event eventz = new Event();
								eventProp.put("node", "");
								eventProp.put("source", resourceID);
								eventProp.put("category", attributeID);
								eventProp.put("groupName", "AppManager_Component");
								eventProp.put("entity", resourceID + "_" + attributeID);
								eventProp.put("time", String.valueOf(currentTime));
								eventProp.put("severity", String.valueOf(rcaSeverity));
								eventProp.put("text", rcaMessageBuilder.toString());
								AMLog.info("AMScriptDataCollector : parseEventAttribute : eventProp ====>" + eventProp);
								eventz.setProperties(eventProp);
								AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call addEvent for resourceid : "
										+ resourceID + " and resourcetype : " + monType + " Attribute ID : " + attributeID);
								FaultUtil.addEvent(eventz);
							} else if (eventOfType.equalsIgnoreCase("MOErrors")) {
								AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call Constants.updateErrors for resourceid : "
										+ resourceID + " and resourcetype : " + monType + " Attribute ID : " + attributeID);
								Constants.updateErrors(Integer.parseInt(resourceID), "error",
										rcaMessageBuilder.toString(), currentTime, nextPollTime, -1, currentTime);
							}
							return;
						}

					}
					delimiterIndex = eachLine.indexOf(coldelimiter);
					if ("7503".equalsIgnoreCase(attributeID) && delimiterIndex > 0) {
						column_Severity = eachLine.substring(0, delimiterIndex).trim();
						column_RCAMessage = eachLine.substring(delimiterIndex + 1).trim();
						rcaSeverity = Integer.parseInt(column_Severity);
						vmwareRCAMessageBuilder.append("-> ");
						vmwareRCAMessageBuilder.append(column_RCAMessage);
						vmwareRCAMessageBuilder.append("<br/>");
						continue;
					}
					if (delimiterIndex > 0) {
						column_Severity = eachLine.substring(0, delimiterIndex).trim();
						column_RCAMessage = eachLine.substring(delimiterIndex + 1).trim();
						rcaSeverity = Integer.parseInt(column_Severity);
						rcaMessageBuilder.append("-> ");
						rcaMessageBuilder.append(column_RCAMessage);
						rcaMessageBuilder.append("<br/>");
					}
				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void setIsCommand(boolean isCmd) {
		isCommand = isCmd;
	}

	/**
	 * With empty tables recorded, joins their names ("a,b"), sets errorTables and applies
	 * healthseverity as 1, 4 or 5 to errorAttributeid. With none recorded, it clears the attribute
	 * with 5.
	 */
	public void alertSet(int resourceid) {
		AMThresholdApplier applyThreshold = new AMThresholdApplier();
		String rcMessage = "";
		try {
			if (!errorTableNames.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				if (errorTableNames.size() > 1) {
					for (int count = 0; count < errorTableNames.size() - 1; count++) {
						builder.append(errorTableNames.get(count));
						builder.append(",");
					}
					builder.append(errorTableNames.get(errorTableNames.size() - 1));
				} else {
					builder.append(errorTableNames.get(0));
				}
				String tablesNames = builder.toString();
				errorTables = tablesNames;
				rcMessage = FormatUtil.getString("am.scripthost.errorScriptRow.error",
						new String[] { errorTables });
				if (!"none".equals(healthseverity)) {
					try {
						if ("critical".equals(healthseverity)) {
							applyThreshold.applyThreshold(resourceid, errorAttributeid, 1L,
									collectiontime, rcMessage.toString());
						} else if ("warning".equals(healthseverity)) {
							applyThreshold.applyThreshold(resourceid, errorAttributeid, 4L,
									collectiontime, rcMessage.toString());
						} else if ("clear".equals(healthseverity)) {
							applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L,
									collectiontime, rcMessage.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug(
								"AMScriptDataCollector alert empty row" + e.getMessage() + "Resourceid" + resourceid + "error" + e.getMessage());
					}
				}
			} else {
				rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");
				applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L, collectiontime,
						rcMessage.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage() + "Resourceid" + resourceid + "Table_names:"
					+ errorTableNames + "error" + e.getMessage());
		}
	}
}
