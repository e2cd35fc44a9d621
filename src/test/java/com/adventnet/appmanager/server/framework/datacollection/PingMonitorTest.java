/*
 * Checks the Ping Monitor end to end on the running back end. Each test feeds monitor settings
 * straight into a BulkDiscoveryJob through addPing, then reads the database through Monitors to
 * see whether a monitor row was created and what its poll stored. BackEnd is started once before
 * all tests and stopped after them, so both tests share one back end. The first test follows a
 * loopback host through add, poll, stored ping figures and availability severity; the second
 * checks that a blank host leaves no monitor behind.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.discovery.BulkDiscoveryJob;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ping monitor ("Ping Monitor"), added by the bulk add (BulkDiscoveryJob: AMPingDataCollector
 * pings the host, adds the monitor and is put on the URLMonitor scheduler), pinging 127.0.0.1 with
 * the system's ping command.
 */
class PingMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Runs one bulk add and returns the text the job wrote to its log file, so callers can use it
     * as an assertion message. dcprop and additionalProps are set fresh before run because the job
     * reads both, and the temporary log is removed in the finally block even when run throws.
     */
    private static String addPing(String host, String displayName) throws Exception {
        File log = File.createTempFile("bulkadd", ".log");
        try {
            BulkDiscoveryJob job = new BulkDiscoveryJob();
            job.dcprop = new Properties();
            job.additionalProps = new HashMap();
            job.additionalProps.put("monitortype", "Ping Monitor");
            job.additionalProps.put("displayname", displayName);
            job.additionalProps.put("givenhost", host);
            job.additionalProps.put("Timeout", "5");
            job.additionalProps.put("pollinterval", "300");
            job.additionalProps.put("logfile", log.getPath());
            job.run();
            return new String(Files.readAllBytes(log.toPath()));
        } finally {
            log.delete();
        }
    }

    @Test
    void addedHostIsPingedWithItsPacketsAndRoundTrip() throws Exception {
        String log = addPing("127.0.0.1", "ping-local");
        String id = Monitors.value("select RESOURCEID from AM_ManagedObject where TYPE='Ping Monitor' and DISPLAYNAME='ping-local'");
        // A null id means no monitor was created; the job's log becomes the failure message.
        assertTrue(id != null, log);
        int resid = Integer.parseInt(id);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(resid, 180000));
        // One AM_PINGDATA row is expected, with packets sent equal to packets received, a loss of
        // "0" and a round-trip time that parses to a number no lower than zero.
        List<List<String>> row = Monitors.rows("select PACK_SENT, PACK_RCVD, PACKLOSS_PERCENT, RTT from AM_PINGDATA where RESOURCEID=?", (long) resid);
        assertEquals(1, row.size());
        assertEquals(row.get(0).get(0), row.get(0).get(1));
        assertEquals("0", row.get(0).get(2));
        assertTrue(Double.parseDouble(row.get(0).get(3)) >= 0, row.get(0).get(3));
        assertEquals(Integer.valueOf(5), Monitors.severity(resid, "Availability"));
    }

    @Test
    void emptyHostIsRefused() throws Exception {
        // The returned log is ignored; only the absence of a row counts, under the given display
        // name or a blank one.
        addPing("", "ping-empty");
        assertNull(Monitors.value("select RESOURCEID from AM_ManagedObject where TYPE='Ping Monitor' and DISPLAYNAME in ('ping-empty', '')"));
    }
}
