/*
 * Tests maintenance scheduling on the running back end, using an HAProxy monitor that start adds.
 * Tasks are created with DowntimeScheduleUtil.createDownTimeScheduler. The tests then watch
 * DataCollectionControllerUtil's resunderMaintenance map or underMaintenance,
 * DowntimeSchedulerHandler.TASKS_WITH_ACTUAL_TIME, or the downtime tables. The last test calls
 * DowntimeScheduleUtil.nextWindow directly on fixed times, so it needs no scheduler.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Maintenance windows: a task created through the program's own create path is scheduled by the
 * DowntimeSchedulerHandler that the running back end started, which opens the window of the
 * monitors it names; and the rules that place a task's next window.
 */
class MaintenanceWindowTest {

    /**
     * Resource id of the HAProxy monitor added in start; a value of 0 or less means that add
     * failed, which the first test asserts against.
     */
    static int monitor;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", "8404");
        args.put("StatsURI", "/haproxy?stats");
        args.put("UserName", "apm");
        args.put("Password", "apm");
        args.put("SSL", "false");
        // Port 8404 with the stats path and the login apm / apm; tests that use monitor rely on
        // this add having succeeded.
        monitor = Monitors.add("HAProxy", "haproxy-maintained", 5, args).resourceId;
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Creates a task of type 3 with one custom window, whose start and end are formatted to the
     * minute, so seconds are dropped. status is passed on unchanged (the tests use 0 and 1), and
     * the method returns whatever createDownTimeScheduler returns.
     */
    private static String createOneTimeTask(String name, int status, long start, long end) throws Exception {
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Hashtable<String, String> window = new Hashtable<>();
        window.put("STARTTIME", minute.format(start));
        window.put("ENDTIME", minute.format(end));
        ArrayList<Hashtable<String, String>> custom = new ArrayList<>();
        custom.add(window);
        return DowntimeScheduleUtil.createDownTimeScheduler(name, "test window", status, 3, null, null, null, null, null, null, null, null,
                new String[] {String.valueOf(monitor)}, null, null, TimeZone.getDefault().getID(), custom);
    }

    /**
     * Checks resunderMaintenance every 200 ms for the monitor's id as a string key. It returns
     * true as soon as the key is there; a false result always takes the full wait.
     */
    private static boolean awaitMaintenance(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (DataCollectionControllerUtil.resunderMaintenance.containsKey(String.valueOf(monitor))) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    @Test
    void windowsOfTasksOpenOnlyForAnEnabledTaskThatCoversNow() throws Exception {
        assertTrue(monitor > 0);
        // Rounds down to the whole minute to match the task format: 10:30:42 becomes 10:30:00, so
        // the disabled and "now" windows run from 10:29 to 10:34.
        long minuteStart = System.currentTimeMillis() / 60000 * 60000;
        // A disabled task and a window that is over open nothing.
        createOneTimeTask("disabled", 0, minuteStart - 60000, minuteStart + 240000);
        // This window ran from ten minutes ago until five minutes ago.
        createOneTimeTask("past", 1, minuteStart - 600000, minuteStart - 300000);
        // Neither the disabled task nor the past one may open a window within the 4 s wait.
        assertFalse(awaitMaintenance(4000));
        // An enabled task whose window is open now puts the monitor in maintenance.
        createOneTimeTask("now", 1, minuteStart - 60000, minuteStart + 240000);
        // The scheduler gets up to 15 s to act on the enabled task.
        assertTrue(awaitMaintenance(15000));
    }

    /**
     * Builds a type-4 task in which only the given month (counted from 0) is set to "on". Its
     * window runs from 00:00 to 23:59 on today's day of the month, and effectFrom is one day
     * (86400000 ms) in the past, so the task is already in effect.
     */
    private static void createMonthlyTask(String name, int month, int resourceId) throws Exception {
        Calendar today = Calendar.getInstance();
        String[] months = new String[12];
        months[month] = "on";
        Hashtable<String, String> window = new Hashtable<>();
        window.put("LAST", "false");
        window.put("STARTDATE", String.valueOf(today.get(Calendar.DATE)));
        window.put("STARTTIME", "00:00");
        window.put("ENDDATE", String.valueOf(today.get(Calendar.DATE)));
        window.put("ENDTIME", "23:59");
        ArrayList<Hashtable<String, String>> days = new ArrayList<>();
        days.add(window);
        String effectFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() - 86400000L);
        DowntimeScheduleUtil.createDownTimeScheduler(name, "test window", 1, 4, null, null, effectFrom, null, "date", "all", months, days,
                new String[] {String.valueOf(resourceId)}, null, TimeZone.getDefault().getID(), null);
    }

