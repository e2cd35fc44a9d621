/*
 * Deletes stored data for either a set of applications or a set of instances on a background
 * thread. The constructor used fixes the mode. run builds the full list of SQL statements first,
 * executes them in one transaction, and then deletes the per-instance trace directories. Whatever
 * the outcome, it finally clears the cached application map and every cached
 * instance-to-application entry.
 */
package com.calvodex.apminsight;

import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.db.APMInsightDBUtil;
import com.calvodex.apminsight.apm.db.APMInsightTxnAdapter;
import com.calvodex.apminsight.apm.db.APMInsightTxnHandler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.common.Task;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public final class ApmInsightDataDeletor extends Thread implements  APMInsightCacheKeys{

    private Long[] instanceIds;
    private Long[] applicationIds;

    private ResourceType resourceType;

    /**
     * In application mode instanceIds starts unset and is filled while the queries are built.
     */
    public ApmInsightDataDeletor(Long[] applicationIds) {

        this.applicationIds = applicationIds;
        this.resourceType = ResourceType.APPLICATION;
    }

    public ApmInsightDataDeletor(Long[] instanceIds, Long[] applicationIds) {

        this.instanceIds = instanceIds;
        this.applicationIds = applicationIds;
        this.resourceType = ResourceType.INSTANCE;
    }

    /**
     * A Thread can only be started once, so each deletor object supports a single delete call.
     */
    public void delete() {

        setName("ApmInsightDataDeletorThread");
        start();
    }

    public void run() {

        try {
            if(ResourceType.APPLICATION.equals(resourceType)) {
                APMInsightLogger.getClientLogger().info("Data deletion started for " + resourceType.getDisplayName() + "(" + StringUtils.getAsCSV(applicationIds, false) + ").");
                deleteApplicationData();
                APMInsightLogger.getClientLogger().info("Data deletion ended for " + resourceType.getDisplayName() + "(" + StringUtils.getAsCSV(applicationIds, false) + ").");
            }
            else if(ResourceType.INSTANCE.equals(resourceType)) {
                APMInsightLogger.getClientLogger().info("Data deletion started for " + resourceType.getDisplayName() + "(" + StringUtils.getAsCSV(instanceIds, false) + ").");
                deleteInstanceData();
                APMInsightLogger.getClientLogger().info("Data deletion ended for " + resourceType.getDisplayName() + "(" + StringUtils.getAsCSV(instanceIds, false) + ").");
            }
        }
        catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Exception while data deletion for "+ resourceType.getDisplayName(), e);
        }
        finally {
            // This runs even after a failure, so cached lookups never outlive a partial deletion.
            APMInsightCacheAPI.removeFromCache(APPLICATION_INFO_MAP);
            APMInsightCacheAPI.removeFromCacheWithNS(INSID_VS_APPID);
        }
    }

    /**
     * Query building must come first: it collects the applications' instance ids into instanceIds,
     * which deleteTraceFiles then uses.
     */
    private void deleteApplicationData() throws Exception {

        List<String> appDeleteQueries = getAppDeleteQueries(applicationIds);
        batchExecuteQueries(appDeleteQueries);
        deleteTraceFiles(instanceIds);
    }

    private void deleteInstanceData() throws Exception {

        List<String> instanceDeleteQueries = getInstanceDeleteQueries(instanceIds, applicationIds);
        batchExecuteQueries(instanceDeleteQueries);
        deleteTraceFiles(instanceIds);
    }

    private List<String> getInstanceDeleteQueries(Long[] instanceIds, Long[] applicationIds) throws Exception {

        List<String> instanceDeleteQueries = new ArrayList<String>();

        String instanceIdsString = StringUtils.getAsCSV(instanceIds, false);
        instanceDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_instances.by_resourceid", new Object[]{instanceIdsString})); // No I18N
        instanceDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_slowtransactions.by_instanceid", new Object[]{instanceIdsString})); // No I18N

        // For each application and table type, every raw partition table gets two deletes. With
        // one application, two types and three partitions each, that gives 2 + 2*3*2 = 14
        // statements.
        for(long applicationId : applicationIds) {
            for(DataTableType dtType : DataTableType.values()) {
                String lookupInfo = dtType.getLookupInfo(DataType.RAW, applicationId);

                String[] allPartitionTableNames = PartitionHandler.getInstance().getTables(lookupInfo, null);
                for (String tableName : allPartitionTableNames) {
                    instanceDeleteQueries.add(SQLQueryAPI.getSQLString("delete.dyn_table.by_parentid", new Object[]{tableName, instanceIdsString})); // No I18N
                    instanceDeleteQueries.add(SQLQueryAPI.getSQLString("delete.dyn_table.by_resourceid", new Object[]{tableName, instanceIdsString})); // No I18N
                }
            }
        }
        return instanceDeleteQueries;
    }

    private List<String> getAppDeleteQueries(Long[] applicationIds) throws Exception {

        List<String> appDeleteQueries = new ArrayList<String>();

        String applicationIdsString = StringUtils.getAsCSV(applicationIds, false);
        String instanceIdsString = "";

        appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_applicationdetails.by_applicationid", new Object[]{applicationIdsString})); // No I18N
        appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_applications.by_applicationid", new Object[]{applicationIdsString})); // No I18N
        appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_dboperations.by_applicationid", new Object[]{applicationIdsString})); // No I18N
        appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_instances.by_applicationid", new Object[]{applicationIdsString})); // No I18N
        appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_webtransactions.by_applicationid", new Object[]{applicationIdsString})); // No I18N

        for(long applicationId : applicationIds) {
            for(DataTableType dtType : DataTableType.values()) {
                String lookupInfo = dtType.getLookupInfo(DataType.RAW, applicationId);
                PartitionHandler pHandler = PartitionHandler.getInstance();
                String[] allPartitionTableNames = pHandler.getTables(lookupInfo, null);
                for(String tableName : allPartitionTableNames) {
                    // Application mode drops the partition tables outright and then removes their
                    // partitioninfo record, instead of deleting rows.
                    appDeleteQueries.add(SQLQueryAPI.getSQLString("drop.table", new Object[]{tableName})); // No I18N
                }
                appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_partitioninfo.by_lookupinfo", new Object[]{lookupInfo})); // No I18N
            }

            // Instance ids are read while the queries are being built, before any statement runs,
            // so the application's rows still exist.
            Long[] instanceIds = APMInsightDBUtil.getApplicationInfo(applicationId).getInstanceIds();
            String appInstanceIdsString = StringUtils.getAsCSV(instanceIds, false);
            if(!StringUtils.isEmptyString(appInstanceIdsString)) {
                // Adds a comma only after the first non-empty group. For example, app 1 with
                // 11,12, app 2 with none and app 3 with 31 give "11,12,31".
                instanceIdsString = ((StringUtils.isEmptyString(instanceIdsString))?instanceIdsString:instanceIdsString+',') + appInstanceIdsString;
            }
        }

        // The slow-transaction delete is added only when at least one instance was found.
        if(!StringUtils.isEmptyString(instanceIdsString)) {
            appDeleteQueries.add(SQLQueryAPI.getSQLString("delete.apm_slowtransactions.by_instanceid", new Object[]{instanceIdsString})); // No I18N
        }

        this.instanceIds = StringUtils.getAsLongArrayFromCSV(instanceIdsString);
        return appDeleteQueries;
    }

    private static void batchExecuteQueries(final List<String> queries) throws Exception {

        final Adapter txnAdapter = new APMInsightTxnAdapter();
        APMInsightTxnHandler txnHandler = (APMInsightTxnHandler) txnAdapter.getTransactionHandler();
        // Every statement runs inside a single task handed to the transaction handler, executed
        // with the same adapter that supplied that handler.
        txnHandler.invokeInTransaction(new Task() {
            public Object execute(Object callBackData) throws Exception {

                SQLQueryAPI.executeUpdateSQLs(queries, txnAdapter);
                return null;
            }
        }, null);
    }

    public static void deleteTraceFiles(Long[] instanceIds) throws java.io.IOException {

        // Both the configured and the default trace directories are removed, because the operation
        // handler falls back to the default when the configured one cannot be created. For
        // instance 42 that means <tracesdir>/traces/I-42 and apminsight/traces/I-42.
        for(Long instanceId : instanceIds) {
            FileUtil.getInstance().deleteDirectory(APMInsightConstants.INS_TRACE_HOME_PREFIX+instanceId.toString());
            FileUtil.getInstance().deleteDirectory(APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX+instanceId.toString());
        }
    }
}
