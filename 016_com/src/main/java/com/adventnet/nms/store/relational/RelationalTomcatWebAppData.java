package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatWebAppData;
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

/**
 * This class is responsible for operating on the database
 * and getting raw rows from the database and setting it
 * as HashTable of Properties to the TomcatWebAppData object
 * (DBInterface Class) and vice versa.
 **/

public class RelationalTomcatWebAppData extends RelationalCollectData {

    /**
     * These statics are shared by every instance, so the statements are prepared once per class
     * and all instances use the same ids.
     */
    static boolean initialized = false;
    static int psIDForGet;
    static int psIDForAdd;

    /**
     * Init method prepares the PreparedStatements for
     * Get/Add operations once and stores their ids.
     **/
    public void init(RelationalAPI relapi) {
        // super.init runs before the early return so that each new instance still gets its relapi
        // even when the statements already exist.
        super.init(relapi);

        if (initialized) return;

        // For Get operation
        String prepareSqlStringForGet = "select * from AM_TOMCATWEBAPPSTATS  where  AM_TOMCATWEBAPPSTATS.RESOURCEID = ? and AM_TOMCATWEBAPPSTATS.COLLECTIONTIME = ?";
        // Parameter 1 is the resource id as int and parameter 2 the collection time as long;
        // getStatementsForGet binds them in this order.
        psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

        /* Add operation = insert values into the AM_TOMCATWEBAPPSTATS */
        String prepareSqlStringForAdd = "insert into AM_TOMCATWEBAPPSTATS values (  ?, ?, ?, ?, ?, ?, ?, ? )";
        // The insert names no columns, so the eight values must follow the table's column order;
        // getStatementsForAdd binds them by position.
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }


