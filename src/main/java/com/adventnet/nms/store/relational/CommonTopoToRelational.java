/*
 * Turns a stored object's properties into SQL on the tables named after its class chain, and
 * rebuilds objects from those rows. Inserts and updates walk tablesOf for the class. For each
 * table they look up its columns and types through columns, pair columns with properties through
 * find, and build a statement with placeholders. They then hand names, values and key values to
 * execute, which binds each value by its column type through setValue. Reads fetch the root
 * table's row first to learn the class, then the rows of every table of that class, and map column
 * names back with toPropertyNames. Every statement uses the connection from NmsUtil.relapi.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores objects of the relational store (DBInterface) in the tables named after their class
 * and its superclasses: a Node in ManagedObject, TopoObject and Node, a HostDetails in
 * CollectData and HostDetails. Each table gets the key columns and those of the object's
 * properties whose names match its columns (ignoring case); tables the database does not have
 * are skipped. Columns named PASSWORD are stored encoded (DBQueryUtil.encode). The class of a
 * stored object is read back from its class column (for example CLASSNAME or CONFIGCLASS).
 */
public class CommonTopoToRelational
{
    /**
     * Order matters: keyClause, keyValues and getKeys list the keys in this order, and bound key
     * values follow it.
     */
    private final String[] keyProperties;
    /**
     * Matched against column names ignoring case in find and toPropertyNames; may be null, which
     * props and toPropertyNames allow.
     */
    private final String classProperty;
    private final String defaultClass;
    /** Node names by IP address, shared by the stores of the server. */
    private static final NameToClassName ipAddressToNodeName = new NameToClassName();
    /**
     * Maps a lower-cased table name to its column map; an empty map marks a table the database
     * lacks, so its metadata lookup is not repeated.
     */
    private final Hashtable columnsOfTable = new Hashtable();

    /**
     * The store of the topology's objects (keyed by name, class in CLASSNAME).
     */
    public CommonTopoToRelational()
    {
        // With these arguments keyClause yields " where name=?".
        this(new String[] {"name"}, "classname", com.adventnet.nms.topodb.ManagedObject.class.getName());
    }

    /**
     * @param keyProperties the properties that identify an object
     * @param classProperty the property holding the object's class name
     * @param defaultClass the class of objects stored without one
     */
    public CommonTopoToRelational(String[] keyProperties, String classProperty, String defaultClass)
    {
        this.keyProperties = keyProperties;
        this.classProperty = classProperty;
        this.defaultClass = defaultClass;
    }

    /**
     * @return the cache of node names by IP address (key: address followed by "true")
     */
    public NameToClassName getIpAddressToNodeNameCache() throws NmsStorageException, UserTransactionException
    {
        // The field is static, so every instance returns the same cache.
        return ipAddressToNodeName;
    }

