package com.calvodex.apminsight.framework.db;

/**
 * The database that SQLQueryAPI works against: its kind, the adapters to use, and the hooks that
 * watch long-running statements.
 */
public interface QueryEnvironment {

    enum DBType {
        MYSQL,
        MSSQL
    }

    void addConnectionForMonitoring(Long connId, Long maxTime);

    void removeConnectionFromMonitoring(Long connId);

    Adapter getDefaultAdapter();

    DBType getDBType();

    /**
     * Adapter for the metric and trace tables. They are kept in the same database as the
     * configuration tables unless an environment says otherwise.
     */
    default Adapter getRawDataDBAdapter() {
        return getDefaultAdapter();
    }
}
