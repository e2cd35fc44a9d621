// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): connection to the cloud help desk (URL and technician key or OAuth token).
package com.me.helpdesk.conf;

public class SDPODConnectionSettings extends HelpDeskConnectionSettings {

    public SDPODConnectionSettings(String url, String technicianKey) {
        put("URL", url); // No I18N
        put("TECHNICIAN_KEY", technicianKey); // No I18N
    }

    public SDPODConnectionSettings(String url, String accessToken, boolean isOAuth) {
        put("URL", url); // No I18N
        put(isOAuth ? "ACCESS_TOKEN" : "TECHNICIAN_KEY", accessToken); // No I18N
    }
}
