package com.me.apm.dashboard.server.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A dashboard's stored configuration (AM_MYPAGES row). Left empty when no page has the id.
 */
public class DashboardConfigResponseDTO {

    private int id;
    private String name;
    private String description;
    private String type;
    private String timePeriod;

    /** True while nothing was read into it: no page had the id. */
    @JsonIgnore
    public boolean isEmpty() {
        return id == 0 && name == null && type == null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }
}
