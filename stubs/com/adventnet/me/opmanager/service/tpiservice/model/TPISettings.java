/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * the connection settings of one third-party service (e.g. "SERVICENOW"): its URL and either a
 * user name and password or an API key (an OAuth access token).
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

public class TPISettings {
    private final String serviceType;
    private String serverURL = null;
    private String userName = null;
    private String password = null;
    private String apikey = null;

    public TPISettings(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServerURL(String url) {
        serverURL = url;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getApikey() {
        return apikey;
    }
}
