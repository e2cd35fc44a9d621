package com.adventnet.management.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/**
 * The custom logging framework of the start (FrameworkAPI.init with a log handler): the log
 * users come from the user's Log4j configuration file.
 */
class Log4jHandlerTest {

    @Test
    void configurationWithSomeDefaultNamesGivesTheirLogUsers() throws Exception {
        File conf = new File(PureUtils.rootDir + "conf/log4jhandlertest.properties");
        Files.writeString(conf.toPath(), String.join("\n",
            "log4j.rootLogger=INFO, A",
            "log4j.appender.A=org.apache.log4j.ConsoleAppender",
            "log4j.appender.A.layout=org.apache.log4j.SimpleLayout",
            "log4j.logger.MISCUSER=DEBUG",
            "log4j.logger.APPLOG=INFO", ""));
        try {
            NmsUtil.CUSTOMLOG_CONF_FILE = conf.getName();
            Log4jHandler handler = new Log4jHandler();
            handler.init();
            // the file defines one of the sixteen default names and one name of its own
            handler.createCustomLogUser();
            assertTrue(NmsLogMgr.MISCUSER instanceof Log4jLogUser);
            assertTrue(LogMgr.getLogUser("APPLOG") instanceof Log4jLogUser);
        } finally {
            conf.delete();
        }
    }
}
