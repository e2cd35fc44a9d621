package com.calvodex.opmanager.server.advancedreports;

/**
 * A configuration column of an advanced report: the attribute ids it reads (comma separated) and
 * its column alias.
 */
public class ConfigAttributeDetails {

    private String attributeids;

    private String column;

    public String getAttributeids() {
        return attributeids;
    }

    public void setAttributeids(String attributeids) {
        this.attributeids = attributeids;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    @Override
    public String toString() {
        return column + "=" + attributeids;
    }
}
