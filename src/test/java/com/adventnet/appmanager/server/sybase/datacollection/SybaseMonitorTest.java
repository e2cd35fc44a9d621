package com.adventnet.appmanager.server.sybase.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.sybase.discovery.SybaseDiscovery;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.SqlServerStandIn;

/**
 * The Sybase ASE monitor (SYBASE-DB-server, server type SYBASEDB), added by discovery
 * (HostDiscoveryHandler: SybaseDiscovery's port check, ScheduleSybaseDataCollection's login check
 * over jTDS's TDS 5.0 and scheduling) and polled by SybaseDataCollector on the back end's
 * DataCollection scheduler, against the SQL Server stand-in in its Sybase ASE (TDS 5.0) mode
 * answering with the server's databases, processes, transactions and configuration use given here.
 */
class SybaseMonitorTest {

    static final String SERVER = String.join("\n",
            "login monitor Mon1tor!", "version 16.0.0",
            // the process list names master..sysdatabases too, so it comes before the database list
            "when from master..sysprocesses p", "columns status|hostname|ipaddr|program_name|cmd|name|dbname|physical_io:int|memusage:int|time_blocked:int",
            "row running|apphost|10.0.0.7|billing|SELECT|monitor|sales|12|40|NULL",
            "when from master.dbo.systransactions", "columns type|coordinator|starttime|state|connection|dbid:int|spid:int|xactname|dbname|program_name|STIME",
            "row Local|None|Dec 15 2026 10:00AM|Begun|Attached|4|17|$user_transaction|sales|billing|Dec 15 2026 10:00AM",
            "when syslogins t where s.suid=t.suid", "columns creator|dbname", "row sa|master", "row dbo_owner|sales",
            "when select * from master..sysdatabases", "columns name|dbid:int", "row master|1", "row sales|4",
            "when @@pagesize", "columns :int", "row 2",
            "when 'number of remote connection'", "columns Name|Num_free:int|Num_active:int|Pct_act|Max_Used:int", "row number of remote connections|17|3|15.0|5",
            "when 'number of user connection'", "columns Name|Num_free:int|Num_active:int|Pct_act|Max_Used:int", "row number of user connections|75|25|25.0|30",
            "when 'max memory'", "columns Name|Num_free:int|Num_active:int|Pct_act|Max_Used:int", "row max memory|500|1500|75.0|1600",
            // master in one segment (7); sales in a data (3) and a log (4) segment, which the collector adds up
            "when from master.dbo.sysusages", "columns DB|SEGMAP:int|MBallocated:int|MBused:int|usage",
            "row master|7|50|40| 80", "row sales|4|20|10| 50", "row sales|3|50|30| 60");

    static SqlServerStandIn sybase;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        sybase = SqlServerStandIn.start(0, SERVER);
        // The start adds its default monitors one after another (the local Tomcat last); an add
        // made at the same time may fail, so ours come after them.
        long end = System.currentTimeMillis() + 180000;
        while (Monitors.value("select RESOURCEID from AM_ManagedObject where TYPE='Tomcat-server' and RESOURCENAME like 'IF-%'") == null && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        sybase.stop();
        BackEnd.stop();
    }

    static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "monitor");
        settings.put("password", password);
        settings.put("instance", "master");
        return settings;
    }

    /**
     * The added server's first poll stores its version, memory and connection use, the processes
     * and transactions, and a database monitor each database (the two segments of one added up);
     * a server that stops is unavailable at its next poll.
     */
    @Test
    void addedServerIsCollectedThenUnavailableWhenItStops() throws Exception {
        SqlServerStandIn own = SqlServerStandIn.start(0, SERVER);
        Monitors.Added added = Monitors.addHost("SYBASE-DB-server", "SYBASEDB", "sybase-local", "127.0.0.1", own.port(), 1, login("Mon1tor!"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 150000));
        long id = added.resourceId;
        long end = System.currentTimeMillis() + 30000;
        while (Monitors.value("select count(*) from AM_SYBASEDATABASEDETAILS where PARENTRESOURCEID=?", id).equals("0") && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        assertEquals(Arrays.asList("16.0", String.valueOf(own.port())), Monitors.rows("select VERSION, PORT from AM_SYBASEDETAILS where RESOURCEID=?", id).get(0));
        // pages of 2 KB: 2000 pages in all, 1500 in use
        assertEquals(Arrays.asList("4000", "3000", "1000", "75"), Monitors.rows("select TOTALMEMORY, MEMORYUSED, FREEMEMORY, MEMORYUSEDPERCENTAGE from AM_SYBASEMEMORYDETAILS where RESOURCEID=?", id).get(0));
        assertEquals(Arrays.asList("20", "3", "100", "25"), Monitors.rows("select TOTALREMOTECONNECTIONS, ACTIVEREMOTECONNECTIONS, TOTALUSERCONNECTIONS, ACTIVEUSERCONNECTIONS from AM_SYBASECONNECTIONDETAILS where RESOURCEID=?", id).get(0));
        assertEquals(Arrays.asList("apphost", "billing", "monitor", "sales", "SELECT", "-"), Monitors.rows("select HOSTNAME, PROGRAMNAME, LOGINNAME, DBNAME, COMMAND, TIMEBLOCKED from AM_SYBASECOMMANDPROCESSDETAILS where RESOURCEID=?", id).get(0));
        assertEquals(Arrays.asList("Begun", "sales", "$user_transaction"), Monitors.rows("select STATE, DBNAME, XACTNAME from AM_SYBASETRANSACTIONDETAILS where RESOURCEID=?", id).get(0));
        List<List<String>> databases = Monitors.rows("select d.NAME, d.SIZE, d.TOTALSIZE, d.USEDPERCENTAGE, d.CREATOR, m.TYPE from AM_SYBASEDATABASEDETAILS d, AM_ManagedObject m"
                + " where d.PARENTRESOURCEID=? and m.RESOURCEID=d.RESOURCEID order by d.NAME", id);
        assertEquals(Arrays.asList(Arrays.asList("master", "40", "50", " 80", "sa", "SYBASE-DataBase"), Arrays.asList("sales", "40", "70", "57", "dbo_owner", "SYBASE-DataBase")), databases);
        assertNotNull(Monitors.value("select CHILDID from AM_PARENTCHILDMAPPER p, AM_ManagedObject m where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.RESOURCENAME='sales'", id));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));

        own.stop();
        end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", id);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /** A wrong password and a port where no server listens are refused at the add. */
    @Test
    void wrongPasswordAndClosedPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.addHost("SYBASE-DB-server", "SYBASEDB", "sybase-badpass", "127.0.0.1", sybase.port(), 1, login("wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        assertTrue(sybase.received().contains("login failed: monitor"), String.valueOf(sybase.received()));
        Monitors.Added closed = Monitors.addHost("SYBASE-DB-server", "SYBASEDB", "sybase-closed", "127.0.0.1", 1, 1, login("Mon1tor!"));
        assertEquals(-1, closed.resourceId, closed.log);
    }

    /** The port check that each poll makes closes its connection again. */
    @Test
    void portCheckClosesItsConnection() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            DiscoveryInfo info = new DiscoveryInfo();
            info.setTargetAddress("127.0.0.1");
            info.setPortNo(listener.getLocalPort());
            assertTrue(new SybaseDiscovery().checkResourceType(info, 3));
            try (Socket accepted = listener.accept()) {
                accepted.setSoTimeout(5000);
                assertEquals(-1, accepted.getInputStream().read());
            }
        }
    }
}
