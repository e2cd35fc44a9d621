/*
 * Stand-in for the RSS feed library (com.adventnet.rss.core): gives the poller a connection to
 * the database that holds the feed settings (FEED_URL, FEED_LOGIN_PARAMS).
 */
package com.adventnet.rss.core;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnectionListener {
    Connection getConnection() throws SQLException;
}
