/*
 * Builds the data tree of an attribute summary report. It turns the report range into labelled
 * time periods, finds the monitors and child resources that each hierarchy level covers, and fills
 * the tree with display fields and per-period attribute statistics from the database.
 * processHierarchyLevel drives the work: it is called with a null tree for the root level and then
 * calls itself for the first child level, passing on the ids it resolved so they become the next
 * level's parents. Level filters are strings such as "column#v1,v2" for exact matches or
 * "column~v1,v2" for substring matches. The tree and the generalStats set are shared by every
 * level of one run and are filled in place, while database errors are caught and printed or
 * logged, leaving empty or partial results.
 */
package com.adventnet.appmanager.reportbook.generation.helpers;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeFetcherCache;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.FieldQueryBuilder;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilterQueryCondition;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds only static helpers and no state; each method that queries the database closes its result
 * set, and its statement where it prepares one, in a finally block.
 */
public class AttributeDataFetcherHelper {
    /**
     * Table name that getAttributeSourceTableName returns when the attribute has no row in
     * AM_ATTRIBUTES_EXT or the lookup fails.
     */
    private static final String DEFAULT_TABLE_NAME = "AM_MinMaxAvgData";
    /**
     * Pattern for the START_DATE and END_DATE static fields: two-digit day, two-digit month number
     * and four-digit year, separated by spaces.
     */
    private static final String DATE_FORMAT = "dd MM yyyy";


    /**
     * Returns the periods that the attribute queries run over, in the order the split helper gives
     * them. Each label is formatted from the period's start only, so a period's end never shows in
     * its name.
     */
    public static List<TimePeriodDTO> extractTimePeriods(ReportContext reportContext, AttributeSummaryCustomConfig.TimeSplit timeSplit){
        long startTime = reportContext.getStartTime();
        long endTime = reportContext.getEndTime();
        boolean isEnabled = timeSplit.isEnabled(); 
        String dateFormat = timeSplit.getDateFormat();
        List<TimePeriodDTO> timePeriodDTOs = new ArrayList<>();
    
        if(!isEnabled) {
            // If time split is not enabled, create a single period for the entire range.
            String displayName = formatTimeRange(startTime, dateFormat);
            timePeriodDTOs.add(new TimePeriodDTO(displayName, startTime, endTime));
        } else {
            // Each element is read as a two-slot array, with index 0 as the period start and index
            // 1 as the period end in epoch milliseconds. The labels use timeSplit's date format,
            // which must be a valid DateTimeFormatter pattern or ofPattern throws.
            List<long[]> splitPeriods = TimePeriodHelper.getTimeSplitData(timeSplit, startTime, endTime);
            for (long[] timePeriod : splitPeriods) {
                long periodStartTime = timePeriod[0];
                long periodEndTime = timePeriod[1];
                String displayName = formatTimeRange(periodStartTime, dateFormat);
                timePeriodDTOs.add(new TimePeriodDTO(displayName, periodStartTime, periodEndTime));
            }
        }  
        return timePeriodDTOs;
    }
    
    /**
     * Only START_DATE and END_DATE, in any letter case, have values here; any other name gives
     * null, and addFieldsData stores that null as the property value.
     */
    public static String getStaticFieldValue(ReportContext reportContext, String fieldName) {
        if ("START_DATE".equalsIgnoreCase(fieldName)) {
            return formatTimeRange(reportContext.getStartTime(), DATE_FORMAT);
        }
        if ("END_DATE".equalsIgnoreCase(fieldName)) {
            return formatTimeRange(reportContext.getEndTime(), DATE_FORMAT);
        }
        return null;
    }

    
    /**
     * Renders the instant in the JVM's default time zone, so the same report range can produce
     * different labels on servers in different zones; a new formatter is built from the pattern on
     * each call.
     */
    private static String formatTimeRange(long timeInMillis, String dateFormat) {
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime time = Instant.ofEpochMilli(timeInMillis).atZone(zoneId);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
        return time.format(formatter);
    }
    
    /**
     * A time as a date of the report ("dd MMM yyyy").
     */
    public static String formatTimeRange(long timeInMillis) {
        return formatTimeRange(timeInMillis, "dd MMM yyyy");
    }

