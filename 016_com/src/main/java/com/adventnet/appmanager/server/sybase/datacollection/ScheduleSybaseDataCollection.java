/*
 * Sets up and tears down data collection for a Sybase server monitor, checks Sybase login details,
 * and includes a command-line tool for diagnosing connections. Scheduling waits for the framework
 * to register the monitor's collect data, then stores credentials and marks the managed object as
 * started (DCSTARTED=2) before handing it to the scheduler. Deletion reads that same DCSTARTED
 * value to decide whether the per-monitor Sybase detail tables need clearing, then removes the
 * topology object and managed objects. The authentication check and main both connect through the
 * jTDS driver with a sybase URL and read master..sysdatabases to prove the login can query the
 * server.
 */
package com.adventnet.appmanager.server.sybase.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.sybase.discovery.SybaseDiscovery;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class ScheduleSybaseDataCollection implements AMDCInf {

    /**
     * Returns false if anything in the try block fails, and in that case nothing is scheduled.
     * Returns true only after both table updates have run and the collect data has been passed to
     * the scheduler.
     */
    public boolean ScheduleDataCollection(Properties props) {
        // This parse sits outside the try block, so a missing or non-numeric pollinterval throws a
        // NumberFormatException to the caller instead of returning false.
        int poll=Integer.parseInt(props.getProperty("pollinterval"));
        String username=null,password=null;
        username=props.getProperty("username");
        password=props.getProperty("password");
        String instance=props.getProperty("instance");
        String name=props.getProperty("name");
        String displayname=props.getProperty("displayname");
        CollectData col = null;

        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
        try{
            // Polls every 200 ms, swallowing lookup errors, until the framework returns collect
            // data for this name under type SYBASE. The call blocks until that entry exists.
            do {
                try {    col = api.getCollectData(name, "SYBASE");} catch(Exception e){ //No I18N
                }
                Thread.sleep(200);
            }while(col == null);

            //Updating the polling interval
            AMDataCollectionHandler.getInstance().updateCollectData(name, "SYBASE", poll, true); //No I18N
            // Fetched again after the poll-interval update and cast to ResourceConfig so its
            // resource id can key both update statements.
            ResourceConfig res = (ResourceConfig)api.getCollectData(name, "SYBASE"); //No I18N
            String updatequery="";
            // Username and instance are quote-escaped and placed inside quotes. The password is
            // inserted unquoted, as whatever DBQueryUtil.encode returns. ERRORMSG holds a waiting
            // message until the first poll replaces it.
            updatequery="update AM_RESOURCECONFIG set USERNAME='"+escapeQuote(username)+"', DATABASENAME='"+escapeQuote(instance)+"', PASSWORD="+DBQueryUtil.encode(password)+", ERRORMSG='Data Collection configured. Kindly wait till the next polling interval'"+" where AM_RESOURCECONFIG.RESOURCEID='"+res.getresourceID()+"'"; //No I18N
            AMConnectionPool.executeUpdateStmt(updatequery);

            // DCSTARTED=2 is the value deleteDataCollection checks before it clears the Sybase
            // detail tables. The display name is rewritten only when one was supplied.
            if(displayname==null)
                updatequery="update AM_ManagedObject set DCSTARTED=2 where AM_ManagedObject.RESOURCEID='"+res.getresourceID()+"'"; //No I18N
            else
            {
                updatequery="update AM_ManagedObject set DISPLAYNAME='"+escapeQuote(displayname)+"',  DCSTARTED=2 where AM_ManagedObject.RESOURCEID='"+res.getresourceID()+"'"; //No I18N
                // Only the display-name variant is also recorded through
                // EnterpriseUtil.addUpdateQueryToFile.
                EnterpriseUtil.addUpdateQueryToFile(updatequery);
            }
            AMConnectionPool.executeUpdateStmt(updatequery);
        }catch(Exception e){
            AMLog.debug("SYBASE : Datacollection scheduling failed for SYBASE running at " + name + " due to " + e.getMessage() ); //No I18N
            e.printStackTrace();
            return false;
        }
        AMDataCollectionHandler.getInstance();
        // Runs only after both updates succeeded. col is the object found by the wait loop above.
        AMDataCollectionHandler.scheduleDataCollection(col, true);
        return true;
    }

    /**
     * Checks whether the connection details passed are right by connecting to the Sybase server
     * and running a sample query.
     * @return Properties containing "authentication" (passed or failed), "error" with the reason,
     * and on failure "exception" with the actual error message.
     */
    public Properties CheckAuthentication(  Properties props )
    {
    	// Every exit fills "authentication" and "error". "exception" is set only when a connection
    	// or query error was recognised.
    	Properties toreturn = new Properties();
        String host=props.getProperty("HOST");
        String port=props.getProperty("PORT");
        String user=props.getProperty("username");
        String pass=props.getProperty("password");
        String instance=props.getProperty("instance");

    	Connection con = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	String error = null;
    	String exception = null;

		try {
			// If the jTDS driver class cannot be loaded, the method returns at once with the
			// no-driver message and never tries to connect.
			Class.forName( "net.sourceforge.jtds.jdbc.Driver").newInstance();	// No I18N
		}
		catch (Exception e) {
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.db2.nodriver.text"));
			AMLog.debug("SYBASE : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for sybase in "+host+" : "+port); //No I18N
			return toreturn;
		}

		String url="jdbc:jtds:sybase://"+host+":"+port+"/"+instance+""; //No I18N
		Properties loginProps = new Properties();
		loginProps.put("user",user);	//No I18N
		// Properties is a Hashtable and rejects null values, so a missing password is sent as an
		// empty string.
		if (pass!=null) {
			loginProps.put("password",pass);	//No I18N
		} else {
			loginProps.put("password","");	//No I18N
		}
		loginProps.put("loginTimeout",Constants.socketTimeOut*10);	//No I18N

		try {
			// DriverManager's login timeout is a JVM-wide setting, so this also affects other
			// connections opened through DriverManager afterwards.
			DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
			con = DriverManager.getConnection(url,loginProps);
		}catch (Exception se) {
			// The raw driver message is kept in exception, and error is mapped to a localized key
			// by substring. The order matters: the generic "authorization failure" test comes
			// after the userid and password cases, or it would hide them.
			error = se.getMessage() != null ? se.getMessage() : "";
			exception = error;
			if ( error.indexOf("Unknown server") != -1) { //No I18N
				error = FormatUtil.getString("am.error.machine.down"); //No I18N
			} else if ( error.indexOf("IO Exception opening socket") != -1 || error.indexOf("Server may be down") != -1) { //No I18N
				error = FormatUtil.getString("am.sybase.serverdown");
			} else if ( error.indexOf("rejected establishment") != -1 && error.indexOf("access a database") != -1) {	//No I18N
				error = FormatUtil.getString("am.webclient.db2.dbname.text", new String[] { OEMUtil.getOEMString("company.troubleshoot.link") }  ); //No I18N
			} else if ( error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1) {	//No I18N
				error = FormatUtil.getString("am.db2.username.wrong"); //No I18N
			} else if ( error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1) {	//No I18N
				error = FormatUtil.getString("am.db2.password.wrong"); //No I18N
			} else if ( error.indexOf("authorization failure") != -1 ) {			//No I18N
				error = FormatUtil.getString("am.db2.authentication.wrong");
			} else {
				error = FormatUtil.getString("am.sybase.unabletoconnect");
			}
			se.printStackTrace();
		}

		try {
			// The query runs only when the connection succeeded. Reading one row from
			// master..sysdatabases shows the login can actually query the server.
			if ( error == null && con != null) {
				stmt = con.createStatement();
				String q1 = "select * from master..sysdatabases";
				rs = stmt.executeQuery(q1);
				if ( rs.next() ) {}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only a message containing SQL1092 marks the check as failed here. Any other query
			// error is printed but leaves error null, so the result still reads passed.
			if ( e.getMessage() != null && e.getMessage().indexOf("SQL1092") != -1) { //No I18N
				error = FormatUtil.getString("am.db2.authorized.failure"); //No I18N
				exception = e.getMessage();
			}
		}

		// When no statement was created, rs is null and the NullPointerException is caught here.
		// rs is closed before stmt.
		try{
			rs.close();
			stmt.close();
		}catch (Exception ex) {
			stmt = null;
			rs = null;
		}

		if (error == null) {
			toreturn.setProperty("authentication", "passed");	//No I18N
			toreturn.setProperty("error", "Authentication Details are correct");	//No I18N
		}
		else {
			toreturn.setProperty("authentication", "failed");	//No I18N
			// error already holds localized text, and it is passed through FormatUtil.getString
			// again before the raw exception text is appended after HTML line breaks.
			toreturn.setProperty("error", FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);	//No I18N
			toreturn.setProperty("exception", exception);	//No I18N
		}
		try{
			// con is null after a failed connection, and the resulting exception is ignored.
			con.close();
		}catch (Exception e) {
			con = null;
		}
		AMLog.debug("SYBASE : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+ " for SYBASE while using the URL "+url+" and the user name "+user); //No I18N
		return toreturn;
    }
    
    /**
     * Delete this resource.
     * @param resourceid
     * @param props
     * @return boolean
     */
    public boolean deleteDataCollection(int resourceid, Properties props) {
        // Returns false if the managed object row is missing or if the topology API or
        // child-database lookup fails. Failures while stopping collection or deleting detail rows
        // are only printed.
        TopoAPI tapi = null;
        AMConnectionPool.getInstance();
        String resourcename = props.getProperty("RESOURCENAME");
        String type = props.getProperty("RESOURCETYPE");
        String configured = null;
        
        // The RESOURCENAME and RESOURCETYPE values from props are overwritten by the values stored
        // in AM_ManagedObject for this id.
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid; //No I18N
        try {
            ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (!rs.next()) {
                AMConnectionPool.closeStatement(rs);
                return false;
            }
            resourcename = rs.getString("RESOURCENAME");
            type = rs.getString("TYPE");
            configured=rs.getString("DCSTARTED");
            if ( rs !=null) {
                AMConnectionPool.closeStatement(rs);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        try {
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI"); //No I18N
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        // v collects the monitor's own id plus the ids of all its Sybase database child resources,
        // as strings. For example, 10 with children 11 and 12 gives ["10","11","12"].
        Vector v = new Vector();
        String dbquery = "select AM_SYBASEDATABASEDETAILS.RESOURCEID from AM_SYBASEDATABASEDETAILS where AM_SYBASEDATABASEDETAILS.PARENTRESOURCEID="+resourceid;	//No I18N
        v.add(String.valueOf(resourceid));
        try {
            ResultSet rs = AMConnectionPool.executeQueryStmt(dbquery);
            while (rs.next()) {
                v.add(String.valueOf(rs.getInt(1)));
            }
            if ( rs !=null) {
                AMConnectionPool.closeStatement(rs);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        
        
        try {
            if(resourcename!=null){
                // Stops scheduled collection under the resource name. A failure here does not stop
                // the rest of the deletion.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "SYBASE"); //No I18N
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The detail tables are cleared only when DCSTARTED is "2", the value
        // ScheduleDataCollection sets once collection is configured.
        if(configured.equals("2")){
            try{
                AMConnectionPool.executeUpdateStmt("delete from AM_SYBASEDETAILS where RESOURCEID="+resourceid+""); //No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_SYBASECOMMANDPROCESSDETAILS where RESOURCEID="+resourceid+""); //No I18N
                // The database-details table is keyed by the child ids as well, so a condition
                // over every id in v is used instead of a single equality.
                AMConnectionPool.executeUpdateStmt("delete from AM_SYBASEDATABASEDETAILS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v)); //No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_SYBASECONNECTIONDETAILS where RESOURCEID="+resourceid+""); //No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_SYBASEMEMORYDETAILS where RESOURCEID="+resourceid+""); //No I18N
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        
        try {
            // The topology entry is looked up by resource name and deleted only if it exists. The
            // method's result is whatever deleteMO returns for the id list in v.
            InetService mo = (InetService)tapi.getByName(resourcename);
            if(mo!=null)
                tapi.deleteObject(mo, false, false);
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v, true);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null input stays null, and any other value goes through DBQueryUtil.addEscapeSequence.
     */
    private static String escapeQuote(String s) {
        return s == null ? null : DBQueryUtil.addEscapeSequence(s);
    }
    
    /**
     * A standalone diagnostic that prints, with timings, whether discovery and a JDBC login work
     * by hostname and by IP address, then runs a sample query.
     */
    public static void main(String [] args){
        try{
            // Fewer than four arguments prints the usage and exits. The password is read only when
            // exactly five arguments are given, so any other count leaves it empty.
            if(args.length<4){
                System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password \n");	//No I18N
                System.exit(0);
            }
            String hostname =  args[0];
            String ip =  args[0];
            String portno = args[1];
            String databasename = args[2];
            String username = args[3];
            String password = "";
            if(args.length==5)
                password = args[4];
            Properties props = new Properties();
            props.put("user",username);	//No I18N
            props.put("password",password);		//No I18N
            Connection con = null;
            ResultSet rs = null;
            Statement stmt = null;
            boolean method_hostname = false;
            boolean method_hostip = false;
            
            try{
            	// If the lookup fails, hostname keeps the raw first argument.
            	hostname =  InetAddress.getByName(args[0]).getCanonicalHostName() ;
            }catch(Exception e){
            	System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname +" \n");
            	e.printStackTrace();		
            }
            try{
            	// The IP is resolved from the canonical hostname, not directly from the argument.
            	ip =  InetAddress.getByName(hostname).getHostAddress() ;
            }catch(Exception e){
            	System.out.println("\n Problem in getting ip address for the host " + ip +" \n");
            	e.printStackTrace();		
            }
            try{
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();                //No I18N
            }catch(Exception e){
                System.out.println("\n The class path for SYBASE jars are not properly set \n");	//No I18N
                System.exit(0);
            }
            String url_hostname = "jdbc:jtds:sybase://"+hostname+":"+portno+"/"+databasename; //No I18N
            String url_ip = "jdbc:jtds:sybase://"+ip+":"+portno+"/"+databasename; //No I18N
    		//discovery
            DiscoveryInfo discInfo=new DiscoveryInfo();
    		
    		discInfo.setTargetAddress(hostname);
    		discInfo.setPortNo(Integer.parseInt(portno));
    		SybaseDiscovery sybase=new SybaseDiscovery();
    		long start = System.currentTimeMillis();
    		// Discovery is tried twice on the same DiscoveryInfo, first with the hostname and then
    		// after switching the target to the IP, and each attempt's elapsed time is printed.
    		if(sybase.checkResourceType(discInfo, Constants.socketTimeOut)){
    			System.out.println("\n Discovery for database using hostname "+hostname +" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n"); //No I18N
    		}else{
    			System.out.println("\n Discovery for database using hostname "+hostname +" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n"); //No I18N
    		}
    		discInfo.setTargetAddress(ip);
    		start = System.currentTimeMillis();
    		if(sybase.checkResourceType(discInfo, Constants.socketTimeOut)){
    			System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n"); //No I18N
    		}else{
    			System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n"); //No I18N
    		}
            //using hostname
            try{
            	// The timing covers only the getConnection call.
            	DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
                long t1 = System.currentTimeMillis();
            	con = DriverManager.getConnection(url_hostname,props);
                long t2 = System.currentTimeMillis(); 
                method_hostname = true;
                System.out.println("\n Connection successfully established while using the url-> "+url_hostname+" and user "+username+" after "+(t2-t1)+" ms \n"); //No I18N
            }catch(Exception e){
                System.out.println("\n Unable to connect to sybase server while using the url-> "+url_hostname+" and user "+username+" \n"); //No I18N
                e.printStackTrace();
            }
            
            //using ip address
            try{
            	DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
                long t1 = System.currentTimeMillis();
            	// When both attempts succeed, con ends up holding the IP-address connection. When
            	// only one succeeds, con holds that one.
            	con = DriverManager.getConnection(url_ip,props);
                long t2 = System.currentTimeMillis();
                method_hostip = true;
                System.out.println("\n Connection successfully established while using the url-> "+url_ip+" and user "+username+" after "+(t2-t1)+" ms \n"); //No I18N
            }catch(Exception e){
                System.out.println("\n Unable to connect to sybase server while using the url-> "+url_ip+" and user "+username+" \n"); //No I18N
                e.printStackTrace();
            }
            
            // The query runs on whichever connection con holds when at least one login worked.
            if ( method_hostname || method_hostip ) {
                //execute some query
            	try{
                    stmt = con.createStatement();
                    long t1 = System.currentTimeMillis();
                    rs = stmt.executeQuery("select * from master..sysdatabases");		//No I18N
                    long t2 = System.currentTimeMillis();
                    if(rs.next()){
                            System.out.println("\n Query successfully executed after "+(t2-t1)+" ms \n"); //No I18N
                    }
                    rs.close();
                    stmt.close();
                    con.close();
            	}catch(Exception e){
                        rs = null; stmt = null;
                        // If this close throws, the exception reaches the outer catch, which
                        // prints the general connection error.
                        con.close();
                        System.out.println("\n Unable to execute query \n"); //No I18N
                        e.printStackTrace();
            	}
            }
        }catch(Exception exp){
            System.out.println("\n Error occured while connecting to the database \n"); //No I18N
            exp.printStackTrace();
        }
    }
}
