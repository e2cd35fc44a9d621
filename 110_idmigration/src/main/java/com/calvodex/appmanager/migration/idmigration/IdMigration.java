/*
 * Moves every resource ID in the database from the server's current ID block, whose start comes
 * from AMServer.properties, to the block chosen on the command line; each block spans 10,000,000
 * IDs. main validates the input and initProcess makes sure nothing else uses the database, then
 * opens or starts it. initiateMigration then runs a fixed order of steps. It adds a MigrationID
 * column to AM_ManagedObject holding each resource's new ID, caches old-to-new IDs, and queues
 * UPDATE statements per group of tables and runs them. Last it renames per-resource tables, checks
 * the results and copies MigrationID into RESOURCEID. All run state lives in static fields shared
 * by these methods: the connection, the loaded table map, the pending query map and a sticky
 * failure flag.
 */
package com.calvodex.appmanager.migration.idmigration;

import com.adventnet.appmanager.dbprocesses.DBException;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds its run state in static fields that are filled once per run, and most of its collections
 * are never cleared, so one process performs one migration.
 */
public class IdMigration {
    
    private Properties dbProps = null;
    
    /**
     * Resolves to the parent of the current working directory, and every config, lock and log path
     * below is built from it, so the launch directory decides which installation is migrated.
     */
    static String appHome=new File(".").getAbsolutePath()+File.separator+".."; //NO I18N
    
    /**
     * Keyed by lower-cased table name, with the column names the driver reported for the table's
     * first row as the value; only tables that held a row are present, so later steps use
     * containsKey as the "table has data" test.
     */
    static HashMap<String, ArrayList<String>> loadedTables = new HashMap<String, ArrayList<String>>();
    
    /**
     * Names, in database case, of non-empty tables whose upper-cased name contains
     * AM_AUDIT_CHANGES_ or AM_AUDIT_MG_; filled by loadAllTables.
     */
    static ArrayList<String> auditTable = new ArrayList<String>();
    
    /**
     * Size of one server's ID block: server n owns IDs from n*10,000,000 up to (n+1)*10,000,000 -
     * 1, e.g. input 3 owns 30,000,000 to 39,999,999. Values below one block are treated as
     * unmigrated shared IDs almost everywhere below.
     */
    static int const_range = 10000000;
    
    private static CustomDBConnectionUtil conn = null;
    
    private static CustomDBUtil dbutil = new CustomDBUtil();
    
    /**
     * idRangeToMigrate is always a positive distance, and this flag picks whether queued updates
     * add it or subtract it.
     */
    private static boolean isRangeAddition = true;
    
    /**
     * Absolute distance between the new block start and the current one, e.g. 20,000,000 when
     * moving from block 1 to block 3.
     */
    private static int idRangeToMigrate = 0;
    
    private static int userInputId = 0;
    
    private  static String dbType = "";
    
    private  static String serverType = "";
    
    private static boolean isPlugin = false;
    
    /**
     * Sticky flag: once any step sets it, updateMOTable is skipped and the status row ends as
     * FAILED or NOTSTARTED instead of COMPLETED.
     */
    private static boolean migrationFailureStatus = false;
    
    /**
     * Start of the current block, parsed from am.server.startresidrange in main.
     */
    private static int serverIdRange = -1;
    
    /**
     * Pending UPDATE statements keyed "table@column" (or another table-qualified string);
     * insertion order is the execution order, a later put with the same key replaces the earlier
     * query, and executeUpdateQuery clears the map after each phase.
     */
    private static LinkedHashMap<String,String> queries = new LinkedHashMap<String, String>();
    
    /**
     * Accumulates "table=column;" entries for every column migrated with a range update or join;
     * writeTablesInFile turns them into the list that verifyTables checks.
     */
    private static StringBuffer tables = new StringBuffer();
    
    /**
     * Maps each AM_ManagedObject RESOURCEID to its MigrationID (the new ID), loaded once by
     * loadResourceid after addDummyColumn has filled that column.
     */
    private static HashMap<Integer,Integer> moIDs = new HashMap<Integer, Integer>();
    
    /**
     * Tables, in catalog case, whose constraints disableConstraint turned off and enableConstraint
     * must turn back on.
     */
    private static ArrayList<String> tablesWithContraint = new ArrayList<String>();
    
    /**
     * From "%"-prefixed config keys: lower-cased table name to a column whose values look like
     * <resourceid>_<suffix>.
     */
    private static HashMap<String,String> firstSplit = new HashMap<String, String>();
    
    /**
     * From "@"-prefixed config keys: lower-cased table name to a column whose values look like
     * <prefix>_<resourceid>.
     */
    private static HashMap<String,String> lastSplit = new HashMap<String, String>();
    
    /**
     * From "*"-prefixed config keys, table name kept in config case, mapped to a column that is
     * renumbered outright by migrateUniqueColumns.
     */
    private static Map<String,String> relationTables = new HashMap<String, String>();
    
    /**
     * From unprefixed config keys: lower-cased table-name prefix (the part up to and including the
     * last underscore) to a comma-separated list of columns to migrate in every table with that
     * prefix.
     */
    private static Map<String,String> dynamicConfigTables = new HashMap<String, String>();
    
    /**
     * Old table name to new table name; filled by the dynamic and report phases and applied by
     * alteringTableName after all queued updates have run.
     */
    private static Map<String,String> alterTables = new ConcurrentHashMap<String, String>();
    
    /**
     * Every table, empty or not, whose prefix matches a dynamic config entry; all of them are
     * candidates for renaming.
     */
    private static ArrayList<String> tablesFromDbToAlter = new ArrayList<String>();
    
    /**
     * Lower-cased names of the dynamic tables that hold data; only these also get their columns
     * updated.
     */
    private static ArrayList<String> dynamicTableWithData = new ArrayList<String>();
    
    /**
     * Lower-cased prefix to the prefix exactly as written in the config file, used to build new
     * table names in that case.
     */
    private static HashMap<String,String> dynamicTableNameToUpdateinDB = new HashMap<String,String>();
    
    /**
     * Set once MigrationID exists on AM_ManagedObject; lets a failed run be recorded as FAILED
     * rather than NOTSTARTED.
     */
    private static boolean migrationStarted = false;
    
