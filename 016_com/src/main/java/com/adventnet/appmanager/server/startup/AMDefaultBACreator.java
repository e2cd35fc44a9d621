/*
 * Runs once at server startup to make sure a default monitor group and a set of self-monitors
 * exist. addBAandMonitors first seeds an AM_GLOBALCONFIG row holding '-1' for most
 * am.diagnostics.* keys, then decides whether setup already ran. If it has not, it waits for the
 * topology API and for Constants.queries_inserted, optionally creates the group with createBA, and
 * calls the add*Monitoring methods; each links its monitor under the group through
 * insertParentChild and stores the new resource id under its key. In both cases the stored ids
 * that are not '-1' are published through Constants.setNative_ids. The static port field is shared
 * state: the service, web server, URL and Tomcat monitors all read it.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Creates the default monitor group named after the product and adds the
 * default monitors (local server, database, web server, service, URL, WTA and
 * Tomcat) under it.
 */
public class AMDefaultBACreator {
	/**
	 * Shared pool; most queries below go through the static AMConnectionPool methods, and updates
	 * go through this instance.
	 */
	private static AMConnectionPool pool = AMConnectionPool.getInstance();
	/**
	 * One discovery handler is shared by every monitor that is added through discoverHost or
	 * addInetService.
	 */
	private static HostDiscoveryHandler handler = new HostDiscoveryHandler();
	/**
	 * Parsed when the class loads, so webserver.port must hold a decimal integer before first use;
	 * a missing or non-numeric value makes Integer.parseInt throw and class initialisation fails.
	 * setPort and the https URL paths may overwrite it later.
	 */
	private static int port = Integer.parseInt(System
			.getProperty("webserver.port"));

	 // reads the web server port from the setEnv script
	 private static void setPort() {
	 // Overwrites port from the startup environment script: setEnv.bat when os.name starts with
	 // "Windows" or "windows", setEnv.sh otherwise, both under PureUtils.rootDir.
	 File f = null;
	 if (System.getProperty("os.name").startsWith("Windows")
	 || System.getProperty("os.name").startsWith("windows")) {
	 f = new File(PureUtils.rootDir + "\\setEnv.bat");
	 } else {
	 f = new File(PureUtils.rootDir + "/setEnv.sh");
	 }
	 if (f != null) {
	 BufferedReader envreader = null;
	 try {
	 envreader = new BufferedReader(new FileReader(f));
	 String line = null;
	 // Only the first line containing WEBSERVER_PORT is used, and the value is everything after a
	 // fixed-length prefix. For example "set WEBSERVER_PORT=9090" has a 19-character prefix, so
	 // substring(19) gives "9090". On Unix the prefix is "WEBSERVER_PORT=" (15 characters).
	 while ((line = envreader.readLine()) != null) {
	 if (line.indexOf("WEBSERVER_PORT") != -1) {
	 if (System.getProperty("os.name").startsWith("Windows")
	 || System.getProperty("os.name").startsWith("windows")) {
	 port = Integer.parseInt(line.substring("set WEBSERVER_PORT=".length()));
	 }else{
	 port = Integer.parseInt(line.substring("WEBSERVER_PORT=".length()));
	 }
	 break;
	 }
	 }
	 } catch (Exception e) {
	 } finally {
	 try {
	 // The reader is closed whether or not the port line was found.
	 if (envreader != null) envreader.close();
	 } catch (Exception ex) {
	 }
	 }
	 }
	 }
	 
