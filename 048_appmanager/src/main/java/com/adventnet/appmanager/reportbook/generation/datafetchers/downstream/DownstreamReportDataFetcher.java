/*
 * Builds a per-monitor-group storage and utilization summary and hands it to
 * DownstreamReportUtil.prepareReportData. generateReport reads the hierarchy levels and time split
 * from the fetcher's custom config and the group IDs from the request parameters. It then runs
 * three steps in a fixed order: server and DB CPU and memory, MSSQL storage, and Oracle ASM and
 * tablespace storage. Each step looks up the child resources of all groups in one helper call and
 * processes one ReportTree for all of them. It then picks each group's nodes out of that tree and
 * reduces them into metric maps stored under mgReportValues by group ID. Exceptions are caught and
 * logged inside each method, so a failing key, node, group or step drops only its own data.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.downstream;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.DataMatrix;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.DataMatrixAxesKey;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class DownstreamReportDataFetcher extends DataFetcherStrategy {

    /**
     * The fetcher handed to the superclass is read back in generateReport, where its custom config
     * is cast to AttributeSummaryCustomConfig; any other config type makes that cast throw, which
     * generateReport's catch turns into a logged error and a null result.
     */
    public DownstreamReportDataFetcher(Fetcher fetcher) {
        super(fetcher);
    }

    /**
     * Assigned at the start of each generateReport call and read by the three ForAllMGs steps when
     * they call processHierarchyLevel, so those steps must only run after generateReport has set
     * it. It stays on the instance after the call returns.
     */
    private ReportContext reportContext=null;

    @Override
    public Object generateReport(ReportContext reportContext) {
        // Taken before the try, so the duration logged at the end also covers runs that failed.
        long startTime = System.currentTimeMillis();
        try {
            this.reportContext = reportContext;
            // Keyed by monitor group ID; each value maps a metric key such as Server_CPU or
            // MSSQL_StorageUtil to that metric's own map. The three fetch steps fill it and
            // prepareReportData reads it.
            Map<Long, Map<String, Map<String, Object>>> mgReportValues = new HashMap<>();
            // Passed to getDisplayNameForMonitorGroups as an output argument; whether it ends up
            // empty decides whether any data is fetched at all.
            Map<Long, String> mgDisplayNameMap = new HashMap<>();
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Starting report generation for Downstream Report Data Fetcher::ReportContext: " + reportContext);
            AttributeSummaryCustomConfig customConfig = (AttributeSummaryCustomConfig) fetcher.getCustomConfig();
            List<HierarchyLevel> hierarchyLevels = customConfig.getHierarchyLevels();
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Hierarchy Level Collection: " + hierarchyLevels);
            // Returns before time periods or group IDs are read and before prepareReportData, so
            // an empty level list produces no report output.
            if (hierarchyLevels == null || hierarchyLevels.isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::generateReport()::No hierarchy levels defined in the configuration.");
                return null;
            }

            // Extract time periods based on the configured time split
            AttributeSummaryCustomConfig.TimeSplit timeSplit = customConfig.getTimeSplit();
            // The same list is handed to every processHierarchyLevel call below, so all three
            // metric families are built over identical periods.
            List<TimePeriodDTO> timePeriods = AttributeDataFetcherHelper.extractTimePeriods(reportContext, timeSplit);
            AMLog.info("DownstreamReportDataFetcher::generateReport()::Time Periods: " + timePeriods);

            Map<String, Object> requestParams = reportContext.getRequestParams();
            // The group IDs arrive as one string under monitorGroupParam; a value of another type
            // makes this cast throw ClassCastException, which the outer catch handles.
            String haIDs = (String) requestParams.get("monitorGroupParam");
            // The IllegalArgumentException thrown here is raised inside the try, so the catch at
            // the end of this method logs it and the method returns null without calling
            // prepareReportData; the caller never receives the exception.
            if (haIDs == null || haIDs.isEmpty()) {
                AMLog.debug("DownstreamReportDataFetcher::generateReport()::HAID is not provided in the request parameters.");
                throw new IllegalArgumentException("HAID is not provided in the request parameters.");
            }
            // Arrays.asList wraps the Long array as a fixed-size list, so the steps below can read
            // it, but an add or remove on it would throw UnsupportedOperationException.
            List<Long> monitorGroupIDs = Arrays.asList(AMSecurityUtil.getLongArray(haIDs));
            //To get the display name for monitor group ids
            DownstreamReportUtil.getDisplayNameForMonitorGroups(monitorGroupIDs, mgDisplayNameMap);

            // Only the emptiness of the display-name map is tested; the full monitorGroupIDs list,
            // including IDs that got no display name, goes to every step. When the map is empty,
            // prepareReportData still runs, with an empty mgReportValues.
            if(!mgDisplayNameMap.isEmpty()){
                
                // The order of the three calls below matters. The server step puts each group's
                // entry in mgReportValues; the MSSQL and Oracle steps merge into that entry and
                // create it where the server step put none. If the root has fewer than
                // two child levels, get(0) or get(1) throws, the outer catch handles it, and
                // prepareReportData is skipped.
                HierarchyLevel rootLevel = hierarchyLevels.get(0);
                // The root level is not processed itself; its child levels are read by position: 0
                // server, 1 MSSQL, and 2 and 3 the Oracle ASM and tablespace levels taken inside
                // getOracleASMTablespaceDataForAllMGs. Missing indexes 2 or 3 fail only the Oracle
                // step, which catches the error itself.
                List<HierarchyLevel> childLevels = rootLevel.getChildLevels();
                //Server CPU/Memory Utilization
                this.getServerCPUMemForAllMGs(monitorGroupIDs, childLevels.get(0), timePeriods, mgReportValues);
                //MSSQL Storage Utilization
                this.getMSSQLStorageUtilForAllMGs(monitorGroupIDs, childLevels.get(1), timePeriods, mgReportValues);
                //Oracle ASM and Tablespace Storage Utilization
                this.getOracleASMTablespaceDataForAllMGs(monitorGroupIDs, childLevels, timePeriods, mgReportValues);
            }
            else{
                AMLog.info("DownstreamReportDataFetcher::generateReport()::No valid monitor group IDs found in the display name map.");
            }
            
            // Runs with whatever the steps collected. A group absent from all three level mappings
            // has no entry in mgReportValues, though mgDisplayNameMap may still list it. The last
            // argument is the literal Excel.
            DownstreamReportUtil.prepareReportData(mgReportValues, mgDisplayNameMap, timePeriods, reportContext, "Excel");

        } catch (Exception e) {
            // Every exception not caught by the steps ends here, is logged at debug level and
            // printed; the method then still logs its duration and returns null.
            AMLog.debug("DownstreamReportDataFetcher::generateReport()::Error while generating report for Downstream Report Data Fetcher::Error=" + e.getMessage());
            e.printStackTrace();
        }       
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds divided by 1000.0 give fractional seconds, for example 2500 ms logs
        // as 2.5 seconds.
        AMLog.debug("DownstreamReportDataFetcher::generateReport()::Report generation completed in " + (endTime - startTime) / 1000.0 + " seconds.");
        // Output goes through prepareReportData, not the return value; both normal exits of this
        // method return null.
        return null;
    }

    //To get entity names along with time period for server cpu/memory utilization
    private static void getServerCPUMemoryData(Long groupID, List<ReportNode> childReportNodes, Map<Long, String> customFields, Map<String, Map<String, Object>> monitorGroupMap) {
        // Sorts every data-matrix value of the group's server nodes into one of four period-keyed
        // maps, chosen by the resource's custom field (APP or DB, ignoring case) and the attribute
        // (cpu or mem). Values of one period are combined through
        // DownstreamReportUtil.setMaxValueInMap, and the four maps are stored under Server_CPU,
        // DB_CPU, Server_Memory and DB_Memory.
        try
        {
            Map<String, Object> monthlyServerCPU = new HashMap<>();
            Map<String, Object> monthlyDBCPU = new HashMap<>();
            Map<String, Object> monthlyServerMemory = new HashMap<>();
            Map<String, Object> monthlyDBMemory = new HashMap<>();
            // A null or empty node list is only logged, not returned from, so the four empty maps
            // are still stored below and the group gets all four keys.
            if(childReportNodes != null && !childReportNodes.isEmpty())
            {
                for(ReportNode node : childReportNodes)
                {
                    // Per-node catch: a failure on one node skips that node's remaining keys and
                    // the loop moves on to the next node.
                    try
                    {             
                            DataMatrix attributeData = node.getAttributeData();
                            // A node with no attribute data, or with no keys, contributes nothing
                            // and is skipped without a log entry.
                            if(attributeData != null && !attributeData.keys().isEmpty())
                            {
                                for(DataMatrixAxesKey matrixAxesKey: attributeData.keys())
                                {
                                    // Per-key catch: a key whose attribute, resourceId or period
                                    // component fails its cast is logged and skipped, while the
                                    // node's other keys are still processed.
                                    try
                                    {
                                        Double value = attributeData.get(matrixAxesKey);
                                        String attribute = (String) matrixAxesKey.get("attribute");
                                        Long resourceID = (Long) matrixAxesKey.get("resourceId");
                                        String period = (String) matrixAxesKey.get("period");
                                        // customFields maps resource ID to its custom field
                                        // string. A missing entry gives null, which matches
                                        // neither APP nor DB, so the value falls to the logging
                                        // branch and is dropped. Attributes are compared
                                        // case-sensitively, unlike the custom field.
                                        if("APP".equalsIgnoreCase(customFields.get(resourceID)))
                                        {
                                            if("cpu".equals(attribute))
                                            {
                                                // Values of every APP resource in the group share
                                                // this one map, whose period key can hold only one
                                                // value, so per-resource detail is not kept.
                                                DownstreamReportUtil.setMaxValueInMap(period, value, monthlyServerCPU);
                                            }
                                            else if("mem".equals(attribute))
                                            {
                                                DownstreamReportUtil.setMaxValueInMap(period, value, monthlyServerMemory);
                                            }
                                        }
                                        else if("DB".equalsIgnoreCase(customFields.get(resourceID)))
                                        {
                                            if("cpu".equals(attribute))
                                            {
                                                DownstreamReportUtil.setMaxValueInMap(period, value, monthlyDBCPU);
                                            }
                                            else if("mem".equals(attribute))
                                            {
                                                DownstreamReportUtil.setMaxValueInMap(period, value, monthlyDBMemory);
                                            }
                                        }
                                        else {
                                            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Unknown custom field resource type for resource ID::" 
                                                + resourceID + "::Attribute: " + attribute + "::Custom field::" + customFields.get(resourceID));
                                        }
                                        
                                    }
                                    catch(Exception e)
                                    {
                                        AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Error while fetching data for key::" + matrixAxesKey + "::Error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Error while processing server resource ID::" + node.getResourceId() + "::Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else{
                AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::No server resources found in the report tree for monitor group ID::" + groupID);
            }
            // These puts come after the per-node and per-key catches, so they run even when single
            // nodes or keys failed; only an exception reaching the outer catch leaves the group
            // without these four keys.
            monitorGroupMap.put("Server_CPU", monthlyServerCPU);
            monitorGroupMap.put("DB_CPU", monthlyDBCPU);
            monitorGroupMap.put("Server_Memory", monthlyServerMemory);
            monitorGroupMap.put("DB_Memory", monthlyDBMemory);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly Server CPU Utilization Data::" + monthlyServerCPU);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly DB CPU Utilization Data::" + monthlyDBCPU);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly Server Memory Utilization Data::" + monthlyServerMemory);
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Monthly DB Memory Utilization Data::" + monthlyDBMemory);
        }
        catch(Exception e)
        {
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemoryData()::Error while fetching CPU and Memory utilization data for monitor group ID::" + groupID + "::Error: " + e.getMessage());
            e.printStackTrace();
        }        
    }

    

    /**
     * Processes the Server hierarchy level for all monitor groups.
     *
     * @param monitorGroupIDs List of monitor group IDs to process.
     * @param serverHierarchy The Server hierarchy level configuration.
     * @param timePeriods     List of time periods for data extraction.
     * @param mgReportValues  Map to store the processed report data.
    */
    private void getServerCPUMemForAllMGs(List<Long> monitorGroupIDs, HierarchyLevel serverHierarchy, List<TimePeriodDTO> timePeriods, Map<Long, Map<String, Map<String, Object>>> mgReportValues) {
        
        // The server level is processed once for all groups together; the tree is then split per
        // group using the group-to-children mapping. This step puts a fresh map into
        // mgReportValues for each group of that mapping.
        try {
            // The level filters decide which children of each group belong to this level; they are
            // the only part of serverHierarchy used for the ID lookup.
            List<LevelFilter> levelFilters = serverHierarchy.getLevelFilters();
            // Handed in empty to getChildIdsForAllMGs and read afterwards as the combined child ID
            // list of all groups, used for both the custom field lookup and the tree build.
            List<Long> allChildResourceIds = new ArrayList<>();
            
            // The returned map gives each monitor group its own child IDs; a group without
            // matching children is absent from it, which the loop below checks with containsKey.
            Map<Long, List<Long>> serverMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
            if (!serverMapping.isEmpty()) {
                // One lookup covers the children of all groups rather than one per group.
                Map<Long, String> customFields = DownstreamReportUtil.getCustomFieldValuesForResourceIDs(allChildResourceIds);            
                
                ReportTree serverDataTree = new ReportTree();
                // The whole level is processed once into serverDataTree for all child IDs, and
                // nodes are then picked out per group by ID. A fresh empty TreeSet is passed, so
                // no set is shared with the other levels' calls.
                AttributeDataFetcherHelper.processHierarchyLevel(serverHierarchy, allChildResourceIds, timePeriods, serverDataTree, this.reportContext, new TreeSet<String>());
                AMLog.info("DownstreamReportDataFetcher::getServerCPUMemoryData()::Server Level Tree after processing attributes: " + serverDataTree);
                
                // Walks the input list, not the mapping, so groups are handled in its order; a
                // duplicated group ID is processed again and its second map replaces the first at
                // the put below.
                for(Long monitorGroupID : monitorGroupIDs){                   
                    try{                                        
                        if(serverMapping.containsKey(monitorGroupID))
                        {
                            // One list entry per mapped child ID, in the mapping's order; a
                            // resource mapped to several groups is read from the same tree node
                            // for each of them.
                            List<ReportNode>  childReportNodes = serverMapping.get(monitorGroupID).stream().map(serverDataTree::getNode).collect(Collectors.toList());                                                                            
                            Map<String, Map<String, Object>> monitorGroupMap = new HashMap<>();
                            //Store the monthly utilization data for Server and DB CPU and Memory
                            getServerCPUMemoryData(monitorGroupID, childReportNodes, customFields, monitorGroupMap);
                            mgReportValues.put(monitorGroupID, monitorGroupMap);
                        }
                        else{
                            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::No server resources found for monitor group ID::" + monitorGroupID);
                        }
                    } 
                    catch(Exception e)
                    {
                        AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::Error while processing monitor group ID::" + monitorGroupID + "::Error: " + e.getMessage());
                        e.printStackTrace();
                    }                   
                }                                   
                
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::No server resources found for the provided monitor group IDs.");
            }
        } catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getServerCPUMemForAllMGs()::Error while fetching CPU and Memory utilization data for all monitor groups::Error: " + e.getMessage());
            e.printStackTrace();
        }       
    }

    /**
     * Processes the MSSQL hierarchy level for all monitor groups.
     *
     * @param monitorGroupIDs List of monitor group IDs to process.
     * @param mssqlHierarchy The MSSQL hierarchy level configuration.
     * @param timePeriods     List of time periods for data extraction.
     * @param mgReportValues  Map to store the processed report data.
    */
    private void getMSSQLStorageUtilForAllMGs(List<Long> monitorGroupIDs, HierarchyLevel mssqlHierarchy, List<TimePeriodDTO> timePeriods, Map<Long, Map<String, Map<String, Object>>> mgReportValues) {
        try {                 
            List<LevelFilter> levelFilters = mssqlHierarchy.getLevelFilters();
            List<Long> allChildResourceIds = new ArrayList<>();
            // Same two-part lookup as the server step but with the MSSQL level's filters; no
            // custom fields are loaded here, because getMSSQLStorageUtilData reads only node
            // properties and attribute data.
            Map<Long, List<Long>> mssqlMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
            // If no group has children at this level, no tree is built and mgReportValues stays as
            // the server step left it.
            if(!mssqlMapping.isEmpty()) { 
                ReportTree mssqlDataTree = new ReportTree();             
                // getMSSQLStorageUtilData reads each picked node's PK_D_MSSQL property and its
                // child nodes' attribute data, so the tree built here must provide those; nodes
                // without a String PK_D_MSSQL are ignored there.
                AttributeDataFetcherHelper.processHierarchyLevel(mssqlHierarchy, allChildResourceIds, timePeriods, mssqlDataTree, this.reportContext, new TreeSet<String>());
                AMLog.info("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::MSSQL Level Tree after processing attributes: " + mssqlDataTree);
                for(Long monitorGroupID : monitorGroupIDs){
                    try{
                        if(mssqlMapping.containsKey(monitorGroupID)){
                            List<ReportNode> childReportNodes = mssqlMapping.get(monitorGroupID).stream().map(mssqlDataTree::getNode).collect(Collectors.toList());                                                              
                            // A fresh map per group; getMSSQLStorageUtilData writes only the
                            // MSSQL_StorageUtil key into it, and putAll copies that over any same
                            // key already present.
                            Map<String, Map<String, Object>> monitorGroupMap = new HashMap<>();
                            getMSSQLStorageUtilData(childReportNodes, monitorGroupID,monitorGroupMap);
                            // Merges into the entry created by the server step, or creates it
                            // if that step put none for the group.
                            mgReportValues.computeIfAbsent(monitorGroupID, k -> new HashMap<>()).putAll(monitorGroupMap);
                        }
                        else {
                            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::No MSSQL resources found for monitor group ID::" + monitorGroupID);
                        }
                    }
                    catch(Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::Error while processing monitor group ID::" + monitorGroupID + "::Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::No MSSQL resources found for the provided monitor group IDs.");
            }
        } catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilForAllMGs()::Error while fetching MSSQL storage utilization data for all monitor groups::Error: " + e.getMessage());
            e.printStackTrace();                
        }               
    }

    //To get entity names along with time period for MSSQL storage utilization
    private static void getMSSQLStorageUtilData(List<ReportNode> mssqlRoots, Long groupID, Map<String, Map<String, Object>> monitorGroupMap) {
        // For each MSSQL node, takes a String display name from PK_D_MSSQL and computes one
        // utilization percentage per period for each child node from four attribute values. These
        // are collected by period and display name through addCurrentValueToMap, and
        // appendDBNameAndAvgValueToMap reduces the collection into the map stored under
        // MSSQL_StorageUtil.
        try
        {
            // List-valued, so one period and display name pair can hold several values, for
            // example from several child nodes under one display name.
            Map<String, Map<String, List<Double>>> mssqlUtil = new HashMap<>();
            if(mssqlRoots != null && !mssqlRoots.isEmpty())
            {
                for(ReportNode node : mssqlRoots)
                {
                    try
                    {
                        Map<String, Object> nodeProperties = node.getProperties();
                        Object displayNameObj = nodeProperties.get("PK_D_MSSQL");
                        // Nodes whose PK_D_MSSQL is missing or not a String are skipped without a
                        // log entry; a null properties map throws and is caught by the per-node
                        // catch.
                        if(displayNameObj instanceof String)
                        {
                            String displayName = (String) displayNameObj;
                            Map<Long, ReportNode> childData = node.getChildData();
                            if(childData != null && !childData.isEmpty())
                            {
                                for(Map.Entry<Long, ReportNode> entry : childData.entrySet())
                                {
                                    try
                                    {
                                        ReportNode childNode = entry.getValue();
                                        DataMatrix attributeData = childNode.getAttributeData();
                                        if(attributeData != null && !attributeData.keys().isEmpty())
                                        {
                                            // Values of attributes 3129, 3130, 3128 and 3856, in that order, per period
                                            Map<String, Double[]> valuesByPeriod = new HashMap<>();
                                            for(DataMatrixAxesKey matrixAxesKey: attributeData.keys())
                                            {
                                                try
                                                {
                                                    Double value = attributeData.get(matrixAxesKey);
                                                    String attribute = (String) matrixAxesKey.get("attribute");
                                                    String period = (String) matrixAxesKey.get("period");
                                                    // Each period gets its own four-slot array, all null
                                                    // at first; a later key with the same attribute and
                                                    // period overwrites the earlier value.
                                                    Double[] values = valuesByPeriod.computeIfAbsent(period, k -> new Double[4]);
                                                    if("3129".equals(attribute))
                                                    {                                                       
                                                        values[0] = value;
                                                    }
                                                    else if("3130".equals(attribute))
                                                    {
                                                        values[1] = value;
                                                    }
                                                    else if("3128".equals(attribute))
                                                    {
                                                        values[2] = value;
                                                    }
                                                    else if("3856".equals(attribute))
                                                    {
                                                        values[3] = value;
                                                    } 
                                                    else {
                                                        // The array for this key's period was already
                                                        // created above, so a period seen only with unknown
                                                        // attributes ends with four nulls and is dropped by
                                                        // the check below.
                                                        AMLog.debug("DownstreamReportAction::getMSSQLStorageUtilData()::Unknown attribute for MSSQL resource ID::" + entry.getKey() + "::Attribute: " + attribute);
                                                    }  
                                                }
                                                catch(Exception e)
                                                {
                                                    AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while fetching data for key::" + matrixAxesKey + "::Error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }                                  
                                            }
                                            // HashMap iteration order is unspecified, so periods
                                            // reach addCurrentValueToMap in no particular time
                                            // order.
                                            for(Map.Entry<String, Double[]> periodEntry : valuesByPeriod.entrySet()) {
                                            String period = periodEntry.getKey();
                                            Double[] values = periodEntry.getValue();
                                            // A period missing any of the four attributes
                                            // contributes nothing, rather than a partial value.
                                            if(period != null && values[0] != null && values[1] != null && values[2] != null && values[3] != null) {
                                                // Slots 1 and 3 form the numerator, slots 0 and 2
                                                // the denominator: with 3129 = 100, 3130 = 40, 3128
                                                // = 50 and 3856 = 20, util is (40 + 20) / (100 + 50)
                                                // * 100 = 40.0. The arithmetic runs on unboxed
                                                // doubles, so a zero denominator yields Infinity or
                                                // NaN rather than an exception, and that value is
                                                // added like any other.
                                                Double util = (values[1] + values[3]) / (values[0] + values[2]) * 100.0; // Calculate utilized percentage
                                                DownstreamReportUtil.addCurrentValueToMap(period, displayName, util, mssqlUtil);
                                            }
                                            }
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while processing child node for MSSQL resource ID::" + entry.getKey() + "::Child node::" + entry + "::Error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while processing MSSQL resource ID::" + node.getResourceId() + "::Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }                
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::No MSSQL resources found in the report tree for monitor group ID::" + groupID);
            }
            // Built and stored after the loops even when nothing was collected, so the group gets
            // an MSSQL_StorageUtil key, possibly empty, unless an exception reaches the outer
            // catch.
            Map<String, Object> mssqlUtilization = new HashMap<>();
            DownstreamReportUtil.appendDBNameAndAvgValueToMap(mssqlUtil, mssqlUtilization);
            monitorGroupMap.put("MSSQL_StorageUtil", mssqlUtilization);
            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::MSSQL Storage Utilization Data: " + mssqlUtilization);
        }
        catch(Exception e)
        {
            AMLog.debug("DownstreamReportDataFetcher::getMSSQLStorageUtilData()::Error while fetching MSSQL storage utilization data for monitor group ID::" + groupID + "::Error: " + e.getMessage());
            e.printStackTrace();
        }        
    }

    //Process the Oracle ASM and Tablespace hierarchy level for all monitor groups
    private void getOracleASMTablespaceDataForAllMGs(List<Long> monitorGroupIDs, List<HierarchyLevel> childLevels, List<TimePeriodDTO> timePeriods, Map<Long, Map<String, Map<String, Object>>> mgReportValues) {
        try {
            List<Long> allChildResourceIds = new ArrayList<>();
            //Get the Oracle level hierarchy level
            HierarchyLevel oracleASMLevel = childLevels.get(2);//get(OracleASM Level)
            List<LevelFilter> levelFilters = oracleASMLevel.getLevelFilters();
            // Only the ASM level's filters choose the child IDs; the tablespace level below gets
            // this same ID list, so its own filters play no part in this lookup.
            Map<Long, List<Long>> oracleMapping = AttributeDataFetcherHelper.getChildIdsForAllMGs(monitorGroupIDs, levelFilters, allChildResourceIds);
            if(!oracleMapping.isEmpty()) { 
                ReportTree oracleDataTree = new ReportTree();
                AttributeDataFetcherHelper.processHierarchyLevel(oracleASMLevel, allChildResourceIds, timePeriods, oracleDataTree, this.reportContext, new TreeSet<String>());
                AMLog.info("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle Level Tree after processing attributes: " + oracleDataTree);

                HierarchyLevel oracleTablespaceLevel = childLevels.get(3); //Get(Tablespace Level)
                // Both levels write into the same oracleDataTree with the same ID list, and
                // getOracleASMTablespaceData tells their values apart only by attribute. get(3) is
                // reached after the ASM level has been processed, so a list with exactly three
                // child levels fails here and no Oracle data is stored.
                AttributeDataFetcherHelper.processHierarchyLevel(oracleTablespaceLevel, allChildResourceIds, timePeriods, oracleDataTree, this.reportContext, new TreeSet<String>());
                AMLog.info("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle Tablespace Level Tree after processing attributes: " + oracleDataTree);                                
                for(Long monitorGroupID : monitorGroupIDs){
                    try{
                        if(oracleMapping.containsKey(monitorGroupID)){
                            List<ReportNode> childReportNodes = oracleMapping.get(monitorGroupID).stream().map(oracleDataTree::getNode).collect(Collectors.toList());                                                               
                            Map<String, Map<String, Object>> monitorGroupMap = new HashMap<>();
                            // Writes only the two Oracle keys into the fresh per-group map, which
                            // are then copied into the group's entry.
                            getOracleASMTablespaceData(childReportNodes, monitorGroupID, monitorGroupMap);
                            // Like the MSSQL step, this creates the group entry if the server
                            // step did not.
                            mgReportValues.computeIfAbsent(monitorGroupID, k -> new HashMap<>()).putAll(monitorGroupMap);
                        }
                        else {
                            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::No Oracle resources found for monitor group ID::" + monitorGroupID);
                        }
                    }
                    catch(Exception e) {
                        AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::Error while processing monitor group ID::" + monitorGroupID + "::Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }                    
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::No Oracle resources found for the provided monitor group IDs.");
            }
        } catch (Exception e) {
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceDataForAllMGs()::Error while fetching Oracle ASM and Tablespace utilization data for all monitor groups::Error: " + e.getMessage());
            e.printStackTrace();
        }
        
    }
    
    /**
     * For each Oracle node with a String PK_D_ORACLE display name, routes its child nodes'
     * attribute 2968 values to the ASM collection and 2446 values to the tablespace collection,
     * keyed by period and display name. Each collection is reduced by appendDBNameAndAvgValueToMap
     * and stored under OracleASM_StorageUtil or OracleTablespace_StorageUtil. Unlike the MSSQL
     * path, raw values are passed on without arithmetic.
     */
    private static void getOracleASMTablespaceData(List<ReportNode> oracleNodes, Long groupID, Map<String, Map<String, Object>> monitorGroupMap) {
        try 
        {
            Map<String, Map<String, List<Double>>> monthlyOracleASMUtil = new HashMap<>();
            Map<String, Map<String, List<Double>>> monthlyOracleTablespaceUtil = new HashMap<>();
            if(oracleNodes != null && !oracleNodes.isEmpty())
            {
                for(ReportNode node : oracleNodes)
                {
                    try
                    {
                        Map<String, Object> nodeProperties = node.getProperties();
                        Object displayNameObj = nodeProperties.get("PK_D_ORACLE");
                        // As on the MSSQL path, a missing or non-String PK_D_ORACLE skips the node
                        // without a log entry.
                        if(displayNameObj instanceof String)
                        {
                            String displayName = (String) displayNameObj;
                            Map<Long, ReportNode> childData = node.getChildData();
                            if(childData != null && !childData.isEmpty())
                            {
                                // Iterate through each key-value pair in the child data map
                                for(Map.Entry<Long, ReportNode> entry : childData.entrySet())
                                {
                                    try
                                    {
                                        // The child map key is used only in log messages.
                                        Long resourceId = entry.getKey();
                                        ReportNode childNode = entry.getValue();
                                        DataMatrix attributeData = childNode.getAttributeData();
                                        if(attributeData != null && !attributeData.keys().isEmpty())
                                        {
                                            // Iterate through each key in the attribute data and extract values
                                            for(DataMatrixAxesKey matrixAxesKey: attributeData.keys()) 
                                            {   
                                                try
                                                {                                            
                                                    Double value = attributeData.get(matrixAxesKey);
                                                    String attribute = (String) matrixAxesKey.get("attribute");
                                                    String period = (String) matrixAxesKey.get("period");
                                                    // Each key is handled on its own, so a period with
                                                    // only one of the two attributes still adds to that
                                                    // attribute's collection.
                                                    if("2968".equals(attribute)) //Oracle ASM attribute
                                                    {
                                                        DownstreamReportUtil.addCurrentValueToMap(period, displayName, value, monthlyOracleASMUtil);
                                                    }
                                                    else if("2446".equals(attribute)) //Oracle Tablespace attribute
                                                    {
                                                        DownstreamReportUtil.addCurrentValueToMap(period, displayName, value, monthlyOracleTablespaceUtil);           
                                                    }
                                                    else {
                                                        AMLog.debug("DownstreamReportAction::getOracleASMTablespaceData()::Unknown attribute for Oracle resource ID::" + resourceId + "::Attribute: " + attribute);
                                                    } 
                                                }
                                                catch(Exception e)
                                                {
                                                    AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while fetching data for key::" + matrixAxesKey + "::Error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }                                         
                                            }                                        
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while processing child node for Oracle resource ID::" + entry.getKey() + "::Child node::" + entry + "::Error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while processing Oracle resource ID::" + node.getResourceId() + "::Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            else {
                AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::No Oracle resources found in the report tree for monitor group ID::" + groupID);
            }
            // Both maps are built and stored even when no node contributed, so the group gets both
            // keys, possibly empty, unless an exception reaches the outer catch.
            Map<String, Object> asmUtil = new HashMap<>();
            Map<String, Object> tablespaceUtil = new HashMap<>();
            DownstreamReportUtil.appendDBNameAndAvgValueToMap(monthlyOracleASMUtil, asmUtil);        
            DownstreamReportUtil.appendDBNameAndAvgValueToMap(monthlyOracleTablespaceUtil, tablespaceUtil);
            //Add the results to the monitor group map
            monitorGroupMap.put("OracleASM_StorageUtil", asmUtil);
            monitorGroupMap.put("OracleTablespace_StorageUtil", tablespaceUtil);
            
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle ASM Storage Utilization Data: " + asmUtil);
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Oracle Tablespace Storage Utilization Data: " + tablespaceUtil);
        } 
        catch(Exception e) 
        {
            AMLog.debug("DownstreamReportDataFetcher::getOracleASMTablespaceData()::Error while fetching Oracle ASM and Tablespace utilization data for monitor group ID::" + groupID + "::Error: " + e.getMessage());
            e.printStackTrace();
        }          
    }

   
}
