/*
 * Reports failover and MySQL replication state for a server pair. A lazily created singleton
 * reads, once, the local database URL and credentials from conf/database_params.conf and the
 * replication master settings from the MySQL ini file, then uses those fields to open JDBC
 * connections to either database and run "show slave status" or read LASTCOUNT from BEFailOver.
 * Static helpers query BEFailOver through the shared relational API connection. Failures are
 * logged and give empty Properties or -1 instead of exceptions.
 */
package com.adventnet.nms.util;

import com.adventnet.nms.store.relational.RelationalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

/**
  * This class provides utility methods to check for the Back End servers and the configured properties in the servers
 */
public class FailOverUtil {
	private static FailOverUtil fou = null;
	/**
	 * Both readers run only here, so the connection fields and the replication flag are fixed for
	 * the life of the instance.
	 */
	private FailOverUtil() {
		getThisServerDetails();
		dbReplication  = getOtherServerDetails();
	}

	/**
	 * The instance is built on the first call and returned unchanged on every later call.
	 */
	public static FailOverUtil getInstance() {
		if(fou == null) {
			fou = new FailOverUtil();
		}
		return fou;
	}

        /**
         * Binds role to the SERVERROLE filter and copies only the first matching row into the keys
         * HOST, WEBSERVER_PORT, NMSBEPORT, RMI_REG_PORT and WEBPROTOCOL; with no row or an error
         * the Properties come back empty. A null column value makes setProperty throw, and the
         * catch keeps whatever keys were set before it. The passed Statement is closed in the
         * finally block, so the caller must not reuse it.
         */
        public static Properties getPrimaryServerDetailsFromDB(String role,Statement st) {
                Properties prop = new Properties();
		String AdditionString = "";
                String query = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","+RelationalUtil.getAlias("RMIREGISTRYPORT")+","+
		                           RelationalUtil.getAlias("WEBSERVERPORT")+","+RelationalUtil.getAlias("NMSBEPORT")+","+
		                           RelationalUtil.getAlias("STANDBYSERVERNAME")+","+RelationalUtil.getAlias("WEBPROTOCOL")+
					   " from BEFailOver where "+RelationalUtil.getAlias("SERVERROLE")+" = ?";
                       

                ResultSet rs = null;
                PreparedStatement ps = null;
                String hostname = "";
                String rmiRegPort = "";
		String preferredProtocol = "http";
                try {
                        System.out.println("QueryString to get the Primaryserver details is : "+query);
                        ps = st.getConnection().prepareStatement(query+AdditionString);
                        ps.setString(1, role);
                        rs = ps.executeQuery();
                 if(rs.next()) {
                   hostname = rs.getString(1);
                   rmiRegPort = rs.getString(2);
                   String webServerPort =  rs.getString(3);
                   String nmsBePort = rs.getString(4);
                   String standbyServerName =  rs.getString(5);
                   preferredProtocol = rs.getString(6);
                   prop.setProperty("HOST",hostname);
                   prop.setProperty("WEBSERVER_PORT",webServerPort);
                   prop.setProperty("NMSBEPORT",nmsBePort);
                   prop.setProperty("RMI_REG_PORT",rmiRegPort);
                   prop.setProperty("WEBPROTOCOL",preferredProtocol);
                 }
                }catch(Exception e) {
                        System.err.println(NmsUtil.GetString("Problem in getting the PrimaryServer details from Database. ")+e.getMessage());
                } finally {
                        try {
                        if(rs != null)
                                rs.close();
                        if(ps != null)
                                ps.close();
                        if(st != null)
                                st.close();
                        }catch ( SQLException sqe )    {
                }
                }
        return prop;
        }

        /**
         * Returns null when the relational API connection cannot be obtained; passing that null to
         * getPrimaryServerDetailsFromDB ends in its catch and yields empty Properties.
         */
        public static Statement getDBStatement(){
                Statement st = null;
                try {
                        st =NmsUtil.relapi.getConnection().createStatement();
                } catch(Exception e) {}
                return st;
        }

	/**
	 * These defaults remain for any field that getThisServerDetails does not reach before an
	 * exception.
	 */
	private String DB_URL = "", DB_DRIVER_NAME = "", DB_HOST_NAME = "localhost",DB_PORT = "23306", DB_USER = "root", DB_PWD = "";
   	private String DB_NAME = "", OTHER_DB_HOST_NAME = "", OTHER_DB_PORT = "23306", OTHER_DB_USER = "root", OTHER_DB_PWD = "";	

