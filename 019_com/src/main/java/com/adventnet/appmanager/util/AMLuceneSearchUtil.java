/*
 * Runs AppLog searches against a Lucene-backed index and shapes the results into response maps for
 * the web client. getRawAppData is the main entry: it loads the log type's column list into a
 * per-request ApplogSearchContext, rewrites the query (log type, field case, include, exclude,
 * limit), and then returns either a column header (page 0 without aggregation), an aggregation
 * result from AggregationDemo, or a paged search through getSearchResultList and getSearchResults.
 * The other public entry points create a context in REQUEST_CTX only when none exists and remove
 * only the one they created, so nested calls share the caller's column list and paging pointers.
 * Failures come back as maps with an empty data list and an error map for codes 1501 to 1505. Many
 * static members simply delegate to ApplogQueryHelper or ApplogResultFormatter.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.search.AggregationDemo;
import com.adventnet.logsearch.search.AggregationQueryParser;
import com.adventnet.logsearch.search.CombinedCriteria;
import com.adventnet.logsearch.search.CombinedResult;
import com.adventnet.logsearch.search.CombinedSearchHandler;
import com.adventnet.logsearch.search.Constraint;
import com.adventnet.logsearch.search.LongConstraint;
import com.adventnet.logsearch.search.LuceneCriteria;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Lazily created singleton. Per-request state, such as columnList, userDataMap and
 * luceneConstraintArr, is read through ctx(), so the only instance field is the indexing handle.
 */
public class AMLuceneSearchUtil {

    /**
     * Because the instance is a singleton, this handle is shared by all callers. setAPMAppLogType
     * is called on it before each aggregation or search, so it carries whatever log type the
     * latest call set.
     */
    private LogIndexingAPI indexingAPI = LogIndexingAPI.getInstance();
    private static AMLuceneSearchUtil searchUtil = null;
    /**
     * Every read of the column list, the userdata pointers and the constraints goes through this
     * method. The private helpers below expect REQUEST_CTX to already hold a context, and the
     * public entry points arrange for that.
     */
    private static ApplogSearchContext ctx() { return ApplogSearchContext.ctx(); }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AMLuceneSearchUtil getInstance() {
        if (searchUtil == null) {
            searchUtil = new AMLuceneSearchUtil();
        }
        return searchUtil;
    }

    /**
     * Unlike the other entry points, this always sets a brand-new context, even if one exists, and
     * removes it in finally. Nothing from an earlier call's column list or userdata is visible to
     * this one.
     */
    public HashMap getRawAppData(String srchStr, int page, int rows, Boolean needColNames,
                                  JSONObject userdata, long startTime, long endTime, Properties prop) throws IOException {
        ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        try {
            return getRawAppDataInternal(srchStr, page, rows, needColNames, userdata, startTime, endTime, prop);
        } finally {
            ApplogSearchContext.REQUEST_CTX.remove();
        }
    }

    /**
     * Does not install a context itself. It hands this instance to ApplogTrendService and logs the
     * elapsed time in finally, so the time is logged even when the call throws.
     */
    public Map getAppTrendData(String srchStr, long startTime, long endTime, Properties prop) throws IOException {
        long t0 = System.currentTimeMillis();
        try {
            return ApplogTrendService.getInstance().getAppTrendData(srchStr, startTime, endTime, prop, this);
        } finally {
            AMLog.logApplogAgentInfo("getAppTrendData: elapsed=" + (System.currentTimeMillis() - t0) + "ms");
        }
    }

    /**
     * Converts the query, turns the 1-based page into a row offset, runs the search and adds page,
     * records and total to the result.
     */
    public HashMap getSearchResultList(String input,int page,int rows,String logType,long startTime, long endTime) throws IOException {

        // A context is created here, and removed in finally, only when none exists. When called
        // from getRawAppDataInternal, the caller's context is used, with its columnList and copied
        // userdata already filled.
        boolean ownCtx = ApplogSearchContext.REQUEST_CTX.get() == null;
        if (ownCtx) ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        long t0 = System.currentTimeMillis();
        try {
            long tConvert = System.currentTimeMillis();
            String searchQuery;
            // A query rejected with IllegalArgumentException becomes a code 1502 response instead
            // of propagating; other IOExceptions from conversion still propagate.
            try {
                searchQuery = convertQuery(input, logType);
            } catch (IllegalArgumentException iae) {
                AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: invalid query rejected: " + iae.getMessage() + " | query=" + input);
                return buildErrorResponse(page, 1502, iae.getMessage());
            }
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResultList: convertQuery time taken: " + (System.currentTimeMillis() - tConvert) + " ms");
            int range = rows;
            // Page 1 gives offset 0, and page 3 with 25 rows gives offset 50.
            // getSearchResultsInternal uses the offset only to tell the first page from later
            // ones.
            int frmIndex = (page - 1) * range;

            long tSearch = System.currentTimeMillis();
            HashMap resultMap = getSearchResults(searchQuery, range, logType, frmIndex, startTime, endTime);
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResultList: getSearchResults time taken: " + (System.currentTimeMillis() - tSearch) + " ms");

            if (resultMap == null) {
                AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: Search result map null for: " + searchQuery);
                return null;
            }

            // TotalRecords is a Long set by getSearchResultsInternal. It is absent when that
            // method returns early or hits an exception, and then the page total below is 0.
            Long totalCount = (Long)resultMap.get("TotalRecords");
            resultMap.put("page",String.valueOf(page));
            resultMap.put("records",String.valueOf(totalCount));
            // Ceiling division: 51 records with 25 rows gives 2 plus 1 = 3 pages. Zero rows or a
            // missing count gives 0.
            long totalPage = range > 0 && totalCount != null ? (totalCount / range + (totalCount % range > 0 ? 1 : 0)) : 0;
            resultMap.put("total",totalPage);
            return resultMap;
        } finally {
            // Runs on every exit, including the error return, so the total time is always logged.
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResultList: Total time taken: " + (System.currentTimeMillis() - t0) + " ms | query=" + input);
            if (ownCtx) ApplogSearchContext.REQUEST_CTX.remove();
        }
    }

