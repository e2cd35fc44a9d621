package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base class for the DAOs, holding the connection pool and shared helpers.
 */
public class BaseDao
{
    /** Connection to the pool.*/
    protected AMConnectionPool cp         = AMConnectionPool.getInstance();

    /**
     * Executes the query stored in stmt.
     * @return Number of affected rows (by insert, update, delete).
     */
    protected int databaseUpdate( PreparedStatement stmt)
        throws SQLException
    {
        // Returns the affected row count; the DAOs compare it against 1 to find missing or
        // duplicate keys.
        int result = stmt.executeUpdate();
        return result;
    }

    /**
     * Replaces every occurrence of find in str by replace.
     * @return the resulting string, or null if any argument is null.
     */
    protected String findReplace(String str, String find, String replace)
    {
        if(str != null && find != null && replace != null)
        {
            String des = new String();
            // Example: findReplace("a.b.c", ".", "::") returns "a::b::c".
            while(str.indexOf(find) != -1)
            {
                des += str.substring(0, str.indexOf(find));
                des += replace;
                str = str.substring(str.indexOf(find)+find.length());
            }
            des += str;
            return des;
        }
        return null;
    }
}
