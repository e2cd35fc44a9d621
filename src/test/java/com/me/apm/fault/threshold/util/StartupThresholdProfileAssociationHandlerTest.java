/*
 * Checks which threshold profiles get associated with monitors after a start, and within what
 * limit. The test seeds four Linux monitors, one of which already has a profile for attribute 708.
 * It records the highest profile id through fetchMAXThresholdIDbeforeServerStartup, then adds
 * profiles of several kinds and monitor-type templates that point each attribute at one profile.
 * It sets the limit to 2, runs checkAndAssociate, and checks the resulting attribute mappings and
 * ISDEFAULT flags.
 */
package com.me.apm.fault.threshold.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Association of the default adaptive profiles that a start adds, on the running back end: only
 * machine-learning profiles above the highest id seen before the start, along their monitor-type
 * templates, to monitors without a profile for the attribute, up to the limit.
 */
class StartupThresholdProfileAssociationHandlerTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * First unused profile id, max(ID) + 1, so the four profiles added here start at base. An
     * empty table reads max as 0, giving 1.
     */
    private long base;

    @Test
    void profilesAddedByTheStartAreAssociatedAlongTheirTemplates() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Four Linux monitors, 10000201 to 10000204.
            for (int id = 10000201; id <= 10000204; id++) {
                st.executeUpdate("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) values (" + id + ",'linux" + id + "','Linux')");
            }
            // Monitor 10000201 already has profile 1 for attribute 708, so it must keep that
            // profile.
            st.executeUpdate("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (10000201,708,1)");
            try (ResultSet rs = st.executeQuery("select max(ID) from AM_THRESHOLDCONFIG")) {
                rs.next();
                base = rs.getLong(1) + 1;
            }
            // A machine-learning profile that was there before the start.
            profile(st, base, "ML");
            // The highest id is recorded after base is inserted, so the profile at base counts as
            // existing before the start, while base + 1 and later count as added by it.
            StartupThresholdProfileAssociationHandler.fetchMAXThresholdIDbeforeServerStartup(con);
            // Base + 1 is the only machine-learning profile above the recorded id.
            profile(st, base + 1, "ML");
            // Base + 2 is newer but of type BASELINE, not ML.
            profile(st, base + 2, "BASELINE");
            // Base + 3 has no adaptive config row at all.
            st.executeUpdate("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE) values (" + (base + 3) + ",'plain',1)");
            // Monitor-type templates: attribute 708 of Linux takes the new machine-learning profile.
            for (long id = base; id <= base + 3; id++) {
                // Attribute 707 plus the offset: attribute 707 takes base, 708 takes base + 1, 709
                // takes base + 2 and 710 takes base + 3.
                st.executeUpdate("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,ID,RESOURCETYPE) values (" + (707 + id - base) + "," + id + ",0,'Linux')");
            }
        }
        // Caps the association at two monitors.
        DBUtil.insertOrUpdateGlobalConfigValue(StartupThresholdProfileAssociationHandler.LIMIT_KEY, "2");

        // Returns the number of monitors associated: 10000202 and 10000203. 10000204 is past the
        // limit.
        assertEquals(2, new StartupThresholdProfileAssociationHandler().checkAndAssociate());

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Monitor 201 keeps its own profile; 202 and 203 get the new one (limit 2), 204 none.
            assertEquals(List.of("10000201:1", "10000202:" + (base + 1), "10000203:" + (base + 1)),
                rows(st, "select ID, THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE=708 order by ID"));
            // Attributes 707, 709 and 710 get no mapping, since their profiles are the older ML
            // one, a BASELINE one and a plain one.
            assertEquals(List.of(), rows(st, "select ID, THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (707,709,710)"));
            // Only the associated profile base + 1 is flagged ISDEFAULT 1; the other three stay 0.
            assertEquals(List.of(base + ":0", (base + 1) + ":1", (base + 2) + ":0", (base + 3) + ":0"),
                rows(st, "select ID, ISDEFAULT from AM_THRESHOLDCONFIG where ID >= " + base + " order by ID"));
        }
    }

    /**
     * Inserts a threshold profile of type 1 together with its adaptive config row of the given
     * type.
     */
    private static void profile(Statement st, long id, String type) throws Exception {
        st.executeUpdate("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE) values (" + id + ",'adaptive " + id + "',1)");
        st.executeUpdate("insert into AM_ADAPTIVECONFIG (ID,ADAPTIVETYPE) values (" + id + ",'" + type + "')");
    }

    /**
     * Joins the first two columns of each row as first:second, in the query's row order.
     */
    private static List<String> rows(Statement st, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1) + ":" + rs.getString(2));
            }
        }
        return rows;
    }
}
