package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apm.anomaly.AnomalyAPI;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * One-time upgrade routines that adjust database schema and stored data,
 * each guarded by a global configuration flag.
 */
public class AMServicePackFixes16 {

	/**
	 * Azure monitors support an 'All-Supported-Services' choice, stored in the
	 * 'AM_ARGS_<MicrosoftAzure Type ID>' table.
	 * <br>
	 * For existing Azure Infra monitors, checks whether their selected services contain every entry of
	 * Constants.AZURESUPPORTEDSERVICES, and if so changes the value in the 'AM_ARGS_<TypeID>' table
	 * to 'All-Supported-Services'.
	 */
	public void updateAzureServicesForExistingAzureMonitors() {
		if (!DBUtil.hasGlobalConfigValue("am.update.azure.services")) {
			String azureTypeId = null;
			PreparedStatement azureMonitorsStmt = null;
			ResultSet azureMonitorsRs = null;
			PreparedStatement insertAllServicesStmt = null;
			try {
				azureTypeId = Constants.getTypeId("MicrosoftAzure");
				if (azureTypeId != null && !"-1".equals(azureTypeId)) {
					String azureMonitorsQuery = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + ", "+ DBQueryUtil.escapeDBColumn("AzureServices") + " FROM AM_ARGS_" + azureTypeId;
					azureMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
					azureMonitorsRs = azureMonitorsStmt.executeQuery();

					while (azureMonitorsRs.next()) {
						String azureResID = null;
						try {
							String selectedServices = azureMonitorsRs.getString("AzureServices"); // No I18N
							azureResID = azureMonitorsRs.getString("resourceid"); // No I18N
							
							// String.contains is a substring test on the stored text, not a split
							// into separate entries. An empty AZURESUPPORTEDSERVICES makes
							// allMatch true for every row. A null AzureServices throws here, and
							// the inner catch skips that row only.
							boolean convertToAllServices = Constants.AZURESUPPORTEDSERVICES.stream().allMatch(selectedServices::contains);
							if (convertToAllServices) {
								// The update statement is prepared on the first matching row only,
								// so when no row qualifies it stays null and no batch is executed.
								if (insertAllServicesStmt == null) {
									insertAllServicesStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureTypeId + " SET " 
										+ DBQueryUtil.escapeDBColumn("AzureServices") + "=? WHERE RESOURCEID=?");
								}
								insertAllServicesStmt.setString(1, "All-Supported-Services"); //No I18N
								// A non-numeric resourceid throws here; that row is logged and
								// skipped while the others still go into the batch.
								insertAllServicesStmt.setInt(2, Integer.parseInt(azureResID));
								insertAllServicesStmt.addBatch();
							}
						} catch (Exception e) {
							AMLog.debug("AMServicePackFixes16::updateAzureServicesForExistingAzureMonitors()::Error in fetching and updating args table for azure monitor::Resource ID::"+azureResID);// No I18N
							e.printStackTrace();
						}
					}
					if (insertAllServicesStmt != null) {
						insertAllServicesStmt.executeBatch();
					}
					// The flag is written only after the batch runs. If the type id is null or
					// "-1", or the select or batch throws, the flag stays unset and the whole pass
					// repeats on the next run.
					DBUtil.insertIntoGlobalConfig("am.update.azure.services", "true");
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16::updateAzureServicesForExistingAzureMonitors()::Error in validating and updating Azure Services for 'MicrosoftAzure' monitor type");// No I18N
				e.printStackTrace();
			} finally {
		 		AMConnectionPool.closeResultSetandPrepStmt(azureMonitorsRs, azureMonitorsStmt);
		 		AMConnectionPool.closePreparedStatement(insertAllServicesStmt);
			}
		}
	}	

