/*
 * Moves the database's text-bearing tables to UTF-8 by dumping them as latin1 from the MySQL
 * install under working/mysql-8610 and loading the dumps as utf8 into the one under working/mysql.
 * Connection settings are read first, through a parser class loaded by reflection. The backup step
 * then starts the old server, opens the shared static JDBC statement, converts password columns to
 * BLOB, dumps each table with a VARCHAR, TEXT or BLOB column and stops the server. The restore
 * step starts the new server, loads each recorded dump and stops it, with every server and client
 * command run through ProcessBuilderUtil.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

/**
 * Instances carry connection settings and table lists from one step to the next, so a single
 * instance should drive a whole run; the connection and statement are static and so shared by all
 * instances.
 */
public class MigrateI18NTables {

	/**
	 * Only main reads oldbuildno, comparing it with 9000 to decide whether to migrate at all;
	 * migrate() does not consult it.
	 */
	public void setOldbuildno(int oldbuildno) {
		this.oldbuildno = oldbuildno;

	}

	/**
	 * 8610 is also the value main falls back to when its argument does not parse.
	 */
	public MigrateI18NTables() {
		oldbuildno = 8610;

	}

	/**
	 * Unlike main, this skips the language and build-number checks and calls restoreTablesWithText
	 * even when backupTablesWithText found nothing to migrate; on a fresh instance
	 * migrateTableList is then empty, so the restore only starts and stops the new server.
	 */
	public void migrate() {
		try {
			// These paths are relative to the process working directory, the same base that
			// startMysql and stopMysql resolve through user.dir on non-Windows systems.
			oldmysqlpath = "." + File.separator + "working" + File.separator
					+ "mysql-8610";
			newmysqlpath = "." + File.separator + "working" + File.separator
					+ "mysql";
			this.parseDatabaseParamsConf();

			this.backupTablesWithText();

			this.restoreTablesWithText();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void main(String[] args) {
		MigrateI18NTables migratei18ntables = new MigrateI18NTables();
		try {
			// An optional first argument overrides the old build number; a non-numeric value such
			// as "abc" throws NumberFormatException, which is caught below and restores 8610.
			if (args.length > 0) {
				migratei18ntables.oldbuildno = Integer.parseInt(args[0]);
				System.out.println("Old Build Number is " + args[0]);
			}

		} catch (Exception ex) {
			migratei18ntables.oldbuildno = 8610;
			ex.printStackTrace();
		}

		// Migration is attempted only for a non-English build whose old build number is below
		// 9000; for example 8610 proceeds and 9100 stops here.
		if (!migratei18ntables.isNonEnglishBuild()) {
			System.out.println("No migration for english build.");
			return;
		}
		if (migratei18ntables.oldbuildno >= 9000) {
			System.out
					.println("No migration for build number greater than or equal to 9000.");
			return;
		}

		migratei18ntables.parseDatabaseParamsConf();

		migratei18ntables.backupTablesWithText();
		// migrationNeeded stays false when backupTablesWithText finds the data already utf8 or
		// fails before its check, so the new server is loaded only after a dump pass.
		if (migratei18ntables.migrationNeeded) {
			migratei18ntables.restoreTablesWithText();

		}

	}

	// hides the password before a command is printed
	private String maskPassword(String command) {
		// The first replacement covers the --password= form used by mysqldump and mysql, the
		// second the -p form of the Windows mysqladmin command, which is followed by a space; with
		// password "secret", "-psecret -u root" prints as "-p***** -u root".
		return command.replace("--password=" + password, "--password=*****")
				.replace("-p" + password + " ", "-p***** ");
	}

	/**
	 * Dumps every table with a text-like column from the old server into
	 * working/mysql/backup/<table>.sql and records it in migrateTableList for
	 * restoreTablesWithText. It leaves the static con and stm open, and it stops the old server at
	 * the end, except on the already-utf8 early return, which stops the server itself.
	 */
	private void backupTablesWithText() {
		try {

			String charset = "";
			String mysqltype = "old";
			try {
				// creating temp dir
				File tempDir = new File(newmysqlpath + File.separator + "temp");
				if (!tempDir.exists()) {
					tempDir.mkdir();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// When isAlreadyMigratedto5 is set, the old server is started as the new type with
			// latin1 as its default character set, and on non-Windows startMysql then resolves to
			// working/mysql instead of working/mysql-8610.
			if (isAlreadyMigratedto5) {
				charset = "--default-character-set=latin1";
				mysqltype = "new";

			}

			this.startMysql(oldmysqlpath, port, userName, password, charset,
					mysqltype);
			// A fixed five-second pause is the only wait for the server; if it is not accepting
			// connections yet, getConnection throws, the dump pass is skipped by the outer catch
			// and the server is stopped below.
			Thread.sleep(5000);
			// con and stm stay open after this method; alterAllPasswordColumnsToBlob runs all its
			// statements through this stm.
			con = DriverManager.getConnection(urlName, userName, password);
			stm = con.createStatement();
			migrationNeeded = false;

			// Without the version-5 flag migration is always needed; with it, the definition of
			// AM_GLOBALCONFIG decides, and a CREATE TABLE text containing utf8 means the data was
			// already converted.
			if (!isAlreadyMigratedto5) {
				migrationNeeded = true;
			}
			// To check if already migrated to 5
			else if (isAlreadyMigratedto5) {
				try {
					ResultSet createTableRs = stm
							.executeQuery("show create table AM_GLOBALCONFIG");
					if (createTableRs.next()) {
						// Column 2 of SHOW CREATE TABLE holds the full CREATE TABLE statement;
						// lower-casing lets both UTF8 and utf8 match.
						String createtablestring = createTableRs.getString(2);
						createtablestring = createtablestring.toLowerCase();
						if (createtablestring.indexOf("utf8") < 0) {
							migrationNeeded = true;
						} else {
							System.out
									.println("Not Migrating to utf8 as it is already done");
							migrationNeeded = false;
						}
					}
					createTableRs.close();

					// When no conversion is needed the server is stopped here, and the return
					// skips the stop at the end of the method. If the check itself throws,
					// migrationNeeded stays false, the dump still runs, and main then does not
					// restore.
					if (!migrationNeeded) {
						this.stopMysql(oldmysqlpath, port, userName, password,
								mysqltype);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Runs before the dump, so the dumped tables already carry the BLOB column types; a
			// failure here does not stop the dump.
			try {
				// convert password columns to blob
				this.alterAllPasswordColumnsToBlob();
			} catch (Exception alterEx) {
				alterEx.printStackTrace();
			}

			// restoreTablesWithText reads the dumps back from this directory by table name.
			File backupDir = new File(newmysqlpath + File.separator + "backup");
			if (!backupDir.exists()) {
				backupDir.mkdir();
			}

			String showTablesQuery = "show tables";
			// Collects every table name in the database; only those with a text-like column are
			// dumped.
			ResultSet tablesRs = stm.executeQuery(showTablesQuery);

			while (tablesRs.next()) {
				tableList.add(tablesRs.getString(1));
			}
			tablesRs.close();

			List<String> scriptArgs = new ArrayList<String>();

			String commandPath = null;

			for (int i = 0; i < tableList.size(); i++) {
				String table = (String) tableList.get(i);
				ResultSet descRs = stm.executeQuery("desc " + table);

				boolean flag = false;
				while (descRs.next()) {
					String columnType = descRs.getString("Type");
					descRs.getString("Field");
					columnType = columnType.toUpperCase();

					try {
						// A table qualifies on its first column whose type contains VARCHAR or
						// TEXT or is exactly BLOB: VARCHAR(100), MEDIUMTEXT and BLOB qualify,
						// while INT(11) and LONGBLOB do not.
						if (columnType.indexOf("VARCHAR") != -1
								|| columnType.indexOf("TEXT") != -1
								|| columnType.equals("BLOB")) {
							flag = true;
							// One matching column is enough, so the scan stops early.
							break;
						}

					} catch (Exception rowEx) {
						System.out.println("ERROR:" + table);
						rowEx.printStackTrace();
					}
				}

				descRs.close();

				if (flag) {
					migrateTableList.add(table);

					// Windows form: cmd.exe writes the dump through the > redirection in the
					// command string. The dump reads the data as latin1 using the character set
					// files of the new install, and restoreTablesWithText loads it with utf8.
					String backUpCommand = oldmysqlpath + fs + "bin" + fs
							+ "mysqldump  --defaults-file=" + oldmysqlpath + fs
							+ "my.ini --character-sets-dir=" + newmysqlpath
							+ fs + "share" + fs
							+ "charsets  --default-character-set=latin1 "
							+ "--add-drop-table --skip-lock-tables --port="
							+ port + " --quote-names --quick "
							+ "--user=" + userName + " --password="
							+ password + " " + databaseName + "  " + table
							+ " >  " + newmysqlpath + fs + "backup" + fs
							+ table + ".sql";
					// Any os.name not starting with Windows or windows takes the /bin/sh path.
					if (!osName.startsWith("Windows")
							&& !osName.startsWith("windows")) {
						// Non-Windows form: the same options plus the old server's socket but no
						// redirection; the dump is captured from the process output and written to
						// the .sql file below.
						String backupcommandForlinux = oldmysqlpath + fs
								+ "bin" + fs + "mysqldump  --defaults-file="
								+ oldmysqlpath + fs + "my.ini "
								+ "--character-sets-dir=" + newmysqlpath + fs
								+ "share" + fs + "charsets " + "--socket="
								+ oldmysqlpath + fs
								+ "mysql.sock --default-character-set=latin1 "
								+ "--add-drop-table --skip-lock-tables --port="
								+ port + " --quote-names --quick "
								+ "--user=" + userName + " --password="
								+ password + " " + databaseName + "  " + table;

						scriptArgs.add("-c");
						scriptArgs.add(backupcommandForlinux);
						System.out.println(maskPassword(backupcommandForlinux));

						commandPath = "/bin/sh";

						ProcessBuilderUtil processUtil = new ProcessBuilderUtil(
								commandPath, scriptArgs, null, 300);
						// The file is written only when runProcess reports success and there is an
						// output buffer; otherwise no dump is written for the table, although it
						// stays in migrateTableList.
						if (processUtil.runProcess()) {
							if (processUtil.getOutputBuff() != null) {

								File tableSql = new File(newmysqlpath + fs
										+ "backup" + fs + table + ".sql");
								if (!tableSql.exists()) {
									tableSql.createNewFile();
								}
								Scanner sc = new Scanner(processUtil
										.getOutputBuff().toString());
								String line = "";
								// FileWriter uses the platform default encoding, and each line is
								// written back with the platform line separator.
								BufferedWriter bufferedwriter = new BufferedWriter(
										new FileWriter(tableSql));
								while (sc.hasNextLine()) {
									if ((line = sc.nextLine()) != null) {
										bufferedwriter.write(line);
										bufferedwriter.newLine();
									}

								}
								sc.close();
								bufferedwriter.close();
							}
						}

					} else {
						System.out.println(maskPassword(backUpCommand));
						commandPath = "cmd.exe";
						scriptArgs.add("/c");
						scriptArgs.add(backUpCommand);
						ProcessBuilderUtil processUtil = new ProcessBuilderUtil(
								commandPath, scriptArgs, null, 300);
						// The Windows result is not checked; the redirection in the command writes
						// the dump file directly.
						processUtil.setAddWindowsPath(true);
						processUtil.runProcess();
					}
					// scriptArgs is reused for every table, so it must be emptied before the next
					// command is added.
					scriptArgs.clear();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// Passing old still resolves to working/mysql on non-Windows when isAlreadyMigratedto5
			// is set, the same directory the start used.
			this.stopMysql(oldmysqlpath, port, userName, password, "old");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads each dump in migrateTableList into the server under working/mysql with utf8 as the
	 * client character set, echoing the client output, then stops that server. It relies on
	 * backupTablesWithText having filled the list and written the files, and on the old server
	 * having released the shared port.
	 */
	private void restoreTablesWithText() {
		try {
			List<String> scriptArgs = new ArrayList<String>();
			String commandPath = null;
			// Both servers use the same port field, so this pause gives the old server time to
			// shut down before the new one starts; the two-second pause after the start is the
			// only wait before the first load.
			Thread.sleep(7000);
			this.startMysql(newmysqlpath, port, userName, password,
					"--default-character-set=utf8", "new");
			Thread.sleep(2000);
			for (int i = 0; i < migrateTableList.size(); i++) {
				String table = (String) migrateTableList.get(i);

				// Mode rwd creates the file when it is missing and writes each change through to
				// storage synchronously.
				RandomAccessFile sqlFile = new RandomAccessFile(newmysqlpath
						+ fs + "backup" + fs + table + ".sql", "rwd");
				String singleline = "";
				// readLine turns each byte into one char and leaves the file pointer at the start
				// of the next line, so writeBytes overwrites the first five bytes after the first
				// line containing Host: with "--   " without changing the file length. Only the
				// first match is edited; a file with no Host: line is left as is.
				while ((singleline = sqlFile.readLine()) != null) {

					if (singleline.indexOf("Host:") != -1) {
						sqlFile.writeBytes("--   ");
						break;
					}
				}
				sqlFile.close();

				// Windows form: mysql reads the dump through < redirection, and --force keeps
				// loading after a failing statement, so one bad statement does not stop the rest
				// of the file.
				String restoreCommand = newmysqlpath
						+ fs
						+ "bin"
						+ fs
						+ "mysql --defaults-file="
						+ newmysqlpath
						+ fs
						+ "my.ini --port="
						+ port
						+ " --default-character-set=utf8 "
						+ "--user="
						+ userName
						+ "   --password="
						+ password
						+ "  --force --verbose "
						+ databaseName
						+ " < "
						+ newmysqlpath
						+ fs
						+ "backup"
						+ fs
						+ table
						+ ".sql";
				ProcessBuilderUtil pbu = null;
				if (!osName.startsWith("Windows")
						&& !osName.startsWith("windows")) {
					// Non-Windows form adds the new server's socket file; the command runs through
					// /bin/sh -c, so the shell handles the < redirection.
					String restoreCommandforLinux = newmysqlpath + fs + "bin"
							+ fs + "mysql --defaults-file=" + newmysqlpath + fs
							+ "my.ini --port="
							+ port
							+ " --default-character-set=utf8 " + "--user="
							+ userName + "   --password=" + password
							+ " --sock=" + newmysqlpath + fs
							+ "mysql.sock --force --verbose  " + databaseName
							+ "   < " + newmysqlpath + fs + "backup" + fs
							+ table + ".sql";
					commandPath = "/bin/sh";
					scriptArgs.add("-c");
					scriptArgs.add(restoreCommandforLinux);
					System.out.println("/bin/sh -c " + maskPassword(restoreCommandforLinux));
					pbu = new ProcessBuilderUtil(commandPath, scriptArgs, null,
							300);
				} else {
					scriptArgs.add("/c");
					scriptArgs.add(restoreCommand);
					System.out.println(maskPassword(restoreCommand));
					commandPath = "cmd.exe";
					pbu = new ProcessBuilderUtil(commandPath, scriptArgs, null,
							300);
					pbu.setAddWindowsPath(true);
				}

				// Client output is only echoed through StartUtil.printStr; the result of the run
				// does not change what happens to later tables.
				if (pbu.runProcess()) {
					if (pbu.getOutputBuff() != null) {
						String line = null;
						Scanner sc = new Scanner(pbu.getOutputBuff()
								.toString());

						while (sc.hasNextLine()) {
							if ((line = sc.nextLine()) != null) {
								StartUtil.printStr(line);

							}

						}
						sc.close();
					}

				}
				// scriptArgs is reused, so it is emptied before the next table's command.
				scriptArgs.clear();
			}
			// Reached only when every step above ran without throwing; an exception skips this
			// stop and leaves the new server running.
			this.stopMysql(newmysqlpath, port, userName, password, "new");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Starts a MySQL server without checking that it is ready, which is why callers sleep
	 * afterwards. On Windows mysqld-nt runs from mysqlhome; on other systems the home is rebuilt
	 * from user.dir, so mysqlhome is not used there, and password is not used on either path.
	 */
	private void startMysql(String mysqlhome, String port, String username,
			String password, String charsetIfAny, String mysqltype) {
		List<String> scriptArgs = new ArrayList<String>();
		String commandPath = null;

		try {
			String startCommand = mysqlhome + fs + "bin" + fs
					+ "mysqld-nt --defaults-file=" + mysqlhome + fs
					+ "my.ini -u " + username + "  -b " + mysqlhome
					+ " --tmpdir=" + mysqlhome + fs + "temp"
					+ " --standalone --port=" + port + " --basedir=" + mysqlhome
					+ "  " + charsetIfAny;
			// On non-Windows the directory is absolute: working/mysql, or working/mysql-8610 only
			// for the old type while isAlreadyMigratedto5 is false.
			if (!osName.startsWith("Windows") && !osName.startsWith("windows")) {
				commandPath = "/bin/sh";
				String appmanagerhome = System.getProperty("user.dir");
				String absloutedir = appmanagerhome + fs + "working" + fs
						+ "mysql";
				if (mysqltype.equals("old") && !isAlreadyMigratedto5) {
					absloutedir = appmanagerhome + fs + "working" + fs
							+ "mysql-8610";
				}
				String startCommandforLinux = absloutedir + fs + "bin" + fs
						+ "mysqld_safe --defaults-file=" + absloutedir + fs
						+ "my.ini  --socket=" + absloutedir + fs
						+ "mysql.sock --tmpdir=" + absloutedir + fs + "tmp"
						+ " --port=" + port + " --user=" + username + " "
						+ charsetIfAny;
				scriptArgs.add(startCommandforLinux);
				System.out.println("startCommandforLinux : "
						+ startCommandforLinux);
				System.out.println("absloutedir : " + absloutedir);
				ProcessBuilderUtil processUtil = new ProcessBuilderUtil(
						commandPath, scriptArgs, null, 300);
				// The server command runs with its own install directory as the working directory.
				processUtil.setExecutionDirectory(new File(absloutedir));

				processUtil.runProcess();
			} else {
				// For the new type the Windows command switches tmpdir to the relative ..\temp
				// path; the old type keeps mysqlhome\temp.
				if (mysqltype.equals("new")) {
					startCommand = mysqlhome + fs + "bin" + fs
							+ "mysqld-nt --defaults-file=" + mysqlhome + fs
							+ "my.ini -u " + username + "  -b " + mysqlhome
							+ " --tmpdir=.." + fs + "temp"
							+ " --standalone --port=" + port + " --basedir="
							+ mysqlhome + "  " + charsetIfAny;
				}
				commandPath = "cmd.exe";
				scriptArgs.add("/c");
				scriptArgs.add(startCommand);
				System.out.println("startCommand : " + startCommand);
				ProcessBuilderUtil processUtil = new ProcessBuilderUtil(
						commandPath, scriptArgs, null, 300);
				processUtil.setAddWindowsPath(true);
				processUtil.runProcess();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shuts a server down with mysqladmin. On Windows it passes the password with -p and the
	 * configured user; on other systems it connects as root through the socket and defaults file
	 * of the same directory startMysql resolves for this mysqltype, with no password on the
	 * command line.
	 */
	private void stopMysql(String mysqlhome, String port, String username,
			String password, String mysqltype) {
		List<String> scriptArgs = new ArrayList<String>();
		String commandPath = null;
		try {
			String stopCommand = mysqlhome + fs + "bin" + fs
					+ "mysqladmin -p" + password + " -u " + username
					+ " --port=" + port + " shutdown";
			if (!osName.startsWith("Windows") && !osName.startsWith("windows")) {
				commandPath = "/bin/sh";
				String appmanagerhome = System.getProperty("user.dir");
				String absloutedir = appmanagerhome + fs + "working" + fs
						+ "mysql";
				if (mysqltype.equals("old") && !isAlreadyMigratedto5) {
					absloutedir = appmanagerhome + fs + "working" + fs
							+ "mysql-8610";
				}

				String stopCommandforLinux = absloutedir + fs + "bin" + fs
						+ "mysqladmin --defaults-file=" + absloutedir + fs
						+ "my.ini -u root --socket=" + absloutedir + fs
						+ "mysql.sock --port=" + port + " shutdown";
				System.out.println("stopCommandforLinux : " + stopCommandforLinux);
				System.out.println("absloutedir : " + absloutedir);
				scriptArgs.add("-c");
				scriptArgs.add(stopCommandforLinux);
				ProcessBuilderUtil processUtil = new ProcessBuilderUtil(commandPath, scriptArgs, null, 300);
				processUtil.setExecutionDirectory(new File(absloutedir));
				processUtil.runProcess();
			} else {
				commandPath = "cmd.exe";
				scriptArgs.add("/c");
				scriptArgs.add(stopCommand);
				System.out.println("stopCommand : " + maskPassword(stopCommand));
				ProcessBuilderUtil processUtil = new ProcessBuilderUtil(
						commandPath, scriptArgs, null, 300);
				processUtil.setAddWindowsPath(true);
				processUtil.runProcess();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 
	 * This function is used to parse the Connection parameters from the Conf
	 * file.
	 * 
	 */
	public void parseDatabaseParamsConf() {
		try {
			try {
				// find dir
				String dir = System.getProperty("user.dir");
				// make classpath
				String[] classpathEntries = new String[] {
						dir,
						dir + File.separator + "working" + File.separator
								+ "classes" + File.separator
								+ "AdventNetWebNMS.jar" };

				// create urls
				URL urls[] = new URL[classpathEntries.length];
				// Each entry, the working directory and the WebNMS jar, becomes a file URL for a
				// new class loader, through which DBParamsParser is loaded reflectively.
				for (int i = 0; i < classpathEntries.length; i++) {
					URL url = new File(classpathEntries[i]).toURL();
					urls[i] = url;
				}

				URLClassLoader urlclassloader = new URLClassLoader(urls);
				Class dbParamsParserClass = urlclassloader
						.loadClass("com.adventnet.nms.util.DBParamsParser");
				if (dbParamsParserClass != null) {
					// getInstance is static and takes the database_params.conf file; the three
					// getters are then called on the returned instance. If loading or any call
					// fails, the exception is printed and the initial field values stay in force.
					Method getInstanceMethod = dbParamsParserClass.getMethod(
							"getInstance", new Class[] { File.class });
					Object inst = getInstanceMethod
							.invoke(null, new Object[] { new File(
									database_params) });

					userName = (String) dbParamsParserClass.getMethod(
							"getUserName", null).invoke(inst, null);

					password = (String) dbParamsParserClass.getMethod(
							"getPassword", null).invoke(inst, null);

					urlName = (String) dbParamsParserClass.getMethod("getURL",
							null).invoke(inst, null);

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (urlName.indexOf("?") > -1) {
				databaseName = urlName.substring(
						urlName.lastIndexOf("/") + 1, urlName.indexOf("?"));
			} else {
				databaseName = urlName.substring(urlName.lastIndexOf("/") + 1);
			}
			System.out.println("DatabaseName : " + databaseName);
			databaseName = databaseName.trim();
			// The port lies between the last : and the last /, giving 13326, and the host between
			// // and the last :, giving localhost; both assume the host:port/database form.
			port = urlName
					.substring(urlName.lastIndexOf(":") + 1, urlName
							.lastIndexOf("/"));
			port = port.trim();

			hostName = urlName.substring(urlName.indexOf("//") + 2, urlName
					.lastIndexOf(":"));
			hostName = hostName.trim();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when conf/AMServer.properties sets am.server.language to something other
	 * than en; a missing or unreadable file or an absent property gives false. The comparison is
	 * exact and case-sensitive, so EN counts as non-English.
	 */
	private boolean isNonEnglishBuild() {
		boolean toreturn = false;
		try {
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(new File(
					"." + fs + "conf" + fs + "AMServer.properties"));
			try {
				props.load(fis);
			} finally {
				fis.close();
			}
			if (props.getProperty("am.server.language") != null) {
				if (!props.getProperty("am.server.language").equals("en")) {
					toreturn = true;
				}
			} else {
				toreturn = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toreturn = false;
		}
		return toreturn;
	}

	// convert password columns to blob

	public void alterAllPasswordColumnsToBlob() {
		// Uses the static stm, so it needs the connection opened by backupTablesWithText; while
		// stm is still null the first query throws and is only printed. A row named
		// password.toblob.9100 in AM_GLOBALCONFIG marks the work as done and makes later calls
		// return at once.
		System.out.println("In to alterAllPasswordColumnsToBlob");
		try {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='password.toblob.9100'";
			ResultSet configRs = stm.executeQuery(query);
			if (configRs.next()) {
				configRs.close();
				return;
			}

			// Each entry in the fixed list either turns a column into BLOB, which holds bytes with
			// no character set, or rebuilds an index.
			ArrayList<String> alterlist = new ArrayList<String>();

			alterlist
					.add("alter  table USERTABLE MODIFY COLUMN  AUTHPASSWORD BLOB");

			alterlist
					.add("alter  table UserPasswordTable MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table USMTABLE MODIFY COLUMN  AUTHPASSWORD BLOB,MODIFY COLUMN  PRIVPASSWORD BLOB");

			alterlist.add("alter  table WebServer MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table HostDetails MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table OracleCollectData MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table SqlServer MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table PopServer MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table FtpServer MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table ImapServer MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table MailServer MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table ResourceConfig MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_RESOURCECONFIG MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_V3_TRAPACTION MODIFY COLUMN  AUTHPASSWORD BLOB");

			alterlist
					.add("alter  table AM_URL MODIFY COLUMN  PASSWORD BLOB;");

			alterlist
					.add("alter  table AM_POPServerConfig MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_SMTPServerConfig MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_MAILSETTINGS MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_SCRIPTHOSTDETAILS MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_APACHE_CONFIG MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_MAS_SERVER MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_WSM_Config MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_JDK15_Config MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_INTEGRATEDPRODUCTS MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_SAP_Config MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table AM_SERVICE_DISCOVERY MODIFY COLUMN  PASSWORD BLOB");

			alterlist
					.add("alter  table DBPOLL MODIFY COLUMN  VALUESTRING BLOB");

			alterlist
					.add("alter  table AM_SNMP_EXT_INFO MODIFY COLUMN  COMMUNITYSTRING BLOB");

			// drop and recreate indexes with prefix lengths on the text columns

			alterlist
					.add("ALTER TABLE AM_ATTRIBUTES drop index AM_ATTRIBUTES_ndx2;");
			// Each drop comes before the add of the same index name, since MySQL rejects a second
			// index with an existing name; a failed drop, for example when the index is absent, is
			// caught and the add is still tried. A length such as (70) indexes only the first 70
			// characters of that column.
			alterlist
					.add("ALTER TABLE AM_ATTRIBUTES add index AM_ATTRIBUTES_ndx2(`RESOURCETYPE`(70),`ATTRIBUTEID`,`ATTRIBUTE`(70))");

			alterlist.add("ALTER TABLE AM_CUSTOM_DEFAULTS drop index BASEID;");
			alterlist
					.add("ALTER TABLE AM_CUSTOM_DEFAULTS add index `BASEID`(`BASEID`,`ARGUMENT`(70),`ARGKEY`(70))");

			alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected1_ndx`");
			alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected2_ndx`");
			alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected3_ndx`");
			alterlist.add("ALTER TABLE HostDataCollected drop index  `HostDataCollected4_ndx`");
			alterlist
					.add("ALTER TABLE HostDataCollected add index  `HostDataCollected1_ndx` (`RESOURCENAME`,`CATEGORY`(70),`ENTITY`,`COLLECTIONTIME`)");
			alterlist
					.add("ALTER TABLE HostDataCollected add index  `HostDataCollected2_ndx` (`RESOURCENAME`,`COMPONENTNAME`,`CATEGORY`(70),`COLLECTIONTIME`)");
			alterlist
					.add("ALTER TABLE HostDataCollected add index  `HostDataCollected3_ndx` (`RESOURCENAME`,`COMPONENTNAME`,`CATEGORY`(70))");
			alterlist
					.add("ALTER TABLE HostDataCollected add index  `HostDataCollected4_ndx` (`RESOURCENAME`,`COMPONENTNAME`,`CATEGORY`(70),`ENTITY`)");

			// Statements run one at a time and a failure only clears isAllQueriesExecuted, so a
			// table missing from this database does not stop the rest.
			boolean isAllQueriesExecuted = true;
			for (int i = 0; i < alterlist.size(); i++) {
				try {
					String eachAlterQuery = alterlist.get(i);
					System.out.println("eachAlterQuery " + i + " : "
							+ eachAlterQuery);
					stm.executeUpdate(eachAlterQuery);
				} catch (Exception ex) {
					isAllQueriesExecuted = false;
					ex.printStackTrace();
				}
			}

			// In LIKE, _ matches any single character, so AM_ARGS_12 and also AM_ARGSX12 match;
			// the list is then narrowed to tables with a column named Password in any letter case.
			ResultSet argTablesRs = stm
					.executeQuery("show tables   like 'AM_ARGS_%'");
			ArrayList<String> conftypemonitors = new ArrayList<String>();
			ArrayList<String> conftypemonitorswithPassword = new ArrayList<String>();
			while (argTablesRs.next()) {
				conftypemonitors.add(argTablesRs.getString(1));
			}

			argTablesRs.close();
			for (int j = 0; j < conftypemonitors.size(); j++) {
				ResultSet columnsRs = stm.executeQuery("SHOW COLUMNS FROM `"
						+ conftypemonitors.get(j) + "`");
				while (columnsRs.next()) {
					String colname = columnsRs.getString("Field");
					if (colname.equalsIgnoreCase("Password")) {
						conftypemonitorswithPassword.add(conftypemonitors
								.get(j));
						break;
					}
				}

				columnsRs.close();
			}
			System.out
					.println("conftypemonitors  " + conftypemonitors);
			// These ALTERs are not caught one by one: a failure jumps to the outer catch, skipping
			// the remaining tables and the marker insert.
			for (int k = 0; k < conftypemonitorswithPassword.size(); k++) {
				System.out.println("alter table "
						+ conftypemonitorswithPassword.get(k)
						+ " MODIFY COLUMN  Password BLOB");
				stm.executeUpdate("alter  table "
						+ conftypemonitorswithPassword.get(k)
						+ " MODIFY COLUMN  Password BLOB");
			}

			// The marker is written only when every fixed-list statement succeeded, so a partial
			// run is repeated in full on the next call.
			if (isAllQueriesExecuted) {
				stm.executeUpdate("INSERT INTO AM_GLOBALCONFIG VALUES('password.toblob.9100','true')");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Static, so the connection opened by backupTablesWithText is shared by every instance and
	 * stays open after the run.
	 */
	private static Connection con = null;

	private static Statement stm = null;

	private static ArrayList tables = new ArrayList();

	/**
	 * Configuration file handed to DBParamsParser, resolved against user.dir when the instance is
	 * created.
	 */
	private String database_params = System.getProperty("user.dir")
			+ File.separator + "working" + File.separator + "conf"
			+ File.separator + "database_params.conf";

	/**
	 * The connection fields start with these values and keep them when parseDatabaseParamsConf
	 * cannot load the parser; port, hostName and databaseName are still re-derived from urlName in
	 * that case.
	 */
	private String port = "13326";

	private String hostName = "localhost";

	private String userName = "root";

	private String password = "appmanager";

	private String urlName = "jdbc:mysql://localhost:13326/AMDB?autoReconnect=true&useUnicode=true&characterEncoding=UTF-8";

	private String databaseName = "AMDB";

	/**
	 * Every table name seen by the backup step; 500 is only the initial capacity.
	 */
	ArrayList tableList = new ArrayList(500);

	/**
	 * Tables that were dumped and must be restored, in dump order.
	 */
	ArrayList migrateTableList = new ArrayList(300);

	String oldmysqlpath = "." + File.separator + "working" + File.separator
			+ "mysql-8610";

	String newmysqlpath = "." + File.separator + "working" + File.separator
			+ "mysql";

	String fs = File.separator;

	/**
	 * Compared with startsWith Windows or windows to choose between cmd.exe and /bin/sh.
	 */
	String osName = System.getProperty("os.name");

	private int oldbuildno;

	/**
	 * When set, the old data is treated as already on the version-5 server: on non-Windows
	 * startMysql and stopMysql use working/mysql for the old type too, and the backup first checks
	 * AM_GLOBALCONFIG for utf8.
	 */
	boolean isAlreadyMigratedto5 = false;

	/**
	 * Set by backupTablesWithText and read by main to decide whether to restore.
	 */
	boolean migrationNeeded = false;
}
