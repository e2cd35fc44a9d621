// Stand-in for a SAP HANA system on localhost speaking the HANA SQL command network protocol (SCRAM-SHA256 logins, direct and prepared statements, tenant look-up), running each statement against a local PostgreSQL schema that holds the system views a test gives it.
package serverstandin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One listening port is one database of the system: {@code new HanaStandIn(database, pgUrl,
 * pgUser, pgPassword)}. Statements run in the PostgreSQL schema {@code hana_<database>} (lower
 * case), so the test creates there the system views the client reads (M_DATABASE, M_SERVICES, ...)
 * as tables: {@code SYS.V} is the table V, {@code SYS_DATABASES.V} the table SYS_DATABASES_V.
 * {@link #logins} holds the users and passwords the database accepts. A client that asks the port
 * for another database (the JDBC URL's databaseName) gets the port of the stand-in of that name
 * from {@link #tenants}. Each statement received is kept in {@link #received()}.
 * Every column of a result is sent as NVARCHAR text. {@link #stop()} closes the port and its
 * sessions, as a database that stops.
 */
public class HanaStandIn {

    static final int EXECUTEDIRECT = 2, PREPARE = 3, EXECUTE = 13, AUTHENTICATE = 65, CONNECT = 66, FETCHNEXT = 71, DISCONNECT = 77, DBCONNECTINFO = 82;
    static final int PART_COMMAND = 3, PART_RESULTSET = 5, PART_ERROR = 6, PART_STATEMENTID = 10, PART_ROWSAFFECTED = 12, PART_RESULTSETID = 13,
            PART_PARAMETERMETADATA = 47, PART_PARAMETERS = 32, PART_AUTHENTICATION = 33, PART_CONNECTOPTIONS = 42, PART_RESULTSETMETADATA = 48, PART_DBCONNECTINFO = 67;
    static final int NVARCHAR = 11;

    public final String database;
    public final Map<String, String> logins = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, HanaStandIn> tenants = Collections.synchronizedMap(new HashMap<>());
    private final String pgUrl, pgUser, pgPassword;
    private final ServerSocket server;
    private final List<Socket> sessions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    public HanaStandIn(String database, String pgUrl, String pgUser, String pgPassword) throws IOException {
        this.database = database;
        this.pgUrl = pgUrl;
        this.pgUser = pgUser;
        this.pgPassword = pgPassword;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "HanaStandIn-" + database);
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The statements received, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() throws IOException {
        server.close();
        synchronized (sessions) {
            for (Socket s : sessions) {
                s.close();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                sessions.add(s);
                Thread t = new Thread(() -> serve(s), "HanaStandIn-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A request's part: its kind, argument count and buffer. */
    static final class Part {
        int kind;
        int count;
        ByteBuffer buffer;
    }

    /** A session: its PostgreSQL connection (once logged in) and prepared statements. */
    final class Session {
        long id = nextId();
        String user;
        byte[] clientChallenge;
        byte[] salt;
        byte[] serverKey;
        Connection pg;
        final Map<Long, String> statements = new HashMap<>();
    }

    synchronized long nextId() {
        return nextId++;
    }

    private void serve(Socket socket) {
        Session session = new Session();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            in.readFully(new byte[14]);
            out.write(new byte[] {4, 0, 20, 4, 0, 1, 0, 0});
            out.flush();
            while (true) {
                byte[] header = new byte[32];
                in.readFully(header);
                ByteBuffer h = le(ByteBuffer.wrap(header));
                int packetCount = h.getInt(8);
                byte[] body = new byte[h.getInt(12)];
                in.readFully(body);
                ByteBuffer b = le(ByteBuffer.wrap(body));
                int parts = b.getShort(8);
                int type = b.get(13);
                List<Part> list = new ArrayList<>();
                int pos = 24;
                for (int i = 0; i < parts; i++) {
                    Part p = new Part();
                    p.kind = b.get(pos);
                    p.count = b.getShort(pos + 2);
                    if (p.count == -1) {
                        p.count = b.getInt(pos + 4);
                    }
                    int length = b.getInt(pos + 8);
                    p.buffer = le(ByteBuffer.wrap(body, pos + 16, length).slice());
                    list.add(p);
                    pos += 16 + pad(length);
                }
                Reply reply = answer(session, type, list);
                out.write(reply.message(session.pg == null && type != CONNECT ? 0 : session.id, packetCount));
                out.flush();
                if (type == DISCONNECT || reply.close) {
                    break;
                }
            }
        } catch (Exception e) {
            // the client went away or the stand-in stopped
        } finally {
            sessions.remove(socket);
            if (session.pg != null) {
                try {
                    session.pg.close();
                } catch (SQLException e) {
                    // closing
                }
            }
        }
    }

    private Reply answer(Session session, int type, List<Part> parts) throws Exception {
        Part part = find(parts, type == AUTHENTICATE || type == CONNECT ? PART_AUTHENTICATION : type == DBCONNECTINFO ? PART_DBCONNECTINFO : PART_COMMAND);
        if (type == AUTHENTICATE) {
            List<byte[]> fields = fields(part.buffer);
            session.user = text(fields.get(0));
            for (int i = 1; i + 1 < fields.size(); i += 2) {
                if ("SCRAMSHA256".equals(text(fields.get(i)))) { // No I18N
                    session.clientChallenge = fields.get(i + 1);
                }
            }
            if (session.clientChallenge == null) {
                return Reply.error(10, "authentication failed", true); // No I18N
            }
            session.salt = new byte[16];
            session.serverKey = new byte[48];
            random.nextBytes(session.salt);
            random.nextBytes(session.serverKey);
            Reply r = new Reply(0);
            r.part(PART_AUTHENTICATION, 2, fieldBytes("SCRAMSHA256".getBytes(StandardCharsets.US_ASCII), fieldBytes(null, session.salt, session.serverKey))); // No I18N
            return r;
        }
        if (type == CONNECT) {
            List<byte[]> fields = fields(part.buffer);
            String password = logins.get(session.user);
            byte[] key = password == null ? null : sha256(hmac(password.getBytes(StandardCharsets.UTF_8), session.salt));
            byte[] field = fields.size() < 3 ? new byte[0] : fields.get(2);
            // the proof field: a count of proofs (one), then the proof with its length
            byte[] proof = field.length < 3 ? new byte[0] : java.util.Arrays.copyOfRange(field, 3, Math.min(field.length, 3 + (field[2] & 0xff)));
            byte[] expected = key == null ? null : xor(hmac(sha256(key), session.salt, session.serverKey, session.clientChallenge), key);
            if (expected == null || !MessageDigest.isEqual(expected, proof)) {
                received.add("login " + session.user + " refused");
                return Reply.error(10, "authentication failed", true); // No I18N
            }
            session.pg = DriverManager.getConnection(pgUrl, pgUser, pgPassword);
            try (Statement st = session.pg.createStatement()) {
                st.execute("set search_path to hana_" + database.toLowerCase().replaceAll("[^a-z0-9_]", "_"));
            }
            Reply r = new Reply(0);
            // the method and a session cookie (text)
            r.part(PART_AUTHENTICATION, 2, fieldBytes("SCRAMSHA256".getBytes(StandardCharsets.US_ASCII), fieldBytes(null, ("session" + session.id).getBytes(StandardCharsets.US_ASCII)))); // No I18N
            Part options = find(parts, PART_CONNECTOPTIONS);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int count = options(options, o);
            o.write(1);
            o.write(3);
            o.write(le(ByteBuffer.allocate(4)).putInt((int) session.id).array());
            r.part(PART_CONNECTOPTIONS, count + 1, o.toByteArray());
            return r;
        }
        if (type == DBCONNECTINFO) {
            String name = null;
            ByteBuffer b = part.buffer;
            for (int i = 0; i < part.count; i++) {
                int id = b.get();
                Object value = optionValue(b);
                if (id == 1) {
                    name = (String) value;
                }
            }
            HanaStandIn target = name == null || name.equalsIgnoreCase(database) ? this : tenants.get(name.toUpperCase());
            if (target == null) {
                return Reply.error(-10709, "general error: database '" + name + "' does not exists", false); // No I18N
            }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] host = "127.0.0.1".getBytes(StandardCharsets.US_ASCII); // No I18N
            o.write(2);
            o.write(29);
            o.write(le(ByteBuffer.allocate(2)).putShort((short) host.length).array());
            o.write(host);
            o.write(3);
            o.write(3);
            o.write(le(ByteBuffer.allocate(4)).putInt(target.port()).array());
            o.write(4);
            o.write(28);
            o.write(target == this ? 1 : 0);
            Reply r = new Reply(0);
            r.part(PART_DBCONNECTINFO, 3, o.toByteArray());
            return r;
        }
        if (type == FETCHNEXT) {
            // a result is sent whole with its first reply, so a fetch after it (the client's, of
            // an empty result) gets no more rows
            Reply r = new Reply(11);
            r.part(PART_RESULTSET, 0, new byte[0]);
            r.attributes = 1 | 16;
            return r;
        }
        if (type == EXECUTEDIRECT || type == PREPARE || type == EXECUTE) {
            if (session.pg == null) {
                return Reply.error(10, "authentication failed", true); // No I18N
            }
            String sql;
            List<String> params = new ArrayList<>();
            if (type == EXECUTE) {
                sql = session.statements.get(find(parts, PART_STATEMENTID).buffer.getLong(0));
                Part p = find(parts, PART_PARAMETERS);
                if (p != null) {
                    ByteBuffer b = p.buffer;
                    while (b.hasRemaining()) {
                        params.add(paramValue(b));
                    }
                }
            } else {
                sql = new String(bytes(part.buffer), StandardCharsets.UTF_8);
                received.add(sql);
                // SYS.V is the view V of the database; SYS_DATABASES.V (the views over all the
                // system's databases) is the table SYS_DATABASES_V
                sql = sql.replaceAll("(?i)\\bSYS\\.", "").replaceAll("(?i)\\bSYS_DATABASES\\.", "SYS_DATABASES_");
            }
            try {
                if (type == PREPARE) {
                    long id = nextId();
                    session.statements.put(id, sql);
                    try (PreparedStatement ps = session.pg.prepareStatement(sql)) {
                        int count = ps.getParameterMetaData().getParameterCount();
                        ResultSetMetaData md = ps.getMetaData();
                        Reply r = new Reply(md == null ? 0 : 5);
                        r.part(PART_STATEMENTID, 1, le(ByteBuffer.allocate(8)).putLong(id).array());
                        if (md != null) {
                            r.part(PART_RESULTSETMETADATA, md.getColumnCount(), metadata(md));
                        }
                        if (count > 0) {
                            ByteBuffer pm = le(ByteBuffer.allocate(16 * count));
                            for (int i = 0; i < count; i++) {
                                // Each parameter is described as NVARCHAR with length 5000,
                                // whatever the statement expects there, whereas HANA describes
                                // each parameter with its own type; EXECUTE then binds every value
                                // as a string.
                                pm.put((byte) 2).put((byte) NVARCHAR).put((byte) 1).put((byte) 0).putInt(-1).putShort((short) 5000).putShort((short) 0).putInt(0);
                            }
                            r.part(PART_PARAMETERMETADATA, count, pm.array());
                        }
                        return r;
                    }
                }
                try (PreparedStatement ps = session.pg.prepareStatement(sql)) {
                    for (int i = 0; i < params.size(); i++) {
                        ps.setString(i + 1, params.get(i));
                    }
                    if (!ps.execute()) {
                        Reply r = new Reply(2);
                        r.part(PART_ROWSAFFECTED, 1, le(ByteBuffer.allocate(4)).putInt(ps.getUpdateCount()).array());
                        return r;
                    }
                    try (ResultSet rs = ps.getResultSet()) {
                        Reply r = new Reply(5);
                        if (type == EXECUTEDIRECT) {
                            r.part(PART_RESULTSETMETADATA, rs.getMetaData().getColumnCount(), metadata(rs.getMetaData()));
                        }
                        r.part(PART_RESULTSETID, 1, le(ByteBuffer.allocate(8)).putLong(nextId()).array());
                        ByteArrayOutputStream rows = new ByteArrayOutputStream();
                        int n = 0;
                        int columns = rs.getMetaData().getColumnCount();
                        while (rs.next()) {
                            n++;
                            for (int i = 1; i <= columns; i++) {
                                writeText(rows, rs.getString(i));
                            }
                        }
                        r.part(PART_RESULTSET, n, rows.toByteArray());
                        r.attributes = 1 | 16;
                        return r;
                    }
                }
            } catch (SQLException e) {
                // Any SQLException from PostgreSQL comes back as HANA error 259 (invalid table
                // name) with the PostgreSQL message appended, whatever the cause, whereas a HANA
                // server gives each kind of error its own code and text.
                return Reply.error(259, "invalid table name: " + e.getMessage(), false); // No I18N
            }
        }
        return new Reply(0);
    }

    /** A reply message: its segment's function code and parts. */
    static final class Reply {
        final int functionCode;
        int kind = 2;
        int attributes;
        boolean close;
        final List<Object[]> parts = new ArrayList<>();

        Reply(int functionCode) {
            this.functionCode = functionCode;
        }

        static Reply error(int code, String text, boolean close) {
            Reply r = new Reply(0);
            r.kind = 5;
            r.close = close;
            byte[] t = text.getBytes(StandardCharsets.UTF_8);
            ByteBuffer b = le(ByteBuffer.allocate(18 + t.length));
            b.putInt(code).putInt(0).putInt(t.length).put((byte) 1).put("HY000".getBytes(StandardCharsets.US_ASCII)).put(t); // No I18N
            r.part(PART_ERROR, 1, b.array());
            return r;
        }

        void part(int partKind, int count, byte[] buffer) {
            parts.add(new Object[] {partKind, count, buffer});
        }

        byte[] message(long session, int packetCount) {
            int length = 24;
            for (Object[] p : parts) {
                length += 16 + pad(((byte[]) p[2]).length);
            }
            ByteBuffer b = le(ByteBuffer.allocate(32 + length));
            b.putLong(session).putInt(packetCount).putInt(length).putInt(length).putShort((short) 1).put(new byte[10]);
            b.putInt(length).putInt(0).putShort((short) parts.size()).putShort((short) 1).put((byte) kind).put((byte) 0).putShort((short) functionCode).put(new byte[8]);
            for (Object[] p : parts) {
                byte[] buffer = (byte[]) p[2];
                int partKind = (Integer) p[0];
                b.put((byte) partKind).put((byte) (partKind == PART_RESULTSET ? attributes : 0)).putShort((short) (int) (Integer) p[1]).putInt((Integer) p[1])
                        .putInt(buffer.length).putInt(pad(buffer.length)).put(buffer).put(new byte[pad(buffer.length) - buffer.length]);
            }
            return b.array();
        }
    }

    static Part find(List<Part> parts, int kind) {
        for (Part p : parts) {
            if (p.kind == kind) {
                return p;
            }
        }
        return null;
    }

    /** Copies the client's connect options that the stand-in takes to the reply; returns their count. */
    static int options(Part options, ByteArrayOutputStream out) {
        if (options == null) {
            return 0;
        }
        int count = 0;
        ByteBuffer b = options.buffer;
        for (int i = 0; i < options.count; i++) {
            int start = b.position();
            int id = b.get();
            optionValue(b);
            // the data format versions and array execution the client offers; no other feature
            if (id == 2 || id == 12 || id == 23) {
                out.write(b.array(), b.arrayOffset() + start, b.position() - start);
                count++;
            }
        }
        return count;
    }

    static Object optionValue(ByteBuffer b) {
        int type = b.get();
        switch (type) {
            case 1: case 28: return b.get();
            case 2: return b.getShort();
            case 3: return b.getInt();
            case 4: return b.getLong();
            case 7: return b.getDouble();
            default:
                byte[] v = new byte[b.getShort()];
                b.get(v);
                return new String(v, StandardCharsets.UTF_8);
        }
    }

    /** A parameter of an EXECUTE as text (null for a null value). */
    static String paramValue(ByteBuffer b) {
        int type = b.get() & 0xff;
        if ((type & 0x80) != 0) {
            return null;
        }
        switch (type) {
            case 1: case 28: return String.valueOf(b.get());
            case 2: return String.valueOf(b.getShort());
            case 3: return String.valueOf(b.getInt());
            case 4: return String.valueOf(b.getLong());
            case 7: return String.valueOf(b.getDouble());
            case 6: return String.valueOf(b.getFloat());
            default:
                int length = b.get() & 0xff;
                if (length == 255) {
                    return null;
                } else if (length == 246) {
                    length = b.getShort() & 0xffff;
                } else if (length == 247) {
                    length = b.getInt();
                }
                byte[] v = new byte[length];
                b.get(v);
                return new String(v, StandardCharsets.UTF_8);
        }
    }

    static byte[] metadata(ResultSetMetaData md) throws SQLException {
        int columns = md.getColumnCount();
        ByteBuffer b = le(ByteBuffer.allocate(24 * columns));
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (int i = 1; i <= columns; i++) {
            byte[] name = md.getColumnLabel(i).toUpperCase().getBytes(StandardCharsets.UTF_8);
            int offset = names.size();
            names.write(name.length);
            names.write(name, 0, name.length);
            b.put((byte) 2).put((byte) NVARCHAR).putShort((short) 0).putShort((short) 5000).putShort((short) 0).putInt(-1).putInt(-1).putInt(offset).putInt(offset);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b.array(), 0, b.capacity());
        out.write(names.toByteArray(), 0, names.size());
        return out.toByteArray();
    }

    static void writeText(ByteArrayOutputStream out, String value) {
        if (value == null) {
            out.write(255);
            return;
        }
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        if (v.length <= 245) {
            out.write(v.length);
        } else {
            out.write(246);
            out.write(v.length & 0xff);
            out.write(v.length >> 8);
        }
        out.write(v, 0, v.length);
    }

    /** The fields of an authentication part: a count, then each with its length. */
    static List<byte[]> fields(ByteBuffer b) {
        b = b.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        b.position(0);
        List<byte[]> fields = new ArrayList<>();
        int count = b.getShort();
        for (int i = 0; i < count; i++) {
            int length = b.get() & 0xff;
            if (length == 255) {
                length = b.getShort() & 0xffff;
            }
            byte[] f = new byte[length];
            b.get(f);
            fields.add(f);
        }
        return fields;
    }

    static byte[] fieldBytes(byte[] first, byte[]... rest) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = rest.length + (first == null ? 0 : 1);
        out.write(count);
        out.write(0);
        List<byte[]> all = new ArrayList<>();
        if (first != null) {
            all.add(first);
        }
        Collections.addAll(all, rest);
        for (byte[] f : all) {
            out.write(f.length);
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    static byte[] bytes(ByteBuffer b) {
        byte[] v = new byte[b.remaining()];
        b.duplicate().get(v);
        return v;
    }

    static String text(byte[] v) {
        return new String(v, StandardCharsets.UTF_8);
    }

    static ByteBuffer le(ByteBuffer b) {
        return b.order(ByteOrder.LITTLE_ENDIAN);
    }

    static int pad(int length) {
        return (length + 7) / 8 * 8;
    }

    static byte[] sha256(byte[] v) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(v);
    }

    static byte[] hmac(byte[] key, byte[]... data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        for (byte[] d : data) {
            mac.update(d);
        }
        return mac.doFinal();
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }
}
