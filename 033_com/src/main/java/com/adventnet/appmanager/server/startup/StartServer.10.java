package com.adventnet.appmanager.server.startup;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.server.discovery.AAMRestRequestHandler;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

public class StartServer {

    private static String host = "localhost";
    private static String natAddress = null;

    /**
     * When this stays null, the sync key sent to the admin server comes from
     * Constants.getSyncKey() instead.
     */
    private static String sychKeyFromAdmin = null;
    
    private static String proxyServerHost=null;
	private static String proxyServerPort=null;
	private static String proxyUserName=null;
	private static String proxyPassword=null;
    
    /**
     * Writes one proxy row for user "root" over HTTP and turns on the 'useproxy' flag. The
     * connection belongs to the caller; only the statements made here are closed.
     */
    private static void updateProxyDetails(HashMap sqldetails) {
    	long proxyPort=80;
    	  Connection con = null;
          Statement st = null;
          PreparedStatement ps = null;
          String user = "root";
          String protocol = "HTTP";
    	try{
	          con = (Connection) sqldetails.get("connection");
	          // The password placeholder is wrapped by DBQueryUtil.encodetoBytes, so the database
	          // encodes the bytes bound at index 3 rather than storing them as given.
	          ps = con.prepareStatement("insert into AM_ProxyServerConfig (AMUSERNAME,PROXYUSERNAME,PROXYPASSWORD,PROXYHOST,PROXYPORT,PROTOCOL) values(?,?,"+DBQueryUtil.encodetoBytes("?")+",?,?,?)");
	          st = con.createStatement();
	          
	          // A null or non-numeric port leaves proxyPort at its default of 80 instead of
	          // stopping the insert.
	          try{
	        	  proxyPort=Long.parseLong(proxyServerPort);
	          }catch (Exception e) {
				e.printStackTrace();
	          }
	          ps.setString(1, user);
	          // A null user name or password is stored as an empty value, never as SQL NULL.
	          if(proxyUserName!=null){
	        	  ps.setString(2, proxyUserName);
	          }else{
	        	  ps.setString(2, "");
	          }
	          if(proxyPassword!=null){
	        	  ps.setBytes(3, proxyPassword.getBytes());
	          }else{
	        	  ps.setBytes(3, "".getBytes());
	          }
	          ps.setString(4, proxyServerHost);
	          ps.setLong(5, proxyPort);
	          ps.setString(6, protocol);
	          ps.executeUpdate();
	          st.executeUpdate("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('useproxy','true')");
              StartUtil.printStr("Proxy details updated");
    }catch (Exception e) {
		e.printStackTrace();
	}finally{
		  try{
	    		 if (st != null) {
	                 st.close();
	             }
	    		 if (ps != null) {
                     ps.close();
                 }
	    	  }catch (Exception e) {
				e.printStackTrace();
			}
	}
    }
    