    /**
     * Seeds one placeholder row: when the query returns no row, (name, '-1') is inserted. '-1' is
     * the marker used throughout this class for "no monitor yet". An existing row is left alone
     * whatever its value, so running this again never resets a stored id.
     */
    public static void insertGlobalConfigDiagnoseValues(String query, String name)
    {
    	AMConnectionPool.getInstance();
    	ResultSet rst = null;
    	try{
    	// The query result only needs to exist; its value is not read here.
    	rst = AMConnectionPool.executeQueryStmt(query);
	if(rst.next())
		;
	else
		pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('"+name+"','-1')");
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
	    		// rst stays null when the query itself threw, so the close is guarded.
	    		if(rst != null)
	    			AMConnectionPool.closeStatement(rst);
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    }
	
	public static void addBAandMonitors() {
		// The value of added picks between full setup and the branch that only reloads ids and
		// fixes ports.
		boolean added = false;
		// Runs before any monitor is built, so every monitor below sees the port from the
		// environment script rather than only the system property.
		setPort();
		ResultSet alreadyadded = null; 
		AMConnectionPool.getInstance();
		// LIKE without wildcards behaves as an exact match on the key name. Each query returns the
		// stored resource id, or '-1' for a placeholder.
		String tomcat_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.tomcat'";
		String mysql_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.mysql'";
		String localhost_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.localhost'";
		String webserver_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.webserver'";
		String service_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.service'";
		String url_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.url'";
		String wtm_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.wtm'";
		String mssql_query = "select value from AM_GLOBALCONFIG where name like 'am.diagnostics.mssql'";//No i18n
		
		// adding the ids if they exist. If not creating...
		try{
			// Seven keys are seeded here, so reads below normally find a row. Without seeding, the
			// later reads would find nothing for these keys.
			insertGlobalConfigDiagnoseValues(tomcat_query, "am.diagnostics.tomcat");
			insertGlobalConfigDiagnoseValues(mysql_query, "am.diagnostics.mysql");
			insertGlobalConfigDiagnoseValues(localhost_query, "am.diagnostics.localhost");
			insertGlobalConfigDiagnoseValues(webserver_query, "am.diagnostics.webserver");
			insertGlobalConfigDiagnoseValues(service_query, "am.diagnostics.service");
			insertGlobalConfigDiagnoseValues(url_query, "am.diagnostics.url");
			insertGlobalConfigDiagnoseValues(mssql_query, "am.diagnostics.mssql");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Gathers the resource ids of the default monitors in a fixed key order; they are handed
		// to Constants at the end of either branch.
		ArrayList native_ids = new ArrayList();
		boolean is_windows = ((System.getProperty("os.name").startsWith("windows"))
                || System.getProperty("os.name").startsWith("Windows"));
		System.out.println("Calling method to add Default Monitors & Monitor group");
		try {
			// The test for "done" depends on the flag. When the group is to be added, any
			// BACREATED row counts, whatever its value. Otherwise setup counts as done only when
			// the localhost key holds something other than '-1'.
			if (OEMUtil.isRemove("am.defaultmonitorgroup.add")) {
				alreadyadded = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where AM_GLOBALCONFIG.NAME='BACREATED'");//No i18n
				if (alreadyadded.next())
					added = true;
				System.out.println("Default monitor group already created : " + added);
			} else {
				alreadyadded = AMConnectionPool.executeQueryStmt(localhost_query);
				if (alreadyadded.next() && !alreadyadded.getString(1).equals("-1"))
					added = true;
				System.out.println("Default server monitor already created : " + added);
			}
		} catch (Exception e) {
			e.printStackTrace();
			added = false;
		} finally{
			try{
    				// alreadyadded is null when the query threw; the resulting exception is caught
    				// and printed.
    				AMConnectionPool.closeStatement(alreadyadded);
			}catch(Exception nullexc){
				nullexc.printStackTrace();
			}
		}
		
		if (!added) {
			TopoAPI tapi = null;
			// Retries with no pause until the topology API is available, so startup blocks here
			// for as long as it is unavailable.
			while (tapi == null) {
				try {
					tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Fixed 15-second pauses before reading the local address, and again after reading
				// it.
				Thread.sleep(15000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String localhost = null;
			String canonicalhostname = null;
			String ip = null;
			try {
				// If the lookup fails, localhost, ip and canonicalhostname stay null and are
				// passed on as null to the steps below.
				localhost = InetAddress.getLocalHost().getHostName();
				ip = InetAddress.getLocalHost().getHostAddress();
                canonicalhostname = InetAddress.getLocalHost()
                .getCanonicalHostName();
				Thread.sleep(15000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Stays -1 unless createBA runs, and this value is what every monitor is linked under
			// as its parent id.
			int resourceid = -1;
			int counter = 0;
			// Polls once a second until Constants.queries_inserted becomes true. After 100
			// unsuccessful passes (about 100 seconds) it leaves the loop without adding any
			// monitor.
			while (true) {
				counter++;
				if (Constants.queries_inserted) {
					if (OEMUtil.isRemove("am.defaultmonitorgroup.add")) {
						// createBA returns -1 if the group object could not be created; BACREATED
						// is still written afterwards, so the next start will not try again.
						resourceid = createBA();
						try{
							 pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('BACREATED','true')");//No i18n
						}catch(Exception e){
							  e.printStackTrace();
						}
					}
					String checkalreadyexists = null;					

					IpAddress interfacename = null;
					String ifname = null;
					try {
						// A null node name means the local address is not yet in the topology, so
						// it is added first.
						checkalreadyexists = tapi.getNodeNameByIP(ip);

		                //add sla to parent hai
		                DBUtil.insertSla("1", String.valueOf(resourceid));//NO I18N

						if (checkalreadyexists == null) {
							// The node is registered with a /24 mask. The three false flags are
							// passed as they stand to addNode.
							Node node = new Node(ip, "255.255.255.0");
							try {
								tapi.addNode(node, false, false, false);
							} catch (NullPointerException npe) {
								// A NullPointerException from addNode ends addBAandMonitors
								// immediately, so no monitors are added and native ids are not
								// published on this run.
								npe.printStackTrace();
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}

							// After adding, waits 1.5 seconds and then polls with no pause or
							// limit until the node name appears.
							Thread.sleep(1500);
							while (checkalreadyexists == null) {
								checkalreadyexists = tapi
										.getNodeNameByIP(ip);
							}
							// ifname is the interface name later handed to the database, web
							// server, service and Tomcat monitors; it stays null if any step in
							// this try threw.
							interfacename = tapi.getInterface(ip);
							ifname = interfacename.getName();
						} else {
							interfacename = tapi.getInterface(ip);
							ifname = interfacename.getName();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					System.out
							.println("Going to add local server monitor with ip : "
									+ ip
									+ ", ifname : "
									+ ifname
									+ " & canonicalhostname : "
									+ canonicalhostname);
					// Only the local host monitor sits behind the am.defaultmonitors.add flag
					// here; the database monitor below is added regardless of that flag.
					if (OEMUtil.isRemove("am.defaultmonitors.add")){ 
						addLocalHostMonitoring(ip, resourceid);						
						}
					System.out
							.println("Local server monitor with ip : " + ip
									+ ", ifname : " + ifname
									+ " & canonicalhostname : "
									+ canonicalhostname + " added");
					String dbType =  System.getProperty("am.dbserver.type");
					System.out
							.println("Going to add database monitor of type : "
									+ System.getProperty("am.dbserver.type"));
					// The MSSQL monitor is chosen when am.dbserver.type equals "mssql" in any
					// letter case. Every other value, including an unset property, adds the MySQL
					// monitor.
					if(dbType!=null && dbType.equalsIgnoreCase("mssql"))
					{
						addMSSqlMonitoring(ip, ifname, resourceid,
								canonicalhostname);
					}
					else
					{
						addMySqlMonitoring(ip, ifname, resourceid,
								canonicalhostname);
					}
					
					// Admin servers never get these monitors. The WTA monitor is further skipped
					// for the LAMP and DATABASE category types.
					if ((!EnterpriseUtil.isAdminServer()) && OEMUtil.isRemove("am.defaultmonitors.add")) {
						
						addWebServerMonitoring(ip, ifname, resourceid);
						
						addServiceMonitoring(ip, ifname, resourceid);
						
						addURLMonitoring(localhost, resourceid);		
						
						if (!Constants.getCategorytype().equals("LAMP") && !Constants.getCategorytype().equals("DATABASE"))

						{
						addWTMMonitoring(ip, resourceid);
						}
					}
					// Tomcat is added under the same three conditions as the WTA monitor, checked
					// in a separate block.
					if(!Constants.getCategorytype().equals("LAMP") && !Constants.getCategorytype().equals("DATABASE")) {

						if(OEMUtil.isRemove("am.defaultmonitors.add") && !EnterpriseUtil.isAdminServer() ) {

							addTomcatServerMonitoring(ip, ifname, resourceid);
						}
					}			
					// On an admin server, monitors found on the local host's interfaces are
					// deleted. Host operating-system types and the default MySQL monitor are kept.
					if(EnterpriseUtil.isAdminServer()){ // This Part of the code should be executed only for the admin machine ...
						try{
							// types is inserted verbatim after "in", so Constants.resourceTypes
							// must already be a parenthesised SQL list.
							String types = Constants.resourceTypes;
							ArrayList resourceNameList =  new ArrayList();
							String hostTargetName = null;
							try{
								// Starts from the plain host name and is replaced by the stored
								// host resource name when CollectData has a HOST entry for this
								// ip, because the service query matches on IpAddress.PARENTNODE.
								hostTargetName = InetAddress.getLocalHost().getHostName();
							}
							catch(Exception ex)
							{								
								
							}
							String typeQuery = "select CollectData.RESOURCENAME from CollectData , AM_ManagedObject where CollectData.TARGETADDRESS='"+ip+"' and CollectData.COMPONENTNAME='HOST' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE";
							ResultSet rs = pool.executeQueryStmt(typeQuery);
							if(rs.next())
							{
								hostTargetName = rs.getString(1);
							}
							AMConnectionPool.closeStatement(rs);
						
							String sql = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE TYPE  from  InetService,  AM_ManagedObjectData, AM_ManagedObject , IpAddress where InetService.INTERFACENAME=IpAddress.NAME and IpAddress.PARENTNODE ='"+hostTargetName+"' AND  "+
						" AM_ManagedObject.Type in "+types+" AND AM_ManagedObject.RESOURCEID = AM_ManagedObjectData.RESID and InetService.NAME=AM_ManagedObject.RESOURCENAME";
						 rs  = pool.executeQueryStmt(sql);
						Properties p = new Properties();
						String mySqlResId = DataCollectionDBUtil.getGlobalConfigValue("am.diagnostics.mysql");//No i18n
						// deleteMonitor takes an array, so a one-element array is reused. i never
						// changes, so each row overwrites slot 0 and one monitor is deleted per
						// call.
						String[] resourceidToDelete = new String[1];
						int i = 0;
							  while(rs.next())
							  {							
								
								  resourceidToDelete[i] = rs.getString("RESOURCEID");//No I18n
								  String type = rs.getString("TYPE");//No I18n
								
								  // A type is kept when it contains "Windows" or "SUN", or equals
								  // one of the listed host types. A MYSQL-DB-server row is kept
								  // only when its id equals the stored am.diagnostics.mysql value.
								  // Every other row is deleted. For example, a Tomcat-server row
								  // is deleted, while a "Windows 2003" row is kept.
								  if(
									      (type.indexOf("Windows") == -1) &&
									      (type.indexOf("SUN") == -1) &&
								    	  !(type.equals("Node")) &&
								    	  !(type.equals("snmp-node")) &&
								    	  !(type.equals("Linux")) &&
								    	  !(type.equals("Sun Solaris")) &&
								    	  !(type.equals("AIX")) &&
								    	  !(type.equals("HP-UX")) &&
								    	  !(type.equals("FreeBSD")) &&
								      !(type.equals("MYSQL-DB-server") && (mySqlResId.equals(resourceidToDelete[i])))) // No Need to delete localhost monitors and the default Mysql Monitor 									  
								  {
								  DataCollectionDBUtil.deleteMonitor(resourceidToDelete, p, type);
								  
								  }
							  }
							 
							
							AMConnectionPool.closeStatement(rs);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					try {
						
						// Reads the eight keys in a fixed order: tomcat, mysql, localhost,
						// webserver, service, url, wtm, mssql. Missing rows and '-1' placeholders
						// are skipped. For example, with only mysql=10002 and localhost=10001
						// stored, native_ids becomes [10002, 10001].
						ResultSet rs1 = AMConnectionPool.executeQueryStmt(tomcat_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
						//Mysql
						rs1 = AMConnectionPool.executeQueryStmt(mysql_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
						//localhost
						rs1 = AMConnectionPool.executeQueryStmt(localhost_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
						//webserver
						rs1 = AMConnectionPool.executeQueryStmt(webserver_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
						//service
						rs1 = AMConnectionPool.executeQueryStmt(service_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))
							native_ids.add(rs1.getString(1));//No i18n
						AMConnectionPool.closeStatement(rs1);
						//url 
						rs1 = AMConnectionPool.executeQueryStmt(url_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
						//WTM
						rs1 = AMConnectionPool.executeQueryStmt(wtm_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
						rs1 = AMConnectionPool.executeQueryStmt(mssql_query);
						if (rs1.next()&& !rs1.getString(1).equals("-1"))
							native_ids.add(rs1.getString(1));
						AMConnectionPool.closeStatement(rs1);
					} catch (Exception exc) {
						exc.printStackTrace();
					}

					// Publishes the ids even when some monitors failed; those monitors are simply
					// absent from the list.
					Constants.setNative_ids(native_ids);
					
					// Setup runs at most once per call; the loop exists only to wait for
					// queries_inserted.
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Counts polling passes only; the value limits the wait to 100 seconds.
					if (counter < 100) {
						continue;
					} else
						break;
				}
			}
			// This return means that after setup, or after the wait ran out, the port and URL
			// rewrite below is skipped. That rewrite only runs when setup had already been done
			// before this start.
			return;
			
		} else
		{
			// The same eight-key collection as in the setup path, so Constants holds the ids on
			// every start.
			try {
				
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(tomcat_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				//Mysql
				rs1 = AMConnectionPool.executeQueryStmt(mysql_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				//localhost
				rs1 = AMConnectionPool.executeQueryStmt(localhost_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				//webserver
				rs1 = AMConnectionPool.executeQueryStmt(webserver_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				//service
				rs1 = AMConnectionPool.executeQueryStmt(service_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				//url 
				rs1 = AMConnectionPool.executeQueryStmt(url_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				//WTM
				rs1 = AMConnectionPool.executeQueryStmt(wtm_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
				rs1 = AMConnectionPool.executeQueryStmt(mssql_query);
				if (rs1.next()&& !rs1.getString(1).equals("-1"))//No i18n
					native_ids.add(rs1.getString(1));
				AMConnectionPool.closeStatement(rs1);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			
			Constants.setNative_ids(native_ids);
		}

                //need to update the webserver port in few tables
		try
		{
			
    			//updating tomcat, web server and service ports
    			ResultSet ids = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.tomcat','am.diagnostics.webserver','am.diagnostics.service')");//No i18n

    			// Column 2 of AM_GLOBALCONFIG is the stored id. Both named updates receive the
    			// current web port and that id. Rows still holding '-1' are passed through in the
    			// same way.
    			while (ids.next())
    			{
				String id = ids.getString(2);
				DBQueryUtil.executeUpdateStmt("am.bacollect.update",new String[]{port+"",id});//No i18n
				DBQueryUtil.executeUpdateStmt("am.bainetservice.update",new String[]{port+"",id});//No i18n
    			}

			AMConnectionPool.closeStatement(ids);

			//updating mysql port
			ids = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.mysql')");//No i18n

			while (ids.next())
			{
                		String id = ids.getString(2);
				// The database port is read from AMAutomaticPortChanger, not from the web port.
				String mysqlport = AMAutomaticPortChanger.getmysqlport();
				DBQueryUtil.executeUpdateStmt("am.bacollect.update",new String[]{mysqlport+"",id});//No i18n
				DBQueryUtil.executeUpdateStmt("am.bainetservice.update",new String[]{mysqlport+"",id});//No i18n
			}

			AMConnectionPool.closeStatement(ids);

			//updating mssql port
			ids = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.mssql')");//No i18n

			while (ids.next())
			{
                		String id = ids.getString(2);
				 // The MSSQL port comes from the driver URL in database_params.conf, located
				 // relative to mysql.home.
				 String mysqlhome = System.getProperty("mysql.home")
			        + "/../conf/database_params.conf";
			        DBParamsParser dbpp = DBParamsParser.getInstance(new File(mysqlhome));
			        String driverurl = dbpp.getURL();
			        Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
				 String mssqlport = prop.getProperty("PORT");
				 System.out.println(driverurl+"driverurl");
				DBQueryUtil.executeUpdateStmt("am.bacollect.update",new String[]{mssqlport+"",id});//No i18n
				DBQueryUtil.executeUpdateStmt("am.bainetservice.update",new String[]{mssqlport+"",id});//No i18n
			}

			AMConnectionPool.closeStatement(ids);
			//updating url port
			ids = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('am.diagnostics.url')");//No i18n

			while (ids.next())
			{
                		String id = ids.getString(2);
                                 String protocol = "http";//No i18n
								 String webPort = System.getProperty("webserver.port");
								 if(webPort!=null && !webPort.trim().equals("") && webPort.equals("0") && Constants.isIt360){
									protocol = "https";//No i18n
									String sslPort = System.getProperty("ssl.port");
									port = Integer.parseInt(sslPort);
								 }
                		String url = protocol +"://"+InetAddress.getLocalHost().getHostName()+":"+port+"";//No i18n
                		// Only the URL text is changed. The id comes straight from the config row,
                		// so a '-1' row updates no row unless a URLID of -1 exists.
                		AMConnectionPool.executeUpdateStmt("update AM_URL set URL='"+url+"' where URLID="+id);
			}

			AMConnectionPool.closeStatement(ids);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads AM_GLOBAL_DISABLECOLLECTION into a table keyed "col1#col2" with column 3 as the value;
	 * for example, row (A, B, C) becomes key "A#B" mapped to "C". Hashtable rejects a null value,
	 * so a null third column aborts the load and the table is never handed to EnterpriseUtil.
	 */
	public static void setDiskIOStats()
	{
	    try
		{

		    Hashtable table = new Hashtable();
		    ResultSet rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBAL_DISABLECOLLECTION");//No i18n
		    while(rs.next())
		    {
		        String key = rs.getString(1)+"#"+rs.getString(2);//No i18n
		        String value = rs.getString(3);
		        table.put(key, value);
		    }
                    AMConnectionPool.closeStatement(rs);
		    EnterpriseUtil.setDisableTable(table);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the URL monitor in several steps: the managed object, then its UrlConfiguration
	 * (checked every 600000 ms, that is 10 minutes, with a 3000 timeout and "Error" as the
	 * unavailability text). It then adds attribute dependencies, links the monitor under haid, and
	 * stores its id under am.diagnostics.url.
	 */
	public static void addURLMonitoring(String host, int haid) {
		try {
						
			String protocol = "http";//No i18n
			String webPort = System.getProperty("webserver.port");
			if(webPort!=null && !webPort.trim().equals("") && webPort.equals("0") && Constants.isIt360){
				protocol = "https";//No i18n
				String sslPort = System.getProperty("ssl.port");//No i18n
				port = Integer.parseInt(sslPort);
			}
			String url = protocol +"://"+host+":"+port+"";//No i18n	
			// The page is checked for "applications" unless an OEM product name is configured, in
			// which case that name is searched for instead.
			String searchString = "applications";
			String nameofurl = null;
			if (OEMUtil.isOEM()){
				nameofurl = OEMUtil.getOEMString("product.name") + " Home Page";
				searchString = OEMUtil.getOEMString("product.name");
			}else{
				nameofurl = "AppManager Home Page";
			}
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(url);	
			ammo.setType("UrlMonitor");
			ammo.setDISPLAYNAME(nameofurl);
			ammo.setDESCRIPTION("URL Monitor for " + url);
			// The resource id used below is read back from ammo after create, so every later step
			// depends on this insert.
			dao.create(ammo);
			UrlConfiguration urlmonitor = new UrlConfiguration( ammo.getRESOURCEID(), url, "", "", "","G", searchString, 600000);
		        UrlConfigurationDao urldao = UrlConfigurationDao.getUrlConfigurationDao();
                	urlmonitor.setUnAvailabilityString("Error");
                	urlmonitor.setTimeout(3000);// No I18n
                	urlmonitor.setVerifyerror(true);
                	urldao.create(urlmonitor);
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(ammo.getRESOURCEID());

			// The parent link comes before the config update, so a failed id save still leaves the
			// monitor inside the group.
			insertParentChild(String.valueOf(haid), String.valueOf(ammo.getRESOURCEID()));
			try {
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.url",String.valueOf(ammo.getRESOURCEID()));//No i18n
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The 5 is passed as the parent id argument of addDependentAttributes, as the same
			// call is used in insertParentChild.
			adder.addDependentAttributes(5, ammo.getRESOURCEID());
			UrlMonitor monitor = new UrlMonitor( ammo.getRESOURCEID(), url, "", "", "",
                    "G", searchString, 600000L, false);
                	monitor.setUnAvailabilityString("Error");
                	monitor.setTimeout(3000);// No I18n
                	monitor.setVerifyerror(true);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Builds the discovery request: HOST_CONFIG maps "ip:port" to the host properties, while
	 * dcprop holds collection settings. The new resource id is read from dcprop's "id" after
	 * discoverHost succeeds.
	 */
	public static void addServiceMonitoring(String ip, String ifname, int haid) {
		// A failed discovery leaves the am.diagnostics.service key at '-1', so the id is not
		// published.
		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP", ip);
		p.setProperty("SERVER_TYPE", "SERVICE");
		p.setProperty("SUBNET_MASK", "255.255.255.0");
		p.setProperty("PORT", String.valueOf(port));
		hostconfig.put(ip + ":" + String.valueOf(port), p);
		disc.put("HOST_CONFIG", hostconfig);
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST", ip);
		dcprop.setProperty("PORT", String.valueOf(port));
		// single host monitoring properties
		dcprop.setProperty("command", "GET / HTTP1.0");
		dcprop.setProperty("search", "");
		dcprop.setProperty("pollinterval", "600");
		boolean success = handler.discoverHost(disc, dcprop);

		if (success) {
			insertParentChild(String.valueOf(haid), dcprop.getProperty("id"));
			try {
				DataCollectionDBUtil.updateGlobalConfigValue(
						"am.diagnostics.service", dcprop.getProperty("id"));//No i18n
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Registers Tomcat as an inet service on the shared port with fixed admin credentials and the
	 * application status poller class. It waits 5 seconds, then schedules collection through a
	 * class loaded by name.
	 */
	public static void addTomcatServerMonitoring(String ip, String ifname, int haid) {
		DiscoveryInfo discInfo = new DiscoveryInfo();
		discInfo.setTargetAddress(ip);
		discInfo.setPortNo(port);
		discInfo.setResourceType("Tomcat-server");
		discInfo.setUserProperty("protocolVersion", "4");//No i18n
		discInfo.setUserProperty("sslenabled", "false");//No i18n
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST", ip);
		dcprop.setProperty("PORT", String.valueOf(port));
		dcprop.setProperty("username", "admin");
		dcprop.setProperty("sslenabled", "false");
		dcprop.setProperty("password", "admin");// No I18n
		dcprop.setProperty("pollinterval", "600");
		handler.addInetService(discInfo, ifname,
				"Tomcat-server", String.valueOf(port),
				"com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller",
				dcprop);
		try {
			Thread.sleep(5000);
			AMDCInf amdc = (AMDCInf) Class.forName("com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection").newInstance();
			amdc.ScheduleDataCollection(dcprop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when scheduling threw; insertParentChild parses dcprop's "id", so that id must
		// be set by addInetService.
		insertParentChild(String.valueOf(haid), dcprop.getProperty("id"));
		try {
			DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.tomcat", dcprop.getProperty("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same discovery shape as the service monitor but with SERVER_TYPE "Web" and no probe command.
	 */
	public static void addWebServerMonitoring(String ip, String ifname, int haid) {
		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP", ip);
		p.setProperty("SERVER_TYPE", "Web");
		p.setProperty("SUBNET_MASK", "255.255.255.0");// No I18n
		p.setProperty("PORT", String.valueOf(port));// No I18n
		hostconfig.put(ip + ":" + String.valueOf(port), p);
		disc.put("HOST_CONFIG", hostconfig);// No I18n
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST", ip);// No I18n
		dcprop.setProperty("PORT", String.valueOf(port));// No I18n
		dcprop.setProperty("pollinterval", "600");// No I18n
		boolean success = handler.discoverHost(disc, dcprop);
		if (success) {
			insertParentChild(String.valueOf(haid), dcprop.getProperty("id"));// No I18n
			try {
				DataCollectionDBUtil.updateGlobalConfigValue(
						"am.diagnostics.webserver", dcprop.getProperty("id"));//No i18n
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the database password from database_params.conf (a null password becomes ""); any
	 * failure there leaves the password empty. The port comes from AMAutomaticPortChanger after
	 * setproperties loads CONFIG_ROOT_DIR. The monitor connects as root to instance AMDB.
	 */
	public static void addMySqlMonitoring(String ip, String ifname, int haid, String hostname) {
		String pass = "";
		try {
			String mysqlhome = System.getProperty("mysql.home") + "/../conf/database_params.conf";//No i18n
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(mysqlhome));
			String driverurl = dbpp.getURL();
			pass = dbpp.getPassword();
			if (pass == null)
				pass = "";
			Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
			prop.getProperty("PORT");
		} catch (Exception e) {
			System.out.println("Exception in the first try");
		}
		String osName = System.getProperty("os.name");
	    boolean isWindows = ((osName.startsWith("windows"))
                || osName.startsWith("Windows"));
		try {
			AMAutomaticPortChanger.setproperties(System
					.getProperty("CONFIG_ROOT_DIR"));
		} catch (Exception e) {
		 e.printStackTrace();
		}
		Properties props = new Properties();
		// Both the HOST_CONFIG key and PORT use this value, so a null port gives the key
		// "ip:null".
		String mysqlport = AMAutomaticPortChanger.getmysqlport();

		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP", ip);// No I18n
		p.setProperty("SERVER_TYPE", "MYSQLDB");// No I18n
		p.setProperty("SUBNET_MASK", "255.255.255.0");// No I18n
		p.setProperty("PORT", mysqlport);// No I18n
		hostconfig.put(ip + ":" + mysqlport, p);// No I18n
		disc.put("HOST_CONFIG", hostconfig);// No I18n
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST", ip);// No I18n
		dcprop.setProperty("PORT", mysqlport);// No I18n
		dcprop.setProperty("username", "root");// No I18n
		dcprop.setProperty("password", pass);// No I18n
		dcprop.setProperty("instance", "AMDB");// No I18n
		dcprop.setProperty("pollinterval", "600");// No I18n
		boolean success = handler.discoverHost(disc, dcprop);
		if (success) {
			insertParentChild(String.valueOf(haid), dcprop.getProperty("id"));// No I18n
			try {
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.mysql", dcprop.getProperty("id"));//No i18n
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Discovers a WTA-type monitor on the local ip at the port from getWTAPort and stores its id
	 * under am.diagnostics.wtm.
	 */
	public static void addWTMMonitoring(String ip, int haid) {
		String wtaport = getWTAPort();
		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP", ip);
		p.setProperty("SERVER_TYPE", "WTA");// No I18n
		p.setProperty("SUBNET_MASK", "255.255.255.0");// No I18n
		p.setProperty("PORT", wtaport);// No I18n
		hostconfig.put(ip + ":" + wtaport, p);// No I18n
		disc.put("HOST_CONFIG", hostconfig);// No I18n
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST", ip);// No I18n
		dcprop.setProperty("PORT", wtaport);// No I18n
		dcprop.setProperty("pollinterval", "600");// No I18n
		boolean success = handler.discoverHost(disc, dcprop);
		if (success) {
			insertParentChild(String.valueOf(haid), dcprop.getProperty("id"));// No I18n
			try {
				DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.wtm", dcprop.getProperty("id"));//No i18n
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * am.wta.port wins when set; otherwise "55555" is used. No numeric check is made.
	 */
	private static String getWTAPort() {
		String port = System.getProperty("am.wta.port");// No I18n
		if (port == null)
			port = "55555";
		return port;
	}

	/**
	 * Schedules collection for the host resource already recorded for ip in CollectData. When no
	 * such row exists, added stays false and nothing is scheduled or linked. Telnet mode with
	 * ports 161 and 23 is the default, and WMI replaces it for Windows types.
	 */
	public static void addLocalHostMonitoring(String ip, int haid) {
		String typequery = "select CollectData.RESOURCENAME , CollectData.RESOURCETYPE , AM_ManagedObject.RESOURCEID from CollectData , AM_ManagedObject where CollectData.TARGETADDRESS='"
				+ ip
				+ "' and CollectData.COMPONENTNAME='HOST' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE";// No I18N
		ResultSet rs = null;
		String type = null;
		Properties p = new Properties();
		p.setProperty("MODE", "TELNET");// No I18N
		p.setProperty("SNMPPORT", "161");// No I18N
		p.setProperty("SNMPCOMMUNITY", "public");// No I18N
		p.setProperty("TELNETPORT", "23");// No I18N
		boolean added = false;
		try {
			rs = AMConnectionPool.executeQueryStmt(typequery);
			if (rs.next()) {
				p.setProperty("HOST", rs.getString(1));// No I18N
				p.setProperty("pollinterval", "600");// No I18N
				p.setProperty("id", rs.getInt(3) + "");// No I18N
				p.setProperty("name", rs.getString(1));// No I18N
				p.setProperty("DISPLAYNAME", rs.getString(1));// No I18N
				// The generic "Node" and "snmp-node" types carry no operating system, so they fall
				// back to detection from os.name below.
				if (!rs.getString(2).equals("Node")
						&& !rs.getString(2).equals("snmp-node"))
					type = rs.getString(2);
				else
					type = "Unknown";// No I18N
				added = true;
			} else {
				type = "Unknown";// No I18N
			}

			if (!type.equals("Unknown") && added) {
				// A stored type containing "2000", "95" or "98" maps to "Windows 2000" over WMI,
				// and "WindowsNT" maps to itself. Any other stored type is used directly as the os
				// value.
				if ((type.indexOf("2000") != -1)
						|| (type.indexOf("95") != -1)
						|| (type.indexOf("98") != -1)) {
					p.setProperty("os", "Windows 2000");// No I18N
					p.setProperty("MODE", "WMI");// No I18N
				} else {
					if (type.indexOf("WindowsNT") != -1) {
						p.setProperty("os", "WindowsNT");// No I18N
						p.setProperty("MODE", "WMI");// No I18N
					} else {
						p
								.setProperty("os", type);
					}
				}
			}
			else if (added) {
				String os = System.getProperty("os.name");// No I18N
				// Checks run in order, and the first substring match wins. For example, "Windows
				// Server 2008" matches only "2008" and becomes "Windows 2008". "Windows 10"
				// matches none and falls to "Windows 2000"; all Windows cases use WMI.
				if (os.startsWith("Windows") || os.startsWith("windows")) {
					if ((os.indexOf("2000") != -1) || (os.indexOf("95") != -1)
							|| (os.indexOf("98") != -1)) {
						p.setProperty("os", "Windows 2000");// No I18N
						p.setProperty("MODE", "WMI");// No I18N
					} else {
						if (os.indexOf("2003") != -1) {
							p.setProperty("os", "Windows 2003");// No I18N
							p.setProperty("MODE", "WMI");// No I18N
						} else if (os.indexOf("XP") != -1) {
							p.setProperty("os", "Windows XP");// No I18N
							p.setProperty("MODE", "WMI");// No I18N
						} else if (os.indexOf("Vista") != -1) {
							p.setProperty("os", "Windows Vista");// No I18N
							p.setProperty("MODE", "WMI");// No I18N
						} else if (os.indexOf("2008") != -1) {
							p.setProperty("os", "Windows 2008");// No I18N
							p.setProperty("MODE", "WMI");// No I18N
						} else if (os.indexOf("Windows 7") != -1) {
							p.setProperty("os", "Windows 7");// No I18N
							p.setProperty("MODE", "WMI");// No I18N
				        } else if (os.indexOf("WindowsNT") != -1) {
						    p.setProperty("MODE", "WMI");// No I18N
				            p.setProperty("os", "WindowsNT");// No I18N
						} else {
							p.setProperty("os", "Windows 2000");// No I18N
							p.setProperty("MODE", "WMI");// No I18N
						}
					}
				} else {
					// Linux and SunOS get an os value. Any other non-Windows system gets no os
					// property at all.
					if (os.startsWith("Linux"))
						p.setProperty("os", "Linux");// No I18N
					else if (os.startsWith("SunOS")) {
						p.setProperty("os", "SUN");// No I18N
					}

				}

			}
			p.setProperty("username", "guest");// No I18N
			p.setProperty("password", "guest");// No I18N
			if (added) {
				// The scheduler class is loaded by name. Collection is scheduled and thresholds
				// set only when CheckAuthentication returns "passed" for the guest credentials
				// above.
				AMDCInf hostDataCollector = (AMDCInf) Class
						.forName(
								"com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection")
						.newInstance();
				Properties result = hostDataCollector
						.CheckAuthentication(p);
				if ((result.getProperty("authentication"))
						.equals("passed")) {// No I18N
					hostDataCollector.ScheduleDataCollection(p);
					AMPredefinedThresholdConfiguration.updateThreshold(p
							.getProperty("os"), Integer.parseInt(p
							.getProperty("id")));
				
					// The host is linked into the group unless the category is LAMP and the server
					// is not running on Linux.
					if ((!Constants.getCategorytype().equals("LAMP")) || (System.getProperty("os.name").startsWith("Linux")) ) {
						insertParentChild(String.valueOf(haid), p.getProperty("id"));// No I18N
					}								
					
					 // The localhost key is written only after successful authentication. This
					 // value is what addBAandMonitors reads on the next start to decide that setup
					 // is done.
					 DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.localhost",// No i18n
				                    p.getProperty("id"));
				    //add sla to monitor

				     DBUtil.insertSla("2", p.getProperty("id"));//NO I18N

					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    try{
			AMConnectionPool.closeStatement(rs);
		    }catch(Exception exc){}
		}
	}

	/**
	 * Creates the default group as a managed object of type HAI named after product.name, then
	 * adds its holistic-application, min/max/average, map-location and default-rule rows. It
	 * returns -1 if the object cannot be created. If a later insert throws, the id is still
	 * returned and the remaining rows are skipped.
	 */
	public static int createBA() {
		int id = -1;

		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		AMManagedObject ammo = new AMManagedObject();
		String name = OEMUtil.getOEMString("product.name");
		ammo.setRESOURCENAME(name);
		ammo.setType("HAI");
		ammo.setDISPLAYNAME(name);
		ammo.setDESCRIPTION(FormatUtil.getString("am.default.mg.description",new String[]{name}));
		Date date = new Date(System.currentTimeMillis());
		String strDate = date.toString();
		try {
			dao.create(ammo);
			id = ammo.getRESOURCEID();
			// When sqlManager is set, the row also carries GROUPTYPE 1004; otherwise that column
			// is left out.
			if(Constants.sqlManager){
				AMConnectionPool.executeUpdateStmt("insert into AM_HOLISTICAPPLICATION(HAID,OWNER,CREATIONDATE,MODIFIEDDATE,GROUPTYPE) values ("//NO I18N
						+ id + ",'root'," + System.currentTimeMillis() + ","+ System.currentTimeMillis() +",1004)");//NO I18N
			}else{
				AMConnectionPool.executeUpdateStmt("insert into AM_HOLISTICAPPLICATION(HAID,OWNER,CREATIONDATE,MODIFIEDDATE) values ("//NO I18N
						+ id + ",'root'," + System.currentTimeMillis() + ","//NO I18N
						+ System.currentTimeMillis() + ")");//NO I18N
			}
			AMConnectionPool
					.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) "//NO I18N
							+ "values('"+ System.currentTimeMillis()//NO I18N
							+ "', '"//NO I18N
							+ id//NO I18N
							+ "', '-1','17','0','0','0','1')");//NO I18N
			// Location 96 is used unless the locale system property is exactly "zh_CN", which
			// selects 22.
			String locationid = "96";
			if (System.getProperty("locale") != null
					&& (System.getProperty("locale").equals("zh_CN"))) {
				locationid = "22";
			}
			AMConnectionPool.executeUpdateStmt("insert into AM_GMapCountryResourceRel values("+id+","+locationid+")");//NO I18N
			RuleAnalyser.insertDefaultRules(id,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Takes the SQL Server address, port, database name and credentials from the database driver
	 * URL rather than from the ip argument. If reading fails before the port is parsed, it returns
	 * without adding anything. If it fails later, for example while resolving the host, discovery
	 * still runs with an empty hostIp.
	 */
	public static void addMSSqlMonitoring(String ip, String ifname, int haid,String hostname) {
		String pass = "", user = "";
		String instance = "";
		String host = "";
		String hostIp = "";
		String mssqlport = null;
		try {
			String mysqlhome = System.getProperty("mysql.home") + "/../conf/database_params.conf";//No i18n
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(mysqlhome));
			String driverurl = dbpp.getURL();
			System.out.println(driverurl+"driverurl");
			pass = dbpp.getPassword();
			user = dbpp.getUserName();
			if (pass == null)
				pass = "";
			Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
			System.out.println("props is mssql"+prop);
			instance = prop.getProperty("DBNAME");
			mssqlport = prop.getProperty("PORT");
			host = prop.getProperty("HOST");
			hostIp = InetAddress.getByName(host).getHostAddress();
			System.out.println("config root dir"+System.getProperty("CONFIG_ROOT_DIR"));
			String osName = System.getProperty("os.name");
		    boolean isWindows = ((osName.startsWith("windows"))
                || osName.startsWith("Windows"));
		} catch (Exception e) {
			System.out.println("Exception in the first try");
			
			e.printStackTrace();
			if (mssqlport == null)
				return;
		}
		Properties props = new Properties();

		Hashtable disc = new Hashtable();
		Hashtable hostconfig = new Hashtable();
		Properties p = new Properties();
		p.setProperty("HOST_IP", hostIp);// No I18n
		p.setProperty("SERVER_TYPE", "MSSQLDB");// No I18n
		p.setProperty("SUBNET_MASK", "255.255.255.0");// No I18n
		p.setProperty("PORT", mssqlport);// No I18n
		hostconfig.put(hostIp + ":" + mssqlport, p);// No I18n
		disc.put("HOST_CONFIG", hostconfig);// No I18n
		Properties dcprop = new Properties();
		dcprop.setProperty("HOST", host);// No I18n
		dcprop.setProperty("PORT", mssqlport);// No I18n
		if (System.getProperty("mssqlauth") != null
				&& System.getProperty("mssqlauth").equals("windows")) {
			user = System.getProperty("msdomain") + "\\" + user;
		}
		dcprop.setProperty("username", user);// No I18n
		dcprop.setProperty("password", pass);// No I18n
		dcprop.setProperty("instance", "");// No I18n
		// The instance stays empty unless msinstance is set to something other than the "--Named
		// Instance--" placeholder text.
		if (System.getProperty("msinstance") != null
				&& !System.getProperty("msinstance").equals("--Named Instance--"))// No I18n
			dcprop.setProperty("instance", System.getProperty("msinstance"));// No I18n
		dcprop.setProperty("pollinterval", "600");// No I18n
		dcprop.setProperty("pollinterval", "600");// No I18n
		boolean success = handler.discoverHost(disc, dcprop);
		 System.out.println(dcprop.getProperty("id")+"success in handler"+success);
		if (success) {
			insertParentChild(String.valueOf(haid), dcprop.getProperty("id"));// No I18n
			System.out.println("resid of mssql"+dcprop.getProperty("id"));
			try {
				DataCollectionDBUtil.updateGlobalConfigValue(
						"am.diagnostics.mssql", dcprop.getProperty("id"));//No i18n
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * parentid and childid must be decimal strings. A null or -1 parent reaches these calls as-is,
	 * and a null id throws NumberFormatException here, outside the try, so the caller receives it.
	 * The relationship id comes from DBUtil.insertParentChildMapper.
	 */
	public static void insertParentChild(String parentid, String childid) {
		long nextID = DBUtil.insertParentChildMapper(Integer.parseInt(parentid),Integer.parseInt(childid));

        String insertQuery = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values(" + nextID
                + ", '" + parentid + "','" + childid + "' )";//NO I18N
        String delQuery = "delete from AM_PARENTCHILDMAPPER where PARENTID=" + parentid + " and CHILDID=" + childid;//NO I18N

        try {
        	// The delete is queued before the insert, so running the two in order leaves one row
        	// for the pair carrying nextID.
        	EnterpriseUtil.addUpdateQueryToFile(delQuery);
			EnterpriseUtil.addUpdateQueryToFile(insertQuery);
			new AMAttributesDependencyAdder().addDependentAttributes(Integer.parseInt(parentid),Integer.parseInt(childid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
