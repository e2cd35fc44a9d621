/*
 * Stand-in for the database utilities library (com.adventnet.db.util): a thin wrapper over a
 * JDBC ResultSet.
 */
package com.adventnet.db.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetWrapper {
    private final ResultSet rs;

    public ResultSetWrapper(ResultSet rs) {
        this.rs = rs;
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public String getString(int column) throws SQLException {
        return rs.getString(column);
    }
}
