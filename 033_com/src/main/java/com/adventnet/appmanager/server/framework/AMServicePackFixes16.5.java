package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringJoiner;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMServicePackFixes16  {

	//Stray Entries Fix start

	private void cleanStrayEntriesInPCM() {
		try {
			// Self-referencing mappings, where parent equals child, are removed. Rows using -1 on
			// either side are kept.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID <> -1 AND CHILDID <> -1 AND PARENTID = CHILDID");
			// A row must match on both the resource ID and the attribute-mapper ID to count as a
			// self-reference.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID <> -1 AND CHILDRESOURCEID <> -1 AND PARENTRESOURCEID = CHILDRESOURCEID AND PARENT_RESOURCEATTRIBUTEMAPPERID = CHILD_RESOURCEATTRIBUTEMAPPERID");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: cleanStrayEntriesInPCM() :: Error occured cleaning stray entries in AM_PARENTCHILDMAPPER. Error message : " + e.getMessage());
			e.printStackTrace();
		}
	}
	//Stray Entries Fix end

	//raw data cleanup fix start

	private void cleanupOracleRawEntries() {
		String[] cleanupTables = {"SessionInfo", "SessionInfoExt", "OracleSessionWaits", "AM_Script_Numeric_Data", "AM_CAM_COLUMNAR_DATA"};
		try {
			// Raw tables are truncated only on servers that are not the admin server.
			if (!EnterpriseUtil.isAdminServer()) {
				ResultSet rs = null;
				for(String cleanupTable : cleanupTables) {
					// Each table has its own try, so a missing table or a failed truncate does not
					// stop the rest of the list.
					try {
						rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM " + cleanupTable);
						if (rs.next()) {
							try {
								AMLog.debug("Row Count of " + cleanupTable + " is ::: " + rs.getInt(1));
								// Tables are truncated only at 100000 rows or more. Smaller tables
								// are left intact.
								if (rs.getInt(1) >= 100000) {
									AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE " + cleanupTable);
								}
							} catch (Exception e1) {
								AMLog.debug("truncate failed, due to : " + e1.getMessage());
							}
						}
					} catch (Exception e) {
						AMLog.debug("truncate/select query failed, due to:" + e.getMessage());
					} finally {
						try {
							if (rs != null) {
								AMConnectionPool.closeResultSet(rs);
							}
						} catch (Exception e) {
							AMLog.debug("checkStrayRows rs.close Exception : " + e.getMessage());
						}
					}
				}
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes16 :: cleanupOracleRawEntries() :: Error occured cleaning stray entries in raw tables. Error message : " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	//raw data cleanup fix end

	private static void addColumnInUserPasswordDetailsTable() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.userpassword.algorithm.column.added")) {
				DBUtil.addColumn("AM_UserPasswordTable", "ALGORITHM", "VARCHAR", "255", "NOT NULL DEFAULT 'bcrypt'", true);
				DBUtil.addColumn("AM_UserPasswordTable", "SALT", "VARCHAR", "1024", "", true);
				DBUtil.addColumn("AM_UserPasswordHistory", "ALGORITHM", "VARCHAR", "255", "NOT NULL DEFAULT 'bcrypt'", true);
				DBUtil.addColumn("AM_UserPasswordHistory", "SALT", "VARCHAR", "1024", "", true);
				// The flag is set before the MD5 relabelling, so if those UPDATEs fail, a later
				// run does not retry them.
				DBUtil.insertOrUpdateGlobalConfigValue("am.userpassword.algorithm.column.added", "true");
				//set MD5 algorithm for existing users and older password history entries
				if (!DBUtil.getGlobalConfigValueasBoolean("useBCryptValidationOnly")) {
					// Every existing row took the 'bcrypt' default when the column was added. Rows
					// whose hash lacks the '$2a$' prefix are relabelled MD5 here. This is skipped
					// when useBCryptValidationOnly is set.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_USERPASSWORDTABLE SET ALGORITHM='MD5' WHERE ALGORITHM='bcrypt' AND PASSWORD NOT LIKE '$2a$%'");
					AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordHistory SET ALGORITHM='MD5' WHERE ALGORITHM='bcrypt' AND PASSWORD NOT LIKE '$2a$%'");
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnInUserPasswordDetailsTable() :: Exception occured while creating a new columns in AM_UserPasswordTable and AM_UserPasswordHistory table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private static void deletePasswordHistoryDetails() {
		try {
			if (FIPSUtil.isFIPSEnabled()) {
				// This runs on every call with no flag. With FIPS on, only SHA-256 history is
				// kept. With FIPS off, SHA-256 history is removed.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserPasswordHistory WHERE ALGORITHM NOT IN ('SHA-256')");
			} else {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserPasswordHistory WHERE ALGORITHM IN ('SHA-256')");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: deletePasswordHistoryDetails() :: Exception occured while deleting the User Password History details in AM_UserPasswordHistory table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void updateNewArgsValueForOffice365AndChildMonitors() {
		if (!DBUtil.getGlobalConfigValueasBoolean("am.office365.update.use.powershell.column")) {
			try {
				// Update use powershell column to True for Office365
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("Office365"),false);
				// A null or -1 type ID means the type is not known here. The column check keeps
				// the UPDATE off args tables that lack it.
				if(typeID != null && typeID != -1l && DBUtil.isColumnExists("AM_ARGS_"+typeID, "UsePowerShell")){
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("UsePowerShell")+"='True';");
					AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Updated args value for Office365.");
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Exception occurred while updating UsePowerShell column in args table for Office365::Message=" + e.getMessage());
				e.printStackTrace();
			}
			// Each type has its own try, so a failure for one does not stop the other.
			for (String name : new String[]{"ExchangeOnline", "SharepointOnline"}) {
				try {
					// Update IsPowerShellEnabled column to True for Exchange Online and Sharepoint Online
					Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId(name),false);
					if(typeID != null && typeID != -1l && DBUtil.isColumnExists("AM_ARGS_"+typeID, "IsPowerShellEnabled")){
						AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("IsPowerShellEnabled")+"='True';");
						AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Updated args value for "+name+".");
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Exception occurred while updating IsPowerShellEnabled column in args table for "+name+"::Message=" + e.getMessage());
					e.printStackTrace();
				}
			}
			// Written even when one of the updates above threw, because each failure is caught. A
			// failed type is not retried.
			DBUtil.checkAndInsertGlobalConfigValue("am.office365.update.use.powershell.column","true");
		}
	}

	public void updatePerfPollToEveryPollForSharepointOnlineSites() {
		if (!DBUtil.getGlobalConfigValueasBoolean("am.office365.update.spo.sites.every.poll")) {
			ResultSet rs = null;
			StringJoiner resourceIDs = new StringJoiner(",");
			try {
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("SharepointOnline"),false);
				if (typeID != null && typeID != -1l) {
					rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ARGS_" + typeID + ";");
					while (rs.next()) {
						String resourceID = AMSecurityUtil.parseLongtoStr(rs.getString(1),false);
						if (StringUtils.isNotBlank(resourceID)) {
							resourceIDs.add(resourceID);
							// Each site's entry is dropped from the differential polling cache as
							// well as from the table, so the change to every-poll collection
							// applies without a stale cached state.
							DifferentialPollingUtil.removeDCComponentFromCache(String.valueOf(resourceID));
						}
					}
					// A StringJoiner with no elements yields an empty string, so the DELETE runs
					// only when there is at least one ID. This avoids an empty IN () list.
					if (!resourceIDs.toString().isEmpty()) {
						AMConnectionPool.executeUpdateStmt("DELETE FROM am_monitor_disablecollection WHERE COMPONENTNAME='SHAREPOINTSITES' AND RESOURCEID IN (" + resourceIDs.toString() + ");");
					}
					AMLog.debug("AMServicePackFixes16::updatePerfPollToEveryPollForSharepointOnlineSites()::Updated Global config 'am.office365.update.spo.sites.every.poll'.");
				}
			} catch(Exception e){
				AMLog.debug("AMServicePackFixes16::updatePerfPollToEveryPollForSharepointOnlineSites()::Exception occurred while Sharepoint sites performance polling to every poll::Message="+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		// This sits outside the if, so the flag is ensured on every call. It is also written after
		// a caught failure, which means a failed cleanup is not retried.
		DBUtil.checkAndInsertGlobalConfigValue("am.office365.update.spo.sites.every.poll", "true");
	}

	private void updateCleanupTimeForTables() {
		try {
			// The whole retention update is skipped on PostgreSQL.
			if (!DBUtil.getGlobalConfigValueasBoolean("am.cleanup.Retentiontime.updated") && !DBQueryUtil.isPgsql()) {
				// The order matters. The special and archived tables are given their intervals
				// first, and the raw-data update that follows excludes them by name and by value.
				updateCleanupTimeForSpecialTables();
				updateCleanupTimeForArchivedDataTables();
				updateCleanupTimeForRawDataTables();
				DBUtil.insertIntoGlobalConfig("am.cleanup.Retentiontime.updated", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateCleanupTimeForTables() :: Error occured while updating cleanup time for tables");
			e.printStackTrace();
		}
	}

	private void updateCleanupTimeForSpecialTables() throws SQLException {
		// Only rows still at 3 change, which leaves user-set intervals alone.
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 4320 WHERE TABLENAME IN ('StartupLogDetails','ErrorLogDetails','AM_IncorrectLoginDetails') AND SCHEDULE_INTERVAL = 3");
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 8760 WHERE TABLENAME IN ('AM_UserSession','AM_HEALTH_ALERTDATA','AM_MO_DowntimeData','AM_EventHistoryData') AND SCHEDULE_INTERVAL = 3");
	}

	private void updateCleanupTimeForArchivedDataTables() throws SQLException {
		ResultSet rs = null;
		long dailyCleanupTime = ReportUtil.checkDailyScheduleInterval();
		long hourlyCleanupTime = ReportUtil.checkHourlyScheduleInterval();
		try {
			// Starts from the ReportUtil defaults. The AM_MinMaxAvgData rows override them:
			// DURATION=2 for daily, DURATION=1 for hourly. If several rows match, the last one
			// read wins.
			rs = AMConnectionPool.executeQueryStmt("SELECT SCHEDULE_INTERVAL,CONDITIONS FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_MinMaxAvgData'");
			while (rs.next()) {
				if ("DURATION=2".equals(rs.getString(2))) {
					dailyCleanupTime = rs.getLong(1);
				}
				if ("DURATION=1".equals(rs.getString(2))) {
					hourlyCleanupTime = rs.getLong(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = "+dailyCleanupTime+" WHERE TABLENAME IN ('AM_Hana_Archival_Table','AM_HostThreadCountData') AND CONDITIONS = 'DURATION=2'");
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = "+hourlyCleanupTime+" WHERE TABLENAME IN ('AM_Hana_Archival_Table','AM_HostThreadCountData') AND CONDITIONS = 'DURATION=1'");
	}

	private void updateCleanupTimeForRawDataTables() throws SQLException {
		// Falls back to 5 when the am.rawdata.cleanuptime row is absent or cannot be read. If
		// there are several rows, the last one wins.
		int rawDataRetentionTime = 5;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT VALUE FROM AM_ServerConfig WHERE NAME = 'am.rawdata.cleanuptime'");
			while (rs.next()) {
				rawDataRetentionTime = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 1 WHERE SCHEDULE_INTERVAL = 3 AND TABLENAME IN ('AM_EVENTLOGMONITORDATA','AM_SAP_TRFCCallInfo')");
		// Only rows still at interval 3 are touched, so values already changed above or by the
		// user stay as they are. The NOT IN list and the exclusion of 1 and the hourly interval
		// stop it from overwriting rows set by the earlier steps.
		AMConnectionPool.executeUpdateStmt(
				new StringBuilder()
						.append("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ")
						.append(rawDataRetentionTime)
						.append(" WHERE SCHEDULE_INTERVAL = 3 AND TABLENAME NOT LIKE '%_MinMaxAvgData' and TABLENAME NOT LIKE '%_MINMAXAVGDATA%' AND TABLENAME NOT IN (")
						.append("'AM_EventHistoryData','AM_Hana_Archival_Table','AM_HostThreadCountData','AM_HEALTH_ALERTDATA','AM_UserSession','StartupLogDetails','ErrorLogDetails','AM_IncorrectLoginDetails','AM_MO_DowntimeData','AM_ManagedObjectHistoryData','AM_EVENTLOGMONITORDATA','AM_SAP_TRFCCallInfo',")
						.append("'AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYCMI','AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYMOB','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_BACKUP','AM_MSSQL_RESTOREBACKUP','AM_MSSQL_LOGSHIPPING','AM_MSSQL_LOCKS','AM_MSSQL_DBCONNECTION','AM_MSSQL_USERSLIST','AM_MSSQL_MIRRORINGMONITOR_DETAILS','AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS','AM_MSSQL_DBDETAILS','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYDATABASE','AM_MSSQL_DATABASEDETAILS','AM_MSSQL_DATABASEDETAILS_EXT',")
						.append("'AM_MSSQL_DATAFILE_DETAILS','AM_MSSQL_LOGFILE_DETAILS','AM_MSSQL_DATAFILESIZEDETAILS','AM_MSSQL_VLFDETAILS','AM_MSSQLJOBDETAILS','AM_MSSQL_REPLPUBLICATIONS','AM_MSSQL_REPLSUBSCRIPTIONDETAILS','AM_MSSQL_REPLAGENTDETAILS','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER','AM_MSSQL_LOGSHIPPING_CONFIGURATION'")
						.append(")  AND SCHEDULE_INTERVAL NOT IN (1,")
						.append(ReportUtil.checkHourlyScheduleInterval())
						.append(")").toString());
	}


	private static void updateSNMPV3ProtocolAlgorithms() {
		// The flag is written only after every SNMP v3 row has been rewritten. If any row throws,
		// the flag stays unset and rows already updated get the new options appended again on the
		// next run.
		if (!DBUtil.hasGlobalConfigValue("am.snmpv3.authprivprotocol.algorithms.updated")) {
			ResultSet rs = null;
			try {
				String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='SNMP v3'";
				rs = AMConnectionPool.executeQueryStmt(query);
				String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
				// One prepared statement is reused for every credential row. Only its two
				// parameters change per row.
				PreparedStatement ps = AMConnectionPool.getPreparedStatement(updateQuery);
				while(rs.next()) {
					int credId = rs.getInt(1);
					String jsonString = rs.getString(2);
					JSONArray credential = new JSONArray(jsonString);
					for (int i = 0; i < credential.length(); i++) {
						JSONObject obj = credential.getJSONObject(i);
						// Entries are appended without checking what the list already holds, so
						// running this again would add SHA_256 and SHA_512 a second time. The
						// global config flag is the only guard against that.
						if ("snmpAuthProtocol".equals(obj.get("rowName"))) {
							JSONArray dropDownElementProperties = (JSONArray) obj.get("dropDownValuesAndProperties");
							JSONObject dropDownElement3 = new JSONObject();
							dropDownElement3.put("dropDownDisplayName", "SHA_256");
							dropDownElement3.put("dropDownValue", "SHA_256");
							dropDownElementProperties.put(dropDownElement3);

							JSONObject dropDownElement4 = new JSONObject();
							dropDownElement4.put("dropDownDisplayName", "SHA_512");
							dropDownElement4.put("dropDownValue", "SHA_512");
							dropDownElementProperties.put(dropDownElement4);

							obj.put("dropDownValuesAndProperties", dropDownElementProperties);
						}
						// Same as the auth list, but for the privacy protocol dropdown: AES_192
						// and AES_256 are appended.
						if ("snmpPrivProtocol".equals(obj.get("rowName"))) {
							JSONArray dropDownElementProperties = (JSONArray) obj.get("dropDownValuesAndProperties");
							JSONObject dropDownElement3 = new JSONObject();
							dropDownElement3.put("dropDownDisplayName", "AES_192");
							dropDownElement3.put("dropDownValue", "AES_192");
							dropDownElementProperties.put(dropDownElement3);

							JSONObject dropDownElement4 = new JSONObject();
							dropDownElement4.put("dropDownDisplayName", "AES_256");
							dropDownElement4.put("dropDownValue", "AES_256");
							dropDownElementProperties.put(dropDownElement4);

							obj.put("dropDownValuesAndProperties", dropDownElementProperties);
						}
					}
					ps.setString(1, credential.toString());
					ps.setInt(2, credId);
					ps.executeUpdate();
				}
				DBUtil.insertIntoGlobalConfig("am.snmpv3.authprivprotocol.algorithms.updated", "true");
			} catch(Exception ex) {
				AMLog.debug("AMServicePackFixes14: updateSNMPV3ProtocolAlgorithms() : Exception " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	}
