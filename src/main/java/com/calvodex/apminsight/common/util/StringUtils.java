package com.calvodex.apminsight.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String helpers for id lists and values read from agents, requests and query rows.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for text that is empty once trimmed.
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True when the array is null or each of its values is empty as in isEmptyString(String).
     */
    public static boolean isEmptyString(String[] values) {
        if (values != null) {
            for (String value : values) {
                if (!isEmptyString(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins the values with "," and no spaces, e.g. {1, 2} gives "1,2". With quote set each value
     * is put in single quotes, with its own quotes doubled: {"a", "b'c"} gives "'a','b''c'". Null
     * elements are written as null. A null or empty array gives "".
     */
    public static String getAsCSV(Object[] values, boolean quote) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            appendValue(sb, values[i], quote);
        }
        return sb.toString();
    }

    /**
     * Same as the array form, in the collection's iteration order. A null collection gives "".
     */
    public static String getAsCSV(Collection<?> values, boolean quote) {
        if (values == null) {
            return "";
        }
        return getAsCSV(values.toArray(), quote);
    }

    private static void appendValue(StringBuilder sb, Object value, boolean quote) {
        if (quote && value != null) {
            sb.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
        } else {
            sb.append(value);
        }
    }

    /**
     * Splits at commas and trims each part; empty parts are dropped, so " a, ,b" gives {"a",
     * "b"}. Null or empty text gives an empty array.
     */
    public static String[] getAsArrayFromCSV(String csv) {
        List<String> parts = new ArrayList<String>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    parts.add(trimmed);
                }
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * The ids of a comma-separated list, in order, e.g. "10, 101,102" gives {10, 101, 102}; parts
     * are split and trimmed as in getAsArrayFromCSV. Null or empty text gives an empty array.
     */
    public static Long[] getAsLongArrayFromCSV(String csv) {
        String[] parts = getAsArrayFromCSV(csv);
        Long[] ids = new Long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Long.valueOf(parts[i]);
        }
        return ids;
    }

    /**
     * Null gives 0. A Number gives its long value; anything else is parsed from its trimmed text,
     * so "42" gives 42 and text that is not a whole number throws NumberFormatException.
     */
    public static long getAsLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return getAsLong(value.toString());
    }

    public static long getAsLong(String value) {
        if (value == null) {
            return 0L;
        }
        return Long.parseLong(value.trim());
    }

    /**
     * Null gives 0. A Number gives its double value; anything else is parsed from its trimmed text.
     */
    public static double getAsDouble(Object value) {
        if (value == null) {
            return 0d;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return getAsDouble(value.toString());
    }

    public static double getAsDouble(String value) {
        if (value == null) {
            return 0d;
        }
        return Double.parseDouble(value.trim());
    }

    /**
     * The ids as decimal text, in the same order. Null gives null; a null element stays null.
     */
    public static String[] convertToStringArray(Long[] ids) {
        if (ids == null) {
            return null;
        }
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i] == null ? null : ids[i].toString();
        }
        return result;
    }
}
