/*
 * Checks the Apache monitor against the local httpd. Each test calls Monitors.addHost with type
 * Apache-server and then reads the program's tables. A good add yields a positive resource id and,
 * once the first poll has run, rows in AM_ApacheDetails. A refused add yields -1, and its log is
 * printed when an assertion fails. The back end is started once for the whole class and stopped
 * after it.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Apache monitor (Apache-server, server type Apache), added by discovery (HostDiscoveryHandler:
 * ApacheDiscovery's check of the server, ScheduleApacheDataCollection's scheduling) and polled by
 * ApacheDataCollector on the back end's DataCollection scheduler, on the Apache httpd that .ci/run
 * starts on 127.0.0.1:8081 with server-status (and on 127.0.0.1:8082 behind the login apm / apm).
 */
class ApacheMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void addedServerIsCollectedFromServerStatus() throws Exception {
        // Only the status path is set, since the site on 8081 asks for no login.
        Map<String, String> settings = new HashMap<>();
        settings.put("serverstatusurl", "/server-status");
        Monitors.Added added = Monitors.addHost("Apache-server", "Apache", "apache-local", "127.0.0.1", 8081, 5, settings);
        assertTrue(added.resourceId > 0, added.log);
        // The new monitor row must keep the type name that was passed to addHost.
        assertEquals("Apache-server", Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // Rows are ordered newest first by COLLECTIONTIME, so the value checked comes from the
        // latest collection.
        assertEquals("1", Monitors.value("select ENABLESTATUS from AM_ApacheDetails where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId));
        // A single row must meet every filter at once: a 2.x version, Debian as the OS and at
        // least one busy server.
        assertNotNull(Monitors.value("select APACHEVERSION from AM_ApacheDetails where RESID=? and APACHEVERSION like '2.%' and OSVERSION='Debian' and BUSYSERVERS>0", (long) added.resourceId));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * Builds the settings for the site that needs a login: apacheauth turns the login on, the user
     * is always apm, and only the password changes.
     */
    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("apacheauth", "true");
        settings.put("apacheusername", "apm");
        settings.put("apachepassword", password);
        return settings;
    }

    @Test
    void statusPageBehindLoginIsCollectedWithItsLoginAndWrongPasswordRefused() throws Exception {
        Monitors.Added added = Monitors.addHost("Apache-server", "Apache", "apache-login", "127.0.0.1", 8082, 5, login("apm"));
        assertTrue(added.resourceId > 0, added.log);
        // AUTHENTICATION 1 in AM_APACHE_CONFIG shows that the add stored the login setting.
        assertEquals("1", Monitors.value("select AUTHENTICATION from AM_APACHE_CONFIG where RESID=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals("1", Monitors.value("select ENABLESTATUS from AM_ApacheDetails where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId));
        // Same site and user as above with a wrong password, so the add must be refused.
        Monitors.Added badpass = Monitors.addHost("Apache-server", "Apache", "apache-badpass", "127.0.0.1", 8082, 5, login("wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
    }

    @Test
    void closedPortAndEmptyHostAreRefusedAtAdd() throws Exception {
        // Port 1 is expected to have nothing listening, so the check made at add time finds no
        // server.
        Monitors.Added down = Monitors.addHost("Apache-server", "Apache", "apache-down", "127.0.0.1", 1, 5, new HashMap<>());
        assertEquals(-1, down.resourceId, down.log);
        // The port is the open 8081, so only the empty host can cause the refusal.
        Monitors.Added nohost = Monitors.addHost("Apache-server", "Apache", "apache-nohost", "", 8081, 5, new HashMap<>());
        assertEquals(-1, nohost.resourceId, nohost.log);
    }
}
