/*
 * Opens a JDBC connection from the settings in database_params.conf and offers query helpers,
 * result closing, start and stop of an embedded MySQL or PostgreSQL server, and external command
 * runs on top of it. Each factory builds a fresh instance that calls createConnection, which fills
 * the Properties p from the file, lets parseURL add HOST, PORT, DBNAME and every URL parameter to
 * p, then retries driver.connect. The query helpers share the one Connection conn and need
 * connectionStatus to be true. startDB, stopDB and the command helpers read dbp, so they need the
 * parameter file to have loaded. Commands run as child processes, get PGPASSWORD on pgsql, and are
 * read by readStream.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CustomDBConnectionUtil {

	/**
	 * Parser of database_params.conf; stays null when the file is missing, and startDB, stopDB and
	 * the command helpers read it.
	 */
	private DBParamsParser dbp = null;
	/**
	 * Stays null when every connect attempt fails; the statement helpers call it directly, so they
	 * need a successful connection.
	 */
	private Connection conn = null;;
	private String url = "";
	/**
	 * Properties handed to the driver; they also carry url, HOST, PORT, DBNAME and every URL
	 * parameter. They stay null when the parameter file is missing, so no connection is tried.
	 */
	private Properties p = null;
	private String driverName = "";
	/**
	 * Set only after driver.connect returns a non-null connection; closeConnection clears it
	 * again.
	 */
	private boolean connectionStatus = false;
	private boolean isWindows = false;
	/**
	 * Total number of connect attempts, not extra ones after a first try.
	 */
	private int numberOfRetries = 5;
	private String databaseType = "";
	/**
	 * Only getInstance(boolean) sets this, and it does so before createConnection reads it.
	 */
	private boolean superUser = false;
	/**
	 * Queries slower than this are printed, so the default of 60000 ms logs only queries that take
	 * over a minute.
	 */
	private long minimumExecutionTimeToLog = 60000;		//default value in milliseconds

	/**
	 * Takes effect only for queries run after the call, because the connection already exists when
	 * any setter can be called.
	 */
	public void setMinimumExecutionTimeToLog(long minimumExecutionTimeToLog) {
		this.minimumExecutionTimeToLog = minimumExecutionTimeToLog;
	}
	
	/**
	 * Connects at once, with the default retries and the normal user, since superUser is still
	 * false here.
	 */
	private CustomDBConnectionUtil(String currentDirectory) {
		createConnection(currentDirectory);
	}
	
	private CustomDBConnectionUtil(String currentDirectory, int numberOfRetries) {
		// Must be set before createConnection, because the retry loop reads it.
		this.numberOfRetries = numberOfRetries;
		createConnection(currentDirectory);
	}
	
	/**
	 * The given URL replaces the file's URL for connecting. This path loads the settings with
	 * isDefaultDBConnection true, so pgsql outside plugins uses the su user when one is set.
	 */
	private CustomDBConnectionUtil(String currentDirectory, String connectionURL) {
		createConnection(currentDirectory, connectionURL);
	}
	
	public static CustomDBConnectionUtil getInstance() {
		return new CustomDBConnectionUtil("");
	}
	
	/**
	 * @param superUser on PostgreSQL, connect to the server's database as the database's super
	 * user (SUUSERNAME of database_params.conf), as changes to triggers need
	 */
	public static CustomDBConnectionUtil getInstance(boolean superUser) {
		// This constructor does not connect, so superUser is in place before createConnection
		// reads it.
		CustomDBConnectionUtil util = new CustomDBConnectionUtil(superUser);
		util.createConnection("");
		return util;
	}

	private CustomDBConnectionUtil(boolean superUser) {
		this.superUser = superUser;
	}

	public static CustomDBConnectionUtil getInstance(String currentDirectory) {
		return new CustomDBConnectionUtil(currentDirectory);
	}
	
	/**
	 * An empty connectionURL behaves like getInstance(currentDirectory), since createConnection
	 * takes "" to mean no override.
	 */
	public static CustomDBConnectionUtil getInstance(String currentDirectory, String connectionURL) {
		return new CustomDBConnectionUtil(currentDirectory, connectionURL);
	}
	
	public static CustomDBConnectionUtil getInstance(String currentDirectory, int numberOfRetries) {
		return new CustomDBConnectionUtil(currentDirectory,numberOfRetries);
	}
	
	/**
	 * Fills dbp, url, driverName, databaseType, p and isWindows in that order. An exception is
	 * only printed, so later fields can stay at their defaults.
	 */
	private void loadDatabaseParamsValues(String currentDirectory, boolean isDefaultDBConnection) {
		try {
			//Look in the given directory for database_params.conf, otherwise in <webnms.rootdir>/conf
			String confFilePath = "";
			// Trimming makes a directory of only blanks fall back to the rootdir path.
			currentDirectory = currentDirectory.trim();
			if(!"".equals(currentDirectory)) {
				confFilePath = currentDirectory + File.separator + "database_params.conf";
			} else {
				// For example, webnms.rootdir /opt/app gives /opt/app/conf/database_params.conf on
				// Unix.
				confFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf"+File.separator+"database_params.conf";
			}

			File file = new File(confFilePath);
			if (!file.exists()) {
				StartUtil.printStr("CustomDBConnectionUtil : database_params.conf file does not exist in " + confFilePath);
				// p stays null here, so createConnection makes no attempt and connectionStatus
				// stays false.
				return;
			}
			//dbp contains connection details and parses database_params.conf file during instantiation
			dbp = DBParamsParser.getInstance(file);
			url = dbp.getURL(); // Here , URL is given as jdbc:postgresql://serverName:15432/databasename?connectTimeout=5s&socketTimeout=6s...
			driverName = dbp.getDriverName();

			// Kept raw; getDatabaseType lowercases and trims it for the comparisons below.
			databaseType = dbp.getDatabaseName();
			p = new Properties();
			// A database_params.conf without su_username keeps the normal user.
			if(isDefaultDBConnection && !(PluginUtil.isPlugin()) && "pgsql".equals(getDatabaseType()) && dbp.getSUUserName() != null) {
				// Reached only when all four checks pass: default-connection flag set, not a
				// plugin, type pgsql, su username present.
				p.put("user",dbp.getSUUserName());
				p.put("password",dbp.getSUPassword());
			} else {
				// The password is added only when non-null, because Properties, being a Hashtable,
				// throws on null values.
				p.put("user",dbp.getUserName());
				if(dbp.getPassword() != null) {
					p.put("password",dbp.getPassword());
				}
			}

			//Connection timeouts and application name per database type
			if ("pgsql".equals(getDatabaseType())) {
				// Plain multiples of socketTimeOut; with socketTimeOut 3 this gives loginTimeout
				// 12 and connect and socket timeouts of 30.
				p.put("loginTimeout", Integer.toString(Constants.socketTimeOut * 4));
				p.put("connectTimeout", Integer.toString(Constants.socketTimeOut * 10));
				p.put("socketTimeout", Integer.toString(Constants.socketTimeOut * 10));
				p.put("ApplicationName", "ApplicationsManager_CustomConnection");
			}
			else if ("mssql".equals(getDatabaseType())){
				// For the Microsoft driver, socketTimeout is scaled by 1000 while loginTimeout is
				// not; with socketTimeOut 3 that is 12 and 30000.
				if (driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver") != -1) {
					p.put("loginTimeout", String.valueOf(Constants.socketTimeOut * 4));
					p.put("socketTimeout", String.valueOf(Constants.socketTimeOut * 10 * 1000));
					p.put("applicationName", "ApplicationsManager_CustomConnection");
					p.put("sendStringParametersAsUnicode", "true");
					if (url.indexOf("authenticationScheme=JavaKerberos") != -1) {
						// Replaces p with the returned Properties, so the entries above only
						// survive if they are carried over.
						p = new DBSocketConnection().configureKerberosParametersForMSSQL(p);
					}
				}
				else {
					// Any other mssql driver class gets unscaled values and the appName key.
					p.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
					p.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut));
					p.put("appName", "ApplicationsManager");
					if(url.indexOf("useKerberos=true") != -1) {
						p = new DBSocketConnection().configureKerberosParametersForMSSQL(p);
						p.put("useKerberos", "true");
					}
				}
			}
			else if ("mysql".equals(getDatabaseType())){
				// Both MySQL timeouts are scaled by 1000; socketTimeOut 3 gives 12000 for each.
				p.put("connectTimeout", String.valueOf(Constants.socketTimeOut * 4 * 1000));
				p.put("socketTimeout", String.valueOf(Constants.socketTimeOut * 4 * 1000));
			}
			
			// parseURL runs after the timeouts are set, so a URL parameter with the same name,
			// such as connectTimeout=5s, overwrites the value set above.
			p.put("url", url);
			parseURL();
			String osName = System.getProperty("os.name");
			// startDB and stopDB read this flag to choose cmd or command.com over sh.
			isWindows = osName.startsWith("Windows")||osName.startsWith("windows");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DBParamsParser getParamsInstance() {
		return dbp;
	}
	
	private void createConnection(String currentDirectory) {
		// An empty URL means the URL from database_params.conf is used.
		createConnection(currentDirectory, "");
	}
	
	private void createConnection(String currentDirectory, String connectionURL) {
		try {
			int i = 0;
			if (!"".equals(connectionURL)) {
				// HOST and PORT in p still come from the file's URL, because parseURL ran before
				// the override is stored.
				loadDatabaseParamsValues(currentDirectory, true);
				p.setProperty("url", connectionURL);
				// Only the DBNAME entry changes; the override URL itself is passed to the driver
				// unchanged.
				setDefaultDBName();//will replace dbname from mssql and pgsql default dbs
			} else {
				loadDatabaseParamsValues(currentDirectory, superUser);
			}

			// A null p means the parameter file was missing or loading failed before p was
			// created, so no driver is loaded.
			if (p != null) {
				if(!"".equals(connectionURL)) {
					// url is switched only after loading, because loading resets it from the file.
					url = connectionURL;
				}
				// The driver class is instantiated directly and used without DriverManager.
				Driver driver = (Driver) Class.forName(driverName).newInstance(); // No I18N

				//retry up to numberOfRetries times to make sure connection is established
				while ((conn == null) && (i < numberOfRetries)) {
					try {
						conn = driver.connect(url, p);
						if (conn == null) {
							i++;
							continue;
						}
						connectionStatus= true;
					} catch (Exception e) {	
						i++;
					}
				}
				if(i == numberOfRetries && !connectionStatus) {	
					// After every attempt fails, the password entry is dropped, so getDBProperties
					// then returns no password.
					p.remove("password");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any type other than pgsql or mssql falls into the mysql default.
	 */
	private void setDefaultDBName() {
		if ("pgsql".equals(getDatabaseType())) {
			p.setProperty("DBNAME", "postgres");  // NO I18N
		}
		else if ("mssql".equals(getDatabaseType())) {
			p.setProperty("DBNAME", "master");  // NO I18N
		}
		else {
			p.setProperty("DBNAME", "mysql");  // NO I18N
		}
	}

	/**
	 * Delegates to conn, which is null when connecting failed.
	 */
	public java.sql.DatabaseMetaData getDBMetaData() throws SQLException {
		return conn.getMetaData();
	}

	public java.sql.PreparedStatement getprepareStatement(String query) throws SQLException {
		return conn.prepareStatement(query);
	}

	public Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	/**
	 * The statement is closed in finally even when executeUpdate throws; the timing is printed
	 * only on success. With the default threshold, an update of 61000 ms is logged and one of
	 * 60000 ms is not.
	 */
	public int executeUpdateStmt(String query) throws SQLException {
		int toReturn = 0;
		long startTime = System.currentTimeMillis();
		Statement stmt = createStatement();
		try {
			toReturn = stmt.executeUpdate(query);
		} finally {
			stmt.close();
		}
		long endTime = System.currentTimeMillis();
		if(endTime - startTime > minimumExecutionTimeToLog) {
			StartUtil.printStr("CustomDBConnection :: Query :" + query + " took :" + (endTime - startTime)); //No I18N
		}
		return toReturn;
	}

	/**
	 * The Statement is left open with the ResultSet; closeResultSet closes it. A failed query
	 * prints no timing.
	 */
	public ResultSet executeQueryStmt(String query) throws SQLException {
		ResultSet rs = null;
		long startTime = System.currentTimeMillis();
		rs = createStatement().executeQuery(query);
		long endTime = System.currentTimeMillis();
		if(endTime - startTime > minimumExecutionTimeToLog) {
			StartUtil.printStr("CustomDBConnection :: Query :" + query + " took :" + (endTime - startTime)); //No I18N
		}
		return rs;
	}

	/**
	 * Returns the first column of the first row, or 0 when the query fails or returns no rows; for
	 * example, SELECT COUNT(*) over 42 rows gives 42.
	 */
	public long getCountValue(String query) {
		long count = 0;
		ResultSet rs = null;
		try {
			rs = executeQueryStmt(query);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			if (rs != null && rs.next()) {
				count = rs.getLong(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResultSet(rs);
		}
		return count;
	}
	
	public boolean getConnectionStatus() {
		return connectionStatus;
	}
	
	public Properties getDBProperties() {
		return p;
	}

	public String getDatabaseType() {
		// Normalised so that a value such as "PGSQL " matches "pgsql".
		return databaseType.toLowerCase().trim();
	}
	
	public boolean isWindows() {
		return isWindows;
	}

	/**
	 * conn keeps its reference, and connectionStatus is cleared only when close succeeds.
	 */
	public void closeConnection() {
		if (conn != null) {
			try {
				conn.close();
				connectionStatus = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For a plain Statement, closing the statement also closes its ResultSet under JDBC. A
	 * PreparedStatement stays open for the caller.
	 */
	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				// If the ResultSet is obtained with prepare statement, calling
				// rs.getStatement() and then rs.getStatement().close(), will also close the PreparedStatement.
				if ( rs.getStatement() instanceof PreparedStatement) {
					rs.close();
				} else {
					closeStatement(rs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Under JDBC, closing a Statement also closes its current ResultSet.
	 */
	public static void closeStatement(ResultSet rs) {
		try {
			if (rs != null) {
				rs.getStatement().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the start script of the embedded server under appHome and waits for its socket or pid
	 * file to appear. Returns true once that file exists.
	 */
	public boolean startDB(String appHome, boolean isPlugin) {
		
		boolean dbStarted = false;
		String commandToExecute = "";
		
		// The plugin and standalone script names differ only in letter case.
		String pgScriptName = "startPGSQL";
		if(isPlugin) {
			pgScriptName = "startPgSQL";
		}

		try {
			String dbType = dbp.getDatabaseName().toLowerCase();
			int dbPort = -1;
			if (p.getProperty("PORT") != null) {
				dbPort = Integer.parseInt( p.getProperty("PORT") );
			} else {
				dbPort = ("mysql".equals(dbType))? 13326 : 15432;
			}

			//The socket/pid file tells whether the DB instance is running
			String mysqlHome = appHome + File.separator + "mysql";
			// The MySQL shell command is the default; it is replaced below for pgsql on Unix and
			// for each known type on Windows.
			commandToExecute = "sh "+appHome+File.separator + "bin"+ File.separator + "startMySQL.sh" + " " + mysqlHome;
			String socketFile = appHome + File.separator + "mysql" + File.separator + "mysql.sock";
			if ("pgsql".equals( dbType )) {
				if(isPlugin) {
					// A plugin keeps postmaster.pid directly in pgsql/data; otherwise it sits in
					// the amdb subdirectory.
					socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "postmaster.pid";
				} else {
					socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postmaster.pid";
				}
			}
			
			if (!isWindows) {
				if ("pgsql".equals( dbType )) {
					commandToExecute = "sh "+appHome+"/bin/"+pgScriptName+".sh " + appHome+File.separator + "pgsql" + File.separator;
				}
			} else {
				if ("mysql".equals( dbType )) {
					commandToExecute = "cmd /c \"\"" + appHome + "\\bin\\startMySQL\" \"" + mysqlHome + "\"\"";
					// An os.name containing 95 or 98 switches to command.com.
					if((System.getProperty("os.name").indexOf("95")>=0)||(System.getProperty("os.name").indexOf("98")>=0)){
						commandToExecute = "command.com /c \"" + appHome + "\\bin\\startMySQL\" \"" + mysqlHome + "\"";
					}
				} else if ("pgsql".equals( dbType )) {
					commandToExecute = "cmd /c \"" + appHome + "\\bin\\"+pgScriptName+".bat\"";
					if((System.getProperty("os.name").indexOf("95")>=0)||(System.getProperty("os.name").indexOf("98")>=0)){
						commandToExecute = "command.com /c \"" + appHome + "\\bin\\"+pgScriptName+"\"";
					}
				}
			}

			try {
				// exec does not wait for the script. The check sleeps 1 s first, then makes up to
				// 10 checks with 1 s sleeps between them, about 11 s in all.
				Runtime.getRuntime().exec(commandToExecute);
				//check whether DB started
				Thread.sleep(1000);
				for (int count = 0; count < 10; count++) {
					if(new File(socketFile).exists()) {
						dbStarted = true;
						break;
					}
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				StartUtil.printStr("Database not started. It terminates with exception " + e.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// An empty command means the failure came before any command was built, for example with
		// dbp null, so only the stack trace shows.
		if(!dbStarted && !"".equals(commandToExecute)) {
			StartUtil.printStr("Database is not getting started. Try executing the Command to check whether the database is starting or not : " + commandToExecute);
		}
		return dbStarted;
	}
	
	/**
	 * Mirrors startDB but waits for the socket or pid file to vanish, and compares types
	 * case-insensitively.
	 */
	public boolean stopDB(String appHome, boolean isPlugin) {
		boolean dbStopped = false;
		String stopCommand = "";
		
		String pgScriptName = "stopPGSQL";
		if(isPlugin) {
			pgScriptName = "stopPgSQL";
		}
		
		try {
			String dbType = dbp.getDatabaseName().toLowerCase();
			String socketFile = appHome + File.separator + "mysql" + File.separator + "mysql.sock";
			stopCommand = "sh "+appHome+File.separator+"bin"+File.separator+"stopMySQL.sh";
			if ("pgsql".equalsIgnoreCase( dbType )) {
				if(isPlugin) {
					socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "postmaster.pid";
				} else {
					socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postmaster.pid";
				}
			}
			if (!isWindows) {
				if ("pgsql".equalsIgnoreCase( dbType )) {
					stopCommand = "sh "+appHome+"/bin/"+pgScriptName+".sh "+appHome+File.separator+"pgsql"+File.separator;
				}
			} else if ("mysql".equalsIgnoreCase( dbType )) {
				stopCommand = "cmd /c \"\"" + appHome + "\\bin\\stopMySQL\" ";
				if((System.getProperty("os.name").indexOf("95")>=0)||(System.getProperty("os.name").indexOf("98")>=0)){
					stopCommand = "command.com /c \"\"" + appHome + "\\bin\\stopMySQL\" ";
				}															
			} else if ("pgsql".equalsIgnoreCase( dbType )) {
				stopCommand = "cmd /c \"\"" + appHome + "\\bin\\"+pgScriptName+"\" ";
				if((System.getProperty("os.name").indexOf("95")>=0)||(System.getProperty("os.name").indexOf("98")>=0)){
					stopCommand = "command.com /c \"\"" + appHome + "\\bin\\"+pgScriptName+"\" ";
				}
			}

			try {
				// A 2 s wait, then up to 5 checks 1 s apart, gives about 7 s before the stop
				// counts as failed.
				Runtime.getRuntime().exec(stopCommand);
				//check whether DB is stopped
				Thread.sleep(2000);
				for (int count = 0; count < 5; count++) {
					if(!new File(socketFile).exists()) {
						dbStopped = true;
						break;
					}
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				StartUtil.printStr("Database not stopped. It terminates with exception " + e.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(!dbStopped && !"".equals(stopCommand)) {
			StartUtil.printStr("Database is not getting stopped. Try executing the Command to check whether the database is stopped or not : "+ stopCommand);
		}
		return dbStopped;
	}

	/**
	 * Copies URL parameters and the host, port and database name from url into p; parse errors are
	 * only printed.
	 */
	public void parseURL(){
		try {
			//if it's a jdbc url . Both MySQL and PgSQL will be jdbc url
			if (url == null || databaseType == null) {
				return;
			}

			// Parameters start at the first '?', or at the first ';' for mssql.
			int index = url.indexOf("?"); // NO I18N
			if("mssql".equalsIgnoreCase(databaseType)) {
				index = url.indexOf(";"); // NO I18N
			}

			// HOST, PORT and DBNAME come from the part before the '?' (';' for mssql), or from the
			// whole URL when it has no parameters. For mssql the database name arrives as the
			// databaseName parameter, not DBNAME.
			{
				// converting "jdbc:sqlserver://serverName:15452; loginTimeout=120; selectMethod=cursor;	databaseName=AdventnetRCADB"
				String paramString = index != -1 ? url.substring(index+1, url.length()) : "";
				String dbHostDetails = index != -1 ? url.substring(0, index) : url;
				String delim = "&"; // NO I18N

				// Any URL with jdbc:sqlserver: splits its parameters on ';' instead of '&'.
				if (url.indexOf("jdbc:sqlserver:") != -1) {
					delim = ";"; // NO I18N
				}

				StringTokenizer queryParams = new StringTokenizer( paramString, delim );
				while (queryParams.hasMoreTokens()) {
					// Only the text up to a second '=' is kept as the value, and a parameter
					// without a value is skipped by the check below.
					StringTokenizer vp = new StringTokenizer( queryParams.nextToken(), "=" );
					String param  = "";
					if(vp.hasMoreTokens()) {
						param = vp.nextToken(); 		// param name
					}
					String value = "";
					if(vp.hasMoreTokens()) {
						value = vp.nextToken();  	// param value
					}

					if (value.length() > 0 && param.length() > 0) {
						//setting other Database params Like loginTimeout, connectTimeout, socketTimeout,
						p.put(param, value);
					}
				}

				//converting 
				//pgsql --> jdbc:postgresql://serverName:15432/databasename... SO, "jdbc:postgresql:", is removed and use ://
				//mssql --> jdbc:sqlserver://serverName:15452... SO, "jdbc:sqlserver:", is removed and use ://
				//MySQL --> jdbc:mysql://localhost/
				StringTokenizer st = new StringTokenizer(dbHostDetails.split("://")[1], "://", true);
				// The "://" delimiter string is the character set ':' and '/', returned as tokens.
				// So "serverName:15432/databasename" yields serverName, ":", "15432", "/",
				// "databasename", which become HOST, PORT and DBNAME.
				String token = st.nextToken();
				if (st.hasMoreTokens()) {
					p.put("HOST", token);

					if (st.hasMoreTokens()){
						token=st.nextToken();
					}
				}

				// PORT is set only when ':' is followed by another token.
				if (token.equals(":") && st.hasMoreTokens()) {
					token=st.nextToken();
					p.put("PORT", token);

					if (st.hasMoreTokens()){
						token=st.nextToken();
					}
				}

				if (token.equals("/") && st.hasMoreTokens()) {
					token=st.nextToken();
					p.put("DBNAME", token);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runtime.exec with an env array gives the child only those variables, so the current
	 * environment is copied first.
	 */
	private String[] getEnvWithPassword() {
		ArrayList<String> envList = new ArrayList<String>();
		for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
			envList.add(entry.getKey() + "=" + entry.getValue());
		}
		envList.add("PGPASSWORD=" + this.dbp.getPassword());
		return envList.toArray(new String[envList.size()]);
	}
	
	public Properties executeCommand(String processName, int timeout, ArrayList<String> commandArgs){
		// Defaults: no stream selection, no added newline, no fixed timeout.
		return executeCommand(processName, timeout, commandArgs, "", false);
	}
	
	public Properties executeCommand(String processName, int timeout, ArrayList<String> commandArgs, String streamToRead, boolean appendNewLineToStream){
		return executeCommand(processName, timeout, commandArgs, streamToRead, appendNewLineToStream, false);
	}
	
	/**
	 * A single element goes through Runtime.exec(String), which splits it on whitespace. A list of
	 * several elements goes to ProcessBuilder with each element as one exact argument.
	 */
	public Properties executeCommand(String processName, int timeout, ArrayList<String> commandArgs, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout){
		ProcessBuilder pb = null;
		// This local p hides the Properties field of the same name in this method.
		Process p = null;
		Properties toReturn = new Properties();
		try {
			if(commandArgs.size() == 1) {
				if("pgsql".equalsIgnoreCase(databaseType) && this.dbp.getPassword() != null) {
					// The env array carries this process's environment plus PGPASSWORD, as the
					// ProcessBuilder branch below does.
					String [] env = getEnvWithPassword();
					p = Runtime.getRuntime().exec(commandArgs.get(0), env);
				} else {
					p = Runtime.getRuntime().exec(commandArgs.get(0));
				}
			} else {
				pb = new ProcessBuilder(commandArgs);
				if("pgsql".equalsIgnoreCase(databaseType) && this.dbp.getPassword() != null) {
					// pb.environment() starts as a copy of this process's environment, so only
					// PGPASSWORD is added.
					Map<String, String> env = pb.environment();
					env.put("PGPASSWORD", this.dbp.getPassword());
				}
				p = pb.start();
			}
			
			toReturn = readStream(p, processName, timeout, streamToRead, appendNewLineToStream, stickToGivenTimeout);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(p != null) {
					// Runs after readStream in every case, so a process still running at timeout
					// is killed.
					p.destroy();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * Same flow as the list version, with an array of arguments.
	 */
	public Properties executeCommand(String processName, int timeout, String[] commandArgs, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout){
		ProcessBuilder pb = null;
		Process p = null;
		Properties toReturn = new Properties();
		try {
			if(commandArgs.length == 1) {
				if("pgsql".equalsIgnoreCase(databaseType) && this.dbp.getPassword() != null) {
					String [] env = getEnvWithPassword();
					p = Runtime.getRuntime().exec(commandArgs[0], env);
				} else {
					p = Runtime.getRuntime().exec(commandArgs[0]);
				}
			} else {
				pb = new ProcessBuilder(commandArgs);
				if("pgsql".equalsIgnoreCase(databaseType) && this.dbp.getPassword() != null) {
					Map<String, String> env = pb.environment();
					env.put("PGPASSWORD", this.dbp.getPassword());
				}
				p = pb.start();
			}
			
			toReturn = readStream(p, processName, timeout, streamToRead, appendNewLineToStream, stickToGivenTimeout);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(p != null) {
					p.destroy();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns outputStream, errorStream and exitCode. Both streams default to "", and exitCode is
	 * -1 on any exception. The reader is polled every 100 ms until it finishes or reports a
	 * timeout.
	 */
	public Properties readStream(Process p, String processName, int timeout, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout) {
		Properties toReturn = new Properties();
		// This values will be used for the fuctionalities to know whether the timeout is exceeded or not
		boolean isTimeout = false;
		int processStatus = -1;
		toReturn.put("outputStream", "");
		toReturn.put("errorStream", "");
		RuntimeProcessStreamReader streamReader = null;
		try {
			// A non-empty streamToRead selects the reader constructor that takes it.
			if (!("".equals(streamToRead))) {
				streamReader = new RuntimeProcessStreamReader("localhost", processName, p, timeout, false, streamToRead, false);
			} else {
				streamReader = new RuntimeProcessStreamReader("localhost", processName, p, timeout);
			}
			if (appendNewLineToStream) {
				streamReader.setNewLineinStream(appendNewLineToStream);
			}
			if (stickToGivenTimeout) {
				streamReader.setFixedTimeout(stickToGivenTimeout);
			}
			streamReader.start();
			while (!streamReader.finished) {
				try {
					Thread.sleep(100);
					isTimeout = streamReader.isTimeoutExceeded();
					if(isTimeout) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!streamReader.finished) {
				// Interrupts a reader still running after the loop has left it on timeout.
				streamReader.intr();
			}
			
			if (streamReader.errorBuff != null) {
				toReturn.put("errorStream", streamReader.errorBuff.toString());
			}
			if (streamReader.outputBuff != null) {
				toReturn.put("outputStream", streamReader.outputBuff.toString());
			}
			if (isTimeout) {
				// After a timeout, exitValue throws if the process is still running. The catch
				// then reports exitCode -1 but keeps any output already collected.
				processStatus = p.exitValue();
			} else {
				processStatus = p.waitFor();
			}
			
			// Reads the exit value again rather than using processStatus; after waitFor both hold
			// the same value.
			toReturn.put("exitCode", String.valueOf(p.exitValue()));
			return toReturn;
			
		} catch (Exception e) {
			e.printStackTrace();
			toReturn.put("exitCode", String.valueOf(-1));
			return toReturn;
		} finally {
			if (streamReader != null) {
				// Runs on every path, after the buffers have been copied out.
				streamReader.clear();
			}
		}
	}
}
