/*
 * Checks how one poll of Windows events is matched against the global event log rules and what
 * ends up in AM_EVENTLOGMONITORDATA. Setup inserts a Windows host and four rules: one by event id
 * and source, one by description text, one by System event id and type, and one disabled. The
 * single test builds a list of event maps, appends two poll times to the matched rule list, runs
 * matchEventLogs once, and then reads the stored column values back per rule.
 */
package com.me.apm.eventlog.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The event log rules of the running back end (AM_GLOBALEVENTLOGRULES, read by
 * AMAttributesCache.getMatchedRulesNew as the host collector reads them) matched against the
 * events of a Windows host: what each rule records in AM_EVENTLOGMONITORDATA.
 */
class EventLogUtilTest {

    /**
     * Resource id of the Windows host. It keys both the rule lookup and every stored row read back
     * by column.
     */
    private static final int HOST = 10000100;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + HOST + ",'winhost','Windows 2019','winhost')");
            // RULEID, RULENAME, RULETYPE (1 Application, 2 System), EVENTID, SOURCE, EVENTTYPE, DESCRIPTIONSTRING, STATUS
            st.executeUpdate("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,RULETYPE,EVENTID,SOURCE,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,STATUS) values (1,'App 1000',1,'1000','AppSrc','-1','-1',1,1)");
            // Rule 2 accepts any id, source and type but requires the description text disk. The
            // twelve low-disk events below hit it.
            st.executeUpdate("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,RULETYPE,EVENTID,SOURCE,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,STATUS) values (2,'App disk',1,'-1','-1','-1','disk',4,1)");
            st.executeUpdate("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,RULETYPE,EVENTID,SOURCE,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,STATUS) values (3,'System 7 warning',2,'7','-1','2','-1',4,1)");
            // STATUS 0 marks this catch-all rule as disabled, so it must record nothing.
            st.executeUpdate("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,RULETYPE,EVENTID,SOURCE,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,STATUS) values (4,'Disabled',1,'-1','-1','-1','-1',1,0)");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Builds one event in the key layout the matcher reads. Category and User are always empty,
     * and Time is the epoch milliseconds as a string.
     */
    private static Map<String, String> event(String log, String id, String source, String type, String message, long time) {
        Map<String, String> e = new HashMap<>();
        e.put("LogFile", log);
        e.put("EventID", id);
        e.put("Source", source);
        e.put("Category", "");
        e.put("Type", type);
        e.put("User", "");
        e.put("Message", message);
        e.put("Time", String.valueOf(time));
        return e;
    }

    @Test
    void eventsAreMatchedAgainstTheRulesOfTheirLog() throws Exception {
        // The previous poll time, five minutes back. The event timed a second before it is not
        // recorded, as the check on rule 1 shows.
        long last = System.currentTimeMillis() - 300000L;
        long now = System.currentTimeMillis();
        List<Map<String, String>> events = new ArrayList<>();
        events.add(event("Application", "1000", "AppSrc", "1", "Disk failure", now - 1000));
        events.add(event("Application", "1000", "AppSrc", "1", "Seen in the poll before", last - 1000));
        // Twelve matching events for rule 2, two more than the ten that get stored.
        for (int i = 0; i < 12; i++) {
            events.add(event("Application", "2000", "Other", "4", "disk almost full " + i, now - 2000 - i));
        }
        // The same System event 7 as a warning (type 2) and as type 1. Rule 3 asks for type 2, so
        // only the first is recorded.
        events.add(event("System", "7", "Disk", "2", "bad block", now - 3000));
        events.add(event("System", "7", "Disk", "1", "bad block", now - 4000));

        ArrayList ruleProps = AMAttributesCache.getMatchedRulesNew(HOST, "Windows");
        // The previous and current poll times are appended after the matched rules in the list
        // passed to matchEventLogs.
        ruleProps.add(last);
        ruleProps.add(now);
        new EventLogUtil().matchEventLogs(events, ruleProps, HOST, now, "Windows");

        try (Connection con = BackEnd.connect()) {
            // The id rule takes event 1000 of this poll only; the rule for any id leaves it to it.
            assertEquals(List.of("1000"), column(con, 1, "EVENTID"));
            // At most ten events a rule and poll.
            assertEquals(10, column(con, 2, "EVENTID").size());
            // The TreeSet removes duplicates, so all ten stored ids collapse to the single id
            // 2000.
            assertEquals(List.of("2000"), new ArrayList<>(new java.util.TreeSet<>(column(con, 2, "EVENTID"))));
            // Event type 2 (warning) only.
            assertEquals(List.of("2"), column(con, 3, "EVENTTYPE"));
            // The disabled rule 4 recorded nothing.
            assertEquals(List.of(), column(con, 4, "EVENTID"));
            // The log file name is stored in lowercase.
            assertEquals(List.of("application"), column(con, 1, "LOGFILE"));
        }
    }

    /**
     * Returns one column of the stored rows for this host and the given rule. The column name is
     * spliced into the SQL text, while the host and rule are bound as parameters.
     */
    private static List<String> column(Connection con, int rule, String column) throws Exception {
        List<String> values = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement("select " + column + " from AM_EVENTLOGMONITORDATA where RESOURCEID=? and RULEID=?")) {
            ps.setInt(1, HOST);
            ps.setInt(2, rule);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        }
        return values;
    }
}
