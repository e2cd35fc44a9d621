/*
 * Restores a saved database backup from the command line, writing a restoreFailed.temp marker
 * before the work starts and removing it only after a successful restore. After validating the
 * path and database type, initProcess loads server settings and reads backupType.txt straight from
 * the zip. A configuration-only backup is unzipped directly into the root. MS SQL .bak files are
 * restored with SQL RESTORE statements, while PostgreSQL and MySQL backups are unzipped, their
 * database or tables dropped, and an external restore script run. The static isRestoreFailed flag
 * links the success paths back to main, and dbConn is replaced on every checkForAppManagerDBStatus
 * call, so each later step uses the most recently opened connection.
 */
package com.adventnet.appmanager.dbprocesses;

import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

public class RestoreData implements DBProcess {

	/**
	 * Null until the first database status check, which replaces it; every later check opens a new
	 * connection and stores it here, and initProcess closes whatever it holds at the end.
	 */
	private CustomDBConnectionUtil dbConn	=	null;

	/**
	 * Install root taken from the webnms.rootdir system property; conf, logs and the About and
	 * server property files are resolved from its parent folder, while backup, params and the
	 * local conf folder sit directly under it.
	 */
	private static String apmHome 					= System.getProperty("webnms.rootdir");

	/**
	 * First set from the second command-line argument, then overwritten by loadProperties with the
	 * lowercased server type, so later checks compare against "pgsql", "mysql" or "mssql" in
	 * lowercase.
	 */
	private String dbType							= "";

	/**
	 * Stays "all" when no backupType.txt is unpacked, which makes initProcess drop and recreate
	 * the whole database instead of dropping single tables.
	 */
	private String backupType						= "all";

	/**
	 * Folder under backup named in the extracted backupType.txt; it must pass isWithinBackupDir
	 * before dropTables and getArgumentsList build paths from it.
	 */
	private String backupFolder						= null;

	/**
	 * Connection properties from dbutil.getDBProps, extended here with dbHome (script and config
	 * location) and, for MS SQL, NEWDBNAME from the backup header.
	 */
	private Properties dbProps						= null;

	/**
	 * Set by loadProperties; changes the root used to start and stop the database (two levels up)
	 * and the script path in getArgumentsList.
	 */
	private boolean isPlugin						= false;

	/**
	 * Only set by a "--remote" third argument with PGSQL; it switches the params folder and skips
	 * local database start/stop, the build check, the configuration backup and the disk check.
	 */
	private boolean isRemoteRestore					= false;

	private static String fs						= File.separator;

	/**
	 * For a zip this holds only the file name, so prefix checks such as "backupzip_" test the
	 * name; for a .bak it holds the absolute path that the MS SQL RESTORE statements read.
	 */
	private String backupFile						= null;

	/**
	 * Set only by main; printLogs echoes to the console only when this is true.
	 */
	private boolean isCommandPrompt					= false;

	/**
	 * Cleared when the restore log cannot be created, so initProcess then skips logging the
	 * DBException message.
	 */
	private boolean isLogCreated					= true;
	
	/**
	 * Static and true from the start; only the config-file unzip, a zero script exit status and a
	 * completed MS SQL restore set it false, and main removes the marker only then.
	 */
	private static boolean isRestoreFailed			= true;

	/**
	 * Major version threshold compared in isCompatibleDBBackupFile.
	 */
	private static final int COMPATIBLE_PRODUCT_VERSION = 14;

	private CustomDBUtil dbutil 					= new CustomDBUtil();

	/**
	 * Read from the zip before anything is unpacked; stays empty for .bak files or zips without
	 * backupType.txt, which also disables the server type check.
	 */
	private Properties backupProps                  = null;

	public static void main(String[] args) {
		// Without the root property nothing runs and the process just exits.
		if(apmHome != null) {
			/*
			 * Before restore process is start generate a temporary file to indicate that restore process is on-going
			 */
			handleRestoreFailure("Failed");
			// Stays null when the path is rejected, but isRestoreFailed then remains true, so
			// printLogs below is never reached with a null instance.
			RestoreData rdb	=	null;
			if(args!=null && args.length > 0 && !"".equals(args[0].trim())){
				File f = new File(args[0]);
				String extension = FilenameUtils.getExtension(f.getAbsolutePath());
				// FilenameUtils compares the extension exactly, so "ZIP" or "BAK" in upper case is
				// rejected here.
				if("zip".equals(extension) || "bak".equals(extension)){
					rdb	=	new RestoreData();
					rdb.isCommandPrompt = true;
					if(rdb.inputValidation(args)) {
						rdb.initProcess(args);
					}
				}else{
					StartUtil.printStr("\nInvalid file path is given for database backup.");
				}
			} else {
				StartUtil.printStr("\nBackup file Path should be given to restore");
			}
			// The marker created above is deleted only on success; a failed or interrupted run
			// leaves it in restoreLogs.
			if(!isRestoreFailed){
				handleRestoreFailure("Success");
				rdb.printLogs("Restore completed successfully...",true);
			}
		}
		// The exit status is 0 on both success and failure; the marker file is what records the
		// outcome.
		System.exit(0);
	}

