/*
 * Backs up the application's database and configuration files. It reads the backup type and dump
 * mode from the arguments, reads the server type, and connects to the database, starting it if
 * needed. It then runs a whole-database dump, per-table dumps on a thread pool, a psql run of a
 * query file, or an MSSQL BACKUP DATABASE statement. Instance fields carry state between the
 * steps, and exitMessage being non-empty marks failure. initialiseLogAndFolderNames runs before
 * getDBConection, and both run before getArgumentsList, which reads exePath, dbHome and backupFile
 * from dbProps.
 */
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

public class BackupData implements DBProcess {

	/**
	 * Connection parameters read from the database (HOST, PORT, user, DBNAME and others), plus
	 * keys this class adds later: exePath, dbHome, backupFile, dbSize and indexSize.
	 */
	private Properties dbProps = null;
	/**
	 * Set from am.dbserver.type, then overwritten by the connection's own type in getDBConection;
	 * the values compared are "pgsql", "mysql" and "mssql".
	 */
	private String dbType = "";
	private CustomDBConnectionUtil dbConn = null;
	/**
	 * One of the names accepted by inputValidation; "all" stays in place when no argument is
	 * given.
	 */
	private String typeOfBackup = "all";
	/**
	 * True when the database accepted a connection before this run started it; when false, this
	 * run started it and the finally block of initProcess stops it again.
	 */
	private boolean isOnlineBackup = false;
	/**
	 * When true, database start, stop and pg_dump paths are taken two directories above apmHome.
	 */
	private boolean isPlugin = false;
	/**
	 * Set only by main; it turns on console output in printLogs and enables both automatic
	 * switches to per-table dumps.
	 */
	private boolean isCommandPrompt = false;
	/**
	 * "dumpDB" for one dump of the whole database, or "tables" for one dump file per table.
	 */
	private String dumpType = "dumpDB";
	private String exitMessage = "";
	private String backupFolderName = "";
	private String zipFileName = "";
	/**
	 * Names of tables whose dump exited non-zero; created fresh by each initTableBackup call and
	 * appended to from worker threads under its own lock.
	 */
	public ArrayList<String> failedTables = null;
	public CustomDBUtil dbputil = new CustomDBUtil();
	private String fs = File.separator;
	/**
	 * Read once from the webnms.rootdir property; main ends with exit status 1 when it is unset.
	 */
	private static String apmHome = System.getProperty("webnms.rootdir");
	private static String queriesFilePath = System.getProperty("webnms.rootdir")+File.separator+"Queries.txt";
	private static String specificFilePath = System.getProperty("webnms.rootdir")+File.separator+"Tables.txt";
	/**
	 * Static flag cleared when the log file cannot be created, so the DBException handler in
	 * initProcess does not try to log.
	 */
	private static boolean isLogCreated = true;

	/**
	 * Command-line entry point: the exit status is 0 only when validation passes and exitMessage
	 * stays empty after the run, otherwise 1.
	 */
	public static void main(String[] args) {
		BackupData bd = new BackupData();
		bd.isCommandPrompt = true;
		int exitStatus = 1;

		if (apmHome != null) {
			if (bd.inputValidation(args)) {
				bd.initProcess(args);
				exitStatus = "EXECUTED".equals(bd.getBackupStatus()) ? 0 : 1;
			}
		} else {
			StartUtil.printStr(
					"AppManager Home path is not set properly. Hence terminating Backup process");
		}

		System.exit(exitStatus);
	}

