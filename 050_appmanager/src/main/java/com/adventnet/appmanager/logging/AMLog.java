/*
 * Gives the rest of the application one static entry point for writing to named LogMgr log users,
 * with each topic routed to its own LogUser. The main methods (fatal, warning, debug, info) write
 * to the ME_AM user. Every topic-specific method goes through the updateLog pair, which truncates
 * the text, tags it with the calling thread's name and falls back to the main logger when its
 * target user is null. When the main user itself is missing, output goes to standard out with a
 * "StandAloneLogger : " prefix. All state is held in static fields, so level and on/off changes
 * made through setLogLevel, enableLogging and disableLogging apply to the whole process.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class AMLog
{
	/**
	 * Each LogUser is fetched once, by key, while the class initialises. Any of them may be null,
	 * which is why every use below checks for null or goes through updateLog. Several loggers are
	 * shared by more than one public method, for example the sync logger at both DEBUG and INFO.
	 */
	private static LogUser amLogUser = LogMgr.getLogUser("ME_AM");
        private static LogUser amAudit = LogMgr.getLogUser("AUDIT");
	private static LogUser amSync = LogMgr.getLogUser("SYNC");
	private static LogUser amSyncErr = LogMgr.getLogUser("SYNCERR");
	private static LogUser amUpgrade = LogMgr.getLogUser("UPGRADE");
	private static LogUser selfDiag = LogMgr.getLogUser("SELFDIAGNOSTICS");
	private static LogUser amUpgradeErr = LogMgr.getLogUser("UPGRADEERR");
	private static LogUser it360LicUsage = LogMgr.getLogUser("IT360USAGE");
	private static LogUser amCleanUp = LogMgr.getLogUser("CLEANUP");
	private static LogUser amCsvDiscovery = LogMgr.getLogUser("CSVDISCOVERY");
        private static LogUser amActions = LogMgr.getLogUser("ACTIONS");
        private static LogUser amDiscovery = LogMgr.getLogUser("AMDISCOVERY");
        private static LogUser amNetstatOut = LogMgr.getLogUser("NETSTATOUT");
        private static LogUser amAlarmTemplate = LogMgr.getLogUser("ALARMTEMPLATE");
        private static LogUser amSecFilter = LogMgr.getLogUser("SECFILTER");
        private static LogUser amSecCSPError = LogMgr.getLogUser("CSPERRORS");
        private static LogUser amMaintenanceAudit = LogMgr.getLogUser("MAINTENANCE_AUDITUSER");
        private static LogUser alarmsOne = LogMgr.getLogUser("ALARMSONE");
        private static LogUser custommonitors = LogMgr.getLogUser("CUSTOMMONITORS");
        private static LogUser amDiagnose = LogMgr.getLogUser("DIAGNOSTIC");
        private static LogUser amSlowPage = LogMgr.getLogUser("SLOWPAGE");
        private static LogUser amProcessTemplate = LogMgr.getLogUser("PROCESSTEMPLATE");
        private static LogUser batchSQL = LogMgr.getLogUser("batchSQL");
        private static LogUser amPerformance = LogMgr.getLogUser("PERFORMANCE");
        private static LogUser amJunit = LogMgr.getLogUser("JUNIT");
        private static LogUser apmClientWidget = LogMgr.getLogUser("APMCLIENTWIDGET");
        private static LogUser apmClientWidgetErr = LogMgr.getLogUser("APMCLIENTWIDGETERR");
        private static LogUser apmClientCustomFieldsOut = LogMgr.getLogUser("APMCLIENTCUSTOMFIELDSOUT");
        private static LogUser apmClientCustomFieldsErr = LogMgr.getLogUser("APMCLIENTCUSTOMFIELDSERR");
        private static LogUser amTracker = LogMgr.getLogUser("TRACKER");
        private static LogUser ciSync= LogMgr.getLogUser("CISYNC");
        private static LogUser amLicenseRegister = LogMgr.getLogUser("APMLICENSE");
        private static LogUser amLicenseRegisterErr = LogMgr.getLogUser("APMLICENSEERR");
        private static LogUser amEESyncLogExt = LogMgr.getLogUser("EESYNCLOGEXT");
        private static LogUser restApi = LogMgr.getLogUser("RESTAPI");
        private static LogUser addOnIntegrations = LogMgr.getLogUser("INTEGRATIONS");
        private static LogUser delMO = LogMgr.getLogUser("DELMO");
        private static LogUser apmPlugin = LogMgr.getLogUser("APMPLUGINSYNC");
        private static LogUser urlDC = LogMgr.getLogUser("URLDC");
        private static LogUser eumAgent = LogMgr.getLogUser("EUMAGENT");
        private static LogUser apmDowntime = LogMgr.getLogUser("DOWNTIME");
        private static LogUser apmLamaInte=  LogMgr.getLogUser("APMLAMA");
        private static LogUser rbm = LogMgr.getLogUser("RBM");
        private static LogUser rumAgent = LogMgr.getLogUser("RUMAGENT");
        private static LogUser rumOut = LogMgr.getLogUser("RUMOUT");
        private static LogUser oracleMonitorOut = LogMgr.getLogUser("ORACLEMONITOROUT");
        private static LogUser oracleMonitorError = LogMgr.getLogUser("ORACLEMONITORERROR");
        private static LogUser serverOut = LogMgr.getLogUser("ServerOut");
        private static LogUser serverErr = LogMgr.getLogUser("ServerErr");
        private static LogUser containerDC = LogMgr.getLogUser("CONTAINER");
        private static LogUser prometheusDC = LogMgr.getLogUser("PROMETHEUS_DC");
        private static LogUser urlResponse = LogMgr.getLogUser("URLResponse");
        private static LogUser serverAgent = LogMgr.getLogUser("SERVER_AGENT");
        private static LogUser serverAgentDC = LogMgr.getLogUser("SERVER_AGENT_DC");
        private static LogUser serverAgentErr = LogMgr.getLogUser("SERVER_AGENT_ERR");
        private static LogUser addMO= LogMgr.getLogUser("ADDMO");
        private static LogUser apmiDebug =LogMgr.getLogUser("APMIDEBUG");
        private static LogUser enterpriseResync =LogMgr.getLogUser("ENTERPRISE_RESYNC");
        /**
         * These level codes are passed unchanged to LogUser.log, logException and setLevel: FATAL
         * is 1, WARNING 2, DEBUG 3 and INFO 4.
         */
        public static final int WARNING = 2;
        public static final int FATAL = 1;
        public static final int DEBUG = 3;
        public static final int INFO = 4;
        /**
         * truncateMessage uses this cap on most log paths; only info(message, true) bypasses it.
         */
        private static final int MAX_MESSAGE_LENGTH = 50000; // Max length of a single log entry


	/**
	 * Static initialisers run in textual order, so every getLogUser lookup above has already run
	 * when AMLogController.init() is called.
	 */
	static
	{
		AMLogController.init();
	}
        /**
         * Returns the SELFDIAGNOSTICS user so callers can use it directly; the result may be null.
         */
        public static LogUser getSelfDiagLogUser(){return selfDiag;}

	/**
	 * Applies one level code to a fixed list of loggers; every logger left out of the list keeps
	 * whatever level it already has. A null entry is skipped, so a logger that failed lookup does
	 * not stop the others from being updated.
	 */
	public static void setLogLevel(int logLevel)
	{
    		if(amLogUser != null)
    		{
			amLogUser.setLevel(logLevel);
    		}
		if(amSync != null)
    		{
    			amSync.setLevel(logLevel);
    		}
		if(amUpgrade != null)
    		{
    			amUpgrade.setLevel(logLevel);
    		}
		if(selfDiag != null)
    		{
    			selfDiag.setLevel(logLevel);
    		}
                if(amSecFilter != null)
                {
                    // The security-filter logger only takes DEBUG (3) or INFO (4). A call with
                    // FATAL or WARNING leaves its previous level in place, while the loggers
                    // around it still change.
                    if(logLevel==3 || logLevel==4)
    		    {
			amSecFilter.setLevel(logLevel);
                     }
    		}
                if(amSecCSPError != null)
    		{
			amSecCSPError.setLevel(logLevel);
    		}
                if(delMO != null)
                {
                    delMO.setLevel(logLevel);
                }
                if(oracleMonitorOut != null)
                {
                    oracleMonitorOut.setLevel(logLevel);
                }
                if(oracleMonitorError != null)
                {
                    oracleMonitorError.setLevel(logLevel);
                }
                if(urlDC != null)
                {
                    urlDC.setLevel(logLevel);
                }
                if(eumAgent != null)
                {
                    eumAgent.setLevel(logLevel);
                }
                if(rbm != null)
                {
                    rbm.setLevel(logLevel);
                }
                if(rumAgent != null)
                {
                    rumAgent.setLevel(logLevel);
                }
                if(rumOut != null)
                {
                    rumOut.setLevel(logLevel);
                }
                if(apmClientCustomFieldsOut != null)
                {
                    apmClientCustomFieldsOut.setLevel(logLevel);
                }
                if(addMO != null)
                {
                    addMO.setLevel(logLevel);
                }
                if(prometheusDC != null)
                {
                    prometheusDC.setLevel(logLevel);
                }
                if(apmiDebug != null)
                {
                    apmiDebug.setLevel(logLevel);
                }
                if(urlResponse != null)
                {
                    
                    urlResponse.setLevel(logLevel);
                }
                if(enterpriseResync != null)
                {
                    
                    enterpriseResync.setLevel(logLevel);
                }
                if(serverAgent != null)
                {
                    
                    serverAgent.setLevel(logLevel);
                }
	}

	public static int getLogLevel()
	{
    		if(amLogUser != null)
    		{
			return amLogUser.getLevel();
    		}
    		return DEBUG;
	}
        
        /**
         * Reads the security-filter logger separately because setLogLevel may leave it at a
         * different level from the main one. It also falls back to DEBUG when the logger is
         * missing.
         */
        public static int getSecFilterLogLevel()
        {
                if(amSecFilter != null)
    		{
			return amSecFilter.getLevel();
    		}
    		return DEBUG;
        }
	
	/**
	 * Turns on a set of loggers that is smaller than the one setLogLevel covers. The security
	 * filter, URL, EUM, RBM, custom-field, URL-response and server-agent loggers are not touched
	 * here.
	 */
	public static void enableLogging()
	{
    		if(amLogUser != null)
    		{
			amLogUser.setStatus(true);
    		}
		if(amSync != null)
    		{
			amSync.setStatus(true);
    		}
		if(amUpgrade != null)
    		{
			amUpgrade.setStatus(true);
    		}
		if(selfDiag != null)
    		{
			selfDiag.setStatus(true);
    		}
                if(delMO != null)
    		{
			delMO.setStatus(true);
    		}
                if(rumAgent != null)
    		{
			rumAgent.setStatus(true);
    		}
                if(rumOut != null)
    		{
			rumOut.setStatus(true);
    		}
                if(oracleMonitorOut != null)
    		{
			oracleMonitorOut.setStatus(true);
    		}
                if(oracleMonitorError != null)
    		{
			oracleMonitorError.setStatus(true);
    		}
                if(addMO != null)
    		{
			addMO.setStatus(true);
    		}
                if(prometheusDC != null)
    		{
			prometheusDC.setStatus(true);
    		}
                if(amSecCSPError != null)
    		{
			amSecCSPError.setStatus(true);
    		}
                if(apmiDebug != null)
    		{
			apmiDebug.setStatus(true);
    		}
                if(enterpriseResync != null)
    		{
			enterpriseResync.setStatus(true);
    		}
	}

	/**
	 * Mirrors enableLogging over the same loggers, so a disable followed by an enable returns
	 * exactly that set to active. Loggers outside the set keep their status.
	 */
	public static void disableLogging()
	{
		if(amLogUser != null)
    		{
			amLogUser.setStatus(false);
    		}
		if(amSync != null)
    		{
			amSync.setStatus(false);
    		}
		if(amUpgrade != null)
    		{
			amUpgrade.setStatus(false);
    		}
		if(selfDiag != null)
    		{
			selfDiag.setStatus(false);
    		}
                if(delMO != null)
    		{
			delMO.setStatus(false);
    		}
                if(rumAgent != null)
    		{
			rumAgent.setStatus(false);
    		}
                if(rumOut != null)
    		{
			rumOut.setStatus(false);
    		}
                if(oracleMonitorOut != null)
    		{
			oracleMonitorOut.setStatus(false);
    		}
                if(oracleMonitorError != null)
    		{
			oracleMonitorError.setStatus(false);
    		}
                if(addMO != null)
    		{
			addMO.setStatus(false);
    		}
                if(prometheusDC != null)
    		{
			prometheusDC.setStatus(false);
    		}
                if(amSecCSPError != null)
    		{
			amSecCSPError.setStatus(false);
    		}
                if(apmiDebug != null)
    		{
			apmiDebug.setStatus(false);
    		}
                if(enterpriseResync != null)
    		{
			enterpriseResync.setStatus(false);
    		}
	}

	/**
	 * The main-logger write at FATAL, with the calling thread's name appended after " ===> ". If
	 * the logger is null, the raw message is printed to standard out, untruncated and without the
	 * thread name.
	 */
	public static void fatal(Object message)
    	{
        	if( amLogUser != null )
        	{
	        	try
	        	{
				// Casting first means String messages are used as they are. Any other type throws
				// ClassCastException here, and the catch below uses toString() instead. A null
				// message survives the cast, and its text in the log becomes "null".
				amLogUser.log( truncateMessage( (String) message ) + " ===> " + Thread.currentThread().getName(),FATAL );
	        	}
	        	catch( ClassCastException e )
	        	{
				amLogUser.log( truncateMessage( message.toString() ) + " ===> " + Thread.currentThread().getName(), FATAL );
	        	}
		}
        	else
        	{
                	// Standalone path for runs where the ME_AM user could not be obtained. It
                	// prints through string concatenation, so a null message prints as "null".
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}

    	/**
    	 * When the main logger exists, only the throwable is recorded through logException at
    	 * FATAL and the message argument is not written. The message is used only in the
    	 * standard-out fallback.
    	 */
    	public static void fatal(Object message,Throwable t)
    	{
        	if (amLogUser != null)
        	{
    			amLogUser.logException(t,FATAL);
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}

    	/**
    	 * Same cast-then-toString pattern as fatal(Object), at WARNING level.
    	 */
    	public static void warning(Object message)
    	{
        	if( amLogUser != null )
        	{
	        	try
	        	{
				amLogUser.log( truncateMessage( (String) message ) + " ===> " + Thread.currentThread().getName() ,WARNING );
	        	}
	        	catch( ClassCastException e )
	        	{
				amLogUser.log( truncateMessage( message.toString() ) + " ===> " + Thread.currentThread().getName(),WARNING );
	        	}
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}

    	/**
    	 * As with fatal(Object, Throwable), only the throwable reaches the logger, here at
    	 * WARNING. The message appears only on standard out when the logger is null.
    	 */
    	public static void warning(Object message,Throwable t)
    	{
        	if( amLogUser != null )
        	{
        		amLogUser.logException(t,WARNING);
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}

    	/**
    	 * Main-logger write at DEBUG. It also serves as the fallback target of the three-argument
    	 * updateLog when a topic logger is null.
    	 */
    	public static void debug(Object message)
    	{
        	if( amLogUser != null )
        	{
        		try
        		{
				amLogUser.log( truncateMessage( (String) message ) + " ===> " + Thread.currentThread().getName(),DEBUG );
        		}
        		catch( ClassCastException e )
        		{
				amLogUser.log( truncateMessage( message.toString() ) + " ===> " + Thread.currentThread().getName(),DEBUG );
        		}
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}

    	/**
    	 * Records only the throwable at DEBUG. It is the fallback of the four-argument updateLog,
    	 * so a missing topic logger sends its exceptions to the main log.
    	 */
    	public static void debug(Object message,Throwable t)
    	{
        	if( amLogUser != null )
        	{
			amLogUser.logException(t,DEBUG);
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}

	/**
	 * Defaults to truncating, so info("x") behaves like info("x", false).
	 */
	public static void info(Object message)
    	{
                info(message,false);
        }
        
	/**
	 * Unlike the other main-logger methods, INFO entries carry no thread-name suffix. Passing true
	 * writes the text at full length, beyond the 50000-character cap.
	 */
	public static void info(Object message, boolean fullMessageNeed)
    	{
        	if( amLogUser != null )
        	{
        		try
        		{
				// With fullMessageNeed false, a 60000-character String is logged as its first
				// 50000 characters plus "...".
				amLogUser.log( fullMessageNeed? (String) message: truncateMessage( (String) message ),INFO );
        		}
        		catch( ClassCastException e )
        		{
				amLogUser.log( fullMessageNeed? message.toString(): truncateMessage( message.toString() ),INFO );
        		}
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
		
    	}

        /**
         * Routes through updateLog at DEBUG to the DELMO logger, so a missing logger falls back to
         * the main log.
         */
        public static void logDeleteMO(Object message)
        {
            if( message != "")
            {
                AMLog.updateLog(delMO,message,DEBUG);
            }
        }
        
        /**
         * The ADDMO counterpart of logDeleteMO, also written at DEBUG.
         */
        public static void logMOAddition(Object message)
        {
             if( message != "")
            {
               AMLog.updateLog(addMO,message,DEBUG);
            }
        }
        
        /**
         * Oracle monitor output is split by level onto one logger: this method writes DEBUG and
         * the next one writes INFO.
         */
        public static void logOracleMonitorDebug(Object message)
        {
            if( message != "")
            {
                AMLog.updateLog(oracleMonitorOut,message,DEBUG);
            }
        }
        
        public static void logOracleMonitorInfo(Object message)
        {
            if( message != "")
            {
                AMLog.updateLog(oracleMonitorOut,message,INFO);
            }
        }
        
        /**
         * Error text is written at DEBUG, not FATAL, onto the separate Oracle error logger.
         */
        public static void logOracleMonitorError(Object message)
        {
            if( message != "")
            {
                AMLog.updateLog(oracleMonitorError,message,DEBUG);
            }
        }
        
        /**
         * Writes the message line first and then the throwable, each through updateLog. The
         * throwable is written only when the error logger is non-null, so with a missing logger
         * the message still falls back to the main log but the exception is not recorded.
         */
        public static void logOracleMonitorError(Object message, Throwable t)
        {
            if( message != "")
            {
                AMLog.updateLog(oracleMonitorError,message,DEBUG);
            }
            if( oracleMonitorError != null )
            {
                AMLog.updateLog(oracleMonitorError,message,t,DEBUG);
            }
        }
        
        /**
         * Standard-output and standard-error captures both go to their own loggers at INFO level.
         */
        public static void serverOut(Object message)
        {
            AMLog.updateLog(serverOut,message,INFO); 
        }
        
        public static void serverErr(Object message)
        {
            AMLog.updateLog(serverErr,message,INFO); 
        }
        
        /**
         * The serverAgent logger takes DEBUG from this method and INFO from serverAgentInfo.
         * Data-collection and error entries use separate loggers.
         */
        public static void serverAgent(Object message)
        {
           AMLog.updateLog(serverAgent,message,DEBUG); 
        }
        public static void serverAgentInfo(Object message)
        {
           AMLog.updateLog(serverAgent,message,INFO); 
        }
        public static void serverAgentDC(Object message)
        {
           AMLog.updateLog(serverAgentDC,message,DEBUG); 
        }
        /**
         * Only the throwable is recorded when SERVER_AGENT_ERR exists. With a null logger, the
         * throwable goes to the main log at DEBUG.
         */
        public static void serverAgentErr(Object message,Throwable ex)
        {
           AMLog.updateLog(serverAgentErr,message,ex,DEBUG); 
        }
    	/**
    	 * Like the other throwable overloads, it logs only t, here at INFO, when the main logger
    	 * exists.
    	 */
    	public static void info(Object message,Throwable t)
    	{
        	if( amLogUser != null )
        	{
        		amLogUser.logException(t,INFO);
        	}
        	else
        	{
                	System.out.println("StandAloneLogger : "+message);
        	}
    	}
	
	public static void logCustommonitors(Object message)
    	{
		AMLog.updateLog(custommonitors,message,DEBUG);
	}

	/**
	 * CSV-discovery entries go in at DEBUG, whereas logDiscoveryInfo writes to the separate
	 * AMDISCOVERY logger at INFO.
	 */
	public static void logDiscovery(Object message)
	{
		AMLog.updateLog(amCsvDiscovery,message,DEBUG);
	}

	public static void logDiscovery(Object message , Throwable t)
	{
		AMLog.updateLog(amCsvDiscovery,message,t,DEBUG);
	}

        /**
         * Audit records are written at DEBUG level on the AUDIT logger.
         */
        public static void audit(Object message)
	{
		AMLog.updateLog(amAudit,message,DEBUG);
	}

	public static void audit(Object message , Throwable t)
	{
		AMLog.updateLog(amAudit,message,t,DEBUG);
	}

        public static void maintenanceAudit(Object message)
        {
                AMLog.updateLog(amMaintenanceAudit,message,DEBUG);
        }

        /**
         * The security-filter logger accepts writes at DEBUG and INFO. Its own level changes only
         * when setLogLevel is given one of those two codes.
         */
        public static void logFilterDebug(Object message)
        {
                AMLog.updateLog(amSecFilter,message,DEBUG);
        }
        
        public static void logFilterINFO(Object message)
        {
                AMLog.updateLog(amSecFilter,message,INFO);
        }
        
        //Log  CSP Policy Errors
        public static void logCSPError(Object message)
        {
               AMLog.updateLog(amSecCSPError,message,DEBUG);
        }
        
	/**
	 * The SYNC logger is shared by the DEBUG and INFO methods, and sync errors go to a separate
	 * SYNCERR logger.
	 */
	public static void logSyncDebug(Object message)
	{
		AMLog.updateLog(amSync,message,DEBUG);
	}

	public static void logSyncDebug(Object message , Throwable t)
	{
		AMLog.updateLog(amSync,message,t,DEBUG);
	}
        
        /**
         * The extended sync variants use their own EESYNCLOGEXT logger and are not affected by
         * setLogLevel or enableLogging.
         */
        public static void logSyncDebugExt(Object message)
	{
		AMLog.updateLog(amEESyncLogExt,message,DEBUG);
	}

	public static void logSyncDebugExt(Object message , Throwable t)
	{
		AMLog.updateLog(amEESyncLogExt,message,t,DEBUG);
	}
        
        
        public static void logUpgradeDebug(Object message)
        {
                AMLog.updateLog(amUpgrade, message, DEBUG);
        }
        
        public static void logUpgradeDebug(Object message , Throwable t)
        {
                AMLog.updateLog(amUpgrade, message, t, DEBUG);
        }
        
        
        public static void logDiscoveryInfo(Object message)
        {
            AMLog.updateLog(amDiscovery,message,INFO);
        }
        
        public static void logDiscoveryInfo(Object message , Throwable t)
        {
            AMLog.updateLog(amDiscovery,message,t,INFO);
        }

        public static void logNetstatPsInfo(Object message)
        {
             AMLog.updateLog(amNetstatOut,message,INFO);
        }

        public static void logNetstatPsInfo(Object message , Throwable t)
        {
             AMLog.updateLog(amNetstatOut,message,t,INFO);
        }
	
	public static void logAlarmTemplateInfo(Object message)
	{
		AMLog.updateLog(amAlarmTemplate,message,INFO);
	}

        public static void logAlarmTemplateInfo(Object message, Throwable t)
        {
                AMLog.updateLog(amAlarmTemplate,message,t,INFO);
        }

         public static void logProcessTemplateInfo(Object message)
        {
                AMLog.updateLog(amProcessTemplate,message,INFO);
        }

        public static void logProcessTemplateInfo(Object message, Throwable t)
        {
                AMLog.updateLog(amProcessTemplate,message,t,INFO);
        }

        public static void logbatchSQLInfo(Object message)
        {
                AMLog.updateLog(batchSQL,message,INFO);
        }

        public static void logbatchSQLInfo(Object message, Throwable t)
        {
                AMLog.updateLog(batchSQL,message,t,INFO);
        }

        public static void logPerformanceInfo(Object message)
        {
                AMLog.updateLog(amPerformance,message,INFO);
        }


	public static void logSyncInfo(Object message)
	{
		AMLog.updateLog(amSync,message,INFO);
	}

	public static void logSyncInfo(Object message , Throwable t)
	{
		AMLog.updateLog(amSync,message,t,INFO);
	}

        /**
         * There is no message-only overload, so only exceptions reach SYNCERR through this method.
         */
        public static void logSyncErr(Object message, Throwable t)
	{
		AMLog.updateLog(amSyncErr,message,t,DEBUG);
	}

	public static void logLicUsage(Object message)
	{
		AMLog.updateLog(it360LicUsage,message,DEBUG);
	}

	public static void logLicUsage(Object message , Throwable t)
	{
		AMLog.updateLog(it360LicUsage,message,t,DEBUG);
	}

	public static void logCleanupInfo(Object message)
	{
		AMLog.updateLog(amCleanUp,message,INFO);
	}

	public static void logCleanupInfo(Object message , Throwable t)
	{
		AMLog.updateLog(amCleanUp,message,t,INFO);
	}

        public static void logActionInfo(Object message)
        {
                AMLog.updateLog(amActions,message,INFO);
        }

        public static void logActionInfo(Object message , Throwable t)
        {
                AMLog.updateLog(amActions,message,t,INFO);
        }

        public static void logUpgradeInfo(Object message)
        {
                AMLog.updateLog(amUpgrade,message,INFO);
        }

        public static void logUpgradeInfo(Object message , Throwable t)
        {
                AMLog.updateLog(amUpgrade,message,t,INFO);
        }

        /**
         * Upgrade failures are recorded as exceptions at DEBUG on UPGRADEERR, separate from the
         * UPGRADE logger.
         */
        public static void logUpgradeErr(Object message, Throwable t)
	{
		AMLog.updateLog(amUpgradeErr,message,t,DEBUG);
	}

        public static void writeToAlarmsOne(Object message)
        {
                AMLog.updateLog(alarmsOne,message,DEBUG);
        }

        public static void logDiagnosticInfo(Object message)
        {
            AMLog.updateLog(amDiagnose,message,INFO);
        }

        public static void logDiagnosticInfo(Object message , Throwable t)
        {
               AMLog.updateLog(amDiagnose,message,t,INFO);
        }

        public static void logSlowPageInfo(Object message)
        {
               AMLog.updateLog(amSlowPage,message,INFO);
        }

        public static void logSlowPageInfo(Object message , Throwable t)
        {
               AMLog.updateLog(amSlowPage,message,t,INFO);
        }
        
        public static void logJunit(Object message)
        {
               AMLog.updateLog(amJunit,message,INFO);
        }
        public static void logClientWidgetInfo(Object message){
               AMLog.updateLog(apmClientWidget,message,INFO);        
        }
        public static void logClientCustomFieldsErr(Object message){
               AMLog.updateLog(apmClientCustomFieldsErr,message,DEBUG);        
        }
        public static void logClientCustomFieldsInfo(Object message){
               AMLog.updateLog(apmClientCustomFieldsOut,message,INFO);        
        }
        public static void logClientWidgetErr(Object message){
               AMLog.updateLog(apmClientWidgetErr,message,DEBUG);        
        }
        public static void logTrackerInfo(Object message){
               AMLog.updateLog(amTracker,message,INFO);        
        }
        public static void logAddOnIntegration(Object message)
        {
            AMLog.updateLog(addOnIntegrations, message, INFO);
        }
         public static void logCiSync(Object message)
        {
            AMLog.updateLog(ciSync, message, INFO);
        }   
        
        public static void logLicenseRegisterInfo(Object message)
        {
            AMLog.updateLog(amLicenseRegister, message, INFO);
        }
        /**
         * Registration errors are written at INFO level, as are registration details, but on a
         * separate logger.
         */
        public static void logLicenseRegisterErr(Object message)
        {
            AMLog.updateLog(amLicenseRegisterErr, message, INFO);
        }  
        public static void logLicenseRegisterErr(Object message,Throwable t)
        {
            AMLog.updateLog(amLicenseRegisterErr, message,t, INFO);
        }    
        public static void logRestApi(Object message)
        {
            AMLog.updateLog(restApi, message, INFO);
        }   
        public static void rumAgentDebug(Object message)
        {
              AMLog.updateLog(rumAgent, message, DEBUG); 
        }
        public static void rumAgentInfo(Object message)
        {
              AMLog.updateLog(rumAgent, message, INFO); 
        }
        public static void rumDebug(Object message)
        {
              AMLog.updateLog(rumOut, message, DEBUG); 
        }
        public static void rumInfo(Object message)
        {
              AMLog.updateLog(rumOut, message, INFO); 
        }
        public static void logURLDebug(Object message){
            AMLog.updateLog(urlDC, message, DEBUG);
        }
        public static void logURLInfo(Object message){
            AMLog.updateLog(urlDC, message, INFO);
        }
         public static void logEUMDebug(Object message){
            AMLog.updateLog(eumAgent, message, DEBUG);
        }
        public static void logEUMInfo(Object message){
            AMLog.updateLog(eumAgent, message, INFO);
        }
         public static void logRBMDebug(Object message){
            AMLog.updateLog(rbm, message, DEBUG);
        }
        public static void logRBMInfo(Object message){
            AMLog.updateLog(rbm, message, INFO);
        }
        
        public static void logContainerDC(Object message){
            AMLog.updateLog(containerDC, message, INFO);
        }
        public static void logResyncInfo(Object message){
            AMLog.updateLog(enterpriseResync, message, INFO);
        }
        public static void logResyncDebug(Object message){
            AMLog.updateLog(enterpriseResync, message, DEBUG);
        }
        
        public static void logPrometheusDC(Object message){
            AMLog.updateLog(prometheusDC, message, DEBUG);
        }
        
        public static void logPrometheusInfoDC(Object message)
        {
              AMLog.updateLog(prometheusDC,message,INFO);
        }
        public static void logApmPlugin(Object message)
        {
              AMLog.updateLog(apmPlugin,message,INFO);
        }
         /**
          * Lets the caller choose the level code, for example WARNING (2), instead of the fixed
          * INFO of the one-argument form.
          */
         public static void logApmPlugin(Object message, final int type)
        {
              AMLog.updateLog(apmPlugin,message,type);
        }
        /**
         * Sends messages to the APMIDEBUG logger at DEBUG. That logger is also covered by
         * setLogLevel and the enable and disable methods.
         */
        public static void logAPMIDebugMsg(Object message)
        {
             if( message != "")
            {
               AMLog.updateLog(apmiDebug,message,DEBUG);
            }
        }
        
        /**
         * The shared write path for every topic logger: it truncates, appends " ===> " and the
         * thread name, then logs at the given level.
         */
        public static void updateLog(LogUser logUserKey,Object message,int type)
	{
		if(logUserKey != null)
		{
			try
			{
				// A String message is cast directly. Any other object triggers the
				// ClassCastException branch and is logged through toString().
				logUserKey.log(truncateMessage((String)message) + " ===> " + Thread.currentThread().getName(),type);
			}
			catch( ClassCastException ex )
			{
				logUserKey.log( truncateMessage( message.toString() ) + " ===> " + Thread.currentThread().getName(),type);
			}
            catch (Exception e) {
                e.printStackTrace();
            }
		}
		else
		{
			// With no topic logger, the text goes to the main log at DEBUG, whatever type was
			// asked for. It gains a "StandAloneLogger : " prefix, which is doubled if the main
			// logger is also missing.
			debug("StandAloneLogger : "+message);
		}
	}

	/**
	 * The exception counterpart of updateLog: it records only t at the given level, and the
	 * message is used only in the fallback.
	 */
	public static void updateLog(LogUser logUserKey,Object message,Throwable t,int type)
	{
		if(logUserKey != null)
		{
			logUserKey.logException(t,type);
		}
		else
		{
			// Falls back to debug(Object, Throwable), which again logs only the throwable, at
			// DEBUG, or prints the message when the main logger is null too.
			debug(message,t);
		}
	}
        public static void logDowntimeScheduler(Object message)
        {
            AMLog.updateLog(apmDowntime,message,DEBUG);
        }
        
         public static void logLama(Object message)
        {
            AMLog.updateLog(apmLamaInte,message,DEBUG);
        }
         
         public static void logURLResponseDebug(Object message)
         {
             AMLog.updateLog(urlResponse, message, DEBUG);
         }

    /**
     * Limits each log entry to a length of 50K characters.
     * @param message string
     * @return String truncated if length of the input string is greater than 50k
     */
    private static String truncateMessage (String message){
        // Leaves null and strings of up to 50000 characters unchanged. A 50001-character string
        // becomes 50000 characters plus "...", 50003 in total.
        return  message != null && message.length() > MAX_MESSAGE_LENGTH ? message.substring(0, MAX_MESSAGE_LENGTH) + "..." : message;
    }
	
	public static void main(String args[])
	{
		System.out.println(" Amloguse1");
	}
         // Appends a timestamped entry to the given file in the bulk discovery folder
        public static void writetolog(String logfile, String logentry)
        {
            
             // First pass: resolves the file inside the bulk discovery folder and creates it if
             // absent. A failure is printed and the method continues.
             try{
                File log_loc = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
                if(!log_loc.exists())
                {
                    log_loc.createNewFile();
                }
            } catch (Exception ex) {
               ex.printStackTrace();
            }


            FileWriter fw = null;
            try {
                // The file is resolved again rather than reused, because the first File is scoped
                // to the previous try block.
                File log_loc = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
                // If creation failed in the first pass, the file is still missing here. In that
                // case nothing is written and a DEBUG note naming the file goes to the main log.
                if(log_loc.exists())
                {
                    // The true argument opens the writer in append mode, so earlier entries in the
                    // file are kept.
                    fw = new FileWriter(log_loc, true);
                    // Each entry is framed by newlines and prefixed with the current Date's
                    // toString() and " : ".
                    fw.write("\n"+new Date()+" : "+logentry+"\n");
                }
                else
                {
                    AMLog.debug("Error in writting to log file"+logfile);
                }
                
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            finally{
                // Closing in finally releases the writer even when write throws. A failure during
                // close is only printed, never raised.
                try {
                    if(fw!=null){
                        fw.close();
                    }
                } catch (Exception ex) {
                   ex.printStackTrace();
                }
            }
        
        }
}
