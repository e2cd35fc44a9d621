package com.adventnet.appmanager.server.mssql.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.SqlServerStandIn;

/**
 * The SQL Server monitor (MSSQL-DB-server, server type MSSQLDB), added by discovery
 * (HostDiscoveryHandler: MssqlDiscovery's port check, ScheduleMsSQLDataCollection's login check
 * over jTDS and scheduling) and polled by MsSQLDataCollector on the back end's DataCollection
 * scheduler, against the SQL Server stand-in (TDS on localhost) answering with the server's
 * version, databases and performance counters given here.
 */
class MsSQLMonitorTest {

    static final String COUNTERS = String.join("\n",
            "when sys.dm_os_performance_counters", "columns object_name", "row SQLServer:Buffer Manager",
            "when sp_server_info", "columns attribute_id:int|attribute_name|attribute_value",
            "row 2|DBMS_VER|Microsoft SQL Server 2019 - 15.0.4153", "row 500|SYS_SPROC_VERSION|15.00.4153",
            "when from master..sysdatabases", "columns name|version:int|state_desc|create_date",
            "row master|904|ONLINE|2003-04-08 09:13:36", "row Sales|904|ONLINE|2024-01-10 10:00:00", "row Archive|904|OFFLINE|2024-01-10 10:00:00",
            "when counter_name='buffer cache hit ratio base'", "columns cntr_type:int", "row 1073939712",
            "when counter_name='buffer cache hit ratio'", "columns cntr_type:int", "row 537003264",
            "when from master..sysperfinfo perf1", "columns object_name|counter_name|instance_name|value:float",
            "row SQLServer:Buffer Manager|Buffer cache hit ratio||0.985",
            "row SQLServer:Buffer Manager|Database pages||5120",
            "row SQLServer:Buffer Manager|Page lookups/sec||900000",
            "row SQLServer:Buffer Manager|Page reads/sec||1200",
            "row SQLServer:Buffer Manager|Page writes/sec||800",
            "row SQLServer:Buffer Manager|Total pages||8192",
            "row SQLServer:Buffer Manager|Free pages||1024",
            "row SQLServer:General Statistics|User Connections||17",
            "row SQLServer:General Statistics|Logins/sec||340",
            "row SQLServer:General Statistics|Logouts/sec||323",
            "row SQLServer:Locks|Lock Requests/sec|_Total|5000",
            "row SQLServer:Locks|Lock Waits/sec|_Total|12",
            "row SQLServer:Locks|Lock Timeouts/sec|_Total|3",
            "row SQLServer:Locks|Number of Deadlocks/sec|_Total|1",
            "row SQLServer:Locks|Average Wait Time (ms)|_Total|42",
            "row SQLServer:Latches|Latch Waits/sec||77",
            "row SQLServer:Latches|Average Latch Wait Time||2",
            "row SQLServer:Plan Cache|Cache Hit Ratio|_Total|0.9",
            "row SQLServer:Plan Cache|Cache Object Counts|_Total|150",
            "row SQLServer:Plan Cache|Cache Pages|_Total|600",
            "row SQLServer:Plan Cache|Cache Objects in use|_Total|20",
            "row SQLServer:Memory Manager|Total Server Memory (KB)||262144",
            "row SQLServer:Memory Manager|SQL Cache Memory (KB)||2048",
            "row SQLServer:Memory Manager|Optimizer Memory (KB)||1024",
            "row SQLServer:Memory Manager|Memory Grants Pending||0",
            "row SQLServer:Memory Manager|Memory Grants Outstanding||2",
            "row SQLServer:Memory Manager|Lock Memory (KB)||512",
            "row SQLServer:Memory Manager|Connection Memory (KB)||640",
            "row SQLServer:Memory Manager|Granted Workspace Memory (KB)||0",
            "row SQLServer:SQL Statistics|Batch Requests/sec||9000",
            "row SQLServer:SQL Statistics|SQL Compilations/sec||300",
            "row SQLServer:SQL Statistics|SQL Re-Compilations/sec||10",
            "row SQLServer:SQL Statistics|Auto-Param Attempts/sec||50",
            "row SQLServer:SQL Statistics|Failed Auto-Params/sec||5",
            "row SQLServer:Access Methods|Full Scans/sec||400",
            "row SQLServer:Access Methods|Range Scans/sec||700",
            "row SQLServer:Access Methods|Probe Scans/sec||1100",
            "row SQLServer:Databases|Data File(s) Size (KB)|Sales|40960",
            "row SQLServer:Databases|Transactions/sec|Sales|1500",
            "row SQLServer:Databases|Active Transactions|Sales|4",
            "row SQLServer:Databases|Repl. Trans. Rate|Sales|0",
            "row SQLServer:Databases|Log Cache Hit Ratio|Sales|0.5",
            "row SQLServer:Databases|Log File(s) Size (KB)|Sales|8192",
            "row SQLServer:Databases|Log File(s) Used Size (KB)|Sales|2048",
            "row SQLServer:Databases|Log Flushes/sec|Sales|60",
            "row SQLServer:Databases|Log Flush Waits/sec|Sales|6",
            "row SQLServer:Databases|Log Flush Wait Time|Sales|9",
            "row SQLServer:Databases|Percent Log Used|Sales|25");

