/*
 * Reclaims monitoring storage. It deletes dated trace and thread-dump directories that are older
 * than their retention periods, drops aged partition tables along with their partition metadata
 * rows, and prunes application sub-resources that show no recent usage once an application nears
 * its resource limit. It also deletes orphaned rows left in the instance, application,
 * managed-object and agent-config tables. dropTraces chains into dropThreadDumpData, and
 * dropDataTables runs the table purge, then resource pruning, then stray-record cleanup, catching
 * failures per stage so that later stages still run. Retention values are global configuration
 * entries in days, each with a fixed default used when the entry is empty.
 */
package com.calvodex.apminsight.apm.datamgmt;

import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.dao.ResourceLimit;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.datamgmt.AbstractDataManager;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * dropTracesInfoFromDB and dropData are called here without being declared in this class, so they
 * come from AbstractDataManager, which also receives the policy given to the constructor.
 */
public class APMInsightDataManager extends AbstractDataManager
{

    public APMInsightDataManager(DataManagementPolicy dmPolicy)
    {
        super(dmPolicy);
    }



    public void dropTraces()
    {
        // -1 acts as a sentinel for "no usable configuration". For example, a configured "7" gives
        // 7 * 86,400,000 = 604,800,000 ms, while an empty or missing value leaves the sentinel in
        // place so that the 10-day default below applies.
        long retentionTimeMillis = -1;
        try
        {
            String tracesRetentionStr = DBUtil.getGlobalConfigValue("am.apminsight.traces.retentionperiod");
            // A non-numeric value throws NumberFormatException inside this try and is only logged,
            // so retentionTimeMillis stays -1 and falls back to the default.
            if(tracesRetentionStr != null && !"".equals(tracesRetentionStr)) {
                int tracesRetentionDays = Integer.parseInt(tracesRetentionStr);
                // days*24*60*60 is evaluated as int and widened only at the final 1000L factor;
                // for example, 30 gives 2,592,000 and then 2,592,000,000 ms.
                retentionTimeMillis = tracesRetentionDays * 24 * 60 * 60 * 1000L;
            }
        }catch (Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occurred while cleaning up traces :: ", e);
        }

        // A configured 0 is not the sentinel, so it yields a cutoff equal to the current moment
        // and every parseable date directory qualifies.
        if(retentionTimeMillis == -1)
        {
            retentionTimeMillis = 10 * 24 * 60 * 60 * 1000L; // 10 days
        }

        long currentTime = System.currentTimeMillis();

        long deleteBeforeMillis = currentTime - retentionTimeMillis;

        // The formatter is used only to render the cutoff in the log lines; the directory
        // comparison below works on raw epoch milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        APMInsightLogger.getLogger().log(Level.INFO, "APMInsight Cleanup :: Traces :: Cleanup initiated. Deleting Traces older than  :: " +dateFormat.format(new Date(deleteBeforeMillis)) );


        // Traces are laid out as trace_home/<instance dir>/<date dir>, and only the date
        // directories on the second level are candidates; plain files on the first level are
        // skipped by the isDirectory check.
        File traceDir = new File(APMInsightAPMConstants.trace_home);

        File[] instanceFoldersToDelete = traceDir.listFiles();
        // listFiles returns null when the path is missing or cannot be listed; substituting an
        // empty array turns the loop into a no-op, so only the log lines run.
        if(instanceFoldersToDelete == null)
        {
            instanceFoldersToDelete = new File[0];
        }
        List<File> dateDirsToDelete = new LinkedList<>();

        for(File instanceDir : instanceFoldersToDelete)
        {
            if(instanceDir.isDirectory()) {
                // A date directory qualifies only when its name parses with TRACE_DIR_FMT and the
                // parsed instant is strictly before the cutoff. A name that fails to parse is
                // logged and kept rather than deleted.
                File[] dateDirectoriesToDelete = instanceDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        try{
                            Date dateDir = APMInsightConstants.TRACE_DIR_FMT.parse(name);
                            return dateDir.getTime() < deleteBeforeMillis;
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup ::  Exception occurred while checking trace entries to delete for date :: " + name, ex);
                            return false;
                        }
                    }
                });
                // Candidates from every instance are gathered first, so the database step below
                // runs once for the whole set instead of once per instance.
                dateDirsToDelete.addAll(Arrays.asList(dateDirectoriesToDelete));
            }
        }
        // The planned list is logged at WARNING even when it is empty.
        APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: Traces :: File list planning to delete are :: {0}" ,dateDirsToDelete.toString());

        // dropTracesInfoFromDB runs before any directory is removed, and only when at least one
        // date directory qualified; when nothing is old enough, the database step is skipped
        // entirely.
        if(dateDirsToDelete.size()>0) {
            dropTracesInfoFromDB();


            // Each directory is deleted inside its own try, so a failure on one date is logged and
            // the remaining directories are still processed.
            for (File dateDirToDelete : dateDirsToDelete) {
                try {
                    FileUtil.getInstance();
                    FileUtil.deleteDirectory(dateDirToDelete);
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occured while deleting entries for traces of date :: " + dateDirToDelete, ex);
                }

            }
        }

        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Traces :: Cleanup completed. Deleted Traces older than :: " +  dateFormat.format(new Date(deleteBeforeMillis)) + " :: Time taken for cleanup :: "+(System.currentTimeMillis()-currentTime) +"ms");
        // Thread-dump cleanup is chained here, so every call to dropTraces also purges old thread
        // dumps, using their own retention setting.
        dropThreadDumpData();

    }



    public void dropThreadDumpData()
    {
        long retentionTimeMillis = -1;
        try
        {
            // Thread dumps are governed by the raw-data retention key, not the trace key, but
            // share the same -1 sentinel and 10-day fallback; for example, "15" gives
            // 1,296,000,000 ms.
            String threadDumpRetentionStr = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
            if(threadDumpRetentionStr != null && !"".equals(threadDumpRetentionStr)) {
                int threadDumpRetentionDays = Integer.parseInt(threadDumpRetentionStr);
                retentionTimeMillis = threadDumpRetentionDays * 24 * 60 * 60 * 1000L;
            }
        }catch (Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occurred while cleaning up thread dumps :: ", e);
        }

        if(retentionTimeMillis == -1)
        {
            retentionTimeMillis = 10 * 24 * 60 * 60 * 1000L; // 10 days
        }

        long currentTime = System.currentTimeMillis();

        long deleteBeforeMillis = currentTime - retentionTimeMillis;

        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss");
        // The cutoff is rendered in the system default zone only for logging; the filter below
        // compares epoch milliseconds.
        String deletionTime = Instant.ofEpochMilli(deleteBeforeMillis).atZone(ZoneId.systemDefault()).toLocalDateTime().format(dateFormat);

        APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: Thread Dump :: Cleanup initiated. Deleting Thread Dump files older than  :: " +deletionTime );


        // Unlike traces, thread dumps have no per-instance level: date directories sit directly
        // under apminsight-thread-dump below trace_dir_home. If that directory does not exist, the
        // candidate list stays empty and only the log lines run.
        File dumpDir = new File(APMInsightAPMConstants.trace_dir_home + File.separatorChar + "apminsight-thread-dump");
        List<File> dateDirsToDelete = new LinkedList<>();

        if(dumpDir.isDirectory()) {
            // This is the same filter as for traces: a name must parse with TRACE_DIR_FMT and fall
            // strictly before the cutoff, and unparseable names are logged and kept.
            File[] dateDirectoriesToDelete = dumpDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    try{
                        Date dateDir = APMInsightConstants.TRACE_DIR_FMT.parse(name);
                        return dateDir.getTime() < deleteBeforeMillis;
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occurred while checking thread dump entries to delete for date :: " + name, ex);
                        return false;
                    }
                }
            });
            dateDirsToDelete.addAll(Arrays.asList(dateDirectoriesToDelete));
        }

        if(dateDirsToDelete.size()>0) {
            // No database step precedes this deletion. Each directory is removed independently,
            // and a failure on one is only logged.
            for (File dateDirToDelete : dateDirsToDelete) {
                try {

                    FileUtil.deleteDirectory(dateDirToDelete);
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occured while deleting entries for thread dump of date :: " + dateDirToDelete, ex);
                }

            }
        }

        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Thread Dump :: Cleanup completed. Deleted Thread Dump files older than :: " +  deletionTime + " :: Time taken for cleanup :: "+(System.currentTimeMillis()-currentTime) +"ms");

    }




    public void dropDataTables()
    {
        // The elapsed time logged at the end covers the partition purge, resource pruning and
        // stray-record cleanup together.
        long startTime = System.currentTimeMillis();
        // getTablesToPurge returns an empty array rather than null when its queries fail, so a
        // failure there skips straight to resource pruning and stray cleanup.
        String[] tablesToPurge = getTablesToPurge();

        if(tablesToPurge != null && tablesToPurge.length > 0)
        {
            try
            {
                int batchSize = 100;
                // Tables are handed to dropData in slices of at most 100. For example, 250 names
                // give the slices [0,100), [100,200) and [200,250). An exception in any slice ends
                // the loop for the slices after it.
                for (int i = 0; i < tablesToPurge.length; i += batchSize) {
                    int end = Math.min(i + batchSize, tablesToPurge.length);
                    String[] batchTables = Arrays.copyOfRange(tablesToPurge, i, end);
                    dropData(batchTables);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
            // Partition metadata rows are deleted for every selected name once the loop ends,
            // whether or not each slice succeeded.
            dropTablesMetaData(tablesToPurge);
        }

        try {
            // Both follow-up stages run even when no tables were selected. Each has its own try,
            // so a failure in resource pruning does not stop stray-record cleanup.
            cleanUpUnusedResources();
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: dropDataTables() :: Exception occurred while cleaning up unused resources :: "+e.getMessage());
        } 
        
        try {
            cleanUpStrayRecords();
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: dropDataTables() :: Exception occurred while cleaning up stray resources :: "+e.getMessage());
        }
        
        APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: Raw data :: Cleanup completed :: Time taken for cleanup :: " +(System.currentTimeMillis()-startTime) + "ms");
    }




    /**
     * For each limitable resource type, finds applications whose usage reaches a fraction of the
     * user's limit for that type. It then removes those applications' sub-resources that recorded
     * no usage within the raw-data retention window. Nothing is done when no application resource
     * IDs are found.
     */
    private void cleanUpUnusedResources()
    {
        Long[] appIds = null;
        
        // Getting all available APM Insight applications
        try
        {
            appIds = DBUtil.getResourceIdForType(new String[] {ResourceType.APPLICATION.getName()},null);
            if(appIds!=null && appIds.length>0)
            {   
                ResourceLimit resLimit = InsightUtilApi.getUserResourceLimit();
                ResourceType[] resourceTypes = ResourceLimit.getLimitableResources();

                // The user's limit and the list of limitable types are fetched once, before the
                // loop, and reused for every type.
                for(ResourceType resType : resourceTypes)
                {
                    // Share of the resource limit at which cleanup starts; configured in percent, defaults to 90%
                    Double exhaustThreshold = DBUtil.getGlobalConfigValue("am.apminsight.mocleanup.threshold").isEmpty() ? 0.9: Double.parseDouble(DBUtil.getGlobalConfigValue("am.apminsight.mocleanup.threshold"))/100;
                    APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: cleanUpUnusedResources :: Configured Threshold is :: "+exhaustThreshold );
                    // The threshold is configured in percent and re-read on each pass. For
                    // example, "80" becomes 0.8 and an empty value becomes 0.9. The type's limit
                    // is then scaled by it, so a limit of 500 at 0.9 checks usage against 450.
                    List limitExceededApps =  getLimitExhaustedApps(appIds, resType,resType.getResourceLimit(resLimit),exhaustThreshold);
                    APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: cleanUpUnusedResources ::Resource " + resType.getShortName().toLowerCase() + " planned to remove are :: " + limitExceededApps);
                    // A null list means the usage lookup failed; it and an empty list both skip
                    // removal for this type.
                    if(limitExceededApps!=null && !limitExceededApps.isEmpty())
                    {
                        removeInactiveResources(limitExceededApps,resType);
                    }
                } 
            }
        }
        catch(Exception e)
        {
            // An exception on any type ends the loop, so the remaining resource types are not
            // examined in this run.
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: cleanUpUnusedResources :: Exception occurred during obtaining limitable resources :: ",e);
        }
    }
    
    private List getLimitExhaustedApps(Long[] appIds,ResourceType resType,Integer limit,Double exhaustThresold)
    {
        // The scaled limit is truncated by the int cast; for example, 333 * 0.9 = 299.7 becomes
        // 299. A null limit throws on unboxing, and the caller's catch logs it.
        return getLimitExhaustedApps(appIds, resType, (int)(limit*exhaustThresold));
    }
    
    private List getLimitExhaustedApps(Long[] appIds,ResourceType resType,Integer limit) 
    {
        // Returns null, not an empty list, when building or running the query throws, so callers
        // must check for null.
        List<Long> limitExceededApps = null;
        try
        {   
            // Query name takes the form get.apps.by.<resource>.usage
            String queryName            = "get.apps.by." + resType.getShortName().toLowerCase() + ".usage";
            // The SQL template is keyed by the lowercased short name (a short name "Abc" gives
            // get.apps.by.abc.usage). Its placeholders are filled in order with the CSV of
            // application IDs and the scaled limit. Results come from the first column via the
            // raw-data adapter.
            Object[] queryParams        = new Object[] {StringUtils.getAsCSV(appIds,false),limit};
            String query                = SQLQueryAPI.getSQLString(queryName,queryParams);
            limitExceededApps           = SQLQueryAPI.getAsList(query,1,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: Limit Exceeded Apps :: the following apps resource " + resType.getShortName().toLowerCase() + " exceeded the configured limit so data cleanup will be started for those :: {0}",limitExceededApps);
        }
        catch(Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: getLimitExhaustedApps :: Exception while checking " + resType + " limit exceeded applications",e);
        }
        return limitExceededApps;
    }
    
    
    private void removeInactiveResources(List appIds,ResourceType resType)
    {
        // Each application is handled inside its own try, so a failure for one application is
        // logged and the loop continues with the next.
        for(Object eachAppId:appIds)
        {
            try
            {
                Long applicationId                 = StringUtils.getAsLong(eachAppId);
                // Components take their map from APMInsightDBUtil.getComponentsInfoByApp under a
                // fixed key, while every other type supplies it through getMetaInfoMap. The map's
                // keys are the identifiers later compared with usage rows and passed to the
                // delete.
                Map<String,String> metaMap         = !(resType.equals(ResourceType.COMPONENT)) ? resType.getMetaInfoMap(applicationId) : APMInsightDBUtil.getComponentsInfoByApp(applicationId,"APPLICATION_COMP_LIST_ID_VS_OBJECT");
                if(metaMap!=null && metaMap.size()>0)
                {
                    // Applications without instance IDs are skipped, because the usage query is
                    // scoped by the CSV of instance IDs.
                    Long[] insIds        = APMInsightDBUtil.getInstanceIdsForAppId(applicationId);
                    if(insIds != null && insIds.length > 0) {
                        long userId        = InsightUtilApi.getActualUserId();
                        String timePeriodStr = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
                        // The usage window defaults to 30 days when the raw-data retention key is
                        // empty, unlike the 10-day fallback used for thread dumps.
                        int timePeriod     = timePeriodStr != null && !timePeriodStr.isEmpty() ? Integer.parseInt(timePeriodStr) : 30;
                        // An empty string from getResourceUsageQuery signals that the query could
                        // not be built, and the check below then skips this application.
                        String fetchResUsageQuery = getResourceUsageQuery(userId,applicationId,resType,StringUtils.getAsCSV(insIds,false),timePeriod);
                        if(fetchResUsageQuery!=null && !"".equals(fetchResUsageQuery))
                        {
                            //Perform diff and find which resource has no data.
                            List<String> activeResList    = SQLQueryAPI.getAsListOfString(fetchResUsageQuery,1,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                            Set<String> completeResList   = metaMap.keySet();
                            // The subtraction happens only when both sides are non-empty, so if no
                            // resource shows usage, every known resource of the type stays in the
                            // set. For example, keys {a,b,c} with active {b} leave {a,c}, while
                            // active {} leaves {a,b,c}.
                            if(completeResList.size()>0 && activeResList.size()>0)
                            {
                                completeResList.removeAll(activeResList);
                            }
                            if(completeResList.size()>0)
                            {
                                APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: {0} Resources of type {1} has been identified for removal in {2}",new Object[] {completeResList.size(),resType,applicationId.toString()});
                                removeSubResources(userId,applicationId,resType,completeResList);
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: removeInactiveResources :: Exception occurred while fetching resources to delete for applicationID :: " + eachAppId + " :: ResourceType :: " + resType + " :: Exception :: ",e);
            } 
        }
        
        
       
    }
    
    private void removeSubResources(long userId, Long applicationId, ResourceType resType, Set<String> resIds)
    {
        try{
            // The delete template is named delete.<lowercased short name>.by_id and takes the
            // application ID, then the CSV of resource IDs. It runs on the raw-data adapter.
            String resourceShortName = resType.getShortName().toLowerCase();
            String removeQueryName = "delete." + resourceShortName + ".by_id";
            String removResSql = SQLQueryAPI.getSQLString(removeQueryName,new Object[]{applicationId,StringUtils.getAsCSV(resIds.toArray(),false)});
            SQLQueryAPI.executeUpdate(removResSql,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            // Cache keys for the application are cleared only after the update returns normally;
            // if the delete throws, the caches are left as they were.
            resType.removeRelevantCacheKeys(applicationId);
        }
        catch (Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: removeSubResources :: Unable to remove Resourcetype :: "+resType.getName()+" for ApplicationID :: "+applicationId,e);
        }

    }
    
    /**
     * Builds the partition-aware SQL that lists resources with usage for one application over the
     * last timePeriod days, scoped by parentIdParam. It returns an empty string when any step
     * throws.
     */
    public String getResourceUsageQuery(long userId,long applicationId,ResourceType rType,Object parentIdParam,int timePeriod) 
    {
        String queryToReturn="";
        try
        {
            // Background transactions use the txn usage query
            String resourcePrefix = rType.equals(ResourceType.BG_TRANSACTION) ? "txn" : rType.getShortName().toLowerCase(); 
            String queryName = "get."+resourcePrefix+".resource.usage";
            long curTime  = System.currentTimeMillis();
            // timePeriod*24*3600 is computed as int and widened at 1000L; for example, 30 gives
            // 2,592,000 and then 2,592,000,000 ms before the current time.
            long startTime = curTime - (timePeriod*24*3600*1000L);
            // Placeholder order expected by the template: a null first slot, the parent IDs, then
            // the start and end epoch milliseconds.
            Object[] queryParams = new Object[] {null,parentIdParam,startTime,curTime};
            // Passing "usage" as the metric means resource types outside the explicit mapping
            // resolve to INS_APDEX_DATA.
            DataTableType dtType = getDataTableType(rType,"usage");
            PartitionContext context = new PartitionContext(userId,applicationId);
            context.setDataTableType(dtType);
            // Lookup info is taken for the RAW granularity, and the same start and end times are
            // given to the constructor so that it can select the matching partitions.
            String lookupInfo = dtType.getLookupInfo(DataType.RAW,context.getApplicationId());
            Long[] time = new Long[]{startTime,curTime};
            APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo,time);
            queryToReturn = qC.constructQuery(queryName, context, queryParams, 0);
            APMInsightLogger.getLogger().info("APMInsightDataManager :: getResourceUsageQuery :: " + queryToReturn); 
        }
       
        catch(Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: getResourceUsageQuery :: Unable to fetch Resource Usage Query for Resourcetype :: "+rType.getName()+" for ApplicationID :: "+applicationId,e);
        }
        return queryToReturn;
    }
    
    /**
     * Maps a resource type to the data table that holds its time series. TRANSACTION and TRACE
     * share one table, EXCEPTION and HTTP share one, and APPPARAM and APPPARAMVIEW share one. The
     * metric is consulted only for unlisted types: "db", in any case, gives INS_DB_TIME_DATA, and
     * anything else gives INS_APDEX_DATA.
     */
    public static DataTableType getDataTableType(ResourceType rType,String metric) 
    {
        if (rType.equals(ResourceType.BG_TRANSACTION)) 
        {
            return APMDataTableType.BGT_TIME_DATA;
        }
        else if (rType.equals(ResourceType.TRANSACTION) || rType.equals(ResourceType.TRACE)) 
        {
            return APMDataTableType.WT_APDEX_DATA;
        }
        else if (rType.equals(ResourceType.DBOPERATION)) 
        {
            return APMDataTableType.DBO_TIME_DATA;
        }
        else if (rType.equals(ResourceType.EXCEPTION) || rType.equals(ResourceType.HTTP)) 
        {
            return APMDataTableType.ERRORS_RAW;
        }
        else if(rType.equals(ResourceType.COMPONENT))
        {
            return APMDataTableType.COMPONENTDETAILS_DATA;
        }
        else if(rType.equals(ResourceType.APPPARAM) || rType.equals(ResourceType.APPPARAMVIEW)) 
        { 
            return APMDataTableType.INS_PARAM_DATA; 
        }
        else
        {
            if(metric.equalsIgnoreCase("db")) 
            {
                return APMDataTableType.INS_DB_TIME_DATA;
            }
            else
            {
                return APMDataTableType.INS_APDEX_DATA;
            }
        }
    }
    
    private void dropTablesMetaData(String[] tablesToPurge)
    {
        try {
            // A single statement removes partition rows for every name, built from the CSV with
            // the second argument true rather than the false used for ID lists elsewhere. It runs
            // on the default adapter, while the names were read through the raw-data adapter.
            String dropPartitionEntriesQuery = SQLQueryAPI.getSQLString("delete.partition.bytable",new Object[] {StringUtils.getAsCSV(tablesToPurge,true)});
            APMInsightLogger.getLogger().info("APMInsight Cleanup :: dropTablesMetaData :: Delete partition table entries, query ::" + dropPartitionEntriesQuery);
            SQLQueryAPI.executeUpdate(dropPartitionEntriesQuery,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            // A failure is logged without the exception object and is not retried, so the rows
            // remain until a later run selects those names again.
            APMInsightLogger.getLogger().log(Level.SEVERE,"DATA CLEANUP Exception occured while purging tables" );
            e.printStackTrace();
        }
    }
    
    private String[] getTablesToPurge() 
    {
        ArrayList<String> tableNames = new ArrayList<>();
        // A single timestamp is taken so that every partition is judged against the same instant.
        long currentTime = System.currentTimeMillis();
        
        String rawRetentionStr = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
        // The raw-data retention defaults to 30 days here. A non-numeric value throws outside the
        // try below and propagates to dropDataTables.
        int rawRetentionDays = rawRetentionStr != null && !rawRetentionStr.isEmpty() ? Integer.parseInt(rawRetentionStr) : 30;
        long rawRetentionPeriod = rawRetentionDays * 24 * 60 *60 * 1000L;
        
        String traceRetentionStr = DBUtil.getGlobalConfigValue("am.apminsight.traces.retentionperiod");
        // Meta partitions follow the trace retention, which defaults to 10 days; for example, "10"
        // gives 864,000,000 ms.
        long traceRetentionPeriod =  (traceRetentionStr != null && !traceRetentionStr.isEmpty() ? Integer.parseInt(traceRetentionStr) : 10 ) * 24 * 60 *60 * 1000L;
        
        // Hourly and daily data is kept at least 30 days and never less than the raw period
        long hourlyDailyRetentionPeriod = Math.max(rawRetentionDays, 30) * 24 * 60 * 60 * 1000L;
        
        // Hourly and daily partitions use max(raw days, 30). For example, a raw retention of 7
        // still keeps them for 30 days, while 45 keeps them for 45.
        String[] tableNamesToReturn ;
        try 
        { 
            String Query = SQLQueryAPI.getSQLString("get.old.partitions.all");
            List<Object[]> allTableValues = SQLQueryAPI.getAsListOfArray(Query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            // In each row, column 1 is the lookup info, column 2 the table name, and column 4 the
            // epoch-millisecond value compared with the cutoff.
            for(Object[] obj:allTableValues) {
               
                String LookupInfo = obj[1].toString();
                // The granularity is the second-to-last underscore-separated token, so "abc_raw_5"
                // yields "raw". Tokens other than raw, hr, dly and meta are never selected by age.
                // Lookup info with fewer than two tokens throws, and the catch then returns an
                // empty array.
                String[] TablepartitionInfo = LookupInfo.split("_");
                
               
                if( TablepartitionInfo[TablepartitionInfo.length - 2].equals("raw")){
                    
                    long endTimeToPurge = currentTime - rawRetentionPeriod;
                    // The comparison is <=, so a partition whose value equals the cutoff exactly
                    // is purged.
                    if(Long.parseLong(obj[4].toString()) <= endTimeToPurge) {
                    tableNames.add(obj[2].toString());
                }
                }
                 else if ( TablepartitionInfo[TablepartitionInfo.length - 2].equals("hr")) {
                    
                     long endTimeToPurge = currentTime - hourlyDailyRetentionPeriod;
                     if(Long.parseLong(obj[4].toString()) <= endTimeToPurge) {
                    tableNames.add(obj[2].toString());
                }
                }
                 else if ( TablepartitionInfo[TablepartitionInfo.length - 2].equals("dly")) {
                    
                     long endTimeToPurge = currentTime - hourlyDailyRetentionPeriod;
                     if(Long.parseLong(obj[4].toString()) <= endTimeToPurge) {
                    tableNames.add(obj[2].toString());
                }
                }
                 else if ( TablepartitionInfo[TablepartitionInfo.length - 2].equals("meta")) {
                    
                     long endTimeToPurge = currentTime - traceRetentionPeriod;
                     if(Long.parseLong(obj[4].toString()) <= endTimeToPurge) {
                    tableNames.add(obj[2].toString());
                }
                }

            }
            
            
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: tablesToPurge before Stray Inclusion:: " + tableNames.toString());
            //Including Stray Paritions
            String getStrayParititionsQuery = SQLQueryAPI.getSQLString("get.stray.partitions");
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: getStrayParititionsQuery :: " + getStrayParititionsQuery);
            // Stray partitions are appended without any age check, exactly as the query returns
            // them.
            List<String> strayParititions = SQLQueryAPI.getAsListOfString(getStrayParititionsQuery,1,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: strayParititions :: " + strayParititions.toString());
            if(!strayParititions.isEmpty())
            {
                tableNames.addAll(strayParititions);
            }
            
            //Including stray partition entries
            String getStrayParititionsEntriesQuery = SQLQueryAPI.getSQLString("get.stray.partition.entries");
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: getStrayParititionsEntriesQuery :: " + getStrayParititionsEntriesQuery);
            // Stray partition entries are likewise appended without an age check, through the
            // raw-data adapter.
            List<String> strayParititionEntries = SQLQueryAPI.getAsListOfString(getStrayParititionsEntriesQuery,1,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: strayParititionEntries :: " + strayParititionEntries.toString());
            if(!strayParititionEntries.isEmpty())
            {
                tableNames.addAll(strayParititionEntries);
            }
            
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: tablesToPurge After Stray Inclusion:: " + tableNames.toString());
           
           
            // An empty list is returned as a zero-length array, never null, so dropDataTables's
            // length check is enough.
            tableNamesToReturn = tableNames.isEmpty() ? new String[0] : tableNames.toArray(new String[tableNames.size()]);
        } 
        catch (Exception e) 
        {
            // On any exception, the whole result is discarded, including names collected before
            // the failure.
            tableNamesToReturn = new String[0];
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: getTablesToPurge :: Exception occured while purging tables : ", e);
        }
        // This logs the collected list, which on failure can differ from the empty array actually
        // returned.
        APMInsightLogger.getLogger().log(Level.INFO,"APMInsightDataManager :: getTablesToPurge :: Tables List going to purge are " + tableNames.toString());
        return tableNamesToReturn;
    }
    
    
    /**
     * Cleans up stray/orphaned records. This includes:
     * - Orphaned instances (apm_instances without AM_ManagedObject)
     * - Orphaned applications (apm_applications without instances)
     * - Orphaned managed objects (AM_ManagedObject without corresponding instances)
     * - Orphaned instance extensions (apm_instances_ext without instances)
     * - Orphaned agent configurations (apm_agentconfiginfo for IDs > 10000000)
     */
    private void cleanUpStrayRecords() {
        // Skip cleanup on Central server - this cleanup should only run on APM server instances
        if (EnterpriseUtil.isAdminServer()) {
            APMInsightLogger.getLogger().log(Level.INFO, "APMInsight Cleanup :: cleanUpStrayRecords :: Skipping stray records cleanup on Central/Admin server");
            return;
        }
        
        // Order matters here. Step 1 removes instances that lack a managed object before the later
        // steps test against apm_instances, so applications, managed objects, extensions and agent
        // configs tied only to those instances are orphaned and removed in the same run. Each step
        // returns 0 on failure, and the remaining steps still run.
        long startTime = System.currentTimeMillis();
        APMInsightLogger.getLogger().log(Level.INFO, "APMInsight Cleanup :: cleanUpStrayRecords :: Stray records cleanup initiated");
        
        // The total is the sum of the row counts reported by each delete; it only gates the cache
        // refresh and feeds the final log.
        int totalDeleted = 0;
        
        // 1. Delete stray instances (without any managed object)
        totalDeleted += executeStrayCleanupQuery(
            "SELECT i.RESOURCEID FROM apm_instances i WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject m WHERE m.RESOURCEID = i.RESOURCEID)",
            "DELETE FROM apm_instances WHERE RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)",
            "apm_instances (orphaned instances without AM_ManagedObject)"
        );
        
        // 2. Delete stray applications (without any instances)
        totalDeleted += executeStrayCleanupQuery(
            "SELECT a.RESOURCEID FROM apm_applications a WHERE NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.APPLICATIONID = a.RESOURCEID)",
            "DELETE FROM apm_applications WHERE RESOURCEID NOT IN (SELECT DISTINCT APPLICATIONID FROM apm_instances)",
            "apm_applications (orphaned apps without instances)"
        );
        
        // 3. Delete stray AM_ManagedObject for APM-Insight-Application (without any instances)
        totalDeleted += executeStrayCleanupQuery(
            "SELECT m.RESOURCEID FROM AM_ManagedObject m WHERE m.TYPE = 'APM-Insight-Application' AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.APPLICATIONID = m.RESOURCEID)",
            "DELETE FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Application' AND RESOURCEID NOT IN (SELECT DISTINCT APPLICATIONID FROM apm_instances)",
            "AM_ManagedObject (orphaned APM-Insight-Application)"
        );
        
        // 4. Delete stray AM_ManagedObject for APM-Insight-Instance (without corresponding instance)
        totalDeleted += executeStrayCleanupQuery(
            "SELECT m.RESOURCEID FROM AM_ManagedObject m WHERE m.TYPE = 'APM-Insight-Instance' AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = m.RESOURCEID)",
            "DELETE FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Instance' AND RESOURCEID NOT IN (SELECT RESOURCEID FROM apm_instances)",
            "AM_ManagedObject (orphaned APM-Insight-Instance)"
        );
        
        // 5. Delete stray instance extensions
        totalDeleted += executeStrayCleanupQuery(
            "SELECT e.RESOURCEID FROM apm_instances_ext e WHERE NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = e.RESOURCEID)",
            "DELETE FROM apm_instances_ext WHERE RESOURCEID NOT IN (SELECT RESOURCEID FROM apm_instances)",
            "apm_instances_ext (orphaned extension records)"
        );
        
        // 6. Delete stray agent config info (for IDs > 10000000)
        totalDeleted += executeStrayCleanupQuery(
            "SELECT ac.RESOURCEID FROM apm_agentconfiginfo ac WHERE ac.RESOURCEID > 10000000 AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = ac.RESOURCEID) AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.APPLICATIONID = ac.RESOURCEID)",
            "DELETE FROM apm_agentconfiginfo WHERE RESOURCEID > 10000000 AND RESOURCEID NOT IN (SELECT RESOURCEID FROM apm_instances) AND RESOURCEID NOT IN (SELECT APPLICATIONID FROM apm_instances)",
            "apm_agentconfiginfo (orphaned agent config records)"
        );
        
        // If any records were deleted, refresh the application and instance caches to reflect the changes
        if (totalDeleted > 0) {
            // Caches are refreshed only when at least one row was deleted. A refresh failure is
            // logged at WARNING and does not undo the deletes.
            try {
                APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
                APMInsightLogger.getLogger().log(Level.INFO, "APMInsight Cleanup :: cleanUpStrayRecords :: Application & Instance cache refreshed after stray cleanup");
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: cleanUpStrayRecords :: Exception while refreshing cache after stray cleanup :: ", e);
            }
        }
        
        long timeTaken = System.currentTimeMillis() - startTime;
        APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: cleanUpStrayRecords :: Stray records cleanup completed :: Total records deleted :: {0} :: Time taken :: {1}ms", 
            new Object[]{totalDeleted, timeTaken});
    }
    
    /**
     * Executes a stray record cleanup query and logs the results
     * @param selectQuery Query to find stray record IDs
     * @param deleteQuery Query to delete stray records
     * @param description Description of what is being cleaned up
     * @return Number of records deleted
     */
    private int executeStrayCleanupQuery(String selectQuery, String deleteQuery, String description) {
        int deletedCount = 0;
        try {
            // The select runs first so that the orphaned IDs can be logged and the delete skipped
            // when nothing matches. Both statements go through the default adapter.
            java.util.List<String> strayRecords = SQLQueryAPI.getAsListOfString(selectQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            
            if (strayRecords != null && !strayRecords.isEmpty()) {
                APMInsightLogger.getLogger().log(Level.WARNING, 
                    "APMInsight Cleanup :: cleanUpStrayRecords :: Found {0} stray records in {1} :: IDs :: {2}", 
                    new Object[]{strayRecords.size(), description, strayRecords.toString()});
                
                // Execute the delete query
                deletedCount = SQLQueryAPI.executeUpdate(deleteQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                
                // The logged and returned count comes from the delete itself, not from the size of
                // the select result, since the two run as separate statements.
                APMInsightLogger.getLogger().log(Level.WARNING, 
                    "APMInsight Cleanup :: cleanUpStrayRecords :: Deleted {0} stray records from {1}", 
                    new Object[]{deletedCount, description});
            } else {
                APMInsightLogger.getLogger().log(Level.FINE, 
                    "APMInsight Cleanup :: cleanUpStrayRecords :: No stray records found in {0}", description);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, 
                "APMInsight Cleanup :: cleanUpStrayRecords :: Exception while cleaning up stray records from " + description + " :: ", e);
        }
        // Returns 0 both when no stray rows were found and when either statement threw.
        return deletedCount;
    }
}
