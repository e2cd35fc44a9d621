// Stand-in for a MongoDB server (mongod) on localhost speaking the wire protocol (OP_QUERY handshake, OP_MSG commands: hello, ping, serverStatus, listDatabases, dbStats), answering from the databases that a test gives it; it has no users, so any login is refused.
package serverstandin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.BsonArray;
import org.bson.BsonDateTime;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;

public class MongoStandIn {

    /** A database: its collections, documents and data size in bytes. */
    public static class Database {
        public final int collections;
        public final long objects;
        public final long dataSize;

        public Database(int collections, long objects, long dataSize) {
            this.collections = collections;
            this.objects = objects;
            this.dataSize = dataSize;
        }
    }

    public final Map<String, Database> databases = new ConcurrentHashMap<String, Database>();
    private final ServerSocket server;
    private final AtomicInteger requests = new AtomicInteger();
    private final long started = System.currentTimeMillis();

    /** Listens on 127.0.0.1 at a free port. */
    public MongoStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "mongo-standin-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mongo-standin");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            while (true) {
                byte[] head = new byte[16];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int length = h.getInt();
                int requestId = h.getInt();
                h.getInt();
                int opCode = h.getInt();
                byte[] body = new byte[length - 16];
                in.readFully(body);
                ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                if (opCode == 2004) {
                    b.getInt();
                    while (b.get() != 0) {
                        // the collection name
                    }
                    b.getInt();
                    b.getInt();
                    BsonDocument reply = answer(document(b));
                    byte[] doc = bytes(reply);
                    ByteBuffer r = ByteBuffer.allocate(36 + doc.length).order(ByteOrder.LITTLE_ENDIAN);
                    r.putInt(36 + doc.length).putInt(requests.incrementAndGet()).putInt(requestId).putInt(1);
                    r.putInt(0).putLong(0).putInt(0).putInt(1).put(doc);
                    out.write(r.array());
                } else if (opCode == 2013) {
                    b.getInt();
                    BsonDocument command = null;
                    while (b.hasRemaining()) {
                        byte kind = b.get();
                        if (kind == 0) {
                            command = document(b);
                        } else {
                            int size = b.getInt();
                            b.position(b.position() + size - 4);
                        }
                    }
                    byte[] doc = bytes(answer(command));
                    ByteBuffer r = ByteBuffer.allocate(21 + doc.length).order(ByteOrder.LITTLE_ENDIAN);
                    r.putInt(21 + doc.length).putInt(requests.incrementAndGet()).putInt(requestId).putInt(2013);
                    r.putInt(0).put((byte) 0).put(doc);
                    out.write(r.array());
                } else {
                    return;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private static BsonDocument document(ByteBuffer b) {
        int size = b.duplicate().order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] doc = new byte[size];
        b.get(doc);
        return new RawBsonDocument(doc).decode(new BsonDocumentCodec());
    }

    private static byte[] bytes(BsonDocument doc) {
        ByteBuffer buffer = new RawBsonDocument(doc, new BsonDocumentCodec()).getByteBuffer().asNIO();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private BsonDocument answer(BsonDocument command) {
        String name = command.getFirstKey();
        BsonDocument reply = new BsonDocument();
        switch (name) {
            case "hello":
            case "isMaster":
            case "ismaster":
                reply.put("ismaster", org.bson.BsonBoolean.TRUE);
                reply.put("helloOk", org.bson.BsonBoolean.TRUE);
                reply.put("maxBsonObjectSize", new BsonInt32(16777216));
                reply.put("maxMessageSizeBytes", new BsonInt32(48000000));
                reply.put("maxWriteBatchSize", new BsonInt32(100000));
                reply.put("localTime", new BsonDateTime(System.currentTimeMillis()));
                reply.put("logicalSessionTimeoutMinutes", new BsonInt32(30));
                // connectionId here is the running count of requests answered on any connection,
                // not a per-connection number as mongod gives.
                reply.put("connectionId", new BsonInt32(requests.get()));
                reply.put("minWireVersion", new BsonInt32(0));
                reply.put("maxWireVersion", new BsonInt32(17));
                reply.put("readOnly", org.bson.BsonBoolean.FALSE);
                break;
            case "saslStart":
            case "authenticate":
                return new BsonDocument("ok", new BsonInt32(0)).append("errmsg", new BsonString("Authentication failed.")).append("code", new BsonInt32(18))
                        .append("codeName", new BsonString("AuthenticationFailed"));
            case "serverStatus":
                long objects = 0;
                for (Database d : databases.values()) {
                    objects += d.objects;
                }
                // serverStatus gives a fixed version 7.0.0 and fixed connections and mem figures,
                // and derives the network and opcounters figures from the count of requests
                // answered, whereas mongod reports its real version and measured values.
                reply.put("version", new BsonString("7.0.0"));
                reply.put("process", new BsonString("mongod"));
                reply.put("uptime", new BsonInt64((System.currentTimeMillis() - started) / 1000));
                reply.put("connections", new BsonDocument("current", new BsonInt32(1)).append("available", new BsonInt32(818)));
                reply.put("mem", new BsonDocument("resident", new BsonInt32(64)).append("virtual", new BsonInt32(1024)));
                reply.put("network", new BsonDocument("bytesIn", new BsonInt64(requests.get() * 200L)).append("bytesOut", new BsonInt64(requests.get() * 400L)));
                reply.put("opcounters", new BsonDocument("insert", new BsonInt64(objects)).append("query", new BsonInt64(requests.get())).append("update", new BsonInt64(0))
                        .append("delete", new BsonInt64(0)).append("getmore", new BsonInt64(0)).append("command", new BsonInt64(requests.get())));
                break;
            case "listDatabases":
                BsonArray list = new BsonArray();
                for (Map.Entry<String, Database> e : databases.entrySet()) {
                    // empty is always false here, whereas mongod sets it true for a database that
                    // holds no data.
                    list.add(new BsonDocument("name", new BsonString(e.getKey())).append("sizeOnDisk", new BsonInt64(e.getValue().dataSize)).append("empty", org.bson.BsonBoolean.FALSE));
                }
                reply.put("databases", list);
                break;
            case "dbStats":
                String db = command.containsKey("$db") ? command.getString("$db").getValue() : "admin";
                Database d = databases.get(db);
                reply.put("db", new BsonString(db));
                reply.put("collections", new BsonInt32(d == null ? 0 : d.collections));
                reply.put("objects", new BsonInt64(d == null ? 0 : d.objects));
                reply.put("dataSize", new BsonInt64(d == null ? 0 : d.dataSize));
                reply.put("storageSize", new BsonInt64(d == null ? 0 : d.dataSize * 2));
                reply.put("indexes", new BsonInt32(d == null ? 0 : d.collections));
                reply.put("indexSize", new BsonInt64(d == null ? 0 : d.dataSize / 10));
                break;
            // An unknown command still gets an empty reply with ok 1, whereas mongod answers ok 0
            // with a CommandNotFound error.
            default:
                break;
        }
        reply.put("ok", new org.bson.BsonDouble(1.0));
        return reply;
    }
}
