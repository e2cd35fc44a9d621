/*
 * Routes SQL work to one of several JDBC connection pools, chosen by the calling thread's name or
 * thread-local flags, and recovers from connection errors. getInstance builds any missing pools
 * from conf/database_params.conf, and getConnection and getConnectionPool each pick a pool per
 * call through two similar rule chains. The statement helpers refuse over-long SQL, run it, log
 * slow calls and optionally track timings. On failure they pass the error text to handleErrors,
 * which may retry a read once or call refreshConnectionPool; a shared flag keeps refreshes from
 * overlapping.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.joor.Reflect;

/**
 * Holds only static state; the single instance exists so that getInstance and getNewConnectionPool
 * have an object to return.
 */
public class AMConnectionPool{

	/**
	 * Default pool, taken from NmsUtil.relapi instead of being built here. It is the fallback when
	 * no routing rule matches or routing throws.
	 */
	private static ConnectionPool cp = null;
	/**
	 * Serves thread names containing http-nio or https-jsse-nio. It has 15 connections on the
	 * admin server and 10 elsewhere, or 25 and 20 when am.hdfc.customer.setup is set.
	 */
	private static ConnectionPool cp1 = null;
	
	/**
	 * Serves thread names starting with Archiving or containing DataCleanUpProcess; 6 connections,
	 * or 10 when am.hdfc.customer.setup is set.
	 */
	private static ConnectionPool cp2 = null;
	
	/**
	 * Ten connections for mas_servercmd servlet threads and for thread names containing
	 * QuickSynch, FetchNow or NormalSynch.
	 */
	private static ConnectionPool batchcp = null;
	
	/**
	 * Five connections for threads named performance... or threads whose thread-local performance
	 * flag is set.
	 */
	private static ConnectionPool performanceCp = null;

	/**
	 * Five connections opened with the read-only credentials chosen in getInstance.
	 */
	private static ConnectionPool readonlycp = null; 

	/**
	 * Built only when am.report.only.cp.enabled is set. While it is null, getConnection reaches cp
	 * through its catch, and getConnectionPool's showReports branch returns cp directly.
	 */
	private static ConnectionPool reportcp= null;	
	
	/**
	 * Fifteen connections, built and used only when am.hdfc.customer.setup is set.
	 */
	private static ConnectionPool serverUtilcp = null;
	
	/**
	 * Five connections for thread names containing /plus.
	 */
	private static ConnectionPool agentcp = null; 

	/**
	 * Overwritten by getInstance with the database name read from the params file.
	 */
	private static String dbserver = "mysql";

	/**
	 * Set to the JDBC URL from the params file each time getInstance builds pools.
	 */
	private static String dburl = "";

	/**
	 * Assigned only in getInstance, in the same pass that fills cp. It writes to its own rotating
	 * swissql log files.
	 */
	private static Logger logger  = null;

	/**
	 * Counts queries run by http threads while Constants.trackQuery is on; getQueryCount reads it
	 * and sets it back to zero.
	 */
	private static int trackcount =0;

	/**
	 * SQL whose trimmed text is longer than this many characters is refused before any connection
	 * is used. The static block raises it to 600000 under am.hdfc.customer.setup.
	 */
	private static int queryMaxLength = 200000;
	
	/**
	 * Global-config cache key that turns on the per-statement timing log in trackQuery and
	 * trackStatement.
	 */
	private static final String QUERY_TRACKER_KEY = "am.query.tracker.enabled";


	/**
	 * Volatile so that isRefreshInProgress sees the latest value without taking the class lock; it
	 * is set to true only under that lock.
	 */
	private static volatile boolean refreshInProgress = false;
	/**
	 * Counts closed-statement and invalid-state errors in handleErrors; it is reset to 0 when a
	 * refresh finishes.
	 */
	private static int invalidStateCount = 0;
	/**
	 * Time of the last transaction-log-full mail. With the starting value 0, the first such error
	 * mails at once.
	 */
	private static long transactionLogFullTime = 0l;
	/**
	 * Fifteen connections with auto-commit turned off, built only on the admin server with
	 * am.dbserver.type mssql.
	 */
	private static ConnectionPool autocommitDisabledcp = null;
	/**
	 * Three connections for threads whose names start with fetchDatabaseMetadata.
	 */
	private static ConnectionPool dbMetadataCp = null;
	/**
	 * Three connections for threads whose thread-local conf-monitor table creation flag is set.
	 */
	private static ConnectionPool confTablesCreationCp = null;
	private static AMConnectionPool instance;


