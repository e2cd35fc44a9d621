/*
 * Runs one scheduled data-collection pass for a single key-value monitor and then queues the next
 * pass of the same object. The constructors record the monitor and query the database twice: once
 * for whether it maps to a remote agent, and once for whether it is an EUM parent, which forces
 * the collector class to eumParentDc. Each run, unless disabled, reads the monitor's inputs by
 * type through getWMIInput, getFileInput, getVCenterInput or getScriptInput. An unmanaged or
 * under-maintenance monitor is then only rescheduled; any other monitor's inputs go to the
 * matching collector, with rescheduling in a finally block. reSchedule picks a named Scheduler and
 * queues this object at now plus the poll interval, falling back to 300 seconds, and queues
 * nothing once setActive(false) has been called.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMFileDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMMonitorInf;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMWMIPerfDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance is the task given to Scheduler.scheduleTask, so the scheduler later calls run on
 * it, and run queues the same object again; this keeps one chain of runs per collector.
 */
public class AM_KeyValueDataCollector implements Runnable {

    /**
     * Placed into the WHERE clause of each lookup query and parsed with Integer.parseInt when
     * errors are recorded, so it is expected to hold a numeric id.
     */
    private String resourceid = null;
    private String resourcename  = null;
    protected Scheduler  schedular = null;
    /**
     * Selects the input method, the collector, the availability id and, for one value, the
     * scheduler; run calls equals on it directly, so it must not be null.
     */
    private String type = null;
    /**
     * Defaults to the empty string so the equals tests in run work when the first constructor is
     * used; a value of Script Monitor sends a monitor of any type to the script branch.
     */
    private String baseType = "";
    /**
     * Passed to the script collector as the string baseid; stays -1 when the first constructor is
     * used.
     */
    private int baseid = -1;
    /**
     * Forwarded unchanged to the script collector under attids_prop; null when the first
     * constructor is used.
     */
    private Properties p = null;
    /**
     * Forwarded as dcclass to the script collector; every constructor replaces it with eumParentDc
     * when the resource is an EUM parent.
     */
    private String dcclass = "";
    /**
     * When YES, getScriptInput loads the arguments as Properties from NewMonitorUtil, and run
     * picks ConfDataCollector unless the type is QueryMonitor; any other value keeps the raw
     * argument string.
     */
    private String amcreated = "NO";
    private String dctype = "";
    /**
     * The time of this collector's next run. Each path writes it just before passing it to
     * scheduleTask; a field shared by all collectors let one collector's run be scheduled at the
     * time another had just set.
     */
    private long datacollectiontime=0;
    private boolean enabled = true;
    private static Log log = LogFactory.getLog("DataCollection.script");
    /**
     * Read by both reSchedule methods; once false they queue nothing, though a run already queued
     * still executes.
     */
    private boolean active = true;
    /**
     * Fixed at construction by getAgentMon; when true, run does not reschedule after a collection
     * pass.
     */
    private boolean isAgentMon=false;
	   /**
	    * Fixed at construction by isEUMParent(resourceid); when true, the collector class is
	    * forced to eumParentDc.
	    */
	   public boolean isEUMParent=false;
   
	   /**
	    * Class name substituted for dcclass whenever the resource has a row as PARENTID in
	    * AM_EUM_PARENTCHILD_MAPPING.
	    */
	   public static String eumParentDc="com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector";




