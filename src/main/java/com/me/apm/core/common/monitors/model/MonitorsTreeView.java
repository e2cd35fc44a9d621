package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** One node of the monitor types tree: a type (or a category when grouped) and its monitor count. */
public class MonitorsTreeView {

    @JsonProperty("name")
    private String name;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("count")
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
