/*
 * Backs up the application's database and configuration files, either from the command line
 * through main or from a caller through initProcess. main runs inputValidation, which sets
 * typeOfBackup and dumpType, and then initProcess. initProcess reads the server properties and
 * connects to the database, starting it if it is down. It then checks disk space and runs either
 * one full dump or a parallel per-table dump through the external dump tools, and finally zips the
 * results. MSSQL takes a separate path that issues a BACKUP DATABASE statement. Instance fields
 * carry the state between these calls, and a non-empty exitMessage is what getBackupStatus reports
 * as failure.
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

//Class to take Database Backup

public class BackupData implements DBProcess {
	/**
	 * Connection parameters loaded by getDBProps, to which this class adds dbHome, exePath,
	 * backupFile, dbSize and indexSize for later steps.
	 */
	private Properties dbProps = null;
	/**
	 * First read from AMServer.properties, then overwritten with the type reported by the live
	 * connection in getDBConection; compared against "pgsql", "mysql" and "mssql".
	 */
	private String dbType = "";
	/**
	 * Replaced with a new instance on every checkForAppManagerDBStatus call; the finally block of
	 * initProcess closes it only when its status is connected.
	 */
	private CustomDBConnectionUtil dbConn = null;
	/**
	 * One of the names accepted by inputValidation; the default "all" means database plus
	 * configuration files.
	 */
	private String typeOfBackup = "all";
	/**
	 * True when the database was already running before this run; when false, initProcess stops
	 * the database again at the end, and the command-line fallbacks to per-table dumps apply.
	 */
	private boolean isOnlineBackup = false;
	/**
	 * When true, the database start/stop and pg_dump paths are taken two directories above apmHome
	 * instead of apmHome itself.
	 */
	private boolean isPlugin = false;
	/**
	 * Set only by main; enables console output in printLogs and the size-based and failure-based
	 * switches to per-table backup.
	 */
	private boolean isCommandPrompt = false;
	/**
	 * "dumpDB" runs one full dump into a single file; "tables" runs one dump per table in a thread
	 * pool.
	 */
	private String dumpType = "dumpDB";
	/**
	 * Empty means no failure so far; any text here makes getBackupStatus return FAILED.
	 */
	private String exitMessage = "";
	/**
	 * Built in initialiseLogAndFolderNames; names both the folder under backup and, for full
	 * dumps, the .sql file inside it.
	 */
	private String backupFolderName = "";
	private String zipFileName = "";
	/**
	 * Null until initTableBackup runs; then holds the tables whose dump returned a non-zero exit
	 * code.
	 */
	public ArrayList<String> failedTables = null;
	public CustomDBUtil dbputil = new CustomDBUtil();
	private String fs = File.separator;
	private static String apmHome = System.getProperty("webnms.rootdir");
	/**
	 * Input file for the "queries" type, passed to psql with -f.
	 */
	private static String queriesFilePath = System.getProperty("webnms.rootdir") + File.separator + "Queries.txt";
	/**
	 * Input file for the "specific" type, read by getTablesFromTextFile; inputValidation refuses
	 * that type when it is absent.
	 */
	private static String specificFilePath = System.getProperty("webnms.rootdir") + File.separator + "Tables.txt";
	/**
	 * Cleared when the logger cannot be enabled, so later DBException messages are not sent to the
	 * log.
	 */
	private static boolean isLogCreated = true;
	/**
	 * When non-empty, the zip and an extra copy of the backup folder are placed here instead of
	 * apmHome/backup.
	 */
	private static String backupDir = "";
	/**
	 * When non-null and non-empty, these names are removed from per-table lists and turned into
	 * exclude options for a PostgreSQL full dump.
	 */
	private static ArrayList<String> excludeTables = null;
	/**
	 * Read from AMServer.properties while zipping and written into backupType.txt.
	 */
	private static String serverType = "";

	/**
	 * Command-line entry point; the process exits with status 0 when the backup was executed, else 1.
	 */
	public static void main(String[] args) {
		BackupData bd = new BackupData();
		// Marks this run as interactive, which turns on console messages and the per-table
		// fallbacks inside initProcess.
		bd.isCommandPrompt = true;
		int exitStatus = 1;
		// Every path in this class is built from apmHome, so without the webnms.rootdir property
		// the run stops here with exit status 1.
		if (apmHome != null) {
			if (bd.inputValidation(args)) {
				bd.initProcess(args);
				// The exit status follows exitMessage only; tables listed in failedTables do not
				// change it.
				exitStatus = "EXECUTED".equals(bd.getBackupStatus()) ? 0 : 1;
			}
		} else {
			StartUtil.printStr("AppManager Home path is not set properly. Hence terminating Backup process");
		}
		System.exit(exitStatus);
	}

	/**
	 * Accepts args[0] as "--type", where the first two characters are dropped and the rest is
	 * lowercased, and an optional args[1] choosing the dump type. Returns false only for an
	 * unknown type or a missing input file.
	 */
	public boolean inputValidation(String[] args) {

		try {
			ArrayList<String> inputs = new ArrayList<String>(
					Arrays.asList("database", "confiles", "all", "specific", "reports", "configtables", "exclude-reports", "exclude-raw", "queries"));
			// With no arguments, or a blank first one, the defaults stay in place: type "all" and
			// a full dump.
			if (args.length > 0 && !"".equals(args[0].trim())) {
				
				// For example "--Reports" becomes "reports".
				typeOfBackup = args[0].substring(2).trim().toLowerCase();
				if (inputs.contains(typeOfBackup)) {
					// "specific" and "queries" depend on a text file in the home directory, so a
					// missing file rejects the run before anything is changed on disk.
					if("specific".equals(typeOfBackup)) {
						File f = new File(specificFilePath);
						if(!f.exists()) {
							StartUtil.printStr("Tables list to take backup is not menitoned in "+f.getCanonicalPath()+" file");
							return false;
						}
					} else if("queries".equals(typeOfBackup)) {
						File f = new File(queriesFilePath);
						if(!f.exists()) {
							StartUtil.printStr("Queries to execute is not menitoned in "+f.getCanonicalPath()+" file");
							return false;
						}
					}
					// An unrecognised second argument leaves dumpType at its current value, which
					// defaults to "dumpDB".
					if (args.length >= 2 && args[1] != null && !"".equals(args[1].trim())) {
						if ("-db".equalsIgnoreCase(args[1].trim()) || "--dumpDB".equalsIgnoreCase(args[1].trim())) {
							dumpType = "dumpDB";
						} else if ("-t".equalsIgnoreCase(args[1].trim()) || "--tables".equalsIgnoreCase(args[1].trim())) {
							dumpType = "tables";
						}
						// Only confiles, all and database may keep a full dump; for example
						// "--reports -db" still ends as "tables".
						if (!"confiles".equals(typeOfBackup) && !"all".equals(typeOfBackup) && !"database".equals(typeOfBackup)) {
							dumpType = "tables";
						}
					} else {
						// Without a second argument "queries" also keeps "dumpDB", so "--queries"
						// gives dumpDB while "--queries -db" gives tables.
						dumpType = "dumpDB";
						if (!"confiles".equals(typeOfBackup) && !"all".equals(typeOfBackup) && !"database".equals(typeOfBackup) && !"queries".equals(typeOfBackup)) {
							dumpType = "tables";
						}
					}
				} else {
					StartUtil.printStr("Invalid argument is given to take the backup. Hence terminating backup process.");
					return false;
				}
			} else {
				StartUtil.printStr("Going to take the complete database backup.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 
	 * @param args type of db backup and type of backup table/DB
	 */

	@Override
	public void initProcess(String[] args) {
		// Filled only for per-table runs; a full dump leaves it null.
		ArrayList<String> tablesList = null;
		boolean backupSuccess = false;

		try {
			// Callers other than main pass the type in args[0] already stripped of dashes; args[1]
			// must then hold the dump type for every type except confiles.
			if (!isCommandPrompt && args != null && args.length > 0 && !"".equals(args[0])) {
				typeOfBackup = args[0].trim().toLowerCase();
				if (!"confiles".equals(typeOfBackup)) {
					dumpType = args[1].trim().toLowerCase();
				}
			}

			// Configuration-only backups never touch the database; passing true makes
			// zipBackupData also write a backupType.txt holding only Type and ServerType.
			if ("confiles".equalsIgnoreCase(typeOfBackup)) {

				boolean dirCreated = dbputil.createDirectory(apmHome + fs + "backup");

				if (dirCreated) {
					this.zipFileName = "APM_backupzip_confiles_all" + dbputil.getFileNameExtension(apmHome + fs + ".." + fs);
					zipBackupData(true);
				} else {
					StartUtil.printStr("Unable to create the backup folder under " + apmHome + ", Create backup folder and then execute backup script.");
				}
				return;
			}

			// Must run before the dbType checks, since it loads dbType from AMServer.properties
			// and builds the folder, zip and log names from typeOfBackup and dumpType.
			initialiseLogAndFolderNames();
			// MSSQL ignores typeOfBackup and dumpType, and since its logger is never enabled
			// printLogs writes only to the console.
			if ("mssql".equals(dbType)) {
				printLogs("Only Complete database backup is supported in MSSQL backend. Database backup file stored in Backup directory of MSSQL database server installed directory", true);
				this.dumpDatabaseMssql();
				return;
			}

			// getDBConection is reached only for pgsql or mysql; it sets dbConn, dbProps and
			// isOnlineBackup and may start the database, which the finally block later undoes.
			if (("pgsql".equals(dbType) || "mysql".equals(dbType)) && this.getDBConection()) {
				// The queries file is run only on PostgreSQL; on MySQL the "queries" type
				// continues into the dump path below.
				if ("queries".equalsIgnoreCase(typeOfBackup) && "pgsql".equals(dbType)) {
					executeQueriesFile();
					return;
				}
				ArrayList<String> commandArgs = null;
				String query = null;
				this.printCommandToTakeDBBackup();
				// Limit in MB. The databaseSize property is given in thousands of MB, so "15"
				// becomes 15000.
				int maxDBSizeToDumpDB = 20000;
				// Must run before the size comparison because it stores dbSize (in MB) into
				// dbProps; it also aborts the run when the disk is too small.
				this.checkDiskSpace();
				try {
					if (System.getProperty("databaseSize") != null) {
						maxDBSizeToDumpDB = Integer.parseInt(System.getProperty("databaseSize")) * 1000;
					}
				} catch (Exception e) {
					printLogs("Invalid value set for the max database size in system properties. So proceeding with the default value of 20 GB as max database size for full database backup", false);
				}

				// Example: dbSize 25000 against the default 20000 switches to per-table backup.
				// The folder and zip names were already built with "dumpDB" and keep it. A missing
				// dbSize key, left when the size query fails, skips this switch.
				if (this.isCommandPrompt && "dumpDB".equals(dumpType) && !this.isOnlineBackup && this.dbProps.containsKey("dbSize") && Integer.parseInt(this.dbProps.getProperty("dbSize")) > maxDBSizeToDumpDB) {
					printLogs("Database Size to take backup is larger than " + maxDBSizeToDumpDB + "GB. So proceeding with individual table backup process", true);
					dumpType = "tables";
				}

				// For "specific" the list comes from Tables.txt; for every other per-table type it
				// comes from the catalogue query chosen by getQuery.
				if ("tables".equals(dumpType) && !"specific".equals(typeOfBackup)) {
					query = this.getQuery();

					tablesList = dbputil.getTablesList(dbConn, query);
					printLogs("Backup Data : Query to get the tables list : " + query + " \nNumber of Tables : " + tablesList.size(), false);

				} else if ("specific".equals(typeOfBackup)) {
					tablesList = dbputil.getTablesFromTextFile(specificFilePath);
				}

				// An empty list ends the run here, before any backup folder is created.
				if ("tables".equals(dumpType)) {
					if (tablesList.isEmpty()) {
						printLogs("List of tables to take backup is empty. \n Hence terminating backup process", true);
						exitMessage = "Failed :: Unable to fetch the tables list to take the backup";
						return;
					} else {
						commandArgs = this.getArgumentsList();

					}
				} else {
					// A full dump writes one file, backup/<folder>/<folder>.sql; it is kept in
					// dbProps so getArgumentsList can pass it and dumpDatabase can delete it after
					// a failure.
					String backupFile = apmHome + fs + "backup" + fs + backupFolderName + fs + backupFolderName + ".sql";
					dbProps.setProperty("backupFile", backupFile);
					commandArgs = this.getArgumentsList(true);
				}

				// A list of two or fewer entries means getArgumentsList stopped early on an
				// exception, so the backup is not attempted.
				if (commandArgs != null && !commandArgs.isEmpty() && commandArgs.size() > 2) {

					printLogs("Type of Data : " + typeOfBackup + "\nBackup Type : " + dumpType, true);
					// The queries type needs no output folder.
					if (!"queries".equals(typeOfBackup)) {
						boolean dirCreated = dbputil.createDirectory(apmHome + fs + "backup" + fs + this.backupFolderName);
						// When backupDir is set, only the result of creating the folder there
						// decides whether the run continues.
						if (!"".equals(backupDir)) {
							dirCreated = dbputil.createDirectory(backupDir + fs + this.backupFolderName);
						}
						if (!dirCreated) {
							throw new DBException("Failed :: Exception occur in creating backup Directory at " + dirCreated);
						}
					}
					backupSuccess = this.initiateDatabaseBackup(tablesList, commandArgs);
				} else {
					printLogs("Unable to get the command to exeucte the backup process. \n Henace terminating data backup", true);
				}

				// Zipping the backup data
				if (backupSuccess || "confiles".equalsIgnoreCase(typeOfBackup) || "all".equalsIgnoreCase(typeOfBackup)) {
					this.zipBackupData(backupSuccess);
				}

			} else {
				printLogs("Unable to make connection with the database. Hence terminating backup process.", true);
				exitMessage = "Failed :: Unable to make connection with the database";
			}
		} catch (DBException e) {
			// The logger is used only when initialiseLogAndFolderNames managed to enable it.
			if (isLogCreated) {
				printLogs(e.getExitMessage(), true);
			}
			exitMessage = e.getExitMessage();
		} catch (Exception ex) {
			ex.printStackTrace();
			exitMessage = "Failed :: Exception occur in backup process " + ex.getMessage();
		} finally {
			// The database is stopped only if this run started it (isOnlineBackup false). Plugin
			// installs pass the directory two levels above apmHome.
			if (dbConn != null && dbConn.getConnectionStatus() == true) {
				if (!this.isOnlineBackup && !"mssql".equals(this.dbType)) {
					boolean isStopped = false;
					printLogs("Stopping database Server .......", true);
					if (isPlugin) {
						isStopped = dbConn.stopDB(apmHome + fs + ".." + fs + "..", true);
					} else {
						isStopped = dbConn.stopDB(apmHome, false);
					}
					if (isStopped) {
						printLogs("Database Stopped.", true);
					}
				}
				dbConn.closeConnection();
			}
		}
	}

	/**
	 * To get the Status of DB Backup
	 */
	public String getBackupStatus() {
		// Any non-empty exitMessage gives FAILED; tables that failed individually during a
		// per-table run do not.
		if (!"".equals(exitMessage)) {
			return "FAILED";
		} else {
			return "EXECUTED";
		}
	}

	/**
	 * Runs Queries.txt through psql with the argument list built for the queries type. The wait
	 * defaults to 120 and can be overridden by the queryTimeout property; on success the captured
	 * error stream, which holds psql's messages, is printed.
	 */
	private void executeQueriesFile() {
		int queryTimeout = 120;
		try {
			ArrayList<String> commandArgs = this.getArgumentsList(true);
			if (!commandArgs.isEmpty()) {
				try {
					if (System.getProperty("queryTimeout") != null) {
						queryTimeout = Integer.parseInt(System.getProperty("queryTimeout"));
					}
				} catch (Exception e) {
					printLogs("Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout", false);
				}
				Properties returnProps = new Properties();
				returnProps = dbConn.executeCommand("QueryExecution", queryTimeout, commandArgs, "errorstream", true);
				// A missing exitCode is treated as a failure.
				if (returnProps.getProperty("exitCode") != null && Integer.parseInt(returnProps.getProperty("exitCode")) == 0) {
					StartUtil.printStr("Queries Executed successfully.");
					StartUtil.printStr(returnProps.getProperty("errorStream"));
				} else {
					StartUtil.printStr("Queries failed to execute with exit code as " + returnProps.getProperty("exitCode"));
					exitMessage = "Failed :: Queries failed to execute with exit code as " + returnProps.getProperty("exitCode");
					StartUtil.printStr("Error Message is \n " + returnProps.getProperty("errorStream"));
				}
			}
		} catch (Exception e) {
			StartUtil.printStr("Exception occur in executing queries in file " + queriesFilePath);
			e.printStackTrace();
		}
	}

	// function to create a zip file and zipping the contents of Backup Folder
	private void zipBackupData(boolean backupSuccess) {
		ZipOutputStream outzip = null;
		boolean zipFolderCreated = false;
		String zipfilePath = apmHome + fs + "backup";
		if (!"".equals(backupDir)) {
			zipfilePath = backupDir;
		}

		try {
			try {
				try {
					File backupFolder = new File(zipfilePath + fs + this.zipFileName);
					// The result of mkdir is not checked; zipFolderCreated stays false only when
					// mkdir throws.
					backupFolder.mkdir();
					zipFolderCreated = true;
				} catch (Exception e) {
					StartUtil.printStr("BackupData :: Failed to create the zip folder " + this.zipFileName + " under " + zipfilePath + " directory with exception " + e.getMessage());
					e.printStackTrace();
				}
				if (zipFolderCreated) {
					outzip = new ZipOutputStream(new FileOutputStream(zipfilePath + fs + this.zipFileName + fs + this.zipFileName + ".zip"));
				} else {
					outzip = new ZipOutputStream(new FileOutputStream(zipfilePath + fs + this.zipFileName + ".zip"));
				}
				
				// Zipping the configuration files when option is provided to take all backup or to take configuration backup
				if ("confiles".equals(typeOfBackup) || "all".equals(typeOfBackup)) {
					// conf/backup.txt lists one path per line, relative to the parent of apmHome,
					// and each path is added to the zip as a file or folder.
					BufferedReader in = new BufferedReader(new FileReader(apmHome + fs + "conf" + fs + "backup.txt"));
					try {
						StartUtil.printStr("Zipping the Configuration Files of Applications Manager");
						String str = null;
						while ((str = in.readLine()) != null) {
							String path = str.trim();
							dbputil.zipFileorFolder(outzip, path, false, (apmHome + fs + ".." + fs));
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
				
				// zipping the Backup Folder of DataBase Backup
				if (backupSuccess) {
					Properties serverProps = dbputil.loadPropertyFile(apmHome + fs + ".." + fs + "conf" + fs + "AMServer.properties");
					serverType = serverProps.getProperty("am.server.type");
					StartUtil.printStr("Zipping the data backup folder --> " + this.backupFolderName);
					StringBuffer contentToWrite = new StringBuffer();
					if (!"confiles".equals(typeOfBackup)) {
						// backupType.txt records how the archive was made, for example Type=all,
						// dumpData=dumpDB, DBSize(MB) taken from checkDiskSpace and the build
						// number.
						contentToWrite = contentToWrite.append("Type=" + typeOfBackup + "\ndumpData=" + dumpType + "\nDBSize(MB)=" + dbProps.getProperty("dbSize") + "\nBackupFolder=" + backupFolderName + "\nServerType=" + serverType + "\nBuildNumber=" + dbputil.getBuildNumber());
					} else {
						contentToWrite = contentToWrite.append("Type=" + typeOfBackup + "\nServerType=" + serverType);
					}

					dbputil.createDirectory(zipfilePath + fs + "Backup_Details");
					dbputil.writeContentToFile(contentToWrite, zipfilePath + fs + "Backup_Details" + fs + "backupType.txt");

					// Zip entries are given relative to the parent of apmHome, so
					// "working/backup/..." matches apmHome/backup only when the home directory is
					// named "working".
					dbputil.zipFileorFolder(outzip, "working" + fs + "backup" + fs + "Backup_Details", true, (apmHome + fs + ".." + fs));

					if (!"confiles".equals(typeOfBackup)) {
						dbputil.zipFileorFolder(outzip, "working" + fs + "backup" + fs + this.backupFolderName, true, (apmHome + fs + ".." + fs));
					}

				}

				StartUtil.printStr("Backup data zipped in " + zipfilePath + fs + this.zipFileName + fs + this.zipFileName + ".zip");
			} catch (Exception e) {
				StartUtil.printStr("Exception occur in zipping the backup data " + e.getMessage());
				e.printStackTrace();
			}
		} finally {
			try {
				if (outzip != null) {
					outzip.close();
				}
				// Backup_Details exists only to be packed into the zip, so it is deleted whether
				// zipping succeeded or not.
				dbputil.deleteFileorFolder(zipfilePath + fs + "Backup_Details");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the catalogue query listing the tables for a per-table backup. year holds the last
	 * two digits, so 2024 gives 24. exclude-raw and configtables skip tables whose uppercase names
	 * end in a month abbreviation plus that year, such as "MAR24". Names ending in another year
	 * are still included.
	 */
	private String getQuery() {
		String query = "";
		LocalDate currentDate = LocalDate.now();
		int year = (currentDate.getYear()) % 100;
		if ("pgsql".equals(dbType)) {
			if ("reports".equals(typeOfBackup)) {
				// PostgreSQL filters by reltuples > 0, the planner's row estimate, and only on
				// tables in the public schema.
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) like '%MINMAXAVGDATA'";
			} else if("exclude-reports".equals(typeOfBackup)) {
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) not like '%MINMAXAVGDATA' and upper(relname) not in ('AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA','AM_HEALTH_ALERTDATA')";
            } else if ("exclude-raw".equals(typeOfBackup)) {
				query = "SELECT relname FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) not like '%JAN" + year + "' and upper(relname) not like '%FEB" + year + "' and upper(relname) not like '%MAR" + year + "' and upper(relname) not like '%APR" + year + "' and upper(relname) not like '%MAY" + year + "' and upper(relname) not like '%JUN" + year + "' and upper(relname) not like '%JUL" + year + "' and upper(relname) not like '%AUG" + year + "' and upper(relname) not like '%SEP" + year + "' and upper(relname) not like '%OCT" + year + "' and upper(relname) not like '%NOV" + year + "' and upper(relname) not like '%DEC" + year + "'";
			} else if("configtables".equals(typeOfBackup)) {
				// configtables additionally drops three history tables and every table named in
				// AM_DataCleanupInfo.
				query = "SELECT relname FROM pg_class JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public' and reltuples > 0 and upper(relname) not like '%JAN" + year + "' and upper(relname) not like '%FEB" + year + "' and upper(relname) not like '%MAR" + year + "' and upper(relname) not like '%APR" + year + "' and upper(relname) not like '%MAY" + year + "' and upper(relname) not like '%JUN" + year + "' and upper(relname) not like '%JUL" + year + "' and upper(relname) not like '%AUG" + year + "' and upper(relname) not like '%SEP" + year + "' and upper(relname) not like '%OCT" + year + "' and upper(relname) not like '%NOV" + year + "' and upper(relname) not like '%DEC" + year + "' and upper(relname) not in ('AM_HEALTH_ALERTDATA','AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA') and upper(relname) not in (select distinct(upper(tablename)) from AM_DataCleanupInfo)";
			} else {
				// "all", "database" and any other type list every table in the public schema,
				// including empty ones.
				query = "SELECT relname FROM pg_class  JOIN pg_namespace ON relnamespace = pg_namespace.oid WHERE relkind = 'r' AND pg_namespace.nspname = 'public'";
			}
		} else if ("mysql".equals(dbType)) {
			if ("reports".equals(typeOfBackup)) {
				// MySQL looks only at the current database and uses TABLE_ROWS, the server's row
				// estimate, to skip empty tables.
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 AND UPPER(TABLE_NAME) LIKE '%MINMAXAVGDATA'";
			} else if("exclude-reports".equals(typeOfBackup)) {
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 AND UPPER(TABLE_NAME) NOT LIKE '%MINMAXAVGDATA' AND  UPPER(TABLE_NAME) NOT IN ('AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA','AM_HEALTH_ALERTDATA')";
            }else if ("exclude-raw".equals(typeOfBackup)) {
            	query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 and upper(TABLE_NAME) NOT LIKE '%JAN" + year + "' and upper(TABLE_NAME) NOT LIKE '%FEB" + year + "' and upper(TABLE_NAME) NOT LIKE '%MAR" + year + "' and upper(TABLE_NAME) NOT LIKE '%APR" + year + "' and upper(TABLE_NAME) NOT LIKE '%MAY" + year + "' and upper(TABLE_NAME) NOT LIKE '%JUN" + year + "' and upper(TABLE_NAME) NOT LIKE '%JUL" + year + "' and upper(TABLE_NAME) NOT LIKE '%AUG" + year + "' and upper(TABLE_NAME) NOT LIKE '%SEP" + year + "' and upper(TABLE_NAME) NOT LIKE '%OCT" + year + "' and upper(TABLE_NAME) NOT LIKE '%NOV" + year + "' and upper(TABLE_NAME) NOT LIKE '%DEC" + year + "'";
            } else if("configtables".equals(typeOfBackup)) {
            	query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_ROWS!=0 and upper(TABLE_NAME) NOT LIKE '%JAN" + year + "' and upper(TABLE_NAME) NOT LIKE '%FEB" + year + "' and upper(TABLE_NAME) NOT LIKE '%MAR" + year + "' and upper(TABLE_NAME) NOT LIKE '%APR" + year + "' and upper(TABLE_NAME) NOT LIKE '%MAY" + year + "' and upper(TABLE_NAME) NOT LIKE '%JUN" + year + "' and upper(TABLE_NAME) NOT LIKE '%JUL" + year + "' and upper(TABLE_NAME) NOT LIKE '%AUG" + year + "' and upper(TABLE_NAME) NOT LIKE '%SEP" + year + "' and upper(TABLE_NAME) NOT LIKE '%OCT" + year + "' and upper(TABLE_NAME) NOT LIKE '%NOV" + year + "' and upper(TABLE_NAME) NOT LIKE '%DEC" + year + "' AND UPPER(TABLE_NAME) NOT IN ('AM_HEALTH_ALERTDATA','AM_EVENTHISTORYDATA','AM_MANAGEDOBJECTHISTORYDATA') and UPPER(TABLE_NAME) NOT IN (SELECT distinct(upper(tablename)) FROM AM_DataCleanupInfo)";
            } else {
				query = "SELECT TABLE_NAME,TABLE_ROWS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE()";
			}
		}
		return query;
	}

	/**
	 * Reads the database and edition type, creates apmHome/backup, names the backup folder, zip
	 * and log file, and enables the logger. It throws DBException when the folder or the logger
	 * cannot be created, which ends initProcess.
	 */
	public void initialiseLogAndFolderNames() throws DBException, Exception {
		Properties serverProps = dbputil.loadPropertyFile(apmHome + fs + ".." + fs + "conf" + fs + "AMServer.properties");

		if (serverProps != null && !serverProps.isEmpty()) {
			dbType = serverProps.getProperty("am.dbserver.type");
			isPlugin = (serverProps.getProperty("am.edition.type") != null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type")));
		} else if (apmHome.toLowerCase().indexOf("opmanager") > 0) {
			isPlugin = true;
		}

		// MSSQL writes its backup inside the database server, so no folder, names or logger are
		// set up here.
		if ("mssql".equals(dbType)) { // Folder will be created under MSSQL installed directory
			return;
		}

		boolean dirCreated = dbputil.createDirectory(apmHome + fs + "backup");
		if (!dirCreated) {
			throw new DBException("Exception occur in creating backup Directory at " + apmHome + fs + "backup");
		}

		String filePath = dbputil.getFileNameExtension(apmHome + fs + ".." + fs);
		// For example type "all" and dumpType "dumpDB" give "backup_all_dumpDB" followed by the
		// suffix from getFileNameExtension; the zip name uses the same parts.
		backupFolderName = "backup_" + typeOfBackup + "_" + dumpType + filePath;
		zipFileName = "APM_backupzip_" + typeOfBackup + "_" + dumpType + filePath;

		// Enabling the DB backup logs
		try {
			String logFileName = "backup_log_" + typeOfBackup + "_" + dumpType + filePath;

			DBlogs.enableLogger(typeOfBackup, apmHome + fs + ".." + fs + "backupLogs" + fs + logFileName, logFileName);
		} catch (Exception e) {
			isLogCreated = false;
			// The message shows the home path cut just before its "working" component.
			throw new DBException("Failed :: Unable to create log files in " + apmHome.substring(0, (apmHome.indexOf("working") - 1)) + " directory --> " + e.getMessage());
		}
		DBlogs.log("AppHome \t   : " + apmHome);
		DBlogs.log("Database Type  : " + serverProps.getProperty("am.dbserver.type"));
		DBlogs.log("Database Port  : " + (serverProps.getProperty("am.db.port")!=null ? serverProps.getProperty("am.db.port") : ""));
		DBlogs.log("Server Type    : " + (serverProps.getProperty("am.server.type")!=null && !"N.A".equals(serverProps.getProperty("am.server.type")) ? serverProps.getProperty("am.server.type")  : "APM"));
		DBlogs.log("isPlugin \t   : " + isPlugin);
		printLogs("Check the backup logs in " + DBlogs.getLogFilePath() + " directory", true);
	}

	/**
	 * Connects, starting the database first when it is down, and records in dbProps which dump
	 * executable to run. It returns the status of the final connection and throws DBException when
	 * the properties are empty or the database cannot be started.
	 */
	public boolean getDBConection() throws Exception, DBException {
		printLogs("Checking the database connection...", true);
		// This call also replaces dbConn, which getDBProps on the next line needs.
		this.isOnlineBackup = this.checkForAppManagerDBStatus();

		this.dbProps = dbputil.getDBProps(dbConn);
		if (dbProps.isEmpty()) {
			throw new DBException("Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process.");
		}

		dbType = this.dbConn.getDatabaseType();
		// The MySQL path is the default; for example with pgsql and a plugin install the tool is
		// apmHome/../../pgsql/bin/pg_dump.
		String dbHome = ("mysql".equals(dbType)) ? "mysql" + fs + "bin" : "pgsql" + fs + "bin";
		String exePath = apmHome + fs + dbHome + fs + "mysqldump";
		if ("pgsql".equals(dbType)) {
			if (isPlugin) {
				exePath = apmHome + fs + ".." + fs + ".." + fs + dbHome + fs + "pg_dump";
			} else {
				exePath = apmHome + fs + dbHome + fs + "pg_dump";
			}
		}

		dbProps.setProperty("dbHome", dbHome);
		dbProps.setProperty("exePath", exePath);

		if (this.isOnlineBackup) {
			printLogs("Database Status : Running", true);
		}
		// Initiating the database when database is not up
		else {

			boolean isDBStarted = false;
			printLogs("Database Status : Stopped \nDatabase is not running. Going to start the database...", true);

			if (isPlugin) {
				isDBStarted = dbConn.startDB(apmHome + fs + ".." + fs + "..", true);
			} else {
				isDBStarted = dbConn.startDB(apmHome, false);
			}

			if (!isDBStarted) {
				throw new DBException("Database is not running. Unable to Start/make connection with the database. Hence terminating backup process");
			}
			printLogs("Database Started Successfully", true);
			// Reconnects after the start so that dbConn and the returned status reflect the
			// running database; the boolean itself is ignored.
			this.checkForAppManagerDBStatus();
		}
		return this.dbConn.getConnectionStatus();
	}

	public boolean checkForAppManagerDBStatus() {
		boolean isDBRunning = false;
		// A fresh instance is fetched from the conf directory on every call, and dbConn is
		// replaced even when it fails to connect.
		dbConn = CustomDBConnectionUtil.getInstance(apmHome + fs + "conf", 2);
		if (dbConn.getConnectionStatus()) {
			isDBRunning = true;
		}
		return isDBRunning;
	}

	public String getCurrentbackupFolderName() {
		// Returns null while the field still holds its initial empty value, that is before
		// initialiseLogAndFolderNames has run.
		if (backupFolderName != "") {
			return backupFolderName;
		} else {
			return null;
		}
	}

	public String getZipFileName() {
		if (zipFileName != "") {
			return zipFileName;
		} else {
			return null;
		}
	}

	public ArrayList getFailedTables() {
		return failedTables;
	}

	public String getExitMessage() {
		return exitMessage;
	}

	/**
	 * Runs the backup chosen by dumpType and returns whether it counts as successful, which
	 * decides whether the database folder is zipped. Exceptions are logged and give false.
	 */
	private boolean initiateDatabaseBackup(ArrayList<String> tablesList, ArrayList<String> commandArgs) {
		boolean backupStatus = false;

		try {
			printLogs("Database backup initiated......", true);
			if ("dumpDB".equalsIgnoreCase(dumpType.trim())) {
				backupStatus = dumpDatabase(commandArgs);
				// The fallback applies only to command-line runs where this run started the
				// database.
				if (this.isCommandPrompt && !this.isOnlineBackup && !backupStatus) {
					String query = null;
					printLogs("Complete database backup failed. So trying to take the backup of individual tables in the database", true);
					// The zip name and dump type change to "tables"; backupFolderName keeps "dumpDB", so
					// the table files go into the folder already created.
					zipFileName = zipFileName.replace("dumpDB", "tables");
					dumpType = "tables";
					// Uses the current typeOfBackup, so a failed full dump of "all" or "database"
					// falls back to every table in the schema.
					query = this.getQuery();
					tablesList = dbputil.getTablesList(dbConn, query);

					if (!tablesList.isEmpty()) {
						commandArgs = this.getArgumentsList();
						// Reported as success once the table run starts; tables that fail are logged
						// and listed in failedTables by dumpTables.
						backupStatus = true;
						initTableBackup(tablesList, commandArgs);
					} else {
						printLogs("List of tables to take backup is empty. \n Hence terminating backup process", true);
						exitMessage = "Failed :: Unable to fetch the tables list to take the backup";
					}
				}
			} else if ("tables".equalsIgnoreCase(dumpType.trim())) {
				// True as soon as the table run starts; failures are left in failedTables.
				backupStatus = true;
				initTableBackup(tablesList, commandArgs);
			}

		} catch (Exception e) {
			printLogs("Database Backup :: Exception occur on initiating database backup " + e.getMessage(), true);
		}
		return backupStatus;
	}

	/**
	 * Runs the full-dump command built by getArgumentsList(true) and reports success only for exit
	 * code 0. On failure it sets exitMessage and removes the partial file named in dbProps.
	 */
	public boolean dumpDatabase(ArrayList<String> commandArgs) {
		boolean backupSuccess = false;
		int backupTimeout = 900; // wait for 15 minutes for completing database backup

		Properties returnProps = new Properties();
		try {
			try {
				if (System.getProperty("backupTimeout") != null) {
					// The backupTimeout property overrides the default 900 and is capped at 3600.
					backupTimeout = Integer.parseInt(System.getProperty("backupTimeout"));
					if (backupTimeout > 3600) {
						backupTimeout = 3600; // Setting maximum timeout as one hour
					}
				}
			} catch (Exception e) {
				printLogs("Invalid value set for the timeout  for complete database backup in system properties. So proceeding with the default value of 1 and half hour for database backup timeout", false);
			}
			returnProps = dbConn.executeCommand(backupFolderName, backupTimeout, commandArgs, "errorstream", true);
			// A missing exitCode counts as failure, as does any non-zero code.
			if (returnProps.getProperty("exitCode") != null && Integer.parseInt(returnProps.getProperty("exitCode")) == 0) {
				printLogs("Database Backup taken Successfully.", true);
				printLogs("Output Message is \n " + returnProps.getProperty("errorStream"), false);
				backupSuccess = true;
			} else {
				printLogs("Database Backup failed with exit status as " + returnProps.getProperty("exitCode"), true);
				printLogs("Error Message is \n " + returnProps.getProperty("errorStream"), false);
				exitMessage = "Failed :: Database Backup failed with exit status as " + returnProps.getProperty("exitCode");
				dbputil.deleteFileorFolder(dbProps.getProperty("backupFile")); // Deleting the partial created backup
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the whole result set of properties from the command, on success and failure alike.
		printLogs("Output Message is \n " + returnProps, false);
		return backupSuccess;
	}

	/**
	 * Connects again and issues BACKUP DATABASE through JDBC. The file name is the database name
	 * plus the suffix from getFileNameExtension and ".bak", with no directory, so the server
	 * writes it into its own backup folder.
	 */
	public void dumpDatabaseMssql() {
		String backupQuery = "";
		try {
			if (this.checkForAppManagerDBStatus()) {
				dbProps = dbputil.getDBProps(dbConn);
				if (!dbProps.isEmpty()) {
					String filePath = dbputil.getFileNameExtension(apmHome + fs + ".." + fs);
					// Prefers databaseName and falls back to DBNAME when it is absent.
					String dbName = (dbProps.getProperty("databaseName") != null) ? dbProps.getProperty("databaseName") : dbProps.getProperty("DBNAME");
					String backupFilePath = dbName.concat(filePath);
					backupQuery = "BACKUP DATABASE " + dbName + " To DISK='" + backupFilePath + ".bak'";
					dbConn.executeUpdateStmt(backupQuery);
					printLogs("Database backup taken successfully in " + backupFilePath + ".bak file under backup folder of MSSQL installed directory", true);
				} else {
					printLogs("Failed :: Unable to load the database params properties. Databae property is Empty. Hence terminating backup process", true);
				}
			} else {
				// Only a failed connection or an exception sets exitMessage; empty properties are
				// just logged.
				exitMessage = "Failed :: Unable to make connection with the database";
			}
		} catch (Exception e) {
			exitMessage = "Failed :: Exception occur on taking backup of MSSQL database using query " + backupQuery + ": " + e.getMessage();
			printLogs("Database Backup using query " + backupQuery + " failed with error --> " + e.getMessage(), true);
		}
	}

	/**
	 * Dumps each listed table in a fixed pool of at most 10 threads, sized by the threadcount
	 * property. It waits for every task before returning, and failedTables is reset at the start
	 * of every call.
	 */
	public void initTableBackup(ArrayList<String> tablesList, ArrayList<String> cmdArgs) {
		failedTables = new ArrayList<String>();
		int threadCount = 10;
		ExecutorService ex = null;
		if (!tablesList.isEmpty()) {
			printLogs("Number of tables in the database :" + dbProps.getProperty("DBNAME") + ": " + tablesList.size(), true);
			if(excludeTables != null && !excludeTables.isEmpty()) {
				// removeAll drops entries equal to an excluded name, so the match is exact and
				// case-sensitive.
				tablesList.removeAll(excludeTables);
			}
			try {
				if (System.getProperty("threadcount") != null) {
					threadCount = Integer.parseInt(System.getProperty("threadcount"));
					if (threadCount > 10) {
						printLogs("Maximum number of thread allowed to take table backup is 10.", true);
						threadCount = 10;
					}
				}
			} catch (Exception e) {
				printLogs("Invalid value set for the threadcount in system properties. So proceeding with the default value of 10 Thread to take table backup", false);
			}

			ex = Executors.newFixedThreadPool(threadCount);
			try {

				List<Callable<Integer>> task = new ArrayList<Callable<Integer>>(tablesList.size());
				// Each task gets its own copy of the argument array because dumpTables writes the
				// table and file names into fixed slots; a shared array would let threads
				// overwrite each other's names.
				tablesList.forEach((tablename) -> task.add(() -> this.dumpTables(tablename, cmdArgs.stream().toArray(String[]::new))));
				// invokeAll blocks until every task has finished.
				List<Future<Integer>> result = ex.invokeAll(task);
				for (Future taskResult : result) {
					// get rethrows a task's exception wrapped in ExecutionException, which ends
					// this loop and lands in the catch below.
					taskResult.get();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// shutdown is never called, so awaitTermination returns false after 10 seconds
					// and shutdownNow then stops the pool's threads.
					if (ex != null && !ex.awaitTermination(10, TimeUnit.SECONDS)) {
						ex.shutdownNow(); // To destroy the executor service
					}
				} catch (Exception e) {
					e.printStackTrace();
					ex.shutdownNow();
				}
			}
		}
	}

	/**
	 * Fills the table name and output file into the slots reserved by getArgumentsList, runs the
	 * dump with a 120 wait, and returns its exit code. The code is -1 when no result comes back.
	 */
	public int dumpTables(String tableName, String[] tableCommandArgs) {
		Properties returnProps = null;
		int exitCode = -1;

		try {
			if ("pgsql".equals(dbType)) {
				// Slots 9 and 11 follow "--table" and "--file" in the PostgreSQL table list.
				tableCommandArgs[9] = tableName;
				tableCommandArgs[11] = apmHome + fs + "backup" + fs + this.backupFolderName + fs + tableName + ".sql";
			} else {
				int arraySize = tableCommandArgs.length;
				if (dbConn.isWindows()) {
					// On Windows the MySQL table list has the table at 7 and the file after "-r"
					// at 9; elsewhere they are at 10 and 12.
					tableCommandArgs[7] = tableName;
					tableCommandArgs[9] = apmHome + fs + "backup" + fs + this.backupFolderName + fs + tableName + ".sql";
				} else {
					tableCommandArgs[10] = tableName;
					tableCommandArgs[12] = apmHome + fs + "backup" + fs + this.backupFolderName + fs + tableName + ".sql";
				}
			}
			returnProps = dbConn.executeCommand("Backup_" + tableName, 120, tableCommandArgs, "errorstream", false, true);
			if (returnProps != null) {
				exitCode = Integer.parseInt(returnProps.getProperty("exitCode"));
			}
			if (exitCode != 0) {
				// Several pool threads add to the same ArrayList, so each add is done under its
				// lock.
				synchronized (failedTables) {
					failedTables.add(tableName);
				}
				printLogs("Skipping table " + tableName + " since it's backup failed with exit code : " + exitCode + " Porps : " + returnProps, true);
				if (returnProps.containsKey("errorStream")) {
					printLogs("Error Message is \n " + returnProps.getProperty("errorStream"), false);
				}
			} else if (isCommandPrompt) {
				printLogs("Backup taken for table ---> " + tableName, true);
			} else {
				printLogs("Backup taken for table ---> " + tableName, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exitCode;
	}

	public ArrayList<String> getArgumentsList() {
		return this.getArgumentsList(false);
	}

	/**
	 * Builds the argv for pg_dump, psql or mysqldump. Table names and output files are left as
	 * empty placeholders at fixed positions that dumpTables fills. On an exception it returns the
	 * entries added so far and sets exitMessage.
	 */
	public ArrayList<String> getArgumentsList(boolean isCompleteDBBackup) {
		ArrayList<String> cmdArgs = new ArrayList<String>();
		try {
			if ("pgsql".equals(dbType)) {
				if(!"queries".equals(typeOfBackup)) {
					// The queries type runs psql from apmHome/pgsql/bin; every other type runs the
					// pg_dump path stored by getDBConection.
					cmdArgs.add(0, dbProps.getProperty("exePath"));
				} else {
					cmdArgs.add(0, apmHome + fs + "pgsql"+fs+"bin"+fs+"psql");
				}
				cmdArgs.add(1, "--host");
				cmdArgs.add(2, dbProps.getProperty("HOST"));
				cmdArgs.add(3, "--port");
				cmdArgs.add(4, dbProps.getProperty("PORT"));
				cmdArgs.add(5, "--username");
				cmdArgs.add(6, dbProps.getProperty("user"));
				if (!isCompleteDBBackup) {
					// Table list: exe --host h --port p --username u --verbose --table "" --file
					// "" DB, with the table at 9 and the file at 11.
					cmdArgs.add(7, "--verbose");
					cmdArgs.add(8, "--table");
					cmdArgs.add(9, ""); //TableName will be added here
					cmdArgs.add(10, "--file");
					cmdArgs.add(11, "");
					cmdArgs.add(12, dbProps.getProperty("DBNAME"));
				} else {
					if("queries".equals(typeOfBackup)) {
						cmdArgs.add(7, "-d");
						cmdArgs.add(8, dbProps.getProperty("DBNAME"));
						cmdArgs.add(9, "-f");
						cmdArgs.add(10, apmHome+fs+"Queries.txt");
					} else {
						// Full dump: -c makes pg_dump emit drop statements before the creates; the
						// exclude options, when present, come just before the database name.
						cmdArgs.add(7, "-c");
						cmdArgs.add(8, "--verbose");
						cmdArgs.add(9, "--file");
						cmdArgs.add(10, dbProps.getProperty("backupFile")); // Backup file with extension is added in this argument
						if(excludeTables != null && !excludeTables.isEmpty()) {
							cmdArgs.add(11, getExcludeTableList());
							cmdArgs.add(12, dbProps.getProperty("DBNAME"));
						} else {
							cmdArgs.add(11, dbProps.getProperty("DBNAME"));
						}
					}
				}
			} else {
				cmdArgs.add(0, dbProps.getProperty("exePath"));
				// The password goes to mysqldump in an option file that only this user can read,
				// not on its command line, which other users of the machine can list. mysqldump
				// takes that option only as its first one.
				java.nio.file.Path options = java.nio.file.Files.createTempFile("mysqldump", ".cnf");
				// The option file is removed when the JVM exits, including through System.exit in
				// main.
				options.toFile().deleteOnExit();
				// Backslashes are doubled and double quotes escaped so that the password stays a
				// single quoted value in the option file.
				java.nio.file.Files.write(options, ("[client]\npassword=\"" + String.valueOf(dbProps.getProperty("password")).replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n").getBytes("UTF-8"));
				cmdArgs.add(1, "--defaults-extra-file=" + options);
				cmdArgs.add(2, "--user");
				cmdArgs.add(3, dbProps.getProperty("user"));
				cmdArgs.add(4, "--port");
				cmdArgs.add(5, dbProps.getProperty("PORT"));
				cmdArgs.add(6, "--skip-lock-tables");
				
				// Away from Windows every add lands at the end. A table list is therefore ...
				// --skip-lock-tables --socket path DB "" -r "", with the table at 10 and the file
				// at 12.
				if (!dbConn.isWindows()) {
					cmdArgs.add(7, "--socket");
					// The socket file sits in the MySQL directory, one level above its bin folder.
					cmdArgs.add(8, apmHome + fs + dbProps.getProperty("dbHome") + fs + ".." + fs + "/mysql.sock");
					cmdArgs.add(9, dbProps.getProperty("DBNAME"));
					if (isCompleteDBBackup) {
						cmdArgs.add(10, "-r");
						cmdArgs.add(11, dbProps.getProperty("backupFile")); // Backup file with extension is added in this argument
					} else {
						cmdArgs.add(10, "");
						cmdArgs.add(11, "-r"); // TableName with extension is added to this argument
						cmdArgs.add(12, "");
					}
				} else {
					// On Windows these calls insert rather than append, so "--skip-lock-tables" is
					// pushed to the end. A table backup list ends as exe, --defaults-extra-file=...,
					// --user, user, --port, port, DB, "", -r, "", --skip-lock-tables, which keeps
					// the table at 7 and the file at 9.
					cmdArgs.add(6, dbProps.getProperty("DBNAME"));
					if (isCompleteDBBackup) {
						cmdArgs.add(7, "-r");
						cmdArgs.add(8, dbProps.getProperty("backupFile")); // Backup file with extension is added in this argument
					} else {
						cmdArgs.add(7, "");
						cmdArgs.add(8, "-r"); // TableName with extension is added to this argument
						cmdArgs.add(9, "");
					}
				}
			}

		} catch (Exception e) {
			DBlogs.logException(e);
			printLogs("Unable to get the command arguments to execute the backup script. \n Hence terminating backup process", true);
			exitMessage = "Failed :: Unable to get the database props and command to execute the backup process";
			e.printStackTrace();
		}
		return cmdArgs;
	}

	/**
	 * Joins an "--exclude-table=" option for each non-blank name in excludeTables into a single
	 * string separated by commas.
	 */
	private String getExcludeTableList() {
		String excludeStr = "";
		for(int i=0; i<excludeTables.size(); i++) {
			if (!"".equals(excludeTables.get(i).trim())) {
				excludeStr = excludeStr+"--exclude-table="+excludeTables.get(i)+",";
			}
		}
		return excludeStr.substring(0, (excludeStr.lastIndexOf(",")-1));
	}
	/**
	 * Stores the database and index sizes in MB in dbProps and stops the backup with DBException
	 * when the free space on apmHome's disk is smaller than the database. Other errors are only
	 * logged.
	 */
	private void checkDiskSpace() throws DBException {
		String dbSizeQuery = "";
		ResultSet rs = null;
		long dbSize = -1, indexSize = -1;

		if ("pgsql".equals(dbType)) {
			// Sizes are divided by 1024*1024, so both columns come back as whole MB.
			dbSizeQuery = "select table_schema as schema_name, ((pg_database_size(current_database())) / (1024 * 1024)) as total_database_size, ((sum(pg_indexes_size(table_name))) / (1024 * 1024)) as index_size from information_schema.tables where table_schema=current_schema()  group by schema_name";
		} else if ("mysql".equals(dbType)) {
			dbSizeQuery = "SELECT ((sum(data_length + index_length)) / (1024 * 1024)) AS total_database_size,((sum(index_length)) / (1024 * 1024)) AS index_size FROM information_schema.TABLES WHERE table_schema = DATABASE()";
		}

		try {
			rs = dbConn.executeQueryStmt(dbSizeQuery);
			// With no row, dbSize and indexSize are stored as -1, so the disk check passes.
			if (rs.next()) {
				dbSize = rs.getLong("total_database_size");
				indexSize = rs.getLong("index_size");
			}
			dbProps.setProperty("dbSize", String.valueOf(dbSize));
			dbProps.setProperty("indexSize", String.valueOf(indexSize));

			File f = new File(apmHome);

			// Free space is divided by 1000*1000. Example: 4,000,000,000 usable bytes give 4000,
			// which against a dbSize of 5000 aborts the backup.
			long diskSize = (f.getUsableSpace()) / (1000 * 1000);
			if (diskSize < dbSize) {
				throw new DBException("Size of the database is larger than the Disk free Space available " + "\n Increase the disk size before taking backup " + "\n Available Disk Space : " + diskSize + "\n Database Size : " + dbSize);
			}
		} catch (DBException e) {
			// Rethrown so that initProcess stops; an exception before the setProperty calls leaves
			// dbSize unset and the backup proceeds.
			throw e;
		} catch (Exception e) {
			printLogs("Exception occur in getting the database size. Hence proceeding with the database backup : " + e.getMessage(), false);
		} finally {
			CustomDBConnectionUtil.closeResultSet(rs);
		}
	}

	/**
	 * Messages go to the console only when inBoth is set and the run is from the command line, and
	 * to the log file for every database except MSSQL, whose logger is never enabled.
	 */
	private void printLogs(String logMsg, boolean inBoth) {
		try {
			if (inBoth && this.isCommandPrompt) {
				StartUtil.printStr(logMsg);
			}

			if (!"mssql".equals(this.dbType)) {
				DBlogs.log(logMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes to the log an equivalent manual dump command for the current database, targeting
	 * backup/DataBase_backup.sql; the command is only logged, not run.
	 */
	private void printCommandToTakeDBBackup() {
		try {
			String backupCommand = "";

			if ("pgsql".equals(dbType)) {
				backupCommand = dbProps.getProperty("exePath") + " -h " + dbProps.getProperty("HOST") + " -U " + dbProps.getProperty("user") + " -p " + dbProps.getProperty("PORT") + " -v "
						+ dbProps.getProperty("DBNAME") + " -f " + apmHome + fs + "backup" + fs + "DataBase_backup.sql";
			} else if ("mysql".equals(dbType)) {
				if (dbConn.isWindows()) {
					backupCommand = dbProps.getProperty("exePath") + " --defaults-file=" + apmHome + fs + dbProps.getProperty("dbHome") + fs + ".." + fs + "my.ini  --skip-lock-tables --quote-names --quick --user=root --port="
							+ dbProps.getProperty("PORT") + " " + dbProps.getProperty("DBNAME") + "  -r " + apmHome + fs + "backup" + fs + "DataBase_backup.sql";
				} else {

					backupCommand = dbProps.getProperty("exePath") + " --defaults-file=" + apmHome + fs + dbProps.getProperty("dbHome") + fs + ".." + fs + "my.ini --skip-lock-tables --quick --socket=" + apmHome + fs
							+ dbProps.getProperty("dbHome") + fs + ".." + fs + "/mysql.sock  --quote-names --port=" + dbProps.getProperty("PORT") + " --user=root " + dbProps.getProperty("DBNAME") + " -r " + apmHome + fs + "backup" + fs + "DataBase_backup.sql";
				}
			} else {
				backupCommand = "Query to take the database backup in MSSQL Server : BACKUP DATABASE " + dbProps.getProperty("DBNAME") + " TO DISK='" + apmHome + fs + "backup" + fs + "DataBase_backup.bak'";
			}

			printLogs("Commmand to take full database backup : " + backupCommand, false);
		} catch (Exception e) {
			printLogs("Exception occur on printing command to take database backup : " + e.getMessage(), false);
			e.printStackTrace();
		}
	}
}
