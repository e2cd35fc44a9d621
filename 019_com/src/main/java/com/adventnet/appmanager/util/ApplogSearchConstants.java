/*
 * Holds fixed string keys, field names, widget and chart values, error codes and numeric limits as
 * static final constants, so every user of the class reads the same literal values. Nearly every
 * member is a compile-time constant fixed by its initializer. MAX_PARTIAL_COUNT_DIRS alone is
 * computed, once, in the static initializer from a system property. The class has no instance
 * state and cannot be instantiated, so no call order is needed beyond class loading.
 */
package com.adventnet.appmanager.util;

/**
 * Single source of truth for string keys, field names, and constant values
 * shared across applog search utility classes.
 */
public final class ApplogSearchConstants {
    /**
     * The private constructor blocks instantiation; every member is a static constant reached
     * through the class name.
     */
    private ApplogSearchConstants() {}

    // ═══════════════════════════════════════════════════════════════════
    // Response Envelope Keys
    // ═══════════════════════════════════════════════════════════════════
    public static final String KEY_HEADER          = "header";
    /**
     * String and int constants with literal initializers are compile-time constants that javac
     * copies into each class that refers to them, so after changing a value here, those classes
     * must be recompiled too.
     */
    public static final String KEY_DATA            = "data";
    public static final String KEY_MESSAGE         = "message";
    /**
     * Map and JSON keys compare case-sensitively, so the capitalized TotalRecords and the
     * lowercase total below are separate keys and must be spelled exactly.
     */
    public static final String KEY_TOTAL_RECORDS   = "TotalRecords";
    public static final String KEY_CD_COUNT        = "cdCount";
    public static final String KEY_USERDATA        = "userdata";

    // ═══════════════════════════════════════════════════════════════════
    // Grid / Pagination Keys
    // ═══════════════════════════════════════════════════════════════════
    public static final String KEY_PAGE            = "page";
    public static final String KEY_RECORDS         = "records";
    public static final String KEY_TOTAL           = "total";

    // ═══════════════════════════════════════════════════════════════════
    // userdata Map Keys
    // ═══════════════════════════════════════════════════════════════════
    public static final String KEY_AGGREGATION     = "aggregation";
    public static final String KEY_WIDGET_TYPE     = "widgetType";
    public static final String KEY_CHART_TYPE      = "chartType";
    public static final String KEY_TABLE_HEADER    = "tableHeader";
    public static final String KEY_TIME_ZONE       = "timeZone";
    // Per-column map keys
    public static final String KEY_HIDDEN          = "hidden";
    public static final String KEY_LABEL           = "label";
    public static final String KEY_IS_DATE_TIME    = "isDateTime";

    // ═══════════════════════════════════════════════════════════════════
    // Data-row / Facet Keys
    // ═══════════════════════════════════════════════════════════════════
    public static final String KEY_FIELD_NAME      = "FieldName";
    public static final String KEY_FIELD           = "Field";
    public static final String KEY_FIELD_TYPE      = "FieldType";
    public static final String KEY_VALUES          = "values";
    public static final String KEY_META            = "meta";
    public static final String KEY_X_AXIS          = "xAxis";
    public static final String KEY_Y_AXIS          = "yAxis";
    public static final String KEY_POSSIBLE_CHART_TYPES = "possibleChartTypes";
    public static final String KEY_DEFAULT_CHART_TYPE   = "defaultChartType";

    // ═══════════════════════════════════════════════════════════════════
    // Pointer Map Keys
    // ═══════════════════════════════════════════════════════════════════
    public static final String PTR_START_INDEX       = "startIndex";
    public static final String PTR_END_INDEX         = "endIndex";
    public static final String PTR_START_POINT       = "startPoint";
    public static final String PTR_END_POINT         = "endPoint";
    public static final String PTR_TOTAL_POINT       = "totalPoint";
    public static final String PTR_STORED_POINT      = "storedPoint";
    public static final String PTR_BASIC_DOC_ID_ARR  = "basicDocIdArr";
    public static final String PTR_BASIC_COUNT       = "basicCount";
    /**
     * The value partialCountDetails does not match the constant's name, so a text search for the
     * raw key has to use the value.
     */
    public static final String PTR_PARTIAL_COUNT     = "partialCountDetails";

    // ═══════════════════════════════════════════════════════════════════
    // Lucene / Index Field Names
    // ═══════════════════════════════════════════════════════════════════
    public static final String FIELD_ZL_TIMESTAMP    = "_zl_timestamp";
    public static final String FIELD_TIME            = "TIME";
    public static final String FIELD_PARSED_TIME     = "parsedTime";
    public static final String FIELD_LOG_DATE        = "logDate";
    /**
     * The value is all lowercase, as is logtype below; an exact, case-sensitive comparison against
     * a column spelled in another case will not match.
     */
    public static final String FIELD_S247_AGENT_UID  = "s247agentuid";
    public static final String FIELD_LOGTYPE         = "logtype";
    public static final String FIELD_DATE_TIME       = "DateTime";

    // ═══════════════════════════════════════════════════════════════════
    // Widget / Chart Type Values
    // ═══════════════════════════════════════════════════════════════════
    public static final String WIDGET_V_TABLE        = "vTable";
    public static final String WIDGET_COUNT          = "count";
    /**
     * Same string as KEY_AGGREGATION, just as WIDGET_COUNT and AGG_COUNT_KEY share count;
     * comparing a stored value against either constant of such a pair gives the same result.
     */
    public static final String WIDGET_AGGREGATION    = "aggregation";