    /**
     * Fills the properties of the given TomcatWebAppData object
     * from the stored row by calling fillPropertiesForObject.
     * Return the populated TomcatWebAppData object.
     **/
    public DBInterface getObject(DBInterface inf, String[] args)
            throws NmsStorageException, UserTransactionException {

        ResultSet resultset = null;
        Properties properties = null;
        Vector vector = null;
        try {
            // The returned vector holds the fetched wrapper at index 0 only when binding
            // succeeded; getResultSet and the finally block both read that index.
            vector = getStatementsForGet(args);
        } catch (TransactionException transactionexception) {
            throw new UserTransactionException(transactionexception.getMessage(), transactionexception);
        }
        if (vector == null || vector.isEmpty())
            return null;

        try {
            resultset = getResultSet(vector);
            if (resultset == null)
                return null;

            // When no row matches or a column cannot be read, formProperties returns null.
            properties = formProperties(resultset);
            if (properties == null)
                return null;
        } finally {
            // Runs on both early returns and on exceptions, so the borrowed wrapper goes back to
            // relapi in every case.
            PreparedStatementWrapper preparedstatementwrapper =
                    (PreparedStatementWrapper) vector.elementAt(0);
            // Return the preparedstatementwrapper back to Store API
            relapi.returnPreparedStatement(preparedstatementwrapper);
            try {
                // Close the ResultSet to free up the resources
                if (resultset != null) {
                    resultset.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Filling happens only after the statement is returned and the result set closed.
        Object obj = fillPropertiesForObject(inf, properties);
        return (DBInterface) obj;
    }

    /**
     * Forms the DBInterface Object with the Properties
     * extracted from the ResultSet.
     * @mustoverride
     **/
    public boolean fillProperties(DBInterface dbObj, Properties properties) {
        // Always false; rows reach the object through fillPropertiesForObject instead.
        return false;
    }

    /**
     * Executes the First PreparedStatement in the Vector and
     * returns the ResultSet.
     **/
    private ResultSet getResultSet(Vector vector)
            throws NmsStorageException, UserTransactionException {
        ResultSet resultset = null;
        PreparedStatementWrapper preparedstatementwrapper =
                (PreparedStatementWrapper) vector.elementAt(0);
        resultset = relapi.query(preparedstatementwrapper.getPreparedStatement());
        return resultset;
    }

    /**
     * Forms the Properties from the first row of the ResultSet.
     **/
    private Properties formProperties(ResultSet resultset) {
        Properties properties = new Properties();
        boolean flag = false;

        try {
            // Only the first row is copied and later rows are read and ignored. Numbers are stored
            // as text, e.g. a TOTALBYTES of 2048 becomes "2048".
            while (resultset.next()) {
                if (!flag) {
                    properties.setProperty("resourceID", resultset.getInt("RESOURCEID") + "");
                    properties.setProperty("RequestPerSecond", resultset.getLong("REQUESTPERSECOND") + "");
                    properties.setProperty("TotalRequests", resultset.getLong("TOTALREQUESTS") + "");
                    properties.setProperty("AvgResponseTime", resultset.getLong("AVGRESPONSETIME") + "");
                    properties.setProperty("TotalBytes", resultset.getLong("TOTALBYTES") + "");
                    properties.setProperty("AvgBytesPerSecond", resultset.getLong("AVGBYTESPERSECOND") + "");
                    properties.setProperty("collectionTime", resultset.getLong("COLLECTIONTIME") + "");
                    flag = true;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            properties = null;
        }

        return flag ? properties : null;
    }

    /**
     * Returns a DBInterface Object filled with the data
     * from Properties.
     * This method should be called from getObject. This is
     * the only method that has the knowledge about the properties of
     * this object and the interface methods to set them  in DBObject(TomcatWebAppData)
     **/
    public Object fillPropertiesForObject(DBInterface obj, Properties p) {
        TomcatWebAppData myobj = (TomcatWebAppData) obj;

        myobj.setProperties(p);
        return myobj;
    }

    public Vector getStatementsForGet(String[] args) {
        Vector v = new Vector();

        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);

        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

        if (preparedStatementForGet != null) {
            // args needs at least two numeric entries; a non-numeric value throws
            // NumberFormatException, which the SQLException catch below does not handle.
            try {
                /* args[0] = the resource id, args[1] = the collection time */
                preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                preparedStatementForGet.setLong(2, Long.parseLong(args[1]));
                v.addElement(ps);
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                relapi.returnPreparedStatement(ps);
            }
        }
        return v;
    }

    public Vector getStatementsForAdd(DBInterface dbObj) {
        Vector v = new Vector();

        TomcatWebAppData obj = (TomcatWebAppData) dbObj;

        obj.getProperties();

        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);

        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

        if (preparedStatementForAdd != null) {
            try {
                // Only the resource id is bound as int; every other value, including the
                // collection time, is bound as long.
                preparedStatementForAdd.setInt(1, obj.getresourceID());
                preparedStatementForAdd.setLong(2, obj.getRequestPerSecond());
                preparedStatementForAdd.setLong(3, obj.getTotalRequests());
                preparedStatementForAdd.setLong(4, obj.getTotalResponseTime());
                preparedStatementForAdd.setLong(5, obj.getAvgResponseTime());
                preparedStatementForAdd.setLong(6, obj.getTotalBytes());
                preparedStatementForAdd.setLong(7, obj.getAvgBytesPerSecond());
                preparedStatementForAdd.setLong(8, obj.getcollectionTime());
                v.addElement(ps);
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                relapi.returnPreparedStatement(ps);
            }
        }
        return v;
    }

    /**
     * Rows are only inserted and read; delete and update yield no statements.
     */
    public Vector getStatementsForDelete(DBInterface dbObj) {
        Vector v = new Vector();
        return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj) {
        Vector v = new Vector();
        return v;
    }


    /**
     * No custom properties to fill.
     **/
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id) {
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt) {
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String text) {
    }

    /**
     * Returns an empty vector; there are no custom statements.
     **/
    public Vector getCustomStatements(DBInterface dbObj, String[] args) {
        Vector v = new Vector();
        return v;
    }


}
