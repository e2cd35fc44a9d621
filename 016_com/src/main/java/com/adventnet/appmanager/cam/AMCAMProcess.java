/*
 * Starts data collection for custom application monitors on its own thread. callMain starts the
 * thread, and run registers JMX notification listeners, schedules the managed objects for
 * collection, then schedules a collector for each 'SAP-CCMS' resource in the database. Admin
 * servers skip all of this work, and shutDown removes the listeners that run registered.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.sap.datacollection.SAPCCMSDataCollector;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;

public class AMCAMProcess  extends Thread implements RunProcessInterface{
    private boolean initialized = false;  
    public void callMain(String[] args) {
        try {
            // If start throws, initialized stays false and the whole server is asked to shut down.
            // A failure of that shutdown is only logged.
            start();
            initialized = true;
        } catch (Exception ex) {
            AMLog.fatal("CAM : Fatal Error : Got Error while registering archiver Implementaion " + ex + " .Registering default Implementation ");
            ex.printStackTrace();
            try {
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
                AMLog.fatal("CAM : Error occured when trying to shut down Applications Manager. ",e);
                e.printStackTrace();
            }
        }
    }
    public boolean isInitialized(){
        return this.initialized;
    }
    public void shutDown() {
        CAMJMX12Util.deRegisterAllNotificationListeners();
    }
    @Override
    public void run() {
        long st = System.currentTimeMillis();
        AMLog.debug("CAM : Process StartTime :"+(new Date(st)));
        if (EnterpriseUtil.isAdminServer()){
            AMLog.debug("CAM : DC Process Initializing aborted as this is an Admin Server:");
            return ;
        }
        AMLog.debug("CAM : Process StartTime :"+(new Date(st)));
        // Failures here are printed and do not stop the SAP-CCMS scheduling that follows.
        try { 
            CAMJMX12Util.registerAllNotificationListeners();
            CAMServerUtil.scheduleMOsForDC();
        } 
        catch (Exception e){
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.debug("CAM : DC Process Initializing EndTime :"+ (new Date(endTime)) + " Time taken "+(endTime -st ) + " ms.");
        startSAPCCMS();
    }

    public void startSAPCCMS()
      {
    	System.out.println("SAP-CCMS : Starting data collection scheduler");
        long t1 = System.currentTimeMillis();
		ResultSet rs = null;
		int resourceid = -1;
    
		String query = "Select AM_ManagedObject.RESOURCEID,AM_SAP_Config.* from AM_ManagedObject,AM_SAP_Config "
				+ "where AM_ManagedObject.RESOURCEID=AM_SAP_Config.RESOURCEID "
				+ "and AM_ManagedObject.TYPE='SAP-CCMS'";
		try
        {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next())
            {
				resourceid = rs.getInt(1);	
				// The default of 5 minutes is kept when the joined row has no POLLINTERVAL column;
				// the metadata scan matches the column name ignoring case.
				long pollint = 5;
				ResultSetMetaData rsmeta = rs.getMetaData();
				for (int i = 1; i <= rsmeta.getColumnCount(); i++)
                {
					if (rsmeta.getColumnName(i).equalsIgnoreCase("POLLINTERVAL"))
                    {
						pollint = rs.getInt(i);
						break;
					}
				}
				// Minutes become an absolute first run time. A POLLINTERVAL of 10 gives 10 * 60 *
				// 1000 = 600000 ms added to the current time, so the first collection runs ten
				// minutes from now.
				pollint = pollint * 60 * 1000;
				pollint=System.currentTimeMillis()+pollint;
				SAPCCMSDataCollector ampd = new SAPCCMSDataCollector(resourceid);
				Scheduler schedular=Scheduler.getScheduler("URLMonitor");
				// The "URLMonitor" scheduler may not exist yet at startup, so this waits in
				// one-second steps until it does, blocking this thread meanwhile.
				while(schedular==null){
				Thread.sleep(1000);
				 schedular=Scheduler.getScheduler("URLMonitor");
				}
				schedular.scheduleTask(ampd, pollint);
                // The collector is stored in the shared instances map under the resource id as a
                // string.
                AMUrlMonitorProcess.instances.put(resourceid+"", ampd);
				System.out.println("SAP-CCMS: Data collection scheduled for "+ resourceid+ " @ "+ (new Date(pollint)).toString());
			}
			System.out.println("The hashmap in SAP-CCMS: "+ AMUrlMonitorProcess.instances);
		} 
        catch(Exception ex)
        {
			// An exception on any row ends the loop, so later resources are not scheduled.
			ex.printStackTrace();
		}
		finally
        {
			if (rs != null)
            {
				try
                {
					AMConnectionPool.closeStatement(rs);
				}
                catch(Exception ex)
                {
					ex.printStackTrace();
				}
			}
		}
		System.out.println("SAP-CCMS : Data collection scheduled after : "+ (System.currentTimeMillis()-t1)+" ms");
	}

    /**
     * Runs outside the server: creates and starts a scheduler named "main", opens a connection
     * pool, then calls callMain.
     */
    public static void main(String[] args) throws Exception {
        Scheduler camSche = com.adventnet.management.scheduler.Scheduler.createScheduler("main");
        camSche.start();
        try {
            AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example/RMEDB", "root", "", "org.gjt.mm.mysql.Driver");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        AMCAMProcess cam = new AMCAMProcess();
        cam.callMain(args);
    }
}
