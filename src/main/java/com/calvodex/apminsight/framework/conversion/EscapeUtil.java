package com.calvodex.apminsight.framework.conversion;

import com.adventnet.appmanager.db.DBQueryUtil;

/**
 * Prepares text for a quoted SQL literal of an APM Insight query template.
 */
public class EscapeUtil {

    private EscapeUtil() {
    }

    /**
     * Doubles backslashes when the database is MySQL, whose string literals treat a backslash as
     * an escape character; on other databases the text is returned unchanged. Single quotes are
     * left alone: the template filling doubles them for every value placed inside quotes. Null
     * stays null.
     */
    public static String escSplCharsAsSQL(String value) {
        if (value == null) {
            return null;
        }
        if ("mysql".equalsIgnoreCase(DBQueryUtil.getDBType())) {
            return value.replace("\\", "\\\\");
        }
        return value;
    }
}
