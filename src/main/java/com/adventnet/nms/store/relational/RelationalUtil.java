package com.adventnet.nms.store.relational;

import com.adventnet.nms.store.NmsStorageException;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The table layout of the relational store, read from conf/DatabaseSchema.conf, and the
 * MetaDataInfo of its tables.
 * <p>
 * DatabaseSchema.conf holds SQL statements for the configured database. Lines starting with '#'
 * are comments. A statement starting with "create table NAME (" runs, over as many lines as
 * needed, until its parentheses close; an optional ';' ends it. "create [unique] index ... on
 * NAME ..." statements are read the same way and belong to table NAME. "drop table NAME" lines
 * name the tables for a full restore. Blocks between a line "&lt;TAG&gt;" and "&lt;/TAG&gt;" are
 * templates of tables created at run time and are not tables of the schema.
 * <p>
 * Logical column names are the database column names (getAlias and getAntiAlias give the name
 * back unchanged).
 */
public class RelationalUtil
{
    private static Vector tableNames = new Vector();
    private static Hashtable createStatements = new Hashtable();
    private static Hashtable indexStatements = new Hashtable();
    private static Hashtable columnNames = new Hashtable();
    private static Hashtable primaryKeys = new Hashtable();
    private static Hashtable metaData = new Hashtable();

    /**
     * Reads the schema, sets up NmsUtil.relapi on the database of database_params.conf and
     * reads the column types of the schema's tables from the database.
     */
    public static void initMetaInfo() throws Exception
    {
        init(NmsUtil.relapi);
        Connection con = NmsUtil.relapi.getConnection();
        if (con == null)
        {
            throw new Exception("No connection to the database " + NmsUtil.relapi.url);
        }
        String[] tables = new String[tableNames.size()];
        tableNames.copyInto(tables);
        Hashtable info = MetaDataInfo.getMetaDataInfo(tables, con);
        metaData = info;
    }

