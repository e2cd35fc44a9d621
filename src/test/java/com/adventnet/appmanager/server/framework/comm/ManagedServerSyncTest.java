package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.fault.AMEventSorter;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnableOrDisableSsl;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A sync as the admin server's distribution process runs it (CommJob's
 * CommDBUtil.doSynchingJob, AAMSynchRP) against a managed server: the running back end, HTTPS on
 * as SslSwitchTest switches it, answers at /servlet/mas_servercmd (MasServerCmdServlet) with the
 * SQL lines of its changes; the admin server keeps them in pgsql/mas_sql and runs them. Both
 * sides are this JVM and one database, so the managed server's key is the one the admin server
 * holds for it.
 */
class ManagedServerSyncTest {

    private static final String KEY = "adminSyncKey0123456789abcdefghij";

    private static File working;
    private static File props;
    private static File serverXml;
    private static String shippedProps;
    private static byte[] shippedServerXml;
    private static int sslPort;

    @BeforeAll
    static void startAsManagedServer() throws Exception {
        working = new File(BackEnd.root());
        props = new File(working, "../conf/AMServer.properties");
        serverXml = new File(working, "apache/tomcat/conf/backup/server.xml");
        shippedProps = Files.readString(props.toPath());
        shippedServerXml = Files.readAllBytes(serverXml.toPath());
        try (ServerSocket free = new ServerSocket(0)) {
            sslPort = free.getLocalPort();
        }
        String settings = shippedProps.replaceAll("(?m)^am\\.ssl\\.port=.*$", "am.ssl.port=" + sslPort).replace("am.ssl.enabled=false", "am.ssl.enabled=true");
        Files.writeString(props.toPath(), settings);
        run(EnableOrDisableSsl.class.getName(), "checkSsl");
        // a managed server's web server serves HTTPS (the switch turns it on for a standalone one)
        Files.writeString(props.toPath(), settings.replaceAll("(?m)^am\\.server\\.type=.*$", "am.server.type=MAS"));
        BackEnd.start();
        // the admin server's HTTP client trusts the managed server's certificate
        System.setProperty("javax.net.ssl.trustStore", new File(working, "apache/tomcat/appmanager.keystore").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "appmanager");
        // the key the admin server made for managed server 1, as the managed server stores it
        assertTrue(EnterpriseUtil.insertAdminSyncKey(KEY));
        // the admin server's start: its folder of sync files, the PostgreSQL client that runs them
        Files.createDirectories(Paths.get(BackEnd.root(), "pgsql", "mas_sql"));
        Path psql = Files.createDirectories(Paths.get(BackEnd.root(), "pgsql", "bin")).resolve("psql");
        if (!Files.exists(psql)) {
            Files.createSymbolicLink(psql, Paths.get("/usr/bin/psql"));
        }
        EnterpriseUtil.setDeleteSQLFileAfterExecution(false);
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_MAS_SERVER (ID, SERVERNAME, HOST, PORT, ALLOTED_GLOBAL_RANGE, STATE, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LICENSESTATUS, SERVERSTATUS, SERVERTYPE, LASTDC)"
                    + " values (1, 'localhost_" + BackEnd.webPort() + "', 'localhost', " + BackEnd.webPort() + ", 10000000, 1000, 'TRUE', '" + sslPort + "', 'FALSE', -1, 'TRUE', 1, 'MAS', -1)");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            BackEnd.stop();
        } finally {
            Files.writeString(props.toPath(), shippedProps);
            Files.write(serverXml.toPath(), shippedServerXml);
        }
    }

    @Test
    void quickSyncBringsTheManagedServersLines() throws Exception {
        Constants.setSyncKeyMap("1", KEY);
        long start = System.currentTimeMillis();
        sync(start);

        assertEquals(1000, column("STATE"));
        assertTrue(column("LASTDC") >= start);
        String lines = Files.readString(newestSyncFile());
        // the first quick sync brings the managed server's monitor templates
        assertTrue(java.util.regex.Pattern.compile("(?m)^insert into AM_ManagedObject values \\(1\\d{7},'Tomcat-server-TEMPLATE'").matcher(lines).find(), lines);
        // the managed server's index is its own (am.server.startresidrange 10000000)
        assertTrue(lines.contains("delete from MAS_SYNCH_UPDATES where MAS_ID=1;\ninsert into MAS_SYNCH_UPDATES values(1,'true');"), lines);
    }

    @Test
    void aWrongKeyFailsTheAuthentication() throws Exception {
        Constants.setSyncKeyMap("1", "not" + KEY);
        try {
            sync(System.currentTimeMillis());
            // 1009: "Authentication Failed"
            assertEquals(1009, column("STATE"));
            // the admin server's record of the failed sync
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select count(*) from AM_MAS_SYNC_INFO where SERVERID=1 and SYNCSTATUSCODE=403")) {
                rs.next();
                assertTrue(rs.getInt(1) > 0);
            }
        } finally {
            Constants.setSyncKeyMap("1", KEY);
        }
    }

    /**
     * Events the transmitters hand back wait in the event buffer's queue, sorted as
     * AMEventBuffer.sortEvents sorts it: one monitor's events stay in time order with another
     * monitor's event between them.
     */
    @Test
    void requeuedEventsOfOneMonitorAreSortedByTime() {
        List<Event> queue = new ArrayList<>();
        for (String[] e : new String[][] {{"1_2", "3000"}, {"5_6", "2000"}, {"1_2", "1000"}}) {
            Event event = new Event();
            event.setEntity(e[0]);
            event.setTime(Long.parseLong(e[1]));
            queue.add(event);
        }
        Collections.sort(queue, new AMEventSorter());
        assertEquals(List.of(1000L, 2000L, 3000L), queue.stream().map(Event::getTime).toList());
    }

    /** A quick sync of managed server 1, as the distribution process's CommJob runs it. */
    @SuppressWarnings("unchecked")
    private static void sync(long start) throws Exception {
        new CommJob(1, (Map<String, Object>) CommDBUtil.getDistributedServers().get(0), true).run();
    }

    private static long column(String name) throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select " + name + " from AM_MAS_SERVER where ID=1")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Path newestSyncFile() throws Exception {
        File[] files = Paths.get(BackEnd.root(), "pgsql", "mas_sql").toFile().listFiles();
        File newest = null;
        for (File f : files) {
            if (newest == null || f.lastModified() > newest.lastModified()) {
                newest = f;
            }
        }
        return newest.toPath();
    }

    /** Runs a main of the program in its own JVM in the working folder. */
    private static void run(String... args) throws Exception {
        String[] command = new String[3 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, command, 3, args.length);
        Process p = new ProcessBuilder(command).directory(working).redirectErrorStream(true).redirectOutput(new File(working, "../logs/checkSsl.log")).start();
        p.getOutputStream().close();
        assertTrue(p.waitFor(3, TimeUnit.MINUTES), "ended: " + args[args.length - 1]);
    }
}
