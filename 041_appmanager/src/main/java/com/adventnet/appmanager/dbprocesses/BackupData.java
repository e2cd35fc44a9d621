package com.adventnet.appmanager.dbprocesses;

import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

/**
 * This class backs up the specified data from the existing backend database depending on
 * the type of data specified as command line arguments.
 */
public class BackupData implements DBProcess{
	private Properties dbProps =null;
	private String dbType = "";
	private CustomDBConnectionUtil dbConn = null;
	private String typeOfBackup = "all";//By default assuming that type is all
	private boolean isOnlineBackup = false;
	private boolean isPlugin = false;
	private boolean isCommandPrompt = false;
	private String dumpType = "dumpDB";
	private String exitMessage="";
	private String backupFolderName = "";//Specifies the current backedup folder name,which is used during restore process
	private String zipFileName="";//Specifies the zip file name
	public ArrayList<String> failedTables = null;
	public CustomDBUtil dbputil = new CustomDBUtil();
	private String fs = File.separator;
	private static String apmHome = System.getProperty("webnms.rootdir");//Specifies the Application Home Path
	private static String queriesFilePath= System.getProperty("webnms.rootdir") + File.separator + "Queries.txt";//Specifies the path for the file that will have the queries to execute
	private static String specificFilePath = System.getProperty("webnms.rootdir") + File.separator+"Tables.txt";//Specifies the path for the file that will have the tables list to take the backup
	private static boolean isLogCreated = true;//Specifies if the Back up logs are created successfully
	private static String backupDir="";//Specifies the directory where the backup data will be stored
	private static ArrayList<String> excludeTables = null;//Specifies the list of tables to be excluded while taking backup
	private static String serverType = "";
	
	public static void main(String[] args) {
		BackupData bd =  new BackupData();
		bd.isCommandPrompt = true;//Setting value true, to specify that the backup process is initiated thru the commmand prompt
		int exitStatus = 1;
		if(apmHome != null ) {
			if(bd.inputValidation(args)){
				bd.initProcess(args);//Initiating the backup process			
				exitStatus = "EXECUTED".equals(bd.getBackupStatus()) ? 0 : 1;
			}
		}
		else{		
			StartUtil.printStr("AppManager Home path is not set properly. Hence terminating Backup process");
		}
		// The process exits with status 0 when the backup was executed, else 1.
		System.exit(exitStatus);//Exiting the program forcefully
	}
	