    /**
     * Public wrapper around getSearchResultsInternal that uses the same own-context rule as
     * getSearchResultList and logs the elapsed time in finally.
     */
    public HashMap getSearchResults(String searchQuery,int range,String logType,int frmIndex,long startTime,long endTime) {

        boolean ownCtx = ApplogSearchContext.REQUEST_CTX.get() == null;
        if (ownCtx) ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        long t0 = System.currentTimeMillis();
        try {
            return getSearchResultsInternal(searchQuery, range, logType, frmIndex, startTime, endTime);
        } finally {
            long elapsed = System.currentTimeMillis() - t0;
            AMLog.logApplogAgent("AMLuceneSearchUtil:: getSearchResults: Time taken: " + elapsed + " ms | type=" + logType + " | query=" + searchQuery);
            if (ownCtx) ApplogSearchContext.REQUEST_CTX.remove();
        }
    }

    @SuppressWarnings({"unchecked","rawtypes"})
    public static HashMap getSearchResultDetails(String query, HashMap resultMap) {
        return ApplogResultFormatter.getSearchResultDetails(query, resultMap);
    }

    /**
     * Builds display metadata without running a search: widget type, chart type, table header and
     * chart options. The header prefers the aggregation-derived one. When that is empty, it falls
     * back to the projected columns of the current context's column list.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    public static HashMap<String, Object>  getQueryDisplayDetails(String query) {

        HashMap<String, Object> resultMap = new HashMap<>();
        String widgetType = ApplogResultFormatter.detectWidgetType(query);
        String logType = ApplogQueryHelper.extractLogTypeValue(query);

        String chartType = getChartTypeForQuery(query, widgetType);
        resultMap.put("widgetType",widgetType);
        resultMap.put("chartType",chartType);

        List<Map<String, Object>> tableHeader = ApplogResultFormatter.buildTableHeaderForAggregationQuery(query, logType);
        if (tableHeader.isEmpty()) {
            tableHeader = ApplogResultFormatter.buildTableHeaderForColumns(getProjectedColumnsForHeader(query), logType);
        }
        resultMap.put("tableHeader",tableHeader);

        // The chart options come from the widget type and chart type chosen just above, so those
        // two must be computed first.
        HashMap chartMap = getDefaultChartType(widgetType,chartType);
        resultMap.put("possibleChartTypes",chartMap.get("possibleChartType"));
        resultMap.put("defaultChartType",chartMap.get("defaultChartType"));
        return  resultMap;
    }

    /**
     * Maps a chart type and widget type to the offered charts and a default chart. For example,
     * chart "table" with widget "aggregation" offers bar, line, area and number, with number as
     * the default. A chart type other than table, pie, bar or stackedbar leaves the list empty and
     * the default null.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    private static HashMap getDefaultChartType(String widgetType,String chartType)
    {
        HashMap resultMap = new HashMap<>();
        List<String> possibleChartType = new ArrayList<>();
        String defaultChartType = null;
        if(chartType.equalsIgnoreCase("table"))
        {
            // The switch on widgetType is case-sensitive, while the chart type checks ignore case.
            switch (widgetType) {
                case "vTable" : possibleChartType.add("bar");possibleChartType.add("line");possibleChartType.add("area");defaultChartType = "bar";break;
                case "aggregation":possibleChartType.add("bar");possibleChartType.add("line");possibleChartType.add("area");possibleChartType.add("number");defaultChartType = "number";break;
                case "count":possibleChartType.add("number");defaultChartType = "number";break;
                default:possibleChartType.add("table");defaultChartType = "table";
            }
        }
        else if(chartType.equalsIgnoreCase("pie")){
            possibleChartType.add("bar");possibleChartType.add("pie");possibleChartType.add("table");defaultChartType = "pie";
        }
        else if(chartType.equalsIgnoreCase("bar")){
            // A groupby widget with a bar chart type offers only bar and table. Any other widget
            // with bar also offers line and area.
            if (widgetType.equalsIgnoreCase("groupby")) {
                possibleChartType.add("bar");possibleChartType.add("table");
            } else {
                possibleChartType.add("bar");possibleChartType.add("line");possibleChartType.add("area");possibleChartType.add("table");
            }
            defaultChartType = "bar";
        }
        else if(chartType.equalsIgnoreCase("stackedbar")){
            possibleChartType.add("bar");possibleChartType.add("table");defaultChartType = "bar";
        }
        resultMap.put("possibleChartType",possibleChartType);
        resultMap.put("defaultChartType",defaultChartType);
        return resultMap;
    }

    /**
     * Delegates to the ApplogQueryParser singleton under the own-context rule.
     * IllegalArgumentException for an invalid query propagates, and callers map it to code 1502.
     */
    public String convertQuery(String input,String type) throws IOException {

        boolean ownCtx = ApplogSearchContext.REQUEST_CTX.get() == null;
        if (ownCtx) ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        try {
            return ApplogQueryParser.getInstance().convertQuery(input, type);
        } finally {
            if (ownCtx) ApplogSearchContext.REQUEST_CTX.remove();
        }
    }

    /**
     * Validates by running the same rewrite chain as the aggregation path and converting the
     * remaining filter. The converted query is discarded; only a thrown exception signals an
     * invalid query. A null prop or a blank logtype throws IllegalArgumentException before any
     * context is touched.
     */
    public static void validateQuery(String input, Properties prop) throws IOException {

        if (prop == null) {
            throw new IllegalArgumentException("Log type properties are required to validate an AppLog query");
        }

        String logType = (String) prop.get("logtype");
        if (logType == null || logType.trim().isEmpty()) {
            throw new IllegalArgumentException("Log type is required to validate an AppLog query");
        }

        // The caller's context is saved and restored in finally rather than removed. This lets
        // validation run mid-request without wiping the caller's column list.
        ApplogSearchContext previousContext = ApplogSearchContext.REQUEST_CTX.get();
        // A fresh context makes setFieldColumnList write the column list here and not into the
        // caller's context.
        ApplogSearchContext.REQUEST_CTX.set(new ApplogSearchContext());
        try {
            AMLuceneSearchUtil searchUtil = getInstance();
            searchUtil.setFieldColumnList(prop);

            // Order matters: field case is fixed against the column list loaded just above.
            // Include, exclude and limit clauses are then stripped, so only the filter is left for
            // conversion.
            String query = ApplogQueryHelper.replaceLogType(input, logType);
            query = ApplogQueryHelper.fixAggregationFieldCase(query, ctx().columnList);
            query = ApplogQueryHelper.stripInclude(query);
            query = ApplogQueryHelper.stripExclude(query);
            query = ApplogQueryHelper.stripLimit(query);
            String filterQuery = ApplogQueryHelper.stripAggregationFunctions(query);
            searchUtil.convertQuery(filterQuery, logType);
        } finally {
            if (previousContext == null) {
                ApplogSearchContext.REQUEST_CTX.remove();
            } else {
                ApplogSearchContext.REQUEST_CTX.set(previousContext);
            }
        }
    }

