/*
 * Manages a set of JDBC connection pools and picks one for each call from the calling thread's
 * name and thread-local flags. Static query, update, batch and prepared-statement helpers run
 * through the chosen pool. getInstance runs from the static initializer: it reads
 * database_params.conf and builds every pool that is still null, while cp comes from the
 * relational API. Failed statements go to handleErrors, which may repair MySQL tables, delete a
 * temp file, re-run the statement once, or call refreshConnectionPool to run a connection-break
 * handler on its own thread. All state is static and shared by all threads, so the pools and
 * logger must exist before any routing or query method runs.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joor.Reflect;

/**
 * This class is used to provide access to the ConnectionPool of NMS.
 */

public class AMConnectionPool {

    /**
     * Default pool, taken from the relational API in getInstance or built by getNewConnectionPool.
     * Both routing methods fall back to it when no thread rule matches, and getConnection also
     * falls back to it when routing throws.
     */
    private static ConnectionPool cp = null;
    private static int qryindex = 0;
    /**
     * Set while the error-134 repair loop in handleErrors runs, so an overlapping caller skips
     * that loop; it is a plain static, not synchronized.
     */
    private static boolean repairinProgress = false;
    /**
     * Pool for web request threads: 15 connections on an admin server, 10 otherwise.
     */
    private static ConnectionPool cp1 = null;

	/**
	 * Pool for Archiving and DataCleanUpProcess threads, sized 6.
	 */
	private static ConnectionPool cp2 = null;

    /**
     * Pool for threads whose names contain QuickSynch, FetchNow or NormalSynch, sized 10.
     */
    private static ConnectionPool batchcp = null;
	/**
	 * Pool for threads flagged as performance tasks or named with a "performance" prefix, sized 5.
	 */
	private static ConnectionPool performanceCp = null;
    /**
     * Pool opened with the read-only credentials worked out in getInstance, sized 5.
     */
    private static ConnectionPool readonlycp= null;
    /**
     * Overwritten with the config's database name in getInstance.
     */
    private static String dbserver="mysql";
    private static String dburl="";
	/**
	 * Assigned only when getInstance creates cp; the query methods call it on their length-check
	 * and error paths, so getInstance must have reached that step first.
	 */
	private static Logger logger = null;
	/**
	 * Count of queries logged from http threads while Constants.trackQuery is on; the tracking
	 * methods below reset it.
	 */
	private static int trackcount = 0;
	/**
	 * A query whose trimmed length exceeds this many characters is refused with an SQLException
	 * before it reaches the database.
	 */
	private static  int queryMaxLength=200000;
	/**
	 * Volatile so isRefreshInProgress sees the flag that refreshConnectionPool sets and clears
	 * from other threads.
	 */
	private static volatile boolean refreshInProgress=false; 
	/**
	 * Counts closed-statement and invalid-state errors in handleErrors; a refresh resets it to 0.
	 */
	private static int invalidStateCount=0;
	/**
	 * Time in ms of the last transaction-log-full mail; the starting value of 0 lets the first
	 * such error send at once.
	 */
	private static long transactionLogFullTime=0;
	/**
	 * Built only on an admin server whose am.dbserver.type is mssql; otherwise it stays null.
	 */
	private static ConnectionPool autocommitDisabledcp = null;

