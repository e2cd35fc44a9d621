package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.server.tomcat.datacollection.TomcatWebAppStaticData;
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
 * as HashTable of Properties to the TomcatWebAppStaticData object
 * (DBInterface Class) and vice versa.
 **/

public class RelationalTomcatWebAppStaticData extends RelationalCollectData {

    /**
     * Shared by every instance, so the three statements are prepared once per class.
     */
    static boolean initialized = false;
    static int psIDForGet;
    static int psIDForAdd;
    static int psIDForUpdate;

    /**
     * Init method prepares the PreparedStatements for
     * Get/Add/Update operations once and stores their ids.
     **/
    public void init(RelationalAPI relapi) {
        // super.init runs before the early return so that every instance gets its relapi.
        super.init(relapi);
        if (initialized) return;

        // For Get operation
        String prepareSqlStringForGet = "select * from TomcatWebAppStatic  where  TomcatWebAppStatic.RESOURCEID = ? and TomcatWebAppStatic.CONTEXT = ? and TomcatWebAppStatic.URI = ?";
        // A row is identified by resource id, context and URI together, and the parameters are
        // bound in that order.
        psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

        /* Add operation = insert values into the TomcatWebAppStatic */
        String prepareSqlStringForAdd = "insert into TomcatWebAppStatic values (  ?, ?, ? )";
        // The insert names no columns, so the three values follow the table's column order.
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        /* Update operation = update the values in the TomcatWebAppStatic */
        String prepareSqlStringForUpdate = "update TomcatWebAppStatic set RESOURCEID = ?, CONTEXT = ?, URI = ? where (  RESOURCEID = ?  and CONTEXT = ?  and URI = ? )";
        // SET takes parameters 1 to 3 and WHERE takes 4 to 6, both in resource id, context, URI
        // order.
        psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);

        initialized = true;
    }


    /**
     * Fills the properties of the given TomcatWebAppStaticData object
     * from the stored row by calling fillPropertiesForObject.
     * Return the populated TomcatWebAppStaticData object.
     **/
    public DBInterface getObject(DBInterface inf, String[] args)
            throws NmsStorageException, UserTransactionException {

        ResultSet resultset = null;
        Properties properties = null;
        Vector vector = null;
        try {
            // The vector holds the fetched wrapper at index 0 only when binding succeeded;
            // getResultSet and the finally block both read that index.
            vector = getStatementsForGet(args);
        } catch (TransactionException transactionexception) {
            throw new UserTransactionException(transactionexception.getMessage(), transactionexception);
        }
        if (vector.isEmpty())
            return null;

        try {
            resultset = getResultSet(vector);
            if (resultset == null)
                return null;

            // An unmatched key gives an empty Properties rather than null, and that empty set is
            // treated as not found.
            properties = formProperties(resultset);
            if (properties == null || properties.isEmpty())
                return null;
        } finally {
            // Runs on every exit, so the borrowed wrapper always goes back to relapi.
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
        Object obj = fillPropertiesForObject(inf, properties);
        return (DBInterface) obj;
    }

    /**
     * Forms the DBInterface Object with the Properties
     * extracted from the ResultSet.
     * @mustoverride
     **/
    public boolean fillProperties(DBInterface dbInterface, Properties properties) {
        // Always false; rows reach the object through fillPropertiesForObject instead.
        return false;
    }

    /**
     * Executes the First PreparedStatement in the Vector and
     * returns the ResultSet.
     ***/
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
            // Only the first row is copied and later rows are read and ignored.
            while (resultset.next()) {
                if (!flag) {
                    properties.setProperty("resourceID", resultset.getInt("RESOURCEID") + "");
                    // Properties rejects null values, so a null CONTEXT or URI throws
                    // NullPointerException; the catch below prints it and returns null.
                    properties.setProperty("Context", resultset.getString("CONTEXT"));
                    properties.setProperty("URI", resultset.getString("URI"));
                    flag = true;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }

        return properties;
    }

    /**
     * Returns a DBInterface Object filled with the data
     * from Properties.
     * This method should be called from getObject. This is
     * the only method that has the knowledge about the properties of
     * this object and the interface methods to set them  in DBObject(TomcatWebAppStaticData)
     **/
    public Object fillPropertiesForObject(DBInterface obj, Properties p) {
        TomcatWebAppStaticData myobj = (TomcatWebAppStaticData) obj;

        myobj.setProperties(p);
        return myobj;
    }

    public Vector getStatementsForGet(String[] args) {
        Vector v = new Vector();

        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);

        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();

        if (preparedStatementForGet != null) {
            // args needs three entries with a numeric first one; a non-numeric id throws
            // NumberFormatException, which the SQLException catch does not handle.
            try {
                /* args[0] = the resource id, args[1] = the context, args[2] = the URI */
                preparedStatementForGet.setInt(1, Integer.parseInt(args[0]));
                // Context and URI are bound as given, while add and update bind db2str of the
                // getters, so a lookup matches only if these strings equal what db2str produced.
                preparedStatementForGet.setString(2, args[1]);
                preparedStatementForGet.setString(3, args[2]);
                v.addElement(ps);
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                relapi.returnPreparedStatement(ps);
            } catch (RuntimeException re) {
                relapi.returnPreparedStatement(ps);
                throw re;
            }
        }
        return v;
    }

    public Vector getStatementsForAdd(DBInterface dbObj) {
        Vector v = new Vector();

        TomcatWebAppStaticData obj = (TomcatWebAppStaticData) dbObj;

        obj.getProperties();

        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);

        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

        if (preparedStatementForAdd != null) {
            try {
                preparedStatementForAdd.setInt(1, obj.getresourceID());
                // The update binds the same db2str forms, so it matches rows written here.
                preparedStatementForAdd.setString(2, db2str(obj.getcontext()));
                preparedStatementForAdd.setString(3, db2str(obj.getURI()));
                v.addElement(ps);
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                relapi.returnPreparedStatement(ps);
            }
        }
        return v;
    }

    public Vector getStatementsForDelete(DBInterface dbObj) {
        Vector v = new Vector();
        return v;
    }

    public Vector getStatementsForUpdate(DBInterface dbObj) {
        TomcatWebAppStaticData obj = (TomcatWebAppStaticData) dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);

        PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();

        if (preparedStatementForUpdate != null) {
            try {
                // Both groups are bound from the same getters, so the matched row is set to the
                // values it already has.
                preparedStatementForUpdate.setInt(1, obj.getresourceID());
                preparedStatementForUpdate.setString(2, db2str(obj.getcontext()));
                preparedStatementForUpdate.setString(3, db2str(obj.getURI()));
                preparedStatementForUpdate.setInt(4, obj.getresourceID());
                preparedStatementForUpdate.setString(5, db2str(obj.getcontext()));
                preparedStatementForUpdate.setString(6, db2str(obj.getURI()));
                v.addElement(ps);
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                relapi.returnPreparedStatement(ps);
            }
        }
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
