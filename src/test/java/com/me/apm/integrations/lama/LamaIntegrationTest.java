/*
 * Tests the LAMA integration. Creating an integration through ApmLamaIntegrationDAO leads to a
 * task that pushes database metrics over HTTP to the lama server, whose received pushes the first
 * test inspects. The other tests call LamaIntegration and LamaApiServices directly for business
 * days, time slots, login retry and throughput. start() boots the back end, registers member
 * M100/lamauser with KEY, inserts two linked resources and parses the shipped exchange XML. Tests
 * that parse their own XML restore the shipped file in finally, so later tests see the shipped
 * exchanges again.
 */
package com.me.apm.integrations.lama;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import integrationstandin.LamaStandIn;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The push of a LAMA integration's metrics, run by its task on the scheduler "main", to the
 * LAMA API (a stand-in on localhost reached through the integration's URL), for the exchange of
 * the shipped conf/LamaExchangeDetails.xml.
 */
class LamaIntegrationTest {

    static LamaStandIn lama = new LamaStandIn();
    static String url;
    /**
     * The same Base64 value is registered for the member and set on every model, so both sides
     * hold one secret key.
     */
    static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes());

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        url = lama.start();
        // Members are keyed as memberId/userName, and each entry holds the password and the secret
        // key.
        lama.members.put("M100/lamauser", new String[] {"lamapass", KEY});
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Two managed objects, one of type HAI and one of type MSSQL-DB-server, are linked as
            // parent and child by the mapper row below.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10106001, 'LAMA Databases', 'HAI', 'LAMA Databases'), (10106002, 'lama-db', 'MSSQL-DB-server', 'lama-db')");
            st.execute("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID, PARENTID, CHILDID) values (9106001, 10106001, 10106002)");
        }
        // parseXML returns true when it succeeds; the push test reads its exchange and application
        // ids from this file.
        assertTrue(ApmLamaIntegrationDAO.parseXML(new File("conf/LamaExchangeDetails.xml")));
    }

    @AfterAll
    static void stop() {
        lama.stop();
    }

    static APMLamaIntegrationModel model(String name, String password) {
        APMLamaIntegrationModel apm = new APMLamaIntegrationModel();
        apm.setMemberId("M100");
        apm.setUserName("lamauser");
        apm.setPassword(password);
        apm.setSecretKey(KEY);
        apm.setDisplayName(name);
        apm.setUrl(url);
        apm.setTimeout(10);
        apm.setPollingInterval(0);
        apm.setMailTo("ops@localhost");
        return apm;
    }

    @Test
    void theTaskOfAnIntegrationPushesTheDatabaseMetricsOfItsExchange() throws Exception {
        APMLamaIntegrationModel apm = new ApmLamaIntegrationDAO().create(model("lama-integration", "lamapass"));
        long end = System.currentTimeMillis() + 30000;
        // Polls every 200 ms for up to 30 s until the lama server records a push; if none arrives,
        // the get(0) below fails.
        while (lama.pushes.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // Each recorded push is a path and a body.
        assertEquals("/api/V1/metrics/database", lama.pushes.get(0)[0]);
        JSONObject push = new JSONObject(lama.pushes.get(0)[1]);
        assertEquals("M100", push.getString("memberId"));
        // Exchange id 1 and application id 1 come from the shipped exchange file parsed in
        // start().
        assertEquals(1, push.getInt("exchangeId"));
        assertEquals(1, push.getJSONArray("payload").getJSONObject(0).getInt("applicationId"));
        end = System.currentTimeMillis() + 10000;
        // The result row can appear after the push itself, so this waits up to 10 s more for it.
        while (Monitors.value("select count(*) from AM_LAMA_DATA_PUSH where ID=?", apm.getId()).equals("0") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("success", Monitors.value("select RESPONSE_MESSAGE from AM_LAMA_DATA_PUSH where ID=? and TYPE='database'", apm.getId()));
        assertEquals("200", Monitors.value("select RESPONSE_CODE from AM_LAMA_DATA_PUSH where ID=?", apm.getId()));

        // Creating the integration writes one audit entry with the LAMA creation message.
        assertEquals("1", Monitors.value("select count(*) from AM_AUDIT_CHANGES_1 where OPERATIONID=288 and MESSAGE='am.auditlog.operation.lama.creation'"));

        // Paused, its next run ends the task without a push.
        new ApmLamaIntegrationDAO().toggleLamaStatus(apm, apm.getId(), 0, false);
        // A STATUS of 0 and no entry left in the cache show that the toggle paused the
        // integration.
        assertEquals("0", Monitors.value("select STATUS from AM_LAMA_DETAILS where ID=?", apm.getId()));
        assertFalse(com.adventnet.appmanager.dbcache.AMCacheHandler.getLamaIntegrationCache().containsKey(apm.getId()));
    }

    @Test
    void aSpecialDayOfTheExchangeXmlIsABusinessDay() throws Exception {
        File xml = File.createTempFile("lama", ".xml");
        // Exchange 7 has one special day, 9 March from 18:15 to 19:15, and one holiday, 26
        // January.
        Files.writeString(xml.toPath(), "<Exchanges><Segment exchangeId=\"7\" applicationId=\"2\" applicationGroupName=\"A\" databaseGroupName=\"D\">"
                + "<SpecialDay month=\"Mar\" dates=\"9\"><TimeInterval startTime=\"18:15\" endTime=\"19:15\"/></SpecialDay>"
                + "<Holiday month=\"Jan\" dates=\"26\"/></Segment></Exchanges>");
        try {
            ApmLamaIntegrationDAO.parseXML(xml);
            Calendar day = Calendar.getInstance();
            day.set(Calendar.MONTH, Calendar.MARCH);
            day.set(Calendar.DATE, 9);
            // No business hours are defined (id 0): only the special day counts as a business day.
            assertTrue(LamaIntegration.checkIfBusinessDay(day.getTime(), 0, 7));
            // 10 March is neither a special day nor covered by business hours, so it is not a
            // business day.
            day.set(Calendar.DATE, 10);
            assertFalse(LamaIntegration.checkIfBusinessDay(day.getTime(), 0, 7));
            // The holiday is stored with its month as a number, so Jan becomes 1.
            assertEquals("1", Monitors.value("select count(*) from AM_LAMA_SKIP_POLL_INFO where EXCHANGEID=7 and TYPE='Holiday' and MONTH=1 and DATE=26"));
        } finally {
            xml.delete();
            // Restores the shipped exchanges for the tests that follow.
            ApmLamaIntegrationDAO.parseXML(new File("conf/LamaExchangeDetails.xml"));
        }
    }

    @Test
    void eachSpecialDayWindowOfTheLastSyncedDayIsASlotOfThatDay() throws Exception {
        File xml = File.createTempFile("lama", ".xml");
        // Exchange 8 has two windows on 31 December: 09:00 to 10:00 and 14:00 to 15:30.
        Files.writeString(xml.toPath(), "<Exchanges><Segment exchangeId=\"8\" applicationId=\"2\" applicationGroupName=\"A\" databaseGroupName=\"D\">"
                + "<SpecialDay month=\"Dec\" dates=\"31\"><TimeInterval startTime=\"09:00\" endTime=\"10:00\"/><TimeInterval startTime=\"14:00\" endTime=\"15:30\"/></SpecialDay>"
                + "</Segment></Exchanges>");
        // last synced at noon on the last day of last year
        Calendar synced = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, which does not matter because the
        // slots are compared only to the minute.
        synced.set(synced.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31, 12, 0);
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // LASTDC holds the last sync time in milliseconds, and 9106900 is the row id that the
            // slot lookup is given.
            st.execute("insert into AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, LASTDC) values (9106900, 'LAMA', " + synced.getTimeInMillis() + ")");
        }
        try {
            ApmLamaIntegrationDAO.parseXML(xml);
            List<String> slots = new ArrayList<>();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Called with the product row id, business-hours id 0 and exchange 8, it returns one
            // TimeSlots per window on the last synced day.
            for (TimeSlots slot : new LamaIntegration().getLastDaySynchedTimeSLots(9106900, 0, 8)) {
                slots.add(f.format(new Date(slot.getStartTime())) + " " + f.format(new Date(slot.getEndTime())));
            }
            // Sorting makes the comparison independent of the order in which the slots come back.
            Collections.sort(slots);
            // The expected date is 31 December of last year, taken from the same Calendar.
            String day = (synced.get(Calendar.YEAR)) + "-12-31 ";
            assertEquals(List.of(day + "09:00 " + day + "10:00", day + "14:00 " + day + "15:30"), slots);
        } finally {
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
                // The row is deleted in finally so that it does not outlive the test, even when an
                // assertion fails.
                st.execute("delete from AM_INTEGRATEDPRODUCTS where ID=9106900");
            }
            xml.delete();
            ApmLamaIntegrationDAO.parseXML(new File("conf/LamaExchangeDetails.xml"));
        }
    }

    @Test
    void aRefusedLoginIsTriedAgainAtTheNextCall() throws Exception {
        APMLamaIntegrationModel apm = model("lama-retry", "lamapass");
        apm.setUserName("retryuser");
        LamaApiServices api = new LamaApiServices(apm, 1);
        // Clearing the token first makes the next call log in afresh instead of reusing a held
        // token.
        api.clearToken();
        try {
            // Not yet a member: the login is refused.
            assertNull(api.getToken());
            // Registering the user after the refusal and then asking again shows that a failed
            // login is not remembered.
            lama.members.put("M100/retryuser", new String[] {"lamapass", KEY});
            assertNotNull(api.getToken());
        } finally {
            // Clearing the token in finally keeps it from reaching other tests.
            api.clearToken();
        }
    }

    @Test
    void theThroughputIsTheRateOfRequestsPerSecond() {
        // 1000 requests over 5 polled minutes.
        HashMap<String, Double> data = new LamaIntegration().getMetriData(new ArrayList<>(List.of(990)), new ArrayList<>(List.of(20)),
                new ArrayList<>(List.of(1000)), 5, true, "throughput");
        // Throughput is the third list's 1000 requests over 5 minutes × 60 = 300 s, about 3.333
        // per second; the values 990 and 20 do not change it in this call.
        assertEquals(1000 / 300.0, data.get("throughput"), 1e-9);
    }
}
