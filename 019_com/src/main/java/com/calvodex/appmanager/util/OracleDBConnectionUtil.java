package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class OracleDBConnectionUtil {

      private static int dbConnType_AttId = 75510; // No I18N
      public static String tcpProtocol = "TCP"; // No I18N
      public static String tcpsProtocol = "TCPS"; // No I18N
      public static final String ORACLE_STORE_PATH = com.adventnet.appmanager.util.Constants.APM_TRUSTSTORE_PATH;
      public static final int ORACLE_JOB_ID               = 2903;
      public static final int ORACLE_JOB_HEALTH_ID        = 2901;
      public static final int ORACLE_HEALTH_ID            = 2401;
      public static final String TABLESPACE = "TABLESPACE"; // No I18N
      public static final String SCHEDULEDJOBS = "SCHEDULEDJOBS"; // No I18N
	  public static final String USERS = "USERS"; // No I18N
      public  static final String DISCOVERY_FILTER_REGEX = "DiscoveryFilterRegex"; // No I18N
      public static final String EFFECTIVE_DISCOVERY_FILTER = "EffectiveDiscoveryFilterRegex"; // no I18N
	  public static final String[] ORACLE_DISCOVERYFILTER_ARGS = {TABLESPACE+"_NAME",TABLESPACE+"_TYPE",SCHEDULEDJOBS+"_NAME",SCHEDULEDJOBS+"_CURRENTSTATE",USERS+"_NAME"};
      /**
       * Arguments shared across RAC instances (including PDBs)
       */
      public static final String[] ORACLE_RAC_SHARED_ARGS = {
    		  "username", "password", "CredentialDetails", "cmValue", "SSLEnabled",  // No I18N
    		  "discoverPDB", "oracleSocketTimeout", "oracleQueryTimeout", "DiscoveryFilterRegex"};  // No I18N
      /**
       * Arguments kept in the DB even if replicated
       */
      public static final String[] ORACLE_SHARED_ARGS_KEPT_IN_DB = {"password"}; // No I18N
      /**
       * ONLY PDB ARGS
       */
      public static final String[] ORACLE_PDB_SHARED_ARGS = {"oracleSocketTimeout", "oracleQueryTimeout"};  // No I18N

      /**
       * Child MO tables where Oracle RAC common components are getting stored
       */
      private static final String[] MO_TABLES = {
       "AM_ManagedObject", // No I18N
       "AM_Secondary_ManagedObject" // No I18N
      };
      /**
       * This is built once when the class loads. Later changes to the component list are not
       * reflected in the rename queries.
       */
      private static final String COMMON_CHILD_MO_TYPES = buildCommonChildMOTypes();

      /**
       * Builds the comma-separated, quoted MO type list used in queries.
       */
      private static String buildCommonChildMOTypes() {
             StringBuilder types = new StringBuilder();
             for (String component : DBServersCommonUtil.commonComponentsListRACInstance) {
                    if ("OraclePDB".equals(component)) {
                           continue;
                    }
                    types.append(types.length() > 0 ? ",'" : "'").append("ORACLE-DB-server_").append(component)
                                  .append("_ROW'");
             }
             return types.toString();
      }

      /**
       * This method returns the list of connect URL which can be tried in the given order
       * @param host Host to be connect
       * @param port Port to connect
       * @param instance Instance/service name to connect
       * @param protocol Protocol, tcp or tcps
       * @param isSSLEnabled If SSL enabled
       * @return String[] containing list of URL in order
       */
      public static String[] getConnectionURLs(
          String host,
          String port,
          String instance,
          String protocol,
          boolean isSSLEnabled) {

        // The order of this array is stored per resource as the cached index, so reordering it
        // changes which form a stored value selects.
        String[] urlList = new String[3];

        //For SSL, only Service name format is applicable
        //For non-ssl, SID and Service name format can be used as applicable
        urlList[0] = isSSLEnabled
                ? "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+instance+")))" // No I18N
                : "jdbc:oracle:thin:@"+host+":"+port+":"+instance; // No I18N

        // 1 is the full descriptor that connects by SID.
        urlList[1] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+")))(CONNECT_DATA=(SID="+instance+")(SERVER=DEDICATED)))"; // No I18N

        // 2 connects by service name with UR=A.
        urlList[2] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+instance+")(UR=A)))"; // No I18N

        return urlList;
      }

      public static String getOracleStorePath() {
        try {
              // The trust store path is resolved under the working directory. When that fails, the
              // raw configured path is used and the failure is logged.
              return AMSecurityUtil.getSecureFile(System.getProperty("user.dir", "."), ORACLE_STORE_PATH, true)
                            .getCanonicalPath();
        } catch (Exception e) {
              AMLog.logOracleMonitorError(
                            "[OracleDBConnectionUtil getOracleStorePath] " + ORACLE_STORE_PATH
                                          + " is not a file under the product home : " + e.getMessage(), e);
              return ORACLE_STORE_PATH;
        }
      }


      /**
       * This method returns a Properties object which indicates whether authentication is successful or not.
       * @param p - Holds all Database Parameters <br>
       *        Main parameters are username,password,host,port and instance.
       */
      public Properties getOracleDBConnection(Properties p) {
          Properties toreturn   = new Properties();
          String host           =  p.getProperty("host"); // No I18N
          String port           =  p.getProperty("port"); // No I18N
          try {
              // This only checks that the driver class can be loaded. The instance is not used for
              // connecting.
              Driver driver = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance(); // No I18N
          } catch (Exception e) {
              AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +  p.getProperty("resourceid") + ", Authentication failed in " + host + " and port :" + port + " as Oracle Driver is not in the classpath of Applications Manager Server.", e); // No I18N
              toreturn.setProperty("authentication",  "failed"); // No I18N
              toreturn.setProperty("error",  FormatUtil.getString("am.webclient.discovery.oracle.nodriver.text", new String[]{DBUtil.getHelpLink()})); // No I18N
              return toreturn;
          }
          String user           =  p.getProperty("username"); // No I18N
          String pass           =  p.getProperty("password"); // No I18N
          String instance       =  p.getProperty("instance"); // No I18N

          boolean isSSLEnabled = "true".equalsIgnoreCase(p.getProperty("SSLEnabled")); // No I18N
          String protocol = isSSLEnabled? tcpsProtocol : tcpProtocol;

          Connection con             = null;
          DBSocketConnection dbCon   = new DBSocketConnection();

          String error = null;
		  String exception = null;

          String[] urlList = new String[3];
          String availability = "0"; // No I18N
          long starttime = System.currentTimeMillis();
          long connectiontime = 0;

          Map<String, String> errorInfo = new HashMap<String, String>();

          String resourceid = p.getProperty("resourceid", ""); // No I18N
		  String url = null;
		  int posOfURL = 0;//This value is used to maintain the type of connect string index to be cached which is used in future data collection
		  Properties dbConProp = new Properties();
		  boolean doConnRetry = false;//Should we retry with other connect URL

		  boolean isQMOracleRAC = "QueryMonitor".equals(p.getProperty("Call")) && "Oracle-RAC".equals(p.getProperty("QMdbType")); //No I18N

		  if("QueryMonitor".equals(p.getProperty("Call"))){ //No I18N
			   dbConProp.put("callFrom", "QueryMonitor"); //No I18N
		  }
		  if("OraclePDB".equals(p.getProperty("RESOURCETYPE"))){ //No I18N
			  dbConProp.put("callFrom", "OraclePDB"); //No I18N
		  }
          if (!"".equals(resourceid)) {
              dbConProp.put("resID", resourceid); // No I18N
          }
          dbConProp.put("userName", user); // No I18N
          // The literal text "NULL" stands for an empty password.
          if (pass.equals("NULL")){ // No I18N
              dbConProp.put("passWord", ""); // No I18N
          } else {
              dbConProp.put("passWord", pass); // No I18N
          }
		  // Without a configured value, the timeout is twenty times Constants.socketTimeOut. A
		  // socketTimeOut of 10 gives 200.
		  int oracleSocketTimeout = (p.getProperty("oracleSocketTimeout") != null && !"".equals(p.getProperty("oracleSocketTimeout")))? Integer.parseInt(p.getProperty("oracleSocketTimeout")) : 5 * (4 * Constants.socketTimeOut); //No I18N
		  dbConProp.setProperty("oracleSocketTimeout", String.valueOf(oracleSocketTimeout)); //No I18N
          dbConProp.setProperty("driverName","oracle.jdbc.driver.OracleDriver"); // No I18N
          try {
              urlList = getConnectionURLs(host,port,instance,protocol,isSSLEnabled);

              if(isSSLEnabled) {
                  String store = getOracleStorePath();
                  dbConProp.setProperty("javax.net.ssl.keyStoreType", FIPSUtil.getKeyStoreType()); //No I18N
                  dbConProp.setProperty("javax.net.ssl.keyStore", store); // No I18N
                  dbConProp.setProperty("javax.net.ssl.keyStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // No I18N

                  dbConProp.setProperty("javax.net.ssl.trustStoreType", FIPSUtil.getKeyStoreType()); // No I18N
                  dbConProp.setProperty("javax.net.ssl.trustStore", store); // No I18N
                  dbConProp.setProperty("javax.net.ssl.trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); // No I18N
              }

              url= urlList[posOfURL];


              // A position stored by an earlier call overrides the default first URL. The stored
              // value must be 0, 1 or 2. Any other number throws here, and the call ends in the
              // outer catch with no authentication property set.
              if (!"".equals(resourceid)) { // No I18N
                  String dbConnectionType = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
                  if (!"".equals(dbConnectionType)) { // No I18N
                    posOfURL = Integer.parseInt(dbConnectionType);
                    url = urlList[posOfURL];
                  }
              }
			  // For RAC, the cached index is ignored for the first attempt. The load-balanced
			  // service-name descriptor is always tried first, but posOfURL keeps the cached value
			  // for later rotation.
			  if("ORACLE-RAC".equals(p.getProperty("montype")) || isQMOracleRAC) //No I18N
			  {
			  url="jdbc:oracle:thin:@(DESCRIPTION =" + //No I18N
								   "(ADDRESS_LIST =" + //No I18N
								   "(ADDRESS = (PROTOCOL = "+protocol+")(HOST = " + host + ")(PORT = " + port + "))" + //No I18N
								   "(LOAD_BALANCE = yes)" + //No I18N
								   ")" + //No I18N
								   "(CONNECT_DATA =" + //No I18N
								   "(SERVICE_NAME = "+instance+")" + //No I18N
								   "))"; //No I18N
			}
              try {
                  dbConProp.setProperty("url", url); // No I18N
                  con = dbCon.connectWithException(dbConProp);
                  connectiontime = System.currentTimeMillis() - starttime;
              } catch (Exception exp) {
                  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid+" and for URL: "+url+" due to this Error: "+ exp.getMessage(), exp);
				  doConnRetry = checkConnectionError(exp, errorInfo, isSSLEnabled);
              }

			  //Retry once if exception is not related to Auth errors
			  if(doConnRetry)
			  {
					Map<String, String> errorInfo2 = new HashMap<String, String>();
				  try {

					  doConnRetry = false;
					 //Switch to the next connect URL unless this is an Oracle RAC monitor or a Query Monitor call for Oracle RAC
					 if (!(isQMOracleRAC || "ORACLE-RAC".equals(p.getProperty("montype")))) { // No I18N
					  // The ternary steps the index forward and wraps after the last one. A first
					  // try at 0 moves to 1, a cached 1 moves to 2, and a cached 2 wraps to 0.
					  // Each of the three connect URLs is then tried at most once per call.
					  posOfURL = posOfURL < 2 ? ++posOfURL : 0;//First index is already checked. So increment
					  url= urlList[posOfURL];
					  dbConProp.setProperty("url",url); // No I18N
					  }
					  con = dbCon.connectWithException(dbConProp);
					  // A retry that succeeds must drop the errors of the earlier attempt, because
					  // the empty-map test below is what marks success.
					  errorInfo.clear();
					  connectiontime = System.currentTimeMillis() - starttime;
				  } catch (Exception exp) {
					  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid+" and for URL: "+url+" due to this Error: "+ exp.getMessage(), exp);
					  doConnRetry = checkConnectionError(exp, errorInfo2, isSSLEnabled);
					  // A retryable failure here leaves errorInfo with the first attempt's error.
					  // When all attempts fail with retryable errors, the first error is the one
					  // reported, and the URL cache is not written.
					  if(!doConnRetry)
					  {
						  // A non-retryable error, such as bad credentials, proves this URL form
						  // reached the database. Its position is cached so the next call starts
						  // with it.
						  insertOrUpdateUrlCache(resourceid, posOfURL);
						  errorInfo.putAll(errorInfo2);
					  }
				  }
			  }

			 if(doConnRetry)//Try with third option if required
			  {
					Map<String, String> errorInfo3 = new HashMap<String, String>();
				  try {

					  doConnRetry = false;
					  //Switch to the next connect URL unless this is an Oracle RAC monitor or a Query Monitor call for Oracle RAC
					  if (!(isQMOracleRAC || "ORACLE-RAC".equals(p.getProperty("montype")))){ // No I18N
					  // This continues the rotation from the second attempt. Starting from a
					  // cached 1, the three attempts use 1, 2, then 0. The index is not reset
					  // between attempts, so the order depends on the cached starting position.
					  posOfURL = posOfURL < 2 ? ++posOfURL : 0;//Move on to the next connect URL
					  url= urlList[posOfURL];
					  dbConProp.setProperty("url",url); // No I18N
					  }
					  con = dbCon.connectWithException(dbConProp);
					  errorInfo.clear();
					  connectiontime = System.currentTimeMillis() - starttime;
				  } catch (Exception exp) {
					  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid+" and for URL: "+url+" due to this Error: "+ exp.getMessage(), exp);
					  doConnRetry = checkConnectionError(exp, errorInfo3, isSSLEnabled);
					  if(!doConnRetry) // Only store the error when it is not connection failure / network failure even after retries
					  {
						  insertOrUpdateUrlCache(resourceid, posOfURL);
						  errorInfo.putAll(errorInfo3);
					  }
				  }
			  }



              // If Connection is done Successfully
              if ( errorInfo.isEmpty() ) {
				  try {
                      AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +  resourceid +  ", Connection succeeded for "+ "oracle version - " + con.getMetaData().getDatabaseProductVersion()+" (by using a JDBC driver of version - "+con.getMetaData().getDriverVersion()+") running in " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: "+user);
				  } catch (Exception e) {
					  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +   resourceid +  ", Connection succeeded for "+ host + " at port: " + port + " while using the instance name: " + instance + " for user name: "+user, e);
				  }
                  toreturn.setProperty( "authentication", "passed" ); // No I18N
                  toreturn.setProperty( "error", "Authentication Details are correct" ); // No I18N

                  // The position that connected is stored, so later data collection starts with
                  // the same URL form instead of index 0.
                  insertOrUpdateUrlCache(resourceid, posOfURL);

                  toreturn.setProperty("connectionTime",""+connectiontime); // No I18N
              } else {
				  exception = AMSecurityUtil.encodeHTML(errorInfo.get("dbError")); //NO OUTPUTENCODING
				  error = errorInfo.get("customError");
				  availability = errorInfo.get("availability");

                  toreturn.setProperty("authentication", "failed"); // No I18N
                  toreturn.setProperty("error", error+"<br>"+FormatUtil.getString("Error Message")+":<br>"+exception); // No I18N
				  toreturn.setProperty("exception",exception);
                  AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +  resourceid + ", Connection failed for "+ host + " at port: " + port + " while using the instance name: " + instance + " for user: "+ user + " due to this Error: " + error);

                  if (resourceid != null && !"".equals(resourceid)) {
                    // forceUpdate true makes this instance hand the RAC common data to another
                    // instance, because it cannot collect right now.
                    checkAndUpdateCommonDataContainerResID(Integer.parseInt(resourceid), true,false);
                  }
              }
          } catch (Exception exp) {
              AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +  resourceid + ", Error on trying to make connection for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: "+user, exp);
          }finally{
        	  // Everything in this finally block runs even after the outer catch. con is null
        	  // whenever no attempt connected, and then all later steps are skipped.
        	  String isCDB = p.containsKey("isCDB")?p.getProperty("isCDB"):""; //No I18N
        	  Statement stmt = null;
        	  ResultSet rs = null;
        	  if(con != null){
        		  try {
        			  // From version 12 on, CON_ID 1 is the root container. A connection that
        			  // lands there is a CDB even though the caller passed "no".
        			  if("no".equalsIgnoreCase(isCDB) && con!=null && con.getMetaData().getDatabaseMajorVersion() >= 12){//No I18N
        				  		try{
        						  stmt = con.createStatement();
        						  rs = stmt.executeQuery("select decode(sys_context('USERENV','CON_ID'),1,'CDB','PDB') TYPE from DUAL"); //No I18N
        						  if(rs.next() && "CDB".equalsIgnoreCase(rs.getString("TYPE"))){//No I18N
        							  isCDB = "yes"; //No I18N
        						  }
        				  		}catch(Exception ee){
        				  			AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " + resourceid + ", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ee);
        				  		}finally{
        				  			if(rs != null){
        				  				try{rs.close();}catch(Exception ee){
        				  					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " + resourceid + ", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ee);
        				  				}
        				  			}
        				  			if(stmt != null){
        				  				try{stmt.close();}catch(Exception ee){
        				  					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " + resourceid + ", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ee);
        				  				}
        				  			}
        				  		}
        			  }
        		  }catch(Exception ex){
        			  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " + resourceid + ", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user, ex);
        		  }
        		  // A resource is treated as being added when the add marker is present or when it
        		  // has no id yet.
        		  boolean monitorIsBeingAdded = p.getProperty("Adding_RESOURCETYPE") != null || resourceid == null || "".equals(resourceid); //NO I18N
				  // A standalone ORACLE-DB-server that is being added goes to the PDB lookup
				  // below. Every other resource type, and any existing resource, gets the RAC
				  // check when it is RAC.
				  if (((!"ORACLE-DB-server".equals(p.getProperty("RESOURCETYPE")) && !"ORACLE-DB-server".equals(p.getProperty("montype")))) || !monitorIsBeingAdded) { // No I18N
					  if ("ORACLE-RAC".equals(p.getProperty("RESOURCETYPE")) || "ORACLE-RAC".equals(p.getProperty("montype")) || isQMOracleRAC) { //No I18N
							  Map<String, String> errorInfoForRAC = new HashMap<String, String>();
							  // -1 stands in for the id when the resource does not exist yet, and
							  // it is only used for logging.
							  boolean isRACDatabase = checkIfRACInstanceType(con,("".equals(resourceid) ? -1L : Long.parseLong(resourceid)),errorInfoForRAC);
							  // A connection that works against a database that is not clustered
							  // is still reported as a failed authentication for a RAC monitor.
							  // The result is rebuilt from scratch, so the earlier "passed" and
							  // connectionTime are dropped.
							  if(!isRACDatabase) {
								  toreturn = new Properties();
								  // This takes effect because availability is copied into the
								  // result after the finally block.
								  availability = "1";
								  toreturn.setProperty("isCDB","no");
								  toreturn.setProperty("authentication", "failed");
								  String racCheckError = errorInfoForRAC.get("dbError");
								  // Missing access to gv$parameter shows up as ORA-00942 or
								  // ORA-01031, the same test as isPermissionError. The user is
								  // then told about privileges instead of being told it is not a
								  // RAC database.
								  if (racCheckError != null && (racCheckError.indexOf("ORA-00942") != -1 || racCheckError.indexOf("ORA-01031") != -1)) { // No I18N
									  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] gv$parameter permission denied for " + host + ", user=" + user + ": " + racCheckError, null);
									  String encodedError = AMSecurityUtil.encodeHTML(racCheckError);
									  toreturn.setProperty("error", FormatUtil.getString("am.webclient.oracle.user.privilege.error", new String[]{user}) + " " + encodedError);
								  } else {
									  toreturn.setProperty("error", FormatUtil.getString("am.webclient.oracle.rac.monitor.discovery.error"));
								  }
								  AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +  resourceid + ", Closing the connection for " + host + " at port: " + port + " while using the instance name: " + instance + " for user: "+ user + " due to this Error: Given instanc is not a RAC database."); //NO I18N
								  try{
									  if(con != null){
										  con.close();
									  }
								  }catch(Exception e){
									  con = null;
								  }
								  // The connection is nulled after closing, so the hand-over step
								  // below never returns it.
								  con = null;
							  }
					  }
				  }else {
        			  try {
						  int oraclePDBBaseID = Integer.parseInt(DBUtil.getBaseId("OraclePDB")); // No I18N
						  int oracleBaseID = Integer.parseInt(DBUtil.getBaseId("ORACLE-DB-server")); // No I18N
						  String pdbName = null;
						  PreparedStatement pdbStmt = null;
						  ResultSet pdbRS = null;
						  //Look for PDBs of this database that are already monitored
						  if (con.getMetaData().getDatabaseMajorVersion() >= 12) {
							  try{
								  ArrayList<String> pdbServices = new ArrayList<String>();

								  // Cached services are looked up by the instance name. On this
								  // path pdbName stays null, so the PDB matches below fall back to
								  // comparing the resource name with the host.
								  if (resourceid != null && !"".equals(resourceid)  && DBUtil.resourceIDVsServices.containsKey(Integer.parseInt(resourceid))) { // No I18N
									  HashMap<String, ArrayList> resourceIDVsServicesList = (HashMap) DBUtil.resourceIDVsServices.get(Integer.parseInt(resourceid));
									  pdbServices = resourceIDVsServicesList.get(instance);
								  } else {
									  // con_id > 2 leaves out the root and seed containers. While
									  // reading the rows, the PDB whose service equals the
									  // instance being connected is remembered.
									  pdbStmt = con.prepareStatement("select p.name as pdbName, s.name as serviceName from v$services s join v$pdbs p on s.CON_ID=p.CON_ID left join v$active_services a on s.con_id=p.con_id and s.service_id=a.service_id where s.con_id>2 group by s.name,p.name"); // No I18N
									  pdbRS = pdbStmt.executeQuery();
									  while (pdbRS.next()) {
										  String serviceName = pdbRS.getString("serviceName"); // No I18N
										  if (instance.equalsIgnoreCase(serviceName)) { // No I18N
											  pdbName = pdbRS.getString("pdbName"); // No I18N
										  }
										  pdbServices.add(serviceName); // No I18N
									  }
								  }
								  if (pdbServices != null && !pdbServices.isEmpty()) {

									  ListIterator<String> it = pdbServices.listIterator();
									  while (it.hasNext()) {
										  String serviceName = it.next();
										  // When several services match, each match overwrites the
										  // previous one, so the last match is the one reported.
										  long oracleMonitorResourceID = checkIfPDBAlreadyAdded(host, pdbName, serviceName, Integer.parseInt(port), oracleBaseID);
										  if (oracleMonitorResourceID != -1) {
											  toreturn.put("pdbAsOracleResID", oracleMonitorResourceID);
										  }
									  }
								  }
							  }catch(Exception e){
								  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Error while fetching pdb name. " + host +":"+ instance, e); // No I18N
								  AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] Error while fetching pdb name. " + host +":"+ instance); // No I18N
							  }finally{
								  if (pdbRS != null) {
									  try {
										  pdbRS.close();
									  } catch (Exception e) {
									  }
								  }
								  if (pdbStmt != null) {
									  try {
										  pdbStmt.close();
									  } catch (Exception e) {
									  }
								  }
							  }
						  }

						  // The lookup is not limited to a service, so only host, port and name
						  // are matched. The value is -1 when nothing is found.
						  Long pdbResID = checkIfPDBAlreadyAdded(host, pdbName, null, Integer.parseInt(port),oraclePDBBaseID);
						  toreturn.put("pdbResID",pdbResID);
        			  }catch(Exception e){
        				  AMLog.logOracleMonitorError("", e);
        			  }
        		  }
        		  //Hand over the connection for a known resource; close it when there is no resource or on test / edit
        		  try{
        			  if(con != null) {
        				  boolean isValidResource = (resourceid != null && !resourceid.isEmpty());
        				  boolean isTestOrEdit = p.containsKey("Testing_RESOURCETYPE") || "editmonitor".equals(p.getProperty("Call")); //No I18N
        				  if (isValidResource) {
        					  toreturn.put("Connection",con); // No I18N
        				  }
        				  if (!isValidResource || isTestOrEdit){
        					  con.close();
        				  }
        			  }
        		  }catch(Exception e){
        			  AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " +  resourceid + ", Error on trying to update isPDB property for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: "+user, e);
        			  con = null;
        		  }
        	  }
        	  // isCDB is always present in the result. It is an empty string when the caller gave
        	  // none, and it is changed only from "no" to "yes".
        	  toreturn.put("isCDB", isCDB); //No I18N
          }
		  // availability stays "0" on success. Failures set it from the classified error, and the
		  // RAC check sets it to "1".
		  toreturn.setProperty("availability",availability);
          return toreturn;
      }

	private boolean checkConnectionError(Exception exp, Map<String, String> errorInfo, boolean isSSLEnabled)
	{
		// The order of the tests matters. Authentication, account, privilege and SSL errors return
		// false, since another URL form would hit the same error. Network, listener and
		// unrecognised errors return true so the caller tries the next URL.
		boolean doConnRetry = false;
		// Line breaks and the per-attempt CONNECTION_ID are removed. This keeps the message on one
		// log line and the same across attempts.
		String exceptionMsg  = exp.getMessage() != null ? exp.getMessage().replaceAll("[\\r\\n]"," ") : "";
		exceptionMsg	= exceptionMsg.replaceAll("\\(CONNECTION_ID=[^)]*\\)", "").trim();
		String exceptionStr = exp.toString();
		// Getting Error In connecting the database.
		if (exceptionMsg.indexOf("ORA-28040: No matching authentication protocol") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.troubleShoot.upgradeDriver")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("7") != -1 && exceptionStr.indexOf("ArrayIndexOutOfBoundsException") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.replace.classes12.zip.file")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("ORA-01017") != -1 || exceptionMsg.indexOf("invalid arguments in call") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.authentication.text")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("ORA-28000") != -1 || exceptionMsg.indexOf("the account is locked") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userLocked.error")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("ORA-28001") != -1 || exceptionMsg.indexOf("the password has expired") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userExpired.error")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("invalid") != -1 && exceptionMsg.indexOf("denied") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.authentication.text")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("ORA-00942") != -1) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.noPrivileges.error")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if((isSSLEnabled && exceptionMsg.indexOf("Remote host closed connection during handshake") != -1) || exceptionMsg.indexOf("handshake_failure") != -1 ) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.handshakeFailed.error")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		}else if(isSSLEnabled &&exceptionMsg.indexOf("Got minus one from a read call") != -1){//No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.sslConnection.error"));//No I18N
			errorInfo.put("availability", "0"); //No I18N
		}
		else if(isSSLEnabled && (exceptionMsg.indexOf("PKIX path building failed") != -1 || exceptionMsg.indexOf("unable to find valid certification path")!= -1)) { //No I18N
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.nocertificate.error")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("Network") != -1 && exceptionMsg.indexOf("not") != -1 && exceptionMsg.indexOf("establish") != -1 && exceptionMsg.indexOf("connection") != -1) { //No I18N
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.network.error")); //No I18N
			errorInfo.put("availability", "1"); //No I18N
		}else if(exceptionMsg.indexOf("ERR=12505") != -1 || exceptionMsg.indexOf("ORA-12505") != -1 || exceptionMsg.indexOf("Listener refused the connection") != -1){ //No I18N
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.error")); //No I18N
			errorInfo.put("availability", "1"); //No I18N
		}else if(exceptionMsg.indexOf("12518")!= -1) { //No I18N
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.instancenotrunning")); //No I18N
			errorInfo.put("availability", "0"); //No I18N
		} else if (exceptionMsg.indexOf("String index out of range") != -1 && exceptionStr.indexOf("StringIndexOutOfBoundsException") != -1) { //No I18N
			doConnRetry = true;
			errorInfo.put("dbError", FormatUtil.getString("am.querymonitor.error.text")); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.unknown.error")); //No I18N
			errorInfo.put("availability", "1"); //No I18N
		} else {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg); //No I18N
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.unknown.error")); //No I18N
			errorInfo.put("availability", "1"); //No I18N
		}
		return doConnRetry;
	}

	private void insertOrUpdateUrlCache(String resourceid, int posOfURL)
	{
		// Calls made before a resource exists, with an empty id, never cache a URL position.
		if (resourceid != null && !"".equals(resourceid)) { // No I18N
			String dbConnectionType = DBUtil.getConfigurationDetails(
		      resourceid,
		      String.valueOf(dbConnType_AttId));
		    // The configuration is written only when there is no stored value or the value
		    // differs. A stored "1" with posOfURL 1 writes nothing.
		    if("".equals(dbConnectionType) || !dbConnectionType.equals(String.valueOf(posOfURL))) { // No I18N
		      Map<Integer, String> confDetails = new HashMap<Integer, String>();
		      confDetails.put(dbConnType_AttId, String.valueOf(posOfURL));
		      DBUtil.insertConfigurationDetails(confDetails, Integer.parseInt(resourceid), System.currentTimeMillis(), false);
		    }
	  	}
	}

      public static boolean isPermissionError(String error){
      	return error != null && (error.indexOf("ORA-00942") != -1 || error.indexOf("ORA-01031") != -1); // No I18N
      }

      public static void closeConnection(Connection con) {
      	try{if(con != null){con.close();}}catch(Exception e){AMLog.logOracleMonitorError("", e);} // No I18N
      }

      public static void closeStatement(ResultSet rs){
      	try{if(rs != null){rs.getStatement().close();}}catch(Exception ex){AMLog.logOracleMonitorError("", ex);} // No I18N
      }

      public static void closeResultSet(ResultSet rs){
      	try{
      		if(rs != null){
      			// A plain Statement is closed together with its result set. For a
      			// PreparedStatement, only the result set is closed.
      			if(rs.getStatement() instanceof PreparedStatement){rs.close();}
      			else{closeStatement(rs);}
      		}
      	}catch(Exception e){AMLog.logOracleMonitorError("", e);} // No I18N
      }

  public static long checkIfPDBAlreadyAdded(String hostName, String pdbName, String instanceName, int modifiedPort, int resTypeId) {
      	long resourceID = -1;
      	PreparedStatement ps = null;
      	ResultSet rs1 = null;
      	try{
			if (resTypeId != -1) { // No I18N
				if (instanceName != null) {
					// The resource name must equal the PDB name, or else equal the host. The port
					// is compared as text. Only the first matching row is used, and -1 means none,
					// an unknown type, or an error.
					String query = "SELECT ARG.RESOURCEID FROM AM_ARGS_" + resTypeId + " ARG JOIN AM_ManagedObject MO ON ARG.RESOURCEID=MO.RESOURCEID AND (MO.RESOURCENAME=? OR MO.RESOURCENAME=ARG.HOST) AND ARG.INSTANCE=? AND ARG.HOST=? AND ARG.PORT=?"; // No I18N
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, pdbName);
					ps.setString(2, instanceName);
					ps.setString(3, hostName);
					ps.setString(4, String.valueOf(modifiedPort));
				} else {
					String query = "SELECT ARG.RESOURCEID FROM AM_ARGS_" + resTypeId + " ARG JOIN AM_ManagedObject MO ON ARG.RESOURCEID=MO.RESOURCEID AND (MO.RESOURCENAME=? OR MO.RESOURCENAME=ARG.HOST) AND ARG.HOST=? AND ARG.PORT=?"; // No I18N
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, pdbName);
					ps.setString(2, hostName);
					ps.setString(3, String.valueOf(modifiedPort));
			}
			rs1 = ps.executeQuery();
      		if(rs1.next()){
      			resourceID = rs1.getLong("RESOURCEID"); // No I18N
				}
			} else { // No I18N
				AMLog.logOracleMonitorInfo("[OracleDBConnectionUtil checkIfPDBAlreadyAdded] resTypeId : " +  resTypeId +", Error while checking if the Oracle PDB instance is already available. hostName : " + hostName + ", instanceName : " + instanceName + ", port : " + modifiedPort + " Message => resTypeId is not available");
      		}
      	}catch(Exception ex){
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfPDBAlreadyAdded] resTypeId : " +  resTypeId +", Error while checking if the Oracle PDB instance is already available. hostName : " + hostName + ", instanceName : " + instanceName + ", port : " + modifiedPort + " Message => " + ex.getMessage(), ex);
      	}finally{
      		AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
      	}
      	return resourceID;
      }

      /**
	 * @return pdbList - List of PDB Instances in CDB
	 */
	   public List getOraclePDBList(long resourceID, ArrayList excludePDBInstanceList, Properties props) {
		List pdbList = new ArrayList();
		Connection connection = null;
		Statement stmt = null;
		ResultSet rsMultitenant = null;
		String pdbInstanceName = null;
		int cdbInstancePort = -1;
		try {
			// This call hands over its connection only when props carry a resource id. The
			// connection is always closed in this method's finally block.
			Properties dcProps = getOracleDBConnection(props);
			if (dcProps.get("Connection") != null) {
				connection = (Connection) dcProps.get("Connection");
				cdbInstancePort = Integer.parseInt(props.getProperty("port"));
				// A missing or non-numeric port or timeout ends the call with an empty or partial
				// list, because the catch below absorbs it.
				int cdbInstanceSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
				int cdbInstanceQueryTimeout = Integer.parseInt(props.getProperty("oracleQueryTimeout"));
				String pdbName = null;

				//Cache the PDB services of this resource
				setResourceIDVsServices((int) resourceID,connection);

				stmt = connection.createStatement();
				// Instance names come back in lower case, so the exclude list must hold lower-case
				// names to match. con_id > 2 leaves out the root and seed containers.
				rsMultitenant = stmt.executeQuery("SELECT pdb AS pdbName, LOWER(name) AS instanceName FROM cdb_services WHERE con_id > 2 ORDER BY pdb, name");
				while (rsMultitenant.next()) {
					pdbName = rsMultitenant.getString("pdbName");
					pdbInstanceName = rsMultitenant.getString("instanceName");

					if (excludePDBInstanceList != null && excludePDBInstanceList.contains(pdbInstanceName)) {
						continue;
					}
					Hashtable pdbMap = new Hashtable();
					pdbMap.put("PDBName", pdbName);
					pdbMap.put("InstanceName", pdbInstanceName);
					pdbMap.put("Port", cdbInstancePort);
					pdbMap.put("oracleSocketTimeout", cdbInstanceSocketTimeout);
					pdbMap.put("oracleQueryTimeout",cdbInstanceQueryTimeout);
					pdbList.add(pdbMap);
				}
			}
		} catch (Exception e) {
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : " + resourceID + ", hostName : " + props.getProperty("host") + ", pdbInstanceName : " + pdbInstanceName + ", port : " + cdbInstancePort + " Message => " + e.getMessage(), e);
		} finally {
			if (rsMultitenant != null) {
				try {
					rsMultitenant.close();
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : " + resourceID, e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : " + resourceID, e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : " + resourceID, e);
				}
			}
		}
		return pdbList;
	}

      /**
       * Checks and updates the Oracle instance holding the common data of the Oracle RAC monitor
       * the given resource belongs to.
       *
       * With forceUpdate, the common data of the given resource is handed over to another RAC instance.
       * Otherwise the given resource takes over the common data when no holder is set yet or the current
       * holder is unmanaged, unavailable or under maintenance.
       * @param resourceid, current resource id
       * @param forceUpdate, hand the common data over to another instance if the given resource holds it
       * @param isUnderMaintenance, whether the current holder is to be replaced as under maintenance
       *
       * @return resource id holding the common data, -1 if none, null on error
       */
      public Integer checkAndUpdateCommonDataContainerResID(int resourceid, boolean forceUpdate,boolean isUnderMaintenance) {
		Integer commonDataContainerResID = -1;
		String oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC"); // No I18N
		int baseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC")); // No I18N
			StringBuffer updateResourceNameQuery = new StringBuffer();
		// An instance with no RAC parent is left unchanged and gets -1.
		if (!"".equalsIgnoreCase(oracleRACResID)) {
				commonDataContainerResID = getCommonDataContainerResID(oracleRACResID, baseid);
				// null means the holder could not be read. The method then returns null without
				// changing anything.
				if(commonDataContainerResID == null) {
					return null;
				}
			// The current holder is handing over, so the lowest remaining instance id takes the
			// common data.
			if (forceUpdate && resourceid == commonDataContainerResID.intValue()) {
				// Hand the common data over to the oldest remaining instance
				try {
					Vector<String> oracleRACInstList = new Vector<>(
							DBUtil.getChildMonitorsMatchingType(oracleRACResID, "ORACLE-DB-server")); // No I18N
					// The child list includes the resource itself. With only one entry there is no
					// other instance to hand over to, and the holder becomes -1.
					if (oracleRACInstList.size() > 1) {
						oracleRACInstList.remove(String.valueOf(resourceid));
						// The ids are compared numerically so that 999 comes before 1000. A string
						// sort would put "1000" first.
						oracleRACInstList.sort((left, right) -> Long.compare(Long.parseLong(left), Long.parseLong(right)));
						AMLog.audit(
								"[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "
										+ commonDataContainerResID + ", current commonDataContainerResID : "
										+ Integer.parseInt(oracleRACInstList.get(0)) + ", forceUpdate : "
										+ forceUpdate);
						commonDataContainerResID = Integer.parseInt(oracleRACInstList.get(0));
						// Common child rows carry their holder's id as a name suffix. Moving from
						// holder 101 to 205 turns "Tablespace_101" into "Tablespace_205" in both
						// MO tables. REPLACE changes every "_101" in the name, not only the
						// suffix.
						for (String moTable : MO_TABLES) {
									updateResourceNameQuery.setLength(0);
									updateResourceNameQuery.append("update ").append(moTable).append(
											" set RESOURCENAME=REPLACE(RESOURCENAME,'_");
									updateResourceNameQuery.append(resourceid).append("','_")
											.append(commonDataContainerResID);
									updateResourceNameQuery.append("'),DESCRIPTION=REPLACE(DESCRIPTION,'_")
											.append(resourceid);
									updateResourceNameQuery.append("','_").append(commonDataContainerResID)
											.append("') where RESOURCENAME like '%_");
									updateResourceNameQuery.append(resourceid).append("' and TYPE in (")
											.append(COMMON_CHILD_MO_TYPES).append(")");
							AMConnectionPool.executeUpdateStmt(updateResourceNameQuery.toString());
						}
						// The RAC monitor's own args row records the new holder, so later calls
						// see it through getCommonDataContainerResID.
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set "
								+ DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + commonDataContainerResID
								+ "' where RESOURCEID=" + oracleRACResID);
					} else {
						AMLog.audit(
								"[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "
										+ commonDataContainerResID
										+ ", current commonDataContainerResID : "
										+ (-1) + ", forceUpdate : " + forceUpdate);
						commonDataContainerResID = -1;
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set "
								+ DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + commonDataContainerResID
								+ "' where RESOURCEID=" + oracleRACResID);
					}
				} catch (Exception e) {
					AMLog.logOracleMonitorError("", e); // No I18N
					return null;
				}
			} else {
				// Take over the common data if no instance holds it or the holder is unusable
				try {
						// A negative value means no instance holds the common data yet. The caller
						// becomes the holder without renaming any rows, since none carry a suffix
						// yet.
						if (commonDataContainerResID.intValue() < 0) {
							AMLog.audit(
									"[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "
											+ commonDataContainerResID + ", current commonContainerResID = " + resourceid
											+ ", oracleRACResID = " + oracleRACResID
											+ ", This is when first time data collection of Oracle RAC");
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set "
								+ DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + resourceid + "' where RESOURCEID="
								+ oracleRACResID);
						commonDataContainerResID = resourceid;
                      } else if(commonDataContainerResID.intValue() != resourceid) {
                          boolean unmanagedMonitor = DBUtil.isUnManaged(String.valueOf(commonDataContainerResID));
                          // A resource with no monitor type is treated as gone, and the caller
                          // takes over the common data.
                          boolean unavailableMonitor = DBUtil.getMonitorTypeforResourceID(commonDataContainerResID.intValue()) == null;
                          if(unmanagedMonitor || unavailableMonitor || isUnderMaintenance) {
							for (String moTable : MO_TABLES) {
									updateResourceNameQuery.setLength(0);
									updateResourceNameQuery.append("update ").append(moTable)
											.append(" set RESOURCENAME=REPLACE(RESOURCENAME,'_");
									updateResourceNameQuery.append(commonDataContainerResID).append("','_")
											.append(resourceid);
									updateResourceNameQuery.append("'),DESCRIPTION=REPLACE(DESCRIPTION,'_")
											.append(commonDataContainerResID);
									updateResourceNameQuery.append("','_").append(resourceid)
											.append("') where RESOURCENAME like '%_");
									updateResourceNameQuery.append(commonDataContainerResID).append("' and TYPE in (")
											.append(COMMON_CHILD_MO_TYPES).append(")");
								AMConnectionPool.executeUpdateStmt(updateResourceNameQuery.toString());
							}
							AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set "
									+ DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + resourceid + "' where RESOURCEID="
									+ oracleRACResID);
							AMLog.audit(
									"[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "
											+ commonDataContainerResID + ", current commonContainerResID = " + resourceid
											+ ", oracleRACResID = " + oracleRACResID + ", unmanagedMonitor = " + unmanagedMonitor
                                                  + ", unavailableMonitor = " + unavailableMonitor + ", isUnderMaintenance = " + isUnderMaintenance);
							commonDataContainerResID = resourceid;
						}
                  }
				} catch (Exception e) {
					AMLog.logOracleMonitorError("", e); // No I18N
					return null;
				}
				AMLog.logOracleMonitorDebug(
						"[OracleDataCollectionUtil checkAndUpdateCommonDataContainerResID] commonDataContainerResID : "
								+ commonDataContainerResID + ", Current resourceid : " + resourceid + ", forceUpdate : "
								+ forceUpdate);
			}
		}
		return commonDataContainerResID;
		}

      public static Integer getCommonDataContainerResID(String oracleRACResID, int baseid) {
		// The result stays null when the RAC row is missing or the query fails, and callers treat
		// null as an error.
		Integer commonDataContainerResID = null;
		ResultSet rs = null;
		try {
				rs = AMConnectionPool
						.executeQueryStmt("SELECT " + DBQueryUtil.escapeDBColumn("commonDataContainerResID")
								+ " as commonDataContainerResID FROM AM_ARGS_" + baseid + " WHERE RESOURCEID=" + oracleRACResID);
			if (rs.next()) {
				// By the JDBC standard, getInt reads a SQL NULL as 0. A column with no value
				// therefore gives 0, not a negative value.
				commonDataContainerResID = rs.getInt("commonDataContainerResID");
			}
		} catch (Exception e) {
			AMLog.logOracleMonitorError("", e); // No I18N
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return commonDataContainerResID;
      }

      public boolean checkIfRACInstanceType(Connection con,long resourceid){
		return checkIfRACInstanceType(con,resourceid,null);
	}

	public boolean checkIfRACInstanceType(Connection con, long resourceid, Map<String, String> errorInfo){
		Statement stmt =null;
		ResultSet rs = null;
		boolean isRACDatabase =  false;
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery("select value from gv$parameter where name='cluster_database'"); //No I18N
				// Only the first row of gv$parameter is checked. "true" or "yes" in any letter
				// case counts as clustered.
				if(rs.next() && ("true".equals(rs.getString("value").toLowerCase()) || "yes".equals(rs.getString("value").toLowerCase()))){
					isRACDatabase = true;
				}
			}catch(Exception e){
				// The database message is handed back so the caller can tell a privilege problem
				// apart from a database that is not clustered. Any error makes the result false.
				if(errorInfo!=null) {
					String exceptionMsg  = e.getMessage()!= null ? e.getMessage().replaceAll("\\n"," ") : ""; // No I18N
					errorInfo.put("dbError",exceptionMsg); // No I18N
				}
				AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : " + resourceid + ", Error while executing gv$parameter query to check RAC instance", e); //No I18N
			}finally{
				if(rs != null){
					try{rs.close();}catch(Exception ee){AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : " + resourceid + ", Error while trying to check RAC instance", ee);} // No I18N
				}
			  if(stmt != null){ try{stmt.close();}catch(Exception ee){AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : " + resourceid + ", Error on trying to check RAC instance", ee);} } // No I18N
		}
		return isRACDatabase;
	}

	/**
	 * Returns list of Oracle child resource IDs of the common children subset
	 * If exceptCommonContainerMonitor is false, returns all children
	 * If exceptCommonContainerMonitor is true, the IDs in commonChildIDsForCommonContainerMonitor (if any) are excluded
	 * @param resourceId
	 * @param exceptCommonContainerMonitor
	 * @param commonDataContainerResID
	 * @param commonChildIDsForCommonContainerMonitor
	 * @return
	 */
	public static List<Long> getCommonChildResourceIDsForOracleMonitor(long resourceId, boolean exceptCommonContainerMonitor, long commonDataContainerResID, List<Long> commonChildIDsForCommonContainerMonitor){
		List<Long> commonChildResIdsForCommonContainerMonitors =  new ArrayList<Long>();
		List<String> commonResourceTableList = DBServersCommonUtil.commonComponentsListRACInstance;
		List<String> childMOTypeList = new ArrayList<String>();
		try {
			String moTypeName = "";
			String commonContainerMonitorChildIDs = null;
			// A list printed as "[5, 6]" becomes "5, 6", which is used as a NOT IN list in the
			// query.
			if (commonChildIDsForCommonContainerMonitor != null && !commonChildIDsForCommonContainerMonitor.isEmpty()) {
				commonContainerMonitorChildIDs = commonChildIDsForCommonContainerMonitor.toString()
						.substring(1, commonChildIDsForCommonContainerMonitor.toString().length() - 1);
			}
			for (int i = 0; i < commonResourceTableList.size(); i++) {
				//OraclePDB children keep their own type
				if ("OraclePDB".equals(commonResourceTableList.get(i))) {
					moTypeName = "OraclePDB";
				} else {
					moTypeName = "ORACLE-DB-server_" + commonResourceTableList.get(i) + "_ROW"; // No I18N
				}
				childMOTypeList.add(moTypeName);
			}
			for (String moTable : MO_TABLES) {
				List<String> typesOfTable = new ArrayList<String>();
				for (String childMOType : childMOTypeList) {
					// Each child type lives in one of the MO tables, so each table is queried only
					// for its own types. A table with none of these types is skipped.
					if (moTable.equals(AMSecondaryManagedObjectUtil.getMOTableName(childMOType))) {
						typesOfTable.add(childMOType);
					}
				}
				if (!typesOfTable.isEmpty()) {
					commonChildResIdsForCommonContainerMonitors.addAll(readChildResourceIDs(resourceId, moTable, typesOfTable, commonContainerMonitorChildIDs, exceptCommonContainerMonitor));
				}
			}
		} catch (Exception e) {
			AMLog.logOracleMonitorError("", e); // No I18N
		}
		return commonChildResIdsForCommonContainerMonitors;
	}

	private static List<Long> readChildResourceIDs(long resourceId, String moTable, List<String> childMOTypeList, String commonContainerMonitorChildIDs, boolean exceptCommonContainerMonitor) {
		List<Long> childResourceIds = new ArrayList<Long>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuffer query = new StringBuffer();
			query.append("SELECT mo.RESOURCEID FROM");
			query.append(" AM_PARENTCHILDMAPPER pcm");
			query.append(" INNER JOIN ").append(moTable).append(" mo on mo.RESOURCEID = pcm.CHILDID AND pcm.PARENTID = ");
			query.append(resourceId);
			// The holder's ids are excluded only when asked for and when there are any. An empty
			// list excludes nothing.
			if (exceptCommonContainerMonitor && commonContainerMonitorChildIDs != null) {
				query.append(" AND pcm.CHILDID NOT IN ( ").append(commonContainerMonitorChildIDs).append(" )");
			}
			query.append(" AND mo.TYPE ");
			query.append(DBQueryUtil.getInPreparedStmt(childMOTypeList.size()));
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i = 1; i <= childMOTypeList.size(); i++) {
				ps.setString(i, childMOTypeList.get(i - 1));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				childResourceIds.add(rs.getLong("RESOURCEID"));
			}
		} catch (Exception e) {
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil readChildResourceIDs] resourceid : " + resourceId + ", table : " + moTable, e); //No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return childResourceIds;
	}

      /**
       * Checks all single instance oracle's under a RAC group and
       * returns the oldest instances resource id which is RAC type
       * @param con, DB connection object of existing Oracle instance
       * @param existingResIDs, resource ids of the Oracle instances to check
       * @return oldest Oracle RAC instance resource id, 0 if none or on error
       */
      public long getOldestRACTypeOracleResID(Connection con, List<Long> existingResIDs) {
        long oldestOracleMonitor = 0;
        ResultSet rs = null;
        try {
          // A list printed as "[11, 12]" becomes "11, 12" for the IN clause. An empty list gives
          // "" and the method returns 0.
          String existingIDs = existingResIDs.toString().substring(1, existingResIDs.toString().length() - 1);
          if (!existingIDs.isEmpty()) {
            // Candidates are visited from the earliest created. The first one found to be RAC is
            // returned.
            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'ORACLE-DB-server' AND RESOURCEID IN ("+existingIDs+") ORDER BY CREATIONTIME ASC";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
              oldestOracleMonitor = rs.getLong("RESOURCEID");
              // The check queries through con. The candidate id is only written to its log lines.
              if(checkIfRACInstanceType(con,oldestOracleMonitor)) {
                return oldestOracleMonitor;
              }
            }
          }
        } catch (Exception e) {
          AMLog.logOracleMonitorDebug("OracleDBConnectionUtil :: getOldestRACTypeOracleResID() - Error occurred in this method. Error message is : " + e.getMessage());
          AMLog.logOracleMonitorError("OracleDBConnectionUtil :: getOldestRACTypeOracleResID() - Error occurred in this method. Error message is : " + e.getMessage(), e);
        } finally {
          AMConnectionPool.closeResultSet(rs);
        }
        return 0;
      }
      
      /**
       * Returns the resource ids of the Oracle instances under the given Oracle RAC monitor
       * @param racResID
       * @return instances
       */
      public static List<Long> getExistingOracleResIds(long racResID) {
        List<Long> existingResIds = new ArrayList<Long>();
        ResultSet rs = null;
        try {
          String query = "SELECT mo.RESOURCEID FROM AM_ManagedObject mo, AM_PARENTCHILDMAPPER apc WHERE mo.TYPE = 'ORACLE-DB-server' AND mo.RESOURCEID = apc.CHILDID AND apc.PARENTID = "+racResID;
          rs = AMConnectionPool.executeQueryStmt(query);
          while(rs.next()) {
            existingResIds.add(rs.getLong("RESOURCEID"));
          }
        } catch (Exception e) {
          AMLog.logOracleMonitorError("", e); // No I18N
        } finally {
          AMConnectionPool.closeResultSet(rs);
        }
        return existingResIds;
      }

      /** This method is used to cache resource id vs pdb services
       * @param resourceid key under which the pdb services are cached
       * @param con connection used to read the pdbs and their services
       */
      public static void setResourceIDVsServices(int resourceid, Connection con) {
      	PreparedStatement pdbStmt = null;
      	ResultSet pdbRS = null;
      	String pdbName = null;
      	try {

      		Map<String, ArrayList<String>> pdbVsServices = new HashMap<String, ArrayList<String>>();
      		ArrayList<String> pdbServices = new ArrayList<String>();
      		pdbStmt = con.prepareStatement("SELECT p.name AS pdbName, s.name AS serviceName FROM v$services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID LEFT JOIN v$active_services a ON s.con_id = p.con_id AND s.service_id = a.service_id GROUP BY s.name, p.name ORDER BY p.name"); //No I18N
              pdbRS = pdbStmt.executeQuery();
      		while (pdbRS.next()) {
      			String currentPdbName = pdbRS.getString("pdbName"); //No I18N
      			String serviceName = pdbRS.getString("serviceName"); //No I18N

      			// Consecutive rows with the same PDB name (ignoring case) are collected into one
      			// list. When the name changes, the finished list is stored under the previous
      			// name. Rows PDB1/S1, PDB1/S2, PDB2/S3 give PDB1 -> [S1, S2] and PDB2 -> [S3].
      			if (!currentPdbName.equalsIgnoreCase(pdbName)) {
      				// Add the previous PDB and its services to the map
				if (pdbName != null && (!pdbVsServices.containsKey(pdbName) || !pdbVsServices.get(pdbName).equals(pdbServices))) {
					// The list is copied, so reusing or replacing pdbServices later cannot change
					// the stored entry.
					pdbVsServices.put(pdbName, new ArrayList<String>(pdbServices));
				}
      				pdbName = currentPdbName;
      				// Start a new set of services for the next PDB
      				pdbServices = new ArrayList<String>();
      			}
      			// Add the current service name to the set
               pdbServices.add(serviceName);
			}
			// Add the last PDB and its services to the map
			if (pdbName != null && (!pdbVsServices.containsKey(pdbName) || !pdbVsServices.get(pdbName).equals(pdbServices))) {
				pdbVsServices.put(pdbName, new ArrayList<String>(pdbServices));
			}
      		// This replaces the whole cached entry for the resource. Rows from an earlier call do
      		// not survive.
      		DBUtil.resourceIDVsServices.put(resourceid, pdbVsServices);
      	} catch (Exception e) {
      		AMLog.logOracleMonitorError("", e); // No I18N
      	} finally{
      		try {
               if (pdbRS != null) {
      		      pdbRS.close();
      		  }
      		  if (pdbStmt != null) {
      			pdbStmt.close();
      		  }
      		}	catch (Exception e) {
				AMLog.logOracleMonitorError("", e); // No I18N
      		}
      	}
      }
}