    public static final String WIDGET_GROUPBY         = "groupby";
    public static final String WIDGET_TIMESLICE       = "timeslice";
    public static final String CHART_PIE             = "pie";
    public static final String CHART_BAR             = "bar";
    /**
     * Chart values are single lowercase words, so stacked bar is spelled stackedbar with no
     * separator.
     */
    public static final String CHART_STACKED_BAR     = "stackedbar";
    public static final String CHART_LINE            = "line";
    public static final String CHART_TABLE           = "table";
    public static final String CHART_AREA            = "area";
    public static final String CHART_NUMBER          = "number";

    // ═══════════════════════════════════════════════════════════════════
    // Field-type Values (used in FieldName / FieldType rows)
    // ═══════════════════════════════════════════════════════════════════
    public static final String FIELD_TYPE_NUMERIC    = "numeric";
    public static final String FIELD_TYPE_STRING     = "string";
    public static final String FIELD_TYPE_DATE       = "date";

    // ═══════════════════════════════════════════════════════════════════
    // Aggregation Function Prefixes (reverse-lookup row naming)
    // ═══════════════════════════════════════════════════════════════════
    public static final String AGG_MIN_PREFIX        = "MIN_";
    /**
     * Each of these prefixes ends in an underscore so that a field name can follow it directly;
     * for example, SUM_ followed by rrt gives SUM_rrt.
     */
    public static final String AGG_MAX_PREFIX        = "MAX_";
    public static final String AGG_SUM_PREFIX        = "SUM_";
    public static final String AGG_AVG_PREFIX        = "AVG_";
    public static final String AGG_SD_PREFIX         = "SD_";
    /**
     * COUNT_DISTINCT_ begins with the COUNT of AGG_COUNT_STAR, so
     * "COUNT_DISTINCT_rrt".startsWith("COUNT") is true; a prefix test must check COUNT_DISTINCT_
     * before COUNT to tell the two apart.
     */
    public static final String AGG_COUNT_DISTINCT_PREFIX = "COUNT_DISTINCT_";
    public static final String AGG_COUNT_STAR        = "COUNT";
    public static final String AGG_GROUPBY_PREFIX    = "GROUPBY_";
    public static final String AGG_DATE_GROUPBY_PREFIX = "DATE_GROUPBY_";
    public static final String AGG_TIMESLICE_PREFIX  = "TIMESLICE_";

    // ═══════════════════════════════════════════════════════════════════
    // Aggregation Facet Internal Keys
    // ═══════════════════════════════════════════════════════════════════
    public static final String AGG_START_FORMATTED   = "startFormatted";
    public static final String AGG_END_FORMATTED     = "endFormatted";
    public static final String AGG_START             = "start";
    public static final String AGG_END               = "end";
    public static final String AGG_COUNT_KEY         = "count";

    // ═══════════════════════════════════════════════════════════════════
    // Misc Query Constants
    // ═══════════════════════════════════════════════════════════════════
    public static final String LUCENE_MATCH_ALL      = "*:*";
    public static final String LUCENE_DEFAULT_FIELD   = "EVENTID";
    public static final String MSG_SUCCESS           = "success";
    /**
     * These META_ keys begin with an underscore, like _indexCorrupted at the end of the class,
     * unlike the other keys defined here.
     */
    public static final String META_IS_NUMERIC       = "_isNumeric";
    public static final String META_ROW_COUNT        = "_rowCount";
    public static final String META_TOTAL_HITS       = "_totalHits";
    /** Max number of partial count directories. Configurable via {@code -DMaxPartialCountDirs}; defaults to 10. */
    public static final int MAX_PARTIAL_COUNT_DIRS;

    static {
        // The local starts at the default, so the final field is assigned exactly once in the
        // static initializer whichever way the parse ends.
        int value = 10;
        try {
            // The property is read only once, at class initialization, and a later
            // System.setProperty has no effect. A missing property parses the fallback 10. Zero
            // and negative numbers are accepted unchanged.
            value = Integer.parseInt(System.getProperty("MaxPartialCountDirs", "10"));
        } catch (NumberFormatException e) {
            // invalid property value: keep the default
        }
        MAX_PARTIAL_COUNT_DIRS = value;
    }

    /**
     * Zero-pads a number to at least 13 digits: String.format with 42L gives 0000000000042, and a
     * 13-digit value stays as it is. For non-negative values of at most 13 digits, the padded
     * strings sort in numeric order.
     */
    public static final String TIME_FORMAT_13DIGIT   = "%013d";
    public static final int    DEFAULT_PAGE_SIZE     = 25;

    /** Safety limit for aggregation pagination: max total docs scanned across all pages. */
    public static final long AGGREGATION_TOTAL_HITS_LIMIT = 20_000_000L;

    // ═══════════════════════════════════════════════════════════════════
    // Error structured response
    // ═══════════════════════════════════════════════════════════════════

    // Error codes
    public static final int ERR_CODE_NO_DATA            = 1501;
    /**
     * The codes are distinct and run from 1501 through 1505 in steps of one.
     */
    public static final int ERR_CODE_INVALID_QUERY      = 1502;
    public static final int ERR_CODE_INDEX_CORRUPTION   = 1503;
    public static final int ERR_CODE_NULL_LOGTYPE       = 1504;
    public static final int ERR_CODE_AGGREGATION_LIMIT_EXCEEDED = 1505;

    // Error object keys
    public static final String KEY_ERROR               = "error";
    public static final String KEY_ERROR_CODE          = "code";
    public static final String KEY_ERROR_TITLE         = "title";
    /**
     * Same string as KEY_MESSAGE in the response envelope, so an error object and the envelope
     * both use the key message.
     */
    public static final String KEY_ERROR_MESSAGE       = "message";

    // Index corruption flag key
    public static final String KEY_INDEX_CORRUPTED     = "_indexCorrupted";
}
