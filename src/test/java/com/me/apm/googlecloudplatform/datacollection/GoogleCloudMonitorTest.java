/*
 * Adds a Google Cloud project monitor through Monitors.add and checks what the back end's
 * scheduler collects for it, with the Cloud API calls sent to the local GCP server whose address
 * start() stores in am.cloud.api.endpoint. start() boots the back end and seeds that server with a
 * token, two projects in different states, two compute instances and one bucket. It then stores
 * OAuth provider 7 holding the same token, and args() names that provider in OAuthVal for every
 * add. One test waits for a poll and reads the collected row, and the other expects a project that
 * is not active to be refused at add time.
 */
package com.me.apm.googlecloudplatform.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.GoogleCloudStandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Google Cloud project monitor (type file conf/CustomMonitors/GoogleCloudPlatform.xml) with
 * an OAuth provider of AM_OAUTH_PROVIDER, against the Google Cloud stand-in that
 * am.cloud.api.endpoint points the API calls at: added by the bulk add, collected on the back
 * end's scheduler.
 */
class GoogleCloudMonitorTest {

    private static final GoogleCloudStandIn GCP = new GoogleCloudStandIn();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The address returned by GCP.start() is set as the endpoint before either test adds a
        // monitor.
        System.setProperty("am.cloud.api.endpoint", GCP.start());
        GCP.tokens.add("gcp-token");
        GCP.projects.put("shop-prod", new String[] {"Shop Production", "ACTIVE"});
        GCP.projects.put("old-proj", new String[] {"Old", "DELETE_REQUESTED"});
        GCP.instances.put("web-a", "europe-west1-b");
        GCP.instances.put("web-b", "us-central1-a");
        GCP.buckets.put("shop-assets", "2024-03-01T10:00:00.000Z");
        try (Connection con = BackEnd.connect();
                PreparedStatement ps = con.prepareStatement("insert into AM_OAUTH_PROVIDER (ID, NAME, GRANTTYPE, TOKENURL, CLIENTID, ACCESSTOKEN, ACCESSTOKENEXP, REFRESHTOKEN) values (?,?,?,?,?,?,?,?)")) {
            // ID 7 is the value args() passes as OAuthVal, which ties each added monitor to this
            // provider row.
            ps.setLong(1, 7);
            ps.setString(2, "gcp");
            ps.setString(3, "authCode");
            ps.setString(4, "https://oauth2.googleapis.com/token");
            ps.setString(5, "client");
            ps.setString(6, "gcp-token");
            // The access token expires an hour from now (3600 s × 1000 ms), which outlasts the
            // 180000 ms poll wait in the collection test.
            ps.setTimestamp(7, new Timestamp(System.currentTimeMillis() + 3600 * 1000L));
            ps.setString(8, "refresh");
            ps.executeUpdate();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        GCP.stop();
        BackEnd.stop();
    }

    private static Map<String, String> args(String project) {
        Map<String, String> args = new HashMap<>();
        args.put("ProjectID", project);
        args.put("OAuthVal", "7");
        // Filestore is requested although nothing was seeded for it, which is why the collection
        // test expects a count of 0 for it.
        args.put("GCPServices", "ComputeEngine,CloudStorage,CloudFilestore");
        return args;
    }

    @Test
    void addedProjectIsCollectedWithItsResources() throws Exception {
        Monitors.Added added = Monitors.add("GoogleCloudPlatform", "gcp-shop", 5, args("shop-prod"));
        assertTrue(added.resourceId > 0, added.log);
        // Waits at most 180000 ms, three minutes, for the new resource to be polled, and expects
        // the value 1 back.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"GCEInstances\", \"StorageBuckets\", \"FilestoreInstances\", \"ProjectName\" from "
                + Monitors.scalarTable("GoogleCloudPlatform") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, row.size());
        // Numeric columns may come back as "2.0", so a trailing ".0" is stripped first; the
        // expected values are the two seeded instances, the one bucket, no Filestore instances and
        // the display name seeded for shop-prod.
        assertEquals(List.of("2", "1", "0", "Shop Production"), row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList());
    }

    @Test
    void projectThatIsNotActiveIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("GoogleCloudPlatform", "gcp-old", 5, args("old-proj"));
        // A resourceId of -1, together with a failure line in the log, shows the add was refused;
        // old-proj was seeded with the state DELETE_REQUESTED rather than ACTIVE.
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'gcp-old'"), added.log);
    }
}
