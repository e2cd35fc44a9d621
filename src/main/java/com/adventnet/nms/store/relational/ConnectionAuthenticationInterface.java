package com.adventnet.nms.store.relational;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A step run on each new database connection before it is used (for example to set a role or
 * a session setting the database needs). The implementation is named as ConnectionAuthInterface
 * in conf/interfaces.conf.
 */
public interface ConnectionAuthenticationInterface
{
    void authenticateConnection(Connection connection) throws SQLException;
}
