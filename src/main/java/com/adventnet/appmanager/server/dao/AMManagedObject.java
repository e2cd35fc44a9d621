/*
 * Plain bean for one managed-object row. Each column is a private field with a getter and setter,
 * and the setters store values as given, including null strings. It is Serializable with a fixed
 * serialVersionUID, so the stored form stays readable while the field list is unchanged. ADMUtil
 * reads getRESOURCEID of the groups NewMonitorUtil returns, both to map them under a parent group
 * and to return their id.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

/**
 * One row of AM_ManagedObject (a monitor, monitor group or child object): value object of
 * AMManagedObjectDao. The field names follow the column names.
 */
public class AMManagedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * -1 marks an object whose id was never set; the no-argument constructor leaves it so, the int
     * constructor replaces it.
     */
    private int RESOURCEID = -1;
    private String RESOURCENAME;
    private String Type;
    private String DISPLAYNAME;
    private String DESCRIPTION;
    private int DCSTARTED;
    /**
     * Stamped from the clock when the object is built, not when a row is written; setCREATIONTIME
     * overrides it.
     */
    private long CREATIONTIME = System.currentTimeMillis();

    public AMManagedObject() {
    }

    public AMManagedObject(int resourceId) {
        this.RESOURCEID = resourceId;
    }

    public int getRESOURCEID() {
        return RESOURCEID;
    }

    public void setRESOURCEID(int resourceId) {
        this.RESOURCEID = resourceId;
    }

    public String getRESOURCENAME() {
        return RESOURCENAME;
    }

    public void setRESOURCENAME(String resourceName) {
        this.RESOURCENAME = resourceName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getDISPLAYNAME() {
        return DISPLAYNAME;
    }

    public void setDISPLAYNAME(String displayName) {
        this.DISPLAYNAME = displayName;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String description) {
        this.DESCRIPTION = description;
    }

    public int getDCSTARTED() {
        return DCSTARTED;
    }

    public void setDCSTARTED(int dcStarted) {
        this.DCSTARTED = dcStarted;
    }

    public long getCREATIONTIME() {
        return CREATIONTIME;
    }

    public void setCREATIONTIME(long creationTime) {
        this.CREATIONTIME = creationTime;
    }

    @Override
    public String toString() {
        // CREATIONTIME is left out of this text.
        return "AMManagedObject[RESOURCEID=" + RESOURCEID + ", RESOURCENAME=" + RESOURCENAME + ", Type=" + Type
                + ", DISPLAYNAME=" + DISPLAYNAME + ", DESCRIPTION=" + DESCRIPTION + ", DCSTARTED=" + DCSTARTED + "]"; //No I18N
    }
}
