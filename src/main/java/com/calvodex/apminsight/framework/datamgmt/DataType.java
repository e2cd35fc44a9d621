package com.calvodex.apminsight.framework.datamgmt;

/**
 * Kinds of stored data. The abbreviation ends the table names, e.g. "apm_wt_raw"; the type number
 * is what the partition records store.
 */
public enum DataType {

    RAW("raw", 1),
    HOURLY("hourly", 2),
    DAILY("daily", 3),
    META("meta", 4);

    private final String abbr;
    private final int type;

    DataType(String abbr, int type) {
        this.abbr = abbr;
        this.type = type;
    }

    public String getAbbr() {
        return abbr;
    }

    public int getType() {
        return type;
    }
}
