/*
 * Starts the back end and writes JSON cluster data for two users under /home/apmoc/clusters.
 * ops-admin has one project, three nodes and three pods; ops-nobody has only a password. The tests
 * add cluster monitors through Monitors.add with a telnet login and check either the polled row or
 * why the add was refused. The back end and files are shared, so clusterIsCollected restores the
 * changed password in a finally block.
 */
package com.calvodex.appmanager.vservers.openShift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OpenShift cluster monitor (type file conf/CustomMonitors/OpenShift.xml) against the telnet
 * server of .ci/run (127.0.0.1:2323, user apmoc / apmoc) whose shell has the oc stand-in: added
 * by the bulk add, collected on the back end's scheduler. The cluster is the files this test
 * writes under ~apmoc/clusters/USER.
 */
class OpenShiftMonitorTest {

    /**
     * An absolute path outside the test's temporary folders, so the test needs write access to it.
     */
    private static final Path CLUSTERS = Path.of("/home/apmoc/clusters");

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The folder name is the cluster user passed as OSUsername, and its password file holds
        // what OSPassword must equal.
        Path cluster = CLUSTERS.resolve("ops-admin");
        Files.createDirectories(cluster);
        Files.writeString(cluster.resolve("password"), "0pen");
        // A single project, shop, in phase Active with empty annotations.
        Files.writeString(cluster.resolve("project.json"), list(new JSONObject().put("metadata", meta("shop").put("annotations", new JSONObject()))
                .put("status", new JSONObject().put("phase", "Active"))).toString());
        // One master and two workers, which the poll reports as MasterNodeCount 1 and
        // WorkerNodeCount 2.
        Files.writeString(cluster.resolve("nodes.json"), list(node("master-0", true), node("worker-0", false), node("worker-1", false)).toString());
        // Three pods against three nodes allowing 10 each give UsedPodsCount 3 and TotalPodsCount
        // 30, and 3 of 30 is a PodsCountPercentage of 10.
        Files.writeString(cluster.resolve("pods.json"), list(pod("web-1", "worker-0"), pod("web-2", "worker-0"), pod("api-1", "worker-1")).toString());
        // an OpenShift user that has no project
        Path empty = CLUSTERS.resolve("ops-nobody");
        // This user has a password but no project.json.
        Files.createDirectories(empty);
        Files.writeString(empty.resolve("password"), "none");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    private static JSONObject list(JSONObject... items) {
        // Wraps the items in a v1 object of kind List.
        return new JSONObject().put("apiVersion", "v1").put("kind", "List").put("items", new JSONArray(List.of(items)));
    }

    private static JSONObject meta(String name) {
        // Names the uid after the resource and uses a fixed creation time, so every run writes the
        // same data.
        return new JSONObject().put("name", name).put("uid", "uid-" + name).put("creationTimestamp", "2024-05-01T10:00:00Z");
    }

    private static JSONObject node(String name, boolean master) {
        // The role is a label key with an empty value; the flag chooses the master key or the
        // worker key.
        JSONObject labels = new JSONObject().put("kubernetes.io/hostname", name).put(master ? "node-role.kubernetes.io/master" : "node-role.kubernetes.io/worker", "");
        // Every node allows 4 CPUs, 16Gi of memory and 10 pods and is Ready. Its InternalIP ends
        // in the length of its name, so all three 8-character names give 10.0.0.8.
        return new JSONObject().put("metadata", meta(name).put("labels", labels))
                .put("status", new JSONObject().put("nodeInfo", new JSONObject().put("operatingSystem", "linux"))
                        .put("images", new JSONArray().put(new JSONObject().put("names", new JSONArray().put("registry/app:1"))))
                        .put("allocatable", new JSONObject().put("cpu", "4").put("memory", "16Gi").put("pods", "10").put("ephemeral-storage", "100Gi"))
                        .put("addresses", new JSONArray().put(new JSONObject().put("type", "InternalIP").put("address", "10.0.0." + name.length()))
                                .put(new JSONObject().put("type", "Hostname").put("address", name)))
                        .put("conditions", new JSONArray().put(new JSONObject().put("type", "Ready").put("status", "True").put("reason", "KubeletReady").put("message", "kubelet is posting ready status"))));
    }

