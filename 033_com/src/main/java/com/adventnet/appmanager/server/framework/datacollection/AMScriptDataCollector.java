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

/*
 * Collects data for script and custom monitors: runs the script locally or
 * remotely, or hands the collection to an agent or a custom collector, and
 * then stores the response.
 */
public class AMScriptDataCollector implements AMMonitorInf {   
    private static int psIdSelectVMDataStores;
    private static int psIdSelectVMDataStore;
    private static int psIdSelectVMDisks;
    private static int psIdInsertDSvsDisk;
    private static int psIdDeleteDataStoreDiskMapping;
    private static int psIdDeleteDSVsDiskMapping;
    private static Log log = LogFactory.getLog("DataCollection.script");
    protected String error_message = "";
    public HashSet<String> exceptionsList = new HashSet<String>();

    //AttributeIds
    protected int availabilityid = 2200;
    protected int healthid = 2201;
    protected int responsetimeid = 2202;
    protected static  int errorAttributeid = 2204;
    protected static  int globalSeverityid = 2205;
    //For availability and health data
    protected long collectiontime = -1;
    protected long exit_code = 0;
    protected AMThresholdApplier thresholdobj = null;
    private ArrayList<String> errorTableNames = new ArrayList<String>();
    public static String errorTables = null;
    protected long exit_code1 = 0;
    protected String serversite = "1"; // 2 for remote execution
    protected String message = "";
    protected String healthmessage = "";
    protected String alertException = "";
    protected String availaiblityRCAmessage = "";
    protected boolean scriptmessage = false;
    protected boolean scripthealth = false;
    protected double responseTime = 0.0;
    protected int availability = 1;
    protected int health = 5;
    /**
     * For remote runs, this default is replaced by the command for the configured shell.
     */
    private String exit_command = "echo $?";//To get the exit code of any command
    protected long startTime = -1;
    protected boolean connectException = false; // Set when the remote execution failed with a ConnectException
    protected boolean isTimedoutOccurs = false;
    String resourceid;
    /**
     * The default is five minutes ahead, in line with the 5-minute default interval.
     */
    protected long nextpoll = System.currentTimeMillis() + 300000;
    protected int pollintervalinmin = 5; // Poll interval (min) of Script or Custom Monitor
    protected static String del="false";//Script delete value, fetched by AMAutomaticPortChanger.getScriptDel()

    //ATTRIBUTE_NAMES    
    protected String scalar_numeric = "AM_Script_Numeric_Data";
    protected String scalar_string = "AM_Script_String_Data";
    protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
    protected String tabular_string = "AM_CAM_COLUMNAR_DATA";
    protected String amcreated = "NO";
    protected String dcclass = "Nothing.specified";
    protected String dctype = "";
    /**
     * These maps are static and shared by every collector instance.
     */
    public static HashMap process_mem = new HashMap();
    public static HashMap resid_instance = new HashMap();
    public static HashMap displayNameMap = new HashMap();
    protected int dcstarted = 0;

    protected String custom_error_message = "am.datacollection.success";
    protected String custom_error_code = "information";
    protected ArrayList custom_errors = new ArrayList();
    private String availStatus = "-1";
    private String rcaMessage = "";
    private boolean monitorVMs = true;
    private Boolean manageChild = null;

    public String commandOutput = "";
    private String opfile = null;
    private boolean isCommand = false;
    private boolean isGlobalseverity = false;
    private boolean isFile = false;
    private String scriptrow = "none";
    private String healthseverity = "none";
    protected ArrayList<Long> disabledRows = new ArrayList<Long>();

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");

