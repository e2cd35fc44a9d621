/*
 * Accepts SMTP mail on loopback for tests. The constructor binds a socket to a port the system
 * picks and starts a daemon accept loop, which hands each connection to its own daemon thread
 * running talk. talk answers the greeting and QUIT, acknowledges every other command, and turns
 * each DATA section into a MimeMessage added to a thread-safe list. Tests read and clear that list
 * through messages(). close() closes the server socket, which ends the accept loop.
 */
package com.adventnet.appmanager.server.framework.reporting;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Test helper: a local mail receiver. It speaks plain SMTP on a free port of localhost, each
 * connection on its own thread, and keeps every message it is given.
 */
final class MailReceiver implements AutoCloseable {

    private final ServerSocket server;
    /**
     * A copy-on-write list, because session threads add to it while the test thread reads and
     * clears it.
     */
    private final List<MimeMessage> messages = new CopyOnWriteArrayList<>();

    MailReceiver() throws Exception {
        // Port 0 lets the system choose a free port, with a backlog of 50. Binding to the loopback
        // address keeps other hosts from connecting.
        server = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            // The loop exits only after close(): accept then throws, the catch swallows the error,
            // and this check fails.
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(() -> {
                        // try-with-resources closes the socket when talk returns or throws; an
                        // error ends only that one session.
                        try (Socket s = socket) {
                            talk(s);
                        } catch (Exception e) {
                            // the connection ended
                        }
                    }, "MailReceiver-session");
                    // Daemon threads, so a connection still open or an accept still waiting never
                    // keeps the JVM alive after the tests.
                    session.setDaemon(true);
                    session.start();
                } catch (Exception e) {
                    // the next connection
                }
            }
        }, "MailReceiver");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /**
     * Returns the live list, not a copy, so a caller can clear it between tests and also sees
     * messages that arrive later.
     */
    List<MimeMessage> messages() {
        return messages;
    }

    private void talk(Socket socket) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char and back, so the message bytes come
        // through the reader and the later getBytes unchanged.
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = socket.getOutputStream();
        reply(out, "220 localhost");
        String line;
        while ((line = in.readLine()) != null) {
            // Commands are matched by prefix without regard to case, and anything after the verb
            // is ignored.
            String command = line.toUpperCase();
            if (command.startsWith("EHLO") || command.startsWith("HELO")) {
                reply(out, "250 localhost");
            } else if (command.startsWith("DATA")) {
                reply(out, "354 end with .");
                StringBuilder data = new StringBuilder();
                // Reads up to the line holding a lone "." and rejoins the lines with CRLF. A
                // leading ".." undoes dot-stuffing, so "..end" is kept as ".end". If the stream
                // ends first, the partial message is still stored.
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                // The message goes into the list before the 250 reply, so it is already there when
                // the sender sees success.
                messages.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.ISO_8859_1))));
                reply(out, "250 ok");
            } else if (command.startsWith("QUIT")) {
                reply(out, "221 bye");
                return;
            } else {
                // MAIL FROM, RCPT TO and any other command get 250 without checks; tests read
                // recipients from the parsed headers instead.
                reply(out, "250 ok");
            }
        }
    }

    private static void reply(OutputStream out, String text) throws Exception {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    @Override
    public void close() throws Exception {
        // Only stops new connections; session threads already running go on until their clients
        // disconnect.
        server.close();
    }
}
