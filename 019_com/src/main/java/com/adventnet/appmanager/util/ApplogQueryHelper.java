package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared pure static helper for Lucene query manipulation.
 * Contains no DB access and no instance members.
 */
public final class ApplogQueryHelper {
    private ApplogQueryHelper() {}

    // --- Regex Patterns ---
    private static final Pattern LIMIT_PATTERN = Pattern.compile("(?i)\\blimit\\s+(\\d+)\\s*$");
    private static final Pattern INCLUDE_PATTERN = Pattern.compile("(?i)\\|?\\s*include\\(([^)]+)\\)");
    private static final Pattern EXCLUDE_PATTERN = Pattern.compile("(?i)\\|?\\s*exclude\\(([^)]+)\\)");
    // Scalar aggregations (SUM, MIN, MAX, AVG, COUNT_DISTINCT, COUNT, SD) with an argument, or a bare "count" keyword
    private static final Pattern SCALAR_AGG_PATTERN = Pattern.compile("(?i)(?<![\\w_])(min|max|sum|avg|sd|count_distinct|count)\\s*\\(([^)]+)\\)|(?<![\\w_])count(?![\\w_(])");
    // --- Lucene Query Helpers ---
    
    /**
     * Characters that are reserved by Lucene's classic QueryParser and must be
     * escaped (preceded by a backslash) when they appear as literal characters
     * inside a field:value clause.
     */
    private static final String LUCENE_SPECIAL_CHARS = "+-&|!(){}[]^\"~*?:\\/";

    /**
     * Escapes Lucene special characters in a raw field value so it can be safely
     * embedded inside a field:value clause without corrupting the parsed query.
     *
     * @param value the raw field value; may be null or empty (returned unchanged)
     * @return the value with every Lucene special character preceded by a backslash
     */
    public static String escapeLuceneValue(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (LUCENE_SPECIAL_CHARS.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Replaces all logtype key-value pairs (logtype = "xyz") in the query with logtype:"newValue".
     * @param query The Lucene query string
     * @param newValue The new logtype value (without quotes)
     * @return The query with all logtype values replaced
     */
    public static String replaceLogType(String query, String newValue) {
        return query.replaceAll("logtype\\s*=\\s*\"([^\"]*)\"", Matcher.quoteReplacement("logtype:\"" + newValue + "\""));
    }

    /**
     * Extracts logtype value from query string. Supports both '=' and ':' syntax.
     * @param query The Lucene query string
     * @return The logtype value (lowercase, without quotes), or empty string if not found
     */
    public static String extractLogTypeValue(String query) {
        if (query == null) {
            return "";
        }
        // Check for '=' syntax first
        Matcher m1 = Pattern.compile("(?i)logtype\\s*=\\s*\"([^\"]+)\"").matcher(query);
        if (m1.find()) {
            return m1.group(1).toLowerCase();
        }
        // Check for ':' syntax (already converted)
        Matcher m2 = Pattern.compile("(?i)logtype:\\s*\"([^\"]+)\"").matcher(query);
        if (m2.find()) {
            return m2.group(1).toLowerCase();
        }
        return "";
    }

    /**
     * Extracts the logtype clause (e.g. "logtype = "abc"") from a query.
     * Returns empty string if no logtype clause found.
     */
    public static String extractLogtypeClause(String query) {
        if (query == null) return "";
        Matcher m = Pattern.compile("(?i)logtype\\s*=\\s*\"[^\"]+\"").matcher(query);
        return m.find() ? m.group() : "";
    }

    /**
     * Pre-processes a Lucene query string to fix aggregation field name capitalization.
     * 
     * Users might write: count(s247agentuid), sum(rrt), avg(field)
     * But actual column names might be: S247AgentUID, RRT, etc.
     * 
     * This method uses regex to find patterns like:
     *   - agg(fieldName) where agg is a known aggregation function
     *   - Extracts fieldName and compares against columnList
     *   - Replaces with correct capitalization from columnList
     * 
     * Note: Matches starting inside quoted VALUES (like "abc test") are skipped.
     * 
     * @param query The Lucene query string
     * @param columnList List of actual column names from table metadata
     * @return Query with corrected field name capitalization inside aggregation functions
     */
    public static String fixAggregationFieldCase(String query, List<String> columnList) {
        if (query == null || query.trim().isEmpty()) {
            return query;
        }
        
        // Guard: no columns -> return query as-is
        if (columnList == null || columnList.isEmpty()) {
            return query;
        }
        
        // Pattern to match aggregation functions with field names
        // Matches: count(field), sum(field), avg(field), min(field), max(field), sd(field), groupby(field), date_groupby(field)
        // Captures: 1=function name, 2=field name(s) including commas for groupby
        Pattern aggPattern = Pattern.compile(
            "(?i)\\b(count_distinct|count|min|max|sum|avg|sd|groupby|date_groupby)\\s*\\(([^)]+)\\)"
        );
        
        Matcher matcher = aggPattern.matcher(query);
        StringBuffer sb = new StringBuffer();
        
        // Create a masked version to skip matches inside quoted strings
        String masked = maskQuotedSpans(query);

        while (matcher.find()) {
            // Skip matches that fall inside quoted VALUES
            if (masked.charAt(matcher.start()) == '\u0000') {
                continue;
            }
            
            String function = matcher.group(1);
            String argsStr = matcher.group(2);

            // Split by comma to support multi-arg functions (e.g. groupby(field1, field2))
            String[] parts = argsStr.split(",");
            StringBuilder correctedArgs = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) correctedArgs.append(",");
                String field = parts[i].trim();
                String correctedField = field;
                for (String column : columnList) {
                    if (column.equalsIgnoreCase(field)) {
                        correctedField = column;
                        break;
                    }
                }
                correctedArgs.append(correctedField);
            }
            String correctedAgg = function + "(" + correctedArgs + ")";
            
            // Append the corrected aggregation (quoteReplacement to prevent $ and \ being treated as back-references)
            matcher.appendReplacement(sb, Matcher.quoteReplacement(correctedAgg));
        }
        
        // Append the rest of the query (non-aggregation parts remain unchanged)
        matcher.appendTail(sb);
        
        return sb.toString();
    }

