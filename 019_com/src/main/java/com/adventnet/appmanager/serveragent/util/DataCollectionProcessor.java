/*
 * Hands agent data-collection jobs, each one a resource ID and a collection time, to named worker
 * threads, with separate pools for live data and old (bulk) data. processData pins each resource
 * to one worker, so that resource's entries are handled in arrival order. Workers are created
 * lazily until the pool size is reached, and after that new resources are assigned round-robin to
 * existing names. Each worker sleeps on its own monitor while its queue is empty. For each entry
 * it honours the secondary MO migration hold, loads host details and the unprocessed raw row,
 * builds a Linux or Windows monitor and calls doAction unless AM_ManagedObjectData already holds
 * that time, and then either marks the raw row processed or logs a business failure. The static
 * pool maps are changed only inside the synchronized processData of the singleton.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.agent.types.LinuxResourceMonitor;
import com.adventnet.appmanager.server.agent.types.WindowsResourceMonitor;
import com.adventnet.appmanager.server.framework.SecondaryMoMigration;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.serveragent.factory.ServerAgentInterface;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DataCollectionProcessor {
    private static DataCollectionProcessor dcInstance = null;
    /**
     * Live pool size. It defaults to 10, and the constructor replaces it only with a scheduler
     * setting from 11 to 60.
     */
    private static int dataProcessingThreadCount = 10;
    /**
     * Last live thread number handed out. getDCThreadId cycles it through
     * 1..dataProcessingThreadCount.
     */
    private static int liveDataProcessThreadId = 0;
    private static int dataProcessingThreadBulkCount = 10;
    private static int bulkDataProcessThreadId = 0;
    /**
     * Resource ID to live worker name. Entries are only ever added, so a resource stays on the
     * same worker for the life of the process.
     */
    private static HashMap<Long, String> agentVsThreadNameMapping = new LinkedHashMap();
    /**
     * Live worker name to thread. Its size decides whether processData starts a new thread or
     * reuses one.
     */
    private static HashMap<String, Object> datacollectionThreadForLiveData = new LinkedHashMap();
    private static HashMap<Long, String> agentVsThreadNameMappingBulkData = new LinkedHashMap();
    private static HashMap<String, Object> dataCollectionBulkData = new LinkedHashMap();
    /**
     * One hour, in milliseconds.
     */
    private static final long MAX_SECONDARY_MO_MIGRATION_WAIT_MS = 60L * 60L * 1000L;
    /**
     * Time of the first hold check by any worker. 0 means the wait has not started yet.
     */
    private static final AtomicLong SECONDARY_MO_MIGRATION_WAIT_START_TIME = new AtomicLong(0L);
    /**
     * Once true, every worker stops waiting for migration for good.
     */
    private static final AtomicBoolean SECONDARY_MO_MIGRATION_WAIT_TIMED_OUT = new AtomicBoolean(false);

    /**
     * Round-robin number from 1 to the pool size. With a size of 10, after 10 the counter resets
     * and the next call returns 1. Only processData calls this, and it already holds the same
     * lock.
     */
    private synchronized int getDCThreadId() {
        if (liveDataProcessThreadId >= dataProcessingThreadCount) {
            liveDataProcessThreadId = 0;
        }
        return ++liveDataProcessThreadId;
    }

    /**
     * The same round-robin numbering as for live threads, with its own counter and the bulk pool
     * size.
     */
    private synchronized int getDCThreadIdForBulkProcessing() {
        if (bulkDataProcessThreadId >= dataProcessingThreadBulkCount) {
            bulkDataProcessThreadId = 0;
        }
        return ++bulkDataProcessThreadId;
    }

    /**
     * Routes one job to a worker. isOld selects the bulk pool. With a pool size of 10, the first
     * ten new resources each start threads _1 to _10. The eleventh finds the pool full, so the
     * counter wraps to 1 and the resource is mapped to the existing thread _1.
     */
    public synchronized void processData(final long resourceId, final long collectionTime, final boolean isOld) {
        try {
            // Encoded as "resourceId:collectionTime", and the workers split it back apart on the
            // colon.
            String data = resourceId + ":" + collectionTime;
            if (!isOld) {
                String threadName = agentVsThreadNameMapping.get(resourceId);
                DataProcessThread thread = null;
                // A new thread is started only for a resource that has no mapping while the pool
                // still has room.
                if (threadName == null && datacollectionThreadForLiveData.size() < dataProcessingThreadCount) {
                    thread = new DataProcessThread("APMAgent_LiveDataProcessing_" + getDCThreadId());
                    // Queued before start() so that the first pass of the new loop finds it.
                    thread.addDcList(data);
                    agentVsThreadNameMapping.put(resourceId, thread.getName());
                    datacollectionThreadForLiveData.put(thread.getName(), thread);
                    thread.start();
                } else {
                    // The resource is new but the pool is full, so it is bound to an existing
                    // thread by its round-robin name.
                    if (threadName == null) {
                        threadName = "APMAgent_LiveDataProcessing_" + getDCThreadId();
                        agentVsThreadNameMapping.put(resourceId, threadName);
                    }
                    thread = (DataProcessThread) datacollectionThreadForLiveData.get(threadName);
                    thread.addDcList(data);
                    // The notify happens under the monitor the worker waits on. The worker checks
                    // the queue again inside that monitor before calling wait(), so an entry added
                    // just before the wait is not missed.
                    synchronized (thread.waitForRawData) {
                        thread.waitForRawData.notifyAll();
                    }
                }
            } else {
                // Old data follows the same scheme with the bulk maps, counter and thread class.
                String threadName = agentVsThreadNameMappingBulkData.get(resourceId);
                DataProcessThreadForBulkData thread = null;
                if (threadName == null && dataCollectionBulkData.size() < dataProcessingThreadBulkCount) {
                    thread = new DataProcessThreadForBulkData("APMAgent_BulkDataProcessing_" + getDCThreadIdForBulkProcessing());
                    thread.addDcList(data);
                    agentVsThreadNameMappingBulkData.put(resourceId, thread.getName());
                    dataCollectionBulkData.put(thread.getName(), thread);
                    thread.start();
                } else {
                    if (threadName == null) {
                        threadName = "APMAgent_BulkDataProcessing_" + getDCThreadIdForBulkProcessing();
                        agentVsThreadNameMappingBulkData.put(resourceId, threadName);
                    }
                    thread = (DataProcessThreadForBulkData) dataCollectionBulkData.get(threadName);
                    thread.addDcList(data);
                    synchronized (thread.waitForbulkDataProcess) {
                        thread.waitForbulkDataProcess.notifyAll();
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is only printed, and the job is not queued again.
            ex.printStackTrace();
        }
    }


    /**
     * Lazy singleton, locked on the class. The constructor therefore runs once, and its pool sizes
     * apply to the static state.
     */
    public static synchronized DataCollectionProcessor getInstance() {
        if (dcInstance == null)
            dcInstance = new DataCollectionProcessor();
        return dcInstance;
    }

    private DataCollectionProcessor() {
        // A setting that is null or out of range keeps the default of 10. For example, 8 and 61
        // are ignored and 20 is used. The bulk upper bound is 50.
        Integer threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT");
        if (threadCount != null && threadCount > 10 && threadCount < 61) {
            dataProcessingThreadCount = threadCount;
        }
        threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT_BULKDATA");
        if (threadCount != null && threadCount > 10 && threadCount < 51) {
            dataProcessingThreadBulkCount = threadCount;
        }
    }

    /**
     * Live-data worker. It owns its queue and the monitor that processData notifies.
     */
    public class DataProcessThread extends Thread {
        /**
         * A concurrent queue lets processData add entries without sharing a lock with the worker,
         * which polls them.
         */
        ConcurrentLinkedQueue<String> dcList = new ConcurrentLinkedQueue();
        public Object waitForRawData = new Object();

        public DataProcessThread(String threadName) {
            super(threadName);
        }

        public void addDcList(String dcDetails) {
            this.dcList.add(dcDetails);
        }

        /**
         * The loop never ends. An interrupt is only printed, so the thread cannot be stopped that
         * way.
         */
        public void run() {
            while (true) {
                if (!this.dcList.isEmpty()) {
                    String threadName = Thread.currentThread().getName();
                    String dcInfo = null;
                    long resourceId = -1L;
                    AgentInfo agentInfo = null;
                    try {
                        // This check starts the shared one-hour timer on first use. While it
                        // returns true, the loop goes straight back to the check without polling
                        // or waiting.
                        if (isAgentDCHeldForSecondaryMoMigration()) {
                            // Keep the queued data so this thread can continue after secondary MO migration completes.
                            continue;
                        }
                        dcInfo = this.dcList.poll();
                        if (dcInfo != null) {
                            // A malformed entry throws into the catch. It has already been polled,
                            // so it is dropped.
                            resourceId = Long.parseLong(dcInfo.split(":")[0]);
                            long collectionTime = Long.parseLong(dcInfo.split(":")[1]);
                            // The resource, collection time and start time are added to the thread
                            // name for diagnostics. The name is restored after each entry, even
                            // when an exception occurs.
                            Thread.currentThread().setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime + "#" + Calendar.getInstance().getTime());
                            AMLog.serverAgentDC("DataCollectionProcessor : DC process has been started for this resourceId " + resourceId);
                            // For live data the timer starts before the host and raw-data lookups,
                            // so the recorded time includes them.
                            long time = System.currentTimeMillis();
                            // getMonitorInfo never throws. On a lookup failure it returns an
                            // object that is left empty.
                            MonitorHostInfo hostDetail = DataCollectionProcessor.this.getMonitorInfo(resourceId, collectionTime);
                            // A null result means there is no unprocessed row, so only the end log
                            // follows.
                            AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId, collectionTime);
                            if (data != null) {
                                boolean isProcessed = false;
                                agentInfo = ServerAgentUtil.getAgentInfo(resourceId);
                                // A collection time already stored for the resource counts as
                                // success. The raw row is then marked without running the
                                // collector again.
                                if (!DataCollectionProcessor.this.checkIfAgentDataHasBeenProcessed(resourceId, collectionTime)) {
                                    // Type 0 is used here, and the bulk worker passes 2. A null
                                    // collector leaves isProcessed false.
                                    ServerAgentInterface dataCollector = DataCollectionProcessor.this.getDataCollector(data, agentInfo, hostDetail, 0);
                                    if (dataCollector != null) {
                                        isProcessed = dataCollector.doAction();
                                    }
                                } else {
                                    AMLog.serverAgentDC("DataCollectionProcessor : Current data has already been processed for this resourceId " + resourceId + " collectionTime " + collectionTime);
                                    isProcessed = true;
                                }
                                if (isProcessed) {
                                    // Status 1 marks the raw row as done. A failed entry keeps its
                                    // old status and is not queued again here.
                                    ServerAgentUtil.updateStatusForAgentRawData(resourceId, collectionTime, 1);
                                    ServerAgentUtil.updateDCProcessTime(resourceId, collectionTime, System.currentTimeMillis() - time, "Live Data Processing");
                                } else {
                                    AMLog.serverAgentDC("DataCollectionProcessor : Current data hasn't been processed for this resourceId " + resourceId + " collectionTime " + collectionTime);
                                    String errorMessage = FormatUtil.getString("am.agent.error.live.data.processing.failed");
                                    AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
                                }
                            }
                            AMLog.serverAgentDC("DataCollectionProcessor : DC process has been ended for this resourceId " + resourceId + " timeDiff " + (System.currentTimeMillis() - time));
                        }
                    } catch (Exception e) {
                        AMLog.serverAgentErr("Exception occurred while processing this request ", e);
                        e.printStackTrace();
                        try {
                            if (agentInfo != null) {
                                String errorMessage = FormatUtil.getString("am.agent.error.live.data.processing.failed") + "-->" + e.getMessage();
                                AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
                            }
                        } catch (Exception logEx) {
                            AMLog.serverAgentErr("Failed to log business failure for exception in live data processing", logEx);
                        }
                    }
                    Thread.currentThread().setName(threadName);
                    continue;
                }
                try {
                    // The emptiness check is repeated inside the monitor so it pairs with the
                    // notify in processData.
                    synchronized (this.waitForRawData) {
                        if (dcList.isEmpty()) {
                            this.waitForRawData.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Old-data worker. It matches the live worker except that it passes type 2, uses its own
     * failure message and process-time label, and does not log the start and end of each entry.
     */
    public class DataProcessThreadForBulkData extends Thread {
        ConcurrentLinkedQueue<String> bulkDataList = new ConcurrentLinkedQueue();
        public Object waitForbulkDataProcess = new Object();

        public DataProcessThreadForBulkData(String threadName) {
            super(threadName);
        }

        public void addDcList(String dcDetails) {
            this.bulkDataList.add(dcDetails);

        }

        public void run() {
            while (true) {
                if (!this.bulkDataList.isEmpty()) {
                    String threadName = Thread.currentThread().getName();
                    String dcInfo = null;
                    long resourceId = -1L;
                    AgentInfo agentInfo = null;
                    try {
                        if (isAgentDCHeldForSecondaryMoMigration()) {
                            // Keep the queued data so this thread can continue after secondary MO migration completes.
                            continue;
                        }
                        dcInfo = this.bulkDataList.poll();
                        if (dcInfo != null) {
                            resourceId = Long.parseLong(dcInfo.split(":")[0]);
                            long collectionTime = Long.parseLong(dcInfo.split(":")[1]);
                            Thread.currentThread().setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime + "#" + Calendar.getInstance().getTime());

                            MonitorHostInfo hostDetail = DataCollectionProcessor.this.getMonitorInfo(resourceId, collectionTime);
                            AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId, collectionTime);
                            // Here the timer starts after the host and raw-data lookups, so the
                            // recorded time covers the check, the collector and the status update.
                            long time = System.currentTimeMillis();

                            if (data != null) {
                                boolean isProcessed = false;
                                agentInfo = ServerAgentUtil.getAgentInfo(resourceId);
                                // As on the live path, data already in AM_ManagedObjectData counts
                                // as processed and skips the collector.
                                if (!DataCollectionProcessor.this.checkIfAgentDataHasBeenProcessed(resourceId, collectionTime)) {
                                    ServerAgentInterface dataCollector = DataCollectionProcessor.this.getDataCollector(data, agentInfo, hostDetail, 2);
                                    if (dataCollector != null) {
                                        isProcessed = dataCollector.doAction();
                                    }
                                } else {
                                    AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data has already been processed for this resourceId " + resourceId + " collectionTime " + collectionTime);
                                    isProcessed = true;
                                }
                                if (isProcessed) {
                                    ServerAgentUtil.updateStatusForAgentRawData(resourceId, collectionTime, 1);
                                    ServerAgentUtil.updateDCProcessTime(resourceId, collectionTime, System.currentTimeMillis() - time, "Old Data Processing");
                                } else {
                                    AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data hasn't been processed for this resourceId " + resourceId + " collectionTime " + collectionTime);
                                    String errorMessage = FormatUtil.getString("am.agent.error.bulk.data.processing.failed");
                                    AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AMLog.serverAgentErr("Exception occurred while processing this request ", e);
                        e.printStackTrace();
                        try {
                            // agentInfo stays null when parsing or the lookups fail, and then no
                            // business failure is logged.
                            if (agentInfo != null) {
                                String errorMessage = FormatUtil.getString("am.agent.error.bulk.data.processing.failed") + "-->" + e.getMessage();
                                AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
                            }
                        } catch (Exception logEx) {
                            AMLog.serverAgentErr("Failed to log business failure for exception in bulk data processing", logEx);
                        }
                    }
                    Thread.currentThread().setName(threadName);
                    continue;
                }
                try {
                    synchronized (this.waitForbulkDataProcess) {
                        if (bulkDataList.isEmpty()) {
                            // Sleeps only while the queue is still empty under the monitor,
                            // matching the notify on waitForbulkDataProcess.
                            this.waitForbulkDataProcess.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null, with a log line, when the raw data has no JSON, when agent details are
     * missing, or when no collector fits the resource type. The workers treat null as not
     * processed.
     */
    private ServerAgentInterface getDataCollector(AgentBulkDataInfo data, AgentInfo agentInfo, MonitorHostInfo hostDetail, int type) {
        long resourceId = data.getResourceId();
        long collectionTime = data.getCollectionTime();
        if (data.getJsonData() != null) {
            if (agentInfo != null) {
                // The JSON is passed on in its string form, together with the agent's resource
                // type.
                ServerAgentInterface dataCollector = getDataCollectionObject(data.getJsonData().toString(), agentInfo.getResourceType(), hostDetail, type);
                if (dataCollector == null) {
                    AMLog.serverAgentDC("DataCollectionProcessor : No data collector for resource type " + agentInfo.getResourceType() + " resourceId " + resourceId + " collectionTime " + collectionTime);
                    return null;
                }
                return dataCollector;
            } else {
                AMLog.serverAgentDC("DataCollectionProcessor : Agent details not found for this resourceId " + resourceId + " collectionTime " + collectionTime);
                return null;
            }
        } else {
            AMLog.serverAgentDC("DataCollectionProcessor : Raw data is not a JSON object for this resourceId " + resourceId + " collectionTime " + collectionTime);
            return null;
        }
    }

    /**
     * "Linux" is matched ignoring case, while any type containing "Windows" is matched
     * case-sensitively. Other types give null. A null type fails at contains() and lands in the
     * catch, which also returns null.
     */
    private ServerAgentInterface getDataCollectionObject(String rawData, String agentType, MonitorHostInfo serverInfo, int type) {
        try {
            if ("Linux".equalsIgnoreCase(agentType)) {
                return new LinuxResourceMonitor(rawData, serverInfo, type);
            } else if (agentType.contains("Windows")) {
                return new WindowsResourceMonitor(rawData, serverInfo, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.serverAgentErr(" DataCollectionProcessor : exception occurred while creating object for this resourceId " + serverInfo.getResourceId() + " resourceType " + serverInfo.getResourceType(), e);
        }
        return null;
    }

    /**
     * True only while migration is unfinished and less than an hour has passed since the first
     * check by any worker. For example, at 30 minutes it logs "held for 30 minutes" and returns
     * true. At 60 minutes it sets the timed-out flag and returns false, and from then on it
     * returns false without calling waitForMigration.
     */
    private static boolean isAgentDCHeldForSecondaryMoMigration() {
        if (SECONDARY_MO_MIGRATION_WAIT_TIMED_OUT.get()) {
            return false;
        }
        // compareAndSet keeps the earliest start time when several workers check at once.
        SECONDARY_MO_MIGRATION_WAIT_START_TIME.compareAndSet(0L, System.currentTimeMillis());
        if (SecondaryMoMigration.waitForMigration(HostUtil.SERVER_CHILD_MO_TYPES)) {
            return false;
        }
        long waitedMs = System.currentTimeMillis() - SECONDARY_MO_MIGRATION_WAIT_START_TIME.get();
        if (waitedMs >= MAX_SECONDARY_MO_MIGRATION_WAIT_MS) {
            // Only the worker that flips the flag writes the timeout message, so it is logged
            // once.
            if (SECONDARY_MO_MIGRATION_WAIT_TIMED_OUT.compareAndSet(false, true)) {
                AMLog.serverAgentDC("DataCollectionProcessor : Secondary MO migration has not finished after "
                        + (waitedMs / (60L * 1000L))
                        + " minutes, so agent DC no longer waits for it");
            }
            return false;
        }
        AMLog.serverAgentDC("DataCollectionProcessor : Secondary MO migration is still in progress, agent DC is held in "
                + Thread.currentThread().getName()
                + " for " + (waitedMs / (60L * 1000L)) + " minutes");
        return true;
    }


    /**
     * Keys that are missing default to "-". If the lookup throws, nothing has been set yet, so an
     * empty MonitorHostInfo is returned.
     */
    private MonitorHostInfo getMonitorInfo(long resourceId, long collectionTime) {
        MonitorHostInfo serverInfo = new MonitorHostInfo();
        try {
            Properties prop = DBUtil.getResourceNameandType(resourceId);
            String resourceName = prop.getOrDefault("targetAddress", "-").toString();
            String resourceType = prop.getOrDefault("type", "-").toString();
            serverInfo.setResourceId(resourceId);
            serverInfo.setResourceType(resourceType);
            serverInfo.setResourceName(resourceName);
            serverInfo.setCollectionTime(String.valueOf(collectionTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverInfo;
    }

    /**
     * True when AM_ManagedObjectData already has a row for this RESID and COLLECTIONTIME. Any
     * query error returns false, so the caller runs the collector.
     */
    public boolean checkIfAgentDataHasBeenProcessed(long resourceId, long collectionTime) {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String query = "select COLLECTIONTIME as time from AM_ManagedObjectData where RESID=? and COLLECTIONTIME=?";
        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setLong(1, resourceId);
            stmt.setLong(2, collectionTime);
            rs = AMConnectionPool.executeQuery(stmt);
            if (rs.next()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the result set and statement on every path, including the
            // early return true.
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return false;
    }
}
