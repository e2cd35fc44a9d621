package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * For logging messages through the application log users
 *
 */
public class AMLog {

	/**
	 * Any of these lookups may give null. Each use below either checks for null, falls back to the
	 * main log or standard output, or skips the message.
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
	private static LogUser bulkactionsOut = LogMgr.getLogUser("BULKACTIONSOUT");
	private static LogUser qpmDetailsOut = LogMgr.getLogUser("QPMDETAILSOUT");
	private static LogUser qpmDetailsErr = LogMgr.getLogUser("QPMDETAILSERR");
	private static LogUser amTracker = LogMgr.getLogUser("TRACKER");
	private static LogUser ciSync = LogMgr.getLogUser("CISYNC");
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
	private static LogUser apmLamaInte = LogMgr.getLogUser("APMLAMA");
	private static LogUser rbm = LogMgr.getLogUser("RBM");
	private static LogUser ssl = LogMgr.getLogUser("SSL_DEBUG");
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
    private static LogUser extDownload = LogMgr.getLogUser("EXT_DOWNLOAD");
    private static LogUser applogAgent = LogMgr.getLogUser("APPLOG_AGENT");
    private static LogUser applogAgentErr = LogMgr.getLogUser("APPLOG_AGENT_ERR");
    private static LogUser smsGateway = LogMgr.getLogUser("SMSGateway");
    private static LogUser emailFailure = LogMgr.getLogUser("EmailFailure");
    private static LogUser addMO = LogMgr.getLogUser("ADDMO");
    private static LogUser apmiDebug = LogMgr.getLogUser("APMIDEBUG");
    private static LogUser enterpriseResync = LogMgr.getLogUser("ENTERPRISE_RESYNC");
    private static LogUser addSecondaryMO = LogMgr.getLogUser("ADDSECONDARYMO");
    private static LogUser erpDC = LogMgr.getLogUser("ERP_DC");
    private static LogUser dbDC  = LogMgr.getLogUser("DATABASE_DC");
    private static LogUser forecastAlert = LogMgr.getLogUser("FORECASTALERT");
    private static LogUser genAI = LogMgr.getLogUser("GENAI");
    private static LogUser mcp = LogMgr.getLogUser("MCP");
    private static LogUser cloudStdOut = LogMgr.getLogUser("CLOUD_STDOUT");
    private static LogUser moCacheOut = LogMgr.getLogUser("MOCACHEOUT");
    private static LogUser confTablesCreation = LogMgr.getLogUser("CONFTABLESCREATION");
    /**
     * These level codes are passed unchanged to LogUser. They are not ordered by verbosity: INFO
     * (4) is numerically above DEBUG (3).
     */
    public static final int WARNING = 2;
    public static final int FATAL = 1;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    /**
     * This is the longest message that truncateMessage keeps; see there for a worked length.
     */
    private static final int MAX_MESSAGE_LENGTH = 50000;

    static {
        // This runs after every getLogUser lookup above, because static field initializers that
        // precede this block in the source run first.
        AMLogController.init();
    }

    /**
     * To get Self-diag LogUser
     */
    public static LogUser getSelfDiagLogUser() {
        // This returns null if the "SELFDIAGNOSTICS" lookup at class load gave null.
        return selfDiag;
    }

    /**
     * Method to set log level
     */
    public static void setLogLevel(int level) {
        // Only the log users listed in this method change level; every other user keeps its own.
        // The set is not the same as in enableLogging and disableLogging, so a user added to one
        // list may need adding to the others.
        if (amLogUser != null) {
            amLogUser.setLevel(level);
        }
        if (amSync != null) {
            amSync.setLevel(level);
        }
        if (amUpgrade != null) {
            amUpgrade.setLevel(level);
        }
        if (selfDiag != null) {
            selfDiag.setLevel(level);
        }
        // The security filter log only follows DEBUG or INFO. A FATAL or WARNING request leaves
        // its current level unchanged.
        if (amSecFilter != null && (level == DEBUG || level == INFO)) {
            amSecFilter.setLevel(level);
        }
        if (amSecCSPError != null) {
            amSecCSPError.setLevel(level);
        }
        if (delMO != null) {
            delMO.setLevel(level);
        }
        if (oracleMonitorOut != null) {
            oracleMonitorOut.setLevel(level);
        }
        if (oracleMonitorError != null) {
            oracleMonitorError.setLevel(level);
        }
        if (urlDC != null) {
            urlDC.setLevel(level);
        }
        if (eumAgent != null) {
            eumAgent.setLevel(level);
        }
        if(rbm != null){
            rbm.setLevel(level);
        }

        if(ssl != null){
            ssl.setLevel(level);
        }
        if(rumAgent != null){
            rumAgent.setLevel(level);
        }
        if(rumOut != null){
            rumOut.setLevel(level);
        }
        if(apmClientCustomFieldsOut != null){
            apmClientCustomFieldsOut.setLevel(level);
        }
        if(qpmDetailsOut != null){
            qpmDetailsOut.setLevel(level);
        }
        if(addMO != null){
            addMO.setLevel(level);
        }
        if(prometheusDC != null){
            prometheusDC.setLevel(level);
        }
        if(apmiDebug != null){
        	apmiDebug.setLevel(level);
        }
        if(urlResponse != null){
        	urlResponse.setLevel(level);
        }
        if(enterpriseResync != null){
        	enterpriseResync.setLevel(level);
        }
        if(addSecondaryMO != null){
        	addSecondaryMO.setLevel(level);
        }
        if(serverAgent != null){
            serverAgent.setLevel(level);
        }
        if(bulkactionsOut != null){
            bulkactionsOut.setLevel(level);
        }
        if(amAlarmTemplate != null){
            amAlarmTemplate.setLevel(level);
        }
        if(erpDC != null) {
            erpDC.setLevel(level);
        }
        if(dbDC != null) {
            dbDC.setLevel(level);
        }
        if(forecastAlert != null) {
        	forecastAlert.setLevel(level);
        }
        if(genAI != null) {
        	genAI.setLevel(level);
        }
        if(cloudStdOut != null) {
        	cloudStdOut.setLevel(level);
        }
		if(confTablesCreation != null) {
			confTablesCreation.setLevel(level);
		}
    }

