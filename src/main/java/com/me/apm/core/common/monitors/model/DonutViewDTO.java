package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Map;

/**
 * The monitors' health counts for the donut view: overall, by category (resource group) and by
 * monitor type; each count map goes from the health (clear, warning, critical, unknown) to its count.
 */
public class DonutViewDTO {

    @JsonProperty("overallStatus")
    private Map<String, Integer> overallStatus;
    @JsonProperty("statusByCategory")
    private Map<String, Map<String, Integer>> statusByCategory;
    @JsonProperty("statusByMonitorType")
    private Map<String, Map<String, Integer>> statusByMonitorType;

    public Map<String, Integer> getOverallStatus() {
        return overallStatus;
    }

    public void setOverallStatus(Map<String, Integer> overallStatus) {
        this.overallStatus = overallStatus;
    }

    public Map<String, Map<String, Integer>> getStatusByCategory() {
        return statusByCategory;
    }

    public void setStatusByCategory(Map<String, Map<String, Integer>> statusByCategory) {
        this.statusByCategory = statusByCategory;
    }

    public Map<String, Map<String, Integer>> getStatusByMonitorType() {
        return statusByMonitorType;
    }

    public void setStatusByMonitorType(Map<String, Map<String, Integer>> statusByMonitorType) {
        this.statusByMonitorType = statusByMonitorType;
    }
}
