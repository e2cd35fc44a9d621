// Stand-in for the vendor framework's JDBC connection pool: a set of long-lived connections to
// one database, handed to threads by affinity, with registered prepared statements and a
// keep-alive maintainer.
package com.adventnet.management.transaction;

import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/**
 * A pool of open connections. Callers do not give connections back: each thread is given the
 * same connection of the pool every time (threads share the pool's connections), and a closed
 * or broken connection is opened again. A thread in a transaction (beginTransaction) is given a
 * connection of its own until the transaction ends, so the transaction holds that thread's
 * statements only. Queries registered with getPreparedStatementID are lent
 * out as PreparedStatementWrapper objects and returned with returnPreparedStatement.
 * The first pool made with the four-argument constructor is the default pool (getInstance).
 */
public class ConnectionPool
{
    private static ConnectionPool defaultPool = null;
    private static final long MAINTAINER_INTERVAL = 5L * 60 * 1000;
    private static final int MAIN_POOL_SIZE = 10;

    private final String url;
    private final String userName;
    private final String password;
    private final String driverName;
    private final boolean transactionEnabled;
    private int maxConnections;
    private Connection[] connections;
    private ConnectionBreakHandler breakHandler;
    private Thread maintainer = null;
    private final ThreadLocal transactionConnection = new ThreadLocal();
    private final Stack spareConnections = new Stack();

    private final Vector queries = new Vector();
    private final Hashtable freeStatements = new Hashtable();

    /**
     * The main pool of the server; it becomes the default pool when there is none yet. It holds
     * up to MAIN_POOL_SIZE connections, opened by createConnection or on use.
     */
    public ConnectionPool(String url, String userName, String password, String driverName)
    {
        this(url, userName, password, driverName, false, 0, MAIN_POOL_SIZE, null);
        synchronized (ConnectionPool.class)
        {
            if (defaultPool == null)
            {
                defaultPool = this;
            }
        }
    }

    /**
     * @param transactionEnabled connections are opened with auto-commit off
     * @param minConnections connections opened at once
     * @param maxConnections size of the pool; connections beyond the first are opened on use
     * @param handler told when a connection cannot be opened again, may be null
     */
    public ConnectionPool(String url, String userName, String password, String driverName, boolean transactionEnabled, int minConnections, int maxConnections, ConnectionBreakHandler handler)
    {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.driverName = driverName;
        this.transactionEnabled = transactionEnabled;
        this.maxConnections = (maxConnections > 0) ? maxConnections : 1;
        this.connections = new Connection[this.maxConnections];
        this.breakHandler = handler;
        loadDriver();
        for (int i = 0; i < minConnections && i < this.maxConnections; i++)
        {
            try
            {
                connections[i] = open();
            }
            catch (SQLException e)
            {
                System.err.println("ConnectionPool : could not open a connection to " + url + " : " + e.getMessage());
            }
        }
    }

    /**
     * @return the default pool of the server, null before one is made
     */
    public static ConnectionPool getInstance()
    {
        return defaultPool;
    }

    private void loadDriver()
    {
        if (driverName == null)
        {
            return;
        }
        try
        {
            Class.forName(driverName);
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("ConnectionPool : JDBC driver " + driverName + " not found");
        }
    }

    private Connection open() throws SQLException
    {
        Properties props = new Properties();
        if (userName != null)
        {
            props.put("user", userName);
        }
        if (password != null)
        {
            props.put("password", password);
        }
        Connection con = DriverManager.getConnection(url, props);
        if (transactionEnabled)
        {
            con.setAutoCommit(false);
        }
        return con;
    }

    /**
     * Opens count connections now, after the first minIndex slots.
     */
    public synchronized void createConnection(int minIndex, int count) throws NmsStorageException
    {
        int needed = minIndex + count;
        if (needed > maxConnections)
        {
            Connection[] bigger = new Connection[needed];
            System.arraycopy(connections, 0, bigger, 0, connections.length);
            connections = bigger;
            maxConnections = needed;
        }
        for (int i = minIndex; i < needed; i++)
        {
            try
            {
                if (connections[i] == null || connections[i].isClosed())
                {
                    connections[i] = open();
                }
            }
            catch (SQLException e)
            {
                throw new NmsStorageException("Could not connect to the database " + url + " : " + e.getMessage(), e);
            }
        }
    }

