/*
 * Coordinates primary and standby failover for a backend server through a shared BEFailOver table,
 * whose rows hold a host address, ports, a LASTCOUNT value and a SERVERROLE of PRIMARY, STANDBY,
 * FAILED or SHUTDOWN. isPrimaryRole picks the role by finding a PRIMARY row and probing that
 * host's FailOverHelperServlet over HTTP or HTTPS. A primary records itself with
 * makeDBEntryForPrimary and heartbeats through doPrimaryTasks. A standby registers with
 * registerToPrimaryServer and runs doFailOver, which after a successful monitor result calls
 * changeDBEntries; makePrimary later promotes its row, restarts heartbeating and mails
 * administrators. One shared instance holds the configuration plus primaryData and host, which
 * several methods overwrite, so call order matters.
 */
package com.adventnet.nms.admin;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.SSLHostnameVerifier;
import com.adventnet.nms.util.ShutDownObserver;
import javax.net.ssl.SSLContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

/*
 *  The FailOver for the BE Server is managed here.
 */

public class BEFailOverManager implements ShutDownObserver {

    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * call.
     */
    private static BEFailOverManager manager;
    private RelationalAPI relapi;
    /**
     * Server data this process works with. doFailOver fills it with the primary's row values and
     * changeDBEntries then points its host at this machine. Heartbeating, makePrimary,
     * checkHeartBeat and shutDown all read it, so it must be set before any of them runs.
     */
    private BEServerData primaryData;
    /**
     * Host of the primary that changeDBEntries replaced; makePrimary writes this host as the
     * standby server name on that old row.
     */
    private String oldPrimary;
    private int oldBePort;
    /**
     * Starts as the configuration file's role; isPrimaryRole overwrites it with the outcome of its
     * database and heartbeat check.
     */
    private boolean primaryRole;
    /**
     * Set true by doFailOver and back to false by changeDBEntries. While true, shutDown leaves the
     * database alone; a primary that never ran doFailOver keeps the default false, so its shutDown
     * does update its row.
     */
    private boolean standbyNotTakenOver;
    /**
     * Key/value groups read once from FailOverXMLReader, such as HEART_BEAT_INTERVAL,
     * FAIL_OVER_INTERVAL, RETRY_COUNT, ENABLED and BACKUP_INTERVAL; interval values are in seconds
     * and are multiplied by 1000 where used.
     */
    private Hashtable mainValues;
    private Hashtable backUpValues;
    private Vector emailValues;
    private Vector hotStandbyProcesses;
    private Properties commonValues;
    /**
     * Milliseconds between replication checks; the default 3600000 is one hour, replaced by
     * DB_REPLICATION_MONITORING_INTERVAL when that parameter is present and numeric.
     */
    private long dbReplMonitorInterval = 3600000l;
    /**
     * Replication monitor created by startHeartBeating only on MySQL with replication reported on;
     * each call replaces the reference.
     */
    MonitorDBReplication mdbr = null;
    private Hashtable standbyValues;
    /**
     * Primary host last read from the database; getGenericAPIFromPrimayHost and
     * getPrimaryDetailsFromDB reset it to an empty string before querying. isPrimaryRole uses a
     * local of the same name and does not touch this field.
     */
    private String host;
    /**
     * Registering with PureServerUtils is what makes shutDown run when the server stops. All
     * configuration tables are read here, once, from the shared reader.
     */
    private BEFailOverManager()
    {
    	relapi = NmsUtil.relapi;
    	PureServerUtils.registerForShutDown(this);
    	FailOverXMLReader reader = FailOverXMLReader.getInstance();
    	primaryRole = reader.isPrimaryRole();
    	mainValues = reader.getMainValues();
    	standbyValues = reader.getStandbyValues();
    	backUpValues = reader.getBackUpValues();
    	emailValues = reader.getEmailValues();
    	hotStandbyProcesses = reader.getHotStandbyProcesses();
    	commonValues = reader.getCommonValues();
    	try {
    	    String interval = NmsUtil.getParameter("DB_REPLICATION_MONITORING_INTERVAL");
    	    if(interval != null) {
    	        dbReplMonitorInterval = Long.parseLong(interval);
    	    }
    	} catch(Exception e) {}
    }

    public static BEFailOverManager getInstance()
    {
    	if( manager == null )
    	{
    	    manager = new BEFailOverManager();
    	}
    	return manager;
    }

