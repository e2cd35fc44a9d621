/*
 * Polls a Sybase server for one monitored resource and records its availability, health and
 * metrics in the monitoring database. getCollectedData first skips unmanaged resources and
 * resources under maintenance. It then either runs only a reachability probe, or opens a jTDS
 * connection and gathers server, connection, memory, per-database space, active process and
 * transaction data into a Properties map. The source connection is closed before the map is
 * written to the AM_SYBASE tables through the pooled connection, with thresholds and root-cause
 * analysis applied per attribute. Databases not yet known are registered as child resources by
 * CheckandinsertAMMO, and escapeSql quotes text placed into SQL literals.
 */
package com.adventnet.appmanager.server.sybase.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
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
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Collection goes through getCollectedData; each call opens and closes its own source connection,
 * and the static table below is the only state kept between calls.
 */
public class SybaseDataCollector implements ApplnDataCollectionInf {
	/**
	 * Needs no setup; the name passed in is ignored.
	 */
	public void initialize(String xmlName)
	{

	}
	
	/**
	 * Class-wide Hashtable shared by every instance; Hashtable synchronizes each of its methods
	 * individually.
	 */
	static Hashtable previousDatabase = new Hashtable();
	
	
	/**
	 * Returns null for unmanaged, maintenance and availability-only runs, and an empty array after
	 * a driver or connection failure. applnData is never filled on the full collection path, so
	 * that path returns null as well.
	 */
	public ApplnData[] getCollectedData(CollectData coldata) {
		
		// collectionTime stamps every row, threshold and status written in this run, so all of
		// them line up on one instant.
		long collectionTime = System.currentTimeMillis();
		// Poll interval is in seconds; for example, an interval of 300 gives collectionTime +
		// 300000 ms as the next poll time.
		long nextpoll = collectionTime + (coldata.getPollInterval() * 1000);
		Connection con = null;
		Statement stmt = null;
		Statement insertstmt = null;
		HashMap creator = new HashMap();
		
		ResultSet rs = null;
		CallableStatement cal = null;
		// Stays -1 until a connection succeeds, so the failure paths record -1 as the connection
		// time.
		long connectiontime = -1;
		ApplnData[] applnData = null;
		Vector hm = new Vector();
		// The caller must pass a ResourceConfig; any other CollectData subtype fails here with a
		// ClassCastException.
		ResourceConfig obj = (ResourceConfig) coldata;
		AMThresholdApplier apply = new AMThresholdApplier();
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();	
		Properties dbm = new Properties();
		new ArrayList();
		
		String hostName = obj.getHostName();
		int port =  obj.getApplnDiscPort();
		// When this value ends up as 1, only the reachability probe runs and the method returns
		// before any JDBC work.
		int configured = obj.getDcStarted();
		
		
		// Unmanaged resources get an information status and no data at all.
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID())))	
		{   	
				Constants.updateErrors(obj.getresourceID(),"information", "am.datacollection.unmanaged", collectionTime, nextpoll,-1, collectionTime);
				return null;
		}

		// Resources under maintenance are checked against attribute 8500 at this collection time
		// and skipped the same way.
		if(DataCollectionControllerUtil.underMaintenance((obj.getresourceID()), 8500,collectionTime))
		{
				Constants.updateErrors(obj.getresourceID(),"information", "am.datacollection.maintenance", collectionTime, nextpoll,-1, collectionTime);
				return null;
		}
		//Avail & Health
		if(!(DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID()))))
		{
				// A resource not set for full collection is forced onto the probe-only path.
				configured =1;
		}
			
		if(configured == 1){
			ResourceTypeIfc resTypeIfc = null;
			DiscoveryInfo discInfo = new DiscoveryInfo();
			discInfo.setTargetAddress(hostName);	
			discInfo.setPortNo(port);     		        
			boolean result = false;        	
			long start = System.currentTimeMillis();
			try{
				// The probe class is loaded by name; if loading or the probe throws, the trace is
				// printed and result stays false, so the server is recorded as unreachable.
				resTypeIfc = (ResourceTypeIfc) Class.forName("com.adventnet.appmanager.server.sybase.discovery.SybaseDiscovery").newInstance();
				result = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);			
			}catch(Exception e){e.printStackTrace();}
			long end = System.currentTimeMillis();        	
			// Measures the whole probe, including a probe that failed or timed out.
			long responsetime = end - start; 

			// Reachable: availability 1, the probe time under 8502, RCA on 8501, then availability
			// 1 and health 5 stored with the probe time.
			if(result){        	
				apply.applyThreshold(obj.getresourceID(),8500,1L,collectionTime);//after discovery --- insert availability           
				apply.applyThreshold(obj.getresourceID(),8502,responsetime,collectionTime);                             
				new AMRCAnalyser().applyRCA(obj.getresourceID(), 8501, collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,5,responsetime,collectionTime);
			}
			else
			{
				// Unreachable: availability 0, no response-time threshold, and availability 0 with
				// health 1 and a time of -1 stored.
				apply.applyThreshold(obj.getresourceID(),8500,0L,collectionTime);//after discovery --- insert availability           
				new AMRCAnalyser().applyRCA(obj.getresourceID(), 8501, collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,1, -1L, collectionTime);
			}
				// The status reads success for both outcomes, because the probe itself ran to
				// completion.
				Constants.updateErrors(obj.getresourceID(),"information", FormatUtil.getString("am.datacollection.success"), collectionTime, nextpoll,-1, collectionTime);
				AMLog.debug("SYBASE : DataCollection for "+hostName+" running at port "+port+" started @ "+FormatUtil.formatDT(collectionTime+"")+" completed @"+FormatUtil.formatDT(System.currentTimeMillis()+"")+" and took "+(System.currentTimeMillis()-collectionTime)+ " ms");				
				return null;
		}			

		


		

		// The jTDS driver serves the jdbc:jtds:sybase URL built below; if it cannot be loaded, the
		// resource is marked with availability 0 and health 1, and an empty array is returned.
		String driverName1 = "net.sourceforge.jtds.jdbc.Driver";
		try {
			Class.forName(driverName1).newInstance();
		} catch (Exception e) {
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString("am.driverloading.problem"));
			Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.driverloading.problem"), collectionTime, nextpoll,-1, collectionTime);
			AMLog.warning("SYBASE : Problem in Loading the Driver");
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 0,1, connectiontime, collectionTime);
			applnData = new ApplnData[0];
			e.printStackTrace();
			return applnData;
		}

		

		String dbName = obj.getDatabaseName();		
		String url = "jdbc:jtds:sybase://"+hostName+":"+port+"/"+dbName+"";		
		String userName = obj.getUserName();
		int resourceid = obj.getresourceID();
		
		// Driver, URL and credentials are handed to DBSocketConnection as properties; the time
		// measured around connect becomes connectiontime.
		DBSocketConnection dbCon = new DBSocketConnection();
			Properties dbConProp = new Properties();
			dbConProp.setProperty("driverName",driverName1);
			dbConProp.setProperty("url",url);
			dbConProp.setProperty("userName",obj.getUserName());
			dbConProp.setProperty("passWord",obj.getPassword());
		try{
			long starttime = System.currentTimeMillis();											
			con = dbCon.connect(dbConProp);
			long endtime = System.currentTimeMillis();
			connectiontime = endtime - starttime;
			
			}catch (SQLException e) {
			// The message is matched by substring and the first match wins. The specific
			// authorization checks run before the generic one, so a message with both
			// "authorization failure" and "password invalid" picks the password key. error is
			// replaced by the localized text of the matched key so it can be compared below, and a
			// null message falls through to the generic unable-to-connect branch.
			String error = e.getMessage() != null ? e.getMessage() : "";
			String exception = e.getMessage();
			if(error.indexOf("Unknown server") != -1){				
				error =	FormatUtil.getString("am.error.machine.down");
				Constants.updateErrors(obj.getresourceID(), "error",  FormatUtil.getString("am.error.machine.down") + " <br>Error Message:<br> "+ exception , collectionTime, nextpoll,-1, collectionTime);
			}else if(error.indexOf("IO Exception opening socket")!=-1 || error.indexOf("Server may be down")!=-1){
				error = FormatUtil.getString("am.sybase.serverdown");				
				Constants.updateErrors(obj.getresourceID(), "error",   FormatUtil.getString("am.sybase.serverdown") + " <br>Error Message:<br> "+ exception , collectionTime, nextpoll,-1, collectionTime);
				
			}else if(error.indexOf("rejected establishment")!=-1 && error.indexOf("access a database")!=-1){//for MYSQL
				error = FormatUtil.getString("am.mysql.databasename.wrong");				
				Constants.updateErrors(obj.getresourceID(), "error",  FormatUtil.getString("am.mysql.databasename.wrong")  + " <br>Error Message:<br> "+ exception , collectionTime, nextpoll,-1, collectionTime);
			}else if (error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1) {//for DB2
				error = FormatUtil.getString("am.db2.username.wrong");				
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.db2.username.wrong") + " <br>Error Message:<br> "+exception , collectionTime, nextpoll,-1, collectionTime);
			}else if (error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1) {//for DB2
				error = FormatUtil.getString("am.db2.password.wrong");				
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.db2.password.wrong") + " <br>Error Message:<br> "+exception , collectionTime, nextpoll,-1, collectionTime);
			}else if (error.indexOf("authorization failure") != -1) {//for DB2
				error = FormatUtil.getString("am.db2.authentication.wrong");				
				Constants.updateErrors(obj.getresourceID(), "error",  FormatUtil.getString("am.db2.authentication.wrong")  + " <br>Error Message:<br> "+exception , collectionTime, nextpoll,-1, collectionTime);
			}else{
				error = FormatUtil.getString("am.sybase.unabletoconnect");
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.sybase.unabletoconnect") + " <br>Error Message:<br> "+exception , collectionTime, nextpoll,-1, collectionTime); 
			}
			
			// Only the machine-down, server-down and generic outcomes apply availability 0 and
			// RCA. The credential and database-name outcomes keep health -1 and store the generic
			// unable-to-connect text with the original message.
			int health = -1;			
			if(!error.equals(FormatUtil.getString("am.error.machine.down")) && !error.equals(FormatUtil.getString("am.sybase.serverdown")) && !error.equals(FormatUtil.getString("am.sybase.unabletoconnect"))){
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString("am.sybase.unabletoconnect")+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);
			}else{
				int avail = apply.applyThreshold(obj.getresourceID(),8500,new Long(0).longValue(),collectionTime);	//apply threshold for availability	
				health=new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);//apply rca condition al dep
				// The detailed error text is stored only when the availability threshold call
				// returns 1.
				if(avail==1){
					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);
				}
			}
			
			// An empty array signals a failed collection; availability 0 is stored with the health
			// worked out above and a connection time of -1.
			applnData = new ApplnData[0];
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 0,health, connectiontime, collectionTime);
			AMLog.fatal("SYBASE : Connection failed while trying to connect to SYBASE at "+hostName+" using the URL "+url+" with user name : "+obj.getUserName()+" due to "+e.getMessage());
			e.printStackTrace();
			return applnData;
		}

		// From here on, each data section has its own try block, so a failing query only leaves
		// its keys missing from dbm, and later sections still run.
		if(con!=null)
		{
			try{
			stmt = con.createStatement();
			// 600 seconds applies to every query issued through stmt, including the creator, page
			// size and space queries.
			stmt.setQueryTimeout(600);

			DatabaseMetaData con_meta = con.getMetaData();
			String driverName = con_meta.getDriverName();//JDBC driver name
			String driverVersion = String.valueOf(con_meta.getDriverVersion());
			// Built from the major and minor numbers, so version 15 and 7 gives "15.7". The "null"
			// checks turn missing driver values into empty strings.
			String databaseVersion = con_meta.getDatabaseMajorVersion()+"." + con_meta.getDatabaseMinorVersion(); 

			if(databaseVersion == null || databaseVersion.equalsIgnoreCase("null"))
					databaseVersion="";
			if(driverName== null || driverName.equalsIgnoreCase("null"))
					driverName="";
			if(driverVersion==null || driverVersion.equalsIgnoreCase("null"))
					driverVersion="";
			
			dbm.put("VERSION",databaseVersion); //Sybase Version
			dbm.put("DRIVERNAME",driverName); //sybase Driver NAME
			dbm.put("DRIVERVERSION",driverVersion); //Sybase Driver VERSION
			// A fixed value of 2, later written to the SLOWLOGTIME column.
			dbm.put("SLOWQUERY_LOG_INTERVAL",new Long(2));//slow query log interval
			// The configured host name, not a name reported by the server.
			dbm.put("HOST",hostName);
			}
			catch (Exception e)
			{
				AMLog.debug("SYBASE : Problem in creating the Statement for SYBASE server "+dbm.getProperty("VERSION")+" while trying to connect to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
				e.printStackTrace();
			}
			try
			{				
				ArrayList dbNames = new ArrayList();
				// Collects the name of every database listed in master..sysdatabases and stores
				// the list under DBnames.
				String variablequery= "select * from master..sysdatabases";
				rs=stmt.executeQuery(variablequery);
				while(rs.next())
				{
					dbNames.add(rs.getString("name"));
				}
				dbm.put("DBnames",dbNames);
				if(rs!=null){
					try{
					rs.close();
					}catch(Exception e)
					{
					}
				}				
				
			}catch (Exception e)
			{
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE Database Manager for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
				e.printStackTrace();		
				try {
					if( rs != null) {
						rs.close();
					}
				} catch(Exception ex) {
					rs = null;
				}	
			}
			try{
					// Both list methods reuse the open source connection and write their own rows,
					// so they must run before the connection is closed further down.
					listCommands(con,obj.getresourceID(),collectionTime);
				}
				catch(Exception es)
				{
					AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASECOMMANDPROCESSDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+es.getMessage());
					es.printStackTrace();
				}	
			try{
					listTransactions(con,obj.getresourceID(),collectionTime);
				}
				catch(Exception es)
				{
					AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASETRANSACTIONDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+es.getMessage());
					es.printStackTrace();
				}
			try{
				// Total is active plus free slots; for example, 3 active and 17 free give 20, with
				// Pct_act stored as reported. The key ACTIVEREMOTECONNECTIOn is read back with the
				// same spelling when rows are written, so rename both places together.
				cal=con.prepareCall("exec sp_monitorconfig 'number of remote connection'");
				rs=cal.executeQuery();
				if(rs.next())
				{
					long TotalConnections=rs.getLong("Num_active")+rs.getLong("Num_free");
					double ActiveConnectionsper=rs.getDouble("Pct_act");
					dbm.put("TOTALREMOTECONNECTION",new Long(TotalConnections));
					dbm.put("ACTIVEREMOTECONNECTIOn",new Long(rs.getLong("Num_active")));
					dbm.put("REMOTECONNECTIONPERCENTAGE",new Double(ActiveConnectionsper));
				}
				
			}catch (Exception ex)
			{
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE memory usage for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+ex.getMessage());
				ex.printStackTrace();
			}

			try{
				// Same arithmetic for user connections; the keys stored here feed the connection
				// details row and thresholds 8509.
				cal=con.prepareCall("exec sp_monitorconfig 'number of user connection'");
				rs=cal.executeQuery();
				if(rs.next())
				{
					long TotalConnections=rs.getLong("Num_active")+rs.getLong("Num_free");
					double ActiveConnectionsper=rs.getDouble("Pct_act");
					dbm.put("TOTALUSERCONNECTION",new Long(TotalConnections));
					dbm.put("ACTIVEUSERCONNECTION",new Long(rs.getLong("Num_active")));
					dbm.put("USERCONNECTIONPERCENTAGE",new Double(ActiveConnectionsper));
				}
				
			}catch (Exception ex)
			{
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE memory usage for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+ex.getMessage());
				ex.printStackTrace();
			}
			
						
			try{			
				// Maps each database name to the login that owns it; a database with no match
				// later gets "-" as its creator.
				String creatorQuery="select  t.name as creator,s.name as dbname from master.dbo.sysdatabases s,master.dbo.syslogins t where s.suid=t.suid";
				rs	=	stmt.executeQuery(creatorQuery); 
				while (rs.next())
				{
					creator.put(rs.getString("dbname"),rs.getString("creator"));
				}
			}catch (Exception ex)
			{
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE database details CREATOR for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+ex.getMessage());
				ex.printStackTrace();
			}			
			try{	
				// Integer division turns the page size in bytes into pSize; for example, 2048
				// gives 2, and pSize stays "2" if no row comes back. With pSize 2, pagesize is
				// 1024/2 = 512, the divisor the space query uses on page counts.
				String pagesizequery = "select @@pagesize/1000";			
				 rs = stmt.executeQuery(pagesizequery);
				 String pSize = "2";
				 while (rs.next())
					pSize =rs.getString(1);
				 int pagesize=1024/Integer.parseInt(pSize);
				 	try{
					// The procedure can return several result sets, so the loop below walks them
					// until one yields a row or getMoreResults returns false.
					cal=con.prepareCall("exec sp_monitorconfig 'max memory'");
					rs=cal.executeQuery();
					
					boolean resultsAvailable = true;
					ResultSet rsmem=null;

					while (resultsAvailable){
						try{
							rsmem=cal.getResultSet();
						}catch(Exception exx){exx.printStackTrace();}
										
					if(rsmem.next())
					{
						resultsAvailable = false;
						// Slot counts are scaled by pSize; for example, 100 active and 50 free
						// with pSize 2 give a total of 300, 200 used and 100 free. The key
						// MEMOEYPERCENTAGE must match the spelling used when the memory row is
						// written.
						long TotalMemory=(rsmem.getLong("Num_active")+rsmem.getLong("Num_free"))*Integer.parseInt(pSize);
						double MemoryUsed=rsmem.getDouble("Pct_act");
						dbm.put("TOTALMEMORY",new Long(TotalMemory));
						dbm.put("MEMORYUSED",new Long(rsmem.getLong("Num_active")*Integer.parseInt(pSize)));
						dbm.put("FREEMEMORY",new Long(rsmem.getLong("Num_free")*Integer.parseInt(pSize)));
						dbm.put("MEMOEYPERCENTAGE",new Double(MemoryUsed));
					}
					try{
					resultsAvailable = cal.getMoreResults();
					}catch(Exception exc) {exc.printStackTrace(); }
					}
				
				}catch (Exception ex)
				{
					AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE memory usage for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+ex.getMessage());
					ex.printStackTrace();
				}

					// Collects one Properties entry per database for the AM_SYBASEDATABASEDETAILS
					// rows written later.
					ArrayList dbdetails = new ArrayList();
					// Sums sysusages sizes per database and segmap, dividing by pagesize to get
					// MB. Usage is used/allocated*100, formatted by str as a whole number, with an
					// allocated value of 0 treated as 1. Sorting by DB then SEGMAP descending puts
					// a database's 7 row ahead of its 4 and 3 rows.
					String databasequery="select DB,SEGMAP,MBallocated,MBused,str(convert(float,MBused)/(case when MBallocated=0 then 1 else convert(float,MBallocated) end) * 100,3,0) as usage from (select db_name(dbid) \"DB\",segmap \"SEGMAP\",sum (size)/("+pagesize+") \"MBallocated\",sum (size - curunreservedpgs (dbid,lstart,0))/("+pagesize+") \"MBused\" from master.dbo.sysusages group by db_name(dbid),segmap ) a order by DB,SEGMAP desc";
					rs	=	stmt.executeQuery(databasequery); 
					ArrayList test = new ArrayList();
					Map three=new HashMap();
					while (rs.next())
					{
						String SEGMAP = rs.getString("SEGMAP");
						String D1 = rs.getString("DB");
						String MU = rs.getString("MBused");
						String MB = rs.getString("MBallocated");
						String US = rs.getString("usage");
						String cr=creator.get(D1)!=null ? creator.get(D1).toString() : "-";//creator taken from the creator query
						//	SEGMAP => 7
						if("7".equals(SEGMAP)) {
							// A segmap 7 row is kept as is, and its name goes into test so later 3
							// or 4 rows of the same database are ignored. Rows with any other
							// segmap are skipped entirely.
							test.add(D1);
							Properties pr = new Properties();
							pr.setProperty("name",D1);
							pr.setProperty("size", MU);
							pr.setProperty("totalsize", MB);
							pr.setProperty("creator", cr);
							pr.setProperty("category",SEGMAP);
							pr.setProperty("usage",US);
							dbdetails.add(pr);
							continue;
						}
						//   if SEGMAP -> 3 4  and test does not contains dbname
						if(("3".equals(SEGMAP) || ("4").equals(SEGMAP)) && !test.contains(D1)) {
							// The first 3 or 4 row of a database is only parked in three, so a
							// database with a single such row never reaches dbdetails.
							if (!three.containsKey(D1)) {
								Properties pr = new Properties();
								pr.setProperty("name",D1);
								pr.setProperty("size", MU);
								pr.setProperty("totalsize", MB);
								pr.setProperty("creator", cr);
								pr.setProperty("category",SEGMAP);
								pr.setProperty("usage",US);
								three.put(D1,pr);
							}
							else {
								// A later 3 or 4 row is combined with the parked one and added as
								// category 7. For example, a parked 4 row of 5 used and 20
								// allocated plus a 3 row of 40 and 100 gives 45 and 120, with
								// usage round(37.5) = 38.
								Properties p1=(Properties)three.get(D1);
								String d1=p1.getProperty("name");
								String d2=p1.getProperty("size");
								String d3=p1.getProperty("totalsize");
								String cr1=p1.getProperty("creator");
								String US1=p1.getProperty("category");
								String US2=p1.getProperty("usage");
								float totalused=Float.parseFloat(d2)+Float.parseFloat(MU);
								float totalallocate = Float.parseFloat(d3)+Float.parseFloat(MB);
								int totalusedsize = Math.round(totalused);
								int totalallocatesize = Math.round(totalallocate);
								float usedpercent = totalused/totalallocate;
								int used = Math.round(usedpercent*100);
								 Properties pr1 = new Properties();
								 pr1.setProperty("name",d1);
								 pr1.setProperty("size", String.valueOf(totalusedsize));
								 pr1.setProperty("totalsize", String.valueOf(totalallocatesize));
								 pr1.setProperty("creator", cr);
								 pr1.setProperty("category","7");
								 pr1.setProperty("usage",String.valueOf(used));
								dbdetails.add(pr1);
							}
						}
					}								
					// Stored only if the whole space section succeeds; a failure anywhere above
					// leaves DBDETAILS unset.
					dbm.put("DBDETAILS",dbdetails);
						
			}catch (Exception ex)
			{
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE database details for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+ex.getMessage());
				ex.printStackTrace();
			}

			// All reads from the server are done, so the statement objects and then, in finally,
			// the source connection are closed before anything is written.
			try {
				if(rs!=null)
					rs.close();
				if(cal!=null)
					cal.close();
				stmt.close();
				
			} catch(Exception e){
				AMLog.debug("SYBASE : Problem while closing the connection and statement for SYBASE Database for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: " +dbm.getProperty("DRIVERVERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
				e.printStackTrace();
			}
			finally {
				try {
					con.close();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			try {

					AMConnectionPool.getInstance();
					java.sql.Connection connAMP = AMConnectionPool.getConnection();
					// One pooled statement serves the lookups below and collects the batched
					// inserts that run at the end.
					Statement toinsert = connAMP.createStatement() ;
					toinsert.setQueryTimeout(600);
					boolean collectStaticData = false;
					long maxcollectiontime = 0;
					
					try{
					//handling static data
					
					String variablequery= "SELECT * FROM AM_SYBASEDETAILS WHERE RESOURCEID ='"+obj.getresourceID()+"'"; 
					rs=toinsert.executeQuery(variablequery);
					if(!(rs.next()))
					{
					collectStaticData = true;
					}
					if(rs!=null){
					rs.close();}
					}catch (Exception e)
					{
					AMLog.debug("SYBASE : Problem in SYBASE Database while checking whether resource is present in AM_SYBASEDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
					e.printStackTrace();
					}
					
					//inserting data into AM_SYBASEDETAILS
					
					try{
						Long slowQueryTime  =(Long)dbm.get("SLOWQUERY_LOG_INTERVAL");
						String Host	=	dbm.getProperty("HOST");
						String version  =(String)dbm.getProperty("VERSION");
					
						String SqlStringForDbm = null;
						// Text values go through escapeSql; a null version or host becomes the
						// text null inside the quotes.
						if(collectStaticData ){					
							SqlStringForDbm="insert into AM_SYBASEDETAILS values ( "+obj.getresourceID()+",'"+escapeSql(version)+"','"+escapeSql(Host)+"','"+port+"',"+slowQueryTime+")";					
						}
						else{
							SqlStringForDbm="update AM_SYBASEDETAILS set HOST='"+escapeSql(Host)+"',PORT='"+port+"',VERSION='"+escapeSql(version)+"',  SLOWLOGTIME='"+slowQueryTime+"' where RESOURCEID='"+obj.getresourceID()+"'";
						}
						
						// Only queued here; it runs with the memory and connection rows in
						// executeBatch below.
						toinsert.addBatch(SqlStringForDbm);//server details
					}catch(Exception e){
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASEDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
						e.printStackTrace();
					}

					//inserting data into AM_SYBASEMEMORYDETAILS
					try{

						// A metric that was not collected comes back null and appears as null in
						// the SQL text. The row is still queued, then longValue throws and the
						// thresholds for 8503 to 8506 are skipped.
						Long totalmem = (Long)dbm.get("TOTALMEMORY");
						Long memused = (Long)dbm.get("MEMORYUSED");
						Long freemem = (Long)dbm.get("FREEMEMORY");
						Double mempercent = (Double)dbm.get("MEMOEYPERCENTAGE");
					
						String SqlStringForDbm="insert into AM_SYBASEMEMORYDETAILS values ( "+obj.getresourceID()+","+totalmem+","+memused+","+freemem+","+mempercent+","+collectionTime+")";					
						toinsert.addBatch(SqlStringForDbm);//memory details
						apply.applyThreshold(resourceid,8503,totalmem.longValue(),collectionTime);
						apply.applyThreshold(resourceid,8504,memused.longValue(),collectionTime);
						apply.applyThreshold(resourceid,8505,freemem.longValue(),collectionTime);
						apply.applyThreshold(resourceid,8506,mempercent.doubleValue(),collectionTime);
					}catch(Exception es)
					{
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASEMEMORYDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+es.getMessage());
						es.printStackTrace();
					}

					//inserting data into AM_SYBASECONNECTIONDETAILS
					
					try{
						
						Long totalremotecon = (Long)dbm.get("TOTALREMOTECONNECTION");
						Long activeremotecon = (Long)dbm.get("ACTIVEREMOTECONNECTIOn");
						Double remoteconpercentage = (Double)dbm.get("REMOTECONNECTIONPERCENTAGE");
						Long totalusercon = (Long)dbm.get("TOTALUSERCONNECTION");
						Long activeusercon = (Long)dbm.get("ACTIVEUSERCONNECTION");
						Double userconpercentage = (Double)dbm.get("USERCONNECTIONPERCENTAGE");
					
					
						// Queued like the memory row; thresholds 8508 and 8509 use the active
						// counts, not the percentages.
						String SqlStringForDbm="insert into AM_SYBASECONNECTIONDETAILS values ( "+obj.getresourceID()+","+totalremotecon+","+activeremotecon+","+remoteconpercentage+","+totalusercon+","+activeusercon+","+userconpercentage+","+collectionTime+")";					
						toinsert.addBatch(SqlStringForDbm);//connection details
						apply.applyThreshold(resourceid,8508,activeremotecon.longValue(),collectionTime);
						apply.applyThreshold(resourceid,8509,activeusercon.longValue(),collectionTime);
					}catch(Exception es)
					{
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASECONNECTIONDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+es.getMessage());
						es.printStackTrace();
					}

					String prepareSqlStringForDbDetails="INSERT INTO AM_SYBASEDATABASEDETAILS (RESOURCEID,PARENTRESOURCEID,NAME,SIZE,CREATOR,TOTALSIZE,USEDPERCENTAGE,CATEGORY,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?)";
					// Unlike the batch, each database row is executed immediately through this
					// prepared statement.
					PreparedStatement  stmtForDbDetails = AMConnectionPool.getConnection().prepareStatement(prepareSqlStringForDbDetails);
					
					
				
					try
					{
						//inserting into AM_SYBASEDATABASEDETAILS
						
						Properties temp = new Properties();					
						Properties temp1	=	new Properties();
						int resId=0;

							// Maps the names of this server's existing database child resources to
							// their ids, so known databases reuse their ids.
							String variablequery= "SELECT RESOURCENAME,RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE type = 'SYBASE-DataBase' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and RESOURCENAME!='null' and AM_PARENTCHILDMAPPER.PARENTID="+obj.getresourceID(); 
							rs=toinsert.executeQuery(variablequery);
							while(rs.next() ){
							temp1.put(rs.getString("RESOURCENAME"),new Integer(rs.getInt("RESOURCEID")));
							}
							if(rs!=null){
							rs.close();}	
							ArrayList al=(ArrayList)dbm.get("DBDETAILS");
							for (int i=0;i<al.size();i++)
							{
							Properties p1 = (Properties) al.get(i);
							temp =(Properties)al.get(i);
							String databaseName = temp.getProperty("name");
							try{					
								if(temp1.containsKey(databaseName)){
									resId	=	((Integer)temp1.get(databaseName)).intValue();											
								}
								else{								
									// A database with no child resource yet is registered, and the
									// new id is used for its row.
									resId=CheckandinsertAMMO(databaseName,"SYBASE-DataBase",databaseName,obj.getresourceID());
								}											
							}catch (Exception ex)
							{
							AMLog.debug("SYBASE : Problem in SYBASE Database while inserting new resource ids for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+ex.getMessage());
							ex.printStackTrace();
							}										

							// -1 means registration failed, so this database gets no row and no
							// thresholds.
							if(resId==-1){
								continue;
							}
							stmtForDbDetails.setInt(1,resId);                          //RESOURCEID
							stmtForDbDetails.setInt(2,obj.getresourceID());              //PARENT RESOURCEID
							stmtForDbDetails.setString(3,p1.getProperty("name"));		//NAME
							stmtForDbDetails.setString(4, p1.getProperty("size"));	//SIZE
							stmtForDbDetails.setString(5, p1.getProperty("creator"));	//CREATOR
							stmtForDbDetails.setString(6, p1.getProperty("totalsize"));//TOTAL SIZE
							stmtForDbDetails.setString(7, p1.getProperty("usage"));	//USAGE %
							stmtForDbDetails.setString(8,p1.getProperty("category"));  //Category
							stmtForDbDetails.setLong(9,collectionTime);				//COLLECTIONTIME
							
							stmtForDbDetails.execute();	
							
							String s1 = p1.getProperty("size");
							String usedPercent = p1.getProperty("usage");
							// Size and usage are parsed as numbers, so both must hold plain
							// numeric text; the merged entries always hold integers. Thresholds
							// 8507 and 8511 and RCA on 8510 are applied to the database's own
							// resource id.
							apply.applyThreshold(resId,8507,Long.parseLong(s1),collectionTime);
							apply.applyThreshold(resId,8511,Double.parseDouble(usedPercent),collectionTime);
							new AMRCAnalyser().applyRCA(resId,8510,collectionTime);
							}
						
					}catch (Exception es)
					{
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASEDATABASEDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+es.getMessage());
						es.printStackTrace();
					}
					finally {
						try {
							if( stmtForDbDetails != null ) {
								// Closed whether or not the loop finished, before the batch runs.
								stmtForDbDetails.close();//closing the Prepared Statement
							}
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					 
					 try{
						// Runs the queued server details, memory and connection statements, after
						// the database rows have already been written.
						toinsert.executeBatch();//executing all insert statements
						toinsert.clearBatch();//clear after execution
					}catch (Exception e)
					{
						AMLog.debug("SYBASE : Problem in SYBASE Database while executing the batch for inserting data into AM_SYBASEDETAILS  for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
						e.printStackTrace();
					}
					finally {
						try {
							if ( toinsert != null ) {
								toinsert.close();
							}
						}
						catch ( Exception exp ) {
							exp.printStackTrace();
						}
					}



			}catch (Exception e)
				{
					AMLog.debug("SYBASE : Problem in SYBASE Database while inserting the collected values into the DB for the SYBASE server version "+dbm.getProperty("VERSION")+" using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
					e.printStackTrace();
				}
		
			// Reached whenever a connection was opened, even if sections above failed, so
			// availability is recorded as 1.
			int avail = apply.applyThreshold(obj.getresourceID(),8500,new Long(1).longValue(),collectionTime);	//apply threshold for availability	

			// The success status is written only when the availability threshold call returns 5.
			if(avail == 5){
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Data Collection Sucessful");
				Constants.updateErrors(obj.getresourceID(),"information", "am.datacollection.success", collectionTime, nextpoll,-1, collectionTime);
				
			}
			if(connectiontime != -1){
				// Records the time measured around connect under 8502.
				apply.applyThreshold(obj.getresourceID(),8502, connectiontime,collectionTime);
			}

			// Health comes from RCA on 8501 and is stored with availability 1.
			int health=new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);//apply rca condition al dep
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1,health , connectiontime, collectionTime);

			long dcEndTime = System.currentTimeMillis();
			AMLog.debug("SYBASE : DataCollection for SYBASE server running in "+hostName+" - port "+port+" - version "+dbm.getProperty("VERSION")+" using JDBC driver version "+dbm.getProperty("DRIVERVERSION")+" and using the database "+dbName+" started @ "+FormatUtil.formatDT(collectionTime+"")+" completed @ "+FormatUtil.formatDT(dcEndTime+"")+" and took "+(dcEndTime-collectionTime)+" ms");
		}
			
		else{
			
			try{
				// Reached only when connect returned null without throwing; no statement was
				// created on this path.
				stmt.close();
				con.close();
			}catch(Exception e){
				AMLog.debug("SYBASE : Problem while closing the connection and statement for SYBASE Database for SYBASE server while using the url: " +url+" and user as "+userName+" due to "+e.getMessage());
				e.printStackTrace();
			}
			
			// Stores availability 1 and health 5 along with the unable-to-open message.
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1 , 5, connectiontime, collectionTime);
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Unable to open a connection to SYBASE Server");
			Constants.updateErrors(obj.getresourceID(), "error","am.unabletoopenorconnect.db2", collectionTime, nextpoll,-1, collectionTime);
		}

		// Holds null here, since only the failure paths above assign it.
		return applnData;

	}	


	/**
	 * Creates a managed object through the DAO and reads its generated id. It then adds its
	 * attributes, maps it under dependantid in AM_ParentChildMapper and adds the dependent
	 * attributes. Returns -1 if creation fails before an id is read; if a later step fails, the id
	 * is still returned.
	 */
	public int  CheckandinsertAMMO(String moname,String type,String displayname,int dependantid)
	{

	 int id=-1;
	 AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		try
		{
		 AMConnectionPool.getInstance();
		 AMManagedObjectDao dao	= AMManagedObjectDao.getAMManagedObjectDao();
		 AMManagedObject ammo		=	new 	AMManagedObject();
		 ammo.setRESOURCENAME(moname);
		 ammo.setType(type);
		 ammo.setDISPLAYNAME(displayname);
		 ammo.setDESCRIPTION("Database for SYBASE Server is added");
		 dao.create(ammo);
		 id=ammo.getRESOURCEID();

		 attributesAdder.addInterDependentAttributes(id);//adding internal dependent attributes
		 DBUtil.insertParentChildMapper(dependantid,id);//insert parentid childid into AM_ParentChildMapper
		 attributesAdder.addDependentAttributes(dependantid,id);//adding dependent attributes
		}catch (Exception e)
		{
			AMLog.debug("SYBASE : Problem in SYBASE Database while inserting new resource ids for the database "+displayname+" in SYBASE due to "+e.getMessage());
			e.printStackTrace();
		}
		return id;

	}

	
	/**
	 * Reads non-sleeping processes joined to their login and database names, replaces each null
	 * column with "-", and inserts one row per process tagged with resid and cTime. Errors are
	 * printed, not thrown, and the connection is left open for the caller.
	 */
	public void listCommands(Connection con,int resid,long cTime)
	{
		 
		Statement stmt=null;
		ResultSet rs=null;
		ArrayList commandlist		=	new ArrayList();
		
		AMConnectionPool.getInstance();
		
		
		
		try{
			// Only sessions whose status is not 'sleeping' are listed.
			String query="select p.status,p.hostname,p.ipaddr,p.program_name,p.cmd,l.name,d.name as dbname,p.physical_io,p.memusage,p.time_blocked from master..sysprocesses p,master..syslogins l,master..sysdatabases d where p.status!='sleeping' and p.suid=l.suid and p.dbid=d.dbid";
			if(con!=null)
			{
				
				stmt = con.createStatement();			
				rs=stmt.executeQuery(query);
				while (rs.next())
				{
					Properties p1	=	new Properties();
					if(rs.getString("status")!=null)
					{
						p1.setProperty("status",rs.getString("status"));
					}
					else
					{
						p1.setProperty("status","-");
					}
					if(rs.getString("hostname")!=null)
					{
						p1.setProperty("hostname",rs.getString("hostname"));
					}
					else
					{
						p1.setProperty("hostname","-");
					}
					if(rs.getString("ipaddr")!=null)
					{
						p1.setProperty("ipaddr",rs.getString("ipaddr"));
					}
					else
					{
						p1.setProperty("ipaddr","-");
					}
					if(rs.getString("program_name")!=null)
					{
						p1.setProperty("program_name",rs.getString("program_name"));
					}
					else
					{
						p1.setProperty("program_name","-");
					}
					if(rs.getString("cmd")!=null)
					{
						p1.setProperty("cmd",rs.getString("cmd"));
					}
					else
					{
						p1.setProperty("cmd","-");
					}
					if(rs.getString("name")!=null)
					{
						p1.setProperty("name",rs.getString("name"));
					}
					else
					{
						p1.setProperty("name","-");
					}
					if(rs.getString("dbname")!=null)
					{
						p1.setProperty("dbname",rs.getString("dbname"));
					}
					else
					{
						p1.setProperty("dbname","-");
					}
					if(rs.getString("physical_io")!=null)
					{
						p1.setProperty("physical_io",rs.getString("physical_io"));
					}
					else
					{
						p1.setProperty("physical_io","-");
					}
					if(rs.getString("memusage")!=null)
					{
						p1.setProperty("memusage",rs.getString("memusage"));
					}
					else
					{
						p1.setProperty("memusage","-");
					}
					if(rs.getString("time_blocked")!=null)
					{
						p1.setProperty("time_blocked",rs.getString("time_blocked"));
					}
					else
					{
						p1.setProperty("time_blocked","-");
					}
					commandlist.add(p1);
				}
				
				
				String insert_query=null;
				for(int i=0;i<commandlist.size();i++)
				{
					Properties props=(Properties)commandlist.get(i);
					// Each row is a separate update through the pool, with every text column
					// passed through escapeSql.
					insert_query="insert into AM_SYBASECOMMANDPROCESSDETAILS values ( "+resid+",'"+escapeSql(props.getProperty("hostname"))+"','"+escapeSql(props.getProperty("ipaddr"))+"','"+escapeSql(props.getProperty("program_name"))+"','"+escapeSql(props.getProperty("name"))+"','"+escapeSql(props.getProperty("dbname"))+"','"+escapeSql(props.getProperty("cmd"))+"','"+escapeSql(props.getProperty("status"))+"','"+escapeSql(props.getProperty("physical_io"))+"','"+escapeSql(props.getProperty("memusage"))+"','"+escapeSql(props.getProperty("time_blocked"))+"',"+cTime+")";
					AMConnectionPool.executeUpdateStmt(insert_query);
				}
				
				try {
						if( rs != null ) {
							AMConnectionPool.closeStatement(rs);
						}
					} catch(Exception e) {
					}
		
		
			}
			
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		
 }

/**
 * Reads current transactions, decoding the state, connection, type and coordinator codes through
 * the spt_values lookup rows typed T1 to T4. The process and database names are joined in, nulls
 * become "-", and one row is inserted per transaction with resid and cTime.
 */
public void listTransactions(Connection con, int resid, long cTime){
	Statement stmt=null;
	ResultSet rs=null;
	ArrayList commandlist		=	new ArrayList();
	
	AMConnectionPool.getInstance();
	
	
	
	try{
		String query="select type = convert(char(11),v3.name), coordinator = convert(char(10), v4.name),starttime=convert(char(20), starttime), state = convert(char(17),v1.name),connection = convert(char(9), v2.name), dbid=masterdbid, ts.spid, xactname,d.name as dbname,p.program_name,starttime as STIME from master.dbo.systransactions ts, master.dbo.spt_values v1,master.dbo.spt_values v2, master.dbo.spt_values v3, master.dbo.spt_values v4,master.dbo.sysprocesses p,master.dbo.sysdatabases d where ts.state = v1.number and v1.type = 'T1' and ts.connection = v2.number and masterdbid=d.dbid and ts.spid=p.spid and v2.type = 'T2' and ts.type = v3.number and v3.type = 'T3' and ts.coordinator = v4.number and v4.type = 'T4'";
		if(con!=null)
		{
			
			stmt = con.createStatement();			
			rs=stmt.executeQuery(query);
			while (rs.next())
			{
				Properties p1	=	new Properties();
				if(rs.getString("type")!=null)
				{
					p1.setProperty("type",rs.getString("type"));
				}
				else
				{
					p1.setProperty("type","-");
				}
				if(rs.getString("coordinator")!=null)
				{
					p1.setProperty("coordinator",rs.getString("coordinator"));
				}
				else
				{
					p1.setProperty("coordinator","-");
				}
				if(rs.getString("starttime")!=null)
				{
					p1.setProperty("starttime",rs.getString("starttime"));
				}
				else
				{
					p1.setProperty("starttime","-");
				}
				if(rs.getString("state")!=null)
				{
					p1.setProperty("state",rs.getString("state"));
				}
				else
				{
					p1.setProperty("state","-");
				}
				if(rs.getString("connection")!=null)
				{
					p1.setProperty("connection",rs.getString("connection"));
				}
				else
				{
					p1.setProperty("connection","-");
				}
				if(rs.getString("dbname")!=null)
				{
					p1.setProperty("dbname",rs.getString("dbname"));
				}
				else
				{
					p1.setProperty("dbname","-");
				}
				if(rs.getString("program_name")!=null)
				{
					p1.setProperty("program_name",rs.getString("program_name"));
				}
				else
				{
					p1.setProperty("program_name","-");
				}
				if(rs.getString("xactname")!=null)
				{
					p1.setProperty("xactname",rs.getString("xactname"));
				}
				else
				{
					p1.setProperty("xactname","-");
				}
				commandlist.add(p1);
			}
			
			
			String insert_query=null;
			for(int i=0;i<commandlist.size();i++)
			{
				Properties props=(Properties)commandlist.get(i);
				// The converted start time text is stored, and each row is inserted as its own
				// update through the pool.
				insert_query="insert into AM_SYBASETRANSACTIONDETAILS values ( "+resid+",'"+escapeSql(props.getProperty("type"))+"','"+escapeSql(props.getProperty("coordinator"))+"','"+escapeSql(props.getProperty("state"))+"','"+escapeSql(props.getProperty("connection"))+"','"+escapeSql(props.getProperty("dbname"))+"','"+escapeSql(props.getProperty("program_name"))+"','"+escapeSql(props.getProperty("xactname"))+"','"+escapeSql(props.getProperty("starttime"))+"',"+cTime+")";
				AMConnectionPool.executeUpdateStmt(insert_query);
			}
			
			try {
					if( rs != null ) {
						AMConnectionPool.closeStatement(rs);
					}
				} catch(Exception e) {
				}
	
	
		}
		
		
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}	
}

	//doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// For example, O'Brien becomes O''Brien; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Works out a per-second rate between two samples and applies it as a threshold for
	 * attributeid. It returns -1 without applying anything when previous is null, "null", not a
	 * number or negative, or when the computed rate is negative.
	 */
	private double calculateRate(double current,String previous,long maxcollectiontime,long collectiontime,int resourceid,int attributeid)
	{
		 double rate = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
			try{
				long diff = collectiontime-maxcollectiontime;
				double diffindouble =Double.parseDouble(diff+"");;
				double old = -1;
				try{
					old = Double.parseDouble(previous);
				}catch(Exception e)
				{}
				if(previous == null || previous.equalsIgnoreCase("null") || old < 0)
				{
					return -1;
				}
			
				// Times are in milliseconds, hence the division by 1000; for example, current 500,
				// previous 200 and samples 10000 ms apart give 300 / 10 = 30 per second.
				rate =(current - old) / ( diffindouble / 1000);
			
			if(rate<0)
			{
				 
				 return -1;
			}
			apply.applyThreshold(resourceid,attributeid,rate,collectiontime);
			}
			catch(Exception ex)
			{
			 ex.printStackTrace();
			}
			return rate;
			
		}

	/**
	 * Closes a result set if present; an error while closing is logged and printed, never thrown.
	 */
	private void closeResultSet(ResultSet set) {
			try{
				if(set != null ) {
					set.close();
				}
			}catch (Exception ex) {
					AMLog.debug("Exchange : Exception in closing the ResultSet",ex);
					ex.printStackTrace();
			}
	}
}
