package com.calvodex.apminsight.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * General helpers for configuration files and value arrays.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Loads the file as a properties file. A missing or unreadable file throws IOException.
     */
    public static Properties getContentAsProps(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    /**
     * The first array followed by the second, in a new array. The result has the first array's
     * runtime type, so a String[] stays a String[]; an element of the second that does not fit
     * throws ArrayStoreException. A null array counts as empty: mergeArrays(null, b) is a copy of
     * b with b's type, so merging can start from nothing.
     */
    public static Object[] mergeArrays(Object[] first, Object[] second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        Object[] merged = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
