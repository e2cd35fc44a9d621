package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class AMServicePackFixes16
{

	public void migrateCustomFieldsDataToNewSchema() {
		
		String customFieldsMigrateKey = "am.myfields.userdefined.schema.migrate";
		
		// On a fresh start the key is only recorded as true, so this and every later start skip
		// the copy below.
		if(NmsUtil.isFreshStart()) {
			DBUtil.checkAndInsertGlobalConfigValue(customFieldsMigrateKey, "true");
			return;
		}
		
		// The copy runs only while the key is absent or not true, so a run that fails before
		// setting it is retried on the next start.
		if(DBUtil.hasGlobalConfigValue(customFieldsMigrateKey) && DBUtil.getGlobalConfigValueasBoolean(customFieldsMigrateKey)) {
			return;
		}
		
		ResultSet metaQueryRs = null;
		
		class MetaData {
			
			int fieldID;
			int fieldType;
			String aliasName;
			String tableName;
			boolean isPII;
			
			public MetaData(int fieldID,int fieldType, String aliasName, String tableName,boolean isPII) {
				this.fieldID = fieldID;
				this.fieldType = fieldType;
				this.aliasName = aliasName;
				this.tableName = tableName;
				this.isPII = isPII;
			}
		}
		List<MetaData> fieldDetails = new ArrayList<>();
		try {
			// The marker rows go in before any field is copied, because each copy takes its first
			// RELATIONID from MyFields.getIncrementedID on these same tables.
			insertDistributionIDForNewTables();
			String metaQuery = "SELECT FIELDID, FIELDTYPE, ALIASNAME, DATATABLE, ISPII FROM AM_MYFIELDS_METADATA WHERE FIELDTYPE IN (1,2,3)";
			metaQueryRs = AMConnectionPool.executeQueryStmt(metaQuery);
			while(metaQueryRs.next()) {
				int fieldID = metaQueryRs.getInt("FIELDID");
				int fieldType = metaQueryRs.getInt("FIELDTYPE");
				String aliasName = metaQueryRs.getString("ALIASNAME");
				String dataTable = metaQueryRs.getString("DATATABLE");
				boolean isPII = Boolean.parseBoolean(metaQueryRs.getString("ISPII").trim());
				
				MetaData data = new MetaData(fieldID, fieldType, aliasName, dataTable, isPII);
				fieldDetails.add(data);
			}
			for (int i=0; i<fieldDetails.size(); i++) {
			MetaData data = fieldDetails.get(i);
			int fieldType = data.fieldType;
			// Type 2 goes to the list table. PII text gets the encoded copy only on MSSQL; on
			// other databases PII fields use the plain text copy.
			if(fieldType == 2) {
				migrateListTypeCustomFields(data.fieldID, data.aliasName, data.tableName);
			}
			else if(DBQueryUtil.isMssql() && data.isPII) {
				migratePIITextTypeCustomFields(data.fieldID, data.aliasName, data.tableName,fieldType);
			}
			else {
				migrateTextTypeCustomFields(data.fieldID, data.aliasName, data.tableName);
			}
			}
			// The metadata is repointed only after every field is copied, since each copy reads
			// the old alias and table captured in fieldDetails.
			updateMyFieldsMetaTable();
			handleCustomFieldsFailedSync();
			// Each helper catches and logs its own errors, so the key is still set when one
			// field's copy fails. Only an error thrown in this method leaves it unset.
			DBUtil.insertIntoGlobalConfig(customFieldsMigrateKey, "true");
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration Failed", e);
		}
		finally {
			AMConnectionPool.closeResultSet(metaQueryRs);
		}
	}

	private void migrateListTypeCustomFields(int fieldID, String aliasName, String tableName) {
		
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		
		try {
			// RELATIONIDs are handed out consecutively from this start value, one per batched row.
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_LISTDATA");
			
			String insertQuery = "INSERT INTO AM_MYFIELDS_LISTDATA (RELATIONID, RESOURCEID, FIELDID, VALUEID) VALUES (?,?,?,?)";
			String query = "SELECT RESOURCEID, "+aliasName+" FROM "+tableName;
			
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()) {
				int resourceID = rs.getInt("RESOURCEID");
				// On the admin server, resources not running in admin are left out.
				if(EnterpriseUtil.isAdminServer && !EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(resourceID))) {
					continue;
				}
				int valueID = rs.getInt(aliasName);
				// getInt returns 0 for SQL NULL, so both NULL and 0 mean no value and add no row.
				if(valueID == 0) {
					continue;
				}
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, resourceID);
				insertPs.setInt(3, fieldID);
				insertPs.setInt(4, valueID);
				insertPs.addBatch();
				relationID++;
			}
			// Rows are written only here. An exception inside the loop leaves this field with no
			// rows at all.
			AMConnectionPool.executeBatch(insertPs);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateListTypeCustomFields::Failed for Field::"+fieldID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateListTypeCustomFields::Failed Query:"+(insertPs != null ?insertPs.toString() : ""));
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateListTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for List type fields", e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void migratePIITextTypeCustomFields(int fieldID, String aliasName, String tableName,int fieldType) {
		
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		
		try {
			// This method is reached only when isMssql is true, so the type is always NVARCHAR
			// here.
			String encodeDataType = "TEXT";
			if(DBQueryUtil.isMssql()) {
				encodeDataType = "NVARCHAR";
			}
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_TEXTDATA");
			
			// The new VALUE is stored encoded with Constants.ENCODEKEY. The old column is decoded
			// in the select below.
			String encodeValueQuery = DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, encodeDataType);
			String insertQuery = "INSERT INTO AM_MYFIELDS_TEXTDATA (RELATIONID, RESOURCEID, FIELDID, VALUE) VALUES (?,?,?,"+encodeValueQuery+") ";
			
			String decodeDataType = "";
			// The cast width depends on the field type. The caller passes only 1 or 3, so type 3
			// is decoded as text.
			if(fieldType == 1 || fieldType == 4) {
				decodeDataType = "varchar(1000)";
			}
			else if(fieldType == 5) {
				decodeDataType = "varchar(255)";
			}
			else {
				decodeDataType = "text";
			}
			
			String decodeColumnQuery = DBQueryUtil.decodeToString(aliasName,decodeDataType);
			// The decoded expression is aliased so that getString("VALUE") can read it.
			String query = "SELECT RESOURCEID, "+decodeColumnQuery+" AS VALUE FROM "+tableName;
			
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()) {
				int resourceID = rs.getInt("RESOURCEID");
				if(EnterpriseUtil.isAdminServer && !EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(resourceID))) {
					continue;
				}
				String value = rs.getString("VALUE");
				// Null and whitespace-only values add no row.
				if(value == null || value.trim().isEmpty()) {
					continue;
				}
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, resourceID);
				insertPs.setInt(3, fieldID);
				DBQueryUtil.setNString(insertPs, 4, value);
				insertPs.addBatch();
				relationID++;
			}
			AMConnectionPool.executeBatch(insertPs);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migratePIITextTypeCustomFields::Failed for Field::"+fieldID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migratePIITextTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for PII Text type fields", e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void migrateTextTypeCustomFields(int fieldID, String aliasName, String tableName) {
		
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		
		try {
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_TEXTDATA");
			
			String insertQuery = "INSERT INTO AM_MYFIELDS_TEXTDATA (RELATIONID, RESOURCEID, FIELDID, VALUE) VALUES (?,?,?,?) ";
			String query = "SELECT RESOURCEID, "+aliasName+" FROM "+tableName;
			
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()) {
				int resourceID = rs.getInt("RESOURCEID");
				if(EnterpriseUtil.isAdminServer && !EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(resourceID))) {
					continue;
				}
				String value = rs.getString(aliasName);
				if(value == null || value.trim().isEmpty()) {
					continue;
				}
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, resourceID);
				insertPs.setInt(3, fieldID);
				DBQueryUtil.setNString(insertPs, 4, value);
				insertPs.addBatch();
				relationID++;
			}
			AMConnectionPool.executeBatch(insertPs);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Failed for Field::"+fieldID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Failed Query:"+(insertPs != null ?insertPs.toString() : ""));
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for Text type fields", e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void insertDistributionIDForNewTables() {
		
		ResultSet listRs = null;
		ResultSet textRs = null;
		
		// This parse runs outside the try. A non-numeric start id throws to the caller and stops
		// the whole migration before the key is set.
		int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		String listQuery = "INSERT INTO AM_MYFIELDS_LISTDATA(RELATIONID,RESOURCEID,FIELDID, VALUEID) VALUES("+distributionStartID+",-1,-1,-1)";
		String textQuery = "INSERT INTO AM_MYFIELDS_TEXTDATA(RELATIONID,RESOURCEID,FIELDID, VALUE) VALUES("+distributionStartID+",-1,-1,'DUMMY')";
		
		// The existence checks stop the -1 marker rows from being inserted twice when the
		// migration reruns.
		String checkListQuery = "SELECT RESOURCEID FROM AM_MYFIELDS_LISTDATA WHERE RESOURCEID = -1 AND FIELDID = -1 AND VALUEID = -1";
		String checkTextQuery = "SELECT RESOURCEID FROM AM_MYFIELDS_TEXTDATA WHERE RESOURCEID = -1 AND FIELDID = -1 AND VALUE = 'DUMMY'";
		try {

			listRs = AMConnectionPool.executeQueryStmt(checkListQuery);
			if(!listRs.next()) {
				AMConnectionPool.executeUpdateStmt(listQuery);
			}
			textRs = AMConnectionPool.executeQueryStmt(checkTextQuery);
			if(!textRs.next()) {
				AMConnectionPool.executeUpdateStmt(textQuery);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::insertDistributionIDForNewTables::Failed for ID::"+distributionStartID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::insertDistributionIDForNewTables::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for DistributionID", e);
		}
		finally {
			AMConnectionPool.closeResultSet(listRs);
			AMConnectionPool.closeResultSet(textRs);
		}
	}

	private void updateMyFieldsMetaTable() {
		
		try {
			String dataType = "TEXT";
			if(DBQueryUtil.isMssql()) {
				dataType = "NVARCHAR";
			}
			// Only text fields get DATATYPE changed. List fields keep their type and move to
			// VALUEID in the list table.
			String listUpdateQuery = "UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUEID', DATATABLE = 'AM_MYFIELDS_LISTDATA' WHERE FIELDTYPE = 2";
			String textUpdateQuery = "UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUE', DATATABLE = 'AM_MYFIELDS_TEXTDATA', DATATYPE = '"+dataType+"' WHERE FIELDTYPE IN (1,3)";
			
			AMConnectionPool.executeUpdateStmt(listUpdateQuery);
			AMConnectionPool.executeUpdateStmt(textUpdateQuery);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::updateMyFieldsMetaTable::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for metadata", e);
		}
	}
	
	private void handleCustomFieldsFailedSync() {
		// Pending sync rows are replayed only on the admin server.
		if(!EnterpriseUtil.isAdminServer()) {
			return;
		}

		ResultSet rs = null;
		String query = "SELECT FIELDID, TASKACTION FROM AM_CUSTOMFIELDS_MASSYNCH_DETAILS WHERE STATUS = 'TOSYNCH' ";

		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int fieldID = rs.getInt("FIELDID");
				String actionType = rs.getString("TASKACTION");

				MyFields.handleMASSYNCHDETAILS(fieldID,  actionType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::handleCustomFieldsFailedSync::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for Failed Sync", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

	}

	private static void addColumnInScriptHostDetailsTable() {

		try {
			// The flag is written only after addColumn returns, so a failed add is tried again on
			// the next run.
			if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.script.host.additional.column.added")) {
				DBUtil.addColumn("AM_SCRIPTHOSTDETAILS", "SSHKEYID", "BIGINT", "", " default 0");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.script.host.additional.column.added','true')");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnInAScriptHostdetails : Exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	private static void migrateSSHKeyFiletoDB() {
		// A base time key of "0" means the backup was already removed, so nothing more is done.
		if("0".equals(DBUtil.getGlobalConfigValuesFromDB("am.sshkey.migration.time"))){
            return;
        }
		String hostname = "";
		try {
			long serverCount =  DBQueryUtil.getCountValue("SELECT COUNT(HOSTADDRESS) FROM BEFailOver");
			// With more than one failover server, each host's flags get a ".hostname" suffix, so
			// every host migrates and cleans up its own key files. If the lookup fails, the suffix
			// stays empty.
			hostname = serverCount <= 1 ? "" : ("."+InetAddress.getLocalHost().getHostName());
		}catch(Exception e) {
			e.printStackTrace();
		}
		String migrationCompletedTime = DBUtil.getGlobalConfigValuesFromDB("am.sshkey.migration.time"+hostname);
		if("0".equals(migrationCompletedTime)) {
            return;
        }
		// A present time value is the deadline for deleting the backup folder. After it passes,
		// the folder is removed and the value is set to "0". Either way this branch returns
		// without migrating again.
		if(migrationCompletedTime != null) {
			try {
				long sshKeyDeleteTime =  Long.parseLong(migrationCompletedTime);
				if(System.currentTimeMillis() > sshKeyDeleteTime) {
					FileUtils.forceDelete(new File(System.getProperty("webnms.rootdir") + File.separator + "Backup_SSHKeyFiles"));
					AMConnectionPool.executeUpdateStmt("UPDATE AM_GLOBALCONFIG SET VALUE='0' WHERE NAME='am.sshkey.migration.time"+hostname+"'");
				}
			}catch(Exception e) {
				AMLog.debug("AMServicePackFixes16 :: migrateSSHKeyFiletoDB :: Exception when deleting the backup ssh keys Error:"+e.getMessage());
				e.printStackTrace();
			}
            return;
		}
		if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sshkey.migration")) {
			return;
		}

		if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sshkey.migration"+hostname)) {
			try {	//dummy row insertion into AM_SSHKEY.
				// A failure here is only printed, and the migration goes on.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SSHKEY VALUES (1,"+DBQueryUtil.encode("DUMMY")+",0)");
			}catch(Exception e) {
				e.printStackTrace();
			}
			String workingDir = System.getProperty("webnms.rootdir", ".");
			migrateCredentailManagerSSHKeyFileToDB();
			migrateServerSSHKeyFileToDB();
			migrateVMGuestOSSSHKeyFileToDB(false);
			migrateScriptHostSSHKeyFileToDB();
			migrateConfMonitorsSSHKeyFileToDB();
			try {
				// listFiles returns null when workingDir is not a directory. The loop then throws,
				// and neither flag below is written.
				for(File SSHrKeyFile : new File(workingDir).listFiles()) {
					String keyFileName = SSHrKeyFile.getName();
					if (keyFileName.startsWith("credentialManager_privateKey_") || keyFileName.startsWith("adventnet_ssh_privateKey_file.txt")) {
						try {
							// If the copy throws, the original file is not deleted.
							FileUtil.doFileCopy(SSHrKeyFile.getAbsolutePath(), System.getProperty("webnms.rootdir")+File.separator+"Backup_SSHKeyFiles"+File.separator+SSHrKeyFile.getName());
							SSHrKeyFile.delete();
							AMLog.debug("AMServicePackFixes16 :: migrateSSHKeyFiletoDB :: private key file deleted ::"+keyFileName);
						}catch(Exception e) {e.printStackTrace();}
					}
				}
				// The flags are written only after every key file has been handled. The deadline
				// stored next is now + 180 × 86,400,000 = 15,552,000,000 ms.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.sshkey.migration"+hostname+"','true')");
				// backup key files are kept for 180 days
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.sshkey.migration.time"+hostname+"','"+(System.currentTimeMillis() + 15552000000L)+"')");
			}catch(Exception e) {
				AMLog.debug("AMServicePackFixes16 :: migrateSSHKeyFiletoDB :: Migrate ssh key failed - Error :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
}
