package com.adventnet.appmanager.reportbook.model;

/**
 * An argument of a fetcher: taken from a request parameter (source FILTER, filterParamRef names
 * the parameter) or else its default value.
 */
public class Argument {
    private String name;
    private String source;
    private String filterParamRef;
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFilterParamRef() {
        return filterParamRef;
    }

    public void setFilterParamRef(String filterParamRef) {
        this.filterParamRef = filterParamRef;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
