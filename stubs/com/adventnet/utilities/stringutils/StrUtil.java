/*
 * Stand-in for the utilities library (com.adventnet.utilities.stringutils): string helpers.
 */
package com.adventnet.utilities.stringutils;

public class StrUtil {
    private StrUtil() {
    }

    /**
     * Replaces every occurrence of find in str with replace (literally, left to right). A null
     * str or an empty find gives str unchanged.
     */
    public static String findReplace(String str, String find, String replace) {
        if (str == null || find == null || find.length() == 0) {
            return str;
        }
        return str.replace(find, replace == null ? "" : replace);
    }
}
