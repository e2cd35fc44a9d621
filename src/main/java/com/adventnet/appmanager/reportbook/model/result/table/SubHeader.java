package com.adventnet.appmanager.reportbook.model.result.table;

/**
 * A leaf column under a Header; its key is the key of the cells in the data rows.
 */
public class SubHeader {
    private String key;
    private String label;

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
}
