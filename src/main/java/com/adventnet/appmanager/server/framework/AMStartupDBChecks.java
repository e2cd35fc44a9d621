/*
 * Opens one JDBC connection from the database_params.conf settings, runs one query that reads the
 * current database's name, status, updateability, user access and server version, logs them, and
 * folds each failed check into one boolean result; the connection, statement and result set are
 * closed in finally whatever happens.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Checks run at start on an external SQL Server product database (StartServer calls it only for
 * mssql): the database named in working/conf/database_params.conf must be reachable, online,
 * writable and open to more than one user. What is found is written to the startup log.
 */
public class AMStartupDBChecks {

    /**
     * Returns true only when no check fails; any exception, such as an unreadable params file or a
     * refused login, yields false, and if the query returns no row no check runs and true is
     * returned.
     */
    public static boolean startCheck() {
        // user.dir is the directory the process started in, so the file is resolved under that
        // working directory.
        String paramsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf"; //No I18N
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean healthy = true;
        try {
            DBParamsParser dbpp = DBParamsParser.getInstance(new File(paramsFile));
            // With no driver name the explicit load is skipped and DriverManager uses whatever
            // drivers are already registered.
            if (dbpp.getDriverName() != null) {
                Class.forName(dbpp.getDriverName());
            }
            connection = DriverManager.getConnection(dbpp.getURL(), dbpp.getUserName(), dbpp.getPassword());
            stmt = connection.createStatement();
            // DATABASEPROPERTYEX and SERVERPROPERTY return sql_variant, so each value is converted
            // to VARCHAR to be read with getString.
            rs = stmt.executeQuery("SELECT DB_NAME() AS DBNAME, CONVERT(VARCHAR(128), DATABASEPROPERTYEX(DB_NAME(), 'Status')) AS DBSTATUS, CONVERT(VARCHAR(128), DATABASEPROPERTYEX(DB_NAME(), 'Updateability')) AS UPDATEABILITY, CONVERT(VARCHAR(128), DATABASEPROPERTYEX(DB_NAME(), 'UserAccess')) AS USERACCESS, CONVERT(VARCHAR(128), SERVERPROPERTY('ProductVersion')) AS VERSION"); //No I18N
            if (rs.next()) {
                String dbName = rs.getString("DBNAME");
                String status = rs.getString("DBSTATUS");
                String updateability = rs.getString("UPDATEABILITY");
                String userAccess = rs.getString("USERACCESS");
                StartUtil.printStr("AMStartupDBChecks :: database " + dbName + " on SQL Server " + rs.getString("VERSION") + " status=" + status + " updateability=" + updateability + " useraccess=" + userAccess); //No I18N
                // A null status or user access is not counted as a failure; updateability fails
                // only when it is exactly READ_ONLY, ignoring case.
                if (status != null && !"ONLINE".equalsIgnoreCase(status)) {
                    healthy = false;
                    StartUtil.printErrStr("AMStartupDBChecks :: the database " + dbName + " is not online (" + status + ")"); //No I18N
                }
                if ("READ_ONLY".equalsIgnoreCase(updateability)) {
                    healthy = false;
                    StartUtil.printErrStr("AMStartupDBChecks :: the database " + dbName + " is read only"); //No I18N
                }
                if (userAccess != null && !"MULTI_USER".equalsIgnoreCase(userAccess)) {
                    healthy = false;
                    StartUtil.printErrStr("AMStartupDBChecks :: the database " + dbName + " is in " + userAccess + " mode"); //No I18N
                }
            }
        } catch (Exception e) {
            healthy = false;
            StartUtil.printErrStr("AMStartupDBChecks :: unable to check the database : " + e.getMessage()); //No I18N
            e.printStackTrace();
        } finally {
            // Closed in reverse order of opening; each is null when the step that creates it was
            // never reached.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return healthy;
    }
}
