/*
 * Holds one resource attribute's status for root-cause display: resource and attribute ids,
 * severity codes, level, display name, message and an rcaVal, and turns the severity into a
 * localized label. getEntity joins the two ids into one key, and toString returns only the display
 * name, so anything rendering this object as text shows that name.
 */
package com.adventnet.appmanager.fault;

/**
 * User object that wraps model details and is a wrapper class
 * of the Root cause 
 */
public class RCAUserObject {
	
    private int resourceID;
    private int attributeID;
    private int attributeType;
    /**
     * Starts at 0, which getSeverityString turns into an empty label until setSeverity is called.
     */
    private int severity = 0;
    private boolean statusChanged;
    /**
     * Starts at -1, outside the codes 1, 4 and 5 that getSeverityString labels.
     */
    private int previousSeverity = -1;
    private int level;
    private String resourceDisplayName = "";
    private String eventMessage;
    private int rcaVal = -5;
    private String attributeName = "";
    
    public int getRcaVal () {
        return this.rcaVal;
    }
    
    public void setRcaVal (int v) {
        this.rcaVal = v;
    }
    
    /**
     * Severity 1 reads key "am.fault.rca.status.down" when the attribute type is 1, otherwise
     * "critical"; 4 reads "warning"; 5 reads "up" for type 1, otherwise "clear"; any other code
     * returns "". For example, severity 5 with type 2 looks up "am.fault.rca.status.clear".
     */
    public String getSeverityString () {
        String severityString = "";
        if (getSeverity () == 1) {
            if (getAttributeType () == 1) {
                severityString = FaultUtil.getString ("am.fault.rca.status.down");
            }
            else {
                severityString = FaultUtil.getString ("am.fault.rca.status.critical");
            }
        }
        else if (getSeverity () == 4) {
            severityString = FaultUtil.getString ("am.fault.rca.status.warning");
        }
        else if (getSeverity () == 5) {
            if (getAttributeType () == 1) {
                severityString = FaultUtil.getString ("am.fault.rca.status.up");
            }
            else {
                severityString = FaultUtil.getString ("am.fault.rca.status.clear");
            }
        }
        return severityString;
    }
    
    public String getEventMessage () {
        return this.eventMessage;
    }
    
    public void setEventMessage (String v) {
        this.eventMessage = v;
    }
    public String getResourceDisplayName () {
        return this.resourceDisplayName;
    }
    
    public void setResourceDisplayName (String v) {
        this.resourceDisplayName = v;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    public void setLevel(int v) {
        this.level = v;
    }
    
    public int getPreviousSeverity() {
        return this.previousSeverity;
    }
    
    public void setPreviousSeverity(int v) {
        this.previousSeverity = v;
    }
    
    public boolean isStatusChanged() {
        return this.statusChanged;
    }
    
    public void setStatusChanged(boolean v) {
        this.statusChanged = v;
    }
    
    public int getSeverity() {
        return this.severity;
    }
    
    public void setSeverity(int v) {
        this.severity = v;
    }
    
    public int getAttributeType () {
        return this.attributeType;
    }
    
    public void setAttributeType (int v) {
        this.attributeType = v;
    }
    
    public int getAttributeID() {
        return this.attributeID;
    }
    
    public void setAttributeID(int v) {
        this.attributeID = v;
    }
    
    public int getResourceID () {
        return this.resourceID;
    }
    
    public void setResourceID (int v) {
        this.resourceID = v;
    }
    
    public String getAttributeName() {
    	return this.attributeName;
    }
    
    public void setAttributeName(String attributeNameArg) {
    	this.attributeName = attributeNameArg;
    }
    
    public String getEntity () {
        // Resource 12 with attribute 700 gives "12_700"; the underscore keeps pairs apart, so 1
        // and 23 give "1_23" while 12 and 3 give "12_3".
        return this.resourceID + "_" + this.attributeID;
    }
    
    public String toString () {
        // Returns "" by default, or null if setResourceDisplayName was given null.
        return this.resourceDisplayName;
    }
    
}
