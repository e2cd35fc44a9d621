package com.me.apm.office365.main.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.Microsoft365StandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Microsoft 365 tenant monitor (type file conf/CustomMonitors/Office365.xml) against the
 * Microsoft 365 stand-in that am.cloud.api.endpoint points the sign-in and Graph calls at: added
 * by the bulk add, collected on the back end's scheduler.
 */
class Office365MonitorTest {

    private static final Microsoft365StandIn M365 = new Microsoft365StandIn();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        System.setProperty("am.cloud.api.endpoint", M365.start());
        M365.applications.put("tenant-1/app-1", "app-secret");
        M365.users.put("alice", true);
        M365.users.put("bob", true);
        M365.users.put("carol", false);
        M365.licences.put("ENTERPRISEPACK", new int[] {10, 2});
        M365.serviceHealth.put("OSDPPlatform", "serviceOperational");
        M365.activeUsers.put("Office 365", 2);
    }

    @AfterAll
    static void stop() throws Exception {
        M365.stop();
        BackEnd.stop();
    }

    private static Map<String, String> args(String secret) {
        Map<String, String> args = new HashMap<>();
        args.put("TenantID", "tenant-1");
        args.put("ClientID", "app-1");
        args.put("ClientSecret", secret);
        args.put("Office365TenantName", "contoso");
        args.put("Office365Services", "");
        args.put("Timeout", "300");
        return args;
    }

    @Test
    void addedTenantIsCollectedWithItsUsersAndLicences() throws Exception {
        Monitors.Added added = Monitors.add("Office365", "m365-contoso", 5, args("app-secret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"TotalUserCount\", \"LicensedUserCount\", \"UnlicensedUserCount\" from " + Monitors.scalarTable("Office365") + " where RESOURCEID=?",
                (long) added.resourceId);
        assertEquals(1, row.size());
        assertEquals(List.of("3", "2", "1"), row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList());
        assertTrue(M365.calls.contains("graph.microsoft.com/v1.0/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits"), M365.calls.toString());
    }

    @Test
    void wrongClientSecretIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("Office365", "m365-wrong", 5, args("not-the-secret"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'm365-wrong'"), added.log);
    }
}
