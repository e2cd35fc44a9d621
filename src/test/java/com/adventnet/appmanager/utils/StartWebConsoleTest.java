package com.adventnet.appmanager.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "open web console" command as a user runs it, in its own process: it reads the ports of
 * ../conf/AMServer.properties beside the working folder given and hands the console's address to
 * xdg-open, which opens it with the browser of $BROWSER (here a script writing what it gets).
 */
class StartWebConsoleTest {

    @TempDir
    Path home;

    @Test
    void opensTheConsoleOnTheWebServerPortOrTheSslPortWhenThePortCheckIsOff() throws Exception {
        String host = InetAddress.getLocalHost().getHostName();
        assertEquals("http://" + host + ":19090/", open("am.webserver.port=19090\nam.ssl.port=18443\n"));
        assertEquals("https://" + host + ":18443/", open("am.webserver.port=19090\nam.ssl.port=18443\nam.webserverport.check=false\n"));
        // web server port 0 (HTTP off): the console is opened on the SSL port
        assertEquals("https://" + host + ":18443/", open("am.webserver.port=0\nam.ssl.port=18443\n"));
    }

    private String open(String serverProperties) throws Exception {
        File conf = home.resolve("conf").toFile();
        File working = home.resolve("working").toFile();
        conf.mkdirs();
        working.mkdirs();
        Files.write(new File(conf, "AMServer.properties").toPath(), serverProperties.getBytes(StandardCharsets.UTF_8));
        File opened = home.resolve("opened.txt").toFile();
        opened.delete();
        File browser = home.resolve("browser.sh").toFile();
        Files.write(browser.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > '" + opened + "'\n").getBytes(StandardCharsets.UTF_8));
        browser.setExecutable(true);
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), StartWebConsole.class.getName(), working.getPath())
                .directory(working).redirectErrorStream(true).redirectOutput(home.resolve("console.log").toFile());
        pb.environment().put("BROWSER", browser.getPath());
        pb.environment().remove("DISPLAY");
        pb.environment().remove("XDG_CURRENT_DESKTOP");
        Process p = pb.start();
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), "StartWebConsole ended");
        assertTrue(opened.exists(), new String(Files.readAllBytes(home.resolve("console.log")), StandardCharsets.UTF_8));
        return new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
    }
}