    public void addObject(DBInterface obj) throws NmsStorageException
    {
        // props also sets classname to the object's class, so a CLASSNAME column is filled even
        // when the object had no such property.
        Properties p = props(obj);
        Vector tables = tablesOf(obj.getClass());
        try
        {
            // Walking from the end inserts the topmost superclass's table first; for a Node that
            // is ManagedObject, then TopoObject, then Node.
            for (int i = tables.size() - 1; i >= 0; i--)
            {
                String table = (String) tables.elementAt(i);
                Hashtable cols = columns(table);
                if (cols == null)
                {
                    continue;
                }
                Vector names = new Vector();
                Vector values = new Vector();
                // Column names are upper case (see columns), and find matches them to properties
                // ignoring case; properties without a column and columns without a property are
                // left out.
                for (Enumeration e = cols.keys(); e.hasMoreElements();)
                {
                    String col = (String) e.nextElement();
                    String value = find(p, col);
                    if (value != null)
                    {
                        names.addElement(col);
                        values.addElement(value);
                    }
                }
                if (names.isEmpty())
                {
                    // No matching property means no row is written for this table.
                    continue;
                }
                StringBuffer sql = new StringBuffer("insert into ").append(table).append(" (");
                StringBuffer marks = new StringBuffer();
                for (int j = 0; j < names.size(); j++)
                {
                    if (j > 0)
                    {
                        sql.append(',');
                        marks.append(',');
                    }
                    String col = (String) names.elementAt(j);
                    sql.append(col);
                    // For a PASSWORD column the placeholder becomes the expression
                    // DBQueryUtil.encode builds around "?", so the bound value is encoded within
                    // the statement.
                    marks.append(col.equalsIgnoreCase("PASSWORD") ? DBQueryUtil.encode("?") : "?");
                }
                // With columns NAME and TYPE this gives "insert into Node (NAME,TYPE) values
                // (?,?)"; the column order is the hashtable's, but names and values are built in
                // step, so binding stays aligned.
                sql.append(") values (").append(marks).append(')');
                // An empty key vector means an insert binds only the column values.
                execute(sql.toString(), names, values, cols, new Vector());
            }
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public void updateObject(DBInterface obj) throws NmsStorageException
    {
        Properties p = props(obj);
        Vector tables = tablesOf(obj.getClass());
        try
        {
            for (int i = tables.size() - 1; i >= 0; i--)
            {
                String table = (String) tables.elementAt(i);
                Hashtable cols = columns(table);
                if (cols == null)
                {
                    continue;
                }
                Vector names = new Vector();
                Vector values = new Vector();
                for (Enumeration e = cols.keys(); e.hasMoreElements();)
                {
                    String col = (String) e.nextElement();
                    String value = find(p, col);
                    // Key columns stay out of the set list because they go into the where clause;
                    // a table whose only matching columns are keys gets no statement at all, and
                    // so no row either.
                    if (value != null && !isKey(col))
                    {
                        names.addElement(col);
                        values.addElement(value);
                    }
                }
                if (names.isEmpty())
                {
                    continue;
                }
                StringBuffer sql = new StringBuffer("update ").append(table).append(" set ");
                for (int j = 0; j < names.size(); j++)
                {
                    String col = (String) names.elementAt(j);
                    sql.append(j > 0 ? "," : "").append(col).append('=').append(col.equalsIgnoreCase("PASSWORD") ? DBQueryUtil.encode("?") : "?");
                }
                // Throws NmsStorageException when the object lacks a key property.
                Vector keyValues = keyValues(p);
                sql.append(keyClause());
                // Zero updated rows means this table has no row for the key yet, so the change is
                // redone as an insert.
                if (execute(sql.toString(), names, values, cols, keyValues) == 0)
                {
                    // a table row the object did not have yet
                    Vector all = new Vector(names);
                    Vector allValues = new Vector(values);
                    for (int k = 0; k < keyProperties.length; k++)
                    {
                        // Key columns go in front, upper-cased to match the column map used for
                        // types; with the default key, a set list of TYPE becomes the column list
                        // NAME,TYPE with the name value first.
                        all.insertElementAt(keyProperties[k].toUpperCase(), k);
                        allValues.insertElementAt(keyValues.elementAt(k), k);
                    }
                    StringBuffer ins = new StringBuffer("insert into ").append(table).append(" (");
                    StringBuffer marks = new StringBuffer();
                    for (int j = 0; j < all.size(); j++)
                    {
                        String col = (String) all.elementAt(j);
                        ins.append(j > 0 ? "," : "").append(col);
                        marks.append(j > 0 ? "," : "").append(col.equalsIgnoreCase("PASSWORD") ? DBQueryUtil.encode("?") : "?");
                    }
                    ins.append(") values (").append(marks).append(')');
                    execute(ins.toString(), all, allValues, cols, new Vector());
                }
            }
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public void deleteObject(DBInterface obj) throws NmsStorageException
    {
        Properties p = props(obj);
        Vector tables = tablesOf(obj.getClass());
        try
        {
            // Deletes run from the object's own table up to the root, the reverse of the insert
            // order.
            for (int i = 0; i < tables.size(); i++)
            {
                String table = (String) tables.elementAt(i);
                if (columns(table) == null)
                {
                    continue;
                }
                // With cols null, execute binds no column values; only the key values are bound,
                // as strings.
                execute("delete from " + table + keyClause(), new Vector(), new Vector(), null, keyValues(p));
            }
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    /**
     * @param rootTable the table of the topmost class, which holds the class column
     * @param keys the values of the key properties
     * @return the stored object, null when there is none
     */
    public DBInterface getObject(String rootTable, String[] keys) throws NmsStorageException
    {
        try
        {
            // The root row is read first because it holds the class column that decides which
            // object to build.
            Properties root = readRow(rootTable, keys);
            if (root == null)
            {
                return null;
            }
            // Row keys are upper-cased column names, so find's case-insensitive match locates, for
            // example, CLASSNAME for classname.
            String className = find(root, classProperty);
            DBInterface obj;
            try
            {
                // A blank or missing class name, or one that cannot be loaded, cast or built with
                // a no-argument constructor, falls back to defaultClass.
                obj = (DBInterface) Class.forName((className != null && className.trim().length() > 0) ? className.trim() : defaultClass).getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                obj = (DBInterface) Class.forName(defaultClass).getDeclaredConstructor().newInstance();
            }
            Properties all = new Properties();
            Vector tables = tablesOf(obj.getClass());
            // Tables are merged root first, so where two tables share a column, putAll lets the
            // more specific table's value win.
            for (int i = tables.size() - 1; i >= 0; i--)
            {
                String table = (String) tables.elementAt(i);
                // The root row is reused rather than read twice.
                Properties row = table.equalsIgnoreCase(rootTable) ? root : readRow(table, keys);
                if (row != null)
                {
                    all.putAll(row);
                }
            }
            // The new object's own getProperties supplies the property names that restore the case
            // of the column names.
            obj.setProperties(toPropertyNames(all, obj.getProperties()));
            return obj;
        }
        catch (NmsStorageException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    /**
     * @return the key values of the objects of the table whose column equals the value
     */
    public Vector getKeys(String table, String column, String value) throws NmsStorageException
    {
        Vector result = new Vector();
        Hashtable cols;
        try
        {
            cols = columns(table);
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
        // A table the database lacks yields an empty vector, not an error.
        if (cols == null)
        {
            return result;
        }
        StringBuffer sql = new StringBuffer("select ");
        for (int i = 0; i < keyProperties.length; i++)
        {
            sql.append(i > 0 ? "," : "").append(keyProperties[i]);
        }
        sql.append(" from ").append(table);
        // A null column selects the keys of every row; the column name goes into the SQL as given,
        // and only the value is bound.
        if (column != null)
        {
            sql.append(" where ").append(column).append("=?");
        }
        try
        {
            PreparedStatement ps = connection().prepareStatement(sql.toString());
            try
            {
                if (column != null)
                {
                    ps.setString(1, value);
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    // Each result is a String array of key values in keyProperties order, the form
                    // getObject takes.
                    String[] k = new String[keyProperties.length];
                    for (int i = 0; i < k.length; i++)
                    {
                        k[i] = rs.getString(i + 1);
                    }
                    result.addElement(k);
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
        return result;
    }

    private Properties readRow(String table, String[] keys) throws SQLException, NmsStorageException
    {
        Hashtable cols = columns(table);
        if (cols == null)
        {
            return null;
        }
        StringBuffer sql = new StringBuffer("select ");
        // Columns are selected in this vector's order, so the result indexes below line up with
        // names.
        Vector names = new Vector(cols.keySet());
        for (int i = 0; i < names.size(); i++)
        {
            String col = (String) names.elementAt(i);
            // PASSWORD is selected through DBQueryUtil.decode on table.column and aliased back, so
            // the row holds it under its own column name.
            sql.append(i > 0 ? "," : "").append(col.equalsIgnoreCase("PASSWORD") ? DBQueryUtil.decode(table + "." + col) + " as " + col : col);
        }
        sql.append(" from ").append(table).append(keyClause());
        Vector keyValues = new Vector();
        for (int i = 0; i < keys.length; i++)
        {
            keyValues.addElement(keys[i]);
        }
        PreparedStatement ps = connection().prepareStatement(sql.toString());
        try
        {
            for (int i = 0; i < keyValues.size(); i++)
            {
                ps.setString(i + 1, (String) keyValues.elementAt(i));
            }
            ResultSet rs = ps.executeQuery();
            try
            {
                // Only the first matching row is read; no row gives null.
                if (!rs.next())
                {
                    return null;
                }
                Properties row = new Properties();
                for (int i = 0; i < names.size(); i++)
                {
                    String col = (String) names.elementAt(i);
                    int type = ((Integer) cols.get(col)).intValue();
                    String value;
                    // Boolean and bit columns come back as "true" or "false"; wasNull separates an
                    // SQL NULL from false.
                    if (type == Types.BOOLEAN || type == Types.BIT)
                    {
                        boolean b = rs.getBoolean(i + 1);
                        value = rs.wasNull() ? null : String.valueOf(b);
                    }
                    else
                    {
                        value = rs.getString(i + 1);
                    }
                    // NULL columns are left out of the row rather than stored.
                    if (value != null)
                    {
                        row.setProperty(col, value);
                    }
                }
                return row;
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * Column names back to the object's property names (known from its current properties or
     * the key names); the rest keep the column name.
     */
    private Properties toPropertyNames(Properties row, Properties known)
    {
        Properties p = new Properties();
        for (Enumeration e = row.keys(); e.hasMoreElements();)
        {
            String col = (String) e.nextElement();
            String name = col;
            // A column matching a known property takes that property's spelling; for example,
            // IPADDRESS becomes ipAddress when the object already has ipAddress.
            for (Enumeration k = known.keys(); k.hasMoreElements();)
            {
                String prop = (String) k.nextElement();
                if (prop.equalsIgnoreCase(col))
                {
                    name = prop;
                    break;
                }
            }
            // Key and class names are checked after the known properties and override them, so
            // their columns always map back to keyProperties and classProperty spellings.
            for (int i = 0; i < keyProperties.length; i++)
            {
                if (keyProperties[i].equalsIgnoreCase(col))
                {
                    name = keyProperties[i];
                }
            }
            if (classProperty != null && classProperty.equalsIgnoreCase(col))
            {
                name = classProperty;
            }
            p.setProperty(name, row.getProperty(col));
        }
        return p;
    }

    private int execute(String sql, Vector names, Vector values, Hashtable cols, Vector keyValues) throws SQLException, NmsStorageException
    {
        PreparedStatement ps = connection().prepareStatement(sql);
        try
        {
            int idx = 1;
            for (int i = 0; i < values.size(); i++)
            {
                // Types come from the column map by name; with no map, as in delete, values are
                // bound as VARCHAR.
                int type = (cols != null) ? ((Integer) cols.get(names.elementAt(i))).intValue() : Types.VARCHAR;
                setValue(ps, idx++, (String) values.elementAt(i), type);
            }
            // Key values are bound after the column values because keyClause ends the statement.
            for (int i = 0; i < keyValues.size(); i++)
            {
                ps.setString(idx++, (String) keyValues.elementAt(i));
            }
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    private static void setValue(PreparedStatement ps, int idx, String value, int type) throws SQLException
    {
        // Numbers and booleans parse the trimmed text; the default case binds the untrimmed value.
        String v = value.trim();
        try
        {
            switch (type)
            {
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    ps.setInt(idx, Integer.parseInt(v));
                    return;
                case Types.BIGINT:
                    ps.setLong(idx, Long.parseLong(v));
                    return;
                case Types.BOOLEAN:
                case Types.BIT:
                    // Only "true" in any case or "1" give true; any other text, such as "yes",
                    // stores false.
                    ps.setBoolean(idx, v.equalsIgnoreCase("true") || v.equals("1"));
                    return;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.REAL:
                    ps.setDouble(idx, Double.parseDouble(v));
                    return;
                default:
                    ps.setString(idx, value);
            }
        }
        catch (NumberFormatException e)
        {
            // Text that does not parse for a numeric column, such as "abc" for an INTEGER, is
            // stored as NULL instead of failing the statement, while " 42 " is stored as 42.
            ps.setNull(idx, type);
        }
    }

    private String keyClause()
    {
        StringBuffer sb = new StringBuffer(" where ");
        for (int i = 0; i < keyProperties.length; i++)
        {
            // Two keys a and b give " where a=? and b=?".
            sb.append(i > 0 ? " and " : "").append(keyProperties[i]).append("=?");
        }
        return sb.toString();
    }

    private Vector keyValues(Properties p) throws NmsStorageException
    {
        Vector v = new Vector();
        for (int i = 0; i < keyProperties.length; i++)
        {
            String value = find(p, keyProperties[i]);
            if (value == null)
            {
                throw new NmsStorageException("The object has no " + keyProperties[i]);
            }
            v.addElement(value);
        }
        return v;
    }

    private boolean isKey(String col)
    {
        for (int i = 0; i < keyProperties.length; i++)
        {
            if (keyProperties[i].equalsIgnoreCase(col))
            {
                return true;
            }
        }
        return false;
    }

    private Properties props(DBInterface obj) throws NmsStorageException
    {
        if (obj == null)
        {
            throw new NmsStorageException("No object given");
        }
        Properties p = obj.getProperties();
        // classname is always overwritten with the runtime class, while classProperty is filled
        // only when the object has no value for it.
        p.setProperty("classname", obj.getClass().getName());
        if (classProperty != null && find(p, classProperty) == null)
        {
            p.setProperty(classProperty, obj.getClass().getName());
        }
        return p;
    }

    /**
     * @return the value of the property whose name equals the column ignoring case
     */
    private static String find(Properties p, String column)
    {
        if (column == null)
        {
            return null;
        }
        // An exact match is tried first; otherwise the first key equal ignoring case, in the
        // table's enumeration order, is used.
        String v = p.getProperty(column);
        if (v != null)
        {
            return v;
        }
        for (Enumeration e = p.keys(); e.hasMoreElements();)
        {
            String k = (String) e.nextElement();
            if (k.equalsIgnoreCase(column))
            {
                return p.getProperty(k);
            }
        }
        return null;
    }

    /**
     * @return the tables of the class and its superclasses, the class's own first
     */
    private static Vector tablesOf(Class c)
    {
        Vector v = new Vector();
        while (c != null && c != Object.class)
        {
            // Simple names only, so classes of the same name in different packages share a table.
            v.addElement(c.getSimpleName());
            c = c.getSuperclass();
        }
        return v;
    }

    /**
     * @return column name to SQL type of the table, null when the database has no such table
     */
    private Hashtable columns(String table) throws SQLException, NmsStorageException
    {
        // A cached empty map reads as null, the same as a fresh lookup of a missing table.
        Hashtable cols = (Hashtable) columnsOfTable.get(table.toLowerCase());
        if (cols != null)
        {
            return cols.isEmpty() ? null : cols;
        }
        cols = new Hashtable();
        DatabaseMetaData md = connection().getMetaData();
        // The exact, lower-case and upper-case spellings are tried in turn, stopping at the first
        // that has columns, since databases store unquoted names in different cases.
        String[] names = {table, table.toLowerCase(), table.toUpperCase()};
        for (int n = 0; n < names.length && cols.isEmpty(); n++)
        {
            ResultSet rs = md.getColumns(connection().getCatalog(), null, names[n], null);
            try
            {
                while (rs.next())
                {
                    // Column names are stored upper case, which is why other methods compare them
                    // ignoring case.
                    cols.put(rs.getString("COLUMN_NAME").toUpperCase(), Integer.valueOf(rs.getInt("DATA_TYPE")));
                }
            }
            finally
            {
                rs.close();
            }
        }
        // Cached even when empty, so a missing table is not looked up again.
        columnsOfTable.put(table.toLowerCase(), cols);
        return cols.isEmpty() ? null : cols;
    }

    private static Connection connection() throws NmsStorageException
    {
        // Throws when NmsUtil.relapi is unset or returns no connection; every statement helper
        // gets its connection here.
        Connection con = (NmsUtil.relapi != null) ? NmsUtil.relapi.getConnection() : null;
        if (con == null)
        {
            throw new NmsStorageException("No connection to the database");
        }
        return con;
    }
}