    /**
     * Returns whether the admin server counts as connected and mirrors that in the
     * "adminConnected" system property. Outside a managed server with SSO enabled, no request is
     * made, and the result is true only when SSO is enabled.
     */
    public static boolean checkAdminServerConnection() {
        Connection con = null;
        Statement stmt = null;
        boolean adminConnected = false;
        if(!EnterpriseUtil.isManagedServer() || !AMAutomaticPortChanger.isSsoEnabled()){
            if(AMAutomaticPortChanger.isSsoEnabled()) {
                System.setProperty("adminConnected", "true");
                adminConnected = true;
            }
        }
        else{
            CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());
            HTTPResponse rep = null;
            String aamHost = EnterpriseUtil.getAdminServerHost();
            int aamPort = Integer.parseInt(EnterpriseUtil.getAdminServerPort());
            HTTPConnection conn = null;
            AAMRestRequestHandler aamrestReq = new AAMRestRequestHandler(aamHost,aamPort,null);
            int response = 0;
            String adminUrl = null;
            try {
                adminUrl = "https://"+aamHost+":"+aamPort+"/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet";
                URL urlObject = new URL(adminUrl);
                conn = new HTTPConnection(urlObject);
                // Any HTTP response, whatever its status code, counts as connected. Only an
                // exception marks the admin server as down.
                rep = conn.Get(urlObject.getFile(), "", null);
                response = rep.getStatusCode();
                System.setProperty("adminConnected", "true");
                adminConnected = true;
            } catch (Exception exc) {
                EnterpriseUtil.setAdminServerStatus(false);
                System.setProperty("adminConnected", "false");
                adminConnected = false;
                // When the admin server cannot be reached, web.xml is restored from WEB-INF/backup
                // and the SSO.Enabled row is deleted.
                try {
                    String backupwebxml = System.getProperty("user.dir") + File.separator + "WEB-INF" + File.separator + "backup" + File.separator + "web.xml";
                    String webxmldest = System.getProperty("user.dir") + File.separator + "WEB-INF" + File.separator + "web.xml";
                    copyFile(backupwebxml, webxmldest);
                    String dbType = System.getProperty("am.dbserver.type");
                    HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? StartServer.getPGSQLConnection() : StartServer.getConnection();
                    con = (Connection) sqldetails.get("connection");
                    stmt = con.createStatement();
                    String query = "delete from AM_GLOBALCONFIG where name = 'SSO.Enabled'"; 
                    stmt.executeUpdate(query);
                }
                catch (Exception fileexc) {
                    fileexc.printStackTrace();
                } finally {
                    try {
                        stmt.close();
                        con.close();
                    } catch (Exception e) {
                    }
                }
                exc.printStackTrace();
            }
        }
        // This runs on every path, so active-session rows from an earlier run are always cleared
        // at startup.
        try {
            String dbType = System.getProperty("am.dbserver.type");
            HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? StartServer.getPGSQLConnection() : StartServer.getConnection();
            con = (Connection) sqldetails.get("connection");
            stmt = con.createStatement();
            String query = "delete from AM_ACTIVE_SESSION_USERS";
            stmt.executeUpdate(query);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                stmt.close();
                con.close();
            } catch (Exception exc) {
            }
        }
        return adminConnected;
    }

    private static void cleanupStaleEntries() {
        try{
            String apmwebclient = System.getProperty("webserver.rootdir");
            // This is the serialized session file of the root web context under the Tomcat work
            // directory. Deleting it stops old sessions from being restored.
            File oldSession = new File(apmwebclient+File.separator+"work"+File.separator+"Catalina"+File.separator+"localhost"+File.separator+"_"+File.separator+"SESSIONS.ser");
            if(oldSession.exists()) {
                oldSession.delete();
            }
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * Returns true only when the first matching row's VALUE equals "true", ignoring case. A
     * missing row, a failed query or any other value gives false. The statement belongs to the
     * caller and is not closed here.
     */
    public static boolean getGlobalConfigValueasBoolean(String key, Statement stmt) {
    	boolean value=false;
        String retVal = "";
        // Quotes in the key are doubled so it stays a single SQL literal
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='" + (key == null ? null : key.replace("'", "''")) +"'";

        ResultSet rs = null;
        try {
        rs = stmt.executeQuery(query);
        if (rs.next()) { 
            retVal = rs.getString("VALUE"); 
       }
        }
        catch (Exception e) {
            StartUtil.printStr("StartServer : getGlobalConfigValueasBoolean - Error while executing the select query " + query + ". Error Message: " + e.getMessage());
            e.printStackTrace();
       }
        finally{
            try{
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        if("true".equalsIgnoreCase(retVal)) {
        value=true;
        }
        return value;
    }

    /**
     * The admin password is replaced at most once. The IsPasswordChanged flag is written whatever
     * the EC2 outcome, so the metadata lookup does not run again on later starts.
     */
    public static void updatePassforAWS(HashMap sqldetails) {

        String query = null;
        Connection con = null;
        Statement stmt = null; 
        try {
            con = (Connection) sqldetails.get("connection");
            stmt = con.createStatement();
            boolean isPassChanged = getGlobalConfigValueasBoolean("am.aws.appmanager.IsPasswordChanged",stmt);
            // The step is skipped while data pre-population is running.
            if(!Boolean.getBoolean("isDataPrePopulationStart") && !isPassChanged) {
                String instanceID = null;

                try {
                    // This is the token-based flow of the AWS instance metadata service. A PUT
                    // returns a session token, and the token header must accompany the instance-id
                    // GET.
                    String ec2MetaDataTokenURL = "http://169.254.169.254/latest/api/token";
                    String ec2MetaDataURL = "http://169.254.169.254/latest/meta-data/instance-id";                   
                    NVPair[] headers = new NVPair[1];
                    headers[0]=new NVPair("X-aws-ec2-metadata-token-ttl-seconds","10000");

                    HTTPResponse httpResponse = AppManagerUtil.getResponseForURL(ec2MetaDataTokenURL, "PUT", 10, headers);

                    //Proceed with the token only on status code 200
                    if(httpResponse != null && httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        headers[0]=new NVPair("X-aws-ec2-metadata-token",httpResponse.getText());

                        httpResponse = AppManagerUtil.getResponseForURL(ec2MetaDataURL, "GET", 10, headers);
                        
                        //Take the instance ID only on status code 200
                        if(httpResponse != null) {
                            if(httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                                instanceID = httpResponse.getText();
                            }
                            else {
                                StartUtil.printStr("StartServer::updatePassforAWS::Error occurred while obtaining instance ID from the Metadata API::HTTP Response::"+httpResponse.getText()+"::HTTP Status Code::"+httpResponse.getStatusCode());
                            }
                        }
                    }
                    else if(httpResponse != null) {
                        StartUtil.printStr("StartServer::updatePassforAWS::Error occurred while obtaining token from the AWS Metadata API:: HTTP Response: "+httpResponse.getText()+" HTTP Status Code: "+httpResponse.getStatusCode());
                    }
                } 
                catch(Exception e) {
                    StartUtil.printStr("StartServer::updatePassforAWS::Error occurred while processing HTTP response from Metadata API::Exception: "+e.getMessage());
                    e.printStackTrace();
                }

                // The password is set only for "i-" followed by 8 or 17 lowercase letters or
                // digits, e.g. "i-0a1b2c3d". Anything else, including null, is treated as not
                // running on EC2.
                if(instanceID != null && !instanceID.isEmpty() && Pattern.compile("^i-[a-z0-9]{8}(?:[a-z0-9]{9})?$").matcher(instanceID).matches()) {                    

                    Boolean updateStatus = UserCreationUtil.migrateUserPassword(con,"admin",instanceID);
                    
                    if(updateStatus) {
                       StartUtil.printStr("StartServer :: updatePassforAWS() :: Updated AWS Instance ID as a Password for Super Admin User");
                    }
                    else {
                        StartUtil.printStr("StartServer :: updatePassforAWS() :: Exception occured while Updating AWS Instance ID as a Password for Super Admin User");
                    }
                    try {
                        // These inserts give no column list, so the values are matched by position
                        // in the order NAME, VALUE.
                        query = "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','true')";
                        stmt.executeUpdate(query);
                    } catch (Exception e) {
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> " + query + " Error Message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                else {                    
                    StartUtil.printStr("StartServer : updatePassforAWS - Not in EC2 - Obtained meta data URI output for reference: " + instanceID);
                    try {
                        query = "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.isEC2','false')";
                        stmt.executeUpdate(query);                        
                    } catch (Exception e) {
                        StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> " + query + " Error Message: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                try{
                    stmt.executeUpdate("insert into AM_GLOBALCONFIG values ('am.aws.appmanager.IsPasswordChanged','true')");
                }catch (Exception e) {
                    StartUtil.printStr("StartServer : updatePassforAWS - Error while executing the insert query -> " + "insert into AM_GLOBALCONFIG values ('am.aws.appmanager.IsPasswordChanged','true')" + " Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } 
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for the plugin. Each Plugin_Customise* flag set to true keeps the user's own
     * setting, and the default SSL or session-timeout change is skipped.
     */
    public static void updateSSLDetails(HashMap sqldetails) {
        if(PluginUtil.isPlugin()) {
            Statement stmt = null;
            try {
                stmt = ((Connection) sqldetails.get("connection")).createStatement();
                if(RequestUtil.isOpmSslEnabled() && !getGlobalConfigValueasBoolean("Plugin_CustomiseSSLConfiguration",stmt)) {
                    RequestUtil.changeSSLConfiguration();
                }
                if(!getGlobalConfigValueasBoolean("Plugin_CustomiseWebClientSessionTimeout",stmt)) {
                    RequestUtil.removeWebClientSessionTimeout();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally{
                try{
                    if(stmt !=null){
                        stmt.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Reports this server's host, web port, SSL port and start of the resource ID range to the
     * admin server. Nothing is sent when the SSL port is 8443.
     */
    public static void updateSSLPortAndGlobalRange(){
        try {
            String adminHostToInsert = "";
            String adminPortToInsert ="";
            String tempWebServerPort = "";
            String tempStartResIdRange = "";
            String sslPort = "";
            // This local host shadows the static field of the same name, which stays unchanged.
            String host = null;

            adminHostToInsert = EnterpriseUtil.getAdminServerHost();
            adminPortToInsert = EnterpriseUtil.getAdminServerPort();


            tempWebServerPort = AMAutomaticPortChanger.getwebserverport();
            tempStartResIdRange = EnterpriseUtil.getDistributedStartResourceId();
            sslPort = AMAutomaticPortChanger.getsslport();
            if (!sslPort.equals("8443")) {
                try {
                    String adminHost = adminHostToInsert;
                    String adminPort = adminPortToInsert;
                    String WebServerPort = tempWebServerPort;
                    String startresidrange = tempStartResIdRange;
                    
                    host = "localhost";    

                    // The host falls back to "localhost" if the local name cannot be resolved, and
                    // a non-empty NATAddress property overrides both.
                    try {                        
                        host = InetAddress.getLocalHost().getHostName();
                    } 
                    catch (Exception e) {
                        host = "localhost";
                    }
                    
                    Properties prop = EnterpriseUtil.getAMServerProperties();
                    String natAddress = prop.getProperty("NATAddress");
                    StartUtil.printStr("[NAT-CONFIG] StartServer : NAT ADDRESS " + natAddress);                
                    if (natAddress != null && !natAddress.equals("")) {
                        StartUtil.printStr("[NAT-CONFIG] setting NAT Address as host name to access from Central Server");
                        host = natAddress;
                    }  
                    StartUtil.printStr("Going to update SSLPORT in AM_MAS_SERVER Table");
                    long time = System.currentTimeMillis();
                    // Slots 8 to 10 stay null if About.properties cannot be read. Slots 9 and 10
                    // are filled only when isConsole is "true".
                    NVPair[] form_data = new NVPair[11];
                    form_data[0] = new NVPair("host", host);
                    form_data[1] = new NVPair("port", WebServerPort);
                    form_data[2] = new NVPair("globalrange", startresidrange);
                    form_data[3] = new NVPair("sslport", sslPort);
                    form_data[4] = new NVPair("updateSSLPort", "true");
                    form_data[5] = new NVPair("eeSyncKey", sychKeyFromAdmin != null
                            ? EnterpriseUtil.encodeString(sychKeyFromAdmin) : EnterpriseUtil.encodeString(Constants.getSyncKey()));
                    form_data[6] = new NVPair("command", "Update_SSL_Port_Global_Range");
                    form_data[7] = new NVPair("time_stamp", String.valueOf(time));
                    
                    File aboutpropsFile = null;
                    FileInputStream fis = null;
                    try {
                        aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties");
                        Properties p = new Properties();
                        fis = new FileInputStream(aboutpropsFile);
                        p.load(fis);
                        form_data[8] = new NVPair("bn", p.getProperty("product.build.number"));
                        if("true".equalsIgnoreCase(System.getProperty("isConsole"))) {
                            form_data[9] = new NVPair("sslport", AMAutomaticPortChanger.getsslport());
                            form_data[10] = new NVPair("Edition", EnterpriseUtil.getEditionType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange : Error while parsing the About.properties file : error :"+e.getMessage());
                    }finally{
                        try {
                            if(fis != null){
                               fis.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    String servletUrlStr = "https://" + adminHost + ":" + adminPort + "/servlet/aam_servercmd";
                    URL urlObject = new URL(servletUrlStr);
                    HTTPConnection conn = new HTTPConnection(urlObject);
                    int timeout = Constants.adminConnSocketTimeOut * 4 * 1000;
                    // Timeouts above 15 are scaled by 4 and then by 1000, e.g. 20 gives 80000 ms.
                    // A value of 15 or less gives 60000 ms.
                    timeout = Constants.adminConnSocketTimeOut > 15 ? Constants.adminConnSocketTimeOut * 4 * 1000 : 60000;
                    conn.setTimeout(timeout);
                    StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange :servletUrlStr :" + servletUrlStr + " timeout " + timeout + " ms");
                    
                    HTTPResponse rep = conn.Post(urlObject.getFile(), form_data);
                    String errorCode = null;
                    Properties props = new Properties();
                    try {
                        // The reply is read as a properties stream. Any errorcode key is reported
                        // as a sync-key mismatch, and its absence counts as success.
                        props.load(rep.getInputStream());
                        errorCode = props.getProperty("errorcode");
                        if (errorCode != null) {
                            StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange :Error code : " + errorCode + " : Unable to update global range and ssl port due to sync key is not matched with admin server sync key");
                        } else {
                            StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange:  Successfully update global range and ssl port in admin server");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange : Error while parsing the response : error message : "+e.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StartUtil.printStr("StartServer : updateSSLPortAndGlobalRange : Error while updating the ssl port and global range in admin server : error message : "+e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
