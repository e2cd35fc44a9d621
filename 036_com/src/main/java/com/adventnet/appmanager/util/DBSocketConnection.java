/*
 * Opens a JDBC connection on a worker thread so that the caller waits no longer than a fixed
 * bound. connect copies the connection settings into fields and starts dbSoketThread. It then
 * joins the worker for three times Constants.socketTimeOut seconds and marks the attempt
 * abandoned. The worker reads those fields and hands its outcome back through con. Both sides lock
 * on the outer instance, so a connection that arrives after abandonment is closed instead of
 * stored.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class guarentees that the connection to the DataBase is created in
 * the proper socket timeout. As the connection to the DB is created on a seperate thread.
 * and backgrounded. it is possible that the connection returns after the socket timeout specified.
 * so if the proper value is not got with in the socket time the connection is dicarded.
 */

public class DBSocketConnection {

  /**
   * connect writes these settings before the worker starts, and only the worker thread reads them.
   */
  String urlName = null;
  String userName = null;
  String passWord = null;
  String driverName = null;
  String servername = null;
  int connectTimeout = 5;
  /**
   * Outcome slot shared with the worker: either a Connection or the exception the attempt raised.
   */
  Object con = null;
  /**
   * Set under the instance lock once connect stops waiting; it tells a late worker to discard its
   * result.
   */
  boolean abandoned = false;



  public DBSocketConnection(){

  }

  public Connection connect(Properties connectProp) throws SQLException{
    Connection is = null;
    // Example: a socketTimeOut of 10 gives a 30-second wait here, while the driver itself is
    // handed 10000 ms timeouts.
    int socketTimeOut = Constants.socketTimeOut*3;
    abandoned = false;
    urlName = (String)connectProp.getProperty("url");
    userName = (String)connectProp.getProperty("userName");
    passWord = (String)connectProp.getProperty("passWord");
    driverName = (String)connectProp.getProperty("driverName");
    connectTimeout = socketTimeOut;
    if(connectProp.getProperty("servername") != null){
      servername = (String)connectProp.getProperty("servername");
    }
    dbSoketThread soc = new dbSoketThread();
    soc.setName("DBConnection -"+driverName + "-Time-"+System.currentTimeMillis());
    soc.start();
    long time = System.currentTimeMillis();
    try{
      // join takes milliseconds plus one nanosecond.
      soc.join(socketTimeOut*1000,1);
    }
    catch (Exception e){
      e.printStackTrace();
      if (e instanceof InterruptedException){
        Thread.currentThread().interrupt();
      }
    }
    // A worker still running after the wait is interrupted; either way the attempt is given up
    // below.
    if ( soc.isAlive() ||
         (System.currentTimeMillis() - time ) > socketTimeOut*1000 ){
      try {
	if(soc.isAlive()){
	}
	if(soc.isAlive()){
	  soc.interrupt();
	}
      }
      catch (Exception e){
      }
    }
    if(soc.isAlive()){
    }
    // The flag is set after every wait. The lock orders it against the worker's store, so either
    // con is already set or the worker will close its own connection.
    synchronized (this) {
      abandoned = true;
    }
    try{
      soc = null;
    }
    catch (Exception e){
      e.printStackTrace();
    }


    // An SQLException is rethrown to the caller; any other value, or no value, yields null.
    if ( con != null ){
      if ( con instanceof SQLException ){
        throw (SQLException)con;
      }
      else if (con instanceof Connection){
        is = (Connection)con;
        return is;
      }

    }
    return null;
  }

  /**
   * Worker that loads the driver class by name, builds the login properties and connects, then
   * publishes the result under the outer instance's lock.
   */
  class dbSoketThread extends Thread{

    public void run(){
      Driver d = null;
      try{
        d = (Driver) Class.forName(driverName).newInstance();
      }
      catch (Exception e){
        e.printStackTrace();
        // A driver that cannot be loaded becomes an SQLException, which connect rethrows.
        con = new SQLException(e.toString(), e);
        return;
      }
      Properties p1 = new Properties();
      p1.put("user", userName);
      // The literal "NULL" stands for an empty password.
      if(passWord.equals("NULL"))
          p1.put("password","");
      else
          p1.put("password", passWord);
      
     	if(servername !=null){
      	p1.put("servername",servername);
      }
      
      if(driverName.indexOf("postgresql") != -1){
       //Postgres Driver does not Support connectTimeout & socketTimeout properties.
       AMLog.debug("Postgres Driver do not Support connectTimeout & socketTimeout properties");
   		} 
   		else{
      	p1.put("connectTimeout",String.valueOf(Constants.socketTimeOut * 1000));
      	p1.put("socketTimeout",String.valueOf(Constants.socketTimeOut * 1000));
      }
      

      
      // For URLs containing "sqlserver", the driver is asked for SSL on request, for NTLMv2 when a
      // domain= part is present, and for an application name that depends on Constants.sqlManager.
      if(urlName.indexOf("sqlserver") != -1){
         if(urlName.indexOf("domain=") != -1){
           p1.put("useNTLMv2","true");
         }
         p1.put("ssl","request");
         if(Constants.sqlManager){
           p1.put("appName", "SQLDBManager");
           p1.setProperty("progName", "SQLDBManager");
           p1.setProperty("loginTimeout","30");
         }
         else p1.put("appName", "ApplicationsManager");
       }

       Object result;
       try{
         result = d.connect(urlName, p1);
       }
       catch (Exception e){
         // Any failure is kept as the result; connect throws it only when it is an SQLException.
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
