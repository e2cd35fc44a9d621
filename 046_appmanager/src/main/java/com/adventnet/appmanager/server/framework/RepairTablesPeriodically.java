/*
 * Repairs tables, then on MySQL runs a one-row query against AM_GLOBALCONFIG to detect a
 * connection stuck on an open streaming result set. When that error appears and auto-restart is
 * "true", the server starts the platform's start script with sleep_start and then shuts itself
 * down so the new process takes over.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.admin.ShutDownAPIImpl;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Periodically checks and repairs tables through RepairTables and,
 * on MySQL, restarts the server when the connection is stuck with an
 * open streaming result set. Reschedules itself every half hour.
 */

class RepairTablesPeriodically implements Runnable 
{

  public void run()
  {
    System.out.println("INSIDE REPAIR TABLE PERIODICALLY");
	RepairTables.checkAndRepairTables();
	ResultSet rs=null;
	if(DBQueryUtil.isMysql()){
	  try{
		rs=AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select * from AM_GLOBALCONFIG",1));
	  }catch(SQLException exp)
	   {
	    System.out.println("The Exception Message is the ====>"+exp.getMessage());
	    System.out.println("The auto_restart value is set to "+Constants.getAuto_restart()+" globally");
	    // Any other SQLException is only printed, and no restart is attempted.
	    if(exp.getMessage().indexOf("Only one streaming result set may be open and in use per-connection")!=-1){
	      if(Constants.getAuto_restart().equals("true")){
		System.out.println("BottleNeck situation.Hence about to restart the server.");
		String script = "sh ./../startApplicationsManager.sh sleep_start";

		String osName = System.getProperty("os.name");
		// Any os.name starting with "Windows" or "windows" selects the .bat script through cmd /C,
		// and every other OS keeps the sh script.
		boolean iswindows = (osName.startsWith("Windows") || osName.startsWith("windows")) ? true:false;
		if(iswindows)
		  {
			script = "cmd /C ." + File.separator +".." + File.separator+"startApplicationsManager.bat sleep_start";
		  }
		try{
		  System.out.println("Restart script is being called");
		  Runtime.getRuntime().exec(script);
		  // The one-second pause lets the spawned script start before this server shuts down.
		  Thread.sleep(1000);
		  System.out.println("Applications Manager is about to shutdown for auto-restart");
		  ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		}catch(Exception exc1){exc1.printStackTrace();}
	      }
	      else{
		System.out.println("Auto restart is false and hence not restarting the server");
	      }
	    }
	    exp.printStackTrace();
	  }finally{
	    AMConnectionPool.closeStatement(rs);
	  }
	}
	// The reschedule sits outside the try, so it still runs after a caught SQLException.
	if(AMServerFramework.schedular!=null)
		AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + (30*60*1000));
  }

}
