// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): connection to an on-premise help desk (host, port, protocol, API key).
package com.me.helpdesk.conf;

public class HttpHelpDeskConnectionSettings extends HelpDeskConnectionSettings {

    public HttpHelpDeskConnectionSettings(String host, String port, String protocol, String apiKey) {
        put("HOST_NAME", host); // No I18N
        put("PORT_NO", port); // No I18N
        put("PROTOCOL", protocol); // No I18N
        put("REST_API_KEY", apiKey); // No I18N
    }
}