    /**
     * Writes or refreshes this host's PRIMARY row, gives every SHUTDOWN row this host as its
     * standby server name, then starts hot standby in primary mode when common values exist. Sets
     * primaryData, which startHeartBeating needs later.
     */
    public void makeDBEntryForPrimary(BEServerData pdata){
    	if(pdata == null){
    	    System.err.println(NmsUtil.GetString("The given input BEServerData cannot be null. Returning"));
    	    return;
    	}
    	primaryData = pdata;
	    String heartBeatInterval = (String)mainValues.get("HEART_BEAT_INTERVAL");
	    if(heartBeatInterval != null){
	        // Configured in seconds, stored in milliseconds: a value of "30" becomes a failover
	        // interval of 30000.
	        pdata.setFailOverInterval(Integer.parseInt(heartBeatInterval) * 1000);
	    }
    	
    	String primaryName = primaryData.getHostAddress();
    	int nmsBePort = primaryData.getBePort();
    	int rmiRegPort = primaryData.getRmiRegPort();
    	// lastCount is a local that starts at 0 and is incremented once below, so the row and
    	// pdata always get LASTCOUNT 1 from this method.
    	long lastCount = 0;
    	int webServerPort = primaryData.getWebServerPort();
    	String webProtocol = primaryData.getWebProtocol();
    	// Excludes STANDBY rows so that a standby row for the same host is neither found nor
    	// overwritten.
    	String findPrimaryQuery = "select * from BEFailOver where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+primaryName+"' AND "+RelationalUtil.getAlias("SERVERROLE") +" != 'STANDBY'";
    	// Applies to every SHUTDOWN row, not only this host's.
    	String updateShutDownQuery = "update BEFailOver set "+RelationalUtil.getAlias("STANDBYSERVERNAME")+" = '"+primaryName+"' where "+RelationalUtil.getAlias("SERVERROLE")+" = 'SHUTDOWN'";

    	Statement stmt = null;
    	ResultSet rs = null;
    	String query = null;
    	try{
    	    stmt = relapi.query(findPrimaryQuery,true);
    	    rs = stmt.getResultSet();
    	    ++lastCount;
            pdata.setLastCount(lastCount);
    	    // An existing non-standby row for this host is updated in place and reset to PRIMARY;
    	    // otherwise a new row is inserted.
    	    if(rs.next()){
    		System.out.println(NmsUtil.GetString("FailOver Entry already exists. Updating with new values"));
    		query = "update BEFailOver set "+RelationalUtil.getAlias("RMIREGISTRYPORT")+" = "+rmiRegPort+" , "+RelationalUtil.getAlias("LASTCOUNT")+" = "+lastCount+","+
    		RelationalUtil.getAlias("NMSBEPORT")+" = "+nmsBePort+" , "+RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY' ,"+RelationalUtil.getAlias("STANDBYSERVERNAME")+" = 'NULL' ,"+RelationalUtil.getAlias("WEBSERVERPORT")+" = '"+webServerPort+ "', "+RelationalUtil.getAlias("WEBPROTOCOL")+" = '"+webProtocol+"' where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+primaryName+"' AND "+RelationalUtil.getAlias("SERVERROLE") +" != 'STANDBY'";
	        }
	        else{
    		// Positional insert: the values must follow the table's column order of host, BE port,
    		// RMI port, count, role, standby name, web port and web protocol.
    		query = "insert into BEFailOver values ('"+primaryName+"' , "+nmsBePort+" , "+rmiRegPort+" , "+lastCount+" , 'PRIMARY' ,"+" 'NULL', '"+webServerPort + "' , '"+webProtocol+"'"+")";
    	    }
    	}
        catch(SQLException e){
    	    e.printStackTrace();
    	}
    	catch(NmsStorageException ne){
    	    ne.printStackTrace();
    	}
    	catch(Exception e){
    	    e.printStackTrace();
    	}
    	finally{
    	    try{
    	        if(rs != null){
    		        rs.close();
    		    }
    		    if(stmt != null){
    	            stmt.close();
    	        }
    	    }
    	    catch(SQLException e){
    		    e.printStackTrace();
    		}
    	}

    	// The write runs after the lookup's result set and statement are closed in the finally
    	// block above.
    	try{
    	    relapi.getConnectionPool().executeUpdateStmt(query);
    	}
    	catch(Exception e){
    	    System.err.println(NmsUtil.GetString("Exception while Updating BEFailOver "));
    	    e.printStackTrace();
    	}
    	// Any failure of the SHUTDOWN-row update is silently ignored.
    	try{
     	    relapi.getConnectionPool().executeUpdateStmt(updateShutDownQuery);
     	}
     	catch(Exception e){}
    	
    	// Hot standby starts in primary mode (flag true) whenever any common values are
    	// configured, and starts only if init succeeds.
    	if(commonValues.size() != 0) {
	        Properties commonProps = new Properties();
	        commonProps.putAll(commonValues);
	        HotStandbyManager hsManager = new HotStandbyManager(commonProps,true);
	        if(hsManager.init()) {
	            hsManager.start();
	        }
	    }
    }

