/*
 * Opens JDBC connections to Oracle databases for monitoring and records related facts in the
 * application's own tables. getOracleDBConnection builds up to three connection URL forms and
 * starts with the index remembered for the resource. When checkConnectionError classifies a
 * failure as retryable it moves on to the next form, and it saves the index through
 * insertOrUpdateUrlCache. Once connected it tells whether the database is a container, a RAC
 * cluster or a host of pluggable databases, reading the static DBUtil.resourceIDVsServices cache
 * that setResourceIDVsServices fills. checkAndUpdateCommonDataContainerResID and
 * getCommonDataContainerResID choose which instance of a RAC cluster owns the cluster's shared
 * child rows, using conditional updates so that concurrent callers settle on one value.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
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

    /**
     * Configuration attribute id under which a resource's URL form index is stored and read
     * through DBUtil configuration details; the index points into urlList (0, 1 or 2).
     */
    private static int dbConnType_AttId = 75510;
    
    public static String tcpProtocol="TCP";
    public static String tcpsProtocol="TCPS";
    /**
     * Used as both the key store path and the trust store path when a connection is made over
     * TCPS.
     */
    public static String oracleStorePath=Constants.APM_TRUSTSTORE_PATH;
    public static final int ORACLE_JOB_ID = 2903;
    public static final int ORACLE_JOB_HEALTH_ID = 2901;
    public static final int ORACLE_HEALTH_ID  = 2401;
    public static final String TABLESPACE="TABLESPACE";
    public static final String SCHEDULEDJOBS="SCHEDULEDJOBS";
    public static final String USERS="USERS";
    
    public static final String[] ORACLE_FILTER_ARGS = {	"TABLESPACE_NAME", "TABLESPACE_TYPE",
														"SCHEDULEDJOBS_NAME", "SCHEDULEDJOBS_CURRENTSTATE",    											
														"USERS_NAME"
														};
	            

    /**
     * Get Connection 
     * @param p
     * @return Properties:connection
     */
    
    public Properties getOracleDBConnection(Properties p) {
        // Reports the outcome in a Properties result. "authentication" is "passed" or "failed" and
        // "error" carries a user-facing message; "availability", "isCDB", "connectionTime",
        // "pdbResID" or "pdbAsOracleResID" are added depending on the path taken. The open
        // Connection is returned under the "Connection" key only when p has a non-empty
        // resourceid, and the caller then owns it and must close it. Without a resourceid the
        // connection is closed before returning, so such calls only test the credentials.
        Properties toreturn = new Properties();
        String host        = p.getProperty("host");
        String port        = p.getProperty("port");
        try {
			// Only checks that the driver class can be loaded. If it is missing, the method
			// returns at once with authentication failed and a help message, before any connection
			// attempt.
			Driver driver = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		} catch (Exception e) {
			AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+p.getProperty("resourceid")+ ", Authentication failed in " + host + " and port :" + port + " as Oracle Driver is not in the classpath of Applications Manager Server.", e);
		    toreturn.setProperty("authentication", "failed");
		    toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.oracle.nodriver.text", new String[] { DBUtil.getHelpLink() }));
			return toreturn;
		}
        String user        = p.getProperty("username");
        String pass        = p.getProperty("password");
        String instance    = p.getProperty("instance");
        // Any case of "true" enables SSL, which switches every URL form, including the RAC
        // descriptor, to the TCPS protocol.
        boolean isSSLEnabled = "true".equalsIgnoreCase(p.getProperty("SSLEnabled"));
        String protocol=isSSLEnabled?tcpsProtocol:tcpProtocol;
        Connection con = null;
        DBSocketConnection dbCon = new DBSocketConnection();
        String error = null;
        String exception = null;
        // Three URL forms for the same target, indexed 0 to 2. The index that applied is stored
        // per resource, so the next call starts with that form.
        String urlList[] = new String[3];
        // Stays "0" on success. On failure it is replaced by the "availability" value
        // checkConnectionError chose, and the RAC mismatch path below sets it to "1".
        String availability = "0";
        long starttime = System.currentTimeMillis();
        long connectiontime=0;
    	Map<String, String> errorInfo = new HashMap<String, String>();
        // An empty resourceid means no monitored resource: no URL index is read or stored, and the
        // connection is closed before returning.
        String resourceid = p.getProperty("resourceid", "");
        String url = null;
        int posOfURL = 0;
        Properties dbConProp = new Properties();
        boolean doConnRetry = false;
        // A RAC target reached through QueryMonitor is handled like a montype of ORACLE-RAC: it
        // uses the load-balancing descriptor and never cycles URL forms.
        boolean isQMOracleRAC = "QueryMonitor".equals(p.getProperty("Call")) && "Oracle-RAC".equals(p.getProperty("QMdbType"));
        // Service-name descriptor with LOAD_BALANCE=yes, used instead of urlList for RAC targets.
        String dbserverdburl ="jdbc:oracle:thin:@(DESCRIPTION =(ADDRESS_LIST =(ADDRESS = (PROTOCOL = "+ protocol+ ")(HOST = " + host + ")(PORT = " + port + "))(LOAD_BALANCE = yes))(CONNECT_DATA =(SERVICE_NAME = " + instance + ")))";
        // When RESOURCETYPE is OraclePDB the next check overwrites this, so callFrom ends as
        // OraclePDB even for QueryMonitor calls.
        if("QueryMonitor".equals(p.getProperty("Call"))){
        	dbConProp.put("callFrom", "QueryMonitor");
        }
        if("OraclePDB".equals(p.getProperty("RESOURCETYPE"))) {
        	dbConProp.put("callFrom", "OraclePDB");
        }

        //This check is need because in some cases resourceid is just an empty string. We need not update table with empty resourceid.
        if(!"".equals(resourceid)) {
        	dbConProp.put("resID", resourceid);
        }
        dbConProp.put("userName", user);
        // p must carry a password, because a null one throws here, outside the try block. The
        // literal string "NULL" is sent as an empty password.
        if(pass.equals("NULL")){
        dbConProp.put("passWord", "");
        } else {
            dbConProp.put("passWord", pass);
        }
        // A supplied non-empty value must be an integer, or NumberFormatException escapes the
        // method. Without one, the timeout is twenty times Constants.socketTimeOut.
        int oracleSocketTimeout = (p.getProperty("oracleSocketTimeout") != null && !"".equals(p.getProperty("oracleSocketTimeout")))?(Integer.parseInt(p.getProperty("oracleSocketTimeout"))):(5 * (4 * Constants.socketTimeOut));
    	dbConProp.setProperty("oracleSocketTimeout", String.valueOf(oracleSocketTimeout));
        dbConProp.setProperty("oracleSocketTimeout", String.valueOf(oracleSocketTimeout));
        dbConProp.setProperty("driverName", "oracle.jdbc.driver.OracleDriver");
        try {
                // Index 0 is the host:port:instance shorthand, which takes instance as a SID.
                urlList[0]= "jdbc:oracle:thin:@" + host + ":" + port + ":" + instance;
                // With SSL, index 0 is replaced by a TCPS descriptor that takes instance as a
                // service name. The store paths, types and passwords are added to dbConProp so
                // they go with the connection request.
                if(isSSLEnabled){
                	urlList[0] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+instance+")))";
                	dbConProp.setProperty("javax.net.ssl.keyStoreType",FIPSUtil.getKeyStoreType());
                	dbConProp.setProperty("javax.net.ssl.keyStore",oracleStorePath);
                	dbConProp.setProperty("javax.net.ssl.keyStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
                	dbConProp.setProperty("javax.net.ssl.trustStoreType",FIPSUtil.getKeyStoreType());
                	dbConProp.setProperty("javax.net.ssl.trustStore",oracleStorePath);
                	dbConProp.setProperty("javax.net.ssl.trustStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
                }
                // Index 1 takes instance as a SID inside a full descriptor. Index 2 takes it as a
                // service name and adds (UR=A).
                urlList[1] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST=" + host + ")(PORT=" + port + ")))(CONNECT_DATA=(SID=" + instance + ")(SERVER=DEDICATED)))";
                urlList[2] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+instance+")(UR=A)))";


                url = urlList[0];

                // A stored index from an earlier call replaces the default. The stored value must
                // parse to 0, 1 or 2, because it indexes urlList directly.
                if (!"".equals(resourceid)) {
                	String dbConnectionType  = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
					if (!"".equals(dbConnectionType)) {
                        posOfURL = Integer.parseInt(dbConnectionType);
                        url = urlList[posOfURL];
                    }
                }
				// RAC targets always use the load-balancing descriptor, whatever index was stored.
				// posOfURL keeps the stored value, so the same index is written back.
				if("ORACLE-RAC".equals(p.getProperty("montype")) || isQMOracleRAC) {
                	url = dbserverdburl;
                }
                try {
                	dbConProp.setProperty("url", url);
                	// First attempt. On failure, checkConnectionError fills errorInfo and returns
                	// true only for errors where another URL form might help, such as network,
                	// listener or unclassified errors.
                	con = dbCon.connectWithException(dbConProp);
                	connectiontime = System.currentTimeMillis() - starttime;
                } catch (Exception exp) {
                	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid + " and for URL: "+url+" due to this Error: "+exp.getMessage(), exp);
            		doConnRetry = checkConnectionError(exp,errorInfo,isSSLEnabled);
                }

                // Second attempt, with the next URL form. posOfURL wraps around: a stored 2 is
                // followed by 0 and then 1, and a stored 0 by 1 and then 2. That gives at most
                // three attempts, covering every form. RAC targets retry the same descriptor.
                if (doConnRetry) {
                	Map<String, String> errorInfo2 = new HashMap<String, String>();
                	try {
                		doConnRetry = false;
                		if (!isQMOracleRAC && !"ORACLE-RAC".equals(p.getProperty("montype"))) {
                			posOfURL = posOfURL < 2 ? ++posOfURL : 0;
                            url = urlList[posOfURL];
                            dbConProp.setProperty("url", url);
                        }
                		con = dbCon.connectWithException(dbConProp);
                		// A success on a retry discards the first failure, so an empty errorInfo
                		// still marks success below.
                		errorInfo.clear();
                		connectiontime = System.currentTimeMillis() - starttime;
                	} catch (Exception exp) {
                		AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid + " and for URL: "+url+" due to this Error: "+exp.getMessage(), exp);
                		doConnRetry = checkConnectionError(exp,errorInfo2,isSSLEnabled);
                		// A failure that is not worth retrying ends the sequence: its index is
                		// stored and its messages are merged into errorInfo. A retryable failure
                		// here leaves errorInfo holding the first attempt's messages and leads to
                		// the third attempt.
                		if (!doConnRetry) {
                			insertOrUpdateUrlCache(resourceid, posOfURL);
                			errorInfo.putAll(errorInfo2);
                		}
                	}
                }
                // Last attempt, reached only when the second also failed with a retryable error.
                // If this one fails retryably too, no index is stored and the first attempt's
                // messages are reported.
                if (doConnRetry) {
                	Map<String, String> errorInfo3 = new HashMap<String, String>();
                    try {
                    	doConnRetry = false;
                    	if (!isQMOracleRAC && !"ORACLE-RAC".equals(p.getProperty("montype"))) {
                    		posOfURL = posOfURL < 2 ? ++posOfURL : 0;
                            url = urlList[posOfURL];
                            dbConProp.setProperty("url", url);
                        }
                       	con = dbCon.connectWithException(dbConProp);
                    	errorInfo.clear();
                    	connectiontime = System.currentTimeMillis() - starttime;
                    } catch (Exception exp) {
                    	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Connection failed for resourceid:"+resourceid + " and for URL: "+url+" due to this Error: "+exp.getMessage(), exp);
                		doConnRetry = checkConnectionError(exp,errorInfo3,isSSLEnabled);
                		if (!doConnRetry) {
                			insertOrUpdateUrlCache(resourceid, posOfURL);
                			errorInfo.putAll(errorInfo3);
                		}
                    }
                }

            // errorInfo is empty only when some attempt succeeded, because checkConnectionError
            // always adds entries for a failure.
            if(errorInfo.isEmpty()) {
                try {
                	// Version details are read only for this log line. A failure reading the
                	// metadata is logged and does not change the passed result.
                	AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Connection succeeded for oracle version - "+con.getMetaData().getDatabaseProductVersion()+" (by using a JDBC driver of version - "+con.getMetaData().getDriverVersion()+") running in "+host+" at port: "+port+" while using the instance name: "+instance+" for user name: "+user);
                } catch (Exception e) {
                	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Connection succeeded for "+host+" at port: "+port+" while using the instance name: "+instance+" for user name: "+user, e);
                }
                toreturn.setProperty("authentication", "passed");
                toreturn.setProperty("error", "Authentication Details are correct");
                // Stores the index of the form that worked so later calls start with it. Nothing
                // is written when the stored value already matches.
                insertOrUpdateUrlCache(resourceid, posOfURL);
                toreturn.setProperty("connectionTime", ""+connectiontime);
            } else {
            	// The driver message is HTML-encoded because it goes into error text whose parts
            	// are joined with <br> tags.
            	exception = AMSecurityUtil.encodeHTML(errorInfo.get("dbError"));
                error = errorInfo.get("customError");
            	availability = errorInfo.get("availability");
                toreturn.setProperty("authentication","failed");
                toreturn.setProperty("error", error + "<br>" + FormatUtil.getString("Error Message") + ":<br>" + exception);
                toreturn.setProperty("exception", exception);
                AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " + resourceid + ", Connection failed for " + host + " at port: "+ port+ " while using the instance name: " + instance + " for user: " + user + " due to this Error: "+ error);
                if(resourceid != null && !"".equals(resourceid)) {
                	// A failed connection to a monitored resource calls this with forceUpdate. If
                	// this resource holds the shared data of its RAC cluster, the role moves to
                	// another instance of the cluster.
                	checkAndUpdateCommonDataContainerResID(Integer.parseInt(resourceid), true, false);
                }
            }
            
        } catch (Exception exp) {
            AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to make connection for " + host + " at port: " + port+ " while using the instance name: " + instance + " for user name: " + user, exp);
        } finally {
        	// The "isCDB" value from p is passed back unless the check below turns "no" into
        	// "yes". It is an empty string when p has no such key.
        	String isCDB = p.containsKey("isCDB")?p.getProperty("isCDB"):"";
        	Statement stmt = null;
			ResultSet rs = null;
			if (con != null) {
            try {
				// Only a database of major version 12 or later that was reported as not a
				// container is checked again. A CON_ID of 1 makes the decode return CDB, and isCDB
				// becomes "yes".
				if("no".equalsIgnoreCase(isCDB) && con != null && con.getMetaData().getDatabaseMajorVersion() >= 12){
					try{
						stmt = con.createStatement();
						rs = stmt.executeQuery("select decode(sys_context('USERENV','CON_ID'),1,'CDB','PDB') TYPE from DUAL");
						if (rs.next()) {
							if("CDB".equalsIgnoreCase(rs.getString("TYPE"))) {
								isCDB = "yes";
							}
						}
					} catch(Exception ee){
						AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port+ " while using the instance name: " + instance + " for user name: " + user, ee);
					} finally {
						if(rs != null) {
							try {
								rs.close();
							} catch(Exception ee){
								AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port+ " while using the instance name: " + instance + " for user name: " + user, ee);
							}
						}
						if(stmt != null) {
							try {
								stmt.close();
							} catch(Exception ee){
								AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port+ " while using the instance name: " + instance + " for user name: " + user, ee);
							}
						}
					}
				}
			} catch (Exception ex) {
				AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port+ " while using the instance name: " + instance + " for user name: " + user, ex);
			}
            // Two branches. When neither RESOURCETYPE nor montype is ORACLE-DB-server, only the
            // RAC check can apply. For ORACLE-DB-server targets, the pluggable database lookup
            // runs instead.
            if (!"ORACLE-DB-server".equals(p.getProperty("RESOURCETYPE")) && !"ORACLE-DB-server".equals(p.getProperty("montype"))){
            	if ("ORACLE-RAC".equals(p.getProperty("RESOURCETYPE")) || "ORACLE-RAC".equals(p.getProperty("montype")) || isQMOracleRAC) {
            		// An empty resourceid is passed as 0. The id only appears in the log messages
            		// of checkIfRACInstanceType.
            		boolean isRACDatabase = checkIfRACInstanceType(con, ("".equals(resourceid)?0:Long.parseLong(resourceid)));
            		// A target declared as RAC whose database does not report cluster_database as
            		// true is rejected. The result is rebuilt from scratch, dropping earlier keys
            		// such as connectionTime, and the connection is closed.
            		if (!isRACDatabase) {
            			toreturn = new Properties();
            			availability = "1";
            		    toreturn.setProperty("isCDB", "no");
            			toreturn.setProperty("authentication", "failed");
            			toreturn.setProperty("error", FormatUtil.getString("am.webclient.oracle.rac.monitor.discovery.error"));
            			AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] resourceid : " + resourceid + ", Closing the connection for " + host + " at port: "+ port+ " while using the instance name: " + instance + " for user: " + user + " due to this Error: Given instanc is not a RAC database.");
            			try {
            	            if (con != null) {
            	                con.close();
            	            }
            	        }
            	        catch (Exception e) {
            	        	con = null;
            	        }
            		}
            	}
            	

            }else{
            	try{
            		// Base ids are parsed from DBUtil lookups. A failure anywhere in this branch
            		// is logged and leaves pdbResID and pdbAsOracleResID unset.
            		int oraclePDBBaseID = Integer.parseInt(DBUtil.getBaseId("OraclePDB"));
                	int oracleBaseID = Integer.parseInt(DBUtil.getBaseId("ORACLE-DB-server"));
                	String pdbServiceName = null;
                	String pdbName = null;
                	// Find the PDB services, from the cache or from the database
                    PreparedStatement pdbStmt = null;
                    ResultSet pdbRS = null;
                    try {
                    	ArrayList<String> pdbServices = new ArrayList<>();
						// With a cached entry for this resource, the services come from the map
						// that setResourceIDVsServices built, looked up with instance as the PDB
						// name. A miss yields null, which the check below skips. On this path
						// pdbName stays null.
						if(resourceid !=null && !"".equals(resourceid) && DBUtil.resourceIDVsServices.containsKey(Integer.parseInt(resourceid))) {
							HashMap<String,ArrayList> resourceIDVsServicesList = (HashMap) DBUtil.resourceIDVsServices.get(Integer.parseInt(resourceid));
							pdbServices = (ArrayList<String>)resourceIDVsServicesList.get(instance);
						}else {
							// Otherwise the services of the pluggable databases are read from the
							// monitored database. The row whose service matches instance, ignoring
							// case, supplies pdbServiceName and pdbName, and every service name is
							// collected.
							pdbStmt = con.prepareStatement("select p.name as pdbName, s.name as serviceName from v$services s join v$pdbs p on s.CON_ID=p.CON_ID left join v$active_services a on s.con_id=p.con_id and s.service_id=a.service_id where s.con_id>2 group by s.name,p.name");
							pdbRS = pdbStmt.executeQuery();
							while (pdbRS.next()) {
	                        	String serviceName = pdbRS.getString("serviceName");
	                        	if(instance.equalsIgnoreCase(serviceName)) {
									pdbServiceName =  serviceName;
	                            	pdbName = pdbRS.getString("pdbName");
	                        	}
	                        	pdbServices.add(serviceName);
	                        }
						}
                        // A null or empty service list skips the monitor lookup entirely.
                        if(pdbServices != null && !pdbServices.isEmpty()) {
                        	ListIterator it = pdbServices.listIterator();
                        	while (it.hasNext()) {
                        		String serviceName = (String)it.next();
                                // Each service is looked up as an existing ORACLE-DB-server
                                // monitor on the same host and port. Each match overwrites
                                // pdbAsOracleResID, so with several matches the last one wins.
                                long oracleMonitorResourceID = checkIfPDBAlreadyAdded(host, pdbName, serviceName, Integer.parseInt(port), oracleBaseID);
                                if (oracleMonitorResourceID != -1) {
                                    toreturn.put("pdbAsOracleResID", oracleMonitorResourceID);
                                }
                            }	
						}
                    } catch (Exception e) {
                    	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] Error while fetching pdb name. " + host+":"+instance , e);
                    	AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil getOracleDBConnection] Error while fetching pdb name. " + host + ":" + instance);
                    } finally {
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

                	// With a null instance name the lookup ignores the INSTANCE column and matches
                	// an OraclePDB monitor by name or host, plus host and port. -1 means none was
                	// found.
                	Long pdbResID = checkIfPDBAlreadyAdded(host, pdbName, null, Integer.parseInt(port), oraclePDBBaseID);
                	toreturn.put("pdbResID", pdbResID);
            	}catch(Exception e){
            		AMLog.logOracleMonitorError("", e);
            	}
            	
            }
            // With a resourceid the caller receives the open connection and must close it;
            // otherwise it is closed here.
            try {
            	if(resourceid != null && !"".equals(resourceid) && con != null){
            		toreturn.put("Connection", con);
            	} else {
            		if (con != null) {
                	    con.close();
            		}
            	}
            } catch (Exception e) {
            	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOracleDBConnection] resourceid : "+resourceid+", Error on trying to update isPDB property for " + host + " at port: " + port+ " while using the instance name: " + instance + " for user name: " + user, e);
                con = null;
            }
			}
        // This is inside the finally block, so it runs even when an exception was caught above,
        // and the result always has an isCDB entry.
        toreturn.put("isCDB", isCDB);
        }
        // Set on every path that reaches the end of the method; the early return for a missing
        // driver has no availability.
        toreturn.setProperty("availability", availability);
        return toreturn;
    }
    
    /**
     * Maps a connection failure to messages and a retry decision by searching its message text.
     * Branches are tested in order and the first match wins, so the specific Oracle codes must
     * stay ahead of the broad text tests. It always puts dbError, customError and availability
     * into errorInfo. It returns false for authentication, locked, expired, privilege, handshake
     * and certificate failures and true for the rest.
     */
    private boolean checkConnectionError(Exception exp,Map<String, String> errorInfo,boolean isSSLEnabled){
    	boolean doConnRetry = false;
    	// Newlines become spaces so phrases split across lines still match. A null message becomes
    	// an empty string, which falls through to the unknown-error branch.
    	String exceptionMsg = exp.getMessage() != null ? exp.getMessage().replaceAll("\\n", " "):"";
    	String exceptionStr = exp.toString();
		if (exceptionMsg.indexOf("ORA-28040: No matching authentication protocol") != -1) {
            errorInfo.put("dbError",exceptionMsg);
            errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.troubleShoot.upgradeDriver"));
            errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("7") != -1 && exceptionStr.indexOf("ArrayIndexOutOfBoundsException") != -1) {
            errorInfo.put("dbError",exceptionMsg);
            errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.replace.classes12.zip.file"));
            errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("ORA-01017") != -1 || exceptionMsg.indexOf("invalid arguments in call") != -1) {
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.authentication.text"));
            errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("ORA-28000") != -1 || exceptionMsg.indexOf("the account is locked") != -1) {
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.userLocked.error"));
            errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("ORA-28001") != -1 || exceptionMsg.indexOf("the password has expired") != -1) {
            errorInfo.put("dbError",exceptionMsg);
            errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.userExpired.error"));
            errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("invalid") != -1 && exceptionMsg.indexOf("denied") != -1) {
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.authentication.text"));
            errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("ORA-00942") != -1) {
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.noPrivileges.error"));
            errorInfo.put("availability","0");
        } else if ((isSSLEnabled && exceptionMsg.indexOf("Remote host closed connection during handshake") != -1) || exceptionMsg.indexOf("handshake_failure") != -1) {
            errorInfo.put("dbError",exceptionMsg);
            errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.handshakeFailed.error"));
            errorInfo.put("availability","0");
        } else if (isSSLEnabled && (exceptionMsg.indexOf("Got minus one from a read call") != -1)) {
            errorInfo.put("dbError",exceptionMsg);
            errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.sslConnection.error"));
            errorInfo.put("availability","0");
        } else if (isSSLEnabled && (exceptionMsg.indexOf("PKIX path building failed") != -1 || exceptionMsg.indexOf("unable to find valid certification path") != -1)) {
            errorInfo.put("dbError",exceptionMsg);
            errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.nocertificate.error"));
        	errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("Network") != -1 && exceptionMsg.indexOf("not") != -1?(exceptionMsg.indexOf("establish") != -1?(exceptionMsg.indexOf("connection") != -1):false):false) {
        	doConnRetry  = true;
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.network.error"));
        	errorInfo.put("availability","1");
        } else if (exceptionMsg.indexOf("ERR=12505") != -1 || exceptionMsg.indexOf("ORA-12505") != -1 || exceptionMsg.indexOf("Listener refused the connection") != -1) {
        	doConnRetry  = true;
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.error"));
        	errorInfo.put("availability","1");
        } else if (exceptionMsg.indexOf("12518") != -1) {
        	doConnRetry  = true;
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.instancenotrunning"));
        	errorInfo.put("availability","0");
        } else if (exceptionMsg.indexOf("String index out of range") != -1 && exceptionStr.indexOf("StringIndexOutOfBoundsException") != -1) {
        	doConnRetry  = true;
        	errorInfo.put("dbError",FormatUtil.getString("am.querymonitor.error.text"));
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.unknown.error"));
        	errorInfo.put("availability","1");
        } else {
        	doConnRetry  = true;
        	errorInfo.put("dbError",exceptionMsg);
        	errorInfo.put("customError",FormatUtil.getString("am.webclient.oracle.unknown.error"));
        	errorInfo.put("availability","1");
        }
		return doConnRetry;
    }

	/**
	 * Stores posOfURL for a resource only when nothing is stored yet or the stored value differs.
	 * For example, a stored "0" with posOfURL 2 writes "2", while a stored "2" writes nothing. An
	 * empty or null resourceid is ignored.
	 */
	private void insertOrUpdateUrlCache(String resourceid, int posOfURL) {
		if (resourceid != null && !"".equals(resourceid)) {
			String dbConnectionType  = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
			if ("".equals(dbConnectionType) || !(dbConnectionType.equals(String.valueOf(posOfURL)))) {
			    Map<Integer,String> confDetails = new HashMap<Integer,String>();
			    confDetails.put(dbConnType_AttId,String.valueOf(posOfURL));
			    DBUtil.insertConfigurationDetails(confDetails, Integer.parseInt(resourceid),System.currentTimeMillis(),false);
			}
		}
	}

    /**
     * Closes con if present. Any error is logged, never thrown.
     */
    public static void closeConnection(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("", e);
        }
    }
    
    /**
     * Closes the statement that produced rs, which under JDBC also closes rs itself.
     */
    public static void closeStatement(ResultSet rs) {
		try {
		  if (rs != null) {
		      rs.getStatement().close();
		  }
		} catch (Exception ex) {
		  AMLog.logOracleMonitorError("", ex);
		}
    }
    
    /**
     * A result set from a PreparedStatement is closed alone, leaving its statement open. Any other
     * statement is closed through closeStatement, together with its result set.
     */
    public static void closeResultSet(ResultSet rs){
    	try{
			if(rs  != null) {
			 if(rs.getStatement() instanceof PreparedStatement ) {
			 rs.close();
			 } else {
			 closeStatement(rs);
			 }
			}
			} catch (Exception e){
			AMLog.logOracleMonitorError("", e);
			}
 	}
 	
    /**
     * Looks up an existing monitor in the AM_ARGS table of resTypeId by host, port and name. It
     * returns the first RESOURCEID, or -1 when none is found, resTypeId is -1, or the query fails.
     * The managed object matches if its name equals pdbName or the host. Under SQL a null pdbName
     * equals nothing, so then only the host can match.
     */
    public static long checkIfPDBAlreadyAdded(String hostName, String pdbName, String instanceName, int modifiedPort, int resTypeId) {
        long resourceID = -1;
        PreparedStatement ps = null;
        ResultSet rs1 = null;
        try {
            if (resTypeId != -1) {
                // A non-null instanceName adds an INSTANCE filter; a null one leaves the instance
                // unchecked.
                if (instanceName != null) {
                    String query = "SELECT ARG.RESOURCEID FROM AM_ARGS_" + resTypeId + " ARG JOIN AM_ManagedObject MO ON ARG.RESOURCEID=MO.RESOURCEID AND (MO.RESOURCENAME=? OR MO.RESOURCENAME=ARG.HOST) AND ARG.INSTANCE=? AND ARG.HOST=? AND ARG.PORT=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, pdbName);
                    ps.setString(2, instanceName);
                    ps.setString(3, hostName);
                    // The port is bound as a string.
                    ps.setString(4, String.valueOf(modifiedPort));
                } else {
                    String query = "SELECT ARG.RESOURCEID FROM AM_ARGS_" + resTypeId + " ARG JOIN AM_ManagedObject MO ON ARG.RESOURCEID=MO.RESOURCEID AND (MO.RESOURCENAME=? OR MO.RESOURCENAME=ARG.HOST) AND ARG.HOST=? AND ARG.PORT=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, pdbName);
                    ps.setString(2, hostName);
                    ps.setString(3, String.valueOf(modifiedPort));

                }
                rs1 = ps.executeQuery();
                if (rs1.next()) {
                    resourceID = rs1.getLong("RESOURCEID");
                }
            } else {
                AMLog.logOracleMonitorInfo("[OracleDBConnectionUtil checkIfPDBAlreadyAdded] resTypeId : " + resTypeId + ", Error while checking if the Oracle PDB instance is already available. hostName : " + hostName + ", instanceName : " + instanceName + ", port : " + modifiedPort + " Message => " + "resTypeId is not available");
            }
        } catch (Exception ex) {
        	AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfPDBAlreadyAdded] resTypeId : "+resTypeId + ", Error while checking if the Oracle PDB instance is already available. hostName : " + hostName + ", instanceName : " + instanceName + ", port : " + modifiedPort + " Message => " + ex.getMessage(), ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
        }
        return resourceID;
    }

    
    /**
     * Get the list of PDBs of the container database given by the connection properties,
     * leaving out the PDB names in excludePDBList.
     * 
     * @param resourceID
     * @param excludePDBList
     * @param props
     * @return
     */
    public List getOraclePDBList(long resourceID, ArrayList excludePDBList, Properties props) {
    	 // Returns an empty list unless props has a non-empty resourceid, because only then does
    	 // getOracleDBConnection hand back the connection. The connection is always closed here
    	 // once obtained.
    	 List pdbList = new ArrayList();

         Connection connection = null;
         Statement stmt = null;
         ResultSet rsMultitenant = null;
         String pdbInstanceName = null;
         int cdbInstancePort = -1;
         try {
             Properties dcProps = getOracleDBConnection(props);
             if (dcProps.get("Connection") != null) {
                 connection = (Connection) dcProps.get("Connection");
                 // A missing or non-numeric port or timeout throws here. The error is logged, an
                 // empty list is returned, and the finally block still closes the connection.
                 cdbInstancePort = Integer.parseInt(props.getProperty("port")); 
                 int cdbInstanceSocketTimeout = Integer.parseInt(props.getProperty("oracleSocketTimeout"));
                 int cdbInstanceQueryTimeout = Integer.parseInt(props.getProperty("oracleQueryTimeout"));
                 stmt = connection.createStatement();
                 // Picks one service per pluggable database: ROW_NUMBER over each con_id, ordered
                 // by creation date, keeps the earliest active service.
                 rsMultitenant = stmt.executeQuery("SELECT pdbName, instanceName "
                         + "FROM (SELECT p.NAME AS pdbName, s.name as instanceName, s.creation_date AS earliest_creation_time, ROW_NUMBER() OVER (PARTITION BY p.con_id ORDER BY s.creation_date ASC) AS rn "
                         + "FROM v$active_services s " + "JOIN v$pdbs p ON s.CON_ID = p.CON_ID WHERE s.con_id > 2) WHERE rn = 1");
                 while (rsMultitenant.next()) {
                     String pdbName = rsMultitenant.getString("pdbName");
                     pdbInstanceName = rsMultitenant.getString("instanceName");
                     // Excluded PDBs are matched by exact name.
                     if(excludePDBList != null && excludePDBList.contains(pdbName)) {
                    	 continue;
                     }
                     // Each entry carries the PDB name and its chosen service, plus the container
                     // database's port and timeouts, so a PDB is reached on the same port.
                     Hashtable pdbMap = new Hashtable();
                     pdbMap.put("PDBName", pdbName);
                     pdbMap.put("InstanceName", pdbInstanceName);
                     pdbMap.put("Port", cdbInstancePort);
                     pdbMap.put("oracleSocketTimeout", cdbInstanceSocketTimeout);
                     pdbMap.put("oracleQueryTimeout", cdbInstanceQueryTimeout);
                     pdbList.add(pdbMap);
                 }
             }
         } catch (Exception e) {
         	AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID + ", hostName : "+props.getProperty("host")+", pdbInstanceName : " + pdbInstanceName + ", port : " + cdbInstancePort + " Message => " + e.getMessage(), e);
         } finally {
             if (rsMultitenant != null) {
                 try {
                     rsMultitenant.close();
                 } catch (Exception e) {
                	 AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID , e);
                 }
             }
             if (stmt != null) {
                 try {
                     stmt.close();
                 } catch (Exception e) {
                	 AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID , e);
                 }
             }
             if (connection != null) {
                 try {
                     connection.close();
                 } catch (Exception e) {
                	 AMLog.logOracleMonitorError("[OracleDBConnectionUtil getOraclePDBList] Error while getting PDBs List. resourceID : "+resourceID , e);
                 }
             }
         }
         return pdbList;
    }
    
    /**
     * Returns the resource id of the RAC instance that holds the cluster's shared child rows,
     * changing the holder when needed. It returns -1 when resourceid has no ORACLE-RAC parent, and
     * null when the stored value cannot be read or an update fails. With forceUpdate and
     * resourceid as holder, the role is handed to another instance. In every other case resourceid
     * claims it when nobody holds it, or when the holder is unmanaged, unavailable or
     * isUnderMaintenance is set.
     */
    public Integer checkAndUpdateCommonDataContainerResID(int resourceid, boolean forceUpdate, boolean isUnderMaintenance) {
		Integer commonDataContainerResID = -1;
		// An empty string means resourceid is not under a RAC monitor, and -1 is returned
		// unchanged.
		String oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
		int baseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
		StringBuffer updateResourceNameQuery = new StringBuffer();
		Statement batchStmt = null;

		if (!"".equalsIgnoreCase(oracleRACResID)) {
			commonDataContainerResID = getCommonDataContainerResID(oracleRACResID, baseid);
			// null means the stored value could not be read or the RAC row is missing.
			if (commonDataContainerResID == null) {
				return null;
			}

			// Hand-off path: the current holder is giving up the role. The first other instance of
			// the cluster, in list order, that is managed and available takes over.
			if (forceUpdate && resourceid == commonDataContainerResID) {
				try {
					// the current container monitor is being replaced: move the common data to another
					// managed and available instance of the same RAC, if there is one.
					Vector<String> oracleRACInstList = new Vector<String>(DBUtil.getChildMonitorsMatchingType(oracleRACResID, "ORACLE-DB-server"));
					if (oracleRACInstList.size() > 1) {
						// remove the current resource id
						oracleRACInstList.remove(String.valueOf(resourceid));
						for (String i : oracleRACInstList) {
							boolean unmanagedMonitor = DBUtil.isUnManaged(i);// checking if the monitor is unmanaged
							boolean unavailableMonitor = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(i)) == null;// checking if its available
							if(!unmanagedMonitor && !unavailableMonitor) {
								AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "+commonDataContainerResID+", current commonDataContainerResID : "+Integer.parseInt(i)+", forceUpdate : "+forceUpdate);
								commonDataContainerResID = Integer.parseInt(i);
								try {
									batchStmt = AMConnectionPool.getConnection().createStatement();
									// Renames the shared child rows from the old holder's suffix
									// to the new one; for example, a name ending in _101 becomes
									// _205 when 101 hands over to 205. The same batch then points
									// AM_ARGS at the new holder.
									updateResourceNameQuery.append("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'_");
									updateResourceNameQuery.append(resourceid).append("','_").append(commonDataContainerResID).append("'),DESCRIPTION=REPLACE(DESCRIPTION,'_").append(resourceid);
									updateResourceNameQuery.append("','_").append(commonDataContainerResID).append("') where RESOURCENAME like '%_");
									updateResourceNameQuery.append(resourceid).append("' and TYPE in ('ORACLE-DB-server_TableSpace_ROW','ORACLE-DB-server_DataFiles_ROW','ORACLE-DB-server_OracleSegments_ROW','ORACLE-DB-server_RollBack_ROW','ORACLE-DB-server_OracleBlockCorruption_ROW','ORACLE-DB-server_OracleUsers_ROW','ORACLE-DB-server_OracleDiskGroups_ROW','ORACLE-DB-server_OracleArchiveDestDetails_ROW','ORACLE-DB-server_OracleDBLinks_ROW','ORACLE-DB-server_OracleFRAUsage_ROW','ORACLE-DB-server_OracleScheduledJobs_ROW','ORACLE-DB-server_OracleBackupJobsStats_ROW')");
									batchStmt.addBatch(updateResourceNameQuery.toString());
									batchStmt.addBatch("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + commonDataContainerResID + "' where RESOURCEID=" + oracleRACResID);
									batchStmt.executeBatch();
								} finally {
									AMConnectionPool.closeStatement(batchStmt);
								}
								// Only the first suitable instance is used. If none qualifies,
								// nothing is written and the old id is returned.
								break;
							}
						}
					} else {
						// With one instance or none in the cluster, the holder is reset to -1,
						// which the claim path below treats as unset.
						AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = "+commonDataContainerResID+", current commonDataContainerResID : "+(-1)+", forceUpdate : "+forceUpdate);
						commonDataContainerResID = -1;
						AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + commonDataContainerResID + "' where RESOURCEID=" + oracleRACResID);
					}
				} catch (Exception e) {
					AMLog.logOracleMonitorError("", e);
					return null;
				}
			} else {
				try {
					// A negative stored value means no instance holds the role yet.
					if (commonDataContainerResID < 0) {
						// First data collection - the conditional UPDATE only claims the container ID
						// if it is still unset; otherwise the stored value is read again.
						int rowsUpdated = AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + resourceid + "' where RESOURCEID=" + oracleRACResID + " AND " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='-1'");
						// Each update requires the stored value to still be -1, so only one of
						// several concurrent callers can see a positive count.
						if (rowsUpdated > 0) {
							AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = " + commonDataContainerResID + ", current commonContainerResID = " + resourceid + ", oracleRACResID = " + oracleRACResID + ", This is when first time data collection of Oracle RAC");
							commonDataContainerResID = resourceid;
						} else {
							// The container ID was set by someone else after it was read; read it again.
							AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> first-time setup race lost for resourceid = " + resourceid + ", re-reading actual commonDataContainerResID from DB");
							commonDataContainerResID = getCommonDataContainerResID(oracleRACResID, baseid);
							if (commonDataContainerResID == null) {
								return null;
							}
						}
					} else if (commonDataContainerResID != resourceid) {
						boolean unmanagedMonitor = DBUtil.isUnManaged(String.valueOf(commonDataContainerResID));// checking if the monitor is unmanaged
						boolean unavailableMonitor = DBUtil.getMonitorTypeforResourceID(commonDataContainerResID) == null;// checking if its available
						if (unmanagedMonitor || unavailableMonitor || isUnderMaintenance) {
							// Only update if the container ID has not been changed since it was read.
							int containerRowsUpdated = AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + resourceid + "' where RESOURCEID=" + oracleRACResID + " AND " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + commonDataContainerResID + "'");
							if (containerRowsUpdated > 0) {
								try {
									// The renaming runs only after the holder update succeeded.
									// Here the suffix moves from the old holder to resourceid, the
									// opposite direction of the hand-off path.
									batchStmt = AMConnectionPool.getConnection().createStatement();
									updateResourceNameQuery.append("update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'_");
									updateResourceNameQuery.append(commonDataContainerResID).append("','_").append(resourceid).append("'),DESCRIPTION=REPLACE(DESCRIPTION,'_").append(commonDataContainerResID);
									updateResourceNameQuery.append("','_").append(resourceid).append("') where RESOURCENAME like '%_");
									updateResourceNameQuery.append(commonDataContainerResID).append("' and TYPE in ('ORACLE-DB-server_TableSpace_ROW','ORACLE-DB-server_DataFiles_ROW','ORACLE-DB-server_OracleSegments_ROW','ORACLE-DB-server_RollBack_ROW','ORACLE-DB-server_OracleBlockCorruption_ROW','ORACLE-DB-server_OracleUsers_ROW','ORACLE-DB-server_OracleDiskGroups_ROW','ORACLE-DB-server_OracleArchiveDestDetails_ROW','ORACLE-DB-server_OracleDBLinks_ROW','ORACLE-DB-server_OracleFRAUsage_ROW','ORACLE-DB-server_OracleScheduledJobs_ROW','ORACLE-DB-server_OracleBackupJobsStats_ROW')");
									batchStmt.addBatch(updateResourceNameQuery.toString());
									batchStmt.executeBatch();
									AMLog.audit("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> previous commonDataContainerResID = " + commonDataContainerResID + ", current commonContainerResID = " + resourceid + ", oracleRACResID = " + oracleRACResID + ", unmanagedMonitor = " + unmanagedMonitor + ", unavailableMonitor = " + unavailableMonitor + ", isUnderMaintenance = " + isUnderMaintenance);
									// Assigned only after the batch succeeded, so the revert below
									// still sees the old holder's id.
									commonDataContainerResID = resourceid;
								} catch (Exception batchEx) {
									// Batch failed after AM_ARGS was updated; revert AM_ARGS to the previous container ID
									AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Batch failed for resourceid=" + resourceid + ", reverting AM_ARGS commonDataContainerResID back to " + commonDataContainerResID, batchEx);
									// The revert applies only if the row still names resourceid.
									// The rethrown exception reaches the outer handler, which
									// returns null.
									AMConnectionPool.executeUpdateStmt("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + commonDataContainerResID + "' where RESOURCEID=" + oracleRACResID + " AND " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + "='" + resourceid + "'");
									throw batchEx;
								} finally {
									AMConnectionPool.closeStatement(batchStmt);
								}
							} else {
								// The container ID was changed by someone else after it was read; read it again.
								AMLog.logOracleMonitorDebug("[OracleDBConnectionUtil checkAndUpdateCommonDataContainerResID] Oracle RAC -> container reassignment race lost for resourceid = " + resourceid + " (isUnderMaintenance=" + isUnderMaintenance + "), re-reading actual commonDataContainerResID from DB");
								commonDataContainerResID = getCommonDataContainerResID(oracleRACResID, baseid);
								if (commonDataContainerResID == null) {
									return null;
								}
							}
						}
					}
				} catch (Exception e) {
					AMLog.logOracleMonitorError("", e);
					return null;
				}
				// Reached on every claim-path outcome that did not return null.
				AMLog.logOracleMonitorDebug("[OracleDataCollectionUtil checkAndUpdateCommonDataContainerResID] commonDataContainerResID : " + commonDataContainerResID + ", Current resourceid : " + resourceid + ", forceUpdate : " + forceUpdate);
			}
		}
		return commonDataContainerResID;
	}

	/**
	 * Reads the holder id stored on the RAC monitor's AM_ARGS row. It returns null when there is
	 * no row or the query fails; getInt gives 0 for a SQL NULL column.
	 */
	public static Integer getCommonDataContainerResID(String oracleRACResID, int baseid) {
		ResultSet rs = null;
		Integer commonDataContainerResID = null;
		try {
			String sql = "SELECT " + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + " as commonDataContainerResID FROM AM_ARGS_" + baseid + " WHERE RESOURCEID=" + oracleRACResID;
			rs = AMConnectionPool.executeQueryStmt(sql);
			if (rs.next()) {
				commonDataContainerResID = rs.getInt("commonDataContainerResID");
			}
		} catch (Exception e) {
			AMLog.logOracleMonitorError("", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return commonDataContainerResID;
	}

	/**
	 * Returns true only when the connected database's cluster_database parameter reads true or
	 * yes, in any case. Any query failure yields false, and resourceid only appears in log
	 * messages.
	 */
	public boolean checkIfRACInstanceType(Connection con, long resourceid) {
		Statement stmt = null;
		ResultSet rs = null;
		boolean isRACDatabase = false;
		try {
            stmt = con.createStatement(); 
            // gv$parameter can return a row per instance; only the first row is read.
            rs = stmt.executeQuery("select value from gv$parameter where name='cluster_database'");
            if (rs.next()) {
            	if("true".equals(rs.getString("value").toLowerCase()) || "yes".equals(rs.getString("value").toLowerCase())) {
            		isRACDatabase = true;
            	}
            }
		}catch (Exception e) {
			AMLog.logOracleMonitorError("", e);
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ee) {
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : "+resourceid+", Error while trying to check RAC instance", ee);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ee) {
					AMLog.logOracleMonitorError("[OracleDBConnectionUtil checkIfRACInstanceType] resourceid : "+resourceid+", Error on trying to check RAC instance", ee);
				}
			}
		}
		return isRACDatabase;
	}
	/**
	 * Returns the ids of resourceId's child monitors whose type is one of the shared component row
	 * types of a RAC instance. When exceptCommonContainerMonitor is set, children listed in
	 * commonChildIDsForCommonContainerMonitor are left out. Errors are logged, and the ids
	 * collected so far are returned.
	 */
	public static List<Long> getCommonChildResourceIDsForOracleMonitor(long resourceId, boolean exceptCommonContainerMonitor, long commonDataContainerResID, List<Long> commonChildIDsForCommonContainerMonitor){
		List<Long> commonChildResIdsForCommonContainerMonitors = new ArrayList();
		List commonResourceTableList = DBServersCommonUtil.commonComponentsListRACInstance;
		List<String> childMOTypeList = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			String moTypeName = "";
			String commonContainerMonitorChildIDs = null;
			if(commonChildIDsForCommonContainerMonitor != null && !commonChildIDsForCommonContainerMonitor.isEmpty()) {
				// List.toString gives "[11, 12]", and stripping the brackets leaves "11, 12" for
				// the NOT IN clause.
				commonContainerMonitorChildIDs = commonChildIDsForCommonContainerMonitor.toString().substring(1, commonChildIDsForCommonContainerMonitor.toString().length() - 1);
			}
			for(int i=0;i<commonResourceTableList.size();i++){
				// Each component name maps to a row type; for example, TableSpace becomes
				// ORACLE-DB-server_TableSpace_ROW.
				moTypeName = "ORACLE-DB-server_"+commonResourceTableList.get(i)+"_ROW";
				childMOTypeList.add(moTypeName);
			}
			StringBuffer query = new StringBuffer();
            query.append("SELECT mo.RESOURCEID FROM");
            query.append(" AM_PARENTCHILDMAPPER pcm");
            query.append(" INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = pcm.CHILDID AND pcm.PARENTID = ");
            query.append(resourceId);
            if (exceptCommonContainerMonitor && commonContainerMonitorChildIDs != null) {
				query.append(" AND pcm.CHILDID NOT IN ( ").append(commonContainerMonitorChildIDs).append(" )");
			}
            query.append(" AND TYPE ");
            // One placeholder per type name, filled in the same order below.
            query.append(DBQueryUtil.getInPreparedStmt(childMOTypeList.size()));
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for (int i =1 ; i <= childMOTypeList.size(); i++) {
				ps.setString(i, childMOTypeList.get(i-1));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				commonChildResIdsForCommonContainerMonitors.add(rs.getLong("RESOURCEID"));
			}
		}catch(Exception e){
			AMLog.logOracleMonitorError("", e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return commonChildResIdsForCommonContainerMonitors;
	}
	/**
	 * Walks the given ids that are ORACLE-DB-server monitors, oldest creation time first, and
	 * returns the first one for which checkIfRACInstanceType is true, or 0. That check queries
	 * con, not the id, so the answer is the same for every row: the oldest id when con's database
	 * is clustered, otherwise 0.
	 */
	public long getOldestRACTypeOracleResID(Connection con, List<Long> existingResIDs) {
		long oldestOracleMonitor = 0;
		ResultSet rs = null;
		try {
			// An empty list gives "[]" and then an empty string, which skips the query so 0 is
			// returned.
			String existingIDs = existingResIDs.toString().substring(1, existingResIDs.toString().length() - 1);
			if (!existingIDs.isEmpty()) {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'ORACLE-DB-server' AND RESOURCEID IN (" + existingIDs + ") ORDER BY CREATIONTIME ASC";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					oldestOracleMonitor = rs.getLong("RESOURCEID");
					boolean isRACInstance = checkIfRACInstanceType(con, oldestOracleMonitor);
					if (isRACInstance) {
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
		// Also reached after an error, which is logged.
		return 0L; // Return 0 if no RAC type Oracle monitor is found
	}

	/**
	 * Returns the ids of every ORACLE-DB-server monitor directly under the RAC monitor racResID,
	 * in no stated order. An error yields the ids read so far.
	 */
	public static List<Long> getExistingOracleResIds(long racResID) {
		List<Long> existingResIds = new ArrayList<Long>();
		ResultSet rs = null;
	    try {
	        String query = "SELECT mo.RESOURCEID FROM AM_ManagedObject mo, AM_PARENTCHILDMAPPER apc WHERE mo.TYPE = 'ORACLE-DB-server' AND mo.RESOURCEID = apc.CHILDID AND apc.PARENTID = " + racResID;	
	        rs = AMConnectionPool.executeQueryStmt(query);
	        while (rs.next()) {	
	            existingResIds.add(rs.getLong("RESOURCEID"));
	        }
	    } catch(Exception e) {
	     AMLog.logOracleMonitorError("", e);
	    } finally {
	        AMConnectionPool.closeResultSet(rs);
	    }	
	    return existingResIds;
	}
	
	/**
	 * Groups consecutive rows by PDB name into PDB-to-services lists, then replaces this
	 * resource's cache entry. The rows are ordered by PDB name, so each PDB's rows are
	 * adjacent. On any failure the cache entry is left as it was.
	 */
	public static void setResourceIDVsServices(int resourceid, Connection con) {
		// For example, rows (PDB1, s1), (PDB1, s2), (PDB2, s3) give {PDB1=[s1, s2], PDB2=[s3]}.
		// The map is keyed by PDB name, and getOracleDBConnection reads it using the instance name
		// as key.
		PreparedStatement pdbStmt = null;
        ResultSet pdbRS = null;
		String pdbName = null;
		try {
			Map<String, ArrayList<String>> pdbVsServices = new HashMap<>();
            ArrayList<String> pdbServices = new ArrayList<>();
            // Unlike the service query in getOracleDBConnection, this one has no con_id filter, so
            // it covers every container joined to v$pdbs.
            pdbStmt = con.prepareStatement("SELECT p.name AS pdbName, s.name AS serviceName FROM v$services s JOIN v$pdbs p ON s.CON_ID = p.CON_ID LEFT JOIN v$active_services a ON s.con_id = p.con_id AND s.service_id = a.service_id GROUP BY s.name, p.name ORDER BY p.name");
            pdbRS = pdbStmt.executeQuery();
            
			while (pdbRS.next()) {
				String currentPdbName = pdbRS.getString("pdbName");
				String serviceName = pdbRS.getString("serviceName");
				// Names are compared ignoring case when grouping; each group's key keeps the
				// spelling of its first row.
				if (!currentPdbName.equalsIgnoreCase(pdbName)) {
					if (pdbName != null && (!pdbVsServices.containsKey(pdbName) || !pdbVsServices.get(pdbName).equals(pdbServices))) {
						pdbVsServices.put(pdbName, new ArrayList<>(pdbServices));
					}
					pdbName = currentPdbName;
					pdbServices = new ArrayList<>();
				}
				pdbServices.add(serviceName);
			}
			// Store the services of the last PDB
			if (pdbName != null && (!pdbVsServices.containsKey(pdbName) || !pdbVsServices.get(pdbName).equals(pdbServices))) {
				pdbVsServices.put(pdbName, new ArrayList<>(pdbServices));
			}

			// The whole entry for resourceid is replaced, so PDBs no longer returned by the query
			// drop out of the cache.
			DBUtil.resourceIDVsServices.put(resourceid, pdbVsServices);
		} catch (Exception e) {
			AMLog.logOracleMonitorError("", e);
		} finally {
			try {
				if (pdbRS != null) {
					pdbRS.close();
				}
				if (pdbStmt != null) {
					pdbStmt.close();
				}
			} catch (Exception e) {
				AMLog.logOracleMonitorError("", e);
			}
		}
	}
}
