/*
 * Runs agent data-collection jobs, each encoded as "resourceId:collectionTime", on two bounded
 * pools of worker threads: one for live data and one for old (bulk) data, chosen by the isOld
 * flag. processData pins each resource to one named worker through a mapping, so that resource's
 * jobs run in queue order on one thread. Workers are created lazily until a pool is full; after
 * that, new resources are given existing workers by round-robin id. Each worker drains its queue
 * and holds off while secondary MO migration runs, for at most an hour. It then fetches
 * unprocessed raw data, skips jobs already stored in AM_ManagedObjectData, runs a Linux or Windows
 * monitor and marks the raw data done. An idle worker waits on its own lock object until
 * processData notifies it.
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
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only instance.
	 */
	private static DataCollectionProcessor dcInstance = null;

	/**
	 * Default live pool size; the constructor raises it only to a configured value from 11 to 60.
	 */
	private static int dataProcessingThreadCount = 10;

	/**
	 * Last id handed out for live worker names; it cycles from 1 up to the pool size.
	 */
	private static int liveDataProcessThreadId = 0;

	/**
	 * Default bulk pool size; the constructor raises it only to a configured value from 11 to 50.
	 */
	private static int dataProcessingThreadBulkCount = 10;

	private static int bulkDataProcessThreadId = 0;

	/**
	 * Resource id to live worker name; nothing shown removes entries, so a resource stays on the
	 * worker it first got.
	 */
	private static HashMap<Long, String> agentVsThreadNameMapping = new LinkedHashMap<>();

	/**
	 * Live worker name to thread object; its size is compared with the pool size to decide whether
	 * to create a worker.
	 */
	private static HashMap<String, Object> datacollectionThreadForLiveData = new LinkedHashMap<>();

	private static HashMap<Long, String> agentVsThreadNameMappingBulkData = new LinkedHashMap<>();

	private static HashMap<String, Object> dataCollectionBulkData = new LinkedHashMap<>();

	/**
	 * One hour, the longest any worker holds data collection for secondary MO migration.
	 */
	private static final long MAX_SECONDARY_MO_MIGRATION_WAIT_MS = 60 * 60 * 1000L;

	/**
	 * Zero means unset; the first worker that checks migration stores the current time here, and
	 * it is shared by both pools.
	 */
	private static final AtomicLong SECONDARY_MO_MIGRATION_WAIT_START_TIME = new AtomicLong(0L);

	/**
	 * Latched to true once the one-hour wait has passed, after which the migration check is
	 * skipped for good.
	 */
	private static final AtomicBoolean SECONDARY_MO_MIGRATION_WAIT_TIMED_OUT = new AtomicBoolean(false);

	/**
	 * Returns the next id in 1..pool size; with size 10, calls return 1 through 10, then the
	 * counter at 10 resets to 0 and the next call returns 1.
	 */
	private synchronized int getDCThreadId() {
		int currentThreadId = liveDataProcessThreadId;
		if (currentThreadId >= dataProcessingThreadCount) {
			liveDataProcessThreadId = 0;
		}
		liveDataProcessThreadId = liveDataProcessThreadId + 1;
		return liveDataProcessThreadId;
	}

	private synchronized int getDCThreadIdForBulkProcessing() {
		int currentThreadId = bulkDataProcessThreadId;
		if (currentThreadId >= dataProcessingThreadBulkCount) {
			bulkDataProcessThreadId = 0;
		}
		bulkDataProcessThreadId = bulkDataProcessThreadId + 1;
		return bulkDataProcessThreadId;
	}

	/**
	 * Synchronized on the singleton, so the plain maps and id counters are only changed by one
	 * caller at a time.
	 */
	public synchronized void processData(long resourceId, long collectionTime, boolean isOld) {
		try {
			String data = resourceId + ":" + collectionTime;

			if (!isOld) {
				String threadName = agentVsThreadNameMapping.get(resourceId);
				DataProcessThread t1 = null;
				// The job is queued before start(), so the new worker's first pass sees a
				// non-empty queue and does not wait.
				if (threadName == null && datacollectionThreadForLiveData.size() < dataProcessingThreadCount) {
					t1 = new DataProcessThread("APMAgent_LiveDataProcessing_" + this.getDCThreadId());
					t1.addDcList(data);
					agentVsThreadNameMapping.put(resourceId, t1.getName());
					datacollectionThreadForLiveData.put(t1.getName(), t1);
					t1.start();
				}
				else {
					// The pool is full, so a new resource gets the name from the next round-robin
					// id; creating workers used ids 1..size in order, so that name matches an
					// existing worker.
					if (threadName == null) {
						threadName = "APMAgent_LiveDataProcessing_" + this.getDCThreadId();
						agentVsThreadNameMapping.put(resourceId, threadName);
					}
					t1 = (DataProcessThread) datacollectionThreadForLiveData.get(threadName);
					t1.addDcList(data);
					// Notify is sent while holding the worker's lock, and the worker rechecks its
					// queue under that lock before waiting, so a job added just before it sleeps
					// is not missed.
					synchronized (t1.waitForRawData) {
						t1.waitForRawData.notifyAll();
					}
				}
			}
			else {
				String threadName = agentVsThreadNameMappingBulkData.get(resourceId);
				DataProcessThreadForBulkData t1 = null;
				if (threadName == null && dataCollectionBulkData.size() < dataProcessingThreadBulkCount) {
					t1 = new DataProcessThreadForBulkData("APMAgent_BulkDataProcessing_" + this.getDCThreadIdForBulkProcessing());
					t1.addDcList(data);
					agentVsThreadNameMappingBulkData.put(resourceId, t1.getName());
					dataCollectionBulkData.put(t1.getName(), t1);
					t1.start();
				}
				else {
					if (threadName == null) {
						threadName = "APMAgent_BulkDataProcessing_" + this.getDCThreadIdForBulkProcessing();
						agentVsThreadNameMappingBulkData.put(resourceId, threadName);
					}
					t1 = (DataProcessThreadForBulkData) dataCollectionBulkData.get(threadName);
					t1.addDcList(data);
					synchronized (t1.waitForbulkDataProcess) {
						t1.waitForbulkDataProcess.notifyAll();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized DataCollectionProcessor getInstance() {
		if (dcInstance == null) {
			dcInstance = new DataCollectionProcessor();
		}
		return dcInstance;
	}

	/**
	 * Configured counts outside the range are ignored; for example, 8 keeps the default of 10,
	 * while 40 becomes the live pool size.
	 */
	private DataCollectionProcessor() {
		Integer threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT");
		if (threadCount != null && (threadCount > 10 && threadCount < 61)) {
			DataCollectionProcessor.dataProcessingThreadCount = threadCount;
		}
		threadCount = Scheduler.getNoOfThreadsSpecified("DATACOLLECTION_AGENT_BULKDATA");
		if (threadCount != null && (threadCount > 10 && threadCount < 51)) {
			DataCollectionProcessor.dataProcessingThreadBulkCount = threadCount;
		}
	}

	/**
	 * Live-data worker; a resource's jobs reach it only through processData, which owns its queue
	 * reference.
	 */
	public class DataProcessThread extends Thread {
		/**
		 * Concurrent queue because processData adds jobs from other threads while this worker
		 * polls.
		 */
		ConcurrentLinkedQueue<String> dcList = new ConcurrentLinkedQueue<String>();
		
        public Object waitForRawData = new Object();

		public DataProcessThread(String threadName) {
			super(threadName);
		}

		public void addDcList(String dcDetails) {
			this.dcList.add(dcDetails);
		}

		@Override
		public void run() {
			while (true) {
				if (!dcList.isEmpty()) {
					// Base name saved so it can be restored after each job, since the name is
					// decorated with resource id, collection time and start time.
					String threadName = Thread.currentThread().getName();
					long resourceId = -1L;
					AgentInfo agentInfo = null;
					try {
						// The job is not polled, so it stays queued and the check repeats on the
						// next pass of the loop.
						if (isAgentDCHeldForSecondaryMoMigration()) {
							continue;
						}

						String dcInfo = dcList.poll();
						if (dcInfo != null) {
							// For example, "101:5000" gives resource 101 and collection time 5000.
							resourceId = Long.parseLong(dcInfo.split(":")[0]);
							long collectionTime = Long.parseLong(dcInfo.split(":")[1]);
							Thread.currentThread()
								.setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime + "#" + Calendar.getInstance()
									.getTime());

							AMLog.serverAgentDC("DataCollectionProcessor : DC process has been started for this resourceId " + resourceId);

							long time = System.currentTimeMillis();
							MonitorHostInfo hostDetail = getMonitorInfo(resourceId, collectionTime);

							AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId, collectionTime);

							// Null means no unprocessed raw data for this job, so no status or
							// time is updated.
							if (data != null) {
								boolean isProcessed = false;
								agentInfo = ServerAgentUtil.getAgentInfo(resourceId);

								// checking if data collection has been completed for this resource before
								if (!checkIfAgentDataHasBeenProcessed(resourceId, collectionTime)) {
									isProcessed = getDataCollectionObject(data.getJsonData().toString(), agentInfo.getResourceType(), hostDetail, 0)
										.doAction();
								}
								else {
									AMLog.serverAgentDC("DataCollectionProcessor : Current data has already been processed for this resourceId " + resourceId + " collectionTime " + collectionTime);
									isProcessed = true;
								}

								// Status 1 and the elapsed time are written only on success; a
								// failure leaves the raw row unchanged and logs a business
								// failure.
								if (isProcessed) {
									ServerAgentUtil.updateStatusForAgentRawData(resourceId, collectionTime, 1);
									ServerAgentUtil.updateDCProcessTime(resourceId, collectionTime, (System.currentTimeMillis() - time), "Live Data Processing");
								}
								else {
									AMLog.serverAgentDC("DataCollectionProcessor : Current data hasn't been processed for this resourceId " + resourceId + " collectionTime " + collectionTime);
									// Log error details for live data processing failure
									String errorMessage = FormatUtil.getString("am.agent.error.live.data.processing.failed");
									AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
								}
							}
							AMLog.serverAgentDC("DataCollectionProcessor : DC process has been ended for this resourceId " + resourceId + " timeDiff " + (System.currentTimeMillis() - time));
						}
					}
					catch (Exception e) {
						AMLog.serverAgentErr("Exception occurred while processing this request ", e);
						e.printStackTrace();
						// Log error details for exception during live data processing
						try {
							// agentInfo is still null if the exception came before it was fetched;
							// then the error is only logged.
							if (agentInfo != null) {
								String errorMessage = FormatUtil.getString("am.agent.error.live.data.processing.failed") + "-->" + e.getMessage();
								AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
							}
						} catch (Exception logEx) {
							AMLog.serverAgentErr("Failed to log business failure for exception in live data processing", logEx);
						}
					}
					// Restores the base name so the next job's decoration does not pile onto this
					// one.
					Thread.currentThread().setName(threadName);
				}
				else {
					try {
			             synchronized (this.waitForRawData) {
							// Rechecked under the lock so a job added between the outer check and
							// here is not slept through.
							if (dcList.isEmpty()) {
								this.waitForRawData.wait();
							}
			             }
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Same loop as the live worker, except it passes type 2, records "Old Data Processing", and
	 * starts its timer after fetching the raw data.
	 */
	public class DataProcessThreadForBulkData extends Thread {
		ConcurrentLinkedQueue<String> bulkDataList = new ConcurrentLinkedQueue<String>();
		
        public Object waitForbulkDataProcess = new Object();

		public DataProcessThreadForBulkData(String threadName) {
			super(threadName);
		}

		public void addDcList(String dcDetails) {
			this.bulkDataList.add(dcDetails);
		}

		@Override
		public void run() {
			while (true) {
				if (!bulkDataList.isEmpty()) {
					String threadName = Thread.currentThread().getName();
					long resourceId = -1L;
					AgentInfo agentInfo= null;
					try {
						if (isAgentDCHeldForSecondaryMoMigration()) {
							continue;
						}

						String dcInfo = bulkDataList.poll();
						if (dcInfo != null) {
							resourceId = Long.parseLong(dcInfo.split(":")[0]);
							long collectionTime = Long.parseLong(dcInfo.split(":")[1]);
							Thread.currentThread()
								.setName(Thread.currentThread().getName() + "#" + resourceId + "#" + collectionTime + "#" + Calendar.getInstance()
									.getTime());

							MonitorHostInfo hostDetail = getMonitorInfo(resourceId, collectionTime);

							// Fetch agent data by id
							AgentBulkDataInfo data = ServerAgentUtil.fetchUnprocessedAgentData(resourceId, collectionTime);

							long time = System.currentTimeMillis();
							if (data != null) {
								boolean isProcessed = false;
								agentInfo = ServerAgentUtil.getAgentInfo(resourceId);

								// checking if data collection has been completed for this resource before
								if (!checkIfAgentDataHasBeenProcessed(resourceId, collectionTime)) {
									isProcessed = getDataCollectionObject(data.getJsonData().toString(), agentInfo.getResourceType(), hostDetail, 2)
										.doAction();
								}
								else {
									AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data has already been processed for this resourceId "
										+ resourceId
										+ " collectionTime "
										+ collectionTime);
									isProcessed = true;
								}

								if (isProcessed) {
									ServerAgentUtil.updateStatusForAgentRawData(resourceId, collectionTime, 1);
									ServerAgentUtil.updateDCProcessTime(resourceId, collectionTime, (System.currentTimeMillis() - time), "Old Data Processing");
								}
								else {
									AMLog.serverAgentDC("DataCollectionProcessor :: DataProcessThreadForBulkData :: Current data hasn't been processed for this resourceId "
										+ resourceId
										+ " collectionTime "
										+ collectionTime);
									// Log error details for bulk data processing failure
									String errorMessage = FormatUtil.getString("am.agent.error.bulk.data.processing.failed");
									AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
								}
							}
						}
					}
					catch (Exception e) {
						AMLog.serverAgentErr("Exception occurred while processing this request ", e);
						e.printStackTrace();
						// Log error details for exception during bulk data processing
						try {
							if (agentInfo != null) {
								String errorMessage = FormatUtil.getString("am.agent.error.bulk.data.processing.failed") + "-->" + e.getMessage();
								AgentErrorLogUtil.logBusinessFailure(agentInfo, resourceId, errorMessage);
							}
						} catch (Exception logEx) {
							AMLog.serverAgentErr("Failed to log business failure for exception in bulk data processing", logEx);
						}
					}
					Thread.currentThread().setName(threadName);
				}
				
				else {
					try {
			             synchronized (this.waitForbulkDataProcess) {
							if (bulkDataList.isEmpty()) {
								this.waitForbulkDataProcess.wait();
							}
			             }
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Picks the monitor by agent type: "Linux" matched ignoring case, or any type containing
	 * "Windows" (case-sensitive). Other types, or a constructor that throws, give null, and the
	 * throw is logged.
	 */
	private ServerAgentInterface getDataCollectionObject(String rawData, String agentType, MonitorHostInfo serverInfo, int type) {
		try {
			if ("Linux".equalsIgnoreCase(agentType)) {
				return new LinuxResourceMonitor(rawData, serverInfo, type);
			}
			else if (agentType.contains("Windows")) {
				return new WindowsResourceMonitor(rawData, serverInfo, type);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.serverAgentErr(" DataCollectionProcessor : exception occurred while creating object for this resourceId " + serverInfo.getResourceId() + " resourceType " + serverInfo
				.getResourceType(), e);
		}
		return null;
	}

	/**
	 * Returns true while data collection should wait. For example, if the first check is at time T
	 * and migration is still pending at T+61 minutes, the wait is 61 ≥ 60 minutes, so the timeout
	 * is latched and this and every later call return false.
	 */
	private static boolean isAgentDCHeldForSecondaryMoMigration() {
		if (SECONDARY_MO_MIGRATION_WAIT_TIMED_OUT.get()) {
			return false;
		}

		// compareAndSet from zero records the start time only once, across all workers.
		SECONDARY_MO_MIGRATION_WAIT_START_TIME.compareAndSet(0L, System.currentTimeMillis());
		if (SecondaryMoMigration.waitForMigration(HostUtil.SERVER_CHILD_MO_TYPES)) {
			return false;
		}

		long waitedMs = System.currentTimeMillis() - SECONDARY_MO_MIGRATION_WAIT_START_TIME.get();
		if (waitedMs >= MAX_SECONDARY_MO_MIGRATION_WAIT_MS) {
			// compareAndSet lets only the one thread that latches the timeout write the log line.
			if (SECONDARY_MO_MIGRATION_WAIT_TIMED_OUT.compareAndSet(false, true)) {
				AMLog.serverAgentDC("DataCollectionProcessor : Secondary MO migration has not finished after " + (waitedMs / 60000L)
					+ " minutes, so agent DC no longer waits for it");
			}
			return false;
		}

		AMLog.serverAgentDC("DataCollectionProcessor : Secondary MO migration is still in progress, agent DC is held in " + Thread.currentThread().getName()
			+ " for " + (waitedMs / 60000L) + " minutes");
		return true;
	}

	/**
	 * Builds host details from the resource's stored name and type, using "-" for a missing key.
	 * If the lookup throws, it returns the object with only the fields set before the failure.
	 */
	private MonitorHostInfo getMonitorInfo(long resourceId, long collectionTime) {
		MonitorHostInfo serverInfo = new MonitorHostInfo();
		try{
		Properties prop = DBUtil.getResourceNameandType(resourceId);
		String resourceName = prop.getOrDefault("targetAddress", "-").toString();
		String resourceType = prop.getOrDefault("type", "-").toString();
		serverInfo.setResourceId(resourceId);
		serverInfo.setResourceType(resourceType);
		serverInfo.setResourceName(resourceName);
		serverInfo.setCollectionTime(String.valueOf(collectionTime));
		}catch(Exception e){
e.printStackTrace();
		}
		return serverInfo;
	}

	/**
	 * True only when a row exists for this resource at exactly this collection time. A query error
	 * yields false, so the data is processed again rather than skipped. The statement and result
	 * set are closed in the finally block in every case.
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
		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
		}
		return false;
	}
}
