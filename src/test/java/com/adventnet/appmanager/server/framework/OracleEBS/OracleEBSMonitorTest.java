package com.adventnet.appmanager.server.framework.OracleEBS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.StatsPagesStandIn;

/**
 * The Oracle E-Business Suite monitor (type file conf/CustomMonitors/OracleEBS.xml) on a stand-in
 * serving the application tier's DMS pages: added by the bulk add, collected by
 * OracleEBSDataCollector on the back end's scheduler.
 */
class OracleEBSMonitorTest {

    /** The r11 AggreSpy text: the Apache server's metrics, then the heap size of each process. */
    static final String AGGRESPY = "/Apache [type=n/a]\n"
            + "/Apache/Apache [type=ApacheServer]\n"
            + "\tconnection.active:\t4 threads\n"
            + "\tconnection.completed:\t1200\n"
            + "\trequest.active:\t3 threads\n"
            + "\trequest.avg:\t2500 usecs\n"
            + "\trequest.completed:\t9000\n"
            + "\trequest.maxTime:\t48000 usecs\n"
            + "\trequest.minTime:\t1000 usecs\n"
            + "/Apache/Modules [type=n/a]\n"
            + "/oc4j/ProcessInfo [process=oacore]\n"
            + "\theapSize.value:\t262144 kbytes\n"
            + "/ohs/ProcessInfo [process=ohs]\n"
            + "\theapSize.value:\t51200 kbytes\n";

    /**
     * The r12.2.0 Spy XML: the HTTP server's request and connection metrics, its virtual hosts, the
     * heap of each managed server's processes (two of oacore on one server) and the OAAM logins.
     */
    static final String SPY = "<?xml version=\"1.0\"?>\n<pdml>\n"
            + "<table name=\"ohs:ohs_server\"><row><column name=\"ServerName\">EBS_web_1</column><column name=\"request.minTime\">1000</column>"
            + "<column name=\"request.maxTime\">48000</column><column name=\"request.avg\">2500</column><column name=\"request.active\">3</column>"
            + "<column name=\"connection.active\">4</column><column name=\"request.completed\">9000</column><column name=\"connection.completed\">1200</column></row></table>\n"
            + "<table name=\"ohs:ohs_virtualHost\">"
            + "<row><column name=\"ServerName\">EBS_web_1</column><column name=\"name\">ebs.example.com</column><column name=\"request.active\">2</column>"
            + "<column name=\"request.avg\">1500</column><column name=\"request.completed\">700</column></row>"
            + "<row><column name=\"ServerName\">EBS_web_1</column><column name=\"name\">ebs-admin.example.com</column><column name=\"request.active\">1</column>"
            + "<column name=\"request.avg\">4000</column><column name=\"request.completed\">80</column></row></table>\n"
            + "<table name=\"dms_cProcessInfo\">"
            + "<row><column name=\"Host\">ebsapp01</column><column name=\"heapSize\">300</column><column name=\"Process\">oacore_server1</column><column name=\"ServerName\">oacore_cluster1</column></row>"
            + "<row><column name=\"Host\">ebsapp01</column><column name=\"heapSize\">200</column><column name=\"Process\">oacore_server2</column><column name=\"ServerName\">oacore_cluster1</column></row>"
            + "<row><column name=\"Host\">ebsapp01</column><column name=\"heapSize\">150</column><column name=\"Process\">forms_server1</column><column name=\"ServerName\">forms_cluster1</column></row></table>\n"
            + "<table name=\"oracle_oaam:OAAM_Login_Metrics\"><row><column name=\"ServerName\">oaam_server1</column><column name=\"Login_Blocked.percent\">2</column>"
            + "<column name=\"Login_Failed.percent\">5</column><column name=\"Login_Success.percent\">93</column></row></table>\n"
            + "</pdml>\n";

    static StatsPagesStandIn ebs;
    static StatsPagesStandIn ebs122;

    @BeforeAll
    static void start() throws Exception {
        ebs = new StatsPagesStandIn(null, null, null);
        ebs.pages.put("/dms0/AggreSpy", AGGRESPY);
        ebs122 = new StatsPagesStandIn(null, "weblogic", "welcome1");
        ebs122.pages.put("/dms/Spy", SPY);
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        ebs.stop();
        ebs122.stop();
    }

    /** Connections, active connections, active and completed requests, average, minimum and maximum request time. */
    private static String scalar(int resourceId) throws Exception {
        return Monitors.rows("select \"Connections\", \"Activeconnections\", \"ActiveRequests\", \"CompletedRequests\", \"Average Response Time for Processing Requests\","
                + " \"Min Response Time\", \"Max Response Time\" from " + Monitors.scalarTable("OracleEBS") + " where RESOURCEID=?", (long) resourceId).toString().replaceAll("\\.0(?=[],])", "");
    }

