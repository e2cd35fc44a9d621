/*
 * Runs the periodic data archiving job, either inside the server through callMain or standalone
 * through main, which first opens a database connection pool from the command-line JDBC arguments.
 * callMain waits until DBUtil reports its insert queries are loaded and an EventAPI is available.
 * It then picks the archiver implementation and interval, registers an availability event
 * listener, copies raw-data cleanup settings into the database and starts this thread. Each run
 * books the next run on the "Archiving" scheduler before calling the archiver. While archiving
 * runs, EnterpriseUtil flags mark the archive as in progress and hold back report synchronization.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class AMDataArchiverProcess extends Thread implements RunProcessInterface
{
private boolean initialized=false;
/**
 * Hours between runs; stays 1 unless args[0] parses as an integer.
 */
private int archiverScheduleInterval=1;
private  DataArchiver da=null;
/**
 * True only until the first run() call, which picks the special first start time.
 */
private boolean firstTime=true;
	public void callMain(String []args)
	{
		//wait for DBUtil to get initialized.......
		while(!com.adventnet.appmanager.util.DBUtil.isInsertQueriesInserted)
		{
			try
			{
				// Polls once a second with no timeout, so the caller blocks until the flag is set.
				Thread.sleep(1000);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try
		{
			// A missing args[0] throws ArrayIndexOutOfBoundsException, caught below, and the
			// interval stays 1.
			archiverScheduleInterval=Integer.parseInt(args[0]);
		}
		catch(NumberFormatException nfe)
		{
			AMLog.fatal("DataArchiver : The arhiver Scheduling interval "+args[0]+" is not a Number.....Continuing it with the default 1 hour interval.Stop the server and reconfigure the interval in NMSProcessBE.conf");
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			initialized=false;
		}
		try
		{
			// run() looks this scheduler up by the name "Archiving", so it must exist and be
			// started before start() is called.
			Scheduler test=Scheduler.createScheduler("Archiving");
			test.start();
			
			// A missing class, a failed construction, a missing args[1] or a class that is not a
			// DataArchiver all end in the catch and fall back to AMDataArchiverImpl.
			da=(DataArchiver)Class.forName(args[1]).newInstance();
		}
		catch(Exception ex)
		{
			AMLog.fatal("DataArchiver : Got Error while registering archiver Implementaion  .Registering default Implementation ",ex);
			initialized=false;
			ex.printStackTrace();
			da=new AMDataArchiverImpl();
		}
		EventAPI eventAPI = null;
		while(eventAPI == null)
		{
			try
			{
				eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
				// The sleep follows the lookup, so the loop retries every 200 ms until NmsUtil
				// returns a non-null API, printing and retrying on exceptions.
				Thread.sleep(200);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		AMAvailabilityEventListener eventListener=new AMAvailabilityEventListener ();
		try
		{
			// A false return only skips the debug message; setup goes on either way.
			if(eventAPI.registerForEvents (eventListener))
			{
				AMLog.debug("Archiver : Event Listener successfully registered");
			}
		}
		catch (Exception e)
		{
			AMLog.fatal("Fatal : Exception while adding Event listener ",e);
			e.printStackTrace();
		}
		initialized=true;
		if(!initialized)
		{
			try
			{			
				ShutDownAPIImpl.getInstance().shutDownNMSServer (true);
				
			}
			catch(Exception e)
			{
				AMLog.debug("Error occured when trying to shut down Applications Manager. "+e.getMessage());
				e.printStackTrace();
			}
		}
		try
		{
			//For Archiving DataCleanUp insertQueries are initialised here
			insertValueForRawData();
		}
		catch(Exception es)
		{
			es.printStackTrace();
		}
		// Runs run() once on this thread; later runs come from the Archiving scheduler calling
		// run() on this same object.
		start();
	}
	public void run()
	{
		Date d=null;
		if(firstTime)
		{
			firstTime=false;
			// first run is scheduled 7 minutes past the next full hour
			Calendar cal=Calendar.getInstance();
			// Example: at 10:23:40 this adds 60-23+7 = 44 minutes, giving 11:07:40, because
			// seconds are not cleared.
			d=new Date(cal.getTime().getTime()+(60-cal.get(Calendar.MINUTE)+ 7) *60*1000);
			Scheduler.getScheduler("Archiving").scheduleTask(this,d);
		}
		else
		{
			d=new Date();
			// Counted from the start of this run, not its end. The product is int arithmetic: 1
			// hour gives 3,600,000 ms, and values above 596 hours overflow.
			d=new Date(d.getTime()+archiverScheduleInterval*60*60*1000);
			Scheduler.getScheduler("Archiving").scheduleTask(this,d);
		}
		long st = System.currentTimeMillis ();
		AMLog.debug("DataArchiver : Archival Process StartTime :"+new Date(st));
		boolean dataArchiveInProgress = true;
		boolean synchReportsDataNow = false;
		
		try
		{
			// Set before archiving and reset below even when archiveData throws, because the
			// exception is caught here.
			EnterpriseUtil.setDataArchiveInProgress(dataArchiveInProgress);
			EnterpriseUtil.setSynchReportsDataNow(synchReportsDataNow);
			da.archiveData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		dataArchiveInProgress=false;
		synchReportsDataNow = true;
		EnterpriseUtil.setDataArchiveInProgress(dataArchiveInProgress);
		EnterpriseUtil.setSynchReportsDataNow(synchReportsDataNow);
		long endTime=System.currentTimeMillis();
		// Elapsed milliseconds are published for support bundles and diagnostics.
		SupportZipUtil.archiveTimetaken = endTime - st ;	
		AMLog.debug("DataArchiver : Archival Process EndTime :"+new Date(endTime)+" Time taken "+(endTime-st)+" ms.");	
		AMDiagnoseUtil.setLastArchivedTime(endTime);
		AMDiagnoseUtil.setLastArchivedTimeTaken(endTime - st );
		AMLog.debug("DataArchiver : Next Archiving scheduled at :"+d);

	}
	public boolean isInitialized()
	{
		return initialized;
	}

	public void shutDown()
	{
		// da is only assigned once callMain has run.
		da.shutDown();
	}
	private static void usage()
	{
		System.out.println("Usage: java com.adventnet.appmanager.server.archiver.AMDataArchiverProcess [Archival schedulong interval in Hours ] [Archival implementation class] [Database JDBC Url ] [ Database UserName] [Database Pasword] [DatabaseDriver]");
		System.out.println("Example: java com.adventnet.appmanager.server.archiver.AMDataArchiverProcess 1 com.adventnet.appmanager.server.archiver.AMDataArchiverImpl jdbc:mysql://dbhost.example/RMEDB root   org.gjt.mm.mysql.Driver");
		// Exits with status 1, so main never continues after printing usage.
		System.exit(1);
	}
	
		
	/*
	 * For Archiving DataCleanUp insertQueries are initialised here
	 */
	private static void insertValueForRawData()
	{				
		
		try
		{
			new AMConnectionPool(); 
			
			String Root_Dir = System.getProperty("webnms.rootdir");
           // Everything before the first "working" is used as the base; /opt/app/working gives
           // /opt/app/, so the file read is /opt/app//conf/AMServer.properties.
           String[] dirs = Root_Dir.split("working");
           String Work_Dir = dirs[0];
           
           Properties props1=new Properties();
	       FileInputStream F1 = new FileInputStream(new File(Work_Dir+ File.separator +"conf"+ File.separator +"AMServer.properties"));
           try
           {
           	props1.load(F1);
           }
           finally
           {
           	F1.close();
           }
           
    
           String val = props1.getProperty("am.rawdata.enabled");
           int rawdatacleanuptime=-1;
           if(props1.getProperty("am.rawdata.cleanuptime")!=null)
           {
           		// A non-numeric value throws here, and the outer catch then skips every database
           		// update below.
           		rawdatacleanuptime = Integer.parseInt(props1.getProperty("am.rawdata.cleanuptime"));
 	       }
           
           String updatequery=null;
           
           
           String Query = "select * from AM_GLOBALCONFIG where NAME='ISRawValue'";
			AMConnectionPool.getInstance ();
			ResultSet rs = AMConnectionPool.executeQueryStmt(Query);
			
			// Updates the ISRawValue row if it exists, otherwise inserts it; a missing
			// am.rawdata.enabled is written as the text null.
			if(rs.next()) {
			String updateQuery="update AM_GLOBALCONFIG set VALUE ='"+val+"' where NAME='ISRawValue'";
			AMConnectionPool.executeUpdateStmt (updateQuery);
			}
			else
			{
			String insertQuery1 = "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('ISRawValue','"+val+"')";
			AMConnectionPool.executeUpdateStmt (insertQuery1);
			
			}
           
           // Enabled raw data gives 48; otherwise the configured cleanup time or 3 is used. For
           // example, enabled=false with cleanuptime=6 gives 6.
           if ( val != null && val.equalsIgnoreCase("true") )
           {
			updatequery = "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL=48 where TABLENAME='HostCpuMemDataCollected'";
			AMConnectionPool.executeUpdateStmt (updatequery);
           }
           else
           {
	   		if(rawdatacleanuptime != -1)
	   		{
	   			 updatequery = "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL="+rawdatacleanuptime+" where TABLENAME='HostCpuMemDataCollected'";
	   		}
	   		else
	   		{
	   			 updatequery = "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL=3 where TABLENAME='HostCpuMemDataCollected'";
	   		}
	   		AMConnectionPool.executeUpdateStmt (updatequery);
	   }
			// Only reached when every step succeeds; an exception skips closing the result set.
			AMConnectionPool.closeStatement(rs);
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void main(String args[]) throws Exception
	{
		// Fewer than six arguments prints usage and exits.
		if(args.length<6)
			usage();
		Scheduler archive=Scheduler.createScheduler("main");
		archive.start();
		try
		{
			String url = args[2];
			// For MySQL URLs the password argument args[4] is replaced with an empty string.
			if(url.indexOf("mysql") != -1)
				args[4] = "";
			AMConnectionPool.getNewConnectionPool(args[2],args[3],args[4],args[5]);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			usage();
		}
		// callMain reads args[0] as the interval and args[1] as the implementation class.
		new AMDataArchiverProcess().callMain(args);
	}	
	
}