	/**
	 *Validate the input arguments for the backup restoration
	 * @param args
	 * @return
	 */
	public boolean inputValidation(String[] args){
		// Needs at least two arguments, since args[1] is read without a length check; the second
		// is the database type, an optional third is the remote flag.
		boolean toProceedRestore	=	false;

		// Argument[0] contains the backup file path
		if(args[1]!=null && !"".equals(args[1].trim())){
			dbType = args[1].trim();
		}

		if(args[0].endsWith(".zip")){

			File f = new File(args[0]);
			// A zip must be given by an existing absolute path; a relative path or missing file
			// prints usage and returns false.
			if(f.isAbsolute() && f.exists()){
				backupFile = f.getName();
				toProceedRestore = true;
				// Remote restore is considered only with exactly three arguments and a PGSQL type;
				// a failing remote check rejects the whole request.
				if(args.length == 3 && !"".equals(args[2].trim()) && "PGSQL".equalsIgnoreCase(dbType)){ // validate remote argument
					if(!remoteRestoreValidation(args[2].trim())){
						toProceedRestore =	false;
					}
				}
			}else{
				StartUtil.printStr("Usage : RestorePGSQLDB.bat  [Absolute path of backup_file ] . This backup_file should be the zip file created under the AppManager10/working/backup/backupzip-Date*-time* directory on executing the  BackupPGSQLDB.bat script");
				StartUtil.printStr("Eg: RestorePGSQLDB.bat \"c:\\Program Files\\CalvoDex\\ME\\AppManager10\\working\\backup\\backupzip_Dec_14_2012_11_5_45\\backupzip_Dec_14_2012_11_5_45.zip\"");
				if(f.isAbsolute() && !f.exists()){
					StartUtil.printStr("\nMentioned Backup file not exist in the given absolute path");
				}else if(!f.isAbsolute()){ 
					StartUtil.printStr("\nShould give the absolute path of the backup file to execute the restore script");
				}
			}
		}else if(args[0].endsWith(".bak") && "MSSQL".equalsIgnoreCase(dbType)) {
			// A .bak file is accepted only for MSSQL and kept as an absolute path because the
			// server itself reads it during RESTORE.
			File f = new File(args[0]);
			backupFile = f.getAbsolutePath();
			toProceedRestore = true;
		}
		else{
			StartUtil.printStr("Invalid file path is given for the database backup file.");
			StartUtil.printStr("Database backup file should be a Zip file or SQL file to restore. Generate AppManager database backup file using Backup script");
		}
		return toProceedRestore;
	}

	/**
	 * Validate the remote restore argument
	 * @param args
	 * @return
	 */
	public boolean remoteRestoreValidation(String args){
		// The flag is matched case-insensitively and must be "--remote"; the remote instance's
		// database_params.conf must already be copied into the params folder.
		boolean isValid	=	false;
		if("--remote".equalsIgnoreCase(args)){
			isRemoteRestore = true;
			File f	=	new File(apmHome+fs+"params"+fs+"database_params.conf");
			if(!f.exists()){
				StartUtil.printStr("Failed :: database_params.conf file of remote AppManager pgsql instance is not exist in "+f.getPath());
			}else{ // Remote Restore condition is validated
				isValid	=	true;
			}
		}
		return isValid;

	}

	/**
	 * Runs the restore in a fixed order: settings and logger, edition check, config-only shortcut,
	 * running-instance check, MS SQL branch or build check, unzip, database start, drop, script
	 * run; the finally block closes the connection and stops a database this run started.
	 */
	@Override
	public void initProcess(String[] args) {
		boolean dbStarted								=	false;	
		
		try {
			this.loadProperties(args);
			// Abort if the server type of the backup does not match the current server type
	        this.backupProps = getBackupTypeContents(args[0]);
	        // The edition check runs only when backupType.txt was found in the zip; .bak files and
	        // zips without it skip it.
	        if(!backupProps.isEmpty() && !this.isProperServerType(args[0])){
		        printLogs("Restore operation failed: The backup file is not compatible with this edition. User must restore backup file only on respective edition setup. (Professional / Enterprise)",true);
		        return;
	        }
			// A "confiles" backup holds only configuration files, so it is unpacked into the root
			// without any database work and counts as a success.
			if("confiles".equalsIgnoreCase(backupProps.getProperty("Type"))) {
				try {
					this.dbutil.unzip(args[0], apmHome);
					isRestoreFailed = false;
					return;
				} catch (Exception e) {
					StartUtil.printStr("Failed to unzip the backup configuration files due to exception "+e.getMessage());
					return;
				}
			}
			// Check is Application Manager running
			if(!this.checkAppManagerRunningStatus()) {

				// MSSQL backups are restored through SQL statements on the server
				if("mssql".equals(this.dbType))
				{
					// For MS SQL, checkAppManagerRunningStatus only looks for the lock file and
					// opens no connection; restoreMSSQLDatabase opens its own.
					this.restoreMSSQLDatabase();
					return;
				}

				boolean proceedRestore	=	true;

				// Zip backups must come from the same build
				if(!isRemoteRestore) {
					// Remote restores skip the build check; a mismatch ends the restore without
					// further messages beyond those verifyBuildNumber prints.
					proceedRestore = backupFile.endsWith(".zip") ? verifyBuildNumber(args[0]) : true ;
				}


				// For PostgreSQL and MySQL, dbConn was set by checkAppManagerRunningStatus even
				// when the database server was down.
				if(proceedRestore && this.dbConn!=null) {

					
					printLogs("Database is not running. Proceeding restore process.",false);
					
					// Must run before the drop steps, because it unpacks the zip and sets
					// backupType and backupFolder, which decide between dropping the database and
					// dropping tables.
					this.preRestoreProcess(args[0]);
					
					
					this.dbProps = this.dbutil.getDBProps(dbConn);

					if(!this.dbProps.isEmpty()) {

						// Relative folder of the database binaries, used later to locate my.ini
						// and mysql.sock and to build the printed command.
						String dbHome = "mysql".equals(dbConn.getDatabaseType()) ? "mysql"+fs+"bin": "pgsql"+fs+"bin";
						this.dbProps.setProperty("dbHome", dbHome);
						
						printCommandToRestoreDBBackup();

						// The database is started only for a local restore whose connection is
						// down; dbStarted then makes the finally block stop it again.
						if(!this.isRemoteRestore && !dbConn.getConnectionStatus()) {

							if(isPlugin){
								dbStarted =	dbConn.startDB(apmHome+File.separator+".."+File.separator+"..",true);
							}else{
								if("pgsql".equals(dbType)){
									// The port from the connection properties is written into the
									// PostgreSQL setup before starting so the server listens where
									// the connection expects.
									dbutil.updatePortinPostgresExt(apmHome, Integer.parseInt(this.dbProps.getProperty("PORT")));
								}
								dbStarted =	dbConn.startDB(apmHome,false);

							}

							if(!dbStarted) {
								printLogs("Database is not running. Unable to Start/make connection with the database. Try to execute the above command to start the database and then try to execute the script.",true);
								return;
							}else {
								printLogs("Database started successfully.",true);
							}
						}

						// Full and database backups drop and recreate the whole database; other
						// types drop only the tables that have a .sql file in the backup folder.
						if("all".equals(this.backupType) || "database".equals(this.backupType)) {

							this.dropDatabase();
						}
						else {

							// Check for Application Manager Database status
							if(!this.isRemoteRestore && !this.dbConn.getConnectionStatus()) {
								// dropTables runs statements on dbConn, so a fresh connection to
								// the application database is opened when the current one is down.
								this.checkForAppManagerDBStatus("");
							}
							
							this.dropTables();
						}
						this.restoreBackup();
					}else {

						printLogs("Failed to load the database properties.Hence terminating Restore process.",true);
					}
				}
			}

		}catch(DBException e) {
			// Without a logger there is nowhere to write the DBException message, so it is
			// dropped.
			if(isLogCreated) {
				printLogs(e.getExitMessage(),true);

			}			
		}catch(Exception ex) {

			ex.printStackTrace();
		}finally {

			//close the connection with server.
			if(dbConn!=null) {
				// Stopping is limited to a database this run started, and never for MS SQL or a
				// remote restore, so a server that was already running is left up.
				dbConn.closeConnection();
				if(!this.isRemoteRestore){
					if(dbStarted && !("mssql".equals(this.dbType))) { //No need to stop the database connection if Remote server restore is performed
						boolean dbStops	=	false;
						if(isPlugin){
							dbStops =	dbConn.stopDB(apmHome+fs+".."+fs+"..",true);
						}else{
							dbStops =	dbConn.stopDB(apmHome,false);
						}
						if(dbStops){
							StartUtil.printStr("Database Stopped");
						}
					}
				}
			}
			if(backupFile.startsWith("APM_backupzip_")) {
				// Backups named with this prefix leave a temporary backup.sql under backup, which
				// is removed after the restore.
				dbutil.deleteFileorFolder(apmHome + fs +"backup"+fs+"backup.sql");
			}
		}
	}
    
