package com.calvodex.appmanager.pgsql;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBSocketConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a JDBC connection to a PostgreSQL server. After {@link #getPGSQLConnection(long, Properties)}
 * the connection is in {@link #connection} (null when it failed) and the outcome in
 * {@link #postProp} ("authentication" passed / failed, "error", "ConnectionTime").
 */
public class PgSQLUtil {

    public static final String DRIVER_NAME = "org.postgresql.Driver"; // No I18N

    public Connection connection = null;
    public Properties postProp = new Properties();

    public PgSQLUtil() {
    }

    /**
     * @param resourceId the monitor the connection is for (for the log)
     * @param props      DBHost, Port, DBname, UserName, Password and SSLEnabled ("true" for SSL)
     */
    public Connection getPGSQLConnection(long resourceId, Properties props) {
        connection = null;
        postProp = new Properties();
        String hostStr = props.getProperty("DBHost");
        String port = props.getProperty("Port");
        String dbName = props.getProperty("DBname");
        if (dbName == null || dbName.trim().length() == 0) {
            dbName = "postgres"; // No I18N
        }
        // an IPv6 literal is bracketed so its colons are not read as the port separator
        String host = hostStr != null && hostStr.indexOf(':') != -1 && !hostStr.startsWith("[") ? "[" + hostStr + "]" : hostStr;
        StringBuilder url = new StringBuilder("jdbc:postgresql://").append(host).append(':').append(port).append('/').append(dbName); // No I18N
        if ("true".equalsIgnoreCase(props.getProperty("SSLEnabled"))) {
            url.append("?sslmode=require"); // No I18N
        }
        Properties dbConProp = new Properties();
        dbConProp.setProperty("driverName", DRIVER_NAME);
        dbConProp.setProperty("url", url.toString());
        dbConProp.setProperty("userName", props.getProperty("UserName", ""));
        dbConProp.setProperty("passWord", props.getProperty("Password", ""));
        try {
            long start = System.currentTimeMillis();
            connection = new DBSocketConnection().connect(dbConProp);
            postProp.setProperty("ConnectionTime", String.valueOf(System.currentTimeMillis() - start));
            if (connection != null) {
                postProp.setProperty("authentication", "passed");
            } else {
                postProp.setProperty("authentication", "failed");
                postProp.setProperty("error", "Unable to connect to the PostgreSQL server " + hostStr + ":" + port); // No I18N
            }
        } catch (SQLException e) {
            AMLog.debug("PgSQLUtil :: getPGSQLConnection :: " + resourceId + " (" + props.getProperty("Call") + ") : " + e.getMessage());
            postProp.setProperty("authentication", "failed");
            postProp.setProperty("error", e.getMessage() != null ? e.getMessage() : e.toString());
            if (e.getSQLState() != null) {
                postProp.setProperty("sqlState", e.getSQLState());
            }
        }
        return connection;
    }
}
