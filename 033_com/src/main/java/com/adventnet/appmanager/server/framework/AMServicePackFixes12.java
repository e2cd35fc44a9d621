/*
 * Runs a fixed series of one-time database schema and data migrations, with fixIssues calling each
 * private step in list order. Most steps guard themselves with a global-config key: DBUtil checks
 * the key first and writes it after the work, so a later run skips the step. Other steps read
 * one-row result-set metadata (column type, size or count) and only run an ALTER while the old
 * shape is still there. The steps keep no fields; they share only the database and the
 * global-config table, and most catch their own exceptions so one failing step does not stop the
 * next. SQL text is picked per backend through DBQueryUtil's isMssql, isPgsql and isMysql checks.
 * Two public methods sit outside the fixIssues sequence and must be called on their own.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Has no fields, so any instance behaves the same; all state lives in the database and the
 * global-config table.
 */
public class AMServicePackFixes12 {
	
/**
	 * Insert fixes for the 12K build.
	 */	

	public void fixIssues()
	{
		//================== Need to add all the fixes required for 12K build execution in this place====================//
		allowApplyToSimilarMonitors();
		migratePredefinedThresholdandActionTables();
		// Must run before updateHardwareEnabledAttributes below, which appends
		// "|Memorydevice|Voltage|Battery" to COMPONENTNAME values; this step widens that column
		// from 50 to 255 characters first.
		alterDisableMonitorComponentTable();
		addRCAforHardwareMigration();
		// Depends on the widened COMPONENTNAME column from alterDisableMonitorComponentTable,
		// because each matching row grows by 29 characters.
		updateHardwareEnabledAttributes();
		insertADDMDiscoveryScheulerSize();
		alterAttributesTableTypeColumnSize();
		updateSyncTaskDetails();
		alterAMServerConfigTable();
		handleDCStartedConfMonitors();
		alterDiscoveredDevicesInfoTable();
		// Also runs alterAS400JobsTable, so that protected method does not need its own entry in
		// this list.
		alterAS400Tables();
		addBRuleColumnToWidget();//Business Rule Fix
		createDisplayNameForProcessTemplate();
		alterAM_FileDirTable();
		alterSDPWorkorderidTable();
		addColumnTo_AM_MAS_SERVER_Table();
		alterAM_CAM_STRING_DATATable_VALUEField();
		addColumnsTo_AM_URL();
		alterHostProcessInstanceTable();
		oracleSqlidAddition();
		cleanErroneousDBEntries();
		alterMSSQLLatchesTable();
		handleSapHanaRCAMigartion();
		// Resets canvas positions on AM_MONITORGROUP_FLASHVIEWCONFIG before
		// updateDefaultZoomLevelAsZero at the end of the list writes ZOOMLEVEL on the same table.
		handleCreatedViews();
		createReplTablesForExistingMonitors();
		isOpManagerPluginAdded();
		alterAM_SCHEDULER_RESOURCETYPE_MAPPINGtable();
		createSESSIONDETAILSTable();
				
		updateDefaultZoomLevelAsZero();
	}
	
