package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.certificate.APMCertificateManager;
import com.adventnet.appmanager.server.framework.certificate.APMKeystore;
import com.adventnet.appmanager.server.framework.certificate.CertificateUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.MathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Upgrade fixes that adjust database rows, global configuration flags and
 * the truststore keystore files used by the application.
 */
public class AMServicePackFixes14	
{
	/**
	* This method is introduced to update REST API methods in AM_ARGS table.
	*/
	public void updateRESTAPIMethod(){
	  
		try{
			// A non-numeric type id throws and is caught below. An id of -1 skips the update.
			int typeID = Integer.parseInt(Constants.getTypeId("RESTAPIMonitor"));
			if(typeID != -1){
				// Only rows still holding the old value are rewritten, so running this again
				// changes nothing.
				String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("Method")+"='DELETE' WHERE "+DBQueryUtil.escapeDBColumn("Method")+"='am.webclient.hostdiscovery.restapi.delete'";
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}catch(Exception e){
			AMLog.debug("updateRESTAPIMethod | Exception while updating the method value in AM_ARGS table");
			e.printStackTrace();
		}
  	}
	
	/**
	 * Deletes the custom_* entries from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING, except those ending in MinMaxAvgData. Runs only once.
	 */
	public void deleteStrayEntries() {
		// The flag is set only after the delete succeeds, so a failed delete is retried on the
		// next run.
		if(DBUtil.getGlobalConfigValueasBoolean("isArchivedMappingStrayDeleted")){
			return;
		}
		String deleteQuery = "DELETE FROM AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING WHERE NAME LIKE 'custom_%' and NAME not LIKE 'custom_%MinMaxAvgData'";
		try {
			AMConnectionPool.executeUpdateStmt(deleteQuery);
			DBUtil.insertOrUpdateGlobalConfigValue("isArchivedMappingStrayDeleted", "true");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the old apmOracle.keystore file is present, it is backed up, stored with a regenerated password
	 * and renamed to the APM truststore path.
	 * Otherwise, when the truststore is missing, it is restored from the backup file; if the backup is missing
	 * or cannot be loaded, an empty keystore is created.
	 * When the truststore is present but the password config file is not, the truststore password is regenerated
	 * and the DBPOLL entry is deleted.
	 */
	public void renameAndUpdateOracleKeyStore() {

		File oldFileName = null;
		File backupFileName = null;
		File newFileName = null;
		FileOutputStream fileOutputStream = null;
		InputStream keyStoreStream =  null;

		try{
			
			oldFileName = new File(System.getProperty("user.dir", ".") + File.separator + "Cert"+ File.separator + "apmOracle.keystore");
			newFileName = new File(Constants.APM_TRUSTSTORE_PATH);	
			backupFileName = new File(Constants.APM_TRUSTSTORE_BACKUP_PATH);
			boolean isBackupCorrupted = false;
						
			// The same keystore type is used for both the old file and the backup, so both are
			// loaded through this one object.
			KeyStore ks = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
            
			String password = null;
			String newPassword = null;
			
			// The stores and the rename below need this folder to exist.
			if(!newFileName.getParentFile().exists()){
				// Create the parent folder of the truststore
				newFileName.getParentFile().mkdirs();
			}
			
			if(oldFileName.exists()){
				// The timestamp in the backup name keeps a later run from overwriting an earlier
				// backup.
				File backupFile = new File(System.getProperty("user.dir", ".") + File.separator + "Cert"+ File.separator + "apmOracle_backup_"+System.currentTimeMillis()+".keystore");
				FileUtils.copyFile(oldFileName, backupFile);	//backup apmOracle.keystore file
				password = "appmanager";
				newPassword = CertificateUtil.regenerateTrustStorePasswordForAPM();
				keyStoreStream = new FileInputStream(oldFileName);
				ks.load(keyStoreStream, password.toCharArray());
				
				// Opening an output stream on the same file truncates it, so the keystore must
				// already be loaded into memory here. The copy made above is the only other copy
				// of the old contents.
				fileOutputStream = new FileOutputStream(oldFileName);
				//Update keystore with the new password
				AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Updating the keystore file with the new password...");
				ks.store(fileOutputStream, newPassword.toCharArray());
				
				// Both streams are closed before the rename, because an open handle can block
				// renaming on some platforms. The finally block closes them again, which has no
				// effect on streams that are already closed.
				keyStoreStream.close();
				fileOutputStream.close();
				
				oldFileName.renameTo(newFileName);
				AMSecurityUtil.setAPMTrustStorePassword(newPassword);
				APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
				APMCertificateManager.getInstance().setTrustStorePass(newPassword);
				//update global config
				if (!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
					DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true");
				}
				//update password for all the keys in the truststore
				APMKeystore keystore =  APMKeystore.openAPMTrustStoreFile();
				if (keystore != null) {
					Enumeration<String> aliases = keystore.getAliases();
					while (aliases.hasMoreElements()) {
						String alias = aliases.nextElement();
						if (keystore.isKeyEntry(alias)) {
							PrivateKey key;
							try {
								key = keystore.getKey(alias, password); //Old certificate password will be "appmanager"
								Certificate[] chain = keystore.getCertificateChain(alias);
								keystore.setKeyEntry(alias, key, chain);
							} catch (UnrecoverableKeyException uke) {
								uke.printStackTrace();
								AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:"+alias);
							} 
					    }
					}
					keystore.saveKeystore();
					
					//Backup keystore
					AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Password updated Successfully => taking backup of the keystore file... ");
					keystore.backupKeystore();
				}
			}
			else{
				
				// Boolean.getBoolean reads a system property. While it is true, the restore and
				// password regeneration below are skipped entirely.
				if(!Boolean.getBoolean("isDataPrePopulationStart")) {
					
					if(!newFileName.exists()){
						AMLog.debug("apm.keystore file is not present => is backup file present : " + backupFileName.exists());
						if(backupFileName.exists()){
							
							String currPassword = null; // current truststore password
							
							// The current password is read from DBPOLL before its row is deleted.
							// Swapping these steps would leave no password to load the backup
							// with.
							if(!new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH).exists() && !DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
								currPassword = AMSecurityUtil.getKeyStorePasswordFromDBPoll();
								AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'"); // Deleting password from DBPOLL
								DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true"); //update global config
							}else{
								currPassword = AMSecurityUtil.getAPMTrustStorePassword();
							}
							
							newPassword = AMSecurityUtil.getAPMTrustStorePassword(); // password for the truststore restored from the backup
							
							keyStoreStream = new FileInputStream(backupFileName);
							
							try{
								// The backup is loaded with the current password and written with
								// the truststore password. A null currPassword throws here, and
								// the catch below then treats the backup as corrupted.
								ks.load(keyStoreStream, currPassword.toCharArray());
								
								fileOutputStream = new FileOutputStream(newFileName);
								
								ks.store(fileOutputStream, newPassword.toCharArray());
								APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
								APMCertificateManager.getInstance().setTrustStorePass(newPassword);
								APMKeystore keystore =  APMKeystore.openAPMTrustStoreFile();
								if (keystore == null) {
									// An unopenable result counts as a corrupted backup, so the
									// block further down replaces the file with an empty keystore.
									isBackupCorrupted = true;
								}else{
								Enumeration<String> aliases = keystore.getAliases();
								while (aliases.hasMoreElements()) {
									String alias = aliases.nextElement();
									if (keystore.isKeyEntry(alias)) {
										PrivateKey key;
										try {
											// Keys are read with the same password the backup file
											// was loaded with.
											key = keystore.getKey(alias, currPassword);
											Certificate[] chain = keystore.getCertificateChain(alias);
											keystore.setKeyEntry(alias, key, chain);
										} catch (UnrecoverableKeyException uke) {
											uke.printStackTrace();
											AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:"+alias);
										} 
								    }
								}
								keystore.saveKeystore();
								AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Keystore file created successfully from backup!");
								}
							} catch (Exception e) {
								isBackupCorrupted = true;
								e.printStackTrace();
							}
						}
						
						// This also runs when no backup exists. The flag check makes the DBPOLL
						// delete happen at most once across runs.
						if(isBackupCorrupted || !backupFileName.exists()){
							
							if(!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
								AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'");
								DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true"); //update global config
							}
							
							AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Unable to load or find the backup keystore file!");								
							// Create a new empty keystore
							CertificateUtil.createNewEmptyKeystore(ks, newFileName);						
						}
					}
					else{ // keystore is already present
						// Regenerate the truststore password and remove its entry from DBPOLL
						
						if(!new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH).exists()&& !DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
							// The password is regenerated before the DBPOLL row is removed, so a
							// password source always exists.
							CertificateUtil.getInstance().regenerateAPMTrustStorePassword();
							String query = "DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'";
							AMConnectionPool.executeUpdateStmt(query);
							DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true"); //update global config
							AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> DBpoll entry is deleted & config file is created!");
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(keyStoreStream != null){
				try{
					keyStoreStream.close();
				}catch (IOException ioe){
					ioe.printStackTrace();
				}
			}
			if(fileOutputStream != null){
				try{
					fileOutputStream.close();
				}catch (IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
	}
		
	/**
	 * Sets the allowed EUM agent limit to 20, or to the agent count rounded up to the next ten when there are 20 or more agents.
	 */
	private void addMaximumLimit_EUMAgent() {
		// An existing limit is never overwritten, so a value already stored is kept. For example,
		// 7 agents gives 20, while 20 or more agents takes the value from
		// MathUtil.roundOffNextNearestTen.
		if(DBUtil.hasGlobalConfigValue("am.eumagent.allowed.limit")){
			return;
		}
		try {
			int agentCount = DBUtil.getTotalEUMAgentCount();
			if(agentCount < 20){
				DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit", "20");
			}else{
				DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit", Integer.toString(MathUtil.roundOffNextNearestTen(agentCount)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Alters the COUNTRY column of AM_INPRODAD_DETAILS to a text type:
	 * mssql - VARCHAR(MAX), pgsql - TEXT, mysql - TEXT. Runs only once.
	 */
	private void alterInProdAdCountryType() {
		// The flag is set whenever no exception occurs. On a database that is none of the three
		// types, no ALTER runs and the flag is still set.
		if(DBUtil.hasGlobalConfigValue("am.inprodad.country.varcharToText")) {
			return;
		}
		ResultSet rs = null;
		
		try {
			if(DBQueryUtil.isMssql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INPRODAD_DETAILS ALTER COLUMN COUNTRY VARCHAR(MAX)");
			}else if(DBQueryUtil.isPgsql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INPRODAD_DETAILS ALTER COLUMN COUNTRY TYPE TEXT");
			}else if(DBQueryUtil.isMysql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INPRODAD_DETAILS MODIFY COLUMN COUNTRY TEXT");
			}
			DBUtil.insertIntoGlobalConfig("am.inprodad.country.varcharToText", "true");
		}catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: alterInProdAdCountryType() :: Error altering the column type of COUNTRY IN AM_INPRODAD_DETAILS table due to error: "+exp.getMessage());
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		
	}
	
	/**
	 * Updates the AmazonServices argument of Amazon monitors with ALB and NLB.
	 */
	private void updateAmazonServicesWithELBService() {
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","ALB","am.aws.update.amazonservices.elb");
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices", "NLB","am.aws.update.amazonservices.nlb");
	}
	
	/**
	 * This method encrypts passwords present in AM_HOSTINFO. This method will be executed only once.
	 */
	private static void encryptHostInfoPasswordColumns() {
		// The UPDATE rewrites every row from its current value. This flag is what keeps it from
		// being applied a second time to values it already changed.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.host.info.encode.pwds")) {
			AMLog.debug("Inside : encryptHostInfoPasswordColumns()");
			try {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_HOSTINFO SET AUTHPASSWORD ="+DBQueryUtil.encodetoBytes("AUTHPASSWORD", true) + ", PRIVPASSWORD ="+DBQueryUtil.encodetoBytes("PRIVPASSWORD", true));
				DBUtil.insertIntoGlobalConfig("am.host.info.encode.pwds", "true");
			}catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("AMServicePackFixes14: encryptHostInfoPasswordColumns() : Exception "+ex.getMessage());
			}
		}

	}
	
	/**
	 * Adds the DB-DBCC CHECKDB and DB-DBCC INDEX data collection entries for MSSQL templates when missing,
	 * and sets the poll frequency of enabled DBCC components polled at 0 or 60 to 1440.
	 */
	private void updateMonitorDataCollectionForDBCCCHECKDBComponents() {
		ResultSet rs = null;
		//Add the DB-DBCC CHECKDB entry for MSSQL templates when none exists.
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME='DB-DBCC CHECKDB' AND RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE')");
			// If even one template already has this entry, no template gets one. The INSERT adds
			// one row for every MSSQL-TEMPLATE at once.
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_MONITOR_DISABLECOLLECTION SELECT RESOURCEID,'DB-DBCC CHECKDB','false',-1,NULL from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE'");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		//Add the DB-DBCC INDEX entry for MSSQL templates when none exists.
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME='DB-DBCC INDEX' AND RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE')");
			// The same all-or-none rule applies to the DB-DBCC INDEX entry.
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_MONITOR_DISABLECOLLECTION SELECT RESOURCEID,'DB-DBCC INDEX','false',-1,NULL from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE'");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		//Set Poll-Frequency = 1440 for enabled DBCC components of databases polled at 0 or 60.
		try {
			Vector resList = new Vector();
			// The query limits the resources to DataBase and MSSQL-DB-server types. The UPDATE
			// repeats the component, status and frequency filters, so only rows still matching are
			// changed.
			String query = "SELECT AM_ManagedObject.RESOURCEID as RESOURCEID FROM AM_ManagedObject JOIN AM_MONITOR_DISABLECOLLECTION ON AM_ManagedObject.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID AND AM_MONITOR_DISABLECOLLECTION.COMPONENTNAME IN ('DB-DBCC CHECKDB','DB-DBCC INDEX') AND (AM_ManagedObject.TYPE='DataBase' OR AM_ManagedObject.TYPE='MSSQL-DB-server') AND STATUS='true' AND AM_MONITOR_DISABLECOLLECTION.POLL_FREQUENCY IN (0,60)";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				resList.add(rs.getString("RESOURCEID"));
			}
			
			// With no ids, the condition and the UPDATE are skipped.
			if(resList.size() > 0) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_MONITOR_DISABLECOLLECTION SET POLL_FREQUENCY=1440 WHERE COMPONENTNAME IN ('DB-DBCC CHECKDB','DB-DBCC INDEX') AND STATUS='true' AND POLL_FREQUENCY IN (0,60) AND "+DataCollectionControllerUtil.getCondition("RESOURCEID",resList));
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
	}
	
	/**
	 * 1. Adds the AM_ATTRIBUTES_EXT entries for attributes 3870 and 3871 when missing.
	 * 2. Changes the ATTRIBUTE_LEVEL of attributes 3833 and 3834 from 1 to 2 and disables their reports.
	 * 3. Adds the column "DBCCAGE" to the table AM_MSSQL_DBDETAILS.
	 */
	private void enableWidgetForMSSQLAttrs() {
		ResultSet rs = null;
		
		try {
			String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3870)";		
			rs = AMConnectionPool.executeQueryStmt(query);
			// The existence check makes the insert happen once, so reruns add no duplicate row.
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT VALUES(3870,'AM_MSSQL_DBDETAILS','DATABASEID','-1','DBCCAGE','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData' ,NULL,NULL,1)");
			}
	    } catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		try {
			String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3871)";		
			rs = AMConnectionPool.executeQueryStmt(query);
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT VALUES(3871,'AM_MSSQL_DBDETAILS','DATABASEID','-1','DBCCAGE','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData' ,NULL,NULL,1)");
			}
	    } catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		try {
			String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3833,3834) and ATTRIBUTE_LEVEL=1";		
			rs = AMConnectionPool.executeQueryStmt(query);
			// If either attribute is still at level 1, both are updated together.
			if(rs.next()) {
				AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL=2,REPORTS_ENABLED=0 where ATTRIBUTEID in (3833,3834)");
			}
	    } catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		//Add the DBCCAGE column
		DBUtil.addColumn("AM_MSSQL_DBDETAILS", "DBCCAGE", "INTEGER", null, null);
	}
	
	/**
	* Adds the global config entry dbAvailabilityCheck with the value false when it is missing.
	*/
	private void addDbAvailabilityCheck() {
		try {
			// An existing value is kept. Only a missing entry is created with false.
			if(!DBUtil.hasGlobalConfigValue("dbAvailabilityCheck")) {
				DBUtil.insertOrUpdateGlobalConfigValue("dbAvailabilityCheck", "false");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: addDbAvailabilityCheck() : Exception "+e.getMessage());
		}
	}
}
