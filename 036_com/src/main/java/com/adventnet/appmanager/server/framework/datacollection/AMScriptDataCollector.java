/*
 * Collects one poll of data for a script-style monitor and stores it. getData picks one path: hand
 * the work to an agent, run a configured Java collector class (optionally after fetching a URL),
 * run the script on a remote host through a CLI session, or run it as a local process. The output
 * text goes through outputParser, which splits it into three kinds of content: attribute/value
 * lines, table blocks stored per row resource by parseTable, and child resource blocks that create
 * and schedule child monitors. tablesEntry inserts the scalar values and applies thresholds, and
 * alertGeneration then turns exit codes into availability, health and response time rows. Per-poll
 * state sits in instance fields that getData resets first, so one instance must not run two polls
 * at once; static maps share running processes, collector instances, display names and attribute
 * ids across instances.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The <code>AMScriptDataCollector</code> is the Custom script monitoring
 * data collector. The script is executed as specified by the
 * 'mode' and 'serverpath' of the script monitor, locally or on a remote
 * host, and the corresponding output is parsed. The output values obtained
 * after parsing the output are updated to the database.
 */

public class AMScriptDataCollector implements AMMonitorInf
{
	/**
	 * The logger for Datacollection Logs
	 */
        private static Log log = LogFactory.getLog("DataCollection.script");
	/**
	 * The error message reported with the availability alert
	 */
	private String error_message="";
        /**
         * Maps a resource id string to the Process that runCommand started for it. The entry
         * exists only while runCommand waits for the script, and is removed once the wait loop
         * ends, whether the script finished or the timeout passed.
         */
        public static HashMap process_mem=new HashMap();
        /**
         * Maps a resource id string to the collector instance of its latest getData call. getData
         * overwrites the entry at the start of each poll, so a lookup returns the object of the
         * most recent poll for that id.
         */
        public static HashMap resid_instance=new HashMap();
        /**
         * Cache of child resource id to display name. It is filled by loadDisplayName and after a
         * child is created in parseAndAddChildResource, and each new child row's name is compared
         * against it to detect a rename.
         */
        public static HashMap displayNameMap=new HashMap();
	/**
	 * The threshold Configuration base ID for the Custom script monitoring
	 * type for Availability attribute
	 */
	private int availabilityid=2200;
	/**
	 * The threshold Configuration base ID for the Custom script monitoring
	 * type for Health attribute
	 */
	private int healthid=2201;
	/**
	 * The threshold Configuration base ID for the Custom script monitoring
	 * type for Responstime attribute
	 */
	private int responsetimeid=2202;
	/**
	 * This stores the collection time of each new poll.
	 * This variable is obtained by <code>System.currentTimeMillis()</code>
	 */
	private long collectiontime=-1;
	/**
	 * Exit value of the executed script. 0 means success, any other
	 * value means failure.
	 */
	private long exit_code=1;
	/**
	 * The object of <code>AMThresholdApplier</code> class.
	 * Using this object, all the thresholds are applied for the
	 * measurements gathered.
	 */
	private AMThresholdApplier thresholdobj=null;
	/**
	 * Exit value of reading the output file of the script.
	 */
	private long exit_code1=1;
	/**
	 * The sites of the script monitor is stored in this variable.
	 * Since there can be two sites, only 1 or 2 is stored.
	 * 1 indicates AppManager Server Site.
	 * 2 indicates Remote Site
	 */
	private String serversite="1";
	/**
	 * Message given by the script output itself (script_message)
	 */
	private String message="";
	/**
	 * True if the script output reports its own availability
	 */
	private boolean scriptmessage=false;

	/**
	 * This variable holds the response time value that is used for applying thresholds.
	 */
	private double responseTime=0.0;
	/**
	 * This variable holds the availability value that is used to apply an alert.
	 */
	private int availability=1;
	/**
	 * Command used at the prompt to get the exit value of the previously
	 * executed command.
	 */
	private String exit_command="echo $?";
	/**
	 * Similar to exit_command. This is used to track the exit value
	 * of reading the output file.
	 */
	private String exit_command1="echo $?1";
        private String exit_command2="echo $?2";
	/**
	 * This is the starttime of the script monitor which is executed.
	 */
	private long startTime=-1;
	/**
	 * This variable is true when a connection to the remote host
	 * could not be established.
	 */
	private boolean connectException=false;
	/**
	 * This variable holds the time for next poll which is the sum of
	 * current collection time and the poll interval of the script monitor.
	 */
	private long nextpoll = System.currentTimeMillis()+5*60*1000;
	/**
	 * This variable holds the polling interval in minutes.
	 */
	private int pollintervalinmin=5;
    /**
     * "true" if rows of script tables which are no longer reported
     * are to be tracked for deletion.
     */
    private static String del="false";
    /**
     * This variable stores the name of the table where the numeric data is
     * stored.
     */
	private String scalar_numeric="AM_Script_Numeric_Data"; 
    /**
     * This variable stores the name of the table where the string data is
     * stored.
     */
	private String scalar_string="AM_Script_String_Data";
	/**
	 * This variable stores the name of the table where the numeric value of
	 * the table monitor is stored.
	 */
	private String tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA";
	/**
	 * This variable stores the name of the table where the string value of
	 * the table monitor is stored.
	 */
	private String tabular_string="AM_CAM_COLUMNAR_DATA";
	/*
   * This variable holds the information, if the monitor type is created by AppManager.
   */
  private String amcreated="NO";
  /*
   * This variable holds the name of the datacollector class, which implements CustomDCInf 
   */
   private String dcclass="Nothing.specified";
   /*
    * This variable holds the type of collection, for example URL
    */
      private String dctype="";
  /**
   * holds the custom error message
   */
  private String custom_error_message="am.datacollection.success";
  /**
   * holds the custom error code 
   */
  private String custom_error_code="information";
  /**
   * holds the custom error messages and error code for the attributes..
   */
  private ArrayList custom_errors=new ArrayList();	
  
  /**
   * Availability of the child row being handled, kept as the text passed to the threshold. "-1"
   * means no Availability column was seen; otherwise parseAndAddChildResource stores "1" for a
   * cell of "0" and "0" for any other cell. updatechildAvailability applies it and sets it back to
   * "-1".
   */
  private String availStatus = "-1";
  
  /**
   * Message from the RCA Message column of the current child row. It is sent with the availability
   * threshold and cleared once applied.
   */
  private String rcaMessage = "";
  
  //Whether discovered child VMs are to be managed
  private boolean monitorVMs = true; 
  
  /**
   * Shared cache of resource type to availability attribute id, filled lazily by
   * getAvailabilityId. Entries are not removed in this class, so each type's id is read from the
   * database once and then reused by every instance.
   */
  public static HashMap availabilityKeys = new HashMap();
  /**
   * Companion cache of resource type to health attribute id (attribute TYPE 2), filled by the same
   * query in getAvailabilityId.
   */
  public static HashMap healthKeys = new HashMap();
  
  public Properties attriValueProp = new Properties();
  /**
   * Values the agent path of getData stores so the agent's reply can be parsed later. Its keys
   * mirror the parameters of parseInsertOutput, plus the two Properties that list the existing
   * table rows.
   */
  public HashMap argumentsMap = new HashMap();
  

  /**
   * A single expression parser reused for every derived attribute; getProcessedValue replaces its
   * variables hash before each evaluation.
   */
  public ExpressionParser eParser = new ExpressionParser();
  /**
   * Data-handling settings for the monitor's type, read at each poll from
   * ConfMonitorConfiguration. It holds the raw attribute id lists under SCALARRAWATTRIBUTELIST and
   * TABULARRAWATTRIBUTELIST, and per-attribute maps keyed by attribute id that getProcessedValue
   * evaluates.
   */
  public HashMap dataMap = null;
  /**
   * Last stored raw value and its collection time, keyed by attribute id for scalar attributes and
   * by attributeid_rowresid for table rows. It is rebuilt at the start of every getData call.
   */
  public HashMap<String, Properties> previousRawValues = null;
  /**
   * Attribute ids whose raw values feed derived attributes; null until a data-handling map with
   * such a list is seen. These two lists keep their earlier value when a later poll's map lacks
   * the key.
   */
  public ArrayList scalarrawattlist = null;
  public ArrayList tabularrawattlist = null;
  
	/**
	 * Runs one data collection for the script monitor described by
	 * <code>data</code>.
	 * @param data - the configuration information of the monitor
	 * @return an empty HashMap
	 */