	/**
	 * Adds PAGESIZE to AM_MSSQLDETAILS and then creates one AM_SESSIONDETAILS_<RESOURCEID> table
	 * for each resource of type 'MSSQL-DB-server'. For example, resource 10000001 gets
	 * AM_SESSIONDETAILS_10000001.
	 */
	private void createSESSIONDETAILSTable() {
		ResultSet rs = null;
		try {
			AMLog.debug("Checking if key exists : session.tables.migrated");
			if(!DBUtil.hasGlobalConfigValue("session.tables.migrated")) {
				AMLog.debug("Since MSSQLDetails table hasn't been migrated, adding column PAGESIZE starting");
				// Existing rows get 8 through the NOT NULL DEFAULT, so the column never holds
				// NULL.
				DBUtil.addColumn("AM_MSSQLDETAILS", "PAGESIZE", "INTEGER", null,"NOT NULL DEFAULT 8");
				AMLog.debug("Since MSSQLDetails table hasn't been migrated, adding column PAGESIZE successful");
				rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-DB-server'");
				while(rs.next()) {
					if(DBQueryUtil.isMssql()) {
						// The primary key (RESOURCEID, PID, COLLECTIONTIME) allows one row per
						// session per collection time. This dialect uses N-types and NVARCHAR(max)
						// with a '-' default for QUERYTEXT.
						AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					} else if(DBQueryUtil.isPgsql()) {
						// Same layout with VARCHAR and TEXT types; QUERYTEXT keeps the NOT NULL
						// '-' default.
						AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					} else {
						// Fallback for any other backend. QUERYTEXT here is TEXT with no NOT NULL
						// and no default, unlike the other two branches.
						AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					}
				}
				DBUtil.insertIntoGlobalConfig("session.tables.migrated", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Runs on SQL Server only. It changes three columns from CLOB to MAX-length character types,
	 * each checked and altered in its own try block, so a failure on one table does not skip the
	 * other two.
	 */
	private void alterAM_SCHEDULER_RESOURCETYPE_MAPPINGtable()
	{

		if(DBQueryUtil.isMssql())
		{
			ResultSet rs = null;
			String query = null;
			try
			{
				if(!DBUtil.getGlobalConfigValueasBoolean("am.amschedularrestypemapping.updateresidcol"))
				{
					try
					{
						AMLog.debug("AMServicePackFixes12 :: Altering AM_SCHEDULER_RESOURCETYPE_MAPPING Table for existing MSSQL backend users..");
						// Only the result-set metadata is read, so an empty table still reports
						// the column's JDBC type.
						query = DBQueryUtil.getTopNValues("SELECT RESOURCEID FROM AM_SCHEDULER_RESOURCETYPE_MAPPING",1);
						rs = AMConnectionPool.executeQueryStmt(query);
						int columnType 	= rs.getMetaData().getColumnType(1);
						// Only a column that JDBC reports as CLOB is altered, so a column that is
						// already VARCHAR(MAX) is left alone on later runs.
						if(columnType==Types.CLOB)
						{
							// This column becomes VARCHAR(MAX), while the other two become
							// NVARCHAR(MAX).
							AMConnectionPool.executeUpdateStmt("alter table AM_SCHEDULER_RESOURCETYPE_MAPPING ALTER COLUMN RESOURCEID VARCHAR(MAX)");
						}
					} catch(Exception e)
					{
						e.printStackTrace();
					}finally
					{
						AMConnectionPool.closeResultSet(rs);
					}
					
					try
					{
						query = DBQueryUtil.getTopNValues("SELECT QUERY FROM AM_QUERY_EXETIME_MAPPER",1);
						rs = AMConnectionPool.executeQueryStmt(query);
						int columnType 	= rs.getMetaData().getColumnType(1);
						if(columnType==Types.CLOB)
						{
							AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_QUERY_EXETIME_MAPPER ALTER COLUMN QUERY NVARCHAR(MAX)");
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSet(rs);
					}
					
					try
					{
						query = DBQueryUtil.getTopNValues("SELECT URL FROM AM_URL",1);
						rs = AMConnectionPool.executeQueryStmt(query);
						int columnType 	= rs.getMetaData().getColumnType(1);
						if(columnType==Types.CLOB)
						{
							AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL ALTER COLUMN URL NVARCHAR(MAX)");
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSet(rs);
					}
				}
				
				DBUtil.insertIntoGlobalConfig("am.amschedularrestypemapping.updateresidcol","true");
			}catch(SQLException e)
			{
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * Records the add-on key as "true" when AM_INTEGRATEDPRODUCTS has a row for the product named
	 * in the query. Nothing is written when there is no such row, so the check repeats on later
	 * runs.
	 */
	private void isOpManagerPluginAdded()
	{
		try
		{
			// Proceeds only while the stored value equals the empty string. Once "true" is
			// written, the step does nothing.
			if(DBUtil.getGlobalConfigValue("am.opmanager.addon").equals("")){
				
				int pluginBool = 0;
				try
				{
					// If the count query fails, pluginBool stays 0 and the key is left unwritten.
					pluginBool = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME='OpManager'"));
				}catch(Exception e)
				{
					AMLog.debug("AMServicePackFixes12 :: Error While Getting the PRODUCT_NAME Value as OpManager From AM_INTEGRATEDPRODUCTS");
				}
				
				if(pluginBool>0){
					try
					{
						DBUtil.insertIntoGlobalConfig("am.opmanager.addon", "true");
					}catch(SQLException e)
					{
						AMLog.debug("AMServicePackFixes12 :: Error While Inserting the OpManager Pluging Value as True");
					}
				}
				
			}
		}catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes12 :: Error While Getting the am.opmanager.addon Value");
		}
	}

	/**
	 * Sets ZOOMLEVEL to 0 on every row of AM_MONITORGROUP_FLASHVIEWCONFIG once, then records the
	 * key so rows changed later are not reset again.
	 */
	private void updateDefaultZoomLevelAsZero()
	{
		if(!DBUtil.hasGlobalConfigValue("am.updated.default.zoomlevel"))
		{
			try{
				String query 	= "update AM_MONITORGROUP_FLASHVIEWCONFIG set ZOOMLEVEL=0";
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.updated.default.zoomlevel", "true");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void handleCreatedViews()
	{
		AMLog.debug("Inside handleCreatedViews..");
		if(!DBUtil.hasGlobalConfigValue("am.handled.old.views"))
		{
			try
			{
				resetCanvasPositionsForNodes();
				removeWidgetToViewMapping();
				DBUtil.insertIntoGlobalConfig("am.handled.old.views", "true");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gives every row whose VIEWID is below 10000000 the same fixed XCANVAS/YCANVAS pair. Rows
	 * with higher VIEWIDs keep their positions.
	 */
	private void resetCanvasPositionsForNodes()
	{
		try
		{
			String query1 	= "update AM_MONITORGROUP_FLASHVIEWCONFIG set XCANVAS=-47.551020408163261,YCANVAS=0 where VIEWID<10000000";
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query1);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes widget-to-view rows whose VIEWID no longer has a row in
	 * AM_MONITORGROUP_FLASHVIEWCONFIG.
	 */
	private void removeWidgetToViewMapping(){
		try
		{
			// By standard SQL NOT IN rules, a single NULL VIEWID in the subquery makes the
			// condition match nothing, and no rows are deleted.
			String query1 = "delete from AM_MYPAGE_WIDGET_FLASHVIEWS where VIEWID not in (select VIEWID from AM_MONITORGROUP_FLASHVIEWCONFIG)";
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query1);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * For each resource of type 'MSSQL-DB-server', creates a per-resource replication-agent
	 * history table if it does not exist yet, and registers that table for data cleanup.
	 */
	private void createReplTablesForExistingMonitors()
	{
		AMLog.debug("AMServicePackFixes12 :: Creating Repl Tables for Existing MSSQL Servers");
		if(!DBUtil.getGlobalConfigValueasBoolean("am.replicationtables.migration"))
		{
			try
			{
				Long[] listOfResIds = DBUtil.getResourceIdForType(new String[]{"MSSQL-DB-server"});
				for (Long resID : listOfResIds) {
					// The existence check lets a rerun skip tables that already exist. A missing
					// table gets both its CREATE and its cleanup row.
					if (!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resID))
					{
						if (DBQueryUtil.isMssql()) {
							// SQL Server uses DATETIME and NVARCHAR here; the other branch uses
							// TIMESTAMP and VARCHAR for the same columns.
							AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
						} else {
							AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
						}
						// The new AM_DataCleanupInfo row takes its ID from
						// DBQueryUtil.getIncrementedID and names LASTSTARTTIMEINMILLIS as the
						// column to clean on. Its SCHEDULE_INTERVAL comes from
						// ReportUtil.checkreplAgentHistoryScheduleInterval.
						AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQL_REPLAGENTHISTORY_" + resID + "','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','" + ReportUtil.checkreplAgentHistoryScheduleInterval() + "',null)");
					}
				}
				// Reached only if every resource was handled without an exception. Otherwise the
				// key stays unset and the loop repeats on the next run.
				DBUtil.insertIntoGlobalConfig("am.replicationtables.migration","true");
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Adds RCA mappings from parent attribute 67001 to each listed child attribute, for every
	 * managed object of the resource type named in the insert query.
	 */
	private void handleSapHanaRCAMigartion()
	{
		try
		{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.saphana.migration.rcaadded")){
				boolean attrExists 	= false;
				// The 23 child ATTRIBUTEIDs used both by the existence check and by the insert.
				String newAttr 		= "67209,67210,67205,67216,67217,67218,67220,67255,67256,67257,67258,67235,"
										+ "67236,67237,67238,67239,67240,67241,67242,67243,67244,67245,67246";
				String queryToCheckMigration = "select PARENTRESOURCEID from AM_RCAMAPPER where  PARENT_RESOURCEATTRIBUTEMAPPERID = 67001 "
												+ "and CHILD_RESOURCEATTRIBUTEMAPPERID in ("+newAttr+")";
				ResultSet rs = null;
				try
				{
					rs = AMConnectionPool.executeQueryStmt(queryToCheckMigration);
					// A single existing row counts as already migrated, so the insert is
					// all-or-nothing.
					if(rs.next()){
						attrExists=true;
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}finally
				{
					AMConnectionPool.closeResultSet(rs);
				}
				
				if(!attrExists)
				{
					try
					{
						// A cross join of the matching managed objects with their type's listed
						// attributes. For example, two such resources whose type has all 23
						// attributes get 46 rows, each mapping a resource to itself.
						String insertQuery = "INSERT INTO AM_RCAMAPPER select RESOURCEID, 67001, RESOURCEID, ATTRIBUTEID from AM_ManagedObject, AM_ATTRIBUTES where AM_ManagedObject.TYPE = 'SapHana' and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and ATTRIBUTEID in ("+newAttr+")";
						AMConnectionPool.executeUpdateStmt(insertQuery);
					}catch(Exception ex)
					{
						ex.printStackTrace();
						AMLog.debug("AMServicePackFixes12 :: handleSapHanaRCAMigartion() :: Exception :: " + ex.getMessage());
					}
				}
				
				// Written even when the insert failed, because that exception is caught above.
				DBUtil.insertIntoGlobalConfig("am.saphana.migration.rcaadded", "true");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Adds two predefined thresholds for the resource type in resourceType, using IDs max(ID)+1
	 * and max(ID)+2. For example, a largest ID of 1500 gives 1501 and 1502.
	 */
	public void insertPredefinedThresholdForSAPHANA()
	{
		try
		{
			String resourceType = "SapHana";
			String qry = "";
			if(!DBUtil.getGlobalConfigValueasBoolean("SAPHANA.HEALTH.THRESHOLDADDED")){
				
				String thresId = DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG");
				
				// When AM_THRESHOLDCONFIG has no rows, max(ID) yields no value, nothing is
				// inserted and the key stays unset.
				if(thresId!=null){
					
					int thresholdId = Integer.parseInt(thresId) + 1;
					
					String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Service Status',3,'This is a preconfigured Threshold for SAP HANA Service Status','QL',-1,'SAP HANA health is Down','QL',-1,'SAP HANA health is in warning state','QL',-1,'SAP HANA health is Up')";
					AMConnectionPool.executeUpdateStmt(thresholdinsert);
					// Each new threshold profile is put into the cache right after its row is
					// inserted, so the cache and the table stay in step.
					AMCacheHandler.setThresholdProfileinCache(thresholdId);
					
					// Pattern-match values for the first threshold share its ID. Each severity is
					// tied to one of the strings 'NO', 'STOPPING' and 'YES'.
					String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'NO','STOPPING','YES')";
					AMConnectionPool.executeUpdateStmt(patternconfig);
					
					
					String predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (67070,"+thresholdId+",'"+resourceType+"')";
					AMConnectionPool.executeUpdateStmt(predefinedthresh);
					
					thresholdId++;
					// Numeric thresholds compared against 5: below 5 is critical, exactly 5 is
					// warning, above 5 is normal. A value of 3 gives critical and 7 gives normal.
					thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Disk Health',1,'This is a preconfigured Threshold for SAP HANA Disk Health','LT',5,'SAP HANA Disk Health is critical','EQ',5,'SAP HANA Disk Health is warning','GT',5,'SAP HANA Disk Health is normal')";
					AMConnectionPool.executeUpdateStmt(thresholdinsert);
					AMCacheHandler.setThresholdProfileinCache(thresholdId);
					
					predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (67049,"+thresholdId+",'"+resourceType+"')";
					AMConnectionPool.executeUpdateStmt(predefinedthresh);
					
					// Written last, so a failure part way through leaves the key unset. A rerun
					// then takes a new max(ID) and inserts again.
					DBUtil.insertIntoGlobalConfig("SAPHANA.HEALTH.THRESHOLDADDED", "true");
				}
			}	
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * No key guards this step, so it runs on every call. Existing rows get ELAPSEDTIME 0 through
	 * the NOT NULL default.
	 */
	private void alterHostProcessInstanceTable()
	{
		try
		{
			DBUtil.addColumn("AM_HOST_PROCESS_INSTANCE", "ELAPSEDTIME", "BIGINT",null,"NOT NULL DEFAULT 0");
		}catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes12 :: alterHostProcessInstanceTable() :: Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Changes AM_CAM_STRING_DATA.VALUE from VARCHAR(200) to an unbounded text type for the current
	 * backend.
	 */
	private void alterAM_CAM_STRING_DATATable_VALUEField()
	{
		ResultSet 	rs 	= 	null;
		try {
			String query =  "SELECT VALUE FROM AM_CAM_STRING_DATA";
			query = DBQueryUtil.getTopNValues(query, 1);
			rs = AMConnectionPool.executeQueryStmt(query);
			int columnType 	= rs.getMetaData().getColumnType(1);
			int columnSize	= rs.getMetaData().getColumnDisplaySize(1);
			// Only an exact VARCHAR of display size 200 matches. After the change the type no
			// longer matches, so later runs do not alter it again.
			if(columnType == Types.VARCHAR && columnSize == 200){
				if(DBQueryUtil.isMssql()){
					query =  "ALTER TABLE AM_CAM_STRING_DATA ALTER COLUMN VALUE VARCHAR(MAX)";
				}else if(DBQueryUtil.isPgsql()){
					query =  "ALTER TABLE AM_CAM_STRING_DATA ALTER COLUMN VALUE TYPE TEXT";
				}else if(DBQueryUtil.isMysql()){
					query =  "ALTER TABLE AM_CAM_STRING_DATA MODIFY COLUMN VALUE TEXT";
				}
				AMConnectionPool.executeUpdateStmt(query);
			}
		} catch (Exception exc) {
			AMLog.debug("AMServicePackFixes12 :: Exception while altering column VALUE size on table AM_CAM_STRING_DATA ::"+exc.getMessage());
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}	
	}
	
	/**
	 * Adds CASESENSITIVE (default true), REGEX (default false) and USERAGENT (default '') to
	 * AM_URL, using BIT on SQL Server and BOOL elsewhere.
	 */
	private void addColumnsTo_AM_URL(){
		if(!DBUtil.hasGlobalConfigValue("am.url.columns.updated.v12710")){
			try {
				if(DBQueryUtil.isMssql()){
					DBUtil.addColumn("AM_URL", "CASESENSITIVE", "BIT", null, "DEFAULT '1'");
					DBUtil.addColumn("AM_URL", "REGEX", "BIT", null, "DEFAULT '0'");
					DBUtil.addColumn("AM_URL", "USERAGENT", "VARCHAR", "1000", "DEFAULT ''");
					// Fills in any NULLs left in rows that existed before the columns were added,
					// so those rows match the defaults. This runs on the SQL Server branch only.
					try {
						String updateQuery = "update AM_URL set CASESENSITIVE=1 where CASESENSITIVE IS NULL";
						AMConnectionPool.executeUpdateStmt(updateQuery);
						
						updateQuery = "update AM_URL set REGEX=0 where REGEX IS NULL";
						AMConnectionPool.executeUpdateStmt(updateQuery);
						
						updateQuery = "update AM_URL set USERAGENT='' where USERAGENT IS NULL";
						AMConnectionPool.executeUpdateStmt(updateQuery);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DBUtil.addColumn("AM_URL", "CASESENSITIVE", "BOOL", null, "DEFAULT TRUE");
					DBUtil.addColumn("AM_URL", "REGEX", "BOOL", null, "DEFAULT FALSE");
					DBUtil.addColumn("AM_URL", "USERAGENT", "VARCHAR", "1000", "DEFAULT ''");
				}
				// Skipped if any addColumn throws, since the outer catch takes over. The whole
				// step then runs again next time.
				DBUtil.insertIntoGlobalConfig("am.url.columns.updated.v12710", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes12 :: Adding CASESENSITIVE and REGEX columns in AM_URL table. Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * No key guards this step; existing rows get ACTIONID -1 from the default.
	 */
	private void addColumnTo_AM_MAS_SERVER_Table(){
		try {
			DBUtil.addColumn("AM_MAS_SERVER", "ACTIONID", "BIGINT", null, "DEFAULT -1");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: Adding ACTIONID Col in AM_MAS_SERVER table.. Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * No key guards this step; the new SYSID column defaults to NULL.
	 */
	private void alterSDPWorkorderidTable()
	{
		try
		{
			AMLog.debug("[alterSDPWorkorderidTable] before column is added");
			DBUtil.addColumn("SDP_WORKORDERID", "SYSID", "VARCHAR", "1024", "DEFAULT NULL");
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void alterDiscoveredDevicesInfoTable(){
		try {
			if(!DBUtil.hasGlobalConfigValue("am.addm.discovereddevicesinfo.modtimecol.added")){
				// Numeric(19,0) holds whole numbers of up to 19 digits.
				DBUtil.addColumn("DISCOVEREDDEVICESINFO", "MODTIME", "Numeric", "19,0", null);
		    	DBUtil.insertIntoGlobalConfig("am.addm.discovereddevicesinfo.modtimecol.added", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: Adding MODTIME Col in DISCOVEREDDEVICESINFO table.. Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes DCSTARTED from 1 to 2 for monitors created before the time stored under the
	 * install-time key. This runs only while DCStartedValueUpdated is absent and the install-time
	 * key exists.
	 */
	private void handleDCStartedConfMonitors(){
		long timeInLong 		= -1;
		try{
			if(!DBUtil.hasGlobalConfigValue("DCStartedValueUpdated") && DBUtil.hasGlobalConfigValue("servicepack12400.installtime")){
				String timeInString 	= DBUtil.getGlobalConfigValue("servicepack12400.installtime");
				// The stored value must parse as a long. If it does not, the exception skips the
				// update and the marker, and the step is tried again next run.
				timeInLong				= Long.parseLong(timeInString);
				// Matches only types listed in AM_MONITOR_TYPES, apart from the three type names
				// excluded here. With an install time of 1000000, a monitor created at 900000 with
				// DCSTARTED=1 becomes 2, and one created at 1100000 keeps 1.
				String queryToExecute 	= "UPDATE AM_ManagedObject SET DCSTARTED=2 WHERE TYPE IN (SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE TYPENAME NOT IN ('VMWare ESX/ESXi','XenServerHost','OfficeSharePointServer')) AND DCSTARTED=1 and CREATIONTIME < "+timeInLong;
				AMConnectionPool.executeUpdateStmt(queryToExecute);
				DBUtil.insertIntoGlobalConfig("DCStartedValueUpdated", "true");
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes12 :: handleDCStartedConfMonitors() :: GLOBAL CONFIG :: Exception occured :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Three try blocks that fail independently: add the RESOURCETYPE column, rebuild both primary
	 * keys to include it, then fill it from AM_ATTRIBUTES. Each block checks its own keys, so a
	 * failure in one does not stop the others.
	 */
	private void migratePredefinedThresholdandActionTables(){
		
			try
			{
				//Adding the column if it doesn't exist
				boolean isColumnExistsThreshold,isColumnExistsAction;
				// On a first run both columns are added as NOT NULL with default '', before the
				// primary-key block puts RESOURCETYPE in the key.
				isColumnExistsThreshold = DBUtil.isColumnExists("AM_PredefinedThreshold", "RESOURCETYPE");
				isColumnExistsAction = DBUtil.isColumnExists("AM_PredefinedAction", "RESOURCETYPE");
				
				if(!isColumnExistsThreshold){				
					DBUtil.addColumn("AM_PredefinedThreshold", "RESOURCETYPE", "varchar", "115", "DEFAULT '' NOT NULL");
				}
				if(!isColumnExistsAction){
					DBUtil.addColumn("AM_PredefinedAction", "RESOURCETYPE", "varchar", "115", "DEFAULT '' NOT NULL");
				}
				
				//null RESOURCETYPE values are replaced by '', then the not null constraint is added
				if(DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.modifiedconstraint") && !DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.resourceTypeModified"))
				{
					// Covers databases where the constraint key is already set but the
					// resource-type cleanup is not. The primary-key block below sets both keys
					// together, so installs that go through that block never reach this call.
					changeResourceTypeInThresholdActionTables();
				}
			}
			catch(Exception e)
			{
				AMLog.debug("AMServicePackFixes12 :: alterPredefinedThresholdandActionTables :: Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
			
			
			//Adding the columns to the constraint. This is independent of migration of data.
			try{
				if(!DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.modifiedconstraint")){					
					// The existing keys are dropped and recreated with RESOURCETYPE added, so the
					// same attribute and threshold can exist once for each resource type.
					DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedThreshold");
					DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedThreshold", "ATTRIBUTEID,THRESHOLDCONFIGURATIONID,ID,RESOURCETYPE");
					
					DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedAction");
					DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedAction", "ATTRIBUTEID,SEVERITY,ACTIONID,ID,RESOURCETYPE");
					
					DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.modifiedconstraint", "true");
					DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.resourceTypeModified", "true");
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes12 :: alterPredefinedThresholdandActionTables :: Exception occured :: " + e.getMessage());
			}
			
			
			//Migrating the Resource Types.
			try{
				if(!DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.migrated")){
					// A correlated update: each threshold row takes the RESOURCETYPE of its
					// attribute, except for a few attribute IDs that are overridden. For example,
					// a row with ATTRIBUTEID 410 gets 'UrlSeq' whatever its attribute's own type
					// is.
					String migrateThresholdQuery = "UPDATE AM_PredefinedThreshold SET RESOURCETYPE = "
												 + "(SELECT "
												 + "CASE "
						        				 + "WHEN AM_ATTRIBUTES.ATTRIBUTEID = 6272 THEN 'ActiveDirectory' "
						        				 + "WHEN (AM_ATTRIBUTES.ATTRIBUTEID = 60527 OR AM_ATTRIBUTES.ATTRIBUTEID = 60532 OR AM_ATTRIBUTES.ATTRIBUTEID = 60549) THEN 'Windows Cluster' "
						        				 + "WHEN AM_ATTRIBUTES.ATTRIBUTEID = 410 THEN 'UrlSeq' "
						        				 + "WHEN AM_ATTRIBUTES.ATTRIBUTEID = 8008 THEN 'WTA' "
						        				 + "ELSE AM_ATTRIBUTES.RESOURCETYPE "
						        				 + "END "
						        				 + "FROM AM_ATTRIBUTES WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedThreshold.ATTRIBUTEID"
												 + ")";
					
					AMConnectionPool.executeUpdateStmt(migrateThresholdQuery);
					
					// Action rows have no overrides and always take the attribute's own
					// RESOURCETYPE.
					String migrateActionQuery = "UPDATE AM_PredefinedAction SET RESOURCETYPE = "
											  + "(SELECT "
											  + "AM_ATTRIBUTES.RESOURCETYPE "
											  + "FROM AM_ATTRIBUTES WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedAction.ATTRIBUTEID"
											  + ")";
					
					AMConnectionPool.executeUpdateStmt(migrateActionQuery);
					DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.migrated", "true");
				}
			}
			catch(Exception e){
				AMLog.debug("AMServicePackFixes12 :: migratePredefinedThresholdandActionTables :: Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Replaces NULL RESOURCETYPE values with '' in both predefined tables and makes the column NOT
	 * NULL. It does this with the primary keys dropped and then rebuilds them.
	 */
	private void changeResourceTypeInThresholdActionTables(){
		try{
			//If no RESOURCETYPE is null, don't change the tables
			int count =0;
			ResultSet rs = null;
			try{
				// Only the threshold table is counted, but when it has NULLs both tables are
				// changed.
				rs = AMConnectionPool.executeQueryStmt("SELECT count(*) FROM AM_PredefinedThreshold where RESOURCETYPE IS NULL");
				if(rs.next()){
					count = rs.getInt(1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
			if(count > 0){
				
				ArrayList<String> queries = new ArrayList<>();
				
				DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedThreshold");
				DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedAction");
				
				DBQueryUtil.addDefaultConstraint("AM_PredefinedThreshold", "RESOURCETYPE", "");
				DBQueryUtil.addDefaultConstraint("AM_PredefinedAction", "RESOURCETYPE", "");
				
				queries.add("UPDATE AM_PredefinedThreshold set RESOURCETYPE = '' where RESOURCETYPE IS NULL");
				queries.add("UPDATE AM_PredefinedAction set RESOURCETYPE = '' where RESOURCETYPE IS NULL");
				
				// SQL Server has to restate the column type to change nullability, while
				// PostgreSQL uses SET NOT NULL. On any other backend only the default and the ''
				// backfill are applied.
				if(DBQueryUtil.isMssql()){
					queries.add("ALTER TABLE AM_PredefinedThreshold ALTER COLUMN RESOURCETYPE varchar(115) NOT NULL");
					queries.add("ALTER TABLE AM_PredefinedAction ALTER COLUMN RESOURCETYPE varchar(115) NOT NULL");
				}
				else if(DBQueryUtil.isPgsql()){
					queries.add("ALTER TABLE AM_PredefinedThreshold ALTER COLUMN RESOURCETYPE SET NOT NULL");
					queries.add("ALTER TABLE AM_PredefinedAction ALTER COLUMN RESOURCETYPE SET NOT NULL");
				}
				
				// Each statement runs in its own try, so one failure does not stop the rest, and
				// the primary keys are still re-added afterwards.
				for(String query : queries){
					try {
						AMConnectionPool.executeUpdateStmt(query);
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes12 :: Exception While executing query: "+query);
						e.printStackTrace();
					}
				}
				
				DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedThreshold", "ATTRIBUTEID,THRESHOLDCONFIGURATIONID,ID,RESOURCETYPE");
				DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedAction", "ATTRIBUTEID,SEVERITY,ACTIONID,ID,RESOURCETYPE");
				
			}
			
			DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.resourceTypeModified", "true");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Modifying ApplytoSimilarMonitor option on the basis of new install/upgraded install
	 */	
	private void allowApplyToSimilarMonitors(){
		try{
			// The option is set only on build 12410 or later. A build string that does not parse
			// throws, and nothing is written.
			int buildNumber	= Integer.parseInt(AppManagerUtil.getAPMBuildNumber());
			if(buildNumber >= 12410 ) {
				// Resolves to a "Patch" directory beside the root directory given by the
				// webnms.rootdir property. Its absence is taken as a fresh installation.
				String dirPath 			= System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "Patch";
				Boolean isNewInstallation = !new File(dirPath).exists();
				// The value is written only when the key is absent, so a Patch directory that
				// appears later does not change an earlier choice.
				if(!DBUtil.hasGlobalConfigValue("showApplyToSimilarMonitors")) {	
					if(isNewInstallation) {
						// New installations hide the option ("false"), while installs that have
						// the Patch directory show it ("true").
						DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "false");
					}
					else {
						DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "true");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes12 :: allowApplyToSimilarMonitors() :: Exception occured :: " + e.getMessage());
		} 
	}
	
	/**
	 * Inserting ADDM discovery threads to threads.conf file
	 */	
	private void insertADDMDiscoveryScheulerSize(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.addmdiscovery.scheduler.size.inserted")){
				String confFilePath = System.getProperty("webnms.rootdir");
				// Points at conf/threads.conf under webnms.rootdir. This replaces the value
				// assigned on the line above.
				confFilePath = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"threads.conf";
				String delimiter = " ";
				try {
					// Sets the "addmdiscovery" entry to 4, with a space between key and value.
					AMCacheHandler.updateOrInsertPropinConfFile(confFilePath, "addmdiscovery", "4", delimiter, false);
					// The key is written only after the file update returns, so an IOException
					// leaves it unset and the write is tried again next run.
					DBUtil.insertIntoGlobalConfig("am.addmdiscovery.scheduler.size.inserted", "true");
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: insertADDMDiscoveryScheulerSize() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Two passes, each with its own key. The first extends the global list of enabled hardware
	 * components; the second extends each monitor's disabled-component list that already names a
	 * hardware component.
	 */
	private void updateHardwareEnabledAttributes(){
		
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.hardware.globalEnabledAttrs.migrated")){
				if(DBUtil.hasGlobalConfigValue("am.server.enable.hardware")) {
					String hwGlobalValue = DBUtil.getGlobalConfigValue("am.server.enable.hardware");
					// An existing value gets the three new names appended, and an empty or null
					// one becomes just those three. For example, "Temperature|Fan" becomes
					// "Temperature|Fan|Memorydevice|Voltage|Battery".
					hwGlobalValue = ((hwGlobalValue != null) && (!hwGlobalValue.equals("")))?(hwGlobalValue + "|Memorydevice|Voltage|Battery"):"Memorydevice|Voltage|Battery";
					
					DBUtil.updateGlobalConfigValue("am.server.enable.hardware", hwGlobalValue);
				} else {
					// With no key present, the full ten-name list is written.
					DBUtil.insertIntoGlobalConfig("am.server.enable.hardware", "Temperature|Fan|Cpu|Disk|Array|Chassis|PowerSupply|Memorydevice|Voltage|Battery");
				}
				DBUtil.insertIntoGlobalConfig("am.hardware.globalEnabledAttrs.migrated", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
		
		PreparedStatement ps = null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.hardware.individualEnabledAttrs.migrated")){
				
				ResultSet rs = null;
				HashMap<Long, String> monitorAttrsMap = new HashMap<Long, String>();
				ArrayList<Long> resourceIds = new ArrayList<Long>();
				StringBuffer resourceIdBuff = new StringBuffer();
				Long resourceID = null;
				String componentName = null;
				try{
					// COMPONENTNAME goes through escapeDBColumn in the SQL so that each backend
					// gets its own quoting for it.
					ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MONITOR_DISABLECOLLECTION SET "+DBQueryUtil.escapeDBColumn("COMPONENTNAME")+"=? WHERE RESOURCEID=?");
					String query = "SELECT RESOURCEID,COMPONENTNAME FROM AM_MONITOR_DISABLECOLLECTION";
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						resourceID = rs.getLong("RESOURCEID");
						componentName = rs.getString("COMPONENTNAME");
						// A value without '|' is wrapped as a one-element array, so the overlap
						// test handles single and multiple names alike.
						String Components[] = (componentName.indexOf("|")!=-1)?componentName.split("\\|"):new String[] {componentName};
						// disjoint is true when no name in the row is in
						// Constants.HARDWARE_ATTRIBUTES. Such rows are skipped, and only rows that
						// already name a hardware component get the new ones added.
						Boolean notHardwareComponent = Collections.disjoint(Arrays.asList(Constants.HARDWARE_ATTRIBUTES) , Arrays.asList(Components));
						if(notHardwareComponent){
							continue;
						}else{
							// For example, if "Fan" is one of the hardware attributes, a row
							// holding "Fan" is updated to "Fan|Memorydevice|Voltage|Battery" for
							// its RESOURCEID.
							componentName = componentName + "|Memorydevice|Voltage|Battery";
							ps.setString(1, componentName);
							ps.setLong(2, resourceID);
							ps.addBatch();
							ps.clearParameters();
						}
					}
				}catch(Exception e){
					AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				
				try{
					// Runs whatever updates were batched, even when the read loop stopped early on
					// an exception.
					AMConnectionPool.executeBatch(ps);
				}catch(Exception e){
					AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured while executing update queries :: " + e.getMessage());
					e.printStackTrace();
				}
				// Written even when the batch failed, since that exception is caught just above.
				DBUtil.insertIntoGlobalConfig("am.hardware.individualEnabledAttrs.migrated", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * For each parent resource that already has one of four parent mapper IDs, adds a self-mapping
	 * to the child mapper ID two higher. The pairs are 40520→40522, 40500→40502, 40510→40512 and
	 * 40550→40552.
	 */
	private void addRCAforHardwareMigration() {
		ArrayList<String> rcaQueries = new ArrayList<String>();
		if(!DBUtil.getGlobalConfigValueasBoolean("am.hardware.migration.rcaadded")){
			try {
				ResultSet rs = null;
				try{
					String query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40520 GROUP BY PARENTRESOURCEID";
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						// For example, resource 10000055 with an existing 40520 mapping gets the
						// row (10000055, 40520, 10000055, 40522). GROUP BY makes sure each parent
						// is added once per pair.
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("+rs.getInt(1)+",40520,"+rs.getInt(1)+",40522)");
					}
					AMConnectionPool.closeResultSet(rs);
					query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40500 GROUP BY PARENTRESOURCEID";
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("+rs.getInt(1)+",40500,"+rs.getInt(1)+",40502)");
					}
					AMConnectionPool.closeResultSet(rs);
					query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40510 GROUP BY PARENTRESOURCEID";
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("+rs.getInt(1)+",40510,"+rs.getInt(1)+",40512)");
					}
					AMConnectionPool.closeResultSet(rs);
					query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40550 GROUP BY PARENTRESOURCEID";
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("+rs.getInt(1)+",40550,"+rs.getInt(1)+",40552)");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				
				try {
					// All inserts go to AMBatchStmtExecutor as one list after the four queries. If
					// a query fails, only the statements collected up to that point are run.
					AMBatchStmtExecutor.executeBatch(rcaQueries);
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes12 :: addRCAforHardwareMigration() :: Exception :: " + e.getMessage());
				}
				
				// Written even when the batch failed, since that exception is caught just above.
				DBUtil.insertIntoGlobalConfig("am.hardware.migration.rcaadded", "true");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes12 :: addRCAforHardwareMigration() :: Exception :: " + e.getMessage());
			}
		}
	}
	
	private void alterDisableMonitorComponentTable() {
		ResultSet rs = null;
		try {
			String query = "SELECT COMPONENTNAME FROM AM_MONITOR_DISABLECOLLECTION";
			query = DBQueryUtil.getTopNValues(query, 1);
			rs = AMConnectionPool.executeQueryStmt(query);
			int columnType 	= rs.getMetaData().getColumnType(1);
			int columnSize	= rs.getMetaData().getColumnDisplaySize(1);
			// Only a VARCHAR of display size 50 is widened, so a column that is already 255 is not
			// touched again.
			if(columnType == Types.VARCHAR && columnSize == 50){
				if(DBQueryUtil.isMssql()){
					query =  "ALTER TABLE AM_MONITOR_DISABLECOLLECTION ALTER COLUMN COMPONENTNAME VARCHAR(255)";
				}else if(DBQueryUtil.isPgsql()){
					query =  "ALTER TABLE AM_MONITOR_DISABLECOLLECTION ALTER COLUMN COMPONENTNAME TYPE VARCHAR(255)";
				}else if(DBQueryUtil.isMysql()){
					query =  "ALTER TABLE AM_MONITOR_DISABLECOLLECTION MODIFY COLUMN COMPONENTNAME VARCHAR(255)";
				}
				// The primary key is dropped around the ALTER because COMPONENTNAME is part of it.
				// It is then rebuilt on the same two columns.
				DBQueryUtil.dropPrimayKeyConstraint("AM_MONITOR_DISABLECOLLECTION");
				AMConnectionPool.executeUpdateStmt(query);
				DBQueryUtil.addPrimaryKeyConstraint("AM_MONITOR_DISABLECOLLECTION", "RESOURCEID,COMPONENTNAME");
			}
		} catch (Exception exc) {
			AMLog.debug("AMServicePackFixes11 :: Exception while altering column COMPONENTNAME size on table AM_MONITOR_DISABLECOLLECTION ::"+exc.getMessage());
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	private void alterAttributesTableTypeColumnSize() {
		ResultSet rs = null;
		try {
			String query = "SELECT TYPE FROM AM_ATTRIBUTES";
			query = DBQueryUtil.getTopNValues(query, 1);
			rs = AMConnectionPool.executeQueryStmt(query);
			int columnType 	= rs.getMetaData().getColumnType(1);
			// Uses precision rather than display size here, because TYPE is numeric.
			int columnSize	= rs.getMetaData().getPrecision(1);
			// Widens the column from one digit to two only while it still has precision 1.
			if((columnType == Types.NUMERIC || columnType == Types.INTEGER) && columnSize == 1) {
				if(DBQueryUtil.isMssql()){
					query =  "ALTER TABLE AM_ATTRIBUTES ALTER COLUMN TYPE NUMERIC(2)";
				}else if(DBQueryUtil.isPgsql()){
					query =  "ALTER TABLE AM_ATTRIBUTES ALTER COLUMN TYPE TYPE NUMERIC(2)";
				}else if(DBQueryUtil.isMysql()){
					query =  "ALTER TABLE AM_ATTRIBUTES MODIFY COLUMN TYPE INTEGER(2)";
				}
				AMConnectionPool.executeUpdateStmt(query);
				//inserting VMWare Event attribute if it is missing
				try{
					// The attribute row is inserted after widening because its TYPE value 19 needs
					// two digits. It is checked only inside this branch, so a database that was
					// already widened never reaches this check.
					String attributeId = DBUtil.getSingleDataFromDB("select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID=7503");
					if(attributeId == null || attributeId.equals("")){
						AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(7503,'VMWare ESX/ESXi','VMwareEvents',19,'am.webclient.esx.events')");
					}
				}catch (Exception exc) {
					 AMLog.debug("AMServicePackFixes12 :: Exception while inserting VMWare Event attribute ::"+exc.getMessage());
					 exc.printStackTrace();
				}
				
			}
		} catch (Exception exc) {
			AMLog.debug("AMServicePackFixes12 :: Exception while altering column TYPE size on table AM_ATTRIBUTES ::"+exc.getMessage());
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Adds SQLID column to OracleDiskReads,OracleBufferGets
	 * 
	 */
	private void oracleSqlidAddition()
	{
		try{
			DBUtil.addColumn("OracleDiskReads", "SQLID", "VARCHAR", "26", null);
			DBUtil.addColumn("OracleBufferGets", "SQLID", "VARCHAR", "26", null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets TASKTYPE to 10 for rows whose CCLASS is the given class name. No key guards it, and
	 * rerunning writes the same value.
	 */
	private void updateSyncTaskDetails()
	{
		try
		{
			AMConnectionPool.executeUpdateStmt("update SYNCHTASKDETAILS set TASKTYPE=10 where CCLASS = 'com.adventnet.appmanager.server.framework.comm.SynchCommonPropsToMAS'");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * alter AMServerConfig table by adding columns SHOWKEYINUI,KEYORDERINUI,KEYREQUIRERESTART,SERVERTYPE
	 */
	private void alterAMServerConfigTable()
	{
		ResultSet rs = null;
		String query = null;
		int col_count = 0;
		try
		{
			if(!DBUtil.hasGlobalConfigValue("am.serversettings.table.altered")){
			query = "select * from AM_SERVERCONFIG";
			query = DBQueryUtil.getTopNValues(query, 1);
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the column count is used, read from the metadata of a one-row query.
			col_count = rs.getMetaData().getColumnCount();
			AMLog.debug("The number of columns in AM_SERVERCONFIG table is:"+col_count);
			// Only a table with exactly three columns is altered. Any other count skips the ALTER,
			// but the key is still written.
			if(col_count == 3){
				if(DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()){
					// PostgreSQL and MySQL need ADD COLUMN for each column and use BOOL. The other
					// branch uses SQL Server's single ADD list with BIT.
					query =  "ALTER TABLE AM_SERVERCONFIG ADD COLUMN SHOWKEYINUI BOOL,ADD COLUMN KEYORDERINUI INTEGER,ADD COLUMN KEYREQUIRERESTART BOOL,ADD COLUMN SERVERTYPE varchar(50) DEFAULT 'ALL' NOT NULL";
				}
				else {
					// SERVERTYPE is NOT NULL with DEFAULT 'ALL', so existing rows get 'ALL' when
					// it is added.
					query = "ALTER TABLE AM_SERVERCONFIG ADD SHOWKEYINUI BIT,KEYORDERINUI INTEGER,KEYREQUIRERESTART BIT,SERVERTYPE varchar(50) DEFAULT 'ALL' NOT NULL";
				}
				AMConnectionPool.executeUpdateStmt(query);
			}
			DBUtil.insertIntoGlobalConfig("am.serversettings.table.altered", "true");
			AMLog.debug("am.serversettings.table.altered :: "+DBUtil.hasGlobalConfigValue("am.serversettings.table.altered"));
			}
		}
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		
	}
	
	/**
	 * As400 : AM_AS400_JOBS table alteration on the basis of migration of new column "UPTIME".
	 */
	protected void alterAS400JobsTable()
	{
		ResultSet rs = null;
		try
		{
			if(!DBUtil.hasGlobalConfigValue("am.as400.jobs.uptime.col.added"))
			{
				String query = "select * from AM_AS400_JOBS";
				query = DBQueryUtil.getTopNValues(query, 1);
				rs = AMConnectionPool.executeQueryStmt(query);
				ResultSetMetaData metadata = rs.getMetaData();
				int columnCount = metadata.getColumnCount();
				AMLog.debug("AS400 JOBS columnCount::"+columnCount);
				// Thirteen columns or fewer get all three new columns.
				if(columnCount <= 13)
				{
					if(DBQueryUtil.isMssql())
					{
						AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add SUBSYSTEM varchar(25), CPU_USED INTEGER,UPTIME INTEGER");
					}
					else
					{
						AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add column SUBSYSTEM varchar(25), add column CPU_USED INTEGER,add column UPTIME INTEGER");
					}
					if(DBQueryUtil.isMysql())
						{
							// On MySQL, QUEUE is also set to varchar(25) in both adding branches.
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS modify QUEUE varchar(25)");
						}
					AMLog.debug("Column SUBSYSTEM,CPU_USED,UPTIME are added to AM_AS400_JOBS table");
				}
				else if(columnCount == 15)
				{
					if(DBQueryUtil.isMssql())
					{
						AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add UPTIME integer");
					}
					else
					{
						AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add column UPTIME integer");
					}
					if(DBQueryUtil.isMysql())
					{
						AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS modify QUEUE varchar(25)");
					}
					AMLog.debug("Column UPTIME is added to AM_AS400_JOBS table");
				}
				else
				{ 
					// Every other count, including exactly 14 or 16 and more, lands here and
					// changes nothing, but the key is still written.
					AMLog.debug("Column SUBSYSTEM,CPU_USED,UPTIME are already added to AM_AS400_JOBS table");
				}
			DBUtil.insertIntoGlobalConfig("am.as400.jobs.uptime.col.added", "true");	
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	} 
	
	/**
	 * Alters the AS400 tables: the AM_AS400_JOBS columns, the DATE_CREATED column of AM_AS400_SPOOL,
	 * the MSGKEY column size and status columns of AM_AS400_MESSAGES, and the RCA mapping for monitored jobs.
	 */
	private void alterAS400Tables()
	{
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try
		{
			ResultSetMetaData metadata = null;
			String query = "";
			//Calling alterAS400JobsTable which is alterning table AM_AS400_JOBS with the requried columns
			try
			{
				// alterAS400JobsTable catches its own exceptions, and this extra try keeps any
				// leak from stopping the remaining AS400 changes.
				alterAS400JobsTable();
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			//Alterning table AM_AS400_SPOOL with a column "DATE_CREATED". 
			try
			{
				// The spool column has its own key, separate from the one for the messages block
				// below.
				if(!DBUtil.hasGlobalConfigValue("am.as400.spool.date.col.added"))
				{
					DBUtil.addColumn("AM_AS400_SPOOL", "DATE_CREATED", "VARCHAR","25", null);
					AMLog.debug("Column DATE_CREATED is added to AM_AS400_SPOOL table");
					DBUtil.insertIntoGlobalConfig("am.as400.spool.date.col.added", "true");	
				}
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			if(!DBUtil.hasGlobalConfigValue("am.as400.message.table.updated"))
			{
				try
				{
					query = DBQueryUtil.getTopNValues("select * from AM_AS400_MESSAGES", 1);
					rs1 = AMConnectionPool.executeQueryStmt(query);
					metadata = rs1.getMetaData();
					// Column 13 is read by position, so this check depends on the column order of
					// AM_AS400_MESSAGES.
					int columnSize = metadata.getPrecision(13);
					int columnCount = metadata.getColumnCount();
					// MSGKEY is set to varchar(50) whenever column 13's precision is anything
					// other than 50.
					if(columnSize != 50 )
					{
						if(DBQueryUtil.isPgsql())
						{
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES alter column MSGKEY type varchar(50)");
						}else if(DBQueryUtil.isMysql())
						{
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES modify MSGKEY varchar(50)");
						}else if(DBQueryUtil.isMssql())
						{
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES alter column MSGKEY varchar(50)");
						}
						AMLog.debug("Column MSGKEY varchar size changed in AM_AS400_MESSAGES table");
					}
					// The three status columns are added only when the table has exactly 17
					// columns.
					if(columnCount == 17)
					{	if(DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()) {
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES add column MSG_ID_STATUS BIGINT, add column SEVSTATUS BIGINT, add column MSGSTATUS BIGINT");
						}else if(DBQueryUtil.isMssql()){						
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES add MSG_ID_STATUS BIGINT, SEVSTATUS BIGINT, MSGSTATUS BIGINT");	
						}
					}
					AMConnectionPool.closeStatement(rs1);
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
				rs1 = AMConnectionPool.executeQueryStmt("select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(2840) and CHILD_RESOURCEATTRIBUTEMAPPERID in (2869)");
				// Any existing 2840→2869 mapping means the step has already run, and it is skipped
				// as a whole.
				if(!rs1.next())
					{
						try
						{
							rs2 =  AMConnectionPool.executeQueryStmt("select distinct(PARENTRESOURCEID) from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=2840");
							while(rs2.next()){
								// Inserts by column position: (parent, 2840, same resource as
								// child, 2869). This relies on AM_RCAMAPPER's column order
								// matching the named list used in addRCAforHardwareMigration.
								AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER values ("+rs2.getLong(1)+",2840,"+rs2.getLong(1)+",2869)");
							}
							AMConnectionPool.closeStatement(rs2);
							
							AMLog.debug("Dependend attributes added for as400 monitored jobs");
						}catch(Exception exp)
						{
							exp.printStackTrace();
						}
					}
			DBUtil.insertIntoGlobalConfig("am.as400.message.table.updated", "true");	
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs1);
			AMConnectionPool.closeStatement(rs2);
		}
	}
	// This method is a business rule fix, we are adding a BUSINESSRULE column to AM_MYPAGE_WIDGETS
	private void addBRuleColumnToWidget(){
		try{
			// SQL Server and PostgreSQL use BIGINT, MySQL uses INTEGER, and any other backend gets
			// no column.
			if(DBQueryUtil.isMssql() || DBQueryUtil.isPgsql())
			{
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "BUSINESSRULE", "BIGINT", "", null);
			}else if(DBQueryUtil.isMysql())
			{
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "BUSINESSRULE", "INTEGER", "", null);
			}
		}catch(Exception exc){
			// Logged as fatal but not rethrown, so fixIssues continues with the next step.
			AMLog.fatal("Unable to add BUSINESSRULES column to AM_MYPAGE_WIDGETS", exc);
		}
	}
	
	private void createDisplayNameForProcessTemplate(){
		try{
			boolean isColumnAdded = DBUtil.getGlobalConfigValueasBoolean("am.server.process.dispname.column.added");
			if(!isColumnAdded){
				DBUtil.addColumn("AM_TEMPLATE_PROCESS_DEFINITION","DISPLAYNAME","VARCHAR","250",null);
				// Copies PROCESSNAME into the new column for every existing row, so each template
				// starts with its display name equal to its process name.
				String query = "UPDATE AM_TEMPLATE_PROCESS_DEFINITION SET DISPLAYNAME=PROCESSNAME";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.server.process.dispname.column.added", "true");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void alterAM_FileDirTable(){
		
		try{
			
			// Only CONCHECK_FAILURE_ALERT_CONDN is checked. If it exists, none of the four alert
			// columns is added.
			boolean isColumnExists = DBUtil.isColumnExists("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONDN");
			if(isColumnExists){
				AMLog.debug("AMServicePackFixes12.alterAM_FileDirTable(): isColumnExists ==> "+isColumnExists);
			}
			else{
				// Backends other than SQL Server and MySQL use SMALLINT for the flag-like columns,
				// while those two use TINYINT.
				if(!DBQueryUtil.isMssql() && !DBQueryUtil.isMysql()){
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONDN", "SMALLINT", null, "DEFAULT 0", false);
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_RULETYPE", "VARCHAR", "15", "DEFAULT ''", false);
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONTENT", "VARCHAR", "255", "DEFAULT ''", false);
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_REGEX", "SMALLINT", null, "DEFAULT 0", false);
				}else{
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONDN", "TINYINT", null, "NOT NULL DEFAULT 0", false);
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_RULETYPE", "VARCHAR", "15", "DEFAULT ''", false);
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONTENT", "VARCHAR", "255", "DEFAULT ''", false);
					DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_REGEX", "TINYINT", null, "DEFAULT 0", false);
				}
			}
			
			// CHECKEMPTY is checked separately from the alert columns, so it is added even when
			// they already existed.
			boolean isCheckEmptyAdded = DBUtil.isColumnExists("AM_FILEDIR", "CHECKEMPTY");
			AMLog.debug("AMServicePackFixes12.alterAM_FileDirTable(): isColumn CheckEmpty exists ==>"+isCheckEmptyAdded);
			if(!isCheckEmptyAdded){
				if(!DBQueryUtil.isMssql() && !DBQueryUtil.isMysql()){
					DBUtil.addColumn("AM_FILEDIR", "CHECKEMPTY", "SMALLINT", null, "DEFAULT 0 NOT NULL", false);
				}else{
					DBUtil.addColumn("AM_FILEDIR", "CHECKEMPTY", "TINYINT" , null, "DEFAULT 0 NOT NULL", false);
				}
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void alterMSSQLLatchesTable(){
		// No key and no backend check guard this step. FLOAT with precision 53 is double
		// precision.
		DBUtil.addColumn("AM_MSSQLLATCHES", "TOTALAVGLATCHWAITS", "FLOAT", "53", null, true);
	}

	private void cleanErroneousDBEntries() {
		try{
			// Removes holistic-application rows whose HAID no longer matches any AM_ManagedObject
			// resource. No key guards it, so it runs on every call.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: cleanErroneousDBEntries() :: Error occured while executing AM_HOLISTICAPPLICATION cleanup query. Error message : "+ e.getMessage());
			e.printStackTrace();
		} 
	}
	
	/**
	 * Runs only on an admin server and only while its key is "true". It deletes every threshold
	 * with ID below 1000, and the predefined mappings that point to them, and then sets the key to
	 * "false" so the deletion runs once per time the key is set.
	 */
	public void deleteDefaultEEAdminThresholds(){
		try{
			if(EnterpriseUtil.isAdminServer()){
				if(DBUtil.getGlobalConfigValueasBoolean("am.ee.defaultthresholds.delete")){
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE ID < 1000");
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID < 1000");
					// Reached only if both deletes succeed. If either one throws, the key stays
					// "true" and the deletes run again on the next call.
					DBUtil.updateGlobalConfigValue("am.ee.defaultthresholds.delete", "false");
					AMLog.debug("AMServicePackFixes12 :: deleteDefaultAdminThresholds() :: Default Thresholds deleted ");
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: deleteDefaultAdminThresholds() :: Error occured while executing query. Error message : "+ e.getMessage());
			e.printStackTrace();
		} 
	}
}
