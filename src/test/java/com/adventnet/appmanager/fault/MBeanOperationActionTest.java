/*
 * Drives two alarm actions end to end on the running back end, both reaching this same JVM through
 * a JMX RMI connector that the class starts once. Setup registers a Recorder on the platform MBean
 * server and then serves it on a free port. Each action test adds a monitor pointed at that port,
 * inserts threshold, action and mail rows straight into the database, loads the new threshold
 * entries into the cache, and raises a critical alarm by applying a value above the critical
 * threshold. The first test then waits for the Recorder's call and the second for the thread
 * dump's row and page, and both wait for the action's mail. A third test checks the CPU count
 * fallback on its own.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.server.jdk15.datacollection.JvmMonitorTest;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MBean operation action (type 4) as the running back end takes it: an alarm of a JMX
 * application monitor (JMX1.2-MX4J-RMI, added by discovery; the application is this JVM, its
 * MBeans served on a JMX RMI connector at 127.0.0.1, user apm / apm) invokes the operation of the
 * MBean that the monitor's attribute group names, with the action's arguments ($ values
 * replaced), and mails the result; the thread dump action (type 7) of a JVM monitor (JDK1.5) of
 * this JVM takes its dump over JMX, keeps it as a page under working/Debug-Info/ThreadDump
 * (AM_MONITOR_DEBUG_INFO) and mails its address.
 */
class MBeanOperationActionTest {

    /**
     * Eight random characters placed in monitor names, the operation's argument and mail subjects,
     * so each wait matches only what this run produced.
     */
    static final String TAG = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Filled by Recorder.record on whichever back end thread invokes the operation while the test
     * thread polls it; the copy-on-write list lets both touch it without locking.
     */
    static final List<String> recorded = new CopyOnWriteArrayList<>();
    /**
     * Chosen once at setup; the JMX application monitor and the JVM monitor both connect to this
     * port.
     */
    static int port;
    static JMXConnectorServer server;

    /** The MBean of the application: record(what) keeps what it was given. */
    public interface RecorderMBean {
        void record(String what);
    }

    /**
     * A standard MBean: JMX exposes record as an operation because the class implements an
     * interface named after it with the MBean suffix.
     */
    public static class Recorder implements RecorderMBean {
        @Override
        public void record(String what) {
            recorded.add(what);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // Registered before the connector starts serving, under the same object name that the
        // first test stores as the attribute group's name, which is how the action finds the MBean
        // to invoke.
        ManagementFactory.getPlatformMBeanServer().registerMBean(new Recorder(), new ObjectName("apm.test:type=Recorder"));
        port = JvmMonitorTest.freePort();
        server = JvmMonitorTest.serve(port);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        BackEnd.stop();
    }

