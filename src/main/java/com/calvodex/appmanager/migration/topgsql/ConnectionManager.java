package com.calvodex.appmanager.migration.topgsql;

import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The connections of a migration run: to the source database and to the destination database.
 */
public final class ConnectionManager {

    public static Connection source_db = null;
    public static Connection destination_db = null;

    private ConnectionManager() {
    }

    /**
     * Opens the destination connection: the database of the server's conf/database_params.conf.
     */
    public static synchronized Connection openDestination() throws Exception {
        if (destination_db == null || destination_db.isClosed()) {
            DBParamsParser params = DBParamsParser.getLatestInstance(new File(MigrationConstants.nms_home + File.separator + "conf" + File.separator + "database_params.conf")); // No I18N
            if (params.getDriverName() != null) {
                Class.forName(params.getDriverName());
            }
            destination_db = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
        }
        return destination_db;
    }
}
