/*
 * Polls one SQL Server resource on each call and records the results. After the unmanaged and
 * maintenance checks it takes one of two paths. If full collection is off, it only probes whether
 * the server is reachable. Otherwise it opens a jTDS JDBC connection and reads server info,
 * scheduled jobs, database states and sysperfinfo counters. The values go to AMThresholdApplier
 * and are stored through batched inserts into the AM_MSSQL* tables. The static conftable maps a
 * resource name to the time of its last completed poll. When an entry exists, getCollectedData
 * turns cumulative counters into per-minute rates against the rows getOldData reads back for that
 * time; several failure paths drop the entry so the next poll stores absolute values again.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class MsSQLDataCollector implements ApplnDataCollectionInf {

	public void initialize(String xmlName) {
	}
	
	/**
	 * Shared by every instance and every polling thread. It maps a resource name (getResourceName)
	 * to the Long collection time of that resource's last completed poll, and is written only at
	 * the end of getCollectedData. If a key is present, the next poll computes rates from the
	 * stored rows. If it is absent, that poll writes absolute values with zero rates and runs
	 * sp_server_info. Hashtable makes each single get, put and remove synchronized, but not the
	 * check-then-use sequences inside getCollectedData.
	 */
	static Hashtable conftable = new Hashtable();
	
	/**
	 * Derives a ratio from the two raw sysperfinfo sums stored under attribute+"VAL" and
	 * attribute+"BASE", then writes the result back under the bare attribute key. For example,
	 * CACHEHITRATIOVAL "1800.0" and CACHEHITRATIOBASE "2000.0" with calculatepercent true give 0.9
	 * × 100 = 90.0, stored as "90.0". If either key is missing, parseDouble(null) throws. The
	 * exception is printed and the attribute stays unset, so callers that test for the key later
	 * treat it as not collected.
	 */
	public void calculateValue(String attribute,Properties sqlperf,boolean calculatepercent){
		try{
			double val = Double.parseDouble(sqlperf.getProperty(attribute+"VAL"));
			double base = Double.parseDouble(sqlperf.getProperty(attribute+"BASE"));
			// A zero or negative base is replaced by 1, so the raw value passes through undivided
			// instead of yielding Infinity or NaN. For example, VAL 40 with BASE 0 gives 40 (or
			// 4000 with the percent flag).
			if(base <= 0)
				base = 1;
			double finalval = val/base;
			if(calculatepercent)
				finalval = finalval*100;
			finalval = formatDouble(finalval);
			sqlperf.setProperty(attribute, String.valueOf(finalval));
		}catch(Exception  e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Runs one poll for the resource described by coldata, which is cast to ResourceConfig, so
	 * callers must pass that type. Every path returns null except a connection SQLException, which
	 * returns an empty array. On success the method returns applnData, which is still null at that
	 * point. Results leave this method only as side effects: threshold applications, inserted
	 * rows, error and status entries, and the conftable timestamp.
	 */
	public ApplnData[] getCollectedData(CollectData coldata) {
		
		ResourceConfig obj = (ResourceConfig) coldata;
		
		ArrayList databaseName = new ArrayList();
		
		// The poll interval is taken as seconds and converted to milliseconds. For example, 300
		// becomes 300000, and with collectionTime T the next poll handed to Constants.updateErrors
		// is T + 300000.
		long polltime = coldata.getPollInterval() * 1000;
		long collectionTime = System.currentTimeMillis();
		long nextpoll = collectionTime+polltime;
		
		// An unmanaged resource gets an information entry and loses its conftable baseline. When
		// it is managed again, its first poll writes absolute values instead of computing rates
		// over the unmanaged gap.
		if( DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))){
			Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.unmanaged",collectionTime,nextpoll,-1,collectionTime);
			conftable.remove(obj.getResourceName());
			return null;
		}
		
		// Maintenance is checked against attribute 3100 at the current time. Like the unmanaged
		// case, it drops the baseline and returns before any connection is opened.
		if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 3100, collectionTime)){
			Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.maintenance",collectionTime,nextpoll,-1,collectionTime);
			conftable.remove(obj.getResourceName());
			return null;
		}
		
		
		Connection con = null;
		DBSocketConnection dbCon = new DBSocketConnection();
		Statement stmt = null;
		CallableStatement cal=null;
		ResultSet rs = null;
		long connectiontime = -1;
		ApplnData[] applnData = null;
		Vector discoverytemp = new Vector();
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties Mssqlperf = new Properties();
		PreparedStatement preparedStatement = null;
		// This lookup of a managed object by name and type is prepared once per poll.
		// CheckandinsertAMMO reuses it for every job and database child, rebinding both parameters
		// each time. If preparation fails, it stays null and those later lookups throw inside
		// CheckandinsertAMMO, which then returns -1. It is closed in the finally block or on the
		// sp_server_info failure path.
		try{
			String checkquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where (AM_ManagedObject.RESOURCENAME = ? and AM_ManagedObject.TYPE = ?)";
			preparedStatement = AMConnectionPool.getPreparedStatement(checkquery);
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
		String dbName = obj.getDatabaseName();
		String resourceName = obj.getHostName();
		int port = obj.getApplnDiscPort();
		int configured = obj.getDcStarted();
		
		// When full data collection is off, configured is forced to 1. That sends the poll down
		// the availability-only branch below, whatever getDcStarted returned.
		if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID()))){
			configured = 1;
			System.out.println("Is Full Data Collection is false for "+resourceName);
		} else
			System.out.println("Is Full Data Collection is true for "+resourceName);
		
		// Availability-only branch: no JDBC session is opened for metrics. The time taken by one
		// check becomes the response time. For a named instance the check is
		// ScheduleMsSQLDataCollection.CheckAuthentication; otherwise a discovery class is loaded
		// by name and its checkResourceType is called with Constants.socketTimeOut.
		if(configured == 1){
			ResourceTypeIfc resTypeIfc = null;
			DiscoveryInfo discInfo = new DiscoveryInfo();
			discInfo.setTargetAddress(resourceName);
			discInfo.setPortNo(port);
			boolean result = false;
			long start = System.currentTimeMillis();
			try{
				ScheduleMsSQLDataCollection schDataCollection = new ScheduleMsSQLDataCollection();
				// The database name is treated as a named-instance name unless it is null, empty,
				// the text "null" (any case) or "master" (any case). The same four-way test picks
				// the URL form further down.
				if(dbName != null && ( !dbName.equals("")) && ( !dbName.equalsIgnoreCase("null")) && ( !dbName.equalsIgnoreCase("master")) ){
					Properties toSchProp = new Properties();
					Properties fromSchProp = new Properties();
					toSchProp.put("HOST",resourceName);
					toSchProp.put("PORT",port);
					toSchProp.put("username",obj.getUserName());
					// The stored text "NULL" (any case) stands for an empty password. The same
					// substitution is repeated for each property set built below.
					if(obj.getPassword().equalsIgnoreCase("NULL"))
						toSchProp.put("password","");
					else
						toSchProp.put("password",obj.getPassword());
					toSchProp.put("instance",dbName);
					fromSchProp= schDataCollection.CheckAuthentication(toSchProp);
					String output= fromSchProp.getProperty("authentication");
					// If the reply has no "authentication" property, output is null and
					// equalsIgnoreCase throws. The catch below prints the exception and leaves
					// result false, so the server counts as unavailable.
					if(output.equalsIgnoreCase("passed"))
						result = true;
					else
						result = false;	
					}
					else
					{
						resTypeIfc =(ResourceTypeIfc) Class.forName("com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery").newInstance();
						result = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);
					}
			}catch(Exception e){
				e.printStackTrace();
			}
			long end = System.currentTimeMillis();
			long responsetime = end - start;
			// On success, attribute 3100 gets 1 and 3102 the measured response time; then RCA runs
			// on 3101 and availability/health is recorded as 1 and 5. On failure, 3100 gets 0 and
			// the record is 0 and 1 with response -1. Both cases end with a success information
			// entry and return null without touching conftable.
			if(result){
				apply.applyThreshold(obj.getresourceID(),3100,1,collectionTime);
				apply.applyThreshold(obj.getresourceID(),3102,responsetime,collectionTime);
				new AMRCAnalyser().applyRCA(obj.getresourceID(),3101,collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,5,responsetime,collectionTime);
			} else {
				apply.applyThreshold(obj.getresourceID(),3100,0,collectionTime);
				new AMRCAnalyser().applyRCA(obj.getresourceID(),3101,collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,1,-1,collectionTime);
			}
			Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
			return null;
		}
		String driverName = "net.sourceforge.jtds.jdbc.Driver";
		String url = "jdbc:jtds:sqlserver://"+resourceName+":"+port+"/master";
		String userWithDomainName = obj.getUserName();
		String userName = "";
		if(dbName != null && ( !dbName.equals("")) && ( !dbName.equalsIgnoreCase("null")) && ( !dbName.equalsIgnoreCase("master")) ){
			// The split happens at the first backslash only. Everything before it is the domain
			// and everything after it, including any further backslashes, is the user name.
			if(userWithDomainName.indexOf("\\") != -1){
				int beginIndex = userWithDomainName.indexOf("\\");
				userName = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
				String domainName = userWithDomainName.substring(0, beginIndex);
				url = "jdbc:jtds:sqlserver://"+resourceName+"/master;instance="+dbName+";domain="+domainName;
			}
			else{
				userName = userWithDomainName;
				url = "jdbc:jtds:sqlserver://"+resourceName+"/master;instance="+dbName;
			}
		}
		else{
			if( userWithDomainName.indexOf("\\") != -1 ){
				int beginIndex = userWithDomainName.indexOf("\\");
				userName = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
				String domainName = userWithDomainName.substring(0, beginIndex);
				url = "jdbc:jtds:sqlserver://"+resourceName+":"+port+"/master;domain="+domainName;
			}
			else{
				userName = userWithDomainName;
				url = "jdbc:jtds:sqlserver://"+resourceName+":"+port+"/master";
			}
	
		}
		Properties p = new Properties();
		p.put("user",userName);
		if(obj.getPassword().equals("NULL"))
			p.put("password","");
		else
			p.put("password",obj.getPassword());
		// DriverManager reads this value as seconds, so a socketTimeOut of 5 allows a 50-second
		// login. The setting is JVM-wide and affects every other DriverManager login in the
		// process, not only this poll.
		DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
		try{
			long starttime = System.currentTimeMillis();
			
			Properties dbConProp = new Properties();
			dbConProp.setProperty("driverName",driverName);
			dbConProp.setProperty("url",url); 
			dbConProp.setProperty("userName",userName);
			if(obj.getPassword().equalsIgnoreCase("NULL")){
				dbConProp.put("passWord","");
			}
			else{
				dbConProp.put("passWord",obj.getPassword());
			}
			// NTLMv2 is requested only when a domain was split out of the user name, which is also
			// the only case that puts "domain=" into the URL.
			if(url.indexOf("domain=") != -1){
				dbConProp.setProperty("useNTLMv2","true");
			}
			// The time around dbCon.connect becomes CONNECTIONTIME. After a completed poll it is
			// applied to attribute 3102 and passed to insertAvailandHealth. If connect returns
			// null without throwing, the else branch near the end handles it.
			con = dbCon.connect(dbConProp);
			
			long endtime = System.currentTimeMillis();
			connectiontime = endtime - starttime;
			Mssqlperf.setProperty("CONNECTIONTIME", String.valueOf(connectiontime));
		}catch(SQLException e){
			e.printStackTrace();
			int health = -1;
			String error = e.getMessage();
			if( (error.indexOf("Network error IOException") != -1) || (error.indexOf("Login timed out") != -1))
			{
				error = FormatUtil.getString("am.error.mssqlserver.down");
				Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.error.mssqlserver.down"),collectionTime,nextpoll,-1,collectionTime);
			} 
			else if(error.indexOf("Login failed") != -1){
				error = FormatUtil.getString("am.usr&pwd.wrong.text");
				Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.usr&pwd.wrong.text"),collectionTime,nextpoll,-1,collectionTime);
			} 
			else if( error.indexOf("I/O Error") != -1 )
			{
				error = "The service running on port "+port+" is not a MSSQL service. Kindly verify.";
				Constants.updateErrors(obj.getresourceID(),"error",error,collectionTime,nextpoll,-1,collectionTime);
				
			}
			
			// Availability 3100 is set to 0 and RCA recomputes health only when the final error
			// text equals one of these literal strings or contains the "Unable to get information"
			// phrase. For the first three, the localized strings chosen above must match these
			// literals exactly for this branch to be taken; otherwise only the error text is
			// recorded. The error text is written only when the 3100 threshold returns 1.
			if ((error.equals("MSSQL Server is down.")) || (error.equals("The Machine is down.")) || (error.equals("Username or Password is wrong. Kindly reconfigure with correct values.")) || (error.indexOf("Unable to get information from SQL Server") != -1))
			{
				int avail =  apply.applyThreshold(obj.getresourceID(),3100,0,collectionTime);
				health =  new AMRCAnalyser().applyRCA(obj.getresourceID(),3101,collectionTime);
				if(avail == 1)
					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),error);
				
			} else
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),error);
			// Dropping the baseline makes the first poll after recovery write absolute values. The
			// empty array returned here is the only non-null result of getCollectedData.
			conftable.remove(obj.getResourceName());
			applnData = new ApplnData[0];
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,health,connectiontime,collectionTime);
			e.printStackTrace();
			return applnData;
		}
		// A non-null connection runs the full collection inside one try. Its general catch records
		// an error and returns null, and its finally closes the statements and the connection.
		if(con!=null){
			// If createStatement fails, stmt stays null and the baseline is dropped. The job query
			// catches its own failure, but the database status query then throws. That exception
			// is rethrown into the general catch, so the poll ends with an error and returns null.
			try{
				stmt = con.createStatement();
			}
			catch(Exception e)
			{
				conftable.remove(obj.getResourceName());
				AMLog.warning("MSSQL : Problem in creating the Statement");
			}
			Properties mssqldetails = new Properties();
			// Server version details are read only when no baseline exists, that is, on the first
			// poll or after a reset. sp_server_info rows are scanned for DBMS_VER, stored as
			// VERSION, and SYS_SPROC_VERSION, stored as ODBC, then upserted through
			// InsertOrUpdateMsSqlDetails. On any failure the error is recorded, every open
			// statement and the connection are closed, and the poll returns null.
			if(!conftable.containsKey(obj.getResourceName())){
				try{
					cal=con.prepareCall("sp_server_info");
					rs=cal.executeQuery();
					while(rs.next())
					{
						if(rs.getString("attribute_name").equals("DBMS_VER"))
							mssqldetails.setProperty("VERSION", rs.getString("attribute_value"));
						if(rs.getString("attribute_name").equals("SYS_SPROC_VERSION"))
							mssqldetails.setProperty("ODBC", rs.getString("attribute_value"));
					}
					InsertOrUpdateMsSqlDetails(obj.getresourceID(), mssqldetails);
					if(cal!=null)
						cal.close();
					rs.close();
				}
				catch(Exception e)
				{
					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Problem in collecting the data for MSSQL Details");
					Constants.updateErrors(obj.getresourceID(),"error","am.mssqldc.problem",collectionTime,nextpoll,-1,collectionTime);
					AMLog.fatal("MSSQL : Problem in collecting the data for MSSQL Details", e);
					try{
						if(cal!=null)
							cal.close();
						if(preparedStatement!=null)
							preparedStatement.close();
						if(stmt!=null)
							stmt.close();
						con.close();
					}catch(Exception ce){
						ce.printStackTrace();
					}
					return null;
				}
			}
			// Scheduled-job collection runs only when the enterprise disable table maps
			// "MSSQL-DB-server#SCHEDULEDJOBS" to exactly "true". A missing key skips the whole job
			// block.
			Hashtable disableTable = EnterpriseUtil.getDisableTable();
			Hashtable databases = new Hashtable();
			// Holds child name to id for every database already linked to this server in
			// AM_DATABASES. The database loops remove each name they see this poll, so on the rate
			// path whatever is left is treated as dropped from the server.
			Hashtable databasesinam = getDatabases(obj.getresourceID());
			Statement toinsert = null;
			PreparedStatement dbDetailsInsert = null;
			try{
				// toinsert collects literal INSERT strings for the summary tables. dbDetailsInsert
				// takes one 19-parameter row per database. Neither batch is executed until every
				// row of the current branch has been added, so a parse failure part-way through
				// leaves none of this poll's metric rows written.
				toinsert = AMConnectionPool.getConnection().createStatement();
				dbDetailsInsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_DATABASEDETAILS values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				String jobsenabled = (String)disableTable.get("MSSQL-DB-server#SCHEDULEDJOBS");
				 
				 if(jobsenabled != null && jobsenabled.equals("true")){
					 ArrayList listfromsource = new ArrayList();
					 ArrayList listindb = new ArrayList();
					try{
						 // Collects the ids of job rows already stored for this parent. It decides
						 // update versus insert for each job, and which stored jobs to delete
						 // because they were not seen this poll.
						 ResultSet rs1 =AMConnectionPool.executeQueryStmt("select  AM_MSSQLJOBDETAILS.JOBID from AM_PARENTCHILDMAPPER left outer join AM_MSSQLJOBDETAILS on AM_MSSQLJOBDETAILS.JOBID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID="+obj.getresourceID()+" where  AM_MSSQLJOBDETAILS.JOBID is not NULL");
						 
						 
						 while(rs1.next()){
							 listindb.add(rs1.getString("JOBID"));
						 }
						 rs1.close();
					 }catch(Exception ex){
						 ex.printStackTrace();
					 }
					 PreparedStatement jobUpdate = null;
					 PreparedStatement jobInsert = null;
					 Hashtable jobdetails = new Hashtable();
					 
					 // For each enabled job, the query picks its newest step-0 history row (the
					 // job outcome) by the highest instance_id. Integer run_date and run_time are
					 // rebuilt as "yyyy-mm-dd hh:mm:ss". run_time is left-padded to six digits
					 // first, so 93015 becomes "093015" and then "09:30:15". A run_date of 0 makes
					 // the whole value NULL. Names are cast to varchar(60), and rows come sorted
					 // by run_status descending, then by name.
					 String jobQuery = "select cast(j.name as varchar(60)) as JobName,"+
					                   "h.run_status,"+
					                   "cast(case when h.run_date=0 then NULL else  left(cast(h.run_date as char(8)),4)+'-'+substring(cast(h.run_date as char(8)),5,2)+'-'+right(cast(h.run_date as char(8)),2) end "+
					                   "+' '+left(replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 5 , 2 ) as varchar) run_date,"+ 
					                   "h.run_duration,h.retries_attempted "+
			                            "from msdb.dbo.sysjobs j "+
			                          "join msdb.dbo.sysjobhistory h "+
			                           "on h.job_id=j.job_id "+
			                           "join ( "+
			                                  "select job_id, max(instance_id) instance_id "+
			                                  "from msdb.dbo.sysjobhistory "+
			                                   "where step_id = 0 "+
			                                  "group by job_id "+
			                                  ") last_history "+
			                            "on last_history.job_id=j.job_id "+
			                          "and last_history.instance_id=h.instance_id where j.enabled = 1 "+
			                            "order by h.run_status desc, JobName";
					                   
					    try{		
				               ResultSet results = null;
				              results = stmt.executeQuery(jobQuery);
					        while(results.next()){
							
							Properties jobproperties = new Properties();
							
							
							// Jobs are keyed by trimmed name, so two jobs whose names match after
							// trimming collapse to the last one read. JOB_CURRENT_STATUS starts at
							// "-1" and keeps that value when sp_help_job does not report the job.
							String jobname = results.getString("JobName");
							jobproperties.setProperty("JOBNAME",jobname);
							jobproperties.setProperty("JOB_STATUS",String.valueOf(results.getInt("run_status")));
							// When run_date is NULL, String.valueOf turns it into the text "null",
							// and that text is what gets stored as RUN_DATE.
							String newdate =  String.valueOf(results.getString("run_date"));
							
							jobproperties.setProperty("JOB_NAME", jobname);
							jobproperties.setProperty("RUN_DATE", newdate);
							jobproperties.setProperty("RUN_DURATION", String.valueOf(results.getInt("run_duration")));
							jobproperties.setProperty("RETRIES_ATTEMPTED", String.valueOf(results.getInt("retries_attempted")));
							jobproperties.setProperty("JOB_CURRENT_STATUS","-1");
							
							
							jobdetails.put(jobname.trim(), jobproperties);
							
						}
					results.close();
					
					/* Initializing the current status value in the properties */
					
					CallableStatement calstmt = null;
					try{
						// The current execution status from msdb's sp_help_job is merged into the
						// matching job by trimmed Name. Jobs this procedure lists that the history
						// query did not return are ignored. A failure here is printed and leaves
						// every status at -1.
						calstmt=con.prepareCall("msdb.dbo.sp_help_job");
						rs=calstmt.executeQuery();
						while(rs.next())
						{
							Properties existing = (Properties) jobdetails.get(rs.getString("Name").trim());
							if(existing != null)
							{
								
								existing.setProperty("JOB_CURRENT_STATUS", String.valueOf(rs.getInt("current_execution_status")));
								jobdetails.put(rs.getString("Name").trim(), existing);
							}
						}
						rs.close();
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
					}
					
					
					
					
					try{
						if(rs!=null)
							rs.close();
						if(calstmt!=null)
							calstmt.close();
					}catch(Exception ce){
						ce.printStackTrace();
					}
					jobUpdate = AMConnectionPool.getConnection().prepareStatement("update AM_MSSQLJOBDETAILS set JOB_STATUS = ?, RUN_DATE = ?, RUN_DURATION = ?, RETRIES_ATTEMPTED = ?,JOB_CURRENT_STATUS = ? where JOBID = ?");
					jobInsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQLJOBDETAILS values(?, ?, ?, ?, ?, ?)");
					AMThresholdApplier thresholdApplier = new AMThresholdApplier();
					Enumeration e = jobdetails.keys();
					while(e.hasMoreElements()){
						String tempname = (String)e.nextElement();
						Properties properties = (Properties)jobdetails.get(tempname);
						String jobname = properties.getProperty("JOB_NAME");
						String jobstatus = properties.getProperty("JOB_STATUS");
						String jobcurtatus = properties.getProperty("JOB_CURRENT_STATUS");
						
						
						// Each job becomes a child managed object named "<server resource
						// name>#<job name>" of type "MSSQL-Jobs". The id comes from the existing
						// object or a newly created one, and -1 if CheckandinsertAMMO fails.
						String resourcename = obj.getResourceName()+"#"+jobname;
						
						int jobid = CheckandinsertAMMO(resourcename, "MSSQL-Jobs", jobname, obj.getresourceID(), preparedStatement);
						listfromsource.add(String.valueOf(jobid));
						// Jobs already stored under this parent are batched as updates; new ones
						// are batched as inserts with the id first. Every numeric field is parsed
						// with Integer.parseInt. A non-numeric value throws into the catch below,
						// and then neither batch runs.
						if(listindb.contains(String.valueOf(jobid))){
							//Update
							jobUpdate.setInt(1, Integer.parseInt(properties.getProperty("JOB_STATUS")));
							jobUpdate.setString(2, properties.getProperty("RUN_DATE"));
							jobUpdate.setInt(3, Integer.parseInt(properties.getProperty("RUN_DURATION")));
							jobUpdate.setInt(4, Integer.parseInt(properties.getProperty("RETRIES_ATTEMPTED")));
							jobUpdate.setInt(5, Integer.parseInt(properties.getProperty("JOB_CURRENT_STATUS")));
							jobUpdate.setInt(6, jobid);
							jobUpdate.addBatch();
						}else{
							//Insert
							jobInsert.setInt(1, jobid);
							jobInsert.setInt(2, Integer.parseInt(properties.getProperty("JOB_STATUS")));
							jobInsert.setString(3, properties.getProperty("RUN_DATE"));
							jobInsert.setInt(4, Integer.parseInt(properties.getProperty("RUN_DURATION")));
							jobInsert.setInt(5, Integer.parseInt(properties.getProperty("RETRIES_ATTEMPTED")));
							jobInsert.setInt(6, Integer.parseInt(properties.getProperty("JOB_CURRENT_STATUS")));
							jobInsert.addBatch();
						}
						
						//Apply the threshold.
						HashMap map = getSeverityAndMessage(jobstatus, properties.getProperty("JOB_NAME"), jobcurtatus);
						int severity = Integer.parseInt((String)map.get("SEVERITY"));
						String message = (String)map.get("MESSAGE");
						
						// Each job gets the severity (1 or 5) with its message on 3158, run
						// duration on 3159 and retry count on 3160, and then RCA on 3161.
						thresholdApplier.applyThreshold(jobid, 3158, severity, collectionTime, message);
						thresholdApplier.applyThreshold(jobid, 3159, Integer.parseInt(properties.getProperty("RUN_DURATION")), collectionTime);
						thresholdApplier.applyThreshold(jobid, 3160, Integer.parseInt(properties.getProperty("RETRIES_ATTEMPTED")), collectionTime);
						new AMRCAnalyser().applyRCA(jobid,3161,collectionTime);
						
					}
					// Batches are executed only after every job has been processed, updates before
					// inserts. If either batch throws, the remaining work of this block is skipped
					// and the finally closes both statements.
					jobUpdate.executeBatch();
					jobInsert.executeBatch();
					}catch(SQLException sqlException){
						sqlException.printStackTrace();
						toinsert.clearBatch();
					}catch(Exception exception){
						exception.printStackTrace();
						toinsert.clearBatch();
					}finally{
						if(jobUpdate != null)
							jobUpdate.close();
						if(jobInsert != null)
							jobInsert.close();
					}
					
					/*
					 * Deleting the Jobs which are not present in the source from the database and also detach from the database.
					 */
					try{
						// Any stored job id not produced by this poll is deleted from
						// AM_MSSQLJOBDETAILS and removed as a managed object. If the job block
						// failed before its loop, listfromsource is empty and every stored job of
						// this server is removed here.
						for(int i = 0;i<listindb.size();i++)
						{
							String jobid = (String)listindb.get(i);
							if(!listfromsource.contains(jobid))
							{
								//execute delete
								AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLJOBDETAILS where JOBID ="+jobid);
								Vector v = new Vector();
								v.add(jobid);
								DataCollectionControllerUtil.deleteMO(jobid,v,true);
								
							}
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// sysdatabases supplies each database's name, version, creation date and status
				// from DATABASEPROPERTYEX.
				String DBstatusquery = "select name,version,DATABASEPROPERTYEX(name,'Status') as state_desc,crdate as create_date from master..sysdatabases";
				
				String sqlversion ="";
				ResultSet rs1 = null;
				try{
					AMConnectionPool.getInstance();
					// The stored VERSION is read first. A VERSION fetched by sp_server_info in
					// this poll takes precedence, so the choice below uses the freshest value
					// available.
					rs1 = AMConnectionPool.executeQueryStmt("select VERSION,ODBCDRIVERVERSION from AM_MSSQLDETAILS where RESOURCEID="+obj.getresourceID());
					if(rs1.next()){
						sqlversion = rs1.getString("VERSION");
					}
					if(mssqldetails.getProperty("VERSION") != null)
					{
						sqlversion = mssqldetails.getProperty("VERSION");
					}
					
				}catch(Exception e){
					e.printStackTrace();
					AMLog.fatal("MSSQL : Error in getting the AM_MSSQLDETAILS table",e);
				} finally {
					if(rs1 != null)
						rs1.close();
				}
				// For a version string containing "7.00", the status column is replaced by the
				// constant 'ONLINE', so every database of such a server counts as online.
				if(!sqlversion.equals("") && sqlversion.contains("7.00")){
					DBstatusquery = "select name,version,'ONLINE' as state_desc,crdate as create_date from master..sysdatabases";
				}
				// A failure of the database status query is rethrown to the general catch, which
				// records an error and ends the poll with null.
				try{
					rs=stmt.executeQuery(DBstatusquery);
				}
				catch(Exception exx){
					exx.printStackTrace();
					throw exx;
				}
				
				while(rs.next())
				{
					Properties dblist = new Properties();
					dblist.setProperty("STATUS", rs.getString("state_desc"));
					// STATUS1 is INACTIVE only for an ONLINE database whose version column is
					// NULL; every other row is ACTIVE. Both STATUS and STATUS1 end up in the
					// per-database insert.
					if(rs.getString("version") == null && rs.getString("state_desc").equals("ONLINE"))
						dblist.setProperty("STATUS1", "INACTIVE");
					else
						dblist.setProperty("STATUS1", "ACTIVE");
					// Every per-database metric starts as "-1", so the parseDouble calls in later
					// threshold and insert steps still get a number for databases that report no
					// performance counters.
					dblist.setProperty("LOGFLUSHWAITTIME", "-1");
					dblist.setProperty("LOGUSED%", "-1");
					dblist.setProperty("LOGFLUSHWAITS", "-1");
					dblist.setProperty("LOGFLUSHES", "-1");
					dblist.setProperty("LOGFILEUSED", "-1");
					dblist.setProperty("LOGFILESIZE", "-1");
					dblist.setProperty("LOGCACHEHIT", "-1");
					dblist.setProperty("REPLICATIONTRANS", "-1");
					dblist.setProperty("ACTIVETRANS", "-1");
					dblist.setProperty("TRANSACTIONS","-1");
					dblist.setProperty("DATAFILESIZE", "-1");
					
					// Databases are keyed by trimmed name. The counter loop finds them by trimmed
					// instance_name, and the child object name is "<server>#<this key>".
					databases.put(rs.getString("name").trim(),dblist);
				}
				rs.close();
				// These look up the counter types of the buffer-cache ratio and of its base
				// counter, used in the statusquery below. When sysperfinfo has no such row, the
				// literal defaults are kept. Each value must parse as an int, because
				// Integer.parseInt is applied before the types are spliced into the SQL.
				String counterquery = "select  cntr_type from sysperfinfo where counter_name='Buffer cache hit ratio base' ";
				rs = stmt.executeQuery(counterquery);
				String countertype = "1073939459";
				if(rs.next())
				{
					countertype = rs.getString("cntr_type");
				}
				rs.close();
				String buffercounterquery = "select  cntr_type from sysperfinfo where counter_name='Buffer cache hit ratio' ";
				rs = stmt.executeQuery(buffercounterquery);
				String buffercountertype = "537003008";
				if(rs.next())
				{
					buffercountertype = rs.getString("cntr_type");
				}
				rs.close();
				
				// Returns every non-base counter row. A row of the ratio counter type is divided
				// by its base row, matched on object and instance and on counter name plus a space
				// equalling the base name cut just after the space before " base". For example,
				// "Buffer cache hit ratio" with cntr_value 950 and base 1000 gives 0.95, which the
				// loop then turns into 95.0. A base of 0 is read as 1.
				String statusquery = "SELECT perf1.object_name, perf1.counter_name, perf1.instance_name, " + 
										"'value' = CASE perf1.cntr_type WHEN "+Integer.parseInt(buffercountertype)+" THEN " +
												"CONVERT(FLOAT,perf1.cntr_value) /(SELECT CASE perf2.cntr_value WHEN 0 THEN 1 ELSE perf2.cntr_value END FROM master..sysperfinfo perf2 WHERE " +
														"(perf1.counter_name + ' '= SUBSTRING(perf2.counter_name,1,PATINDEX('% base%', perf2.counter_name))) AND (perf1.object_name = perf2.object_name) " +
														"AND (perf1.instance_name = perf2.instance_name)  AND (perf2.cntr_type = "+Integer.parseInt(countertype)+"))  ELSE " +
														"perf1.cntr_value  END  FROM master..sysperfinfo perf1 WHERE (perf1.cntr_type <> "+Integer.parseInt(countertype)+")";
				
				rs = stmt.executeQuery(statusquery);
				
				// Each row is matched against every counter name, trimmed and case-insensitive.
				// Some server-wide counters are taken only from the "_Total" instance. Values are
				// raw cumulative readings; rates are computed on the next poll from these totals.
				while(rs.next())
				{
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Buffer cache hit ratio"))
					{
						double temp = 0;
						temp =rs.getDouble("value");
						temp=temp*100;
						Mssqlperf.setProperty("BUFFERCACHEHITRATIO",String.valueOf(formatDouble(temp)));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Database pages"))
					{
						Mssqlperf.setProperty("DBPAGES",String.valueOf(rs.getLong("value")));
					}
					// Either counter name fills TOTALPAGELOOKUPS. If a server reports both, the
					// later row in the result overwrites the earlier one.
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Page lookups/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Page Requests/sec"))
					{
						Mssqlperf.setProperty("TOTALPAGELOOKUPS",String.valueOf(rs.getLong("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Page reads/sec"))
					{
						Mssqlperf.setProperty("TOTALPAGEREADS",String.valueOf(rs.getLong("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Page writes/sec"))
					{
						Mssqlperf.setProperty("TOTALPAGEWRITES",String.valueOf(rs.getLong("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Total pages"))
					{
						Mssqlperf.setProperty("TOTALPAGES",String.valueOf(rs.getLong("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Free pages"))
					{
						Mssqlperf.setProperty("FREEPAGES",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("User Connections"))
					{
						Mssqlperf.setProperty("CONNECTIONS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Logins/sec"))
					{
						Mssqlperf.setProperty("TOTALLOGINS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Logouts/sec"))
					{
						Mssqlperf.setProperty("TOTALLOGOUTS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Requests/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("LOCKREQUESTS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Waits/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("LOCKWAITS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Timeouts/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("LOCKTIMEOUTS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Number of Deadlocks/sec") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("DEADLOCKS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Wait Time (ms)") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("AVGWAITTIME",String.valueOf(formatDouble(rs.getDouble("value"))));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Latch Waits/sec"))
					{
						Mssqlperf.setProperty("LATCHWAITS",String.valueOf(rs.getDouble("value")));
					}

					if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Latch Wait Time"))
					{
						Mssqlperf.setProperty("AVGLATCWAIT",String.valueOf(formatDouble(rs.getDouble("value"))));
					}
					
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Hit Ratio") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("CACHEHITRATIO",String.valueOf(formatDouble((rs.getDouble("value"))*100)));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Object Counts") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("CACHECOUNT",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Pages") && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("CACHEPAGES",String.valueOf(rs.getDouble("value")));
					}
					if((rs.getString("counter_name").trim().equalsIgnoreCase("Cache Use Counts/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Cache Objects in use")) && rs.getString("instance_name").trim().equalsIgnoreCase("_Total"))
					{
						Mssqlperf.setProperty("CACHEUSED",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Total Server Memory (KB)"))
					{
						Mssqlperf.setProperty("TOTALMEMORY",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("SQL Cache Memory (KB)"))
					{
						Mssqlperf.setProperty("SQLMEM",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Optimizer Memory (KB)"))
					{
						Mssqlperf.setProperty("OPTMEMORY",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Memory Grants Pending"))
					{
						Mssqlperf.setProperty("MEMGRANTPENDING",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Memory Grants Outstanding"))
					{
						Mssqlperf.setProperty("MEMGRANTSUCCESS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Memory (KB)"))
					{
						Mssqlperf.setProperty("LOCKMEM",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Connection Memory (KB)"))
					{
						Mssqlperf.setProperty("CONMEMORY",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Granted Workspace Memory (KB)"))
					{
						Mssqlperf.setProperty("GRANTEDWORKSPACEMEM",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Batch Requests/sec"))
					{
						Mssqlperf.setProperty("BATCHREQUESTS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("SQL Compilations/sec"))
					{
						Mssqlperf.setProperty("SQLCOMPILATIONS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("SQL Re-Compilations/sec"))
					{
						Mssqlperf.setProperty("SQLRECOMPILATION",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Auto-Param Attempts/sec"))
					{
						Mssqlperf.setProperty("AUTOPARAMS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Failed Auto-Params/sec"))
					{
						Mssqlperf.setProperty("FAILEDAUTOPARAMS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Data File(s) Size (KB)"))
					{
						// Per-database counters are filed by instance_name into the matching
						// database entry. Instances that match no database from sysdatabases, such
						// as "_Total", are dropped.
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("DATAFILESIZE",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Transactions/sec"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("TRANSACTIONS",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Active Transactions"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("ACTIVETRANS",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Repl. Trans. Rate"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("REPLICATIONTRANS",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Log Cache Hit Ratio"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("LOGCACHEHIT",String.valueOf(formatDouble(rs.getDouble("value"))));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Log File(s) Size (KB)"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("LOGFILESIZE",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Log File(s) Used Size (KB)"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("LOGFILEUSED",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Log Flushes/sec"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("LOGFLUSHES",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Log Flush Waits/sec"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("LOGFLUSHWAITS",String.valueOf(rs.getDouble("value")));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Log Flush Wait Time"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							existing.setProperty("LOGFLUSHWAITTIME",String.valueOf(formatDouble(rs.getDouble("value"))));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					// A negative percentage is recomputed from the log used and log size already
					// stored for this database, for example 250 of 1000 KB gives 25.0. This relies
					// on those rows appearing earlier in the result; otherwise the "-1" defaults
					// are used. A parse failure is swallowed and the reported value is kept.
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Percent Log Used"))
					{
						Properties existing = (Properties)databases.get(rs.getString("instance_name").trim());
						if(existing != null)
						{
							Double perLogUsed=formatDouble(rs.getDouble("value"));
							try
							{
								if(perLogUsed < 0)	
								{
									String LogUsed=existing.getProperty("LOGFILEUSED");
									String TotalLogSize=existing.getProperty("LOGFILESIZE");
									perLogUsed=(Double.parseDouble(LogUsed)/Double.parseDouble(TotalLogSize))*100;
									perLogUsed = Math.floor(1 * perLogUsed) / 1;
								}
							}
							catch(Exception e) { }
							existing.setProperty("LOGUSED%",String.valueOf(perLogUsed));
							databases.put(rs.getString("instance_name").trim(), existing);
						}
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Full Scans/sec"))
					{
						Mssqlperf.setProperty("FULLSCANS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Range Scans/sec"))
					{
						Mssqlperf.setProperty("RANGESCANS",String.valueOf(rs.getDouble("value")));
					}
					if(rs.getString("counter_name").trim().equalsIgnoreCase("Probe Scans/sec"))
					{
						Mssqlperf.setProperty("PROBESCANS",String.valueOf(rs.getDouble("value")));
					}
				}
				rs.close();
				try{
					// Runs only when no "_Total" Cache Hit Ratio row was found. It sums every
					// non-_Total instance of the Locks and Cache Manager counters by counter name.
					// The hit ratio and the average wait time come from their VAL/BASE pairs
					// through calculateValue, the first scaled to a percentage.
					if(Mssqlperf.getProperty("CACHEHITRATIO") == null)
					{
						statusquery = "select counter_name ,sum(cntr_value) from sysperfinfo where object_name in ('SQLServer:Locks','SQLServer:Cache Manager') and instance_name!='_Total' group by counter_name";
						rs=stmt.executeQuery(statusquery);
						try{
							while(rs.next())
							{
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Requests/sec"))
								{
									Mssqlperf.setProperty("LOCKREQUESTS",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Waits/sec"))
								{
									Mssqlperf.setProperty("LOCKWAITS",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Lock Timeouts/sec"))
								{
									Mssqlperf.setProperty("LOCKTIMEOUTS",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Number of Deadlocks/sec"))
								{
									Mssqlperf.setProperty("DEADLOCKS",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Wait Time (ms)"))
								{
									Mssqlperf.setProperty("AVGWAITTIMEVAL",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Average Wait Time Base"))
								{
									Mssqlperf.setProperty("AVGWAITTIMEBASE",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Hit Ratio"))
								{
									Mssqlperf.setProperty("CACHEHITRATIOVAL",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Hit Ratio Base"))
								{
									Mssqlperf.setProperty("CACHEHITRATIOBASE",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Object Counts"))
								{
									Mssqlperf.setProperty("CACHECOUNT",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Pages"))
								{
									Mssqlperf.setProperty("CACHEPAGES",String.valueOf(rs.getDouble(2)));
								}
								if(rs.getString("counter_name").trim().equalsIgnoreCase("Cache Use Counts/sec") || rs.getString("counter_name").trim().equalsIgnoreCase("Cache Objects in use"))
								{
									Mssqlperf.setProperty("CACHEUSED",String.valueOf(rs.getDouble(2)));
								}
							}
						}catch(Exception exx){
							// An error while reading the fallback rows is logged at debug level.
							// Reading counter_name for that log line can throw again, which is
							// caught by the outer handler and leaves the values gathered so far.
							AMLog.debug("MSSQL : resourceid: "+obj.getresourceID()+" Problem in iterating the values for the cachehitratio query in countername:"+rs.getString("counter_name").trim());
						}
						if(rs != null)
						rs.close();
						if(Mssqlperf.getProperty("CACHEHITRATIOVAL") != null)
							calculateValue("CACHEHITRATIO", Mssqlperf,true);
						if(Mssqlperf.getProperty("AVGWAITTIMEVAL") != null)
							calculateValue("AVGWAITTIME", Mssqlperf, false);
					}
				}catch(Exception ex){
					AMLog.debug("MSSQL : resourceid: "+obj.getresourceID()+"Problem in collecting the CACHEHITRATIO details of mssql server for resourcename:"+obj.getResourceName());
					ex.printStackTrace();
				}
				
				// No baseline exists, so this is the first poll or a reset. Each counter group is
				// written only if its key was collected, with every rate column set to 0.0 next to
				// the raw totals. Thresholds are applied only to attributes that need no earlier
				// sample.
				if(!conftable.containsKey(obj.getResourceName()))
				{
					if(Mssqlperf.getProperty("BUFFERCACHEHITRATIO") != null){
						
						// Missing page counts are written back as "-1" so the insert below always
						// has a number for them.
						if(Mssqlperf.getProperty("TOTALPAGES") == null)
							Mssqlperf.setProperty("TOTALPAGES", "-1");
						else
							apply.applyThreshold(obj.getresourceID(),3108,Double.parseDouble(Mssqlperf.getProperty("TOTALPAGES")),collectionTime);
						
						apply.applyThreshold(obj.getresourceID(),3103,Double.parseDouble(Mssqlperf.getProperty("BUFFERCACHEHITRATIO")),collectionTime);
						
						if(Mssqlperf.getProperty("FREEPAGES") == null)
							Mssqlperf.setProperty("FREEPAGES", "-1");
						else
							apply.applyThreshold(obj.getresourceID(),3109,Double.parseDouble(Mssqlperf.getProperty("FREEPAGES")),collectionTime);
						if(Mssqlperf.getProperty("DBPAGES") == null)
							Mssqlperf.setProperty("DBPAGES", "-1");
						double buffercachehitratio = Double.parseDouble(Mssqlperf.getProperty("BUFFERCACHEHITRATIO"));
						// The ratio is capped at 100 for the stored row, while the uncapped value
						// has already been passed to threshold 3103 above.
						if(buffercachehitratio > 100)
							buffercachehitratio = 100;
						// Values are positional, so their order must match the
						// AM_MSSQLBUFFERDETAILS columns: resource id, ratio, database pages, then
						// lookup rate and total, read rate and total, write rate and total, total
						// pages, free pages and time. getOldData later reads back the
						// TOTALPAGELOOKUPS, TOTALPAGEREADS and TOTALPAGEWRITES columns of this
						// row.
						toinsert.addBatch("insert into AM_MSSQLBUFFERDETAILS values ("+obj.getresourceID()+","+buffercachehitratio+","+Double.parseDouble(Mssqlperf.getProperty("DBPAGES"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("TOTALPAGELOOKUPS"))+","+0.0+","+
								Double.parseDouble(Mssqlperf.getProperty("TOTALPAGEREADS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("TOTALPAGEWRITES"))+","+Double.parseDouble(Mssqlperf.getProperty("TOTALPAGES"))+","+Double.parseDouble(Mssqlperf.getProperty("FREEPAGES"))+","+collectionTime+")");
					}
					if(Mssqlperf.getProperty("CONNECTIONS") != null){
						apply.applyThreshold(obj.getresourceID(),3110,Double.parseDouble(Mssqlperf.getProperty("CONNECTIONS")),collectionTime);
						toinsert.addBatch("insert into AM_MSSQLGENERALDETAILS values ("+obj.getresourceID()+","+Double.parseDouble(Mssqlperf.getProperty("CONNECTIONS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("TOTALLOGINS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("TOTALLOGOUTS"))+","+collectionTime+")");
					}
					if(Mssqlperf.getProperty("LOCKREQUESTS") != null ){
						
						if(Mssqlperf.getProperty("AVGWAITTIME") == null)
							Mssqlperf.setProperty("AVGWAITTIME", "-1");
						else
							apply.applyThreshold(obj.getresourceID(),3117,Double.parseDouble(Mssqlperf.getProperty("AVGWAITTIME")),collectionTime);
						
						toinsert.addBatch("insert into AM_MSSQLLOCKDETAILS values ("+obj.getresourceID()+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("LOCKREQUESTS"))+","+0.0+","+
								Double.parseDouble(Mssqlperf.getProperty("LOCKWAITS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("LOCKTIMEOUTS"))+","+Double.parseDouble(Mssqlperf.getProperty("AVGWAITTIME"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("DEADLOCKS"))+","+collectionTime+")");
					}
					// If AVGLATCWAIT is missing or not a number, the average latch wait falls back
					// to 0 for both the threshold and the stored row.
					if(Mssqlperf.getProperty("LATCHWAITS") != null){
						double avglatchwait = 0;
						try{
							avglatchwait = Double.parseDouble(Mssqlperf.getProperty("AVGLATCWAIT"));
						}catch(Exception e){}
						apply.applyThreshold(obj.getresourceID(),3124,avglatchwait,collectionTime);
						toinsert.addBatch("insert into AM_MSSQLLATCHES values ("+obj.getresourceID()+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("LATCHWAITS"))+","+avglatchwait+","+collectionTime+")");
					}
					if(Mssqlperf.getProperty("CACHEHITRATIO") != null){
						apply.applyThreshold(obj.getresourceID(),3138,Double.parseDouble(Mssqlperf.getProperty("CACHEHITRATIO")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3140,Double.parseDouble(Mssqlperf.getProperty("CACHECOUNT")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3141,Double.parseDouble(Mssqlperf.getProperty("CACHEPAGES")),collectionTime);
						double cachehitratio = Double.parseDouble(Mssqlperf.getProperty("CACHEHITRATIO"));
						if(cachehitratio > 100)
							cachehitratio = 100;
						toinsert.addBatch("insert into AM_MSSQLCACHEDETAILS values ("+obj.getresourceID()+","+cachehitratio+","+Double.parseDouble(Mssqlperf.getProperty("CACHECOUNT"))+","+Double.parseDouble(Mssqlperf.getProperty("CACHEPAGES"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("CACHEUSED"))+","+collectionTime+")");
					}
					if(Mssqlperf.getProperty("TOTALMEMORY") != null){
						apply.applyThreshold(obj.getresourceID(),3142,Double.parseDouble(Mssqlperf.getProperty("TOTALMEMORY")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3143,Double.parseDouble(Mssqlperf.getProperty("SQLMEM")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3144,Double.parseDouble(Mssqlperf.getProperty("LOCKMEM")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3145,Double.parseDouble(Mssqlperf.getProperty("CONMEMORY")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3146,Double.parseDouble(Mssqlperf.getProperty("GRANTEDWORKSPACEMEM")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3147,Double.parseDouble(Mssqlperf.getProperty("MEMGRANTPENDING")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3148,Double.parseDouble(Mssqlperf.getProperty("MEMGRANTSUCCESS")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3149,Double.parseDouble(Mssqlperf.getProperty("OPTMEMORY")),collectionTime);
						toinsert.addBatch("insert into AM_MSSQLMEMORYDETAILS values ("+obj.getresourceID()+","+Double.parseDouble(Mssqlperf.getProperty("TOTALMEMORY"))+","+Double.parseDouble(Mssqlperf.getProperty("SQLMEM"))+","+Double.parseDouble(Mssqlperf.getProperty("OPTMEMORY"))+","+Double.parseDouble(Mssqlperf.getProperty("MEMGRANTPENDING"))+","+
								Double.parseDouble(Mssqlperf.getProperty("MEMGRANTSUCCESS"))+","+Double.parseDouble(Mssqlperf.getProperty("LOCKMEM"))+","+Double.parseDouble(Mssqlperf.getProperty("CONMEMORY"))+","+Double.parseDouble(Mssqlperf.getProperty("GRANTEDWORKSPACEMEM"))+","+collectionTime+")");
					}
					if(Mssqlperf.getProperty("BATCHREQUESTS") != null){
						toinsert.addBatch("insert into AM_MSSQLSQLDETAILS values ("+obj.getresourceID()+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("BATCHREQUESTS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("SQLCOMPILATIONS"))+","+0.0+","+
								Double.parseDouble(Mssqlperf.getProperty("SQLRECOMPILATION"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("AUTOPARAMS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("FAILEDAUTOPARAMS"))+","+collectionTime+")");
					}
					if(Mssqlperf.getProperty("FULLSCANS") != null){
						toinsert.addBatch("insert into AM_MSSQLACCESSMETHODDETAILS values ("+obj.getresourceID()+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("FULLSCANS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("RANGESCANS"))+","+0.0+","+Double.parseDouble(Mssqlperf.getProperty("PROBESCANS"))+","+collectionTime+")");
					}
					// Each database gets a child name "<server>#<db>", which is removed from
					// databasesinam and passed to CheckandinsertAMMO to find or create its child
					// object. The child then receives availability 3151 and the size, log and
					// transaction thresholds. Leftover names are not removed on this path; only
					// the rate path removes them.
					Enumeration e = databases.keys();
					while(e.hasMoreElements())
					{		
						
						String tempname = (String)e.nextElement();
						String databasename = obj.getResourceName()+"#"+tempname;
						int dbid=-1;
						Properties dbprop = (Properties)databases.get(tempname);
						
						databasesinam.remove(databasename);
						if(dbprop.getProperty("LOGFILEUSED") == null)
						{
							double size = Double.parseDouble(dbprop.getProperty("LOGFILESIZE"));
							double usedper = Double.parseDouble(dbprop.getProperty("LOGUSED%"));
							double used = size*(usedper*100);
							dbprop.setProperty("LOGFILEUSED", String.valueOf(used));
						}
						
						dbid = CheckandinsertAMMO(databasename, "DataBase", tempname, obj.getresourceID(), preparedStatement);
						
						/* 
						 * Checking whether the database is online or offline. 
						 */
						
						String status = dbprop.getProperty("STATUS").trim();
						// Any status other than OFFLINE or SUSPECT (case-insensitive) counts as
						// available. A down database gets value 0 and a message such as "The
						// database sales is OFFLINE."
						if((!status.equalsIgnoreCase("OFFLINE")) && (!status.equalsIgnoreCase("SUSPECT")))
						{
							apply.applyThreshold(dbid,3151,1,collectionTime);
						} else {
							apply.applyThreshold(dbid,3151,0,collectionTime, "The database "+tempname+" is "+status+".");
						}
						 
						 apply.applyThreshold(dbid,3128,Double.parseDouble(dbprop.getProperty("DATAFILESIZE")),collectionTime);
						 apply.applyThreshold(dbid,3129,Double.parseDouble(dbprop.getProperty("LOGFILESIZE")),collectionTime);
						 apply.applyThreshold(dbid,3130,Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),collectionTime);
						 apply.applyThreshold(dbid,3131,Double.parseDouble(dbprop.getProperty("LOGUSED%")),collectionTime);
						 apply.applyThreshold(dbid,3134,Double.parseDouble(dbprop.getProperty("ACTIVETRANS")),collectionTime);
						 apply.applyThreshold(dbid,3137,Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),collectionTime);
						 
						// The 19 values follow dbDetailsInsert's placeholders in order. The rate
						// slots (transactions, replication, log flushes, flush waits) are 0.0 on
						// this path. The row holds the raw totals that getOldData reads back on
						// the next poll.
						addBatchRow(dbDetailsInsert, new Object[]{dbid, Double.parseDouble(dbprop.getProperty("DATAFILESIZE")), 0.0, Double.parseDouble(dbprop.getProperty("TRANSACTIONS")), 0.0,
								Double.parseDouble(dbprop.getProperty("REPLICATIONTRANS")), Double.parseDouble(dbprop.getProperty("ACTIVETRANS")), Double.parseDouble(dbprop.getProperty("LOGCACHEHIT")), Double.parseDouble(dbprop.getProperty("LOGFILESIZE")), Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),
								0.0, Double.parseDouble(dbprop.getProperty("LOGFLUSHES")), 0.0, Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITS")), Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),
								Double.parseDouble(dbprop.getProperty("LOGUSED%")), collectionTime, dbprop.getProperty("STATUS"), dbprop.getProperty("STATUS1")});
						
					}		
						
					// The summary batch runs before the per-database batch. If either throws, the
					// general catch returns before conftable is updated, so the next poll again
					// takes this first-poll path.
					toinsert.executeBatch();
					
					dbDetailsInsert.executeBatch();
				} else{
					// Rate path: the rows stored at the previous poll's timestamp are read back,
					// and timediff is the milliseconds since then. Removing PERFORMANCE leaves
					// only per-database entries in olddata, keyed by child resource name.
					Hashtable olddata = getOldData(obj.getresourceID(),((Long)conftable.get(obj.getResourceName())).longValue());
					long timediff = collectionTime - ((Long)conftable.get(obj.getResourceName())).longValue();
					Properties oldprop = (Properties)olddata.remove("PERFORMANCE");
					// A missing or empty PERFORMANCE entry means no usable stored sample exists
					// for that time. The else branch then drops the baseline and returns, so the
					// next poll stores fresh absolute values.
					if(oldprop != null && oldprop.size()>0){
						Enumeration dbs =  databasesinam.keys();
						while(dbs.hasMoreElements()){
							
							
							String resourcename = (String)dbs.nextElement();
							String databasename = resourcename.substring((obj.getResourceName()+"#").length());
							
							String dbid = (String)databasesinam.get(resourcename);
						}
						// Each group is rated only if its previous total exists. For example, with
						// timediff 300000 ms, an old TOTALPAGELOOKUPS of 1000 and a new value of
						// 2500, calculateRate divides 1500 by 5 minutes, giving 300. That rate
						// goes to threshold 3105 and is stored via formatDouble next to the raw
						// total 2500.
						if(oldprop.getProperty("TOTALPAGELOOKUPS") != null)
						{
							apply.applyThreshold(obj.getresourceID(),3103,Double.parseDouble(Mssqlperf.getProperty("BUFFERCACHEHITRATIO")),collectionTime);
							double lookupspermin = calculateRate(timediff, oldprop.getProperty("TOTALPAGELOOKUPS"), Mssqlperf.getProperty("TOTALPAGELOOKUPS"));
							apply.applyThreshold(obj.getresourceID(),3105,lookupspermin,collectionTime);
							double pagereads = calculateRate(timediff, oldprop.getProperty("TOTALPAGEREADS"), Mssqlperf.getProperty("TOTALPAGEREADS"));
							apply.applyThreshold(obj.getresourceID(),3106,pagereads,collectionTime);
							double pagewrites = calculateRate(timediff, oldprop.getProperty("TOTALPAGEWRITES"), Mssqlperf.getProperty("TOTALPAGEWRITES"));
							apply.applyThreshold(obj.getresourceID(),3107,pagewrites,collectionTime);
							
							if(Mssqlperf.getProperty("TOTALPAGES") == null)
								Mssqlperf.setProperty("TOTALPAGES", "-1");
							else
								apply.applyThreshold(obj.getresourceID(),3108,Double.parseDouble(Mssqlperf.getProperty("TOTALPAGES")),collectionTime);
							if(Mssqlperf.getProperty("FREEPAGES") == null)
								Mssqlperf.setProperty("FREEPAGES", "-1");
							else
								apply.applyThreshold(obj.getresourceID(),3109,Double.parseDouble(Mssqlperf.getProperty("FREEPAGES")),collectionTime);
							if(Mssqlperf.getProperty("DBPAGES") == null)
								Mssqlperf.setProperty("DBPAGES", "-1");
							else
								apply.applyThreshold(obj.getresourceID(),3104,Double.parseDouble(Mssqlperf.getProperty("DBPAGES")),collectionTime);
							
							double buffercachehitratio = Double.parseDouble(Mssqlperf.getProperty("BUFFERCACHEHITRATIO"));
							if(buffercachehitratio > 100)
								buffercachehitratio = 100;
							toinsert.addBatch("insert into AM_MSSQLBUFFERDETAILS values ("+obj.getresourceID()+","+buffercachehitratio+","+Double.parseDouble(Mssqlperf.getProperty("DBPAGES"))+","+formatDouble(lookupspermin)+","+Double.parseDouble(Mssqlperf.getProperty("TOTALPAGELOOKUPS"))+","+formatDouble(pagereads)+","+
									Double.parseDouble(Mssqlperf.getProperty("TOTALPAGEREADS"))+","+formatDouble(pagewrites)+","+Double.parseDouble(Mssqlperf.getProperty("TOTALPAGEWRITES"))+","+Double.parseDouble(Mssqlperf.getProperty("TOTALPAGES"))+","+Double.parseDouble(Mssqlperf.getProperty("FREEPAGES"))+","+collectionTime+")");
						}
						if(oldprop.getProperty("TOTALLOGINS") != null){
							apply.applyThreshold(obj.getresourceID(),3110,Double.parseDouble(Mssqlperf.getProperty("CONNECTIONS")),collectionTime);
							double logins = calculateRate(timediff, oldprop.getProperty("TOTALLOGINS"), Mssqlperf.getProperty("TOTALLOGINS"));
							double logouts = calculateRate(timediff, oldprop.getProperty("TOTALLOGOUTS"), Mssqlperf.getProperty("TOTALLOGOUTS"));
							apply.applyThreshold(obj.getresourceID(),3111,logins,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3112,logouts,collectionTime);
							toinsert.addBatch("insert into AM_MSSQLGENERALDETAILS values ("+obj.getresourceID()+","+Double.parseDouble(Mssqlperf.getProperty("CONNECTIONS"))+","+formatDouble(logins)+","+Double.parseDouble(Mssqlperf.getProperty("TOTALLOGINS"))+","+formatDouble(logouts)+","+Double.parseDouble(Mssqlperf.getProperty("TOTALLOGOUTS"))+","+collectionTime+")");
						}
						if(oldprop.getProperty("LOCKREQUESTS") != null){
							double lockrequests = calculateRate(timediff, oldprop.getProperty("LOCKREQUESTS"), Mssqlperf.getProperty("LOCKREQUESTS"));
							double lockwaits = calculateRate(timediff, oldprop.getProperty("LOCKWAITS"), Mssqlperf.getProperty("LOCKWAITS"));
							double loctimeouts = calculateRate(timediff, oldprop.getProperty("LOCKTIMEOUTS"), Mssqlperf.getProperty("LOCKTIMEOUTS"));
							double deadlocks = calculateRate(timediff, oldprop.getProperty("DEADLOCKS"), Mssqlperf.getProperty("DEADLOCKS"));
							apply.applyThreshold(obj.getresourceID(),3113,lockrequests,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3114,lockwaits,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3115,loctimeouts,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3116,deadlocks,collectionTime);
							
							if(Mssqlperf.getProperty("AVGWAITTIME") == null)
								Mssqlperf.setProperty("AVGWAITTIME", "-1");
							else
								apply.applyThreshold(obj.getresourceID(),3117,Double.parseDouble(Mssqlperf.getProperty("AVGWAITTIME")),collectionTime);
							
							toinsert.addBatch("insert into AM_MSSQLLOCKDETAILS values ("+obj.getresourceID()+","+formatDouble(lockrequests)+","+Double.parseDouble(Mssqlperf.getProperty("LOCKREQUESTS"))+","+formatDouble(lockwaits)+","+
									Double.parseDouble(Mssqlperf.getProperty("LOCKWAITS"))+","+formatDouble(loctimeouts)+","+Double.parseDouble(Mssqlperf.getProperty("LOCKTIMEOUTS"))+","+Double.parseDouble(Mssqlperf.getProperty("AVGWAITTIME"))+","+formatDouble(deadlocks)+","+Double.parseDouble(Mssqlperf.getProperty("DEADLOCKS"))+","+collectionTime+")");
						}
						if(oldprop.getProperty("LATCHWAITS") != null){
							double avglatchwait = 0;
							try{
								avglatchwait = Double.parseDouble(Mssqlperf.getProperty("AVGLATCWAIT"));
								avglatchwait = formatDouble(avglatchwait);
							}catch(Exception e){}
							double latchwaits = calculateRate(timediff, oldprop.getProperty("LATCHWAITS"), Mssqlperf.getProperty("LATCHWAITS"));
							apply.applyThreshold(obj.getresourceID(),3123,latchwaits,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3124,avglatchwait,collectionTime);
							toinsert.addBatch("insert into AM_MSSQLLATCHES values ("+obj.getresourceID()+","+formatDouble(latchwaits)+","+Double.parseDouble(Mssqlperf.getProperty("LATCHWAITS"))+","+avglatchwait+","+collectionTime+")");
						}
						if(oldprop.getProperty("CACHEUSED") != null){
							double cahceused = calculateRate(timediff, oldprop.getProperty("CACHEUSED"), Mssqlperf.getProperty("CACHEUSED"));
							apply.applyThreshold(obj.getresourceID(),3138,Double.parseDouble(Mssqlperf.getProperty("CACHEHITRATIO")),collectionTime);
							apply.applyThreshold(obj.getresourceID(),3139,cahceused,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3140,Double.parseDouble(Mssqlperf.getProperty("CACHECOUNT")),collectionTime);
							apply.applyThreshold(obj.getresourceID(),3141,Double.parseDouble(Mssqlperf.getProperty("CACHEPAGES")),collectionTime);
							toinsert.addBatch("insert into AM_MSSQLCACHEDETAILS values ("+obj.getresourceID()+","+Double.parseDouble(Mssqlperf.getProperty("CACHEHITRATIO"))+","+Double.parseDouble(Mssqlperf.getProperty("CACHECOUNT"))+","+Double.parseDouble(Mssqlperf.getProperty("CACHEPAGES"))+","+formatDouble(cahceused)+","+Double.parseDouble(Mssqlperf.getProperty("CACHEUSED"))+","+collectionTime+")");
						}
						// Memory values are applied and inserted without any presence check. A
						// missing key throws into the general catch, which ends the poll without
						// updating the baseline.
						apply.applyThreshold(obj.getresourceID(),3142,Double.parseDouble(Mssqlperf.getProperty("TOTALMEMORY")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3143,Double.parseDouble(Mssqlperf.getProperty("SQLMEM")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3144,Double.parseDouble(Mssqlperf.getProperty("LOCKMEM")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3145,Double.parseDouble(Mssqlperf.getProperty("CONMEMORY")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3146,Double.parseDouble(Mssqlperf.getProperty("GRANTEDWORKSPACEMEM")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3147,Double.parseDouble(Mssqlperf.getProperty("MEMGRANTPENDING")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3148,Double.parseDouble(Mssqlperf.getProperty("MEMGRANTSUCCESS")),collectionTime);
						apply.applyThreshold(obj.getresourceID(),3149,Double.parseDouble(Mssqlperf.getProperty("OPTMEMORY")),collectionTime);
						
						toinsert.addBatch("insert into AM_MSSQLMEMORYDETAILS values ("+obj.getresourceID()+","+Double.parseDouble(Mssqlperf.getProperty("TOTALMEMORY"))+","+Double.parseDouble(Mssqlperf.getProperty("SQLMEM"))+","+Double.parseDouble(Mssqlperf.getProperty("OPTMEMORY"))+","+Double.parseDouble(Mssqlperf.getProperty("MEMGRANTPENDING"))+","+
								Double.parseDouble(Mssqlperf.getProperty("MEMGRANTSUCCESS"))+","+Double.parseDouble(Mssqlperf.getProperty("LOCKMEM"))+","+Double.parseDouble(Mssqlperf.getProperty("CONMEMORY"))+","+Double.parseDouble(Mssqlperf.getProperty("GRANTEDWORKSPACEMEM"))+","+collectionTime+")");
						if(oldprop.getProperty("BATCHREQUESTS") != null){
							double batch = calculateRate(timediff, oldprop.getProperty("BATCHREQUESTS"), Mssqlperf.getProperty("BATCHREQUESTS"));
							double sqlcomp = calculateRate(timediff, oldprop.getProperty("SQLCOMPILATIONS"), Mssqlperf.getProperty("SQLCOMPILATIONS"));
							double sqlrecomp = calculateRate(timediff, oldprop.getProperty("SQLRECOMPILATION"), Mssqlperf.getProperty("SQLRECOMPILATION"));
							double autoparam = calculateRate(timediff, oldprop.getProperty("AUTOPARAMS"), Mssqlperf.getProperty("AUTOPARAMS"));
							double failedauto = calculateRate(timediff, oldprop.getProperty("FAILEDAUTOPARAMS"), Mssqlperf.getProperty("FAILEDAUTOPARAMS"));
							apply.applyThreshold(obj.getresourceID(),3118,batch,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3119,sqlcomp,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3120,sqlrecomp,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3121,autoparam,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3122,failedauto,collectionTime);
							
							toinsert.addBatch("insert into AM_MSSQLSQLDETAILS values ("+obj.getresourceID()+","+formatDouble(batch)+","+Double.parseDouble(Mssqlperf.getProperty("BATCHREQUESTS"))+","+formatDouble(sqlcomp)+","+Double.parseDouble(Mssqlperf.getProperty("SQLCOMPILATIONS")
									)+","+formatDouble(sqlrecomp)+","+Double.parseDouble(Mssqlperf.getProperty("SQLRECOMPILATION"))+","+formatDouble(autoparam)+","+Double.parseDouble(Mssqlperf.getProperty("AUTOPARAMS"))+","+formatDouble(failedauto)+","+Double.parseDouble(Mssqlperf.getProperty("FAILEDAUTOPARAMS"))+","+collectionTime+")");
						}
						if(oldprop.getProperty("FULLSCANS") != null){
							double fullscan = calculateRate(timediff, oldprop.getProperty("FULLSCANS"), Mssqlperf.getProperty("FULLSCANS"));
							double range = calculateRate(timediff, oldprop.getProperty("RANGESCANS"), Mssqlperf.getProperty("RANGESCANS"));
							double probe = calculateRate(timediff, oldprop.getProperty("PROBESCANS"), Mssqlperf.getProperty("PROBESCANS"));
							apply.applyThreshold(obj.getresourceID(),3125,fullscan,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3126,range,collectionTime);
							apply.applyThreshold(obj.getresourceID(),3127,probe,collectionTime);
							toinsert.addBatch("insert into AM_MSSQLACCESSMETHODDETAILS values ("+obj.getresourceID()+","+formatDouble(fullscan)+","+Double.parseDouble(Mssqlperf.getProperty("FULLSCANS"))+","+formatDouble(range)+","+Double.parseDouble(Mssqlperf.getProperty("RANGESCANS"))+","+formatDouble(probe)+","+Double.parseDouble(Mssqlperf.getProperty("PROBESCANS"))+","+collectionTime+")");
						}
						// Databases fall into three cases. Those with no previous row are created
						// or looked up and get -1 rates. Those whose previous row stored -1 for
						// both transactions and replication also get -1 rates. All others get
						// per-minute rates for transactions, replication, log flushes and flush
						// waits against the previous totals.
						Enumeration e = databases.keys();
						while(e.hasMoreElements()){
							int dbid = -1;
							String tempname = (String)e.nextElement();
							String databasename = obj.getResourceName()+"#"+tempname;
							Properties dbprop = (Properties)databases.get(tempname);
							Properties olddbprop = (Properties)olddata.remove(databasename);
							
							databasesinam.remove(databasename);
							if(dbprop.getProperty("LOGFILEUSED") == null)
							{
								double size = Double.parseDouble(dbprop.getProperty("LOGFILESIZE"));
								double usedper = Double.parseDouble(dbprop.getProperty("LOGUSED%"));
								double used = size*(usedper*100);
								dbprop.setProperty("LOGFILEUSED", String.valueOf(used));
							}
							
							if(olddbprop == null)
							{
								dbid = CheckandinsertAMMO(databasename, "DataBase", tempname, obj.getresourceID(), preparedStatement);
								String status = dbprop.getProperty("STATUS").trim();
								if((!status.equalsIgnoreCase("OFFLINE")) && (!status.equalsIgnoreCase("SUSPECT")))
								{	
									apply.applyThreshold(dbid,3151,1,collectionTime);
								} else {
									apply.applyThreshold(dbid,3151,0,collectionTime, "The database "+tempname+" is "+status+".");
								}
								 apply.applyThreshold(dbid,3128,Double.parseDouble(dbprop.getProperty("DATAFILESIZE")),collectionTime);
								 apply.applyThreshold(dbid,3129,Double.parseDouble(dbprop.getProperty("LOGFILESIZE")),collectionTime);
								 apply.applyThreshold(dbid,3130,Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),collectionTime);
								 apply.applyThreshold(dbid,3131,Double.parseDouble(dbprop.getProperty("LOGUSED%")),collectionTime);
								 apply.applyThreshold(dbid,3134,Double.parseDouble(dbprop.getProperty("ACTIVETRANS")),collectionTime);
								 apply.applyThreshold(dbid,3137,Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),collectionTime);
								addBatchRow(dbDetailsInsert, new Object[]{dbid, Double.parseDouble(dbprop.getProperty("DATAFILESIZE")), -1, Double.parseDouble(dbprop.getProperty("TRANSACTIONS")), -1,
										Double.parseDouble(dbprop.getProperty("REPLICATIONTRANS")), Double.parseDouble(dbprop.getProperty("ACTIVETRANS")), Double.parseDouble(dbprop.getProperty("LOGCACHEHIT")), Double.parseDouble(dbprop.getProperty("LOGFILESIZE")), Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),
										-1, Double.parseDouble(dbprop.getProperty("LOGFLUSHES")), -1, Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITS")), Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),
										Double.parseDouble(dbprop.getProperty("LOGUSED%")), collectionTime, dbprop.getProperty("STATUS"), dbprop.getProperty("STATUS1")});
							} else if(Double.parseDouble(olddbprop.getProperty("TRANSACTIONS")) == -1 && Double.parseDouble(olddbprop.getProperty("REPLICATIONTRANS")) == -1)
							{
								// The child id is taken from the previous row's DBID instead of a
								// new lookup, because that row already ties this name to its
								// resource.
								dbid = Integer.parseInt(olddbprop.getProperty("DBID"));
								/*
								 * Checking whether the database is online or offline. 
								 */
								String status = dbprop.getProperty("STATUS").trim();
								if((!status.equalsIgnoreCase("OFFLINE")) && (!status.equalsIgnoreCase("SUSPECT")))
								{
									apply.applyThreshold(dbid,3151,1,collectionTime);
								} else {
									apply.applyThreshold(dbid,3151,0,collectionTime, "The database "+tempname+" is "+status+".");
								}
								 apply.applyThreshold(dbid,3128,Double.parseDouble(dbprop.getProperty("DATAFILESIZE")),collectionTime);
								 apply.applyThreshold(dbid,3129,Double.parseDouble(dbprop.getProperty("LOGFILESIZE")),collectionTime);
								 apply.applyThreshold(dbid,3130,Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),collectionTime);
								 apply.applyThreshold(dbid,3131,Double.parseDouble(dbprop.getProperty("LOGUSED%")),collectionTime);
								 apply.applyThreshold(dbid,3134,Double.parseDouble(dbprop.getProperty("ACTIVETRANS")),collectionTime);
								 apply.applyThreshold(dbid,3137,Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),collectionTime);
								 addBatchRow(dbDetailsInsert, new Object[]{dbid, Double.parseDouble(dbprop.getProperty("DATAFILESIZE")), -1, Double.parseDouble(dbprop.getProperty("TRANSACTIONS")), -1,
											  Double.parseDouble(dbprop.getProperty("REPLICATIONTRANS")), Double.parseDouble(dbprop.getProperty("ACTIVETRANS")), Double.parseDouble(dbprop.getProperty("LOGCACHEHIT")), Double.parseDouble(dbprop.getProperty("LOGFILESIZE")), Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),
											  -1, Double.parseDouble(dbprop.getProperty("LOGFLUSHES")), -1, Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITS")), Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),
											  Double.parseDouble(dbprop.getProperty("LOGUSED%")), collectionTime, dbprop.getProperty("STATUS"), dbprop.getProperty("STATUS1")});
							}else 
							{
								// The four rates share timediff with the server counters. A
								// counter that dropped, for example after a server restart, yields
								// 0 instead of a negative rate.
								double trans = calculateRate(timediff, olddbprop.getProperty("TRANSACTIONS"), dbprop.getProperty("TRANSACTIONS"));
								double repl = calculateRate(timediff, olddbprop.getProperty("REPLICATIONTRANS"), dbprop.getProperty("REPLICATIONTRANS"));
								double flush = calculateRate(timediff, olddbprop.getProperty("LOGFLUSHES"), dbprop.getProperty("LOGFLUSHES"));
								double flushwait = calculateRate(timediff, olddbprop.getProperty("LOGFLUSHWAITS"), dbprop.getProperty("LOGFLUSHWAITS"));
								dbid = Integer.parseInt(olddbprop.getProperty("DBID"));
								
								/*
								 * Checking whether the database is online or offline. 
								 */
								String status = dbprop.getProperty("STATUS").trim();
								if((!status.equalsIgnoreCase("OFFLINE")) &&(!status.equalsIgnoreCase("SUSPECT")))
								{
									apply.applyThreshold(dbid,3151,1,collectionTime);
								} else {
									apply.applyThreshold(dbid,3151,0,collectionTime, "The database "+tempname+" is "+status+".");
								}
								 apply.applyThreshold(dbid,3128,Double.parseDouble(dbprop.getProperty("DATAFILESIZE")),collectionTime);
								 apply.applyThreshold(dbid,3129,Double.parseDouble(dbprop.getProperty("LOGFILESIZE")),collectionTime);
								 apply.applyThreshold(dbid,3130,Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),collectionTime);
								 apply.applyThreshold(dbid,3131,Double.parseDouble(dbprop.getProperty("LOGUSED%")),collectionTime);
								 apply.applyThreshold(dbid,3134,Double.parseDouble(dbprop.getProperty("ACTIVETRANS")),collectionTime);
								 apply.applyThreshold(dbid,3137,Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),collectionTime);
								 apply.applyThreshold(dbid,3132,trans,collectionTime);
								 apply.applyThreshold(dbid,3133,repl,collectionTime);
								 apply.applyThreshold(dbid,3135,flush,collectionTime);
								 apply.applyThreshold(dbid,3136,flushwait,collectionTime);
								 
								addBatchRow(dbDetailsInsert, new Object[]{dbid, Double.parseDouble(dbprop.getProperty("DATAFILESIZE")), formatDouble(trans), Double.parseDouble(dbprop.getProperty("TRANSACTIONS")), formatDouble(repl),
										  Double.parseDouble(dbprop.getProperty("REPLICATIONTRANS")), Double.parseDouble(dbprop.getProperty("ACTIVETRANS")), Double.parseDouble(dbprop.getProperty("LOGCACHEHIT")), Double.parseDouble(dbprop.getProperty("LOGFILESIZE")), Double.parseDouble(dbprop.getProperty("LOGFILEUSED")),
										  formatDouble(flush), Double.parseDouble(dbprop.getProperty("LOGFLUSHES")), formatDouble(flushwait), Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITS")), Double.parseDouble(dbprop.getProperty("LOGFLUSHWAITTIME")),
										  Double.parseDouble(dbprop.getProperty("LOGUSED%")), collectionTime, dbprop.getProperty("STATUS"), dbprop.getProperty("STATUS1")});
							}
							databaseName.add(tempname);
						}
					
						/* Removing the databases which are no longer present in the server. */
						String dbn = "";
						// Names still in databasesinam were linked to this server but not seen
						// this poll. Each such database loses its mapper and AM_DATABASES rows and
						// its managed object.
						ArrayList removedDB = new ArrayList();
						Enumeration dbs1 = databasesinam.keys();
						while(dbs1.hasMoreElements()){
							String dbname = (String)dbs1.nextElement();
							String dbid = (String)databasesinam.get(dbname);
							if(dbid == null)
								continue;
							else{
								removedDB.add(dbname);
								removeDatabaseFromAM(obj.getresourceID(), Integer.parseInt(dbid));
							}
						}
					
						String message = "";
						String dbMessage="";
						if(removedDB.size() > 0)
						{
							for(int i =0;i<removedDB.size();i++)
							{
								if(!dbMessage.equals(""))
								{
									dbMessage+=","+String.valueOf(removedDB.get(i));
								}
								else
								{
									dbMessage=String.valueOf(removedDB.get(i));
								}
							}
						}
						message+="The database(s) "+dbMessage+" is removed";
						// With nothing removed, attribute 3162 gets 5 and a "clear" message.
						// Otherwise it gets 1 and the comma-joined child names, which include the
						// "<server>#" prefix, for example "The database(s) srv#db1,srv#db2 is
						// removed<br>".
						if(dbMessage.trim().equals(""))
							apply.applyThreshold(obj.getresourceID(),3162,5,collectionTime,dbn + " is clear.<br>"+" ");
						else
							apply.applyThreshold(obj.getresourceID(),3162,1,collectionTime,message+"<br>");
							
						toinsert.executeBatch();
						dbDetailsInsert.executeBatch();
					} else {
						conftable.remove(obj.getResourceName());
						Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
						return null;
					}
				}
				// AlwaysOn availability groups of the server, their replicas and databases (none on a
				// server without them); when the server has no AlwaysOn views the poll goes on.
				try{
					// Runs on the live connection before the finally below closes it, and only
					// after the metric batches have been written, so an AlwaysOn failure cannot
					// undo them.
					MsSQLAlwaysOnAvailabilityGroupUtil alwaysOn = new MsSQLAlwaysOnAvailabilityGroupUtil(con, obj, collectionTime, new ArrayList(), false);
					alwaysOn.insertAlwaysOnAvailabilityGroupDetails();
					alwaysOn.insertAvailabilityReplicaDetails();
					alwaysOn.insertAvailabilityDataBaseDetails();
				}catch(Exception e){
					AMLog.debug("MSSQL : AlwaysOn details of "+obj.getResourceName()+" not collected : "+e.getMessage());
				}
				
					
			}
			catch(Exception e){
				// A "SELECT permission denied" message maps to the localized permission text;
				// anything else maps to the generic error text, with the troubleshooting string as
				// its argument. The conftable entry is left as it was, so the next poll still
				// rates against the last recorded sample.
				System.out.println("Error in collecting data for SQL Server in "+resourceName);
				e.printStackTrace();
				String error = "";
				try{
					error =e.getMessage();
				}
				catch(Exception ee){
				}
				if(error != null && error.indexOf("SELECT permission denied") != -1)
				{
					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),FormatUtil.getString("am.webclient.mssqldetails.permission.text"));
					Constants.updateErrors(obj.getresourceID(),"error","am.webclient.mssqldetails.permission.text",collectionTime,nextpoll,-1,collectionTime);
				} else {
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),FormatUtil.getString("am.webclient.mssqldetails.error.text", new String[] { OEMUtil.getOEMString("company.troubleshoot.link") }));
				Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.webclient.mssqldetails.error.text", new String[] { OEMUtil.getOEMString("company.troubleshoot.link") }),collectionTime,nextpoll,-1,collectionTime);
				}
				AMLog.fatal("MSSQL : Problem in collecting the data for the Status of the MS Sql Server",e);
				return null;
			}
			finally{
				// Also runs for the returns inside the try, including the early reset return. It
				// closes both insert statements, the shared lookup statement, the server statement
				// and the connection. Close errors are only printed.
				try{
					if(toinsert != null)
						toinsert.close();
					if(dbDetailsInsert != null)
						dbDetailsInsert.close();
					if(preparedStatement != null)
						preparedStatement.close();
					if(stmt != null)
						stmt.close();
					con.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// The baseline time is recorded only after every step above has completed. The next
			// poll reads back rows stored under exactly this collectionTime.
			conftable.put(obj.getResourceName(),new Long(collectionTime));
			int avail =  apply.applyThreshold(obj.getresourceID(),3100,1,collectionTime);
			// The success entries are written only when the 3100 threshold returns 5. The health
			// passed to insertAvailandHealth is the result of RCA on 3101, and the connection time
			// is applied to 3102 only if it was measured.
			if(avail == 5){
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Data Collection Sucessful");
				Constants.updateErrors(obj.getresourceID(),"information","Data Collection Successful",collectionTime,nextpoll,-1,collectionTime);	
			}
			int health = new AMRCAnalyser().applyRCA(obj.getresourceID(),3101,collectionTime);	
			if (connectiontime != -1)
			{
				apply.applyThreshold(obj.getresourceID(),3102,connectiontime,collectionTime);
			}
			 AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,health,connectiontime,collectionTime);
		}
		else{
			// Reached when connect returned null without throwing. Availability and health are
			// still written as 1 and 5, alongside the "unable to open a connection" error entries.
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,5,connectiontime,collectionTime);
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Unable to open a connection to MS SQL Server");
			Constants.updateErrors(obj.getresourceID(),"error","am.unabletoopenorconnect.mssql",collectionTime,nextpoll,-1,collectionTime);
			return null;
		}
		long dcEndTime = System.currentTimeMillis();
		AMLog.debug("MSSQL : DataCollection for "+resourceName+" in port "+port+" for database "+dbName+" started @ "+(FormatUtil.formatDT(""+collectionTime))+" completed @ "+(FormatUtil.formatDT(""+dcEndTime))+" and took "+(dcEndTime-collectionTime)+" ms");
		return applnData;					
	}
	
	/**
	 * Unlinks one database from its server: the mapper row first, then the AM_DATABASES row, then
	 * deletion of the managed object through deleteMO. Any failure is printed and the remaining
	 * steps are skipped.
	 */
	public void removeDatabaseFromAM(int mssqlid,int dbid){
		
		try{
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where PARENTID="+mssqlid+" and  CHILDID="+dbid);
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt("delete from AM_DATABASES where PARENTID="+mssqlid+" and  DATABASEID="+dbid);
			Vector v = new Vector();
			v.add(String.valueOf(dbid));
			DataCollectionControllerUtil.deleteMO(String.valueOf(dbid),v,true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Truncates (does not round) to at most three decimals by cutting the decimal string. For
	 * example, 95.45678 prints as "95.45678", is cut at the dot's index + 4 to "95.456", and
	 * parses back to 95.456. A value with three or fewer decimals, such as 12.5, is parsed back
	 * unchanged. A parse failure returns 0.
	 */
	public double formatDouble(double d){
		String temp = d+"";
		temp = temp.trim();
		int size = temp.length();
		double toreturn=0;
		if(temp.indexOf(".") > -1){
		if(size > (temp.indexOf(".") +4)){
			try{
			temp = temp.substring(0, (temp.indexOf(".")+4));
			toreturn = Double.parseDouble(temp);
			}catch(Exception e){
				e.printStackTrace();
				return toreturn;
			}
		}
		else{
			try{
			toreturn = Double.parseDouble(temp);
			}catch(Exception e){
				e.printStackTrace();
				return toreturn;
			}
		}
		}
		else{
			try{
				toreturn = Double.parseDouble(temp);
				}catch(Exception e){
					e.printStackTrace();
					return toreturn;
				}
		}
		return toreturn;
	}
	
	/**
	 * Upserts this server's version row. If AM_MSSQLDETAILS already has the resource id, VERSION
	 * and ODBCDRIVERVERSION are updated; otherwise a row of id, VERSION and ODBC is inserted. A
	 * missing property is stored as the text "null" because of String.valueOf. Errors are logged
	 * and not rethrown.
	 */
	public void InsertOrUpdateMsSqlDetails(int resourceid, Properties p){
		String check = "select * from AM_MSSQLDETAILS where RESOURCEID="+resourceid+"";
		try{
			AMConnectionPool.getInstance();
			ResultSet rs = AMConnectionPool.executeQueryStmt(check);
			if(rs.next())
			{
				PreparedStatement update = AMConnectionPool.getPreparedStatement("update AM_MSSQLDETAILS set VERSION=? , ODBCDRIVERVERSION=? where RESOURCEID="+resourceid);
				update.setString(1, String.valueOf(p.getProperty("VERSION")));
				update.setString(2, String.valueOf(p.getProperty("ODBC")));
				update.executeUpdate();
				update.close();
				
			}
			else {
				PreparedStatement insert = AMConnectionPool.getPreparedStatement("insert into AM_MSSQLDETAILS values ("+resourceid+",?,?)");
				insert.setString(1, String.valueOf(p.getProperty("VERSION")));
				insert.setString(2, String.valueOf(p.getProperty("ODBC")));
				insert.executeUpdate();
				insert.close();
			}
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
			AMLog.fatal("MSSQL : Error in updating the AM_MSSQLDETAILS table",e);
		}
	}
	
	/**
	 * Binds values to parameters 1..n in array order with setObject and queues one batch row. The
	 * array length must equal the statement's placeholder count (19 for the database-details
	 * insert).
	 */
	private static void addBatchRow(PreparedStatement ps, Object[] values) throws SQLException {
		for(int i = 0; i < values.length; i++){
			ps.setObject(i + 1, values[i]);
		}
		ps.addBatch();
	}
	
	/**
	 * Integer rate per unit of timediff. A value that did not grow gives 0; otherwise the gain is
	 * divided with long division. For example, old 100, new 700 and timediff 3 give 200. A
	 * timediff of 0 with a positive gain throws ArithmeticException.
	 */
	public long calculateRate(long timediff,long oldvalue,long newvalue)
	{
		long rate=0;
		if(newvalue <= oldvalue)
		{
			rate=0;
		}
		else
		{
			rate=(newvalue-oldvalue)/timediff;	
		}
		return rate;
	}
	
	/**
	 * Per-minute rate from two counter strings. timediff is raised to at least one minute, and the
	 * minute count is timediff / 60000 in long arithmetic. Unparsable input returns 0, and so does
	 * a value that did not grow, such as after a counter reset.
	 */
	public double calculateRate(long timediff,String oldvalue,String newvalue){
		double rate =0;
		double oldval = 0;
		double newval = 0;
		if(timediff < 60000)
			timediff = 60000;
		try{
		oldval = Double.parseDouble(oldvalue);
		newval = Double.parseDouble(newvalue);
		}catch(Exception e){
			e.printStackTrace();
			return rate;
		}
		if(newval <= oldval)
		{
			rate = 0;
		}
		else
		{
			// For example, timediff 180000, old "400" and new "1000" give 600 / 3 = 200.0 per
			// minute.
			rate=(newval-oldval)/(timediff/60000);	
		}
		return rate;
	}
	
	/**
	 * Non-negative difference: old 50 and new 80 give 30, while old 80 and new 50 give 0 instead
	 * of -30.
	 */
	public long calculateDiff(long oldvalue,long newvalue)
	{
		long diff=0;
		if(newvalue <= oldvalue)
		{
			diff=0;
		}
		else
		{
			diff=newvalue-oldvalue;	
		}
		return diff;
	}
	
	 /**
	  * Replaces each occurrence of find, scanning left to right without re-examining inserted
	  * text. For example, "a\b" with find "\" and replace "\\" gives "a\\b". Any null argument
	  * returns null.
	  */
	 protected String findReplace(String str, String find, String replace) {
        if (str == null || find == null || replace == null) {
            return null;
        }

        String des = new String();
        while (str.indexOf(find) != -1) {
            des += str.substring(0, str.indexOf(find));
            des += replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des += str;
        return des;
    }
	
	/**
	 * Finds or creates the child managed object for a job or database. It binds name and type to
	 * the shared lookup statement and returns the stored RESOURCEID when one matches. Otherwise it
	 * creates the object, adds its attributes, maps it under dependantid, adds an AM_DATABASES row
	 * for type "DataBase", and adds dependent attributes. It returns -1 if anything throws before
	 * an id is set.
	 */
	public int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid,PreparedStatement preparedStatement){
		ResultSet rs = null ;
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		try{
			if (type.equalsIgnoreCase("MSSQL-Jobs"))
			{
				// On a non-SQL Server backend, backslashes in job names are doubled before lookup.
				// The doubled name is also the one stored for a newly created object, so lookups
				// and creates stay consistent.
				if(!DBQueryUtil.getDBType().equals("mssql"))
				{
					moname=findReplace(moname, "\\", "\\\\"); 
				 }
				preparedStatement.setString(1,moname);
				preparedStatement.setString(2,type);
				rs = AMConnectionPool.executeQuery(preparedStatement);
			}
			else
			{
				preparedStatement.setString(1,moname);
				preparedStatement.setString(2,type);
				rs = AMConnectionPool.executeQuery(preparedStatement);
			}
			if(rs.next()){
				id = rs.getInt("RESOURCEID");
			}else{
				// The new object's id is read from ammo after dao.create, so the mapper,
				// AM_DATABASES and attribute calls depend on create filling it in.
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo =  new AMManagedObject();
			
				ammo.setRESOURCENAME(moname);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				ammo.setDESCRIPTION(""+type+" for MS SQL Server is added");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				attributesAdder.addInterDependentAttributes(id);
				DBUtil.insertParentChildMapper(dependantid,id);	
				if(type.equals("DataBase"))
					AMConnectionPool.executeUpdateStmt("insert into AM_DATABASES (PARENTID, DATABASEID) values ("+dependantid+","+id+")");
				attributesAdder.addDependentAttributes(dependantid,id);
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  id;
	}
	
	/**
	 * Rebuilds the previous poll's totals from the rows stored at oldtime. The summary tables are
	 * joined to the buffer row on resource id and collection time. Under "PERFORMANCE" it stores
	 * Properties keyed like the live counters (for example TOTALLOCKREQUESTS becomes
	 * LOCKREQUESTS), so rates compare like with like. Each database child is keyed by its resource
	 * name, with totals and DBID.
	 */
	public static Hashtable getOldData(int resid,long oldtime)
	{
		Hashtable h = new Hashtable();
		String query = "select AM_MSSQLBUFFERDETAILS.TOTALPAGELOOKUPS , AM_MSSQLBUFFERDETAILS.TOTALPAGEREADS , "+
						"AM_MSSQLBUFFERDETAILS.TOTALPAGEWRITES , AM_MSSQLGENERALDETAILS.TOTALLOGINS , "+
						"AM_MSSQLGENERALDETAILS.TOTALLOGOUTS , AM_MSSQLLOCKDETAILS.TOTALLOCKREQUESTS , "+
						"AM_MSSQLLOCKDETAILS.TOTALLOCKWAITS\t, AM_MSSQLLOCKDETAILS.TOTALLOCKTIMEOUTS , "+
						"AM_MSSQLLOCKDETAILS.TOTALDEADLOCKS , AM_MSSQLLATCHES.TOTALLATCHWAITS ,"+
						"AM_MSSQLCACHEDETAILS.TOTALCACHEUSED , AM_MSSQLSQLDETAILS.TOTALBATCHREQUESTS , "+
						" AM_MSSQLSQLDETAILS.TOTALSQLCOMPILATIONS ,AM_MSSQLSQLDETAILS.TOTALSQLRECOMPILATIONS,"+
						" AM_MSSQLSQLDETAILS.TOTALAUTOPARAMS,AM_MSSQLSQLDETAILS.TOTALFAILEDAUTOPARAMS , "+
						"AM_MSSQLACCESSMETHODDETAILS.TOTALFULLSCANS , AM_MSSQLACCESSMETHODDETAILS.TOTALRANGESCANS , "+
						"AM_MSSQLACCESSMETHODDETAILS.TOTALPROBESCANS from AM_MSSQLBUFFERDETAILS "+
						"left outer join  AM_MSSQLGENERALDETAILS on AM_MSSQLGENERALDETAILS.COLLECTIONTIME=AM_MSSQLBUFFERDETAILS.COLLECTIONTIME "+
						"and AM_MSSQLGENERALDETAILS.RESOURCEID=AM_MSSQLBUFFERDETAILS.RESOURCEID "+
						"left outer join AM_MSSQLLOCKDETAILS on AM_MSSQLLOCKDETAILS.COLLECTIONTIME=AM_MSSQLBUFFERDETAILS.COLLECTIONTIME "+
						"and AM_MSSQLLOCKDETAILS.RESOURCEID=AM_MSSQLBUFFERDETAILS.RESOURCEID "+
						"left outer join AM_MSSQLLATCHES on AM_MSSQLLATCHES.RESOURCEID=AM_MSSQLBUFFERDETAILS.RESOURCEID "+
						"and AM_MSSQLLATCHES.COLLECTIONTIME=AM_MSSQLBUFFERDETAILS.COLLECTIONTIME "+
						"left outer join AM_MSSQLCACHEDETAILS on AM_MSSQLCACHEDETAILS.RESOURCEID=AM_MSSQLBUFFERDETAILS.RESOURCEID "+
						"and  AM_MSSQLCACHEDETAILS.COLLECTIONTIME=AM_MSSQLBUFFERDETAILS.COLLECTIONTIME "+
						"left outer join AM_MSSQLSQLDETAILS on AM_MSSQLSQLDETAILS.RESOURCEID=AM_MSSQLBUFFERDETAILS.RESOURCEID "+
						"and AM_MSSQLSQLDETAILS.COLLECTIONTIME=AM_MSSQLBUFFERDETAILS.COLLECTIONTIME "+
						"left outer join AM_MSSQLACCESSMETHODDETAILS "+
						"on  AM_MSSQLACCESSMETHODDETAILS.RESOURCEID=AM_MSSQLBUFFERDETAILS.RESOURCEID "+
						"and AM_MSSQLACCESSMETHODDETAILS.COLLECTIONTIME=AM_MSSQLBUFFERDETAILS.COLLECTIONTIME "+
						"where AM_MSSQLBUFFERDETAILS.RESOURCEID="+resid+" and AM_MSSQLBUFFERDETAILS.COLLECTIONTIME="+oldtime;
		Properties p = new Properties();
		try{
			AMConnectionPool.getInstance();
			ResultSet old = AMConnectionPool.executeQueryStmt(query);
			// A NULL column, for example when a joined table has no row at that time, makes
			// setProperty throw. The catch then returns without PERFORMANCE, which makes the
			// caller reset the baseline. With no matching buffer row, PERFORMANCE is stored empty.
			while(old.next())
			{
				p.setProperty("TOTALPAGELOOKUPS",old.getString("TOTALPAGELOOKUPS"));
				p.setProperty("TOTALPAGEREADS",old.getString("TOTALPAGEREADS"));
				p.setProperty("TOTALPAGEWRITES",old.getString("TOTALPAGEWRITES"));
				p.setProperty("TOTALLOGINS",old.getString("TOTALLOGINS"));
				p.setProperty("TOTALLOGOUTS",old.getString("TOTALLOGOUTS"));
				p.setProperty("LOCKREQUESTS",old.getString("TOTALLOCKREQUESTS"));
				p.setProperty("LOCKWAITS",old.getString("TOTALLOCKWAITS"));
				p.setProperty("LOCKTIMEOUTS",old.getString("TOTALLOCKTIMEOUTS"));
				p.setProperty("DEADLOCKS",old.getString("TOTALDEADLOCKS"));
				p.setProperty("LATCHWAITS",old.getString("TOTALLATCHWAITS"));
				p.setProperty("CACHEUSED",old.getString("TOTALCACHEUSED"));
				p.setProperty("BATCHREQUESTS",old.getString("TOTALBATCHREQUESTS"));
				p.setProperty("SQLCOMPILATIONS",old.getString("TOTALSQLCOMPILATIONS"));
				p.setProperty("SQLRECOMPILATION",old.getString("TOTALSQLRECOMPILATIONS"));
				p.setProperty("AUTOPARAMS",old.getString("TOTALAUTOPARAMS"));
				p.setProperty("FAILEDAUTOPARAMS",old.getString("TOTALFAILEDAUTOPARAMS"));
				p.setProperty("FULLSCANS",old.getString("TOTALFULLSCANS"));
				p.setProperty("RANGESCANS",old.getString("TOTALRANGESCANS"));
				p.setProperty("PROBESCANS",old.getString("TOTALPROBESCANS"));
			}
			try{old.close();}catch (Exception exc){}
		}catch(Exception e)
		{
			e.printStackTrace();
			return h;
		}	
		// PERFORMANCE is stored only after the first query completed, so its presence tells the
		// caller that the previous server sample could be read back.
		h.put("PERFORMANCE", p);
		
		String dbquery = "select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID , "+
						"AM_MSSQL_DATABASEDETAILS.LOGFLUSHWAITTIME , AM_MSSQL_DATABASEDETAILS.TOTALLOGFLUSHES , "+
						"AM_MSSQL_DATABASEDETAILS.TOTALLOGFLUSHWAITS , AM_MSSQL_DATABASEDETAILS.TOTALREPLICATIONTRANSACTION , "+
						"AM_MSSQL_DATABASEDETAILS.TOTALTRANSACTIONS from AM_MSSQL_DATABASEDETAILS , AM_PARENTCHILDMAPPER , AM_ManagedObject where "+
						"AM_MSSQL_DATABASEDETAILS.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID "+
						" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID="+resid+
						" and AM_MSSQL_DATABASEDETAILS.COLLECTIONTIME="+oldtime;
		try{
			AMConnectionPool.getInstance();
			ResultSet old = AMConnectionPool.executeQueryStmt(dbquery);
			// getDouble reads NULL as 0.0 here, so a database whose previous totals were NULL
			// still gets an entry, rated as if from zero.
			while(old.next())
			{
				Properties p1 = new Properties();
				p1.setProperty("LOGFLUSHWAITS",old.getDouble("TOTALLOGFLUSHWAITS")+"");
				p1.setProperty("REPLICATIONTRANS",old.getDouble("TOTALREPLICATIONTRANSACTION")+"");
				p1.setProperty("LOGFLUSHES",old.getDouble("TOTALLOGFLUSHES")+"");
				p1.setProperty("TRANSACTIONS",old.getDouble("TOTALTRANSACTIONS")+"");
				p1.setProperty("DBID",old.getInt("RESOURCEID")+"");
				h.put(old.getString("RESOURCENAME"),p1);
			}
			try{old.close();}catch (Exception exc){}
		}catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return h;
	}
	
	/**
	 * Maps child resource name to id (as a string) for every database linked to this server. A
	 * query failure returns whatever was read before it, possibly an empty table.
	 */
	public Hashtable getDatabases(int resid)
	{
		String dbquery = "select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID from "+
						" AM_DATABASES , AM_ManagedObject "+
						" where AM_ManagedObject.RESOURCEID=AM_DATABASES.DATABASEID and AM_DATABASES.PARENTID="+resid;
		
		Hashtable toreturn = new Hashtable();
		try{
			AMConnectionPool.getInstance();
			ResultSet old = AMConnectionPool.executeQueryStmt(dbquery);
			while(old.next())
			{
				toreturn.put(old.getString("RESOURCENAME"),old.getString("RESOURCEID"));
			}
			old.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return toreturn;
	}

	/**
	 * Reformats a fourteen-digit "yyyyMMddHHmmss" string with dashes and colons. If parsing fails,
	 * the parsed date is null, formatting throws, and the input is returned unchanged.
	 */
	public String convertToDateTimeFormat(String tempdate){
		try{
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
			ParsePosition parsePosition = new ParsePosition(0);
			Date tempTime = dateFormatter.parse(tempdate,parsePosition);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = format.format(tempTime);
			return date;
		}catch(Exception exception){
			exception.printStackTrace();
			return tempdate;
		}
	}
	
	/*
	 * Checks for the status of the job and returns the severity.
	 */
	private HashMap getSeverityAndMessage(String lastvalue,String jobname,String curvalue){
		StringBuffer fullMessage = new StringBuffer();
		int laststatus = 1;
		int clear = 5;
		int critical = 1;
		int curstatus = 1;
		String message = null;
		HashMap statusMap= new HashMap();
		try{
			// lastvalue is the job history run_status and curvalue the current execution status
			// from sp_help_job, where -1 means sp_help_job did not report the job. Severity 1
			// (critical) is returned for a failed last run while the job is idle (4) or unreported
			// (-1), and for a canceled (3) last run while idle. Every other combination is 5
			// (clear), including a failed run that is currently executing.
			laststatus = Integer.parseInt(lastvalue);
			curstatus = Integer.parseInt(curvalue);
			//Job was failed and its still not executed.
			if(laststatus == 0 && curstatus == 4){
				fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+"  "+jobname+" is critical.<br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.failed"));
				statusMap.put("SEVERITY", String.valueOf(critical));
			}else if(laststatus == 0 && curstatus == -1){
				fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+"  "+jobname+" is critical.<br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.failed"));
				statusMap.put("SEVERITY", String.valueOf(critical));
			} 
			//Job has succeeded 
			else if(laststatus == 1){
					fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+" "+jobname+" is clear.<br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.success"));
					statusMap.put("SEVERITY", String.valueOf(clear));
			}
			//Job is being retried
			else if(laststatus == 2){
				fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+" "+jobname+" is clear. <br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.retrying"));
				statusMap.put("SEVERITY", String.valueOf(clear));
			} else if(laststatus == 3 && curstatus == 4){
				fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+" "+jobname+". is critical. <br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.cancelled"));
				statusMap.put("SEVERITY", String.valueOf(critical));
			} else if(laststatus == 4){
				fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+" "+jobname+". is clear. <br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.inprogress"));
				statusMap.put("SEVERITY", String.valueOf(clear));
			} else{
				//Any other status is treated as clear
				fullMessage.append(FormatUtil.getString("am.webclient.mssql.scheduledjob.txt")+" "+jobname+". is clear. <br>").append(FormatUtil.getString("am.webclient.mssql.scheduledjob.status.txt")+" : "+FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.inprogress"));
				statusMap.put("SEVERITY", String.valueOf(clear));
			}
			// MESSAGE is set only when both statuses parsed. A non-numeric status leaves the map
			// with neither key, and the caller fails when it parses SEVERITY.
			statusMap.put("MESSAGE", fullMessage.toString());
		}catch(NumberFormatException numberFormatException){
			numberFormatException.printStackTrace();
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return statusMap;
	}
	
	/**
	 * Command-line check that needs host, port, user, password and database name. With fewer than
	 * five arguments it prints the usage line and exits. Otherwise it connects directly to the
	 * named database, without instance or domain handling, and prints the summed Locks and Cache
	 * Manager counters that getCollectedData uses as its fallback.
	 */
	public static void main(String[] args) throws Exception{
		if(args.length < 5){
			System.out.println(" Usage java MsSQLDataCollector <hostname> <port> <username> <password> <databaseName>");
			System.exit(0);
		}
		try{
		DBSocketConnection dbCon = new DBSocketConnection();
		String driverName = "net.sourceforge.jtds.jdbc.Driver";
		String url = "jdbc:jtds:sqlserver://"+args[0]+":"+args[1]+"/"+args[4];
		Properties dbConProp = new Properties();
		dbConProp.setProperty("driverName",driverName);
		dbConProp.setProperty("url",url); 
		dbConProp.setProperty("userName",args[2]);
		dbConProp.setProperty("passWord",args[3]);
		if(url.indexOf("domain=") != -1){
			dbConProp.setProperty("useNTLMv2","true");
		}
		Connection conn = dbCon.connect(dbConProp);
		String statusquery = "select counter_name ,sum(cntr_value) from sysperfinfo where object_name in ('SQLServer:Locks','SQLServer:Cache Manager') and instance_name!='_Total' group by counter_name";
		ResultSet set = conn.createStatement().executeQuery(statusquery);
		while(set.next()){
			System.out.println("Counter Name is "+set.getString(1)+" and the value is "+set.getLong(2));
		}
		set.close();
		}catch(SQLException e){
			// Connection failures are turned into hints. A refused network connection lists likely
			// causes, a timed-out one asks to verify host and port, a login failure uses the
			// localized credentials text, and an "I/O Error" names a non-SQL Server service. Any
			// other message is printed as it came.
			String error = e.getMessage();
			if( (error.indexOf("Network error IOException") != -1))
			{
				if(error.indexOf("Connection refused") != -1){
					error = "1. The server name is misspelled or the port number is incorrect. \n2. SQL Server is not configured to use TCP/IP. \n3. There is a firewall blocking port portno on the server. \n\nTo check whether TCP/IP is enabled and the port is not blocked you can use \"telnet <server_host> serverport\". ";
				}else if(error.indexOf("Connection timed out") != -1){
						error = "Connection time out when trying to connect to host at port. Kindly verify the hostname and port number ";
				}
			} 
			else if(error.indexOf("Login failed") != -1){
				error = FormatUtil.getString("am.usr&pwd.wrong.text");
			} 
			else if( error.indexOf("I/O Error") != -1 )
			{
				error = "The service running on port portno is not a MSSQL service. Kindly verify.";
			}
			System.out.println(" Error "+error);
		}
	}
}
