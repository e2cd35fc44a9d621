package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;

public class WindowsOsSpecificAttributeMigrator {

    private static HashMap<Integer, String> resourceIdVsOSType = new HashMap<>();
    private int resourceId;
    private String currentOsName;
    private String updatedOsName;
    private String resourceName;
    private String modeOfMonitoring;
    private boolean performImmediate = true;
    private HashMap<Integer, Integer> oldVsNewAttributeIDs = new HashMap<>();
    private String commaSeperatedNewAttributes;
    private String commaSeperatedCategoryIDs;
    private boolean attributesUpdateSuccessful = false;
    private ArrayList<String> queriesToExecute = new ArrayList<>();
    private ArrayList<String> queriesToSynch = new ArrayList<>();
    private HashMap<Integer, Integer> oldVsNewThresholdMapper = new HashMap<>();
    private HashMap<Integer, Integer> oldVsNewAnomalyResourceAttrMapper = new HashMap<>();
    private HashMap<Integer, Integer> oldVsNewAlert = new HashMap<>();

    public WindowsOsSpecificAttributeMigrator(int resourceId, String resourceName, String currentOsName, String modeOfMonitoring) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.currentOsName = currentOsName;
        this.modeOfMonitoring = modeOfMonitoring;
    }

    public void setUpdatedOsName(String updatedOsName) {
        this.updatedOsName = updatedOsName;
    }

    public void setPerformImmediate(boolean performImmediate) {
        this.performImmediate = performImmediate;
    }

    public boolean isAttributesUpdateSuccessful() {
        return attributesUpdateSuccessful;
    }

    public String getUpdatedOsName() {
        return updatedOsName;
    }

    /**
     * Both the current and the updated OS name must be one of server_windows
     * and all the other params must be valid.
     */
    private boolean paramsValidForMigration() {
        if (resourceId <= 0 || !SecurityUtil.isValid(resourceName) || !SecurityUtil.isValid(currentOsName) || !SecurityUtil.isValid(updatedOsName) || !SecurityUtil.isValid(modeOfMonitoring) || !Constants.server_windows.contains(currentOsName) || !Constants.server_windows.contains(updatedOsName)) {
            AMLog.debug("[WindowsAttributeMigration] Invalid params specified for migration. [" + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
            return false;
        }
        return true;
    }
    
    private boolean isTimingProperForMigration() {
        long productStartedTime = AMDiagnoseUtil.getServerStartTime();
        if (productStartedTime == 0 || System.currentTimeMillis() <= productStartedTime + getInitalDelay()) {
            AMLog.debug("[WindowsAttributeMigration] Time is not proper for migration. ProductStartTime " + productStartedTime + ". [" + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
            return false;
        }
        return true;
    }
    
    private int getInitalDelay() {
        return Integer.parseInt(System.getProperty("am.win.os.attr.migration.delay.mins", "30")) * 60 * 1000;
    }

    public static void addResourceIDToCheckForMigration(int resourceId, String osNameCollected) {
        resourceIdVsOSType.put(resourceId, osNameCollected);
    }
    
    private static void removeResIDFromOsTypeCache(int resourceId) {
        resourceIdVsOSType.remove(resourceId);
    }

    /**
     *
     * @return true if os name is collected for query resource id
     */
    public static boolean isOSNameCollected(int resourceId) {
        return resourceIdVsOSType.containsKey(resourceId);
    }
    
    /**
     * 
     * @param resourceId
     * @return collected os name for specified resource 
     */
    public static String getCollectedOSName(int resourceId) {
        return resourceIdVsOSType.get(resourceId);
    }

    public void performMigration() {
        try {
            if (!paramsValidForMigration()) {
                removeResIDFromOsTypeCache(resourceId);
                return;
            } else if (currentOsName.equals(updatedOsName)) {
                removeResIDFromOsTypeCache(resourceId);
                AMLog.debug("[WindowsAttributeMigration] OS name existing and updated is same. [" + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
                return;
            } else if (!performImmediate && !isTimingProperForMigration()) {
                return;
            }

            AMLog.debug("[WindowsAttributeMigration] Performing migration. [" + resourceId + ", '" + resourceName + "', '" + currentOsName + "', '" + updatedOsName + "', '" + modeOfMonitoring + "']");
            long start = System.currentTimeMillis();
            populateAttributeMappingToMigrate();

            String updateAMManagedObject = "UPDATE AM_ManagedObject SET TYPE='" + updatedOsName + "' WHERE RESOURCEID="+resourceId+" AND TYPE='" + currentOsName + "';";
            queriesToExecute.add(updateAMManagedObject);
            queriesToSynch.add(updateAMManagedObject);

            migrateRCAMApperTable();
            migrateRCARulesMapper();
            migrateAttributeThresholdMapper();
            migrateConsecutivePollsDataTable();
            migrateAnomalyResourceAttributeMapper();
            migrateAnomalyMapper();
            migrateRetryConfigTable();
            migrateAttributeActionMapper();
            migrateAttributeActionStatusTable();
            migrateAMHealthAlertData();
            migrateArchivalTables();
            migrateAlertTable();
            migrateEventTable();
            migrateWidgetTypesTable();

            String updateCollectDataQuery = "UPDATE CollectData SET RESOURCETYPE='" + updatedOsName + "' WHERE RESOURCENAME='" + resourceName + "' AND RESOURCETYPE='" + currentOsName + "'";
            queriesToExecute.add(updateCollectDataQuery);
            queriesToSynch.add(updateCollectDataQuery + " AND WEBNMS='" + EnterpriseUtil.getManagedServerIndex() + "'");

            String updateNMSManagedObject = "UPDATE ManagedObject SET TYPE='" + updatedOsName + "' WHERE NAME='" + resourceName + "' AND TYPE='" + currentOsName + "'";
            queriesToExecute.add(updateNMSManagedObject);
            queriesToSynch.add(updateNMSManagedObject + " AND OWNERNAME='" + EnterpriseUtil.getManagedServerIndex() + "'");
            takeBackupOfQueries();
            boolean isBatchCompleted = executeAsBatchQuery(queriesToExecute);
            if (isBatchCompleted) {
                updateAllCaches();
                synchAllTheQueries();
                try {
                    AMPredefinedThresholdConfiguration.updateThreshold(resourceId);
                } catch (Exception et) {
                    AMLog.debug("[WindowsAttributeMigration] [Exception] [UpdateThreshold] ResourceID : " + resourceId + " :: " + et.getMessage());
                    et.printStackTrace();
                }
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(resourceId);
               ArrayList childMOIDs = DBUtil.getChildIdsFromParentChildMapper(resourceId);
               for (Object id : childMOIDs) {
                   try{
               int childMOResID=Integer.parseInt(id.toString());
               AMPredefinedThresholdConfiguration.updateThreshold(childMOResID);
               ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(childMOResID);
                   }catch (Exception e) {
                       AMLog.debug("[WindowsAttributeMigration] [Exception] [ChildMOTemplateAssociation] MO-ResourceID : " + id + " :: " + e.getMessage());
                       e.printStackTrace();
                   }
               }
               
                AMProcessTemplateManager.associateNewServerToTemplate(updatedOsName, resourceId, modeOfMonitoring);
                attributesUpdateSuccessful = true;
            }
            long end = System.currentTimeMillis();
            AMLog.debug("[WindowsAttributeMigration][Completed] Status:" + attributesUpdateSuccessful + " , Time taken " + (end - start) + "ms");
        } catch (Exception e) {

            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAttributesForOSUpdate] :: "+e.getMessage());
            e.printStackTrace();
        }
        removeResIDFromOsTypeCache(resourceId);
    }


    private void migrateArchivalTables() throws Exception {

        /*
         * fetch all archival tables from the attributes table which needs
         * updation of the attribute column
         */
        ArrayList<String> archivalTablesToBeUpdated = getArchivalTableNames();

        for (String tableName : archivalTablesToBeUpdated) {
            try {
                updateArchiveTable(tableName, "ATTRIBUTEID", "RESID");
            } catch (Exception e) {
                AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateArchivalTables] :: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void updateArchiveTable(String tableName, String attrColumnName, String resourceIDColumn) throws Exception {

        try {
            ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate(tableName, attrColumnName, resourceIDColumn);

            if (attributeIdsToUpdated.isEmpty()) {
                return;
            }

            HashMap<Integer, Integer> archivalAttrMappingToUpdate = getArchivalAttributeMappingToUpdate(attributeIdsToUpdated);

            for (Integer oldAttrId : attributeIdsToUpdated) {
                if (archivalAttrMappingToUpdate.containsKey(oldAttrId)) {
                    int newAttrID = archivalAttrMappingToUpdate.get(oldAttrId);
                    String pgsqlQuery="UPDATE " + tableName + " T SET ATTRIBUTEID = " + newAttrID
                            + " WHERE NOT EXISTS (SELECT 1 FROM " + tableName + " WHERE ATTRIBUTEID = "+ newAttrID + " AND RESID=T.RESID AND ARCHIVEDTIME=T.ARCHIVEDTIME AND DURATION=T.DURATION AND T.ATTRIBUTEID="+ oldAttrId + ") AND T.ATTRIBUTEID = "+ oldAttrId + " AND T.RESID="+resourceId+";";
                    String mssqlQuery="UPDATE T1 SET T1.ATTRIBUTEID="+newAttrID+" FROM "+tableName
                            + " AS T1 WHERE NOT EXISTS (SELECT 1 FROM "+tableName+" AS T2 WHERE T1.RESID = T2.RESID AND T1.DURATION = T2.DURATION AND T1.ARCHIVEDTIME = T2.ARCHIVEDTIME"
                                                  + " AND T1.ATTRIBUTEID="+oldAttrId+" AND T2.ATTRIBUTEID="+newAttrID+") AND T1.ATTRIBUTEID="+oldAttrId+" AND T1.RESID="+resourceId+";";
                    if (DBQueryUtil.isPgsql()) {
                        queriesToExecute.add(pgsqlQuery);
                    } else {
                        queriesToExecute.add(mssqlQuery);
                    }
                    if (EnterpriseUtil.isManagedServer()) {
                        if (DBQueryUtil.isAdminPgsql()) {
                            queriesToSynch.add(pgsqlQuery);
                        }
                        else {
                         queriesToSynch.add(mssqlQuery);
                        }
                    }
                }
            }

        } catch (Exception e) {
            throw new Exception("Error while migrating table " + tableName, e);
        }

    }

    private HashMap<Integer, Integer> getArchivalAttributeMappingToUpdate(ArrayList<Integer> idsToUpate) throws NmsStorageException, UserTransactionException, SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        HashMap<Integer, Integer> attributeMapping = new HashMap<>();
        String commaSeperatedIdsToUpdate = idsToUpate.toString().substring(1, idsToUpate.toString().length() - 1);

        try {
            String query = "SELECT ATTR.ATTRIBUTEID, NEWATTR.ATTRIBUTEID FROM AM_ATTRIBUTES ATTR, AM_ATTRIBUTES NEWATTR"
                    + " WHERE ATTR.ATTRIBUTEID IN (" + commaSeperatedIdsToUpdate + ") AND ATTR.ATTRIBUTE=NEWATTR.ATTRIBUTE"
                    + " AND NEWATTR.RESOURCETYPE=? AND ATTR.ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ")";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, updatedOsName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                attributeMapping.put(rs.getInt(1), rs.getInt(2));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attributeMapping;
    }

    /*
     * adding fresh entries to the mapping table and deleting all other entries.
     */
    private void migrateRCAMApperTable() {
        ResultSet existingEntriesRS = null;
        try {
            ArrayList<String> mapperEntriesWithNewAttributes = new ArrayList<>();
            ArrayList<String> mapperEntriesWithOldAttributes = new ArrayList<>();

            Set<Integer> oldAttrs = oldVsNewAttributeIDs.keySet();
            Collection<Integer> newAttrs = oldVsNewAttributeIDs.values();

            existingEntriesRS = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + resourceId + " OR CHILDRESOURCEID=" + resourceId);

            while (existingEntriesRS.next()) {
                int parentResID = existingEntriesRS.getInt(1);
                int parentResAttributeID = existingEntriesRS.getInt(2);
                int childResID = existingEntriesRS.getInt(3);
                int childResAttributeID = existingEntriesRS.getInt(4);

                if (!newAttrs.contains(parentResAttributeID) && !newAttrs.contains(childResAttributeID)) {
                    if (!oldAttrs.contains(parentResAttributeID) && !oldAttrs.contains(childResAttributeID)) {
                        continue;// both are not old/new, hence cannot predict
                        // anything
                    }

                    int newParentResAttributeID = oldVsNewAttributeIDs.getOrDefault(parentResAttributeID, parentResAttributeID);
                    int newChildResAttributeID = oldVsNewAttributeIDs.getOrDefault(childResAttributeID, childResAttributeID);

                    String query = "INSERT INTO AM_RCAMAPPER VALUES(" + parentResID + "," + newParentResAttributeID + "," + childResID + "," + newChildResAttributeID + ");";
                    mapperEntriesWithOldAttributes.add(query);
                } else {
                    String query = "INSERT INTO AM_RCAMAPPER VALUES(" + parentResID + "," + parentResAttributeID + "," + childResID + "," + childResAttributeID + ")";
                    mapperEntriesWithNewAttributes.add(query);
                }
            }

            queriesToExecute.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + resourceId + " OR CHILDRESOURCEID=" + resourceId);
            
            if (!mapperEntriesWithNewAttributes.isEmpty()) {
                queriesToExecute.addAll(mapperEntriesWithNewAttributes);

            } else if (!mapperEntriesWithOldAttributes.isEmpty()){
                /*
                 *  To handle the case for dep in different attribute in both old and new.
                 */
                queriesToExecute.addAll(mapperEntriesWithOldAttributes);
                String extraAttributes = "INSERT INTO AM_RCAMAPPER"
                        + " SELECT "+resourceId+", DEP.PARENTID, "+resourceId+", DEP.CHILDID"
                        + " FROM AM_ATTRIBUTES NEW LEFT JOIN AM_ATTRIBUTES OLD"
                        + " ON NEW.RESOURCETYPE='" + updatedOsName + "' AND OLD.RESOURCETYPE='" + currentOsName + "' AND ((OLD.ATTRIBUTE<>'EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE) OR (OLD.ATTRIBUTE='EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE AND OLD.DISPLAYNAME=NEW.DISPLAYNAME))"
                        + " INNER JOIN AM_ATTRIBUTESDEPENDENCY DEP ON DEP.CHILDID=NEW.ATTRIBUTEID"
                        + " WHERE NEW.RESOURCETYPE='" + updatedOsName + "' AND OLD.RESOURCETYPE IS NULL";
                queriesToExecute.add(extraAttributes);
            }

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateRCAMApperTable] :: "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(existingEntriesRS);
        }
    }

    /*
     * moves the entries of old attributes to the new ones unless the new ones
     * already exist, then removes the stray entries
     */
    private void migrateRCARulesMapper() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_RCARULESMAPPER WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTE IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_RCARULESMAPPER", "ATTRIBUTE", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);

                        String updateQuery = "UPDATE AM_RCARULESMAPPER SET ATTRIBUTE=" + newAttributId + " WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTE=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTE NOT IN (" + commaSeperatedNewAttributes + ", 721);");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateRCARulesMapper] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * moves the entries of old attributes to the new ones unless the new ones
     * already exist, then removes the stray entries
     */
    private void migrateAttributeActionMapper() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTE IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_ATTRIBUTEACTIONMAPPER", "ATTRIBUTE", "ID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE=" + newAttributId + " WHERE ID=" + resourceId + " AND ATTRIBUTE=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTE NOT IN (" + commaSeperatedNewAttributes + ", 721);");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAttributeActionMapper] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * moves the entries of old attributes to the new ones unless the new ones
     * already exist, then removes the stray entries
     */
    private void migrateAttributeActionStatusTable() throws SQLException {

        try {
            String query = "SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_ATTRIBUTEACTIONSTATUS", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ", 721);");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAttributeActionStatusTable] :: "+e.getMessage());
            e.printStackTrace();
        }

    }

    /*
     * moves the entries of old attributes to the new ones unless the new ones
     * already exist, then removes the stray entries
     */
    private void migrateConsecutivePollsDataTable() throws SQLException {

        try {
            String query = "SELECT COUNT(*) FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_CONSECUTIVE_POLLSDATA", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_CONSECUTIVE_POLLSDATA SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ", 721);");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateConsecutivePollsDataTable] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * moves the entries of old attributes to the new ones unless the new ones
     * already exist, then removes the stray entries
     */
    private void migrateRetryConfigTable() throws SQLException {

        try {
            String query = "SELECT COUNT(*) FROM AM_RETRIES_CONFIG WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_RETRIES_CONFIG", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_RETRIES_CONFIG SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_RETRIES_CONFIG WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ");");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAttributeActionStatusTable] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * Algorithm used 1. Ensure none of the new attr is exisitng in threshold
     * mapper. If exists migration was performed earlier. 2. If attributes
     * pending to migrate, get the attribute mapping for the attributes to be
     * migrated 3. Fetch threshold id of old attributes and create script to
     * update the threshold mapping and sync cache entries 4. Stray deletion to
     * remove stray entries
     */

    private void migrateAttributeThresholdMapper() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTE IN (" + commaSeperatedNewAttributes + ");";

            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_ATTRIBUTETHRESHOLDMAPPER", "ATTRIBUTE", "ID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);

                        String thresholdIdStr = AMCacheHandler.getThresholdId(String.valueOf(resourceId), attrId.toString());

                        if (thresholdIdStr != null) {
                            int thresholdID = Integer.parseInt(thresholdIdStr);
                            String deleteQuery = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTE=" + attrId + ";";
                            String insertQuery = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES (" + resourceId + ", " + newAttributId + "," + thresholdID + ");";

                            queriesToExecute.add(deleteQuery);
                            queriesToExecute.add(insertQuery);

                            if (EnterpriseUtil.isManagedServer() && thresholdID >= 10000 && thresholdID < 10000000) {
                                queriesToSynch.add(deleteQuery);
                                queriesToSynch.add(insertQuery);
                            }
                        }
                        oldVsNewThresholdMapper.put(attrId, newAttributId);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTE NOT IN (" + commaSeperatedNewAttributes + ");");
        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAttributeThresholdMapper] :: "+e.getMessage());
            e.printStackTrace();
        }

    }

    private void migrateAnomalyResourceAttributeMapper() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);

                        String updateQuery = "UPDATE AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID=" + attrId + ";";
                        queriesToExecute.add(updateQuery);
                        queriesToSynch.add(updateQuery);
                        oldVsNewAnomalyResourceAttrMapper.put(attrId, newAttributId);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ");");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAnomalyResourceAttributeMapper] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateAnomalyMapper() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_ANOMALYTHRESHOLDMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTEID IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_ANOMALYTHRESHOLDMAPPER", "ATTRIBUTEID", "ID");

                if (!attributeIdsToUpdated.isEmpty()) {

                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ATTRIBUTEID=" + newAttributId + " WHERE ID=" + resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_ANOMALYTHRESHOLDMAPPER WHERE ID=" + resourceId + " AND ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ");");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAnomalyMapper] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateWidgetTypesTable() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM AM_WIDGET_ALLTYPES WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID IN (" + commaSeperatedNewAttributes + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("AM_WIDGET_ALLTYPES", "ATTRIBUTEID", "RESOURCEID");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String updateQuery = "UPDATE AM_WIDGET_ALLTYPES SET ATTRIBUTEID=" + newAttributId + " WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID=" + attrId;
                        queriesToExecute.add(updateQuery);
                    }
                }
            }

            queriesToExecute.add("DELETE FROM AM_WIDGET_ALLTYPES WHERE RESOURCEID=" + resourceId + " AND ATTRIBUTEID NOT IN (" + commaSeperatedNewAttributes + ");");

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateWidgetTypesTable] :: "+e.getMessage());
            e.printStackTrace();
        }

    }

    /*
     * moves the alerts of old attributes to the new category and entity, then
     * removes the stray alerts
     */
    private void migrateAlertTable() throws SQLException {
        try {
            String query = "SELECT COUNT(*) FROM Alert WHERE SOURCE=" + resourceId + " AND CATEGORY IN (" + commaSeperatedCategoryIDs + ");";
            boolean isNewAttributeExists = getRowCount(query) > 0;

            if (!isNewAttributeExists) {
                ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("Alert", "CATEGORY", "SOURCE");

                if (!attributeIdsToUpdated.isEmpty()) {
                    for (Integer attrId : attributeIdsToUpdated) {
                        if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                            continue;
                        }
                        int newAttributId = oldVsNewAttributeIDs.get(attrId);
                        String newEntity = resourceId + "_" + newAttributId;
                        String updateQuery = "UPDATE Alert SET CATEGORY='" + newAttributId + "', ENTITY='" + newEntity + "' WHERE SOURCE=" + resourceId + " AND CATEGORY='" + attrId + "'";

                        queriesToExecute.add(updateQuery);
                        queriesToSynch.add(updateQuery);
                        oldVsNewAlert.put(attrId, newAttributId);
                    }
                }
            }

            String alertStrayRemovalQuery = "DELETE FROM Alert WHERE SOURCE=" + resourceId + " AND CATEGORY NOT IN (" + commaSeperatedCategoryIDs + ", '721');";
            queriesToExecute.add(alertStrayRemovalQuery);
            queriesToSynch.add(alertStrayRemovalQuery);

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAlertTable] :: "+e.getMessage());
            e.printStackTrace();
        }

    }

    private void migrateEventTable() throws SQLException {
        try {
            ArrayList<Integer> attributeIdsToUpdated = fetchAttributesToUpdate("Event", "CATEGORY", "SOURCE");

            if (!attributeIdsToUpdated.isEmpty()) {
                for (Integer attrId : attributeIdsToUpdated) {
                    if (!oldVsNewAttributeIDs.containsKey(attrId)) {
                        continue;
                    }
                    int newAttributId = oldVsNewAttributeIDs.get(attrId);
                    String newEntity = resourceId + "_" + newAttributId;
                    String updateQuery = "UPDATE Event SET CATEGORY='" + newAttributId + "', ENTITY='" + newEntity + "' WHERE SOURCE=" + resourceId + " AND CATEGORY='" + attrId + "'";

                    queriesToExecute.add(updateQuery);
                    queriesToSynch.add(updateQuery);
                }
            }

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateEventTable] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * points the health alert data of the resource to the health attribute of
     * the updated OS
     */
    private void migrateAMHealthAlertData() throws NmsStorageException, UserTransactionException, SQLException {
        try {
            String newHealthID = Constants.getHealthIDForOS(updatedOsName);
            String query = "UPDATE AM_HEALTH_ALERTDATA SET ATTRIBUTEID=" + newHealthID + " WHERE RESID=" + resourceId;
            queriesToExecute.add(query);
            queriesToSynch.add(query);
        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [migrateAMHealthAlertData] :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private String getNewCategoryIDs() {
        StringJoiner joiner = new StringJoiner("','");
        for (Integer attrId : oldVsNewAttributeIDs.values()) {
            joiner.add(attrId.toString());
        }

        return "'" + joiner.toString() + "'";
    }

    /*
     * if zero returns, then new attributes does not exist for the resource.
     * migration to be performed
     */
    private int getRowCount(String query) throws SQLException {
        ResultSet rs = null;
        int rowCount = -1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);

            if (rs.next()) {
                rowCount = rs.getInt(1);
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return rowCount;
    }

    /*
     * fetch the distinct attribute of resource from the given table for updation
     */
    private ArrayList<Integer> fetchAttributesToUpdate(String tableName, String attrColumnName, String resourceIDColumn) throws SQLException {
        ArrayList<Integer> attributeIdsToUpdated = new ArrayList<>();
        ResultSet rs = null;
        try {
            tableName = AMSecurityUtil.matchTableNamePattern(tableName);
            String query = "SELECT DISTINCT(" + attrColumnName + ") FROM " + tableName + " WHERE " + resourceIDColumn + "=" + resourceId;

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                attributeIdsToUpdated.add(rs.getInt(1));
            }

        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return attributeIdsToUpdated;
    }

    private void populateAttributeMappingToMigrate() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT OLD.ATTRIBUTEID, NEW.ATTRIBUTEID FROM AM_ATTRIBUTES OLD, AM_ATTRIBUTES NEW WHERE OLD.RESOURCETYPE=? AND NEW.RESOURCETYPE=? AND ((OLD.ATTRIBUTE<>'EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE) OR (OLD.ATTRIBUTE='EventLogRuleMatched' AND OLD.ATTRIBUTE=NEW.ATTRIBUTE AND OLD.DISPLAYNAME=NEW.DISPLAYNAME))";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, currentOsName);
            ps.setString(2, updatedOsName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                if (rs.getInt(1) != rs.getInt(2)) {
                    oldVsNewAttributeIDs.put(rs.getInt(1), rs.getInt(2));
                }
            }
            if(oldVsNewAttributeIDs.isEmpty()) {
                throw new Exception("Populated attribute map is empty. Hence migration stopped.");
            }
            commaSeperatedNewAttributes = oldVsNewAttributeIDs.values().toString();
            commaSeperatedNewAttributes = commaSeperatedNewAttributes.substring(1, commaSeperatedNewAttributes.length() - 1); // to remove braces [ ]

            commaSeperatedCategoryIDs = getNewCategoryIDs();

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private ArrayList<String> getArchivalTableNames() throws SQLException, NmsStorageException, UserTransactionException {

        ArrayList<String> archivalTablesToBeUpdated = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT DISTINCT(EXT.ARCHIVEDDATA_TABLENAME) FROM AM_ATTRIBUTES OLD,"
                    + " AM_ATTRIBUTES NEW, AM_ATTRIBUTES_EXT EXT"
                    + " WHERE OLD.ATTRIBUTE=NEW.ATTRIBUTE AND OLD.RESOURCETYPE=? AND NEW.RESOURCETYPE=?"
                    + " AND EXT.ISARCHIVEING=1 AND OLD.ATTRIBUTEID=EXT.ATTRIBUTEID";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, currentOsName);
            ps.setString(2, updatedOsName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                archivalTablesToBeUpdated.add(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return archivalTablesToBeUpdated;
    }

    /*
     * executes all the queries as a single batch. Failed queries, if any, are
     * logged and false is returned.
     */
    private boolean executeAsBatchQuery(ArrayList<String> queries) {

        if (queries != null && !queries.isEmpty()) {
            Statement stmt = null;
            boolean queriesExecuted = false;
            int[] batchResult = new int[]{};
            Connection conn = AMConnectionPool.getConnection();
            try {
                stmt = conn.createStatement();

                for (String query : queries) {
                    stmt.addBatch(query);
                }
                batchResult = stmt.executeBatch();
                stmt.clearBatch();
                queriesExecuted = true;
            } catch (Exception e) {
            	if (e instanceof BatchUpdateException) {
            		List<String> failedQueries = AMBatchStmtExecutor.filterFailedQueries(queries, (BatchUpdateException) e);
                    AMLog.debug("[WindowsAttributeMigration] [Exception] [executeAsBatchQuery] Failed Queries => "+failedQueries);
            	}
                AMLog.debug("[WindowsAttributeMigration] [Exception] [executeAsBatchQuery] :: BatchResult:" + Arrays.toString(batchResult) + " :: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return queriesExecuted;
        }

        AMLog.debug("[WindowsAttributeMigration] [executeAsBatchQuery] :: Invalid/Empty Query List:" + queries);
        return false;
    }

    /*
     * moves the alert, event, threshold and univariate model cache entries of
     * the old attributes to the new ones
     */
    private void updateAllCaches() {
        try {

            /* alert and Event cache */
            for (Integer attrId : oldVsNewAlert.keySet()) {

                int newAttributId = oldVsNewAlert.get(attrId);
                String oldEntity = resourceId + "_" + attrId;
                String newEntity = resourceId + "_" + newAttributId;

                // alert cache update
                HashMap<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(oldEntity.toString());

                if (alertInfo != null) {
                    int previousSeverity = alertInfo.get("PREVIOUSSEVERITY");
                    int severity = alertInfo.get("SEVERITY");
                    AMEventRelationHandler.setAlertCache(newEntity, previousSeverity, severity);
                    AMEventRelationHandler.removeAlertCache(oldEntity);
                }
                // Event Cache update
                HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(oldEntity.toString());

                if (eventInfo != null) {
                    AMCacheHandler.events.put(newEntity, eventInfo);
                    AMCacheHandler.events.remove(oldEntity);
                    HashSet<String> hset = FaultUtil.getAllEntitys(resourceId);
                    hset.add(newEntity);
                    FaultUtil.removeEntityFromList(oldEntity);
                }
            }

            /* threshold cache update */
            for (Integer attrId : oldVsNewThresholdMapper.keySet()) {
                int newAttributId = oldVsNewThresholdMapper.get(attrId);
                String thresholdIdStr = AMCacheHandler.getThresholdId(String.valueOf(resourceId), attrId.toString());

                if (thresholdIdStr != null) {
                    String oldEntity = resourceId + "_" + attrId;
                    String newEntity = resourceId + "_" + newAttributId;
                    AMCacheHandler.setThresholdconfiguration(newEntity, thresholdIdStr);
                    AMCacheHandler.removeThresholdConfiguration(oldEntity);
                }
            }

            /* anomaly and univariate cache update */
            AnomalyAPIImpl mlApi = AnomalyAPIImpl.getInstance();
            for (Integer attrId : oldVsNewAnomalyResourceAttrMapper.keySet()) {
                int newAttributId = oldVsNewAnomalyResourceAttrMapper.get(attrId);
                String oldEntity = resourceId + "_" + attrId;
                String modelId = mlApi.getModelFromCache(oldEntity);
                if(modelId!=null) {
                    mlApi.updateUniVariateCache((long) resourceId, (long) newAttributId, modelId);
                    mlApi.removeUniVariateCache((long) resourceId, (long) attrId);
                }
            }
        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [cacheUpdate] ::"+e.getMessage());
            e.printStackTrace();
        }

    }

    private void synchAllTheQueries() {
        try {
            if (EnterpriseUtil.isManagedServer()) {
                for (String query : queriesToSynch) {
                    EnterpriseUtil.addUpdateQueryToFile(query);
                }
            }

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [SYNCHQueries] :: QuerySize :"+queriesToSynch.size()+" :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * take back up of all queries
     */
    private void takeBackupOfQueries() {
        try {
            String folderName = AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER.getCanonicalPath() + File.separator + "Server" + File.separator + resourceName;
            File dir = new File(folderName);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("d-MM-yyyy-HH-mm-ss", Locale.getDefault());
            Date logDate = new Date(System.currentTimeMillis());
            String fileName = "Server" + File.separator + resourceName + File.separator + "OSUpdate_Migration_Queries_" + resourceId + "_at_" + sdf.format(logDate) + ".sql";
            File backupFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER, fileName);
            backupFile.createNewFile();

            ArrayList<String> content = new ArrayList<>();
            content.add("--Saved for backup purpose. Do not edit");
            content.add("--Queries Executed at "+logDate+". Resid:" + resourceId + ", ResourceName:" + resourceName + ".");
            content.add("--Coversion from " + currentOsName + " to " + updatedOsName);
            content.addAll(queriesToExecute);
            if  (EnterpriseUtil.isManagedServer()) {
                content.add("\n--Following to be synched to admin server");
                content.addAll(queriesToSynch);
            }

            FileWriter fw = new FileWriter(backupFile.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            for (String line : content) {
                bw.write(line + System.lineSeparator());
            }

            bw.close();

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [Exception] [Taking-Backup] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void performAdminServerSpecificMigrations(int resourceId, String currentOS, String updatedOS) {
        try {
            String mode = "-";
            String resourceName = "-";
            
            WindowsOsSpecificAttributeMigrator migratorObj = new WindowsOsSpecificAttributeMigrator(resourceId, resourceName, currentOS, mode);
            migratorObj.setUpdatedOsName(updatedOS);
            
            if (!migratorObj.paramsValidForMigration()) {
                return;
            }
            else if(currentOS.equals(updatedOS)) {
                AMLog.debug("[WindowsAttributeMigration] [EE-Admin] OS name existing and updated is same. ["+resourceId+", '"+resourceName+"', '"+currentOS+"', '"+updatedOS+"', '"+mode+"']");
                return;
            }
            
            migratorObj.populateAttributeMappingToMigrate();
            migratorObj.migrateWidgetTypesTable();
            boolean isBatchCompleted = migratorObj.executeAsBatchQuery(migratorObj.queriesToExecute);
            AMLog.debug("[WindowsAttributeMigration] [EE-Admin] Migration status:"+isBatchCompleted);

        } catch (Exception e) {
            AMLog.debug("[WindowsAttributeMigration] [performAdminServerSpecificMigrations] [EE-Admin] [Exception] :: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
