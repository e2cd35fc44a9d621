/*
 * Collects one poll's worth of data for script-style monitors and stores it. getData picks one of
 * three sources: a pluggable CustomDCInf class (with an optional URL fetch) for monitor types
 * marked amcreated, commands run over a CLI session on a remote host (remoteexecute), or a local
 * process (executeScript and runCommand). The text produced is handled by outputParser. Plain "key
 * value" lines become scalar attributes (insertAttributes and tablesEntry). Blocks marked
 * "<--table ... starts-->" become one managed object per row (parseTable and getRowResid), and
 * "<--childresource ... starts-->" blocks create or refresh child monitors. alertGeneration then
 * turns the exit codes into availability, health and response time, so instance fields such as
 * exit_code, collectiontime, error_message and the data table names must be set in that order
 * within one getData call.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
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
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds per-poll state in instance fields and shares caches in static maps across instances.
 * getData resets the error fields and the custom error list at the start of each call, but fields
 * such as scriptmessage, message and responseTime keep whatever an earlier call on the same
 * instance left in them.
 */
public class AMScriptDataCollector implements AMMonitorInf {
    
     /**
      * Every message from this class goes to the "DataCollection.script" log category, next to the
      * AMLog calls and console prints.
      */
     private static Log log = LogFactory.getLog("DataCollection.script");

	/**
	 * Text of the last failure seen this poll. alertGeneration turns it into the availability
	 * message, and getData copies it into custom_error_message when the script itself ran.
	 */
	private String error_message = "";
	/**
	 * Maps a resource id (as a string) to the local Process that runCommand is waiting on. The
	 * entry is removed once the wait loop ends.
	 */
	public static HashMap process_mem = new HashMap();
	/**
	 * Cache of child display names, filled by loadDisplayName and after a child is created, and
	 * compared in isChildMonitorExist to decide whether the stored name must be updated.
	 */
	public static HashMap displayNameMap = new HashMap();
	/**
	 * Default attribute ids for availability, health and response time. getData replaces them with
	 * 4300–4302 for QENGINE, or with the values from attids_prop when the monitor has a base type.
	 */
	private int availabilityid = 2200;
	private int healthid = 2201;
	private int responsetimeid = 2202;
	/**
	 * Timestamp stamped on every row written during this poll. It is set after execution finishes,
	 * not when the poll starts.
	 */
	private long collectiontime = -1;
	/**
	 * Exit status of the script. alertGeneration treats 0 as available and anything else as down.
	 * A script_availability value in the output overwrites it.
	 */
	private long exit_code = 1;
	private AMThresholdApplier thresholdobj = null;
	/**
	 * In remote mode, this is the status of reading the output file, and alertGeneration also
	 * requires it to be 0. It is forced to 0 when no output file is configured.
	 */
	private long exit_code1 = 1;
	/**
	 * "2" selects remote execution through a CLI session. Other values run the script locally,
	 * unless the type is amcreated.
	 */
	private String serversite = "1";
	private String message = "";
	/**
	 * Becomes true once a script_availability key is parsed. From then on, alertGeneration uses
	 * message instead of the exit-code based error text.
	 */
	private boolean scriptmessage = false;
	private double responseTime = 0;
	private int availability = 1;
	/**
	 * Commands whose echoed output is the shell's last exit status. Their text is also used as the
	 * key when reading results from the command-output table, so getData and remoteexecute must
	 * agree on it.
	 */
	private String exit_command = "echo $?";
	private String exit_command1 = "echo $?1";
	private String exit_command2 = "echo $?2";
	private long startTime = -1;
	private boolean connectException = false;
	/**
	 * Time of the next poll. It is recomputed in getData as start time plus poll interval and
	 * handed to Constants.updateErrors.
	 */
	private long nextpoll = System.currentTimeMillis() + (5 * 60 * 1000);
	/**
	 * Poll interval in minutes. It is passed to scripts that end their arguments with $zorro or
	 * $zorrogrid.
	 */
	private int pollintervalinmin = 5;
	/**
	 * Static flag read from AMAutomaticPortChanger on each poll. When it is "true", existing table
	 * rows are tracked so that rows missing from the output can be deleted.
	 */
	private static String del = "false";
	/**
	 * Data table names. getData appends the base type id (or the resource id for QueryMonitor) so
	 * each monitor type writes to its own set of tables.
	 */
	private String scalar_numeric = "AM_Script_Numeric_Data";
	private String scalar_string = "AM_Script_String_Data";
	private String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
	private String tabular_string = "AM_CAM_COLUMNAR_DATA";
	/**
	 * amcreated, dcclass and dctype come from the poll data. "YES" routes collection through the
	 * class named in dcclass instead of a script.
	 */
	private String amcreated = "NO";
	private String dcclass = "Nothing.specified";
	private String dctype = "";
	/**
	 * Error key and severity sent to Constants.updateErrors at the end of getData. They start as
	 * success/information and are overwritten by failures found along the way.
	 */
	private String custom_error_message = "am.datacollection.success";
	private String custom_error_code = "information";
	/**
	 * Filled by tablesEntry from custom_dc_error_message and then custom_dc_error_code. getData
	 * reads index 0 as the message and index 1 as the code.
	 */
	private ArrayList custom_errors = new ArrayList();
	/**
	 * Availability of the child row being parsed: "-1" means no Availability column was seen.
	 * updatechildAvailability applies it and resets it to "-1".
	 */
	private String availStatus = "-1";
	/**
	 * RCA message from a child row's "RCA Message" column. It is cleared together with availStatus
	 * after being applied.
	 */
	private String rcaMessage = "";
	/**
	 * Set to false by a child row whose "monitor vms" column is False. A newly created child is
	 * then marked unmanaged, and the flag goes back to true.
	 */
	private boolean monitorVMs = true;
	/**
	 * Caches of the availability (TYPE 1) and health (TYPE 2) attribute ids per resource type.
	 * Both are filled by getAvailabilityId.
	 */
	public static HashMap availabilityKeys = new HashMap();
	public static HashMap healthKeys = new HashMap();
	public Properties attriValueProp = new Properties();

