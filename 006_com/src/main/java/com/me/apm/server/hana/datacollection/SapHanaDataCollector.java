/*
 * Connects to a HANA database over JDBC, gathers monitoring data and returns it as
 * newline-separated key=value text. getConnection validates the discovery filter, loads the driver
 * and builds a system or tenant URL. For on-demand resources it first opens a DB tunnel, whose
 * credentials are cached for an hour in two static maps keyed by host_instance. It stores the open
 * connection in the instance field connection, which every public entry point calls getConnection
 * to fill and then reads. For a system database, callMain also appends a child-resource block of
 * tenant databases, after checking the application database for existing monitors and their parent
 * links.
 */
package com.me.apm.server.hana.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.utils.CommonUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.hana.datacollection.SapHanaConstants;
import com.calvodex.eum.hana.datacollection.SapHanaEUMDataCollector;
import com.calvodex.eum.hana.datacollection.SapHanaMdcEUMDataCollector;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SapHanaDataCollector implements CustomDCInf {

	/**
	 * Set by each successful getConnection and read by the callers afterwards.
	 * CheckAuthentication, callMain and getSLTTableStatus close it in their finally blocks.
	 */
	Connection connection = null;
	/**
	 * Holds, per host_instance key, the epoch millis after which openDBtunnel opens a new tunnel.
	 * A successful open sets it to one hour ahead. Being static, it is shared by every instance of
	 * this class.
	 */
	static Map<String, Long> nextTunnelOpenTime = new HashMap<>();  //To maintain the next tunnel expiry time
	/**
	 * Holds, under the same key as nextTunnelOpenTime, the jdbcUrl, dbUser, dbUserPassword and
	 * dbSchema returned by the last successful tunnel open. removeTunnelCache clears both maps
	 * together for a key.
	 */
	static Map<String, Properties> dbTunnelProps = new HashMap<>(); //To maintain the database details
	/**
	 * Set in getConnection to host_instance for on-demand resources and to host_port_instance
	 * otherwise. It is used only to label log lines and some error messages.
	 */
	String nameToPrint = "";
	boolean isOndemand = false;
	/**
	 * Set only when an on-demand connect throws an SQLException whose message matches none of the
	 * known cases. The tunnel cache is then cleared, and CheckAuthentication and callMain call
	 * getConnection a second time so a fresh tunnel is opened.
	 */
	boolean isTunnelIssue = false;
	/**
	 * Created by validateDiscoveryFilter only when a regex is supplied. tenantDBDiscovery later
	 * matches tenants against it.
	 */
	DiscoveryFilters discoveryFilter = null;
	/**
	 * Database name used to pick the collector and the URL form. getConnection may rewrite it, to
	 * SYSTEMDB for a system-type resource with an empty or SYS name, or to the tunnel's dbSchema.
	 */
	String instance = "";

    /*
    This method is used to check the authentication of the given credentials by opening
    a connection with the data base
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties toreturn = new Properties();
        try {
            // On failure this holds the returnAuthFailed keys. On success it is the caller's own
            // props, with the status keys added.
            toreturn = getConnection(props);
            // A tunnel failure cleared the cache in the first attempt, so this second call opens a
            // new tunnel instead of reusing stale credentials.
            if (isOndemand && isTunnelIssue) {
                toreturn = getConnection(props);
            }
        } catch (Exception ex) {
            // The exception is only printed. toreturn then keeps whatever was last assigned, which
            // is an empty Properties if the first call threw.
            ex.printStackTrace();
        } finally {
            try {
                // The connection is closed even on success, so this method only proves that a
                // connection can be opened.
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                AMLog.debug("SAPHANA: CheckAuthentication: Error while closing public connection instance for "+nameToPrint);
                ex.printStackTrace();
            }
        }
        return toreturn;
    }

    /*
    This method is used to perform data collection for particular resource ,past the connection
    and other details to be used in the data fetching logic in the properties
     */
    @Override
    public String callMain(Properties props) {
        StringBuilder hanaData = new StringBuilder();
        HashMap hanadataMap = new HashMap();
        // getConnection may overwrite this value, for example to SYSTEMDB, and the SYSTEMDB check
        // below relies on the rewritten value.
        instance = props.getProperty("instance");
        try {
            //To get connection
            Properties authProps = getConnection(props);
            if (isOndemand && isTunnelIssue) {
                authProps = getConnection(props);
            }
            // script_availability is 0 when connected and 1 when not, the reverse of availability.
            // script_responsetime is set only on success, so a failure appends the text null here.
            hanaData.append("\nscript_availability=").append(authProps.getProperty("script_availability")).append("\n");
            hanaData.append("\nscript_responsetime=").append(authProps.getProperty("script_responsetime")).append("\n");
            String error = authProps.getProperty("error");
            // The error key exists only in returnAuthFailed output. A value of "null" is treated
            // the same as no error.
            if (error != null && !"".equals(error) && !"null".equals(error)) {
                hanaData.append("script_message=").append(error).append("\n");
                hanaData.append("script_code=error\n");
            } else {
                // Without a usable connection, only the two availability lines are returned, with
                // no script_code.
                if (connection == null || connection.isClosed()) {
                    AMLog.debug("SAPHANA: Connection is closed after checkAuthentication for "+nameToPrint);
					return hanaData.toString();
               }
                if (connection != null) {// if auth success
                    // resourceid must parse as an int. Otherwise the catch below returns whatever
                    // text has been built so far.
                    int resourceid = Integer.parseInt(props.getProperty("resourceid"));
                    long lastPollTime = getLastpolledTime(resourceid);
                    props.setProperty("lastPolledTime", String.valueOf(lastPollTime)); //To get the lastpolledtime of the current resource
                    props.setProperty("nameToPrint", nameToPrint);
                    SapHanaEUMDataCollector hanadc = new SapHanaEUMDataCollector(); //to get the dataCollection of the resource
                    SapHanaMdcEUMDataCollector hanaSystemDc = new SapHanaMdcEUMDataCollector(); //to get the dataCollection of the system db
                    // A system database goes to the multi-tenant collector. Child discovery adds
                    // tenant rows only when allowChildDiscovery is "true", ignoring case.
                    if(instance.equals("SYSTEMDB")) { // it means it is a system db 
                    	hanadataMap = hanaSystemDc.startDataCollection(props, connection);
                		boolean allowChildDiscovery = "true".equalsIgnoreCase(props.getProperty("allowChildDiscovery"));
						if (allowChildDiscovery) {
							ArrayList<HashMap<String, String>> tenantDBList = hanaSystemDc.getTenantForChildMonitorAddition(props,connection);
							// Adds a tenantResId to each tenant: the existing monitor id, or -1.
							// tenantDBDiscovery uses it to skip tenants already monitored.
							tenantDBList = addTenantMonitorExistsFlag(tenantDBList);
                    		hanaData.append(tenantDBDiscovery(tenantDBList,props));
                    	}
                    }
                    else {
                    	hanadataMap = hanadc.startDataCollection(props, connection);
                    }
                    String changePassword = "";
                    // The collector's map is flattened into Properties only to read the
                    // isPasswordChangeRequired flag.
                    Properties attributes = AgentUtil.getInstance().getDiscoveryResultAsProps(hanadataMap);
                    if (attributes.containsKey("isPasswordChangeRequired")) {
                        changePassword = (String) attributes.get("isPasswordChangeRequired");
                    }
                    // When the user must change the password, only script_health=1 and a message
                    // are appended. The collected data and the success code are not.
                    if (("true").equalsIgnoreCase(changePassword)) {
                        error = FormatUtil.getString("am.saphana.error.changeuserpassword");
                        hanaData.append("script_health=1\n");
                        hanaData.append("script_health_message=").append(error).append("\n");
                    } else {
                        hanaData.append(AgentUtil.getInstance().getResultString(hanadataMap)); //to get hanadc result after datacollection
                        hanaData.append("script_code=information\n");
                        hanaData.append("script_message=am.datacollection.success\n");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }    
            } catch (Exception ex) {
                AMLog.debug("SAPHANA: callMain: Error while closing public connection instance "+nameToPrint);
                ex.printStackTrace();
            }
        }

        // Masks the password in the log copy only. A null or empty dbPassword leaves the text
        // unchanged, as StringUtils.replace does for such a search string.
        AMLog.info("SAPHANA: hanaData for " + nameToPrint + ":\n" + StringUtils.replace(hanaData.toString(), props.getProperty("dbPassword"), "******"));
        return hanaData.toString();
    }
    
	//getting last polled time
	public long getLastpolledTime(int resourceid)  //To get the last polled time of a particular resource
	{
		long time=0;
		// MAX returns one row, with NULL when the resource has no data. getLong reads that NULL as
		// 0, so 0 means either no previous poll or a query error.
		String query = "select max(COLLECTIONTIME) as TIME from AM_ManagedObjectData where RESID="+resourceid;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				time=rs.getLong("TIME");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return time;
		}finally{
		AMConnectionPool.closeResultSet(rs);
		}
		return time;
	}
    
    public Properties getConnection(Properties props)				//Used to establish a connection with SAPHANA and returns props with connection details
    {
        Properties toreturn = new Properties();
        DBSocketConnection dbCon = new DBSocketConnection();
        long starttime = System.currentTimeMillis();
        long connectiontime=0;
        
        // Returns props itself when no regex is given or the regex is valid. The success keys
        // below are then written into the caller's Properties.
        toreturn = validateDiscoveryFilter(props);
        // A missing authentication key counts as passed. Only an invalid regex yields "failed".
        String filterVal = toreturn.getProperty("authentication", "passed");
        if(filterVal.equals("failed"))
        {
        	return toreturn;
        }
        String drivername = "com.sap.db.jdbc.Driver";
        	Driver d = null;
        	
        try{
        	// The driver is loaded reflectively. If the class is missing, the failure message
        	// names the classes folder under the working directory where the jar is expected.
        	d = (Driver)Class.forName(drivername).newInstance();  //To load the driver
     	  }
        catch(Exception e)
        {
     			e.printStackTrace();
     			String location = System.getProperty("user.dir")+File.separator+"classes";	//classes folder location
     			return returnAuthFailed(FormatUtil.getString("am.saphana.error.driverNotFound",new String[] {location}));
     	}
      	
      	try
        {        	
      		String host = props.getProperty("host");
      		instance = props.getProperty("instance");
      		boolean isFromBulkImport = props.getProperty("isFromBulkImport") != null ? Boolean.valueOf(props.getProperty("isFromBulkImport")) : false;
      		// -1 means the request carries no resource id, as when a monitor is being created or
      		// tested.
      		long resID = Long.parseLong(props.getProperty("resourceid", "-1"));
    	  	String resourcetype = "", triggeredFrom = "DC";	
    	  	
    	  	// The first matching key, in this order, decides the trigger. If only RESOURCETYPE is
    	  	// present, or no type key at all, the call counts as scheduled data collection ("DC")
    	  	// and resourcetype stays empty in the latter case.
    	  	if (props.containsKey("Adding_RESOURCETYPE")) {
    	  		triggeredFrom = "AddMonitor";
          		resourcetype = props.getProperty("Adding_RESOURCETYPE");
        	} else if (props.containsKey("Updating_RESOURCETYPE")) {
        		triggeredFrom = "UpdateMonitor";
        		resourcetype = props.getProperty("Updating_RESOURCETYPE");
        	} else if (props.containsKey("Testing_RESOURCETYPE")) {
        		triggeredFrom = "TestCredentials";
        		resourcetype = props.getProperty("Testing_RESOURCETYPE");
        	} else if (props.containsKey("RESOURCETYPE")) {
        		resourcetype = props.getProperty("RESOURCETYPE");
        	}
    	  	
    	  	// SapHanaMDC is the system-database type. For it, an empty, null or SYS instance is
    	  	// normalised to SYSTEMDB, so instance is never null past the checks below.
    	  	boolean isSystemDBType = resourcetype.equals("SapHanaMDC");
    		if (isSystemDBType && (instance == null || instance.equals("") || instance.equals("SYS"))) {
    			instance = "SYSTEMDB";
    		}
    		
    		// A tenant-type resource needs a database name. It may also not name SystemDB,
    		// ignoring case, unless it is an existing resource being polled by scheduled
    		// collection.
    		if (!isSystemDBType && (instance == null || instance.equals(""))) {
    			return returnAuthFailed(FormatUtil.getString("am.saphana.tenant.name.empty")); // TENANT DB NAME cannot be empty
    		} else if(!isSystemDBType && (resID == -1 || !triggeredFrom.equals("DC")) && instance != null && instance.equalsIgnoreCase("SystemDB")) {
				return returnAuthFailed(FormatUtil.getString("am.saphana.systemdb.restricted"));
    		}
    		
    		String url = "";
    		if(instance.equals("SYSTEMDB"))
    		{
    			url="jdbc:sap://"+host+":"+props.getProperty("port");     //URL for System DB connection
    		}
    		else
    		{
    			url="jdbc:sap://"+host+":"+props.getProperty("port")+"/?databaseName="+instance;     //URL for Tenant DB connection
    		}
    		
			String userName = props.getProperty("dbUser") != null ? props.getProperty("dbUser") : "";
    		String password = props.getProperty("dbPassword") != null ? props.getProperty("dbPassword") : "";
    		// Defaults: timeout 20 and SSL false when these properties are absent.
    		String timeout = props.getProperty("timeout") != null ? props.getProperty("timeout") : "20";
    		String ssl = props.getProperty("SSL") != null ? props.getProperty("SSL") : "false";
    		isOndemand = Boolean.valueOf(props.getProperty("isOndemand"));
			
			// The tunnel's jdbcUrl, dbSchema, dbUser and dbUserPassword replace the configured
			// values whenever they are present and not the string "null".
			if (isOndemand) {
				nameToPrint = new StringBuilder(host).append("_").append(instance).toString();
				AMLog.debug("SAPHANA: GetConnection:HanaOndemand for Host_Instance: "+nameToPrint);
				Properties onDemandProps = openDBtunnel(props);
				String error = onDemandProps != null ? onDemandProps.getProperty("error") : "";
				if (error != null && !"".equals(error) && !"null".equals(error)) {
					AMLog.debug("SAPHANA: Error: OpenTunnel for : "+nameToPrint+" errormsg: "+error);
					return returnAuthFailed(error);
				}
				url = onDemandProps.getProperty("jdbcUrl") != null && !"null".equals(onDemandProps.getProperty("jdbcUrl")) ? onDemandProps.getProperty("jdbcUrl") : url;
				instance = onDemandProps.getProperty("dbSchema") != null && !"null".equals(onDemandProps.getProperty("dbSchema")) ? onDemandProps.getProperty("dbSchema") : instance;
				userName = onDemandProps.getProperty("dbUser") != null && !"null".equals(onDemandProps.getProperty("dbUser")) ? onDemandProps.getProperty("dbUser") : userName;
				password = onDemandProps.getProperty("dbUserPassword") != null && !"null".equals(onDemandProps.getProperty("dbUserPassword")) ? onDemandProps.getProperty("dbUserPassword") : password;
			}
			else {
    			nameToPrint = new StringBuilder(host).append("_").append(props.getProperty("port")).append("_").append(instance).toString();
    			AMLog.debug("SAPHANA: GetConnection: HanaOnpremise: for Host_port_Instance: "+nameToPrint);
    		}
			
			// These are the key names DBSocketConnection.connect reads. The schema is set to the
			// possibly rewritten instance.
			Properties dbConn = new Properties();
			dbConn.setProperty("currentschema", instance);
			dbConn.setProperty("url",url);
			dbConn.setProperty("userName",userName);
			dbConn.setProperty("passWord",password);
			dbConn.setProperty("driverName",drivername);	
			dbConn.setProperty("connectTimeout",timeout);
			dbConn.setProperty("ssl",ssl);
			if (props.getProperty("hostnameinCertificate") != null) {
				dbConn.setProperty("hostnameinCertificate", props.getProperty("hostnameinCertificate"));
			}
			try {
				AMLog.debug("SAPHANA: Trying to connect with Host_DB: "+nameToPrint+", using url: "+url);
				// connect may return null and leave the cause in dbCon.exception instead of
				// throwing. Both paths are handled below.
				connection = dbCon.connect(dbConn);
				if (connection != null) {
					SapHanaMdcEUMDataCollector hanaSystemDc = new SapHanaMdcEUMDataCollector();
					// Checks that the database is really of the configured kind. A mismatch fails
					// only outside scheduled collection. The connection field stays set, so
					// callers still close it.
					boolean isSystemDB = hanaSystemDc.isSystemDB(props, connection);
                    	if (isSystemDBType != isSystemDB && !triggeredFrom.equals("DC")) {
                    		return returnAuthFailed(isSystemDBType?FormatUtil.getString("am.saphana.systemdb.invalid"):FormatUtil.getString("am.saphana.tenantdb.invalid"));
                    	}
					toreturn.setProperty("script_availability","0");
    				toreturn.setProperty("availability","1");
    				toreturn.setProperty("authentication","passed");
					AMLog.debug("SAPHANA: Connection Successful:"+nameToPrint);
				} else {
					if(SecurityUtil.isValid(dbCon.exception))
					{
						String exception = String.valueOf(dbCon.exception);
						// An empty trust store surfaces as this message text and is reported as a
						// certificate failure.
						if(exception.indexOf("java.security.InvalidAlgorithmParameterException: the trustAnchors parameter must be non-empty") != -1)
						{
							return returnAuthFailed(FormatUtil.getString("am.saphana.ssl.cert.fail.message"));
						}
					}
					return returnAuthFailed(FormatUtil.getString("am.saphana.error.couldnotConnect")+nameToPrint);
				}
			} catch(SQLException e) {
					e.printStackTrace();
					String error = e.getMessage();
					AMLog.debug("SAPHANA:SQLException while connecting with :"+nameToPrint+" Error:"+error);
					// Driver messages are mapped to localised texts by substring, and the first
					// match wins. An unmatched message is returned as the raw driver text.
					if(error.indexOf("authentication failed") != -1) {
						error=FormatUtil.getString("am.saphana.error.authenticationFailed");	//Authentication Failed Message
					}  else if(error.indexOf("No suitable driver found") != -1) {
						String location=System.getProperty("user.dir")+File.separator+"classes";	//To chk for the location
						error=FormatUtil.getString("am.saphana.error.driverNotFound",new String[] {location});
					} else if(error.indexOf("unable to find valid certification path") != -1) {
						error=FormatUtil.getString("am.saphana.ssl.cert.fail.message");
					} else if(error.indexOf("general error : SYSTEMDB not connected") != -1) {
						error=FormatUtil.getString("am.saphana.tenantport.err.message");
					} else if(error.indexOf("HANA Database instance is stopped") != -1) {
						error=FormatUtil.getString("am.saphana.instance.down.err.message");
					} else if(error.contains("general error: database '" + instance + "' not connected") || error.contains("general error: database '" + instance + "' does not exists")) {
						error = FormatUtil.getString("am.saphana.dbconnect.exception.err.message", new String[]{instance});
					} else if(error.contains("Object is closed: com.sap.db.jdbc.SecureChannelSession")) {
						error = FormatUtil.getString("am.saphana.ipaddress.restricted.err.message");
					} else if(error.contains("java.net.ConnectException") || error.contains("Connection refused") || error.contains("Cannot connect to host") || error.contains("Unknown host")) {
						error = FormatUtil.getString("am.saphana.connect.exception.err.message");
					} else {
						// Only unrecognised errors are treated as a stale tunnel. The cache is
						// cleared so the caller's retry opens a new one.
						if (isOndemand) {
							isTunnelIssue = true;
							removeTunnelCache(props);
						}
					}
					return returnAuthFailed(error);
			}catch(Exception ex) {
					ex.printStackTrace();
					String error = ex.getMessage();
					AMLog.debug("SAPHANA:Error while connecting with :"+nameToPrint+" Error:"+error);
					return returnAuthFailed(error);	
			}
			// Covers the filter check, driver load, any tunnel open and the connect. For example,
			// a start at 1000 ms and a finish at 1180 ms reports 180.
			connectiontime = (System.currentTimeMillis())-(starttime);
			toreturn.setProperty("script_responsetime",String.valueOf(connectiontime));
			
        }
      	catch(Exception ex){
      		ex.printStackTrace();
      		String error=FormatUtil.getString("am.saphana.error.couldnotConnect")+nameToPrint;
  			return returnAuthFailed(error);
  		}
            
        return toreturn;
  }
    
	private void removeTunnelCache(Properties props) {
		try {
			// The key is built the same way as in openDBtunnel, from the raw props host and
			// instance, so both cached entries are dropped. Any exception is ignored.
			String key = props.getProperty("host") + "_" + props.getProperty("instance");
			AMLog.debug("SAPHANA:Remove Tunnel cache:" + key);
			nextTunnelOpenTime.remove(key);
			dbTunnelProps.remove(key);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Every failure path reports script_availability 1, availability 0, authentication "failed"
	 * and the message under error.
	 */
	private Properties returnAuthFailed(String error)		//In case of connection failure this method returns the props with authentication failed message
	{
		Properties toreturn = new Properties();
		toreturn.setProperty("script_availability","1");
		toreturn.setProperty("availability","0");
		toreturn.setProperty("error",error);
		toreturn.setProperty("authentication","failed");
		return toreturn;
	}
	
	private Properties openDBtunnel(Properties props)     //To open the DBTunnel and retrieve the value until the tunnel is active
	{
		Properties conProps = new Properties();
		String error = ""; 
		try {
			long currentTime = System.currentTimeMillis();
			// Keyed on the configured instance, not the dbSchema the tunnel returns, so repeated
			// calls for one resource find the same entry.
			String key = props.getProperty("host") + "_" + props.getProperty("instance");
			long previousTime = -1;
			if (nextTunnelOpenTime.containsKey(key)) {
				previousTime = nextTunnelOpenTime.get(key);
			}
			Properties tunnelProps = new Properties();
			if (dbTunnelProps.containsKey(key)) {
				tunnelProps = dbTunnelProps.get(key);
			}
			AMLog.debug("SAPHANA: openDBtunnel:" + nameToPrint + " nextTunnelOpenTime: " + previousTime + " dbTunnelProps is Empty: " + tunnelProps.isEmpty());
			// Reopens when there is no time entry, the hour has passed, or no cached credentials
			// exist. Otherwise the cached Properties are reused.
			if (previousTime == -1 || currentTime > previousTime || tunnelProps == null || tunnelProps.isEmpty()) {
				AMLog.debug("SAPHANA: Opening DB Tunnel." + nameToPrint);
				tunnelProps = new Properties();
				System.getProperty("os.name").toLowerCase(); 
				String command = "";
				int timeout = 300;
				// A relative path, resolved against the working directory. The Windows form runs
				// through cmd /c and others through sh.
				String filename = "hanacloud"+ File.separator  +"tools"+ File.separator;
				if (AMAutomaticPortChanger.isWindows()) {
					filename += "neo.bat";
					command = "cmd /c " + filename;
				} else {
					filename += "neo.sh";
					command = "sh " + filename;
				}

				File neoScript = new File(filename);

				//Checking for SDK
				if (!neoScript.isFile()) {
					error = FormatUtil.getString("am.saphana.error.sdkNotExists");
					conProps.setProperty("error", error);
					return conProps;
				} else {
					AMLog.debug("SAPHANA: Cloud Platform SDK exists");
				}

				// The password is added last on purpose: the logging step below removes the last
				// element to hide it.
				List<String> scriptArgs = new ArrayList<>();
				scriptArgs.add("open-db-tunnel");
				scriptArgs.add("--background");
				scriptArgs.add("--output");
				scriptArgs.add("json -h");
				
				scriptArgs.add(props.getProperty("host"));
				scriptArgs.add("-a");
				scriptArgs.add(props.getProperty("accountName"));
				scriptArgs.add("-u");
				scriptArgs.add(props.getProperty("username"));
				scriptArgs.add("--id");
				scriptArgs.add(props.getProperty("instance"));
				scriptArgs.add("-p");
				scriptArgs.add(props.getProperty("password"));
				ProcessBuilderUtil pbu = new ProcessBuilderUtil(command, scriptArgs, null, timeout);
				pbu.runProcess();
				// Any stderr text sets error. The JSON below is still parsed and cached on
				// success, but the non-empty error makes getConnection fail for this call.
				if (pbu.getErrorMsg() != null && !pbu.getErrorMsg().isEmpty()) {
					error = FormatUtil.getString("am.saphana.error.openTunnel", new String[] { nameToPrint });
					AMLog.debug("SaphanadataCollector.opnDBtunnel :: Error : host::::" + props.getProperty("host") + " errorMsg::::" + pbu.getErrorMsg());
				}
				StringBuffer output = pbu.getOutputBuff();

				scriptArgs.remove(scriptArgs.size() - 1);
				AMLog.debug("SAPHANA: Command to open db tunnel( Password is hidden here) " + command + scriptArgs);
				// The output holds the tunnel database password, so only the error is logged
				AMLog.debug("SAPHANA: Output From open db tunnel for " + nameToPrint + ": error " + pbu.getErrorMsg());
				try {
					// Expects {exitCode, errorMsg, result{jdbcUrl, dbUser, dbUserPassword,
					// dbSchema}}. A parse failure is only printed, which leaves conProps without
					// tunnel values and error as already set.
					JSONObject outputjson = new JSONObject(String.valueOf(output));
					int exitCode = outputjson.getInt("exitCode");
					String errorMsg = outputjson.getString("errorMsg");
					if ((exitCode == 0) && (errorMsg == null || "".equals(errorMsg) || "null".equals(errorMsg))) {
						JSONObject result = outputjson.getJSONObject("result");
						conProps.setProperty("jdbcUrl", result.getString("jdbcUrl"));
						conProps.setProperty("dbUser", result.getString("dbUser"));
						conProps.setProperty("dbUserPassword", result.getString("dbUserPassword"));
						conProps.setProperty("dbSchema", result.getString("dbSchema"));
						AMLog.debug("SAP HANA Opened db tunnel successfully.");
						dbTunnelProps.put(key, conProps);
						// Expiry is one hour ahead. For example, currentTime 1,000,000 gives
						// 4,600,000.
						nextTunnelOpenTime.put(key, currentTime + 1000 * 60 * 60); //Time expiry is 60 mins
					} else {
						error = FormatUtil.getString("am.saphana.error.errorFromCloud", new String[] { nameToPrint, errorMsg });
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AMLog.debug("SAPHANA: Tunnel is already opened for "+nameToPrint);
		        // Returns the cached object itself, so setting error below also writes that key
		        // into the cache entry.
		        conProps = dbTunnelProps.containsKey(key) ? dbTunnelProps.get(key) : new Properties();
			}
		}catch (Exception ex) {
			error = FormatUtil.getString("am.saphana.error.openTunnel",new String[] { nameToPrint });
			ex.printStackTrace();
		}
		AMLog.debug("SAPHANA:" + nameToPrint + " OpenTunnel Error is " + error);
		// An empty string here means success, and getConnection treats "" as no error.
		conProps.setProperty("error", error);
		return conProps;
	}

	/**
	 * Returns the input props unchanged when there is no regex, when the pattern is valid, or when
	 * validation throws. Failure Properties are returned only when DiscoveryFilters reports status
	 * "failed".
	 */
	public Properties validateDiscoveryFilter(Properties props) 
	{
		try {
			String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex", "");
			boolean filterEnabled = StringUtils.isNotEmpty(discoveryFilterRegex);
			if (!filterEnabled) {
				return props;
			}
			this.discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, SapHanaConstants.CHILD_DISCOVERY_ATTRIBUTES);
			Properties prop = discoveryFilter.isValidRegexPattern();
			String status = prop.getProperty("Status");
			if(!"failed".equalsIgnoreCase(status)) {
				return props;
			}
			return returnAuthFailed(prop.getProperty("ErrorMessage"));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAPHANA: validateDiscoveryFilter : " + nameToPrint + " Exception occurred :" + e.getMessage());
		}
		return props;
	}
	
	public ArrayList<HashMap<String, String>> addTenantMonitorExistsFlag(ArrayList<HashMap<String, String>> tenantDBList) {
		// Existing SapHana monitors keep their arguments in a table named AM_ARGS_ followed by
		// this type id.
		String baseId = Constants.getTypeId("SapHana");
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// The IN list gets two placeholders per tenant, the host form and the IP form, both
			// lower-cased. The column side is lower-cased as well.
			ps = AMConnectionPool.getPreparedStatement("SELECT CONCAT(INSTANCE, '_', PORT, '_', HOST) AS INSTANCE,RESOURCEID "+" FROM "+"AM_ARGS_"+baseId+" WHERE " 
			+ "LOWER(CONCAT(INSTANCE, '_', PORT, '_', HOST)) " + DBQueryUtil.getInPreparedStmt(2 * tenantDBList.size()));
			int paramIndex = 1;
			for (HashMap<String, String> dbDetails : tenantDBList) {
				String dbName = dbDetails.get("DB_NAME");
				String port = dbDetails.get("PORT");
				String host = dbDetails.get("HOST");
				String hanaInstanceHost = dbName + "_" + port + "_" + host;
	    		// For example, DB_NAME T1, PORT 30041 and HOST hanahost give T1_30041_hanahost,
	    		// plus the same with the resolved IP address in place of the host.
	    		String hanaInstanceIP = dbName + "_" + port + "_" + CommonUtil.getIPAddress(host);
				ps.setString(paramIndex++, hanaInstanceHost.toLowerCase());
				ps.setString(paramIndex++, hanaInstanceIP.toLowerCase());
			}
			rs = AMConnectionPool.executeQuery(ps);
			HashMap<String, Long> existingTenants = new HashMap();
			while(rs.next()){
				// Keys are the concatenation as stored, not lower-cased. They are read back by the
				// exact host or IP form below.
				existingTenants.put(rs.getString("INSTANCE"), rs.getLong("RESOURCEID"));
			}
			for (HashMap dbDetails : tenantDBList) {
				String dbName = (String) dbDetails.get("DB_NAME");
				String port = (String) dbDetails.get("PORT");
				String host = (String) dbDetails.get("HOST");
				String hanaInstanceHost = dbName + "_" + port + "_" + host;
	    		String hanaInstanceIP = dbName + "_" + port + "_" + CommonUtil.getIPAddress(host);
				long resid = -1;
				if(existingTenants.containsKey(hanaInstanceHost)) {
					resid = existingTenants.get(hanaInstanceHost);
				} else if(existingTenants.containsKey(hanaInstanceIP)) {
					resid = existingTenants.get(hanaInstanceIP);
				}
				// Stored as a Long through the raw map, so later readers convert it with
				// String.valueOf or toString rather than casting to String.
				dbDetails.put("tenantResId", resid); //Will be -1 if not exists
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAPHANA : addTenantMonitorExistsFlag : " + nameToPrint	+ " Exception occurred : " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return tenantDBList;
	}
	
	public ArrayList<HashMap<String, String>> discoverTenants(Properties props)
	{
		ArrayList<HashMap<String, String>> tenantDBList = null;
		try {
        	// Fills this.connection, which the collector below reads. The result is null if
        	// anything throws.
        	getConnection(props);
        	SapHanaMdcEUMDataCollector hanaSystemDc = new SapHanaMdcEUMDataCollector();
			tenantDBList = hanaSystemDc.getTenantForChildMonitorAddition(props, this.connection);
			tenantDBList = addTenantMonitorExistsFlag(tenantDBList);
		}
		catch (Exception e){
			e.printStackTrace();
			AMLog.debug("SAPHANA: discoverTenants : " + nameToPrint+" Exception occurred :"+e.getMessage());
		}
		return tenantDBList;
	}
	
	//To get the new tenant databases for the system DB and convert them into the child discovery output
	public String tenantDBDiscovery(ArrayList<HashMap<String, String>> tenants,Properties props)
	{
		StringJoiner output = new StringJoiner("\n");
		String discoveryFilterRegex = "";
		boolean discoverFilterEnabled = true;
		long existTenantID = -1;
		try {	
			discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex", "");
			String header = "<--childresource SapHana starts-->\n";
			// The values row built below must keep the same column order as this header.
			header = header.concat("Resource Name|Display Name|@Argument-host|@Argument-port|@Argument-dbUser|@Argument-dbPassword|@Argument-instance|@Argument-timeout|@Argument-allowEdit");
			// AddDB 0 lists no tenant rows but still runs the parent mapping. AddDB 1 adds a
			// Monitor VMs column, filled with false. A non-numeric value skips to the outer catch,
			// leaving an empty result.
			int childDiscovery = Integer.parseInt(props.getProperty("AddDB"));
			if (childDiscovery == 0) {
				discoverFilterEnabled = false;
			} else if (childDiscovery == 1) {
				header = header.concat("|Monitor VMs").concat("\n");
			}
			output.add(header);
			// Adds parentResId to each tenant that has a tenantResId, which the mapping step below
			// reads.
			getParentTenantMapping(tenants);
			for (HashMap<String, String> dbDetails : tenants) {
				try {
					String dbName = dbDetails.get("DB_NAME");
					String port = dbDetails.get("PORT");
					String host = dbDetails.get("HOST");
					// For example: T1|T1|host|30041|user|pw|T1|20|true. The tenant inherits the
					// system database's credentials and timeout.
					String values = String.join("|", dbName, dbName,host, port,props.getProperty("dbUser"), props.getProperty("dbPassword"), dbName, props.getProperty("timeout"), "true" );
					if (dbDetails.containsKey("tenantResId")) {
						existTenantID = Long.parseLong(String.valueOf(dbDetails.get("tenantResId")));
					}
					if(discoverFilterEnabled) {
						HashMap<String, String> attributeValues = new HashMap();
						attributeValues.put("TENANT_DBNAME",dbName);
						attributeValues.put("TENANT_PORT", port);
						// A tenant is listed only when it has no monitor yet and either no regex
						// is set or it matches on TENANT_DBNAME and TENANT_PORT.
						if ((discoveryFilterRegex.equals("") || discoveryFilter.doesDiscoveryPatternMatches("TENANT", attributeValues)) && existTenantID == -1) {
							if(childDiscovery ==1) {
								values = values.concat("|").concat("false");
							}
							output.add(values);
						}
					}
					long parentresID = Long.parseLong(props.getProperty("resourceid", "-1")); 
					// An already monitored tenant with no parent (-1) is linked as a child of this
					// system database. Both ids are narrowed to int.
					if(existTenantID != -1) {
						// A missing parentResId becomes the text null, which fails to parse. The
						// per-tenant catch then skips only this tenant.
						long parentID = Long.parseLong(String.valueOf(dbDetails.get("parentResId")));
						if(parentID == -1) {
							new CreateNewMo().mapParentChildRelation((int) parentresID, (int) existTenantID);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("SAPHANA : tenantDBDiscovery : Exception ocurred in discovery regex : "+e.getMessage());
				}
			}
			// Closes the block opened by the header. It is added only if the header step
			// succeeded.
			output.add("<--childresource SapHana ends-->\n");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAPHANA: tenantDBDiscovery : " + nameToPrint + " Exception occurred :" + e.getMessage());
		}
		return output.toString();
	}
	
	
public void getParentTenantMapping(ArrayList<HashMap<String, String>> tenantDBList) {
		try {
			// An entry without tenantResId becomes the string "null", which Long.valueOf rejects.
			// The outer catch then ends the method with no parentResId set.
			List<Long> tenants = tenantDBList.stream().map(dbDetails -> String.valueOf((Object) dbDetails.get("tenantResId"))).filter(Objects::nonNull).map(id-> Long.valueOf(id.toString()))
					.collect(Collectors.toCollection(ArrayList::new));
			ResultSet rs = null;
			PreparedStatement ps = null;
			// With no ids, no query runs and no entry gets parentResId.
			if(tenants.size()>0) {
				try {
					ps = AMConnectionPool.getPreparedStatement("SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE CHILDID " 
					+ DBQueryUtil.getInPreparedStmt(tenants.size()));
					DBQueryUtil.setLongListInPrepStmt(ps, tenants,1);
					rs = AMConnectionPool.executeQuery(ps);
					HashMap<Long, Long> existingTenants = new HashMap();
					while(rs.next()){
						existingTenants.put(rs.getLong("CHILDID"), rs.getLong("PARENTID"));
					}
					for (HashMap dbDetails : tenantDBList) {
						if (dbDetails.containsKey("tenantResId")) {
							Long tenant = Long.parseLong(dbDetails.get("tenantResId").toString());
							// -1 means no row in AM_PARENTCHILDMAPPER names this tenant as a
							// child.
							dbDetails.put("parentResId", existingTenants.getOrDefault(tenant, (long) -1));
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("SAPHANA: getParentTenantMapping : " + nameToPrint + " Exception occurred : " + e.getMessage());
				}
				finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SAPHANA: getParentTenantMapping : " + nameToPrint + " Exception occurred :" + e.getMessage());
		}
	}
	
	public ArrayList<HashMap<String, String>> getSLTTableStatus(Properties props) {
        ArrayList<HashMap<String, String>> sltTables = null;
        try {
            // Fills this.connection for the collector. The result is null if connecting or
            // fetching throws, and the connection is closed either way.
            getConnection(props);
            SapHanaEUMDataCollector hanaDc = new SapHanaEUMDataCollector();
            sltTables = hanaDc.getSLTFailedTables(props, this.connection);
        } catch (Exception e) {
            e.printStackTrace();
			AMLog.debug("SAPHANA: getSLTTableStatus : " + nameToPrint + " Exception occurred :" + e.getMessage());
        } finally {
            try {
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (Exception ex) {
                AMLog.debug("SAPHANA: getSLTTableStatus: Error while closing connection instance for " + nameToPrint);
                ex.printStackTrace();
            }
        }
        return sltTables;
    }
}