    static {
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

    @Override
    public HashMap getData(HashMap data) {
        // Row-handling state is reset on every call so that values from an earlier poll of this
        // instance do not carry over.
        this.scriptrow = "none";
        this.healthseverity = "none";
        this.disabledRows = new ArrayList<Long>();
        ResultSet rs = null;
        Properties oldmos = new Properties();
        resourceid = (String) data.get("resourceid");
        // Each poll registers this instance under the resource id string, replacing any earlier
        // instance for that id.
        resid_instance.put(resourceid, this);
        error_message = "";
        HashMap hm = new HashMap();
        String resourcetype = (String) data.get("type");
        String displayName = (String) data.get("displayname");
        // Debug output only at the debug log level
        debugInfo = AMLog.getLogLevel() == 4;
        AMLog.logCustommonitors("Script/Custom Monitor: Data collection started for :" + (resourcetype != null ? resourcetype : "") + ":" + displayName + "_" + resourceid + " at " + new Date(System.currentTimeMillis()));
        long pollinterval = 5;
        if(((String) data.get("pollinterval") != null) && !"".equals((String) data.get("pollinterval"))){
            pollinterval = Long.parseLong((String) data.get("pollinterval"));
            // The poll interval arrives in seconds. Integer division gives whole minutes, e.g. 300
            // gives 5 and 90 gives 1, and anything under 60 gives 0.
            this.pollintervalinmin = Integer.parseInt((String) data.get("pollinterval"))/60;
        }

        if ("-1".equals((String) data.get("mode"))) {
            this.isCommand = true;
        }

        int baseid = -1;
        // baseid is required; a missing or non-numeric value throws before any collection starts.
        baseid = Integer.parseInt((String) data.get("baseid"));
        amcreated = (String) data.get("amcreated");     
        dcclass = (String) data.get("dcclass");
        dctype = (String) data.get("dctype");
        thresholdobj = new AMThresholdApplier();
        // From here on, resourceid means this int, which hides the String field set at the top of
        // the method.
        int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
        boolean isScriptexecutionfailed = false;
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

        previousRawValues = new HashMap<String, Properties>();
        if (baseid != -1) {
            Properties p = (Properties) data.get("attids_prop");
            // With a base type, attids_prop must hold Availability, Health and ResponseTime as
            // integers, or parsing throws.
            this.availabilityid = Integer.parseInt(p.getProperty("Availability"));
            this.healthid = Integer.parseInt(p.getProperty("Health"));
            this.responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));


            // QueryMonitor tables are suffixed by resource id, other types by base id, e.g. base
            // 10 gives AM_Script_Numeric_Data_10.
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
            // A null value or the string "null" maps to "none". For QueryMonitor the action comes
            // from the arguments, unless manageTablerowShow is "false" in any case. A missing flag
            // reads as "null" and still uses manageTableRow.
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
        
        if(data.containsKey("healthseverity")){
            // Unlike scriptrow, a blank value also maps to "none".
            this.healthseverity = (data.get("healthseverity") == null || "null".equals(data.get("healthseverity")) || "".equals(String.valueOf(data.get("healthseverity")).trim())) ? "none" : String.valueOf(data.get("healthseverity"));
        }
        
        if(data.containsKey("globalseverity")){
            // Only the exact text "true" turns global severity on. Without the key, the flag keeps
            // whatever an earlier call set.
            String value = (data.get("globalseverity") == null || "null".equals(data.get("globalseverity"))) ? "false" : String.valueOf(data.get("globalseverity"));
            if("true".equals(value)){
                this.isGlobalseverity = true;
            }else{
                this.isGlobalseverity = false;
            }
        }
        // timeout must be present and numeric.
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
        String[] file_checkname = null;
        boolean unknown = false;

        disabledRows =  getDisabledRows(resourceid);
        
        // The global delete setting is read only when no row action is set; any row action forces
        // "false". del is static and shared by all instances.
        del = ("none".equalsIgnoreCase(this.scriptrow)) ? AMAutomaticPortChanger.getScriptDel() : "false";
        //Existing child resources are needed when rows are to be unmanaged or deleted
        if ("unmanage".equals(this.scriptrow) || "delete".equals(this.scriptrow) || del.equals("true") || "Delete Row".equals(this.scriptrow) || "Unmanage Row and Reset Status".equals(this.scriptrow)) {
            oldmos = getExistingResources(String.valueOf(resourceid));
        }       
        opfile = (String) data.get("opfile");
        // An opfile of "-1" means output comes from the command rather than a file.
        if(!"-1".equals(opfile)){
            this.isFile = true;
        }
        startTime = System.currentTimeMillis();

        // Seconds become milliseconds, e.g. 300 s puts the next poll 300000 ms after the start,
        // the same as the field's default.
        nextpoll = startTime + (pollinterval * 1000);
        long[] collection_exit = new long[2];
        this.serversite = (String) data.get("serversite");
        Hashtable output = new Hashtable();
        char delimiter = 0;
        if ((String.valueOf(data.get("opdelimiter"))) == null || (String.valueOf(data.get("opdelimiter"))).equals("") || ((String.valueOf(data.get("opdelimiter")).equals("s")))) {
            // An empty or "s" delimiter selects a space, the first character of this literal; any
            // other value uses its own first character.
            delimiter = " just".charAt(0);
        } else {
            delimiter = ((String.valueOf(data.get("opdelimiter")))).charAt(0);
        }

        if (baseid != -1 && amcreated.equals("YES")) {
            try {
                HashMap toreturn = new HashMap();
                StringBuffer sbf = new StringBuffer();
                String outputforcommand = "";

                Properties arguments = (Properties) data.get("arguements");
                arguments.setProperty("resourceid", String.valueOf(resourceid));

                // The config id list is passed to the collector only when it is non-empty.
                if(configidList != null && !configidList.isEmpty()){
                    arguments.put("configidList", configidList);
                }
                
                if (dctype != null && dctype.equals("URL")) {
                    outputforcommand = getDatafromURL(arguments);
                }
                // A registered EUM parent collector replaces the configured class with the shared
                // EUM parent class.
                if((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) !=null && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent){                    
                     AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                     dcclass=AM_KeyValueDataCollector.eumParentDc;                     
                }
                AMLog.debug("DC Class for "+resourceid+" : "+dcclass);
                AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));              
                // A missing collector or an agent monitor is scheduled on the agent, and the
                // method returns at once with an empty map, without calling updateResponse.
                if(amkv == null || amkv.isAgentMonitor()){
                    //This is Agent Monitor or EUM Parent Monitor for Agent
                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid +" ] [ DC Class : "+dcclass+" ] Going to schedule for Agent ");
                    // The agent id is looked up only when the caller did not pass one. With no
                    // mapping row, it stays unset.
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
                    
                    // These are the same inputs the server path passes to parseInsertOutput, kept
                    // on the instance because this call returns before any output exists.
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
                    
                    // For agent monitors, collection time is the scheduling time, not the time the
                    // agent answers.
                    collectiontime = System.currentTimeMillis();
                    AgentUtil.getInstance().scheduleAgentMonitor(arguments);
                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid +" ] schedule done for Agent ");
                    return hm;                    
                }else{
                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in APPManager Server ] [ rid : "+resourceid+" ] [ DC Class : "+dcclass+" ]");
                    try {
                        
                        //Pass the poll interval to the collector
                        String pollInterval = (String) data.get("pollinterval");
                        if (pollInterval != null && !pollInterval.equals("")) {
                            arguments.setProperty("pollInterval", pollInterval);
                        }
                        
                        // dcclass must name a CustomDCInf with a public no-argument constructor.
                        // Any failure here is only printed, and the method still reaches
                        // updateResponse with an empty output table.
                        CustomDCInf obj = (CustomDCInf) Class.forName(dcclass).newInstance();
                        outputforcommand = obj.callMain(arguments);
                        long endTime = System.currentTimeMillis();
                        responseTime = endTime - startTime;
                        collectiontime = System.currentTimeMillis();
                        // The collector has already run when this check is made, so a suspended
                        // resource still costs one collection; its output is simply dropped.
                        if(amkv != null && amkv.isEnabled() == false){
                            AMLog.debug("[ AMSCriptDatacollector ]  Datacolection for Resourceid "+resourceid+" is suspended");
                            return hm;
                        }
                        // indexOf must be greater than zero, so the name matches only when it
                        // follows a package prefix; a bare class name starting at index 0 takes
                        // the normal parsing path.
                        if(dcclass.indexOf("EUMParentDataCollector") > 0){
                            AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : "+resourceid+" ] [ So Skipping the Parsing of OutPut ]");
                            return hm;
                        }

                        parseInsertOutput(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        } else {
            if (this.serversite.equals("2")) {
                String shell = "sh";
                // The mode value replaces the "sh" default and selects the exit-code command for
                // that shell.
                shell = (String) data.get("mode");
                exit_command = Constants.getExitCommand_Script(shell);
                try {
                    //exception List
                    String exceptions = Constants.globalExceptionList;                    
                    // split takes a regular expression, so the pipe must be escaped. Entries build
                    // up in exceptionsList across polls, and the set drops duplicates.
                    String value[] = exceptions.split("\\|");
                    for(int count=0; count < value.length;count++){
                        exceptionsList.add(value[count]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                output = remoteexecute(data, resourceid, timeout);

                AMLog.logCustommonitors("Script/Custom: Output remote: " + resourceid + " :" + output);
                // A "failure" entry marks the remote run as failed; results, if present, still
                // feed the server response page.
                if (output != null && output.get("failure") != null) {
                    String fail_msg = (String) output.get("failure");
                    String globalAlertMessage = fail_msg;
                    AMLog.logCustommonitors("Script/Custom Monitor: Failure occured during script execution: " + displayName + "_" + resourceid + " :" + fail_msg);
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
                    // A failure text not yet known is appended to the stored global list with a
                    // '|' separator, e.g. "Timed out" becomes "Timed out|Exit code". A failure
                    // while reading or updating that list is only printed.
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
                    custom_error_message = fail_msg;
                    error_message = custom_error_message;
                    custom_error_code = "error";
                    isScriptexecutionfailed = true;
                    if (output.get("results") != null) {
                        url = GenURLForHTML.getServerResponse((HashMap) output.get("results"), displayName, amcreated, String.valueOf(resourceid), resourcetype);
                    }
                }
                collectiontime = System.currentTimeMillis();
            } else { // Local execution
                // Element 0 is the collection time and element 1 is the exit code.
                collection_exit = executeScript(data, opfile, file_checkname, resourceid, unknown, resourcetype);
                collectiontime = collection_exit[0];
                exit_code = collection_exit[1];
                AMLog.logCustommonitors("Local Script Script Execution output : " + resourceid + ":" + commandOutput + " Exit code:" + exit_code);

                long endTime = System.currentTimeMillis();
                responseTime = endTime - startTime;                
                // File output and command output are stored under the same key, so updateResponse
                // reads one place for either case.
                if(isFile){
                    output.put(SCRIPTOUTPUT, readLocalFile());
                }else{
                    output.put(SCRIPTOUTPUT, commandOutput);
                }
            }

        }

        // Every path except the agent path and the early returns ends here, including a run where
        // the custom collector threw.
        updateResponse(opfile, delimiter, resourceid, output, resourcetype, baseid, oldmos, amcreated, oldmos_resid, isScriptexecutionfailed, oldmos_type);
        AMLog.logCustommonitors("Data Collection ended for Resource =>" + String.valueOf(data.get("resourceid"))+" at "+new Date(System.currentTimeMillis()));

        // The returned map is always empty; results are stored through updateResponse.
        return hm;
    }

    private static final String SCRIPTOUTPUT = "scriptoutput";
    private boolean debugInfo = false;
    //Related to new dc
    protected Properties oldmos_resid = new Properties();
    protected Properties oldmos_type = new Properties();
    protected Properties oldmos_displayname = new Properties();
    public Set retainRowtables = null;            
    public ArrayList configidList = null;        

    private static final String ISO_ENCODING = "ISO-8859-1";
    private static final String UTF8_ENCODING = "UTF-8";
    /**
     * A UTF-8 byte order mark is three bytes long.
     */
    private static final int UTF8_BOM_LENGTH = 3;

    public static HashMap availabilityKeys = new HashMap();
    public static HashMap healthKeys = new HashMap();
    /**
     * Insertion order is kept, and the map is shared by all instances.
     */
    public static HashMap<String,String> results = new LinkedHashMap<String,String>();
    protected  long scriptExecutionStartTime=0,scriptExecutionEndTime=0;
    public Properties attriValueProp = new Properties();
    public HashMap argumentsMap = new HashMap();
    public ExpressionParser eParser = new ExpressionParser();
    public HashMap dataMap = null;
    public HashMap rowMap = null;
    public String url = "";
    public HashMap<String, Properties> previousRawValues = null;
    public ArrayList scalarrawattlist = null;
    public ArrayList tabularrawattlist = null;
    public ArrayList eventrawattlist = null;
}