	/**
	 * <code>getAutoCommitDisabledConnection</code> gets connection with auto commit false,
	 * <code>Connection</code> object is returned.
	 * This method return autocommit false connection only if the database type is MS SQL
	 * @return Connection object
	 */
	public static Connection getAutoCommitDisabledConnection() {
		Connection con = null;
		try{
			// With no pool the method returns null, so callers must handle a null connection.
			if(autocommitDisabledcp == null){
				con = null;
			} else {
				con = autocommitDisabledcp.getConnection();
				// Checked on every fetch so the connection handed out has auto-commit off,
				// whatever state it came back to the pool in.
				if(con.getAutoCommit() != false){
					con.setAutoCommit(false);
				} 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return con;
	}

    private static AMConnectionPool instance = null;
    static {
		try{
			// Builds the pools at class load; failures are printed, not rethrown. instance is
			// still null here, so this call returns null.
			getInstance();
		}catch (Exception exc){
			exc.printStackTrace();
		}
        // Assigned after the pools are built, so every later getInstance call returns this object.
        instance = new AMConnectionPool();
    }

    /**
     * <code>getInstance</code>
     * Used to get the instance of the class.
     * @return AMConnectionPool object
     */
    public static AMConnectionPool getInstance() {
        try {
            // Rebuilds only when a pool is missing. batchcp is not part of this test, so it is
            // built here only when another pool is also null. On an admin server not using mssql,
            // autocommitDisabledcp is never built, so this branch is entered on every call and
            // re-reads the config; the per-pool null checks keep existing pools.
            if ((cp == null) || (cp1 == null) || (cp2 == null) || (performanceCp == null) || (readonlycp == null) || (EnterpriseUtil.isAdminServer() && autocommitDisabledcp == null)) {
                // Resolved against the process working directory.
                String databaseparamasconf = System.getProperty("user.dir") + File.separator +  "conf" + File.separator + "database_params.conf";
                DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                String mysqlurl = dbpp.getURL();
                String username = dbpp.getUserName();
                String password = dbpp.getPassword();
                String drivername = dbpp.getDriverName();
				dbserver = dbpp.getDatabaseName();
				dburl = mysqlurl;
                // A literal "null" user name or password in the config is treated as empty.
                if (username == null || username.equalsIgnoreCase("null")) {
                    username = "";
                }
                if (password == null || password.equalsIgnoreCase("null")) {
                    password = "";
                }
				// Kerberos is set up for MS SQL before any pool below opens a connection.
				if(mysqlurl.indexOf("authenticationScheme=JavaKerberos") != -1 || mysqlurl.indexOf("useKerberos=true") != -1) {//No I18N
					DBSocketConnection socket = new DBSocketConnection();
					socket.configureKerberosParametersForMSSQL(new Properties());
				} 
                if (cp1 == null) {
                    if(EnterpriseUtil.isAdminServer()) {
                        cp1 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 15, null);
                    } else {
                        cp1 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 10, null);
                    }
			  		// Every pool here gets the same count query on ManagedObject as its maintainer
			  		// query.
			  		cp1.startConnectionMaintainer("select count(*) from ManagedObject");
                }
                if (cp2 == null) {
					cp2 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 6, null);
					cp2.startConnectionMaintainer("select count(*) from ManagedObject");
				}

                if (batchcp == null) {
					batchcp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 10, null);
					batchcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}

				if (readonlycp == null) {
                    // A non-blank read-only user and password from the config win. Otherwise the
                    // main credentials are reused, except on pgsql, where fixed fallback
                    // credentials are used.
                    String roUser = (dbpp.getROUserName() != null && !"".equals(dbpp.getROUserName().trim())) ? dbpp.getROUserName().trim() : (!"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) ? username : "rouser");
                    String roPass = (dbpp.getROPassword() != null && !"".equals(dbpp.getROPassword().trim())) ? dbpp.getROPassword().trim() : (!"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) ? password : "apmrouser");

                    readonlycp = new ConnectionPool(mysqlurl,roUser,roPass,drivername,false, 0, 5, null);
                    readonlycp.startConnectionMaintainer("select count(*) from ManagedObject");
                }
				if (performanceCp == null) {
					performanceCp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 5, null);
					performanceCp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
				// The auto-commit-disabled pool exists only for MS SQL on an admin server.
				if (autocommitDisabledcp == null && EnterpriseUtil.isAdminServer()) {
					if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
                    autocommitDisabledcp = new ConnectionPool(mysqlurl,username,password,drivername,false, 0, 15, null);
					autocommitDisabledcp.startConnectionMaintainer("select count(*) from ManagedObject");
					}
				}
                if (cp == null) {
                    // cp is not built from database_params.conf; it comes from the relational API.
                    // Only its first creation sets up the logger below.
                    cp = NmsUtil.relapi.getConnectionPool();           
		                    try {
		                    logger = Logger.getLogger(AMConnectionPool.class.getName());
							// Logs go one directory above the working directory, unless the OEM
							// product name matches the value tested below, in which case
							// Constants.logsDirectory is used.
							String logDir = System.getProperty("user.dir")+File.separator+".."+File.separator+"logs"+File.separator;//No I18N
							if((OEMUtil.getOEMString("product.name") !=null) && (OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360"))){
								logDir =Constants.logsDirectory;
							}
		                    // Standard java.util.logging rotation: about 1,000,000 bytes per file,
		                    // 10 files, appending. %u and %g are the unique and generation
		                    // numbers.
		                    FileHandler fh = new FileHandler(logDir + "swissql%u%g.log",1000000,10,true);//No I18N
		                    fh.setFormatter(new SimpleFormatter());
		                    logger.addHandler(fh);
		                    // Keeps these SQL messages out of the parent handlers such as the
		                    // console.
		                    logger.setUseParentHandlers(false);
		                    } catch (IOException e) {
		                    e.printStackTrace();
		                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null only during the static initializer's own call.
        return instance;
    }

    /**
     * <code>executeUpdateStmt</code> executes insert, update and delete queries,
     * the number of rows affected is returned.
     * @param qry String object
     * @param swissql boolean object
     * @return int
     */

    public static int executeUpdateStmt(String qry, boolean swissql) throws SQLException {
		// The swissql flag is ignored; this behaves like executeUpdateStmt(qry).
		return executeUpdateStmt(qry);
    }

    /**
     * <code>executeQueryStmt</code> executes select query.
     * @param qry String object,
     * @return ResultSet object
     * @exception SQLException
     */

    public static ResultSet executeQueryStmt(String qry) throws SQLException {
        // Non-scrollable form of the two-argument method.
        return executeQueryStmt(qry, false);
    }

    /**
     * <code>executeUpdateStmt</code> executes insert,update and delete queries.
     * @param stmt PreparedStatement object
     * @return int
     * @throws NmsStorageException
     * @throws UserTransactionException
     */

    public static int executeUpdateStmt(PreparedStatement stmt) throws NmsStorageException, UserTransactionException{
        // Routed by getConnectionPool, whose thread rules differ from getConnection's; see the
        // note on getConnectionPool.
        return getConnectionPool().executeUpdate(stmt);
    }

    /**
     * <code>executeQueryStmt</code>
     *
     * @param qry String object
     * @param scrollable boolean object
     * @return ResultSet object
     * @throws SQLException
     */
    public static ResultSet executeQueryStmt(String qry, boolean scrollable) throws SQLException {
        String name = Thread.currentThread().getName();
        long start = System.currentTimeMillis();
        ResultSet rs = null;
		// The check sits outside the try, so this exception reaches the caller without going
		// through handleErrors. For example, a 200,001-character query is refused.
		if(qry.trim().length() > queryMaxLength){
			Thread.dumpStack();
			logger.log(Level.SEVERE, "[SQL ERROR] SQL Query execution skipped as the length of the query is more than " +queryMaxLength+" characters. SQL query: "+FormatUtil.hideSensitiveData(qry));
			throw new SQLException("SQL Query execution skipped as the length of the query is more than " +queryMaxLength+" characters");
		}
        try {
            long starttime = System.currentTimeMillis();
			// Tracking logs each query from a thread whose name starts with "http", but only while
			// Constants.trackQuery is on.
			if((name != null) && (name.startsWith("http")) && Constants.trackQuery) {/*No I18N*/
				trackcount++;
				logger.log(Level.SEVERE, "[ URI  "+name+" ] [ COUNT  "+trackcount+" ]\n  "+FormatUtil.hideSensitiveData(qry));/*No I18N*/
			}
            // The Statement is not closed here; the caller must release it through closeResultSet
            // or closeStatement(ResultSet).
            if (scrollable) {
                rs = getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE ,ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
            } else {
                rs = getConnection().createStatement().executeQuery(qry);
            }
			if((name != null) && (name.startsWith("http")) && Constants.trackQuery) {/*No I18N*/
				logger.log(Level.SEVERE, "[Query End TimeTaken ]  "+(System.currentTimeMillis() - starttime)+"\n");/*No I18N*/
			}
            try {
                long qrytime = System.currentTimeMillis() - start;
                // Queries over 60,000 ms go to the diagnostic log; the time includes any tracking
                // log call above.
                if (qrytime > 60000) {
                    Constants.logDiagnosticInfo(" AMConnectionPool.executeQueryStmt - Query : " + FormatUtil.hideSensitiveData(qry) + " took " + qrytime + " ms. Thread Name : " + name);
                }
            } catch (Exception exc) {
                AMLog.debug("Unable to log slow query " + exc.getMessage());
            }
            return rs;
        } catch (SQLException s) {
            String message = s.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message);
            // Duplicate-key errors are not written to the SQL logger, but they still pass through
            // handleErrors.
            if(message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1) {//No I18N
                logger.log(Level.SEVERE, "[SQL ERROR] "+FormatUtil.hideSensitiveData(qry),s);
            }
            // handleErrors returns a ResultSet only when it re-ran the select after a table repair
            // or an EOFException; otherwise the original exception is rethrown.
            ResultSet result =  handleErrors(qry, message, false);
            if (result != null) {
                return result;
            } else {
                throw s;
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message );
            logger.log(Level.SEVERE, "[NMS STORAGE : SQL ERROR] "+FormatUtil.hideSensitiveData(qry),ex);
            ResultSet result = handleErrors(qry, message, false);
            if (result != null) {
                return result;
            } else {
                ex.printStackTrace();
                throw new SQLException(ex.getMessage());
            }
        } catch (Throwable exc) {
            exc.printStackTrace();
            String message = exc.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message);
            if( message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1 ){//No I18N
                logger.log(Level.SEVERE, "[SQL ERROR] "+FormatUtil.hideSensitiveData(qry),exc);
            }
            handleErrors(qry, message, false);
            throw new SQLException(message, exc);
        }
    }

    /**
     * <code>executeUpdateStmt</code> executes insert, update and delete queries.
     * @param qry String object
     * @return int
     * @throws SQLException
     */

    public static int executeUpdateStmt(String qry) throws SQLException {
        int i =0;
        String name = Thread.currentThread().getName();
        try {
                        long start = System.currentTimeMillis();
			// This check is inside the try, so its SQLException is caught below and passed to
			// handleErrors with isDML true before being rethrown.
			if(qry.trim().length() > queryMaxLength){
				Thread.dumpStack();
				logger.log(Level.SEVERE, "[SQL ERROR] SQL Update Query execution skipped as the length of the query is more than " +queryMaxLength+" characters. SQL query: "+FormatUtil.hideSensitiveData(qry));
				throw new SQLException("SQL Update Query execution skipped as the length of the query is more than " +queryMaxLength+" characters");
			}
            // Unlike the query path, the Statement is always closed here, whether or not the
            // update succeeds.
            Statement stmt = getConnection().createStatement();
            try {
                i = stmt.executeUpdate(qry);
            } finally {
                closeStatement(stmt);
            }
            try {
                long qrytime = System.currentTimeMillis() - start;
                if (qrytime > 60000) {
                    Constants.logDiagnosticInfo("AMConnectionPool.executeUpdateStmt - Query : " + FormatUtil.hideSensitiveData(qry) + " took " + qrytime + " ms. Thread Name : " + name);
                }
            } catch (Exception exc) {
                AMLog.debug("Unable to log slow query " + exc.getMessage());
            }
        } catch (Exception s) {
            // The SQLException thrown at the end of this block carries only the message; the
            // original exception is not attached.
            String message = s.getMessage();
            if( message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1 ){//No I18N
                s.printStackTrace();
                logger.log(Level.SEVERE, "[SQL ERROR ] "+FormatUtil.hideSensitiveData(qry),s);
            }
            // After an EOFException the update is re-run once here and its count is returned.
            if (message != null && message.indexOf("java.io.EOFException") != -1) { //No I18N
                // The retry takes a connection from getConnectionPool's pool, not getConnection's.
                // If the retry throws, its SQLException leaves this block directly and
                // handleErrors is skipped.
                Statement retry = getConnectionPool().getConnection().createStatement();
                try {
                    return retry.executeUpdate(qry);
                } finally {
                    closeStatement(retry);
                }
            }
            handleErrors(qry, message, true);
            throw new SQLException(message);
        } catch (Throwable exc) {
            exc.printStackTrace();
            String message = exc.getMessage();
            if( message != null && message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1 ){//No I18N
                logger.log(Level.SEVERE, "[SQL ERROR] "+FormatUtil.hideSensitiveData(qry),exc);
            }
            i = -1;
        }
        return i;
    }

    /**
     * <code>getConnection</code> gets connection to database,
     * <code>Connection</code> object is returned.
     * @return Connection object
     */
    public static Connection getConnection() {

        Connection con = null;
        try {
            String name = Thread.currentThread().getName();
            // The order of the tests matters: performance, read-only, request threads, archive and
            // cleanup, sync names, then cp. For example, "http-nio-8080-exec-3" gets cp1, while a
            // performance-flagged thread gets performanceCp whatever its name.
            if(MyThreadLocal.getperformanceTask() || (name != null && name.startsWith("performance"))){
                con = performanceCp.getConnection();
            }
            else if(MyThreadLocal.getReadOnlyCP() || (name != null && name.startsWith("querytool"))) {
                con = readonlycp.getConnection();
            }
            else if (name != null && (name.contains("http-nio") || name.contains("https-jsse-nio")))
                con = cp1.getConnection();
            else if (name != null && (name.startsWith("Archiving") || name.indexOf("DataCleanUpProcess") != -1)) { //no i18N
				con = cp2.getConnection();
			} else if (name.matches("^.*?(QuickSynch|FetchNow|NormalSynch).*$")) { //no i18N
                con = batchcp.getConnection();
            } else
                con = cp.getConnection();

		} catch (Exception e) {
            // Fallback for any routing failure, including a null target pool.
            con = cp.getConnection();
            e.printStackTrace();
        }
		return con;
    }

    /**
     * Mirrors getConnection with two differences. The read-only thread-local flag is not
     * consulted, so such threads get cp here unless they match another rule. Any name starting
     * with "http" selects cp1, not only http-nio and https-jsse-nio names.
     */
    public static ConnectionPool getConnectionPool() {
        try{
            String name = Thread.currentThread().getName();
            if(MyThreadLocal.getperformanceTask() || (name != null && name.startsWith("performance"))){
                return performanceCp;
            }
            else if(name != null && name.startsWith("querytool")) {
                return readonlycp;
            }
            if (name != null && name.startsWith("http"))
                return cp1;
            if (name != null && (name.startsWith("Archiving") || name.indexOf("DataCleanUpProcess") != -1)) {
				return cp2;
            }
            if (name != null && name.matches("^.*?(QuickSynch|FetchNow|NormalSynch).*$")) {
                return batchcp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cp;
    }

    /**
     * <code>executeBatch</code>
     * @param pt PreparedStatement object
     * @return <code>int[]</code> object
     * @throws NmsStorageException
     * @throws UserTransactionException
     */
    public static int[] executeBatch(PreparedStatement pt) throws NmsStorageException, UserTransactionException {
        return getConnectionPool().executeBatch(pt);
    }

	/**
	 * <code>executeBatchandClose</code>
	 * @param ps PreparedStatement
	 */

	public static void executeBatchandClose(PreparedStatement ps) {
                // Batch failures are printed only, so the caller gets no update counts and no
                // error; the statement is closed either way.
                try{
					ps.executeBatch();
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					try{
						if(ps!=null){
							ps.close();
						}
					}catch(Exception es){
					es.printStackTrace();
					}
				}
	}

	/**
	 * Each helper handles its own errors, so the statement is closed even when closing the result
	 * set fails.
	 */
	public static void closeResultSetandPrepStmt(ResultSet rs, PreparedStatement ps) {
		closeResultSet(rs);
		closePreparedStatement(ps);
	}

    /**
     * Uses the calling thread's pool; the statement must be run on that same pool.
     */
    public static PreparedStatement getPreparedStatement(String qry) throws NmsStorageException, UserTransactionException {
        return  getConnectionPool().getPreparedStatement(qry);
    }

    public static ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException {
        return  getConnectionPool().executeQuery(ps);
    }

    public static Statement query(String qry, boolean boo) throws NmsStorageException, UserTransactionException{
        return getConnectionPool().query(qry, boo);
    }

    /**
     * These three methods always use cp, not the thread's pool, so an ID from
     * getPreparedStatementID is fetched and returned against cp.
     */
    public static int getPreparedStatementID(String qry) {
        return cp.getPreparedStatementID(qry);
    }

    public static PreparedStatementWrapper fetchPreparedStatement(int pos) {
        return cp.fetchPreparedStatement(pos);
    }

    public static void returnPreparedStatement(PreparedStatementWrapper psw) {
        cp.returnPreparedStatement(psw);
    }

    public static DatabaseMetaData getMetaData()throws SQLException, UserTransactionException {
        return  getConnectionPool().getMetaData();
    }

    /**
     * <code>getNewConnectionPool</code>. This method is used only when used without NMS server.
     *
     * @param url    String object
     * @param username String object
     * @param password String object
     * @param driverName String object
     * @return AMConnectionPool object
     * @throws NmsStorageException
     */
    public static AMConnectionPool getNewConnectionPool(String url, String username, String password, String driverName) throws NmsStorageException {
        // Creates cp only when none exists. getInstance then still builds the other pools from
        // database_params.conf.
        if (cp == null) {
            cp = new ConnectionPool(url,username,password,driverName);
            cp.createConnection(0,1);
			cp.startConnectionMaintainer("select count(*) from ManagedObject");
        } else {
            // An existing cp is kept; the url and credentials passed in are ignored.
            System.out.println("AMConnectionPool : New connection Called. Should be called only if not inside NMS.");
        }
        return getInstance();
    }

	public static void refreshConnectionPool() {
		// The lock covers only the test-and-set, so a concurrent caller returns at once rather
		// than waiting for the refresh in progress.
		synchronized(AMConnectionPool.class){
			if(refreshInProgress){
				return;
			}
			refreshInProgress=true;
		}
		// The refresh runs on its own thread while this caller waits, polling every 1000 ms. After
		// 20*60*1000 = 1,200,000 ms a still-running refresh triggers a mail and a service restart,
		// once, and the wait continues.
		try {
			refreshInProgress=true;
			long start = System.currentTimeMillis();
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS started");
			// Each refresh uses a new thread that runs refreshDBConnection.
			Thread t = new Thread(new refreshDBConnection());
			t.setName("AMConnectionPool-refreshConnectionPool-"+new Date(System.currentTimeMillis()).toString());/*No I18N*/
			t.start();
			boolean restartTriggered = false;
			while(t.isAlive()){
				t.join(1000);
				if(!restartTriggered && (System.currentTimeMillis() - start) > 20*60*1000 && t.isAlive()){
					restartTriggered = true;
					StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS not completed after 20 minutes. So restarting APM");
					Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.restart.mail"), 0, null,null,null);
					restartAM();
				}
			}
			// Reset after the refresh thread ends, whether or not a restart was triggered.
			invalidStateCount = 0;
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS completed after "+(System.currentTimeMillis()-start)+" ms");
		} catch (Exception exc) {
			StartUtil.printStr("AMConnectionPool : Error occurred while REFRESHING CONNECTIONS. Error Message : "+exc.getMessage());
			exc.printStackTrace();
		}
		finally {
			// Cleared even if the wait loop throws, so a later error can start a new refresh.
			refreshInProgress = false;
		}
	}
	
	private static void restartAM() {
		SWMgmtUtil.restartService();
	}

	/*
	 * Performs pinging the DB host
	 * Performs port test using DbPort
	 */
	public static void testDbPingPort(){
		try{
		// Host and port come by reflection from classes named by string. A non-numeric port string
		// throws NumberFormatException, which is caught below.
		String dbHost = (String)Reflect.on("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").call("getHostName").get();/*No I18N*/
		int dbPort = Integer.parseInt((String)Reflect.on("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").call("getDBPort").get());
		Properties result = AppManagerPing.ping(dbHost);

		StartUtil.printStr("AMConnectionPool :: DBHostName:"+dbHost +" :: Ping result : "+result);/*No I18N*/
		// A failed or missing ping result is logged only; the port test still runs.
		if(result == null || (((result.getProperty("result")) == null) || (((result.getProperty("result")).equals("true")) == false))){/*No I18N*/
			StartUtil.printStr("AMConnectionPool :: Ping DBHostName:"+dbHost +" is failed.");/*No I18N*/
		}
		//test port based on DB
		Object[] methodArgs ={dbHost,Integer.valueOf(dbPort)};
		Properties portTestResult = (Properties)Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("testPort",methodArgs).get();/*No I18N*/
		StartUtil.printStr("AMConnectionPool :: DBHostName:"+dbHost +" :: Testing using port "+dbPort +" result is =====>"+portTestResult);/*No I18N*/
		// Boolean.valueOf gives false for a missing "result" property, so that case is reported as
		// a failure.
		if(!(Boolean.valueOf(portTestResult.getProperty("result")).booleanValue())){/*No I18N*/
			StartUtil.printStr("AMConnectionPool :: PortTest for DBHostName:"+dbHost +" and DBPort: "+dbPort+" is failed.");/*No I18N*/
		}
		} catch(Exception ex) {
			StartUtil.printStr("AMConnectionPool.refreshConnectionPool : Error occurred while performing ping and port check. Error Message : "+ex.getMessage());/*No I18N*/
			ex.printStackTrace();
		}
	}
    /**
     * Returns a ResultSet only when a select was re-run after a repair or an EOFException; every
     * other path returns null, and callers then throw.
     */
    private static ResultSet handleErrors(String qry, String message, boolean isDML) {
    	AMLog.debug("AMConnectionPool : handleErrors Query : "+FormatUtil.hideSensitiveData(qry)+", Error : "+message);
	try{
       		// Table repair and temp-file cleanup apply only when am.dbserver.type is mysql.
       		if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){ //No i18n
			// Entered for file-open, .MYI or crash messages, or for the codes that checkErrorCode
			// recognises.
			if (message != null && (message.indexOf("Can't open file") != -1 || message.indexOf(".MYI") != -1 || message.indexOf("crash") != -1 || checkErrorCode(message))) {//No I18N
					// Error 134 repairs every table that RepairTables reports as corrupted. Any
					// other match hands the message text to RepairTable with false.
					if (message!=null&&message.indexOf("Got error 134 from storage engine")!=-1) {
						Vector corruptedtables = RepairTables.getCorruptedTables();
						if (corruptedtables.size() > 0) {
							for (int i = 0; i < corruptedtables.size(); i++) {
								RepairTables.RepairTable((String) corruptedtables.get(i), true);
							}
						}
					}
					else
					{
	                   	RepairTables.RepairTable(message,false);
					}
			            // After a repair, the statement is re-run once and the method returns
			            // here, so the checks below are skipped. A failing re-run lands in the
			            // outer catch and null is returned.
			            if (qry.toLowerCase().startsWith("select")) {//No Internationalization
		                    return getConnection().createStatement().executeQuery(qry);
		                } else {
				            Statement retryStmt = getConnection().createStatement();
				            try {
				                retryStmt.executeUpdate(qry);
				            } finally {
				                closeStatement(retryStmt);
				            }
		                return null;
		                    }
           		}
			String tempfilefailmsg="Can't create/write to file ";//No i18n
				if ((message!=null)&&(message.indexOf(tempfilefailmsg)!=-1) ) {
					List matchList = new ArrayList();

			                // Keeps the text from "Can't" onward and drops the message's last
			                // character.
			                message=message.substring(message.indexOf("Can't"),message.length()-1);
		                 Pattern errpattern = Pattern
	                     .compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'");//NO I18n
		             Matcher match = errpattern.matcher(message);
	             		  boolean result1 = match.find();
			  		while (result1) {
	                		matchList.add(match.group());
	                		result1 = match.find();
		   		}
			   		String filename=null;
				   	if (matchList.size()>2)
		                 filename=(String)matchList.get(2);
			   		String apmhome=System.getProperty("webnms.rootdir");
					// With fewer than three tokens, filename is null, this constructor throws a
					// NullPointerException, and the outer catch returns null.
					File deltempfile=new File(filename);
					if(!deltempfile.exists()){
						// A name that does not exist as given is looked up under
						// webnms.rootdir/mysql/bin.
						deltempfile=new File(apmhome+File.separator+"mysql"+File.separator+"bin"+File.separator+filename);
					}
					deltempfile.delete();
		   			AMLog.debug(" The temp file "+ apmhome+File.separator+"mysql"+File.separator+"bin"+ filename +" is deleted");
                       		}
				if(message!=null&&!repairinProgress&&message.indexOf("Got error 134 from storage engine")!=-1) {
					// Held for the length of the repair loop so an overlapping caller skips it.
					repairinProgress=true;
					Vector corruptedtables = RepairTables.getCorruptedTables();
					if (corruptedtables.size() > 0) {
						for (int i = 0; i < corruptedtables.size(); i++) {
							RepairTables.RepairTable((String) corruptedtables.get(i), true);
						}
					}
					repairinProgress=false;
				}
			}
			// An EOFException gets a single retry of a query on a connection from this thread's
			// pool; executeUpdateStmt re-runs an update itself.
			if (!isDML && message != null && message.indexOf("java.io.EOFException") != -1) { //No I18N
                return getConnectionPool().getConnection().createStatement().executeQuery(qry);
            }else if(Constants.isDBRefreshEnabled && message != null && message.indexOf("Communication link failure") != -1){/*No I18N*/
				refreshConnectionPool();
			} else if ("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && message != null && (message.indexOf("I/O error occured") != -1 || message.indexOf("connection has been closed") != -1)) {//No i18N
				refreshConnectionPool();
			} else if(message != null && (message.indexOf("Connection object is closed") != -1 || message.indexOf("Connection reset") != -1 || message.toLowerCase().indexOf("connection is closed") != -1)){/*No I18N*/
				refreshConnectionPool();
			} else if(message != null && (message.indexOf("No operations allowed after statement closed") != -1 || message.indexOf("Statement object is closed") != -1 || message.indexOf("Invalid state")!=-1)){/*No I18N*/
				AMLog.debug("AMConnectionPool : Inside handleErrors===>invalidStateCount="+invalidStateCount);
				// The count starts at 0, so errors 1 to 11 raise it to 11 and the 12th sees a
				// value over 10 and refreshes. The refresh then resets it to 0.
				if(invalidStateCount >10){
					refreshConnectionPool();
				}else{
					invalidStateCount++;
				}
			}
			// The transaction-log mail is sent at most once per hour of elapsed time.
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(transactionLogFullTime);
			// Requires MS SQL and a message that contains both "transaction log" and "full".
			if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && message != null && message.indexOf("transaction log")!=-1 && message.indexOf("full")!=-1 && (System.currentTimeMillis() - transactionLogFullTime) >= 60*60*1000L) {
				transactionLogFullTime=System.currentTimeMillis();
				Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.transactionLogFull.mail", new String[]{message}), 0, null,null,null);
			}
		}catch(Exception exc){
			// A failure while handling the error is printed, and the method returns null.
			exc.printStackTrace();
		}
	return null;
    }

	public static void closePreparedStatement(PreparedStatement ps) {
		try{
			if(ps!=null){
				ps.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public static void closeStatement(Statement statement) {
                try{
                        if(statement!=null){
                                statement.close();
                        }
                }catch(Exception ex){
                        ex.printStackTrace();
                }
	}

	/**
	 * Closes the Statement that produced rs, which under JDBC also closes rs; errors are ignored
	 * without printing.
	 */
	public static void closeStatement(ResultSet rs) {
		try{
			if(rs != null){
				rs.getStatement().close();
			}
		}catch(Exception e){
		}
	}

	public static void closeResultSet(ResultSet rs) {
		try{
			if(rs != null) {
				// For a PreparedStatement only the ResultSet is closed and the statement stays
				// open. Plain Statement results, such as those from executeQueryStmt, have their
				// statement closed.
				if(rs.getStatement() instanceof PreparedStatement) {
					rs.close();
				} else {
					closeStatement(rs);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * <code>checkErrorCode</code> method to check the error code occured in exception,the errors corresponding to those error codes are present with the respective index files, if this method return <code>true</code> then index files need to be repaired.
     *
     * @param  msg <code>String</code> error message from exception.
     * @return <code>boolean</code>.
     */
    private static boolean checkErrorCode(String msg) {
        // A code matches only when it follows "error" or "errno" in the message text.
        String[] errorCodesToBeRepaired = {"126", "127", "134", "144", "145"};
        for (String errorCode : errorCodesToBeRepaired) {
            // Case-insensitive, and the code must not be followed by another digit. "Got error 134
            // from storage engine" and "errno: 145" match, but "error 1345" does not. msg must be
            // non-null; handleErrors checks this before calling.
            if (Pattern.compile("(?i)\\b(error|errno:?)\\s*" + errorCode + "(?!\\d)").matcher(msg).find()) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Begins tracking the query info.
	 */
	public static void startTracking() {
		// Only resets the counter; whether queries are tracked depends on Constants.trackQuery.
		trackcount = 0;
	}

	/**
	 * Stops tracking the query info.
	 */
	public static void stopTracking() {
		trackcount = 0;
	}

	/**
	 * Stops tracking the query info and returns the query count.
	 */
	public static String getQueryCount() {
		// Returns the count as a string and resets it to 0.
		int tempCount = trackcount;
		trackcount = 0;
		return tempCount+"";
	}

	public static boolean isRefreshInProgress() {
		// Read without the lock; the field is volatile.
		return refreshInProgress;
	}

	/**
	 * Body of the refresh thread. It runs the connection-break handler and prints any exception,
	 * so the thread always ends and refreshConnectionPool's wait loop can exit.
	 */
	static class refreshDBConnection implements Runnable {

		@Override
		public void run() {
			try {
				new AMConnectionBreakHandlerImpl().handleConnectionFail();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * <code>refreshAutocommitDisabledConnection</code>method to refresh the autocommit disabled connection pool
	 * 
	 */
	public static void refreshAutocommitDisabledConnection() {
		// Rebuilds the MS SQL auto-commit-disabled pool on an admin server. The config is found
		// through AMSecurityUtil, not through the working-directory path used in getInstance.
		try {
			if (EnterpriseUtil.isAdminServer() && "mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
				File databaseparamasconf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "database_params.conf", false);
				DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamasconf);
				String url = dbpp.getURL();
				String username = dbpp.getUserName();
				String password = dbpp.getPassword();
				String drivername = dbpp.getDriverName();

				// The old pool's connections are dropped before the replacement is built. If the
				// pool was never built, this throws a NullPointerException, which is logged below.
				autocommitDisabledcp.disconnectAll();
				autocommitDisabledcp = new ConnectionPool(url, username, password, drivername, false, 0, 15, null);
				autocommitDisabledcp.startConnectionMaintainer("select count(*) from ManagedObject");
				AMLog.debug("AMConnectionPool :: Refreshed autocommit disabled connections");
			}
		} catch (Exception e) {
			AMLog.debug("AMConnectionPool :: refreshAutocommitDisabledConnection Error : " + e.getMessage());
			e.printStackTrace();
		}

	}

}
