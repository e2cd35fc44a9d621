/*
 * Runs EnableOrDisableSsl checkSsl in a child JVM against AMServer.properties and the backup
 * server.xml, then parses server.xml to count the connectors with SSLEnabled="true". The first
 * test switches HTTPS on in the back end's own working folder, starts the back end, fetches the
 * sign-in page over HTTPS and HTTP, and then switches HTTPS off twice; the files as read are
 * written back in finally. The other two tests build a working folder under a temporary directory,
 * to check how a missing setting is added and how switching on uncomments a connector whose last
 * line differs.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SSL switch as a user runs it ("EnableOrDisableSsl checkSsl" in the working folder, after
 * setting am.ssl.enabled in ../conf/AMServer.properties): switched on, the next start of the back
 * end serves HTTPS on am.ssl.port with the key of apache/tomcat/appmanager.keystore beside HTTP;
 * switched off, the connector is commented out again.
 */
class SslSwitchTest {

    /**
     * The assertions expect this page, after redirects, to carry the sign-in form with a
     * j_username field.
     */
    private static final String SIGN_IN_PAGE = "/showReports.do?actionMethod=generateHASnapShotReport";

    @TempDir
    Path temp;

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void theSwitchTurnsHttpsOnForTheNextStartAndOffAgain() throws Exception {
        // The properties file lives one folder above the working folder, where the tool reads it.
        File working = new File(BackEnd.root());
        File props = new File(working, "../conf/AMServer.properties");
        File serverXml = new File(working, "apache/tomcat/conf/backup/server.xml");
        int sslPort;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago, used
        // for am.ssl.port.
        try (ServerSocket free = new ServerSocket(0)) {
            sslPort = free.getLocalPort();
        }
        // Both files are kept as read, so finally can restore them byte for byte.
        String original = Files.readString(props.toPath());
        byte[] shipped = Files.readAllBytes(serverXml.toPath());
        try {
            // The multiline pattern replaces the whole am.ssl.port line whatever its value;
            // settings keeps the am.ssl.enabled line as read, so writing it later switches HTTPS
            // off again.
            String settings = original.replaceAll("(?m)^am\\.ssl\\.port=.*$", "am.ssl.port=" + sslPort);
            Files.writeString(props.toPath(), settings.replace("am.ssl.enabled=false", "am.ssl.enabled=true"));
            checkSsl(working);
            assertEquals(1, sslConnectors(serverXml));

            // Started only after checkSsl has rewritten server.xml, so this start reads the HTTPS
            // connector.
            BackEnd.start();
            KeyStore keystore = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(new File(working, "apache/tomcat/appmanager.keystore"))) {
                // A trust store holding only this keystore makes the client accept the web
                // server's own certificate, and the comparison below checks that the server
                // presented the "tomcat" entry.
                keystore.load(in, "appmanager".toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keystore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            HttpClient https = HttpClient.newBuilder().sslContext(ssl).followRedirects(HttpClient.Redirect.NORMAL).build();
            HttpResponse<String> page = https.send(HttpRequest.newBuilder(URI.create("https://localhost:" + sslPort + SIGN_IN_PAGE)).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertTrue(page.body().contains("j_username"), page.body());
            assertEquals(keystore.getCertificate("tomcat"), page.sslSession().get().getPeerCertificates()[0]);
            // Plain HTTP on the usual web URL still serves the page alongside HTTPS.
            HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
            assertTrue(http.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL(SIGN_IN_PAGE))).build(), HttpResponse.BodyHandlers.ofString())
                    .body().contains("j_username"));

            Files.writeString(props.toPath(), settings); // am.ssl.enabled=false, as shipped
            checkSsl(working);
            assertEquals(0, sslConnectors(serverXml));
            // switched off twice, the connector is not commented out twice (which would not parse)
            checkSsl(working);
            assertEquals(0, sslConnectors(serverXml));
        } finally {
            // the files as shipped, for the tests after this one
            Files.writeString(props.toPath(), original);
            Files.write(serverXml.toPath(), shipped);
        }
    }

    @Test
    void withoutTheSettingTheSwitchAddsItOffAfterTheSslPortAndLeavesHttpsOff() throws Exception {
        // Under the temporary directory, working/../conf is temp/conf, so the properties file sits
        // where the tool looks for it.
        File working = temp.resolve("working").toFile();
        File backup = new File(working, "apache/tomcat/conf/backup");
        backup.mkdirs();
        new File(temp.toFile(), "conf").mkdirs();
        Files.copy(new File(BackEnd.root(), "apache/tomcat/conf/backup/server.xml").toPath(), new File(backup, "server.xml").toPath());
        Path props = temp.resolve("conf/AMServer.properties");
        // The file has no am.ssl.enabled line.
        Files.writeString(props, "am.server.type=NORM\nam.ssl.port=18443\nam.webserver.port=19090\n");
        checkSsl(working);
        // The tool inserts am.ssl.enabled=false right after the am.ssl.port line and keeps the
        // other lines in their order.
        assertEquals("am.server.type=NORM\nam.ssl.port=18443\nam.ssl.enabled=false\nam.webserver.port=19090\n", Files.readString(props));
        assertEquals(0, sslConnectors(new File(backup, "server.xml")));
    }

    @Test
    void switchingOnClearsTheCommentOfAConnectorThatEndsAtItsTlsLine() throws Exception {
        File working = temp.resolve("working").toFile();
        File backup = new File(working, "apache/tomcat/conf/backup");
        backup.mkdirs();
        new File(temp.toFile(), "conf").mkdirs();
        // the shipped connector, switched off, with redirectPort after sslProtocol on its last line
        String tlsLine = "sslProtocol=\"TLS\" redirectPort=\"SSL_PORT\"/>";
        File serverXml = new File(backup, "server.xml");
        // A copy of the shipped backup with its TLS line swapped, so the connector's closing "/>"
        // comes right after redirectPort on the sslProtocol line.
        Files.writeString(serverXml.toPath(), Files.readString(new File(BackEnd.root(), "apache/tomcat/conf/backup/server.xml").toPath())
                .replace("sslProtocol=\"TLS\" useBodyEncodingForURI=\"true\"/>", tlsLine));
        Files.writeString(temp.resolve("conf/AMServer.properties"), "am.server.type=NORM\nam.ssl.port=18443\nam.ssl.enabled=true\n");
        checkSsl(working);
        String switchedOn = Files.readString(serverXml.toPath());
        assertEquals(1, sslConnectors(serverXml));
        // The TLS line must still be there, and the comment close that followed it must be gone.
        assertTrue(switchedOn.contains(tlsLine) && !switchedOn.contains(tlsLine + "-->"), switchedOn);
    }

    /** Runs "EnableOrDisableSsl checkSsl" in its own process in the given working folder. */
    private static void checkSsl(File working) throws Exception {
        // The child uses this JVM's java binary and class path and runs in the given folder; its
        // stdout and stderr both go to checkSsl.log beside that folder.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                EnableOrDisableSsl.class.getName(), "checkSsl").directory(working).redirectErrorStream(true)
                .redirectOutput(new File(working.getParentFile(), "checkSsl.log")).start();
        // A run longer than two minutes fails, and a nonzero exit fails with the log as its
        // message.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), "EnableOrDisableSsl ended");
        assertEquals(0, p.exitValue(), Files.readString(new File(working.getParentFile(), "checkSsl.log").toPath()));
    }

    /** The connectors of a server.xml that serve HTTPS (SSLEnabled), as the web server reads it. */
    private static int sslConnectors(File serverXml) throws Exception {
        // Comments are not elements in the DOM, so commented-out connectors are not counted, and a
        // file that is not well-formed throws here.
        org.w3c.dom.NodeList connectors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml).getElementsByTagName("Connector");
        int ssl = 0;
        for (int i = 0; i < connectors.getLength(); i++) {
            if ("true".equals(((org.w3c.dom.Element) connectors.item(i)).getAttribute("SSLEnabled"))) {
                ssl++;
            }
        }
        return ssl;
    }
}
