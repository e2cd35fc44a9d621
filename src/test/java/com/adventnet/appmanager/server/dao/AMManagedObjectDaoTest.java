/*
 * Inserts one monitor row before all tests on a back end started for the class. It then loads that
 * row through the singleton AMManagedObjectDao, both by id into a fresh AMManagedObject and
 * through loadAll.
 */
package com.adventnet.appmanager.server.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The managed object DAO on the running back end: it loads one monitor as often as asked and
 * all monitors at once.
 */
class AMManagedObjectDaoTest {

    static final int RESID = 10000700;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + RESID + ",'daotest','Tomcat-server','daotest')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void loadsTheSameMonitorTwice() throws Exception {
        // Runs two rounds, each with a new object, so a second load of an id already loaded must
        // still fill DISPLAYNAME.
        for (int i = 0; i < 2; i++) {
            AMManagedObject mo = new AMManagedObject();
            mo.setRESOURCEID(RESID);
            AMManagedObjectDao.getAMManagedObjectDao().load(mo);
            assertEquals("daotest", mo.getDISPLAYNAME());
        }
    }

    @Test
    void loadsAllMonitors() throws Exception {
        List all = AMManagedObjectDao.getAMManagedObjectDao().loadAll();
        // loadAll returns a raw List, hence the cast; the whole list becomes the failure message.
        assertTrue(all.stream().anyMatch(mo -> ((AMManagedObject) mo).getRESOURCEID() == RESID), all.toString());
    }
}