    public static int getLogLevel() {
        // DEBUG is reported when the main log user is null, whatever level the other users have.
        int logLevel = DEBUG;
        if (amLogUser != null) {
            logLevel = amLogUser.getLevel();
        }
        return logLevel;
    }

    /**
     * To get security filter logging level
     * @return the security filter log level, DEBUG if the log user is not available
     */
    public static int getSecFilterLogLevel() {
        // This reads only the security filter user, which setLogLevel changes only for DEBUG and
        // INFO.
        int logLevel = DEBUG;
        if (amSecFilter != null) {
            logLevel = amSecFilter.getLevel();
        }
        return logLevel;
    }

    /**
     * Method to enable logging
     */
    public static void enableLogging() {
        // Only the log users listed here are switched on. Users such as amSecFilter, urlDC, ssl or
        // rbm keep their status, even though setLogLevel covers them.
        if (amLogUser != null) {
            amLogUser.setStatus(true);
        }
        if (amSync != null) {
            amSync.setStatus(true);
        }
        if (amUpgrade != null) {
            amUpgrade.setStatus(true);
        }
        if (selfDiag != null) {
            selfDiag.setStatus(true);
        }
		if (delMO != null) {
			delMO.setStatus(true);
		}
        if(rumAgent!=null){
            rumAgent.setStatus(true);
        }
        if(rumOut!=null){
            rumOut.setStatus(true);
        }
        if(oracleMonitorOut!=null){
            oracleMonitorOut.setStatus(true);
        }
        if(oracleMonitorError!= null){
            oracleMonitorError.setStatus(true);
        }
        if(addMO != null){
            addMO.setStatus(true);
        }
        if(prometheusDC != null){
            prometheusDC.setStatus(true);
        }
        if(amSecCSPError != null){
            amSecCSPError.setStatus(true);
        }
        if(apmiDebug != null){
        	apmiDebug.setStatus(true);
        }
        if(enterpriseResync != null){
        	enterpriseResync.setStatus(true);
        }
        if(addSecondaryMO != null){
        	addSecondaryMO.setStatus(true);
        }
        if(amAlarmTemplate != null){
        	amAlarmTemplate.setStatus(true);
        }
        if(erpDC != null){
            erpDC.setStatus(true);
        }
        if(dbDC != null){
            dbDC.setStatus(true);
        }
        if(forecastAlert != null) {
        	forecastAlert.setStatus(true);
        }
        if(genAI != null) {
        	genAI.setStatus(true);
        }
        if(cloudStdOut != null) {
        	cloudStdOut.setStatus(true);
        }
		if(confTablesCreation != null) {
			confTablesCreation.setStatus(true);
		}
    }

    /**
     * Method to disable logging
     */
    public static void disableLogging() {
        // This switches off the same users that enableLogging switches on.
        if (amLogUser != null) {
            amLogUser.setStatus(false);
        }
        if (amSync != null) {
            amSync.setStatus(false);
        }
        if (amUpgrade != null) {
            amUpgrade.setStatus(false);
        }
        if (selfDiag != null) {
            selfDiag.setStatus(false);
        }
		if (delMO != null) {
			delMO.setStatus(false);
		}
        if(rumAgent!=null){
            rumAgent.setStatus(false);
        }
        if(rumOut!=null){
            rumOut.setStatus(false);
        }
        if(oracleMonitorOut!=null){
            oracleMonitorOut.setStatus(false);
        }
        if(oracleMonitorError!= null){
            oracleMonitorError.setStatus(false);
        }
        if(addMO != null){
            addMO.setStatus(false);
        }
        if(prometheusDC != null){
            prometheusDC.setStatus(false);
        }
        if(amSecCSPError != null){
            amSecCSPError.setStatus(false);
        }
        if(apmiDebug != null){
        	apmiDebug.setStatus(false);
        }
        if(enterpriseResync != null){
        	enterpriseResync.setStatus(false);
        }
        if(addSecondaryMO != null){
        	addSecondaryMO.setStatus(false);
        }
        if(amAlarmTemplate != null){
        	amAlarmTemplate.setStatus(false);
        }
        if(erpDC != null){
            erpDC.setStatus(false);
        }
        if(dbDC != null){
            dbDC.setStatus(false);
        }
        if(forecastAlert != null) {
        	forecastAlert.setStatus(false);
        }
        if(genAI != null) {
        	genAI.setStatus(false);
        }
        if(cloudStdOut != null) {
        	cloudStdOut.setStatus(false);
        }
		if(confTablesCreation != null) {
			confTablesCreation.setStatus(false);
		}
    }

