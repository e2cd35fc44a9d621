package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The mapper of one kind of stored object to its table of the relational store: it registers its
 * statements on the store's API at init and hands out the statements, bound from the object's
 * properties, that add, delete, update or read it.
 */
public abstract class RelationalObject
{
    protected RelationalAPI relapi;

    /** The table layout of the mapper's table, for the generic insert and update. */
    protected MetaDataInfo metaData;

    public void init(RelationalAPI relapi)
    {
        this.relapi = relapi;
    }

    public abstract Vector getStatementsForGet(String[] args);

    public abstract Vector getStatementsForAdd(DBInterface obj);

    public abstract Vector getStatementsForDelete(DBInterface obj);

    public abstract Vector getStatementsForUpdate(DBInterface obj);

    public abstract boolean fillProperties(DBInterface obj, Properties p);

    /**
     * Reads the object named by the keys: the first row of the get statement, its columns as the
     * properties of the object.
     */
    public DBInterface getObject(DBInterface obj, String[] args) throws NmsStorageException, UserTransactionException
    {
        Vector v = getStatementsForGet(args);
        if (v == null || v.isEmpty())
        {
            return null;
        }
        PreparedStatementWrapper ps = (PreparedStatementWrapper) v.elementAt(0);
        ResultSet rs = null;
        try
        {
            rs = relapi.query(ps.getPreparedStatement());
            if (rs == null || !rs.next())
            {
                return null;
            }
            Properties p = new Properties();
            int count = rs.getMetaData().getColumnCount();
            for (int i = 1; i <= count; i++)
            {
                String value = rs.getString(i);
                if (value != null)
                {
                    p.setProperty(RelationalUtil.getAntiAlias(rs.getMetaData().getColumnName(i)), value);
                }
            }
            obj.setProperties(p);
            return obj;
        }
        catch (SQLException e)
        {
            throw new NmsStorageException("Could not read the object: " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (SQLException e)
            {
            }
            for (int i = 0; i < v.size(); i++)
            {
                relapi.returnPreparedStatement((PreparedStatementWrapper) v.elementAt(i));
            }
        }
    }

    /**
     * Binds the table's columns, in table order, from the properties (keys matched without regard
     * to case); a column without a value is bound as NULL.
     */
    protected void setValuesForInsert(MetaDataInfo info, PreparedStatement ps, Properties p) throws SQLException
    {
        String[] columns = info.getColumnNames();
        Integer[] types = info.getDataTypes();
        for (int i = 0; i < columns.length; i++)
        {
            setValue(ps, i + 1, types[i].intValue(), valueOf(p, columns[i]));
        }
    }

    /**
     * Binds an update "SET non-key columns ... WHERE key columns": the non-key columns first, then
     * the keys, each in table order.
     */
    protected void setValuesForUpdate(MetaDataInfo info, PreparedStatement ps, Properties p) throws SQLException
    {
        String[] columns = info.getNonPrimaryKeys();
        Integer[] types = info.getDataTypesForNonPK();
        int index = 1;
        for (int i = 0; i < columns.length; i++)
        {
            setValue(ps, index++, types[i].intValue(), valueOf(p, columns[i]));
        }
        String[] keys = info.getPrimaryKeys();
        Integer[] keyTypes = info.getDataTypesForPK();
        for (int i = 0; i < keys.length; i++)
        {
            setValue(ps, index++, keyTypes[i].intValue(), valueOf(p, keys[i]));
        }
    }

    /**
     * @return the text as stored: an absent value as the empty string
     */
    protected String db2str(String value)
    {
        return (value == null) ? "" : value;
    }

    private static String valueOf(Properties p, String column)
    {
        String value = p.getProperty(column);
        if (value == null)
        {
            for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
            {
                String key = (String) e.nextElement();
                if (key.equalsIgnoreCase(column))
                {
                    return p.getProperty(key);
                }
            }
        }
        return value;
    }

    private static void setValue(PreparedStatement ps, int index, int type, String value) throws SQLException
    {
        if (value == null || (value.length() == 0 && type != Types.VARCHAR && type != Types.CHAR && type != Types.LONGVARCHAR))
        {
            ps.setNull(index, type);
            return;
        }
        try
        {
            switch (type)
            {
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    ps.setInt(index, (int) Double.parseDouble(value.trim()));
                    return;
                case Types.BIGINT:
                    ps.setLong(index, (long) Double.parseDouble(value.trim()));
                    return;
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.REAL:
                case Types.DECIMAL:
                case Types.NUMERIC:
                    ps.setDouble(index, Double.parseDouble(value.trim()));
                    return;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    ps.setBytes(index, value.getBytes());
                    return;
                case Types.BIT:
                case Types.BOOLEAN:
                    ps.setBoolean(index, value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
                    return;
                default:
                    ps.setString(index, value);
            }
        }
        catch (NumberFormatException e)
        {
            throw new SQLException("Not a number for column " + index + ": " + value);
        }
    }
}
