package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.adventnet.nms.startnms.BackEnd;
import java.time.Duration;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EUM agent's requests on the running back end: a request for a monitor that isn't there, or
 * a result for one that is gone, is answered without waiting for a collector that never comes.
 */
class AgentUtilTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void configurationOfAnUnknownMonitorIsNull() {
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> AgentUtil.getInstance().getProperties("10000901")));
    }

    @Test
    void resultOfAMonitorThatIsGoneIsDropped() {
        Properties args = new Properties();
        args.setProperty("resourceid", "10000902");
        args.setProperty("agentid", "1");
        args.setProperty("dctime", "1");
        args.setProperty("type", "Script Monitor");
        args.setProperty("pollinterval", "300");
        AgentUtil.getInstance().scheduleAgentMonitor(args);
        assertTimeoutPreemptively(Duration.ofSeconds(30),
            () -> AgentUtil.getInstance().updateReport("1", "<APP><DC mid=\"10000902\" ct=\"1\"/></APP>"));
    }
}
