/*
 * Adds an LDAP Server monitor that binds as the admin DN, searches the base for uid=apmuser and
 * compares the entry's cn with an expected text. After the first poll it checks the stored entry
 * count, the match result and Availability. Only the password varies between the two tests,
 * through the args builder. With a wrong password the add must fail, and its log must carry the
 * am.ldap.invalid.credentials key.
 */
package com.adventnet.appmanager.server.framework.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The LDAP server monitor (type file conf/CustomMonitors/LDAP.xml) on the slapd that .ci/run starts
 * on 127.0.0.1:389 (base dc=monitor,dc=test, admin cn=admin,dc=monitor,dc=test / apmldap, one entry
 * uid=apmuser with cn "APM User"): added by the bulk add, collected by LDAPServerDataCollector on
 * the back end's scheduler.
 */
class LDAPMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    private static Map<String, String> args(String password) {
        Map<String, String> args = new HashMap<>();
        args.put("LDAP Server", "127.0.0.1");
        args.put("LDAP Server Port", "389");
        args.put("Is Secured", "no");
        args.put("UserName", "cn=admin,dc=monitor,dc=test");
        args.put("Password", password);
        args.put("Timeout", "5");
        args.put("Search Base", "dc=monitor,dc=test");
        args.put("Search Filter", "uid=apmuser");
        args.put("Matching Attribute", "cn");
        args.put("Filter Condition", "equals");
        // The entry's cn is "APM User" and this text is lower case, yet the test expects
        // searchmatching to be "success", so the equals condition must pass despite the difference
        // in case.
        args.put("Search Result", "apm user");
        return args;
    }

    @Test
    void addedMonitorFindsTheEntryAndIsAvailable() throws Exception {
        Monitors.Added added = Monitors.add("LDAP Server", "ldap-local", 5, args("apmldap"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"searchrowcount\", \"searchmatching\" from " + Monitors.scalarTable("LDAP Server") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, row.size());
        // The count is stored as a number, so it is read as a Double and cut to int; exactly one
        // entry matches the filter.
        assertEquals(1, Double.valueOf(row.get(0).get(0)).intValue());
        assertEquals("success", row.get(0).get(1));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("LDAP Server", "ldap-badpw", 5, args("wrong"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'ldap-badpw'") && added.log.contains("am.ldap.invalid.credentials"), added.log);
    }
}
