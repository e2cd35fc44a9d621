// Stand-in for the vendor framework's prepared-statement holder: one prepared statement of a
// registered query, lent out by ConnectionPool.fetchPreparedStatement.
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

public class PreparedStatementWrapper
{
    private final int id;
    private final PreparedStatement statement;

    PreparedStatementWrapper(int id, PreparedStatement statement)
    {
        this.id = id;
        this.statement = statement;
    }

    public PreparedStatement getPreparedStatement()
    {
        return statement;
    }

    /**
     * @return the ID of the query the statement was prepared for
     */
    public int getID()
    {
        return id;
    }
}
