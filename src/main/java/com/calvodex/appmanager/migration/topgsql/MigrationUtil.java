package com.calvodex.appmanager.migration.topgsql;

import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers of the migration run.
 */
public final class MigrationUtil {

    private MigrationUtil() {
    }

    /** Empties the file (it stays, with no content). */
    public static void deleteFileContent(String path) throws IOException {
        new FileWriter(path, false).close();
    }
}