    /**
     * @return the connection of the calling thread, opened when needed; null when the database
     * cannot be reached
     */
    public Connection getConnection()
    {
        Connection own = (Connection) transactionConnection.get();
        if (own != null)
        {
            return own;
        }
        int index = (int) (Thread.currentThread().getId() % maxConnections);
        synchronized (this)
        {
            Connection con = connections[index];
            try
            {
                if (con == null || con.isClosed())
                {
                    con = open();
                    connections[index] = con;
                }
                else
                {
                    rollBackAborted(con);
                }
                return con;
            }
            catch (SQLException e)
            {
                System.err.println("ConnectionPool : could not open a connection to " + url + " : " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Starts a transaction of the calling thread on a connection of its own, with auto-commit
     * off; getConnection gives the thread that connection until endTransaction.
     * @return false when the thread is in a transaction already
     */
    boolean beginTransaction() throws SQLException
    {
        if (transactionConnection.get() != null)
        {
            return false;
        }
        Connection con = null;
        synchronized (this)
        {
            while (con == null && !spareConnections.isEmpty())
            {
                Connection spare = (Connection) spareConnections.pop();
                if (!spare.isClosed())
                {
                    con = spare;
                }
            }
        }
        if (con == null)
        {
            con = open();
        }
        con.setAutoCommit(false);
        transactionConnection.set(con);
        return true;
    }

    /**
     * Ends the calling thread's transaction, if any: commits it, or rolls it back; what a failed
     * commit left is rolled back. The connection is kept for the next transaction.
     */
    void endTransaction(boolean commit) throws SQLException
    {
        Connection con = (Connection) transactionConnection.get();
        if (con == null)
        {
            return;
        }
        transactionConnection.remove();
        try
        {
            if (commit)
            {
                con.commit();
            }
        }
        finally
        {
            try
            {
                con.rollback();
                con.setAutoCommit(true);
                synchronized (this)
                {
                    spareConnections.push(con);
                }
            }
            catch (SQLException e)
            {
                con.close();
            }
        }
    }

    /**
     * Threads share connections: a transaction that a failed statement aborted can only be rolled
     * back, so it is, before the next statement on the connection.
     */
    private static void rollBackAborted(Connection con) throws SQLException
    {
        if (con.isWrapperFor(org.postgresql.core.BaseConnection.class)
                && con.unwrap(org.postgresql.core.BaseConnection.class).getTransactionState() == org.postgresql.core.TransactionState.FAILED)
        {
            if (con.getAutoCommit())
            {
                // another thread switched auto-commit on while the transaction stood aborted
                try (java.sql.Statement st = con.createStatement())
                {
                    st.execute("ROLLBACK");
                }
            }
            else
            {
                con.rollback();
            }
        }
    }

    private Connection connection() throws NmsStorageException
    {
        Connection con = getConnection();
        if (con == null)
        {
            throw new NmsStorageException("No connection to the database " + url);
        }
        return con;
    }

    /**
     * Runs the query every five minutes on each open connection; a connection that fails it
     * is opened again, and when that fails too the break handler is told.
     */
    public synchronized void startConnectionMaintainer(final String sql)
    {
        if (maintainer != null)
        {
            return;
        }
        maintainer = new Thread("ConnectionMaintainer")
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(MAINTAINER_INTERVAL);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    maintain(sql);
                }
            }
        };
        maintainer.setDaemon(true);
        maintainer.start();
    }

    private void maintain(String sql)
    {
        for (int i = 0; i < maxConnections; i++)
        {
            Connection con;
            synchronized (this)
            {
                con = connections[i];
            }
            if (con == null)
            {
                continue;
            }
            Statement st = null;
            try
            {
                st = con.createStatement();
                st.executeQuery(sql).close();
            }
            catch (SQLException e)
            {
                try
                {
                    Connection fresh = open();
                    synchronized (this)
                    {
                        connections[i] = fresh;
                    }
                    try
                    {
                        con.close();
                    }
                    catch (SQLException ignore)
                    {
                    }
                }
                catch (SQLException e2)
                {
                    if (breakHandler != null)
                    {
                        breakHandler.handleConnectionFail();
                    }
                    return;
                }
            }
            finally
            {
                if (st != null)
                {
                    try
                    {
                        st.close();
                    }
                    catch (SQLException ignore)
                    {
                    }
                }
            }
        }
    }

    /**
     * Closes and reopens every open connection and drops the prepared statements held; throws
     * when the database cannot be reached.
     */
    public void refreshConnectionPool() throws NmsStorageException
    {
        synchronized (this)
        {
            for (int i = 0; i < maxConnections; i++)
            {
                if (connections[i] != null)
                {
                    try
                    {
                        connections[i].close();
                    }
                    catch (SQLException e)
                    {
                    }
                    connections[i] = null;
                }
            }
            freeStatements.clear();
        }
        connection();
    }

    /**
     * Closes all connections and stops the maintainer; the pool is not used afterwards.
     */
    public void disconnectAll()
    {
        synchronized (this)
        {
            if (maintainer != null)
            {
                maintainer.interrupt();
                maintainer = null;
            }
            for (int i = 0; i < maxConnections; i++)
            {
                if (connections[i] != null)
                {
                    try
                    {
                        connections[i].close();
                    }
                    catch (SQLException e)
                    {
                    }
                    connections[i] = null;
                }
            }
            freeStatements.clear();
            while (!spareConnections.isEmpty())
            {
                try
                {
                    ((Connection) spareConnections.pop()).close();
                }
                catch (SQLException e)
                {
                }
            }
        }
    }

    public ConnectionBreakHandler getConnectionBreakHandler()
    {
        return breakHandler;
    }


    /**
     * Executes the query and returns the statement, whose result set the caller reads and whose
     * statement the caller closes.
     */
    public Statement query(String sql, boolean scrollable) throws NmsStorageException, UserTransactionException
    {
        try
        {
            Statement st = scrollable ? connection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) : connection().createStatement();
            st.execute(sql);
            return st;
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }


    public int executeUpdateStmt(String sql) throws NmsStorageException, UserTransactionException
    {
        Statement st = null;
        try
        {
            st = connection().createStatement();
            return st.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
        finally
        {
            close(st);
        }
    }

    /**
     * Executes any statement.
     * @return true when it gave a result set
     */
    public boolean executeTheStatement(String sql) throws NmsStorageException, UserTransactionException
    {
        Statement st = null;
        try
        {
            st = connection().createStatement();
            return st.execute(sql);
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
        finally
        {
            close(st);
        }
    }

    public PreparedStatement getPreparedStatement(String sql) throws NmsStorageException, UserTransactionException
    {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql) throws NmsStorageException
    {
        try
        {
            return connection().prepareStatement(sql);
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        try
        {
            return ps.executeQuery();
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public int executeUpdate(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        try
        {
            return ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public int[] executeBatch(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        try
        {
            return ps.executeBatch();
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException, UserTransactionException
    {
        Connection con = getConnection();
        if (con == null)
        {
            throw new SQLException("No connection to the database " + url);
        }
        return con.getMetaData();
    }

    /**
     * Registers a query for fetchPreparedStatement.
     * @return its ID; the same query gives the same ID
     */
    public synchronized int getPreparedStatementID(String sql)
    {
        int idx = queries.indexOf(sql);
        if (idx == -1)
        {
            queries.addElement(sql);
            idx = queries.size() - 1;
        }
        return idx;
    }

    /**
     * @return a statement of the registered query for the caller's use until it is returned,
     * null for an unknown ID or when it cannot be prepared
     */
    public PreparedStatementWrapper fetchPreparedStatement(int id)
    {
        String sql;
        synchronized (this)
        {
            if (id < 0 || id >= queries.size())
            {
                return null;
            }
            sql = (String) queries.elementAt(id);
            // a thread in a transaction gets a statement of its own connection
            Stack free = (transactionConnection.get() == null) ? (Stack) freeStatements.get(Integer.valueOf(id)) : null;
            while (free != null && !free.isEmpty())
            {
                PreparedStatementWrapper w = (PreparedStatementWrapper) free.pop();
                try
                {
                    if (!w.getPreparedStatement().isClosed() && !w.getPreparedStatement().getConnection().isClosed())
                    {
                        rollBackAborted(w.getPreparedStatement().getConnection());
                        return w;
                    }
                }
                catch (SQLException e)
                {
                    // a statement of a lost connection is dropped
                }
            }
        }
        try
        {
            return new PreparedStatementWrapper(id, connection().prepareStatement(sql));
        }
        catch (Exception e)
        {
            System.err.println("ConnectionPool : could not prepare " + sql + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes back a statement lent by fetchPreparedStatement; its parameters are cleared.
     */
    public void returnPreparedStatement(PreparedStatementWrapper wrapper)
    {
        if (wrapper == null)
        {
            return;
        }
        try
        {
            wrapper.getPreparedStatement().clearParameters();
            if (!isShared(wrapper.getPreparedStatement().getConnection()))
            {
                // prepared in a transaction: its connection is not lent to other threads
                wrapper.getPreparedStatement().close();
                return;
            }
        }
        catch (SQLException e)
        {
            return;
        }
        synchronized (this)
        {
            Integer key = Integer.valueOf(wrapper.getID());
            Stack free = (Stack) freeStatements.get(key);
            if (free == null)
            {
                free = new Stack();
                freeStatements.put(key, free);
            }
            free.push(wrapper);
        }
    }



    private synchronized boolean isShared(Connection con)
    {
        for (int i = 0; i < connections.length; i++)
        {
            if (connections[i] == con)
            {
                return true;
            }
        }
        return false;
    }

    private static void close(Statement st)
    {
        if (st != null)
        {
            try
            {
                st.close();
            }
            catch (SQLException e)
            {
            }
        }
    }




}
