package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CalendarUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public class DataCollectionControllerUtil {

    /**
     * Only emptiness is checked here. An empty list means no schedules are active.
     */
    private static ArrayList maintenanceTable;
	private static Hashtable messageTable;
    /**
     * While true, underMaintenance waits before it reads the tables.
     */
    private static boolean islocked;

    /**
     * Keyed by resource id string. Values hold StartTime, EndTime, TaskName, TimeZone,
     * TaskDescription and, for zoned schedules, StartTimeInSelectedTimezone.
     */
    public static Hashtable resunderMaintenance;

    /*
     * Checks whether the resource (or one of its parent groups) is inside an active
     * maintenance schedule, and updates the maintenance caches and alerts accordingly.
     */
    public static boolean underMaintenance(String resourceid, int attributeid, long collectiontime) {
        // Normalises the id so that "007" and "7" share cache and table keys. A non-numeric id
        // throws NumberFormatException out of the method.
        resourceid = String.valueOf(Integer.parseInt(resourceid));
        String resType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resourceid));
        // Monitor types containing this marker are never reported as under maintenance and leave
        // all caches untouched.
        if (resType != null && resType.contains("Site24x7")) {
            return false;
        }
        boolean isDataCollectionCall = false;
        boolean isDcDuringMaintenance = false;
        // A call counts as data collection only when both the attribute and the time are positive.
        // The id is dropped from dataCollectionResourceId here and added back at the end only if
        // collection still runs inside maintenance.
        if (collectiontime > 0L && attributeid > 0) {
            isDataCollectionCall = true;
            if (AMCacheHandler.dataCollectionResourceId.contains(resourceid)) {
                AMCacheHandler.dataCollectionResourceId.remove(resourceid);
            }
            String name = Thread.currentThread().getName();
            AMCacheHandler.setDcResourceIdVsThreadNameCache(resourceid, name);
        }
        // Callers block while islocked is set, polling every 200 ms with no timeout. An interrupt
        // is logged and the wait continues.
        while (islocked) {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // With no schedules loaded, the resource leaves underMaintenanceList and no queries
            // run. A null table also returns false through the catch.
            if (maintenanceTable.isEmpty()) {
                if (AMCacheHandler.underMaintenanceList != null) {
                    AMCacheHandler.underMaintenanceList.remove(resourceid);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean undermaintenance = false;
        boolean isDataCollection = false;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String attributeid_health = null;
        String timezone = null;
        try {
            long creationtime = 0L;
            String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID=" + resourceid + " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)";
            Vector gruoparray = new Vector();
            rs = AMConnectionPool.executeQueryStmt(querysubgroup);
            while (rs.next()) {
                creationtime = rs.getLong("CREATIONTIME");
                attributeid_health = rs.getString("ATTRIBUTEID");
                // A PARENTID that is SQL NULL or the text "null" adds no group. Process and
                // Service rows add their own RESOURCEID instead of the parent's, and they also
                // replace attributeid.
                if (rs.getString("PARENTID") != null && !rs.getString("PARENTID").trim().equalsIgnoreCase("null")) {
                    if (!rs.getString("RESOURCETYPE").equals("Process") && !rs.getString("RESOURCETYPE").equals("Service")) {
                        gruoparray.addElement(rs.getString("PARENTID"));
                    } else {
                        gruoparray.addElement(rs.getString("RESOURCEID"));
                        if (rs.getString("ATTRIBUTEID").equals("731")) {
                            attributeid = Integer.parseInt(rs.getString("ATTRIBUTEID"));
                        } else {
                            // The replacement id is the health attribute id minus one, so 1001
                            // gives 1000. Attribute 731 is kept as it is.
                            attributeid = Integer.parseInt(attributeid_health) - 1;
                        }
                    }
                }
                // attributeid 2200 is likewise replaced by the health attribute id minus one.
                // creationtime and attributeid_health keep the values of the last row read.
                if (attributeid == 2200) {
                    attributeid = Integer.parseInt(attributeid_health) - 1;
                    AMLog.logDowntimeScheduler("under maintenance method has been called for resid : " + resourceid + "attributeid " + attributeid);
                }
            }
            AMConnectionPool.closeResultSet(rs);
            String groupidstring = "";
            // With no parent groups, groupidstring stays empty and only schedules mapped to the
            // resource itself match.
            if (!gruoparray.isEmpty()) {
                groupidstring = "or " + getCondition("AM_TASKIDRESOURCEIDMAPPER.RESOURCEID", gruoparray);
            }
            // Type 4 is excluded here because the monthly query below handles it.
            String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TASKDESCRIPTION, AM_MAINTENANCECONFIG.TYPE, AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION ,AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and AM_MAINTENANCECONFIG.TYPE not in('4') and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=" + resourceid + " " + groupidstring + ") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                timezone = rs.getString("TIMEZONE");
                // "Now" is taken in each row's own timezone, so schedules in different zones are
                // compared against their local clocks.
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                String resid = rs.getString("RESID");
                if (rs.getInt("TYPE") == 1) {
                    try {
                        Hashtable h = new Hashtable();

                        // A daily schedule whose effective time has not passed yet is ignored.
                        if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() >= calendar.getTimeInMillis()) {
                            continue;
                        }

                        Calendar calendar1 = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();

                        Time starttime = rs.getTime("DAILY_STARTTIME");
                        Time endtime = rs.getTime("DAILY_ENDTIME");

                        calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), starttime.getHours(), starttime.getMinutes(), 0);
                        // A start hour later than the end hour means the window crosses midnight.
                        // For 22:00-02:00, at 01:30 the window runs from yesterday 22:00 to today
                        // 02:00. At 23:00 it runs from today 22:00 to tomorrow 02:00. The end
                        // minute counts as inside.
                        if (starttime.getHours() > endtime.getHours()) {
                            if (endtime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY) && (endtime.getHours() != calendar.get(Calendar.HOUR_OF_DAY) || endtime.getMinutes() >= calendar.get(Calendar.MINUTE))) {
                                // Day-of-month minus or plus one relies on the lenient Calendar.
                                // Day 0 rolls back to the last day of the previous month, and day
                                // 32 rolls forward into the next month.
                                calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                            } else {
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                            }
                        } else if (starttime.getHours() == endtime.getHours()) {
                            // Within one hour, a start minute after the end minute also wraps past
                            // midnight, as in 10:50-10:10. The window starts yesterday only while
                            // now is still before today's start minute.
                            if (starttime.getMinutes() > endtime.getMinutes()) {
                                if (starttime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY) && (starttime.getHours() != calendar.get(Calendar.HOUR_OF_DAY) || starttime.getMinutes() > calendar.get(Calendar.MINUTE))) {
                                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                                } else {
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                                }
                            } else {
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                            }
                        } else {
                            calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                        }
                        calendar1.set(Calendar.MILLISECOND, 0);
                        calendar2.set(Calendar.MILLISECOND, 0);
                        // Both window ends are inclusive.
                        if (calendar1.getTimeInMillis() > calendar.getTimeInMillis() || calendar2.getTimeInMillis() < calendar.getTimeInMillis()) {
                            continue;
                        }
                        undermaintenance = true;
                        AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());

                        try {
                            String temp = "";
                            if (messageTable.containsKey(resourceid)) {
                                messageTable.remove(resourceid);
                            }
                            // StartTime is today's window start if the schedule was already
                            // effective by then. It becomes the creation time instead if the
                            // resource was created after that start. If the schedule became
                            // effective inside this window, StartTime is the later of the
                            // effective time and the creation time.
                            if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar1.getTimeInMillis()) {
                                if (creationtime < calendar1.getTimeInMillis()) {
                                    // The literal text "null" for the timezone is treated the same
                                    // as no timezone.
                                    if (timezone != null && !"null".equals(timezone)) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                        // Timestamp.toString renders calendar1 as a wall-clock
                                        // reading in the JVM default zone. Parsing that text in
                                        // the schedule's zone gives the instant when the
                                        // schedule's zone shows the same reading. With a UTC
                                        // default and a UTC+5:30 schedule, 10:00 becomes 04:30
                                        // UTC. StartTimeInSelectedTimezone keeps the unconverted
                                        // value.
                                        formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                        formatter.setTimeZone(TimeZone.getDefault());
                                        h.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                        h.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                    } else {
                                        h.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                    }
                                } else {
                                    h.put("StartTime", creationtime);
                                }
                            } else if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime) {
                                h.put("StartTime", creationtime);
                            } else if (timezone != null && !"null".equals(timezone)) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                formatter.parse(rs.getTimestamp("DAILY_EFFECTFROMTIME").toString());
                                formatter.setTimeZone(TimeZone.getDefault());
                                h.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                h.put("StartTimeInSelectedTimezone", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
                            } else {
                                h.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
                            }
                            h.put("EndTime", new Long(calendar2.getTimeInMillis()));
                            h.put("TaskName", rs.getString("TASKNAME"));
                            h.put("TimeZone", timezone);
                            h.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                            // The same entry is stored under the matched RESID, which may be a
                            // parent group, and under the resource itself.
                            messageTable.put(resid, h);
                            messageTable.put(resourceid, h);
                            resunderMaintenance.put(resid, h);
                            resunderMaintenance.put(resourceid, h);
                            checkMaintenance(resourceid, messageTable, undermaintenance);
                            checkMaintenance(resid, messageTable, undermaintenance);
                            // DATACOLLECTION is read from the matching schedule only.
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                            if (isDataCollection && isDataCollectionCall) {
                                isDcDuringMaintenance = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } else if (rs.getInt("TYPE") == 2) {
                    try {
                        Hashtable h = new Hashtable();
                        // Day names map to the Calendar.DAY_OF_WEEK values, Sunday=1 through
                        // Saturday=7. An unknown name gives null, parseInt throws, and the outer
                        // catch skips the row.
                        h.put("Sunday", "1");
                        h.put("Monday", "2");
                        h.put("Tuesday", "3");
                        h.put("Wednesday", "4");
                        h.put("Thursday", "5");
                        h.put("Friday", "6");
                        h.put("Saturday", "7");
                        Calendar calendar1 = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();
                        Calendar calendar3 = Calendar.getInstance();
                        Calendar calendar4 = Calendar.getInstance();

                        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                        Time endtime = rs.getTime("WEEKLY_ENDTIME");
                        String startday = rs.getString("WEEKLY_STARTDAY");
                        String endday = rs.getString("WEEKLY_ENDDAY");

                        int startday_int = Integer.parseInt((String) h.get(startday));
                        int endday_int = Integer.parseInt((String) h.get(endday));

                        // calendar1 and calendar2 start from the current week in the default zone.
                        // Setting DAY_OF_WEEK moves within that week.
                        calendar1.set(Calendar.DAY_OF_WEEK, startday_int);
                        calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                        calendar1.set(Calendar.MINUTE, starttime.getMinutes());
                        calendar1.set(Calendar.SECOND, starttime.getSeconds());
                        calendar1.set(Calendar.MILLISECOND, 0);

                        calendar2.set(Calendar.DAY_OF_WEEK, endday_int);
                        calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
                        calendar2.set(Calendar.MINUTE, endtime.getMinutes());
                        calendar2.set(Calendar.SECOND, endtime.getSeconds());
                        calendar2.set(Calendar.MILLISECOND, 0);

                        // If the end falls earlier in the week than the start, the window wraps
                        // the week boundary. For example, Saturday 22:00 to Monday 06:00 moves
                        // Monday to the following week.
                        if (calendar1.getTimeInMillis() > calendar2.getTimeInMillis()) {
                            calendar2.add(Calendar.DATE, 7);
                        }
                        // Same window one week earlier, for windows that started last week
                        calendar3 = (Calendar) calendar1.clone();
                        calendar4 = (Calendar) calendar2.clone();
                        calendar3.add(Calendar.DATE, -7);
                        calendar4.add(Calendar.DATE, -7);

                        boolean thisweek = true;
                        if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            undermaintenance = true;
                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                        } else if (calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            undermaintenance = true;
                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar3.getTime() + "," + calendar3.getTimeInMillis() + " and completed @ " + calendar4.getTime() + "," + calendar4.getTimeInMillis());
                            thisweek = false;
                        }
                        // A matching row always ends the loop, so reaching here with
                        // undermaintenance false means this row did not match.
                        if (!undermaintenance) {
                            continue;
                        }
                        try {
                            Hashtable table = new Hashtable();
                            if (messageTable.containsKey(resourceid)) {
                                messageTable.remove(resourceid);
                            }
                            if (thisweek) {
                                if (calendar1.getTimeInMillis() < creationtime) {
                                    table.put("StartTime", creationtime);
                                } else if (timezone != null && !"null".equals(timezone)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                    formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                    formatter.setTimeZone(TimeZone.getDefault());
                                    table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                    table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                } else {
                                    table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                }
                                table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                            } else {
                                if (calendar3.getTimeInMillis() < creationtime) {
                                    table.put("StartTime", creationtime);
                                } else if (timezone != null && !"null".equals(timezone)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                    formatter.parse(new Timestamp(calendar3.getTimeInMillis()).toString());
                                    formatter.setTimeZone(TimeZone.getDefault());
                                    table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                    table.put("StartTimeInSelectedTimezone", new Long(calendar3.getTimeInMillis()));
                                } else {
                                    table.put("StartTime", new Long(calendar3.getTimeInMillis()));
                                }
                                table.put("EndTime", new Long(calendar4.getTimeInMillis()));
                            }
                            table.put("TaskName", rs.getString("TASKNAME"));
                            table.put("TimeZone", timezone);
                            table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                            messageTable.put(resourceid, table);
                            messageTable.put(resid, table);
                            resunderMaintenance.put(resourceid, table);
                            resunderMaintenance.put(resid, table);

                            checkMaintenance(resourceid, messageTable, undermaintenance);
                            checkMaintenance(resid, messageTable, undermaintenance);
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                            if (isDataCollection && isDataCollectionCall) {
                                isDcDuringMaintenance = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } else {
                    // Only schedule types 1, 2 and 3 are handled in this loop.
                    if (rs.getInt("TYPE") != 3) {
                        continue;
                    }
                    try {
                        // The custom range is inclusive at both ends.
                        if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis() || rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis()) {
                            continue;
                        }
                        undermaintenance = true;
                        AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + new Date(rs.getTimestamp("CUSTOM_STARTTIME").getTime()) + ",," + rs.getTimestamp("CUSTOM_STARTTIME").getTime() + " and completed @ " + new Date(rs.getTimestamp("CUSTOM_ENDTIME").getTime()) + "," + rs.getTimestamp("CUSTOM_ENDTIME").getTime());

                        try {
                            Hashtable h = new Hashtable();
                            if (messageTable.containsKey(resourceid)) {
                                messageTable.remove(resourceid);
                            }
                            if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
                                if (timezone != null && !"null".equals(timezone)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                    // The column's text form is parsed. A format mismatch throws
                                    // ParseException, and the inner catch only logs it.
                                    formatter.parse(rs.getString("CUSTOM_STARTTIME"));
                                    formatter.setTimeZone(TimeZone.getDefault());
                                    h.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                    h.put("StartTimeInSelectedTimezone", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                } else {
                                    h.put("StartTime", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                }
                            } else {
                                h.put("StartTime", creationtime);
                            }
                            h.put("EndTime", new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
                            h.put("TaskName", rs.getString("TASKNAME"));
                            h.put("TimeZone", timezone);
                            h.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                            messageTable.put(resourceid, h);
                            messageTable.put(resid, h);
                            resunderMaintenance.put(resourceid, h);
                            resunderMaintenance.put(resid, h);
                            checkMaintenance(resourceid, messageTable, undermaintenance);
                            checkMaintenance(resid, messageTable, undermaintenance);
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                            if (isDataCollection && isDataCollectionCall) {
                                isDcDuringMaintenance = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // The first row that matches ends the scan. Rows come ordered by DATACOLLECTION
                // descending, so a matching schedule that allows data collection takes precedence.
                break;
            }
            // A data-collection call inside a schedule that allows collection reports "not under
            // maintenance", so collection goes on. isDcDuringMaintenance still records the match.
            if (isDataCollection && isDataCollectionCall) {
                undermaintenance = false;
            }
            query = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=" + resourceid + " " + groupidstring + ") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
            if (DBQueryUtil.isMysql()) {
                // On MySQL the week-wise and date-wise columns are wrapped in TIME() so that
                // getTime reads a time of day.
                query = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=" + resourceid + " " + groupidstring + ") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            // This loop is skipped entirely once a daily, weekly or custom schedule has allowed
            // data collection for this call.
            while (rs.next() && !isDcDuringMaintenance) {
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                String resid = rs.getString("RESID");
                Calendar calendar1 = null;
                Calendar calendar2 = null;
                // Monthly rows that are not yet effective are skipped.
                if (rs.getInt("TYPE") != 4 || rs.getTimestamp("EFFECTFROMTIME").getTime() > calendar.getTimeInMillis()) {
                    continue;
                }
                String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
                try {
                    // SCHEDULEDMONTHS holds one character per month, indexed by Calendar.MONTH
                    // with 0 for January. '1' selects the month. A null or too-short string
                    // throws, and the row is skipped.
                    if (scheduledMonths.charAt(calendar.get(Calendar.MONTH)) == '1') {
                        boolean startOverFlow = false;
                        boolean endOverFlow = false;

                        if (rs.getBoolean("DATEWISE")) {
                            Time starttime = rs.getTime("DATEWISESTARTTIME");
                            Time endtime = rs.getTime("DATEWISEENDTIME");
                            int startdate_int = rs.getInt("STARTDATE");
                            int enddate_int = rs.getInt("ENDDATE");

                            // Negative dates count back from the end of the month
                            if (startdate_int < 0 && enddate_int < 0) {
                                startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + startdate_int + 1;
                                enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + enddate_int + 1;
                            }

                            calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(), starttime.getMinutes(), starttime.getSeconds());
                            // A returned date that differs from the one requested marks a date
                            // this month does not have, such as 31 in a 30-day month.
                            if (calendar1.get(Calendar.DATE) != startdate_int) {
                                startOverFlow = true;
                            }
                            calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(), endtime.getMinutes(), endtime.getSeconds());
                            if (calendar2.get(Calendar.DATE) != enddate_int) {
                                endOverFlow = true;
                            }
                            // A valid start with an overflowing end is clamped to the month's last
                            // moment. An overflowing start rules the row out at the range check
                            // below.
                            if (!startOverFlow && endOverFlow) {
                                calendar2 = CalendarUtil.getMaxTimeStampInMonth(calendar1);
                            }
                        } else {
                            Time starttime = rs.getTime("WEEKWISESTARTTIME");
                            Time endtime = rs.getTime("WEEKWISEENDTIME");
                            int startday_int = rs.getInt("STARTDAY");
                            int endafter_int = rs.getInt("ENDAFTER");
                            int startson_int = rs.getInt("STARTSON");

                            calendar1 = Calendar.getInstance();
                            calendar1 = CalendarUtil.getDate(startday_int, startson_int, calendar1.get(Calendar.MONTH), calendar1.get(Calendar.YEAR));

                            calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                            calendar1.set(Calendar.MINUTE, starttime.getMinutes());

                            calendar2 = CalendarUtil.computeEndDate(calendar1, endafter_int, endtime.getHours(), endtime.getMinutes());
                        }

                        if (!startOverFlow && calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            undermaintenance = true;
                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                            // isDataCollection is set only when the monthly window matches.
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                        }
                    }
                    if (!undermaintenance) {
                        continue;
                    }
                    try {
                        Hashtable table = new Hashtable();
                        if (messageTable.containsKey(resourceid)) {
                            messageTable.remove(resourceid);
                        }
                        // StartTime takes the effective time first, but only if the window began
                        // before it and the resource already existed. Next comes the creation
                        // time. Otherwise it is the window start.
                        if (calendar1.getTimeInMillis() < rs.getTimestamp("EFFECTFROMTIME").getTime() && rs.getTimestamp("EFFECTFROMTIME").getTime() >= creationtime) {
                            table.put("StartTime", rs.getTimestamp("EFFECTFROMTIME").getTime());
                        } else if (calendar1.getTimeInMillis() < creationtime) {
                            table.put("StartTime", creationtime);
                        } else if (timezone != null && !"null".equals(timezone)) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                            formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                            formatter.setTimeZone(TimeZone.getDefault());
                            table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                            table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                        } else {
                            table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                        }
                        table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                        table.put("TaskName", rs.getString("TASKNAME"));
                        table.put("TimeZone", timezone);
                        table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                        messageTable.put(resourceid, table);
                        messageTable.put(resid, table);
                        resunderMaintenance.put(resourceid, table);
                        resunderMaintenance.put(resid, table);

                        checkMaintenance(resourceid, messageTable, undermaintenance);
                        checkMaintenance(resid, messageTable, undermaintenance);
                        // Unless this match lets collection run during a data-collection call,
                        // scanning goes on to later rows. Setting the flag instead ends the loop
                        // through the loop condition.
                        if (!isDataCollection || !isDataCollectionCall) {
                            continue;
                        }
                        isDcDuringMaintenance = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
            // As with the first scan, permitting collection overrides the maintenance result.
            if (isDcDuringMaintenance) {
                undermaintenance = false;
            }
            // When nothing matched, checkMaintenanceUpTime runs for each parent group first and
            // then for the resource.
            if (!undermaintenance && !isDcDuringMaintenance) {
                if (!gruoparray.isEmpty()) {
                    for (int i = 0; i < gruoparray.size(); i++) {
                        checkMaintenanceUpTime((String) gruoparray.get(i));
                    }
                }
                checkMaintenanceUpTime(resourceid);
            }
            // An entry left in resunderMaintenance from an earlier call goes back to
            // checkMaintenance with undermaintenance false.
            if (!undermaintenance && resunderMaintenance.containsKey(resourceid) && !isDcDuringMaintenance) {
                checkMaintenance(resourceid, resunderMaintenance, undermaintenance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeResultSet(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // attributeid may be the derived value from the first query. A value of 0 skips the
        // threshold.
        if (attributeid != 0 && getAvailabilityUnderMaintenance() && (undermaintenance || isDcDuringMaintenance)) {
            AMThresholdApplier apply = new AMThresholdApplier();
            apply.applyThreshold(Integer.parseInt(resourceid), attributeid, 1L, collectiontime);
        }
        // Either every dependant alert is cleared, or only the health alert keyed resourceid + "_"
        // + health attribute, such as "12_1001".
        if (undermaintenance || isDcDuringMaintenance) {
            if (getAlertsClearUnderMaintenance()) {
                clearAllDependatantAlerts(resourceid);
            } else if (attributeid_health != null && getHealthUnderMaintenance()) {
                FaultUtil.clearAlert(resourceid + "_" + attributeid_health, false);
            }
        }
        try {
            // The contains check keeps the list free of duplicates. A resource collecting during
            // maintenance is removed, because undermaintenance is false for it.
            if (undermaintenance && !AMCacheHandler.underMaintenanceList.contains(resourceid)) {
                AMCacheHandler.underMaintenanceList.add(resourceid);
            } else if (!undermaintenance) {
                AMCacheHandler.underMaintenanceList.remove(resourceid);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // This restores the entry removed at the start when collection is still allowed inside
        // maintenance.
        if (isDcDuringMaintenance) {
            AMCacheHandler.dataCollectionResourceId.add(resourceid);
        }
        return undermaintenance;
    }
}
