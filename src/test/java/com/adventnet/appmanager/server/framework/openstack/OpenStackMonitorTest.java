/*
 * Runs an OpenStack monitor against an OpenStackStandIn server. start launches the back end, then
 * the server, keeps the authentication URL the server returns, and fills in one user, three
 * servers and compute limits. args sends that URL with the tenant demo and user ops, so it works
 * only after start has run. One test checks the server counts and core figures from the first
 * poll; the other checks that a wrong password is refused at the add.
 */
package com.adventnet.appmanager.server.framework.openstack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.OpenStackStandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OpenStack monitor (type file conf/CustomMonitors/OpenStack.xml) against the OpenStack
 * stand-in at its authentication URL: added by the bulk add, collected on the back end's
 * scheduler.
 */
class OpenStackMonitorTest {

    /**
     * Built when the class loads; start() launches it and returns the URL that args passes on.
     */
    private static final OpenStackStandIn CLOUD = new OpenStackStandIn();
    private static String authURL;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        authURL = CLOUD.start();
        // The key joins user name and tenant as "ops/demo", matching username and tenantName in
        // args.
        CLOUD.users.put("ops/demo", "s3cret");
        CLOUD.servers.put("web-1", "ACTIVE");
        CLOUD.servers.put("web-2", "ACTIVE");
        // Two ACTIVE servers and one SHUTOFF give the 3, 2 and 1 checked below.
        CLOUD.servers.put("batch", "SHUTOFF");
        CLOUD.limits.put("totalCoresUsed", 6L);
        CLOUD.limits.put("maxTotalCores", 20L);
        // The RAM figures are set but not asserted.
        CLOUD.limits.put("totalRAMUsed", 6144L);
        CLOUD.limits.put("maxTotalRAMSize", 51200L);
    }

    @AfterAll
    static void stop() throws Exception {
        CLOUD.stop();
        BackEnd.stop();
    }

    private static Map<String, String> args(String password) {
        Map<String, String> args = new HashMap<>();
        args.put("baseAuthURL", authURL);
        args.put("tenantName", "demo");
        args.put("username", "ops");
        args.put("password", password);
        return args;
    }

    @Test
    void addedProjectIsCollectedWithItsServersAndUsage() throws Exception {
        Monitors.Added added = Monitors.add("OpenStack", "openstack-demo", 5, args("s3cret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"Servers\", \"ActiveServers\", \"ShutoffServers\", \"CoresUsed\", \"CoresLimit\" from "
                + Monitors.scalarTable("OpenStack") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, row.size());
        // A trailing ".0" is cut from each value so stored numbers compare as plain integers; 6
        // and 20 are the cores used and the core limit set in start.
        assertEquals(List.of("3", "2", "1", "6", "20"), row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList());
    }

    @Test
    void wrongPasswordIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("OpenStack", "openstack-wrong", 5, args("wrong"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'openstack-wrong'"), added.log);
    }
}
