/*
 * Writes the gateway, enterprise and server listings that srvrmgr in the Siebel install reads,
 * then adds a SiebelEnterpriseServer monitor over SSH, waits for its first poll and checks the
 * stored server values and the component, session, statistic and task rows. Other tests call
 * SiebelServerDataCollector.callMain directly with Properties: without a resource id, in WMI mode
 * with a refused host name, and with the command file moved away. A wrong SSH password is checked
 * at add. Times in the listings are set relative to this JVM's start, which fixes which tasks fall
 * inside the first poll's window.
 */
package com.me.apm.server.siebel.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Siebel server monitor (type SiebelEnterpriseServer, file conf/CustomMonitors/SiebelEnterpriseServer.xml)
 * on the Siebel host of .ci/run: user apmsbl / apmsbl over the sshd on 127.0.0.1:2222, install
 * ~apmsbl/siebel whose siebsrvr holds the srvrmgr stand-in and the program's command file. Added by
 * the bulk add, collected on the back end's scheduler. The gateway, enterprise and server are the
 * files this test writes under siebsrvr/gateways.
 */
class SiebelServerMonitorTest {

    /**
     * siebsrvr folder of the install given as InsDirectory; it holds APMSiebelCommands.txt.
     */
    private static final Path SIEBSRVR = Path.of("/home/apmsbl/siebel/siebsrvr");
    /**
     * Folder of server sbl-app01 in enterprise ent-apm of gateway gw-apm; each listing is a file
     * named after the list it answers.
     */
    private static final Path SERVER = SIEBSRVR.resolve("gateways/gw-apm/ent-apm/sbl-app01");

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        Files.createDirectories(SERVER);
        // Siebel login that the listings accept; it matches SUserName and SPassword in args.
        Files.writeString(SERVER.getParent().resolve("users"), "sadmin s13bel\n");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // started is an hour before the JVM start, ended 5 s after it and yesterday a day before
        // it.
        long jvmStart = ManagementFactory.getRuntimeMXBean().getStartTime();
        String started = f.format(new Date(jvmStart - 3600000));
        // tasks that ended after this JVM started (the first poll's window) and one that ended before
        String ended = f.format(new Date(jvmStart + 5000));
        String yesterday = f.format(new Date(jvmStart - 86400000));
        // This process's pid serves as the server's and the running tasks' pid, so the memory read
        // through ps finds a live process.
        long pid = ProcessHandle.current().pid();
        list("servers", "SBLSRVR_NAME\tSBLSRVR_GROUP_NAME\tHOST_NAME\tSV_DISP_STATE\tSTART_TIME\tEND_TIME\tSBLMGR_PID",
                "sbl-app01\tgrp-east\tsblhost01\tRunning\t" + started + "\t\t" + pid);
        list("component groups", "CG_NAME\tCG_ALIAS", "Siebel Call Center\tCallCenter", "EAI\tEAI");
        list("components", "CC_NAME\tCC_ALIAS\tCG_NAME\tCC_RUNMODE\tCP_DISP_RUN_STATE\tCP_NUM_RUN_TASKS\tCP_MAX_TASKS\tCP_ACTV_MTS_PROCS\tCP_MAX_MTS_PROCS\tCP_START_TIME\tCP_END_TIME",
                "Call Center Object Manager (ENU)\tSCCObjMgr_enu\tSiebel Call Center\tInteractive\tRunning\t2\t100\t1\t2\t" + started + "\t",
                "EAI Object Manager (ENU)\tEAIObjMgr_enu\tEAI\tInteractive\tOnline\t0\t20\t1\t1\t" + started + "\t");
        list("statistics", "STAT_NAME\tCURR_VAL\tSD_DESC",
                "Average Connect Time\t120\tAverage connect time", "Average Response Time\t350\tAverage response time",
                "Avg SQL Execute Time\t15\tAverage SQL execute time", "Avg SQL Fetch Time\t4\tAverage SQL fetch time",
                "Total Tasks\t57\tTasks started", "Number of SQL Executes\t9000\tSQL executes", "Total XML Parser Calls\t33\tXML parser calls",
                "Reply Messages\t800\tReplies sent", "Tasks Started Today\t12\tTasks started today");
        // Inside the window, 1001 and 1002 run, 1003 completed, 1004 exited with an error and 1005
        // was killed; 900 ended a day earlier, outside the window.
        list("tasks", "CC_ALIAS\tTK_TASKID\tTK_PID\tCC_RUNMODE\tTK_START_TIME\tTK_END_TIME\tTK_STATUS\tCG_ALIAS\tTK_PARENT_TASKNUM\tCC_INCARN_NO\tTK_DISP_RUNSTATE\tTK_LABEL",
                "SCCObjMgr_enu\t1001\t" + pid + "\tInteractive\t" + started + "\t\tProcessing request\tCallCenter\t0\t0\tRunning\tsess-a",
                "SCCObjMgr_enu\t1002\t" + pid + "\tInteractive\t" + started + "\t\tIdle\tCallCenter\t0\t0\tRunning\tsess-b",
                "EAIObjMgr_enu\t1003\t4242\tBatch\t" + started + "\t" + ended + "\tCompleted\tEAI\t0\t0\tCompleted\timport-1",
                "EAIObjMgr_enu\t1004\t4243\tBatch\t" + started + "\t" + ended + "\tSQL error ORA-00942\tEAI\t0\t0\tExited with Error\timport-2",
                "SCCObjMgr_enu\t1005\t4244\tInteractive\t" + started + "\t" + ended + "\tStopped by administrator\tCallCenter\t0\t0\tKilled\tsess-c",
                "EAIObjMgr_enu\t900\t4100\tBatch\t" + yesterday + "\t" + yesterday + "\tSQL error\tEAI\t0\t0\tExited with Error\timport-0");
        list("active sessions", "CC_ALIAS\tTK_TASKID\tTK_DISP_RUNSTATE\tTK_HUNG_STATE\tDB_SESSION_ID\tOM_LOGIN",
                "SCCObjMgr_enu\t1001\tRunning\tNot Hung\t0x1A2B\tJSMITH", "SCCObjMgr_enu\t1002\tRunning\tNot Hung\t0x1A2C\tMJONES");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * One listing: a tab-separated header line, then the rows, ending with a newline.
     */
    private static void list(String name, String... lines) throws Exception {
        Files.writeString(SERVER.resolve(name), String.join("\n", lines) + "\n");
    }

