/*
 * Starts up to seven periodic background jobs that compare this server's rows with data held on
 * the admin side and record what is missing or mismatched so it can be resynced later.
 * initiateEEScheduler reads on/off flags, intervals, start times and batch limits from global
 * config, writes the limits into static fields, and gives each enabled job its own java.util.Timer
 * running an EEScheduler task whose name prefix selects the job. Most tasks walk their table in
 * batches, post each batch to an admin-service URI, and collect the ids or SQL queries that come
 * back. Each task then replaces the matching shared list in EnterpriseUtil. isOutOfRange decides
 * whether several of the jobs may start, and addMinutesToTimeString staggers default start times
 * by managed-server index.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state is static: the limit fields below are written by initiateEEScheduler on the starting
 * thread and read later by each Timer's thread when its task runs, so the values set during
 * start-up are the ones the tasks use.
 */
public class EEResychScheduler {
	/**
	 * Batch sizes are kept as strings because they are passed unchanged to the EnterpriseUtil
	 * range helpers and, for downtime data, to DBQueryUtil.getTopNValues and the request params.
	 * Each stays "1000" unless its config key holds a non-empty value. The downtime limit is also
	 * parsed with Integer.parseInt inside its loop.
	 */
	public static String limitForMisMatchAlertQuerySync = "1000";
	public static String limitForMismatchMOAndStrayMOSync = "1000";
	public static String limitForPcmQuerySync = "1000";
	public static String limitForDowntimeQuerySync = "1000";
	public static String limitForAttributeQuerySync = "1000";
	public static String limitForAttributeExtQuerySync = "1000";
	/**
	 * Number of resource ids packed into one "SOURCE IN (...)" query by the alert resyncher.
	 * Unlike the other limits it is an int, parsed with Integer.parseInt, so a non-numeric config
	 * value stops that job from being scheduled.
	 */
	public static int limitForAlertQuerySync = 100;
	/**
	 * Within one run, a batching loop stops after this many failed batches, counting both
	 * exceptions and HTTP status 400 or above, even if ids remain to check.
	 */
	public static int exceptionLimit = 3;
	/**
	 * Minutes of stagger per managed-server index, used by addMinutesToTimeString. Index 1 gets no
	 * shift, index 2 gets three minutes and index 4 gets nine minutes.
	 */
	public static int delayBetweenScheduler = 3; // 3min
	/**
	 * Each call creates a new Timer for every enabled job, so a second call adds a second set of
	 * runs rather than replacing the first. The opening isOutOfRange(true, false) compares
	 * AM_ManagedObject's max RESOURCEID with the range. When that check is true, no job is
	 * started.
	 */
	public static void initiateEEScheduler() {
		try {
			// no scheduler is started when the max resource id of AM_ManagedObject is out of the configured range
			if (!isOutOfRange(true, false)) {
				// Only the alert resyncher is opt-in through an "enabled" key. Every other job
				// reads a "disabled" key and starts only when that key is false.
				boolean isEEAlertResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.resyncher.enabled");
				boolean isEEAlertMisMatchCheckerDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mismatch.resyncher.disabled");
				boolean isEE_MOResyncherAndStrayMORemoverDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mo.resyncher.disabled");
				// Despite the local name, this holds the value of the
				// "am.ee.pcm.resyncher.disabled" key, and the PCM job starts only when it is
				// false. The downtime flag on the next line works the same way.
				boolean isEEParentChildMapperResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.pcm.resyncher.disabled");
				boolean isEEMODowntimeDataResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.downtimedata.resyncher.disabled");
				boolean isEEAttributeTableResyncDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.resyncher.disabled");
				boolean isEEAttributeExtTableResyncDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.ext.resyncher.disabled");
				AMLog.logSyncDebugExt("[EEResychScheduler] initiateEEScheduler -  isEEAlertResyncherEnabled :"
						+ isEEAlertResyncherEnabled + " isEEAlertMisMatchCheckerDisabled :"
						+ isEEAlertMisMatchCheckerDisabled + " isEE_MOResyncherAndStrayMORemoverDisabled "
						+ isEE_MOResyncherAndStrayMORemoverDisabled +" isEEAttributeTableResyncDisabled "+isEEAttributeTableResyncDisabled+" isEEAttributeExtTableResyncDisabled "+isEEAttributeExtTableResyncDisabled);
				// Check the EE_MOResync and StrayMORemover scheduler is disabled or not
				if (!isEE_MOResyncherAndStrayMORemoverDisabled) {
					try {
						// Every job block follows the same pattern: an interval in minutes, a
						// start time as "HH:mm:ss", and a batch limit. Each falls back to a
						// default when its key is null or empty.
						String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.mo.resync.scheduler.interval.in.min");
						String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.mo.resync.scheduler.starttime");
						String limit = DBUtil.getGlobalConfigValue("am.ee.mo.resync.query.limit");
						AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover : From global table : schedulerInterval :"
								+ schedulerInterval + " schedulerStartTime " + schedulerStartTime + " limit " + limit);
						// set default value for scheduler interval as 24 hours -milliseconds
						long timeperiod = 86400000;
						// The default start of 22:00:00 is shifted by addMinutesToTimeString, so
						// managed servers with higher indexes start later. A start time taken from
						// config is used as it is, without that shift.
						String defaultSchedulerStartTime = addMinutesToTimeString("22:00:00");
						try {
							if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
								// A non-numeric interval throws NumberFormatException here. The
								// catch below logs it, so this job is not scheduled but the
								// remaining jobs still are.
								timeperiod = Long.parseLong(schedulerInterval.trim());
								// Converts minutes to milliseconds; a configured "30" gives
								// 1,800,000 ms. A zero or negative result makes
								// scheduleAtFixedRate throw IllegalArgumentException, which also
								// ends in the catch.
								timeperiod = timeperiod * 60000;
							}
							if (limit != null && !limit.isEmpty()){
								// The limit is stored before the Timer is created. If splitTime
								// then fails on a bad start time, the new limit is kept even
								// though no job runs.
								limitForMismatchMOAndStrayMOSync = limit;
							}
							if (schedulerStartTime != null && !schedulerStartTime.isEmpty()){
								defaultSchedulerStartTime = schedulerStartTime;
							}
							// The name starts with the prefix that EEScheduler.run matches with
							// startsWith; the appended date only makes names distinct. timeperiod
							// is passed to the task only for its "next schedule" log line.
							EEScheduler E1 = new EEScheduler("EE_MOResyncherAndStrayMORemover#" + new Date(), timeperiod);
							// Each job gets its own Timer, so each job runs on its own thread and
							// a slow run of one job does not hold up the others. Runs of the same
							// job never overlap, because a Timer runs its tasks one at a time.
							Timer t = new Timer();
							// get First schedule time and split the string
							Date firstTime = splitTime(defaultSchedulerStartTime);
							AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : "+limitForMismatchMOAndStrayMOSync);
							// splitTime returns a time not earlier than now, so the first run
							// waits until that clock time and then repeats every timeperiod ms.
							// Because the rate is fixed, a run that finishes late is followed by
							// catch-up runs.
							t.scheduleAtFixedRate(E1, firstTime, timeperiod);
						} catch (Exception e) {
							// A failure here affects only this job; the later blocks still run.
							e.printStackTrace();
							AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover - Exception while getting value from db : error :"
									+ e.getMessage());
						}
					} catch (Exception w) {
						// Only failures from the three config reads above reach this outer catch,
						// because the inner catch takes everything after them.
						w.printStackTrace();
					}
				}
				// Check the EEAlertMisMatchChecker scheduler is disabled or not
				if (!isEEAlertMisMatchCheckerDisabled && !isOutOfRange(false, false)) {
					// isOutOfRange(false, false) checks Alert's max ID. Unlike the first block,
					// these config reads sit outside any try, so an exception from them goes to
					// the method-level catch and no later job is scheduled.
					String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.mismatch.alert.scheduler.interval.in.min");
					String limit = DBUtil.getGlobalConfigValue("am.ee.mismatch.alert.query.batch.limit");
					String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.mismatch.alert.scheduler.starttime");

					AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker : From global table : schedulerInterval :"
							+ schedulerInterval + " batch condition limit " + limit);
					// set default value for scheduler interval as 24 hours -milliseconds
					long timeperiod = 86400000;
					// Default start of 01:00:00, plus the managed-server stagger.
					String defaultSchedulerStartTime = addMinutesToTimeString("01:00:00");
					try {
						if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
							timeperiod = Long.parseLong(schedulerInterval.trim());
							timeperiod = timeperiod * 60000;
						}
						if (limit != null && !limit.isEmpty()){
							// Stored as a string and later passed unchanged to
							// EnterpriseUtil.GetMinMaxRangeFromAlertTable.
							limitForMisMatchAlertQuerySync = limit;
						}
						if (schedulerStartTime != null && !schedulerStartTime.isEmpty()){
							defaultSchedulerStartTime = schedulerStartTime;
						}
						EEScheduler E2 = new EEScheduler("EEAlertMisMatchChecker#" + new Date(), timeperiod);
						Timer t = new Timer();
						// get First schedule time and split the string
						Date firstTime = splitTime(defaultSchedulerStartTime);
						AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : "+limitForMisMatchAlertQuerySync);

