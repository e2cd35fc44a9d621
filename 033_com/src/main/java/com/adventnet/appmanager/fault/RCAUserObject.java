/*
 * Mutable holder for one resource attribute's state in root-cause analysis, filled through setters
 * and read back by the caller. `getSeverityString` turns the numeric severity, together with the
 * attribute type, into a localized label through `FaultUtil`. `getEntity` builds the
 * "resourceID_attributeID" key, and `toString` gives a compact one-line form for logs.
 */
package com.adventnet.appmanager.fault;

public class RCAUserObject {
    private int resourceID;
    private int attributeID;
    private int attributeType;
    /**
     * Defaults stay in place until the setters are called. Severity 0 maps to an empty label in
     * `getSeverityString`.
     */
    private int severity=0;
    private boolean statusChanged;
    private int previousSeverity=-1;
    private int level;
    /**
     * The display name, attribute name and resource type start as empty strings, so `toString`
     * prints nothing for them until they are set. The event message starts as null and prints as
     * "null".
     */
    private String resourceDisplayName="";
    private String eventMessage;
    private int rcaVal=-5;
    private String attributeName="";
    private String resourceType="";
    /**
     * The mod time has no getter and is read only by `toString`, which prints "null" until
     * `setModTime` is called.
     */
    private String modTime=null;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getRcaVal() {
        return rcaVal;
    }

    public void setRcaVal(int rcaVal) {
        this.rcaVal = rcaVal;
    }

    /**
     * Severity 1 and 5 depend on the attribute type: type 1 gives "down" or "up", any other type
     * gives "critical" or "clear". Severity 4 gives "warning" for any type. Every other severity,
     * including the default 0, returns "". For example, severity 5 with type 2 yields the clear
     * text.
     */
    public String getSeverityString(){
        String severityString="";
        if(getSeverity()==1){
            if(getAttributeType() == 1){
                severityString=FaultUtil.getString("am.fault.rca.status.down");
            } else {
                severityString=FaultUtil.getString("am.fault.rca.status.critical");
            }
        }else if(getSeverity()==4){
            severityString=FaultUtil.getString("am.fault.rca.status.warning");
        }else if(getSeverity()==5){
            if(getAttributeType() == 1){
                severityString=FaultUtil.getString("am.fault.rca.status.up");
            } else {
                severityString=FaultUtil.getString("am.fault.rca.status.clear");
            }
        }
        return severityString;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public String getResourceDisplayName() {
        return resourceDisplayName;
    }

    public void setResourceDisplayName(String resourceDisplayName) {
        this.resourceDisplayName = resourceDisplayName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPreviousSeverity() {
        return previousSeverity;
    }

    public void setPreviousSeverity(int previousSeverity) {
        this.previousSeverity = previousSeverity;
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    public void setStatusChanged(boolean statusChanged) {
        this.statusChanged = statusChanged;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public int getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(int attributeType) {
        this.attributeType = attributeType;
    }

    public int getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(int attributeID) {
        this.attributeID = attributeID;
    }

    public void setModTime(String modTime){
        this.modTime=modTime;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }   

    public String getAttributeName() {
        return attributeName;
    }
    
    public void setAttributeName(String attributeNameArg) {
        this.attributeName = attributeNameArg;
    }
    /**
     * With resourceID 10001 and attributeID 200 this returns "10001_200", the same entity form
     * used in the action logs.
     */
    public String getEntity(){
        return this.resourceID + "_" + this.attributeID;
    }
    
    @Override
    public String toString(){
        // A resource named "web1" of type "Apache" with attribute "Health" at level 2, severity 1
        // and no mod time prints as "<web1>(Apache_Health)[Level:2,Severity:1,ModTime:null]".
        return "<"+this.resourceDisplayName+">("+this.resourceType+"_"+this.attributeName+")[Level:"+this.level + ",Severity:"+severity+",ModTime:"+modTime+"]";
    }
}