	/**
	 * Used to drop the existing database in database server
	 * @throws DBException
	 */
	private void dropDatabase() throws DBException {
		// getDefaultDBConnection switches dbConn to the server's default database first, so the
		// application database is not the current connection while it is dropped and recreated;
		// any failure, including the DBException thrown just below, is rewrapped with a new
		// message.
		try {
			boolean isConnectionExist = this.getDefaultDBConnection();
			if(!isConnectionExist || !this.dbConn.getConnectionStatus() || this.dbProps.getProperty("DBNAME")==null) {
				throw new DBException("Restore Ends due to failure in db connection");
			}

			this.dbConn.executeUpdateStmt("DROP DATABASE IF EXISTS "+this.dbProps.getProperty("DBNAME"));
			printLogs("Database Dropped.",true);
			this.dbConn.executeUpdateStmt("CREATE DATABASE "+this.dbProps.getProperty("DBNAME"));
			printLogs("Database Created.",true);
		} catch (Exception e) {
			throw new DBException("Restore Ends due to exception in dropping database "+e.getMessage());
		}
	}

	/**
	 * Drop table before restore backup process
	 * @throws DBException
	 */
	private void dropTables() throws DBException {
		try {
			// Each .sql file in the backup folder stands for one table named after the file, e.g.
			// "Alerts.sql" leads to DROP TABLE IF EXISTS Alerts CASCADE; a missing folder gives
			// null here and the loop's exception is rewrapped below.
			File tables[]	=	new File(apmHome+fs+"backup"+fs+this.backupFolder).listFiles(file ->file.getName().endsWith(".sql"));
			String tableName = "";
			printLogs("Dropping existing tables...",true);
			for(File file : tables) {
				try {
					tableName = FilenameUtils.removeExtension(file.getName());
					this.dbConn.executeUpdateStmt("DROP TABLE IF EXISTS "+tableName+" CASCADE");
					printLogs(tableName+" table dropped",true);
				}catch (Exception e) {
					// A failed drop does not stop the loop; the next table is still attempted.
					e.printStackTrace();
					printLogs("Table "+ file.getName() + " fail to drop with exception -> "+e.getMessage(),true);
					// Remove the backup file of a table that could not be dropped before restoring the database backup
					this.dbutil.deleteFileorFolder(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			throw new DBException("Restore Failed :: Exception occur on restoring table backup --> "+e.getMessage());
		}
	}

	/**
	 * Executes the restore script file using the process
	 */
	private void restoreBackup() {

		// An empty list means getArgumentsList failed before adding anything, and the restore is
		// abandoned below.
		ArrayList<String> cmdArgs	= getArgumentsList();

		Process proc	=	null;
		BufferedReader br=null;
		String args = "";
		if(cmdArgs!=null && !cmdArgs.isEmpty()) {
			try {

				Runtime rt  =	Runtime.getRuntime();
				// Output file passed as the last script argument for PostgreSQL; it is quoted on
				// Windows because the log path may contain spaces.
				String outFile = DBlogs.getLogFilePath()+fs+"restoreOutput.txt";
				if(dbConn.isWindows()){
					outFile = "\""+DBlogs.getLogFilePath()+fs+"restoreOutput.txt\"";
				}

				if("pgsql".equals(this.dbType)){

					// The password travels in PGPASSWORD; when a non-null environment array is
					// given, Runtime.exec starts the child with only that variable, and with null
					// it inherits the parent's environment.
					String[] env = null;
					DBParamsParser dp = dbConn.getParamsInstance();
					if(dp!=null && dp.getPassword()!=null){
						env = new String[] {"PGPASSWORD="+dp.getPassword()};
					}
					// For PostgreSQL the command is the joined arguments followed by the output
					// file and, for plugin setups, a final "PlugIn" argument.
					args = cmdArgs.stream().collect(Collectors.joining(" "))+" "+outFile;
					if(this.isPlugin){
						args += " PlugIn";
					}
					proc = rt.exec(args, env);

				}else{
					args = cmdArgs.stream().collect(Collectors.joining(" "));
					proc = rt.exec(args);
				}
				try{
					printLogs("Restoring DB...",true);
					// The script's output is read only after it exits.
					proc.waitFor();					
				}
				catch(Exception exc){
					exc.printStackTrace();
				}
				br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line = null;
				// Reading stops at a line that is exactly "Restore Ends" including the double
				// quotes.
				while((line = br.readLine()) != null) {
					String ends = "\"Restore Ends\"";
					if(line.equals(ends))
						break;


				}
				// A zero exit status from the script marks the restore as done, which later lets
				// main remove the failure marker.
				if(proc.exitValue() == 0) {
					isRestoreFailed = false;
				}else {
					printLogs("Restore script failed with exit status "+proc.exitValue(),true);
				}
			}catch(Exception e) {
				printLogs("Exception occur on restoring database "+e.getMessage(),true);
				e.printStackTrace();
			}finally{
				try{
					if(br!=null) {
						br.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				if(proc!=null){
					// The child process is destroyed in every case once its exit status has been
					// read or reading has failed.
					proc.destroy();
				}
			}
		}else {
			printLogs("Unable to get the command arguments to execute the restore script. \n Hence terminating restore process",true);
		}
	}

	/**
	 * For backupzip file validation, Verify that Application Manager is running or not.
	 * If database Connection is established then AppManager is running or not
	 * If current connection exist more than 1 then AppManager running on using the current Database
	 * From this method we can tell when to use active connection of the Databae
	 * @return - false if Application Manager is not running
	 * @return - true if Application Manager is running
	 */
	private boolean checkAppManagerRunningStatus() {

		// Returns true only when another client is using the database; any exception leaves the
		// result false, which initProcess treats as not running.
		boolean isAppManagerRunning = false;
		ResultSet rs					=	null;
		try {
			if("mssql".equalsIgnoreCase(dbType)) {
			//In MSSQL database since server will allow only one connection with the AppManager we need to check is there any AppManager is running or not 
				File lockFilePath = new File(apmHome + File.separator + "am.lock");
				
				// MS SQL detection relies on the am.lock file under the root, not on open
				// sessions.
				if(lockFilePath.exists())
				{	
					StartUtil.printStr("Shutdown the Applications Manager running and then try to restore database.");
					isAppManagerRunning = true;
				}
			}
			else
			{
				// Besides reporting status, this opens dbConn, which the session query below and
				// the rest of initProcess reuse.
				boolean isDBRunning	 = this.checkForAppManagerDBStatus(null);
				if(isDBRunning) {

					if("pgsql".equals(dbType)){
						// Only client sessions on this database: PostgreSQL lists its own
						// background processes and other databases' sessions too.
						rs = this.dbConn.executeQueryStmt("select pid from pg_stat_activity where datname = current_database() and backend_type = 'client backend'");
					}else{
						// MySQL lists every thread visible to the connected user, including this
						// restore's own session.
						rs = this.dbConn.executeQueryStmt("SHOW PROCESSLIST");
					}
					
					int numberOfActiveSession	=	0;
					while(rs.next()){
						// The restore's own session is the first row, so a second row means
						// another client; e.g. one row gives false, two rows give true.
						if(++numberOfActiveSession > 1) {
							isAppManagerRunning = true;
							StartUtil.printStr("Database is currently in use. Unable to restore the database backup.");
							StartUtil.printStr("Shutdown the Applications Manager running using this database and then try to restore database.");
							break;
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(dbConn!=null) {
				dbConn.closeResultSet(rs);
			}
		}
		return isAppManagerRunning;
	}

	/**
	 * Loads the server properties and enables the restore logger
	 * @param args
	 * @throws DBException
	 */
	private void loadProperties(String[] args) throws DBException {

		// Reads AMServer.properties from the conf folder above the root; a missing or empty file
		// aborts with a DBException.
		Properties serverProps	=	dbutil.loadPropertyFile(apmHome + fs +".."+ fs +"conf"+ fs+"AMServer.properties");
		if(serverProps!=null && !serverProps.isEmpty()) {
			// A missing am.dbserver.type makes toLowerCase throw, which initProcess catches as a
			// general exception.
			this.dbType  = serverProps.getProperty("am.dbserver.type").toLowerCase();
			// Plugin mode is chosen by the edition type or by the marker substring appearing in
			// the lowercased root path past its first character.
			if((serverProps.getProperty("am.edition.type")!= null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type"))) || apmHome.toLowerCase().indexOf("opmanager")> 0) {
				this.isPlugin  = true;
			}
			try {
				String restoreLogFileName = "Restore_log_" + dbutil.getFileNameExtension(apmHome + fs +".."+ fs);
				// Enables the restore log under logs/restoreLogs; failure clears isLogCreated so
				// later DBException messages are not logged.
				DBlogs.enableLogger("Restore",apmHome + fs +".."+ fs +"logs"+ fs+"restoreLogs", restoreLogFileName);
			}catch (Exception e) {
				isLogCreated = false;
				throw new DBException("Exception occur in creating log file for restore process");
			}
			
			DBlogs.log("Backup File to Restore : "+backupFile);
			DBlogs.log("Backup File Path\t   : "+args[0]);
			DBlogs.log("isRemote Restore\t   : "+isRemoteRestore);
			DBlogs.log("Database Type          : "+ dbType);
			DBlogs.log("Server Type            : "+ serverProps.getProperty("am.server.type"));
			DBlogs.log("Edition Type  \t\t   : "+serverProps.getProperty("am.edition.type"));
			this.printLogs("Check the restore logs in " + DBlogs.getLogFilePath(),true);
		}else {
			throw new DBException("Exception occur in loading AMServer.properties");
		}
	}
	
	
	/**
	 * Validates the .bak, connects to the application database, checks version compatibility,
	 * switches to master, runs RESTORE with MOVE clauses, then rewrites the connection url to the
	 * restored database name; all exceptions are logged and leave isRestoreFailed true.
	 */
	private void restoreMSSQLDatabase()
	{
		try
		{
			if(!this.backupFile.endsWith(".bak"))
			{
				this.printLogs("Invalid backup file is given to restore in MS SQL server.", true);
				this.printLogs("Absolute path of Backup file with .bak extension should be given to restore", true);
			}
			else
			{
				// Opens dbConn to the application database only to confirm the server is reachable
				// and to read its properties.
				this.checkForAppManagerDBStatus(null);
				if(!this.dbConn.getConnectionStatus())
				{
					this.printLogs("Unable to connect to the MS SQL database.Start the database to restore the backup.", true);
				}
				else
				{
					this.dbProps = this.dbutil.getDBProps(this.dbConn);
					if(!this.dbProps.isEmpty())
					{
						// Also stores the backup's database name as NEWDBNAME, which the RESTORE
						// statement below uses.
						if(this.isCompatibleDBBackupFile())
						{
							// Reconnects to master so the target database is not in use during
							// RESTORE.
							boolean isConnectionExist = this.getDefaultDBConnection();
							if(isConnectionExist && this.dbConn.getConnectionStatus())
							{	
								Map<String, String>  backupFileDetails = new HashMap<String, String>();
								this.setDatabaseFileDetails(backupFileDetails);
								
								String mdfName = backupFileDetails.get("mdfName");
								String mdfPath = backupFileDetails.get("mdfPath");
								String logName = backupFileDetails.get("logName");
								String logPath = backupFileDetails.get("logPath");
								
								// Single quotes in the path are doubled for the SQL literal, e.g.
								// C:\it's.bak becomes 'C:\it''s.bak'; the MOVE clauses place the
								// logical data and log files in the server's default folders as
								// name.mdf and name.log.
								String restoreQuery = "RESTORE DATABASE " + this.dbProps.getProperty("NEWDBNAME") + " From DISK='" + backupFile.replace("'", "''") + "' WITH RECOVERY, MOVE '" + mdfName + "' TO '" + mdfPath + mdfName + ".mdf' ,MOVE '" + logName + "' TO '" + logPath + logName + ".log'";
								this.dbConn.executeUpdateStmt(restoreQuery);
								
								String dbname = this.dbProps.getProperty("databaseName") != null ? this.dbProps.getProperty("databaseName") : this.dbProps.getProperty("DBNAME");
								
								// The url in database_params.conf still names the old database, so
								// it is rewritten to the name taken from the backup header.
								this.updateParams(this.dbProps.getProperty("NEWDBNAME"), dbname);
								isRestoreFailed = false;
							}
						}
						else
						{
							this.printLogs("Could not restore the " + "\""+new File(backupFile).getName()+"\"" +" because the backup file was not compatible with current MSSQL server, So aborting the restore operation...", true);
						}
					}
					else
					{
						this.printLogs("Database properties are not loaded.Hence terminating restore process", true);
					}
				}
			}
		}
		catch(Exception e)
		{
			this.printLogs("Exception occur on restoring database backup in MSSQL database  "+e.getMessage(), true);
		}
		
	}
	
	
	/**
	 * Get the default database connection
	 * @return
	 */
	private boolean getDefaultDBConnection() {

		// Closes the current connection and opens one to the server's default database: postgres,
		// master, or mysql otherwise; true means the new connection is up.
		boolean isConnectionSuccess	=	true;
		try {
			if(dbConn!=null){
				dbConn.closeConnection();
			}
			if(!dbConn.getConnectionStatus()) {
				
				String dbName	=	this.dbProps.getProperty("databaseName") != null ? this.dbProps.getProperty("databaseName") : this.dbProps.getProperty("DBNAME");
				String connectionURL = this.dbProps.getProperty("url");
				if (dbName!=null && "pgsql".equals(this.dbType)){
					connectionURL = connectionURL.replace(dbName, "postgres");
				}else if (dbName!=null && "mssql".equals(this.dbType)){
					connectionURL = connectionURL.replace(dbName, "master");
				}else{
					// The name is not null-checked on this branch, so a null name throws and is
					// reported below as a failed connection.
					connectionURL = connectionURL.replace(dbName, "mysql");
				}
				printLogs("RestoreData : getDefaultDBConnection :: "+connectionURL,true);
				// Replaces dbConn with a connection built from the rewritten url.
				boolean isConnected = this.checkForAppManagerDBStatus(connectionURL);
				if(!isConnected) {
					printLogs("Unable to make connection with default database",true);
					isConnectionSuccess	= false;
				}
			}else {
				printLogs("Connection with AppManager database is not getting terminated",true);
				isConnectionSuccess	= false;
			}
		}catch (Exception e) {
			printLogs("Restore Data :: Exception occur in getting default database connection "+e.getMessage()+"\n Hence terminating restore process",true);
			isConnectionSuccess	= false;
		}
		return isConnectionSuccess;
	}
	/**
	 * Common logger
	 * @param logMsg
	 * @param inBoth
	 */
	private void printLogs(String logMsg,boolean inBoth) {
		try{
			// The console echo needs both the caller's request and a command-prompt run; the log
			// file always gets the message.
			if(inBoth && isCommandPrompt) {
				StartUtil.printStr(logMsg);
			}
			DBlogs.log(logMsg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prerestore operation before the restoration of database
	 * @throws DBException
	 */
	private void preRestoreProcess(String backupFilePath) throws DBException {
		// Prepares the unpacked backup: saves current configuration files, unpacks the zip into
		// the root, reads the backup type and folder, and checks disk space; every exception,
		// including its own DBExceptions, is rethrown with one common prefix.
		boolean unzipped = false;
		try {
			
			if(!this.isRemoteRestore) {
				// Local restores first take a configuration-file backup through BackupData, with
				// the root system property set so it resolves the same paths.
				DBProcess db = new BackupData();
				System.setProperty("webnms.rootdir",apmHome);
				db.initProcess(new String[] {"confiles"});
			}
			// To find the kind of backup type from zip file, the backup file is unzipped into the Appmanager folder
			if(this.backupFile.endsWith(".zip") && this.backupProps.getProperty("Type") != null){
				// Remove the existing Backup_details and backup folders before unzipping
				dbutil.deleteFileorFolder(apmHome + fs + "backup" + fs + "Backup_Details");
				// The folder name read from the zip is validated before it is used to delete the
				// old unpacked folder.
				String zipBackupFolder = this.backupProps.getProperty("BackupFolder");
				if(zipBackupFolder != null && !isWithinBackupDir(zipBackupFolder)) {
					throw new DBException("Invalid backup folder name in backupType.txt. Hence terminating restore process");
				}
				dbutil.deleteFileorFolder(apmHome + fs + "backup" + fs + zipBackupFolder);
				unzipped = this.dbutil.unzip(backupFilePath, apmHome);
				if(!unzipped){
					throw new DBException("Backup zip file failed to unzip. Hence terminating restore process");
				}
				// Re-read from the extracted copy; this local shadows the field, so only
				// backupType and backupFolder carry its values onward.
				Properties backupProps = dbutil.loadPropertyFile(apmHome + fs + "backup" + fs + "Backup_Details" + fs + "backupType.txt");

				if(backupProps.isEmpty()) {
					throw new DBException("Fail to find the type of the backup file details from backupType.txt file in "+apmHome + fs + "backup" + fs + "Backup_Details folder");
				}
				this.backupType = backupProps.getProperty("Type").toLowerCase();

				// MySQL accepts only full or database backups; table backups end the restore here.
				if("mysql".equals(this.dbType) && !("all".equals(this.backupType) || "database".equals(this.backupType))){
					throw new DBException("Restoring tables backup in MySQL is not preferrable.Hence terminating this restore process");
				}
				this.backupFolder	=	backupProps.getProperty("BackupFolder");
				if(this.backupFolder != null && !isWithinBackupDir(this.backupFolder)) {
					throw new DBException("Invalid backup folder name in backupType.txt. Hence terminating restore process");
				}

				if(!isRemoteRestore){
					// Both sides are divided by 1,000,000 and compared; e.g. a stored size of
					// 2500000000 gives 2500, 3000000000 usable bytes give 3000, and the restore
					// proceeds; equal values abort, and a missing size throws and is rewrapped
					// below.
					long dbSize =	Long.parseLong(backupProps.getProperty("DBSize(MB)"))/1000000;
					File f	= new File(apmHome);
					long diskSize = (f.getUsableSpace()/1000000);
					if(diskSize <= dbSize) {
						this.printLogs("Disk Space Available : "+diskSize, true);
						this.printLogs("Database Size to restore : "+dbSize,true);
						throw new DBException("Free Disk Space is less than the database size which is need to be restore. So increase the disk space before proceeding restore process");
					}
				}
			}else if(backupFile.startsWith("backupzip_")) {
				// Zips named with the backupzip_ prefix and no Type are unpacked and treated as
				// full backups.
				unzipped = this.dbutil.unzip(backupFilePath, apmHome);
				if(!unzipped) {
					throw new DBException("Backup zip file failed to unzip. Hence terminating restore process");
				}
				backupType = "all";
			}
		}catch (Exception e) {
			throw new DBException("Restore Failed :: Exception occur on verifying backup data type from given backup zip file with error message as : "+e.getMessage());
		}
	}

	/**
	 * Canonical paths resolve ".." and links; a name is accepted only if it lands strictly inside
	 * backup, e.g. "tables_1" passes while "../conf" or "." fail, and an IOException also fails.
	 */
	private boolean isWithinBackupDir(String folderName) {
		try {
			File base = new File(apmHome + fs + "backup").getCanonicalFile();
			File target = new File(base, folderName).getCanonicalFile();
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Verify the backup file taken Build number is same as the current build number
	 * @param backupFilePath
	 * @return
	 */
	private boolean verifyBuildNumber(String backupFilePath) {
		// Returns false only when both build numbers are present and differ; a missing
		// About.properties, a missing or zero BuildNumber, or a parse error leaves the result
		// true.
		boolean isSameBuild = true;
		int buildNumber		= 0;
		try{
			Properties buildProps =	dbutil.loadPropertyFile(apmHome + fs +".."+ fs +"conf"+ fs+"About.properties");

			if(!buildProps.isEmpty()) {
				buildNumber = backupProps.getProperty("BuildNumber") !=null ? Integer.parseInt(backupProps.getProperty("BuildNumber")):0;
				if(buildNumber > 0) {
					int currentBuild = Integer.parseInt(buildProps.getProperty("product.build.number"));
					if(buildNumber != currentBuild) {
						StartUtil.printStr("Invalid Backup File : Build Number get mismatched");
						StartUtil.printStr("Current AppManager Build Number : "+currentBuild);
						StartUtil.printStr("Backup file taken Build Number : "+buildNumber);
						StartUtil.printStr("Should restore the database backup from AppManager of same build Number");
						isSameBuild= false;
					}
				}
			}
		}catch (Exception e) {
			if(e instanceof NumberFormatException) {
				StartUtil.printStr("Exception occur in verifying build number using About.properties "+e.getMessage());
			}else {
				e.printStackTrace();
			}
		}
		return isSameBuild;
	}
	/**
	 * Check for database Status by forming Connection with the database
	 * @return false if Database is not getting connected
	 * @return true if Database connection is establish with database
	 */
	private boolean checkForAppManagerDBStatus(String connectionUrl) {

		// Builds a new connection each call from conf, or params for remote restores, and
		// optionally a specific url, then stores it in dbConn; the returned flag is its connection
		// status.
		StartUtil.printStr("Checking the AppManager Database status ...");
		boolean isDBRunning	= false;
		String paramsFilePath = apmHome + fs + "conf";
		if(this.isRemoteRestore) {
			paramsFilePath = apmHome + fs + "params";
		}
		if(connectionUrl!=null && !"".equals(connectionUrl.trim())){
			dbConn = CustomDBConnectionUtil.getInstance(paramsFilePath,connectionUrl);
		}else{
			dbConn = CustomDBConnectionUtil.getInstance(paramsFilePath);
		}
		if(dbConn.getConnectionStatus()) {
			isDBRunning	=	true;
			StartUtil.printStr("Database Server is Running");
		}
		return isDBRunning;
	}

	/**
	 * providing required argument for restore script execution
	 * @return
	 */
	private ArrayList<String> getArgumentsList() {

		// Builds the script call in a fixed order: script, "restore", MySQL config and socket or
		// PostgreSQL host, port, user, database name, data path and mode; e.g. on Linux: sh
		// root/../bin/RestorePGSQLDB.sh restore host 5432 user db root/backup/F/F.sql Single.
		ArrayList<String> argsList = new ArrayList<String>();

		String homeDir	=	apmHome;
		try {
				
			String restoreScriptName    = "RestorePGSQLDB";		
			if("mysql".equalsIgnoreCase(this.dbType)) {
				restoreScriptName = "RestoreMysqlDB";
			}
	
			if(dbConn.isWindows()) {
				homeDir = "\""+apmHome+"\"";
				if(this.isPlugin) {
					
					// Windows script paths are relative to the working directory, and the plugin
					// layout reaches the bin folder through an extra directory level.
					restoreScriptName = "cmd /C ."+fs+".."+fs+"AppManager"+fs+"bin"+fs+restoreScriptName+".bat";
				}else {
					
					restoreScriptName = "cmd /C ."+fs+".."+fs+"bin"+fs+restoreScriptName+".bat";
				}
			}else {
				restoreScriptName = "sh "+homeDir+fs+".."+fs+"bin"+fs+restoreScriptName+".sh";
			}
			argsList.add(restoreScriptName);
			argsList.add("restore");

			if("mysql".equals(this.dbType)){
				
				argsList.add(homeDir+File.separator+this.dbProps.getProperty("dbHome")+File.separator+".."+File.separator+"my.ini");
				if(!this.dbConn.isWindows()) {
					// The socket file is passed only on non-Windows systems.
					argsList.add(homeDir+File.separator+this.dbProps.getProperty("dbHome")+File.separator+".."+File.separator+"mysql.sock");
				}
			}

			if("pgsql".equals(this.dbType)){
				
				argsList.add(this.dbProps.getProperty("HOST"));
			}
			
			argsList.add(this.dbProps.getProperty("PORT"));
			argsList.add(this.dbProps.getProperty("user"));
			argsList.add(this.dbProps.getProperty("DBNAME"));

			if(backupFile.startsWith("backupzip_")) {
				
				// Backups named with backupzip_ always restore from the AM_back_up_ prefix path in
				// Combine mode.
				argsList.add(homeDir+fs+"backup"+fs+"AM_back_up_");
				argsList.add("Combine");
			}else {

				// A single file named after the folder means one dump restored in Single mode;
				// otherwise the folder itself is passed in Combine mode.
				File f	=	new File(apmHome+fs+"backup"+fs+this.backupFolder+fs+this.backupFolder +".sql");

				if(f.exists()) {

					if(dbConn.isWindows()) {
						argsList.add("\""+f.getAbsolutePath()+"\"");
					}else {
						argsList.add(f.getAbsolutePath());
					}
					argsList.add("Single");
				}else {
					
					argsList.add(homeDir+fs+"backup"+fs+this.backupFolder+fs);
					argsList.add("Combine");
				}
			}
		}catch (Exception e) {
			
			// On an exception the list built so far is returned, and restoreBackup runs it if it
			// is not empty.
			DBlogs.logException(e);
			e.printStackTrace();
		}
		return argsList;
	}
	
	/**
	 * Prints the command to take database backup manually
	 */
	private void printCommandToRestoreDBBackup() {
		// Only logs a manual restore command (console echo disabled), built from the connection
		// properties and the backup file name.
		try {
			String backupCommand	=	"";
			if("pgsql".equals(this.dbType)){
				backupCommand	=	apmHome + fs+"pgsql"+fs+"bin"+fs+"psql -h "+this.dbProps.getProperty("HOST")+" -U "+this.dbProps.getProperty("user")+" -p "+this.dbProps.getProperty("PORT")+" "+this.dbProps.getProperty("DBNAME")+" -f "+backupFile;
			}else if(dbConn.isWindows()){
				backupCommand =	apmHome + fs+"mysql"+fs+"bin"+fs+"mysql --defaults-file="+apmHome+fs+this.dbProps.getProperty("dbHome")+fs+".."+fs+"my.ini "+" --user=root"+" --port="+this.dbProps.getProperty("PORT")+" "+this.dbProps.getProperty("DBNAME")+" -r "+backupFile;
			}else{
				backupCommand =	apmHome + fs+"mysql"+fs+"bin"+fs+"mysql --defaults-file="+apmHome+fs+this.dbProps.getProperty("dbHome")+fs+".."+fs+"my.ini "+" --socket="+apmHome+fs+this.dbProps.getProperty("dbHome")+fs+".."+fs+"/mysql.sock "+" --port="+this.dbProps.getProperty("PORT")+" --user=root "+this.dbProps.getProperty("DBNAME")+" "+" -r "+backupFile;
			}
			printLogs("Commmand to take complete database restore : " + backupCommand,false);
		}catch (Exception e) {
			printLogs("Exception occur on printing command to take database backup : " + e.getMessage(),false);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Checks whether the MSSQL backup file is compatible with the current server.
	 * Method is using the MS SQL query which will give information regarding the given backup file
	 * @return
	 */
	private boolean isCompatibleDBBackupFile()
	{
		// Returns false only when the server's major version is at least 14 and the backup's is
		// below 14; e.g. server 15 with backup 13 fails, server 15 with backup 14 passes, and
		// unknown versions or exceptions leave it true.
		boolean isVaildFile = true;
		
		String query = "RESTORE HEADERONLY FROM DISK = '"+backupFile.replace("'", "''")+"'";
		ResultSet rs = null, rs1 = null;
		int productVersionOfFile = -1, productVersionOfServer = -1;
		
		try
		{
			rs = this.dbConn.executeQueryStmt(query);
			if(rs.next())
			{
				// The first header row supplies the backup's major version and the database name
				// later used as NEWDBNAME.
				productVersionOfFile = Integer.parseInt(rs.getString("SoftwareVersionMajor"));
				this.dbProps.setProperty("NEWDBNAME", rs.getString("DatabaseName"));
			}
			
			query = "SELECT SERVERPROPERTY('ProductMajorVersion') AS ProductVersion";
			rs1 = this.dbConn.executeQueryStmt(query);
			if(rs1.next())
			{
				productVersionOfServer = Integer.parseInt(rs1.getString("ProductVersion"));
			}
			
			if(productVersionOfFile != -1 && productVersionOfServer != -1)
			{
				if(COMPATIBLE_PRODUCT_VERSION <= productVersionOfServer && COMPATIBLE_PRODUCT_VERSION > productVersionOfFile)
				{
					 isVaildFile = false;
				}
			}
		}
		catch(Exception e)
		{
			 printLogs("Error occured while getting mssql server version, Exception: "+e.getMessage(), false);
		} 
		finally 
		{
			dbConn.closeResultSet(rs);
			dbConn.closeResultSet(rs1);
		}
		return isVaildFile;
	}


	/**
	 * Gets the mdf ,log file name and the hard disk path of its location using the query and b/w the file and location of the both server
	 * @param backupFileDetails
	 */
	private void setDatabaseFileDetails(Map<String , String> backupFileDetails )
	{
		// Fills the map with the backup's logical data and log file names and the server's default
		// data and log folders; on an exception the map keeps only what was read before it.
		ResultSet rs=null, rs1 = null;
		try
		{
			String fileQuery = "RESTORE FILELISTONLY FROM DISK  = '"+backupFile.replace("'", "''")+"'";
			rs = this.dbConn.executeQueryStmt(fileQuery);
			// Rows are taken in order: the first logical name is used as the data file, the second
			// as the log file.
			if(rs.next())
			{
				backupFileDetails.put("mdfName", rs.getString("LogicalName"));
			}
			if(rs.next())
			{
				backupFileDetails.put("logName", rs.getString("LogicalName"));
			}
			
			String mssqlDirQuery = "select InstanceDefaultDataPath = serverproperty('InstanceDefaultDataPath'), InstanceDefaultLogPath = serverproperty('InstanceDefaultLogPath')";
			rs1 = this.dbConn.executeQueryStmt(mssqlDirQuery);
			if(rs1.next())
			{
				backupFileDetails.put("mdfPath", rs1.getString("InstanceDefaultDataPath"));
				backupFileDetails.put("logPath", rs1.getString("InstanceDefaultLogPath"));
			}
		}
		catch(Exception ex)
		{
			printLogs("Error while getting the mssql server mdf's and log's path from backupfile, Exception::  "+ ex.getMessage(), false);
		}
		finally
		{
			dbConn.closeResultSet(rs);
			dbConn.closeResultSet(rs1);
		}
	}
	
	
/**
 * After restoring mssql database backup, need to edit the database_params file to update the url of the database params
 * @param dbName
 * @param oldDBName
 */
	private void updateParams(String dbName, String oldDBName)
	{
		// Reads the whole params file into memory before opening the output stream, since
		// FileOutputStream truncates the file; every line starting with "url" has the old name
		// replaced, e.g. amdb becomes the restored name, and lines are rewritten with \n endings.
		BufferedReader paramreader=null;
		FileOutputStream fos = null;
		try
		{
			File paramFile=new File(apmHome+fs+"conf"+fs+"database_params.conf");
			paramreader = new BufferedReader(new FileReader(paramFile));
			String line=null;		
			StringBuffer buffer=new StringBuffer();
			while((line=paramreader.readLine())!=null)
			{
				if(line.startsWith("url"))
				{
					line = line.replace(oldDBName, dbName);
				}
				buffer.append(line+"\n");
			}
			
			byte[] b = buffer.toString().getBytes();
			fos = new FileOutputStream(paramFile);
			fos.write(b);
	    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fos != null)
				{
					fos.close();
				}
				if(paramreader != null)
				{
					paramreader.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Create or delete the Temp file to easily handle the failed restore process as well as to take backup file without proper restore files.
	 * @param action Success or Failed only frm the above parameters have to be passed for deleting/creating the temp file
	 * Success -> To remove the temp file
	 * Failed -> To create the temp file if not exists
	 */
	private static void handleRestoreFailure(String action) {
		// "Failed" creates the marker if absent and "Success" deletes it if present; any other
		// action does nothing, and mkdir creates only the last folder level.
		File dir = new File(apmHome + fs + ".." + fs + "logs" + fs + "restoreLogs");
		try {
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(apmHome + fs + ".." + fs + "logs" + fs + "restoreLogs" + fs + "restoreFailed.temp");
			if ("Success".equalsIgnoreCase(action) && file.exists()) {
				file.delete();
			} else if ("Failed".equalsIgnoreCase(action) && !file.exists()){
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Compare the backup server type and the current server type.
	 * 1. If backup server type and current server type mismatches return false
	 * 2. Return true only if backup server type and current server type matches
	 */
	private boolean isProperServerType(String filePath){
		// Compares the backup's ServerType with am.server.type exactly, case included; a missing
		// value on either side or a read failure returns false.
		boolean isProperType = false;
		String currentServerType = null;
		String backupServerType = null;
		backupServerType = this.backupProps.getProperty("ServerType");
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(apmHome + fs + ".."+ fs + "conf" + fs+"AMServer.properties")) {
			props.load(fis);
			currentServerType = props.getProperty("am.server.type");
			if(backupServerType!=null && currentServerType!=null && backupServerType.equals(currentServerType)){
				isProperType = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isProperType;
	}
	
	
	/* Get Backup File Content from backupType.txt of the backup zip file
	 * 1. Get the properties from backupType.txt
	 * 2. Enumerating through all entries in the zip file
	 */
	private Properties getBackupTypeContents(String filePath){
		// Non-zip paths give empty properties; every non-directory entry whose name contains
		// backupType.txt is loaded into the same object, so later entries override matching keys.
		Properties zipFileProps = new Properties();
		if(filePath.endsWith(".zip")){
			File file = new File(filePath);
			ZipFile zf = null;
			try {
				zf = new ZipFile(file);
				for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				   ZipEntry entry = entries.nextElement();
				   if (!entry.isDirectory() && entry.getName().contains("backupType.txt")){
						zipFileProps.load(zf.getInputStream(entry));
			      	}
				}
			}
			catch(Exception e){
				this.printLogs("Colud not load backupType.txt, Error message:: "+e.getMessage(),false);
			}
			finally {
				if(zf != null) {
					try {
						zf.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return zipFileProps;
	}
}