						t.scheduleAtFixedRate(E2, firstTime, timeperiod);

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker - Exception while getting value from db : error :"
								+ e.getMessage());
					}
				}
				// Check the resyncher scheduler is disabled or not
				if (isEEAlertResyncherEnabled && !isOutOfRange(false, false)) {
					// This interval key has no "in.min" suffix, but its value is still read as
					// minutes and multiplied by 60000.
					String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.alert.scheduler.interval");
					String limit = DBUtil.getGlobalConfigValue("am.ee.alert.query.resourceid.limit");
					String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.alert.scheduler.starttime");

					AMLog.debug("[EEResychScheduler] EEAlertResyncher : From global table : schedulerInterval :"
							+ schedulerInterval + " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);
					// set default value for scheduler interval as 24 hours -milliseconds
					long timeperiod = 86400000;
					// This is the only default start time not passed through
					// addMinutesToTimeString. Every managed server therefore uses 23:55:00 unless
					// config sets another time.
					String defaultSchedulerStartTime = "23:55:00";
					try {
						if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
							timeperiod = Long.parseLong(schedulerInterval.trim());
							timeperiod = timeperiod * 60000;
						}
						if (limit != null && !limit.isEmpty()){
							// Runs after the interval is parsed and before the Timer is made, so a
							// non-numeric limit keeps this job from being scheduled. The limit
							// sets how many resource ids go into each query built in run.
							limitForAlertQuerySync = Integer.parseInt(limit);
						}
						if (schedulerStartTime != null && !schedulerStartTime.isEmpty()){
							defaultSchedulerStartTime = schedulerStartTime;
						}
						EEScheduler E3 = new EEScheduler("EEAlertResyncher#" + new Date(), timeperiod);
						Timer t = new Timer();
						// get First schedule time and split the string
						Date firstTime = splitTime(defaultSchedulerStartTime);
						AMLog.debug("[EEResychScheduler] EEAlertResyncher - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : "+limitForAlertQuerySync);

						t.scheduleAtFixedRate(E3, firstTime, timeperiod);

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("[EEResychScheduler] EEAlertResyncher - Exception while getting value from db : error :"
								+ e.getMessage());
					}
				}
				// Check the ParentChildMapperResyncher scheduler is disabled or not
				if (!isEEParentChildMapperResyncEnabled && !isOutOfRange(false, true)) {
					// isOutOfRange(false, true) compares AM_PARENTCHILDMAPPER's max RELATIONSHIPID
					// with five times the usual bound.
					String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.pcm.scheduler.interval");
					String limit = DBUtil.getGlobalConfigValue("am.ee.pcm.query.limit");
					String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.pcm.scheduler.starttime");

					AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer : From global table : schedulerInterval :"
							+ schedulerInterval + " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);
					// set default value for scheduler interval as 24 hours -milliseconds
					long timeperiod = 86400000;
					// Default start of 02:00:00, plus the managed-server stagger.
					String defaultSchedulerStartTime  = addMinutesToTimeString("02:00:00");
					try {
						if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
							timeperiod = Long.parseLong(schedulerInterval.trim());
							timeperiod = timeperiod * 60000;
						}
						if (limit != null && !limit.isEmpty()){
							limitForPcmQuerySync = limit;
						}
						if (schedulerStartTime != null && !schedulerStartTime.isEmpty()){
							defaultSchedulerStartTime =schedulerStartTime;
						}
						EEScheduler E3 = new EEScheduler("EEParentChildMapperResyncer#" + new Date(), timeperiod);
						Timer t = new Timer();
						// get First schedule time and split the string
						Date firstTime = splitTime(defaultSchedulerStartTime);
						AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : "+limitForPcmQuerySync);

						t.scheduleAtFixedRate(E3, firstTime, timeperiod);

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer - Exception while getting value from db : error :"
								+ e.getMessage());
					}
				}
				// check the downtime data Resyncer is enabled or not
				if (!isEEMODowntimeDataResyncEnabled) {

					// The downtime job has no isOutOfRange check; it starts whenever its flag
					// value is false.
					String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.downtimedata.scheduler.interval");
					String limit = DBUtil.getGlobalConfigValue("am.ee.downtimedata.query.limit");
					String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.downtimedata.scheduler.starttime");
					AMLog.debug("[EEResychScheduler] EEMODowntimeDataResyncer : From global table : schedulerInterval :"
							+ schedulerInterval + " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);
					// set default value for scheduler interval as 24 hours -milliseconds
					long timeperiod = 86400000;
					// Default start of 23:00:00, plus the managed-server stagger.
					String defaultSchedulerStartTime  = addMinutesToTimeString("23:00:00");
					try {
						if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
							timeperiod = Long.parseLong(schedulerInterval.trim());
							timeperiod = timeperiod * 60000;
						}
						if (limit != null && !limit.isEmpty()){
							limitForDowntimeQuerySync = limit;
						}
						if (schedulerStartTime != null && !schedulerStartTime.isEmpty()){
							defaultSchedulerStartTime = schedulerStartTime;
						}
						EEScheduler E3 = new EEScheduler("EEMODowntimeDataResyncer#" + new Date(), timeperiod);
						Timer t = new Timer();
						// get First schedule time and split the string
						Date firstTime = splitTime(defaultSchedulerStartTime);
						AMLog.debug("[EEResychScheduler] EEMODowntimeDataResyncer - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : "+limitForDowntimeQuerySync);

						t.scheduleAtFixedRate(E3, firstTime, timeperiod);

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("[EEResychScheduler] EEMODowntimeDataResyncer - Exception while getting value from db : error :"
								+ e.getMessage());
					}
				}
				// Check the EE EEMOAttributeDataResyncer scheduler is disabled or not
				if (!isEEAttributeTableResyncDisabled) {
					// The two attribute jobs log through logSyncDebugExt instead of debug, and
					// they default to a weekly interval.
					String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.amattribute.scheduler.interval");
					String limit = DBUtil.getGlobalConfigValue("am.ee.amattribute.query.limit");
					String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.amattribute.scheduler.starttime");
					AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer : From global table : schedulerInterval :"
							+ schedulerInterval + " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);
					// set default value for scheduler interval as 7 days -milliseconds
					long timeperiod = 604800000;
					// Default start of 03:00:00, plus the managed-server stagger.
					String defaultSchedulerStartTime = addMinutesToTimeString("03:00:00");
					try {
						if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
							timeperiod = Long.parseLong(schedulerInterval.trim());
							timeperiod = timeperiod * 60000;
						}
						if (limit != null && !limit.isEmpty()) {
							limitForAttributeQuerySync = limit;
						}
						if (schedulerStartTime != null && !schedulerStartTime.isEmpty()) {
							defaultSchedulerStartTime = schedulerStartTime;
						}
						EEScheduler E3 = new EEScheduler("EEMOAttributeDataResyncer#" + new Date(), timeperiod);
						Timer t = new Timer();
						// get First schedule time and split the string
						Date firstTime = splitTime(defaultSchedulerStartTime);
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : " + limitForAttributeQuerySync);

						t.scheduleAtFixedRate(E3, firstTime, timeperiod);
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer - Exception while getting value from db : error :"
								+ e.getMessage());
					}
				}
				// Check the  EEMOAttributeExtDataResyncer scheduler is disabled or not
				if (!isEEAttributeExtTableResyncDisabled) {
					String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.amattribute.ext.scheduler.interval");
					String limit = DBUtil.getGlobalConfigValue("am.ee.amattribute.ext.query.limit");
					String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.amattribute.ext.scheduler.starttime");
					AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer : From global table : schedulerInterval :"
							+ schedulerInterval + " schedulerStartTime " + schedulerStartTime + " batch condition limit " + limit);
					// set default value for scheduler interval as 7 days -milliseconds
					long timeperiod = 604800000;
					// Default start of 03:30:00 plus the stagger, half an hour after the attribute
					// job's default.
					String defaultSchedulerStartTime = addMinutesToTimeString("03:30:00");
					try {
						if (schedulerInterval != null && !schedulerInterval.isEmpty()) {
							timeperiod = Long.parseLong(schedulerInterval.trim());
							timeperiod = timeperiod * 60000;
						}
						if (limit != null && !limit.isEmpty()) {
							limitForAttributeExtQuerySync = limit;
						}
						if (schedulerStartTime != null && !schedulerStartTime.isEmpty()) {
							defaultSchedulerStartTime = schedulerStartTime;
						}
						EEScheduler E3 = new EEScheduler("EEMOAttributeExtDataResyncer#" + new Date(), timeperiod);
						Timer t = new Timer();
						// get First schedule time and split the string
						Date firstTime = splitTime(defaultSchedulerStartTime);
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer - First schedule will schedule at :" + firstTime + " min | scheduler interval :" + TimeUnit.MILLISECONDS.toMinutes(timeperiod) + " min | with limit : " + limitForAttributeExtQuerySync);

						t.scheduleAtFixedRate(E3, firstTime, timeperiod);
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer - Exception while getting value from db : error :"
								+ e.getMessage());
					}
				}

			} else {
				// Reached only when AM_ManagedObject's max RESOURCEID is at or above the
				// configured bound, in which case none of the seven jobs is scheduled. The message
				// names AM_PARENTCHILDMAPPER, but the check made here is on AM_ManagedObject.
				AMLog.debug("[EEResychScheduler] initiateEEScheduler : AM_PARENTCHILDMAPPER table is out of range . please check the amserver.props file and check max resourceId of the AM_Managedobject table");
			}

		} catch (Exception ex) {
			// Catches failures from config reads that are not guarded, and from the first query
			// inside isOutOfRange. Jobs already scheduled before the failure keep running.
			ex.printStackTrace();
			AMLog.debug("[EEResychScheduler] initiateEEScheduler : Exception :" + ex.getMessage());
		}

	}

	/**
	 * One TimerTask class serves all seven jobs, and run picks the job from the prefix of name.
	 * Adding a job needs both a prefix branch here and a matching name in initiateEEScheduler. A
	 * name that matches no prefix makes run do nothing.
	 */
	private static class EEScheduler extends TimerTask {
		private String name;
		/**
		 * Used only to log when the next run is expected; the Timer keeps its own schedule and
		 * does not read this field.
		 */
		private long period;
		public EEScheduler(String n, long timeperiod) {
			name = n;
			period = timeperiod;
		}
		/**
		 * Each branch keeps its own local cursor and counters. Between runs, only the
		 * EnterpriseUtil fields that a branch resets in its finally block and the shared lists it
		 * replaces carry over.
		 */
		@Override
		public void run() {
			//EE_MOResyncherAndStrayMORemover
			if (name.startsWith("EE_MOResyncherAndStrayMORemover")) {
				AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover - started at : " + new Date());
				String res = null;
				HTTPResponse rsp = null;
				JSONArray toReturn = null;
				// The scan starts at this server's distributed start id and ends at the current
				// table max.
				long lastMaxId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
				int exceptionCount = 0;
				List<String> resyncResIdList = new ArrayList<String>();

				try {
					// The table max is parsed with Integer.parseInt, so a null result or an id
					// above 2,147,483,647 throws. The exception goes to the outer catch, and the
					// scan is skipped for this run.
					long maxIdFromTable = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(RESOURCEID) from AM_ManagedObject"));
					// The loop ends only when lastMaxId reaches the table max or exceptionLimit
					// failures pile up. A null or empty map from the helper changes neither value,
					// so the next pass asks the helper again.
					while (lastMaxId < maxIdFromTable && exceptionCount < exceptionLimit) {
						// fetch the next batch of resource ids from the MO table
						try {
							// The helper takes only the batch size, so the point where each batch
							// begins is not passed from here. The finally block resets
							// EnterpriseUtil.maxResourceId to the start id so the next run starts
							// over.
							Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAM_managedobjectTable(limitForMismatchMOAndStrayMOSync);
							if (mapResult != null && mapResult.size() > 0) {
								// The batch's upper id becomes the new cursor. For example, with a
								// start of 0, a table max of 2500, and batches ending at 1000,
								// 2000 and 2500, the loop ends after three posts.
								lastMaxId = Long.parseLong(mapResult.get("maxResourceId"));
								String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingMoAndDeleteStrayMO";
								Map<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("minResourceId", mapResult.get("minResourceId"));
								paramMap.put("maxResourceId", mapResult.get("maxResourceId"));
								// The ids found in this batch are sent as one string value next to
								// the batch's bounds.
								paramMap.put("resourceIdListFromManagedServer", mapResult.get("resourceIdList"));
								rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
								AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover : statuscode : " + rsp.getStatusCode());

								// Only a 200 reply with a body is read. The body must be a JSON
								// array of strings, and each string is added to a list that grows
								// across all batches of this run.
								if (rsp.getData() != null && rsp.getStatusCode() == 200) {
									res = new String(rsp.getData());
									toReturn = new JSONArray(res);
									for (int i = 0; i < toReturn.length(); i++) {
										resyncResIdList.add(toReturn.getString(i));
									}
									AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover :" + resyncResIdList.toString());
								} else {
									// A reply below 400 that is not a readable 200 is skipped
									// without counting as a failure; status 400 and above counts
									// toward exceptionLimit.
									if (rsp.getStatusCode() >= 400) {
										exceptionCount = exceptionCount + 1;
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Any exception in a batch, such as a null response or a body that is
							// not a JSON array, counts as one failure, and the loop goes on.
							exceptionCount = exceptionCount + 1;
							AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover - exceptionCount - "
									+ exceptionCount + "  Error message" + e.getMessage());
						}
					}
					// An empty result leaves the previous run's missing-MO list in place. A
					// non-empty result replaces it through clear and then set.
					if (resyncResIdList.size() > 0) {
						EnterpriseUtil.getMissingMOList().clear();
						EnterpriseUtil.setMissingMOList(resyncResIdList);
						AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover -  resyncResIdList "
								+ resyncResIdList.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover -  JSONException occured for res : "
								+ res);
					}
				} finally {
					// reset the max resource id for the next schedule
					EnterpriseUtil.maxResourceId = EnterpriseUtil.getDistributedStartResourceId();
					try {
						// The next run time is only logged here. If rsp is null, no batch was
						// posted during this run.
						String nextSchedule = addMilliSecondToCurrentDate(period);
						AMLog.debug("[EEResychScheduler] EE_MOResyncherAndStrayMORemover -  next schedule at "+nextSchedule);
						if (rsp != null){
							rsp.getInputStream().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			//EEAlertMisMatchChecker
			else if (name.startsWith("EEAlertMisMatchChecker")) {
				AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker - started at : " + new Date());
				String res = null;
				HTTPResponse rsp = null;
				JSONArray toReturn = null;
				// Same batching shape as the MO job, but over Alert IDs.
				long lastMaxId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
				int exceptionCount = 0;
				int misMatchCount = 0;

				try {
					// Alert's max ID is parsed with Integer.parseInt, so a null max or an ID
					// beyond the int range skips the run through the outer catch.
					long maxIdFromTable = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from Alert"));
					List<String> QueryList = new ArrayList<String>();
					while (lastMaxId < maxIdFromTable && exceptionCount < exceptionLimit) {
						// fetch the next batch of ids from the Alert table
						try {
							Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAlertTable(limitForMisMatchAlertQuerySync);
							if (mapResult != null && mapResult.size() > 0) {
								// Advances the cursor to this batch's upper ID; the loop stops
								// once it reaches the table max.
								lastMaxId = Long.parseLong(mapResult.get("maxId"));
								String requestUri = "/AppManager/json/ApmAdminServices/GetAllMisMatchAlertId";
								Map<String, String> paramMap = new HashMap<String, String>();
								Gson gson = new Gson();
								// Object to JSON in String
								paramMap.put("minId", mapResult.get("minId"));
								paramMap.put("maxId", mapResult.get("maxId"));
								// The whole batch map is serialized to a JSON object string with
								// Gson. Every key the helper returns, including minId and maxId
								// again, goes out as alertDataFromManagedServer.
								String json = gson.toJson(mapResult, new TypeToken<Map<String, String>>() {
								}.getType());
								paramMap.put("alertDataFromManagedServer", json);

								rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
								AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker : statuscode : " + rsp.getStatusCode());

								// There is no status-code check here: any reply with a body is
								// parsed as a JSON array. A body that is not an array throws, and
								// that batch counts as a failure.
								if (rsp.getData() != null) {
									byte[] data = rsp.getData();
									res = new String(data);
									toReturn = new JSONArray(res);
									List<String> list = new ArrayList<String>();
									for (int i = 0; i < toReturn.length(); i++) {
										// Each element must be an object with an "id" string. The
										// round trip through Long.parseLong means a non-numeric id
										// throws and drops this whole batch's results.
										list.add(String.valueOf(Long.parseLong(toReturn.getJSONObject(i).getString("id"))));
									}
									if (list.size() > 0) {
										misMatchCount = misMatchCount + list.size();
										String idList = EnterpriseUtil.convertListToBuffer(list);
										// Adds one query per batch that returned ids. Batches with
										// no mismatches add nothing, so QueryList can hold fewer
										// queries than there were batches.
										String sql = "SELECT * FROM Alert WHERE ID IN (" + idList + ")";
										QueryList.add(sql);
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Counts toward exceptionLimit; the loop goes on to the next batch
							// until that limit is hit.
							exceptionCount++;
							AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker -  reached the exception limit. so terminate the loop : Error message"
									+ e.getMessage());
						}
					}
					if (QueryList.size() > 0) {
						AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker -  Total misMatchCount :"+misMatchCount+" QueryList "+QueryList.toString());
						EnterpriseUtil.getMisMatchAlertQueryList().clear();
						// Replaces the shared list with this run's queries.
						EnterpriseUtil.setMisMatchAlertQueryList(QueryList);
						// reset the max id for the next schedule
						EnterpriseUtil.maxId = EnterpriseUtil.getDistributedStartResourceId();
					}else{
						// Unlike the MO job, an empty result here also clears the shared list, so
						// queries left from the previous run are dropped.
						AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker -  QueryList is empty hence clearing the MisMatchAlertQueryList : Query List size "+QueryList.size()); 
						EnterpriseUtil.getMisMatchAlertQueryList().clear();
						// reset the max id for the next schedule
						EnterpriseUtil.maxId = EnterpriseUtil.getDistributedStartResourceId();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker -  JSONException occured for res : "
								+ res);
					}
				} finally {
					// reset the max id for the next schedule
					EnterpriseUtil.maxId = EnterpriseUtil.getDistributedStartResourceId();
					try {
						// maxId is reset in the finally block as well as in both branches above,
						// so it is reset even when the run fails early.
						String nextSchedule = addMilliSecondToCurrentDate(period);
						AMLog.debug("[EEResychScheduler] EEAlertMisMatchChecker -  next schedule at "+nextSchedule);
						if (rsp != null){
							rsp.getInputStream().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
			//EEAlertResyncher
			else if (name.startsWith("EEAlertResyncher")) {
				try {
					AMLog.debug("[EEResychScheduler] EEAlertResyncher - started at : " + new Date());
					JSONArray toReturn = null;
					String res = null;
					HTTPResponse rsp = null;
					try {
						// This job sends no batches: one request with no parameters returns the
						// whole list of resource ids in a single reply.
						String requestUri = "/AppManager/json/ApmAdminServices/GetAllMonitorResourceIdWithOutAlert";
						Map<String, String> paramMap = new HashMap<String, String>();
						// The empty map still goes through the POST helper, so the request carries
						// no form fields.
						rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
						AMLog.debug("[EEResychScheduler] EEAlertResyncher : statuscode : " + rsp.getStatusCode());

						if (rsp.getData() != null) {
							byte[] data = rsp.getData();
							res = new String(data);
							toReturn = new JSONArray(res);
							List<String> list = new ArrayList<String>();
							List<String> QueryList = new ArrayList<String>();
							int count = 0;
							for (int i = 0; i < toReturn.length(); i++) {
								// Each element must be an object holding a numeric "resourceid"
								// string. One bad element throws, and nothing from this run is
								// stored.
								list.add(String.valueOf(Long.parseLong(toReturn.getJSONObject(i).getString("resourceid"))));
								count++;
								AMLog.info("[EEResychScheduler] EEAlertResyncher : count : " + count + " limit :" + limitForAlertQuerySync);
								// Ids are chunked by limitForAlertQuerySync; with 250 ids and a
								// limit of 100, queries of 100, 100 and 50 ids result. A limit of
								// 0 or less never equals count, so all ids go into one query built
								// after the loop.
								if (count == limitForAlertQuerySync) {
									AMLog.debug("[EEResychScheduler] EEAlertResyncher : limit reached so setting to list");
									String resIds = EnterpriseUtil.convertListToBuffer(list);
									String sql = "SELECT * FROM Alert WHERE SOURCE IN (" + resIds + ")";
									QueryList.add(sql);
									// Both are reset so the next chunk starts empty.
									list.clear();
									count = 0;
								}
							}
							// Builds the final, shorter chunk. This is skipped when the id count
							// is an exact multiple of the limit, because the list was just
							// cleared.
							if (list.size() > 0 ) {
								AMLog.debug("[EEResychScheduler] EEAlertResyncher : Setting remaining queries in list : "+list.toString());
								String resIds = EnterpriseUtil.convertListToBuffer(list);
								String sql = "SELECT * FROM Alert WHERE SOURCE IN (" + resIds + ")";
								QueryList.add(sql);
							}
							if (QueryList.size() > 0) {
								// With more than 500 returned ids, only the skip messages are
								// logged, which keeps large query lists out of the log.
								if(toReturn.length()>500){
									AMLog.debug("[EEResychScheduler] EEAlertResyncher : QueryList : skipping to print since result from admin since the lenght is greater than 500");
								}else{
									AMLog.debug("[EEResychScheduler] EEAlertResyncher : Final list in QueryList : " + QueryList.toString());
								}
								// Clearing before setting replaces the previous run's queries.
								EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
								EnterpriseUtil.setMissingAlertMonitorResourceId(QueryList);
								if(toReturn.length()>500){
									AMLog.debug("[EEResychScheduler] EEAlertResyncher : Query list in MissingAlertMonitorResourceId : skipping to print since result from admin since the lenght is greater than 500");
								}else{
									AMLog.debug("[EEResychScheduler] EEAlertResyncher : Query list in MissingAlertMonitorResourceId : "+ EnterpriseUtil.getMissingAlertMonitorResourceId().toString());
								}
							} else {
								AMLog.debug("[EEResychScheduler] EEAlertResyncher : no data from admin server : " + QueryList.toString());
								// An empty array from the admin side clears the shared list, while
								// a null body leaves the list as it was.
								EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (e instanceof JSONException) {
							AMLog.debug("[EEResychScheduler] EEAlertResyncher -  JSONException occured for res : "
									+ res);
						}
					} finally {
						try {
							String nextSchedule = addMilliSecondToCurrentDate(period);
							AMLog.debug("[EEResychScheduler] EEAlertResyncher -  next schedule at "+nextSchedule);
							if (rsp != null){
								rsp.getInputStream().close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			//parent child mapper
			else if (name.startsWith("EEParentChildMapperResyncer")) {
				AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer - started at : " + new Date());
				String res = null;
				HTTPResponse rsp = null;
				JSONArray toReturn = null;
				// The cursor starts at the distributed start id, the same as in the MO job.
				long lastMaxId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
				int exceptionCount = 0;
				List<String> resyncRelationshipIdList = new ArrayList<String>();
				try {
					// Max RELATIONSHIPID is parsed with Integer.parseInt, so a null max or an id
					// beyond the int range skips the scan for this run.
					long maxIdFromTable = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER"));
					while (lastMaxId < maxIdFromTable && exceptionCount < exceptionLimit) {
						// fetch the next batch of relationship ids from the parent child mapper table
						try {
							// As in the MO job, only the batch size is passed, so the position of
							// the next batch comes from state held outside this method.
							Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromPcmTable(limitForPcmQuerySync);
							if (mapResult != null && mapResult.size() > 0) {
								lastMaxId = Long.parseLong(mapResult.get("maxRelationshipId"));
								String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingPcmId";
								Map<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("minRelationshipId", mapResult.get("minRelationshipId"));
								paramMap.put("maxRelationshipId", mapResult.get("maxRelationshipId"));
								paramMap.put("relationshipIdListFromManagedServer", mapResult.get("relationshipIdList"));
								rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
								AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer : statuscode : " + rsp.getStatusCode());

								// Same rules as the MO job: only a 200 reply with a body is read,
								// and status 400 and above counts as a failure.
								if (rsp.getData() != null && rsp.getStatusCode() == 200) {
									res = new String(rsp.getData());
									toReturn = new JSONArray(res);
									for (int i = 0; i < toReturn.length(); i++) {
										resyncRelationshipIdList.add(toReturn.getString(i));
									}
									AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer :" + resyncRelationshipIdList.toString());
								} else {
									if (rsp.getStatusCode() >= 400) {
										exceptionCount = exceptionCount + 1;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							exceptionCount = exceptionCount + 1;
							AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer - exceptionCount - "
									+ exceptionCount + "  Error message" + e.getMessage());
						}
					}
					// An empty result keeps the previous PCM list.
					if (resyncRelationshipIdList.size() > 0) {
						EnterpriseUtil.getMissingPCMList().clear();
						EnterpriseUtil.setMissingPCMList(resyncRelationshipIdList);
						AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer -  resyncRelationshipIdList "
								+ resyncRelationshipIdList.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer -  JSONException occured for res : "
								+ res);
					}
				} finally {
					// Resets to "0", not to the distributed start id that the MO job's reset uses.
					EnterpriseUtil.maxRelationshipId = "0";
					try {
						String nextSchedule = addMilliSecondToCurrentDate(period);
						AMLog.debug("[EEResychScheduler] EEParentChildMapperResyncer -  next schedule at "+nextSchedule);
						if (rsp != null){
							rsp.getInputStream().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// EEMODowntimeDataResyncer
			else if (name.startsWith("EEMODowntimeDataResyncer")) {
				AMLog.debug("[EEResychScheduler] EEMODowntimeDataResyncer - started at : " + new Date());
				String res = null;
				HTTPResponse rsp = null;
				ResultSet rs = null;
				try {
					List<String> list = new ArrayList<String>();

					String requestUri = "/AppManager/json/ApmAdminServices/getMissedDowntimeData";
					// The cursor is a DOWNTIME value; starting at 0, the first page begins with
					// the smallest DOWNTIME above 0.
					long lastDownTime = 0;
					int count = 0;
					String query;
					do {
						// Pages by value rather than by offset: each page asks for rows with
						// DOWNTIME above the last one seen, in ascending order.
						query = "SELECT RESID,DOWNTIME,UPTIME FROM AM_MO_DowntimeData WHERE DOWNTIME > "+lastDownTime+ " ORDER BY DOWNTIME ASC";
						// Wraps the query so it returns at most limitForDowntimeQuerySync rows.
						query = DBQueryUtil.getTopNValues(query , limitForDowntimeQuerySync);
						StringBuilder dataList = new StringBuilder();
						Map<String, String> params = new HashMap<String, String>();
						// Closes the previous page's ResultSet before the next query runs. On the
						// first pass rs is still null.
						AMConnectionPool.closeResultSet(rs);
						rs = AMConnectionPool.executeQueryStmt(query);
						// The value sent is the page's lower bound, recorded before the rows are
						// read and lastDownTime moves.
						params.put("lastDownTime",lastDownTime+"");
						params.put("limitForQuerySync",limitForDowntimeQuerySync);
						count= 0;
						while (rs.next()) {
							// Each row becomes "RESID_DOWNTIME_UPTIME,", and the trailing comma
							// follows the last row too.
							dataList.append(rs.getString("RESID")+"_"+rs.getString("DOWNTIME")+"_"+rs.getString("UPTIME"));
							dataList.append(",");
							// Because rows arrive in ascending order, lastDownTime holds the
							// page's largest DOWNTIME after the loop.
							lastDownTime = rs.getLong("DOWNTIME");
							count++;
						}
						params.put("downtimeData",dataList.toString());
						// Every page is posted, even an empty one, and no status code is checked.
						// A null body makes the String constructor throw, which aborts the whole
						// run, so the shared list is not updated.
						rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, params);
						res = new String(rsp.getData());
						JSONArray misMatchData = new JSONArray(res);
						StringBuilder ids = new StringBuilder();
						String prefix = "";
						for (int i = 0; i < misMatchData.length(); i++) {
							// Each reply element must look like "a_b" with numeric parts. Any
							// other shape throws and aborts the run.
							String[] temp = misMatchData.getString(i).split("_");
							// Quotes each pair for an SQL IN list: an element "12_1500" becomes
							// '12_1500', and pairs are joined by commas.
							ids.append(prefix).append("'").append(Long.parseLong(temp[0])).append("_").append(Long.parseLong(temp[1])).append("'");
							prefix = ",";
						}
						// This is true whenever at least one pair was appended, since a single
						// quoted pair is longer than one character. Each page with mismatches adds
						// one string to list.
						if (ids.length() > 1) {
							list.add(ids.toString());
						}
					} while(count >= Integer.parseInt(limitForDowntimeQuerySync));
					// Only a non-empty result replaces the shared list of missed downtime data.
					if(!list.isEmpty()) {
						EnterpriseUtil.getMissedDowntimeDataList().clear();
						EnterpriseUtil.setMissedDowntimeDataList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("[EEResychScheduler] EEMODowntimeDataResyncer -  respones : "+res +" Error ::" + e.getMessage());
				} finally {
					try {
						// Closes the last page's ResultSet on every path, including after an
						// exception.
						AMConnectionPool.closeResultSet(rs);
						String nextSchedule = addMilliSecondToCurrentDate(period);
						AMLog.debug("[EEResychScheduler] EEMODowntimeDataResyncer -  next schedule at " + nextSchedule);
						if (rsp != null) {
							rsp.getInputStream().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// EEMOAttributeDataResyncer
			else if (name.startsWith("EEMOAttributeDataResyncer")) {
				AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer - started at : " + new Date());
				String res = null;
				HTTPResponse rsp = null;
				JSONArray toReturn = null;
				// Same batch scan as the MO job, over ATTRIBUTEID in AM_ATTRIBUTES, with its own
				// limit and shared list.
				long lastMaxId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
				int exceptionCount = 0;
				List<String> resyncAttributeIdList = new ArrayList<String>();

				try {
					// The max is parsed with Integer.parseInt, so a null max or an id beyond the
					// int range skips the scan.
					long maxIdFromTable = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) from AM_ATTRIBUTES"));
					while (lastMaxId < maxIdFromTable && exceptionCount < exceptionLimit) {
						// fetch the next batch of attribute ids from the attribute table
						try {
							Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAMAttributeTable(limitForAttributeQuerySync);
							if (mapResult != null && mapResult.size() > 0) {
								// Advances the cursor to this batch's upper attribute id.
								lastMaxId = Long.parseLong(mapResult.get("maxAMAttributeId"));
								String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingAttrId";
								Map<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("minAMAttributeId", mapResult.get("minAMAttributeId"));
								paramMap.put("maxAMAttributeId", mapResult.get("maxAMAttributeId"));
								paramMap.put("attributeIdListFromManagedServer", mapResult.get("attributeIdList"));
								rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
								AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer : statuscode : " + rsp.getStatusCode());
								if (rsp.getData() != null && rsp.getStatusCode() == 200) {
									res = new String(rsp.getData());
									// isValidJson screens the body before parsing, so a 200 reply
									// that is not valid JSON adds nothing and is not counted as a
									// failure.
									if (EnterpriseUtil.isValidJson(res)) {
										toReturn = new JSONArray(res);
										for (int i = 0; i < toReturn.length(); i++) {
											// Blank elements are skipped, so only non-empty ids
											// reach the shared list.
											if(toReturn.getString(i) != null && !toReturn.getString(i).isEmpty()) {
												resyncAttributeIdList.add(toReturn.getString(i));
											}
										}
									}
								} else {
									if (rsp.getStatusCode() >= 400) {
										exceptionCount = exceptionCount + 1;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							exceptionCount = exceptionCount + 1;
							AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer - exceptionCount - "
									+ exceptionCount + "  Error message" + e.getMessage());
						}
					}
					// An empty result keeps the previous list of missing attribute ids.
					if (resyncAttributeIdList.size() > 0) {
						EnterpriseUtil.getMissingAttributeIdList().clear();
						EnterpriseUtil.setMissingAttributeIdList(resyncAttributeIdList);
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer -  resyncAttributeIdList "
								+ resyncAttributeIdList.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer -  JSONException occured for res : "
								+ res);
					}
				} finally {
					// reset the max attribute id for the next schedule
					EnterpriseUtil.maxAMAttributeId ="0";
					// The reset to "0" above happens before the log step, so it runs even when the
					// scan failed.
					try {
						String nextSchedule = addMilliSecondToCurrentDate(period);
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeDataResyncer -  next schedule at "+nextSchedule);
						if (rsp != null){
							rsp.getInputStream().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// EEMOAttributeExtDataResyncer
			else if (name.startsWith("EEMOAttributeExtDataResyncer")) {
				AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer - started at : " + new Date());
				String res = null;
				HTTPResponse rsp = null;
				JSONArray toReturn = null;
				long lastMaxId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
				int exceptionCount = 0;
				List<String> resyncAttributeExtIdList = new ArrayList<>();

				try {
					// Same scan over AM_ATTRIBUTES_EXT, with its own limit, cursor field and
					// shared list.
					long maxIdFromTable = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) from AM_ATTRIBUTES_EXT"));
					while (lastMaxId < maxIdFromTable && exceptionCount < exceptionLimit) {
						// fetch the next batch of attribute ids from the attribute ext table
						try {
							Map<String, String> mapResult = EnterpriseUtil.GetMinMaxRangeFromAMAttributeExtTable(limitForAttributeExtQuerySync);
							if (mapResult != null && mapResult.size() > 0) {
								// Advances the cursor to this batch's upper ext attribute id.
								lastMaxId = Long.parseLong(mapResult.get("maxAMAttributeExtId"));
								String requestUri = "/AppManager/json/ApmAdminServices/GetAllMissingAttrExtId";
								Map<String, String> paramMap = new HashMap<>();
								paramMap.put("minAMAttributeExtId", mapResult.get("minAMAttributeExtId"));
								paramMap.put("maxAMAttributeExtId", mapResult.get("maxAMAttributeExtId"));
								paramMap.put("attributeExtIdListFromManagedServer", mapResult.get("attributeExtIdList"));
								rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
								AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer : statuscode : " + rsp.getStatusCode());
								if (rsp.getData() != null && rsp.getStatusCode() == 200) {
									res = new String(rsp.getData());
									// As in the attribute job, a body that fails isValidJson is
									// ignored without counting as a failure.
									if (EnterpriseUtil.isValidJson(res)) {
										toReturn = new JSONArray(res);
										for (int i = 0; i < toReturn.length(); i++) {
											if(toReturn.getString(i) != null && !toReturn.getString(i).isEmpty()) {
												resyncAttributeExtIdList.add(toReturn.getString(i));
											}
										}
									}
								} else {
									if (rsp.getStatusCode() >= 400) {
										exceptionCount = exceptionCount + 1;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							exceptionCount = exceptionCount + 1;
							AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer - exceptionCount - "
									+ exceptionCount + "  Error message" + e.getMessage());
						}
					}
					// An empty result keeps the previous list of missing ext attribute ids.
					if (resyncAttributeExtIdList.size() > 0) {
						EnterpriseUtil.getMissingAttributeExtIdList().clear();
						EnterpriseUtil.setMissingAttributeExtIdList(resyncAttributeExtIdList);
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer -  resyncAttributeExtIdList "
								+ resyncAttributeExtIdList.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer -  JSONException occured for res : "
								+ res);
					}
				} finally {
					// reset the max attribute ext id for the next schedule
					EnterpriseUtil.maxAMAttributeExtId = "0";
					try {
						String nextSchedule = addMilliSecondToCurrentDate(period);
						AMLog.logSyncDebugExt("[EEResychScheduler] EEMOAttributeExtDataResyncer -  next schedule at " + nextSchedule);
						if (rsp != null) {
							rsp.getInputStream().close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * splitTime(String strTime)
	 * @param strTime-time in string format.
	 * @return
	 * Splitting the given string and returning in the date format
	 */
	private static Date splitTime(String strTime) {
		// Expects "HH:mm:ss". Fewer than three colon-separated parts throw
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException; the
		// job's catch in initiateEEScheduler logs either.
		Date firstTime = null;
		String[] splitTime = strTime.split(":");
		Calendar today = Calendar.getInstance();
		// Calendar is lenient by default, so out-of-range values roll over; "25:00:00" becomes
		// 01:00 the next day. Milliseconds keep the current clock's value.
		today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
		today.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
		today.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));
		firstTime = today.getTime();
		// A time already past today moves to tomorrow. At 23:00, a start of "22:00:00" gives 22:00
		// the next day, while "23:30:00" gives 23:30 today.
		if (firstTime.before(new Date())) {
			today.add(Calendar.DATE, 1);
			firstTime = today.getTime();
		}
		return firstTime;

	}

	/**
	 * isOutOfRange(boolean moCheck,boolean parentChildMapperCheck)
	 * @param moCheck: checking the value from AM_ManagedObject table
	 * @param parentChildMapperCheck: checking the value from AM_ParentChildMapper table
	 * @return
	 * Checking the maximum value from multiple table and the value is exceeded the range value from the resource id.then it will return true.otherwise return false.
	 */
	public static boolean isOutOfRange(boolean moCheck,boolean parentChildMapperCheck) {
		// Returns false when the comparison can't be made. An exception after the first query is
		// logged and swallowed, so callers then go ahead and start the job.
		boolean ret = false;
		// This query always runs, even when the branches below replace its result with another
		// table's max.
		String valueFromManagedObject = DBUtil.getSingleDataFromDB("select max(RESOURCEID) from AM_ManagedObject");
		try {
			// Selection: (true, false) keeps AM_ManagedObject, (false, false) uses Alert's max ID,
			// and any call with parentChildMapperCheck true uses AM_PARENTCHILDMAPPER.
			if (!moCheck && !parentChildMapperCheck) {
				valueFromManagedObject = DBUtil.getSingleDataFromDB("select max(ID) from Alert");
			} 
			else if (parentChildMapperCheck) {
				valueFromManagedObject = DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER");
			}
			// A null or non-numeric max throws NumberFormatException here, and the method returns
			// false.
			long maxValue = Long.parseLong(valueFromManagedObject);
			long rangeInAMserverPropes = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
			// when checking parent child mapper table, range will be 5 times of resource table range. so multiplying with 5
			rangeInAMserverPropes = parentChildMapperCheck ? (rangeInAMserverPropes + EnterpriseUtil.RANGE) * 5 : rangeInAMserverPropes + EnterpriseUtil.RANGE;
			AMLog.debug("[EEResychScheduler] isOutOfRange : moCheck:" + moCheck + " parentChildMapperCheck " + parentChildMapperCheck + " Max value "
					+ maxValue + " Range in amserver.props " + rangeInAMserverPropes);
			// The bound is start plus RANGE, or (start plus RANGE) times 5 for the PCM table. For
			// example, a start id of 1,000,000 and a RANGE of 1,000,000 give 2,000,000, or
			// 10,000,000 for PCM. Reaching the bound, not only passing it, counts as out of range.
			if (maxValue >= rangeInAMserverPropes) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("[EEResychScheduler] isOutOfRange -  Error : " + e.getMessage());
		}
		return ret;
	}

	/**
	 * addMilliSecondToCurrentDate(long milliseconds)
	 * @param milliseconds
	 * @return
	 * Add the given millisecond to the current date
	 */
	private static String addMilliSecondToCurrentDate(long milliseconds) {
		// Used only for log lines; returns null if building the time fails.
		String nextSchedule = null;
		try {
			Calendar calendar = Calendar.getInstance();
			Date today = calendar.getTime();
			// The format has minute precision, so seconds of the next run time are dropped from
			// the log.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			AMLog.debug("[EEResychScheduler] Current Time: " + sdf.format(today));
			// add milliseconds
			calendar.add(Calendar.MILLISECOND, (int) milliseconds);
			// The period was cast to int before being added. 24 hours (86,400,000 ms) and 7 days
			// (604,800,000 ms) fit, but periods above 2,147,483,647 ms, about 24.8 days, wrap to a
			// different value.
			Date addMilliSeconds = calendar.getTime();
			nextSchedule = sdf.format(addMilliSeconds);
			AMLog.debug("[EEResychScheduler] addMilliSecondToCurrentDate : Time after " + milliseconds
					+ " milliseconds: " + nextSchedule);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("[EEResychScheduler] addMilliSecondToCurrentDate : Exception : " + e.getMessage());
		}
		return nextSchedule;

	}
	/**
	 * Gives later managed servers a later default start time: the shift is (index - 1) *
	 * delayBetweenScheduler minutes. Only the built-in defaults pass through here, never config
	 * values.
	 */
	private static String addMinutesToTimeString(String myTime){
		String returnString = myTime;
		int masId = EnterpriseUtil.getManagedServerIndex();
		// Index 1 returns the time unchanged, without parsing.
		if(masId == 1){
			return myTime;
		}
		try{
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			// Parses into a time of day on the epoch date, so only the hour, minute and second
			// matter.
			Date d = df.parse(myTime);
			Calendar cal = Calendar.getInstance();
		    cal.setTime(d);
		    // For example, index 3 adds 3*3-3 = 6 minutes, so "22:00:00" becomes "22:06:00".
		    // Formatting drops the date, so a shift past midnight wraps: "23:58:00" on index 2
		    // becomes "00:01:00". An index of 0 moves the time 3 minutes earlier.
		    cal.add(Calendar.MINUTE, (masId*delayBetweenScheduler)-delayBetweenScheduler);
		    returnString = df.format(cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("[EEResychScheduler] addMinutesToTimeString : myTime "+myTime+" Exception : "+e.getMessage());
		}
		return returnString;
	}
}
