package com.calvodex.apminsight.framework.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Where SQLQueryAPI gets its connection for a statement, and how it runs and reports it.
 */
public interface Adapter {

    Connection getConnection() throws Exception;

    /**
     * True when the connection belongs to a pool or a transaction and must not be closed after the
     * statement.
     */
    boolean isConnectionReused();

    /**
     * Called with a failed statement before the failure is passed on to the caller.
     */
    void handleException(SQLException sqle, String sql) throws Exception;

    /**
     * Called after every statement, failed or not.
     */
    void finished() throws Exception;

    TransactionOption getTransactionOption();

    /**
     * True when a statement may be stopped once it has run longer than getMaxTime().
     */
    boolean isKillable();

    /**
     * Longest run time in milliseconds; zero or less means no limit.
     */
    Long getMaxTime();

    /**
     * True when a killable statement is also registered with the query environment while it runs.
     */
    boolean isKillViaMonitor();

    TransactionHandler getTransactionHandler();
}