	private boolean dbReplication = true;

	private void getThisServerDetails() {
		try {
			File file = new File(PureUtils.rootDir+"conf"+File.separator+"database_params.conf");
			DBParamsParser dbParamsParser = DBParamsParser.getInstance(file);

			DB_URL = dbParamsParser.getURL();
			DB_DRIVER_NAME = dbParamsParser.getDriverName();
			int hostidx = DB_URL.indexOf("/");
			int colidx = DB_URL.indexOf(":",12);
			int sl2idx = DB_URL.indexOf("/",14);
			DB_HOST_NAME = DB_URL.substring(hostidx+2,colidx);
			DB_PORT = DB_URL.substring(colidx+1,sl2idx);
			DB_USER = dbParamsParser.getUserName();
			DB_PWD = dbParamsParser.getPassword();
			DB_NAME = DB_URL.substring(sl2idx+1);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans key=value lines for the four master-* keys; other keys are ignored. Because "=" is the
	 * only delimiter, a value containing "=" is cut at it ("master-password=a=b" gives "a"). A key
	 * with no value makes nextToken throw, which abandons the rest of the file and returns false
	 * even if master-host was already read.
	 */
	private boolean getOtherServerDetails() {
		boolean hasDBReplication = false;
		
		FileInputStream fin = null;
		BufferedReader br = null;
		File myini = null;
		String line = null;

		try{
			String isConsole=System.getProperty("isConsole");
			// The console layout keeps the MySQL folder two levels above rootDir and reads
			// my-defaults.ini instead of my.ini.
			if(isConsole!=null && isConsole.equals("true")){
				myini = new File(PureUtils.rootDir+File.separator+"../../"+"mysql"+File.separator+"my-defaults.ini");
			}
			else{   
				myini = new File(PureUtils.rootDir+File.separator+"mysql"+File.separator+"my.ini");	
			}

		
			fin = new FileInputStream(myini);
			br = new BufferedReader(new InputStreamReader(fin));

			while((line = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line,"=");
				if(st.hasMoreTokens()) {
					String key = st.nextToken().trim();
					if(key.equals("master-host")) {
						OTHER_DB_HOST_NAME = st.nextToken().trim();
					}
					else if(key.equals("master-port")) {
						OTHER_DB_PORT = st.nextToken().trim();
					}
					else if(key.equals("master-user")) {
						OTHER_DB_USER = st.nextToken().trim();
					}
					else if(key.equals("master-password")) {
						OTHER_DB_PWD = st.nextToken().trim();
					}
				}
			}
			// Replication counts as configured only when a non-empty master-host value was found.
			if(OTHER_DB_HOST_NAME != null && !OTHER_DB_HOST_NAME.equals("")) {
				hasDBReplication = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try so that a failure on one does not skip the other.
			try {
				if(fin != null) {
					fin.close();
				}
			} catch(Exception e) {}
			
			try {
				if(br != null) {
					br.close();
				}
			} catch(Exception e) {}
			
		}
		return hasDBReplication;
	}

	/**
	 * Connects with the local URL and credentials. A server that is not a replica returns no row
	 * for "show slave status", so the result is empty; otherwise it holds THIS_SERVER_SLAVE_IO and
	 * THIS_SERVER_SLAVE_SQL as reported, typically "Yes" or "No".
	 */
	public Properties getThisServerSlaveStatus() {
		Properties prop = new Properties();

		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;

		try {
			Class.forName(DB_DRIVER_NAME);
			String dbURI = DB_URL;
			conn = DriverManager.getConnection(dbURI,DB_USER,DB_PWD);
			st = conn.createStatement();
			rs = st.executeQuery("show slave status");
			String slaveio = "";
			String slavesql = "";
			if(rs.next()) {
				slaveio = rs.getString("Slave_IO_Running");
				slavesql = rs.getString("Slave_SQL_Running");
				System.out.println("This server slave io = "+slaveio);		
				System.out.println("This server slave sql = "+slavesql);
				
				prop.setProperty("THIS_SERVER_SLAVE_IO",slaveio);
				prop.setProperty("THIS_SERVER_SLAVE_SQL",slavesql);
			}
			
		} catch (Exception e1) {
			System.err.println("Problem in communicating with the This Server Database. The MySQL server may not be running."+" The exception message is "+e1.getMessage());
		} finally {
			try {	
				if(rs != null) {
					rs.close();
				}
			} catch(Exception e) {}
			try {	
				if(st != null) {
					st.close();
				}
			} catch(Exception e) {}
			try {	
				if(conn != null) {
					conn.close();
				}
			} catch(Exception e) {}	
			
		}
		return prop;
	}
	
	 /**
	  * Targets the master host and port from the ini file but reuses the local database name, so
	  * both servers must use the same schema name; the result keys are OTHER_SERVER_SLAVE_IO and
	  * OTHER_SERVER_SLAVE_SQL, empty when no row or on error.
	  */
	 public Properties getOtherServerSlaveStatus() {
                Properties prop = new Properties();

                Connection conn = null;
                Statement st = null;
                ResultSet rs = null;

                try {
                        Class.forName(DB_DRIVER_NAME);
                        String dbURI = "jdbc:mysql://"+OTHER_DB_HOST_NAME+":"+OTHER_DB_PORT+"/"+DB_NAME;
                        conn = DriverManager.getConnection(dbURI,OTHER_DB_USER,OTHER_DB_PWD);
                        st = conn.createStatement();
                        rs = st.executeQuery("show slave status");
			String slaveio = "";
			String slavesql = "";
                        if(rs.next()) {
				slaveio = rs.getString("Slave_IO_Running");
				slavesql = rs.getString("Slave_SQL_Running");
				System.out.println("Other server slave io = "+slaveio);	
				System.out.println("Other server slave sql = "+slavesql);	
				
				prop.setProperty("OTHER_SERVER_SLAVE_IO",slaveio);
				prop.setProperty("OTHER_SERVER_SLAVE_SQL",slavesql);
                        }

                } catch (Exception e1) {
                        System.err.println("Problem in communicating with the Other Server Database. The MySQL server may not be running."+" The exception message is "+e1.getMessage());
                } finally {
                        try {   
                                if(rs != null) {
                                        rs.close();
                                }
                        } catch(Exception e) {}
                        try {   
                                if(st != null) {
                                        st.close();
                                }
                        } catch(Exception e) {}
                        try {   
                                if(conn != null) {
                                        conn.close();
                                }
                        } catch(Exception e) {}

                }
                return prop;
        }
	
	 /**
	  * Reflects the ini file as read at construction; later edits to it are not seen.
	  */
	 public boolean getReplicationStatus() {
                return dbReplication;
        }

	/**
	 * Always connects to the other database from the ini file; hostname and port only select the
	 * PRIMARY row there. Returns -1 when no row matches or the connection or query fails,
	 * otherwise the first row's LASTCOUNT.
	 */
	public long getLastCountFromOtherDB(String hostname,int port)  {
		
		long lastCount = -1;
		Connection conn = null;
		PreparedStatement st = null;

		ResultSet rs = null;
		try {
			Class.forName(DB_DRIVER_NAME);

			String dbURI = "jdbc:mysql://"+OTHER_DB_HOST_NAME+":"+OTHER_DB_PORT+"/"+DB_NAME;
			conn = DriverManager.getConnection(dbURI,OTHER_DB_USER,OTHER_DB_PWD);
			st = conn.prepareStatement("select LASTCOUNT from BEFailOver where HOSTADDRESS = ? AND NMSBEPORT = ? AND SERVERROLE = 'PRIMARY'");
			st.setString(1, hostname);
			st.setInt(2, port);

			rs = st.executeQuery();

			if(rs.next()) {
				lastCount = rs.getLong(1);
			}
		} catch (Exception e1) {
			System.err.println("Problem in communicating with the Other Server Database. The MySQL server may not be running."+" The exception message is "+e1.getMessage());
		} finally {
			try {   
				if(rs != null) {
					rs.close();
				}
			} catch(Exception e) {}
			try {   
				if(st != null) {
					st.close();
				}
			} catch(Exception e) {}
			try {   
				if(conn != null) {
					conn.close();
				}
			} catch(Exception e) {}
			
		}
		return lastCount;
	}
	
}