	public boolean inputValidation(String[] args) {
		try {
			List<String> inputs = Arrays.asList("database", "confiles",
					"all", "specific", "reports",
					"configtables", "exclude-reports", "exclude-raw", "queries");

			// No argument, or a blank first one, keeps the defaults, typeOfBackup "all" and
			// dumpType "dumpDB".
			if (args.length <= 0 || "".equals(args[0].trim())) {
				StartUtil.printStr("Going to take the complete database backup.");
				return true;
			}

			// The first two characters are dropped and the rest lower-cased, so "--Reports"
			// becomes "reports"; the result must be in the list above or validation fails.
			this.typeOfBackup = args[0].substring(2).trim().toLowerCase();
			if (inputs.contains(this.typeOfBackup)) {
				// The specific and queries types need their input file, Tables.txt or Queries.txt
				// under apmHome, to exist before anything else runs.
				if ("specific".equals(this.typeOfBackup)) {
					File f = new File(specificFilePath);
					if (!f.exists()) {
						StartUtil.printStr("Tables list to take backup is not menitoned in " + f.getCanonicalPath()
								+ " file");
						return false;
					}
				}else if ("queries".equals(this.typeOfBackup)) {
					File f = new File(queriesFilePath);
					if (!f.exists()) {
						StartUtil.printStr("Queries to execute is not menitoned in " + f.getCanonicalPath()
								+ " file");
						return false;
					}
				}

				// A second argument picks the dump mode: -db or --dumpDB, and -t or --tables,
				// ignoring case; any other value leaves dumpType as it was.
				if (args.length >= 2 && args[1] != null && !"".equals(args[1].trim())) {
					if ("-db".equalsIgnoreCase(args[1].trim()) || "--dumpDB".equalsIgnoreCase(args[1].trim())) {
						this.dumpType = "dumpDB";

					} else if ("-t".equalsIgnoreCase(args[1].trim()) || "--tables".equalsIgnoreCase(args[1].trim())) {
						this.dumpType = "tables";
					}

					// Only confiles, all and database keep the chosen mode; every other type,
					// queries included, is forced to per-table dumps. Example: "--reports -db"
					// ends with dumpType "tables".
					if (!"confiles".equals(this.typeOfBackup)
							&& !"all".equals(this.typeOfBackup)
							&& !"database".equals(this.typeOfBackup)) {
						this.dumpType = "tables";
					}

					return true;
				}

				// Without a second argument the default is a full dump, which confiles, all,
				// database and queries keep; the remaining types switch to "tables".
				this.dumpType = "dumpDB";
				if (!"confiles".equals(this.typeOfBackup) && !"all".equals(this.typeOfBackup)
						&& !"database".equals(this.typeOfBackup) && !"queries".equals(this.typeOfBackup)) {
					this.dumpType = "tables";
				}

				return true;
			}

			StartUtil.printStr("Invalid argument is given to take the backup. Hence terminating backup process.");
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		return false;
	}

	/**
	 * Runs one backup and records the outcome in exitMessage instead of throwing: DBException
	 * messages and other exceptions both end up there. Callers read the result through
	 * getBackupStatus or getExitMessage.
	 */
	@Override
	public void initProcess(String[] args) {

		ArrayList<String> tablesList = null;
		boolean backupSuccess = false;

		try {

			// Callers other than main pass the type without a "--" prefix in args[0] and the dump
			// mode in args[1]; args[1] must be present unless the type is confiles.
			if (!this.isCommandPrompt && args != null && args.length > 0 && !"".equals(args[0])) {
				this.typeOfBackup = args[0].trim().toLowerCase();

				if (!"confiles".equals(this.typeOfBackup)) {
					// The dump types are compared as "dumpDB" and "tables" below.
					this.dumpType = "dumpdb".equalsIgnoreCase(args[1].trim()) ? "dumpDB" : args[1].trim().toLowerCase();
				}
			}

			// Configuration-only backups skip the database entirely, with no connection, log file
			// or dump folder: just a zip named from the getFileNameExtension result for apmHome's
			// parent.
			if ("confiles".equalsIgnoreCase(this.typeOfBackup)) {

				boolean dirCreated = this.dbputil.createDirectory(apmHome + this.fs + "backup");
				if (dirCreated) {
					this.zipFileName = "APM_backupzip_confiles_all_"
							+ this.dbputil.getFileNameExtension(apmHome + this.fs + ".." + this.fs);
					zipBackupData(false);
				} else {
					StartUtil.printStr("Unable to create the backup folder under " + apmHome
							+ ", Create backup folder and then execute backup script.");
				}
				return;
			}

			// Sets dbType from the server properties, builds the folder, zip and log names and
			// enables the logger; for mssql it returns before creating any of them.
			initialiseLogAndFolderNames();

			// For MSSQL the backup is a server-side BACKUP DATABASE statement, so the type and
			// dump arguments are ignored and nothing is zipped.
			if ("mssql".equals(this.dbType)) {
				printLogs(
						"Only Complete database backup is supported in MSSQL backend. Database backup file stored in Backup directory of MSSQL database server installed directory",
						true);
				dumpDatabaseMssql();
				return;
			}

			// getDBConection may start the database and throws DBException when it cannot; because
			// of the short-circuit it runs only for pgsql and mysql.
			if (("pgsql".equals(this.dbType) || "mysql".equals(this.dbType)) && getDBConection()) {

				// Query files run only for pgsql; for mysql the queries type falls through to the
				// dump steps below.
				if ("queries".equalsIgnoreCase(this.typeOfBackup) && "pgsql".equals(this.dbType)) {
					executeQueriesFile();
					return;
				}

				ArrayList<String> commandArgs = null;
				printCommandToTakeDBBackup();
				// Size threshold in MB, compared with the dbSize that checkDiskSpace stores in MB.
				// The databaseSize property is multiplied by 1000, so databaseSize=30 gives 30000.
				int maxDBSizeToDumpDB = 20000;
				// Must run before the size check below because it stores dbSize in dbProps; it
				// throws DBException when free disk space is below the database size.
				checkDiskSpace();

				try {
					if (System.getProperty("databaseSize") != null) {
						maxDBSizeToDumpDB = Integer.parseInt(System.getProperty("databaseSize")) * 1000;
					}
				} catch (Exception e) {
					printLogs(
							"Invalid value set for the max database size in system properties. So proceeding with the default value of 20 GB as max database size for full database backup",
							false);
				}

				// A command-line run against a database it had to start switches to per-table
				// dumps when the database is larger than the threshold, e.g. dbSize 25000 against
				// the default 20000.
				if (this.isCommandPrompt && "dumpDB".equals(this.dumpType) && !this.isOnlineBackup
						&& this.dbProps.containsKey("dbSize")
						&& Integer.parseInt(this.dbProps.getProperty("dbSize")) > maxDBSizeToDumpDB) {
					printLogs("Database Size to take backup is larger than " + maxDBSizeToDumpDB
							+ "GB. So proceeding with individual table backup process", true);
					// The folder, zip and log names were built before this point and keep "dumpDB"
					// in them.
					this.dumpType = "tables";
				}

				// Per-table runs list their tables with getQuery; the specific type reads the
				// names from Tables.txt instead.
				if ("tables".equals(this.dumpType) && !"specific".equals(this.typeOfBackup)) {
					String query = getQuery();
					tablesList = this.dbputil.getTablesList(this.dbConn, query);
					printLogs("Backup Data : Query to get the tables list : " + query + " \nNumber of Tables : "
							+ tablesList.size(), false);
				} else if ("specific".equals(this.typeOfBackup)) {

					tablesList = this.dbputil.getTablesFromTextFile(specificFilePath);
				}

				if ("tables".equals(this.dumpType)) {
					// An empty list sets exitMessage and returns before any dump, so nothing is
					// zipped; the finally block still stops a database this run started.
					if (tablesList.isEmpty()) {
						printLogs(
								"List of tables to take backup is empty. \n Hence terminating backup process",
								true);
						this.exitMessage = "Failed :: Unable to fetch the tables list to take the backup";
						return;
					}

					commandArgs = getArgumentsList();
				} else {
					// The full dump goes to backup/<folder>/<folder>.sql under apmHome. It is
					// stored in dbProps because getArgumentsList(true) and the failure cleanup in
					// dumpDatabase read it from there.
					String backupFile = apmHome + this.fs + "backup" + this.fs + this.backupFolderName + this.fs
							+ this.backupFolderName + ".sql";
					this.dbProps.setProperty("backupFile", backupFile);
					commandArgs = getArgumentsList(true);
				}

				// getArgumentsList returns a partly built list when it fails, so more than two
				// entries are required before anything is executed.
				if (commandArgs != null && !commandArgs.isEmpty() && commandArgs.size() > 2) {
					printLogs("Type of Data : " + this.typeOfBackup + "\nBackup Type : " + this.dumpType, true);
					backupSuccess = initiateDatabaseBackup(tablesList, commandArgs);
				} else {
					printLogs(
							"Unable to get the command to exeucte the backup process. \n Henace terminating data backup",
							true);
				}

				// For "all" the configuration files are zipped even when the data backup failed;
				// the data folder is added only on success.
				if (backupSuccess || "confiles".equalsIgnoreCase(this.typeOfBackup)
						|| "all".equalsIgnoreCase(this.typeOfBackup)) {
					zipBackupData(backupSuccess);
				}

			} else {
				printLogs("Unable to make connection with the database. Hence terminating backup process.", true);
				this.exitMessage = "Failed :: Unable to make connection with the database";
			}
		} catch (DBException e) {

			// Logging is skipped when enabling the logger itself was what failed.
			if (isLogCreated) {
				printLogs(e.getExitMessage(), true);
			}
			this.exitMessage = e.getExitMessage();

		} catch (Exception ex) {
			ex.printStackTrace();
			this.exitMessage = "Failed :: Exception occur in backup process " + ex.getMessage();
		} finally {

			// Runs whenever a connected dbConn exists, including after errors. The database is
			// stopped only when isOnlineBackup is false, which leaves it as it was before the run;
			// a plugin install stops it from two directories above apmHome.
			if (this.dbConn != null && this.dbConn.getConnectionStatus()) {

				if (!this.isOnlineBackup) {
					boolean isStopped = false;
					printLogs("Stopping database Server .......", true);
					if (this.isPlugin) {
						isStopped = this.dbConn.stopDB(apmHome + this.fs + ".." + this.fs + "..", true);
					} else {
						isStopped = this.dbConn.stopDB(apmHome, false);
					}

					if (isStopped) {
						printLogs("Database Stopped.", true);
					}

				}

				this.dbConn.closeConnection();
			}

		}
	}

	/**
	 * To get the Status of DB Backup
	 */
	public String getBackupStatus() {
		// Failed table dumps only go to failedTables, so a per-table run with some failed tables
		// still reports "EXECUTED".
		if (!"".equals(exitMessage)) {
			return "FAILED";
		} else {
			return "EXECUTED";
		}
	}

	/**
	 * Runs Queries.txt through psql with the -d and -f arguments built by getArgumentsList(true).
	 * The queryTimeout property overrides the default of 120, exit code 0 counts as success, and
	 * the command's error stream is printed in both cases.
	 */
	private void executeQueriesFile() {

		int queryTimeout = 120;
		
		try {
			ArrayList<String> commandArgs = getArgumentsList(true);
			if (!commandArgs.isEmpty()) {
				
				try {
					if (System.getProperty("queryTimeout") != null) {
						queryTimeout = Integer.parseInt(System.getProperty("queryTimeout"));
					}
				} catch (Exception e) {
					printLogs(
							"Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout",
							false);
				}
				
				Properties returnProps = new Properties();
				returnProps = this.dbConn.executeCommand("QueryExecution",queryTimeout,commandArgs, "errorstream", true);
				// A missing exitCode property counts as a failure, the same as a non-zero code.
				if (returnProps.getProperty("exitCode") != null
						&& Integer.parseInt(returnProps.getProperty("exitCode")) == 0) {
					StartUtil.printStr("Queries Executed successfully.");
					StartUtil.printStr(returnProps.getProperty("errorStream"));
				} else {
					StartUtil.printStr("Queries failed to execute with exit code as "
							+ returnProps.getProperty("exitCode"));
					this.exitMessage = "Failed :: Queries failed to execute with exit code as "
							+ returnProps.getProperty("exitCode");
					StartUtil.printStr("Error Message is \n " + returnProps.getProperty("errorStream"));
				}
			}

		} catch (Exception e) {
			StartUtil.printStr("Exception occur in executing queries in file " + queriesFilePath);
			e.printStackTrace();
		}
	}

	/**
	 * Writes one zip under apmHome/backup. It holds the configuration files listed in
	 * conf/backup.txt for the confiles and all types and, when backupSuccess is true, a generated
	 * backupType.txt plus the whole dump folder. Errors are printed but not recorded in
	 * exitMessage, so a zip failure does not change getBackupStatus.
	 */
	private void zipBackupData(boolean backupSuccess) {

		ZipOutputStream outzip = null;
		boolean zipFolderCreated = false;
		try {

			try {
				File backupFolder = new File(apmHome + this.fs + "backup" + this.fs + this.zipFileName);
				// zipFolderCreated becomes false only if mkdir throws; a false return, for
				// instance when the folder already exists, still leads to the nested path
				// backup/<zip>/<zip>.zip.
				backupFolder.mkdir();
				zipFolderCreated = true;
			} catch (Exception e) {
				StartUtil.printStr("BackupData :: Failed to create the zip folder " + this.zipFileName + " under "
						+ apmHome + this.fs + "backup directory with exception " + e.getMessage());
				e.printStackTrace();
			}

			if (zipFolderCreated) {
				outzip = new ZipOutputStream(new FileOutputStream(apmHome + this.fs + "backup" + this.fs
						+ this.zipFileName + this.fs + this.zipFileName + ".zip"));
			} else {
				outzip = new ZipOutputStream(
						new FileOutputStream(apmHome + this.fs + "backup" + this.fs + this.zipFileName + ".zip"));
			}

			if ("confiles".equals(this.typeOfBackup)
					|| "all".equals(this.typeOfBackup)) {
				BufferedReader in = new BufferedReader(
						new FileReader(apmHome + this.fs + "conf" + this.fs + "backup.txt"));
				try {
					StartUtil.printStr("Zipping the Configuration Files of Applications Manager");
					String str = null;

					// Each line of backup.txt is a path relative to apmHome's parent, handed to
					// zipFileorFolder; an exception on one line ends the loop and skips the
					// remaining lines.
					while ((str = in.readLine()) != null) {
						String path = str.trim();
						this.dbputil.zipFileorFolder(outzip, path, false, apmHome + this.fs + ".." + this.fs);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
					}
				}
			}

			// Zipping the backup folder
			if (backupSuccess && !"confiles".equals(this.typeOfBackup)) {

				printLogs("Zipping the data backup folder --> " + this.backupFolderName, true);

				// One key per line, for example Type=all, dumpData=dumpDB, DBSize(MB) taken from
				// dbSize, BackupFolder with the folder name, and ServerType from am.server.type.
				StringBuffer contentToWrite = new StringBuffer();
				contentToWrite = contentToWrite
						.append("Type=" + this.typeOfBackup + "\n" + "dumpData=" + this.dumpType + "\n" + "DBSize(MB)="
								+ this.dbProps.getProperty("dbSize") + "\n" + "BackupFolder=" + this.backupFolderName
								+ "\n" + "ServerType=" + this.dbputil.loadPropertyFile(apmHome + this.fs + ".." + this.fs + "conf" + this.fs + "AMServer.properties").getProperty("am.server.type"));

				// backupType.txt records the type, dump mode, size, folder name and server type (the restore
				// takes only a backup of the same server type), and is zipped
				// next to the data. The Backup_Details folder is removed again in the finally
				// block.
				this.dbputil.createDirectory(apmHome + this.fs + "backup" + this.fs + "Backup_Details");
				this.dbputil.writeContentToFile(contentToWrite,
						apmHome + this.fs + "backup" + this.fs + "Backup_Details" + this.fs + "backupType.txt");
				// Entries are named relative to apmHome's parent with a fixed "working" directory,
				// so these paths point at apmHome/backup only when apmHome's own directory is
				// called working.
				this.dbputil.zipFileorFolder(outzip, "working" + this.fs + "backup" + this.fs + "Backup_Details", true,
						apmHome + this.fs + ".." + this.fs);

				File backupFile = new File(apmHome + this.fs + "backup" + this.fs + this.backupFolderName);
				this.dbputil.zipFileorFolder(outzip, "working" + this.fs + "backup" + this.fs + this.backupFolderName, true,
						apmHome + this.fs + ".." + this.fs);
			}
			StartUtil.printStr("Backup data zipped in " + apmHome + this.fs + "backup" + this.fs + zipFileName + this.fs
					+ this.zipFileName + ".zip");

		} catch (Exception e) {
			StartUtil.printStr("Exception occur in zipping the backup data " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (outzip != null) {
					outzip.close();
				}

				// Also runs for configuration-only zips, where the Backup_Details folder was never
				// created.
				this.dbputil.deleteFileorFolder(apmHome + this.fs + "backup" + this.fs + "Backup_Details");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the catalog query that lists tables for per-table dumps, chosen by dbType and
	 * typeOfBackup; any other dbType gives an empty string.
	 */
	private String getQuery() {
		String query = "";

		LocalDate currentDate = LocalDate.now();
		// Two-digit current year: 2025 gives 25, so the exclude-raw and configtables filters drop
		// names ending in JAN25 through DEC25, while names ending in an earlier year such as DEC24
		// are still listed.
		int year = currentDate.getYear() % 100;

		if ("pgsql".equals(this.dbType)) {
			if ("reports".equals(this.typeOfBackup)) {
				// reltuples is a planner estimate, so these filters keep only tables whose
				// statistics show rows; the reports type keeps names ending in MINMAXAVGDATA.
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) like '%MINMAXAVGDATA'";
			} else if ("exclude-reports".equals(this.typeOfBackup)) {
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) not like '%MINMAXAVGDATA' and upper(relname) not in ('AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA','AM_HEALTH_ALERTDATA')";
			} else if ("exclude-raw".equals(this.typeOfBackup)) {
				query = "SELECT relname FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 "
						+ "and upper(relname) not like '%JAN"+year+"' and upper(relname) not like '%FEB"+year+"' and "
						+ "upper(relname) not like '%MAR"+year+"' and upper(relname) not like '%APR"+year+"' and "
						+ "upper(relname) not like '%MAY"+year+"' and upper(relname) not like '%JUN"+year+"' and "
						+ "upper(relname) not like '%JUL"+year+"' and upper(relname) not like '%AUG"+year+"' and "
						+ "upper(relname) not like '%SEP"+year+"' and upper(relname) not like '%OCT"+year+"' and "
						+ "upper(relname) not like '%NOV"+year+"' and upper(relname) not like '%DEC"+year+"'";
			} else if ("configtables".equals(this.typeOfBackup)) {
				// configtables applies the month filter, drops three named history tables, and
				// drops every table named in AM_DataCleanupInfo's tablename column, comparing in
				// upper case.
				query = "SELECT relname FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 "
						+ "and upper(relname) not like '%JAN"+year+"' and upper(relname) not like '%FEB"+year+"' and "
						+ "upper(relname) not like '%MAR"+year+"' and upper(relname) not like '%APR"+year+"' and "
						+ "upper(relname) not like '%MAY"+year+"' and upper(relname) not like '%JUN"+year+"' and "
						+ "upper(relname) not like '%JUL"+year+"' and upper(relname) not like '%AUG"+year+"' and "
						+ "upper(relname) not like '%SEP"+year+"' and upper(relname) not like '%OCT"+year+"' and "
						+ "upper(relname) not like '%NOV"+year+"' and upper(relname) not like '%DEC"+year+"'"
						+ " and upper(relname) not in ('AM_HEALTH_ALERTDATA','AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA')"
						+ " and upper(relname) not in (select distinct(upper(tablename)) from AM_DataCleanupInfo)";
			} else {
				// All other types, such as all, database, specific and queries, list every table
				// in the public schema, including empty ones.
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public'";
			}
		} else if ("mysql".equals(this.dbType)) {
			if ("reports".equals(this.typeOfBackup)) {
				// TABLE_ROWS is also an estimate for InnoDB tables; TABLE_SCHEMA=DATABASE() limits
				// the list to the connected database.
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 AND UPPER(TABLE_NAME) LIKE '%MINMAXAVGDATA'";
			} else if ("exclude-reports".equals(this.typeOfBackup)) {
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 AND UPPER(TABLE_NAME) NOT LIKE '%MINMAXAVGDATA' AND  UPPER(TABLE_NAME) NOT IN ('AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA','AM_HEALTH_ALERTDATA')";
			} else if ("exclude-raw".equals(this.typeOfBackup)) {
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 and upper(TABLE_NAME) NOT LIKE '%JAN"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%FEB"+year+"' and upper(TABLE_NAME) NOT LIKE '%MAR"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%APR"+year+"' and upper(TABLE_NAME) NOT LIKE '%MAY"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%JUN"+year+"' and upper(TABLE_NAME) NOT LIKE '%JUL"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%AUG"+year+"' and upper(TABLE_NAME) NOT LIKE '%SEP"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%OCT"+year+"' and upper(TABLE_NAME) NOT LIKE '%NOV"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%DEC"+year+"'";
			} else if ("configtables".equals(this.typeOfBackup)) {
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 and upper(TABLE_NAME) NOT LIKE '%JAN"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%FEB"+year+"' and upper(TABLE_NAME) NOT LIKE '%MAR"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%APR"+year+"' and upper(TABLE_NAME) NOT LIKE '%MAY"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%JUN"+year+"' and upper(TABLE_NAME) NOT LIKE '%JUL"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%AUG"+year+"' and upper(TABLE_NAME) NOT LIKE '%SEP"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%OCT"+year+"' and upper(TABLE_NAME) NOT LIKE '%NOV"+year+"' and "
						+ "upper(TABLE_NAME) NOT LIKE '%DEC"+year+"' "
						+ "AND UPPER(TABLE_NAME) NOT IN ('AM_HEALTH_ALERTDATA','AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA') and UPPER(TABLE_NAME) NOT IN (SELECT distinct(upper(tablename)) FROM AM_DataCleanupInfo)";
			} else {
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE()";
			}
		}

		return query;
	}

	/**
	 * Reads AMServer.properties from the conf folder of apmHome's parent, creates apmHome/backup,
	 * builds the folder, zip and log names, enables the logger and creates the dump folder.
	 * Failures are thrown as DBException so initProcess records them in exitMessage.
	 */
	public void initialiseLogAndFolderNames() throws DBException, Exception {

		Properties serverProps = this.dbputil
				.loadPropertyFile(apmHome + this.fs + ".." + this.fs + "conf" + this.fs + "AMServer.properties");
		if (serverProps != null && !serverProps.isEmpty()) {
			this.dbType = serverProps.getProperty("am.dbserver.type");
			this.isPlugin = serverProps.getProperty("am.edition.type") != null
					&& "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type"));
		} else if (apmHome.toLowerCase().indexOf("opmanager") > 0) {
			this.isPlugin = true;
		}

		// mssql writes its backup on the database server, so no local folder or log is prepared.
		if ("mssql".equals(this.dbType)) {
			return;
		}

		boolean dirCreated = this.dbputil.createDirectory(apmHome + this.fs + "backup");
		if (!dirCreated) {
			throw new DBException("Exception occur in creating backup Directory at " + apmHome + this.fs + "backup");
		}

		String filePath = this.dbputil.getFileNameExtension(apmHome + this.fs + ".." + this.fs);
		// Names embed the type and dump mode: typeOfBackup "reports" with dumpType "tables" gives
		// AM_backup_reports_tables followed by the getFileNameExtension result, and the zip and
		// log names follow the same pattern.
		this.backupFolderName = "AM_backup_" + this.typeOfBackup + "_" + this.dumpType + filePath;
		this.zipFileName = "APM_backupzip_" + this.typeOfBackup + "_" + this.dumpType + filePath;

		try {
			String logFileName = "backup_log_" + this.typeOfBackup + "_" + this.dumpType + filePath;
			DBlogs.enableLogger(this.typeOfBackup,
					apmHome + this.fs + ".." + this.fs + "backupLogs" + this.fs + logFileName, logFileName);
		} catch (Exception e) {
			// The flag is static, so it stays false for later instances in the same JVM.
			isLogCreated = false;
			throw new DBException("Failed :: Unable to create log files in "
					+ apmHome.substring(0, apmHome.indexOf("working") - 1) + " directory --> " + e.getMessage());
		}

		DBlogs.log("AppHome \t   : " + apmHome);
		DBlogs.log("Database Type  : " + serverProps.getProperty("am.dbserver.type"));
		DBlogs.log("Database Port  : "
				+ (serverProps.getProperty("am.db.port") != null ? serverProps.getProperty("am.db.port") : ""));
		DBlogs.log("Server Type    : "
				+ ((serverProps.getProperty("am.server.type") != null
						&& !"N.A".equals(serverProps.getProperty("am.server.type")))
								? serverProps.getProperty("am.server.type")
								: "APM"));
		DBlogs.log("isPlugin \t   : " + this.isPlugin);

		// The queries type writes no dump files, so no dump folder is created for it.
		if(!"queries".equals(this.typeOfBackup)) {
		dirCreated = this.dbputil.createDirectory(apmHome + this.fs + "backup" + this.fs + this.backupFolderName);
		if (!dirCreated) {
			throw new DBException("Failed :: Exception occur in creating backup Directory at " + apmHome + this.fs
					+ "backup" + this.fs + this.backupFolderName);
		}
	}
		printLogs("Check the backup logs in " + DBlogs.getLogFilePath() + " directory", true);
	}

