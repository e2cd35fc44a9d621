/*
 * Opens a JDBC connection on a helper thread so that a driver that hangs cannot block the caller
 * past a fixed wait. connect copies the request properties into fields, works out the
 * authentication type, starts a dbSoketThread and joins it. The thread builds driver-specific
 * properties from those fields and hands back a Connection or the failure through the shared con
 * field. Both sides lock on the DBSocketConnection instance and use the abandoned flag, so a
 * result that arrives after the wait is dropped and a late Connection is closed. Each call
 * overwrites the shared fields, so one instance must not run two connects at once.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.Krb5Config;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class DBSocketConnection {
	String urlName=null;
	String userName=null;
	String passWord=null;
	String driverName=null;
	String servername=null;
	boolean migration =false;
	int connectTimeout = 5;
	int connectTimeoutHANA = 20;
	int sessionTimeout = 5;
	int oracleSocketTimeout = 300;
	/**
	 * Holds the thread's outcome: null, a Connection, or an Exception. Load failures and timeouts
	 * are stored as an SQLException.
	 */
	Object con=null;
	/**
	 * Set to true by connect once it stops waiting; the helper thread checks it under the same
	 * lock to decide whether to publish its result or discard it.
	 */
	boolean abandoned = false;
	String sslEncryption = null;
	String keyStoreType = null;
	String keyStorePath = null;
	String keyStorePass = null;
	String trustStoreType=null;
	String trustStorePath=null;
	String trustStorePass=null;
	String mssqlKerberosAuth=null;
	String hostInCert=null;
	String useJTDSSSO=null;
	/**
	 * Filled only for Oracle and SAP HANA drivers, when the driver threw something other than an
	 * SQLException; connectWithException throws it when connect returned null.
	 */
	public Exception exception=null;
	
    boolean publicKeyRetrieval=false;
    boolean multisubnetforMssql =false;
    String authType=null;
	String callFrom="";
	String resID="";
	public Connection connect(Properties connectProp) throws SQLException {
		// Wait limit in milliseconds: four socket timeouts plus one second, e.g. a socketTimeOut
		// of 30 gives 30*4*1000+1000 = 121000 ms.
		int timeout=(Constants.socketTimeOut*4*1000)+1000;
		this.urlName=connectProp.getProperty("url");
		this.userName=connectProp.getProperty("userName");
		this.passWord=connectProp.getProperty("passWord");
		this.driverName=connectProp.getProperty("driverName");
		this.callFrom=connectProp.containsKey("callFrom") ? connectProp.getProperty("callFrom") : "";
		this.resID=connectProp.containsKey("resID") ? connectProp.getProperty("resID") : "";
		this.connectTimeout=timeout;
		// Cleared for this attempt before the new thread starts.
		this.abandoned=false;
		this.con=null;
		//Used for SAP HANA connections.
		if (connectProp.getProperty("connectTimeout") != null) {
			this.connectTimeoutHANA = Integer.parseInt(connectProp.getProperty("connectTimeout"));
		}
		//Used for SSL certificate validation for SAP HANA
		if(connectProp.getProperty("hostnameinCertificate") != null){
			this.hostInCert = connectProp.getProperty("hostnameinCertificate");
		}
		// A non-numeric value throws NumberFormatException out of connect, as it does for
		// connectTimeout and oracleSocketTimeout.
		this.sessionTimeout = Integer.parseInt(connectProp.getProperty("timeout","5"));
		if (connectProp.getProperty("servername") != null) {
			this.servername = connectProp.getProperty("servername");
		}
		this.sslEncryption = connectProp.getProperty("ssl");
		this.mssqlKerberosAuth = connectProp.getProperty("kerberos");
		this.useJTDSSSO = connectProp.getProperty("useJtdsSSO");
		// The default is 5*4*socketTimeOut and is later multiplied by 1000 for the Oracle read
		// timeout, e.g. socketTimeOut 30 gives 600 and then 600000 ms.
		this.oracleSocketTimeout = Integer.parseInt(connectProp.getProperty("oracleSocketTimeout", String.valueOf(5*(4* Constants.socketTimeOut))));
		try{
			// parseBoolean yields false for null or for any text other than true, ignoring case.
			this.migration = Boolean.parseBoolean(connectProp.getProperty("migration"));
		}catch(Exception e){
			migration = false;
		}
		
		this.keyStorePath = connectProp.getProperty("javax.net.ssl.keyStore");
		this.keyStorePass = connectProp.getProperty("javax.net.ssl.keyStorePassword");
		this.trustStorePath = connectProp.getProperty("javax.net.ssl.trustStore");
		this.trustStorePass = connectProp.getProperty("javax.net.ssl.trustStorePassword");
		// Both store types come from FIPSUtil, so only the path and password decide whether Oracle
		// gets store settings.
		this.keyStoreType = FIPSUtil.getKeyStoreType();
		this.trustStoreType = FIPSUtil.getKeyStoreType();
		
		// The mere presence of each key turns its option on, whatever its value, even false.
		this.publicKeyRetrieval =connectProp.containsKey("allowPublicKeyRetrieval");
		this.multisubnetforMssql=connectProp.containsKey("multiSubnetFailover");
	  	this.authType=(connectProp.containsKey("authType"))?connectProp.getProperty("authType"):null;
	  	
	  	// Derive the authentication type from the flags or the URL when it is not given
	  	if(authType==null){
	  		// Checked in this order, and the first match wins: useJtdsSSO=true together with
	  		// kerberos=true yields NativeAuthentication. If nothing matches, authType stays null
	  		// and the driver branches fall back to their own URL checks.
	  		if("true".equalsIgnoreCase(this.useJTDSSSO) || urlName.indexOf("authenticationScheme=NativeAuthentication") != -1){
		  		this.authType="NativeAuthentication";
		  	}else if("true".equalsIgnoreCase(this.mssqlKerberosAuth) || urlName.indexOf("authenticationScheme=JavaKerberos") != -1){
		  		this.authType="Kerberos";
		  	}else if(urlName.indexOf("authenticationScheme=NTLM") != -1){
		  		this.authType="NTLM";
		  	}
	  	}
	  	
		dbSoketThread thread =new dbSoketThread();  
		thread.setName("DBConnection -"+this.urlName+"-Time-"+new Date().toString());
		thread.start();
		long starttime = System.currentTimeMillis();
		try{
			// Waits at most timeout ms plus 1 ns; if the caller is interrupted, its flag is
			// restored and the code goes on to the timeout check.
			thread.join(timeout, 1);
		}catch(Exception e){
			e.printStackTrace();	
			if(e instanceof InterruptedException){
				Thread.currentThread().interrupt();
			}
		}
		try{
			synchronized (this) {
			// Set under the lock before con is inspected, so the helper has either published
			// before this block or will see abandoned and discard its result. The Connection check
			// covers a thread that has published but not yet exited.
			abandoned = true;
			if(thread.isAlive() && !(con instanceof Connection))
			{
					AMLog.debug("DBSocketConnection interrupting the thread which is alive more than "+timeout+" ms."+" for urlname:"+this.urlName+" with userName::"+this.userName);
					thread.interrupt();
					// The interrupt only asks the driver to stop; a connection the thread gets
					// later is closed by its own abandoned check.
					con = new SQLException("Login timed out");
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			thread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// An SQLException is rethrown and a Connection returned. Any other Exception is kept in
		// exception for Oracle or SAP HANA, and null is returned. con stays null when the driver's
		// connect returned null, which JDBC drivers do for a URL they do not accept.
		if(con != null)
		{
			if(con instanceof SQLException)
			{
				throw ((SQLException)con);
			}
			else if(con instanceof Connection)
			{
				return (Connection)con;
			}
			else{
				if(this.driverName.indexOf("oracle.jdbc.driver.OracleDriver")!=-1 || this.driverName.indexOf("com.sap.db.jdbc.Driver") != -1){
					if(con instanceof Exception){
						exception = (Exception)con;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Turns connect's null-with-stored-exception case into a thrown exception; other failures
	 * already propagate from connect unchanged.
	 */
	public Connection connectWithException(Properties connectProp) throws SQLException,Exception{
		Connection conn=null;
		try{
			conn = connect(connectProp);
		}catch(SQLException exception){
			throw exception;
		}catch (Exception e){
			throw e;
		}
		if(conn==null && exception!=null){
			throw exception;
		}
		return conn;
	}
	
	/**
	 * Runs on its own thread, reads the fields set by connect and writes its outcome to con of the
	 * enclosing instance.
	 */
	class dbSoketThread extends Thread
	{
		@Override
		public void run() {
			Driver d = null;
			try {
				// A load failure becomes the result as an SQLException, so the caller sees its cause.
				d = (Driver) Class.forName(driverName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				con = new SQLException(e.toString(), e);
				return;
			}
			Properties props = new Properties();
			
			// A missing value, or the literal text NULL in any case, is sent as an empty string,
			// so the user and password keys are always present.
			if (userName != null && !userName.equalsIgnoreCase("NULL")) {
				props.put("user", userName);
			} else {
				props.put("user", "");
			}

			if (passWord != null && !passWord.equalsIgnoreCase("NULL")) {
				props.put("password", passWord);
			} else {
				props.put("password", "");
			}

			if(servername != null)
			{
				props.put("servername",servername);
			}

			// Driver branches match by substring of the class name, and only the first match
			// applies; the sybase check below runs in addition to them.
			if (driverName.indexOf("postgresql") != -1) {
				// PostgreSQL timeouts are given in seconds: 4 and 10 socket timeouts.
				props.put("loginTimeout",Integer.toString(4*Constants.socketTimeOut));   
				props.put("connectTimeout",Integer.toString(10*Constants.socketTimeOut));   
				props.put("socketTimeout",Integer.toString(10*Constants.socketTimeOut));  
				props.put("ApplicationName","ApplicationsManager");
			} else if (driverName.indexOf("net.sourceforge.jtds.jdbc.Driver") != -1) {
				props.put("loginTimeout",String.valueOf(4*Constants.socketTimeOut));
				props.put("socketTimeout",String.valueOf(10*Constants.socketTimeOut));
				props.put("appName", "ApplicationsManager");
				// Native authentication strips all credentials before enabling SSO; Kerberos drops
				// the user and a blank password and sets JVM-wide Kerberos properties.
				if("NativeAuthentication".equalsIgnoreCase(authType) || urlName.indexOf("useJtdsSSO=true") != -1){
					props=configureGMSAParametersForMSSQL(props);
					props.put("useJtdsSSO", "true");
				}else if("Kerberos".equalsIgnoreCase(authType) || urlName.indexOf("useKerberos=true") != -1){
					props = configureKerberosParametersForMSSQL(props);	
					props.put("useKerberos", "true");
				}
				// NTLMv2 is used only when the URL names a domain.
				if(urlName.indexOf("domain=") != -1){
					props.put("useNTLMv2","true");
				}else{
					props.put("useNTLMv2","false");
				}
				
				// During migration ssl=request is always sent; otherwise it is sent only when the
				// ssl property is request.
				if(!migration){
					if("request".equalsIgnoreCase(sslEncryption)){
						props.put("ssl", "request");
					}
				}else{
					props.put("ssl", "request");
				}
				if(multisubnetforMssql){
					props.put("multiSubnetFailover", "true");
				}
			} else if (driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver") != -1) {
				// This driver takes the login name under userName, so the value is moved off the
				// user key.
				props.put("userName",props.getProperty("user"));
				if(props.containsKey("user")){
					props.remove("user");
				}
				props.put("loginTimeout", String.valueOf(4*Constants.socketTimeOut));
				// Here loginTimeout is in seconds but socketTimeout is in milliseconds, e.g.
				// socketTimeOut 30 gives 120 and 300000.
				props.put("socketTimeout", String.valueOf(10*Constants.socketTimeOut*1000));
				props.put("applicationName", "ApplicationsManager");
				props.put("sendStringParametersAsUnicode", "true");
				props.put("queryTimeout", DBUtil.getServerConfigValue("am.query.timeout"));
				
				//windows auth -- start
				if("NativeAuthentication".equalsIgnoreCase(authType)){
					props = configureGMSAParametersForMSSQL(props);
					props.put("integratedSecurity", "true"); 
					props.put("authenticationScheme", "NativeAuthentication");
				}else if("Kerberos".equalsIgnoreCase(authType)){
					props=configureKerberosParametersForMSSQL(props);
					props.put("integratedSecurity","true"); 
					props.put("authenticationScheme", "JavaKerberos");
				}else if("NTLM".equalsIgnoreCase(authType) || urlName.indexOf("domain=") != -1){
					props.put("integratedSecurity","true"); 
					props.put("authenticationScheme","NTLM");
				}else{
					props.put("integratedSecurity","false"); 
				}
				
				//windows auth -- end
				
				if("request".equalsIgnoreCase(sslEncryption)){
					// With ssl=request, only the protocol property is added here.
					props.put("sslProtocol", "TLSv1.2");
				}
				if(multisubnetforMssql){
					props.put("multiSubnetFailover", "true");
				}
			} else if (driverName.indexOf("com.ibm.db2.jcc.DB2Driver") != -1) {
				props.put("connectionTimeout", String.valueOf(4*Constants.socketTimeOut));
				props.put("commandTimeout", String.valueOf(10*Constants.socketTimeOut));
				// SSL needs ssl to be exactly true, in any case. The store location, password and
				// type come from the product trust store settings, not from the javax.net.ssl
				// values read in connect.
				if("true".equalsIgnoreCase(sslEncryption)) {
						props.put("sslConnection","true");
						props.put("sslTrustStoreLocation", Constants.APM_TRUSTSTORE_PATH);
						props.put("sslTrustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
						props.put("sslTrustStoreType", FIPSUtil.getKeyStoreType());
						AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for DB2 Server with url"+urlName);
				}
			
				
				
			} else if (driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1) {
				// OOB is disabled by a separate server setting for PDB connections and for all
				// other Oracle connections.
				if("OraclePDB".equalsIgnoreCase(callFrom)){
					if(DBUtil.getServerConfigValueasBoolean("am.oraclepdb.disableOOB")){
						props.put("oracle.net.disableOob","true");
					}
				}else{
					if(DBUtil.getServerConfigValueasBoolean("am.oracle.disableOOB")){
						props.put("oracle.net.disableOob","true");
					}
				}
				// QueryMonitor connections get no session program name. PDB connections get the
				// PDB label and all others the OracleDB label, each followed by resID, which is
				// empty when not given.
				if("QueryMonitor".equalsIgnoreCase(callFrom) || "OraclePDB".equalsIgnoreCase(callFrom)){
					if("OraclePDB".equalsIgnoreCase(callFrom)){
						props.put("v$session.program", "ApplicationsManager_OraclePDB_"+resID);
					}
				}
				else{
					props.put("v$session.program", "ApplicationsManager_OracleDB_"+resID);		
				}
				props.put("loginTimeout", String.valueOf(4*Constants.socketTimeOut));
				
				// read timeout is given in milliseconds
				props.put("oracle.jdbc.ReadTimeout", String.valueOf(oracleSocketTimeout*1000));

				
				//for Oracle JDBC
				if (trustStoreType != null && trustStorePath != null && trustStorePass != null) {
					props.put("javax.net.ssl.trustStoreType", trustStoreType);
					props.put("javax.net.ssl.trustStore", trustStorePath);
					props.put("javax.net.ssl.trustStorePassword", trustStorePass);
				}
				if (keyStoreType != null && keyStorePath != null && keyStorePass != null) {
					props.put("javax.net.ssl.keyStoreType", keyStoreType);
					props.put("javax.net.ssl.keyStore", keyStorePath);
					props.put("javax.net.ssl.keyStorePassword", keyStorePass);
				}
			} else if (driverName.indexOf("org.gjt.mm.mysql.Driver") != -1 || driverName.indexOf("org.mariadb.jdbc.Driver") != -1) {
				// MySQL and MariaDB take milliseconds, e.g. socketTimeOut 30 gives 120000 for
				// both.
				props.put("connectTimeout", String.valueOf(4*Constants.socketTimeOut*1000));
				props.put("socketTimeout", String.valueOf(4*Constants.socketTimeOut*1000));
				
				if("true".equalsIgnoreCase(sslEncryption)) {
						props.put("verifyServerCertificate","true");
						props.put("requireSSL","true");
						props.put("sslMode", "VERIFY_CA");


						// Only the MySQL driver gets keystore URLs, and the same trust store file
						// serves as both trust store and client store.
						if(driverName.indexOf("org.gjt.mm.mysql.Driver") != -1){
							props.put("useSSL","true");
							props.put("trustCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH);
							props.put("trustCertificateKeyStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
							props.put("clientCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH);
							props.put("clientCertificateKeyStorePassword",AMSecurityUtil.getAPMTrustStorePassword());
						}

						AMLog.info("[DBSocketConnection.java : connect] - Force authentication for MySQL Server with url"+urlName);
				}else{
					props.put("useSSL", "false");
					//for sha256_password algo supporting
					if(publicKeyRetrieval){
						props.put("allowPublicKeyRetrieval","true");
					}
					AMLog.info("[DBSocketConnection.java : connect] - non-SSL authentication for MySQL Server with url"+urlName);
				}
				
			    
			} else if (driverName.indexOf("DriverSapDB") != -1) {
				props.put("connectiontimeout",String.valueOf(4*Constants.socketTimeOut*1000));
				// The session timeout is multiplied by 60, so the default 5 becomes 300.
				props.put("timeout",String.valueOf(sessionTimeout*60));
			}else if(driverName.indexOf("com.sap.db.jdbc.Driver") != -1) {
				// The HANA connect timeout arrives in seconds and is sent in milliseconds: the
				// default 20 becomes 20000.
				props.put("connectTimeout", String.valueOf(connectTimeoutHANA*1000));
				if("true".equalsIgnoreCase(sslEncryption)) {
					props.put("encrypt", "TRUE");
					props.put("validateCertificate", "TRUE");
					props.put("keyStore", Constants.APM_TRUSTSTORE_PATH);
					props.put("keyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					props.put("trustStore", Constants.APM_TRUSTSTORE_PATH);
					props.put("trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					// The certificate host name is added only when SecurityUtil.isValid accepts
					// it.
					if(SecurityUtil.isValid(hostInCert))  
					{ 
					props.put("hostNameinCertificate", hostInCert);
					}
					AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for SAP HANA with url"+urlName);
				}
			}
			
			
			
			// This check is independent of the chain above, so these two settings are added to
			// whatever a branch already put.
			if(driverName.indexOf("sybase")!=-1){
				props.setProperty("ENCRYPT_PASSWORD","true");
				props.setProperty("JCE_PROVIDER_CLASS","org.bouncycastle.jce.provider.BouncyCastleProvider");				
			}
			Object result;
			try {
				result = d.connect(urlName, props);
			} catch (Exception e) {

				// Every connect failure is handed back through con.
				result = e;

			
			}
			// A connection that comes after the caller stopped waiting is closed, not kept.
			synchronized (DBSocketConnection.this) {
				if (!abandoned) {
					con = result;
				} else if (result instanceof Connection) {
					// A close failure is ignored, since no caller is waiting for this connection.
					try {
						((Connection) result).close();
					} catch (SQLException e) {
					}
				}
			}
		}
	}
	
    /**
     * Mutates and returns the same Properties. It drops user, and a password that is blank or only
     * whitespace, so the driver uses Kerberos credentials. It also sets krb5.conf and
     * useSubjectCredsOnly as system properties, which affect all Kerberos use in the JVM.
     */
    public Properties configureKerberosParametersForMSSQL(Properties props){
    	props.remove("user");
		if(props.getProperty("password") != null && props.getProperty("password").trim().isEmpty()){
			props.remove("password");
		}
		String home = System.getProperty("user.dir");
		String filePath = home+File.separator+"conf"+File.separator+"KerberosConfigurations"+File.separator+"MSSQL";
		System.setProperty("java.security.krb5.conf", Krb5Config.KRB5_CONFIG_FILE_PATH);
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "false" );
		
	return props;
}
    
    // Removes the user credentials so that Windows native authentication is used
    public Properties configureGMSAParametersForMSSQL(Properties props) {
		// Both key spellings are removed because the MS SQL branch moves the name to userName
		// before calling this.
		if(props.containsKey("user")){
			props.remove("user");
		}
		if(props.containsKey("userName")){

			props.remove("userName");
		}
		if(props.containsKey("password")){
			props.remove("password");
		}
		if(props.containsKey("passWord")){
			props.remove("passWord");
		}
		return props;
	}
		
	
}
