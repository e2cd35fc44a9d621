package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.HADataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A monitor group's health on the running back end: a group made as the program makes one
 * (NewMonitorUtil.createManagedApplication, with its default rules), a PostgreSQL monitor of this
 * machine put in it as the group's monitors are (parent-child row and dependent attributes), the
 * monitor's health turning critical raises the group's health alarm (attribute 18) through the
 * group's rules, and the monitor-group collector that AMServerFramework started records the group's
 * availability and health.
 */
class MonitorGroupHealthTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void criticalMonitorMakesItsGroupCriticalUntilItClears() throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", "5432");
        args.put("UserName", "appmanager");
        args.put("Password", "appmanager");
        args.put("DBname", "postgres");
        Monitors.Added pg = Monitors.add("PostgreSQL", "pg-in-group", 5, args);
        assertTrue(pg.resourceId > 0, pg.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(pg.resourceId, 180000));
        int group = NewMonitorUtil.createManagedApplication("group-rca", "group-rca", "", "admin", new String[0], null, false, 0).getRESOURCEID();
        DBUtil.insertParentChildMapper(group, pg.resourceId);
        new AMAttributesDependencyAdder().addDependentAttributes(group, pg.resourceId);

        String health = Monitors.value("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='PostgreSQL' and ATTRIBUTE='Health'");
        FaultUtil.addEvent(health(pg.resourceId, health, FaultUtil.CRITICAL, "Health of pg-in-group is critical"), FaultUtil.HEALTH, "PostgreSQL");
        groupHealth(group, "1");
        assertEquals("1", matchedConditions(group));
        // the collector's run, every five minutes on the "main" scheduler
        long before = System.currentTimeMillis();
        HADataCollector.getHADataCollector().run();
        assertEquals("1", Monitors.value("select HEALTH from AM_ManagedObjectData where RESID=? and COLLECTIONTIME>=?", (long) group, before));
        assertEquals("1", Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? and COLLECTIONTIME>=?", (long) group, before));

        // the monitor's health clears: no rule holds, the group's health clears too
        FaultUtil.addEvent(health(pg.resourceId, health, FaultUtil.CLEAR, "Health of pg-in-group is clear"), FaultUtil.HEALTH, "PostgreSQL");
        groupHealth(group, "5");
        // and the group's rule conditions are no longer marked as matched
        assertNotNull(AlarmActionsTest.waitFor(() -> "0".equals(matchedConditions(group)) ? "0" : null, "the group's rule conditions cleared"));
    }

    @Test
    void adminGroupListsOnlyTheMonitorsOfTheGivenManagedServer() throws Exception {
        int group = NewMonitorUtil.createManagedApplication("group-mas", "group-mas", "", "admin", new String[0], null, false, 0).getRESOURCEID();
        DBUtil.insertParentChildMapper(group, EnterpriseUtil.RANGE + 5);
        DBUtil.insertParentChildMapper(group, 2 * EnterpriseUtil.RANGE + 5);
        // the monitors of the managed server whose range starts at RANGE, grouped by server index
        Hashtable<String, JSONArray> monitors = DBUtil.getMonitorsInAdminMG(String.valueOf(group), String.valueOf(EnterpriseUtil.RANGE));
        assertEquals(Set.of("1"), monitors.keySet());
        assertEquals(String.valueOf(EnterpriseUtil.RANGE + 5), monitors.get("1").getString(0));
    }

    /** The highest ISCONDITIONMATCHED of the group's rule conditions. */
    static String matchedConditions(int group) {
        try {
            return Monitors.value("select max(c.ISCONDITIONMATCHED) from AM_HA_RULE_CONDITION_CONFIG c, AM_HARULE r where r.HAID=? and r.RULEID=c.RULEID", (long) group);
        } catch (Exception e) {
            return null;
        }
    }

    static com.adventnet.nms.eventdb.Event health(int resourceId, String attribute, int severity, String text) {
        Properties props = new Properties();
        props.put("node", "");
        props.put("source", "" + resourceId);
        props.put("category", attribute);
        props.put("groupName", FaultUtil.getEventGroup("PostgreSQL", FaultUtil.HEALTH));
        props.put("entity", resourceId + "_" + attribute);
        props.put("time", String.valueOf(System.currentTimeMillis()));
        props.put("severity", String.valueOf(severity));
        props.put("text", text);
        com.adventnet.nms.eventdb.Event event = new com.adventnet.nms.eventdb.Event();
        event.setProperties(props);
        return event;
    }

    static void groupHealth(int group, String severity) throws Exception {
        assertNotNull(AlarmActionsTest.waitFor(() -> {
            try {
                return severity.equals(Monitors.value("select SEVERITY from Alert where ENTITY=?", group + "_18")) ? severity : null;
            } catch (Exception e) {
                return null;
            }
        }, "the group's health alarm of severity " + severity));
    }
}
