package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.nms.startnms.BackEnd;
import integrationstandin.ServiceDeskStandIn;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The help desk ticket action (type 17, the help desk's REST API): the integration is set up as
 * its configuration does it (a test request, then the REST API row), and an alarm on a monitor
 * logs a request at the help desk's stand-in on this machine, kept against the alarm's entity; the
 * ticket by mail (type 6) goes to the help desk's mail-in address on the local mail server.
 */
class HelpDeskTicketActionTest {

    static final int RESID = 10000520;
    static final int ATTR = 900021;
    static final String KEY = "5E0A0C1D-TECH-KEY";
    /**
     * A random eight-character tag marks this run's mail subject and requests, so matches from
     * earlier runs in the same mailbox or store are not picked up.
     */
    static final String TAG = java.util.UUID.randomUUID().toString().substring(0, 8);
    static final ServiceDeskStandIn desk = new ServiceDeskStandIn(KEY);
    static int port;
    static HashMap<String, String> configured;

    @BeforeAll
    static void start() throws Exception {
        port = desk.start();
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'ticketmon','Script Monitor','ticketmon')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + ATTR + ",'Script Monitor','Backlog',0,'Backlog','')");
            // Critical is above 90 and warning above 50, so the value 95 applied later is
            // critical. That is severity 1, the severity the two action mappings below use.
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900021,'backlog',1,'GT',90,'Backlog too long','GT',50,'Backlog long','LE',50,'Backlog fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + RESID + "," + ATTR + ",900021)");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900021,'ticket',17)");
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + RESID + "," + ATTR + ",1,900021)");
            // The subject template becomes "Ticket ticketmon Critical" once the monitor name and
            // severity are filled in.
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900021,'apm@localhost','helpdesk@localhost','Ticket $MONITORNAME $SEVERITY','Backlog of $MONITORNAME',0,0)");
            st.execute("insert into AM_SDESK_TICKET_DETAILS (ID,CATEGORY,SUBCATEGORY,ITEM,TICKETGROUP,PRIORITY,TECHNICIAN) values (900021,'Operations','Queues','Backlog','Network','High','Heather')");
            // a ticket by mail (type 6): the help desk's mail-in address, on the local mail server
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) select 1,'localhost','25' where not exists (select 1 from AM_MAILSETTINGS where ID=1)");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900022,'mailticket',6)");
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + RESID + "," + ATTR + ",1,900022)");
            // The tag in both the address and the subject lets the mail test find this run's
            // message.
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900022,'apm@localhost','root+desk" + TAG + "@localhost','Mail ticket " + TAG + " $MONITORNAME','Backlog of $MONITORNAME',0,0)");
            st.execute("insert into AM_SDESK_TICKET_DETAILS (ID,CATEGORY,PRIORITY,TECHNICIAN) values (900022,'Operations','High','Heather')");
            st.execute("insert into TicketProfileRequesterMapping (PROFILEID,REQUESTER) values (900022,'guest')");
        }
        // the help desk configuration: a test request, kept on success, and the integration read again
        configured = ExecuteSDPTicketAction.SdeskConfigUsingRestApi(restApi(KEY));
        // The integration and the threshold caches are reloaded so that rows inserted directly in
        // the database are used by the applier.
        SDPIntegConfig.getInstance().init();
        AMCacheHandler.setThresholdProfileinCache("900021");
        AMCacheHandler.setThresholdconfiguration(RESID + "_" + ATTR);
        // 95 is above the critical value of 90, so the applier returns severity 1, which fires the
        // ticket and mail actions.
        assertEquals(1, new AMThresholdApplier().applyThreshold(RESID, ATTR, 95L, System.currentTimeMillis()));
    }

    static Properties restApi(String key) {
        Properties props = new Properties();
        props.setProperty("restApiKey", key);
        props.setProperty("restApiUrl", "http://127.0.0.1:" + port + "/sdpapi/request/");
        props.setProperty("protocol", "http");
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        return props;
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        desk.stop();
    }

    @Test
    void alarmLogsARequestAtTheHelpDeskKeptAgainstTheEntity() throws Exception {
        assertEquals("true", configured.get("success"), String.valueOf(configured));
        // the configuration's test request was deleted again
        assertTrue(!desk.requests.containsKey(Integer.valueOf(configured.get("workorderid"))), String.valueOf(desk.requests));
        // waitFor retries workOrder until it returns a row, since the ticket is logged
        // asynchronously.
        String row = AlarmActionsTest.waitFor(() -> workOrder(), "SDP_WORKORDERID row");
        String[] cols = row.split(",");
        String request = desk.requests.get(Integer.valueOf(cols[0]));
        assertTrue(request.contains("<subject>Ticket ticketmon Critical</subject>"), request);
        assertTrue(request.contains("<technician>Heather</technician>") && request.contains("<priority>High</priority>") && request.contains("<category>Operations</category>"), request);
        assertTrue(request.contains("entity=" + RESID + "_" + ATTR), request);
        // After the first comma the row holds action 900021, the resource as source, the entity
        // "10000520_900021" and severity 1.
        assertEquals("900021," + RESID + "," + RESID + "_" + ATTR + ",1", row.substring(row.indexOf(',') + 1));
        // Once the row is stored, a second alarm for the same resource, attribute and severity
        // counts as a duplicate.
        assertTrue(ExecuteSDPTicketAction.isDuplicateTicket(RESID, ATTR, 1));
    }

    @Test
    void mailTicketGoesToTheHelpDesksMailAddress() throws Exception {
        String mail = AlarmActionsTest.waitForMail("Mail ticket " + TAG + " ticketmon");
        assertTrue(mail.contains("root+desk" + TAG + "@localhost"), mail);
    }



    @Test
    void aRefusedKeyIsNotStored() throws Exception {
        HashMap<String, String> refused = ExecuteSDPTicketAction.SdeskConfigUsingRestApi(restApi("not-the-key"));
        assertEquals("false", refused.get("success"));
        assertEquals("Invalid technician key", refused.get("message"));
        // The stored key is still KEY, so a refused test request does not overwrite the saved row.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select APIKEY from SERVICEDESK_RESTAPI")) {
            assertTrue(rs.next());
            assertEquals(KEY, rs.getString(1));
        }
    }

    @Test
    void aHostNamedWithAQuoteIsStored() throws Exception {
        Properties props = restApi(KEY);
        // A host containing a quote must be stored as given.
        props.setProperty("host", "Bob's desk");
        try {
            assertEquals("true", ExecuteSDPTicketAction.SdeskConfigUsingRestApi(props).get("success"));
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select HOST from SERVICEDESK_RESTAPI")) {
                assertTrue(rs.next());
                assertEquals("Bob's desk", rs.getString(1));
            }
        } finally {
            // Restoring the configuration keeps KEY and the loopback host for the other tests,
            // whether or not the asserts above pass.
            ExecuteSDPTicketAction.SdeskConfigUsingRestApi(restApi(KEY));
        }
    }

    @Test
    void theClearCallbackCarriesTheStoredId() throws Exception {
        AlarmActionsTest.waitFor(() -> workOrder(), "SDP_WORKORDERID row");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select ID,WORKORDERID from SDP_WORKORDERID where ENTITY='" + RESID + "_" + ATTR + "'")) {
            assertTrue(rs.next());
            String request = desk.requests.get(Integer.valueOf(rs.getString(2)));
            // The request's callback URL ends with the ID of the SDP_WORKORDERID row, which links
            // a later clear back to that row.
            assertTrue(request.contains("incrementedIdVal=" + rs.getLong(1) + "</callbackURL>"), request);
        }
    }

    @Test
    void namesWithAnAmpersandAreSentAsXmlAndADeleteReportsSuccess() throws Exception {
        Properties props = new Properties();
        props.setProperty("subject", "Disk & CPU " + TAG);
        props.setProperty("ticketTechnician", "Heather");
        props.setProperty("ticketGroup", "R&D");
        props.setProperty("message", "Backlog");
        java.util.Hashtable<String, Object> result = new java.util.Hashtable<>();
        result.put("isTestAction", "true");
        ExecuteSDPTicketAction.logTicketUsingRestApi(900021, result, RESID, props);
        Integer id = desk.requests.entrySet().stream().filter(e -> e.getValue().contains(TAG)).map(java.util.Map.Entry::getKey).findFirst().orElseThrow();
        String request = desk.requests.get(id);
        // The ampersands arrive escaped as &amp; inside the XML fields.
        assertTrue(request.contains("<subject>Disk &amp; CPU " + TAG + "</subject>") && request.contains("<group>R&amp;D</group>"), request);
        assertTrue(ExecuteSDPTicketAction.deleteTicketUsingRestApi(String.valueOf(id), KEY, "http://127.0.0.1:" + port + "/sdpapi/request/"));
        assertTrue(!desk.requests.containsKey(id), String.valueOf(desk.requests));
    }

    /**
     * Returns the work order id, action, source, entity and severity joined by commas, or null
     * when there is no row yet or the query fails, so waitFor keeps waiting. An example result is
     * "1234,900021,10000520,10000520_900021,1".
     */
    static String workOrder() {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select WORKORDERID,ACTIONID,SOURCE,ENTITY,SEVERITY from SDP_WORKORDERID where ENTITY='" + RESID + "_" + ATTR + "'")) {
            return rs.next() ? rs.getString(1) + "," + rs.getLong(2) + "," + rs.getString(3) + "," + rs.getString(4) + "," + rs.getInt(5) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
