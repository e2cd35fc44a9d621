/*
 * Runs in the fixed @Order sequence on one back end started with running-state settings appended
 * to AMServer.properties; the stop hook writes the file's earlier bytes back. Most tests drive one
 * watcher directly (RepairFatalErrors, MemoryWarning, RunningStateRecorder or
 * ServerRepairFatalErrors). They then check database rows, a recorder file, or the text appended
 * to logs/diagnostic.txt after an offset taken before the action, so that only new lines count.
 * Effects that arrive later are polled in loops with deadlines. One test starts a second JVM on
 * this class's main so two processes compete for one recorder file.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The health watchers that AMServerFramework.callMain starts on the running back end and the
 * start's fill of the server tables: the memory warning, the running-state file (switched on
 * in ../conf/AMServer.properties), the hourly fatal-error check's rule on stalled data collection,
 * and the fill of the rows a host lacks in the server tables.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerHealthWatchersTest {

    /**
     * The properties file one level above the root; shippedProps keeps its bytes from before the
     * append.
     */
    private static Path props;
    private static byte[] shippedProps;

    @BeforeAll
    static void start() throws Exception {
        props = Paths.get(BackEnd.root(), "..", "conf", "AMServer.properties");
        shippedProps = Files.readAllBytes(props);
        // The settings are appended rather than replacing the file, so the shipped settings stay
        // in force; they are written before BackEnd.start so the start picks them up.
        Files.write(props, ("\nam.logRunningState=true\nam.logRunning.location=" + BackEnd.root() + "logs\nam.logRunningState.file=runningstate.txt"
                + "\nam.logRunning.format=Text\nam.logRunning.interval=1\n").getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        // Puts the shipped bytes back after the back end has stopped.
        Files.write(props, shippedProps);
    }

    /** What the server has written to logs/diagnostic.txt since the given length of it. */
    private static String diagnostics(int from) throws Exception {
        // Returns "" when the file does not exist yet; from must not exceed the file's length, so
        // callers pass a length read earlier from the same file.
        Path file = Paths.get(BackEnd.root(), "logs", "diagnostic.txt");
        return Files.exists(file) ? Files.readString(file).substring(from) : "";
    }

    @Test
    @Order(1)
    void fatalErrorCheckReportsDataCollectionStoppedForMoreThanHalfTheMonitors() throws Exception {
        long now = System.currentTimeMillis();
        int mark = diagnostics(0).length();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The table is emptied first, so the counts below are exactly these four rows.
            st.executeUpdate("delete from AM_MONITOR_ERRORS");
            // 910001 and 910002 were due to poll 7200000 ms (two hours) ago; 910003 and 910004 are
            // due 300000 ms (five minutes) from now.
            st.executeUpdate("insert into AM_MONITOR_ERRORS (RESOURCEID,NEXT_POLL) values (910001," + (now - 7200000) + "),(910002," + (now - 7200000)
                    + "),(910003," + (now + 300000) + "),(910004," + (now + 300000) + ")");
        }
        RepairFatalErrors check = new RepairFatalErrors();
        // the hour after which the check looks at data collection has passed
        Field dcchecktime = RepairFatalErrors.class.getDeclaredField("dcchecktime");
        dcchecktime.setAccessible(true);
        // With dcchecktime at 0, the data-collection part of the check runs on this call instead
        // of after its hour.
        dcchecktime.setLong(check, 0L);
        // 2 of 4 stalled is half, not more: nothing reported
        check.checkAMFatalErrors();
        assertFalse(diagnostics(mark).contains("Data collection stopped for"), diagnostics(mark));

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // 910004 is now overdue too: 3 of 4 stalled, which is more than half.
            st.executeUpdate("update AM_MONITOR_ERRORS set NEXT_POLL=" + (now - 7200000) + " where RESOURCEID=910004");
        }
        check.checkAMFatalErrors();
        assertTrue(diagnostics(mark).contains("Data collection stopped for 3 monitors in a total of 4 monitors"), diagnostics(mark));
    }

    @Test
    @Order(2)
    void memoryWarningFiresAboveItsThresholdAndRaisesIt() throws Exception {
        MemoryPoolMXBean pool = null;
        for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans()) {
            // Takes the first heap pool that supports a usage threshold, the pool whose threshold
            // the start has set.
            if (p.getType() == MemoryType.HEAP && p.isUsageThresholdSupported()) {
                pool = p;
                break;
            }
        }
        long max = pool.getUsage().getMax();
        // set by the start: 75% of the old generation (80% once crossed)
        assertTrue(pool.getUsageThreshold() == (long) (max * 0.75) || pool.getUsageThreshold() == (long) (max * 0.80), pool.getUsageThreshold() + " of " + max);
        int mark = diagnostics(0).length();
        // 0.001 is 0.1% of the pool's maximum, below current use, so the pool is over its
        // threshold at once; with a 1000 MB maximum that is 1 MB.
        MemoryWarning.setPercentageUsageThreshold(0.001);
        long end = System.currentTimeMillis() + 60000;
        // System.gc forces collections so the JVM measures the pool against its threshold; the
        // loop ends at 80% or after 60 s.
        while (pool.getUsageThreshold() != (long) (max * 0.80) && System.currentTimeMillis() < end) {
            System.gc();
            Thread.sleep(200);
        }
        // crossed: the warning raised the threshold to 80% and the listener logged it
        assertEquals((long) (max * 0.80), pool.getUsageThreshold());
        end = System.currentTimeMillis() + 10000;
        // The listener's log line arrives after the threshold change, so it gets up to 10 s more.
        while (!diagnostics(mark).contains("Memory usage low!!!") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(diagnostics(mark).contains("Memory usage low!!!"), diagnostics(mark));
        // crossed again: the threshold goes on to 85%
        MemoryWarning.setPercentageUsageThreshold(0.001);
        end = System.currentTimeMillis() + 60000;
        // The loop waits for at least 84% rather than the exact value, and the ratio is checked
        // against 0.85 within 0.001, because (long) truncates max * 0.85.
        while (pool.getUsageThreshold() < (long) (max * 0.84) && System.currentTimeMillis() < end) {
            System.gc();
            Thread.sleep(200);
        }
        assertEquals(0.85, (double) pool.getUsageThreshold() / max, 0.001);
    }

    @Test
    @Order(3)
    void runningStateIsRecordedWhenSwitchedOn() throws Exception {
        Path file = Paths.get(BackEnd.root(), "logs", "runningstate.txt");
        assertTrue(Files.exists(file));
        // Text format is read as UTF-16BE, and each line ends in "\n".
        String state = new String(Files.readAllBytes(file), StandardCharsets.UTF_16BE);
        assertTrue(state.contains("Current State :" + RunningStateRecorder.STATE_STARTED + "\n"), state);
        assertTrue(state.contains("Available Processors:" + Runtime.getRuntime().availableProcessors() + "\n"), state);
    }

    @Test
    @Order(4)
    void serverTablesRowsAHostLacksAreFilledFromAMManagedObject() throws Exception {
        // a Linux server over SSH, as LinuxHostMonitorTest adds it (the sshd of .ci/run)
        Map<String, String> ssh = new HashMap<>(Map.of("os", "Linux", "MODE", "SSH", "TELNETPORT", "2222", "username", "apmftp", "password", "apmftp"));
        ssh.putAll(Map.of("prompt", "$", "TIMEOUT", "40"));
        // Adds the Linux server over SSH on port 2222, with a poll value of 5 as elsewhere.
        Monitors.Added added = Monitors.addHost("Linux", "System", "linux-fill", "127.0.0.1", 2222, 5, ssh);
        assertTrue(added.resourceId > 0, added.log);
        String name = Monitors.value("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId);
        // discovery has made the server a Linux one and put it in the topology
        long end = System.currentTimeMillis() + 120000;
        while ((!"Linux".equals(Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId))
                || Monitors.value("select NAME from Node where NAME=?", name) == null) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Removing the host's three topology rows leaves exactly the gap the fill is meant to
            // close.
            for (String table : new String[] {"Node", "TopoObject", "ManagedObject"}) {
                st.executeUpdate("delete from " + table + " where NAME='" + name + "'");
            }
        }
        // Runs the fill as it would run at a restart.
        ServerRepairFatalErrors.fillMissingEntriesInServerTables(RepairOperation.EXECUTED_ON_RESTART);
        assertEquals("false", Monitors.value("select ISROUTER from Node where NAME=?", name));
        assertEquals("Linux", Monitors.value("select TYPE from ManagedObject where NAME=?", name));
        // the name looked up to its address
        assertEquals(java.util.List.of(java.net.InetAddress.getByName(name).getHostAddress(), "255.255.255.0"),
                Monitors.rows("select IPADDRESS, NETMASK from TopoObject where NAME=?", name).get(0));
    }

    @Test
    @Order(5)
    void debugInfoOverTheDefaultLimitLosesItsOldestFileFirst() throws Exception {
        // 5 + 2 + 4 MiB: over the default 10 MiB (the shipped settings have no am.html.dirsize),
        // and under the 8 MiB aimed at once the oldest is gone
        Path[] files = new Path[3];
        // 5 + 2 + 4 = 11 MiB; with trim0 deleted, 6 MiB remain. mib[i] << 20 turns MiB into bytes,
        // for example 5 << 20 = 5242880.
        int[] mib = {5, 2, 4};
        long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < files.length; i++) {
                files[i] = Paths.get(BackEnd.root(), "Debug-Info", "trim" + i + ".txt");
                Files.createDirectories(files[i].getParent());
                try (RandomAccessFile file = new RandomAccessFile(files[i].toFile(), "rw")) {
                    // setLength sizes the file without writing any content.
                    file.setLength(mib[i] << 20);
                }
                // Modification times: trim0 is 3 h old, trim1 2 h and trim2 1 h, so trim0 is the
                // oldest.
                files[i].toFile().setLastModified(now - (3 - i) * 3600000L);
            }
            RepairFatalErrors.deleteOldFiles();
            assertFalse(Files.exists(files[0]));
            assertTrue(Files.exists(files[1]) && Files.exists(files[2]));
        } finally {
            // Null entries are skipped because creation may have stopped partway through the loop.
            for (Path file : files) {
                if (file != null) {
                    Files.deleteIfExists(file);
                }
            }
        }
    }

    @Test
    @Order(6)
    void aLongErrorTextIsCutToFitTheBinaryRecord() throws Exception {
        Path file = Paths.get(BackEnd.root(), "logs", "runningstate-binary.dat");
        // A recorder of its own on a separate file in binary format, apart from the server's text
        // recorder.
        RunningStateRecorder recorder = new RunningStateRecorder(file.toFile());
        recorder.setfileFormat("Binary");
        recorder.start();
        try {
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for the short at byte 10 to read STATE_STARTED, so a record exists
            // before the error is written.
            while (java.nio.ByteBuffer.wrap(Files.readAllBytes(file)).getShort(10) != RunningStateRecorder.STATE_STARTED && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // Error code 7 with 1020 characters of text.
            recorder.setCurrentStateError(7, "x".repeat(1020));
            java.nio.ByteBuffer record = java.nio.ByteBuffer.wrap(Files.readAllBytes(file));
            // Record layout after the error: int code at 10, int text length at 14 (968, less than
            // the 1020 given), text from 18, short state at 18 + 968 = 986, long JVM start time at
            // 988.
            assertEquals(7, record.getInt(10));
            assertEquals(968, record.getInt(14));
            assertEquals(RunningStateRecorder.STATE_ERROR, record.getShort(18 + 968));
            assertEquals(ManagementFactory.getRuntimeMXBean().getStartTime(), record.getLong(20 + 968));
        } finally {
            recorder.stop();
            Files.deleteIfExists(file);
        }
    }

    @Test
    @Order(7)
    void aSecondProcessOnAHeldRunningStateFileIsRefused() throws Exception {
        Path file = Paths.get(BackEnd.root(), "logs", "runningstate-held.txt");
        RunningStateRecorder first = new RunningStateRecorder(file.toFile());
        first.setfileFormat("Text");
        // This JVM's recorder holds the file while the second process tries it.
        first.start();
        try {
            // another JVM starts a recorder on the same file (main below)
            Process second = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                    ServerHealthWatchersTest.class.getName(), file.toString()).redirectErrorStream(true).start();
            // Reading the merged output to its end before waitFor keeps the child from blocking on
            // a full pipe, and gives the failure message its text.
            String out = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Exit code 3 comes from main when its recorder is refused.
            assertEquals(3, second.waitFor(), out);
        } finally {
            // Stopping the first recorder releases the file before it is deleted.
            first.stop();
            Files.deleteIfExists(file);
        }
    }

    /** The second process: exits 3 when its recorder is refused the file, 0 when it started. */
    public static void main(String[] args) {
        // start throws IllegalStateException when the file is held, and the process exits 3;
        // otherwise it stops its recorder and exits 0.
        RunningStateRecorder recorder = new RunningStateRecorder(new java.io.File(args[0]));
        recorder.setfileFormat("Text");
        try {
            recorder.start();
        } catch (IllegalStateException refused) {
            System.exit(3);
        }
        recorder.stop();
        System.exit(0);
    }

    @Test
    @Order(8)
    void aHostWhoseCollectDataRowCannotGoInDoesNotHoldUpTheFill() throws Exception {
        // a server name longer than the CollectData address column that does not resolve: its
        // CollectData row fails and its HostDetails row goes in
        String name = "fill-" + "x".repeat(60) + "." + "y".repeat(40) + ".invalid";
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The .invalid top-level domain is reserved and never resolves, so only the
            // AM_ManagedObject row exists for this name.
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (910101,'" + name + "','Linux','fill',0)");
        }
        try {
            // The 150 s bound fails the test if the failing CollectData row holds up the fill.
            assertTimeoutPreemptively(Duration.ofSeconds(150), () -> ServerRepairFatalErrors.fillMissingEntriesInServerTables(RepairOperation.EXECUTED_ON_RESTART));
            assertEquals(name, Monitors.value("select RESOURCENAME from HostDetails where RESOURCENAME=?", name));
        } finally {
            // Cleans every table the fill may have written for this name, even when an assertion
            // failed.
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
                st.executeUpdate("delete from AM_ManagedObject where RESOURCEID=910101");
                st.executeUpdate("delete from HostDetails where RESOURCENAME='" + name + "'");
                for (String table : new String[] {"Node", "TopoObject", "ManagedObject"}) {
                    st.executeUpdate("delete from " + table + " where NAME='" + name + "'");
                }
            }
        }
    }
}
