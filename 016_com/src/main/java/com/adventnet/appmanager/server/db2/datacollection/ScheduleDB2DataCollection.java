/*
 * Checks, schedules and removes data collection for DB2 monitors. CheckAuthentication opens a JDBC
 * connection from the given host, port, instance and credentials, then runs a snapshot query to
 * prove the user has enough authority, turning driver error text into user-facing messages.
 * ScheduleDataCollection waits for the framework's collect-data record and sets its poll interval.
 * It then stores the credentials and a pending status in AM_RESOURCECONFIG, marks the managed
 * object with DCSTARTED=2, and schedules collection. deleteDataCollection stops collection and
 * removes stats rows and managed objects, while main is a standalone command-line check that times
 * discovery, connection and query by hostname and by IP.
 */
package com.adventnet.appmanager.server.db2.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.db2.discovery.DB2Discovery;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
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

public class ScheduleDB2DataCollection implements AMDCInf
{

	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. O'Neil becomes
	 * O''Neil; null is returned unchanged, and string concatenation then writes it as the text
	 * null.
	 */
	private static String quoteLiteral(String value)
	{
		if(value == null)
		{
			return null;
		}
		return value.replace("'", "''");
	}

	public boolean ScheduleDataCollection(Properties p)
	{

		// The pollinterval property must be present and numeric; otherwise the parse throws here,
		// outside the try, so the exception reaches the caller instead of producing a false
		// return.
		int poll =  Integer.parseInt(p.getProperty("pollinterval"));
		String username = null;
		String password = null;			
		username = p.getProperty("username");
		password = p.getProperty("password");
		String instance = p.getProperty("instance");
		String name = p.getProperty("name");
		String displayname = p.getProperty("displayname");
		ApplnDataCollectionAPI api =  (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		CollectData col = null;
		try
		{
			// wait until the collect data for this resource is available
			while(col == null)
			{
				// Exceptions from getCollectData are swallowed and the lookup is retried every 200
				// ms with no retry limit, so this call blocks until the framework has created the
				// record for this name and type.
				try
				{
					col = api.getCollectData(name,"DB2");
				}
				catch(Exception e)
				{

				}
				Thread.sleep(200);
			}

			// The interval is set first, then the record is fetched again as ResourceConfig only
			// to get the resource id used by both updates below.
			AMDataCollectionHandler.getInstance().updateCollectData(name, "DB2", poll,true);

			ResourceConfig res = (ResourceConfig)api.getCollectData(name,"DB2");

			String updatequery = "";
			// The password is inserted without surrounding quotes, exactly as DBQueryUtil.encode
			// returns it; ERRORMSG holds a pending message that is shown until the first poll
			// replaces it.
			updatequery = "update AM_RESOURCECONFIG set AM_RESOURCECONFIG.USERNAME='"+quoteLiteral(username)+"', AM_RESOURCECONFIG.DATABASENAME='"+quoteLiteral(instance)+"', AM_RESOURCECONFIG.PASSWORD="+DBQueryUtil.encode(password)+", AM_RESOURCECONFIG.ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where AM_RESOURCECONFIG.RESOURCEID='"+res.getresourceID()+"'";
			AMConnectionPool.executeUpdateStmt(updatequery);	
			// DCSTARTED=2 is the marker deleteDataCollection checks before purging stats tables;
			// with a display name the object is also renamed, and that query is additionally
			// handed to EnterpriseUtil.addUpdateQueryToFile.
			if(displayname == null)
			{
				updatequery = "update AM_ManagedObject set AM_ManagedObject.DCSTARTED=2 where AM_ManagedObject.RESOURCEID='"+res.getresourceID()+"'";
			}
			else
			{
				updatequery = "update AM_ManagedObject set AM_ManagedObject.DISPLAYNAME='"+quoteLiteral(displayname)+"',  AM_ManagedObject.DCSTARTED=2 where AM_ManagedObject.RESOURCEID='"+res.getresourceID()+"'";
				EnterpriseUtil.addUpdateQueryToFile(updatequery);
			}
			AMConnectionPool.executeUpdateStmt(updatequery);
		}
		catch(Exception e)
		{
			// Any failure in the update phase returns false before scheduling, but updates that
			// already ran are left in place.
			AMLog.debug("DB2 : Datacollection scheduling failed for DB2 running at "+name+" due to "+e.getMessage());
			e.printStackTrace();
			return false;
		}

		// Scheduling uses col from the wait loop rather than res; the getInstance result is
		// discarded because scheduleDataCollection is called statically.
		AMDataCollectionHandler.getInstance();
		AMDataCollectionHandler.scheduleDataCollection(col,true);
		return true;

	}
	
	public Properties CheckAuthentication(Properties p)
	{
		// Holds the result: authentication is passed or failed, error carries the message, and
		// exception carries the raw driver text on failure.
		Properties toreturn = new Properties();
		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		String user = p.getProperty("username");
		String pass = p.getProperty("password");
		String instance = p.getProperty("instance");
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String error = null;
		String exception = null;
		try
		{
			// If the driver class cannot be loaded, the method returns at once with the nodriver
			// message and never attempts a connection.
			Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();	
		}
		catch(Exception e) {
			toreturn.setProperty("authentication","failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.db2.nodriver.text"));
			AMLog.debug("DB2 : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for db2 in "+host +" : "+port);
			return toreturn;
		}

		String url = "jdbc:db2://"+host +":"+port+"/"+instance+"";
		Properties p1 = new Properties();
		p1.put("user",user );
		if(pass != null)
		{
			p1.put("password",pass);
		}
		else
		{
			p1.put("password","");	
		}
		// The same timeout is also set JVM-wide through DriverManager.setLoginTimeout, which
		// treats the value as seconds.
		p1.put("loginTimeout", Constants.socketTimeOut * 10);
		try
		{
			DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
			con = DriverManager.getConnection(url,p1);
		}
		catch(Exception e)
		{
			// The raw message is kept in exception while error is mapped by substring in a fixed
			// order: the userid and password checks must stay before the generic authorization
			// failure branch. For example, text containing authorization failure and password
			// invalid yields the wrong-password message. A null message skips the mapping
			// entirely.
			error = e.getMessage();
			exception = e.getMessage();
			if(error != null)
				if(error.indexOf("Unknown server") != -1)
				{ 
					error = "The Machine is down" ;
				}
				else if(error.indexOf("IO Exception opening socket")!= -1 || error.indexOf("Server may be down") != -1)
				{
					error =  "The DB2 Server is down";
				}
				else if(error.indexOf("rejected establishment") != -1 && error.indexOf("access a database") != -1)
				{
					error =  FormatUtil.getString("am.webclient.db2.dbname.text",new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
				}
		                else if(error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1)
				{
					error =  "The given Username is wrong. Please configure with correct values";
				}
		                else if(error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1)
				{
					error =  "The given Password is wrong. Please configure with correct values";
				}			
				else if(error.indexOf("authorization failure") != -1)
				{
					error =  "The given Username or Password is wrong. Please configure with correct values";
				}
				else
				{ 
					error = "Unable to connect to the DB2 server" ;
				} 

			e.printStackTrace();
		}
		try
		{
			// This runs only after a successful connection; the row is never read, because
			// executing the query at all is the check.
			if(error == null && con != null)
			{
				stmt = con.createStatement();
				rs = stmt.executeQuery("SELECT * FROM table(SYSPROC.SNAPSHOT_DATABASE(CAST(NULL AS VARCHAR(255)) ,-2)) DATABASEDETAILS");
				if(rs.next())
				{

				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Only SQL1092 in the message sets the authority error; any other query failure leaves
			// error null, so the check still reports passed.
			if(e.getMessage().indexOf("SQL1092") != -1)
			{
				error = "The given user does not have the proper authority. Please enter a user with proper privileges";
				exception = e.getMessage();
			}
		}
		try
		{
			// Close failures are ignored, because the outcome has already been decided.
			if(rs != null)
			{
				rs.close();
			}
			if(stmt != null)
			{
				stmt.close();
			}
		}
		catch(Exception  ex)
		{
			stmt = null;
			rs = null;
		}

		if(error == null)
		{
			toreturn.setProperty("authentication","passed");
			toreturn.setProperty("error","Authentication Details are correct");
		}
		else
		{
			toreturn.setProperty("authentication","failed");
			// Builds an HTML message: the localized mapped text, a localized Error Message label,
			// then the raw driver text, separated by <br>.
			toreturn.setProperty("error",FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);

			toreturn.setProperty("exception",exception);
		}
		try
		{
			// When no connection was opened, con is null, and the resulting exception is absorbed
			// by this catch.
			con.close();
		}
		catch (Exception e)
		{
			con=null;

		}
		AMLog.debug("DB2 : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error")+" for DB2 while using the URL "+url+" and the user name "+user);
		return toreturn;
	}	
	public boolean deleteDataCollection(int resourceid, Properties p)
	{
		TopoAPI tapi = null;
		AMConnectionPool.getInstance();
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");
		String configured= null;
		// Values from this row override the RESOURCENAME and RESOURCETYPE properties; if the row
		// is missing, the method returns false before anything is deleted.
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		try
		{
			ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next())
			{
				resourcename = rs.getString("RESOURCENAME");
				type = rs.getString("TYPE");
				configured =rs.getString("DCSTARTED");
			}
			else
			{
				AMConnectionPool.closeStatement(rs);
				return false;
			}
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		try
		{
			tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		Vector v = new Vector();
		String dbquery = "select AM_DB2DATABASEDETAILS.RESOURCEID from AM_DB2DATABASEDETAILS where AM_DB2DATABASEDETAILS.PARENTRESOURCEID="+resourceid;
		// v starts with the monitor's own id and then gets each child database id, e.g. monitor
		// 10001 with databases 10002 and 10003 gives [10001, 10002, 10003]; both the tablespace
		// lookup and the delete conditions use it.
		v.add(String.valueOf(resourceid));
		try
		{
			ResultSet rs = AMConnectionPool.executeQueryStmt(dbquery);
			while(rs.next())
			{
				v.add(String.valueOf(rs.getInt(1)));
			}
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		Vector tablepspace_vec = new Vector();
		// Tablespace ids are children in AM_PARENTCHILDMAPPER of any id in v; errors here are only
		// printed, so deletion continues with whatever ids were read.
		String tablepsacequery = "select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where "+DataCollectionControllerUtil.getCondition("AM_PARENTCHILDMAPPER.PARENTID", v);

		try
		{
			ResultSet rs = AMConnectionPool.executeQueryStmt(tablepsacequery);
			while(rs.next())
			{
				tablepspace_vec.add(String.valueOf(rs.getInt(1)));
			}
			if(rs != null)
				AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Stops framework collection before any rows are removed; a failure here does not halt
			// the rest of the deletion.
			if(resourcename != null)
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename , "DB2");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Stats rows and tablespace objects exist only once scheduling has set DCSTARTED to 2, so
		// they are purged only in that state.
		if(configured.equals("2"))
		{
			try
			{

				AMConnectionPool.executeUpdateStmt("delete from AM_DB2DETAILS where RESOURCEID="+resourceid+"");		
				AMConnectionPool.executeUpdateStmt("delete from AM_DB2CONNECTION_AGENTS where RESOURCEID="+resourceid+"");		
				AMConnectionPool.executeUpdateStmt("delete from AM_DB2DATABASEDETAILS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v) );		
				AMConnectionPool.executeUpdateStmt("delete from AM_DB2DATABASESTATUS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v) );		
				AMConnectionPool.executeUpdateStmt("delete from AM_DB2BUFFERPOOLSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v) );		
				AMConnectionPool.executeUpdateStmt("delete from AM_DB2_ROWSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v) );		
				AMConnectionPool.executeUpdateStmt("delete from AM_DB2_TABLESPACESTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID",tablepspace_vec));		
				// Tablespace objects are removed under the monitor id first, and the monitor and
				// its database objects are removed afterwards through v.
				DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid) ,tablepspace_vec,true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			// The topology object is removed by name only if it exists; the deleteMO result for
			// the monitor and databases becomes the method's return value.
			InetService mo = (InetService)tapi.getByName(resourcename);
			if(mo != null)
				tapi.deleteObject(mo, false, false);

			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}	

	/**
	 * Diagnostic entry point taking host, port, user, password and database name in that order; it
	 * exits with usage text when fewer than five arguments are given.
	 */
	public static void main(String args[]) 
	{
	
		try 
		{
		if(args.length < 5)
		{
			System.out.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Username  Password  Database_Name \n");
			System.exit(0);
		}
		String hostname = args[0];
		String ip = args[0];
		String portno = args[1];
		String username = args[2];
		String password = args[3];
		String databasename = args[4];
		Properties p = new Properties();
	        p.put("user",username);
		p.put("password",password);
		Connection con = null;
		ResultSet rs = null;
		Statement stmt = null;
		boolean method_hostname = false;
		boolean method_hostip = false;
		try
		{
			// Falls back to the raw argument if the canonical name cannot be resolved; the IP is
			// then resolved from whichever name is kept.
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
			Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();	
		}
		catch(Exception e) 
		{
                        System.out.println("\n The class path for DB2 jars are not properly set \n");
                        System.exit(0);
		}
		// Both URLs differ only in the host part, so name-based and address-based connectivity can
		// be compared.
		String url_hostname = "jdbc:db2://"+hostname +":"+portno+"/"+databasename;
		String url_ip = "jdbc:db2://"+ip +":"+portno+"/"+databasename;

		DiscoveryInfo discInfo = new DiscoveryInfo();
                discInfo.setTargetAddress(hostname);
                discInfo.setPortNo(Integer.parseInt(portno));
                DB2Discovery db2 = new DB2Discovery();
		long start = System.currentTimeMillis();
                // The same DiscoveryInfo is reused with only its target address changed between
                // the two timed checks.
                if(db2.checkResourceType(discInfo , Constants.socketTimeOut))
		{
			 System.out.println("\n Discovery for database using hostname "+hostname+" and port number "+portno +" successfull after "+ (System.currentTimeMillis() - start) +" ms \n");
		}
		else
		{
			 System.out.println("\n Discovery for database using hostname "+hostname+" and port number "+portno +" failed after "+ (System.currentTimeMillis() - start) +" ms \n");
		}

		discInfo.setTargetAddress(ip);
		start = System.currentTimeMillis();
                if(db2.checkResourceType(discInfo , Constants.socketTimeOut))
                {
                         System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno +" successfull after "+ (System.currentTimeMillis() - start) +" ms \n");
                }
		else
		{
			 System.out.println("\n Discovery for database using ip address "+ip+" and port number "+portno +" failed after "+ (System.currentTimeMillis() - start) +" ms \n");
		}

		try
		{
			DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
			long t1 = System.currentTimeMillis();
			con = DriverManager.getConnection(url_hostname,p);
			long t2 = System.currentTimeMillis();
			method_hostname = true;
			System.out.println("\n Connection successfully established while using the url-> "+url_hostname +" and user "+username +" after "+ (t2-t1) +" ms \n");
		}
		catch(Exception e)
		{
			System.out.println("\n Unable to connect to db2 server while using the url-> "+url_hostname +" and user "+username +" \n");
			e.printStackTrace();		
		}
		// A successful second attempt replaces con; if only the hostname attempt succeeded, the
		// query below runs on that connection.
		try
		{
			DriverManager.setLoginTimeout(Constants.socketTimeOut*10);
			long t1 = System.currentTimeMillis();
			con = DriverManager.getConnection(url_ip,p);
			long t2 = System.currentTimeMillis();
			method_hostip = true;
			System.out.println("\n Connection successfully established while using the url-> "+url_ip +" and user "+username +" after "+ (t2-t1) +" ms \n");
		}
		catch(Exception e)
		{
			System.out.println("\n Unable to connect to db2 server while using the url-> "+url_ip +" and user "+username +" \n");
			e.printStackTrace();		
		}
		if(method_hostname || method_hostip)
		{
			try
			{
					stmt = con.createStatement();
					long t1 = System.currentTimeMillis();
					// The elapsed time covers only executeQuery; the success line prints only when
					// a row is returned.
					rs = stmt.executeQuery("SELECT * FROM SYSIBM.SYSDUMMY1,table(SYSPROC.SNAPSHOT_DATABASE(CAST(NULL AS VARCHAR(255)) ,-2)) DATABASEDETAILS");
					long t2 = System.currentTimeMillis();
					if(rs.next())
					{
						System.out.println("\n Query successfully executed after "+(t2 - t1)+" ms \n");
					}
					rs.close();
					stmt.close();
					con.close();


			}
			catch(Exception e)
			{
				rs = null;
				stmt = null;
				// If this close throws, the outer catch reports the general connection error.
				con.close();
				System.out.println("\n Unable to execute query \n");
				e.printStackTrace();
			}
		}	
		}
		catch(Exception exp)
		{
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		}
	}
}
