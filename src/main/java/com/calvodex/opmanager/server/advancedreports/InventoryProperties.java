package com.calvodex.opmanager.server.advancedreports;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One column of a component of the advanced reports: its name in the report, id, type (text,
 * NUMERIC, DOUBLE), whether it is an SQL function of a column (functionName over tableName.column)
 * or a custom function applied to its values (AdvancedReportsCustomFunctions), whether it is left
 * out of the filters, and the display texts of its values (filterValues).
 */
public class InventoryProperties {

    public String displayName;

    public String columnID;

    public String columnType = "text";

    public boolean isFunction;

    public String functionName;

    public String tableName;

    public boolean isCustomFunction;

    public boolean ignoreFilter;

    public Map<Object, Object> filterValues = new LinkedHashMap<>();
}
