package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the collection callback; alreadycollected belongs to one instance, while the three
 * static maps below are shared by every instance and every resource it polls.
 */
public class MySqlDataCollector implements ApplnDataCollectionInf
{
	public MySqlDataCollector(){
	}

	public void initialize(String xmlName) {
	}
	/**
	 * Boxed Integer resource IDs whose SHOW VARIABLES output this instance has already stored.
	 * Removals pass Integer.valueOf so that List.remove(Object) is chosen; a bare int would call
	 * remove by index instead.
	 */
	private ArrayList alreadycollected =new ArrayList();


	/**
	 * Resource name to the Long time of the last poll that reached the shared tail of
	 * getCollectedData. Its presence selects the rate-computing branch; unmanaged, maintenance and
	 * failure paths remove it so the next full poll takes the first-sample branch.
	 */
	static Hashtable conftable = new Hashtable();
	/**
	 * Resource name to the key_cache_block_size string read from SHOW VARIABLES, later parsed to
	 * turn a count of used key blocks into bytes.
	 */
	static Properties cacheblocksize = new Properties();
	/**
	 * Resource ID to the day-of-month string of the last database table scan, used only when the
	 * disable table asks for the scan once a day.
	 */
	static HashMap datacollectorCheck = new HashMap();
	



	//day() is used to get the current day of the month
	public  int day(Date dateObject)
	{
		int weekday;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateObject);
		// Field 5 is Calendar.DAY_OF_MONTH, so the result runs from 1 to 31 in the default time
		// zone. The caller compares it as a string with the value stored in datacollectorCheck, so
		// the scan reruns whenever the number changes, e.g. stored "14" and today 15.
		weekday = calendar.get(5);
		return weekday;
	}


	/**
	 * Returns null on the skip, light-check and most error paths, an empty array when the
	 * connection fails, and otherwise one ApplnData per collected group plus one per database
	 * found.
	 */
	public ApplnData[] getCollectedData(CollectData coldata)
	{
		long collectionTime=System.currentTimeMillis();
	        // The poll interval is in seconds and is scaled to milliseconds for the next-poll
	        // time, e.g. an interval of 300 gives collectionTime plus 300000.
	        long nextpoll= collectionTime + ((coldata.getPollInterval()) * (1000)) ;
		Connection connection = null;
		DBSocketConnection dbCon=new DBSocketConnection();
		Statement stmt = null;
		ResultSet rs = null;
		long connectiontime=-1;
		ApplnData[] applnData = null;
		Vector datavector = new Vector();
		// coldata must actually be a ResourceConfig; any other CollectData fails this cast with a
		// ClassCastException before anything is recorded.
		ResourceConfig resourceConfig = (ResourceConfig)coldata;
                //Unmanage check
                if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceConfig.getresourceID())))
                {
                    // Dropping the previous sample time means the first full poll after the
                    // resource returns takes the zero-rate branch instead of computing rates
                    // across the skipped period.
                    conftable.remove(resourceConfig.getResourceName());
                    Constants.updateErrors(resourceConfig.getresourceID(), "information", "am.datacollection.unmanaged",collectionTime,nextpoll,-1,collectionTime);
                    return null;
                }
                                                                                                                                                                        
                 //Maintenance check
                 if(DataCollectionControllerUtil.underMaintenance(resourceConfig.getresourceID(),115,collectionTime))
                 {
                     // Same reset as for an unmanaged resource, for the same reason.
                     conftable.remove(resourceConfig.getResourceName());
                     Constants.updateErrors(resourceConfig.getresourceID(), "information", "am.datacollection.maintenance",collectionTime,nextpoll,-1,collectionTime);
                     return null;
                 }
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties Mysqlperf = new Properties();
		Properties queryStats = new Properties();
		Properties dbConProp = new Properties();
		Properties replicationProperties = new Properties();

		//new Properties for Memory Health details...
		Properties Mysqlmemory = new Properties();

		String resourceName = resourceConfig.getHostName();
		int port = resourceConfig.getApplnDiscPort();
		int configured = resourceConfig.getDcStarted();
		
		// When full data collection is off, configured is forced to 1 below, so the light check
		// runs whatever getDcStarted returned.
		boolean isFullDCEnabled =  DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceConfig.getresourceID()));         // do full data collection
	        if(!isFullDCEnabled )
	        {
                    configured=1;
		    System.out.println("Is Full Data Collection is false for "+resourceName);
	        }
		else
		{
			System.out.println("Is Full Data Collection is true for "+resourceName);
		}
		// Light path: only checks that the host and port answer as MySQL, records the outcome and
		// response time, and returns without opening a JDBC session or producing samples.
		if(configured==1)
		{
			ResourceTypeIfc resTypeIfc = null;
			DiscoveryInfo discInfo =new DiscoveryInfo();
			discInfo.setTargetAddress(resourceName);
			discInfo.setPortNo(port);
			boolean result = false;
			long start = System.currentTimeMillis();
			try
			{
				// The discovery class is loaded by name; any failure to load or run it is printed
				// and leaves result false, so the resource is recorded as not responding.
				resTypeIfc = (ResourceTypeIfc) Class.forName("com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery").newInstance(); //No I18N
				result = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut); //Timeout
			}
			catch(Exception e){
				e.printStackTrace();
			}
			long end   = System.currentTimeMillis();
        		// Measured around checkResourceType whether it succeeded or not, but only used on
        		// success; the failure branch passes -1 instead.
        		long responsetime=end-start;
			if(result == true){
					apply.applyThreshold(resourceConfig.getresourceID(),115,1L,collectionTime);
					apply.applyThreshold(resourceConfig.getresourceID(),101,responsetime,collectionTime);
					new AMRCAnalyser().applyRCA(resourceConfig.getresourceID(),116,collectionTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceConfig.getresourceID(),1,5,responsetime,collectionTime);
			}else{
				apply.applyThreshold(resourceConfig.getresourceID(),115,0L,collectionTime);
				new AMRCAnalyser().applyRCA(resourceConfig.getresourceID(),116,collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceConfig.getresourceID(),0,1,-1L,collectionTime);
			}
			Constants.updateErrors(resourceConfig.getresourceID(), "information", "am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
        		// Both outcomes return null, so the framework stores no sample objects for this
        		// poll.
        		return null;
		}

			String driverName = "org.gjt.mm.mysql.Driver"; // No I18N
			String dbName = resourceConfig.getDatabaseName();
			String url = "jdbc:mysql://"+resourceName+":"+port+"/"+dbName+"?characterEncoding=UTF-8";
			dbConProp.setProperty("driverName", driverName); //No I18N
			dbConProp.setProperty("url", url); //No I18N
			dbConProp.setProperty("userName", resourceConfig.getUserName()); //No I18N

			// The literal string "NULL" marks an absent password and is sent as an empty one;
			// getPassword must not return a real null here or equals throws.
			if((resourceConfig.getPassword()).equals("NULL"))
			{
		 		dbConProp.put("passWord", ""); // No I18N
			}
			else
		  		dbConProp.put("passWord", resourceConfig.getPassword()); //No I18N

			try
			{
				long starttime=System.currentTimeMillis();
				// connectiontime covers only the connect call and stays -1 if it throws, which is
				// the value later passed to insertAvailandHealth on the failure path.
				connection = dbCon.connect(dbConProp);
				long endtime=System.currentTimeMillis();;
				connectiontime=endtime-starttime;
				Mysqlperf.setProperty("CONNECTIONTIME", String.valueOf(connectiontime));
			}
			catch (SQLException e)
			{
				String error = e.getMessage();
				String exception = e.getMessage();
				// Only the text before the first '*' is shown to users, e.g. "Access denied*trace"
				// becomes "Access denied"; with no '*' the whole message is kept.
				int i = (e.getMessage()).indexOf('*');
				if(i != -1){
				exception = error.substring(0,error.indexOf("*"));
				}else{
					exception = e.getMessage();
				}
				// The checks run in this order and the first matching substring wins; error is
				// replaced with an English sentence that is later passed through
				// FormatUtil.getString for the error update.
				if (error.indexOf("NoRouteToHostException")!=-1)
				{
					error = "The Machine is down.";
					Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.error.machine.down") + " <br>Error Message:<br> " + exception , collectionTime ,nextpoll , -1,collectionTime);
				}
				else if (error.indexOf("ConnectException")!=-1)
				{         
					error = "MySql Server is down.";
					Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.error.mysqlserver.down") + " <br>Error Message:<br> " + exception , collectionTime ,nextpoll , -1,collectionTime);
				}
				else if (error.indexOf("Unknown database")!=-1)
				{
					error = "The Database name given is wrong. Kindly reconfigure with correct values.";
					Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.mysql.databasename.wrong")  + " <br>Error Message:<br> " + exception , collectionTime ,nextpoll , -1,collectionTime);
				}
				else if (error.indexOf("Host") != -1 && error.indexOf("not allowed to") != -1)
				{
					error = "The MySQL Server is not accessible from the Applications Manager Server host.";
					Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.mysql.notaccessible")  + " <br>Error Message:<br> " + exception , collectionTime ,nextpoll , -1,collectionTime);
				}
				else
				{
					error = "Unable to connect to Mysql.";
					Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.unabletoconnect.mysql") + " <br>Error Message:<br> " + exception , collectionTime ,nextpoll , -1,collectionTime);
				}
				// The initial 1 is always overwritten by applyThreshold; the short error text is
				// only updated when that call returns 1.
				int availability = 1;
				availability = apply.applyThreshold(resourceConfig.getresourceID(),115,0L,collectionTime);
				if(availability==1)
				AMDataCollectionHandler.getInstance().updateError(resourceConfig.getresourceID(), FormatUtil.getString(error) + " <br>" + FormatUtil.getString("Error Message") + ":<br> "+exception);
				// Clearing all three caches makes the next successful poll reread server variables
				// and restart rates from a first sample.
				conftable.remove(resourceConfig.getResourceName());
				cacheblocksize.remove(resourceConfig.getResourceName());
				alreadycollected.remove(Integer.valueOf(resourceConfig.getresourceID()));
				// An empty array rather than null is returned on connection failure.
				applnData = new ApplnData[0];
				int health = new AMRCAnalyser().applyRCA(resourceConfig.getresourceID(),116,collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceConfig.getresourceID(),0,health,connectiontime,collectionTime);
				AMLog.fatal("MySQL               : Connection failed while trying to connect to MySQL" + " at " + resourceName + " running at port " + port + " with user name : "+resourceConfig.getUserName()+" (Database Name : " + dbName + " ) due to " + e.getMessage());
				e.printStackTrace();
				return applnData; 
			}
		if(connection!=null)
			{
				// The TABLEDATA setting drives the database scan: "onceaday" limits it to one poll
				// per day, "never" disables it, and anything else, including "true" or a missing
				// entry, scans every poll.
				Hashtable disableTable = EnterpriseUtil.getDisableTable();
				// "0" never equals a day number from 1 to 31, so unless the once-a-day check below
				// finds today already stored, the scan condition at the database section holds.
				String prevDate="0";
				String KeyName=null;
				String KeyValue=null;
				String TodayDate=Integer.toString(day(new Date()));
				boolean neverCollectData = false;
				int rawdatacleanuptime = AMAutomaticPortChanger.rawDataRetentionTime;
				String ChkToCollect= (String)disableTable.get("MYSQL-DB-server#TABLEDATA");
				if((ChkToCollect!=null) && (ChkToCollect.equals("onceaday")))
				{
					neverCollectData = false;
					System.out.println("<===============   MySql is trying to collect Database Table Information Once A Day ===========>" );
					KeyName=resourceConfig.getresourceID()+"";
					System.out.println("########  Resource ID key="+KeyName+"   Resource ID"+KeyValue);
					// The map is keyed by the boxed int resource ID, matching the put calls below.
					KeyValue=(String)datacollectorCheck.get(resourceConfig.getresourceID());
					if(KeyValue!=null )
					{
						System.out.println("##### Datacollection of tables except Database table is started in the polling #######");
						prevDate=KeyValue;
						// prevDate keeps the old day here, so a changed day both updates the map
						// and lets this poll scan; on the same day prevDate equals TodayDate and
						// the scan is skipped.
						if(!TodayDate.equals(prevDate))
						{
							datacollectorCheck.put(resourceConfig.getresourceID(), TodayDate);
						}
					}
					else
					{
						System.out.println("##### Datacollection of All the Tables including Database table is done once in a day #######");
						datacollectorCheck.put(resourceConfig.getresourceID(),  TodayDate);
					}
				}
				else if((ChkToCollect!=null) && (ChkToCollect.equals("never")))
				{
					neverCollectData=true;
				}
				else
				{
					neverCollectData = false;
					System.out.println("##### Datacollection of all the Tables is collecting normally at every interval #######");
				}

				// If this fails, stmt stays null, so the status query below throws and its handler
				// reports the error and returns null.
				try{
					stmt = connection.createStatement();
				}catch(Exception e){
					conftable.remove(resourceConfig.getResourceName());
					cacheblocksize.remove(resourceConfig.getResourceName());
					alreadycollected.remove(Integer.valueOf(resourceConfig.getresourceID()));
					AMLog.warning("MySQL : Problem in creating the Statement");
				}

				/* ================ PERFORMANCE ================= */
				try
				{
					// The three query cache counters start at -1 so the memory properties always
					// hold them even when the server reports no such rows; -1 later means no query
					// cache data.
					String  statusquery   = "SHOW /*!50002 GLOBAL */ STATUS";  // No I18N	
					Mysqlmemory.setProperty("QCACHEHITS","-1"); // No I18N
					Mysqlmemory.setProperty("QCACHEINSERTS","-1"); //  No I18N
					Mysqlmemory.setProperty("QCACHENOTCACHED","-1"); // No I18N
					rs = stmt.executeQuery( statusquery );
					// Each status row is compared against every wanted name and copied into the
					// group it feeds: performance and tuning counters, memory counters, the four
					// Com_ counters for query statistics, and Slave_running as text for
					// replication.
					while(rs.next())
					{
						if ( rs.getString("Variable_name").equals("Questions") )   // No I18N
						Mysqlperf.setProperty("TOTALREQUESTS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Bytes_received") ) // No I18N
						Mysqlperf.setProperty("TOTALBYTESRECEIVED", String.valueOf(rs.getLong("Value")) ); 
						if ( rs.getString("Variable_name").equals("Bytes_sent") ) // No I18N
						Mysqlperf.setProperty("TOTALBYTESSEND", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Threads_connected") ) // No I18N
						Mysqlperf.setProperty("OPENCONNECTIONS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Aborted_connects") ) // No I18N
						Mysqlperf.setProperty("TOTALABORTEDCONNECTIONS", String.valueOf(rs.getLong("Value")) ); 
						if ( rs.getString("Variable_name").equals("Aborted_clients") ) // No I18N
						Mysqlperf.setProperty("TOTALABORTEDCLIENTS", String.valueOf(rs.getLong("Value")) ); 
						if ( rs.getString("Variable_name").equals("Threads_running") ) // No I18N
						Mysqlperf.setProperty("THREADSUSED", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Threads_cached") ) // No I18N
						Mysqlperf.setProperty("THREADSINCACHE", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Table_locks_immediate") ) // No I18N
						Mysqlperf.setProperty("TOTALIMMEDIATELOCKS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Table_locks_waited") ) // No I18N
						Mysqlperf.setProperty("TOTALLOCKSWAIT", String.valueOf(rs.getLong("Value")) ); 
						if ( rs.getString("Variable_name").equals("Key_reads") ) // No I18N
						Mysqlmemory.setProperty("KEYREADS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Key_read_requests") ) // No I18N
						Mysqlmemory.setProperty("KEYREADREQUESTS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Key_blocks_used") ) // No I18N
						Mysqlmemory.setProperty("KEYBLOCKSUSED", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Qcache_hits") ) // No I18N
						Mysqlmemory.setProperty("QCACHEHITS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Qcache_inserts") ) // No I18N
						Mysqlmemory.setProperty("QCACHEINSERTS", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Qcache_not_cached") ) // No I18N
						Mysqlmemory.setProperty("QCACHENOTCACHED", String.valueOf(rs.getLong("Value")) );
						if ( rs.getString("Variable_name").equals("Com_delete") )  // No I18N
						queryStats.setProperty("ROWS_DELETED", String.valueOf(rs.getLong("Value"))); // No I18N
						if ( rs.getString("Variable_name").equals("Com_insert") ) // No I18N
						queryStats.setProperty("ROWS_INSERTED", String.valueOf(rs.getLong("Value"))); // No I18N
						if ( rs.getString("Variable_name").equals("Com_select") ) // No I18N
						queryStats.setProperty("ROWS_SELECTED", String.valueOf(rs.getLong("Value"))); // No I18N
						if ( rs.getString("Variable_name").equals("Com_update") ) // No I18N
						queryStats.setProperty("ROWS_UPDATED", String.valueOf(rs.getLong("Value"))); // No I18N
						if ( rs.getString("Variable_name").equals("Slave_running")) // No I18N
						replicationProperties.setProperty("SLAVE_STATUS", rs.getString("Value")); // No I18N
					}
					rs.close();
				}
				catch(Exception e)
				{
					AMDataCollectionHandler.getInstance().updateError(resourceConfig.getresourceID(),"Problem in collecting the data for the Status of the MySql Server" );
					Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.mysqldc.status.problem")+"<br>Error Message:<br>"+e.getMessage(), collectionTime ,nextpoll , -1,collectionTime);
					AMLog.debug("MySQL : Problem in collecting the data for the Status of the MySql Server for MySQL"+" at " + resourceName + " running at port " + port +" due to "+e.getMessage());
					e.printStackTrace();
					// Any failure reading status ends the poll with null after closing the
					// statement and connection, so no partial samples are returned.
					try{
							rs.close();
					}catch(Exception ex){ rs=null; }
					closeConnection(stmt, connection);
					return null;
				}
				// Server variables are read and stored once per resource by this instance; the ID
				// is added only after the insert succeeds, so a failure retries on the next poll.
				if(!alreadycollected.contains(resourceConfig.getresourceID()))
				{
					try{
						AMLog.debug("=========================The Datacollection for all Tables except Database table is started===========================");
                        String variablequery="show variables"; //No I18N
                        Properties mysqldetails = new Properties();
				        HashMap confdetails = new HashMap();
                        rs=stmt.executeQuery(variablequery);
				        while(rs.next())
				        {
                            // Every variable goes into confdetails for storage, and
                            // key_cache_block_size is also kept aside for the key buffer
                            // calculation.
                            if(rs.getString("Variable_name").equals("key_cache_block_size"))  //No I18N
                                mysqldetails.setProperty("KEYCACHEBLOCKSIZE",rs.getString("Value")); //No I18N
						    confdetails.put(rs.getString("Variable_name"),rs.getString("Value"));
				        }
                        rs.close();
				        DBUtil.insertConfigurationDetails(confdetails,resourceConfig.getresourceID(),collectionTime,true);
                        alreadycollected.add(resourceConfig.getresourceID());
                        cacheblocksize.setProperty(resourceConfig.getResourceName(),mysqldetails.getProperty("KEYCACHEBLOCKSIZE")); //No I18N
                    }catch(Exception e)
					{
                        AMDataCollectionHandler.getInstance().updateError(resourceConfig.getresourceID(),FormatUtil.getString("am.mysqldc.problem"));
                        Constants.updateErrors(resourceConfig.getresourceID(), "error",FormatUtil.getString("am.mysqldc.problem")  + "<br>" + FormatUtil.getString("Error Message") + "<br>" + e.getMessage(), collectionTime ,nextpoll , -1,collectionTime);
						AMLog.debug("MySQL       : Problem in collecting the data for MYSQL Details for MySQL"+" at " + resourceName + " running at port " + port +" due to " +  e.getMessage());
						e.printStackTrace();
						try{
							rs.close();
						}catch(Exception ex){ rs=null; }
						closeConnection(stmt, connection);
						return null;
					}
				}
			// Runs when the day changed or no once-a-day check applies, and the scan is not set to
			// never, e.g. stored day "14" with today 15 under onceaday scans and stores "15".
			if(!TodayDate.equals(prevDate) && neverCollectData != true)
			{
				System.out.println("=========================The Datacollection for Database table is started===========================" );
				try{
						String databasequery="show databases"; //No I18N 
						ResultSet databases = stmt.executeQuery(databasequery);
						// All database names are read into a list first because each later
						// executeQuery on the same Statement closes the ResultSet it returned
						// before.
						Vector dbNames=new Vector(); //To store all the DataBase names
						// Getting all the DataBase names
						while(databases.next())
						{
							String dbname = databases.getString("Database"); // No I18N
							dbNames.add(dbname);
						}
						databases.close();

						// Getting all the Resource ID and DisplayName of the Resource only for DataBases
						Hashtable ids=new Hashtable();
						ResultSet rs1=null;
						// Known child databases are found by a RESOURCENAME ending with the
						// server's resource name, matching names built as database name, hyphen,
						// server resource name; the map is keyed by display name, which holds the
						// plain database name.
						String checkquery="select RESOURCEID,DISPLAYNAME from AM_ManagedObject where AM_ManagedObject.RESOURCENAME like '%"+resourceConfig.getResourceName()+"' and AM_ManagedObject.TYPE='DataBase'";
						AMConnectionPool cp = AMConnectionPool.getInstance();
						rs1 = AMConnectionPool.executeQueryStmt(checkquery);
						while(rs1.next())
						{
								ids.put(rs1.getString("DISPLAYNAME"),rs1.getString("RESOURCEID")); //No I18N
						}
						if(rs1!=null)cp.closeStatement(rs1);
						for(int i=0;i<dbNames.size();i++)
						{
      							// Each database has its own try, so one failing SHOW TABLE STATUS
      							// is logged and the loop moves on to the next name.
      							try
      							{
								ResultSet dbresult= null;
                        			 		// The name is wrapped in backquotes so database names
                        			 		// with characters that are not valid in a bare
                        			 		// identifier still form a valid statement.
                        			 		String dbsizequery="show table status from `"+(String)dbNames.get(i)+"`"; //No I18N
				 				dbresult=stmt.executeQuery(dbsizequery);
                         				long dbsize = 0;
                         				int nooftables=0;
				 				// One row comes back per table, so the row count is the table
				 				// count; only Data_length is summed, so index space is not part of
				 				// DBSIZE.
				 				while(dbresult.next())
				 				{
				    					nooftables++;
                             						dbsize = dbsize+ dbresult.getLong("Data_length");
				 				}
                         				dbresult.close();
				 				Properties dbproperties =new Properties();
	 			 				dbproperties.setProperty("NOOFTABLES",String.valueOf(nooftables)); //No I18N
                         				dbproperties.setProperty("DBSIZE",String.valueOf(dbsize)); //No I18N
	 			 				dbproperties.setProperty("DBNAME",(String)dbNames.get(i)); //No I18N
				 				int dbresourceid=-1;
 							 	// check whether the db is already present in AM_ManagedObject table or not. If present just take the RESOURCEID otherwise insert the entry in AM_ManagedObject table
 							 	if(ids.containsKey((String)dbNames.get(i)))
 							 	{
   									dbresourceid=Integer.parseInt((String)ids.get((String)dbNames.get(i)));
                         					}
 							 	else
 							 	{
	   								dbresourceid=CheckandinsertAMMO((String)dbNames.get(i)+"-"+resourceConfig.getResourceName(),"DataBase",(String)dbNames.get(i),resourceConfig.getresourceID()); // No I18N
                                                                }
 							 	if(dbresourceid!=-1)
 							 	{
									 MySqlDBTuning db=new MySqlDBTuning();
                                                        		// DBSIZE is in bytes and is divided by 1024*1024 for
                                                        		// the threshold, e.g. 5242880 bytes gives 5.0.
                                                        		apply.applyThreshold(dbresourceid,111,Double.parseDouble(dbproperties.getProperty("DBSIZE"))/(1024*1024),collectionTime);
									 apply.applyThreshold(dbresourceid,112,Long.parseLong(dbproperties.getProperty("NOOFTABLES")),collectionTime);
									 db.setresourceID(dbresourceid);
									 db.setcollectionTime(collectionTime);
									 db.setProperties(dbproperties);
									 datavector.add(db);
                                                                                                                                                                              
 							 	}
      	  						}
	  						catch(Exception e)
	  						{
	  							AMLog.debug("MySQL: Error in getting the DB Size for MySQL"+" at " + resourceName + " running at port " + port +" due to " +  e.getMessage());
	  						}
	                                	}
			// The cleanup interval for the tuning table is set only when a scan ran: 48 for the
			// "true" setting, else the raw data retention time, or 3 when that time is -1.
			if((ChkToCollect!=null)&&(ChkToCollect.equals("true")))
			{
               			try{
               					AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval='48' where tablename='AM_MYSQLDBTUNING'");
           				}catch (Exception ex) { ex.printStackTrace(); }
           		}
			else {
				try
				{
					if(rawdatacleanuptime!=-1) { 
						AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval="+rawdatacleanuptime+" where tablename='AM_MYSQLDBTUNING'");
					}
					else AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval='3' where tablename='AM_MYSQLDBTUNING'");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
                                   	
			}
	       	}catch(Exception e){
                      	// A failure outside the per-database tries ends the poll with null,
                      	// discarding the status values already read.
                      	AMDataCollectionHandler.getInstance().updateError(resourceConfig.getresourceID(),"Error in Database");
                     	Constants.updateErrors(resourceConfig.getresourceID(), "error", FormatUtil.getString("am.mysql.db.error")  + "<br>Error Message:<br>" + e.getMessage() , collectionTime ,nextpoll , -1, collectionTime);
                      	AMLog.debug("MySQL: Error in Database for MySQL" + " at " + resourceName + " running at port " + port + " due to " + e.getMessage());
								e.printStackTrace();
								closeConnection(stmt, connection);
								return null;
							}
			}			
					
				// Replication details	
				String slaveStatus = replicationProperties.getProperty("SLAVE_STATUS"); // No I18N
				// Both calls run before the connection is closed because insertReplicationDetails
				// issues SHOW SLAVE STATUS on it.
				insertReplicationDetails(String.valueOf(resourceConfig.getresourceID()), slaveStatus, connection, collectionTime); 
				insertMysqlQueryStats(resourceConfig.getresourceID(), queryStats, collectionTime);
				// Closing the connection
				try
				{
					stmt.close();
					connection.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Starting the data collection
				if(!Mysqlperf.isEmpty() && !Mysqlmemory.isEmpty() ) // BCoz server-performance and mysqlmemory are combined with the query
				{
					// No previous sample time for this resource: rates and differences are
					// published as 0 while the raw totals are still stored for the next poll to
					// compare against.
					if(!conftable.containsKey(resourceConfig.getResourceName()))
					{
						// No previous sample yet, so rates and differences are reported as 0
						try{
							// ****Performance data ****
							if(Mysqlperf.containsKey("CONNECTIONTIME"))
							{
								MySqlServerPerformance perf = new MySqlServerPerformance();
								Mysqlperf.setProperty("REQUESTRATE",String.valueOf(0));
								Mysqlperf.setProperty("BYTESRECEIVEDRATE",String.valueOf(0));
								Mysqlperf.setProperty("BYTESSENDRATE",String.valueOf(0));

								// Connection time is the only absolute performance value;
								// attributes 102 to 104 get 0 because no earlier totals exist yet.
								apply.applyThreshold(resourceConfig.getresourceID(),101,Long.parseLong(Mysqlperf.getProperty("CONNECTIONTIME")),collectionTime); //applying threshold for connectiontime
								apply.applyThreshold(resourceConfig.getresourceID(),102, 0L, collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(),103, 0L,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(),104, 0L, collectionTime); 
								perf.setProperties(Mysqlperf);
								perf.setcollectionTime(collectionTime);
								perf.setresourceID(resourceConfig.getresourceID());
								datavector.add(perf);
							}
							
							//Server Tuning
							if(Mysqlperf.containsKey("OPENCONNECTIONS")) // tuning parameter data is included in this.
							{
								MySqlServerTuning tuning = new MySqlServerTuning();

								Mysqlperf.setProperty("ABORTEDCONNECTIONS",String.valueOf(0));
								Mysqlperf.setProperty("ABORTEDCLIENTS",String.valueOf(0));
							
								// A missing THREADSUSED or THREADSINCACHE makes parseLong throw,
								// which the catch below logs and which leaves out this and the
								// later groups for this poll.
								apply.applyThreshold(resourceConfig.getresourceID(), 105, Long.parseLong(Mysqlperf.getProperty("OPENCONNECTIONS")),collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 106, 0L,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 107, 0L,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 108, Long.parseLong(Mysqlperf.getProperty("THREADSUSED")),collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 109, Long.parseLong(Mysqlperf.getProperty("THREADSINCACHE")),collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 110, 0L,collectionTime);
                                                                                                                                                          
                                                          
								tuning.setProperties(Mysqlperf);
								tuning.setcollectionTime(collectionTime);
								tuning.setresourceID(resourceConfig.getresourceID());
								datavector.add(tuning);
							}

							//Table Lock Information
							if(Mysqlperf.containsKey("TOTALIMMEDIATELOCKS"))
							{
								MySqlTableLock dbtuning = new MySqlTableLock();

								Mysqlperf.setProperty("IMMEDIATELOCKS",String.valueOf(0));
								Mysqlperf.setProperty("LOCKSWAIT",String.valueOf(0));
							
								apply.applyThreshold(resourceConfig.getresourceID(), 113, 0L,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 114, 0L,collectionTime); 
							
								dbtuning.setProperties(Mysqlperf);
								dbtuning.setcollectionTime(collectionTime);
								dbtuning.setresourceID(resourceConfig.getresourceID());
								datavector.add(dbtuning);
							}
							//Starts Memory health information

							if(Mysqlmemory.containsKey("KEYREADS"))
							{
														
								MySqlMemoryHealth memory = new MySqlMemoryHealth();

								Mysqlmemory.setProperty("KEYHITRATE",String.valueOf(0));
								Mysqlmemory.setProperty("KEYBUFFERUSED",String.valueOf(0));
								Mysqlmemory.setProperty("QUERYCACHEHITRATE",String.valueOf(0));

								apply.applyThreshold(resourceConfig.getresourceID(), 118,0L,collectionTime);//applying threshold
								apply.applyThreshold(resourceConfig.getresourceID(), 119,0L,collectionTime);//applying threshold
								apply.applyThreshold(resourceConfig.getresourceID(), 120,0L,collectionTime);//applying threshold
											                
							    memory.setProperties(Mysqlmemory);
							    memory.setcollectionTime(collectionTime);
							    memory.setresourceID(resourceConfig.getresourceID());
								datavector.add(memory);
							}
						} catch(Exception e){
							AMLog.debug("MySQL : Error in first time data collection for the MySql Server for MySQL"+" at " + resourceName + " running at port " + port +" due to "+e.getMessage());
							e.printStackTrace();
						}
					}
					else
					{
						try{
							// The Long put at the end of the previous poll; rates are computed
							// against the stored values from exactly that time.
							long oldcollectiontime = ((Long)conftable.get(resourceConfig.getResourceName())).longValue();
							Properties oldprops = AMDataCollectionHandler.getInstance().getMySqlPreviousData(resourceConfig.getresourceID(),oldcollectiontime);
							// Elapsed seconds, truncated, e.g. collectionTime 1000000 and old time
							// 700500 give 299.
							long timediff = (collectionTime - oldcollectiontime)/(1000);
	
							// ****Performance data ****
							if(Mysqlperf.containsKey("CONNECTIONTIME"))
							{
								MySqlServerPerformance perf = new MySqlServerPerformance();
								// e.g. TOTALREQUESTS 10000 before and 13000 now over 300 seconds
								// gives 10 per second; a counter that fell, as after a server
								// restart, gives 0.
								long requestrate = calculateRate(timediff,Long.parseLong(oldprops.getProperty("TOTALREQUESTS")),Long.parseLong(Mysqlperf.getProperty("TOTALREQUESTS"))); 
								long receivedrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALBYTESRECEIVED")),Long.parseLong(Mysqlperf.getProperty("TOTALBYTESRECEIVED"))); 
								long sendrate = calculateRate(timediff,Long.parseLong(oldprops.getProperty("TOTALBYTESSEND")),Long.parseLong(Mysqlperf.getProperty("TOTALBYTESSEND"))); 
	
								apply.applyThreshold(resourceConfig.getresourceID(),101,Long.parseLong(Mysqlperf.getProperty("CONNECTIONTIME")),collectionTime); //applying threshold for connectiontime
								apply.applyThreshold(resourceConfig.getresourceID(),102, requestrate, collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(),103, receivedrate,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(),104, sendrate, collectionTime); 

								Mysqlperf.setProperty("REQUESTRATE",String.valueOf(requestrate));
								Mysqlperf.setProperty("BYTESRECEIVEDRATE",String.valueOf(receivedrate));
								Mysqlperf.setProperty("BYTESSENDRATE",String.valueOf(sendrate));
						
								perf.setProperties(Mysqlperf);
								perf.setcollectionTime(collectionTime);
								perf.setresourceID(resourceConfig.getresourceID());
								datavector.add(perf);
							}
							
							//Server Tuning
							if(Mysqlperf.containsKey("OPENCONNECTIONS")) // tuning parameter data is included in this.
							{
								MySqlServerTuning tuning = new MySqlServerTuning();
								// Aborted counts are differences per poll, not rates; a counter
								// that fell yields 0 rather than a negative value.
								long abortcon = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCONNECTIONS")), Long.parseLong(Mysqlperf.getProperty("TOTALABORTEDCONNECTIONS"))); 
								long abortclient = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCLIENTS")), Long.parseLong(Mysqlperf.getProperty("TOTALABORTEDCLIENTS"))); 

								apply.applyThreshold(resourceConfig.getresourceID(), 105, Long.parseLong(Mysqlperf.getProperty("OPENCONNECTIONS")),collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 106, abortcon,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 107, abortclient,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 108, Long.parseLong(Mysqlperf.getProperty("THREADSUSED")),collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 109, Long.parseLong(Mysqlperf.getProperty("THREADSINCACHE")),collectionTime); 
		
								Mysqlperf.setProperty("ABORTEDCONNECTIONS",String.valueOf(abortcon));
								Mysqlperf.setProperty("ABORTEDCLIENTS",String.valueOf(abortclient));
							
								tuning.setProperties(Mysqlperf);
								tuning.setcollectionTime(collectionTime);
								tuning.setresourceID(resourceConfig.getresourceID());
								datavector.add(tuning);
							}
							//Table Lock Information
							if(Mysqlperf.containsKey("TOTALIMMEDIATELOCKS"))
							{
								MySqlTableLock dbtuning = new MySqlTableLock();
								long immelocks= calculateDiff(Long.parseLong(oldprops.getProperty("TOTALIMMEDIATELOCKS")), Long.parseLong(Mysqlperf.getProperty("TOTALIMMEDIATELOCKS"))); 
								long waitlocks = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALLOCKSWAIT")), Long.parseLong(Mysqlperf.getProperty("TOTALLOCKSWAIT"))); 

								apply.applyThreshold(resourceConfig.getresourceID(), 113, immelocks,collectionTime); 
								apply.applyThreshold(resourceConfig.getresourceID(), 114, waitlocks,collectionTime); 

								Mysqlperf.setProperty("IMMEDIATELOCKS",String.valueOf(immelocks));
								Mysqlperf.setProperty("LOCKSWAIT",String.valueOf(waitlocks));
							
								dbtuning.setProperties(Mysqlperf);
								dbtuning.setcollectionTime(collectionTime);
								dbtuning.setresourceID(resourceConfig.getresourceID());
								datavector.add(dbtuning);
							}


							//Starts Memory health information

							if(Mysqlmemory.containsKey("KEYREADS"))
							{
														
								MySqlMemoryHealth memory = new MySqlMemoryHealth();

								//Calculating the Key Hitrate
								long querycachehitrate = -1;
								// Throws if no block size is cached for this resource name; the
								// catch below then drops the remaining groups for this poll.
								long keycacheblocksize = Long.parseLong(cacheblocksize.getProperty(resourceConfig.getResourceName()));
								// Percentage of key read requests served without a disk read over
								// the interval, computed from the change in both counters.
								long keyhitrate = calculateKeyHitrate(Long.parseLong(oldprops.getProperty("KEYREADS")),Long.parseLong(Mysqlmemory.getProperty("KEYREADS")),Long.parseLong(oldprops.getProperty("KEYREADREQUESTS")),Long.parseLong(Mysqlmemory.getProperty("KEYREADREQUESTS")));
								Mysqlmemory.setProperty("KEYHITRATE",String.valueOf(keyhitrate));
								
								//Calculating the key_buffer_used
								
								long keybufferused = Long.parseLong(Mysqlmemory.getProperty("KEYBLOCKSUSED"))*keycacheblocksize;
								// keybufferused is used blocks times block size, e.g. 2000 blocks
								// of 1024 bytes gives 2048000 bytes.
								Mysqlmemory.setProperty("KEYBUFFERUSED",String.valueOf(keybufferused));

								//Calculating the Query_cache_hitrate
								if((Long.parseLong(Mysqlmemory.getProperty("QCACHEHITS"))!=-1) || (Long.parseLong(Mysqlmemory.getProperty("QCACHEINSERTS"))!=-1) || (Long.parseLong(Mysqlmemory.getProperty("QCACHENOTCACHED"))!=-1))
								{
									querycachehitrate =  calculateQueryHitrate(Long.parseLong(oldprops.getProperty("QCACHEHITS")),Long.parseLong(Mysqlmemory.getProperty("QCACHEHITS")),Long.parseLong(oldprops.getProperty("QCACHEINSERTS")),Long.parseLong(Mysqlmemory.getProperty("QCACHEINSERTS")),Long.parseLong(oldprops.getProperty("QCACHENOTCACHED")),Long.parseLong(Mysqlmemory.getProperty("QCACHENOTCACHED")));
								}
								Mysqlmemory.setProperty("QUERYCACHEHITRATE",String.valueOf(querycachehitrate));

								apply.applyThreshold(resourceConfig.getresourceID(), 118,keyhitrate,collectionTime);//applying threshold
								apply.applyThreshold(resourceConfig.getresourceID(), 119,keybufferused,collectionTime);//applying threshold
								apply.applyThreshold(resourceConfig.getresourceID(), 120,querycachehitrate,collectionTime);//applying threshold
											                
							    memory.setProperties(Mysqlmemory);
							    memory.setcollectionTime(collectionTime);
							    memory.setresourceID(resourceConfig.getresourceID());
								datavector.add(memory);
							}
						} catch(Exception e){
							// Removing the previous time here is followed by the put at the end of
							// the method, which stores this poll's time again.
							conftable.remove(resourceConfig.getResourceName());
							AMLog.debug("MySQL : Error in data collection for the MySql Server for MySQL"+" at " + resourceName + " running at port " + port +" due to "+e.getMessage());
							e.printStackTrace();
						}
					}
				}

			}// get connection ends
		else
		{
			apply.applyThreshold(resourceConfig.getresourceID(),115,0L,collectionTime);
		}

					// Records this poll's time so the next poll takes the rate branch and reads
					// back the values stored for this time.
					conftable.put(resourceConfig.getResourceName(), new Long(collectionTime));
					applnData = new ApplnData[datavector.size()];
					for(int i=0;i<datavector.size();i++)
					{
						applnData[i]=(ApplnData)datavector.get(i);
					}
					int availability = 5;
					// The return of applyThreshold decides whether the short error text is set to
					// the success message, which happens only when it returns 5.
					availability = apply.applyThreshold(resourceConfig.getresourceID(),115,1L,collectionTime);
					int health = new AMRCAnalyser().applyRCA(resourceConfig.getresourceID(),116,collectionTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceConfig.getresourceID(),1,health,connectiontime,collectionTime);
					if(availability==5)
					AMDataCollectionHandler.getInstance().updateError(resourceConfig.getresourceID(), "Data Collection Sucessful");
					Constants.updateErrors(resourceConfig.getresourceID(), "information", "am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
                    long dcEndTime = System.currentTimeMillis();
                    AMLog.debug("MySQL : DataCollection for "+resourceName+" in port "+port+" for database "+ dbName + " started @ " + com.adventnet.appmanager.util.FormatUtil.formatDT("" + collectionTime) + " completed @ " + com.adventnet.appmanager.util.FormatUtil.formatDT("" + dcEndTime)+" and took "+(dcEndTime - collectionTime)+" ms");
					
					return applnData;
	}

    /**
     * Stores one AM_MYSQLQUERYSTATS row per poll with the four Com_ totals and, after the first
     * row, their change per minute; every failure, including a missing counter, is printed and
     * leaves no row.
     */
    public void insertMysqlQueryStats(int resourceid, Properties properties, long collectionTime){
		
    	try {
    		HashMap previous_stats = new HashMap();
    		long maxcollectiontime = 0L;
    		
    		// Get the latest Collectiontime from AM_MYSQLQUERYSTATS
			String maxtime = "select max(COLLECTIONTIME) from AM_MYSQLQUERYSTATS where RESOURCEID = "+resourceid+""; // No I18N
			// max over no rows gives SQL NULL, which getLong reads as 0, so maxcollectiontime 0
			// marks the first row for this resource.
			ResultSet results = AMConnectionPool.executeQueryStmt(maxtime);
			if(results.next()){
				maxcollectiontime = results.getLong(1);
			}
			if(results !=null) AMConnectionPool.closeStatement(results);
					
			// Gathering the values from properties
			long deletes = Long.parseLong(properties.getProperty("ROWS_DELETED")); // No I18N
			long inserts = Long.parseLong(properties.getProperty("ROWS_INSERTED")); // No I18N
			long selects = Long.parseLong(properties.getProperty("ROWS_SELECTED")); // No I18N
			long updates = Long.parseLong(properties.getProperty("ROWS_UPDATED")); // No I18N
			
			if(maxcollectiontime == 0L){
				// The first row has no previous totals, so each rate column holds -1.
				String statsQuery = "insert into AM_MYSQLQUERYSTATS values ( "+resourceid+", "+deletes+", -1, "+inserts+", -1,  "+selects+", -1, "+updates+", -1, "+collectionTime+")"; // No I18N
				AMConnectionPool.executeUpdateStmt(statsQuery);
			}
			else{
				previous_stats = getPreviousStats(resourceid, maxcollectiontime); // Getting the previous values from AM_MYSQLQUERYSTATS
				// The attribute IDs passed along let queryStatsRate apply a threshold to each rate
				// as it computes it.
				double deleteRate = queryStatsRate(deletes,Long.parseLong((String)previous_stats.get("ROWS_DELETED")),maxcollectiontime,collectionTime,resourceid,3152);
				double insertRate = queryStatsRate(inserts,Long.parseLong((String)previous_stats.get("ROWS_INSERTED")),maxcollectiontime,collectionTime,resourceid,3153);
				double selectRate = queryStatsRate(selects,Long.parseLong((String)previous_stats.get("ROWS_SELECTED")),maxcollectiontime,collectionTime,resourceid,3154);
				double updateRate = queryStatsRate(updates,Long.parseLong((String)previous_stats.get("ROWS_UPDATED")),maxcollectiontime,collectionTime,resourceid,3155);
				// The insert is positional: resource, then each total followed by its rate for
				// deletes, inserts, selects and updates, then the collection time, so it depends
				// on the table's column order.
				String statsQuery = "insert into AM_MYSQLQUERYSTATS values ( "+resourceid+", "+deletes+", "+deleteRate+", "+inserts+", "+insertRate+", "+selects+", "+selectRate+", "+updates+", "+updateRate+", "+collectionTime+")"; // No I18N
				AMConnectionPool.executeUpdateStmt(statsQuery);
			}
    	}
    	catch(Exception exception){
    		exception.printStackTrace();
    	}
		
	}
	//calculateRate() is used to calculate the rate for Requeste per sec, bytes received per sec, bytes send per sec.
	public long calculateRate(long timediff, long  oldvalue, long  newvalue)
	{
                // Integer division truncates, e.g. 2999 more over 300 seconds gives 9; a zero or
                // negative interval or a counter that did not rise gives 0.
                long rate = 0;
		if(newvalue >oldvalue && timediff> 0)
			rate = (newvalue - oldvalue)/timediff;
		else
			rate=0;
		return rate;
	}
	//calculateKeyHitrate() is used to calculate the keyhit rate value
        public long calculateKeyHitrate(long keyread_oldvalue, long keyread_newvalue, long keyreadrequest_oldvalue, long keyreadrequest_newvalue)
	{
		// Hit rate is 100 minus the share of requests that needed a key read, e.g. 50 reads of
		// 1000 requests gives 95; no new requests gives 0, and the float result is truncated.
		float rate = 0;
		float diff_keyread = Math.abs(keyread_newvalue - keyread_oldvalue);
		float diff_keyreadrequest = Math.abs(keyreadrequest_newvalue - keyreadrequest_oldvalue);

		if(diff_keyreadrequest!=0)
		rate = (100- ((diff_keyread/diff_keyreadrequest)*100));
		return (long) rate;
	}
	//calculateQueryHitrate() is used to calculate the query hit rate value
	public long calculateQueryHitrate(long qcachehits_oldvalue, long qcachehits_newvalue, long qcacheinserts_oldvalue, long qcacheinserts_newvalue, long qcachenotcached_oldvalue, long qcachenotcached_newvalue)
	{
		// Hits as a percentage of hits, inserts and uncached queries together, e.g. 900, 80 and 20
		// give 90; with no change in any of them the rate is 0.
		float rate = 0;
		float diff_qcachehits = Math.abs(qcachehits_newvalue - qcachehits_oldvalue);
		float diff_qcacheinserts = Math.abs(qcacheinserts_newvalue - qcacheinserts_oldvalue);
		float diff_qcachenotcached = Math.abs(qcachenotcached_newvalue - qcachenotcached_oldvalue);

		if((diff_qcachehits+diff_qcacheinserts+diff_qcachenotcached)!=0)
		{
		rate = (diff_qcachehits/(diff_qcachehits+diff_qcacheinserts+diff_qcachenotcached))*100;
		}
		return (long) rate;
	}
	
	//calculateDiff() is used to calculate the difference
	public long calculateDiff(long oldvalue, long newvalue)
	{
		// Never negative: a counter that stayed or fell, as after a restart, gives 0, e.g. 12 then
		// 15 gives 3.
		long diff = 0;
		if(newvalue <= oldvalue)
			diff = 0;
		else
			diff = newvalue-oldvalue;
		return diff;
	}

	protected String findReplace(String text, String find, String replace)
	{
				
		// Any null argument returns null rather than throwing.
		if(text == null || find == null || replace == null)
		{
			return null;
		}
		String result = new String();
		
		// Copies the text before each match, then the replacement, and continues after the match,
		// e.g. "a-b-c" with "-" and "+" gives "a+b+c"; find must be non-empty for the text to
		// shrink.
		while(text.indexOf(find) != -1)
		{
			result += text.substring(0, text.indexOf(find));
			result += replace;
			text = text.substring(text.indexOf(find) + find.length());
		}
		result += text;
		return result;
		
	}
	/**
	 * Returns the new RESOURCEID, or -1 if creation fails; if a step after creation throws, the
	 * new ID is still returned.
	 */
	public int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid) // adds the database as a managed object under the given parent
 	{
  		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
  		int id = -1;
  		try
  		{
   			AMConnectionPool.getInstance();
   			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
   			AMManagedObject ammo=new AMManagedObject();
   			ammo.setRESOURCENAME(moname);
   			ammo.setType(type);
   			ammo.setDISPLAYNAME(displayname);
   			ammo.setDESCRIPTION("Database for MYSQL Server is added"); // No I18N
   			dao.create(ammo);
   			// The ID is read from the object after create, so create must fill it in before the
   			// attribute and parent-child steps use it.
   			id=ammo.getRESOURCEID();
   			attributesAdder.addInterDependentAttributes(id);

			// Inserting into the Parent Child Mapper table
   			DBUtil.insertParentChildMapper(dependantid,id);
   			attributesAdder.addDependentAttributes(dependantid,id);
  		}
  		catch(Exception e)
  		{
			e.printStackTrace();
  		}
	  	return id;  //returns the RESOURCEID
 	}
	
	/**
	 * Returns the four totals stored at maxcollectiontime under the same ROWS_ keys used in the
	 * live properties, or an empty map if no row matched or the query failed.
	 */
	private HashMap getPreviousStats(int resourceid, long maxcollectiontime){
		
		HashMap queryStats = new HashMap();
		ResultSet results = null;
		try{
			String statquery = "select ROWSDELETED, ROWSINSERTED, ROWSSELECTED, ROWSUPDATED from AM_MYSQLQUERYSTATS where RESOURCEID = "+resourceid+" and COLLECTIONTIME = "+maxcollectiontime+"";// No I18N
			results = AMConnectionPool.executeQueryStmt(statquery);
			if(results.next()){
				queryStats.put("ROWS_DELETED", String.valueOf(results.getLong("ROWSDELETED"))); //No I18N
				queryStats.put("ROWS_INSERTED", String.valueOf(results.getLong("ROWSINSERTED"))); //No I18N
				queryStats.put("ROWS_SELECTED", String.valueOf(results.getLong("ROWSSELECTED"))); //No I18N
				queryStats.put("ROWS_UPDATED", String.valueOf(results.getLong("ROWSUPDATED"))); //No I18N
			}
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		finally{
			try{
				if(results != null){
					AMConnectionPool.closeStatement(results);
				}
	
			}
			catch(Exception exception){
				exception.printStackTrace();
			}
		}
		return queryStats;
	}
	
	/**
	 * Returns rows per minute between the previous and current totals and applies the threshold
	 * for the given attribute, e.g. 600 more selects over 300000 ms is 5 minutes, so 120.
	 */
	private double queryStatsRate(long current,long previous,long maxcollectiontime,long collectiontime,int resourceid,int attributeid){
		double ratePerMinute = -1D;
		AMThresholdApplier apply = new AMThresholdApplier();
		try{
			long timeDifference = collectiontime - maxcollectiontime;
			long rowDifference = current - previous;
			
			long old = -1L;
			
			// Counter went backwards or no previous value
						
			if(rowDifference < 0 || previous < 0){
					return -1D;
			}
			
			double timeInMinutes = timeDifference/60000D;
			
			// Equal collection times give a zero divisor, so -1 is returned and no threshold is
			// applied.
			if(timeInMinutes != 0){
				ratePerMinute = rowDifference/timeInMinutes ;
				apply.applyThreshold(resourceid,attributeid,ratePerMinute,collectiontime);
			}
			
		}
		catch(NumberFormatException numberFormatException){
			numberFormatException.printStackTrace();
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		return ratePerMinute;
		
	}
	/**
	 * Reads SHOW SLAVE STATUS on the caller's open connection, upserts one AM_MYSQLREPLICATION row
	 * per resource, and always applies the replication status and lag thresholds, even when no row
	 * was returned.
	 */
	public void insertReplicationDetails(String resid, String slaveStatus, Connection connection, long collectiontime){
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		Statement statement = null;
		ArrayList errors = new ArrayList();
		int timeBehindMaster=0;
        ResultSet results = null;
		int resourceid = Integer.parseInt(resid);
		String Slave_IO_State = "-";
		ResultSet resultSet = null;
                String query = "show slave status";  //No I18N
    				
		try{
				
			String lastError = null;
    					
			statement = connection.createStatement();
			results = statement.executeQuery(query);
		// Only acts when a status row exists and Slave_running was absent, ON or OFF; otherwise
		// errors stays empty and the lag stays 0.
		if((slaveStatus == null || slaveStatus.equalsIgnoreCase("ON") || slaveStatus.equalsIgnoreCase("OFF")) && results.next()){
				
			// "No Errors" is stored when the error number is 0; any error number of 1 or more adds
			// Last_Error to the list that decides severity.
			if(results.getInt("Last_Errno") == 0){ //No I18N
				lastError = "No Errors";
			}
			else{
				lastError = results.getString("Last_Error");
			}
			
			if(results.getString("Slave_IO_Running").equalsIgnoreCase("No")){ //No I18N
				errors.add("Slave IO is not running");
			}
	
			if(results.getString("Slave_SQL_Running").equalsIgnoreCase("No")){ //No I18N
				errors.add("Slave SQL is not running");
			}
			
			if(results.getInt("Last_Errno") >=1){ //No I18N
				errors.add(results.getString("Last_Error")); //No I18N
			}
					
		try{
				// Read separately so that a failure here only logs and keeps 0; a SQL NULL lag is
				// also read as 0 by getInt.
				timeBehindMaster = results.getInt("Seconds_Behind_Master"); // No I18N
				}
				catch(Exception excep){
				AMLog.debug("MySQL : Problem in collecting replication data for Seconds_Behind_Master attribute from the MySQL resourceid "+resourceid+" due to "+excep.getMessage());
				}
				try{
				Slave_IO_State = results.getString("Slave_IO_State");
				}
				catch(Exception excep){
				AMLog.debug("MySQL : Problem in collecting replication data for Slave_IO_State attribute from the MySQL resourceid "+resourceid+" due to "+excep.getMessage());
				}
						
				// Updates the existing row for this resource or inserts the first one, so the
				// table holds at most the latest state from this code path.
				String resourceidExists = "select * from AM_MYSQLREPLICATION where RESOURCEID = "+resourceid+""; //No I18N
				resultSet = AMConnectionPool.executeQueryStmt(resourceidExists);
				if(resultSet.next()){
						
					// Every text value is passed through escapeSqlString before being placed
					// between single quotes.
					String updateQuery = "update AM_MYSQLREPLICATION set SLAVE_IO_STATUS = "+"'"+escapeSqlString(Slave_IO_State)+"'"+", MASTER_HOST = "+"'"+escapeSqlString(results.getString("Master_Host"))+"'"+", MASTER_USER = "+"'"+escapeSqlString(results.getString("Master_User"))+"'"+", MASTER_PORT = "+results.getInt("Master_Port")+", SLAVE_IO_RUNNING = "+"'"+escapeSqlString(results.getString("Slave_IO_Running"))+"'"+", " +"SLAVE_SQL_RUNNING = "+"'"+escapeSqlString(results.getString("Slave_SQL_Running"))+"'"+", LAST_ERROR = "+"'"+escapeSqlString(lastError)+"'"+", SECONDS_BEHIND_MASTER = "+timeBehindMaster+" where RESOURCEID = "+resourceid+""; //No I18N
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
				else{
					String insertQuery = "insert into AM_MYSQLREPLICATION values("+resourceid+", "+"'"+escapeSqlString(Slave_IO_State)+"'"+", "+"'"+escapeSqlString(results.getString("Master_Host"))+"'"+", "+"'"+escapeSqlString(results.getString("Master_User"))+"'"+", "+results.getInt("Master_Port")+", "+"'"+escapeSqlString(results.getString("Slave_IO_Running"))+"'"+", "+"'"+escapeSqlString(results.getString("Slave_SQL_Running"))+"'"+", "+"'"+escapeSqlString(lastError)+"'"+", "+timeBehindMaster+")"; //No I18N
					AMConnectionPool.executeUpdateStmt(insertQuery);
				}
					
			}
								
			}	
				catch(Exception exception){
					
				AMLog.debug("MySQL : Problem in collecting replication data for the MySQL resourceid "+resid+" due to "+exception.getMessage());
				exception.printStackTrace();
						
				}
				finally{
					try{
						if(resultSet != null){
						resultSet.close();
						}
						if(results !=null){
						AMConnectionPool.closeStatement(results);
					}
						if(statement != null){
						statement.close();
					}
					}
					catch(Exception exception){
						exception.printStackTrace();
					 }
				}
					// Runs after the finally block, so the thresholds are applied even when the
					// status query failed, using an empty error list and a lag of 0.
					HashMap map = getSeverityAndMessage(errors);
					int severity = Integer.parseInt((String)map.get("SEVERITY"));
					String message = (String)map.get("MESSAGE");
					thresholdApplier.applyThreshold(resourceid,3156,severity,collectiontime,message);
					thresholdApplier.applyThreshold(resourceid,3157,timeBehindMaster,collectiontime);
	}
	
	private String escapeSqlString(String value){
		// Backslashes are doubled before quotes are escaped; the other order would double the
		// backslash just added, e.g. O'Neil becomes O\'Neil. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'"); // No I18N
	}

	private void closeConnection(Statement stmt, Connection connection){
		try{
			// Statement and connection are closed in separate tries so a failure closing one still
			// closes the other.
			if(stmt != null) stmt.close();
		}catch(Exception ex){ ex.printStackTrace(); }
		try{
			if(connection != null) connection.close();
		}catch(Exception ex){ ex.printStackTrace(); }
	}

	//getSeverityAndMessage() is used to get the severity and message value to insert into threshold profile
	
	private HashMap getSeverityAndMessage(ArrayList errors){
		
		HashMap map = new HashMap();
		StringBuffer fullMessage = new StringBuffer();
		int returnValue = 0;
		int severity = 0;
		// With no errors the message lists the three localized all-good lines and SEVERITY is "5";
		// otherwise it is "1". Both are strings that the caller parses with Integer.parseInt.
		if(errors.size()==0){
		fullMessage.append(FormatUtil.getString("am.mysql.slave.io.running")).append("<br>");  // No I18N  
		fullMessage.append(FormatUtil.getString("am.mysql.slave.sql.running")).append("<br>");  // No I18N  
		fullMessage.append(FormatUtil.getString("am.mysql.slave.noerrors")).append("<br>");  // No I18N  
		map.put("SEVERITY","5");  // No I18N  
		map.put("MESSAGE",fullMessage.toString());  // No I18N  
		}
		else{
		
		int size = errors.size();
		   				
		for(int i=0;i<size;i++){
			String message = (String)errors.get(i);
    				
			// The first error follows the localized failure header, and later ones are joined with
			// <br>, e.g. two errors give header.<br>Slave IO is not running<br>Slave SQL is not
			// running.
			if(i == 0)
			fullMessage.append(FormatUtil.getString("am.mysql.replication.failed")+".<br>").append(message); // No I18N
			else
			fullMessage.append("<br>").append(message); // No I18N
			}
    		
			map.put("SEVERITY","1");
			map.put("MESSAGE",fullMessage.toString());
    					
			}
		return map;
	}

}
