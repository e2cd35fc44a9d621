/*
 * Schedules, verifies and removes data collection for a MySQL or MariaDB server monitor.
 * ScheduleDataCollection waits for the server's collect-data record, stores credentials and
 * SSL/driver settings through updateCredentials, marks the managed object, creates a per-resource
 * session table and then hands the record to the scheduler. CheckAuthentication loads one of two
 * JDBC drivers, builds connection properties with timeouts and optional certificate settings,
 * checks the host, port and database name, connects and runs a test query, and returns pass or
 * fail with error text. deleteDataCollection gathers the server's child database and replication
 * ids, then removes the collection, table rows, session table, cached entries, process files and
 * topology object. main and makeConnectionTest form a command-line connection diagnostic that
 * prints its results to standard output.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.QueryMonitor.QueryUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBMonitorConnectionUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the AMDCInf callbacks for the "MYSQL" collection type; it keeps no per-instance
 * state, only the static driver names and truststore settings below.
 */
public class ScheduleMySqlDataCollection implements AMDCInf
{
	
	/**
	 * Driver classes are loaded by reflection with Class.forName, so a missing jar shows up as an
	 * exception at load time rather than at compile time.
	 */
	private static final String MYSQL_DRIVER_CLASS	= "org.gjt.mm.mysql.Driver";
	private static final String MARIADB_DRIVER_CLASS= "org.mariadb.jdbc.Driver";
    
	/**
	 * Driver type values are compared after lowercasing; CheckAuthentication picks the MySQL
	 * driver only for "mysqldriver" and falls back to MariaDB for anything else, including a
	 * missing value.
	 */
	private static final String MYSQL_DRIVER_TYPE	= "mysqldriver";
	private static final String MARIADB_DRIVER_TYPE = "mariadbdriver";
	
	/**
	 * Static and overwritten on every CheckAuthentication call, so all callers share it; it is
	 * read only on the MySQL-driver SSL path.
	 */
	private static String storePassword = null;
	/**
	 * The same file serves as both the client certificate keystore and the trust keystore, passed
	 * to the driver as a "file:" URL.
	 */
	private static String mysqlStorePath = Constants.APM_TRUSTSTORE_PATH;
	
