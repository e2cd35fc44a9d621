package com.adventnet.appmanager.server.shutdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.admin.ShutDownHook;
import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The shutdown command (AmShutdown, run as its own process as the shutdown script runs it) against
 * the running back end: it asks the back-end port whether a back end answers, calls the server's
 * ShutDownAPI, and the server records its end in AM_SERVER_STARTUP_DETAILS.
 */
class AmShutdownTest {

    @Test
    void shutdownCommandStopsTheRunningServer() throws Exception {
        // the RMI registry port given to this test run, where the start reads it (InitWebSvr sets
        // rmi.port from am.rmiregistry.port)
        java.nio.file.Path props = java.nio.file.Paths.get(BackEnd.root(), "..", "conf", "AMServer.properties");
        String registryPort = System.getProperty("rmi.port", "1099");
        Files.write(props, ("\nam.rmiregistry.port=" + registryPort + "\n").getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        BackEnd.start();
        assertEquals(Integer.parseInt(registryPort), com.adventnet.nms.util.NmsUtil.getRegistryPort());
        // the back-end port the server runs with, where the command reads it
        Files.write(props, ("\nam.shutdown.port=" + com.adventnet.nms.util.NmsUtil.getParameter("NMS_BE_PORT") + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        // the server ends its modules but not this JVM (which holds the test)
        ShutDownHook.exitJVM = false;
        assertEquals(0, runShutdown(), "exit code of the shutdown command");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select ENDTIME, SHUTDOWNMESSAGE from AM_SERVER_STARTUP_DETAILS order by STARTTIME desc")) {
            assertTrue(rs.next(), "start of the server recorded");
            assertTrue(rs.getLong(1) > 0, "end of the server recorded");
            assertTrue(rs.getString(2).contains("successfully"), rs.getString(2));
        }
        // nothing answers on the back-end port any more
        assertEquals(1, runShutdown());
    }

    private static int runShutdown() throws Exception {
        File log = File.createTempFile("amshutdown", ".log");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                AmShutdown.class.getName(), BackEnd.root()).redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), "shutdown command ended");
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertFalse(out.contains("Exception in thread"), out);
        return p.exitValue();
    }
}
