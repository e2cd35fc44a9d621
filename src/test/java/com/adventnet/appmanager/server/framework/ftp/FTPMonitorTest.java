/*
 * Adds FTP monitors through Monitors.add against local FTP and SFTP servers, waits for the back
 * end's first poll, then checks the stored row, the downloaded copy and the Availability severity.
 * The shared args builder fills every field the monitor takes, so each test varies only the port,
 * the secure flag, the password and the download target. BackEnd starts once before all tests and
 * stops after them, so a monitor added by one test stays in the back end for the rest of the
 * class. A refused add shows as a resourceId of -1, and one case also checks the add log's text.
 */
package com.adventnet.appmanager.server.framework.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FTP/SFTP monitor (type file conf/CustomMonitors/FTP.xml) on the servers that .ci/run starts:
 * vsftpd on 127.0.0.1:21 and sshd on 127.0.0.1:2222, user apmftp / apmftp, whose home holds
 * hello.txt. Added by the bulk add, collected by FTPMonitorDataCollector on the back end's
 * scheduler.
 */
class FTPMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * A null download turns downloading off and leaves the local destination empty; any other
     * value turns it on and names where hello.txt is written. Upload stays off in every case.
     */
    private static Map<String, String> args(String port, String secured, String password, String download) {
        Map<String, String> args = new HashMap<>();
        args.put("Target Address", "127.0.0.1");
        args.put("Port No", port);
        args.put("Is Secured", secured);
        args.put("Timeout", "5");
        args.put("User Name", "apmftp");
        args.put("Password", password);
        args.put("Download File", download == null ? "no" : "yes");
        args.put("Remote Source File Name", "hello.txt");
        args.put("Local Destination File Name", download == null ? "" : download);
        args.put("Upload File", "no");
        args.put("Local Source File Name", "");
        args.put("Remote Destination File Name", "");
        return args;
    }

    @Test
    void ftpMonitorDownloadsTheFileAndIsAvailable() throws Exception {
        // A fresh temporary directory on each run means the file checked below can only have come
        // from this monitor's poll.
        File local = new File(Files.createTempDirectory("ftpmon").toFile(), "hello.txt");
        Monitors.Added added = Monitors.add("FTPMonitor", "ftp-local", 5, args("21", "no", "apmftp", local.getPath()));
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 180000 ms, three minutes, for awaitPoll to give 1; the row is read only
        // after that.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // Values come back as strings, so they are parsed as doubles before the at-least-one
        // checks.
        List<List<String>> row = Monitors.rows("select \"noOfFiles\", \"noOfDirectories\", \"fileSizeRetrieve\" from " + Monitors.scalarTable("FTPMonitor") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, row.size());
        assertTrue(Double.parseDouble(row.get(0).get(0)) >= 1, row.toString());
        assertTrue(Double.parseDouble(row.get(0).get(1)) >= 1, row.toString());
        // The local copy must hold exactly the remote file's bytes: "hello" and a newline.
        assertEquals("hello\n", new String(Files.readAllBytes(local.toPath())));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void sftpMonitorLogsInOverSsh() throws Exception {
        // Port 2222 with Is Secured set to yes makes the same monitor type log in over SSH; no
        // download is asked for.
        Monitors.Added added = Monitors.add("FTPMonitor", "sftp-local", 5, args("2222", "yes", "apmftp", null));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"noOfFiles\" from " + Monitors.scalarTable("FTPMonitor") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, row.size());
        assertTrue(Double.parseDouble(row.get(0).get(0)) >= 1, row.toString());
    }

    @Test
    void wrongPasswordAndServerDownAreRefusedAtAdd() throws Exception {
        Monitors.Added wrong = Monitors.add("FTPMonitor", "ftp-wrong", 5, args("21", "no", "nope", null));
        assertEquals(-1, wrong.resourceId);
        assertTrue(wrong.log.contains("Failed for monitor 'ftp-wrong'"), wrong.log);
        // Nothing listens on port 2, so the add fails at its connection check.
        Monitors.Added down = Monitors.add("FTPMonitor", "ftp-down", 5, args("2", "no", "apmftp", null));
        assertEquals(-1, down.resourceId);
        Monitors.Added sftpWrong = Monitors.add("FTPMonitor", "sftp-wrong", 5, args("2222", "yes", "nope", null));
        assertEquals(-1, sftpWrong.resourceId);
    }
}
