package com.me.apm.oraclerac.api.v3.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One part of the details of an Oracle RAC monitor: the monitor, the time of the collection the
 * details come from, a summary (status, counts) and the rows (instances, nodes, disks, PDBs).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OracleRACMonitorDTO {

    private long resourceID;
    private String displayName;
    private Long collectionTime;
    private Map<String, Object> summary = new LinkedHashMap<>();
    private List<Map<String, Object>> details = new ArrayList<>();

    public long getResourceID() {
        return resourceID;
    }

    public void setResourceID(long resourceID) {
        this.resourceID = resourceID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(Long collectionTime) {
        this.collectionTime = collectionTime;
    }

    public Map<String, Object> getSummary() {
        return summary;
    }

    public void setSummary(Map<String, Object> summary) {
        this.summary = summary;
    }

    public List<Map<String, Object>> getDetails() {
        return details;
    }

    public void setDetails(List<Map<String, Object>> details) {
        this.details = details;
    }
}
