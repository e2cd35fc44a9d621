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

    /**
     * Makes str breakable at width columns: a run of non-blank characters longer than width gets
     * the separator after every width characters. A null str gives null.
     */
    public static String wrapWord(String str, int width, String separator) {
        if (str == null || width <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length() + 8);
        int run = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                run = 0;
            } else if (run == width) {
                sb.append(separator);
                run = 0;
            }
            if (!Character.isWhitespace(c)) {
                run++;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