	/**
	 * Reads the primary's web host, port and protocol from the database, copies the standby
	 * interval and retry count into standbyProps, and posts them to the primary's servlet. The
	 * first line of the reply is the standby id, which is handed to StandbyShutDownHook. Missing
	 * primary details, a failed request or an id of "-1" ends the process with status 1.
	 */
	public void registerToPrimaryServer(Properties standbyProps) {
		try {
			String port = null;
			String primaryHost = null;
			// Default protocol, replaced by the value read from the PRIMARY row.
			String webProtocol="https";
			try {
				Properties props = getPrimaryDetailsFromDB();
				port = props.getProperty("webserverport");
				primaryHost = props.getProperty("webserverhost");
				webProtocol = props.getProperty("webprotocol");
			} catch (Exception e) {
				System.err.println(NmsUtil.GetString("Problem in getting the Primary Host for registering Standby server."));
				e.printStackTrace();
				System.exit(1);
			}
			String interval = (String) standbyValues.get("FAIL_OVER_INTERVAL");
			if (interval != null) {
				standbyProps.setProperty("FAIL_OVER_INTERVAL", interval);
			}
			
			String retryCount = (String) standbyValues.get("RETRY_COUNT");
			if (retryCount != null) {
				standbyProps.setProperty("RETRY_COUNT", retryCount);
			}
			String standbyID = null;
			boolean isExceptionOccured = false;
			BufferedReader out = null;
			// With no PRIMARY row getPrimaryDetailsFromDB returns empty Properties, so both values
			// are null and this is handled like a failed request.
			if (port != null && primaryHost != null) {
				// standbyProps.toString() gives the Hashtable form "{KEY=value, ...}", which is
				// sent as written, with no encoding, as the standbyprops value.
				String params[] = { "operation=registerstandy", "standbyprops=" + standbyProps.toString() };
				try {
					boolean isHttps = false;
					if (webProtocol.equalsIgnoreCase("https")) {
						isHttps = true;
					}
					InputStream input = sendRequestToRemoteWebServer(primaryHost, port, params, "POST", isHttps);
					out = new BufferedReader(new InputStreamReader(input));
					standbyID = out.readLine();
					out.close();
				} catch (Exception e) {
					System.out.println(" Exception while register this StandByServer. " + e.getMessage());
					isExceptionOccured = true;
				}
			} else {
				isExceptionOccured = true;
			}
			if(isExceptionOccured){
				 SystemUtil.cout.println(NmsUtil.GetString("Problem getting register this StandByServer in the Primary Server. Cannot start Standby Server."));
	             System.err.println(NmsUtil.GetString("Problem getting register this StandByServer in the Primary Server. Cannot start Standby Server."));
	             System.exit(1);
			}
			// A reply of "-1" means the primary refused because a standby is already registered
			// there.
			if (standbyID.equals("-1")) {
				SystemUtil.cout.println(NmsUtil.GetString("Already a Standby Server is registered with the Primary Server. Cannot start another Standby Server."));
				System.err.println(NmsUtil.GetString("Already a Standby Server is registered with the Primary Server. Cannot start another Standby Server."));
				System.exit(1);}
			StandbyShutDownHook.getInstance().setStandbyId(standbyID);
			try {
				// Registered with the JVM so the hook also runs on Ctrl-C; if registration fails
				// the standby keeps running without it.
				Runtime.getRuntime().addShutdownHook(StandbyShutDownHook.getInstance());
			} catch (Exception ex) {
				System.err.println(NmsUtil.GetString("Adding shutDownHook to the Standby server failed. Can not trap control-c" + ex.getMessage()));
			}
			// Hot standby runs only when hot standby processes are configured; it uses the host
			// field set by getPrimaryDetailsFromDB and starts in standby mode (flag false). On
			// success it marks hot standby enabled, which doFailOver checks to choose its startup
			// message.
			if (hotStandbyProcesses.size() != 0) {
				Properties commonProps = new Properties();
				commonProps.putAll(commonValues);
				commonProps.setProperty("HOSTNAME", host);
				commonProps.setProperty("WEBSERVER_PORT", port);
				HotStandbyManager hsManager = new HotStandbyManager(commonProps, false);
				if (hsManager.init()) {
					hsManager.start();
					System.out.println("HotStandby is enabled");
					System.out.println("HotStandby modules are : " + hotStandbyProcesses);
					NmsUtil.setHotStandbyEnabled(true);
				}
			}
		} catch (Exception e) {
			System.err.println(NmsUtil.GetString("Register for Standby server is failed.") + e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Finds the PRIMARY row and looks up its GenericBEAPI in the RMI registry at that row's RMI
     * port. Returns null when no row exists or any step fails, and leaves the host field holding
     * the host it read, or empty.
     */
    public GenericBEAPI getGenericAPIFromPrimayHost(){
    	String query = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","+RelationalUtil.getAlias("RMIREGISTRYPORT")+" from BEFailOver where "+RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'";
    	Statement stmt = null;
    	ResultSet rs = null;
    	host = "";
    	try{
    	    stmt = NmsUtil.relapi.query(query,true);
    	    rs = stmt.getResultSet();
    	    if(rs.next()){
    		host = rs.getString(1);
    		int port = rs.getInt(2);
    		try{
        		// Example: host "hostA" with RMI port 1099 gives the name
        		// "//hostA:1099/GenericBEAPI".
        		return (GenericBEAPI)Naming.lookup("//"+host+":"+port+"/GenericBEAPI");
            }
    	    catch(Exception e){
                System.err.println(NmsUtil.GetString("Problem in getting the GenericBEAPI from Primary Host.")+ e.getMessage());
                return null;
            }
    	    }
    	}
    	catch(SQLException e){
    	    System.err.println(NmsUtil.GetString("Problem in getting the GenericBEAPI from Primary Host.")+e.getMessage());
    	    return null;
    	}
    	catch(NmsStorageException ne){
    	    System.err.println(NmsUtil.GetString("Problem in getting the GenericBEAPI from Primary Host.")+ne.getMessage());
    	    return null;
    	}
    	catch(Exception e){
    	    System.err.println(NmsUtil.GetString("Problem in getting the GenericBEAPI from Primary Host.")+e.getMessage());
    	    e.printStackTrace();
    	    return null;
    	}
    	finally{
    	    try{
    	        if(rs != null){
    		        rs.close();
    		    }
    		    if(stmt != null){
    	            stmt.close();
    	        }
    	    }
    	    catch(SQLException e){
    		    e.printStackTrace();
    		}
    	}
    	// Reached only when there is no PRIMARY row.
    	return null;
    }

    /**
     * Defaults to primary, then, if a PRIMARY row exists, probes that host once with
     * operation=checkheartbeat. A reply of -1 returns true; any other numeric reply makes this
     * server standby. A failed or non-numeric reply marks the old row FAILED with LASTCOUNT -1 and
     * starts this server as primary. With no PRIMARY row, or on a database error, the true set at
     * the start is returned.
     */
    public boolean isPrimaryRole(){
    	// If either web column had to be added, every row is deleted first, so the query below
    	// finds no PRIMARY row and this server becomes primary.
    	addColumnIfNotExists();
    	String checkQuery = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","+RelationalUtil.getAlias("RMIREGISTRYPORT")+","+RelationalUtil.getAlias("WEBSERVERPORT")+","+RelationalUtil.getAlias("WEBPROTOCOL")+" from BEFailOver where "+RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'";
    	Statement stmt = null;
    	ResultSet rs = null;
    	String host = "";
    	String webServerPort = "";
    	String webProtocol = "https";
    	try{
            primaryRole = true;
    		stmt = relapi.query(checkQuery,true);
    		rs = stmt.getResultSet();
    		if(rs.next()){
    		    host = rs.getString(1);
                int rmiRegPort = rs.getInt(2);
                webServerPort=rs.getString(3);
                webProtocol=rs.getString(4);
    		    try{
    			int heartBeatInterval = -1;
    			try{
    			    // A missing or non-numeric setting falls back to 60.
    			    heartBeatInterval = Integer.parseInt((String)mainValues.get("HEART_BEAT_INTERVAL"));
    			}catch(Exception ex){
    				heartBeatInterval=60;
    				}
    				int counter = 0;
    				SystemUtil.cout.println(NmsUtil.GetString("Checking for the availablity of the Primary Server in the Database. Found an entry.")+"\n");
    				System.out.println(NmsUtil.GetString("Checking for the availablity of the Primary Server in the Database. Found an entry."));
    				SystemUtil.cout.print(NmsUtil.GetString("Trying to connect to the Primary Server at ")+host+"\n\n"+NmsUtil.GetString("Please wait ..."));
    				System.out.println(NmsUtil.GetString("Trying to connect to the Primary Server at ")+host);
    				// a single heart beat check against the primary's web server
    				if(counter <= heartBeatInterval){
    				    try{
    					// Waits two seconds before the only probe.
    					Thread.sleep(2000);
    					counter++;
                        SystemUtil.cout.print(".");
                        boolean isHttps = false;
                        if(webProtocol.equalsIgnoreCase("https")) {
                            isHttps = true;
                        }
    					System.out.println(" checking heart beat value ........ ");
    					String params12[] = { "operation=checkheartbeat" };
    					 InputStream input = sendRequestToRemoteWebServer(host, webServerPort, params12, "POST", isHttps);
    		             BufferedReader out11 = new BufferedReader(new InputStreamReader(input));
    		             String status12 = out11.readLine();
    		             out11.close();
    		             long pid = 0;
    		             if (status12 != null) {
    		               // A null reply leaves pid at 0 and counts as a live primary; a
    		               // non-numeric reply throws and is handled as a failed probe.
    		               pid =Long.parseLong(status12);
    		             }
    		             if (pid == -1) {
                            primaryRole = true;
                            return true;
                        }
                        SystemUtil.cout.println(NmsUtil.GetString("...Connected"));
                    }
                    catch(Exception e){
    					e.printStackTrace();
    					// Matches the old row by host, RMI port and PRIMARY role, so only that
    					// entry is marked FAILED.
    					String query = "update BEFailOver set "+RelationalUtil.getAlias("SERVERROLE")+"='FAILED',"+RelationalUtil.getAlias("LASTCOUNT")+"=-1 where "+RelationalUtil.getAlias("HOSTADDRESS")+"='"+host+
    					"' AND "+RelationalUtil.getAlias("RMIREGISTRYPORT")+" ="+rmiRegPort+" AND "+RelationalUtil.getAlias("SERVERROLE")+"='PRIMARY'";
						try{
    					    relapi.executeTheStatement(query);
    					}
    					catch(Exception sqle){
    					    System.err.println(NmsUtil.GetString("Could not cleanup the old entry of primary server.")+sqle.getMessage());
    					}
    					// Rethrown so the outer catch logs the loss of the primary and sets
    					// primaryRole to true.
    					throw e;
                    }
    				}
    				// Reached after a reply other than -1, or when the probe was skipped, so this
    				// server becomes standby.
    				if(primaryRole){
    				    primaryRole = false;
                    }
    			}catch(Exception e){
    				e.printStackTrace();
    				System.err.println(NmsUtil.GetString("No response from the Primary Server as it may not be running. Unable to connect.")+ e );
    				SystemUtil.cerr.println("\n\n"+NmsUtil.GetString("No response from the Primary Server as it may not be running. Unable to connect.")+"\n");
    				SystemUtil.cerr.println(NmsUtil.GetString("Primary Server may not have been properly shutdown in the last run, resulting in the Database not being properly updated.")+"\n" );
    				System.err.println(NmsUtil.GetString("Primary Server may not have been properly shutdown in the last run, resulting in the Database not being properly updated."));
    				SystemUtil.cerr.println(NmsUtil.GetString("Starting up as Primary Server and correcting the Server information in the Database.")+"\n" );
    				System.err.println(NmsUtil.GetString("Starting up as Primary Server and correcting the Server information in the Database."));
    				primaryRole = true;
	            }
	        }
      	    else{
                System.out.println(NmsUtil.GetString("No entries in DB. Going by conf file"));
    	    }
        }
    	catch(SQLException e){
    	    e.printStackTrace();
    	}
    	catch(NmsStorageException ne){
    	    ne.printStackTrace();
    	}
    	catch(Exception e){
    	    System.err.println(NmsUtil.GetString("Exception while checking the Primary role : ")+e);
   	    }
    	finally{
    	    try{
    	        if(rs != null){
    		        rs.close();
    		    }
    		    if(stmt != null){
    	            stmt.close();
    	        }
    	    }
    	    catch(SQLException e){
    	    }
    	}
    	return primaryRole;
    }

    /**
     * pdata is not used; startHeartBeating reads primaryData, which makeDBEntryForPrimary or
     * doFailOver must already have set.
     */
    public void doPrimaryTasks(BEServerData pdata){
        startHeartBeating();
    }

    /**
     * Standby path. Loads the PRIMARY row into data (exiting with 3 if none, or 2 on a database
     * error), writes this host's STANDBY row, and starts a HeartBeatStandBy thread and optional
     * backup. It then builds a Monitor, exiting with 4 if that fails. It returns true only when
     * startMonitor reports success, after changeDBEntries has run and backup is stopped.
     */
    public boolean  doFailOver(BEServerData data){
    	if(data == null){
    	    System.err.println(NmsUtil.GetString("The given input BEServerData cannot be null. Returning"));
    	    return false;
    	}
    	int nmsBePort = data.getBePort();
    	int rmiRegPort = data.getRmiRegPort();
    	int webServerPort = data.getWebServerPort();
    	String webProtocol = data.getWebProtocol();
    	primaryData = data;
    	standbyNotTakenOver = true;
    	// Seconds to milliseconds, as with the other interval settings.
    	String failOverInt = (String)standbyValues.get("FAIL_OVER_INTERVAL");
    	if(failOverInt != null){
    	    data.setFailOverInterval(Integer.parseInt(failOverInt) * 1000);
    	}
        String retryCount = (String)standbyValues.get("RETRY_COUNT");
        if(retryCount != null){
            data.setRetryCount(Integer.parseInt(retryCount));
        }

    	String checkPrimaryStopQuery = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","+
    	    RelationalUtil.getAlias("NMSBEPORT")+","+RelationalUtil.getAlias("RMIREGISTRYPORT")+", "+
    	    RelationalUtil.getAlias("LASTCOUNT")+","+RelationalUtil.getAlias("WEBSERVERPORT")+","+RelationalUtil.getAlias("WEBPROTOCOL")+" from BEFailOver where "+
    	    RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'";

    	Statement stmt = null;
    	ResultSet rs = null;
    	String primaryName = null;
    	int primaryBEPort = 0;
    	int primaryRmiPort  = 0;
    	long lastCount = 0;
    	int primaryWebPort = 0;
    	String primaryWebProtocol = "https";
    	try{
    	    stmt = relapi.query(checkPrimaryStopQuery,true);
    	    rs = stmt.getResultSet();
    	    if(rs.next()){
    		    primaryName = rs.getString(1);
    		    primaryBEPort = rs.getInt(2);
    		    primaryRmiPort = rs.getInt(3);
    		    primaryWebPort = rs.getInt(5);
                primaryWebProtocol = rs.getString(6);
                    // On TimesTen the count is read as text, and NULL becomes -1; other databases
                    // use getLong, which yields 0 for NULL.
                    if((PureServerUtils.getDatabaseName()).equalsIgnoreCase("timesten")){
    		            String lastCountStr = rs.getString(4);
    		            if(lastCountStr != null){
    		                lastCount = Long.parseLong(lastCountStr);
    		            }
    		            else{
    			            lastCount = -1;
    		            }
    		        }
    		        else{
    		            lastCount = rs.getLong(4);
    		        }
            }
            else{
    		    System.err.println(NmsUtil.GetString("It seems there is no PRIMARY Server started"));
    		    System.err.println(NmsUtil.GetString("Please start the STANDBY Server after starting the PRIMARY Server"));
    		    System.err.println(NmsUtil.GetString("If you face any problems, please contact us at nms-support@adventnet.com"));
    		    SystemUtil.cerr.println(NmsUtil.GetString("It seems there is no PRIMARY Server started"));
    		    SystemUtil.cerr.println(NmsUtil.GetString("Please start the STANDBY Server after starting the PRIMARY Server"));
    		    SystemUtil.cerr.println(NmsUtil.GetString("If you face any problems, please contact us at nms-support@adventnet.com"));
    		    System.exit(3);
    		}
    	}
    	catch(SQLException e){
    		System.err.println(NmsUtil.GetString("Error getting Primary Server entries from DB")+ e);
    		e.printStackTrace();
    		System.exit(2);
    	}
    	catch(NmsStorageException ne){
    	    System.err.println(NmsUtil.GetString("Error getting Primary Server entries from DB")+ ne);
    	    ne.printStackTrace();
    	    System.exit(2);
    	}
    	catch(Exception e){
    	    System.err.println(NmsUtil.GetString("Error getting Primary Server entries from DB")+ e);
    	    e.printStackTrace();
    	    System.exit(2);
    	}
    	finally{
    	    try{
    	        if(rs != null){
    		        rs.close();
    		    }
    		    if(stmt != null){
    	            stmt.close();
    	        }
    	    }
    	    catch(SQLException e){
    		e.printStackTrace();
    	    }
    	}
    	// data now describes the primary; primaryData is the same object, so Monitor, BackUpConf
    	// and later changeDBEntries all see these values.
    	data.setHostAddress(primaryName);
    	data.setBePort(primaryBEPort);
    	data.setRmiRegPort(primaryRmiPort);
    	data.setLastCount(lastCount);
    	data.setWebServerPort(primaryWebPort);
        data.setWebProtocol(primaryWebProtocol);
    	String updateQuery = "";
    	try{
    	    String myName = InetAddress.getLocalHost().getHostAddress();
    	    String checkQuery = "select * from BEFailOver where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+myName+"'";
    	    // When the standby runs on the primary's own host, only its STANDBY row is looked up,
    	    // so the PRIMARY row is not mistaken for it.
    	    if(myName.equalsIgnoreCase(primaryName)){
    		    checkQuery += " AND "+RelationalUtil.getAlias("SERVERROLE") + " = 'STANDBY'";
    	    }
    	    stmt = null;
    	    rs = null;
    	    stmt = relapi.query(checkQuery,true);
    	    rs = stmt.getResultSet();
    	    if(rs.next()){
    		// Resets this host's row to STANDBY with count 0; on the primary's host the extra
    		// condition below keeps the PRIMARY row out of the update.
    		updateQuery = "update BEFailOver set "+RelationalUtil.getAlias("LASTCOUNT")+" = 0 , "+RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY' ,"+RelationalUtil.getAlias("STANDBYSERVERNAME")+" = 'NULL' where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+myName+"'";
    		if(myName.equalsIgnoreCase(primaryName)){
    		    updateQuery += " AND "+RelationalUtil.getAlias("SERVERROLE") + " != 'PRIMARY'";
    		}
    	    }
    	    else{
    		// New standby row with count 0, using this process's own ports from the values
    		// captured before data was overwritten.
    		updateQuery = "insert into BEFailOver values ('"+myName+"' , "+nmsBePort+" , "+rmiRegPort+" , "+0+" , 'STANDBY' ,"+" 'NULL','"+webServerPort+"', '"+webProtocol+"'"+")";
    	    }
     	}
    	catch(Exception e){
    	    e.printStackTrace();
    	}
    	finally{
    	    try{
    	        if(rs != null){
    	            rs.close();
    	        }
    	        if(stmt != null){
    	            stmt.close();
    	        }
            }
    	    catch(SQLException e){
    	        e.printStackTrace();
    	    }
    	}
    	try{
    	    relapi.getConnectionPool().executeTheStatement(updateQuery);
    	}catch(Exception e){
    	    e.printStackTrace();
    	}
        // A separate BEServerData describes this standby (its own address and web settings) for
        // the standby heartbeat thread, so the primary's values in data stay untouched.
        try{
        	String myName = InetAddress.getLocalHost().getHostAddress();
        	BEServerData serv = new BEServerData();
        	serv.setHostAddress(myName);
        	serv.setWebServerPort(webServerPort);
        	serv.setWebProtocol(webProtocol);
    			String standbyFailOverInt = (String)standbyValues.get("FAIL_OVER_INTERVAL");
    			if(standbyFailOverInt != null){
            	    serv.setFailOverInterval(Integer.parseInt(standbyFailOverInt) * 1000);
            	}
                String standbyRetryCount = (String)standbyValues.get("RETRY_COUNT");
                if(standbyRetryCount != null){
                    serv.setRetryCount(Integer.parseInt(standbyRetryCount));
                }
        	Thread t = new Thread(new HeartBeatStandBy(serv));
    		t.start();
    	}
    	catch(Exception e){
    	    System.err.println(NmsUtil.GetString("Exception while heart beat standby.")+e.getMessage());
    	}
    	BackUpConf conf = null;
    	try{
    	    String enableBackUp = (String)backUpValues.get("ENABLED");
    	    // Backup is on when ENABLED is absent or equals TRUE in any case; any other value
    	    // turns it off.
    	    if(enableBackUp == null || enableBackUp.equalsIgnoreCase("TRUE")){
    		String backUpInterval = (String)backUpValues.get("BACKUP_INTERVAL");
    		if(backUpInterval != null){
    		    data.setBackUpInterval(Integer.parseInt(backUpInterval) * 1000);
    		}
    		conf = new BackUpConf(data);
    	    }
    	}
    	catch(Exception e){
            System.err.println(NmsUtil.GetString("Cannot start BackUp process to make Hot StandBy Server in sync. with the PRIMARY Server."));
            System.err.println(NmsUtil.GetString("Please make sure the conf files in both the servers are in sync."));
            SystemUtil.cerr.println(NmsUtil.GetString("Cannot start BackUp process to make Hot StandBy Server in sync. with the PRIMARY Server."));
            SystemUtil.cerr.println(NmsUtil.GetString(" Please make sure the conf files in both the servers are in sync."));
    	    e.printStackTrace();
    	}
    	if(conf != null){
    	    // run() is called directly, so backup runs on this thread before the monitor is built.
    	    conf.run();
        }
        Monitor m = null;
        try{
            m = new Monitor(data);
        }
        catch(Exception e){
            SystemUtil.cerr.println(NmsUtil.GetString("PANIC!!! Could not get the handle of GenericBEAPI"));
            SystemUtil.cerr.println(NmsUtil.GetString("Cannot do fail Over. Quitting..."));
            System.err.println(NmsUtil.GetString("PANIC!!! Could not get the handle of GenericBEAPI"));
            System.err.println(NmsUtil.GetString("Cannot do fail Over. Quitting..."));
            e.printStackTrace();
            System.exit(4);
        }
        if(!NmsUtil.isHotStandbyEnabled()){
        	String startingMsg = "\n"+NmsUtil.GetString("Starting")+" "+NmsUtil.GetString("AdventNet")+" "+NmsUtil.GetString("Web NMS")+" "+NmsUtil.GetString("Standby")+" "+NmsUtil.GetString("Server")+". "+NmsUtil.GetString("The Modules will be started once it takes over as the Primary Server.");
    		String outputStr = startingMsg+"\n\n"+NmsUtil.GetString("Monitoring the Primary Server at ")+ host;
    		SystemUtil.cout.println(outputStr);
    		}
    	else{
    		String outputStr = "\n\n"+NmsUtil.GetString("Monitoring the Primary Server at ")+ host;
    		SystemUtil.cout.println(outputStr);
    	}
    	if(m != null){
    	    // Takeover happens only when startMonitor returns true; otherwise the method returns
    	    // false and the rows stay as they are.
    	    if(m.startMonitor()){
    		System.out.println(NmsUtil.GetString("Starting to do FailOver Tasks."));
    		SystemUtil.cout.println(NmsUtil.GetString("Starting to do FailOver Tasks."));
    		changeDBEntries();
    		if(conf != null){
    	            conf.stopBackUp();
    	        }
    	    return true;
    	    }
    	}
    	return false;
    }

    /**
     * Marks the old primary's PRIMARY row FAILED, remembers its host and BE port, points
     * primaryData at this host and clears standbyNotTakenOver so that shutDown will later update
     * the database. If the local address cannot be resolved, the host becomes null.
     */
    void changeDBEntries(){
    	String updateQuery = "update BEFailOver set "+RelationalUtil.getAlias("SERVERROLE")+" = 'FAILED' where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+primaryData.getHostAddress()+"' AND "+RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'";
    	try{
    	    relapi.getConnectionPool().executeUpdateStmt(updateQuery);
    	}
        catch(NmsStorageException ne){
    	    ne.printStackTrace();
    	}
    	catch(Exception e){
            e.printStackTrace();
        }
    	String myName = null;
    	try{
    	    myName = InetAddress.getLocalHost().getHostAddress();
    	}
    	catch(UnknownHostException ue){
    	    ue.printStackTrace();
    	}
    	oldPrimary = primaryData.getHostAddress();
    	oldBePort = primaryData.getBePort();
    	primaryData.setHostAddress(myName);
    	// oldBePort was just read from primaryData, so the BE port stays the old primary's.
    	primaryData.setBePort(oldBePort);
    	standbyNotTakenOver = false;
    }

    /**
     * Only the exact primaryData object is accepted; any other instance throws. Names this host as
     * standby server on the old primary's non-standby row, then promotes this host's STANDBY row
     * to PRIMARY with count 0, using the RMI and BE ports in primaryData, which doFailOver copied
     * from the old primary's row.
     */
    public void makePrimary(BEServerData data){
    	if(data != primaryData){
    	    throw new UnsupportedOperationException("You are not supposed to call this method");
        }
    	String thisHost = primaryData.getHostAddress();
    	String updateStandByName = "update BEFailOver set "+RelationalUtil.getAlias("STANDBYSERVERNAME")+" = '"+thisHost+"'"+
    	                       " where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+oldPrimary+"' AND "+
    	                       RelationalUtil.getAlias("SERVERROLE")+" != 'STANDBY'";
    	try{
    	    relapi.getConnectionPool().executeUpdateStmt(updateStandByName);
    	}
        catch(NmsStorageException ne){
            ne.printStackTrace();
        }
    	catch(Exception e){
    	    e.printStackTrace();
    	}
    	int rmiRegPort = primaryData.getRmiRegPort();
    	int nmsBEPort = primaryData.getBePort();
    	// A BE port of 0 is written as 2000.
    	if(nmsBEPort == 0){	nmsBEPort = 2000;}
    	String makePrimaryQuery = "update BEFailOver set "+RelationalUtil.getAlias("RMIREGISTRYPORT")+" = "+rmiRegPort+" , "+RelationalUtil.getAlias("NMSBEPORT")+" = "+nmsBEPort+" , "+RelationalUtil.getAlias("LASTCOUNT")+" = 0 , "+RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY' ,"+RelationalUtil.getAlias("STANDBYSERVERNAME")+" = 'NULL'"+" where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+thisHost+"' AND "+RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY'";
    	try{
    	    relapi.getConnectionPool().executeUpdateStmt(makePrimaryQuery);
    	}
        catch(NmsStorageException ne){
    	    ne.printStackTrace();
    	}
    	catch(Exception e){
            e.printStackTrace();
        }
    	// Heartbeating starts before the mail is sent and hot standby is started in primary mode.
    	startHeartBeating();
    	sendMailToAdministrator();
    	if(commonValues.size() != 0) {
	                Properties commonProps = new Properties();
	                commonProps.putAll(commonValues);
	                HotStandbyManager hsManager = new HotStandbyManager(commonProps,true);
	                if(hsManager.init()) {
	                    hsManager.start();
	                }
	            }
    }

    /**
     * Returns the count held in memory in primaryData; the database is not read.
     */
    public long checkHeartBeat(){
        return primaryData.getLastCount();
    }

    /**
     * Called on shutdown through the registration made in the constructor. Marks this host's
     * PRIMARY row SHUTDOWN with LASTCOUNT -1; zero updated rows means no PRIMARY row matched and
     * is reported. A standby that has not taken over changes nothing.
     */
    public void shutDown(){
        if(standbyNotTakenOver){
            return;
        }
        String thisPrimary = primaryData.getHostAddress();
        String shutDownQuery = "update BEFailOver set "+
                               RelationalUtil.getAlias("LASTCOUNT")+" = -1 , "+RelationalUtil.getAlias("SERVERROLE")+
                               " = 'SHUTDOWN'"+" where "+RelationalUtil.getAlias("HOSTADDRESS")+" = '"+
                               thisPrimary+"' AND "+RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY'";
        try{
            int retVal = relapi.getConnectionPool().executeUpdateStmt(shutDownQuery);
	    if (retVal == 0) {
		System.err.println(NmsUtil.GetString("I am afraid ")+thisPrimary+NmsUtil.GetString(" entry has not been properly updated in the DB."));
		System.err.println(NmsUtil.GetString("Please remove the database entry related to this machine from the DB manually."));
		System.err.println(NmsUtil.GetString("Else report to nms-support@adventnet.com"));
	    }
        }
		catch(NmsStorageException ne){
    		ne.printStackTrace();
        }
		catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one message per configured email entry, with TO_ADDRESS split on commas only, so
     * "ops,admin" gives the two recipients "ops" and "admin" and spaces around commas are kept. An
     * entry with no addresses ends the loop, so later entries get no mail either. A send failure
     * is printed and the next entry is tried.
     */
    private void sendMailToAdministrator(){
    	if(emailValues == null){
    	    return;
    	}
    	int size = emailValues.size();

    	for(int i = 0;i < size ;i++){
    	    Hashtable ht = (Hashtable)emailValues.elementAt(i);
    	    String smtpHost = (String)ht.get("SMTP_SERVER");
    	    String toAddress = (String)ht.get("TO_ADDRESS");
    	    StringTokenizer st = new StringTokenizer(toAddress,",");
    	    int tokens = st.countTokens();
    	    if(tokens == 0){
    		System.err.println(NmsUtil.GetString("Cannot send mails without To Address."));
    		return;
    	    }
    	    String toAddressArray[] = new String[tokens];
    	    int index = 0;
    	    while(st.hasMoreTokens()){
    		toAddressArray[index++] = st.nextToken();
    	    }
    	    System.out.println(NmsUtil.GetString("The array to size is ")+toAddressArray.length+NmsUtil.GetString(" values are "));
    	    for(int j = 0; j < toAddressArray.length;j++){
                System.out.println(toAddressArray[j]);
            }
    	    String fromAddress = (String)ht.get("FROM_ADDRESS");
    	    String subject = (String)ht.get("SUBJECT");
    	    String body = (String)ht.get("BODY");
    	    try{
    		SmtpMailer sm = new SmtpMailer(smtpHost,fromAddress,toAddressArray,subject);
    		sm.sendMessage(body);
    		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Successfully messages sent regarding fail over as configured"),3);
    		sm.close();
    	    }
    	    catch(Exception e){
    		e.printStackTrace();
    	    }
    	}
    }

    /**
     * Schedules one HeartBeat task to run the failover interval after now; for 30000 ms it first
     * runs 30 seconds later. On MySQL with replication on, it also starts a new replication
     * monitor.
     */
    private void  startHeartBeating(){
    	HeartBeat hb = new HeartBeat(primaryData);
        NmsUtil.schedulerForFailOver.scheduleTask(hb,System.currentTimeMillis()+primaryData.getFailOverInterval());
        if((PureServerUtils.getDatabaseName()).equalsIgnoreCase("mysql") && (FailOverUtil.getInstance()).getReplicationStatus() ) {
            mdbr = new MonitorDBReplication(dbReplMonitorInterval);
            mdbr.start();
        }
    }

    public Vector getHotStandbyProcesses() {
        return hotStandbyProcesses;
    }

    /**
     * Returns the reply body of a request made through sendRequestToRemoteServer; the caller reads
     * and closes it.
     */
    public InputStream sendRequestToRemoteWebServer(String host,String port,
                                              String[] params,
                                              String method,boolean isHttps)throws Exception
    {
        return sendRequestToRemoteServer(host,port,
                                                  params,method,isHttps).getInputStream();
    }

    /**
     * Sends the request and returns the connection once the server answers with HTTP 200; any
     * other status throws with the server's response message. Parameters go in the body only for
     * POST, because prepareConnection has already put GET parameters in the URL.
     */
    public HttpURLConnection sendRequestToRemoteServer(String host,String port,
                                              String[] params,
                                              String method,boolean isHttps)throws Exception
    {

        HttpURLConnection httpCon = prepareConnection(host,port,params,method,isHttps);

        // Opening the output stream connects to the server.
        BufferedWriter bw = new BufferedWriter(
                                               new OutputStreamWriter(httpCon.getOutputStream()));

        String paramters = getParametersString(params);
        System.out.println("params = "+paramters);
        	if(method != null)
        	{
                if(method.equals("POST"))
        	    {
        		if(paramters.length() > 0)
        		{
        		    bw.write(paramters);
        		}
        	    }
        	}

        	bw.flush();
        	bw.close();

        	// Waits for the server's response status.
        	int responceCode = httpCon.getResponseCode();

        	if(responceCode != HttpURLConnection.HTTP_OK)
        	{
        		 throw new Exception(" Problem to connecting the Remote Server and the Error code is  "+httpCon.getResponseMessage());
        	}
         return httpCon;
    }

    private HttpURLConnection prepareConnection(String host,String port,
                                              String[] params,String method,boolean isHttps)throws Exception
    {
        HttpURLConnection httpCon = null;
        String urlToOpen = null;
        if(isHttps)
            {
                urlToOpen = "https://"+host+":"+port+"/servlet/FailOverHelperServlet";
                // The hostname verifier and socket factory set here are process-wide
                // defaults and are set again on every HTTPS request.
                HttpsURLConnection.setDefaultHostnameVerifier(SSLHostnameVerifier.getHostnameVerifier());
                initSSLFactory();
        }
        else
        {
                urlToOpen = "http://"+host+":"+port+"/servlet/FailOverHelperServlet";
        }

        String paramters = getParametersString(params);
        	if(method != null)
        	{
                if(method.equals("GET"))
        	    {
        		    if(paramters.length() > 0)
        		    {
        			    urlToOpen += "?";
        			    urlToOpen += paramters;
        			}
        	    }
        	}
        	System.out.println("urltoopen = "+urlToOpen);
        	URL u = new URL(urlToOpen);
        	httpCon = (HttpURLConnection)(u.openConnection());
        	httpCon.setRequestMethod(method);
        	// Output is enabled on every connection, because sendRequestToRemoteServer opens the
        	// output stream even when nothing is written.
        	httpCon.setDoOutput(true);
        	httpCon.setDoInput(true);
            return httpCon;
    }

    /**
     * Null key and trust managers make SSLContext use the platform defaults. Its factory becomes
     * the default for every HttpsURLConnection in the process; on failure only the stack trace is
     * printed and the previous default remains.
     */
    private static void initSSLFactory()
    {
			SSLContext sslContext = null;
			try {
				sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, null, new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
						.getSocketFactory());

			} catch (Exception ex) {
				ex.printStackTrace();
			}
    }

    /**
     * Joins the parameters with "&" and drops the trailing one, with no URL encoding:
     * {"a=1","b=2"} gives "a=1&b=2", and an empty array gives "".
     */
    private String getParametersString(String[] params)
    {
        String allParams = "";

            for(int i =0 ;i < params.length;i++)
        {
                allParams = allParams+params[i]+"&";
            }
        	if(allParams.endsWith("&"))
        	{
                allParams = allParams.substring(0,allParams.length()-1);
            }
        	return allParams;
    }

    /**
     * Returns webserverhost, webserverport and webprotocol from the PRIMARY row, or empty
     * Properties when there is no row or the query fails. Also sets the host field, which
     * registerToPrimaryServer later passes to hot standby.
     */
    public Properties getPrimaryDetailsFromDB(){
		Properties props = new Properties();
		String thisHost = null;
		String query = "select " + RelationalUtil.getAlias("HOSTADDRESS") + "," + RelationalUtil.getAlias("RMIREGISTRYPORT") + "," + RelationalUtil.getAlias("WEBSERVERPORT") + "," + RelationalUtil.getAlias("WEBPROTOCOL") + " from BEFailOver where " + RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'";
		Statement stmt = null;
		ResultSet rs = null;
		host = "";
		String webserverPort = "";
		String webProtocol = "https";
		try {
			stmt = NmsUtil.relapi.query(query, true);
			rs = stmt.getResultSet();
			if (rs.next()) {
				host = rs.getString(1);
				int port = rs.getInt(2);
				webserverPort = rs.getString(3);
				// Properties rejects null values, so a NULL column throws inside this try and is
				// only logged, leaving the keys set so far.
				webProtocol = rs.getString(4);
				props.setProperty("webserverhost", host);
				props.setProperty("webserverport", webserverPort);
				props.setProperty("webprotocol", webProtocol);
			}
		} catch (Exception e) {
			System.err.println(NmsUtil.GetString("Problem in getting the PrimaryServer details from Database. ") + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {}
		}
		return props;
	}
    /**
     * Checks the table's result-set metadata for WEBSERVERPORT and WEBPROTOCOL, adds any missing
     * column with ALTER TABLE, and if either was missing deletes every row. Rows written before
     * the columns existed are gone, so isPrimaryRole then finds no PRIMARY row.
     */
    private void addColumnIfNotExists()
    {
    	 ResultSetMetaData rsmd;
    	 Statement mdStmt = null;
		try {
			   mdStmt = relapi.query("SELECT * FROM BEFailOver", true);
			   rsmd = mdStmt.getResultSet().getMetaData();
			   int columnCount =  rsmd .getColumnCount();
			   boolean isWebServerPortColumnAdded = false;
			   boolean isWebProtocolColumnAdded = false;
			   String columnName = null;
    	   // JDBC column indexes start at 1, so the loop runs from 1 to columnCount.
    	   for (int i = 1; i < columnCount+1; i++ ) {
  			      columnName=rsmd.getColumnName(i);
  			     if (columnName.equalsIgnoreCase("WEBSERVERPORT"))
  			     {
  			    	 isWebServerPortColumnAdded = true;
  			     }
  			    if (columnName.equalsIgnoreCase("WEBPROTOCOL"))
			     {
			    	 isWebProtocolColumnAdded = true;
			     }
  			 }
    	   String sql = "ALTER TABLE BEFailOver ADD WEBSERVERPORT INTEGER";
    	   if(!isWebServerPortColumnAdded)
    	   {
    		   // columnName here is simply the last column scanned and is only printed.
    		   System.out.println("Going to add WEBSERVERPORT columnName " + columnName);
    		 executeQuery(sql);
    	   }
    	   if(!isWebProtocolColumnAdded)
    	   {
    		   System.out.println("Going to add WEBPROTOCOL columnName " + columnName);
    		   sql = "ALTER TABLE BEFailOver ADD WEBPROTOCOL VARCHAR(20)";
    		 executeQuery(sql);
    	   }
    	   if((!isWebServerPortColumnAdded) || (!isWebProtocolColumnAdded))
    	   {
    		   sql = "DELETE FROM BEFailOver";
        	   executeQuery(sql);
    	   }
        } catch (Exception e) {
        	e.printStackTrace();
    		} finally {
    			try {
    				if (mdStmt != null) {
    					mdStmt.close();
    				}
    			} catch (SQLException e) {}
    		}

       }
    /**
     * Failures are logged and not rethrown, so a failed ALTER does not stop the later DELETE.
     */
    private void executeQuery(String sql)
    {
    	   try {
    		   relapi.executeTheStatement(sql);
    		   }catch(Exception e)
    		   {
    			   System.err.println(NmsUtil.GetString("Exception while altering table column") + e.getMessage());
    	   			e.printStackTrace();
    	   	}
    }
}
