/*
 * Turns each WASJDBCData object into one eight-value insert on AM_WAS_JDBCData. init registers the
 * SQL once and stores its id statically, so any instance can then call getStatementsForAdd. That
 * method borrows a wrapper for the id, binds the object's Properties values and returns the
 * wrapper in a Vector. fillProperties applies a non-null Properties set to the object. Every other
 * statement hook returns an empty Vector, and the custom fill methods do nothing.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASJDBCData;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is responsible for operating on the database
 * and getting raw rows from the database and setting it
 * as HashTable of Properties to the WASJDBCData object
 * (DBInterface Class) and vice versa.
 **/

public class RelationalWASJDBCData extends RelationalObject {

    /**
     * Shared across instances: once set, later init calls skip the SQL registration but still run
     * super.init.
     */
    static boolean initialized = false;
    static int psIDForAdd;

    /**
     * Init method prepares the PreparedStatement for
     * the Add operation once and stores its id.
     **/
    public void init(RelationalAPI relapi) {
        super.init(relapi);
        if (initialized) return;

        /* Add operation = insert values into the AM_WAS_JDBCData */
        String prepareSqlStringForAdd = "INSERT INTO AM_WAS_JDBCData VALUES (?,?,?,?,?,?,?,?)";
        // This id must be set before getStatementsForAdd borrows a statement with it.
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }


    /**
     * Forms the DBInterface Object with the Properties
     * extracted from the ResultSet.
     **/
    public boolean fillProperties(DBInterface dbObj, Properties p) {
        WASJDBCData obj = (WASJDBCData) dbObj;
        if (p == null) {
            return false;
        }
        obj.setProperties(p);
        return true;
    }


    /**
     * Reading back is not supported: no select is prepared, so the Vector is always empty.
     */
    public Vector getStatementsForGet(String[] args) {
        Vector v = new Vector();
        return v;
    }

    public Vector getStatementsForAdd(DBInterface dbObj) {
        WASJDBCData obj = (WASJDBCData) dbObj;
        Vector v = new Vector();

        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);

        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

        if (preparedStatementForAdd != null) {
            // Properties are read only when a statement exists, and each value is cast to String.
            Properties p = obj.getProperties();
            try {
                String connectionPoolId = (String) p.get("ID");
                String numCreates = (String) p.get("NumCreates");
                String poolSize = (String) p.get("PoolSize");
                String concurrentWaiters = (String) p.get("ConcurrentWaiters");
                String faults = (String) p.get("Faults");
                String avgWaitTime = (String) p.get("AvgWaitTime");
                String percentMaxed = (String) p.get("PercentMaxed");
                String colTime = (String) p.get("COLLECTIONTIME");

                // All seven int parameters need decimal text in int range, for example "8". A null
                // or non-numeric value makes Integer.parseInt throw NumberFormatException out of
                // this method.
                preparedStatementForAdd.setInt(1, Integer.parseInt(connectionPoolId));
                preparedStatementForAdd.setInt(2, Integer.parseInt(numCreates));
                preparedStatementForAdd.setInt(3, Integer.parseInt(poolSize));
                preparedStatementForAdd.setInt(4, Integer.parseInt(concurrentWaiters));
                preparedStatementForAdd.setInt(5, Integer.parseInt(faults));
                preparedStatementForAdd.setInt(6, Integer.parseInt(avgWaitTime));
                preparedStatementForAdd.setInt(7, Integer.parseInt(percentMaxed));
                // Parameter order must follow the table's column order, since the insert names no
                // columns. The last column takes the collection time as a long.
                preparedStatementForAdd.setLong(8, Long.parseLong(colTime));
                v.addElement(ps);
            } catch (SQLException sqle) {
                AMLog.warning("Websphere : Exception setting preparedStatement for WASJDBCData", sqle);
            }
        }
        // Returning the wrapper only when it was never added keeps it out of the pool while the
        // caller still holds it. A null statement or an SQLException both send it back here.
        if(!v.contains(ps))
        	relapi.returnPreparedStatement(ps);
        return v;
    }

    public Vector getStatementsForDelete(DBInterface dbObj) {
        Vector v = new Vector();
        return v;
    }


    public Vector getStatementsForUpdate(DBInterface dbObj) {
        Vector v = new Vector();
        return v;
    }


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
