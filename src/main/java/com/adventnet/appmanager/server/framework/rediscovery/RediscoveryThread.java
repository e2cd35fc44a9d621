/*
 * There are two kinds of instance. A public one runs initRediscovery and stopScheduler, and one
 * task per discovery is built by the private constructor. The static map holds the live task for
 * each discovery id. Replacing or removing an entry sets the old task's stopped flag, so a task
 * still queued on the scheduler returns without work when it comes due. A due task re-arms its
 * discovery by calling schedule with the next time, which puts a fresh task in the map.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Scheduled rediscovery of the network discoveries. At start initRediscovery arms a task for
 * every discovery with a schedule (DISCOVERYSCANDETAILS.SCHEDULETIME &gt; 0) on the Rediscovery
 * scheduler. When a task comes due, the discovery's next run time is computed from its schedule
 * (daily, weekly, monthly) and stored, and the task is armed again; stopScheduler ends the task of
 * a discovery.
 */
public class RediscoveryThread implements Runnable {

    public static final String SCHEDULER_NAME = "Rediscovery"; //No I18N

    /**
     * Keyed by discovery id. There is at most one live task per id, because schedule replaces and
     * stops the previous one.
     */
    private static final Map<String, RediscoveryThread> scheduled = new ConcurrentHashMap<String, RediscoveryThread>();

    private final boolean scheduledRun;
    private String discoveryID = null;
    /**
     * Volatile because schedule and stopScheduler set it from other threads, while the scheduler's
     * thread reads it in run.
     */
    private volatile boolean stopped = false;

    public RediscoveryThread(boolean scheduledRun) {
        this.scheduledRun = scheduledRun;
    }

    /**
     * Tasks built here always have scheduledRun true. An instance built by the public constructor
     * has no discovery id, so its run does nothing.
     */
    private RediscoveryThread(String discoveryID) {
        this(true);
        this.discoveryID = discoveryID;
    }

    public void initRediscovery() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select DISCOVERYID, SCHEDULETIME from DISCOVERYSCANDETAILS where SCHEDULETIME > 0"); //No I18N
            while (rs.next()) {
                // SCHEDULETIME is used as the absolute time to run. Because the catch is outside
                // the loop, a failure on one row skips all the rows after it.
                schedule(rs.getString("DISCOVERYID"), rs.getLong("SCHEDULETIME"));
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("RediscoveryThread : unable to read the scheduled discoveries : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public void stopScheduler(String discoveryID) {
        // Locking the map pairs with the block in run. Once the entry is removed here, a running
        // task cannot re-arm the discovery between its flag check and the new schedule.
        synchronized (scheduled) {
            RediscoveryThread task = scheduled.remove(discoveryID);
            if (task != null) {
                task.stopped = true;
                AMLog.logDiscoveryInfo("RediscoveryThread : schedule of discovery " + discoveryID + " stopped");
            }
        }
    }

    private static void schedule(String discoveryID, long time) {
        try {
            Scheduler scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
            if (scheduler == null) {
                // The scheduler is created and started on first use, then reused by later calls.
                scheduler = Scheduler.createScheduler(SCHEDULER_NAME, 1);
                scheduler.start();
            }
            RediscoveryThread task = new RediscoveryThread(discoveryID);
            RediscoveryThread previous = scheduled.put(discoveryID, task);
            if (previous != null) {
                // The earlier task stays queued on the scheduler, but its stopped flag makes its
                // run return at once.
                previous.stopped = true;
            }
            scheduler.scheduleTask(task, time);
            AMLog.logDiscoveryInfo("RediscoveryThread : discovery " + discoveryID + " scheduled at " + time);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("RediscoveryThread : unable to schedule discovery " + discoveryID + " : " + e.getMessage());
        }
    }

    @Override
    public void run() {
        if (stopped || discoveryID == null || !scheduledRun) {
            return;
        }
        try {
            long id = Long.parseLong(discoveryID);
            DiscoveryUtil discoveryUtil = new DiscoveryUtil();
            JSONObject details = discoveryUtil.getScheduleDetails(id);
            JSONObject schedule = details.optJSONObject("scheduleDetails"); //No I18N
            if (schedule == null) {
                // The discovery no longer has a schedule, so its entry is dropped and the chain
                // ends.
                scheduled.remove(discoveryID);
                return;
            }
            schedule.put("discoveryID", id); //No I18N
            AMLog.logDiscoveryInfo("RediscoveryThread : rediscovery of discovery " + discoveryID + " due");
            long next = discoveryUtil.scheduleTimeGeneration(schedule);
            // A next time that is not in the future ends the chain, instead of arming a task that
            // would already be due.
            if (next > System.currentTimeMillis()) {
                synchronized (scheduled) {
                    // Checked under the lock, so a stopScheduler call made while the next time was
                    // being computed still wins.
                    if (stopped) {
                        return;
                    }
                    discoveryUtil.updateScheduleDiscoveryTime(id, next);
                    // Puts a new task for this id in the map, replacing this instance, which has
                    // already run.
                    schedule(discoveryID, next);
                }
            } else {
                scheduled.remove(discoveryID);
            }
        } catch (Exception e) {
            // After a failure nothing is armed, so this discovery runs again only after
            // initRediscovery schedules it anew.
            AMLog.logDiscoveryInfo("RediscoveryThread : rediscovery of discovery " + discoveryID + " failed : " + e.getMessage());
        }
    }
}
