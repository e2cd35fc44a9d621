/*
 * Checks the static resource-id helpers of EnterpriseUtil, the SQL text it rebuilds from a queued
 * JSON query, and that an EE request never reaches a plain HTTP listener. The start resource id is
 * static state shared by every test, so it is saved when the instance is made and put back after
 * each test.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The resource-id ranges of the admin/managed server setup: each server owns a block of RANGE ids
 * starting at its start resource id; ids below this server's start are the admin server's.
 */
class EnterpriseUtilTest {

    /**
     * JUnit Jupiter makes a new instance per test method, so this reads the start before that test
     * changes anything, and restore puts it back for the next one.
     */
    private final String start = EnterpriseUtil.getDistributedStartResourceId();

    @AfterEach
    void restore() {
        EnterpriseUtil.setDistributedStartResourceId(start);
    }

    @Test
    void idsBelowTheStartOfThisServerRunInTheAdminServer() {
        EnterpriseUtil.setDistributedStartResourceId("30000000");
        assertTrue(EnterpriseUtil.isResourceRunningInAdmin("29999999"));
        assertFalse(EnterpriseUtil.isResourceRunningInAdmin("30000000"));
        // A non-numeric id counts as not in the admin server rather than throwing, and so does any
        // id once the start itself is no number, as below.
        assertFalse(EnterpriseUtil.isResourceRunningInAdmin("abc"));
        EnterpriseUtil.setDistributedStartResourceId("not-a-number");
        assertFalse(EnterpriseUtil.isResourceRunningInAdmin("5"));
    }

    @Test
    void serverIndexIsTheBlockOfTheId() {
        // The expected values fit blocks of 10000000 ids: 29999999 / 10000000 gives block 2 and
        // 9999999 gives block 0, and a start of 30000000 gives index 3 and an end of 30000000 +
        // 10000000 = 40000000.
        assertEquals(2, EnterpriseUtil.getManagedServerIndex(29999999));
        assertEquals(0, EnterpriseUtil.getManagedServerIndex(9999999));
        EnterpriseUtil.setDistributedStartResourceId("30000000");
        assertEquals(3, EnterpriseUtil.getManagedServerIndex());
        assertEquals(40000000, EnterpriseUtil.getDistributedEndResourceId());
    }

    @Test
    void queuedValuesWithQuotesOrDollarSignsReadBackAsSqlText() {
        // Each ? takes the next value in order, written as its listed type: the quote in Bob's is
        // doubled, the $ stays as it is, the long 7 goes in bare, and a semicolon ends the text;
        // with false the call returns that text.
        String line = "{\"queryParam\":\"update AM_ManagedObject set DISPLAYNAME=? where TYPE=? and RESOURCEID=?\","
                + "\"values\":[\"Bob's server\",\"US$1\",\"7\"],\"dataType\":\"[String, String, long]\"}";
        assertEquals("update AM_ManagedObject set DISPLAYNAME='Bob''s server' where TYPE='US$1' and RESOURCEID=7;",
                EnterpriseUtil.formQueryFromJSONStringToQueryOrExecuteQuery(line, false));
    }

    @Test
    void theSyncKeyIsNotSentInPlainTextToTheAdminServer() throws Exception {
        List<String> keys = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and every request this listener gets adds its
        // eeSyncKey header (or "null") to keys, so any request at all fails the final assertion.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            keys.add(String.valueOf(ex.getRequestHeaders().getFirst("eeSyncKey")));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        plain.start();
        try {
            EEAPIRequest request = new EEAPIRequest();
            request.setHost("127.0.0.1");
            request.setPort(plain.getAddress().getPort());
            request.setSyncKey("sync key");
            request.setUrl("/AppManager/json/ApmAdminServices/getApplogUsage");
            request.setMethod("POST");
            // The result of the call is not checked; only what the plain listener received counts.
            EnterpriseUtil.performEERequest(request);
        } finally {
            // Stopping in finally frees the port even when the request throws.
            plain.stop(0);
        }
        assertEquals(List.of(), keys);
    }
}
