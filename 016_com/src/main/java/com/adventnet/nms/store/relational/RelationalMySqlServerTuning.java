/*
 * Stores and reloads MySQL server tuning samples (connection, client abort and thread counters) in
 * AM_MYSQLSERVERTUNING, with rows keyed by resource ID and collection time. The first init per
 * class registers a select and a nine-value insert with the RelationalAPI, and their IDs live in
 * static fields shared by all instances. getObject binds the key through getStatementsForGet,
 * queries through getResultSet, turns the first row into Properties in formProperties, and applies
 * them with fillPropertiesForObject. getStatementsForAdd binds an object's values for the caller
 * to run. Every fetched wrapper is returned to relapi either in this class or by the caller that
 * receives it.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlServerTuning;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalMySqlServerTuning extends RelationalCollectData
{
    /**
     * Static, so statement registration happens once no matter how many instances call init.
     */
    static boolean initialized = false;
    /**
     * Select ID obtained from relapi, shared by every instance.
     */
    static int     psIDForGet;
    /**
     * Insert ID obtained from relapi, shared by every instance.
     */
    static int     psIDForAdd;

    public void init(RelationalAPI relapi)
    {
        // Called before the guard, so each instance still receives its own RelationalAPI
        // reference.
        super.init(relapi);

        if(initialized)
            return;

        String prepareSqlStringForGet = "select * from AM_MYSQLSERVERTUNING "+
                " where "+
                " AM_MYSQLSERVERTUNING.RESOURCEID = ? and"+
                " AM_MYSQLSERVERTUNING.COLLECTIONTIME = ?";

        psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

        // Without a column list, values bind by position: resource ID, seven counters, then
        // collection time.
        String prepareSqlStringForAdd =
                               "insert into AM_MYSQLSERVERTUNING values"+
                               " (  ?, ?, ?, ?, ?, ?, ?, ?, ? )";
							   
    
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }

    /**
     * Returns inf filled from the row matching resource ID args[0] and collection time args[1].
     * Returns null if binding failed or relapi gave no result set.
     */
    public DBInterface getObject(DBInterface inf, String[] args)
    throws NmsStorageException, UserTransactionException
    {
        
        ResultSet resultSet = null;
        Properties properties = null;
	Vector        statements = null;
        try
        {
                statements = getStatementsForGet(args);
        }
        catch(TransactionException transactionException)
        {
                // Rewraps the failure in the declared exception type, keeping its message and
                // cause.
                throw new UserTransactionException(transactionException.getMessage(),transactionException);
        }
        // Nothing was bound, and no wrapper is held here that would need releasing.
        if ( statements.isEmpty() )
        {
            return null;
        }
        try
        {
            resultSet = getResultSet(statements);

            if ( resultSet == null )
            {
                return null;
            }

            properties = formProperties(resultSet);

            if ( properties == null )
            {
                return null;
            }
        }
        finally
        {
            // A return inside the try still reaches this block, so the wrapper is released and the
            // result set closed on every path after binding.
            PreparedStatementWrapper preparedStatementWrapper = (PreparedStatementWrapper)statements.elementAt(0);
            relapi.returnPreparedStatement(preparedStatementWrapper);
            try
            {
                if(resultSet != null)
                {
                    resultSet.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // A query that matched no row still reaches this point, with empty properties.
        Object obj = fillPropertiesForObject(inf,properties);


        return (DBInterface) obj;

    }

    /**
     * Executes the single bound statement at index 0 and passes on relapi's result unchanged,
     * including null.
     */
    private ResultSet getResultSet(Vector statements)
        throws NmsStorageException,
               com.adventnet.management.transaction.UserTransactionException
    {
        ResultSet resultSet = null;

        PreparedStatementWrapper preparedStatementWrapper = (PreparedStatementWrapper)statements.elementAt(0);
        resultSet = relapi.query(preparedStatementWrapper.getPreparedStatement());

        return resultSet;
    }

    /**
     * Only the first row is read, and flag turns every later iteration into a no-op. Numbers are
     * converted to strings: THREADSUSED 12 is stored as "12". If reading throws, the trace is
     * printed and the partly filled properties are returned, never null.
     */
    private Properties formProperties(ResultSet resultSet)
    {
        Properties properties = new Properties();

        boolean flag = false;
        try
        {
                while ( resultSet.next() )
                {
                        if(flag == false )
                        {

                                // The key names must match what MySqlServerTuning.setProperties
                                // looks up. Two keys are mixed case, and the rest repeat the
                                // column names.
                                properties.setProperty("resourceID", resultSet.getInt("RESOURCEID") + "");

								properties.setProperty("OPENCONNECTIONS", resultSet.getLong("OPENCONNECTIONS") + "");
								properties.setProperty("ABORTEDCONNECTIONS", resultSet.getLong("ABORTEDCONNECTIONS") + "");
								properties.setProperty("TOTALABORTEDCONNECTIONS", resultSet.getLong("TOTALABORTEDCONNECTIONS") + "");
								properties.setProperty("ABORTEDCLIENTS", resultSet.getLong("ABORTEDCLIENTS") + "");
								properties.setProperty("TOTALABORTEDCLIENTS", resultSet.getLong("TOTALABORTEDCLIENTS") + "");
								properties.setProperty("THREADSUSED", resultSet.getLong("THREADSUSED") + "");
								properties.setProperty("THREADSINCACHE", resultSet.getLong("THREADSINCACHE") + "");
								
			 
							           properties.setProperty("collectionTime", resultSet.getLong("COLLECTIONTIME") + "");
								  flag = true;

                        }
                }
        }
        catch(Exception exp)
        {
                exp.printStackTrace();
        }

        return properties;
    }




    /**
     * The double cast lets any DBInterface be treated as MySqlServerTuning, and a different type
     * fails with ClassCastException. The passed object itself is filled and returned.
     */
    public Object fillPropertiesForObject(DBInterface obj, Properties p)
    {
       MySqlServerTuning  MySqlServerTuning = (MySqlServerTuning)(Object)obj;
	   MySqlServerTuning.setProperties(p);
       return MySqlServerTuning;
    }

    /**
     * Binds the resource ID as an int and the collection time as a long. For example, {"7",
     * "3000"} becomes setInt(1, 7) and setLong(2, 3000). A vector with the wrapper means the
     * caller now owns its release.
     */
    public Vector  getStatementsForGet(String[] args)
    {
        Vector v = new Vector();

       PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet =ps.getPreparedStatement();

            if (preparedStatementForGet != null)
            {
               try
               {
                    // A parse failure throws NumberFormatException past the catch, but the finally
                    // below still releases the wrapper.
                    preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                    preparedStatementForGet.setLong(2, Long.parseLong(args[1]));

                    v.addElement(ps);
               }
               catch(SQLException sqle)
               {
                   AMLog.fatal("MySQL : Exception setting prepared statement for  RelationalMySqlServerTuning "+args[0]+","+args[1]+":"+sqle);
                    sqle.printStackTrace();
               }
               finally
               {
                   // Releases the wrapper whenever it did not make it into the vector.
                   if (v.isEmpty())
                   {
                       relapi.returnPreparedStatement(ps);
                   }
               }
            }
            else
            {
                // With no underlying statement, the wrapper is given straight back and an empty
                // vector is returned.
                relapi.returnPreparedStatement(ps);
            }


        return v;
    }

    public Vector getCustomStatements(DBInterface dbObj,String[] args)
    {
        return new Vector();
    }


    /**
     * Copies a MySqlServerTuning object's values into the insert in the table's column order. The
     * wrapper is handed out in the vector only when all nine binds succeed.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
        Vector v = new Vector();
        MySqlServerTuning obj = (MySqlServerTuning)((Object)dbObj);
		obj.getProperties();
	    PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd =ps.getPreparedStatement();

            if (preparedStatementForAdd != null)
            {
                try
                {
                    preparedStatementForAdd.setInt(1, obj.getresourceID());
                    preparedStatementForAdd.setLong(2, obj.getOpenConnections());
                    preparedStatementForAdd.setLong(3, obj.getAbortedConnections());
                    preparedStatementForAdd.setLong(4, obj.getTotalAbortedConnections());
                    preparedStatementForAdd.setLong(5,obj.getAbortedClients());
                    preparedStatementForAdd.setLong(6,obj.getTotalAbortedClients());
                    preparedStatementForAdd.setLong(7,obj.getThreadsUsed());
					preparedStatementForAdd.setLong(8,obj.getThreadsInCache());
                    preparedStatementForAdd.setLong(9,obj.getcollectionTime());
					
                    v.addElement(ps);
                }
                catch(SQLException sqle)
                {
                   AMLog.fatal("MySQL : Exception in setting preparedStatement for  MySqlServer Tuning  Data :"+sqle);
                   sqle.printStackTrace();
                }
            }
        // Covers both a failed bind and a null statement, so a wrapper never leaves this method
        // without being either handed out or returned.
        if (!v.contains(ps))
            relapi.returnPreparedStatement(ps);
        return v;
    }

    /**
     * This table is insert-only through this class: delete, update and custom requests yield empty
     * vectors.
     */
    public Vector getStatementsForDelete(DBInterface dbObj)
    {
        return new Vector();
    }

    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        return new Vector();
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id) {}

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt) {}

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String name) {    }

    /**
     * Constant false. Loading uses fillPropertiesForObject instead.
     */
    public boolean fillProperties(DBInterface dbinterface, Properties properties)
    {
        return false;
    }

}
