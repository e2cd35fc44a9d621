package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One-time upgrade steps. Most are guarded by a global-config flag that is written only after the
 * step's work succeeds, so a failed step runs again next time. Exceptions are logged and
 * swallowed, so a failure never reaches the caller.
 */
public class AMServicePackFixes15 {

    private void addColumnForBlockedSessionCount() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.session.blockedsessioncount.column.added")) {
                // Checked separately from the flag, because the column may already exist while the
                // flag is missing. NOT NULL DEFAULT '0' gives existing rows a value.
                if (!DBUtil.isColumnExists("AM_MSSQLGENERALDETAILS", "NOOFBLOCKEDSESSIONS")) {
                    DBUtil.addColumn("AM_MSSQLGENERALDETAILS", "NOOFBLOCKEDSESSIONS", "BIGINT", "", "NOT NULL DEFAULT '0'");
                }
                DBUtil.insertIntoGlobalConfig("am.mssql.session.blockedsessioncount.column.added","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForBlockedSessionCount() :: Exception occurred while adding NOOFBLOCKEDSESSIONS column in AM_MSSQLGENERALDETAILS table. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }
   private void removeArgumentFromCredentialTemplate(String type, String removalparam) {
        // type is concatenated into the SQL. The left join returns a credential once per mapped
        // resource, and once with a null RESOURCEID if it has none. Each copy carries the same
        // stored JSON, so repeats produce the same update.
        String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='"+type+"'";
        ResultSet rs = null;
        boolean removalparamStatus = false;
        if (!DBUtil.getGlobalConfigValueasBoolean(type+"_"+removalparam+"_REMOVED_FROM_CM_TEMPLATE")) {
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    // Reset for every credential, so a match in one row is never applied to the
                    // next.
                    removalparamStatus = false;
                    JSONArray credential = new JSONArray(jsonString);
                    int index = 0;
                    int size = credential.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectInArray = credential.getJSONObject(i);
                        String rowName = objectInArray.getString("rowName");
                        if (removalparam.equals(rowName)) {
                            removalparamStatus = true;
                            index = i;
                            break;
                        }
                    }
                    // Only the first entry whose rowName equals removalparam is removed.
                    // Credentials without one are left untouched.
                    if(removalparamStatus) {
                        credential.remove(index);
                        PreparedStatement ps = null;
                        String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setString(1, credential.toString());
                        ps.setInt(2, credId);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                }
                // Written only after every row has been processed. Any exception leaves it unset,
                // and the next run processes all credentials again.
                DBUtil.insertIntoGlobalConfig(type+"_"+removalparam+"_REMOVED_FROM_CM_TEMPLATE","true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: removeFromCredentialTemplate() :: Exception occurred while removing param " + removalparam + " from " + type + " credential template. Error message is : " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    private void truncateMsSQLSessionTable() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.session.truncateTable")) {
                // Picks MSSQL servers that have no SQLSESSION row in AM_MONITOR_DISABLECOLLECTION.
                String sessionDCDisabledResources = "select RESOURCEID from AM_ManagedObject  where TYPE='MSSQL-DB-server' and RESOURCEID not in (select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME='SQLSESSION')";
                ArrayList<String> idList = DBUtil.getAllValues(sessionDCDisabledResources, "RESOURCEID");
                for(int i=0; i<idList.size(); i++) {
                    Long resourceID = Long.parseLong(idList.get(i));
                    // Session data lives in one table per resource, for example
                    // AM_SESSIONDETAILS_10000001 for resource 10000001. A server without that
                    // table is skipped instead of failing the loop.
                    if(DBUtil.isTableExists("AM_SESSIONDETAILS_"+resourceID)) {
                        AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_SESSIONDETAILS_"+resourceID);
                    }
                }
                // Set only if every truncate succeeded. A failure midway leaves it unset, and
                // tables already truncated are truncated again on the next run.
                DBUtil.insertIntoGlobalConfig("am.mssql.session.truncateTable","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: truncateMsSQLSessionTable() :: Exception occurred while TRUNCATE the table AM_SESSIONDETAILS. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unmanageSFBOnlineMonitors() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.ms365.sfb.unmanage.monitors")) {
                ArrayList<String> monType = new ArrayList<>();
                monType.add("SkypeForBusinessOnline");
                Vector resIds = DBUtil.getResIdsOfGivenResTypes(monType);
                // The flag is written even when no SkypeForBusinessOnline monitors exist. Monitors
                // added later are not unmanaged by this step.
                if(resIds.size()>0){
                    String listOfResIds[] = new String[resIds.size()];
                    Iterator itr = resIds.iterator();
                    int i=0;
                    while(itr.hasNext()) {
                        listOfResIds[i]=(String)itr.next();
                        i++;
                    }
                    DataCollectionControllerUtil.updateUnManageMonitors(listOfResIds, null);
                }
                DBUtil.insertIntoGlobalConfig("am.ms365.sfb.unmanage.monitors","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: unmanageSFBOnlineMonitors() :: Exception occurred while unmanaging Skype for Business Online monitors. Error message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void updateAmazonServicesWithNewChildService() {
        DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "EKS", "am.aws.update.amazonservices.eks");
    }

    private void updateAzureServicesWithNewChildService() {
        DBUtil.updateARGSColumnValue("MicrosoftAzure", "AzureServices", "KubernetesServices", "am.azure.update.azureservices.aks");
        DBUtil.updateARGSColumnValue("MicrosoftAzure", "AzureServices", "SQLManagedInstance", "am.azure.update.azureservices.sqlmi");
    }

    public void defaultPollingForMsSQL() {
        ResultSet rs = null;
        Map<String, Integer> defaultPolling = new HashMap<String, Integer>();
        Map<String, Integer> temp = new HashMap<String, Integer>();
        defaultPolling.put("SQLCPU", 1440);
        defaultPolling.put("SQLSRQ", 1440);
        defaultPolling.put("SQLLPR", 1440);
        defaultPolling.put("SQLIO", 1440);
        defaultPolling.put("SQLMFE", 1440);
        defaultPolling.put("SQLCMI", 1440);
        defaultPolling.put("SQLCLR", 1440);
        defaultPolling.put("SQLMFB", 1440);
        defaultPolling.put("SQLMEMU", 1440);
        defaultPolling.put("SQLWAITSTATS", 1440);
        defaultPolling.put("SQLBACKUP", 60);
        defaultPolling.put("SQLRESTORE", 60);
        defaultPolling.put("SQLSESSION", -1);
        defaultPolling.put("SQLSESSIONLCK", -1);
        defaultPolling.put("DB-DBCC CHECKDB", -1);
        defaultPolling.put("DB-DBCC INDEX", -1);
        defaultPolling.put("SHOWSQLUSERS", 60);
        defaultPolling.put("SHOWMIRRORINGDETAILS", -1);
        defaultPolling.put("SQLDATABASE", 60);
        defaultPolling.put("DB-VLF", 1440);
        defaultPolling.put("SQLJOBS", -1);
        defaultPolling.put("SQLJOBS-HISTORY", -1);
        defaultPolling.put("SQLREPLICATIONS-HISTORY", -1);
        temp.putAll(defaultPolling);
        StringBuilder insertQuerysb = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ");
        String insertQuery = null;
        boolean errorCheck = false;
        // Template rows override the built-in defaults in defaultPolling, so servers later get the
        // template's frequency, not the hard-coded one. temp starts as a copy of all defaults and
        // ends up holding only the components the template has no row for.
        if (!DBUtil.getGlobalConfigValueasBoolean("MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED")) {
            try {
                int baseId = DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
                rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID in (select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-TEMPLATE')");
                while (rs.next()) {
                    defaultPolling.put(rs.getString("COMPONENTNAME"), rs.getInt("POLL_FREQUENCY"));
                    temp.remove(rs.getString("COMPONENTNAME"));
                }
                // Only insert when some components are still missing
                if (!temp.isEmpty()) {
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        insertQuerysb.append("(").append(baseId).append(",'").append(entry.getKey()).append("',")
                                .append((entry.getValue() > -1) ? "'true'" : "'false'").append(",").append(entry.getValue())
                                .append(",").append(0).append("), ");
                    }
                    // Drops the trailing ", " left by the last tuple. The statement is built only
                    // when temp is non-empty, so at least one tuple exists.
                    insertQuery = insertQuerysb.subSequence(0, insertQuerysb.length() - 2).toString();
                    AMConnectionPool.executeUpdateStmt(insertQuery);
                }
            }   catch (Exception e) {
                // Only a template-step failure is recorded here. It keeps the flag unset even if
                // every server step succeeds, so the whole method runs again.
                errorCheck = true;
                AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL template. Error message is : " + e.getMessage());
                e.printStackTrace();
            }   finally {
                AMConnectionPool.closeResultSet(rs);
            }
            ArrayList<String> resourceType = new ArrayList<>();
            resourceType.add("MSSQL-DB-server");
            try {
                long resID=Long.valueOf(-1);
                Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes(resourceType);
                Iterator itr = resIDs.iterator();
                while (itr.hasNext()) {
                    insertQuerysb = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ");
                    // temp is refilled for each server. Otherwise components removed for one
                    // server would never be inserted for the next.
                    temp.putAll(defaultPolling);
                    resID=Long.valueOf(Long.parseLong((String) itr.next()));
                    rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID="+resID);
                    while (rs.next()) {
                        temp.remove(rs.getString("COMPONENTNAME"));
                    }
                    if (!temp.isEmpty()) {
                        for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                            insertQuerysb.append("(").append(resID).append(",'").append(entry.getKey()).append("',")
                                    .append((entry.getValue() > -1) ? "'true'" : "'false'").append(",").append(entry.getValue())
                                    .append(",").append(0).append("), ");
                        }
                        insertQuery = insertQuerysb.subSequence(0, insertQuerysb.length() - 2).toString();
                        AMConnectionPool.executeUpdateStmt(insertQuery);
                    }
                }
                // Reached only if no server insert threw, because an exception jumps straight to
                // the catch and skips the flag.
                if(!errorCheck) {
                    DBUtil.insertIntoGlobalConfig("MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED", "true");
                }
            } catch (Exception ex) {
                AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL monitors. Error message is : " + ex.getMessage());
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            try{
                // Runs after the inserts and even if they failed. A template row with frequency 0
                // is copied into defaultPolling and inserted for servers with 0. This delete
                // removes every such row for servers and the template.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('MSSQL-DB-server','MSSQL-TEMPLATE')) AND POLL_FREQUENCY=0");
            }catch (Exception ex) {
                AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL monitors. Error message is : " + ex.getMessage());
                ex.printStackTrace();
            }finally {
                AMConnectionPool.closeResultSet(rs);
            }

            // Refreshes the cached enable/disable collection state after the table changed. It
            // runs whenever the flag was unset, even if an earlier block failed.
            OptimizeDataCollectionUtil.updateDisableCollectionSet();
            OptimizeDataCollectionUtil.updateEnableCollectionMap();
        }
    }

    private void updateGovCloudRegionsForExistingAWSMonitors() {
        if(!DBUtil.getGlobalConfigValueasBoolean("am.amazon.update.gov.cloud.regions")) {
            String amazonTypeId = null;
            try {
                amazonTypeId = Constants.getTypeId("Amazon");
                // If the type id is missing or the column does not exist, nothing is updated and
                // the flag stays unset. The check repeats on every run until the column appears.
                if(amazonTypeId != null && DBUtil.isColumnExists("AM_ARGS_" + amazonTypeId, "AWSGovCloudRegions")) {
                    PreparedStatement ps = null;
                    try {
                        ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + amazonTypeId + " SET " + DBQueryUtil.escapeDBColumn("AWSGovCloudRegions") + "='False' WHERE " + DBQueryUtil.escapeDBColumn("AccountType") + "!='AwsGovCloud'");
                        ps.executeUpdate();
                        // Set only after the update ran. Rows whose AccountType is 'AwsGovCloud'
                        // keep their current AWSGovCloudRegions value.
                        DBUtil.insertIntoGlobalConfig("am.amazon.update.gov.cloud.regions","true");
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes15::updateGovCloudRegionsForExistingAWSMonitors()::Error in updating amazon args table for 'AWSGovCloudRegions' column.");
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15::updateGovCloudRegionsForExistingAWSMonitors()::Error in getting type ID for 'Amazon' monitor type");
                e.printStackTrace();
            }
        }
    }

    private void addDiscFilterColumnForvCenterArgsTable() {
        try	{
            // No flag here. The column-existence check alone makes repeated runs do nothing.
            if(!DBUtil.isColumnExists("AM_VCENTER_ARGS","DISCOVERYFILTERREGEX")){
                DBUtil.addColumn("AM_VCENTER_ARGS","DISCOVERYFILTERREGEX","TEXT","","NOT NULL DEFAULT ''");
            }
        }catch(Exception ex){
            AMLog.debug("AMServicePackFixes15 :: addDiscFilterColumnForvCenterArgsTable() :: Exception occurred when adding new column in AM_VCENTER_ARGS");
            ex.printStackTrace();
        }
    }

    private void encodeEmailActionName() {
        if(!DBUtil.hasGlobalConfigValue(("am.email.action.name.encode"))){
            try {
                String alterQuery = "";
                // Each database needs its own column-change syntax: PostgreSQL uses ALTER COLUMN
                // ... TYPE, SQL Server uses ALTER COLUMN, and the remaining case uses MODIFY.
                if(DBQueryUtil.isPgsql()){
                    alterQuery = "ALTER TABLE AM_ACTIONPROFILE ALTER COLUMN NAME TYPE varchar(300)";
                } else if (DBQueryUtil.isMssql()){
                    alterQuery = "ALTER TABLE AM_ACTIONPROFILE ALTER COLUMN NAME varchar(300)";
                } else {
                    alterQuery = "ALTER TABLE AM_ACTIONPROFILE MODIFY NAME varchar(300)";
                }
                AMConnectionPool.executeUpdateStmt(alterQuery);
                ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(1, ActionProfile.ProfileBuilder.OPERATION.GETALLACTIONS);
                ActionProfile actionProfile = profileBuilder.build();
                // The column is altered before any name is rewritten, so every update below runs
                // against the varchar(300) column. Each stored name is replaced by its
                // FormatUtil.EncodeSplCharacters form.
                for(ActionProfile actionDetails : actionProfile.actionProfileList) {
                    ActionProfile.ProfileBuilder profileBuilder1 = new ActionProfile.ProfileBuilder(actionDetails.getId(), FormatUtil.EncodeSplCharacters(actionDetails.getName()), ActionProfile.ProfileBuilder.OPERATION.UPDATE);
                    profileBuilder1.build();
                }
                DBUtil.insertIntoGlobalConfig("am.email.action.name.encode", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void removeResourcePoolStrayEntriesCitrix() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.xen.resourcepool.deletion")){
                // Deletes Xen resource-pool group rows that no AM_HOLISTICAPPLICATION HAID refers
                // to. Group rows that are still referenced are kept.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE DESCRIPTION='The resources used by Xen Resource Pool' AND TYPE='HAI' AND RESOURCEID NOT IN (SELECT HAID FROM AM_HOLISTICAPPLICATION)");
                DBUtil.insertIntoGlobalConfig("am.xen.resourcepool.deletion", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 ::removeResourcePoolStrayEntriesCitrix() :: Exception occurred while deleting stray entries for citrix resourcepools");
        }
    }
    
    private void updateRowCountDetailsForDBQ(){
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try{
    		String tablename ="";
    		if(!DBUtil.hasGlobalConfigValue("am.dbq.rowcount.update")) {
               String tablenamequery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=5004";
               rs = AMConnectionPool.executeQueryStmt(tablenamequery);
               // If several rows match, the last one read wins.
               while(rs.next()){
            	   tablename =rs.getString("DATATABLE");
               }
               // Points attribute 6051 at the data table of attribute 5004 and turns on archiving
               // and reports for it.
               String query = "update AM_ATTRIBUTES_EXT set DATATABLE=?,RESID_COL='RESID',ATTID_COL='ATTRIBUTEID',VALUE_COL='VALUE',ISARCHIVEING=1,REPORTS_ENABLED=1 where ATTRIBUTEID=6051";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, tablename);       
                AMConnectionPool.executeUpdateStmt(ps);
                // Runs after 6051 has been repointed, clearing its existing archival entries.
                AMConnectionPool.executeUpdateStmt("DELETE from AM_ATTRIBUTES_ARCHIVAL where ATTRIBUTEID=6051");
                DBUtil.insertOrUpdateGlobalConfigValue("am.dbq.rowcount.update", "true");
                AMLog.debug("AMServicePackFixes15 :: updateRowCountDetailsForDBQ() - Done updating!");
             }
    	} catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: updateRowCountDetailsForDBQ() :: Exception occurred while updating RowCount - DBQ. Error message is : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void addColumnForNetworkInterfaceMTUCount() {
        try {
            // No flag or existence check, so this runs on every call. Existing rows read -1 when
            // the database applies the default to them.
            DBUtil.addColumn("AM_NETWORKINTERFACE", "MTU", "BIGINT", "", "DEFAULT -1");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForNetworkInterfaceMTUCount() :: Exception occurred while adding MTU column in AM_NETWORKINTERFACE table. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }

	 private void alterHostColumnInAM_IntegratedProducts() {
			if(!DBUtil.getGlobalConfigValueasBoolean("AM_IntegratedProducts_HOST_column_size_change")) {
				// getAlterColumnQuery supplies the statement for the current database. The flag is
				// written only after it runs without an exception.
				String query = DBQueryUtil.getAlterColumnQuery("AM_INTEGRATEDPRODUCTS","HOST","VARCHAR(100)");
				try {
					AMConnectionPool.executeUpdateStmt(query);
					DBUtil.insertOrUpdateGlobalConfigValue("AM_IntegratedProducts_HOST_column_size_change", "true");
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes15 :: Error occured while Altering Table AM_INTEGRATEDPRODUCTS , Message : "+e.getMessage());
				}	
			}    
	
		}

 	private void insertKeyToAffectADMonitorHealth() {
		DBUtil.checkAndInsertGlobalConfigValue("am.activedirectory.affect.health","true");
	}

}
