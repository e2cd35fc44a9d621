/*
 * Stand-in for the CLI library (com.adventnet.cli): a command line session with a remote host.
 * Telnet sessions are real, over the telnet client of commons-net: open() logs in by answering
 * the login and password prompts and waits for the command prompt; syncSend() sends a command
 * and returns what the host printed until the prompt (or until the request timeout). SSH
 * sessions are real too, over the SSH client of j2ssh: open() logs in with the password (or the
 * private key file), starts a shell on a terminal and waits for the command prompt.
 */
package com.adventnet.cli;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.telnet.TelnetClient;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;

public class CLISession {
    private static boolean debug = false;

    private final CLIProtocolOptions options;
    private final boolean pooling;
    private int debugLevel = 0;
    private String transportProviderClassName = null;
    private boolean ignoreSpecialCharacters = false;
    private TelnetClient telnet = null;
    private SshClient ssh = null;
    private SessionChannelClient shell = null;
    private InputStream in = null;
    private OutputStream out = null;
    private String initialMessage = null;

    public CLISession(CLIProtocolOptions options, boolean pooling) {
        this.options = options;
        this.pooling = pooling;
    }

    /**
     * Prints the exchanged text to System.out when on (for all sessions).
     */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public void setDebugLevel(int level) {
        debugLevel = level;
    }

    /**
     * Names the transport implementation; an SSH transport name makes the session SSH.
     */
    public void setTransportProviderClassName(String className) {
        transportProviderClassName = className;
    }

    /**
     * Drops control characters (other than line ends and tabs) from the output when on.
     */
    public void setIgnoreSpecialCharacters(boolean ignore) {
        ignoreSpecialCharacters = ignore;
    }

    private boolean isSsh() {
        return !(options instanceof TelnetProtocolOptionsImpl)
                || (transportProviderClassName != null && transportProviderClassName.toLowerCase().contains("ssh"));
    }

