package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.eum.util.Encrypter;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;

// One-time upgrade routines that adjust database tables, columns and global configuration
// values, along with a helper that re-encrypts RBM script passwords.
public class AMServicePackFixes15 {

    /**
     * Widens the PASSWORD column of AM_UserPasswordHistory to a text type.
     */
    private void alterPasswordHistoryColumn() {
        // The flag is written only after the ALTER succeeds. A failure leaves it unset, so the
        // change is attempted again on the next run.
        if (!DBUtil.hasGlobalConfigValue("am.alter.password.history.column")) {
            try {
                String alterQuery;
                if (DBQueryUtil.isPgsql()) {
                    alterQuery = "ALTER TABLE AM_UserPasswordHistory ALTER COLUMN PASSWORD TYPE TEXT";
                } else if (DBQueryUtil.isMssql()) {
                    alterQuery = "ALTER TABLE AM_UserPasswordHistory ALTER COLUMN PASSWORD VARCHAR(MAX)";
                } else {
                    // Every database other than PostgreSQL and MSSQL uses the MODIFY syntax.
                    alterQuery = "ALTER TABLE AM_UserPasswordHistory MODIFY PASSWORD TEXT";
                }
                AMConnectionPool.executeUpdateStmt(alterQuery);
                DBUtil.insertIntoGlobalConfig("am.alter.password.history.column", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void alterUserPasswordColumn() {
        if (!DBUtil.hasGlobalConfigValue("am.alter.user.password.column")) {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                if (DBQueryUtil.isMysql()) {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_UserPasswordTable MODIFY PASSWORD TEXT");
                } else if (DBQueryUtil.isMssql()) {
                    // On MSSQL every USERNAME/PASSWORD pair is read before the column type
                    // changes, then written back after the ALTER. Each row ends up holding the
                    // value read beforehand.
                    Map<String, String> userDetails = new HashMap<>();
                    rs = AMConnectionPool.executeQueryStmt("SELECT USERNAME, PASSWORD FROM AM_UserPasswordTable");
                    while (rs.next()) {
                        userDetails.put(rs.getString("USERNAME"), rs.getString("PASSWORD"));
                    }
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_UserPasswordTable ALTER COLUMN PASSWORD VARCHAR(MAX)");
                    try {
                        ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserPasswordTable SET PASSWORD=? WHERE USERNAME=?");
                        for (String userName : userDetails.keySet()) {
                            ps.setString(1, userDetails.get(userName));
                            ps.setString(2, userName);
                            ps.addBatch();
                        }
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The flag is recorded for every database type, including those where neither
                // branch alters anything.
                DBUtil.insertIntoGlobalConfig("am.alter.user.password.column", "true");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }
    
    /**
     * removing METRACK entries(LastLoginAccessed) which are not required.
     */
    private void removeMETrackStrayEntries() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.METRACK.lastlogin.stray.entry.removed")) {
                // Every row with this VALUE is deleted, not just one.
                AMConnectionPool.executeUpdateStmt("DELETE FROM METRACK WHERE VALUE='LastLoginAccessed'");
                DBUtil.insertOrUpdateGlobalConfigValue("am.METRACK.lastlogin.stray.entry.removed", "true");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * In enterprise, sets the userID of user systemadmin_enterprise to 10000000.
     */
    private void updateSystemAdminEnterpriseUserID() {
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.systemadmin.enterprise.userid.updated")) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable SET USERID=10000000 WHERE USERNAME='systemadmin_enterprise'");
                DBUtil.insertOrUpdateGlobalConfigValue("am.systemadmin.enterprise.userid.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: Error occured while update enterprise user ID");
        }
    }
    /**
     * Updating AccountLockout Time
     */	
    private void updateAccountLockoutTime() {
        try {
            // Without the timeout key nothing is changed or flagged.
            if(DBUtil.hasGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout") && !DBUtil.hasGlobalConfigValue("am.usermgmt.account.lockout.timeout.updated")){
            	  int timeout = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout"));
            	  // Only the exact value 20 is changed to 5, and any other configured timeout is
            	  // kept. A non-numeric value throws before the flag is set.
            	  if (timeout==20) {
            		  DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout", "5");
            	  }
            	  DBUtil.insertIntoGlobalConfig("am.usermgmt.account.lockout.timeout.updated", "true");
            }
        }
        catch (Exception e) {
        	AMLog.debug("AMServicePackFixes15 :: updateAccountLockoutTime() :: Exception occured while update Account lockout time");
            e.printStackTrace();
        }
    }
    
    /**
    * All the existing Siebel Enterprise monitor entries are updated with mode of monitoring
    * as WMI if prompt column is empty else as SSH with port number as 22.
    */
    public void updateModeOfMonitoringForExistingSiebelEnterpriseMonitors()
    {
        if (!DBUtil.getGlobalConfigValueasBoolean("am.siebel.enterprise.update.modeofmonitoring")) {
            ResultSet selectRS = null;
            PreparedStatement updateStatement = null;
            try {
                String typeID = Constants.getTypeId("SiebelEnterpriseServer");
                // With no type ID or no prompt column, nothing runs and the flag is not set, so
                // the check repeats on the next call.
                if (typeID != null && DBUtil.isColumnExists("AM_ARGS_" + typeID, "prompt")) {
                    String selectQuery = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + "," + DBQueryUtil.escapeDBColumn("prompt") + " FROM " + "AM_ARGS_" + typeID;
                    selectRS = AMConnectionPool.executeQueryStmt(selectQuery);
                    String updateQuery = "UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("mode") + "=?,"+ DBQueryUtil.escapeDBColumn("snmptelnetport")+ "=? WHERE RESOURCEID=?";
                    updateStatement = AMConnectionPool.getPreparedStatement(updateQuery);
                    while (selectRS.next()) {
                        try {
                            long resourceID = Long.parseLong(selectRS.getString("resourceid"));
                            String prompt = selectRS.getString("prompt");
                            String mode = "SSH";
                            String port = "22";
                            // isBlank treats null, empty and whitespace-only prompts alike. Those
                            // rows get WMI with an empty port; all other rows get SSH on port 22.
                            if(StringUtils.isBlank(prompt))
                            {
                                mode = "WMI";
                                port = "";
                            }
                            updateStatement.setString(1, mode);
                            updateStatement.setString(2, port);
                            updateStatement.setLong(3, resourceID);
                            updateStatement.addBatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AMConnectionPool.executeBatch(updateStatement);
                    DBUtil.checkAndInsertGlobalConfigValue("am.siebel.enterprise.update.modeofmonitoring", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15::updateModeOfMonitoringForExistingSiebelEnterpriseMonitors()::Exception while updating existing siebel enterprise monitors::Message="+e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(selectRS, updateStatement);
            }
        }
    }
    
    private void changeEncryptionforRBMPassword()
    {
        // Return, if EnterpriseUtil.isAdminServer is true OR am.rbm.script.aes.encryption.updated' has been already updated as true
        if(EnterpriseUtil.isAdminServer || DBUtil.getGlobalConfigValueasBoolean("am.rbm.script.aes.encryption.updated"))
        {
            return;
        }
        try {
        		
			File scriptDirectory = new File(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS.getCanonicalPath());
			// listFiles returns null when the path is not a readable directory. The loop then
			// throws, and the outer catch leaves the flag unset.
			File directories[] = scriptDirectory.listFiles();
			for (File file : directories) {
				try {
					// The ScreenShots directory is skipped. Only plain .py files directly inside
					// each monitor directory are rewritten, and nested directories are not
					// searched.
					if (file.isDirectory() && !"ScreenShots".equals(file.getName())) {
						File monitorDirectory = new File(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS.getCanonicalPath() + File.separator + file.getName());
						File[] files = monitorDirectory.listFiles();
						for (File monitorFile : files) {
							if (!monitorFile.isDirectory() && monitorFile.getPath().endsWith(".py")) {
								String scriptLocation = monitorFile.getPath();
								String script = FileEncryptUtil.decryptFile(scriptLocation);
								String updatedScript = updateEncryptionSchemaforRBMScript(script);
								FileEncryptUtil.encryptFile(updatedScript, scriptLocation, AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS);
							}
						}
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
                    AMLog.debug("Error during file updation : " + file.getAbsolutePath());
				}
			}			
		DBUtil.insertOrUpdateGlobalConfigValue("am.rbm.script.aes.encryption.updated", "true");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception in changeEncryptionforRBMPassword(): " + e.getMessage());
        }
    }
     
    public String updateEncryptionSchemaforRBMScript(String script) 
    {
		// Splitting on "\n" only means lines ending in "\r" keep it at the end. The startsWith
		// checks below still match, but a keyword must be at the very start of the line, with no
		// indentation.
		String[] lines = script.split("\n");
		// The non-greedy pattern matches each double-quoted token separately. For
		// set_password("id", "pw") it finds "id" and then "pw", not one span from the first quote
		// to the last.
		Pattern p = Pattern.compile("\".*?\"");
		for (String line : lines) {
			if (line.startsWith("set_password")) {
				Matcher matcher = p.matcher(line);
				StringBuffer sb = new StringBuffer();
				boolean isEncoded = false;
				String id = null;
				int count=0;
				while (matcher.find()) {
					if(count==0) {
						id = line.substring(matcher.start() + 1, matcher.end() - 1);
					}
					else if(count==1) {
							// Only the second quoted token is re-encrypted from DES to AES. The
							// first is read into id, and any later tokens are copied unchanged by
							// appendTail.
							String DES_Password = line.substring(matcher.start() + 1, matcher.end() - 1);
							Encrypter encrypter = new Encrypter("DES", "<ENCRYPTION_KEY>");
							String decrytedPassword = encrypter.decrypt(DES_Password);
							encrypter = new Encrypter("AES", "<ENCRYPTION_KEY>");
							String AES_Pasword=encrypter.encrypt(decrytedPassword);
							AES_Pasword = "\""+AES_Pasword+"\"";
							// appendReplacement treats '$' and '\' in the replacement as group
							// references and escapes, so the encrypted text is inserted literally
							// only if it contains neither.
							matcher.appendReplacement(sb, AES_Pasword);	
					}
					count++;
				}
				matcher.appendTail(sb);
				// String.replace rewrites every occurrence of this exact line text anywhere in the
				// script. Identical set_password lines are all converted on the first pass, and
				// the later passes find nothing to replace.
				script = script.replace(line, sb.toString());
			} 
			
			else if (line.startsWith("set_auth_credentials")) {
				Matcher matcher = p.matcher(line);
				StringBuffer sb = new StringBuffer();
				
				// Count number of tokens in the line
				int count=0;
				while(matcher.find()) {
					count++;
				}
				// Move the matcher to the last quoted token, which holds the password
				matcher = p.matcher(line);
				for(int i =0;i<count; i++) {
					matcher.find();
				}
				
			// A set_auth_credentials line with no quoted token leaves the matcher without a match.
			// start() then throws IllegalStateException, which propagates to the caller.
			String DES_Password = line.substring(matcher.start() + 1, matcher.end() - 1);
			Encrypter encrypter = new Encrypter("DES", "<ENCRYPTION_KEY>");
			String decrytedPassword = encrypter.decrypt(DES_Password);
			encrypter = new Encrypter("AES", "<ENCRYPTION_KEY>");
			
			String AES_Pasword = encrypter.encrypt(decrytedPassword);
			AES_Pasword = "\"" + AES_Pasword + "\"";
				
					matcher.appendReplacement(sb, AES_Pasword);
					matcher.appendTail(sb);
					script = script.replace(line, sb.toString());
				}
			}
		
		return script;
	}
	
	/**
	*This checks whether global configuration is already set or not.
	*If not, verifies and sets accordingly.
	*/
    private void checkBasicConfigurationStatus() {
        if (PluginUtil.isPlugin()) {
            ResultSet rs = null;
            try {
                // Each check sits in its own try, so a failure in the mail check does not skip the
                // proxy check. A key already present is never re-evaluated.
                if (!DBUtil.hasGlobalConfigValue("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION")) {
                    String query = "SELECT * FROM AM_MAILSETTINGS";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    // Any row in AM_MAILSETTINGS counts as a custom configuration. An empty table
                    // records false and also hides the settings wizard.
                    if (rs.next()) {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION", "true");
                    } else {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION", "false");
                        DBUtil.insertOrUpdateGlobalConfigValue("hideSettingsWizard", "true");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes15.checkBasicConfigurationStatus() | Exception while checking Mail server details due to " + e.getMessage());
            } finally {
                // rs is closed here before being reused for the proxy query.
                AMConnectionPool.closeResultSet(rs);
            }
            try {
                if (!DBUtil.hasGlobalConfigValue("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION")) {
                    String query = "SELECT * FROM AM_ProxyServerConfig";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION", "true");
                    } else {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION", "false");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes15.checkBasicConfigurationStatus() | Exception while checking Proxy server details due to " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }
    /**
    * Adds disk space columns for MSSQL data and log files and registers hourly and daily data cleanup entries.
    **/
    private void addNewColumnForDatabaseFile() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.mssql.database.datafile.logfile.diskdata.added")) {

                // NOT NULL DEFAULT -1 fills existing rows with -1 when the column is added.
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILEAVAILABLESPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILETOTALDBSPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILEDISKFREE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILEDISKUSED",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILEAVAILABLESPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILETOTALDBSPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILEDISKFREE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILEDISKUSED",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                 
                //insert into the AM_DataCleanupInfo table
                String query = "select TABLENAME from AM_DataCleanupInfo where TABLENAME like 'AM_MSSQL_DATAFILESSIZE_MinMaxAvgData'";
	            rs = AMConnectionPool.executeQueryStmt(query);
            	// The two cleanup rows are inserted only when none exist for this table name, so a
            	// rerun does not add duplicates. The hourly row uses DURATION=1 and the daily row
            	// DURATION=2.
            	if(!rs.next()){
            			AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+ DBQueryUtil.getIncrementedID( "ID", "AM_DataCleanupInfo") + "','AM_MSSQL_DATAFILESSIZE_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','1','1','" + ReportUtil.checkHourlyScheduleInterval() + "','DURATION=1')");
            			
                		// getIncrementedID is called again so this row gets a different ID from
                		// the hourly row just inserted.
                		AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+ DBQueryUtil.getIncrementedID( "ID", "AM_DataCleanupInfo") + "','AM_MSSQL_DATAFILESSIZE_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','1','1','" + ReportUtil.checkDailyScheduleInterval() + "','DURATION=2')");
                	}

                DBUtil.insertOrUpdateGlobalConfigValue("am.mssql.database.datafile.logfile.diskdata.added", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: Error occured while update enterprise user ID");
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    private void dropRelationshipTableAndIDForCMDB()
    {
        try
        {
            
            if (!DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.drop.old.relationshiptable")) {
                // Each drop is preceded by an existence check, so a rerun after a partial failure
                // does not fail on a column or table that is already gone.
                if(DBUtil.isColumnExists("CMDB_TYPE_DETAILS", "RELATIONSHIP_ID")) {
                    DBUtil.dropColumn("CMDB_TYPE_DETAILS", "RELATIONSHIP_ID");
                }
                if(DBUtil.isTableExists("CMDB_RELATIONSHIPS"))
                {
                    AMConnectionPool.executeUpdateStmt("DROP TABLE CMDB_RELATIONSHIPS");
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.sdp.cmdb.drop.old.relationshiptable", "true");
            }
                
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("AMServicePackFixes15 :: Error while dropping relationship column RELATIONSHIP_ID and / or CMDB_RELATIONSHIPS table");
        }
    }
    
    /**
     * Adds a column to store last updated time info for CIs
     */
	private void addColumnInAMCMDBCI() {
		
		try {
			// No flag guards this column; it is attempted on every call.
			DBUtil.addColumn("AM_CMDB_CI", "LASTUPDATEDTIME", "BIGINT", "", "DEFAULT -1");
		}
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes15 :: addColumnInAMCMDBCI() :: Exception occurred while adding LASTUPDATEDTIME column in AM_CMDB_CI table. Error message is : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
