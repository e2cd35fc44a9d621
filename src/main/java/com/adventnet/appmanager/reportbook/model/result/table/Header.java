package com.adventnet.appmanager.reportbook.model.result.table;

import java.util.List;

/**
 * A column header of a ReportResult, with the sub-headers it groups (null or empty for a leaf).
 */
public class Header {
    private String key;
    private String label;
    private List<SubHeader> subHeaders;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<SubHeader> getSubHeaders() {
        return subHeaders;
    }

    public void setSubHeaders(List<SubHeader> subHeaders) {
        this.subHeaders = subHeaders;
    }
}