	/**
	 * Connects, loads dbProps, sets dbType, exePath and dbHome, and starts the database when it is
	 * not already reachable. It returns the connection status; empty dbProps or a failed start
	 * throws DBException.
	 */
	public boolean getDBConection() throws Exception, DBException {
		String exePath;

		printLogs("Checking the database connection...", true);
		this.isOnlineBackup = checkForAppManagerDBStatus();
		this.dbProps = this.dbputil.getDBProps(this.dbConn);

		if (this.dbProps.isEmpty()) {
			throw new DBException(
					"Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process.");
		}

		this.dbType = this.dbConn.getDatabaseType();
		// mysqldump is the default and pgsql replaces it with pg_dump, e.g.
		// <apmHome>/mysql/bin/mysqldump or <apmHome>/pgsql/bin/pg_dump, taken from two directories
		// above apmHome for a plugin install.
		String dbHome = "mysql".equals(this.dbType) ? "mysql" + this.fs + "bin" : "pgsql" + this.fs + "bin";
		exePath = apmHome + this.fs + dbHome + this.fs + "mysqldump";

		if ("pgsql".equals(this.dbType)) {
			if (this.isPlugin) {
				exePath = apmHome + this.fs + ".." + this.fs + ".." + this.fs + dbHome + this.fs + "pg_dump";
			} else {
				exePath = apmHome + this.fs + dbHome + this.fs + "pg_dump";
			}
		}
		// dbHome is used later for the mysql socket path, and exePath becomes element 0 of the
		// command.
		this.dbProps.setProperty("dbHome", dbHome);
		this.dbProps.setProperty("exePath", exePath);

		if (this.isOnlineBackup) {
			printLogs("Database Status : Running", true);
		} else {

			boolean isDBStarted = false;
			printLogs("Database Status : Stopped \nDatabase is not running. Going to start the database...", true);

			if (this.isPlugin) {
				isDBStarted = this.dbConn.startDB(apmHome + this.fs + ".." + this.fs + "..", true);
			} else {
				isDBStarted = this.dbConn.startDB(apmHome, false);
			}

			if (isDBStarted) {
				printLogs("Database Started Successfully", true);
				// Calling it again assigns dbConn from getInstance anew, so the status returned
				// below comes from the connection made after the start.
				checkForAppManagerDBStatus();
			} else {
				throw new DBException(
						"Database is not running. Unable to Start/make connection with the database. Hence terminating backup process");
			}
		}

		return this.dbConn.getConnectionStatus();
	}

