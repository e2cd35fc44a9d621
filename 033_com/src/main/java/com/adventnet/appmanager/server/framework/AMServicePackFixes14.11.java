package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * One-off data fixes. Most are guarded by a global config flag, so they do their work once and are
 * skipped on later runs.
 */
public class AMServicePackFixes14 {

	/*
	 Removes hardware child monitors that appear more than once under the same parent, together with their events and alerts.
	 */
	private void deleteDuplicateHwMOs() {
		PreparedStatement ps = null;
		ResultSet rs = null, rs1 = null;
		// Nothing is deleted on an admin server.
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		try
		{
			// Finds each parent that has more than one child of the same hardware type and name.
			// One row is returned per such group.
			String qry = "SELECT M.RESOURCEID as PARENT_RESOURCEID,M.RESOURCENAME AS PARENT_RESOURCENAME,M1.RESOURCENAME AS MO_NAME,COUNT(P.CHILDID) AS MO_COUNT,M1.TYPE AS MO_TYPE FROM AM_ManagedObject M JOIN AM_PARENTCHILDMAPPER P ON P.PARENTID=M.RESOURCEID JOIN AM_ManagedObject M1 ON M1.RESOURCEID=P.CHILDID AND M1.TYPE IN ('Hw_Temperature','Hw_PowerSupply','Hw_Fan','Hw_Disk','Hw_Cpu','Hw_Array','Hw_Memorydevice','Hw_Chassis') GROUP BY M.RESOURCENAME,M1.RESOURCENAME,M.TYPE,M1.TYPE,M.RESOURCEID HAVING COUNT(P.CHILDID)>1";
			rs = AMConnectionPool.executeQueryStmt(qry);

			while(rs.next())
			{
				AMLog.debug("AMServicePackFixes14 : deleteDuplicateHwMOs :: Query Output for AM_ManagedObject: PARENT_RESOURCEID:"+rs.getString("PARENT_RESOURCEID")+" PARENT_RESOURCENAME:"+rs.getString("PARENT_RESOURCENAME")+" MO_NAME:"+rs.getString("MO_NAME")+" MO_COUNT:"+rs.getString("MO_COUNT")+" MO_TYPE:"+rs.getString("MO_TYPE"));


				Vector<String> childMOs = new Vector<String>();
				String childMOID = "";
				String moName = rs.getString("MO_NAME");

				String childMOListQry = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
				ps = AMConnectionPool.getPreparedStatement(childMOListQry);
				ps.setString(1, moName);

				rs1 = ps.executeQuery();
				while(rs1.next())
				{
					childMOs.add(String.valueOf(rs1.getLong("RESOURCEID")));
				}

				// "[a, b, c]" -> "a, b, c" for the IN clause
				childMOID = childMOs.toString();
				childMOID = childMOID.substring(1, childMOID.length() - 1);


				// Events and alerts are removed before the monitors themselves. Each delete is
				// also written to the update file before it runs.
				String eventDeleteQry = "DELETE FROM Event WHERE SOURCE IN (" +childMOID+")";
				EnterpriseUtil.addUpdateQueryToFile(eventDeleteQry);
				AMConnectionPool.executeUpdateStmt(eventDeleteQry);


				String alertDeleteQry = "DELETE FROM Alert WHERE SOURCE IN (" +childMOID+")";
				EnterpriseUtil.addUpdateQueryToFile(alertDeleteQry);
				AMConnectionPool.executeUpdateStmt(alertDeleteQry);

				DataCollectionControllerUtil.deleteMO("000", childMOs, false);// No I18N
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : deleteDuplicateHwMOs :: Exception occurred = "+ex.getMessage());
		}finally
		{
			AMConnectionPool.closeResultSet( rs);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}	
	}



	private void clearAWSS3ConfigAttributesAlerts() {
		// Once this flag is stored, the cleanup never runs again.
		if(DBUtil.hasGlobalConfigValue("am.awsS3ClearConfigAttributesAlerts")) {
			return;
		}
		try {
			// Rows are deleted only on an existing database. A fresh install just records the
			// flag.
			if(DBUtil.hasGlobalConfigValue("DBINITIALISED")) {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (11100,11102,11105)");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (11100,11102,11105)");

				// Alert and Event keep CATEGORY as text, so the same IDs are compared here as
				// strings.
				AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE CATEGORY IN ('11100','11102','11105')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE CATEGORY IN ('11100','11102','11105')");
			}
			// Not reached after an exception, so a failed cleanup is retried on the next run.
			DBUtil.insertIntoGlobalConfig("am.awsS3ClearConfigAttributesAlerts","true");// No I18N
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: clearAWSS3ConfigAttributesAlerts() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	private void insertKeyToAWSS3BucketsCloudWatchAPIOption() {
		if(DBUtil.hasGlobalConfigValue("am.awsS3BucketsCloudWatchAPIOption")) { //No I18N
			return;
		}
		try {
			// Stores "true" on a fresh install and "false" when the database was already
			// initialised. It is written once and then left as it is.
			String isFreshInstallation = "true";//No I18N
			if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
				isFreshInstallation = "false";	//No I18N
			}
			DBUtil.insertIntoGlobalConfig("am.awsS3BucketsCloudWatchAPIOption", isFreshInstallation);// No I18N
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: insertKeyToAWSS3BucketsServiceAPIOption() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 *  Adds predefined thresholds for the MySQL replication attributes (Slave IO, Slave SQL, Last Error) and maps them to all MySQL monitors.
	 */
	public void predefinedDefaultThresholdsForMySQLReplAttrs(){
		ResultSet rs = null;
		try{
			String SERVER = "MYSQL-DB-server";									// No I18N 
			int SLAVE_IO_ATTR_ID = 3172, SLAVE_SQL_ATTR_ID = 3173, REPL_LASTERROR_ATTR_ID = 3174;

			if(!DBUtil.getGlobalConfigValueasBoolean("MYSQL_REPL_PREDEFINED_THRESHOLDS_ADDED")){	//No I18N
				int SLAVE_IO_THRESHOLD_ID = -1, SLAVE_SQL_THRESHOLD_ID = -1, REPL_LASTERROR_ID = -1, resID = -1;

				if(!EnterpriseUtil.isAdminServer()){
					// new threshold ids follow the highest existing one
					int maxThresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG")); // No I18N
					// The three new thresholds take consecutive IDs. With a maximum of 500 they
					// get 501, 502 and 503.
					SLAVE_IO_THRESHOLD_ID = maxThresholdId+1;
					// Each threshold row is inserted and cached before the pattern and predefined
					// rows that refer to its ID.
					AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+SLAVE_IO_THRESHOLD_ID+",'MySql Replication Slave IO',3,'Preconfig Threshold for Slave IO running', 'QL', -1, 'Slave IO is not running', 'QL', -1,'Slave IO is connecting','QL',-1,'Slave IO is running',-1,-1,-1,-1,-1,-1)");																														//No I18N
					AMCacheHandler.setThresholdProfileinCache(SLAVE_IO_THRESHOLD_ID); 
					AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+SLAVE_IO_THRESHOLD_ID+",'No','Connecting','Yes')"); //No I18N
					AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+SLAVE_IO_ATTR_ID+","+SLAVE_IO_THRESHOLD_ID+",'"+SERVER+"')");//No I18N

					SLAVE_SQL_THRESHOLD_ID = SLAVE_IO_THRESHOLD_ID+1;
					AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values("+SLAVE_SQL_THRESHOLD_ID+",'MySql Replication Slave SQL',3,'Preconfig Threshold for Slave SQL running', 'QL', -1, 'Slave SQL is not running', 'QL', -1,'','QL',-1,'Slave SQL is running',-1,-1,-1,-1,-1,-1)");			//No I18N
					AMCacheHandler.setThresholdProfileinCache(SLAVE_SQL_THRESHOLD_ID); 
					AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values("+SLAVE_SQL_THRESHOLD_ID+",'No','-','Yes')");	//No I18N
					AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+SLAVE_SQL_ATTR_ID+","+SLAVE_SQL_THRESHOLD_ID+",'"+SERVER+"')");//No I18N

					REPL_LASTERROR_ID = SLAVE_SQL_THRESHOLD_ID+1;
					AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values("+REPL_LASTERROR_ID+",'MySql Replication Last Error',3,'Preconfig Threshold for Replication Last Error', 'NQ', -1, 'Errors', 'QL', -1,'','QL',-1,'No Errors',-1,-1,-1,-1,-1,-1)");			//No I18N
					AMCacheHandler.setThresholdProfileinCache(REPL_LASTERROR_ID); 
					AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values("+REPL_LASTERROR_ID+",'No Errors','-','No Errors')");	//No I18N
					AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+REPL_LASTERROR_ATTR_ID+","+REPL_LASTERROR_ID+",'"+SERVER+"')");//No I18N

					// Inserts three mapper rows per MySQL monitor (Last Error, Slave SQL and Slave
					// IO), all in one statement. The cache below is filled only when this insert
					// does not return -1.
					int result = AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, "+REPL_LASTERROR_ATTR_ID+", "+REPL_LASTERROR_ID+" from AM_ManagedObject where TYPE='"+SERVER+"' union "+ //No I18N
							"select RESOURCEID, "+SLAVE_SQL_ATTR_ID+", "+SLAVE_SQL_THRESHOLD_ID+" from AM_ManagedObject where TYPE='"+SERVER+"' union "+ //No I18N
							"select RESOURCEID, "+SLAVE_IO_ATTR_ID+", "+SLAVE_IO_THRESHOLD_ID+" from AM_ManagedObject where TYPE='"+SERVER+"'");	//No I18N
					if(result != -1) {
						rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='"+SERVER+"'");	  //No I18N 
						while(rs.next()) {
							resID = rs.getInt("RESOURCEID");
							// Cache keys are "<resourceId>_<attributeId>". For example, monitor
							// 10000001 and Slave IO give "10000001_3172", which maps to the Slave
							// IO threshold ID.
							AMCacheHandler.setThresholdconfiguration(resID + "_"+SLAVE_IO_ATTR_ID,String.valueOf(SLAVE_IO_THRESHOLD_ID)); //No I18N
							AMCacheHandler.setThresholdconfiguration(resID + "_"+SLAVE_SQL_ATTR_ID,String.valueOf(SLAVE_SQL_THRESHOLD_ID)); //No I18N
							AMCacheHandler.setThresholdconfiguration(resID + "_"+REPL_LASTERROR_ATTR_ID,String.valueOf(REPL_LASTERROR_ID)); //No I18N
							Constants.addThresholdEntry(SLAVE_IO_ATTR_ID, resID); 
							Constants.addThresholdEntry(SLAVE_SQL_ATTR_ID, resID); 
							Constants.addThresholdEntry(REPL_LASTERROR_ATTR_ID, resID); 
						}
					}
				}