	public HashMap getData(HashMap data)
{
ResultSet rs=null;
// Names of this monitor's existing table-row resources mapped to ABSENT, filled only when script
// row deletion is enabled. getRowResid flips names found in the output to PRESENT, and
// updateResponse deletes those still ABSENT.
Properties oldmos=new Properties();
// Row resource name to resource id, filled alongside oldmos so the names still ABSENT can be
// turned into ids for deletion.
Properties oldmos_resid=null;
oldmos_resid=new Properties();

// Registers this instance under the resource id before any other work, so a lookup by that id
// returns this poll's object.
resid_instance.put(String.valueOf(data.get("resourceid")),this);
AMLog.debug("Data Collection started for Resource =>"+String.valueOf(data.get("resourceid"))+" at "+new Date(System.currentTimeMillis()));

// Fields of the instance outlive one poll, so the error fields, the custom error list and the
// connection flag are reset here. Without this reset, a failure from the previous poll would be
// reported again.
this.error_message = "";
this.custom_error_message="am.datacollection.success";
this.custom_error_code="information";
this.custom_errors.clear();
this.connectException=false;
HashMap hm = new HashMap();
String resourcetype=(String)data.get("type");
AMLog.debug("Executing for resourcetype : "+resourcetype );
log.debug("Executing for resourcetype : "+resourcetype );
	// The interval is in seconds. It defaults to 5 when the entry is missing or empty, and it
	// drives nextpoll below.
	long pollinterval = 5;
	if (((String)data.get("pollinterval") != null) && ((String)data.get("pollinterval")) !="")
			pollinterval = Long.parseLong((String)data.get("pollinterval"));

	int baseid = -1;
	// baseid must be present and numeric. -1 marks a monitor without a base type; any other value
	// switches the attribute ids and data table names to the base type's own.
	baseid = Integer.parseInt((String)data.get("baseid"));
        this.amcreated=(String)data.get("amcreated");
        this.dcclass=(String)data.get("dcclass");
        this.dctype=(String)data.get("dctype");
	this.thresholdobj = new AMThresholdApplier();
	// Minutes are derived by integer division of the seconds value: "300" gives 5 and "90" gives
	// 1. runCommand passes this number to scripts whose last argument is $zorro or $zorrogrid.
	this.pollintervalinmin = Integer.parseInt((String)data.get("pollinterval"))/60;
	int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
   boolean isScriptexecutionfailed=false;
		
   	    // The data-handling map is looked up by resource type at every poll, and the raw attribute
   	    // lists are taken from it only when present.
   	    dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
	    if(dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST") ){
	    	scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
	    }		

	    if(dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST") ){
	    	tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
	    }		    
	    
	    // A fresh map at each poll, so a value no longer in the database is not reused. The raw
	    // value loaders below fill it.
	    previousRawValues = new HashMap<String, Properties>();
          // One resource type uses its own fixed availability, health and response time ids.
          // alertGeneration and tablesEntry test healthid against 4301 to give this type its
          // special handling.
          if(resourcetype.equals("QENGINE")){
             availabilityid=4300;
             healthid=4301;
             responsetimeid=4302;
          } 
          // For base-typed monitors the three ids come from the attids_prop Properties, which must
          // hold Availability, Health and ResponseTime entries. The data tables get a numeric
          // suffix: QueryMonitor uses its own resource id, other types use the base id, so base id
          // 10005 gives AM_Script_Numeric_Data_10005.
          if(baseid !=-1){
             Properties p = (Properties)data.get("attids_prop");
             availabilityid = Integer.parseInt(p.getProperty("Availability"));
             healthid = Integer.parseInt(p.getProperty("Health"));
             responsetimeid =Integer.parseInt(p.getProperty("ResponseTime"));
             if(resourcetype.equals("QueryMonitor")){
                this.scalar_numeric="AM_Script_Numeric_Data_"+resourceid;
                this.scalar_string="AM_Script_String_Data_"+resourceid;
                this.tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+resourceid;
                this.tabular_string="AM_CAM_COLUMNAR_DATA_"+resourceid;
             }else {
                this.scalar_numeric="AM_Script_Numeric_Data_"+baseid;
                this.scalar_string="AM_Script_String_Data_"+baseid;
                this.tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                this.tabular_string="AM_CAM_COLUMNAR_DATA_"+baseid;
             }
          }
	 
        AMConnectionPool.getInstance();
        
        // Raw values are loaded only after the table names above are final, because both loaders
        // query scalar_numeric or tabular_numeric.
        if(scalarrawattlist!=null && !scalarrawattlist.isEmpty()){
        	getScalarRawValues(resourceid);
        }
        
        if(tabularrawattlist!=null && !tabularrawattlist.isEmpty()){
        	getTabularRawValues(resourceid);
        }
      int health=5;
		// timeout is in seconds; runCommand and the CLI handler receive it unchanged.
		int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
		String[] file_checkname = null;
		boolean unknown=false;
		long[] collection_exit=null;

            // The deletion switch is read at each poll. When it is "true", the existing row
            // resources are listed so that rows missing from this output can be removed in
            // updateResponse.
            del = AMAutomaticPortChanger.getScriptDel();
            if(del.equals("true")){
		oldmos=getExistingResources(String.valueOf(resourceid),oldmos_resid);
            }
          String opfile = (String)data.get("opfile");
        startTime = System.currentTimeMillis();
        // nextpoll is the start time plus the interval in milliseconds, so a start at T with
        // interval 300 gives T+300000. It is reported through Constants.updateErrors.
        nextpoll = startTime+pollinterval*1000;
        collection_exit = new long[2];
        serversite = (String)data.get("serversite");
        Hashtable output=new Hashtable();
        char delimiter='\0';
        // The output delimiter is the first character of opdelimiter, so "=" gives '='. An empty
        // value or "s" selects a space instead.
        if(String.valueOf(data.get("opdelimiter"))!=null && !String.valueOf(data.get("opdelimiter")).equals("") && !String.valueOf(data.get("opdelimiter")).equals("s")){
        delimiter = String.valueOf(data.get("opdelimiter")).charAt(0);
        }else{
        // The first character of this literal is a space, so this branch sets the delimiter to '
        // '.
        delimiter=String.valueOf(" just").charAt(0);
        }
	// Monitor types with a base type whose data collection is done by a data collector class or URL
	if(baseid!=-1 && amcreated.equals("YES")) {
    	 // Base-typed monitor types marked amcreated YES are collected by a Java class or a URL
    	 // rather than a script. The remote and local branches further down run a script.
    	 try {
		      HashMap toreturn=new HashMap();
              	      StringBuffer sbf=new StringBuffer();
        	      String outputforcommand = "";
                      // The monitor's arguments arrive as Properties under the key spelled
                      // arguements. resourceid is added so the collector class receives it.
                      Properties arguments=(Properties)data.get("arguements");
                      arguments.setProperty("resourceid",String.valueOf(resourceid));
                      // For URL collection the page text is fetched first; callMain below then
                      // assigns the collector class's own output to outputforcommand.
                      if(dctype!=null && dctype.equals("URL")){
                         outputforcommand=getDatafromURL(arguments);
                      }
                      /**
                       * An EUM parent monitor is collected by the EUM parent data collector class.
                       */
                      
                     if(AMScriptProcess.resid_instance.get(String.valueOf(resourceid))!=null && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent){
                    	 AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                    	 // An EUM parent is collected by the EUM parent collector class, whatever
                    	 // class its type names.
                    	 this.dcclass=AM_KeyValueDataCollector.eumParentDc;
                     }
                     AMLog.debug("DC Class for "+resourceid+" : "+this.dcclass);
                     // Outside the SQL-manager build, two kinds of monitor are handed to the
                     // agent: one with no registered key-value collector, and one whose collector
                     // is an agent monitor. The agent id is looked up if missing, the parse
                     // parameters are saved, and getData returns without parsing or updating
                     // availability.
                     if (!Constants.sqlManager && (AMScriptProcess.resid_instance.get(String.valueOf(resourceid))==null || ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isAgentMonitor())){
                    	 AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] [ DC Class : "  + dcclass + " ] Going to schedule for Agent ");
                    	 // The agent id comes from AM_RESOURCE_AGENT_MAPPING. With no mapping row,
                    	 // the arguments go to the scheduler without an agent id.
                    	 if(!arguments.containsKey("agentid")){
	                    	 String qry = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid;
	                    	 rs = AMConnectionPool.executeQueryStmt(qry);
	                 		 try{
	                 			 if(rs.next()){
	                 				arguments.put("agentid", ""+rs.getInt(1));
	                 			 }
	                 		 }catch(Exception e){
	                 			 e.printStackTrace();
	                 		 }finally{
	                 		    AMConnectionPool.closeStatement(rs);
	                 		 }
                    	 }
                 		/*
                 		 * These parameters are kept for parsing the output sent by the agent.
                 		 */
                 		arguments.put("resourceid", resourceid);
                 		arguments.put("type", resourcetype);
                 		arguments.put("pollinterval", pollinterval);
                 		// The argumentsMap entries match the parameters parseInsertOutput needs,
                 		// so the agent's reply can be parsed the same way as local output.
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
                 		
                         // collectiontime is stamped when the work is scheduled, so a later parse
                         // on this instance stamps its rows with this poll's time.
                         collectiontime = System.currentTimeMillis();
        	    		 AgentUtil.getInstance().scheduleAgentMonitor(arguments);
        	    		 AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] schedule done for Agent ");
                 		 return hm;
                     }
                     AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in APPManager Server ] [ rid : " + resourceid + " ] [ DC Class : "  + dcclass + " ]");
                     try{
                       // The class named by dcclass is loaded by reflection and must implement
                       // CustomDCInf with a public no-argument constructor. Any failure to load,
                       // create or run it is caught below and logged, and the poll still continues
                       // to updateResponse.
                       CustomDCInf obj=(CustomDCInf)Class.forName(this.dcclass).newInstance();
                       outputforcommand=obj.callMain(arguments);
                       long endTime = System.currentTimeMillis();
        	     // Response time is measured in milliseconds, from startTime to the end of
        	     // callMain.
        	     responseTime = endTime-startTime;	    
                       this.collectiontime=System.currentTimeMillis();
                       /**
                        * The EUM Parent datacollection has no output to parse.
                        */
                      if(this.dcclass.indexOf("EUMParentDataCollector")>0){
                         AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : " + resourceid + " ] [ So Skipping the Parsing of OutPut ]");
                         return hm;
                      }
                      // The collector output is parsed and inserted by the same rules as script
                      // output.
                      parseInsertOutput(outputforcommand,toreturn, sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
                     }catch(Exception ex){
                        ex.printStackTrace();
                     }
                       AMLog.debug("outputforcommand for resid -->"+resourceid+"====>"+outputforcommand+" exit_code "+exit_code);
                  }catch(Exception exc){
		  	exc.printStackTrace();
		  }
        }
        else if(serversite.equals("2")) {//Remote Site
 		// Remote site: mode names the shell for the script, and the exit status command is chosen
 		// to match that shell.
 		String shell = "sh";
      		shell = (String)data.get("mode");
        exit_command=Constants.getExitCommand_Script(shell);
        // exit_command1 is the exit command text plus "1". It is the key under which the second
        // exit status is read below.
        exit_command1=exit_command+"1";
	// remoteexecute returns a Hashtable keyed by command text, plus the keys failure, serversite
	// and command.
	output=remoteexecute(data, resourceid, timeout);
	      
      // Failure texts are mapped to message keys. "Login Exception" and "ConnectException" get
      // their own keys, and the latter also sets connectException. "Unable to get Session" is kept
      // as it is, and any other text, such as "Permission denied", leaves an empty message. Every
      // failure sets the error code and isScriptexecutionfailed.
      if(output!=null && output.get("failure")!=null)
      {
     
        String fail_msg=(String)output.get("failure");
        String fail_msg_table="";
        if(fail_msg.equals("Login Exception"))
        {
          fail_msg_table="am.hostdetails.wrong"; 
        }
        else if(fail_msg.equals("ConnectException")){
          fail_msg_table="am.scripthost.connectexception";
          this.connectException=true;
        }
        else if(fail_msg.equals("Unable to get Session")){
          fail_msg_table="Unable to get Session";
        }
        this.custom_error_message=fail_msg_table;
        this.custom_error_code="error";
        isScriptexecutionfailed=true;
      }
      // For a remote run, the collection time is taken after all commands have returned.
      collectiontime = System.currentTimeMillis();
      
      try{
        AMLog.debug("the exit_code:"+exit_code);
        // csh reports its status through echo $status, other shells through exit_command. If the
        // text is not a plain number, such as "0\r", the catch only checks whether it starts with
        // "0": 0 if so, 1 otherwise. With neither key present, exit_code keeps its earlier value.
        if(output.get("echo $status")!=null){
           exit_code = Long.parseLong((String)output.get("echo $status"));
        }else if(output.get(exit_command)!=null){
        	exit_code = Long.parseLong((String)output.get(exit_command));     
        }
        } catch (Exception e1) 
           {
                try{
		    if(output.get(exit_command)!=null && ((String)output.get(exit_command)).startsWith("0") || (output.get("echo $status")!=null && ((String)output.get("echo $status")).startsWith("0"))){
                           exit_code = 0;
                    }
                    else{
                           exit_code = 1;
                    }
		 e1.printStackTrace();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
	   } 
         finally{
                       try{
                            rs.close();
			}catch(Exception ex){}

           }

	// Without an output file there is nothing to read, so the read status counts as success.
	if(opfile.equals("")) {
	    	exit_code1 = 0;
        } else {
		try {
                // The second status is read from echo $status1 for csh, otherwise from
                // exit_command1. A missing key gives the text "null", which fails to parse and
                // falls into the catch.
                if(output.get("echo $status1")!=null)
		    exit_code1 = Long.parseLong((String)output.get("echo $status1"));
            	else
                	exit_code1 = Long.parseLong(String.valueOf(output.get(exit_command1)).trim());
                   
            } catch (NumberFormatException exc) {
                try{
                    // Fallback when the second status is not numeric. If the first status starts
                    // with "0" and the second does too, exit_code1 becomes 0. If the first does
                    // not, it becomes 1. If only the second fails the check, exit_code1 keeps its
                    // previous value.
                    if((output.get(exit_command)!=null && ((String)output.get(exit_command)).trim().startsWith("0")) || (output.get("echo $status")!=null && ((String)output.get("echo $status")).trim().startsWith("0"))) {
                        if(((String)output.get(exit_command1)).trim().startsWith("0"))
                            exit_code1=0;
                    }
                    else
                        exit_code1 = 1;
                }
               
                catch(Exception ex)
                {
                      ex.printStackTrace();
                }
            }
             
	    
        }
        // startTime was reset inside remoteexecute just before the commands were sent, so this
        // response time covers running the commands but not opening the session.
        long endTime = System.currentTimeMillis();
	responseTime = endTime-startTime;
}else {
		// Local site: the script runs as a process on this machine. Element 0 of the result is the
		// completion time and element 1 the exit value, which stays 1 when the timeout passes.
		collection_exit = executeScript(data, opfile, file_checkname, resourceid, unknown,resourcetype);

		AMLog.debug("The collection_exit:" + collection_exit[0] + " " + collection_exit[1]);

		collectiontime = collection_exit[0];
		exit_code = collection_exit[1];
		long endTime = System.currentTimeMillis();
		responseTime = endTime-startTime;
               
}
         // Every path that did not return early ends here. Output is read and inserted, then
         // availability, health, error status and stale rows are handled.
         updateResponse(opfile, delimiter, resourceid, output, resourcetype, baseid, oldmos, amcreated, oldmos_resid,isScriptexecutionfailed);
         AMLog.debug("Data Collection ended for Resource =>"+String.valueOf(data.get("resourceid"))+" at "+new Date(System.currentTimeMillis()));
	 return hm;
}
         /**
          * Parses output text that has already been collected and inserts its scalar values.
          * outputParser fills toreturn. The attribute list then comes from the base type, except
          * for a QueryMonitor or a monitor with no base, where it comes from the resource itself.
          * Exceptions are logged and not passed on.
          */
         public void 
        parseInsertOutput(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter,int baseid,int resourceid,Properties oldmos,String resourcetype){ 
      
                           try{
                             AMLog.debug("[AMScriptDataCollector ] [ parseInsertOutput]");
                             outputParser(outputforcommand,toreturn, sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
                             if(toreturn != null)
			     {
                                if(baseid!=-1 && !resourcetype.equals("QueryMonitor"))
                                {
                                   insertAttributes(resourceid,delimiter,toreturn,baseid);
                                }	
                                else
                                {
                                   insertAttributes(resourceid,delimiter,toreturn);
			        }
			     }
                          AMLog.debug("outputforcommand for resid -->"+resourceid+" exit_code "+exit_code);
                      }catch(Exception e){
		  	e.printStackTrace();
		  }
           }
        /**
         * Finishes a poll. When opfile is set, it reads the output from the remote result or the
         * local file and inserts the values. It then raises the availability and response time
         * alerts, reports the poll's error status and deletes table rows the output no longer
         * lists. The order matters, because inserting the values can change exit_code and message,
         * which alertGeneration then reads.
         */
        public void updateResponse(String opfile,char delimiter,int resourceid,Hashtable output,String resourcetype,int baseid,Properties oldmos,String amcreated,Properties oldmos_resid, boolean isScriptexecutionfailed)
        {
           try{
                AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]");
                 File opfilename = new File(opfile);
        	 String filecontent = null;
		HashMap ht = new HashMap();
		// When opfile is empty no values are parsed, but alerts and status are still produced.
		if (!opfile.equals("")) {
		    
                    AMLog.debug("opfile is empty for resource "+resourceid);
                    ht = properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
		    if(ht!=null){
                        //Insert the parsed output
		        if(baseid!=-1) 
		        { 
		           insertAttributes(resourceid,delimiter,ht,baseid);
		        } 
                        else
                        {
			  insertAttributes(resourceid,delimiter,ht);
	                }
                    }
                    else{
                       AMLog.debug("Parsing the output file returns null for resource "+resourceid);
                    }
		    
		}
        	
		    //Take care of AM alarms
                alertGeneration(resourceid);
		// A collection error message becomes the custom error unless the remote run itself failed.
		// In that case the message chosen in getData is kept.
		if(error_message != null && !error_message.trim().equals("") && !isScriptexecutionfailed){
			this.custom_error_message=error_message;
			this.custom_error_code="error";
		}
                if(isScriptexecutionfailed) 
                {
                     isScriptexecutionfailed=false;//Reset the boolean to false
                }	
                // For amcreated types, values the output gave under custom_dc_error_message and
                // custom_dc_error_code override the status. tablesEntry adds them in that order,
                // so index 0 is normally the message and index 1 the code.
                try{
                    if(amcreated.equals("YES")){
			if(this.custom_errors.size()>0){
				this.custom_error_message=(String)this.custom_errors.get(0);
			}
			if(this.custom_errors.size()>1){
				this.custom_error_code=(String)this.custom_errors.get(1);
			}
                    }
                }catch(Exception exc){
                   exc.printStackTrace();
                }
                // Reports this poll's status together with its start time and the time of the next
                // poll.
                Constants.updateErrors(resourceid,this.custom_error_code,this.custom_error_message,this.startTime,nextpoll,-1,startTime);
              try{
                // Counts over oldmos: prevCount is every listed row, delCount those still ABSENT
                // and presCount those seen as PRESENT. todel collects the ABSENT row ids joined by
                // "','", so ids 101 and 102 give "101','102", ready for a quoted IN list.
                int i=0;
                int prevCount=0,delCount=0,presCount=0;
                String todel="";
                if(oldmos!=null && oldmos.size()>0){

                  Enumeration en=oldmos.propertyNames();
                     while(en.hasMoreElements()){
                         try{
                            String ele=(String)en.nextElement();
                            if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("ABSENT")){
                               String resid=oldmos_resid.getProperty(ele);
			       if(i==0){
				 todel=resid;
				 i++;
			       }else{
				 todel=todel+"','"+resid;
                                }	
				delCount++;	
                             }else if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("PRESENT")){
                                       presCount++;
                               }
                         }catch(Exception exc){
                             exc.printStackTrace();
                         }
                           prevCount++;
                       }
                }
               // Rows are deleted only when there are some to delete. The resource type covered by
               // AMAutomaticPortChanger.mqdelrow is also exempt while that switch is "false".
               if(todel!=null && !todel.trim().equals("")){
                  boolean delete=true;
                  if(resourcetype.equals("WebsphereMQ") && AMAutomaticPortChanger.mqdelrow.equals("false")){
                     delete=false; 
                  }
                  // If every listed row is ABSENT and none is PRESENT, the output reported no rows
                  // at all, so nothing is deleted. For example, 3 listed, 3 absent and 0 present
                  // skips the deletion.
                  if(prevCount==delCount && presCount==0){
                      delete=false;
                   }
                  if(delete){
                   ScheduleScriptDataCollection.deleteScriptRow(todel,true,String.valueOf(baseid),resourcetype,"");
                  }
                  // Health is recomputed after the deletion and written into the
                  // AM_ManagedObjectData row that alertGeneration inserted with the same
                  // collectiontime. This runs whenever ABSENT rows were found, even if deletion
                  // was skipped.
                  int health=new AMRCAnalyser().applyRCA(resourceid,healthid,this.collectiontime);
                  String qry="update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+this.collectiontime;
                  AMConnectionPool.getInstance();
                  AMConnectionPool.executeUpdateStmt(qry);
               }
              }catch(Exception exc){
              }
	
           }catch(Exception e){
		  	e.printStackTrace();
		  }

        }
      
  
  /**
   * Gets the data from the URL .
   */
  private String getDatafromURL(Properties props)
  {
    // Fetches the page at the Url property with an HTTP GET of its path and query, and returns the
    // body followed by a newline. Four network failures are returned as output lines instead:
    // script_availability=1 plus a script_message. tablesEntry turns those into exit_code 1, and
    // alertGeneration into availability 0. Any other exception returns the text built so far,
    // usually empty.
    String text="";
    String url=props.getProperty("Url"); 
      try{ 
         HttpURLConnection connection=null;
         URI uri=null;
         try{
                   uri=new URI(url);
                   HTTPResponse rsp = null;
                   HTTPConnection  con=new HTTPConnection(url);
                   rsp = con.Get(uri.getPathAndQuery());
                   text=rsp.getText(); 
                  text=text+"\n";
         }catch(UnknownHostException ee){
          text=text+"script_availability=1\n";
          text=text+"script_message=Host Unavailable\n";
        }
       catch(NoRouteToHostException nre){
          text=text+"script_availability=1\n";
          text=text+"script_message=Host cannot be reached\n";
        }catch(InterruptedIOException soc){
          text=text+"script_availability=1\n";
          text=text+"script_message=Connection Timed Out. Increase the time out level\n";
        }catch(ConnectException e){
          text=text+"script_availability=1\n";
          text=text+"script_message=Url cannot be reached\n";
        }

      }catch(Exception exc){
          exc.printStackTrace();
      }
    return text;
  }
  /**
   * Lists the child resources of the given monitor whose description contains SCRIPT TABLE. It
   * returns their names mapped to ABSENT and fills oldmos_resid with each name's id. On a query
   * failure the maps hold only the rows read before it.
   */
  private static Properties getExistingResources(String resourceid,Properties oldmos_resid){
  Properties p=new Properties();
  ResultSet resultset=null;
  AMConnectionPool.getInstance();
       try{
          String qry=" select resourceid,resourcename from AM_ManagedObject,AM_PARENTCHILDMAPPER where resourceid=childid and parentid="+resourceid+" and description like '%SCRIPT TABLE%'";
          resultset=AMConnectionPool.executeQueryStmt(qry);
          while(resultset.next()){
             p.setProperty(resultset.getString("resourcename"),"ABSENT");
             oldmos_resid.setProperty(resultset.getString("resourcename"),resultset.getString("resourceid"));
          }
          AMConnectionPool.closeStatement(resultset);
       }catch(Exception exc){
          exc.printStackTrace();
       }
  return p;
  }        

    /**
     * This method finds the OS where the application is running.
     * @return This returns true if the OS is windows. Else returns false.
     */
	public static boolean checkWindows()
	{
		// Only the start of os.name is compared, in two capitalisations.
		if(System.getProperty("os.name").startsWith("windows") || System.getProperty("os.name").startsWith("Windows"))
			return true;
		else
			return false;
	}

	/**
	 *This method returns the name of the script relative to the
	 *execution directory.
	 *@param serverpath - the absolute path of the script
	 *@param exec_dir - the execution directory
	 *@param serversite - "local" if the script runs on this machine
	 *@return toreturn the script path relative to exec_dir, or null if
	 *serverpath does not start with exec_dir.
	 */
		public static String parseexec_serverpath(String serverpath,String exec_dir,String serversite)
	{
		String toreturn=null;
		// Strips exec_dir and one separator from serverpath. With serverpath /opt/s/run.sh and
		// exec_dir /opt/s, the length is 6 and the last character is not '/', so substring(7)
		// gives run.sh. With exec_dir /opt/s/ the length is 7 and substring(7) gives the same.
		if(serverpath.startsWith(exec_dir))
		{
			int len = exec_dir.length();
			boolean bo=false;
			// For a local script the separator follows this machine's OS. For a remote one, a path
			// starting with / is treated as Unix and anything else as Windows.
			if (serversite != null && serversite.equals("local"))	
				bo = checkWindows();
			else 
			{
				if(serverpath.startsWith("/"))
					bo = false;
				else
					bo=true;	
			}			
			if(bo)
			{
				if (exec_dir.charAt(len-1) == '\\')
					toreturn = serverpath.substring(len);
				else
					toreturn = serverpath.substring(len+1);
			}
			else
			{
				if (exec_dir.charAt(len-1) == '/')
					toreturn = serverpath.substring(len);
				else
					toreturn = serverpath.substring(len+1);
			}
		}
		else
		{
			AMLog.debug("The execution directory is not proper");
		}
		return toreturn;
	}

