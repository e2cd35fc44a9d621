package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The relational store of the back end: the database of database_params.conf reached through
 * the server's main connection pool.
 */
public class RelationalAPI
{
    public String url;
    public String userName;
    public String password;
    public String driverName;

    private ConnectionPool pool;

    /**
     * Opens the main connection pool of the server on the database.
     */
    public RelationalAPI(String url, String userName, String password, String driverName) throws NmsStorageException
    {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.driverName = driverName;
        pool = new ConnectionPool(url, userName, password, driverName);
        pool.createConnection(0, 1);
    }

    public ConnectionPool getConnectionPool()
    {
        return pool;
    }

    /**
     * @return the calling thread's connection of the pool, null when the database cannot be
     * reached
     */
    public Connection getConnection()
    {
        return pool.getConnection();
    }

    /**
     * Executes the query; the caller reads the statement's result set and closes the statement.
     */
    public Statement query(String sql, boolean scrollable) throws NmsStorageException, UserTransactionException
    {
        return pool.query(sql, scrollable);
    }

    /**
     * Executes the prepared query.
     */
    public ResultSet query(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        return pool.executeQuery(ps);
    }

    public ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        return pool.executeQuery(ps);
    }

    public int executeUpdate(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        return pool.executeUpdate(ps);
    }

    /**
     * Executes any statement.
     * @return true when it gave a result set
     */
    public boolean executeTheStatement(String sql) throws NmsStorageException, UserTransactionException, SQLException
    {
        return pool.executeTheStatement(sql);
    }

    public int getPreparedStatementID(String sql)
    {
        return pool.getPreparedStatementID(sql);
    }

    public PreparedStatementWrapper fetchPreparedStatement(int id)
    {
        return pool.fetchPreparedStatement(id);
    }

    public void returnPreparedStatement(PreparedStatementWrapper wrapper)
    {
        pool.returnPreparedStatement(wrapper);
    }
}