    @Test
    void aMonthlyWindowHoldsItsMonitorOnTheDaysOfTheMonthsItNames() throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", "8404");
        args.put("StatsURI", "/haproxy?stats");
        args.put("UserName", "apm");
        args.put("Password", "apm");
        args.put("SSL", "false");
        // A second HAProxy monitor, so the monthly windows do not touch the shared monitor.
        int other = Monitors.add("HAProxy", "haproxy-monthly", 5, args).resourceId;
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Today in next month's window only: not in maintenance; today in this month's: held.
        createMonthlyTask("next month", (month + 1) % 12, other);
        // The check runs with no wait, so the test expects the state to be set by the time
        // createDownTimeScheduler returns.
        assertFalse(DataCollectionControllerUtil.underMaintenance(other));
        createMonthlyTask("this month", month, other);
        assertTrue(DataCollectionControllerUtil.underMaintenance(other));
        // The downtime the window opened carries the task's description as its reason.
        try (Connection c = BackEnd.connect(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("select r.SHORT_DESCRIPTION from AM_MO_DowntimeData d join AM_DOWNTIMEREASON r on r.REASONID=d.REASONID where d.TYPE=3 and d.RESID=" + other)) {
            // The monitor's TYPE 3 downtime row, joined to its reason, must exist.
            assertTrue(rs.next());
            assertEquals("test window", rs.getString(1));
        }
    }