    @Test
    void alarmInvokesTheOperationOfTheApplicationsMBean() throws Exception {
        Map<String, String> login = new HashMap<>();
        login.put("jndiurl", "/jmxrmi");
        login.put("username", "apm");
        login.put("password", "apm");
        // Discovery adds the JMX application monitor at this JVM's connector; a resource ID that
        // is not positive fails the test with the discovery log as its message.
        Monitors.Added app = Monitors.addHost("JMX1.2-MX4J-RMI", "JMX1.2-MX4J-RMI", "jmx-action-" + TAG, "127.0.0.1", port, 5, login);
        assertTrue(app.resourceId > 0, app.log);
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The attribute, its threshold and the mapping make the alarm: critical above 90,
            // warning above 50, clear at 50 or below, so the value 95 applied further down falls
            // in the critical band.
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (900201,'JMX1.2-MX4J-RMI','Sessions',0,'Sessions','')");
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900201,'sessions',1,'GT',90,'Too many sessions','GT',50,'Many sessions','LE',50,'Sessions fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + app.resourceId + ",900201,900201)");
            // Inserted only when no mail settings row 1 exists, so whichever class runs first in
            // the same database sets it and later ones keep it.
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) select 1,'localhost','25' where not exists (select 1 from AM_MAILSETTINGS where ID=1)");
            // Mail profile 900202 is a separate action that the MBean action names through
            // EMAIL_ACTION_ID.
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900202,'mbeanmail',1)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900202,'apm@localhost','root+" + TAG + "@localhost','MBean " + TAG + "','Operation run',1,1)");
            // The group's name is the Recorder's object name, which ties group 900201 of this
            // monitor to that MBean.
            st.execute("insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values (900201,'apm.test:type=Recorder'," + app.resourceId + ")");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900201,'mbean',4)");
            // One argument, described at index 1 as a String; its stored value holds a $SEVERITY
            // placeholder, so after replacement the Recorder receives the tag followed by
            // Critical.
            st.execute("insert into AM_MBEANOPERATIONACTION (ID,GROUPID,OPERATIONNAME,ARGSCOUNT,EMAIL_ACTION_ID) values (900201,900201,'record',1,900202)");
            st.execute("insert into AM_MBEANOPERATIONACTION_ARGDETAILS (ARG_ID,AM_MBEANOPERATIONACTIONID,ARGINDEX,ARGTYPE) values (900201,900201,1,'java.lang.String')");
            st.execute("insert into AM_MBEANOPERATIONACTION_ARGVALUES (ARG_ID,VALUE) values (900201,'" + TAG + " $SEVERITY')");
            // Severity 1 selects the alarm severity that runs the action; the recorded text
            // expected below shows it is the critical one.
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + app.resourceId + ",900201,1,900201)");
        }
        // The rows went straight to the database, so the threshold profile and the
        // resourceId_attribute configuration are loaded into the cache before the threshold is
        // applied.
        AMCacheHandler.setThresholdProfileinCache("900201");
        AMCacheHandler.setThresholdconfiguration(app.resourceId + "_900201");
        // 95 is above the critical value 90, so this raises the critical alarm that runs the
        // action; the test expects 1 back.
        assertEquals(1, new AMThresholdApplier().applyThreshold(app.resourceId, 900201, 95L, System.currentTimeMillis()));

        // Polls until the Recorder holds a first entry, then compares it with the tag plus the
        // replaced severity.
        assertEquals(TAG + " Critical", AlarmActionsTest.waitFor(() -> recorded.isEmpty() ? null : recorded.get(0), "the operation's call"));
        AlarmActionsTest.waitForMail("MBean " + TAG);
    }

    @Test
    void alarmTakesAThreadDumpOfTheJvm() throws Exception {
        Map<String, String> login = new HashMap<>();
        login.put("jndiurl", "/jmxrmi");
        login.put("username", "apm");
        login.put("password", "apm");
        // The JVM monitor points at the same connector, so the dump it takes is of this test's own
        // JVM.
        Monitors.Added jvm = Monitors.addHost("JDK1.5", "JDK1.5", "jvm-action-" + TAG, "127.0.0.1", port, 5, login);
        assertTrue(jvm.resourceId > 0, jvm.log);
        // Waits up to three minutes for the first poll to report 1 before the alarm is configured.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(jvm.resourceId, 180000));
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (900401,'JDK1.5','Blocked',0,'Blocked threads','')");
            // Critical above 9, warning above 5; the value 12 applied below is therefore critical.
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900401,'blocked',1,'GT',9,'Too many blocked','GT',5,'Blocked','LE',5,'Fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + jvm.resourceId + ",900401,900401)");
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) select 1,'localhost','25' where not exists (select 1 from AM_MAILSETTINGS where ID=1)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900402,'apm@localhost','root+" + TAG + "@localhost','Dump " + TAG + "','Thread dump',2,1)");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900401,'threaddump',7)");
            st.execute("insert into AM_JREACTIONS (ID,TYPE,DELAY,COUNT,EMAIL_ACTION_ID,TARGET_RESID) values (900401,1,1,1,900402,0)");
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + jvm.resourceId + ",900401,1,900401)");
        }
        AMCacheHandler.setThresholdProfileinCache("900401");
        AMCacheHandler.setThresholdconfiguration(jvm.resourceId + "_900401");
        // 12 is above 9, so the critical alarm runs the thread dump action mapped at severity 1.
        assertEquals(1, new AMThresholdApplier().applyThreshold(jvm.resourceId, 900401, 12L, System.currentTimeMillis()));

        // The query throws until the dump's row exists; the lambda turns that into null so that
        // waitFor keeps polling.
        String url = AlarmActionsTest.waitFor(() -> {
            try {
                return Monitors.value("select URL from AM_MONITOR_DEBUG_INFO where RESOURCEID=? and TYPE='Thread Dump'", (long) jvm.resourceId);
            } catch (Exception e) {
                return null;
            }
        }, "the thread dump");
        assertTrue(url.startsWith("/Debug-Info/ThreadDump/"), url);
        // The stored URL begins with a slash; dropping it makes a path relative to the back end's
        // root directory.
        String page = AlarmActionsTest.read(new File(BackEnd.root() + url.substring(1)).toPath());
        // main is the name of this JVM's main thread, which a dump of this JVM lists.
        assertTrue(page.contains("main"), page);
        AlarmActionsTest.waitForMail("Dump " + TAG);
    }

    /**
     * No CPU count is ever stored for this resource ID, and the fallback of 1 leaves the divided
     * CPU time unchanged.
     */
    @Test
    void aJvmWithNoStoredCpuCountCountsOneCpu() {
        // the thread dump diff divides the CPU time by this count
        assertEquals(1, JDK15Util.getCPUforResID("10000702"));
    }
}
