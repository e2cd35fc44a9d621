package com.calvodex.apminsight.framework.datamgmt;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Runs the registered data managers once an hour, the first run one hour after the first
 * registration. A manager that fails is logged and the others still run.
 */
public class DataManagementHandler {

    private static final long PURGE_INTERVAL = 60L * 60L * 1000L;

    private static final DataManagementHandler INSTANCE = new DataManagementHandler();

    private final List<DataManager> managers = new CopyOnWriteArrayList<DataManager>();
    private boolean scheduled;

    private DataManagementHandler() {
    }

    public static DataManagementHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void register(DataManager dataManager) {
        managers.add(dataManager);
        if (!scheduled) {
            ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    purge();
                }
            }, PURGE_INTERVAL, PURGE_INTERVAL, TimeUnit.MILLISECONDS);
            scheduled = true;
        }
    }

    /**
     * Asks every manager for its expired tables and has it drop them; a manager with none is
     * skipped.
     */
    public void purge() {
        for (DataManager manager : managers) {
            try {
                String[] tables = manager.getTablesToPurge();
                if (tables != null && tables.length > 0) {
                    APMInsightLogger.getLogger().log(Level.INFO, "Purging expired APM Insight tables {0}", String.join(", ", tables));
                    manager.dropData(tables);
                }
            } catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while purging expired APM Insight data", ex);
            }
        }
    }
}
