/*
 * Seeds the back end's database with one Windows-subgroup resource type, a monitor of that type in
 * WMI mode, and a template associated with that type, then reads the lists that
 * AMServiceTemplateConfiguration and AMProcessTemplateConfiguration build from these rows.
 * getAllServerList(null).get(0) is read as a map from group name to the monitors in it, keyed by
 * resource ID and valued by display name. The rows are inserted once after BackEnd.start and serve
 * all three tests.
 */
package com.adventnet.appmanager.server.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server types a service template offers and the Windows monitors it lists under them. */
class AMServiceTemplateConfigurationTest {

    /**
     * The same ID is used in the AM_ManagedObject row, the AM_HOSTINFO row and the string keys
     * that the tests look up.
     */
    static final int RESID = 10005901;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // SUBGROUP Windows is the group the process template lists this monitor under, while
            // the service template groups it by its type name.
            st.execute("insert into AM_ManagedResourceType (RESOURCETYPEID, RESOURCETYPE, RESOURCEGROUP, SUBGROUP, DISPLAYNAME) values (9005901, 'WinTmplType', 'SYS', 'Windows', 'Windows Template Test')");
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (" + RESID + ", 'wintmplhost', 'WinTmplType', 'Win Tmpl Host')");
            st.execute("insert into AM_HOSTINFO (RESOURCEID, MODE) values (" + RESID + ", 'WMI')");
            // Only template 905901 is associated with the type; 905902 in the last test has no
            // rows.
            st.execute("insert into AM_TEMPLATE_SERVERTYPE_ASSOCIATION (TEMPLATEID, SERVERTYPE) values (905901, 'WinTmplType')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void aWindowsMonitorWithoutAnAlertIsListed() {
        // The service template's group is a Properties, so the ID has to be looked up as a string.
        Properties group = (Properties) ((Map) new AMServiceTemplateConfiguration().getAllServerList(null).get(0)).get("WinTmplType");
        assertEquals("Win Tmpl Host", group.getProperty(String.valueOf(RESID)));
        Map windows = (Map) ((Map) new AMProcessTemplateConfiguration().getAllServerList(null).get(0)).get("Windows");
        assertEquals("Win Tmpl Host", windows.get(String.valueOf(RESID)));
    }

    @Test
    void theServerTypesAreTheGroupsOfTheMonitorList() {
        AMServiceTemplateConfiguration config = new AMServiceTemplateConfiguration();
        Map groups = (Map) config.getAllServerList(null).get(0);
        assertTrue(groups.containsKey("WinTmplType"), groups.toString());
        assertTrue(config.getAllServerTypeList().containsKey("WinTmplType"), config.getAllServerTypeList().toString());

        // the type a template keeps is shown as its selection
        config.setTemplateId(905901);
        config.setMonitorChooser(0);
        // With template 905901 and chooser 0, the entry for the type holds the type itself, which
        // marks it as selected; compare the containsKey check above, made before any template was
        // set.
        assertEquals("WinTmplType", config.getAllServerTypeList().get("WinTmplType"));
    }

    @Test
    void aMonitorListTemplateOffersTheMonitorsItDoesNotHoldYet() {
        AMServiceTemplateConfiguration config = new AMServiceTemplateConfiguration();
        // Template 905902 holds no monitors, so with chooser 1 the seeded host is still among
        // those offered.
        config.setTemplateId(905902);
        config.setMonitorChooser(1);
        Properties group = (Properties) ((Map) config.getAllServerList(null).get(0)).get("WinTmplType");
        assertEquals("Win Tmpl Host", group.getProperty(String.valueOf(RESID)));
    }
}