    public static String replaceLogType(String query, String newValue) {
        return ApplogQueryHelper.replaceLogType(query, newValue);
    }

    public static String fixAggregationFieldCase(String query, List<String> columnList) {
        return ApplogQueryHelper.fixAggregationFieldCase(query, columnList);
    }

    public static List<String> extractScalarAggregations(String query) {
        return ApplogQueryHelper.extractScalarAggregations(query);
    }

    public static boolean hasTimeslice(String query) { return ApplogQueryHelper.hasTimeslice(query); }
    public static boolean hasGroupBy(String query) { return ApplogQueryHelper.hasGroupBy(query); }
    public static String stripAggregationFunctions(String query) { return ApplogQueryHelper.stripAggregationFunctions(query); }
    public static int extractLimit(String query) { return ApplogQueryHelper.extractLimit(query); }
    public static String stripLimit(String query) { return ApplogQueryHelper.stripLimit(query); }
    public static String stripInclude(String query) { return ApplogQueryHelper.stripInclude(query); }
    public static String stripExclude(String query) { return ApplogQueryHelper.stripExclude(query); }
    public static String getTimeSlicePattern(Long startTime, Long endTime) { return ApplogQueryHelper.getTimeSlicePattern(startTime, endTime); }
    public static String detectWidgetType(String query) { return ApplogResultFormatter.detectWidgetType(query); }

    /**
     * Projection helpers take the result map and mutate it in place through ApplogResultFormatter.
     */
    public static void applyIncludeProjection(HashMap resultMap, List<String> includeFields, List<String> allCols) { ApplogResultFormatter.applyIncludeProjection(resultMap, includeFields, allCols); }
    public static void applyExcludeProjection(HashMap resultMap, List<String> excludeFields, List<String> allCols) { ApplogResultFormatter.applyExcludeProjection(resultMap, excludeFields, allCols); }

    /**
     * These are instance methods only because they read the column list of the current context.
     */
    public List<String> extractIncludeFields(String query) { return ApplogQueryHelper.extractIncludeFields(query, ctx().columnList); }
    public List<String> extractExcludeFields(String query) { return ApplogQueryHelper.extractExcludeFields(query, ctx().columnList); }

    public List<String> tokenize(String input) {
        return ApplogQueryParser.getInstance().tokenize(input);
    }

    public Constraint parseTokens(List<String> tokensInfix, String logType) throws IOException {
        return ApplogQueryParser.getInstance().parseTokens(tokensInfix, logType);
    }

    public Constraint parseCondition(String input,int type) throws IOException {
        return ApplogQueryParser.getInstance().parseCondition(input, type);
    }

    /**
     * Resolves the name against the current context's column list, so the result depends on which
     * log type's fields were loaded.
     */
    public String getFieldName(String field) {
        return ApplogQueryHelper.resolveFieldName(field, ctx().columnList);
    }