/**
 * Runs the monitor's commands on the remote host through one CLISession and returns their outputs
 * keyed by command text. A first round gets the shell and, for files, the line count. The commands
 * of the second round depend on type: size, status, modification time and content matches for a
 * file; size and counts for a directory; or cd, the script run and a cat of the output file for a
 * script. Session failures come back under the failure key.
 */
public Hashtable remoteexecute(HashMap data,int resourceid,int timeout)
	{
   String type=(String)data.get("type");
    boolean checkcontentstr=false;       
    String lineno = "0";
	String content=null;                    
	int fCheckType=0;
	// Content checks apply only when content is given. fileCheckType 0 means only the lines added
	// since the last poll are searched.
	if(data.get("content")!=null){
          content=(String)data.get("content");               
          fCheckType=(Integer.parseInt(String.valueOf(data.get("fileCheckType"))));                  
	}	
		
        String exec_dir=null;
        String mode = null;
        String args=null;
        ArrayList parsed_args = new ArrayList();
	String arguments=null;
        Hashtable output=new Hashtable();        
        String serverpath=null;
		String mtype=(String)data.get("mtype");
		// File and directory monitors take their path from filename_path; scripts use serverpath
		// and run from exec_dir.
		if(type.equals("file")||type.equals("directory")){                
                    serverpath =(String)data.get("filename_path");
		}else{
                   serverpath = (String) data.get("serverpath");
		   exec_dir = (String) data.get("exec_dir");
                }
                // A backslash in the path marks a Windows host, so the exit status command for
                // windows replaces the shell-based one.
                if(serverpath!=null && serverpath.indexOf("\\")!=-1){
                   exit_command=Constants.getExitCommand_Script("windows");
                   exit_command1=exit_command+"1";
                }
         String filename=null;		 
		 // Script arguments are split by parseArg and rejoined with a leading space each, so a "b
		 // c" gives " a b c" and the quotes are not kept.
		 if(!type.equals("file") && !type.equals("directory")){ 
		  
		    filename = serverpath;
			mode = (String)data.get("mode");
			args = (String)data.get("arguements");		
			parsed_args = parseArg (args);
			arguments = "";
			if(parsed_args!=null)
			{        
				for(int i=0;i<parsed_args.size();i++)
				{
					arguments += " "+(String)parsed_args.get(i);
				}

			}
		 }
           	 new CLIPerformDataCollectionIfcImpl();
      	 // Connection settings for the CLI session; both the login prompt and the password prompt
      	 // are matched by a colon.
      	 Properties hostProps = new Properties();
              hostProps.setProperty("targetAddress", (String)data.get("hostname"));

			hostProps.setProperty("userName", (String)data.get("username"));
			hostProps.setProperty("password", (String)data.get("password"));
			hostProps.setProperty("prompt",(String) data.get("commandprompt"));
			hostProps.setProperty("port", (String)data.get("port"));
                        String monitoringmode=(String)data.get("monitoringmode");

            hostProps.setProperty("MODE",monitoringmode);
                        hostProps.setProperty("loginPrompt",":");
                        hostProps.setProperty("passwordPrompt",":");
 		// SSH_KEY logins use SSH with key-based authentication flags instead of a password login.
 		if (monitoringmode!=null && monitoringmode.equals("SSH_KEY")) {
                                String sshPKAuthChecked = "checked";
                                monitoringmode = "SSH";
                                hostProps.setProperty("SNMPCOMMUNITY","keyBasedAuth");
                                hostProps.setProperty("sshPKAuthChecked", sshPKAuthChecked);
				 hostProps.setProperty("MODE", "SSH");		
			   }
                        try
			{
			ArrayList ht = new ArrayList();	                         
                        CLISession sess = null;
                        
			try
			{			
			 // When the system property locale is en_US, the session ignores special characters in
			 // the output.
			 sess = CLITelnetHandler.getInstance().getSession(hostProps);
            	         String locale=System.getProperty("locale");
	                 if(locale!=null && locale.equalsIgnoreCase("en_US")){
	                   sess.setIgnoreSpecialCharacters(true);	
	                 }       		     
			}catch(Exception exc)
			{
                           exc.printStackTrace();
			   // A LoginException is reported as "Login Exception" and any other failure as
			   // "ConnectException"; getData maps both texts to message keys.
			   if((Object)exc instanceof LoginException){
                                   output.put("failure","Login Exception");
			       return output;
			    }
                            output.put("failure","ConnectException");
				return output ;
			}
                // For a file path with a wildcard, the newest matching file is found with ls -t
                // and head -1. Its name, the trimmed last line of that output, becomes serverpath
                // for all later commands.
                if(type.equals("file") && mtype.equals("file") && serverpath.indexOf("*")!=-1){
                  String lastModFileCmd="ls -t "+serverpath+" | head -1";
                  ht.add(lastModFileCmd);                  
                  if(sess!=null)
                     output=CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht,timeout); 
                  if(output.get(lastModFileCmd)!=null) {                     
                     String lastModFile=((String)((Vector)output.get(lastModFileCmd)).lastElement()).trim();                     
                       AMLog.debug("lastModFile for pattern file is :"+lastModFile);
                       serverpath=lastModFile;
                  }
                }
                String fsize="ls -l "+serverpath;
                String contentcount=null;
                String contentline=null;
				String ccontent = null;
                String shell = "/sh";
				// The first round queries the shell and, for files, the line count. Only the file
				// branch reads the shell back, so directories and scripts keep the default "/sh"
				// and later use exit_command. The echo $SHELL entry is removed again for scripts.
				if((type.equals("file") && mtype.equals("file")) || (type.equals("directory") && mtype.equals("directory")) || type.equals("Script Monitor")) {
                    ht.add("echo $SHELL");
                    if(type.equals("file") && mtype.equals("file")){
                       ht.add("wc -l "+serverpath);
                    }
                    if(sess!=null)
                       output=CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht,timeout);
                    if(output!=null && (type.equals("file") && mtype.equals("file"))){
                     	 AMLog.debug("FILE-->>output:" + output);
                        shell=String.valueOf(output.get("echo $SHELL"));                         
                        
                        if((content!=null) && (!content.equals("")) && (!content.equals("-NA-"))){                        
                          // From the wc -l output, the line naming the file is taken and its first
                          // token is the count, so "120 /var/log/app.log" gives 120.
                          Vector lines=(Vector)output.get("wc -l "+serverpath);			  
                          String totallines="0";
			  AMConnectionPool.getInstance();
			  ResultSet rslinecount = null;
			  int prevlinecnt=0;
			  int incrlines=0;
			  for(int kj=0;kj<lines.size();kj++){
			      if(((String)lines.get(kj)).indexOf(serverpath)!=-1){                                
                                totallines=((String)lines.get(kj)).trim();
				break;
			      }
			   }
			   // An error from wc contains "wc:". Permission denied ends the collection with that
			   // failure, and other errors count as 0 lines.
			   if(totallines!=null && !totallines.equals("") && totallines.indexOf("wc:")==-1){				
				totallines=totallines.substring(0,totallines.indexOf(" ")).trim();
			   }else{
                                  if(totallines.indexOf("Permission denied")!=-1){
                                     output.put("failure","Permission denied");
		                     return output;	
                 	          }
	                          totallines="0";
                           }
		       	    // fileCheckType 0 searches only new lines. The latest LINECOUNT stored in
		       	    // AM_FILE is subtracted from the current count, so 120 now and 100 before
		       	    // gives tail -20. Any other type searches over the whole line count.
		       	    if(fCheckType==0){
			     try{
                              String linecountq = "Select LINECOUNT from AM_FILE where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc";
                              linecountq=DBQueryUtil.getTopNValues(linecountq, "1");
                              rslinecount = AMConnectionPool.executeQueryStmt(linecountq);
			      if (rslinecount.next())
			      {
			      	prevlinecnt = Integer.parseInt(rslinecount.getString("LINECOUNT"));
			      	
			      }
		
				incrlines=(Integer.parseInt(totallines))-(prevlinecnt);
				AMLog.debug("FILE-->>totalline::"+totallines +"incrlines:"+incrlines );

				lineno=String.valueOf(incrlines);
				AMLog.debug("FILE-->>lineno:"+lineno);
				}catch(Exception ex){
				ex.printStackTrace();
			     }finally{
			             if(rslinecount!=null) AMConnectionPool.closeStatement(rslinecount);
			     }
			}else{
			   lineno=totallines;
			}
                       }
                     }
                  if(type.equals("Script Monitor")){
 		     ht.remove("echo $SHELL");
                   }		  
                }

		AMLog.debug(type + " ==----===>> shell::" +shell);
                // Two stat forms are queued for the modification time, and each result is kept
                // under its own command text in the output.
                String fileDirModCmd = "stat " + serverpath + " --printf='%y\n'";
            
                String unixModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' " + serverpath;
                        
		if((type.equals("file") && mtype.equals("file"))) {                                                 
		    ht.add(fsize);
                     // csh reports the exit status with echo $status, other shells with
                     // exit_command.
                     if(shell!=null && shell.indexOf("/csh")!=-1){
                       ht.add("echo $status");
                    }else{
                    	ht.add(exit_command);
                    }                    
		    ht.add(fileDirModCmd);
		    ht.add(unixModCmd);
                    ht.add("date '+%Y/%m/%d %T'");

                       ht.add("wc -l "+serverpath);
                       if(shell!=null && shell.indexOf("/csh")==-1){
                         // For shells other than csh, an extra echo $?2 follows the second line
                         // count.
                         ht.add("echo $?2");
                       }
		       
		    // Each comma-separated content term adds two commands over the last lineno lines: a
		    // case-insensitive grep with line numbers, and the same grep piped to wc -l. The terms
		    // ERROR,FATAL therefore give four commands.
		    if ((content!=null) && (!content.equals("")) && (!content.equals("-NA-"))) {	
		    	if(content.indexOf(",") != -1) {
		    		StringTokenizer st = new StringTokenizer(content, ",");
		    		while(st.hasMoreTokens())
		    		{
		        		ccontent = st.nextToken();
		    			contentline = "tail -" + lineno + " " + serverpath+" |grep -in '"+ccontent+"'";
		    			contentcount = "tail -" + lineno + " " +serverpath+" |grep -in '"+ccontent+"' | wc -l";
		    			ht.add(contentline);
		    			ht.add(contentcount);
		    		}
				} else {
					contentline = "tail -" + lineno + " " + serverpath+" |grep -in '"+content+"'";
		    			contentcount = "tail -" + lineno + " " +serverpath+" |grep -in '"+content+"' | wc -l";
					ht.add(contentcount);
		    			ht.add(contentline);
				}
				
			}
		    AMLog.debug("Arraylist ht is :"+ ht);
                                
		} else if(type.equals("directory") && mtype.equals("directory")) {
		    // Directory checks: size by du -s, exit status, file count by find -type f,
		    // modification time and current date, plus a subdirectory count when subDirCntChk is
		    // 1.
		    int subDirCntChk=(Integer.parseInt(String.valueOf(data.get("subDirCntChk"))));
		    ht.add("du -s "+serverpath);

                    if(shell!=null && shell.indexOf("/csh")!=-1){
                       ht.add("echo $status");
                    }else{
                        ht.add(exit_command);
                    }
		    ht.add("find "+serverpath+" -type f | wc -l");
                    ht.add(fileDirModCmd);
		    ht.add(unixModCmd);
                    ht.add("date '+%Y/%m/%d %T'");
		    if(subDirCntChk==1){
		       ht.add("find "+serverpath+" -type d | wc -l");
                    }
                } else {
		    // Script run: the command prompt entry, cd to exec_dir, the script with its mode and
		    // arguments, its exit status, a cat of the output file and the status of that cat.
		    // getData looks the two statuses up under exit_command and exit_command1, or under the
		    // echo $status forms for csh.
		    ht.add((String)data.get("commandprompt"));
		    ht.add("cd "+exec_dir);
		    ht.add((mode+" "+filename+" "+arguments).trim());

                    
                    if(shell!=null && shell.indexOf("/csh")!=-1){
                       ht.add("echo $status");
                    }
		    else{
                      ht.add(exit_command);
                    }
                   
                    ht.add("cat "+(String)data.get("opfile"));
                    if(shell!=null && shell.indexOf("/csh")!=-1){
                       ht.add("echo $status");
                    }else{
                      ht.add(exit_command);
                    }

		}
                    AMLog.debug("FILE =->> ArrayList->ht is :::"+ ht);
                    // startTime is reset here, so the response time computed in getData starts
                    // when the commands are sent rather than when the session was opened.
                    startTime=System.currentTimeMillis();

                    if(sess!=null){
                     // Files and directories use the handler's file output reader; scripts use its
                     // script reader.
                     if(type.equals("directory")||type.equals("file")){
                      output=CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht,timeout);
                      AMLog.debug("FILE =--> getcommandoutputforfile"+output);
                     }else{
                     
                      output=CLITelnetHandler.getInstance().getCommandOutputforScript(sess, ht,timeout,"script");
                      AMLog.debug("FILE =--> getcommandoutputforscript"+output);
                      
                     }
                  }else{
			// A null session is reported with the text that getData maps to its own failure
			// message.
			output.put("failure","Unable to get Session");
		  }
                  
                  if(sess!=null)
                     sess.close();

                   // The command key names the cat of the output file, so properties_fileparser
                   // finds the script output under that command's entry.
                   output.put("serversite","remote");
		      if(!type.equals("files") && !type.equals("directories")) output.put("command","cat "+(String)data.get("opfile"));  //To Parse the script opfile
				if(sess!=null){
                     sess.close();
		}
              
    	} catch(Exception e){
        	 e.printStackTrace();
      	}
	return output;
}

	/**
	 * Runs a local script. It reads mode, arguments, timeout, path and execution directory from
	 * data and passes them to runCommand, with exec_dir as the working directory. The returned
	 * pair is the completion time and the exit value.
	 */
	private long[] executeScript(HashMap data, String opfile, String[] file_checkname,int resourceid,boolean unknown,String resourcetype){

		AMConnectionPool.getInstance();
		new File((String)data.get("scriptname"));
		String args = (String)data.get("arguements");
		int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
		String mode = (String)data.get("mode");
		ArrayList parsed_args = parseArg (args);
		boolean serversite = data.get("serversite").equals("1");
		String serverpath = (String)data.get("serverpath");
		String exec_dir = (String)data.get("exec_dir");
		String command=null;
		String com1 = null;
		String filename = null;
		long toreturn = -1;
		filename = serverpath;
		if (checkWindows())
		{
			command = filename;
		}
		else
		{
			command = mode+" "+filename;
		}
		AMLog.debug("Invoking run method "+filename);
		return runCommand(mode,filename,parsed_args,exec_dir,timeout,serversite,resourceid,unknown,resourcetype);
    }

      /**
       * Splits a file name at dots into its first two parts, so run.sh gives run and sh, and a.b.c
       * gives a and b. Without a dot, the second part falls back to bat when os.name equals
       * windows ignoring case, and to sh otherwise.
       */
      public static String[] getfile(String filename)
	{
		/** the String array containing the filename [0] and the extension of the file [1] */
		String[] ret=new String[2];
		ret[0]=filename;
		ret[1]="bat";
		if (System.getProperty("os.name").equalsIgnoreCase("windows"))
		{
    		  ret[1] = "bat";
		}
		else
		{
			ret[1]="sh";
		}
		try{
		  StringTokenizer st = new StringTokenizer(filename,".");
		  ret[0] = st.nextToken();
		  ret[1] = st.nextToken();
		}catch(Exception e){
			AMLog.debug("Enter the valid file script file");
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Starts the script as a process and waits up to timeout seconds for it. The argument array is
	 * mode and file name followed by the parsed arguments, or cmd /C and the file name when mode
	 * is blank. A last argument of $zorro or $zorrogrid is replaced by three values: the resource
	 * id, the poll interval in minutes and user.dir.
	 */
	private long[] runCommand(String mode, String filename, ArrayList parsed_args, String file_checkname, int timeout, boolean serversite, int resourceid,boolean unknown,String resourcetype)
	{
		 /**
       * The process that refers to the executing script.
       */
      Process p = null;
      String line = null;
      long[] collection_exit = new long[2];

	int size=0;
	if(parsed_args!=null){
	   size = parsed_args.size();
        }	
      String[] arguements = null;
      int start_param=0;
      collection_exit[1]=1;
      
      // Two extra slots are reserved, because the $zorro or $zorrogrid argument is swapped for
      // three values.
      if (parsed_args.size() > 0 && parsed_args.get(parsed_args.size()-1).equals("$zorro"))
			size += 2;
      else if (parsed_args.size() > 0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid"))
			size += 2;
      // A mode adds two leading entries (mode and file); without one, cmd /C and the file add
      // three.
      if (mode != null && !mode.trim().equals("")){
		size = size + 2;
		arguements = new String[size];
		arguements[start_param++] = mode;
		arguements[start_param++] = filename;
		AMLog.debug("Arguments to runcommand"+arguements[0]+" "+arguements[1]);
      }
      else
      {
		size = size +3;
		arguements = new String[size];
		arguements[start_param++] = "cmd";
		arguements[start_param++] = "/C";
		arguements[start_param++] = filename;
	 	AMLog.debug("Arguments to runcommand"+arguements[0]+" ");
      }
		if(parsed_args != null){
      			for(int i = 0;i < parsed_args.size(); i++){
				arguements[start_param++] = (String)parsed_args.get(i);
				AMLog.debug("arguements["+i+"]="+arguements[i]);
      			}
		}
		
		
		// the trailing $zorro / $zorrogrid argument is replaced by resourceid, poll interval and working directory
		if (parsed_args.size() > 0 && parsed_args.get(parsed_args.size()-1).equals("$zorro"))
		{
			// start_param steps back one so the $zorro argument is overwritten. For example, sh
			// x.sh a $zorro becomes sh x.sh a, the id, the minutes and user.dir, filling all 6
			// slots.
			start_param=start_param-1;
			arguements[start_param++] = String.valueOf(resourceid);
			arguements[start_param++] = String.valueOf(this.pollintervalinmin);
			arguements[start_param++] =System.getProperty("user.dir");
		}
		else if (parsed_args.size() > 0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid"))
		{
			start_param=start_param-1;
			arguements[start_param++] = String.valueOf(resourceid);
			AMLog.debug("The resourcetype for the zorrogrid check is ===>"+resourcetype);
				arguements[start_param++] = String.valueOf(this.pollintervalinmin);
			arguements[start_param++] =System.getProperty("user.dir");
		}
		int arr_size = parsed_args.size();
		String[] parsed_argsarr =  new String[arr_size];
		for(int i = 0; i < arr_size; i++)
      {
			parsed_argsarr[i] =(String)parsed_args.get(i);
		}

	File dir = null;
		// file_checkname here carries the execution directory, which becomes the process working
		// directory.
		dir =new File(file_checkname);
      try{
		AMLog.debug("Runtime.getRuntime()");
		for(int i=0;i<parsed_argsarr.length;i++)
		 AMLog.debug("parsed_argsarr--->"+i+"  "+parsed_argsarr[i]);
		AMLog.debug("dir"+dir);
		parsed_argsarr=null;
		AMLog.debug("timeout"+timeout);
                // A null environment makes the process inherit this JVM's environment.
                p = Runtime.getRuntime().exec(arguements,null,dir);
		ScriptOutputReader reader = new ScriptOutputReader("ScriptOutputReader", p);
		reader.start();
		// The process is registered under the resource id while it is being waited on.
		process_mem.put(String.valueOf(resourceid),p);

	
		// The wait step is a thirteenth of the timeout, capped at 100 ms. A 60 second timeout
		// gives 100 ms and a 1 second timeout gives 76 ms.
		int n1 = ((timeout*1000)/13);
		int n = n1 >=100?100:n1;
		Thread.sleep(n);
		int total_time = 0;
		boolean remove = true;
		
		// exitValue throws IllegalThreadStateException while the process is still running, so each
		// failed call sleeps one step and adds it to total_time.
		while (total_time <= (timeout*1000))
		{
				try
				{
						collection_exit[1] = p.exitValue();
						break;
				}
				catch(IllegalThreadStateException ite)
				{
					Thread.sleep(n);
					total_time += n;
					// Once past the timeout, the timeout message becomes the custom error, the
					// output reader is interrupted and the wait ends. collection_exit[1] keeps its
					// initial 1, so alertGeneration reports the monitor as unavailable.
					if (total_time > (timeout*1000))
					{
						remove = false;
						unknown = true;
						error_message = FormatUtil.getString("am.scriptmointor.exec.timout.text",new String[] {String.valueOf(timeout)});
							custom_error_message=error_message;
							custom_error_code="error";
							if(reader.isAlive())
							{
									reader.interrupt();
							}
						break;
					}
				}
				catch (Exception exc2){
					exc2.printStackTrace();
				}
		}


		process_mem.remove(String.valueOf(resourceid));

		// The completion time becomes the poll's collectiontime in getData. It is also set when
		// starting the process fails.
		collection_exit[0]  = System.currentTimeMillis();
          }catch(Exception e){
			 collection_exit[0]  = System.currentTimeMillis();
          	AMLog.fatal("For some reason the script "+filename+" cannot be executed...Check the timeout value.");
          	e.printStackTrace();
          }
         return collection_exit;
	}
	/** This internal class reads and discards the output of the script,
	* so that the script does not block on a full output buffer.
	*/
	class ScriptOutputReader extends Thread
	{
		/** The Process object being executed */
		Process p = null;
		/** The constructor of the ScriptOutputReader class
		* @param name The name of the thread
		* @param p The Process object
		*/
		public ScriptOutputReader(String name, Process p)
		{
				super(name);
				this.p = p;
		}
		/**
		* This method is invoked when this thread is started
		*/
		@Override
		public void run()
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s = "";
				// Lines are read and dropped until the stream ends, which happens when the process
				// closes its output.
				while((s = reader.readLine()) != null)
				{
				}
				reader.close();
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Closes a result set if there is one; errors are printed and not passed on.
	 */
	public static void closeResultSet(ResultSet rs){
		try{
			if(rs!=null)
				rs.close();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
	}

	/**
	 * This method reads the script output, either from the remote command
	 * output or from the output file, and parses it. Each line of the
	 * output is of the form <attributename><delimiter><value>.
	 *
	 * @param opfile - the name of the output file where the script output
	 * has been written.
	 * @param delimiter - the delimiter with which the output file is
	 * written
	 */
	private HashMap properties_fileparser(File opfile,char delimiter,String filecontent,int resourceid,Hashtable output,String resourcetype,int baseid,Properties oldmos)
	{
        AMConnectionPool.getInstance();
       
        HashMap toreturn = new HashMap();
        StringBuffer sbf=new StringBuffer();
        String outputforcommand = "";
        if (opfile == null && String.valueOf(opfile).equals(""))
      {
			AMLog.debug("ouput filename is not specified");
      }
	else
	{
                  // A non-empty output table means a remote run. The script output is the entry
                  // stored under the command named by the command key, and a missing entry returns
                  // an empty map. Otherwise, as for local and collector runs whose output table is
                  // empty, the output file is read.
                  if(output!=null && output.size()>0){
				try{
	                         String command=(String)output.get("command");
	                         if(command==null || output==null || output.get(command)==null){
                                    AMLog.debug("ouput filename is Empty for resourceId::"+resourceid);
	                            return toreturn;
	                         }else{
	                                 outputforcommand=String.valueOf(output.get(command));	                         
	                         }
                                }catch(Exception ex){
                                 ex.printStackTrace();
                                }	
			}else{
                      

        	    try{
				String code = "UTF-8";

				// The file is decoded as UTF-8 unless Constants.isWMIEncoding selects the WMI
				// encoding.
				if(Constants.isWMIEncoding)
				{
					code=Constants.getWmiEncoding();
				}
				else
				{
					code = "UTF-8";
				}

        			InputStreamReader isr = new InputStreamReader(new FileInputStream(opfile ),code);
				BufferedReader buf_reader =new BufferedReader(isr);
				String line= null;
				// Every line is appended with a newline, rebuilding the file as one text for
				// outputParser.
				while((line=buf_reader.readLine())!=null){
					outputforcommand = outputforcommand + line+"\n";
					
				}

                	}catch(Exception e){
                    		 
                    		 e.printStackTrace();
				 // FileNotFoundException is tested first because it is also an IOException. Either
				 // case sets exit codes to 1, availability to 0 and the matching message key.
				 if(e instanceof FileNotFoundException){
					error_message=FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
					custom_error_message="am.scriptmonitor.outputfilenotpresent.text";//Standard AppManager Error Message
					custom_error_code="error";
				
				 }
				else if(e instanceof IOException){
					error_message=FormatUtil.getString("am.scriptmonitor.opfilereaderror.text");
					custom_error_message="am.scriptmonitor.opfilereaderror.text";
					custom_error_code="error";
				
				}
                     		 this.exit_code=1;
                     		 this.exit_code1=1;
                     		 this.availability=0;
              		}
		    }	
			// Parsing runs even after a read failure, on an empty text, so table statuses are
			// still written.
			outputParser(outputforcommand,toreturn, sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
	}
		filecontent = sbf.toString();
	 return toreturn;
	}
        /**
         * Parses the output with a blank monitor type.
         */
        private void outputParser(String outputforcommand,HashMap toreturn, StringBuffer sbf, char delimiter,int baseid,int resourceid,Properties oldmos){
           outputParser(outputforcommand,toreturn, sbf, delimiter, baseid, resourceid, oldmos, " ");
		}
	/**
	 * Walks the output line by line. A table start marker hands the following lines to parseTable,
	 * and a child resource start marker hands them to parseAndAddChildResource. Any other
	 * non-blank line is split into attribute and value in toreturn. All three share the tokenizer,
	 * so lines consumed by a block are not seen here again. At the end, each known table's parse
	 * status is saved.
	 */
	private void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String monType){
		AMConnectionPool.getInstance();
		
		StringTokenizer newliner = new StringTokenizer(outputforcommand,"\n");
		String line = null;
		String tablename = "ll"; //Initialize with junk value
		int count = 0;
		ArrayList tablenames = null;
		// Known table names come from AM_SCRIPT_TABLES for the base id. For a QueryMonitor or a
		// monitor with no base, they come for both the resource id and the base id.
		if(baseid!=-1 && !monType.equals("QueryMonitor"))
                {
			tablenames=getTables(baseid);
                }	
		else
                {
			tablenames=getTables(resourceid,baseid);
                }	
		// Every known table starts as TOVALIDATE. It becomes STARTED when its start marker is
		// found and COMPLETED when parseTable reaches its end marker. A table absent from the
		// output keeps TOVALIDATE.
		Properties tableerror = new Properties();
		for(int i=0; i<tablenames.size(); i++)
		{
				tableerror.setProperty((String)tablenames.get(i),"TOVALIDATE");
		}

		while(newliner.hasMoreTokens())
		{
			line = newliner.nextToken();
			boolean table_present = false;
			// A start marker looks like <--table "Disk" starts-->, from which getTablename yields
			// Disk.
			if (line.indexOf("<--table")!=-1 && line.indexOf("starts-->")!=-1 )
			{
				count++;
				
				String tname = getTablename(line);
				// A table name not in the known list leaves table_present false, and so does any
				// name when the list is empty.
				for(int i=0; i<tablenames.size(); i++)
				{
					if(tname.trim().equals(((String)tablenames.get(i)).trim()))
					{
						tablename = ((String)tablenames.get(i)).trim();
						table_present = true;
						tableerror.setProperty(tname,"STARTED");
						break;
					}
					else 
						if (i==tablenames.size()-1)
						{
							AMLog.debug("No such table described to be monitored by the user");
							table_present=false;
						}
				}

				// The lines of an unknown table are skipped up to the next table end marker.
				if(!table_present)
				{
					while(newliner.hasMoreTokens())
					{
						line = newliner.nextToken();
						if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1)
							break;
					}
					continue;
				}
				else
				{
					// Fetch the TABLEID , PRIMARY_COLUMN from the TABLES
					int tableid=-1;
					try
					{
						// The table row is looked up by base id, or by either the resource id or
						// the base id for a QueryMonitor or a monitor with no base. This matches
						// how the table list was read.
						PreparedStatement table_ps = null;
						if(baseid!=-1 && !monType.equals("QueryMonitor"))
						{
							table_ps = AMConnectionPool.getConnection().prepareStatement("SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLENAME=?");
							table_ps.setInt(1,baseid);
							table_ps.setString(2,tablename);
						}
						else
						{
							table_ps = AMConnectionPool.getConnection().prepareStatement("SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in (?,?) AND TABLENAME=?");
							table_ps.setInt(1,resourceid);
							table_ps.setInt(2,baseid);
							table_ps.setString(3,tablename);
						}
						
						ResultSet table_rs = table_ps.executeQuery();
						String primary_column="";
						String coldelimiter=" ";
						if(table_rs.next())
						{
							tableid = table_rs.getInt("TABLEID");
							primary_column = table_rs.getString("PRIMARY_COLUMN");
							coldelimiter = table_rs.getString("COL_DELIMITER");
						}

						// The table's columns are its attributes in group tableid. TYPE 0 or 7 is
						// numeric and 3 is string, while 2 gives the table health id and 1 the row
						// availability id. Every name is mapped to its id.
						ResultSet atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
						ArrayList string_headers = new ArrayList();
						ArrayList numeric_headers = new ArrayList();
						ArrayList monitoredattributes = new ArrayList();
						// monitoredattributes holds, in this order, the primary column spec, the
						// string header list and the numeric header list; parseTable reads them by
						// these positions.
						monitoredattributes.add(primary_column);
						int healthid=-1;
						String availid="-1";
						HashMap atnameidmap = new HashMap();
						while(atname_rs.next())
						{
							if (atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("7"))
								numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
							
							else if (atname_rs.getString("TYPE").equals("3"))
								string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
						
							else if (atname_rs.getString("TYPE").equals("2"))
								healthid=atname_rs.getInt("ATTRIBUTEID");
						
							else if(atname_rs.getString("TYPE").equals("1"))
								availid=atname_rs.getString("ATTRIBUTEID");
						
							atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"),atname_rs.getString("ATTRIBUTEID"));
						}
						closeResultSet(table_rs);
						table_ps.close();
						monitoredattributes.add(string_headers);
						monitoredattributes.add(numeric_headers);
						// parseTable consumes the rows up to the end marker from the shared
						// tokenizer, so this loop resumes after the table.
						parseTable(newliner, monitoredattributes, tablename, resourceid, atnameidmap, healthid,tableid,availid,coldelimiter,tableerror,oldmos,monType,baseid);
						try
						{
							atname_rs.close();
						}
						catch(Exception exc)
						{
							// Do nothing 
						}
						continue;
					}
					catch(Exception exc){
						exc.printStackTrace();
					}
				}
			}
			else if(line.indexOf("<--childresource")!=-1 && line.indexOf("starts-->")!=-1){
				
				// The child block parser gets the parent's base id, type and resource id.
				HashMap mondescmap = new HashMap();
				mondescmap.put("parentbaseid", baseid);
				mondescmap.put("parenttype", monType);
				mondescmap.put("parentid", resourceid);
				this.parseAndAddChildResource(newliner, line, mondescmap);
				continue;
			}

			
			// sbf records every line that is parsed as a scalar line.
			sbf.append(line);
		 	if(line.trim().equals(""))
		   		 continue;
			String org_line = line;
			// The attribute is the first token before the delimiter, trimmed. The value is
			// everything after the attribute and one delimiter in the original line, so it may
			// contain the delimiter itself: with '=', "cpu=45=x" gives cpu and "45=x". A line
			// holding only the name stores nothing, and a repeated attribute keeps its last value.
			StringTokenizer st = new StringTokenizer(line,String.valueOf(delimiter)); 
			try{
			 if(st.hasMoreTokens()){             
        			 String att = st.nextToken().trim();         
        			 if(org_line.length()>att.length()){
                                   String val = org_line.substring(att.length()+1); 
                                   toreturn.put(att,val);
        			  }
			 	}
			 }catch(NoSuchElementException nse){
			 }catch (NullPointerException exc)
	 		 {
              		  exc.printStackTrace();
	 		 }catch(Exception exc1){
				AMLog.fatal(" Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
				exc1.printStackTrace();
			}	
        			
			sbf.append('\n');
	    }

		updateTableErrors(tableerror,resourceid,tablenames);

		}
	/**
	 * Reads one child resource block. The start marker gives the child type, whose base data are
	 * read from AM_MONITOR_TYPES. A header line starting with Resource Name| names the |-separated
	 * columns of the rows that follow, and a line with no | is a bare monitor name. Each row
	 * either refreshes an existing child or creates, links and schedules a new one, until the
	 * block's end marker line.
	 */
	private void parseAndAddChildResource(StringTokenizer confoutput,String currentline, HashMap parentdescmap)
	{
		String childmonitortype = null;
		String childtypeForQuery = null;
		String monitorname = null;
		String displayname = null;
		int poll_interval=-1;
		int baseid=-1;
		ResultSet basetypedescset = null;
		String delimiter=null;
		String amcreated=null;
		String dctype = null;
		String dcclass = null;
		String basetype = null;
		int parentid = -1;
		ResultSet parentdescset = null;
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		
		try{
			AMManagedObjectDao.getAMManagedObjectDao();
			// For <--childresource "VirtualMachine" starts--> the markers, keywords and quotes are
			// stripped, leaving VirtualMachine.
			childmonitortype = this.getChildMonitorType(currentline);
			// Single quotes are doubled because the type is placed inside SQL string literals
			// below.
			childtypeForQuery = childmonitortype.replace("'","''");
			
			parentid = ((Integer)parentdescmap.get("parentid")).intValue();
			// Children get the parent's poll interval, which stays -1 if the parent has no
			// AM_ScriptArgs row.
			String parentdescqry = "select * from AM_ScriptArgs where resourceid="+parentid;
			parentdescset = AMConnectionPool.executeQueryStmt(parentdescqry);
			if(parentdescset.next())
			{
				poll_interval = parentdescset.getInt("pollinterval");
			}
			
			// Reads the child type's id, output delimiter, collection kind and base type; baseid
			// stays -1 when the type is not found.
			String basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME='"+childtypeForQuery+"'";
			basetypedescset = AMConnectionPool.executeQueryStmt(basetypeqry);
			if(basetypedescset.next())
			{
				baseid = basetypedescset.getInt("TYPEID");
				delimiter = basetypedescset.getString("OPDELIMITER");
				amcreated = basetypedescset.getString("AMCREATED");
				dctype = basetypedescset.getString("DCTYPE");
				dcclass = basetypedescset.getString("DCCLASS");
				basetype = basetypedescset.getString("BASETYPE");
			}			
			// The child type records the parent's type as its PARENTTYPE.
			String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE='"+parentdescmap.get("parenttype")+"' where TYPENAME='"+childtypeForQuery+"'";
			AMConnectionPool.executeUpdateStmt(updateParentType);
			
		}catch(Exception exc){
			exc.printStackTrace();
			System.err.println("Unable to add child resources for type "+childmonitortype);
			return;
		}finally {
			AMConnectionPool.closeStatement(parentdescset);
			AMConnectionPool.closeStatement(basetypedescset);
		}
		String toadd = "";
		/**
		 * addValues holds the argument names given in the header line,
		 * used when inserting the child arguments.
		 */
		String addValues="";
		
		// tokenList holds the header columns in order. Each row's cell at position ct is read with
		// the header at the same position.
		ArrayList tokenList = new ArrayList();
		HashMap columnHeader = new HashMap();
		while(confoutput.hasMoreTokens())
		{
		// toadd collects one row's argument values, so it starts empty for each line.
		toadd = "";
		
		try{
			monitorname = null;
			/**
			 * newLine contains the entire line, with the columns separated by '|'
			 */
			String newLine = ((String)confoutput.nextToken()).trim();
			StringTokenizer monitorDetails = new StringTokenizer(newLine,"|");
			// A line without | is a bare monitor name, which is also how the end marker line is
			// read.
			if (monitorDetails.countTokens() == 1)
			{
				/**
				 * If the line doesnt contains any delimiters, then it can only be the monitor name
				 */
				monitorname     = newLine;
				displayname = monitorname;
			}
			else{
				/**
				 * The line starting with 'resource name' is the column header
				 */
				if (newLine.toLowerCase().startsWith("resource name|")){
					while(monitorDetails.hasMoreTokens()){
						String currentToken1 = ((String)monitorDetails.nextToken()).trim();
						tokenList.add(currentToken1);
						
						if (currentToken1.startsWith("@Argument-"))
						{
							if(addValues.trim().equals(""))
								addValues = addValues+currentToken1.substring(10,currentToken1.length());
							else
								addValues = addValues+","+currentToken1.substring(10,currentToken1.length());
						}
					}
					columnHeader.put(childmonitortype,tokenList);
					continue;
				}
				// Cells are matched to headers by position. A row with more cells than headers
				// throws, and the catch below skips that row.
				int ct=0;
				while(monitorDetails.hasMoreTokens()){
					String columnHeading = (String)tokenList.get(ct);
					String currentToken = ((String)monitorDetails.nextToken()).trim();
					
					// Argument values are joined with "','" to fit a quoted list, so h1 and 80
					// give h1','80.
					if(columnHeading.startsWith("@Argument-" )){
						if(toadd.trim().equals(""))
							toadd = toadd + currentToken;
						else
							toadd = toadd+"','"+currentToken;
						
					}else if (columnHeading.startsWith("@Attribute-")){
						// The 11-character @Attribute- prefix is removed, leaving the attribute
						// id, so @Attribute-5 gives 5.
						String attributeId=columnHeading.substring(11,columnHeading.length());
						attriValueProp.setProperty(attributeId,currentToken);
					}else if (columnHeading.equalsIgnoreCase("resource name")){
						monitorname = currentToken;
						displayname = monitorname;
					}else if (columnHeading.equalsIgnoreCase("display name")){
						displayname = currentToken;
					}else if (columnHeading.equalsIgnoreCase("monitor vms")){
						if(currentToken.equalsIgnoreCase("False")){					
							monitorVMs = false;
						}
					}else if (columnHeading.equalsIgnoreCase("Availability")){
						// A cell of 0 is stored as "1" and any other cell as "0" before it is
						// applied as the child's availability.
						if(currentToken.equals("0")){
							availStatus = "1";
						}else{
							availStatus = "0";
						}
					}else if (columnHeading.equalsIgnoreCase("RCA Message")){
						rcaMessage = currentToken;
					}
					ct++;
				}
			}
			// Any line other than the end marker is a child row. The end marker falls through to
			// the break that ends the block.
			if(monitorname.indexOf("<--childresource")==-1 || monitorname.indexOf("ends-->")==-1){
				
				// An existing child with this name and type is refreshed instead of created.
				boolean breturn = isChildMonitorExist(monitorname,childmonitortype,parentid,displayname);
				if (breturn == true)
					continue;
				// A non-positive id means the child could not be created, and the row is skipped.
				int childresourceid = NewMonitorUtil.mocreate(displayname,monitorname,childmonitortype,parentid);
				if(childresourceid<=0) 
				{
					AMLog.debug("Unable to add child resource "+monitorname+" for type "+childmonitortype);
					continue;
				}
				// A Monitor VMs cell of False unmanages this child only; the flag is set back for
				// the next row.
				if(!monitorVMs){
					DataCollectionControllerUtil.updateUnManageMonitors(null,""+childresourceid);
					ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
					monitorVMs = true;
				}
				updatechildAvailability(childmonitortype,Integer.toString(childresourceid));
				displayNameMap.put(childresourceid, displayname);
				if(toadd != null && !(toadd.trim().equals("")))
				{NewMonitorUtil.insertChildArgument(baseid,childmonitortype,childresourceid,toadd,addValues);}
				if(!attriValueProp.isEmpty()){
					NewMonitorUtil.insertChildAttributes(attriValueProp,Integer.toString(childresourceid));
					attriValueProp.clear();
				}
				// The child is linked under its parent and gets the parent's dependent attributes.
				int nextRowId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
				String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextRowId+","+parentid+","+childresourceid+")";
				adder.addDependentAttributes(parentid,childresourceid);
				AMConnectionPool.executeUpdateStmt(ampc_entry);
				
				// The child's own AM_ScriptArgs row holds its id, name, delimiter, a fixed 120,
				// display name and the parent's poll interval; the other columns are empty.
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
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
				adder.addInterDependentAttributes(childresourceid);
				/**
				 * The child is also associated with the monitor of its resource group.
				 */
				String qry = "select RESOURCEGROUP from AM_ManagedResourceType "+
				" where resourcetype=?";
				ResultSet rs = null, rs1 = null;
				PreparedStatement groupTypePs = null, groupPs = null;
				// If the child type belongs to a resource group, the first managed object of that
				// group's type also gets the child as a dependent.
				try {
					groupTypePs = AMConnectionPool.getConnection().prepareStatement(qry);
					groupTypePs.setString(1,childmonitortype);
					rs = groupTypePs.executeQuery();
					if (rs.next())
					{
						String group = rs.getString(1);
						if (group != null)
						{
							qry = "select resourceid from AM_ManagedObject where type=?";
							groupPs = AMConnectionPool.getConnection().prepareStatement(qry);
							groupPs.setString(1,group);
							rs1 = groupPs.executeQuery();
							if (rs1.next())
							{
								int resid = rs1.getInt(1);
								adder.addDependentAttributes(resid,childresourceid);
							}
							
						}
					}
				}finally {
					AMConnectionPool.closeStatement(rs);
					AMConnectionPool.closeStatement(rs1);
					if (groupTypePs != null) groupTypePs.close();
					if (groupPs != null) groupPs.close();
				}
				// A VirtualMachine child is also linked, through associateVMforVC, under the group
				// its parent belongs to.
				if("VirtualMachine".equals(childmonitortype))
				{
				associateVMforVC(parentid,childresourceid);
				}
			// A key-value collector for the new child is built and scheduled to run at once. It
			// goes on a dedicated scheduler for one resource type and on KeyValue_Monitor
			// otherwise, and is then registered under the child's id.
			AM_KeyValueDataCollector amkv = null;
			   Properties p=DataCollectionControllerUtil.getAttributeProps(childmonitortype);
			  amkv=new AM_KeyValueDataCollector(String.valueOf(childresourceid),displayname,childmonitortype,basetype,baseid,p,amcreated,dcclass,dctype);
			 if(childmonitortype!=null && childmonitortype.equals("WebsphereMQ")){
                             Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
			  }else{
			     Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
			 }
			 AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);
                         AMLog.debug("Datacollection Triggering completed");
                        AMLog.debug("[IT360-MSP CHILD SITE MAPPING]childresourceid "+childresourceid+" monitor name "+monitorname+" monitor type "+childmonitortype+" parentId "+parentid);
                        //Mapping site and child resource
                        if(EnterpriseUtil.isIt360MSPEdition && parentid > 0 && childresourceid > 0){
                            // When EnterpriseUtil's edition flag is set, the child is also mapped
                            // under the site that is its parent's own parent, if there is one.
                            ResultSet resultSet = null;
                            try{
                                String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = "+parentid ;
                                resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
                                int siteId = -1;
                               if(resultSet != null && resultSet.next()){
                                   siteId = resultSet.getInt("SITEID");
                               }
                               if(siteId > 0){
                                   int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                                   String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextId+","+siteId+","+childresourceid+")";
                                   AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);
                               }
                            }catch(Exception e){
                                e.printStackTrace();
                            }finally{
                                AMConnectionPool.closeStatement(resultSet);
                            }
                        }
				// After a row is handled, parsing continues with the next line; only the end
				// marker reaches the break below.
				continue;
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
			System.err.println("Unable to parse and add the resource "+monitorname+" for type "+childmonitortype);
			continue;
		}
		// end of the child resource section
		break;
		}

	}
	
	/**
	 * Finds a child by resource name and type. If found, its display name is loaded into the cache
	 * when missing and updated when the row gives a different one. Availability, attribute values
	 * and VM linking are then applied as for a new child, and true is returned. A child that is
	 * not found, or any error, returns false.
	 */
	private boolean isChildMonitorExist(String childresourcename,String childresourcetype,int parentid ,String newDisplayname){
	ResultSet checkmonitorset = null;
		try
		{
			String checkquery = "select RESOURCEID from AM_ManagedObject  where RESOURCENAME=? and TYPE=?";
                        PreparedStatement pss=AMConnectionPool.getConnection().prepareStatement(checkquery);
                        pss.setString(1,childresourcename);
                        pss.setString(2,childresourcetype);
			checkmonitorset = pss.executeQuery();
			if(!checkmonitorset.next()){
				return false;
			}
			String childId = checkmonitorset.getString(1);
			// The cache is filled from the database first, so the comparison below uses the stored
			// name.
			if(displayNameMap == null || displayNameMap.get(childId) == null){
				loadDisplayName(childId,newDisplayname);
			}
			if(displayNameMap != null && displayNameMap.get(childId) != null){
				String oldDisplayName = (String)displayNameMap.get(childId);
				if(!oldDisplayName.equals(newDisplayname)){
					changeDisplayName(childId,newDisplayname);
					loadDisplayName(childId,newDisplayname);
				}
			}
			updatechildAvailability(childresourcetype,childId);
			if(!attriValueProp.isEmpty()){
				NewMonitorUtil.insertChildAttributes(attriValueProp,childId);
				attriValueProp.clear();
			}
				if("VirtualMachine".equals(childresourcetype))
				{
					associateVMforVC(parentid,Integer.parseInt(childId));
				}
			return true;
		}catch(Exception exc){
			exc.printStackTrace(); 
			return false;
		}finally {AMConnectionPool.closeStatement(checkmonitorset);}
	}
        /**
         * Caches the display name stored in AM_ManagedObject for the child id.
         */
        private void loadDisplayName(String childId,String displayName){
          ResultSet rs = null;
	  try{
		String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next()){
			displayNameMap.put(childId,rs.getString(1));
		}
	  }catch(Exception exc){
		exc.printStackTrace();
	  }finally {AMConnectionPool.closeStatement(rs);}
        }
        /**
         * Returns the availability attribute id of a resource type from the static cache. On a
         * miss it reads the type's TYPE 1 and 2 attributes and caches both the availability and
         * health ids. It returns null when the type has no availability attribute.
         */
        public String getAvailabilityId(String resourcetype){
		String availabilityId = (String)availabilityKeys.get(resourcetype);
		if(availabilityId == null){
			String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
                	ResultSet rs = null;
                	PreparedStatement ps = null;
                	try{
                    		ps = AMConnectionPool.getConnection().prepareStatement(qry);
                    		ps.setString(1,resourcetype);
                    		rs = ps.executeQuery();
			   	while (rs.next())
                    		{
			  		String type = rs.getString(2);
					if(type.equals("1")){
						availabilityId = rs.getString(1);
                           			availabilityKeys.put(resourcetype,availabilityId); 

					}
					else{
                           			healthKeys.put(resourcetype,rs.getString(1)); 
				        }				
                    		}
                    		
				
			}catch(Exception ex){
                 		ex.printStackTrace();
             		} finally{
                		try{
                   		 AMConnectionPool.closeStatement(rs);
                   		 if(ps!=null) ps.close();
                		}catch(Exception ex){
                    		    ex.printStackTrace();
                		}
            		}
			}
			return availabilityId;
	}
		    	
	/**
	 * Applies a pending child availability as a threshold, with the current time and the RCA
	 * message, then clears both so the next row starts without a status.
	 */
	private void updatechildAvailability(String childresourcetype, String childId) {
		try{
			if(!this.availStatus.equals("-1")){
				this.thresholdobj = new AMThresholdApplier();
		                String availabilityId = this.getAvailabilityId(childresourcetype);
			        String healthId = (String)healthKeys.get(childresourcetype);
				long collectiontime = System.currentTimeMillis();
				this.thresholdobj.applyThreshold(Integer.parseInt(childId),Integer.parseInt(availabilityId),Integer.parseInt(this.availStatus),collectiontime,this.rcaMessage);
				this.availStatus = "-1";
				this.rcaMessage="";
			 }
		}catch (Exception e){
			  e.printStackTrace();
		}

	}
        /**
         * Sets a child's display name. Quotes in the new name are doubled for the SQL literal, and
         * on a managed server the same update is also handed to
         * EnterpriseUtil.addUpdateQueryToFile.
         */
        private void changeDisplayName(String childId,String displayName){
	ResultSet displayNameset = null;
		try
		{
			String query = "update AM_ManagedObject set displayname='"+(displayName == null ? null : displayName.replace("'","''"))+"' where resourceid="+childId;
			AMConnectionPool.executeUpdateStmt(query);
			if(EnterpriseUtil.isManagedServer()){
				EnterpriseUtil.addUpdateQueryToFile(query);
			}
		}catch(Exception exc){
			exc.printStackTrace();
			return;
		}finally {AMConnectionPool.closeStatement(displayNameset);}
        }
	/**
	 * Removes unwanted XML Tags and get the resourcetype required to be added
	 * @return <code>String</code> the resourcetype under addition
	 */
	private String getChildMonitorType(String childtypeline)
	{
		String toreturn = childtypeline.replaceFirst("<--","");
		toreturn = toreturn.replaceFirst("-->","");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("childresource","");
		toreturn = toreturn.replaceFirst("starts","");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"","");
		toreturn = toreturn.replaceFirst("\"","");
		toreturn = toreturn.trim();
		return toreturn;
	}

	/**
	 * Writes each known table's parse status to AM_SCRIPT_TABLES.ERROR for this script id. A name
	 * without a status keeps the status written for the table before it, and the first such name
	 * defaults to COMPLETED. It returns true in all cases.
	 */
	private boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
	{
		boolean toreturn = true;
		AMConnectionPool.getInstance();
		try{
			
			String error="COMPLETED";
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID=?");
			try{
                        for(int i=0;i<tablenames.size();i++){
				/** A table that is not present in the output keeps the last status found.
				 */
			if(tableerror.getProperty((String)tablenames.get(i))!=null) error=tableerror.getProperty((String)tablenames.get(i));
		  	ps.setString(1,error);
		  	ps.setString(2,(String)tablenames.get(i));
		  	ps.setInt(3,resourceid);
		  	ps.executeUpdate();
			}
			}finally{
				ps.close();
			}
		}catch (Exception exc){
			exc.printStackTrace();
		}
		return toreturn;
	}

	/**
	 * The single-id form queries that id together with 0.
	 */
	private static ArrayList getTables(int resourceid) { return getTables(resourceid,0); }
	private static ArrayList getTables(int resourceid, int baseid)
	{
	 	ArrayList toreturn = new ArrayList();
    		AMConnectionPool.getInstance();
	 	ResultSet rs = null;
	 	try 
		{
				// Table names are trimmed as they are read.
				String qry = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";
   				rs = AMConnectionPool.executeQueryStmt(qry);
		 		while (rs.next())
		 		{
		 			toreturn.add(rs.getString(1).trim());
		 		}
	 	} catch (Exception exc) {exc.printStackTrace();}
		finally 
		{
			closeResultSet(rs);
		}
	 	AMLog.debug("toreturn in getTables:"+toreturn);
	 	return toreturn;

	}
	/**
	 * Parses one table block. The header row fixes the column positions. Each row up to the end
	 * marker is then keyed by its primary columns and mapped to a row resource, and its string,
	 * numeric and availability cells are inserted and checked against thresholds. Value inserts
	 * are batched and run once the block ends.
	 */
	private void parseTable(StringTokenizer newliner, ArrayList monitoredattributes, String tablename, int scriptid, HashMap atnameid, int healthid, int tableid, String availabilityid,String coldelimiter, Properties tableerror,Properties oldmos,String monType,int baseid)
	{
		String line = null;
   		try
		{
			// A blank or null column delimiter means a space, and "t" means a tab.
			if(coldelimiter!=null && coldelimiter.trim().equals("")){
				coldelimiter=" ";
			}
			else if(coldelimiter!=null &&  coldelimiter.equals("t")){
				coldelimiter="\t";
			}else if(coldelimiter==null){
				coldelimiter=" ";
			}
			/** 
			 * Hashtable to store the column count position and the header name. Info is stored When the header row is
			 * parsed.
			 */

			Hashtable column_count_mapper=new Hashtable();
			Hashtable currentRawValues=new Hashtable();
			int counter = 0;
			int colCount = 0; //total no of columns for a monitor type
			int rowValCount = 0;// total no of columns for a row instance
			String primary = (String)monitoredattributes.get(0);  //primary attributes will be separated by #
			ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
			ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
			ArrayList string_container = new ArrayList(); 
			ArrayList numeric_container = new ArrayList();
			ArrayList primary_container = new ArrayList();
			ArrayList primary_counter_container = new ArrayList(); //The position of the primary columns given by the counter of the header row.
			int avail_counter=0;
                        int msg_counter=0;
			// The first line after the start marker is the header. If it is already the end
			// marker, the table is empty and counted as completed.
			line = newliner.nextToken();
			if (line.indexOf("<--table") != -1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1 ) {
				tableerror.setProperty(tablename,"COMPLETED");
				return;
			}
			
			// Primary columns are separated by #, so Name#Port gives Name and Port.
			StringTokenizer primary_parser = new StringTokenizer(primary,"#");
			while(primary_parser.hasMoreTokens())
			{
					String token = primary_parser.nextToken();
					primary_container.add(token);
			}

			// Find the positions of the columns in the header row
			StringTokenizer st_header = new StringTokenizer(line, coldelimiter);
			// Header columns are numbered from 1. The positions of custom_row_availability and
			// custom_row_message are recorded but kept out of the column maps. For "Name Size
			// custom_row_availability", Name is 1, Size is 2 and the availability column is 3.
			while(st_header.hasMoreTokens())
			{
					counter++;
					String column_name = st_header.nextToken().trim();
					if(column_name.equals("custom_row_availability")){
                                             avail_counter=counter;
                                             continue;
					}
					if(column_name.equals("custom_row_message")){
                                             msg_counter=counter;
                                             continue;
					}	
					if(primary_container.contains(column_name))
					{
						primary_counter_container.add(new Integer(counter));
					}
					if(string_headers.contains(column_name))
					{
						string_container.add(new Integer(counter));
					}
					else if (numeric_headers.contains(column_name))
					{
						numeric_container.add(new Integer(counter));
					}
					column_count_mapper.put(new Integer(counter),column_name);

			}
			// colCount is compared with each row's column count, and rows of a different length
			// get no value inserts.
			colCount = counter;
			
			
			//Reset tabular_numeric, if it is already set by a previous table
			if(monType!=null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time")){
				this.tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                                this.tabular_string="AM_CAM_COLUMNAR_DATA_"+baseid;
			}else if(monType!=null && monType.equals("QueryMonitor")){
                                this.tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                                this.tabular_string="AM_CAM_COLUMNAR_DATA_"+scriptid;
                        }	
			// Value inserts are batched over the whole table and executed after the end marker.
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into "+this.tabular_string+" values (?,?,?,?)");
                        PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into "+this.tabular_numeric+" values (?,?,?,?,?)");
			PreparedStatement ps2 = null;
			
			// The outer loop runs once and returns after the batches execute.
			while(true)
			{
					while(newliner.hasMoreTokens())
					{
							try
							{
								line = newliner.nextToken();
					
								// The end marker must name this table; a marker for another table
								// is read as a row.
								if( line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1 )
								{
									tableerror.setProperty(tablename,"COMPLETED");
									break;
								}
								// For this QueryMonitor table, "||" is swapped for "174174" before
								// splitting on the column delimiter and swapped back in each cell,
								// so the pair is not broken up by tokenizing.
								if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
                                                                    line=StrUtil.findReplace(line,"||","174174");
								StringTokenizer st_values = new StringTokenizer(line,coldelimiter);
								int primary_counter = 0;
								counter=0;
								StringBuffer mocontainer = new StringBuffer();
								// First pass: the primary cells are joined with "_" into the row
								// key, so disk1 and 80 give disk1_80 once the trailing "_" is
								// removed.
								while(st_values.hasMoreTokens())
								{
										counter++;
										String column_value = st_values.nextToken().trim();
										if (primary_counter_container.contains(counter))
										{
											mocontainer.append(column_value);
											mocontainer.append("_");
											if(primary_container.contains(column_value))
											{
												primary_counter++;
											}
										}		
								}

								rowValCount = counter;
								if(mocontainer == null || mocontainer.equals(""))
									continue;
								if (mocontainer.indexOf("_")!=-1 && mocontainer.charAt(mocontainer.length()-1) == '_')
								{
										String mocontainer_temp = mocontainer.substring(0,mocontainer.length()-1);
										mocontainer = new StringBuffer(mocontainer_temp);
								}
								if(mocontainer.length()==0)
									continue;
								// get the row resid using mocontainer
								counter=0;
								String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);
							
								Collection attributeValues = atnameid.values();
								// The row key maps to a row resource named table_key_scriptid. A
								// result of -2 means the row resource is excluded, and the row is
								// skipped.
								int row_resid = getRowResid(mocontainer.toString(),tablename,scriptid,attributeValues,healthid,tableid,oldmos,monType);
                                                                if (row_resid == -2)
                                                                   continue;
								mocontainer_string = tablename+"_"+mocontainer_string+"_"+scriptid;
								// Second pass over the same line, numbering the columns from 1 to
								// match the header.
								st_values = new StringTokenizer(line,coldelimiter);
								String row_up = "1";
								String row_msg = "";
								while (st_values.hasMoreTokens())
								{	
									String column_value = st_values.nextToken().trim();
									if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
                                                                           column_value=StrUtil.findReplace(column_value,"174174","||");
									boolean isPresent=false;
									boolean isString=false;
									double value = 0.0d;
									counter++;
									String column_name = (String)column_count_mapper.get(new Integer(counter));
									if(counter==avail_counter) {
									  try{
									     // The availability cell is stored only under three
									     // conditions: the table has an availability attribute,
									     // the value is 1 or 0, and the row has full length. It
									     // then becomes the row's status for the alert below,
									     // which otherwise defaults to 1.
									     if(!availabilityid.equals("-1") && column_value!=null && (column_value.equals("1") || column_value.equals("0")) && (colCount==rowValCount)){
										    ps2 = AMConnectionPool.getConnection().prepareStatement("insert into "+this.tabular_string+" values(?,?,?,?)");
								    		    ps2.setString(1,availabilityid);
										    ps2.setInt(2,row_resid);
										    ps2.setLong(3,this.collectiontime);
										    ps2.setString(4,column_value);	
										    ps2.executeUpdate();
										    row_up=column_value;
                                                                           }
									   }catch(Exception exc){
										exc.printStackTrace();
									   }
									   continue;
									}
									// The message cell is kept for the row alert.
									if(counter==msg_counter) {
                                                                            row_msg=column_value;
									}
									if(string_container.contains(new Integer(counter)))
                					                        {
									    isPresent=true;
									    isString=true;
									}	
                					                else if (numeric_container.contains(new Integer(counter)))
                        					        {
									    double diff_value=0.0;	
									    try
									    {
                		          				// Numeric cells are parsed with the default locale's
                		          				// NumberFormat, so grouping separators are accepted.
                		          				// A cell that fails to parse is left out.
                		          				NumberFormat nf = NumberFormat.getInstance();
                                  					Number n1=nf.parse(column_value);
                          					        value = n1.doubleValue();
									    column_value=String.valueOf(value);
										isPresent=true;
                                					}
                                					catch(ParseException pe)
                                					{
                                   						AMLog.debug(pe.getMessage());
                                					}
                                					catch(NumberFormatException nfe)
                                					{
                                   						AMLog.debug(nfe.getMessage());
                                					}	
								    }			
									// String cells are batched into the tabular string table and,
									// when a threshold exists for the row and attribute, matched
									// against patterns.
									if(isPresent && isString && (colCount==rowValCount))  
									{
		
										int attributeid = Integer.parseInt((String)atnameid.get(column_name));
										ps.setInt(1,attributeid);
										ps.setInt(2,row_resid);
										ps.setLong(3,this.collectiontime);
										ps.setString(4,column_value);
										ps.addBatch();
										String message = "";
										if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid)))
										thresholdobj.applyPatternMatcher(row_resid,attributeid,column_value,this.collectiontime,message);
										
									}else if (isPresent && (colCount==rowValCount)){
                                                                                int attributeid = Integer.parseInt((String)atnameid.get(column_name));
								double val = 0.0d;

								// An attribute configured in the data-handling map is computed by
								// getProcessedValue from this row's raw values; any other
								// attribute is the cell's number.
								if((dataMap != null) && (dataMap.containsKey(atnameid.get(column_name)))){
						 			HashMap attrdatamap = (HashMap)dataMap.get(atnameid.get(column_name));
						 			val = getProcessedValue(attrdatamap, currentRawValues,baseid,row_resid,false);
						         	}else{
						 			val = Double.parseDouble(column_value);
						         	}
								// Raw attributes store their value under attributeid_rowresid, so
								// derived columns later in the same row can use it; a derived
								// column placed before its raw column cannot.
								if((tabularrawattlist!=null) && (tabularrawattlist.contains(atnameid.get(column_name)))){
									   StringBuffer key = new StringBuffer();
									   key.append(atnameid.get(column_name));
									   key.append("_");
									   key.append(row_resid);
						 			currentRawValues.put(key.toString(), val);
						         	}
								// A value of -1 means it could not be computed, and nothing is
								// inserted.
								if(val != -1){
						 			ps1.setInt(1,row_resid);
                        					ps1.setInt(2,attributeid);
		                               					ps1.setDouble(3,val);
		                               					ps1.setDouble(4,val);
                                        				ps1.setLong(5,this.collectiontime);
                                        				ps1.addBatch();
					
                                        				try{
                                                				// The threshold gets the parsed cell truncated to an
                                                				// int, so 45.9 gives 45.
                                                				int int_value = (int)value;

											if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid)))
											{	
                                                			                thresholdobj.applyThreshold(row_resid,attributeid,int_value,this.collectiontime);
		                                                		}

                                        				}catch(Exception exc){
                                                				exc.printStackTrace();
                                        				 }
						 		}	
									}
								}
                                                                try{
                                                                    // Every row gets its availability alert when the
                                                                    // table has an availability attribute, using row_up
                                                                    // and the row message.
                                                                    if(!availabilityid.equals("-1")){
                                                                 	thresholdobj.applyThreshold(row_resid,Integer.parseInt(availabilityid),Integer.parseInt(row_up),this.collectiontime,row_msg);
                                                                   }
                                                                }catch(Exception exc)
                                                                {
                                                                  exc.printStackTrace();

                                                                }
							}
							catch(Exception exc)
							{
								exc.printStackTrace();
							}
					} // end of the row gathering

					try
					{
							ps.executeBatch();

					}catch (Exception exc)
					{
							exc.printStackTrace();
					}

					try
					{
							ps1.executeBatch();

					}catch(Exception exc)
					{
							exc.printStackTrace();
					}
					finally
					{
							try
							{
									ps.close();
									ps1.close();
								if(ps2!=null) ps2.close();
							}
							catch(Exception exp)
							{
									exp.printStackTrace();
							}
					}
					return;
			}
		}
		catch (Exception exc)
		{	
				exc.printStackTrace();
		}
	}

  /**
   * This method computes the delta or the rate per second of a raw
   * attribute value against its previously stored value.
   * 
   * @param attributeID
   * @param currValue
   * @param rate
   * @return the computed value, or -1 if it cannot be computed
   */
  public double computeDynamicValue(String attributeID, String currValue, boolean rate){
	  double perfValue = -1;
	  try{
		  	double currentValue = Double.parseDouble(currValue);
		  	double previousValue = 0.0;
		  	double previousCollectionTime = 0.0;
		  	// Without a previous value no delta or rate can be computed.
		  	Properties prevProps = previousRawValues.get(attributeID);
		  	if(prevProps == null ){
		  		return perfValue;
		  	}
		  	previousValue = Double.parseDouble(prevProps.getProperty("value"));
		  	previousCollectionTime = Double.parseDouble(prevProps.getProperty("collectiontime"));
		  	// Elapsed seconds are measured from the stored collection time to now.
		  	double timeinterval =(System.currentTimeMillis()- previousCollectionTime)/1000;   
		  	double deltaValue = Delta(currentValue,previousValue);
		  	if(!rate)
			{
			  	return deltaValue;
		    }
		    
		    if(deltaValue < 0){
		    	perfValue = -1;
			}
		    else{
				// The rate is the delta divided by the elapsed seconds, then rounded. A previous
				// value of 1000 and a current one of 1600 after 300 seconds gives 2 per second.
				// Delta never goes below 0, so a counter reset yields 0.
				perfValue =Math.round(deltaValue/timeinterval);
		    }
    		} 
		catch(Exception e)
		{
    		e.printStackTrace();
    	}
    	if(perfValue < 0)
		{
      		perfValue = -1;
    	}
    	return perfValue;
    }
  
  /**
   * Subtracts the previous value and clamps negatives to 0, so 50 after 80 gives 0.
   */
  public double Delta(double current,double pre){
	    current=current-pre;
	    if(current<0)
	      current=0;
	    return current;
  }  
	  
  /**
   * This method gets all the  scalar rawattribute values which is already existed in the database for the given resource.
   * @param resourceid
   * 			specifies the resourceid of the monitor
   */
  public void getScalarRawValues(int resourceid)
  {
	StringBuffer sb=new StringBuffer();
	AMConnectionPool.getInstance();
	// Selects, for each raw attribute of this resource, the row with the latest collection time,
	// by joining against a grouped MAX subquery.
	sb.append("SELECT ATTRIBUTEID,VALUE,COLLECTIONTIME FROM ").append(scalar_numeric);
	sb.append(" , (SELECT ATTRIBUTEID AS ATTID,MAX(COLLECTIONTIME) AS CTIME FROM ").append(scalar_numeric);
	sb.append(" WHERE ATTRIBUTEID IN ('");
	for(Object attID:scalarrawattlist)
	{
		sb.append(attID).append("','");
	}
	// Two characters are cut from the trailing "','", which closes the list: ids a and b give IN
	// ('a','b').
	sb.delete(sb.length()-2,sb.length());
	sb.append(") AND RESOURCEID='").append(resourceid);
	sb.append("' GROUP BY ATTRIBUTEID) AS TEMP WHERE ATTRIBUTEID = ATTID AND COLLECTIONTIME = CTIME");
	ResultSet rs=null;
	try
	{
	  rs = AMConnectionPool.executeQueryStmt(sb.toString());
	  // Each attribute's latest value and time go into previousRawValues under the attribute id.
	  while(rs.next())
	  {
		String att = rs.getString("ATTRIBUTEID");
		Properties props=new Properties();
		props.setProperty("value",rs.getDouble("VALUE")+"");
		props.setProperty("collectiontime",rs.getLong("COLLECTIONTIME")+"");
		this.previousRawValues.put(att,props);
	  }
	}catch(Exception exc)
	{
		AMLog.debug("Excpetion in getting the attributes for the resource -->"+resourceid);
		exc.printStackTrace();
	
	}finally{
	  closeResultSet(rs);
	}
  }
  
  /**
   * This method gets all the tabular rawattribute values of its child monitors which is already existed in the database for the given resource.
   * @param resourceid
   * 			specifies the resourceid of the monitor
   */  
  public void getTabularRawValues(int resourceid)
  {
	ResultSet rs = null;
	StringBuffer sb=new StringBuffer();
	AMConnectionPool.getInstance();
	// Same query over the monitor's child rows, linked through AM_PARENTCHILDMAPPER and grouped
	// per attribute and row.
	sb.append("SELECT ATTRIBUTEID,RESID,VALUE,COLLECTIONTIME FROM ").append(tabular_numeric).append(", ");
	sb.append(" (SELECT ATTRIBUTEID AS ATTID, RESID AS RID, MAX(COLLECTIONTIME) AS COLTIME FROM ").append(tabular_numeric);
	sb.append(" JOIN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=").append(resourceid);
	sb.append(") AS T1 ON RESID=CHILDID  WHERE ATTRIBUTEID IN ('");
	for(Object attID:tabularrawattlist)
	{
		sb.append(attID).append("','");
	}
   	sb.delete(sb.length()-2,sb.length());
	sb.append(") GROUP BY ATTRIBUTEID, RESID) AS temp WHERE ATTRIBUTEID=ATTID  AND COLLECTIONTIME=COLTIME  AND RESID = RID");
  	try
  	{
  		rs = AMConnectionPool.executeQueryStmt(sb.toString());
  	  	while(rs.next())
	  	{
		 	// Tabular entries are keyed attributeid_resid, the same form getProcessedValue builds
		 	// for rows.
		 	StringBuffer key=new StringBuffer();
		  	key.append(rs.getString("ATTRIBUTEID"));
		 	key.append("_");
		  	key.append(rs.getString("RESID"));
		 	Properties props=new Properties();
		  	props.setProperty("value",rs.getDouble("VALUE")+"");
		  	props.setProperty("collectiontime",rs.getLong("COLLECTIONTIME")+"");
		  	this.previousRawValues.put(key.toString(),props);
	  	} 
  	}catch(Exception exc)
  	{
	 	AMLog.debug("Excpetion in getting the attributes for the resource -->"+resourceid);
	 	exc.printStackTrace();
  	}finally
  	{
    		closeResultSet(rs);
  	}
  }

  /**
   * This method processes the data by applying the expressions configured or computing the dynamic data based on the 
   * preference (rate or delta) required.
   * @param attrdatamap
   * 			the attribute details with data handling information 
   * @param scalarRawvalues
   * 			the raw values of the attributes collected in this poll
   * @param baseid
   * 			the base monitor ID
   * @param row_resid
   * 			the resource ID of the row, used for tabular values
   * @param scalar
   * 			true for scalar attributes
   * @return
   * 		  return the computed dynamic value
   */  
   public double getProcessedValue(HashMap attrdatamap, Hashtable scalarRawvalues, int baseid, int row_resid, boolean scalar){
	   // DATATYPE 0 means an expression, 1 a rate, and any other value a delta.
	   double val = -1;
	   String dataType = attrdatamap.get("DATATYPE")+"";
	   if(dataType.trim().equals("0")){
	   	  String expr = attrdatamap.get("EXPRESSION") +"";
	   	  String postfix_expr = eParser.convertToPostFix(expr);
	   	  Hashtable h = eParser.getVariablesHash();
	   	  String exprAtts[] = (String[])attrdatamap.get("EXPRATTRIBUTES");
	   	  // Expression attribute names lose their first character to give the attribute id. For
	   	  // table rows the row id is appended, and the value from this poll's raw values becomes
	   	  // the variable.
	   	  for(String att : exprAtts){
	   	 	 String attID = att.substring(1);
	   	 	 if(!scalar){
				 StringBuffer key=new StringBuffer();
				 key.append(attID);
				 key.append("_");
				 key.append(row_resid);
				 attID = key.toString();
			 }
	   	 	 	// A raw value not collected yet is put in as the text "null".
	   	 	 	h.put(att,scalarRawvalues.get(attID)+"");
	   	  }
	   	  eParser.setVariablesHash(h);
	   	  try{
               val = eParser.evaluateExpr(postfix_expr);
               // Infinite or NaN results give -1; all other results are rounded to two places.
               if(Double.isInfinite(val)|| Double.isNaN(val)){
                   val = -1;
               }else{
                   val = getRoundedValue(val);
               }
           	}catch(Exception exc){
           	val = -1;
               exc.printStackTrace();
           	}
	   }
	   else{
	   	  boolean rate = true;
	   	  if(!dataType.trim().equals("1")){
	   		  rate = false;
	   	  }
	   	  String attID = attrdatamap.get("RAWATTRIBUTID")+"";
	   	  if(!scalar){
		   	 StringBuffer key=new StringBuffer();
		   	 key.append(attID);
		   	 key.append("_");
		   	 key.append(row_resid);
		   	 attID = key.toString();
	   	  }
	   	  // A missing raw value becomes the text "null", which fails to parse in
	   	  // computeDynamicValue and yields -1.
	   	  String rawVal = scalarRawvalues.get(attID)+"";
	   	  if(rawVal != null && !rawVal.equals("")){
	   		  val = computeDynamicValue(attID,rawVal, rate);
	   	  }
	   }
	   return val;
   }
   
   /**
    * This Method rounds the value to 2 decimal places.
    * @param val value to be rounded
    * @return rounded value
    */
    public double getRoundedValue(double val) {
      // new BigDecimal(double) keeps the exact binary value, which is then rounded HALF_UP to two
      // places, so 2.125 gives 2.13.
      BigDecimal roundedValue = new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP);
      return roundedValue.doubleValue();
    }    
	  
	/**
	 * Finds or creates the row resource named table_key_scriptid. An existing row with DCSTARTED 5
	 * is marked PRESENT and -2 is returned. Any other existing row is marked PRESENT when deletion
	 * is on or the type is QueryMonitor. A new row gets a managed object, a table link, predefined
	 * thresholds, a parent link and RCA mappings. -1 is returned if both lookup and creation fail.
	 */
	private int getRowResid(String mocontainer,String tablename, int scriptid,Collection attributeValues, int tablehealthid, int tableid,Properties oldmos,String monType)
	{
        	ResultSet         rs = null;
        	PreparedStatement pst = null;
		int rowresid = -1;
		AMConnectionPool.getInstance();
		try
		{	
			String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
			pst = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID,DCSTARTED FROM AM_ManagedObject Where RESOURCENAME=?");
			pst.setString(1,mo_name);
		        rs = pst.executeQuery();
			if(rs.next())
			{
                            rowresid = rs.getInt(1);
                            int dcstarted=rs.getInt(2);
                            if(dcstarted==5){
                                  oldmos.setProperty(mo_name,"PRESENT");
                                  return -2;
                                }
                            else if(del.equals("true") || monType.equals("QueryMonitor")) oldmos.setProperty(mo_name,"PRESENT");
			}
			else
			{
					AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
					AMManagedObject ammo = new AMManagedObject();
					// The row type is QueryMonitor_<table>_ROW, SCRIPT_<table>_ROW for Script
					// Monitor, or <monType>_<table>_ROW for anything else.
					String rowresourcetype = "SCRIPT_"+tablename+"_ROW";
                                        monType = monType.trim();
                                        tablename = tablename.trim();
					if(monType!=null && monType.equals("QueryMonitor")){
                                      rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
					}else if(monType!=null && monType.equals("Script Monitor")){
					  rowresourcetype = "SCRIPT_"+tablename+"_ROW";
				        }else{
                                          rowresourcetype =monType+"_"+tablename+"_ROW";
					}
					ammo.setType(rowresourcetype);
					// The display name is the row key cut to 100 characters; the resource name
					// stays the full table_key_scriptid.
					if((mocontainer.length())>100){
					   mocontainer=mocontainer.substring(0,100);
					}
					ammo.setDISPLAYNAME(mocontainer);
                                        mocontainer=tablename+"_"+mocontainer+"_"+scriptid;
					ammo.setRESOURCENAME(mo_name);
					ammo.setDESCRIPTION("Script Table  Monitoring: for "+mocontainer);
					dao.create(ammo);
                                       
					
					rowresid = ammo.getRESOURCEID();
		
					rowEntry(scriptid,tableid,rowresid);
                                        // The attributes of this table that have predefined
                                        // thresholds are gathered as a quoted list and applied to
                                        // the new row. "'a','b','" becomes "'a','b'" after the
                                        // last two characters are cut.
                                        String q1="select * from AM_CAM_DC_ATTRIBUTES,AM_PredefinedThreshold WHERE GROUPID="+tableid+" and AM_PredefinedThreshold.attributeid=AM_CAM_DC_ATTRIBUTES.attributeid";
                                        String attids="'";
                                        try{
                                           AMConnectionPool.getInstance();
                                           ResultSet rs1=AMConnectionPool.executeQueryStmt(q1);
                                           while(rs1.next()){
                                             attids=attids+rs1.getString("ATTRIBUTEID")+"','";
                                           }
                                           // With no such attributes, attids is only the opening
                                           // quote and no thresholds are set.
                                           if(attids.length()>1){
                                              attids=attids.substring(0,attids.length()-2);
                                           }
                                           rs1.close(); 
                                        }catch(Exception exc){
                                           exc.printStackTrace();
                                        } 
                                        if(attids.length()>1){
                                           AMPredefinedThresholdConfiguration.updateScriptThreshold(rowresid,attids);   
                                        }
					try{
                                           AMConnectionPool.getInstance();
					   Statement toinsert = AMConnectionPool.getConnection().createStatement();
					   int nextRowId= NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
					   String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextRowId+","+scriptid+","+rowresid+")";
				   	   AMConnectionPool.getInstance();
					   AMConnectionPool.executeUpdateStmt(ampc_entry);
					   new AMAttributesDependencyAdder();
					   // With RCA enabled, every other table attribute is mapped as a cause of the
					   // row's table health, and each attribute gets a rules entry for the row.
					   if(FaultUtil.isRCAEnabled()){
					   		Iterator attributeItr=attributeValues.iterator();
							while(attributeItr.hasNext())
							{
								String attributeStr=(String)attributeItr.next();
								if((!String.valueOf(tablehealthid).equals(attributeStr)))
								{
										String rcamapperentry = "insert into AM_RCAMAPPER values ("+rowresid+","+tablehealthid+","+rowresid+","+attributeStr+")";
									        toinsert.addBatch(rcamapperentry);
								}
								//Row Resource is associated with the Table Health
                                      				String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+","+attributeStr+",1)";
								toinsert.addBatch(rcarulesmapper);
							}
							 
					   }
					   try{
						   // This mapping makes the row's table health feed the script's health.
						   String rca2 = "insert into AM_RCAMAPPER values("+scriptid+","+healthid+","+rowresid+","+tablehealthid+")";
						   toinsert.addBatch(rca2);
						}catch(Exception exc){
							exc.printStackTrace();
						}
					   toinsert.executeBatch();
					   
					   toinsert.close();
					  
					}
					catch(Exception exc)
					{
						exc.printStackTrace();
					}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
        	finally
        	{
                	try
                	{
                        	closeResultSet(rs);
                        	pst.close();
                	}
                	catch(Exception exp)
                	{
                        	exp.printStackTrace();
                	}
        	}
		return rowresid;
	}


	/**
	 * Links a row resource to its script and table in AM_TABLE_ROWS.
	 */
	private void rowEntry(int resourceid, int tableid, int rowid)
	{
		try
		{
			AMConnectionPool.getInstance();
			
			String qry = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
			AMConnectionPool.executeUpdateStmt(qry);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * For <--table "Disk" starts--> the markers, keywords and quotes are stripped, leaving Disk.
	 */
	private static String getTablename(String line)
	{
		String toreturn = line.replaceFirst("<--","");
		toreturn = toreturn.replaceFirst("-->","");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("starts","");
		toreturn = toreturn.replaceFirst("table","");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"","");
		toreturn = toreturn.replaceFirst("\"","");
		toreturn = toreturn.trim();
		return toreturn;
	}



	/**
	 * Returns the next attribute id, at least 20001. It is the highest existing id of 20000 or
	 * more plus one, so 20005 gives 20006. When no such id exists or the query fails, it is 20001.
	 */
	public static int getAttributeId()
	{
		ResultSet rs = null;
    		AMConnectionPool.getInstance();
		String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
		int temp_attid = 20000;
		boolean empty_rs = true;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				if(rs.getString(1)!=null)
				{
					if(!rs.getString(1).equalsIgnoreCase("null"))
					{
						empty_rs = false;
						temp_attid = rs.getInt(1)+1;
					}
					else
						temp_attid=temp_attid+1;
				}
				else
				{
					temp_attid=temp_attid+1;
				}
			}
			else
			{
					temp_attid=temp_attid+1;
			}
		}
		catch(SQLException sqlexc)
		{
			temp_attid=temp_attid+1;
			sqlexc.printStackTrace();
		}
		finally
        	{
			closeResultSet(rs);

        	}
	
		return temp_attid;
	}
	/** Generates an alert under different conditions
	*/
	          
	public void alertGeneration(int resourceid)
	{
         // Derives availability from the collection results and stores the poll's row. A connect
         // failure or a nonzero exit code means unavailable; on the remote site, a zero exit code
         // further depends on reading the output file. Thresholds for availability and response
         // time are applied first, then health is computed and the availability, health and
         // response time rows are inserted.
         AMConnectionPool.getInstance();
		if(connectException)
		{
           	     availability=0;
  	       	    this.error_message = FormatUtil.getString("am.scripthost.connectexception.error");
		}
                else if(exit_code != 0) //Error collecting the data
		{
                    // The exit code message is used only when no more specific message was set.
                    availability=0;
           	    if(this.error_message.trim().equals("")) 
             		this.error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[] { String.valueOf(exit_code) });
             
		}

                else if(exit_code == 0)
                {
                   // For exit code 0 on sites other than "2", availability keeps its current
                   // value, which starts at 1.
                   if(serversite!=null && serversite.equals("2"))
                   {
                       if (exit_code1 != 0)
		       {
			  availability = 0;
			  this.error_message = "Problem in reading the output file";

		       }		
			else
			{  
                           availability=1;
			   this.error_message="";
		        }
                  }
                }
		// For the type with health id 4301, response time is written under 4303.
		if (healthid==4301)
			responsetimeid=4303;
		// A message reported by the output replaces the error message.
		if (scriptmessage)
		{
			this.error_message = this.message;
		}
		try
		{
				// An available result is sent with an empty message.
				if (availability == 1)
					this.error_message = "";
				this.thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,this.error_message);
				this.thresholdobj.applyThreshold(resourceid,responsetimeid,this.responseTime,this.collectiontime);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Health is computed after the thresholds, and a result of -1 from RCA is stored as 5.
		int health = new AMRCAnalyser().applyRCA(resourceid,healthid,this.collectiontime);
		if(health==-1) health=5;
		// The availability, health and response time row uses the same collectiontime that
		// updateResponse later matches when it rewrites health.
		String query = "insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+this.responseTime+","+this.collectiontime+")";
		String query2 ="";
		query2="insert into "+scalar_numeric+" values("+resourceid+","+responsetimeid+","+this.responseTime+","+this.responseTime+","+this.collectiontime+")";
		if(healthid==4301)
		{
			String query1 = "insert into AM_QEngineScript_Responsetime values ("+resourceid+","+this.responseTime+","+this.collectiontime+")";
			try
			{
				AMConnectionPool.executeUpdateStmt(query1);
			}
			catch(SQLException sqlexc)
			{
				sqlexc.printStackTrace();
			}
		}
		try
		{
				AMConnectionPool.executeUpdateStmt(query);
				AMConnectionPool.executeUpdateStmt(query2);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}


	/** Inserts the values of all the configured attributes into the DB
	*/
        public void insertAttributes(int resourceid, char delimiter,HashMap ht)
	{
	        // Takes the attribute list from the resource's own mapping.
	        ArrayList attributes = new ArrayList();
                Properties p = new Properties();
	        HashMap op_exp=parseAttributes(resourceid,attributes,p);
		tablesEntry(op_exp,ht,attributes,resourceid,p);
	}
        public void insertAttributes(int resourceid, char delimiter,HashMap ht,int baseid)
	{
	        ArrayList attributes = new ArrayList();
                Properties p = new Properties();
	        // The base-typed form reads the attribute list of baseid but inserts the values under
	        // resourceid.
	        HashMap op_exp=parseAttributes(baseid,attributes,p);
		tablesEntry(op_exp,ht,attributes,resourceid,p);
	}

	/**
	 * Inserts the parsed values for every configured attribute. Reserved keys in the output are
	 * handled first; they set the script's own availability, message, response time and custom
	 * error status. Numeric attributes are then computed or parsed, checked against thresholds and
	 * inserted; string attributes are inserted and pattern-matched.
	 */
	public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes, int resourceid, Properties att_mapper)
	{
                String dc_error_message="Successful";
		String dc_error_code="information";
                AMConnectionPool.getInstance();
			if(op_exp.size()==ht.size())
				AMLog.warning("Both the expected output and the produced output are same in number for resource "+resourceid);
			else
				AMLog.debug("Both the expected output and the produced output are different in number for resource "+resourceid);
                        	 double scriptresponsetime=0.0;
                        // script_availability replaces both exit codes, so in alertGeneration 0
                        // means available and any other number unavailable; script_availability=1
                        // gives availability 0.
                        if(ht.get("script_availability") != null)
                         {
                          //The availability is given by the script itself rather than measured within this program.
                            scriptmessage = true;
			    try{
                            exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")));
                            exit_code1 = exit_code;
			    }catch(Exception ex){
				ex.printStackTrace();
			    }
			    // Types not created through amcreated get a message naming the reported value,
			    // which script_message overrides.
			    if(!this.amcreated.equals("YES")){
                                message = FormatUtil.getString("am.webclient.scriptavail.value")+" "+exit_code1;
			    }
                            if(ht.get("script_message") != null)
                                	message = (String)ht.get("script_message");

                         }
		         // script_responsetime replaces the measured response time.
		         if (ht.get("script_responsetime") != null)
                         {
                            try{
			    	   responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")));   
			    }catch(Exception ex){
				ex.printStackTrace();	
			    }
                         }
                         // The custom message is appended before the code, so updateResponse reads
                         // index 0 as the message and index 1 as the code.
                         if(ht.get("custom_dc_error_message")!=null){
                                 this.custom_errors.add(ht.get("custom_dc_error_message"));
                         }
			 if(ht.get("custom_dc_error_code")!=null){
  				this.custom_errors.add(ht.get("custom_dc_error_code"));	
                         }
                  // Raw values of this poll, keyed by attribute id, used by derived attributes
                  // later in the list.
                  Hashtable scalarRawvalues = new Hashtable();
                  for(int i=0;i < attributes.size();i++)
                  {
		        String query=null;
			int temp=-1;
			try
			{
			  // temp is the attribute id for the name, or -1 when the name is unmapped or its id
			  // is not a number.
			  String props_val = att_mapper.getProperty((String)attributes.get(i));
			  if(props_val!=null) {
			  try{
			    temp = Integer.parseInt(props_val);
			  }catch(Exception exc){
				AMLog.debug("There is no required attributeid");
			  }
			  }else{
				AMLog.debug("There is no required attributeid");
			  }
			    if((String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("numeric")){
						String temporary=null;
						double value=-1;
						if(ht.get(attributes.get(i)) !=null && !ht.get(attributes.get(i)).equals(""))  //user has given some value in the output so check for numerics
			  		{
							try{
                                                                // Attributes configured in the data-handling map are
                                                                // computed from this poll's raw values. A raw
                                                                // attribute that comes after its derived one in the
                                                                // list is not available yet.
                                                                if(dataMap != null && dataMap.containsKey(props_val)){
                                                       		       	HashMap attrdatamap = (HashMap)dataMap.get(props_val);
                                                      			value = getProcessedValue(attrdatamap, scalarRawvalues,-1,resourceid, true);
                                                	        }else{
                                                      		       	value=Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
                                                 	       }
								if(scalarrawattlist!=null && scalarrawattlist.contains(props_val)){
									scalarRawvalues.put(props_val, value);
					                       }
								//attributes ending with .response_time add up to the script response time
								if(((String)attributes.get(i)).endsWith(".response_time")){
										scriptresponsetime+=value;
								}
								if(value !=-1){
								   query = "insert into "+scalar_numeric+" values("+resourceid+","+temp+","+value+","+value+","+this.collectiontime+")";
								  
								   if(Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid))) 
										thresholdobj.applyThreshold(resourceid,temp,value,this.collectiontime);
								}
							 }catch(NumberFormatException nfe){
								// A non-numeric value leaves value at -1, so the query built here
								// is not executed.
								query = "insert into "+scalar_numeric+" values("+resourceid+","+temp+","+temporary+","+temporary+","+this.collectiontime+")";
								AMLog.debug("The query====>"+query);
							}
                                         }else{
					  	       // A missing or empty value is not inserted either, since value
					  	       // stays -1.
					  	       query = "insert into "+scalar_numeric+" values("+resourceid+","+temp+","+temporary+","+temporary+","+this.collectiontime+")";
					}
					// A genuine value of -1 is skipped in the same way.
					if(value!=-1 ){	
				 	   	AMConnectionPool.executeUpdateStmt(query);
					}
					
		  	   }
                           else
		           {
                                   // String attributes are inserted even when the output lacks
                                   // them, with a null value.
                                   query = "insert into "+scalar_string+" values(?,?,?,?)";
				   PreparedStatement ps=AMConnectionPool.getConnection().prepareStatement(query);
                                   String message="";
                                  if(ht.get(attributes.get(i)) !=null && Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid)))
				       thresholdobj.applyPatternMatcher(resourceid,temp,((String)ht.get(attributes.get(i))),this.collectiontime,message);
				   ps.setInt(1,resourceid);
				   ps.setInt(2,temp);
				   ps.setString(3,(String)ht.get(attributes.get(i)));
				   ps.setLong(4,this.collectiontime);

                           try{
   				  ps.executeUpdate();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				  
		          }

			}catch(SQLException sqlexc){
				sqlexc.printStackTrace();
			}
		   }
		// For the 4301 type, response time is the sum of the attributes whose names end in
		// .response_time.
		if(healthid == 4301)
		{
			this.responseTime=scriptresponsetime;
		}
			
	}

	/** Method to get all the attributes of the resource from the DB.
	* @param attributes filled with the attribute names
	* @param p filled with the attribute name to attribute id mapping
	* @return HashMap of the attribute name to its type, "numeric" or "string".
	*/

	public static HashMap parseAttributes(int resourceid,ArrayList attributes, Properties p)
	{
		// Reads the attributes mapped to the resource in AM_Script_Resource_Attributes_Mapper.
		// TYPE 0 or 7 is numeric, and anything else is string.
		HashMap toreturn = new HashMap();
		String query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+"  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
        	AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
 
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String att = rs.getString(2);
				String type = rs.getString(4);
				
				if(type.equals("0") || (type.equals("7")))
					type = "numeric";
				else	
					type = "string";
					
				attributes.add(att);
				toreturn.put(att,type);
				p.setProperty(rs.getString(2),rs.getString(1));
			}
		}
               
		catch(Exception exc)
		{
			AMLog.debug("Excpetion in getting the attributes for the resource -->"+resourceid);
			exc.printStackTrace();
		}
        	finally
        	{
                	closeResultSet(rs);
        	}
		return toreturn;
	}

	/** Parses lines of the form <attribute><delimiter><type>.
	* @param output The String object containing the output of the command.
	* @param delimiter The delimiter between attribute and type.
	* @param attributes filled with the attribute names.
	* @return toreturn the HashMap of the attribute to its type.
	*/
	public static HashMap parseString(String output, char delimiter, String[] attributes)
	{
		// Reads lines of attribute, delimiter and type. A line without a type token is skipped by
		// the catch, and a type given as the text null becomes empty.
		HashMap toreturn = new HashMap();
		StringTokenizer st = new StringTokenizer(output,"\n");
		int i=0;
		while(st.hasMoreTokens())
		{
			String nextString = st.nextToken();
			try
			{
				StringTokenizer st1 = new StringTokenizer(nextString,String.valueOf(delimiter));
				String att = st1.nextToken();
				String type = st1.nextToken();
				if(type==null || type.equals("null"))
					type = "";
				attributes[i++]=att;
				toreturn.put(att,type);
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		return toreturn;
	}
  
	/** This gives the occurances of a character in a given string.
	* For a newline delimiter, consecutive newlines are counted once.
	* @return the number of occurances, or -1 for a blank string.
	*/
	public static int char_occurance(String arguements, char delimiter)
	{
		// A blank string gives -1. For a newline delimiter a run of newlines counts once, so
		// a\n\nb gives 1.
		int count = 0;
		if(arguements.trim().equals(""))
			return -1;
		else
		{
			if(delimiter!='\n')
			{
				for(int j=0;j<arguements.length();j++)
		 		{
		    			if(arguements.charAt(j)==delimiter)
		       			count++;
		  		}
			}
			else
			{
				for(int j=0;j<arguements.length();j++)
				{
		  			if(j!=0)
					{
		    				if((arguements.charAt(j)==delimiter)&&(arguements.charAt(j-1)==delimiter))
		   				{

		  				}
		    				else if(arguements.charAt(j)==delimiter)
		      				count++;
		  			}
					else
		  			if(arguements.charAt(j)==delimiter)
		    			count++;
				}
			}
		}
  	return count;
	} 
  /** This method splits the given <code>String</code> at spaces into an
  * <code>ArrayList</code>. Spaces within double quotes do not split.
  * @return list The <code>ArrayList</code> object containing the token for each entry in the String
  * 's'.
  */
  public ArrayList parseArg (String s)
  {
	//add an extra space so that the last token is added
  		s = s+" ";
    		int length = s.length();
   		boolean odd = true;
    		String temp="";
    		ArrayList list=new ArrayList();
    		for (int i=0;i<length;i++) {
      			char c=s.charAt(i);
      			// Characters other than space and quote build the token. Spaces inside quotes are
      			// kept and the quotes themselves dropped. Consecutive spaces add empty tokens, so
      			// a  b gives a, an empty token and b, while a "b c" gives a and b c.
      			if ((c !=' ') && (c !='"')) {
	  			temp+=c;
      			} else
					if (c ==' ') {
	  					if (odd) {
	    						list.add(temp.trim());
	    						temp="";
	  					} else
	    						temp+=c;     //add the space to the temp
				} else if (c=='"') {
	  				odd=!odd;           //change the status of the check value
				}
    		}
    		AMLog.debug("Args List "+list);
    		return list;
  }


public static String[] parseArguements(String arguements, char delimiter)
{
	String[] ret_arr=null;
	int i=0;
	if(arguements==null || arguements.equals(""))
		return null;
	else
	{
		ArrayList parsed_args=new ArrayList();
		// The array has one slot per delimiter plus one, so a,b,c gives 3. StringTokenizer skips
		// empty fields, so a,,b gives a, b and a null slot.
		int delim_count=char_occurance(arguements,delimiter);
		ret_arr=new String[delim_count+1];
		StringTokenizer st=new StringTokenizer(arguements,String.valueOf(delimiter));
		while(st.hasMoreTokens())
			ret_arr[i++]=st.nextToken();
	}
	return ret_arr;
}

private void associateVMforVC(int esxID, int vmID )
{
	
	// Finds a group holding the ESX parent with GROUPTYPE 1009 or 1010, taking the lowest type
	// first. It adds the VM to that group unless the VM is already mapped there.
	String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER " +
			"where CHILDID="+esxID+" and PARENTID=HAID and GROUPTYPE in " +
					"(1009,1010) order by GROUPTYPE";
	AMConnectionPool.getInstance();
	ResultSet rs = null;
	try
	{
		boolean isDiscoveredThroughVC = false;
		String haid = "";
		String resources[] = new String[1];
		rs = AMConnectionPool.executeQueryStmt(upperParentQuery);
		if (rs.next())
		{
				haid = rs.getString("HAID");
				resources[0] = String.valueOf(vmID);
				isDiscoveredThroughVC = true;
		}
		if (isDiscoveredThroughVC)
		{
			String crossCheckQuery = "select * from AM_PARENTCHILDMAPPER where " +
					"CHILDID="+vmID+"  and PARENTID= "+haid;
			rs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
			if (!rs.next())
			{
				AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID);
				updateManagedApplicationResources(haid,"xyz", resources,new Vector());
			}
		}
	}
	catch(Exception ee)
	{
		ee.printStackTrace();
	}
	finally
	{
		closeResultSet(rs);
	}
}


/**
 * Adds resources under an application or site. Duplicates in the input are dropped, and resources
 * already under some site are skipped when the parent is a site. Mappings are inserted and their
 * SQL added to vect, dependent attributes are added, and RCA is run twice, for ids 17 and 18. It
 * returns 1, or -404 after any exception.
 */
public int updateManagedApplicationResources(String applicationname, String displayname, 
		String[] resourcesArg,Vector vect)throws SQLException {

	try {
		AMConnectionPool.getInstance();
		Vector resources = new Vector();
		// Input resources 7 and 7 leave one entry.
		for (int i = 0; resourcesArg != null && i < resourcesArg.length; i++) {
			if (!resources.contains(resourcesArg[i])) {
				resources.add(resourcesArg[i]);
			}
		}

		String query = "";
		for (int i = 0; i < resources.size(); i++) {
			String resource = (String) resources.get(i);
			// A resource already mapped to a site is not added to a second site.
			if (DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
				AMLog.debug(resource+"is already added to a Site. So Will not be added again to a different site.");
			}else{
				int id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
				if(vect!=null){
					query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname + ","+ resource+" )";
					vect.add(query);
				}
			}
		}
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		for(int i = 0; i < resources.size(); i++){
			if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded((String)resources.get(i))){
				continue;
			}else{
				adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
			}
		}

		new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17, System.currentTimeMillis(),true,true,1);
		new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 18, System.currentTimeMillis(),true,false,2);

	} catch (Exception e) {
		e.printStackTrace();
		vect = null;
		return -404;
	}
	return 1;
}
}
