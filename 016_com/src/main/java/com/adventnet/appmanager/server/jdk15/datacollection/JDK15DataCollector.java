/*
 * Collects metrics from a remote JVM over JMX for one monitored resource per call and writes them
 * to the AM_JDK15_* tables, applying thresholds to each figure as it goes. getCollectedData opens
 * a timed connector and stores runtime and OS configuration when needed. Unless collection is
 * limited, it then gathers VM, thread and memory figures, each step guarded so one failure does
 * not stop the rest. The memory step also walks the garbage collectors, creating a child resource
 * for each, and passes their before and after GC pool usage to insertGCInfo. Rates and percentages
 * compare against the newest stored row, so each cycle reads previous rows before inserting its
 * own; the alreadycollected list is the only state kept between calls.
 */
package com.adventnet.appmanager.server.jdk15.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.management.remote.JMXConnector;
import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.ServiceUnavailableException;

/**
 * Collector plugged into the framework's collection interface; the CollectData it receives must be
 * a ResourceConfig, and all results are written to the database rather than returned.
 */
public class JDK15DataCollector implements ApplnDataCollectionInf {
    /**
     * Resource ids (autoboxed Integers) whose configuration details this instance has already
     * written; entries are added after each successful populateOSInfo and nothing in this class
     * removes them, so the list lasts as long as the collector object.
     */
    private ArrayList alreadycollected  = new ArrayList();	
	
    /**
     * Only logs; the argument is ignored and no state is prepared here.
     */
    public void initialize(String arg)
	{
		print("Inside initialize");
		
	}
	
