/*
 * Persists and reloads MySQL table-lock counts (immediate locks and lock waits, each with a total)
 * in AM_MYSQLTABLELOCKS, keyed by resource ID and collection time. init registers the select and a
 * six-value insert with the RelationalAPI only on the first call per class, keeping the IDs in
 * static fields. getObject runs getStatementsForGet, getResultSet, formProperties and
 * fillPropertiesForObject in that order. getStatementsForAdd prepares one insert for the caller to
 * execute. The statement builders wrap their work in try/finally, so a wrapper fetched from relapi
 * is released on any path where it is not returned in the vector.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlTableLock;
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

public class RelationalMySqlTableLock extends RelationalCollectData
{
    /**
     * Shared by all instances, so the SQL is registered with relapi only once per class.
     */
    static boolean initialized = false;
    /**
     * Select ID from relapi, reused by every instance.
     */
    static int     psIDForGet;
    /**
     * Insert ID from relapi, reused by every instance.
     */
    static int     psIDForAdd;

    public void init(RelationalAPI relapi)
    {
        // Each instance must receive relapi even when the guard below returns early.
        super.init(relapi);

        if(initialized)
            return;

        String prepareSqlStringForGet = "select * from AM_MYSQLTABLELOCKS "+
                " where "+
                " AM_MYSQLTABLELOCKS.RESOURCEID = ? and"+
                " AM_MYSQLTABLELOCKS.COLLECTIONTIME = ?";

        psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

        // Six positional values: resource ID, four lock counters, then collection time, in the
        // table's column order.
        String prepareSqlStringForAdd =
                               "insert into AM_MYSQLTABLELOCKS values"+
                               " (  ?, ?, ?, ?, ?, ? )";
    
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }

    /**
     * Reads the row for resource ID args[0] and collection time args[1] into inf. Returns null
     * when binding failed or no result set came back.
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
                // Converts to the declared exception type without losing the message or cause.
                throw new UserTransactionException(transactionException.getMessage(),transactionException);
        }
        // No wrapper was handed out, so there is no query to run and nothing to release.
        if (statements.isEmpty())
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
            // Reached on every exit once a wrapper was handed out, including the null returns
            // above, so the wrapper is released and the result set closed.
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

        // Reached even when no row matched, in which case the object gets empty properties.
        Object obj = fillPropertiesForObject(inf,properties);


        return (DBInterface) obj;

    }

    /**
     * Queries with the wrapper at index 0 and returns relapi's result as is, possibly null.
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
     * Takes values from the first row only, since flag blocks every later row. Each number is
     * stored as text: a LOCKSWAIT of 3 becomes "3". Exceptions are printed, and the properties
     * gathered up to that point are returned, so the result is never null.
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

                                // Mixed-case keys for the resource ID and collection time, and
                                // column names for the counters, as MySqlTableLock.setProperties
                                // expects.
                                properties.setProperty("resourceID", resultSet.getInt("RESOURCEID") + "");

								properties.setProperty("IMMEDIATELOCKS", resultSet.getLong("IMMEDIATELOCKS") + "");
			               properties.setProperty("TOTALIMMEDIATELOCKS", resultSet.getLong("TOTALIMMEDIATELOCKS") + "");
			 			 properties.setProperty("LOCKSWAIT", resultSet.getLong("LOCKSWAIT") + "");
			     			properties.setProperty("TOTALLOCKSWAIT", resultSet.getLong("TOTALLOCKSWAIT") + "");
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
     * Fails with ClassCastException unless obj is a MySqlTableLock. Returns the same instance
     * after setProperties.
     */
    public Object fillPropertiesForObject(DBInterface obj, Properties p)
    {
       MySqlTableLock  MySqlTableLock = (MySqlTableLock)(Object)obj;
	   MySqlTableLock.setProperties(p);
       return MySqlTableLock;
    }

    /**
     * Binds args[0] as an int and args[1] as a long. For example, {"2", "6000"} gives setInt(1, 2)
     * and setLong(2, 6000). A non-empty result passes responsibility for the wrapper to the
     * caller.
     */
    public Vector  getStatementsForGet(String[] args)
    {
        Vector v = new Vector();

       PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        // The outer try covers getPreparedStatement and the parsing too, so a
        // NumberFormatException or a null statement still ends with the wrapper released.
        try
        {
        PreparedStatement preparedStatementForGet =ps.getPreparedStatement();

            if (preparedStatementForGet != null)
            {
               try
               {
                    preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                    preparedStatementForGet.setLong(2, Long.parseLong(args[1]));

                    v.addElement(ps);
               }
               catch(SQLException sqle)
               {
                   AMLog.fatal("MySQL : Exception setting prepared statement for  RelationalMySqlTableLock "+args[0]+","+args[1]+":"+sqle);
                    sqle.printStackTrace();
               }
            }


        }
        finally
        {
            // The wrapper goes back to relapi unless it was handed out in the vector.
            if (v.isEmpty())
            {
                relapi.returnPreparedStatement(ps);
            }
        }

        return v;
    }

    public Vector getCustomStatements(DBInterface dbObj,String[] args)
    {
        return new Vector();
    }


    /**
     * Binds one MySqlTableLock object's six values to the insert. The wrapper enters the vector
     * only after the last bind succeeds.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
        Vector v = new Vector();
        MySqlTableLock obj = (MySqlTableLock)((Object)dbObj);
		obj.getProperties();
	    PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        try
        {
        PreparedStatement preparedStatementForAdd =ps.getPreparedStatement();

            if (preparedStatementForAdd != null)
            {
                try
                {
                    preparedStatementForAdd.setInt(1, obj.getresourceID());
                    preparedStatementForAdd.setLong(2, obj.getImmediateLocks());
                    preparedStatementForAdd.setLong(3, obj.getTotalImmediateLocks());
                    preparedStatementForAdd.setLong(4, obj.getLocksWait());
                    preparedStatementForAdd.setLong(5,obj.getTotalLocksWait());
                    preparedStatementForAdd.setLong(6,obj.getcollectionTime());
                    
					
                    v.addElement(ps);
                }
                catch(SQLException sqle)
                {
                   AMLog.fatal("MySQL : Exception in setting preparedStatement for  MySql DB Table Locks Data :"+sqle);
                   sqle.printStackTrace();
                }
            }
        }
        finally
        {
            // The wrapper goes back to relapi unless it was handed out in the vector.
            if (v.isEmpty())
            {
                relapi.returnPreparedStatement(ps);
            }
        }
        return v;
    }

    /**
     * No delete or update statements exist for this table, and custom statements are likewise
     * empty.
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
     * Always false. Population happens in fillPropertiesForObject.
     */
    public boolean fillProperties(DBInterface dbinterface, Properties properties)
    {
        return false;
    }

}
