/*
 * Schedules, checks credentials for and removes data collection of SQL Server monitors, and gives
 * a command-line connection test. ScheduleDataCollection waits for the framework's collect-data
 * record, stores the credentials in AM_RESOURCECONFIG, marks the managed object and then hands the
 * record to the scheduler. CheckAuthentication builds a jTDS URL from host, port, instance and an
 * optional domain, connects, and queries sysperfinfo, turning driver error text into localized
 * messages. deleteDataCollection reads the monitor row, collects child database ids, and clears
 * backup, detail, job, topology and managed-object data. main repeats the connection test from
 * command-line arguments, once by hostname and once by IP.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class ScheduleMsSQLDataCollection implements AMDCInf {

    /**
     * Reads pollinterval, username, password, instance and name from props; pollinterval is parsed
     * outside the try, so a missing or non-numeric value throws to the caller instead of returning
     * false. Any failure inside the try returns false without scheduling.
     */
    public boolean ScheduleDataCollection(Properties props) {
        int poll = Integer.parseInt((String) props.getProperty("pollinterval"));
        String username = null;
        String password = null;
		username = props.getProperty("username");
		password = props.getProperty("password");
        String instance = (String) props.getProperty("instance");
        String name = ((String) props.getProperty("name"));
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        CollectData col = null;
        try {
            // Polls every 200 ms until the framework has a collect-data record for this name;
            // exceptions from the lookup are ignored and there is no limit on attempts.
            while(col==null) {
              try {
            	  col =	(CollectData)api.getCollectData(name,"MSSQL");
              }
              catch(Exception e) {
                
              }
              // The sleep also runs after the lookup that succeeds, so the method always waits at
              // least 200 ms here.
              Thread.sleep(200);
             }
	       	AMDataCollectionHandler.getInstance().updateCollectData(name, "MSSQL", poll, true);
           
           AMConnectionPool.getInstance();
           
            // The same record is fetched again and cast to ResourceConfig; its resource id keys
            // both updates below, and a failed cast lands in the catch and returns false.
            ResourceConfig res = (ResourceConfig) api.getCollectData(name, "MSSQL");//geting the key to differentiat between dataollections
            // On a backend other than SQL Server, each backslash is doubled so a backend that
            // treats backslash as an escape stores the original single one, e.g. CORP\svc becomes
            // CORP\\svc inside the literal. The password is not processed here.
            if (!DBQueryUtil.getDBType().equals("mssql")) {
               	username = findReplace(username, "\\", "\\\\");                            
               	instance = findReplace(instance, "\\", "\\\\");
            }
            
            // single quotes are doubled so the values stay inside their SQL literals
            String safeUsername = username == null ? null : username.replace("'", "''");
            String safeInstance = instance == null ? null : instance.replace("'", "''");
            // The password is not quoted here: the result of DBQueryUtil.encode is placed into the
            // statement as it is. Username and instance go into quoted literals, e.g. O'Neil is
            // written as 'O''Neil'.
            String updatequery = "update AM_RESOURCECONFIG  set USERNAME='"+safeUsername+"' , DATABASENAME='"+safeInstance+"' , PASSWORD="+DBQueryUtil.encode(password)+" where RESOURCEID='"+res.getresourceID()+"'";
           AMConnectionPool.executeUpdateStmt(updatequery);
           // DCSTARTED=2 is written only after the credential update has succeeded, since a throw
           // from the first update skips this one.
           AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+res.getresourceID()+"'"); //for updating status of the datacollection
            
          	
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("MSSQL : Datacollection scheduling failed for " + name,e);
            return false;
        }
        // Reached only when both updates succeeded; the record found by the polling loop is what
        // gets scheduled.
        AMDataCollectionHandler.getInstance().scheduleDataCollection(col, true);
        AMLog.debug("MSSQL : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Returns a new Properties with "authentication" set to passed or failed and "error" holding a
     * message. It reads HOST, PORT, username, password and instance from props, and props itself
     * is not changed.
     */
    public Properties CheckAuthentication(Properties props) {
        Properties toreturn = new Properties();
        String host = props.getProperty("HOST"); //$NON-NLS-1$
        String port = props.getProperty("PORT"); //$NON-NLS-1$
         String user = props.getProperty("username"); //$NON-NLS-1$
         String userWithDomainName = props.getProperty("username");
        String url = "";

        // A named instance is used only when instance is present and is not empty, "null" or
        // "master" (case-insensitive for the last two). The URL then omits the port and passes
        // instance= so the driver finds the instance by name. Otherwise host:port is used.
        if (props.getProperty("instance") != null
        		 && !props.getProperty("instance").equals("")//no i18n
        		 && !props.getProperty("instance").equalsIgnoreCase("null") //no i18n
        		 && !props.getProperty("instance").equalsIgnoreCase("master")) {//no i18n
        	 // A username with a backslash is treated as Windows credentials: CORP\alice gives
        	 // user alice and ";domain=CORP" in the URL. Only the first backslash splits.
        	 if (userWithDomainName.indexOf("\\") != -1) {
        		 int beginIndex = userWithDomainName.indexOf("\\");
        		 user = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
        		 String domainName = userWithDomainName.substring(0, beginIndex);
        		 url = "jdbc:jtds:sqlserver://" + host + "/master;instance="
                     + props.getProperty("instance") + ";domain="+domainName; //no i18n
        	 }else{
        		 user = userWithDomainName;
        		 url = "jdbc:jtds:sqlserver://" + host + "/master;instance="
                         + props.getProperty("instance"); //no i18n
        	 }
            
        }
         else{
        	 if (userWithDomainName.indexOf("\\") != -1) {
        		 int beginIndex = userWithDomainName.indexOf("\\");
        		 user = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
        		 String domainName = userWithDomainName.substring(0, beginIndex);
				 url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master" + ";domain="
	            		 + domainName;    //no i18n
        	 }else{
        		 user = userWithDomainName;
        		 url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master"; //no i18n
        	 }
            
        }

        String pass = props.getProperty("password"); //$NON-NLS-1$
        props.getProperty("instance"); //$NON-NLS-1$

        //Loading Driver
        Connection con = null;
        Driver driver = null;
        Statement stmt = null;
        ResultSet rs = null;
        String error = null;
        try {
            // The jTDS driver is loaded by reflection; if it cannot be created, the method returns
            // at once with the no-driver message and does not try to connect.
            driver = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance(); //no i18n
        } catch (Exception e) {
            toreturn.setProperty("authentication", "failed"); //no i18n
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text")); //$NON-NLS-1$
            AMLog.debug("MS SQL : Authentication check "+ toreturn.getProperty("authentication") +" as "+ toreturn.getProperty("error") + " for mysql in "+host+" : "+port);
           return toreturn;
            
        }
        Properties loginProps = new Properties();
        loginProps.put("user", user); //no i18n
        // The literal password NULL is sent as an empty password; any other value is sent
        // unchanged.
        if (pass.equals("NULL")) {   //no i18n
            loginProps.put("password", ""); //no i18n
           }
         else{
        	loginProps.put("password", pass); //no i18n
         }
        
        if(url.indexOf("domain=") != -1){
        	loginProps.put("useNTLMv2", "true"); //no i18n
        }
        try {

            // DriverManager.setLoginTimeout takes seconds and is JVM-wide, so this value also
            // applies to other connections made through DriverManager.
            DriverManager.setLoginTimeout(Constants.socketTimeOut * 10); // ten
            // times-more
            // clarification
            // needed

            con = driver.connect(url, loginProps);

            // If connect returns null, no query runs and error stays null, so the result below
            // reports passed.
            if (con != null) {
                stmt = con.createStatement();
                // Reading sysperfinfo checks that the login has SELECT rights, not just that it
                // can connect. The rows are never read; the result set is closed at once.
                rs = stmt.executeQuery("select * from sysperfinfo"); //$NON-NLS-1$
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }
                 }

        } catch (SQLException e) {
            e.printStackTrace();
            // The driver message is matched by substring in order and the first match wins. For
            // example, "Network error IOException: Connection refused" becomes the
            // server-configuration message with host and port. A message that matches none of the
            // cases is returned unchanged.
            error = e.getMessage();

            if (error.indexOf("Cannot open database") != -1) { //no i18n
            	                                                                    //for dbname
            	error=FormatUtil.getString("am.mysql.databasename.wrong");
            }

            else if (error.indexOf("SELECT permission denied") !=-1){ //no i18n
            	error=FormatUtil.getString("am.mssql.databaseuser.permissions" , new String[] { user }); 	
            }
            else if(error.indexOf("Network error IOException") !=-1) { //no i18n
            	if(error.indexOf("Connection refused") !=-1) {   //no i18n
            		error=FormatUtil.getString("am.mssql.databaseserver.config", new String[] {host , port});	  
            	}
            	else if(error.indexOf("Connection timed out") != -1) { //no i18n
            		error=FormatUtil.getString("am.mssql.database.timeout" , new String[] {host , port});
            	}
            	else {
            		error=FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text"); //no i18n
            	}
            }    
            else if(error.indexOf("Login failed") != -1) {  //no i18n
            	error=FormatUtil.getString("am.db2.authentication.wrong");    //no i18n
            	
            }
            else if(error.indexOf("I/O Error") != -1) {  //no i18n            	
            		error=FormatUtil.getString("am.mssql.databaseserver.notrunning", new String[] {port});            
            }
           
        } 

        finally {
            // Each close is in its own try so that a failure closing one resource still lets the
            // others close; closing an already closed JDBC object has no effect.
            try { if (rs != null) rs.close(); } catch (Exception ex) { }
            try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
            try { if (con != null) con.close(); } catch (Exception ex) { }
        }

        // Only a SQLException sets error, so a connection without one counts as passed.
        if (error == null) {
            toreturn.setProperty("authentication", "passed"); //no i18n
            toreturn.setProperty("error", "Authentication Details are correct"); //no i18n
        } else {
            toreturn.setProperty("authentication", "failed"); //no i18n
            toreturn.setProperty("error", error); //no i18n
        }

        AMLog.debug("MSSQL : Authentication check "+ toreturn.getProperty("authentication") +" as "+ toreturn.getProperty("error") + " for mssql in "+host+" : "+port);
        return toreturn;

    }

    /**
     * Returns false if the AM_ManagedObject row is missing, if that lookup fails, if TopoAPI
     * cannot be obtained, or if the child-database queries fail. Failures in the later cleanup
     * steps are only printed. The final result comes from deleteMO, or is true if that last block
     * throws.
     */
    public boolean deleteDataCollection(int resourceid,Properties props) {
        TopoAPI tapi = null;
        
        AMConnectionPool amp = AMConnectionPool.getInstance();
        String resourcename = props.getProperty("RESOURCENAME");
        String type = props.getProperty("RESOURCETYPE");
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid; 
        try {
            ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);

            // The name and type stored in the database replace the values passed in props.
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME"); //$NON-NLS-1$
                type = rs.getString("TYPE"); //$NON-NLS-1$
            } else {
                return false;

            }
            if(rs!=null) {
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI"); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String dbquery = "select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid;
        // Finds backup rows whose DBID is mapped as a child of this monitor in
        // AM_PARENTCHILDMAPPER.
        String backupQuery  ="select AM_MSSQLBACKUPDETAILS.DBID, AM_MSSQLBACKUPDETAILS.BACKUP_NAME from AM_MSSQLBACKUPDETAILS, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID = "+resourceid +" and AM_MSSQLBACKUPDETAILS.DBID = AM_PARENTCHILDMAPPER.CHILDID";
        HashMap backupIDs= new HashMap();

        // v collects this monitor's id and then each child database id as strings; it later builds
        // the AM_MSSQL_DATABASEDETAILS condition and is passed to deleteMO.
        Vector v = new Vector();
        v.add(String.valueOf(resourceid));

        try {
            ResultSet results = AMConnectionPool.executeQueryStmt(backupQuery);
            while(results.next()) {
                // Only the keys are used, as a membership test below; the backup names are not
                // read again.
                backupIDs.put(String.valueOf(results.getInt("DBID")),results.getString("BACKUP_NAME"));
            }
            results.close();
            ResultSet rs = AMConnectionPool.executeQueryStmt(dbquery);
            while(rs.next()) {
                v.add(String.valueOf(rs.getInt(1)));
                // Backup rows are deleted only for databases that are children in AM_DATABASES and
                // also appear in the map. Example: children 101 and 102, with a backup only for
                // 102, gives v = [id, 101, 102] and one delete, for DBID 102.
                if(backupIDs.containsKey(String.valueOf(rs.getInt(1)))) {
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLBACKUPDETAILS where DBID = " + rs.getInt(1));
                }
            }
            rs.close();
        } catch (Exception ex) { 
            ex.printStackTrace(); 
            return false;
        }

        try {
            if (resourcename != null) {
                // The framework's collection for this name is removed, and its entry is removed
                // from conftable. Errors are only printed so that the table cleanup below still
                // runs.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"MSSQL");
                MsSQLDataCollector ds = new MsSQLDataCollector();
                ds.conftable.remove(resourcename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
        	// The statements run in order inside one try, so if one throws, the deletes after it
        	// are skipped but the method continues to the topology step.
        	amp.executeUpdateStmt("delete from AM_MSSQLDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLBUFFERDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLGENERALDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLLOCKDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLLATCHES where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLCACHEDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLMEMORYDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_MSSQLSQLDETAILS where RESOURCEID="+resourceid+"");
        	amp.executeUpdateStmt("delete from AM_DATABASES where PARENTID="+resourceid+"");
        	// The condition built from v removes database-detail rows for the monitor and for
        	// every child database found above.
        	amp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v));
        	
        	//code for Delete Job Details
        	amp.executeUpdateStmt("delete AM_ManagedObject from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.TYPE='MSSQL-Jobs'");
        	// Both job deletes find children through AM_PARENTCHILDMAPPER; the first removes
        	// managed objects of type MSSQL-Jobs, the second their AM_MSSQLJOBDETAILS rows by
        	// JOBID.
        	amp.executeUpdateStmt("delete AM_MSSQLJOBDETAILS from AM_PARENTCHILDMAPPER,AM_MSSQLJOBDETAILS where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
                
        } catch (Exception asd) {
            asd.printStackTrace();
        } 
    
        try {
           // The topology object is deleted only if one exists under this name; deleteMO runs
           // either way and its result is returned.
           InetService mo = (InetService) tapi.getByName(resourcename);       
            if(mo != null)
            tapi.deleteObject(mo, false, false); 
                return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
        } catch (Exception e) { 
                      e.printStackTrace();
        } 
        return true;
    }

    /**
     * Replaces every occurrence of find in text, scanning from left to right, and returns null if
     * any argument is null. Example: a\b with find \ and replace \\ gives a\\b. The only callers
     * pass a one-character find.
     */
    private String findReplace(String text, String find, String replace) {
		if (text == null || find == null || replace == null) {
			return null;
		}

		String result = new String();
		while (text.indexOf(find) != -1) {
			result += text.substring(0, text.indexOf(find));
			result += replace;
			text = text.substring(text.indexOf(find) + find.length());
		}

		result += text;
		return result;
	}

	/**
	 * Arguments are host, port, SQL or Windows, username, password and an optional instance. Fewer
	 * than five prints usage and exits. The instance is read only when there are exactly six
	 * arguments.
	 */
	public static void main(String[] args) {
		try {

			if (args.length < 5) {
				System.out
						.println("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Authentication_Type  Username  Password  Instance_Name (optional) \n");
				System.out
						.println(" Authentication_Type - SQL (or) Windows \n If you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
				System.exit(0);
			}

			String hostname = args[0];
			String ip = args[0];
			String portno = args[1];
			String authentication = args[2];
			String username = args[3];
			String userWithDomainName = args[3];
			String password = args[4];
			String instancename = "";

			if (args.length == 6) {
				instancename = args[5];
			}

			Connection con = null;
			Driver driver = null;
			ResultSet rs = null;
			Statement stmt = null;

			// These record which of the two URLs produced a connection, so that the query below
			// runs if either did.
			boolean method_hostname = false;
			boolean method_hostip = false;

			if (!authentication.equalsIgnoreCase("SQL") && !authentication.equalsIgnoreCase("Windows")) {
				System.out.println("\n Invalid authentication type selected. Choose either SQL or Windows \n");
				System.exit(0);
			}

			try {
				// The host is replaced by its canonical name from a reverse lookup; on failure the
				// argument is kept, and the IP is then resolved from whichever name resulted.
				hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
			} catch (Exception exc) {
				System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname
						+ " \n");
				exc.printStackTrace();
			}

			try {
				ip = InetAddress.getByName(hostname).getHostAddress();
			} catch (Exception exc) {
				System.out.println("\n Problem in getting ip address for the host " + ip + " \n");
				exc.printStackTrace();
			}

			try {
				driver = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			} catch (Exception e) {
				System.out.println("\n The class path for MsSQL jars are not properly set \n");
				System.exit(0);
			}

			String url_hostname = "";
			String url_ip = "";
			if (authentication.equalsIgnoreCase("Windows")) {
				String domainName = "";
				if (username.indexOf("\\") != -1) {
					int beginIndex = userWithDomainName.indexOf("\\");
					username = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
					domainName = userWithDomainName.substring(0, beginIndex);
				} else {
					System.out
							.println("\n For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName \n");
					System.exit(0);
				}

				// With an instance name the port is left out of both URLs, as in
				// CheckAuthentication.
				if (args.length == 6) {
					url_hostname = "jdbc:jtds:sqlserver://" + hostname + "/master;instance=" + instancename
							+ ";domain=" + domainName;
					url_ip = "jdbc:jtds:sqlserver://" + ip + "/master;instance=" + instancename + ";domain="
							+ domainName;
				} else {
					url_hostname = "jdbc:jtds:sqlserver://" + hostname + ":" + portno + "/master;domain=" + domainName;
					url_ip = "jdbc:jtds:sqlserver://" + ip + ":" + portno + "/master;domain=" + domainName;
				}
			} else {
				if (args.length == 6) {
					url_hostname = "jdbc:jtds:sqlserver://" + hostname + "/master;instance=" + instancename;
					url_ip = "jdbc:jtds:sqlserver://" + ip + "/master;instance=" + instancename;
				} else {
					url_hostname = "jdbc:jtds:sqlserver://" + hostname + ":" + portno + "/master";
					url_ip = "jdbc:jtds:sqlserver://" + ip + ":" + portno + "/master";
				}
			}

			Properties props = new Properties();
			props.put("user", username);
			props.put("password", password);

			// NTLMv2 is set only for Windows authentication, the only case that adds domain= to
			// the URLs. Unlike CheckAuthentication, the password is sent exactly as typed.
			if (url_hostname.indexOf("domain=") != -1 || url_ip.indexOf("domain=") != -1) {
				props.put("useNTLMv2", "true");
			}

			DiscoveryInfo discInfo = new DiscoveryInfo();

			discInfo.setTargetAddress(hostname);
			// A non-numeric port throws here and is reported by the outer catch as a connection
			// error.
			discInfo.setPortNo(Integer.parseInt(portno));
			MssqlDiscovery mssql = new MssqlDiscovery();

			long t0 = 0;
			t0 = System.currentTimeMillis();

			// The discovery probe runs twice with the same port, once by hostname and once by IP,
			// and each attempt is timed in milliseconds.
			if (mssql.checkResourceType(discInfo, Constants.socketTimeOut)) {
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno
						+ " successfull after " + (System.currentTimeMillis() - t0) + " ms \n");
			} else {
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno
						+ " failed after " + (System.currentTimeMillis() - t0) + " ms \n");
			}

			discInfo.setTargetAddress(ip);

			t0 = 0;
			t0 = System.currentTimeMillis();

			if (mssql.checkResourceType(discInfo, Constants.socketTimeOut)) {
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno
						+ " successfull after " + (System.currentTimeMillis() - t0) + " ms \n");
			} else {
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno
						+ " failed after " + (System.currentTimeMillis() - t0) + " ms \n");
			}

			try {
				DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
				long time1 = System.currentTimeMillis();
				// The two connection attempts are independent; a failure here is printed and the
				// IP attempt still runs.
				con = driver.connect(url_hostname, props);
				long time2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_hostname
						+ " and user " + username + " after " + (time2 - time1) + " ms \n");
			} catch (Exception exc) {
				System.out.println("\n Unable to connect to MsSQL server while using the url-> " + url_hostname
						+ " and user " + username + " \n");
				exc.printStackTrace();
			}

			try {
				DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
				long time1 = System.currentTimeMillis();
				// If the IP connection succeeds, it replaces the hostname one, which is closed
				// first. con then holds the IP connection, or the hostname one if only that
				// succeeded.
				Connection conIp = driver.connect(url_ip, props);
				if (con != null) {
					con.close();
				}
				con = conIp;
				long time2 = System.currentTimeMillis();
				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_ip
						+ " and user " + username + " after " + (time2 - time1) + " ms \n");
			} catch (Exception e) {
				System.out.println("\n Unable to connect to MsSQL server while using the url-> " + url_ip + " and user "
						+ username + " \n");
				e.printStackTrace();
			}

			// Runs the same sysperfinfo query on whichever connection survived and reports whether
			// any row came back.
			if (method_hostname || method_hostip) {
				try {
					stmt = con.createStatement();
					long time1 = System.currentTimeMillis();
					rs = stmt.executeQuery("select * from sysperfinfo");
					long time2 = System.currentTimeMillis();

					if (rs.next()) {
						System.out.println("\n Query successfully executed after " + (time2 - time1) + " ms \n");
					} else {
						System.out.println("\n Query successfully executed after " + (time2 - time1)
								+ " ms but no results obtained from query \n");
					}

					rs.close();
					stmt.close();
					con.close();
				} catch (Exception e) {
					// If con.close() throws here, the outer catch prints the generic connection
					// error.
					rs = null;
					stmt = null;
					con.close();
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			System.out.println("\n Error occured while connecting to the database \n");
			e.printStackTrace();
		}
	}

}
