// Stand-in for a Microsoft SQL Server on localhost speaking TDS 7.x (pre-login without encryption, LOGIN7 with SQL logins, language batches, RPC calls by name and sp_executesql/sp_prepare/sp_execute), answering each query from the result sets, errors and update counts that a test gives it for a fragment of the query text. A client that logs in with a TDS 5.0 login record (a Sybase ASE client such as jTDS with jdbc:jtds:sybase://) gets a Sybase ASE server instead: TDS 5.0 login, language requests and logout, answered from the same data.
package serverstandin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Run as a program: {@code java serverstandin.SqlServerStandIn <port> <data file>}, or from a
 * test: {@code SqlServerStandIn.start(port, text)}. The data is read line by line:
 * <ul>
 * <li>{@code login USER PASSWORD}: a SQL login the server accepts (any number);</li>
 * <li>{@code version MAJOR.MINOR.BUILD}: the version the login acknowledgement gives (15.0.2000
 * when missing);</li>
 * <li>{@code when FRAGMENT}: starts the answer to each query whose text holds the fragment
 * (compared without case, runs of white space as one blank); the first answer that matches is
 * given. It is followed by {@code columns NAME[:TYPE]|...} (TYPE int, bigint, float, bit or text,
 * the default) and {@code row VALUE|...} lines (NULL for a null), or by {@code error NUMBER
 * MESSAGE}, or by {@code count N} (the rows a statement changed).</li>
 * </ul>
 * Over TDS 5.0 the version gives the login acknowledgement's major and minor version (the build's
 * low byte follows). A SELECT that no answer matches fails as an unknown object, any other
 * statement succeeds
 * without rows. Parameters of RPC calls are put into the query text as literals ({@code 'text'}
 * or numbers) in place of their names, so that {@code exec NAME 'value'} or {@code where
 * name='value'} can be matched. Each query received is kept in {@link #received()}.
 */
public class SqlServerStandIn {

    private static final int PRELOGIN = 0x12, LOGIN7 = 0x10, SQLBATCH = 0x01, RPC = 0x03, ATTENTION = 0x06, REPLY = 0x04;
    /** TDS 5.0: the login record's packet, the packet of token requests, and the version Tokens tells it by. */
    private static final int LOGIN5 = 0x02, NORMAL5 = 0x0F, TDS5 = 0x05000000;

    /** An answer: its result set (columns, rows), or an error, or an update count. */
    static final class Answer {
        final String fragment;
        final List<String> names = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();
        int errorNumber;
        String errorMessage;
        long count = -1;

        Answer(String fragment) {
            this.fragment = fragment;
        }
    }

    private final Map<String, String> logins = new HashMap<>();
    private final List<Answer> answers = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private int major = 15, minor = 0, build = 2000;
    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    private SqlServerStandIn(int port, String data) throws IOException {
        Answer current = null;
        for (String line : data.split("\r?\n")) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            String key = l.split("\\s+", 2)[0];
            String rest = l.length() > key.length() ? l.substring(key.length()).trim() : "";
            switch (key) {
                case "login":
                    String[] up = rest.split("\\s+", 2);
                    logins.put(up[0], up.length > 1 ? up[1] : "");
                    break;
                case "version":
                    String[] v = rest.split("\\.");
                    major = Integer.parseInt(v[0]);
                    minor = v.length > 1 ? Integer.parseInt(v[1]) : 0;
                    build = v.length > 2 ? Integer.parseInt(v[2]) : 0;
                    break;
                case "when":
                    current = new Answer(normal(rest));
                    answers.add(current);
                    break;
                case "columns":
                    for (String c : rest.split("\\|", -1)) {
                        int colon = c.lastIndexOf(':');
                        current.names.add(colon > 0 ? c.substring(0, colon) : c);
                        current.types.add(colon > 0 ? c.substring(colon + 1) : "text");
                    }
                    break;
                case "row":
                    current.rows.add(rest.split("\\|", -1));
                    break;
                case "error":
                    String[] e = rest.split("\\s+", 2);
                    current.errorNumber = Integer.parseInt(e[0]);
                    current.errorMessage = e.length > 1 ? e[1] : "";
                    break;
                case "count":
                    current.count = Long.parseLong(rest);
                    break;
                default:
                    throw new IOException("unknown line: " + line);
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "sqlserver-standin");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on the port of this machine's loopback address with the given data. */
    public static SqlServerStandIn start(int port, String data) throws IOException {
        return new SqlServerStandIn(port, data);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("ready");
        Thread.currentThread().join();
    }

    /** The queries received so far, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Stops listening and drops every connection, as a server that goes down. */
    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket s : clients) {
                s.close();
            }
        }
    }

    private static String normal(String s) {
        return s.replaceAll("\\s+", " ").trim().toLowerCase();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "sqlserver-standin-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: packets in, replies out, until the client goes. */
    private void serve(Socket s) {
        int tds = 0x71000001;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            boolean loggedIn = false;
            while (true) {
                int[] type = new int[1];
                byte[] body = readMessage(in, type);
                if (body == null) {
                    return;
                }
                Tokens reply = new Tokens(tds);
                if (type[0] == PRELOGIN) {
                    // VERSION and ENCRYPTION (2: not supported) options, then their data.
                    reply.b(0).s16be(11).s16be(6).b(1).s16be(17).s16be(1).b(0xFF);
                    reply.b(major).b(minor).s16be(build).s16be(0).b(2);
                } else if (type[0] == LOGIN7) {
                    tds = (body[4] & 0xFF) | (body[5] & 0xFF) << 8 | (body[6] & 0xFF) << 16 | (body[7] & 0xFF) << 24;
                    reply = new Tokens(tds);
                    loggedIn = login(body, tds, reply);
                } else if (type[0] == LOGIN5) {
                    tds = TDS5;
                    reply = new Tokens(tds);
                    loggedIn = login5(body, reply);
                } else if (type[0] == ATTENTION) {
                    reply.done(0x0020, 0, 0);
                } else if (!loggedIn) {
                    return;
                } else if (type[0] == SQLBATCH) {
                    int start = tds >= 0x72000000 ? le32(body, 0) : 0;
                    answer(new String(body, start, body.length - start, StandardCharsets.UTF_16LE), reply);
                } else if (type[0] == RPC) {
                    rpc(body, tds >= 0x72000000 ? le32(body, 0) : 0, reply);
                } else if (type[0] == NORMAL5 && tds == TDS5 && (body[0] & 0xFF) == 0x21) {
                    // LANGUAGE: length, status (1: parameters follow, not taken here), the text
                    answer(new String(body, 6, le32(body, 1) - 1, StandardCharsets.ISO_8859_1), reply);
                } else if (type[0] == NORMAL5 && tds == TDS5 && (body[0] & 0xFF) == 0x71) {
                    // LOGOUT: acknowledged, then the server closes the connection
                    reply.done(0, 0, 0);
                    writeMessage(out, reply.bytes());
                    return;
                } else {
                    return;
                }
                writeMessage(out, reply.bytes());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(s);
        }
    }

    private static byte[] readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        while (true) {
            try {
                in.readFully(header);
            } catch (IOException e) {
                return null;
            }
            type[0] = header[0] & 0xFF;
            int length = (header[2] & 0xFF) << 8 | (header[3] & 0xFF);
            byte[] part = new byte[length - 8];
            in.readFully(part);
            body.write(part);
            if ((header[1] & 0x01) != 0) {
                return body.toByteArray();
            }
        }
    }

    private static void writeMessage(OutputStream out, byte[] data) throws IOException {
        int max = 4096 - 8;
        int offset = 0;
        int packet = 1;
        do {
            int n = Math.min(max, data.length - offset);
            boolean last = offset + n >= data.length;
            byte[] header = {REPLY, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) packet++, 0};
            out.write(header);
            out.write(data, offset, n);
            offset += n;
        } while (offset < data.length);
        out.flush();
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int i) {
        return le16(b, i) | le16(b, i + 2) << 16;
    }

    /** LOGIN7: the user and its password (scrambled by the client: nibbles swapped, XOR 0xA5). */
    private boolean login(byte[] body, int tds, Tokens reply) {
        String user = new String(body, le16(body, 40), le16(body, 42) * 2, StandardCharsets.UTF_16LE);
        byte[] pw = new byte[le16(body, 46) * 2];
        for (int i = 0; i < pw.length; i++) {
            int b = (body[le16(body, 44) + i] & 0xFF) ^ 0xA5;
            pw[i] = (byte) ((b & 0x0F) << 4 | (b & 0xF0) >> 4);
        }
        String password = new String(pw, StandardCharsets.UTF_16LE);
        String database = le16(body, 70) > 0 ? new String(body, le16(body, 68), le16(body, 70) * 2, StandardCharsets.UTF_16LE) : "master";
        if (le16(body, 80) > 0 || !logins.containsKey(user) || !logins.get(user).equals(password)) {
            received.add("login failed: " + user);
            reply.error(18456, 14, "Login failed for user '" + user + "'.");
            reply.done(0x0002, 0, 0);
            return false;
        }
        reply.envchange(1, database, "master");
        reply.b(0xE3).s16(8).b(7).b(5).b(0x09).b(0x04).b(0xD0).b(0x00).b(0x34).b(0);
        reply.envchange(4, "4096", "4096");
        String program = "SQL Server";
        reply.b(0xAD).s16(1 + 4 + 1 + program.length() * 2 + 4).b(1);
        reply.b(tds >>> 24).b(tds >>> 16).b(tds >>> 8).b(tds).bvarchar(program);
        reply.b(major).b(minor).b(build >> 8).b(build);
        reply.done(0, 0, 0);
        return true;
    }

    /**
     * TDS 5.0 login record: host name, user and password each in a 30-byte field followed by its
     * length (at 0, 31 and 62). The reply sets the database and the character set, and
     * acknowledges the login (5) or, after the error, refuses it (6).
     */
    private boolean login5(byte[] body, Tokens reply) {
        String user = new String(body, 31, body[61] & 0xFF, StandardCharsets.ISO_8859_1);
        String password = new String(body, 62, body[92] & 0xFF, StandardCharsets.ISO_8859_1);
        boolean accepted = logins.containsKey(user) && logins.get(user).equals(password);
        if (accepted) {
            reply.envchange(1, "master", "");
            reply.envchange(3, "iso_1", "");
        } else {
            received.add("login failed: " + user);
            reply.error(4002, 14, "Login failed.");
        }
        String program = "ASE";
        reply.b(0xAD).s16(1 + 4 + 1 + program.length() + 4).b(accepted ? 5 : 6).b(5).b(0).b(0).b(0).bstr(program);
        reply.b(major).b(minor).b(build).b(0);
        reply.done(0, 0, 0);
        return accepted;
    }

    /** RPC: the procedure and its parameters as query text, then the answer to that text. */
    private void rpc(byte[] body, int start, Tokens reply) throws IOException {
        Reader r = new Reader(body, start);
        while (r.pos < body.length) {
            int nameLength = r.u16();
            String proc;
            if (nameLength == 0xFFFF) {
                int id = r.u16();
                proc = id == 10 ? "sp_executesql" : id == 11 ? "sp_prepare" : id == 12 ? "sp_execute" : id == 13 ? "sp_prepexec" : "sp_" + id;
            } else {
                proc = r.ucs2(nameLength);
            }
            r.u16();
            List<String[]> params = new ArrayList<>();
            while (r.pos < body.length && (body[r.pos] & 0xFF) != 0x80 && (body[r.pos] & 0xFF) != 0xFF) {
                String name = r.ucs2(r.u8());
                r.u8();
                params.add(new String[] {name, r.value()});
            }
            if (r.pos < body.length) {
                r.u8();
            }
            if (proc.equals("sp_prepare")) {
                // no handle: the client runs the statement through sp_executesql
                reply.done(0, 0, 0);
                continue;
            }
            String text;
            int first = 0;
            if (proc.equals("sp_executesql") || proc.equals("sp_prepexec")) {
                text = unquote(params.get(proc.equals("sp_prepexec") ? 2 : 0)[1]);
                first = proc.equals("sp_prepexec") ? 3 : 2;
            } else {
                StringBuilder call = new StringBuilder("exec ").append(proc);
                for (int i = 0; i < params.size(); i++) {
                    call.append(i == 0 ? " " : ", ").append(params.get(i)[1]);
                }
                text = call.toString();
                first = params.size();
            }
            for (int i = params.size() - 1; i >= first; i--) {
                String name = params.get(i)[0];
                if (name.isEmpty()) {
                    name = "@P" + (i - first);
                }
                text = text.replace(name, params.get(i)[1]);
            }
            answer(text, reply);
        }
    }

    private static String unquote(String literal) {
        return literal.startsWith("N'") ? literal.substring(2, literal.length() - 1).replace("''", "'")
                : literal.startsWith("'") ? literal.substring(1, literal.length() - 1).replace("''", "'") : literal;
    }

    /** The answer to one query: the first whose fragment it holds. */
    private void answer(String query, Tokens reply) {
        received.add(query);
        String text = normal(query);
        for (Answer a : answers) {
            if (!text.contains(a.fragment)) {
                continue;
            }
            if (a.errorMessage != null) {
                reply.error(a.errorNumber, 16, a.errorMessage);
                reply.done(0x0002, 0, 0);
            } else if (a.names.isEmpty()) {
                reply.done(a.count >= 0 ? 0x0010 : 0, 0xC3, Math.max(0, a.count));
            } else {
                reply.result(a);
                reply.done(0x0010, 0xC1, a.rows.size());
            }
            return;
        }
        if (text.contains("@@max_precision")) {
            Answer a = new Answer("");
            a.names.add("");
            a.types.add("int");
            a.rows.add(new String[] {"38"});
            reply.result(a);
            reply.done(0x0010, 0xC1, 1);
        } else if (text.startsWith("select") || text.startsWith("with")) {
            reply.error(208, 16, "Invalid object name in: " + query);
            reply.done(0x0002, 0, 0);
        } else {
            reply.done(0, 0, 0);
        }
    }

    /** Reads RPC parameter values as SQL literals. */
    private static final class Reader {
        final byte[] b;
        int pos;

        Reader(byte[] b, int pos) {
            this.b = b;
            this.pos = pos;
        }

        int u8() {
            return b[pos++] & 0xFF;
        }

        int u16() {
            int v = le16(b, pos);
            pos += 2;
            return v;
        }

        long le(int n) {
            long v = 0;
            for (int i = n - 1; i >= 0; i--) {
                v = v << 8 | (b[pos + i] & 0xFF);
            }
            pos += n;
            return v;
        }

        String ucs2(int chars) {
            String s = new String(b, pos, chars * 2, StandardCharsets.UTF_16LE);
            pos += chars * 2;
            return s;
        }

        String quote(String s, boolean unicode) {
            return (unicode ? "N'" : "'") + s.replace("'", "''") + "'";
        }

        String value() throws IOException {
            int type = u8();
            switch (type) {
                case 0x30: return String.valueOf(le(1));
                case 0x34: return String.valueOf((short) le(2));
                case 0x38: return String.valueOf((int) le(4));
                case 0x7F: return String.valueOf(le(8));
                case 0x32: return String.valueOf(le(1));
                case 0x3E: return String.valueOf(Double.longBitsToDouble(le(8)));
                case 0x26: case 0x68: case 0x6D: {
                    u8();
                    int n = u8();
                    if (n == 0) {
                        return "NULL";
                    }
                    long v = le(n);
                    if (type == 0x6D) {
                        return String.valueOf(n == 4 ? Float.intBitsToFloat((int) v) : Double.longBitsToDouble(v));
                    }
                    return String.valueOf(n == 1 ? v : n == 2 ? (short) v : n == 4 ? (int) v : v);
                }
                case 0xE7: case 0xEF: case 0xA7: case 0xAF: case 0xA5: case 0xAD: {
                    int max = u16();
                    if (type != 0xA5 && type != 0xAD) {
                        pos += 5;
                    }
                    byte[] data;
                    if (max == 0xFFFF) {
                        long total = le(8);
                        if (total == -1L) {
                            return "NULL";
                        }
                        ByteArrayOutputStream all = new ByteArrayOutputStream();
                        for (int chunk = (int) le(4); chunk != 0; chunk = (int) le(4)) {
                            all.write(b, pos, chunk);
                            pos += chunk;
                        }
                        data = all.toByteArray();
                    } else {
                        int n = u16();
                        if (n == 0xFFFF) {
                            return "NULL";
                        }
                        data = java.util.Arrays.copyOfRange(b, pos, pos + n);
                        pos += n;
                    }
                    return text(type, data);
                }
                case 0x63: case 0x23: case 0x22: {
                    pos += 4;
                    if (type != 0x22) {
                        pos += 5;
                    }
                    int n = (int) le(4);
                    if (n == -1) {
                        return "NULL";
                    }
                    byte[] data = java.util.Arrays.copyOfRange(b, pos, pos + n);
                    pos += n;
                    return text(type == 0x63 ? 0xE7 : type == 0x23 ? 0xA7 : 0xA5, data);
                }
                default:
                    throw new IOException("parameter type " + type + " not understood");
            }
        }

        String text(int type, byte[] data) {
            if (type == 0xE7 || type == 0xEF) {
                return quote(new String(data, StandardCharsets.UTF_16LE), true);
            }
            if (type == 0xA7 || type == 0xAF) {
                return quote(new String(data, StandardCharsets.ISO_8859_1), false);
            }
            StringBuilder hex = new StringBuilder("0x");
            for (byte x : data) {
                hex.append(String.format("%02X", x));
            }
            return hex.toString();
        }
    }

    /** The tokens of a reply. */
    private static final class Tokens {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final int tds;

        Tokens(int tds) {
            this.tds = tds;
        }

        byte[] bytes() {
            return out.toByteArray();
        }

        Tokens b(int v) {
            out.write(v);
            return this;
        }

        Tokens s16(int v) {
            return b(v).b(v >> 8);
        }

        Tokens s16be(int v) {
            return b(v >> 8).b(v);
        }

        Tokens s32(long v) {
            return s16((int) v).s16((int) (v >> 16));
        }

        Tokens ucs2(String s) {
            byte[] u = s.getBytes(StandardCharsets.UTF_16LE);
            out.write(u, 0, u.length);
            return this;
        }

        Tokens bvarchar(String s) {
            return b(s.length()).ucs2(s);
        }

        /** A string of one byte a character (TDS 5.0) after its length byte. */
        Tokens bstr(String s) {
            byte[] a = s.getBytes(StandardCharsets.ISO_8859_1);
            b(a.length);
            out.write(a, 0, a.length);
            return this;
        }

        void envchange(int type, String value, String old) {
            if (tds == TDS5) {
                b(0xE3).s16(3 + value.length() + old.length()).b(type).bstr(value).bstr(old);
                return;
            }
            b(0xE3).s16(3 + 2 * (value.length() + old.length())).b(type).bvarchar(value).bvarchar(old);
        }

        void error(int number, int severity, String message) {
            String server = "standin";
            if (tds == TDS5) {
                // EED: number, state, class, SQL state, no parameters, transaction state,
                // message, server, procedure, line
                byte[] m = message.getBytes(StandardCharsets.ISO_8859_1);
                b(0xE5).s16(4 + 1 + 1 + 1 + 1 + 2 + 2 + m.length + 1 + server.length() + 1 + 2);
                s32(number).b(1).b(severity).b(0).b(0).s16(0).s16(m.length);
                out.write(m, 0, m.length);
                bstr(server).b(0).s16(1);
                return;
            }
            boolean wideLine = tds >= 0x72000000;
            b(0xAA).s16(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + (wideLine ? 4 : 2));
            s32(number).b(1).b(severity).s16(message.length()).ucs2(message).bvarchar(server).b(0);
            if (wideLine) {
                s32(1);
            } else {
                s16(1);
            }
        }

        void done(int status, int command, long rows) {
            b(0xFD).s16(status).s16(command);
            if (tds >= 0x72000000) {
                s32(rows).s32(rows >> 32);
            } else {
                s32(rows);
            }
        }

        /** COLMETADATA and one ROW a row: int/bigint as INTN, float as FLTN, bit as BITN, text as NVARCHAR. */
        void result(Answer a) {
            if (tds == TDS5) {
                result5(a);
                return;
            }
            b(0x81).s16(a.names.size());
            for (int i = 0; i < a.names.size(); i++) {
                if (tds >= 0x72000000) {
                    s32(0);
                } else {
                    s16(0);
                }
                s16(0x0001);
                switch (a.types.get(i)) {
                    case "int": b(0x26).b(4); break;
                    case "bigint": b(0x26).b(8); break;
                    case "float": b(0x6D).b(8); break;
                    case "bit": b(0x68).b(1); break;
                    default: b(0xE7).s16(8000).b(0x09).b(0x04).b(0xD0).b(0x00).b(0x34);
                }
                bvarchar(a.names.get(i));
            }
            for (String[] row : a.rows) {
                b(0xD1);
                for (int i = 0; i < a.names.size(); i++) {
                    String v = i < row.length ? row[i] : "NULL";
                    boolean isNull = "NULL".equals(v);
                    switch (a.types.get(i)) {
                        case "int":
                        case "bigint":
                        case "float":
                            number(a.types.get(i), v, isNull);
                            break;
                        case "bit":
                            if (isNull) b(0); else b(1).b(Integer.parseInt(v.trim()));
                            break;
                        default:
                            if (isNull) s16(0xFFFF); else s16(v.length() * 2).ucs2(v);
                    }
                }
            }
        }

        /** An INTN or FLTN value of a row (the same in TDS 5.0 and 7): its length, then the value. */
        void number(String type, String v, boolean isNull) {
            if (isNull) {
                b(0);
            } else if ("int".equals(type)) {
                b(4).s32(Integer.parseInt(v.trim()));
            } else {
                long l = "bigint".equals(type) ? Long.parseLong(v.trim()) : Double.doubleToLongBits(Double.parseDouble(v.trim()));
                b(8).s32(l).s32(l >> 32);
            }
        }

        /**
         * TDS 5.0 ROWFMT (name, nullable, user type, data type, maximum length, no locale) and one
         * ROW a row: int/bigint/bit as INTN, float as FLTN, text as VARCHAR (at most 255 bytes).
         */
        void result5(Answer a) {
            Tokens format = new Tokens(tds);
            format.s16(a.names.size());
            for (int i = 0; i < a.names.size(); i++) {
                format.bstr(a.names.get(i)).b(0x20).s32(0);
                switch (a.types.get(i)) {
                    case "int": format.b(0x26).b(4); break;
                    case "bigint": format.b(0x26).b(8); break;
                    case "float": format.b(0x6D).b(8); break;
                    case "bit": format.b(0x26).b(1); break;
                    default: format.b(0x27).b(255);
                }
                format.b(0);
            }
            byte[] f = format.bytes();
            b(0xEE).s16(f.length);
            out.write(f, 0, f.length);
            for (String[] row : a.rows) {
                b(0xD1);
                for (int i = 0; i < a.names.size(); i++) {
                    String v = i < row.length ? row[i] : "NULL";
                    boolean isNull = "NULL".equals(v);
                    switch (a.types.get(i)) {
                        case "int":
                        case "bigint":
                        case "float":
                            number(a.types.get(i), v, isNull);
                            break;
                        case "bit":
                            if (isNull) b(0); else b(1).b(Integer.parseInt(v.trim()));
                            break;
                        default:
                            // an empty text goes as one blank, as a zero length is a null
                            if (isNull) b(0); else bstr(v.isEmpty() ? " " : v);
                    }
                }
            }
        }
    }
}