    /**
     * Each constructor runs two database queries, one per mapping table; a failed query only
     * prints its stack trace and leaves the flag false.
     */
    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type){
        this.resourceid = resourceid;
        this.resourcename = resourcename;
        this.type = type;
        isAgentMon = getAgentMon(resourceid);
        isEUMParent=isEUMParent(resourceid);
		   
		   if(isEUMParent)
			   this.dcclass=eumParentDc;
		
    }


    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type, String baseType, int baseid, Properties p){
        this.resourceid = resourceid;
        this.resourcename = resourcename;
        this.type = type;
        this.baseType = baseType;
        this.baseid = baseid;
        this.p = p;
        isAgentMon = getAgentMon(resourceid);
        isEUMParent=isEUMParent(resourceid);
		   
		   if(isEUMParent)
			   this.dcclass=eumParentDc;
		   
		   
        
    }

    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type, String baseType, int baseid, Properties p, String amcreated, String dcclass, String dctype){
        this.resourceid = resourceid;
        this.resourcename = resourcename;
        this.type = type;
        this.baseType = baseType;
        this.baseid = baseid;
        this.p = p;
        this.amcreated = amcreated;
        this.dcclass = dcclass;
        this.dctype = dctype;
        isAgentMon = getAgentMon(resourceid);
        isEUMParent=isEUMParent(resourceid);
		   
		   // The override comes after the dcclass argument is assigned, so it wins over any class
		   // the caller passed.
		   if(isEUMParent)
			   this.dcclass=eumParentDc;
		
    }

    /**
     * As the constructor above, for a monitor whose AM_ManagedObject DCSTARTED state is dcStarted.
     */
    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type, String baseType, int baseid, Properties p, String amcreated, String dcclass, String dctype, int dcStarted){
        // Delegating keeps the two database checks and the override in one place; the field
        // initializer that sets dcStarted to 2 runs inside the delegated constructor, so the
        // assignment below is the value kept.
        this(resourceid, resourcename, type, baseType, baseid, p, amcreated, dcclass, dctype);
        this.dcStarted = dcStarted;
    }

    /**
     * Forwarded to the script collector as dcstarted; stays 2 unless the last constructor or
     * setDCStarted changes it.
     */
    private int dcStarted = 2;
    // Start time of the latest run; 0 before the first.
    private volatile long startedTime = 0;
    // Set for monitors that run on the "Prometheus" scheduler.
    private boolean prometheusSupported = false;

    public void setDCStarted(int dcStarted){
        this.dcStarted = dcStarted;
    }

    /**
     * True once a collection run has started.
     */
    public boolean getDCStatus(){
        return startedTime > 0;
    }

    public long getStartedTime(){
        return startedTime;
    }

    public boolean isPrometheusSupportedMonitor(){
        return prometheusSupported;
    }

    public void setPrometheusSupported(boolean prometheusSupported){
        this.prometheusSupported = prometheusSupported;
    }

    /**
     * Schedules the next run at nextCollectionTime, or after pollinterval seconds when it is 0 or
     * less.
     */
    public void reSchedule(String pollinterval, long nextCollectionTime){
        // Falls back when no explicit time is given or the collector is inactive; in the inactive
        // case the fallback queues nothing either. For example, nextCollectionTime 0 with
        // pollinterval 60 queues a run at now plus 60000 ms.
        if(nextCollectionTime <= 0 || !isActive()){
            reSchedule(pollinterval);
            return;
        }
        // The Prometheus scheduler takes precedence over the type check, matching the choice in
        // reSchedule(String); otherwise the type decides between the two other named schedulers.
        schedular = Scheduler.getScheduler(prometheusSupported ? "Prometheus" : "WebsphereMQ".equals(type) ? "MQSeries" : "KeyValue_Monitor");
        datacollectiontime = nextCollectionTime;
        // Queued at the absolute time given, whereas the fallback adds the interval to the current
        // time.
        schedular.scheduleTask(this,datacollectiontime);
    }

    public static void setSchedular(Scheduler tmpscheduler){
    }

    /**
     * Records the start time and gathers inputs by type, then masks and logs them before taking
     * one of three paths: unmanaged, under maintenance, or collection. The first two queue the
     * next run directly; the collection path does so in its finally block unless the monitor is
     * agent-mapped.
     */
    public void run(){

        //Check whether the poller is enabled or not
        if(isEnabled()){
        }
        else{
            // A disabled collector returns before queuing another run, which ends its chain of
            // scheduled runs; startedTime is left unchanged.
            return;
        }
        // Set before any lookup, so getDCStatus turns true and getStartedTime moves even for runs
        // that only reschedule.
        startedTime = System.currentTimeMillis();



        // Default id handed to underMaintenance; some input branches below replace it for their
        // type, so plain script monitors and ResourcePool keep 2200.
        int availabilityID = 2200;
        HashMap arguement = new HashMap();

        Hashtable wmiargument = null;
        Hashtable vcenterArguments=null; 

        // A failure while reading inputs is printed and leaves arguement as far as it was filled,
        // so the later paths work with whatever pollinterval it holds, or none.
        try{
            // getWMIInput returns the nested class tables under wmidata and the credentials as
            // Properties under hostuserdetails; both are copied into arguement together with the
            // interval string.
            if(type.equals("Generic WMI")){
                wmiargument =getWMIInput();
                Hashtable wmidata = (Hashtable)wmiargument.get("wmidata");
                Properties hostuserdetails = (Properties)wmiargument.get("hostuserdetails");
                arguement.put("hostuserdetails",hostuserdetails);
                arguement.put("wmidata",wmidata);
                arguement.put("resourceid",resourceid);
                arguement.put("pollinterval",(String)wmiargument.get("pollinterval"));
                availabilityID = 7101;

            }else if(type.equals("file") || type.equals("directory")){
                // The file map replaces arguement whole; its pollinterval is an Integer rather
                // than a string, which String.valueOf handles in the later parses.
                arguement = getFileInput();
                if(type.equals("file")) {
                    availabilityID = 6008;
                }
                if(type.equals("directory")) {
                    availabilityID = 6000;
                }
            }
			else if("vcenter".equals(type)){
				   // An empty table comes back when AM_VCENTER_ARGS has no row for the resource;
				   // the HOSTNAME check then leaves arguement empty.
				   vcenterArguments = getVCenterInput(); 
				
				   if(vcenterArguments.get("HOSTNAME")!=null){

					arguement.put("HOSTNAME", (String) vcenterArguments.get("HOSTNAME"));

					arguement.put("PORT", (Integer) vcenterArguments.get("PORT"));

					arguement.put("USERNAME", (String) vcenterArguments.get("USERNAME"));

					arguement.put("PASSWORD", (String) vcenterArguments.get("PASSWORD"));

					// Stored as an Integer under pollinterval; the collection branch casts it back
					// to Integer, so it has to keep that type.
					arguement.put("pollinterval", (Integer) vcenterArguments.get("POLLINGINTERVAL"));

				   }
				availabilityID=17;
			}
			 else {
                // Every other type, including QENGINE and ResourcePool, takes its inputs from
                // AM_ScriptArgs.
                arguement = getScriptInput();
                 if (baseType != null && !baseType.equals("") && baseType.equals("Script Monitor")) {
                 }
                if(type.equals("QENGINE")) {
                    availabilityID = 4300;
                }
            }
            // Credentials are masked before the arguments are logged
            HashMap logArgs = new HashMap(arguement);
            // Only the logged copy is masked; arguement keeps the real values the collectors need.
            if(logArgs.containsKey("password")) {
                logArgs.put("password", "*****");
            }
            if(logArgs.containsKey("PASSWORD")) {
                logArgs.put("PASSWORD", "*****");
            }
            // The credentials Properties is dropped from the logged copy, since its password entry
            // would otherwise be printed.
            logArgs.remove("hostuserdetails");
            log.info("Executing "+logArgs);
        }catch(Exception e){e.printStackTrace();}

        // An unmanaged monitor is not collected; it only queues its next run and, for file,
        // directory and script monitors, records an information message covering the skipped
        // interval.
        if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))){
            try{
                // 5 seconds when no interval is known; for example, pollinterval 120 gives a next
                // run at now plus 120000 ms.
                int polling = 5;
                if(arguement.get("pollinterval") != null && !"".equals(String.valueOf(arguement.get("pollinterval")))){
                    polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));}
                long dcStartTime = System.currentTimeMillis();
                    datacollectiontime = dcStartTime +  (polling * 1000);
                    // Only two schedulers are used here; the Prometheus scheduler that reSchedule
                    // can choose is not consulted on this path.
                    if("WebsphereMQ".equals(type)){
                      AMLog.info("Using WebsphereMQ schedular.....:unmanage");
                      schedular = Scheduler.getScheduler("MQSeries");
                    }else{
                        schedular = Scheduler.getScheduler("KeyValue_Monitor");
                    }
                    schedular.scheduleTask(this,datacollectiontime);
                    if(type.equals("file") || type.equals("directory") || type.equals("Script Monitor")) {
                        // Records the unmanaged state with the start time and the planned next
                        // run, so the skipped interval is visible.
                        Constants.updateErrors(Integer.parseInt(resourceid), "information",
                                "am.datacollection.unmanaged", dcStartTime, datacollectiontime, -1, dcStartTime);
                    }
            }catch(Exception e){e.printStackTrace();}
            // Returning skips both the maintenance check and collection for this pass.
            return;
        }

        // Maintenance is checked with the type-specific availability id against the current time.
        if(DataCollectionControllerUtil.underMaintenance(resourceid,availabilityID,System.currentTimeMillis())){
            try{
                int polling = 300;
                // The default here is 300 seconds, not the 5 of the unmanaged path; a missing
                // interval becomes the text null, whose NumberFormatException keeps that default.
                try{ polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval"))); }catch(NumberFormatException nfe){}
                long dcStartTime = System.currentTimeMillis();
                    datacollectiontime = dcStartTime +  (polling * 1000);
                    if("WebsphereMQ".equals(type)){
                      AMLog.info("Using WebsphereMQ schedular.....: undermaintenance");
                      schedular = Scheduler.getScheduler("MQSeries");
                    }else{
                        schedular = Scheduler.getScheduler("KeyValue_Monitor");
                    }
                    schedular.scheduleTask(this,datacollectiontime);
                    if(type.equals("file") || type.equals("directory") || type.equals("Script Monitor")) {
                        Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.maintenance",
                                dcStartTime, datacollectiontime, -1, dcStartTime);
                    }

            }catch(Exception e){e.printStackTrace();}

        }
        else{

                AMMonitorInf ami = null;
                HashMap hm = new HashMap();
                hm.put("resourceid",resourceid);
                hm.put("resourcename",resourcename);
                hm.put("type",type);
                hm.put("baseType", baseType);

                try{
                    long time1;
                    // Covers the script and QENGINE types and any monitor whose base type is
                    // Script Monitor.
                    if(type.equals("Script Monitor") || type.equals("QENGINE") || baseType.equals("Script Monitor"))
                    {
                      // A monitor type of the conf framework (AMCREATED 'YES') is collected into its
                      // own tables by ConfDataCollector; script and query monitors by the script
                      // collector.
                      ami = ("YES".equals(amcreated) && !"QueryMonitor".equals(type)) ? new ConfDataCollector() : new AMScriptDataCollector();
            		    // These extra keys reach only the script-type collectors; the other
            		    // branches get arguement as their input method built it.
            		    arguement.put("baseid",String.valueOf(baseid));
            		    arguement.put("attids_prop",p);
            		    arguement.put("amcreated",amcreated);
            		    arguement.put("dcclass",dcclass);
            		    arguement.put("dctype",dctype);
            		    arguement.put("dcstarted",dcStarted);

                        // Runs after getScriptInput has stored the arguments, so for AMCREATED YES
                        // monitors the Properties gain their alias keys before getData reads them.
                        arguement = getAliasProps(arguement, arguement.get("type") + "");
                        ami.getData(arguement);
                        // An unparsable or missing interval throws here, but the finally block
                        // still reschedules, falling back to 300 seconds.
                        int polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                        datacollectiontime = System.currentTimeMillis() +  (polling * 1000);
                    }
                    else if(type.equals("Generic WMI")){

                      ami = new AMWMIPerfDataCollector();
                      int polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));

                      // Timing covers getData only and is printed in whole seconds, so a pass
                      // shorter than one second reports 0.
                      time1 = System.currentTimeMillis();
                  	  System.out.println("DataCollection started for WMI Monitor "+resourcename);
                      ami.getData(arguement);
                      long time2 = System.currentTimeMillis()-time1;
                      System.out.println("DataCollection completed for WMI Monitor "+resourcename + " and Time taken to monitor is : " + (time2/1000) + " seconds");
                      datacollectiontime = System.currentTimeMillis() + (polling*1000);
                    }
                    else if(type.equals("file") || type.equals("directory"))
                    {
                      ami= new AMFileDataCollector();
                      ami.getData(arguement);
                      int poll_int=Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
                      datacollectiontime = System.currentTimeMillis()+(poll_int*1000);
                    }
 		    else if("vcenter".equals(type)){

				// The poller class is loaded by name and instantiated fresh on each run, so no
				// poller object survives between runs.
				String vCenterDataCollector = "com.calvodex.appmanager.vservers.vmware.AMVCenterPoller";

				MGMoPollerInf obj1 = (MGMoPollerInf) Class.forName(vCenterDataCollector).newInstance();

				obj1.setResID(resourceid);

				if(arguement != null){
					obj1.initiateDC(arguement);   
				}

				// Unboxing fails with a NullPointerException when getVCenterInput found no row,
				// since pollinterval was never put; the catch prints it and the finally block
				// reschedules after 300 seconds.
				int poll_int = (Integer) arguement.get("pollinterval");

				// The long literal makes the product long before it is added to the current time.
				datacollectiontime = System.currentTimeMillis() + poll_int * 1000l;
    
			}
			else if("ResourcePool".equals(type)){
				// A Xen resource pool (monitor group of GROUPTYPE 1013), polled by name as vCenter is.
				MGMoPollerInf pool = (MGMoPollerInf) Class.forName("com.calvodex.appmanager.xen.xenserver.datacollector.AMXenResourcePoolDC").newInstance();
				// This branch sets no next time of its own; the finally block derives it from the
				// pollinterval already in arguement.
				pool.setResID(resourceid);
				pool.initiateDC(arguement);
			}


                }catch(Exception e){e.printStackTrace();
                }catch(Error e){
                    // Errors as well as exceptions are caught here, so a linkage or memory error
                    // still reaches the finally block and the monitor is rescheduled.
                    Constants.logDiagnosticInfo("AM_KeyValueDataCollector DCError Resource "+resourcename+" ErrorMsg"+e.getMessage());
                    e.printStackTrace();}
                finally
                {
                    // Agent-mapped monitors are left unscheduled here; for all others, the time
                    // any branch set is replaced by the one reSchedule computes from pollinterval.
                    if(!isAgentMonitor()){
                         try{
                        // A missing interval arrives as the text null, which reSchedule itself
                        // turns into a 300 second delay; the outer catch retries with 300 only if
                        // reSchedule throws.
                        reSchedule(String.valueOf(arguement.get("pollinterval")));
                        }catch(Exception e){reSchedule("300");}
                    }

                }
           }

         }

    /**
     * Queues the next run at now plus pollinterval seconds, on a scheduler chosen first by
     * prometheusSupported and then by type. For example, 60 gives now plus 60000 ms, while a value
     * such as null or 1.5 fails to parse and gives now plus 300000 ms.
     */
    public void reSchedule(String pollinterval){
        AMLog.debug(type+" [ AM_KeyValueDataCollector ] [ ReScheduling.........]");
        // An inactive collector is not queued, so setActive(false) ends its chain after the
        // current run.
        if(isActive()) {
            if(prometheusSupported){
                schedular = Scheduler.getScheduler("Prometheus");
            }
            else if("WebsphereMQ".equals(type)){
              AMLog.info("Using WebsphereMQ schedular.....:reschedule");
              schedular = Scheduler.getScheduler("MQSeries");
            }
            else{
                schedular = Scheduler.getScheduler("KeyValue_Monitor");
            }
            try{
                int polling = Integer.parseInt(pollinterval);
                datacollectiontime = System.currentTimeMillis() +  (polling * 1000);
            }catch(Exception exc){
                datacollectiontime = System.currentTimeMillis() +  ((long)(300000));
            }

            schedular.scheduleTask(this,datacollectiontime);
        }
    }

    /**
     * True when AM_RESOURCE_AGENT_MAPPING holds a row for the resource whose agent differs from
     * the distributed start resource id; one row is enough.
     */
    public boolean getAgentMon(String resid){
		    AMConnectionPool acp = AMConnectionPool.getInstance();
            ResultSet rs = null;
            String query = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+" and AGENTID!="+EnterpriseUtil.getDistributedStartResourceId();

            try{
                rs = acp.executeQueryStmt(query);
                if(rs.next())
                {
                    System.out.println("[ Resourceid : "+resid+" - run on AGENT ] [ Going to execute ] ");
                    return true;
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {
                try {
                    // When the query itself failed, rs is still null and the resulting
                    // NullPointerException is swallowed here, leaving the result false.
                    rs.close();
                }
                catch (Exception ex) {}
            }

        return false;
    }
	 /**
	  * True when the resource appears as PARENTID in AM_EUM_PARENTCHILD_MAPPING; a failed query
	  * gives false the same way getAgentMon does.
	  */
	 public boolean isEUMParent(String resid){
			
		        AMConnectionPool acp = AMConnectionPool.getInstance();
		        ResultSet rs = null;
		        String query = "select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resid;
		                
		        try{
		            rs = acp.executeQueryStmt(query);
		            if(rs.next())
		            {
		                System.out.println("[ Resourceid : "+resid+" - is EUM Parent Monitoring ] ");
		                return true;
		            }
		        }
		        catch(Exception e){
		            e.printStackTrace();
		        }
		        finally {
		            try {
		                rs.close();
		            }
		            catch (Exception ex) {}
		        }

		    return false;
		}
 
	 




      /**
       * For each argument definition of the type that has an Alias, copies the value stored under
       * its Name to the alias key as well. For example, Name port and Alias sshport with port=22
       * leave both port and sshport at 22. It acts only when arguements holds a Properties, which
       * getScriptInput stores for AMCREATED YES monitors; a string argument list is returned
       * untouched.
       */
      public HashMap getAliasProps(HashMap arg, String type)
      {
          try {
            System.out.println("TYPE: " + type);
            String className = arg.get("arguements") != null ? arg.get("arguements").getClass().getName() : "";
            if (arg.get("arguements") != null && className.equals("java.util.Properties"))
            {
                Properties args = (Properties) arg.get("arguements");
                // The definitions come from ConfMonitorConfiguration for the given type; a null
                // list means no alias is copied.
                ArrayList argumentlist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
                if (argumentlist != null) {
                    for (int i = 0; i < argumentlist.size(); i++) {
                        Properties argsmap = (Properties) argumentlist.get(i);
                        if (argsmap.containsKey("Alias"))
                        {
                            String aKey = (String) argsmap.get("Alias");
                            String  rKey = (String) argsmap.get("Name");
                            String  aVal = (String)args.get(rKey);
                            // If the named argument has no value, Properties, being a Hashtable,
                            // rejects the null; the catch below then abandons the remaining
                            // aliases and keeps those already copied.
                            args.put(aKey,aVal);
                        }
                    }
                }
                // The same Properties object was changed in place, so this put restates the entry
                // it already holds.
                arg.put("arguements", args);
            }
          }
          catch (Exception e) {
              e.printStackTrace();
          }
        return arg;
      }

    public boolean isAgentMonitor(){
        return isAgentMon;
    }

    /**
     * Builds the file or directory collector input from AM_ManagedObject joined with AM_FILEDIR;
     * an empty map comes back when no row matches, and a partly filled one when a read fails
     * midway.
     */
    public HashMap getFileInput(){
        AMConnectionPool acp = AMConnectionPool.getInstance();
        HashMap toreturn = new HashMap();
        String query = "select MTYPE,FILE_DIR,POLLINTERVAL,SERVERSITE,CONTENT,TIMEOUT,CONCHECK_MONALERT,CONCHECK_RULETYPE,FILECHECKTYPE,FILEDIRAGE_MONALERT,FILEDIRAGE_FILECHANGESTATUS,FILEDIRAGE_TIMELIMIT,FILEDIRAGE_TIMEUNIT,SUBDIRECTORYCHK,DISPLAYNAME from AM_ManagedObject,AM_FILEDIR where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_FILEDIR.RESOURCEID="+resourceid+" and AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID";

        ResultSet rs = null;
        try{
            rs =acp.executeQueryStmt(query);
            if(rs.next()){
                toreturn.put("resourceid",resourceid);
                toreturn.put("displayname",rs.getString("DISPLAYNAME"));
                toreturn.put("type",type);
                String mtype = rs.getString("MTYPE");
                toreturn.put("mtype",mtype);
                // Stored as an Integer, unlike the string interval that getScriptInput returns.
                toreturn.put("pollinterval",rs.getInt("POLLINTERVAL"));
                String filepath = rs.getString("FILE_DIR");
                if(mtype.equals("directory"))
                 toreturn.put("filename_path", filepath);
                else
                 toreturn.put("filename_path", filepath);
                // Content-check settings are added only when a non-empty CONTENT is stored.
                if(rs.getString("CONTENT") != null && !rs.getString("CONTENT").equals("")){
                    toreturn.put("content",rs.getString("CONTENT"));
                    toreturn.put("MonStatus",rs.getInt("CONCHECK_MONALERT"));
                    toreturn.put("RuleType",rs.getString("CONCHECK_RULETYPE"));
                    toreturn.put("fCheckType",rs.getInt("FILECHECKTYPE"));
                }
                // An age alert value of -1 leaves out all four age keys.
                if(rs.getInt("FILEDIRAGE_MONALERT") != -1){
                    toreturn.put("FileDirAge_MonStatus",rs.getInt("FILEDIRAGE_MONALERT"));
                    toreturn.put("FileDirAge_ChangeType",rs.getInt("FILEDIRAGE_FILECHANGESTATUS"));
                    toreturn.put("FileDirAge_TimeLimit",rs.getInt("FILEDIRAGE_TIMELIMIT"));
                    toreturn.put("FileDirAge_TimeUnit",rs.getString("FILEDIRAGE_TIMEUNIT"));
                }
                toreturn.put("SubDirChk",rs.getInt("SUBDIRECTORYCHK"));

                toreturn.put("timeout",rs.getString("TIMEOUT"));
                // Looked up as serversite; JDBC matches column labels without regard to case.
                String serversite = rs.getString("serversite");
                toreturn.put("serversite",serversite);
                rs.close();
                // A null serversite throws here; the catch prints it and the map is returned
                // without host keys.
                if(serversite.equals("2")){
                    // Host details come from the script host table or from a managed host's
                    // HostDetails row, combined by UNION; only the first returned row is used.
                    String scripthostquery = "select shd.HOSTNAME,shd.USERNAME,"+DBQueryUtil.decode("shd.PASSWORD")+" as PASSWORD,shd.MODE,shd.PROMPT,shd.PORT  from  AM_SCRIPTHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where smap.SCRIPTID="+resourceid+" and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME,"+DBQueryUtil.decode("h.PASSWORD")+" as PASSWORD,inf.MODE,h.PROMPT,inf.TELNETPORT from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_SCRIPTHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID and smap.SCRIPTID="+resourceid;
                    AMLog.debug("scripthostquery :"+scripthostquery);
                    ResultSet hostdetails = acp.executeQueryStmt(scripthostquery);

                    if(hostdetails.next()){
                     // Host username password details
                     toreturn.put("hostname",hostdetails.getString("HOSTNAME"));
                     toreturn.put("username",hostdetails.getString("USERNAME"));
                     toreturn.put("password",hostdetails.getString("PASSWORD"));
                     toreturn.put("monitoringmode",hostdetails.getString("MODE"));
                     toreturn.put("port",hostdetails.getString("PORT"));
                     toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
                    }
                    try {
                        hostdetails.close();
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                }
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // rs was already closed once above; closing a JDBC result set again has no effect.
                rs.close();
                rs = null;
            }
            catch (Exception exc)
            {
                System.out.println("Exception in getting the Host Info for FSM");
            }
        }
        return toreturn;

    }
    /**
     * Reads the single AM_ScriptArgs row for the resource and, when serversite is 2, that host's
     * credentials. With no row the map is empty, and on the collection path its missing
     * pollinterval leads run to the 300 second fallback.
     */
    public HashMap getScriptInput(){
        AMConnectionPool acp = AMConnectionPool.getInstance();
        HashMap toreturn = new HashMap();
        String query = "select * from AM_ScriptArgs where resourceid="+resourceid;
        ResultSet rs = null;
        try{
            rs = acp.executeQueryStmt(query);
            if(rs.next()){
                toreturn.put("resourceid",resourceid);
                toreturn.put("type",type);
                toreturn.put("resourcename",resourcename);
                // Kept as the string from the database; run and reSchedule parse it with
                // Integer.parseInt.
                toreturn.put("pollinterval",rs.getString("pollinterval"));
                toreturn.put("scriptname",rs.getString("scriptname"));
                // The shape of arguements depends on this flag: Properties from NewMonitorUtil for
                // YES, the raw column text otherwise, and getAliasProps works only on the first.
                if(amcreated.equals("YES"))
                {
                    toreturn.put("arguements",NewMonitorUtil.getArgsasProps(type, resourceid));
                }
                else
                    toreturn.put("arguements",rs.getString("arguements"));
                toreturn.put("opfile",rs.getString("opfile"));  //NO I18N
		toreturn.put("opdelimiter",rs.getString("opdelimiter"));  //NO I18N
                toreturn.put("timeout",rs.getString("timeout"));  //NO I18N
                toreturn.put("mode",rs.getString("mode"));  //NO I18N
                toreturn.put("displayname",rs.getString("displayname"));  //NO I18N
                toreturn.put("exec_dir",rs.getString("executiondirectory"));  //NO I18N
                toreturn.put("serverpath",rs.getString("serverpath"));  //NO I18N

                String serversite = rs.getString("serversite");
                toreturn.put("serversite",serversite);  //NO I18N
                if(serversite.equals("2")){
                    // Remote hosts here come only from AM_SCRIPTHOSTDETAILS, unlike getFileInput,
                    // which also consults managed hosts.
                    String scripthostquery = "select AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME,"+DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD")+" as PASSWORD,AM_SCRIPTHOSTDETAILS.MODE,AM_SCRIPTHOSTDETAILS.PROMPT,AM_SCRIPTHOSTDETAILS.PORT  from  AM_SCRIPTHOST_MAPPER,AM_SCRIPTHOSTDETAILS where  AM_SCRIPTHOST_MAPPER.SCRIPTID="+resourceid+" and AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
                    ResultSet hostdetails = acp.executeQueryStmt(scripthostquery);

                    if(hostdetails.next()){
                     // Host username password details
                     toreturn.put("hostname",hostdetails.getString("HOSTNAME"));  //NO I18N
                     toreturn.put("username",hostdetails.getString("USERNAME"));  //NO I18N
                     toreturn.put("password",hostdetails.getString("PASSWORD"));  //NO I18N
                     toreturn.put("monitoringmode",hostdetails.getString("MODE"));  //NO I18N
                     toreturn.put("port",hostdetails.getString("PORT"));  //NO I18N
                     toreturn.put("commandprompt",hostdetails.getString("PROMPT"));  //NO I18N
                    }
                    try {
                        hostdetails.close();
                    }catch(Exception e)
                    {

                    }
                }
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally
        {
            try
            {
                rs.close();
                rs = null;
            }
            catch (Exception exc)
            {

            }
        }
        return toreturn;
    }


    public static boolean insertAttributes(HashMap arguement){
        for(int i=0;i<arguement.size();i++){

        }

        return true;
    }


    public boolean isActive() {
        return active;
    }

    public void setActive( boolean active ) {
        this.active = active;
    }


    /* Methods for enabling/disabling data collection and the corresponding getters and setters. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }//End of enabling/disabling of datacollection.

    /**
     * Builds WMI collection input: a table from class name to group id to attribute id to
     * attribute name, plus per-group health attribute ids and instance conditions, all under
     * wmidata. The host credentials go under hostuserdetails and the poll interval as a string.
     */
    public Hashtable getWMIInput(){
        AMConnectionPool acp= AMConnectionPool.getInstance();
        Hashtable toreturn = new Hashtable();
        Hashtable classes = new Hashtable();
        Hashtable conditions = new Hashtable();
        Hashtable attributes = new Hashtable();
        Hashtable healthids = new Hashtable();
        Hashtable instances = new Hashtable();
        Hashtable wmidata= new Hashtable();

        String storehost =  "";
        String storeclassname =  "";
        String storefiltercondition =  "";
        String storeattribute =  "";
        String storeattributeid = "";
        String storehealthid = "";
        String storeinstancecondition = "";

        Properties hostprops =new Properties();

        boolean classnamestatus = false;
        boolean conditionstatus = false;
        boolean attributestatus = false;
        boolean healthidStatus=false;
        boolean instancestatus = false;

        // Guest credentials and an empty host stand when AM_CAM_WMI_EXT_INFO has no row; the
        // interval returned is pollint, which defaults to 300 rather than this string's 5.
        String pollinterval="5";
        String hostname="";
        String username="guest";
        String password="guest";
        DataCollectionDBUtil dbutil = new DataCollectionDBUtil();
        String query="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid;
        ResultSet rs=null;
        ResultSet rs1=null;
        int pollint=300;
        try{
            // Columns of each row follow the SELECT order, so index 0 is the attribute id and
            // index 5 the health attribute id.
            ArrayList list = dbutil.getRows(query);
            if(list.size() > 0){
                for(int i=0;i <list.size();i++){
                    ArrayList singlerow = (ArrayList)list.get(i);
                    //Get the healthid
                    String healthid = (String)singlerow.get(5);
                    String classinstanceid = (String)singlerow.get(4);
                    String condition = (String)singlerow.get(3);
                    String classname = (String)singlerow.get(2);
                    String attribute = (String)singlerow.get(1);
                    String attributeid = (String)singlerow.get(0);
                    // The key scans act as containsKey: only the first health id and the first
                    // instance condition seen for a group id are kept.
                    Enumeration healthidkeys = healthids.keys();
                    healthidStatus = false;
                    while(healthidkeys.hasMoreElements()){
                        storehealthid=(String)healthidkeys.nextElement();
                        if(storehealthid.equals(classinstanceid)){
                          healthidStatus=true;
                          break;
                        }
                    }
                    if(!healthidStatus){
                     healthids.put(classinstanceid,healthid);
                    }
                    //Get the instance condition for the classinstanceid

                    Enumeration instancekeys = instances.keys();
                    instancestatus = false;
                    while(instancekeys.hasMoreElements()){
                       storeinstancecondition = (String)instancekeys.nextElement();
                       if(storeinstancecondition.equals(classinstanceid)){
                         instancestatus = true;
                         break;
                       }
                    }
                    if(!instancestatus){
                     instances.put(classinstanceid,condition);
                    }

                    // A new class creates both inner tables, and a known class with a new group id
                    // adds one attribute table under it.
                    Enumeration classkeys = classes.keys();
                    classnamestatus=false;
                    while(classkeys.hasMoreElements()){
                        storeclassname = (String)classkeys.nextElement();
                        if(storeclassname.equals(classname)){
                            classnamestatus = true;
                            conditions = (Hashtable)classes.get(storeclassname);
                            Enumeration conditionkeys = conditions.keys();
                            conditionstatus = false;
                            while(conditionkeys.hasMoreElements()){
                               storefiltercondition = (String)conditionkeys.nextElement();
                               if(storefiltercondition.equals(classinstanceid)){
                                 conditionstatus = true;
                                 attributes = (Hashtable)conditions.get(storefiltercondition);
                                 Enumeration attributekeys = attributes.keys();
                                 attributestatus = false;
                                 while(attributekeys.hasMoreElements()){
                                    storeattributeid = (String)attributekeys.nextElement();
                                    storeattribute=(String)attributes.get(storeattributeid);
                                    // Duplicates are judged by attribute name, not id; for
                                    // example, rows (a1, Load) then (a2, Load) for one group keep
                                    // only a1.
                                    if(storeattribute.equals(attribute)){
                                      attributestatus = true;
                                    }
                                 }
                                 if(!attributestatus){
                                    attributes.put(attributeid,attribute);
                                 }
                               }
                            }
                            if(!conditionstatus){
                              attributes= new Hashtable();
                              attributes.put(attributeid,attribute);
                              conditions.put(classinstanceid,attributes);
                            }
                        }
                    }
                    if(!classnamestatus){
                      attributes = new Hashtable();
                      conditions = new Hashtable();
                      attributes.put(attributeid,attribute);
                      conditions.put(classinstanceid,attributes);
                      classes.put(classname,conditions);
                    }
                }
            }
            wmidata.put("classes", classes);
            wmidata.put("healthids", healthids);
            wmidata.put("instances",instances);
            toreturn.put("wmidata",wmidata);
            // The interval and credentials come from the host linked through AM_CAM_WMI_EXT_INFO,
            // with the password decoded in SQL by DBQueryUtil.decode.
            String detailsQuery="select AM_CAM_WMI_EXT_INFO.POLLINTERVAL,AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME as USERNAME,"+DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD")+" as PASSWORD from AM_SCRIPTHOSTDETAILS,AM_CAM_WMI_EXT_INFO where AM_CAM_WMI_EXT_INFO.RESOURCEID="+resourceid+" and AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
            rs=acp.executeQueryStmt(detailsQuery);
            if(rs.next()){
               hostname=rs.getString("HOSTNAME");
               username=rs.getString("USERNAME");
               password=rs.getString("PASSWORD");
               try{
                    pollinterval=rs.getString("POLLINTERVAL");
                    // Trimmed before parsing; a null or non-numeric value falls back to 300
                    // seconds.
                    pollint=Integer.parseInt(pollinterval.trim());
                }catch(Exception ex){
                  pollint=300;
                }
            }else{
              System.out.println("WMI -problem in getting user host details from resource"+resourceid);
            }
            hostprops.setProperty("hostname",hostname);
            hostprops.setProperty("username",username);
            hostprops.setProperty("password",password);
            toreturn.put("hostuserdetails",hostprops);
            toreturn.put("pollinterval",String.valueOf(pollint));
        }catch(Exception ex){
          ex.printStackTrace();
        }finally{
          // Only the details result set is open here; the attribute rows were read as lists
          // through getRows.
          AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }



    public String getResourceName()
    {
            return resourcename;
    }



     /**

     * if its a new vcenter monitor, will get the vcenter properties for input

     */

    private Hashtable getVCenterInput()

    {

		    // Returns the connection fields keyed in upper case, with PORT and POLLINGINTERVAL as
		    // Integer; the table is empty when no row exists or the query fails.
		    Hashtable retHash = new Hashtable();

         AMConnectionPool acp = AMConnectionPool.getInstance();

         ResultSet rs = null;

         String slctqry ="select HOSTNAME,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD,POLLINGINTERVAL from AM_VCENTER_ARGS where RESID="+resourceid;

         System.out.println("AMVCenterPoller : slctqry :  ====="+">"+slctqry);

		    Hashtable hstPollerInfo = new Hashtable();

         try{

            rs = acp.executeQueryStmt(slctqry);

            if(rs.next())

            {

		         retHash.put("HOSTNAME", rs.getString("HOSTNAME"));

		         retHash.put("PORT", rs.getInt("PORT"));

		         retHash.put("USERNAME", rs.getString("USERNAME"));

		         retHash.put("PASSWORD", rs.getString("PASSWORD"));

		         retHash.put("POLLINGINTERVAL", rs.getInt("POLLINGINTERVAL"));

            }

         }catch(Exception ex){

             ex.printStackTrace();

        }

        finally{

           AMConnectionPool.closeStatement(rs);

        }

        return retHash;

     }

     

      


} // End of class definition.
