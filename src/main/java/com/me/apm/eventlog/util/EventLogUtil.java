package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Windows event log monitoring of WMI hosts.
 *
 * The events of the last interval are read with the PowerShell script GetEventLogs.ps1
 * (arguments -Seconds and -LogFiles; one JSON object per line with LogFile, EventID, Source,
 * Category, Type, User, Time and Message). {@link #matchEventLogs} matches them against the
 * enabled event log rules (AM_GLOBALEVENTLOGRULES): the matched events are stored in
 * AM_EVENTLOGMONITORDATA and each rule's attribute (AM_EVENTLOGATTRIBUTEMAPPING) gets the rule's
 * alert severity, or clear when no event matched.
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

    /** The same for each monitor that a monitor group rule put into the group haid. */
    public static void applyEventLogRules(String haid, java.util.Vector<String> resourceIds) {
        for (String resourceId : resourceIds) {
            applyEventLogRules(resourceId);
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

    /** Matched events recorded per rule and poll. */
    static final int MAX_EVENTS_PER_RULE = 10;

    /** "-1" in a rule field matches any value; event type "0" matches any type too. */
    private static final String ANY = "-1"; // No I18N

    /**
     * Matches the events read against the rules of their log file and stores the result.
     *
     * @param events         the events read, each a map of LogFile, EventID, Source, Category,
     *                       Type, User, Time and Message
     * @param ruleProps      the mapped rules (log file to its rules, each a map of the
     *                       AM_GLOBALEVENTLOGRULES columns), the rule counts, the last and the
     *                       current collection time
     * @param collectionTime the time of this poll, stored with the matched events
     */
    public void matchEventLogs(List events, ArrayList ruleProps, Integer resourceId, Long collectionTime, String osType) {
        if (ruleProps == null || ruleProps.isEmpty() || resourceId == null) {
            return;
        }
        HashMap<String, ArrayList> mappedRules = (HashMap<String, ArrayList>) ruleProps.get(0);
        long lastCollectionTime = ruleProps.size() > 2 && ruleProps.get(2) instanceof Long ? (Long) ruleProps.get(2) : 0L;
        long time = collectionTime == null ? System.currentTimeMillis() : collectionTime;
        HashMap<String, String> eventTypes = getEventTypes();
        String resourceType = getResourceType(resourceId);
        for (Map.Entry<String, ArrayList> entry : mappedRules.entrySet()) {
            String logFile = entry.getKey();
            List<Map> rules = entry.getValue();
            // Event ids that a rule of this log file names: a rule for any id leaves them to it.
            HashSet<String> namedIds = new HashSet<String>();
            for (Map rule : rules) {
                String id = field(rule, "EVENTID"); // No I18N
                if (!ANY.equals(id)) {
                    namedIds.add(id);
                }
            }
            for (Map rule : rules) {
                matchRule(rule, logFile, events, namedIds, eventTypes, resourceId, resourceType, lastCollectionTime, time);
            }
        }
    }

    private void matchRule(Map rule, String logFile, List events, HashSet<String> namedIds, HashMap<String, String> eventTypes, int resourceId, String resourceType,
            long lastCollectionTime, long collectionTime) {
        String checkEventId = field(rule, "EVENTID"); // No I18N
        String checkSource = field(rule, "SOURCE"); // No I18N
        String checkCategory = field(rule, "CATEGORY"); // No I18N
        String checkUser = field(rule, "USERNAME").replace("\\\\", "\\"); // No I18N
        String checkEventType = field(rule, "EVENTTYPE"); // No I18N
        String checkMessage = field(rule, "DESCRIPTIONSTRING"); // No I18N
        String ruleName = field(rule, "RULENAME"); // No I18N
        int ruleId = Integer.parseInt(field(rule, "RULEID")); // No I18N
        long severity = Long.parseLong(field(rule, "ALERTSEVERITY")); // No I18N
        String typeName = eventTypes.containsKey(checkEventType) ? eventTypes.get(checkEventType) : "Error"; // No I18N
        String ruleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt", new String[] { FormatUtil.getString(logFile), FormatUtil.getString(typeName), checkEventId, checkSource, // No I18N
                checkCategory, checkUser, checkMessage }).replaceAll(ANY, FormatUtil.getString("am.eventlog.rca.any.txt")); // No I18N
        StringBuilder message = new StringBuilder(FormatUtil.getString("am.eventlog.rca.message.txt", new String[] { FormatUtil.getString(ruleName), ruleDetails })); // No I18N
        int matched = 0;
        PreparedStatement ps = null;
        try {
            for (int i = 0; events != null && i < events.size() && matched < MAX_EVENTS_PER_RULE; i++) {
                Map event = (Map) events.get(i);
                String eventLogFile = value(event, "LogFile"); // No I18N
                String eventId = value(event, "EventID"); // No I18N
                String source = value(event, "Source"); // No I18N
                String category = value(event, "Category"); // No I18N
                String user = value(event, "User"); // No I18N
                String type = value(event, "Type"); // No I18N
                String text = value(event, "Message"); // No I18N
                long generated = parseTime(value(event, "Time")); // No I18N
                if (!logFile.equalsIgnoreCase(eventLogFile) || (generated > 0 && lastCollectionTime > 1 && generated <= lastCollectionTime)) {
                    continue;
                }
                if (ANY.equals(checkEventId) && namedIds.contains(eventId)) {
                    continue;
                }
                if (!(matches(checkEventId, eventId) && matches(checkSource, source) && matches(checkCategory, category) && matches(checkUser, user)
                        && (ANY.equals(checkEventType) || "0".equals(checkEventType) || type.toLowerCase().contains(checkEventType.toLowerCase()))
                        && (ANY.equals(checkMessage) || text.toLowerCase().contains(checkMessage.toLowerCase())))) {
                    continue;
                }
                if (DBUtil.ExcludeEvents && DBUtil.checkandExclude(new String[] { eventLogFile, eventId, source, category, user, type, value(event, "Time"), text })) { // No I18N
                    continue;
                }
                matched++;
                long eventTime = generated > 0 ? generated : collectionTime;
                String eventTypeName = eventTypes.containsKey(type) ? eventTypes.get(type) : "Error"; // No I18N
                message.append(FormatUtil.getString("am.eventlog.rca.details.txt", new String[] { source, eventTypeName, eventId, text, FormatUtil.formatDT(String.valueOf(eventTime)) })); // No I18N
                if (ps == null) {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_EVENTLOGMONITORDATA (RESOURCEID,RULEID,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTION,LOGFILE,COLLECTIONTIME,GENERATEDTIME) values (?,?,?,?,?,?,?,?,?,?,?)"); // No I18N
                }
                ps.setInt(1, resourceId);
                ps.setInt(2, ruleId);
                ps.setString(3, eventId);
                ps.setString(4, source);
                ps.setString(5, category.trim().length() == 0 ? ANY : category);
                ps.setString(6, user.trim().length() == 0 ? ANY : user);
                ps.setInt(7, type.matches("-?\\d+") ? Integer.parseInt(type) : -1);
                ps.setString(8, text);
                ps.setString(9, eventLogFile.toLowerCase());
                ps.setLong(10, collectionTime);
                ps.setLong(11, eventTime);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.debug("EventLogUtil :: matchEventLogs :: rule " + ruleId + " of " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        int attributeId = getRuleAttribute(ruleId, resourceType);
        AMThresholdApplier applier = new AMThresholdApplier();
        if (matched > 0) {
            applier.applyThreshold(resourceId, attributeId, severity, collectionTime, message.toString());
        } else {
            applier.applyThreshold(resourceId, attributeId, 5L, collectionTime,
                    FormatUtil.getString("am.eventlog.rca.noevent.txt", new String[] { FormatUtil.getString(ruleName), ruleDetails })); // No I18N
        }
        AMLog.debug("EventLogUtil :: matchEventLogs :: " + resourceId + " rule " + ruleId + " (" + logFile + ") : " + matched + " events matched");
    }

    private static boolean matches(String check, String value) {
        return ANY.equals(check) || check.equalsIgnoreCase(value);
    }

    /** A rule column, whatever case the database gives the column names; "-1" when empty. */
    private static String field(Map rule, String column) {
        for (Object key : rule.keySet()) {
            if (column.equalsIgnoreCase(String.valueOf(key))) {
                Object value = rule.get(key);
                return value == null || String.valueOf(value).trim().length() == 0 ? ANY : String.valueOf(value).trim();
            }
        }
        return ANY;
    }

    private static String value(Map event, String key) {
        Object value = event.get(key);
        return value == null ? "" : String.valueOf(value).trim();
    }

    /** Milliseconds, or MM/dd/yyyy HH:mm:ss; -1 when neither. */
    private static long parseTime(String time) {
        if (time.matches("\\d+")) {
            return Long.parseLong(time);
        }
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(time).getTime(); // No I18N
        } catch (Exception e) {
            return -1;
        }
    }

    /** Event type number to its name (AM_EVENTTYPE). */
    private static HashMap<String, String> getEventTypes() {
        HashMap<String, String> types = new HashMap<String, String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select EVENTTYPE,DESCRIPTION from AM_EVENTTYPE"); // No I18N
            while (rs.next()) {
                types.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            AMLog.debug("EventLogUtil :: getEventTypes :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return types;
    }

    private static String getResourceType(int resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select TYPE from AM_ManagedObject where RESOURCEID=?"); // No I18N
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            AMLog.debug("EventLogUtil :: getResourceType :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /** The attribute of the host's type that the rule sets; -1 when none is mapped. */
    private static int getRuleAttribute(int ruleId, String resourceType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING where AM_ATTRIBUTES.RESOURCETYPE=? and AM_EVENTLOGATTRIBUTEMAPPING.RULEID=? and AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID"); // No I18N
            ps.setString(1, resourceType);
            ps.setInt(2, ruleId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getInt(1) : -1;
        } catch (Exception e) {
            AMLog.debug("EventLogUtil :: getRuleAttribute :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return -1;
    }
}