    /**
     * Runs one collection cycle for the resource described by data. It reads configuration,
     * executes through the chosen path, parses the output file when one is configured, then calls
     * alertGeneration. Afterwards it records the error status and deletes table rows that did not
     * reappear. The returned map is always empty; results go to the database.
     */
    public HashMap getData(HashMap data){
        
        // oldmos maps row resource names to ABSENT/PRESENT, and oldmos_resid maps the same names
        // to resource ids. Both are filled only when row deletion is enabled.
        Properties oldmos = new Properties();
       	Properties oldmos_resid = null;
       	oldmos_resid = new Properties();
    	System.out.println("Data Collection started for Resource =>"+String.valueOf(data.get("resourceid"))+" at "+new Date(System.currentTimeMillis()));
        // Error state is reset per call, so a failure from the previous poll is not reported
        // again.
        this.error_message = "";
        this.connectException = false;
        this.custom_error_message = "am.datacollection.success";
        this.custom_error_code = "information";
        custom_errors.clear();
  		HashMap hm = new HashMap();
  		String resourcetype = (String)data.get("type");
  		AMLog.debug("Executing for resourcetype : "+ resourcetype);
  		log.debug("Executing for resourcetype : "+ resourcetype);
  		// The poll interval is given in seconds. For example, "300" gives nextpoll = start +
  		// 300000 ms and pollintervalinmin = 5.
  		long pollinterval = Long.parseLong((String)data.get("pollinterval"));
  		int baseid = -1;
  		baseid = Integer.parseInt((String)data.get("baseid"));
  		amcreated = (String)data.get("amcreated");
  		dcclass = (String)data.get("dcclass");
  		dctype = (String)data.get("dctype");
  		thresholdobj = new AMThresholdApplier();
  		pollintervalinmin = Integer.parseInt((String)data.get("pollinterval"))/60;
  		int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
  		boolean isScriptexecutionfailed = false;
            
  		// QENGINE monitors use their own fixed attribute ids. A base type below can still override
  		// them.
  		if( resourcetype.equals("QENGINE") ){
  			this.availabilityid = 4300;
  			this.healthid = 4301;
  			this.responsetimeid = 4302;
  		}//if QEngine Script Monitor
  		
  		// When the monitor belongs to a defined type (baseid != -1), attribute ids come from
  		// attids_prop, and the data tables are suffixed so each type has its own.
  		if(baseid != -1){
  		 	Properties p = (Properties)data.get("attids_prop");
		 	this.availabilityid = Integer.parseInt(p.getProperty("Availability"));
		 	this.healthid = Integer.parseInt(p.getProperty("Health"));
		 	this.responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));
		 	// QueryMonitor tables are per resource rather than per base type.
		 	if(resourcetype.equals("QueryMonitor")){
		 	 	scalar_numeric = "AM_Script_Numeric_Data_"+resourceid;
	   		 	scalar_string  = "AM_Script_String_Data_"+resourceid;
	   		 	tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+resourceid;
	   		 	tabular_string = "AM_CAM_COLUMNAR_DATA_"+resourceid;
	   		}else{
	   		 	scalar_numeric = "AM_Script_Numeric_Data_"+baseid;
	   		 	scalar_string  = "AM_Script_String_Data_"+baseid;
	   		 	tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
	   		 	tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
	   		}
	   	}
	    	
  		AMConnectionPool th = AMConnectionPool.getInstance();
  		int health=5;
  		int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
  		String[] file_checkname = null;
  		boolean unknown = false;
  		
		// Only when deletion is enabled are the existing table rows loaded, all as ABSENT.
		// getRowResid marks those seen again as PRESENT.
		del = AMAutomaticPortChanger.getScriptDel();
		if( del.equals("true") )
			oldmos = getExistingResources(String.valueOf(resourceid),oldmos_resid);
		String opfile = (String)data.get("opfile");
		this.startTime = System.currentTimeMillis();
		// Poll interval is converted from seconds to milliseconds.
		this.nextpoll = this.startTime+(pollinterval*1000L); //converted to milliseconds
		long[] collection_exit = new long[2];
		serversite = (String)data.get("serversite");
		Hashtable output = new Hashtable();
		char delimiter = '\0';
            
		// A missing, empty or "s" opdelimiter means space. Index 0 of " just" is a space. Any
		// other value uses its first character as the key/value separator.
		if(data.get("opdelimiter")!=null&&!String.valueOf(data.get("opdelimiter")).equals("")&&!String.valueOf(data.get("opdelimiter")).equals("s")){
     		delimiter = String.valueOf(data.get("opdelimiter")).charAt(0);
     	}else{
	   		delimiter = " just".charAt(0);
     	}
  		// Path for amcreated types: the data comes from a Java class named in dcclass rather than
  		// from a script.
  		if(baseid != -1&&amcreated.equals("YES")){
  			
            try {
                HashMap toreturn = new HashMap();
                StringBuffer sbf = new StringBuffer();
                String outputforcommand = "";
                // The class receives the configured arguments plus resourceid.
                Properties arguments = (Properties)data.get("arguements");
                arguments.setProperty("resourceid", String.valueOf(resourceid));
                // For URL types the page text is fetched first. If the class below loads and runs,
                // its return value replaces that text; otherwise the URL text is kept.
                if((dctype!=null)&&(dctype.equals("URL"))){
                    outputforcommand = this.getDatafromURL(arguments);
                }
                try{
                    // The class is loaded by name and must implement CustomDCInf. A failure here
                    // is only printed, so exit_code and responseTime keep their previous values.
                    CustomDCInf obj = (CustomDCInf)Class.forName(dcclass).newInstance();
                    outputforcommand = obj.callMain(arguments);
                    long endTime = System.currentTimeMillis();
                    responseTime = (endTime - this.startTime);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                System.out.println("outputforcommand for resid -->"+resourceid+"====>"+outputforcommand+" exit_code "+exit_code);
                collectiontime = System.currentTimeMillis();
                // The returned text is parsed like a script's output file. Typed monitors (other
                // than QueryMonitor) look up attribute definitions by base id; the rest look them
                // up by resource id.
                outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
                if( toreturn != null ){
                    if(baseid!=-1&&!resourcetype.equals("QueryMonitor")){
                        this.insertAttributes(resourceid,delimiter,toreturn,baseid);
                    }else{
                        this.insertAttributes(resourceid,delimiter,toreturn);
                    }

                }
                System.out.println("outputforcommand for resid -->"+resourceid+" exit_code "+exit_code);
            }catch(Exception exc){
                exc.printStackTrace();
            }
            
	    }
            //non-amcreated monitors
	    else if(serversite.equals("2")){
	   		String shell = "sh";
	   		shell=(String)data.get("mode");
	   		this.exit_command = Constants.getExitCommand_Script(shell);
	   		this.exit_command1 = exit_command+"1";
	   		output = remoteexecute(data, resourceid, timeout);
	   		// remoteexecute signals session failures through a "failure" key. That key is mapped
	   		// to an error message key, and isScriptexecutionfailed stops error_message from
	   		// overriding it later.
	   		if(output != null && output.get("failure") != null){
	   			String fail_msg = (String)output.get("failure");
	   			String fail_msg_table = "";
	   			if(fail_msg.equals("Login Exception")){
	   				fail_msg_table = "am.hostdetails.wrong";
	   			}else if(fail_msg.equals("ConnectException")){
	   				fail_msg_table = "am.scripthost.connectexception";
	   				connectException = true;
	   			}else if(fail_msg.equals("Unable to get Session")){
	   			    fail_msg_table = fail_msg;
	   			}
	   			this.custom_error_message = fail_msg_table;
               this.custom_error_code = "error";
               isScriptexecutionfailed = true;
	   		}
	   		// collectiontime is taken after the remote commands return, so all rows from this poll
	   		// share a post-execution timestamp.
	   		this.collectiontime = System.currentTimeMillis();
	   		try{
                        System.out.println("the exit_code:"+exit_code);
                        // The echoed exit status is parsed as a number. If parsing fails (for
                        // example trailing prompt text), the fallback below treats output starting
                        // with "0" as success and anything else as 1.
                        if(output.get(this.exit_command) != null ){
                            this.exit_code = Long.parseLong((String)output.get(this.exit_command));
	   		}   		}catch(Exception e1){
	   			try{
	   				if(output.get(this.exit_command) != null && ((String)output.get(this.exit_command)).startsWith("0")){
	   				this.exit_code = 0;
	   			}else {
			 	this.exit_code = 1;
	   			}
	   				e1.printStackTrace();
	   			}catch(Exception ex){
	   				ex.printStackTrace();
	   			}
	   		}
	   		// Without an output file there is nothing to read remotely, so the read status counts
	   		// as success.
	   		if(opfile.equals("")){
	   			this.exit_code1 = 0;
	   		}
			else{
                    try{
                        // If the read status is not a clean number, it becomes 0 only when both
                        // the script status and the read status start with "0". If the script
                        // status does not start with "0", it becomes 1.
                        this.exit_code1 = Long.parseLong(String.valueOf(output.get(this.exit_command1)).trim());
                    }catch(NumberFormatException exc){
			try{
			// When the script status starts with "0" but the read status does not, exit_code1
			// keeps its earlier value.
			if((output.get(this.exit_command)!=null)&&((String)output.get(this.exit_command)).trim().startsWith("0")){
				if(((String)output.get(this.exit_command1)).trim().startsWith("0")){
					this.exit_code1 = 0;
				}		
			}else{
			 this.exit_code1 = 1;
			}	}catch(Exception ex){
				ex.printStackTrace();
			}
	   		}	}
	   		long endTime = System.currentTimeMillis();
	   	   	responseTime = (endTime - this.startTime);

	   	}else{    

	   		// Local path: executeScript returns {collection time, exit status}.
	   		collection_exit	= executeScript(data,opfile,file_checkname,resourceid,unknown,resourcetype);
	   		System.out.println("The collection_exit:"+collection_exit[0]+" "+collection_exit[1]);
	   		this.collectiontime = collection_exit[0];
	   		this.exit_code = collection_exit[1];
	   		long endTime = System.currentTimeMillis();
	   	   	responseTime = (endTime - this.startTime);
	   	}
            		
		System.out.println("The exit_code===>"+exit_code+" for resourceid "+resourceid+" of type "+resourcetype);
		// The output file is parsed after every execution path. For remote runs,
		// properties_fileparser takes the file text from the command output instead of the disk.
		File opfilename = new File(opfile);
		String filecontent = null;
		HashMap ht = new HashMap();
		if( !opfile.equals("") ){
                AMLog.debug("opfile is empty for resource "+resourceid);
                
					ht = properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
                  if( ht != null ){
                      if(baseid!=-1){
                          insertAttributes(resourceid,delimiter,ht,baseid);
                      }
                      else{
                          insertAttributes(resourceid,delimiter,ht);
                      }
                  }else{
                         System.out.println("Parsing the output file returns null for resource "+resourceid);
                  }
		}
			
		// Must follow the attribute inserts, because tablesEntry can change exit_code, message and
		// responseTime from script_availability and script_responsetime keys.
		alertGeneration(resourceid);
               // A session failure keeps its own message. Otherwise any error text gathered during
               // execution or parsing becomes the reported error.
               if((this.error_message != null)&&(!this.error_message.trim().equals(""))&&(!isScriptexecutionfailed)){
                   this.custom_error_message = this.error_message;
                   this.custom_error_code = "error";
               }
               if(isScriptexecutionfailed){
                   isScriptexecutionfailed = false;
               }
               

              // For amcreated types, errors reported by the output itself take precedence. If only
              // one entry exists, get(1) throws after the message has already been replaced, and
              // the code stays unchanged.
              try{
                  if(amcreated.equals("YES")&&custom_errors.size()>0){
                      this.custom_error_message = (String)custom_errors.get(0);
                      this.custom_error_code = (String)custom_errors.get(1);
                  }
              }catch(Exception exc){
                  exc.printStackTrace();
              }
	      // Errors are stored with this poll's start time and the next poll time.
	      Constants.updateErrors(resourceid,this.custom_error_code,this.custom_error_message,startTime,nextpoll,-1,startTime);

               
		// Builds the list of row resource ids still marked ABSENT, meaning they were not seen in
		// this output, and counts ABSENT and PRESENT rows.
		try{
		    int i = 0;
		    int prevCount = 0;
		    int delCount = 0;
		    int presCount = 0;
		    String todel = "";
                if ((oldmos != null) && (oldmos.size() > 0)) {
                   for (Enumeration en = oldmos.propertyNames(); en.hasMoreElements();) {
                       try {
                           String ele = (String) en.nextElement();
                           // Ids are joined as a quoted SQL list body: 11 and 12 give "11','12".
                           if ((oldmos.getProperty(ele) != null) && (oldmos.getProperty(ele).equals("ABSENT"))) {
                               String resid = oldmos_resid.getProperty(ele);
                               if (i == 0) {
                                   todel = resid;
                                   i++;
                               } else {
                                   todel += "','" + resid;
                               }
                               delCount++;
                           } else {
                               if ((oldmos.getProperty(ele) != null) && (oldmos.getProperty(ele).equals("PRESENT"))) {
                                   presCount++;
                               }
                           }
                       } catch (Exception exc) {
                           exc.printStackTrace();
                       }
                       prevCount++;
                   }
                }
                if(todel!=null && !todel.trim().equals("")){
                   boolean delete = true;
                   // WebsphereMQ rows are kept when AMAutomaticPortChanger.mqdelrow is "false".
                   if(resourcetype.equals("WebsphereMQ") && AMAutomaticPortChanger.mqdelrow.equals("false")){
                           delete = false;
                   }
                   // If every known row is absent and none is present (for example the table block
                   // was empty), nothing is deleted.
                   if(prevCount == delCount && presCount == 0){
                        delete = false;
                   }
                   if(delete){
                        ScheduleScriptDataCollection.deleteScriptRow(todel,true,String.valueOf(baseid),resourcetype,"");
                   }
                   // After a deletion pass, health is recomputed by RCA and written over the
                   // AM_ManagedObjectData row that alertGeneration inserted for the same
                   // collection time.
                   health= new AMRCAnalyser().applyRCA(resourceid,this.healthid,collectiontime);
                   String qry = "update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+collectiontime;
                   AMConnectionPool.executeUpdateStmt(qry);

                }
		}catch(Exception exc){}

		System.out.println("Data Collection ended for Resource =>"+String.valueOf(data.get("resourceid"))+" at "+new Date(System.currentTimeMillis()));
		// Always returns an empty map; callers get nothing back from it.
		return hm;   
    }
    
    /**
     * Fetches the page at the Url property with the HTTPClient library and returns its text plus a
     * newline. On unknown host, no route, timeout or refused connection, it returns
     * "script_availability=1" and a script_message line instead. tablesEntry reads these as exit
     * code 1, so the monitor goes down with that message. Other errors yield an empty string.
     */
    private String getDatafromURL(Properties props) {
        String text="";
        String url = props.getProperty("Url");
        try{
          HttpURLConnection connection = null;
          URI uri = null;
          try
          {
              
              uri = new URI(url);
              HTTPResponse rsp = null;
              HTTPConnection con = new HTTPConnection(url);
              // Only the path and query of the URI are sent in the GET request; the host comes
              // from the connection.
              rsp = con.Get(uri.getPathAndQuery());
              text = rsp.getText();
              text = text+"\n";
          }
          catch(UnknownHostException ee)
          {
              text=text+"script_availability=1\n";
              text=text+"script_message=Host Unavailable\n";
          }
          catch(NoRouteToHostException nre)
          {
              text=text+"script_availability=1\n";
              text=text+"script_message=Host cannot be reached\n";
          }
          catch(InterruptedIOException soc)
          {
              text=text+"script_availability=1\n";
              text=text+"script_message=Connection Timed Out. Increase the time out level\n";
          }
          catch(ConnectException e)
          {
              text=text+"script_availability=1\n";
              text=text+"script_message=Url cannot be reached\n";
          }
    }catch(Exception exc){
        exc.printStackTrace();
    }
    return text;
  }
	
	/**
	 * Loads every child of resourceid whose description contains "SCRIPT TABLE" (the table-row
	 * objects made by getRowResid). It returns name → "ABSENT" and fills oldmos_resid with name →
	 * id. If the query fails, the maps are left partly or fully empty.
	 */
	private static Properties getExistingResources(String resourceid, Properties oldmos_resid){
		
 		Properties p = new Properties();
 		AMConnectionPool.getInstance();
 		try{
 			String qry = " select resourceid,resourcename from AM_ManagedObject,AM_PARENTCHILDMAPPER where resourceid=childid and parentid="+resourceid+" and description like '%SCRIPT TABLE%'";
  			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);  			
  			while( rs.next() ){
  				p.setProperty(rs.getString("resourcename"),"ABSENT");
  				oldmos_resid.setProperty(rs.getString("resourcename"),rs.getString("resourceid"));
  			}			
  			AMConnectionPool.closeStatement(rs);
  		}catch(Exception exc){
  			exc.printStackTrace();
  		}  		
  		return p;
  	}
	
	/**
	 * Decides by the os.name system property: true only when it starts with "windows" or
	 * "Windows".
	 */
	public static boolean checkWindows() {
		if (!System.getProperty("os.name").startsWith("windows")&&!System.getProperty("os.name").startsWith("Windows")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns serverpath relative to exec_dir, dropping the separator after the prefix. For
	 * example, "/opt/s/run.sh" with exec_dir "/opt/s" or "/opt/s/" gives "run.sh". It returns null
	 * when serverpath does not start with exec_dir. exec_dir must be non-empty, since its last
	 * character is read.
	 */
	public static String parseexec_serverpath(String serverpath,String exec_dir,String serversite){
		
		String toreturn = null;
		if(serverpath.startsWith(exec_dir)){
			int len=exec_dir.length();
			boolean bo = false;
			// For serversite "local" the server's own OS decides the separator. Otherwise a path
			// not starting with "/" is treated as a Windows path.
			if( (serversite!=null) && serversite.equals("local") )
				bo = checkWindows();
			else{
				if( serverpath.startsWith("/") ) bo = false;
				else bo = true;
			}	
			// If exec_dir already ends in the separator, only its length is skipped; otherwise one
			// more character is skipped.
			if(bo){
				if(exec_dir.charAt(len-1)=='\\')
				toreturn = serverpath.substring(len);
				else
				toreturn = serverpath.substring(len+1);
			}
			else{
				
				if(exec_dir.charAt(len-1)=='/')
				toreturn = serverpath.substring(len);
				else
				toreturn = serverpath.substring(len+1);
			}
		}
		else{
			System.out.println("The execution directory is not proper");
		}
		return toreturn;
	}

	/**
	 * Logs in to the host in data over a CLI session and runs a command list chosen by type. File
	 * monitors get size, exit status, line count and optional grep counts; directory monitors get
	 * size and file count. Scripts get cd, run, exit status, and cat of the output file followed
	 * by an exit status. It returns the handler's command → output table plus "serversite" and
	 * "command" keys, or a table holding only "failure" when no session could be opened.
	 */
	public Hashtable remoteexecute(HashMap data, int resourceid,int timeout){

		String type = (String) data.get("type");
		boolean checkcontentstr = false;
		String lineno = "0";
		String content = null;
		// The number of trailing lines searched by grep comes from linesinc only when checkcontent
		// is "true"; otherwise "tail -0" is used.
		if ((data.get("checkcontent") != null)
				&& ((String) data.get("checkcontent")).equals("true")) {
			lineno = (String) data.get("linesinc");
		}
		if ((data.get("content") != null)) {
			content = (String) data.get("content");
		}
		String exec_dir = null;
		String mode = null;
		String args = null;
		ArrayList parsed_args = new ArrayList();
		String arguments = null;
		Hashtable output = new Hashtable();
		String serverpath = null;
		String mtype = (String)data.get("mtype");
		
		// File and directory monitors take the target path from filename_path. Scripts use
		// serverpath and exec_dir.
		if(type.equals("file")|type.equals("directory")){
			serverpath = (String) data.get("filename_path");
		}else{
			serverpath = (String)data.get("serverpath");
			exec_dir = (String)data.get("exec_dir");
		}
		
		 // A backslash in the path switches the exit-status command to the Windows form for this
		 // call.
		 if (serverpath != null &&serverpath.indexOf("\\")!=-1) {
		 	this.exit_command = Constants.getExitCommand_Script("windows");
	   		this.exit_command1 = exit_command+"1";
		 }
		 String filename = null;
		
		// Only scripts need mode and arguments. The arguments are re-split by parseArg and
		// rejoined with single spaces, so quotes in the original string are dropped.
		if(type.equals("file") |type.equals("directory")){
		}else{
			filename = serverpath;
			mode = (String) data.get("mode");
			args = (String) data.get("arguements");
			parsed_args = parseArg(args);
			arguments = "";
			if ((parsed_args != null)) {
				for (int i = 0; i < parsed_args.size(); i++) {
					arguments = arguments + " "+ (String) parsed_args.get(i);
				}
			}
		}			
		CLIPerformDataCollectionIfcImpl perfifc = new CLIPerformDataCollectionIfcImpl();

		// Session properties for CLITelnetHandler. Both login and password prompts are matched on
		// ":".
		Properties hostProps = new Properties();

		hostProps.setProperty("targetAddress", (String) data.get("hostname"));

		hostProps.setProperty("userName", (String) data.get("username"));

		hostProps.setProperty("password", (String) data.get("password"));

		hostProps.setProperty("prompt", (String) data.get("commandprompt"));

		hostProps.setProperty("port", (String) data.get("port"));
		String monitoringmode = (String) data.get("monitoringmode");
		hostProps.setProperty("MODE", monitoringmode);
		hostProps.setProperty("loginPrompt", ":");
		hostProps.setProperty("passwordPrompt", ":");
		// SSH_KEY is sent as SSH mode with key-based authentication flags.
		if (monitoringmode != null && monitoringmode.equals("SSH_KEY")) {
			String sshPKAuthChecked = "checked";
			monitoringmode = "SSH";
			hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
			hostProps.setProperty("sshPKAuthChecked", sshPKAuthChecked);
			hostProps.setProperty("MODE", "SSH");
		}
		CLISession sess = null;
		try {
			String fsize = "ls -l " + serverpath;
			String contentcount = null;
			String contentline = null;
			String ccontent = null;
			ArrayList ht = new ArrayList();
			try {
				// Any failure to get a session ends the call. A LoginException is reported as
				// "Login Exception" and anything else as "ConnectException"; getData maps these
				// strings to error keys.
				sess = CLITelnetHandler.getInstance().getSession(hostProps);
				String locale = System.getProperty("locale");
				if(locale!=null && locale.equalsIgnoreCase("en_US"))
				{
					sess.setIgnoreSpecialCharacters(true);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				if (exc instanceof LoginException) {
					output.put("failure", "Login Exception");
					return output;
				} else {
					output.put("failure", "ConnectException");
					return output;
				}
			}
			// The remote shell is queried first for file and directory monitors, because csh
			// reports the last exit status through $status rather than $?.
			String shell = "/sh";
			if(((type.equals("file") && mtype.equals("file"))||(type.equals("directory") && mtype.equals("directory")))){
				ht.add("echo $SHELL");
				if(sess != null)
	        	output=CLITelnetHandler.getInstance().getCommandOutputforFile(sess,ht,timeout);
				if(output!=null){
                    shell = String.valueOf(output.get("echo $SHELL"));
				}
			}
			AMLog.debug("FILE ==----===>> shell::"+shell);
			if ((type.equals("file") && mtype.equals("file"))) {
				ht.add(fsize);
				// The status command must come right after "ls -l" so its output reflects whether
				// the file exists.
				if((shell!=null && shell.indexOf("/csh") != -1))
	   			{
	   				ht.add("echo $status");
	   			}else
	   			{
	   				ht.add(this.exit_command);
	   			}
				ht.add("wc -l " + serverpath);
				// For shells other than csh, "echo $?2" is also sent after wc.
				if((shell!=null && shell.indexOf("/csh") == -1))
	   			{
	   				ht.add("echo $?2");
	   			}
				// Content checks accept a comma-separated list of patterns. Each pattern adds a
				// case-insensitive grep over the last lineno lines and a count of its matches. For
				// example, "error,fail" adds four commands.
				if ((content != null) && ((!content.equals(""))) && (!content.equals("-NA-"))) {
					if (content.indexOf(",") != -1) {
						StringTokenizer st = new StringTokenizer(content, ",");
						while (st.hasMoreTokens()) {
							ccontent = st.nextToken();
							contentline = "tail -" + lineno + " " + serverpath
									+ " |grep -in '" + ccontent + "'";
							contentcount = "tail -" + lineno + " " + serverpath
									+ " |grep -in '" + ccontent
									+ "' | wc -l";
							ht.add(contentline);
							ht.add(contentcount);
						}
					} else {
						contentline = "tail -" + lineno + " " + serverpath
								+ " |grep -in '" + content + "'";
						contentcount = "tail -" + lineno + " " + serverpath
								+ " |grep -in '" + content + "' | wc -l";
						ht.add(contentcount);
						ht.add(contentline);
					}
				}
			} else if ((type.equals("directory") && mtype.equals("directory"))) {
				// Directory size comes from "du -s" and the file count from counting regular files
				// under the path.
				ht.add("du -s " + serverpath);
				if((shell!=null && shell.indexOf("/csh") != -1))
	   			{
	   				ht.add("echo $status");
	   			}else
	   			{
	   				ht.add(this.exit_command);
	   			}
				ht.add("find " + serverpath + " -type f | wc -l");
			}else {
				// Script sequence: the prompt value is sent first, then cd into exec_dir. Then the
				// script runs with mode and arguments, then the exit status, then cat of the
				// output file, then an exit status again.
				ht.add((String) data.get("commandprompt"));
				ht.add("cd " + exec_dir);
				ht.add((mode + " " + filename + " " + arguments).trim());
				ht.add(this.exit_command);
				ht.add("cat " + (String) data.get("opfile"));
				ht.add(this.exit_command);
				
			}
			AMLog.debug("FILE =->> ArrayList->ht is :::"+ht);

			// startTime is reset here, so remote response time covers only the command run, not
			// the session setup.
			this.startTime = System.currentTimeMillis();
			if(sess != null){
				// File and directory commands go through getCommandOutputforFile; scripts go
				// through getCommandOutputforScript with a "script" tag.
				if(type.equals("directory") |type.equals("file")){
						output=CLITelnetHandler.getInstance().getCommandOutputforFile(sess,ht,timeout);
						AMLog.debug("FILE =--> getcommandoutputforfile"+output);
				}else{
					output=CLITelnetHandler.getInstance().getCommandOutputforScript(sess,ht,timeout,"script");
					AMLog.debug("FILE =--> getcommandoutputforscript"+output);
				}		
		   	}else{
        		// This branch is only reached when getSession returned null without throwing.
        		output.put("failure","Unable to get Session");
        	}
			if(sess != null)
				sess.close();
			
			// The "command" entry names the key under which the output file's content is found.
			// properties_fileparser relies on it.
			output.put("serversite","remote");
			if(!(type.equals("files") |type.equals("directories")))
				output.put("command","cat "+(String) data.get("opfile"));
			if (sess != null) {
				sess.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (sess != null) {
				try {
					sess.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
		return output;
	}

	/**
	 * Runs the configured script locally through runCommand, using exec_dir as the working
	 * directory. It returns {collection time, exit status}. The file name passed on is serverpath
	 * as given.
	 */
	private long[] executeScript(HashMap data,String opfile, String[] file_checkname,int resourceid,boolean unknown,String resourcetype){
  		
  		AMConnectionPool con = AMConnectionPool.getInstance();
  		
  		File scriptname = new File((String)data.get("scriptname"));
  		String args = (String)data.get("arguements");
  		int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
  		String mode = (String)data.get("mode");
  		ArrayList parsed_args = parseArg(args);
  		// This flag is passed to runCommand as serversite, which that method does not read.
  		boolean serversite = data.get("serversite").equals("1");                       		
		String serverpath = (String)data.get("serverpath");
		String exec_dir = (String)data.get("exec_dir");
		String command = null;
		String com1 = null;
		String filename = null;
		long toreturn = -1;
		
		filename = serverpath;
		  
		if(checkWindows()){ command = filename;
		}else{ 
			command = mode +" "+filename; 
		}		
		AMLog.debug("Invoking run method "+filename);
		return runCommand(mode,filename,parsed_args,exec_dir,timeout,serversite,resourceid,unknown,resourcetype);   
  	}
  	
  	/**
  	 * Splits a file name at its first two dots into {name, extension}. For example, "run.sh" gives
  	 * {"run","sh"} and "a.b.c" gives {"a","b"}. Without a dot, the first element is the whole name
  	 * and the extension stays at the default chosen from os.name ("bat" only when it equals
  	 * "windows" ignoring case, else "sh").
  	 */
  	public static String[] getfile(String filename){
  		String[] ret = new String[2];
  		ret[0] = filename;
		ret[1] = "bat";
  		if(System.getProperty("os.name").equalsIgnoreCase("windows"))
  			ret[1] = "bat";
  		else
  			ret[1] = "sh";
  		// The second nextToken throws when there is no dot. The exception is printed and the
  		// values set so far are returned.
  		try{
  			StringTokenizer st = new StringTokenizer(filename,".");
  			ret[0] = st.nextToken();
  			ret[1] = st.nextToken();
  		}catch(Exception e){
  			System.out.println("Enter the valid file script file");
  			e.printStackTrace();
  		}	  		
  		return ret;  		
  	}
  	  	
	/**
	 * Starts the script as a local process and waits up to timeout seconds for it. It returns
	 * {finish time, exit value}; the exit value stays 1 when the process times out or cannot be
	 * started. file_checkname is used as the working directory.
	 */
	private long[] runCommand(String mode,String filename, ArrayList parsed_args,String file_checkname,int timeout,boolean serversite,int resourceid,boolean unknown,String resourcetype){
		Process p = null;
		String line = null;
  	   	long[] collection_exit = new long[2];  	   	
		int size = 0;
		if(parsed_args!=null)
  	    	size = parsed_args.size();
  	    String[] arguements = null;
		int start_param = 0;
		// 1 is the failure default reported when no exit value is ever read.
		collection_exit[1] = 1;
		// A final $zorro or $zorrogrid argument is replaced by three values (resource id, poll
		// interval in minutes, server working directory). One of them reuses the placeholder's
		// slot, so two extra slots are reserved.
		if(parsed_args.size()>0&&parsed_args.get(parsed_args.size()-1).equals("$zorro")){
			size+=2;
		}else if(parsed_args.size()>0&&parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")){
			size+=2;
		}
  	    // With a mode the command is "mode file args". Without one it is "cmd /C file args", which
  	    // only works where cmd exists.
  	    if( mode != null && !mode.trim().equals("")){
  	    	size += 2;
  	    	arguements = new String[size];
  	    	arguements[start_param++] = mode;
  	   	    arguements[start_param++] = filename;
  	    	AMLog.debug("Arguments to runcommand"+arguements[0]+" "+arguements[1]);
  	    }
  	    
  	    else  {
  	    	size += 3;
  	    	arguements = new String[size];
  	    	arguements[start_param++] = "cmd";
  	    	arguements[start_param++] = "/C";
  	   	    arguements[start_param++] = filename;
  	    	AMLog.debug("Arguments to runcommand"+arguements[0]+" ");
  	    	 
  	    }
  	    // For example, mode "sh", file "run.sh" and args ["x","$zorro"] give [sh, run.sh, x,
  	    // <resid>, 5, <user.dir>] for a 5-minute interval.
  	    if(parsed_args!=null){
  	    	for(int i = 0;i<parsed_args.size();i++){
  	    		arguements[start_param++] = (String)parsed_args.get(i);
  	    		AMLog.debug("arguements["+i+"]="+arguements[i]);
  	    	}
  	    }
  	      // start_param is stepped back onto the placeholder's slot so the resource id overwrites
  	      // it.
  	      if(parsed_args.size()>0&&parsed_args.get(parsed_args.size()-1).equals("$zorro")){
	  	       start_param--;
	  	       arguements[start_param++] = String.valueOf(resourceid);
	  	       arguements[start_param++] = String.valueOf(this.pollintervalinmin);
	  	       arguements[start_param++] = System.getProperty("user.dir");
  	       }else if(parsed_args.size()>0&&parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")){
	  	       start_param--;
	  	       arguements[start_param++] = String.valueOf(resourceid);
	  	       System.out.println("The resourcetype for the zorrogrid check is ===>"+resourcetype);
	  	       arguements[start_param++] = String.valueOf(this.pollintervalinmin);
	  	       arguements[start_param++] = System.getProperty("user.dir");
  	       }
			int arr_size = parsed_args.size();
			String[] parsed_argsarr = new String[arr_size];
			for(int i=0;i<arr_size;i++){
				parsed_argsarr[i] = (String)parsed_args.get(i);
			}
			File dir = null;
			dir = new File(file_checkname);
			try{
			    	   			AMLog.debug("Runtime.getRuntime()");
								for(int i=0;i<parsed_argsarr.length;i++){
								AMLog.debug("parsed_argsarr--->"+i+"  "+parsed_argsarr[i]);	
								}
								AMLog.debug("dir"+dir);
								parsed_argsarr=null;
								AMLog.debug("timeout"+timeout);
								// The process inherits the server's environment (null env) and
								// runs in the directory given.
								p = Runtime.getRuntime().exec(arguements,null,dir);
								// Standard output is drained on a separate thread so a script that
								// prints a lot does not block on a full pipe while this method
								// waits.
								ScriptOutputReader reader  = new ScriptOutputReader( "ScriptOutputReader", p);
								reader.start();
								process_mem.put(String.valueOf(resourceid),p);
								// The poll step is a 13th of the timeout, capped at 100 ms. For
								// example, 30 s gives 100 ms and 1 s gives 76 ms. With a timeout
								// of 0 the step is 0, total_time never grows, and the loop polls
								// until the process exits.
								int n1 = (timeout*1000)/13;
								int n = n1 >=100 ? 100 : n1;
								Thread.sleep(n);
								int total_time = 0;
								boolean remove = true;
								// exitValue throws IllegalThreadStateException while the process
								// is running. Each miss sleeps one step and adds it to total_time.
								while( total_time <= (timeout*1000) ){
		 							try{
		   							 collection_exit[1] = p.exitValue();
		   							 break;
		   							 }catch(IllegalThreadStateException ite){
		   							 
		   							 	Thread.sleep(n);
		   							 	total_time+=n;
		   							 	// On timeout the process is destroyed, the reader thread
		   							 	// interrupted, and a timeout error recorded. The loop then
		   							 	// ends without reading an exit value.
		   							 	if( total_time > (timeout*1000) ){
		   							 		remove = false;
		   							 		p.destroy();
		   							 		unknown = true;
		   							 		error_message = FormatUtil.getString("am.scriptmointor.exec.timout.text",new String[] { String.valueOf(timeout) });
		   							 		this.custom_error_message = error_message;
		   							 		this.custom_error_code = "error";
		   							 		if(reader.isAlive()){
                                                                                        reader.interrupt();
                                                                                 }
		   							 	}
		   							 
			 						}catch(Exception exc2){
			 							exc2.printStackTrace();	
			 						}
								}
								// The entry is removed whether the process finished or was killed.
								process_mem.remove(String.valueOf(resourceid));
								collection_exit[0] = System.currentTimeMillis();
			}catch(Exception e){	
				collection_exit[0] = System.currentTimeMillis();
				AMLog.fatal("For some reason the script "+filename+" cannot be executed...Check the timeout value.");
				e.printStackTrace();
	   		  				 
			}
	   		return collection_exit;	  
	   }
	   
	   /**
	    * Reads the process's standard output line by line and discards it. Its only job is to keep
	    * the pipe empty until the stream closes or the thread is interrupted.
	    */
	   class ScriptOutputReader extends Thread {
                Process p = null;

                public ScriptOutputReader(String name, Process p) {
                    super(name);
                    this.p = p;
                }

                public void run() {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String s = "";
                        while ((s = reader.readLine()) != null) {

                        }
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
	   
	   /**
	    * Closes rs and only prints the error if closing fails. A null rs is ignored.
	    */
	   public static void closeResultSet(ResultSet rs) {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
		
	
  	/**
  	 * Gets the output text and parses it into toreturn with outputParser. In remote mode (output
  	 * has entries) the text comes from output under the key held in output's "command" entry.
  	 * Otherwise the local file is read line by line. A missing or unreadable local file sets an
  	 * error and marks the run failed, and whatever text was read is still parsed.
  	 */
  	private HashMap properties_fileparser(File opfile,char delimiter, String filecontent,int resourceid,Hashtable output,String resourcetype,int baseid,Properties oldmos){
  	 	AMConnectionPool.getInstance();
  	 	HashMap toreturn = new HashMap();
  	 	StringBuffer sbf = new StringBuffer();
  	 	String outputforcommand = "";
  	 	if(opfile == null&&String.valueOf(opfile).equals("")){
  	 		AMLog.debug("ouput filename is not specified");
  	 	}else{	
			// In remote mode, a missing command key or missing output for it returns an empty map
			// without parsing, so no table rows or table statuses are updated.
			if( (output!=null)&&(output.size()>0) ){
					try{
					 	String command = (String)output.get("command");
					 	if( command == null || output == null || output.get(command) == null ){
					  	AMLog.debug("ouput filename is Empty for resourceId::"+resourceid);
					  	return toreturn;
					 	}
					 	outputforcommand = String.valueOf(output.get(command));
					}catch(Exception ex){
						ex.printStackTrace();
					}
			}else{
	  	 		// The file is decoded as UTF-8 unless WMI encoding is switched on in Constants. A
	  	 		// relative path resolves against the server's working directory, not exec_dir.
	  	 		try{
			  		String code="UTF-8";
			  		if(Constants.isWMIEncoding){
    				  code =Constants.getWmiEncoding();
      			}
      		else{
      				code ="UTF-8";
      		}
			  		InputStreamReader isr = new InputStreamReader(new FileInputStream(opfile),code);
		  			BufferedReader buf_reader = new BufferedReader(isr);
		  			String line = null;
						while( ((line = buf_reader.readLine()) != null)){
	  	 				outputforcommand+=(line+"\n");
	  	 			}
	  	 			buf_reader.close();
	  	 		}catch(Exception e){
		  	 		e.printStackTrace();
		  	 		if( (e instanceof FileNotFoundException) ){
		  		 		error_message = FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
		  		 		this.custom_error_message = "am.scriptmonitor.outputfilenotpresent.text";
		  		 		this.custom_error_code = "error";
		  	 		}else if( (e instanceof IOException)  ){
		  		 		error_message = FormatUtil.getString("am.scriptmonitor.opfilereaderror.text");
		  		 		this.custom_error_message = "am.scriptmonitor.opfilereaderror.text";
		  		 		this.custom_error_code = "error";
		  	 		}
		  		 	exit_code = 1;  
		  	 		exit_code1 = 1;  
		  	 		this.availability = 0;
	  	 		}
			}		
			// toreturn receives the plain key/value pairs. Table and child-resource blocks are
			// written to the database while parsing.
			outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
		} 
    	filecontent = sbf.toString();
		return toreturn;
  	} 
  	
  	/**
  	 * Same as the full parser with a monitor type of " ". getRowResid trims that to "", so new row
  	 * types are named "_<table>_ROW".
  	 */
  	private void outputParser(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos){
    
    	outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos," ");
	}
	
	/**
	 * Walks the output line by line. Table blocks go to parseTable and child-resource blocks to
	 * parseAndAddChildResource; both consume lines from the same tokenizer up to their end marker.
	 * Every other non-blank line is split at the first delimiter into key and value in toreturn.
	 * At the end, each expected table's status is written by updateTableErrors.
	 */
	private void outputParser(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String monType){
		AMConnectionPool.getInstance();
		
  		StringTokenizer newliner = new StringTokenizer(outputforcommand,"\n");
  	 	String line = null;
  	 	String tablename = "ll";
  	 	int count = 0;
  	 	ArrayList tablenames = null;
                // Typed monitors (other than QueryMonitor) read tables defined for the base id or
                // 0. Others read tables defined for the resource id or the base id.
                if(baseid!=-1&&!monType.equals("QueryMonitor")){
                     tablenames = getTables(baseid);
                }else{
  	 	     tablenames = getTables(resourceid,baseid);}
	    	// Each expected table starts as TOVALIDATE, becomes STARTED when its block begins, and
	    	// becomes COMPLETED when parseTable reaches its end marker.
	    	Properties tableerror = new Properties();
	    	for( int i =0; i<tablenames.size(); i++)
	    		tableerror.setProperty((String)tablenames.get(i),"TOVALIDATE");		  
  	 	OUTPUT:
  	 	while( newliner.hasMoreTokens() ){
  	 		line = newliner.nextToken();
		 	boolean table_present = false;
  	 		// A table block begins on a line like <--table "Disks" starts-->. getTablename reduces
  	 		// it to Disks.
  	 		if( ( line.indexOf("<--table") != -1 ) && ( line.indexOf("starts-->") != -1)){
  	 			
  	 			count++;
				String tname = getTablename(line);
				TABLENAME:
				for( int i =0; i<tablenames.size(); i++){    					
					if(  tname.trim().equals( ((String)tablenames.get(i)).trim() )){
						tablename = ((String)tablenames.get(i)).trim();
						table_present = true;
						tableerror.setProperty(tname,"STARTED");
						break TABLENAME;
					}
					if( i == tablenames.size()-1 ){
						 System.out.println("No such table described to be monitored by the user");
						 table_present = false;
					}
				}
				// Blocks for tables that are not configured are skipped up to their end line, and
				// their lines are not parsed as key/value pairs.
				if( !table_present ){
					while( newliner.hasMoreTokens() ){
		  		 		line = newliner.nextToken();
		  				if ( ( line.indexOf("<--table") != -1 ) && ( line.indexOf("ends-->") != -1) ) continue OUTPUT;
					}
					continue OUTPUT;
				}
					
		  	 	int tableid = -1;
		  	 	try{
					// Table metadata is looked up by name within the same script id scope as
					// getTables. If no row matches, tableid stays -1, the primary column is empty
					// and the column delimiter is a space.
					String qry ="SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in("+resourceid+","+baseid+") AND TABLENAME=?";
		  	 		if((baseid!=-1)&&(!monType.equals("QueryMonitor"))){
		  	 		    qry ="SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid+" AND TABLENAME=?";
		  	 		}
					PreparedStatement table_ps = AMConnectionPool.getConnection().prepareStatement(qry);
					table_ps.setString(1, tablename);
					ResultSet table_rs = table_ps.executeQuery();					
		  	 		String primary_column = "";
		  	 		String coldelimiter = " ";
		  	 		if(table_rs.next()){                                                   
		  	 			tableid = table_rs.getInt("TABLEID");
		  	 			primary_column = table_rs.getString("PRIMARY_COLUMN");
		  	 			coldelimiter = table_rs.getString("COL_DELIMITER");
		  	 		}
                                
		  	 		// Attribute TYPE codes for table columns: 0 is numeric, 3 is string, 2 is the
		  	 		// table's health attribute and 1 its availability attribute. atnameidmap keeps
		  	 		// name → id for all of them.
		  	 		ResultSet atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
		  	 		ArrayList string_headers = new ArrayList();
		  	 		ArrayList numeric_headers = new ArrayList();
		  	 		ArrayList monitoredattributes = new ArrayList();
		  	 		monitoredattributes.add(primary_column);	
		  	 		int healthid = -1;
		  	 		String availid = "-1";
		  	 		HashMap atnameidmap = new HashMap();
					while(atname_rs.next()){
						if(atname_rs.getString("TYPE").equals("0"))
							numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
						else if(atname_rs.getString("TYPE").equals("3"))
							string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
						else if(atname_rs.getString("TYPE").equals("2"))
							healthid = atname_rs.getInt("ATTRIBUTEID");
						else if(atname_rs.getString("TYPE").equals("1"))
							availid = atname_rs.getString("ATTRIBUTEID");
				  		atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"),atname_rs.getString("ATTRIBUTEID"));
					}
					closeResultSet(table_rs);
					try{
						table_ps.close();
					}catch(Exception exc){
					}
			  		// parseTable reads this list by position: 0 is the primary column spec, 1 the
			  		// string columns, 2 the numeric columns.
			  		monitoredattributes.add(string_headers);
			  	 	monitoredattributes.add(numeric_headers);
			  		// parseTable consumes lines up to this table's end marker, so the outer loop
			  		// resumes after the block.
			  		parseTable(newliner,monitoredattributes,tablename,resourceid,atnameidmap,healthid,tableid,availid,coldelimiter,tableerror,oldmos,monType,baseid);
			  	 		try {
			  	 			atname_rs.close();                    
                            
			  	 		}catch(Exception exc) {  				
						}
			  	 		continue OUTPUT;
			  		}catch(Exception exc){
			  	 		exc.printStackTrace();
			  	 	}                    
  	 		}
                else if ((line.indexOf("<--childresource") != -1) && (line.indexOf("starts-->") != -1)) {
                       HashMap mondescmap = new HashMap();
                       mondescmap.put("parentbaseid",baseid);
		 	mondescmap.put("parenttype",monType);
		 	mondescmap.put("parentid",resourceid);
                       parseAndAddChildResource(newliner,line,mondescmap);
                       continue OUTPUT;

                  }
                

                // sbf collects the plain lines; blank lines are appended but skipped for parsing.
                sbf.append(line);
                
                if( line.trim().equals("") ) continue;
				String org_line = line;
	 			// For example, with a space delimiter "cpu 45 %" gives key "cpu" and value "45 %".
	 			// Only the first delimiter splits; the rest of the line is the value. A line with
	 			// no delimiter after the key adds nothing.
	 			StringTokenizer st = new StringTokenizer(line,String.valueOf(delimiter));
	 			try{
	 			   if( st.hasMoreTokens() ){
						String att = st.nextToken().trim();
			  	 		if( org_line.length() > att.length() ){
							String val = org_line.substring(att.length()+1);
							toreturn.put(att,val);
				  		}
				  	}
		  	 	}catch(NoSuchElementException nse){	
		 		}catch(NullPointerException exc){	
                            exc.printStackTrace();	
                        }catch(Exception exc1){	
                            AMLog.fatal(" Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
                            exc1.printStackTrace();
		 		}
				// Each kept line ends with a newline in sbf.
				sbf.append('\n');
			}
			// Table statuses are written under the resource id as SCRIPTID.
			updateTableErrors(tableerror,resourceid,tablenames);  		
	}

        /**
         * Handles a <--childresource "Type" starts--> block. It reads the parent's poll interval
         * and the child type's metadata, and records the parent type on the child type. Then it
         * reads rows until the end marker. A row matching an existing child refreshes it;
         * otherwise a new child monitor is created, linked, given its arguments and attributes,
         * and scheduled for key/value collection at once. Errors in one row skip that row only.
         */
        private void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap) {
                String childmonitortype = null;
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
                int parentid = -1;
                String basetypeqry;
                ResultSet parentdescset = null;
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                try {
                    AMManagedObjectDao.getAMManagedObjectDao();
                    childmonitortype = this.getChildMonitorType(currentline);

                    // The parent's poll interval is reused for each new child.
                    parentid = (Integer) parentdescmap.get("parentid");
                    String parentdescqry = "select * from AM_ScriptArgs where resourceid=" + parentid;
                    parentdescset = AMConnectionPool.executeQueryStmt(parentdescqry);
                    if (parentdescset.next()) {
                        poll_interval = parentdescset.getInt("pollinterval");
                    }
                    // baseid, delimiter and data-collection settings of the child type are taken
                    // from AM_MONITOR_TYPES by type name.
                    basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME=?";
                    PreparedStatement basetypeps = AMConnectionPool.getConnection().prepareStatement(basetypeqry);
                    basetypeps.setString(1, childmonitortype);
                    basetypedescset = basetypeps.executeQuery();
                    if (basetypedescset.next()) {
                        baseid = basetypedescset.getInt("TYPEID");
                        delimiter = basetypedescset.getString("OPDELIMITER");
                        amcreated = basetypedescset.getString("AMCREATED");
                        dctype = basetypedescset.getString("DCTYPE");
                        dcclass = basetypedescset.getString("DCCLASS");
                        basetype = basetypedescset.getString("BASETYPE");
                    }
                    //update AM_MONITOR_TYPES with parent type also
                    String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
                    PreparedStatement updateps = AMConnectionPool.getConnection().prepareStatement(updateParentType);
                    updateps.setString(1, String.valueOf(parentdescmap.get("parenttype")));
                    updateps.setString(2, childmonitortype);
                    updateps.executeUpdate();
                    updateps.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    System.err.println("Unable to add child resources for type " + childmonitortype);
                    return;
                } finally {
                    AMConnectionPool.closeStatement(parentdescset);
                    AMConnectionPool.closeStatement(basetypedescset);
                }
                String toadd = "";
                String addValues = "";
                ArrayList tokenList = new ArrayList();
                HashMap columnHeader = new HashMap();
                // Rows are either a bare resource name, a "Resource Name|..." header naming the
                // columns, or '|'-separated values matched to the header by position.
                while (confoutput.hasMoreTokens()) {

                    toadd = "";
                    try {
                        monitorname = null;
                        String newLine = confoutput.nextToken().trim();
                        StringTokenizer monitorDetails = new StringTokenizer(newLine, "|");
                        // A line without '|' is taken whole as name and display name. The end
                        // marker line has no '|', so it arrives here and stops the loop below.
                        if (monitorDetails.countTokens() == 1) {
                            monitorname = newLine;
                            displayname = monitorname;

                         } else {
                            // The header is recognised case-insensitively. Its tokens are kept in
                            // tokenList for all later rows of this block.
                            if (newLine.toLowerCase().startsWith("resource name|")) {

                                while (monitorDetails.hasMoreTokens()) {
                                    String currentToken = monitorDetails.nextToken().trim();
                                    tokenList.add(currentToken);
                                    if (currentToken.startsWith("@Argument-")) {
                                        if (addValues.trim().equals("")) {
                                            // "@Argument-" is 10 characters, so "@Argument-host"
                                            // adds "host" to the comma-separated argument names.
                                            addValues += currentToken.substring(10, currentToken.length());
                                        } else {
                                            addValues += "," + currentToken.substring(10, currentToken.length());
                                        }
                                    }
                                }
                                columnHeader.put(childmonitortype, tokenList);
                                continue;
                            } else {
                                // A value row with more columns than the header makes
                                // tokenList.get fail. The whole row is then skipped by the catch
                                // below.
                                int ct = 0;
                                while (monitorDetails.hasMoreTokens()) {
                                    String columnHeading = (String) tokenList.get(ct);
                                    String currentToken = monitorDetails.nextToken().trim();
                                    if (columnHeading.startsWith("@Argument-")) {
                                        if (toadd.trim().equals("")) {
                                            toadd += currentToken;
                                        } else {
                                            // Argument values are joined as a quoted SQL list
                                            // body, for example "a','b".
                                            toadd += "','" + currentToken;
                                        }
                                    } else if (columnHeading.startsWith("@Attribute-")) {
                                        // "@Attribute-" is 11 characters: "@Attribute-20050"
                                        // stores the value under attribute id "20050".
                                        String attributeId = columnHeading.substring(11, columnHeading.length());
                                        attriValueProp.setProperty(attributeId, currentToken);
                                    } else if (columnHeading.equalsIgnoreCase("resource name")) {
                                        monitorname = currentToken;
                                        displayname = monitorname;
                                    } else if (columnHeading.equalsIgnoreCase("display name")) {
                                        displayname = currentToken;
                                    }else if(columnHeading.equalsIgnoreCase("monitor vms")){
                                         if(currentToken.equalsIgnoreCase("False")){
                                             monitorVMs = false;
                                         }
                                    }else if(columnHeading.equalsIgnoreCase("Availability")){
                                       if(currentToken.equals("0")){
                                           availStatus = "1";
                                       }else{
                                           availStatus = "0";
                                       }
                                    }else if(columnHeading.equalsIgnoreCase("RCA Message")){
                                        rcaMessage = currentToken;
                                    }
                                    ct++;
                                }
                            }

                        }
                        // The end marker (bare line containing both "<--childresource" and
                        // "ends-->") ends the block. A row without a resource name column leaves
                        // monitorname null, and that row is dropped by the catch.
                        if ((monitorname.indexOf("<--childresource") == -1) || (monitorname.indexOf("ends-->") == -1)) {

                            // Matching is by name, type and parent. An existing child gets its
                            // display name, availability and attributes refreshed inside
                            // isChildMonitorExist.
                            if (!isChildMonitorExist(monitorname, childmonitortype, parentid, displayname)) {

                                // mocreate returns the new resource id; a value of 0 or less means
                                // creation failed and the row is skipped.
                                int childresourceid = NewMonitorUtil.mocreate(displayname, monitorname, childmonitortype, parentid);
                                if (childresourceid <= 0) {
                                    System.out.println("Unable to add child resource " + monitorname + " for type " + childmonitortype);
                                    continue;
                                }
                                if(!monitorVMs){
                                    DataCollectionControllerUtil.updateUnManageMonitors(null, "" + childresourceid);
                                    ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
                                    monitorVMs = true;
                                }
                                // Availability from the row is applied right after creation, so
                                // the child is not left without a status until its first poll.
                                updatechildAvailability(childmonitortype, Integer.toString(childresourceid));
                                displayNameMap.put(childresourceid, displayname);
                                if (toadd != null && !toadd.trim().equals("")) {
                                    NewMonitorUtil.insertChildArgument(baseid, childmonitortype, childresourceid, toadd, addValues);
                                }
                                // Attributes are inserted once and then cleared, so they do not
                                // leak into the next row.
                                if(!this.attriValueProp.isEmpty()){
                                  NewMonitorUtil.insertChildAttributes(attriValueProp, Integer.toString(childresourceid));
                                  this.attriValueProp.clear();
                                }
                                // The new child is linked under the parent, and dependency
                                // attributes are added before the mapping row is inserted.
                                int nextRowId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                                String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(" + nextRowId + "," + parentid + "," + childresourceid + ")";
                                adder.addDependentAttributes(parentid, childresourceid);
                                AMConnectionPool.executeUpdateStmt(ampc_entry);
                                // Script settings for the child: its name, the child type's
                                // delimiter, 120 in the sixth column, the display name and the
                                // parent's poll interval. The remaining columns are empty.
                                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
                                ps.setInt(1, childresourceid);
                                ps.setString(2, monitorname);
                                ps.setString(3, "");
                                ps.setString(4, "");
                                ps.setString(5, delimiter);
                                ps.setInt(6, 120);
                                ps.setString(7, "");
                                ps.setString(8, displayname);
                                ps.setInt(9, poll_interval);
                                ps.setString(10, "");
                                ps.setString(11, "");
                                ps.setString(12, "");
                                ps.executeUpdate();
                                ps.close();

                                // Dependencies among the child's own attributes are added after
                                // its script row exists.
                                adder.addInterDependentAttributes(childresourceid);
                                // ParentResource Type Mapping
                                String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                                ResultSet rs = null;
                                ResultSet rs1 = null;
                                // If the child type has a resource group, the child also becomes a
                                // dependent of the first managed object of that group type.
                                try{
                                PreparedStatement groupps = AMConnectionPool.getConnection().prepareStatement(qry);
                                groupps.setString(1, childmonitortype);
                                rs = groupps.executeQuery();
                                if (rs.next()) {
                                    String group = rs.getString(1);
                                    if (group != null) {
                                        qry = "select resourceid from AM_ManagedObject where type=?";
                                        PreparedStatement typeps = AMConnectionPool.getConnection().prepareStatement(qry);
                                        typeps.setString(1, group);
                                        rs1 = typeps.executeQuery();
                                        if (rs1.next()) {
                                            int resid = rs1.getInt(1);
                                            adder.addDependentAttributes(resid, childresourceid);
                                        }
                                    }
                                }
                                }finally{
                                    AMConnectionPool.closeStatement(rs);
                                    AMConnectionPool.closeStatement(rs1);
                                }
                                
                                // The new child is collected right away by an
                                // AM_KeyValueDataCollector on the KeyValue_Monitor scheduler. It
                                // is also registered in AMScriptProcess.resid_instance under its
                                // id.
                                AM_KeyValueDataCollector amkv = null;
                                Properties p = DataCollectionControllerUtil.getAttributeProps(childmonitortype);

                                amkv = new AM_KeyValueDataCollector(String.valueOf(childresourceid), displayname, childmonitortype, basetype, baseid, p, amcreated, dcclass, dctype);
                                Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                                AMScriptProcess.resid_instance.put(String.valueOf(childresourceid), amkv);
                                System.out.println("Datacollection Triggering completed");
                                AMLog.debug("[IT360-MSP CHILD SITE MAPPING]childresourceid " + childresourceid + " monitor name " + monitorname + " monitor type " + childmonitortype + " parentId " + parentid);
                                // For IT360 - MSP
                                if (EnterpriseUtil.isIt360MSPEdition && parentid > 0 && childresourceid > 0) {
                                    ResultSet resultSet = null;
                                    try {
                                        // With the MSP edition flag set, the child is also mapped
                                        // under the site that owns the parent, if there is one.
                                        String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = " + parentid;
                                        resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
                                        int siteId = -1;
                                        if (resultSet != null && resultSet.next()) {
                                            siteId = resultSet.getInt("SITEID");
                                        }
                                        if (siteId > 0) {
                                            int nextId =  NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                                            String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(" +nextId + "," +siteId + "," +childresourceid + ")";
                                            AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        AMConnectionPool.closeStatement(resultSet);
                                    }
                                }
                            }//End of isChildExist Condition

                        } else {
                            // Reached on the end marker, which returns control to outputParser
                            // after the block.
                            break;
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        System.err.println("Unable to parse and add the resource " + monitorname + " for type " + childmonitortype);
                        continue;
                    }
                }
            }
             /**
              * Returns true when the parent already has a child with this name and type. In that
              * case it also updates the stored display name if it changed, applies the row's
              * availability and inserts pending attribute values. Returns false when no match
              * exists or any database error occurs, so the caller will try to create the child.
              */
             private boolean isChildMonitorExist(String childresourcename, String childresourcetype, int parentid,String newDisplayname) {                
                ResultSet checkmonitorset = null;
                try {              
                String checkquery = "select childid from AM_PARENTCHILDMAPPER apc, AM_ManagedObject amo where apc.CHILDID=amo.RESOURCEID and PARENTID=? and RESOURCENAME=? and TYPE=?";
                PreparedStatement pss = AMConnectionPool.getConnection().prepareStatement(checkquery);
                pss.setInt(1, parentid);
                pss.setString(2, childresourcename);
                pss.setString(3, childresourcetype);
                checkmonitorset = pss.executeQuery();
                // Only the first matching child is used.
                if(checkmonitorset.next()){
                  String childId = checkmonitorset.getString(1);
                    // The cached display name is loaded from the database when missing. The cache
                    // is then compared with the name from the output.
                    if((displayNameMap==null) || (displayNameMap!=null && displayNameMap.get(childId)==null)){
            		loadDisplayName(childId, newDisplayname);
                    }
                   if((displayNameMap!=null)&&(displayNameMap.get(childId)!=null)){
            		String oldDisplayName =(String) displayNameMap.get(childId);
            		if(!oldDisplayName.equals(newDisplayname)){           			
                          changeDisplayName(childId,newDisplayname);
            		}
            	}
                   // Availability is applied on every poll for existing children, not only at
                   // creation.
                   updatechildAvailability(childresourcetype,childId);
                    if(!this.attriValueProp.isEmpty()){
                       NewMonitorUtil.insertChildAttributes(attriValueProp, childId);
                       this.attriValueProp.clear();
                   }
                   return true;
                }else{
                    return false;
                }
                }//try ends
                catch(Exception exc){
                     exc.printStackTrace();
                     return false;
                }
                finally{
                    AMConnectionPool.closeStatement(checkmonitorset);
                }
            }
             
            /**
             * Reads the stored display name of childId into displayNameMap. The displayName
             * argument is not used. If the query fails, the cache is left unchanged.
             */
            private void loadDisplayName(String childId,String displayName){
             	ResultSet rs = null;
             	try {            		
                     String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
             		rs=AMConnectionPool.executeQueryStmt(query);
             		if(rs.next()){
             			displayNameMap.put(childId, rs.getString(1));
             		}
            	}//try
                catch(Exception exc){
                      exc.printStackTrace();
                }
                finally{
                      AMConnectionPool.closeStatement(rs);
                }
             }

   /**
    * Returns the availability attribute id for a resource type. On first use it is loaded from
    * AM_ATTRIBUTES, and the health id is cached at the same time. Returns null if the type has no
    * availability attribute; nothing is cached then, so the query runs again on the next call.
    */
   public String getAvailabilityId(String resourcetype){

       String availabilityId = (String) availabilityKeys.get(resourcetype);
       if(availabilityId==null){
          String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
          ResultSet rs = null;
          try{
           PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
           ps.setString(1, resourcetype);
           rs = ps.executeQuery();
           // TYPE 1 rows are availability ids and TYPE 2 rows are health ids.
           while(rs.next()){
               String type = rs.getString(2);
               if(type.equals("1")){
                  availabilityId = rs.getString(1);
                  availabilityKeys.put(resourcetype, availabilityId);                   
               }else{
                  healthKeys.put(resourcetype, rs.getString(1));                   
               }
           }

         }catch(Exception ex){
             ex.printStackTrace();
         }finally{
             try {
                 AMConnectionPool.closeStatement(rs);
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
         }
        }
       return availabilityId;
  }
             
  /**
   * Applies availStatus and rcaMessage to the child's availability attribute when a row supplied
   * an Availability column, then resets both. A type without an availability attribute makes
   * parseInt fail, and the status is only printed.
   */
  private void updatechildAvailability(String childresourcetype,String childId){
        try{
            // "-1" means the current row had no Availability column.
            if(!availStatus.equals("-1")){
                thresholdobj = new AMThresholdApplier();
                String availabilityId = getAvailabilityId(childresourcetype);
                String healthId = (String) healthKeys.get(childresourcetype);
                long collectiontime = System.currentTimeMillis();
                thresholdobj.applyThreshold(Integer.parseInt(childId),Integer.parseInt(availabilityId),Integer.parseInt(availStatus),collectiontime, rcaMessage);
                availStatus ="-1";
                rcaMessage = "";
            }
        }catch(Exception e){
                e.printStackTrace();
        }
    }
  /**
   * Writes the new display name for childId. The ResultSet closed in finally is never assigned.
   */
  private void changeDisplayName(String childId,String displayName){
    	ResultSet displayNameset = null;
    	try {
            String query = "update AM_ManagedObject set displayname=? where resourceid="+childId;
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, displayName);
            ps.executeUpdate();
            ps.close();
    	}//try
        catch(Exception exc){
              exc.printStackTrace();
        }
        finally{
              AMConnectionPool.closeStatement(displayNameset);
        }
    }
             
  /**
   * Extracts the type from a header such as <--childresource "VMware VM" starts-->, giving VMware
   * VM. It strips the markers, then the first "childresource" and "starts", then two quotes,
   * trimming between steps. The first occurrence of each word is removed wherever it appears.
   */
  private String getChildMonitorType(String childtypeline) {
                String toreturn = childtypeline.replaceFirst("<--", "");
                toreturn = toreturn.replaceFirst("-->", "");
                toreturn = toreturn.trim();
                toreturn = toreturn.replaceFirst("childresource", "");
                toreturn = toreturn.replaceFirst("starts", "");
                toreturn = toreturn.trim();
                toreturn = toreturn.replaceFirst("\"", "");
                toreturn = toreturn.replaceFirst("\"", "");
                toreturn = toreturn.trim();
                return toreturn;
            }
             
    /**
     * Stores each table's parse status (TOVALIDATE, STARTED or COMPLETED) in AM_SCRIPT_TABLES,
     * keyed by table name and resourceid as SCRIPTID. Always returns true; errors are only
     * printed.
     */
    private boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames){
		boolean toreturn = true;
		AMConnectionPool.getInstance();
		try{
			String error = "COMPLETED";
			// One prepared statement is reused for every table and closed even when an update
			// fails.
			PreparedStatement errps = AMConnectionPool.getConnection().prepareStatement("update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID=?");
			try{
				for( int i = 0;i<tablenames.size();i++ ){
					// When a table has no status entry, the previous table's status, or
					// "COMPLETED" for the first, is written.
					if( tableerror.getProperty((String)tablenames.get(i)) != null)
						error = tableerror.getProperty((String)tablenames.get(i));
					errps.setString(1, error);
					errps.setString(2, (String)tablenames.get(i));
					errps.setInt(3, resourceid);
		   			errps.executeUpdate();
		   		}
			}finally{
				errps.close();
			}
	   	}catch(Exception exc){
	   		exc.printStackTrace();
	   	}
	   	return toreturn;		
	}
	
	/**
	 * Tables of one script id, plus those stored with SCRIPTID 0.
	 */
	private static ArrayList getTables(int resourceid){
	    return getTables(resourceid,0);
	}
	
    /**
     * Returns the trimmed names of tables whose SCRIPTID is resourceid or baseid. It returns an
     * empty list when the query fails.
     */
    private static ArrayList getTables(int resourceid,int baseid){
		ArrayList toreturn = new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try{
			String qry = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in("+resourceid+","+baseid+")";
			rs = AMConnectionPool.executeQueryStmt(qry);
			while( rs.next() ){
				toreturn.add(rs.getString(1).trim());
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
                    closeResultSet(rs);
                }
	 	System.out.println("toreturn in getTables:"+toreturn);
	 	return toreturn;
    }
	
	/**
	 * Parses one table block from the shared tokenizer. The first line is the header, then rows
	 * follow until this table's end marker. Each row is keyed by its primary column values and
	 * mapped to a row managed object through getRowResid. String and numeric cells are batched
	 * into the tabular tables with thresholds applied, and per-row availability and message
	 * columns are handled. The batches are executed only after the block ends.
	 */
	private void parseTable(StringTokenizer newliner,ArrayList monitoredattributes,String tablename,int scriptid,HashMap atnameid,int healthid,int tableid,String availabilityid,String coldelimiter,Properties tableerror,Properties oldmos,String monType,int baseid){
                
		String line = null;
		try{
		 	// Column delimiter from AM_SCRIPT_TABLES: empty or null means space, and "t" means
		 	// tab.
		 	if(coldelimiter!=null && coldelimiter.trim().equals("")){
		 		coldelimiter = " ";
		 	}else if(coldelimiter!=null && coldelimiter.equals("t")){
		 		coldelimiter = "\t";
		 	}else if(coldelimiter==null){
		 		coldelimiter = " ";
		 	}
		 	Hashtable atnamesindex = new Hashtable();
		 	Hashtable column_count_mapper = new Hashtable();
		 	int counter = 0;
		 	int colCount = 0;
		 	int rowValCount = 0;
		 	String primary = (String)monitoredattributes.get(0);
		  	ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
		 	ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
		 	ArrayList string_container = new ArrayList();
		 	ArrayList numeric_container = new ArrayList();
		  	ArrayList primary_container = new ArrayList();
		  	ArrayList primary_counter_container = new ArrayList();
		  	int avail_counter = 0;
		  	int msg_counter = 0;
		  	// If the block is empty (the end marker comes first), the table is marked COMPLETED
		  	// with no rows.
		  	line = newliner.nextToken();
		  	if( ((line.indexOf("<--table") != -1 ) && ( line.indexOf("ends-->") != -1)) && (line.indexOf(tablename)!=-1) ){
		  		tableerror.setProperty(tablename,"COMPLETED");
		  		return;
		  	}
		  	// The primary column spec can name several columns joined by "#", for example
		  	// "name#port".
		  	StringTokenizer primary_parser = new StringTokenizer(primary,"#");
		  	while(primary_parser.hasMoreTokens()){
		  		String token = primary_parser.nextToken();
		  		primary_container.add(token);
		  	}
		  	// Header positions are 1-based. The custom_row_availability and custom_row_message
		  	// columns are noted by position and excluded from the column name map.
		  	StringTokenizer st_header = new StringTokenizer(line,coldelimiter);
		  	while( st_header.hasMoreTokens() ){
		  		counter++;
		  		String column_name = st_header.nextToken().trim();
		  		if(column_name.equals("custom_row_availability")){
		  			avail_counter = counter;
		  			continue;
		  		}
		  		if(column_name.equals("custom_row_message")){
		  			msg_counter = counter;
		  			continue;
		  		}	
		  		// A primary column can also be a configured string or numeric attribute and then
		  		// is stored as well.
		  		if( primary_container.contains(column_name) ) 
		  		  primary_counter_container.add(new Integer(counter));
		  		if( string_headers.contains(column_name) ){
		  			string_container.add(new Integer(counter));
		  		} 
		  		else if( numeric_headers.contains(column_name) ){
		  			numeric_container.add(new Integer(counter));
		  		} 
		  		column_count_mapper.put(new Integer(counter),column_name);
		 	}
		 	// colCount is the header width. Rows whose width differs have their values ignored.
		 	colCount = counter;
		 	
		        // QueryMonitor writes "Execution Time" rows to the base-type tables and other
		        // tables to per-resource tables. The field change persists for later calls on this
		        // instance.
		        if((monType!=null)&&(monType.equals("QueryMonitor"))&&(tablename!=null)&&(tablename.equals("Execution Time"))){
					this.tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
					this.tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
			   }else if(monType!=null && monType.equals("QueryMonitor")){
			   				this.tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
							this.tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;
			   }
		 	// String cells are batched into ps, numeric cells into ps1. ps2 writes row
		 	// availability immediately.
		 	PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into "+this.tabular_string+" values (?,?,?,?)");
		  	PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into "+this.tabular_numeric+" values (?,?,?,?,?)");
		  	PreparedStatement ps2=null;
		  	
		  	OUTPUT:
		  	while( newliner.hasMoreTokens() ){
			try{
			 	line = newliner.nextToken();
			 	// Only the end marker naming this table ends the block. Other lines, including
			 	// other tables' markers, are read as rows.
			 	if( ( (line.indexOf("<--table") != -1 ) && ( line.indexOf("ends-->") != -1)) && (line.indexOf(tablename)!=-1) ){
			 		tableerror.setProperty(tablename,"COMPLETED");
			 		break OUTPUT;
			 	}
			 	// In QueryMonitor execution-time rows, "||" is swapped for a placeholder so the
			 	// column split does not cut it apart. The placeholder is turned back into "||"
			 	// when the cells are stored.
			 	if(monType.equals("QueryMonitor") && tablename.equals("Execution Time") ){
			 		line = StrUtil.findReplace(line,"||","174174");
			 	}
		  		// First pass over a row: the primary cells are joined with "_" to form the row
		  		// key. For example, with primary "name#port" and header "name port status", the
		  		// row "web 80 up" gives "web_80_".
		  		StringTokenizer st_values = new StringTokenizer(line,coldelimiter);
		  		int primary_counter = 0;
		  		counter = 0;
		  		StringBuffer mocontainer = new StringBuffer();
		  	      while( st_values.hasMoreTokens() ){
				    	counter++;
					String column_value = st_values.nextToken().trim();
					if( primary_counter_container.contains(counter) ){
						mocontainer.append(column_value);
						mocontainer.append("_");	
						if( primary_container.contains(column_value) ){
							primary_counter++;
						}	
					}
				}
				// rowValCount is the row's width, compared with colCount before any value is
				// stored.
				rowValCount = counter;
		    		if( (mocontainer != null) && ( !mocontainer.equals("") ) ){
		    			
		    			// The trailing "_" is dropped: "web_80_" becomes "web_80". A row with no
		    			// primary cells gives an empty key and is skipped.
		    			if(mocontainer.indexOf("_")!=-1){
		    				if(mocontainer.charAt(mocontainer.length()-1)=='_'){
		    					String mocontainer_temp = mocontainer.substring(0,mocontainer.length()-1);
		    					mocontainer = new StringBuffer(mocontainer_temp);
		    			    }
		    			}
		    			if(mocontainer.length()==0){
		    				continue;
		    			}
		    			counter = 0;
		    			String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);
		    			Collection attributeValues = atnameid.values();
		    			// getRowResid finds or creates the managed object named
		    			// <table>_<key>_<scriptid>, for example Disks_web_80_10001.
		    			int row_resid = getRowResid(mocontainer.toString(),tablename,scriptid,attributeValues,healthid,tableid,oldmos,monType);
		    		    		// -2 marks rows that getRowResid says must not be collected;
		    		    		// nothing is stored for them.
		    		    		if( row_resid == -2) continue OUTPUT;
		    			mocontainer_string = tablename+"_"+mocontainer_string+"_"+scriptid;
		    			// Second pass over the same row, now storing each cell by its header
		    			// position.
		    			st_values = new StringTokenizer(line,coldelimiter);
		    			// row_up defaults to "1" (up) when the row has no availability cell or
		    			// that cell is not 0/1.
		    			String row_up = "1";
		     			String row_msg = "";
		    	        while( st_values.hasMoreTokens() ){
			    			String column_value = st_values.nextToken().trim();
                                                if(monType.equals("QueryMonitor") && tablename.equals("Execution Time") ){
							column_value = StrUtil.findReplace(column_value,"174174","||");
								 }
		    			boolean isPresent = false;
		    			boolean isString = false;
					    	double value = 0;
					    	counter++;
				  		String column_name = (String)column_count_mapper.get(new Integer(counter));
				  		// A 0 or 1 availability cell is written at once, provided the table has an
				  		// availability attribute and the row width matches the header.
				  		if(counter == avail_counter){
				  			try{
								if(!availabilityid.equals("-1")&& column_value!=null	&& (column_value.equals("1")||column_value.equals("0"))&&colCount==rowValCount){
									if( ps2!=null ) ps2.close();
									ps2=AMConnectionPool.getConnection().prepareStatement("insert into "+this.tabular_string+" values(?,?,?,?)");
									ps2.setString(1,availabilityid);
									ps2.setInt(2,row_resid);
									ps2.setLong(3,collectiontime);
									ps2.setString(4,column_value);							
									ps2.executeUpdate();
									row_up = column_value;
								}
							}catch(Exception exc){
								exc.printStackTrace();
							}
							continue;	
				  		}
				  		// The message cell is kept for the availability threshold below. Like any
				  		// other column, it is stored too if it is a configured attribute.
				  		if(counter == msg_counter){
				  			row_msg = column_value;
				  			
				  		}	
		    		    		// Cell type is decided by header position, not by content.
		    		    		if( string_container.contains(new Integer(counter)) ){
				  			isPresent = true;
				  			isString = true;
				  			
				  		}
				  		else if( numeric_container.contains(new Integer(counter)) ){
							// Numeric cells are parsed with the default locale's NumberFormat. For
							// example, "1,234.5" becomes 1234.5 under an English locale. A cell
							// that fails to parse is not stored.
							double diff_value = 0;
							try {
								// The value is stored in its normalised form, for example "45"
								// becomes "45.0".
								NumberFormat nf = NumberFormat.getInstance();
						    		Number n1 = nf.parse(column_value);
						    		value = (double) n1.doubleValue();
						    		column_value = String.valueOf(value);
						    		isPresent = true;
						    	} catch (ParseException pe) {
						    		System.out.println(pe.getMessage());
						    	} catch (NumberFormatException nfe) {
						    		System.out.println(nfe.getMessage());
						    	}		
				  		}
						// String cells get a pattern-match check only when a threshold is
						// configured for that attribute and row.
						if( isPresent && isString && colCount==rowValCount ){
						   int attributeid = Integer.parseInt((String)atnameid.get(column_name));
							ps.setInt(1,attributeid);
							ps.setInt(2,row_resid);
							ps.setLong(3,collectiontime);
							ps.setString(4,column_value);
							ps.addBatch();
                                            String message = "";        
                                            if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid)))
				    					thresholdobj.applyPatternMatcher(row_resid,attributeid,column_value,collectiontime,message);
					  }
					  else if ( isPresent && colCount==rowValCount ){
					  		// Numeric cells store the value twice (the table has two value
					  		// columns) and are checked against thresholds as an int. For example,
					  		// 45.9 is checked as 45.
					  		int attributeid = Integer.parseInt((String)atnameid.get(column_name));
					  		   ps1.setInt(1,row_resid);
							ps1.setInt(2,attributeid);
							ps1.setDouble(3,Double.parseDouble(column_value));
							ps1.setDouble(4,Double.parseDouble(column_value));
							ps1.setLong(5,collectiontime);
							ps1.addBatch();
							try{							
								int int_value = (int)value;
								if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid)))
				    						thresholdobj.applyThreshold(row_resid,attributeid,int_value,collectiontime);
							}catch(Exception exc){
								exc.printStackTrace();
							}
						}
		    			}	
				  	// Row availability goes through the threshold applier on every row with the
				  	// row message, even when no availability cell was written.
				  	try{
						if( !availabilityid.equals("-1") ){
							thresholdobj.applyThreshold(row_resid,Integer.parseInt(availabilityid),Integer.parseInt(row_up),collectiontime, row_msg);							
						}
					}catch(Exception exc){
						exc.printStackTrace();
					}
		    		}//if mocontainer is not null	   					    			
			}catch(Exception exc){
		  		exc.printStackTrace();
		  	}
		}
		// Batched inserts run only after the whole block is read. A failure in one batch does not
		// stop the other.
		try{
			ps.executeBatch();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		try{
			ps1.executeBatch();
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			try{
				ps.close();
				ps1.close();
				if( ps2!=null ) ps2.close();
			}catch(Exception exp){
			        exp.printStackTrace();
			}
		}
		}catch(Exception exc){
			 exc.printStackTrace();
		}
	}
	
	/**
	 * Returns the resource id of the row object named <table>_<key>_<scriptid>, creating it when
	 * absent. It returns -2 for an existing row whose DCSTARTED is 5, and -1 if lookup or creation
	 * fails. Existing rows are marked PRESENT in oldmos so the later delete pass keeps them.
	 */
	private int getRowResid(String mocontainer,String tablename,int scriptid,Collection attributeValues,int tablehealthid,int tableid,Properties oldmos,String monType){
		int rowresid = -1;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
		 	String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
		 	ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID,DCSTARTED FROM AM_ManagedObject Where RESOURCENAME=?");
		 	ps.setString(1,mo_name);
		 	rs = ps.executeQuery();
		 	if( rs.next() ){	
		 		rowresid = rs.getInt(1);
		 		int dcstarted = rs.getInt(2);
		 		// Such rows are kept (PRESENT) but getRowResid returns -2, so parseTable stores
		 		// nothing for them.
		 		if( dcstarted == 5 ){
		 			oldmos.setProperty(mo_name,"PRESENT");
		 			return -2;
		 		}
		 		// PRESENT matters only when deletion is enabled or for QueryMonitor, whose rows
		 		// are tracked the same way.
		 		if( (del.equals("true"))||(monType.equals("QueryMonitor")) )
		 			oldmos.setProperty(mo_name,"PRESENT");
		  	}else{
		  		
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
	  			AMManagedObject ammo = new AMManagedObject();
                                // Row type names: QueryMonitor_<table>_ROW, SCRIPT_<table>_ROW for
                                // "Script Monitor", otherwise <monType>_<table>_ROW.
                                String rowresourcetype = "SCRIPT_" + tablename + "_ROW"; 
                                monType = monType.trim();
                                tablename = tablename.trim();
                                if ((monType!=null)&&(monType.equals("QueryMonitor"))){
	  			rowresourcetype = "QueryMonitor"+"_"+tablename+"_ROW";
                                } else if(monType!=null && monType.equals("Script Monitor")){
                                    rowresourcetype = "SCRIPT_"+tablename+"_ROW";
                                }
                                else {
                              rowresourcetype = monType+"_"+tablename+"_ROW";}
	  			ammo.setType(rowresourcetype);
	  			// Only the display name is cut to 100 characters. The resource name keeps the full
	  			// key, so lookups by name still match.
	  			if(mocontainer.length()>100){
	  				mocontainer = mocontainer.substring(0,100);
	  			}
                               ammo.setDISPLAYNAME(mocontainer);
                               mocontainer = tablename+"_"+mocontainer+"_"+scriptid;
                               ammo.setRESOURCENAME(mo_name);
	  			ammo.setDESCRIPTION("Script Table  Monitoring: for "+mocontainer);
	  			// The new object is created through the DAO, which assigns its id, and the row is
	  			// then recorded in AM_TABLE_ROWS.
	  			dao.create(ammo);
	  			rowresid = ammo.getRESOURCEID();
				rowEntry(scriptid,tableid,rowresid);
//------------------Threshold Configuration for tabular(Rows)
//SQL query to get attributeids and set the threshold values
                                String q1="select * from AM_CAM_DC_ATTRIBUTES,AM_PredefinedThreshold WHERE GROUPID="+tableid +" and AM_PredefinedThreshold.attributeid=AM_CAM_DC_ATTRIBUTES.attributeid";
				// Collects ids of this table's attributes that have predefined thresholds. For
				// example, ids 11 and 12 give "'11','12"; with none the string stays "'" and no
				// threshold update is made.
				String attids="\'";
				try{
		   			AMConnectionPool.getInstance();
		   			ResultSet rs1 = AMConnectionPool.executeQueryStmt(q1);
		   			while(rs1.next()){ 
		   				attids+=rs1.getString("ATTRIBUTEID")+"','";
		   			}
                        if(attids.length() > 1){
                            attids = attids.substring(0,attids.length()-2);
                        }
                        rs1.close();	
	  			}catch(Exception exc){
                    exc.printStackTrace();
	  			}
                if (attids.length() > 1) {
                    AMPredefinedThresholdConfiguration.updateScriptThreshold(rowresid, attids);
                }
				try{
					AMConnectionPool.getInstance();
					Statement toinsert = AMConnectionPool.getConnection().createStatement();
                    // The row object becomes a child of the script resource.
                    int nextRowId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                    String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextRowId+","+scriptid+","+rowresid+")";
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(ampc_entry);
					AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
					String rcamapperentry = "";
					// With RCA on, the table's health depends on every other table attribute of
					// the row, and each attribute gets a rule row.
					if(FaultUtil.isRCAEnabled()){
						Iterator attributeItr = attributeValues.iterator();
						while(attributeItr.hasNext()){
							String attributeStr = (String)attributeItr.next();
							if(!String.valueOf(tablehealthid).equals(attributeStr)){
								rcamapperentry = "insert into AM_RCAMAPPER values ("+rowresid+","+tablehealthid+","+rowresid+","+attributeStr+")";
								toinsert.addBatch(rcamapperentry);
							}
							rcamapperentry = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+","+attributeStr+",1)";
							toinsert.addBatch(rcamapperentry);	
						}
					}	
				try{                              				
					// The script's health also depends on the row's table health, using the
					// script-level health id held in this instance.
					String rca2 = "insert into AM_RCAMAPPER values("+scriptid+","+healthid+","+rowresid+","+tablehealthid+")";                              
					toinsert.addBatch(rca2);
	  			}catch(Exception exc){
	  			  exc.printStackTrace();
	  			}
				// All RCA rows go in one batch; a failure there does not undo the row object
				// already created.
				toinsert.executeBatch();
				toinsert.close();
				}catch(Exception exc){
					exc.printStackTrace();	
				}
			}
	  	}catch(Exception exc){
	  		exc.printStackTrace();
	  	}finally{
	  		try{
            	closeResultSet(rs);
                ps.close();
			}catch(Exception exp){
				exp.printStackTrace();
			}                                                   
	 	}
        return rowresid;
   } 
		 		
	/**
	 * Records which row object belongs to which script and table.
	 */
	private void rowEntry(int resourceid,int tableid,int rowid){		
		try{
		AMConnectionPool.getInstance();
		String qry="insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
		AMConnectionPool.executeUpdateStmt(qry);
	}catch(Exception exc){
		exc.printStackTrace();
	}
	
}		
	
	
	
	/**
	 * Extracts the table name from a marker such as <--table "Disks" starts-->, giving Disks. The
	 * markers, the first "starts", the first "table" and two quotes are removed, with trimming
	 * between steps.
	 */
	private static String getTablename(String line){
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
  	 * Returns the next free attribute id at or above 20001: one more than the highest id of at
  	 * least 20000, or 20001 when there is none or the query fails. For example, a maximum of 20005
  	 * gives 20006.
  	 */
  	public static int getAttributeId(){  
		ResultSet rs = null;
		AMConnectionPool.getInstance();
	   	String query = new String("select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000");
	   	int temp_attid = 20000;
	   	boolean empty_rs = true;
	   	try{
			rs = AMConnectionPool.executeQueryStmt(query);
			// A NULL maximum (no ids of at least 20000) leaves 20000 to be incremented.
			if( rs.next() ){
				if( rs.getString(1) != null ){
					if(!rs.getString(1).equalsIgnoreCase("null")) {
				  		empty_rs = false;
				  		temp_attid = rs.getInt(1)+1;
					}else 
						temp_attid = temp_attid+1;
				}
				else
					temp_attid = temp_attid+1;	

				}
			   else
			   temp_attid = temp_attid+1;
			}catch (SQLException sqlexc){
				temp_attid = temp_attid+1;
				sqlexc.printStackTrace();
			}finally{
                            closeResultSet(rs);
          }
		return temp_attid;
       }
               	
       	/**
       	 * Derives availability from the exit codes and applies availability and response-time
       	 * thresholds. It computes health by RCA, then inserts the poll's AM_ManagedObjectData row
       	 * and the response-time value. It must run after the attribute inserts so script-reported
       	 * availability and response time are used.
       	 */
       	public void alertGeneration(int resourceid){
        	AMConnectionPool.getInstance();

                // A refused remote connection means down regardless of exit codes.
                if (connectException) {
                    availability = 0;
                    error_message = FormatUtil.getString("am.scripthost.connectexception.error");
                	}else if (exit_code == 0) {
                        // In remote mode, success also needs the output file to have been read
                        // (exit_code1 0).
                        if ((serversite != null) && (serversite.equals("2"))) {
					if (exit_code1 != 0){
			 			availability = 0;
			 			error_message = "Problem in reading the output file";
					}else{
			 				availability = 1;
			 				error_message = "";                                
	 				}
				}else{
					availability = 1;
				}
			}else{
				// Any non-zero exit code means down. The exit code is used as the message unless
				// an earlier error set one.
				availability = 0;
                        	 if( error_message.trim().equals("") )
		     		error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[] {String.valueOf( exit_code ) });
			}
			// QENGINE monitors report response time under 4303 instead of the id set at start.
			if( healthid==4301 ) responsetimeid = 4303;
			// Once the output has supplied script_availability, its message replaces the derived
			// one.
			if(scriptmessage)
		   	error_message=message;

		        
		try
				{
					// No message is stored while the monitor is up.
					if(this.availability == 1){
						error_message = "";
					}
					// Both thresholds use this poll's collectiontime so they line up with the rows
					// inserted below.
					this.thresholdobj.applyThreshold((int)resourceid,this.availabilityid,this.availability,this.collectiontime,error_message);
		   			this.thresholdobj.applyThreshold((int)resourceid,this.responsetimeid,this.responseTime,this.collectiontime);

					}
					catch(Exception ex){
						ex.printStackTrace();
					}
			// RCA returns -1 when it cannot decide, and 5 is then stored as the health value.
			int health= new AMRCAnalyser().applyRCA(resourceid,this.healthid,this.collectiontime);
			if(health==-1){
			health=5;
			}
		// responseTime is in milliseconds measured around execution, unless the output supplied
		// script_responsetime.
		String query=new String("insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")");
		String query2 = new String("insert into "+scalar_numeric+" values("+resourceid+","+this.responsetimeid+","+responseTime+","+responseTime+","+collectiontime+")");
		// QENGINE monitors also keep response time in their own table.
		if( healthid==4301 ){
			String query1 = new String("insert into AM_QEngineScript_Responsetime values ("+resourceid+","+responseTime+","+collectiontime+")");
			try{
		    	AMConnectionPool.executeUpdateStmt(query1);
		    	}catch(SQLException sqlexc){
			sqlexc.printStackTrace();
		    }
		}
		try{
              AMConnectionPool.executeUpdateStmt(query);
              AMConnectionPool.executeUpdateStmt(query2);
		}catch(Exception exc){
			exc.printStackTrace();
		}
            }
  
	/**
	 * Looks up the attribute definitions stored for the resource itself, then stores the parsed
	 * values under that resource.
	 */
	public void insertAttributes(int resourceid,char delimiter,HashMap ht){
	        ArrayList attributes = new ArrayList();
	        Properties p = new Properties();
		HashMap op_exp = parseAttributes(resourceid,attributes,p);
		this.tablesEntry(op_exp,ht,attributes,resourceid,p);
	}
	
	/**
	 * Looks up attribute definitions by the base type id, but still stores the values under
	 * resourceid.
	 */
	public void insertAttributes(int resourceid,char delimiter,HashMap ht,int baseid){
	        ArrayList attributes = new ArrayList();
	        Properties p = new Properties();
		HashMap op_exp = parseAttributes(baseid,attributes,p);
		this.tablesEntry(op_exp,ht,attributes,resourceid,p);
	}
		
	/**
	 * Stores the parsed key/value pairs in ht for each attribute configured in op_exp/att_mapper.
	 * It first handles the special keys script_availability, script_message, script_responsetime
	 * and custom_dc_error_message/code, which change exit codes, message, response time and the
	 * custom error list. Numeric attributes go to the scalar numeric table with thresholds
	 * applied; the rest go to the scalar string table with pattern matching.
	 */
	public void tablesEntry(HashMap op_exp,HashMap ht,ArrayList attributes,int resourceid,Properties att_mapper){
		                
            String dc_error_message = "Successful";
            String dc_error_code = "information";

            AMConnectionPool.getInstance();
		// Only logs whether the counts of configured attributes and parsed keys match.
		if(op_exp.size()==ht.size())
            AMLog.warning( "Both the expected output and the produced output are same in number for resource "+resourceid);
		else
		AMLog.debug("Both the expected output and the produced output are different in number for resource "+resourceid);
		double scriptresponsetime = 0.0;
		// script_availability becomes the exit code, so the script can report 0 for up.
		// scriptmessage makes alertGeneration use message as the error text.
		if( (ht.get("script_availability") != null )){
			scriptmessage = true;
			try{
			this.exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")));
			exit_code1=exit_code;
			}catch(Exception ex){
				ex.printStackTrace();
			}
           // For types not marked amcreated, a default message naming the reported availability is
           // built. script_message replaces it when present.
           if(!amcreated.equals("YES")){
				this.message = FormatUtil.getString("am.webclient.scriptavail.value")+" "+this.exit_code1;
           }
			if( (ht.get("script_message") != null) ){
				this.message = (String)ht.get("script_message");
			}	
		}		
			// script_responsetime replaces the measured response time.
			if( (ht.get("script_responsetime") != null)){
				
				try{
	   				this.responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")));
	   				}catch(Exception ex1){
					ex1.printStackTrace();
				}	
			}
			// Message and code are added in this order, so getData reads the message at index 0
			// and the code at index 1.
			if( (ht.get("custom_dc_error_message") != null)){
                            custom_errors.add(ht.get("custom_dc_error_message"));
			}
			if( (ht.get("custom_dc_error_code") != null)){
                            custom_errors.add(ht.get("custom_dc_error_code"));
					
			}
			// Every configured attribute gets a row each poll, even when the output lacks it.
			for( int i = 0;i<attributes.size();i++ ){
				String query = null;
				int temp = -1;
                try{
                    // An attribute without a known id is written with id -1.
                    String props_val = att_mapper.getProperty(((String)attributes.get(i)));
                    if(props_val!=null){
                        try{
                            temp = Integer.parseInt(props_val);
                   		}catch(Exception exc){
							System.out.println("There is no required attributeid");
						}
                   	}else{
                   		System.out.println("There is no required attributeid");
				   	}
		   	// Example: ht {"cpu":"45"} with numeric attribute cpu of id 20010 inserts (resid,
		   	// 20010, 45.0, 45.0, collectiontime) and checks thresholds.
		   	if( String.valueOf(op_exp.get( attributes.get(i) )).trim().equalsIgnoreCase("numeric")){
						String temporary = null;
				   		double value = -1;
				   		// A missing, empty or non-numeric value is written as SQL NULL, because
				   		// the null temporary is concatenated as the text null.
				   		if( ( ht.get(attributes.get(i)) != null ) && ( !ht.get(attributes.get(i)).equals("") )){             		
				     		try{
				   	    	    		value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
				   			// Values of keys ending in ".response_time" are summed. QENGINE
				   			// monitors use the total as response time.
				   			if(((String)attributes.get(i)).endsWith(".response_time")){
				   				scriptresponsetime = scriptresponsetime + value;
				   			}
					    		query = "insert into "+scalar_numeric+" values("+resourceid+","+temp+","+value+","+value+","+collectiontime+")";
                                if(Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid)))
					    		thresholdobj.applyThreshold(resourceid,temp,value,collectiontime);
				    	}catch(NumberFormatException nfe){
				     		query = "insert into "+scalar_numeric+" values("+resourceid+","+temp+","+temporary+","+temporary+","+collectiontime+")";
				     		System.out.println("The query====>"+query);
				     	}
				    }else{	
				    	query = "insert into "+scalar_numeric+" values("+resourceid+","+temp+","+temporary+","+temporary+","+collectiontime+")";
				    }		
				   	AMConnectionPool.executeUpdateStmt(query);
				}else{
				   		// String values are bound as parameters. A missing value is stored as
				   		// null, and pattern matching runs only when a value and a threshold exist.
				   		query = "insert into "+scalar_string+" values(?,?,?,?)";
				   		PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
                        String message="";
                        if((ht.get(attributes.get(i))!=null)&& Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid)) ){
				   			thresholdobj.applyPatternMatcher(resourceid,temp,(String)ht.get(attributes.get(i)),collectiontime,message);
				    	}  	
				    			ps.setInt(1,resourceid);
							ps.setInt(2,temp);
							ps.setString(3,(String)ht.get(attributes.get(i)));                                                       
							ps.setLong(4,collectiontime);
				   		try{
				   			ps.executeUpdate();
							}catch(Exception ex){
								ex.printStackTrace();
							}
							ps.close();
				   }	   	
				}catch (SQLException sqlexc){
				   sqlexc.printStackTrace();
				}	
			}
			// Only QENGINE monitors take the summed per-step response times, even when that sum is
			// 0.
			if(healthid==4301){	
				responseTime=scriptresponsetime;
            }
        	}	
        	
	/**
	 * Loads the attributes mapped to resourceid. Each name is added to attributes, the name →
	 * "numeric"/"string" map is returned, and name → attribute id is put into p. TYPE "0" is
	 * numeric and every other type is treated as string. On a query error the maps hold whatever
	 * was read so far.
	 */
	public static HashMap parseAttributes(int resourceid,ArrayList attributes,Properties p){
		HashMap toreturn = new HashMap();
		String query = new String("select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+"  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID");
	   	AMConnectionPool.getInstance();
	   	ResultSet rs = null;
	   	try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while( rs.next() ){
				String att = rs.getString(2);
				String type = rs.getString(4);
				// Attribute order in the list follows the query result, and tablesEntry writes
				// rows in that order.
				if( type.equals("0") )
					type = "numeric";
				else 
					type = "string";
                                attributes.add(att);
				toreturn.put(att,type);
			   	p.setProperty(rs.getString(2),rs.getString(1));
			}
	   	}catch(Exception exc){
	   		System.out.println("Excpetion in getting the attributes for the resource -->"+resourceid);
	   		exc.printStackTrace();
		   	return toreturn;
		}finally{
                    closeResultSet(rs);
                }
        return toreturn;
        }
   
     	/**
     	 * Parses lines of the form "name<delimiter>type" into a name → type map and fills
     	 * attributes with the names in order. A line with only one token is skipped. A type of
     	 * "null" becomes "". attributes must have at least one slot per valid line; an overflow is
     	 * caught and printed.
     	 */
     	public static HashMap parseString(String output,char delimiter,String[] attributes){
		HashMap toreturn = new HashMap();
		StringTokenizer st = new StringTokenizer(output,"\n");
		int i = 0;
		while( st.hasMoreTokens() ){
			String nextString = st.nextToken();
			try{
			StringTokenizer st1 = new StringTokenizer(nextString,String.valueOf(delimiter));
			// If the type token is missing, nextToken throws before the name is stored, so the
			// line adds nothing.
			String att = st1.nextToken();
			String type = st1.nextToken();
			if((type == null)||(type.equals("null")))
				type = "";
            attributes[i++] = att;
			toreturn.put(att,type);
	  		}catch(Exception exc){
        		exc.printStackTrace();
        	}
        }
        return toreturn;
    }
    
 // returns the number of occurances of character in the string   
	public static int char_occurance(String arguements,char delimiter){
		
		// Returns -1 for a blank string. Otherwise it counts delimiter characters, except that a
		// run of newlines counts once. For example, "a,b,,c" with ',' gives 3 and "a\n\nb" with
		// '\n' gives 1.
		int count = 0;
		if( arguements.trim().equals("") )
  			return -1;
  		// Other delimiters count every occurrence.
  		if(delimiter != '\n'){	
	  		for( int j = 0;j<arguements.length();j++ )
	   		if( arguements.charAt(j) == delimiter )
	   			count++;
	   	}
	   	else{	
	   		// For newlines, a character equal to the previous one is not counted again.
	   		for( int j = 0;j<arguements.length();j++ ){		
		  		if( j != 0 ){
		   			if( arguements.charAt(j) == delimiter && arguements.charAt(j-1) == delimiter )
						;
		   			else if(arguements.charAt(j) == delimiter)
			 			count++;   			   			
				
		   		}	
		   		else{
		   		if( arguements.charAt(j) == delimiter )
		   			count++;
		   		}	
			}	
		}
		return count;
	}
	
 //parses the given arguments into an array list 	      
	public ArrayList parseArg( String s ){
		
	    // Splits on spaces outside double quotes and drops the quote characters. For example, a "b
	    // c" d gives [a, b c, d]. The appended space flushes the last token. Two spaces in a row
	    // yield an empty element, an empty string yields [""], and a null argument becomes the
	    // text "null".
	    s = s+" ";
		int length = s.length();
		boolean odd = true;
		String temp = "";
		ArrayList list = new ArrayList();
		
		for(int i = 0 ; i < length ; i++ ){
			char c = s.charAt(i);
			// Inside quotes (odd false), spaces are kept as part of the current token.
			if((c!=' ') && (c!='"')){
				temp=temp+c;
			}else if(c==' '){
		    if(odd){
				list.add(temp.trim());
				temp = "";
		    	}else{
				  temp = temp+c;
				}
			}else if(c=='"'){
				// Each quote toggles quoted mode, so an unmatched quote keeps the rest of the
				// string in one token.
				odd = !odd;
			}
		}
		System.out.println(list);
    	return list;
  	} 
  	
  	/**
  	 * Splits arguements at the delimiter into an array sized by char_occurance + 1. Empty fields
  	 * are skipped by StringTokenizer, so trailing slots can remain null. For example, "a,,b" with
  	 * ',' gives [a, b, null]. It returns null for null or empty input.
  	 */
  	public static String[] parseArguements(String arguements,char delimiter){
 
  		String[] ret_arr = null;
  		int i = 0;
  		if( ( arguements != null ) && ( !arguements.equals("") ) ){
			ArrayList temp_arr = new ArrayList();
			// For newline delimiters the count collapses blank lines, which matches
			// StringTokenizer skipping them.
			int delim_count = char_occurance(arguements,delimiter);
			ret_arr = new String[delim_count+1];
			StringTokenizer st = new StringTokenizer(arguements,String.valueOf(delimiter));
			while( st.hasMoreTokens() )
			ret_arr[i++] = st.nextToken();
		}
  		return ret_arr;
  	}
  	
 	
 }