    /**
     * Shared by the tests that need no poll; it is stopped only in stop(), so tests that stop
     * their own server leave this one running.
     */
    static SqlServerStandIn sqlserver;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The "login" line comes before the script, so only user monitor with password Mon1tor! is
        // accepted. It starts on port 0 and is always reached through port().
        sqlserver = SqlServerStandIn.start(0, "login monitor Mon1tor!\n" + COUNTERS);
        // The start adds its default monitors one after another (AMDefaultBACreator, the local
        // Tomcat last); an add made at the same time may fail, so ours come after them.
        long end = System.currentTimeMillis() + 180000;
        // Waits at most 180 s for the local Tomcat monitor (RESOURCENAME starting "IF-"), polling
        // once a second. On timeout the loop just ends and the tests run anyway.
        while (Monitors.value("select RESOURCEID from AM_ManagedObject where TYPE='Tomcat-server' and RESOURCENAME like 'IF-%'") == null && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        sqlserver.stop();
        BackEnd.stop();
    }

    /**
     * A new map on each call, holding the username and password settings that addHost hands to
     * discovery.
     */
    static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "monitor");
        settings.put("password", password);
        return settings;
    }

    /**
     * The added server's first poll stores its version, its counters and its databases (a
     * database monitor each, an offline one down); a server that stops is unavailable at its next
     * poll with the server-down error.
     */
    @Test
    void addedServerIsCollectedThenUnavailableWhenItStops() throws Exception {
        SqlServerStandIn own = SqlServerStandIn.start(0, "login monitor Mon1tor!\n" + COUNTERS);
        Monitors.Added added = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-local", "127.0.0.1", own.port(), 1, login("Mon1tor!"));
        // On failure the add's log is the assertion message; a refused add gives resourceId -1, as
        // the next test expects.
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 150 s for the first poll and requires its result to be 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 150000));
        long id = added.resourceId;
        assertEquals("Microsoft SQL Server 2019 - 15.0.4153", Monitors.value("select VERSION from AM_MSSQLDETAILS where RESOURCEID=?", id));
        assertEquals(17.0, Double.parseDouble(Monitors.value("select CONNECTIONS from AM_MSSQLGENERALDETAILS where RESOURCEID=?", id)));
        // Worked example: the scripted Buffer cache hit ratio of 0.985 is stored as 98.5, so the
        // collector keeps it as a percentage.
        assertEquals(98.5, Double.parseDouble(Monitors.value("select BUFFERHITRATIO from AM_MSSQLBUFFERDETAILS where RESOURCEID=?", id)));
        assertEquals(262144.0, Double.parseDouble(Monitors.value("select TOTALMEMORY from AM_MSSQLMEMORYDETAILS where RESOURCEID=?", id)));
        // Finds the Sales database monitor through AM_DATABASES, whose PARENTID is the server's
        // resource id.
        String sales = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_DATABASES d where d.PARENTID=? and d.DATABASEID=m.RESOURCEID and m.DISPLAYNAME='Sales'", id);
        assertNotNull(sales);
        // Parsing and printing again gives "40960.0" whether the column holds 40960 or 40960.0, so
        // only the number is compared.
        assertEquals("40960.0", String.valueOf(Double.parseDouble(Monitors.value("select DATAFILESIZE from AM_MSSQL_DATABASEDETAILS where RESOURCEID=?", Long.parseLong(sales)))));
        assertEquals(25.0, Double.parseDouble(Monitors.value("select LOGUSEDPERCENT from AM_MSSQL_DATABASEDETAILS where RESOURCEID=?", Long.parseLong(sales))));
        String archive = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_DATABASES d where d.PARENTID=? and d.DATABASEID=m.RESOURCEID and m.DISPLAYNAME='Archive'", id);
        // The scripted OFFLINE state gives severity 1 for Archive, and ONLINE gives 5 for Sales.
        assertEquals(Integer.valueOf(1), Monitors.severity(Integer.parseInt(archive), "DatabaseStatus"));
        assertEquals(Integer.valueOf(5), Monitors.severity(Integer.parseInt(sales), "DatabaseStatus"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));

        // After this stop nothing answers on the port, so the next scheduled poll cannot connect.
        own.stop();
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            // Ordered by COLLECTIONTIME descending, so the newest availability row comes first.
            // The loop checks it every 2 s for up to 150 s until it reads "0".
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", id);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        // Availability severity goes from 5 (asserted above) to 1 once the server is down.
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /** A wrong password and a port where no server listens are refused at the add. */
    @Test
    void wrongPasswordAndClosedPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-badpass", "127.0.0.1", sqlserver.port(), 1, login("wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        assertTrue(sqlserver.received().contains("login failed: monitor"), String.valueOf(sqlserver.received()));
        // Port 1, where no server listens, so the add fails before any login.
        Monitors.Added closed = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-closed", "127.0.0.1", 1, 1, login("Mon1tor!"));
        assertEquals(-1, closed.resourceId, closed.log);
    }

    /** A login without the right to read the counters: the poll records the permission error. */
    @Test
    void missingPermissionIsRecorded() throws Exception {
        // The error line follows the sysperfinfo "when" line and comes before COUNTERS' own rule
        // for the same query text. The counter query is therefore answered with error 229 instead
        // of rows.
        SqlServerStandIn denied = SqlServerStandIn.start(0, "login monitor Mon1tor!\nwhen from master..sysperfinfo perf1\n"
                + "error 229 SELECT permission denied on object 'sysperfinfo', database 'mssqlsystemresource', owner 'sys'.\n" + COUNTERS);
        try {
            Monitors.Added added = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-denied", "127.0.0.1", denied.port(), 1, login("Mon1tor!"));
            assertTrue(added.resourceId > 0, added.log);
            // The expected text is read from the resource bundle through FormatUtil, so the test
            // follows whatever message that key holds.
            String expected = FormatUtil.getString("am.webclient.mssqldetails.permission.text");
            long end = System.currentTimeMillis() + 150000;
            String error;
            do {
                Thread.sleep(2000);
                // Polls every 2 s for up to 150 s, because the error is written by a scheduled
                // poll and not by the add.
                error = Monitors.value("select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID=?", (long) added.resourceId);
            } while (!expected.equals(error) && System.currentTimeMillis() < end);
            assertEquals(expected, error);
            // No general-details row is stored for the denied monitor, so the query yields null.
            assertEquals(null, Monitors.value("select CONNECTIONS from AM_MSSQLGENERALDETAILS where RESOURCEID=?", (long) added.resourceId));
        } finally {
            denied.stop();
        }
    }

    /** The connection check of the command line (MSSQLDebug): what it prints. */
    static String check(String... args) {
        // Saves the real stdout so that the finally block can restore it even if main throws.
        // Otherwise later output would keep going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so everything main prints reaches the buffer before toString reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            ScheduleMsSQLDataCollection.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * The command-line check (host, port, SQL, user, password, SSL) connects with jTDS and
     * the Microsoft driver and runs its query; with a wrong password every connection fails and
     * no query runs.
     */
    @Test
    void commandLineCheckConnectsWithBothDrivers() throws Exception {
        // The arguments are host, port, "SQL", user, password and the SSL flag, in the order main
        // reads them.
        String port = String.valueOf(sqlserver.port());
        String out = check("127.0.0.1", port, "SQL", "monitor", "Mon1tor!", "false");
        assertTrue(out.contains("Connection successfully established while using the url-> jdbc:jtds:sqlserver://"), out);
        assertTrue(out.contains("Connection successfully established while using the url-> jdbc:sqlserver://"), out);
        assertTrue(out.contains("Query successfully executed"), out);
        // The same check with the wrong password: the jTDS connection fails and, by the assertions
        // that follow, no connection succeeds and no query runs.
        out = check("127.0.0.1", port, "SQL", "monitor", "wrong", "false");
        assertTrue(out.contains("Unable to connect to MsSQL server while using the url-> jdbc:jtds:sqlserver://"), out);
        assertFalse(out.contains("Connection successfully established"), out);
        assertFalse(out.contains("Query successfully executed"), out);
    }

    /**
     * AlwaysOn script with group AG1, primary SQLNODE1 and secondary SQLNODE2. SQLNODE2's replica
     * row has connection_status 0, MemberState NULL and role 2, and its #logflushes1 row has
     * synchronization state 1 and LOCALDB 0. The tests below check what the collector stores for
     * these values.
     */
    static final String ALWAYSON = String.join("\n",
            "when sys.dm_hadr_availability_group_states", "columns name|primary_replica", "row AG1|SQLNODE1",
            "when counter_name in ('bytes sent to replica/sec'", "columns object_name|instance_name|counter_name|cntr_value:float",
            "row SQLServer:Availability Replica|AG1:SQLNODE2|Bytes Sent to Replica/sec|1.5",
            "row SQLServer:Availability Replica|AG1:SQLNODE2|Bytes Received from Replica/sec|0.25",
            "when sys.dm_hadr_availability_replica_states la",
            "columns agName|replica_server_name|failovermode:int|Availabilitymode:int|Sync_Health:int|connection_status:int|MemberState:int|role:int",
            "row AG1|SQLNODE1|0|1|2|1|2|1", "row AG1|SQLNODE2|0|1|1|0|NULL|2",
            "when with ag_stats as", "columns DatabaseName|Primary_replica|Secondary_replica|Redo_Lag:bigint|Sync_Lag:bigint|AGName",
            "row Sales|SQLNODE1|SQLNODE2|3|2|AG1",
            "when counter_name in ('redone bytes/sec'", "columns object_name|counter_name|instance_name|cntr_value:float|name",
            "row SQLServer:Database Replica|Redone Bytes/sec|Sales|0.75|Sales", "row SQLServer:Database Replica|Log Bytes received/sec|Sales|0.5|Sales",
            "when #logflushes1",
            "columns DBNAME|REPLICANAME|AGNAME|SYNCHRONIZATION_STATE:int|SYNCHRONIZATION_HEALTH:int|FAILOVER_READINESS|DBSTATE|LOGSEND_QUEUE:float|REDO_QUEUE:float|LOGSEND_RATE:float|REDO_RATE:float|SEND_LATENCY:bigint|REDO_LATENCY:bigint|LOG_FLUSHED:float|LOCALDB:int",
            "row Sales|SQLNODE1|AG1|2|2|No Data Loss|Resumed|0|0|12.5|0|0|0|4.25|1",
            "row Sales|SQLNODE2|AG1|1|1|Data Loss|Resumed|64|32|10|8|6|4|0|0");

    /** The child monitor of the type and display name under the parent monitor, or null. */
    static String child(long parent, String type, String name) throws Exception {
        // Joins through AM_PARENTCHILDMAPPER on parent id, type and display name, and yields null
        // when no such child exists.
        return Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.DISPLAYNAME=?", parent, type, name);
    }

    /**
     * A server with an AlwaysOn availability group: the poll adds the group, its replicas and the
     * replicas' databases as monitors under the server with their details; a disconnected replica
     * is down.
     */
    @Test
    void alwaysOnGroupReplicasAndDatabasesAreCollected() throws Exception {
        SqlServerStandIn own = SqlServerStandIn.start(0, "login monitor Mon1tor!\n" + ALWAYSON + "\n" + COUNTERS);
        try {
            Monitors.Added added = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-alwayson", "127.0.0.1", own.port(), 1, login("Mon1tor!"));
            assertTrue(added.resourceId > 0, added.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 150000));
            String group = child(added.resourceId, "MSSQL-AvailabilityGroup", "AG1");
            assertNotNull(group, String.valueOf(own.received()));
            assertEquals("SQLNODE1", Monitors.value("select PRIMARYINSTANCE from AM_MSSQL_AVAILABILITYGROUP where RESOURCEID=?", Long.parseLong(group)));
            String primary = child(Long.parseLong(group), "MSSQL-AvailabilityReplica", "SQLNODE1");
            String secondary = child(Long.parseLong(group), "MSSQL-AvailabilityReplica", "SQLNODE2");
            // Worked mapping for SQLNODE2: role 2 is stored as "Secondary", connection_status 0 as
            // "Disconnected" and the NULL MemberState as "Not Local". Bytes sent and received are
            // stored as 1.5 and 0.25.
            assertEquals(List.of("Secondary", "Disconnected", "Not Local", "1.5", "0.25"),
                    Monitors.rows("select ROLE, CONNECTED_STATUS, MEMBER_STATUS, SENDS_TO_REPLICA, RECEV_FROM_REPLICA from AM_MSSQL_AVAILABILITYREPLICA where RESOURCEID=?", Long.parseLong(secondary)).get(0));
            // The disconnected secondary's availability severity is 1, and the primary's is 5.
            assertEquals(Integer.valueOf(1), Monitors.severity(Integer.parseInt(secondary), "Availability"));
            assertEquals(Integer.valueOf(5), Monitors.severity(Integer.parseInt(primary), "Availability"));
            String db = child(Long.parseLong(secondary), "MSSQL-AvailabilityDataBase", "Sales");
            // The Sales row under SQLNODE2 combines two queries. From #logflushes1, state 1
            // becomes "Synchronizing", the queue is 64 and LOCALDB 0 becomes "No". From ag_stats
            // come Redo_Lag 3 and Sync_Lag 2.
            assertEquals(List.of("Synchronizing", "Data Loss", "64", "3", "2", "No"),
                    Monitors.rows("select SYNCHRONIZATION_STATE, FAILOVER_READINESS, LOGSEND_QUEUE, REDO_LAG, SYNC_LAG, LOCALDB from AM_MSSQL_AVAILABILITYDATABASE where RESOURCEID=?", Long.parseLong(db)).get(0));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server answering
            // polls.
            own.stop();
        }
    }

    /** A configuration-only replica (availability mode 4) is stored with its mode's label. */
    @Test
    void configurationOnlyReplicaIsStoredWithItsAvailabilityMode() throws Exception {
        // The replacements must run in this order, because the third one matches text that exists
        // only after the first two. "row AG1|SQLNODE2|0|1|1|0|NULL|2" becomes "row
        // AGC|CFGNODE2|0|4|1|0|NULL|2". The new names also differ from those the test above adds
        // to the same back end.
        String group = ALWAYSON.replace("AG1", "AGC").replace("SQLNODE", "CFGNODE").replace("row AGC|CFGNODE2|0|1|", "row AGC|CFGNODE2|0|4|");
        SqlServerStandIn own = SqlServerStandIn.start(0, "login monitor Mon1tor!\n" + group + "\n" + COUNTERS);
        try {
            Monitors.Added added = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-configonly", "127.0.0.1", own.port(), 1, login("Mon1tor!"));
            assertTrue(added.resourceId > 0, added.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 150000));
            String ag = child(added.resourceId, "MSSQL-AvailabilityGroup", "AGC");
            assertNotNull(ag, String.valueOf(own.received()));
            String replica = child(Long.parseLong(ag), "MSSQL-AvailabilityReplica", "CFGNODE2");
            // Availability mode 4 is stored as the label "Configuration only"; the column name is
            // spelled AVAILABILTYMODE in the table.
            assertEquals("Configuration only", Monitors.value("select AVAILABILTYMODE from AM_MSSQL_AVAILABILITYREPLICA where RESOURCEID=?", Long.parseLong(replica)));
        } finally {
            own.stop();
        }
    }
}
