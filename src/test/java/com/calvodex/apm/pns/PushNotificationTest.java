/*
 * Checks alarm push notifications end to end: a local HTTPS server plays FCM's legacy send
 * endpoint, the back end's JVM trusts its freshly made certificate, and Android devices of admin
 * are registered through AMPushNotificationManager. start then writes a monitor, an attribute and
 * a threshold profile straight into the database, loads them into the cache and applies a value of
 * 95, which raises a critical alarm whose action thread posts to the server. Each post is kept in
 * posts; alarmPost waits for the alarm's post and for the action threads, and both push tests
 * depend on that wait. The device tests only call the manager and read its table.
 */
package com.calvodex.apm.pns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Mobile push notifications of alarms: Android devices of the admin registered through the
 * manager's registration, an alarm raised on the running back end, its action thread's push sent
 * to a stand-in of FCM (HTTPS on this machine, named by am.fcm.host) that refuses one token.
 */
class PushNotificationTest {

    /**
     * Resource and attribute ids of the monitored queue, combined as RESID_ATTR for the alert
     * entity and the threshold cache key.
     */
    static final int RESID = 10000700;
    static final int ATTR = 900701;
    /**
     * Each element is the Authorization header and the body of one post; copy-on-write because the
     * server's handler thread appends while alarmPost iterates on the test thread.
     */
    static final List<String[]> posts = new CopyOnWriteArrayList<>();
    static com.sun.net.httpserver.HttpsServer fcm;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("fcm");
        Path keystore = dir.resolve("localhost.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-keystore", keystore.toString(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        // keytool's exit code must be 0, otherwise the keystore is missing and loading it fails.
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        // Only key managers are given: the server presents its certificate and needs no trust
        // managers of its own.
        tls.init(kmf.getKeyManagers(), null, null);
        // The same keystore becomes the JVM's default trust store so the back end's HTTPS client
        // accepts the self-signed certificate; it is set before BackEnd.start because the default
        // SSL context is built once, on first use.
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // FCM's legacy send: one result per registration id, NotRegistered for a token it refuses
        fcm = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fcm.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        fcm.createContext("/fcm/send", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONArray ids = new JSONObject(body).getJSONArray("registration_ids");
            JSONArray results = new JSONArray();
            int success = 0;
            for (int i = 0; i < ids.length(); i++) {
                // Any token starting with gone- is refused. Example: ids [tok-phone-1, gone-tok-2]
                // on the first post give results [{message_id 0:0}, {error NotRegistered}],
                // success 1, failure 1, multicast_id 1.
                boolean refused = ids.getString(i).startsWith("gone-");
                results.put(refused ? new JSONObject().put("error", "NotRegistered") : new JSONObject().put("message_id", "0:" + (posts.size() * 10 + i)));
                success += refused ? 0 : 1;
            }
            byte[] answer = new JSONObject().put("multicast_id", posts.size() + 1).put("success", success).put("failure", ids.length() - success)
                    .put("results", results).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            // The post is recorded only after the answer is written, so a post found in posts has
            // already been answered.
            posts.add(new String[] {exchange.getRequestHeaders().getFirst("Authorization"), body});
        });
        fcm.start();
        System.setProperty("am.fcm.host", "localhost:" + fcm.getAddress().getPort());

        // Started only after the trust store and am.fcm.host are set.
        BackEnd.start();
        // the mobile app's registrations: a phone (registered again at the app's next start), a
        // token FCM no longer knows, and a phone that wants warnings only
        register("tok-phone-1", "A1,H1");
        register("gone-tok-2", "A1");
        register("tok-warnings-3", "A4");
        register("tok-phone-1", "A1,H1");

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'pnstest','Script Monitor','pnstest')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + ATTR + ",'Script Monitor','QueueLength',0,'Queue length','')");
            // Threshold profile 900701: critical when greater than 90, warning when greater than
            // 50, info when at most 50.
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900701,'queue',1,'GT',90,'Queue too long','GT',50,'Queue long','LE',50,'Queue fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + RESID + "," + ATTR + ",900701)");
        }
        // The rows were written with plain SQL, so the profile and the resource's mapping are
        // loaded into the cache that applyThreshold reads.
        AMCacheHandler.setThresholdProfileinCache("900701");
        AMCacheHandler.setThresholdconfiguration(RESID + "_" + ATTR);
        // 95 is greater than 90, so the critical condition holds and the alarm's actions, the push
        // among them, start.
        assertEquals(1, new AMThresholdApplier().applyThreshold(RESID, ATTR, 95L, System.currentTimeMillis()));
    }

    /**
     * Registers an Android device of admin through updateDevice; the table stores its token with
     * the APM_AND# prefix, as the queries below show.
     */
    static void register(String token, String notifications) throws Exception {
        Properties device = new Properties();
        device.setProperty("deviceToken", token);
        device.setProperty("isAndroid", "true");
        device.setProperty("deviceNotification", notifications);
        device.setProperty("userName", "admin");
        AMPushNotificationManager.updateDevice(device);
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        if (fcm != null) {
            fcm.stop(0);
        }
    }

    /** The stand-in's post of the queue alarm, once the alarm's action thread has taken FCM's answer. */
    static String[] alarmPost() throws Exception {
        // Polls posts every 500 ms for up to 60 s, matching on the monitor's alarm text so any
        // other push is skipped.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (String[] post : posts) {
                if (post[1].contains("Queue length of pnstest")) {
                    // Waits up to 30 s for each ActionExecuterThread so the answer from FCM has
                    // been handled before the tests read device rows.
                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        if (t.getClass().getName().equals("com.adventnet.appmanager.fault.ActionExecuterThread")) {
                            t.join(30000);
                        }
                    }
                    return post;
                }
            }
            Thread.sleep(500);
        }
        // The count of posts seen tells whether nothing reached the server or only pushes of other
        // alarms did.
        throw new AssertionError("no push of the alarm reached FCM: " + posts.size() + " posts");
    }

    @Test
    void alarmIsPushedToTheRegisteredPhonesThroughFcm() throws Exception {
        String[] post = alarmPost();
        // The legacy server-key header form: Key= followed by AMNotificationDevice.FCM_AUTH_KEY.
        assertEquals("Key=" + AMNotificationDevice.FCM_AUTH_KEY, post[0]);
        JSONObject message = new JSONObject(post[1]);
        // the devices that asked for critical alarms of this kind, the phone once for its two
        // registrations
        assertEquals(List.of("tok-phone-1", "gone-tok-2"), message.getJSONArray("registration_ids").toList(), post[1]);
        // the alarm's message as text, after the monitor's name
        String alert = Monitors.value("select MMESSAGE from Alert where ENTITY=?", RESID + "_" + ATTR);
        assertTrue(alert.startsWith("Queue length of pnstest is critical. <br>"), alert);
        // The body is the monitor's display name, a colon and the alert message with each <br>
        // turned into a newline.
        assertEquals("pnstest:" + alert.replace("<br>", "\n"), message.getJSONObject("notification").getString("body"));
        // Registering the same token again updates the row rather than adding one.
        assertEquals("1", Monitors.value("select count(*) from AM_PushNotificationDevices where deviceToken=?", "APM_AND#tok-phone-1"));
    }

    @Test
    void settingsOfADeviceRegisteredAgainByItsIdAreStored() throws Exception {
        // The first registration makes the row whose DeviceId the second one names.
        register("tok-tablet-4", "A4");
        Properties device = new Properties();
        device.setProperty("deviceId", Monitors.value("select DeviceId from AM_PushNotificationDevices where deviceToken=?", "APM_AND#tok-tablet-4"));
        device.setProperty("deviceToken", "tok-tablet-4");
        device.setProperty("isAndroid", "true");
        device.setProperty("deviceNotification", "A4,H4");
        device.setProperty("userName", "admin");
        // addDevice with an existing deviceId must overwrite the stored notifications, A4 becoming
        // A4,H4.
        AMPushNotificationManager.addDevice(device);
        assertEquals("A4,H4", Monitors.value("select DeviceNotifications from AM_PushNotificationDevices where deviceToken=?", "APM_AND#tok-tablet-4"));
    }

    @Test
    void deviceRegisteredAgainWithAMalformedTokenKeepsItsRow() throws Exception {
        // an iPhone (64-byte token), then its registration again by id with a token one byte short
        String token = "0123456789abcdef".repeat(4);
        Properties device = new Properties();
        device.setProperty("deviceToken", token);
        device.setProperty("isAndroid", "false");
        device.setProperty("deviceNotification", "A4");
        device.setProperty("userName", "admin");
        AMPushNotificationManager.updateDevice(device);
        String id = Monitors.value("select DeviceId from AM_PushNotificationDevices where deviceToken=?", token);
        device.setProperty("deviceId", id);
        // One character shorter, 63 characters, with the same deviceId.
        device.setProperty("deviceToken", token.substring(1));
        // updateDevice returns null for the malformed token, and the row must keep its id and its
        // 64-character token.
        assertNull(AMPushNotificationManager.updateDevice(device));
        assertEquals(id, Monitors.value("select DeviceId from AM_PushNotificationDevices where deviceToken=?", token));
        assertTrue(AMPushNotificationManager.getDevices("admin").stream().anyMatch(d -> d.getToken().equals(token)));
    }

    @Test
    void tokenThatFcmRefusesStaysRegistered() throws Exception {
        // Waits until the NotRegistered answer for gone-tok-2 has been handled by the action
        // thread.
        alarmPost();
        // FCM's NotRegistered answer is only logged: the device keeps its row and its place
        assertEquals("A1", Monitors.value("select DeviceNotifications from AM_PushNotificationDevices where deviceToken=?", "APM_AND#gone-tok-2"));
        assertTrue(AMPushNotificationManager.getDevices("admin").stream().anyMatch(d -> d.getToken().equals("gone-tok-2")));
    }
}
