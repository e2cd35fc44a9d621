/*
 * Runs one poll of a configuration-driven monitor. getData either schedules the poll on an agent
 * or instantiates the collector class named by dcclass, then passes that class's text output to
 * parseInsertOutput, which splits it into key/value lines and tagged table blocks. Scalar values
 * become one insert per poll built by tablesEntry; parseTable turns each table block into a
 * batched insert with one row per output line and applies thresholds per row or merges them
 * through setSeverity. updateResponse then records availability, health and response time through
 * alertGeneration, clears queued alerts, and deletes or keeps row resources that the output no
 * longer lists. Per-poll state such as collectiontime, availability, responseTime, thresholdobj,
 * dataMap and configidList lives in inherited fields that getData sets first, so the other methods
 * rely on running inside a getData call.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.StringTokenizer;

/**
 * Most state used here is inherited instance fields that getData resets or overwrites at the start
 * of each poll and that later steps read. Methods other than getData therefore assume getData has
 * already run for the current poll, and they pass results to one another through those fields
 * rather than through return values.
 */
public class ConfDataCollector extends AMScriptDataCollector {
	
    /**
     * Monitor types whose data goes to daily-periodicity tables; getData loads it from the
     * configuration cache on every poll.
     */
    ArrayList monTypesDaily;

    /**
     * Passed to the table-name lookups for the scalar and tabular tables. It starts at 1 and
     * getData sets it to 2 when the monitor type is in monTypesDaily; nothing in this class sets
     * it back to 1.
     */
    int periodicity = 1;
    
    // key - attribute id, value - severity properties
    private HashMap<String, Properties> attIdVsSeverity = null;
    /**
     * Holds one "<type>_<table>_ROW" entry for each known table block found in the output, the
     * same form as the row resource types compared in updateResponse. updateResponse only deletes
     * or keeps an old row resource when its type is in this list, so rows of tables that did not
     * appear in the output are left alone.
     */
    private ArrayList tablesReturnedFromDC = new ArrayList();
    /**
     * Attribute id to the message used when clearing its alert; loaded only when the monitor type
     * has attributes marked for clear-on-no-data.
     */
    private HashMap<Integer,String> attrwithClearAlert = null;
    /**
     * Keys are "<resourceid>_<attributeid>" and values the attribute id. An entry is added
     * whenever a value of "N.D" is read; updateResponse clears the alerts of these entities. It is
     * created anew in getData only when isMonitorwithClearAlertAttr is true, and every write is
     * guarded by that flag.
     */
    private HashMap entityToClearAlert = null;
    private boolean isMonitorwithClearAlertAttr = false;
    /**
     * True when the monitor type has a parent table, so updateResponse must also delete the child
     * rows of deleted parent-table rows.
     */
    private boolean isMonitorwithThirdLevelMO = false;
    /**
     * Ids of prepared statements registered with the connection pool in the static block below;
     * each stays 0 if registration throws. persistDataStoreDiskRelationship fetches pooled
     * statements by these ids.
     */
    private static int psIdSelectVMDataStores = 0;
    private static int  psIdSelectVMDataStore = 0;
    private static int psIdSelectVMDisks = 0;
    
    /**
     * Ids of tables whose absent rows are only deleted after several consecutive polls without
     * them. outputParser removes the ids of tables that did not appear in the current output, so
     * the delay in updateResponse applies only to tables that were actually returned.
     */
    HashSet<Integer> tablesWithPollCount = new HashSet<Integer>();
    /**
     * Display name of the monitor, kept for the audit log line written when rows are deleted after
     * the consecutive poll limit.
     */
    String monitorDisplayname  ="";
    /**
     * Set by outputParser when the database output reports a standby role; parseTable then asks
     * applyThresholdForStandbytablespace before applying tablespace thresholds.
     */
    private boolean isStandBy = false;
    
    static{
        // Registers the three queries once at class load time; a failure is only printed, leaving
        // the ids at 0.
        try {
            psIdSelectVMDataStore = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' and am.DISPLAYNAME=?");
        	psIdSelectVMDataStores = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join "
            		+ " (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')"
            		+ "datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
            psIdSelectVMDisks = AMConnectionPool.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
    //function to actually collect the data for confmonitor
    @Override
    public HashMap getData(HashMap data){
    	// Returns the empty map hm on the agent and EUM-parent paths, which skip updateResponse,
    	// and returns the input map after a normal poll. The normal poll resets error state, loads
    	// per-type configuration into inherited fields, runs the collector reflectively, parses
    	// and stores its output, computes nextpoll, and finally calls updateResponse.
    	ResultSet rs = null;
    	Properties oldmos = new Properties();
    	// Registers this collector in resid_instance under the resource id string, so later
    	// lookups by id within this poll find this object.
    	resid_instance.put(String.valueOf(data.get("resourceid")), this);
    	boolean isEUMParent = false;
		// Error fields start every poll at the success defaults so that an earlier poll's error
		// does not carry over; updateResponse overwrites them when error_message or custom_errors
		// are set during this poll.
		error_message  = "";
		custom_error_message = "am.datacollection.success"; //NO I18N
		custom_error_code = "information";
		custom_errors.clear();
    	
        HashMap hm =new HashMap();
        
        // For debugging
        String resourcetype= (String)data.get("type");
        // Only at debug log level 4 are the input properties printed; when the monitor type
        // declares password arguments, they are handed to printConfprops along with the
        // properties.
        if(AMLog.getLogLevel() == 4){
            Properties localProps = new Properties();
            localProps.putAll(data);
            ArrayList<String> passwordArgs = ConfMonitorConfiguration.getInstance().getPasswordArgsList(resourcetype);
            if(passwordArgs != null && !passwordArgs.isEmpty()){
                ConfMonitorUtil.printConfprops(localProps, passwordArgs);
            }else{
                ConfMonitorUtil.printConfprops(localProps);
            }
        }

        // The interval is in seconds and defaults to 5 when the value is missing or empty. It is
        // multiplied by 1000 for nextpoll, so "300" gives 300000 ms.
        long pollinterval = 5L;
        if((String)data.get("pollinterval") != null && !"".equals(data.get("pollinterval"))){
            pollinterval = Long.parseLong((String)data.get("pollinterval"));
        }
        int baseid = -1;
        // Integer.parseInt has no guard here, so a missing or non-numeric baseid throws
        // NumberFormatException out of getData before any collection starts.
        baseid = Integer.parseInt((String)data.get("baseid"));
        amcreated = (String)data.get("amcreated");
        dcclass 	= (String)data.get("dcclass");
        dctype 		= (String)data.get("dctype");
        thresholdobj = new AMThresholdApplier();
        // Integer division turns the interval into whole minutes: "90" gives 1 and "30" gives 0.
        if((String)data.get("pollinterval") != null && !"".equals(data.get("pollinterval"))){
            pollintervalinmin = Integer.parseInt((String)data.get("pollinterval"))/60;
        }
        
        int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
        boolean isScriptexecutionfailed = false;
		
        // The data handling map holds derived-attribute formulas keyed by attribute id, plus the
        // raw attribute lists read below; tablesEntry and parseTable test containsKey on it to
        // decide whether a value is derived.
        dataMap =  ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);

        rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
        configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
        
        monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        
        // startTime marks the start of the poll; responseTime and nextpoll are both measured from
        // it, so any configuration loading done after this line counts toward the response time.
        startTime = System.currentTimeMillis();
        
        if(monTypesDaily != null && monTypesDaily.contains(resourcetype)){
        	periodicity = 2;
        }
        
        
        // Row resource types with retention rules; updateResponse uses the key set to decide
        // whether an absent row is kept instead of deleted.
        if(rowMap != null && rowMap.size()>0){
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
		
		// Previous raw values are cleared at the start of every poll before the raw value loaders
		// below refill them.
		previousRawValues = new HashMap();
        
        
        // The attribute id properties must contain Availability, Health and ResponseTime; a
        // missing entry makes Integer.parseInt throw before collection.
        Properties p = (Properties)data.get("attids_prop");

        availabilityid = Integer.parseInt(p.getProperty("Availability"));
        healthid = Integer.parseInt(p.getProperty("Health"));
        responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));
        disabledRows = getDisabledRows(resourceid);
        String opfile = (String)data.get("opfile");
		
        AMConnectionPool.getInstance();
          //Checking if monitor has third level of MOs
	      if(ConfMonitorConfiguration.getInstance().isMonitorHasParentTable(resourcetype)){
	    	  isMonitorwithThirdLevelMO = true;
	    	  oldmos = getExistingResources(String.valueOf(resourceid), true);
	      }else{
    	      oldmos = getExistingResources(String.valueOf(resourceid));

	      }
          
          //Checking whether the monitor contains any tables with consecutive poll
	      if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(resourceid)){
	    	  tablesWithPollCount = ConfMonitorConstants.monitorTablesWithConsecutivePoll.get(resourceid);
          }
	      isMonitorwithClearAlertAttr = ConfMonitorConfiguration.getInstance().isMonitorAttrwithClearAlert(resourcetype);
	      // entityToClearAlert is created only for monitor types that have clear-alert attributes;
	      // every later write to it checks isMonitorwithClearAlertAttr first.
	      if(isMonitorwithClearAlertAttr){
	    	  attrwithClearAlert = ConfMonitorConfiguration.getInstance().getAttrwithClearAlert(resourcetype);
	    	  entityToClearAlert = new HashMap();
	      }
          
        Hashtable output = new Hashtable();
        char delimiter = ' ';
        // The first character of opdelimiter becomes the key/value delimiter, e.g. "=" gives '='.
        // An empty value or "s" falls to the else branch, where the first character of " just" is
        // a space.
        if ((data.get("opdelimiter") != null) && (!String.valueOf(data.get("opdelimiter")).equals("")) && !(String.valueOf(data.get("opdelimiter")).equals("s")))
        {
            delimiter = String.valueOf(data.get("opdelimiter")).charAt(0);
        }
        else
        {
            delimiter = " just".charAt(0);
        }
        

		// Raw values for attributes listed as raw are loaded before the new output is parsed, so
		// derived values computed during parsing can use them.
		if (!(scalarrawattlist == null) && !scalarrawattlist.isEmpty()) {
			getScalarRawValues(resourcetype, resourceid);
		}
		if (!(tabularrawattlist == null) && !tabularrawattlist.isEmpty()) {
			getTabularRawValues(resourcetype, resourceid);
		}

        String outputforcommand = ""; 
        
        HashMap toreturn = new HashMap();
        StringBuffer sbf = new StringBuffer();
        // The argument properties are changed in place with the resource id, name, display name,
        // type, dcstarted and poll interval, and this same object is what the collector or the
        // agent receives.
        Properties arguments = (Properties) data.get("arguements");
        arguments.setProperty("resourceid",String.valueOf(resourceid));
        arguments.setProperty("resourcename",(String)data.get("scriptname"));
        arguments.setProperty("displayname",(String)data.get("displayname"));
        arguments.setProperty("RESOURCETYPE", resourcetype);
        // The dcstarted entry must be an Integer; any other type throws ClassCastException here.
        int dcStarted = (Integer) data.get("dcstarted");
        monitorDisplayname =  (String) data.get("displayname");
        arguments.setProperty("dcstarted", String.valueOf(dcStarted)); 
        
        if(configidList != null && !configidList.isEmpty()){
            arguments.put("configidList", configidList);
        }
        arguments.setProperty("pollintervalinmin", String.valueOf(pollintervalinmin));
        // A collector type of URL fetches its output from a URL before collectiontime is taken.
        if(dctype!= null && dctype.equals("URL")) {
        	outputforcommand = getDatafromURL(arguments);
        }
        // collectiontime is taken here and stamped on every row, event and threshold of this poll;
        // the agent path takes a fresh value again before scheduling.
        collectiontime = System.currentTimeMillis(); 
        // code for differential polling
        DifferentialPollingUtil.getDCComponentsStatus(resourcetype, resourceid, collectiontime, arguments);
        
