/*
 * Checks Prometheus target discovery end to end with a real prometheus binary started on a free
 * local port. The start method serves a one-metric exporter on an ephemeral port, writes a config
 * that scrapes it every second, waits up to 60 s until a query shows an instance label, and only
 * then starts the back end. One test discovers the target, adds it with PrometheusConfUtil and
 * follows its collector onto the "Prometheus" scheduler; the other points discovery at a closed
 * port and expects empty results.
 */
package com.me.apm.core.prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.me.apm.core.prometheus.discovery.PrometheusDiscoveryExecutor;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Monitors found on a Prometheus server's targets: a local Prometheus (Debian's package, started
 * here on a free port) scrapes a small exporter of this test that serves tomcat_info; the
 * discovery finds the job and instance, PrometheusConfUtil adds it as a Tomcat-server monitor
 * (CreateNewMo) and the back end's "Prometheus" scheduler polls it.
 */
class PrometheusDiscoveryTest {

    /**
     * Serves /metrics for Prometheus to scrape; its ephemeral port is also the target that
     * discovery must report.
     */
    private static HttpServer exporter;
    private static Process prometheus;
    /**
     * Found by binding port 0 and closing the socket, then passed to Prometheus as its listen
     * port.
     */
    private static int promPort;

    @BeforeAll
    static void start() throws Exception {
        exporter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same fixed text body: one gauge line with a version label.
        exporter.createContext("/metrics", ex -> {
            byte[] body = "# TYPE tomcat_info gauge\ntomcat_info{version=\"10\"} 1\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        exporter.start();
        try (ServerSocket s = new ServerSocket(0)) {
            promPort = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("prom").toFile();
        File conf = new File(dir, "prometheus.yml");
        // Scrapes every second under job tomcat, so discovery must report job "tomcat" and the
        // exporter's host:port as instance.
        Files.writeString(conf.toPath(), "global:\n  scrape_interval: 1s\nscrape_configs:\n  - job_name: tomcat\n    static_configs:\n      - targets: ['127.0.0.1:"
                + exporter.getAddress().getPort() + "']\n");
        prometheus = new ProcessBuilder("prometheus", "--config.file=" + conf, "--storage.tsdb.path=" + new File(dir, "data"),
                "--web.listen-address=127.0.0.1:" + promPort).redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
        // Proceeds after 60 s even if no scrape was seen, since answer returns "" while Prometheus
        // is not yet listening.
        long end = System.currentTimeMillis() + 60000;
        while (!answer("/api/v1/query?query=tomcat_info").contains("\"instance\"") && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        // prometheus is null when start failed before launching the process.
        if (prometheus != null) {
            prometheus.destroy();
        }
        exporter.stop(0);
    }

    /**
     * Any error, such as a refused connection, yields "" so the caller's wait loop keeps trying.
     */
    private static String answer(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + promPort + path).openConnection();
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The port is also used as the Prometheus id; only Tomcat-server is selected, so discovery
     * results are keyed by that type.
     */
    private static Prometheus server(int port) {
        Prometheus p = new Prometheus();
        p.setPrometheusId(port);
        p.setDisplayName("prom-local");
        p.getApiParams().setHost("127.0.0.1");
        p.getApiParams().setPort(port);
        p.setSelectedTypes(Collections.singletonList("Tomcat-server"));
        return p;
    }

    @Test
    void discoveredTargetIsAddedAndPolledOnThePrometheusScheduler() throws Exception {
        Map<String, List<PrometheusMonitor>> found = PrometheusDiscoveryExecutor.discoverMonitors(server(promPort));
        List<PrometheusMonitor> tomcats = found.get("Tomcat-server");
        assertNotNull(tomcats, String.valueOf(found));
        assertEquals(1, tomcats.size());
        PrometheusMonitor monitor = tomcats.get(0);
        String target = "127.0.0.1:" + exporter.getAddress().getPort();
        assertEquals("tomcat", monitor.getJob());
        assertEquals(target, monitor.getInstance());
        assertEquals("http://" + target + "/metrics", monitor.getScrapeUrl());

        int resourceId = PrometheusConfUtil.addConfMonitor(monitor);
        assertTrue(resourceId > 0);
        assertEquals("Tomcat-server", Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) resourceId));
        // Discovery bookkeeping records job, instance and status ADDED for the new resource.
        assertEquals(List.of(List.of("tomcat", target, "ADDED")), Monitors.rows(
                "select JOB, INSTANCE, STATUS from AM_PROMETHEUS_DISCOVERED_MONITORS where RESOURCEID=?", (long) resourceId));
        // the exporter is no Tomcat manager application: the poll finds the monitor down
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(resourceId, 180000), "polled by the Prometheus scheduler");
        // after its run the collector schedules its next run on the Prometheus scheduler again
        Object collector = AMScriptProcess.resid_instance.get(String.valueOf(resourceId));
        // The collector is looked up by resource id in AMScriptProcess.resid_instance, and the
        // scheduler checks below compare that same object.
        assertNotNull(collector);
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s, every 200 ms, for the collector to reschedule itself after its run.
        while (!Scheduler.getScheduler("Prometheus").getTasks().contains(collector) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(Scheduler.getScheduler("Prometheus").getTasks().contains(collector), "next run on the Prometheus scheduler");
        assertFalse(Scheduler.getScheduler("KeyValue_Monitor").getTasks().contains(collector), "next run not on KeyValue_Monitor");
    }

    @Test
    void serverNotAnsweringDiscoversNothing() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Nothing listens on the closed port, so both discovery calls return empty.
        assertTrue(PrometheusDiscoveryExecutor.discoverMonitors(server(closed)).isEmpty());
        assertTrue(PrometheusDiscoveryExecutor.discoverTargets(server(closed)).isEmpty());
    }
}
