/*
 * Runs the package download as a separate JVM against an in-process HTTP server that plays the
 * admin server. It then checks the files written under a temporary home, the request paths the
 * server saw and the download log. Each test fills files with the paths to serve and calls
 * download. The server answers 403 unless the request carries sync key sync-key-2 and id 2,
 * answers 404 for a path it does not hold, and otherwise answers 200 with the stored bytes.
 */
package com.calvodex.appmanager.ppm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The upgrade package download of a managed server (SWDownload, the command download.sh runs),
 * as its own process: from the admin server's file server (here an HTTP server in the test that
 * serves the files it is given, under easyupgrade/, to the managed server's sync key and id) it
 * fetches the package, the key store and the instance config into their places, logging each
 * step in ../logs/EE_Start_Download_*.txt.
 */
class SWDownloadTest {

    /**
     * Fresh for each test. It holds logs and working, which startAdminServer creates, and
     * download.out, the process's console output.
     */
    @TempDir
    Path home;

    /**
     * A new server for each test, bound to loopback on a port the OS picks.
     */
    private HttpServer adminServer;
    /**
     * Maps a request path such as /easyupgrade/17500/calvodex.keystore to the bytes served; a path
     * absent here gets 404. The map is concurrent because the server's dispatcher thread reads it
     * while the test thread fills it.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every path requested, in arrival order, including those answered 403 or 404. Copy-on-write
     * lets the server thread append while the test thread compares the list with List.of.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeEach
    void startAdminServer() throws Exception {
        // Port 0 lets the OS choose a free port; download reads it back through getAddress.
        adminServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        adminServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = files.get(path);
            // The caller counts as the managed server only if both headers match: eeSyncKey must
            // be sync-key-2 and masId must be 2. download always passes 2 as the id, so only the
            // key varies between tests.
            boolean managed = "sync-key-2".equals(exchange.getRequestHeaders().getFirst("eeSyncKey"))
                    && "2".equals(exchange.getRequestHeaders().getFirst("masId"));
            // The key is checked before the path. A wrong key gets 403 even for a served path, and
            // a right key gets 404 for a path not in files.
            int code = !managed ? 403 : body == null ? 404 : 200;
            body = code == 200 ? body : new byte[0];
            // A length of -1 tells HttpServer there is no body, so 403 and 404 replies go out
            // empty.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        adminServer.start();
        // download runs SWDownload in working, so the ../logs it writes to is this folder; both
        // folders must exist first.
        Files.createDirectories(home.resolve("logs"));
        Files.createDirectories(home.resolve("working"));
    }

    @AfterEach
    void stopAdminServer() {
        adminServer.stop(0);
    }

    @Test
    void aManagedServerFetchesThePackageKeyStoreAndInstanceConfigFromTheAdminServer() throws Exception {
        files.put("/easyupgrade/17500/AppManager_17500.ppm", "package".getBytes(StandardCharsets.UTF_8));
        files.put("/easyupgrade/17500/calvodex.keystore", "keystore".getBytes(StandardCharsets.UTF_8));
        files.put("/easyupgrade/17500/um_instance.config", "instance".getBytes(StandardCharsets.UTF_8));
        // Only working exists beforehand, so reading this file afterwards proves that the download
        // created patches/17500.
        Path ppm = home.resolve("working/patches/17500/AppManager_17500.ppm");

        download(ppm, "sync-key-2");
        assertEquals("package", read(ppm));
        assertEquals("keystore", read(home.resolve("working/calvodex.keystore")));
        assertEquals("instance", read(home.resolve("working/um_instance.config")));
        // The order is the package, then the key store, then the instance config, each asked for
        // once.
        assertEquals(List.of("/easyupgrade/17500/AppManager_17500.ppm", "/easyupgrade/17500/calvodex.keystore",
                "/easyupgrade/17500/um_instance.config"), requests);
        // The key travels only in a request header and must appear in no log file.
        assertFalse(log().contains("sync-key-2"), "the sync key stays out of the log");
    }

    @Test
    void aRefusedOrMissingPackageIsAskedForOnceMoreThenGivenUp() throws Exception {
        // Only the key store is served, so the package request gets 404.
        files.put("/easyupgrade/17500/calvodex.keystore", "keystore".getBytes(StandardCharsets.UTF_8));
        Path ppm = home.resolve("working/patches/17500/AppManager_17500.ppm");

        download(ppm, "sync-key-2");
        // The package is asked for twice and nothing else is asked for: a failed package ends the
        // run before the key store.
        assertEquals(List.of("/easyupgrade/17500/AppManager_17500.ppm", "/easyupgrade/17500/AppManager_17500.ppm"), requests);
        assertTrue(log().contains("failed even after retry with response code: 404. Giving up."), log());
        assertFalse(home.resolve("working/calvodex.keystore").toFile().exists());

        requests.clear();
        // With a wrong key the server answers 403 whatever the path. log() also still holds the
        // first run's lines, because it joins every log file.
        download(ppm, "wrong-key");
        assertTrue(log().contains("response code: 403"), log());
        // After the refused download the package file exists but is empty; read would throw if it
        // were missing.
        assertEquals("", read(ppm));
    }

    @Test
    void withProxyArgumentsEveryFileIsFetchedThroughTheProxy() throws Exception {
        files.put("/easyupgrade/17500/AppManager_17500.ppm", "package".getBytes(StandardCharsets.UTF_8));
        files.put("/easyupgrade/17500/calvodex.keystore", "keystore".getBytes(StandardCharsets.UTF_8));
        files.put("/easyupgrade/17500/um_instance.config", "instance".getBytes(StandardCharsets.UTF_8));
        Path ppm = home.resolve("working/patches/17500/AppManager_17500.ppm");

        // The admin server's name resolves only behind the proxy (the test's server).
        String port = String.valueOf(adminServer.getAddress().getPort());
        // The .invalid domain never resolves, so the files arrive only if each request goes
        // through the proxy given by host, port, user and password. The test server serves as that
        // proxy and looks only at the URI path, so it answers absolute-form proxy requests the
        // same way.
        download(ppm, "sync-key-2", "adminserver.invalid", "127.0.0.1", port, "proxyuser", "proxypwd");
        assertEquals("package", read(ppm), log());
        assertEquals("keystore", read(home.resolve("working/calvodex.keystore")));
        assertEquals("instance", read(home.resolve("working/um_instance.config")));
    }

    /**
     * Without proxy arguments, the admin server is reached directly at loopback.
     */
    private void download(Path ppm, String syncKey) throws Exception {
        download(ppm, syncKey, "127.0.0.1");
    }

