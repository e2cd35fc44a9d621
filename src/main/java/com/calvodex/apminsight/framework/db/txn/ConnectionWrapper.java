/*
 * Wraps a pooled JDBC connection so that code handed it for a transaction can call close() as
 * usual without closing the shared connection. All state lives in the wrapped connection except
 * one closed flag, which close() sets and isClosed() reads. Every other Connection method passes
 * its arguments and its result through unchanged. Closing the wrapper leaves the wrapped
 * connection, its open transaction and its settings as they are.
 */
package com.calvodex.apminsight.framework.db.txn;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection handed out for a transaction. Every call goes to the wrapped connection except
 * close(): the wrapped connection belongs to the server's pool and stays open for its other users,
 * so close() only marks this wrapper closed.
 */
public class ConnectionWrapper implements Connection {

    /**
     * Every call except close() reaches this connection. It is fixed at construction, so one
     * wrapper never moves to another connection.
     */
    private final Connection con;
    /**
     * Volatile, so a close() on one thread is seen by isClosed() on another. It starts false and
     * only ever becomes true.
     */
    private volatile boolean closed;

    /**
     * The argument is not checked. A null connection is accepted here, and the first forwarded
     * call then throws NullPointerException.
     */
    public ConnectionWrapper(Connection con) {
        this.con = con;
    }

    /**
     * This sets no more than the flag. Nothing is committed or rolled back, and statements or
     * result sets opened through this wrapper are not closed. Calling it a second time has no
     * further effect.
     */
    @Override
    public void close() throws SQLException {
        closed = true;
    }

    /**
     * The result is true after this wrapper's close(), or when the wrapped connection is closed
     * itself. For example, after close() on the wrapper, con.isClosed() is still false but this
     * returns true.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return closed || con.isClosed();
    }

    /**
     * The statement comes from the wrapped connection and belongs to it, so closing the wrapper
     * does not close the statement.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return con.createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return con.prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return con.prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return con.nativeSQL(sql);
    }

    /**
     * The mode is set on the wrapped connection. It stays in force after this wrapper's close(),
     * since close() does not reset it.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        con.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return con.getAutoCommit();
    }

    /**
     * This acts directly on the wrapped connection, so it ends that connection's transaction, not
     * something kept in this wrapper.
     */
    @Override
    public void commit() throws SQLException {
        con.commit();
    }

    /**
     * This rolls back on the wrapped connection itself. Undoing the work is still possible after
     * the wrapper's close(), because close() leaves the transaction open on the wrapped
     * connection.
     */
    @Override
    public void rollback() throws SQLException {
        con.rollback();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return con.getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        con.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return con.isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        con.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return con.getCatalog();
    }

    /**
     * Like the other setters, this changes the wrapped connection. The isolation level therefore
     * stays in force after the wrapper is closed.
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        con.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return con.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return con.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        con.clearWarnings();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return con.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return con.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return con.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        con.setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        con.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return con.getHoldability();
    }

    /**
     * Savepoints belong to the wrapped connection's transaction. They can be released or rolled
     * back to through this wrapper or through the connection itself.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        return con.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return con.setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        con.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        con.releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return con.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return con.prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return con.prepareStatement(sql, columnNames);
    }

    @Override
    public Clob createClob() throws SQLException {
        return con.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return con.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return con.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return con.createSQLXML();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        return con.isValid(timeout);
    }

    /**
     * Client info failures surface as SQLClientInfoException, the narrower type the Connection
     * interface declares for these two setters.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        con.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        con.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return con.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return con.getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return con.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return con.createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        con.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return con.getSchema();
    }

    /**
     * Unlike close(), this acts on the wrapped connection. It does not set this wrapper's flag, so
     * isClosed() then depends on what con.isClosed() reports.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        con.abort(executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        con.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return con.getNetworkTimeout();
    }

    /**
     * Only the wrapped connection is asked. This wrapper's own class is never offered as a result
     * here, nor taken into account by isWrapperFor.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return con.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return con.isWrapperFor(iface);
    }
}
