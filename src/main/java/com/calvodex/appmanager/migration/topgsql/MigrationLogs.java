package com.calvodex.appmanager.migration.topgsql;

import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logs of a migration run, in the migration folder: migration.log (steps and errors),
 * failedtables.log and queries.log.
 */
public final class MigrationLogs {

    private MigrationLogs() {
    }

    public static void log(String message) {
        write("migration.log", message, null); // No I18N
    }

    public static void logException(Exception e) {
        write("migration.log", "Exception: " + e, e); // No I18N
    }

    public static void logFailuretable(String table) {
        write("failedtables.log", table, null); // No I18N
    }

    public static void logQuery(String query) {
        write("queries.log", query, null); // No I18N
    }

    private static synchronized void write(String file, String text, Exception e) {
        File dir = new File(MigrationConstants.migrationHome);
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, file), true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text); // No I18N
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (IOException io) {
            System.err.println("MigrationLogs : " + text); // No I18N
        }
    }
}