    /**
     * The last day of the month of a period label (as the time split formats it, e.g. "MMM yyyy"),
     * as a date of the report; "-" when the label names no month.
     */
    public static String getLastDateOfMonth(String period) {
        // Patterns are tried in this order and the first one that parses the whole label wins;
        // month names are read case-insensitively in English.
        String[] patterns = {"MMM yyyy", "MMMM yyyy", "MM yyyy", "MM-yyyy", "yyyy-MM", "dd MMM yyyy", "dd MM yyyy", "dd-MM-yyyy", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // Labels without a day get day 1 by default so LocalDate.from can build a date,
                // and the date is then moved to the month's last day, which is 28 or 29 for
                // February depending on the year. Any parse or resolve failure moves on to the
                // next pattern.
                java.time.temporal.TemporalAccessor parsed = new java.time.format.DateTimeFormatterBuilder().parseCaseInsensitive()
                        .appendPattern(pattern).parseDefaulting(java.time.temporal.ChronoField.DAY_OF_MONTH, 1)
                        .toFormatter(java.util.Locale.ENGLISH).parse(period);
                java.time.LocalDate day = java.time.LocalDate.from(parsed);
                return day.withDayOfMonth(day.lengthOfMonth()).format(DateTimeFormatter.ofPattern("dd MMM yyyy"));
            } catch (Exception e) {
                // not this pattern
            }
        }
        return "-";
    }

    /**
     * Collects the monitor ids under the given group by resource type, then narrows them with each
     * exact-match custom field filter in turn, so two custom field filters keep only the monitors
     * that match both.
     */
    public static List<Long> extractResourceIds(String haID, List<LevelFilter> levelFilters){
        HashSet<String> monitors = new HashSet<>(); 
        // The type list is null when there are no level filters. The monitors set is passed in
        // empty and read back afterwards, holding ids as strings.
        ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haID, monitors, extractResourceTypesFromLevelFilters(levelFilters));
        if (monitors.isEmpty()) {
            AMLog.debug("#Report Builder : No monitors found for HAID: " + haID);
            return new ArrayList<>(); // Return empty list if no monitors found
        }
        AMLog.info("#Report Builder : Monitors found for HAID: " + monitors);

        // HashSet iteration order is unspecified, so the order of the returned ids is arbitrary.
        List<Long> resourceIds = monitors.stream().map(Long::valueOf).collect(Collectors.toList());

        for(LevelFilter levelFilter : levelFilters) {
            String type = levelFilter.getType();
            // In an exact-match filter the part before '#' is the column or field name and the
            // part after it is the value list. Filters without a '#' are skipped here.
            String[] tempValues = levelFilter.getValues().split("#");
            if (tempValues.length < 2) {
                continue;
            }
            String valueBase = tempValues[0];
            String values = tempValues[1];

            // MRT filters, and MO filters on TYPE, have already acted through the type list; every
            // other filter type is ignored in this loop.
            if ("CUSTOM_FIELD".equalsIgnoreCase(type)) {
                // Each pass can only shrink the list. If the field query fails, the result is
                // empty or partial, and the monitors missing from it are dropped.
                resourceIds = filterCustomFieldResources(resourceIds, valueBase, values); 
            } 
        }
        return resourceIds;
    }

    /**
     * Maps each monitor group id to the ids found under it and, when childResourceIds is given,
     * also appends those ids to that list, so one call yields both per-group and flattened ids. A
     * monitor under two groups appears in both map entries and twice in the flattened list, and a
     * group with nothing found maps to an empty list.
     */
    public static Map<Long, List<Long>> getChildIdsForAllMGs(List<Long> monitorGroupIds, List<LevelFilter> levelFilters, List<Long> childResourceIds){
        Map<Long, List<Long>> childIdsMap = new HashMap<>();

        if(monitorGroupIds == null || monitorGroupIds.isEmpty()){
            return childIdsMap; // Return empty map if no monitor group IDs are provided
        }
        for (Long mgId : monitorGroupIds) {
            List<Long> childIds = AttributeDataFetcherHelper.extractResourceIds(mgId.toString(), levelFilters);

            if(childResourceIds !=null)
                childResourceIds.addAll(childIds); // Add all child resource IDs to the provided list
             // Store the main resource ID (mgId) and its corresponding child IDs in the map
            childIdsMap.put(mgId, childIds); 
        }
        return childIdsMap;
    }

    /**
     * Returns null, not an empty list, when there are no filters, but an empty list when filters
     * exist and none of them names a type. An MO filter "TYPE#A,B" adds A and B exactly as
     * written, while an MRT filter is resolved through a query.
     */
    public static ArrayList<String> extractResourceTypesFromLevelFilters(List<LevelFilter> levelFilters){
        ArrayList<String> resourceTypes = new ArrayList<>();
        if (levelFilters == null || levelFilters.isEmpty()) {
            return null; // No level filters to process
        }
        for (LevelFilter levelFilter : levelFilters) {
            String type = levelFilter.getType();
            // A value such as "a#b#c" splits into three parts, and only the first two are used.
            String[] tempValues = levelFilter.getValues().split("#");
            if (tempValues.length < 2) {
                continue; // Substring ('~') filters name no exact resource types
            }
            String valueBase = tempValues[0];
            String values = tempValues[1];

            // Process based on the type of level filter
            if ("MRT".equalsIgnoreCase(type)) {
                // MRT values are matched against the named column of AM_ManagedResourceType and
                // the matching RESOURCETYPE values are added, so one value can expand to many
                // types or to none.
                resourceTypes.addAll(getResourceTypeListFromMRTFilter(valueBase, values));
            } else if ("MO".equalsIgnoreCase(type) && "TYPE".equalsIgnoreCase(valueBase)) {
                // A filter on the type column adds each comma-separated value as one type, like
                // the MRT branch.
                resourceTypes.addAll(Arrays.asList(values.split(",")));
            }
        }
        return resourceTypes;
    }

    /**
     * Builds the WHERE text from the checked column name and one placeholder per value, then binds
     * the values in order starting at index 1. On any error the stack trace is printed and the
     * types read so far are returned, possibly none.
     */
    private static List<String> getResourceTypeListFromMRTFilter(String column, String values){
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> resourceTypes = new ArrayList<>();
        try {
            String[] valueList = values.split(",");
            // The column name goes into the SQL text rather than into a parameter, so it is first
            // passed through AMSecurityUtil.matchTableNamePattern.
            String sanitizedColumn = AMSecurityUtil.matchTableNamePattern(column);
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCETYPE FROM AM_ManagedResourceType mrt WHERE " + sanitizedColumn + DBQueryUtil.getInPreparedStmt(valueList.length));
            for(int i=0; i<valueList.length;i++){
                ps.setString(i+1, valueList[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                resourceTypes.add(rs.getString("RESOURCETYPE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceTypes;
    }

    /**
     * Keeps the ids that have the named custom field set to one of the listed values. Any null or
     * empty input returns a new empty list rather than the input, so a caller that uses the result
     * as a filter drops everything. DISTINCT keeps each id once, but row order follows the
     * database and not the input list.
     */
    public static List<Long> filterCustomFieldResources(List<Long> resourceIds, String fieldType, String fieldValues) {
        if (resourceIds == null || resourceIds.isEmpty() || fieldType == null || fieldValues == null) {
            return new ArrayList<>();
        }

        String[] values = fieldValues.split(",");

        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> filteredResourceIds = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT distinct RESOURCEID from AM_MYFIELDS_METADATA meta " +
                    "INNER JOIN AM_MYFIELDS_TEMPLATEDATA tdata on meta.FIELDID = tdata.FIELDID " +
                    "AND tdata.VALUE "+DBQueryUtil.getInPreparedStmt(values.length)+" and meta.DISPLAYNAME = ? " +
                    "INNER JOIN AM_MYFIELDS_LISTDATA ldata on ldata.VALUEID = tdata.VALUEID " +
                    "and ldata.RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.size()));
            // Placeholders are bound in the order they appear in the SQL: first the values, then
            // the field display name, then the resource ids. For values "x,y" and ids [5, 9], x
            // binds at 1, y at 2, the name at 3, 5 at 4 and 9 at 5.
            int index = 1;
            for (String value : values) {
                ps.setString(index++, value);
            }
            ps.setString(index++, fieldType);

            for (int i = 0; i < resourceIds.size(); i++) {
                // index already points past the name here, so index + i reaches each id's slot
                // without further increments.
                ps.setLong(index + i, resourceIds.get(i));
            }
            
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long resourceId = rs.getLong("RESOURCEID");
                filteredResourceIds.add(resourceId);
            }
        } catch (Exception e) {
            AMLog.debug("#Report Builder : Error filtering resources by custom field: " + e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return filteredResourceIds;
    }
   
    /**
     * Fills the tree for one level and then recurses into the first child level only; this method
     * never processes the other child levels. A null tree marks the root, so a new tree is made
     * and its nodes are attached with no parent. Empty ids or periods return the tree as it came,
     * possibly null, and end the recursion.
     */
    public static ReportTree processHierarchyLevel(
            HierarchyLevel level,
            List<Long> resourceIds,
            List<TimePeriodDTO> timePeriods,
            ReportTree reportDataTree,
            ReportContext reportContext,
            Set<String> generalStats
            ) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            AMLog.debug("#Report Builder : No resource IDs provided for processing level: " + level.getName());
            return reportDataTree; // Return the report tree unchanged if no resource IDs are provided
        }
        if (timePeriods == null || timePeriods.isEmpty()) {
            AMLog.debug("#Report Builder : No time periods provided for processing level: " + level.getName());
            return reportDataTree; // Return the report tree unchanged if no time periods are provided
        }   
    
        boolean isRootLevel = false;
        Map<Long, Long> childVsParentMap = new HashMap<>();
        if(reportDataTree == null){
            reportDataTree = new ReportTree();
            isRootLevel = true; // This is the top level
        }else{
            // Below the root, the incoming ids are the previous level's nodes. They are replaced
            // by the children found under them, so the recursion passes this level's ids on as the
            // next level's parents. If no children are found, the incoming ids are kept and their
            // nodes attach with no parent.
            childVsParentMap= buildChildParentMap(level, resourceIds);
            if (!childVsParentMap.isEmpty()) {
                resourceIds = new ArrayList<>(childVsParentMap.keySet());
            }
        }

        // Extract fields to be processed
        List<String> fieldsList = extractFieldsList(level);
        // Field data goes in first, then the attribute stats for every period, both for the same
        // ids. processBatchAttributes always gets the map object, which is empty at the root,
        // because executeAttributeQuery calls get on it directly.
        addFieldsData(reportContext,reportDataTree, resourceIds, fieldsList, (isRootLevel ? null : childVsParentMap),isRootLevel, level.getName());
        AMLog.info("#Report Builder : Report Tree after field data processing: " + reportDataTree);
        processBatchAttributes(level,resourceIds, timePeriods,reportDataTree, childVsParentMap,generalStats);
        AMLog.info("#Report Builder : Report Data Tree after attribute processing: " + reportDataTree);

        AMLog.info("#Report Builder : Processing next level for: " + level.getName());
        List<HierarchyLevel> childLevels = level.getChildLevels();
        if (childLevels != null && !childLevels.isEmpty()) {
            return processHierarchyLevel(childLevels.get(0), resourceIds, timePeriods, reportDataTree,reportContext,generalStats);
        } else {
            AMLog.debug("#Report Builder : No child levels to process for level: " + level.getName());
            return reportDataTree; // Return the report tree if no child levels are present
        }
    
    }

    /**
     * Takes the resource type of the level's first attribute and finds the children of that type
     * under the given parents, filtered by the level filters; the other attributes do not affect
     * the type. A level without attributes gets an empty map, which makes processHierarchyLevel
     * keep the parent ids.
     */
    public static Map<Long,Long> buildChildParentMap(HierarchyLevel level, List<Long> parentResourceIds) {
        List<AttributeSummaryCustomConfig.Attribute> attributes = level.getAttributes();
        if(attributes == null || attributes.isEmpty()) {
            return new HashMap<>(); // No attributes to build parent-child map from
        }

        // The first attribute is used to determine the resource type
        List<String> resourceTypes = getResourceTypeForAttribute(attributes.get(0).getId());
        return getParentChildMap(parentResourceIds, resourceTypes, level.getLevelFilters());
       
    }

    /**
     * The id is parsed as a long; if parsing or the cache lookup throws, the type stays "Disk".
     * The result is always a one-element list.
     */
    private static List<String> getResourceTypeForAttribute(String attributeId) {
        String resourceType = "Disk";
        try {
            resourceType = AttributesGlobalCache.getResourceType(Long.parseLong(attributeId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.singletonList(resourceType);
    }

    /**
     * Returns a map from child id to parent id for children of the given types under the listed
     * parents. A child found under several listed parents keeps only the parent from the last row
     * read, because put overwrites.
     */
    private static Map<Long, Long> getParentChildMap(List<Long> parentResourceIds, List<String> resourceTypes, List<LevelFilter> levelFilters) {
        Map<Long, Long> childVsParentMap = new HashMap<>();
        ResultSet rs = null;
        if (parentResourceIds == null || parentResourceIds.isEmpty() || resourceTypes == null || resourceTypes.isEmpty()) {
            return childVsParentMap; // Return empty map if no parent IDs or resource types are provided
        }
        PreparedStatement ps = null;
        try {
            // The parent ids are Long values, so the joined text holds only digits and commas. It
            // goes straight into the SQL, while the types and filter values are bound as
            // parameters.
            String inClause = parentResourceIds.stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));

            // Collecting conditions from level filters
            List<LevelFilterQueryCondition> levelFilterQueryConditions = getQueryConditionsFromLevelFilters(levelFilters);

            // Preparing the SQL query
            String sqlQuery = "SELECT AM_PARENTCHILDMAPPER.CHILDID, AM_PARENTCHILDMAPPER.PARENTID " +
                    "FROM AM_ManagedObject " +
                    "INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID " +
                    "LEFT JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE " +
                    "WHERE AM_ManagedObject.TYPE " + DBQueryUtil.getInPreparedStmt(resourceTypes.size()) +
                    " AND AM_PARENTCHILDMAPPER.PARENTID IN (" + inClause + ")";

            // Filter conditions are appended after the parent IN list, so their placeholders
            // follow the type placeholders. The binding loops below must therefore walk the types
            // first and then the conditions in this same order.
            for(LevelFilterQueryCondition condition : levelFilterQueryConditions) {
                sqlQuery += " AND " + condition.getQueryCondition();
            }

            ps = AMConnectionPool.getPreparedStatement(sqlQuery);

            //Setting the values for the PreparedStatement
            int paramIndex = 1;
            for (String resourceType : resourceTypes) {
                ps.setString(paramIndex++, resourceType);
            }
            // Adding values for level filter conditions
            for(LevelFilterQueryCondition condition : levelFilterQueryConditions) {
                // Only STRING conditions are bound; getQueryConditionsFromLevelFilters sets that
                // type on every condition it builds.
                if("STRING".equals(condition.getParamDataType())) {
                    List<String> values = condition.getValues();
                    for (String value : values) {
                        ps.setString(paramIndex++, value);
                    }
                }
            }

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long childId = rs.getLong("CHILDID");
                long parentId = rs.getLong("PARENTID");
                childVsParentMap.put(childId, parentId);
            }

            
        } catch (Exception e) {
            AMLog.debug("#Report Builder : Error fetching parent-child relationships: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return childVsParentMap;
    }

    /**
     * Turns MO and MRT level filters into SQL conditions with placeholders. CUSTOM_FIELD filters,
     * empty filters, malformed values and unknown types are skipped, and an error in one filter
     * skips only that filter.
     */
    private static List<LevelFilterQueryCondition> getQueryConditionsFromLevelFilters(List<LevelFilter> levelFilters) {
        List<LevelFilterQueryCondition> queryConditions = new ArrayList<>();
        if (levelFilters == null || levelFilters.isEmpty()) {
            return queryConditions; // No level filters to process
        }
        for (LevelFilter levelFilter : levelFilters) {
            try {
                String filterCategory = levelFilter.getType();
                String values = levelFilter.getValues();
                if (values == null || values.isEmpty() || "CUSTOM_FIELD".equals(filterCategory)) {
                    // Skip empty filters or those handled elsewhere
                    // Custom field filters are handled in a different method
                    continue;
                }
                // The delimiter is '#' if the value holds one anywhere, else '~'. The split uses
                // the first '#' or '~' as the separator, so "NAME~a,b" gives column NAME and
                // tokens a and b.
                String delimiter = values.contains("#") ? "#" : "~";
                String[] parts = values.split("[#~]", 2);
                if (parts.length < 2) continue; // Invalid format, skip this filter
                String filterColumn = parts[0];
                String filterValues = parts[1];
                List<String> tokens = Arrays.asList(filterValues.split(","));
                // An empty value part splits to a single blank token, which is skipped so that no
                // empty IN or LIKE list is built.
                if (tokens.isEmpty() || (tokens.size() == 1 && tokens.get(0).trim().isEmpty())) {
                    continue; // No valid tokens, skip this filter
                }
                LevelFilterQueryCondition queryCondition = new LevelFilterQueryCondition();
                String columnCondition = getColumnCondition(filterCategory, filterColumn);
                if (columnCondition.isEmpty()) {
                    continue; // Skip if the condition is not valid
                }
               
                queryCondition.setConditionColumnName(columnCondition);

                if ("#".equals(delimiter)) {
                    // Exact match: "TYPE#A,B" on MO gives "AM_ManagedObject.TYPE" followed by the
                    // placeholder text for two values, bound to A and B.
                    queryCondition.setQueryCondition(columnCondition + DBQueryUtil.getInPreparedStmt(tokens.size()));
                    queryCondition.setParamDataType("STRING");
                    queryCondition.setValues(tokens);
                } else if ("~".equals(delimiter)) {
                    // Substring match: each token is wrapped in '%', and the column gets one LIKE
                    // per token, joined by OR inside parentheses. "NAME~a,b" therefore binds "%a%"
                    // and "%b%" and matches either one.
                    List<String> likeValues = tokens.stream().map(value -> "%" + value + "%").collect(Collectors.toList());
                    StringBuilder queryBuilder = new StringBuilder();
                    queryBuilder.append("(");
                    for (int i = 0; i < tokens.size(); i++) {
                        if (i > 0) {
                            queryBuilder.append(" OR ");
                        }
                        queryBuilder.append(columnCondition).append(" LIKE ?");
                    }
                    queryBuilder.append(")");
                    queryCondition.setQueryCondition(queryBuilder.toString());
                    queryCondition.setParamDataType("STRING");
                    queryCondition.setValues(likeValues);
                }
                queryConditions.add(queryCondition);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("#Report Builder : Error processing level filter: " + e.getMessage());
            }
        }
        return queryConditions;
    }

    /**
     * Prefixes the checked column with the table for the filter type. Any type other than MO or
     * MRT gives an empty string, which the caller treats as a skip. A null type throws in the
     * switch, and the caller's catch skips that filter.
     */
    private static String getColumnCondition(String filterCategory, String filterColumn) {
        // The column name is placed into the SQL text, so it is validated first
        String sanitizedColumn = AMSecurityUtil.matchTableNamePattern(filterColumn);
        switch (filterCategory) {
            case "MO":
                return "AM_ManagedObject." + sanitizedColumn;
            case "MRT":
                return "AM_ManagedResourceType." + sanitizedColumn;
            default:
              return "";
        }
    }

    /**
     * Returns each field's source except PK_D, whose value addFieldsData stores separately under a
     * key that includes the level name. The level must have a non-null field list.
     */
    public static List<String> extractFieldsList(HierarchyLevel level){
        List<AttributeSummaryCustomConfig.Field> fields = level.getFields();
        return fields.stream()
                .map(AttributeSummaryCustomConfig.Field::getSource)
                .filter(source -> !"PK_D".equals(source))
                .collect(Collectors.toList());
    }
    
    /**
     * Runs one query for all the resource ids. For each row it gets or creates the node, stores
     * the display name and fields, and attaches the node to its parent. Only SQLException is
     * caught; other exceptions reach the caller.
     */
    public static void addFieldsData(ReportContext reportContext, ReportTree reportDataTree, List<Long> resourceIds, List<String> fields, Map<Long, Long> parentMap, boolean isRootLevel, String levelName) {
        ResultSet resultSet = null;
        try {
            String sqlQuery = buildFieldsQuery(resourceIds, fields);
            AMLog.info("#Report Builder : Executing fields query: " + sqlQuery);
            resultSet = AMConnectionPool.executeQueryStmt(sqlQuery);

            while(resultSet.next()){
                long resourceId = resultSet.getLong("RESOURCEID");
                String displayName = resultSet.getString("DISPLAYNAME");
                ReportNode node = reportDataTree.getOrCreateNode(resourceId);

                // The key includes the level name, so a level named Servers stores "PK_D_Servers",
                // and names from different levels do not overwrite each other on the same node.
                String displayNameKey = "PK_D" + "_" + levelName;
                node.getProperties().put(displayNameKey, displayName);
                for (String field : fields) {
                    if(FieldQueryBuilder.isStaticField(field)) {
                        node.getProperties().put(field, getStaticFieldValue(reportContext, field));
                        continue; // Static field values come from the report context, not the result set
                    }
                    // Non-static fields must be columns of the fields query under these exact
                    // names. A null column value leaves any earlier value of that property in
                    // place.
                    String value = resultSet.getString(field);
                    if (value != null) {
                        node.getProperties().put(field, value);
                    }
                }

                // parentMap is null at the root, and at lower levels an id that is missing from
                // the map also gets a null parent.
                Long parentId = isRootLevel ? null : (parentMap != null ? parentMap.get(resourceId) : null);
                reportDataTree.attachNode(parentId, resourceId);
            }
        } catch (SQLException e) {
            AMLog.debug("#Report Builder : Error fetching fields data: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }
    
    /**
     * Appends a WHERE on mo.RESOURCEID, so the builder's query must use the alias mo and have no
     * WHERE of its own. With null or empty ids, no WHERE is added and the query is not limited by
     * resource id.
     */
    public static String buildFieldsQuery(List<Long> resourceIds, List<String> fields) {
        String sqlQuery = FieldQueryBuilder.builder()
            .addFields(fields)
            .build();
        
        if (resourceIds != null && !resourceIds.isEmpty()) {
            String inClause = resourceIds.stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));
            sqlQuery += " WHERE mo.RESOURCEID IN (" + inClause + ")";
        }
        
        return sqlQuery;
    }

    /**
     * Builds each attribute's table and stat list once, then builds and runs a fresh query set for
     * each time period. Any exception, including an unknown stat name, stops the rest of the
     * level's attribute work, while stats already written stay in the tree.
     */
    private static void processBatchAttributes(HierarchyLevel level, List<Long> resourceIds, List<TimePeriodDTO> timePeriods, ReportTree reportDataTree, Map<Long, Long> childVsParentMap, Set<String> generalStats) {
        if (level.getAttributes() == null || level.getAttributes().isEmpty()) {
            AMLog.debug("#Report Builder : No attributes to process for level: " + level.getName());
            return;
        }

        try {
            // Map each attribute key to its source table name and its stat types
            Map<String, String> attributeTableMap = new HashMap<>();
            Map<String, List<AttributeSummaryQueryBuilder.StatType>> attributeStatTypesMap = new HashMap<>();

            for (AttributeSummaryCustomConfig.Attribute attributeConfig : level.getAttributes()) {
                String attributeKey = attributeConfig.getId();

                List<Long> attributeids = AttributeFetcherCache.getAttributeIdsForKey(attributeKey);
                // The table comes from the key's first attribute id and is used for every id under
                // that key; an empty id list throws and ends attribute processing for the level.
                String sourceTableName = getAttributeSourceTableName(attributeids.get(0)); // Assuming all attributes in the list have the same source table name

                List<AttributeSummaryQueryBuilder.StatType> statTypes = listFromStatsOrThrow(attributeConfig.getStats());
                // Stat names are collected into the generalStats set, which is shared by all
                // levels; a set keeps each name once, so repeated stats add nothing.
                if(statTypes!=null)
                    statTypes.stream()
                    .map(Enum::name)
                    .forEach(generalStats::add);

                attributeTableMap.put(attributeKey, sourceTableName);
                attributeStatTypesMap.put(attributeKey, statTypes);
            }
            
            // A new builder is made for each period so that its queries carry only that period's
            // time range; the same attributes and ids are added every time.
            for (TimePeriodDTO timePeriod : timePeriods) {
                AMLog.info("#Report Builder : Processing time period: " + timePeriod.getDisplayName() + " (" + timePeriod.getStartTime() + " - " + timePeriod.getEndTime() + ")");
                // Build the attribute summary queries
                AttributeSummaryQueryBuilder.Builder queryBuilder = AttributeSummaryQueryBuilder.builder()
                    .addResourceIds(resourceIds)
                    .setTimeRange(timePeriod.getStartTime(), timePeriod.getEndTime());
                // Add each attribute with its stats
                attributeTableMap.forEach((attributeKey, tableName) ->
                    queryBuilder.addAttribute(attributeKey, tableName, attributeStatTypesMap.get(attributeKey))
                );
                List<AttributeSummaryQueryBuilder.QueryInfo> queryInfos = queryBuilder.build();
                //Execute each query and process results
                for(AttributeSummaryQueryBuilder.QueryInfo queryInfo : queryInfos) {
                    AMLog.info("#Report Builder : Executing SQL Query for period " + timePeriod.getDisplayName() + ": " + queryInfo);
                    executeAttributeQuery(queryInfo, reportDataTree, childVsParentMap,timePeriod.getDisplayName());
                }
            }
        } catch (Exception e) {
            AMLog.debug("#Report Builder : Error processing batch attributes: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Looks up the archive table of one attribute. No row, or an SQLException, falls back to
     * DEFAULT_TABLE_NAME, while a row whose column is null returns null. The id is a long, so it
     * is placed directly into the SQL text.
     */
    public static String getAttributeSourceTableName(long attributeId) {
        ResultSet rs = null;
        try {
            String query = "SELECT ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = " + attributeId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                return rs.getString("ARCHIVEDDATA_TABLENAME");
            }
        } catch (SQLException e) {
            AMLog.debug("#Report Builder : Error fetching attribute source table: " + e.getMessage());
            e.printStackTrace();
            
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return DEFAULT_TABLE_NAME;
    }

    /**
     * Maps each stat's display name to a StatType through an Optional and throws
     * IllegalArgumentException on the first unknown name, so one bad stat fails the whole list.
     */
    public static List<AttributeSummaryQueryBuilder.StatType> listFromStatsOrThrow(List<AttributeSummaryCustomConfig.Stat> stats) {
    return stats.stream()
        .map(AttributeSummaryCustomConfig.Stat::getType)
        .map(type -> AttributeSummaryQueryBuilder.StatType.fromDisplayName(type)
            .orElseThrow(() -> new IllegalArgumentException("Unknown stat type: " + type)))
        .collect(Collectors.toList());
    }

    /**
     * Each result row gives a resource id in RESID, an ATTRIBUTEID, and one column per fetched
     * stat named after the StatType constant. Every stat is stored under the attribute's key and
     * the period label, and the node is attached to its parent from the map, or to null when the
     * id is not a key.
     */
    public static void executeAttributeQuery(AttributeSummaryQueryBuilder.QueryInfo queryInfo, ReportTree reportDataTree, Map<Long, Long> childVsParentMap, String periodName){
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(queryInfo.getQuery());
            Set<AttributeSummaryQueryBuilder.StatType> statsFetched = queryInfo.getStatsFetched();
            AMLog.info("#Report Builder : Attribute Query: "+queryInfo.getQuery());

            while (rs.next()) {
                long resourceId = rs.getLong("RESID");
                ReportNode node = reportDataTree.getOrCreateNode(resourceId);
                long attributeId = rs.getLong("ATTRIBUTEID");
                for (AttributeSummaryQueryBuilder.StatType statType : statsFetched) {
                    // getDouble returns 0 for an SQL NULL, so a missing stat is stored as 0 rather
                    // than skipped.
                    double statValue = rs.getDouble(statType.name());
                    // Stats are stored under the key that AttributeFetcherCache gives for the
                    // row's attribute id, not under the numeric id itself.
                    String attributeKey = AttributeFetcherCache.getKey(attributeId);
                    node.addStat(attributeKey, periodName, statType.name(), statValue);
                }
                // At the root the map is empty, so get returns null and the node is attached with
                // no parent.
                reportDataTree.attachNode(childVsParentMap.get(resourceId), resourceId);
            }
        } catch (SQLException e) {
            AMLog.debug("#Report Builder : Error executing attribute query: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
