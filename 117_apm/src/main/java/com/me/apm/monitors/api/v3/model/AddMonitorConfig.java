/*
 * Holds the form fields of an add-monitor request. Each field is bound from the form parameter
 * named in its annotation and exposed through a getter and a setter. String fields start as null,
 * and the apdex threshold and RUM agent fields start at -1.
 */
package com.me.apm.monitors.api.v3.model;

import javax.ws.rs.FormParam;

public class AddMonitorConfig {

    @FormParam("monitorType")
    private String monitorType = null;
    
    public String getMonitorType() {
        return this.monitorType;
    }
    
    public void setMonitorType(String type) {
        this.monitorType = type;
    }
    
    @FormParam("pollInterval")
    private String pollInterval = null;
    
    public String getPollInterval() {
        return this.pollInterval;
    }
    
    public void setPollInterval(String interval) {
        this.pollInterval = interval;
    }
    
    /**
     * The field binds the displayname form parameter despite its longer name.
     */
    @FormParam("displayname")
    private String monitorDisplayName = null;
    
    public String getMonitorDisplayName() {
        return this.monitorDisplayName;
    }
    
    public void setMonitorDisplayName(String name) {
        this.monitorDisplayName = name;
    }
    
    @FormParam("haid")
    private String haid  = null;
    
    public String getHaid() {
        return this.haid;
    }
    
    public void setHaid(String id) {
        this.haid = id;
    }
    
    @FormParam("addToHa")
    private String addToHa = null;
    
    /**
     * The accessor names use a lowercase a, as in getaddToHa, which matters to any name-based bean
     * lookup.
     */
    public String getaddToHa() {
        return this.addToHa;
    }
    
    public void setaddToHa(String addtoapp) {
        this.addToHa = addtoapp;
    }
    
    @FormParam("websiteURL")
    private String websiteURL = null;
    
    /**
     * The websiteURL parameter is exposed through the RUM-prefixed accessors rather than ones
     * matching the field name.
     */
    public String getRUMWebsiteURL() {
        return this.websiteURL;
    }
    
    public void setRUMWebsiteURL(String url) {
        this.websiteURL = url;
    }
    
    @FormParam("apdexThreshold")
    private double apdexThreshold = -1;
    
    public double getApdexThreshold() {
        return this.apdexThreshold;
    }
    
    public void setApdexThreshold(double threshold) {
        this.apdexThreshold = threshold;
    }
    
    @FormParam("rumAgent")
    private int rumAgent = -1;
    
    public int getRumAgent() {
        return rumAgent;
    }
    
    public void setRumAgent(int rumAgent) {
        this.rumAgent = rumAgent;
    }    
}
