/*
 * Sends SQL text to one of three shared connection pools and tries to recover from database
 * errors. getInstance reads the database parameters file and creates whichever pools are missing:
 * two built here and a third taken from NmsUtil.relapi, along with a rolling file logger. The
 * query and update methods pick a pool from the calling thread's name and time each statement. On
 * failure they pass the error message to handleErrors, which may repair tables, delete a temp
 * file, re-run the query, refresh every pool or end the process. All pools and counters are static
 * and shared by every caller.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;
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
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the Common Connection pool to get connection in the out side of the NMS.
 */
public class AMConnectionPool {

    /**
     * Pool for threads not matched by the "http" or "Archiving" prefixes. It also backs every
     * delegate method, the getConnection call, error retries and handleErrors.
     */
    private static ConnectionPool cp = null;
    private static int qryindex = 0;
    /**
     * Set only while the error-134 repair loop in handleErrors runs, and cleared in its finally.
     * While it is set, another message with that error skips the loop.
     */
    private static boolean repairinProgress = false;
    /**
     * Pool for threads whose names start with "http"; executeUpdateStmt never uses it.
     */
    private static ConnectionPool cp1= null;
    /**
     * Pool for threads whose names start with "Archiving", for both queries and updates.
     */
    private static ConnectionPool cp2= null;
    /**
     * Database name from the parameters file. Only "mysql" (any case) makes the query and update
     * methods run statements on raw connections; any other value hands the SQL to the pool's own
     * execute methods.
     */
    private static String dbserver = "mysql";
    /**
     * Created only in the branch of getInstance that fills cp. It stays null if cp was already set
     * by getNewConnectionPool.
     */
    private static  Logger logger = null;
    /**
     * Counts "http" queries while Constants.trackQuery is on. startTracking, stopTracking and
     * getQueryCount reset it.
     */
    private static int trackcount = 0;
    /**
     * Read and set under the class lock in refreshConnectionPool, so only one refresh runs at a
     * time; other callers return at once.
     */
    private static volatile boolean refreshInProgress = false;
    /**
     * Counts "Statement object is closed" and "Invalid state" errors since the last refresh;
     * refreshConnectionPool sets it back to 0.
     */
    private static int invalidStateCount = 0;
    static {
	try{
	   // Static initializers run in text order, so this call happens before instance is assigned
	   // and returns null. The result is discarded, and the pools it built remain.
	   getInstance();
	} catch(Exception exc){
	    exc.printStackTrace();
	}
    }

    private static AMConnectionPool instance = new AMConnectionPool();

