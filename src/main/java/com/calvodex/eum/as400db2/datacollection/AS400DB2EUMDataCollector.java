package com.calvodex.eum.as400db2.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * JDBC connection to the DB2 database of an AS400 / IBM i server (jt400 driver).
 */
public class AS400DB2EUMDataCollector {

    public static final String DRIVER = "com.ibm.as400.access.AS400JDBCDriver"; // No I18N

    private Connection connection = null;

    public AS400DB2EUMDataCollector() {
    }

    /**
     * Opens the connection; null when it cannot be made.
     */
    public Connection getConnection(String host, String userName, String password) {
        closeConnection();
        try {
            Class.forName(DRIVER);
            Properties props = new Properties();
            props.setProperty("user", userName == null ? "" : userName);
            props.setProperty("password", password == null ? "" : password);
            props.setProperty("prompt", "false"); // No I18N
            props.setProperty("login timeout", "30"); // No I18N
            connection = DriverManager.getConnection("jdbc:as400://" + host, props); // No I18N
        } catch (Exception e) {
            AMLog.debug("AS400DB2EUMDataCollector :: getConnection :: " + host + " : " + e.getMessage());
            connection = null;
        }
        return connection;
    }

    public void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                AMLog.debug("AS400DB2EUMDataCollector :: closeConnection :: " + e.getMessage());
            }
            connection = null;
        }
    }
}
