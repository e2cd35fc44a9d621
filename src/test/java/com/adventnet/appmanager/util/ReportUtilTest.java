/*
 * Starts the back end and inserts a monitor type and its disk type, with a chain of attributes
 * from the server's Health to the disk's Health to the disk's UsedPercent. It checks that
 * getSecondLevelAttribute for the server's Health lists the disk's UsedPercent, then removes the
 * rows and stops the back end after all tests.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The attributes offered below a monitor type's health for the reports, on the running back end:
 * a server type whose health has the health of its disks below it.
 */
class ReportUtilTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedResourceType (RESOURCETYPE,RESOURCEGROUP) values ('RptSrv','SYS'),('RptSrv_Disk','SYS')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (9005421,'RptSrv','Health',2,'Health',''),"
                    + "(9005422,'RptSrv_Disk','Health',2,'Disk Health',''),(9005423,'RptSrv_Disk','UsedPercent',0,'Used','%')");
            // Each row links a parent attribute to a child: 9005421 to 9005422, then 9005422 to
            // 9005423, so UsedPercent sits two levels below the server's Health.
            st.execute("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (9005421,9005422),(9005422,9005423)");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Dependency rows are deleted first, before the attributes and types they point at.
            st.execute("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID in (9005421,9005422)");
            st.execute("delete from AM_ATTRIBUTES where ATTRIBUTEID between 9005421 and 9005423");
            st.execute("delete from AM_ManagedResourceType where RESOURCETYPE in ('RptSrv','RptSrv_Disk')");
        }
        BackEnd.stop();
    }

    @Test
    void allChildAttributesOfAServerTypeListTheDiskAttributes() {
        ArrayList attributes = ReportUtil.getSecondLevelAttribute("9005421", "RptSrv", true);
        // Entries are matched by text that starts with the attribute id and a #; the whole list's
        // text is the failure message.
        assertTrue(attributes.stream().anyMatch(a -> a.toString().startsWith("9005423#")), attributes.toString());
    }
}
