/*
 * Runs three housekeeping tasks of the APM Insight module directly, each with rows written by
 * plain SQL on the started back end, and checks what they leave in the database or the mail. The
 * helpers application, instance and managedObject write an application or instance row together
 * with its AM_ManagedObject row; instance can also mark a row auto-suspended some time ago. Each
 * test uses its own id range, 9901xx to 9903xx, 9911xx to 9913xx and 9921xx, so the tests share
 * the back end without reading each other's rows. The mail test changes the admin's address and
 * the mail settings and restores both in a finally block.
 */
package com.calvodex.apminsight.server.attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.tasks.APMInsightInformer;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.calvodex.apminsight.APMInsightCacheAPI;
import com.calvodex.apminsight.apm.attribute.ResourceAvailabilityContext;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The auto-scale housekeeping that the APM Insight start of the back end puts on its
 * schedulers (with the module's queries that the start loads): the clean-up on
 * "APMInsight_DataCleanUp" deletes the instances suspended longer than the retention period,
 * keeping the last instance of an application and the instances of applications without
 * auto-scale; the task on "APMInsight_Autoscaling" suspends the cloud instances whose agents
 * stopped reporting, and their application when none is left; the informer on the "main"
 * scheduler mails the admin the agents older than the current version.
 */
class APMInsightAutoscaleSchedulerTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * The application's AUTOSCALE_SETTINGS is the JSON text {"autoScale":true} or
     * {"autoScale":false}.
     */
    private static void application(Connection c, long id, boolean autoScale) throws Exception {
        managedObject(c, id, "APM-Insight-Application");
        try (PreparedStatement ps = c.prepareStatement("insert into apm_applications (APPLICATIONID, APPLICATIONNAME, AUTOSCALE_SETTINGS) values (?, ?, ?)")) {
            ps.setLong(1, id);
            ps.setString(2, "app-" + id);
            ps.setString(3, "{\"autoScale\":" + autoScale + "}");
            ps.executeUpdate();
        }
    }

    /** An instance of the application; suspendedAgo > 0 marks it auto-suspended that long ago. */
    private static void instance(Connection c, long appId, long id, long suspendedAgo) throws Exception {
        // KUBERNETES makes the instance a cloud instance; the test of silent agents passes null
        // for one that is not.
        instance(c, appId, id, suspendedAgo, "KUBERNETES");
    }

    private static void instance(Connection c, long appId, long id, long suspendedAgo, String environment) throws Exception {
        managedObject(c, id, "APM-Insight-Instance");
        try (PreparedStatement ps = c.prepareStatement("insert into apm_instances (INSTANCEID, APPLICATIONID, INSTANCENAME, HOST, PORT, AGENTTYPE, AGENTVERSION, ENVIRONMENT, AUTOSUSPENDED, AUTOSUSPENDEDTIME) values (?, ?, ?, 'localhost', 8080, 'JAVA', 6.1, ?, ?, ?)")) {
            ps.setLong(1, id);
            ps.setLong(2, appId);
            ps.setString(3, "ins-" + id);
            ps.setString(4, environment);
            // A positive suspendedAgo gives AUTOSUSPENDED 1 and a time that many milliseconds
            // before now; otherwise 0 and -1. Example: 3 * DAY gives now minus 259,200,000.
            ps.setInt(5, suspendedAgo > 0 ? 1 : 0);
            ps.setLong(6, suspendedAgo > 0 ? System.currentTimeMillis() - suspendedAgo : -1);
            ps.executeUpdate();
        }
        if (suspendedAgo > 0) {
            // A suspended instance also goes through autoscaleUnmanageAgents, so it is in the
            // state those tasks expect of an auto-suspended instance.
            ApmInsightAgentManagerAPI.autoscaleUnmanageAgents(new Long[] {id});
        }
    }

    private static void managedObject(Connection c, long id, String type) throws Exception {
        // Name and display name are type-id, for example APM-Insight-Instance-990101, and the
        // creation time is now.
        try (PreparedStatement ps = c.prepareStatement("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME) values (?, ?, ?, ?, ?)")) {
            ps.setLong(1, id);
            ps.setString(2, type + "-" + id);
            ps.setString(3, type);
            ps.setString(4, type + "-" + id);
            ps.setLong(5, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }

    /**
     * The ids of AM_ManagedObject between from and to, both inclusive, sorted, so a deleted
     * instance shows as a gap in the list.
     */
    private static List<Long> monitorsLeft(Connection c, long from, long to) throws Exception {
        List<Long> ids = new ArrayList<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("select RESOURCEID from AM_ManagedObject where RESOURCEID between " + from + " and " + to + " order by RESOURCEID")) {
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        }
        return ids;
    }

    @Test
    void oldSuspendedInstancesAreDeletedButNotTheLastOneNorThoseWithoutAutoScale() throws Exception {
        // With the retention at 1 and by.hour off, the test expects three days to exceed the
        // retention and one hour not.
        DBUtil.insertOrUpdateGlobalConfigValue("am.apminsight.autounmanage.retentionperiod", "1");
        DBUtil.insertOrUpdateGlobalConfigValue("apminsight.isautoscale.rentention.by.hour", "false");
        try (Connection c = BackEnd.connect()) {
            // Four instances: two suspended for three days, one for an hour, one active.
            application(c, 990100, true);
            instance(c, 990100, 990101, 3 * DAY);
            instance(c, 990100, 990102, 3 * DAY);
            instance(c, 990100, 990103, 60L * 60 * 1000);
            instance(c, 990100, 990104, 0);
            // The only instance of an application, suspended for three days.
            application(c, 990200, true);
            instance(c, 990200, 990201, 3 * DAY);
            // An application without auto-scale.
            application(c, 990300, false);
            instance(c, 990300, 990301, 3 * DAY);
            instance(c, 990300, 990302, 3 * DAY);

            // Only the clean-up runs here, called directly instead of waiting for its scheduler.
            new APMInsightAutoscaleScheduler().run();

            // 990101 and 990102 are gone; 990103 is too recent and 990104 is active.
            assertEquals(List.of(990100L, 990103L, 990104L), monitorsLeft(c, 990100, 990199));
            // 990201 stays although it is older than the retention, because it is the last
            // instance of its application.
            assertEquals(List.of(990200L, 990201L), monitorsLeft(c, 990200, 990299));
            // Both old instances of the application without auto-scale stay.
            assertEquals(List.of(990300L, 990301L, 990302L), monitorsLeft(c, 990300, 990399));
        }
    }

    private static List<Long> ids(Connection c, String sql) throws Exception {
        List<Long> ids = new ArrayList<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        }
        return ids;
    }

    @Test
    void cloudInstancesWhoseAgentsStoppedReportingAreSuspendedAndTheirApplicationWhenNoneIsLeft() throws Exception {
        try (Connection c = BackEnd.connect()) {
            // A cloud instance that never reported, one that reports now, a silent one not in a cloud.
            application(c, 991100, true);
            // No last-availability time is set for 991101, so its agent has never reported.
            instance(c, 991100, 991101, 0);
            instance(c, 991100, 991102, 0);
            instance(c, 991100, 991103, 0, null);
            // Only 991102 reports now, so 991100 keeps one live instance and must not be suspended
            // itself.
            ResourceAvailabilityContext.updateLastAvailTime(991102L, System.currentTimeMillis());
            // The only instance of an application, silent.
            application(c, 991200, true);
            instance(c, 991200, 991201, 0);
            // A silent instance of an application without auto-scale.
            application(c, 991300, false);
            instance(c, 991300, 991301, 0);

            // The auto-scaling task runs once directly.
            new APMInsightManageUnmanager().run();

            // Unmanaged: 991101, and both 991201 and its application 991200 since no instance of
            // it is left; not 991103 (no cloud environment) nor 991301 (no auto-scale).
            assertEquals(List.of(991101L, 991200L, 991201L),
                    ids(c, "select RESID from AM_UnManagedNodes where RESID between 991100 and 991399 order by RESID"));
            // The same two instances are also marked AUTOSUSPENDED in apm_instances.
            assertEquals(List.of(991101L, 991201L),
                    ids(c, "select INSTANCEID from apm_instances where AUTOSUSPENDED=1 and INSTANCEID between 991100 and 991399 order by INSTANCEID"));
            assertEquals(List.of(991200L),
                    ids(c, "select APPLICATIONID from apm_applications where AUTOSUSPENDED=1 and APPLICATIONID between 991100 and 991399"));
        }
    }

    @Test
    void agentsOlderThanTheCurrentVersionAreMailedToTheAdmin() throws Exception {
        // Milliseconds in base 36 make the address and the instance name unique to this run, so
        // mail from earlier runs in the same mailbox is not matched.
        String tag = Long.toString(System.currentTimeMillis(), 36);
        try (Connection c = BackEnd.connect(); Statement st = c.createStatement()) {
            // PostgreSQL's on conflict do nothing gives 1 only if the row was added, which decides
            // below whether to delete it again.
            int mailServerAdded = st.executeUpdate("insert into AM_MAILSETTINGS (ID,HOST,PORT) values (1,'localhost','25') on conflict do nothing");
            // The admin's address before the test, null when there is no admin row, written back
            // in the finally block.
            String adminMail = null;
            try (ResultSet rs = st.executeQuery("select EMAILID from AM_UserPasswordTable where USERNAME='admin'")) {
                adminMail = rs.next() ? rs.getString(1) : null;
            }
            try {
                st.execute("update AM_UserPasswordTable set EMAILID='root+apm" + tag + "@localhost' where USERNAME='admin'");
                application(c, 992100, false);
                // Agent version 0.5 is meant to be older than the current one so the informer
                // lists the instance.
                try (PreparedStatement ps = c.prepareStatement("insert into apm_instances (INSTANCEID, APPLICATIONID, INSTANCENAME, HOST, PORT, AGENTTYPE, AGENTVERSION) values (992101, 992100, ?, 'localhost', 8080, 'JAVA', 0.5)")) {
                    ps.setString(1, "old" + tag);
                    ps.executeUpdate();
                }
                managedObject(c, 992101, "APM-Insight-Instance");
                // As the creation of an instance (ApmInsightMOCreater) does, the applications are read anew.
                APMInsightCacheAPI.removeFromCache("APPLICATION_INFO_MAP");
                // Reloads the admin's address after the update above, so the informer mails the
                // new one.
                Constants.initAdminEmailID();

                new APMInsightInformer().run();

                String mail = waitForMail("root+apm" + tag + "@localhost");
                assertTrue(mail.contains("APM Insight agents to be upgraded"), mail);
                // The HTML part's body starts after the first blank line following its
                // Content-Type header.
                int html = mail.indexOf("\n\n", mail.indexOf("Content-Type: text/html"));
                // The body runs up to the next boundary line starting with ------=, and is base64
                // that the MIME decoder turns back into UTF-8 text.
                String body = new String(Base64.getMimeDecoder().decode(mail.substring(html, mail.indexOf("\n------=", html)).trim()), StandardCharsets.UTF_8);
                // The instance name must close a table cell, that is, appear as one of the listed
                // agents.
                assertTrue(body.contains("old" + tag + "</td>"), body);
            } finally {
                try (PreparedStatement ps = c.prepareStatement("update AM_UserPasswordTable set EMAILID=? where USERNAME='admin'")) {
                    ps.setString(1, adminMail);
                    ps.executeUpdate();
                }
                // Removes the mail settings only when this test added them, leaving settings that
                // were there before.
                if (mailServerAdded == 1) {
                    st.execute("delete from AM_MAILSETTINGS where ID=1");
                }
                Constants.initAdminEmailID();
            }
        }
    }

    /** The mail in root's mailbox of the local mail server that holds the text. */
    private static String waitForMail(String text) throws Exception {
        // The local mail server's mbox file for root; the +apm... part of the address still
        // delivers there.
        Path box = Paths.get("/var/mail/root");
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Read as ISO-8859-1 so every byte maps to one character and no decoding error can
            // occur; a missing file counts as empty.
            String all = Files.exists(box) ? new String(Files.readAllBytes(box), StandardCharsets.ISO_8859_1) : "";
            int at = all.indexOf(text);
            if (at >= 0) {
                int next = all.indexOf("\nFrom ", at);
                // Messages in mbox start at a From line, so the result runs from the From line
                // before the match to the next one, or to the end.
                return all.substring(Math.max(0, all.lastIndexOf("\nFrom ", at)), next < 0 ? all.length() : next);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no mail with " + text + " in " + box);
    }
}
