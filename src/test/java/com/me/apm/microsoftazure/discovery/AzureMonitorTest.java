package com.me.apm.microsoftazure.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudstandin.AzureStandIn;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Azure subscription monitor (type file conf/CustomMonitors/MicrosoftAzure.xml) against the
 * Azure stand-in that am.cloud.api.endpoint points the sign-in and Resource Manager calls at:
 * added by the bulk add, collected on the back end's scheduler, its resources discovered as child
 * monitors; its App Service child collected by the framework collector.
 */
class AzureMonitorTest {

    private static final AzureStandIn AZURE = new AzureStandIn();
    private static final String TENANT = "7f0c0c6e-0000-4000-8000-00000000aa01";
    private static final String SUB = "5a1b2c3d-0000-4000-8000-00000000bb01";

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        System.setProperty("am.cloud.api.endpoint", AZURE.start());
        AZURE.applications.put(TENANT + "/app-1", "s3cret");
        AZURE.subscription(SUB, TENANT, "Production", Map.of("env", "prod"));
        AZURE.subscription("5a1b2c3d-0000-4000-8000-00000000bb02", "other-tenant", "Elsewhere", Map.of());
        AZURE.virtualMachine(SUB, "rg-web", "web-vm1", true);
        AZURE.virtualMachine(SUB, "rg-web", "web-vm2", false);
        AZURE.webApp(SUB, "rg-web", "shop-app", "Running");
        AZURE.metrics.put("CpuTime", 42.0);
        AZURE.metrics.put("Requests", 600.0);
        AZURE.metrics.put("Http5xx", 3.0);
        AZURE.costs.put("Virtual Machines", 120.25);
        AZURE.costs.put("Storage", 4.5);
    }

    @AfterAll
    static void stop() throws Exception {
        AZURE.stop();
        BackEnd.stop();
    }

    static Map<String, String> args(String subscription, String secret) {
        Map<String, String> args = new HashMap<>();
        args.put("SubscriptionID", subscription);
        args.put("TenantID", TENANT);
        args.put("ClientID", "app-1");
        args.put("AppKey", secret);
        args.put("DiscoveryMode", "AzureSPApp");
        args.put("AzureServices", "VirtualMachines,AzureAppService");
        args.put("allowChildDiscovery", "true");
        args.put("Timeout", "300");
        return args;
    }

    static String child(int parent, String type, String name) throws Exception {
        String child = null;
        for (long end = System.currentTimeMillis() + 120000; child == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
            child = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.RESOURCENAME=?",
                    (long) parent, type, name);
        }
        return child;
    }

    @Test
    void subscriptionIsCollectedAndItsResourcesDiscovered() throws Exception {
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-prod", 5, args(SUB.toUpperCase(), "s3cret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        List<List<String>> row = Monitors.rows("select \"NumOfAzureVMsProvisioned\", \"NumofAzureVMsRunning\", \"NumOfAzureAppServiceCount\", \"TotalExpenditure\" from "
                + Monitors.scalarTable("MicrosoftAzure") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(List.of(List.of("2", "1", "1", "124.75")), row.stream().map(r -> r.stream().map(v -> v.replaceAll("\\.0$", "")).toList()).toList());

        // the resources become child monitors; with no licence for more monitors they stay
        // unmanaged
        String vm = child(added.resourceId, "AzureVirtualMachine", "web-vm1");
        assertTrue(vm != null, "child monitor of web-vm1");
        String app = child(added.resourceId, "AzureAppService", "shop-app");
        assertTrue(app != null, "child monitor of shop-app");
        assertEquals("1", Monitors.value("select count(*) from AM_UnManagedNodes where RESID=?", Long.parseLong(app)));

        // behind the licence check: the web app collected as the scheduler runs its type's
        // collector, with the subscription's credentials: its configuration and its Azure
        // Monitor metrics
        String out = new AzureFrameworkDataCollection().callMain(childArgs("AzureAppService", app));
        assertTrue(out.contains("AppServiceWebAppstate=Running\n"), out);
        assertTrue(out.contains("AppServicePlanName=plan1\n"), out);
        assertTrue(out.contains("CpuTime=42.0\n"), out);
        assertTrue(out.contains("Requests=600.0\n"), out);
        assertTrue(out.contains("RequestsPerMin=120.0\n"), out);
        assertTrue(out.contains("script_availability=0\n"), out);
    }

    /** The arguments the conf collector hands a child monitor's collector. */
    static java.util.Properties childArgs(String type, String id) {
        java.util.Properties props = com.adventnet.appmanager.server.framework.NewMonitorUtil.getArgsasProps(type, id);
        props.setProperty("resourceid", id);
        props.setProperty("RESOURCETYPE", type);
        props.setProperty("pollintervalinmin", "5");
        return props;
    }

    @Test
    void stopStartAndRestartActionsReachTheVirtualMachineOfTheAlarmedMonitor() throws Exception {
        String sub = "5a1b2c3d-0000-4000-8000-00000000bb03";
        AZURE.subscription(sub, TENANT, "Operations", Map.of());
        String id = AZURE.virtualMachine(sub, "rg-db", "db-vm", true);
        Map<String, String> args = args(sub, "s3cret");
        args.put("AzureServices", "VirtualMachines");
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-actions", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        String vm = child(added.resourceId, "AzureVirtualMachine", "db-vm");
        assertTrue(vm != null, "child monitor of db-vm");

        // actions 22-24 as the alarm runs them: AMActionExecuter with the alarmed monitor
        java.util.Hashtable<String, Object> info = new java.util.Hashtable<>();
        info.put("resId", Integer.valueOf(vm));
        try (java.sql.Connection con = BackEnd.connect();
                java.sql.PreparedStatement ps = con.prepareStatement("insert into AM_ACTIONPROFILE (ID, NAME, TYPE) values (?,?,?)")) {
            for (int type = 22; type <= 24; type++) {
                ps.setLong(1, 9100 + type);
                ps.setString(2, "azure-vm-" + type);
                ps.setInt(3, type);
                ps.executeUpdate();
            }
        }
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9123, info);
        assertEquals("PowerState/deallocated", AZURE.powerStateOf(id));
        assertTrue(AZURE.calls.contains("POST management.azure.com" + id + "/deallocate?api-version=2019-12-01"), AZURE.calls.toString());
        assertEquals("SUCCESS", ((Map<String, Map<String, String>>) info.get("cloudActionResults")).get("rg-db_db-vm").get("Result"), info.toString());
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9122, info);
        assertEquals("PowerState/running", AZURE.powerStateOf(id));
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9124, info);
        assertTrue(AZURE.calls.contains("POST management.azure.com" + id + "/restart?api-version=2019-12-01"), AZURE.calls.toString());

        // a machine deleted meanwhile: the action fails with Azure's message
        AZURE.resources.remove(id);
        com.adventnet.appmanager.fault.AMActionExecuter.executeAction(9123, info);
        Map<String, String> result = ((Map<String, Map<String, String>>) info.get("cloudActionResults")).get("rg-db_db-vm");
        assertEquals("FAILURE", result.get("Result"), result.toString());
    }

    @Test
    void webAppDeletedInAzureIsReportedByItsMonitor() throws Exception {
        String sub = "5a1b2c3d-0000-4000-8000-00000000bb04";
        AZURE.subscription(sub, TENANT, "Legacy", Map.of());
        String id = AZURE.webApp(sub, "rg-old", "old-app", "Running");
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-gone", 5, args(sub, "s3cret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        String app = child(added.resourceId, "AzureAppService", "old-app");
        assertTrue(app != null, "child monitor of old-app");
        AZURE.resources.remove(id);
        String out = new AzureFrameworkDataCollection().callMain(childArgs("AzureAppService", app));
        // Azure answers ResourceNotFound: the monitor is down, with no configuration read
        assertTrue(out.contains("script_availability=1\n"), out);
        assertTrue(!out.contains("AppServiceWebAppstate="), out);
    }

    @Test
    void sqlDatabaseIsDiscoveredAndCollected() throws Exception {
        String sub = "5a1b2c3d-0000-4000-8000-00000000bb05";
        AZURE.subscription(sub, TENANT, "Data", Map.of());
        AZURE.sqlDatabase(sub, "rg-data", "sqlsrv1", "orders", "Online");
        AZURE.sqlDatabase(sub, "rg-data", "sqlsrv1", "archive", "Paused");
        AZURE.metrics.put("cpu_percent", 12.5);
        AZURE.metrics.put("dtu_consumption_percent", 30.0);
        Map<String, String> args = args(sub, "s3cret");
        args.put("AzureServices", "SQLDatabases");
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-data", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        assertEquals("2", Monitors.value("select \"NumofAzureSQLDatabases\" from " + Monitors.scalarTable("MicrosoftAzure") + " where RESOURCEID=?", (long) added.resourceId).replaceAll("\\.0$", ""));
        String orders = child(added.resourceId, "AzureSQLDatabase", "orders");
        assertTrue(orders != null, "child monitor of orders");

        // behind the licence check (the child stays unmanaged without one): collected as the
        // scheduler runs its type's collector
        java.util.Properties props = childArgs("AzureSQLDatabase", orders);
        String out = new com.me.apm.microsoftazure.sqldatabase.datacollection.AzureSQLDatabaseDataCollector().callMain(props);
        assertTrue(out.contains("DBStatus=Online\n"), out);
        assertTrue(out.contains("Edition=Standard\n"), out);
        assertTrue(out.contains("DBMaxSize=250\n"), out);
        assertTrue(out.contains("CPUPercentage=12.5\n"), out);
        assertTrue(out.contains("DTUPercentage=30.0\n"), out);
        assertTrue(out.contains("script_availability=0\n"), out);

        // a paused database: down, with its status, and no metrics asked for
        String archive = child(added.resourceId, "AzureSQLDatabase", "archive");
        out = new com.me.apm.microsoftazure.sqldatabase.datacollection.AzureSQLDatabaseDataCollector().callMain(childArgs("AzureSQLDatabase", archive));
        assertTrue(out.contains("DBStatus=Paused\n"), out);
        assertTrue(out.contains("script_availability=1\n"), out);
        assertTrue(!out.contains("CPUPercentage="), out);
    }

    @Test
    void tenantMonitorAddsAMonitorForEachSubscriptionOfTheTenant() throws Exception {
        String tenant = "7f0c0c6e-0000-4000-8000-00000000aa02";
        AZURE.applications.put(tenant + "/app-2", "t3nant");
        AZURE.subscription("6a000000-0000-4000-8000-00000000cc01", tenant, "Shop", Map.of());
        AZURE.subscription("6a000000-0000-4000-8000-00000000cc02", tenant, "Analytics", Map.of());
        Map<String, String> args = args("", "t3nant");
        args.put("TenantID", tenant);
        args.put("ClientID", "app-2");
        args.put("OnboardingType", "Tenant");
        args.put("AutoAddSubscriptions", "True");
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-tenant", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        String argsTable = "AM_ARGS_" + Monitors.value("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?", "MicrosoftAzure");
        List<List<String>> subscriptions = List.of();
        for (long end = System.currentTimeMillis() + 120000; subscriptions.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(500)) {
            subscriptions = Monitors.rows("select a.\"SubscriptionID\", a.\"OnboardingType\" from " + argsTable + " a, AM_ManagedObject m where a.RESOURCEID=m.RESOURCEID and a.\"TenantID\"=? and m.RESOURCEID<>? order by 1",
                    tenant, (long) added.resourceId);
        }
        assertEquals(List.of(List.of("6a000000-0000-4000-8000-00000000cc01", "Subscription"), List.of("6a000000-0000-4000-8000-00000000cc02", "Subscription")), subscriptions);
    }

    @Test
    void tenantWithoutSubscriptionsIsRefusedAtAdd() throws Exception {
        String tenant = "7f0c0c6e-0000-4000-8000-00000000aa03";
        AZURE.applications.put(tenant + "/app-3", "empty");
        Map<String, String> args = args("", "empty");
        args.put("TenantID", tenant);
        args.put("ClientID", "app-3");
        args.put("OnboardingType", "Tenant");
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-empty-tenant", 5, args);
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'azure-empty-tenant'"), added.log);
    }

    @Test
    void wrongSecretIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-wrong", 5, args(SUB, "wrong"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'azure-wrong'"), added.log);
    }

    @Test
    void subscriptionOfAnotherTenantIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("MicrosoftAzure", "azure-other", 5, args("5a1b2c3d-0000-4000-8000-00000000bb02", "s3cret"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'azure-other'"), added.log);
    }
}
