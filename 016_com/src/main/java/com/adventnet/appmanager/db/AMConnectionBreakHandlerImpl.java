/*
 * Reacts to a lost database connection, either by rebuilding the connections or by shutting the
 * server down. handleConnectionFail reads ENABLE_DB_RECONNECTION and DB_RECONNECTION_TIMEOUT. When
 * reconnection is enabled, it suspends the schedulers, waits the timeout and refreshes the pool
 * and prepared statements once; after a failure it retries every 10 seconds until the static
 * shutdowngrace counter runs out, then shuts down. suspendNMS and checkAndResumeNMS bracket each
 * refresh, setting and clearing the static refreshInProgress flag and the PureServerUtils backup
 * flags. The shutcalled field keeps a repeated call on the same instance from acting while one is
 * already being handled.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.ConnectionBreakHandler;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

public class AMConnectionBreakHandlerImpl implements ConnectionBreakHandler{

    /**
     * Cleared only after a successful reconnection; after the shutdown path it stays true, so
     * later calls on this instance do nothing.
     */
    private boolean shutcalled = false;
    /**
     * Milliseconds passed to Thread.sleep; the default waits 20 seconds before the first refresh.
     */
    private int   dbreconnection_timeout = 20000;
    /**
     * Compared case-insensitively with TRUE; any other value takes the shutdown path.
     */
    private String dbreconnection = "false";
    /**
     * Static, so every instance shares it; reset to 30 after each success so the next outage gets
     * the full retry count.
     */
    private static int shutdowngrace = 30;
    /**
     * True while the connections are being recreated (from suspendNMS to checkAndResumeNMS).
     */
    private static volatile boolean refreshInProgress = false;

    public AMConnectionBreakHandlerImpl()
    {
    }

    /**
     * refreshInProgress is volatile, so other threads see the change without locking.
     */
    public static boolean isRefreshInProgress()
    {
        return refreshInProgress;
    }
    public void handleConnectionFail(){
	/*
	 | HandleConnectionFail will be called only if we have lost the connection with the
	 | database.
	 | It either tries to reconnect (if ENABLE_DB_RECONNECTION is true) or shuts down
	 | the Web NMS server.
	 */
        //shutcalled is to restrict the recurring calls for HandleConnectionfail
        final String mess1 = "Connection to the Database is lost. Server is being Shut Down";
        final String mess2 = "Please Restart the server";
        final String mess3 = "Connection to the Database is lost. Trying to reconnect to the Database";
        final String mess4 = "Please Wait ...";
        final String mess5 = "Could not reconnect to database. Server is being Shut Down";
        final String mess6 = "##########################################################";
        final String mess7 = "Reconnected to the database";
        if (!shutcalled){
	shutcalled = true;
        try{
                    String dbreconn = NmsUtil.getParameter("ENABLE_DB_RECONNECTION");
                        if (dbreconn != null){
                            dbreconnection = dbreconn;
                        }
                    System.out.println(" [ConnectionBreakHandler] Value set for ENABLE_DB_RECONNECTION :: "+dbreconnection);

                    String dbreconn_timeout = NmsUtil.getParameter("DB_RECONNECTION_TIMEOUT");
                        if (dbreconn_timeout != null){
                            // A non-numeric value throws and is swallowed by the empty catch; the
                            // timeout keeps its default, while the reconnection setting already
                            // read still applies.
                            dbreconnection_timeout = Integer.parseInt(dbreconn_timeout);
                        }
                    System.out.println(NmsUtil.GetString(" [ConnectionBreakHandler] Value set for DB_RECONNECTION_TIMEOUT :: ")+dbreconnection_timeout);
        }catch(Exception exx){
        }
         try{
                if (dbreconnection.equalsIgnoreCase("TRUE")){//No i18n
			try{
			System.out.println(mess6); //No i18n
			SystemUtil.cout.println(mess6);
			System.err.println(mess3); //No i18n
			System.out.println(mess3); //No i18n
		    SystemUtil.cout.println(mess3);
                    SystemUtil.cout.println(mess4);
                    System.out.println(mess4);
                    NmsLogMgr.MISCERR.log(mess6,1);
                    NmsLogMgr.MISCERR.log(mess3,1);
                    // The schedulers are suspended before the wait and refresh, so scheduled tasks
                    // are paused while the pool is replaced.
                    suspendNMS();
                    Thread.sleep(dbreconnection_timeout);
                    // The pool is rebuilt before the prepared statements; an exception from either
                    // call skips the resume and falls into the retry loop.
                    ConnectionPool.getInstance().refreshConnectionPool();
		    AMPreparedStatementHandler.getInstance().refreshAMPreparedStatements();
            checkAndResumeNMS();
			System.out.println(mess7);
			System.out.println(" CONNECTIONS REFRESHED SUCCESSFULLY0000"); //No i18n
		    Constants.setmsSQLDbConnectionRestart(true);
	    	  	System.out.println("CONNECTIONS REFRESHED SUCCESSFULLY00000"+Constants.isMsSQLDbConnectionRestart());
		    SystemUtil.cout.println(mess7);
                    System.out.println(mess6); //No i18n
                    SystemUtil.cout.println(mess6);
		    shutdowngrace = 30;
		    shutcalled = false;
		    
                    return;
		    }catch(Exception e){
			// Starting at 30, the pre-decrement allows 29 attempts, each after a 10-second sleep,
			// about 290 seconds in all; an InterruptedException from the sleep escapes to the
			// outer catch and skips the shutdown.
			while(--shutdowngrace > 0){
			    Thread.sleep(10000);

			    try{
				System.out.println("CONNECTIONS REFRESHED SUCCESSFULLY1111"); //No i18n
				ConnectionPool.getInstance().refreshConnectionPool();
                		AMPreparedStatementHandler.getInstance().refreshAMPreparedStatements();
            	checkAndResumeNMS();
				shutdowngrace = 30;
			        System.out.println("CONNECTIONS REFRESHED SUCCESSFULLY2222");
					Constants.setmsSQLDbConnectionRestart(true);
		    			System.out.println(" CONNECTIONS REFRESHED SUCCESSFULLY222222"+Constants.isMsSQLDbConnectionRestart());
				shutcalled = false;
		    		
				return;
			    }catch(Exception exc){
				exc.printStackTrace();
			    }
			 }
		    // When the retries are used up, the backup flag is cleared and the schedulers are
		    // resumed before the server is shut down.
		    SystemUtil.cout.println(mess5);
	            System.out.println(mess5);
                    NmsLogMgr.MISCERR.log(mess5,1);
                PureServerUtils.backUpInProcess = false;
                checkAndResumeNMS();
                e.printStackTrace();                                        
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		    return;
		    }
		}
                  // Reached only when reconnection is not enabled.
                  SystemUtil.cout.println("");//No i18n
                  SystemUtil.cout.println(mess6);
                  SystemUtil.cout.println(mess1);
                  SystemUtil.cout.println(mess2);
                  SystemUtil.cout.println(mess6);
                  NmsLogMgr.MISCERR.log(mess6,1);
                  NmsLogMgr.MISCERR.log(mess1,1);
                  NmsLogMgr.MISCERR.log(mess2,1);
                  NmsLogMgr.MISCERR.log(mess6,1);
                  try{
                        ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                  }catch(Exception e){
                        e.printStackTrace();
                  }
            }catch(Exception e){
                 System.err.println("Exception in Shuting Down the server   "+e);
            }
        }
    }

    /* Common Logger for Regular and Error Logs */
    private void log(String logMsg){
        SystemUtil.cout.println(logMsg);
        NmsLogMgr.MISCERR.log(NmsUtil.GetString(" [ConnectionBreakHandler] :: ")+logMsg,1);
    }
    /**
     * refreshInProgress is set first; a failure to suspend the schedulers is only logged, and the
     * refresh still goes ahead.
     */
    private void suspendNMS(){
        refreshInProgress = true;
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Recreation of Database Connections in Web NMS is started. All the schedulers would be suspende during this operation."),1); 
        PureServerUtils.backUpInProcess_Session = true;
        if (!Scheduler.suspendAll()) {
        NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" [ConnectionBreakHandler] : Problem in suspending Schedulers"), null);
        }
        PureServerUtils.backUpInProcess = true;
    }
    /**
     * Clears refreshInProgress whatever happens next; returns false only if resuming throws, and
     * true when nothing was suspended.
     */
    public static boolean checkAndResumeNMS(){
        refreshInProgress = false;
        if(Scheduler.isSuspended()) {
            try{
                // Both backup flags are cleared before resumeAll, so they are already false when
                // the schedulers resume.
                PureServerUtils.backUpInProcess_Session = false;
                PureServerUtils.backUpInProcess = false;
                Scheduler.resumeAll();
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString(" [ConnectionBreakHandler] : Database Connections are recreated in WebNMS. All the schedulers are resumed now."),1);
                return true;
            }catch(Throwable thr){
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" [ConnectionBreakHandler] : Problem in resuming the schedulers of Web NMS, during Database Connection recreation : "), thr);
                return false;
            }
        }else{
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString(" [ConnectionBreakHandler] : Schedulers of Web NMS are not in suspended state"),1);
            return true;
        }
    }
}
