/*
 * Polls one DB2 server per call. It first chooses between a reachability probe and a full JDBC
 * collection. In the full case it reads instance snapshots, instance health data and one snapshot
 * row per database into property maps. Those maps are then written into the AM_DB2* tables through
 * pooled connections, and threshold and root-cause evaluation is fed from each derived value.
 * Per-database differences and rates are taken against the rows stored at the latest earlier
 * collection time, and tablespace figures come from a separate connection opened to each database.
 * The static dbsize field carries each database's tablespace total from getTableSpaceDetails back
 * to getCollectedData, so these methods share that state across the whole class.
 */
package com.adventnet.appmanager.server.db2.datacollection;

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

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Description: To collect data for DB2
 */
public class DB2DataCollector implements ApplnDataCollectionInf
{
	
	/**
	 * Empty body, so calling or skipping it has no effect on any later getCollectedData call.
	 */
	public void initialize(String xmlName)
	{

	}
	static Hashtable previousDatabase = new Hashtable();
	/**
	 * Running total of allocated tablespace size for the database being processed, in the megabyte
	 * units produced by the tablespace query. getTableSpaceDetails resets it to 0 and adds each
	 * tablespace's ALLOCATED_SIZE. getCollectedData then binds it as parameter 15 of the status
	 * row and applies threshold 2631 with it. It is static, so every instance of this class reads
	 * and writes the same value.
	 */
	static long dbsize = 0;
	