	/**
	 * Static blocks run in textual order, so this one runs before instance is assigned.
	 * getInstance's null result is discarded here, and the call serves only to build the pools.
	 */
	static
	{
		try
		{
			getInstance();
			// Affects only the query length limit; the pools are already sized by the time this
			// runs.
			if (Boolean.getBoolean("am.hdfc.customer.setup")) {
				queryMaxLength = 600000;
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	/**
	 * Returns null when the pool was never built or when taking a connection fails. Otherwise the
	 * connection has auto-commit off; the check skips setAutoCommit when it is already off.
	 */
	public static Connection getAutoCommitDisabledConnection() {
		Connection con = null;
		if (autocommitDisabledcp != null) {
			try {
				con = autocommitDisabledcp.getConnection();
				if (false != con.getAutoCommit()) {
					con.setAutoCommit(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	/**
	 * After this block runs, getInstance returns a non-null object.
	 */
	static
	{
		instance = new AMConnectionPool();
	}
	 /**
	  * Each pool is tested for null separately, so a repeat pass fills only the gaps. Every
	  * exception is printed and swallowed, so a pool whose creation failed stays null and is
	  * attempted again on the next call that meets the outer condition.
	  */
	 public static AMConnectionPool getInstance()
	 {
		  try
		 {
			 // A full pass runs when any base pool is missing, or when a conditional pool is
			 // missing while its property or admin-server role applies.
			 if(cp== null || cp1 == null || cp2 == null || performanceCp == null || readonlycp == null || agentcp == null||(Boolean.getBoolean("am.hdfc.customer.setup") && serverUtilcp == null) || (Boolean.getBoolean("am.report.only.cp.enabled") && reportcp == null) || (EnterpriseUtil.isAdminServer() && autocommitDisabledcp == null))
			 {
				 // Resolved against the working directory, not the install path used by
				 // refreshAutocommitDisabledConnection.
				 File databaseparamasconf = new File(System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf");
				 DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamasconf);
				 String mysqlurl = dbpp.getURL();
				 String username = dbpp.getUserName();
				 String password = dbpp.getPassword();
				 String drivername = dbpp.getDriverName();
				 dbserver = dbpp.getDatabaseName();
				 dburl = mysqlurl;
				 // The literal text "null" in the file counts as no value, so an empty string is
				 // passed to every pool instead.
				 if(username == null || username.equalsIgnoreCase("null"))
				 {
					username ="";
				 }
				 if(password == null || password.equalsIgnoreCase("null"))
				 {
					password ="";
				 }
				 // For Kerberos URLs the Kerberos settings are prepared before any pool connects.
				 // The username and password are kept.
				 if(mysqlurl.indexOf("authenticationScheme=JavaKerberos") != -1 || mysqlurl.indexOf("useKerberos=true") != -1){
				 	new DBSocketConnection().configureKerberosParametersForMSSQL(new Properties());
				 }
				else if(mysqlurl.indexOf("authenticationScheme=NativeAuthentication") != -1 || mysqlurl.indexOf("useJtdsSSO=true" ) != -1){
					// Integrated or single sign-on authentication takes no credentials, so both
					// are blanked for every pool built below, except that readonlycp may still use
					// its own read-only credentials.
					username="";
					password="";
				}
				 
				 if(cp1 == null)
				 {
							if(EnterpriseUtil.isAdminServer()) {
								int numberOfConnections = 15;
								if (Boolean.getBoolean("am.hdfc.customer.setup")) {
									numberOfConnections = 25;
								}				
								cp1 = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, numberOfConnections,null);
							}
							else {
								int numberOfConnections = 10;
								if (Boolean.getBoolean("am.hdfc.customer.setup")) {
									numberOfConnections = 20;
								}
								cp1 = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, numberOfConnections,null);
							}
							// Every pool below is started with the same maintainer query against
							// the ManagedObject table.
							cp1.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
				 
				 if(cp2 == null)
				 {
					 int numberOfConnections = 6;
					 if (Boolean.getBoolean("am.hdfc.customer.setup")) {
						 numberOfConnections = 10;
					 }
					 cp2 = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, numberOfConnections,null);
					 cp2.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
				 if(Boolean.getBoolean("am.report.only.cp.enabled") && reportcp == null) {
					 int numberOfConnections = 5;
					 if (Boolean.getBoolean("am.hdfc.customer.setup")) {
						 numberOfConnections = 15;
					 }
					 reportcp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, numberOfConnections,null);
					 reportcp.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
				 if (Boolean.getBoolean("am.hdfc.customer.setup") && serverUtilcp == null) {
					 serverUtilcp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 15,null);
					 serverUtilcp.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
				 
				 if(agentcp == null)
				 {
					 agentcp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 5,null);
					 agentcp.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
				 
					
				 
				 if(batchcp == null)
				 {
					 batchcp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 10, null);
					 batchcp.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
				 if(readonlycp == null)
				 {
						 // The trimmed read-only user from the file wins if it is non-blank.
						 // Otherwise non-pgsql servers reuse the main username and pgsql uses
						 // rouser. For example, a blank read-only user on mysql reuses the main
						 // user, while on pgsql it becomes rouser. The password on the next line
						 // follows the same rule.
						 String roUser = (dbpp.getROUserName() != null && !"".equals(dbpp.getROUserName().trim())) ? dbpp.getROUserName().trim() : !"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) ? username : "rouser";
						 String roPass = (dbpp.getROPassword() != null && !"".equals(dbpp.getROPassword().trim())) ? dbpp.getROPassword().trim() : !"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) ? password : "apmrouser";
						 readonlycp = new ConnectionPool(mysqlurl,roUser,roPass,drivername,false, 0, 5,null);
						 readonlycp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
				 
				 if(performanceCp == null)
				 {
						 performanceCp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 5, null);
						 performanceCp.startConnectionMaintainer("select count(*) from ManagedObject");
				 }
	
			if(dbMetadataCp == null)
			{
				dbMetadataCp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 3, null);
				dbMetadataCp.startConnectionMaintainer("select count(*) from ManagedObject");

			}

			if(confTablesCreationCp == null)
			{
				confTablesCreationCp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 3, null);
				confTablesCreationCp.startConnectionMaintainer("select count(*) from ManagedObject");

			}

				 // Needs both the admin-server role and am.dbserver.type mssql; otherwise the pool
				 // stays null and getAutoCommitDisabledConnection returns null.
				 if(autocommitDisabledcp == null && EnterpriseUtil.isAdminServer() && "mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
				 {
					autocommitDisabledcp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 15, null);
					 autocommitDisabledcp.startConnectionMaintainer("select count(*) from ManagedObject");
				 }

				 // cp is filled last, and the logger is configured only in the pass that fills it,
				 // so logging is set up once per process.
				 if(cp== null)
				 {				 
					cp	= NmsUtil.relapi.getConnectionPool();		
					try
					{				
						logger = java.util.logging.Logger.getLogger(AMConnectionPool.class.getName());
						// Logs go to ../logs relative to the working directory, or to
						// Constants.logsDirectory for one OEM product name.
						String logDir = System.getProperty("user.dir")+File.separator+".."+File.separator+"logs"+File.separator;
						if ((OEMUtil.getOEMString("product.name") != null) && (OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360"))) {
							logDir = Constants.logsDirectory;
						}
						// %u and %g make each file name unique and numbered by generation; each
						// file holds up to 3,000,000 bytes, 10 files rotate, and existing files
						// are appended to.
						FileHandler fh = new FileHandler(logDir+"swissql%u%g.log",3000000,10,true);
						fh.setFormatter(new SimpleFormatter());
						logger.addHandler(fh);
						// Keeps these entries out of the parent handlers, so they appear only in
						// the swissql files.
						logger.setUseParentHandlers(false);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}	
				 }
			}
		}
		catch(Exception e)
		{		
			e.printStackTrace();	
		}		
		 return instance;	   
	 }
	
	/**
	 * The boolean argument is ignored; the call is the same as the one-argument form.
	 */
	public static int executeUpdateStmt(String qry,boolean swissql) throws SQLException
	{		
		return executeUpdateStmt(qry);
	}
	
	/**
	 * Runs the query with a forward-only Statement.
	 */
	public static ResultSet executeQueryStmt(String qry) throws SQLException
	{		
		return executeQueryStmt(qry,false);	
	}
	/**
	 * Runs on the pool chosen for the current thread. The finally block times and tracks the
	 * statement whether it succeeds or throws.
	 */
	public static int executeUpdateStmt(final PreparedStatement stmt) throws NmsStorageException, UserTransactionException
	{
		final long start = System.currentTimeMillis();
		try
		{
			return getConnectionPool().executeUpdate(stmt);
		}
		finally
		{
			trackStatement("[PS-UPDATE]", stmt, System.currentTimeMillis() - start);
		}
	}
		
	/**
	 * The Statement created here is not closed by this method. Callers release it through
	 * closeResultSet, which closes a plain Statement together with its ResultSet.
	 */
	public static ResultSet executeQueryStmt(String qry,boolean scrollable) throws SQLException
	{		
		String name = Thread.currentThread().getName();
		long start = System.currentTimeMillis();
		ResultSet rs = null;
		// The length check comes before any connection is taken. The stack dump shows which caller
		// sent the oversized SQL.
		if (qry.trim().length() > queryMaxLength) {
			Thread.dumpStack();
			logger.log(Level.SEVERE,"[SQL ERROR] SQL Query execution skipped as the length of the query is more than " + queryMaxLength + " characters. SQL query: " + FormatUtil.hideSensitiveData(qry));
			throw new SQLException("SQL Query execution skipped as the length of the query is more than " + queryMaxLength + " characters");
		}
		try
		{
			long starttime = System.currentTimeMillis();
			// Counting and logging apply only to threads named http... while Constants.trackQuery
			// is on; the end time is logged under the same test below.
			if (name != null && name.startsWith("http") &&  Constants.trackQuery) {
				trackcount++;
				logger.log(Level.SEVERE, "[ URI  "+name+" ] [ COUNT  "+trackcount+" ]" + "\n  " + FormatUtil.hideSensitiveData(qry));
			}
			if (scrollable) {
				// A scrollable request gets a scroll-sensitive, read-only Statement; otherwise
				// driver defaults apply.
				rs=getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
			} else {
				rs=getConnection().createStatement().executeQuery(qry);
			}
			if (name != null && name.startsWith("http") &&  Constants.trackQuery) {
				logger.log(Level.SEVERE, "[Query End TimeTaken ]  "+(System.currentTimeMillis()-starttime)+"\n");
			}
			try {
				long qrytime = System.currentTimeMillis() - start;
				// Queries taking more than 60000 ms, one minute measured from entry, go to the
				// diagnostic log. A logging failure never fails the query.
				if (qrytime > 60000) {
					Constants.logDiagnosticInfo(" AMConnectionPool.executeQueryStmt - Query : " + FormatUtil.hideSensitiveData(qry) + " took " + qrytime + " ms. Thread Name : " + name);
				}
			}
			catch (Exception exc) {
				AMLog.debug("Unable to log slow query " + exc.getMessage());
			}
			return rs;			
		}
		catch (java.sql.SQLException s)
		{
			String message = s.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message);
			// Duplicate-key errors are still printed through StartUtil but are kept out of the
			// SEVERE log.
			if ((message != null) && (message.indexOf("Cannot insert duplicate key") == -1) && (message.indexOf("Duplicate key") == -1))
			{
				logger.log(Level.SEVERE,"[SQL ERROR] "+FormatUtil.hideSensitiveData(qry),s);
			}
			// A non-null result here is the EOFException retry from handleErrors; otherwise the
			// original SQLException is rethrown.
			ResultSet result = handleErrors(qry,message,false);
			if (result != null)
			{
				return result;
			}
			else
			{
				throw s;
			}
		}
		catch (Exception ex)
		{
			// Non-SQL exceptions get the same recovery and are then rethrown as an SQLException
			// carrying only the message.
			String message = ex.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message);
			logger.log(Level.SEVERE,"[NMS STORAGE : SQL ERROR] "+FormatUtil.hideSensitiveData(qry),ex);
			ResultSet result = handleErrors(qry,message,false);
			if (result != null)
			{
				return result;
			}
			ex.printStackTrace();
			throw new SQLException(ex.getMessage());			
		}
		catch (Throwable exc)
		{
			exc.printStackTrace();
			String message = exc.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message);
			if ((message != null) && (message.indexOf("Cannot insert duplicate key") == -1) && (message.indexOf("Duplicate key") == -1))
			{                                                                                                                                                                                                 
				logger.log(Level.SEVERE,"[SQL ERROR] "+FormatUtil.hideSensitiveData(qry),exc);
			}
			handleErrors(qry,message,false);
			throw new SQLException(message, exc);
		}
		finally
		{
			// Runs on success and failure alike, so the tracking log also records failed and
			// refused queries.
			trackQuery("[STMT-QUERY]", qry, System.currentTimeMillis() - start);
		}
	}
	
	 /**
	  * Returns the update count. The length check sits inside the try, so its SQLException also
	  * passes through the catch below, which logs it, calls handleErrors and throws a new
	  * SQLException.
	  */
	 public static int executeUpdateStmt(String qry) throws SQLException
	 {
			 String name = Thread.currentThread().getName();
		 int i=0;
			 long start = System.currentTimeMillis();
			 try{
							 if(qry.trim().length() > queryMaxLength){
									 Thread.dumpStack();
									 logger.log(Level.SEVERE,"[SQL ERROR] SQL Update Query execution skipped as the length of the query is more than " + queryMaxLength + " characters. SQL query: " + FormatUtil.hideSensitiveData(qry));
									 throw new SQLException("SQL Update Query execution skipped as the length of the query is more than " + queryMaxLength + " characters");
							 }
					// Try-with-resources closes the Statement once the count is read, so update
					// calls leave nothing open.
					try (Statement st = getConnection().createStatement()) {
						i=st.executeUpdate(qry);
					}
					try {
						long qrytime = System.currentTimeMillis() - start;
						if (qrytime > 60000) {
							Constants.logDiagnosticInfo("AMConnectionPool.executeUpdateStmt - Query : " + FormatUtil.hideSensitiveData(qry) + " took " + qrytime + " ms. Thread Name : " + name);
						}
					}
					catch (Exception exc) {
						AMLog.debug("Unable to log slow query " + exc.getMessage());
					}
		}
		 catch (Exception s)
		 {
			 String message = s.getMessage();
			 if ((message != null) && (message.indexOf("Cannot insert duplicate key") == -1) && (message.indexOf("Duplicate key") == -1))
			 {
					 s.printStackTrace();
				 logger.log(Level.SEVERE,"[SQL ERROR ] "+FormatUtil.hideSensitiveData(qry),s);
			 }
			 // After an EOFException the update is re-run once here and its count is returned.
			 if ((message != null) && (message.indexOf("java.io.EOFException") != -1))
			 {
				 // The retry takes a fresh connection from the thread's pool. If the retry also
				 // throws, that exception leaves the method directly, and the finally still tracks
				 // the call.
				 try (Statement st = getConnectionPool().getConnection().createStatement()) {
					 return st.executeUpdate(qry);
				 }
			 }
			 // isDML is true, so handleErrors skips its own query retry and only decides whether
			 // to refresh; its result is not used.
			 handleErrors(qry,message,true);
			 throw new SQLException(message);
		 }
		catch (Throwable exc)
		 {
			 exc.printStackTrace();
			 String message = exc.getMessage();
			 if ((message != null) && (message.indexOf("Cannot insert duplicate key") == -1) && (message.indexOf("Duplicate key") == -1))
			 {
				 logger.log(Level.SEVERE,"[SQL ERROR] "+FormatUtil.hideSensitiveData(qry),exc);
			 }
			 // A non-Exception Throwable is reported to the caller as -1 instead of an exception.
			 return -1;
		 }
		 		 finally
				{
					trackQuery("[STMT-UPDATE]", qry, System.currentTimeMillis() - start);
				}
		// Reached only when the update completed without an exception.
		return i;
	}
	 /**
	  * Rules are tried in order and the first match wins. For example, under
	  * am.hdfc.customer.setup, a thread named "http-nio-8080-exec-1 /showReports.do" gets
	  * reportcp, because that rule comes before the http-nio rule; without the property, the same
	  * thread gets cp1.
	  */
	 public static Connection getConnection()
	 {
		 
			Connection con = null;
			try {
				String name = Thread.currentThread().getName();

				if(name!=null && name.startsWith("fetchDatabaseMetadata")){
					con = dbMetadataCp.getConnection();
				} else if (MyThreadLocal.getperformanceTask() || (name != null && name.startsWith("performance"))) {
					con = performanceCp.getConnection();
				}  else if (MyThreadLocal.getReadOnlyCP() || (name != null && name.startsWith("querytool"))) {
					con = readonlycp.getConnection();
				}else if (name != null && name.contains("/plus")) {
				  con = agentcp.getConnection();
				 }else  if (Boolean.getBoolean("am.hdfc.customer.setup") && (MyThreadLocal.getServerUtilReport())) {
					con = serverUtilcp.getConnection();
				}
				else  if (Boolean.getBoolean("am.hdfc.customer.setup") && name != null && (name.contains("/showReports.do") || name.contains("/showHistoryData.do"))) {
					con = reportcp.getConnection();
				}
				else if (MyThreadLocal.getConfMonitorTableCreation()) {
					con = confTablesCreationCp.getConnection();
				}
				else if (Boolean.getBoolean("am.report.only.cp.enabled") && MyThreadLocal.getReportOnlyCP()) {
					con = reportcp.getConnection();
				}
				else if(name != null && name.contains("/servlet/mas_servercmd")) {
					con = batchcp.getConnection();
				}
				else if(name != null && (name.contains("http-nio") || name.contains("https-jsse-nio"))) {
					con = cp1.getConnection();
				}
				else if(name != null && (name.startsWith("Archiving") || name.indexOf("DataCleanUpProcess") != -1)) { //No I18N
					con = cp2.getConnection();
				}				
				 else if(name.matches("^.*?(QuickSynch|FetchNow|NormalSynch).*$")){   // No I18N
					con = batchcp.getConnection();
				}
				else{
					con = cp.getConnection();
				}
			} catch (Exception e) {
				con = cp.getConnection();
				e.printStackTrace();
			}
			return con;
	 }
	 /**
	  * This routes pool-level calls like getConnection, but not identically.
	  * MyThreadLocal.getReadOnlyCP() and "/showHistoryData.do" are not checked, and serverUtilcp
	  * is checked before "/plus". It returns cp when nothing matches or on an exception. A pool
	  * that was never created is returned as null, except reportcp, which falls back to cp.
	  */
	 public static ConnectionPool getConnectionPool(){
		 try
		 {
			 String name = Thread.currentThread().getName();
			 if(name!=null && name.startsWith("fetchDatabaseMetadata")){
				return dbMetadataCp;
			 } else  if (MyThreadLocal.getperformanceTask() || (name != null && name.startsWith("performance"))  ) {
				 return performanceCp;
				 }  else 		if (name != null && name.startsWith("querytool")) {
				 return readonlycp;
				 }  else if (Boolean.getBoolean("am.hdfc.customer.setup") && (MyThreadLocal.getServerUtilReport())) {
						return serverUtilcp;
					}else if (name != null && name.contains("/plus")) {
					    return agentcp;
					 }else if (Boolean.getBoolean("am.hdfc.customer.setup") && name != null && name.contains("/showReports.do")) {
						 return reportcp != null ? reportcp : cp;
					 }
					 else if (MyThreadLocal.getConfMonitorTableCreation()) {
						return confTablesCreationCp;
					}
					 else if (Boolean.getBoolean("am.report.only.cp.enabled") && MyThreadLocal.getReportOnlyCP()) {
						 return reportcp;
					 }
				 else if(name != null && name.contains("/servlet/mas_servercmd")) {
					 return batchcp;
				 }
				 else if(name != null && (name.contains("http-nio") || name.contains("https-jsse-nio"))) {
					 return cp1;
				 }
				 else if(name != null && (name.startsWith("Archiving") || name.indexOf("DataCleanUpProcess") != -1)) { //No I18N
					 return cp2;
				 }				 
				 else if(name != null && name.matches("^.*?(QuickSynch|FetchNow|NormalSynch).*$")){   // No I18N	
					 return batchcp;
				 }
			 
	 
	 		}
			catch (Exception e)
			{
				e.printStackTrace();
			}
					return cp;
				
			
	 }
	 /**
	  * Runs the batch on the thread's pool and tracks its time in finally, even when the batch
	  * throws.
	  */
	 public static int[] executeBatch(PreparedStatement pt) throws NmsStorageException, UserTransactionException{
		final long start = System.currentTimeMillis();
		 try
		 {
			 return getConnectionPool().executeBatch(pt);
		 }
		 finally
		 {
				 trackStatement("[PS-BATCH]", pt, System.currentTimeMillis() - start);
		 }
	 }
	 /**
	  * Runs the batch on the statement's own connection. Failures are printed, not thrown, so
	  * callers cannot see them. The statement is tracked and then closed in every case.
	  */
	 public static void executeBatchandClose(PreparedStatement ps) {
		 final long start = System.currentTimeMillis();
		 try {
			 ps.executeBatch();
		 } catch(Exception e) {
			 e.printStackTrace();
		 } finally {
		 		trackStatement("[PS-BATCH]", ps, System.currentTimeMillis() - start);
			 
			 try {	if(ps != null){ps.close();} }catch(Exception ex){ex.printStackTrace();}
		 }
	 }
	 /**
	  * Closes the ResultSet first, then the statement; each step accepts null.
	  */
	 public static void closeResultSetandPrepStmt(ResultSet rs, PreparedStatement ps) {
		 closeResultSet(rs);
		 closePreparedStatement(ps);
	 }
	 /**
	  * The statement comes from whichever pool routing picks for the current thread at the time of
	  * the call.
	  */
	 public static PreparedStatement getPreparedStatement(String qry)throws NmsStorageException, UserTransactionException{
		 return getConnectionPool().getPreparedStatement(qry);
	 }
	 public static ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException {
		 final long start = System.currentTimeMillis();
		 try{
			return getConnectionPool().executeQuery(ps);
		 }
		 finally {		
					trackStatement("[PS-QUERY]", ps, System.currentTimeMillis() - start);
		
		  }
	 }
	 /**
	  * Delegates to the pool chosen for the current thread.
	  */
	 public static Statement query(String qry, boolean scrollable) throws NmsStorageException, UserTransactionException {
		return  getConnectionPool().query(qry, scrollable);
	 }
	 /**
	  * This and the next two methods bypass routing and always use cp, so IDs and wrappers come
	  * from the default pool.
	  */
	 public static int getPreparedStatementID(String qry){
		return cp.getPreparedStatementID(qry);
	 }
	 public static PreparedStatementWrapper fetchPreparedStatement(int pos){
		return cp.fetchPreparedStatement(pos);
	 }
	 public static void returnPreparedStatement(PreparedStatementWrapper psw){
		 cp.returnPreparedStatement(psw);
	 }
	/**
	 * Threads named fetchDatabaseMetadata... get metadata from dbMetadataCp; other threads get it
	 * from their routed pool.
	 */
	public static DatabaseMetaData getMetaData() throws SQLException , UserTransactionException{
	return getConnectionPool().getMetaData();	
	}
	/**
	 * Builds cp from the given settings only when cp is still null, then lets getInstance build
	 * the other pools. Once cp exists, the arguments are ignored and only a notice is printed.
	 */
	public static AMConnectionPool getNewConnectionPool(String url , String username , String password, String driverName) throws NmsStorageException
	{				
		if(cp == null)
		{
			cp = new ConnectionPool(url,username,password,driverName);
			cp.createConnection(0,1);
			cp.startConnectionMaintainer("select count(*) from ManagedObject");
			return getInstance();
		}				
		System.out.println("AMConnectionPool : New connection Called. Should be called only if not inside NMS.");		//No i18n
		return getInstance();
	}
	
	public static void refreshConnectionPool()
	{			
		// The flag is checked and set under one lock. A caller arriving during a refresh returns at
		// once without waiting for it to finish.
		synchronized (AMConnectionPool.class)
		{
			if (refreshInProgress)
			{
				return;
			}
			refreshInProgress = true;
		}
		try
		{	
			long start = System.currentTimeMillis();
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS started");						
			// The handler runs on its own thread so this one can watch the elapsed time; the
			// thread name carries the start time.
			Thread t = new Thread(new refreshDBConnection());
			t.setName("AMConnectionPool-refreshConnectionPool-"+new Date(System.currentTimeMillis()).toString());//No I18N
			t.start();

			boolean restartTriggered = false;
			// Polls every second. After a restart is triggered, the loop keeps waiting, so the
			// caller blocks until the refresh thread ends.
			while(t.isAlive())
			{
				t.join( 1000 );
				// 20 × 60 × 1000 = 1,200,000 ms. Past that, a mail is sent and the service is
				// restarted, once.
				if( !restartTriggered && System.currentTimeMillis() - start > ( 20l* 60l * 1000l ) && t.isAlive() )
				{	
					restartTriggered = true;
					StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS not completed after 20 minutes. So restarting APM");
					Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.restart.mail"),0,null,null,null);
					restartAM();
				}
			}
			// Only a refresh that reaches this point clears the invalid-state counter.
			invalidStateCount = 0;
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS completed after "+(System.currentTimeMillis() - start)+" ms");	
		}
		catch (Exception exc)
		{
			StartUtil.printStr("AMConnectionPool : Error occurred while REFRESHING CONNECTIONS. Error Message : "+exc.getMessage());
			exc.printStackTrace();
		}
		finally
		{
			// Cleared even after an exception, so a later error can start a new refresh.
			refreshInProgress = false;
		}
	}


	private static void restartAM()
	{
		SWMgmtUtil.restartService();		
	}
	
	/**
	 * Reads the database host and port through reflection, pings the host and tests the port.
	 * Results are only printed. A non-numeric port throws, and that is caught and printed like any
	 * other error.
	 */
	public static void testDbPingPort(){
		
		try {
				String dbHost = (String) Reflect.on("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").call("getHostName").get();
				int dbPort = Integer.parseInt((String) Reflect.on("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").call("getDBPort").get());
				Properties result = AppManagerPing.ping(dbHost);
				StartUtil.printStr("AMConnectionPool :: DBHostName:"+dbHost+" :: Ping result : "+result);
				// A null result, or one whose result property is not exactly "true", counts as a
				// failed ping.
				if(!(result != null && result.getProperty("result") != null && result.getProperty("result").equals("true"))) {
					StartUtil.printStr("AMConnectionPool :: Ping DBHostName:"+dbHost+" is failed.");
				};
				
				Properties portTestResult = (Properties) Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("testPort" , new Object[]{dbHost,dbPort}).get();
				StartUtil.printStr("AMConnectionPool :: DBHostName:"+dbHost+" :: Testing using port "+dbPort+" result is =====>"+ portTestResult);
				// Boolean.valueOf treats a missing result or any text other than true, ignoring
				// case, as a failed port test.
				if(!Boolean.valueOf(portTestResult.getProperty("result"))) {
					StartUtil.printStr("AMConnectionPool :: PortTest for DBHostName:"+dbHost+" and DBPort: "+dbPort+" is failed.");
				};
		
		} 
		
		catch (Exception ex)
		{
			StartUtil.printStr("AMConnectionPool.refreshConnectionPool : Error occurred while performing ping and port check. Error Message : "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Body of the refresh thread. Exceptions are printed so the thread ends and the join loop in
	 * refreshConnectionPool exits.
	 */
	static class refreshDBConnection implements Runnable
	{						
		public void run()
		{						
			try
			{
				new AMConnectionBreakHandlerImpl().handleConnectionFail();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
			
	/**
	 * Matches the error text against known patterns to choose a recovery. The branches are
	 * else-ifs, so only the first match acts. Every exception inside is swallowed, and only the
	 * query retry returns a ResultSet.
	 */
	private static ResultSet handleErrors(String qry,String message,boolean isDML)
	{
		AMLog.debug("AMConnectionPool : handleErrors Query : "+FormatUtil.hideSensitiveData(qry)+", Error : "+message);
		try
		{
			// On EOFException a query is retried once on a connection from getConnectionPool() and
			// the new ResultSet is returned; executeUpdateStmt re-runs an update itself. No other
			// branch returns a result.
			if (!isDML && (message != null) && (message.indexOf("java.io.EOFException") != -1))
			{
				return getConnectionPool().getConnection().createStatement().executeQuery(qry);
			}
			else if ((Constants.isDBRefreshEnabled) && (message != null) && (message.indexOf("Communication link failure") != -1))
			{
				refreshConnectionPool();
			}
			else if (("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) && (message != null) && (message.indexOf("I/O error occured") != -1 || message.indexOf("connection has been closed") != -1))
			{
				refreshConnectionPool();
			}
			else if ((message != null) && ((message.indexOf("Connection object is closed") != -1) 
									   || (message.indexOf("Connection reset") != -1) || (message.toLowerCase().indexOf("connection is closed") != -1)))
			{
				refreshConnectionPool();
			}
			else if ((message != null) && ((message.indexOf("No operations allowed after statement closed") != -1) || (message.indexOf("Statement object is closed") != -1) || (message.indexOf("Invalid state") != -1)))
			{
				AMLog.debug("AMConnectionPool : Inside handleErrors===>invalidStateCount="+invalidStateCount);
				if (invalidStateCount > 10)
				{
					refreshConnectionPool();
				}
				else
				{
					invalidStateCount++;
				}
			}
			// This check runs after the branches above and independently of them. At most one mail
			// goes out per hour of elapsed time.
			if(("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) && (message!=null) && (message.indexOf("transaction log")!=-1) && (message.indexOf("full")!=-1) && (System.currentTimeMillis() - transactionLogFullTime >= 60l * 60l * 1000l))
			{
				transactionLogFullTime = System.currentTimeMillis();
				Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.transactionLogFull.mail", new String[]{message}) ,0,null,null,null);
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}		
	/**
	 * Accepts null and prints any close failure instead of throwing.
	 */
	public static void closePreparedStatement(PreparedStatement ps)
	{
		try
		{			
			if(ps != null){ps.close();}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();			
		}					
	}
	/**
	 * Accepts null and prints any close failure instead of throwing.
	 */
	public static void closeStatement(Statement statement)
	{
		try
		{			
			if(statement != null){statement.close();}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();			
		}					
	}
	/**
	 * Closes the Statement that produced the ResultSet. Unlike the other close helpers, it
	 * silently ignores every failure.
	 */
	public static void closeStatement(ResultSet rs) {
		try{
			if(rs != null){rs.getStatement().close();}
		}
		catch(Exception e){

		}
	}
	/**
	 * Under JDBC, closing a Statement also closes its ResultSet. For prepared statements only the
	 * ResultSet is closed, and the statement stays with whoever owns it. One already closed is left
	 * as it is, as JDBC's close leaves it.
	 */
	public static void closeResultSet(ResultSet rs)
	{
		try
		{			
			// Skips null and already-closed sets, so calling this twice does nothing the second
			// time.
			if(rs != null && !rs.isClosed())
			{
				if(rs.getStatement() instanceof PreparedStatement) {
					rs.close();
				} else {
					closeStatement(rs);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();			
		}					
	}

	/**
	 * Uses substring matching, so any message containing one of these digit strings matches. For
	 * example, "error 145" and "1260" both return true.
	 */
	private static boolean checkErrorCode(String msg) {
		String[] errorCodesToBeRepaired = {"126", "127", "134", "144", "145"};
		for( String errorCode: errorCodesToBeRepaired ) {
			if( msg.contains(errorCode) ) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Logs only when the key is both cached and true. A negative elapsed time leaves out the
	 * TimeTaken part, and tracking failures never affect the query.
	 */
	private static void trackQuery(String context, String qry, long elapsedMs) {
		try {
			if (DBUtil.hasGlobalConfigValueInCache(QUERY_TRACKER_KEY) && DBUtil.getGlobalConfigValueasBooleanFromCache(QUERY_TRACKER_KEY)) {
				StringBuilder logMsg = new StringBuilder();
				logMsg.append(context).append(" [").append(Thread.currentThread().getName()).append("] ");
				if (elapsedMs >= 0) {
					logMsg.append("[TimeTaken ").append(elapsedMs).append(" ms] ");
				}
				logMsg.append(FormatUtil.hideSensitiveData(qry));
				logger.log(Level.SEVERE, logMsg.toString());
			}
		} catch (Exception e) {
			// ignore tracking failures
		}
	}

	private static void trackStatement(String context, PreparedStatement ps, long elapsedMs) {
		try {
			if (ps == null || !DBUtil.hasGlobalConfigValueInCache(QUERY_TRACKER_KEY) || !DBUtil.getGlobalConfigValueasBooleanFromCache(QUERY_TRACKER_KEY)) {
				return;
			}
			// Uses the driver's text for the statement. Blank text is replaced by the class name
			// and identity hash, for example "SomeStatement@1b6d3586".
			String psText = ps.toString();
			if (psText == null || psText.trim().isEmpty()) {
				psText = ps.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ps));
			} else {
				psText = FormatUtil.hideSensitiveData(psText);
			}
			logger.log(Level.SEVERE, context + " [" + Thread.currentThread().getName() + "] [TimeTaken " + elapsedMs + " ms] " + psText);
		} catch (Exception e) {
			// ignore tracking failures
		}
	}
	/**
	 * Starting and stopping both just zero the counter; counting itself depends on
	 * Constants.trackQuery.
	 */
	public static void startTracking()
	{
		trackcount = 0;
	}
	public static void stopTracking()
	{
		trackcount = 0;
	}
	/**
	 * Reading also resets the count, so each call reports the queries since the previous read.
	 */
	public static String getQueryCount()
	{
		int tempCount = trackcount;
		trackcount = 0;
		return ""+tempCount;
	}
	/**
	 * Reads the volatile flag without taking the class lock.
	 */
	public static boolean isRefreshInProgress()
	{
		 return refreshInProgress;
	}
	
	/**
	 * Re-reads the connection settings from the secured conf folder, disconnects the old pool and
	 * builds a new one with 15 connections. Outside admin-server mssql it does nothing. If the
	 * pool was never built, disconnectAll throws, and the error is only logged.
	 */
	public static void refreshAutocommitDisabledConnection() {
		try {
			if (EnterpriseUtil.isAdminServer() && "mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
				File databaseparamasconf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "database_params.conf",false);
				DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamasconf);
				String url = dbpp.getURL();
				String username = dbpp.getUserName();
				String password = dbpp.getPassword();
				String drivername = dbpp.getDriverName();
				autocommitDisabledcp.disconnectAll();
				autocommitDisabledcp = new ConnectionPool(url,username,password,drivername,false, 0, 15, null);
				autocommitDisabledcp.startConnectionMaintainer("select count(*) from ManagedObject");
				AMLog.debug("AMConnectionPool :: Refreshed autocommit disabled connections");
			}
		} catch (Exception e) {
			AMLog.debug("AMConnectionPool :: refreshAutocommitDisabledConnection Error : " + e.getMessage());
			e.printStackTrace();
		}
	}
	

	/**
	 * Whether the connection was lent to the caller alone. The pools hand each thread a
	 * connection that other threads share, so none is.
	 */
	public static boolean isExclusiveBorrow(Connection con) {
		// The pools share connections across threads, so this always returns false.
		return false;
	}

	/**
	 * Gives back a connection taken with getConnection. Pool connections stay open for the
	 * threads that share them, so nothing is closed.
	 */
	public static void closeConnection(Connection con) {
	}
}