    /**
     * Entry point: validates the single numeric argument and the server properties before any
     * database work. Usage and validation problems exit with 0, uncaught exceptions exit with 1.
     */
    public static void main(String[] args) {
        FileInputStream amServer = null;
        try{
            // Exactly one argument is accepted; anything else prints usage and stops.
            if(args.length != 1){
                StartUtil.printStr("Usage : migrateId.sh/bat <Any Number between 1 to 50>");
                StartUtil.printStr("<Any Number between 1 to 50>  ----> Option to migrate the Server ID to New Range which should not be same as existing Range");
                System.exit(0);
            }
            try{
                // A non-numeric argument makes parseInt throw, which is reported and ends the run
                // before the range check below.
                userInputId = Integer.parseInt(args[0]);
            }catch(Exception e){
                StartUtil.printStr("Give the valid input id to migrate server. The input value should be any value between 1 to 50");
                System.exit(0);
            }
            // Accepted inputs are 1 to 50, so the new block start is at most 50 * 10,000,000 =
            // 500,000,000, which fits in an int.
            if(userInputId > 50 || userInputId <= 0){
                StartUtil.printStr("The input value should be any value between 1 to 50");
                System.exit(0);
            }
            File serverFile = new File(appHome + File.separator + "conf" + File.separator + "AMServer.properties");            
            amServer = new FileInputStream(serverFile);            
            Properties serverProps = new Properties();
            serverProps.load(amServer);
            dbType = serverProps.getProperty("am.dbserver.type");
            serverType = serverProps.getProperty("am.server.type");
            // A missing or non-numeric property makes parseInt throw; the outer catch then prints
            // the error and exits with 1.
            serverIdRange = Integer.parseInt(serverProps.getProperty("am.server.startresidrange"));            
            isPlugin = serverProps.getProperty("am.edition.type") != null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type")) ? true : false;
            if("AAM".equalsIgnoreCase(serverType)){
                StartUtil.printStr("Migration is not allowed in Admin server");
                System.exit(0);
            }
            // Rejects the current block early; e.g. startresidrange 20000000 with input 2 gives 2
            // * 10,000,000 = 20,000,000 and stops.
            if(serverIdRange != -1 && (userInputId*const_range) == serverIdRange){
                StartUtil.printStr("Given ID to migrate is same as existing ID. Re-enter new ID to migrate");
                System.exit(0);
            }            
            // Only the PostgreSQL and SQL Server branches exist further down, and MySQL is refused
            // here.
            if("MYSQL".equalsIgnoreCase(dbType)){
                StartUtil.printStr("Server id migration is not supported in MYSQL database");
                System.exit(0);
            }
            IdMigration id = new IdMigration();
            id.initProcess(serverProps);  
            StartUtil.printStr("Id Migration completed successfully");
            // Printed whenever initProcess returns without exiting; whether the run actually
            // failed is recorded in ID_MIGRATION_STATUS and the failure log, not checked here.
            System.exit(0);
        }catch(Exception e){            
            StartUtil.printStr("Error occur in initiating migration process "+e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }finally {
            try {
                if(amServer != null){
                    amServer.close();
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
    
   /**
    * Drives the run: logging setup, the in-use check, range computation, config loading,
    * connecting (starting PostgreSQL if needed) and then initiateMigration. Every failure path
    * ends in System.exit(1), so the finally block that stops the database only runs after a normal
    * return.
    */
   public void  initProcess(Properties serverProps){
        try {
            // Must run first: log, failure and strayLog dereference the static loggers created
            // here and would throw while they are null.
            createLoggerForIdMigration();           
            log("AppHome : "+appHome);
            log("Server installed hostName  : "+serverProps.getProperty("am.appmanager.hostname"));
            log("Id range of the server is : "+serverProps.getProperty("am.server.startresidrange"));
            log("Type of the Server in which Migration going to start : "+serverType);
            log("Database Type : "+dbType);
            log("Database Port : "+serverProps.getProperty("am.db.port"));
            // That check opens and closes the shared connection itself, which is why a fresh
            // instance is fetched further down.
            if(checkAppManagerRunningStatus()){
                StartUtil.printStr("Database is currently in use. Unable to perform id migration.");
                StartUtil.printStr("Shutdown the Applications Manager running using this database and then try to migrate database.");
                failure("Kindly shut down \"Applications Manager\" and then migrate or \"Applications Manager\" may have shut down abruptly.");
                failure("Kindly start once and then shut down.");
                System.exit(1);   
            }
            else{
               // Sets idRangeToMigrate and isRangeAddition, which every queued update below
               // depends on.
               getIdRangetoMigrate();
               // A distance under one block means startresidrange is not a block multiple close to
               // the target; e.g. current 25,000,000 and input 3 give 5,000,000 / 10,000,000 = 0
               // and the run stops.
               if(idRangeToMigrate/const_range <= 0){
                   StartUtil.printStr("Invalid id given to migrate. Hence terminating migration process");
                   System.exit(1);
               }else{
                   // Must precede loadAllTables, which classifies dynamic tables against the
                   // prefixes read here.
                   loadMigrationConfigFile();
                   log("Trying to get database connection..");
                   conn = CustomDBConnectionUtil.getInstance();
                   dbProps = dbutil.getDBProps(conn);
                   // Only PostgreSQL is started by this tool; for SQL Server an unreachable
                   // database ends the run in the else branch below.
                   if("pgsql".equalsIgnoreCase(dbType) && !conn.getConnectionStatus()){
                       startDatabase();
                       conn = CustomDBConnectionUtil.getInstance();
                   }
                   if(conn.getConnectionStatus()){
                       log("Database connected successfully.");
                       initiateMigration();
                   }
                   else{
                       log("Unable to make connection with the database. Hence terminating migration process.");
                       StartUtil.printStr("Unable to make connection with the database. Hence terminating migration process.");
                       System.exit(1);
                   }
               }
            }            
        } catch(DBException e){
            StartUtil.printStr(e.getExitMessage());
            if(conn.getConnectionStatus()){
                updateMigrationTaskStatus(false, e.getExitMessage());
            }
            e.printStackTrace();
            StartUtil.printStr("Migration not completed. Need to verify logs");
            System.exit(1);
        }catch(IOException ex){
            StartUtil.printStr(ex.getMessage());
            ex.printStackTrace();
            StartUtil.printStr("Migration not completed. Need to verify logs");
            System.exit(1);
        }
       catch (Exception ex) {  
           logException(ex);
           ex.printStackTrace();
           StartUtil.printStr("Migration not completed. Need to verify logs");
           System.exit(1);
        }finally{
            if(conn != null){
                // The database is stopped for every type except SQL Server, whose server is left
                // running; the comparison here is case-sensitive.
                if(!"mssql".equals(dbType)){
                    boolean dbStops = false;
                    if(isPlugin){
                       // A plugin installation keeps its database one level above appHome, a
                       // standalone one under appHome/working.
                       dbStops = conn.stopDB(appHome+File.separator+"..", true);
                    }else{
                       dbStops = conn.stopDB(appHome+File.separator+"working", false);
                    }
                    if(dbStops){
                        StartUtil.printStr("Database Stopped");
                    }
                }
                conn.closeConnection();
            }
        }
    }
    
    /**
     * Returns true when another process appears to hold the database. SQL Server relies only on
     * the am.lock file. Otherwise a live connection counts client sessions, and an unreachable
     * database falls back to the lock file. Any exception is printed and yields false, so the
     * migration goes ahead.
     */
    public boolean checkAppManagerRunningStatus(){
        boolean isAppManagerRunning = false;
        ResultSet rs = null;
        try{
            File lockFilePath = new File(appHome+File.separator+"am.lock");
            conn = CustomDBConnectionUtil.getInstance();
            if("mssql".equalsIgnoreCase(dbType)){
                   if(lockFilePath.exists()){
                       isAppManagerRunning = true;
                   }
            }else if(conn.getConnectionStatus()){
                log("Database Server is Running");
                // Only client sessions on this database: PostgreSQL lists its own background
                // processes and other databases' sessions too.
                rs = conn.executeQueryStmt("select count(pid) from pg_stat_activity where datname = current_database() and backend_type = 'client backend'");  
                if(rs.next()){
                    int numberOfActiveSession = rs.getInt(1);
                    // The session opened by this check counts as one, so only a second client
                    // session means the database is in use.
                    if(numberOfActiveSession > 1){
                        isAppManagerRunning = true;
                    }                   
                 }
            }else{
                if(lockFilePath.exists()){
                    isAppManagerRunning = true;
                }
            }                
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Closes the shared static connection; initProcess fetches a new instance before any
            // migration work.
            if(conn!= null){
                conn.closeResultSet(rs);
                conn.closeConnection();
            }
        }
        return isAppManagerRunning;
    }

    /**
     * Example: current 10,000,000 and input 3 give 30,000,000, so idRangeToMigrate is 20,000,000
     * added; current 30,000,000 and input 1 give 20,000,000 subtracted.
     */
    public void getIdRangetoMigrate(){
        String appendStr = "increase of";
        int givenIdRange = userInputId*const_range;
        if(givenIdRange > serverIdRange){
            idRangeToMigrate = givenIdRange - serverIdRange;
        }else if(givenIdRange < serverIdRange){
            idRangeToMigrate = serverIdRange - givenIdRange;
            isRangeAddition = false;
            appendStr = "decrease of";
        }else{
            StartUtil.printStr("Given ID to migrate is same as existing ID. Re-enter new ID to migrate");
            System.exit(1);
        }
        log("Id range going to be migrated : "+userInputId*const_range+" with the "+appendStr+" "+idRangeToMigrate);
    }
    
     /**
      * Reads working/conf/idmigration.conf, sorting each entry by the first character of its key:
      * "%" first-split column, "@" last-split column, "*" relation table, no marker dynamic table
      * prefix. Keys and values are trimmed, and a missing or unreadable file ends the run with
      * exit code 1.
      */
     public void loadMigrationConfigFile() {
        StartUtil.printStr("Loading configurations...");
        FileInputStream fis = null;
        try{
             File file = new File(appHome+File.separator+"working"+File.separator+"conf"+File.separator+"idmigration.conf");
             fis = new FileInputStream(file);
             Properties props = new Properties();
             props.load(fis);
             Enumeration e = props.keys();
             while(e.hasMoreElements()){
                 String tbl = ((String)e.nextElement()).trim();
                 String colmn = props.getProperty(tbl).trim();
                 if(tbl.startsWith("%")){
                     // Marker removed and name lower-cased, matching the lower-cased lookups in
                     // migrateTable.
                     firstSplit.put(tbl.toLowerCase().substring(1), colmn);
                 }else if(tbl.startsWith("@")){
                     lastSplit.put(tbl.toLowerCase().substring(1), colmn);
                 }else if(tbl.startsWith("*")){
                     // Case is kept because updateRelationTables uses this name in SQL and
                     // verifyTables matches it exactly.
                     relationTables.put(tbl.substring(1),colmn);
                 }
                else{
                     // The key must be the table name up to and including its last underscore,
                     // since loadAllTables looks prefixes up that way; e.g. a key AM_SCRIPT_
                     // matches a table AM_SCRIPT_10000005.
                     dynamicConfigTables.put(tbl.toLowerCase(), colmn);
                     dynamicTableNameToUpdateinDB.put(tbl.toLowerCase(), tbl);
                 }
             }
        }catch(FileNotFoundException ex){
            failure("File migration.conf does not exist. So terminating the Id Migration");
            System.exit(1);
        }
        catch(Exception ex){
            failure("Exception on reading the idmigration.conf");
            System.exit(1);
        }finally{
            try {
                fis.close();
            } catch (IOException ex) {
                failure(ex.getMessage());
            }
        }
    }
    
    /**
     * Starts the bundled PostgreSQL: a plugin installation resolves its root from the
     * webnms.rootdir system property, two levels up, and otherwise appHome/working is used. Throws
     * DBException if it cannot start, which initProcess turns into exit code 1.
     */
    public void startDatabase() throws Exception,DBException{      
        log("Database is not running. Going to start the database...");
        StartUtil.printStr("Database is not running. Going to start the database...");
        boolean isDBStarted = false;
        if(isPlugin){
            isDBStarted = conn.startDB(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"..", true);
        }
        else{
             isDBStarted = conn.startDB(appHome + File.separator + "working", false);
        }
        if (isDBStarted) {
            log("Database Started Successfully");
            StartUtil.printStr("Database Started Successfully");
        } else {
            throw new DBException("Database is not running. Unable to Start/make connection with the database. Hence terminating migration process");
        }
    }
    
    /**
     * The order carries the logic. The checks can still exit before anything changes, and the
     * status row is inserted before any table is altered. loadAllTables fills loadedTables for
     * every later step. addDummyColumn must precede loadResourceid and startMigration, which read
     * and join on MigrationID. writeTablesInFile must precede verifyTables, which reads that file.
     * updateMOTable comes last because every join update matches on the old RESOURCEID.
     */
    public void initiateMigration() throws DBException{ 
        long startTime = 0L;
        checkServerIdRange();
        checkFailoverRunningStatus();       
        StartUtil.printStr("Server Id Migration started ....");
        log("Server Id Migration started ....");
        updateMigrationTaskStatus(true,"Migration initiated");        
        log("\n\n\n ---Loading tables with data from database-- \n");
        startTime = System.currentTimeMillis();
        loadAllTables(); 
        log("\n\n---Loading tables ends--- "+(System.currentTimeMillis() - startTime)+"ms \n");
        addDummyColumn();
        loadResourceid();        
        log("\n\n\n ---Table Migration started-- \n");
        startTime = System.currentTimeMillis();
        startMigration();
        log("\n ---Table Migration completed-- "+(System.currentTimeMillis() - startTime)+"ms \n");
        writeTablesInFile();
        // Passes the new block start, e.g. 30,000,000 for input 3, as the lower bound expected in
        // migrated columns.
        verifyTables(userInputId * const_range);
        // On failure AM_ManagedObject keeps its old RESOURCEID values and its MigrationID column,
        // because updateMOTable is skipped.
        if(!migrationFailureStatus){
            updateMOTable();
            log("Successfully Migrated...");
            updateMigrationTaskStatus(false,"Migration completed successfully"); 
        }
        else{
            updateMigrationTaskStatus(false,"Migration failed. Check failure log.");
        }
        log("\n\n ---Enabling constraint for Tables ---\n");        
        // Runs after both outcomes, but is not reached if an earlier step throws.
        enableConstraint();
    }
    
    /**
     * Counts distinct HOSTADDRESS values in BEFailOver whose SERVERROLE is not SHUTDOWN; more than
     * one running host stops the run. A failed query leaves the count at 0, so the check then lets
     * the migration continue.
     */
    public void checkFailoverRunningStatus(){
        StartUtil.printStr("Checking for any failover Server Status....");
        int count = 0;
        ResultSet rs = null;        
        try
        {
            rs = conn.executeQueryStmt("select count(DISTINCT(HOSTADDRESS)) as SERVERCOUNT from BEFailOver where SERVERROLE not like 'SHUTDOWN'");
            if(rs.next()){
                count = rs.getInt("SERVERCOUNT");
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            conn.closeResultSet(rs);
        }
        if(count > 1){
            StartUtil.printStr("Failover server is in running state. Shutdown it and proceed with migration.");
            System.exit(1);
        }
    }
    
    /**
     * Compares the block of the smallest RESOURCEID above 10,000,000 with the block from the
     * properties; e.g. min 20,000,005 gives 2 and startresidrange 20,000,000 gives 2, which match.
     * With no such rows the aggregate is NULL, getLong returns 0, and the run stops unless the
     * configured block is also 0.
     */
    public void checkServerIdRange(){
        StartUtil.printStr("Checking for server id range in AMServer.properties and in database....");
        long serveridInDB = 0;
        ResultSet rs = null; 
        boolean terminate = false;
        try {                        
            rs = conn.executeQueryStmt("Select min(RESOURCEID) as min,max(RESOURCEID) as max from AM_ManagedObject where RESOURCEID>"+const_range);
            if(rs.next()){
                serveridInDB = rs.getLong("min")/const_range;
                if(serveridInDB != serverIdRange/const_range){
                    StartUtil.printStr("ID range mismatch in database and AMServer.properties file. Check with the server id value and then redo migratioon");
                    terminate = true;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            conn.closeResultSet(rs);
            // The connection is closed only on the exit path; otherwise initiateMigration keeps
            // using it.
            if(terminate){
               conn.closeConnection(); 
            }
        }
        if(terminate){
            System.exit(1);
        }
    }
    
    /**
     * The insert writes one row with ENDTIME 0 before changes begin. Every later call closes all
     * rows for the target block that still have ENDTIME 0. The status becomes COMPLETED when the
     * failure flag is clear, FAILED when it is set after MigrationID was added, and NOTSTARTED
     * otherwise. Errors are only printed and never stop the run.
     */
    public void updateMigrationTaskStatus(boolean isInsert,String message){
        try{
            if(isInsert){
                conn.executeUpdateStmt("INSERT INTO ID_MIGRATION_STATUS(STARTTIME,ENDTIME,FROM_SERVERID,TO_SERVERID,STATUS,MESSAGE) values ("+System.currentTimeMillis()+",0,"+serverIdRange+","+(userInputId*const_range)+",'STARTED','"+message+"')");
            }else if(migrationFailureStatus){
                if(migrationStarted){
                    conn.executeUpdateStmt("update ID_MIGRATION_STATUS set ENDTIME="+System.currentTimeMillis()+",STATUS='FAILED', MESSAGE='"+ message +"' where TO_SERVERID="+(userInputId*const_range)+" and ENDTIME=0");
                }else{
                    conn.executeUpdateStmt("update ID_MIGRATION_STATUS set ENDTIME="+System.currentTimeMillis()+",STATUS='NOTSTARTED', MESSAGE='"+ message +"' where TO_SERVERID="+(userInputId*const_range)+" and ENDTIME=0");
                }
            }else{
                conn.executeUpdateStmt("update ID_MIGRATION_STATUS set ENDTIME="+System.currentTimeMillis()+",STATUS='COMPLETED',MESSAGE='"+ message +"' where TO_SERVERID="+(userInputId*const_range)+" and ENDTIME=0");
            }
        }catch(Exception e){
            StartUtil.printStr("Fail to update the migration status in database : "+e.getMessage());
        }
    }
    
    /**
     * Renumbers each configured relation table that holds data into the range starting at 5 times
     * the new block start, then renumbers Alert.ID and Event.ID from the block start itself. E.g.
     * input 2 starts relation columns at 100,000,000 and Alert/Event at 20,000,000. Alert and
     * Event are renumbered without the has-data check.
     */
    public void updateRelationTables() {
        int serverId = userInputId * const_range;
        StringBuilder output = new StringBuilder();
        try {
            if (!conn.getConnectionStatus()) {
                conn = CustomDBConnectionUtil.getInstance();
            }
            output = output.append("TableName").append("\t|\t").append("ColumnName").append("\t|\t").append("Rows Affected").append("\n");
            int rowaffected = 0;
            for (Map.Entry<String, String> entry : relationTables.entrySet()) {
                String tableName = entry.getKey();
                String columnName = entry.getValue();
                if (loadedTables.containsKey(tableName.toLowerCase())){
                    // This 5x range is what verifyTables expects for relation tables.
                    rowaffected = migrateUniqueColumns(tableName, columnName, 5 * serverId);
                    output = output.append(tableName).append("\t|\t").append(columnName).append("\t|\t").append(rowaffected).append("\n");
                }
            }
            rowaffected = migrateUniqueColumns("Alert", "ID", serverId);
            output = output.append("Alert").append("\t|\t").append("ID").append("\t|\t").append(rowaffected).append("\n");

            rowaffected = migrateUniqueColumns("Event", "ID", serverId);
            output = output.append("Event").append("\t|\t").append("ID").append("\t|\t").append(rowaffected).append("\n");
            
            if(output.length() > 0){
                log(output.toString());
            }            
        } catch (Exception e) {
            logException(e);
        }
    }
    
    /**
     * Assigns fresh sequential values to a column through a temporary MigrationID column and
     * returns the rows written by the copy, or 0 on failure. On PostgreSQL a serial column numbers
     * the rows, and rows whose column is at least one block get serverId added. On SQL Server an
     * identity seeded at serverId numbers every row. The copy at the end is unconditional, so on
     * PostgreSQL rows below one block receive their small serial values. E.g. serverId 20,000,000
     * with three rows above one block gives 20,000,001 to 20,000,003.
     */
    private int migrateUniqueColumns(String tableName, String columnName, int serverId) {
        Statement stmt = null;
        int rowaffected = 0;
        try {
            stmt = conn.createStatement();
            if ("pgsql".equalsIgnoreCase(dbType)) {
                stmt.execute("ALTER TABLE " + tableName + " ADD COLUMN MigrationID Serial");
                stmt.executeUpdate("update " + tableName + " set MigrationID = MigrationID + " + serverId + " where " + columnName + " >= " + const_range);
            } else if ("mssql".equalsIgnoreCase(dbType)) {
                stmt.execute("ALTER TABLE " + tableName + " ADD MigrationID INT Identity(" + serverId + ",1)");
            } 
            // For any database type other than the two above no column was added, so this
            // statement fails and the catch records the failure.
            rowaffected = stmt.executeUpdate("update " + tableName + " set " + columnName + "=MigrationID");
            stmt.execute("Alter table " + tableName + " drop column MigrationID");
            // Recorded for verification only when renumbering and dropping the column both
            // succeeded.
            tables = tables.append(tableName + "=" + columnName + ";");
        } catch (Exception e) {
            // Any failure marks the whole run failed and reconnects if the connection dropped, so
            // the caller can continue with the next table.
            failure("Exception occur in updating table : " + tableName + " column is : " + columnName + " error is :" + e.getMessage());
            migrationFailureStatus = true;
            if (!conn.getConnectionStatus()) {
                conn = CustomDBConnectionUtil.getInstance();
            }
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                log("Exception occur in closing statement");
                logException(e);
            }
        }
        return rowaffected;
    }
    
     /**
      * Lists every base table from the JDBC metadata and drops names the pattern check returns as
      * null or blank. isTableEmpty fills loadedTables as a side effect. Dynamic tables are
      * recorded whether empty or not (for renaming) and separately when they hold data (for column
      * updates). Any exception sets the failure flag and aborts the run as a DBException.
      */
     public void loadAllTables() throws DBException { 
        ResultSet rs = null ;
        try{            
            DatabaseMetaData dbm = conn.getDBMetaData();
            String types[] = {"TABLE"}; //NO I18N
            rs = dbm.getTables(null, null, "%", types); //NO I18N
            log("Tables list with data");
            while(rs.next()) {
              String table = rs.getString("TABLE_NAME"); //NO I18N  
              table = AMSecurityUtil.matchTableNamePatternUsedinScripts(table);
              if(table != null && !table.trim().equals("")) {
                if(!isTableEmpty(table)){
                    if(table.toUpperCase().contains("AM_AUDIT_CHANGES_") || table.toUpperCase().contains("AM_AUDIT_MG_")) {
                        auditTable.add(table);
                    }
                    // The prefix keeps the last underscore; e.g. AM_SCRIPT_10000005 is looked up
                    // as am_script_.
                    if(table.indexOf("_") != -1 && dynamicConfigTables.containsKey(table.substring(0, table.lastIndexOf("_")+1).toLowerCase()))
                        dynamicTableWithData.add(table.toLowerCase());
                    log(table);
                }
                // Checked outside the emptiness test so empty dynamic tables are still renamed.
                if(table.indexOf("_") != -1 && dynamicConfigTables.containsKey(table.substring(0, table.lastIndexOf("_")+1).toLowerCase()))
                    tablesFromDbToAlter.add(table);                
              }
            }
            if(tablesFromDbToAlter != null && !tablesFromDbToAlter.isEmpty())
                log("Tables to Alter name "+tablesFromDbToAlter.toString());
            if(auditTable != null && !auditTable.isEmpty() )
                log("\nAudit tables to migrate "+auditTable.toString());
            // The list is never null, so this line is always logged.
            if(dynamicTableWithData != null)
                log("\nDynamic Table to migrate with data "+dynamicTableWithData.toString());
            log(" The Total tables to migrate with data "+loadedTables.size());
        }catch(Exception s){
            migrationFailureStatus = true;
            throw new DBException("Exception occur in loading tables in the database with error : "+s.getMessage()+". Migration terminated");
        }
        finally{
            conn.closeResultSet(rs);
        }
    }
     
    /**
     * Reads at most one row. When a row exists it records the column names in loadedTables and
     * returns false. An empty result, a failed query or an unsupported database type, which leaves
     * the query empty, all return true, so such tables are skipped by every later step.
     */
    public boolean isTableEmpty(String tableName){
        String query = "";
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        if("pgsql".equalsIgnoreCase(dbType)){
            query = "select * from "+tableName+" LIMIT 1";
        }else if("mssql".equalsIgnoreCase(dbType)){
            query = "Select TOP 1 * from "+tableName;
        }
        try{           
            rs = conn.executeQueryStmt(query);
            if(rs.next()){                
                ArrayList<String> columns = new ArrayList<String>();
                rsmd = rs.getMetaData();
                int columnCount = rsmd.getColumnCount();
                for (int i= 1; i <= columnCount; i++ ) {
                  columns.add(rsmd.getColumnName(i));
                }
                // Column names are kept as the driver reports them; migrateTable compares them
                // case-insensitively.
                loadedTables.put(tableName.toLowerCase(), columns);
                return false;
            }
            else{
                return true;
            }
        }catch(Exception ex){            
            failure("Exception occur in finding table : "+tableName+" is empty or not. Message : "+ex.getMessage());
        }
        finally{
             conn.closeResultSet(rs);
        }
        return true;
    }
     
    /**
     * Adds MigrationID to AM_ManagedObject as the new ID of each resource. New IDs are renumbered,
     * not old ID plus the distance. On PostgreSQL the serial gives each row a number k, and rows
     * at or above one block get newId + k; e.g. input 3 turns serial 7 on RESOURCEID 10,000,042
     * into 30,000,007. On SQL Server the identity is seeded at newId for every row. Failure sets
     * the flag and throws.
     */
    public void addDummyColumn() throws DBException {
        String alterQuery = "";        
        try{
            if(conn != null && conn.getConnectionStatus()){
                int newId = userInputId * const_range;
                log("\n\n ---Altering AM_ManagedObject to create a migration column to map for server id migration---\n");
                if(dbType.equalsIgnoreCase("pgsql")){
                    alterQuery = "ALTER TABLE AM_ManagedObject ADD COLUMN MigrationID Serial";
                    String updateQuery = "update AM_ManagedObject set MigrationID = MigrationID + "+newId+" where Resourceid >= "+ const_range;
                    log(alterQuery);
                    conn.executeUpdateStmt(alterQuery);
                    log(updateQuery);
                    conn.executeUpdateStmt(updateQuery);
                }else if(dbType.equalsIgnoreCase("mssql")){
                    alterQuery = "ALTER TABLE AM_ManagedObject ADD MigrationID INT Identity("+newId+",1)";
                    log(alterQuery);
                    conn.executeUpdateStmt(alterQuery);
                }
                // From here on a failed run is recorded as FAILED, since the schema has been
                // changed.
                migrationStarted = true;
            }
            else{
                // When the connection is down it is reacquired and the whole method retried from
                // the start.
                conn = CustomDBConnectionUtil.getInstance();
                addDummyColumn();
            }
        }catch(Exception e){
            migrationFailureStatus = true;
            e.printStackTrace();
            throw new DBException("Unable to add migration column in MO table with exception "+e.getMessage()+" Migration terminated");
        }
    }
    
    /**
     * Caches every RESOURCEID-to-MigrationID pair as ints for the split-value and table-rename
     * logic. On failure MigrationID is dropped first so AM_ManagedObject returns to its original
     * columns, then the run is aborted.
     */
    public void loadResourceid() throws DBException {
        ResultSet rs = null;
        try{
            if(conn != null){
                rs = conn.executeQueryStmt("select RESOURCEID,MigrationID from AM_ManagedObject");
                while(rs.next()){
                    moIDs.put(rs.getInt("RESOURCEID"), rs.getInt("MigrationID"));
                }
            }
        }catch(Exception ex){
            migrationFailureStatus = true;
            // If this drop also fails, its own DBException is thrown instead of the one below.
            dropMOMigrationColumn();
            throw new DBException("Fail to load id cache : "+ex.getMessage()+". Migration terminated");
        }finally{
            conn.closeResultSet(rs);
        }
    }
    
    /**
     * Runs the table phases in order, each queuing statements in queries and then running them
     * through executeUpdateQuery. Relation renumbering comes first, then foreign-key checks are
     * disabled so parent and child columns can change separately. The listed tables follow, then
     * dynamic, raw-data, report and audit tables, with renames last because queued statements name
     * the old tables. An IOException aborts the run. Other exceptions only set the flag and
     * return, so verification still happens.
     */
    public void startMigration() throws DBException{        
        String line=null;
        File f = null;
        FileInputStream fis = null;
        BufferedReader br = null;
        long startTime = 0L;
        try{
            if(relationTables.size() > 0){
                log("\n\n ---Migrating tables with relational columns ---\n");
                StartUtil.printStr("Migrating relation tables");
                startTime = System.currentTimeMillis();
                updateRelationTables();
                log("\n\n---Migrating relation table columns ended ... "+(System.currentTimeMillis()-startTime)+"ms\n");
            }
            log("\n\n ---Disabling constraint for Tables ---\n");
            disableConstraint();
            f = new File(appHome+File.separator+"working"+File.separator+"conf"+File.separator+"tableListToMigrateId.txt");
            if(!f.exists()){
                log("File : "+f.getAbsolutePath()+" does not exist. So terminating the Id Migration");
                migrationFailureStatus = true;
                throw new DBException("File : "+f.getAbsolutePath()+" does not exist. So terminating the Id Migration");
            }
            fis = new FileInputStream(f);
            br=new BufferedReader(new InputStreamReader(fis)); 
            log("\n\n---Migrating Database Schema Tables Started ...\n");
            StartUtil.printStr("Migrating Database Schema Tables Started ...");
            startTime = System.currentTimeMillis();
            // Reading stops at end of file or at the first blank line, so entries after a blank
            // line are never processed.
            while((line=br.readLine())!=null && !"".equals(line.trim())){
                    if(line != null){
                        migrateTable(line);
                    }
            }
            // Flushes the statements queued for the listed tables before the dynamic tables are
            // queued.
            executeUpdateQuery();
            log("\n\n---Migrating Database Schema Tables completed..."+(System.currentTimeMillis()-startTime)+"ms \n");
            StartUtil.printStr("Migrating Database Schema Tables completed...");
            log("\n\n ---Migrating columns of dynamic tables starts ...\n");
            StartUtil.printStr("Migrating columns of dynamic tables starts...");
            startTime = System.currentTimeMillis();
            migrateDynamicTables();
            executeUpdateQuery();
            StartUtil.printStr("Migrating columns of dynamic tables ends.");
            log("\n\n ---Migrating columns of dynamic tables ends ..."+(System.currentTimeMillis()-startTime)+"ms \n");
            log("\n\n ---Migrating Raw Data Table starts...\n");
            StartUtil.printStr("Migrating Raw Data Table starts...");
            startTime = System.currentTimeMillis(); 
            migrateRawData();
            executeUpdateQuery();
            StartUtil.printStr("Migrated Raw Data Tables ends.");
            log("\n\n---Migrating Raw Data Tables ends..."+(System.currentTimeMillis()-startTime)+"ms \n");
            log("\n\n ---Migrating Reports Table starts....\n");
            StartUtil.printStr("Migrating Reports Table starts...");
            startTime = System.currentTimeMillis();
            migrateReportsTable();
            executeUpdateQuery();
            StartUtil.printStr("Migrating Reports Table ends.");
            log("\n\n---Migrating Reports Table ends..."+(System.currentTimeMillis()-startTime)+"ms \n");            
            log("\n\n ---Migrating Audit Tables starts ---\n");
            StartUtil.printStr("UPDATE QUERIES FOR AUDIT TABLES STARTS.");
            startTime = System.currentTimeMillis(); 
            migrateAuditTable();
            executeUpdateQuery();
            StartUtil.printStr("UPDATE QUERIES FOR AUDIT TABLES ENDS.");
            log("\n\n---Migrating Audit tables ends --- "+(System.currentTimeMillis() - startTime)+"ms \n");
            // Rename problems are logged only and do not set the failure flag.
            try{
                log("\n\n ---ALTERING NAME OF THE TABLES STARTS--- \n");
                StartUtil.printStr("ALTERING NAME OF THE TABLES STARTS...");
                startTime = System.currentTimeMillis();
                alteringTableName();
                StartUtil.printStr("ALTERING NAME OF THE TABLES ENDS.");
                log("\n\n ---ALTERING NAME OF THE TABLES ENDS--- "+(System.currentTimeMillis() - startTime)+"ms \n");
            }catch(Exception e){
                logException(e);
            }
        }catch(IOException io){
            migrationFailureStatus = true;
            failure("Security exception while reading file "+io.getMessage()+" Terminating Migration.");
            throw new DBException(io.getMessage());
        }
        catch(Exception e){
            migrationFailureStatus = true;
            logException(e);
          // line still holds the last line read, which helps locate the failure when the
          // table-list loop threw.
          failure("Some problem occured while migration ......."+line);
        }
        finally{
            try{
            if(br != null){
                br.close();
            }
            if(fis != null){
                fis.close();
            }
            }catch(Exception e){
                
            }
        }
    }
    
    /**
     * Handles one line of tableListToMigrateId.txt. Split columns are updated at once in batches;
     * every other case only queues an UPDATE. The line is skipped unless the table holds data and
     * its column list contains the name (in any case). Plain columns are shifted by
     * idRangeToMigrate only where the value is at least the current block start. MO columns are
     * instead joined to AM_ManagedObject and take MigrationID.
     */
    public void migrateTable(String line){
        String columnName = null;
        String tableName = null;
        String conditionToCheck = null;
        ResultSet rs = null;
        String updateQuery = "";
        boolean moTable = false;
        try{
            // line format : TABLE^<name>^COLUMNNAME^<column>[^CONDITION^<condition>][^MO]
            StringTokenizer st = new StringTokenizer(line, "^");
            // Tokens come in name/value pairs except MO, which stands alone; unknown names are
            // skipped and their value is then read as the next name.
            while(st.hasMoreTokens()){
                String name = st.nextToken().trim();
                if(name.trim().equals("TABLE")){
                    tableName = st.nextToken();
                }else if(name.trim().equals("COLUMNNAME")){
                    columnName = st.nextToken();
                }else if(name.trim().equals("CONDITION")){
                    conditionToCheck = st.nextToken();
                }
                if(name.trim().equals("MO")){
                    moTable = true;
                }
            }
            // Lines missing a table or column are logged to the failure log without failing the
            // run.
            if(tableName != null && !"".equals(tableName.trim())){
                if(columnName != null && !"".equals(columnName.trim())){
                    tableName = tableName.trim();
                    // A table without rows, or a column the table does not have, is skipped
                    // silently.
                    if(loadedTables.containsKey(tableName.toLowerCase())){
                        ArrayList<String> columnNames = loadedTables.get(tableName.toLowerCase());
                        // PostgreSQL reports the column names in lower case
                        if(columnNames.stream().anyMatch(columnName.trim()::equalsIgnoreCase)){
                            columnName = columnName.trim();
                            if((firstSplit.containsKey(tableName.toLowerCase()) && columnName.equalsIgnoreCase(firstSplit.get(tableName.toLowerCase()))) || (lastSplit.containsKey(tableName.toLowerCase()) && columnName.equalsIgnoreCase(lastSplit.get(tableName.toLowerCase())))){
                                // values of the form <resourceid>_<suffix> or <prefix>_<resourceid>
                                HashMap<String,String> valuesToUpdate = new HashMap<String,String>();
                                ArrayList<String> failed_column = new ArrayList<String>();
                                String selectQuery = "select DISTINCT("+columnName+") as RESID from "+tableName;
                                if(conditionToCheck != null){
                                    selectQuery = "select DISTINCT("+columnName+") as RESID from "+tableName+" where "+conditionToCheck;
                                }
                                try{
                                    rs = conn.executeQueryStmt(selectQuery);
                                    int counter = 0;
                                    while(rs.next()){
                                        String entity = rs.getString("RESID");
                                        // Values without an underscore are left unchanged and not
                                        // reported.
                                        if(entity.indexOf("_") == -1){
                                            continue;
                                        }
                                        if(firstSplit.containsKey(tableName.toLowerCase()) && columnName.equalsIgnoreCase(firstSplit.get(tableName.toLowerCase()))){
                                            int resIdEndIndex = entity.indexOf("_");
                                            // A non-numeric prefix or suffix in this branch
                                            // escapes to the catch below, which fails the run and
                                            // abandons the values of this column not yet flushed.
                                            int id = Integer.parseInt(entity.substring(0, resIdEndIndex));
                                            String append = entity.substring(resIdEndIndex+1, entity.length());
                                            if(moIDs.containsKey(id)){
                                                // Prefixes below one block are kept as they are, and
                                                // a suffix of at least one block is shifted by the
                                                // block distance. E.g. moving block 1 to 3 with
                                                // 10000005 mapped to 30000002 turns
                                                // 10000005_10000123 into 30000002_30000123.
                                                int idToUpdate = id >= const_range ? moIDs.get(id) : id;
                                                int appendId = Integer.parseInt(append);
                                                if(appendId >= const_range){
                                                    if(isRangeAddition){
                                                        appendId += idRangeToMigrate;
                                                    }else{
                                                        appendId -= idRangeToMigrate;
                                                    }
                                                    append = appendId+"";
                                                }
                                                String newEntity = ""+idToUpdate+"_"+append;
                                                valuesToUpdate.put(entity, newEntity);
                                                // Flushes every 5000 queued pairs or on the last
                                                // row; anything still queued after the loop is
                                                // flushed below.
                                                if(++counter == 5000 || rs.isLast()){
                                                    executePreparedStatements(valuesToUpdate, tableName, columnName);
                                                    counter = 0;
                                                    valuesToUpdate.clear();
                                                }
                                            }else{
                                                failed_column.add(entity);
                                            }
                                        }else if(lastSplit.containsKey(tableName.toLowerCase()) && columnName.equalsIgnoreCase(lastSplit.get(tableName.toLowerCase()))){
                                            try{
                                                entity = rs.getString("RESID");
                                                int resIdEndIndex = entity.lastIndexOf("_");
                                                String name = entity.substring(0, resIdEndIndex);
                                                String append = entity.substring(resIdEndIndex+1, entity.length());
                                                int appendId = Integer.parseInt(append);
                                                if(moIDs.containsKey(appendId)){
                                                    // Only suffixes of at least one block are replaced
                                                    // by the new ID, e.g. <prefix>_10000042 becomes
                                                    // <prefix>_30000007; smaller known suffixes stay
                                                    // unchanged and are not reported.
                                                    if(append != null && appendId >= const_range){
                                                        appendId = moIDs.get(appendId);
                                                        append = appendId+"";
                                                        String newEntity = name+"_"+append;
                                                        valuesToUpdate.put(entity, newEntity);
                                                        if(++counter == 5000 || rs.isLast()){
                                                            executePreparedStatements(valuesToUpdate, tableName, columnName);
                                                            counter = 0;
                                                            valuesToUpdate.clear();
                                                        }
                                                    }
                                                }else{
                                                    failed_column.add(entity);
                                                }
                                            }catch(Exception e){
                                                if(e instanceof NumberFormatException){
                                                    failure("Exception occur in converting column "+columnName+" value : "+entity);
                                                }
                                                logException(e);
                                            }
                                        }
                                    }
                                    if(!valuesToUpdate.isEmpty()){
                                        executePreparedStatements(valuesToUpdate, tableName, columnName);
                                        valuesToUpdate.clear();
                                    }
                                    // Values whose resource ID is not in AM_ManagedObject stay
                                    // unchanged and are listed in the stray log.
                                    if(failed_column != null && failed_column.size() > 0){
                                        strayLog(tableName+" ---> "+columnName+" ---> "+failed_column.toString());
                                    }
                                }catch(Exception e){
                                    migrationFailureStatus = true;
                                    failure("Table Failed during IdMigration : "+tableName);
                                    logException(e);
                                }
                            }else if((("AM_MONITOR_TYPES".equals(tableName) || "AM_AssociatedExtDevices".equals(tableName) || "AM_INTEGRATEDPRODUCTS".equals(tableName)) && "MASID".equals(columnName))
                                    || ("AM_HD_SETTINGS".equals(tableName) && "ID".equals(columnName))
                                    || ("AM_PROBE_MODULES".equals(tableName) && "MAS_ID".equals(columnName))
                                    || (("DIAGNOSTICSEVENT".equals(tableName) || "DIAGNOSTICSALERT".equals(tableName)) && "PROD_ID".equals(columnName))){
                                // columns holding the server id itself
                                if(isRangeAddition){
                                    // These columns store the block number itself, so they move by
                                    // the distance divided by one block; e.g. a distance of
                                    // 20,000,000 adds 2, turning 1 into 3. Table and column names
                                    // must match case exactly.
                                    updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"+"+(idRangeToMigrate/10000000)+")";
                                }else{
                                    updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"-"+(idRangeToMigrate/10000000)+")";
                                }
                                queries.put(tableName+"@"+columnName, updateQuery);
                            }else if("AM_MONITOR_TYPES".equals(tableName) && "TYPENAME".equals(columnName)){
                                // Only user-created types are renamed: a trailing _<number> is
                                // shifted by the block count, e.g. <name>_1 becomes <name>_3. Each
                                // type gets its own key, so no update replaces another.
                                String selectQuery = "select DISTINCT("+columnName+") as TYPENAME from "+tableName+" where AMCREATED='NO'";
                                rs = conn.executeQueryStmt(selectQuery);
                                try{
                                    while(rs.next()){
                                        String typeName = rs.getString("TYPENAME");
                                        int resIdEndIndex = typeName.lastIndexOf("_");
                                        if(resIdEndIndex != -1){
                                            String name = typeName.substring(0, resIdEndIndex+1);
                                            int id = Integer.parseInt(typeName.substring(resIdEndIndex+1, typeName.length()));
                                            if(isRangeAddition){
                                                id += idRangeToMigrate/10000000;
                                            }else{
                                                id -= idRangeToMigrate/10000000;
                                            }
                                            String newTypeName = name+id;
                                            updateQuery = "update "+tableName+" set "+columnName+"='"+newTypeName+"' where "+columnName+"='"+typeName+"'";
                                            queries.put(tableName+"@"+typeName, updateQuery);
                                        }
                                    }
                                }catch(Exception e){
                                    // A non-numeric suffix ends the renaming for the remaining
                                    // types and is logged without setting the failure flag.
                                    failure("Table Failed during IdMigration : "+tableName+"  Query to update column value "+updateQuery);
                                    logException(e);
                                }
                            }else{
                                if(moTable){
                                    // Columns marked MO take the new ID by joining on the old
                                    // RESOURCEID, and only values from the current block start
                                    // upward are touched.
                                    updateQuery = "update "+tableName+" set "+columnName+" = AM_ManagedObject.MigrationID  from AM_ManagedObject where "+tableName+"."+columnName+"=AM_ManagedObject.RESOURCEID and "+tableName+"."+columnName+">="+serverIdRange;
                                    tables = tables.append(tableName+"="+columnName+";");
                                }else{
                                    // These columns are not numeric and are not added to the
                                    // verification list, so verifyTables never checks them.
                                    if(((("Alert".equals(tableName) || "Event".equals(tableName) || "AM_EventHistoryData".equals(tableName)) && "CATEGORY".equals(columnName))
                                            || "AM_GLOBALCONFIG".equals(tableName)
                                            || ("DISCOVERYINFO".equals(tableName) && "TRIGGEREDFROM".equals(columnName)))){
                                        // these columns are not numeric and are cast before comparing
                                        if(isRangeAddition){
                                            updateQuery = "update "+tableName+" set "+columnName+"=(cast("+columnName+" as integer)+"+idRangeToMigrate+") where cast("+columnName+" as integer) >="+serverIdRange;
                                        }else{
                                            updateQuery = "update "+tableName+" set "+columnName+"=(cast("+columnName+" as integer)-"+idRangeToMigrate+") where cast("+columnName+" as integer) >="+serverIdRange;
                                        }
                                    }else{
                                        if(isRangeAddition){
                                            // Example: block 1 to 3 turns 10,000,042 into
                                            // 30,000,042; values below the current block start are
                                            // untouched.
                                            updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"+"+idRangeToMigrate+") where "+columnName+">="+serverIdRange;
                                        }else{
                                            updateQuery = "update "+tableName+" set "+columnName+"=("+columnName+"-"+idRangeToMigrate+") where "+columnName+">="+serverIdRange;
                                        }
                                        tables = tables.append(tableName+"="+columnName+";");
                                    }
                                }
                                // The extra condition is joined with "and" because every query
                                // built above already has a where clause.
                                if(conditionToCheck != null){
                                    updateQuery = updateQuery+" and "+conditionToCheck;
                                }
                                // A later line for the same table and column replaces this query.
                                queries.put(tableName+"@"+columnName, updateQuery);
                            }
                        }
                    }
                }else{
                    failure("Invalid Table format listed in text file : Column Name is not given in Line : "+line);
                }
            }else{
                failure("Invalid Table format listed in text file : Table Name is not given in Line : "+line);
            }
        }catch(Exception e){
            migrationFailureStatus = true;
            failure("Line in which exception occur is : "+line+"\n Exception trace :"+e.getMessage());
        }finally{
            conn.closeResultSet(rs);
        }
    }
    
 /**
  * Collects every loaded table whose lower-cased name contains an archive prefix from
  * AM_ATTRIBUTES_ARCHIVAL, skipping a few excluded name parts, and queues a join that gives
  * RESOURCEID its new value. A table matching several prefixes yields the same key, so it is
  * updated once. Unlike migrateTable, this join filters on one block, not on the current block
  * start.
  */
 public void migrateRawData() {  
        String query = "";
        if(!conn.getConnectionStatus()){
            conn = CustomDBConnectionUtil.getInstance();
        }
        ResultSet rs = null;
        try{
            rs = conn.executeQueryStmt("select distinct(ARCHIVETABLE_PREFIX) from AM_ATTRIBUTES_ARCHIVAL");
           ArrayList<String> toMigrateTable = new ArrayList<String>();
           while(rs.next()){
               String table = rs.getString("ARCHIVETABLE_PREFIX");
               Iterator it =  loadedTables.keySet().iterator();
               while(it.hasNext()){
                   String tableName = it.next().toString();
                   if(tableName.toLowerCase().contains(table.toLowerCase()) && !tableName.toLowerCase().contains("minmax") && !tableName.toLowerCase().contains("am_rum_server_details") && !tableName.toLowerCase().contains("am_rbmagentdata") && !tableName.toLowerCase().contains("am_rum_monitor_details")){
                       toMigrateTable.add(tableName);
                   }
               }
           }
           for(int j=0; j < toMigrateTable.size();j++){
               String table = toMigrateTable.get(j);
               // Names come from loadedTables and are therefore lower case.
               queries.put(table+"@RESOURCEID","update "+table+" set RESOURCEID = AM_ManagedObject.MigrationID  from AM_ManagedObject where "+table+".RESOURCEID=AM_ManagedObject.RESOURCEID and "+table+".RESOURCEID>="+const_range);
               tables = tables.append(table+"=RESOURCEID;");
           }
        }catch(Exception ex){
             migrationFailureStatus = true;
             logException(ex);
        }finally{
            conn.closeResultSet(rs);
        }
    }

    /**
     * Renumbers AUDITID in every audit table right away, from 5 times the new block start,
     * matching the audit range verifyTables expects. AM_AUDIT_MG_ tables additionally queue a
     * RESOURCEID join update. Per-table renumbering failures are recorded inside
     * migrateUniqueColumns.
     */
    public void migrateAuditTable() {
        log("Audit Table Size is : "+auditTable.size());
        if(auditTable != null && auditTable.size() > 0){
            String updateQuery = "";
            int serverId = 5 * userInputId * const_range;
            StringBuilder output = new StringBuilder();
            try {
                for (int i = 0; i < auditTable.size(); i++) {
                    if (auditTable.get(i).toUpperCase().contains("AM_AUDIT_MG_") || auditTable.get(i).toUpperCase().contains("AM_AUDIT_CHANGES_")) {

                        int rowaffected = migrateUniqueColumns(auditTable.get(i), "AUDITID", serverId);
                        output = output.append(auditTable.get(i)).append("\t|\t").append("AUDITID").append("\t|\t").append(rowaffected).append("\n");
                    }

                    if (auditTable.get(i).toUpperCase().contains("AM_AUDIT_MG_")) {
                        queries.put(auditTable.get(i) + "@RESOURCEID", "update " + auditTable.get(i) + " set RESOURCEID = AM_ManagedObject.MigrationID  from AM_ManagedObject where " + auditTable.get(i) + ".RESOURCEID=AM_ManagedObject.RESOURCEID and " + auditTable.get(i) + ".RESOURCEID>=" + const_range);
                        tables = tables.append(auditTable.get(i) + "=RESOURCEID;");
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
            
            if(output.length() > 0){
                log(output.toString());
            }
        }
    }
    
    /**
     * For each dynamic table, the text after the last underscore is read as the old resource ID.
     * If it is known, the new name is the config-case prefix plus the new ID, e.g.
     * AM_SCRIPT_10000005 becomes AM_SCRIPT_30000002, and the pair is queued for renaming. Tables
     * with data also get their configured columns updated under the old name, since renaming runs
     * later. Verification entries use the new name because verifyTables runs after renaming.
     */
    public void migrateDynamicTables(){
        try{
            log("Size of tablesFromDbToAlter : "+tablesFromDbToAlter.size());
            for(int i=0; i < tablesFromDbToAlter.size(); i++){
                String  tableName = tablesFromDbToAlter.get(i);
                String  tablePrefix = tableName.substring(0, tableName.lastIndexOf("_")+1).toLowerCase();
                String olderId = tableName.substring(tableName.lastIndexOf("_")+1, tableName.length());
                // A non-numeric suffix makes parseInt throw into the outer catch, which skips all
                // remaining dynamic tables without setting the failure flag.
                if(olderId != null && moIDs.containsKey(Integer.parseInt(olderId))){
                    int newId = moIDs.get(Integer.parseInt(olderId));                    
                    String newTableName = dynamicTableNameToUpdateinDB.get(tablePrefix)+""+newId;
                    if(dynamicTableNameToUpdateinDB.get(tablePrefix).startsWith("AM_SCRIPT_") || dynamicTableNameToUpdateinDB.get(tablePrefix).startsWith("AM_CAM_") || dynamicTableNameToUpdateinDB.get(tablePrefix).startsWith("AM_Script_")){
                        // Script tables are also referenced by name in
                        // AM_ATTRIBUTES_EXT.DATATABLE, which must follow the rename.
                        queries.put(tableName+"@DATATABLE", "update AM_ATTRIBUTES_EXT set DATATABLE = '"+newTableName+"' where DATATABLE='"+tableName+"'");
                    }
                    alterTables.put(tableName, newTableName);
                    if(dynamicTableWithData.contains(tableName.toLowerCase())){
                        String columnList [] = dynamicConfigTables.get(tablePrefix).split(",");
                        for(int j=0; j < columnList.length; j++){
                            String columnName = columnList[j];
                        if(columnName.equals("ATTRIBUTEID")){                           
                            if(isRangeAddition){
                                // Only attribute IDs of at least one block move, by the plain
                                // block distance.
                                queries.put(tableName+"@ATTRIBUTEID", "update "+tableName+" set ATTRIBUTEID=(ATTRIBUTEID+"+idRangeToMigrate+") where ATTRIBUTEID >= 10000000");
                            }else{
                                queries.put(tableName+"@ATTRIBUTEID", "update "+tableName+" set ATTRIBUTEID=(ATTRIBUTEID-"+idRangeToMigrate+") where ATTRIBUTEID >= 10000000");
                            }
                            tables = tables.append(newTableName+"="+columnName+";");
                        }else if(!columnName.equals("ATTRIBUTEID")){
                             queries.put(tableName+"@"+columnName, "update "+tableName+" set "+columnName+" = AM_ManagedObject.MigrationID  from AM_ManagedObject where "+tableName+"."+columnName+"=AM_ManagedObject.RESOURCEID and "+tableName+"."+columnName+">="+const_range);
                             tables = tables.append(newTableName+"="+columnName+";");
                        }
                        }
                    }
                }else{
                    // Tables whose suffix is not a current resource ID are left in place and
                    // listed for manual dropping.
                    strayLog("Stray table to drop : "+tableName);
                }
            }
        }catch(Exception e){
            logException(e);
        }
    }

    /**
     * Runs two passes over AM_ATTRIBUTES_EXT. First, each shared archive table with data gets
     * ATTRIBUTEID shifted and RESID joined to the new ID, and AM_MinMaxAvgData is always queued.
     * Second, per-monitor archive tables of attributes above one block are renamed with the new
     * resource ID, and AM_ATTRIBUTES_EXT is repointed. E.g. AM_10000005_MinMaxAvgData becomes
     * AM_30000002_MinMaxAvgData, and AM_10000005_X_MinMaxAvgData becomes
     * AM_30000002_X_MinMaxAvgData.
     */
    public void migrateReportsTable(){
      ResultSet rs = null;
      String attIdUpdateQuery = "";
      String tableName = "";
      String selectQuery = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ARCHIVEDDATA_TABLENAME!='AM_MinMaxAvgData'";
        try{
            if(!conn.getConnectionStatus()){
                conn = CustomDBConnectionUtil.getInstance();
            }
            rs = conn.executeQueryStmt(selectQuery);
            while(rs.next()){
                tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
                tableName = AMSecurityUtil.matchTableNamePatternUsedinScripts(tableName);
                if(tableName != null && loadedTables.containsKey(tableName.toLowerCase())){
                    if(isRangeAddition){
                        attIdUpdateQuery = "update "+tableName+" set ATTRIBUTEID=(ATTRIBUTEID+"+idRangeToMigrate+") where ATTRIBUTEID >= 10000000";
                    }else{
                        attIdUpdateQuery = "update "+tableName+" set ATTRIBUTEID=(ATTRIBUTEID-"+idRangeToMigrate+") where ATTRIBUTEID >= 10000000";
                    }
                    queries.put(tableName+"@ATTRIBUTEID", attIdUpdateQuery);
                    tables = tables.append(tableName+"=ATTRIBUTEID;");// NO I18N                    
                    queries.put(tableName+"@RESID", "update "+tableName+" set RESID = AM_ManagedObject.MigrationID  from AM_ManagedObject where "+tableName+".RESID=AM_ManagedObject.RESOURCEID and "+tableName+".RESID>="+const_range);  // NO I18N 
                    tables = tables.append(tableName+"=RESID;"); // NO I18N
                }
           }
            queries.put("AM_MinMaxAvgData@RESID","update AM_MinMaxAvgData set RESID = AM_ManagedObject.MigrationID  from AM_ManagedObject where AM_MinMaxAvgData.RESID=AM_ManagedObject.RESOURCEID and AM_MinMaxAvgData.RESID>="+const_range); // NO I18N
            if(isRangeAddition){
                queries.put("AM_MinMaxAvgData@ATTRIBUTEID","update AM_MinMaxAvgData set ATTRIBUTEID=(ATTRIBUTEID+"+idRangeToMigrate+") where ATTRIBUTEID >= 10000000");
            }else{
                queries.put("AM_MinMaxAvgData@ATTRIBUTEID","update AM_MinMaxAvgData set ATTRIBUTEID=(ATTRIBUTEID-"+idRangeToMigrate+") where ATTRIBUTEID >= 10000000");                
            }
            tables = tables.append("AM_MinMaxAvgData=ATTRIBUTEID;");
            tables = tables.append("AM_MinMaxAvgData=RESID;");
            selectQuery = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ATTRIBUTEID > "+const_range+ " and ARCHIVEDDATA_TABLENAME not in ('AM_RESPONSETIME_MinMaxAvgData','AM_MinMaxAvgData')";
            // Closes the first result set before rs is reused for the second query.
            conn.closeResultSet(rs);
            rs = conn.executeQueryStmt(selectQuery);
            while(rs.next()){
                String newTableName = "";
                tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
                tableName = AMSecurityUtil.matchTableNamePatternUsedinScripts(tableName);
                log("custom archive table : "+tableName);
                try{
                    if(tableName != null){
                    String [] table = tableName.split("_");
                    // A name with too few parts or a non-numeric second part throws, and the catch
                    // below logs it without failing the run.
                    if(moIDs.containsKey(Integer.parseInt(table[1].trim()))){
                        if(!table[2].equals("MinMaxAvgData")){
                            newTableName = "AM_"+moIDs.get(Integer.parseInt(table[1]))+"_"+table[2]+"_MinMaxAvgData";
                        }else{
                            newTableName = "AM_"+moIDs.get(Integer.parseInt(table[1]))+"_MinMaxAvgData";
                        }
                        queries.put("AM_ATTRIBUTES_EXT@"+tableName,"update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+newTableName+"' where ARCHIVEDDATA_TABLENAME='"+tableName+"'");
                        alterTables.put(tableName, newTableName);
                    }else{
                        strayLog("Table to be drop : "+tableName);
                    }
                    }
                }catch(Exception e){
                    failure("Exception occur in updating Archive table with new table name : "+tableName);
                }
        }
      }catch(Exception e){
            migrationFailureStatus = true;
            failure("Error occur in finding Archive table for Custom Monitor : "+tableName);
            logException(e);
        }finally{
          conn.closeResultSet(rs); 
      }        
    }    
    
    /**
     * Reads the table=column lines from TablesToCheck.txt and queries the min and max of values of
     * at least one block. Verdicts go to verifiedResult.txt. Relation tables and audit AUDITID
     * columns pass when they lie in [5*rangeID, 5*(rangeID+10,000,000)), and every column passes
     * in [rangeID, rangeID+10,000,000). E.g. input 3 accepts 30,000,000 to 39,999,999, or
     * 150,000,000 to 199,999,999 for the 5x columns.
     */
    public void verifyTables(int rangeID){
        String query = "";
        String tableName = "";
        FileOutputStream fo = null;
        ResultSet rs = null;
        FileInputStream fis = null;
        BufferedReader br = null;
        try{ 
            File tableFile = new File(appHome+File.separator+"logs"+File.separator+"Migration"+File.separator+"TablesToCheck.txt");
            fis = new FileInputStream(tableFile);
            br=new BufferedReader(new InputStreamReader(fis));
            File resultFile = new File(appHome+File.separator+"logs"+File.separator+"Migration"+File.separator+"verifiedResult.txt");
            fo = new FileOutputStream(resultFile);
            String output = "";
            if(!conn.getConnectionStatus()){
                conn = CustomDBConnectionUtil.getInstance();
            }
            log("No migrated data exist in following tables");
            strayLog("TableName\t|\tColumnName\n");
            while((tableName = br.readLine()) != null) 
            {
                try{                
                    if(tableName != null && !"".equals(tableName.trim())){
                    String[] tables = tableName.split("=");
                    query = "SELECT MAX("+tables[1]+") as MaxID, MIN("+tables[1]+") as MinID from "+tables[0]+" where "+tables[1]+" >= 10000000";  
                    rs = conn.executeQueryStmt(query);
                    if(rs.next()){
                        int maxValue = rs.getInt("MaxID");
                        int minValue = rs.getInt("MinID");       
                        if(relationTables.containsKey(tables[0]) && maxValue < 5*(rangeID+const_range) && minValue >= 5*rangeID){
                            output = tables[0]+"\t|\t"+tables[1]+"\t|\t"+"Min ID : "+minValue+"  Max ID : "+maxValue+"\t|\t"+"Migrated Properly";
                        }else if(auditTable.contains(tables[0]) && "AUDITID".equals(tables[1]) && maxValue < 5*(rangeID+const_range) && minValue >= 5*rangeID){
                            output = tables[0]+"\t|\t"+tables[1]+"\t|\t"+"Min ID : "+minValue+"  Max ID : "+maxValue+"\t|\t"+"Migrated Properly";
                        }else if(maxValue < rangeID+const_range && minValue >= rangeID){
                            output = tables[0]+"\t|\t"+tables[1]+"\t|\t"+"Min ID : "+minValue+"  Max ID : "+maxValue+"\t|\t"+"Migrated Properly";
                        }else{
                            // No value of at least one block means nothing was migrated, so the
                            // pair goes to the main log as having no migrated data.
                            if(rs.getString("MaxID") == null || rs.getString("MinID") == null){
                                log(tables[0]+"\t|\t"+tables[1]);
                                // Closed here because continue skips the close at the end of the
                                // loop body.
                                rs.close();
                                continue;
                            }
                            // A range reaching outside the new block is written to the stray log
                            // and does not fail the run; only a range that falls in the new block
                            // yet fails the checks above sets the failure flag.
                            if(maxValue/const_range != userInputId || minValue/const_range != userInputId){
                                strayLog(tables[0]+"\t|\t"+tables[1]+"\t|\t"+"Min : "+minValue+"\t|\t"+"Max : "+maxValue);
                                rs.close();
                                continue;
                            }
                            migrationFailureStatus = true;
                            output = tables[0]+"\t|\t"+tables[1]+"\t|\t"+"Min ID : "+minValue+"  Max ID : "+maxValue+"\t|\t"+"Not Migrated Properly";
                        }
                    }                   
                    byte[] outLine = (output+"\n").getBytes();
                    fo.write(outLine);
                    output = "";
                    query = "";
                    if(rs != null){
                        rs.close();
                    }                
                 }                
                }catch(SQLException ex){
                    // Reconnects when the driver reports a closed connection, so the remaining
                    // tables can still be checked.
                    if(ex.getMessage().indexOf("Connection object is closed") != -1){
                        conn = CustomDBConnectionUtil.getInstance();
                    }
                    failure("Table failed to test: "+tableName);
                    logException(ex); 
                }catch(Exception e){
                    failure("Table failed to test: "+tableName);
                    logException(e);
                }
            }    
        }catch(Exception s){
            logException(s);
        }
        finally{
            try{
                if(rs != null){
                    rs.close();
                }
                if(br != null){
                    br.close();
                }
                if(fo != null){
                    fo.close();
                }
                if(fis != null){
                    fis.close();
                }
            }catch(Exception e){
                logException(e);
            }
           }
    }
    
    /**
     * Renames each old-to-new pair collected by the dynamic and report phases, using sp_rename on
     * SQL Server and ALTER TABLE RENAME on PostgreSQL. AM_DataCleanupInfo rows are then repointed
     * to the new name. A failed pair is logged and the loop goes on without setting the failure
     * flag. The pairs come in no fixed order.
     */
    public void alteringTableName(){
        String alterQuery = "";
        String cleanupQuery = "";
        Statement st = null;
        try{
            if(!conn.getConnectionStatus()){
                conn = CustomDBConnectionUtil.getInstance();
            }
            st = conn.createStatement();
            log ("Old TableName\t|\tNew TableName\t|\tQuery\t|\tCleanup Query\n");
            for(Map.Entry<String,String> entry : alterTables.entrySet()){
                String Key = entry.getKey();
                String value = entry.getValue();
                if("mssql".equalsIgnoreCase(dbType)){
                 alterQuery = "EXEC sp_rename "+Key+", "+value;
                }else if("pgsql".equalsIgnoreCase(dbType)){
                 alterQuery = "alter table "+Key+" rename to "+value+"";
                }
                try{
                    if(value != null && !"".equals(value)){
                        st.executeUpdate(alterQuery);
                        cleanupQuery = "update AM_DataCleanupInfo set TABLENAME='"+value+"' where TABLENAME='"+Key+"'";
                        st.executeUpdate(cleanupQuery);
                        log(Key+"\t|\t"+value+"\t|\t"+alterQuery+"\t|\t"+cleanupQuery);
                    }
                }catch(Exception e){
                    failure("Exception occur in alter table : "+Key+" Query : "+alterQuery);
                    logException(e);
                }
            }
        }catch(Exception e){
            logException(e);
        }
        finally{
            try{
            if(st != null){
                st.close();
            }
            }catch(Exception e){
            }
        }       
    }
    
    /**
     * Writes each "table=column" entry from tables on its own line, replacing any earlier
     * TablesToCheck.txt, and duplicates are kept. The logs/Migration directory is created by
     * createLoggerForIdMigration.
     */
    public void writeTablesInFile(){        
        FileOutputStream fo = null;
        try{
           File tableFile = new File(appHome+File.separator+"logs"+File.separator+"Migration"+File.separator+"TablesToCheck.txt");
           fo = new FileOutputStream(tableFile);
           StringTokenizer st = new StringTokenizer(tables.toString(), ";");
           while(st.hasMoreTokens()){
               String table = st.nextToken();
               if(table != null){
                byte[] tableName = (table+"\n").getBytes();
                fo.write(tableName);
               }
           }               
        }catch(Exception s){
            logException(s);
        }
        finally{
            try{
            if(fo != null){
                fo.close();
            }
            }catch(Exception e){
                logException(e);
            }
        }        
    }    
    
    /**
     * Reads foreign-key parent and child tables from the catalog and turns off checking on those
     * that hold data. PostgreSQL uses pg_constraint in the public schema and disables all
     * triggers, which carry its foreign-key checks. SQL Server uses sys.foreign_keys and NOCHECK
     * CONSTRAINT ALL. A per-table failure is logged without setting the failure flag, and the list
     * drives enableConstraint.
     */
    public void disableConstraint(){
        String dropConstraint = null;
        CustomDBConnectionUtil connecion = null;
        ResultSet rs = null;
        try{            
            if("pgsql".equalsIgnoreCase(dbType)){
                connecion = CustomDBConnectionUtil.getInstance(true);
                rs = connecion.executeQueryStmt("select confrelid::regclass as PARENT,conrelid::regclass as CHILD from pg_constraint where contype = 'f' AND connamespace = 'public'::regnamespace");
            }else{
                connecion = CustomDBConnectionUtil.getInstance(); 
                rs = connecion.executeQueryStmt("select object_name(f.referenced_object_id) as PARENT,object_name(f.parent_object_id) as CHILD from sys.foreign_keys f"); // NO I18N
            }
            while(rs.next()){
                String parent = rs.getString("PARENT");
                String child = rs.getString("CHILD");
                // Parents are added once; children are added once per foreign key, so a child with
                // several keys has its ALTER run that many times.
                if(loadedTables.containsKey(parent.toLowerCase()) && !tablesWithContraint.contains(parent)){
                    tablesWithContraint.add(parent);
                }
                if(loadedTables.containsKey(child.toLowerCase())){
                    tablesWithContraint.add(child);
                }
            }
            for(int i=0; i < tablesWithContraint.size(); i++){
                if("pgsql".equalsIgnoreCase(dbType)){
                    dropConstraint = "alter table "+tablesWithContraint.get(i)+" disable trigger all";
                }
                else if("mssql".equalsIgnoreCase(dbType)){
                    dropConstraint = "alter table "+tablesWithContraint.get(i)+" NOCHECK CONSTRAINT ALL";
                }
                try{
                int result = connecion.executeUpdateStmt(dropConstraint);
                log(dropConstraint+" - "+result);
                }catch(Exception e){
                    logException(e);
                    failure("Exception occur in disabling constraint for table : "+tablesWithContraint.get(i));
                }
            }
        }catch(Exception ex){
            logException(ex);
        }
        finally{
            connecion.closeResultSet(rs);
            if(connecion != null){
                connecion.closeConnection();
            }
        }
    }
    
    /**
     * Turns checks back on for every table recorded by disableConstraint, on a separate connection
     * that is closed at the end; failures are logged per table without setting the failure flag.
     */
    public void enableConstraint(){
        String enableConstraint = null;
        CustomDBConnectionUtil connecion = null;
        try{
            if("pgsql".equalsIgnoreCase(dbType)){
                connecion = CustomDBConnectionUtil.getInstance(true);  
            }
            else{
                connecion = CustomDBConnectionUtil.getInstance(); 
            }
            for(int i=0; i < tablesWithContraint.size(); i++){
                if(loadedTables.containsKey(tablesWithContraint.get(i).toLowerCase())){
                    if("pgsql".equalsIgnoreCase(dbType)){
                       enableConstraint = "alter table "+tablesWithContraint.get(i)+" enable trigger all"; 
                    }
                    else if("mssql".equalsIgnoreCase(dbType)){
                        enableConstraint ="alter table "+tablesWithContraint.get(i)+" CHECK CONSTRAINT ALL";
                    }
                    try{
                        int result = connecion.executeUpdateStmt(enableConstraint);
                        log(enableConstraint+" - "+result);
                    }catch(Exception e){
                        logException(e);
                        failure("Exception occur in enabling constraint for table : "+tablesWithContraint.get(i));
                    }
                }
            }
        }catch(Exception ex){
            logException(ex);
        }finally{
            if(connecion!= null){
                connecion.closeConnection();
            }
        }
    }
    
    /**
     * Creates three loggers, each writing to its own file under logs/Migration with rotation at
     * 10,000,000 bytes across up to 30 files. The files are overwritten each run because append is
     * false. Parent handlers are turned off so these messages stay out of the console. mkdir
     * creates only the last directory, so logs must already exist.
     */
    public void createLoggerForIdMigration(){
        try{
            elog = Logger.getLogger("IdMigration_Failure"); 
            mlog = Logger.getLogger("IdMigration"); 
            strayEntry = Logger.getLogger("strayEntry");
            String logHome=appHome+File.separator+"logs"; 
            File logPath = new File(logHome+File.separator+"Migration");
            if(!logPath.exists()){
                logPath.mkdir();
            }
            FileHandler fh = new FileHandler(logHome+File.separator+"Migration"+File.separator+"IdMigrationFailure.log",10000000,30,false);  // NO I18N
            fh.setFormatter(new MyFormatter());
            elog.addHandler(fh);
            elog.setUseParentHandlers(false);
            FileHandler fhandler = new FileHandler(logHome+File.separator+"Migration"+File.separator+"IdMigratedTables.log", 10000000, 30, false);  // NO I18N
            fhandler.setFormatter(new MyFormatter() );
            mlog.addHandler(fhandler);
            mlog.setUseParentHandlers(false);
            FileHandler stray = new FileHandler(logHome+File.separator+"Migration"+File.separator+"strayEntries.log", 10000000, 30, false);  // NO I18N
            stray.setFormatter(new MyFormatter() );
            strayEntry.addHandler(stray);
            strayEntry.setUseParentHandlers(false);
        }catch(IOException e){
            logException(e);
        }
    }
    
    /**
     * Runs every queued statement in insertion order, one at a time, logging table, column, row
     * count and query. A failure whose message says the object does not exist is tolerated; any
     * other failure sets the failure flag and the connection is reacquired if it dropped. The
     * queue is cleared at the end even if the loop threw.
     */
    public void executeUpdateQuery(){
          int rowsAffected = -1;
          int count = 0;
          StringBuilder output = new StringBuilder();
        try{           
            if(!conn.getConnectionStatus()){
                conn = CustomDBConnectionUtil.getInstance();
            }
            String tableName = "";
            String columnName = "";
            output = output.append("TableName").append("\t|\t").append("ColumnName").append("\t|\t").append("Rows Affected").append("\t|\t").append("Query").append("\n");
            for(String key :queries.keySet()){
                String query = queries.get(key);
                // The key is split at its first @; keys such as AM_ATTRIBUTES_EXT@<table name>
                // therefore log the table name in the column field.
                if(key.indexOf("@") != -1){
                    tableName = key.substring(0,key.indexOf("@"));
                    columnName = key.substring(key.indexOf("@")+1,key.length());
                }
                if(query != null){
                    try{
                        rowsAffected = conn.executeUpdateStmt(query);
                        output = output.append(tableName).append("\t\t|\t").append(columnName).append("\t|\t").append(rowsAffected).append("\t|\t").append(query).append("\n");
                    }catch(Exception e){
                        failure("Exception occur in updating table : "+tableName+" Query failed to execute : "+query+"\n");
                        e.printStackTrace();
                        if(!(e.getMessage().contains("does not exist")) && !(e.getMessage().contains("Invalid object")) && !(e.getMessage().contains("doesn't exist"))) {
                            migrationFailureStatus = true;
                        }
                        if(!conn.getConnectionStatus()){
                            conn = CustomDBConnectionUtil.getInstance();
                        }
                    }
                }
            }            
            if(output.length() > 0){
                 log(output.toString());
            }
        }catch(Exception e){
            logException(e);
            failure("Batch queries failed to execute : "+queries.toString());
        }        
        queries.clear();
    }
    
    /**
     * Batches one UPDATE per old-to-new pair, matching on the exact old value, and runs the batch
     * once. A batch failure sets the failure flag, while a pair that cannot be bound is dropped
     * silently. Called by migrateTable every 5000 values and at the end of each split column.
     */
    public void executePreparedStatements(HashMap<String,String> toUpdate, String tableName, String columnName){
        PreparedStatement ps = null;
        String query ="";
        try{        
            if(!conn.getConnectionStatus()){
                conn = CustomDBConnectionUtil.getInstance();
            }
            query = "update "+tableName+" set "+columnName+"=? where "+columnName+"=?";
            log("\n\nMigrating split up table "+tableName+" --> "+columnName+"\n");
            ps = conn.getprepareStatement(query);
            for(String key : toUpdate.keySet()){
                try{
                  ps.setString(1,toUpdate.get(key));
                  ps.setString(2,key);
                  ps.addBatch();
                  log("Migrating "+key+" to : "+toUpdate.get(key));
                }catch(Exception e){
                }
            }
            try{ 
                ps.executeBatch();
            }catch(Exception e){
                failure("Exception occur in updating table : "+tableName+" Query failed to execute : "+query);
                failure("Batch failed value are : "+toUpdate.toString());
                migrationFailureStatus = true;
                logException(e);
             }
        }catch(Exception e){
            logException(e);
        }
        finally{
            try{                
                if(ps != null){
                    ps.close();
                }
            }catch(Exception e){
                log("Exception occur in closing statement");
                logException(e);
            }
        }

    }

    /**
     * Final step: copies MigrationID into RESOURCEID for rows of at least one block, then drops
     * the column. It must follow every join update, which matches on the old RESOURCEID. Failure
     * sets the flag and throws, so initProcess exits with 1 and constraints are not re-enabled.
     */
    public void updateMOTable() throws DBException{
      try{
            String updateQuery = "update AM_ManagedObject set RESOURCEID = MigrationID where RESOURCEID >= "+const_range;
            log(updateQuery);
            conn.executeUpdateStmt(updateQuery);
            conn.executeUpdateStmt("ALTER TABLE AM_ManagedObject DROP COLUMN MigrationId");
        }catch(Exception e){
            failure("Fail to update the MO table");
            e.printStackTrace();
            migrationFailureStatus = true;
            throw new DBException("AM_ManagedObject table not updated. Terminating migration");
        }
    }
    
    /**
     * Used only when the ID cache cannot be loaded, to undo addDummyColumn before the run aborts.
     */
    public void dropMOMigrationColumn() throws DBException{
        try{
            conn.executeUpdateStmt("ALTER TABLE AM_ManagedObject DROP COLUMN MigrationId");
        }catch(Exception e){
            failure("Fail to drop migration column in MO table");
            e.printStackTrace();
            migrationFailureStatus = true;
            throw new DBException("AM_ManagedObject table not updated. Terminating migration");
        }
    }   
    
    /**
     * Writes strayEntries.log: values, tables and ranges that could not be tied to the new block.
     */
    private static Logger strayEntry = null;
    
    /**
     * Writes IdMigrationFailure.log, shared by failure and logException.
     */
    private static Logger elog =  null;    
    
    /**
     * Writes IdMigratedTables.log, the progress and per-table result log.
     */
    private static Logger mlog = null;

    /**
     * Records only the exception message with a timestamp, with no stack trace; a null message is
     * written as "null".
     */
    public void logException(Exception e){
        elog.log(Level.SEVERE,"["+new Date()+"] "+e.getMessage());
    }

    /**
     * Progress lines are logged at SEVERE, so they pass any level threshold on this logger.
     */
    public void log(String message){
        mlog.log(Level.SEVERE,"["+new Date()+"] "+message);
    }

    public void failure(String message){
        elog.log(Level.SEVERE,"["+new Date()+"] "+message);
    }

    /**
     * Logged at INFO without the timestamp prefix that the other log methods add.
     */
    public void strayLog(String strayinfo){
        strayEntry.log(Level.INFO,strayinfo);
    }

}
