/*
 * Runs timed maintenance windows for monitored resources on one shared scheduled executor with two
 * threads. Windows enter PROCESS_DOWNTIME_WORK_QUEUE through pushDowntimeSchedulerIntoCache. A
 * poller that runs every second arms a start timer for each window; when that timer fires, the
 * window is recorded in DOWNTIME_SCHEDULER_DETAILS and STARTED_TASK_CACHE, where a second poller
 * arms the matching end timer. Both timers, and on-demand requests placed in
 * IMMEDIATE_MAINTENANCE_CHECK, end in invokeMaintenanceCheckBasedOnTask. That method resolves the
 * task's resources and their nested children from the database and applies the maintenance state
 * to each one by reflection.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Run once to start the three polling loops; every other entry point is static and shares the
 * class-level maps and executor.
 */
public class DowntimeSchedulerHandler implements Runnable {

    /**
     * Holds task ids whose start timer has fired. The end-time poller drains it every second and
     * reads DOWNTIME_SCHEDULER_DETAILS for each id, so that entry must be put before the id is
     * added.
     */
    public final static LinkedBlockingQueue<String> STARTED_TASK_CACHE = new LinkedBlockingQueue<>();
    /**
     * Holds pending on-demand checks keyed by task id. An empty list means the resources are
     * looked up from the database when the check runs.
     */
    public final static Map<String, List<Long>> IMMEDIATE_MAINTENANCE_CHECK = new ConcurrentHashMap<>();
    /**
     * Holds the last started window per task id; the end-time poller uses it for the end delay and
     * the alert times.
     */
    public static final ConcurrentHashMap<String, DowntimeTaskDetails> DOWNTIME_SCHEDULER_DETAILS = new ConcurrentHashMap<>();
    /**
     * Ordered by scheduledTime, so poll returns the earliest start first; 11 is only the initial
     * capacity and the queue grows as needed.
     */
    public static final PriorityBlockingQueue<DowntimeTaskDetails> PROCESS_DOWNTIME_WORK_QUEUE = new PriorityBlockingQueue<>(
            11, (left, right) -> Long.compare(left.scheduledTime, right.scheduledTime));
    /**
     * Holds the raw window per task id under the STARTTIME, ENDTIME and TIMEZONE keys, with the
     * times as numeric text that DowntimeTaskDetails parses with Long.parseLong;
     * pushDowntimeSchedulerIntoCache skips tasks that have no entry here.
     */
    public final static Map<String, HashMap<String, String>> TASKS_WITH_ACTUAL_TIME = new ConcurrentHashMap<>();
    public static final String START_TIME = "STARTTIME";
    public static final String END_TIME = "ENDTIME";
    public static final String TIME_ZONE = "TIMEZONE";
    public static final String TASK_NAME = "TASK_NAME";
    /**
     * The three fixed-delay pollers and every one-shot timer they create share these two threads,
     * so a slow maintenance check can hold back other due work.
     */
    static ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    /**
     * Holds the pending start timer per task, so a cancel before the window begins can stop it;
     * the entry is removed once the end timer is armed.
     */
    private static final Map<String, ScheduledFuture<?>> DOWNTIME_SCHEDULER_EXECUTOR_FOR_START = new ConcurrentHashMap<>();
    /**
     * Holds the pending end timer per task; the timer removes its own entry through
     * triggerMaintenanceCheckAndTaskRescheduling when it fires.
     */
    private static final Map<String, ScheduledFuture<?>> DOWNTIME_SCHEDULER_EXECUTOR_FOR_END = new ConcurrentHashMap<>();
 // track which START alerts were already sent
    private static final Set<String> START_ALERT_SENT = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Override
    public void run() {
        try {
            // Passes a null task id here, unlike the per-task call made after each window ends.
            DowntimeScheduleUtil.initiateTaskSchedulingProcess(null);
            // Each submit only registers a fixed-delay loop and returns, so run finishes quickly;
            // failures inside the loops are caught there, not by this catch.
            executor.submit(() -> {
                scheduleDowntimeProfileUsingEndTime();
            });
            executor.submit(() -> {
                scheduleDowntimeProfileAtStartTime();
            });
            executor.submit(() -> {
                triggerInstantMaintenanceCheck();
            });
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: run :: Exception => " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every second, drains STARTED_TASK_CACHE and arms a one-shot end timer for each id. The delay
     * is end minus now plus one second, so the check runs just after the window closes; for
     * example, an end at now+60000 gives 61000 ms. An end already past gives a negative delay,
     * which the executor runs at once. When the timer fires, it rechecks maintenance, asks for the
     * task to be rescheduled, clears the START marker and, if an action is configured, sends the
     * END alert.
     */
    public static void scheduleDowntimeProfileUsingEndTime() {
        try {
            executor.scheduleWithFixedDelay(() -> {
                String taskId = null;
                while ((taskId = STARTED_TASK_CACHE.poll()) != null) {
                    DowntimeTaskDetails downtimeData = DOWNTIME_SCHEDULER_DETAILS.get(taskId);
                    // scheduleWithFixedDelay stops the loop for good if its body throws. This
                    // inner try keeps one bad id, such as one with no details entry, from ending
                    // the loop.
                    try {
                        long delay = downtimeData.getScheduledEndTime() - System.currentTimeMillis() + 1000;
                        String taskIdVal = taskId;
                        // Looks up the action id once, when the timer is armed; a null result
                        // means no END alert is sent.
                        Long actionId = DowntimeScheduleUtil.getConfiguredActionId(Long.parseLong(taskIdVal));
                        AMLog.logDowntimeScheduler(
                                "DowntimeSchedulerHandler :: scheduleDowntimeProfileUsingEndTime :: taskId " + taskId
                                        + " with delay " + delay + "(ms) interval");
                        ScheduledFuture<?> scheduledTask = executor.schedule(() -> {
                            triggerMaintenanceCheckAndTaskRescheduling(taskIdVal, true);
                            // Clearing the marker lets the task's next window send its own START
                            // alert.
                            START_ALERT_SENT.remove(taskIdVal);
                            if (actionId != null) {
                                DowntimeScheduleUtil.generateAlert(taskIdVal, downtimeData.getScheduledTime(),
                                        downtimeData.getScheduledEndTime(), "END");
                                AMLog.logDowntimeScheduler(
                                        " DowntimeSchedulerHandler :: scheduleDowntimeProfileUsingEndTime :: Alert generated for TaskId "
                                                + taskIdVal);
                            }
                        }, delay, TimeUnit.MILLISECONDS);
                        // Storing the future lets cancelScheduledExecutorForSpecificTask stop the
                        // end timer. The start entry is dropped because that timer has already
                        // fired.
                        DOWNTIME_SCHEDULER_EXECUTOR_FOR_END.put(taskIdVal, scheduledTask);
                        DOWNTIME_SCHEDULER_EXECUTOR_FOR_START.remove(taskId);
                    } catch (Exception e) {
                        AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: scheduleDowntimeProfileUsingEndTime :: Exception => " + e.getMessage());
                    }
                }
            }, 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: scheduleDowntimeProfileUsingEndTime :: Exception => " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Every second, drains the work queue in start-time order and arms a one-shot start timer for
     * each window. The delay is start minus now plus one second, with a floor of 100 ms. For
     * example, a start 5000 ms away gives 6000 ms, while a start 10000 ms past gives -9000, raised
     * to 100 ms, so overdue windows still begin almost at once. When it fires, it checks the
     * task's resources, hands the window to the end-time poller and sends at most one START alert
     * if an action is configured.
     */
    public static void scheduleDowntimeProfileAtStartTime() {
        try {
			executor.scheduleWithFixedDelay(() -> {
				DowntimeTaskDetails polledProcess;
				while ((polledProcess = PROCESS_DOWNTIME_WORK_QUEUE.poll()) != null) {
					DowntimeTaskDetails nextProcess = polledProcess;
					long delay = Math.max(nextProcess.getScheduledTime() - System.currentTimeMillis() + 1000, 100);
					String taskId = nextProcess.getTaskId();
					Long actionId = DowntimeScheduleUtil.getConfiguredActionId(Long.parseLong(taskId));
					AMLog.logDowntimeScheduler(
							" DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: TaskId " + taskId
									+ " with delay " + delay + "(ms) interval");
					ScheduledFuture<?> scheduledTask = executor.schedule(() -> {
						invokeMaintenanceCheckBasedOnTask(taskId, null);
						// The details must be in place before the id is queued, because the
						// end-time poller reads them as soon as it polls the id.
						DOWNTIME_SCHEDULER_DETAILS.put(taskId, nextProcess);
						STARTED_TASK_CACHE.add(taskId);

						// --- duplicate START alert guard ---
						if (actionId != null) {
							// At most one START alert per task until the END timer or a cancel
							// removes the marker.
							if (!START_ALERT_SENT.contains(taskId)) {
								DowntimeScheduleUtil.generateAlert(taskId, nextProcess.getScheduledTime(),
										nextProcess.getScheduledEndTime(), "START");
								// The marker is added only after generateAlert returns, so an
								// alert that throws leaves no marker and a later start can send it
								// again.
								START_ALERT_SENT.add(taskId);
								AMLog.logDowntimeScheduler(
										"DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: Alert generated for TaskId "
												+ taskId);
							} else {
								AMLog.logDowntimeScheduler(
										"DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: START alert already sent for TaskId "
												+ taskId + ", skipping.");
							}
						}
						// --- end guard logic ---

					}, delay, TimeUnit.MILLISECONDS);
					// Recorded so that a cancel before the start time can stop this timer.
					DOWNTIME_SCHEDULER_EXECUTOR_FOR_START.put(taskId, scheduledTask);
				}
			}, 0, 1, TimeUnit.SECONDS);

        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: scheduleDowntimeProfileAtStartTime :: Exception => " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every second, forwards each queued request to a one-shot check 300 ms later, passing the
     * request's own resource list. remove(key, value) deletes the entry only if it still maps to
     * that same list, so a newer request put for the task meanwhile is kept for the next pass.
     */
    private static void triggerInstantMaintenanceCheck() {
        try {
            executor.scheduleWithFixedDelay(() -> {
                for (Map.Entry<String, List<Long>> entry : IMMEDIATE_MAINTENANCE_CHECK.entrySet()) {
                    String taskId = entry.getKey();
                    List<Long> value = entry.getValue();
                    AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: triggerInstantMaintenanceCheck TaskId " + taskId);
                    executor.schedule(() -> {
                        invokeMaintenanceCheckBasedOnTask(taskId, value);
                    }, 300, TimeUnit.MILLISECONDS);
                    IMMEDIATE_MAINTENANCE_CHECK.remove(taskId, value);
                }
            }, 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: triggerInstantMaintenanceCheck :: Exception => " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Turns each active task id into a DowntimeTaskDetails built from TASKS_WITH_ACTUAL_TIME and
     * queues it for the start-time poller. Ids with no stored window are skipped. A STARTTIME or
     * ENDTIME that is not numeric makes the constructor throw NumberFormatException out of this
     * method, and the remaining ids are not queued.
     */
    public static void pushDowntimeSchedulerIntoCache(List<String> activeTaskList) {
        for (String taskId : activeTaskList) {
            if (TASKS_WITH_ACTUAL_TIME.get(taskId) != null) {
                AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: pushDowntimeSchedulerIntoCache TaskId " + taskId + " startTime " + TASKS_WITH_ACTUAL_TIME.get(taskId).get(START_TIME) + " endTime " + TASKS_WITH_ACTUAL_TIME.get(taskId).get(END_TIME) + " timezone " + TASKS_WITH_ACTUAL_TIME.get(taskId).get(TIME_ZONE));
                PROCESS_DOWNTIME_WORK_QUEUE.add(new DowntimeTaskDetails(taskId,
                        TASKS_WITH_ACTUAL_TIME.get(taskId).get(START_TIME),
                        TASKS_WITH_ACTUAL_TIME.get(taskId).get(END_TIME),
                        TASKS_WITH_ACTUAL_TIME.get(taskId).get(TIME_ZONE)));
            }
        }
    }

    /**
     * Applies the maintenance state for the task's resources. When remove is set, as it is by the
     * end timer, it also drops the stored end future and passes the task id to
     * DowntimeScheduleUtil.initiateTaskSchedulingProcess.
     */
    public static void triggerMaintenanceCheckAndTaskRescheduling(String taskId, boolean remove) {
        try {
            invokeMaintenanceCheckBasedOnTask(taskId, null);
            if (remove) {
                DOWNTIME_SCHEDULER_EXECUTOR_FOR_END.remove(taskId);
                DowntimeScheduleUtil.initiateTaskSchedulingProcess(taskId);
            }
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: triggerMaintenanceCheckAndTaskRescheduling :: Exception => " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Looks up resources when the caller passes a null or empty list, using the task's mapped
     * resources plus their descendants. For each resource, it asks DataCollectionControllerUtil,
     * loaded by reflection, whether the resource is under maintenance. It passes that answer to
     * handleMSSQLDatabaseMaintenance and then to handleApmInsightMaintenance. The try wraps the
     * whole loop, so an exception for one resource skips the ones after it.
     */
    private static void invokeMaintenanceCheckBasedOnTask(String taskId, List<Long> resIds) {
        try {
            if (resIds == null || resIds.isEmpty()) {
                resIds = getResourceIdsForSpecificTask(taskId);
            }
            if (resIds != null && !resIds.isEmpty()) {
                for (Long resId : resIds) {
                    AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: invokeMaintenanceCheckBasedOnTask TaskId " + taskId + " resourceId " + resId);
                    Class<?> summaryClass = Class.forName("com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil");
                    Method method = summaryClass.getDeclaredMethod("underMaintenance", int.class);
                    // Resource ids are narrowed with intValue because the reflective lookup asks
                    // for the int overload of underMaintenance.
                    boolean isUnderMaintenance = (boolean) method.invoke(null, resId.intValue());
                    method = summaryClass.getDeclaredMethod("handleMSSQLDatabaseMaintenance", String.class, Long.class, boolean.class, int.class);
                    method.invoke(null,taskId, resId, isUnderMaintenance, -1);
                    // Handle APMi maintenance
                    handleApmInsightMaintenance(resId, isUnderMaintenance, summaryClass);
                }
            }
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: invokeMaintenanceCheckBasedOnTask :: Exception => " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles only resources whose monitor type is one of the two APM-Insight strings; other
     * types, and ids with no type, return early. The application type passes attribute 20001 and
     * the instance type 20005, with the current time, to the three-argument underMaintenance.
     * Under maintenance, the node is recorded with 0 if monitoring is suppressed and 1 otherwise;
     * out of maintenance, the node record is removed. Math.toIntExact throws ArithmeticException
     * for ids outside the int range, and the catch logs it.
     */
    private static void handleApmInsightMaintenance(Long resId, boolean isUnderMaintenance, Class<?> summaryClass) {
        try {
            String monitorType = DBUtil.getMonitorTypeforResourceID(Math.toIntExact(resId));
            if (monitorType == null) {
                return;
            }

            boolean isAPMiResource = monitorType.equalsIgnoreCase("APM-Insight-Application") || monitorType.equalsIgnoreCase("APM-Insight-Instance");
            if (isAPMiResource) {
                int attributeId = monitorType.equalsIgnoreCase("APM-Insight-Application") ?
                        20001 : 20005;

                Method method = summaryClass.getDeclaredMethod("underMaintenance", String.class, int.class, long.class);
                boolean isSuppressMonitoring = (boolean) method.invoke(null, resId.toString(), attributeId, System.currentTimeMillis());

                if (isUnderMaintenance) {
                    AMLog.logAPMIDebugMsg("Maintenance Called for resource => " + resId + " , stopDC => " + isSuppressMonitoring);
                    DBUtil.setApmMaintanenceNodes(resId, isSuppressMonitoring ? 0 : 1);
                } else {
                    DBUtil.removeApmMaintanenceNode(resId);
                    AMLog.logAPMIDebugMsg("Maintenance stopped or deleted for resource => " + resId);
                }
            }
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: Exception occurred in handleApmInsightMaintenance => " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the resource ids mapped to the task, then expands them with getChildResourceIds, so
     * descendants come first and the mapped ids last. A task with no mappings gives an empty list,
     * but any exception inside the try makes this return null.
     */
    public static List<Long> getResourceIdsForSpecificTask(String taskId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> allResIds = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_TASKIDRESOURCEIDMAPPER where TASKID=?");
            ps.setLong(1, AMSecurityUtil.parseLong(taskId));
            rs = AMConnectionPool.executeQuery(ps);
            List<Long> parentResIds = new ArrayList<>();
            while (rs.next()) {
                parentResIds.add(rs.getLong("RESOURCEID"));
            }
            allResIds = getChildResourceIds(parentResIds);
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: getResourceIdsForSpecificTask :: Exception => " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return allResIds;
    }

    /**
     * Cancels both timers with cancel(false): a check already running finishes, but a pending one
     * never starts. It then clears the START marker so the next window can alert again. Items
     * already in PROCESS_DOWNTIME_WORK_QUEUE or STARTED_TASK_CACHE are not touched.
     */
    public static void cancelScheduledExecutorForSpecificTask(String taskId) {
        try {
            ScheduledFuture<?> scheduledTask = DOWNTIME_SCHEDULER_EXECUTOR_FOR_START.get(taskId);
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
                DOWNTIME_SCHEDULER_EXECUTOR_FOR_START.remove(taskId);
            }
            ScheduledFuture<?> scheduledTask1 = DOWNTIME_SCHEDULER_EXECUTOR_FOR_END.get(taskId);
            if (scheduledTask1 != null) {
                scheduledTask1.cancel(false);
                DOWNTIME_SCHEDULER_EXECUTOR_FOR_END.remove(taskId);
            }
            START_ALERT_SENT.remove(taskId);
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: cancelScheduledExecutorForSpecificTask :: Exception => " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Walks up the group tree from haid with a recursive CTE. The anchor row is haid's direct
     * parent link, and each later step adds the parent of the previous parent only when that
     * parent's TYPE is 'HAI'. The result holds each PARENTID found, ordered by RESOURCEID,
     * followed by haid itself. On a query error, it holds only the rows read so far, without haid.
     */
    public static List<Long> getAllLevelParentGroups(long haid) {
        List<Long> haids = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            StringBuilder builder = new StringBuilder();
            // SQL Server writes a recursive CTE with plain WITH, while the standard form used
            // otherwise needs WITH RECURSIVE.
            if (DBQueryUtil.isMssql()) {
                builder.append("WITH CHILDRESOURCES_CTE(PARENTID, RESOURCEID) AS ( ");
            } else {
                builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(PARENTID, RESOURCEID) AS ( ");
            }
            builder.append("  SELECT AM_PARENTCHILDMAPPER.PARENTID AS PARENTID, AM_PARENTCHILDMAPPER.CHILDID AS RESOURCEID ");
            builder.append("  FROM AM_ManagedObject ");
            builder.append("  INNER JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID ");
            builder.append("  WHERE AM_PARENTCHILDMAPPER.CHILDID = ? ");
            builder.append("  UNION ALL ");
            builder.append("  SELECT AM_PARENTCHILDMAPPER.PARENTID, CTE.PARENTID as RESOURCEID ");
            builder.append("  FROM AM_PARENTCHILDMAPPER ");
            builder.append("  INNER JOIN AM_ManagedObject parentmo ON AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID ");
            builder.append("  INNER JOIN CHILDRESOURCES_CTE CTE ON CTE.PARENTID = AM_PARENTCHILDMAPPER.CHILDID ");
            builder.append("  WHERE parentmo.TYPE = 'HAI') ");
            builder.append("SELECT PARENTID, RESOURCEID FROM CHILDRESOURCES_CTE ORDER BY RESOURCEID");
            StartUtil.printStr("getAllLevelParentGroups:CTE query to get child resources::::" + builder);
            ps = AMConnectionPool.getPreparedStatement(builder.toString());
            ps.setLong(1, haid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                haids.add(rs.getLong("PARENTID"));
            }
            haids.add(haid);
        } catch (Exception ex) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: getAllLevelParentGroups :: Exception => " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return haids;
    }

    /**
     * Builds the parent list from haid's ancestor groups. When childIDs is null, the children come
     * from getChildResourceIds on haid, and that list includes haid itself.
     */
    public static void refreshDowntimeSchedulerTasks(Long haid, List<Long> childIDs, boolean triggerOnlyChild) {
        if (childIDs == null) {
            childIDs = getChildResourceIds(Arrays.asList(haid));
        }
        refreshDowntimeSchedulerTasks(getAllLevelParentGroups(haid), childIDs, triggerOnlyChild);
    }

    /**
     * Finds tasks with STATUS=1 that are mapped to any of the given parent or child ids, and
     * queues an immediate check for each. With triggerOnlyChild set, the check covers only the
     * child list; otherwise each task's full resource set is read again. A null list is stored as
     * empty, so the check looks the resources up when it runs.
     */
    public static void refreshDowntimeSchedulerTasks(List<Long> parentResId, List<Long> childResIds, boolean triggerOnlyChild) {
        ResultSet rs = null;
        List<Long> taskIds = new ArrayList<>();
        try {
            if (childResIds == null) {
                childResIds = getChildResourceIds(parentResId);
            }
            List<Long> resIds = new ArrayList<>();
            resIds.addAll(parentResId);
            resIds.addAll(childResIds);
            String query = "select distinct AM_MAINTENANCECONFIG.TASKID from AM_TASKIDRESOURCEIDMAPPER , AM_MAINTENANCECONFIG "
                    + "where AM_MAINTENANCECONFIG.TASKID= AM_TASKIDRESOURCEIDMAPPER.TASKID and \tAM_MAINTENANCECONFIG.STATUS=1 and AM_TASKIDRESOURCEIDMAPPER.RESOURCEID IN " +DBUtil.getInConditonQueryfromListLong(resIds);
            rs = AMConnectionPool.executeQueryStmt(query) ;
            while (rs.next()) {
                long taskId = rs.getLong("TASKID");
                taskIds.add(taskId);
            }

            if (!taskIds.isEmpty()) {
                for (Long task : taskIds) {
                    List<Long> resIdsList = new ArrayList<>();
                    if (triggerOnlyChild) {
                        resIdsList = childResIds;
                    } else {
                        resIdsList = getResourceIdsForSpecificTask(String.valueOf(task));
                    }
                    // put replaces any request for this task that the poller has not yet taken.
                    IMMEDIATE_MAINTENANCE_CHECK.put(String.valueOf(task), resIdsList != null ? resIdsList : new ArrayList<>());
                }
            }
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: refreshDowntimeSchedulerTasks :: Exception => " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * For each parent, collects all descendants depth-first through getAllChildwithParentMonitors
     * and converts the string ids to Long, then appends the parents themselves. For example,
     * parent 10 with children 11 and 12 gives [11, 12, 10]. A fresh Vector is used per parent, so
     * a child shared by two parents appears twice.
     */
    private static List<Long> getChildResourceIds(List<Long> parentIds) {
        ResultSet rs = null;
        List<Long> childIds = new ArrayList<>();
        try {
            for (int i = 0; i < parentIds.size(); i++) {
                Vector<String> childId = new Vector<>();
                getAllChildwithParentMonitors(childId, parentIds.get(i).toString());
                List<Long> childIdsLong = childId.stream().map(Long::parseLong).collect(Collectors.toList());
                childIds.addAll(childIdsLong);
            }
            childIds.addAll(parentIds);
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: refreshDowntimeSchedulerTasks :: Exception => " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return childIds;
    }

    /**
     * Recursively appends every child of parentId to resids, joined against AM_ATTRIBUTES rows
     * filtered on attribute type and id. It skips rows with a null id, and rows whose type has no
     * AM_MANAGEDRESOURCETYPE entry unless that type is Process or Service. The join can return a
     * child once per matching attribute row; the contains check removes those repeats and also
     * stops the recursion if a cycle leads back to a visited id.
     */
    public static void getAllChildwithParentMonitors(Vector<String> resids, String parentId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select PARENTID ,RESOURCEID , AM_ManagedObject.TYPE,  AM_MANAGEDRESOURCETYPE.RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID left join AM_MANAGEDRESOURCETYPE on AM_ManagedObject.TYPE = AM_MANAGEDRESOURCETYPE.RESOURCETYPE " +
                    "  where AM_PARENTCHILDMAPPER.PARENTID= ? and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(parentId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String resId = rs.getString("RESOURCEID");
                if (((rs.getString("RESOURCETYPE") == null && !rs.getString("TYPE").equals("Process") && !rs.getString("TYPE").equals("Service"))) || (resId == null)) {
                    continue;
                }
                if (!resids.contains(resId)) {
                    resids.add(resId);
                    getAllChildwithParentMonitors(resids, resId);
                }
            }
        } catch (Exception ex) {
            AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: getAllChildwithParentMonitors :: Exception => " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Holds one maintenance window whose start and end are converted to system-zone millis when it
     * is built; timeZone is kept exactly as given. The work queue orders these objects by
     * scheduledTime.
     */
    public static class DowntimeTaskDetails{
        String taskId;
        long scheduledTime;
        long scheduledEndTime;
        String timeZone;

        public DowntimeTaskDetails(String name, String scheduledTime,String endTime, String timeZone) {
            this.taskId = name;
            this.scheduledTime = computeSystemTimeforTimeZoneTime(timeZone,Long.parseLong(scheduledTime));
            this.scheduledEndTime = computeSystemTimeforTimeZoneTime(timeZone,Long.parseLong(endTime));
            this.timeZone = timeZone;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String name) {
            this.taskId = name;
        }

        public long getScheduledTime() {
            return scheduledTime;
        }

        public void setScheduledTime(long scheduledTime) {
            this.scheduledTime = scheduledTime;
        }

        public long getScheduledEndTime() {
            return scheduledEndTime;
        }

        public void setScheduledEndTime(long scheduledEndTime) {
            this.scheduledEndTime = scheduledEndTime;
        }

        /**
         * Shifts a wall-clock value recorded in timeZone into the JVM default zone by adding the
         * difference between the two zones' offsets at that instant. A null zone, the text "null",
         * or a zone equal to the current default returns the value unchanged. For example, source
         * UTC+05:30 (offset 19800000) and a UTC system (offset 0) give timeinMillis minus
         * 19800000. Unknown zone ids fall back to GMT through TimeZone.getTimeZone.
         */
        public static long computeSystemTimeforTimeZoneTime(String timeZone, long timeinMillis) {
            if(timeZone == null || timeZone.trim().equalsIgnoreCase("null") || timeZone.equalsIgnoreCase((Calendar.getInstance().getTimeZone().getID()))) {
                return timeinMillis;
            }
            TimeZone sourceTimeZone = TimeZone.getTimeZone(timeZone);
            TimeZone systemTimeZone = TimeZone.getDefault();

            // Get the offsets in milliseconds
            int offsetSource = sourceTimeZone.getOffset(timeinMillis);
            int offsetSystem = systemTimeZone.getOffset(timeinMillis);

            // Calculate the difference and add it to the original milliseconds
            return timeinMillis + (offsetSystem - offsetSource);
        }
    }

}