	/**
	 * This method validate the arguments/options passed to the backup process while initiating thru the command prompt
	 * @param args
	 * @return
	 */
	public boolean inputValidation(String [] args){
		try{
			List<String> inputs = Arrays.asList("database","confiles","all","specific","reports","configtables","exclude-reports","exclude-raw","queries");
			// Without arguments, the defaults apply: type "all" with a complete database dump.
			if(args.length>0 && !("".equals(args[0].trim()))){
				// substring(2) drops the leading option dashes, so "--reports" becomes "reports".
				// A one-character argument throws here; the exception is caught below and the run
				// continues with the defaults "all" and "dumpDB".
				typeOfBackup = args[0].substring(2).trim().toLowerCase();//Getting the type of data to take the backup E.g., reports, specific etc.
				if(inputs.contains(typeOfBackup)){
					if("specific".equals(typeOfBackup)){//If type of data is specific, then get the file in which the tables list to take backup is menitoned. return if the file is not available
						File f = new File(specificFilePath);
						if(!f.exists()){
							StartUtil.printStr("Tables list to take backup is not menitoned in "+f.getCanonicalPath()+" file");
							return false;
						}
					}
					
					else if("queries".equals(typeOfBackup)){//If type of data is queries, then get the file in which the queries list to execute is menitoned. Return if the file is not available
						
						File f = new File(queriesFilePath);
						if(!f.exists()){
							StartUtil.printStr("Queries to execute is not menitoned in "+f.getCanonicalPath()+" file");
							return false;
						}
					}
					if(args.length>=2 && args[1]!=null && !("".equals(args[1].trim()))){//Getting the type of backup(Complete Database/Individual tables) 
						if("-db".equalsIgnoreCase(args[1].trim()) || "--dumpDB".equalsIgnoreCase(args[1].trim()))
							dumpType="dumpDB";//Mentions that complete database to be backed up
						else if("-t".equalsIgnoreCase(args[1].trim()) || "--tables".equalsIgnoreCase(args[1].trim()))
							dumpType="tables";//Mentions that individual tables to be backed up
					
						//If the type of data is configuration tables or specific tables, then type of backup is(individual tables) irrespective of user input
						if(!"confiles".equals(typeOfBackup) && !"all".equals(typeOfBackup) && !"database".equals(typeOfBackup))
							dumpType="tables";
						
						return true;
					}else{//If command arguments to get the backup type is not mentioned, then default complete database backup is assumed (except for reports and specific) 
						dumpType= "dumpDB";
						if(!"confiles".equals(typeOfBackup) && !"all".equals(typeOfBackup) && !"database".equals(typeOfBackup) && !"queries".equals(typeOfBackup))
							dumpType="tables";//If the type of data is reports or specific, then type of backup is tables irrespective of user input.
						
						return true;
					}
				}
				else{
					StartUtil.printStr("Invalid argument is given to take the backup. Hence terminating backup process.");
					return false;
				}
			}
			else{//If no parameters is mentioned, then default the complete backup for full database
				StartUtil.printStr("Going to take the complete database backup.");
				return true;	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception; the run continues with whatever values were set before
		// it.
		return true;//If any exception occur on parsing the command arguments, then proceed with the default backup params.
		
	}

	/**
	 * Initiates the backup process depends on the type of data to be backed up
	 */
	@Override
	public void initProcess(String[] args) {
		ArrayList<String> tablesList=null;
		boolean backupSuccess = false;
		
		try{
			if(!this.isCommandPrompt && args!=null && args.length>0 && !("".equals(args[0]))){
				this.typeOfBackup = args[0].trim().toLowerCase();
				// Callers outside the command prompt pass the type without dashes in args[0], and
				// must pass args[1] unless the type is confiles. The value is lowercased, so
				// "dumpDB" arrives as "dumpdb". That case is matched case-insensitively in
				// initiateDatabaseBackup and falls into the complete-dump else branch below.
				if(!"confiles".equals(this.typeOfBackup)) this.dumpType = args[1].trim().toLowerCase();
			}
			
			if("confiles".equalsIgnoreCase(this.typeOfBackup)){//Condition to take backup of only configuration files
				boolean dirCreated = dbputil.createDirectory(apmHome+fs+"backup");//Creating backup folder under working path
				if(dirCreated){
					// Configuration-only backups are named with "all" in place of a dump type, and
					// they never touch the database.
					zipFileName = "APM_backupzip_confiles_all"+dbputil.getFileNameExtension(apmHome+fs+".."+fs);//Zip file name follows the naming convention of APM_backupzip_typeOfBackup_TypeOfDataBackup_Timestamp
					this.zipBackupData(true);//Compress the configuration files and exit
				}else{
					StartUtil.printStr("Unable to create the backup folder under "+apmHome+", Create backup folder and then execute backup script.");
				}
				// The configuration-only backup ends here, without a database connection or
				// logger.
				return;
			}
			
			initialiseLogAndFolderNames();//Formatting and Initializing the folder Names
			
			// dbType is read from AMServer.properties by initialiseLogAndFolderNames just above.
			if("mssql".equals(dbType)){
				printLogs("Only Complete database backup is supported in MSSQL backend. Database backup file stored in Backup directory of MSSQL database server installed directory", true);
				this.dumpDatabaseMssql();
				return;
			}
			// getDBConection runs only for pgsql because of the short-circuit. It sets dbConn,
			// dbProps and isOnlineBackup, which every later step reads.
			if("pgsql".equals(dbType) && this.getDBConection()){//Checks if valid database connection exists
				if("queries".equalsIgnoreCase(typeOfBackup)  && "pgsql".equals(dbType)){
					executeQueriesFile();
					return;
				}
				
				ArrayList<String> commandArgs=null;
				printCommandToTakeDBBackup();
				int maxDBSizeToDumpDB = 20000;
				this.checkDiskSpace();//Check free space available to take backup
				try{
					if(System.getProperty("databaseSize")!=null){
						// The property is in GB and dbSize is in MB, so the GB value is multiplied
						// by 1000. For example, databaseSize=30 gives 30000, compared against a
						// size such as 31500 MB.
						maxDBSizeToDumpDB = (Integer.parseInt(System.getProperty("databaseSize")))*1000;
					}
				}catch(Exception ex){
					printLogs("Invalid value set for the max database size in system properties. So proceeding with the default value of 20 GB as max database size for full database backup",false);
				}
				
				if(this.isCommandPrompt && "dumpDB".equals(dumpType) && !this.isOnlineBackup){// This condition is applicable for the backup processed thru command prompt
						
						// dbSize is set by checkDiskSpace in MB. It is -1 when the size query
						// returned no row, so that case never switches to table backup.
						if(dbProps.containsKey("dbSize") && (Integer.parseInt(dbProps.getProperty("dbSize")))>maxDBSizeToDumpDB){
							printLogs("Database Size to take backup is larger than "+maxDBSizeToDumpDB+"GB. So proceeding with individual table backup process",true);
							dumpType="tables";	
						}
				}
				
				// For "specific", the table names come from Tables.txt instead of a catalogue
				// query.
				if("tables".equals(dumpType) && !"specific".equals(typeOfBackup)){
					String query = getQuery();//Get the query to fetch user existing tables list depends on the type of data to back up
					tablesList = dbputil.getTablesList(dbConn, query);//Fetching the tables list depends on the type of data to take the backup	
					printLogs("Backup Data : Query to get the tables list : "+query+" \nNumber of Tables : "+tablesList.size(),false);
				}
				else if("specific".equals(typeOfBackup)){
					tablesList = dbputil.getTablesFromTextFile(specificFilePath);//Fetching the tables list to take the backup from the file specifiedd by specificFilePath
				}
				
				if("tables".equals(dumpType)){
					if(tablesList.isEmpty()){
						printLogs("List of tables to take backup is empty. \n Hence terminating backup process",true);
						this.exitMessage="Failed :: Unable to fetch the tables list to take the backup";
						return;
					}
					commandArgs =  getArgumentsList();//Fetching the arguments to execute the backup script for specific tables
				}else {
					String backupFile = apmHome+fs+"backup"+fs+backupFolderName+fs+backupFolderName+".sql";//Name of the complete database backup file
					
					dbProps.setProperty("backupFile", backupFile);
					commandArgs = getArgumentsList(true);//Fetching the arguments to execute the backup script for complete db
				}
				
				// getArgumentsList returns an empty list when building the arguments fails. More
				// than two entries means at least the executable and some options are present.
				if(commandArgs!=null && !commandArgs.isEmpty() && commandArgs.size()>2){
					printLogs("Type of Data : "+typeOfBackup+"\nBackup Type : "+dumpType,true);
					
					if(!"queries".equals(typeOfBackup)){
						boolean dirCreated = dbputil.createDirectory(apmHome+fs+"backup"+fs+backupFolderName);//Creating backup folder under working path
						
						// When backupDir is set, the outcome of this second creation alone decides
						// whether the run continues.
						if(!"".equals(backupDir)) dirCreated = dbputil.createDirectory(backupDir+fs+backupFolderName);
						
						if(!dirCreated){//If the unable to create backup folder which is used to store the backedup data return from the program
							throw new DBException("Failed :: Exception occur in creating backup Directory at "+dirCreated);
						}
					}
					if(dbProps.getProperty("dbSize")!=null)
						printLogs("Database Size : "+dbProps.getProperty("dbSize")+" MB",true);
					backupSuccess = this.initiateDatabaseBackup(tablesList, commandArgs);//Initializing the database backup process
				}else{
					printLogs("Unable to get the command to exeucte the backup process. \n Henace terminating data backup",true);
				}
				
				// For "all", the zip is still built after a failed database backup, so the
				// configuration files are archived anyway.
				if(backupSuccess || "confiles".equalsIgnoreCase(this.typeOfBackup) || "all".equalsIgnoreCase(this.typeOfBackup))
					this.zipBackupData(backupSuccess);
				
				
			} else{
				printLogs("Unable to make connection with the database. Hence terminating backup process.",true);
				this.exitMessage="Failed :: Unable to make connection with the database";
			}
		}
		catch(DBException dbe){//Executed if the backup process is terminated with a DBException
			if(isLogCreated){//Log the message only if the log files were created
				printLogs(dbe.getExitMessage(),true);
			}
			this.exitMessage=dbe.getExitMessage();
		}catch(Exception ex){
			ex.printStackTrace();
			this.exitMessage="Failed :: Exception occur in backup process "+ex.getMessage();
		}
		finally{
			// The database is stopped only when this run started it (isOnlineBackup false). A
			// server that was already running is left as it was.
			if(this.dbConn != null && this.dbConn.getConnectionStatus()){
				if(!this.isOnlineBackup && !"mssql".equals(dbType)){
					boolean isStopped = false;
					printLogs("Stopping database Server .......",true);
					if(this.isPlugin){//If isPlugin is true,then extract the Plugin Home else find APN Home
						// For the plugin edition, the database lives two levels above apmHome.
						isStopped = this.dbConn.stopDB(apmHome+fs+".."+fs+"..", true);
					}
					else{
						isStopped = this.dbConn.stopDB(apmHome, false);
					}
					
					if(isStopped){//The DB started for the backup is stopped irrespective of backup success or failure
						printLogs("Database Stopped.",true);
					}
				}
				this.dbConn.closeConnection();//Close the database connection
			}
			
			
		}
	}
	
	public String getBackupStatus()
	{
		// Any non-empty exitMessage marks the run as failed, including one set by an
		// argument-building error.
		if(!"".equals(this.exitMessage))
			return "FAILED";
		return "EXECUTED";
	}
	
	
	/*
	 * Executes the queries mentioned in the Queries.txt file using psql
	 */
	private void executeQueriesFile(){
		int queryTimeout= 120;
		Properties returnProps =null;
		try{
			String errorStream = "";
			ArrayList<String> commandArgs = getArgumentsList(true);
			
			if(!commandArgs.isEmpty()){
				try{
					if(System.getProperty("queryTimeout")!=null){
						queryTimeout = Integer.parseInt(System.getProperty("queryTimeout"));
					}
				}catch(Exception ex){
					printLogs("Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout",false);
				}
				returnProps = new Properties();
				returnProps = dbConn.executeCommand("QueryExecution", queryTimeout, commandArgs,"errorstream", true);
		
		
				// Only exit code 0 counts as success. psql output appears on the error stream,
				// which is printed in both cases.
				if(returnProps.getProperty("exitCode")!=null && (Integer.parseInt(returnProps.getProperty("exitCode")))==0){
					StartUtil.printStr("Queries Executed successfully.");
					errorStream = returnProps.getProperty("errorStream");
					StartUtil.printStr(errorStream);
				}else{
					StartUtil.printStr("Queries failed to execute with exit code as "+returnProps.getProperty("exitCode"));
					this.exitMessage="Failed :: Queries failed to execute with exit code as "+returnProps.getProperty("exitCode");
					StartUtil.printStr("Error Message is \n "+returnProps.getProperty("errorStream"));
				}
			}
		}catch(Exception ex){
			StartUtil.printStr("Exception occur in executing queries in file "+queriesFilePath);
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Compresses the database backup folder
	 */
	private void zipBackupData(boolean backupSuccess) {
		
		ZipOutputStream outzip = null;
		boolean zipFolderCreated = false;
		// The zip goes under apmHome/backup unless backupDir is set.
		String zipfilePath= apmHome+fs+"backup";
		
		if(!"".equals(backupDir)) zipfilePath = backupDir;//Stores the backup file in this directory if specified
		
		try{
			try {//Creating the folder for the zip file in the backup folder itself
				// The return value of mkdir is ignored. zipFolderCreated stays false only if
				// creating the File or calling mkdir throws.
				File backupFolder = new File(zipfilePath+fs+zipFileName);//Path for the naming convention is "APM_backupzip_<backUpType>_<tables|dumpDB>_<Timestamp>\APM_backupzip_<backUpType>_<tables|dumpDB>_<Timestamp>.zip"
				backupFolder.mkdir();
				zipFolderCreated = true;
			} catch (Exception e) {
				StartUtil.printStr("BackupData :: Failed to create the zip folder "+zipFileName+" under "+zipfilePath+" directory with exception "+e.getMessage());
				e.printStackTrace();
			}
			if(zipFolderCreated){//If the zip folder is created successfully then create zip file under the folder
				outzip = new ZipOutputStream(new FileOutputStream(zipfilePath+fs+zipFileName+fs+zipFileName+".zip"));
			}
			else{
				outzip = new ZipOutputStream(new FileOutputStream(zipfilePath+fs+zipFileName+".zip"));//Fail safe: if the zip folder could not be created, then specify the zip file in backup folder itself
			}
			
			if("confiles".equals(this.typeOfBackup) || "all".equals(this.typeOfBackup)){//Checks if config flies to be backedup
				// backup.txt lists one path per line, relative to the parent of apmHome, which is
				// passed as the base below.
				BufferedReader in = new BufferedReader( new FileReader(apmHome+fs+"conf"+fs+"backup.txt") );
	            try
	            {
	            	StartUtil.printStr("Zipping the Configuration Files of Applications Manager");
	            	String str = null;
	            	while((str=in.readLine())!=null)
	            	{
	            		String path=str.trim();
	            		dbputil.zipFileorFolder(outzip, path,false,apmHome+fs+".."+fs);//Compress the data one by one
	            	}
	            }
	            catch(Exception ex)
	            {
	            	ex.printStackTrace();
	            }
	            finally{
	            	try
		            {
		            	if(in != null){
		            		in.close();
		            	}
		            }
		            catch(Exception ex)
		            {}
	            }
			}
			
			if(backupSuccess){//If backup was a success,then add the backed up files to the zip file
				
				Properties serverProps = dbputil.loadPropertyFile(apmHome+fs+".."+fs+"conf"+fs+"AMServer.properties");
				serverType =  serverProps.getProperty("am.server.type");
				StartUtil.printStr("Zipping the data backup folder --> "+backupFolderName);
				
				StringBuffer contentToWrite = new StringBuffer();
				
				if(!"confiles".equals(this.typeOfBackup)){
					// The key=value details in backupType.txt are packed into the zip so that the
					// backup type and folder name can be read back on restore.
					contentToWrite = contentToWrite.append("Type="+typeOfBackup+"\ndumpData="+dumpType+"\nDBSize(MB)="+dbProps.getProperty("dbSize")+"\nBackupFolder="+backupFolderName+"\nServerType="+serverType + "\nBuildNumber="+dbputil.getBuildNumber());
				}else{
					contentToWrite = contentToWrite.append("Type="+typeOfBackup+"\nServerType="+serverType);
				}
				dbputil.createDirectory(zipfilePath+fs+"Backup_Details");
				dbputil.writeContentToFile(contentToWrite, zipfilePath+fs+"Backup_Details"+fs+"backupType.txt");
				dbputil.zipFileorFolder(outzip, "working"+fs+"backup"+fs+"Backup_Details",true,apmHome+fs+".."+fs);
				if(!"confiles".equals(this.typeOfBackup))//Backedup data for confiles will not have any folder	
					dbputil.zipFileorFolder(outzip, "working"+fs+"backup"+fs+backupFolderName,true,apmHome+fs+".."+fs);//Compress the data one by one
			}
			
			
			StartUtil.printStr("Backup data zipped in "+zipfilePath+fs+zipFileName+fs+zipFileName+".zip");
			
		}catch(Exception e){
			StartUtil.printStr("Exception occur in zipping the backup data "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(outzip!=null)outzip.close();
				// Backup_Details is removed whether zipping succeeded or not, so it survives only
				// inside the zip.
				dbputil.deleteFileorFolder(zipfilePath+fs+"Backup_Details");
				}catch(Exception e){
					e.printStackTrace();
				}
		}
		
	}
	/**
	 * This methos returns the corresponding queries to fetch the tables list depends on the type of data to be backed up
	 * @return Query to get the tables list to take the backup
	 */
	private String getQuery()
	{
		String query ="";
		LocalDate currentDate= LocalDate.now();
		// Two-digit year, e.g. 2024 gives 24, so the patterns below exclude names ending in JAN24
		// to DEC24. Only the current year's monthly tables are matched; tables from earlier years
		// stay in the list.
		int year = currentDate.getYear() %100;
		
		if("pgsql".equals(dbType)){
			if("reports".equals(typeOfBackup)){//BackedUp tables ends with MinMaxAvgData
				// reltuples is the planner's row estimate, so tables that are empty or not yet
				// analysed are left out.
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid " +
			   				"WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) like '%MINMAXAVGDATA'";
			}
			else if("exclude-reports".equals(typeOfBackup)){
				query= "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid " +
						"WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) not like '%MINMAXAVGDATA' and upper(relname) not in ('AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA','AM_HEALTH_ALERTDATA')";
						
			}
			else if("exclude-raw".equals(typeOfBackup)){
				query = "SELECT relname FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid " +
		                "WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 " +
		                "and upper(relname) not like '%JAN"+year+"' and upper(relname) not like '%FEB"+year+"' and upper(relname) not like '%MAR"+year+"' " +
		                "and upper(relname) not like '%APR"+year+"' and upper(relname) not like '%MAY"+year+"' and upper(relname) not like '%JUN"+year+"' " +
		                "and upper(relname) not like '%JUL"+year+"' and upper(relname) not like '%AUG"+year+"' and upper(relname) not like '%SEP"+year+"' " +
		                "and upper(relname) not like '%OCT"+year+"' and upper(relname) not like '%NOV"+year+"' and upper(relname) not like '%DEC"+year+"'";
			}
			else if("configtables".equals(typeOfBackup)){
				query = "SELECT relname FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid " +
		                "WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 " +
		                "and upper(relname) not like '%JAN"+year+"' and upper(relname) not like '%FEB"+year+"' and upper(relname) not like '%MAR"+year+"' " +
		                "and upper(relname) not like '%APR"+year+"' and upper(relname) not like '%MAY"+year+"' and upper(relname) not like '%JUN"+year+"' " +
		                "and upper(relname) not like '%JUL"+year+"' and upper(relname) not like '%AUG"+year+"' and upper(relname) not like '%SEP"+year+"' " +
		                "and upper(relname) not like '%OCT"+year+"' and upper(relname) not like '%NOV"+year+"' and upper(relname) not like '%DEC"+year+"'" +
		                " and upper(relname) not in ('AM_HEALTH_ALERTDATA','AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA') and upper(relname)" +
		                " not in (select distinct(upper(tablename)) from AM_DataCleanupInfo)";
			}
			else{
				// Used for all, database and queries: every public table, including empty ones,
				// with no reltuples filter.
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid " +
					  "WHERE relkind = 'r' AND pg_namespace.nspname = 'public'";
			}
		}
		
		return query;
	}
	
	/**
	 * Initialize the Log files and Folder names like backup and zip file names
	 * @throws DBException 
	 */
	public void initialiseLogAndFolderNames() throws DBException,Exception{
		boolean dirCreated = false;
		String filePath="";
		Properties serverProps = dbputil.loadPropertyFile(apmHome+fs+".."+fs+"conf"+fs+"AMServer.properties");
		if(serverProps!=null && !serverProps.isEmpty()){
			dbType = serverProps.getProperty("am.dbserver.type");
			isPlugin =  (serverProps.getProperty("am.edition.type")!=null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type")) ? true : false);//If isPlugin is true,then extract the Plugin Home else find APN Home
		}else{
			// Used only when AMServer.properties could not be read. The match must come after
			// index 0.
			if(apmHome.toLowerCase().indexOf("opmanager")>0){
				isPlugin = true;
			}
		}
		// MSSQL returns before the logger is enabled; printLogs accordingly skips DBlogs for
		// mssql.
		if("mssql".equals(dbType)) return;//For MS SQL DB backup format will be done in later stages
		
		dirCreated = dbputil.createDirectory(apmHome+fs+"backup");//Creating backup folder under working path
		if(!dirCreated){
			throw new  DBException("Exception occur in creating backup Directory at "+apmHome+fs+"backup");
		}
		
		filePath=dbputil.getFileNameExtension(apmHome+fs+".."+fs);//Formats the timestamp of backup folder
		// For example, "reports" with "tables" gives backup_reports_tables followed by the
		// timestamp suffix. The zip and log names below share the same suffix.
		backupFolderName = "backup_"+typeOfBackup+"_"+dumpType+filePath;//Backup folder follows the nomenclature backup_<BackupType>_<BacupSize>_<CurrentTime>
		zipFileName = "APM_backupzip_"+typeOfBackup+"_"+dumpType+filePath;//Zip file name follows the naming convention of APM_backupzip_typeOfBackup_TypeOfDataBackup_Timestamp
				
		try{//Creates log file under working path
			String logFileName = "backup_log_"+typeOfBackup+"_"+dumpType+filePath;
			DBlogs.enableLogger(typeOfBackup,apmHome+fs+".."+fs+"backupLogs"+fs+logFileName,logFileName);//Creates log files under <APM_HOME>\working\backupLogs directory
		}catch(Exception ex){
			isLogCreated=false;
			throw (new  DBException("Failed :: Unable to create log files in "+apmHome.substring(0,apmHome.indexOf("working")-1)+" directory --> "+ex.getMessage()));
		}
		DBlogs.log("AppHome \t   : "+apmHome);
		DBlogs.log("Database Type  : "+serverProps.getProperty("am.dbserver.type"));
		DBlogs.log("Database Port  : "+(serverProps.getProperty("am.db.port")!=null?serverProps.getProperty("am.db.port"):""));
		DBlogs.log("Server Type    : "+(serverProps.getProperty("am.server.type")!=null&&!"N.A".equals(serverProps.getProperty("am.server.type"))?serverProps.getProperty("am.server.type"):"APM"));//Extracting server type information
		DBlogs.log("isPlugin \t   : "+isPlugin);
		
		this.printLogs("Check the backup logs in "+DBlogs.getLogFilePath()+" directory",true);
	}
	
	
	/**
	 * Get the props for making database connection and also check for the valid connection
	 * @return
	 */
	public boolean getDBConection() throws Exception,DBException{
		
		this.printLogs("Checking the database connection...",true);
		// This call replaces dbConn, so it must run before getDBProps reads from it. The result
		// tells whether the database was already running before this run.
		this.isOnlineBackup=this.checkForAppManagerDBStatus();//Returns true if the database is already running
		
			
		dbProps = dbputil.getDBProps(dbConn);//Gets all the database props required to take the database backup
		if(dbProps.isEmpty()){
			throw (new DBException("Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process."));
		}
		
		dbType = ((String)dbConn.getDatabaseType());
		String dbHome = "pgsql"+fs+"bin";
		String exePath="";
		
		if("pgsql".equals(dbType)){
			if(this.isPlugin){
				exePath = apmHome+fs+".."+fs+".."+fs+dbHome+fs+"pg_dump";//Forming pg_dump path,to take the db backup
			}else{
				exePath = apmHome+fs+dbHome+fs+"pg_dump";
			}	
		}
		dbProps.setProperty("dbHome",dbHome);//Setting the db bin path based on the backend
		dbProps.setProperty("exePath", exePath);//Setting the pg_dump exe path
		if(isOnlineBackup){
			printLogs("Database Status : Running",true);
		}else{
				boolean isDBStarted = false;
				printLogs("Database Status : Stopped \nDatabase is not running. Going to start the database...",true);
				if(this.isPlugin){//If isPlugin is true,then extract the Plugin Home else find APN Home
					isDBStarted = this.dbConn.startDB(apmHome+fs+".."+fs+"..", true);
				}
				else{
					isDBStarted = this.dbConn.startDB(apmHome, false);
				}
				if(isDBStarted){
					printLogs("Database Started Successfully",true);
					// Called again to obtain a fresh connection to the just-started database; the
					// returned flag is not needed.
					this.checkForAppManagerDBStatus();
				}
				else {
					throw (new DBException("Database is not running. Unable to Start/make connection with the database. Hence terminating backup process"));
				}
		}
		return this.dbConn.getConnectionStatus();
	}
	
	/**
	 * Gets a valid connection to the database. Returns false if the db connection is not established.
	 * @return
	 */
	public boolean checkForAppManagerDBStatus() {
		
		 boolean isDBRunning = false;
		 
		 dbConn = CustomDBConnectionUtil.getInstance(apmHome+fs+"conf",2);//Gets a database connection using the configuration under the conf directory
		 if(dbConn.getConnectionStatus()){
			 isDBRunning = true;
		 }
		 return isDBRunning;
	}

	/**
	 * @return the backupFolderName
	 */
	public String getCurrentbackupFolderName() {
		// This compares references, so null is returned only while the field still holds the
		// initial "" literal.
		if(backupFolderName!="")
			return backupFolderName;
		else
			return null;
	}

	/**
	 * @return the zipFileName
	 */
	public String getZipFileName() {
		// This compares references, so null is returned only while the field still holds the
		// initial "" literal.
		if(zipFileName!="")
			return zipFileName;
		else
			return null;
	}

	/**
	 * @return the failedTables
	 */
	public ArrayList getFailedTables() {
		return failedTables;
	}

	/**
	 * @return the exitMessage
	 */
	public String getExitMessage() {
		return exitMessage;
	}

	/**
	 *Initiates the database backup process and return true if the datatbase backup has started successfully
	 */
	private boolean initiateDatabaseBackup(ArrayList<String> tablesList,ArrayList<String> commandArgs) {
		
		boolean backupStatus=false;
		
		try{
			printLogs("Database backup initiated......",true);
			// In an offline command-prompt run, a failed full dump falls back to backing up each
			// table. The zip name and dump type are renamed to "tables", but backupFolderName keeps "dumpDB".
			if("dumpDB".equalsIgnoreCase(dumpType.trim())){//Initiates complete database backup
				backupStatus = dumpDatabase(commandArgs);
				if(this.isCommandPrompt && !isOnlineBackup){
					if(!backupStatus){
						printLogs("Complete database backup failed. So trying to take the backup of individual tables in the database",true);
						
						zipFileName = zipFileName.replace("dumpDB", "tables");
						dumpType = "tables";
						
						String query = getQuery();//Get the query to fetch user existing tables list 
						tablesList = dbputil.getTablesList(dbConn, query);//Fetching all the existing table names in the database
						if(!tablesList.isEmpty()){
							commandArgs =  getArgumentsList();//Fetching the arguments to execute the backup script for specific tables
							// Marked successful once the table backup starts. Individual table
							// failures are logged and listed in failedTables by dumpTables and do not change this flag.
							backupStatus = true;
							this.initTableBackup(tablesList, commandArgs);
						}else{
							printLogs("List of tables to take backup is empty. \n Hence terminating backup process", true);
							this.exitMessage="Failed :: Unable to fetch the tables list to take the backup";
						}
					}	
				}
			}else if("tables".equalsIgnoreCase(dumpType.trim())){//Initiates process to backup specified tables list in the database
				backupStatus = true;
				this.initTableBackup(tablesList, commandArgs);
			}
		}catch(Exception ex){
			this.printLogs("Database Backup :: Exception occur on initiating database backup "+ex.getMessage(),true);
		}
		
		return backupStatus;
		
	}
	
	/**
	 * Process the pg_dump to take the database backup
	 */
	public boolean dumpDatabase(ArrayList<String> commandArgs)
	{
		boolean backupSuccess = false;
		int backupTimeout= 900;
		Properties returnProps = new Properties();
		
		try{
			
			try{
				if(System.getProperty("backupTimeout")!=null){
					backupTimeout = Integer.parseInt(System.getProperty("backupTimeout"));
					// The configured timeout is capped at 3600 seconds.
					if(backupTimeout>3600)
						backupTimeout = 3600;
				}
			}catch(Exception ex){
				printLogs("Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout",false);
			}
			
			try{
				// A database larger than 5060 MB always gets the 3600-second maximum, overriding
				// any smaller backupTimeout property.
				if((dbProps.getProperty("dbSize")!=null) && (Long.parseLong(dbProps.getProperty("dbSize")))>5060)
					backupTimeout= 3600;
				}catch(Exception ex){
					ex.printStackTrace();
				}
			printLogs("Timeout(seconds) : "+backupTimeout,true);
			returnProps = dbConn.executeCommand(this.backupFolderName, backupTimeout, commandArgs,"errorstream", true);
			if(returnProps.getProperty("exitCode")!=null && (Integer.parseInt(returnProps.getProperty("exitCode")))==0){
				printLogs("Database Backup taken Successfully.", true);
				printLogs("Output Message is \n "+returnProps.getProperty("errorStream"),false);
				backupSuccess = true;
			}else{
				printLogs("Database Backup failed with exit status as "+returnProps.getProperty("exitCode"), true);
				printLogs("Error Message is \n "+returnProps.getProperty("errorStream"),false);
				this.exitMessage="Failed :: Database Backup failed with exit status as "+returnProps.getProperty("exitCode");	
				// Removes the partly written dump so a failed run leaves no half-complete .sql
				// file.
				dbputil.deleteFileorFolder(dbProps.getProperty("backupFile"));// In case of back up filed, delete the backup file.
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		this.printLogs("Output Message is \n "+returnProps,false);
		return backupSuccess;
	}
	/**
	 * Takes the complete database backup in MSSQL backend using the BACKUP DATABASE query
	 */
	public void dumpDatabaseMssql(){
		String backupQuery = "";
		
		try{
			if(checkForAppManagerDBStatus()){//Database should be in Running state to take online backup in MSSQL
				dbProps = dbputil.getDBProps(dbConn);
				if(!dbProps.isEmpty()){
					String filePath=dbputil.getFileNameExtension(apmHome+fs+".."+fs);				
					String dbName = dbProps.getProperty("databaseName")!=null?dbProps.getProperty("databaseName"):dbProps.getProperty("DBNAME");
					// The file name has no directory, so SQL Server writes it to its own default
					// backup directory.
					String backupFilePath = dbName.concat(filePath);
					zipFileName = backupFilePath;
					backupQuery = "BACKUP DATABASE "+dbName+" To DISK='"+backupFilePath+".bak'";
					
					dbConn.executeUpdateStmt(backupQuery);
					printLogs("Database backup taken successfully in "+backupFilePath+".bak file under backup folder of MSSQL installed directory",true);
				}else{
					this.printLogs("Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process",true);
				}
			}else{
				this.exitMessage="Failed :: Unable to make connection with the database";
			}
		}catch(Exception ex){
			this.exitMessage="Failed :: Exception occur on taking backup of MSSQL database using query "+backupQuery+": "+ex.getMessage();
			this.printLogs("Database Backup using query "+backupQuery+" failed with error --> "+ex.getMessage(),true);
		}
	}
	
	/**
	 * Method to intialise backing up of tables list
	 */
	public void initTableBackup(ArrayList<String> tablesList, ArrayList<String> cmdArgs){
		// A fresh list is created on every call, so results from an earlier run are not carried
		// over.
		failedTables = new ArrayList<String>();
		int threadCount = 10;//Tables will be backedup concurrently in multiple threads and by default it is set as 10 and maximum threads, which can be used to backup tables is 10
		if(!tablesList.isEmpty()){
			printLogs("Number of tables in the database :"+dbProps.getProperty("DBNAME")+": "+tablesList.size(),true);
			if(excludeTables!=null && !excludeTables.isEmpty()){//Checks if any tables are specified as excluded tables and removes them from the actual backup process
				// removeAll changes the caller's list, dropping every occurrence of each excluded
				// name.
				tablesList.removeAll(excludeTables);
			}
			
			try{
				if(System.getProperty("threadcount")!=null){
					// A value of zero or below makes newFixedThreadPool throw
					// IllegalArgumentException. Values above 10 are cut back to 10.
					threadCount = Integer.parseInt(System.getProperty("threadcount"));
					if(threadCount>10){
						printLogs("Maximum number of thread allowed to take table backup is 10.", true);
						threadCount = 10;
					}
				}
			}catch(Exception ex){
				printLogs("Invalid value set for the threadcount in system properties. So proceeding with the default value of 10 Thread to take table backup",false);
			}
			
			ExecutorService ex = Executors.newFixedThreadPool(threadCount); 
			try{
				List<Callable<Integer>> task = new ArrayList<Callable<Integer>>(tablesList.size());
				// toArray gives each task its own copy of the argument array, so the threads write
				// their table name and file path into slots 9 and 11 without touching each other
				// or cmdArgs.
				tablesList.forEach(tablename->{task.add(()->dumpTables(tablename,cmdArgs.stream().toArray(String[] ::new)));});
				// invokeAll blocks until every table task has finished. dumpTables catches its own
				// exceptions, so get() only waits.
				List<Future<Integer>> result = ex.invokeAll(task);
				for(Future taskResult:result)
					 taskResult.get();				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					// The pool was never shut down, so this wait runs the full 10 seconds and
					// returns false. shutdownNow then ends the idle worker threads.
					if(ex!=null && !ex.awaitTermination(10, TimeUnit.SECONDS)){
						ex.shutdownNow();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ex.shutdownNow();// (Re-)Cancel if current thread also interrupted
				}
			}
		}
		
	}
	
	/**
	 * Takes the backup for the specific tables in the database
	 */
	public int dumpTables(String tableName,String[] tableCommandArgs)
	{
		Properties returnProps=null;
		int exitCode=-1;
		
		try{
			
			if("pgsql".equals(dbType)){
				// Slots 9 and 11 are the empty placeholders added by getArgumentsList(false),
				// after "--table" and "--file". Changing that list's layout means changing these
				// indices too.
				tableCommandArgs[9] = tableName;
				tableCommandArgs[11] = apmHome+fs+"backup"+fs+backupFolderName+fs+tableName+".sql";//Specifies the path and the backup file name
			}else{
				int arraySize = tableCommandArgs.length;
				if(dbConn.isWindows()){
					tableCommandArgs[7] = tableName;
					tableCommandArgs[9] = apmHome+fs+"backup"+fs+backupFolderName+fs+tableName+".sql";//Specifies the path and the backup file name
				}else{
					tableCommandArgs[10] = tableName;
					tableCommandArgs[12] = apmHome+fs+"backup"+fs+backupFolderName+fs+tableName+".sql";//Specifies the path and the backup file name
				}
			}
			// Each table dump gets a fixed 120-second timeout.
			returnProps = dbConn.executeCommand("Backup_"+tableName, 120, tableCommandArgs, "errorstream", false,true);
			// exitCode stays -1 when no properties come back, so the table is reported as skipped.
			if(returnProps!=null) exitCode = Integer.parseInt(returnProps.getProperty("exitCode"));
			if(exitCode!=0){
				synchronized(failedTables){
					failedTables.add(tableName);
				}
				printLogs("Skipping table "+tableName+" since it's backup failed with exit code : "+exitCode+" Porps : "+returnProps,true);
				if(returnProps.containsKey("errorStream")){
					printLogs("Error Message is \n "+returnProps.getProperty("errorStream"), false);
				}
			}
			else{
				if(isCommandPrompt)
					printLogs("Backup taken for table ---> "+tableName,true);
				else 
					printLogs("Backup taken for table ---> "+tableName,false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
		return exitCode;
	}
	
	/**
     * Forms the arguments for executing the Pgdump for backing up specified list of tables
     * @return Returns the arguments to execute pg_dump process
     */
    public ArrayList<String> getArgumentsList(){
    	return this.getArgumentsList(false);
    }

    /**
     * Forms the arguments for executing pg_dump/psql which is used to a) take complete bakcup of database b) take backup of specific tables in the database c) execute the queries file
     * @param isCompleteDBBackup --Specify if the command argument is for complete database backup
     * @return Returns the arguments to execute the process
     */
    
	public ArrayList<String> getArgumentsList(boolean isCompleteDBBackup){
		
		ArrayList<String> cmdArgs= new ArrayList<String>();
		
		try{
			if("pgsql".equals(dbType)){//Command arguments specific for PGSql DB backup
				if(!"queries".equals(typeOfBackup))
					cmdArgs.add(0,dbProps.getProperty("exePath"));//The exe path specifies for pg_dump used for backing up data
				else
					cmdArgs.add(0,apmHome+fs+"pgsql"+fs+"bin"+fs+"psql");//The exe path specifies for psql used for executing the queries
				cmdArgs.add(1, "--host");
				cmdArgs.add(2, dbProps.getProperty("HOST"));
				cmdArgs.add(3, "--port");
				cmdArgs.add(4, dbProps.getProperty("PORT"));
				
				cmdArgs.add(5, "--username");
				cmdArgs.add(6, dbProps.getProperty("user"));
				
				if(!isCompleteDBBackup){//Condition to get the pg_dump script commands arguments to take the specific tables backup
					cmdArgs.add(7, "--verbose");
					cmdArgs.add(8, "--table");
					// Placeholder filled per table in dumpTables; keep it at index 9.
					cmdArgs.add(9,"");//Specifies the table name and the same is later updated
					cmdArgs.add(10, "--file");
					// Placeholder filled per table in dumpTables; keep it at index 11.
					cmdArgs.add(11,"");//Specifies the path and the backup file name
		                
					cmdArgs.add(12, dbProps.getProperty("DBNAME"));//Specifies the Database name
				}
				else{
					if("queries".equals(typeOfBackup)){
						cmdArgs.add(7, "-d");
						cmdArgs.add(8,dbProps.getProperty("DBNAME"));
						cmdArgs.add(9,"-f");
						// psql runs the statements from Queries.txt against the database named
						// above.
						cmdArgs.add(10,apmHome+fs+"Queries.txt");
					}else{
						// For pg_dump, -c adds DROP statements before each object is created, so
						// restoring replaces existing objects.
						cmdArgs.add(7, "-c");
						cmdArgs.add(8, "--verbose");
		                cmdArgs.add(9, "--file");
		                cmdArgs.add(10,dbProps.getProperty("backupFile"));//Specifies the path and the backup file name
		                // All excluded tables are passed as one string built by
		                // getExcludeTableList, placed before the database name.
		                if(excludeTables!=null && !excludeTables.isEmpty()){//Checks if there are any tables to be excluded from taking backup
		                	cmdArgs.add(11, this.getExcludeTableList());
		                	cmdArgs.add(12, dbProps.getProperty("DBNAME"));//Specifies the Database name
		                }
		                else
		                	cmdArgs.add(11, dbProps.getProperty("DBNAME"));//Specifies the Database name
					}
				}
			}
		} catch(Exception e){
			DBlogs.logException(e);
			printLogs("Unable to get the command arguments to execute the backup script. \n Hence terminating backup process",true);
			this.exitMessage="Failed :: Unable to get the database props and command to execute the backup process";
			e.printStackTrace();
		}
		return cmdArgs;
	}
	
	/**
	 * Get the list of tables, which to be excluded from taking backup
	 * @return
	 */
	private String getExcludeTableList(){
		String excludeStr="";
		for(int i=0;i< excludeTables.size();i++){
			// Blank entries are skipped; each remaining name becomes an --exclude-table= option
			// followed by a comma.
			if(!"".equals(excludeTables.get(i).trim()))
				excludeStr +="--exclude-table="+excludeTables.get(i)+",";
		}
		return excludeStr.substring(0, (excludeStr.lastIndexOf(",")-1));
	}
	
	/**
	 * This method checks if there is enough space available in the server to take database backup
	 * @throws DBException
	 */
	private void checkDiskSpace() throws DBException{
		String dbSizeQuery = "";//Query to fetch the size of the database
		ResultSet rs=null;
		long dbSize = -1;
		long indexSize = -1;
		if("pgsql".equals(dbType))
			dbSizeQuery = "select table_schema as schema_name, ((pg_database_size(current_database())) / (1024 * 1024)) as total_database_size, "
					+"((sum(pg_indexes_size(table_name))) / (1024 * 1024)) as index_size "
					+"from information_schema.tables "
					+"where table_schema=current_schema()  "
					+"group by schema_name";
	
	    try{
			rs =dbConn.executeQueryStmt(dbSizeQuery);
			if(rs.next()){
				dbSize = rs.getLong("total_database_size");
				indexSize =  rs.getLong("index_size");
			}
			// Stored as "-1" when the query returns no row; later size checks and the
			// backupType.txt details read this value.
			dbProps.setProperty("dbSize", String.valueOf(dbSize));
			dbProps.setProperty("indexSize", String.valueOf(indexSize));
			
			File f = new File(apmHome);
			// Usable bytes divided by 1,000,000 gives roughly MB to compare with dbSize. For
			// example, 50,000,000,000 bytes gives 50000.
			long diskSize = f.getUsableSpace()/1000000;
			if(diskSize< dbSize)
				throw new DBException("Size of the database is larger than the Disk free Space available \n Increase the disk size before taking backup \n Available Disk Space : "+diskSize+"\n Database Size : "+dbSize);
		
		}catch(DBException dbe){
			throw dbe;
		}catch(Exception ex){
			this.printLogs("Exception occur in getting the database size. Hence proceeding with the database backup : "+ex.getMessage(), false);
		}
		finally{
			CustomDBConnectionUtil.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Method to print logs into a file and STDOUT
	 * @param logMsg
	 */
	private void printLogs(String logMsg, boolean inBoth){
		try{
			if(inBoth && this.isCommandPrompt)
				StartUtil.printStr(logMsg);
			
			if(!"mssql".equals(dbType))
				DBlogs.log(logMsg);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Prints the command which can be used by user to take full database backup
	 */
	private void printCommandToTakeDBBackup(){
		try{
			String backupCommand="";
			if("pgsql".equals(dbType)){
				// This command is only written to the log for manual use; the backup itself runs
				// from the argument list built in getArgumentsList.
				backupCommand = dbProps.getProperty("exePath")+" -h "+dbProps.getProperty("HOST")+" -U "+ dbProps.getProperty("user")+" -p "+ dbProps.getProperty("PORT")+" -v "+ dbProps.getProperty("DBNAME")+" -f "+apmHome+fs+"backup"+fs+"DataBase_backup.sql";
			}else{
				backupCommand = "Query to take the database backup in MSSQL Server : BACKUP DATABASE "+dbProps.getProperty("DBNAME")+" TO DISK='"+apmHome+fs+"backup"+fs+"DataBase_backup.bak'";
			}
			printLogs("Commmand to take full database backup : "+backupCommand,false);
		}catch(Exception ex){
			printLogs("Exception occur on printing command to take database backup : "+ex.getMessage(),false);
			ex.printStackTrace();
		}
	}
}
