/*
 * Checks that scheduling IIS data collection for a resource id with no monitor behind it returns
 * false, on a back end started once for the class.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.adventnet.nms.startnms.BackEnd;
import java.time.Duration;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The IIS monitor's scheduling (ScheduleIISDataCollection) on the running back end. */
class ScheduleIISDataCollectionTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void schedulingForAResourceThatIsGoneReturnsFalse() {
        Properties p = new Properties();
        p.setProperty("id", "2147480000");
        p.setProperty("pollinterval", "300");
        // assertTimeoutPreemptively runs the call on another thread and fails the test after 60
        // seconds, so a hang shows up as a failure; the boolean it passes back is the scheduler's
        // own result.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new ScheduleIISDataCollection().ScheduleDataCollection(p)));
    }
}
