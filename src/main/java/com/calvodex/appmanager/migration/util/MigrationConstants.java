package com.calvodex.appmanager.migration.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a database migration run: the task (EXPORT from the source database or
 * IMPORT into the destination), the databases and their hosts, and the folders of the run.
 */
public final class MigrationConstants {

    /** The product's home (the parent of the working folder). */
    public static String appHome = new File("..").getAbsolutePath();

    /** The working folder of the server (webnms.rootdir). */
    public static String nms_home = System.getProperty("webnms.rootdir", new File(".").getAbsolutePath());

    /** EXPORT or IMPORT. */
    public static String task = "EXPORT";

    /** The kinds (MYSQL, PGSQL) and hosts of the source and destination databases. */
    public static String sourceDB = "MYSQL";
    public static String destinationDB = "PGSQL";
    public static String sourceDBHost = "localhost";
    public static String destinationDBHost = "localhost";

    /** The folder of the run's files (with a trailing separator) and of the exported data. */
    public static String migrationHome = nms_home + File.separator + "migration" + File.separator;
    public static String migrationDataHome = migrationHome + "data";

    /** The tables that hold data, exported and then imported. */
    public static List<String> nonEmptyTablesList = new ArrayList<String>();

    private MigrationConstants() {
    }
}