    private static Map<String, String> args(String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("snmptelnetport", "2222");
        args.put("mode", "SSH");
        args.put("userName", "apmsbl");
        args.put("password", password);
        args.put("prompt", "$");
        args.put("timeout", "60");
        args.put("sshPKAuth", "false");
        args.put("GatewayServer", "gw-apm");
        args.put("EnterpriseServer", "ent-apm");
        args.put("SUserName", "sadmin");
        args.put("SPassword", "s13bel");
        args.put("InsDirectory", "/home/apmsbl/siebel");
        return args;
    }

    /**
     * Reads columns of one child monitor of the server, found by display name, from the type's
     * current table for the given tabular section, aliased t.
     */
    private static List<List<String>> row(String table, String child, String columns, int resourceId) throws Exception {
        return Monitors.rows("select " + columns + " from " + ConfMonitorUtil.getInstance().getCurrentTabularTableName("SiebelEnterpriseServer", table)
                + " t, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and t.RESOURCEID=m.RESOURCEID and m.DISPLAYNAME=?",
                (long) resourceId, child);
    }

    @Test
    void siebelServerIsCollected() throws Exception {
        // the monitor's display name is the Siebel server's name
        Monitors.Added added = Monitors.add("SiebelEnterpriseServer", "sbl-app01", 5, args("apmsbl"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));

        List<List<String>> scalar = Monitors.rows("select \"SiebelServer\", \"HostName\", \"ServerGroupName\", \"State\", \"avgConnectTime\", \"avgResponseTime\", \"avgSqlExeqTime\", \"avgSqlFetchTime\","
                + " \"runningTasks\", \"pausedTasks\", \"completedTasks\", \"exitedWithErrorTasks\", \"killedTasks\", \"mem\" from " + Monitors.scalarTable("SiebelEnterpriseServer") + " where RESOURCEID=?",
                (long) added.resourceId);
        assertEquals(1, scalar.size(), scalar.toString());
        // Numbers stored as doubles read back as, for example, 120.0; stripping a trailing .0 lets
        // them compare with the listing's integers, and null stays null.
        List<String> values = scalar.get(0).stream().map(v -> v == null ? null : v.replaceAll("\\.0$", "")).toList();
        // Running 2 (1001, 1002), paused 0, completed 1 (1003), exited with error 1 (1004, not
        // 900), killed 1 (1005).
        assertEquals(List.of("sbl-app01", "sblhost01", "grp-east", "Running", "120", "350", "15", "4", "2", "0", "1", "1", "1"), values.subList(0, 13));
        // the memory of the server's process (this JVM, as ps on the host lists it, in %)
        assertTrue(values.get(13) != null && Double.parseDouble(values.get(13)) >= 0, values.toString());

        assertEquals(List.of(List.of("CallCenter", "Running")), row("Components", "Call Center Object Manager (ENU)", "t.\"ComponentGroup\", t.\"RunState\"", added.resourceId));
        // The session child is named by task id 1001 and carries the component, the task status
        // and the login from the active sessions listing.
        assertEquals(List.of(List.of("Call Center Object Manager (ENU)", "Processing request", "JSMITH")),
                row("Session", "1001", "t.\"SComponent\", t.\"TaskStatus\", t.\"OMLogin\"", added.resourceId));
        // each statistic in the table of its kind
        for (String[] stat : new String[][] {{"Statistics", "Tasks Started Today"}, {"InfraStructureStatistics", "Total Tasks"}, {"DBStatistics", "Number of SQL Executes"},
                {"EAIStatistics", "Total XML Parser Calls"}, {"ObjectMgrStatistics", "Reply Messages"}}) {
            // Exactly one row per statistic, in the section named first.
            assertEquals(1, row(stat[0], stat[1], "t.RESOURCEID", added.resourceId).size(), stat[0] + " " + stat[1]);
        }
        // the tasks of the poll's window that exited with an error or were killed
        assertEquals(List.of(List.of("EAIObjMgr_enu", "1004", "Exited with Error", "SQL error ORA-00942", "import-2"), List.of("SCCObjMgr_enu", "1005", "Killed", "Stopped by administrator", "sess-c")),
                Monitors.rows("select COMPONENTALIAS, TASKID, TASKSTATE, TASKSTATUS, TASKLABEL from AM_SIEBEL_TASK where RESOURCEID=? order by TASKID", (long) added.resourceId));

        // the command file is gone from the install: the next poll (run as the scheduler runs the
        // type's collector, with the monitor's arguments) reports srvrmgr's error
        Path commands = SIEBSRVR.resolve("APMSiebelCommands.txt");
        Path aside = SIEBSRVR.resolve("APMSiebelCommands.txt.aside");
        // The finally block moves the file back, so a failed assertion leaves the install intact
        // for the other tests.
        Files.move(commands, aside);
        try {
            // The stored arguments, plus resourceid and resourcename as the scheduler passes them.
            Properties props = NewMonitorUtil.getArgsasProps("SiebelEnterpriseServer", String.valueOf(added.resourceId));
            props.setProperty("resourceid", String.valueOf(added.resourceId));
            props.setProperty("resourcename", "sbl-app01");
            String out = new SiebelServerDataCollector().callMain(props);
            // The output is key=value lines; both the error code and the message must be in it.
            assertTrue(out.contains("custom_dc_error_code=error\n"), out);
            assertTrue(out.contains("APMSiebelCommands.txt is not in the siebsrvr folder"), out);
        } finally {
            Files.move(aside, commands);
        }
    }

