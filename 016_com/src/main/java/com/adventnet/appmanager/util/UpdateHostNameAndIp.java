/*
 * Rewrites an old host name or IP address to a new value across several database tables, run from
 * the command line. main reads the JDBC settings from working/conf/database_params.conf one
 * directory above the current one and opens a single connection through getConnect. It then runs
 * the host-name or the IP update according to the third argument. The connection, the statement
 * and the old and new values live in static fields, so getConnect must run before either update,
 * and each update runs as one transaction.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class UpdateHostNameAndIp {
	
	/**
	 * Filled by main from the parser; the password is replaced by its decrypted form only when
	 * decryption succeeds.
	 */
	private static String url = null;
	private static String driverName = null;
	private static String userName = null;
	private static String password = null;
	/**
	 * host is the old value (first argument) and newHost its replacement (second argument); they
	 * are treated as names or addresses depending on the chosen mode.
	 */
	private static String host = null;
	private static String newHost = null;
	
	/**
	 * Set only by getConnect and shared by both update methods.
	 */
	private static Connection conn = null;
	private static Statement stmt = null;
	
	private static int count = 0;
	
	/**
	 * Old value, new value and the mode keyword.
	 */
	private static int correct_num_of_args = 3; 
	
	/**
	 * Resolves the parent of the working directory to a canonical path with a trailing separator,
	 * e.g. /opt/app/bin gives /opt/app/; if resolution fails the relative ".." is returned without
	 * a separator.
	 */
	private static String fileName() {
		String fileName = "..";
		try {
				fileName = new File(fileName).getCanonicalPath() + File.separator;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return fileName;
	}
	
	private static void getConnect() {
			try {
				
				// Any failure to load the driver or connect ends the JVM with status 1, so the
				// update methods never run with a null connection or statement.
				Class.forName(driverName).newInstance();
				conn = DriverManager.getConnection(url, userName, password);
				System.out.println("connection established");
				stmt = conn.createStatement();
			} catch (Exception err) {
				System.out.println("Host couldnt connect to the datbase");
				err.printStackTrace();
				System.exit(1);
			}
	}
	private static void getUpdateHostName()  {
		try {
			// Exact equality, so only values identical to the old host name change.
			String topoObjectHostSql = "update TopoObject set NAME='"+newHost+"' where NAME='"+host+"'";
			String nodeHostSql = "update Node set NAME='"+newHost+"' where NAME='"+host+"'";
			String inetServiceHostSql = "update InetService set TARGETNAME='"+newHost+"' where TARGETNAME='"+host+"'";
			String collectDataHostSql = "update CollectData set RESOURCENAME='"+newHost+"' where RESOURCENAME='"+host+"'";
			String ipAddressHostSql = "update IpAddress set PARENTNODE='"+newHost+"' where PARENTNODE='"+host+"'";
			// Unlike the other statements this rewrites every occurrence of the old name inside
			// both columns, in rows whose RESOURCENAME contains it anywhere: for srv1 to srv2,
			// srv1_Tomcat becomes srv2_Tomcat. The trailing run of % wildcards matches the same as
			// a single %.
			String managedObjectRenameSql = "update AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME,'"+host+"','"+newHost+"'), DISPLAYNAME=REPLACE(DISPLAYNAME,'"+host+"','"+newHost+"') where RESOURCENAME like '%"+host+"%%%'";
			String managedObjectHostSql = "update ManagedObject set NAME='"+newHost+"' where NAME='"+host+"'";
			String hostDetailsHostSql = "update HostDetails set RESOURCENAME='"+newHost+"' where RESOURCENAME='"+host+"'";


			// With auto-commit off, all eight updates become visible together at commit; if any
			// throws, the catch rolls back those already run.
			conn.setAutoCommit(false);
			count = stmt.executeUpdate(topoObjectHostSql);
			System.out.println("Table TopoObject has been updated successfully");
			count = stmt.executeUpdate(nodeHostSql);
			System.out.println("Table Node has been updated successfully");
			count = stmt.executeUpdate(inetServiceHostSql);
			System.out.println("Table InetService has been updated successfully");
			count = stmt.executeUpdate(collectDataHostSql);
			System.out.println("Table CollectData has been updated successfully");
			count = stmt.executeUpdate(ipAddressHostSql);
			System.out.println("Table IpAddress has been updated successfully");
			count = stmt.executeUpdate(managedObjectRenameSql);
			System.out.println("Table AM_ManagedObject has been updated successfully");
			count = stmt.executeUpdate(managedObjectHostSql);
			System.out.println("Table ManagedObject has been updated successfully");
			count = stmt.executeUpdate(hostDetailsHostSql);
			System.out.println("Table HostDetails has been updated successfully");
			conn.commit();
			System.out.println("HostName has been changed from "+host+" to "+newHost);
			
		} catch( Exception e) {
			System.out.println("Operation is failed to update hostname");
			e.printStackTrace();
			try {
				// A failed rollback is only printed; the method returns normally either way.
				conn.rollback();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	private static void getUpdateIp()  {
		try {
			// Only address columns change here; name columns such as Node.NAME are untouched.
			String topoObjectIpSql = "update TopoObject set IPADDRESS='"+newHost+"' where IPADDRESS='"+host+"'";
			String inetServiceIpSql = "update InetService set TARGETADDRESS='"+newHost+"' where TARGETADDRESS='"+host+"'";
			String collectDataIpSql = "update CollectData set TARGETADDRESS='"+newHost+"' where TARGETADDRESS='"+host+"'";
			
			// Same pattern as the host-name update: one commit after all three, rollback on the
			// first failure.
			conn.setAutoCommit(false);
			count = stmt.executeUpdate(topoObjectIpSql);
			System.out.println("Table TopoObject has been updated successfully");
			count = stmt.executeUpdate(inetServiceIpSql);
			System.out.println("Table InetService has been updated successfully");
			count = stmt.executeUpdate(collectDataIpSql);
			System.out.println("Table CollectData has been updated successfully");
			conn.commit();
			System.out.println("HostIp has been changed from "+host+" to "+newHost);
			
		} catch( Exception e) {
			System.out.println("Operation is failed to update hostip");
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}

		//Get the DBParams which will be with the file database_params.conf
		public static void main( String args[] )
		{
			
			//To get the DBParams instance and the params .
			DBParamsParser parser = new DBParamsParser();
			File file = null;
			// From /opt/app/bin this resolves to /opt/app/working/conf/database_params.conf.
			file = new File(fileName()+"working"+File.separator+"conf"+File.separator+"database_params.conf");
			
			if ( args.length != correct_num_of_args ) {
				System.out.println( "\n The correct usage is <Script Name>  [HostName]  [NewHostName]  [UpdateHost/UpdateIp] \n" );
				return;
			}
			
			host = args[0];
			newHost = args[1];
			// If getInstance fails, parser keeps the default instance created above.
			try {
				parser = DBParamsParser.getInstance(file);
			} catch (IOException e) {
				e.printStackTrace();
			}catch(NoClassDefFoundError err) {
				err.printStackTrace();
		}
		url = parser.getURL();
		driverName = parser.getDriverName();
		userName = parser.getUserName();
		password = parser.getPassword();
		// An exception from decrypt is swallowed, leaving the password as read from the file.
		try {
		password = AMEncryption.decrypt(password);
		}catch (Exception ex) {
			
		}
		
		getConnect();
		// String.matches needs the whole argument to match, so only the exact, case-sensitive
		// keywords select a mode; anything else prints a message after the connection is already
		// open.
		if (args[2].matches("UpdateHost")) {
			getUpdateHostName();
		} 
		else if( args[2].matches("UpdateIp")) {
			getUpdateIp();
		} else {
			System.out.println("Please give the correct choice: UpdateHost or UpdateIp");
		}
	}
	}
