/*
 * Connects to one MongoDB server in three ways, each opening its own client through connect and
 * closing it with try-with-resources. discover checks the login with "serverStatus" and returns
 * raw JSON, checkConnection only sends "ping", and startDatacollection turns "serverStatus" into
 * root attributes of a DC document plus a per-database table. Numeric fields are read through
 * number(), which yields 0 for anything missing or non-numeric. In startDatacollection, any
 * exception while connecting or running a command marks the poll unavailable, with its message and
 * the elapsed time.
 */
package com.calvodex.eum.mongodb.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.w3c.dom.Element;

/**
 * Reads a MongoDB server (mongod or mongos) through the MongoDB Java driver: "serverStatus"
 * (connections, memory, operation counters, network), "listDatabases" and per database
 * "dbStats".
 *
 * Settings: "hostname", "port", "username", "password" (optional), "authdb" (the
 * authentication database, default "admin"), "sslenabled", "timeout" (seconds, default 10).
 */
public class MongoEUMDataCollector {

    /**
     * Connects and reads "serverStatus". The result holds "authentication" ("passed" or
     * "failed"), on success "serverStatus" (JSON text) and, from a mongos, "listshards" and
     * "getShardMap" (JSON text).
     */
    public HashMap discover(Properties props) {
        HashMap result = new HashMap();
        // The client is closed on both success and failure because it is a try-with-resources
        // resource.
        try (MongoClient client = connect(props.getProperty("hostname"), props.getProperty("port"), props)) {
            MongoDatabase admin = client.getDatabase("admin"); // No I18N
            Document status = admin.runCommand(new Document("serverStatus", 1)); // No I18N
            // "passed" is written only after serverStatus has answered, since a refused login or
            // unreachable server surfaces as an exception from the command rather than from
            // creating the client.
            result.put("authentication", "passed"); // No I18N
            result.put("serverStatus", status.toJson());
            // The "process" field tells a mongos router from a mongod, and the sharding commands
            // run only against a router.
            if ("mongos".equals(status.getString("process"))) { // No I18N
                result.put("listshards", admin.runCommand(new Document("listShards", 1)).toJson()); // No I18N
                result.put("getShardMap", admin.runCommand(new Document("getShardMap", 1)).toJson()); // No I18N
            }
        } catch (Exception e) {
            EUMLog.log("MongoEUMDataCollector : discover " + e.getMessage());
            result.put("authentication", "failed"); // No I18N
            // The error value may be null when the exception carries no message.
            result.put("error", e.getMessage());
        }
        return result;
    }

    /**
     * Whether the server at host:port answers "ping" with the login of props.
     */
    public boolean checkConnection(String host, String port, Properties props) {
        try (MongoClient client = connect(host, port, props)) {
            // A ping is the lightest round trip that still proves connection and login.
            client.getDatabase("admin").runCommand(new Document("ping", 1)); // No I18N
            return true;
        } catch (Exception e) {
            EUMLog.log("MongoEUMDataCollector : checkConnection " + host + ":" + port + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Collects one poll. The result map holds the DC document under "xmlResponse".
     */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        try {
            org.w3c.dom.Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            long start = System.currentTimeMillis();
            try (MongoClient client = connect(props.getProperty("hostname"), props.getProperty("port"), props)) {
                MongoDatabase admin = client.getDatabase("admin"); // No I18N
                Document status = admin.runCommand(new Document("serverStatus", 1)); // No I18N
                // The response time covers only connecting and serverStatus, not the database
                // statistics gathered afterwards.
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                root.setAttribute("script_availability", "0");
                // A missing "version" becomes the text "null".
                root.setAttribute("Version", String.valueOf(status.get("version")));
                root.setAttribute("Uptime", String.valueOf(number(status, "uptime")));
                // A missing sub-document gives null, which number() turns into 0 for each of its
                // fields.
                Document connections = status.get("connections", Document.class);
                root.setAttribute("CurrentConnections", String.valueOf(number(connections, "current")));
                root.setAttribute("AvailableConnections", String.valueOf(number(connections, "available")));
                Document mem = status.get("mem", Document.class);
                root.setAttribute("ResidentMemory", String.valueOf(number(mem, "resident")));
                root.setAttribute("VirtualMemory", String.valueOf(number(mem, "virtual")));
                Document network = status.get("network", Document.class);
                root.setAttribute("BytesIn", String.valueOf(number(network, "bytesIn")));
                root.setAttribute("BytesOut", String.valueOf(number(network, "bytesOut")));
                Document ops = status.get("opcounters", Document.class);
                // Produces Op_insert, Op_query, Op_update, Op_delete, Op_getmore and Op_command.
                for (String op : new String[] {"insert", "query", "update", "delete", "getmore", "command"}) { // No I18N
                    root.setAttribute("Op_" + op, String.valueOf(number(ops, op)));
                }
                Element databases = Util.addTable(doc, "Database", "Name", "Collections", "Objects", "DataSize", "StorageSize", "Indexes", "IndexSize"); // No I18N
                Document list = admin.runCommand(new Document("listDatabases", 1)); // No I18N
                // A reply without "databases" gives an empty list, so the table gets no rows.
                List<Document> dbs = list.getList("databases", Document.class, Collections.emptyList()); // No I18N
                for (Document db : dbs) {
                    String name = db.getString("name");
                    // Each database costs one dbStats round trip. If one fails, the catch below
                    // marks the whole poll unavailable, while rows already added stay in the
                    // document.
                    Document stats = client.getDatabase(name).runCommand(new Document("dbStats", 1)); // No I18N
                    Util.addRow(doc, databases, name, String.valueOf(number(stats, "collections")), String.valueOf(number(stats, "objects")), String.valueOf(number(stats, "dataSize")), String.valueOf(number(stats, "storageSize")), String.valueOf(number(stats, "indexes")), String.valueOf(number(stats, "indexSize")));
                }
            } catch (Exception e) {
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", String.valueOf(e.getMessage()));
                root.setAttribute("custom_dc_error_message", String.valueOf(e.getMessage()));
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("MongoEUMDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    /**
     * Integer 5 gives 5, Double 12.7 gives 12 because longValue truncates, and the String "5", a
     * missing key or a null document each give 0.
     */
    static long number(Document doc, String key) {
        Object value = doc == null ? null : doc.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    MongoClient connect(String host, String port, Properties props) {
        // "timeout" is in seconds with a default of 10; a non-numeric value throws
        // NumberFormatException out of connect.
        int timeout = Integer.parseInt(Util.getProperty(props, "timeout", "10").trim());
        // Only the single given host is used, and the same number of seconds bounds server
        // selection, connecting and each read.
        MongoClientSettings.Builder settings = MongoClientSettings.builder()
                .applyToClusterSettings(b -> b.hosts(Collections.singletonList(new ServerAddress(host, Integer.parseInt(port.trim())))).serverSelectionTimeout(timeout, TimeUnit.SECONDS))
                .applyToSocketSettings(b -> b.connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS))
                .applyToSslSettings(b -> b.enabled("true".equalsIgnoreCase(props.getProperty("sslenabled"))));
        String user = props.getProperty("username");
        // A credential is added only for a non-blank user name; the password defaults to empty and
        // the authentication database to "admin".
        if (user != null && user.trim().length() > 0) {
            settings.credential(MongoCredential.createCredential(user, Util.getProperty(props, "authdb", "admin"), props.getProperty("password", "").toCharArray())); // No I18N
        }
        return MongoClients.create(settings.build());
    }
}
