/*
 * Seeds rows on a back end started once for the class, then calls run() on the
 * AMDataCleanupProcess instance that NmsUtil.runProcessModules holds under its class name, so one
 * cleanup runs at once on the test thread. The results are read back with plain SQL through the
 * rows helper.
 */
package com.adventnet.appmanager.server.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data cleanup process of NmsProcessesBE.conf, on the running back end: a run registers the
 * raw data table of the monitors' attributes (kept 5 hours) and deletes its rows older than that.
 */
class DataCleanupTest {

    /**
     * Serves as the monitor id of the raw data rows and as the Event ID of the trap, so each
     * test's rows can be picked out.
     */
    static final long RESID = 10000600L;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void runDeletesRawDataOlderThanItsRetention() throws Exception {
        long now = System.currentTimeMillis();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'cleanuptest','Tomcat-server','cleanuptest')");
            // The rows are 10, 6 and 1 hours old, and RESPONSETIME holds the age so the survivor
            // is named by it: with a 5-hour retention the 10 and 6 hour rows go, and only 1
            // remains.
            for (long hoursAgo : new long[] {10, 6, 1}) {
                st.execute("insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values (" + RESID + ",1,1," + hoursAgo + "," + (now - hoursAgo * 3600000L) + ")");
            }
        }

        // the scheduled run of the process (its first comes 15 minutes after the start)
        ((AMDataCleanupProcess) NmsUtil.runProcessModules.get(AMDataCleanupProcess.class.getName())).run();

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            assertEquals(List.of("1"), rows(st, "select RESPONSETIME from AM_ManagedObjectData where RESID=" + RESID));
            // The run also leaves the table's registration row, whose SCHEDULE_INTERVAL reads 5.
            assertEquals(List.of("5"), rows(st, "select SCHEDULE_INTERVAL from AM_DataCleanupInfo where TABLENAME='AM_ManagedObjectData'"));
        }
    }

    @Test
    void runKeepsTrapsYoungerThanTheirCleanupInterval() throws Exception {
        long now = System.currentTimeMillis();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // 720 hours is 30 days; the trap below is 24 hours old, well inside that, so the run
            // must keep it.
            st.execute("insert into AM_GLOBALCONFIG (NAME,VALUE) values ('am.unsolicited.trap.cleanup.interval.hours','720')");
            st.execute("insert into Event (ID,TEXT,SEVERITY,TTIME,GROUPNAME) values (" + RESID + ",'cleanuptest trap',1," + (now - 24 * 3600000L) + ",'AppManager_Trap')");
        }

        ((AMDataCleanupProcess) NmsUtil.runProcessModules.get(AMDataCleanupProcess.class.getName())).run();

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            assertEquals(List.of("cleanuptest trap"), rows(st, "select TEXT from Event where ID=" + RESID));
        }
    }

    /**
     * Returns the first column of each row as a string, in result order, and an empty list when
     * nothing matches; only the ResultSet is closed here, and the caller owns the Statement.
     */
    private static List<String> rows(Statement st, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }
}
