/*
 * Backs the application-performance collector on the server side. It stores trace, thread-dump and
 * agent-config files on disk, reads and caches application and instance data from the database,
 * and answers license, manage-state and agent-version questions. A static initializer fills two
 * shared caches when the class loads: the instance resource-id list and the application map. The
 * constructor creates the working directories and loads the agent-version properties that the
 * version checks read later. Trace files sit in per-instance, per-date folders, looked up first
 * under the configured trace home and then under the default one. Many interface methods are
 * fixed-value stubs that return null, false, -1 or empty collections.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseSyncUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.apm.server.partition.APMInsightPartitioner;
import com.calvodex.apminsight.collector.operation.OperationContext;
import com.calvodex.apminsight.collector.operation.OperationHandler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.HashCodeUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.framework.thread.ThreadLocalsPropagator;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.APMInsightOperationHandler;
import com.calvodex.apminsight.server.DataConstants;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.TimeWindow;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceLimit;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.ServerlessApplicationInfo;
import com.calvodex.apminsight.server.dao.TransactionConfigInfo;
import com.calvodex.apminsight.server.dataprocessor.ThreadDumpFileProcessor;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xml.sax.InputSource;

public class ApmReferencedUtil implements InsightUtil,APMInsightConstants,com.calvodex.apminsight.apm.util.InsightUtil {
    /**
     * Relative root for the working paths built in this class; getAPMInsightHome is the only
     * method that puts NmsUtil.AIM_ROOT in front of it.
     */
    private static final String APMINSIGHT_DIR ="apminsight";
    public static final String FS = File.separator;
    private static final String APMINSIGHT_EXPORTS_DIR = APMINSIGHT_DIR + FS + "exports";
    private static final String APMINSIGHT_AGENT_CONFIG_DIR = APMINSIGHT_DIR+FS+"agent-config";
    /**
     * Equal to the root directory plus a trailing separator, so creating it in the constructor
     * makes sure the root directory itself exists.
     */
    private static final String APMINSIGHT_CUSTOM_INSTRUMENTATION_DIR = APMINSIGHT_DIR+FS;
    /**
     * Guard flags for the two hourly schedules below; each is set after its first scheduling so
     * later calls do nothing. Being static, each guard covers every instance of this class in the
     * JVM.
     */
    private static boolean isSwapperTaskScheduled = false;
    private static boolean isUserPartitionSwapperTaskScheduled = false;

    /**
     * Resource ids already known to be instances. Filled at class load, replaced by
     * updateActiveInstances, and grown by isApminsightMonitor when a database lookup confirms a
     * new id.
     */
    private static List<Long> insightResIds = new ArrayList<>();
    /**
     * Application id to ApplicationInfo. The concurrent map built here (capacity 500, load factor
     * 0.5, concurrency level 16) is replaced by the result of
     * APMInsightDBUtil.getAllApplicationInfo in the static initializer, unless that call throws.
     */
    public static Map<Long,ApplicationInfo> appsList = new ConcurrentHashMap<Long,ApplicationInfo>(500,0.5f,16);

    /**
     * Agent-version properties shared by all instances. Each constructor call loads the file into
     * it again, and the version lookups below read it with "-1" as their fallback text.
     */
    public static Properties agentVersionProps = new Properties();

    public static final String APMINSIGHT_AGENTVERSIONS_FILE_PATH  = APMINSIGHT_DIR + FS + "conf"+FS+"APMInsight-AgentVersions.properties";

    /**
     * Root of stored thread dumps; it ends with a separator so storeDumpFile can append the date
     * folder directly.
     */
    public static final String THREAD_DUMP_LOCATION = "apminsight" + FS + "apminsight-thread-dump" + FS;
    static {

        // Runs once when the class loads. The instance list is replaced only when the lookup
        // returns at least one id, so an empty result keeps the empty list. If the application
        // fetch throws after the id lookup succeeded, the new id list stays and appsList keeps its
        // empty initial map.
        try {
            Long[] resIDs = DBUtil.getResourceIdForType(new String[]{ResourceType.INSTANCE.getName()});
            if(resIDs!=null && resIDs.length>0) {

                insightResIds = new ArrayList<Long>(Arrays.asList(resIDs));
            }
            appsList = APMInsightDBUtil.getAllApplicationInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unmanaged resource ids, keyed by column 1 of the unmanaged-nodes query. It stays null until
     * updateUnManagedNodes first succeeds; a later failed load keeps the previous map.
     */
    public static Map unManagedNodes = null;
    /**
     * Creates the exports, trace, agent-config and root directories, then loads the agent-version
     * file. All of these share one try, so the first failure skips the rest, including the
     * properties load. The catch then creates the default trace directory, and a failure there is
     * only logged. The severe properties-file message is logged on every failure, whichever step
     * failed.
     */
    public ApmReferencedUtil(){
        try{
            FileUtil.getInstance().createDirectory(APMINSIGHT_EXPORTS_DIR);
            FileUtil.getInstance().createDirectory(TRACE_HOME);
            FileUtil.getInstance().createDirectory(APMINSIGHT_AGENT_CONFIG_DIR);
            FileUtil.getInstance().createDirectory(APMINSIGHT_CUSTOM_INSTRUMENTATION_DIR);
            try (InputStream agentVersionsStream = new FileInputStream(new File(APMINSIGHT_AGENTVERSIONS_FILE_PATH))) {
                agentVersionProps.load(agentVersionsStream);
            }
        }catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while creating trace directory specified "+TRACE_HOME,e);
            APMInsightLogger.getLogger().log(Level.INFO, "Creating the default trace directory to store traces of slow transactions");
            try{
                FileUtil.getInstance().createDirectory(DEFAULT_TRACE_HOME);
            } catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while creating default trace directory specified "+DEFAULT_TRACE_HOME,e);
            }
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : Error in loading APMInsight-AgentVersions.properties");
        }
    }

    /**
     * Identifies this implementation as the APM collector.
     */
    @Override
    public COLLECTORNAME getCollectorName() {
        return COLLECTORNAME.APM;
    }

    @Override
    public boolean checkOperatorPermission(HttpServletRequest request) throws Exception {
        return UserUtil.checkOperatorPermission(request);
    }
    @Override

    public Long[] getResourceIdsForTypes(String[] rTypes, String resourceIdsString) throws Exception {
        return DBUtil.getResourceIdForType(rTypes,resourceIdsString);
    }
    /**
     * An expired license makes every resource count as unmanaged, before any lookup. Otherwise the
     * unmanaged map is loaded on first use. If that load fails the map stays null, the method
     * returns false, and the next call tries the load again.
     */
    @Override
    public boolean isUnManaged(Long resourceId) {
        if(FreeEditionDetails.getFreeEditionDetails().isLicenseExpired()) {
            return true;
        }
        if(unManagedNodes==null) {
            updateUnManagedNodes();
        }
        return unManagedNodes != null && unManagedNodes.containsKey(resourceId);
    }

    /**
     * Manage and unmanage both pass null as the controller's second argument and let its
     * exceptions reach the caller.
     */
    public void updateManageMonitors(String[] resourceIds) throws Exception{
        DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);
    }

    public void updateUnManageMonitors(String[] resourceIds) throws  Exception{
        DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
    }

    public void deleteMonitor(String[] resourceIds, Properties properties, String rType) {
        DataCollectionDBUtil.deleteMonitor(resourceIds, properties, rType);
    }

    /**
     * Rebuilds the shared unManagedNodes map from the named SQL query, keyed on column 1. The
     * field is replaced, not merged, so nodes that became managed drop out. On failure the old map
     * is kept and only a warning is logged.
     */
    public void updateUnManagedNodes() {

        String queryKey = "get.unmanaged.apminsight.nodes";

        try {
            String query = SQLQueryAPI.getSQLString(queryKey);
            unManagedNodes = SQLQueryAPI.getAsMapForColumnKey(query,1,false,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING,"Unable to fetch un managed nodes",e);
        }

    }
    /**
     * Always false here, so getMonitorStatus never reports the maintenance status.
     */
    @Override
    public boolean isUnderMaintenance(Long resourceId) {
        return false;
    }

    /**
     * The user id, getActualUserId and the resource-id range all return EnterpriseUtil.RANGE, so
     * writeDataIntoFile tests file paths against that same number.
     */
    @Override
    public long getUserId() {
        return getResourceIdRange();
    }

    @Override
    public String getMappedApmInsightUserName() {
        return "APMINSIGHT";
    }

    @Override
    public long getResourceIdRange() {
        return EnterpriseUtil.RANGE;
    }

    /**
     * Both ids are narrowed with intValue before the insert, so ids above Integer.MAX_VALUE lose
     * their high bits.
     */
    @Override
    public void insertParentChildMapper(Long parentId, Long childId){
        DBUtil.insertParentChildMapper(parentId.intValue(), childId.intValue());
    }

    /**
     * Turns the trace start time into the date folder name with TRACE_DIR_FMT and delegates.
     * Traces whose start times format to the same text therefore share one folder.
     */
    public void writeTraceDataIntoFile(long instanceId, long startTimeInMillis,  long traceInfoKey, String traceAsJSON)
            throws Exception {
        Date date = new Date(startTimeInMillis);
        String dateDir = TRACE_DIR_FMT.format(date);
        writeTraceDataIntoFile(instanceId, dateDir, traceInfoKey, traceAsJSON);
    }

    /**
     * Writes one trace as <instance dir>/<dateDir>/<traceInfoKey>.json; for example, instance 42
     * and key 9001 give a file 9001.json in the dateDir folder of instance 42. If the configured
     * instance directory can't be created, the default trace-home prefix is used instead. Failures
     * creating the date folder or writing the file are not caught and reach the caller.
     */
    public void writeTraceDataIntoFile(
            long instanceId, String dateDir, long traceInfoKey, String traceAsJSON) throws Exception {

        String instanceDirName = INS_TRACE_HOME_PREFIX+instanceId;

        try{
            FileUtil.getInstance().createDirectory(instanceDirName);
        }catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to use user specifed directory, Using default trace directory"+e);
            instanceDirName = DEFAULT_INS_TRACE_HOME_PREFIX+instanceId;
        }
        String dateDirName = instanceDirName + File.separatorChar + dateDir;
        FileUtil.getInstance().createDirectory(dateDirName);
        String traceFileName = dateDirName + File.separatorChar + traceInfoKey+".json";
        FileUtil.getInstance().writeCharacterFile(traceFileName, traceAsJSON);

    }


    /**
     * Reads the trace saved under its numeric trace-info key. The path comes from
     * getTraceInfoLocation, which prefers the configured trace home. A missing file surfaces as
     * whatever readCharacterFile throws.
     */
    public String getStoredTraceInfo(long snapshotTime, long traceInfo, long instanceId)
        throws IOException{
        String traceFileName = getTraceInfoLocation(snapshotTime,traceInfo,instanceId);
        APMInsightLogger.getClientLogger().log(Level.FINE, "trace info file = "+traceFileName);

        return FileUtil.getInstance().readCharacterFile(traceFileName);
    }

    /**
     * Returns false when the file is absent or an exception occurs. It returns true once delete
     * has been called, whatever File.delete reports.
     */
    public boolean deleteStoredTraceInfo(long snapshotTime, long traceInfo, long instanceId) {
        String traceFileName = getTraceInfoLocation(snapshotTime,traceInfo,instanceId);
        File traceInfoFile = new File(traceFileName);
        try {
            if(!traceInfoFile.exists()){
                return false;
            }
            APMInsightLogger.getClientLogger().log(Level.INFO, "Deleting trace info file = "+traceFileName);
            traceInfoFile.delete();
            return true;
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING,"Unable to delete trace info file = "+traceFileName);
        }
        return false;
    }

    /**
     * Converts the numeric key to text so both key styles share one path builder.
     */
    private String getTraceInfoLocation(long snapshotTime, long traceInfo, long instanceId) {
        return getTraceInfoLocation(snapshotTime, String.valueOf(traceInfo), instanceId);
    }

    /**
     * Builds <prefix><instanceId>/<date>/<traceInfo>.json. The configured prefix
     * INS_TRACE_HOME_PREFIX is kept only when that file exists. Otherwise, or if the check throws,
     * the default prefix is returned without checking that the file exists there, so callers can
     * still receive a path to a missing file.
     */
    private String getTraceInfoLocation(long snapshotTime, String traceInfo, long instanceId) {
        Date date = new Date(snapshotTime);
        String traceFilePathPrefix = APMInsightConstants.INS_TRACE_HOME_PREFIX;
        String traceFilePath = instanceId+""+File.separatorChar+APMInsightConstants.TRACE_DIR_FMT.format(date) + File.separatorChar + traceInfo+".json";
        File traceFile = new File(traceFilePathPrefix+traceFilePath);
        try{
            if(!traceFile.exists()){
                APMInsightLogger.getLogger().log(Level.WARNING, "User specified trace directory is not accesible, searching in default trace directory");
                traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
            }
        }catch(Exception e){
            traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
        }
        return traceFilePathPrefix+traceFilePath;

    }

    /**
     * Schedules the raw-data partition swapper on the single-thread scheduler. The first run is
     * immediate, then it repeats every 60 * 60 * 1000 ms, which is one hour. The flag makes repeat
     * calls no-ops.
     */
    public void schedulePartitionTablesSwapperTask() {
        if(!isSwapperTaskScheduled){
            ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(generateSafeRunnable(DefaultPartitionHandler.getRawDataTablesSwapperTask()), 0, 60 * 60 * 1000, TimeUnit.MILLISECONDS);
            isSwapperTaskScheduled = true;
        }

    }

    /**
     * Same hourly schedule for the common-data partition swapper, guarded by its own flag so each
     * swapper can be scheduled once independently of the other.
     */
    public void scheduleUserPartitionTablesSwapperTask() {
        if(!isUserPartitionSwapperTaskScheduled){
            ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(generateSafeRunnable(DefaultPartitionHandler.getCommonDataTablesSwapperTask()), 0, 60 * 60 * 1000, TimeUnit.MILLISECONDS);
            isUserPartitionSwapperTaskScheduled = true;
        }

    }

    /**
     * Wraps a task so an Exception is logged instead of escaping. With scheduleAtFixedRate, an
     * exception that escapes one run cancels every later run of that task, so one failed partition
     * swap would end the hourly schedule. Errors are not caught.
     */
    public Runnable generateSafeRunnable(Runnable task) {
        return () -> {
            try {
                APMInsightLogger.getLogger().warning("APMInsight Partition Task Started at "+System.currentTimeMillis());
                task.run();
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [generateSafeRunnable] Exception occured while executing the task ", e);
                e.printStackTrace();
            }
        };
    }

    /**
     * Builds a new partitioner on each call; no instance is kept or reused.
     */
    public Partitioner getPartitioner(PartitionParams pParams) {
        return new APMInsightPartitioner(pParams);
    }

    public String getUserApiKey(String userName) {
        return null;
    }

    /**
     * Keys are the decimal text of instance ids, so this method and getMappedKeyForInstanceId are
     * inverses, e.g. 42 and "42".
     */
    public Long getInstanceIdFromMappedKey(String instanceIdKey) {
        return StringUtils.getAsLong(instanceIdKey);
    }

    public String getMappedKeyForInstanceId(Long instanceId) {
        return instanceId.toString();
    }

    /**
     * A missing global value reaches parseInt as null and a non-numeric one fails to parse; both
     * throw, and the method then returns 10.
     */
    public int getRawDataRetentionPeriod() {
        try{
            return Integer.parseInt(DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod"));
        }catch(Exception e){
            e.printStackTrace();
        }
        return 10;
    }

    @Override
    public Long getActualUserId() {
        return getUserId();
    }

    /**
     * Product root followed by the apminsight directory name, unlike the relative paths used
     * elsewhere here.
     */
    @Override
    public String getAPMInsightHome() {
        return NmsUtil.AIM_ROOT + APMINSIGHT_DIR;
    }

    /**
     * Renders XHTML to a PDF file and returns the file's path. The content is parsed as XML, so it
     * must be well-formed; unclosed tags, for example, fail the parse. An empty filename becomes
     * exports/APMInsight_<current millis>.pdf. Both streams are closed in finally even when
     * parsing, layout or rendering throws.
     */
    @Override
    public String convertHtmlToPDF(String content, String filename) throws Exception {
        if(StringUtils.isEmptyString(filename)){
            filename = APMINSIGHT_EXPORTS_DIR + File.separator + "APMInsight_" + System.currentTimeMillis() + ".pdf";
        }
        OutputStream os = null;
        ByteArrayInputStream bais = null;
        try {
            byte[] bytes = content.getBytes("UTF-8");
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            ITextRenderer renderer = new ITextRenderer();
            synchronized (renderer) {
                bais = new ByteArrayInputStream(bytes);
                InputSource is = new InputSource(bais);
                Document doc = builder.parse(is);

                renderer.setDocument(doc, null);

                os = new FileOutputStream(filename);
                renderer.layout();
                renderer.createPDF(os);
            }
        }finally{
            if(os != null){
                os.close();
            }
            if(bais != null){
                bais.close();
            }
        }
        return filename;
    }

    @Override
    public InputStream getNewAgentInputStream(long agentIdLong, String agentType) {
        return null;
    }

    @Override
    public void addAutoMonitorGroupsTags(List<String> tags, JSONObject groupConfig, long groupId) {

    }

    /**
     * The url is split on commas and its third part, trimmed, is the action name, so it needs at
     * least three comma-separated parts or the index throws before the try. Only "Agent update" is
     * audited, with the instance's agent type name and the resource name as arguments. Lookup or
     * audit failures are logged.
     */
    @Override
    public void auditData(String resourceID, String resourceName, String url, String message, String jsonInput) {
        String auditActionName = url.split(",")[2].trim();
        if(auditActionName.equals("Agent update")){
            try{
                Long instanceID = Long.parseLong(resourceID);
                ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceID);
                InstanceInfo iInfo = appInfo.getInstanceInfoById(instanceID);
                AuditUtil auditUtil = new AuditUtil();
                auditUtil.addChangestoAudit(254,instanceID.longValue(),"apminsight.agent.manual.update.audit",new String[]{iInfo.getiType().name(),resourceName},System.currentTimeMillis());
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [auditData] Exception occured while auditing data ",e);
            }
        }
    }

    @Override
    public void checkAndScheduleStrayEntriesRemovalTask(boolean enabled) {

    }

    @Override
    public void checkAndSuspendHost(long hostId) {

    }

    /**
     * Stores envName as the instance's host type through the named update query; failures are
     * logged and not rethrown.
     */
    @Override
    public void checkandUpdateEnv(long instanceId, String envName) {
        try{
            String query =  SQLQueryAPI.getSQLString("update.instance.hosttype",new Object[]{envName,instanceId});
            SQLQueryAPI.executeUpdate(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }catch(Exception e){
            AMLog.debug("[ApmReferencedUtil] :: [checkandUpdateEnv] :: Exception While Updating the host type of an Instance. "+instanceId+e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void cleanCassandraThreadLocal() {

    }

    /**
     * Expects lowercase keys transactionid, collectiontime and traceInfo. It first tries the file
     * named <instance>_<transaction>_<time>.json; instance 42, transaction 7 and time 1000 give
     * 42_7_1000.json in that time's date folder. If that file does not exist, it falls back to the
     * trace-info-keyed file through the three-argument deleteStoredTraceInfo.
     */
    @Override
    public boolean deleteStoredTraceInfo(long instanceId, Map traceDetails) {
        long transactionId = StringUtils.getAsLong(traceDetails.get("transactionid"));
        long collectiontime = StringUtils.getAsLong(traceDetails.get("collectiontime"));
        StringBuilder strBld = new StringBuilder();
        strBld.append(instanceId).append("_").append(transactionId).append("_").append(collectiontime);
        String traceFileName = getTraceInfoLocation(collectiontime, strBld.toString(), instanceId);
        File traceInfoFile = new File(traceFileName);
        try{
            if(traceInfoFile.exists()) {
                APMInsightLogger.getClientLogger().log(Level.INFO, "Deleting trace info file = " + traceFileName);
                traceInfoFile.delete();
                return true;
            } else {
                return deleteStoredTraceInfo(collectiontime, StringUtils.getAsLong(traceDetails.get("traceInfo")), instanceId);
            }
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING,"Unable to delete trace info file = "+traceFileName);
        }
        return false;
    }

    @Override
    public JSONArray getAPMGroupInfo(boolean includeAll) {
        return null;
    }

    @Override
    public List<Long> getActiveCloudInstances(Long applicationId) {
        return null;
    }

    @Override
    public List<Long> getActiveHosts(long applicationId, List<Long> hostIds) throws Exception {
        return null;
    }

    @Override
    public List<Long> getActiveInstancesByHostId(long hostId) throws Exception {
        return null;
    }

    @Override
    public List<InstanceInfo> getAllActiveInstancesInfoByHostName(long applicationId, String hostName) {
        return null;
    }

    /**
     * Loads the requested applications with their instances, and also puts them in the user-scoped
     * cache. An empty id list skips both queries and caches an empty map.
     */
    @Override
    public Map<Long, ApplicationInfo> getAllApplicationInfo(List<Long> applicationIdsToFetch) {
        APMInsightLogger.getLogger().log(Level.FINE, "Fetching info for all applications");
        Map<String,String> appInfoMapToCache = new ConcurrentHashMap<String,String>(500,0.5f,16);
        Map<Long,ApplicationInfo> appInfoMap = new HashMap<Long,ApplicationInfo>();
        try{
            List<Object[]> rows = null;
            Map instanceRows = null;
            // Both queries receive the ids as one CSV; a failure here is logged rather than
            // thrown.
            if(!applicationIdsToFetch.isEmpty()) {
                String sqlToFetch = SQLQueryAPI.getSQLString("get.allapplications.infos", new Object[]{StringUtils.getAsCSV(applicationIdsToFetch,false)});
                String sqlToFetchInstance = SQLQueryAPI.getSQLString("get.instance.byappid", new Object[]{StringUtils.getAsCSV(applicationIdsToFetch,false)});
                try {
                    APMInsightLogger.getLogger().log(Level.FINER, "Query to fetch infoMap for all applications is \n {0}", new String[] {sqlToFetch});
                    rows = SQLQueryAPI.getAsListOfArray(sqlToFetch, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    APMInsightLogger.getLogger().log(Level.FINER, "Query to fetch infoMap for all applications is \n {0}", new String[] {sqlToFetchInstance});
                    instanceRows = SQLQueryAPI.getAsMapForColumnKey(sqlToFetchInstance,1,false,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                }catch(Exception ex){
                    APMInsightLogger.getLogger().log(Level.SEVERE,"Exception while fetching all information details for all applications", ex);
                }
            }
            if(rows!=null && rows.size()>0){
                // Each row is one instance. Rows with the same application id reuse the
                // ApplicationInfo already placed in appInfoMap. Columns: 0 application id, 1 name,
                // 2 instance id, 5 port, 7 a float, and 8 to 10 nullable strings that become empty
                // text when null.
                for(Object[] row:rows){
                    long id = StringUtils.getAsLong(row[0].toString());
                    ApplicationInfo appInfo = appInfoMap.get(id);
                    if(appInfo==null){
                        String applicationName = row[1].toString();
                        appInfo = new ApplicationInfo(id,applicationName);
                    }
                    long instanceId = ((Number) row[2]).longValue();
                    int port = ((Number) row[5]).intValue();
                    InstanceInfo iInfo = new InstanceInfo(instanceId, row[3].toString(), row[4].toString(), port, row[6].toString(), ((Number)row[7]).floatValue(),-1,false,-1,row[8]!=null?row[8].toString():"",row[9] != null ? row[9].toString() : "", row[10]!=null?row[10].toString():"");
                    iInfo.setApplicationId(appInfo.getApplicationId());
                    iInfo.setApplicationName(appInfo.getApplicationName());
                    // instanceRows maps each instance id to its environment type from the second
                    // query. The instance is marked as a cloud instance only when that type is one
                    // of Constants.APMINSIGHT_ENVIRONMENTS.
                    String envType = instanceRows.size()>0?instanceRows.get(instanceId).toString():null;
                    if(envType!=null && Arrays.stream(Constants.APMINSIGHT_ENVIRONMENTS).anyMatch(envType::equals)){
                        iInfo.setCloudType(envType);
                        iInfo.setCloudIns(true);
                    }
                    // An application enters the result and the cache only once addInstance returns
                    // true. Its cached JSON is put again after every accepted instance, so the
                    // last put holds the full instance list.
                    if(appInfo.addInstance(iInfo)) {
                        appInfoMap.put(id, appInfo);
                        appInfoMapToCache.put(String.valueOf(id),appInfo.getDataAsJSONStringForCache());
                    }
                }
            }

            // The cached map holds each application id as text and its JSON string.
            String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
            APMInsightCacheAPI.addToCache(appInfoCacheKey,appInfoMapToCache);
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"Exception while fetching all information details for all applications : ",ex);
        }
        return appInfoMap;
    }

    @Override
    public List<Long> getAllDockerInstances() {
        return new ArrayList<>();
    }

    @Override
    public List<Long> getAllInstancesByHostId(long hostId) throws Exception {
        return null;
    }

    @Override
    public Set<String> getAllUniqueHosts(long applicationId) throws Exception {
        return null;
    }

    /**
     * Cache first: a non-empty cached map is parsed and returned without touching the database.
     * Otherwise the settings JSON is read. When there is none, null is returned and nothing is
     * cached, so the next call queries again. Parse or query failures are logged and also yield
     * null.
     */
    @Override
    public ApplicationConfig getAppConfig(long applicationId) {
        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG",applicationId);
        Map appConfigMap = APMInsightCacheAPI.getMap(cacheKey);
        ApplicationConfig appConfig = null;
        try{
            if(appConfigMap!= null && appConfigMap.size() > 0){
                return ApplicationConfig.parseCacheMap(appConfigMap);
            }

            appConfigMap = new JSONObject();
            String query =  SQLQueryAPI.getSQLString("get.autoscale.settings", new Object[]{applicationId});
            String settings = (String)SQLQueryAPI.getFirstValue(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if(settings!=null){
                JSONParser parser = new JSONParser();
                appConfigMap = (JSONObject)parser.parse(settings);
                appConfig = new ApplicationConfig(appConfigMap);
                APMInsightCacheAPI.addToCache(cacheKey,appConfig.getAsMapForCache());
            }
        }catch (Exception e){
            AMLog.debug("[ApmReferencedUtil] :: [getAppConfig] :: Exception occured while fetching auto scale settings for the Application "+applicationId+e.getMessage());
        }
        return appConfig;
    }

    @Override
    public String getAssociatedTagNames(long resourceId) {
        return null;
    }

    /**
     * Null input comes back as null. If decryption throws, the input is returned unchanged and the
     * failure is only logged.
     */
    @Override
    public String getDecryptedValue(Long instanceId, String encryptedText) {
        try {
            if (encryptedText == null)
                return encryptedText;
            return AMEncryption.decryptWithNewCypherInstance(encryptedText);
        } catch (Exception e) {
            e.printStackTrace();
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APM Insight] Error while decrypting data for instance " + instanceId, e);
        }
        return encryptedText;
    }

    /**
     * Null and empty text are returned as is; if encryption throws, the plain text is returned and
     * the failure is logged.
     */
    @Override
    public String getEncryptedValue(Long instanceId, String plainText) {
        try {
            if (plainText == null || "".equals(plainText))
                return plainText;
            return AMEncryption.encryptWithNewCypherInstance(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APM Insight] Error while encrypting data for instance " + instanceId, e);
        }
        return plainText;
    }

    @Override
    public Long getHostIdByName(String hostName) throws Exception {
        return null;
    }

    @Override
    public Properties getHostLicenseDetails() {
        return null;
    }

    @Override
    public Object getIisDetails(RequestInfo requestInfo) {
        return null;
    }

    @Override
    public JSONObject getMappedRUMApplication(Long resourceId) {
        return null;
    }

    @Override
    public String getMonitorGroupNamesForAppId(long applicationId) {
        return null;
    }

    /**
     * Returns the managed object's display name, or empty text when no row matches or the query
     * fails. The statement and result set are closed in finally on every path.
     */
    @Override
    public String getResourceName(long resourceId) throws Exception {
        String query = "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        String displayName = "";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                displayName = rs.getString("DISPLAYNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return displayName;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return displayName;
    }

    @Override
    public String getServerNameForDocker(String containerName) {
        return null;
    }

    /**
     * Expects uppercase keys COLLECTIONTIME, TRANSACTIONID and TRACEINFO. It looks for the
     * <instance>_<transaction>_<time>.json file first. If neither trace home has that file, a
     * nonzero TRACEINFO selects the trace-info-keyed path. A zero TRACEINFO has no fallback: its
     * exception is logged, and the still-null name becomes the IOException below.
     */
    @Override
    public String getStoredTraceInfo(long instanceId, Map traceDetails)
            throws IOException {
        long snapshotTime = StringUtils.getAsLong(traceDetails.get("COLLECTIONTIME"));
        long transactionId = StringUtils.getAsLong(traceDetails.get("TRANSACTIONID"));
        String traceFileName = "";
        try {
            traceFileName = getTraceFileLocation(instanceId, snapshotTime, transactionId);
            if(traceFileName == null) {
                long traceInfoId = StringUtils.getAsLong(traceDetails.get("TRACEINFO"));
                if(traceInfoId == 0) {
                    String dateDir = APMInsightConstants.TRACE_DIR_FMT.format(new Date(snapshotTime));
                    String filePath = dateDir + File.separator + instanceId + '_' + transactionId + '_' + snapshotTime + ".json";
                    throw new Exception("Trace file not present at : " + filePath + ", trace info :" + traceInfoId);
                } else {
                    traceFileName = getTraceInfoLocation(snapshotTime, traceInfoId, instanceId);
                }
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception occured while fetching trace file", e);
        }
        if(traceFileName == null) {
            throw new IOException("Trace file not present for instance " + instanceId + ", transaction " + transactionId);
        }
        APMInsightLogger.getClientLogger().log(Level.FINE, "trace info file = "+traceFileName);
        return FileUtil.getInstance().readCharacterFile(traceFileName);
    }

    /**
     * Builds <instance>/<date>/<instance>_<transaction>_<time>.json. It returns that path under
     * the configured prefix if the file is there, otherwise under the default prefix if the file
     * is there, and otherwise null. Unlike getTraceInfoLocation, a file missing from both homes
     * yields null rather than a path.
     */
    private String getTraceFileLocation(long instanceId, long snapshotTime, long transactionId) {
        String traceFilePath = "";
        String dateDir = APMInsightConstants.TRACE_DIR_FMT.format(new Date(snapshotTime));
        String filePath = dateDir + File.separator + instanceId + '_' + transactionId + '_' + snapshotTime + ".json";
        // Doubles every backslash in the date-and-name part, so a\b becomes a\\b; forward slashes
        // are left alone.
        filePath = filePath.replaceAll("\\\\", "\\\\\\\\");
        String traceFilePathPrefix = APMInsightConstants.INS_TRACE_HOME_PREFIX;
        traceFilePath = instanceId+""+File.separatorChar+ filePath;
        File traceFile = new File(traceFilePathPrefix+traceFilePath);
        try{
            if(!traceFile.exists()){
                traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
                File defTraceFile = new File(traceFilePathPrefix+traceFilePath);
                APMInsightLogger.getLogger().log(Level.WARNING, "Trace file is not present in the user specified location : "+APMInsightConstants.INS_TRACE_HOME_PREFIX+traceFilePath+
                        ", searching in default trace directory : "+traceFilePathPrefix+traceFilePath);
                if(!defTraceFile.exists()){
                    return null;
                }
            }
        }catch(Exception e){
            traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
        }
        return traceFilePathPrefix+traceFilePath;
    }

    @Override
    public String getUserEmailId() {
        return null;
    }

    /**
     * Reads each limit from global config and uses a built-in default when the value is null or
     * empty. The defaults are 350 web transactions, 300 background transactions, 500 database
     * operations, 200 components, 150 exceptions and 50 app parameters, with retention taken from
     * InsightUtilApi. One non-numeric value makes parseInt throw, which replaces every limit with
     * DataConstants.RES_DEFAULT_LIMIT, not just that one.
     */
    @Override
    public ResourceLimit getUserResourceLimit() {
        ResourceLimit userResourceLimit = null;
        try {
            String webTxnLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.webtransactions.limit");
            String bgTxnLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.bgtransactions.limit");
            String dbOpnsLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.dboperations.limit");
            String compLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.components.limit");
            String excLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.exceptions.limit");
            String appParamLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.appparameters.limit");
            String dataRetentionPeriodStr = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
            int webTxnLimit = (webTxnLimitStr == null || "".equals(webTxnLimitStr) )? 350 : Integer.parseInt(webTxnLimitStr);
            int bgTxnLimit = (bgTxnLimitStr == null || "".equals(bgTxnLimitStr) )? 300 : Integer.parseInt(bgTxnLimitStr);
            int dbOpnsLimit = (dbOpnsLimitStr == null || "".equals(dbOpnsLimitStr) )? 500 : Integer.parseInt(dbOpnsLimitStr);
            int compLimit = (compLimitStr == null || "".equals(compLimitStr) )? 200 : Integer.parseInt(compLimitStr);
            int excLimit = (excLimitStr == null || "".equals(excLimitStr) )? 150 : Integer.parseInt(excLimitStr);
            int appParamLimit = (appParamLimitStr == null || "".equals(appParamLimitStr) )? 50 : Integer.parseInt(appParamLimitStr);
            int dataRetentionPeriod = (dataRetentionPeriodStr == null || "".equals(dataRetentionPeriodStr) )? InsightUtilApi.getRawDataRetentionPeriod() : Integer.parseInt(dataRetentionPeriodStr);
            userResourceLimit = new ResourceLimit(webTxnLimit, bgTxnLimit, dbOpnsLimit, compLimit, excLimit, appParamLimit, dataRetentionPeriod, 100);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ApmReferencedUtil :: getUserResourceLimit() :: Exception in fetching apm insight resource limits :: " + e.getMessage());
        }

        if (userResourceLimit != null) {
            return userResourceLimit;
        }

        return DataConstants.RES_DEFAULT_LIMIT;
    }

    /**
     * Returns "true" only when the key equals the configured insight key, and empty text
     * otherwise.
     */
    @Override
    public String getZaaId(String key) {
        return Constants.getInsightKey().equals(key) ? "true": "";
    }

    /**
     * A key that StringUtils.isEmptyString treats as empty leaves the thread's current values in
     * place rather than clearing them.
     */
    @Override
    public void initializeThreadLocals(String apiKey) {
        if (!StringUtils.isEmptyString(apiKey)) {
            ThreadLocalsPropagator.cleanAndSetUserApikey(apiKey);
        }
    }

    /**
     * Checks the in-memory id list first. On a miss it asks the database for the resource's type;
     * when that type equals resType's name, the id is added so later calls skip the query. A
     * mismatch is not remembered and is queried again next time. Lookup failures return false.
     */
    @Override
    public boolean isApminsightMonitor(long resourceId, ResourceType resType) throws Exception {
        try {
            if (insightResIds.contains(resourceId)) {
                return true;
            } else {
                String type = DBUtil.getResourceType(String.valueOf(resourceId));
                if (!resType.getName().equals(type)) {
                    return false;
                }
                insightResIds.add(resourceId);
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * unusedKey is ignored. The answer is the autoscale flag of the cached or stored application
     * config, and false when there is none or the lookup fails.
     */
    @Override
    public boolean isAutoScaleSupported(long applicationId, String unusedKey) {
        try{
            ApplicationConfig appConfig = getAppConfig(applicationId);
            return appConfig!=null?appConfig.isAutoScaleEnabled():false;
        }catch(Exception e){
            AMLog.debug("[ApmReferencedUtil] :: [isAutoScaleSupported] :: Exception while checking Autoscaling enabled for the Application "+applicationId+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An application counts as cloud when at least one of its instances has a host type among the
     * supported environments, which reach the query as one CSV. Query failures leave the result
     * false.
     */
    @Override
    public boolean isCloudApp(long applicationId) {
        boolean isAutoscaleSupported = false;
        List insIds = null;
        try {
            String env_types = StringUtils.getAsCSV(Constants.APMINSIGHT_ENVIRONMENTS,true);
            String query = SQLQueryAPI.getSQLString("get.autoscalable.instances.byappid", new Object[]{env_types, applicationId});
            insIds = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (insIds.size() > 0) {
                isAutoscaleSupported = true;
            }
        } catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] :: [isCloudApp] :: Exception while finding Autoscale supported instances for the Application " + applicationId + e.getMessage());
            e.printStackTrace();
        }
        return isAutoscaleSupported;
    }

    @Override
    public boolean isMigrationInProgress() {
        return false;
    }

    @Override
    public Boolean isMonitorActive(Long monitorId) {
        return null;
    }

    /**
     * Returns false only when a display name is found; a null name or a lookup failure both count
     * as deleted.
     */
    @Override
    public Boolean isMonitorDeleted(Long resourceId) {
        try {
            String val = DBUtil.getResourceNameFromId(String.valueOf(resourceId));
            if (val != null)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isTraceUnderMaintenance() {
        return false;
    }

    @Override
    public void mapIISMonitor(RequestInfo requestInfo) {

    }

    /**
     * Looks up both names first; if either lookup fails, nothing else runs. MANAGE clears the
     * instance's auto-suspended row and removes it from the user's suspended-instances map, then
     * audits it. The application leaves the suspended-applications map only if it is no longer
     * unmanaged. UNMANAGE stamps the current time, adds the instance, and adds the application
     * once it reports as unmanaged. Each branch has its own try, so a failure in one is only
     * logged.
     */
    @Override
    public void markEvent(long instanceId, long applicationId, APMInsightUtil.APMEvent event) {
        try {
            String instanceName = APMInsightDBUtil.getInstanceInfoForInsId(instanceId).getInstanceName();
            String applicationName = APMInsightDBUtil.getApplicationInfo(applicationId).getApplicationName();

            try {
                if (event.equals(APMInsightUtil.APMEvent.MANAGE)) {
                    String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", new Object[]{0, -1, instanceId});
                    SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), instanceId);
                    (new AuditUtil()).addChangestoAudit(270, instanceId, "apminsight.autoscale.instance.audit.managed", new String[]{instanceName}, System.currentTimeMillis());
                    if (!InsightUtilApi.isUnManaged(applicationId)) {
                        APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), applicationId);
                        (new AuditUtil()).addChangestoAudit(270, instanceId, "apminsight.autoscale.application.audit.managed", new String[]{applicationName}, System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                AMLog.debug("[ApmReferencedUtil] :: [markEvent] :: Exception occurred while updating auto-manage details of the instance " + instanceId + e.getMessage());
                e.printStackTrace();
            }


            try {
                if (event.equals(APMInsightUtil.APMEvent.UNMANAGE)) {
                    String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", new Object[]{1, System.currentTimeMillis(), instanceId});
                    SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    APMInsightCacheAPI.addToMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), String.valueOf(instanceId), "true");
                    (new AuditUtil()).addChangestoAudit(270, instanceId, "apminsight.autoscale.instance.audit.unmanaged", new String[]{instanceName}, System.currentTimeMillis());
                    if (InsightUtilApi.isUnManaged(applicationId)) {
                        APMInsightCacheAPI.addToMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), String.valueOf(applicationId), "true");
                        (new AuditUtil()).addChangestoAudit(270, instanceId, "apminsight.autoscale.application.audit.unmanaged", new String[]{applicationName}, System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                AMLog.debug("[ApmReferencedUtil] :: [markEvent] :: Exception occurred while updating auto-unmanage details of the instance " + instanceId + e.getMessage());
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[ApmReferencedUtil] :: [markEvent] :: Exception occurred while fetching name of the Instance/Application " + instanceId + e.getMessage());
        }

    }

    /**
     * blockId is ignored; the whole file is read, and a read failure returns null.
     */
    @Override
    public String readStoredDateFromFile(String filePath, String blockId) {
        try {
            return FileUtil.getInstance().readCharacterFile(filePath);
        }catch (IOException e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"Exception occured while reading file filePath::"+filePath,e);
            return null;
        }
    }

    @Override
    public void removeConfigFile(String filePath) {

    }

    @Override
    public void setCassandraThreadLocal(Long id) {

    }

    /**
     * Reads the current config and whether any instance runs in a cloud environment. A request to
     * turn autoScale on is dropped for non-cloud applications, so an update keeps the stored flag.
     * An existing config is merged with the new values and updated; otherwise a row is inserted,
     * with the settings JSON in a different parameter slot for each query. The cache is refreshed
     * only after the database write succeeds.
     */
    @Override
    public ApplicationConfig updateAppConfig(long applicationId, JSONObject newAppConfig) {
        ApplicationConfig appConfig = getAppConfig(applicationId);
        boolean autoscaleSupportedApp = isCloudApp(applicationId);
        try{
            if( ! autoscaleSupportedApp && newAppConfig.containsKey("autoScale") && (Boolean) newAppConfig.get("autoScale")){
                newAppConfig.remove("autoScale");
            }
            boolean update = appConfig!=null;
            if(update){
                Map newAppConfigMap = appConfig.getUpdatedConfigMap(newAppConfig);
                appConfig = new ApplicationConfig(newAppConfigMap);
                Object[] params = new Object[]{new JSONObject().toJSONString(), appConfig.getAsJSON().toJSONString(), "", applicationId, ""};
                String query =  SQLQueryAPI.getSQLString("update.application.details", params);
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }else{
                appConfig = new ApplicationConfig(newAppConfig);
                Object[] params = new Object[]{applicationId, new JSONObject().toJSONString(), appConfig.getAsJSON().toJSONString(), "", ""};
                String query =  SQLQueryAPI.getSQLString("add.application.details",params);
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
            String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", applicationId);
            APMInsightCacheAPI.addToCache(cacheKey, appConfig.getAsMapForCache());
        }catch(Exception e){
            AMLog.debug("[ApmReferencedUtil] :: [updateAppConfig] :: Exception occured while enabling auto scale for the Application "+applicationId+e.getMessage());
        }
        return appConfig;
    }

    @Override
    public void updateHostLicense(long hostId, Long licenseId, boolean flag) {

    }

    /**
     * Recomputes an instance's display name from host and port. A DOTNET instance uses its VM host
     * when the vmhost option is "true" and a VM host is set. A stored display name that does not
     * contain host:port counts as user-edited and is kept. For example, with host h1 and port
     * 8080, a stored name "Orders" stays "Orders", while a stored name "h1:8080" becomes "h1:8080"
     * again.
     */
    @Override
    public void updateInstanceNames(long instanceId,String instanceName, String host, String port) {
        try{
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(APMInsightDBUtil.getAppIdForInsId(instanceId));
            InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
            boolean userEdited=false;
            String hostNameToUpdate = host;
            String vmhostEnabled = DBUtil.getGlobalConfigValue("am.apminsight.vmhost.enabled");
            if(iInfo.getiType().equals(InstanceType.DOTNET) && "true".equals(vmhostEnabled) && iInfo.getVMHost()!=null)
            {
                hostNameToUpdate = iInfo.getVMHost();
            }
            String actual_resourcename = host + ":" + port;
            String sql = SQLQueryAPI.getSQLString("get.mo.byname",new Object[]{actual_resourcename,ResourceType.INSTANCE.getName(),instanceId});
            Map instanceData=new HashMap();
            SQLQueryAPI.fillFirstResultInMap(sql, instanceData, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if(!instanceData.isEmpty() && !instanceData.get("DISPLAYNAME").toString().contains(actual_resourcename)) {
                hostNameToUpdate = (String) instanceData.get("DISPLAYNAME");
                userEdited = true;
            }

            // Removes every character other than letters, digits, space and . - : @ _ | \ / ( ) +,
            // so my#host becomes myhost.
            hostNameToUpdate = hostNameToUpdate.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]","");
            String displayName = userEdited ? hostNameToUpdate : hostNameToUpdate + ":" + port;

            String queryName = "update.instance.hostdetails";
            Map<String, Object> configParams = new HashMap<>();
            configParams.put("instancename",displayName);
            configParams.put("host", host);
            configParams.put("port", port);
            configParams.put("resourceid", instanceId);
            SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // The application-info cache is dropped so the next read rebuilds it with the new
            // name.
            String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
            APMInsightCacheAPI.removeFromCache(cacheKey);
            // The managed object itself is renamed only when three things hold: autoscale is
            // enabled, resource-id reuse is switched on, and the host changed. Its display form
            // appends the application name, e.g. "h2:8080 (App Name: Shop)".
            if(iInfo!=null && isAutoScaleSupported(iInfo.getApplicationId(),"") && "true".equals(DBUtil.getGlobalConfigValue("am.apminsight.key.reuse.resourceid")) && !iInfo.getHost().equals(host)){
                String instanceDisplayName = displayName + " (" +"App Name: "+appInfo.getApplicationName()+ ")";
                SQLQueryAPI.executeUpdate("update.mo.name",new Object[]{displayName,instanceDisplayName,instanceId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
        }catch(Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception While updating host names in url mapper table",e);
        }
    }

    /**
     * Writes the agent-specific part of the config to a JSON file and the rest to the database.
     * The file is <appId>.json when applyToAPP is false and <appId>_<instanceId>.json when it is
     * true; app 7 with instance 42 gives 7_42.json. A successful write stores its path and blockID
     * with the row and marks the config as not in cache. A failed write stores an empty JSON
     * object and marks it as in cache.
     */
    @Override
    public void writeConfigData(ApplicationInfo appInfo, Long instanceId, String queryName, AgentConfigInfo config, boolean applyToAPP) throws Exception {
        JSONObject configInfo = new JSONObject();
        long appId = appInfo.getApplicationId();
        JSONObject specific = new JSONObject();
        specific.put("agent_specific_info",config.getAgentSpecificConfig());
        String content = specific.toJSONString();
        String basePath = APMINSIGHT_AGENT_CONFIG_DIR + File.separator + appId;
        String filePath = !applyToAPP ? basePath + ".json" : basePath + "_" + instanceId + ".json";
        Hashtable fileInfo = writeDataIntoFile(filePath, content,true);
        if(fileInfo != null && fileInfo.containsKey("filePath") && fileInfo.containsKey("blockID")){
            configInfo.putAll(fileInfo);
            config.setInCache(false);
        }else{
            config.setInCache(true);
        }
        Map configParams = config.getConfigAsMap();
        configParams.put("agent_specific_info",configInfo.toJSONString());
        // With applyToAPP, the update targets all of the application's instance ids as one CSV;
        // otherwise it targets only the given instance.
        configParams.put("resourceid", applyToAPP ? StringUtils.getAsCSV(appInfo.getInstanceIds(),false) : instanceId);

        SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * With applyToAPP or exactly one id, there is a single write using the first id, or null when
     * the array is empty. Several ids without applyToAPP mean one write per instance, each with
     * its own file and row.
     */
    @Override
    public void writeConfigDataToMultiple(ApplicationInfo appInfo, Long[] instanceIds, String queryName,AgentConfigInfo config, boolean applyToAPP) throws Exception {
        if(applyToAPP || instanceIds.length == 1) {
            writeConfigData(appInfo, instanceIds.length >= 1 ? instanceIds[0] : null, queryName, config, applyToAPP);
        }else{
            for(long instanceId:instanceIds){
                writeConfigData(appInfo, instanceId, queryName,config, applyToAPP);
            }
        }
    }

    /**
     * Writes a batch of traces grouped by date and records their metadata in one SQL statement.
     * Each inner key is a path relative to the instance directory and its value is the trace JSON.
     * A failing file is printed and skipped without stopping the others. The metadata insert runs
     * once at the end, on the raw-data database.
     */
    @Override
    public void writeTracesDataIntoFiles(long instanceId, Map<String, Map<String, String>> dateWiseTracesDataToStore, Map<String,Map<String,String>> metaMap) {
        try {
            String addSTQueryKey = APMDataTableType.TRACE_INFO.getInsertQueryName();
            StringBuilder adSTQueryBuilder = new StringBuilder();
            if (dateWiseTracesDataToStore != null && dateWiseTracesDataToStore.size() > 0) {
                for (Map.Entry<String, Map<String, String>> eachDateTraces : dateWiseTracesDataToStore.entrySet()) {
                    if (eachDateTraces.getValue() != null && eachDateTraces.getValue().size() > 0) {
                        // The instance directory is resolved once per date group. If the
                        // configured one can't be created, that group's files go under the default
                        // trace home.
                        String instanceDirName = INS_TRACE_HOME_PREFIX + instanceId;
                        try {
                            FileUtil.getInstance().createDirectory(instanceDirName);
                        } catch (Exception e) {
                            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to use user specifed directory, Using default trace directory" + e);
                            instanceDirName = DEFAULT_INS_TRACE_HOME_PREFIX + instanceId;
                        }
                        Map<String, String> traceFiles = eachDateTraces.getValue();
                        for (Map.Entry<String, String> file : traceFiles.entrySet()) {
                            try {
                                String dateDir = null;
                                String filePath = file.getKey();
                                // isInsideDirectory compares canonical paths. Keys that climb out
                                // of the instance directory, such as ../other/1.json, are skipped
                                // along with null keys.
                                if (filePath == null || !isInsideDirectory(new File(instanceDirName), new File(instanceDirName + File.separatorChar + filePath))) {
                                    APMInsightLogger.getLogger().log(Level.WARNING, "Skipping trace file outside the instance directory : " + filePath);
                                    continue;
                                }
                                String modifiedFilePath = filePath.replaceAll("\\\\", "/");
                                String[] filePathArr = modifiedFilePath.split("/");
                                if (filePathArr != null && filePathArr.length > 1 && filePathArr[0] != null && !StringUtils.isEmptyString(filePathArr[0])) {
                                    dateDir = filePathArr[0];
                                }
                                String traceJSONString = file.getValue();
                                // Only traces with metadata add rows. The first uses the full
                                // insert query and later ones append the .valuesonly form after a
                                // comma, building one multi-row insert. The row is added before
                                // the file is written, so a failed write still leaves its row in
                                // the batch.
                                if(metaMap.containsKey(filePath)) {
                                    Map traceMetaData = metaMap.get(filePath);
                                    if (adSTQueryBuilder.length() == 0) {
                                        adSTQueryBuilder.append(SQLQueryAPI.getSQLString(addSTQueryKey, traceMetaData));
                                    } else {
                                        adSTQueryBuilder.append(',').append(SQLQueryAPI.getSQLString(addSTQueryKey + ".valuesonly", traceMetaData));
                                    }
                                }
                                // The date folder named by the key's first segment is created
                                // before writing.
                                String dateDirName = instanceDirName + File.separatorChar + dateDir;
                                FileUtil.getInstance().createDirectory(dateDirName);
                                FileUtil.getInstance().writeCharacterFile(instanceDirName + File.separatorChar + filePath, traceJSONString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // When no trace had metadata the builder is empty and no statement runs.
            if (!StringUtils.isEmptyString(adSTQueryBuilder.toString())){
                SQLQueryAPI.executeUpdate(adSTQueryBuilder.toString(), SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getCanonicalPath removes . and .. and resolves links, and the file's path must then start
     * with the base path plus a separator. The added separator stops a sibling: /t/42x/a.json does
     * not match base /t/42, whose prefix becomes /t/42/.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public JSONObject getAPMGroupData(long groupId){
        return null;
    }

    @Override
    public List<Properties> getCassandraData(Long resourceId, Integer startIndex, Integer rowCount, List < Long > ids, String fromTime, String toTime, String metric){
        return null;
    }

    @Override
    public List<Properties> getGroupsData(long groupId, int count, boolean includeChildren, String fromTime, String toTime, List < Long > ids) {
        return null;
    }

    /**
     * Only APM_ACCOUNT_LEVEL_AUTOSCALING_ENABLED, in any case, is answered, from the key-reuse
     * global option; every other key returns false. Boolean.valueOf gives true only for "true",
     * ignoring case.
     */
    @Override
    public boolean getUserProperty(String cacheKey) {
        boolean isReuseEnabled = false;
        try {
            if (cacheKey.equalsIgnoreCase("APM_ACCOUNT_LEVEL_AUTOSCALING_ENABLED")) {
                isReuseEnabled = Boolean.valueOf(DBUtil.getGlobalConfigValue("am.apminsight.key.reuse.resourceid"));
            }
        } catch (Exception e){
            AMLog.debug("[ApmReferencedUtil] :: [getUserProperty] :: Exception while fetching value for reuse resource Id option" + e.getMessage());
        }
        return isReuseEnabled;
    }

    /**
     * Returns a config, or null, for every requested id. Cached configs come first, and their ids
     * are dropped from a working copy. The remaining ids are loaded in one IN query, then parsed,
     * cached and dropped too. Ids still left, with no row or null settings, map to null. An empty
     * input returns an empty map at once.
     */
    @Override
    public Map<Long,ApplicationConfig> getAppConfigs(List<Long> resourceIds)  {
        Map<Long, ApplicationConfig> appConfigs = new HashMap<>();
        if(resourceIds.size() == 0) {
            return appConfigs;
        }
        List<Long> cloneResIds = new ArrayList<>(resourceIds);
        try {
                Iterator iter = cloneResIds.iterator();
                while (iter.hasNext()) {
                    long applicationId = (Long) iter.next();
                    String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", applicationId);
                    Map appConfigMap = APMInsightCacheAPI.getMap(cacheKey);
                    if (appConfigMap != null && appConfigMap.size() > 0) {
                        appConfigs.put(applicationId, ApplicationConfig.parseCacheMap(appConfigMap));
                        iter.remove();
                    }
                }

            // When every id came from the cache, no query runs.
            if(cloneResIds.size() == 0) {
                return appConfigs;
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // The list's toString gives "[1, 2, 3]"; stripping the brackets leaves "1, 2, 3"
                // for the IN clause.
                String resIdStr = cloneResIds.toString();
                resIdStr = resIdStr.substring(1, resIdStr.length()-1);
                ps = AMConnectionPool.getConnection().prepareStatement("select * from apm_applicationdetails where RESOURCEID in (" + resIdStr + ")");
                rs = ps.executeQuery();
                while (rs.next()) {
                    String settings = rs.getString("SETTINGS");
                    long resourceId = rs.getLong("RESOURCEID");
                    // Rows are kept only for ids in the caller's original list.
                    if (settings != null && resourceIds.contains(resourceId)) {
                        JSONObject appConfigMap = new JSONObject();
                        JSONParser parser = new JSONParser();
                        appConfigMap = (JSONObject) parser.parse(settings);
                        ApplicationConfig appConfig = new ApplicationConfig(appConfigMap);
                        appConfigs.put(resourceId, appConfig);
                        cloneResIds.remove(Long.valueOf(resourceId));
                        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", resourceId);
                        APMInsightCacheAPI.addToCache(cacheKey, appConfig.getAsMapForCache());
                    }
                }
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[getAppConfig] Exception occured while retrieving app configuration information :", e);
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }

            if(!cloneResIds.isEmpty()){
                ApplicationConfig appConfig = null;
                for(long resId: cloneResIds){
                    appConfigs.put(resId, appConfig);
                }
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[getAppConfig] Exception occured while retrieving app configuration information :", e);
        }

        return appConfigs;
    }

    public Map<Long,JSONObject> getMappedRUMApplications(List<Long> resourceIds){
        return null;
    }

    /**
     * A null filter asks for every resource of the given types. Arrays.asList returns a fixed-size
     * view of the array, so add and remove on the result throw.
     */
    @Override
    public List<Long> getResourceIdsAsListForTypes(String[] rTypes) throws Exception {
        Long[] resIds = DBUtil.getResourceIdForType(rTypes, null);
        return Arrays.asList(resIds);
    }

    /**
     * Every application maps to false; only the map's key set is read.
     */
    public Map<Long,Boolean> isCloudApps(Map<Long,ApplicationInfo> appInfoMapper){
        List<Long> applicationIds = new ArrayList<>(appInfoMapper.keySet());
        Map<Long,Boolean> appIdCloudMapper = new HashMap<>();
        for(long appId : applicationIds){
            appIdCloudMapper.put(appId, false);
        }
        return appIdCloudMapper;
    }

    public void checkAndCreateAPMAgentConfigProfileForExistingApplication(Long applicationId) {
    }

    public boolean checkAndEnableApplogs() {
        return false;
    }

    /**
     * Removes the on-disk config files for the comma-separated resource ids, then their entries
     * under the given cache key, then their database rows. Column 0 holds the config file details
     * as JSON; column 1, when not null, holds the instrumentation file details. Each of these has
     * a filePath entry. A failure stops the remaining steps and returns false, so rows whose files
     * were not all removed stay in the database.
     */
    public boolean deleteAgentConfiguration(String resourceIds , String redisKey){
        try{
            String selectQuery = SQLQueryAPI.getSQLString("get.agentspecificinfo.byresourceid",new Object[]{resourceIds});
            List<Object[]> fileDetailsList = SQLQueryAPI.getAsListOfArray(selectQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            for(Object[] eachObject : fileDetailsList) {
                JSONObject fileDetails = (JSONObject) new JSONParser().parse((String) eachObject[0]);
                removeFile( (String) fileDetails.get("filePath"));
                if(eachObject[1] != null) {
                    JSONObject instrumentationFileDetails = (JSONObject) new JSONParser().parse((String) eachObject[1]);
                    removeFile((String) instrumentationFileDetails.get("filePath"));
                }
            }
            for(String eachResourceId : resourceIds.split(","))
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(redisKey, StringUtils.getAsLong(eachResourceId)));
            String deleteQuery = SQLQueryAPI.getSQLString("delete.apm_agentconfiginfo.byresourceid",new Object[]{resourceIds});
            SQLQueryAPI.executeUpdate(deleteQuery,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            return true;
        } catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] : [deleteAgentConfiguration] Exception in deleting agent configuration.Error Message" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletion goes through deleteDirectory with the file's path. IO failures are logged and not
     * rethrown, so deleteAgentConfiguration goes on to the next file.
     */
    private void removeFile(String filePath){

        try{
            FileUtil.getInstance().deleteDirectory(filePath);
        }catch(IOException e){
            AMLog.debug("[ApmReferencedUtil] : [removeFile] Exception occured while deleting filePath::"+filePath+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public List<Long> getAllInstancesByHostName(String hostName) throws Exception {
        return null;
    }

    @Override
    public List<Long> getApplicationsAssociatedWithAPMAgentConfigProfile(Long apmAgentConfigProfileId) {
        return APMInsightAgentConfigProfileUtil.getAssociatedApplicationsList(apmAgentConfigProfileId);
    }

    @Override
    public Long getAssociatedAPMAgentConfigProfileId(Long monitorId) {
        return APMInsightAgentConfigProfileUtil.getAssociatedAPMAgentConfigProfileId(monitorId);
    }

    public List<List<Properties>> getCassandraData(Long resourceId, Integer startIndex, Integer rowCount, List < Long > collectionTimes, String fromTime, String toTime) {
        return null;
    }

    public long getHostIdByInstanceId(long instanceId) throws Exception{
        return 0;
    }

    @Override
    public JSONObject getMilestoneDetailsList(Long monitorId, Integer count, Long[] ids, Long endTime) {
        return null;
    }

    /**
     * Copies the agent's last communication time into the instance row and always returns -1,
     * whatever its name suggests; update failures are only logged.
     */
    public Integer getMonitorCurrentStatusFromRedis(Long resourceId) {
        try{
            long lastCommunicationtime = APMInsightDBUtil.getAgentLastCommunicatedTime(resourceId);
            String lastCommTimeQuery = SQLQueryAPI.getSQLString("update.instance.commtime", new Object[]{lastCommunicationtime, resourceId});
            SQLQueryAPI.executeUpdate(lastCommTimeQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }
        catch (Exception e) {
            AMLog.debug("Exception occurred while updating agent last communication time "+e.getMessage());
        }
        return -1;
    }

    public List<Long> getMonitorStatus(List<Long> ids) {
        List<Long> monitorStatuses = new ArrayList<>();
        // Unmanaged is tested first and wins. Since isUnderMaintenance always returns false here,
        // each id maps to either 5 or 0.
        for(long id : ids) {
            long monitorStatus = 0L;
            // 5 = unmanaged, 7 = under maintenance, 0 = otherwise
            monitorStatus = DataCollectionControllerUtil.isUnManaged(String.valueOf(id)) ? 5L : isUnderMaintenance(id) ? 7L : 0L;
            monitorStatuses.add(monitorStatus);
        }
        return monitorStatuses;
    }

    public Long getNextMilestoneTime(Long startTime, Long endTime){
        return null;
    }

    public boolean insertDataToAppLogs(String logType, JSONArray data) {
        return false;
    }

    public boolean isDockerApp(long applicationId) throws Exception {
        return false;
    }

    @Override
    public boolean isZohoCorpUser() {
        return false;
    }

    public void pushOneIndexExceptionEvent(String indexName, String eventType, Long startTime, Long resourceId) throws Exception {

    }

    public JSONArray queryDataFromAppLogs(String logType, Long[] ids, String fromTime, String toTime) {
        return null;
    }

    public void updateMonitorStatusInCass(Long resourceId, Long status, ResourceType resType, Long time) {

    }

    @Override
    public void updateTracesDataIntoFiles(long instanceId, Map<String,String> traces) throws Exception {

    }

    /**
     * Profile-level variant: the agent-specific part goes to agent-config/Profile-<id>.json, e.g.
     * Profile-3.json, and the row is keyed by the profile id. The in-cache flag follows the file
     * write's success or failure as in the instance variant.
     */
    @Override
    public void writeConfigData(Long agentConfigProfileId, String queryName, AgentConfigInfo config) throws Exception {
        JSONObject configInfo = new JSONObject();
        JSONObject agentSpecificConfig = new JSONObject();
        agentSpecificConfig.put("agent_specific_info",config.getAgentSpecificConfig());

        String filePath = APMINSIGHT_AGENT_CONFIG_DIR+File.separator +"Profile-"+agentConfigProfileId+".json";
        Hashtable fileInfo = writeDataIntoFile(filePath,agentSpecificConfig.toJSONString(),true);
        if(fileInfo != null && fileInfo.containsKey("filePath") && fileInfo.containsKey("blockID")){
            configInfo.putAll(fileInfo);
            config.setInCache(false);
        }else{
            config.setInCache(true);
        }

        Map<String, Object> configParams = config.getConfigAsMap();
        configParams.put("agent_specific_info",configInfo.toJSONString());
        configParams.put("resourceid", agentConfigProfileId);
        SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * Writes content to the path and returns its filePath with an empty blockID, or null when the
     * write fails. A path containing the text of the user id (the resource-id range) is first
     * placed under the apminsight directory. The overwrite argument is not read.
     */
    public Hashtable writeDataIntoFile(String filePath,String content,boolean overwrite){
        Hashtable<Object,Object> fileInfo = null;
        try {
            if(filePath.contains((getActualUserId().toString()))){
                filePath = APMINSIGHT_DIR + File.separator + filePath;
            }
            FileUtil.getInstance().writeCharacterFile(filePath,content);
            fileInfo = new Hashtable<>();
            fileInfo.put("filePath",filePath);
            fileInfo.put("blockID","");
        }catch (Exception e){
            AMLog.debug("[ApmReferencedUtil] : [writeDataIntoFile] Exception occured while writing data into file"+e.getMessage());
            e.printStackTrace();
        }
        return fileInfo;

    }
    @Override
    public long getAPMParentGroupId(long groupId,String groupName){
        return -1;
    }

    public long getMappedServerMonitor(long resourceId){
        return -1;
    }

    public long getServerSubGroupId(long groupId){
        return -1;
    }

    public String mapServerMonitor(RequestInfo requestInfo) {
        return null;
    }

    public JSONArray queryDataFromAppLogs(String logType, Long[] ids, String fromTime, String toTime, String query) {
        return null;
    }

    /**
     * Maps a metric name to a query key, a table attribute and a result column. It then sets the
     * partition table type from the resource type and attribute and returns the time-series map.
     * The apdex test matches any case because equalsIgnoreCase is used. ERRORPERCENT and
     * ERRORCOUNT take the exception rows instead. Any failure returns null.
     */
    public Map<String,Double> getDataMapFromCasResult(RequestInfo requestInfo, String metricName){
        try {
            String queryKey = "";
            String attribute = "";
            String resultKey = "";
            if(metricName.equalsIgnoreCase("apdex".toUpperCase())){
                queryKey = "get.apdex.graphdata.byresid";
                attribute = "apdex";
                resultKey = "APDEX";
            } else if(metricName.equalsIgnoreCase("RESPONSETIME")){
                queryKey = "get.responsetime.graphdata.byresid";
                attribute = "time";
                resultKey = "Resp. Time";
            } else if(metricName.equalsIgnoreCase("THROUGHPUT")){
                queryKey = "get.throughput.graphdata.byresid";
                attribute = "time";
                resultKey = "THROUGHPUT";
            } else if(metricName.equalsIgnoreCase("ERRORPERCENT") || metricName.equalsIgnoreCase("ERRORCOUNT")){
                List<Object[]> data = getExceptionRawData(requestInfo,"get.exc.graphdata.byexcid",false);
                return APMInsightServerUtil.loadDataSetToHashMapForTimeSeries(data, "EXCEPTION");
            }
            DataTableType dtType = APMInsightServerUtil.getDataTableType(requestInfo.getResourceType(), attribute);
            requestInfo.getPartitionContext().setDataTableType(dtType);

            String query = APMInsightServerUtil.getQuery(queryKey, requestInfo, true);
            return APMInsightServerUtil.getResultAsMap(query, resultKey);
        }catch(Exception ex){
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [getDataMapFromCasResult] Exception occured while fetching Graph Data for "+metricName,ex);
        }
        return null;
    }

    /**
     * Only the first metric name is inspected. For WARNINGCOUNT, one query against the apdex table
     * feeds two maps, pairing column 0 with column 1 and then with column 2. BYTESIN and any other
     * name return null.
     */
    public List<Map<String,Double>> getDataMapListFromCasResult(RequestInfo requestInfo, String[] metricNames){
        try {
            if(metricNames[0].equalsIgnoreCase("WARNINGCOUNT")){
                List<Map<String, Double>> mapsList = new ArrayList<>();
                String queryKey = "get.excinfo.graphdata";
                DataTableType dtType = APMInsightServerUtil.getDataTableType(requestInfo.getResourceType(), "apdex");
                requestInfo.getPartitionContext().setDataTableType(dtType);
                String query = APMInsightServerUtil.getQuery(queryKey, requestInfo, true);
                ArrayList<Object[]> dataSet = SQLQueryAPI.getAsListOfArray(query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                mapsList.add(APMInsightServerUtil.constrMap(dataSet, true, 0, 1));
                mapsList.add(APMInsightServerUtil.constrMap(dataSet, true, 0, 2));
                return mapsList;
            } else if(metricNames[0].equalsIgnoreCase("BYTESIN")){
                return null;
            }
        }catch(Exception ex){
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [getDataMapListFromCasResult] Exception occured while fetching Graph Data for "+metricNames.toString(),ex);
        }
        return null;
    }

    /**
     * Chooses where exception rows come from. A request URL containing "rate" uses the apdex table
     * for the request's scope. Otherwise, the applogs_data custom flag sends the request to the
     * log store, and without it the exc table for the resource type is used. The chosen table type
     * goes into the partition context before the query is built.
     */
    public static List<Object[]> getExceptionRawData(RequestInfo rInfo, String queryKey, boolean fillable) throws Exception {
        DataTableType dtType = null;
        if(rInfo.getRequestUrl().contains("rate")){
            dtType = APMInsightServerUtil.getDataTableType(rInfo.getScope(), "apdex");
        }else {
            if ((Boolean) rInfo.getCustom("applogs_data")) {
                return APMInsightServerUtil.getExceptionRawDataFromLogs(rInfo, rInfo.getResourceId());
            }
            dtType = APMInsightServerUtil.getDataTableType(rInfo.getResourceType(), "exc");
        }
        rInfo.getPartitionContext().setDataTableType(dtType);

        String sql = APMInsightServerUtil.getExceptionQuery(queryKey, rInfo);
        return SQLQueryAPI.getAsListOfFillableArray(sql,-1,fillable, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
    }

    public boolean isValidMonitor(long monitorId) throws Exception{
        return false;
    }

    public List<Long> getServerlessApplicationIds(){
        return new ArrayList<>();
    }

    public String getZaaId(){
        return null;
    }

    public JSONObject queryDataFromAppLogsWithMatchedCount(String logType, Long[] timeWindow, String orderBy, String limit, String query){
        return null;
    }

    public Long getIdFromMappedKey(String idKey){
        return -1L;
    }

    public String getMonitorType(Long urlid){
        return null;
    }

    public String getAPIKey(String zaaid){
        return null;
    }

    public Map<Long, ServerlessApplicationInfo> getAllServerlessApplicationInfo(List<Long> appIds)
    {
        return new ConcurrentHashMap<>();
    }

    public boolean isAppLogsEnabled(){
        return false;
    }

    public JSONObject writeKeyTxnConfigData(Long profileId, TransactionConfigInfo config)throws Exception{
        return new JSONObject();
    }

    public JSONObject getTransactionConfiguration(Long profileId){
        return new JSONObject();
    }

    /**
     * Delegates to getMonitorStatus, so child monitors also get 5 or 0.
     */
    public List<Long> getAPMChildMonitorStatus(List<Long> ids){
        return getMonitorStatus(ids);
    }

    /**
     * The instance type name becomes the property key by turning underscores into dots and
     * lowercasing, e.g. DOTNET_CORE gives dotnet.core. A missing key yields -1; a non-numeric
     * value throws NumberFormatException.
     */
    public float getCurrentAgentVersion(InstanceType iType){
        String propName = iType.name().replace("_",".").toLowerCase();
        return Float.valueOf(agentVersionProps.getProperty(propName,"-1"));
    }

    public Map<Long,Object[]> getMonitorNameWithStatus(List<Long> ids)
    {
        return new HashMap<>();
    }

    public String getNewAgentDownloadUrl(long instanceId,String agentType){
        try{
            Properties amservProp=com.adventnet.appmanager.util.EnterpriseUtil.getAMServerProperties();
            String serverHost=amservProp.getProperty("am.appmanager.hostname");
            String serverPort=amservProp.getProperty("am.ssl.port");
            if(serverHost==null || serverHost.equals("")||serverPort==null||serverPort.equals(""))
            {
                return null;
            }

            StringBuilder newAgentInfo = new StringBuilder().append(String.format("https://%s:%s/resources/",serverHost,serverPort));
            if(agentType.equalsIgnoreCase("Java")){
                newAgentInfo.append("apminsight-javaagent.zip");
            }else if(agentType.equals("x86") || agentType.equals("x64")){
                newAgentInfo.append("apminsight-dotnetagent.msi");
            }else if(agentType.equals("DOTNET_CORE")){
                newAgentInfo.append("apminsight-dotnetcoreagent.zip");
            }
            return newAgentInfo.toString();
        }catch (Exception ex){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[ApmReferencedUtil] : [getNewAgentDownloadUrl] Exception occured while getting new agent download url.",ex);
            return null;
        }

    }
    /**
     * Allowed only when three things all hold. First, upgrade.<type> is set and the agent's
     * version is at least that value. Second, the agent is older than the type's current version.
     * Third, the agent file exists. For example, upgrade.dotnet 3.0 with agent 4.0, current 5.0
     * and the file present gives true, while agent 2.5 gives false. Lookup failures return false.
     */
    public boolean isAgentUpdateAllowed(Long instanceId)
    {
        try {
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
            InstanceInfo iInfo = appInfo.getInstanceInfoById(instanceId);
            String propName = new StringBuffer("upgrade.").append(iInfo.getiType().name().replace("_",".").toLowerCase()).toString();
            float agentUpgradeSupportedVersion = Float.valueOf(agentVersionProps.getProperty(propName,"-1"));
            boolean agentFileCheck = APMInsightServerUtil.isAgentFileExists(iInfo.getiType().name());
            boolean agentCurrentVersionCheck = iInfo.getAgentVersion() < InstanceType.valueOf(iInfo.getiType().name()).getCurrentAgentVersion();
            boolean agentUpgradeSupportedCheck = agentUpgradeSupportedVersion != -1f && iInfo.getAgentVersion() >= agentUpgradeSupportedVersion;
            return agentUpgradeSupportedCheck && agentCurrentVersionCheck && agentFileCheck;

        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[ApmReferencedUtil] : [isAgentUpdateAllowed] Exception occured while fetching instance info.",e);
            return false;
        }
    }

    public Long getMonitorIdForComp(String group,String host){
        return -1L;
    }

    public Map<String, Object> getTopBand(Long monId, TimeWindow tw,String startDate,String endDate){
        return new HashMap<>();
    }

    public List<Long> getServerIdsForIns(Long applicationId){
        return new ArrayList<>();
    }

    public Map<String,Object> getServerIdsForComp(Long applicationId) {
        return new HashMap<>();
    }
    public Map<Long, Properties> getServerDetailsForServerIds(List<Long> serverIds,TimeWindow tw, String startTime, String endTime){
        return new HashMap<>();
    }

    public boolean isHttpComponent(String componentName){
        return false;
    }

    public Map<String,Map<String,Object>> getServerMetricsForMappedComponents(Long applicationId,List<Object[]> componentsList,int period){
        return new HashMap<>();
    }

    public JSONObject getServerDetailsForServerId(Long serverId){
        return null;
    }

    public String mapServerMonitor(long applicationId, long instanceId,String vmhost,boolean mapServerEnabled, String hostIp,String hostName){
        return null;
    }

    public List<Long> getAzureIdsForIns( Long applicationId,  String type) {
        return new ArrayList<>();
    }

    public Map<Long,Properties> getAzureDetailsForAzureIds( List<Long> serverIds,  String type) {
        return new HashMap<>();
    }
    /**
     * The hourly/daily-table flag is read only when its key exists; a missing key returns false.
     */
    public boolean isAPMInsightDataArchived() {
        if(DBUtil.hasGlobalConfigValue("apminsight.fetch.hourlydaily.table")) {
            boolean status = DBUtil.getGlobalConfigValueasBoolean("apminsight.fetch.hourlydaily.table");
            return status;
        } else {
            AMLog.debug("APMInsightReferencedutil :: isAPMInsightDataArchived :: Global Config Key is unavailable Retention time is available so skipping the data fetching from hourly and daily tables");
            return false;
        }
    }

    public boolean enableOtelLogs() throws Exception {
        return false;
    }
    public Map<String, String> getExistingSerivceWithMonitor(Long userID) {
        return new HashMap<>();
    }

    public Long getThresholdForOtel(Long monitorID) {
        return -1L;
    }

    /**
     * Same URL rules as getNewAgentDownloadUrl, with .sha256 after the package name; an unknown
     * type again gets only the resources prefix.
     */
    public String getAgentCheckSumUrl(String agentType) {
        try{
            Properties amservProp=com.adventnet.appmanager.util.EnterpriseUtil.getAMServerProperties();
            String serverHost=amservProp.getProperty("am.appmanager.hostname");
            String serverPort=amservProp.getProperty("am.ssl.port");
            if(serverHost==null || serverHost.equals("")||serverPort==null||serverPort.equals(""))
            {
                return null;
            }

            StringBuilder newAgentInfo = new StringBuilder().append(String.format("https://%s:%s/resources/",serverHost,serverPort));
            if(agentType.equalsIgnoreCase("Java")){
                newAgentInfo.append("apminsight-javaagent.zip.sha256");
            }else if(agentType.equals("x86") || agentType.equals("x64")){
                newAgentInfo.append("apminsight-dotnetagent.msi.sha256");
            }else if(agentType.equals("DOTNET_CORE")){
                newAgentInfo.append("apminsight-dotnetcoreagent.zip.sha256");
            }
            return newAgentInfo.toString();
        }catch (Exception ex){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[ApmReferencedUtil] : [getAgentCheckSumUrl] Exception occured while getting new agent checksum file url.",ex);
            return null;
        }
    }

    /**
     * Handles only multipart requests; all others return false. Each uploaded file is handled and
     * its failures logged on its own, so the method returns true even if every file failed. The
     * pTree field carries profiler data, and any other field is treated as a thread dump.
     */
    public boolean storeThreadDumpFile(HttpServletRequest request, Long applicationId, Long instanceId, String actionIdStr) {
        if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
            ArrayList<UploadedFileItem> files = AMSecurityUtil.getUploadedFilesList(request);
            APMInsightLogger.getLogger().log(Level.SEVERE, "FileList length"+files.size());
            for (UploadedFileItem dumpFile : files) {
                try {
                    String fieldName = dumpFile.getFieldName();
                    if (fieldName.equals("pTree")) {
                        processProfiledTrace(dumpFile, instanceId);
                    } else {
                        String fileName = dumpFile.getFileName();
                        APMInsightLogger.getLogger().log(Level.SEVERE,"[ApmReferencedUtil] [storeThreadDumpFile] Threadump collected file name is "+fileName);
                        // A name like thread_dump_12345.txt yields 12345: the prefix is cut and
                        // the last four characters, such as .txt, are dropped. Names without the
                        // prefix use the current time.
                        Long collectionTime = fileName.startsWith("thread_dump_")?StringUtils.getAsLong(fileName.substring("thread_dump_".length(),fileName.length()-4)):System.currentTimeMillis();
                        File threadDumpFile = dumpFile.getUploadedFile();
                        storeDumpFile(collectionTime, applicationId, instanceId, threadDumpFile,fileName);
                    }
                } catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [storeThreadDumpFile] Exception while writing thread dump file",e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the dump at <thread-dump root><date>/<instance>/<collectionTime>/<fileName> and
     * parses the uploaded file. It then records a TRACE_INFO row, pointing at the stored path, in
     * the application's current raw-data partition. The row's trace-info id is a hash of instance
     * id and collection time.
     */
    private void storeDumpFile(Long collectionTime, Long applicationId, Long instanceId, File threadDumpFile,String fileName) {
        try {
            long traceInfo = HashCodeUtil.generateHashCode(instanceId, collectionTime);
            Date date = new Date(collectionTime);
            String dateFolder = TRACE_DIR_FMT.format(date);
            String filePath = new StringBuilder(THREAD_DUMP_LOCATION).append(dateFolder).append(FS).append(instanceId).append(FS).append(collectionTime).toString();
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] [storeDumpFile] Thread dump location ",filePath);
            String filepath = new StringBuilder(filePath).append(FS).append(fileName).toString();
            File newThreadDumpFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, new StringBuilder(filepath).toString());
            // A failure creating the directory or file becomes a RuntimeException that the outer
            // catch logs, so no copy, parse or row follows.
            try{
                File f = new File(filePath);
                if(!f.exists())
                    f.mkdirs();
                newThreadDumpFile.createNewFile();
            }catch(Exception ex){
                throw new RuntimeException("[ApmReferencedUtil] : [storeDumpFile]"+"Exception while creating directory " + filePath + " Check read write permisions for the directory.", ex);
            }
            FileUtil.fileCopy(threadDumpFile, newThreadDumpFile);
            // The processor runs synchronously on the uploaded file, not the copy, and its meta
            // parameters feed the insert below.
            ThreadDumpFileProcessor tdfProcessor = new ThreadDumpFileProcessor(applicationId, instanceId, threadDumpFile);
            tdfProcessor.run();
            String updateQuery ="";
            try {
                // A failed insert is logged with the query text built so far; the copied file
                // stays on disk.
                String tableName = DefaultPartitionHandler.getCurrentPartitionTable(APMDataTableType.TRACE_INFO, DataType.META, applicationId);
                String addQueryKey = com.calvodex.apminsight.server.dao.DataTableType.TRACE_INFO.getInsertQueryName();
                updateQuery =  SQLQueryAPI.getSQLString(addQueryKey, new Object[]{tableName, -1, instanceId, collectionTime, 0, tdfProcessor.getMetaParameters(), traceInfo, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, filepath, 1,0,0,0,0});
                SQLQueryAPI.executeUpdate(updateQuery, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [storeDumpFile] Exception while executing the Query"+updateQuery, e);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [storeDumpFile] Exception while updating thread dump",e);
        }

    }

    /**
     * Reads the uploaded file line by line and joins the lines with no separator before parsing
     * the JSON. The payload must be a list of more than two items; shorter lists are only logged.
     * The start and end values build the OperationContext for this instance, and the third item
     * goes to the profiler handler. Parse failures log a warning, and the reader is closed in
     * finally.
     */
    private void processProfiledTrace(UploadedFileItem dumpFile, Long instanceId) {
        BufferedReader reader = null;
        try{
            FileReader fileReader = new FileReader(dumpFile.getUploadedFile());
            reader = new BufferedReader(fileReader);
            String fileLine;
            StringBuilder pTreeContent = new StringBuilder();
            while((fileLine = reader.readLine()) != null){
                pTreeContent.append(fileLine);
            }
            Object payloadObj = new JSONParser().parse(pTreeContent.toString());
            List payload = (List) payloadObj; // 0 = startTime, 1 = endTime, 2 = profiler data
            if(payload.size()>2) {
                long startTime = StringUtils.getAsLong(payload.get(0));
                long endTime = StringUtils.getAsLong(payload.get(1));
                OperationContext context = new OperationContext(startTime, endTime, instanceId);
                OperationHandler apmInsightOpnHandler = new APMInsightOperationHandler();
                apmInsightOpnHandler.handleProfilerData(payload.get(2), context, 2);
            }else{
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [processProfiledTrace] No data reported by the agent");
            }
        }catch (Exception e){
            APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [processProfiledTrace] Exception while processing Profiled Trace");
        } finally {
            if(reader != null){
                try{
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void pushMemleakToOneIndex(Long instanceId, Long applicationId, Long startTime, Long resourceId) {

    }

    /**
     * Decodes HTML entities from the HTML 3 set, so &lt;b&gt; becomes <b>; null input returns
     * null.
     */
    @Override
    public String unescapeHTMLContent(String data) {
        return StringEscapeUtils.unescapeHtml3(data);
    }


    /**
     * Counts each application's instances as {unmanaged, managed}; five instances with two
     * unmanaged give [2, 3]. Null or empty input gives an empty map, and a failure keeps the
     * counts gathered before it.
     */
    @Override
    public Map getInstanceCountByState(List<ApplicationInfo> appInfoList) {
        Map<Long, Integer[]> appVsInsCount = new HashMap<>();
        if(appInfoList == null || appInfoList.isEmpty()) {
            return appVsInsCount;
        }
        try{
            for(ApplicationInfo appInfo : appInfoList) {
                Integer suspendedMonitors = (int) Arrays.stream(appInfo.getInstanceIds()).filter(InsightUtilApi::isUnManaged).count();
                Integer activeMonitors = (int) Arrays.stream(appInfo.getInstanceIds()).filter(resId -> !InsightUtilApi.isUnManaged(resId)).count();
                Integer[] insCountArr = {suspendedMonitors, activeMonitors};
                appVsInsCount.put(appInfo.getApplicationId(), insCountArr);
            }
        } catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in fetching suspended and active instance count for APM applications.", e);
        }

        return appVsInsCount;
    }

    @Override
    public JSONArray queryDataFromAppLogs(String logType, Long[] ids, String fromTime, String toTime, Boolean includeCount) {
        return new JSONArray();
    }

    @Override
    public List<Long> getFilteredAppIdForFlowMap(Long groupId, Long tagId, String monitorName) {
        return new ArrayList<>();
    }
    /**
     * Runs only when the integration flag is on, and only for partition tables starting with
     * apm_ins_apdex_raw_ or apm_wt_raw_. For each application in the critical-apps table whose id
     * appears in the table name, it starts a quick sync that creates the table on the admin
     * server. The limit is 1000 for apdex tables and 50000 for transaction tables. Query failures
     * are logged and end the pass.
     */
    public void syncNewTableName(PartitionInfo partition) {
        if(DBUtil.getServerConfigValueasBoolean("am.lama.integ.enabled")) {
            String partitionTable = partition.getPartitionTable();
            if(!partitionTable.startsWith("apm_ins_apdex_raw_") && !partitionTable.startsWith("apm_wt_raw_")) {
                return;
            }
            try (PreparedStatement selectPs = AMConnectionPool.getPreparedStatement("SELECT APPLICATIONID FROM apm_lama_critical_apps");
                 ResultSet rs = selectPs.executeQuery()) {
                while (rs.next()) {
                    if (partitionTable.contains(rs.getString("APPLICATIONID"))) {
                        if(partitionTable.startsWith("apm_ins_apdex_raw_")) {
                            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [syncNewTableName] :: Creating Partition Table for Apdex " + partition.getPartitionTable());
                            EnterpriseSyncUtil.initializeSync("apm_ins_apdex_raw_", partition.getPartitionTable(), "COLLECTIONTIME", "PARENTID").setLimit(1000l).createTableInAdminServer().setQuickSyncMode().start();
                        } else if(partitionTable.startsWith("apm_wt_raw_")){
                            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [syncNewTableName] :: Creating Partition Table for Transactions " + partition.getPartitionTable());
                            EnterpriseSyncUtil.initializeSync("apm_wt_raw_", partition.getPartitionTable(), "COLLECTIONTIME", "PARENTID").setLimit(50000l).createTableInAdminServer().setQuickSyncMode().start();
                        }
                        // On a managed server, an update is queued to a file rather than run here.
                        // It sets ENDTIME to this partition's start on older rows of the same
                        // lookup key that are still open with ENDTIME '-1'.
                        if (EnterpriseUtil.isManagedServer()) {
                            String lookUpKey = partition.getLookupInfo();
                            long startTime = partition.getStartTime();
                            String query = "UPDATE apm_partitioninfo SET ENDTIME=? WHERE LOOKUPINFO=? AND STARTTIME<? AND ENDTIME='-1'";
                            EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(startTime), lookUpKey, String.valueOf(startTime)}, new String[]{"long", "string", "long"});
                        }
                    }
                }
            } catch(Exception ex) {
                AMLog.debug("ApmReferencedUtil :: syncNewTableName :: Lama's Critical Application list fetch failure. Exception Message :: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the instance-id cache from the database. Unlike the static initializer, an empty
     * result also replaces it; only a null result or a failure keeps the old list.
     */
    public static void updateActiveInstances() {
        Long[] resIDs;
        try {
            resIDs = DBUtil.getResourceIdForType(new String[]{ResourceType.INSTANCE.getName()});
            if(resIDs!=null) {
                insightResIds = new ArrayList<Long> (Arrays.asList(resIDs));
            }} catch (Exception e) {
            e.printStackTrace();
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: updateActiveInstances :: Error in updating Active Instance Id list(insightResIds)");
        }
    }

    @Override
    public String getAppKeyForDataLake() {
        return null;
    }

    @Override
    public void pushDataToPluinsight(Object paramKey, Map data, String appKey,long applicationId,long instanceId) {

    }

    @Override
    public JSONObject getParamValueGraphData(RequestInfo requestInfo, Integer paramId, Map urlList){
     return new JSONObject();
    }

    /**
     * Returns the "service" entry of the agent-version properties, or "-1" when it is absent.
     */
    public String getServiceCurrentVersion(){
        return agentVersionProps.getProperty("service","-1");
    }
}
