// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): its helpers.
package com.me.helpdesk.util;

public class HelpDeskUtil {

    private HelpDeskUtil() {
    }

    /**
     * True when every value is set (not null, not blank, not "null").
     */
    public static boolean stringValidate(String[] values) {
        if (values == null) {
            return false;
        }
        for (String v : values) {
            if (v == null || v.trim().length() == 0 || "null".equalsIgnoreCase(v.trim())) { // No I18N
                return false;
            }
        }
        return true;
    }
}
