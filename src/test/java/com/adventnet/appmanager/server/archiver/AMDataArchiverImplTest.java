/*
 * Runs two passes of AMDataArchiverImpl on a back end started once for the class. One is
 * archiveCustomTypes, whose static customArchivedList is read by reflection afterwards. The other
 * is MonthlyReportGenerator, run on seeded history rows.
 */
package com.adventnet.appmanager.server.archiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The archive pass over the custom monitor types (archiveCustomTypes) leaves out the types made
 * from the conf files that keep no custom attributes: they have no AM_Script_Numeric_Data_<typeid>
 * table, and their conf tables are archived by ConfTablesArchival.
 */
class AMDataArchiverImplTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void confTypesWithoutScriptTablesAreNotArchivedAsCustomTypes() throws Exception {
        // The AMCREATED='YES' filter picks the type made at start; a null id means the type was
        // never installed.
        String typeid = Monitors.value("select TYPEID from AM_MONITOR_TYPES where TYPENAME='PostgreSQL' and AMCREATED='YES'");
        assertTrue(typeid != null, "the PostgreSQL conf type is installed at start");
        AMDataArchiverImpl archiver = new AMDataArchiverImpl();
        // Precondition: the type is among the non-conf monitors, so an empty list after the pass
        // shows archiveCustomTypes skipped it rather than never seeing it.
        assertTrue(archiver.getNonConfMonitors().contains(typeid));
        archiver.archiveCustomTypes();
        Field f = AMDataArchiverImpl.class.getDeclaredField("customArchivedList");
        f.setAccessible(true);
        // get(null) works only because the field is static; List.of() equals any empty List, while
        // a null value fails the assertion.
        assertEquals(List.of(), f.get(null), "no archive table is written (nor null) for the conf types");
    }

    @Test
    void monthlyRollUpOfAFreshInstallationWritesTheCompleteMonths() throws Exception {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (10000800,'rollup','Tomcat-server','rollup'," + (now - 101 * day) + ")");
            // Writes one row per day from 100 days ago to 1 day ago, and any 100-day span holds at
            // least two whole calendar months for the roll-up to write.
            for (int i = 100; i > 0; i--) {
                st.execute("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,TOTALCOUNT) values (" + (now - i * day) + ",10000800,2,1,1)");
            }
        }
        // MonthlyReportGenerator is an inner class, so it needs an enclosing archiver; run() is
        // called on the test thread instead of being scheduled.
        new AMDataArchiverImpl().new MonthlyReportGenerator().run();
        assertTrue(!Monitors.rows("select TOTALCOUNT from AM_ManagedObjectHistoryData where RESID=? and DURATION=3", 10000800L).isEmpty());
    }
}
