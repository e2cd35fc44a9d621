package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AMServicePackFixes14 {
	/**
	 * Changes the column types of AM_URL in MySql and MsSql.
	 */
	private void changeAM_URLColumn() {
		// Skips when the flag is already set or the database is PostgreSQL. The flag is written
		// only after the batch runs without throwing, so a failed run is tried again on the next
		// call.
		if (DBUtil.hasGlobalConfigValue("am.url.columns.updated.v14460") || DBQueryUtil.isPgsql()) {
			return;
		}

		try {
			ArrayList<String> queryList = new ArrayList<String>();
			if (DBQueryUtil.isMysql()) {
				queryList.add("ALTER TABLE AM_URL MODIFY URL TEXT CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY QUERYSTRING TEXT CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY AVAILABILITYSTRING VARCHAR(250) CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY UNAVAILABILITYSTRING VARCHAR(250) CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY HEADERS VARCHAR(1000) CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY USERAGENT VARCHAR(1000) CHARACTER SET UTF8 DEFAULT ''");
				
			} else if (DBQueryUtil.isMssql()) {
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN QUERYSTRING NVARCHAR(MAX)");
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN AVAILABILITYSTRING NVARCHAR(250)");
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN UNAVAILABILITYSTRING NVARCHAR(250)");
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN HEADERS NVARCHAR(1000)");
				
				ResultSet set = null;
				try {
					
					String query = "SELECT default_constraints.name " +
							"FROM  sys.all_columns " +
							"INNER JOIN sys.tables ON all_columns.object_id = tables.object_id " +
							" INNER JOIN  sys.schemas ON tables.schema_id = schemas.schema_id " +
							" INNER JOIN sys.default_constraints ON all_columns.default_object_id = default_constraints.object_id " +
							"WHERE tables.name = 'AM_URL' " +
							"AND all_columns.name = 'USERAGENT'";
					
					set = AMConnectionPool.executeQueryStmt(query);
					String constraintName = null;
					
					// Runs only when USERAGENT has a default constraint. SQL Server refuses ALTER
					// COLUMN on a column bound to a default, so the constraint is dropped, the
					// column altered, and the default re-added under the fixed name
					// dt_AM_URL_USERAGENT. With no constraint row, USERAGENT is left unchanged on
					// MSSQL.
					if (set.next()) {
						// The name read from the catalog goes through matchTableNamePattern before
						// it is joined into the DDL string.
						constraintName = AMSecurityUtil.matchTableNamePattern(set.getString("name"));
						// These three statements are queued in the order drop, alter, re-add, and
						// that order must be kept. Altering first fails while the default is still
						// bound, and adding first clashes with the existing default.
						queryList.add("ALTER TABLE AM_URL DROP CONSTRAINT " + constraintName);
						queryList.add("ALTER TABLE AM_URL ALTER COLUMN USERAGENT NVARCHAR(1000)");
						queryList.add("ALTER TABLE AM_URL ADD CONSTRAINT dt_AM_URL_USERAGENT DEFAULT '' for USERAGENT");
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes14 :: Exception while dropping constraint on USERAGENT column in AM_URL table. Exception occured :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(set);
				}
			}
			
			// On MySQL USERAGENT keeps DEFAULT '' within the MODIFY, because MODIFY replaces the
			// whole column definition.
			AMBatchStmtExecutor.executeBatch(queryList);
			DBUtil.insertIntoGlobalConfig("am.url.columns.updated.v14460", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: Changing URL column type in AM_URL table. Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Migrates the AddVMS value in the AM_ARGS table
	 */
	private void updateHyperVHostArgs() {
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("HyperV_VMDiscovery_Migrated")) {
				return;
			}

			// A type id that is not numeric makes parseInt throw. The outer catch logs it and the
			// flag stays unset.
			int typeID = Integer.parseInt(Constants.getTypeId("Hyper-V-Server"));
			// A -1 id means the type is unknown. Nothing is updated and the flag is not written,
			// so the check repeats on the next call.
			if (typeID != -1) {
				// Maps 'Yes' to '2' and 'False' to '1'. Other values are left as they are.
				// Rerunning is harmless, because neither update matches its own output.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("AddVMS") + "='2' WHERE " + DBQueryUtil.escapeDBColumn("AddVMS") + "='Yes'");
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("AddVMS") + "='1' WHERE " + DBQueryUtil.escapeDBColumn("AddVMS") + "='False'");
				DBUtil.insertIntoGlobalConfig("HyperV_VMDiscovery_Migrated", "true");
			}

		} catch (Exception e) {
			AMLog.debug("updateHyperVHostArgs | Exception while updating the AddVMS value in AM_ARGS table");
			e.printStackTrace();
		}
	}
	/*
	 * Adds AlwaysOn resource & db related predefined thresholds for individual attributes
	 * wrt MSSQL resource
	 */
	public void predefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr(){
		ResultSet rs = null;
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("MSSQL_ALWAYSON_AVAIL_REPLICAS_PREDEFINEDTHRESHOLDS")){
				return;
			}
			/**
			 * ONLY for the server threshold need to be generated.
			 */
			int thresholdId = -1;
			// On the admin server no rows are inserted, but the flag below is still set, so this
			// server never adds these thresholds later.
			if (!EnterpriseUtil.isAdminServer() ) {
				// New ids continue from the current maximum. For example, MAX(ID) = 500 gives ids
				// 501 to 508 for the eight thresholds, bound to attributes 71064 to 71071 in the
				// same order.
				thresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG"));
				thresholdId++;
				// Each threshold adds three rows sharing one id: AM_THRESHOLDCONFIG,
				// AM_PATTERNMATCHERCONFIG and AM_PredefinedThreshold. Each insert runs on its own.
				// If one throws, rows already written stay, the flag is not set, and the next run
				// starts again from the new MAX(ID).
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Role',3,'This is a preconfigured Threshold for  Replica Role', 'QL', -1, 'Replica Role is in resolving state', 'QL', -1,'Replica Role is in resolving state','QL',-1,'Replica Role is healthy',-1,-1,-1,-1,-1,-1)");
				// The cache is loaded right after the config row exists and before the pattern and
				// attribute rows are added.
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				// Pattern values are comma-separated state names per severity: critical, warning,
				// then clear/info. Here 'Resolving' is both critical and warning, and 'Primary' or
				// 'Secondary' is clear.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Resolving','Resolving','Primary,Secondary')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71064,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO  AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Synchronization Health',3,'This is a preconfigured Threshold for Replica Synchronization Health', 'QL', -1, 'Replica Synchronization is not healthy', 'QL', -1,'Replica Synchronization is partially healthy','QL',-1,'Replica Synchronization is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Healthy','Partially Healthy','Healthy')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71065,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO  AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Connection Status',3,'This is a preconfigured Threshold for Replica Connection Status', 'QL', -1, 'Replica is disconnected', 'QL', -1,'Replica is disconnected','QL',-1,'Replica is connected',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Disconnected','Disconnected','Connected')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71066,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica State',3,'This is a preconfigured Threshold for Replica State', 'QL', -1, 'Replica is in critical state', 'QL', -1,'Replica is in warning state','QL',-1,'Replica is in online state',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				// Critical covers four states and clear covers two. A state listed in none of the
				// three columns matches no severity.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Offline,Pending Failover,Failed,Failed No Quorum','Pending','Online,Not Local')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71067,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Synchronization State',3,'This is a preconfigured Threshold for Database Synchronization State', 'QL', -1, 'Synchronization State of the database is critical', 'QL', -1,'Synchronization State of the database is in warning','QL',-1,'Synchronization State of the database is clear',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Synchronizing','Reverting,Initializing','Synchronizing,Synchronized')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71068,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Synchronization Health',3,'This is a preconfigured Threshold for Database Synchronization Health', 'QL', -1, 'Synchronization of the database is not healthy', 'QL', -1,'Synchronization of the database is partially healthy','QL',-1,'Synchronization of the database is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Healthy','Partially Healthy','Healthy')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71069,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Failover Readiness',3,'This is a preconfigured Threshold for Failover Readiness', 'QL', -1, 'Database is not ready for failover (Failover is possible with data loss)', 'QL', -1,'Database is not ready for failover (Failover is possible with data loss)','QL',-1,'Database is ready for failover',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Data Loss','Data Loss','No Data Loss')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71070,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database State',3,'This is a preconfigured Threshold for Database State', 'QL', -1, 'Database is suspended', 'QL', -1,'Database is suspended','QL',-1,'Database is resumed',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Suspended','Suspended','Resumed')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71071,"+thresholdId+",'MSSQL-DB-server')");
			}
			// Reached on both admin and non-admin servers after the block completes without an
			// exception.
			DBUtil.insertIntoGlobalConfig("MSSQL_ALWAYSON_AVAIL_REPLICAS_PREDEFINEDTHRESHOLDS","true");
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : PredefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr : Error occur in adding predefined thresholds for mssql alwayson availability replicas and databases attributes : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	 /**
	  * Checks the flag now, but this method does not set it. Every call made before the flag is
	  * set schedules another run.
	  */
	 public void addMissedCleanupEntries() {
	        if (DBUtil.getGlobalConfigValueasBoolean("isMissedCleanupAdded")) {
	            return;
	        }
	        // Each call creates a new Timer with its own non-daemon thread. The thread stays alive
	        // after the single task has run.
	        Timer timer = new Timer();
	        Calendar date = Calendar.getInstance();
	        // Calendar.HOUR adds one hour to the current time, so the cleanup runs once, an hour
	        // after this call.
	        date.add(Calendar.HOUR, 1);
	        timer.schedule(new TimerTask() {

	            @Override
	            public void run() {
	            	addMissingCleanupEntries();
	            }
	        }, date.getTime());
	        AMLog.logCleanupInfo("AMServicePackFixes : adding missed tables in AM_DataCleanupInfo scheduled at" + date.getTime().toString());
	    }
	 
}
