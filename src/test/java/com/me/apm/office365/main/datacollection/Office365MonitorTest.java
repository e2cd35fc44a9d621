/*
 * Starts the back end and a Microsoft365StandIn server, points am.cloud.api.endpoint at it, and
 * seeds one application, users, a licence, service health, mailboxes, a site, teams and Teams
 * activity. Tests add Office365 monitors through Monitors.add and wait for their polls.
 * polledService adds a tenant with a single service, waits for that service's child monitor and
 * then for the child's own first poll. tableRows reads the rows of that child's children through
 * the current tabular table name. Each test uses a monitor name of its own, and refused adds are
 * checked through a resourceId of -1 and the add log.
 */
package com.me.apm.office365.main.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.Microsoft365StandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Microsoft 365 tenant monitor (type file conf/CustomMonitors/Office365.xml) against the
 * Microsoft 365 stand-in that am.cloud.api.endpoint points the sign-in and Graph calls at: added
 * by the bulk add, collected on the back end's scheduler. The services the tenant's Services name
 * become its child monitors (ExchangeOnline.xml, SharepointOnline.xml, MicrosoftTeams.xml),
 * collected with the tenant's application.
 */
class Office365MonitorTest {

    /**
     * One server for the class: start seeds it, and stop shuts it down before the back end.
     */
    private static final Microsoft365StandIn M365 = new Microsoft365StandIn();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        System.setProperty("am.cloud.api.endpoint", M365.start());
        // Registered as tenant id and client id joined by a slash; args must pass this secret as
        // ClientSecret for sign-in to succeed.
        M365.applications.put("tenant-1/app-1", "app-secret");
        // Two users are licensed and one is not, which gives the expected counts of 3 in all, 2
        // licensed and 1 unlicensed.
        M365.users.put("alice", true);
        M365.users.put("bob", true);
        M365.users.put("carol", false);
        M365.licences.put("ENTERPRISEPACK", new int[] {10, 2});
        M365.serviceHealth.put("OSDPPlatform", "serviceOperational");
        M365.activeUsers.put("Office 365", 2);
        M365.serviceHealth.put("Exchange", "serviceDegradation");
        M365.serviceHealth.put("SharePoint", "serviceOperational");
        M365.serviceHealth.put("microsoftteams", "serviceOperational");
        // Sizes are whole megabytes shifted into bytes, so 5L << 20 reads back as 5; one mailbox
        // was last active 2 days ago and the other 40, so only the second passes the 30-day limit.
        M365.mailboxes.put("Alice", new Microsoft365StandIn.Mailbox(5L << 20, 120, LocalDate.now().minusDays(2)));
        M365.mailboxes.put("Bob", new Microsoft365StandIn.Mailbox(3L << 20, 40, LocalDate.now().minusDays(40)));
        // 5L << 30 used of a 25L << 30 quota reads back as 5 and 25 in gigabytes, with 20 free and
        // 310 files.
        M365.sites.put("https://contoso.sharepoint.com/sites/sales", new Microsoft365StandIn.Site(5L << 30, 25L << 30, 310, false));
        // Three teams give TotalTeamsCount 3; the Teams test expects TeamChatActivityCount 42,
        // MeetingsUsersCount 3 and DailyWindows 2 from the maps seeded here.
        M365.teams.addAll(List.of("Sales", "Support", "Board"));
        M365.teamsActivities.putAll(Map.of("Team Chat Messages", new int[] {42, 3}, "Private Chat Messages", new int[] {17, 2}, "Calls", new int[] {5, 2}, "Meetings", new int[] {4, 3}));
        M365.teamsDeviceUsers.putAll(Map.of("Web", 1, "Android Phone", 0, "iOS", 1, "Mac", 0, "Windows", 2, "Chrome OS", 0, "Linux", 0));
    }

    @AfterAll
    static void stop() throws Exception {
        M365.stop();
        BackEnd.stop();
    }

    /**
     * Office365Services names no services here; polledService sets it to a single service.
     */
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
        // Up to 180 s for the tenant's first poll.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"TotalUserCount\", \"LicensedUserCount\", \"UnlicensedUserCount\" from " + Monitors.scalarTable("Office365") + " where RESOURCEID=?",
                (long) added.resourceId);
        assertEquals(1, row.size());
        // Numeric columns can read back with a trailing .0, which is stripped before comparing.
        assertEquals(List.of("3", "2", "1"), row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList());
        // The licences must be read through subscribedSkus with exactly this select list.
        assertTrue(M365.calls.contains("graph.microsoft.com/v1.0/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits"), M365.calls.toString());
    }

    /** The child monitor of the service that a tenant added with only this service gets, once it has been polled. */
    private static int polledService(String service, String tenantMonitor) throws Exception {
        // Each call adds its own tenant monitor, so children from different tests never share a
        // parent.
        Map<String, String> args = args("app-secret");
        args.put("Office365Services", service);
        Monitors.Added added = Monitors.add("Office365", tenantMonitor, 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        String child = null;
        // Waits up to 30 s for a child whose TYPE is the service name, then up to 180 s for that
        // child's own poll, after which its tables can be read.
        for (long end = System.currentTimeMillis() + 30000; child == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
            child = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=?", (long) added.resourceId, service);
        }
        assertNotNull(child, service + " child monitor of " + tenantMonitor);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(Integer.parseInt(child), 180000));
        return Integer.parseInt(child);
    }

    /**
     * Joins the service's current tabular table to the parent mapping to read the rows of every
     * child under resourceId, ordered by display name, with a trailing .0 stripped from each
     * value.
     */
    private static List<List<String>> tableRows(String type, String table, String columns, int resourceId) throws Exception {
        return Monitors.rows("select " + columns + " from " + com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil.getInstance().getCurrentTabularTableName(type, table)
                + " t, AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and t.RESOURCEID=m.RESOURCEID order by m.DISPLAYNAME", (long) resourceId)
                .stream().map(r -> r.stream().map(v -> v.replaceAll("\\.0$", "")).toList()).toList();
    }

    @Test
    void exchangeOnlineIsCollectedWithItsLargestMailboxes() throws Exception {
        int exchange = polledService("ExchangeOnline", "m365-exo");
        // The child's display name is the service name, a hyphen, then the tenant name from args.
        assertEquals("Exchange Online-contoso", Monitors.value("select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", (long) exchange));
        // Mailboxes come ordered by display name, with sizes in megabytes.
        assertEquals("[[Alice, 5, 120], [Bob, 3, 40]]", tableRows("ExchangeOnline", "TopMailboxesBySize", "m.DISPLAYNAME, t.\"TotalMailboxSize\", t.\"NumberOfItems\"", exchange).toString());
        // the mailboxes without activity for over 30 days, with the days since
        assertEquals("[[Bob, 40]]", tableRows("ExchangeOnline", "InactiveMailboxUsers", "m.DISPLAYNAME, t.\"DaysSinceLoggedIn\"", exchange).toString());
        // Service health is read per service through the healthOverviews filter, with issues
        // expanded.
        assertTrue(M365.calls.contains("graph.microsoft.com/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id eq 'Exchange'"), M365.calls.toString());
    }

    @Test
    void sharePointOnlineIsCollectedWithItsSites() throws Exception {
        int sharePoint = polledService("SharepointOnline", "m365-spo");
        // Free storage is quota minus used: 25 - 5 = 20.
        assertEquals("[[https://contoso.sharepoint.com/sites/sales, Active, 5, 25, 20, 310]]", tableRows("SharepointOnline", "SharepointOnlineSites",
                "m.DISPLAYNAME, t.\"Status\", t.\"StorageUsed\", t.\"StorageQuota\", t.\"StorageFree\", t.\"TotalFileCount\"", sharePoint).toString());
    }

    @Test
    void microsoftTeamsIsCollectedWithItsTeamsAndActivity() throws Exception {
        int teams = polledService("MicrosoftTeams", "m365-teams");
        List<List<String>> row = Monitors.rows("select \"TotalTeamsCount\", \"TeamChatActivityCount\", \"MeetingsUsersCount\", \"DailyWindows\" from " + Monitors.scalarTable("MicrosoftTeams")
                + " where RESOURCEID=?", (long) teams);
        // From the seeded data: 3 teams, 42 team chat messages, 3 meeting users and 2 daily
        // Windows users.
        assertEquals(List.of("3", "42", "3", "2"), row.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList());
    }

    /** PowerShell (Exchange Online and SharePoint Online with the admin's login) runs on Windows only. */
    @Test
    void powerShellForTheServicesIsRefusedOffWindows() throws Exception {
        Map<String, String> args = args("app-secret");
        args.put("Office365Services", "ExchangeOnline,SharepointOnline");
        args.put("UsePowerShell", "true");
        args.put("Office365Useremail", "admin@contoso.onmicrosoft.com");
        args.put("Office365Password", "admin-pass");
        Monitors.Added added = Monitors.add("Office365", "m365-powershell", 5, args);
        // This expects a server host that is not Windows, where an add with PowerShell is refused
        // with a resourceId of -1.
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("only when the server runs on Windows"), added.log);
    }

    @Test
    void wrongClientSecretIsRefusedAtAdd() throws Exception {
        // A secret other than the one registered in start fails sign-in, so the add is refused.
        Monitors.Added added = Monitors.add("Office365", "m365-wrong", 5, args("not-the-secret"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'm365-wrong'"), added.log);
    }
}
