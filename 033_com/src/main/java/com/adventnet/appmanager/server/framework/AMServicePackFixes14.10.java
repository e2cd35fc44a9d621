package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AMServicePackFixes14 //NO OUTPUTENCODING
{

	/**
	 * One-time fix guarded by the "updateAlwaysOnParentChildMapper" flag. The flag is written only
	 * after every step below succeeds, so any exception leaves it unset and the whole fix runs
	 * again on the next call.
	 */
	public void updateParentChildMapperForAlwaysOn() {
		ResultSet rs = null;
		ResultSet rcaAlreadyAdded = null;
		ResultSet rcaRulesAlreadyAdded = null;
		Vector<String> resIDsToRemove = new Vector<String>();
		Map<Integer,Integer> parentChildIDs = new HashMap<Integer,Integer> ();   // Map of parent resource ID to child resource ID.
		// One below the next relationship ID, because nextID is incremented before each insert. If
		// getNextRelationshipid() returns 500, the first inserted row gets 500, the second 501.
		long nextID =DBUtil.getNextRelationshipid()-1;
		if(!DBUtil.hasGlobalConfigValue("updateAlwaysOnParentChildMapper")) {
			try{
				PreparedStatement update_stmt = AMConnectionPool.getPreparedStatement("UPDATE  AM_PARENTCHILDMAPPER SET  PARENTID=? where CHILDID=?");
				PreparedStatement insert_stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARENTCHILDMAPPER (RELATIONSHIPID, PARENTID,CHILDID) values (?,?,?)");
				String getunMappedAlwaysOnMOs_query ="select distinct mo.RESOURCEID,TYPE,RESOURCENAME,DISPLAYNAME from AM_ManagedObject mo "+" "+

				      "left join "+
				        "(select distinct pcm.CHILDID as RESOURCEID from AM_PARENTCHILDMAPPER pcm inner join AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID"+" "+  
				        "where mo1.TYPE in ('MSSQL-AvailabilityReplica','MSSQL-AvailabilityGroup'))"+" "+
				        "aa on mo.RESOURCEID=aa.RESOURCEID where aa.RESOURCEID IS NULL and mo.TYPE in ('MSSQL-AvailabilityDataBase','MSSQL-AvailabilityReplica')";
				rs = AMConnectionPool.executeQueryStmt(getunMappedAlwaysOnMOs_query);   // AlwaysOn databases and replicas that have no parent mapping
				while(rs.next()) {
					String res_id = String.valueOf(rs.getLong("RESOURCEID"));
					String resourceName = null;
					// The name goes into a quoted SQL literal below. Backslashes are doubled on
					// PostgreSQL, quadrupled on MySQL, and left as they are on other databases.
					if(DBQueryUtil.isPgsql()) {
						resourceName =  MSSQLServerUtil.findReplace(rs.getString("RESOURCENAME"),"\\","\\\\");
					}
					else if (DBQueryUtil.isMysql()) {
						resourceName =  MSSQLServerUtil.findReplace(rs.getString("RESOURCENAME"),"\\","\\\\\\\\");
					}else {
						resourceName = rs.getString("RESOURCENAME");
					}
					// A child's RESOURCENAME ends with "#" plus its DISPLAYNAME. Cutting that
					// suffix off gives the parent's RESOURCENAME: "S1#AG1#R1" with display name
					// "R1" gives "S1#AG1".
					String resourceDispName = "#"+rs.getString("DISPLAYNAME");
					StringBuffer parentResName = new StringBuffer(resourceName);
					// If "#DISPLAYNAME" is not in the name, lastIndexOf returns -1 and replace
					// throws. That ends the run in the catch below, with the flag unset.
					parentResName.replace(resourceName.lastIndexOf(resourceDispName), resourceName.length(), "");
					// Single quotes are doubled so the name stays inside the quoted literal in the
					// lookup query.
					String parentResNameLiteral = MSSQLServerUtil.findReplace(parentResName.toString(), "'", "''");
					String condition = null;
					// A replica's parent is an availability group. A database's parent is a
					// replica.
					if("MSSQL-AvailabilityReplica".equals(rs.getString("TYPE"))) { // resource type
						condition = "RESOURCENAME ='"+parentResNameLiteral+"' and TYPE='MSSQL-AvailabilityGroup'";
					}
					else {
						condition = "RESOURCENAME ='"+parentResNameLiteral+"' and TYPE='MSSQL-AvailabilityReplica'";
					}
					String parentIDToMap = DBUtil.getSingleDataFromDB("SELECT RESOURCEID from AM_ManagedObject where "+condition);
					// With no parent found, the child and all its child monitors are queued for
					// deletion instead of being mapped.
					if(parentIDToMap != null){
						boolean isParentChildMapped = DBUtil.isParentChildMapped(Integer.parseInt(parentIDToMap), rs.getInt("RESOURCEID"));
						if(!isParentChildMapped) {   // if the child already has a mapping, update it, else add a new record.
							if(DBUtil.isChildAlreadyAdded(rs.getString("RESOURCEID"))) {
								update_stmt.setInt(1, Integer.parseInt(parentIDToMap));
								update_stmt.setInt(2, rs.getInt("RESOURCEID"));	
								update_stmt.addBatch();
							}else {
								nextID++;
								insert_stmt.setLong(1, nextID);  
								insert_stmt.setInt(2, Integer.parseInt(parentIDToMap));
								insert_stmt.setInt(3, rs.getInt("RESOURCEID"));	
								insert_stmt.addBatch();
							}
							parentChildIDs.put(Integer.parseInt(parentIDToMap), rs.getInt("RESOURCEID")); // parentID and its child ID are stored.
						}
					}else{
						// This block If No parent, then removing the child from DB.
						Vector<String> parentIdToremove = new Vector<String>();
						parentIdToremove.add(res_id);
						resIDsToRemove.addAll(DBUtil.getChildMonitors(parentIdToremove));
						resIDsToRemove.add(res_id);
					}
				}
				// Batches run only after the loop, so every mapping is written together. An empty
				// batch is still executed and closed.
				AMConnectionPool.executeBatchandClose(update_stmt);
				AMConnectionPool.executeBatchandClose(insert_stmt);

				// Adding Parentchild ID in AM_RCAMAPPER
				PreparedStatement rcaInsert_stmt = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,?,?,?)");

				// Adding anyCondition ID in AM_RCARULESMAPPER
				PreparedStatement rcaRuleInsert_stmt = AMConnectionPool.getPreparedStatement("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE, ANYCONDITIONVALUE) values (?,?,?)");
				if(!parentChildIDs.isEmpty()) {
					for(Integer parentID : parentChildIDs.keySet()) {
						// These checks keep reruns from adding duplicate rows. The attribute IDs
						// here must match the ones set in the inserts.
						rcaAlreadyAdded = AMConnectionPool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID="+parentID+" and PARENT_RESOURCEATTRIBUTEMAPPERID=71059 and CHILDRESOURCEID="+parentChildIDs.get(parentID)+" and CHILD_RESOURCEATTRIBUTEMAPPERID=71061");
						if(!rcaAlreadyAdded.next()) {
							rcaInsert_stmt.setInt(1,parentID); 
							rcaInsert_stmt.setInt(2,71059); 
							rcaInsert_stmt.setInt(3,parentChildIDs.get(parentID));
							rcaInsert_stmt.setInt(4,71061); 
							rcaInsert_stmt.addBatch();
						}

						rcaRulesAlreadyAdded = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+parentChildIDs.get(parentID)+" and ATTRIBUTE=71061");
						if(!rcaRulesAlreadyAdded.next()){
							rcaRuleInsert_stmt.setInt(1,parentChildIDs.get(parentID));
							rcaRuleInsert_stmt.setInt(2,71061);
							rcaRuleInsert_stmt.setInt(3,1);
							rcaRuleInsert_stmt.addBatch();
						}
					}
				}
				// RCA rows are written before the deletions below, and only for pairs that were
				// mapped in this run.
				AMConnectionPool.executeBatchandClose(rcaInsert_stmt);
				AMConnectionPool.executeBatchandClose(rcaRuleInsert_stmt);
				if(resIDsToRemove.size() > 0){   // Removes the AlwaysOn MOs whose parent was not found.
					DataCollectionControllerUtil.deleteMO("000", resIDsToRemove, true);
				}
				DBUtil.insertIntoGlobalConfig("updateAlwaysOnParentChildMapper", "true");
			}catch (Exception exp) {
				AMLog.debug("AMServicePackFixes14 :: Parentchild mapper is updated for AlwaysOn related MOs . Exception occured :: "+exp.getMessage());
				exp.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closeResultSet(rcaAlreadyAdded);
				AMConnectionPool.closeResultSet(rcaRulesAlreadyAdded);
			}
		}
	}

	private void updateDirectoryEnhancements()
	{ 
		try{
			// Only FILTERFILES is checked. If it already exists, none of the four columns is
			// added, including the AM_DIR ones.
			if(!DBUtil.isColumnExists("AM_FILEDIR", "FILTERFILES")){
				String tableName= "AM_FILEDIR";
				String columnName= "FILTERFILES";
				String columnType= "VARCHAR(1000)";
				String length=null;
				String defaultValue = "DEFAULT ''";
				boolean isImportant=false;

				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);


				tableName= "AM_DIR";
				columnName= "FILESCOUNTMAINFOLDER";
				columnType= "BIGINT";
				length=null;
				defaultValue = "DEFAULT 0";
				isImportant=true;
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);


				tableName= "AM_DIR";
				columnName= "FILTERFILESHTML";
				columnType= "VARCHAR(255)";
				length=null;
				defaultValue = "DEFAULT ''";
				isImportant=true;
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);

				tableName= "AM_DIR";
				columnName= "FILTERFILESSEVERITY";
				columnType= "INT";
				length=null;
				defaultValue = "DEFAULT -1";
				isImportant=true;
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);

				// On MSSQL, adding a nullable column with a DEFAULT leaves existing rows NULL.
				// These statements set existing rows to the same values as the defaults.
				if(DBQueryUtil.isMssql()){
					AMConnectionPool.executeUpdateStmt("UPDATE AM_FILEDIR SET FILTERFILES='' WHERE FILTERFILES IS NULL");
					AMConnectionPool.executeUpdateStmt("UPDATE AM_DIR SET FILESCOUNTMAINFOLDER=0,FILTERFILESHTML='',FILTERFILESSEVERITY=-1 WHERE FILESCOUNTMAINFOLDER IS NULL OR FILTERFILESHTML IS NULL OR FILTERFILESSEVERITY IS NULL");
				}

				List<String> listOfDir = FileDirUtil.listOfExistingDirMonitors();
				if(listOfDir.size()>0){
					FileDirUtil.addToRCAMapper(listOfDir);
				}

			}
		}catch(Exception e){
			AMLog.debug("Error occured while updating for Directory Monitor Enhancements \n Error : "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void addColumnTimeSinceLastBackup() {
		try {
			DBUtil.addColumn("AM_DB2DATABASEDETAILS", "TIME_SINCE_LAST_BACKUP", "BIGINT", null, "DEFAULT -1", true);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addColumnTimeSinceLastBackup :: Exception occurred :: "+e.getMessage());
		}
	}
	private void updateScriptGlobalHealthControl(){
		try {
			DBUtil.addColumn("AM_ScriptArgs", "globalseverity", "VARCHAR", "5", "DEFAULT 'false'", true);
			if(DBQueryUtil.isMssql()) {
				String updateQuery = "UPDATE AM_ScriptArgs SET globalseverity='false' WHERE globalseverity IS NULL";
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("updateScriptGlobalHealthControl : Error while updating the column "+e.getMessage());
		}
	}
	
	private void addColumnDatabaseSqlSRQ() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.mssql.srq.column.added")) {
				// The column is added only if absent, but the flag is set in every case. After
				// that, the column is never checked again.
				if(!DBUtil.isColumnExists("AM_MSSQL_QRYBYSRQ", "DATABASENAME")) {  
					if(DBQueryUtil.isPgsql()) {
						DBUtil.addColumn("AM_MSSQL_QRYBYSRQ", "DATABASENAME", "VARCHAR(128)", null, "");
					}
					else if (DBQueryUtil.isMssql()) {
						DBUtil.addColumn("AM_MSSQL_QRYBYSRQ", "DATABASENAME", "NVARCHAR(128)", null, "");
					}
					else if(DBQueryUtil.isMysql()) {// as is utf8
						DBUtil.addColumn("AM_MSSQL_QRYBYSRQ", "DATABASENAME", "VARCHAR(128)", null, "CHARACTER SET UTF8");
					}
				}
				DBUtil.insertIntoGlobalConfig("am.mssql.srq.column.added","true");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes14.addColumnDatabaseSqlSRQ Exception due to:"+e.getMessage());
			e.printStackTrace();
		}
	}

	private void truncateAM_CONSECUTIVE_POLLSDATA() {
		try {
			// Truncates once when the flag is missing. It truncates again whenever the flag is
			// present but not true, so resetting the flag to false triggers another truncate.
			if(!DBUtil.hasGlobalConfigValue("am.truncate.AM_CONSECUTIVE_POLLSDATA")) {
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CONSECUTIVE_POLLSDATA");
				DBUtil.insertIntoGlobalConfig("am.truncate.AM_CONSECUTIVE_POLLSDATA", "true");
			} 
			else {
				if (!DBUtil.getGlobalConfigValueasBoolean("am.truncate.AM_CONSECUTIVE_POLLSDATA")) {
					AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CONSECUTIVE_POLLSDATA");
					DBUtil.insertOrUpdateGlobalConfigValue("am.truncate.AM_CONSECUTIVE_POLLSDATA", "true");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: truncateAM_CONSECUTIVE_POLLSDATA :: Exception occurred="+e.getMessage());
		}
	}

	private void deleteStorageTab(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.delete.storagetab")){
				// Removes tab 19 and its per-user mappings. The flag makes this run only once.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABS WHERE TABID=19");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABUSERMAPPING WHERE TABID=19");
				DBUtil.insertIntoGlobalConfig("am.delete.storagetab", "true");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : deleteStorageTab :: Exception occurred = "+e.getMessage());
		}
	}
	private void stopLongRunningProcesses(){
		String osName = System.getProperty("os.name");
		// Runs only on Windows. On other systems this method does nothing.
		if (osName.startsWith("Windows") || osName.startsWith("windows")) {
			try {
				String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "startup" + File.separator + "StopAllProcess.ps1";
				File psFile = new File(psFilePath);
				String psFileAbsPath = psFile.getAbsolutePath();
				// The script gets the install root as its argument. That root is the absolute path
				// with the relative script path cut off: "C:\App\conf\...\StopAllProcess.ps1"
				// gives "C:\App\".
				String processKillerScript = ProcessBuilderUtil.POWERSHELL_PATH
						+ " -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{" + "&'" + psFileAbsPath + "'" + " " + "'" + (psFileAbsPath.substring(0, psFileAbsPath.indexOf(psFilePath))) + "'" + "}\"";
				AMLog.debug("AMServicePackFixes14 :: stopLongRunningProcesses :: Command to execute : "+processKillerScript);
				Process proc = Runtime.getRuntime().exec(processKillerScript);
				// Stdin is closed so the script does not wait for input. The process is never
				// waited on, so startup continues while it runs.
				proc.getOutputStream().close();
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: stopLongRunningProcesses :: Exceptoion while killing long running process during startup : "+e.getMessage());
			}
		}
	}

	public static void addAdditionalUtilColumnInMypageWidgetTable() {
		try {
			if(!DBUtil.isColumnExists("AM_MYPAGE_WIDGETS","UTILCOLUMN4")) {
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "UTILCOLUMN4", "VARCHAR", "1000", null, true);
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: addAdditionalUtilColumnInMypageWidgetTable : Exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void alterServerConfigColumn(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.alter.serverconfig.valuecolumn")){
				String updateQuery = null;
				if(DBQueryUtil.isMssql()){
					updateQuery = "ALTER TABLE AM_SERVERCONFIG ALTER COLUMN VALUE NVARCHAR(250)";
				}else if(DBQueryUtil.isPgsql()){
					updateQuery = "ALTER TABLE AM_SERVERCONFIG ALTER COLUMN VALUE TYPE VARCHAR(250)";
				}else if(DBQueryUtil.isMysql()){
					updateQuery = "ALTER TABLE AM_SERVERCONFIG MODIFY VALUE VARCHAR(250)";
				}
				AMConnectionPool.executeUpdateStmt(updateQuery);
				DBUtil.insertIntoGlobalConfig("am.alter.serverconfig.valuecolumn", "true");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : alterServerConfigColumn :: Exception occurred : "+e.getMessage());
		}
	}

	public static void updateUserSession() {
		try {
			// A LOGOUTTIME of 0 marks a session still open. Such sessions are closed with the
			// current time and a restart message key. There is no flag, so this runs on every
			// call.
			AMConnectionPool.executeUpdateStmt("UPDATE AM_UserSession SET LOGOUTTIME = "+System.currentTimeMillis()+", DETAILS = 'am.webclient.UM.session.logout.restart.msg' WHERE LOGOUTTIME = 0");
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: updateUserSession :: Exception while updating the Logout Details of existing users during restart. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	} 

	private void addColumnForADIntegrations() {
		try {
			if(!DBUtil.hasGlobalConfigValue("apm.AD.column.basedn.added")) 
			{
				DBUtil.addColumn("AM_DOMAINCONTROLLERS", "BASEDN", "varchar", "255", null, true);
				DBUtil.insertOrUpdateGlobalConfigValue("apm.AD.column.basedn.added", "true");
			}
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: addColumnForADIntegrations() :: Exception occurred while adding base dn column in AM_DOMAINCONTROLLERS table. Error message is : "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void updateAddOnVersion()
	{
		try
		{
			// Writes "1" only when the key is absent. An existing value is never overwritten.
			if(!DBUtil.hasGlobalConfigValue("RBMAddOn")){
				DBUtil.insertIntoGlobalConfig("RBMAddOn", "1");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: updateAddOnVersion() :: Error while updating RBMAddOn key in Global Config table");
		}
	}

	private void migrateSybasePerformancePolling()
	{

		ResultSet rs = null;
		String status = null;
		String query = null;
		PreparedStatement ps =null;
		try
		{
			if(!DBUtil.hasGlobalConfigValue("am.migrate.sybase.performance.polling")) 
			{
				rs = AMConnectionPool.executeQueryStmt("SELECT STATUS FROM AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE ='SYBASE-DB-server' and COMPONENTNAME ='DATABASE DETAILS'");

				if(rs.next())
				{
					status = rs.getString(1);

				}

				String[] resTypes = {"SYBASE-DB-server"};
				Long[] resIds = DBUtil.getResourceIdForType(resTypes);

				// Maps the old global Sybase setting to the new component. "every" needs no
				// change. "onceaday" adds an enabled per-monitor row for each Sybase monitor.
				// "never" disables the component globally and per monitor.
				if(status.equalsIgnoreCase("every")){
					AMLog.debug("AMServicePackFixes14 :: migrateSybasePerformancePolling :: By default when migration happens sucessfully performance polling is set as every poll");
				}
				else if(status.equalsIgnoreCase("onceaday"))
				{
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,'SYBASEDATABASEDETAILS','true', 1440, 0)");
					for(int i = 0 ; i < resIds.length; i++) {
						ps.setLong(1,resIds[i]);
						ps.addBatch();
					}
					ps.executeBatch();
				}
				else if(status.equalsIgnoreCase("never"))
				{
					query = "UPDATE AM_GLOBAL_DISABLECOLLECTION SET STATUS='false' WHERE COMPONENTNAME='SYBASEDATABASEDETAILS'";
					AMConnectionPool.executeUpdateStmt(query);
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,'SYBASEDATABASEDETAILS','false', -1, 0)");
					for(int i = 0 ; i < resIds.length; i++) {
						ps.setLong(1,resIds[i]);
						ps.addBatch();
					}
					ps.executeBatch();

				}
				// Set after any status, including values that match none of the branches, so the
				// migration runs only once.
				DBUtil.insertOrUpdateGlobalConfigValue("am.migrate.sybase.performance.polling", "true");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: migrateSybasePerformancePolling :: Exception occurred="+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}
}
