// Stand-in for the vendor framework's transaction API: a transaction on the calling thread's
// connection of a connection pool (auto-commit off from begin to commit or rollback).
package com.adventnet.management.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

public class TransactionAPI
{
    private final ConnectionPool pool;

    public TransactionAPI(ConnectionPool pool)
    {
        this.pool = pool;
    }

    private Connection connection() throws SystemException
    {
        Connection con = (pool == null) ? null : pool.getConnection();
        if (con == null)
        {
            throw new SystemException("No database connection");
        }
        return con;
    }

    public void begin() throws NotSupportedException, SystemException
    {
        begin(0);
    }

    /**
     * @param timeout seconds; 0 or less for none (not enforced by this stand-in)
     */
    public void begin(int timeout) throws NotSupportedException, SystemException
    {
        try
        {
            Connection con = connection();
            if (!con.getAutoCommit())
            {
                throw new NotSupportedException("A transaction is already active on this connection");
            }
            con.setAutoCommit(false);
        }
        catch (SQLException e)
        {
            throw new SystemException(e.getMessage());
        }
    }

    public void commit() throws SystemException
    {
        try
        {
            Connection con = connection();
            if (!con.getAutoCommit())
            {
                con.commit();
                con.setAutoCommit(true);
            }
        }
        catch (SQLException e)
        {
            throw new SystemException(e.getMessage());
        }
    }

    public void rollback()
    {
        rollback(null);
    }

    /**
     * @param reason why the transaction is rolled back, may be null
     */
    public void rollback(String reason)
    {
        try
        {
            Connection con = connection();
            if (!con.getAutoCommit())
            {
                con.rollback();
                con.setAutoCommit(true);
            }
        }
        catch (Exception e)
        {
            throw new UserTransactionException("Rollback failed" + (reason == null ? "" : " (" + reason + ")") + " : " + e.getMessage(), e);
        }
    }
}
