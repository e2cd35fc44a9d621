package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Windows event log monitoring of WMI hosts.
 *
 * The events of the last interval are read with the PowerShell script GetEventLogs.ps1
 * (arguments -Seconds and -LogFiles; one JSON object per line with LogFile, EventID, Source,
 * Type, User, Time and Message). Matching them against the event log rules is not part of this
 * server: {@link #matchEventLogs} only logs the events read.
 */
public class EventLogUtil {

    static final String SCRIPT = "GetEventLogs.ps1"; // No I18N

    public EventLogUtil() {
    }

    /**
     * Turns event log monitoring on for a new WMI host (AM_HOSTEVENTLOGSTATUS STATUS 1), unless
     * its state is set already.
     */
    public static void applyEventLogRules(String resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            long id = Long.parseLong(resourceId.trim());
            ps = AMConnectionPool.getPreparedStatement("SELECT STATUS FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID=?"); // No I18N
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            boolean exists = rs.next();
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            if (!exists) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOSTEVENTLOGSTATUS (RESOURCEID, STATUS) VALUES (?,?)"); // No I18N
                ps.setLong(1, id);
                ps.setInt(2, 1);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.debug("EventLogUtil :: applyEventLogRules :: " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The events of the log files the rules watch (the keys of mappedRules), of the last
     * intervalSeconds, oldest last; each as a map of the fields above.
     */
    public List getEventsAsList(Properties hostProps, long intervalSeconds, HashMap<String, ArrayList> mappedRules) {
        List<HashMap<String, String>> events = new ArrayList<HashMap<String, String>>();
        if (mappedRules == null || mappedRules.isEmpty()) {
            return events;
        }
        StringBuilder logFiles = new StringBuilder();
        for (String logFile : mappedRules.keySet()) {
            if (logFiles.length() > 0) {
                logFiles.append(',');
            }
            logFiles.append('\'').append(logFile.replace("'", "''")).append('\'');
        }
        String output = PowershellUtil.getPSOutput(hostProps, SCRIPT, false, "-Seconds " + intervalSeconds + " -LogFiles " + logFiles, null, 300); // No I18N
        if (output == null || output.contains("<--ErrorStarts-->")) { // No I18N
            AMLog.debug("EventLogUtil :: getEventsAsList :: " + hostProps.getProperty("HostName") + " : " + output);
            return events;
        }
        for (String line : output.split("\\r?\\n")) {
            line = line.trim();
            if (!line.startsWith("{")) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(line);
                HashMap<String, String> event = new HashMap<String, String>();
                for (String key : json.keySet()) {
                    event.put(key, json.optString(key));
                }
                events.add(event);
            } catch (Exception e) {
                AMLog.debug("EventLogUtil :: getEventsAsList :: unreadable line : " + line);
            }
        }
        return events;
    }

    /**
     * @param ruleProps the mapped rules, the rule counts, the last and the current collection time
     */
    public void matchEventLogs(List events, ArrayList ruleProps, Integer resourceId, Long collectionTime, String osType) {
        AMLog.debug("EventLogUtil :: matchEventLogs :: " + resourceId + " (" + osType + ") : " + (events == null ? 0 : events.size())
                + " events read at " + collectionTime + "; rule matching is not part of this server");
    }
}