    /** The rows of the monitor's table (child monitors by display name), whole numbers without ".0". */
    private static String rows(int resourceId, String table, String columns) throws Exception {
        return Monitors.rows("select m.DISPLAYNAME, " + columns + " from " + ConfMonitorUtil.getInstance().getCurrentTabularTableName("OracleEBS", table)
                + " t, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and t.RESOURCEID=m.RESOURCEID order by m.DISPLAYNAME", (long) resourceId).toString().replaceAll("\\.0(?=[],])", "");
    }

    private static Map<String, String> args(String version, int port) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", String.valueOf(port));
        args.put("Version", version);
        return args;
    }

    @Test
    void addedServerIsCollectedFromItsDmsPage() throws Exception {
        Monitors.Added added = Monitors.add("OracleEBS", "ebs-r11", 5, args("r11", ebs.port()));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // request times in ms (the page's microseconds / 1000, whole ms)
        assertEquals("[[1200, 4, 3, 9000, 2, 1, 48]]", scalar(added.resourceId));
        // the heap of each process, in MB (kbytes / 1000)
        assertEquals("[[oacore, 262], [ohs, 51]]", rows(added.resourceId, "ProcessStats", "t.\"HeapSize(in MB)\""));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    /** r12.2.0: the Spy XML read with the WebLogic login; processes of one server and kind are summed. */
    @Test
    void release122IsCollectedFromItsSpyXml() throws Exception {
        Map<String, String> args = args("r12.2.0", ebs122.port());
        args.put("Username", "weblogic");
        args.put("Password", "welcome1");
        Monitors.Added added = Monitors.add("OracleEBS", "ebs-r1220", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals("[[1200, 4, 3, 9000, 2.5, 1, 48]]", scalar(added.resourceId));
        assertEquals("[[EBS_web_1ebs-admin.example.com, 1, 4, 80], [EBS_web_1ebs.example.com, 2, 1.5, 700]]",
                rows(added.resourceId, "VirtualHost", "t.\"VHrequestactive\", t.\"VHrequestavg\", t.\"VHrequestcompleted\""));
        assertEquals("[[ebsapp01forms_server, forms_cluster1, 150], [ebsapp01oacore_server, oacore_cluster1, 500]]",
                rows(added.resourceId, "ProcessStats", "t.\"dmsServerName\", t.\"HeapSize(in MB)\""));
        assertEquals("[[oaam_server1, 2, 5, 93]]", rows(added.resourceId, "ServerLoginDetails", "t.\"oaamLoginBlockedpercent\", t.\"oaamLoginFailedpercent\", t.\"oaamLoginSuccesspercent\""));
    }

    /**
     * A closed port, a server without the DMS page and (r12.2.0) a wrong login are refused at the
     * add, as is r12.1.3 when no Oracle database answers at the host and port.
     */
    @Test
    void closedPortMissingPageWrongLoginAndNoDatabaseAreRefused() throws Exception {
        assertEquals(-1, Monitors.add("OracleEBS", "ebs-closed", 5, args("r11", 1)).resourceId);
        assertEquals(-1, Monitors.add("OracleEBS", "ebs-nopage", 5, args("r12.0", ebs.port())).resourceId);
        Map<String, String> args = args("r12.2.0", ebs122.port());
        args.put("Username", "weblogic");
        args.put("Password", "wrong");
        assertEquals(-1, Monitors.add("OracleEBS", "ebs-wronglogin", 5, args).resourceId);
        Map<String, String> db = args("r12.1.3", 1);
        db.put("Username", "apps");
        db.put("Password", "apps");
        db.put("instance", "EBSDB");
        assertEquals(-1, Monitors.add("OracleEBS", "ebs-nodb", 5, db).resourceId);
    }

    /**
     * The collector on its own: a check without a Version takes r11 as the collection does, and a
     * DMS page that answers 404 is reported as an error.
     */
    @Test
    void checkWithoutVersionAndMissingPageAreAnswered() throws Exception {
        Properties props = new Properties();
        props.setProperty("HostName", "127.0.0.1");
        props.setProperty("Port", String.valueOf(ebs.port()));
        assertEquals("passed", new OracleEBSDataCollector().CheckAuthentication(props).getProperty("authentication"));
        props.setProperty("resourceid", "1");
        props.setProperty("Version", "r12.0");
        String output = new OracleEBSDataCollector().callMain(props);
        assertTrue(output.contains("script_availability=0\nscript_code=error\n"), output);
    }

    /** A value that the parser hands over in pieces (around an entity) is kept whole. */
    @Test
    void valueAroundAnEntityIsKeptWhole() throws Exception {
        ebs.pages.put("/dms/Spy", SPY.replace("ebs.example.com", "ebs&amp;co.example.com"));
        Properties props = new Properties();
        props.setProperty("HostName", "127.0.0.1");
        props.setProperty("Port", String.valueOf(ebs.port()));
        props.setProperty("resourceid", "1");
        props.setProperty("Version", "r12.2.0");
        String output = new OracleEBSDataCollector().callMain(props);
        assertTrue(output.contains("EBS_web_1\t|ebs&co.example.com\t|2\t|1.5\t|700"), output);
    }
}
