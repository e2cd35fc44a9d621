/*
 * Gives the application one static entry point for logging. Each field holds a named LogUser
 * fetched from LogMgr when the class loads, and the public methods send a message to one of them
 * at a fixed level. Most of these methods pass through updateLog, which shortens the text with
 * truncateMessage and appends the calling thread's name. The fatal, warning, debug and info
 * methods do the same against the main ME_AM logger directly. When a LogUser is null, the text
 * falls back to the main logger or to System.out. setLogLevel, enableLogging and disableLogging
 * change only a fixed subset of the loggers, and writetolog appends dated lines to a file in the
 * bulk discovery folder.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * All members are static, so the class is used without an instance, and each LogUser field is
 * shared by every caller in the process.
 */
public class AMLog 
{

    /**
     * This is the main logger. fatal, warning, debug and info write here, getLogLevel reads its
     * level, and updateLog falls back to it through debug when its own LogUser is null.
     */
    private static LogUser amLogUser = LogMgr.getLogUser("ME_AM");
    
    /**
     * Use this when you want to log audit details only
     */
    private static LogUser amAudit = LogMgr.getLogUser("AUDIT");
    
    /**
     * Use this for synchronization logs
     */
    private static LogUser amSync = LogMgr.getLogUser("SYNC");
    /**
     * Only logSyncErr writes here. It always passes a Throwable and uses DEBUG, so only the
     * exception reaches this channel, not the message text.
     */
    private static LogUser amSyncErr = LogMgr.getLogUser("SYNCERR");
    
    /**
     * Use this for AM Upgrade
     */
    private static LogUser amUpgrade = LogMgr.getLogUser("UPGRADE");
    
    /**
     * No logging method in this class writes to this logger. Callers get it through
     * getSelfDiagLogUser, and it is included in the level and status changes.
     */
    private static LogUser selfDiag = LogMgr.getLogUser("SELFDIAGNOSTICS");
    
    /**
     * Only logUpgradeErr writes here, with a Throwable and at DEBUG. setLogLevel and enableLogging
     * leave this logger unchanged.
     */
    private static LogUser amUpgradeErr = LogMgr.getLogUser("UPGRADEERR");
    
    /**
     * can be used to track the usuage for IT360 product
     */
    private static LogUser it360LicUsage = LogMgr.getLogUser("IT360USAGE");
    
    /**
     * For data clean up operation.
     */
    private static LogUser amCleanUp = LogMgr.getLogUser("CLEANUP");
    
    /**
     * For csv discovery operations.
     */
    private static LogUser amCsvDiscovery = LogMgr.getLogUser("CSVDISCOVERY");
    
    /**
     * For action operations.
     */
    private static LogUser amActions = LogMgr.getLogUser("ACTIONS");
    
    /**
     * To debug Discovery Operations.
     */	
    private static LogUser amDiscovery = LogMgr.getLogUser("AMDISCOVERY");
    
    /**
     * To debug the netstat output.
     */	
    private static LogUser amNetstatOut = LogMgr.getLogUser("NETSTATOUT");
    
    /**
     * To debug Alarm Template Associations.
     */	
    private static LogUser amAlarmTemplate = LogMgr.getLogUser("ALARMTEMPLATE");
    
    /**
     * To debug User Sanitizing filters.
     */	
    private static LogUser amSecFilter = LogMgr.getLogUser("SECFILTER");
    
    /**
     * To log the user details who does maintenance.
     */
    private static LogUser amMaintenanceAudit = LogMgr.getLogUser("MAINTENANCE_AUDITUSER");
    
    /**
     * Log user for AlarmsOne.
     */
    
    private static LogUser alarmsOne = LogMgr.getLogUser("ALARMSONE");
    
    /**
     * Written only by logCustommonitors, at DEBUG.
     */
    private static LogUser custommonitors = LogMgr.getLogUser("CUSTOMMONITORS");
    
    /**
     * To debug Diagnose Operations.
     */	
    private static LogUser amDiagnose = LogMgr.getLogUser("DIAGNOSTIC");
    
