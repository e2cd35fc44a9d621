/*
 * Stores WebSphere EJB samples by inserting each WASEJBData object as one ten-value row into
 * AM_WAS_EJBData. init registers the insert SQL once and keeps its id in a static field shared by
 * every instance, so init must run before getStatementsForAdd. getStatementsForAdd borrows a
 * statement wrapper by that id, binds values read from the object's Properties and hands the
 * wrapper back inside a Vector. fillProperties copies a Properties set onto the object. The get,
 * delete, update and custom hooks return empty Vectors or do nothing, so only inserts produce
 * statements.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.websphere.data.WASEJBData;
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
 * as HashTable of Properties to the WASEJBData object
 * (DBInterface Class) and vice versa.
 **/

public class RelationalWASEJBData extends RelationalObject {

    /**
     * Static, so the first init call by any instance registers the SQL, and later calls only run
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

        /* Add operation = insert values into the AM_WAS_EJBData */
        String prepareSqlStringForAdd = "INSERT INTO AM_WAS_EJBData VALUES (?,?,?,?,?,?,?,?,?,?)";
        // The returned id is later passed to fetchPreparedStatement to borrow a statement for this
        // SQL.
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        initialized = true;
    }


    /**
     * Forms the DBInterface Object with the Properties
     * extracted from the ResultSet.
     **/
    public boolean fillProperties(DBInterface dbObj, Properties p) {
        WASEJBData obj = (WASEJBData) dbObj;
        if (p == null) {
            return false;
        }
        obj.setProperties(p);
        return true;
    }


    /**
     * No select is prepared, so a get request yields no statements.
     */
    public Vector getStatementsForGet(String[] args) {
        Vector v = new Vector();
        return v;
    }

    public Vector getStatementsForAdd(DBInterface dbObj) {
        WASEJBData obj = (WASEJBData) dbObj;
        Vector v = new Vector();

        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);

        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();

        if (preparedStatementForAdd != null) {
            Properties p = obj.getProperties();
            try {
                String ejbId = (String) p.get("ID");
                String actCount = (String) p.get("ActivateCount");
                String pasCount = (String) p.get("PassivateCount");
                String conLives = (String) p.get("ConcurrentLives");
                String methodCalls = (String) p.get("TotalMethodCalls");
                String poolSize = (String) p.get("PoolSize");
                String actTime = (String) p.get("ActivationTime");
                String pasTime = (String) p.get("PassivationTime");
                String avgMethodRT = (String) p.get("AvgMethodResponseTime");
                String colTime = (String) p.get("COLLECTIONTIME");

                // Each of these nine values must be decimal text in int range, for example "120".
                // A null or non-numeric value makes Integer.parseInt throw NumberFormatException,
                // which leaves this method.
                preparedStatementForAdd.setInt(1, Integer.parseInt(ejbId));
                preparedStatementForAdd.setInt(2, Integer.parseInt(actCount));
                preparedStatementForAdd.setInt(3, Integer.parseInt(pasCount));
                preparedStatementForAdd.setInt(4, Integer.parseInt(conLives));
                preparedStatementForAdd.setInt(5, Integer.parseInt(methodCalls));
                preparedStatementForAdd.setInt(6, Integer.parseInt(poolSize));
                preparedStatementForAdd.setInt(7, Integer.parseInt(actTime));
                preparedStatementForAdd.setInt(8, Integer.parseInt(pasTime));
                preparedStatementForAdd.setInt(9, Integer.parseInt(avgMethodRT));
                // The tenth value is parsed as a long, so it may exceed the int range that the
                // other nine must fit.
                preparedStatementForAdd.setLong(10, Long.parseLong(colTime));
                v.addElement(ps);
            } catch (SQLException sqle) {
                AMLog.warning("Websphere : Exception setting preparedStatement for WASEJBData", sqle);
            }
        }
        // The wrapper goes back to the pool only when it was never added, which happens when the
        // wrapped statement was null or binding raised SQLException. Once added, it leaves with
        // the Vector.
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