    /**
     * For fatal messages
     *
     * @param message
     *            message to be logged
     */
    public static void fatal(Object message) {
        if (amLogUser != null) {
            try {
                // A String message is used directly; any other type fails the cast and is logged
                // through toString(). A null message passes the cast and is logged as "null".
                // The thread name is appended after " ===> ".
                amLogUser.log(truncateMessage((String) message) + " ===> " + Thread.currentThread().getName(),
                        FATAL);
            } catch (ClassCastException e) {
                amLogUser.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(),
                        FATAL);
            }
        } else {
            // Without a main log user, the message goes to standard output untruncated and without
            // the thread name.
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * To log exceptions with fatal attribute value in logs file
     *
     * @param message
     *            custom message specific to message
     * @param t
     *            exception that needs to be logged with specified level
     */
    public static void fatal(Object message, Throwable t) {
        if (amLogUser != null) {
            // When the main log user exists, only the throwable is written; message is used only
            // in the standard-output fallback. The same holds for warning, debug and info with a
            // Throwable.
            amLogUser.logException(t, FATAL);
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * For warning messages
     *
     * @param message
     *            message to be logged
     */
    public static void warning(Object message) {
        if (amLogUser != null) {
            try {
                // This uses the same String-or-toString handling as fatal(Object), at WARNING.
                amLogUser.log(truncateMessage((String) message) + " ===> " + Thread.currentThread().getName(),
                        WARNING);
            } catch (ClassCastException e) {
                amLogUser.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(),
                        WARNING);
            }
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * To log exceptions with warning attribute value in logs file
     *
     * @param message
     *            custom message specific to message
     * @param t
     *            exception that needs to be logged with specified level
     */
    public static void warning(Object message, Throwable t) {
        if (amLogUser != null) {
            amLogUser.logException(t, WARNING);
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * For debugging messages
     *
     * @param message
     *            message to be logged
     */
    public static void debug(Object message) {
        if (amLogUser != null) {
            try {
                // This uses the same String-or-toString handling as fatal(Object), at DEBUG.
                amLogUser.log(truncateMessage((String) message) + " ===> " + Thread.currentThread().getName(),
                        DEBUG);
            } catch (ClassCastException e) {
                amLogUser.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(),
                        DEBUG);
            }
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
     * To log exceptions with debug attribute value in logs file
     *
     * @param message
     *            custom message specific to message
     * @param t
     *            exception that needs to be logged with specified level
     */
    public static void debug(Object message, Throwable t) {
        if (amLogUser != null) {
            amLogUser.logException(t, DEBUG);
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
    }

    /**
	 * For Info messages
	 *
	 * @param message
	 *            message to be logged
	 */
	public static void info(Object message) {
		// This always truncates; call info(message, true) to keep messages longer than
		// MAX_MESSAGE_LENGTH.
		info(message, false);
	}
	/**
	 * For Info messages with full message need
	 *
	 * @param message
	 *            message to be logged
	 * @param fullMessageNeed
	 *            Value of full message need
	 */
	public static void info(Object message,boolean fullMessageNeed){
		if (amLogUser != null) {
            try {
                // Unlike the other levels, INFO entries carry no " ===> " thread-name suffix. With
                // fullMessageNeed set, the message is logged at any length.
                amLogUser.log(fullMessageNeed ? (String) message
                        : truncateMessage((String) message), INFO);
            } catch (ClassCastException e) {
                amLogUser.log(fullMessageNeed ? message.toString()
                        : truncateMessage(message.toString()), INFO);
            }
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
	}

    /**
     * To Log Delete MO event
     * @param message Message
     */
    public static void logDeleteMO(Object message){ if(message != "") {updateLog(delMO,message,DEBUG); } }

    /**
     * To Log Add MO event
     * @param message Message
     */
    public static void logMOAddition(Object message){ if(message != "") {updateLog(addMO,message,DEBUG); } }

    /**
     * To Log Add secondary MO event
     * @param message Message
     */
    public static void logSecondaryMOAddition(Object message){
    	// message != "" compares references, so only an interned empty string such as the literal
    	// "" is skipped; an empty string built at runtime is still logged. The same test guards
    	// logDeleteMO, logMOAddition, the Oracle monitor methods and logAPMIDebugMsg.
    	if(message != "") {
    		updateLog(addSecondaryMO,message,DEBUG);
    	}
    }

    /**
     * To Log Delete secondary MO event (in the delete MO log)
     * @param message Message
     */
    public static void logSecondaryMODeletion(Object message){ if(message != "") {updateLog(delMO,message,DEBUG); } }

    /**
     * To Log Oracle monitor debug message
     * @param message Message
     */
    public static void logOracleMonitorDebug(Object message){ if(message != "") {updateLog(oracleMonitorOut,message,DEBUG); } }

    /**
     * To Log Oracle monitor info message
     * @param message Message
     */
    public static void logOracleMonitorInfo(Object message){ if(message != "") {updateLog(oracleMonitorOut,message,INFO); } }

    /**
     * To Log Oracle monitor error message
     * @param message Message
     */
    public static void logOracleMonitorError(Object message){if(message != "") {updateLog(oracleMonitorError,message,DEBUG); } }

    /**
     * To Log Oracle monitor error message with exception
     * @param message Message
     * @param t exception
     */
    public static void logOracleMonitorError(Object message,Throwable t){if(message != "") {updateLog(oracleMonitorError,message,DEBUG); }  if(oracleMonitorError!=null) {updateLog(oracleMonitorError, message, t, DEBUG); } }

    /**
     * To Log server output messages
     * @param message Message
     */
    public static void serverOut(Object message){ updateLog(serverOut,message,INFO);}

    /**
     * Server error output is written at INFO, the same level as serverOut.
     */
    public static void serverErr(Object message){ updateLog(serverErr,message,INFO);}

    /**
     * To Log server agent debug message
     * @param message Message
     */
    public static void serverAgent(Object message){ updateLog(serverAgent,message,DEBUG);}

    /**
     * To Log server agent info message
     * @param message Message
     */
    public static void serverAgentInfo(Object message){ updateLog(serverAgent,message,INFO);}
    
    /**
     * To Log applog agent info message
     * @param message Message
     */
    public static void logApplogAgentInfo(Object message){ updateLog(applogAgent,message,INFO);}
    /**
     * To Log server agent data collection message
     * @param message Message
     */
    public static void serverAgentDC(Object message){ updateLog(serverAgentDC,message,DEBUG);}

    /**
     * To Log server agent error
     * @param message Message
     * @param t exception
     */
    public static void serverAgentErr(Object message, Throwable t){ updateLog(serverAgentErr,message,t,DEBUG);}

    
    /**
     * To Log external download debug message
     * @param message Message
     */
    public static void extDownloadDebug(Object message){ updateLog(extDownload,message,DEBUG);}
    
    /**
     * To Log external download info message
     * @param message Message
     */
    public static void extDownloadInfo(Object message){ updateLog(extDownload,message,INFO);}
    
    /**
     * To Log external download fatal message
     * @param message Message
     */
    public static void extDownloadFatal(Object message){ updateLog(extDownload,message,FATAL);}
    
    /**
     * To Log external download fatal message with exception
     * @param message Message
     * @param t Exception
     */
    public static void extDownloadFatal(Object message, Throwable t){ updateLog(extDownload,message,t,FATAL);}
    
    /**
     * To Log applog agent debug message
     * @param message Message
     */
    public static void logApplogAgent(Object message){ updateLog(applogAgent,message,DEBUG);}
    
    /**
     * To Log applog agent error
     * @param message Message
     * @param t exception
     */
    public static void logApplogAgentErr(Object message, Throwable t){ updateLog(applogAgentErr,message,t,DEBUG);}
    /**
	 * For Info level exceptions messages
	 *
	 * @param message
	 *            message to be logged
	 * @param t
	 *            exception that needs to be logged with Info level
	 */
	public static void info(Object message, Throwable t) {
		if (amLogUser != null) {
			amLogUser.logException(t, INFO);
        } else {
            System.out.println("StandAloneLogger : " + message);
        }
	}
	
	public static void logCustommonitors(Object message)
    {
    	updateLog(custommonitors, message, DEBUG);
    }
	
	 /**
	  * This writes to the CSVDISCOVERY log user, not AMDISCOVERY, which logDiscoveryInfo uses.
	  */
	 public static void logDiscovery(Object message) {
	        updateLog(amCsvDiscovery, message, DEBUG);
	    }
	 
	 public static void logDiscovery(Object message, Throwable t) {
	        updateLog(amCsvDiscovery, message, t, DEBUG);
	    }

    /**
     * log audit info
     * @param message
     */
    public static void audit(Object message) {
        updateLog(amAudit, message, DEBUG);
    }

    /**
     * log audit info of exceptions
     * @param message
     * @param t
     */
    public static void audit(Object message,Throwable t) {
        updateLog(amAudit, message, t,DEBUG);
    }

    /**
     * log audit info of Maintenance profile
     * @param message
     */
    public static void maintenanceAudit(Object message) {
    	updateLog(amMaintenanceAudit, message,DEBUG);
    }

    /**
     * log Security Filter Debug
     * @param message
     */
    public static void logFilterDebug(Object message) {
        updateLog(amSecFilter, message, DEBUG);
    }

    /**
     * log Security Filter Info
     * @param message
     */
    public static void logFilterINFO(Object message) {
        updateLog(amSecFilter, message, INFO);
    }

    /**
     * log Security CSP errors
     * @param message
     */
    public static void logCSPError(Object message) {
        updateLog(amSecCSPError, message, DEBUG);
    }

    /**
     * log Sync messages
     * @param message
     */
    public static void logSyncDebug(Object message) {
        updateLog(amSync, message, DEBUG);
    }

    /**
     * log Sync exceptions
     * @param message
     * @param t
     */
    public static void logSyncDebug(Object message, Throwable t) {
        updateLog(amSync, message, t, DEBUG);
    }
    
    /**
     * To log LogSync messages
     * @param message
     */
    public static void logSyncDebugExt(Object message) {
    	updateLog(amEESyncLogExt, message, DEBUG);
    }
    
    /**
     * To log LogSync messages with throwable
     * @param message
     * @param t
     */
    public static void logSyncDebugExt(Object message, Throwable t) {
    	updateLog(amEESyncLogExt, message, t, DEBUG);
    }

    /**
     * log Upgrade messages
     * @param message
     */
    public static void logUpgradeDebug(Object message) {
        updateLog(amUpgrade, message, DEBUG);
    }

    /**
     * log Upgrade exceptions
     * @param message
     * @param t
     */
    public static void logUpgradeDebug(Object message,Throwable t) {
        updateLog(amUpgrade, message, t,DEBUG);
    }

    /**
     * To log Application Discovery operations
     * @param message
     */
    public static void logDiscoveryInfo(Object message) {
        updateLog(amDiscovery, message,INFO);
    }


    /**
     * To log Application discovery exceptions
     * @param message
     * @param t
     */
    public static void logDiscoveryInfo(Object message, Throwable t) {
        updateLog(amDiscovery, message, t, INFO);
    }

    /**
     * To log NetStat infomessages
     * @param message
     */
    public static void logNetstatPsInfo(Object message) {
        updateLog(amNetstatOut, message, INFO);
    }

    /**
     * To log NetStat infomessages with Throwable
     * @param message
     * @param t
     */
    public static void logNetstatPsInfo(Object message, Throwable t) {
        updateLog(amNetstatOut, message, t, INFO);
    }

    /**
     * To log Alarm Template information messages
     * @param message
     */
    public static void logAlarmTemplateInfo(Object message) {
        // Despite the name, this writes at DEBUG; logAlarmTemplate is the INFO variant for the
        // same log user.
        updateLog(amAlarmTemplate, message, DEBUG);
    }

    /**
     * To log Template information messages with exceptions
     * @param message
     * @param t
     */
    public static void logAlarmTemplateInfo(Object message, Throwable t) {
        updateLog(amAlarmTemplate, message, t, DEBUG);
    }

    /**
     * To log Alarm Template information messages
     * @param message
     */
    public static void logAlarmTemplate(Object message) {
        updateLog(amAlarmTemplate, message, INFO);
    }

    /**
     * To log Alarm Template information messages with exceptions
     * @param message
     * @param t
     */
    public static void logAlarmTemplate(Object message, Throwable t) {
        updateLog(amAlarmTemplate, message, t, INFO);
    }

    /**
     * To log process template information messages
     * @param message
     */
    public static void logProcessTemplateInfo(Object message) {
        updateLog(amProcessTemplate, message, INFO);
    }

    /**
     * To log process  template information message with exceptions
     * @param message
     * @param t
     */
    public static void logProcessTemplateInfo(Object message, Throwable t) {
        updateLog(amProcessTemplate, message, t, INFO);
    }
    
    /**
     * To log batchSQL information
     * @param message
     */
    public static void logbatchSQLInfo(Object message) {
        updateLog(batchSQL, message, INFO);
    }
    
    /**
     * To log batchSQL information with exceptions
     * @param message
     * @param t
     */
    public static void logbatchSQLInfo(Object message, Throwable t) {
        updateLog(batchSQL, message, t, INFO);
    }

    /**
     * To log performance
     * @param message
     */
    public static void logPerformanceInfo(Object message) {
        updateLog(amPerformance, message, INFO);
    }

    /**
     * To Log info messages
     * @param message
     */
    public static void logSyncInfo(Object message) {
        updateLog(amSync, message, INFO);
    }

    /**
     * To Log info messages with exception
     *
     * @param message
     * @param t
     */
    public static void logSyncInfo(Object message,Throwable t) {
        updateLog(amSync, message, t,INFO);
    }

    /**
     * To log sync exceptions
     * @param message
     * @param t
     */
    public static void logSyncErr(Object message, Throwable t) {
        updateLog(amSyncErr, message, t, DEBUG);
    }

    /**
     * Log IT360Client usage count
     * @param message
     */
    public static void logLicUsage(Object message) {
        updateLog(it360LicUsage, message, DEBUG);
    }

    /**
     * Log IT360Client usage count of exceptions
     * @param message
     * @param t
     */
    public static void logLicUsage(Object message,Throwable t) {
        updateLog(it360LicUsage, message, t,DEBUG);
    }

    /**
     * To log cleanup related messages
     * @param message
     */
    public static void logCleanupInfo(Object message) {
        updateLog(amCleanUp, message, INFO);
    }

    /**
     * To log cleanup exceptions
     * @param message
     * @param t
     */
    public static void logCleanupInfo(Object message,Throwable t) {
        updateLog(amCleanUp, message, t, INFO);
    }

    /**
     * To log action related infos
     * @param message
     */
    public static void logActionInfo(Object message) {
        updateLog(amActions, message, INFO);
    }

    /**
     * To log action infos of exceptions
     * @param message
     * @param t
     */
    public static void logActionInfo(Object message,Throwable t) {
        updateLog(amActions, message, t, INFO);
    }
    
    /**
     * To log upgrade related infos
     * @param message
     */
    public static void logUpgradeInfo(Object message) {
    	updateLog(amUpgrade, message, INFO);
    }
    
    /**
     * To log upgrade infos of exceptions
     * @param message
     * @param t
     */
    public static void logUpgradeInfo(Object message,Throwable t) {
    	updateLog(amUpgrade, message, t, INFO);
    }
    
    /**
     * To log Upgrade exceptions
     * @param message
     * @param t
     */
    public static void logUpgradeErr(Object message, Throwable t) {
    	updateLog(amUpgradeErr, message, t, DEBUG);
    }
    
    
    /**
     * To add System Log to alarmsOne file
     * @param message
     */
    public static void writeToAlarmsOne(Object message) {
        updateLog(alarmsOne, message,DEBUG);
    }

    /**
     * To log diagnostic related messages
     * @param message
     */
    public static void logDiagnosticInfo(Object message){
        updateLog(amDiagnose, message, INFO);
    }

    /**
     * To log diagnostic messages with exceptions
     * @param message
     * @param t
     */
    public static void logDiagnosticInfo(Object message,Throwable t){
        updateLog(amDiagnose, message, t, INFO);
    }


    /**
     * To log SlowPage related messages
     * @param message
     */
    public static void logSlowPageInfo(Object message){
        updateLog(amSlowPage, message, INFO);
    }

    /**
     * To log SlowPage messages with exceptions
     * @param message
     * @param t
     */
    public static void logSlowPageInfo(Object message,Throwable t){
        updateLog(amSlowPage, message, t, INFO);
    }

    /**
     * To log junit messages
     * @param message
     */
    public static void logJunit(Object message){
        updateLog(amJunit, message, INFO);
    }

    /**
     * To log client widget related messages
     * @param message
     */
    public static void logClientWidgetInfo(Object message){
        updateLog(apmClientWidget, message, INFO);
    }

    /**
     * To log client custom fields error related messages
     * @param message
     */
    public static void logClientCustomFieldsErr(Object message){
        updateLog(apmClientCustomFieldsErr, message, DEBUG);
    }

    /**
     * To log client custom fields info related messages
     * @param message
     */
    public static void logClientCustomFieldsInfo(Object message){
        updateLog(apmClientCustomFieldsOut, message, INFO);
    }

    /**
     * To log QPM Details info related messages
     * @param message
     */
    public static void logQuickFixInfo(Object message){
        // This is written at DEBUG, although the method name says info.
        updateLog(qpmDetailsOut, message, DEBUG);
    }

    /**
     * To log QPM Details error related messages
     * @param message
     */
    public static void logQuickFixErr(Object message){
        updateLog(qpmDetailsErr, message, DEBUG);
    }

    /**
     * To log client widget error related messages
     * @param message
     */
    public static void logClientWidgetErr(Object message){
        updateLog(apmClientWidgetErr, message, DEBUG);
    }

    /**
     * To log bulk action debug messages
     * @param message
     */
    public static void logBulkActionDebug(Object message){
        updateLog(bulkactionsOut, message, DEBUG);
    }

    /**
     * To log bulk action info messages
     * @param message
     */
    public static void logBulkActionInfo(Object message){
        updateLog(bulkactionsOut, message, INFO);
    }
    /**
     * To log tracker related messages
     * @param message
     */
    public static void logTrackerInfo(Object message) {
    	updateLog(amTracker,message,INFO);
    }
    
    /**
     * To log AddOn Integration related messages
     * @param message
     */
    public static void logAddOnIntegration(Object message) {
    	updateLog(addOnIntegrations, message, INFO);
    }

    /**
     * To log CI sync related messages
     * @param message
     */
    public static void logCiSync(Object message) {
    	updateLog(ciSync,message,INFO);
    }
    
    /**
     * To log License registration related messages
     * @param message
     */
    public static void logLicenseRegisterInfo(Object message) {
    	updateLog(amLicenseRegister, message, INFO);
    }
    
    /**
     * To log License registration related Error messages
     * @param message
     */
    public static void logLicenseRegisterErr(Object message) {
    	// License registration error messages are written at INFO.
    	updateLog(amLicenseRegisterErr, message, INFO);
    }
    
    /**
     * To log License registration related Error messages
     * @param message
     * @param t
     */
    public static void logLicenseRegisterErr(Object message, Throwable t) {
    	updateLog(amLicenseRegisterErr, message, t, INFO);
    }
    
    /**
     * To log Rest API related messages
     * @param message
     */
    public static void logRestApi(Object message) {
    	updateLog(restApi,message,INFO);
    }
    /**
     * To Log in Rum Agent Debug data
     * @param message
     */
    public static void rumAgentDebug(Object message){
        updateLog(rumAgent,message,DEBUG);
    }

    /**
     * To Log in Rum Agent Info data
     * @param message
     */
    public static void rumAgentInfo(Object message){
        updateLog(rumAgent,message,INFO);
    }


    /**
     * To Log in Rum Debug data
     * @param message
     */
    public static void rumDebug(Object message){
        updateLog(rumOut,message,DEBUG);
    }

    /**
     * To Log in Rum Info data
     * @param message
     */
    public static void rumInfo(Object message){
        updateLog(rumOut,message,INFO);
    }
    
    public static void logURLDebug(Object message){
    	updateLog(urlDC,message,DEBUG);
    }
    
    public static void logURLInfo(Object message){
    	updateLog(urlDC,message,INFO);
    }
    
    public static void logSSLDebug(Object message){
        updateLog(ssl,message,DEBUG);
    }

    public static void logSSLInfo(Object message){
        updateLog(ssl,message,INFO);
    }
    
    public static void logEUMDebug(Object message) {
    	updateLog(eumAgent, message, DEBUG);
    }
    
    public static void logEUMInfo(Object message) {
    	updateLog(eumAgent, message,INFO);
    }
    
    public static void logRBMDebug(Object message){
        updateLog(rbm,message,DEBUG);
    }
    public static void logRBMInfo(Object message){
        updateLog(rbm,message,INFO);
    }

    public static void logContainerDC(Object message){
        updateLog(containerDC,message,INFO);
    }
    public static void logResyncInfo(Object message){
    	updateLog(enterpriseResync,message,INFO);
    }
    public static void logResyncDebug(Object message){
    	updateLog(enterpriseResync,message,DEBUG);
    }
    
    
    public static void logPrometheusDC(Object message){
        updateLog(prometheusDC,message,DEBUG);
    }
    
    public static void logPrometheusInfoDC(Object message){
        updateLog(prometheusDC,message,INFO);
    }

    public static void logForecastAlert(Object message) {
    	updateLog(forecastAlert,message,DEBUG);
    }
    
    public static void logForecastAlertInfo(Object message) {
    	updateLog(forecastAlert,message,INFO);
    }
    
    public static void logGenAI(Object message) {
    	updateLog(genAI,message,DEBUG);
    }
    
    public static void logGenAIInfo(Object message) {
    	updateLog(genAI,message,INFO);
    }

    public static void logMCPDebug(Object message) {
    	updateLog(mcp,message,DEBUG);
    }

    public static void logMCPInfo(Object message) {
    	updateLog(mcp,message,INFO);
    }
    
    public static void writeToSMSGateway(Object message) {
        updateLog(smsGateway, message,INFO);
    }

    public static void writeToEmailFailure(Object message) {
        updateLog(emailFailure, message,INFO);
    }

    public static void logApmPlugin(Object message) {
        updateLog(apmPlugin, message,INFO);
    }
    
    public static void logApmPlugin(Object message,int type) {
        // type goes straight through as the level, so it should be one of FATAL, WARNING, DEBUG or
        // INFO.
        updateLog(apmPlugin, message,type);
    }
    
    public static void logERPDC(Object message){
        updateLog(erpDC,message,DEBUG);
    }
    
    public static void logERPInfoDC(Object message){
        updateLog(erpDC,message,INFO);
    }
    
    public static void logdbDC(Object message){
        updateLog(dbDC,message,DEBUG);
    }
    
    public static void logdbInfoDC(Object message){
        updateLog(dbDC,message,INFO);
    }
    
    /**
     * To Log APMI Debug Messages 
     * @param message
     */
    public static void logAPMIDebugMsg(Object message) {if(message != ""){updateLog(apmiDebug,message,DEBUG);}}
    
    /**
     * To Log Messages in MO Cache persistence 
     * @param message
     */
    public static void logMOCacheDebug(Object message) {updateLog(moCacheOut,message,DEBUG);}
    
    /**
     * To Log Messages in MO Cache persistence  with exception
     * @param message
     * @param t
     */
    public static void logMOCacheDebug(Object message,Throwable t) {updateLog(moCacheOut,message,t,DEBUG);}
    
    /**
     * To Log Messages in MO Cache persistence 
     * @param message
     */
    public static void logMOCacheInfo(Object message) {updateLog(moCacheOut,message,INFO);}
    
    /**
	 * To Log Messages related to the Conf tables creation
	 * @param message
	 */
	public static void logConfTablesCreation(Object message) {updateLog(confTablesCreation,message,DEBUG);}

	/**
	 * To Log Messages related to the Conf tables creation with exception
	 * @param message
	 * @param t
	 */
	public static void logConfTablesCreation(Object message,Throwable t) {updateLog(confTablesCreation,message,t,DEBUG);}

    /**
     * To log with Exceptions
     * @param logUserKey
     * @param message
     * @param t
     * @param level
     */
    public static void updateLog(LogUser logUserKey, Object message, Throwable t, int level){
        // When the log user exists, message is dropped and only the throwable is written.
        if (logUserKey != null) {
            logUserKey.logException(t, level);
        }else{
            // Without this log user, the throwable goes to the main log at DEBUG, whatever level
            // was asked for.
            debug(message, t);
        }
    }
    public static void updateLog(LogUser logUserKey, Object message, int level) {
        if (logUserKey != null) {
            try {
                // Each entry gets the current thread's name after " ===> ".
                logUserKey.log(truncateMessage((String) message)+ " ===> " + Thread.currentThread()
                        .getName(), level);
            } catch (ClassCastException ex) {
                logUserKey.log(truncateMessage(message.toString())+ " ===> " + Thread.currentThread()
                        .getName(), level);
            } catch (Exception e) {
            	// Any other failure is printed here and not passed to the caller.
            	e.printStackTrace();
			}
        }else{
            // Without this log user, the message goes to the main log at DEBUG regardless of the
            // level requested. If the main user is also null, standard output shows the
            // "StandAloneLogger : " prefix twice.
            debug("StandAloneLogger : " + message);
        }
    }

    public static void logDowntimeScheduler(Object message){updateLog(apmDowntime, message, DEBUG);}
    
    public static void logLama(Object message){updateLog(apmLamaInte, message, DEBUG);}
    
    public static void logURLResponseDebug(Object message) {updateLog(urlResponse, message, DEBUG);}

	/**
	 * Truncates the message if the length exceeds the MAX_MESSAGE_LENGTH
	 * @param message
	 * @return the message, truncated and suffixed with "..." when too long
	 */
	private static String truncateMessage(String message) {
		// Example: a 60000-character message becomes its first 50000 characters plus "...", 50003
		// in all. A message of exactly 50000 characters is returned unchanged, and so is null.
		return message != null && message.length() > MAX_MESSAGE_LENGTH ? ((String) message).substring(0, MAX_MESSAGE_LENGTH) + "..." : message;
	}


    public static void main(String[] args) {
        System.out.println(" Amloguse1");
    }
    /**
     * Appends an entry to the given log file in the bulk discovery folder
     *
     * @param logfile Name of the log file to which entry has to be added.
     * @param logentry Content to be logged.
     */
    public static void writetolog(String logfile, String logentry) {
        try {
            // This first pass only makes sure the file exists. A failure to create it is printed,
            // and the write below is still attempted.
            File log_loc = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
            if (!log_loc.exists()) {
                log_loc.createNewFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FileWriter fw = null;

        try {
            // The file is resolved again. If it still does not exist, the entry is dropped and
            // only a note naming the file goes to the debug log.
            File log_loc = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
            if (log_loc.exists()) {
                // true opens the file in append mode, so earlier entries are kept.
                fw = new FileWriter(log_loc, true);
                // Each entry is framed by newlines, so consecutive entries are separated by a
                // blank line. The timestamp uses Date.toString().
                fw.write("\n" + new Date() + " : " + logentry + "\n");
            } else {
                debug("Error in writting to log file" + logfile);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
        	try {
				if (fw != null) {
					// The writer is closed in finally so the file handle is released even when the
					// write fails. A failure while closing is only printed.
					fw.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }
    
    public static void logCloudMonitorDebug(Object message){
    	updateLog(cloudStdOut,message,DEBUG);
    }
    
    public static void logCloudMonitorDebug(Object message,Throwable t){
    	// With no cloudStdOut log user, the call is skipped entirely, with no fallback to the main
    	// log.
    	if (cloudStdOut != null) {
    		updateLog(cloudStdOut,message,t,DEBUG);
    	}
    }
    
    public static void logCloudMonitorInfo(Object message){
    	// Unlike the reference checks elsewhere, this skips null and any empty text by content.
    	// Nothing is written when cloudStdOut is null.
    	if (message != null && !message.toString().isEmpty() && cloudStdOut != null) {
        	updateLog(cloudStdOut,message,INFO);
        }
    }
    
    public static void logCloudMonitorInfo(Object message, boolean fullMessageNeed) {
		if (message != null && !message.toString().isEmpty() && cloudStdOut != null) {
            try {
                // There is no thread-name suffix here, matching info(Object, boolean). message is
                // known to be non-null at this point, so truncateMessage cannot throw on it.
                cloudStdOut.log(fullMessageNeed ? (String) message
                        : truncateMessage((String) message), INFO);
            } catch (ClassCastException e) {
                cloudStdOut.log(fullMessageNeed ? message.toString()
                        : truncateMessage(message.toString()), INFO);
            }
		}
	}
}
