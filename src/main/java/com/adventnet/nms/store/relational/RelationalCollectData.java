/*
 * Maps a resource's data-collection settings to rows of the CollectData table, keyed by
 * RESOURCENAME and COMPONENTNAME. init registers four prepared statements on the pool once per JVM
 * and keeps their IDs in static fields that every instance shares. Each getStatementsFor method
 * fetches its wrapper by ID, binds it from the object's properties or the key arguments, and
 * returns it in a Vector for the caller to run and give back. If binding fails, the wrapper goes
 * straight back to the pool and the Vector is empty. init must run before any getStatementsFor
 * call, because the IDs are unset until then.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The mapper of the data-collection settings of a resource (CollectData) to the CollectData
 * table, keyed by resource and component name. The mappers of the data kept beside a resource's
 * settings extend it and add the statements of their own tables to these.
 */
public class RelationalCollectData extends RelationalObject
{
    private static final String COLUMNS = "RESOURCENAME, COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, DCXMLNAME, DCDTDNAME, ACTIVE, STOREDATA, CONFIGURED, POLLINTERVAL, APPLNDISCPORT, WEBNMS";
    /**
     * Holds the property names in the same order as COLUMNS, so KEYS[i] feeds parameter i+1 of the
     * insert.
     */
    private static final String[] KEYS = {"resourceName", "componentName", "displayName", "targetAddress", "resourceType", "configClass", "dcClass", "dcXmlName", "dcDtdName", "active", "storeData", "configured", "pollInterval", "applnDiscPort", "webNMS"};

    /**
     * This flag is static, so only the first instance's init registers the statements, and later
     * inits only set relapi.
     */
    private static boolean collectDataInitialized = false;
    private static int psIDForCollectDataGet;
    private static int psIDForCollectDataAdd;
    private static int psIDForCollectDataDelete;
    private static int psIDForCollectDataUpdate;

    public void init(RelationalAPI relapi)
    {
        // Runs before the flag check so that every instance gets its relapi, even when the
        // statements are already registered.
        super.init(relapi);
        if (collectDataInitialized)
        {
            return;
        }
        psIDForCollectDataGet = relapi.getPreparedStatementID("select " + COLUMNS + " from CollectData where RESOURCENAME = ? and COMPONENTNAME = ?");
        psIDForCollectDataAdd = relapi.getPreparedStatementID("insert into CollectData (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        psIDForCollectDataDelete = relapi.getPreparedStatementID("delete from CollectData where RESOURCENAME = ? and COMPONENTNAME = ?");
        // Sets the 13 non-key columns in KEYS order starting at index 2, with the two keys as the
        // last two parameters, which getStatementsForUpdate relies on.
        psIDForCollectDataUpdate = relapi.getPreparedStatementID("update CollectData set DISPLAYNAME = ?, TARGETADDRESS = ?, RESOURCETYPE = ?, CONFIGCLASS = ?, DCCLASS = ?, DCXMLNAME = ?, DCDTDNAME = ?, ACTIVE = ?, STOREDATA = ?, CONFIGURED = ?, POLLINTERVAL = ?, APPLNDISCPORT = ?, WEBNMS = ? where RESOURCENAME = ? and COMPONENTNAME = ?");
        collectDataInitialized = true;
    }

    public Vector getStatementsForGet(String[] args)
    {
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForCollectDataGet);
        PreparedStatement stmt = ps.getPreparedStatement();
        if (stmt != null)
        {
            try
            {
                // args must hold at least two elements: the resource name first, then the
                // component name.
                stmt.setString(1, args[0]);
                stmt.setString(2, args[1]);
                v.addElement(ps);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        // Returns the wrapper to the pool only when it was not handed out; once it is in the
        // Vector, the caller owns it, as getObject does when it returns every element in its
        // finally block.
        if (!v.contains(ps))
            relapi.returnPreparedStatement(ps);
        return v;
    }

    public Vector getStatementsForAdd(DBInterface obj)
    {
        Vector v = new Vector();
        Properties p = obj.getProperties();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForCollectDataAdd);
        PreparedStatement stmt = ps.getPreparedStatement();
        if (stmt != null)
        {
            try
            {
                for (int i = 0; i < KEYS.length; i++)
                {
                    bind(stmt, i + 1, KEYS[i], p.getProperty(KEYS[i]));
                }
                v.addElement(ps);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        if (!v.contains(ps))
            relapi.returnPreparedStatement(ps);
        return v;
    }

    public Vector getStatementsForDelete(DBInterface obj)
    {
        Vector v = new Vector();
        Properties p = obj.getProperties();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForCollectDataDelete);
        PreparedStatement stmt = ps.getPreparedStatement();
        if (stmt != null)
        {
            try
            {
                stmt.setString(1, p.getProperty("resourceName"));
                stmt.setString(2, p.getProperty("componentName"));
                v.addElement(ps);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        if (!v.contains(ps))
            relapi.returnPreparedStatement(ps);
        return v;
    }

    public Vector getStatementsForUpdate(DBInterface obj)
    {
        Vector v = new Vector();
        Properties p = obj.getProperties();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForCollectDataUpdate);
        PreparedStatement stmt = ps.getPreparedStatement();
        if (stmt != null)
        {
            try
            {
                for (int i = 2; i < KEYS.length; i++)
                {
                    // Shifts each key down to its parameter: i=2 (displayName) binds parameter 1
                    // and i=14 (webNMS) binds parameter 13.
                    bind(stmt, i - 1, KEYS[i], p.getProperty(KEYS[i]));
                }
                // KEYS.length is 15, so the resource name binds parameter 14 and the component
                // name binds 15, matching the WHERE clause.
                stmt.setString(KEYS.length - 1, p.getProperty("resourceName"));
                stmt.setString(KEYS.length, p.getProperty("componentName"));
                v.addElement(ps);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        if (!v.contains(ps))
            relapi.returnPreparedStatement(ps);
        return v;
    }

    public boolean fillProperties(DBInterface obj, Properties p)
    {
        // A row needs both keys, so a missing key returns false; the properties are only copied
        // onto CollectData objects, yet true is returned for other objects.
        if (p == null || p.getProperty("resourceName") == null || p.getProperty("componentName") == null)
        {
            return false;
        }
        if (obj instanceof CollectData)
        {
            obj.setProperties(p);
        }
        return true;
    }

    /**
     * pollInterval and applnDiscPort are bound as integers: null or blank becomes SQL NULL of type
     * INTEGER, and " 60 " becomes 60. A non-numeric value throws NumberFormatException, which the
     * callers' SQLException handlers do not catch. Every other key is bound as a string, including
     * null.
     */
    private static void bind(PreparedStatement stmt, int index, String key, String value) throws SQLException
    {
        if (key.equals("pollInterval") || key.equals("applnDiscPort"))
        {
            if (value == null || value.trim().length() == 0)
            {
                stmt.setNull(index, java.sql.Types.INTEGER);
            }
            else
            {
                stmt.setInt(index, Integer.parseInt(value.trim()));
            }
        }
        else
        {
            stmt.setString(index, value);
        }
    }
}