	/**
	 * Used for collect data for DB2 
	 * @param coldata
	 * @return ApplnData
	 * @see ApplnData
	 */
	public ApplnData[] getCollectedData(CollectData coldata)
	{

		// One collectionTime stamps every row, threshold and error record of this poll. nextpoll
		// adds the poll interval multiplied by 1000, so the interval is taken in seconds; an
		// interval of 300 gives collectionTime + 300000.
		long collectionTime = System.currentTimeMillis();
		long nextpoll = collectionTime + (coldata.getPollInterval() * 1000) ;
		Connection con = null;
		Statement stmt = null;
		Statement insertstmt = null;
		ResultSet rs = null;
		// Stays -1 unless the connect call returns. The -1 is stored by insertAvailandHealth on
		// the driver-load and connect-failure paths, and the check near the end uses it to skip
		// threshold 2602.
		long connectiontime = -1;
		// Still null on the success path, so a successful full collection returns null too. Only
		// the driver-load and connect-failure branches return an empty array.
		ApplnData[] applnData = null;
		Vector applnResponse = new Vector();
		// The argument must be a ResourceConfig. Any other CollectData type throws
		// ClassCastException before anything is recorded.
		ResourceConfig obj = (ResourceConfig)coldata;
		AMThresholdApplier apply = new AMThresholdApplier();
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		// dbm holds instance-level values keyed by column name, and db holds one Properties per
		// database snapshot row. The insert phase casts these entries back to Long, Double,
		// Integer or Timestamp. A key left absent by a failed query therefore becomes a null or
		// cast error there, and that step's own catch block logs it.
		Properties dbm = new Properties();
		ArrayList db = new ArrayList();
		String hostName = obj.getHostName();
		int port = obj.getApplnDiscPort();
		// A value of 1 selects the probe-only path below.
		int configured = obj.getDcStarted();
		// An unmanaged resource, or one under maintenance for attribute 2600 at this time, gets an
		// information message and no collection at all.
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID())))
		{
			Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.unmanaged", collectionTime, nextpoll, -1, collectionTime);
			return null;
		}
		else if ( DataCollectionControllerUtil.underMaintenance ( obj.getresourceID() , 2600 ,collectionTime ) ) {
			Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.maintenance", collectionTime, nextpoll, -1, collectionTime);
			return null;
		}

		// When the controller reports that this resource is not set for full collection, the
		// probe-only path is forced whatever getDcStarted returned.
		if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID())))
		{
			configured = 1;
		}
		// check whether the resource was configured for availability monitoring
		if(configured ==1)
		{
			// Probe-only path. The discovery class is loaded by name and asked whether a DB2
			// server answers at this host and port within the socket timeout. The elapsed
			// wall-clock time around that call becomes the response time.
			ResourceTypeIfc resTypeIfc = null;
			DiscoveryInfo discInfo = new DiscoveryInfo();
			discInfo.setTargetAddress(hostName);
			discInfo.setPortNo( port );
			boolean result = false;
			long start = System.currentTimeMillis();
			try
			{
				// If loading or running the probe throws, result stays false, so this case is
				// recorded exactly like an unreachable server.
				resTypeIfc = (ResourceTypeIfc)Class.forName("com.adventnet.appmanager.server.db2.discovery.DB2Discovery").newInstance();
				result = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			long end = System.currentTimeMillis();
			long responsetime = end-start;
			// On success, 2600 gets 1, 2602 gets the measured milliseconds, and health 5 is
			// stored. On failure, 2600 gets 0, health is 1 and the response time is -1. RCA for
			// 2601 runs after the thresholds in both branches, so it sees this poll's values.
			if(result)
			{
				apply.applyThreshold(obj.getresourceID(), 2600, 1, collectionTime);					
				apply.applyThreshold(obj.getresourceID(), 2602, responsetime, collectionTime);
				new AMRCAnalyser().applyRCA(obj.getresourceID(), 2601,collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1, 5, responsetime, collectionTime);
			}
			else
			{
				apply.applyThreshold(obj.getresourceID(), 2600, 0, collectionTime);
				new AMRCAnalyser().applyRCA(obj.getresourceID(), 2601,collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 0, 1, -1, collectionTime);
			}
			// The same information message is written whether or not the probe found the server.
			// This path then returns null without opening any JDBC connection.
			Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.success", collectionTime, nextpoll, -1, collectionTime);
			AMLog.debug("DB2 : DataCollection for "+hostName+" running at port "+port+" started @ "+FormatUtil.formatDT(collectionTime+"")+" completed @"+FormatUtil.formatDT(System.currentTimeMillis()+"")+" and took "+(System.currentTimeMillis()-collectionTime)+" ms");
			return null;
		}
		String driverClassName = "";
		driverClassName = "com.ibm.db2.jcc.DB2Driver";
		// Loading the Driver
		try
		{

			// Loading the driver class registers it for JDBC use. If the class cannot be loaded,
			// the resource is recorded as unavailable with health 1 and connectiontime -1, and an
			// empty array is returned.
			Class.forName(driverClassName).newInstance();
		}
		catch(Exception e)
		{
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Problem in Loading the Driver");
			Constants.updateErrors(obj.getresourceID(), "error", "am.driverloading.problem", collectionTime, nextpoll, -1, collectionTime);
			AMLog.warning("DB2 : Problem in Loading the Driver");
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 0, 1, connectiontime, collectionTime);


			applnData = new ApplnData[0];
			e.printStackTrace();
			return applnData;
		}
	
		String dbName=obj.getDatabaseName();
		
		String url = "jdbc:db2://"+hostName+":"+port+"/"+ dbName +"";

		String userName = obj.getUserName();
		int resourceid = obj.getresourceID();

		DBSocketConnection dbCon = new DBSocketConnection();
		// The tablespace step reuses this Properties object. It overwrites the url entry for each
		// database and keeps the same driver, user and password.
		Properties dbConProp = new Properties();
		dbConProp.setProperty("driverName",driverClassName);
		dbConProp.setProperty("url",url);
		dbConProp.setProperty("userName",obj.getUserName());
		dbConProp.setProperty("passWord",obj.getPassword()); 
		try
		{
			// Measures only the connect call, in milliseconds, and excludes driver loading.
			long starttime = System.currentTimeMillis();
			con = dbCon.connect(dbConProp);			
			long endtime = System.currentTimeMillis();
			connectiontime = endtime-starttime;
		}

		catch(SQLException e)
		{
			// Picks a user-facing reason by substring match on the driver message. The branches
			// are tested in order. A message containing both "authorization failure" and "userid
			// invalid" is therefore reported as a wrong user name and never reaches the generic
			// authorization branch.
			String error=e.getMessage();
			String exception=e.getMessage();

			if((error.indexOf("Unknown server") != -1))
			{
				error = "The Machine is down";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.error.machine.down")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}
			else if((error.indexOf("IO Exception opening socket") != -1) || (error.indexOf("Server may be down") != -1))
			{
				error = "The DB2 Server is down";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.error.db2server.down")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}
			else if((error.indexOf("rejected establishment") != -1) && (error.indexOf("access a database") != -1))
			{
				error = "The Database name given is wrong. Please configure with correct values";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.mysql.databasename.wrong")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}
			else if((error.indexOf("authorization failure") != -1) && (error.indexOf("userid invalid") != -1))
			{
				error = "The given Username is wrong. Please configure with correct values";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.db2.username.wrong")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}


			else if((error.indexOf("authorization failure") != -1) && (error.indexOf("password invalid") != -1))
			{
				error = "The given Password is wrong. Please configure with correct values";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.db2.password.wrong")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}


			else if((error.indexOf("authorization failure") != -1))
			{
				error = "The given Username or Password is wrong. Please configure with correct values";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.db2.authentication.wrong")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}

			else
			{
				error = "Unable to connect to the DB2 server";
				Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.unabletoconnect.db2")+" <br>Error Message:<br> "+exception, collectionTime, nextpoll, -1, collectionTime);	
			}			
			// health stays -1 for database-name and credential errors. Only the machine-down,
			// server-down and generic connect cases set 2600 to 0 and take health from RCA, and
			// for those the error text is stored only when applyThreshold returns 1. Configuration
			// errors always store their text.
			int health = -1;
			if(error.equals("The Machine is down") || error.equals("The DB2 Server is down") || error.equals("Unable to connect to the DB2 server"))
			{
				// the machine or server or port is down
				int avail = apply.applyThreshold(obj.getresourceID(), 2600, 0, collectionTime);
				health = new AMRCAnalyser().applyRCA(obj.getresourceID(), 2601,collectionTime);
				if(avail == 1)
				{
					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),  FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);
				}
			}
			else
			{
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);
			}
			applnData = new ApplnData[0];
			// Every connect failure is stored with availability 0 and connectiontime still -1. The
			// method then returns an empty array, so nothing below runs without a connection.
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 0, health, connectiontime, collectionTime);
			AMLog.fatal("DB2 : Connection failed while trying to connect to DB2 at " + hostName + " using the URL "+url+" with user name : "+ obj.getUserName()+" due to "+e.getMessage());
			e.printStackTrace();
			return applnData;
		}
		
		// If connect returned null without throwing, the else branch at the end records an open
		// failure instead of collecting.
		if(con!=null)
		{
			// Getting version, driver, drivername.
			try
			{
				stmt = con.createStatement();				
				// A 600-second query timeout applies to every snapshot query run on this
				// statement.
				stmt.setQueryTimeout(600);
				DatabaseMetaData con_meta = con.getMetaData();

				String driverName = con_meta.getDriverName();
				String driverVersion = String.valueOf(con_meta.getDriverVersion());
				// Builds the version as major.minor, so 9 and 7 give "9.7". Null or literal "null"
				// strings are replaced by "" because Properties, being a Hashtable, throws on null
				// values.
				String databaseVersion = con_meta.getDatabaseMajorVersion()+"."+con_meta.getDatabaseMinorVersion();

				if (databaseVersion==null || databaseVersion.equalsIgnoreCase("null")) databaseVersion="";
				if (driverName==null || driverName.equalsIgnoreCase("null")) driverName="";
				if (driverVersion==null || driverVersion.equalsIgnoreCase("null")) driverVersion="";


				dbm.put("VERSION", databaseVersion);
				dbm.put("DRIVERNAME",driverName);
				dbm.put("DRIVERVERSION",driverVersion);
				// A fixed value of 2 that is later written to AM_DB2DETAILS; it is not read from
				// the server.
				dbm.put("SLOWQUERY_LOG_INTERVAL",new Long(2));
			}
			catch( Exception e)
			{
				// If this block fails after createStatement failed, stmt is null. Each later query
				// on it then throws and is only logged by its own catch block.
				AMLog.debug("DB2 : Problem in creating the Statement for DB2 server "+ dbm.getProperty("VERSION")+" while trying to connect to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();
			}

			try
			{
				// Getting the Database Manager Details
				String variablequery = "SELECT * FROM table(SYSPROC.SNAPSHOT_DBM(-2)) DATABASEMANAGER";
				// Only the first row of the instance snapshot is read.
				rs = stmt.executeQuery(variablequery);
				if(rs.next())
				{
					dbm.put("REM_CONS_IN", new Long(rs.getLong("REM_CONS_IN")));
					dbm.put("LOCAL_CONS", new Long(rs.getLong("LOCAL_CONS")));
					dbm.put("AGENTS_REGISTERED", new Long(rs.getLong("AGENTS_REGISTERED")));
					dbm.put("AGENTS_WAITING_ON_TOKEN", new Long(rs.getLong("AGENTS_WAITING_ON_TOKEN") ));
					dbm.put("IDLE_AGENTS", new Long(rs.getLong("IDLE_AGENTS") ));
					dbm.put("DB2_STATUS", new Long(rs.getLong("DB2_STATUS") ));

					// A null start timestamp would make this put throw. The two derived keys below
					// would then be missing, and the catch would log the error.
					dbm.put("DB2START_TIME", rs.getTimestamp("DB2START_TIME") );

					// TOTAL_CONS is remote plus local connections, and AGENTS_ACTIVE is registered
					// minus idle agents. For example, 12 remote and 3 local connections give 15,
					// and 20 registered agents with 8 idle give 12 active.
					dbm.put("TOTAL_CONS", new Long(rs.getLong("REM_CONS_IN") + rs.getLong("LOCAL_CONS")  ));

					dbm.put("AGENTS_ACTIVE", new Long(rs.getLong("AGENTS_REGISTERED") - rs.getLong("IDLE_AGENTS")  ));
				}
				rs.close();
				
			}
			catch( Exception e)
			{
				// A message containing SQL1092 is reported to the user as a missing-authority
				// problem, both as an error text and as an error record. Other failures here are
				// only logged.
				if (e.getMessage() != null && e.getMessage().indexOf("SQL1092") != -1) {
			    					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "The given user does not have the proper authority. Please enter a user with proper privileges");
				                    Constants.updateErrors(obj.getresourceID(), "error", "am.db2.authorized.failure", collectionTime, nextpoll, -1, collectionTime);
				}		
				AMLog.debug("DB2  : Problem in collecting the data for DB2 Database Manager for DB2 server version "+ dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();
				// rs may be null or already unusable at this point. The nested catch absorbs the
				// close failure and clears the reference.
				try { rs.close(); } catch (Exception ex) { rs=null; }
			}
		    
			try
			{
				// Getting the Database Manager health information
				String variablequery = "SELECT * FROM table(SYSPROC.HEALTH_DBM_INFO(-2)) DATABASEMANAGER";
				// Only the first health row is used. If this query fails,
				// NUM_NODES_IN_DB2_INSTANCE stays absent, the later intValue on it throws, and no
				// AM_DB2DETAILS row is batched for this poll.
				rs = stmt.executeQuery(variablequery);
				String instanceName="";		
				if(rs.next())
				{
					dbm.put("NUM_NODES_IN_DB2_INSTANCE", new Integer(rs.getInt("NUM_NODES_IN_DB2_INSTANCE")));		
					instanceName = rs.getString("SERVER_INSTANCE_NAME");
					if(instanceName == null || instanceName.equalsIgnoreCase("null"))
					{
						instanceName = "";
					}
					else
					{
						// The instance name is trimmed because it is written as-is into
						// AM_DB2DETAILS.
						instanceName = instanceName.trim();
					}
					
					dbm.put("SERVER_INSTANCE_NAME", instanceName);		
				}

				rs.close();
			}
			catch( Exception e)
			{			
				AMLog.debug("DB2  : Problem in collecting the information from DB2 Database Manager for DB2 server version "+ dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();
				try { rs.close(); } catch (Exception ex) { rs=null; }
			}

			
			
			// Getting the Database Detials used by DB2
			
			try
			{
				// Getting the Database Details.
				String variablequery = "SELECT * FROM SYSIBM.SYSDUMMY1,table(SYSPROC.SNAPSHOT_DATABASE(CAST(NULL AS VARCHAR(255)) ,-2)) DATABASEDETAILS ORDER BY DB_NAME";
				// Returns one result row per database, ordered by DB_NAME. Each row becomes its
				// own entry in db, in that order.
				rs = stmt.executeQuery(variablequery);			
				String db_alias = "";
				String db_name = "";
				String db_path  = "";
				
				while(rs.next()){
					// Each row gets a fresh Properties, so entries in db share no state. Counters
					// are stored as Long and ratio inputs as Double, and the insert phase casts
					// them back to exactly these types.
					Properties database = new Properties();

					db_name = rs.getString("DB_NAME");					
					db_path = rs.getString("DB_PATH");
					db_alias = rs.getString("INPUT_DB_ALIAS");

					/* Handling the null values */
					if((db_name == null) || (db_name.equalsIgnoreCase("null"))){ db_name = ""; } else { db_name = db_name.trim(); }
					if((db_path == null) || (db_path.equalsIgnoreCase("null"))){ db_path = ""; } else { db_path = db_path.replaceAll("\\\\","\\\\").trim(); }
					if((db_alias == null) || (db_alias.equalsIgnoreCase("null"))){ db_alias = ""; } else { db_alias = db_alias.trim(); }

					database.put("DB_NAME", db_name);
					database.put("DB_PATH", db_path);
					database.put("INPUT_DB_ALIAS", db_alias);
					// A null connect timestamp cannot go into Properties. That row would throw
					// here, the while loop would end, and any later databases would not be added
					// to db for this poll.
					database.put("DB_CONN_TIME", rs.getTimestamp("DB_CONN_TIME")); 
					database.put("DB_STATUS", new Long(rs.getLong("DB_STATUS")));
					database.put("DIRECT_READS", new Long(rs.getLong("DIRECT_READS")));
					database.put("DIRECT_WRITES", new Long(rs.getLong("DIRECT_WRITES")));

					database.put("INT_COMMITS", new Long(rs.getLong("INT_COMMITS")));
					database.put("INT_ROLLBACKS", new Long(rs.getLong("INT_ROLLBACKS")));
					database.put("COMMIT_SQL_STMTS", new Long(rs.getLong("COMMIT_SQL_STMTS")));
					database.put("ROLLBACK_SQL_STMTS", new Long(rs.getLong("ROLLBACK_SQL_STMTS")));
					
					database.put("SORT_OVERFLOWS", new Double(rs.getDouble("SORT_OVERFLOWS")));
					database.put("TOTAL_SORTS", new Double(rs.getDouble("TOTAL_SORTS")));
					
					database.put("DYNAMIC_SQL_STMTS", new Long(rs.getLong("DYNAMIC_SQL_STMTS")));
					database.put("STATIC_SQL_STMTS", new Long(rs.getLong("STATIC_SQL_STMTS")));
					database.put("FAILED_SQL_STMTS", new Long(rs.getLong("FAILED_SQL_STMTS")));
					database.put("DEADLOCKS", new Long(rs.getLong("DEADLOCKS")));
					
					database.put("TOTAL_LOG_USED", new Double(rs.getDouble("TOTAL_LOG_USED")));
					database.put("TOTAL_LOG_AVAILABLE", new Double(rs.getDouble("TOTAL_LOG_AVAILABLE")));
					
					database.put("CAT_CACHE_LOOKUPS", new Double(rs.getDouble("CAT_CACHE_LOOKUPS")));
					database.put("CAT_CACHE_INSERTS", new Double(rs.getDouble("CAT_CACHE_INSERTS")));
					
					database.put("PKG_CACHE_LOOKUPS", new Double(rs.getDouble("PKG_CACHE_LOOKUPS")));
					database.put("PKG_CACHE_INSERTS", new Double(rs.getDouble("PKG_CACHE_INSERTS")));

					// Buffer Pool Details
					
					database.put("POOL_DATA_L_READS", new Double(rs.getDouble("POOL_DATA_L_READS")));
					database.put("POOL_DATA_P_READS", new Double(rs.getDouble("POOL_DATA_P_READS")));
					database.put("POOL_DATA_WRITES", new Double(rs.getDouble("POOL_DATA_WRITES")));
					database.put("POOL_INDEX_L_READS", new Double(rs.getDouble("POOL_INDEX_L_READS")));
					database.put("POOL_INDEX_P_READS", new Double(rs.getDouble("POOL_INDEX_P_READS")));

					//Rows Details
										
					database.put("ROWS_INSERTED", new Double(rs.getDouble("ROWS_INSERTED")));
					database.put("ROWS_DELETED", new Double(rs.getDouble("ROWS_DELETED")));
					database.put("ROWS_SELECTED", new Double(rs.getDouble("ROWS_SELECTED")));
					database.put("ROWS_UPDATED", new Double(rs.getDouble("ROWS_UPDATED")));
					// The row is added to db only after every value has been put, so entries in db
					// are always complete.
					db.add(database);
								
				}
				// closing the result set.				
				rs.close();
			
			}
			catch( Exception e)
			{
				AMLog.debug("DB2 : Problem in collecting the data for DB2 Database for DB2 server version "+ dbm.getProperty("VERSION")+" while trying to connect to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();
				try { rs.close(); } catch (Exception ex) { rs=null; }
			}
			
			// Closing the Connection.
			try
			{
				// The monitored server's statement and connection are closed here, before any
				// writes. From this point only pooled connections are used, apart from the
				// per-database tablespace connections opened later.
				if(stmt != null) stmt.close();
				con.close();
			}
			catch( Exception e)
			{
				AMLog.debug("DB2 : Problem while closing the connection and statement for DB2 Database for DB2 server version "+ dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();			
			}
			
			try
			{
				// Creating the statement for storing the collected statistics.
				insertstmt = AMConnectionPool.getConnection().createStatement();

				insertstmt.setQueryTimeout(600);
				
				// collectStaticData becomes true only when no AM_DB2DETAILS row exists for this
				// server, which selects insert over update below. If the check itself fails, it
				// stays false and an update is attempted.
				boolean collectStaticData = false;
				long maxcollectiontime = 0;
				try
				{
					// Checking whether the details are present or not. for collecting the static data
					String variablequery = "SELECT * FROM AM_DB2DETAILS WHERE RESOURCEID ='"+obj.getresourceID()+"'";
					rs = insertstmt.executeQuery(variablequery);
					if(!rs.next())
					{
						collectStaticData = true;	
					}
					rs.close();
				}
				catch(Exception e)
				{
					AMLog.debug("DB2 : Problem in DB2 Database while checking whether resource is present in AM_DB2DETAILS for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
					e.printStackTrace();
				}
	
				try
				{
					// Getting the maximum collected arrival time
					String variablequery = "select max(COLLECTIONTIME) from AM_DB2CONNECTION_AGENTS where RESOURCEID="+obj.getresourceID();
					rs = insertstmt.executeQuery(variablequery);
					if(rs.next())
					{					
						maxcollectiontime = rs.getLong(1);
					}
					rs.close();
				}
				catch(Exception e)
				{
					AMLog.debug("DB2 : Problem in DB2 Database while getting the maximum collectiontime for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
					e.printStackTrace();				
				}
				
				try
				{
					// creating the insert query to insert the static data into the table 
					
					int numberOfNodes = ((Integer)(dbm.get("NUM_NODES_IN_DB2_INSTANCE"))).intValue();
					// The instance start time is stored as epoch milliseconds. Instance name and
					// version have single quotes doubled because they are concatenated into SQL
					// literals.
					long starttime = ((Timestamp)(dbm.get("DB2START_TIME"))).getTime();
					Long slowQueryTime = (Long)dbm.get("SLOWQUERY_LOG_INTERVAL");
					String instanceName = dbm.getProperty("SERVER_INSTANCE_NAME");
					instanceName = (instanceName == null ? null : instanceName.replace("'", "''"));
					String version = dbm.getProperty("VERSION");
					version = (version == null ? null : version.replace("'", "''"));
					String SqlStringForDbm = null;
					// The insert lists values in table column order: resource id, version,
					// instance name, node count, start time, slow-log interval. The update sets
					// the same columns by name.
					if( collectStaticData)
					{
						SqlStringForDbm = "insert into AM_DB2DETAILS values ( "+obj.getresourceID()+",'"+version+"','"+instanceName+"',"+numberOfNodes+","+starttime+","+slowQueryTime+")";	
					}
					else
					{
						SqlStringForDbm = "update AM_DB2DETAILS set VERSION='"+version+"', INSTANCENAME='"+ instanceName+"', SERVERSTARTTIME='"+starttime+"',NUMBEROFNODES='"+numberOfNodes+"',SLOWLOGTIME='"+slowQueryTime+"' where RESOURCEID='"+obj.getresourceID()+"'";
					}
					insertstmt.addBatch(SqlStringForDbm);
				}
				catch(Exception e)
				{
					AMLog.debug("DB2 : Problem in DB2 Database while inserting into batch for AM_DB2DETAILS for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
					e.printStackTrace();				
				}
			
					
				try
				{
					// creating the insert query to insert the connection and agent data into the table 
				
					Long remoteConn =  (Long)dbm.get("REM_CONS_IN");
					Long localConn =  (Long)dbm.get("LOCAL_CONS");
					Long totalConn =  (Long)dbm.get("TOTAL_CONS");
	
					Long agentsReg =  (Long)dbm.get("AGENTS_REGISTERED");
					Long agentsWaiting =  (Long)dbm.get("AGENTS_WAITING_ON_TOKEN");
					Long agentsIdle =  (Long)dbm.get("IDLE_AGENTS");
					Long agentsActive =  (Long)dbm.get("AGENTS_ACTIVE");
					Long db2Status =  (Long)dbm.get("DB2_STATUS");
					String instanceName = dbm.getProperty("SERVER_INSTANCE_NAME");
					// Column order is: resource id; remote, local and total connections;
					// registered, waiting, idle and active agents; status; then the collection
					// time that later polls read back as maxcollectiontime.
					String SqlStringForDbm = "insert into AM_DB2CONNECTION_AGENTS values ( "+obj.getresourceID()+","+remoteConn+","+localConn+","+totalConn+","+agentsReg+","+agentsWaiting+","+agentsIdle+","+agentsActive+","+db2Status+","+collectionTime+")";	
					insertstmt.addBatch(SqlStringForDbm);
					
					apply.applyThreshold(resourceid, 2603, remoteConn.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2604, localConn.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2605, totalConn.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2605, totalConn.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2606, agentsReg.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2607, agentsWaiting.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2608, agentsIdle.longValue(), collectionTime);
					apply.applyThreshold(resourceid, 2609, agentsActive.longValue(), collectionTime);
					
				}
				catch(Exception e)
				{
					AMLog.debug("DB2 : Problem in DB2 Database while inserting into batch for AM_DB2CONNECTION_AGENTS for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
					e.printStackTrace();				
				}
		
				
				
				try
				{
					// to execute the batch where insert queries are added for static and dynamic data.
					insertstmt.executeBatch();
					insertstmt.clearBatch();
				}
				catch(Exception e)
				{
					AMLog.debug("DB2 : Problem in DB2 Database while executing the batch for inserting data into AM_DB2DETAILS and AM_DB2CONNECTION_AGENTS for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
					e.printStackTrace();				
				}
				
				// Maps a database resource id, held as a string, to its name. Each loop iteration
				// adds its own entry, and the tablespace step reads the current one back.
				HashMap DBMap = new HashMap();
				PreparedStatement stmtForDbDetails = null, stmtForDbStatus = null, stmtForBufferPool = null, stmtForDBStmts = null;
				// Getting the Database Name in to one hastable
				try
				{
					Properties temp = new Properties();
					Properties temp1 = new Properties();
					String prepareSqlStringForDbDetails = "UPDATE AM_DB2DATABASEDETAILS SET DBNAME=?,DBALIAS=?,DBPATH=?,DBSTATUS=?,DATABASECONNECTEDTIME=? WHERE RESOURCEID=?";
					// Each of the four prepared statements gets its own pooled connection and
					// accumulates rows across all databases. They are executed after the loop. If
					// one executeBatch throws, the later ones are skipped and the catch closes all
					// four.
					stmtForDbDetails = AMConnectionPool.getInstance().getConnection().prepareStatement(prepareSqlStringForDbDetails);

					String prepareSqlStringForDbStatus = "INSERT INTO AM_DB2DATABASESTATUS VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					stmtForDbStatus = AMConnectionPool.getInstance().getConnection().prepareStatement(prepareSqlStringForDbStatus);

					String prepareSqlStringForBufferPool = "INSERT INTO AM_DB2BUFFERPOOLSTATS VALUES (?,?,?,?,?,?,?)";
					stmtForBufferPool = AMConnectionPool.getInstance().getConnection().prepareStatement(prepareSqlStringForBufferPool);
					
					String prepareSqlStringForDBStmts = "INSERT INTO AM_DB2_ROWSTATS VALUES (?,?,?,?,?,?,?,?,?,?)";
					stmtForDBStmts = AMConnectionPool.getInstance().getConnection().prepareStatement(prepareSqlStringForDBStmts);
					
					
					// Existing child databases are indexed by DBNAME into temp1, so a database
					// already known keeps its resource id across polls.
					String variablequery = "SELECT * FROM AM_DB2DATABASEDETAILS WHERE AM_DB2DATABASEDETAILS.PARENTRESOURCEID="+obj.getresourceID();
					rs = insertstmt.executeQuery(variablequery);

					// getting the details form AM_DB2DATABASEDETAILS
					while(rs.next())
					{
						temp1.put(rs.getString("DBNAME"),new Integer(rs.getInt("RESOURCEID")));
					}
					rs.close();


					// Reset for each database. It becomes true only when CheckandinsertAMMO is
					// called, which switches the details write from a batched update to an
					// immediate insert.
					boolean newdb=false;
					for(int i=0;i<db.size();i++)
					{
						
						newdb=false;
						int resId = 0;
						temp = (Properties) db.get(i);
						
						String databaseName = temp.getProperty("DB_NAME");

						try
						{
							if(temp1.containsKey(databaseName))
							{
								resId = ((Integer)(temp1.get(databaseName))).intValue();
							}	
							else
							{
								// A database not seen before gets a new managed object of type
								// DB2-DataBase linked under this server. If creation fails, the -1
								// it returns is used as resId for the writes below.
								resId = CheckandinsertAMMO(databaseName,"DB2-DataBase",databaseName,obj.getresourceID());
								newdb=true;
							}

							DBMap.put((resId+""),databaseName);

						}
						catch(Exception ex)
						{
							AMLog.debug("DB2 : Problem in DB2 Database while inserting new resource ids for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+ex.getMessage());
							ex.printStackTrace();		
						}

						// updating in AM_DB2DATABASEDETAILS
						try
						{
							String dbPath = temp.getProperty("DB_PATH");
							String dbAlias = temp.getProperty("INPUT_DB_ALIAS");
							long dbStatus =  ((Long)temp.get("DB_STATUS")).longValue();					
							// The database connect time is converted to epoch milliseconds for the
							// DATABASECONNECTEDTIME column.
							long starttime = ((Timestamp)(temp.get("DB_CONN_TIME"))).getTime();

							if(temp.getProperty("DB_PATH")==null ||temp.getProperty("DB_PATH").equalsIgnoreCase("null") )
								dbPath = "-";

							if(temp.getProperty("INPUT_DB_ALIAS")==null ||temp.getProperty("INPUT_DB_ALIAS").equalsIgnoreCase("null") )
								dbAlias= "-";

							// Known databases are updated through the shared batch. A new database
							// instead gets an immediate insert on its own statement, with the
							// parent server id in column 2; that statement is closed in the
							// finally whether or not the insert succeeds.
							if(!newdb)
							{								
								stmtForDbDetails.setString(1, databaseName);
								stmtForDbDetails.setString(2, dbAlias);
								stmtForDbDetails.setString(3, dbPath);
								stmtForDbDetails.setLong(4, dbStatus);
								stmtForDbDetails.setLong(5, starttime);
								stmtForDbDetails.setInt(6, resId);
								stmtForDbDetails.addBatch();
							}
							else
							{
								PreparedStatement ps = AMConnectionPool.getInstance().getConnection().prepareStatement("INSERT INTO AM_DB2DATABASEDETAILS VALUES (?,?,?,?,?,?,?)");
								try
								{    
									ps.setLong(1, resId);
									ps.setLong(2, obj.getresourceID());
									ps.setString(3, databaseName);
									ps.setString(4, dbAlias);
									ps.setString(5, dbPath);
									ps.setLong(6, dbStatus);
									ps.setLong(7, starttime);
									ps.executeUpdate();
								}
								catch (Exception expex)
								{
									expex.printStackTrace();
								}
								finally{
									try
									{
										if ( ps != null )
										{
											ps.close();
										}
									}
									catch(Exception exp)
									{
										exp.printStackTrace();
									}
								}
							}
						}
						catch(Exception ex)
						{
							AMLog.debug("DB2 : Problem in DB2 Database while updating details about database in table AM_DB2DATABASEDETAILS for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+ex.getMessage());
							ex.printStackTrace();		
						}

						// Updating in AM_DB2DATABASESTATUS Table
						try
						{
							long intCommits =  ((Long)temp.get("INT_COMMITS")).longValue();
							long intRollBacks =    ((Long)temp.get("INT_ROLLBACKS")).longValue(); 
							long commit_stmts = ((Long)temp.get("COMMIT_SQL_STMTS")).longValue();
							long rollBacks_stmts =  ((Long)temp.get("ROLLBACK_SQL_STMTS")).longValue(); 

							double totalsortsOverFlowed =    ((Double)temp.get("SORT_OVERFLOWS")).doubleValue();
							double totalsorts = ((Double)temp.get("TOTAL_SORTS")).doubleValue();
							
							long dynSql = ((Long)temp.get("DYNAMIC_SQL_STMTS")).longValue();
							long statSql = ((Long)temp.get("STATIC_SQL_STMTS")).longValue();
							long failSql = ((Long)temp.get("FAILED_SQL_STMTS")).longValue();
							long deadlocks = ((Long)temp.get("DEADLOCKS")).longValue();
							
							double logUsed = ((Double)temp.get("TOTAL_LOG_USED")).doubleValue();
							double logAvailable = ((Double)temp.get("TOTAL_LOG_AVAILABLE")).doubleValue();
							
							double catCacheLookups = ((Double)temp.get("CAT_CACHE_LOOKUPS")).doubleValue();
							double catCacheInserts = ((Double)temp.get("CAT_CACHE_INSERTS")).doubleValue();
							
							double pkgCacheLookups = ((Double)temp.get("PKG_CACHE_LOOKUPS")).doubleValue();
							double pkgCacheInserts = ((Double)temp.get("PKG_CACHE_INSERTS")).doubleValue();
							
							// totalSuccessSql is dynamic plus static statements minus failed ones,
							// so 900 dynamic, 100 static and 40 failed give 960. unitsOfWork adds
							// internal and statement-level commits and rollbacks.
							long totalSuccessSql = (dynSql+statSql)-failSql;
							long unitsOfWork = intCommits+intRollBacks+commit_stmts+rollBacks_stmts; 

							long ratedeadlocks = 0;
							long rateunitsOfWork = 0;
							long ratetotalSuccessSql = 0;
							long ratefailSql = 0;
							
							// Log utilisation and sort overflow default to 0, and the two cache
							// hit ratios default to 100. A zero denominator therefore reports no
							// overflow and a full hit rate instead of dividing by zero.
							int logUtil = 0;
							int sortsOverFlowed = 0;
							int catCacheHitratio = 100;
							int pkgCacheHitratio = 100;
							
							if(totalsorts != 0)
							{
								// The int cast truncates toward zero. For example, 3 overflows in
								// 40 sorts give 7.5 percent, stored as 7.
								sortsOverFlowed = (int)(100d * (totalsortsOverFlowed / totalsorts));
							}
							if((logUsed + logAvailable) != 0)
							{
								// Used log over total log, as a percentage: 250 used and 750
								// available give 25.
								logUtil = (int)(100d * (logUsed / (logUsed + logAvailable)));
							}
							if(catCacheLookups != 0)
							{								
								// 100 times one minus inserts over lookups, so 1000 lookups with
								// 50 inserts give 95. More inserts than lookups would give a
								// negative value, which is passed on unchanged.
								catCacheHitratio = (int)(100d * (1 - (catCacheInserts / catCacheLookups)));
							}							
							if(pkgCacheLookups != 0)
							{								
								pkgCacheHitratio = (int)(100d * (1 - (pkgCacheInserts / pkgCacheLookups)));
							}
						
							try
							{
								/*
								 * Get previous values of the table and calculate rates
								 */
								variablequery = "SELECT * FROM AM_DB2DATABASESTATUS WHERE AM_DB2DATABASESTATUS.RESOURCEID='"+resId+"' and AM_DB2DATABASESTATUS.COLLECTIONTIME='"+maxcollectiontime+"'";
								rs = insertstmt.executeQuery(variablequery);
								if(rs.next())
								{																		
									rateunitsOfWork = unitsOfWork - rs.getLong("WORK");
									ratetotalSuccessSql = totalSuccessSql - rs.getLong("SUCCESSFULSQL");
									ratefailSql = failSql - rs.getLong("FAILEDSQL");
									ratedeadlocks = deadlocks - rs.getLong("DEADLOCKS");

									if(rateunitsOfWork < 0)
									{
										rateunitsOfWork = 0;
									}
									if(ratetotalSuccessSql < 0)
									{
										ratetotalSuccessSql = 0;
									}
									if(ratefailSql < 0)
									{
										ratefailSql = 0;
									}									
									if(ratedeadlocks < 0)
									{
										ratedeadlocks = 0;
									}
								}
								else
								{
									// With no matching previous row, as on a database's first
									// poll, all four differences are 0.
									rateunitsOfWork = 0;
									ratetotalSuccessSql = 0;
									ratefailSql = 0;
									ratedeadlocks = 0;
								}
								rs.close();
							}
							catch(Exception e)
							{
								// If the lookup fails, all four differences keep their initial 0,
								// and the current totals are still bound below.
								e.printStackTrace();
								try { rs.close(); } catch (Exception ex) { rs=null; }
							}
							

							// Parameters 1 to 14 are bound here but not yet batched. Parameter 15
							// and addBatch happen in the tablespace step, so if that step does not
							// run or fails early, this database gets no status row for this poll.
							stmtForDbStatus.setInt(1, resId);
							stmtForDbStatus.setLong(2, unitsOfWork);
							stmtForDbStatus.setLong(3, rateunitsOfWork);
							stmtForDbStatus.setLong(4, sortsOverFlowed);
							stmtForDbStatus.setLong(5, totalSuccessSql);
							stmtForDbStatus.setLong(6, ratetotalSuccessSql);
							stmtForDbStatus.setLong(7, failSql);
							stmtForDbStatus.setLong(8, ratefailSql);
							stmtForDbStatus.setLong(9, deadlocks);
							stmtForDbStatus.setLong(10, ratedeadlocks);
							stmtForDbStatus.setInt(11, logUtil);
							stmtForDbStatus.setInt(12, catCacheHitratio);
							stmtForDbStatus.setInt(13, pkgCacheHitratio);
							stmtForDbStatus.setLong(14, collectionTime);
														
							// Thresholds are applied to the child database id, using the clamped
							// differences and the truncated percentages computed above.
							apply.applyThreshold(resId, 2611, ratedeadlocks, collectionTime);
							apply.applyThreshold(resId, 2612, logUtil, collectionTime);
							apply.applyThreshold(resId, 2613, sortsOverFlowed, collectionTime);
							apply.applyThreshold(resId, 2614, ratetotalSuccessSql, collectionTime);
							apply.applyThreshold(resId, 2615, ratefailSql, collectionTime);
							apply.applyThreshold(resId, 2616, rateunitsOfWork, collectionTime);							
							apply.applyThreshold(resId, 2617, pkgCacheHitratio, collectionTime);
							apply.applyThreshold(resId, 2618, catCacheHitratio, collectionTime);
						}
						catch(Exception ex)
						{
							AMLog.debug("DB2 : Problem in DB2 Database while inserting details about database status in table AM_DB2DATABASESTATUS for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+ex.getMessage());
							ex.printStackTrace();		
						}

						// To update into AM_DB2BUFFERPOOLSTATS
						
						try
						{
							long directReads =  ((Long)temp.get("DIRECT_READS")).longValue();
							long directWrites =    ((Long)temp.get("DIRECT_WRITES")).longValue(); 
							
							double poolDataPreads =  ((Double)temp.get("POOL_DATA_P_READS")).doubleValue();
							double poolDataLreads =    ((Double)temp.get("POOL_DATA_L_READS")).doubleValue(); 

							double poolIndexPreads =  ((Double)temp.get("POOL_INDEX_P_READS")).doubleValue();
							double poolIndexLreads =    ((Double)temp.get("POOL_INDEX_L_READS")).doubleValue(); 

							// Buffer pool ratios use the same form: 100 times one minus physical
							// over logical reads, defaulting to 100 when there are no logical
							// reads. The overall ratio pools data and index reads. For example,
							// data 900 logical with 90 physical and index 100 with 10 give
							// 100*(1-100/1000) = 90.
							int dataPageHitratio = 100;
							int indexBufferPoolHitratio = 100;
							int bufferPoolHitratio = 100;
							
							if(poolDataLreads != 0)
							{								
								dataPageHitratio = (int)(100d * (1 - (poolDataPreads / poolDataLreads)));
							}
							if(poolIndexLreads != 0)
							{								
								indexBufferPoolHitratio = (int)(100d * (1 - (poolIndexPreads / poolIndexLreads)));
							}							
							if((poolDataLreads+poolIndexLreads) != 0)
							{								
								bufferPoolHitratio = (int)(100d * (1 - ((poolDataPreads+poolIndexPreads)/ (poolDataLreads+poolIndexLreads))));
							}

							stmtForBufferPool.setInt(1, resId);
							stmtForBufferPool.setLong(2, directReads);
							stmtForBufferPool.setLong(3, directWrites);
							stmtForBufferPool.setInt(4, dataPageHitratio);
							stmtForBufferPool.setInt(5, indexBufferPoolHitratio);
							stmtForBufferPool.setInt(6, bufferPoolHitratio);
							stmtForBufferPool.setLong(7, collectionTime);
							stmtForBufferPool.addBatch();

							apply.applyThreshold(resId, 2619, bufferPoolHitratio, collectionTime);
							apply.applyThreshold(resId, 2620, indexBufferPoolHitratio, collectionTime);
							apply.applyThreshold(resId, 2621, dataPageHitratio, collectionTime);       
							apply.applyThreshold(resId, 2622, directReads, collectionTime);       
							apply.applyThreshold(resId, 2623, directWrites, collectionTime);       							
						}
						catch(Exception ex)
						{
							AMLog.debug("DB2 : Problem in DB2 Database while inserting details about database buffer pool in table AM_DB2BUFFERPOOL for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+ex.getMessage());
							ex.printStackTrace();		
						}

						//To update into AM_DB2_ROWSTATS
						try{
							HashMap previous_stats = null;							 
							// Row counters are compared with the AM_DB2_ROWSTATS row stored at
							// maxcollectiontime. An empty map from getPreviousStats makes each get
							// return null, so calculateRate returns -1 for all four.
							previous_stats = getPreviousStats(resId, maxcollectiontime);
							
							double inserts =  ((Double)temp.get("ROWS_INSERTED")).doubleValue();
							double deletes =    ((Double)temp.get("ROWS_DELETED")).doubleValue(); 
							double selects =  ((Double)temp.get("ROWS_SELECTED")).doubleValue();
							double updates =    ((Double)temp.get("ROWS_UPDATED")).doubleValue();

							double insert_rate = calculateRate(inserts, (String)previous_stats.get("ROWS_INSERTED"), maxcollectiontime, collectionTime, resId, 2627);
							double delete_rate = calculateRate(deletes, (String)previous_stats.get("ROWS_DELETED"), maxcollectiontime, collectionTime, resId, 2628);
							double select_rate = calculateRate(selects, (String)previous_stats.get("ROWS_SELECTED"), maxcollectiontime, collectionTime, resId, 2629);							
							double update_rate = calculateRate(updates, (String)previous_stats.get("ROWS_UPDATED"), maxcollectiontime, collectionTime, resId, 2630);

							stmtForDBStmts.setInt(1, resId);
							stmtForDBStmts.setDouble(2, inserts);
							// Rates are truncated to whole numbers by intValue before being bound,
							// and -1 marks a rate that could not be computed. Columns alternate
							// total and rate for inserts, deletes, selects and updates, followed
							// by the collection time.
							stmtForDBStmts.setDouble(3, new Double(insert_rate).intValue());
							stmtForDBStmts.setDouble(4, deletes);
							stmtForDBStmts.setDouble(5, new Double(delete_rate).intValue());
							stmtForDBStmts.setDouble(6, selects);
							stmtForDBStmts.setDouble(7, new Double(select_rate).intValue());
							stmtForDBStmts.setDouble(8, updates);
							stmtForDBStmts.setDouble(9, new Double(update_rate).intValue());
							stmtForDBStmts.setDouble(10, collectionTime);
							stmtForDBStmts.addBatch();
							
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						try
						{
							if(DBMap != null && DBMap.size()>0)
							{													
							
								String prepareSqlStringForTableSpace = "INSERT INTO AM_DB2_TABLESPACESTATS VALUES (?,?,?,?,?)";
								// A fresh tablespace statement is prepared for each database, then
								// executed and closed within this step. The finally closes it
								// again through closeStatementQuietly, and JDBC treats a second
								// close of a Statement as having no effect.
								PreparedStatement stmtForTableSpace = AMConnectionPool.getInstance().getConnection().prepareStatement(prepareSqlStringForTableSpace);
								try
								{
							
								// The singleton set holds only the current database id, so the
								// loop body runs exactly once per database.
								Set s = Collections.singleton(resId+"");
								Iterator iter = s.iterator();								
								
								// Each pass walks only the current database. It opens a new
								// connection for it through getTableSpaceDetails.
								while(iter.hasNext())
								{
									dbsize = 0;
									String dbid = (String)iter.next();
									String dbname = (String)DBMap.get(dbid);

									String urlforeachdb = "jdbc:db2://"+hostName+":"+port+"/"+ dbname +"";									
									dbConProp.setProperty("url",urlforeachdb);
									getTableSpaceDetails(dbid,dbConProp,stmtForTableSpace,collectionTime);									
									// Parameter 15 takes the size of the current database.
									// Parameters 1 to 14 were bound earlier for the current
									// database.
									stmtForDbStatus.setLong(15, dbsize);
								}
								// The status row is batched only after parameter 15 is bound. The
								// same dbsize value then drives threshold 2631 for this database.
								stmtForDbStatus.addBatch();
								apply.applyThreshold(resId, 2631, dbsize, collectionTime);
								
								// Writes the tablespace rows that getTableSpaceDetails batched for
								// this database.
								stmtForTableSpace.executeBatch();
								stmtForTableSpace.clearBatch();
								stmtForTableSpace.close();
								}
								finally
								{
									closeStatementQuietly(stmtForTableSpace);
								}
							}
								
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						// RCA for 2610 runs last for each database, after every threshold for it
						// in this poll has been applied.
						new AMRCAnalyser().applyRCA(resId, 2610,collectionTime);			        							
					}

					// Runs after all databases have been processed: details updates first, then
					// status, buffer pool and row statistics.
					stmtForDbDetails.executeBatch();					
					stmtForDbStatus.executeBatch();
					stmtForBufferPool.executeBatch();
					stmtForDBStmts.executeBatch();
										
					stmtForDbDetails.clearBatch();
					stmtForDbStatus.clearBatch();
					stmtForBufferPool.clearBatch();
					stmtForDBStmts.clearBatch();
					
					stmtForDbDetails.close();
					stmtForDbStatus.close();
					stmtForBufferPool.close();
					stmtForDBStmts.close();
					
				}
				catch(Exception e)
				{
					AMLog.debug("DB2 : Problem in DB2 Database while getting the adding details about database for DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
					// On any failure in this block all four prepared statements are closed
					// quietly, and null ones are skipped.
					closeStatementQuietly(stmtForDbDetails);
					closeStatementQuietly(stmtForDbStatus);
					closeStatementQuietly(stmtForBufferPool);
					closeStatementQuietly(stmtForDBStmts);
					e.printStackTrace();		
				}
			}
			catch(Exception e)
			{
				AMLog.debug("DB2 : Problem in DB2 Database while inserting the collected values into the DB for the DB2 server version "+ dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(insertstmt != null)
					{
						insertstmt.close();
					}
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}			
			// Runs after every successful connect, even if some snapshot queries or writes failed,
			// and records 1 for 2600. The success message is written only when applyThreshold
			// returns 5.
			int avail = apply.applyThreshold(obj.getresourceID(), 2600, 1, collectionTime);
			if(avail == 5)
			{
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Data Collection Sucessful");
				Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.success", collectionTime, nextpoll, -1, collectionTime);
			}


			// 2602 receives the connect time only when the connect call returned.
			if(connectiontime != -1)
			{
				apply.applyThreshold(obj.getresourceID(), 2602, connectiontime, collectionTime);
			}
					
			// Health comes from RCA on 2601 after availability and connect time have been applied,
			// and is stored with availability 1.
			int health = new AMRCAnalyser().applyRCA(obj.getresourceID(), 2601,collectionTime);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1, health, connectiontime, collectionTime);	


			long dcEndTime = System.currentTimeMillis(); 
			AMLog.debug("DB2 : DataCollection for DB2 server running in " + hostName + " - port " + port +" - version "+ dbm.getProperty("VERSION")+" using JDBC driver version "+dbm.getProperty("DRIVERVERSION")+" and using the database "+dbName+" started @ "+FormatUtil.formatDT(collectionTime+"")+" completed @ "+FormatUtil.formatDT(dcEndTime+"")+" and took "+(dcEndTime-collectionTime)+" ms");
				
			// applnData is still null here. Collected values reach the rest of the system through
			// the tables and threshold calls, not through this return value.
			return applnData;
		}
		else
		{
			// Closing the Connection.
			try
			{
				stmt.close();
				con.close();
			}
			catch( Exception e)
			{
				AMLog.debug("DB2 : Problem while closing the connection and statement for DB2 Database for DB2 server while using the url: "+url+" and user as "+userName +" due to "+e.getMessage());
				e.printStackTrace();
			}
			// Records availability 1 and health 5 with the measured connect time, together with
			// the open-failure error texts.
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1, 5, connectiontime, collectionTime);
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Unable to open a connection to DB2 Server");
			Constants.updateErrors(obj.getresourceID(), "error", "am.unabletoopenorconnect.db2", collectionTime, nextpoll, -1, collectionTime);
		}
		// Reached only after the else branch; every other path has already returned.
		return null;
	}
	/**
	 * adds resource id 
	 * @param moname
	 * @param type
	 * @param displayname
	 * @param dependantid
	 * @return resource id
	 */
	public int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid)
	{
		// Creates a new managed object without first looking for an existing one; the caller calls
		// it only for database names absent from temp1. After creation it adds attribute
		// dependencies for the new id, maps it as a child of dependantid, and adds dependent
		// attributes between parent and child, in that order.
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		// Stays -1 if create throws. Because id is read right after create, a failure in a later
		// step still returns the new id, with the remaining links not made.
		int id = -1;
		try
		{
			AMConnectionPool.getInstance();
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();

			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(moname);
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			ammo.setDESCRIPTION("Database for DB2 Server is added");
			dao.create(ammo);
			id = ammo.getRESOURCEID();
			attributesAdder.addInterDependentAttributes(id);
			DBUtil.insertParentChildMapper(dependantid, id);
			attributesAdder.addDependentAttributes(dependantid, id);
		}
		catch(Exception e)
		{
			AMLog.debug("DB2 : Problem in DB2 Database while inserting new resource ids for the database "+displayname+" in DB2 due to "+e.getMessage());
			e.printStackTrace();
		}
		return id;
	}
	/**
	 * adds table space id 
	 * @param moname
	 * @param type
	 * @param displayname
	 * @param dependantid
	 * @return resource id
	 */	
	public int CheckandinsertAMMO_TableSpace(String moname,String type,String displayname,int dependantid)
	{
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		// Looks for an existing DB2-tablespace child of dependantid with the same resource name.
		// Single quotes in the name are doubled because it is concatenated into a SQL literal.
		String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+dependantid+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME='" + (moname == null ? null : moname.replace("'", "''"))+"' and AM_ManagedObject.TYPE='DB2-tablespace'";
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.getInstance().executeQueryStmt(query);
			// Only when no match exists is a new managed object created, registered and linked, in
			// the same order as in CheckandinsertAMMO.
			if(!set.next())
			{

			AMConnectionPool.getInstance();
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();

			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(moname);
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			ammo.setDESCRIPTION("TableSpace for DB2 Server is added");
			dao.create(ammo);
			id = ammo.getRESOURCEID();
			attributesAdder.addInterDependentAttributes(id);
			DBUtil.insertParentChildMapper(dependantid, id);
			attributesAdder.addDependentAttributes(dependantid, id);
			}
			else
			{
				// Takes column 1 of the join as the tablespace's resource id, which relies on the
				// join listing AM_ManagedObject columns first.
				id = set.getInt(1);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("DB2 : Problem in DB2 TableSpace while inserting new resource ids for the database "+displayname+" in DB2 due to "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
		  // The result set is closed through the pool helper in every case, including when the
		  // lookup throws.
		  closeResultSet(set);
		}
		return id;
	}
	/**
	 * get table space details 
	 * @param resourceid
	 * @param dbConProp
	 * @param stmtForTableSpace
	 * @param collectionTime
	 */
	public void getTableSpaceDetails(String resourceid,Properties dbConProp,PreparedStatement stmtForTableSpace,long collectionTime)
	{
		Connection con = null;
		Statement stmt = null;
		Statement insertstmt = null;
		ResultSet rs = null;
		// dbsize is reset here as well as by the caller, so the total covers only the tablespaces
		// read in this call.
		dbsize = 0;
		AMThresholdApplier apply = new AMThresholdApplier();
		try
		{
			DBSocketConnection dbCon = new DBSocketConnection();
			// A failed connect is only printed. con stays null, nothing is batched, and dbsize
			// stays 0.
			con = dbCon.connect(dbConProp);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(con!=null)
		{
			try
			{
				stmt = con.createStatement();
				stmt.setQueryTimeout(600);
				// For each tablespace the query computes allocated megabytes as
				// total_pages*page_size/1024/1024, percent free as free over total pages times
				// 100, and free megabytes from free_pages the same way. Zero page counts yield 0
				// instead of dividing. For example, 25600 pages of 4096 bytes give 100 allocated.
				String variablequery = "select tablespace_name as \"TABLESPACE_NAME\", case (tablespace_type)   when 0 then 'DMS'   else 'SMS' end as \"Type\", case (tablespace_state) when 0 then 'Normal' else 'Other ' || char(tablespace_state) end as \"State\", case(total_pages) when 0 then 0 else int((total_pages*page_size)/1024/1024) end as \"ALLOCATED_SIZE\", case(total_pages) when 0 then 0 else smallint((float(free_pages) / float(total_pages))*100) end as \"PERCENT_FREE_SPACE\", case(free_pages) when 0 then 0 else int((free_pages*page_size) / 1024 / 1024) end as \"MEG_FREE_SPACE\" from SYSIBM.SYSDUMMY1,table(snapshot_tbs_cfg('',-1)) as sntable";
				rs = stmt.executeQuery(variablequery);					
			

				while(rs.next())
				{
				
					String tablespace_name = rs.getString("TABLESPACE_NAME");
					// Resolves each tablespace name to a child resource under the database id,
					// creating it on first sight. resourceid must parse as an integer, or the loop
					// stops at the first row.
					int tablespaceid = CheckandinsertAMMO_TableSpace(tablespace_name,"DB2-tablespace",tablespace_name,Integer.parseInt(resourceid));
					long allocatedsize = rs.getLong("ALLOCATED_SIZE");
					long percentfreespace = rs.getLong("PERCENT_FREE_SPACE");
					long freemegbytes = rs.getLong("MEG_FREE_SPACE");
					// Accumulates whole megabytes across tablespaces, so 100 and 250 give 350.
					dbsize = dbsize+allocatedsize;

					stmtForTableSpace.setInt(1, tablespaceid);
					stmtForTableSpace.setLong(2, allocatedsize);
					stmtForTableSpace.setLong(3, percentfreespace);
					stmtForTableSpace.setLong(4, freemegbytes);
					stmtForTableSpace.setLong(5, collectionTime);
					// Rows go into the caller's batch; the caller executes it after this method
					// returns.
					stmtForTableSpace.addBatch();
									
			        apply.applyThreshold(tablespaceid, 2625, percentfreespace, collectionTime);
			        apply.applyThreshold(tablespaceid, 2626, freemegbytes, collectionTime);
			        // RCA for 2624 runs after the two free-space thresholds for the same
			        // tablespace.
			        new AMRCAnalyser().applyRCA(tablespaceid, 2624,collectionTime);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// The result set, statement and connection of the per-database connection are
				// closed whether or not the loop failed.
				closeResultSet(rs);
				try
				{
					if(stmt != null) stmt.close();
					con.close();
				}
				catch( Exception e)
				{
					AMLog.debug("DB2 : Problem while closing the connection and statement for DB2 Database for DB2 server while getting table space details");
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * get the previous stats
	 * @param resid - resource id
	 * @param collectiontime - collection time
	 * @return HashMap where all the row table name values has been mapped
	 */
	private HashMap getPreviousStats(int resid, long collectiontime){
		// Returns an empty map when no row exists at that exact time or the query fails. Values
		// are kept as strings, and calculateRate parses them.
		HashMap toreturn = new HashMap();		
		ResultSet rs = null;		
		try{
			// Matches the exact stored COLLECTIONTIME. This works because one collectionTime is
			// written to every table in a poll, so the rows of the poll found through
			// AM_DB2CONNECTION_AGENTS carry the same timestamp.
			String statquery = "select RESOURCEID,ROWSINSERTED,ROWSDELETED,ROWSSELECTED,ROWSUPDATED from AM_DB2_ROWSTATS where RESOURCEID="+resid+" and COLLECTIONTIME="+collectiontime;
			rs = AMConnectionPool.getInstance().executeQueryStmt(statquery);
			if(rs.next()){
				toreturn.put("ROWS_INSERTED", rs.getString("ROWSINSERTED"));
				toreturn.put("ROWS_DELETED", rs.getString("ROWSDELETED"));
				toreturn.put("ROWS_SELECTED", rs.getString("ROWSSELECTED"));
				toreturn.put("ROWS_UPDATED", rs.getString("ROWSUPDATED"));
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}finally {
			closeResultSet(rs);
		}
		return toreturn;
	}
		
	/**
	 * calculates the per-second rate for a particular parameter and applies its threshold
	 * @param current
	 * @param previous
	 * @param maxcollectiontime
	 * @param collectiontime
	 * @param resourceid
	 * @param attributeid
	 * @return the rate, or -1 if it cannot be calculated
	 */
	private double calculateRate(double current, String previous, long maxcollectiontime, long collectiontime, int resourceid, int attributeid ){
		// Returns -1 when there is no usable previous value or when the counter went down.
		// Otherwise it returns the change per second and applies the threshold for attributeid.
		// For example, 1200 inserts now, 600 before and polls 300000 ms apart give 600/300 = 2.0.
		double rate = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
		try{
		  	long diff = collectiontime-maxcollectiontime;			
			double diffindouble = Double.parseDouble(diff+"");
			double old=-1;
			try{
				// A null or unparsable previous value leaves old at -1, which the check below
				// rejects.
				old = Double.parseDouble(previous);
			} catch(Exception e){ }
			// A stored value of exactly "null" is also rejected, as are negative previous counts.
			if(previous != null && (!previous.equalsIgnoreCase("null")) && old >= 0) {
				rate = (current-old) / (diffindouble / 1000);
				if (rate < 0){
					rate=-1;
				} else {
					apply.applyThreshold(resourceid, attributeid, rate, collectiontime);
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return rate;
	}
	
	/**
	 * Closes a statement if it is not null and prints any close error instead of throwing, so
	 * cleanup in catch and finally blocks does not replace the exception being handled.
	 */
	private void closeStatementQuietly(Statement st)
	{
		try
		{
			if(st != null)
			{
				st.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Passes a non-null result set to the pool's closeStatement, logging and printing any error
	 * instead of throwing.
	 */
	private void closeResultSet( ResultSet set ) 
	{
		try 
		{
			if( set != null ) 
			{
				AMConnectionPool.closeStatement(set);
			}			
		} 
		catch (Exception ex) 
		{
			AMLog.debug("DB2 : Exception in closing the ResultSet",ex);
			ex.printStackTrace();
		}		
	}
}