    /**
     * Written by the two logSlowPageInfo overloads, at INFO.
     */
    private static LogUser amSlowPage = LogMgr.getLogUser("SLOWPAGE");
    
    /**
     * To debug Process Template Associations.
     */	
    private static LogUser amProcessTemplate = LogMgr.getLogUser("PROCESSTEMPLATE");
    
    /**
     * The name passed to LogMgr here is lower-case, unlike the other keys, and is used as it
     * stands.
     */
    private static LogUser batchSQL = LogMgr.getLogUser("batchSQL");
    /**
    * To debug Performance Related Issues.
    */  
    private static LogUser amPerformance = LogMgr.getLogUser("PERFORMANCE");

    /**
     * This block of loggers, down to EESYNCLOGEXT, is not touched by setLogLevel, enableLogging or
     * disableLogging. Their levels and status come only from LogMgr and AMLogController.
     */
    private static LogUser amJunit = LogMgr.getLogUser("JUNIT");
    private static LogUser apmClientWidget = LogMgr.getLogUser("APMCLIENTWIDGET");
    private static LogUser apmClientWidgetErr = LogMgr.getLogUser("APMCLIENTWIDGETERR");
    private static LogUser apmClientCustomFieldsOut = LogMgr.getLogUser("APMCLIENTCUSTOMFIELDSOUT");
    private static LogUser apmClientCustomFieldsErr = LogMgr.getLogUser("APMCLIENTCUSTOMFIELDSERR");

    private static LogUser amTracker = LogMgr.getLogUser("TRACKER");
    private static LogUser ciSync = LogMgr.getLogUser("CISYNC");
    private static LogUser amLicenseRegister = LogMgr.getLogUser("APMLICENSE");
    private static LogUser amLicenseRegisterErr = LogMgr.getLogUser("APMLICENSEERR");
    private static LogUser amEESyncLogExt = LogMgr.getLogUser("EESYNCLOGEXT");
    
    /**
     * restApi, addOnIntegrations and containerDC each have a single INFO entry point. delMO also
     * takes part in the level and status changes.
     */
    private static LogUser restApi = LogMgr.getLogUser("RESTAPI");
    private static LogUser addOnIntegrations = LogMgr.getLogUser("INTEGRATIONS");
    private static LogUser delMO = LogMgr.getLogUser("DELMO");
    
    /**
     * logApmPlugin writes here at INFO, or at any level the caller passes.
     */
    private static LogUser apmPlugin = LogMgr.getLogUser("APMPLUGINSYNC");
    
    private static LogUser urlDC = LogMgr.getLogUser("URLDC");
    
    private static LogUser eumAgent = LogMgr.getLogUser("EUMAGENT");

    /**
     * Written only by logDowntimeScheduler, at DEBUG.
     */
    private static LogUser apmDowntime = LogMgr.getLogUser("DOWNTIME");
    
    private static LogUser apmLamaInte = LogMgr.getLogUser("APMLAMA");
    
    private static LogUser rbm = LogMgr.getLogUser("RBM");
    
    /**
     * The rumAgent and rumOut loggers each have a debug and an info method, and both take part in
     * the level and status changes.
     */
    private static LogUser rumAgent = LogMgr.getLogUser("RUMAGENT");
    
    private static LogUser rumOut = LogMgr.getLogUser("RUMOUT");
    /**
     * To debug Oracle monitor operations.
     */
    private static LogUser oracleMonitorOut = LogMgr.getLogUser("ORACLEMONITOROUT");
    /**
     * To debug Oracle monitor error operations.
     */
    private static LogUser oracleMonitorError = LogMgr.getLogUser("ORACLEMONITORERROR");
    /**
     * serverOut and serverErr both log at INFO. Neither is covered by the level or status methods.
     */
    private static LogUser serverOut = LogMgr.getLogUser("ServerOut");
    private static LogUser serverErr = LogMgr.getLogUser("ServerErr");
    
