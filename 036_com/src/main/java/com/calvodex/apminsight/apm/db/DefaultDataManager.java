/*
 * Purges raw data once it is older than the policy's retention period. getTablesToPurge asks the
 * database for partition tables matched against a cutoff of now minus the raw retention. dropData
 * drops those tables in one statement and removes their partition records. It then deletes trace
 * entries whose names parse as dates before the same cutoff. Database and trace failures are
 * rethrown as unchecked exceptions.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.APMInsightConstants;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataManager;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

public class DefaultDataManager implements DataManager, APMInsightConstants {

    private final DataManagementPolicy dmPolicy;

    public DefaultDataManager(DataManagementPolicy dmPolicy){
        this.dmPolicy=dmPolicy;
    }

    @Override
    public DataManagementPolicy getDataManagementPolicy() {
        return dmPolicy;
    }

    @Override
    public String[] getTablesToPurge() {
        String[] tableNames = new String[0];

        try {
            // Example: a retention of 86,400,000 ms gives a cutoff 86,400,000 ms before now, which
            // is passed to the get.old.partitions template.
            long endTimeToPurge = System.currentTimeMillis() - dmPolicy.getRetentionFor(DataType.RAW);

            Object[] queryParams = new Object[]{endTimeToPurge};

            String query = SQLQueryAPI.getSQLString("get.old.partitions", queryParams);

            // Reads column 1 of each row as a String; an empty result yields an empty array.
            List tableNamesList = (List) SQLQueryAPI.getResultAsListFromColumn(query, 1, null, String.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

            tableNames = (String[]) tableNamesList.toArray(new String[tableNamesList.size()]);

            return tableNames;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void dropData(String[] tablesToDrop) {
        // Quoted, comma-separated names, e.g. {a, b} gives 'a', 'b'. The quoted string feeds the
        // partition-record delete; the DROP uses the bare names. An empty array gives no names.
        StringBuilder tableNamesCrit = new StringBuilder();
        StringBuilder dropNames = new StringBuilder();
        for (int i = 0; i < tablesToDrop.length; i++) {
            tableNamesCrit.append('\'').append(tablesToDrop[i]).append('\'');
            dropNames.append(tablesToDrop[i]);
            if (i < tablesToDrop.length - 1) {
                tableNamesCrit.append(", ");
                dropNames.append(", ");
            }
        }

        try {
            // With no tables, the database is not touched, but traces are still pruned below.
            if (tablesToDrop.length > 0) {
                String dropQuery = "DROP TABLE " + dropNames.toString();

                SQLQueryAPI.executeUpdate(dropQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

                // Runs only after the drop succeeds, so a failed drop leaves the partition records
                // in place.
                SQLQueryAPI.executeUpdate("delete.partition.bytable", new Object[]{tableNamesCrit.toString()}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        try {
            // Runs even when no tables were given, but is skipped if a database step threw.
            this.dropTraces();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void dropTraces() throws Exception {
        long retentionTimeMillis = this.dmPolicy.getRetentionFor(DataType.RAW);
        // Uses the same cutoff formula as getTablesToPurge, recomputed here, so it can be slightly
        // later.
        final long deleteBeforeMillis = System.currentTimeMillis() - retentionTimeMillis;
        File traceDir = new File(TRACE_HOME);
        File[] filesToDelete = traceDir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        try {
                            // A name that does not parse with TRACE_DIR_FMT throws out of
                            // listFiles, which ends the whole trace purge with a RuntimeException.
                            Date dateDir = TRACE_DIR_FMT.parse(name);
                            return (dateDir.getTime() < deleteBeforeMillis);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });

        // trace directory missing or unreadable
        if (filesToDelete == null) {
            return;
        }
        for (File fileToDel : filesToDelete) {
            // Directories are removed with their contents.
            deleteRecursively(fileToDel);
        }
    }

    private static void deleteRecursively(File file) {
        // A symbolic link is deleted itself but not followed, so nothing outside the trace tree is
        // removed through it.
        if (!Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // The delete result is ignored; an entry that cannot be deleted is left behind and the
        // walk continues.
        file.delete();
    }
}
