package com.me.apm.server.sharepoint.constants;

/**
 * Values of the SharePoint monitors.
 */
public class SPConstants {

    private SPConstants() {
    }

    /**
     * The value as an SQL string literal, for the statements that rewrite a SharePoint monitor's
     * arguments (a quote in it doubled): escapeConstant("2007") gives '2007'.
     */
    public static String escapeConstant(String value) {
        return "'" + value.replace("'", "''") + "'"; // No I18N
    }
}
