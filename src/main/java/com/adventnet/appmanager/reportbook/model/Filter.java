package com.adventnet.appmanager.reportbook.model;

/**
 * A filter of a report book: the request parameter it sets (e.g. monitorGroupParam, period) and
 * the kind of form control that asks for it (e.g. single-select-dropdown).
 */
public class Filter {
    private String formParamName;
    private String type;
    private String defaultValue;

    public String getFormParamName() {
        return formParamName;
    }

    public void setFormParamName(String formParamName) {
        this.formParamName = formParamName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