    private static LogUser containerDC = LogMgr.getLogUser("CONTAINER");
    
    /**
     * This logger is the one used by logMOAddition, and it is the last logger in each of the level
     * and status methods.
     */
    private static LogUser addMO = LogMgr.getLogUser("ADDMO");


    static{
        // Static initializers run in textual order, so every LogUser field above is already
        // assigned by the time AMLogController.init runs.
        AMLogController.init();
    }
    
    /**
     * Returns the shared logger itself, not a copy, so level or status changes made through it
     * affect every user. It is null when the field is null.
     */
    public static LogUser getSelfDiagLogUser(){
        return selfDiag;
    }

    /**
     * Applies one level to a fixed subset of the loggers, and skips any that are null. For
     * example, setLogLevel(WARNING) changes the main, sync, upgrade, DEBUG-style and RUM loggers,
     * but leaves amSecFilter at its previous level.
     */
    public static void setLogLevel(int level)
    {
        if (amLogUser != null){
          amLogUser.setLevel(level);
        }

        if (amSync != null){
          amSync.setLevel(level);
        }

        if (amUpgrade != null){
          amUpgrade.setLevel(level);
        }
        
        if(selfDiag != null){
            selfDiag.setLevel(level);
        }
        
        // The security filter logger only takes DEBUG (3) or INFO (4). FATAL and WARNING never
        // reach it through this method.
        if(amSecFilter != null && (level==DEBUG || level==INFO)){
            amSecFilter.setLevel(level);
        }
        
        if(delMO != null){
            delMO.setLevel(level);
        }
        if(oracleMonitorOut != null){
            oracleMonitorOut.setLevel(level);
        }
        if(oracleMonitorError != null){
            oracleMonitorError.setLevel(level);
        }
        if(urlDC != null){
            urlDC.setLevel(level);
        }
        
        if(eumAgent != null){
            eumAgent.setLevel(level);
        }
        
        if(rbm != null){
             rbm.setLevel(level);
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
        if(addMO != null){
            addMO.setLevel(level);
        }
    }
    
    /**
     * Reports the main logger's level as the level of the whole class. If that logger is null it
     * returns DEBUG (3), even though setLogLevel may have set a different level on the other
     * loggers.
     */
    public static int getLogLevel(){
        if (amLogUser != null){
          return amLogUser.getLevel();
        }
        return DEBUG;
    }

    /**
     * Returns DEBUG (3) when the filter logger is null. Otherwise it returns that logger's own
     * level, which setLogLevel updates only for DEBUG or INFO.
     */
    public static int getSecFilterLogLevel(){
        if (amSecFilter != null){
          return amSecFilter.getLevel();
        }
        return DEBUG;
    }
    
    /**
     * Turns status on for the same kind of subset that setLogLevel uses, but the lists differ.
     * This method skips amSecFilter, urlDC, eumAgent, rbm and apmClientCustomFieldsOut, so those
     * loggers keep whatever status they had.
     */
    public static void enableLogging()
    {
        if (amLogUser != null){
          amLogUser.setStatus(true);
        }

        if (amSync != null){
          amSync.setStatus(true);
        }

        if (amUpgrade != null){
          amUpgrade.setStatus(true);
        }
        
        if(selfDiag != null){
            selfDiag.setStatus(true);
        }
        if(delMO != null){
            delMO.setStatus(true);
        }
        if (rumAgent != null){
        	rumAgent.setStatus(true);
        }
        if (rumOut != null){
        	rumOut.setStatus(true);
        }
        if(oracleMonitorOut != null){
            oracleMonitorOut.setStatus(true);
        }
        if(oracleMonitorError != null){
            oracleMonitorError.setStatus(true);
        }
        if(addMO != null){
            addMO.setStatus(true);
        }

    }

    /**
     * This method is the exact mirror of enableLogging: it touches the same loggers and sets their
     * status to false.
     */
    public static void disableLogging()
    {
        if (amLogUser != null){
          amLogUser.setStatus(false);
        }

        if (amSync != null){
          amSync.setStatus(false);
        }

        if (amUpgrade != null){
          amUpgrade.setStatus(false);
        }
        
        if(selfDiag != null){
            selfDiag.setStatus(false);
        }
        if(delMO != null){
            delMO.setStatus(false);
        }
        
        if (rumAgent != null){
        	rumAgent.setStatus(false);
        }
        if (rumOut != null){
        	rumOut.setStatus(false);
        }
        if(oracleMonitorOut != null){
            oracleMonitorOut.setStatus(false);
        }
        if(oracleMonitorError != null){
            oracleMonitorError.setStatus(false);
        }
        
        if(addMO != null){
            addMO.setStatus(false);
        }

    }


    /**
     * These constants are passed to LogUser.log and logException as the level argument.
     * setLogLevel compares against DEBUG and INFO by value.
     */
    public static final int WARNING = 2;

    public static final int FATAL = 1;

    public static final int DEBUG = 3;
    
    public static final int INFO = 4;

    /**
     * This is the character limit truncateMessage applies before any message goes to a LogUser
     * through fatal, warning, debug, the non-full info path or updateLog.
     */
    private static final int MAX_MESSAGE_LENGTH = 50000;

    /**
     * The cast succeeds for a String and for null. Any other type throws ClassCastException and is
     * logged through toString(). A null message is logged as "null".
     */
    public static void fatal(Object message) {
        if(amLogUser != null)
        {
            try{
                amLogUser.log(truncateMessage((String) message) + " ===> "
                        + Thread.currentThread().getName(), FATAL);
            }catch(ClassCastException e){
                amLogUser.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(), FATAL);
            }
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 

    /**
     * When the main logger exists, only the Throwable is passed to logException at FATAL. The
     * message text is printed only on the console path.
     */
    public static void fatal(Object message, Throwable t) { 
        if(amLogUser != null)
        {
            amLogUser.logException(t, FATAL);
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 

    /**
     * Works the same way as fatal(Object) but at WARNING: the text is truncated, the thread name
     * is appended, and it falls back to the console when the main logger is null.
     */
    public static void warning(Object message) {
        if(amLogUser != null)
        {
            try{
                amLogUser.log(truncateMessage((String) message) + " ===> " + Thread.currentThread().getName(), WARNING);
            }catch(ClassCastException e){
                amLogUser.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(), WARNING);
            }
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 

    /**
     * This overload passes only t to logException at WARNING. The message is used only in the
     * console fallback.
     */
    public static void warning( Object message, Throwable t ) { 
        if(amLogUser != null)
        {
            amLogUser.logException(t, WARNING);
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 

    /**
     * This method is also the fallback for updateLog when a channel's LogUser is null. The text it
     * receives there already starts with "StandAloneLogger : ".
     */
    public static void debug(Object message) {
        if( amLogUser != null )
        {
            try{
                amLogUser.log(truncateMessage((String) message) + " ===> " + Thread.currentThread().getName(),
                        DEBUG);
            }catch(ClassCastException e){
                amLogUser.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(), DEBUG); 
            }
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 

    /**
     * updateLog with a Throwable calls this method when its LogUser is null. Here too, only t is
     * logged when the main logger exists.
     */
    public static void debug( Object message, Throwable t ) { 
        if(amLogUser != null)
        {
            amLogUser.logException(t, DEBUG);
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 
    
    /**
     * Truncates the text to MAX_MESSAGE_LENGTH by delegating with fullMessageNeed set to false.
     */
    public static void info(Object message) {
        info(message, false);
    }
    
    /**
     * Unlike fatal, warning and debug, this method does not append " ===> " and the thread name.
     * When fullMessageNeed is true, the text is logged at any length with no truncation.
     */
    public static void info( Object message, boolean fullMessageNeed ) { 
        if(amLogUser != null)
        {
            try{
                // A non-String message fails the cast and goes through the handler below. A null
                // message passes the cast, and truncateMessage returns it unchanged.
                amLogUser.log(fullMessageNeed ? (String)message : truncateMessage((String)message), INFO);
            }catch(ClassCastException e){
        		amLogUser.log(fullMessageNeed ? message.toString() : truncateMessage(message.toString()), INFO); 
            }
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    } 
    
    public static void logDeleteMO(Object message)
    {
    	if(message != ""){
    		updateLog(delMO,message,DEBUG);
    	}
    }
    
    public static void logMOAddition(Object message)
    {
    	if(message != "") {
    		updateLog(addMO,message,DEBUG);
    	}
    }
    
    public static void logOracleMonitorDebug(Object message)
    {
    	if(message != ""){
    		updateLog(oracleMonitorOut,message,DEBUG);    		
    	}
    }
    
    public static void logOracleMonitorInfo(Object message)
    {
    	if(message != ""){
    		updateLog(oracleMonitorOut,message,INFO);
    	}
    }
    
    /**
     * Logs failure cases of the oracle monitor.
     */
    public static void logOracleMonitorError(Object message)
    {
    	// This method logs at DEBUG on the error channel, just as the Throwable overload does.
    	if(message != ""){
    		updateLog(oracleMonitorError,message,DEBUG);
    	}
    }
    
    /**
     * Writes the message text first and then the exception, both at DEBUG on oracleMonitorError.
     * When that logger is null, both calls fall back to the main logger through updateLog.
     */
    public static void logOracleMonitorError(Object message, Throwable t)
    {
    	if(message != ""){
    		updateLog(oracleMonitorError,message,DEBUG);    		
    	}    	
    	// Inside updateLog a null logger would send t to debug(message, t). This guard skips that
    	// second fallback, so the exception is not sent to the main logger.
    	if(oracleMonitorError != null){
    		updateLog(oracleMonitorError,message,t,DEBUG);    		
   	    }
    }
    
    public static void serverOut(Object message)
    {
    	// This method has no message filter and no Throwable overload. A null serverOut logger
    	// sends the text to debug with the StandAloneLogger prefix.
    	updateLog(serverOut,message,INFO);
    }
    
    public static void serverErr(Object message)
    {
    	updateLog(serverErr,message,INFO);
    }

    /**
     * Mirrors fatal(Object, Throwable) at INFO: with the main logger present, only t is logged.
     */
    public static void info( Object message, Throwable t ) { 
        if(amLogUser != null)
        {
            amLogUser.logException(t, INFO);
        }
        else
        {
            System.out.println("StandAloneLogger : " + (message));
        }

    }
    
    public static void logCustommonitors(Object message)
    {
    	updateLog(custommonitors,message,DEBUG );
    }

    /**
     * Despite the name, this method writes to the CSV discovery logger. logDiscoveryInfo writes to
     * the separate AMDISCOVERY logger.
     */
    public static void logDiscovery(Object message)
    {
    	updateLog(amCsvDiscovery, message,DEBUG);
    }

    public static void logDiscovery(Object message, Throwable t)
    {
    	updateLog(amCsvDiscovery,message,t,DEBUG);	
    }

    /**
     * Audit entries use DEBUG as the level passed to the AUDIT logger.
     */
    public static void audit( Object message ) { 
    	updateLog(amAudit,message, DEBUG);
    }
    
    public static void audit( Object message, Throwable t ) { 
    	updateLog(amAudit,message, t, DEBUG);
    }
    public static void maintenanceAudit( Object message ) { 
    	updateLog(amMaintenanceAudit,message, DEBUG);
    }

    public static void logFilterDebug( Object message ) { 
    	updateLog(amSecFilter,message, DEBUG);
    }

    /**
     * Together with logFilterDebug, this is one of only two writers to amSecFilter. setLogLevel
     * keeps that logger at DEBUG or INFO.
     */
    public static void logFilterINFO( Object message ) { 
    	updateLog(amSecFilter,message, INFO);
    }
    
    public static void logSyncDebug( Object message ) { 
    	updateLog(amSync,message, DEBUG);
    }

    public static void logSyncDebug( Object message, Throwable t) { 
    	updateLog(amSync,message, t, DEBUG);
    }
    
    /**
     * Writes to the EESYNCLOGEXT logger, not amSync, so these lines are kept apart from
     * logSyncDebug output.
     */
    public static void logSyncDebugExt( Object message ) { 
    	updateLog(amEESyncLogExt,message, DEBUG);
    }

    public static void logSyncDebugExt( Object message, Throwable t) { 
    	updateLog(amEESyncLogExt,message, t, DEBUG);
    }
    
    public static void logUpgradeDebug( Object message ) { 
    	updateLog(amUpgrade,message,DEBUG);
    }

    public static void logUpgradeDebug( Object message, Throwable t ) { 
    	updateLog(amUpgrade,message,t, DEBUG);
    }

    public static void logDiscoveryInfo( Object message ) {      
       updateLog(amDiscovery,message,INFO); 
    } 
    
    public static void logDiscoveryInfo( Object message, Throwable t ) {    
       updateLog(amDiscovery,message,t, INFO);     
    }

    public static void logNetstatPsInfo( Object message ) {   
       updateLog(amNetstatOut,message , INFO);                  
    }    
    
    public static void logNetstatPsInfo( Object message, Throwable t ) {    
       updateLog(amNetstatOut,message ,t , INFO);                   
    }
    
    public static void logAlarmTemplateInfo( Object message )  {    
       updateLog(amAlarmTemplate,message, INFO);                      
    }    
    
    public static void logAlarmTemplateInfo( Object message, Throwable t )   {    
       updateLog(amAlarmTemplate,message, t, INFO);                           
    }
    
    public static void logProcessTemplateInfo( Object message )   {    
       updateLog(amProcessTemplate,message, INFO);                     
    }  
    
    public static void logProcessTemplateInfo( Object message, Throwable t )   {    
       updateLog(amProcessTemplate,message, t, INFO); 
    }
    public static void logbatchSQLInfo( Object message )   {    
        updateLog(batchSQL,message, INFO);                     
     }  
     
     public static void logbatchSQLInfo( Object message, Throwable t )   {    
        updateLog(batchSQL,message, t, INFO); 
     }
     
     public static void logPerformanceInfo( Object message )   {    
     	updateLog(amPerformance,message, INFO);                     
     } 
    
    public static void logSyncInfo(Object message) {
        updateLog(amSync, message, INFO);
    }
    
    public static void logSyncInfo(Object message, Throwable t){
        updateLog(amSync, message, t, INFO);
    }
    
    /**
     * Only t reaches amSyncErr, because updateLog with a Throwable ignores the message whenever
     * the LogUser is present.
     */
    public static void logSyncErr(Object message, Throwable t){
        updateLog(amSyncErr, message, t, DEBUG);
    }
    
//  LogUser for logging license usage for IT360 product. Can also be used for other products.
    public static void logLicUsage(Object message){
        updateLog(it360LicUsage, message, DEBUG);
    }
//  LogUser for logging with exception of license usage for IT360 product. Can also be used for other products.
    public static void logLicUsage(Object message, Throwable t){
        updateLog(it360LicUsage, message, t, DEBUG);
    }
    
    public static void logCleanupInfo(Object message){
        updateLog(amCleanUp, message, INFO);
    }
    
    public static void logCleanupInfo(Object message, Throwable t){
        updateLog(amCleanUp, message, t, INFO);
    }
    
    public static void logActionInfo(Object message){
        updateLog(amActions, message, INFO);
    }
    
    public static void logActionInfo(Object message, Throwable t){
        updateLog(amActions, message, t, INFO);
    }    
    
    public static void logUpgradeInfo(Object message){
        updateLog(amUpgrade, message, INFO);
    }
    public static void logUpgradeInfo(Object message, Throwable t){
        updateLog(amUpgrade, message, t, INFO);
    }
    
    /**
     * As with logSyncErr, only the exception is recorded on the UPGRADEERR logger, at DEBUG.
     */
    public static void logUpgradeErr(Object message, Throwable t){
        updateLog(amUpgradeErr, message, t, DEBUG);
    }
    
    /**
     * Writes at DEBUG to the ALARMSONE logger. There is no Throwable overload for this logger.
     */
    public static void writeToAlarmsOne(Object message){
        updateLog(alarmsOne, message, DEBUG);
    }

    public static void logDiagnosticInfo(Object message)  {    
        updateLog(amDiagnose,message, INFO);                      
     }    
     
     public static void logDiagnosticInfo(Object message, Throwable t )   {    
        updateLog(amDiagnose,message, t, INFO);   
     }
     public static void logSlowPageInfo(Object message)  {    
         updateLog(amSlowPage,message, INFO);                      
      }    
      
      public static void logSlowPageInfo(Object message, Throwable t )   {    
         updateLog(amSlowPage,message, t, INFO);   
      }
      
      /**
       * The JUNIT logger has only this INFO entry point and is outside the level and status
       * controls.
       */
      public static void logJunit(Object message) {
    	  updateLog(amJunit,message, INFO);                     
    	}
    
     public static void logClientWidgetInfo(Object message){
        updateLog(apmClientWidget, message, INFO);
    }

    /**
     * The error channels for client widgets and custom fields take text only, at DEBUG. Only the
     * custom fields output logger is covered by setLogLevel.
     */
    public static void logClientCustomFieldsErr(Object message){
        updateLog(apmClientCustomFieldsErr, message, DEBUG);
    }
    
    public static void logClientCustomFieldsInfo(Object message){
        updateLog(apmClientCustomFieldsOut, message, INFO);
    }
    
    public static void logClientWidgetErr(Object message){
        updateLog(apmClientWidgetErr, message, DEBUG);
    }

    public static void logTrackerInfo(Object message){
        updateLog(amTracker, message, INFO);
    }
    
    public static void logAddOnIntegration(Object message){
        updateLog(addOnIntegrations, message, INFO);
    }
    
    public static void logCiSync(Object message){
        updateLog(ciSync, message, INFO);
    }
    
    public static void logLicenseRegisterInfo(Object message){
    	updateLog(amLicenseRegister, message, INFO);
    }

    /**
     * This error channel logs at INFO, unlike the other error channels, which use DEBUG.
     */
    public static void logLicenseRegisterErr(Object message){
    	updateLog(amLicenseRegisterErr, message, INFO);
    }


    public static void logLicenseRegisterErr(Object message , Throwable t){
    	updateLog(amLicenseRegisterErr, message,t, INFO);
    }

    public static void logRestApi(Object message){
    	updateLog(restApi,message,INFO);
    }
    public static void rumAgentDebug(Object message)
    {
    	updateLog(rumAgent,message,DEBUG);
    }
    
    public static void rumAgentInfo(Object message)
    {
    	updateLog(rumAgent,message,INFO);
    }
    
    public static void rumDebug(Object message)
    {
    	updateLog(rumOut,message,DEBUG);
    }
    
    public static void rumInfo(Object message)
    {
    	updateLog(rumOut,message,INFO);
    }
    
    public static void logURLDebug(Object message)
    {
        updateLog(urlDC, message, DEBUG);
    }
    
    public static void logURLInfo(Object message)
    {
        updateLog(urlDC, message, INFO);
    }
    
    public static void logEUMDebug(Object message){
        updateLog(eumAgent, message, DEBUG);
    }
    
    public static void logEUMInfo(Object message){
        updateLog(eumAgent, message, INFO);
    }
    
    public static void logRBMDebug(Object message){
        updateLog(rbm, message, DEBUG);
    }
    
    public static void logRBMInfo(Object message){
        updateLog(rbm, message, INFO);
    }
    
    public static void logContainerDC(Object message){
        updateLog(containerDC,message,INFO);
    }
    
    public static void logApmPlugin(Object message)
    {
    	updateLog(apmPlugin,message,INFO);
    }
    /**
     * The type is passed straight to updateLog and then to LogUser.log without a range check, so
     * any int reaches the logger as the level.
     */
    public static void logApmPlugin(Object message, int type)
    {
    	updateLog(apmPlugin,message,type);
    }

    /**
     * Logs through the given LogUser and appends " ===> " and the current thread name. A
     * non-String message makes the cast fail and is logged through toString() instead. Other
     * exceptions from the first attempt are printed and swallowed. An exception thrown inside the
     * ClassCastException handler is not caught by the sibling handler and reaches the caller. When
     * the LogUser is null the text goes to debug() on the main logger, prefixed
     * "StandAloneLogger : ". If that logger is also null, the console line carries the prefix
     * twice.
     */
    public static void updateLog(LogUser logUserKey,Object message, int type){
        if(logUserKey != null)
        {
            try{
                logUserKey.log(truncateMessage((String) message) + " ===> " + Thread.currentThread().getName(),
                type);
            }catch(ClassCastException ex){
                logUserKey.log(truncateMessage(message.toString()) + " ===> " + Thread.currentThread().getName(), type);
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
        else
        {
            debug("StandAloneLogger : " + message);
        }    	
    }

    /**
     * When logUserKey is present, only t is logged and the message is dropped. When it is null,
     * debug(message, t) logs t on the main logger, or prints the message to the console if that
     * logger is null too.
     */
    public static void updateLog(LogUser logUserKey,Object message, Throwable t, int type){
        if(logUserKey != null)
        {
            logUserKey.logException(t, type);
        }
        else
        {
            debug(message, t);
        }    	
    }
    
    public static void logDowntimeScheduler(Object message)
    {
    	updateLog(apmDowntime,message,DEBUG);
    }

    public static void logLama(Object message)
    {
    	updateLog(apmLamaInte,message,DEBUG);
    }
    
    /**
     * Caps the text at MAX_MESSAGE_LENGTH characters and marks the cut with "...". A
     * 60000-character message becomes its first 50000 characters plus "...", 50003 in all. A
     * message of exactly 50000 characters is returned unchanged, and so is null.
     */
    private static String truncateMessage(String message) {
        return message != null && message.length() > MAX_MESSAGE_LENGTH ? message.substring(0, MAX_MESSAGE_LENGTH) + "..." : message;
    }
     
    
    /**
     * This entry point only prints a fixed line to standard output and touches no logger.
     */
    public static void main(String []args)
    {
        System.out.println(" Amloguse1");
    }
    
    /**
     * Appends one timestamped entry to a file that AMSecurityUtil.getSecureFile resolves under the
     * BULK_DISCOVERY folder. It creates the file first if needed. Failures are printed with
     * printStackTrace and are never thrown to the caller.
     */
    public static void writetolog(String logfile,String logentry)
    {
        
        try{
            // The true argument is passed through to getSecureFile unchanged. This first block
            // only makes sure the file exists before the write below.
            File log_loc=AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
            // If createNewFile fails, the exception is printed here. The second lookup then sees a
            // missing file and reports it through AMLog.debug instead of writing.
            if (!log_loc.exists()) {
                log_loc.createNewFile();
            }
        }   
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        FileWriter fw = null;
        try
        {
            // The file is resolved again rather than reused from the first block, because that
            // File was scoped to the earlier try.
            File log_loc=AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.BULK_DISCOVERY, logfile, true);
            if(log_loc.exists())
            {
                // The true argument opens the file in append mode, so earlier entries are kept.
                fw = new FileWriter(log_loc, true);
                // Each entry takes the form newline, Date.toString(), " : ", the entry, newline,
                // which leaves a blank line between entries. A null logentry is written as "null".
                fw.write("\n"+new Date()+" : " + logentry+"\n");
            }
            else
            {
                AMLog.debug("Error in writting to log file"+logfile);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // fw stays null when the file was missing or the FileWriter constructor threw, so
                // close is skipped in those cases.
                if(fw != null){
                    
                        fw.close();
                    }
               

        }catch(Exception ex){
            ex.printStackTrace();
        }
}
    }
}