	/**
	 * Assigns dbConn from CustomDBConnectionUtil.getInstance for apmHome/conf on every call and
	 * reports whether that connection is up.
	 */
	public boolean checkForAppManagerDBStatus() {
		boolean isDBRunning = false;
		this.dbConn = CustomDBConnectionUtil.getInstance(apmHome + this.fs + "conf",2);
		if (this.dbConn.getConnectionStatus()) {
			isDBRunning = true;
		}
		return isDBRunning;
	}

	/**
	 * Returns null while the field still holds its initial empty value, that is, before
	 * initialiseLogAndFolderNames sets a name; getZipFileName works the same way.
	 */
	public String getCurrentbackupFolderName() {
		if (this.backupFolderName != "") {
			return this.backupFolderName;
		}
		return null;
	}

	public String getZipFileName() {
		if (this.zipFileName != "") {
			return this.zipFileName;
		}
		return null;
	}

	/**
	 * Null before any per-table run.
	 */
	public ArrayList getFailedTables() {
		return this.failedTables;
	}

	public String getExitMessage() {
		return this.exitMessage;
	}

	/**
	 * Runs the full dump or the per-table dumps for the current dumpType and returns whether the
	 * data folder should be zipped; any exception is logged and gives false.
	 */
	private boolean initiateDatabaseBackup(ArrayList<String> tablesList, ArrayList<String> commandArgs) {
		boolean backupStatus = false;

		try {
			printLogs("Database backup initiated......", true);

			if ("dumpDB".equals(this.dumpType)) {
				backupStatus = dumpDatabase(commandArgs);

				// Falls back to per-table dumps only for command-line runs against a database this
				// run started. The exitMessage from the failed full dump is kept, so
				// getBackupStatus still reports FAILED after the fallback.
				if (this.isCommandPrompt && !this.isOnlineBackup && !backupStatus) {

					printLogs(
							"Complete database backup failed. So trying to take the backup of individual tables in the database",
							true);
					// The zip name and dump type switch to "tables". backupFolderName keeps "dumpDB", so
					// the table files are written into the folder named for the full dump.
					this.zipFileName = this.zipFileName.replace("dumpDB", "tables");
					this.dumpType = "tables";
					// For the types that reach this point, getQuery falls to its last branch and
					// lists every table.
					String query = getQuery();
					tablesList = this.dbputil.getTablesList(this.dbConn, query);

					if (!tablesList.isEmpty()) {
						commandArgs = getArgumentsList();
						// backupStatus becomes true before the tables run, so the folder is zipped
						// even if some table dumps fail; those failures show up only in
						// failedTables.
						backupStatus = true;
						initTableBackup(tablesList, commandArgs);
					} else {
						printLogs(
								"List of tables to take backup is empty. \n Hence terminating backup process",
								true);
						this.exitMessage = "Failed :: Unable to fetch the tables list to take the backup";
					}
				}
			} else if ("tables".equals(this.dumpType)) {
				backupStatus = true;
				initTableBackup(tablesList, commandArgs);
			}
		} catch (Exception e) {
			printLogs("Database Backup :: Exception occur on initiating database backup " + e.getMessage(), true);
		}

		return backupStatus;
	}