    /**
     * Reads the schema of rootDir/conf/DatabaseSchema.conf and makes the given API, or one on
     * the database of rootDir/conf/database_params.conf when it is null, the server's relational
     * store.
     */
    public static void init(RelationalAPI api) throws NmsStorageException
    {
        try
        {
            readSchema(PureUtils.rootDir);
            if (api == null)
            {
                api = NmsUtil.relapi;
            }
            if (api == null)
            {
                DBParamsParser params = DBParamsParser.getInstance(new File(PureUtils.rootDir + "conf" + File.separator + "database_params.conf"));
                api = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName());
            }
        }
        catch (IOException e)
        {
            throw new NmsStorageException("Could not read the schema or database settings of " + PureUtils.rootDir + "conf : " + e.getMessage(), e);
        }
        NmsUtil.relapi = api;
    }

    /**
     * Reads rootDir/conf/DatabaseSchema.conf.
     */
    public static synchronized void readSchema(String rootDir) throws IOException
    {
        Vector names = new Vector();
        Hashtable creates = new Hashtable();
        Hashtable indexes = new Hashtable();
        Hashtable columns = new Hashtable();
        Hashtable keys = new Hashtable();

        File file = new File(rootDir, "conf" + File.separator + "DatabaseSchema.conf");
        BufferedReader br = new BufferedReader(new FileReader(file));
        try
        {
            String line;
            String template = null;
            StringBuffer statement = null;
            int depth = 0;
            boolean opened = false;
            while ((line = br.readLine()) != null)
            {
                String trimmed = line.trim();
                if (statement == null)
                {
                    if (template != null)
                    {
                        if (trimmed.equals("</" + template + ">"))
                        {
                            template = null;
                        }
                        continue;
                    }
                    if (trimmed.length() == 0 || trimmed.startsWith("#"))
                    {
                        continue;
                    }
                    if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</"))
                    {
                        template = trimmed.substring(1, trimmed.length() - 1).trim();
                        continue;
                    }
                    String lower = trimmed.toLowerCase();
                    if (!(lower.startsWith("create table") || lower.startsWith("create index") || lower.startsWith("create unique index")))
                    {
                        continue;
                    }
                    statement = new StringBuffer();
                    depth = 0;
                    opened = false;
                }
                else if (trimmed.startsWith("#"))
                {
                    continue;
                }
                if (statement.length() > 0)
                {
                    statement.append(' ');
                }
                statement.append(trimmed);
                for (int i = 0; i < trimmed.length(); i++)
                {
                    char c = trimmed.charAt(i);
                    if (c == '(')
                    {
                        depth++;
                        opened = true;
                    }
                    else if (c == ')')
                    {
                        depth--;
                    }
                }
                if ((opened && depth <= 0) || trimmed.endsWith(";"))
                {
                    addStatement(statement.toString(), names, creates, indexes, columns, keys);
                    statement = null;
                }
            }
            if (statement != null)
            {
                addStatement(statement.toString(), names, creates, indexes, columns, keys);
            }
        }
        finally
        {
            br.close();
        }
        tableNames = names;
        createStatements = creates;
        indexStatements = indexes;
        columnNames = columns;
        primaryKeys = keys;
    }

    private static void addStatement(String sql, Vector names, Hashtable creates, Hashtable indexes, Hashtable columns, Hashtable keys)
    {
        String stmt = sql.trim();
        while (stmt.endsWith(";"))
        {
            stmt = stmt.substring(0, stmt.length() - 1).trim();
        }
        String lower = stmt.toLowerCase();
        if (lower.startsWith("create table"))
        {
            int paren = stmt.indexOf('(');
            if (paren == -1)
            {
                return;
            }
            String table = unquote(stmt.substring("create table".length(), paren).trim());
            if (table.length() == 0)
            {
                return;
            }
            if (!names.contains(table))
            {
                names.addElement(table);
            }
            creates.put(table.toLowerCase(), stmt);
            Vector cols = new Vector();
            Vector pks = new Vector();
            parseColumns(stmt.substring(paren + 1, stmt.lastIndexOf(')') > paren ? stmt.lastIndexOf(')') : stmt.length()), cols, pks);
            columns.put(table.toLowerCase(), cols);
            keys.put(table.toLowerCase(), pks);
        }
        else
        {
            int on = lower.indexOf(" on ");
            if (on == -1)
            {
                return;
            }
            String rest = stmt.substring(on + 4).trim();
            int end = 0;
            while (end < rest.length() && rest.charAt(end) != '(' && !Character.isWhitespace(rest.charAt(end)))
            {
                end++;
            }
            String table = unquote(rest.substring(0, end)).toLowerCase();
            Vector list = (Vector) indexes.get(table);
            if (list == null)
            {
                list = new Vector();
                indexes.put(table, list);
            }
            list.addElement(stmt);
        }
    }

    private static void parseColumns(String body, Vector cols, Vector pks)
    {
        Vector items = new Vector();
        int depth = 0;
        StringBuffer item = new StringBuffer();
        for (int i = 0; i < body.length(); i++)
        {
            char c = body.charAt(i);
            if (c == '(')
            {
                depth++;
            }
            else if (c == ')')
            {
                depth--;
            }
            if (c == ',' && depth == 0)
            {
                items.addElement(item.toString().trim());
                item.setLength(0);
            }
            else
            {
                item.append(c);
            }
        }
        if (item.toString().trim().length() > 0)
        {
            items.addElement(item.toString().trim());
        }
        for (int i = 0; i < items.size(); i++)
        {
            String it = (String) items.elementAt(i);
            String upper = it.toUpperCase();
            if (upper.startsWith("PRIMARY KEY") || (upper.startsWith("CONSTRAINT") && upper.indexOf("PRIMARY KEY") != -1))
            {
                int open = it.indexOf('(');
                int close = it.lastIndexOf(')');
                if (open != -1 && close > open)
                {
                    StringTokenizer st = new StringTokenizer(it.substring(open + 1, close), ",");
                    while (st.hasMoreTokens())
                    {
                        String pk = unquote(st.nextToken().trim());
                        if (!pks.contains(pk))
                        {
                            pks.addElement(pk);
                        }
                    }
                }
                continue;
            }
            if (upper.startsWith("CONSTRAINT") || startsWithWord(upper, "UNIQUE") || upper.startsWith("FOREIGN KEY") || upper.startsWith("KEY ") || upper.startsWith("INDEX ") || startsWithWord(upper, "CHECK"))
            {
                continue;
            }
            StringTokenizer st = new StringTokenizer(it);
            if (!st.hasMoreTokens())
            {
                continue;
            }
            String col = unquote(st.nextToken());
            cols.addElement(col);
            if (upper.indexOf("PRIMARY KEY") != -1 && !pks.contains(col))
            {
                pks.addElement(col);
            }
        }
    }

    private static String unquote(String name)
    {
        String n = name.trim();
        if (n.length() > 1 && (n.charAt(0) == '"' || n.charAt(0) == '`' || n.charAt(0) == '['))
        {
            n = n.substring(1, n.length() - 1);
        }
        return n;
    }

    private static boolean startsWithWord(String s, String word)
    {
        if (!s.startsWith(word))
        {
            return false;
        }
        if (s.length() == word.length())
        {
            return true;
        }
        char c = s.charAt(word.length());
        return !Character.isLetterOrDigit(c) && c != '_' && c != '$';
    }

    /**
     * @return the tables of the schema in the order of DatabaseSchema.conf
     */
    public static Vector getTableNames()
    {
        return (Vector) tableNames.clone();
    }

    /**
     * @return the create statement of the table, null when the schema has none
     */
    public static String getCreateStatement(String table)
    {
        return (table == null) ? null : (String) createStatements.get(table.toLowerCase());
    }

    /**
     * @return the index statements of the table, empty when there are none
     */
    public static Vector getIndexStatements(String table)
    {
        Vector v = (table == null) ? null : (Vector) indexStatements.get(table.toLowerCase());
        return (v != null) ? (Vector) v.clone() : new Vector();
    }

    /**
     * @return the column names of the table in schema order, empty for an unknown table
     */
    public static Vector getColumnNamesOfTable(String table)
    {
        Vector v = (table == null) ? null : (Vector) columnNames.get(table.toLowerCase());
        return (v != null) ? (Vector) v.clone() : new Vector();
    }

    /**
     * @return the primary key columns of the table, empty when it has none
     */
    public static Vector getPrimaryKeysOfTable(String table)
    {
        Vector v = (table == null) ? null : (Vector) primaryKeys.get(table.toLowerCase());
        return (v != null) ? (Vector) v.clone() : new Vector();
    }

    /**
     * @return the MetaDataInfo of the table, null when the database has no such table
     */
    public static MetaDataInfo getMetaData(String table)
    {
        if (table == null)
        {
            return null;
        }
        MetaDataInfo info = (MetaDataInfo) metaData.get(table);
        if (info == null)
        {
            java.util.Enumeration e = metaData.keys();
            while (e.hasMoreElements())
            {
                String name = (String) e.nextElement();
                if (name.equalsIgnoreCase(table))
                {
                    return (MetaDataInfo) metaData.get(name);
                }
            }
        }
        return info;
    }

    /**
     * @return the database column name of the logical column name
     */
    public static String getAlias(String name)
    {
        return name;
    }

    /**
     * @return the logical column name of the database column name
     */
    public static String getAntiAlias(String name)
    {
        return name;
    }
}