        // EUM parent monitors are collected by the EUM parent data collector
        if((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) != null && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent){        	        	
        	// For an EUM parent monitor the collector class is replaced by the EUM parent
        	// collector class, which the later check on dcclass recognises.
        	AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
        	dcclass = AM_KeyValueDataCollector.eumParentDc;                    
        }            
        // The agent path runs when this is not the SQL-only build and there is no registered
        // collector for the id or the registered one reports itself as an agent monitor; the poll
        // is then scheduled on the agent and getData returns without parsing anything.
        if(!Constants.sqlManager && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) == null || ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isAgentMonitor())){
			AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid+" ] [ DC Class : "+dcclass+" ] Going to schedule for Agent " );
			// The agent id is read from the resource-agent mapping only when the caller did not
			// supply one; the query concatenates resourceid, which is an int.
			if(!arguments.containsKey("agentid")){
					String qry = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid;
					try{
						rs = AMConnectionPool.executeQueryStmt(qry);
						if(rs.next()){
							arguments.put("agentid", ""+rs.getInt(1));
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeStatement(rs);
					}
			}
					arguments.put("resourceid", resourceid);
					arguments.put("type", resourcetype);

					
					arguments.put("pollinterval", pollinterval);

					
					arguments.put("timeout", data.get("timeout"));
					
					//Setting arguments in Map
					argumentsMap.put("baseid",baseid);
					argumentsMap.put("delimiter",delimiter);
					argumentsMap.put("resourceid",resourceid);
					argumentsMap.put("oldmos",oldmos);
					argumentsMap.put("resourcetype",resourcetype);				
					argumentsMap.put("toreturn",toreturn);
					argumentsMap.put("sbf",sbf);
					argumentsMap.put("opfile",opfile);				
					argumentsMap.put("amcreated",amcreated);
					argumentsMap.put("oldmos_resid",oldmos_resid);				
					argumentsMap.put("oldmos_type",oldmos_type);
					
					collectiontime = System.currentTimeMillis();
					arguments.put("dctime", collectiontime);
					// The browser type defaults to 1. For the RBM type with browser type 3, the
					// scheduler's own input data is used as the base and the poll arguments are
					// copied over it, so keys present in both take the poll argument's value.
					int browserType = 1;
					if(arguments.get("browserType") != null){
						browserType = Integer.parseInt((String)arguments.get("browserType"));
					}
					if(resourcetype.equalsIgnoreCase("RBM") && browserType == 3){
						RBMMonitor rbm = (RBMMonitor) RBMMonitor.rIdVsScheduler.get(resourceid+"");	
						Properties args = rbm.getInputData();
						args.putAll(arguments);
						AgentUtil.getInstance().scheduleAgentMonitor(args);
					}else{
						AgentUtil.getInstance().scheduleAgentMonitor(arguments);
					}				
					AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid+" ] schedule done for Agent " );
					// This return skips updateResponse and the nextpoll computation, leaving both
					// to the agent path.
					return hm;
		}
		
		try{
				// Boolean.valueOf returns false for a missing property, so callMain is the
				// default; the discovery path turns the discover result into text with
				// getResultAsStringForAvailability so the same parser can read it.
				boolean discovery = Boolean.valueOf(arguments.getProperty("discovery"));
				if(discovery){
					AMLog.debug("[ConfMonitors] Calling discover method for resource "+resourceid+ "  discovery:"+discovery);
					// The collector class is loaded by name and created with its no-argument
					// constructor; a missing class or wrong interface type ends up in the
					// Throwable catch below, leaving outputforcommand as it was.
					DiscoveryInterface obj = (DiscoveryInterface) Class.forName(dcclass).newInstance();
					Properties result = obj.discover(arguments);
					outputforcommand = AppManagerUtil.getResultAsStringForAvailability(result);
				}else{
					CustomDCInf obj = (CustomDCInf) Class.forName(dcclass).newInstance();
					outputforcommand = obj.callMain(arguments);
				}
	      	
			long endTime = System.currentTimeMillis();
			// responseTime counts from startTime, so it includes configuration loading and raw
			// value loading as well as the collector call.
			responseTime = endTime-startTime;
			AMLog.debug("[ConfMonitors] Time taken for data collection for resourceid "+resourceid+" of type "+resourcetype+" is "+responseTime);		
			/**
			 * For EUM Parent Class 
			 */
			if(dcclass.indexOf("EUMParentDataCollector")>0){
			    AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]" +" [ rid : "+resourceid+" ]"+" [ So Skipping the Parsing of OutPut ]");
			    isEUMParent = true;
			    return hm;
			}    
			parseInsertOutput(outputforcommand, toreturn, sbf , delimiter,baseid, resourceid,oldmos,resourcetype);
		}catch (Throwable t) { t.printStackTrace(); }
		finally{
                     // The next poll is one interval after startTime, or one interval after now if
                     // that moment has already passed. With startTime 1000000 and interval 300,
                     // nextpoll is 1300000; if the clock already reads 1400000, it becomes
                     // 1700000.
                     nextpoll = startTime + (pollinterval * 1000L);
                      //If thats nextpoll is less than system time make it currentTime+pollinterval 
                      if(System.currentTimeMillis() >= nextpoll){
                              nextpoll = System.currentTimeMillis() + (pollinterval * 1000L);
                      }
    	     
    	      /**
    	       *  For setting the lastpolltime and next polltime in  AM_SCRIPT_DATA table ( For EUM parent only)
    	       */
    	    	if(isEUMParent){
    	    AMLog.debug("ConfDataCollector :: getData :: Updating Next poll for EUM parent monitor with resourceid : "+resourceid+" with Next poll at : "+nextpoll);
    	    Constants.updateErrors(resourceid, "information", "am.datacollection.success", startTime, nextpoll, -1, collectiontime);         
    	}
    }	

    // The output, delimiter, resourceid and oldmos values are the same ones parsing used;
    // updateResponse relies on the oldmos states that parsing updated to decide which rows to
    // delete.
    updateResponse(opfile, delimiter, resourceid, output, resourcetype,baseid,oldmos,amcreated,oldmos_resid, isScriptexecutionfailed,oldmos_type);

    return data;
			
    }
    
    /**
     * Parses the collector output with outputParser, which stores table blocks as it reads them
     * and leaves the scalar key/value pairs in toreturn, then stores those scalars. A monitor with
     * a base id that is not of type QueryMonitor uses the per-type attribute configuration through
     * the five-argument insertAttributes; others use the inherited three-argument form. Exceptions
     * are only printed.
     */
    @Override
    public void parseInsertOutput(String outputforcommand,HashMap toreturn , StringBuffer sbf , char delimiter, int baseid, int resourceid, Properties oldmos, String resourcetype) {
		    
        try
        {
        	AMLog.info("[ConfMonitors] [ConfDataCollector] [ parseInsertOutput]" +outputforcommand, true);
        	outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
	            
                if (!(toreturn == null)){
                    if(baseid != -1 && !resourcetype.equals("QueryMonitor")){
                        insertAttributes(resourceid,delimiter,toreturn,baseid,resourcetype);
                    }
                    else{
                        insertAttributes(resourceid,delimiter,toreturn);
                    }
                }
            }
            catch(Exception e) {
            	e.printStackTrace();   
            }
            
    }

    
    /**
     * Builds the ordered list of scalar column names and the name-to-id mapping from the type's
     * configuration, then writes the scalar row and applies thresholds in tablesEntry. The base id
     * is passed to parseAttributes in its resourceid slot, which that method does not read.
     */
    public void insertAttributes(int resourceid, char delimiter, HashMap ht ,int baseid, String resourcetype)
    {
        ArrayList attributes = new ArrayList();
        Properties p = new Properties();
        
        HashMap op_exp =parseAttributes(baseid,attributes,p,resourcetype);
        tablesEntry(op_exp,ht,attributes,resourceid,p,baseid,resourcetype);
    }
    
    /**
     * Collects the numeric scalar ids and then the string ones, looks up each attribute's details,
     * and for each fills three outputs from index 3 of the details (the column name): the returned
     * map of name to "numeric" or "string", the name-to-id properties p, and the ordered
     * attributes list. A repeated column name overwrites its entries in the map and in p but is
     * listed twice. Only the type check is inside a try; errors elsewhere propagate to the caller.
     */
    public static HashMap parseAttributes(int resourceid,ArrayList attributes,Properties p,String resType)
    {
        Object attid;
        HashMap toreturn = new HashMap();
		HashMap<String, ArrayList> scalarMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resType);
		
		ArrayList scalarArrayList = new ArrayList();
		
		if (scalarMap != null && scalarMap.get("SCALARNUMERICIDS") != null) {
			scalarArrayList.addAll(scalarMap.get("SCALARNUMERICIDS"));
		}
		if (scalarMap != null && scalarMap.get("SCALARSTRINGIDS") != null) {
			scalarArrayList.addAll(scalarMap.get("SCALARSTRINGIDS"));
		}
		
        for(int i=0;i<scalarArrayList.size();i++){
        	attid = scalarArrayList.get(i);
            String[] attDetails = DBUtil.getAttributeDetails(attid+"");
            String type = "string";
            try{
            	// Attribute type codes 0, 8 and 6 are stored as numeric and all others as strings.
            	if(attDetails[0].equals("0")|| attDetails[0].equals("8") || attDetails[0].equals("6")){
            		type = "numeric";
            	}
            }catch(Exception exe){
            	AMLog.debug("[ConfMonitors] Error while getting type value for the attribute ="+attid + ", Message ="+exe.getMessage());
            }	
            toreturn.put(attDetails[3], type);
            p.setProperty(attDetails[3],attid+"");
            attributes.add(attDetails[3]);
        }
        
        return toreturn;
    }
    
    /**
     * Writes one scalar row per poll. A first pass builds an INSERT with RESOURCEID, RESPONSETIME
     * and COLLECTIONTIME plus one column per attribute that is neither a configuration attribute
     * nor mapped to a separate table; a second pass binds values in that same order, sends
     * configuration attributes to configMap, and applies thresholds. The row is executed only when
     * the monitor is available or has a response time, and some value was found.
     */
    public void tablesEntry(HashMap op_exp,HashMap ht,ArrayList attributes,int resourceid, Properties att_mapper,int baseid,String resourcetype)
    {
        AMConnectionPool.getInstance();
        double scriptresponsetime = 0;
        
        // setAvailabilty reads exit_code and error_message, so it runs after updateErrorMessage,
        // which receives the parsed values, and before alertGeneration uses availability.
        updateErrorMessage(op_exp, ht, resourceid);
        //Computing the availability value
        setAvailabilty();
 
       	// Parameters 1 to 3 are the fixed columns, so attribute values start at index 4.
       	int counter = 4;   
        Hashtable scalarRawvalues = new Hashtable();

        //For storing configuration attributes
        HashMap configMap = new HashMap();
        PreparedStatement ps = null;
        
        ConfMonitorUtil.getInstance().getScalarTablePrefix(resourcetype);
        Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(resourcetype);
        try
        {
            //we create the insert query to the table
            StringBuffer columnQuery = null , valueQuery = null;
            String columnName = "",props_val = "";
            boolean configAtt = false;
            columnQuery = new StringBuffer("INSERT INTO ");
            // The target table depends on periodicity, so daily monitor types write to a different
            // table from the default.
            String tableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName(resourcetype,periodicity);
            columnQuery.append(tableName);
            valueQuery = new StringBuffer("(");
            columnQuery.append("(");
            columnQuery.append("RESOURCEID,");
            columnQuery.append("RESPONSETIME,");
            columnQuery.append("COLLECTIONTIME,");
            valueQuery.append("?,?,?,");
            // This pass must skip exactly the attributes that the binding loop does not bind
            // (configuration ids and ids in attWithNoUnlimitedDataVsDTable); otherwise the
            // placeholder count and the parameter positions drift apart and the statement fails.
            for(int i = 0; i < attributes.size(); i++)
            {
                columnName = (String) attributes.get(i);
                props_val = att_mapper.getProperty(columnName);
                if(((configidList != null && configidList.contains(props_val)) || (attWithNoUnlimitedDataVsDTable !=null && attWithNoUnlimitedDataVsDTable.containsKey(props_val+"")))){
                    continue;
                }
                valueQuery.append("?,");
                // Each column name is wrapped in the character from getSpecialCharToAppend on both
                // sides.
                columnQuery.append(ConfMonitorUtil.getSpecialCharToAppend());
                columnQuery.append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
            }
                // Removes the trailing comma from both lists. With columns a and b this yields
                // "INSERT INTO T(RESOURCEID,RESPONSETIME,COLLECTIONTIME,a,b) VALUES (?,?,?,?,?)"
                // plus the wrapping characters; when every attribute is skipped, the comma after
                // COLLECTIONTIME is removed and only the three fixed columns remain.
                columnQuery.deleteCharAt(columnQuery.length() - 1);
                valueQuery.deleteCharAt(valueQuery.length() - 1);
                columnQuery.append(")");
                valueQuery.append(")");
                columnQuery.append(" VALUES ");
                columnQuery.append(valueQuery);
                AMLog.debug("Query is : "+columnQuery);
                ps = AMConnectionPool.getConnection().prepareStatement(columnQuery.toString());
                ps.setLong(1, (long)resourceid);
                ps.setLong(2, (long)responseTime);
                ps.setLong(3, collectiontime);
            counter = 4;
            boolean isValuePresent = false;
            // With no scalar attributes the row of fixed columns is still inserted, because
            // isValuePresent starts true.
            if(attributes.isEmpty()){
            	isValuePresent = true;
            }
            
            // Becomes true when any bound numeric value, derived ones included, is not -1; it lets
            // a row be inserted when its only values come from derived attributes.
            boolean allDerivedwithValue = false;
            
            for(int i = 0; i < attributes.size(); i++)
            {
                int temp = -1;
                try{
                    columnName = (String) attributes.get(i);
                    props_val = att_mapper.getProperty(columnName);
                    configAtt = false;
                    // True unless the attribute id is mapped in attWithNoUnlimitedDataVsDTable;
                    // such attributes get no column and are not bound, and thresholds are not
                    // applied to them.
                    boolean attSupportUnlimitedData = (attWithNoUnlimitedDataVsDTable==null || !attWithNoUnlimitedDataVsDTable.containsKey(props_val+""))?true:false;
                    
                    if (!(props_val==null))
                    {
                        try
                        {
                            // temp stays -1 when there is no mapped id or it is not numeric; it is
                            // the attribute id used for thresholds and clear-alert keys.
                            temp = Integer.parseInt(props_val);
                        }catch(Exception exc)
                        {
                            AMLog.debug("There is no required attributeid");
                        }
                    }
                    else
                    {
                        AMLog.debug("There is no required attributeid");
                    }
                    if((configidList != null && configidList.contains(props_val))){
                        configAtt = true;
                    }
                    if(String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric"))
                    {
                        String tempValue = (ht.get(attributes.get(i))!= null)?String.valueOf(ht.get(attributes.get(i))):null;
                        double value = -1;
                        boolean isDerivedAtt = (dataMap != null && dataMap.containsKey(props_val));
                        // "N.D" means no data: the entity is queued for clearing in updateResponse
                        // and a NULL keeps the parameter position.
                        if((tempValue != null && "N.D".equals(ht.get(attributes.get(i))))){
            				if(isMonitorwithClearAlertAttr){
            					entityToClearAlert.put(resourceid+"_"+temp,temp);
            				}
                        	if(!configAtt && attSupportUnlimitedData){
                        		ps.setNull(counter++,Types.DOUBLE);
                        	}
                        }
                        else if((tempValue != null && !"".equals(tempValue.trim()) && !"-".equals(tempValue.trim()) && !"null".equals(tempValue) && !"-1".equals(tempValue)) || isDerivedAtt){
                         try {
                         	// For a derived attribute the raw text is stored in scalarRawvalues
                         	// under the attribute id and getProcessedValue computes the value from
                         	// the formula map, with -1 meaning no value.
                         	if(dataMap != null && dataMap.containsKey(props_val)){
                    			HashMap attrdatamap = (HashMap)dataMap.get(props_val);
                    			if (!(ht.get(attributes.get(i))== null)){
                               						scalarRawvalues.put(props_val, tempValue);
                    			}
                    			value = getProcessedValue(attrdatamap,scalarRawvalues,-1,resourceid,true);
                    		}
                    		else{
                    			value = Double.parseDouble(tempValue);            			
                    		}
                    		// Attributes in the scalar raw list store the processed double under
                    		// their id, replacing any raw text stored just above.
                    		if((scalarrawattlist != null) && (scalarrawattlist.contains(props_val))){
                    				scalarRawvalues.put(props_val, value);
                    			}
                                    // Columns ending in ".response_time" are summed; at the end of
                                    // this method the sum replaces responseTime when healthid is
                                    // 4301.
                                    if(((String) attributes.get(i)).endsWith(".response_time")){
                                        scriptresponsetime += value;
                                    }
                                    // Only non-derived values mark isValuePresent; -1 is bound as
                                    // NULL, and any other value is bound and sets
                                    // allDerivedwithValue.
                                    if(!configAtt && attSupportUnlimitedData){
                                        if(!isDerivedAtt){
                                            isValuePresent= true;
                                        }
                                        if(value == -1){
                                        	ps.setNull(counter++, java.sql.Types.DOUBLE);
                                        }else{
                                        	allDerivedwithValue = true;
                                        	ps.setDouble(counter++, value);
                                        }
                                    }
                                //Configuration Attributes
                                else if(configAtt && isDerivedAtt && value != -1){
                                    configMap.put(props_val , tempValue);
                                } 
                                else if(configAtt && !isDerivedAtt){
                                    configMap.put(props_val , tempValue);
                                }
                    		// Thresholds are checked only for a real value of an attribute stored
                    		// in this table and only when one is configured for this resource and
                    		// attribute.
                    		if((value != -1) && attSupportUnlimitedData){
                                if(Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {                               
                                   thresholdobj.applyThreshold(resourceid,temp,value,collectiontime);
                                }
		    					}
                        }catch (Exception nfe) {
                            // A parse or processing failure still binds NULL so that later
                            // parameters keep their positions.
                            if(!configAtt && attSupportUnlimitedData){
                            	ps.setNull(counter++,Types.DOUBLE);
                            }
                        }
                     }
                     else if(!configAtt && attSupportUnlimitedData){
                    	 ps.setNull(counter++, Types.DOUBLE);
                     }else if((configAtt && (tempValue != null) && ("-1".equals(tempValue)))){
                    	 configMap.put(props_val, value);
                     }
                    }
                    else{
                        // String.valueOf turns a missing value into the text "null", which is not
                        // counted as present.
                        String val = String.valueOf(ht.get(attributes.get(i)));
                        
                        if(val != null && "N.D".equals(val)){
                			if(isMonitorwithClearAlertAttr){
            					entityToClearAlert.put(resourceid+"_"+temp,temp);
            				}
                        	if(!configAtt && attSupportUnlimitedData){
                        		ps.setNull(counter++,Types.VARCHAR);
                        	}
                        }
                        else if(!configAtt && attSupportUnlimitedData){
                            if(val != null && !"null".equals(val)){
                                isValuePresent = true;
                            }
                        	ps.setString(counter++, val);
                        } 
                        //configuration attribute
                        else if(val != null && !"".equals(val) && !"-".equals(val) && !"null".equals(val)){
                            configMap.put(props_val , val);
                        }
                        String message = "";
                        	           	
                        // The monitorError column carries "code##message". "1##Login failed" gives
                        // code "1" and message "Login failed"; "5##" gives code "5" and the
                        // success text; text with no "##" becomes the message and the code is set
                        // to "5". The result raises an event for the configuration error
                        // attribute.
                        if (val != null && "monitorError".equalsIgnoreCase(columnName))
                        {
                            if(val.indexOf("##") != -1){
                            	String [] value = val.split("##");
                                val = value[0];
                                if(value.length == 2 && !"".equals(value[1].trim()) && !"null".equals(value[1].trim())){
                                    message = value[1];
                                }
                                else if("5".equals(val)){
                                    message = FormatUtil.getString("am.datacollection.success");
                                }
                            }
                            else{
                            	message = val;
                            	val = "5";
                            }
                            thresholdobj.createEventforConfErrorAttr(resourceid,temp,val,collectiontime,message,resourcetype);
                        }
                        else if(val != null && (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))))
                        {
                            thresholdobj.applyPatternMatcher(resourceid, temp, (String)ht.get(attributes.get(i)), collectiontime,message);
                        }
                }
                }
                catch(Exception exc)
                {
                	exc.printStackTrace();
                }
            }

            // For inserting configuration attributes 
            if(!configMap.isEmpty()){
            	NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false,thresholdobj,resourcetype);
            }
            // The scalar row is written only when the monitor is available or a response time
            // exists, and at least one non-derived value or one derived value other than -1 was
            // bound.
            if((availability == 1) || (responseTime != -1))
            {
            	if(isValuePresent){
            		ps.executeUpdate();
            	}else if(!isValuePresent && allDerivedwithValue){
            		ps.executeUpdate();
            	}
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
	} finally{
            if (ps != null){
                try{
                    ps.close();
                }catch(Exception ee){
                    ee.printStackTrace();
                }
            }
        }
        // Replacing responseTime comes after the row insert, so the stored row keeps the measured
        // time while alertGeneration later uses the summed value.
        if(healthid == 4301){            
            responseTime = scriptresponsetime;                    
        }
    }

    
    /**
     * Reads the output line by line. A "<--table NAME starts-->" line for a known table hands the
     * shared tokenizer to parseTable, which consumes it up to the end marker; child resource and
     * event blocks go to their own parsers; every other line is split into a key and a value in
     * toreturn. After the loop it trims the consecutive-poll table set, reconciles data store to
     * disk mappings, applies the severities gathered by setSeverity, and records each table's
     * parse state.
     */
    @Override
    protected void outputParser(String outputforcommand,HashMap toreturn,StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos, String monType)
    {   
        AMConnectionPool.getInstance();
        StringTokenizer newliner = new StringTokenizer(outputforcommand, "\n");
        String line = null;

        String tablename = null;

        int count = 0;

        // Expected table names for this base id; a table block whose name is not among them is
        // skipped.
        ArrayList tablenames = getTables(baseid);
        // Parsing state of each table
        Properties tableerror = new Properties();
        HashSet<Integer> tempTableIdList = new HashSet<Integer>();
        HashMap eventAttributesMap = ConfMonitorConfiguration.getInstance().getEventAttributesMap(monType);
		
        
        for (int i=0 ;i < tablenames.size() ; i++)
        {   
            tableerror.setProperty((String) tablenames.get(i) , "TOVALIDATE");
        }
        
        // Standby Oracle databases: tablespace alerts are not applied
        if("ORACLE-DB-server".equals(monType) && DBUtil.getGlobalConfigValueasBoolean("am.oracle.disable.standby.tablespacealert") && 
        		outputforcommand.indexOf("controlFileType=STANDBY") != -1 && (
        outputforcommand.indexOf("dbRole=PHYSICAL STANDBY") != -1 || 
        outputforcommand.indexOf("dbRole=LOGICAL STANDBY") != -1 ||
        outputforcommand.indexOf("dbRole=SNAPSHOT STANDBY") != -1))
        {
        			isStandBy = true;
        		}
       /*
         * Condition added to cleanse DS vs disk relationship. 
         * Below values are populated from the DataStoreVsDisk tables
         */
        boolean hackForDataStoreDisk = false;
        // Data store name to the list of disk names read from the "DataStoreVsDisk:" blocks of
        // this poll.
        Hashtable<String,ArrayList<String>> newDSvsDiskMap = new Hashtable<String,ArrayList<String>>();
        while(newliner.hasMoreTokens()){
            line = newliner.nextToken();

            boolean table_present = false;
            if((line.indexOf("<--table") != -1) && (line.indexOf("starts-->") != -1))
            {
                count++;
                String tname = getTablename(line);
                // A table name must match an expected name exactly after trimming. A name
                // containing "DataStoreVsDisk:" is accepted even though it is not in the list, but
                // only while the list is non-empty, since the check runs inside this loop.
                for (int i=0 ;i < tablenames.size() ; i++)
                {
                    if (tname.trim().equals(((String) tablenames.get(i)).trim()))
                    {
                        tablename = ((String)tablenames.get(i)).trim();
                        table_present = true;
                        // A table named Disk under type T adds "T_Disk_ROW", the form compared
                        // against row resource types in updateResponse.
                        if(tablesReturnedFromDC != null){
                            tablesReturnedFromDC.add(monType+"_"+tablename+"_ROW");
                        } 
                        tableerror.setProperty(tname, "STARTED");
                        break;
                    }
                    else if((tname.indexOf("DataStoreVsDisk:") != -1)){
                		hackForDataStoreDisk = true;
                		table_present = true;
                		tablename = tname;
                		tableerror.setProperty(tname, "STARTED");
                		break;
                	}
                	else
                	{
                        if (i == (tablenames.size() - 1))
                        {
                            table_present = false;
                            AMLog.debug("No such table described to be monitored by the user");
                        }
                    }
                }
            	if(table_present)
            	{
            		int tableid = -1;
                	String qry, primary_column = "", coldelimiter = " ";
                	PreparedStatement ps = null;
                    ResultSet atname_rs = null,table_rs = null;
                    try{
                        // The table definition is searched under both the monitor id and the base
                        // id; a monitor with a base id that is not of type QueryMonitor searches
                        // only the base id. When nothing is found, tableid stays -1 and the
                        // attribute query returns no rows.
                        qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+") AND TABLENAME=?";
                        if(baseid != -1 && !monType.equals("QueryMonitor")){
                            qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid+" AND TABLENAME=?";    	
                        }
                        ps = AMConnectionPool.getPreparedStatement(qry);

                        ps.setString(1, tablename);

                        table_rs = ps.executeQuery();


                        if (table_rs.next())
                        {
                            tableid = table_rs.getInt("TABLEID");
                            primary_column = table_rs.getString("PRIMARY_COLUMN");
                            coldelimiter= table_rs.getString("COL_DELIMITER");
                        }
                        // Attribute types 0, 7 and 6 are numeric columns, 3 and 5 string columns,
                        // 2 the table's health attribute and 1 its availability attribute; every
                        // attribute name is also mapped to its id.
                        qry = "SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid;
                        atname_rs = AMConnectionPool.executeQueryStmt(qry);
                        tempTableIdList.add(tableid);
                        ArrayList string_headers = new ArrayList();
                        ArrayList numeric_headers = new ArrayList();
                        // parseTable reads this list by position: index 0 is the primary column
                        // specification, index 1 the string headers and index 2 the numeric
                        // headers.
                        ArrayList monitoredattributes = new ArrayList();
                        monitoredattributes.add(primary_column);
                        // These locals hold the table's own health and availability attribute ids
                        // and are separate from the monitor-level fields of the same kind.
                        int healthid = -1 ;
                        String availid = "-1";
                        HashMap atnameidmap = new HashMap();
                        while (atname_rs.next())
                        {

                            if (atname_rs.getString("TYPE").equals("0")||atname_rs.getString("TYPE").equals("7")||atname_rs.getString("TYPE").equals("6"))
                            {
                                numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
                            }
                            else if (atname_rs.getString("TYPE").equals("3")||atname_rs.getString("TYPE").equals("5"))
                            {
                                string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
                            }
                            else if (atname_rs.getString("TYPE").equals("2"))
                            {           
                                healthid = atname_rs.getInt("ATTRIBUTEID");
                            }
                            else if (atname_rs.getString("TYPE").equals("1"))
                            {
                                availid = atname_rs.getString("ATTRIBUTEID");
                            }
                            atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"),atname_rs.getString("ATTRIBUTEID"));

                        }
                        monitoredattributes.add(string_headers);
                        monitoredattributes.add(numeric_headers);
                        // parseTable advances the shared tokenizer past the table, and continue
                        // keeps the start line out of key/value parsing. The data store flag is
                        // passed only when this table is itself a "DataStoreVsDisk:" block.
                        parseTable(newliner,monitoredattributes,tablename,resourceid,atnameidmap,healthid,tableid,availid, coldelimiter , tableerror,oldmos, monType,baseid, hackForDataStoreDisk && tablename.indexOf("DataStoreVsDisk:") != -1, newDSvsDiskMap);
                        continue;
                    } 
                    catch(Exception exc)
                    {
                    	exc.printStackTrace();
                    }
                    finally 
                    {
                        try
                        {
                            AMConnectionPool.closeResultSetandPrepStmt(table_rs, ps);
                            AMConnectionPool.closeStatement(atname_rs);

                        }
                        catch (Exception exc)
                        {
                            AMLog.debug("Problem with closing result set");
                        }    
                    }
                }
                else
                {
                    // For an unknown table, lines are skipped up to the next table end marker,
                    // whichever table it names.
                    while (newliner.hasMoreTokens())
                    {
                        line = newliner.nextToken();
                        if((line.indexOf("<--table") != -1) && (line.indexOf("ends-->") != -1))
                        {
                            break;
                        }
                        else{
                            continue;
                        }

                    }
                    continue;
                }
            }
            else if (line.indexOf("<--childresource") != -1 && (line.indexOf("starts-->") != -1)){
                HashMap mondescmap = new HashMap();
                mondescmap.put("parentbaseid",baseid);
                mondescmap.put("parenttype",monType);                	
                mondescmap.put("parentid",resourceid);
                parseAndAddChildResource(newliner,line,mondescmap);
                continue;
            }
            else if (line.indexOf("<--event") != -1 && (line.indexOf("starts-->") != -1)){
            	getEventName(line);
                HashMap mondescmap = new HashMap();
                mondescmap.put("BASEID",baseid);
                mondescmap.put("RESOURCETYPE",monType);
                mondescmap.put("RESOURCEID",resourceid);
            	// Event attributes are parsed only when the monitor type defines them.
            	if(eventAttributesMap != null && !eventAttributesMap.isEmpty()){
            		parseEventAttribute(newliner,line,mondescmap,eventAttributesMap);
            	}
            }
            sbf.append(line);
            if(line.trim().equals("")){
                continue;
            }
            String org_line = line;
            // The key is the first token and the value is everything after the first delimiter,
            // trimmed. With '=', "cpu = 42" gives key "cpu" and value "42". A line that is just a
            // trimmed key is skipped, because its length equals the key's.
            StringTokenizer st = new StringTokenizer(line, String.valueOf(delimiter));
            try
            {
                if (st.hasMoreTokens())
                {
                    String att = st.nextToken().trim();
                    if(org_line.length() > att.length()){
                        String val = org_line.substring(line.indexOf(delimiter)+1).trim();
                        // For the two database monitor types compared here, an "error" key drives
                        // a fixed attribute: a non-empty text applies value 1 with that text, and
                        // an empty one applies 5 with the success text.
                        if("ORACLE-DB-server".equals(monType) && "error".equals(att)){
                            if(val != null && !val.equals("")){
                                thresholdobj.applyThreshold(resourceid, 3084, (long)1, collectiontime, val);
                            }
                            else{
                                thresholdobj.applyThreshold(resourceid, 3084, (long)5, collectiontime, FormatUtil.getString("am.datacollection.success")+"<br>");
                            }
                        }
                        if("OraclePDB".equals(monType) && "error".equals(att)){
                         if(val != null && !val.equals("")){
                            thresholdobj.applyThreshold(resourceid, 78570, (long)1, collectiontime, val);
                          }
                            else{
                                thresholdobj.applyThreshold(resourceid, 78570 , (long)5, collectiontime, FormatUtil.getString("am.datacollection.success")+"<br>");
                            }
                        }
                   	  // A repeated key overwrites the earlier value in toreturn.
                   	  toreturn.put(att,val);
                    }
                }
            }
            catch(NoSuchElementException nse)
            {
                AMLog.debug(nse.getMessage());
            } catch(NullPointerException exc) {
            	exc.printStackTrace();
            }
            catch(Exception exc)
            {
                AMLog.fatal(" Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
                exc.printStackTrace();
            }
            sbf.append('\n');
        }
        	// Table ids not parsed this poll are removed, so rows of a table missing from the
        	// output do not start counting toward the consecutive-poll deletion limit.
        	if(tablesWithPollCount.size() > 0){
        		for (Iterator iterator = tablesWithPollCount.iterator(); iterator.hasNext();) {
					int ele = (Integer) iterator.next();
					if(!tempTableIdList.contains(ele)){
						iterator.remove();
					}
				}
        	}
        /*
         * Datastore Vs Disk updation
         */
        
        if(hackForDataStoreDisk){
        	handleDataStoreVsDiskRelation(resourceid, newDSvsDiskMap);
        }
        
                
        // Apply the severities collected for tables without row MOs
        if(attIdVsSeverity !=null){
            for (String attId : attIdVsSeverity.keySet()) {
                Properties severityProps = attIdVsSeverity.get(attId);
                String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];
                if(severityProps != null){
                    if(attType.equals("0")|| attType.equals("8")){
                        thresholdobj.applyThreshold(resourceid , Integer.parseInt(attId) , Long.parseLong((String)severityProps.get("VALUE")) , collectiontime, (String)severityProps.get("MESSAGE"));
                    }
                    else{
                        thresholdobj.applyPatternMatcher(resourceid, Integer.parseInt(attId), (String)severityProps.get("VALUE"), collectiontime, (String)severityProps.get("MESSAGE"));
                    }
                }
            }
        }

        
		updateTableErrors(tableerror, resourceid,tablenames);
        //To apply RCA of oracle child instances to common parent MO of RAC
        if("ORACLE-DB-server".equals(monType)){
        	int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
        	String oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
        	if(!"".equalsIgnoreCase(oracleRACResID)){
        		long commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, racBaseid);
            	if(commonDataContainerResID == resourceid){
            		new AMRCAnalyser().applyRCA(Integer.parseInt(oracleRACResID), 75561, collectiontime);
            	}
        	}
        }
}
    
    
    /**
     * Returns false for the listed tablespace attribute ids, so callers do not apply their
     * thresholds, and clears the row's alert first when its latest event has severity 4 or 1. A
     * missing event counts as severity 0 and is not cleared. Any other id returns true.
     */
    private boolean applyThresholdForStandbytablespace(String attributeid,
	    String row_resid) {
	ArrayList<String> oracleTablespaceAttributeList = new ArrayList<String>(
		Arrays.asList("3002", "3001", "3000", "2446", "2445", "2421",
			"2420", "2419", "2410", "2409", "2408", "2407", "2447",
			"2417", "2997", "2417", "2997"));
	int currentSeverity;
	boolean applythresholdAllowed = true;
	if (oracleTablespaceAttributeList.contains(String.valueOf(attributeid))) {
	    HashMap<String, String> latestEvent = FaultUtil
		    .getLatestEvent(row_resid + "_" + attributeid);
	    if (latestEvent != null && latestEvent.get("SEVERITY") != null) {
		currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
	    } else {
		currentSeverity = 0;
	    }
	    if (4 == currentSeverity
		    || 1 == currentSeverity) {
		AMLog.logOracleMonitorDebug("[ConfDataCollector applyThresholdForStandbytablespace] Triggering Clear Event for tablespace attribute alarm of resource Id: " + row_resid + " for Oracle monitor parent resourceid");
		FaultUtil.clearAlert(row_resid+"_"+attributeid);
	    }
	    applythresholdAllowed = false;
	}
	return applythresholdAllowed;
    }
    /**
     * Consumes one table block from the shared tokenizer. The first non-blank line is the header;
     * an immediate end marker marks the table COMPLETED and returns without inserting. The header
     * gives an INSERT with RESOURCEID, COLLECTIONTIME and one column per attribute, skipping
     * special and configuration columns and adding derived numeric attributes missing from the
     * header. Each later line is one row: its resource id is resolved, values are bound by column
     * position, thresholds are applied or merged through setSeverity, and the row is batched. All
     * batched rows are executed once the end marker is reached.
     */
    private void parseTable(StringTokenizer newliner,ArrayList monitoredattributes,String tablename,int scriptid, HashMap atnameid,int healthid, int tableid, String availabilityid, String coldelimiter, Properties tableerror, Properties oldmos, String monType,int baseid, boolean hackForDataStoreDisk, Hashtable<String,ArrayList<String>> newDSvsDiskMap)
    {	
        String line = null;
    	try{
            // A blank or null column delimiter means a space, and "t" means a tab.
            if(coldelimiter != null && coldelimiter.trim().equals("")){
                coldelimiter = " ";
            }
            else if (coldelimiter != null && coldelimiter.equals("t") ){
                coldelimiter = "\t";
            }
            else if (coldelimiter == null ){
                coldelimiter = " ";
            }

            Hashtable column_count_mapper = new Hashtable();
            Hashtable currentRawValues = new Hashtable();
            int counter = 0;
            int colCount =0,rowValCount=0;
            int rowCount =0;
            String primary = (String)monitoredattributes.get(0);
            // With "$RESOURCEID$" as the primary column, the joined primary values are parsed as
            // the row's resource id instead of being looked up.
            boolean isResIdAsPrimaryKey = (primary != null && primary.equals("$RESOURCEID$"));
            ArrayList string_headers = (ArrayList) monitoredattributes.get(1);
            ArrayList numeric_headers = (ArrayList) monitoredattributes.get(2);
            //Clone and temperory list to store Numeric attributes which is not in table
            ArrayList numericHeaderClone = (ArrayList) numeric_headers.clone();
            ArrayList string_container = new ArrayList();
            ArrayList numeric_container = new ArrayList();
            ArrayList primary_container = new ArrayList();
            ArrayList primary_counter_container = new ArrayList();
            int avail_counter=0;
			int msg_counter =0;
            
            // Row status column handling
            boolean isHealthStatus = false;
            int healthStatus_counter = 0;
            int healthStatusID = 0;
            int healthStatus_value = 5;
            int displayname_counter = 0;
            int updatedPrimaryKey_counter = -1;
            String updatedPrimaryKeyValue = null;
            String displayName = null;
            String row_msg = "";
            
            // Blank lines before the header are skipped; running out of lines throws
            // NoSuchElementException, which the outer catch prints.
            for(line = newliner.nextToken();"".equals(line.trim());line = newliner.nextToken()){
                
            }

			if((line.indexOf("<--table") != -1) &&(line.indexOf("ends-->") != -1) && (line.indexOf(tablename)!=-1))
			{
					tableerror.setProperty(tablename,"COMPLETED");

				return;
			}
			
			try {
				// For the monitor type compared here, a "DataStoreVsDisk:" block is read as data
				// store and disk names, not as attribute rows.
				if(hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")){
					findNewDataStoreVsDiskRelation(line,tablename,newliner,tableerror,newDSvsDiskMap);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The primary column may list several names joined by "#", e.g. "Name#Port"; a row's
			// key is the values of those columns joined with "_".
			StringTokenizer primary_parser = new StringTokenizer(primary,"#");
                while (primary_parser.hasMoreTokens()){
                    String token = primary_parser.nextToken();
                    primary_container.add(token);
                }

			
			StringBuffer query = null , valueQuery = null;
			PreparedStatement prepStmt = null;
			/* code for creating the dynamic query to be inserted*/
			ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename);
			String tblname = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, periodicity);
			query = new StringBuffer("INSERT INTO ");
                query.append(tblname);
			query.append("(").append("RESOURCEID,");
        	query.append("COLLECTIONTIME,");
			valueQuery = new StringBuffer("?,?,");
			StringTokenizer st_header = null;
			String column_name;
			// When rows get their own managed objects, getRowResid resolves each row's id.
			// Otherwise every row is stored against the monitor itself, and the header's attribute
			// ids are kept so their alerts can be cleared when the table comes back empty.
			boolean createNewMosForRows = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tablename);
			if(coldelimiter!= null && coldelimiter.equals("\t")){
				st_header = new StringTokenizer(line, coldelimiter);
			}
			else{
				st_header = new StringTokenizer(line, coldelimiter.trim());
			}
			String primaryAttributeDisName = "";
			ArrayList<Integer> attrIDNOMOTables = null;
			if(!createNewMosForRows){
				attrIDNOMOTables = new ArrayList<Integer>();
			}
			// counter is the 1-based column position. The four special columns only have their
			// positions recorded and are not inserted; any other column that is neither an
			// attribute nor a primary column throws SQLException, which the outer catch prints, so
			// no row of this table is stored.
			while (st_header.hasMoreTokens())
			{	
				counter++;
				column_name = st_header.nextToken().trim();
				int attributeid = 0;
				if("custom_row_availability".equals(column_name) || "custom_row_message".equals(column_name) || "display name".equalsIgnoreCase(column_name)){
				}
				else{
					try{
						attributeid = Integer.parseInt((String)atnameid.get(column_name));
						if(!createNewMosForRows){
							attrIDNOMOTables.add(attributeid);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if("custom_row_availability".equals(column_name))
				{
					avail_counter = counter;
				}
				else if ("custom_row_message".equals(column_name)){
				    msg_counter = counter;
				}else if("display name".equalsIgnoreCase(column_name)){
					displayname_counter = counter;
				}else if("UpdatedPrimaryKey".equals(column_name)){
					updatedPrimaryKey_counter = counter;
				}
				else{
					if(!atnameid.containsKey(column_name) && !primary_container.contains(column_name))
					{
						throw new SQLException("Column " + column_name + " is not an attribute of table " + tablename);
					}
					if(primary_container.contains(column_name))
					{
						// primaryAttributeDisName ends up as the display name of the last primary
						// column that has an attribute id; setSeverity labels rows with it.
						primary_counter_container.add(new Integer(counter));
                        primaryAttributeDisName = (atnameid.get(column_name) != null) ? DBUtil.getAttributeDetails(Integer.parseInt((String)atnameid.get(column_name)))[1] : "";
					}
					if(string_headers.contains(column_name))
					{
						string_container.add(new Integer(counter));
					}
					else if(numeric_headers.contains(column_name))
					{
						numericHeaderClone.remove(column_name);
						numeric_container.add(new Integer(counter));
					}
					column_count_mapper.put(new Integer(counter),column_name);
					// Configuration attributes get no column; the row loop compensates with
					// actualCounter-- so later parameter positions stay aligned.
					if(!(configidList != null && configidList.contains(attributeid+""))){
						query.append(ConfMonitorUtil.getSpecialCharToAppend());
						query.append(column_name).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						valueQuery.append("?,");
					}
				}
				// For the four virtualization monitor types listed in the condition, a column
				// named Status turns on the row health status events.
				if(("VMWare ESX/ESXi".equals(monType) || "VirtualMachine".equals(monType) || "RHEV Host".equals(monType) || "OracleVM Server".equals(monType))  && column_name.equals("Status")) {
                	isHealthStatus = true;
                    healthStatus_counter = counter;
                }
			}
			/*
			 * Adding Numeric Derived attributes which is not in table
			 */
			if(!numericHeaderClone.isEmpty()){
				Iterator derivedColumns = numericHeaderClone.iterator();
				while (derivedColumns.hasNext()) {
					String col_Name = (String) derivedColumns.next();
					String attributeid = (String)atnameid.get(col_Name);
					boolean isConfAttribute = (configidList != null && configidList.contains((String)attributeid));
					boolean isDerivedAtt = (dataMap != null && dataMap.containsKey(attributeid));
					if(!isConfAttribute && isDerivedAtt){ 
						query.append(ConfMonitorUtil.getSpecialCharToAppend());
						query.append(col_Name).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						valueQuery.append("?,");
					}
				}
			}
			query.deleteCharAt(query.length() - 1);
			valueQuery.deleteCharAt(valueQuery.length() - 1);
			query.append(") VALUES (");
			query.append(valueQuery).append(")");
			prepStmt = AMConnectionPool.getConnection().prepareStatement(query.toString());
	        // colCount is the number of header columns; a row's values are bound and checked
	        // against thresholds only when it has exactly as many tokens.
	        colCount=counter;
	        ArrayList<Integer> datastoresInESXDependency = null;
                // Data stores in the host's dependency list are left out of the per-row root cause
                // analysis further down.
                if ("VMWare ESX/ESXi".equals(monType) && "DataStore Details".equals(tablename)) {
                    datastoresInESXDependency = VMMonitorDBUtil.getDependentDatastoresOfESX(scriptid);
                }
			while (newliner.hasMoreTokens())
			{
			
				try
				{
					line = newliner.nextToken();
                    boolean applythresholdAllowed = true;
					while ("".equals(line.trim())) {
						line = newliner.nextToken();
					}
					// The end marker must contain this table's name; markers of other tables are
					// read as rows.
					if(!((line.indexOf("<--table") != -1) &&(line.indexOf("ends-->") != -1) && (line.indexOf(tablename)!=-1)))
					{
							boolean isPresent = false;
							boolean isString = false;
							double value = 0;
							StringTokenizer st_values = new StringTokenizer(line,coldelimiter);
							int primary_counter = 0;
							counter = 0;
							StringBuffer mocontainer = new StringBuffer();
							String column_value;
							// This first pass only collects the primary key values, the display
							// name and the updated key; the values themselves are bound in the
							// second pass.
							while (st_values.hasMoreTokens())
							{
								counter++;
								column_value = st_values.nextToken().trim();
								if (primary_counter_container.contains(counter))
								{
									mocontainer.append(column_value);
									mocontainer.append("_");
									if (primary_container.contains(column_value))
									{
										primary_counter++;
									}
								}
								if(counter == displayname_counter)
								{
									displayName = column_value;
								}
								if(counter == updatedPrimaryKey_counter){
									updatedPrimaryKeyValue = column_value;
								}
							}
							rowValCount = counter;
							if (!(mocontainer ==null)&&!mocontainer.equals("")){
	                            // Removes the trailing "_", so "web01_8080_" becomes "web01_8080";
	                            // a row whose key is empty is skipped.
	                            if((mocontainer.indexOf("_") != -1) && (mocontainer.charAt((mocontainer.length()-1))) == '_'){
	                                String mocontainer_temp = mocontainer.substring(0, (mocontainer.length()-1));
	                                mocontainer = new StringBuffer(mocontainer_temp);
	                            }
								if(mocontainer.length() ==0)
								{
									continue;
								}
	                            counter=0;
	                            int actualCounter=0;
								int derivedCounter = 0;
	                            String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);

								Collection attributeValues = atnameid.values();
								// -2 means no resource id could be resolved, and the row is
								// skipped.
								int row_resid=-2;
                            	if ( isResIdAsPrimaryKey ) {
                            	    row_resid = Integer.parseInt(mocontainer.toString());
                            	}
								else if (createNewMosForRows)
								{
									if(updatedPrimaryKey_counter != -1){
										row_resid = getRowResid(mocontainer.toString(), tablename,   scriptid, attributeValues,healthid,tableid,oldmos, monType, displayName, updatedPrimaryKeyValue);
									}
									else{
										row_resid = getRowResid(mocontainer.toString(), tablename,   scriptid, attributeValues,healthid,tableid,oldmos, monType, displayName, null);	
									}
								}
								else
								{
									// Without per-row managed objects the row is stored under the
									// monitor's own id.
									row_resid = scriptid;
								}
					
								if (row_resid == -2)
								{
									continue;
								}
								HashMap configMap = new HashMap();
								
						
								mocontainer_string = tablename +"_"+mocontainer_string+"_"+scriptid;
								
								// The second pass reads the line again. actualCounter counts the
								// inserted columns bound so far, and each value goes to parameter
								// actualCounter + 2 because parameters 1 and 2 are RESOURCEID and
								// COLLECTIONTIME.
								st_values = new StringTokenizer(line,coldelimiter);
								String row_up ="1";
								row_msg = "";
								while (st_values.hasMoreTokens())
								{	
                                    prepStmt.setLong(1,(long)row_resid);
                                    prepStmt.setLong(2,(long)collectiontime);
									column_value = st_values.nextToken().trim();	
									isPresent = false;
									isString = false;
									
									value = 0;
									counter++;
									column_name = (String) column_count_mapper.get(new Integer(counter));
									// The row is up ("1") by default; the availability column
									// changes that only to "1" or "0", only when the table has an
									// availability attribute, and only when the row has as many
									// columns as the header.
									if(counter == avail_counter)
									{
										try
										{
											if(!availabilityid.equals("-1")){
												if((column_value != null) && (column_value.equals("1") || column_value.equals("0"))&&colCount==rowValCount){
                                                    row_up = column_value;
                                          		}
											}
										}
										catch(Exception exc)
										{
											exc.printStackTrace();
										}
									}else if(counter == msg_counter){
										row_msg = column_value;
									}else if(counter == updatedPrimaryKey_counter){
									}else if(counter == displayname_counter){

									}
									else
									{    
										// For two of the types, compared by name below, status
										// text maps to 1 with the critical message (DOWN or
										// PORT_DOWN) or to 5 with the clear message (UP or
										// PORT_UP); the other types parse the column as an integer
										// severity.
										if(isHealthStatus && counter == healthStatus_counter){
											healthStatusID = Integer.parseInt((String)atnameid.get(column_name));
											if("RHEV Host".equals(monType))
											{
												if("DOWN".equals(column_value)){
													row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Critical"),column_value});
													healthStatus_value = 1;
												}
												else if("UP".equals(column_value)){
													row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Clear"),column_value});
													healthStatus_value = 5;
												}
											} 
											else if("OracleVM Server".equals(monType))
											{
												if("PORT_DOWN".equals(column_value)){
													row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Critical"),column_value});
													healthStatus_value = 1;
												}
												else if("PORT_UP".equals(column_value)){
													row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Clear"),column_value});
													healthStatus_value = 5;
												}
											} else {
                                            	healthStatus_value = Integer.parseInt(column_value);
                                            }
											// Every non-special column advances actualCounter,
											// matching the column order of the insert.
											actualCounter++;
										}else{
											actualCounter++;
										}
										if (string_container.contains(new Integer(counter)))
										{
											isPresent = true;
											isString = true;
										}
										else if (numeric_container.contains(new Integer(counter)))
										{	
											// Numbers are parsed with Double.parseDouble when the
											// server language is "es", and with the default
											// locale's NumberFormat otherwise, so "1,234.5" reads
											// as 1234.5 under a locale with comma grouping. The
											// value is rewritten as a plain double string such as
											// "1234.5" for the binding below.
											if ((column_value != null) && !"".equals(column_value.trim()) && !"-".equals(column_value.trim()) && !"null".equals(column_value.trim()) && !"N.D".equals(column_value.trim()))
											{
												double diff_value = 0;
												// Spanish locale values are parsed directly, others through the locale number format
												try {
													if("es".equals(AMAutomaticPortChanger.props.getProperty("am.server.language"))) {
														value = Double.parseDouble(column_value);
														column_value = String.valueOf(value);
													}
													else {
														NumberFormat nf =  NumberFormat.getInstance();
														Number n1 = nf.parse(column_value);
														value = n1.doubleValue();
														column_value = String.valueOf(value);
													}
													isPresent = true;
												}catch(ParseException pe) {
													AMLog.debug(pe.getMessage());
												} catch(NumberFormatException nfe) {
													AMLog.debug(nfe.getMessage());
												}
											}
										}
										if(isString && colCount==rowValCount)
										{
											int attributeid = Integer.parseInt((String)atnameid.get(column_name)); 
											
											// "N.D" queues the entity for clearing and stores
											// NULL. A configuration column has no placeholder, so
											// actualCounter is stepped back instead.
											if (column_value.trim() != null && "N.D".equals(column_value.trim())){
												if(isMonitorwithClearAlertAttr){
													entityToClearAlert.put(row_resid+"_"+attributeid,attributeid);
												}
		                                		if(configidList == null || !configidList.contains((String.valueOf(attributeid)))){
		                                			prepStmt.setNull(actualCounter + 2, Types.VARCHAR);
		                                		}else{
		                                			actualCounter--;
		                                		}
		                                	}
											else{
												// A configuration attribute is not bound; its text
												// goes to the row's configMap unless it is empty,
												// "-" or "null".
												if((configidList != null && configidList.contains(attributeid+""))){
													actualCounter--;
													if((column_value != null) && !"".equals(column_value.trim()) && !"-".equals(column_value.trim()) && !"null".equals(column_value.trim())){
														configMap.put(attributeid+"", column_value);
													}
												}
												else if ((column_value != null) && !column_value.trim().equals(""))
												{
													prepStmt.setString(actualCounter + 2, column_value);
												}
												else
												{
													prepStmt.setNull(actualCounter + 2, Types.VARCHAR);
												}
												String message = "";
												// On a standby database, tablespace thresholds pass
												// through applyThresholdForStandbytablespace, which
												// may clear the row's alert and block the threshold.
												if("ORACLE-DB-server".equals(monType) && "TableSpace".equals(tablename) && isStandBy){
												    applythresholdAllowed = applyThresholdForStandbytablespace(String.valueOf(attributeid), String.valueOf(row_resid));
												}

		                                		// Rows with their own managed objects raise events
		                                		// per row. Other tables merge severities through
		                                		// setSeverity, labelled with the display name column
		                                		// or "<primary display name>:<row key>".
		                                		if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && applythresholdAllowed) 
		                                		{									                        	
				                                   if(createNewMosForRows)
				                                   {
				                                	   // Datastore alarms carry a link to the datastore
				                                	   if(Constants.vmwareDatastoreESXAttrib.contains(attributeid)){
				                                		   if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {
				                                			   message = VMMonitorDBUtil.genUrlforDatastore(row_resid);
				                                			   thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, collectiontime , message);
				                                		   }
				                                	   }
				                                	   else if ("ORACLE-DB-server".equals(monType) && "OracleScheduledJobs".equals(tablename) && attributeid == 2903) {
				                                		   //JobStatus attribute, To clear previous critical if next poll shows job success.
				                                		   String entityID = row_resid +"_"+attributeid;
				                                		   HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entityID);
				                                		   int previousSeverity = -1;
				                                		   String previousSeverityMessage = "";
				                                		   if(latestEvent!=null && !latestEvent.isEmpty()) {
				                                			   previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
				                                			   previousSeverityMessage = latestEvent.get("MESSAGE");
				                                		   }

				                                		   // Fourth column of the row holds the job's last run start time
				                                		   String lastRunStartTimeValue = (String) ConfMonitorUtil.getTabularColumnValueAsList(line, coldelimiter).get(3);
				                                		   if(ConfMonitorUtil.oracleJobsLastRunTime.containsKey(Long.valueOf(row_resid))){
				                                			   if((!ConfMonitorUtil.oracleJobsLastRunTime.containsKey(Long.valueOf(row_resid)) || lastRunStartTimeValue.equalsIgnoreCase(ConfMonitorUtil.oracleJobsLastRunTime.get(Long.valueOf(row_resid)))) && (previousSeverity != -1 && (previousSeverity != 5 || previousSeverityMessage.indexOf("Cleared by ")!=-1 || previousSeverityMessage.indexOf(FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message")) != -1))) {
				                                				   // Last run time unchanged: clear the previous alert instead of re-applying the threshold
				                                				   try {
				                                					   if (5 != previousSeverity && DBUtil.getServerConfigValueasBoolean("am.oracle.scheduledJobs.clearLastRunStatus")) {
				                                						   FaultUtil.clearAlert(entityID,true,null,FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message"));
				                                					   }
				                                					   if(!ConfMonitorUtil.oracleJobsLastRunTime.containsKey(Long.valueOf(row_resid))) {
				                                						   ConfMonitorUtil.oracleJobsLastRunTime.put(Long.valueOf(row_resid), lastRunStartTimeValue);
				                                					   }
				                                				   }catch(Exception e){
				                                					   e.printStackTrace();
				                                				   }
				                                			   }else {
				                                				   ConfMonitorUtil.oracleJobsLastRunTime.put(Long.valueOf(row_resid), lastRunStartTimeValue);
				                                				   thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, collectiontime , message);
				                                			   }
				                                		   } else {
				                                			   ConfMonitorUtil.oracleJobsLastRunTime.put(Long.valueOf(row_resid), lastRunStartTimeValue);
				                                			   thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, collectiontime , message);
				                                		   }
				                                	   }
				                                	   else{
				                                		   thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, collectiontime,message);
				                                	   }
				                                   }
				                                   else if(displayName != null){
				                                	   setSeverity(row_resid, attributeid, column_value, displayName ,tablename);
				                                   }
				                                   else{
				                                	   setSeverity(row_resid, attributeid, column_value, primaryAttributeDisName+":"+mocontainer.toString() ,tablename);
				                                   }							                                    
		                                		}
											}
										}
										else if(colCount==rowValCount)
										{
											int attributeid = Integer.parseInt((String)atnameid.get(column_name)); 
											if (column_value.trim() != null && "N.D".equals(column_value.trim()))
											{
			                            		if(isMonitorwithClearAlertAttr){
													entityToClearAlert.put(row_resid+"_"+attributeid,attributeid);
												}
			                                	if(configidList == null || !configidList.contains((String.valueOf(attributeid)))){
			                                		prepStmt.setNull(actualCounter + 2, Types.DOUBLE);
			                                	}else{
			                                			actualCounter--;
		                                		}
											}else{
												double val = -1;
												// For a derived attribute the raw text is stored
												// under "<attributeid>_<rowresid>" and
												// getProcessedValue computes the value; plain values
												// are parsed, and missing ones become -1.
												if(dataMap != null && dataMap.containsKey(atnameid.get(column_name)))
												{
		    							    		HashMap attrdatamap = (HashMap)dataMap.get(atnameid.get(column_name));
													if (!(column_value == null) && !column_value.trim().equals("")
														&& !column_value.trim().equals("-")
														&& !column_value.trim().equals("null"))
													{
														currentRawValues.put(atnameid.get(column_name)+"_"+row_resid,column_value);
													}
		                                        	val = getProcessedValue(attrdatamap, currentRawValues, baseid, row_resid,false);
		                                        	
		                                        }else if(!(column_value == null) && !column_value.trim().equals("") && !column_value.trim().equals("-") && !column_value.trim().equals("null")){
													val = Double.parseDouble(column_value);
		                                        }else{
		                                        	val = -1;
		                                        }
		                                        // For attributes in the tabular raw list, the
		                                        // computed value replaces the raw text under the
		                                        // same key once getProcessedValue has used it.
		                                        if(tabularrawattlist !=null && tabularrawattlist.contains(atnameid.get(column_name))) {
		                                        	StringBuffer key = new StringBuffer();
		                                        	key.append(atnameid.get(column_name));
		                                        	key.append("_");
		                                        	key.append(row_resid);
		                                        	currentRawValues.put(key.toString(),val);
		                                        }     
												// A configuration attribute is not bound; configMap
												// gets the computed double, unlike the string
												// branch, which stores the text.
												if((configidList != null && configidList.contains(attributeid+""))){
														actualCounter--;
														if((column_value != null) && !"".equals(column_value.trim()) && !"-".equals(column_value.trim()) && !"null".equals(column_value.trim())){
															configMap.put(attributeid+"", val);
														}
												}
												else if(val != -1){
													prepStmt.setDouble(actualCounter + 2, val);
												}
												else{
													prepStmt.setNull(actualCounter + 2, Types.DOUBLE);
												}
												// Threshold Checking
												try
												{
													// Thresholds see the value truncated to an int, so
													// 97.8 is checked as 97, while the stored column
													// keeps 97.8.
													int int_value = (int)val;
													if("ORACLE-DB-server".equals(monType) && "TableSpace".equals(tablename) && isStandBy){
													    applythresholdAllowed = applyThresholdForStandbytablespace(String.valueOf(attributeid), String.valueOf(row_resid));
													}
			                                		if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) &&  val != -1 && applythresholdAllowed) 
			                                		{	
														if(createNewMosForRows)
														{
															// Datastore alarms carry a link to the datastore
															if(Constants.vmwareDatastoreESXAttrib.contains(attributeid)){
																if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {                                                   
																	String mess = VMMonitorDBUtil.genUrlforDatastore(row_resid);
																	thresholdobj.applyThreshold(row_resid, attributeid, int_value, collectiontime,mess);
																}
															}
															else{
																thresholdobj.applyThreshold(row_resid, attributeid, int_value, collectiontime);
															}
														}
														else if(displayName != null){
														    setSeverity(row_resid, attributeid, int_value+"", displayName, tablename);
														}
														else{
															setSeverity(row_resid, attributeid, int_value+"", primaryAttributeDisName+":"+mocontainer.toString(), tablename);
														}
			                                		} 
												} catch(Exception exc){
													exc.printStackTrace();
												}
												
                                            }
										}
										rowCount++;
									}
								}
								// Derived attributes missing from the header are computed for
								// every row and bound in the extra trailing columns, with the same
								// threshold handling as header columns.
								if(!numericHeaderClone.isEmpty()){
									Iterator derivedColumns = numericHeaderClone.iterator();
									while (derivedColumns.hasNext()) {
										String col_Name = (String) derivedColumns.next();
										String attributeid = (String)atnameid.get(col_Name);
										boolean isConfAttribute = (configidList != null && configidList.contains((String)attributeid));
										boolean isDerivedAtt = (dataMap != null && dataMap.containsKey(attributeid));
										if(!isConfAttribute && isDerivedAtt){ 
											actualCounter++;
											double val = -1;
											
											HashMap attrdatamap = (HashMap)dataMap.get(atnameid.get(col_Name));
											if (!(col_Name == null) && !col_Name.trim().equals("")
												&& !col_Name.trim().equals("-")
												&& !col_Name.trim().equals("null"))
											{
												currentRawValues.put(atnameid.get(col_Name)+"_"+row_resid,col_Name);
											}
											val = getProcessedValue(attrdatamap, currentRawValues, baseid, row_resid,false);
											if(val != -1){
												prepStmt.setDouble(actualCounter + 2, val);
											}else{
												prepStmt.setNull(actualCounter + 2, Types.DOUBLE);
											}
											// Threshold Checking
											try
											{
												int int_value = (int)val;
												if("ORACLE-DB-server".equals(monType) && "TableSpace".equals(tablename) && isStandBy){
													applythresholdAllowed = applyThresholdForStandbytablespace(String.valueOf(attributeid), String.valueOf(row_resid));
												}
												if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && val != -1 && applythresholdAllowed) 
												{		
													if(createNewMosForRows)
													{
														thresholdobj.applyThreshold(row_resid, Integer.parseInt(attributeid), int_value, collectiontime);
													}else if(displayName != null){
														setSeverity(row_resid, Integer.parseInt(attributeid), int_value+"", displayName, tablename);
													}
													else{
														setSeverity(row_resid, Integer.parseInt(attributeid), int_value+"", primaryAttributeDisName+":"+mocontainer.toString(), tablename);
													}
												}
											}catch(Exception exc){
												exc.printStackTrace();
											}
										}
									}
								}
							
								// Without per-row objects every row shares the monitor id, so the
								// raw value keys "<attributeid>_<scriptid>" would repeat; clearing
								// them per row keeps one row's raw values out of the next row's
								// derived values.
								if(!createNewMosForRows)
								{
									currentRawValues.clear();
								}
								// Insert the configuration attributes of the row
								if(!configMap.isEmpty()){
									NewMonitorUtil.insertConfigurationDetails(configMap, row_resid, collectiontime, false,thresholdobj);
								}
                                // The row is only queued here; the batch is executed once after
                                // the whole table has been read.
                                prepStmt.addBatch();
								try
								{   
										// Every row gets an availability threshold from row_up and
										// row_msg; data store availability is skipped while the
										// monitor's alerts are suppressed for maintenance.
										if(!availabilityid.equals("-1")){
											if(Constants.vmwareDatastoreESXAttrib.contains(Integer.parseInt(availabilityid))) {
			                            		if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {
			                            			thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), collectiontime,row_msg);
			                            		}
											}
											else{
												thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), collectiontime,row_msg);
											}
										}
										// A status event is added only when the severity differs
										// from the latest event for "<row>_<statusattribute>";
										// with no earlier event the previous severity counts as 0,
										// so the first status always raises an event.
										if(isHealthStatus && healthStatus_value != -1){																								
											String[] str = DBUtil.getAttributeDetails(healthStatusID);
											int constant = Integer.parseInt(str[0]);
											String [] prevStatusDetails = getPreviousSeverityAndMessage(row_resid+"_"+healthStatusID);
											int previousSeverity = 0;
											if(!prevStatusDetails[0].equals("-1")){
												previousSeverity  = Integer.parseInt(prevStatusDetails[0]);
											}
											if(previousSeverity != healthStatus_value){
												Properties eventProp = new Properties();
												Event event = new Event();
												eventProp.put("node", "");
												eventProp.put("source", ""+row_resid);
												eventProp.put("category", ""+healthStatusID);
												eventProp.put("groupName","AppManager_Component");
												eventProp.put("entity", row_resid+"_"+healthStatusID);
												eventProp.put("time", String.valueOf(collectiontime));
												eventProp.put("severity", String.valueOf(healthStatus_value));
												eventProp.put("text",row_msg);
												event.setProperties(eventProp);
												com.adventnet.appmanager.fault.FaultUtil.addEvent(event, constant, monType+"_"+tablename+"_ROW");
											}
										}
									}catch(Exception exc)
									{
											exc.printStackTrace();
									}
								/* RCA : Handling the conditions which can be part of RCA */
                                if ("VMWare ESX/ESXi".equals(monType) && "DataStore Details".equals(tablename)) {

                                    if (!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid)) 
										&& !datastoresInESXDependency.contains(row_resid)) {
                                        new AMRCAnalyser().applyRCA(row_resid, healthid, collectiontime);
                                    }
                                }
							}
					}
					else
					{
							tableerror.setProperty(tablename,"COMPLETED");
							break;
					}
		
				}
				catch(Exception exc){
					exc.printStackTrace();
				}
			}	
			// rowCount stays 0 only when no row's values were processed; for a table without
			// per-row objects, the header attributes' open alerts are then cleared.
			if(!createNewMosForRows && rowCount == 0){
				clearAlertforNOMOTable(attrIDNOMOTables,scriptid,tablename,monType);
			}
			// Apply RCA for the row MOs that are not part of the health dependency
			if(isHealthStatus && !AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {
				new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(scriptid, (int) AttributesGlobalCache.getHealthId(monType),collectiontime, Arrays.asList(new String[]{monType+"_"+tablename+"_ROW"}));
			}
			// Batch errors are logged at debug level and not rethrown, so one table's failure does
			// not stop the remaining tables or the rest of the poll.
			try {
                prepStmt.executeBatch();
                } catch (SQLDataException s) {
                	if(s.getMessage() != null) {
		                AMLog.debug("ConfDataCollector :: parseTable : SQLDataException with prepared statment batch execution of table "+tablename+" with exception ::"+s.getMessage());
		            }
		            else{
		                AMLog.debug("ConfDataCollector :: parseTable : SQLDataException occur in prepared statment batch execute for table "+tablename);
		            }
                } catch (BatchUpdateException be)
                {
                        if(be.getMessage() != null) {
                            AMLog.debug("ConfDataCollector :: parseTable : BatchUpdateException with prepared statment batch execution of table "+tablename+" with exception ::"+be.getMessage());
                        }
                        else{
                            AMLog.debug("ConfDataCollector :: parseTable : BatchUpdateException with prepared statment batch execution for table "+tablename);
                        }
                } catch (Exception e)
                {
                    AMLog.debug("ConfDataCollector :: parseTable : Exception with prepared statment batch execution for table "+tablename+" with exception ::"+e.getMessage());
                }  finally{
			    if (prepStmt != null){
				try{
					prepStmt.close();
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		}
		}
		catch(Exception exc)
		{
				exc.printStackTrace();
		}
	
    }
    
    /**
     * Runs after parsing: clears the queued "N.D" alerts, records availability and health through
     * alertGeneration, stores the error state and next poll, then deletes or keeps row resources
     * that were absent from this poll's output and, when rows were deleted, recomputes health.
     */
    @Override
    public void updateResponse(String opfile, char delimiter, int resourceid, Hashtable output, String resourcetype,int baseid,Properties oldmos,String amcreated,Properties oldmos_resid, boolean isScriptexecutionfailed,Properties oldmos_type) {
        try
        {
    	AMLog.debug("[ ConfDataCollector] [ UpdateResponse Function ]");
    	/*
    	 * Clear Alert for Configuration Attributes ( String )
    	 */
		if(isMonitorwithClearAlertAttr && !entityToClearAlert.isEmpty()){
			for (Iterator<String> iterator = entityToClearAlert.keySet().iterator(); iterator.hasNext();) {
				Object  entity = iterator.next();
				if(attrwithClearAlert.containsKey(((Integer)entityToClearAlert.get(entity)).intValue())){
					// Returns {"-1",""} when the entity has no event.
					String [] severity = getPreviousSeverityAndMessage(String.valueOf(entity));
					if(!"5".equals(severity[0]) && !"-1".equals(severity[0]))
					{
						
						AMLog.debug("ConfDataCollector :: updateRespose : Clearing alert for entity "+entity);
						if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resourceid))) {
							FaultUtil.clearAlert(String.valueOf(entity),true,"",attrwithClearAlert.get(((Integer)entityToClearAlert.get(entity)).intValue()));
						}
					}
				}
			}
		}
    	
		/*
		 * For Generating Alerts in case of DC failure
		 */
		
    	alertGeneration(resourceid);
        
        	// A non-empty error message becomes the stored error with code "error", unless the
        	// script execution failed.
        	if(error_message != null && !error_message.trim().equals("") && !isScriptexecutionfailed){
        		custom_error_message = error_message;
        		custom_error_code = "error";
        	}
        
        if(isScriptexecutionfailed){
        	isScriptexecutionfailed = false;
        }
        
        /* Added to store the custom errors for amcreated monitors*/
        try{
	        	// For monitors with amcreated "YES", custom_errors replaces the message with entry
	        	// 0 and the code with entry 1 when present; a null amcreated throws here and the
	        	// catch prints it.
	        	if(amcreated.equals("YES")){
					if(custom_errors.size()>0){
						custom_error_message = (String) custom_errors.get(0);
					}
	       		if(custom_errors.size()>1){
					    custom_error_code = (String) custom_errors.get(1);
		    	}
	    	   	}
        }
		catch(Exception exc){
			exc.printStackTrace();
		}
		// For agent monitors the next poll is recomputed from the interval stored for the resource
		// rather than from the pollinterval argument.
		if(((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isAgentMonitor()){				
				nextpoll = startTime + ((long)NewMonitorUtil.getPollingInterval(String.valueOf(resourceid)) );
						//If thats nextpoll is less than system time make it currentTime+pollinterval 
						if(System.currentTimeMillis() >= nextpoll){
              	nextpoll = System.currentTimeMillis() + ((long)NewMonitorUtil.getPollingInterval(String.valueOf(resourceid)) );
                            }
				AMLog.info("Confdatacollector : going to call Constants.updateErrors for resourceid : "+resourceid+" and resourcetype : "+resourcetype+" startTime : "+startTime+" next poll : "+nextpoll+" thread name : "+Thread.currentThread());										
		}
		// An unavailable monitor is always stored with code "error", whatever code was set during
		// the poll.
		if(availability == 1)
		{
    	AMLog.info("going to call Constants.updateErrors for resourceid : "+resourceid+" and resourcetype : "+resourcetype+" availability : "+availability);
        Constants.updateErrors(resourceid, custom_error_code, custom_error_message, startTime, nextpoll,-1, collectiontime);
		}
        else
        {
        	Constants.updateErrors(resourceid, "error", custom_error_message, startTime, nextpoll,-1, collectiontime);
        }
        
        /*Datacollection for deletion of table row truncate*/
        try{
        	// prevCount counts every old row resource, delCount those queued for deletion and
        	// presCount those seen this poll; i only marks the first id so that separators go
        	// between ids.
        	int i =0;
        	int prevCount = 0;
        	int delCount = 0;
        	int presCount = 0;
        	StringBuilder todel = new StringBuilder();
			StringJoiner parentTableRowIdsList = null; 
			int tablesPollList = tablesWithPollCount.size();
			HashSet residToAudit = new HashSet();
			HashMap<String,StringBuilder> molistSkippedDeletion = new HashMap<String,StringBuilder>(); 
        	// oldmos maps each old row key to "PRESENT" or "ABSENT" after parsing, while
        	// oldmos_resid, oldmos_type and oldmos_displayname give that key's id, row type and
        	// display name.
        	if (!(oldmos ==null) && oldmos.size() > 0){
        		Enumeration en = oldmos.propertyNames();
        		String ele;
                         boolean isOracleRACType = false;
                         if("ORACLE-DB-server".contains(resourcetype) && !"".equalsIgnoreCase(DBUtil.getParentID(resourceid, "ORACLE-RAC"))){
                             isOracleRACType = true;
                         }
                        while (en.hasMoreElements())
        		{
                            	boolean includeToDelete = true;
                            	try{
                            			ele = (String)en.nextElement();
                            			String resid = oldmos_resid.getProperty(ele);
                                        int rowResid = Integer.parseInt(resid);
                            	        boolean retainMos=false;
                            		    boolean retainOnlyAlarmConfiguredRows=false;
                            		    boolean retainAllRows=false;

                            		    Properties retainRowProps=null;
                            		    String resType=oldmos_type.getProperty(ele);
                            		    
                            		    // Retention comes from the row configuration of the row
                            		    // type: retainAllRows keeps every absent row;
                            		    // retainOnlyAlarmConfiguredRows without retainAllRows
                            		    // keeps only rows with a configured threshold.
                            		    if (retainRowtables != null) 
                            		    {
                            		    	retainMos=retainRowtables.contains(resType);
                            		    	retainRowProps=(Properties)rowMap.get(resType);
                                    		retainAllRows=(retainRowProps!=null&&retainRowProps.containsKey("retainAllRows"))?Boolean.valueOf(retainRowProps.getProperty("retainAllRows")):false;
                                    		retainOnlyAlarmConfiguredRows=(retainRowProps!=null&&retainRowProps.containsKey("retainOnlyAlarmConfiguredRows"))?Boolean.valueOf(retainRowProps.getProperty("retainOnlyAlarmConfiguredRows")):false;                             		    	
                            		    }
                                		if(retainMos && retainOnlyAlarmConfiguredRows==true && retainAllRows==false){
                                			boolean isAlarmsConfigured=Constants.isThresholdConfiguredForGivenResId(resid);
                                			retainMos=isAlarmsConfigured;
                                		}
                		    	
                            			// Only absent rows of tables present in this output are
                            			// handled, so a table missing from the output keeps all
                            			// its rows.
                            			if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("ABSENT") && tablesReturnedFromDC.contains(resType) )
                            			{
                                            boolean retainMosOrDeleteMosAllowed = true;
                                            // A database instance under a cluster parent skips
                                            // rows whose key ends with another instance's id when
                                            // the same key ending in its own id exists. E.g. key
                                            // "A_B_1002" in monitor 1001 is checked as "A_B_1001".
                                            if(isOracleRACType && !ele.contains(String.valueOf(resourceid)))
                                            {
                                                String newMOName = ele.substring(0, ele.lastIndexOf("_")+1)+resourceid;
                                                if(oldmos.getProperty(newMOName) != null)
                                                {
                                                    retainMosOrDeleteMosAllowed = false;
                                                    AMLog.debug("ConfDataCollector :: updateResponse() - By passing the retainMos check for RAC instance (Oracle DB monitor) with resource id : "+resourceid);
                                                }
                                            }
                                           if(retainMosOrDeleteMosAllowed)
                                           {
                            			if(retainMos == true)
                            			{
                            				// A retained row is marked with the configured "avail"
                            				// value (default 1) and the "rcamsg" text on its
                            				// availability attribute instead of being deleted.
                            				thresholdobj = new AMThresholdApplier();
                            				int  avail = (retainRowProps!=null&&retainRowProps.containsKey("avail"))?Integer.parseInt(retainRowProps.getProperty("avail")):1;
                                    		String rcaMessage = (retainRowProps!=null&&retainRowProps.containsKey("rcamsg"))?retainRowProps.getProperty("rcamsg"):"";
                                    		thresholdobj.applyThreshold(Integer.parseInt(resid),Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))) ,avail ,System.currentTimeMillis(),FormatUtil.getString(rcaMessage));
                                    	}
                            			else
                            			{
                            				// The row type splits on "_", so "T_Disk_ROW" gives
                            				// table name "Disk" at index 1.
                            				String[] moResourceType = resType.split("_");
                                            	// For tables with a consecutive-poll limit, a row is
                                            	// deleted only after it has been absent for more
                                            	// polls than the limit. With limit 3 the cached
                                            	// count goes 1, 2, 3 on the first three absent
                                            	// polls, and the fourth finds it equal to 3, removes
                                            	// the cache entry and deletes the row with an audit
                                            	// entry.
                                            	if(tablesPollList > 0){
                                            		int tableId = ConfMonitorConstants.getScriptTableID(baseid, moResourceType[1]);
                                            		if(tableId != -1 && tablesWithPollCount.contains(tableId)){
                                            			if(ConfMonitorConstants.consecutiveMOCache.containsKey(rowResid))
                                            			{
                                            				int actualPollCount = ConfMonitorConfiguration.getInstance().getTablePollCount(resourcetype, moResourceType[1]);
                                            				int currentPollCount = ConfMonitorConstants.consecutiveMOCache.get(rowResid);
                                            				if(actualPollCount > currentPollCount){
                                            					includeToDelete = false;
                                        						ConfMonitorConstants.consecutiveMOCache.put(rowResid, currentPollCount+1);
                                            				}
                                            				else if(actualPollCount == currentPollCount)
                                            				{
                                            					ConfMonitorConstants.consecutiveMOCache.remove(rowResid);
                                            					residToAudit.add(oldmos_displayname.getProperty(ele)+"("+rowResid+")");
                                            				
                                            				}
                                            			}
                                            			else{
                                            				ConfMonitorConstants.consecutiveMOCache.put(rowResid, 1);
                                            				includeToDelete = false;
                                            			}
                                            		}
                                            	}
                                            	// Deleted parent-table rows are collected so that
                                            	// their child rows can be added to the delete list
                                            	// below.
                                            	if(includeToDelete){
                                                    if (isMonitorwithThirdLevelMO)
                                                    {
                                                        if (parentTableRowIdsList == null)
                                                        {
                                                            parentTableRowIdsList = new StringJoiner(",");
                                                        }
                                                        if (ConfMonitorConfiguration.getInstance().isParentTable(moResourceType[0], moResourceType[1])) 
                                                        {
                                                            parentTableRowIdsList = parentTableRowIdsList.add(resid);
                                                        }
                                                    }
                                                    // The ids are joined with "','", so 11 and 12 give
                                                    // "11','12"; deleteScriptRow receives the joined
                                                    // text.
                                                    if(i == 0){
                                                        todel = todel.append(resid);
                                                        i++;
                                                    } else {
                                                        todel = todel.append("','").append(resid);
                                                    }
                                                    delCount++;
                                                }
                                                else{
                                                	if(molistSkippedDeletion.containsKey(moResourceType[1])){
                                                		molistSkippedDeletion.get(moResourceType[1]).append(",").append(oldmos_displayname.getProperty(ele)+"("+rowResid+")="+ConfMonitorConstants.consecutiveMOCache.get(rowResid));
                                                	}
                                                	else{
                                                		molistSkippedDeletion.put(moResourceType[1], new StringBuilder(oldmos_displayname.getProperty(ele)+"("+rowResid+")="+ConfMonitorConstants.consecutiveMOCache.get(rowResid)));
                                                	}
                                                }
                            			}
                                           }
                            			}
                            		   else if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("PRESENT") && tablesReturnedFromDC.contains(resType)){
                            			   presCount++;
                            			   if(ConfMonitorConstants.consecutiveMOCache.containsKey(rowResid)){
                            				   ConfMonitorConstants.consecutiveMOCache.remove(rowResid);
                            			   }
                            		   }
                            	}
                            	catch(Exception exc)
        		{
        			exc.printStackTrace();
        		}
        		prevCount++;
        		}
        	}
        	if(molistSkippedDeletion.size() > 0){
        		AMLog.debug("ConfDataCollector :: UpdateResponse : MOs skipped from deletion using consecutive poll check count of monitor "+resourceid+" are "+molistSkippedDeletion.toString());
        	}
        	if(delCount > 0){
        		boolean delete = true;
	        // For the monitor type compared here, rows are kept when Constants.mqdelrow is
	        // "false".
	        if(resourcetype.equals("WebsphereMQ") && Constants.mqdelrow.equals("false")){
	        	delete = false;
	        }
	        // Nothing is deleted when every old row would go while none was seen (e.g. 5 old, 5
	        // queued, 0 present) or when the monitor is unavailable, so an empty or failed poll
	        // does not remove all rows.
	        if((prevCount == delCount && presCount == 0) || availability == 0)
	        {
		delete = false;
	        }
	        if(delete){
	        	String resIdToDel = todel.toString();
                // Children of deleted parent-table rows are found through the parent-child mapper
                // and appended in the same "','" form.
                if(parentTableRowIdsList != null && parentTableRowIdsList.length() > 0){
                    ResultSet rs = null;
                    AMConnectionPool.getInstance();
                    try{
                        String query = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+parentTableRowIdsList.toString()+")";
                        rs =  AMConnectionPool.executeQueryStmt(query);
                        while(rs.next()){
                            todel = todel.append("','").append(rs.getString("CHILDID"));
                        }
                        resIdToDel = todel.toString();
                    }catch(Exception ex){
                        AMLog.debug("ConfDataCollector :: Exception occur in getting child dependent MOs for Parent Tabular MOs : "+ex.getMessage());
                        ex.printStackTrace();
                    }finally
                    {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
	        
	            ScheduleScriptDataCollection.deleteScriptRow(resIdToDel, true, String.valueOf(baseid), resourcetype,"");
            	if(residToAudit.size() > 0 ){
			AMLog.logDeleteMO("ConfDataCollector :: UpdateResponse : Old data of "+monitorDisplayname+" is getting deleted after maximum consecutive poll count is reached. Deleted Table Rows : "+residToAudit.toString());
            	}
            }
            //Health set by the script is used when available
            int healthVal = -1;
            if(scripthealth){
                healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime,healthmessage,health);
            }else{
                healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
            }
            String qry = "update AM_ManagedObjectData set health="+healthVal+" where resid="+resourceid+" and collectiontime="+collectiontime;
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt(qry);
        }
        }catch(Exception exc){
        	AMLog.debug(exc.getMessage());
        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return ;
    }
    
    /**
     * Exit code 0 makes the monitor available and clears the error. Any other code makes it
     * unavailable and, when no message is set, formats a default one with the code, e.g. exit code
     * 2 puts "2" into the message.
     */
    public void setAvailabilty()
    {
        if (exit_code == 0){
            availability = 1;
			error_message = "";
	    }
        else{
            availability=0;
			if (error_message.trim().equals("")){
			error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)});
			}
		}
    }
    
    /**
     * Applies the availability and response time thresholds, computes health, and inserts the
     * per-poll availability, health and response time rows; it reads availability, responseTime
     * and collectiontime as set earlier in the poll.
     */
    public void alertGeneration(int resourceid)
    {
	AMConnectionPool.getInstance();
        // When healthid is 4301, the response time goes to attribute 4303 instead.
        if(healthid == 4301){
            responsetimeid = 4303;
        }
      // A message set by the script replaces error_message before thresholds are applied.
      if (scriptmessage)
      {
	  		error_message = message;
      } 
	  try
      {
        if (availability == 1)
        {
			error_message = "";
            thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime,error_message);
            thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime, collectiontime);

        }
        else
        {
        	// An unavailable monitor uses the availability RCA message when one is set, and
        	// error_message otherwise.
        	if (!availaiblityRCAmessage.trim().equals("")) {
        		
        		thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime,availaiblityRCAmessage);
        		
        	} else {
        		thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime,error_message);
        	}
    		
        }
      }catch(Exception ex){
        	ex.printStackTrace();
      }
        int healthVal = -1;
        if(scripthealth){
            healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime,healthmessage,health);
        }else{
            healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
        }
	
	// When root cause analysis returns -1, health is stored as 5.
	if (healthVal==-1) {
		healthVal = 5;
    }
        
		// The values are concatenated in column order: resource id, availability, health, response
		// time and collection time. responseTime is a double, so it prints as, e.g., 1234.0.
		String query = "insert into AM_ManagedObjectData values("+resourceid+","+availability+","+ healthVal+","+responseTime+","+collectiontime+")";
		
		String query2 = "insert into "+scalar_numeric+" values("+resourceid+","+responsetimeid+","+responseTime+","+responseTime+","+collectiontime+")";
		
    // For healthid 4301 the response time also goes to its own table.
    if (healthid==4301){
		String query1 = "insert into AM_QEngineScript_Responsetime values ("+resourceid+","+responseTime+","+collectiontime+")";
		try
		{
		    AMConnectionPool.executeUpdateStmt(query1);
		}catch (SQLException sqlexc)
		{
		     sqlexc.printStackTrace();
		}
	}
	try
	{
	    // Both inserts share one try, so a failure of the first skips the second.
	    AMConnectionPool.executeUpdateStmt(query);
	    AMConnectionPool.executeUpdateStmt(query2);
	}
	catch(Exception exc)
	{
		exc.printStackTrace();
	}
    }
	 
	/**
    	 * Return previous Severity and message for a AttributeID as String Array 
    	 * @param entity
    	 * @return
    	 *  Array of Severity[0] & message[1]
    	 */
    	private String[]  getPreviousSeverityAndMessage(String entity){
    		// If getLatestEvent returns null, the NullPointerException is caught and the defaults
    		// stay; an event without SEVERITY leaves null in slot 0.
    		String [] forReturn = {"-1",""};
    		HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(entity);
    		try{
    			forReturn[0] = latestEvent.get("SEVERITY");
    			forReturn[1] = latestEvent.get("MESSAGE");
    		}catch(Exception ee){
    			AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message"+ee);
    		}
    		return forReturn;
    	}
    	
    	/**
    	 * Reads one "DataStoreVsDisk:<name>" block: the data store name is the text after the
    	 * colon, and each line up to this table's end marker is split on "|" into disk names, e.g.
    	 * "disk1 | disk2" adds "disk1" and "disk2". If the output ends first, the table stays
    	 * STARTED.
    	 */
    	private void findNewDataStoreVsDiskRelation(String line,String tablename,StringTokenizer newliner, Properties tableerror, Hashtable<String,ArrayList<String>> newDSvsDiskMap){
    		try{
    			String dataStore = tablename.substring(tablename.indexOf(":")+1,tablename.length());
    			ArrayList<String> diskList = new ArrayList<String>();
    			// The entry is created before any line is read, so a data store with no disk lines
    			// maps to an empty list, and handleDataStoreVsDiskRelation then removes all of its
    			// old disks.
    			newDSvsDiskMap.put(dataStore, diskList);
    			while (newliner.hasMoreTokens())
                {
                    String rowLine = newliner.nextToken();
                       	if((rowLine.indexOf("<--table") != -1) &&(rowLine.indexOf("ends-->") != -1) && (rowLine.indexOf(tablename)!=-1)) {
                       		 tableerror.setProperty(tablename,"COMPLETED");
                       		 break;
                       	 }
                       	StringTokenizer diskTokenizer = new StringTokenizer(rowLine,"|");
                       	 while(diskTokenizer.hasMoreTokens()){
                       		 String diskName = diskTokenizer.nextToken().trim();
                       		 diskList.add(diskName);
                       	 }
                }
    			AMLog.info("ConfDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+dataStore+" is: "+diskList);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Reconciles this poll's data store to disk lists with the existing mappings. When none
    	 * exist yet the new map is saved whole. Otherwise a data store missing from the new map
    	 * loses every child mapping, new disks are looked up by display name and mapped when not
    	 * already mapped, and old disks absent from the new list are unmapped.
    	 */
    	private void handleDataStoreVsDiskRelation(int scriptid,Hashtable<String,ArrayList<String>> newDSvsDiskMap){
    		AMLog.info("ConfDataCollector Scriptid inside handleDataStoreVsDiskRelation is:"+scriptid);
    		ResultSet rsDisk = null;
    		PreparedStatement ps1 = null,ps2 = null, ps4 = null;
    		try {
    		Hashtable<String,Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
    		
    		// With no existing mapping and an empty new map, the method goes on, finds nothing to
    		// compare and changes nothing.
    		if(oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()) {
    			AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
    			persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
    			return;
    		}
    		ps1 = AMConnectionPool.getConnection().prepareStatement("delete from AM_PARENTCHILDMAPPER where PARENTID=?");
    		ps2 = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
    		ps4 = AMConnectionPool.getConnection().prepareStatement("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID in (select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");
    		for(Iterator it=oldMap.keySet().iterator();it.hasNext();){
    			String dataStoreName = (String)it.next();
    			Hashtable oldEntry = oldMap.get(dataStoreName);
    			ArrayList<String> newDiskList = null; 
    			Integer dataStoreId = (Integer)oldEntry.get("DATASTOREID");
    			if((newDiskList = newDSvsDiskMap.get(dataStoreName)) == null) {
    				AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation This dataStore "+dataStoreName+" is missing from new map..so going to delete.."+dataStoreId);
    				// This delete removes every child mapping of the data store, not only its
    				// disks.
    				ps1.setInt(1,dataStoreId);
    				ps1.addBatch();
    			} else{
    				ArrayList<String> oldDiskList = (ArrayList<String>)oldEntry.get("DISKLIST");
    				for(String newDisk: newDiskList){
    					if(!oldDiskList.contains(newDisk)){
    						Integer newDiskId = -1;
    						try{
    							ps2.setString(1, newDisk);
    							rsDisk = ps2.executeQuery();
    							if(rsDisk.next()){
    								newDiskId = rsDisk.getInt("RESOURCEID");
    							}
    						}catch(Exception ee){
    							ee.printStackTrace();
    						}finally{
    							AMConnectionPool.closeResultSet(rsDisk);
    						}
    						// A new disk is mapped only when a disk of that name exists and the
    						// pair is not already mapped; the insert runs at once, while deletions
    						// wait for the batches below.
    						if(newDiskId != -1 && !(ParentChildRelationalUtil.checkParentVsChildExists(dataStoreId,newDiskId))){
    							DBUtil.insertParentChildMapper(dataStoreId, newDiskId);
    							AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: "+dataStoreId+" diskId:"+newDiskId);
    						}
    					}else{
    						// Matched disks are removed from the old list, so whatever remains is
    						// a disk that disappeared and gets unmapped below.
    						oldDiskList.remove(newDisk);
    					}
    				}
    				for(String oldDiskToCleanse: oldDiskList) {
    					ps4.setInt(1, dataStoreId);
    					ps4.setString(2, oldDiskToCleanse);
    					AMLog.info("handleDataStoreVsDiskRelation ConfDataCollector deleteing mnissing disks.. dataStoreId: "+dataStoreId+"oldDiskToCleanse: "+oldDiskToCleanse);
    					ps4.addBatch();
    				}
    			}
    		}
    		// Deletions of missing data stores run before deletions of missing disks, after all
    		// inserts.
    		ps1.executeBatch();
    		ps1.clearBatch();
    		ps4.executeBatch();
    		ps4.clearBatch();
    		}catch(Exception e){
    			e.printStackTrace();
    		}finally
    		{
    			try{
    				if(ps1 != null){
    					ps1.close();
    				}
    				if(ps2 != null){
    					ps2.close();
    				}
    				if(ps4 != null){
    					ps4.close();
    				}
    			}catch(Exception ee){
    				ee.printStackTrace();
    			}
    		}
    	}

		/**
		 * Saves a complete new mapping: for each data store name it finds that name's data store
		 * rows under this monitor, then the disks by display name and disk type alone, and maps
		 * every pair. Pooled statements are fetched by the ids registered at class load and
		 * returned in the finally block; no existing-mapping check is made here.
		 */
		private void persistDataStoreDiskRelationship(int scriptid,Hashtable<String,ArrayList<String>> newDSvsDiskMap){
			ResultSet dsRs = null, diskRs = null;
	    	PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
	    	PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
	    	Iterator it = newDSvsDiskMap.keySet().iterator();
	    	try{
	    		PreparedStatement ps1 = psw1.getPreparedStatement();
	    		PreparedStatement ps2 = psw2.getPreparedStatement();
                                while(it.hasNext()){
                                    String dataStoreName = (String)it.next();
                                    ps1.setInt(1,scriptid);
                                    ps1.setString(2,dataStoreName);
                                    dsRs = ps1.executeQuery();
                                    while(dsRs.next()){
                                        Integer dsId = dsRs.getInt("RESOURCEID");
                                        ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);
                                        for(String disk:diskList){
                                            ps2.setString(1,disk);
                                            diskRs = ps2.executeQuery();
                                            while(diskRs.next()){
                                                DBUtil.insertParentChildMapper(dsId,diskRs.getInt("RESOURCEID"));
                                                AMLog.info("ConfDataCollector persistDataStoreDiskRelationship dsId: "+dsId+" diskId: "+diskRs.getInt("RESOURCEID"));
                                            }
                                        }
                                    }
                           }
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(dsRs != null){
					dsRs.close();
				}
				if(diskRs != null){
					diskRs.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
                      AMConnectionPool.returnPreparedStatement(psw1);
                      AMConnectionPool.returnPreparedStatement(psw2);
		}
	}
	
	/**
	 * Merges one row's result for one attribute into attIdVsSeverity for tables without per-row
	 * objects; outputParser later applies the merged status once on the monitor. Nothing happens
	 * when the attribute has no threshold configuration for this resource. A severity already
	 * reached by an earlier row is not lowered by later rows.
	 */
	private void setSeverity(int resourceid,int attId,String value,String primaryKeyValue,String tablename){
        HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attId);
        if(thresholdInfo != null){
            try{
                if(attIdVsSeverity == null){
                    attIdVsSeverity = new HashMap();
                }
                Properties severityProps = attIdVsSeverity.containsKey(String.valueOf(attId)) ? attIdVsSeverity.get(String.valueOf(attId)) : null;
                String attType = DBUtil.getAttributeDetails(attId)[0];
                String attDisplayName = DBUtil.getAttributeDetails(attId)[1];
                String status = "";
                String statusAsPerPervRowValue = (severityProps != null && severityProps.get("STATUS") != null) ? (String)severityProps.get("STATUS") : "";
                
				// Types 0 and 8 compare as longs. CRITICAL wins whenever its condition matches;
				// WARNING is set only if no earlier row was CRITICAL; CLEAR only if no earlier row
				// was CRITICAL or WARNING; otherwise status stays empty and nothing changes.
				if(attType.equals("0") || attType.equals("8")){
                    if(thresholdobj.doesThresholdMatch(Long.parseLong(value), thresholdInfo.get("CRITICALTHRESHOLDCONDITION"), Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE")))){
                        status = "CRITICAL";
                    }else if(!statusAsPerPervRowValue.equals("CRITICAL") && thresholdobj.doesThresholdMatch(Long.parseLong(value), thresholdInfo.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE")))){
                        status = "WARNING";
                    }
					else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("")){
						status = "CLEAR";
                    }
                }
                else{
                    // Other types use string matching through checkForMatch, with the same order
                    // of precedence.
                    if((Boolean)thresholdobj.checkForMatch(value,thresholdInfo.get("CRITICALTHRESHOLDCONDITION"),thresholdInfo.get("CRITICALTHRESHOLDVALUE")).get("isMatched")){
                        status = "CRITICAL";
                    }else if(!statusAsPerPervRowValue.equals("CRITICAL") && (Boolean)thresholdobj.checkForMatch(value,thresholdInfo.get("WARNINGTHRESHOLDCONDITION"),thresholdInfo.get("WARNINGTHRESHOLDVALUE")).get("isMatched")){
                        status = "WARNING";
                    }
					else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("")){
						status = "CLEAR";
				    }
                }
                if(!status.trim().equals("") && !status.equals("CLEAR")){
                    String thresholdValue = null;
                    String condition = null;
                    String conditionInMsg = null;
                    // The message keeps earlier rows' lines, except that it restarts when the
                    // stored status was CLEAR or when a WARNING rises to CRITICAL.
                    StringBuffer msg = new StringBuffer((severityProps != null && severityProps.getProperty("MESSAGE") != null) ? severityProps.getProperty("MESSAGE") : "");
                    if(severityProps != null && 
                    		  severityProps.getProperty("STATUS") != null  && severityProps.getProperty("STATUS").equals("CLEAR")){
                    	msg=new StringBuffer();
                    }
                    thresholdValue = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDVALUE") : thresholdInfo.get("WARNINGTHRESHOLDVALUE");
                    condition = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDCONDITION") : thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
                    conditionInMsg = FaultUtil.getRealCondition(condition);
                    if(severityProps == null){
                        severityProps = new Properties();
                        attIdVsSeverity.put(String.valueOf(attId), severityProps);
                       
                        msg.append("<br>"+tablename);
                        severityProps.setProperty("STATUS", status);
                        severityProps.setProperty("VALUE", value);
                    }
                    else if(condition.equals("EQ") || condition.equals("NE") || attType.equals("3") || (severityProps.get("VALUE") != null && thresholdobj.doesThresholdMatch(Long.parseLong(value), condition, Long.parseLong((String)severityProps.get("VALUE"))))){
                        severityProps.setProperty("STATUS", status);
                        severityProps.setProperty("VALUE", value);
                    }
                    if(statusAsPerPervRowValue.equals("WARNING") && status.equals("CRITICAL")){
                       	msg=new StringBuffer();
                       	msg.append("<br>"+tablename);
                    }
                    msg.append("<br>");
                    msg.append(primaryKeyValue +"-->"+attDisplayName+" "+value+ " "+conditionInMsg +" "+thresholdValue);
                    severityProps.setProperty("MESSAGE", msg.toString());
                    
                }else if (status.equals("CLEAR")) {
   				 StringBuffer msg=new StringBuffer();
   				 boolean appendMsg=false;
   				 if (severityProps == null) {
   					 	severityProps = new Properties();
   					 	attIdVsSeverity.put(String.valueOf(attId), severityProps);
   					 	msg=msg.append("<br>").append(tablename)
   							 .append("<br>");
   					 	appendMsg=true;
   				 } else if (severityProps!=null && severityProps.containsKey("STATUS")
   						 		&&(!severityProps.getProperty("STATUS").equals("CRITICAL")
   								&&!severityProps.getProperty("STATUS").equals("WARNING"))) {
   					 	if(severityProps.containsKey("MESSAGE")){
   							 msg= new StringBuffer(severityProps.getProperty("MESSAGE")).append("<br>");
   						 }else{
   							msg= msg.append("<br>").append(tablename)
   								 	.append("<br>");
   						 }
   					 	appendMsg=true;
   				 }
   				 if (appendMsg) {
   					 msg=msg.append(primaryKeyValue +"-->"+ attDisplayName + " " + value + " "
   								+ FaultUtil.getRealCondition(thresholdInfo.get("INFOTHRESHOLDCONDITION")) + " "
   								+ thresholdInfo.get("INFOTHRESHOLDVALUE"));
   					 severityProps.setProperty("STATUS", "CLEAR");
   					 severityProps.setProperty("VALUE", value);
   					 if(msg != null){
                                            severityProps.setProperty("MESSAGE", msg.toString());
                                         }
   				 }
   			 }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
	}

	
	/**
	 * Clears the critical and warning alerts of the given attributes of a table that returned no rows.
	 */
	private void clearAlertforNOMOTable(ArrayList<Integer> attrIds, int scriptid, String tablename,String monType)
	{
		AMThresholdApplier atThreshold = new AMThresholdApplier(); 
		for (int i = 0; i < attrIds.size(); i++)
		{
			
			int attrId = attrIds.get(i);
			HashMap<String, Integer> event = AMEventRelationHandler.getAlertCacheInfo(scriptid+"_"+attrId);
			// Only alerts whose cached severity is 4 or 1 are cleared. The detailed message is
			// used when both the attribute display name and a non-blank monitor name are found;
			// otherwise the generic no-data text with the table name is used.
			if(event != null && (event.get("SEVERITY") == 4 || event.get("SEVERITY") == 1 )) {
				String attrDisplayName = AttributesGlobalCache.getAttributeDisplayName(attrId);
				String monName =DBUtil.getDisplaynameforResourceID(String.valueOf(scriptid));
				String rcaMsg = FormatUtil.getString("am.fault.rca.message.nomotable.nodata", new Object[]{tablename});
				if(attrDisplayName != null && monName != null && !"".equals(monName.trim()))
				{
					rcaMsg = FaultUtil.getString("am.fault.rca.healthmessage.nomotable.clearmessage", new Object[]{FormatUtil.getString(attrDisplayName) , monName, tablename, FormatUtil.getString(attrDisplayName) });
				}
				atThreshold.clearAlertandUpdatePollMatched(scriptid, attrId, monType,collectiontime,rcaMsg);
			}
		}
	
	}
	
	/**
	 * Loads the existing mappings under this monitor as data store display name to a table holding
	 * DATASTOREID and DISKLIST; disk names are kept once per data store. An exception leaves the
	 * map with whatever rows were read before it.
	 */
	private Hashtable<String,Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid){
		AMLog.info("ConfDataCollector fetchExistingDataStoreVsDiskRelation:scriptid "+scriptid);
		ResultSet rsDS = null;
		Hashtable<String,Hashtable> oldMap = new Hashtable<String,Hashtable>();
		Hashtable datastoreProps = null;
		ArrayList<String> diskList = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getConnection().prepareStatement("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join "
					+ " (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')"
					+ "datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
	    			ps.setInt(1,scriptid);
	    			rsDS = ps.executeQuery();
	    			while(rsDS.next()){
	    				Integer diskId = rsDS.getInt("DISKID");
	    				String disk = rsDS.getString("DISK");
	    				Integer datastoreId = rsDS.getInt("DATASTOREID");
	    				String datastore = rsDS.getString("DATASTORE");
	    				
	    				AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: "+diskId+" disk: "+disk+"datastoreId: "+datastoreId+" datastore: "+datastore);
	    				// The first row for a data store creates its entry with the id and an
	    				// empty disk list; later rows only add disks.
	    				if((datastoreProps = oldMap.get(datastore)) == null) {
	    					oldMap.put(datastore, datastoreProps = new Hashtable());
	    					datastoreProps.put("DATASTOREID", datastoreId);
	    					datastoreProps.put("DISKLIST",diskList = new ArrayList<String>());
	    				}
	    				diskList = (ArrayList<String>)datastoreProps.get("DISKLIST");
	    				if(!diskList.contains(disk)) {
	    					diskList.add(disk);
	    				}
	    			}
	    			AMLog.info("ConfDataCollector Existing dsVsDiskLMapping: "+oldMap);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
			finally{
				AMConnectionPool.closeResultSet(rsDS);
				try{
					if(ps != null){
						ps.close();
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}
		}
		return oldMap;	
	}

}