    /**
     * Main request flow. It loads columns, rewrites the query and then takes one of three paths:
     * header only, aggregation, or paged search with limit capping. Include or exclude projection
     * and final formatting are applied to the header and search paths. The aggregation path
     * returns before that projection.
     */
    private HashMap getRawAppDataInternal(String srchStr, int page, int rows, Boolean needColNames,
                                          JSONObject userdata, long startTime, long endTime, Properties prop) throws IOException {
        AMLog.logApplogAgent("AMLuceneSearchUtil:: getRawAppData srchStr=" + srchStr);
        // Must run first, because every later step reads ctx().columnList. If prop has no "fields"
        // entry, the list is left as the fresh context holds it.
        setFieldColumnList(prop);
        String logType = (String) prop.get("logtype");
        // A missing or blank log type ends the request with code 1504.
        if (logType == null || logType.trim().isEmpty()) {
            AMLog.logApplogAgentErr("AMLuceneSearchUtil:: getRawAppDataInternal: logtype missing from prop", null);
            return buildErrorResponse(page, 1504, null);
        }
        AMLog.logApplogAgent("AMLuceneSearchUtil:: logType=" + logType + " columnList.size=" + (ctx().columnList != null ? ctx().columnList.size() : 0));

        // Each clause is read before it is stripped: include, then exclude, then limit. After
        // these steps srchStr holds only the filter and any aggregation part.
        srchStr = ApplogQueryHelper.replaceLogType(srchStr, logType);
        srchStr = ApplogQueryHelper.fixAggregationFieldCase(srchStr, ctx().columnList);

        List<String> includeFields = ApplogQueryHelper.extractIncludeFields(srchStr, ctx().columnList);
        srchStr = ApplogQueryHelper.stripInclude(srchStr);

        List<String> excludeFields = ApplogQueryHelper.extractExcludeFields(srchStr, ctx().columnList);
        srchStr = ApplogQueryHelper.stripExclude(srchStr);

        if (!includeFields.isEmpty()) AMLog.logApplogAgent("AMLuceneSearchUtil:: include: " + includeFields);
        if (!excludeFields.isEmpty()) AMLog.logApplogAgent("AMLuceneSearchUtil:: exclude: " + excludeFields);

        // originalForErrorMemory keeps the limit and aggregation clauses. It is what
        // AggregationDemo receives and what aggregation headers and widget types are built from.
        int limitValue = ApplogQueryHelper.extractLimit(srchStr);
        String originalForErrorMemory = srchStr;
        srchStr = ApplogQueryHelper.stripLimit(srchStr);
        String strippedCheck = ApplogQueryHelper.stripAggregationFunctions(srchStr);
        // Aggregation is detected by whether stripping aggregation functions changes the string.
        boolean hasAggregation = !strippedCheck.equals(srchStr);

        HashMap resultMap = new HashMap<>();

        // Page 0 returns only the column header for plain searches. An aggregation query runs even
        // on page 0.
        if (page == 0 && !hasAggregation) {
            resultMap = buildHeaderResponse(includeFields, excludeFields, resultMap);
        } else {
            long tQueryStart = System.currentTimeMillis();
            int originalRows = rows;
            boolean limitAlreadyReached = false;
            // Limit paging, for example with limit 60 and 25 rows: pages 1 and 2 fetch 25 each,
            // page 3 has 60 − 50 = 10 remaining and fetches 10, and page 4 has −15 remaining, so
            // it is flagged as exhausted and fetches nothing.
            if (limitValue > 0 && !hasAggregation) {
                int effectivePage = Math.max(page, 1);
                int alreadyCollected = (effectivePage - 1) * originalRows;
                int remaining = limitValue - alreadyCollected;
                if (remaining <= 0) { rows = 0; limitAlreadyReached = true; }
                else { rows = Math.min(originalRows, remaining); }
                AMLog.logApplogAgent("AMLuceneSearchUtil:: limit=" + limitValue + " page=" + effectivePage
                        + " originalRows=" + originalRows + " alreadyFetched=" + alreadyCollected
                        + " -> effectiveRows(this page)=" + rows);
            }
            if (hasAggregation) {
                try {
                    // The index handle's log type is set before the pre-count and the aggregation
                    // run.
                    indexingAPI.setAPMAppLogType(logType, "search");
                    String filterQuery = ApplogQueryHelper.stripAggregationFunctions(srchStr);
                    long tAggStart = System.currentTimeMillis();
                    String convertedFilter = convertQuery(filterQuery, logType);
                    // The time clause is added only when both bounds are positive. The 13-digit
                    // zero padding gives every millisecond value the same width, for example 999
                    // becomes 0000000000999.
                    if (startTime > 0 && endTime > 0) {
                        String startStr = String.format("%013d", startTime);
                        String endStr = String.format("%013d", endTime);
                        String timeClause = "TIME:[" + startStr + " TO " + endStr + "]";
                        // With an empty filter the time clause stands alone; otherwise the filter
                        // is wrapped in parentheses before AND.
                        convertedFilter = (convertedFilter != null && !convertedFilter.trim().isEmpty())
                                ? "(" + convertedFilter + ") AND " + timeClause : timeClause;
                    }
                    // A fixed cap of 20,000,000 documents. The pre-count is run with this cap, and
                    // a larger match count returns code 1505 without running the aggregation.
                    long aggregationLimit = 20000000L;
                    if (aggregationLimit > 0) {
                        long tCount = System.currentTimeMillis();
                        long matchedCount = AggregationDemo.countAggregationMatches(convertedFilter, logType, startTime, endTime, aggregationLimit);
                        AMLog.logApplogAgent("AMLuceneSearchUtil:: [AGGREGATION] pre-count=" + matchedCount
                                + " limit=" + aggregationLimit + " time=" + (System.currentTimeMillis() - tCount) + " ms | " + srchStr);
                        if (matchedCount > aggregationLimit) {
                            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: aggregation skipped because matched docs exceeded limit "
                                    + aggregationLimit + " | query=" + srchStr);
                            return buildAggregationErrorResponse(page, 1505, "matchedDocs>" + aggregationLimit, originalForErrorMemory, logType);
                        }
                    }
                    // The time range is set through static calls on both classes, so it must be
                    // set before getAggDemoResults reads it.
                    AggregationDemo.setTimeRange(startTime, endTime);
                    AggregationQueryParser.setTimeRange(startTime, endTime);
                    long tLucene = System.currentTimeMillis();
                    Map aggResults = AggregationDemo.getAggDemoResults(originalForErrorMemory,convertedFilter,logType);
                    long luceneAggTime = System.currentTimeMillis() - tLucene;
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: [AGGREGATION] Lucene search time alone: " + luceneAggTime + " ms | " + srchStr);
                    AMLog.logApplogAgent("AMLuceneSearchUtil:: [AGGREGATION] Agg time (filter-build + lucene): " + (System.currentTimeMillis() - tAggStart) + " ms | " + srchStr);
                    // Internal keys are removed so they do not reach the client. _totalHits takes
                    // precedence over _rowCount: _totalHits 0 with _rowCount 5 gives a count of 0,
                    // which returns code 1501.
                    if (aggResults != null && !aggResults.isEmpty()) {
                        aggResults.remove("_isNumeric");
                        Object rowCount = aggResults.remove("_rowCount");
                        Object docMatchCount = aggResults.remove("_totalHits");
                        long totalCount=0;
                        if(docMatchCount != null) {
                            totalCount = Long.parseLong(docMatchCount.toString());
                        } else if(rowCount != null) {
                            totalCount=Long.parseLong(rowCount.toString());
                        }
                        if(totalCount<=0) {
                            AMLog.logApplogAgent("AMLuceneSearchUtil:: aggregation filter returned no data | " + srchStr);
                            return buildAggregationErrorResponse(page, 1501, null, originalForErrorMemory, logType);
                        }
                        resultMap.put("TotalRecords", totalCount);
                        resultMap.put("records", String.valueOf(totalCount));
                        resultMap.put("cdCount", String.valueOf(totalCount));
                        resultMap.put("aggregation", aggResults);
                        resultMap.put("message", "success");
                        // Returns directly, so the include or exclude projection near the end of
                        // the method is never applied to aggregation results.
                        resultMap= ApplogResultFormatter.getSearchResultDetails(srchStr, resultMap);
                        return resultMap;
                    } else {
                            AMLog.logApplogAgent("AMLuceneSearchUtil:: aggregation returned empty result | " + srchStr);
                            return buildAggregationErrorResponse(page, 1501, null, originalForErrorMemory, logType);
                    }
                } catch (IllegalArgumentException iae) {
                    AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: invalid aggregation query rejected: " + iae.getMessage() + " | query=" + srchStr);
                    return buildAggregationErrorResponse(page, 1502, iae.getMessage(), originalForErrorMemory, logType);
                } catch (Exception t) {
                    if (isIndexCorruptionException(t)) {
                        AMLog.logApplogAgentErr("AMLuceneSearchUtil:: [AGGREGATION] index corruption detected | " + " query=" + srchStr, t);
                        return buildAggregationErrorResponse(page, 1503, t.getMessage(), originalForErrorMemory, logType);
                    }
                    AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: Agg failed: " + t.getClass().getName() + ": " + t.getMessage() + " | query=" + srchStr);
                    return buildAggregationErrorResponse(page, 1501, t.getMessage(), originalForErrorMemory, logType);
                }
            }

            // Copies the paging pointers that an earlier page returned under "userdata" into the
            // context. getSearchResultsInternal reads them for pages after the first. A key that
            // fails to copy is logged and skipped.
            if (userdata != null && !userdata.isEmpty()) {
                for (String key : userdata.keySet()) {
                    try {
                        ctx().userDataMap.put(key, userdata.get(key));
                    } catch (Exception e) {
                        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: getRawAppData: failed to copy userdata key=" + key + " * " + e.getMessage());
                    }
                }
                AMLog.logApplogAgent("AMLuceneSearchUtil:: userdata keys copied: " + userdata.keySet());
            }
            long tGetResults = System.currentTimeMillis();
            // When the limit is already exhausted, no search runs. TotalRecords is set to the
            // limit so that the capping below reports the full count and page total, and the
            // no-data check below adds no 1501 error.
            if (limitAlreadyReached) {
                resultMap = new HashMap<>();
                resultMap.put("data", new java.util.ArrayList<>());
                resultMap.put("TotalRecords", (long) limitValue);
                resultMap.put("page", String.valueOf(page));
                AMLog.logApplogAgent("AMLuceneSearchUtil:: limit=" + limitValue + " already exhausted by page=" + page + " * returning empty page");
            } else {
                // Uses the possibly reduced row count. The page total computed inside from that
                // smaller count is replaced below using originalRows.
                resultMap = getSearchResultList(srchStr, page, rows, logType, startTime, endTime);
            }
            AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] Search time (getSearchResultList): " + (System.currentTimeMillis() - tGetResults) + " ms | " + srchStr);
            AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] TOTAL RESPONSE TIME (this branch): " + (System.currentTimeMillis() - tQueryStart) + " ms | " + srchStr);
            // The internal flag is always removed from the map. When it is true, any data is
            // discarded and code 1503 is returned.
            Object corruptedFlag = (resultMap != null) ? resultMap.remove("_indexCorrupted") : null;
            if (Boolean.TRUE.equals(corruptedFlag)) {
                AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] index corruption detected | "+ srchStr);
                return buildErrorResponse(page, 1503, null);
            }
            // TotalRecords and its two string copies are capped at the limit. The page total is
            // computed from the capped count by ceiling division: limit 60 with 25 rows and at
            // least 60 matches gives 3 pages.
            if (limitValue > 0 && resultMap != null) {
                Object rawVal = resultMap.get("TotalRecords");
                long actual = rawVal != null ? Long.parseLong(rawVal.toString()) : 0L;
                long capped = Math.min(actual, (long) limitValue);
                resultMap.put("TotalRecords", capped);
                resultMap.put("records", String.valueOf(capped));
                resultMap.put("cdCount", String.valueOf(capped));
                // Falls back to 25 rows per page when originalRows is zero or negative, which
                // avoids division by zero.
                int pageSize = (originalRows > 0) ? originalRows : 25;
                long totalPagesCapped = (capped / pageSize + (capped % pageSize > 0 ? 1 : 0));
                resultMap.put("total", totalPagesCapped);
                AMLog.logApplogAgent("AMLuceneSearchUtil:: limit applied * capped TotalRecords/records/cdCount from " + actual + " to " + capped + " | total(pages)=" + totalPagesCapped + " | pageSize=" + pageSize);
            }
            // A missing or empty data list gets the 1501 error only if no error is present and
            // TotalRecords is 0 or missing. For example, a limit-exhausted page has TotalRecords
            // equal to the limit and gets only a header.
            if (resultMap != null) {
                Object dataObj = resultMap.get("data");
                boolean noData = (!(dataObj instanceof List)) || ((List<?>) dataObj).isEmpty();
                if (noData) {
                    if (!resultMap.containsKey("error")) {
                        Object trObj = resultMap.get("TotalRecords");
                        long tr = trObj != null ? Long.parseLong(trObj.toString()) : 0;
                        if (tr <= 0L) {
                            resultMap.put("error", buildErrorMap(1501, null));
                        }
                    }
                    // The no-data header is built from the full column list of the context.
                    List<String> noDataHeaderCols = getColumnList();
                    List<Map<String, Object>> noDataHeader = ApplogResultFormatter.buildTableHeaderForColumns(noDataHeaderCols, logType);
                    if (!noDataHeader.isEmpty()) {
                        resultMap.put("tableHeader", noDataHeader);
                        AMLog.logApplogAgent("AMLuceneSearchUtil:: no data for normal search * sent tableHeader with " + noDataHeader.size() + " columns");
                    }
                }
            }
        }

        // When both are given, include takes precedence over exclude.
        if (resultMap != null) {
            List<String> allCols = getColumnList();
            if (!includeFields.isEmpty()) {
                ApplogResultFormatter.applyIncludeProjection(resultMap, includeFields, allCols);
            } else if (!excludeFields.isEmpty()) {
                ApplogResultFormatter.applyExcludeProjection(resultMap, excludeFields, allCols);
            }
        }
        resultMap = ApplogResultFormatter.getSearchResultDetails(srchStr, resultMap);
        return resultMap;
    }

    /** Returns an error response with an empty data set and the given error code. */
    @SuppressWarnings({"unchecked","rawtypes"})
    private HashMap buildErrorResponse(int page, int errorCode, String logDetail) {

        if (logDetail != null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: buildErrorResponse code=" + errorCode + " page=" + page + " detail=" + logDetail);
        }
        HashMap resultMap = new HashMap<>();
        resultMap.put("data", new java.util.ArrayList<>());
        resultMap.put("TotalRecords", 0L);
        resultMap.put("records", "0");
        resultMap.put("cdCount", "0");
        resultMap.put("page", String.valueOf(page));
        resultMap.put("total", 0L);
        resultMap.put("error", buildErrorMap(errorCode, logDetail));
        return resultMap;
    }

    /**
     * Wraps buildErrorResponse and adds a table header, widget type and chart type so the client
     * can lay out an empty aggregation widget. The header comes from the aggregation query, falls
     * back to all columns, and is omitted when both are empty.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    private HashMap buildAggregationErrorResponse(int page, int errorCode, String logDetail, String originalQuery, String logType) {

        HashMap resultMap = buildErrorResponse(page, errorCode, logDetail);
        List<Map<String, Object>> tableHeader = ApplogResultFormatter.buildTableHeaderForAggregationQuery(originalQuery, logType);
        if (tableHeader.isEmpty()) {
            tableHeader = ApplogResultFormatter.buildTableHeaderForColumns(getColumnList(), logType);
        }
        if (!tableHeader.isEmpty()) {
            resultMap.put("tableHeader", tableHeader);
        }

        String widgetType = ApplogResultFormatter.detectWidgetType(originalQuery);
        resultMap.put("widgetType", widgetType);
        resultMap.put("chartType", getChartTypeForQuery(originalQuery, widgetType));
        AMLog.logApplogAgent("AMLuceneSearchUtil:: aggregation error response sent with tableHeader size=" + tableHeader.size() + " | code=" + errorCode + " | query=" + originalQuery);
        return resultMap;
    }

    /**
     * The checks run in order and the first match wins. More than one group-by field gives table
     * even with a timeslice. A timeslice plus a group-by gives stackedbar. A groupby widget gives
     * bar when the query has a measure and pie when it does not. Everything else gives table.
     */
    private static String getChartTypeForQuery(String query, String widgetType) {
        if (ApplogResultFormatter.extractGroupByFields(query).size() > 1) return "table";
        if (ApplogQueryHelper.hasTimeslice(query) && ApplogQueryHelper.hasGroupBy(query)) return "stackedbar";
        if ("timeslice".equals(widgetType)) return "bar";
        if ("groupby".equals(widgetType) && ApplogQueryHelper.hasMeasure(query)) return "bar";
        if ("groupby".equals(widgetType)) return "pie";
        return "table";
    }

    /**
     * Projects the context's column list for a header, keeping the original order and case.
     * Include is applied first and always keeps DateTime. Exclude is applied only when there is no
     * include. Matching ignores case, and null entries in the column list are skipped.
     */
    private static List<String> getProjectedColumnsForHeader(String query) {

        List<String> allCols = new ArrayList<>();
        for (Object col : getColumnList()) {
            if (col != null) allCols.add(col.toString());
        }
        if (allCols.isEmpty()) return allCols;

        List<String> includeFields = ApplogQueryHelper.extractIncludeFields(query, allCols);
        if (!includeFields.isEmpty()) {
            Set<String> includeSet = new HashSet<>();
            for (String field : includeFields) includeSet.add(field.toLowerCase());
            includeSet.add("DateTime".toLowerCase());
            List<String> projected = new ArrayList<>();
            for (String col : allCols) {
                if (includeSet.contains(col.toLowerCase())) projected.add(col);
            }
            return projected;
        }

        List<String> excludeFields = ApplogQueryHelper.extractExcludeFields(query, allCols);
        if (!excludeFields.isEmpty()) {
            Set<String> excludeSet = new HashSet<>();
            for (String field : excludeFields) excludeSet.add(field.toLowerCase());
            List<String> projected = new ArrayList<>();
            for (String col : allCols) {
                if (!excludeSet.contains(col.toLowerCase())) projected.add(col);
            }
            return projected;
        }

        return allCols;
    }

    /** Builds the error map with GUI label keys for frontend lookup. */
    private HashMap buildErrorMap(int code, String logDetail) {
        HashMap errorMap = new HashMap<>();
        errorMap.put("code", code);
        switch (code) {
            case 1501:
                errorMap.put("title", "am.webclient.api.applog.error.no_data_title");
                errorMap.put("message", "am.webclient.api.applog.error.no_data_message");
                break;
            case 1502:
                errorMap.put("title", "am.webclient.api.applog.error.invalid_query_title");
                errorMap.put("message", "am.webclient.api.applog.error.invalid_query_message");
                break;
            case 1503:
                errorMap.put("title", "am.webclient.api.applog.error.index_corrupt_title");
                errorMap.put("message", "am.webclient.api.applog.error.index_corrupt_message");
                break;
            case 1504:
                errorMap.put("title", "am.webclient.api.applog.error.no_data_title");
                errorMap.put("message", "am.webclient.api.applog.error.null_logtype_message");
                break;
            case 1505:
                errorMap.put("title", "am.webclient.api.applog.error.aggregation_limit_title");
                errorMap.put("message", "am.webclient.api.applog.error.aggregation_limit_message");
                break;
            default:
                errorMap.put("title", "am.webclient.api.applog.error.no_data_title");
                errorMap.put("message", "am.webclient.api.applog.error.no_data_message");
        }
        return errorMap;
    }

    /**
     * Runs one page of a batch search. It resumes from pointers the client returned with the
     * previous page and returns new pointers under "userdata". When the context holds no
     * constraints, it returns an empty map without data or TotalRecords.
     */
    private HashMap getSearchResultsInternal(String searchQuery,int range,String logType,int frmIndex,long startTime,long endTime)
    {
        int matchCondition = 0;
        HashMap resultMap = new HashMap<>();
        if (ctx().luceneConstraintArr == null || ctx().luceneConstraintArr.length == 0) {
            AMLog.logApplogAgentErr("AMLuceneSearchUtil:: luceneConstraintArr null/empty for type=" + logType, null);
            return resultMap;
        }

        // Works on a copy, so replacing DateTime with _zl_timestamp never alters the context's
        // column list. Only the first case-insensitive DateTime entry is replaced.
        List<String> list = new ArrayList<>(getColumnList());
        if(list!=null)
        {
            for(int i=0;i<list.size();i++)
            {
                if("DateTime".equalsIgnoreCase(list.get(i)))
                {
                    list.set(i, "_zl_timestamp");
                    break;
                }
            }
        }
        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: storedColumns for " + logType + ": " + list);
        // The log type and the searchInAPMIndex flag are set on the handle before the search is
        // built.
        indexingAPI.setAPMAppLogType(logType,"search");
        indexingAPI.searchInAPMIndex(true);
        try {
            // Several constraints are combined into one Constraint with match condition 0; a
            // single constraint is used as it is.
            Constraint appLogConstraint = (ctx().luceneConstraintArr.length > 1)
                    ? new Constraint(ctx().luceneConstraintArr, matchCondition)
                    : ctx().luceneConstraintArr[0];
            // Start and end bounds on the _zl_timestamp and TIME fields, each given the
            // stored-column list.
            LongConstraint[] longConstraint = new LongConstraint[]{
                    new LongConstraint("_zl_timestamp", startTime, 5, list),
                    new LongConstraint("TIME", endTime, 6, list)
            };
            LuceneCriteria luceneCrit = new LuceneCriteria(longConstraint, appLogConstraint, searchQuery, false);
            String  startIndexStr = "-1", endIndexStr = "-1";
            long[]  totalTimeArr      = new long[]{startTime, endTime};
            int[]   defaultStartDoc   = new int[]{Integer.MAX_VALUE, 0};
            int[]   startDocRowIds, endDocRowIds, storedIndexDocIds, prevDocCurrentApproxTotal, initialBasicDocIdArr;
            long    initialBasicCount;
            int partialCountIdx = Integer.MAX_VALUE;
            long partialCountForBasic = 0L;
            int  partialMaxDirs = ApplogSearchConstants.MAX_PARTIAL_COUNT_DIRS;
            // The first page starts from fresh cursor values. Later pages resume from the pointers
            // copied into userDataMap, and frmIndex is not otherwise passed to the search.
            if (frmIndex == 0) {
                startDocRowIds           = defaultStartDoc;
                endDocRowIds             = defaultStartDoc;
                storedIndexDocIds        = new int[]{-1, -1};
                prevDocCurrentApproxTotal= new int[]{0, 0, 0};
                initialBasicDocIdArr     = new int[]{-1, Integer.MAX_VALUE};
                initialBasicCount        = 0L;
            } else {
                // Missing pointers fall back to defaults: index ids "-1", start and end points [0,
                // 0], stored point [-1, -1], and total point [0, 0, 0].
                startIndexStr             = nvl((String) ctx().userDataMap.get("startIndex"), "-1");
                endIndexStr               = nvl((String) ctx().userDataMap.get("endIndex"),   "-1");
                startDocRowIds            = splitPointer((String) ctx().userDataMap.get("startPoint"),  2, 0);
                endDocRowIds              = splitPointer((String) ctx().userDataMap.get("endPoint"),    2, 0);
                storedIndexDocIds         = splitPointer((String) ctx().userDataMap.get("storedPoint"), 2, -1);
                prevDocCurrentApproxTotal = splitPointer((String) ctx().userDataMap.get("totalPoint"), 3, 0);
                // Pointer values are cast to String, so a non-String value throws
                // ClassCastException, which the catch below logs. basicCount is read through
                // string concatenation, so any value type is accepted there.
                initialBasicDocIdArr      = ctx().userDataMap.get("basicDocIdArr") != null
                        ? splitPointer((String) ctx().userDataMap.get("basicDocIdArr"), 2, 0)
                        : new int[]{-1, Integer.MAX_VALUE};
                initialBasicCount         = ctx().userDataMap.get("basicCount") != null
                        ? Long.parseLong("" + ctx().userDataMap.get("basicCount")) : 0L;
            }
            AMLog.logApplogAgent("AMLuceneSearchUtil:: basicPrevDocIdArr: " + initialBasicDocIdArr[0] + " / " + initialBasicDocIdArr[1]);
            CombinedCriteria combCrit = new CombinedCriteria(
                    searchQuery, new String[0], "EVENTID",
                    Integer.parseInt(startIndexStr),
                    Integer.parseInt(endIndexStr),
                    totalTimeArr, list,
                    LuceneConstants.ResultFormat.LIST_OF_LIST,
                    range,
                    true,
                    false);
            combCrit.setBatchSearchInputs(luceneCrit, startDocRowIds, endDocRowIds, storedIndexDocIds, prevDocCurrentApproxTotal);
            combCrit.setBasicSearchInputs(initialBasicDocIdArr, initialBasicCount, LuceneConstants.SearchCount.APPROX);
            combCrit.setBasicPartialCountDetails(partialCountForBasic, partialCountIdx, partialMaxDirs);
            combCrit.setHighLightResults(false);
            long tLuceneStart = System.currentTimeMillis();
            CombinedResult combResults = new CombinedSearchHandler().getSearchResults(combCrit);
            long luceneTime = System.currentTimeMillis() - tLuceneStart;
            
            // Every double quote is removed from every cell. For example, a cell holding say "hi"
            // becomes say hi.
            List<ArrayList<String>> rawDataList = combResults.getSearchResultList();
            List<ArrayList<String>> dataList = rawDataList.stream().map(inner -> inner.stream()
                    .map(s -> s.replace("\"", ""))
                    .collect(Collectors.toCollection(ArrayList::new))).collect(Collectors.toList());
            AMLog.logApplogAgent("AMLuceneSearchUtil:: [NORMAL SEARCH] Lucene search time alone: " + luceneTime + " ms | " + searchQuery);
            long totalCount = combResults.getTotalCount();
            // These keys match the ones read for later pages. The client sends this map back as
            // userdata, and getRawAppDataInternal copies it into the context.
            Map crtMap = new HashMap<>();
            crtMap.put("startIndex",             "" + combResults.getPrevStartIndexId());
            crtMap.put("endIndex",               "" + combResults.getPrevEndIndexId());
            crtMap.put("startPoint",             combResults.getStartDoc_Row_Ids());
            crtMap.put("endPoint",               combResults.getEndDoc_Row_Ids());
            crtMap.put("totalPoint",             combResults.getRealDoc_Current_Approx_total());
            crtMap.put("storedPoint",            combResults.getStored_Index_Doc_Ids());
            crtMap.put("basicDocIdArr",          combResults.getPrevDocIdArrForBasicSearch());
            crtMap.put("basicCount",             "" + combResults.getBasicSearchCount());
            crtMap.put("partialCountDetails",    combResults.getBasicPartialCountDetails());
            resultMap.put("userdata", crtMap);
            resultMap.put("data", dataList);
            resultMap.put("TotalRecords", totalCount);
            resultMap.put("cdCount", String.valueOf(totalCount));
        } catch (Exception e) {
            if (isIndexCorruptionException(e)) {
                resultMap.put("_indexCorrupted", Boolean.TRUE);
                AMLog.logApplogAgentErr("AMLuceneSearchUtil:: index corruption detected during search: " + e.getMessage(), e);
            } else {
                AMLog.logApplogAgentErr("AMLuceneSearchUtil:: Exception in getSearchResults: " + e.getMessage(), e);
            }
        }
        return resultMap;
    }

    /**
     * Walks the cause chain up to 6 levels and matches on class-name substrings. For example, a
     * wrapper exception whose cause is a CorruptIndexException matches at depth 1. The depth bound
     * also ends any cause cycle.
     */
    private static boolean isIndexCorruptionException(Throwable t) {
        for (int depth = 0; t != null && depth < 6; t = t.getCause(), depth++) {
            String name = t.getClass().getName();
            if (name.contains("CorruptIndexException") || name.contains("IndexFormatTooOldException")
                    || name.contains("IndexFormatTooNewException") || name.contains("IndexNotFoundException")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the context's column list from the fieldName of each "fields" entry. Names containing
     * ".key" or ".value" are dropped, and so are fields whose field_config entry has ignore set to
     * true. logDate, s247agentuid and parsedTime are then appended. For example, fields a, b and
     * m.key with b ignored give [a, logDate, s247agentuid, parsedTime]. A null prop or missing
     * "fields" leaves the list unchanged.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    private void setFieldColumnList(Properties prop) {
        if (prop == null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: setFieldColumnList: prop is null");
            return;
        }

        List<Map<String, Object>> fields = (List<Map<String, Object>>) prop.get("fields");
        if (fields == null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: setFieldColumnList: no 'fields' key");
            return;
        }

        List<String> fieldNames = fields.stream().map(m -> m.get("fieldName")).filter(Objects::nonNull).map(Object::toString).filter(name -> !name.contains(".key") && !name.contains(".value"))
                .collect(Collectors.toList());

        Map<String, Object> fieldConfig = (Map<String, Object>) prop.get("field_config");
        if (fieldConfig != null) {
            List<String> forRemove = fieldConfig.entrySet().stream().filter(e -> {
                        Object cfgObj = e.getValue();
                        if (!(cfgObj instanceof Map)) return false;
                        return Boolean.TRUE.equals(((Map) cfgObj).get("ignore"));
                    })
                    .map(Map.Entry::getKey).filter(fieldNames::contains).collect(Collectors.toList());
            // removeIf drops every occurrence of an ignored name, including duplicates.
            fieldNames.removeIf(forRemove::contains);
        }

        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: fieldNames: " + fieldNames);
        ctx().columnList = new ArrayList<>(fieldNames);
        ctx().columnList.add("logDate");
        ctx().columnList.add("s247agentuid");
        ctx().columnList.add("parsedTime");
        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: columnList: " + ctx().columnList);
    }

    /**
     * Never returns null. When the context has no list, a new empty list is returned, and
     * additions to it do not reach the context.
     */
    private static List<String> getColumnList() {
        List<String> col = ctx().columnList;
        return col != null ? col : new ArrayList<>();
    }

    /**
     * Builds the page-0 header from the context's columns. Include and exclude are both applied,
     * case-insensitively, and a non-empty include always keeps DateTime. Labels are trimmed. The
     * three appended columns are marked hidden, and DateTime and parsedTime are marked as dates.
     * The server's default time zone id is added.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    private HashMap buildHeaderResponse(List<String> includeFields, List<String> excludeFields, HashMap resultMap) {
        List<String> storedColumnList = getColumnList();
        Set<String> includeSet = new HashSet<>();
        for (String f : includeFields) includeSet.add(f.toLowerCase());
        if (!includeSet.isEmpty()) {
            includeSet.add("DateTime".toLowerCase());
        }
        Set<String> excludeSet = new HashSet<>();
        for (String f : excludeFields) excludeSet.add(f.toLowerCase());

        List<Map> resultHeaderList = new ArrayList<>();
        for (String colName : storedColumnList) {
            String colLower = colName.trim().toLowerCase();
            if (!includeSet.isEmpty() && !includeSet.contains(colLower))  continue;
            if (!excludeSet.isEmpty() &&  excludeSet.contains(colLower))  continue;

            Map tempMap = new HashMap();
            tempMap.put("label", colName.trim());
            boolean hidden = colName.equalsIgnoreCase("parsedTime")
                    || colName.equalsIgnoreCase("s247agentuid")
                    || colName.equalsIgnoreCase("logDate");
            tempMap.put("hidden", hidden);
            if (colName.equalsIgnoreCase("DateTime") || colName.equalsIgnoreCase("parsedTime")) {
                tempMap.put("isDateTime", true);
            }
            resultHeaderList.add(tempMap);
        }
        resultMap.put("header", resultHeaderList);
        resultMap.put("message", "success");
        resultMap.put("timeZone", ZoneId.systemDefault().toString());
        return resultMap;
    }

    private static String nvl(String v, String dflt) { return v != null ? v : dflt; }

    /**
     * Splits an underscore-joined pointer into count ints, padding with fill. For example, "12_34"
     * with count 2 gives [12, 34], "7" with count 3 and fill 0 gives [7, 0, 0], and null gives all
     * fill. Extra tokens are ignored, and a non-numeric token throws NumberFormatException.
     */
    private static int[] splitPointer(String val, int count, int fill) {
        int[] arr = new int[count];
        if (val == null) { Arrays.fill(arr, fill); return arr; }
        StringTokenizer stn = new StringTokenizer(val, "_");
        for (int i = 0; i < count; i++) arr[i] = stn.hasMoreTokens() ? Integer.parseInt(stn.nextToken()) : fill;
        return arr;
    }
}