    @Test
    void troubleshootingRunWithoutResourceIdShowsTheServer() throws Exception {
        // the troubleshooting entry point passes the host and Siebel settings only, no resource id
        Properties props = new Properties();
        props.putAll(args("apmsbl"));
        props.setProperty("resourcename", "sbl-app01");
        String out = new SiebelServerDataCollector().callMain(props);
        // Without a resource id the collector still reports the server's host and its task counts.
        assertTrue(out.contains("HostName=sblhost01\n") && out.contains("runningTasks="), out);
    }

    @Test
    void aWindowsHostThatCannotRunTheCommandIsAnError() throws Exception {
        // WMI mode runs srvrmgr through the remote command; a host name it refuses fails the poll
        Properties props = new Properties();
        props.putAll(args("apmsbl"));
        props.setProperty("mode", "WMI");
        props.setProperty("HostName", "sbl host01");
        props.setProperty("resourcename", "sbl-app01");
        String out = new SiebelServerDataCollector().callMain(props);
        assertTrue(out.contains("custom_dc_error_code=error\n"), out);
    }

    @Test
    void wrongHostPasswordIsRefusedAtAdd() throws Exception {
        // The SSH login fails, so no resource is made (-1) and the log names the monitor.
        Monitors.Added added = Monitors.add("SiebelEnterpriseServer", "sbl-badpass", 5, args("wrong"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'sbl-badpass'"), added.log);
    }
}
