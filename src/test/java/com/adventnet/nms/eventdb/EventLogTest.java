package com.adventnet.nms.eventdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The event log's window of event ids (the last EVENT_WINDOW_SIZE events that clients see): it
 * slides as events come, and is set again from the lowest id left in the Event table after a
 * clean-up.
 */
class EventLogTest {

    @BeforeAll
    static void scheduler() {
        if (NmsUtil.scheduler == null) {
            NmsUtil.scheduler = Scheduler.createScheduler("main", 1);
            NmsUtil.scheduler.start();
        }
    }

    @Test
    void windowSlidesOnceFullAndCountsInclusively() {
        EventLog log = new EventLog(new EventMgr());
        log.EVENT_WINDOW_SIZE = 3;
        assertEquals(0, log.getTotalEventCount());
        for (int i = 1; i <= 3; i++) {
            log.addToEvents(i);
        }
        assertEquals(1, log.startId);
        assertEquals(3, log.getTotalEventCount());
        log.addToEvents(4);
        log.addToEvents(5);
        assertEquals(3, log.startId);
        assertEquals(5, log.endId);
        assertEquals(3, log.getTotalEventCount());
    }

    @Test
    void cleanedWindowStartsAtTheLowestIdLeftButKeepsItsSize() {
        EventLog log = new EventLog(new EventMgr());
        log.EVENT_WINDOW_SIZE = 500;
        log.endId = 1200;
        log.setIdFromDB(650);
        assertEquals(701, log.startId);
        log.setIdFromDB(900);
        assertEquals(900, log.startId);
        // an empty table: no event in the window, the ids go on from where they were
        log.setIdFromDB(0);
        assertEquals(1201, log.startId);
        assertEquals(0, log.getTotalEventCount());
        assertEquals(-1, log.getIntVal("x12"));
    }
}