    public synchronized void open() throws ConnectException, LoginException {
        if (isSsh()) {
            openSsh();
            return;
        }
        TelnetProtocolOptionsImpl topt = (TelnetProtocolOptionsImpl) options;
        int timeout = options.getLoginTimeout() > 0 ? options.getLoginTimeout() : 30000;
        TelnetClient tc = new TelnetClient();
        tc.setConnectTimeout(timeout);
        try {
            tc.connect(options.getRemoteHost(), options.getRemotePort() > 0 ? options.getRemotePort() : 23);
        } catch (IOException e) {
            throw new ConnectException("Cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort() + ": " + e.getMessage(), e);
        }
        telnet = tc;
        in = tc.getInputStream();
        out = tc.getOutputStream();
        long deadline = System.currentTimeMillis() + timeout;
        try {
            if (options.getLoginName() != null) {
                String got = readUntil(new String[] { topt.getLoginPrompt() }, deadline);
                if (!endsWithAny(got, topt.getLoginPrompt())) {
                    throw new LoginException("No login prompt from " + options.getRemoteHost());
                }
                send(options.getLoginName());
            }
            if (options.getPassword() != null) {
                String got = readUntil(new String[] { topt.getPasswdPrompt() }, deadline);
                if (!endsWithAny(got, topt.getPasswdPrompt())) {
                    throw new LoginException("No password prompt from " + options.getRemoteHost());
                }
                send(options.getPassword());
            }
            String prompt = options.getPrompt();
            String[] ends = prompt == null ? new String[] { "$", "#", ">" } : new String[] { prompt, topt.getLoginPrompt() };
            String banner = readUntil(ends, deadline);
            // the greeting's "Last login:" ends like the login prompt, but more text follows it
            for (String more = "-"; !more.isEmpty() && endsWithAny(banner, topt.getLoginPrompt()) && !endsWithAny(banner, prompt); banner += more) {
                more = readUntil(ends, Math.min(deadline, System.currentTimeMillis() + 1000));
            }
            if (options.getLoginName() != null && endsWithAny(banner, topt.getLoginPrompt()) && !endsWithAny(banner, prompt)) {
                throw new LoginException("Login incorrect for " + options.getLoginName() + " at " + options.getRemoteHost());
            }
            if (!endsWithAny(banner, ends)) {
                throw new LoginException("No command prompt from " + options.getRemoteHost() + " after login");
            }
            initialMessage = banner;
        } catch (IOException e) {
            close();
            throw new ConnectException("Connection to " + options.getRemoteHost() + " lost: " + e.getMessage(), e);
        } catch (LoginException e) {
            close();
            throw e;
        }
    }

    private void openSsh() throws ConnectException, LoginException {
        int timeout = options.getLoginTimeout() > 0 ? options.getLoginTimeout() : 30000;
        long deadline = System.currentTimeMillis() + timeout;
        SshClient client = new SshClient();
        client.setSocketTimeout(timeout);
        try {
            client.connect(options.getRemoteHost(), options.getRemotePort() > 0 ? options.getRemotePort() : 22, new IgnoreHostKeyVerification());
        } catch (IOException e) {
            throw new ConnectException("Cannot connect to " + options.getRemoteHost() + ":" + options.getRemotePort() + ": " + e.getMessage(), e);
        }
        ssh = client;
        try {
            File key = options instanceof SshProtocolOptionsImpl ? ((SshProtocolOptionsImpl) options).getPrivateKeyFile() : null;
            int state;
            if (key != null) {
                PublicKeyAuthenticationClient auth = new PublicKeyAuthenticationClient();
                auth.setUsername(options.getLoginName());
                auth.setKey(SshPrivateKeyFile.parse(key).toPrivateKey(options.getPassword()));
                state = client.authenticate(auth);
            } else {
                PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
                auth.setUsername(options.getLoginName());
                auth.setPassword(options.getPassword() == null ? "" : options.getPassword());
                state = client.authenticate(auth);
            }
            if (state != AuthenticationProtocolState.COMPLETE) {
                throw new LoginException("Login incorrect for " + options.getLoginName() + " at " + options.getRemoteHost());
            }
            shell = client.openSessionChannel();
            shell.requestPseudoTerminal("dumb", 200, 50, 0, 0, "");
            if (!shell.startShell()) {
                throw new ConnectException("No shell for " + options.getLoginName() + " at " + options.getRemoteHost());
            }
            in = shell.getInputStream();
            out = shell.getOutputStream();
            String prompt = options.getPrompt();
            String[] ends = prompt == null ? new String[] { "$", "#", ">" } : new String[] { prompt };
            String banner = readUntil(ends, deadline);
            if (!endsWithAny(banner, ends)) {
                throw new LoginException("No command prompt from " + options.getRemoteHost() + " after login");
            }
            initialMessage = banner;
        } catch (LoginException | ConnectException e) {
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new ConnectException("SSH session with " + options.getRemoteHost() + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * What the host printed after the login, up to and including the first command prompt.
     */
    public synchronized String getInitialMessage() {
        return initialMessage;
    }

    /**
     * Sends the command and returns the output up to the closing prompt; on request timeout,
     * the output received until then.
     */
    public synchronized CLIMessage syncSend(CLIMessage msg) throws IOException {
        if ((telnet == null || !telnet.isConnected()) && (shell == null || !ssh.isConnected())) {
            throw new IOException("CLI session is not open");
        }
        String prompt = msg.getCLIPrompt() != null && msg.getCLIPrompt().trim().length() > 0 ? msg.getCLIPrompt() : options.getPrompt();
        String command = msg.getData() == null ? "" : msg.getData();
        send(command);
        long deadline = System.currentTimeMillis() + (msg.getRequestTimeout() > 0 ? msg.getRequestTimeout() : 5000);
        String output = readUntil(prompt == null ? new String[0] : new String[] { prompt }, deadline);
        if (!msg.isCommandEcho()) {
            String lead = output;
            int nl = lead.indexOf('\n');
            String first = nl >= 0 ? lead.substring(0, nl) : lead;
            if (first.trim().equals(command.trim()) || first.trim().endsWith(command.trim())) {
                output = nl >= 0 ? lead.substring(nl + 1) : "";
            }
        }
        if (!msg.isPromptEcho() && prompt != null) {
            String trimmed = stripRight(output);
            if (trimmed.endsWith(prompt.trim())) {
                int lineStart = trimmed.lastIndexOf('\n') + 1;
                output = trimmed.substring(0, lineStart);
            }
        }
        return new CLIMessage(output);
    }

    public CLIResourceManager getResourceManager() {
        return CLIResourceManager.getInstance();
    }

    public synchronized void close() {
        if (telnet != null) {
            try {
                telnet.disconnect();
            } catch (IOException e) {
                // already closed
            }
        }
        if (ssh != null) {
            ssh.disconnect();
        }
        telnet = null;
        ssh = null;
        shell = null;
        in = null;
        out = null;
    }

    private void send(String line) throws IOException {
        if (debug) {
            System.out.println("CLISession >> " + (line == options.getPassword() ? "********" : line));
        }
        // a telnet line ends in CR LF; on an SSH terminal one Enter is one line feed
        out.write((line + (telnet != null ? "\r\n" : "\n")).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads until the text (without trailing blanks) ends with one of the markers (in any case,
     * as "password:" matches "Password:"), or the deadline passes, or the connection closes.
     */
    private String readUntil(String[] markers, long deadline) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        while (true) {
            if (endsWithAny(sb.toString(), markers)) {
                break;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            int n;
            if (telnet == null) {
                // the SSH channel's stream blocks: read what has come, else wait a little
                if (in.available() <= 0) {
                    if (!ssh.isConnected()) {
                        break;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                n = in.read(buf, 0, Math.min(buf.length, in.available()));
            } else {
                telnet.setSoTimeout((int) Math.min(left, Integer.MAX_VALUE));
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException e) {
                    break;
                }
            }
            if (n < 0) {
                break;
            }
            String chunk = new String(buf, 0, n, StandardCharsets.UTF_8);
            if (ignoreSpecialCharacters) {
                chunk = chunk.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]", "");
            }
            sb.append(chunk);
        }
        if (debug) {
            System.out.println("CLISession << " + sb);
        }
        return sb.toString().replace("\r\n", "\n").replace("\r", "");
    }

    private static boolean endsWithAny(String text, String... markers) {
        String t = stripRight(text);
        for (String m : markers) {
            String e = m == null ? "" : m.trim();
            if (e.length() > 0 && t.regionMatches(true, t.length() - Math.min(t.length(), e.length()), e, 0, e.length())) {
                return true;
            }
        }
        return false;
    }

    private static String stripRight(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }
}