    private void download(Path ppm, String syncKey, String adminHost, String... proxy) throws Exception {
        Path working = home.resolve("working");
        // Starts SWDownload with this JVM and class path. The positional arguments are NONE, admin
        // host, admin port, http, package path, true, sync key, id 2, key store target, instance
        // config target and false; the optional proxy host, port, user and password follow.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SWDownload.class.getName(),
                "NONE", adminHost, String.valueOf(adminServer.getAddress().getPort()), "http", ppm.toString(),
                "true", syncKey, "2", working.resolve("calvodex.keystore").toString(),
                working.resolve("um_instance.config").toString(), "false"));
        command.addAll(List.of(proxy));
        // Merged output and errors go to download.out for inspection after a failure.
        Process p = new ProcessBuilder(command)
                .directory(working.toFile()).redirectErrorStream(true).redirectOutput(home.resolve("download.out").toFile()).start();
        // Waits at most two minutes; the exit code itself is not checked.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), "SWDownload ended");
    }

    private String log() throws Exception {
        // The stream from Files.list holds a directory handle, so it is closed here.
        try (Stream<Path> logs = Files.list(home.resolve("logs"))) {
            // Joins every EE_Start_Download_ file with newlines, in whatever order Files.list
            // yields them.
            return logs.filter(f -> f.getFileName().toString().startsWith("EE_Start_Download_")).map(f -> {
                try {
                    return read(f);
                } catch (Exception e) {
                    // A lambda inside map cannot throw the checked exception from read, so it is
                    // wrapped in an unchecked one.
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }

    private static String read(Path f) throws Exception {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }
}
