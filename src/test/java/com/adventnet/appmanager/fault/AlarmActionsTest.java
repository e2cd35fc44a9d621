package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.nms.startnms.BackEnd;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Alarm actions as the running back end takes them: a polled value crosses a monitor's threshold
 * (AMThresholdApplier, as a data collector calls it), the event becomes an alert, and the fault
 * process's alert listener runs the actions mapped to the attribute and severity, each to its
 * receiver on this machine: the local mail server, an SMS gateway (HTTP), a program, snmptrapd.
 * The alert filter action of conf/AlertFilters.xml runs too, and a trap sent to the server's
 * trap port becomes an alarm.
 */
public class AlarmActionsTest {

    static final int RESID = 10000500;
    static final int ATTR = 900001;
    static int TRAP_PORT;
    static final String TAG = UUID.randomUUID().toString().substring(0, 8);
    static final List<String> smsRequests = new CopyOnWriteArrayList<>();
    static final List<String> hookBodies = new CopyOnWriteArrayList<>();
    static final List<String> slackPosts = new CopyOnWriteArrayList<>();
    static com.sun.net.httpserver.HttpsServer slack;
    static Path dir;
    static HttpServer gateway;
    static Process snmptrapd;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("alarmactions");
        // the alert filter action, read by the event manager at its start
        Files.write(Paths.get(BackEnd.root(), "conf", "AlertFilters.xml"), ("<FILTERS><FILTER_ACTION class=\"com.adventnet.appmanager.fault.ExecuteProgram\">"
                + "<PROPERTY name=\"name\" value=\"record\"/><PROPERTY name=\"command\" value=\"touch " + dir + "/filter-$entity-$severity\"/>"
                + "<PROPERTY name=\"timeout\" value=\"30\"/></FILTER_ACTION></FILTERS>").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("record.sh"), "echo \"$@\" > program.out\n".getBytes(StandardCharsets.UTF_8));
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/send", exchange -> {
            smsRequests.add(exchange.getRequestURI().getRawQuery());
            byte[] ok = "STATUS:SENT".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        gateway.createContext("/hook", exchange -> {
            hookBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
        slack = slackStandIn();
        try (java.net.DatagramSocket free = new java.net.DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"))) {
            TRAP_PORT = free.getLocalPort();
        }
        // the SNMPv3 user of the v3 trap action, known with the action's engine id
        Files.write(dir.resolve("snmptrapd.conf"), "disableAuthorization yes\ncreateUser -e 0x80000000010203 trapuser\n".getBytes(StandardCharsets.UTF_8));
        snmptrapd = snmp("snmptrapd", "-f", "-Lf", dir.resolve("traps.log").toString(), "-C", "-c", dir.resolve("snmptrapd.conf").toString(), "udp:127.0.0.1:" + TRAP_PORT);

        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'alarmtest','Script Monitor','alarmtest')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + ATTR + ",'Script Monitor','QueueLength',0,'Queue length','')");
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900001,'queue',1,'GT',90,'Queue too long','GT',50,'Queue long','LE',50,'Queue fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + RESID + "," + ATTR + ",900001)");
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) values (1,'localhost','25')");
            action(st, 900001, "mailroot", AMActionExecuter.EMAIL_ACTION);
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900001,'apm@localhost','root+" + TAG + "@localhost','Alarm " + TAG + " $MONITORNAME $SEVERITY','Monitor $MONITORNAME: $RCAMESSAGE',1,1)");
            action(st, 900009, "mailhtml", AMActionExecuter.EMAIL_ACTION);
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900009,'apm@localhost','root+" + TAG + "@localhost','HtmlMail " + TAG + "','Added by the action',2,1)");
            action(st, 900002, "smsbymail", AMActionExecuter.SMS_ACTION);
            st.execute("insert into AM_SMSACTION (ID,FROMADDRESS,TOADDRESS,MESSAGE,APPENDMESSAGE) values (900002,'apm@localhost','root+sms" + TAG + "@localhost','SMS " + TAG + " $MONITORNAME',1)");
            action(st, 900003, "program", AMActionExecuter.EXECPROGRAM_ACTION);
            st.execute("insert into AM_SERVERCMDACTION (ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE,TYPE) values (900003,'record.sh $MONITORNAME $SEVERITY',0,0,30,'" + dir + "',0)");
            action(st, 900004, "trap", AMActionExecuter.V2TRAP_ACTION);
            try (PreparedStatement ps = con.prepareStatement("insert into AM_V2_TRAPACTION (ID,DESTINATIONHOST,DESTINATIONPORT,COMMUNITY,SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT) values (900004,'127.0.0.1'," + TRAP_PORT + "," + DBQueryUtil.encode("?") + ",'.1.3.6.1.4.1.2.6.156.0.1','','','',0)")) {
                ps.setString(1, "public");
                ps.executeUpdate();
            }
            action(st, 900021, "trapv3", AMActionExecuter.V3TRAP_ACTION);
            try (PreparedStatement ps = con.prepareStatement("insert into AM_V3_TRAPACTION (ID,DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,AUTHPASSWORD,PRIVPROTOCOL,PRIVPASWORD) values (900021,'127.0.0.1'," + TRAP_PORT
                    + ",'.1.3.6.1.4.1.2.6.156.0.3','trapuser','0x80000000010203','','','',0,'','noAuthNoPriv','',null,''," + DBQueryUtil.encode("?") + ")")) {
                ps.setString(1, "");
                ps.executeUpdate();
            }
            action(st, 900006, "slack", AMActionExecuter.SLACK_ACTION);
            st.execute("insert into AM_SLACK_ACTION (ID,USER_CHANNEL_NAME,CHANNEL_ID,TITLE_MESSAGE,DETAIL_MESSAGE,TYPE) values (900006,'alerts','C0ALERTS','Slack " + TAG + " $MONITORNAME','$SEVERITY: $RCAMESSAGE',1)");
            try (PreparedStatement ps = con.prepareStatement("insert into AM_INTEGRATEDPRODUCTS (ID,PRODUCT_NAME,URL,USERNAME,LASTDC,MASID,APIKEY) values (900006,'slack','https://example.slack.com/','apm',0,0," + DBQueryUtil.encode("?") + ")")) {
                ps.setString(1, "xoxb-test-token");
                ps.executeUpdate();
            }
            action(st, 900007, "webhook", AMActionExecuter.REST_API_ACTION);
            st.execute("insert into AM_RESTAPI_ACTION (ID,URL,FORM_SUBMISSION_METHOD,PAYLOAD,CUSTOM_PARAMETERS,REQUEST_HEADERS,USER_AGENT,USERNAME,OAUTH_PROVIDERID,SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,SEND_SUCCESS_RESPONSETYPE,TIMEOUT) values (900007,'http://127.0.0.1:" + gateway.getAddress().getPort() + "/hook','POST','TEXT','Webhook " + TAG + " $MONITORNAME $SEVERITY','[]','','',-1,900010,0,0,30)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900010,'apm@localhost','root+" + TAG + "@localhost','WebhookMail " + TAG + "','Webhook called',2,1)");
            action(st, 900005, "gateway", AMActionExecuter.SMSGATEWAY_ACTION);
            st.execute("insert into AM_SMSGATEWAYACTION (ID,MOBILENO,MESSAGE,PROVIDER,APPENDMESSAGE) values (900005,'5550100','Gateway " + TAG + "','custom',1)");
            try (PreparedStatement ps = con.prepareStatement("insert into AM_SMSGATEWAY (PROVIDER,METHOD,URL,PARAMS,REQUESTHEADER,SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,SUCCESSRES,FAILURERES,TIMEOUT,INDIVIDUALAPICALL) values ('custom','GET',"
                    + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",'false','F','T','NA','STATUS:SENT','',30,false)")) {
                ps.setString(1, "http://127.0.0.1:" + gateway.getAddress().getPort() + "/send");
                ps.setString(2, "to=~mobileno~&text=~message~");
                ps.setString(3, "NA");
                ps.executeUpdate();
            }
        }
        // what the threshold configuration screen does after storing the profile and its mapping
        AMCacheHandler.setThresholdProfileinCache("900001");
        AMCacheHandler.setThresholdconfiguration(RESID + "_" + ATTR);
        assertEquals(1, new AMThresholdApplier().applyThreshold(RESID, ATTR, 95L, System.currentTimeMillis()));
    }

    /**
     * The Slack Web API's stand-in (HTTPS on this machine, its certificate trusted by this JVM):
     * chat.postMessage answers ok and keeps the posted form.
     */
    static com.sun.net.httpserver.HttpsServer slackStandIn() throws Exception {
        Path keystore = dir.resolve("localhost.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-keystore", keystore.toString(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        server.createContext("/api/chat.postMessage", exchange -> {
            slackPosts.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] ok = "{\"ok\":true,\"channel\":\"C0ALERTS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        System.setProperty("am.slack.host", "localhost:" + server.getAddress().getPort());
        return server;
    }

    static void action(Statement st, int id, String name, int type) throws Exception {
        st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (" + id + ",'" + name + "'," + type + ")");
        st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + RESID + "," + ATTR + ",1," + id + ")");
    }

    static Process snmp(String... command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve(command[0] + ".out").toFile());
        pb.environment().put("MIBS", "");
        pb.environment().put("MIBDIRS", "");
        return pb.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        if (gateway != null) {
            gateway.stop(0);
        }
        if (slack != null) {
            slack.stop(0);
        }
        if (snmptrapd != null) {
            snmptrapd.destroy();
        }
    }

    @Test
    void mailActionReachesTheMailServer() throws Exception {
        String mail = waitForMail("Alarm " + TAG);
        assertTrue(mail.contains("alarmtest Critical"), mail);
        // the plain text template: the alarm's summary, and its value as the root cause
        String body = mail.substring(mail.indexOf("\n\n")).replaceAll("\\s", "");
        String text = mail.contains("Content-Transfer-Encoding: base64") ? new String(java.util.Base64.getDecoder().decode(body), StandardCharsets.UTF_8) : mail;
        assertTrue(text.contains("Message: Queue length of alarmtest is critical\n") && text.contains("Root cause: Value: 95 "), text);
    }

    @Test
    void htmlMailActionFillsTheMailTemplate() throws Exception {
        String mail = waitForMail("HtmlMail " + TAG);
        String body = htmlBody(mail);
        // conf/mail.html, its placeholders filled: the monitor, the attribute, the alert's message,
        // the action's own text
        String alert = alertMessage(RESID + "_" + ATTR, "");
        assertTrue(body.contains("<b>Monitor</b>") && body.contains(">alarmtest ") && body.contains(">Queue length<")
                && body.contains(alert.substring(0, 20)) && body.contains(">Added by the action<"), body);
        assertTrue(!body.matches("(?s).*~[A-Za-z_ ]+~.*"), body);
    }

    @Test
    void thresholdAlarmReadsAsTextAndKeepsItsValueBetweenTheMarkers() throws Exception {
        String alert = alertMessage(RESID + "_" + ATTR, "");
        // html/EnglishToNative.properties: the summary up to the first ". ", the value, the
        // threshold's condition and its own message
        assertTrue(alert.startsWith("Queue length of alarmtest is critical. ") && alert.contains("> 90") && alert.contains("Queue too long")
                && !alert.contains("am.fault."), alert);
        // with no value stored for the attribute, its current value is the one the alert's text
        // holds between the event text markers
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL) values (" + ATTR + ",'AM_Script_Numeric_Data','RESOURCEID','ATTRIBUTEID','VALUE','COLLECTIONTIME')");
        }
        assertEquals("95", AlertCurrentValueUtil.getLatestAttributeValue(RESID, ATTR));
    }

    @Test
    void smsActionGoesToTheSmsMailAddress() throws Exception {
        String mail = waitForMail("SMS " + TAG);
        assertTrue(mail.contains("root+sms" + TAG + "@localhost"), mail);
    }

    @Test
    void programActionRunsTheCommandWithTheAlarmsValues() throws Exception {
        Path out = dir.resolve("program.out");
        assertEquals("alarmtest Critical", waitFor(() -> read(out).endsWith("\n") ? read(out).trim() : null, "program output"));
    }

    @Test
    void programThatWritesMuchToItsErrorStreamRunsToItsEnd() throws Exception {
        Files.write(dir.resolve("noisy.sh"), "yes error | head -n 20000 >&2\necho done > noisy.out\n".getBytes(StandardCharsets.UTF_8));
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900012,'noisyprogram',3)");
            st.execute("insert into AM_SERVERCMDACTION (ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE,TYPE) values (900012,'noisy.sh',0,0,10,'" + dir + "',0)");
        }
        // a test run of the action, as the actions screen starts it
        java.util.Hashtable result = AMActionExecuter.executeAction(900012);
        assertEquals("true", result.get("success"), String.valueOf(result));
        assertEquals("done\n", read(dir.resolve("noisy.out")));
    }

    @Test
    void programActionTakesTheAlarmsValuesAsText() throws Exception {
        Files.write(dir.resolve("text.sh"), "printf '%s|%s\\n' \"$1\" \"$2\" > text.out\n".getBytes(StandardCharsets.UTF_8));
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900013,'textprogram',3)");
            st.execute("insert into AM_SERVERCMDACTION (ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE,TYPE) values (900013,'text.sh \"$MONITORNAME\" $SEVERITY',0,0,10,'" + dir + "',0)");
        }
        java.util.HashMap<String, String> values = new java.util.HashMap<>();
        values.put("MONITORNAME", "it's \"down\" now");
        values.put("SEVERITY", "Critical");
        java.util.Hashtable<String, Object> info = new java.util.Hashtable<>();
        info.put("replacevalues", values);
        java.util.Hashtable result = AMActionExecuter.executeAction(900013, info);
        assertEquals("true", result.get("success"), String.valueOf(result));
        assertEquals("it's \"down\" now|Critical\n", read(dir.resolve("text.out")));
    }

    @Test
    void smsGatewayActionCallsTheGatewayWithNumberAndText() throws Exception {
        String query = waitFor(() -> smsRequests.isEmpty() ? null : smsRequests.get(0), "gateway request");
        assertTrue(query.startsWith("to=5550100&text="), query);
        assertTrue(java.net.URLDecoder.decode(query, StandardCharsets.UTF_8).contains("Gateway " + TAG), query);
    }

    @Test
    void slackActionPostsToTheChannel() throws Exception {
        String post = waitFor(() -> slackPosts.isEmpty() ? null : slackPosts.get(0), "Slack chat.postMessage");
        String form = java.net.URLDecoder.decode(java.net.URLDecoder.decode(post, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        assertTrue(form.contains("channel=C0ALERTS"), form);
        assertTrue(form.contains("Slack " + TAG + " alarmtest"), form);
        assertTrue(form.contains("token=xoxb-test-token"), form);
    }

    @Test
    void webhookActionPostsTheAlarmText() throws Exception {
        assertEquals("Webhook " + TAG + " alarmtest Critical", waitFor(() -> hookBodies.isEmpty() ? null : hookBodies.get(0), "webhook post"));
    }

    @Test
    void webhookResultIsMailedToTheSuccessMailAction() throws Exception {
        String body = htmlBody(waitForMail("WebhookMail " + TAG));
        // conf/ManualActionTestingMail.html with the action, its result and the mail's own text
        assertTrue(body.contains(">webhook<") && body.contains(">Success<") && body.contains(">Webhook called<"), body);
        assertTrue(!body.matches("(?s).*~[A-Za-z_ ]+~.*"), body);
    }

    @Test
    void trapActionSendsAV2cTrapToTheTrapReceiver() throws Exception {
        Path log = dir.resolve("traps.log");
        String traps = waitFor(() -> read(log).contains("2.6.156.0.1") ? read(log) : null, "trap in " + log);
        assertTrue(traps.contains("127.0.0.1"), traps);
    }

    @Test
    void v3TrapActionSendsAnSNMPv3TrapOfTheAlarm() throws Exception {
        Path log = dir.resolve("traps.log");
        String trap = waitFor(() -> read(log).lines().filter(l -> l.contains("2.6.156.0.3")).findFirst().orElse(null), "v3 trap in " + log);
        assertTrue(trap.contains("alarmtest"), trap);
    }

    @Test
    void alertFilterActionRunsOnTheRaisedAlert() throws Exception {
        Path mark = dir.resolve("filter-" + RESID + "_" + ATTR + "-1");
        waitFor(() -> Files.exists(mark) ? "" : null, mark.toString());
    }

    @Test
    void trapSentToTheServersTrapPortBecomesAnAlarm() throws Exception {
        Process sender = snmp("snmptrap", "-v", "2c", "-c", "public", "127.0.0.1:" + System.getProperty("traplistener.port", "1620"), "", ".1.3.6.1.4.1.9999.7." + Math.abs(TAG.hashCode()), ".1.3.6.1.4.1.9999.8", "s", "disk " + TAG);
        assertEquals(0, sender.waitFor());
        String message = waitFor(() -> alertMessage("%_3200", TAG), "trap alarm");
        assertTrue(message.contains("9999.7"), message);
    }

    @Test
    void escalationRuleMailsTheAlarmsLeftUnchanged() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,DISPLAYNAME) select 900001,'Script Monitor','APP','Script Monitor' where not exists (select 1 from AM_ManagedResourceType where RESOURCETYPE='Script Monitor')");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900008,'escalationmail',1)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900008,'apm@localhost','root+esc" + TAG + "@localhost','Escalation " + TAG + "','Still critical',1,1)");
            // selected monitors (type 4), critical alerts, checked every minute; level 0 mails the
            // alerts left unchanged for 0 minutes or more
            st.execute("insert into AM_ALERTRULE (RULEID,RULENAME,TYPE,STATUS,SEVERITY,TIMEINTERVAL,OPTIMISED,IGNOREACKED,ATTRIBUTETYPE) values (900001,'escalate" + TAG + "',4,1,1,1,'false','false',2)");
            st.execute("insert into AM_ALERTACTIONMAPPER (ID,RULEID,ACTIONID,LEVEL,TIMEPERIOD,TIMEUNIT) values (900001,900001,900008,0,0,'MINUTES')");
            st.execute("insert into AM_ALERTACTION_ESCALATION (ESCALATIONID,ACTIONID) values (900001,900008)");
            // the same level also mails in HTML
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900011,'escalationhtml',1)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900011,'apm@localhost','root+esc" + TAG + "@localhost','EscalationHtml " + TAG + "','Still critical',2,1)");
            st.execute("insert into AM_ALERTACTION_ESCALATION (ESCALATIONID,ACTIONID) values (900001,900011)");
            st.execute("insert into AM_ALERTTYPEMAPPER (RULEID,MONITOR_ID) values (900001," + RESID + ")");
            // the monitor's health, whose alerts the escalation reads
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (900002,'Script Monitor','Health',2,'Health','')");
        }
        // the monitor's health turns critical, as the root cause analysis reports it
        java.util.Properties health = new java.util.Properties();
        health.put("node", "");
        health.put("source", "" + RESID);
        health.put("category", "900002");
        health.put("groupName", FaultUtil.getEventGroup("Script Monitor", FaultUtil.HEALTH));
        health.put("entity", RESID + "_900002");
        health.put("time", String.valueOf(System.currentTimeMillis()));
        health.put("severity", "1");
        health.put("text", "Health critical " + TAG);
        com.adventnet.nms.eventdb.Event event = new com.adventnet.nms.eventdb.Event();
        event.setProperties(health);
        FaultUtil.addEvent(event, FaultUtil.HEALTH, "Script Monitor");
        waitFor(() -> alertMessage(RESID + "_900002", TAG), "health alert");
        // what the fault process does at its start for the rules there
        ((AMFaultProcess) com.adventnet.nms.util.NmsUtil.runProcessModules.get(AMFaultProcess.class.getName())).alertEscalation();
        String mail = waitForMail("Escalation " + TAG, 240000);
        String body = mail.substring(mail.indexOf("\n\n")).replaceAll("\\s", "");
        String text = mail.contains("Content-Transfer-Encoding: base64") ? new String(java.util.Base64.getDecoder().decode(body), StandardCharsets.UTF_8) : body;
        // the table of the alerts escalated: the monitor and its health alert
        assertTrue(text.contains("alarmtest") && text.contains("Health critical " + TAG), text);
        // the queue length alert (an attribute, not the health) is not escalated
        assertTrue(!text.contains("Queue length of alarmtest"), text);
        // in HTML: conf/AlertMail.html with the rule, the table of its alerts and the action's text
        String html = htmlBody(waitForMail("EscalationHtml " + TAG));
        assertTrue(html.contains(">escalate" + TAG + "<") && html.contains("alarmtest") && html.contains("Health critical " + TAG)
                && html.contains(">Still critical<"), html);
        assertTrue(!html.matches("(?s).*~[A-Za-z_ ]+~.*"), html);
    }

    @Test
    void escalationOfARuleThatIsGoneIsNotRunAgainAtOnce() throws Exception {
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        AMAlertMailer mailer = new AMAlertMailer("987650", "false") {
            @Override
            public void run() {
                runs.incrementAndGet();
                super.run();
            }
        };
        try {
            mailer.run();
            Thread.sleep(2000);
            assertEquals(1, runs.get());
        } finally {
            mailer.setEnabled(false);
        }
    }

    static String alertMessage(String entity, String text) {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select MMESSAGE from Alert where ENTITY like ? and MMESSAGE like ?")) {
            ps.setString(1, entity);
            ps.setString(2, "%" + text + "%");
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    static String read(Path file) {
        try {
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    static <T> T waitFor(Supplier<T> check, String what) throws Exception {
        return waitFor(check, what, 60000);
    }

    static <T> T waitFor(Supplier<T> check, String what, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(300);
        }
        com.adventnet.nms.startnms.Monitors.dumpOnTimeout(what);
        throw new AssertionError("not seen in time: " + what);
    }

    /** The body of a mail in HTML (mail format 2) as waitForMail returns it. */
    public static String htmlBody(String mail) throws Exception {
        javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(null,
                new java.io.ByteArrayInputStream(mail.substring(mail.indexOf('\n', 1) + 1).getBytes(StandardCharsets.UTF_8)));
        assertTrue(msg.getContentType().startsWith("text/html"), msg.getContentType());
        return (String) msg.getContent();
    }

    /** The mail of the root mailbox (the local mail server's delivery) that holds the text. */
    static String waitForMail(String text) throws Exception {
        return waitForMail(text, 60000);
    }

    public static String waitForMail(String text, long millis) throws Exception {
        Path box = Paths.get("/var/mail/root");
        return waitFor(() -> {
            String all = read(box);
            int at = all.indexOf(text);
            if (at < 0) {
                return null;
            }
            int start = all.lastIndexOf("\nFrom ", at);
            int next = all.indexOf("\nFrom ", at);
            return all.substring(Math.max(0, start), next < 0 ? all.length() : next);
        }, "mail with " + text + " in " + box, millis);
    }
}
