package com.adventnet.appmanager.server.framework.msmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MSMQ monitor (type file conf/CustomMonitors/MSMQ.xml) in PowerShell mode: added by the bulk
 * add (MSMQDataCollector.CheckAuthentication runs TestConnectivity.ps1), polled on the back end's
 * scheduler (FetchMSMQOutput.ps1). PowerShell and the Windows host are the stand-in
 * stubs/windows/pwsh (am.powershell.path), which answers from the host's files written here.
 */
class MSMQMonitorTest {

    /**
     * Host directories live under the user's home; host() creates them, and the first test
     * rewrites the accounts file inside.
     */
    static final Path HOSTS = Path.of(System.getProperty("user.home"), ".windows-hosts");

    @BeforeAll
    static void start() throws Exception {
        // the tests run in target/test-home/working
        System.setProperty("am.powershell.path", Path.of("../../../stubs/windows/pwsh").toAbsolutePath().normalize().toString());
        Path host = host("127.0.0.1", "apm\tMq-s3cret\n");
        // MSMQ is running and MSMQTriggers is stopped, which the first test expects as one up and
        // one down child service.
        Files.writeString(host.resolve("Win32_Service.tsv"), "Name\tState\nMSMQ\tRunning\nMSMQTriggers\tStopped\n");
        // One header line and one value line; the first test expects 12, 3, 6144 and 9 from the
        // incoming messages, IP sessions, total bytes and total messages columns.
        Files.writeString(host.resolve("Win32_PerfFormattedData_MSMQ_MSMQService.tsv"),
                "IncomingMessagesPersec\tOutgoingMessagesPersec\tIPSessions\tSessions\tTotalbytesinallqueues\tTotalmessagesinallqueues\n"
                        + "12\t7\t3\t4\t6144\t9\n");
        // Queue names hold backslashes and a dollar sign, escaped for Java; each line becomes one
        // queue child with its byte and message counts.
        Files.writeString(host.resolve("Win32_PerfFormattedData_MSMQ_MSMQQueue.tsv"),
                "Name\tBytesinJournalQueue\tBytesinQueue\tMessagesinJournalQueue\tMessagesinQueue\n"
                        + "win1\\private$\\orders\t0\t4096\t0\t6\n"
                        + "win1\\private$\\invoices\t512\t2048\t1\t3\n");
        // a host that answers PowerShell but has no Message Queuing
        Files.writeString(host("localhost", "apm\tMq-s3cret\n").resolve("Win32_Service.tsv"), "Name\tState\nSpooler\tRunning\n");
        // The back end starts only after the PowerShell path and the host files are in place.
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Creates the host directory if needed and overwrites its accounts file, so a second call
     * replaces the accounts; returns the directory for the class files.
     */
    private static Path host(String name, String accounts) throws Exception {
        Path dir = HOSTS.resolve(name);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("accounts"), accounts);
        return dir;
    }

    private static Map<String, String> args(String host, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", host);
        args.put("UserName", "apm");
        args.put("Password", password);
        args.put("Powershell", "True");
        args.put("Timeout", "60");
        return args;
    }

    /** The poll's error message (AM_MONITOR_ERRORS) once it holds the text, or the last one seen. */
    private static String awaitError(int resourceId, String text) throws Exception {
        // Stays null if no error row is ever read; otherwise holds the last message seen, even if
        // it lacks the text, so callers must check the text themselves.
        String error = null;
        // Checks every 2000 ms for up to 150000 ms; the sleep is the loop's update step, so it
        // runs only after a check that misses.
        for (long end = System.currentTimeMillis() + 150000; System.currentTimeMillis() < end; Thread.sleep(2000)) {
            error = Monitors.value("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=?", (long) resourceId);
            if (error != null && error.contains(text)) {
                break;
            }
        }
        return error;
    }

