/*
 * Runs the Site24x7 integration once after startup. callMain installs a debug logger for the TPI
 * service. On any server other than the admin server, it creates the updater unless the OEM
 * settings remove performance-data sync, then starts the thread. run waits one minute, performs a
 * single full update and does not reschedule itself.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Date;

public class Site24x7IntegrationProcess extends Thread implements RunProcessInterface {

    private boolean initialized = false;
    private Site24x7IntegUpdate integ = null;
    public void callMain(String args[]) 
    {
        try
        {
        	DebugLogger debugLogger = new ITOMTPIDebugLogger();
            TPIConstants.setDebugLogger(debugLogger);
          
        }catch(Exception e)
        {
        	AMLog.fatal("Integration : Fatal Error : Got Error while Setting logger for ITOMTPI Service"); 
        	e.printStackTrace();
        }
        
        try
        {	
         // The thread starts even if integ stays null, and then run only waits and logs.
         if((!EnterpriseUtil.isAdminServer())){
          try
          {
        	  if(!OEMUtil.isRemove("enable.it360.synchPerformanceData"))
        	    	integ = new Site24x7IntegUpdate();
          }catch(Exception e)
          {
            e.printStackTrace();
          }
          start();
		 }
        }catch (Exception ex)
        {
          AMLog.fatal("Integration : Fatal Error : Got Error while Site24x7prodintegration Process");
          ex.printStackTrace();
          // Reached only if the admin server check or start throws; initialized then stays false.
          initialized = false;
          return;
        }
       initialized = true;        
    }

    public boolean isInitialized() 
    {
      return initialized;
    }

    public void shutDown() 
    {
    }

    public void run()
    {
    long startTime = System.currentTimeMillis();
    int pollInterval = 5 * 60;
    String dcMessage = "No Message";
    AMLog.debug("Integration : Site24x7ProdIntegration Process StartTime :"  + new java.util.Date(startTime));
    try
    {
      try
      {
        // Fixed 60 second delay before the full update.
        Thread.currentThread().sleep(60000L);
        if(integ!=null)
          integ.fullUpdate();
        }catch(Exception e)
        {
          dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
          e.printStackTrace();
        }
    } finally {
      // The end-of-run log is written only when the OEM settings do not remove enable.push.integ.
      if(!OEMUtil.isRemove("enable.push.integ"))
      {
        long endTime = System.currentTimeMillis();
        AMLog.debug("Integration : ProdIntegThread ended in " + (endTime - startTime) + " ms. DC Message : " + dcMessage);
      }
    }
  }
}
