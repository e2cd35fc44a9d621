package com.calvodex.apminsight.server.schema;

/**
 * Columns of the raw data tables that queries name directly.
 */
public class RawTableSchema {

    private RawTableSchema() {
    }

    public enum Column {
        exceptionid
    }
}
