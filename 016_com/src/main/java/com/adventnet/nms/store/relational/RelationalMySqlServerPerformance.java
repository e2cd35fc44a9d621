/*
 * Moves MySQL performance samples between MySqlServerPerformance objects and the
 * AM_MYSQLPERFORMANCE table. Rows are keyed by resource ID and collection time. init registers one
 * select and one insert with the RelationalAPI once per class, and keeps their IDs in static
 * fields that every instance shares. A read runs getObject, then getStatementsForGet,
 * getResultSet, formProperties and fillPropertiesForObject. A write hands the bound wrapper from
 * getStatementsForAdd to the caller, and each wrapper fetched from relapi must go back to it,
 * either here or after the caller has run it.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.mysql.datacollection.MySqlServerPerformance;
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

public class RelationalMySqlServerPerformance extends RelationalCollectData
{
    /**
     * Guards the one-time statement registration. Being static, it is shared by all instances of
     * this class, so only the first init call registers SQL.
     */
    static boolean initialized = false;
    /**
     * ID handed out by relapi for the select on resource ID and collection time, later passed to
     * fetchPreparedStatement.
     */
    static int     psIDForGet;
    /**
     * ID for the nine-placeholder insert, used by getStatementsForAdd.
     */
    static int     psIDForAdd;

    public void init(RelationalAPI relapi)
    {
        // Runs before the guard so that every instance gets its RelationalAPI, even when the
        // statements were registered by an earlier instance.
        super.init(relapi);

        if(initialized)
            return;

        String prepareSqlStringForGet = "select * from AM_MYSQLPERFORMANCE "+
                " where "+
                " AM_MYSQLPERFORMANCE.RESOURCEID = ? and"+
                " AM_MYSQLPERFORMANCE.COLLECTIONTIME = ?";

        psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

        // The insert has no column list, so its nine placeholders are filled by position and must
        // follow the table's column order, as getStatementsForAdd does.
        String prepareSqlStringForAdd =
                               "insert into AM_MYSQLPERFORMANCE values"+
                               " (  ?, ?, ?, ?, ?, ?, ?, ?, ? )";
							   
    
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }

    /**
     * Loads the sample whose resource ID and collection time are args[0] and args[1] into inf and
     * returns it. Returns null when no statement could be bound or the query yields no result set.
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
                // Keeps the original message and cause while converting to the exception type this
                // method declares.
                throw new UserTransactionException(transactionException.getMessage(),transactionException);
        }
        // An empty vector means no wrapper was handed out, so there is nothing to run or release
        // here.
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
            // Also runs on the early returns above, so the wrapper goes back to relapi and the
            // result set is closed before the properties are applied to the object.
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

        // When no row matched, properties is empty rather than null, so the object still receives
        // an empty set.
        Object obj = fillPropertiesForObject(inf,properties);


        return (DBInterface) obj;

    }

    /**
     * Runs only the statement at index 0. Whatever relapi.query returns, including null, goes
     * straight back to getObject.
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
     * Copies only the first row, using the keys MySqlServerPerformance.setProperties reads. flag
     * makes later rows be skipped while the loop still runs to the end. Every value is stored as a
     * decimal string: a REQUESTRATE of 42 becomes "42". On any exception the trace is printed and
     * whatever was filled so far is returned.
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

                                // Resource ID and collection time use mixed-case keys, while the
                                // counters use their column names as keys.
                                properties.setProperty("resourceID", resultSet.getInt("RESOURCEID") + "");

								properties.setProperty("CONNECTIONTIME", resultSet.getLong("CONNECTIONTIME") + "");
								properties.setProperty("REQUESTRATE", resultSet.getLong("REQUESTRATE") + "");
								properties.setProperty("TOTALREQUESTS", resultSet.getLong("TOTALREQUESTS") + "");
								properties.setProperty("BYTESRECEIVEDRATE", resultSet.getLong("BYTESRECEIVEDRATE") + "");
								properties.setProperty("TOTALBYTESRECEIVED", resultSet.getLong("TOTALBYTESRECEIVED") + "");
								properties.setProperty("BYTESSENDRATE", resultSet.getLong("BYTESSENDRATE") + "");
								properties.setProperty("TOTALBYTESSEND", resultSet.getLong("TOTALBYTESSEND") + "");
			 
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
     * The cast through Object turns the DBInterface into a MySqlServerPerformance, and any other
     * type raises ClassCastException. Returns the same object, now filled.
     */
    public Object fillPropertiesForObject(DBInterface obj, Properties p)
    {
       MySqlServerPerformance  MySqlServerPerformance = (MySqlServerPerformance)(Object)obj;
	   MySqlServerPerformance.setProperties(p);
       return MySqlServerPerformance;
    }

    /**
     * Fetches the select wrapper and binds args[0] as an int resource ID and args[1] as a long
     * collection time. For example, {"5", "9000"} gives setInt(1, 5) and setLong(2, 9000). On
     * success the returned vector holds the wrapper, and the caller must return it.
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
                    // A non-numeric argument throws NumberFormatException, which is not caught
                    // here but still passes through the finally below.
                    preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                    preparedStatementForGet.setLong(2, Long.parseLong(args[1]));

                    v.addElement(ps);
               }
               catch(SQLException sqle)
               {
                   AMLog.fatal("MySQL : Exception setting prepared statement for  RelationalMySqlServerPerformance "+args[0]+","+args[1]+":"+sqle);
                    sqle.printStackTrace();
               }
               finally
               {
                   // Releases the wrapper when binding failed, because the caller only releases
                   // wrappers it receives in the vector.
                   if (v.isEmpty())
                   {
                       relapi.returnPreparedStatement(ps);
                   }
               }
            }


        return v;
    }

    public Vector getCustomStatements(DBInterface dbObj,String[] args)
    {
        return new Vector();
    }


    /**
     * Binds one MySqlServerPerformance sample to the insert in column order, resource ID first and
     * collection time last. The caller runs the wrapper found in the vector and then returns it.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
        Vector v = new Vector();
        MySqlServerPerformance obj = (MySqlServerPerformance)((Object)dbObj);
		obj.getProperties();
	    PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd =ps.getPreparedStatement();

            if (preparedStatementForAdd != null)
            {
                try
                {
                    preparedStatementForAdd.setInt(1, obj.getresourceID());
                    preparedStatementForAdd.setLong(2, obj.getConnectionTime());
                    preparedStatementForAdd.setLong(3, obj.getRequestRate());
                    preparedStatementForAdd.setLong(4, obj.getTotalRequests());
                    preparedStatementForAdd.setLong(5,obj.getBytesReceivedRate());
                    preparedStatementForAdd.setLong(6,obj.getTotalBytesReceived());
                    preparedStatementForAdd.setLong(7,obj.getBytesSendRate());
					preparedStatementForAdd.setLong(8,obj.getTotalBytesSend());
                    preparedStatementForAdd.setLong(9,obj.getcollectionTime());

                    v.addElement(ps);
                }
                catch(SQLException sqle)
                {
                   AMLog.fatal("MySQL : Exception in setting preparedStatement for  MySqlServer Performance Data :"+sqle);
                }
            }
        // A wrapper that was not added, after an SQLException or a null statement, is released
        // here instead.
        if (!v.contains(ps))
            relapi.returnPreparedStatement(ps);
        return v;
    }

    /**
     * Deletes and updates produce no statements for this table, and neither do custom statements.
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
     * Reports false in every case. Objects are filled through fillPropertiesForObject instead.
     */
    public boolean fillProperties(DBInterface dbinterface, Properties properties)
    {
        return false;
    }

}
