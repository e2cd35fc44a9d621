package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.me.helpdesk.object.TicketSettings;
import java.security.Security;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * These are upgrade steps. Most are guarded by a marker key in global config so completed work is
 * skipped on later runs. Each step catches and logs its own exceptions so one failure does not
 * stop the others.
 */
public class AMServicePackFixes14 {
	private void alterAM_OAUTHPROVIDERTabularColumn() //NO I18N
	{
		if(!DBUtil.hasGlobalConfigValue("OAUTHPROVIDER_REFRESHTOKEN_COLUMN_UPDATED")) //NO I18N
		{
			PreparedStatement ps = null;
			try {
				String query = null;
				if(DBQueryUtil.isPgsql())
				{
					query = "ALTER TABLE AM_OAUTHPROVIDER ALTER COLUMN REFRESHTOKEN TYPE VARCHAR(5000)"; // No I18N
				}
				else if(DBQueryUtil.isMssql())
				{
					query = "ALTER TABLE AM_OAUTHPROVIDER ALTER COLUMN REFRESHTOKEN VARBINARY(5000)"; // No I18N
				}
				else{
					query = "ALTER TABLE AM_OAUTHPROVIDER MODIFY COLUMN REFRESHTOKEN VARCHAR(5000)"; // No I18N
				}

				ps = AMConnectionPool.getPreparedStatement(query);
				ps.executeUpdate();
				// The marker is written only after the ALTER succeeds, so a failed alter is
				// retried next time.
				DBUtil.insertIntoGlobalConfig("OAUTHPROVIDER_REFRESHTOKEN_COLUMN_UPDATED","true");	// No I18N
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: Exception while altering 'REFRESHTOKEN' column in AM_OAUTHPROVIDER table. Exception occured :: " + e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	private void insertTrapSurgeGlobalConfig() {
		try {
			// Defaults are inserted only when absent, so values already chosen are left alone.
			if(!DBUtil.hasGlobalConfigValue("disableAllTrapListeners")) {
				DBUtil.insertIntoGlobalConfig("disableAllTrapListeners","false");
			}
			if(!DBUtil.hasGlobalConfigValue("disableIndividualTrapListener")) {
				DBUtil.insertIntoGlobalConfig("disableIndividualTrapListener","false");
			}
		}
		catch (Exception ex) {
			AMLog.debug("AMServicePackFixes14 :: Exception in insertTrapSurgeGlobalConfig() Exception occured :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	private void alterLockwaitColumnInOracleMon() {
		// Any missing or non-true value triggers the alter. insertOrUpdate covers a key that
		// already exists with false.
		if(!DBUtil.getGlobalConfigValueasBoolean("OracleBlockersTableColumnSizeChange")){

			String query =DBQueryUtil.getAlterColumnQuery("OracleBlockers","LOCKWAIT", "VARCHAR(50)");

			try {
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertOrUpdateGlobalConfigValue("OracleBlockersTableColumnSizeChange","true");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: Error occured while Altering "+ "Table OracleBlockers , Message =" + e.getMessage());				
			}
		}
	}

	private void initiateProbeKeyRegenarationTimer()
	{
		try
		{
			if(!DBUtil.hasServerConfigValue("am.restart.proberegenerationkey.timer")){

				// Inserted once. The MySQL update and the regeneration call below run on every
				// invocation.
				DBUtil.insertIntoServerConfig("am.restart.proberegenerationkey.timer", "1", 0, true, 130,false,"AAM");//NO i18N
			}
			if(DBQueryUtil.isMysql()){
				String updateQuerry="UPDATE AM_SERVERCONFIG SET SHOWKEYINUI='0' WHERE NAME='am.restart.proberegenerationkey.timer'";//NO i18N
				AMConnectionPool.executeUpdateStmt(updateQuerry);
			}
			EnterpriseUtil.intiateProbKeyRegeneration(false);

		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: Error occured while initiateProbeKeyRegenarationTimer , Message =" + e.getMessage());
		}
	}

	private void insertKeyforRCAOrdering(){
		if(!DBUtil.hasGlobalConfigValue("rca_sorting")){
			try{
				String isFreshInstallation = "true";
				// DBINITIALISED absent means a fresh install, which gets true; upgraded installs
				// get false.
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("rca_sorting", isFreshInstallation);
				AMLog.debug("AMServicePackFixes14 :: insertKeyforRCAOrdering() - key inserted with value : " +isFreshInstallation);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void createOrUpdateMSSQLBackupMo(){		
		ResultSet rs = null;
		Vector<String> existingBackupIDs =  new Vector<String>();
		Map<Long,Long> newBackupIDs = new HashMap<Long,Long>();
		Map<String,String> backupDisplayNameMap = new HashMap<String,String>();
		Map<String,Integer> backupParentIDMap = new HashMap<String,Integer>();
		Map<String,Long> backupResourceIDMap = new HashMap<String,Long>();		
		Map<String,String> backupTypeMap = new HashMap<String,String>();
		
		if(!DBUtil.hasGlobalConfigValue("updateMSSQLBackupMos")){//NO I18N
			Statement updateStmt = null;
			Statement insert_stmt = null;
			try
			{
				rs = AMConnectionPool.executeQueryStmt("select mo.RESOURCEID as BACKUPID,BKUPTYPE,DBNAME,pcm.PARENTID,mo1.RESOURCENAME as SQLRESOURCE from AM_ManagedObject mo inner join  AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID inner join AM_MSSQL_BACKUP b on mo.RESOURCEID=b.RESOURCEID inner join AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID where mo.TYPE='MSSQL-Backup' order by DBNAME,BKUPTYPE");
				updateStmt = AMConnectionPool.getConnection().createStatement(); 
				while(rs.next())
				{
					// Names take the form <server>#<backup type label>#<db>; the display name is
					// <db>[BackupType:<label>]. Because the map lookup is on BKUPTYPE, two types
					// of one DB give two distinct names.
					String backupResourceName = rs.getString("SQLRESOURCE")+"#"+ MSSQLUtil.backupType.get(rs.getString("BKUPTYPE"))+"#"+rs.getString("DBNAME");
					String backupDbsdispName = rs.getString("DBNAME")+"[BackupType:"+MSSQLUtil.backupType.get(rs.getString("BKUPTYPE"))+"]";
					// The first row seen for a BACKUPID keeps that resource and is only renamed.
					// Later rows sharing the same BACKUPID are split out into new monitors below.
					// The query order decides which backup type keeps the original ID.
					if(!existingBackupIDs.contains(rs.getString("BACKUPID"))){
						String query = "update AM_ManagedObject set RESOURCENAME='"+backupResourceName+"',DISPLAYNAME='"+backupDbsdispName+"' where RESOURCEID="+ rs.getLong("BACKUPID");
						existingBackupIDs.add(rs.getString("BACKUPID"));
						updateStmt.addBatch(query);
					}
					else{						
						// These maps are keyed by the new resource name, so if two rows yield the
						// same name, the last row wins.
						backupDisplayNameMap.put(backupResourceName, backupDbsdispName);
						backupParentIDMap.put(backupResourceName, rs.getInt("PARENTID"));
						backupResourceIDMap.put(backupResourceName, rs.getLong("BACKUPID"));
						backupTypeMap.put(backupResourceName, rs.getString("BKUPTYPE"));
					}					
				}
				Iterator j = backupDisplayNameMap.keySet().iterator();
				while(j.hasNext())
				{
					String backupResourceName = (String) j.next();
					int resID = MSSQLServerUtil.CheckandinsertAMMO(backupResourceName, "MSSQL-Backup",backupDisplayNameMap.get(backupResourceName), backupParentIDMap.get(backupResourceName));
					// Only the row with this BKUPTYPE is moved to the new ID; the other types stay
					// on the original resource.
					String query = "update AM_MSSQL_BACKUP set RESOURCEID="+ resID +" where RESOURCEID="+backupResourceIDMap.get(backupResourceName)+" and BKUPTYPE='"+backupTypeMap.get(backupResourceName)+"'"; 				
					newBackupIDs.put((long)resID,backupResourceIDMap.get(backupResourceName));
					updateStmt.addBatch(query);
				}
				updateStmt.executeBatch();
				updateStmt.clearBatch();
				insert_stmt = AMConnectionPool.getConnection().createStatement();

				for(Long backupDBId : newBackupIDs.keySet())
				{
					// The new monitor inherits the original's threshold and action mappings for
					// 3833, 3834 and 3838, read from the old ID.
					String threshold_query = "insert into AM_ATTRIBUTETHRESHOLDMAPPER select "+backupDBId+", ATTRIBUTE,THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (3833,3834,3838) and ID="+newBackupIDs.get(backupDBId);
					String thresholdaction_query = "insert into AM_ATTRIBUTEACTIONMAPPER select "+backupDBId+"  , ATTRIBUTE,SEVERITY,ACTIONID from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE in (3833,3834,3838) and ID="+newBackupIDs.get(backupDBId);
					insert_stmt.addBatch(threshold_query);
					insert_stmt.addBatch(thresholdaction_query);
				}				
				insert_stmt.executeBatch();
				insert_stmt.clearBatch();

				for(Long newbackupDBId : newBackupIDs.keySet())
				{
					// Cache keys take the form <resourceid>_<attribute>, for example
					// 10000052_3833. They are refreshed only after the inserts commit to the
					// tables.
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+ "_" + 3833);
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+ "_" + 3834);
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+ "_" + 3838);
				}
				// The marker is written last, so any failure above leaves it unset and the whole
				// split runs again on the next call.
				DBUtil.insertIntoGlobalConfig("updateMSSQLBackupMos", "true");
			}
			catch(Exception e)
			{
				AMLog.debug("AMServicePackFixes14 :: Updating the resoure name of the MSSQL-Backup Mos. Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
				if(updateStmt != null)
				{
					try {
						updateStmt.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(insert_stmt != null)
				{
					try {
						insert_stmt.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		// This check is independent of the split above and runs even if that part failed. The
		// value is true when any mapping exists for 3839 or 3864.
		if(!DBUtil.hasGlobalConfigValue("showTableLevelBackupAttributes")){ //NO I18N
			AMLog.debug("UpdateMSSQLBackupMo :: Enable/Diable show table level attributes"); //NO I18N
			try 
			{
				rs = AMConnectionPool.executeQueryStmt("select distinct ID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (3839,3864)");
				if(rs.next()){
					DBUtil.insertIntoGlobalConfig("showTableLevelBackupAttributes","true"); //NO I18N
				}
				else{
					DBUtil.insertIntoGlobalConfig("showTableLevelBackupAttributes","false"); //NO I18N
				}
			} 
			catch (Exception e)
			{
				AMLog.debug("AMServicePackFixes14 :: Enabling/Disabling to show table level sql backup attributes . Exception occured :: " + e.getMessage());
				e.printStackTrace();				
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	
	private void removeTimeoutOptioninOraceCredTemplate() {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.oracle.credentiallists.updated"))
			{
				String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='ORACLE-DB-server'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					int credId = rs.getInt(1);
					String jsonString = rs.getString(2);
					JSONArray credential = new JSONArray(jsonString);
					JSONArray newCred =  new JSONArray();
					for(int i=0;i<credential.length();i++)
					{
						JSONObject jsonObjectValue = credential.getJSONObject(i);
						String rowName = FormatUtil.getString(jsonObjectValue.getString("rowName"));
						
						if(!("oracleSocketTimeout".equals(rowName) || "oracleQueryTimeout".equals(rowName)))
						{
							newCred.put(jsonObjectValue);
						}
					}
					// Filtering an array that was already filtered yields the same array.
					// Rerunning after a partial failure therefore rewrites earlier rows
					// harmlessly.
					ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = "+credId);
					ps.setString(1, newCred.toString());
					ps.executeUpdate();
				}
				DBUtil.insertIntoGlobalConfig("am.oracle.credentiallists.updated", "true");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: removeTimeoutOptioninOraceCredTemplate :: Exception occurred :: "+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
	}
	
	private void updateTicketSettings() 
	{
		// This runs only while the old key is true. Deleting it after the insert makes the step
		// run once, and a failed insert keeps the key so the step is retried.
		if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdpDoNotUpdateTicket")) //NO OUTPUT
		{
			PreparedStatement ps = null;
			try
			{
				ps= AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");//NO OUTPUT

				ps.setShort(1, new Integer(2).shortValue());
				ps.setShort(2, new Integer(13).shortValue());
				ps.setString(3, TicketSettings.UpdateTicketPolicy.UPDATE_NOTES.toString());
				AMConnectionPool.executeUpdateStmt(ps);

				DBUtil.deleteGlobalConfigValue("am.cmdb.sdpDoNotUpdateTicket");//NO OUTPUT
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to " + e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	private void enableWeakAlgo() {
		
		try
		{
			String enabledAlgos = Security.getProperty("jdk.tls.disabledAlgorithms");
			// The decision is made once. Later changes to jdk.tls.disabledAlgorithms do not alter
			// the stored value.
			if(!DBUtil.hasGlobalConfigValue("enableWeakAlgo"))
			{
				//weak algorithms are enabled only when no TLS algorithm is disabled
				if(!"".equals(enabledAlgos) && enabledAlgos != null)
				{
					DBUtil.insertIntoGlobalConfig("enableWeakAlgo", "false");
				}
				else
				{
					DBUtil.insertIntoGlobalConfig("enableWeakAlgo", "true");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 | Exception while updating value of 'enableWeakAlgo' in GlobalConfig table");
		}
	}
	
	public void updateWeblogicHeapSizeAttributeDispName(){
		
		if(!DBUtil.hasGlobalConfigValue("weblogic.heapsize.dispname.updated")){
			String query="Update AM_ATTRIBUTES set DISPLAYNAME='am.webclient.common.used.text' where ATTRIBUTEID=224";
			try
			{
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("weblogic.heapsize.dispname.updated", "true");
			}
			catch(Exception ex){
				ex.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: Exception while updating Weblogic Heap Size display naaltering 'REFRESHTOKEN' column in AM_OAUTHPROVIDER table.me Exception occured :: " + ex.getMessage());
			}
		}
	}

	private void alterTempStatusIdColumnLength() {
		if (!DBUtil.hasGlobalConfigValue("am.tempStatus.id.length")) {//NO I18N
			try
			{
				if(DBQueryUtil.isMssql()){
					// On MSSQL a column inside the primary key cannot be altered while the key
					// exists. The key is dropped first and then rebuilt over the same four
					// columns.
					DBQueryUtil.dropPrimayKeyConstraint("AM_TEMP_LATESTSTATUS");//NO I18N
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TEMP_LATESTSTATUS ALTER COLUMN ID VARCHAR(250) NOT NULL");//NO I18N
					DBQueryUtil.addPrimaryKeyConstraint("AM_TEMP_LATESTSTATUS","ID, RESOURCEID, ATTRIBUTEID, LATESTDATACOLLECTIONTIME");//NO I18N
				}
				else if(DBQueryUtil.isPgsql())
				{
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TEMP_LATESTSTATUS ALTER COLUMN ID SET DATA TYPE VARCHAR(250), ALTER COLUMN ID SET NOT NULL");//NO I18N
				}
				else if(DBQueryUtil.isMysql())
				{
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TEMP_LATESTSTATUS MODIFY ID VARCHAR(250)");//NO I18N
				}
				// This is reached on any database, including one matched by none of the branches
				// above, so the marker is set there without any change.
				DBUtil.insertIntoGlobalConfig("am.tempStatus.id.length", "true");//NO I18N
				AMLog.debug("AMServicePackFixes14 :: alterTempStatusIdColumnLength() - AM_TEMP_LATESTSTATUS : ID length increased to 250");//NO I18N
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void updateAmazonServicesWithNewChildService()
	{
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "LAMBDA", "am.aws.update.amazonservices.lambda");
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "BEANSTALK", "am.aws.update.amazonservices.elasticbeanstalk");
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "ECS", "am.aws.update.amazonservices.ecs");
	}
	
	private void alterHostCPUMemDataTableForStealTime(){
		try{
			// Existing rows get NULL for the new column.
			DBUtil.addColumn("HostCpuMemDataCollected", "STEALCPUTIME","BIGINT", "", "DEFAULT NULL", true);
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: alterHostCPUMemDataTableForStealTime :: Exception occurred :: "+e.getMessage());
		}
	}
	
	/**
	 * No marker guards this step, so it re-checks and unmanages matching monitors on every call.
	 */
	private void unmanageIE_BasedRBM()
	{
		PreparedStatement ps = null;
		ResultSet rs =null;
		try
		{
			// A base ID that is not numeric throws here and is only logged. A value of zero or
			// less skips the step.
			Long typeID = Long.parseLong(DBUtil.getBaseId("RBM"));
			if(typeID>0){
				String rbmArgsTableName = "AM_ARGS_"+typeID;
				StringBuilder resIds = new StringBuilder("");
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from "+ rbmArgsTableName+ " where \"browserType\" = '3'"); // No I18N
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					Long resId = rs.getLong("RESOURCEID");
					resIds.append(resId).append(",");
				}
				// Each ID is followed by a comma, so any match gives a length of at least 2. For
				// example, "12,15," becomes ["12","15"].
				if(resIds.length()>1)
				{
					AMLog.debug("Unmanaging the IE based RBM monitors. Resids: "+resIds.toString());
					String truncatedResIds = resIds.substring(0, resIds.length()-1);
					String resId[] = truncatedResIds.split(",");
					DataCollectionControllerUtil.updateUnManageMonitors(resId, null);
				}
			}

		}
		catch(Exception e)
		{
			AMLog.debug("Exception inside unmanage IE Based RBM. Exception: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	private void updateIISQueueLengthColumn()
	{
		try
		{
			if(!DBUtil.hasGlobalConfigValue("am.webservices.iis.queuelength.update.key"))
			{
				DBUtil.insertIntoGlobalConfig("am.webservices.iis.queuelength.update.key", "true");
				// The key is written before the update, so a failed update is logged but not
				// attempted again on later calls.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET DISPLAYNAME='am.webclient.exchange.queuelength' WHERE ATTRIBUTEID=2021");
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes14 :: updateIISQueueLengthColumn() :: Exception occured :: "+e.getMessage());
		}
	}
}
