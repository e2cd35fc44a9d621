/*
 * Collects health and performance data from a Sybase ASE server and returns it as one
 * newline-separated text block of key=value lines and tab-and-pipe tables. callMain first calls
 * CheckAuthentication, which picks a jConnect or jTDS driver, opens the shared con field, times
 * the login and maps login errors to status properties. On success, callMain reads driver
 * metadata, connection and memory figures from sp_monitorconfig, and the page size. It then
 * appends the database, process and transaction tables built by the private helpers on one shared
 * Statement, and finally closes the statement and connection. A separate main method gives a
 * command-line connectivity check that uses only the jTDS driver.
 */
package com.adventnet.appmanager.server.framework.Sybase;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

/**
 * Data Collector class for Sybase ASE Server.
 */
public class SybaseASEDataCollector implements CustomDCInf {
    
    /**
     * Filled by setProperties under partly renamed keys (HOST, PORT); callMain reads only
     * "username" from it, for log messages.
     */
    Properties dbprops = new Properties();

    /**
     * Opened by CheckAuthentication and used afterwards by callMain, which owns it and closes it
     * in its finally block, so CheckAuthentication must run before any query.
     */
    public Connection con = null;
    public boolean ispolling=false;
    
    
    /**
     * Stays -1 until callMain parses the "resourceid" property; it is used only in log messages
     * and passed to the helpers for their logs.
     */
    long resourceid=-1;
    
    
    /**
     * Builds the full result text for one poll: authentication and connection status first, then
     * metric lines, then the tables. Each metric block has its own try/catch, so one failing
     * system procedure only drops its own lines and the later blocks still run.
     */
    @Override
    public String callMain(Properties props) {
        Properties dcComponents = (Properties)props.get("DCComponents");
        StringBuilder sybaseASEData = new StringBuilder();
        
        // Runs before the try, so a missing or non-numeric "resourceid" throws
        // NumberFormatException straight out of callMain.
        resourceid=Long.valueOf(props.getProperty("resourceid"));
        
        Properties postProp = new Properties();
        Statement stmt = null;
        ResultSet rs = null;
        CallableStatement cal = null;
        
        try{
            ispolling=true;
            
            // Besides returning status properties, this call assigns con; everything below depends
            // on that side effect.
            postProp = CheckAuthentication(props);
            
            String authentication = postProp.getProperty("authentication");
            
            // On a failed login, only status keys are returned and no metrics. The finally block
            // below still runs; stmt is null here, and con is closed only if it holds a
            // connection.
            if("failed".equalsIgnoreCase(authentication)){
                sybaseASEData.append("script_availability="+postProp.getProperty("script_availability")+"\n");
                sybaseASEData.append("script_message="+postProp.getProperty("script_message")+"\n");
                sybaseASEData.append("script_code=error\n");
                sybaseASEData.append("custom_dc_error_message="+postProp.getProperty("custom_dc_error_message")+"\n");
                sybaseASEData.append("custom_dc_error_code=error\n");
                sybaseASEData.append("script_health="+postProp.getProperty("script_health")+"\n");
                sybaseASEData.append("script_health_message="+postProp.getProperty("script_health_message")+"\n");
                return sybaseASEData.toString();
            }
            
            // Runs only after authentication passed. A missing host, instance, port, username
            // or jconnect throws inside setProperties. The outer catch then leaves the
            // result empty, since nothing has been appended yet.
            setProperties(props);
            
            String url = postProp.getProperty("ConnectionURL");
            String userName = dbprops.getProperty("username");
            
            // ConnectionTime is set only when the login succeeded, which is the only way to get
            // here, so the response time line carries a real millisecond value.
            sybaseASEData.append("script_availability="+postProp.getProperty("script_availability")+"\n");
            sybaseASEData.append("script_responsetime="+postProp.getProperty("ConnectionTime")+"\n");
            
            if(con!=null){
                stmt = con.createStatement();
                // The 600-second timeout applies only to queries run through stmt (page size and
                // the three tables), not to the prepareCall statements.
                stmt.setQueryTimeout(600);
                DatabaseMetaData con_meta= con.getMetaData();
                String driverName=con_meta.getDriverName();
                String driverVersion = String.valueOf(con_meta.getDriverVersion());
                // Major and minor versions are joined with a dot, e.g. major 3 and minor 1 give
                // "3.1"; the same pair is written as the Version line.
                String databaseVersion = con_meta.getDatabaseMajorVersion()+"."+ con_meta.getDatabaseMinorVersion();
                sybaseASEData.append("Version="+con_meta.getDatabaseMajorVersion()+"."+con_meta.getDatabaseMinorVersion()+"\n");
                try{
                    // Total remote connections
                    long totalremotes=0;
                    // Only the first row is read. The total is the sum of active and free slots,
                    // e.g. Num_active 12 and Num_free 8 give TotalRemoteConnections=20; Pct_act is
                    // passed on as reported.
                    cal = con.prepareCall("exec sp_monitorconfig 'number of remote connection'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totalremotes=(rs.getLong("Num_active")) + ( rs.getLong("Num_free"));
                        
                        sybaseASEData.append("TotalRemoteConnections="+totalremotes+"\n");
                        sybaseASEData.append("Active Remote Connections="+rs.getLong("Num_active")+"\n");
                        sybaseASEData.append("Remote Connection Percentage="+rs.getDouble("Pct_act")+"\n");
                    }
                }catch(Exception ex){
                    AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE remote connection for SYBASE server version "+ databaseVersion+" while connected to the server with an JDBC driver "+ driverName+" Version: "+driverVersion+" using the url: "+ url+ " and user as "+userName+" due to "+ex.getMessage());
                    ex.printStackTrace();
                }finally{
                    // rs is reused by every block, so each block closes its own result in finally
                    // before the next query assigns a new one.
                    closeResultSet(rs);
                }
                
                try{
                    // Total user connections
                    long totaluser=0;
                    // Same pattern as the remote block: total = Num_active + Num_free, e.g. 45
                    // active and 55 free give TotalUserConnections=100.
                    cal = con.prepareCall("exec sp_monitorconfig 'number of user connection'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        totaluser=(rs.getLong("Num_active")) + ( rs.getLong("Num_free"));
                        
                        sybaseASEData.append("TotalUserConnections="+totaluser+"\n");
                        sybaseASEData.append("Active User Connections="+rs.getLong("Num_active")+"\n");
                        sybaseASEData.append("User Connection Percentage="+rs.getDouble("Pct_act")+"\n");
                    }
                }catch(Exception ex){
                    AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE user connection for SYBASE server version "+ databaseVersion+" while connected to the server with an JDBC driver "+ driverName+" Version: "+driverVersion+" using the url: "+ url+ " and user as "+userName+" due to "+ex.getMessage());
                    ex.printStackTrace();
                }finally{
                    closeResultSet(rs);
                }
                
                // Get the page size of SYBASE server
                String pSize = "2";
                try{
                    // The server page size is divided by 1024 to give a whole-number multiplier,
                    // e.g. 4096 gives 4. The loop keeps the last row's value, and if the query
                    // fails pSize keeps its default of "2".
                    String pagesizequery="select @@maxpagesize/1024";
                    rs = stmt.executeQuery(pagesizequery);
                    while(rs.next()){
                        pSize=rs.getString(1);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    closeResultSet(rs);
                }
                
                try{
                    //Total memory
                    cal = con.prepareCall("exec sp_monitorconfig 'max memory'");
                    rs = cal.executeQuery();
                    if (rs.next()) {
                        // The long product is divided by 1024.0, so the result is a double.
                        // Example with Num_active 30000, Num_free 10000 and pSize "2": total is
                        // 40000*2/1024.0 = 78.125, used is 58.59375 and free is 19.53125.
                        double TotalMemory=(rs.getLong("Num_active") + rs.getLong("Num_free")) *
                                (Integer.parseInt(pSize))/ 1024.0;
                        double MemoryUsedPct=rs.getDouble("Pct_act");
                        sybaseASEData.append("Total Memory="+TotalMemory+"\n");
                        sybaseASEData.append("Memory Used="+(rs.getLong("Num_active")) *Integer.parseInt(pSize)/1024.0+"\n");
                        sybaseASEData.append("Free Memory="+(rs.getLong("Num_free")) * Integer.parseInt(pSize)/ 1024.0+"\n");
                        sybaseASEData.append("Used Memory Percentage="+MemoryUsedPct+"\n");
                    }
                }catch(Exception ex){
                    AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE memory usage for SYBASE server version "+ databaseVersion+" while connected to the server with an JDBC driver "+ driverName+" Version: "+driverVersion+" using the url: "+ url+ " and user as "+userName+" due to "+ex.getMessage());
                    ex.printStackTrace();
                }finally{
                    closeResultSet(rs);
                }
                
                try{
                    // database details
                    if(dcComponents != null && (Boolean)dcComponents.get("SYBASEDATABASEDETAILS")){
                        sybaseASEData.append(getDatabasedetails(stmt,resourceid));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // process details
                sybaseASEData.append(getProcessdetails(stmt,resourceid));
                // transaction details
                
                sybaseASEData.append(getTransactiondetails(stmt,resourceid));
                
            }
            else{
                // Reached only when the login passed but con is still null, which can happen
                // because Driver.connect returns null for a URL the driver does not accept.
                AMLog.debug("Not able to make connection to the Sybase ASE Server as connection is null for ResourceID :"+resourceid);
            }
        }catch(Exception e){
            // Also catches failures from setProperties and from CheckAuthentication itself, e.g. a
            // null username rejected by Properties.put. Lines appended before the failure are kept
            // in the returned text.
            AMLog.debug("Problem occured during datacollection of Sybase ASE Server for ResourceID :"+resourceid+" with error "+e.getMessage());
            e.printStackTrace();
        }finally{
            // The statement is closed in its own try, so a failure there still lets the connection
            // close. This block also runs after the early return for failed authentication.
            try{
                try {
                    if (stmt != null){
                        stmt.close();
                    }
                } catch (Exception ex){
                    AMLog.debug( "SYBASE : Problem while closing the statement for SYBASE Database for SYBASE server ResourceID :"+ resourceid+ " due to "+ex.getMessage());
                }
                if (con != null){
                    con.close();
                }
            }catch(Exception e){
                AMLog.debug( "SYBASE : Problem while closing the connection for SYBASE Database for SYBASE server ResourceID :"+ resourceid+ " due to "+e.getMessage());
                e.printStackTrace();
            }
        }
        
        return sybaseASEData.toString();
    }
    
    /**
     * Every listed key except password must be present in props, because Properties.setProperty
     * throws NullPointerException on a null value. A missing password becomes empty.
     */
    public void setProperties(Properties props) {
        // The DCComponents object is stored as is, with put rather than setProperty, because it is
        // a nested Properties and not a string.
        if(props.containsKey("DCComponents")){
            Properties DCComponents = (Properties)props.get("DCComponents");
            dbprops.put("DCComponents", DCComponents);
        }
        
        dbprops.setProperty("HOST", props.getProperty("host"));
        dbprops.setProperty("instance", props.getProperty("instance"));
        dbprops.setProperty("PORT", props.getProperty("port"));
        dbprops.setProperty("username", props.getProperty("username"));
        dbprops.setProperty("password", props.getProperty("password", ""));
        dbprops.setProperty("jconnect", props.getProperty("jconnect"));
    }
    
    /**
     * Returns a fresh Properties with the script_* status keys, "authentication" set to passed or
     * failed, and on the paths that reach the driver load, "ConnectionURL". As a side effect it
     * assigns con on success.
     */
    @Override
    public Properties CheckAuthentication(Properties p)
    {
        Properties toreturn = new Properties();
        String host=p.getProperty("host");
        String port=p.getProperty("port");
        String user=p.getProperty("username");
        String pass=p.getProperty("password");
        String jconnect=p.getProperty("jconnect");
        String instance=p.getProperty("instance");
        String error=null;
        Driver d=null;
        String url = new String();
        String result = "failed";
        // Any value other than "true" in any letter case, including null, is normalized to
        // "False". This is written back into the caller's props, so later reads of "jconnect" see
        // the normalized value.
        if(!("true").equalsIgnoreCase(jconnect))
        {
            jconnect = "False";
            p.setProperty("jconnect",jconnect);
        }
        
        // Defaults for a successful login: availability "0", health "5" and empty messages. The
        // catch blocks below overwrite only some of them.
        toreturn.setProperty("script_availability", "0");
        toreturn.setProperty("script_message", "");
        toreturn.setProperty("script_code", "");
        toreturn.setProperty("custom_dc_error_message", "");
        toreturn.setProperty("custom_dc_error_code", "");
        toreturn.setProperty("script_health", String.valueOf(5));
        toreturn.setProperty("script_health_message", "");
        
        try {
            
            if(("true").equalsIgnoreCase(jconnect))
            {
                // The jconnect flag selects the driver class. Loading by reflection means a
                // missing driver jar shows up as the exception handled below, not as a link error.
                d=(Driver) Class.forName("com.sybase.jdbc4.jdbc.SybDriver").newInstance();
                url = "jdbc:sybase:Tds:"+host+":"+port+"/"+instance+"";
                toreturn.setProperty("ConnectionURL", url);
            }
            else
            {
                d=(Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                // The jTDS URL has an empty host part; the server name is supplied through the
                // "servername" connection property set below.
                url = "jdbc:jtds:sybase://:"+port+"/"+instance+"";
                toreturn.setProperty("ConnectionURL", url);
            }
        } catch (Exception e) {
            // A driver-load failure returns early, with "error" set but the script_* keys left at
            // their defaults and no ConnectionTime.
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.db2.nodriver.text"));
            AMLog.debug("SYBASE : Authentication check "+ toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for sybase in "+host+" : "+port);
            return toreturn;
        }
        
        java.util.Properties p1 = new java.util.Properties();
        // Properties.put rejects a null value, so a missing username throws NullPointerException
        // here, outside both try blocks.
        p1.put("user", user);
        
        if(pass!=null){
            p1.put("password", pass);
        }
        else{
            p1.put("password", "");
        }
        
        p1.put("servername", host);
        // loginTimeout is added as a driver property only when DBQueryUtil.isPgsql() returns
        // false; the DriverManager timeout below is set in every case.
        if(!DBQueryUtil.isPgsql()) {
            p1.put("loginTimeout", Constants.socketTimeOut * 10);
        }
        
        try {
            // DriverManager.setLoginTimeout is JVM-wide, so it also affects other DriverManager
            // logins in the same process.
            DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
            long starttime = System.currentTimeMillis();
            // The jConnect login does not use the stored ConnectionURL. It builds its own URL with
            // password encryption and ServiceName=instance, and passes user and password directly
            // instead of through p1.
            if(("true").equalsIgnoreCase(jconnect)) {
                // jConnect login with encrypted password
                con=DriverManager.getConnection("jdbc:sybase:Tds:"+host+":"+port+"?ENCRYPT_PASSWORD=true&JCE_PROVIDER_CLASS=org.bouncycastle.jce.provider.BouncyCastleProvider&ServiceName="+instance ,user, pass);
            }else{
                // The jTDS path connects through the loaded Driver instance with p1, so host,
                // credentials and timeout all come from the properties.
                con =d.connect(url,p1);
            }			
            long endtime = System.currentTimeMillis();
            // Measured around the connect call only, e.g. a start of 1000 ms and an end of 1250 ms
            // store "250".
            long connectiontime = endtime-starttime;
            toreturn.setProperty("ConnectionTime", Long.toString(connectiontime));
            result = "passed";
        } catch (Exception e) {
            
            // The message is matched against fixed substrings in order, and the first match picks
            // the localized error text. A message matching none of them falls through to the
            // generic unable-to-connect text.
            error = e.getMessage() != null ? e.getMessage() : "";
            if(error!=null){
                if(((error.indexOf("Unknown server"))!=-1)||((error.indexOf("java.net.UnknownHostException"))!=-1)){
                    error = FormatUtil.getString("am.error.machine.down");
                    toreturn.setProperty("script_availability", "1");
                }
                else if(((error.indexOf("IO Exception opening socket"))!=-1)||((error.indexOf("Server may be down"))!=-1)){
                    error = FormatUtil.getString("am.sybase.serverdown");
                    toreturn.setProperty("script_availability", "1");
                }
                else if(((error.indexOf("java.net.ConnectException"))!=-1)||((error.indexOf("Could not create socket"))!=-1)){
                    error = FormatUtil.getString("am.webclient.sybase.checkport");
                }
                else if(((error.indexOf("Attempt to locate entry in sysdatabases"))!=-1)){
                    error = FormatUtil.getString("am.webclient.sybase.checkdbname");
                    toreturn.setProperty("script_availability", "1");
                }
                else if(((error.indexOf("Login failed"))!=-1)){
                    error = FormatUtil.getString("am.db2.authentication.wrong");
                    toreturn.setProperty("script_availability", "1");
                }
                else if(error.indexOf(FormatUtil.getString("am.sybase.aserunoutoflocks"))!=-1){
                    error = FormatUtil.getString("am.sybase.aserunoutoflocks");
                    toreturn.setProperty("script_availability", "1");
                }
                else {
                    error = FormatUtil.getString("am.sybase.unabletoconnect");
                    toreturn.setProperty("script_availability", "1");
                }
            }
            e.printStackTrace();
            toreturn.setProperty("script_message", error);
            toreturn.setProperty("custom_dc_error_message", error);
            toreturn.setProperty("custom_dc_error_code", "error");
            // Every connection failure sets health to "1" and copies the same mapped message into
            // all four message keys, which callMain's failure branch then writes out.
            toreturn.setProperty("script_health", String.valueOf(1));
            toreturn.setProperty("script_health_message", error);
            toreturn.setProperty("error", error);
            result = "failed";
        }
        // Set on both paths; callMain checks only this key to decide between metrics and the error
        // lines.
        toreturn.setProperty("authentication", result);
        return toreturn;
    }
    
    /**
     * Returns a table wrapped in start and end marker lines, with a header and one row per
     * process. Fields are separated by a tab and a pipe, and each row ends with a newline. With a
     * null statement, only the start marker and header are returned.
     */
    private String getProcessdetails(Statement stmt, long resid){
        StringBuilder processData = new StringBuilder();
        ResultSet rs = null;
        processData.append("<--table Command Process Details starts-->\n");
        processData.append("spid\t|Status\t|HostNameOrIPaddress\t|ProcessName\t|Command\t|UserName\t|DBName\t|PhysicalIO\t|MemUsage\t|Time Blocked\n");
        // Processes with status 'sleeping' are left out; the joins on suid and dbid add the login
        // name and database name to each process.
        String query = "select p.spid, p.status,p.hostname,p.ipaddr,p.program_name,p.cmd,l.name,d.name as dbname,p.physical_io,p.memusage,p.time_blocked from master..sysprocesses p,master..syslogins l,master..sysdatabases d where p.status!='sleeping' and p.suid=l.suid and p.dbid=d.dbid";
        if(stmt != null){
            try{
                rs = stmt.executeQuery(query);
                while(rs.next()){
                    processData.append(rs.getString("spid") != null ? rs.getString("spid") + "\t|" : "\t|");
                    processData.append(rs.getString("status") != null ? rs.getString("status") + "\t|" : "\t|");
                    // The host name is preferred, and the IP address is used only when the host
                    // name is null, so the column always holds at most one of them.
                    processData.append(rs.getString("hostname") != null ? rs.getString("hostname") + "\t|" : (rs.getString("ipaddr") != null ? rs.getString("ipaddr") + "\t|" : "\t|"));
                    processData.append(rs.getString("program_name") != null ? rs.getString("program_name") + "\t|" : "\t|");
                    processData.append(rs.getString("cmd") != null ? rs.getString("cmd") + "\t|" : "\t|");
                    processData.append(rs.getString("name") != null ? rs.getString("name") + "\t|" : "\t|");
                    processData.append(rs.getString("dbname") != null ? rs.getString("dbname") + "\t|" : "\t|");
                    // Null numeric columns are written as "0", while null text columns are left
                    // empty, keeping ten fields per row.
                    processData.append(rs.getString("physical_io") != null ? rs.getString("physical_io") + "\t|" : "0\t|");
                    processData.append(rs.getString("memusage") != null ? rs.getString("memusage") + "\t|" : "0\t|");
                    processData.append(rs.getString("time_blocked") != null ? rs.getString("time_blocked") + "\n" : "0\n");
                }
            }catch(Exception ex){
                AMLog.debug("[SybaseASEDataCollector : getProcessdetails] - Error while collecting current process details for sybase ResourceID :"+ resid);
                ex.printStackTrace();
            }finally{
                // The end marker is appended in finally, so the table stays closed even when the
                // query or a row fails partway through.
                processData.append("<--table Command Process Details ends-->\n");
                try{
                    if(rs != null){
                        rs.close();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return processData.toString();
    }
    
    /**
     * Same table format as the process details: marker lines, a header, and nine tab-and-pipe
     * fields per row ending in a newline.
     */
    private String getTransactiondetails(Statement stmt, long resid){
        StringBuilder transactionData = new StringBuilder();
        ResultSet rs = null;
        transactionData.append("<--table Transaction Details starts-->\n");
        transactionData.append("transactionSpid\t|Type\t|Coordinator\t|StartTime\t|State\t|Connection\t|DatabaseName\t|ProgramName\t|TransactionName\n");
        // spt_values is joined four times, filtered on types 'T1' to 'T4', to turn the numeric
        // state, connection, type and coordinator codes into names. Rows also join sysprocesses by
        // spid and sysdatabases by masterdbid.
        String query = "select type = convert(char(11),v3.name), coordinator = convert(char(10), v4.name),starttime=convert(char(20), starttime), state = convert(char(17),v1.name),connection = convert(char(9), v2.name), dbid=masterdbid, ts.spid, xactname,d.name as dbname,p.program_name,starttime as STIME from master.dbo.systransactions ts, master.dbo.spt_values v1,master.dbo.spt_values v2, master.dbo.spt_values v3, master.dbo.spt_values v4,master.dbo.sysprocesses p,master.dbo.sysdatabases d where ts.state = v1.number and v1.type = 'T1' and ts.connection = v2.number and masterdbid=d.dbid and ts.spid=p.spid and v2.type = 'T2' and ts.type = v3.number and v3.type = 'T3' and ts.coordinator = v4.number and v4.type = 'T4'";
        if(stmt != null){
            try{
                rs = stmt.executeQuery(query);
                while(rs.next()){
                    // spid is written first even though it comes late in the select list, to match
                    // the header's column order.
                    transactionData.append(rs.getString("spid") != null ? rs.getString("spid") + "\t|" : "\t|");
                    transactionData.append(rs.getString("type") != null ? rs.getString("type") + "\t|" : "\t|");
                    transactionData.append(rs.getString("coordinator") != null ? rs.getString("coordinator") + "\t|" : "\t|");
                    transactionData.append(rs.getString("starttime") != null ? rs.getString("starttime") + "\t|" : "\t|");
                    transactionData.append(rs.getString("state") != null ? rs.getString("state") + "\t|" : "\t|");
                    transactionData.append(rs.getString("connection") != null ? rs.getString("connection") + "\t|" : "\t|");
                    transactionData.append(rs.getString("dbname") != null ? rs.getString("dbname") + "\t|" : "\t|");
                    transactionData.append(rs.getString("program_name") != null ? rs.getString("program_name") + "\t|" : "\t|");
                    transactionData.append(rs.getString("xactname") != null ? rs.getString("xactname") + "\n" : "\n");
                }
            }catch(Exception ex){
                AMLog.debug("[SybaseASEDataCollector : getTransactiondetails] - Error while collecting transaction details for sybase ResourceID :"+ resid);
                ex.printStackTrace();
            }finally{
                transactionData.append("<--table Transaction Details ends-->\n");
                try{
                    if(rs !=null){
                        rs.close();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return transactionData.toString();
    }
    
    /**
     * Builds the database table with one row per database: used MB, creator, allocated MB, usage
     * percent, log figures and a computed free size.
     */
    private String getDatabasedetails(Statement stmt, long resid){
        StringBuilder databaseData = new StringBuilder();
        ResultSet rs = null;
        // The creator lookup runs first on the same Statement. It closes its own result before the
        // main query runs, because a Statement keeps only one open ResultSet.
        HashMap creator = getCreators(stmt,resid);
        databaseData.append("<--table Database Details starts-->\n");
        databaseData.append("Name\t|Used Size MB\t|Creator\t|Database Size\t|Used Size Percentage\t|Log Used MB\t|Log_Size\t|Log Used %\t|FreeSize\n");
        // Sums sysusages per database, leaving rows with segmap 4 out of the data totals and
        // counting rows with segmap 4 or 7 as log. Sizes are scaled by @@maxpagesize and 1048576.
        // str(...,10,2) returns padded text with two decimals.
        String query = "SELECT db_name(d.dbid) as DB, " +
                "ceiling(sum(case when u.segmap != 4 " +
                "then u.size/1048576.*@@maxpagesize end )) " +
                "as MBallocated, " +
                "str((sum(case when u.segmap != 4 " +
                "then size - curunreservedpgs(u.dbid, u.lstart, u.unreservedpgs) " +
                "end)/1048576.*@@maxpagesize), 10,2) as MBused, " +
                "str(100 * (1 - 1.0 * sum(case when u.segmap != 4 " +
                "then curunreservedpgs(u.dbid, u.lstart, u.unreservedpgs) " +
                "end) / " +
                "sum(case when u.segmap != 4 then u.size end)),10,2) as usage, " +
                "str(sum(case when u.segmap in (4,7) then u.size/1048576.*@@maxpagesize end), 10,2) as log_size, " +
                "str((lct_admin('num_logpages',d.dbid)/1048576.*@@maxpagesize) , 10,2) as log_used, " +
                "str((lct_admin('num_logpages',d.dbid) / " +
                "(sum(case when u.segmap in (4,7) then u.size end)/100.)),10,2) as log_used_pct " +
                "from master..sysdatabases d, master..sysusages u " +
                "where u.dbid = d.dbid " +
                "group by d.dbid " +
                "order by db_name(d.dbid)";
        if(stmt != null){
            try{
                rs = stmt.executeQuery(query);
                while(rs.next()){
                    String MU = rs.getString("MBused");
                    String MB = rs.getString("MBallocated");
                    // Free size is allocated minus used, computed as floats. Float.parseFloat
                    // trims the padding, e.g. "100" and "     35.50" give 64.5. A null in either
                    // column throws here, which ends the whole table at that row.
                    float fsize = Float.parseFloat(MB) - Float.parseFloat(MU);
                    databaseData.append(rs.getString("DB") != null ? rs.getString("DB") + "\t|" : "\t|");
                    databaseData.append(rs.getString("MBused") != null ? rs.getString("MBused") + "\t|" : "\t|");
                    // The creator map is keyed by database name; a name with no entry, or a null
                    // creator, leaves the column empty.
                    databaseData.append(creator.get(rs.getString("DB")) != null ? creator.get(rs.getString("DB")).toString() + "\t|" : "\t|" );
                    databaseData.append(rs.getString("MBallocated") != null ? rs.getString("MBallocated") + "\t|" : "\t|");
                    databaseData.append(rs.getString("usage") != null ? rs.getString("usage") + "\t|" : "\t|");
                    databaseData.append(rs.getString("log_used") != null ? rs.getString("log_used") + "\t|" : "\t|");
                    databaseData.append(rs.getString("log_size") != null ? rs.getString("log_size") + "\t|" : "\t|");
                    databaseData.append(rs.getString("log_used_pct") != null ? rs.getString("log_used_pct") + "\t|" : "\t|");
                    databaseData.append(String.valueOf(fsize)+"\n");
                }
            }catch(Exception ex){
                AMLog.debug("[SybaseASEDataCollector : getDatabasedetails] - Error while collecting Database details for sybase ResourceID :"+ resid);
                ex.printStackTrace();
            }finally{
                databaseData.append("<--table Database Details ends-->\n");
                try{
                    if(rs != null){
                        rs.close();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return databaseData.toString();
    }
    
    /**
     * Maps each database name to its creator login name. On a query failure, it returns whatever
     * was read so far, possibly an empty map.
     */
    private HashMap getCreators(Statement stmt, long resid){
        HashMap creator = new HashMap();
        ResultSet rs = null;
        try{
            // The left outer join keeps databases whose suid matches no login, so those map to a
            // null creator. If two rows share a database name, the later row wins.
            String creatorQuery = "select  t.name as creator,s.name as dbname from master.dbo.sysdatabases s left outer join master.dbo.syslogins t on s.suid=t.suid" ;
            rs = stmt.executeQuery(creatorQuery);
            while(rs.next()){
                creator.put(rs.getString("dbname"), rs.getString("creator"));
            }
        }catch(Exception ex){
            AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE database details CREATOR for SYBASE ResourceID :"+ resid);
            ex.printStackTrace();
        }finally{
            closeResultSet(rs);
        }
        return creator;
    }
    /**
     * Close failures are logged and swallowed, so cleanup never hides the original exception of
     * the caller.
     */
    private void closeResultSet(ResultSet set){
        try{
            if(set != null){
                set.close();
            }
        }catch(Exception ex){
            AMLog.debug("Exchange : Exception in closing the ResultSet",ex);
            ex.printStackTrace();
        }		
    }
    
    
    /**
     * Standalone check that loads jTDS, resolves the host, tries two logins and runs one test
     * query, printing each outcome to standard output.
     */
    public static void main(String[] args)
    {
        Connection con=null;
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
            // Fewer than four arguments prints the usage text and exits; only the first five
            // arguments are read.
            if(args.length < 4)
            {
                System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password \n");
                System.exit(0);
            }

            String hostname = args[0];
            String ip = args[0];
            String portno=args[1];
            String databasename=args[2];
            String username=args[3];
            String password="";
            // The password is taken only when exactly five arguments are given; otherwise it stays
            // empty.
            if(args.length==5)
            {
                password=args[4];
            }
            Properties p = new Properties();
            p.put("user", username);
            p.put("password", password);
            // Encrypted password login properties
            p.put("ENCRYPT_PASSWORD", "true");
            p.put("JCE_PROVIDER_CLASS", "org.bouncycastle.jce.provider.BouncyCastleProvider");
            boolean method_hostname = false;
            boolean method_hostip = false;
            try
            {
                // If name resolution fails, hostname keeps the raw argument, so the IP lookup
                // below still has a value to work with.
                hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
            }
            catch(Exception e)
            {
                System.out.println("\n Problem in getting the fully qualified hostname name for host "+hostname+" \n");
                e.printStackTrace();
            }

            try
            {
                ip = InetAddress.getByName(hostname).getHostAddress();
            }
            catch(Exception e)
            {
                System.out.println("\n Problem in getting ip address for the host "+ip+" \n");
                e.printStackTrace();
            }

            try
            {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            }
            catch (Exception e)
            {
                System.out.println("\n The class path for SYBASE jars are not properly set \n");
                System.exit(0);
            }

            // Both URLs are identical and have an empty host. The two attempts differ only in the
            // "servername" property set before each connect.
            String url_hostname = "jdbc:jtds:sybase://:"+portno+"/"+databasename;
            String url_ip = "jdbc:jtds:sybase://:"+portno+"/"+databasename;


            try
            {

                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                p.put("servername", hostname);
                long t1 = System.currentTimeMillis();
                // The first attempt uses the canonical hostname as servername.
                con=DriverManager.getConnection(url_hostname,p);
                long t2 = System.currentTimeMillis();
                method_hostname = true;
                System.out.println("\n Connection successfully established while using the url-> "+url_hostname+" and user "+username+" after "+(t2-t1)+" ms \n");
            }
            catch(Exception e)
            {
                System.out.println("\n Unable to connect to sybase server while using the url-> "+url_hostname+" and user "+username+" \n");
                e.printStackTrace();

            }

            try
            {

                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                p.put("servername", ip);
                long t1 = System.currentTimeMillis();
                // A successful second connect replaces con; if it fails, con still holds the
                // connection from the hostname attempt.
                con=DriverManager.getConnection(url_ip,p);
                long t2 = System.currentTimeMillis();
                method_hostip = true;
                System.out.println("\n Connection successfully established while using the url-> "+url_ip+" and user "+username+" after "+(t2-t1)+" ms \n");

            }
            catch(Exception e)
            {
                System.out.println("\n Unable to connect to sybase server while using the url-> "+url_ip+" and user "+username+" \n");
                e.printStackTrace();
            }

            // The test query runs on whichever connection con holds, and success is reported only
            // when at least one row comes back.
            if(method_hostname || method_hostip)
            {
                try
                {
                    stmt = con.createStatement();
                    long t1 = System.currentTimeMillis();
                    rs = stmt.executeQuery("select * from master..sysdatabases");
                    long t2 = System.currentTimeMillis();

                    if(rs.next())
                    {
                        System.out.println("\n Query successfully executed after "+(t2-t1)+" ms \n");
                    }
                }
                catch(Exception e)
                {
                    System.out.println("\n Unable to execute query \n");
                    e.printStackTrace();
                }finally{
                    try{
                        rs.close();
                    }catch(Exception e){
                        rs=null;
                        e.printStackTrace();
                    }
                }
            }

        }
        catch(Exception exp)
        {
            System.out.println("\n Error occured while connecting to the database \n");
            exp.printStackTrace();
        }
        finally{
            // stmt and con may still be null here; each close has its own catch, so the
            // NullPointerException is printed and the second close is still attempted.
            try{
                stmt.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                con.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
