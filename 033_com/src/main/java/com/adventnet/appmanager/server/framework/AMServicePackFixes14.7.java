package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Data and schema fixes for this service pack. Most steps check for an existing key, column or row
 * first, so running them again does not duplicate work. They log their own exceptions instead of
 * throwing them.
 */
public class AMServicePackFixes14
{
    
    /**
     * Adds an AM_DataCleanupInfo entry for each listed table that has none. Success is recorded in
     * the global config key isMissedCleanupAdded.
     */
    private void addMissingCleanupEntries()
    {
        //This is dynamic way of adding missed entries
        ArrayList<String> tablesToCheck = new ArrayList<>();
        tablesToCheck.add("AM_NETWORKADAPTER");
        tablesToCheck.add("AM_SCHEDULEDTASKSMONITORDATA");
        tablesToCheck.add("AM_ApacheDetails");
        tablesToCheck.add("AM_DB2DATABASESTATUS");
        tablesToCheck.add("AM_DB2BUFFERPOOLSTATS");
        tablesToCheck.add("AM_DB2CONNECTION_AGENTS");
        tablesToCheck.add("AM_Script_Numeric_Data");
        tablesToCheck.add("AM_Script_String_Data");
        tablesToCheck.add("AM_PHPDETAILS");
        tablesToCheck.add("AM_MSSQLBUFFERDETAILS");
        
        tablesToCheck.add("AM_MSSQLGENERALDETAILS");

        tablesToCheck.add("AM_MSSQLLOCKDETAILS");

        tablesToCheck.add("AM_MSSQLLATCHES");

        tablesToCheck.add("AM_MSSQLCACHEDETAILS");
        
        tablesToCheck.add("AM_MSSQLMEMORYDETAILS");

        tablesToCheck.add("AM_MSSQLSQLDETAILS");
        tablesToCheck.add("AM_MSSQL_DATABASEDETAILS");

        tablesToCheck.add("AM_MSSQLACCESSMETHODDETAILS");

        tablesToCheck.add("AM_EJBTxData");
        tablesToCheck.add("AM_EJBPoolData");
        tablesToCheck.add("AM_EJBCacheData");
        tablesToCheck.add("AM_CAM_COLUMNAR_DATA");
        tablesToCheck.add("AM_JB_JDBCData");
        tablesToCheck.add("HostDataCollected");
        tablesToCheck.add("AM_DOTNET_PERFORMANCE");
        tablesToCheck.add("AM_DOTNET_APPSTATS");
        tablesToCheck.add("AM_URLData");
        tablesToCheck.add("AM_OAS_HostData");
        tablesToCheck.add("AM_OAS_ProcessData");
        tablesToCheck.add("AM_OAS_JVMData");
        tablesToCheck.add("AM_OAS_EJBData");
        tablesToCheck.add("AM_OAS_WebAppData");
        tablesToCheck.add("AM_OAS_ServletData");
        tablesToCheck.add("AM_OAS_JMSData");
        tablesToCheck.add("AM_OAS_HTTPServerData");
        tablesToCheck.add("AM_OAS_DataSourceData");
        tablesToCheck.add("AM_OAS_TOMCATRESPONSESTATS");
        tablesToCheck.add("AM_EVENTLOGMONITORDATA");
        tablesToCheck.add("AM_WSM_WebServiceData");
        tablesToCheck.add("AM_WSM_OperationData");
        tablesToCheck.add("OracleBufferGets");
        tablesToCheck.add("OracleDiskReads");
        tablesToCheck.add("OracleSessionWaits");
        tablesToCheck.add("TableSpaceStatusExt");
        tablesToCheck.add("AM_JDBCData");
        tablesToCheck.add("AM_WLS_ClusterData");
        tablesToCheck.add("AM_JDK15_VMINFO");
        tablesToCheck.add("AM_JDK15_THREADINFO");
        tablesToCheck.add("AM_JDK15_MEMORYINFO");
        tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO");
        tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO");
        tablesToCheck.add("AM_WLI_BPM");
        tablesToCheck.add("AM_WLI_AI");
        tablesToCheck.add("AM_WLI_MB");
        tablesToCheck.add("AM_FILE");
        tablesToCheck.add("AM_DIR");
        tablesToCheck.add("AM_JMSData");
        tablesToCheck.add("AM_SAFData");
        tablesToCheck.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
        tablesToCheck.add("SessionInfoExt");
        tablesToCheck.add("OracleBlockers");
        tablesToCheck.add("OracleWaiters");
        tablesToCheck.add("OracleLocks");
        tablesToCheck.add("HostCpuMemDataCollected");
        tablesToCheck.add("HostSysLoadDataCollected");
        tablesToCheck.add("HostDiskUtilDataCollected");
        tablesToCheck.add("HostDiskIODataCollected");
        tablesToCheck.add("AM_SAP_BackgroundInfo");
        tablesToCheck.add("AM_SAP_BufferInfo");
        tablesToCheck.add("AM_SAP_DialogInfo");
        tablesToCheck.add("AM_SAP_EnqueueInfo");
        tablesToCheck.add("AM_SAP_OSInfo");
        tablesToCheck.add("AM_SAP_SpoolInfo");
        tablesToCheck.add("AM_DB2_TABLESPACESTATS");
        tablesToCheck.add("AM_DB2_ROWSTATS");
        tablesToCheck.add("AM_SYBASEDATABASEDETAILS");
        tablesToCheck.add("AM_SYBASEMEMORYDETAILS");
        tablesToCheck.add("AM_SYBASECONNECTIONDETAILS");
        tablesToCheck.add("AM_SYBASECOMMANDPROCESSDETAILS");        
        tablesToCheck.add("AM_NETWORKINTERFACE");
        tablesToCheck.add("AM_MYSQLQUERYSTATS");
        tablesToCheck.add("TableSpaceDetails");
        tablesToCheck.add("AM_JVMFreeMemoryData");
        tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO_BGC");
        tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO_BGC");
        tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO_AGC");
        tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO_AGC");
        tablesToCheck.add("AM_JDK15_GCINFO");
        tablesToCheck.add("AM_JB_EJBData");
        tablesToCheck.add("AM_EJBMethodDetails");
        tablesToCheck.add("AM_JVMData");
        tablesToCheck.add("AM_WLS_ThreadData");
        tablesToCheck.add("AM_WLS_ServletData");
        tablesToCheck.add("AM_WLS_WebAppData");
        tablesToCheck.add("AM_WLS_JDBCData");
        tablesToCheck.add("AM_MYSQLDBTUNING");
        tablesToCheck.add("AM_MYSQLPERFORMANCE");
        tablesToCheck.add("AM_MYSQLSERVERTUNING");
        tablesToCheck.add("AM_MYSQLTABLELOCKS");
        tablesToCheck.add("AM_MYSQLMEMORY");
        tablesToCheck.add("InstanceStatus");
        tablesToCheck.add("TableSpaceStatus");
        tablesToCheck.add("SgaStatus");
        tablesToCheck.add("DataFiles");
        tablesToCheck.add("SessionInfo");
        tablesToCheck.add("RollbackData");
        tablesToCheck.add("AM_CAM_STRING_DATA"); 
        tablesToCheck.add("AM_CAM_NUMERIC_DATA");
        tablesToCheck.add("AM_ManagedObjectData");
        
        List<String> correctedList = new ArrayList<>();
        boolean[] temp = null;
        boolean isProblemOccured = false;
        
        // Every table in the list is keyed on COLLECTIONTIME. Tables whose time column has another
        // name are handled one by one below.
        for(int i = 0; i < tablesToCheck.size(); i++)
        {
        	temp = checkAndInsertCleanupValues(tablesToCheck.get(i),"COLLECTIONTIME");
            if(temp[0])
            {
                if(temp[1])
                {
                    correctedList.add(tablesToCheck.get(i));
                }
                else
                    isProblemOccured = true;
            }
        }
        
        // AM_HOST_PROCESS_INSTANCE requires special handling
        
        temp = checkAndInsertCleanupValues("AM_HOST_PROCESS_INSTANCE","DCTIME");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("AM_HOST_PROCESS_INSTANCE");
            }
            else
                isProblemOccured = true;
        }
        
        temp = checkAndInsertCleanupValues("AM_HOST_PROCESS_CPUMEM","DCTIME");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("AM_HOST_PROCESS_CPUMEM");
            }
            else
                isProblemOccured = true;
        }
        
        temp = checkAndInsertCleanupValues("SMS_OUT","DISPATCH_DATE");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("SMS_OUT");
            }
            else
                isProblemOccured = true;
        }
        temp = checkAndInsertCleanupValues("AM_ManagedObjectDataCollectionInfo","STARTTIME");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("AM_ManagedObjectDataCollectionInfo");
            }
            else
                isProblemOccured = true;
        }
        AMLog.debug("AMServicePackFixes : Adding missing Cleanup Successful for the tables : "+correctedList);
        
        try {
        	// The flag is written when no insert failed, including the case where nothing was
        	// missing. One failed insert leaves the flag unset.
        	if(!isProblemOccured){
        		DBUtil.insertOrUpdateGlobalConfigValue("isMissedCleanupAdded","true");
            }
        	else {
        		AMLog.logCleanupInfo("AMServicepackfixes : Error Occured while adding missing entries in AM_DataCleanupInfo");
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * This method is used to check and insert the missed cleanup values.
     * Returns {entry was missing, insert succeeded}.
     */
    private boolean[] checkAndInsertCleanupValues(String tableName, String columnName)
    {
        // Starts as {not missing, no failure}, so a table that already has an entry is reported as
        // needing nothing. The caller only reads the second flag when the first is true.
        boolean[] toReturn = new boolean[2];
        toReturn[0] = false;
        toReturn[1] = true;
        ResultSet rs=null;
        String rawcleanupTime = DBUtil.getServerConfigValue("am.rawdata.cleanuptime");
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_DataCleanupInfo WHERE TABLENAME = '"+tableName+"'");
            if(!rs.next())
            {
                toReturn[0] = true;
                try
                {
                    // A new entry gets VALUE 0, MESSAGE 'NotExecuted', STATUS '3', SCHEDULE '1',
                    // and the raw-data cleanup time read above as SCHEDULE_INTERVAL. The ID is
                    // taken from the next incremented ID in AM_DataCleanupInfo.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) VALUES("+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+",'"+tableName+"','"+columnName+"',0,'NotExecuted','3','1','"+rawcleanupTime+"')");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A failed insert still leaves the first flag true, so the caller counts it as
                    // a problem and does not record it as corrected.
                    toReturn[1] = false;
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("AMServicePackFixes : Exception While adding missed table :"+tableName+" in AMDatacleanupinfo : "+e.getMessage());
            e.printStackTrace();
            toReturn[1] = false;
            return toReturn;
        }finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
        return toReturn;
    }
    
    private void migrateMSSQLSSLOptionToConfigTable()
    {
    	ResultSet rs = null;
        try
        {
        	if(DBUtil.isColumnExists("AM_MSSQLDETAILS","SSLENCRYPTION"))
        	{
            	rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MSSQLDETAILS");
            	if(rs.next()) {
            		// The copy runs only when AM_MSSQLDETAILS has at least one row. If it throws,
            		// the drop below is skipped and the column stays, so the next run tries again.
            		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_RESOURCECONFIG_EXT (RESOURCEID,SSLENCRYPTION) SELECT RESOURCEID,SSLENCRYPTION from AM_MSSQLDETAILS");
            	}
        		// Runs after the copy, so the values already sit in AM_RESOURCECONFIG_EXT before
        		// the source column is removed.
        		DBUtil.dropColumn("AM_MSSQLDETAILS","SSLENCRYPTION");
        	}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	AMLog.debug("[AMServicePackFixes14 migrateMSSQLSSLOptionToConfigTable] Exception while moving SSLENCRYPTION column to AM_RESOURCECONFIG_EXT table");
        }
        finally{
			AMConnectionPool.closeResultSet(rs);
		}
    }
    
    private void addKerberosAuthColumnForSQL()
    {
        try
        {
            if(!DBUtil.isColumnExists("AM_RESOURCECONFIG_EXT", "KERBEROSAUTH")){
        	DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "KERBEROSAUTH", "VARCHAR", "5", "DEFAULT 'false' NOT NULL", false);
        	// Only reached on the run that added the column. On MSSQL it also sets 'false' on any
        	// row still holding NULL.
        	if(DBQueryUtil.isMssql()) {
        		try {
        	      String updateQuery = "update AM_RESOURCECONFIG_EXT set KERBEROSAUTH='false' WHERE KERBEROSAUTH IS NULL";
        	      AMConnectionPool.executeUpdateStmt(updateQuery);
        		}catch(Exception e) {
                    AMLog.debug("[AMServicePackFixes14 addKerberosColumn] Exception while adding default value to KERBEROSAUTH in AM_RESOURCECONFIG_EXT table");
        			e.printStackTrace();
        		}
        	}
        	}
            }catch(Exception e) {
                e.printStackTrace();
                AMLog.debug("[AMServicePackFixes14 addKerberosColumn] Exception while adding KERBEROSAUTH column to AM_RESOURCECONFIG_EXT table");
            }
    }

	private void insertKeyToTruncateClearMessage() {
		
		// Inserted only when the key is absent, so an existing value is never overwritten.
		if(!DBUtil.hasGlobalConfigValue("am.rca.truncate.healthmessage.forclearalert")) {
			try {
				// "true" when DBINITIALISED is absent, which is treated as a fresh installation.
				// Existing installations get "false".
				String isFreshInstallation = "true";
				if (DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("am.rca.truncate.healthmessage.forclearalert", isFreshInstallation);
				AMLog.debug("AMServicePackFixes14 :: insertKeyToTruncateClearMessage() - truncate clear message key inserted with value : " + isFreshInstallation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void addRCALimitKey()
	{
		try {
			// Each key is checked on its own, so a value already set for one is kept while the
			// other is still added.
			if (!DBUtil.hasGlobalConfigValue("rcaLimitEnabled")) {
				DBUtil.insertIntoGlobalConfig("rcaLimitEnabled", "true");
			}
			if (!DBUtil.hasGlobalConfigValue("rcaLimitValue")) {
				DBUtil.insertIntoGlobalConfig("rcaLimitValue", "10000");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void insertOrUpdateTimeZoneIdInGlobalConfig()
	{
		try {
			// Overwritten on every run with the JVM's current default zone ID, for example "UTC",
			// so the stored value follows the server's zone.
			DBUtil.insertOrUpdateGlobalConfigValue("ServerTimeZone", TimeZone.getDefault().getID());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14.insertOrUpdateTimeZoneIdInGlobalConfig() | Exception while updating time zone in AM_GLOBALCONFIG table due to "+e.getMessage());
		}
	}
	
	private void addDefaultEntryForExecuteProgramActionStatus()
	{
		boolean isActionsAlreadyAdded = DBUtil.getGlobalConfigValueasBoolean("Execute Program Action Status");
		// Guarded by a global config flag so the default entries are added once.
		if(!isActionsAlreadyAdded) {
			// TYPE 3 action profiles, except the one named 'Restart The Service'.
			String getActionIds = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE = 3 AND NAME != 'Restart The Service'";
			ResultSet rs = null;
			long actionId = 0l;
			
			try {
				rs = AMConnectionPool.executeQueryStmt(getActionIds);
				while(rs.next()) {
					actionId = rs.getLong("ID");
					AMMailAction.saveNotificationActions(actionId, 0l, 0l, 2, false);
				}
				// Set only after every row has been processed. If an exception stops the loop, the
				// flag stays unset and the whole set is processed again on the next run, including
				// ids already saved.
				DBUtil.insertOrUpdateGlobalConfigValue("Execute Program Action Status", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes14 :: addDefaultEntryForExecuteProgramActionStatus() - Error occurred in this function. Error messsage is : "+e.getMessage());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
}