    @Test
    void aWeekWiseMonthlyTaskThatCoversNowIsScheduled() throws Exception {
        Calendar today = Calendar.getInstance();
        String[] months = new String[12];
        months[today.get(Calendar.MONTH)] = "on";
        // The n-th of today's weekday, all day.
        Hashtable<String, String> window = new Hashtable<>();
        // DAY_OF_WEEK_IN_MONTH counts which of the month's weekdays of its kind today is: the
        // 15th, if it is a Wednesday, is the third one, since days 1-7 give 1 and days 8-14 give
        // 2.
        window.put("STARTSON", String.valueOf(today.get(Calendar.DAY_OF_WEEK_IN_MONTH)));
        // Calendar numbers the weekdays from 1 for Sunday to 7 for Saturday.
        window.put("STARTDAY", String.valueOf(today.get(Calendar.DAY_OF_WEEK)));
        window.put("STARTTIME", "00:00");
        // With ENDAFTER 0, the assertions below expect the window to end on the day it starts.
        window.put("ENDAFTER", "0");
        window.put("ENDTIME", "23:59");
        ArrayList<Hashtable<String, String>> weeks = new ArrayList<>();
        weeks.add(window);
        String effectFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() - 86400000L);
        String task = DowntimeScheduleUtil.createDownTimeScheduler("monthly week-wise", "test window", 1, 4, null, null, effectFrom, null, "week", "all", months, weeks,
                new String[] {String.valueOf(monitor)}, null, TimeZone.getDefault().getID(), null);
        // Today set to local midnight, which is the START_TIME the handler is expected to record.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The handler's map is keyed by the string that createDownTimeScheduler returned.
        HashMap<String, String> times = DowntimeSchedulerHandler.TASKS_WITH_ACTUAL_TIME.get(task);
        assertEquals(String.valueOf(today.getTimeInMillis()), times.get(DowntimeSchedulerHandler.START_TIME));
        // The end is midnight plus 23:59, that is (23 * 60 + 59) * 60000 = 86340000 ms later.
        assertEquals(String.valueOf(today.getTimeInMillis() + (23 * 60 + 59) * 60000L), times.get(DowntimeSchedulerHandler.END_TIME));
    }

    @Test
    void aUserKeepsTheMonthlyTaskTheyOwnInTheirList() throws Exception {
        // Writes the rows directly: user 9005500 owns the disabled daily task 9005501 (TYPE 1) and
        // the disabled monthly task 9005502 (TYPE 4).
        try (Connection c = BackEnd.connect(); Statement st = c.createStatement()) {
            st.execute("insert into AM_UserPasswordTable (USERID,USERNAME) values (9005500,'taskowner')");
            st.execute("insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME,STATUS,TYPE) values (9005501,'owned daily',0,1),(9005502,'owned monthly',0,4)");
            st.execute("insert into AM_DAILYMAINTENANCE (TASKID) values (9005501)");
            st.execute("insert into AM_MONTHLYMAINTENANCE (TASKID) values (9005502)");
            st.execute("insert into AM_MAINTENANCETASK_USER_MAPPING (TASKID,USERID) values (9005501,9005500),(9005502,9005500)");
        }
        // Each candidate passed in carries only its TASKID.
        ArrayList<Properties> tasks = new ArrayList<>();
        for (String id : new String[] {"9005501", "9005502"}) {
            Properties task = new Properties();
            task.setProperty("TASKID", id);
            tasks.add(task);
        }
        ArrayList<Properties> owned = DowntimeScheduleUtil.getTaskListofUser("taskowner", tasks);
        // A null result counts as 0, so a failure reports a count instead of throwing a
        // NullPointerException.
        assertEquals(2, owned == null ? 0 : owned.size());
    }

    /**
     * Returns a local time dayOffset days after a fixed Wednesday, at hour:minute, with seconds
     * and milliseconds zeroed so results compare exactly; adding to DAY_OF_YEAR rolls over the end
     * of a month.
     */
    private static long at(int dayOffset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 11, hour, minute, 0); // a Wednesday
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, dayOffset);
        return c.getTimeInMillis();
    }

    @Test
    void nextWindowIsTheOpenOneOrTheComingOne() {
        // now is that Wednesday at 10:30, so the daily 10:00-11:00 window is open and is returned
        // with today's start and end.
        long now = at(0, 10, 30);
        // Daily 10:00-11:00 is open now; 09:00-10:00 is over and comes again tomorrow.
        assertArrayEquals(new long[] {at(0, 10, 0), at(0, 11, 0)}, DowntimeScheduleUtil.nextWindow(now, -1, Time.valueOf("10:00:00"), -1, Time.valueOf("11:00:00"), Calendar.DAY_OF_YEAR));
        // 09:00-10:00 ended half an hour before now, so tomorrow's window (offset 1) is expected.
        // In the calls below, an end earlier than its start crosses midnight, giving yesterday
        // 23:00 to today 01:00 for 00:30. Friday to Monday asked on Wednesday gives Friday at
        // offset 2 and Monday at offset 5.
        assertArrayEquals(new long[] {at(1, 9, 0), at(1, 10, 0)}, DowntimeScheduleUtil.nextWindow(now, -1, Time.valueOf("09:00:00"), -1, Time.valueOf("10:00:00"), Calendar.DAY_OF_YEAR));
        // A nightly window 23:00-01:00 that began yesterday is still open at 00:30.
        assertArrayEquals(new long[] {at(-1, 23, 0), at(0, 1, 0)}, DowntimeScheduleUtil.nextWindow(at(0, 0, 30), -1, Time.valueOf("23:00:00"), -1, Time.valueOf("01:00:00"), Calendar.DAY_OF_YEAR));
        // Weekly Friday 22:00 to Monday 06:00, asked on a Wednesday: the coming weekend.
        assertArrayEquals(new long[] {at(2, 22, 0), at(5, 6, 0)}, DowntimeScheduleUtil.nextWindow(now, Calendar.FRIDAY, Time.valueOf("22:00:00"), Calendar.MONDAY, Time.valueOf("06:00:00"), Calendar.WEEK_OF_YEAR));
    }
}
