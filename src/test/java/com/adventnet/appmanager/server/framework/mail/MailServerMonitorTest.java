/*
 * Adds mail server monitors that send a message over SMTP to the local user and fetch it back, one
 * monitor per fetch protocol. After the first poll it checks the send and fetch times and
 * Availability. The args builder fixes the SMTP side and varies only the fetch type, the fetch
 * port and the mailbox password. A refused add shows as a resourceId of -1, with text checked in
 * the add log.
 */
package com.adventnet.appmanager.server.framework.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mail server monitor (type file conf/CustomMonitors/MailServer.xml) on the servers that
 * .ci/run starts: postfix taking SMTP on 127.0.0.1:25 and dovecot giving the mailbox of the local
 * user apmmail / apmmail back over POP3 (127.0.0.1:110) and IMAP (127.0.0.1:143). Added by the bulk
 * add, collected by MailServerDataCollector on the back end's scheduler.
 */
class MailServerMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * In the tests below, fetchType "1" goes with POP3 on 110 and "2" with IMAP on 143; the
     * refused case with type "2" gets an IMAP error in its log. SMTP is sent without a login.
     */
    private static Map<String, String> args(String fetchType, String fsport, String fsPassword) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("port", "25");
        args.put("emailId", "apmmail@localhost");
        args.put("authRequired", "False");
        args.put("fetchEnabled", "True");
        args.put("fetchType", fetchType);
        args.put("fsHost", "127.0.0.1");
        args.put("fsport", fsport);
        args.put("fsUserName", "apmmail");
        args.put("fsPassword", fsPassword);
        args.put("mailSubject", "Mail server test");
        args.put("Timeout", "25");
        return args;
    }

    @Test
    void sentMailIsFetchedBackOverPop3AndImap() throws Exception {
        // Each triple is fetch type, fetch port and monitor name. The back end runs across the
        // whole class, so both monitors stay added after the loop.
        for (String[] fetch : new String[][] {{"1", "110", "mail-pop3"}, {"2", "143", "mail-imap"}}) {
            Monitors.Added added = Monitors.add("MAIL-server", fetch[2], 5, args(fetch[0], fetch[1], "apmmail"));
            assertTrue(added.resourceId > 0, added.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
            List<List<String>> row = Monitors.rows("select \"SendTime\", \"FetchTime\" from " + Monitors.scalarTable("MAIL-server") + " where RESOURCEID=?", (long) added.resourceId);
            assertEquals(1, row.size());
            // The send time may be zero, but the fetch time must be above zero, so the message has
            // to have been read back.
            assertTrue(Double.parseDouble(row.get(0).get(0)) >= 0, row.toString());
            assertTrue(Double.parseDouble(row.get(0).get(1)) > 0, row.toString());
            assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
        }
    }

    @Test
    void wrongPasswordAndFetchPortDownAreRefusedAtAdd() throws Exception {
        Monitors.Added wrong = Monitors.add("MAIL-server", "mail-wrong", 5, args("1", "110", "nope"));
        assertEquals(-1, wrong.resourceId);
        assertTrue(wrong.log.contains("Failed for monitor 'mail-wrong'"), wrong.log);
        // Nothing listens on port 2 of this machine.
        Monitors.Added down = Monitors.add("MAIL-server", "mail-down", 5, args("2", "2", "apmmail"));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Connection Refused to IMAP - 127.0.0.1"), down.log);
    }
}
