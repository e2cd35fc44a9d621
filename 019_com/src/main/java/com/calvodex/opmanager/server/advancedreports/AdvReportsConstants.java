/*
 * Holds shared constants for advanced report building: component and column ids, value-type
 * labels, percentile and record limits, and the sets and patterns used to check report
 * definitions.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AdvReportsConstants {

    public static final String GENERAL_INDEX = "1";
    public static final String APM_MODULE_ID = "7";
    public static final int CONFIG_COMPONENTID = 201;
    public static final int PERFORMANCE_COMPONENTID = 1000;
    public static final int AVAILABILITY_COMPONENTID = 1001;
    public static final String MONITOR_TYPE_COLUMNID = "240";
    public static final int CUSTOMFIELD_COMPONENTID = 202;
    public static final String VALUE_TYPE_MIN = "Min";
    public static final String VALUE_TYPE_MAX = "Max";
    public static final String VALUE_TYPE_AVG = "Avg";
    public static final String VALUE_TYPE_PERCENTILE = "95thPercentile";
    public static final int DEFAULT_PERCENTILE_VALUE = 95;
    public static final int MAX_VIEW_RECORDS = 5000;
    public static final int MIN_VALUE_ONE = 1;
    public static final int MAX_PERCENTILE_VALUE = 99;

    /**
     * Unmodifiable set of operator names; lookups use String equality, so "CONTAINS" is not a
     * member.
     */
    public static final Set<String> ALLOWED_FILTER_OPERATORS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("=", "!=", ">", "<", "contains", "notcontains", "isempty", "isnotempty")));

    public static final String GENERAL_ATTRIBUTE_PREFIX = "GENERAL#";
    public static final String CONFIG_COLUMN_ALIAS_PREFIX = "#conf@";
    /**
     * Matches the alias prefix followed by one or more digits and nothing else, e.g. "#conf@12"
     * matches but "#conf@" and "#conf@1a" do not.
     */
    public static final Pattern CONFIG_COLUMN_ALIAS_PATTERN = Pattern.compile("^#conf@[0-9]+$");
    /**
     * Accepts text made only of digit runs, uppercase AND or OR, parentheses and spaces, e.g. "1
     * AND (2 OR 3)" matches while "1 and 2" and the empty string do not.
     */
    public static final Pattern FILTERS_PATTERN_TOKENS = Pattern.compile("^(?:[0-9]+|AND|OR|[() ])+$");
    /**
     * Unmodifiable list of eight parameter names, kept in this order.
     */
    public static final List<String> DEFINITION_PARAMS = Collections.unmodifiableList(Arrays
            .asList("moduleId", "selectedColumns", "filtersData", "groupBy", "sortBy", "show", "valueTypes", "percentileValue"));
}
