/*
 * Starts one embedded Tomcat on a free port, with both agent valves on the host pipeline, the
 * agent's DataServlet under /adventnet and an echo application under /shop. It then checks the
 * agent's text report and the escaping of request input over plain HTTP. Both tests share this
 * server and the valve's counts, so the report test first fetches a report to clear earlier
 * counts.
 */
package com.adventnet.appmanager.tomcatagent.ver5.valve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.tomcatagent.ver4.servlet.DataServlet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.servlet.JasperInitializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent that a monitored Tomcat runs: the host valve counting requests, the agent servlet
 * reporting them at /adventnet/DataServlet, and the valve that escapes script in request input,
 * loaded into a Tomcat (embedded, from Maven Central) as its server.xml would load them.
 */
class TomcatAgentTest {

    static Tomcat tomcat;
    static int port;

    /** A page of the monitored application: echoes its parameter "q", 404 without it. */
    public static class EchoServlet extends HttpServlet {
        /**
         * Every *.do path lands here. A request without q gives a 404, which the report counts as
         * a 4XX response.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            if (req.getParameter("q") == null) {
                resp.sendError(404);
                return;
            }
            resp.getWriter().print(req.getParameter("q"));
        }
    }

    @BeforeAll
    static void startTomcat() throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat-agent").toString());
        // Port 0 lets the system pick a free port; the real port is read after start.
        tomcat.setPort(0);
        // On the host pipeline the valve sees the requests of every context, including the agent's
        // own.
        tomcat.getHost().getPipeline().addValve(new AdventNetHostValve());
        tomcat.getHost().getPipeline().addValve(new BadInputFilterValve());
        Context agent = tomcat.addContext("/adventnet", null);
        agent.addServletContainerInitializer(new JasperInitializer(), null);
        Tomcat.addServlet(agent, "DataServlet", new DataServlet());
        agent.addServletMappingDecoded("/DataServlet", "DataServlet");
        Context app = tomcat.addContext("/shop", null);
        Tomcat.addServlet(app, "echo", new EchoServlet());
        app.addServletMappingDecoded("*.do", "echo");
        tomcat.getConnector();
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
    }

    @AfterAll
    static void stopTomcat() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    static String get(String path) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // For status 400 and above, getInputStream throws, so the error stream is read instead.
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Looks for "label:" in the lines from the first occurrence of section onward and returns the
     * rest of that line untrimmed, or null if there is none. For example, "Total Request:3" gives
     * "3". A missing section makes indexOf return -1, and substring then throws.
     */
    static String line(String report, String section, String label) {
        String rest = report.substring(report.indexOf(section));
        for (String l : rest.split("\r?\n")) {
            if (l.startsWith(label + ":")) {
                return l.substring(label.length() + 1);
            }
        }
        return null;
    }

    @Test
    void servletReportsTheRequestsTheValveCountedThenStartsAgain() throws Exception {
        get("/adventnet/DataServlet");
        get("/shop/cart.do?q=1");
        get("/shop/cart.do?q=2");
        get("/shop/missing.do");
        // Of the three /shop requests since the opening report, two return 200 and missing.do
        // returns 404. The report requests themselves do not show in the totals.
        String report = get("/adventnet/DataServlet");
        assertTrue(report.startsWith("AgentVersion:6003"), report);
        assertEquals("3", line(report, "ServerPerformance", "Total Request"));
        assertEquals("2", line(report, "ServerResponses", "2XX Responses"));
        assertEquals("1", line(report, "ServerResponses", "4XX Responses"));
        // Counts are also kept per context and per URI, and both cart.do requests share one URI.
        assertEquals("3", line(report, "Context:shop", "Total Request"));
        assertEquals("2", line(report, "URI:/shop/cart.do", "Total Request"));
        assertTrue(line(report, "MemoryDetails", "Total") != null);
        String next = get("/adventnet/DataServlet");
        // A report taken right after shows zero, so taking a report starts the counts again.
        assertEquals("0", line(next, "ServerPerformance", "Total Request"));
    }

    @Test
    void scriptInRequestInputReachesTheApplicationEscaped() throws Exception {
        assertEquals("&lt;b&gt;hi&lt;/b&gt;", get("/shop/echo.do?q=%3Cb%3Ehi%3C%2Fb%3E"));
        // The colon and the opening parenthesis become entities, while the closing parenthesis is
        // left as it is.
        assertEquals("javascript&#58;alert&#40;1)", get("/shop/echo.do?q=javascript:alert(1)"));
        // The + decodes to a space, and plain text passes unchanged.
        assertEquals("plain text", get("/shop/echo.do?q=plain+text"));
    }
}