    /**
	 * Adding ENDPOINT column to AM_PROMETHEUS_DISCOVERED_MONITORS table and also
	 * to AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES table
	 */
	public static void addPrometheusEndpointColumn() {
		try {
			if (!(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.prometheus.endpoint.column.added"))) {
                DBUtil.addColumn("AM_PROMETHEUS_DISCOVERED_MONITORS", "ENDPOINT", "VARCHAR", "500", "", true);
				DBUtil.addColumn("AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES", "ENDPOINT", "VARCHAR", "500", "", true);
                DBUtil.insertIntoGlobalConfig("am.prometheus.endpoint.column.added", "true");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: addPrometheusEndpointColumn() ::"+" Exception occurred while creating " +
					"ENDPOINT column in AM_PROMETHEUS_DISCOVERED_MONITORS table." + " Error Message: " + e.getMessage());
		}
	}
    
    public static void performSchemaChangesForCISync(){
        try{
            // The block is skipped once IS_UNIQUE exists. Because that column is added first, the
            // later steps are not run again on a rerun even if one of them failed after it.
            if(!(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.cisync.schema.changed") || DBUtil.isColumnExists("CMDB_FIELDS", "IS_UNIQUE"))){
                DBUtil.addColumn("CMDB_FIELDS","IS_UNIQUE","VARCHAR","10"," default NULL", false);
                DBUtil.addColumn("AM_CMDB_CI","SYSID","VARCHAR","1024"," default NULL",true);
                // Both primary keys are dropped before the columns are altered. CMDB_TYPE_DETAILS
                // then gets a composite key, and its columns must be NOT NULL before line 112 can
                // add it.
                DBQueryUtil.dropPrimayKeyConstraint("CMDB_FIELDS");
                DBQueryUtil.dropPrimayKeyConstraint("CMDB_TYPE_DETAILS");
                // MSSQL needs the full type in its ALTER COLUMN form; the other branch only sets
                // NOT NULL.
                if(DBQueryUtil.isMssql()) {
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("CMDB_TYPE_DETAILS", "TYPE_INTERNAL_NAME", "varchar(255) NOT NULL")); //NO I18N
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("CMDB_TYPE_DETAILS", "APM_TYPE", "varchar(255) NOT NULL"));//NO I18N
                } else {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE CMDB_TYPE_DETAILS ALTER COLUMN TYPE_INTERNAL_NAME SET NOT NULL"); //NO I18N
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE CMDB_TYPE_DETAILS ALTER COLUMN APM_TYPE SET NOT NULL"); //NO I18N
                }
                DBQueryUtil.addPrimaryKeyConstraint("CMDB_TYPE_DETAILS", "TYPE_INTERNAL_NAME,APM_TYPE");
                DBQueryUtil.addDefaultConstraint("CMDB_TYPE_DETAILS", "APM_TYPE","-");
                DBQueryUtil.addDefaultConstraint("AM_CMDB_CI", "CIID","0");
            }
        } catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: performSchemaChangesForCISync : Exception while adding new columns to CMDB_FIELDS, AM_CMDB_CI tables and performing primary constraint changes due to "+e.getMessage());
            e.printStackTrace();
        }
        // This is a separate try, so APM_TYPE is still added when the first block threw.
        try{
            if(!(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.cisync.schema.changed.m2") || DBUtil.isColumnExists("CMDB_FIELDS", "APM_TYPE"))){
                DBUtil.addColumn("CMDB_FIELDS","APM_TYPE","VARCHAR","255"," default '-'",true);
            }
        } catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: performSchemaChangesForCISync : Exception while adding APM_TYPE column to CMDB_FIELDS table "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void deleteMLStrayModelEntries() {
        // The admin server never runs this removal.
        if (!EnterpriseUtil.isAdminServer()
                && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ml.model.stray.removal")) {
            AMLog.debug("AMServicePackFixes16 :: deleteMLStrayModelEntries :: Deletion started");
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(
                        "select ml.RESOURCEID, ml.ATTRIBUTEID from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER ml LEFT JOIN AM_ATTRIBUTETHRESHOLDMAPPER atm on ml.RESOURCEID=atm.ID AND ml.ATTRIBUTEID=atm.ATTRIBUTE WHERE atm.ID IS NULL AND atm.ATTRIBUTE IS NULL");
                AnomalyAPI mlApi = AnomalyAPIImpl.getInstance();
                while (rs.next()) {
                    long rid = rs.getLong(1);
                    long aid = rs.getLong(2);
                    // Each deletion fails on its own. The flag below is still written when some
                    // pairs could not be deleted, so those pairs are not retried.
                    try {
                        mlApi.deleteAnomaly(rid, aid);
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes16 :: deleteMLStrayModelEntries :: Error for " + rid + ","
                                + aid + "::" + e.getMessage());
                    }
                }

                AMConnectionPool.executeUpdateStmt(
                        "INSERT INTO AM_GLOBALCONFIG VALUES('am.ml.model.stray.removal','true')");
                AMLog.debug("AMServicePackFixes16 :: deleteMLStrayModelEntries :: Deletion started");
            } catch (Exception e) {
                AMLog.debug(
                        "AMServicePackFixes16 :: deleteMLStrayModelEntries ::" + " Exception while deleting::" + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * For following NoSQL monitor types removed all special characters other than dots(.), hyphens(-), spaces,
	 * Underscore(_), digits and alphanumeric characters from clusterName param value for previously created monitors.
	 * MonitorType : Cassandra, Redis and Zookeeper
	 */
    private void removeSpecialCharactersInClusternameParam() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement updatePs = null;
		try {
			if (!DBUtil.hasGlobalConfigValue("am.nosql.clustername.param.value.update")) {
				ArrayList typeids = new ArrayList();
				ps = AMConnectionPool.getConnection()
					.prepareStatement("SELECT RESOURCETYPEID from AM_MANAGEDRESOURCETYPE where RESOURCETYPE IN ('Cassandra','Redis','Zookeeper')");
				rs = ps.executeQuery();
				while (rs.next()) {
					typeids.add(rs.getInt(1));
				}
				// The first select is closed here because ps and rs are reused for each per-type
				// table below.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

				for (int i = 0; i < typeids.size(); i++) {
					boolean batchIsEmpty = true;
					ps = AMConnectionPool.getConnection()
						.prepareStatement("SELECT RESOURCEID, CLUSTERNAME from AM_ARGS_" + typeids.get(i));
					rs = ps.executeQuery();

					String updateQuery = "UPDATE AM_ARGS_" + typeids.get(i) + " SET CLUSTERNAME = ? WHERE RESOURCEID = ?"; // No I18N
					updatePs = AMConnectionPool.getConnection().prepareStatement(updateQuery);
					while (rs.next()) {
						// Rows that already hold only letters, digits, dots, hyphens, underscores
						// and spaces are left out of the batch, so a rerun after a partial failure
						// redoes no work. For example, "prod#cluster!1" becomes "prodcluster1". An
						// empty value fails the match and is rewritten as empty. A null value
						// throws, which stops the whole method and leaves the flag unset.
						if (!(rs.getString(2).matches("^[\\p{L}\\p{N}\\.\\-\\_\\ ]+$"))) {
							String replacedString = rs.getString(2).replaceAll("[^\\p{L}\\p{N}.\\-\\_ ]", "");
							updatePs.setString(1, replacedString);
							updatePs.setInt(2, rs.getInt(1));
							updatePs.addBatch();
							batchIsEmpty = false;
						}
					}
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					// The batch is executed only when at least one row was added to it.
					if(!batchIsEmpty) {
						AMConnectionPool.executeBatch(updatePs);
					}
					AMConnectionPool.closePreparedStatement(updatePs);
				}
				// The flag is set only after every type table succeeds. Any failure leaves it
				// unset, so all tables are checked again on the next run.
				DBUtil.insertIntoGlobalConfig("am.nosql.clustername.param.value.update", "true");
			}
		} catch (Exception Exception) {
			AMLog.debug(
				"AMServicePackFixes16 :: removeSpecialCharactersInClusternameParam()" +
				" :: Error occured While updating clustername in AM_ARGS table :: Error message - " + Exception.getMessage()
			);
			Exception.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(updatePs);
		}
    }

    private static void addColumnAppendMessage() {
        try {
            if (!(DBUtil.hasGlobalConfigValue("am.sms.action.appendmessage.column.added"))) {
                DBUtil.addColumn("AM_SMSACTION", "APPENDMESSAGE", "SMALLINT", "", " default 1", true);
                DBUtil.addColumn("AM_SMSMODEMACTION", "APPENDMESSAGE", "SMALLINT", "", " default 1", true);
                DBUtil.addColumn("AM_SMSGATEWAYACTION", "APPENDMESSAGE", "SMALLINT", "", " default 1", true);
                // New columns default to 1. Gateway actions are set to 0 only when the older flag
                // asked for the default message not to be appended, which keeps that setting.
                if (DBUtil.getGlobalConfigValueasBoolean("am.smsgateway.donot.append.defaultmessage")) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAYACTION SET APPENDMESSAGE = 0");
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.sms.action.appendmessage.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addColumnAppendMessage : Exception occured while adding APPENDMESSAGE column and updating default values");
            e.printStackTrace();
        }
    }

    private void updateJapanInstallationStatusInGlobalConfig() {
		String globalConfigKey = "am.japan.installation.setup";
		try{
			// Boolean.getBoolean reads a JVM system property, not a config value. During data
			// pre-population nothing is stored, so the check runs on a later start.
			if(!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue(globalConfigKey)) {
				String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
				// Both "true" and "false" are stored, so the country is looked up only once.
				Boolean status = SecurityUtil.isValid(apmInstallationCountry) && "Japan".equalsIgnoreCase(apmInstallationCountry);
				DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(status));
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes16 :: updateJapanInstallationStatusInGlobalConfig() :: Error occured While inserting Japan County Installation"+
				" Status in AM_GlobalConfig Table. :: Error message: " + ex.getMessage());
			ex.printStackTrace();
		}
    }
    
    private void deleteBusinessViewUserSettingsOptions(){
		try{
			if(DBUtil.hasServerConfigValue("allowSettingsForBusinessView")){
				DBUtil.deleteServerConfigValue("allowSettingsForBusinessView");
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG"+
			" :: Error message: " + ex.getMessage());
			ex.printStackTrace();
		}
    }

    /**
	 * migrate old duration time sort values based on new values
	 */
	private void migrateSortByValuesForDowntimeWidget() {
        if (DBUtil.hasGlobalConfigValue("am.widgets.downtimewidget.sort.values.updated")) {
			return;
		}
		
		try {
			// Only widget type 52 rows whose UTILCOLUMN4 text contains "persistAlertDuration":true
			// are remapped, 4 to 10 and 5 to 11. Neither new value matches the other update, so
			// the two statements can run in either order.
			AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET SORTBY=10 WHERE WIDGETTYPE=52 AND SORTBY=4 AND UTILCOLUMN4 LIKE '%\"persistAlertDuration\":true%'"); //NO I18N
			AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET SORTBY=11 WHERE WIDGETTYPE=52 AND SORTBY=5 AND UTILCOLUMN4 LIKE '%\"persistAlertDuration\":true%'"); //NO I18N
			DBUtil.insertIntoGlobalConfig("am.widgets.downtimewidget.sort.values.updated", "true");
		} catch (Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: migrateSortByValuesForDowntimeWidget() :: Error occured While updating sort by values for Downtime widget :: Error message : " + exception.getMessage());
			exception.printStackTrace();
		}	
    }

    /**
	 * add new columns auth_mode and sa_token in the table "AM_PROMETHEUS_DETAILS" for prometheus SA Token Auth Support
	 * Existing column, basic_auth is deleted in the same table and the value for new column, AUTH_MODE is updated based on this column's value.
	 **/
	public static void addSupportForPrometheusSaTokenAuthentication() {
		try {
            final String globalConfigKey = "am.prometheus.sa.token.auth.support.added";
			if (!(DBUtil.getGlobalConfigValueAsBooleanFromDB(globalConfigKey))) {
				
				// The AUTH_MODE check makes a rerun skip every column change. The flag is still
				// written when the column already existed.
				boolean auth_mode_exist = DBUtil.isColumnExists("AM_PROMETHEUS_DETAILS", "AUTH_MODE"); //NO I18N
				if (!auth_mode_exist) {
                    DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "AUTH_MODE", "VARCHAR", "20", "NOT NULL DEFAULT 'none'", false); //NO I18N
                    // The column type for SA_TOKEN depends on the database: BYTEA on PostgreSQL,
                    // VARCHAR(5000) on MSSQL, and blob otherwise.
                    if (DBQueryUtil.isPgsql()) {
						DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "SA_TOKEN", "BYTEA", "", "", false); //NO I18N
					} else if (DBQueryUtil.isMssql()) {
						DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "SA_TOKEN", "VARCHAR", "5000", "", false); //NO I18N
					} else {
						DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "SA_TOKEN", "blob", "", "", false); //NO I18N
					}
					if (DBUtil.isColumnExists("AM_PROMETHEUS_DETAILS", "BASIC_AUTH")) //NO I18N
					{
						// BASIC_AUTH is copied into AUTH_MODE before it is dropped. Rows without
						// 'true' keep the default 'none'.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_PROMETHEUS_DETAILS SET AUTH_MODE='basic' WHERE BASIC_AUTH='true'"); //NO I18N
						DBUtil.dropColumn("AM_PROMETHEUS_DETAILS", "BASIC_AUTH"); //NO I18N
					}
				}
				DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
			}
		} catch (Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: addSupportForPrometheusSaTokenAuthentication() :: Exception occured while " +
								"altering tables for Prometheus SA Token Authentication support :: Error message - " + exception.getMessage());
			exception.printStackTrace();
		}
    }
    
    /**
	 * Adding specific columns to collect the monitor data of AIX OS type.
	 * Each table is altered in its own try block, so a failure on one table does not stop the others.
	 * AM_NETWORKINTERFACE	:	DMA_OVERRUN - BIGINT, ALIGNMENT_ERRORS - BIGINT, CRC_ERRORS - BIGINT, PHYS_PORT_STATE - VARCHAR(20), LOGIC_PORT_STATE - VARCHAR(20)
	 * HostDiskIODataCollected	:	THROUGHPUTPERSECOND - BIGINT, THROUGHPUT_OLD - BIGINT
	 * AM_NETWORKADAPTER	:	FCSSTATUS - VARCHAR(30), FSCSILINKSTATUS	-	VARCHAR(30)
	 */
	private void alterServerTableColumnsForAIX() {
		try {
			if (!(DBUtil.hasGlobalConfigValue("am.host.aix.net.inf.adap.diskio.column.added"))) {
				
				try {
					// New counter columns default to -1, while the disk IO columns below default
					// to NULL.
					DBUtil.addColumn("AM_NETWORKINTERFACE", "DMA_OVERRUN", "BIGINT", "", "DEFAULT -1", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "ALIGNMENT_ERRORS", "BIGINT", "", "DEFAULT -1", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "CRC_ERRORS", "BIGINT", "", "DEFAULT -1", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "PHYS_PORT_STATE", "VARCHAR", "20", "", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "LOGIC_PORT_STATE", "VARCHAR", "20", "", true); // NO I18N
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: AM_NETWORKINTERFACE :: Exception occurred :: " + e.getMessage());
				}
				try {
					DBUtil.addColumn("HostDiskIODataCollected", "THROUGHPUTPERSECOND", "BIGINT", "", "DEFAULT NULL", true); // NO I18N
					DBUtil.addColumn("HostDiskIODataCollected", "THROUGHPUT_OLD", "BIGINT", "", "DEFAULT NULL", true); // NO I18N
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: HostDiskIODataCollected :: Exception occurred :: " + e.getMessage());
				}
				try {
					DBUtil.addColumn("AM_NETWORKADAPTER", "FCSSTATUS", "VARCHAR", "30", "", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKADAPTER", "FSCSILINKSTATUS", "VARCHAR", "30", "", true); // NO I18N
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: AM_NETWORKADAPTER :: Exception occurred :: " + e.getMessage());
				}
				// The flag is written even when one of the three tables failed, so a failed table
				// is not retried.
				DBUtil.insertIntoGlobalConfig("am.host.aix.net.inf.adap.diskio.column.added", "true");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: Exception occurred :: " + e.getMessage());
		}
	}
}
