package com.calvodex.apminsight.framework.datamgmt;

/**
 * Removes stored data that its policy no longer keeps.
 */
public interface DataManager {

    DataManagementPolicy getDataManagementPolicy();

    /**
     * Tables whose data is entirely past the retention.
     */
    String[] getTablesToPurge();

    void dropData(String[] tablesToDrop);
}
