// Stand-in for the vendor framework's transaction API: a transaction of the calling thread on a
// connection of a connection pool that the thread has to itself from begin to commit or rollback.
package com.adventnet.management.transaction;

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

    public void begin() throws NotSupportedException, SystemException
    {
        begin(0);
    }

    /**
     * @param timeout seconds; 0 or less for none (not enforced by this stand-in)
     */
    public void begin(int timeout) throws NotSupportedException, SystemException
    {
        if (pool == null)
        {
            throw new SystemException("No database connection");
        }
        try
        {
            if (!pool.beginTransaction())
            {
                throw new NotSupportedException("A transaction is already active on this thread");
            }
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
            if (pool != null)
            {
                pool.endTransaction(true);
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
            if (pool != null)
            {
                pool.endTransaction(false);
            }
        }
        catch (Exception e)
        {
            throw new UserTransactionException("Rollback failed" + (reason == null ? "" : " (" + reason + ")") + " : " + e.getMessage(), e);
        }
    }
}
