/*
 * Sets up, checks and removes data collection for a MySQL server resource, and offers a
 * command-line connectivity test. Scheduling reads the poll interval, credentials and database
 * name from a Properties object and waits until the collection framework has collect data for the
 * resource. It then stores the credentials and a waiting message in AM_RESOURCECONFIG, marks the
 * row in AM_ManagedObject, and hands the collect data to AMDataCollectionHandler. The
 * authentication check opens a JDBC connection with the given host, port, user and database and
 * maps failures to user-facing messages. Deletion gathers the server and its child database IDs,
 * then clears MySQL tables, caches, process files, the topology object and the managed objects.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery;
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

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * Has no fields, so every method takes its inputs from its Properties argument or from the
 * database.
 */
public class ScheduleMySqlDataCollection implements AMDCInf{

  public ScheduleMySqlDataCollection() {
  }

	// Doubles single quotes so the value can be placed inside an SQL string literal
	private static String escapeQuotes(String value) {
		// For example O'Brien becomes O''Brien; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public boolean ScheduleDataCollection(Properties p){
		// This parse sits outside the try block, so a missing or non-numeric pollinterval throws
		// NumberFormatException before anything is written, instead of returning false.
		int poll = Integer.parseInt(p.getProperty("pollinterval"));
		String username = null;
		String password = null;
		username = p.getProperty("username");
		password = p.getProperty("password");
		String instance = p.getProperty("instance");
		String name = p.getProperty("name");
		String displayname = p.getProperty("displayname");

        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");

        CollectData col = null;
        try {
            // Exceptions from getCollectData count as not yet available. The loop exits only when
            // a non-null value arrives or the sleep is interrupted; an interruption reaches the
            // outer catch and returns false.
            while (col == null) { // wait until the collect data becomes available
                try {
                    col = api.getCollectData(name, "MYSQL");
                } catch (Exception e) {
                }
                Thread.sleep(200);
            }
            // Passes the parsed poll interval to the handler for this name and the MYSQL type
            // before the rows below are updated.
            AMDataCollectionHandler.getInstance().updateCollectData(name, "MYSQL", poll, true);
            // The result is unused; the call only obtains the pool instance before the static
            // update methods are called.
            AMConnectionPool.getInstance();
            // Fetched again and cast to ResourceConfig only to read the resource ID used in both
            // WHERE clauses.
            ResourceConfig res = (ResourceConfig) api.getCollectData(name, "MYSQL");
            String updatequery = "";
            	
            // User name and database name are quoted and escaped. The password goes through
            // DBQueryUtil.encode and is inserted without quotes, so encode's output must already
            // be a complete SQL value.
            updatequery = "update AM_RESOURCECONFIG set AM_RESOURCECONFIG.USERNAME='" + escapeQuotes(username) + "', AM_RESOURCECONFIG.DATABASENAME='" + escapeQuotes(instance) + "', AM_RESOURCECONFIG.PASSWORD=" + DBQueryUtil.encode(password) + ", AM_RESOURCECONFIG.ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where AM_RESOURCECONFIG.RESOURCEID='" + res.getresourceID() + "'";
            AMConnectionPool.executeUpdateStmt(updatequery);

            // Without a display name only DCSTARTED changes. With one, the display name is updated
            // as well, and the same statement is passed to EnterpriseUtil.addUpdateQueryToFile
            // before it runs here.
            if (displayname == null) {
				updatequery = "update AM_ManagedObject set AM_ManagedObject.DCSTARTED=2 where AM_ManagedObject.RESOURCEID='" + res.getresourceID() + "'";
			}
			else {
				updatequery = "update AM_ManagedObject set AM_ManagedObject.DISPLAYNAME='" + escapeQuotes(displayname) + "',  AM_ManagedObject.DCSTARTED=2 where AM_ManagedObject.RESOURCEID='" + res.getresourceID() + "'";
				EnterpriseUtil.addUpdateQueryToFile(updatequery);
			}
            AMConnectionPool.executeUpdateStmt(updatequery);
        } catch (Exception e) {
            // A null ResourceConfig, an interrupted sleep or a failed update all land here and
            // return false, so the scheduling step below is skipped.
            AMLog.fatal("MySQL\t: Datacollection scheduling failed for MySQL server @ "+name+ " due to "+e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Reached only after both updates succeed, and uses the collect data object obtained in
        // the wait loop.
        AMDataCollectionHandler ad =  AMDataCollectionHandler.getInstance();
        ad.scheduleDataCollection(col, true);
		return true;
	}
	
		
	/**
	 * Sets authentication to passed or failed and error to a message; failures after the driver
	 * loads also set exception. The outcome depends only on whether error is still null at the
	 * end, so a failed test query marks the check failed even when the connection opened.
	 */
	public Properties CheckAuthentication(Properties p){
		Properties toreturn = new Properties();
		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		String user = p.getProperty("username");
		String pass = p.getProperty("password");
		String instance = p.getProperty("instance");
		Connection con = null;
		Driver d = null;
		Statement stmt = null;
		ResultSet rs = null;
		String error = null;
		String exception = null;
		try{
			// If the driver class cannot be loaded or instantiated, the method returns at once
			// with the localized no-driver message and no exception property.
			d = (Driver)(Class.forName("org.gjt.mm.mysql.Driver").newInstance());
		}
		catch(Exception e)
		{
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mysql.nodriver.text"));
			AMLog.debug("MySQL : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for mysql in "+host+" : "+port);

			return toreturn;	
		}
		String url = "jdbc:mysql://"+host+":"+port+"/"+instance+"?characterEncoding=UTF-8";
		Properties p1 = new Properties();
		p1.put("user", user);
		// A null password is sent as an empty string; Properties.put throws on a null value.
		if(pass!=null)
			p1.put("password", pass);
		else
			p1.put("password", "");
		// Both timeouts are passed in milliseconds, so Constants.socketTimeOut is read as seconds;
		// a value of 30 becomes 30000.
		p1.put("connectTimeout", Constants.socketTimeOut*1000); 
        p1.put("socketTimeout", Constants.socketTimeOut*1000);

		try{
			// Driver.connect returns null when the driver does not accept the URL, and the test
			// query is then skipped.
			con = d.connect(url,p1);//No I18N
			if (con != null){		
			try {
				Statement s = con.createStatement();
				// show variables only proves that the user can run a query; no rows are read. A
				// failure records its message in error, and the connection is still closed below.
				ResultSet rs1= s.executeQuery("show variables");
				if(rs1.next()){
					rs1.close();
					s.close();
				}
			} catch (SQLException e) {
				error = e.getMessage();
				AMLog.fatal("MySQL : Unable to execute query in MySQL server " + host + " running at port: " + port + " for the user: " + user + " due to the error message:" + e.getMessage());
			}  
		}
		con.close();
		}catch(Exception e){
			// The raw message is kept in exception, cut at the first asterisk if it has one. error
			// is replaced by a category chosen by substring match in this order:
			// NoRouteToHostException, ConnectException, Unknown database, Host with not allowed
			// to, then a generic text. A message containing ConnectException yields MySql Server
			// is down.
			error = e.getMessage();
			int i1=e.getMessage().indexOf('*');
			if (i1!=-1){
			exception = error.substring(0,error.indexOf("*"));//No I18N
		                	}
				else {
                    exception = e.getMessage();
                }
				if(error.indexOf("NoRouteToHostException")!=-1){
					error = "The Machine is down.";//No I18N
				}else if(error.indexOf("ConnectException")!=-1){
					error = "MySql Server is down.";//No I18N
				}else if(error.indexOf("Unknown database")!=-1){
					error = FormatUtil.getString("am.webclient.db2.dbname.text",new String [] {OEMUtil.getOEMString("company.troubleshoot.link")});//No I18N
				}else if((error.indexOf("Host")!=-1) && (error.indexOf("not allowed to")!=-1)){
					error = "The MySQL Server is not accessible from the Applications Manager Server host.";//No I18N
				}else{
					error = "Unable to connect to Mysql.";//No I18N
				}
                e.printStackTrace();
				// Closing again covers a connection that opened before a later step failed; if the
				// close throws, the reference is simply dropped.
				try{
					con.close();
				}catch(Exception ex){
					con = null;
				}
		}
		if(error==null){
			toreturn.setProperty("authentication","passed");//No I18N
			toreturn.setProperty("error", "Authentication Details are correct");//No I18N
		}else{
			toreturn.setProperty("authentication","failed");//No I18N 
			// The category and the label both go through FormatUtil.getString and are joined with
			// the raw exception text using br tags.
			toreturn.setProperty("error",FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);//No I18N
			toreturn.setProperty("exception",exception);//No I18N
		}
		// Logged at fatal level whether the check passed or failed.
		AMLog.fatal("MySQL : Authentication check "+toreturn.getProperty("authentication")+" for the MySQL server in  "+host+" at port : "+port+" with user name : "+user+" (Database Name : "+instance+" ) gave the message :"+toreturn.getProperty("error"));

		return toreturn;
	}
	
	/**
	 * Returns false only when the resource row cannot be found or read, the topology API cannot be
	 * obtained, or the child lookup fails. Later steps log their errors and go on; the result then
	 * comes from DataCollectionControllerUtil.deleteMO, or is true if that last step throws.
	 */
	public boolean deleteDataCollection(int resourceid, Properties p){
		TopoAPI tapi = null;
		AMConnectionPool.getInstance();
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
		// Name and type are read from AM_ManagedObject only when the caller omits either one. A
		// missing row returns false before anything is removed.
		if (resourcename == null || type == null) {
			try {
				ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
				if (!rs.next()) {
					AMConnectionPool.closeStatement(rs);
					return false; 
				}
				resourcename = rs.getString("RESOURCENAME");
				type = rs.getString("TYPE");
			
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		try{
			tapi = (TopoAPI)(NmsUtil.getAPI("TopoAPI"));
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		// Finds the DataBase children mapped to this server, so their tuning rows and managed
		// objects are removed with it. v starts with the server's own ID: for server 10 with child
		// databases 11 and 12, v becomes 10, 11, 12.
		String dbquery = "select  AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='DataBase'";
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));  
		try {
			PreparedStatement dbps = AMConnectionPool.getPreparedStatement(dbquery);
			dbps.setInt(1, resourceid);
			ResultSet rs = dbps.executeQuery();
			while (rs.next()) {
				v.add(String.valueOf(rs.getInt(1)));
			}
         
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        try {
            // Stops framework collection for this name before the tables are cleared; a failure
            // here is logged and deletion goes on.
            if (resourcename != null) {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MYSQL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLDETAILS where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLPERFORMANCE where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLSERVERTUNING where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLTABLELOCKS where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLMEMORY where RESOURCEID="+resourceid+"");
			// Only this table is cleared for the child IDs as well, through a condition built from
			// every ID in v; the tables above are cleared for the server ID alone.
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLDBTUNING where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v));//No I18N			
			// A new MySqlDataCollector is created only to reach conftable and cacheblocksize,
			// which are keyed by resource name here.
			MySqlDataCollector dt = new MySqlDataCollector();
			dt.conftable.remove(resourcename);
			dt.cacheblocksize.remove(resourcename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//delete all the files related to MySQL Process
		try{
                boolean delurl=false;                                              
                // The absolute path of . ends with the dot, so dropping the last character leaves
                // the working directory with a trailing separator; /opt/app/. becomes /opt/app/.
                String nmshome = new File(".").getAbsolutePath();
                nmshome = nmshome.substring(0,nmshome.length()-1);
                File contentFile=new File(nmshome+"html/Data/MySQLMonitor/MySqlProcess/"+resourceid);

                // listFiles returns null when the directory is absent, so delurl stays false and
                // neither the directory nor AM_MONITOR_DEBUG_INFO is touched. Subdirectories are
                // not deleted; if any remain, the directory delete fails and the debug-info delete
                // is skipped too.
                File[] content=contentFile.listFiles();                                                                             
                if (content != null) {                                                            
                    for(int i=0;i<content.length;i++){                                                                
                        if(content[i].isFile()){                                                           
                        content[i].delete();                                                                                
                    }                                                                       
                }
                delurl=true;                                                                         
                }
                 if (delurl){
                     delurl = contentFile.delete();
                 }
                   if (delurl){
                       AMConnectionPool.executeUpdateStmt("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID="+resourceid+"");
                   } 
                }catch (Exception e){                               
              e.printStackTrace();                            
                 }                            
		try {  
				// The topology object is looked up by resource name and deleted only if found.
				// Managed-object removal then covers the server and every child ID in v.
				InetService mo = (InetService) tapi.getByName(resourcename);
				if (mo != null) {
					tapi.deleteObject(mo, false, false);
				}
				return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
		
		} catch (Exception e) {
			e.printStackTrace();
			// Returns true even when this last step throws.
			return true;
		}
		
	}
	
	/**
	 * Command-line diagnostic that tries discovery and a JDBC connection with both the canonical
	 * host name and its IP address, prints the time each one takes, then runs show variables over
	 * the connection that remains open.
	 */
	public static void main (String args[]){
		try{
			// At least four arguments are required, and a fifth is read as the password. With
			// exactly four, or with more than five, the password stays empty.
			if (args.length<4){
				System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Database_Name  Username  Password \n");
				System.exit(0);
			}
			String hostname = args[0];
			String ip = args[0];
			String portno = args[1];
			String databasename = args[2];
			String username = args[3];
			String password = "";//NO I18N
			if (args.length == 5) {
			        password = args[4];
                    }
			Properties p = new Properties();
			p.put("user", username);
			p.put("password", password);
			Connection con = null;
			Driver d = null;
			ResultSet rs = null;
			Statement stmt = null;
			boolean method_hostname = false;
			boolean method_hostip = false;
			try {
				// If resolution fails, hostname keeps the raw argument, and the IP lookup below
				// resolves that value instead.
				hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
			}catch (Exception e){
				System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname + " \n");
				e.printStackTrace();
			}
			try{
				ip = InetAddress.getByName(hostname).getHostAddress();
			}catch (Exception e){
				System.out.println("\n Problem in getting ip address for the host " + ip + " \n");
				e.printStackTrace();
			}
			try{
				d = (Driver)(Class.forName("org.gjt.mm.mysql.Driver").newInstance());
			}catch(Exception e){
				System.out.println("\n The class path for MySQL jars are not properly set \n");
				System.exit(0);
			}
			String url_hostname = "jdbc:mysql://"+hostname+":"+portno+"/"+databasename;
			String url_ip = "jdbc:mysql://"+ip+":"+portno+"/"+databasename;
			p.put("connectTimeout", Constants.socketTimeOut * 1000);
			p.put("socketTimeout", Constants.socketTimeOut * 1000);
			DiscoveryInfo discInfo = new DiscoveryInfo();
			discInfo.setTargetAddress(hostname);
			discInfo.setPortNo(Integer.parseInt(portno));			
			long start = System.currentTimeMillis();
			MysqlDiscovery mysql = new MysqlDiscovery();
			// The same port and timeout are checked twice, once per address form, so the two
			// printed timings can be compared.
			if(mysql.checkResourceType(discInfo, Constants.socketTimeOut)){
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
			}else{
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
			}
			discInfo.setTargetAddress(ip);
			start = System.currentTimeMillis();
			if(mysql.checkResourceType(discInfo, Constants.socketTimeOut)){
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
			}else{
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
			}
			try{
				long t1 = System.currentTimeMillis();
				con = d.connect(url_hostname,p);
				long t2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2-t1) + " ms \n");
			}catch (Exception e){
				System.out.println("\n Unable to connect to MySQL server while using the url-> " + url_hostname + " and user " + username + " \n");
				e.printStackTrace();
			}
			try{
				long t1 = System.currentTimeMillis();
				// When the IP connection succeeds, it replaces the host-name connection, which is
				// closed first, so at most one connection stays open.
				Connection con_ip = d.connect(url_ip,p);
				long t2 = System.currentTimeMillis();
				if (con != null) {
					try { con.close(); } catch (Exception ce) { }
				}
				con = con_ip;
				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2-t1) + " ms \n");
			}catch (Exception e){
				System.out.println("\n Unable to connect to MySQL server while using the url-> " + url_ip + " and user " + username + " \n");
				e.printStackTrace();
			}
			// The query is timed on its own, apart from connection setup, and closing is attempted
			// on both success and failure.
			if (method_hostname || method_hostip ){
				try{
					stmt = con.createStatement();
					long t1 = System.currentTimeMillis();
					rs = stmt.executeQuery("show variables");
					long t2 = System.currentTimeMillis();
					if (rs.next()){
						System.out.println("\n Query successfully executed after " + (t2-t1) + " ms \n");
					}
					rs.close();
					stmt.close();
					con.close();
				}catch(Exception e){
					rs = null;
					stmt = null;
					con.close();
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
			}
		}catch (Exception exp){
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		}
	}
}