				// Also reached on an admin server, where nothing was inserted, so the flag is set
				// there as well.
				DBUtil.insertIntoGlobalConfig("MYSQL_REPL_PREDEFINED_THRESHOLDS_ADDED","true");// No I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : predefinedDefaultThresholdsForMySQLReplAttrs : Error occur in adding predefined thresholds for mysql monitor replication status attributes : "+e.getMessage() );
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}



	/**
	 * Moves the replication columns of AM_MYSQLREPLICATION and AM_MYSQLPERFORMANCE into AM_MYSQLREPLICATION_STATS and drops them from the old tables.
	 */
	public void migrateMySQLDataToMySQLReplicationStats(){
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("MYSQL_REPL_DATA_MIGRATE"))	//No I18N
			{
				// Only copies while the old column still exists. Once the columns are dropped,
				// later runs just set the flag.
				if(DBUtil.isColumnExists("AM_MYSQLREPLICATION", "SLAVE_IO_STATUS")){
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYSQLREPLICATION_STATS VALUES(?,?,?,?,?,?,?)");//No I18N
					if(!EnterpriseUtil.isAdminServer()){
						// The RIGHT JOIN keeps every performance row, even when a monitor has no
						// replication row. In that case the replication strings are null and
						// getInt returns 0 for a null SECONDS_BEHIND_MASTER.
						rs = AMConnectionPool.executeQueryStmt("SELECT t2.RESOURCEID, t1.SLAVE_IO_STATUS, t1.SLAVE_IO_RUNNING, t1.SLAVE_SQL_RUNNING,t1.LAST_ERROR, t2.SECONDS_BEHIND_MASTER, t2.COLLECTIONTIME FROM AM_MYSQLREPLICATION t1 RIGHT JOIN AM_MYSQLPERFORMANCE t2 ON t1.RESOURCEID =t2.RESOURCEID ORDER BY t2.COLLECTIONTIME");//No I18N
						while(rs.next()){
							ps.setInt(1, rs.getInt("RESOURCEID")); //No I18N 
							ps.setString(2, rs.getString("SLAVE_IO_STATUS")); //No I18N 
							ps.setString(3, rs.getString("SLAVE_IO_RUNNING")); //No I18N 
							ps.setString(4, rs.getString("SLAVE_SQL_RUNNING")); //No I18N 
							ps.setString(5, rs.getString("LAST_ERROR")); //No I18N 
							ps.setInt(6, rs.getInt("SECONDS_BEHIND_MASTER")); //No I18N 
							ps.setLong(7,rs.getLong("COLLECTIONTIME")); //No I18N 
							ps.addBatch();
						}
						AMConnectionPool.executeBatchandClose(ps);
						AMLog.debug("AMServicePackFixes14 : migrateMySQLDataToMySQLReplicationStats got executed successfully!");
					}
					// Columns are dropped only after the batch has run. If the copy throws, the
					// drops and the flag are skipped, so the migration is tried again. On an admin
					// server nothing is copied, but the columns are still dropped.
					DBUtil.dropColumn("AM_MYSQLPERFORMANCE", "SECONDS_BEHIND_MASTER"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLPERFORMANCE", "REPLICATION_STATUS"); // NO I18N
					
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "SLAVE_IO_STATUS"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "SLAVE_IO_RUNNING"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "SLAVE_SQL_RUNNING"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "LAST_ERROR"); //NO I18N
				}
				DBUtil.insertIntoGlobalConfig("MYSQL_REPL_DATA_MIGRATE", "true");	//No I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : migrateMySQLDataToMySQLReplicationStats : Error occured while moving existing mysql monitor replication metrics data to AM_MYSQLREPLICATION_STATS : "+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}

	}


	private void updateIconForWebMonitors(){
		try {
			if(!DBUtil.hasGlobalConfigValue("am.update.web.monitors.icons.14940")){
				PreparedStatement ps = null;
				try
				{
					// The four icon updates share one statement and run as a single batch.
					ps = AMConnectionPool.getPreparedStatement("update AM_ManagedResourceType set IMAGEPATH =? where RESOURCETYPE=?"); 
					ps.setString(1,"/images/icon_monitors_apacheserver.png");//No I18N
					ps.setString(2,"Apache-server");//No I18N
					ps.addBatch();

					ps.setString(1,"/images/icon_monitors_php.png");//No I18N
					ps.setString(2,"PHP");//No I18N
					ps.addBatch();

					ps.setString(1,"/images/icon_monitors_webserver.png");//No I18N
					ps.setString(2,"WEB-server");//No I18N
					ps.addBatch();

					ps.setString(1,"/images/icon_monitors_webservice.png");//No I18N
					ps.setString(2,"Web Service");//No I18N
					ps.addBatch();

					ps.executeBatch();
					// The flag is set only after the batch succeeds. The inner catch keeps it
					// unset on failure, so the update is retried on the next run.
					DBUtil.insertIntoGlobalConfig("am.update.web.monitors.icons.14940", "true");	//No I18N
				}catch(Exception e) {
					AMLog.debug("Error while updating the icon names for Web monitors : "+e.getMessage()); //No I18N
					e.printStackTrace();
				}finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}catch(Exception e) {
			AMLog.debug("Error while updating the icon names for Web monitors : "+e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}

	// Installations without a stored SQL driver type keep using the jTDS driver.
	public void updateSQLDriverTypeForUpgrades() {
		try{
			// Written only when no driver type is stored, so a value that already exists is kept.
			if(!DBUtil.hasGlobalConfigValue("SQLDriverType")) {
				DBUtil.insertOrUpdateGlobalConfigValue("SQLDriverType", "jtdsdriver");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: migrateSybasePerformancePolling :: Exception occurred="+ex.getMessage());
		}
	}
}
