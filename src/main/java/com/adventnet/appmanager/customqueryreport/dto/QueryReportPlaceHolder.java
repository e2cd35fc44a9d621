package com.adventnet.appmanager.customqueryreport.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One placeholder of a query report, stored as JSON in AM_REPORT_PARAMS_1002 (KEYCOLUMN "$name"):
 * {{name}} in the report's query is replaced by the single value that the query in "value" returns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryReportPlaceHolder {
    private String name;
    private String value;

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
}
