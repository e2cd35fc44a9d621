package com.calvodex.appmanager.pgdump;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Moves the PostgreSQL data of the server through a dump and restore. {@link #scheduleMigration()}
 * is called at every start on PostgreSQL; this build has no dump migration to schedule, so the
 * call only records that.
 */
public class AMPgsqlDumpUtil {

    private static final AMPgsqlDumpUtil INSTANCE = new AMPgsqlDumpUtil();

    private AMPgsqlDumpUtil() {
    }

    public static AMPgsqlDumpUtil getInstance() {
        return INSTANCE;
    }

    public void scheduleMigration() {
        AMLog.debug("AMPgsqlDumpUtil :: scheduleMigration :: no dump migration pending");
    }
}