	/**
	 * Runs one full collection cycle for the resource and returns null on every path, including
	 * success; the outcome is visible only through the rows, thresholds and availability it
	 * records.
	 */
	public ApplnData[] getCollectedData(CollectData collectData)
	{
		// Taken once so that every row and threshold of this cycle shares the same timestamp;
		// getOldData later finds the previous cycle's GC rows by an exact match on collection
		// time.
		long coltime = System.currentTimeMillis();
		// Throws ClassCastException if the framework passes any other CollectData type.
		ResourceConfig config = (ResourceConfig)collectData;
		int resid = config.getresourceID();
		print("Inside getCollectedData "+resid);
		// A value of 1 here, or forced to 1 below, limits the cycle to the connection, the
		// configuration check and availability, skipping the VM, thread and memory steps.
		int configured = config.getDcStarted();
        // Unmanaged resources are skipped before any connection is attempted, so no availability
        // or threshold data is recorded for them this cycle.
        if ( DataCollectionControllerUtil.isUnManaged(String.valueOf(resid))) {              
            return null;
        }
        // A resource under maintenance is likewise skipped entirely, checked with id 3600 and the
        // current time.
        if (DataCollectionControllerUtil.underMaintenance(resid, 3600, System.currentTimeMillis())) { 
            return null;
        }
        
        // When full data collection is off for the resource, configured is forced to 1 so the
        // detailed VM, thread and memory steps are bypassed.
        if(!DataCollectionControllerUtil.isFullDataCollection(resid+"")){
            configured = 1;
            System.out.println("Is Full Data Collection is false for "+resid);
        }else{
            System.out.println("Is Full Data Collection is true for "+resid);
        }
        // Carries "responseTime" out of getMBeanServerConnection; it is read after the connection
        // is closed and again inside populateVMInfo.
        HashMap comProps = new HashMap();
		MBeanServerConnection server = null;
		
        // On failure the helper has already recorded the resource as unavailable and applied RCA,
        // so a null connector here only needs an early return.
        JMXConnector con = getMBeanServerConnection(config,comProps,coltime);
       
        try {
            try{
                // Returning inside the try still runs the finally block, which does nothing
                // because the connector is null.
                if(con == null) return null;
                server = con.getMBeanServerConnection();
            }catch(IOException e){
                AMLog.fatal("Exception while getting the MBean server reference" , e);
            }
            
            if(server == null) return null;
			// Short-circuit order matters: the uptime query runs only for resources already
			// collected by this instance. Example: last stored UPTIME 500000 and current Uptime
			// 12000 means the JVM has started again, so configuration is read and stored afresh.
			if (!alreadycollected.contains(resid) || ispopulateOSInfo(server, resid)) {					
				populateOSInfo(server, resid, coltime);
			}
		    // Each detailed step has its own catch so, for example, a failed thread query still
		    // lets memory data be collected and stored.
		    if(configured!=1)
		    {
		    	try{
		    		populateVMInfo(server,comProps,resid,coltime,config.getPollInterval());
		    	}catch(Exception e)
		    	{
		    		print("Error populating VM Information "+e);
		    		e.printStackTrace();
		    	}
		    	try{
		    		populateThreadInfo(server,resid,coltime);
		    	}catch(Exception e)
		    	{
		    		print("Error populating thread Information "+e);
		    		e.printStackTrace();
		    	}
		    	try{
		    		populateMemoryInfo(server,resid,coltime,config.getPollInterval());
		    	}catch(Exception e)
		    	{
		    		print("Error populating memory Information "+e);
		    		e.printStackTrace();
		    	}
		    	
		    }
		    
		}catch(Exception exc){
		    // Any exception not caught by the inner blocks, such as one from populateOSInfo, lands
		    // here and the cycle still goes on to record availability below.
		    exc.printStackTrace();
		}finally{
        	// Closing in finally releases the connector whether the steps succeeded, threw, or
        	// returned early after a null server.
        	try{
        		if(con!=null){
        			con.close();
        		}
        	}catch(IOException e){
        		AMLog.fatal("Exception closing JDK1.5 JMX Connector " , e);
        	}
        }	    
		// Reached only when a connector was obtained, so the resource is reported available with
		// value 1, and the severity returned from id 3600 drives the health record and error text.
		int sev = new AMThresholdApplier().applyThreshold(resid,3600,1,coltime);
        // The cast is safe here because a non-null connector means getMBeanServerConnection stored
        // responseTime before returning.
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resid,1,sev,((Long)comProps.get("responseTime")).longValue(),coltime);
        // A severity of 5 replaces any earlier error message for the resource with the success
        // text; other severities leave the stored message as it was.
        if(sev == 5){
            AMDataCollectionHandler.getInstance().updateError(resid,"JDK1.5 data collection successful");
        }
        // RCA for id 3601 runs after availability and health have been inserted, so it sees this
        // cycle's values.
        new AMRCAnalyser().applyRCA(resid,3601,coltime);
        print("Data collection completed ");
		// Nothing is handed back to the framework; see the note on the method.
		return null;
	}
	/**
	 * Decides whether configuration must be re-read for a resource already collected: true only
	 * when the newest stored UPTIME is larger than the live Uptime, meaning the JVM has started
	 * again since the last sample.
	 */
	private boolean ispopulateOSInfo(MBeanServerConnection server,
			int resid) {
		boolean ispopulate = false;
		String[] attrs = { "Uptime" };
		Object[] values;
		// If the attribute read fails, getAttributes returns null and the cast below throws
		// outside the try, so the exception propagates to getCollectedData's outer catch.
		values = getAttributes(server,
						JDK15Util.RT_ONAME, attrs);
		long upTime = ((Long) values[0]).longValue();
		// Stays 0 when no earlier row exists, so the comparison below is false and a resource with
		// no history is not re-read by this test.
		long preupTime =0;
		ResultSet rs = null;
		String tableName = "AM_JDK15_VMINFO";

		try {
				String query = "select UPTIME  from  " + tableName + " where RESOURCEID="
		        		+ resid + " order by COLLECTIONTIME desc";
		        // Wraps the descending query so only the single newest row is returned, in
		        // whatever syntax the database needs.
		        String modifiedquery = DBQueryUtil.getTopNValues(query, "1");
		        rs = AMConnectionPool.executeQueryStmt(modifiedquery);
				if(rs.next()){
					preupTime = rs.getLong("UPTIME");
				}
				// Example: stored 90000, live 95000 gives false, since the same JVM is still
				// running.
				if (preupTime > upTime) {
				ispopulate = true;
				}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			// The result set is closed in finally so a failed query does not leave the statement
			// open.
			AMConnectionPool.closeStatement(rs);
		}
		return ispopulate;
	}
	/**
	 * Reads runtime, OS and compiler attributes plus VM input arguments, maps each onto a
	 * configuration attribute id, stores the set with DBUtil and finally marks the resource as
	 * collected. Any unhandled exception before the last line leaves the resource unmarked, so the
	 * next cycle tries again.
	 */
	private void populateOSInfo(MBeanServerConnection server,int resid,long coltime)
	{
        // Values are used by position below, so this array's order must match the index reads that
        // follow.
        String[] attrs = {"VmName","VmVendor","VmVersion","Uptime","BootClassPath","ClassPath","LibraryPath","Name","InputArguments","StartTime","SystemProperties"};
        Object[] values;
        values = getAttributes(server,JDK15Util.RT_ONAME,attrs);
        String vmName = (String)values[0];	
        String vmVendor = (String)values[1];
        String vmVersion = (String)values[2];
        long upTime = ((Long)values[3]).longValue();
        String bootClassPath = (String)values[4];
        String classPath = (String)values[5];
        String libraryPath = (String)values[6];
        String name = (String)values[7];
        // A null array here (the attribute missing from the returned list) makes the argument loop
        // throw; that exception is caught by the outer try around the loop.
        String[] inputArguments = (String [])(String [])values[8];
        long startTime = ((Long)values[9]).longValue();
        // SystemProperties arrives as tabular data keyed by property name, with each row holding
        // "key" and "value" items.
        TabularDataSupport tbspt=(TabularDataSupport)values[10];
        String processid = null;
        // the runtime name has the form pid@host
        if(name.indexOf('@') !=-1){
        	// Example: "4321@app01" gives processid "4321" and name "app01"; without '@' processid
        	// stays null and name is kept whole.
        	processid = name.substring(0,name.indexOf('@'));
        	name = name.substring(name.indexOf('@')+1,name.length());
        }
        // The attrs and values variables are reused for the OS MBean read; positions 0 to 3 now
        // refer to this new array.
        attrs = new String[]{"AvailableProcessors","Name","Arch","Version"};
        values = getAttributes(server,JDK15Util.OS_ONAME,attrs);
        int availableProcessors = ((Integer)values[0]).intValue();
        String osName = (String)values[1];
        String arch = (String)values[2];
        String version = (String)values[3];
        attrs = new String[]{"Name"};
        // Only the JIT compiler's name is read here; compilation time is handled in
        // populateVMInfo.
        values = getAttributes(server,JDK15Util.COMP_ONAME,attrs);
        String jitName = (String)values[0];
        
        // Maps configuration attribute ids (strings) to values; the values mix Strings, Integers
        // and Longs depending on the source attribute.
        HashMap confdetails = new HashMap();
    	ArrayList unknownargs = new ArrayList();
    	// Ids in this list hold memory sizes whose values are converted to megabytes before being
    	// stored.
    	ArrayList format = new ArrayList();
    	format.add("5049");
    	format.add("5050");
    	format.add("5051");
    	format.add("5052");
    	format.add("5059");
    	 try{
        	 String vmargs = null;
        	 String key = null;
        	 String val = null;
        	 String query = null;
        	 // Each argument is classified one of three ways: a key=value pair whose key is in
        	 // type3Attributes, a bare flag listed in type4Attributes (stored as "true"), or
        	 // neither, which is kept for prefix matching later.
        	 for (int i=0;i< inputArguments.length;i++)
        	 {
        		// The per-argument try means one malformed argument is logged and skipped while
        		// the rest are still processed.
        		try{
        			vmargs = inputArguments[i];
        			if((vmargs != null) && (vmargs.indexOf("=") != -1))
        			{
        				// The split is at the first '=', so "-Dpath=a=b" gives key "-Dpath" and
        				// value "a=b".
        				int beginIndex = vmargs.indexOf("=");
        				key = vmargs.substring(0, beginIndex);
        				val = vmargs.substring(beginIndex+1, vmargs.length());
        				if(DBUtil.type3Attributes.containsKey(key))
        				{
        					// Example: a mapped key whose id is in the list and whose value is
        					// "2g" is stored as "2048"; if the unit cannot be parsed,
        					// changeformattoMB returns null and null is stored.
        					if(format.contains(DBUtil.type3Attributes.get(key)))
        						val = changeformattoMB(val);
        					confdetails.put(DBUtil.type3Attributes.get(key), val);						
        				}
        				else
        					System.out.println("VM Args Entry missing for the Resource id:"+resid+" ------>"+key );
        			}
        			else if( (vmargs != null) && DBUtil.type4Attributes.containsKey(vmargs))
        			confdetails.put(DBUtil.type4Attributes.get(vmargs), "true");
        			else
        			{
        				// Unknown arguments, including null entries, are collected and later
        				// matched by substring against type1Attributes.
        				System.out.println("Unknown VM Args for the Resource id:"+resid+" ===>"+vmargs );
        				unknownargs.add(vmargs);
        			}
        		}catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	 }
        	 
        	
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
         
    	 try{
    		 Object[] keyarr={"java.home"};
    		 // TabularData lookup takes the index as an object array; a missing java.home row
    		 // leaves cmspt null, the next line throws, and the catch leaves id 5104 out of the
    		 // map.
    		 CompositeDataSupport cmspt = (CompositeDataSupport)tbspt.get(keyarr);
    		 String javaHome = (String)cmspt.get("value");
    		 confdetails.put("5104", javaHome);
    	 }catch(Exception e)
    	 {
    		 e.printStackTrace();
    	 }
         
    	 // String concatenation turns a null VM name or version into the text "null" rather than
    	 // failing.
    	 confdetails.put("5089", vmName + " " + vmVersion);
    	 confdetails.put("5090", vmVendor );
    	 confdetails.put("5096",  osName+" "+version);
    	 // Stored autoboxed as an Integer, while the start time below goes in as a Long; the map
    	 // values keep their source types.
    	 confdetails.put("5098", availableProcessors);
    	 confdetails.put("5097",  arch);
    	 confdetails.put("5091",  name);
    	 confdetails.put("5092",  classPath);
    	 confdetails.put("5093",  libraryPath);
    	 confdetails.put("5094",  bootClassPath);
    	 confdetails.put("5095",  jitName);
    	 confdetails.put("5088", startTime);
    	 confdetails.put("5103", processid );
    	 
        attrs = new String[]{"TotalPhysicalMemorySize","TotalSwapSpaceSize"};
        values = getAttributes(server,JDK15Util.OS_ONAME,attrs);
        // Both start at -1, but they are only put into the map inside the guarded block, so the -1
        // values are never stored from here.
        long totalMemory =-1, totalswapspace = -1;
        // Totals are stored in MB: 8,589,934,592 bytes gives 8192. When the OS MBean could not be
        // read or lacks either attribute, neither value is put.
        if(values != null && values[0] != null && values[1] != null){
        totalMemory = ((Long)values[0]).longValue();	
        totalMemory = totalMemory /(1024*1024);
        totalswapspace = ((Long)values[1]).longValue();
        totalswapspace = totalswapspace / (1024*1024);
        confdetails.put("5101", totalMemory );
        confdetails.put("5102", totalswapspace);
        }
        // When any argument was unrecognised, the prefix-matching path adds what it can and
        // inserts with the last flag false; otherwise the map is inserted directly with true.
        if(unknownargs.size()>0)
			checkandinsertConfigurationDetails(DBUtil.type1Attributes, unknownargs, confdetails, resid,coltime);
		else
			DBUtil.insertConfigurationDetails(confdetails,resid,coltime,true);
    	// Marking happens only after the insert call returns, so an exception earlier in this
    	// method leaves the resource eligible on the next cycle.
    	alreadycollected.add(resid);
    }
	/**
	 * Tries every type1Attributes entry against every unrecognised argument, adds each match to
	 * confdetails under the mapped id, and then inserts the whole map with the last flag false,
	 * whether or not anything matched.
	 */
	public void checkandinsertConfigurationDetails(HashMap type1Attributes,
			ArrayList unknownargs, HashMap confdetails, int resid,long coltime) {
		  String ukey= null;
		  String uvalue = null;
		  String key = null;
		  ArrayList format = new ArrayList();
		  // Ids "5007" through "5013" (seven values) hold sizes that are converted to megabytes.
		  for(int k=5007; k < 5014 ; k++){
			  format.add(""+k);
		  }
		 for(int i=0;i<unknownargs.size();i++)
		 {
			 // The entry set is iterated again for each argument, giving unknown-args × map-size
			 // comparisons.
			 Set set = type1Attributes.entrySet();
			 Iterator it = set.iterator();
			 while(it.hasNext())
			 {
				 Map.Entry me = (Map.Entry)it.next();
				 ukey =(String)me.getKey();
				 uvalue =(String)me.getValue();
				 // The test passes when ukey appears anywhere in the argument; the value taken is
				 // everything after the first ukey.length() characters. Example: ukey "-Xmx" and
				 // argument "-Xmx1024m" give "1024m", which becomes "1024" if the id needs
				 // converting.
				 if(((String) unknownargs.get(i)).indexOf(ukey,0) != -1)
				 {
					 key =((String) unknownargs.get(i)).substring(ukey.length());
					// The conversion list is checked through the static DBUtil.type1Attributes
					// map, while the stored id comes from the parameter map.
					if(format.contains(DBUtil.type1Attributes.get(ukey)))
						key = changeformattoMB(key);
					confdetails.put(type1Attributes.get(ukey), key);
				 }
				 else
					 System.out.println("Args not present in AM_Attributes table :"+ (String)unknownargs.get(i));
			 }
		 }
		// Inserted once, after all arguments, with every match from this method added to the
		// entries gathered in populateOSInfo.
		DBUtil.insertConfigurationDetails(confdetails,resid,coltime,false);
		
	}

	/**
	 * Converts a JVM size string to a whole number of megabytes as a String, using integer
	 * arithmetic. Returns null when no m, g, k or b unit is found, or when the number cannot be
	 * parsed as an int.
	 */
	public String changeformattoMB(String val) {
		String value = null;
		String vtemp = null;
		String valueinMB = null;
		int temp = 0;
		try{
		 // Lower-casing lets "512M" and "512m" be handled the same way.
		 vtemp = val.toLowerCase();
		 // The "m" check comes first and also covers "mb": "512mb" is cut at the first 'm' and
		 // gives "512". The digits are returned as written, with no parse.
		 if(vtemp.contains("m") || vtemp.contains("mb"))
		{
			 valueinMB = vtemp.substring(0,vtemp.indexOf("m"));
		}
		else if(vtemp.contains("g") || vtemp.contains("gb"))
		{
			// Example: "2g" gives 2 × 1024 = "2048"; a number too large for int makes parseInt
			// throw, and the catch returns null.
			temp = Integer.parseInt(vtemp.substring(0,vtemp.indexOf("g")))*1024;
			valueinMB = Integer.toString(temp);
		}
		 else if(vtemp.contains("k"))
		{
			 // Integer division truncates: "524288k" gives "512", and "1000k" gives "0".
			 temp = Integer.parseInt(vtemp.substring(0,vtemp.indexOf("k")))/1024;
			 valueinMB = Integer.toString(temp);
		}
		else if(vtemp.contains("b"))
		{
			  // Plain byte counts are divided twice: "1073741824b" gives "1024". Larger byte
			  // values do not fit in an int, so they fail to parse and return null.
			  temp = Integer.parseInt(vtemp.substring(0,vtemp.indexOf("b")))/1024/1024;
			  valueinMB = Integer.toString(temp);
		}
		}catch(Exception e)
		{
			// On failure valueinMB is still null, and that is what callers store.
			e.printStackTrace();
		}
		 return valueinMB;
	}

	/**
* Function to populate the vm informations
* such as classes loaded,classes unloaded,
* compilation time,gc time and max file descriptor,open file descriptor
* @param server - an instance of the <code>MBeanServerConnection</code>
* @param comProps - an instance of the <code>HashMap</code> having responsetime
* @param resid the resource id of the Jvm
* @param coltime the collection time to be associated with the data
* @param poll the polling interval in seconds
*/
	private void populateVMInfo(MBeanServerConnection server,HashMap comProps,int resid,long coltime,int poll)
	{
        // One applier is reused for all thresholds of this step, each keyed by the resource id, an
        // attribute id and the cycle time.
        AMThresholdApplier ta = new AMThresholdApplier();
        String[] attrs = new String[]{"LoadedClassCount","UnloadedClassCount"};
        Object[] values;
        // If the class-loading read fails, values is null and the cast below throws;
        // getCollectedData catches it, so no VM row is inserted this cycle.
        values = getAttributes(server,JDK15Util.CL_ONAME,attrs);
        int loadedclasses = ((Integer)values[0]).intValue();
        long unloadedclasses = ((Long)values[1]).longValue();
        ta.applyThreshold(resid,3603,loadedclasses,coltime);
        ta.applyThreshold(resid,3604,unloadedclasses,coltime);

        // Stays -1 when compilation monitoring is unsupported or the support flag cannot be read;
        // -1 is then stored and the compile percentage is skipped.
        long compTime = -1 ;
        attrs = new String[]{"CompilationTimeMonitoringSupported"};
        values = getAttributes(server,JDK15Util.COMP_ONAME,attrs);
        if(values != null) {
            boolean iscomptimemonsupported = ((Boolean)values[0]).booleanValue();

            if(iscomptimemonsupported) {
                attrs = new String[]{"TotalCompilationTime"};
                values = getAttributes(server,JDK15Util.COMP_ONAME,attrs);
                compTime = ((Long)values[0]).longValue();
            }
        }
        
        attrs = new String[]{"CollectionTime"};
        // Each collector is tried under two MBean names, one after the other; a collector found
        // under neither keeps -1.
        values = getAttributes(server,JDK15Util.GC_COPY_ONAME,attrs);
        long copyColTime = -1;
        if(values != null) {
            copyColTime = ((Long)values[0]).longValue();
        } else {
            values = getAttributes(server,JDK15Util.GC_COPY1_ONAME,attrs);
            if(values != null) {
                copyColTime = ((Long)values[0]).longValue();
            }
        }
        values = getAttributes(server,JDK15Util.GC_MS_ONAME,attrs);
        long marksweepColTime = -1;
        if(values != null) {
            marksweepColTime = ((Long)values[0]).longValue();
        } else {
            values = getAttributes(server,JDK15Util.GC_MS1_ONAME,attrs);
            if(values != null) {
                marksweepColTime = ((Long)values[0]).longValue();
            }
        }
        // When neither collector is found the sum is -2, which is normalised to -1 so the column
        // uses the same marker as the other missing values.
        long totalGCTime = copyColTime + marksweepColTime;
        if(totalGCTime <0) totalGCTime = -1;

        attrs = new String[]{"Uptime"};
        values = getAttributes(server,JDK15Util.RT_ONAME,attrs);
        long upTime = ((Long)values[0]).longValue();

        // The newest earlier VM row gives the cumulative GC and compile times that the deltas
        // below are measured against; with no earlier row both percentages stay -1.
        String query = "select GCTIME,COMPILETIME from AM_JDK15_VMINFO where resourceid="+resid+" order by collectiontime desc ";
        String modifiedquery = DBQueryUtil.getTopNValues(query ,"1");
        ResultSet rs = null;
        long gctimepercentage = -1, comptimepercentage = -1;
        try {
            rs = AMConnectionPool.executeQueryStmt(modifiedquery);
            if(rs.next()) {
                long gctime = rs.getLong("GCTIME");
                long compileTime = rs.getLong("COMPILETIME");
                if(compTime!=-1) {
                    // Percentage of the poll interval spent compiling since the last sample.
                    // Example: 12500 ms now, 11000 ms before, 60 s poll gives 1500 × 100 / 60000 =
                    // 2. Only values from 0 to 99 are kept.
                    long comptimeper = ((compTime-compileTime)*100)/(poll*1000);
                    if((comptimeper>=0) && (comptimeper<100)) {
                        ta.applyThreshold(resid,3606,comptimeper,coltime);
                        comptimepercentage = comptimeper;
                    }
                }
                // Same calculation for GC time. Example: 5000 ms now, 3200 ms before, 60 s poll
                // gives 3. It is kept only when the total grew and stays under 100, so a JVM
                // restart (lower total) records -1.
                if(totalGCTime>0) {
                    long gctimeper = ((totalGCTime-gctime)*100)/(poll*1000);
                    if((totalGCTime>gctime) && (gctimeper<100)) {
                        ta.applyThreshold(resid,3605,gctimeper,coltime);
                        gctimepercentage = gctimeper;
                    }
                }
            }
        }catch(Exception e) {
            AMLog.fatal("Exception querying previous gc and compile time data", e);
        }finally {
            AMConnectionPool.closeStatement(rs);
        }

        long maxFileDesCount = -1,openFileDesCount=-1 ;
        attrs = new String[] {"MaxFileDescriptorCount","OpenFileDescriptorCount"};
        values = getAttributes(server,JDK15Util.OS_ONAME,attrs);
        // File descriptor counts are not available on every OS MBean; when the read fails both
        // counts stay -1 and no threshold is applied.
        if(values != null && values.length >0 ){
        maxFileDesCount = ((Long)values[0]).longValue();
        openFileDesCount = ((Long)values[1]).longValue();
        ta.applyThreshold(resid,3607,openFileDesCount,coltime);
        }
        // Present because this method runs only after a connector was obtained, and obtaining it
        // stored the value.
        long respTime = ((Long)comProps.get("responseTime")).longValue();
        // All values are numbers concatenated into the statement; missing ones appear as -1.
        query = "insert into AM_JDK15_VMINFO (RESOURCEID,RESPONSETIME,CLASSESLOADED,CLASSESUNLOADED,GCTIME,COMPILETIME,MAXFILEDESCRIPTOR,OPENFILEDESCRIPTOR,COLLECTIONTIME,UPTIME,GCTIMEPER,COMPILETIMEPER) values ("+
                    resid+","+respTime+","+loadedclasses+","+unloadedclasses+","+totalGCTime+","+compTime+","+maxFileDesCount+","+openFileDesCount+
                    ","+coltime+","+upTime+","+gctimepercentage+","+comptimepercentage+")";
        try
        {
            print("Updating VMINFO "+query);
            AMConnectionPool.executeUpdateStmt(query);
        }catch(SQLException e)
        {
            // A failed insert is logged and the thread and memory steps still run.
            print("Exception while inserting vmdata "+e);
        }
    }
	/**
	 * To populate the thread informations such as 
	 * thread counts,deadlock counts,blocked,running,waiting threads
	 * @param server - an instance of <code>MBeanServerConnection</code>
	 * @param resid
	 * @param colTime
	 */
	private void populateThreadInfo(MBeanServerConnection server,int resid,long colTime)
	{
        // Reads thread counts, classifies the state of each live thread, counts monitor-deadlocked
        // threads and inserts one AM_JDK15_THREADINFO row per cycle.
        AMThresholdApplier ta = new AMThresholdApplier();
        String[] attrs = new String[]{"AllThreadIds","ThreadCount","DaemonThreadCount","PeakThreadCount","TotalStartedThreadCount"};
        Object[] values;
        values = getAttributes(server,JDK15Util.THREAD_ONAME,attrs);
        // Without these counts nothing is inserted and no thread thresholds are applied this
        // cycle.
        if(values == null) return;
        long[] threads = (long[])values[0];
        int threadCount = ((Integer)values[1]).intValue();
        int daemonThreadCount = ((Integer)values[2]).intValue();
        int peakthreads = ((Integer)values[3]).intValue();
        long totalstarted = ((Long)values[4]).longValue();
        ta.applyThreshold(resid,3620,threadCount,colTime);
        ta.applyThreshold(resid,3621,daemonThreadCount,colTime);
        
        int running = 0;
        int blocked = 0;
        int waiting = 0;
        int timedwaiting = 0;
        try{
	        // getThreadInfo with a long[] argument returns one entry per id, with null for threads
	        // that ended between the two calls; those entries are skipped below.
	        CompositeData[] threadinfos = (CompositeData[])server.invoke(JDK15Util.THREAD_ONAME,"getThreadInfo",
	                new Object[]{threads},new String[]{long[].class.getName()});
	        int len = threadinfos.length;
	        for(int i=0;i<len;i++){
	        	CompositeData threadinfo = (CompositeData)threadinfos[i];
	        	if(threadinfo == null) continue;
	        	String state = (String)threadinfo.get("threadState");
	        	// Only these four states are counted, so NEW and TERMINATED threads appear in none
	        	// of the four totals.
	        	if(state.equals("RUNNABLE")) running++;
	        	else if(state.equals("BLOCKED")) blocked++;
	        	else if(state.equals("WAITING")) waiting++;
	        	else if(state.equals("TIMED_WAITING")) timedwaiting++;
	        }
        }catch(Exception e){
        	// On failure the four counters keep what they reached (zero if the call itself
        	// failed), and those values are still applied and stored.
        	print("Exception getting thread info "+e);
        }
        ta.applyThreshold(resid,3622,running,colTime);
        ta.applyThreshold(resid,3623,blocked,colTime);
        ta.applyThreshold(resid,3624,waiting,colTime);
        ta.applyThreshold(resid,3625,timedwaiting,colTime);
        ta.applyThreshold(resid,3667,peakthreads,colTime);
        ta.applyThreshold(resid,3666,totalstarted,colTime);
        int deadcount = 0;
        try {
            // findMonitorDeadlockedThreads returns null when no thread is deadlocked, which is why
            // null counts as 0.
            long[] deadlocked = (long[])server.invoke(JDK15Util.THREAD_ONAME,"findMonitorDeadlockedThreads",
                    new Object[]{},new String[]{});
            if(deadlocked !=null)
                deadcount = deadlocked.length;
            // Applied only when the call succeeds; after a failure deadcount 0 is still stored in
            // the row but no threshold is recorded.
            ta.applyThreshold(resid,3635,deadcount,colTime);
        }catch(Exception e){
        	print("Exception while obtaing deadlocked thread count "+e);
        }
        String query = "insert into AM_JDK15_THREADINFO (RESOURCEID,LIVE,DAEMON,RUNNABLE,BLOCKED,WAITING,TIMED_WAITING,PEAKTHREADS,TOTALSTARTED,DEADLOCKED,COLLECTIONTIME) values ("+
                             resid+","+threadCount+","+daemonThreadCount+","+running+","+blocked+","+waiting+","+timedwaiting+","+peakthreads+","+totalstarted+","+deadcount+","+colTime+")";
        try
        {
            print("Updating THREADINFO "+query);
            AMConnectionPool.executeUpdateStmt(query);
        }catch(SQLException e){print("Exception while inserting thread info "+e);}

    }
	/**
	 * Method to populate the MemoryInfo to database
	 * @param server - an instance of the <code>MBeanServerConnection</code>
	 * @param resid - the resource id of the Jvm
	 * @param coltime - the collection time
	 * @param poll - the polling interval in seconds
	 */
	private void populateMemoryInfo(MBeanServerConnection server,int resid, long coltime,long poll)
	{
        // Reads OS memory, heap and non-heap usage, CPU time and each memory pool, applies
        // thresholds and inserts rows into the memory, heap and non-heap tables. It then gathers
        // per-collector last-GC data and passes it to insertGCInfo.
        AMThresholdApplier ta = new AMThresholdApplier();
        String[] attrs = new String[]{"TotalPhysicalMemorySize","FreePhysicalMemorySize","CommittedVirtualMemorySize","TotalSwapSpaceSize","FreeSwapSpaceSize"}; // No I18N
        Object[] values;
        values = getAttributes(server,JDK15Util.OS_ONAME,attrs);
        long totalMemory=-1,freeMemory=-1,usedmemory=-1,comvirtualmem=-1,totalswapspace=-1,freeswapspace=-1,usedswapspace=-1;
        // All five OS values must be present; if any is missing every OS memory figure stays -1
        // and none of these thresholds are applied.
        if(values != null && values[0] != null && values[1] != null && values[2] != null && values[3] != null && values[4] != null){ 
        totalMemory = ((Long)values[0]).longValue();
        freeMemory = ((Long)values[1]).longValue();
        comvirtualmem = ((Long)values[2]).longValue();
        // From here the virtual and swap figures are in MB, while totalMemory, freeMemory and
        // usedmemory stay in bytes; they are stored in bytes and divided only when passed to
        // thresholds.
        comvirtualmem = comvirtualmem/(1024*1024);
        totalswapspace = ((Long)values[3]).longValue();
        totalswapspace = totalswapspace/(1024*1024);
        freeswapspace = ((Long)values[4]).longValue();
        freeswapspace = freeswapspace/(1024*1024);
        usedmemory = totalMemory - freeMemory;
        // Both operands are already in MB, so used swap is in MB too. Example: 4096 total and 1024
        // free give 3072.
        usedswapspace = totalswapspace - freeswapspace;
        ta.applyThreshold(resid,3659,totalMemory/(1024*1024),coltime);
        ta.applyThreshold(resid,3660,freeMemory/(1024*1024),coltime);
        ta.applyThreshold(resid,3661,usedmemory/(1024*1024),coltime);
        ta.applyThreshold(resid,3662,totalswapspace,coltime);
        ta.applyThreshold(resid,3663,freeswapspace,coltime);
        ta.applyThreshold(resid,3664, usedswapspace,coltime);
        ta.applyThreshold(resid,3665,comvirtualmem,coltime);
        }
		
        
        attrs = new String[]{"HeapMemoryUsage","NonHeapMemoryUsage","ObjectPendingFinalizationCount"}; // No I18N
        // A failed read makes values null and the next line throws, ending this method; the
        // exception is caught in getCollectedData.
        values = getAttributes(server,JDK15Util.MEM_ONAME,attrs);
        CompositeData heap = (CompositeData)values[0];
        CompositeData nonheap = (CompositeData)values[1];
        int objpendforfinal = ((Integer)values[2]).intValue();

        long usedheap = ((Long)heap.get("used")).longValue(); // No I18N
        long usednonheap = ((Long)nonheap.get("used")).longValue(); // No I18N
        long commitheap = ((Long)heap.get("committed")).longValue(); // No I18N
        commitheap = commitheap/(1024*1024);
        long commitnonheap = ((Long)nonheap.get("committed")).longValue(); // No I18N
        commitnonheap = commitnonheap/(1024*1024);
        long initheap = ((Long)heap.get("init")).longValue(); // No I18N
        initheap = initheap/(1024*1024);
        long initnonheap = ((Long)nonheap.get("init")).longValue(); // No I18N
        initnonheap = initnonheap/(1024*1024);
        long maxheap = ((Long)heap.get("max")).longValue(); // No I18N
        long maxnonheap = ((Long)nonheap.get("max")).longValue(); // No I18N
        // Used as the divisor for the process memory percentage below.
        long totalmax = maxheap + maxnonheap;

        // JVM memory in bytes: heap plus non-heap in use. Its MB value is what the threshold
        // receives.
        long processmemory = usedheap + usednonheap;
        ta.applyThreshold(resid,3608,processmemory/(1024*1024),coltime);
        long others = -1;
        // The part of used physical memory not accounted for by the JVM's heap and non-heap. It
        // stays -1 when OS figures were missing (usedmemory -1) or when the JVM figure is not
        // smaller.
        if(usedmemory >processmemory) {
            others = usedmemory -processmemory;
        }
        // Example: 300 MB in use against a combined maximum of 1024 MB gives 29 (integer
        // division).
        long processmemoryper = (processmemory *100)/totalmax;
        ta.applyThreshold(resid,3636,processmemoryper,coltime);
        attrs = new String[]{"ProcessCpuTime","AvailableProcessors"}; 
        values = getAttributes(server,JDK15Util.OS_ONAME,attrs);
        long cputime = -1,cpuper = -1;
        // Defaults to 1 so the CPU calculation still divides by a non-zero count if the processor
        // attribute cannot be read.
        long availableProcessors = 1;
        if(values != null && values.length>0){                
            try{
                // Some agents report ProcessCpuTime as an Integer, so a ClassCastException falls
                // back to reading it as an int.
                cputime = ((Long)values[0]).longValue(); // No I18N
            } catch (ClassCastException e) {
                AMLog.debug("Exception  in JDK monitor cputime for"+resid+" exception "+e.getMessage());
                cputime = ((Integer)values[0]).intValue(); // No I18N
            }catch(Exception e){e.printStackTrace();}
            try{
                availableProcessors = ((Integer)values[1]).intValue(); // No I18N
            }catch(Exception e){e.printStackTrace();}
            
            // The newest earlier memory row supplies the CPU time and timestamp the delta is
            // measured against; with no earlier row cpuper stays -1.
            String query = "select CPUTIME,COLLECTIONTIME from AM_JDK15_MEMORYINFO where resourceid="+resid+" order by collectiontime desc ";
            String modifiedquery = DBQueryUtil.getTopNValues(query ,"1");
            ResultSet rs = null;
            try{
                rs = AMConnectionPool.executeQueryStmt(modifiedquery);
                if(rs.next()) {
                    long prevcputime = rs.getLong("CPUTIME");
                    long prevcoltime = rs.getLong("COLLECTIONTIME");
                    // Nanoseconds are turned into milliseconds, then into a percentage of elapsed
                    // wall time per processor. Example: 6,000,000,000 ns more CPU over 60000 ms on
                    // 2 processors gives 6000 × 100 / 60000 / 2 = 5. Results outside 0 to 100 are
                    // stored as -1.
                    cpuper = (cputime-prevcputime)/(1000*1000)*100 / (coltime-prevcoltime)/availableProcessors;
                    if((cpuper >=0) && (cpuper <=100)) {
                        ta.applyThreshold(resid,3637,cpuper,coltime);
                    } else cpuper = -1;
                }
            }catch(Exception e){e.printStackTrace();}finally{AMConnectionPool.closeStatement(rs);}
        }

        // Values that could not be read go in as -1; the CPU time column keeps the raw cumulative
        // value that the next cycle's delta depends on.
        String query = "insert into AM_JDK15_MEMORYINFO (RESOURCEID,CPUTIME,CPUTIMEPER,TOTALMEMORY,FREEMEMORY,USEDMEMORY,PROCESSMEMORY,PROCESSMEMORYPER,OTHERS,COMMITEDVIRMEM,TOTALSWAPSPACE,FREESWAPSPACE,USEDSWAPSPACE,OBJECTPENDING,COLLECTIONTIME) values ("+
                    resid+","+cputime+","+cpuper+","+totalMemory+","+freeMemory+","+usedmemory+","+processmemory+","+processmemoryper+","+others+","+comvirtualmem+","+totalswapspace+","+freeswapspace+","+usedswapspace+","+objpendforfinal+","+coltime+")";
        try
        {
            AMConnectionPool.executeUpdateStmt(query);
        }catch(SQLException e)
        {
            print("Exception while inserting memory info "+e);
        }

        // Each pool's figures default to -1 so that a pool this JVM lacks is stored as -1 in the
        // heap and non-heap rows.
        long maxeden = -1,initeden = -1,commiteden = -1,usededen=-1,edenper =-1;
        long maxsurvivor = -1,initsurvivor = -1,commitsurvivor = -1,survivor = -1,surper = -1;
        long maxtenured = -1,inittenured = -1,committenured = -1,tenured = -1,tenper = -1;
        long maxcodecache = -1,initcodecache = -1,commitcodecache = -1,usedcodecache = -1,codecacheper = -1;
        long maxpermgen = -1,initpermgen = -1,commitpermgen = -1,usedpermgen = -1,permgenper = -1;
        long maxpermgenro = -1,initpermgenro = -1,commitpermgenro = -1,usedpermgenro = -1,permgenroper = -1;
        long maxpermgenrw = -1,initpermgenrw = -1,commitpermgenrw = -1,usedpermgenrw = -1,permgenrwper = -1;

        attrs = new String[]{"Usage"};
        try {
          // The wildcard domain matches all memory pool MBeans in any domain starting with "java";
          // pools are then classified by substrings of the full ObjectName text.
          ObjectName mpqname = new ObjectName("java*:type=MemoryPool,*");
          for (Object o : server.queryNames(mpqname, null)) {
            ObjectName oname = (ObjectName) o;
            String mponame = oname.toString();
          // Used size stays in bytes for the row, while committed and init become MB; the
          // threshold receives used in MB.
          if(mponame.indexOf("Eden") != -1) { // No I18N
            values = getAttributes(server, oname, attrs);
            if(values !=null){
            CompositeData edendata = (CompositeData)values[0];
            maxeden = ((Long)edendata.get("max")).longValue(); // No I18N
            commiteden = ((Long)edendata.get("committed")).longValue(); // No I18N
            commiteden = commiteden/(1024*1024);
            initeden = ((Long)edendata.get("init")).longValue(); // No I18N
            initeden = initeden/(1024*1024);
            usededen = ((Long)edendata.get("used")).longValue(); // No I18N
            ta.applyThreshold(resid,3612,usededen/(1024*1024),coltime);
            // Example: 50 MB used of a 200 MB maximum gives 25.
            edenper = (usededen*100)/maxeden;
            ta.applyThreshold(resid,3627,edenper,coltime);
            }
          }else if(mponame.indexOf("Survivor") != -1){ // No I18N
              values = getAttributes(server, oname, attrs);
              if(values !=null){
            CompositeData survivordata = (CompositeData)values[0];
            maxsurvivor = ((Long)survivordata.get("max")).longValue(); // No I18N
            commitsurvivor = ((Long)survivordata.get("committed")).longValue(); // No I18N
            commitsurvivor = commitsurvivor/(1024*1024);
            initsurvivor = ((Long)survivordata.get("init")).longValue(); // No I18N
            initsurvivor = initsurvivor/(1024*1024);
            survivor = ((Long)survivordata.get("used")).longValue(); // No I18N
            ta.applyThreshold(resid,3613,survivor/(1024*1024),coltime);
            surper = (survivor*100)/maxsurvivor;
            ta.applyThreshold(resid,3628,surper,coltime);
              }
          }else if((mponame.indexOf("Tenured") != -1) || (mponame.indexOf("PS Old Gen") != -1)){  // No I18N
              values = getAttributes(server, oname, attrs);
              if(values !=null){
            CompositeData tenureddata = (CompositeData)values[0];
            maxtenured = ((Long)tenureddata.get("max")).longValue(); // No I18N
            committenured = ((Long)tenureddata.get("committed")).longValue(); // No I18N
            committenured = committenured/(1024*1024);
            inittenured = ((Long)tenureddata.get("init")).longValue(); // No I18N
            inittenured = inittenured/(1024*1024);
            tenured = ((Long)tenureddata.get("used")).longValue(); // No I18N
            ta.applyThreshold(resid,3614,tenured/(1024*1024),coltime);
            tenper = (tenured*100)/maxtenured;
            ta.applyThreshold(resid,3629,tenper,coltime);
              }
          } else if((mponame.indexOf("Code") != -1) &&  (mponame.indexOf("Cache") != -1)) {// No I18N
            values = getAttributes(server, oname, attrs);
              if(values !=null){
            CompositeData codecachedata = (CompositeData)values[0];
            maxcodecache = ((Long)codecachedata.get("max")).longValue();  // No I18N
            usedcodecache = ((Long)codecachedata.get("used")).longValue();  // No I18N
            commitcodecache = ((Long)codecachedata.get("committed")).longValue();  // No I18N
            commitcodecache = commitcodecache/(1024*1024);
            initcodecache = ((Long)codecachedata.get("init")).longValue();  // No I18N
            initcodecache = initcodecache/(1024*1024);
            ta.applyThreshold(resid,3619,usedcodecache/(1024*1024),coltime);
            codecacheper = (usedcodecache*100)/maxcodecache;
            ta.applyThreshold(resid,3634,codecacheper,coltime);
              }
          } else if((mponame.indexOf("Perm Gen") != -1) && (mponame.indexOf("shared") ==-1)) { // No I18N
            values = getAttributes(server, oname, attrs);
              if(values !=null){
            CompositeData permgendata = (CompositeData)values[0];
            maxpermgen = ((Long)permgendata.get("max")).longValue();  // No I18N
            commitpermgen = ((Long)permgendata.get("committed")).longValue();  // No I18N
            commitpermgen = commitpermgen/(1024*1024);
            initpermgen = ((Long)permgendata.get("init")).longValue();  // No I18N
            initpermgen = initpermgen/(1024*1024);
            usedpermgen = ((Long)permgendata.get("used")).longValue();  // No I18N
            ta.applyThreshold(resid,3616,usedpermgen/(1024*1024),coltime);
            permgenper = (usedpermgen*100)/maxpermgen;
            ta.applyThreshold(resid,3631,permgenper,coltime);
              }
          } else if((mponame.indexOf("Perm Gen") != -1) && (mponame.indexOf("shared") != -1) && (mponame.indexOf("ro") !=-1)){ // No I18N
            values = getAttributes(server, oname, attrs);
            // Unlike the branches above, the shared pools handle a failed read by leaving every
            // figure at -1 and skipping both thresholds.
            CompositeData permgenrodata = ((values != null) && (values.length>0))?(CompositeData)values[0]:null;
            maxpermgenro = (permgenrodata!=null)?((Long)permgenrodata.get("max")).longValue():-1; // No I18N
            usedpermgenro = (permgenrodata!=null)?((Long)permgenrodata.get("used")).longValue():-1; // No I18N
            commitpermgenro = (permgenrodata !=null)?((Long)permgenrodata.get("committed")).longValue()/(1024*1024):-1; // No I18N
            initpermgenro = (permgenrodata !=null)?((Long)permgenrodata.get("init")).longValue()/(1024*1024):-1; // No I18N
            if(usedpermgenro !=-1){
            ta.applyThreshold(resid,3617,usedpermgenro/(1024*1024),coltime);
            permgenroper = (usedpermgenro*100)/maxpermgenro;
            ta.applyThreshold(resid,3632,permgenroper,coltime);
            }
          }else if((mponame.indexOf("Perm Gen") != -1) && (mponame.indexOf("shared") != -1) && (mponame.indexOf("rw") !=-1)){ // No I18N
            values = getAttributes(server, oname, attrs);
            CompositeData permgenrwdata = ((values != null) && (values.length>0))?(CompositeData)values[0]:null;
            maxpermgenrw = (permgenrwdata!=null)?((Long)permgenrwdata.get("max")).longValue():-1; // No I18N
            usedpermgenrw = (permgenrwdata!=null)?((Long)permgenrwdata.get("used")).longValue():-1; // No I18N
            commitpermgenrw = (permgenrwdata!=null)?((Long)permgenrwdata.get("committed")).longValue()/(1024*1024):-1; // No I18N
            initpermgenrw = (permgenrwdata!=null)?((Long)permgenrwdata.get("init")).longValue()/(1024*1024):-1; // No I18N
            if(usedpermgenrw !=-1){
            ta.applyThreshold(resid,3618,usedpermgenrw/(1024*1024),coltime);
            permgenrwper = (usedpermgenrw*100)/maxpermgenrw;
            ta.applyThreshold(resid,3633,permgenrwper,coltime);
            }
          }
          }
        }catch(Exception e){e.printStackTrace();}
        long usedheapmb = usedheap/(1024*1024);
        ta.applyThreshold(resid,3611,usedheapmb,coltime);
        // Example: 256 MB used of a 1024 MB maximum heap gives 25.
        long heapper = (usedheap*100)/maxheap;
        ta.applyThreshold(resid,3626,heapper,coltime);


        // One heap row per cycle, combining the heap totals with the eden, survivor and tenured
        // figures found above.
        query = "insert into AM_JDK15_HEAPMEMORYINFO (RESOURCEID,MAXHEAP,USEDHEAP,USEDHEAPPER,MAXEDEN,EDEN,EDENPER,MAXSURVIVOR,SURVIVOR,SURVIVORPER,MAXTENGEN,TENGEN,TENGENPER,COLLECTIONTIME,"+
        		"COMMITHEAP,INITHEAP,COMMITEDEN,INITEDEN,COMMITSURVIVOR,INITSURVIVOR,COMMITTENGEN,INITTENGEN) values ("+
                resid+","+maxheap+","+usedheap+","+heapper+","+maxeden+","+usededen+","+edenper+","+maxsurvivor+","+survivor+","+surper+","+maxtenured+","+tenured+","+tenper+","+coltime+","+commitheap+","+initheap+","+commiteden+","+initeden+","+commitsurvivor+","+initsurvivor+","+committenured+","+inittenured+")";
        try{
            AMConnectionPool.executeUpdateStmt(query);
        }catch(SQLException e){
            print("Exception inserting heap memory data "+e);
        }
        ta.applyThreshold(resid,3615,usednonheap/(1024*1024),coltime);
        // A non-heap maximum reported as -1 (undefined) makes the result negative, so it is stored
        // as -1 and no percentage threshold is applied.
        long nonheapper = (usednonheap*100)/maxnonheap;
        if(nonheapper >= 0) {
            ta.applyThreshold(resid,3630,nonheapper,coltime);
        } else nonheapper = -1;

        query = "insert into AM_JDK15_NONHEAPMEMORYINFO (RESOURCEID,MAXNONHEAP,USEDNONHEAP,USEDNONHEAPPER,MAXPERMGEN,PERMGEN,PERMGENPER,MAXPERMGENRO,PERMGENRO,PERMGENROPER,MAXPERMGENRW,PERMGENRW,PERMGENRWPER,MAXCODECACHE,CODECACHE,CODECACHEPER,COLLECTIONTIME,COMMITNONHEAP,INITNONHEAP,COMMITPERMGEN,INITPERMGEN,COMMITPERMGENRO,INITPERMGENRO,COMMITPERMGENRW,INITPERMGENRW,COMMITCODECACHE,INITCODECACHE) values ("+
                    resid+","+maxnonheap+","+usednonheap+","+nonheapper+","+maxpermgen+","+usedpermgen+","+permgenper+","+maxpermgenro+","+usedpermgenro+","+permgenroper+","+maxpermgenrw+","+usedpermgenrw+","+permgenrwper+","+
                    maxcodecache+","+usedcodecache+","+codecacheper+","+coltime+","+commitnonheap+","+initnonheap+","+commitpermgen+","+initpermgen+","+commitpermgenro+","+initpermgenro+","+commitpermgenrw+","+initpermgenrw+","+commitcodecache+","+initcodecache+")";
        try{
            AMConnectionPool.executeUpdateStmt(query);
        }catch(SQLException e){
            print("Exception inserting non heap memory data "+e);
        }
        // Per-collector last-GC data is gathered into gcmemory (collector name to a map of
        // figures) and then written by insertGCInfo.
        try{
            CompositeData lastGcInfo = null;
            long copyColTime = -1;
            long copyCollectionCount = -1;
            String collectorName  = null;
            long gcoltime= -1,colcount = -1,threadcount = -1,starttime=-1,endtime = -1;
            attrs = new String[]{"CollectionTime","CollectionCount","LastGcInfo"};
            // These pool names are the index keys into each collector's before and after GC
            // tables; a name this JVM lacks makes that pool's figures -1.
            String memattrs[] ={"Code Cache","Eden Space","Perm Gen","Perm Gen [shared-ro]","Perm Gen [shared-rw]","Survivor Space","Tenured Gen"};
            HashMap gcmemory = new HashMap();
            HashMap memcomp = new HashMap();
            ObjectName mpqname = new ObjectName("java*:type=GarbageCollector,*");

            for (Object o : server.queryNames(mpqname, null)) {

                ObjectName oname = (ObjectName) o;
                String mponame = oname.toString();
                Hashtable collname = oname.getKeyPropertyList();
                // The collector's "name" key property is used both as the gcmemory key and as the
                // child resource name.
                collectorName = collname.get("name").toString();
                values = getAttributes(server,oname,attrs);
                // Collectors that report no LastGcInfo, for example because they have not run yet,
                // are left out of gcmemory and get no rows this cycle.
                if(values !=null && values[2] != null){
                    // A new map for each collector is needed because the map object itself is
                    // stored in gcmemory.
                    memcomp = new HashMap();
                    gcoltime = ((Long)values[0]).longValue();
                    colcount = ((Long)values[1]).longValue();

                    lastGcInfo = (CompositeData)values[2];
                    threadcount = ((Integer)lastGcInfo.get("GcThreadCount")).intValue();
                    starttime = ((Long)lastGcInfo.get("startTime")).longValue();
                    endtime = ((Long)lastGcInfo.get("endTime")).longValue();
                    memcomp.put("collectiontime",gcoltime);
                    memcomp.put("collection_count",colcount);
                    memcomp.put("thread_count",threadcount);
                    memcomp.put("starttime",starttime);
                    memcomp.put("endtime",endtime);
                    TabularDataSupport memoryUsageAfterGc = (TabularDataSupport)lastGcInfo.get("memoryUsageAfterGc");
                    TabularDataSupport memoryUsageBeforeGc = (TabularDataSupport)lastGcInfo.get("memoryUsageBeforeGc");
                    long max_agc,used_agc,per_agc,max_bgc,used_bgc,per_bgc;
                    // For each of the seven pools, six entries are added: "<pool>_max_agc",
                    // "_used_agc", "_per_agc" and the same three with "_bgc", all in MB or
                    // percent.
                    for(int i=0;i<memattrs.length;i++){
                        Object[] keyarr={memattrs[i]};
                        // The lookup returns null for a pool that is absent, and the dereference
                        // inside the try then throws, so the catch records -1 for all three
                        // after-GC figures.
                        CompositeDataSupport muagc = (CompositeDataSupport)memoryUsageAfterGc.get(keyarr);
                        try{
                            CompositeDataSupport muagcv = (CompositeDataSupport)muagc.get("value");
                            max_agc = ((Long)muagcv.get("max")).longValue();
                            max_agc = max_agc/(1024*1024);
                            used_agc = ((Long)muagcv.get("used")).longValue();
                            used_agc = used_agc/(1024*1024);
                            // Example: 30 MB used of 120 MB gives 25. An undefined maximum of -1
                            // bytes becomes 0 MB, the division throws, and the catch stores -1.
                            per_agc =  (used_agc*100)/max_agc;
                            memcomp.put(memattrs[i]+"_max_agc",max_agc);
                            memcomp.put(memattrs[i]+"_used_agc",used_agc);
                            memcomp.put(memattrs[i]+"_per_agc",per_agc);
                        } catch(Exception eh){
                            max_agc = -1;
                            used_agc = -1;
                            per_agc = -1;
                            memcomp.put(memattrs[i]+"_max_agc",max_agc);
                            memcomp.put(memattrs[i]+"_used_agc",used_agc);
                            memcomp.put(memattrs[i]+"_per_agc",per_agc);
                        }
                        // The before-GC table is handled in the same way, with its own try, so one
                        // table failing does not affect the other.
                        CompositeDataSupport mubgc = (CompositeDataSupport)memoryUsageBeforeGc.get(keyarr);
                        try{
                            CompositeDataSupport mubgcv = (CompositeDataSupport)mubgc.get("value");
                            max_bgc = ((Long)mubgcv.get("max")).longValue();
                            max_bgc = max_bgc/(1024*1024);
                            used_bgc = ((Long)mubgcv.get("used")).longValue();
                            used_bgc = used_bgc/(1024*1024);
                            per_bgc =  (used_bgc*100)/max_bgc;
                            memcomp.put(memattrs[i]+"_max_bgc",max_bgc);
                            memcomp.put(memattrs[i]+"_used_bgc",used_bgc);
                            memcomp.put(memattrs[i]+"_per_bgc",per_bgc);
                        } catch(Exception e){
                            max_bgc = -1;
                            used_bgc = -1;
                            per_bgc = -1;
                            memcomp.put(memattrs[i]+"_max_bgc",max_bgc);
                            memcomp.put(memattrs[i]+"_used_bgc",used_bgc);
                            memcomp.put(memattrs[i]+"_per_bgc",per_bgc);
                        }
                    }
                    gcmemory.put(collectorName,memcomp);

                }
            }
            // Called after all collectors have been read, so one batch of rows and totals is
            // produced per cycle.
            insertGCInfo(gcmemory,resid,coltime,poll);
        } catch(Exception e){ e.printStackTrace();}
    }
	/**
	 * Writes the collected GC figures: for each collector it ensures a child resource, computes
	 * per-minute rates against the previous cycle, sums pool usage before and after GC, and
	 * applies thresholds and inserts rows keyed by the child id. Totals across collectors then go
	 * into AM_JDK15_GCINFO under the parent resource.
	 */
	private void insertGCInfo(HashMap gcinfo, int resid, long coltime, long poll) {

        HashMap memcomp = new HashMap();
        Set set = gcinfo.entrySet();
        Iterator i = set.iterator();
        AMThresholdApplier ta = new AMThresholdApplier();
        Properties oldgcinfo = new Properties() ;
        try {
            long totcoltime = 0L;
            long totcolcount = 0L;
            long gccoltime = 0L;
            long gccolcount = 0L;
            long totgccoltime = 0L;
            long totgccolcount = 0L;
            long totthreadcount = 0L;
            long used = 0l; 
            long used1 = 0l; 
            long used2 = 0l; 
            long used3 = 0l; 
            long max = 0l; 
            long max1 = 0l; 
            long max2 = 0l; 
            long max3 = 0l; 
            String Query = null;
            int gcrid = -1;
            // Loaded before any of this cycle's inserts, so it holds the previous cycle's
            // per-collector and "TOTAL" counters.
            HashMap olddata = getOldData(resid);
            while (i.hasNext()) {

            	Map.Entry me = (Map.Entry) i.next();
                String collectorName = (String) me.getKey();

                memcomp = (HashMap) me.getValue();
				// Finds or creates the collector's child resource under this JVM; the id returned
				// keys its thresholds and rows, and is -1 if the lookup and creation failed.
				gcrid = CheckandinsertAMMO_garbagecollector(collectorName, "Garbage Collector", collectorName, resid);
                oldgcinfo = new Properties();
                // getOldData keys its entries by the child resource id as a string, which is why
                // the id is converted before lookup.
                oldgcinfo = (Properties) olddata.get(Integer.toString(gcrid));
                // Rate thresholds are applied only when the previous cycle stored this collector's
                // counters.
                if (oldgcinfo != null && oldgcinfo.size() > 0) {
					// Example: collection time 1200 ms before and 4200 ms now with a 300 s poll
					// gives 3000 / 5 = 600 per minute.
					gccoltime = calculateRate(poll, Long.parseLong(oldgcinfo.getProperty("COLTIME")),
					        ((Long) memcomp.get("collectiontime")).longValue());
                    gccolcount = calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLCOUNT")),((Long)memcomp.get("collection_count")).longValue());
                    ta.applyThreshold(gcrid, 3641, gccoltime, coltime);
                    ta.applyThreshold(gcrid, 3642, gccolcount, coltime);
                }
                
                 
                // A -1 marker for a missing pool counts as 0 in the sums, so absent pools do not
                // lower the totals.
                if( ((Long) memcomp.get("Eden Space_used_bgc")).longValue() == -1) used = (long)0;
                else used = ((Long) memcomp.get("Eden Space_used_bgc")).longValue();
                if( ((Long) memcomp.get("Survivor Space_used_bgc")).longValue() == -1) used1 =(long)0;
                else used1 = ((Long) memcomp.get("Survivor Space_used_bgc")).longValue();
                if(((Long)memcomp.get("Tenured Gen_used_bgc")).longValue() == -1) used2 = (long)0;
				else used2 = ((Long)memcomp.get("Tenured Gen_used_bgc")).longValue();
                if( ((Long) memcomp.get("Eden Space_max_bgc")).longValue()  == -1) max = (long)0;
                else max = ((Long) memcomp.get("Eden Space_max_bgc")).longValue();
                if( ((Long) memcomp.get("Survivor Space_max_bgc")).longValue()  == -1) max1 = (long)0;
                else max1 = ((Long) memcomp.get("Survivor Space_max_bgc")).longValue();
                if(((Long)memcomp.get("Tenured Gen_max_bgc")).longValue()  == -1) max2 = (long)0;
				else max2 = ((Long)memcomp.get("Tenured Gen_max_bgc")).longValue();
                // Heap before GC, in MB, is eden plus survivor plus tenured.
                long heapused_bgc = used + used1 + used2;
                long heapmax_bgc = max + max1 + max2;

                long heapper_bgc = 0l;
				// Left at 0 unless both sums are positive, which also avoids dividing by zero when
				// no heap maxima were found.
				if ((heapused_bgc > 0) && (heapmax_bgc > 0))
				{
					heapper_bgc = (heapused_bgc * 100) / heapmax_bgc;
				}
                // The same scratch variables are reused for the non-heap pools: permanent
                // generation (plain, shared read-only, shared read-write) and code cache.
                if( ((Long) memcomp.get("Perm Gen_used_bgc")).longValue() == -1) used =(long)0	;		
                else used = ((Long) memcomp.get("Perm Gen_used_bgc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-ro]_used_bgc")).longValue() == -1) used1 = (long)0;
                else used1 = ((Long) memcomp.get("Perm Gen [shared-ro]_used_bgc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-rw]_used_bgc")).longValue() == -1) used2 = (long)0;
                else used2 = ((Long) memcomp.get("Perm Gen [shared-rw]_used_bgc")).longValue();

                if( ((Long) memcomp.get("Code Cache_used_bgc")).longValue() == -1) used3 = (long)0;
                else used3 = ((Long) memcomp.get("Code Cache_used_bgc")).longValue();
                if( ((Long) memcomp.get("Perm Gen_max_bgc")).longValue() == -1) max = (long)0;
                else max = ((Long) memcomp.get("Perm Gen_max_bgc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-ro]_max_bgc")).longValue() == -1) max1 = (long)0;
                else max1 = ((Long) memcomp.get("Perm Gen [shared-ro]_max_bgc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-rw]_max_bgc")).longValue() == -1) max2 = (long)0;
                else max2 = ((Long) memcomp.get("Perm Gen [shared-rw]_max_bgc")).longValue();
                if(((Long)memcomp.get("Code Cache_max_bgc")).longValue() == -1) max3 = (long)0;
                else max3 = ((Long)memcomp.get("Code Cache_max_bgc")).longValue();
                // Example: 40 + 0 + 0 + 8 MB used against 64 + 0 + 0 + 48 MB maximum gives 48 MB
                // and 42 percent.
                long nonheapused_bgc = used + used1 + used2 + used3;
                long nonheapmax_bgc = max + max1 +  max2 + max3;
                long nonheapper_bgc = 0l;
				if ((nonheapused_bgc > 0) && (nonheapmax_bgc > 0))
				nonheapper_bgc = (nonheapused_bgc * 100) / nonheapmax_bgc;
                if( ((Long) memcomp.get("Eden Space_used_agc")).longValue() == -1) used = (long)0	;						
				else used = ((Long)memcomp.get("Eden Space_used_agc")).longValue();
                if( ((Long) memcomp.get("Survivor Space_used_agc")).longValue() == -1) used1 = (long)0;
				else used1 = ((Long)memcomp.get("Survivor Space_used_agc")).longValue();
                if( ((Long) memcomp.get("Tenured Gen_used_agc")).longValue() == -1) used2 =(long)0;
                else used2 = ((Long) memcomp.get("Tenured Gen_used_agc")).longValue();
                if(((Long) memcomp.get("Eden Space_max_agc")).longValue() == -1) max = (long)0	;	
                else max = ((Long)memcomp.get("Eden Space_max_agc")).longValue();
                if(((Long) memcomp.get("Survivor Space_max_agc")).longValue() == -1) max1 =(long)0;
				else max1 = ((Long)memcomp.get("Survivor Space_max_agc")).longValue();
                if( ((Long) memcomp.get("Tenured Gen_max_agc")).longValue() == -1) max2 = (long)0	;					
				else max2 = ((Long)memcomp.get("Tenured Gen_max_agc")).longValue();
                // The same heap sums, taken from the after-GC table.
                long heapused_agc = used + used1 + used2;
                long heapmax_agc = max + max1 + max2;

                long heapper_agc = 0l;
                if ((heapused_agc > 0) && (heapmax_agc > 0))
					heapper_agc = (heapused_agc * 100) / heapmax_agc;
                if( ((Long) memcomp.get("Perm Gen_used_agc")).longValue() == -1) used = (long)0;
                else used = ((Long) memcomp.get("Perm Gen_used_agc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-ro]_used_agc")).longValue() == -1) used1 = (long)0;
				else used1 = ((Long)memcomp.get("Perm Gen [shared-ro]_used_agc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-rw]_used_agc")).longValue() == -1) used2 = (long)0;
                else used2 = ((Long) memcomp.get("Perm Gen [shared-rw]_used_agc")).longValue();
                if( ((Long)memcomp.get("Code Cache_used_agc")).longValue() == -1) used3 = (long)0;
                else used3 = ((Long)memcomp.get("Code Cache_used_agc")).longValue();
                if( ((Long) memcomp.get("Perm Gen_max_agc")).longValue() == -1) max = (long)0;
				else max = ((Long) memcomp.get("Perm Gen_max_agc")).longValue();
                if( ((Long) memcomp.get("Perm Gen [shared-ro]_max_agc")).longValue() == -1) max1 = (long)0;
                else max1 = ((Long)memcomp.get("Perm Gen [shared-ro]_max_agc")).longValue();
                if(((Long) memcomp.get("Perm Gen [shared-rw]_max_agc")).longValue() == -1) max2 = (long)0;
				else max2 = ((Long)memcomp.get("Perm Gen [shared-rw]_max_agc")).longValue();
                if( ((Long)memcomp.get("Code Cache_max_agc")).longValue() == -1) max3 = (long)0;
				else max3 = ((Long)memcomp.get("Code Cache_max_agc")).longValue();
                long nonheapused_agc = used + used1 + used2 + used3;
				long nonheapmax_agc = max + max1 + max2 + max3;
                long nonheapper_agc = 0l;
                if ((nonheapused_agc > 0) && (nonheapmax_agc > 0))
					nonheapper_agc = (nonheapused_agc * 100) / nonheapmax_agc;
                
				// MB freed by the last collection; negative when usage grew across it.
				long heapdiff = heapused_bgc - heapused_agc;
				long nonheapdiff = nonheapused_bgc - nonheapused_agc;
				
				// Per-pool differences use the raw stored values, so a pool missing from both
				// tables gives -1 - -1 = 0.
				long codedif = ((Long)memcomp.get("Code Cache_used_bgc")).longValue()
				        - ((Long)memcomp.get("Code Cache_used_agc")).longValue();
				long edendif = ((Long)memcomp.get("Eden Space_used_bgc")).longValue()
				        - ((Long)memcomp.get("Eden Space_used_agc")).longValue();
				long permdif = ((Long)memcomp.get("Perm Gen_used_bgc")).longValue()
				        - ((Long)memcomp.get("Perm Gen_used_agc")).longValue();
				long perm_rodif = ((Long)memcomp.get("Perm Gen [shared-ro]_used_bgc")).longValue()
				        - ((Long)memcomp.get("Perm Gen [shared-ro]_used_agc")).longValue();
				long perm_rwdif = ((Long)memcomp.get("Perm Gen [shared-rw]_used_bgc")).longValue()
				        - ((Long)memcomp.get("Perm Gen [shared-rw]_used_agc")).longValue();
				long survivordif = ((Long)memcomp.get("Survivor Space_used_bgc")).longValue()
				        - ((Long)memcomp.get("Survivor Space_used_agc")).longValue();
				long tenureddif = ((Long)memcomp.get("Tenured Gen_used_bgc")).longValue()
				        - ((Long)memcomp.get("Tenured Gen_used_agc")).longValue();

                // Cumulative totals across collectors, used for the parent resource's row and
                // rates after the loop.
                totcoltime = totcoltime + ((Long) memcomp.get("collectiontime")).longValue();
                totcolcount = totcolcount + ((Long) memcomp.get("collection_count")).longValue();
                totthreadcount = totthreadcount + ((Long) memcomp.get("thread_count")).longValue();
					// Threshold failures are logged here so the four inserts for this collector
					// still run.
					try
					{

						ta.applyThreshold(gcrid, 3643,
								((Long) memcomp.get("thread_count")).longValue(), coltime);
						ta.applyThreshold(gcrid, 3644, nonheapdiff, coltime);
						ta.applyThreshold(gcrid, 3645, permdif, coltime);
						ta.applyThreshold(gcrid, 3646, perm_rodif, coltime);
						ta.applyThreshold(gcrid, 3647, perm_rwdif, coltime);
						ta.applyThreshold(gcrid, 3648, codedif, coltime);
						ta.applyThreshold(gcrid, 3649, heapdiff, coltime);
						ta.applyThreshold(gcrid, 3650, edendif, coltime);
						ta.applyThreshold(gcrid, 3651, survivordif, coltime);
						ta.applyThreshold(gcrid, 3652, tenureddif, coltime);
						// RCA for the collector's child resource runs after all of its thresholds
						// for this cycle are applied.
						new AMRCAnalyser().applyRCA(gcrid, 3640, coltime);
					}
					catch (Exception e)
					{
						System.out.println("JRE DataCollector: Error while applying threshold :" + e.getMessage());
						e.printStackTrace();
					}
					// The statements give no column list, so values must follow the tables' column
					// order exactly; missing figures appear as -1.
					Query = "insert into AM_JDK15_HEAPMEMORYINFO_BGC values(" + gcrid + "," + memcomp.get("collectiontime")
					        + "," + gccoltime + "," + memcomp.get("collection_count") + "," + gccolcount + ","
					        + memcomp.get("thread_count") + "," + memcomp.get("starttime") + "," + memcomp.get("endtime")
					        + "," + heapused_bgc + "," + heapper_bgc + "," + memcomp.get("Eden Space_used_bgc") + ","
					        + memcomp.get("Eden Space_per_bgc") + "," + memcomp.get("Survivor Space_used_bgc") + ","
					        + memcomp.get("Survivor Space_per_bgc") + "," + memcomp.get("Tenured Gen_used_bgc") + ","
					        + memcomp.get("Tenured Gen_per_bgc") + "," + coltime + ")";
					// Each insert has its own try so a failure on one table does not stop the
					// others.
					try
					{
						AMConnectionPool.executeUpdateStmt(Query);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


					Query = "insert into AM_JDK15_NONHEAPMEMORYINFO_BGC values(" + gcrid + "," + nonheapused_bgc + ","
					        + nonheapper_bgc + "," + memcomp.get("Perm Gen_used_bgc") + ","
					        + memcomp.get("Perm Gen_per_bgc") + "," + memcomp.get("Perm Gen [shared-ro]_used_bgc") + ","
					        + memcomp.get("Perm Gen [shared-ro]_per_bgc") + "," + memcomp.get("Perm Gen [shared-rw]_used_bgc")
					        + "," + memcomp.get("Perm Gen [shared-rw]_per_bgc") + "," + memcomp.get("Code Cache_used_bgc")
					        + "," + memcomp.get("Code Cache_per_bgc") + "," + coltime + ")";

					try
					{
						AMConnectionPool.executeUpdateStmt(Query);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// The after-GC rows also carry the freed amounts computed above, overall and
					// per pool.
					Query = "insert into AM_JDK15_HEAPMEMORYINFO_AGC values(" + gcrid + "," + heapused_agc + ","
					        + heapper_agc + "," + heapdiff + "," + memcomp.get("Eden Space_used_agc") + ","
					        + memcomp.get("Eden Space_per_agc") + "," + edendif + ","
					        + memcomp.get("Survivor Space_used_agc") + "," + memcomp.get("Survivor Space_per_agc") + ","
					        + survivordif + ","
					        + memcomp.get("Tenured Gen_used_agc") + "," + memcomp.get("Tenured Gen_per_agc") + "," + tenureddif
					        + "," + coltime + ")";

					try
					{
						AMConnectionPool.executeUpdateStmt(Query);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					Query = "insert into AM_JDK15_NONHEAPMEMORYINFO_AGC values(" + gcrid + "," + nonheapused_agc + ","
					        + nonheapper_agc + "," + nonheapdiff + "," + memcomp.get("Perm Gen_used_agc") + ","
					        + memcomp.get("Perm Gen_per_agc") + "," + permdif + ","
					        + memcomp.get("Perm Gen [shared-ro]_used_agc") + "," + memcomp.get("Perm Gen [shared-ro]_per_agc")
					        + "," + perm_rodif + "," + memcomp.get("Perm Gen [shared-rw]_used_agc") + ","
					        + memcomp.get("Perm Gen [shared-rw]_per_agc") + "," + perm_rwdif + ","
					        + memcomp.get("Code Cache_used_agc") + "," + memcomp.get("Code Cache_per_agc") + "," + codedif
					        + "," + coltime + ")";

					try
					{
						AMConnectionPool.executeUpdateStmt(Query);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
            // The parent resource's previous totals are compared with the sums across all
            // collectors written this cycle.
            oldgcinfo = new Properties();
            oldgcinfo = (Properties) olddata.get("TOTAL");
            if (oldgcinfo != null && oldgcinfo.size() > 0) {
				// Per-minute rate of total GC time; a total at or below the previous one, as after
				// a restart, gives 0.
				totgccoltime = calculateRate(poll, Long.parseLong(oldgcinfo.getProperty("COLTIME")), (long) totcoltime);
                totgccolcount = calculateRate(poll,Long.parseLong(oldgcinfo.getProperty("COLCOUNT")),totcolcount);
                ta.applyThreshold(resid,3656,totgccoltime,coltime);
                ta.applyThreshold(resid,3657,totgccolcount,coltime);
            }
            // Applied every cycle, even the first, because thread count is not a rate.
            ta.applyThreshold(resid,3658,totthreadcount,coltime);

            // One total row per cycle for the parent resource; the rate columns stay 0 when no
            // previous totals exist.
            Query = "insert into AM_JDK15_GCINFO values" + "(" + resid + "," + totcoltime + "," + totgccoltime + "," + totcolcount + "," + totgccolcount + "," + totthreadcount + "," + coltime + ")";
            try {
                AMConnectionPool.executeUpdateStmt(Query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Returns the per-minute increase when timediff is in seconds: (newvalue - oldvalue) /
	 * (timediff / 60). A value that did not grow gives 0. timediff must be at least 60, since
	 * integer division makes the divisor 0 for shorter intervals.
	 */
	public long calculateRate(long timediff,long oldvalue,long newvalue)
	{
		
		long rate=0;
		if(newvalue<=oldvalue) rate = 0;
		else rate = (newvalue-oldvalue)/(timediff/60);
		return rate;
	}
	
	/**
	 * Loads the counters stored by the previous cycle: per-collector COLTIME and COLCOUNT keyed by
	 * child resource id, plus the parent's totals under "TOTAL". Rows are found only when their
	 * collection time exactly equals the newest time recorded for the resource in
	 * AM_ManagedObjectData.
	 */
	public static HashMap getOldData(int resid) {
		HashMap h = new HashMap();
		Properties p = new Properties();
		ResultSet rs = null;
		try {
			long coltime= 0;
			// With no rows the maximum is SQL NULL, getLong returns 0, nothing matches below, and
			// an empty map is returned.
			String query = "select max(collectiontime) as coltime from AM_ManagedObjectData where resid="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				coltime = rs.getLong("coltime");
			}
			AMConnectionPool.closeStatement(rs);
			
			// Only collectors linked as children of this resource through AM_PARENTCHILDMAPPER are
			// read.
			query = "select mo.DISPLAYNAME,bi.RESOURCEID,bi.COLTIME,bi.COLCOUNT,bi.RESOURCEID from AM_JDK15_HEAPMEMORYINFO_BGC bi,AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.resourceid=bi.resourceid and bi.resourceid=pcm.childid and pcm.parentid="+resid+" and collectiontime="+coltime;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next())
			{
				p = new Properties();
				p.setProperty("COLTIME", rs.getString("COLTIME"));
				p.setProperty("COLCOUNT", rs.getString("COLCOUNT"));
				// Keys are the child ids as strings, matching the Integer.toString(gcrid) lookup
				// in insertGCInfo.
				h.put(rs.getString("RESOURCEID"), p);
			}
			AMConnectionPool.closeStatement(rs);
			// The parent's totals are read from the row written at the same collection time.
			query = "select TOTCOLTIME,TOTCOLCOUNT "
					+ " from AM_JDK15_GCINFO where RESOURCEID="+resid+" and  COLLECTIONTIME="+coltime;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				p = new Properties();
				p.setProperty("COLTIME", rs.getString("TOTCOLTIME"));
				p.setProperty("COLCOUNT", rs.getString("TOTCOLCOUNT"));

				h.put("TOTAL", p);
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closes whatever result set is still open if an exception interrupted the sequence
			// above.
			AMConnectionPool.closeStatement(rs);
		}
	
		return h;

	}

	/**
	 * Returns the resource id of the Garbage Collector child named moname under dependantid,
	 * creating and linking it when absent; returns -1 if any step fails.
	 */
	public int CheckandinsertAMMO_garbagecollector(String moname,String type, String displayname,int dependantid)
	{
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();	
		int id = -1;
		// Single quotes in the name are doubled so a name with an apostrophe still forms a valid
		// SQL literal. The type is matched against the literal 'Garbage Collector' rather than the
		// type parameter.
		String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+dependantid+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME='"+moname.replace("'", "''")+"' and AM_ManagedObject.TYPE='Garbage Collector'";
		ResultSet set= null;
		try{ 
		    AMConnectionPool pool = AMConnectionPool.getInstance();
		    set = AMConnectionPool.executeQueryStmt(query);
		    if(!set.next())
		    {
		        pool = AMConnectionPool.getInstance();
		        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		        AMManagedObject ammo = new AMManagedObject();
		        ammo.setRESOURCENAME(moname);
		        ammo.setType(type);
		        ammo.setDISPLAYNAME(displayname);
		        ammo.setDESCRIPTION("JDK Garbage Collector is added");
		        // The DAO fills in the new resource id, which is read on the next line.
		        dao.create(ammo);
		        id = ammo.getRESOURCEID();
		        // Attributes are added for the new resource first, then it is mapped under the
		        // parent, then the parent-dependent attributes are added.
		        attributesAdder.addInterDependentAttributes(id);
				DBUtil.insertParentChildMapper(dependantid, id);
				attributesAdder.addDependentAttributes(dependantid, id);
		    }
		    else
		    {
		       // Takes the first column of the joined SELECT *, which must be the managed object's
		       // resource id for this to return the right value.
		       id = set.getInt(1);
		    }
		}catch(Exception e){
		    AMLog.debug("JDK15 DataCollector : Error while inserting new resource ids for the Garbage Collctor for  "+displayname+" in JDK due to "+e.getMessage());
		    e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(set);
		}
		return id;
	}
    	
    /**
     * Creates the JMX connector, times the call as the response time in milliseconds, applies
     * threshold 3602 and stores the time in comProps. On failure it records the resource as
     * unavailable with an error message chosen from the exception's cause and returns null.
     */
    private JMXConnector getMBeanServerConnection(ResourceConfig rc,HashMap comProps,long coltime){
        try{
            long start = System.currentTimeMillis();
            JMXConnector jmxcon = JDK15Util.getJMXConnector(rc.getHostName(),rc.getApplnDiscPort(),rc.getresourceID());
            long end = System.currentTimeMillis();
            long responsetime = end-start;
            new AMThresholdApplier().applyThreshold(rc.getresourceID(),3602,responsetime,coltime);
            comProps.put("responseTime",responsetime);
            return jmxcon;
        }catch(Exception e){
            AMLog.fatal("Exception while connecting to JDK1.5 agent" , e);
            String errormsg = "";
            // Only the cause of an IOException is examined; a missing JNDI name gets a message
            // that includes the configured database name, and other causes share the generic
            // connect message.
            if (e instanceof IOException) {
                Throwable t = ((IOException)e).getCause();
                if (t != null && t instanceof NameNotFoundException) {
                    errormsg = FormatUtil.getString("am.webclient.jdk15.jndierror.text",new String[]{rc.getDatabaseName()}); // No I18N
                } else if (t != null && t instanceof CommunicationException) {
                    errormsg = FormatUtil.getString("am.webclient.jdk15.communicationerror.text"); // No I18N
                } else if (t != null && t instanceof ServiceUnavailableException) {
                    errormsg = FormatUtil.getString("am.webclient.jdk15.connecterror.text"); // No I18N
                } else {
                    errormsg = FormatUtil.getString("am.webclient.jdk15.connecterror.text"); // No I18N
                }
            } else {
                errormsg = FormatUtil.getString("am.webclient.jdk15.connecterror.text");
            }
            // Availability 0 is applied with the chosen message; the severity returned decides
            // whether the stored error text is updated.
            int sev = new AMThresholdApplier().applyThreshold(rc.getresourceID(),3600,0L,coltime,errormsg);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(rc.getresourceID(),0,sev,coltime);
            // Only a severity of 1 writes the error message to the resource.
            if(sev == 1){
                AMDataCollectionHandler.getInstance().updateError(rc.getresourceID(),errormsg);
            }
            // RCA runs here as well, so a failed connection still updates the resource's health,
            // as a successful cycle does at its end.
            new AMRCAnalyser().applyRCA(rc.getresourceID(),3601,coltime);
            return null;
        }
    }
	/**
	 * Reads several attributes in one call and returns them in the same order as attrs, with null
	 * for any the server left out. Returns null when the call fails, so callers must check before
	 * indexing.
	 */
	private Object[] getAttributes(MBeanServerConnection server, ObjectName o,String [] attrs)
	{
		try
        {
            AttributeList list = server.getAttributes(o,attrs);
            // The list leaves out attributes the JVM does not have (BootClassPath on Java 9 and
            // later), so each value goes to the index of its name and a missing one stays null.
            Object[] values = new Object[attrs.length];
            int size = list.size();
            for(int i=0;i<size;i++)
            {
               Attribute a = (Attribute)list.get(i);
               // The position comes from looking the returned name up in attrs; an unexpected name
               // gives index -1, which throws and makes the method return null.
               values[java.util.Arrays.asList(attrs).indexOf(a.getName())] = a.getValue();
            }
            return values;
        }catch(Exception e)
        {
            print("Exception while fetching attribute "+e);
            return null;
        }
		
	}
	/**
	 * Writes to standard output with a class prefix, separate from the AMLog calls used elsewhere.
	 */
	private void print(String msg)
	{
		System.out.println("JDK15DataCollector : "+msg);
	}
	/**
	 * Closes a result set, ignoring null and logging any failure to close instead of throwing.
	 */
	private void closeResultSet(ResultSet rs)
	{
		if(rs!=null)
		{
		try
		{
			rs.close();
		}catch(Exception e)
		{
			print("Exception closing result set"+e);
		}
		}
	}
	
}
