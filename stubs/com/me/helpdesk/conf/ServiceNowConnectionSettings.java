// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): connection to a ServiceNow instance (OAuth token or user and password).
package com.me.helpdesk.conf;

public class ServiceNowConnectionSettings extends HelpDeskConnectionSettings {

    public ServiceNowConnectionSettings(String protocol, String instance, String accessToken) {
        put("PROTOCOL", protocol); // No I18N
        put("INSTANCE", instance); // No I18N
        put("ACCESS_TOKEN", accessToken); // No I18N
    }

    public ServiceNowConnectionSettings(String protocol, String instance, String userName, String password) {
        put("PROTOCOL", protocol); // No I18N
        put("INSTANCE", instance); // No I18N
        put("USERNAME", userName); // No I18N
        put("PASSWORD", password); // No I18N
    }
}
