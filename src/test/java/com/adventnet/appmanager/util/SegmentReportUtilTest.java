/*
 * Seeds the back end with two users, a monitor group that both of them own, and a tree under the
 * group: a Linux server with a disk, and an ESX host with a virtual machine. The tests check which
 * resource ids getResourceIdentity and getResourceIdentityForOwner give an owner, and what
 * getAttribAvgArchVal makes of one day of archived min/max/avg data. All seeded rows are deleted
 * after all tests, children before parents.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The monitors of an operator's monitor group for the reports, on the running back end: the
 * group, its monitors, and the virtual machines of a virtualization host among them.
 */
class SegmentReportUtilTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The second user name holds a quote, doubled in the SQL, so the lookups by name are
            // run with a quote in them.
            st.execute("insert into AM_UserPasswordTable (USERID,USERNAME) values (9300961,'segoperator'),(9300962,'seg o''brien')");
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10009610,'seggroup','HAI','seggroup'),"
                    + "(10009611,'seglinux','Linux','seglinux'),(10009612,'segdisk','Linux_Disk','segdisk'),"
                    + "(10009613,'segesx','VMWare ESX/ESXi','segesx'),(10009614,'segvm','VirtualMachine','segvm')");
            // HAID 10009610 is the group's row in AM_ManagedObject; both users are listed as its
            // owners.
            st.execute("insert into AM_HOLISTICAPPLICATION (HAID,TYPE) values (10009610,0)");
            st.execute("insert into AM_HOLISTICAPPLICATION_OWNERS (HAID,OWNERID) values (10009610,9300961),(10009610,9300962)");
            // the group holds a Linux server with its disk and an ESX host with its virtual machine
            st.execute("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (20009610,10009610,10009611),"
                    + "(20009611,10009611,10009612),(20009612,10009610,10009613),(20009613,10009613,10009614)");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Deletes in the reverse order of the inserts: links, owners, group, objects, then
            // users.
            st.execute("delete from AM_PARENTCHILDMAPPER where RELATIONSHIPID between 20009610 and 20009613");
            st.execute("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=10009610");
            st.execute("delete from AM_HOLISTICAPPLICATION where HAID=10009610");
            st.execute("delete from AM_ManagedObject where RESOURCEID between 10009610 and 10009614");
            st.execute("delete from AM_UserPasswordTable where USERID in (9300961,9300962)");
        }
        BackEnd.stop();
    }

    @Test
    void anOperatorGetsTheVirtualMachinesOfAHostButNotTheChildrenOfAServer() {
        // The TreeSet sorts the ids as strings, giving a fixed order to compare: the group, the
        // Linux server and the ESX host under it, and the host's virtual machine, but not the
        // Linux disk 10009612.
        assertEquals(List.of("10009610", "10009611", "10009613", "10009614"), List.copyOf(new TreeSet<Object>(SegmentReportUtil.getResourceIdentity("segoperator"))));
    }

    @Test
    void anOperatorNamedWithAQuoteGetsTheGroup() {
        assertEquals(List.of("10009610", "10009611", "10009613", "10009614"), List.copyOf(new TreeSet<Object>(SegmentReportUtil.getResourceIdentity("seg o'brien"))));
        // Here the expected result has only the group and its direct children, without the virtual
        // machine 10009614.
        assertEquals(List.of("10009610", "10009611", "10009613"), List.copyOf(new TreeSet<Object>(SegmentReportUtil.getResourceIdentityForOwner("seg o'brien"))));
    }

    @Test
    void theTwelveMonthHeatGivesAByteAttributeInKilobytes() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // one day of the current month: three polls averaging 2048 bytes
            st.execute("insert into AM_MinMaxAvgData (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) values ("
                    + (System.currentTimeMillis() - 3600000L) + ",10009615,2,224,1024,3072,6144,3)");
            try {
                // The row is archived an hour before now; its TOTAL of 6144 over a TOTALCOUNT of 3
                // averages 2048 bytes, and for attribute 224 the expected Avg of 2.0 is that in
                // kilobytes, 2048 / 1024, as one entry for that single day.
                List<?> heat = SegmentReportUtil.getAttribAvgArchVal("3", 10009615, 224, "AM_MinMaxAvgData");
                assertEquals(1, heat.size());
                assertEquals(2.0f, ((java.util.Map<?, ?>) heat.get(0)).get("Avg"));
            } finally {
                // Deleting in finally keeps the row out of later runs even when an assertion
                // fails.
                st.execute("delete from AM_MinMaxAvgData where RESID=10009615");
            }
        }
    }

    @Test
    void theTwelveMonthHeatSumsDaysOfMoreThanTwoGigabytes() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // one day of the current month: 288 polls of 512 MB each
            st.execute("insert into AM_MinMaxAvgData (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) values ("
                    + (System.currentTimeMillis() - 3600000L) + ",10009616,2,2403,536870912,536870912," + (288L * 536870912L) + ",288)");
            try {
                // The TOTAL of 288 × 536870912 = 154618822656 is far past the largest int,
                // 2147483647; its average over 288 polls is 536870912 bytes, and for attribute
                // 2403 the expected 512.0 is that in megabytes, 536870912 / 1048576.
                List<?> heat = SegmentReportUtil.getAttribAvgArchVal("3", 10009616, 2403, "AM_MinMaxAvgData");
                assertEquals(1, heat.size());
                assertEquals(512.0f, ((java.util.Map<?, ?>) heat.get(0)).get("Avg"));
            } finally {
                // Deleted in finally, as in the test above.
                st.execute("delete from AM_MinMaxAvgData where RESID=10009616");
            }
        }
    }
}