    /**
     * Counters, services (the stopped triggers service down) and queues of the first poll; after
     * the account's password changes, a poll reports the monitor down with the script's error.
     */
    @Test
    void addedHostIsCollectedAndChangedPasswordIsReported() throws Exception {
        // The password matches the accounts file written in start.
        Monitors.Added added = Monitors.add("MSMQ", "msmq-win1", 1, args("127.0.0.1", "Mq-s3cret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"Incoming Messages/sec\", \"IP Sessions\", \"Total bytes in all Queues\", \"Total messages in all Queues\" from "
                + Monitors.scalarTable("MSMQ") + " where RESOURCEID=?", (long) added.resourceId);
        // Each value goes through double to long to drop any decimal part before the comparison.
        assertEquals("[12, 3, 6144, 9]", scalar.get(0).stream().map(v -> String.valueOf((long) Double.parseDouble(v))).toList().toString());

        // Queue figures sit in a tabular table whose name is looked up for the "Microsoft Message
        // Queue Stats" table of the MSMQ type; it is joined to the child monitors through
        // AM_PARENTCHILDMAPPER.
        String queues = ConfMonitorUtil.getInstance().getCurrentTabularTableName("MSMQ", "Microsoft Message Queue Stats");
        List<List<String>> rows = Monitors.rows("select m.DISPLAYNAME, q.\"Bytes in Queue\", q.\"Messages in Queue\", q.\"Bytes in Journal Queue\" from " + queues
                + " q, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and q.RESOURCEID=m.RESOURCEID order by m.DISPLAYNAME", (long) added.resourceId);
        // Sorted by name, invoices comes before orders. A trailing ".0" is cut from each value so
        // counts stored as doubles compare as whole numbers, and each doubled backslash is Java's
        // escape for one.
        assertEquals("[[win1\\private$\\invoices, 2048, 3, 512], [win1\\private$\\orders, 4096, 6, 0]]",
                rows.stream().map(r -> r.stream().map(v -> v.replaceAll("\\.0$", "")).toList()).toList().toString());

        // Child service monitors are found by display name under this monitor; their ids come back
        // as strings and are parsed to ints below.
        String triggers = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.DISPLAYNAME=?",
                (long) added.resourceId, "Message Queuing Triggers");
        String running = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.DISPLAYNAME=?",
                (long) added.resourceId, "Message Queuing");
        // The stopped triggers service is expected at severity 1 and the running service at 5,
        // while the monitor itself stays at 5.
        assertEquals(Integer.valueOf(1), Monitors.severity(Integer.parseInt(triggers), "Availability"));
        assertEquals(Integer.valueOf(5), Monitors.severity(Integer.parseInt(running), "Availability"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));

        // Changing the password in the accounts file makes later polls fail to log in, with
        // nothing re-added.
        Files.writeString(HOSTS.resolve("127.0.0.1").resolve("accounts"), "apm\tchanged\n");
        try {
            // String.valueOf turns a null result into "null", so a missing error fails the
            // assertion instead of throwing.
            assertTrue(String.valueOf(awaitError(added.resourceId, "Access is denied")).contains("Access is denied"));
            assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
        } finally {
            // Restores the password even if the checks fail, so the host stays as start wrote it
            // for the other test, whose run order is not fixed.
            Files.writeString(HOSTS.resolve("127.0.0.1").resolve("accounts"), "apm\tMq-s3cret\n");
        }
    }

    /**
     * Refused at the add: a wrong password (the script's error), a timeout outside 60 to 900
     * seconds, WMI mode on a server that is not Windows. A host without the MSMQ service is added
     * and its poll reports the service missing.
     */
    @Test
    void wrongPasswordIsRefusedAndMissingServiceIsReported() throws Exception {
        // "guess" does not match the accounts file, so the connectivity check fails with the
        // script's access error.
        Monitors.Added wrong = Monitors.add("MSMQ", "msmq-wrong", 5, args("127.0.0.1", "guess"));
        assertEquals(-1, wrong.resourceId, wrong.log);
        assertTrue(wrong.log.contains("Failed for monitor 'msmq-wrong'") && wrong.log.contains("Access is denied"), wrong.log);
        Map<String, String> quick = args("127.0.0.1", "Mq-s3cret");
        // 30 seconds lies below the allowed range, so the add is refused with the
        // am.msmq.invalid.arguments.timeout key.
        quick.put("Timeout", "30");
        Monitors.Added timeout = Monitors.add("MSMQ", "msmq-timeout", 5, quick);
        assertEquals(-1, timeout.resourceId, timeout.log);
        assertTrue(timeout.log.contains("am.msmq.invalid.arguments.timeout"), timeout.log);
        Map<String, String> wmi = args("127.0.0.1", "Mq-s3cret");
        // Powershell set to False selects WMI mode, which the add refuses because the back end is
        // not running on Windows.
        wmi.put("Powershell", "False");
        Monitors.Added notWindows = Monitors.add("MSMQ", "msmq-wmi", 5, wmi);
        assertEquals(-1, notWindows.resourceId, notWindows.log);
        assertTrue(notWindows.log.contains("not running in a Windows machine"), notWindows.log);

        // localhost accepts the same login but lists only Spooler, so the add succeeds and the
        // missing service shows up only as the poll's error.
        Monitors.Added bare = Monitors.add("MSMQ", "msmq-bare", 5, args("localhost", "Mq-s3cret"));
        assertTrue(bare.resourceId > 0, bare.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(bare.resourceId, 180000));
        // The error must equal the key exactly, not merely contain it.
        assertEquals("am.msmq.powershell.service.notfound", awaitError(bare.resourceId, "am.msmq.powershell.service.notfound"));
    }
}
