package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shapes AppLog search results for the client: what kind of widget a query makes, the table
 * header of its columns or aggregations, and column projections (include/exclude).
 */
public class ApplogResultFormatter {

    private static final Pattern GROUP_BY = Pattern.compile("(?i)\\b(?:date_)?groupby\\s+([\\w.]+(?:\\s*,\\s*[\\w.]+)*)");

    /**
     * "timeslice" for a query with a timeslice, "groupby" with group-by fields, "count" when it
     * only counts, "aggregation" with other aggregations, "table" for a plain search.
     */
    public static String detectWidgetType(String query) {
        if (query == null) {
            return "table";
        }
        if (ApplogQueryHelper.hasTimeslice(query)) {
            return "timeslice";
        }
        if (ApplogQueryHelper.hasGroupBy(query)) {
            return "groupby";
        }
        List<String> aggregations = ApplogQueryHelper.extractScalarAggregations(query);
        if (!aggregations.isEmpty()) {
            boolean onlyCount = true;
            for (String agg : aggregations) {
                onlyCount &= "count".equalsIgnoreCase(agg.trim());
            }
            return onlyCount ? "count" : "aggregation";
        }
        return "table";
    }

    public static List<String> extractGroupByFields(String query) {
        List<String> fields = new ArrayList<>();
        if (query == null) {
            return fields;
        }
        Matcher m = GROUP_BY.matcher(ApplogQueryHelper.maskQuotedSpans(query));
        if (m.find()) {
            for (String field : m.group(1).split(",")) {
                fields.add(field.trim());
            }
        }
        return fields;
    }

    /** Header of an aggregation query: its group-by fields, then its aggregations; empty otherwise. */
    public static List<Map<String, Object>> buildTableHeaderForAggregationQuery(String query, String logType) {
        List<String> columns = new ArrayList<>();
        if (ApplogQueryHelper.hasTimeslice(query)) {
            columns.add("timeslice");
        }
        columns.addAll(extractGroupByFields(query));
        List<String> aggregations = query == null ? new ArrayList<>() : ApplogQueryHelper.extractScalarAggregations(query);
        if (columns.isEmpty() && aggregations.isEmpty()) {
            return new ArrayList<>();
        }
        columns.addAll(aggregations.isEmpty() ? List.of("count") : aggregations);
        return buildTableHeaderForColumns(columns, logType);
    }

    /** One header entry a column: its label, whether it is hidden, whether it holds a time. */
    public static List<Map<String, Object>> buildTableHeaderForColumns(List<String> columns, String logType) {
        List<Map<String, Object>> header = new ArrayList<>();
        if (columns == null) {
            return header;
        }
        for (String column : columns) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("label", column);
            entry.put("hidden", "parsedTime".equalsIgnoreCase(column) || "s247agentuid".equalsIgnoreCase(column) || "logDate".equalsIgnoreCase(column));
            if ("DateTime".equalsIgnoreCase(column) || "parsedTime".equalsIgnoreCase(column) || "timeslice".equalsIgnoreCase(column)) {
                entry.put("isDateTime", true);
            }
            header.add(entry);
        }
        return header;
    }

    /** Keeps only the included columns (and DateTime) in the rows and header. */
    public static void applyIncludeProjection(HashMap resultMap, List<String> includeFields, List<String> allCols) {
        Set<String> keep = lower(includeFields);
        keep.add("datetime");
        project(resultMap, allCols, keep, true);
    }

    /** Drops the excluded columns from the rows and header. */
    public static void applyExcludeProjection(HashMap resultMap, List<String> excludeFields, List<String> allCols) {
        project(resultMap, allCols, lower(excludeFields), false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void project(HashMap resultMap, List<String> allCols, Set<String> fields, boolean keepListed) {
        if (resultMap == null || allCols == null) {
            return;
        }
        List<Integer> kept = new ArrayList<>();
        List<String> keptCols = new ArrayList<>();
        for (int i = 0; i < allCols.size(); i++) {
            if (fields.contains(allCols.get(i).toLowerCase()) == keepListed) {
                kept.add(i);
                keptCols.add(allCols.get(i));
            }
        }
        Object data = resultMap.get("data");
        if (data instanceof List) {
            List projected = new ArrayList();
            for (Object row : (List) data) {
                if (row instanceof List) {
                    List values = (List) row;
                    List newRow = new ArrayList();
                    for (int i : kept) {
                        newRow.add(i < values.size() ? values.get(i) : "");
                    }
                    projected.add(newRow);
                } else {
                    projected.add(row);
                }
            }
            resultMap.put("data", projected);
        }
        resultMap.put("columns", keptCols);
        if (resultMap.containsKey("header") || resultMap.containsKey("tableHeader")) {
            resultMap.put(resultMap.containsKey("header") ? "header" : "tableHeader", buildTableHeaderForColumns(keptCols, null));
        }
    }

    private static Set<String> lower(List<String> fields) {
        Set<String> set = new HashSet<>();
        if (fields != null) {
            for (String field : fields) {
                set.add(field.toLowerCase());
            }
        }
        return set;
    }

    /**
     * Adds what the query makes of the results: its widget type, the query itself and, for an
     * aggregation, its rows as "aggregationData" (one row a group, or one row of the totals).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HashMap getSearchResultDetails(String query, HashMap resultMap) {
        if (resultMap == null) {
            return null;
        }
        resultMap.putIfAbsent("widgetType", detectWidgetType(query));
        resultMap.put("query", query);
        Object aggregation = resultMap.get("aggregation");
        if (aggregation instanceof Map) {
            Object groups = ((Map) aggregation).get("groups");
            List rows = new ArrayList();
            if (groups instanceof List) {
                rows.addAll((List) groups);
            } else {
                rows.add(new HashMap((Map) aggregation));
            }
            resultMap.put("aggregationData", rows);
        }
        return resultMap;
    }
}
