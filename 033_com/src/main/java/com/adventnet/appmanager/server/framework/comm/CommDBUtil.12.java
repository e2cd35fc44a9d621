package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/*
 * Utility class for all DB related operation on admin
 * server
 */
public class CommDBUtil {

    /**
     * This is read once at class load. It is the fallback when execQueries gets a null dbType.
     */
    public static String admindbtype = System.getProperty("am.dbserver.type");
    /**
     * This is shared by every call and thread. Once true, it changes how later non-plugin runs
     * choose their arguments.
     */
    public static boolean isProcessCmdFailed = false;
    private static String windowsCmdPath = "cmd";
    private static final String WORKING_DIR = System.getProperty("user.dir");

    /**
     * This is read once at class load. A later config change takes effect only after a restart.
     */
    static boolean autoCommit = DBUtil.getGlobalConfigValueasBoolean("am.ee.admin.mssql.synch.autocommit");

 /**
     * <p>Executes the queries of the given SQL file.</p>
     *
     * @param fileName a {@link java.lang.String} object.
     * @param additionalCriteria a {@link java.util.Properties} object.
     * @param dbType a {@link java.lang.String} object.
     * @param record a {@link com.adventnet.appmanager.util.AMMasSyncInfo} object.
     * @return a boolean.
     * @throws java.lang.Exception if any.
     */
    public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType,AMMasSyncInfo record) throws Exception {
        // This default holds unless the mssql path reads a parsable value. A null or non-numeric
        // value throws inside the try, is caught, and leaves 50.
        int batchLimitPerExecution = 50;

        String adminHost ="localhost" ;
        String adminUser = "root";
        String adminPassword = "-pPASSWORD_PLACEHOLDER";
        String adminDatabase = "AMDB";
        ArrayList<String> pgsqlArgs = new ArrayList<>();
        ArrayList<String> mysqlArgs = new ArrayList<>();
        ArrayList mysqlArgs_without_sensitiveInfo = new ArrayList<>(); //List to hold the args without the password, for logging purpose

        String os = System.getProperty("os.name");
        String[] commandPath = null;
        // This picks the shell that prefixes every non-plugin command:
        // %SystemRoot%\System32\cmd.exe on Windows, /bin/sh elsewhere.
        if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
            commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
        } else {
            commandPath = new String[]{"/bin/sh"};
        }
        boolean sendStatusToManagedServer = false;
        // dbType or the am.dbserver.type property must be non-null. Otherwise the next line
        // throws.
        if (dbType == null) {
            dbType = admindbtype;
        }
        if (dbType.equalsIgnoreCase("mssql")) {
            try {
                String batchExecutionLimitFromDb = DBUtil.getGlobalConfigValue("am.admin.sync.batch.limit.per.execution");
                if (!"".equalsIgnoreCase(batchExecutionLimitFromDb)) {
                    batchLimitPerExecution = Integer.parseInt(batchExecutionLimitFromDb);
                    AMLog.logSyncDebug("CommDBUtil.execQueries(): Setting batch limit : " + batchLimitPerExecution + " per execution");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil.execQueries(): exception while getting batchExecutionLimitFromDb : Error " + e.getMessage());
            }
            ArrayList queries;
            ArrayList<String> queriesListExecuteOnNoncommitMode;
            long l= System.currentTimeMillis();
            BufferedReader bf = new BufferedReader(new FileReader(fileName));
            String query = bf.readLine();
            do {
                queries = new ArrayList();
                queriesListExecuteOnNoncommitMode = autoCommit? null : new ArrayList<String>();
                // Each chunk reads up to batchLimitPerExecution lines, counting lines that are
                // skipped. With the default of 50, a chunk may run fewer than 50 queries. The
                // first line is read ahead so that the do-while test sees whether any input
                // remains. An empty file runs one pass with empty lists.
                for (int i = 0; (i < batchLimitPerExecution && query != null); i++) {
                    String tempQuery = query.trim().toLowerCase();
                    // These prefix checks run on the trimmed line with its case kept. Only the
                    // am_managedobject check below uses the lowercased copy.
                    if ((query != null && !query.trim().startsWith("status=") && !query.trim().startsWith("--status=") && !query.trim().startsWith("--dofullcacherefresh")
                            && !(query.trim().startsWith("delete from Event") && query.trim().indexOf("OWNERNAME='NULL'") != -1) && !query.trim().startsWith("select * from"))) {
                        // "where" is matched as a substring anywhere in the line, so a value
                        // containing it also counts as a where clause.
                        if (tempQuery.startsWith("update am_managedobject") && (tempQuery.indexOf("where") < 0)) {
                        	Thread.dumpStack();
                            AMLog.logSyncDebug("CommDBUtil.execQueries(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :" + query);
                        } else {
                        	// When auto-commit is off, each kept line goes to exactly one of the
                        	// two lists, according to isExecuteAutoCommit.
                        	if(!autoCommit) {
                        		 if(isExecuteAutoCommit(tempQuery)) {
                        			 queries.add(query); 
                        		 }else {
                        			 queriesListExecuteOnNoncommitMode.add(query);
                        		 }
                        	}else {
                        		queries.add(query);
                        	}
                        }
                    }
                    query = bf.readLine();
                }

                // Within a chunk, the auto-commit list runs before the non-commit list. Statements
                // from the same chunk therefore do not run in file order across the two lists.
                if (queries.size() > 0) {
                    AMBatchStmtExecutor.executeBatch(queries);
                }
                
                if (!autoCommit && queriesListExecuteOnNoncommitMode != null && queriesListExecuteOnNoncommitMode.size() > 0) {
                	// autocommit is false and there are some queries to execute
                	EnterpriseUtil.batchExecuteWithAutocommitFalse(queriesListExecuteOnNoncommitMode);
                }
                
            } while (query != null);
            bf.close();
            // On the mssql path, status is always pushed once the whole file has been read.
            sendStatusToManagedServer = true;
            AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Data from SQL file : " + fileName + " processed after " + (System.currentTimeMillis() - l) + " ms");
        } else {
            int processExitValue= 0;
            if (AMAutomaticPortChanger.getHostName() != null) {
                adminHost = AMAutomaticPortChanger.getHostName();
            }
            if (AMAutomaticPortChanger.getUserName() != null) {
                adminUser = AMAutomaticPortChanger.getUserName();
            }
            // pgsql gets the raw password through PGPASSWORD. mysql gets a single "-p<password>"
            // argument. No password means an empty argument slot.
            if (AMAutomaticPortChanger.getPassword() != null) {
                if (DBQueryUtil.isPgsql()) {
                    adminPassword = AMAutomaticPortChanger.getPassword();
                } else {
                    adminPassword = "-p" + AMAutomaticPortChanger.getPassword();
                }
            } else {
                adminPassword = "";
            }
            if (AMAutomaticPortChanger.getDatabaseName() != null) {
                adminDatabase = AMAutomaticPortChanger.getDatabaseName();
            }
            String mysqlPort = AMAutomaticPortChanger.getDBPort();
            //for AppManager
            boolean isAPMPlugin = false;
            // Plugin mode runs the bundled client two directories above the working directory
            // instead of the insertbulkqueries script.
            if (PluginUtil.isPlugin()) {
                isAPMPlugin = true;
            }	
            // admin server sychronization
            if (AMAutomaticPortChanger.isWindows()) {
                if (DBQueryUtil.isPgsql()) {
                    if (isAPMPlugin) {

                        // Only the plugin pgsql branches swap localhost for 127.0.0.1.
                        if ("localhost".equalsIgnoreCase(adminHost)) {
                            adminHost = "127.0.0.1";
                        }
                        mysqlArgs.add(commandPath[0]);
                        mysqlArgs.add("/C");
                        mysqlArgs.add(".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql");
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-U");
                        mysqlArgs.add(adminUser);
                        // For psql, -p is the port and -d the database, unlike mysql where -p
                        // carries the password. The password reaches psql only through PGPASSWORD
                        // at launch.
                        mysqlArgs.add("-p");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-d");
                        mysqlArgs.add(adminDatabase);
                        // The "<" redirect works only because cmd.exe /C parses the rest of the
                        // command line.
                        mysqlArgs.add("<");
                        mysqlArgs.add("\"" + fileName + "\"");
                    } else {
                        mysqlArgs.add("/C");
                        mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                        // The pgsql script takes user, password, port. The mysql script below
                        // takes port, user, password. Keep each order tied to its script.
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("\"" + fileName + "\"");
                    }
                } else {
                    if (isAPMPlugin) {
                        // In this branch the password slot is blanked whatever
                        // AMAutomaticPortChanger returned.
                        adminPassword = "";
                        mysqlArgs.add("/C");
                        mysqlArgs.add(".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql");
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-P");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-u");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("<");
                        mysqlArgs.add("\"" + fileName + "\"");
                        // This is one element holding two options. It is split again only where a
                        // shell re-parses the line.
                        mysqlArgs.add("--default-character-set=utf8 --force");
                    } else {
                        mysqlArgs.add("/C");
                        mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("\"" + fileName + "\"");
                    }
                }

            } else {
                if (DBQueryUtil.isPgsql()) {
                    if (isAPMPlugin) {

                        if ("localhost".equalsIgnoreCase(adminHost)) {
                            adminHost = "127.0.0.1";
                        }
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-U");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add("-p");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-d");
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("-f");
                        mysqlArgs.add(fileName);

                        // This list matches the one above. It runs without a shell, which is why
                        // the file is given with -f rather than a "<" redirect.
                        pgsqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
                        pgsqlArgs.add("-h");
                        pgsqlArgs.add(adminHost);
                        pgsqlArgs.add("-U");
                        pgsqlArgs.add(adminUser);
                        pgsqlArgs.add("-p");
                        pgsqlArgs.add(mysqlPort);
                        pgsqlArgs.add("-d");
                        pgsqlArgs.add(adminDatabase);
                        pgsqlArgs.add("-f");
                        pgsqlArgs.add(fileName);
                    } else {
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath());
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add(fileName);
                    }
                } else {
                    if (isAPMPlugin) {
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql").getCanonicalPath());
                        mysqlArgs.add("--socket=");
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "mysql.sock").getCanonicalPath());
                        mysqlArgs.add("-h");
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add("-P");
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add("-u");
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add("<");
                        mysqlArgs.add(fileName);
                        mysqlArgs.add("--default-character-set=utf8 --force");
                    } else {
                        mysqlArgs.add(new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath());
                        mysqlArgs.add(adminHost);
                        mysqlArgs.add(mysqlPort);
                        mysqlArgs.add(adminUser);
                        mysqlArgs.add(adminPassword);
                        mysqlArgs.add(adminDatabase);
                        mysqlArgs.add(fileName);
                    }
                }
            }
            // remove(Object) drops only the first element equal to adminPassword. For mysql that
            // element is the whole "-p..." argument. The pgsql plugin lists never hold the
            // password.
            mysqlArgs_without_sensitiveInfo = (ArrayList) mysqlArgs.clone();
            mysqlArgs_without_sensitiveInfo.remove(adminPassword); //Removing password for logging purpose
            AMLog.logSyncDebug("CommDBUtil :: execQueries(): cmd Args is " + String.join("++", mysqlArgs_without_sensitiveInfo) + " \n Condition pgsqlArgs:::" + (pgsqlArgs != null && pgsqlArgs.size() > 0) + " isProcessCmdFailed : " + isProcessCmdFailed );
            Process process = null;
            // commandPath is the first element. Each branch's args are appended after it.
            ProcessBuilder pb = new ProcessBuilder(commandPath); //commandPath can be cmd.exe or /bin/sh
            //If windows machine, set current working directory
            if (AMAutomaticPortChanger.isWindows()) {
                // Relative paths such as bin\insertbulkqueries.bat and ..\..\ resolve against this
                // directory.
                pb.directory(new File(WORKING_DIR));
            }

            if (isAPMPlugin && DBQueryUtil.isPgsql()) {
                // Runtime.exec with a non-null environment array gives the child only PGPASSWORD
                // and none of the JVM's environment. It also ignores the working directory set on
                // pb. The Windows branch passes mysqlArgs, which begin with cmd.exe /C, because
                // pgsqlArgs is filled only on the non-Windows path.
                process = pgsqlArgs != null && pgsqlArgs.size()>0 ? Runtime.getRuntime().exec(Arrays.stream(pgsqlArgs.toArray()).toArray(String[]::new), new String[]{"PGPASSWORD=" + adminPassword}) : Runtime.getRuntime().exec(Arrays.stream(mysqlArgs.toArray()).toArray(String[]::new), new String[]{"PGPASSWORD=" + adminPassword});
            } else {
                if (AMAutomaticPortChanger.isWindows() && !isProcessCmdFailed) {
                    pb.command().addAll(mysqlArgs);
                } else {
                    if (pgsqlArgs != null && pgsqlArgs.size()>0) {
                        pb.command().addAll(pgsqlArgs);
                    } else {
                        pb.command().addAll(mysqlArgs);
                    }
                }
                process = pb.start();
            }
            String errorMsg = null;


            int noOfWaits = 20;
            int sleepTime = 1000;

            // This is a fixed one-second pause before attaching the readers and waiting.
            Thread.sleep(sleepTime);

            int exitVal = -11;
            boolean success = false;

            InputStream is = null;
            InputStream es = null;
            try {
                AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Waiting for the process to terminate ... Executing SQL file : " + fileName + "\n");
                is = process.getInputStream();
                es = process.getErrorStream();
                // Both streams are drained on their own threads so the child does not stall on a
                // full pipe before waitFor returns.
                ReaderThread inpThread = new ReaderThread(is, fileName);
                ReaderThread errThread = new ReaderThread(es, fileName);

                inpThread.start();
                errThread.start();

                process.waitFor();
                AMLog.logSyncDebug("\nCommDBUtil.execQueries(): Enterprise : Process terminated. Exit Value is " + process.exitValue());
                // This waits at most one extra 5 s. If the error reader is still not done after
                // the first sleep, the loop breaks. If it is done, the loop condition ends it.
                while (!errThread.isStreamReadFullyWithoutErrors()) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException ire) {
                    }
                    if (!errThread.isStreamReadFullyWithoutErrors()) {
                        break;
                    }
                }
                // Status is pushed only if reading the error stream reported no event or alert
                // sync failure.
                if (!errThread.isEventAndAlertSynchFailed()) {
                    sendStatusToManagedServer = true;
                }

                // The retry happens only in plugin mode and only while windowsCmdPath is still
                // "cmd". It is bounded as long as getCmdPath() returns something else. The retry's
                // result becomes this call's result, and record is not passed on.
                if (errThread.isCMDFailed && process.exitValue() != 0){
                    if (PluginUtil.isPlugin() && "cmd".equals(windowsCmdPath)) {
                   	 windowsCmdPath = getCmdPath();
                   	 AMLog.logSyncDebug("Enterprise Admin: cmd execution failed || File Name "+fileName+ " || Retrying with absolute path of cmd.exe which is "+windowsCmdPath);
                            return execQueries(fileName, additionalCriteria, dbType);
                    }
                    // This flag is static and is never reset in this class. Once set, it holds for
                    // later calls.
                    isProcessCmdFailed = true;
                    AMLog.logSyncDebug("Enterprise Admin: isProcessCmdFailed :"+ isProcessCmdFailed +" || File Name "+fileName+" process.exitValue() "+process.exitValue());
               }
                
            } catch (Exception exc) {
                //if this error occurs, then the above mysql query is having a problem with some args, find out what.
                AMLog.logSyncDebug("CommDBUtil.execQueries():Enterprise : Could not execute the mysqlArgs : " + mysqlArgs_without_sensitiveInfo.toString() + ". Error : " + exc.getMessage());
                exc.printStackTrace();
            }
            // Only the process path stores an exit code. The mssql path never touches record.
            processExitValue = process.exitValue();
           if(record != null)
        	record.setQueryExitCode(processExitValue);
        }

        // Every path that does not throw returns true. Failures show up only as exceptions or log
        // lines, and on the process path as the exit code stored in record.
        if (additionalCriteria == null) {
            return true;
        }

        AMLog.logSyncDebug("CommDBUtil.execQueries():additionalCriteria: " + additionalCriteria);
        if (additionalCriteria != null) {

            // Boolean.valueOf is true only for "true", ignoring case. A missing property reads as
            // false.
            boolean updateEventCacheInQuickSynch = Boolean.valueOf(additionalCriteria.getProperty("updateEventCacheInQuickSynch"));
            if (updateEventCacheInQuickSynch) {
                updateEventCache(additionalCriteria);
            }

            //update unmanaged nodes list
            boolean updateUnManagedNodes = Boolean.valueOf(additionalCriteria.getProperty("updateUnManagedNodes"));
            if (updateUnManagedNodes) {
                com.adventnet.appmanager.util.DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes());
            }
        }

        //push Status to the managed server if pushModel of Admin is disabled.
        boolean pushStatus = Boolean.valueOf(additionalCriteria.getProperty("pushStatus"));
        boolean quickSynch = Boolean.valueOf(additionalCriteria.getProperty("quickSynch"));
        boolean fetchNow = Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
        boolean isPushModelEnabledInMAS = Boolean.valueOf(additionalCriteria.getProperty("isPushModelEnabledInMAS"));
        AMLog.logSyncDebug("CommDBUtil.execQueries():pushStatus="+pushStatus+"\tquickSynch="+quickSynch+"\tisPushModelEnabledInMAS="+isPushModelEnabledInMAS+"    "+additionalCriteria.getProperty("mas_url")+"\tsendStatusToManagedServer:"+sendStatusToManagedServer);

        // All four conditions must hold. On the mssql path sendStatusToManagedServer is always
        // true. On the process path it depends on the error reader.
        if(sendStatusToManagedServer && (!pushStatus) && quickSynch && isPushModelEnabledInMAS )   //pushStatus is False if false, then the syncManager hasn't pushed status before the execution, so sending status to managed server.
        {
             ResultSet rs = null;
             int latestEventID = -1;
             String masStartID = additionalCriteria.getProperty("masStartResId");
             String masEndID = additionalCriteria.getProperty("masEndResId");
             try {
                 // the ids are parsed as numbers so that no SQL can be injected through them
                 String latestEventQuery = "SELECT MAX(ID) FROM Event WHERE ID > " + Long.parseLong(masStartID.trim()) + " AND ID < " + Long.parseLong(masEndID.trim());
                 rs = AMConnectionPool.executeQueryStmt(latestEventQuery);
                 if (rs.next()) {
                     latestEventID = rs.getInt(1);
                 }
             } catch (Exception e1) {
                 e1.printStackTrace();
            } finally{
                AMConnectionPool.closeStatement(rs);
            }
             try {

                 String httpString = additionalCriteria.getProperty("mas_url");
                 String servletUrl = httpString + "/servlet/SyncEventServlet?" + "info=" + latestEventID;
                 HTTPResponse responseFromMAS = null;
                 Properties props = new Properties();
                 props.setProperty("operation", "setPushModelStatus");
                 props.setProperty("status", "true");
                props.setProperty("EventID", latestEventID+ "");
                responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl, "Post", props, null, 0);
                 int respCode = responseFromMAS.getStatusCode();
                 // Only 200 is logged. Other status codes pass silently.
                 if(respCode ==200)
                    AMLog.logSyncDebug("CommDBUtil.execQueries():Push Model enabled successfully............");
            } catch (Exception e1) {
                AMLog.logSyncErr("Exception in enabling push notification", e1);
             }
        }
        return true;
    }

    /**
     * Both ids pass through toNumericValue before being put into SQL. A missing or non-numeric id
     * throws out of this method before any refresh.
     */
    public static void updateEventCache(Properties additionalCriteria) {
        StringBuffer alertQuery = new StringBuffer();
        StringBuffer entityQuery = new StringBuffer();

        String masStartResId = toNumericValue(additionalCriteria.getProperty("masStartResId"));
        String masEndResId = toNumericValue(additionalCriteria.getProperty("masEndResId"));
        boolean refreshAlertCache = Boolean.valueOf(additionalCriteria.getProperty("refreshAlertCache"));
        boolean fetchNow = Boolean.valueOf(additionalCriteria.getProperty("fetchNow"));

        AMLog.logSyncDebug("CommDBUtil : updateEventCache: refreshAlertCache : " + refreshAlertCache + " fetchNow " + fetchNow);
        alertQuery.append("SELECT ID, GROUPNAME, CREATETIME, SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,PREVIOUSSEVERITY,CATEGORY,ENTITY,MODTIME AS TIME FROM Alert WHERE SOURCE BETWEEN '").append(masStartResId).append("' AND '").append(masEndResId).append("'");
        entityQuery.append("SELECT DISTINCT Entity FROM Event WHERE SOURCE BETWEEN '").append(masStartResId).append("' AND '").append(masEndResId).append("'");

        // The incremental filter applies only when neither fetchNow nor refreshAlertCache is set
        // and an eventID is present. alertModTime must then also be numeric. Otherwise the whole
        // resource range is reloaded.
        if (!fetchNow && !refreshAlertCache) {
            String alertModTime = (String) additionalCriteria.getProperty("alertModTime");
            String eventIDFromAdmin = (String) additionalCriteria.getProperty("eventID");
            if (eventIDFromAdmin != null) {
                alertModTime = toNumericValue(alertModTime);
                eventIDFromAdmin = toNumericValue(eventIDFromAdmin);
                // The category list is repeated in the entity query. Keep both lists identical.
                alertQuery.append(" AND MODTIME > '").append(alertModTime).append("' and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
                entityQuery.append(" AND ID > ").append(eventIDFromAdmin).append(" and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
                AMLog.logSyncDebug("CommDBUtil : updateEventCache: alertQuery : " + alertQuery);
                AMLog.logSyncDebug("CommDBUtil : updateEventCache : entityQuery : " + entityQuery);
            }
        }
        AMCacheHandler cacheEvents = new AMCacheHandler();
        try {
            cacheEvents.refreshAlarmCacheInAdminServer(alertQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even if the alarm refresh failed. The two refreshes are independent.
        try {
            cacheEvents.refreshEntityList(entityQuery.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * " 0042 " becomes "42" and "-5" stays "-5". Null throws NullPointerException. Text or values
     * outside the long range throw NumberFormatException.
     */
    private static String toNumericValue(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * All queries are sent as one batch on one statement. A failure is only logged. Only the
     * statement is closed, and the connection is left to AMConnectionPool.
     */
    private static void execute(ArrayList queries) {
        Connection con = null;
        Statement ps = null;
        try {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement();
            for (int i = 0; i < queries.size(); i++) {
                ps.addBatch((String) queries.get(i));
            }
            ps.executeBatch();
        } catch (BatchUpdateException ex) {
            AMLog.logSyncErr("Exception while executing queries", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception while execute", ex);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
