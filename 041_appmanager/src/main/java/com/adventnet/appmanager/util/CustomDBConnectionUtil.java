/*
 * Opens one JDBC connection per instance from settings read out of database_params.conf, runs SQL
 * over it, and can start, stop or script a local PostgreSQL server. Each getInstance call builds a
 * new object whose constructor loads the config into url, driverName, databaseType and a
 * Properties bag, parses host, port and database name from the URL into that same bag, then calls
 * driver.connect up to numberOfRetries times. The query helpers all share the single conn field,
 * so closeConnection belongs after the last query. startDB and stopDB run platform scripts and
 * poll for a postmaster.pid file, while executeCommand launches external programs, adds PGPASSWORD
 * for pgsql, and gathers output and exit code through readStream.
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

	/**
	 * Each instance owns one connection made in its constructor; there is no pooling or sharing
	 * between instances.
	 */
	public class CustomDBConnectionUtil {
		private DBParamsParser dbParams=null;
		private Connection conn=null;
		private String url="";
		private Properties properties=null;
		private String driverName="";
		private boolean connectionStatus=false;
		private boolean isWindows = false;
		/**
		 * Upper bound on connect attempts; the connect loop makes no pause between attempts.
		 */
		private int numberOfRetries=5;
		private String databaseType="";
		/**
		 * Threshold in milliseconds, 60 * 1000 = 60000, above which executeUpdateStmt and
		 * executeQueryStmt print the query and its elapsed time.
		 */
		private long minimumExecutionTimeToLog = 60*1000;

	 	public void setMinimumExecutionTimeToLog(long minimumExecutionTimeToLog){
			this.minimumExecutionTimeToLog = minimumExecutionTimeToLog;
		}
		
		private CustomDBConnectionUtil(String currentDirectory){
		createConnection(currentDirectory);
		}
		
		private CustomDBConnectionUtil(String currentDirectory,int numberOfRetries){
			this.numberOfRetries=numberOfRetries;
			createConnection(currentDirectory);
			}
		
		/**
		 * A non-empty connectionURL switches to the default-database path in createConnection,
		 * which may use superuser credentials for pgsql.
		 */
		private CustomDBConnectionUtil(String currentDirectory, String connectionURL ){
			createConnection(currentDirectory,connectionURL);
			}
		
		/**
		 * An empty directory makes the loader read the file from the webnms.rootdir system
		 * property's conf folder.
		 */
		public static CustomDBConnectionUtil getInstance(){
			return (new CustomDBConnectionUtil(""));
		}
		public static CustomDBConnectionUtil getInstance(String currentDirectory){
			return (new CustomDBConnectionUtil(currentDirectory));
		}
		public static CustomDBConnectionUtil getInstance(String currentDirectory,String connectionURL){
			return (new CustomDBConnectionUtil(currentDirectory,connectionURL));
		}
		public static CustomDBConnectionUtil getInstance(String currentDirectory,int numberOfRetries){
			return (new CustomDBConnectionUtil(currentDirectory,numberOfRetries));
		}
		/**
		 * Fills url, driverName, databaseType and properties from the config file; if the file is
		 * missing it returns early and properties stays null, which createConnection checks before
		 * connecting.
		 */
		private void loadDatabaseParamsValues (String currentDirectory,boolean isDefaultDBConnection) {
			try{
				String confFilePath="";
				// A null directory throws here and lands in the catch below, also leaving
				// properties null.
				currentDirectory = currentDirectory.trim();
				if(!"".equals(currentDirectory)){
					confFilePath=currentDirectory+File.separator+"database_params.conf";
				}
				else{
					confFilePath = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"database_params.conf";
				}
				File file = new File(confFilePath);
				if(!file.exists()){
					StartUtil.printStr("CustomDBConnectionUtil : database_params.conf file does not exist in " +confFilePath);
					return;
				}
				dbParams = DBParamsParser.getInstance(file);
				url = dbParams.getURL();
				driverName = dbParams.getDriverName();
				properties = new Properties();	
				databaseType = dbParams.getDatabaseName();
				// The superuser name and password are used only for a default-database connection,
				// outside plugin mode, on pgsql; every other case takes the ordinary user.
				if(isDefaultDBConnection && !(PluginUtil.isPlugin())&& "pgsql".equals(getDatabaseType())){
					
					properties.put("user", dbParams.getSUUserName());
					properties.put("password", dbParams.getSUPassword());
				}
				else{
					properties.put("user", dbParams.getUserName());
					// The password is added only when present, since Properties rejects null
					// values.
					if(dbParams.getPassword() != null)
						properties.put("password", dbParams.getPassword());
				}
				if("pgsql".equals(getDatabaseType())){
					// Timeouts scale with Constants.socketTimeOut: with a value of 30,
					// loginTimeout becomes "120" and connectTimeout and socketTimeout "300".
					properties.put("loginTimeout",Integer.toString(4 * Constants.socketTimeOut));
					properties.put("connectTimeout",Integer.toString(10 * Constants.socketTimeOut));
					properties.put("socketTimeout",Integer.toString(10 * Constants.socketTimeOut));
					properties.put("ApplicationName","ApplicationsManager_CustomConnection");
				}
				else if("mssql".equals(getDatabaseType())){
					if(driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver")!=-1){
						properties.put("loginTimeout",String.valueOf(4 * Constants.socketTimeOut));
						// Only on this driver branch is socketTimeout multiplied by a further
						// 1000, so a value of 30 gives "300000".
						properties.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut * 1000));
						properties.put("applicationName", "ApplicationsManager_CustomConnection");
						properties.put("sendStringParametersAsUnicode", "true");
						if(url.indexOf("authenticationScheme=JavaKerberos") != -1) {	
							// properties is reassigned to the object returned here, so the puts
							// that follow go into that returned object.
							properties = (new DBSocketConnection()).configureKerberosParametersForMSSQL(properties);
						}
					}
					else{
						properties.put("loginTimeout",String.valueOf(4*Constants.socketTimeOut));
						properties.put("socketTimeout",String.valueOf(10*Constants.socketTimeOut));
						properties.put("appName","ApplicationsManager");
						if(url.indexOf("useKerberos=true") != -1) {	
							properties = (new DBSocketConnection()).configureKerberosParametersForMSSQL(properties);
							properties.put("useKerberos", "true");
						}
					}
				}
				properties.put("url",url);
				// Must run after properties exists, because parseURL writes the URL's query
				// parameters plus HOST, PORT and DBNAME into it.
				parseURL();
				String osName = System.getProperty("os.name");
				// isWindows is set only when loading reaches this point; otherwise it stays false
				// and startDB and stopDB build sh commands.
				isWindows = ((osName.startsWith("Windows"))||(osName.startsWith("windows")));
				}
			catch(Exception e){
				e.printStackTrace();
				}
			}
		
			/**
			 * <p>
			 * This method provides the instance of DBParamsParser.
			 * @return DBParamsParser
			 */
			public DBParamsParser getParamsInstance(){
				return dbParams;
			}
		
		private void createConnection(String currentDirectory){
			createConnection(currentDirectory, "");
		}
		@SuppressWarnings("deprecation")
		private void createConnection(String currentDirectory, String connectionURL){
			try{
				int i=0;
				if(!"".equals(connectionURL)){
					loadDatabaseParamsValues(currentDirectory,true);
					// If loading returned early, properties is null here and the resulting
					// exception is caught at the bottom without any connect attempt.
					properties.setProperty("url", connectionURL);
					setDefaultDBName();
				}else{
					loadDatabaseParamsValues (currentDirectory,false);
				}
				if(properties!=null){
					if(!"".equals(connectionURL)){
						url = connectionURL;
					}
					// driver.connect may return null when the driver does not accept the URL, so a
					// null result and a thrown exception both count as one failed attempt.
					Driver driver = (Driver) Class.forName(driverName).newInstance();
					while(conn == null && i < numberOfRetries){
						try {
							conn = driver.connect(url, properties);
							if(conn == null){
								i++;
								continue;
							}
							connectionStatus = true;
						} catch (Exception e) {
							i++;
							continue;
						}
					}
					// With numberOfRetries 5 and every attempt failing, i reaches 5 and the
					// password is removed from properties; with numberOfRetries 0 the loop never
					// runs, i equals 0, and the password is removed as well.
					if(i == numberOfRetries && !connectionStatus){
						properties.remove("password");
					}
				}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		/**
		 * Other database types keep whatever DBNAME parseURL found.
		 */
		private void setDefaultDBName() {
			if("pgsql".equals(getDatabaseType())){
				properties.setProperty("DBNAME", "postgres");
			}
			else if("mssql".equals(getDatabaseType())){
				properties.setProperty("DBNAME", "master");
			}
		}
	
		/**
		 * conn is null when connecting failed, so callers should check getConnectionStatus first;
		 * otherwise this throws NullPointerException, not SQLException.
		 */
		public Statement createStatement() throws SQLException {
			return conn.createStatement();
		}
		public int executeUpdateStmt(String query) throws SQLException{
			int toReturn=0;
			long startTime= System.currentTimeMillis();
			// The statement is created per call and closed once the update has run.
			Statement stmt=createStatement();
			try{
				toReturn=stmt.executeUpdate(query);
			}finally{
				stmt.close();
			}
			long endTime=System.currentTimeMillis();
			// Elapsed time must be strictly greater than the threshold to be logged.
			if(endTime-startTime > minimumExecutionTimeToLog) {
				StartUtil.printStr("CustomDBConnection :: Query :"+query+" took :"+(endTime-startTime));
			}
			return toReturn;
			}
		
		/**
		 * The statement is left open for the caller, who should release it through closeResultSet
		 * or closeStatement; the timing covers only executeQuery, not reading rows.
		 */
		public ResultSet executeQueryStmt(String query) throws SQLException{
			ResultSet rs=null;
			long startTime= System.currentTimeMillis();
			rs=createStatement().executeQuery(query);
			long endTime=System.currentTimeMillis();
			
			if(endTime-startTime > minimumExecutionTimeToLog) {
				StartUtil.printStr("CustomDBConnection :: Query :"+query+" took :"+(endTime-startTime));
			}
	
			return rs;
		}
		
		/**
		 * Returns the first column of the first row as a long; an error or an empty result also
		 * yields 0, so those cases look like a true count of zero.
		 */
		public long getCountValue(String query) {
			long count=0;
			ResultSet rs=null;
			try{
				rs=executeQueryStmt(query);
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			try{
				if(rs != null && rs.next())
					count=rs.getLong(1);
			} catch(SQLException e){
				e.printStackTrace();
			}
			finally {
				CustomDBConnectionUtil.closeResultSet(rs);
			}
			return count;
		}		
		public boolean getConnectionStatus() {
			return connectionStatus;
			}
		public Properties getDBProperties(){
			return properties;
		}
		/*
		 * This method returns the databaseType in lower case
		 * @return String
		 */
		public String getDatabaseType(){
			// Callers compare against lower-case names such as "pgsql", which is why the raw value
			// is normalised on every call.
			return databaseType.toLowerCase().trim();
		}
		/**  
		 * This method returns whether the Operating system running Appmanager is Windows
		 * True - Windows
		 * False - otherwise
		 * @return
		 */
		public boolean isWindows(){
			return isWindows;
		}
		
		/**
		 * conn is not reset to null, and connectionStatus becomes false only when close succeeds.
		 */
		public void closeConnection(){
			if(conn != null){
				try {
					conn.close();
					connectionStatus = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * <p>
		 * The ResultSet passed as argument is closed directly when it comes from a PreparedStatement,
		 * otherwise by calling its Statement's close() method.
		 * @param rs
		 */
		public static void closeResultSet(ResultSet rs){
			// Results from executeQueryStmt come from a plain Statement, so here their statement
			// is closed, and under JDBC that also closes the result set; for a PreparedStatement
			// only the result set is closed and the statement stays with its owner.
			try{
				if( rs != null){
					if(rs.getStatement() instanceof PreparedStatement){
						rs.close();
					}
					else{
						closeStatement(rs);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public static void closeStatement(ResultSet rs){
			try{
				if( rs != null){
					rs.getStatement().close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		 /**
		  * Returns true only once the postmaster.pid file appears; for a non-pgsql type no command
		  * is built, exec("") throws IllegalArgumentException, and false comes back without the
		  * retry hint.
		  */
		 public boolean startDB(String appHome, boolean isPlugin) {
			boolean dbStarted=false;
			String commandToExecute="";
			// Plugin and standalone installs use differently cased script names and different data
			// folders.
			String pgScriptName = "startPGSQL";
			if(isPlugin) {
				pgScriptName = "startPgSQL";
			}
	        try {
	    	    String dbType = dbParams.getDatabaseName().toLowerCase();
			    int dbPort = -1;
			    if(properties.getProperty("PORT") != null)
			    {
				    // A non-numeric PORT throws here and is caught by the outer handler, so no
				    // script runs and false is returned.
				    dbPort = Integer.parseInt(properties.getProperty("PORT"));
			    }
			    else
			    {
				    dbPort = 15432;
			    }
		        commandToExecute = "";
		        String socketFile =	"";
		        if("pgsql".equals(dbType)){
		        	if(isPlugin) {
		        		// Standalone installs keep the data directory one level deeper, under
		        		// amdb.
		        		socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "postmaster.pid";
		        	}else {
		        		socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postmaster.pid";
		        	}
		        }
		        
		        
		        if("pgsql".equals(dbType))
		        {
		       	    if(!isWindows)
		       	    {
		    	        // On Unix-like systems the script gets the pgsql folder as its argument;
		    	        // the Windows forms pass none.
		    	        commandToExecute = "sh "+appHome+"/bin/"+pgScriptName+".sh "+appHome+File.separator+"pgsql"+File.separator;
		       	    }
		       	    else
		       	    {	  
		    	        commandToExecute = "cmd /c \"" + appHome+ "\\bin\\"+pgScriptName+".bat\"";
		    	        // Windows 95 and 98 get command.com and the script name without the .bat
		    	        // extension.
		    	        if(System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0)
		    		    {
		    		   	    commandToExecute = "command.com /c \"" + appHome+ "\\bin\\"+ pgScriptName +"\"";
		    		    }
		       	    }
		        }
					    
		        try {
				    // exec does not wait for the script; the loop checks once after 1 second and
				    // then up to ten times in all, sleeping a second after each miss, so a failure
				    // returns after about 11 seconds.
				    Runtime.getRuntime().exec(commandToExecute);
		            Thread.sleep(1000);
		            for(int count=0;count<10;count++) {
		            	if(new File(socketFile).exists()) {
		            		dbStarted=true;
		            		break;
		            	}
		            	Thread.sleep(1000);
		            }
		        } catch(Exception e) {
					StartUtil.printStr("Database not started. It terminates with exception " + e.getMessage());
		        }
	         } catch (Exception ex) {
		     ex.printStackTrace();
	        }
	        // The command is printed so it can be run by hand, and only when one was actually
	        // built.
	        if (!dbStarted && !"".equals(commandToExecute)) {
		    StartUtil.printStr("Database is not getting started. Try executing the Command to check whether the database is starting or not : " + commandToExecute);
	        }
	        return dbStarted;
	    }
		
		/**
		 * Mirrors startDB but treats the pid file disappearing as success; for a non-pgsql type
		 * exec("") throws and false is returned.
		 */
		public boolean stopDB(String appHome, boolean isPlugin)
		{
			boolean dbStopped=false;
			String stopCommand="";
			String pgScriptName = "stopPGSQL";
			if(isPlugin) {
				pgScriptName = "stopPgSQL";
			}
			try {
			    String dbType = dbParams.getDatabaseName().toLowerCase();
			    String socketFile = "";
			    if("pgsql".equalsIgnoreCase(dbType)){
			    	if(isPlugin) {
			    		// This path is resolved under appHome, as in startDB.
			    		socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "postmaster.pid";
			    	}else {
			    		socketFile = appHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postmaster.pid";
			    	}
			    }
					        
			    if("pgsql".equalsIgnoreCase(dbType))
			    {
			    	if(!isWindows)
			       	{
			    		stopCommand = "sh "+appHome+"/bin/"+pgScriptName+".sh "+appHome+File.separator+"pgsql"+File.separator;
			       	}
			       	else
			       	{
			    		stopCommand = "cmd /c \"\""+appHome+"\\bin\\"+pgScriptName+"\" ";
			    		if(System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0)
			    		{
			    			stopCommand = "command.com /c \"\""+appHome+"\\bin\\"+pgScriptName+"\" ";
			    		}
			       	}
				}
			    try {
			    	Runtime.getRuntime().exec(stopCommand);
			        // Waits 2 seconds, then makes up to five checks with a 1-second sleep after
			        // each miss, about 7 seconds in total before giving up.
			        Thread.sleep(2000);
				    for( int count = 0;count <5 ;count++) {
					    if(!new File(socketFile).exists()) {
					        dbStopped=true;
					        break;
					    }
			        	Thread.sleep(1000); 
				    }
		        }catch(Exception e) {
				    StartUtil.printStr("Database not stopped. It terminates with exception "+e.getMessage());
		        }
		     }catch (Exception ex) {
		         ex.printStackTrace();
		     }
		    if (!dbStopped && !"".equals(stopCommand)) {
			    StartUtil.printStr("Database is not getting stopped. Try executing the Command to check whether the database is stopped or not : "+stopCommand);
		    }
		    return dbStopped;
		  }
		
		/**
		 * Adds the URL's parameters to properties, then pulls HOST, PORT and DBNAME from the part
		 * before them; if the URL has no '?' (or ';' for mssql), nothing at all is parsed, so PORT
		 * stays unset and startDB falls back to its default.
		 */
		public void parseURL(){
			try{
				if(url != null && databaseType != null){
				String delim = "&";
				int index = url.indexOf("?");
				if("mssql".equalsIgnoreCase(databaseType)){
					index = url.indexOf(";");
					delim = ";";
				}
				if(index != -1){
					String paramString = url.substring(index+1,url.length());
					String dbHostDetails = url.substring(0, index);
					StringTokenizer queryParams = new StringTokenizer(paramString, delim);
					while(queryParams.hasMoreTokens()){
						StringTokenizer vp = new StringTokenizer(queryParams.nextToken(),"=");
						String param = "";
						if(vp.hasMoreTokens()){
							param = vp.nextToken();
						}
						String value = "";
						if(vp.hasMoreTokens()){
							value = vp.nextToken();
						}
						if(value.length() > 0 && param.length() > 0){
							properties.put(param,value);
						}
					}
					// The delimiter string makes ':' and '/' separate delimiters that are also
					// returned as tokens, so "dbhost:5432/amdb" yields "dbhost", ":", "5432", "/",
					// "amdb" and sets HOST, PORT and DBNAME in turn.
					StringTokenizer st = new StringTokenizer(dbHostDetails.split("://")[1], "://", true);
					String token = st.nextToken();
					// HOST is stored only when another token follows, so a host with no port or
					// path after it is not recorded.
					if(st.hasMoreTokens()){
					properties.put("HOST",token);
					if (st.hasMoreTokens()) {
							token = st.nextToken();
						}}
					if (token.equals(":")&& st.hasMoreTokens()) {
						token = st.nextToken();
						properties.put("PORT",token);
						if (st.hasMoreTokens()) {
							token = st.nextToken();
						}
					}

					if (token.equals("/")&& st.hasMoreTokens()) {
						token = st.nextToken();
						properties.put("DBNAME",token);						
					}
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
		
		/**
		 * Builds KEY=VALUE strings, the form Runtime.exec expects for an environment array.
		 */
		private String[] getEnvWithPassword(){
			ArrayList<String> envList = new ArrayList<String>();
			for(Map.Entry<String, String> entry : System.getenv().entrySet()){
				envList.add(entry.getKey()+"="+entry.getValue());
			}
			envList.add("PGPASSWORD="+dbParams.getPassword());
			return envList.toArray(new String[envList.size()]);
		}
		
		/**
		 * An empty streamToRead means both output and error streams are read.
		 */
		public Properties executeCommand(String processName, int timeout, ArrayList<String> commandArgs){
			return executeCommand(processName, timeout, commandArgs, "", false);
		}
	    
	    public Properties executeCommand(String processName, int timeout, ArrayList<String> commandArgs, String streamToRead, boolean appendNewLineToStream){
			return executeCommand(processName, timeout, commandArgs, streamToRead, appendNewLineToStream, false);
				}

	    /**
	     * A one-element list goes through Runtime.exec(String), which splits the string on
	     * whitespace; a longer list goes through ProcessBuilder, which keeps each element as one
	     * argument. The process is destroyed in finally even after it has finished. If launching
	     * fails, including an empty list, the returned Properties has no keys at all.
	     */
	    public Properties executeCommand(String processName, int timeout, ArrayList<String> commandArgs, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout) {
			ProcessBuilder pb = null;
			Process process = null;
			Properties toReturn = new Properties();
			try {

				if(commandArgs.size() == 1) { //If only single command (example scripts) without parameters needs to be executed.
					if("pgsql".equalsIgnoreCase(databaseType) && dbParams.getPassword() != null){
						// The env array carries the parent environment plus PGPASSWORD, as the
						// ProcessBuilder branch below does.
						String [] env = getEnvWithPassword();
						process = Runtime.getRuntime().exec(commandArgs.get(0),env);
					} else {
						process = Runtime.getRuntime().exec(commandArgs.get(0));
					}
				} else { // If command along with parameters needs to be executed
					pb = new ProcessBuilder(commandArgs);
					if("pgsql".equalsIgnoreCase(databaseType) && dbParams.getPassword() != null){
						Map<String, String> env = pb.environment();
						env.put("PGPASSWORD", dbParams.getPassword());
					}		
					process = pb.start();
				}

				toReturn = readStream(process, processName, timeout, streamToRead, appendNewLineToStream, stickToGivenTimeout);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try{
					if(process != null){
						process.destroy();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			return toReturn;
		}
	    
	    /**
	     * Same flow as the list overload, taking the arguments as an array.
	     */
	    public Properties executeCommand(String processName, int timeout, String[] commandArgs, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout) {
		ProcessBuilder pb = null;
		Process process = null;
		Properties toReturn = new Properties();
		try {

			if(commandArgs.length == 1) { //If only single command (example scripts) without parameters needs to be executed.
				if("pgsql".equalsIgnoreCase(databaseType) && dbParams.getPassword() != null){
					String [] env = getEnvWithPassword();
					process = Runtime.getRuntime().exec(commandArgs[0],env);
				} else {
					process = Runtime.getRuntime().exec(commandArgs[0]);
				}
			} else { // If command along with parameters needs to be executed
				pb = new ProcessBuilder(commandArgs);
				if("pgsql".equalsIgnoreCase(databaseType) && dbParams.getPassword() != null){
					Map<String, String> env = pb.environment();
					env.put("PGPASSWORD", dbParams.getPassword());
				}		
				process = pb.start();
			}

			toReturn = readStream(process, processName, timeout, streamToRead, appendNewLineToStream, stickToGivenTimeout);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if(process != null){
					process.destroy();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	    /**
	     * Returns outputStream and errorStream, both preset to "", plus exitCode, which is "-1"
	     * whenever an exception occurs.
	     */
	    public Properties readStream(Process process, String processName, int timeout, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout) {
			Properties toReturn = new Properties();
			boolean isTimeout = false;
			int processStatus = -1;
			toReturn.put("outputStream", "");
			toReturn.put("errorStream", "");
			RuntimeProcessStreamReader streamReader = null; //to read output from std o/p and std error o/p.
			try {
				if(!"".equals(streamToRead)) { //reads only particular stream
					streamReader = new RuntimeProcessStreamReader("localhost", processName, process, timeout, false, streamToRead, false);
				} else { //standard
					streamReader = new RuntimeProcessStreamReader("localhost", processName, process, timeout);
				}
				if(appendNewLineToStream) { //appends for every line read.
					streamReader.setNewLineinStream(appendNewLineToStream);
				}
				if(stickToGivenTimeout) { //sticks only to given timeout. do not consider last lines arrival.
					streamReader.setFixedTimeout(stickToGivenTimeout);
				}
				streamReader.start(); //starting stream reader
				// Polls the reader's finished flag every 100 ms and stops early once the reader
				// reports its timeout exceeded.
				while(!streamReader.finished) { //waits for stream reader to finish or return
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
				if(!streamReader.finished) {
					// Interrupts a reader that is still running after a timeout, and the buffers
					// are copied after that.
					streamReader.intr();
				}
				if(streamReader.errorBuff != null) {
					toReturn.put("errorStream", streamReader.errorBuff.toString());
				}
				if(streamReader.outputBuff != null) {
					toReturn.put("outputStream", streamReader.outputBuff.toString());
				}
			
				if(isTimeout) {
					// After a timeout a process that is still running makes exitValue throw
					// IllegalThreadStateException, which the catch turns into exitCode "-1";
					// without a timeout, waitFor blocks until the process exits.
					processStatus = process.exitValue();
				} else {
					processStatus = process.waitFor();
				}
				toReturn.put("exitCode", String.valueOf(process.exitValue()));
			} catch (Exception e) {
				e.printStackTrace();
				toReturn.put("exitCode", String.valueOf(-1));
			} finally {
				// clear runs on both success and failure, once the buffers have been copied.
				if(streamReader != null) {streamReader.clear();};
			}
			return toReturn;
		}
		
}