    /**
     * Returns at once when all three pools exist. Otherwise it re-reads the parameters file and
     * builds only the pools still null, so a later call can finish what a failed one left.
     * Exceptions are printed, never thrown, so the instance returned may still have null pools.
     */
    public static AMConnectionPool getInstance(){
	try{
        if(cp!=null && cp1!=null && cp2!=null){
            return instance;
        }
	    String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
	    DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
                String mysqlurl = dbpp.getURL();
                String username = dbpp.getUserName();
                String password = dbpp.getPassword();
		String drivername = dbpp.getDriverName();
        	dbserver = dbpp.getDatabaseName();
                // A value stored as the literal text "null" counts as no value; for example, a
                // username of "NULL" becomes "".
                if(username == null || username.equalsIgnoreCase("null")) {
                    username = "";
                }
                if(password == null || password.equalsIgnoreCase("null")) {
                    password = "";
                }

                if(cp1 == null) {
                    cp1 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 5, null); 
                    cp1.startConnectionMaintainer("select count(*) from ManagedObject");
                }

                if(cp2 == null) {
                    cp2 = new ConnectionPool(mysqlurl, username, password, drivername,false, 0, 2, null); 
                    cp2.startConnectionMaintainer("select count(*) from ManagedObject");
                }

                if(cp == null) {
                    cp= NmsUtil.relapi.getConnectionPool();
                    try {

                        logger = Logger.getLogger(AMConnectionPool.class.getName());
                        String logDir = System.getProperty("user.dir") + File.separator + ".." + File.separator + "logs" + File.separator;
                        if (OEMUtil.getOEMString("product.name") != null && OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")) {
                            logDir = Constants.logsDirectory;
                        }
                        // Uses standard java.util.logging rotation: each file holds up to 1000000
                        // bytes, 10 generations are kept (%g), %u keeps the name unique across
                        // processes, and true appends to existing files.
                        FileHandler fh = new FileHandler(logDir + "swissql%u%g.log", 1000000, 10, true);
                        fh.setFormatter(new SimpleFormatter());
                        logger.addHandler(fh);
                        // Keeps these entries out of the parent handlers, so they go only to the
                        // files above.
                        logger.setUseParentHandlers(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
	} catch(Exception e){
	    e.printStackTrace();
	}
        return instance;
    }

    /**
     * This method will be used to execute a query and return the resultset 
     * @param qry
     * @param swissql true for swissql query
     * @return
     * @throws SQLException
     */
    public static ResultSet executeQueryStmt(String qry, boolean swissql) throws SQLException {
        // The swissql flag is ignored; this gives the same result as the single-argument overload.
        return executeQueryStmt(qry);
    }
    
    /**
     * This method will be used to execute update statement
     * @param qry
     * @param swissql true for swissql query
     * @return
     * @throws SQLException
     */
    public static int executeUpdateStmt(String qry, boolean swissql) throws SQLException {
        return executeUpdateStmt(qry);
    }
	
    /**
     * The pool is chosen by the calling thread's name, using a case-sensitive prefix match. For
     * mysql, the statement is left open and closeStatement closes it through the result set.
     * A non-SQL Throwable is thrown as an SQLException that carries it as the cause.
     */
    public static ResultSet executeQueryStmt(String qry) throws SQLException{
        String name = Thread.currentThread().getName();
        java.sql.Connection con = null;
        java.sql.Connection con1 = null;
        java.sql.Connection con2 = null;
        long start = System.currentTimeMillis();
	ResultSet rs = null;
        try{
           if(name.startsWith("http")) 
            {
                long starttime = System.currentTimeMillis();
                if(Constants.trackQuery)
                {
                    trackcount++;
                    // SEVERE is used so that tracking entries pass the logger's level filter. The
                    // count and the query text are written before the query runs.
                    logger.log(Level.SEVERE,"[ URI  "+name+" ] [ COUNT  "+trackcount+" ]\n  "+qry);
                }
         	if(dbserver.equalsIgnoreCase("mysql")) {
            	    con = cp1.getConnection();
            	    // The statement is kept open so the scrollable result set stays usable. The
            	    // caller must pass the result to closeStatement.
            	    rs = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
        	}
        	else {
            	    // For a database that is not mysql, the pool runs the SQL itself and this
            	    // class holds no statement.
            	    rs = cp1.executeQueryStmt(qry);
        	}
                if(Constants.trackQuery)
                {
                    logger.log(Level.SEVERE,"[Query End TimeTaken ]  "+(System.currentTimeMillis() - starttime)+"\n");
                }
            } else if(name.startsWith("Archiving")){
		if(dbserver.equalsIgnoreCase("mysql")) {
            	    con2 = cp2.getConnection();
            	    rs = con2.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
        	}
        	else {
            	    rs = cp2.executeQueryStmt(qry);
        	}
	    } else{
		if(dbserver.equalsIgnoreCase("mysql")) {
            	    con1 = cp.getConnection();
            	    rs = con1.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
        	}
        	else {
                    rs = cp.executeQueryStmt(qry);
        	}
            }
            try {
                long qrytime = System.currentTimeMillis() - start;
                // Any query taking more than 60000 ms (one minute) goes to the diagnostic log. If
                // that logging fails, only a console line is written and the result is still
                // returned.
                if(qrytime > 60000)
                    Constants.logDiagnosticInfo(new Date()+" "+qry+" TimeTaken "+qrytime);
            }
            catch (Exception exc) {
                System.out.println("Unable to log slow query "+exc.getMessage());
            }
	    return rs;
	}catch(SQLException s){
	    String message = s.getMessage();
	    System.out.println(" Query "+qry);
	    // Duplicate-key failures are expected during inserts and are not logged; a null message
	    // also skips the log.
	    if((message != null) && (message.indexOf("Cannot insert duplicate key")==-1) && (message.indexOf("Duplicate key")==-1))
	    {
		logger.log(Level.SEVERE,"[SQL ERROR] "+qry,s);
	    }
	    // handleErrors returns a result only after a table repair or an EOFException. That result
	    // is a re-run of the query on cp, and it replaces the exception.
	    ResultSet result = handleErrors(qry,message,false);
	    if(result != null) {
		return result;
	    }
	    throw s;
        }catch(NmsStorageException ex){
	    String message = ex.getMessage();
	    System.out.println("NMS Storage exception  Query in AMConnection pool" +qry);
	    logger.log(Level.SEVERE,"[NMS STORAGE : SQL ERROR] "+qry,ex);
	    ResultSet result = handleErrors(qry,message,false);
	    if(result != null) {
		return result;
	    }
            ex.printStackTrace();
            // Only the message is carried over; the NmsStorageException is not attached as the
            // cause.
            throw new SQLException(ex.getMessage());
	}catch(Throwable exc){
	    exc.printStackTrace();
	    String message = exc.getMessage();
            if((message != null) && (message.indexOf("Cannot insert duplicate key")==-1) && (message.indexOf("Duplicate key")==-1))
            {
		logger.log(Level.SEVERE,"[SQL ERROR] "+qry,exc);
            }
	    // Any result from handleErrors is ignored here, so a non-SQL Throwable always ends as an
	    // SQLException.
	    handleErrors(qry,message,false);
	    throw new SQLException(message, exc);
	}
    }

    /**
     * Returns the row count from the update. It has no "http" branch, so "http" threads update
     * through cp. A non-SQL Throwable yields -1 instead of an exception, which lets callers tell
     * it apart from a count of 0.
     */
    public static int executeUpdateStmt(String qry) throws SQLException{
	int i = 0;
        String name = Thread.currentThread().getName();
	try{
            long start = System.currentTimeMillis();
            if(name.startsWith("Archiving")){
		if(dbserver.equalsIgnoreCase("mysql")) {
            	    Statement stmt = cp2.getConnection().createStatement();
            	    // The statement is closed even when executeUpdate throws, so each update
            	    // leaves no open statement behind.
            	    try {
            	        i = stmt.executeUpdate(qry);
            	    } finally {
            	        stmt.close();
            	    }
        	}
        	else {
            	    i = cp2.executeUpdateStmt(qry);
        	}
	    } else{
		if(dbserver.equalsIgnoreCase("mysql")) {
            	    Statement stmt = cp.getConnection().createStatement();
            	    try {
            	        i = stmt.executeUpdate(qry);
            	    } finally {
            	        stmt.close();
            	    }
        	}
        	else {
            	    i = cp.executeUpdateStmt(qry);
        	}
            }
            try {
                long qrytime = System.currentTimeMillis() - start;
                if(qrytime > 60000)
                    Constants.logDiagnosticInfo(new Date()+" "+qry+" TimeTaken "+qrytime);
            }
            catch (Exception exc) {
                System.out.println("Unable to log slow query "+exc.getMessage());
            }
	    return i;
	}catch(SQLException s){
	    String message = s.getMessage();
            if((message != null) && (message.indexOf("Cannot insert duplicate key")==-1) && (message.indexOf("Duplicate key")==-1))
            {
            	s.printStackTrace();
		logger.log(Level.SEVERE,"[SQL ERROR ] "+qry,s);
	    }
	    // After an EOFException the update is re-run once on cp and its count is returned.
	    if (message != null && message.indexOf("java.io.EOFException") != -1){
	        // A failure in this retry leaves the method without reaching handleErrors.
	        Statement stmt = cp.getConnection().createStatement();
	        try {
	            return stmt.executeUpdate(qry);
	        } finally {
	            stmt.close();
	        }
	    }
	    // With isDML true, handleErrors never re-runs the SQL as a query. It may still repair
	    // tables or refresh the pools before the original exception is rethrown.
	    handleErrors(qry,message,true);
	    throw s;
	}catch(Throwable exc){
	    exc.printStackTrace();
	    String message = exc.getMessage();
            if((message != null) && (message.indexOf("Cannot insert duplicate key")==-1) && (message.indexOf("Duplicate key")==-1))
            {
            
		logger.log(Level.SEVERE,"[SQL ERROR] "+qry,exc);
            }
	    handleErrors(qry,message,true);
	    return -1;

	}
    }

    /**
     * Always draws from cp, whatever the thread name.
     */
    public static java.sql.Connection getConnection()
    {
	return cp.getConnection();
    }

    /**
     * This delegate and the ones below all go to cp, so thread-name routing does not apply to
     * prepared statements or metadata.
     */
    public static int[] executeBatch(PreparedStatement pt) throws NmsStorageException, UserTransactionException{
        return cp.executeBatch(pt);
    }

    public static PreparedStatement getPreparedStatement(String qry) throws NmsStorageException, UserTransactionException{
        return cp.getPreparedStatement(qry);
    }

    public static ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException{
        return cp.executeQuery(ps);
    }

    public static Statement query(String qry,boolean boo) throws NmsStorageException, UserTransactionException{
        return cp.query(qry,boo);
    }

    public static int getPreparedStatementID(String qry){
        return cp.getPreparedStatementID(qry);
    }

    public static PreparedStatementWrapper fetchPreparedStatement(int pos){
        return cp.fetchPreparedStatement(pos);
    }

    public static void returnPreparedStatement(PreparedStatementWrapper psw){
        cp.returnPreparedStatement(psw);
    }

    public static DatabaseMetaData getMetaData() throws SQLException, UserTransactionException{
        return cp.getMetaData();
    }

    /**
     * Builds cp only when none exists, passing the arguments 0 and 1 to createConnection and
     * starting its maintainer. getInstance then builds cp1 and cp2 but skips the cp branch and its
     * logger setup.
     */
    public static AMConnectionPool getNewConnectionPool(String url, String username, String password, String driverName) throws NmsStorageException {
        if(cp == null){
            cp = new ConnectionPool(url,username,password,driverName);
            cp.createConnection(0,1);
            cp.startConnectionMaintainer("select count(*) from ManagedObject");
            return getInstance();
        }
        System.out.println("AMConnectionPool : New connection Called. Should be called only if not inside NMS.");
        return getInstance();
    }

    /*
     * Refreshes all connection pools, e.g. on encountering connection errors.
     */
    public static void refreshConnectionPool() {
        // Only the check-and-set runs under the lock; the slow refresh runs outside it, so other
        // threads are not held up.
        synchronized (AMConnectionPool.class) {
            if(refreshInProgress) {
                return;
            }
            refreshInProgress = true;
        }
	try {
	    System.out.println("REFRESHING CONNECTIONS ");
            if(cp != null) {
                cp.refreshConnectionPool();
            }
            if(cp1 != null) {
                cp1.refreshConnectionPool();
            }
            if(cp2 != null) {
                cp2.refreshConnectionPool();
            }
            // The flag stays set through this five-second pause, so errors caused by the refresh
            // itself do not start another one. The pause ends before invalidStateCount is reset.
            Thread.sleep(5000);
	    invalidStateCount = 0;
	    System.out.println("REFRESHING CONNECTIONS end s");
	} catch(Exception exc) {
            exc.printStackTrace();
	} finally {
            refreshInProgress = false;
            AMLog.debug("invalidStateCount is reinitialized");
        }
    }

    /**
     * Ends the process with status 1, but only when os.name starts with "Windows" or "windows"; on
     * other systems it does nothing.
     */
    private static void restartAM() {
        synchronized (AMConnectionPool.class) {
            String osName = System.getProperty("os.name");
            boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");            
            try {
                if(isWindows) {
                    System.out.println("Invoking System exit");
                    Constants.logDiagnosticInfo(new Date() + "Mysql Server is terminated. Hence restarting Applications Manager");
                    System.exit(1);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
    /**
     * Checks the database by opening and closing one connection with DriverManager, outside every
     * pool, after loading the driver class by name. Any exception, whether a missing driver or a
     * refused login, gives false.
     */
    private static synchronized boolean isMysqlStable() {
        boolean convalid = true;
        try
        {
            String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
            DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            String mysqlurl = dbpp.getURL();
            String username = dbpp.getUserName();
            String password = dbpp.getPassword();
            Class.forName("org.gjt.mm.mysql.Driver");
            Connection con = DriverManager.getConnection(mysqlurl, username, password);
            try {
                if(con != null)
                    con.close();
            } catch (Exception exc) {
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            convalid = false;
        }
        return convalid;
    }
    /**
     * The checks run in this order: repair with re-run, EOF re-run, then temp-file cleanup. The
     * first two return at once, so the later checks run only when neither matched. Next come the
     * error-134 repair and one of three pool-refresh rules, then the reconnect check. The method
     * returns null in every case except the two re-runs.
     */
    private static ResultSet handleErrors(String qry, String message,boolean isDML){
	AMLog.debug("Inside handleErrors===>message="+message);
        try{
            // For example, a message containing "error 127" matches through checkErrorCode even
            // without "crash" or ".MYI". The table is repaired, and the query is then re-run on cp
            // whichever pool failed.
            if(message != null && (message.indexOf("Can't open file") != -1 || message.indexOf(".MYI") != -1 || message.indexOf("crash") != -1 || checkErrorCode(message))) {
                RepairTables.RepairTable(message,false);
                return cp.getConnection().createStatement().executeQuery(qry);
            }
            else if (!isDML && message != null && message.indexOf("java.io.EOFException") != -1){
                // executeUpdateStmt re-runs an update itself.
                return cp.getConnection().createStatement().executeQuery(qry);
            }
            // Delete the temporary file named in the mysql error message
            else if(message != null && message.indexOf("Can't create/write to file ") != -1 )
            {
	        List matchList = new ArrayList();        
                    // Keeps the text from "Can't" on and drops the last character of the message.
                    message = message.substring(message.indexOf("Can't"), message.length()-1);
                    // Splits on whitespace but keeps text in single or double quotes as one token.
                    // Take the message "Can't create/write to file '/tmp/x' (Errcode: 28)", cut to
                    // "... (Errcode: 28". The apostrophe in "Can't" pairs with the opening quote,
                    // giving the tokens "Can", "'t create/write to file '", "/tmp/x", "(Errcode:",
                    // "28". Token 2 is therefore the bare path "/tmp/x".
                    Pattern errpattern = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'");
                    Matcher match = errpattern.matcher(message);
                    boolean result = match.find();
                    while(result){
                       matchList.add(match.group());
                       result = match.find();
                    }
                    String filename = null;
                    // With three tokens or fewer, filename stays null and new File throws. The
                    // outer catch takes that, so the checks that follow are skipped for this
                    // message.
                    if(matchList.size() > 2){
                        filename = (String)matchList.get(2);
                    }
                    String apmhome = System.getProperty("webnms.rootdir");
                    File deltempfile = new File(filename); 
                    // A name that does not exist as given is looked up under mysql/bin inside the
                    // webnms.rootdir directory.
                    if(!deltempfile.exists())
                    {
                        deltempfile  = new File(apmhome+File.separator+"mysql"+File.separator+"bin"+File.separator+filename);
                    }
                    deltempfile.delete();
                    AMLog.debug(" The temp file "+apmhome+File.separator+"mysql"+File.separator+"bin"+filename+" is deleted");
            }
            // Repairs every table that RepairTables reports as corrupt, one at a time.
            if(message != null && !repairinProgress && message.indexOf("Got error 134 from storage engine") != -1 )
            {
                repairinProgress = true;
                try {
                Vector corruptedtables = RepairTables.getCorruptedTables();
                if(corruptedtables.size()>0)
                {
                    for(int i=0;i<corruptedtables.size();i++)
                    {
                       RepairTables.RepairTable((String)corruptedtables.get(i),true);
                    }
                }
                } finally {
                repairinProgress = false;
                }
            }
            // Runs only when Constants.isDBRefreshEnabled is on. If a fresh connection also fails,
            // restartAM is called (it ends the process only on Windows), and the pools are
            // refreshed after that.
            if(Constants.isDBRefreshEnabled && message != null && (message.indexOf("Communication link failure") != -1)) {
                if(!isMysqlStable()) {
                    restartAM();
                }
		refreshConnectionPool();
            }
            else if(message != null && (message.indexOf("Connection object is closed")!=-1 || message.indexOf("Connection reset")!=-1))
            {
		refreshConnectionPool();
            }
            else if(message != null && (message.indexOf("Statement object is closed") != -1 || message.indexOf("Invalid state") != -1))
            {
                AMLog.debug("Inside handleErrors===>invalidStateCount="+invalidStateCount);
		// Because the count starts at 0 and must go above 10, the twelfth such error since the
		// last refresh triggers one; the first eleven only raise the count.
		if(invalidStateCount > 10) {
		    refreshConnectionPool();
		} else {
		    invalidStateCount = invalidStateCount + 1;
		}
            }
            // This check stands apart from the chain above, so one message can lead both to a
            // refresh and to this stability probe.
            if(Constants.isDBRefreshEnabled && message != null && message.indexOf("Attempted reconnect 3 times") != -1)
            {
                 if(!isMysqlStable()) {
		    restartAM();
		}
            }
	}catch(Exception exc){exc.printStackTrace();}
        return null;
    }
    
    /**
     * Chooses what to close from the am.dbserver.type system property, not from dbserver. With
     * "mssql" it closes only the result set. Otherwise it closes the owning statement, which under
     * JDBC also closes that result set. Failures are printed and swallowed.
     */
    public static void closeStatement(ResultSet rs) {
        try{
            if(rs != null) {     
                if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mssql")){
                    rs.close();
                }
                else{
                    rs.getStatement().close();
                }  
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }         
    }
    
    /**
     * Checks whether the message contains a mysql error code that calls for a table repair
     * @param msg
     * @return 
     */
    private static boolean checkErrorCode(String msg) {
        // A code matches only when it follows "error" or "errno" in the message text.
        String[] errorCodesToBeRepaired = {"126", "127", "134", "144", "145"}; // No I18n
        for(String errorCode : errorCodesToBeRepaired) {
            // Matches case-insensitively with a word boundary before "error" or "errno", and
            // forbids a digit right after the code. So "Errno: 145" matches, but "error 1260" and
            // "myerror 126" do not.
            if (Pattern.compile("(?i)\\b(error|errno:?)\\s*" + errorCode + "(?!\\d)").matcher(msg).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * startTracking and stopTracking both only reset the counter; whether counting happens depends
     * on Constants.trackQuery.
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
     * Reads and resets in one call. For example, after seven tracked "http" queries it returns
     * "7", and a second call returns "0".
     */
    public static String getQueryCount()
    {
        int tempCount = trackcount;
        trackcount = 0;
        return tempCount+"";
    }
}