	@Override
	public boolean ScheduleDataCollection(Properties props)		//No I18N
	{
		// pollinterval is parsed before the try block, so a missing or non-numeric value throws
		// NumberFormatException to the caller instead of returning false.
		int poll=Integer.parseInt(props.getProperty("pollinterval"));		//No I18N
		String name=props.getProperty("name");		//No I18N
		String displayname=props.getProperty("displayname");		//No I18N
		ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");		//No I18N
		CollectData col=null;
		PreparedStatement updatequery = null;
		try
		{
			// When updateOnlyCredentials is "true", only the stored credentials and SSL/driver
			// settings are rewritten; nothing is scheduled and the result of updateCredentials is
			// returned as is.
			boolean updateOnlyCredentials = Boolean.parseBoolean(props.getProperty("updateOnlyCredentials", "false")); //No I18N
			
			if(updateOnlyCredentials) {
				return updateCredentials(props);
			}
			
			
			// Polls every 200 ms until getCollectData returns a record, and ignores lookup
			// exceptions; there is no attempt limit, so the thread blocks until the record exists.
			// The sleep also runs once after the record is found.
			while(col==null)
			{
				try
				{
					col=api.getCollectData(name,"MYSQL");		//No I18N
				}
				catch(Exception e)
				{
					
				}
				Thread.sleep(200);
			}
			// The record's poll interval is updated first. The record is then fetched again and
			// cast to ResourceConfig to get its numeric resource id; a failed cast ends in the
			// catch below and returns false.
			AMDataCollectionHandler.getInstance().updateCollectData(name, "MYSQL", poll, true);		//No I18N
			ResourceConfig res=(ResourceConfig)api.getCollectData(name, "MYSQL");		//No I18N
			// updateCredentials parses "id" with Long.parseLong, so the id must be put into props
			// before that call. Its boolean result is ignored here, so a credential failure does
			// not stop scheduling.
			props.setProperty("id",String.valueOf(res.getresourceID()));  //No I18N
			updateCredentials(props);
			
			// Without a display name only DCSTARTED is set. With one, the display name is also
			// replaced, and only that branch records the query through addUpdateQueryToFile.
			if(displayname == null){
				updatequery = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID= ?");		//No I18N
				updatequery.setInt(1,res.getresourceID());
			}
			else
			{
				String query="update AM_ManagedObject set DISPLAYNAME=?, "+" DCSTARTED=2 where RESOURCEID=?";		//No I18N
				updatequery = AMConnectionPool.getPreparedStatement(query);
				updatequery.setString(1,displayname);
				updatequery.setInt(2,res.getresourceID());
				
				EnterpriseUtil.addUpdateQueryToFile(query,new String[]{displayname,String.valueOf(res.getresourceID())},new String[]{"string","int"});		//No I18N
			}
			AMConnectionPool.executeUpdateStmt(updatequery);
			// The session table name carries the resource id as a suffix, for example id 10001
			// gives AM_MYSQLSESSIONDETAILS_10001. It is created only when absent, so scheduling
			// the same resource again leaves the existing table and data alone;
			// deleteDataCollection drops it.
			if(!DBUtil.isTableExists("AM_MYSQLSESSIONDETAILS_"+res.getresourceID()))		//No I18N
			{
				AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MYSQLSESSIONDETAILS_"+res.getresourceID()+" (RESOURCEID BIGINT NOT NULL,THD_ID BIGINT NOT NULL,PID INTEGER,STATUS VARCHAR(64),SES_USER VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,DBNAME VARCHAR(64),COMMAND VARCHAR(16),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,LOCK_LATENCY FLOAT,LAST_QUERY TEXT,LAST_QUERY_CPUTIME FLOAT,PRIMARY KEY (RESOURCEID,COLLECTIONTIME,THD_ID))");		//No I18N
				AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MYSQLSESSIONDETAILS_"+res.getresourceID()+"_ndx ON AM_MYSQLSESSIONDETAILS_"+res.getresourceID()+"(RESOURCEID,PID,COLLECTIONTIME)");		//No I18N
				
		
			}
		}
		catch(Exception e){
			// Any failure up to this point returns false before scheduleDataCollection runs, so a
			// half-configured resource is never scheduled.
			AMLog.fatal("MySQL\t: Datacollection scheduling failed for MySQL server @ "+name+" due to "+e.getMessage());		//No I18N
			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(updatequery);
		}
		// Reached only on the success path, after the finally block has closed the statement; col
		// is the record found by the polling loop.
		AMDataCollectionHandler.getInstance().scheduleDataCollection(col, true);
		return true;
	}
	