    private static JSONObject pod(String name, String node) {
        // Each pod runs in namespace shop on the given node and has no volumes or containers.
        return new JSONObject().put("metadata", meta(name).put("namespace", "shop").put("labels", new JSONObject().put("app", "web")))
                .put("spec", new JSONObject().put("nodeName", node).put("volumes", new JSONArray()).put("containers", new JSONArray()))
                .put("status", new JSONObject().put("phase", "Running").put("startTime", "2024-05-01T10:01:00Z"));
    }

    private static Map<String, String> args(String user, String password) {
        // The first keys are the telnet login to the host shell; OSUsername and OSPassword are the
        // cluster login checked against the password file.
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", "2323");
        args.put("mode", "TELNET");
        args.put("username", "apmoc");
        args.put("password", "apmoc");
        args.put("prompt", "$");
        args.put("timeout", "60");
        args.put("sshPKAuth", "false");
        args.put("OSUsername", user);
        args.put("OSPassword", password);
        return args;
    }

    @Test
    void clusterIsCollected() throws Exception {
        // A positive resourceId means the add succeeded; otherwise added.log says why.
        Monitors.Added added = Monitors.add("OpenShift", "openshift-shop", 1, args("ops-admin", "0pen"));
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 120000 ms for the first poll and expects it to report 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        // a poll that got no values (the telnet session under load) stores no row: the next one does
        List<List<String>> row = List.of();
        // Reads every 2 s for up to 150 s until the row exists. The sleep sits in the loop's
        // update clause, so it runs only after an empty read.
        for (long end = System.currentTimeMillis() + 150000; row.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(2000)) {
            row = Monitors.rows("select \"MasterNodeCount\", \"WorkerNodeCount\", \"UsedPodsCount\", \"TotalPodsCount\", \"PodsCountPercentage\" from "
                    + Monitors.scalarTable("OpenShift") + " where RESOURCEID=?", (long) added.resourceId);
        }
        // Values can come back as 1.0 and so on; dropping a trailing .0 lets the test compare them
        // as the integers 1, 2, 3, 30 and 10.
        assertEquals(List.of(List.of("1", "2", "3", "30", "10")), row.stream().map(r -> r.stream().map(v -> v.replaceAll("\\.0$", "")).toList()).toList());

        // the cluster password changed since: the next poll (run as the scheduler runs the
        // type's collector, with the monitor's arguments) reports the cluster down
        Files.writeString(CLUSTERS.resolve("ops-admin").resolve("password"), "changed");
        try {
            // Builds the collector's input from the monitor's stored arguments plus resourceid,
            // then calls it directly rather than waiting for the scheduler.
            java.util.Properties props = com.adventnet.appmanager.server.framework.NewMonitorUtil.getArgsasProps("OpenShift", String.valueOf(added.resourceId));
            props.setProperty("resourceid", String.valueOf(added.resourceId));
            String out = new OpenShiftDataCollector().callMain(props);
            // Each check ends in a newline so that only the whole value matches, not a longer one
            // that starts the same.
            assertTrue(out.contains("script_availability=1\n"), out);
            assertTrue(out.contains("custom_dc_error_code=error\n"), out);
        } finally {
            // Puts the original password back so that later polls and tests can log in again.
            Files.writeString(CLUSTERS.resolve("ops-admin").resolve("password"), "0pen");
        }
    }

    @Test
    void wrongClusterPasswordIsRefusedAtAdd() throws Exception {
        // guess does not match the password file, so no resource is created and resourceId is -1.
        Monitors.Added added = Monitors.add("OpenShift", "openshift-wrong", 5, args("ops-admin", "guess"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'openshift-wrong'"), added.log);
    }

    @Test
    void userWithoutProjectsIsRefusedAtAdd() throws Exception {
        // This login succeeds but the user has no project, and the add is refused.
        Monitors.Added added = Monitors.add("OpenShift", "openshift-noproject", 5, args("ops-nobody", "none"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'openshift-noproject'"), added.log);
    }
}
