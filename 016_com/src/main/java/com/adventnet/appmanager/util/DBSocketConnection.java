/*
 * Opens a JDBC connection on a worker thread and waits a bounded time, so a hanging driver cannot
 * block the caller forever. connect copies url, user, password and driver name into fields the
 * inner thread reads, then starts and joins that thread. The worker stores its Connection or
 * exception in con only while abandoned is false. connect then rethrows that exception, returns
 * the connection, or returns null.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class DBSocketConnection {

	String urlName = null;
	String userName = null;
	String passWord = null;
	String driverName = null;
	int connectTimeout =5;
	boolean abandoned = false;
	Object con = null;	

	public Connection connect(Properties connectProp) throws SQLException{
		// With a socketTimeOut of 10 the caller waits at most 30 s, while the driver gets 10000 ms
		// in its own timeout properties.
		int connectTimeout = Constants.socketTimeOut * 3;
		this.urlName = connectProp.getProperty("url");
		this.userName = connectProp.getProperty("userName");
		this.passWord = connectProp.getProperty("passWord");
		this.driverName = connectProp.getProperty("driverName");
		this.connectTimeout = connectTimeout;
		this.abandoned = false;
		dbSoketThread thread = new dbSoketThread();
		thread.setName("DBConnection -"+this.driverName+"-Time-"+System.currentTimeMillis());
		thread.start();
		long time =System.currentTimeMillis();
		// The connection is opened on its own thread so that a hanging driver can be abandoned
		try {
			thread.join(connectTimeout*1000,1);
		} catch(Exception e) {
			e.printStackTrace();
			if(e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}		
		// interrupt only asks the worker to stop; a driver blocked in I/O may keep running, and
		// the abandoned flag then decides what happens to its result.
		if (thread.isAlive() || (System.currentTimeMillis() - time) > (connectTimeout*1000) ) {
			try {
				if(thread.isAlive()){
				} 
				if (thread.isAlive()) {
					thread.interrupt();
				}
			} catch (Exception ex) {
			}
		}
		if(thread.isAlive()){
		} 
		try {
			thread = null;
		} catch(Exception e) {
			e.printStackTrace();
		}						
		synchronized (this) {
			// Set under the lock the worker also takes, so a connection that arrives late is
			// closed by the worker instead of being left open.
			abandoned = true;
		}
		if(con != null) {
			if(con instanceof SQLException){
				throw (SQLException) con;
			}else if(con instanceof Connection) {
				return (Connection)con;
			}
		}
		// Reached on timeout, or when con holds an exception other than SQLException.
		return null;
	}

	class dbSoketThread extends Thread{
		@Override
		public void run() {
			Driver d = null;
			try
			{
				d = (Driver)Class.forName(driverName).newInstance();	            	            
			} catch (Exception e) {
				e.printStackTrace();
				con = new SQLException(e.toString(), e);
				return;
			}
			Properties props = new Properties();
			props.put("user", userName);
			// The literal password NULL is sent as an empty password.
			if(passWord.equals("NULL")) {
				props.put("password", "");
			} else {
				props.put("password", passWord);
			}
			if(driverName.indexOf("postgresql") != -1 ){
				AMLog.debug("Postgres Driver do not Support connectTimeout & socketTimeout properties");
			} else {
				props.put("connectTimeout", String.valueOf(Constants.socketTimeOut*1000));
				props.put("socketTimeout", String.valueOf(Constants.socketTimeOut*1000));
			}
			if(urlName.indexOf("sqlserver") != -1 && urlName.indexOf("domain=") != -1){
				props.put("useNTLMv2", "true");
			}
			Object result;
			try {
				result = d.connect(urlName, props);
			} catch (Exception e) {				
				result = e;
			}
			synchronized (DBSocketConnection.this) {
				if (!abandoned) {
					con = result;
				} else if (result instanceof Connection) {
					try {
						((Connection) result).close();
					} catch (SQLException e) {
					}
				}
			}
		}
	}
}
