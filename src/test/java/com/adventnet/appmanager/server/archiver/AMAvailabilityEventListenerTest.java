/*
 * Feeds hand-built health events (category 18, entity "<source>_18", text "Health of DUMMY") to
 * AMAvailabilityEventListener.update and reads AM_HEALTH_ALERTDATA back through Monitors queries.
 * One test first stores a critical availability alert (category 17) for the monitor, another
 * checks the static getStatus against a stored Alert row. The back end is started once and all
 * tests share its database.
 */
package com.adventnet.appmanager.server.archiver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The archiver's event listener keeps the health intervals of a monitor in AM_HEALTH_ALERTDATA:
 * a critical health event opens one (UPTIME 0), a clear event closes it.
 */
class AMAvailabilityEventListenerTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    private static Event healthEvent(int severity, long time) {
        return healthEvent("10000000", severity, time);
    }

    private static Event healthEvent(String source, int severity, long time) {
        Event event = new Event();
        event.setSource(source);
        event.setCategory("18");
        event.setEntity(source + "_18");
        event.setSeverity(severity);
        event.setTime(time);
        event.setText("Health of DUMMY");
        return event;
    }

    @Test
    void criticalHealthOpensAnIntervalThatClearCloses() throws Exception {
        // The same value is the event time and the DOWNTIME later used to find the row.
        long down = System.currentTimeMillis();
        AMAvailabilityEventListener listener = new AMAvailabilityEventListener();
        listener.update(healthEvent(1, down));
        // A severity 1 event stores one row with UPTIME 0, severity 1 and the event's text as its
        // message.
        assertEquals(List.of(List.of("18", String.valueOf(down), "0", "1", "Health of DUMMY")),
                Monitors.rows("select ATTRIBUTEID,DOWNTIME,UPTIME,SEVERITY,MESSAGE from AM_HEALTH_ALERTDATA where RESID=?", 10000000L));

        // A severity 5 event one minute later sets UPTIME of the interval opened at down to down +
        // 60000.
        listener.update(healthEvent(5, down + 60000));
        assertEquals(String.valueOf(down + 60000), Monitors.value("select UPTIME from AM_HEALTH_ALERTDATA where RESID=? and DOWNTIME=?", 10000000L, down));
    }

    @Test
    void criticalHealthOfAnUnavailableMonitorOpensNoInterval() throws Exception {
        // the monitor is down: its availability (attribute 17) alert is critical, so its health
        // downtime is the availability's and no health interval is opened
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // A severity 1 Alert row in category 17 for source 10000001.
            st.execute("insert into Alert (ID,CATEGORY,SEVERITY,ENTITY,MODTIME,MMESSAGE,SOURCE) values (900101,'17',1,'10000001_17',0,'DUMMY is down',10000001)");
        }
        new AMAvailabilityEventListener().update(healthEvent("10000001", 1, System.currentTimeMillis()));
        assertEquals(List.of(), Monitors.rows("select DOWNTIME from AM_HEALTH_ALERTDATA where RESID=?", 10000001L));
    }

    @Test
    void statusOfOneExternalDeviceIsReadByItsResourceId() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into Alert (ID,CATEGORY,SEVERITY,ENTITY,MODTIME,MMESSAGE,SOURCE) values (900102,'18',4,'10000002_18',0,'DUMMY health',10000002)");
        }
        // Results are keyed as resource id, '#', attribute id, so "10000002#18" carries the stored
        // severity 4.
        Properties status = AMAvailabilityEventListener.getStatus(List.of(10000002), List.of(18), true);
        assertEquals("4", status.getProperty("10000002#18"));
    }
}