	/**
	 * Runs the full-dump command built by getArgumentsList(true) and returns true only for exit
	 * code 0; an exception is printed and gives false.
	 */
	public boolean dumpDatabase(ArrayList<String> commandArgs) {
		
		boolean backupSuccess = false;
		int backupTimeout = 900;

		try {

			Properties returnProps = new Properties();

			try {
				if (System.getProperty("backupTimeout") != null) {
					// The backupTimeout property is capped at 3600, e.g. 5000 becomes 3600; a
					// non-numeric value keeps the default of 900.
					backupTimeout = Integer.parseInt(System.getProperty("backupTimeout"));
					if (backupTimeout > 3600) {
						backupTimeout = 3600;
					}
				}
			} catch (Exception e) {
				printLogs(
						"Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout",
						false);
			}

			returnProps = this.dbConn.executeCommand(this.backupFolderName, backupTimeout,commandArgs, "errorstream",true);

			if (returnProps.getProperty("exitCode") != null
					&& Integer.parseInt(returnProps.getProperty("exitCode")) == 0) {
				printLogs("Database Backup taken Successfully.", true);
				printLogs("Output Message is \n " + returnProps.getProperty("errorStream"), false);
				backupSuccess = true;
			} else {
				printLogs("Database Backup failed with exit status as " + returnProps.getProperty("exitCode"), true);
				printLogs("Error Message is \n " + returnProps.getProperty("errorStream"), false);
				this.exitMessage = "Failed :: Database Backup failed with exit status as "
						+ returnProps.getProperty("exitCode");
				// Removes the partial dump file named by backupFile so a failed dump is not zipped
				// later.
				this.dbputil.deleteFileorFolder(this.dbProps.getProperty("backupFile"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return backupSuccess;
	}

	/**
	 * Issues BACKUP DATABASE over the database connection, so the file is written by the database
	 * server, not locally. The disk path has no directory: it is DBNAME followed by the
	 * getFileNameExtension result and .bak.
	 */
	public void dumpDatabaseMssql() {
		String backupQuery = "";
		try {
			// When no connection can be made, only exitMessage records the failure.
			if (checkForAppManagerDBStatus()) {
				this.isOnlineBackup = true;
				this.dbProps = this.dbputil.getDBProps(this.dbConn);
				// Empty dbProps is only logged; exitMessage stays empty, so getBackupStatus
				// reports EXECUTED.
				if (!this.dbProps.isEmpty()) {
					String filePath = this.dbputil.getFileNameExtension(apmHome + this.fs + ".." + this.fs);
					String dbName = this.dbProps.getProperty("DBNAME");
					String backupFilePath = dbName.concat(filePath);
					backupQuery = "BACKUP DATABASE " + dbName + " To DISK='" + backupFilePath + ".bak'";
					this.dbConn.executeUpdateStmt(backupQuery);
					printLogs("Database backup taken successfully in " + backupFilePath
							+ ".bak file under backup folder of MSSQL installed directory", true);
				} else {
					printLogs(
							"Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process",
							true);
				}
			} else {
				this.exitMessage = "Failed :: Unable to make connection with the database";
			}
		} catch (Exception e) {
			this.exitMessage = "Failed :: Exception occur on taking backup of MSSQL database using query "
					+ backupQuery + ": " + e.getMessage();
			printLogs("Database Backup using query " + backupQuery + " failed with error --> " + e.getMessage(), true);
		}
	}

	/**
	 * Dumps each table with dumpTables on a fixed pool of at most 10 threads and waits for all of
	 * them; exit codes are not collected here, and failures land in failedTables.
	 */
	public void initTableBackup(ArrayList<String> tablesList, ArrayList<String> cmdArgs) {
		this.failedTables = new ArrayList<String>();
		int threadCount = 10;

		if (!tablesList.isEmpty()) {
			printLogs("Number of tables in the database :" + this.dbProps.getProperty("DBNAME") + ": "
					+ tablesList.size(), true);

			try {
				if (System.getProperty("threadcount") != null) {
					// A threadcount above 10 is reduced to 10. It must be positive, because
					// newFixedThreadPool throws IllegalArgumentException for zero or less, which
					// reaches the handler in initiateDatabaseBackup.
					threadCount = Integer.parseInt(System.getProperty("threadcount"));

					if (threadCount > 10) {
						printLogs("Maximum number of thread allowed to take table backup is 10.", true);
						threadCount = 10;
					}
				}
			} catch (Exception e) {
				printLogs(
						"Invalid value set for the threadcount in system properties. So proceeding with the default value of 10 Thread to take table backup",
						false);
			}

			ExecutorService ex = Executors.newFixedThreadPool(threadCount);
			try {
				List<Callable<Integer>> task = new ArrayList<Callable<Integer>>(tablesList.size());
				// Each task converts cmdArgs to its own String array, so the slot writes in
				// dumpTables do not race between threads.
				tablesList.forEach(tablename -> task.add(() -> dumpTables(tablename,
						cmdArgs.stream().toArray(String[]::new)))); 
				// invokeAll returns only after every task has finished; get() then rethrows a
				// task's exception wrapped in ExecutionException.
				List<Future<Integer>> result = ex.invokeAll(task);
				for (Future taskResult : result) {
					taskResult.get();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The pool has not been shut down at this point, so awaitTermination waits the
					// full 10 seconds and returns false, and shutdownNow then ends the idle worker
					// threads.
					if (ex != null && !ex.awaitTermination(10, TimeUnit.SECONDS)) {
						ex.shutdownNow();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ex.shutdownNow();
				}
			}
		}
	}

	/**
	 * Writes the table name and output file into the blank slots that getArgumentsList(false)
	 * left, runs the dump with a timeout of 120 and returns its exit code. It returns -1 when no
	 * result came back or an exception occurred.
	 */
	public int dumpTables(String tableName, String[] tableCommandArgs) {
		int exitCode = -1;
		Properties returnProps = null;
		try {
			
			// Slot layout per database: pgsql puts the table at 9 and the file at 11, mysql on
			// Windows at 7 and 9, and mysql elsewhere at 10 and 12. Example: table AM_X writes to
			// <apmHome>/backup/<folder>/AM_X.sql.
			if ("pgsql".equals(this.dbType)) {
				tableCommandArgs[9] = tableName;
				tableCommandArgs[11] = apmHome + this.fs + "backup" + this.fs + this.backupFolderName + this.fs
						+ tableName + ".sql";
			} else {
				int arraySize = tableCommandArgs.length;
				if (this.dbConn.isWindows()) {
					tableCommandArgs[7] = tableName;
					tableCommandArgs[9] = apmHome + this.fs + "backup" + this.fs + this.backupFolderName + this.fs
							+ tableName + ".sql";
				} else {

					tableCommandArgs[10] = tableName;
					tableCommandArgs[12] = apmHome + this.fs + "backup" + this.fs + this.backupFolderName + this.fs
							+ tableName + ".sql";
				}
			}

			returnProps = this.dbConn.executeCommand("Backup_" + tableName, 120,tableCommandArgs, "errorstream", false, true);
			if (returnProps != null) {
				exitCode = Integer.parseInt(returnProps.getProperty("exitCode"));
			}
			if (exitCode != 0) {
				// Several worker threads can fail at once, so appends to the shared list are
				// synchronized on it.
				synchronized (this.failedTables) {
					this.failedTables.add(tableName);
				}
				printLogs("Skipping table " + tableName + " since it's backup failed with exit code : " + exitCode
						+ " Porps : " + returnProps, true);

				if (returnProps.containsKey("errorStream")) {
					printLogs("Error Message is \n " + returnProps.getProperty("errorStream"), false);
				}
			} else {
				if (this.isCommandPrompt) {
					printLogs("Backup taken for table ---> " + tableName, true);
				} else {
					printLogs("Backup taken for table ---> " + tableName, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return exitCode;
	}

	public ArrayList<String> getArgumentsList() {
		return getArgumentsList(false);
	}

	/**
	 * Builds the process argument list by index. false leaves blank placeholders that dumpTables
	 * overwrites per table; true builds a complete full-dump command or, for queries, a psql call.
	 * On failure the list built so far is returned and exitMessage is set.
	 */
	public ArrayList<String> getArgumentsList(boolean isCompleteDBBackup) {
		ArrayList<String> cmdArgs = new ArrayList<String>();

		try {
			if ("pgsql".equals(this.dbType)) {
				
				if(!"queries".equals(this.typeOfBackup)) {
				// pg_dump from exePath for dumps; the queries type uses psql from
				// apmHome/pgsql/bin.
				cmdArgs.add(0, this.dbProps.getProperty("exePath"));
				}else {
					cmdArgs.add(0, apmHome + this.fs + "pgsql" + this.fs + "bin" + this.fs + "psql");
				}
				
				cmdArgs.add(1, "--host");
				cmdArgs.add(2, this.dbProps.getProperty("HOST"));
				cmdArgs.add(3, "--port");
				cmdArgs.add(4, this.dbProps.getProperty("PORT"));
				cmdArgs.add(5, "--username");
				cmdArgs.add(6, this.dbProps.getProperty("user"));
				
				// Per-table layout: 0 exe, 1 to 6 the host, port and user pairs, 7 --verbose, 8
				// --table, 9 table, 10 --file, 11 file, 12 DBNAME.
				if (!isCompleteDBBackup) {
					cmdArgs.add(7, "--verbose");
					cmdArgs.add(8, "--table");
					cmdArgs.add(9, "");
					cmdArgs.add(10, "--file");
					cmdArgs.add(11, "");
					cmdArgs.add(12, this.dbProps.getProperty("DBNAME"));
				}else if("queries".equals(this.typeOfBackup)){
					cmdArgs.add(7, "-d");
					cmdArgs.add(8, this.dbProps.getProperty("DBNAME"));
					cmdArgs.add(9, "-f");
					cmdArgs.add(10, apmHome+this.fs+"Queries.txt");
				} else {
					// -c makes pg_dump emit commands that drop objects before recreating them, so
					// the dump can be restored over an existing database.
					cmdArgs.add(7, "-c");
					cmdArgs.add(8, "--verbose");
					cmdArgs.add(9, "--file");
					cmdArgs.add(10, this.dbProps.getProperty("backupFile"));
					cmdArgs.add(11, this.dbProps.getProperty("DBNAME"));
				}
			} else {
				cmdArgs.add(0, this.dbProps.getProperty("exePath"));
				// The password goes to mysqldump in an option file that only this user can read,
				// not on its command line, which other users of the machine can list. mysqldump
				// takes that option only as its first one.
				java.nio.file.Path options = java.nio.file.Files.createTempFile("mysqldump", ".cnf");
				options.toFile().deleteOnExit();
				// Backslashes are escaped before quotes so the backslashes added for quotes are
				// not doubled; the password a"b is written as password="a\"b".
				java.nio.file.Files.write(options, ("[client]\npassword=\"" + String.valueOf(this.dbProps.getProperty("password")).replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n").getBytes("UTF-8"));
				cmdArgs.add(1, "--defaults-extra-file=" + options);
				cmdArgs.add(2, "--user");
				cmdArgs.add(3, this.dbProps.getProperty("user"));
				cmdArgs.add(4, "--port");
				cmdArgs.add(5, this.dbProps.getProperty("PORT"));
				cmdArgs.add(6, "--skip-lock-tables");

				// Unix layout: 7 and 8 hold the socket next to the folder above dbHome and 9 holds
				// DBNAME; per-table runs then use 10 for the table, 11 for -r (mysqldump's
				// result-file option) and 12 for the file.
				if (!this.dbConn.isWindows()) {
					cmdArgs.add(7, "--socket");
					cmdArgs.add(8, apmHome + this.fs + this.dbProps.getProperty("dbHome") + this.fs + ".."
							+ this.fs + "/mysql.sock");
					cmdArgs.add(9, this.dbProps.getProperty("DBNAME"));
					if (isCompleteDBBackup) {
						cmdArgs.add(10, "-r");
						cmdArgs.add(11, this.dbProps.getProperty("backupFile"));
					} else {
						cmdArgs.add(10, "");
						cmdArgs.add(11, "-r");
						cmdArgs.add(12, "");
					}
				} else {
					// Under Windows, add(6, ...) inserts the database name before
					// "--skip-lock-tables", and each later add shifts that option one place
					// further right. It ends up last: exe, --defaults-extra-file=..., --user, user,
					// --port, port, DBNAME, table, -r, file, --skip-lock-tables. dumpTables writes
					// the table name into slot 7 and the output file into slot 9.
					cmdArgs.add(6, this.dbProps.getProperty("DBNAME"));
					if (isCompleteDBBackup) {
						cmdArgs.add(7, "-r");
						cmdArgs.add(8, this.dbProps.getProperty("backupFile"));
					} else {
						cmdArgs.add(7, "");
						cmdArgs.add(8, "-r");
						cmdArgs.add(9, "");
					}
				}
			}
		} catch (Exception e) {
			DBlogs.logException(e);
			printLogs("Unable to get the command arguments to execute the backup script. \n "
					+ "Hence terminating backup process", true);
			this.exitMessage = "Failed :: Unable to get the database props and command to execute the backup process";
			e.printStackTrace();
		}
		return cmdArgs;
	}

	/**
	 * Stores the database and index sizes in MB in dbProps and throws DBException when free space
	 * under apmHome is smaller than the database; any other error is logged and the backup goes
	 * on.
	 */
	private void checkDiskSpace() throws DBException {
		String dbSizeQuery = "";
		ResultSet rs = null;
		long dbSize = -1;
		long indexSize = -1;

		if ("pgsql".equals(this.dbType)) {
			// Both sizes are in MB from integer division by 1024*1024. table_name is cast to text:
			// since PostgreSQL 12 its type (a name) has no cast to the regclass pg_indexes_size takes.
			dbSizeQuery = "select table_schema as schema_name, ((pg_database_size(current_database())) / (1024 * 1024)) as total_database_size, ((sum(pg_indexes_size(table_name::text))) / (1024 * 1024)) as index_size from information_schema.tables where table_schema=current_schema()  group by schema_name";
		} else if ("mysql".equals(this.dbType)) {
			dbSizeQuery = "SELECT ((sum(data_length + index_length)) / (1024 * 1024)) AS total_database_size,((sum(index_length)) / (1024 * 1024)) AS index_size FROM information_schema.TABLES WHERE table_schema = DATABASE()";
		}

		try {
			rs = this.dbConn.executeQueryStmt(dbSizeQuery);
			// With no row, both sizes stay -1, which passes the disk check and the later size
			// threshold.
			if (rs.next()) {
				dbSize = rs.getLong("total_database_size");
				indexSize = rs.getLong("index_size");
			}

			this.dbProps.setProperty("dbSize", String.valueOf(dbSize));
			this.dbProps.setProperty("indexSize", String.valueOf(indexSize));

			File f = new File(apmHome);
			// Usable space is divided by 1000000: 50,000,000,000 bytes free gives 50000, which
			// against a dbSize of 48000 lets the backup continue.
			long diskSize = f.getUsableSpace() / 1000000;

			if (diskSize < dbSize) {
				throw new DBException(
						"Size of the database is larger than the Disk free Space available \n Increase the disk size before taking backup \n Available Disk Space : "
								+ diskSize + "\n Database Size : " + dbSize);
			}
		} catch (DBException e) {
			// Rethrown so initProcess records the disk-space message in exitMessage; other
			// exceptions are only logged.
			throw e;
		} catch (Exception e) {
			printLogs("Exception occur in getting the database size. Hence proceeding with the database backup : "
					+ e.getMessage(), false);
		} finally {
			CustomDBConnectionUtil.closeResultSet(rs);
		}

	}

	/**
	 * Writes to the backup log every time and to the console only when inBoth is set on a
	 * command-line run; exceptions are printed, so logging never interrupts the backup.
	 */
	private void printLogs(String logMsg, boolean inBoth) {
		try {

			if (inBoth && this.isCommandPrompt) {
				StartUtil.printStr(logMsg);
			}

			DBlogs.log(logMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs, without running it, a single command line for a manual full dump to
	 * backup/DataBase_backup.sql; for mssql it logs the equivalent BACKUP DATABASE statement.
	 */
	private void printCommandToTakeDBBackup() {
		try {
			String backupCommand = "";

			if ("pgsql".equals(this.dbType)) {
				backupCommand = this.dbProps.getProperty("exePath") + " -h " + this.dbProps.getProperty("HOST")
						+ " -U " + this.dbProps.getProperty("user") + " -p " + this.dbProps.getProperty("PORT")
						+ " -v " + this.dbProps.getProperty("DBNAME") + " -f " + apmHome + this.fs + "backup"
						+ this.fs + "DataBase_backup.sql";

			} else if ("mysql".equals(this.dbType)) {

				if (this.dbConn.isWindows()) {

					backupCommand = this.dbProps.getProperty("exePath") + " --defaults-file=" + apmHome + this.fs
							+ this.dbProps.getProperty("dbHome") + this.fs + ".." + this.fs
							+ "my.ini "
							+ " --skip-lock-tables --quote-names --quick --user=root --port="
							+ this.dbProps.getProperty("PORT") + " " + this.dbProps.getProperty("DBNAME")
							+ "  -r " + apmHome + this.fs + "backup" + this.fs + "DataBase_backup.sql";

				} else {
					backupCommand = this.dbProps.getProperty("exePath") + " --defaults-file=" + apmHome + this.fs
							+ this.dbProps.getProperty("dbHome") + this.fs + ".." + this.fs
							+ "my.ini --skip-lock-tables --quick --socket=" + apmHome + this.fs
							+ this.dbProps.getProperty("dbHome") + this.fs + ".." + this.fs + "/mysql.sock"
							+ "  --quote-names --port=" + this.dbProps.getProperty("PORT")
							+ " --user=root " + this.dbProps.getProperty("DBNAME") + " -r " + apmHome + this.fs
							+ "backup" + this.fs + "DataBase_backup.sql";
				}
			} else {
				backupCommand = "Query to take the database backup in MSSQL Server : BACKUP DATABASE "
						+ this.dbProps.getProperty("DBNAME") + " TO DISK='" + apmHome + this.fs
						+ "backup" + this.fs + "DataBase_backup.bak'";
			}

			printLogs("Commmand to take full database backup : " + backupCommand, false);
		} catch (Exception e) {
			printLogs("Exception occur on printing command to take database backup : " + e.getMessage(), false);
			e.printStackTrace();
		}
	}
}