    /**
     * Extracts scalar aggregation expressions from a Lucene query string, ignoring quoted spans.
     * Matches: SUM(field), MAX(field), MIN(field), AVG(field), COUNT_DISTINCT(field), COUNT(field), SD(field), count(*)
     * and the bare "count" keyword.
     *
     * @return list of aggregation strings (e.g., ["avg(rrt)", "sum(bytes)"])
     */
    public static List<String> extractScalarAggregations(String query) {
        List<String> aggregations = new ArrayList<String>();
        if (query == null || query.trim().isEmpty()) {
            return aggregations;
        }
        String masked = maskQuotedSpans(query);
        Matcher m = SCALAR_AGG_PATTERN.matcher(masked);
        while (m.find()) {
            aggregations.add(query.substring(m.start(), m.end()).trim());
        }
        return aggregations;
    }

    /**
     * Masks double-quoted spans of text in a query string, replacing their characters
     * (including the quote characters) with NUL characters. Used to protect quoted values
     * from aggregation pattern matching.
     */
    public static String maskQuotedSpans(String input) {
        Pattern qm = Pattern.compile("\"[^\"]*\"");
        Matcher qmm = qm.matcher(input);
        StringBuilder sb = new StringBuilder(input);
        while (qmm.find()) {
            for (int idx = qmm.start(); idx < qmm.end(); idx++) {
                sb.setCharAt(idx, '\u0000');
            }
        }
        return sb.toString();
    }

    /**
     * Returns true if the masked query contains "timeslice <number><suffix>" where suffix is m, h, or d.
     */
    public static boolean hasTimeslice(String query) {
        if (query == null) {
            return false;
        }
        String masked = maskQuotedSpans(query);
        return masked.toLowerCase().matches(".*\\btimeslice\\s+\\d+[mhd]\\b.*");
    }

    /**
     * Returns true if the query contains one of the words count_distinct, min, max, sum, avg or sd.
     * Queries with only groupby should not be classified as aggregation.
     */
    public static boolean hasMeasure(String query) {
        if (query == null) return false;
        return maskQuotedSpans(query).toLowerCase().matches(".*\\b(count_distinct|min|max|sum|avg|sd)\\b.*");
    }

    public static boolean hasGroupBy(String query) {
        if (query == null) {
            return false;
        }
        String masked = maskQuotedSpans(query);
        return masked.toLowerCase().matches(".*\\b(groupby|date_groupby)\\b.*");
    }

    public static boolean hasTwoGroupBy(String query) {
        if (query == null) {
            return false;
        }
        String masked = maskQuotedSpans(query);
        return masked.toLowerCase().matches(".*\\b(groupby|date_groupby)\\b\\s+[^,]+,.*");
    }

