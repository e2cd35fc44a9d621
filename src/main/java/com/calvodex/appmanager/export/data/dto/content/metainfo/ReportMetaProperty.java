package com.calvodex.appmanager.export.data.dto.content.metainfo;

/**
 * A property shown above the data of an exported report (e.g. report name, period, generated on).
 */
public class ReportMetaProperty {
    private String name;
    private String value;

    public ReportMetaProperty() {
    }

    public ReportMetaProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
