package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.appln.oracle.discovery.server.OracleDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ScheduleOracleDataCollection implements AMDCInf {
    
    OracleMonitoring handle = new OracleMonitoring();
    
    public boolean ScheduleDataCollection(Properties props){
        
        boolean result=false;
        // Runs outside the try: a missing or non-numeric pollinterval throws NumberFormatException
        // to the caller before anything is scheduled.
        int poll=Integer.parseInt(props.getProperty("pollinterval"));
        String username=null;
        String password=null;
        username = props.getProperty("username");
        password = props.getProperty("password");
        String instance=props.getProperty("instance");
         String name=props.getProperty("name");
         
         String displayname=props.getProperty("displayname");
         
         Properties userProps  = new Properties();
         // Properties rejects null values with a NullPointerException, so name, username, password
         // and instance must all be present; this also happens outside the try.
         userProps.setProperty("resourceName",name);
         userProps.setProperty("userName",username);
         userProps.setProperty("password",password);
         userProps.setProperty("instanceName",instance);
         userProps.setProperty("pollInterval",String.valueOf(poll));
        
        PreparedStatement ps = null; 
        
        try{
            
            ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
            OracleCollectData oracle=null;
            // Blocks until the collect data for the name has been added, retrying every 200 ms
            // with no upper bound; the sleep also runs once after the lookup succeeds.
            while (oracle == null) {
                try{
                    oracle=(OracleCollectData)api.getCollectData(name,"ORACLE");
                    }catch(Exception e){
                         AMLog.logOracleMonitorError("[ScheduleOracleDataCollection ScheduleDataCollection] Collect data is not yet added for p.getProperty(\"id\") : " + props.getProperty("id") + ", name : " + name, e);
                    }
                Thread.sleep(200);
            }
            handle.collectData(props.getProperty("id"));
            oracle.setActive(true);
            oracle.setProperties(userProps);
            oracle.setConfigured(true);
            oracle.setErrorMsg(FormatUtil.getString("am.webclient.oracle.confmessage"));
            // The result is the outcome of this update alone; a failure in the scheduling or the
            // row update below is logged but leaves the result as set here.
            result= api.updateCollectData(oracle);
           
            AMDataCollectionHandler.getInstance();
            AMDataCollectionHandler.scheduleDataCollection(oracle, true);
           
         
            AMConnectionPool.getInstance();
           
           
              String updateQry = "";
              if (displayname != null) {
            	  // This text copy is only passed to addUpdateQueryToFile; the statement executed
            	  // is the parameterised one below. Single quotes in the display name are doubled
            	  // so the copy stays a valid SQL literal.
            	  updateQry = "update AM_ManagedObject  set  DCSTARTED=2 , DISPLAYNAME='" + displayname.replace("'", "''") + "' where RESOURCEID='" + props.getProperty("id") + "'";
                  ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject  set  DCSTARTED=2 , DISPLAYNAME=? where RESOURCEID=?");
                  ps.setString(1, displayname);
                  ps.setString(2, props.getProperty("id"));
                  ps.execute();
                  EnterpriseUtil.addUpdateQueryToFile(updateQry);
                               
}else {
            	  updateQry = "update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='" + props.getProperty("id") + "'";
                  ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID=?");
                  ps.setString(1, props.getProperty("id"));
                  ps.execute();
                  EnterpriseUtil.addUpdateQueryToFile(updateQry);
              }
        }catch(Exception e){
            AMLog.logOracleMonitorError("[ScheduleOracleDataCollection ScheduleDataCollection] Datacollection scheduling failed for p.getProperty(\"id\") : " + props.getProperty("id") + ", name : " + name, e);
        } finally {
        	// Runs on every path, including when the failure came before a statement was prepared
        	// and ps is still null.
        	AMConnectionPool.closePreparedStatement(ps);
        }
        
        
        AMLog.logOracleMonitorDebug("[ScheduleOracleDataCollection ScheduleDataCollection] Datacollection scheduled successfully for for p.getProperty(\"id\") : " + props.getProperty("id") + ", name : " + name + "?? " + result);
        
        return result;
    }
    public Properties CheckAuthentication(Properties props){
         OracleDBConnectionUtil dbUtil = new OracleDBConnectionUtil();
        // The discovery (HostDiscoveryHandler, AMMODataObserver) hands the server as HOST and
        // PORT; the connection is made with host and port, as the type file's collector sends them.
        if(props.getProperty("host") == null && props.getProperty("HOST") != null && props.getProperty("PORT") != null){
            props.setProperty("host", props.getProperty("HOST"));
            props.setProperty("port", props.getProperty("PORT"));
        }
        
        return dbUtil.getOracleDBConnection(props);
    }

    /**
     * Stops the ORACLE data collection of the monitor and removes the monitor, its service and its
     * rows, as the other database servers' schedulers do.
     */
    public boolean deleteDataCollection(int resourceid, Properties props){
        String resourcename = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");
            ps.setInt(1, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            if(!rs.next()){
                return false;
            }
            resourcename = rs.getString("RESOURCENAME");
        }catch(Exception e){
            AMLog.logOracleMonitorError("[ScheduleOracleDataCollection deleteDataCollection] The monitor could not be read for resourceid : " + resourceid, e);
            return false;
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        try{
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "ORACLE");
        }catch(Exception e){
            AMLog.logOracleMonitorError("[ScheduleOracleDataCollection deleteDataCollection] The data collection could not be stopped for resourceid : " + resourceid, e);
        }
        try{
            TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            InetService mo = (InetService)tapi.getByName(resourcename);
            if(mo != null){
                tapi.deleteObject(mo, false, false);
            }
            Vector v = new Vector();
            v.add(String.valueOf(resourceid));
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
        }catch(Exception e){
            AMLog.logOracleMonitorError("[ScheduleOracleDataCollection deleteDataCollection] The monitor could not be deleted for resourceid : " + resourceid, e);
            return false;
        }
    }
    
    /**
     * Holds the result of trying every connection URL for one host name or
     * ip address.
     */
    private static class URLAttempt
    {
        /**
         * Positions in the URL array of the URLs that were accepted, the first
         * one is the URL the monitor would connect with.
         */
        private final List<Integer> worked = new ArrayList<Integer>();

        /**
         * Whether the run stopped on a credentials error, the rest of the URLs
         * were then not tried.
         */
        private boolean credentialRefused = false;

        /**
         * The connection acquired with the first working URL.
         */
        private Connection kept = null;

    }

    /**
     * Checks that the text starts with "jdbc:oracle:" and holds no white
     * space, control characters, quotes or semicolons.
     */
    private static boolean isValidJDBCURL(String url)
    {
        // The prefix test is made on the trimmed text, so leading or trailing white space alone
        // does not reject a URL.
        if((url == null) || !url.trim().startsWith("jdbc:oracle:"))
        {
            return false;
        }

        String candidate = url.trim();
        for(int at = 0 ; at < candidate.length() ; at++)
        {
            char character = candidate.charAt(at);
            // Every character up to and including the space is rejected, which covers tab, newline
            // and the other control characters below it.
            if((character <= ' ') || (character == '"') || (character == '\'') || (character == ';'))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the exception is Oracle's refusal of the credentials:
     * ORA-01017 (invalid username/password), ORA-28000 (account locked) or
     * ORA-01005 (null password given).
     */
    private static boolean isCredentialError(Exception exp)
    {
        // A null message counts as no credentials error, so the run goes on to the next URL.
        String reason = (exp.getMessage() == null) ? "" : exp.getMessage();
        return reason.contains("ORA-01017") || reason.contains("ORA-28000") || reason.contains("ORA-01005");
    }

    /**
     * Tries every connection URL built for one host name or ip address and
     * prints whether each was accepted and how long the connect took.
     *
     * The connection of the first accepted URL is kept and returned, every
     * further accepted connection is closed at once. The run stops at the
     * first credentials error, as every refused login counts towards the
     * FAILED_LOGIN_ATTEMPTS limit of the monitoring user.
     *
     * @param urlList    the URLs built for one host name or ip address.
     * @param targetName the host name or ip address the URLs were built with.
     * @param username   the user the connection is made with.
     * @param dbConProp  the connection properties, the user and the
     *                   tcps/ssl store properties.
     */
    private static URLAttempt tryConnectionURLs(String[] urlList, String targetName, String username, Properties dbConProp)
    {
        URLAttempt attempt = new URLAttempt();

        StartUtil.printStr("\n ---- Trying the "+urlList.length+" monitor connection URLs against "+targetName+" ----");
        for(int at = 0; at < urlList.length; at++)
        {
            Connection connection = null;
            try
            {
                String url = urlList[at];
                if(!isValidJDBCURL(url))
                {
                    StartUtil.printStr("\n URL "+(at + 1)+" of "+urlList.length+" SKIPPED : not a connection URL this product builds -> "+url);
                    continue;
                }

                long connectStartTime = System.currentTimeMillis();
                connection = DriverManager.getConnection(url, dbConProp);
                long connectEndTime = System.currentTimeMillis();
                StartUtil.printStr("\n URL "+(at + 1)+" of "+urlList.length+" SUCCEEDED for user "+username+" after "+ (connectEndTime - connectStartTime) +" ms -> "+urlList[at]);
                // Every accepted URL is recorded, not only the first, so the summary can list all
                // of them; positions are zero-based here.
                attempt.worked.add(at);
                if(attempt.kept == null)
                {
                    // Keep the first accepted connection; later ones are
                    // closed below.
                    attempt.kept = connection;
                    connection = null;
                }
            }
            catch(Exception exp)
            {
                StartUtil.printStr("\n URL "+(at + 1)+" of "+urlList.length+" FAILED for user "+username+" -> "+urlList[at]);
                StartUtil.printStr(" Reason : "+ exp.getMessage());
                // Oracle errors carry an ORA- code in the message, so the trace is printed only
                // for other failures, or when there is no message.
                if(exp.getMessage() == null || exp.getMessage().indexOf("ORA-")== -1)
                {
                    StartUtil.printStr(getStackTrace(exp));
                }

                if(isCredentialError(exp))
                {
                    StartUtil.printStr("\n The credentials are wrong or the account is locked. The remaining URLs are not tried : every refused login counts towards the Oracle FAILED_LOGIN_ATTEMPTS limit and would lock the monitoring user.");
                    attempt.credentialRefused = true;
                    // Stopping here leaves the rest of the array untried; the finally block still
                    // runs for this URL.
                    break;
                }
            }
            finally
            {
                // The kept connection was set to null above and is not closed here.
                closeConnection(connection);
            }
        }
        return attempt;
    }

    /**
     * Closes the connection quietly.
     */
    private static void closeConnection(Connection connection)
    {
        if(connection != null)
        {
            try
            {
                connection.close();
            }
            catch(Exception exp)
            {
            }
        }
    }

    /**
     * Returns the stack trace of the exception as a String.
     *
     * @param exception the exception whose trace is written out.
     */
    private static String getStackTrace(Exception exception)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);

        return stringWriter.toString();
    }

    /**
     * Prints which URLs of one host name or ip address were accepted, which of
     * them the monitor would connect with, or that none was accepted.
     *
     * @param against The host name or ip address the URLs were built with.
     * @param worked The positions, in the URL array, of the URLs that were
     *               accepted, the one the monitor would connect with is first.
     * @param urlList The URLs built for the host name or ip address.
     */
    private static void printURLResult(String against, List<Integer> worked, String[] urlList)
    {
        if(worked.isEmpty())
        {
            // An empty list also results when the ip address was skipped after a credentials error
            // at the host name.
            StartUtil.printStr(" "+against+" : none of the "+urlList.length+ " URLs was accepted.");
            return;
        }

        StringBuilder accepted = new StringBuilder();
        for(Integer at : worked)
        {
            // Positions are printed one-based: worked [0, 2] of 4 URLs prints "URLs 1, 3 of 4
            // accepted" and names URL 1 as the one the monitor would connect with.
            accepted.append((accepted.length() > 0) ? ", " : "").append(at + 1);
        }
        StartUtil.printStr(" "+against+" : "+ ((worked.size() > 1) ? "URLs " : "URL ") + accepted+" of "+urlList.length + " accepted. The monitor would connect with URL "+ (worked.get(0) + 1)+ " -> " +urlList[worked.get(0)]);
    }

    /**
     * Command line check of the discovery of and the connection to an Oracle
     * database: resolves the host, checks the port, tries the connection URLs
     * and runs a query, printing the results.
     *
     * @param args The host name, port number, user name, password and the
     *             instance name of the Oracle database, and optionally the
     *             protocol (tcp or tcps).
     */
    public static void main(String[] args)
    {
        try
        {
            if(args.length < 5)
            {
                StartUtil.printStr("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Username  Password  Instance_Name\n");
                // Exits with status 0 even on a usage error.
                System.exit(0);
            }

            String hostname = args[0];
            // ip starts as the argument as given and keeps that value when the address cannot be
            // resolved.
            String ip = args[0];
            String portno = args[1];
            String username = args[2];
            String password = args[3];
            String databasename = args[4];
            // tcps is chosen only when exactly six arguments are given and the sixth equals the
            // tcps name, ignoring case; five, or seven or more, arguments give tcp.
            String protocol = args.length == 6 && OracleDBConnectionUtil.tcpsProtocol.equalsIgnoreCase(args[5])? OracleDBConnectionUtil.tcpsProtocol : OracleDBConnectionUtil.tcpProtocol;
            boolean isTcps = OracleDBConnectionUtil.tcpsProtocol.equals(protocol);
            Connection con = null;
            ResultSet rs = null;
            Statement stmt = null;

            boolean method_hostname = false;
            boolean method_hostip = false;
            Properties dbConProp = new Properties();

            dbConProp.setProperty("user", username);
            dbConProp.setProperty("password", password);

            // Set only for tcps; the key store and the trust store point to the same file with the
            // same password.
            if(isTcps) {
            	String storePath = OracleDBConnectionUtil.getOracleStorePath();                     
            	dbConProp.setProperty("javax.net.ssl.keyStoreType", FIPSUtil.getKeyStoreType());
            	dbConProp.setProperty("javax.net.ssl.keyStore", storePath);
            	dbConProp.setProperty("javax.net.ssl.keyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
            	dbConProp.setProperty("javax.net.ssl.trustStoreType", FIPSUtil.getKeyStoreType());
            	dbConProp.setProperty("javax.net.ssl.trustStore", storePath);
            	dbConProp.setProperty("javax.net.ssl.trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
            }

            // Resolve the fully qualified host name and the ip address.
            try
            {
                hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
            }
            catch(Exception e)
            {
                StartUtil.printStr("\n Problem in getting the fully qualified hostname name for host "+hostname+" \n");
                e.printStackTrace();
            }
            try
            {
                // Resolves from hostname, which is the canonical name when the lookup above
                // succeeded and the argument as given otherwise.
                ip = InetAddress.getByName(hostname).getHostAddress();
            }
            catch(Exception e)
            {
                StartUtil.printStr("\n Problem in getting ip address for the host "+ip+" \n");
                e.printStackTrace();
            }
            // Check that the Oracle driver is on the class path.
            try
            {
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            }
            catch(Exception e)
            {
                StartUtil.printStr("\n The class path for Oracle jars are not properly set \n");
                System.exit(0);
            }

            if(databasename != null)
            {
                // Either 1 to 20 letters and digits, or a letter followed by up to 256 letters,
                // digits, '_', '$', '#' or '.', so up to 257 characters in all.
                if(!SecurityUtil.matchPattern(databasename, "^([a-zA-Z0-9]{1,20}|[a-zA-Z][a-zA-Z0-9_$#.]{0,256})$"))
                {
                    StartUtil.printStr("\n Invalid instance name. The name must either be up to 20 letters/numbers, or begin with a letter followed by up to 256 letters, numbers, '_', '$', '#' or '.' characters.\n");
                    System.exit(0);
                }
            }

            DiscoveryInfo discInfo = new DiscoveryInfo();
            discInfo.setTargetAddress(hostname);
            // A non-numeric port throws here and ends the run through the outer catch.
            discInfo.setPortNo(Integer.parseInt(portno));

            long start = System.currentTimeMillis();
            OracleDiscovery oracle = new OracleDiscovery();
            if(oracle.checkResourceType(discInfo, 15))
            {
                StartUtil.printStr("\n Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " +(System.currentTimeMillis() - start)+" ms \n");
            }
            else
            {
                StartUtil.printStr("\n Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " +(System.currentTimeMillis() - start)+" ms \n");
            }

            // The same DiscoveryInfo is reused; only the target address changes for the second
            // check.
            discInfo.setTargetAddress(ip);
            start = System.currentTimeMillis();

            if(oracle.checkResourceType(discInfo, 15))
            {
                StartUtil.printStr("\n Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " +(System.currentTimeMillis() - start)+" ms \n");
            }
            else
            {
                StartUtil.printStr("\n Discovery for database using ip address " + ip + " and port number " + portno + " failed after " +(System.currentTimeMillis() - start)+" ms \n");
            }

            // Build the connection URLs for the host name and for the ip
            // address and try them one by one.
            String[] urlsForHostname = OracleDBConnectionUtil.getConnectionURLs(hostname, portno, databasename, protocol, isTcps);
            String[] urlsForIP = OracleDBConnectionUtil.getConnectionURLs(ip, portno, databasename, protocol, isTcps);

            URLAttempt hostnameAttempt = tryConnectionURLs(urlsForHostname, hostname, username, dbConProp);
            // After a credentials error at the host name the ip address is not
            // tried, so the account is not locked.
            URLAttempt ipAttempt = hostnameAttempt.credentialRefused ? new URLAttempt() : tryConnectionURLs(urlsForIP, ip, username, dbConProp);

            List<Integer> workingURLForHostname = hostnameAttempt.worked;
            List<Integer> workingURLForIP = ipAttempt.worked;
            method_hostname = !workingURLForHostname.isEmpty();
            method_hostip = !workingURLForIP.isEmpty();
            StartUtil.printStr("\n ---------- Connection URL summary ----------");
            printURLResult("host name "+hostname, workingURLForHostname, urlsForHostname);
            printURLResult("ip address "+ip, workingURLForIP, urlsForIP);
            StartUtil.printStr(" -------------------------------------------\n");
            // Use the host name's connection if one worked, else the ip
            // address's, and close the other.
            con = method_hostname ? hostnameAttempt.kept : ipAttempt.kept;
            // closeConnection ignores null, so this also covers the case where the other attempt
            // kept nothing.
            closeConnection(method_hostname ? ipAttempt.kept : hostnameAttempt.kept);

            if (method_hostname || method_hostip)
            {
                try
                {
                    stmt = con.createStatement();
                    long connectStartTime = System.currentTimeMillis();
                    rs = stmt.executeQuery("select * from v$instance");
                    long connectEndTime = System.currentTimeMillis();
                    // The timing is printed only when the query returns a row.
                    if (rs.next())
                        StartUtil.printStr("\n Query successfully executed after " + (connectEndTime - connectStartTime) + " ms \n");
                    rs.close();
                    stmt.close();
                    con.close();
                }
                catch(Exception e)
                {
                    rs = null;
                    stmt = null;
                    // con is non-null here, since this block runs only when a connection was kept;
                    // an exception from close goes on to the outer catch.
                    con.close();
                    StartUtil.printStr("\n Unable to execute query \n");
                    e.printStackTrace();
                }
            }
        }
        catch(Exception exp)
        {
            // Also reached for failures the inner blocks do not catch, such as an invalid port
            // number.
            StartUtil.printStr("\n Error occured while connecting to the database \n");
            exp.printStackTrace();
        }
    }
}
