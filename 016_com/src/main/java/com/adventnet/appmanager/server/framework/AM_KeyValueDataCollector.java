/*
 * Runs one scheduled data-collection pass for a single resource and reschedules itself on the
 * KeyValue_Monitor scheduler. run first builds an argument map from the database by type:
 * getWMIInput for Generic WMI, getFileInput for file and directory, getScriptInput for all others.
 * It then either only reschedules an unmanaged or in-maintenance resource, or hands the map to a
 * script, WMI or file collector. The next run is set pollinterval seconds ahead, or 300 seconds
 * ahead when that value is missing or unparsable. enabled gates the whole run; active gates
 * rescheduling after collection.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMFileDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMMonitorInf;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMWMIPerfDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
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

public class AM_KeyValueDataCollector implements Runnable
{
	private String resourceid = null;
	private String resourcename = null;
	protected Scheduler schedular = null;
	private String type = null;
	private String baseType = "";
	/**
	 * Defaults to -1 with the shorter constructors; it is sent to the script collector as a string
	 * under baseid.
	 */
	private int baseid = -1;
	/**
	 * Attribute properties passed to the script collector under attids_prop; null unless a longer
	 * constructor supplies them.
	 */
	private Properties p = null;
	private String dcclass = "";
	/**
	 * Only the value "YES" makes getScriptInput build the arguments through
	 * NewMonitorUtil.getArgsasProps instead of reading the stored arguements column.
	 */
	private String amcreated = "NO";
	private String dctype = "";
	/**
	 * Held per instance; each run sets it just before passing it to scheduleTask.
	 */
	private long datacollectiontime = 0L;
	
	private boolean enabled = true;
	
	private static Log log = LogFactory.getLog("DataCollection.script");

	/**
	 * When false, a run that reaches the collecting path does not reschedule; the unmanaged and
	 * maintenance paths reschedule regardless.
	 */
	private boolean active = true;
	
	/**
	 * Leaves baseType empty, baseid -1, p null and amcreated "NO", so the script-collector choice
	 * in run depends on type alone.
	 */
	public AM_KeyValueDataCollector(String resourceid,String resourcename,String type)
	{
		
		this.resourceid = resourceid;
		this.resourcename = resourcename;
		this.type = type;
		
	}
	
	public AM_KeyValueDataCollector(String resourceid,String resourcename,String type,String baseType,int baseid,Properties p)
	{
		this.resourceid = resourceid;
		this.resourcename = resourcename;
		this.type = type;
		this.baseType = baseType;
		this.baseid = baseid;
		this.p = p;
	}
	public AM_KeyValueDataCollector(String resourceid,String resourcename,String type,String baseType,int baseid,Properties p,String amcreated,String dcclass,String dctype)
	{
		this.resourceid = resourceid;
		this.resourcename = resourcename;
		this.type = type;
		this.baseType = baseType;
		this.baseid = baseid;
		this.p = p;
		this.amcreated = amcreated;
		this.dcclass = dcclass;
		this.dctype = dctype;
	}
	
	
	public static void setSchedular(Scheduler tmpscheduler)
	{
	}
	public void run()
	{
	  // A disabled collector returns at once and schedules nothing, so it runs again only if
	  // something else schedules it.
	  if(isEnabled()){
		// Default for script types; the branches below replace it by type, and it is used only in
		// the underMaintenance check.
		int availabilityID = 2200;
		HashMap arguement = new HashMap();
		Hashtable wmiargument = null;
		try {			
			if(type.equals("Generic WMI")){
				// getWMIInput returns wmidata, hostuserdetails and pollinterval, and each is
				// copied into the HashMap that the collector receives.
				wmiargument = getWMIInput();
				Hashtable wmidata = (Hashtable)wmiargument.get("wmidata");
				Properties hostuserdetails = (Properties)wmiargument.get("hostuserdetails");
				arguement.put("hostuserdetails",hostuserdetails);
				arguement.put("wmidata",wmidata);
				arguement.put("resourceid",resourceid);
				arguement.put("pollinterval",(String)wmiargument.get("pollinterval"));
				availabilityID = 7101;
			}
			else if(type.equals("file") || type.equals("directory")){
				 // Replaces the map outright; getFileInput stores pollinterval as an Integer while
				 // the other loaders store a String, which is why every later parse goes through
				 // String.valueOf.
				 arguement = getFileInput();
				 if(type.equals("file")){
					 availabilityID = 6008;
				 }
				 if(type.equals("directory")){
					 availabilityID = 6000;
				 }
			}
			else{
				// Every type that is not WMI, file or directory is loaded from AM_ScriptArgs,
				// including QENGINE and Script Monitor.
				arguement = getScriptInput();
				if(baseType != null && !baseType.equals("") && baseType.equals("Script Monitor"))
				{
				}
				if(type.equals("QENGINE")){
					availabilityID = 4300;
				}
			}
			// credentials are kept out of the log
			HashMap loggedArgs = new HashMap(arguement);
			loggedArgs.remove("password");
			loggedArgs.remove("hostuserdetails");
			log.info("Executing "+loggedArgs);
		} catch (Exception e) {			
			// A loading failure is only printed; run goes on with whatever the map holds, and a
			// missing pollinterval later falls back to 300 seconds.
			e.printStackTrace();
		}
			
		// An unmanaged resource is only rescheduled, never collected, and the method returns. If
		// the poll interval is missing or unparsable, the next run is 300 seconds later.
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))){
			long dcStartTime = System.currentTimeMillis();
			try{
			int polling = 300;
			// A missing value becomes the string "null", which fails to parse and leaves 300; with
			// pollinterval 60 the next run is dcStartTime plus 60,000 ms.
			try{ polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval"))); }catch(NumberFormatException nfe){}
			datacollectiontime = dcStartTime+polling * 1000;
			schedular = Scheduler.getScheduler("KeyValue_Monitor");				
			schedular.scheduleTask(this,datacollectiontime);
			// Scheduling comes before this status record, so if updateErrors fails, for example on
			// a resourceid that is not an integer, the failure is printed but the task still runs
			// again.
			if(type.equals("file") || type.equals("directory") || type.equals("Script Monitor")){
				Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.unmanaged", dcStartTime, datacollectiontime,-1,dcStartTime);
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}				
			return;			
		}
		// Under maintenance the task is rescheduled without collecting, with the same 300-second
		// fallback as the unmanaged branch.
		if(DataCollectionControllerUtil.underMaintenance(resourceid,availabilityID,System.currentTimeMillis()))
		{
			long dcStartTime = System.currentTimeMillis();		
			try{
			int polling = 300;
			try{ polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval"))); }catch(NumberFormatException nfe){}
			datacollectiontime = dcStartTime+polling * 1000;
			schedular = Scheduler.getScheduler("KeyValue_Monitor");
			
			schedular.scheduleTask(this,datacollectiontime);
			
			if(type.equals("file") || type.equals("directory") || type.equals("Script Monitor")){
				Constants.updateErrors(Integer.parseInt(resourceid), "information", "am.datacollection.maintenance", dcStartTime, datacollectiontime,-1,dcStartTime);
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}				
			
		}else{
		HashMap hm = new HashMap();
		hm.put("resourceid",resourceid);
		hm.put("resourcename",resourcename);
		hm.put("type",type);
		hm.put("baseType",baseType);
		AMMonitorInf ami = null;
		try{
			boolean bp = false;
			// Script Monitor, QENGINE or a Script Monitor base type selects the script collector;
			// a type that matches none of the three branches collects nothing but is still
			// rescheduled in the finally block.
			if(type.equals("Script Monitor") || type.equals("QENGINE") || baseType.equals("Script Monitor")){
				bp = true;
			}	
			
				if(bp){
					
						ami = new AMScriptDataCollector();
												// These constructor values are added only for the
												// script collector and after logging, so the logged
												// map lacks them.
												arguement.put("baseid",String.valueOf(baseid));
												arguement.put("attids_prop",p);
												arguement.put("amcreated",amcreated);
												arguement.put("dcclass",dcclass);
												arguement.put("dctype",dctype);
						
						ami.getData(arguement);
						
						// Parsed after getData, so a bad interval does not stop this collection;
						// the finally block recomputes the time anyway.
						int polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
						datacollectiontime = System.currentTimeMillis()+polling * 1000;
						
				}else if(type.equals("Generic WMI")){					
					ami = new AMWMIPerfDataCollector();
					// Here the interval is parsed before getData, so an unparsable value skips
					// this WMI collection and goes to the catch and the 300-second fallback.
					int polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
					long time1 = System.currentTimeMillis();
					System.out.println("DataCollection started for WMI Monitor "+resourcename);
					ami.getData(arguement);
					// Elapsed milliseconds; the printed seconds are truncated by integer division,
					// so 2,999 ms shows as 2.
					long time2 = System.currentTimeMillis()-time1;
					System.out.println("DataCollection completed for WMI Monitor "+resourcename+" and Time taken to monitor is : "+(time2/1000)+" seconds"); //Monitoring Time
					
					datacollectiontime = System.currentTimeMillis()+polling * 1000;
				}else if(type.equals("file") || type.equals("directory")){
					ami = new AMFileDataCollector();
					ami.getData(arguement);
					int poll_int = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
					datacollectiontime = System.currentTimeMillis()+poll_int * 1000;
				}
		}catch(Exception e)
			{
			 e.printStackTrace();
			}
		catch(Error dcError)
		{
			Constants.logDiagnosticInfo("AM_KeyValueDataCollector DCError Resource "+resourcename+" ErrorMsg"+dcError.getMessage());
			dcError.printStackTrace();
			return;
		}finally{
		if(isActive()){
		schedular = Scheduler.getScheduler("KeyValue_Monitor");
		// The next time is measured from now, after collection ends: for pollinterval 120
		// finishing at time T the next run is T plus 120,000 ms, otherwise T plus 300,000 ms.
		try{
		int polling = Integer.parseInt(String.valueOf(arguement.get("pollinterval")));
		datacollectiontime = System.currentTimeMillis()+polling * 1000;
		}catch(Exception exc){
			datacollectiontime = System.currentTimeMillis()+300 * 1000;
		}
		schedular.scheduleTask(this,datacollectiontime);
		}
		}
		}
	  }
	}
	
	
	/**
	 * Reads file or directory settings for resourceid from AM_ManagedObject joined with
	 * AM_FILEDIR; with no matching row it returns an empty map, and on an exception it prints it
	 * and returns the map as filled so far. When serversite is "2" it also adds hostname,
	 * username, password, monitoringmode, port and commandprompt from the mapped host in
	 * AM_SCRIPTHOSTDETAILS.
	 */
	public HashMap getFileInput()
	{
		AMConnectionPool.getInstance();
		HashMap toreturn = new HashMap();
		
		String query = "select MTYPE,FILE_DIR,POLLINTERVAL,SERVERSITE,CONTENT,TIMEOUT,DISPLAYNAME from AM_ManagedObject,AM_FILEDIR where AM_ManagedObject.RESOURCEID="+resourceid+
		" and AM_FILEDIR.RESOURCEID="+resourceid+" and AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toreturn.put("resourceid",resourceid);
				toreturn.put("displayname",rs.getString("DISPLAYNAME"));
				toreturn.put("type",type);
				String mtype = rs.getString("MTYPE");
				toreturn.put("mtype",mtype);				
				toreturn.put("pollinterval",rs.getInt("POLLINTERVAL"));
				String filepath =  rs.getString("FILE_DIR");
				if(mtype.equals("directory")){
					toreturn.put("filename_path",filepath);
				}else{
					toreturn.put("filename_path",filepath);
				}
				
				// content is put only when non-empty, so a null or empty column leaves no content
				// key.
				if(rs.getString("CONTENT") != null && !rs.getString("CONTENT").equals("")){
					toreturn.put("content",rs.getString("CONTENT"));
				}	
				
				toreturn.put("timeout",rs.getString("TIMEOUT"));
				String serversite = rs.getString("serversite");
				toreturn.put("serversite",serversite);
				// Closed before the host query runs; the close in finally repeats it, and under
				// JDBC closing an already closed ResultSet does nothing.
				rs.close();
				if(serversite.equals("2")){
				// The password column goes through DBQueryUtil.decode and is aliased PASSWORD so
				// getString("PASSWORD") reads the result.
				String scripthostquery = "select AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME,"+DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD")+" as PASSWORD,AM_SCRIPTHOSTDETAILS.MODE,AM_SCRIPTHOSTDETAILS.PROMPT,AM_SCRIPTHOSTDETAILS.PORT " +
					" from  AM_SCRIPTHOST_MAPPER,AM_SCRIPTHOSTDETAILS where  AM_SCRIPTHOST_MAPPER.SCRIPTID="+resourceid+" and " +
					"AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
				ResultSet hostdetails = AMConnectionPool.executeQueryStmt(scripthostquery);
				// Only the first mapped host is read; with none, the host keys are left out.
				if(hostdetails.next()){
					toreturn.put("hostname",hostdetails.getString("HOSTNAME"));
					toreturn.put("username",hostdetails.getString("USERNAME"));
					toreturn.put("password",hostdetails.getString("PASSWORD"));
					toreturn.put("monitoringmode",hostdetails.getString("MODE"));
					toreturn.put("port",hostdetails.getString("PORT"));
					toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
				}
					try{
						hostdetails.close();
					}catch(Exception exc)
					{
						exc.printStackTrace();
					}
				}
			}
		}catch(SQLException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			try{
				// rs is null if the query threw; the exception from closing it is caught here, so
				// the method still returns the map.
				rs.close();
			}catch(Exception e)
			{
				System.out.println("Exception in getting the Host Info for FSM");
			}			
		}
		return toreturn;
	}

	/**
	 * Reads the AM_ScriptArgs row for resourceid into a map; with no row it returns an empty map,
	 * and on an exception it prints it and returns the partial map. pollinterval, timeout and mode
	 * stay strings, executiondirectory goes under exec_dir, and a serversite of "2" adds the same
	 * host keys as getFileInput.
	 */
	public HashMap getScriptInput()
	{
		AMConnectionPool.getInstance();
		HashMap toreturn = new HashMap();
		String query = "select * from AM_ScriptArgs where resourceid="+resourceid;
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toreturn.put("resourceid",resourceid);
				toreturn.put("type",type);
				toreturn.put("resourcename",resourcename);
				toreturn.put("pollinterval",rs.getString("pollinterval"));
				toreturn.put("scriptname",rs.getString("scriptname"));
				// For amcreated "YES", arguements holds what getArgsasProps builds for this type
				// and resource; otherwise it holds the stored column string.
				if(amcreated.equals("YES")){
					toreturn.put("arguements",NewMonitorUtil.getArgsasProps(type,resourceid));
				}else{
					toreturn.put("arguements",rs.getString("arguements"));
				}
				toreturn.put("opfile",rs.getString("opfile"));
				toreturn.put("opdelimiter",rs.getString("opdelimiter"));
				toreturn.put("timeout",rs.getString("timeout"));
				toreturn.put("mode",rs.getString("mode"));
				toreturn.put("displayname",rs.getString("displayname"));
				toreturn.put("exec_dir",rs.getString("executiondirectory"));
				
				toreturn.put("serverpath",rs.getString("serverpath"));
				
				String serversite = rs.getString("serversite");
				toreturn.put("serversite",serversite);
				
				// A null serversite raises an exception here that the outer catch prints, leaving
				// the host keys out.
				if(serversite.equals("2")){
				String scripthostquery = "select AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME,"+DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD")+" as PASSWORD,AM_SCRIPTHOSTDETAILS.MODE,AM_SCRIPTHOSTDETAILS.PROMPT,AM_SCRIPTHOSTDETAILS.PORT " +
					" from  AM_SCRIPTHOST_MAPPER,AM_SCRIPTHOSTDETAILS where  AM_SCRIPTHOST_MAPPER.SCRIPTID="+resourceid+" and " +
					"AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
				ResultSet hostdetails = AMConnectionPool.executeQueryStmt(scripthostquery);
				if(hostdetails.next()){
					toreturn.put("hostname",hostdetails.getString("HOSTNAME"));
					toreturn.put("username",hostdetails.getString("USERNAME"));
					toreturn.put("password",hostdetails.getString("PASSWORD"));
					toreturn.put("monitoringmode",hostdetails.getString("MODE"));
					toreturn.put("port",hostdetails.getString("PORT"));
					toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
				}
					try{
						hostdetails.close();
					}catch(Exception exc)
					{
						
					}
				}
				
			}
		}catch(SQLException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			try{
				rs.close();
			}catch(Exception e)
			{
			}			
		}
		return toreturn;
	}
	
	public static boolean insertAttributes(HashMap arguement)
	{
		
		for(int i=0;i<arguement.size();i++)
		{
			
			
		}
		
		return true;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
			this.enabled = enabled;	
	}
	
	/**
	 * Builds the WMI input for resourceid from two queries. Each row of the first gives attribute
	 * id and name, class name, instance name, group id and health attribute id. These fill classes
	 * (class name to group id to attribute id to name), healthids (group id to health id) and
	 * instances (group id to instance name), keeping the first value seen for each group. The
	 * second query reads host, user, password and poll interval. The result holds wmidata,
	 * hostuserdetails and pollinterval.
	 */
	public Hashtable getWMIInput()
	{
		
		AMConnectionPool.getInstance();
		Hashtable toreturn = new Hashtable();
		Hashtable classes = new Hashtable();
		Hashtable conditions = new Hashtable();
		Hashtable attributes = new Hashtable();
		Hashtable healthids = new Hashtable();
		Hashtable instances = new Hashtable();
		Hashtable wmidata = new Hashtable();
		String storehost = "";
		String storeclassname = "";
		String storefiltercondition = "";
		String storeattribute = "";
		String storeattributeid = "";
		String storehealthid = "";
		String storeinstancecondition = "";
		Properties hostprops =  new Properties();
		
		boolean classnamestatus = false;
		boolean conditionstatus = false;
		boolean attributestatus = false;
		boolean healthidStatus = false;
		boolean instancestatus = false;
		
		String pollinterval = "5";
		String hostname = "";
		String username = "guest";
		String password = "guest";
		DataCollectionDBUtil dbutil = new DataCollectionDBUtil();
		String query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,"+
				"AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,"+
				"AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,"+
				"AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,"+
				"AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID "+
				"from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING "+
				"on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
				"inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 "+
				"inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID "+
				"inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID "+
				"where AM_CAM_DC_GROUPS.RESOURCEID=" +resourceid ;
		ResultSet rs = null;
		ResultSet rs1 = null;
		int pollint = 300;
		try
		{						
			ArrayList list = dbutil.getRows(query);	
			if(list.size() > 0)
			{
			for(int i=0;i<list.size();i++){
				ArrayList singlerow = (ArrayList)list.get(i);
				// Columns are read by position in the select order, so any change to the select
				// list needs matching index changes here.
				String healthid = (String)singlerow.get(5);
				String classinstanceid = (String)singlerow.get(4);
				String condition = (String)singlerow.get(3);
				String classname = (String)singlerow.get(2);
				String attribute = (String)singlerow.get(1);
				String attributeid = (String)singlerow.get(0);
												
				Enumeration healthidkeys = healthids.keys();
				healthidStatus = false;
				while(healthidkeys.hasMoreElements())
				{
					
					storehealthid = (String)healthidkeys.nextElement();
					if(storehealthid.equals(classinstanceid))
					{
						healthidStatus = true;
						break;
					}
				}
				
				if(!healthidStatus)
				{
					healthids.put(classinstanceid,healthid);
				}
				Enumeration instancekeys = instances.keys();
				instancestatus = false;
				while(instancekeys.hasMoreElements())
				{
					
					storeinstancecondition = (String)instancekeys.nextElement();
					if(storeinstancecondition.equals(classinstanceid))
					{
						instancestatus = true;
						break;
					}
				}
				
				if(!instancestatus)
				{
					instances.put(classinstanceid,condition);
				}
				
				Enumeration classkeys = classes.keys();
				classnamestatus = false;
				while(classkeys.hasMoreElements())
				{
					
					storeclassname = (String)classkeys.nextElement();
					if(storeclassname.equals(classname))
					{
						classnamestatus = true;
						conditions = (Hashtable)classes.get(storeclassname);
						Enumeration conditionkeys = conditions.keys();
						conditionstatus = false;
						while(conditionkeys.hasMoreElements())
						{
							storefiltercondition = (String)conditionkeys.nextElement();
							if(storefiltercondition.equals(classinstanceid))
							{
								conditionstatus = true;
								attributes = (Hashtable)conditions.get(storefiltercondition);
								Enumeration attributekeys = attributes.keys();
								attributestatus = false;
								while(attributekeys.hasMoreElements())
								{
									storeattributeid = (String)attributekeys.nextElement();
									storeattribute = (String)attributes.get(storeattributeid);
									// Attributes are matched by name, not id: a row whose name
									// already exists under this class and group is dropped even if
									// its attribute id differs.
									if(storeattribute.equals(attribute))
									{
										attributestatus = true;
									}
									
								}
								if(!attributestatus)
								{
									attributes.put(attributeid,attribute);
								}
								
							}
							
						}
						if(!conditionstatus)
						{
							attributes = new Hashtable();
							attributes.put(attributeid,attribute);
							conditions.put(classinstanceid,attributes);
							
							
						}
						
						
					}
					
				}
				
				// Worked case: rows (a1, CPU, X, i1, g1, h1) then (a2, Mem, X, i1, g1, h1) give
				// classes {X: {g1: {a1: CPU, a2: Mem}}}, healthids {g1: h1} and instances {g1:
				// i1}.
				if(!classnamestatus)
				{
					attributes = new Hashtable();
					conditions = new Hashtable();
					attributes.put(attributeid,attribute);
					conditions.put(classinstanceid,attributes);
					classes.put(classname,conditions);
				}
			}
		}
		wmidata.put("classes",classes);	
		wmidata.put("healthids",healthids);
		wmidata.put("instances",instances);
		toreturn.put("wmidata",wmidata);		
		String detailsQuery = "select AM_CAM_WMI_EXT_INFO.POLLINTERVAL,"+
		"AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME as USERNAME,"+DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD")+" as PASSWORD" +
		" from AM_SCRIPTHOSTDETAILS,AM_CAM_WMI_EXT_INFO where AM_CAM_WMI_EXT_INFO.RESOURCEID="+ resourceid+" and "+
		"AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
		// Runs even when the first query returns no rows, so host details and the poll interval
		// are still filled.
		rs = AMConnectionPool.executeQueryStmt(detailsQuery);
		if(rs.next()){
			hostname = rs.getString("HOSTNAME");
			username = rs.getString("USERNAME");
			password = rs.getString("PASSWORD");
			
			try{
				
				pollinterval = rs.getString("POLLINTERVAL");
				// The value is trimmed before parsing, so " 60 " gives 60; null or non-numeric
				// text leaves pollint at 300, not the "5" default above.
				pollint = Integer.parseInt(pollinterval.trim());
			}catch(Exception ex){
				pollint = 300;
			}
			
		}else{
			System.out.println("WMI -problem in getting user host details from resource"+ resourceid );
		}
		
		hostprops.setProperty("hostname",hostname);
		hostprops.setProperty("username",username);
		hostprops.setProperty("password",password);
		
		toreturn.put("hostuserdetails",hostprops);
		// Stored as the string of the parsed number, so run's later parse of this key succeeds
		// whenever this line is reached.
		toreturn.put("pollinterval",String.valueOf(pollint));
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally{
			try{
				rs.close();
			}catch(Exception e)
			{
			}
		}
		
		return toreturn;
	}
public String getResourceName(){
	return resourcename;
}

}
