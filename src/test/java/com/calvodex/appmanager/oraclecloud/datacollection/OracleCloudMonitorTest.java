package com.calvodex.appmanager.oraclecloud.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.OracleCloudStandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Oracle Cloud tenancy monitor (type file conf/CustomMonitors/OracleCloud.xml) against the
 * OCI stand-in that am.cloud.api.endpoint points the signed calls at: added by the bulk add,
 * collected on the back end's scheduler, its compute instances discovered as child monitors.
 */
class OracleCloudMonitorTest {

    private static final OracleCloudStandIn OCI = new OracleCloudStandIn();
    private static final String TENANCY = "ocid1.tenancy.oc1..aaaatest";
    private static final String USER = "ocid1.user.oc1..aaaauser";
    private static File key;
    private static File otherKey;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        System.setProperty("am.cloud.api.endpoint", OCI.start());
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        key = pem(pair);
        otherKey = pem(gen.generateKeyPair());
        OCI.apiKeys.put(TENANCY + "/" + USER + "/11:22:33", pair.getPublic());
        OCI.regions.add("us-ashburn-1");
        OCI.regions.add("eu-frankfurt-1");
        OCI.compartments.put("ocid1.compartment.oc1..apps", "apps");
        OCI.instance("ocid1.instance.oc1.iad.web", "web-1", "ocid1.compartment.oc1..apps", "us-ashburn-1", "RUNNING");
        OCI.instance("ocid1.instance.oc1.iad.batch", "batch-1", "ocid1.compartment.oc1..apps", "us-ashburn-1", "STOPPED");
        OCI.instance("ocid1.instance.oc1.fra.db", "db-1", "ocid1.compartment.oc1..apps", "eu-frankfurt-1", "RUNNING");
    }

    private static File pem(KeyPair pair) throws Exception {
        File file = File.createTempFile("oci", ".pem");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        return file;
    }

    @AfterAll
    static void stop() throws Exception {
        OCI.stop();
        BackEnd.stop();
    }

    private static Map<String, String> args(File pem, String regions) {
        Map<String, String> args = new HashMap<>();
        args.put("TenancyOCID", TENANCY);
        args.put("UserID", USER);
        args.put("Fingerprint", "11:22:33");
        args.put("PEMFilePath", pem.getPath());
        args.put("RegionsToMonitor", regions);
        args.put("OracleServices", "Compute");
        args.put("ActionOnTerminatedResources", "Alert");
        return args;
    }

    private static String child(int parent, String name) throws Exception {
        String child = null;
        for (long end = System.currentTimeMillis() + 120000; child == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
            child = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.RESOURCENAME=?",
                    (long) parent, "OracleCloudInstance", name);
        }
        return child;
    }

    @Test
    void tenancyIsCollectedAndItsInstancesDiscovered() throws Exception {
        Monitors.Added added = Monitors.add("OracleCloud", "oci-prod", 5, args(key, "us-ashburn-1,eu-frankfurt-1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        List<List<String>> row = Monitors.rows("select \"NumOfCompartments\", \"NumOfVMsProvisioned\", \"NumofVMsRunning\" from "
                + Monitors.scalarTable("OracleCloud") + " where RESOURCEID=?", (long) added.resourceId);
        // the root compartment and "apps"; the instances of both subscribed regions
        assertEquals(List.of(List.of("2", "3", "2")), row.stream().map(r -> r.stream().map(v -> v.replaceAll("\\.0$", "")).toList()).toList());
        assertTrue(child(added.resourceId, "ocid1.instance.oc1.fra.db") != null, "child monitor of db-1");
        assertEquals("eu-frankfurt-1", Monitors.value("select \"Region\" from AM_ARGS_" + Monitors.value("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?", "OracleCloudInstance")
                + " where RESOURCEID=?", Long.parseLong(child(added.resourceId, "ocid1.instance.oc1.fra.db"))));
    }

    @Test
    void actionsReachTheInstanceOfTheAlarmedMonitor() throws Exception {
        OCI.instance("ocid1.instance.oc1.iad.ops", "ops-1", "ocid1.compartment.oc1..apps", "us-ashburn-1", "RUNNING");
        Monitors.Added added = Monitors.add("OracleCloud", "oci-actions", 5, args(key, "us-ashburn-1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        String vm = child(added.resourceId, "ocid1.instance.oc1.iad.ops");
        assertTrue(vm != null, "child monitor of ops-1");
        try (java.sql.Connection con = BackEnd.connect();
                java.sql.PreparedStatement ps = con.prepareStatement("insert into AM_ACTIONPROFILE (ID, NAME, TYPE) values (?,?,?)")) {
            for (int type = 22; type <= 24; type++) {
                ps.setLong(1, 9200 + type);
                ps.setString(2, "oci-vm-" + type);
                ps.setInt(3, type);
                ps.executeUpdate();
            }
        }
        // actions 22-24 as the alarm runs them: AMActionExecuter with the alarmed monitor
        java.util.Hashtable<String, Object> info = new java.util.Hashtable<>();
        info.put("resId", Integer.valueOf(vm));
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9223, info);
        assertEquals("STOPPING", OCI.instances.get("ocid1.instance.oc1.iad.ops")[3]);
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9222, info);
        assertEquals("STARTING", OCI.instances.get("ocid1.instance.oc1.iad.ops")[3]);
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9224, info);
        assertTrue(OCI.calls.stream().anyMatch(c -> c.startsWith("POST iaas.us-ashburn-1.oraclecloud.com/20160918/instances/ocid1.instance.oc1.iad.ops?") && c.endsWith("action=SOFTRESET")), OCI.calls.toString());
        Map<String, Map<String, String>> results = (Map<String, Map<String, String>>) info.get("cloudActionResults");
        assertEquals("SUCCESS", results.values().iterator().next().get("Result"), results.toString());
    }

    private static Map<String, String> gatewayArgs(String gateway) {
        Map<String, String> args = args(key, "us-ashburn-1");
        args.remove("OracleServices");
        args.put("OracleCloudNATGatewayID", gateway);
        args.put("Region", "us-ashburn-1");
        args.put("CompartmentName", "apps");
        return args;
    }

    private static void gateway(String id, String name, String state) {
        OCI.natGateways.put(id, new org.json.JSONObject().put("id", id).put("displayName", name).put("compartmentId", "ocid1.compartment.oc1..apps")
                .put("lifecycleState", state).put("natIp", "203.0.113.7").put("blockTraffic", false).put("region", "us-ashburn-1"));
    }

    @Test
    void natGatewayIsCollectedWithItsTelemetry() throws Exception {
        gateway("ocid1.natgateway.oc1.iad.gw1", "egress-gw", "AVAILABLE");
        OCI.metrics.put("ocid1.natgateway.oc1.iad.gw1", Map.of("BytesToNatgw", 52428.0, "BytesFromNatgw", 1024.4, "ConnectionsEstablished", 17.0));
        Monitors.Added added = Monitors.add("OracleCloudNATGateway", "oci-nat", 5, gatewayArgs("ocid1.natgateway.oc1.iad.gw1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        List<List<String>> row = Monitors.rows("select \"NATGatewayName\", \"NATGatewayState\", \"NATGatewayIP\", \"BytesToNatgw\", \"BytesFromNatgw\", \"ConnectionsEstablished\" from "
                + Monitors.scalarTable("OracleCloudNATGateway") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(List.of(List.of("egress-gw", "AVAILABLE", "203.0.113.7", "52428", "1024", "17")), row.stream().map(r -> r.stream().map(v -> v.replaceAll("\\.0$", "")).toList()).toList());
        assertTrue(OCI.calls.stream().anyMatch(c -> c.startsWith("POST telemetry.us-ashburn-1.oraclecloud.com/20180401/metrics/actions/summarizeMetricsData?compartmentId=ocid1.compartment.oc1..apps")), OCI.calls.toString());
    }

    @Test
    void natGatewayThatIsNotAvailableIsDownWithoutTelemetry() throws Exception {
        gateway("ocid1.natgateway.oc1.iad.gw2", "old-gw", "TERMINATING");
        long telemetryCalls = OCI.calls.stream().filter(c -> c.startsWith("POST telemetry.")).count();
        Monitors.Added added = Monitors.add("OracleCloudNATGateway", "oci-nat-old", 5, gatewayArgs("ocid1.natgateway.oc1.iad.gw2"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(added.resourceId, 120000));
        assertEquals("TERMINATING", Monitors.value("select \"NATGatewayState\" from " + Monitors.scalarTable("OracleCloudNATGateway") + " where RESOURCEID=?", (long) added.resourceId));
        assertEquals(telemetryCalls, OCI.calls.stream().filter(c -> c.startsWith("POST telemetry.")).count(), OCI.calls.toString());
    }

    @Test
    void keyThatIsNotTheUsersIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("OracleCloud", "oci-wrong", 5, args(otherKey, "us-ashburn-1"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'oci-wrong'"), added.log);
    }
}