    public static String stripAggregationFunctions(String query) {
        if (query == null || query.trim().isEmpty()) {
            return query;
        }

        String result = query;
        result = replaceOutsideQuotes(result, "(?i)date_groupby\\(\\s*\\w+(?:\\s*,\\s*\\w+){0,2}\\s*\\)", "").trim();
        result = replaceOutsideQuotes(result, "(?i)groupby\\(\\s*\\w+(?:\\s*,\\s*\\w+){0,2}\\s*\\)", "").trim();
        result = replaceOutsideQuotes(result, "(?i)having\\([^)]+\\)", "").trim();
        // Strip bare HAVING clauses (word + comparison operator with numeric value)
        // Must run after HAVING(...) stripping but before aggregation function stripping
        result = replaceOutsideQuotes(result,
            "(?i)\\bhaving\\b\\s+(?:(?:min|max|sum|avg|sd|count_distinct|count)\\([^)]+\\)|[\\w]+)"
            + "\\s*(?:>=|<=|!=|>|<|=)\\s*[\\d.]+", "").trim();
        result = replaceOutsideQuotes(result, "(?i)(min|max|sum|avg|sd|count_distinct|count)\\([^)]+\\)", "").trim();
        // Strip bare groupby (not followed by parenthesis) and everything after it up to having/timeslice/limit or the end
        result = replaceOutsideQuotes(result, "(?i)\\bgroupby\\b\\s+.+?(?=\\s+\\b(?:having|timeslice|limit)\\b|$)", "").trim();
        result = replaceOutsideQuotes(result, "(?i)\\btimeslice\\s+\\d+[mhd]\\b", "").trim();
        result = replaceOutsideQuotes(result, "(?i)(?<![\\w_])(?:count_distinct|count|min|max|sum|avg|sd)(?![\\w_(])", "").trim();
        result = stripLimit(result);
        result = stripInclude(result);
        result = stripExclude(result);
        return result;
    }

