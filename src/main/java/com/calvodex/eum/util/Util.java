package com.calvodex.eum.util;

/**
 * Text helpers of the end-user monitoring (EUM) code.
 */
public class Util {

    private Util() {
    }

    /**
     * The host as it goes into a URL: an IPv6 literal in brackets, anything else as it is.
     */
    public static String getLiteralAddress(String host) {
        if (host == null) {
            return null;
        }
        String h = host.trim();
        if (h.indexOf(':') != -1 && !h.startsWith("[")) {
            return "[" + h + "]";
        }
        return h;
    }

    /**
     * Escapes the five XML special characters.
     */
    public static String escapeXML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Replaces every occurrence of find in text (literally, no regex).
     */
    public static String findReplace(String text, String find, String replace) {
        if (text == null || find == null || find.length() == 0) {
            return text;
        }
        return text.replace(find, replace == null ? "" : replace);
    }
}
