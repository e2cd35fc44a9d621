/*
 * Runs the external-product integration as a repeating task on non-admin servers. callMain creates
 * a ProdIntegUpdate unless OEMUtil.isRemove reports the enable.it360.synchPerformanceData key,
 * then starts the thread. run performs one update cycle. In its finally block it hands this same
 * object back to the scheduler named "main", so each later cycle is a scheduled rerun rather than
 * a loop. The firstTime and integ fields carry state from one of those runs to the next.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Date;

public class AMExtProdIntegrationProcess extends Thread implements RunProcessInterface 
{
	/**
	 * Becomes true once callMain returns, including after the error path that asks for a server
	 * shutdown.
	 */
	private boolean initialized = false;
	private boolean firstTime = true;
	/**
	 * Stays null on admin servers, when the key is removed, or when the constructor throws;
	 * fullUpdate is skipped in that case.
	 */
	private ProdIntegUpdate integ = null;

	public void callMain(String[] args) 
	{
		try 
		{
			boolean isAdmin = EnterpriseUtil.isAdminServer();

			if(!isAdmin)
			{	
				try
				{
					if( !OEMUtil.isRemove("enable.it360.synchPerformanceData"))
                                        {
							integ = new ProdIntegUpdate();
                                        }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The thread is started even if the ProdIntegUpdate constructor failed, because
				// the inner catch swallows that error.
				this.start();
			}
		} 
		catch (Exception ex) 
		{
			AMLog.fatal("Integration : Fatal Error : Got Error while extprodintegration Process");
			ex.printStackTrace();
			try {
				// Any exception reaching this catch, for example from isAdminServer or start, asks
				// for a full server shutdown.
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				AMLog.fatal("Integration : Error occured when trying to shut down Applications Manager. ",e);
				e.printStackTrace();
			}
		} 
		initialized = true;
	}

	public boolean isInitialized() 
	{
		return initialized;
	}

	public void shutDown() 
	{}

    public void run() {    
		long startTime = System.currentTimeMillis(); 
		// Kept as the fallback when the configured value is never read: an exception before the
		// next assignment leaves it at 300, and the task is rescheduled 300 s later.
		int pollInterval = 5 * 60; //default poll interval in seconds, until the configured one is read
		String dcMessage = "No Message";
		AMLog.debug("Integration : AMExtProdIntegration Process StartTime :" + new Date(startTime));
		try 
		{
			// Until a first run gets through, each run waits 10 minutes (600,000 ms), does the full
			// update and starts the performance and traffic handlers, so they start once per process.
			if(firstTime)
			{
				Thread.currentThread();
				Thread.sleep(10 * 60 * 1000);
				if(integ!=null){
					integ.fullUpdate();
				}
				if( OEMUtil.isRemove("enable.it360.synchPerformanceData"))
				{
					ExtDevicesPerformanceHandler edph = new ExtDevicesPerformanceHandler();
					edph.start();
				}

				if( OEMUtil.isRemove("enable.it360.synchTrafficData")) 
				{
					TrafficDevicesSynchronizer tds = TrafficDevicesSynchronizer.getInstance();
					tds.start();
				}
				firstTime=false;
			}
			// The configured value is treated as minutes. A value of 5 gives 300 seconds, and the
			// finally block then schedules the next run 300,000 ms ahead.
			pollInterval = Constants.getExtProdPollInt() * 60;
			if( !OEMUtil.isRemove("enable.it360.synchPerformanceData")) 
			{
				integ.update();
			}
		} 
		catch (Exception e) 
		{
			// Returning from this catch still runs the finally block, so a failed cycle is
			// rescheduled like a successful one.
			dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
			e.printStackTrace();
			//If there is an error in synching, it should be captured.
			return;
		}
		finally 
		{
			try {
				if( !OEMUtil.isRemove("enable.it360.synchPerformanceData")) {
					FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if( !OEMUtil.isRemove("enable.push.integ") )
			{
				long endTime = System.currentTimeMillis(); 
				AMLog.debug("Integration : Fetching Process Initializing EndTime :"+ new Date(endTime) +" Time taken "+(endTime-startTime)+" ms.");
				Date date = new Date();
				date = new Date(date.getTime() + pollInterval * 1000);	
				dcMessage += " "+"Next data collection at "+date;
				AMLog.debug("Integration : ProdIntegThread ended in " + (endTime - startTime) + " ms. DC Message : " + dcMessage);
				// Rescheduling happens only here. If the enable.push.integ key is removed, this
				// run is the last one.
				Scheduler.getScheduler("main").scheduleTask(this, date);
			}
		}
    }

	public static void main(String[] args) throws Exception 
	{
		// run and ExtDevicesPerformanceHandler look up the scheduler by the name "main" to
		// reschedule themselves, so it must be created and started before callMain.
		Scheduler camSche = Scheduler.createScheduler("main");
		camSche.start();
		try 
		{
			com.adventnet.appmanager.db.AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/RMEDB",
					"root", "", "org.gjt.mm.mysql.Driver");
		} 
		catch (Exception exp) 
		{
			exp.printStackTrace();
		}
		new AMExtProdIntegrationProcess().callMain(args);
	}
}
