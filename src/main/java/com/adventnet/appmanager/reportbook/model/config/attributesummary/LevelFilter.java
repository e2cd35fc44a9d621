package com.adventnet.appmanager.reportbook.model.config.attributesummary;

/**
 * A filter of a hierarchy level: its type (MRT: a column of AM_ManagedResourceType, MO: a column of
 * AM_ManagedObject, CUSTOM_FIELD: a custom field's display name) and its values "column#v1,v2"
 * (exact) or "column~v1,v2" (contains).
 */
public class LevelFilter {
    private String type;
    private String values;

    public LevelFilter() {
    }

    public LevelFilter(String type, String values) {
        this.type = type;
        this.values = values;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
