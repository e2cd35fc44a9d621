package com.me.apm.common.api.v3.model;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;

/**
 * The form of an unmanage request: the monitors (resIds, comma separated), the collapsed monitor
 * groups whose monitors go with them (unopengroups), the reset flag, the time to manage them again
 * (timestamp, -1 for none) and the alarm suppression type.
 */
public class APMUnmanageModel {

    @FormParam("resIds")
    private String resIds;
    @FormParam("unopengroups")
    private String unopengroups;
    @FormParam("isReset")
    private String isReset;
    @FormParam("timestamp")
    @DefaultValue("-1")
    private long timestamp = -1;
    @FormParam("type")
    private int type;

    public String getResIds() {
        return resIds;
    }

    public void setResIds(String resIds) {
        this.resIds = resIds;
    }

    public String getUnopengroups() {
        return unopengroups;
    }

    public void setUnopengroups(String unopengroups) {
        this.unopengroups = unopengroups;
    }

    public String getIsReset() {
        return isReset;
    }

    public void setIsReset(String isReset) {
        this.isReset = isReset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
