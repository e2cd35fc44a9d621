/*
 * Inserts two Linux server monitors, each with a HOST row that holds its address, into the running
 * back end's database. The test then checks that UpdateIPUtil.checkIPAddressExistsForOtherHosts
 * names the other monitor when one monitor is given a name that is already taken. The rows are
 * added once before all tests and removed after them.
 */
package com.calvodex.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Changing the host name or address of server monitors on the running back end: the check for
 * another server monitor that already has the new name.
 */
class UpdateIPUtilTest {

    @BeforeAll
    static void start() throws Exception {
        // The back end must be running before connect can return a connection.
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Fixed ids and uiphost- names let stop delete exactly these rows.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (9876601, 'uiphost-a', 'Linux', 'uiphost-a')");
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (9876602, 'uiphost-b', 'Linux', 'uiphost-b')");
            st.execute("insert into CollectData (RESOURCENAME, COMPONENTNAME, TARGETADDRESS, RESOURCETYPE) values ('uiphost-a', 'HOST', '10.98.76.1', 'Linux')");
            st.execute("insert into CollectData (RESOURCENAME, COMPONENTNAME, TARGETADDRESS, RESOURCETYPE) values ('uiphost-b', 'HOST', '10.98.76.2', 'Linux')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // CollectData rows are matched by name and deleted before the managed objects, which
            // are matched by id.
            st.execute("delete from CollectData where RESOURCENAME in ('uiphost-a', 'uiphost-b')");
            st.execute("delete from AM_ManagedObject where RESOURCEID in (9876601, 9876602)");
        }
        BackEnd.stop();
    }

    @Test
    void aNewHostNameOfAnotherServerMonitorIsFound() {
        // Resource 9876601 (uiphost-a) asks for the name uiphost-b, with the flag set to true. The
        // result is uiphost-b, the name of the other monitor that already holds it.
        assertEquals("uiphost-b", UpdateIPUtil.checkIPAddressExistsForOtherHosts("uiphost-b", 9876601L, true));
    }
}