    /**
     * Applies regex replacement to the query, skipping any portions that are inside
     * double-quoted spans (e.g., values like "groupby(xx)" should not be affected).
     */
    private static String replaceOutsideQuotes(String input, String regex, String replacement) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        Pattern pattern = Pattern.compile(regex);
        Pattern quotePattern = Pattern.compile("\"[^\"]*\"");
        Matcher quoteMatcher = quotePattern.matcher(input);
        StringBuilder out = new StringBuilder();
        int lastEnd = 0;
        while (quoteMatcher.find()) {
            // Apply replacement to the non-quoted portion before this quoted span
            String before = input.substring(lastEnd, quoteMatcher.start());
            out.append(pattern.matcher(before).replaceAll(replacement));
            // Append the quoted span unchanged
            out.append(quoteMatcher.group());
            lastEnd = quoteMatcher.end();
        }
        // Apply replacement to the remainder after the last quoted span
        out.append(pattern.matcher(input.substring(lastEnd)).replaceAll(replacement));
        return out.toString();
    }

    // --- LIMIT Clause ---

    /**
     * Extracts the LIMIT N value from the query tail.
     * Returns the limit value if found, or -1 if no LIMIT clause exists.
     *
     * @param query the query string
     * @return the limit value, or -1
     */
    public static int extractLimit(String query) {
        if (query == null || query.trim().isEmpty()) {
            return -1;
        }
        Matcher m = LIMIT_PATTERN.matcher(query.trim());
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /**
     * Strips the LIMIT N clause from the query tail.
     *
     * @param query the query string
     * @return the query with LIMIT removed (trimmed)
     */
    public static String stripLimit(String query) {
        if (query == null || query.trim().isEmpty()) {
            return query;
        }
        return LIMIT_PATTERN.matcher(query.trim()).replaceAll("").trim();
    }

    // --- INCLUDE Clause ---

    /**
     * Extracts field names from the first INCLUDE(field1, field2, ...) clause outside quotes.
     * Returns an empty list if no INCLUDE clause exists.
     *
     * @param query the query string
     * @param columnList column names for resolving field case
     * @return list of resolved field names; empty list if no INCLUDE clause
     */
    public static List<String> extractIncludeFields(String query, List<String> columnList) {
        List<String> fields = new ArrayList<String>();
        if (query == null || query.trim().isEmpty()) {
            return fields;
        }
        Matcher m = INCLUDE_PATTERN.matcher(maskQuotedSpans(query));
        if (m.find()) {
            String argsStr = m.group(1).trim();
            for (String part : argsStr.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    fields.add(resolveFieldName(trimmed, columnList));
                }
            }
        }
        return fields;
    }

    /**
     * Strips the INCLUDE(field1, field2, ...) clause from the query.
     *
     * @param query the query string
     * @return the query with INCLUDE removed (trimmed)
     */
    public static String stripInclude(String query) {
        if (query == null || query.trim().isEmpty()) {
            return query;
        }
        return replaceOutsideQuotes(query, INCLUDE_PATTERN.pattern(), "").trim();
    }

    // --- EXCLUDE Clause ---

    /**
     * Extracts field names from the first EXCLUDE(field1, field2, ...) clause outside quotes.
     * Returns an empty list if no EXCLUDE clause exists.
     *
     * @param query the query string
     * @param columnList column names for resolving field case
     * @return list of resolved field names; empty list if no EXCLUDE clause
     */
    public static List<String> extractExcludeFields(String query, List<String> columnList) {
        List<String> fields = new ArrayList<String>();
        if (query == null || query.trim().isEmpty()) {
            return fields;
        }
        Matcher m = EXCLUDE_PATTERN.matcher(maskQuotedSpans(query));
        if (m.find()) {
            String argsStr = m.group(1).trim();
            for (String part : argsStr.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    fields.add(resolveFieldName(trimmed, columnList));
                }
            }
        }
        return fields;
    }

    /**
     * Strips the EXCLUDE(field1, field2, ...) clause from the query.
     *
     * @param query the query string
     * @return the query with EXCLUDE removed (trimmed)
     */
    public static String stripExclude(String query) {
        if (query == null || query.trim().isEmpty()) {
            return query;
        }
        return replaceOutsideQuotes(query, EXCLUDE_PATTERN.pattern(), "").trim();
    }

    /**
     * Resolves a field name to its correct case from the column list.
     * If no match found, returns the field name lowercased when it contains a dot,
     * otherwise returns the field name as-is.
     */
    public static String resolveFieldName(String field, List<String> columnList) {
        if (field == null) return field;
        if (columnList != null) {
            for (Object col : columnList) {
                String colStr = col.toString();
                if (colStr.equalsIgnoreCase(field)) {
                    return colStr;
                }
            }
        }
        return field.contains(".") ? field.toLowerCase() : field;
    }

    // --- Query Splitting ---

    /**
     * Splits a query string by top-level OR operators (outside quotes and parentheses).
     *
     * @param query the query string
     * @return list of non-empty parts split by OR; empty if the query is null or blank
     */
    public static List<String> splitQueryByOr(String query) {
        if (query == null) return new ArrayList<>();
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        boolean escaped = false;
        int depth = 0;
        int start = 0;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (quoted) {
                if (escaped) { escaped = false; }
                else if (c == '\\') { escaped = true; }
                else if (c == '"') { quoted = false; }
                continue;
            }
            if (c == '"') { quoted = true; }
            else if (c == '(') { depth++; }
            else if (c == ')') { depth--; }
            else if (depth == 0 && i > 0 && i + 2 < query.length()
                    && query.regionMatches(true, i, "or", 0, 2)
                    && Character.isWhitespace(query.charAt(i - 1))
                    && Character.isWhitespace(query.charAt(i + 2))) {
                String part = query.substring(start, i).trim();
                if (!part.isEmpty()) parts.add(part);
                start = i + 2;
                i++;
            }
        }
        String part = query.substring(start).trim();
        if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    /**
     * Builds a per-condition trend query with logtype enforcement.
     *
     * @param part the condition part (from OR split)
     * @param logtypeFilter the logtype clause to enforce (e.g., 'logtype = "abc"')
     * @param interval the timeslice interval (e.g., "1m")
     * @return the modified trend query
     */
    public static String buildConditionTrendQuery(String part, String logtypeFilter, String interval) {
        boolean hasLogtype = part.toLowerCase().contains("logtype");
        String base;
        if (hasLogtype) {
            base = part.trim();
        } else {
            String stripped = part.trim().replaceAll("(?i)^(and|or)\\s+", "").trim();
            base = logtypeFilter.isEmpty() ? stripped : logtypeFilter + " and " + stripped;
        }
        return base + " count timeslice " + interval;
    }

    /**
     * Extracts the series name from a query part for multi-condition trend reports.
     * Strips logtype, leading AND/OR, then extracts the value of the first field-value pair.
     *
     * @param part the condition part (from OR split)
     * @param logtypeFilter the logtype clause to strip (e.g., 'logtype = "abc"')
     * @return series name (e.g., "300" for "rrt > 300"), or "Total" if no conditions
     */
    public static String extractSeriesNameFromPart(String part, String logtypeFilter) {
        String cond = part.trim();
        if (!logtypeFilter.isEmpty()) {
            cond = cond.replace(logtypeFilter, "").trim();
        }
        cond = cond.replaceAll("(?i)^(and|or)\\s+", "").trim();
        if (cond.isEmpty()) {
            return "Total";
        }
        // Extract field-value pair: supports field = "value", field EQUALS "value", field=value
        Matcher m = Pattern.compile(
            "(?i)\\w+\\s+(?:EQUALS|CONTAINS|NOTCONTAINS|STARTSWITH|LIKE|NOTEQUALS)\\s+\"?([^\"\\s]+)\"?"
            + "|\\w+\\s*[=!<>]{1,2}\\s*\"?([^\"\\s]+)\"?"
        ).matcher(cond);
        if (m.find()) {
            String v = m.group(1) != null ? m.group(1) : m.group(2);
            if (v != null) return v.replace("\"", "");
        }
        return cond.split("\\s+")[0];
    }

    /**
     * Maps a time range duration to an appropriate timeslice interval.
     *
     * @param startTime epoch start time
     * @param endTime epoch end time
     * @return interval token (e.g., "1m", "5m", "1h", "1d")
     */
    public static String getTimeSlicePattern(Long startTime, Long endTime) {
        long diff = endTime - startTime;
        if (diff > 30L * 24 * 60 * 60 * 1000) return "1d";
        if (diff > 20L * 24 * 60 * 60 * 1000) return "6h";
        if (diff > 10L * 24 * 60 * 60 * 1000) return "4h";
        if (diff > 5L * 24 * 60 * 60 * 1000) return "2h";
        if (diff > 3L * 24 * 60 * 60 * 1000) return "1h";
        if (diff > 24L * 60 * 60 * 1000) return "30m";
        if (diff > 20L * 60 * 60 * 1000) return "15m";
        if (diff > 10L * 60 * 60 * 1000) return "10m";
        if (diff > 3L * 60 * 60 * 1000) return "5m";
        if (diff > 2L * 60 * 60 * 1000) return "2m";
        return "1m";
    }

    /**
     * Validates and escapes a raw IN-list value string (values separated by ",").
     * Validates balanced quotes and non-empty results; throws IllegalArgumentException on invalid input.
     *
     * @param raw the raw IN-list value string (e.g. `"a", 'b', c`)
     * @return comma-joined escaped values for Lucene query
     */
    public static String parseInListValues(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            throw new IllegalArgumentException("IN-list must contain at least one non-empty value");
        }
        long doubleQuoteCount = raw.chars().filter(c -> c == '"').count();
        long singleQuoteCount = maskQuotedSpans(raw).chars().filter(c -> c == '\'').count();
        if (doubleQuoteCount % 2 != 0) {
            throw new IllegalArgumentException("IN-list contains an unbalanced double-quote");
        }
        if (singleQuoteCount % 2 != 0) {
            throw new IllegalArgumentException("IN-list contains an unbalanced single-quote");
        }
        String[] parts = raw.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int vi = 0; vi < parts.length; vi++) {
            String value = stripOptionalQuotes(parts[vi].trim());
            if (value.trim().isEmpty()) {
                throw new IllegalArgumentException("IN-list contains an empty value");
            }
            if (vi > 0) {
                sb.append(",");
            }
            sb.append(escapeLuceneValue(value.trim()));
        }
        return sb.toString();
    }

    private static String stripOptionalQuotes(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '\'' && last == '\'') || (first == '"' && last == '"')) {
                return value.substring(1, value.length() - 1);
            }
            if (first == '\'' || first == '"' || last == '\'' || last == '"') {
                throw new IllegalArgumentException("IN-list contains an unbalanced quoted value");
            }
        } else if ("'".equals(value) || "\"".equals(value)) {
            throw new IllegalArgumentException("IN-list contains an unbalanced quoted value");
        }
        return value;
    }
}
