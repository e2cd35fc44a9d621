/*
 * Reads the log level stored under am.log.config in AM_GLOBALCONFIG and applies it to AMLog, and
 * updateLogSetting changes it later at runtime. The value -1 turns logging off, the values 1 to 4
 * set that level and turn logging on, and any other value leaves AMLog unchanged.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;

public class AMLogController {
	public static final String logKeyInDB = "am.log.config";
	
	/**
	 * Set only after a successful read, so a failed query is tried again on the next init call.
	 */
	private static boolean isLogControllerInitialized = false;
	
	/**
	 * Stays DEBUG when the row is absent or the read fails.
	 */
	public static int LOGGING_CONFIG_VALUE=AMLog.DEBUG;
	
	private static AMConnectionPool cp = AMConnectionPool.getInstance();
	
    public static void init() {
        
    	if (!isLogControllerInitialized) {
    		    ResultSet countsSet=null;
				try {
					String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='" + logKeyInDB + "'";
	
	                // Scrollable, for first().
	                countsSet = cp.executeQueryStmt(query, true);
	                if(countsSet.first()){
	                	// A non-numeric VALUE throws NumberFormatException, caught below, which
	                	// leaves the default in place and the flag unset.
	                	LOGGING_CONFIG_VALUE = Integer.parseInt(countsSet.getString("VALUE"));
	                }
	                countsSet.close();
                isLogControllerInitialized = true;
            } 
				catch (Exception sql) {
            	sql.printStackTrace();
            }
            
        }
    	
    	// Runs on every call, even after the first read, so init also reapplies the current value.
    	refreshLoggingConfig();
    	
    }
    
    public static void updateLogSetting(int logConfigVal){
    	
    	// An unknown value, such as 9, keeps the old setting, which is still reapplied below.
    	if (logConfigVal == -1 || logConfigVal == AMLog.INFO || 
    			logConfigVal == AMLog.DEBUG || logConfigVal == AMLog.WARNING || 
    			logConfigVal == AMLog.FATAL) {
    		LOGGING_CONFIG_VALUE = logConfigVal;
    	}
    	refreshLoggingConfig();
    	
    }
    
    private static void refreshLoggingConfig(){
    	
    	if(LOGGING_CONFIG_VALUE == -1){
    		AMLog.disableLogging();
    	}
    	else if(LOGGING_CONFIG_VALUE == AMLog.INFO || LOGGING_CONFIG_VALUE == AMLog.DEBUG || LOGGING_CONFIG_VALUE == AMLog.WARNING || LOGGING_CONFIG_VALUE == AMLog.FATAL){
    		AMLog.setLogLevel(LOGGING_CONFIG_VALUE);
    		AMLog.enableLogging();
    	}
    	
    }
}