	/**
	 * Works in two phases. The first writes username, password and message to AM_RESOURCECONFIG.
	 * The second runs only when useSSL is supplied, and either updates or inserts the
	 * AM_RESOURCECONFIG_EXT row and then refreshes the in-memory caches. A failure in either phase
	 * returns false; a failure in the first phase skips the second.
	 */
	private boolean updateCredentials(Properties props){
		String username=null;
		String password=null;
		username=props.getProperty("username");		//No I18N
		password=props.getProperty("password");		//No I18N
		// Parsed outside the try blocks, so a missing or malformed id throws NumberFormatException
		// to the caller rather than returning false.
		long resourceId = Long.parseLong(props.getProperty("id"));	//No I18N
		String instance=props.getProperty("instance");		//No I18N
		String encryption=props.getProperty("useSSL");		//No I18N
		String mysqlDriverType = props.getProperty("mysqlDriverType");		//No I18N
		boolean updateOnlyCredentials = Boolean.parseBoolean(props.getProperty("updateOnlyCredentials", "false")); //No I18N
		
		PreparedStatement updateqry = null;
		try{
			if(updateOnlyCredentials) {
				// The password placeholder is wrapped by DBQueryUtil.encodetoBytes in the SQL text
				// and bound as bytes in the platform default charset. The credentials-only branch
				// leaves DATABASENAME unchanged.
				updateqry = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG set USERNAME=?, PASSWORD="+DBQueryUtil.encodetoBytes("?")+", ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where RESOURCEID=?"); // No I18N
				updateqry.setString(1, username);
				// A null password throws NullPointerException here; it is caught below and the
				// method returns false.
				updateqry.setBytes(2, password.getBytes());
				updateqry.setLong(3, resourceId);
			} else {
				updateqry = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG set USERNAME=?, DATABASENAME=?,PASSWORD="+DBQueryUtil.encodetoBytes("?")+", ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where RESOURCEID=?"); // No I18N
				updateqry.setString(1, username);
				updateqry.setString(2, instance);
				updateqry.setBytes(3, password.getBytes());
				updateqry.setLong(4, resourceId);
			}
       
            AMConnectionPool.executeUpdateStmt(updateqry);
            
            // The query written to file for a managed server has no PASSWORD column, so only the
            // username, database name and message are recorded.
            if (EnterpriseUtil.isManagedServer())
            {
                String updatequery="update AM_RESOURCECONFIG set USERNAME=?, DATABASENAME=?, ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where RESOURCEID=?";		//No I18N
                EnterpriseUtil.addUpdateQueryToFile(updatequery, new String[]{username, instance, String.valueOf(resourceId)}, new String[]{"string","string","long"});		//No I18N
            }
            
		}catch(Exception e){
			AMLog.debug("MYSQL : ScheduleMySQLDataCollection.java - Error occurred while updating credentials for the resource : "+resourceId);
			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(updateqry);
		}
		PreparedStatement ps = null;
		try{
			String updatequery = null;
			// Without useSSL, AM_RESOURCECONFIG_EXT and both caches stay unchanged. The value is
			// lowercased before it is stored, so "TRUE" is saved as "true".
			if(encryption != null){
				encryption = encryption.toLowerCase();
				// Only the update branch calls checkAndUpdateDriverTypeForMySQL and records the
				// query to file; the insert branch does neither.
				if(DBUtil.checkIfRowExists("AM_RESOURCECONFIG_EXT","RESOURCEID",resourceId,true)){ // No I18N
					updatequery="update AM_RESOURCECONFIG_EXT set SSLENCRYPTION = ?, DRIVERFORDBCONNECTION = ? where RESOURCEID = ?";
					ps = AMConnectionPool.getPreparedStatement(updatequery);
					ps.setString(1, encryption);
					ps.setString(2, mysqlDriverType);
					ps.setLong(3, resourceId);
					AMConnectionPool.executeUpdateStmt(ps);
					QueryUtil.checkAndUpdateDriverTypeForMySQL(resourceId,mysqlDriverType);
					EnterpriseUtil.addUpdateQueryToFile("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, DRIVERFORDBCONNECTION=? where RESOURCEID=?",new String[]{encryption, mysqlDriverType, String.valueOf(resourceId)}, new String[]{"string","string","long"});	//No I18N
				}
				else{
					 	updatequery="insert into AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION, DRIVERFORDBCONNECTION) values (?, ?, ?)";
						ps = AMConnectionPool.getPreparedStatement(updatequery);
						ps.setLong(1, resourceId);
						ps.setString(2, encryption);
						ps.setString(3, mysqlDriverType);
						AMConnectionPool.executeUpdateStmt(ps);
				}
				// The caches keyed by the boxed resource id are refreshed only after the database
				// write succeeds, because an exception jumps past these lines.
				AMResourceConfigUtil.sslEncryptionVsResID.put(resourceId, encryption);
				AMResourceConfigUtil.driverForDBConnectionVsResID.put(resourceId, mysqlDriverType);
			}
		}catch(Exception e){
			AMLog.debug("MYSQL : ScheduleMySQLDataCollection.java - Error occurred while updating credentials for the resource : "+resourceId);
			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}
	
	/**
	 * Returns properties with "authentication" set to passed or failed and an "error" text. On
	 * failure it also sets "exception". When the Call property is "QueryMonitor", the open
	 * connection is returned under "Connection" and the caller must close it.
	 */
	@Override
	public Properties CheckAuthentication(Properties props)
	{
		storePassword	= AMSecurityUtil.getAPMTrustStorePassword();
		Properties toreturn=new Properties();
		String host=props.getProperty("HOST");		//No I18N
		String port=props.getProperty("PORT");		//No I18N
		String user=props.getProperty("username");		//No I18N
		String pass=props.getProperty("password");		//No I18N
		String instance=props.getProperty("instance");		//No I18N
		String encryption = props.getProperty("useSSL"); //NO I18N

		Connection con=null;
		Driver driver = null;
		String error = null;
		String exception = null;
		String helpLink = null;
		String url = "";	//No I18N
		String mysqlDriverType	= MARIADB_DRIVER_TYPE;
		try{
			// A missing mysqlDriverType keeps the MariaDB default. The value is lowercased, so
			// "MySQLDriver" also selects the MySQL driver.
			mysqlDriverType	= props.getProperty("mysqlDriverType") != null ? props.getProperty("mysqlDriverType").toLowerCase() : MARIADB_DRIVER_TYPE;				//NO I18N
			if(mysqlDriverType.equals(MYSQL_DRIVER_TYPE)){
				driver = (Driver) Class.forName(MYSQL_DRIVER_CLASS).newInstance();
				url = "jdbc:mysql://"+host+":"+port+"/"+instance+"?characterEncoding=UTF-8";	//NO I18N
			}
			else{
				driver = (Driver) Class.forName(MARIADB_DRIVER_CLASS).newInstance();
				url = "jdbc:mariadb://"+host+":"+port+"/"+instance+"?characterEncoding=UTF-8";	//NO I18N	
			}
			
		}catch(Exception e){
			// A failed driver load returns at once with the classpath error text and no
			// "exception" property.
			toreturn.setProperty("authentication","failed");		//No I18N
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.hostdiscovery.mysql.classpath.error"));		//No I18N
			AMLog.debug("MySQL : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for mysql in "+host+" : "+port);		//No I18N
			return toreturn;
		}
		
		Properties connProps=new java.util.Properties();
		// Properties is a Hashtable, so a null username throws NullPointerException here, outside
		// any try. A null password is sent as an empty string.
		connProps.put("user",user);	//No I18N
		if(pass != null){
			connProps.put("password",pass);	//No I18N
		}
		else{
			connProps.put("password","");	//No I18N
		}
		// Constants.socketTimeOut is multiplied by 1000 and passed as text; a value of 30 becomes
		// "30000".
		connProps.put("connectTimeout", String.valueOf(Constants.socketTimeOut*1000));	//No I18N
		connProps.put("socketTimeout", String.valueOf(Constants.socketTimeOut*1000));	//No I18N
		// SSL is requested only when useSSL equals "true" ignoring case; any other value,
		// including null, sends useSSL=false. The keystore URLs and passwords are added only for
		// the MySQL driver, and MariaDB gets just the generic SSL options.
		if("true".equalsIgnoreCase(encryption)){
			connProps.put("verifyServerCertificate", "true");	//No I18N
			connProps.put("requireSSL", "true");	//No I18N
			connProps.put("sslMode", "VERIFY_CA"); //No I18N
			if(mysqlDriverType.equals(MYSQL_DRIVER_TYPE)){
				 connProps.put("useSSL", "true"); //No I18N
				 connProps.put("clientCertificateKeyStoreUrl", "file:"+mysqlStorePath); //No I18N
				 connProps.put("clientCertificateKeyStorePassword", storePassword); //No I18N
				 connProps.put("trustCertificateKeyStoreUrl", "file:"+mysqlStorePath); //No I18N
				 connProps.put("trustCertificateKeyStorePassword", storePassword); //No I18N
			}
			AMLog.info("[ScheduleMySqlDataCollection.java : CheckAuthentication] - Force authentication for MySQL Server"+host+" running at port: "+port+" for the user: "+user);  //No I18N
		} else {
			connProps.put("useSSL", "false"); //No I18N
			AMLog.info("[ScheduleMySqlDataCollection.java : CheckAuthentication] - non-SSL authentication for MySQL Server"+host+" running at port: "+port+" for the user: "+user);  //No I18N
		}
		try{
			// The checks run before any network call. The host may not contain / ? # ( ) , =, the
			// database name may not contain / ? #, and the port must be all digits, so "db1/x" or
			// port "33a" ends in the catch below as a connection failure. A null host or instance
			// passes containsAny.
			if(containsAny(host, "/?#(),=") || containsAny(instance, "/?#") || port == null || !port.matches("\\d+"))	//No I18N
			{
				throw new SQLException("Invalid host, port or database name");	//No I18N
			}
			//Connect through the loaded driver and run a test query.
			con=driver.connect(url, connProps);
			// A failing test query sets error, but the connection is still closed or returned
			// below. The result set and statement are closed only when a row comes back.
			if(con!=null){
				try{
					Statement stmt = con.createStatement();
					ResultSet rs = stmt.executeQuery("show variables");		//No I18N
					if(rs.next()){
						rs.close();
						stmt.close();
					}
				}
				catch(SQLException e1){
					error = e1.getMessage();
					AMLog.fatal("MySQL : Unable to execute query in MySQL server "+host+" running at port: "+port+" for the user: "+user+" due to the error message:"+e1.getMessage());
				}
			}
			// The connection is handed back even when the test query failed, so ownership passes
			// to the caller in that case too.
			if("QueryMonitor".equals(props.getProperty("Call")))	//No I18N
			{
				toreturn.put("Connection",con);	//No I18N
			}
			else{
				con.close();
			}
		}catch(Exception e)
		{
			error = e.getMessage();
			// Text before the first '*' becomes the exception text; for example "Access denied*x"
			// gives "Access denied". Without a '*' the whole message is used.
			int i=e.getMessage().indexOf('*');
			if(i!=-1)
			{
				exception=error.substring(0,error.indexOf("*"));
			}
			else
			{
				exception=e.getMessage();
			}
			// Known MySQL messages are mapped to a message and help link. Otherwise a generic
			// unable-to-connect text is combined with the exception text.
			Properties errorProps = DBMonitorConnectionUtil.getMySQLErrorProps(error);
			if(!errorProps.isEmpty())
			{
				error = errorProps.getProperty("errorMessage");		//No I18N
				helpLink = errorProps.getProperty("helpLink");		//No I18N
			}
			else
			{
				error = FormatUtil.getString("am.unabletoconnect.mysql")+" <br>Error Message:<br> "+exception;	//No I18N
			}
			e.printStackTrace();
			//close connection if established
			try
			{
				// Closing fails when no connection was made, and that failure only clears con.
				con.close();
			}
			catch(Exception ex)
			{
				con=null;
			}
		}
		// A null error means both the connection and the test query succeeded. Otherwise the error
		// is passed through FormatUtil.getString, and any help link is appended after a <br>.
		if(error==null)
		{
			toreturn.setProperty("authentication","passed");		//No I18N
			toreturn.setProperty("error","Authentication Details are correct"); 		//No I18N
		}
		else
		{
			toreturn.setProperty("authentication","failed"); 		//No I18N
			if(helpLink == null )
			{
				toreturn.setProperty("error",FormatUtil.getString(error));		//No I18N
			}
			else
			{
				toreturn.setProperty("error",FormatUtil.getString(error)+"<br>"+helpLink);		//No I18N
			}
			toreturn.setProperty("exception",exception);		//No I18N
		}
		// The outcome is logged at fatal level on every path that reaches this line, pass or fail.
		AMLog.fatal("MySQL : Authentication check "+toreturn.getProperty("authentication")+" for the MySQL server in  "+host+" at port : "+port+" with user name : "+user+" (Database Name : "+instance+" ) gave the message :"+toreturn.getProperty("error"));
		return toreturn;
	}
	
	/**
	 * Returns true as soon as value contains any one character of chars. A null value or an empty
	 * chars returns false; for example "a=b" against "/?#(),=" matches on '='.
	 */
	private static boolean containsAny(String value, String chars)
	{
		if(value == null)
		{
			return false;
		}
		for(int i=0;i<chars.length();i++)
		{
			if(value.indexOf(chars.charAt(i)) >= 0)
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * This method deletes the all the tables related to the details of the server whose resource Id is given as argument.
	 */
	@Override
	public boolean deleteDataCollection(int resourceid,Properties props)
	{
		TopoAPI tapi=null;
		AMConnectionPool.getInstance();
		// If the name or type is missing from props, both are read from AM_ManagedObject; when no
		// row exists the method returns false before anything is deleted.
		String resourcename=props.getProperty("RESOURCENAME");		//No I18N
		String type=props.getProperty("RESOURCETYPE");		//No I18N
		String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;		//No I18N
		CredentialManagerUtil credUtil = new CredentialManagerUtil();
		if(resourcename==null || type==null)
		{
			try {
				ResultSet rs=AMConnectionPool.executeQueryStmt(resourcedetails);
				if(rs.next()){
					resourcename=rs.getString("RESOURCENAME");		//No I18N
					type=rs.getString("TYPE");		//No I18N
				}
				else{
					AMConnectionPool.closeStatement(rs);
					return false;
				}
				if ( rs != null ){
				AMConnectionPool.closeStatement(rs);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		try 
		{
			// A failed TopoAPI lookup returns false before any deletion, so no data is removed.
			tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");		//No I18N
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		// Collects every DataBase or MYSQL-Replication child of the server. v keeps the server id
		// first, followed by those ids.
		String dbquery = "select  AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and (AM_ManagedObject.TYPE='DataBase'" + " or AM_ManagedObject.TYPE='MYSQL-Replication')";		//No I18N
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		
		PreparedStatement dbps = null;
		try
		{
			// A failure collecting the child ids also returns false before anything is deleted.
			dbps = AMConnectionPool.getPreparedStatement(dbquery);
			dbps.setInt(1, resourceid);
			ResultSet rs=dbps.executeQuery();
			while(rs.next()){
	 				v.add(String.valueOf(rs.getInt(1)));
			}
			rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(dbps);
		}
		
		try{
			if (resourcename != null)
			{
				// Unscheduling goes by resource name; a failure is only printed and deletion
				// continues.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MYSQL");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try {
			// The statements run one by one with no transaction. The first exception skips every
			// later step in this block, including the cache clean-up, but the method still goes on
			// to the file and topology steps.
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLDETAILS where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLPERFORMANCE where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLSERVERTUNING where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLTABLELOCKS where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLMEMORY where RESOURCEID="+resourceid+"");		//No I18N
			// getCondition builds the condition from v, so the server id and every child database
			// or replication id are covered here.
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLDBTUNING where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v)+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_GROUPREPL_MEMBER_INFO where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_GROUPREPL_MEMBER_STATS where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCECONFIG_EXT where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION_STATS where RESOURCEID="+resourceid+"");		//No I18N
			AMConnectionPool.executeUpdateStmt("Drop TABLE AM_MYSQLSESSIONDETAILS_"+resourceid);		//No I18N
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_QUERY_BY_CPU where RESOURCEID="+resourceid+"");		//No I18N
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCECONFIG where RESOURCEID="+resourceid);		//No I18N
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCECONFIG_EXT where RESOURCEID=?", new String[]{String.valueOf(resourceid)}, new String[]{"long"});		//No I18N
			credUtil.removeFromMapping(resourceid+"");
			AMResourceConfigUtil.sslEncryptionVsResID.remove(Long.valueOf(resourceid));
			// Entries keyed by resource name are removed from conftable and cacheblocksize through
			// a new MySqlDataCollector instance.
			MySqlDataCollector x=new MySqlDataCollector(); 		//No I18N
			x.conftable.remove(resourcename); 		//No I18N
			x.cacheblocksize.remove(resourcename);		//No I18N

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			boolean delurl=false;
			// The absolute path of "." ends in '.', and dropping that last character leaves the
			// working directory with its trailing separator, for example "/opt/app/." becomes
			// "/opt/app/".
			String temp = new File(".").getAbsolutePath();		//No I18N
			String nmshome = temp.substring(0, temp.length()-1);
			File contentFile=AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.MYSQLPROCESS_FOLDER,nmshome+"html"+File.separator+"Data"+File.separator+"MySQLMonitor"+File.separator+"MySqlProcess"+File.separator+resourceid,true);		//No I18N
			// Only plain files are deleted. The folder delete succeeds only if nothing else
			// remains, and AM_MONITOR_DEBUG_INFO rows are removed only when that delete succeeds.
			File[] content=contentFile.listFiles();
			if(content!=null)
			{
				for(int i=0;i<content.length;i++)
				{
					if(content[i].isFile())
					{
						content[i].delete();
					}
				}
				delurl=true;
			}
			if(delurl)
			{
				delurl=contentFile.delete();
			}
			if(delurl)
			{
				AMConnectionPool.executeUpdateStmt("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID="+resourceid+"");		//No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try 
    { 
       // The topology object is removed by name if present, and the method's result comes from
       // deleteMO over the server and child ids; an exception here still returns true.
       InetService mo = (InetService)tapi.getByName(resourcename); 
       if(mo!=null)
        tapi.deleteObject(mo, false,false);
      return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
    } 
      catch (Exception e) 
    { 
     e.printStackTrace(); 
     return true;
    } 
	 
	}
	
	public static void main(String[] args)
	{
		try
		{
			if(args.length < 5)
			{
				System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password useSSL<true|false> APMKeystore_Password\n");		//NO I18N
				System.out.println("\n APMKeystore_Password is required when useSSL<true>\n");		//NO I18N
				System.exit(0);
			}
			String hostname=args[0];
			String ip=args[0];
			String portno = args[1];
			String databasename = args[2];
			String username=args[3];
			String password="";
			Driver driver = null;
			if(args.length>=5)
			{
				password=args[4];
			}
			Properties props= new Properties();
			props.put("user",username);
			props.put("password",password);
			try
			{
				// If the host cannot be resolved, the raw argument is kept as the hostname; the IP
				// is then resolved from whichever hostname resulted.
				hostname = InetAddress.getByName(args[0]).getCanonicalHostName();	//NO I18N
			}
			catch(Exception e)
			{
				System.out.println("\n Problem in getting the fully qualified hostname name for host "+hostname+" \n");
				e.printStackTrace();
			}
			try
			{
				ip = InetAddress.getByName(hostname).getHostAddress();
			}
			catch(Exception e)
			{
				System.out.println("\n Problem in getting ip address for the host "+ip+" \n");
				e.printStackTrace();
			}
			// The diagnostic uses fixed 60-second timeouts, unlike CheckAuthentication, which
			// reads Constants.socketTimeOut.
			props.put("connectTimeout", String.valueOf(60*1000));	//No I18N
			props.put("socketTimeout", String.valueOf(60*1000));	//No I18N
			// These SSL options sit in the one props object shared by both driver tests. The
			// MySQL-specific keystore keys are added only after the MariaDB test, so only the
			// MySQL test uses them.
			if(args.length > 5 && "true".equalsIgnoreCase(args[5])){
				props.put("verifyServerCertificate", "true");	//No I18N
				props.put("requireSSL", "true");	//No I18N
				props.put("sslMode", "VERIFY_CA"); //No I18N
				System.out.println("ScheduleMySqlDataCollection.java : main - Force authentication for MySQL Server"+hostname+" running at port: "+portno+" for the user: "+username);
			}
						
			// MariaDB is tested first. A driver load or test exception prints the classpath
			// message and does not stop the MySQL test.
			System.out.println("\n Connection test using MariaDB driver starts \n");
			String url_hostname = "jdbc:mariadb://"+hostname+":"+portno + "/" +databasename; // NO I18N
			String url_ip = "jdbc:mariadb://"+ip+":"+portno + "/" +databasename; // NO I18N
			try
			{
				driver = (Driver) Class.forName(MARIADB_DRIVER_CLASS).newInstance();
				makeConnectionTest(hostname, portno, url_hostname, url_ip, username, ip, props, driver);
			}
			catch(Exception e)
			{
				System.out.println("\n The class path for MariaDB jars are not properly set \n");
			}
			System.out.println("\n Connection test using MariaDB driver ends \n");
			
			System.out.println("\n Connection test using MySQL driver starts \n");
			url_hostname = "jdbc:mysql://"+hostname+":"+portno + "/" +databasename; // NO I18N
			url_ip = "jdbc:mysql://"+ip+":"+portno + "/" +databasename; // NO I18N
			try
			{
				driver = (Driver) Class.forName(MYSQL_DRIVER_CLASS).newInstance();
				if(args.length > 5)
				{
					// useSSL true without a seventh argument exits before the MySQL test runs.
					if("true".equalsIgnoreCase(args[5]) && !(args.length >= 7)){
						System.out.println("\n APMKeystore_Password is required when useSSL<true>\n");		//NO I18N
						System.exit(0);
					}
					if("true".equalsIgnoreCase(args[5])){
						props.put("useSSL", "true"); //No I18N
						props.put("clientCertificateKeyStoreUrl", "file:"+mysqlStorePath); //No I18N
						props.put("clientCertificateKeyStorePassword", args[6]); //No I18N
						props.put("trustCertificateKeyStoreUrl", "file:"+mysqlStorePath); //No I18N
						props.put("trustCertificateKeyStorePassword", args[6]); //No I18N
					}
				}
				makeConnectionTest(hostname, portno, url_hostname, url_ip, username, ip, props, driver);
			}
			catch(Exception e)
			{
				System.out.println("\n The class path for MySQL jars are not properly set \n");
			}
			System.out.println("\n Connection test using MySQL driver ends \n");
		}
		catch (Exception exp)
		{
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		}
	}

	/**
	 * Runs MysqlDiscovery.checkResourceType against the hostname and then the IP, timing each. It
	 * then connects with the hostname URL and then the IP URL, and runs "show variables" on the
	 * connection that remains. All results are only printed.
	 */
	private static void makeConnectionTest(String hostname, String portno, String url_hostname, String url_ip,
			String username, String ip, Properties props, Driver driver) {
		Connection con=null;
		boolean method_hostname = false;
		boolean method_hostip = false;
		ResultSet rs = null;
		Statement stmt = null;
		try
		{
			DiscoveryInfo discInfo =  new DiscoveryInfo();
			discInfo.setTargetAddress(hostname);
			discInfo.setPortNo(Integer.parseInt(portno));
			long start = System.currentTimeMillis();
			MysqlDiscovery mysql = new MysqlDiscovery();
			if(mysql.checkResourceType(discInfo, 15)){
				System.out.println("\n Discovery for database using hostname "+hostname+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			else{
				System.out.println("\n Discovery for database using hostname "+hostname+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			discInfo.setTargetAddress(ip);
			start = System.currentTimeMillis();
			if(mysql.checkResourceType(discInfo, 15)){
				System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			else{
				System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n");
			}
			
			try
			{
				long t1 = System.currentTimeMillis();
				con =driver.connect(url_hostname, props);
				long t2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> "+url_hostname+" and user "+username+" after "+(t2-t1)+" ms \n");
			}
			catch(Exception e)
			{
				System.out.println("\n Unable to connect to MySQL server while using the url-> "+url_hostname+" and user "+username+" \n");
				e.printStackTrace();
			}

			
			
			try
			{
				long t1 = System.currentTimeMillis();
				Connection con_ip =driver.connect(url_ip, props);
				long t2 = System.currentTimeMillis();
				// A successful IP connection replaces the hostname connection, which is closed
				// first so only one stays open.
				if (con != null) {
					try { con.close(); } catch (Exception ce) { }
				}
				con = con_ip;
				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> "+url_ip+" and user "+username+" after "+(t2-t1)+" ms \n");
			}
			catch(Exception e)
			{
				System.out.println("\n Unable to connect to MySQL server while using the url-> "+url_ip+" and user "+username+" \n");
				e.printStackTrace();
			}
			
			// con holds the IP connection if that attempt worked, otherwise the hostname
			// connection.
			if (method_hostname || method_hostip)
			{
				try
				{
					stmt = con.createStatement();
					long t1 = System.currentTimeMillis();
					rs = stmt.executeQuery("show variables"); // No I18N
					long t2 = System.currentTimeMillis();
					if(rs.next()){
						System.out.println("\n Query successfully executed after "+(t2-t1)+" ms \n");
					}
					rs.close();
					stmt.close();
					con.close();
				}
				catch(Exception e)
				{
					rs = null;
					stmt = null;
					// If this close throws, the outer catch prints the generic connection error.
					con.close();
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
			}
		}
		catch (Exception exp)
		{
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		}
	}
}
