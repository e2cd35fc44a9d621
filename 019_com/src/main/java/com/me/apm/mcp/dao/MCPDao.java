/*
 * Reads and writes the MCP feature's database rows (tools, tool groups, chat sessions, messages,
 * tool-call audits, feedback and agents) through AMConnectionPool, and maps result rows into model
 * objects with private read helpers. Every member is static and no state is kept between calls;
 * each method that runs SQL closes its result set and statement in a finally block. Most list
 * readers log a row that fails to map at debug level and skip it, so one bad row does not abort
 * the whole read. insertSession and insertMessage take their id as an argument, so callers draw it
 * first from getNextSessionId or getNextMessageId, while insertFeedback, insertAudits and
 * insertAgent draw their own ids from MCPCacheHandler. Session queries and updates that take a
 * userId also match on USER_ID, so they only touch that user's rows.
 */
package com.me.apm.mcp.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.mcp.model.MCPAgent;
import com.me.apm.mcp.model.MCPAudit;
import com.me.apm.mcp.model.MCPFeedback;
import com.me.apm.mcp.model.MCPMessage;
import com.me.apm.mcp.model.MCPSession;
import com.me.apm.mcp.model.MCPTool;
import com.me.apm.mcp.model.MCPToolGroup;
import com.me.apm.mcp.util.MCPCacheHandler;
import com.me.apm.mcp.util.MCPUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCPDao {
    
    /**
     * Selects how listMessages builds its result: USER also joins feedback and loads tool-call
     * audits per message, while LLM reads only the message columns; the mode is also passed to
     * MCPUtil.failedMessageText for failed replies.
     */
    public enum MessageTextMode { USER, LLM }
    
    /**
     * Private so the class is used only through its static methods and is never instantiated.
     */
    private MCPDao() {
    }
    
    // ----- Tool -----
    
    private static MCPTool readTool(ResultSet rs) throws Exception {
        // Expects the current row to carry TOOL_ID, NAME, UI_NAME, UI_DESCRIPTION, IS_READ_ONLY
        // and ENABLED, so every tool query below must select these columns under these names.
        MCPTool tool = new MCPTool();
        tool.setToolId(rs.getLong("TOOL_ID"));
        // NAME is stored raw as the internal name, while UI_NAME and UI_DESCRIPTION go through
        // FormatUtil.getString before being set.
        tool.setInternalName(rs.getString("NAME"));
        tool.setName(FormatUtil.getString(rs.getString("UI_NAME")));
        tool.setDescription(FormatUtil.getString(rs.getString("UI_DESCRIPTION")));
        tool.setReadOnly(rs.getBoolean("IS_READ_ONLY"));
        tool.setEnabled(rs.getBoolean("ENABLED"));
        return tool;
    }
    
    public static MCPTool getTool(long toolId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TOOL_ID, NAME, UI_NAME, UI_DESCRIPTION, IS_READ_ONLY, ENABLED FROM AM_MCP_TOOL WHERE TOOL_ID = ?");
            ps.setLong(1, toolId);
            rs = AMConnectionPool.executeQuery(ps);
            // TOOL_ID is matched by equality, so at most the first row is read; an unknown id
            // yields null rather than an exception.
            if (rs.next()) {
                return readTool(rs);
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    public static List<MCPTool> getAllTools() throws Exception {
        List<MCPTool> tools = new ArrayList<>();
        ResultSet rs = null;
        try {
            // Plain statement because nothing is bound; ordering by NAME gives callers a stable
            // alphabetical list.
            rs = AMConnectionPool.executeQueryStmt("SELECT t.TOOL_ID, t.NAME, t.UI_NAME, t.UI_DESCRIPTION, t.IS_READ_ONLY, t.ENABLED FROM AM_MCP_TOOL t ORDER BY t.NAME");
            while (rs.next()) {
                // A row that fails to map is logged and skipped, so the returned list can be
                // shorter than the table but is still returned.
                try {
                    tools.add(readTool(rs));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getAllTools() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return tools;
    }
    
    // ----- Tool Group -----
    
    private static List<MCPToolGroup> readToolGroups(ResultSet rs) throws Exception {
        // Turns a joined group-by-tool result into groups, one row per tool, keyed by GROUP_ID;
        // the LinkedHashMap keeps groups in the order first seen, which follows the queries' ORDER
        // BY GROUP_ID.
        Map<Long, MCPToolGroup> groups = new LinkedHashMap<>();
        while (rs.next()) {
            try {
                // Example: rows (group 1, tool A), (group 1, tool B), (group 2, tool C) produce
                // two groups, 1 with [A, B] and 2 with [C]; the group name and description are
                // taken only from the first row of each group.
                long groupId = rs.getLong("GROUP_ID");
                MCPToolGroup group = groups.get(groupId);
                if (group == null) {
                    group = new MCPToolGroup();
                    group.setGroupId(groupId);
                    group.setName(FormatUtil.getString(rs.getString("GROUP_NAME")));
                    group.setDescription(FormatUtil.getString(rs.getString("GROUP_DESCRIPTION")));
                    group.setTools(new ArrayList<MCPTool>());
                    groups.put(groupId, group);
                }
                // The same row carries both the group columns and the tool columns, so readTool
                // reads the tool part here.
                group.getTools().add(readTool(rs));
            } catch (Exception e) {
                AMLog.logMCPDebug("MCPDao :: readToolGroups() :: Error: " + e.getMessage());
            }
        }
        return new ArrayList<>(groups.values());
    }
    
    public static MCPToolGroup getToolGroup(long toolGroupId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Inner joins mean a group with no mapped tools returns no rows, so this method
            // returns null for it just as for an unknown id.
            ps = AMConnectionPool.getPreparedStatement("SELECT tg.GROUP_ID, tg.NAME AS GROUP_NAME, tg.DESCRIPTION AS GROUP_DESCRIPTION, t.TOOL_ID, t.NAME, t.UI_NAME, t.UI_DESCRIPTION, t.IS_READ_ONLY, t.ENABLED FROM AM_MCP_TOOL_GROUP tg JOIN AM_MCP_TOOL_GROUP_MAPPING tgm ON tgm.GROUP_ID = tg.GROUP_ID JOIN AM_MCP_TOOL t ON t.TOOL_ID = tgm.TOOL_ID WHERE tg.GROUP_ID = ? ORDER BY tg.GROUP_ID, t.NAME");
            ps.setLong(1, toolGroupId);
            rs = AMConnectionPool.executeQuery(ps);
            List<MCPToolGroup> groups = readToolGroups(rs);
            // The WHERE filter allows only one GROUP_ID, so the list holds at most one group.
            return groups.isEmpty() ? null : groups.get(0);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    public static List<MCPToolGroup> getAllToolGroups() throws Exception {
        ResultSet rs = null;
        try {
            // Same joined query as getToolGroup without the id filter; groups that have no mapped
            // tools are therefore left out of the list.
            rs = AMConnectionPool.executeQueryStmt("SELECT tg.GROUP_ID, tg.NAME AS GROUP_NAME, tg.DESCRIPTION AS GROUP_DESCRIPTION, t.TOOL_ID, t.NAME, t.UI_NAME, t.UI_DESCRIPTION, t.IS_READ_ONLY, t.ENABLED FROM AM_MCP_TOOL_GROUP tg JOIN AM_MCP_TOOL_GROUP_MAPPING tgm ON tgm.GROUP_ID = tg.GROUP_ID JOIN AM_MCP_TOOL t ON t.TOOL_ID = tgm.TOOL_ID ORDER BY tg.GROUP_ID, t.NAME");
            return readToolGroups(rs);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    // ----- Tool Configuration -----
    
    public static Map<Long, String> getToolNames(List<Long> toolIds) throws Exception {
        // Map from tool id to internal NAME in the order rows arrive; ids with no matching row are
        // simply absent.
        Map<Long, String> names = new LinkedHashMap<>();
        // Returns an empty map without touching the database when SecurityUtil.isValid rejects the
        // list or it is empty, which also avoids building an IN clause with zero placeholders.
        if (!SecurityUtil.isValid(toolIds) || toolIds.isEmpty()) {
            return names;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The placeholder clause is sized to the list, and setLongListInPrepStmt binds the ids
            // starting at parameter 1.
            ps = AMConnectionPool.getPreparedStatement("SELECT TOOL_ID, NAME FROM AM_MCP_TOOL WHERE TOOL_ID" + DBQueryUtil.getInPreparedStmt(toolIds.size()));
            DBQueryUtil.setLongListInPrepStmt(ps, toolIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    names.put(rs.getLong("TOOL_ID"), rs.getString("NAME"));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getToolNames() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return names;
    }
    
    public static int setToolStates(List<Long> toolIds, boolean enabled) throws Exception {
        // Nothing to update for a rejected or empty list, so returns 0 without running SQL.
        if (!SecurityUtil.isValid(toolIds) || toolIds.isEmpty()) {
            return 0;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_TOOL SET ENABLED = ? WHERE TOOL_ID" + DBQueryUtil.getInPreparedStmt(toolIds.size()));
            // ENABLED takes parameter 1, so the tool ids in the IN clause are bound starting at
            // parameter 2.
            ps.setBoolean(1, enabled);
            DBQueryUtil.setLongListInPrepStmt(ps, toolIds, 2);
            // The returned count covers only ids that exist; unknown ids in the list do not change
            // it.
            int updated = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logMCPInfo("MCPDao :: setToolStates() :: " + updated + " tool(s) " + (enabled ? "enabled" : "disabled"));
            return updated;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Maps each found tool id to its IS_READ_ONLY flag; ids with no row are missing from the map
     * rather than mapped to false.
     */
    public static Map<Long, Boolean> getToolVsMode(List<Long> toolIds) throws Exception {
        Map<Long, Boolean> toolVsMode = new HashMap<>();
        if (!SecurityUtil.isValid(toolIds) || toolIds.isEmpty()) {
            return toolVsMode;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TOOL_ID, IS_READ_ONLY FROM AM_MCP_TOOL WHERE TOOL_ID" + DBQueryUtil.getInPreparedStmt(toolIds.size()));
            DBQueryUtil.setLongListInPrepStmt(ps, toolIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    toolVsMode.put(rs.getLong("TOOL_ID"), rs.getBoolean("IS_READ_ONLY"));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getToolVsMode() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toolVsMode;
    }
    
    // ----- Chat -----
    
    private static MCPSession readSession(ResultSet rs) throws Exception {
        // Expects SESSION_ID, TITLE, STATE, START_TIME and LAST_ACTIVE in the current row.
        MCPSession session = new MCPSession();
        session.setSessionId(rs.getLong("SESSION_ID"));
        session.setTitle(rs.getString("TITLE"));
        // STATE is read as text: "pin" marks the session pinned and "archive" marks it archived;
        // null or any other value leaves both flags false.
        String sessionState = rs.getString("STATE");
        session.setPinned("pin".equals(sessionState));
        session.setArchived("archive".equals(sessionState));
        session.setStartTime(rs.getLong("START_TIME"));
        session.setLastActive(rs.getLong("LAST_ACTIVE"));
        return session;
    }
    
    public static List<MCPSession> listSessions(long userId, int limit) throws Exception {
        List<MCPSession> sessions = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Most recently active sessions come first.
            String query = "SELECT SESSION_ID, TITLE, STATE, START_TIME, LAST_ACTIVE FROM AM_MCP_CHAT_SESSION WHERE USER_ID = ? ORDER BY LAST_ACTIVE DESC";
            // A limit of zero or below means no cap, so the query runs unwrapped and returns all
            // of the user's sessions.
            if (limit > 0) {
                query = DBQueryUtil.getTopNValues(query, limit);
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    sessions.add(readSession(rs));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: listSessions() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return sessions;
    }
    
    public static MCPSession getSession(long userId, long sessionId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Matching on both SESSION_ID and USER_ID returns null when the session exists but
            // belongs to another user, just as when it does not exist.
            ps = AMConnectionPool.getPreparedStatement("SELECT SESSION_ID, TITLE, STATE, START_TIME, LAST_ACTIVE FROM AM_MCP_CHAT_SESSION WHERE SESSION_ID = ? AND USER_ID = ?");
            ps.setLong(1, sessionId);
            ps.setLong(2, userId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return readSession(rs);
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Pages a session's messages newest first; beforeMessageId is an exclusive cursor, so passing
     * the smallest id of the previous page returns the next older page.
     */
    public static List<MCPMessage> listMessages(long sessionId, Long beforeMessageId, int limit, MessageTextMode mode) throws Exception {
        List<MCPMessage> messages = new ArrayList<>();
        boolean forUser = (mode == MessageTextMode.USER);
        // Tool calls are loaded first, in a separate query over the same page, and are only needed
        // for the USER view; in LLM mode the map stays null and is never read.
        Map<Long, List<MCPAudit>> toolCalls = forUser ? getToolCallsForPage(sessionId, beforeMessageId, limit) : null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Without a valid cursor the first page starts from the newest message.
            boolean hasCursor = SecurityUtil.isValid(beforeMessageId);
            // The feedback columns and LEFT JOIN are added only in USER mode, so messages without
            // feedback still appear, with null feedback columns.
            String query = "SELECT m.MESSAGE_ID, m.AGENT_NAME, m.PROMPT_TEXT, m.RESPONSE_TEXT, m.IS_SUCCESS, m.CREATED_TIME"
                    + (forUser ? ", f.FEEDBACK_ID, f.IS_POSITIVE, f.REASON, f.COMMENTS" : "")
                    + " FROM AM_MCP_CHAT_MESSAGE m"
                    + (forUser ? " LEFT JOIN AM_MCP_FEEDBACK f ON f.MESSAGE_ID = m.MESSAGE_ID" : "")
                    + " WHERE m.SESSION_ID = ?" + (hasCursor ? " AND m.MESSAGE_ID < ?" : "") + " ORDER BY m.MESSAGE_ID DESC";
            // Unlike listSessions, the cap is applied for every limit value passed in.
            query = DBQueryUtil.getTopNValues(query, limit);
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, sessionId);
            // The cursor is parameter 2 only when the clause was added; otherwise the query has a
            // single placeholder.
            if (hasCursor) {
                ps.setLong(2, beforeMessageId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    MCPMessage message = new MCPMessage();
                    long messageId = rs.getLong("MESSAGE_ID");
                    message.setMessageId(messageId);
                    message.setAgentName(rs.getString("AGENT_NAME"));
                    message.setPromptText(rs.getString("PROMPT_TEXT"));
                    boolean success = rs.getBoolean("IS_SUCCESS");
                    message.setSuccess(success);
                    // A failed message's stored RESPONSE_TEXT is passed through
                    // MCPUtil.failedMessageText with the mode instead of being returned as stored.
                    message.setResponseText(success
                            ? rs.getString("RESPONSE_TEXT")
                            : MCPUtil.failedMessageText(rs.getString("RESPONSE_TEXT"), mode));
                    message.setCreatedTime(rs.getLong("CREATED_TIME"));
                    if (forUser) {
                        // Messages with no audits get an empty list rather than null, so USER-mode
                        // callers can iterate without a null check.
                        message.setToolCalls(toolCalls.containsKey(messageId) ? toolCalls.get(messageId) : new ArrayList<MCPAudit>());
                        message.setFeedback(readFeedback(rs, messageId));
                    }
                    messages.add(message);
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: listMessages() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return messages;
    }
    
    /**
     * Groups audit rows by MESSAGE_ID for the page listMessages returns; the page subquery repeats
     * that method's session filter, cursor, ordering and limit so both cover the same messages.
     */
    private static Map<Long, List<MCPAudit>> getToolCallsForPage(long sessionId, Long beforeMessageId, int limit) throws Exception {
        Map<Long, List<MCPAudit>> toolCalls = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            boolean hasCursor = SecurityUtil.isValid(beforeMessageId);
            String pageQuery = "SELECT MESSAGE_ID FROM AM_MCP_CHAT_MESSAGE WHERE SESSION_ID = ?"
                    + (hasCursor ? " AND MESSAGE_ID < ?" : "") + " ORDER BY MESSAGE_ID DESC";
            // The limit is applied inside the subquery so only the page's message ids feed the IN
            // filter.
            pageQuery = DBQueryUtil.getTopNValues(pageQuery, limit);
            // The outer query has no placeholders of its own, so parameters 1 and 2 below bind
            // into the embedded page subquery; ordering by AUDIT_ID keeps each message's calls in
            // audit-id order.
            ps = AMConnectionPool.getPreparedStatement("SELECT a.MESSAGE_ID, a.TOOL_NAME, a.TOOL_PARAM, a.STATUS, a.DURATION_MS FROM AM_MCP_AUDIT a WHERE a.MESSAGE_ID IN (" + pageQuery + ") ORDER BY a.MESSAGE_ID, a.AUDIT_ID");
            ps.setLong(1, sessionId);
            if (hasCursor) {
                ps.setLong(2, beforeMessageId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    MCPAudit audit = new MCPAudit();
                    audit.setToolName(rs.getString("TOOL_NAME"));
                    audit.setToolParams(MCPUtil.parseToolParams(rs.getString("TOOL_PARAM")));
                    audit.setStatus(rs.getString("STATUS"));
                    // getLong returns 0 for a SQL NULL, so wasNull is checked to keep a missing
                    // duration as null instead of 0.
                    long durationMs = rs.getLong("DURATION_MS");
                    audit.setDurationMs(rs.wasNull() ? null : durationMs);
                    long messageId = rs.getLong("MESSAGE_ID");
                    // Creates the list on the first audit seen for a message; later audits for the
                    // same message are appended to it.
                    if (!toolCalls.containsKey(messageId)) {
                        toolCalls.put(messageId, new ArrayList<MCPAudit>());
                    }
                    toolCalls.get(messageId).add(audit);
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getToolCallsForPage() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toolCalls;
    }
    
    public static boolean updateSessionState(long userId, long sessionId, String state) throws Exception {
        PreparedStatement ps = null;
        try {
            // Stores the state string as given; readSession recognises only "pin" and "archive",
            // and deleteExpiredSessions removes only sessions whose STATE is NULL.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_CHAT_SESSION SET STATE = ? WHERE SESSION_ID = ? AND USER_ID = ?");
            ps.setString(1, state);
            ps.setLong(2, sessionId);
            ps.setLong(3, userId);
            // False when no row matched, either because the session is missing or because it
            // belongs to another user.
            return AMConnectionPool.executeUpdateStmt(ps) > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Reads the feedback columns added by the LEFT JOIN in listMessages; the FEEDBACK_ID read is
     * used only to test wasNull, which tells that the message has no feedback row.
     */
    private static MCPFeedback readFeedback(ResultSet rs, long messageId) throws Exception {
        rs.getLong("FEEDBACK_ID");
        if (rs.wasNull()) {
            return null;
        }
        MCPFeedback feedback = new MCPFeedback();
        feedback.setMessageId(messageId);
        feedback.setPositive(rs.getBoolean("IS_POSITIVE"));
        // REASON is optional, so a SQL NULL is kept as null instead of 0.
        int reason = rs.getInt("REASON");
        feedback.setReason(rs.wasNull() ? null : reason);
        feedback.setComments(rs.getString("COMMENTS"));
        return feedback;
    }
    
    public static boolean insertFeedback(long userId, MCPFeedback feedback) throws Exception {
        PreparedStatement ps = null;
        try {
            // INSERT ... SELECT writes a row only when the message belongs to a session owned by
            // userId and no feedback exists yet for that message; otherwise zero rows are inserted
            // and the method returns false.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_FEEDBACK (FEEDBACK_ID, MESSAGE_ID, IS_POSITIVE, REASON, COMMENTS) SELECT ?, m.MESSAGE_ID, ?, ?, ? FROM AM_MCP_CHAT_MESSAGE m JOIN AM_MCP_CHAT_SESSION s ON s.SESSION_ID = m.SESSION_ID WHERE m.MESSAGE_ID = ? AND s.USER_ID = ? AND NOT EXISTS (SELECT 1 FROM AM_MCP_FEEDBACK f WHERE f.MESSAGE_ID = m.MESSAGE_ID)");
            // The feedback id is drawn before the statement runs, so an id is used up even when
            // the conditional insert adds no row.
            ps.setLong(1, getNextFeedbackId());
            ps.setBoolean(2, feedback.getPositive());
            // A reason rejected by SecurityUtil.isValid is stored as SQL NULL, which readFeedback
            // later turns back into null.
            if (SecurityUtil.isValid(feedback.getReason())) {
                ps.setInt(3, feedback.getReason());
            } else {
                ps.setNull(3, Types.INTEGER);
            }
            ps.setString(4, feedback.getComments());
            ps.setLong(5, feedback.getMessageId());
            ps.setLong(6, userId);
            return AMConnectionPool.executeUpdateStmt(ps) > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static long getNextFeedbackId() throws Exception {
        return MCPCacheHandler.nextFeedbackId();
    }
    
    public static int deleteExpiredSessions(long lastActiveCutoff) throws Exception {
        PreparedStatement ps = null;
        try {
            // Only sessions without a STATE are removed, so pinned or archived sessions survive
            // however old; LAST_ACTIVE must be strictly before the cutoff, which is in the same
            // units the LAST_ACTIVE column stores.
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_CHAT_SESSION WHERE STATE IS NULL AND LAST_ACTIVE < ?");
            ps.setLong(1, lastActiveCutoff);
            return AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static boolean updateSessionTitle(long userId, long sessionId, String title) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_CHAT_SESSION SET TITLE = ? WHERE SESSION_ID = ? AND USER_ID = ?");
            ps.setString(1, title);
            ps.setLong(2, sessionId);
            ps.setLong(3, userId);
            // Returns false when nothing matched, which covers both a missing session and one
            // owned by another user.
            return AMConnectionPool.executeUpdateStmt(ps) > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static List<Long> listSessionIds(long userId) throws Exception {
        List<Long> sessionIds = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT SESSION_ID FROM AM_MCP_CHAT_SESSION WHERE USER_ID = ?");
            ps.setLong(1, userId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    sessionIds.add(rs.getLong("SESSION_ID"));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: listSessionIds() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return sessionIds;
    }
    
    /**
     * Returns the number of sessions actually deleted; ids that belong to another user match
     * nothing, because USER_ID is part of the filter.
     */
    public static int deleteSessions(long userId, List<Long> sessionIds) throws Exception {
        if (!SecurityUtil.isValid(sessionIds) || sessionIds.isEmpty()) {
            return 0;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_CHAT_SESSION WHERE USER_ID = ? AND SESSION_ID" + DBQueryUtil.getInPreparedStmt(sessionIds.size()));
            // USER_ID is parameter 1, so the session ids are bound starting at parameter 2.
            ps.setLong(1, userId);
            DBQueryUtil.setLongListInPrepStmt(ps, sessionIds, 2);
            return AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    // Server-scoped allocator for ranged AM_MCP_* ids: returns one past the highest id found
    // within this server's id range (or one past the range start if none exists).
    public static long getNextRangedId(String table, String column) throws Exception {
        // Table and column names cannot be bound as parameters, so both pass through
        // AMSecurityUtil's name-pattern checks before being concatenated into the SQL, and an
        // identifier the checks reject fails with IllegalArgumentException.
        String tableName = AMSecurityUtil.matchTableNamePattern(table);
        String columnName = AMSecurityUtil.matchColumnNamePattern(column);
        if (!SecurityUtil.isValid(tableName) || !SecurityUtil.isValid(columnName)) {
            throw new IllegalArgumentException("Invalid identifier for MCP id allocation");
        }
        long rangeStart = MCPUtil.getServerIdRangeStart();
        // With R = SECONDARY_MO_RESOURCEID_RANGE: a range start below R searches [rangeStart, R);
        // otherwise it searches [rangeStart, rangeStart + R), for example a start of 5R searches
        // up to 6R.
        long rangeEnd = rangeStart < AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE
                ? AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE
                : rangeStart + AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(" + columnName + ") AS MAX_ID FROM " + tableName + " WHERE " + columnName + " >= ? AND " + columnName + " < ?");
            ps.setLong(1, rangeStart);
            ps.setLong(2, rangeEnd);
            rs = AMConnectionPool.executeQuery(ps);
            // MAX over no matching rows still returns one row holding NULL, which getLong reads as
            // 0; Math.max then lifts it to rangeStart, so an empty range yields rangeStart + 1,
            // while a highest id of 5R + 41 in a range starting at 5R yields 5R + 42.
            long maxId = rs.next() ? rs.getLong("MAX_ID") : 0L;
            return Math.max(maxId, rangeStart) + 1L;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    public static long getNextSessionId() throws Exception {
        return MCPCacheHandler.nextSessionId();
    }
    
    public static void insertSession(long sessionId, long userId, String title, long now) throws Exception {
        PreparedStatement ps = null;
        try {
            // START_TIME and LAST_ACTIVE both start at now, and STATE is left out of the insert,
            // so the new session takes the column's default state.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_CHAT_SESSION (SESSION_ID, USER_ID, TITLE, START_TIME, LAST_ACTIVE) VALUES (?, ?, ?, ?, ?)");
            ps.setLong(1, sessionId);
            ps.setLong(2, userId);
            ps.setString(3, title);
            ps.setLong(4, now);
            ps.setLong(5, now);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static long getNextMessageId() throws Exception {
        return MCPCacheHandler.nextMessageId();
    }
    
    public static void insertMessage(long messageId, long sessionId, String agentName, String promptText, String responseText, boolean success, long createdTime) throws Exception {
        PreparedStatement ps = null;
        try {
            // The message id is supplied by the caller, who draws it from getNextMessageId, so it
            // can also be passed to insertAudits for the same message.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_CHAT_MESSAGE (MESSAGE_ID, SESSION_ID, AGENT_NAME, PROMPT_TEXT, RESPONSE_TEXT, IS_SUCCESS, CREATED_TIME) VALUES (?, ?, ?, ?, ?, ?, ?)");
            ps.setLong(1, messageId);
            ps.setLong(2, sessionId);
            ps.setString(3, agentName);
            ps.setString(4, promptText);
            ps.setString(5, responseText);
            ps.setBoolean(6, success);
            ps.setLong(7, createdTime);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static long getNextAuditId() throws Exception {
        return MCPCacheHandler.nextAuditId();
    }
    
    public static void insertAudits(long messageId, List<MCPAudit> audits) throws Exception {
        // Nothing is written for a rejected or empty audit list.
        if (!SecurityUtil.isValid(audits) || audits.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_AUDIT (AUDIT_ID, MESSAGE_ID, TOOL_NAME, TOOL_PARAM, STATUS, DURATION_MS) VALUES (?, ?, ?, ?, ?, ?)");
            // Every audit gets a fresh id from MCPCacheHandler and shares the given messageId, and
            // all rows go to the database in one batch.
            for (MCPAudit audit : audits) {
                ps.setLong(1, getNextAuditId());
                ps.setLong(2, messageId);
                ps.setString(3, audit.getToolName());
                ps.setString(4, audit.getToolParam());
                ps.setString(5, audit.getStatus());
                // A duration rejected by SecurityUtil.isValid is stored as SQL NULL, matching the
                // null handling in getToolCallsForPage.
                if (SecurityUtil.isValid(audit.getDurationMs())) {
                    ps.setLong(6, audit.getDurationMs());
                } else {
                    ps.setNull(6, Types.BIGINT);
                }
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static void updateLastActive(long sessionId, long lastActive) throws Exception {
        PreparedStatement ps = null;
        try {
            // Matches on SESSION_ID alone with no USER_ID check, and the row count is not
            // returned.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_CHAT_SESSION SET LAST_ACTIVE = ? WHERE SESSION_ID = ?");
            ps.setLong(1, lastActive);
            ps.setLong(2, sessionId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    // ----- Agent -----
    
    private static String toolIdsCsvSubselect() {
        // For example, tools 3 and 7 give ",3,7" from FOR XML PATH on SQL Server, and STUFF
        // removes the leading comma to give "3,7"; other databases get "3,7" straight from
        // STRING_AGG. An agent with no mappings yields NULL on either path.
        if (DBQueryUtil.isMssql()) {
            return "(SELECT STUFF((SELECT ',' + CAST(m.TOOL_ID AS VARCHAR(20)) FROM AM_MCP_AGENT_TOOL_MAPPING m WHERE m.AGENT_ID = a.AGENT_ID FOR XML PATH(''), TYPE).value('.', 'VARCHAR(MAX)'), 1, 1, ''))";
        }
        return "(SELECT STRING_AGG(CAST(m.TOOL_ID AS VARCHAR), ',') FROM AM_MCP_AGENT_TOOL_MAPPING m WHERE m.AGENT_ID = a.AGENT_ID)";
    }
    
    /**
     * Reads the full agent column set; VENDOR_KEY comes from a LEFT JOIN, so it is null when no
     * vendor row matches INTEGRATION_ID.
     */
    private static MCPAgent readAgent(ResultSet rs) throws Exception {
        MCPAgent agent = new MCPAgent();
        agent.setAgentId(rs.getLong("AGENT_ID"));
        agent.setAgentName(rs.getString("NAME"));
        agent.setDescription(rs.getString("DESCRIPTION"));
        agent.setSystemPrompt(rs.getString("SYSTEM_PROMPT"));
        // INTEGRATION_ID is nullable, so wasNull keeps a missing integration as null instead of 0.
        long integrationId = rs.getLong("INTEGRATION_ID");
        agent.setIntegrationId(rs.wasNull() ? null : integrationId);
        agent.setModelName(rs.getString("MODEL_NAME"));
        agent.setVendorKey(rs.getString("VENDOR_KEY"));
        agent.setAllowWriteTools(rs.getBoolean("ALLOW_WRITE_TOOLS"));
        agent.setBuiltIn(rs.getBoolean("BUILT_IN"));
        agent.setEnabled(rs.getBoolean("ENABLED"));
        return agent;
    }
    
    public static List<MCPAgent> listAgents() throws Exception {
        List<MCPAgent> agents = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT a.AGENT_ID, a.NAME, a.DESCRIPTION, a.SYSTEM_PROMPT, a.INTEGRATION_ID, a.MODEL_NAME, v.VENDOR_KEY, a.ALLOW_WRITE_TOOLS, a.BUILT_IN, a.ENABLED, " + toolIdsCsvSubselect() + " AS TOOL_IDS FROM AM_MCP_AGENT a LEFT JOIN AM_GENAI_VENDOR_DETAILS v ON v.ID = a.INTEGRATION_ID ORDER BY a.NAME");
            while (rs.next()) {
                try {
                    MCPAgent agent = readAgent(rs);
                    // The TOOL_IDS string built by toolIdsCsvSubselect is parsed back into ids by
                    // MCPUtil.parseIdCsv.
                    agent.setToolIds(MCPUtil.parseIdCsv(rs.getString("TOOL_IDS")));
                    agents.add(agent);
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: listAgents() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return agents;
    }
    
    public static List<MCPAgent> listAgentsForPicker() throws Exception {
        List<MCPAgent> agents = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Lighter query for selection lists: only enabled agents, and only id, name and
            // description; the other MCPAgent fields stay unset.
            ps = AMConnectionPool.getPreparedStatement("SELECT AGENT_ID, NAME, DESCRIPTION FROM AM_MCP_AGENT WHERE ENABLED = ? ORDER BY NAME");
            ps.setBoolean(1, true);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    MCPAgent agent = new MCPAgent();
                    agent.setAgentId(rs.getLong("AGENT_ID"));
                    agent.setAgentName(rs.getString("NAME"));
                    agent.setDescription(rs.getString("DESCRIPTION"));
                    agents.add(agent);
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: listAgentsForPicker() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agents;
    }
    
    // Counts each agent's mapped tools with GROUP BY instead of listing their ids.
    public static List<MCPAgent> listAgentsForSummary() throws Exception {
        List<MCPAgent> agents = new ArrayList<>();
        ResultSet rs = null;
        try {
            // The LEFT JOIN keeps agents that have no tools, and COUNT(m.TOOL_ID) skips the NULL
            // tool id of such a row, giving 0 rather than 1.
            rs = AMConnectionPool.executeQueryStmt("SELECT a.AGENT_ID, a.NAME, a.DESCRIPTION, a.ENABLED, a.BUILT_IN, COUNT(m.TOOL_ID) AS TOOL_COUNT FROM AM_MCP_AGENT a LEFT JOIN AM_MCP_AGENT_TOOL_MAPPING m ON a.AGENT_ID = m.AGENT_ID GROUP BY a.AGENT_ID, a.NAME, a.DESCRIPTION, a.ENABLED, a.BUILT_IN ORDER BY a.NAME");
            while (rs.next()) {
                try {
                    MCPAgent agent = new MCPAgent();
                    agent.setAgentId(rs.getLong("AGENT_ID"));
                    agent.setAgentName(rs.getString("NAME"));
                    agent.setDescription(rs.getString("DESCRIPTION"));
                    agent.setEnabled(rs.getBoolean("ENABLED"));
                    agent.setBuiltIn(rs.getBoolean("BUILT_IN"));
                    agent.setToolCount(rs.getInt("TOOL_COUNT"));
                    agents.add(agent);
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: listAgentsForSummary() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return agents;
    }
    
    public static List<MCPAgent> listAgents(String view) throws Exception {
        // The view is matched ignoring case; null or any other value falls through to the full
        // listing with tool ids.
        if ("picker".equalsIgnoreCase(view)) return listAgentsForPicker();
        if ("summary".equalsIgnoreCase(view)) return listAgentsForSummary();
        return listAgents();
    }
    
    public static MCPAgent getAgent(long agentId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Same columns as listAgents, filtered to a single agent; returns null when the id is
            // unknown.
            ps = AMConnectionPool.getPreparedStatement("SELECT a.AGENT_ID, a.NAME, a.DESCRIPTION, a.SYSTEM_PROMPT, a.INTEGRATION_ID, a.MODEL_NAME, v.VENDOR_KEY, a.ALLOW_WRITE_TOOLS, a.BUILT_IN, a.ENABLED, " + toolIdsCsvSubselect() + " AS TOOL_IDS FROM AM_MCP_AGENT a LEFT JOIN AM_GENAI_VENDOR_DETAILS v ON v.ID = a.INTEGRATION_ID WHERE a.AGENT_ID = ?");
            ps.setLong(1, agentId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                MCPAgent agent = readAgent(rs);
                agent.setToolIds(MCPUtil.parseIdCsv(rs.getString("TOOL_IDS")));
                return agent;
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    public static long getAgentIdByName(String agentName) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AGENT_ID FROM AM_MCP_AGENT WHERE NAME = ?");
            ps.setString(1, agentName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getLong(1);
            }
            // -1 signals that no agent has this name; a matched name returns the first row's
            // AGENT_ID.
            return -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    private static long getNextAgentId() throws Exception {
        return MCPCacheHandler.nextAgentId();
    }
    
    public static void insertAgent(MCPAgent agent) throws Exception {
        // The id is drawn before the insert, and the model object receives it only after the
        // insert statement succeeds.
        long agentId = getNextAgentId();
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_AGENT (AGENT_ID, NAME, DESCRIPTION, SYSTEM_PROMPT, INTEGRATION_ID, MODEL_NAME, ALLOW_WRITE_TOOLS, BUILT_IN, ENABLED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setLong(1, agentId);
            ps.setString(2, agent.getAgentName());
            ps.setString(3, agent.getDescription());
            ps.setString(4, agent.getSystemPrompt());
            // setObject with Types.BIGINT lets a null integration id be stored as SQL NULL.
            ps.setObject(5, agent.getIntegrationId(), Types.BIGINT);
            ps.setString(6, agent.getModelName());
            // A null allow-write flag is stored as false.
            ps.setBoolean(7, Boolean.TRUE.equals(agent.getAllowWriteTools()));
            // New agents are always stored as not built-in and enabled, whatever the passed object
            // holds, and the object is updated to match.
            ps.setBoolean(8, false);
            ps.setBoolean(9, true);
            AMConnectionPool.executeUpdateStmt(ps);
            agent.setAgentId(agentId);
            agent.setBuiltIn(false);
            agent.setEnabled(true);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Tool mappings are written in separate statements after the agent row exists; a new agent
        // has no mappings yet, so every requested id becomes an insert.
        replaceAgentToolMappings(agentId, agent.getToolIds());
    }
    
    // NAME and BUILT_IN are not updated here.
    public static void updateAgent(MCPAgent agent) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_AGENT SET DESCRIPTION = ?, SYSTEM_PROMPT = ?, INTEGRATION_ID = ?, MODEL_NAME = ?, ALLOW_WRITE_TOOLS = ? WHERE AGENT_ID = ?");
            ps.setString(1, agent.getDescription());
            ps.setString(2, agent.getSystemPrompt());
            // Like insertAgent, a null integration id becomes SQL NULL here, so this also clears
            // the model assignment when the object carries none.
            ps.setObject(3, agent.getIntegrationId(), Types.BIGINT);
            ps.setString(4, agent.getModelName());
            ps.setBoolean(5, Boolean.TRUE.equals(agent.getAllowWriteTools()));
            ps.setLong(6, agent.getAgentId());
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The tool mappings are then brought in line with the object's tool ids, so a null or
        // empty list removes all of them.
        replaceAgentToolMappings(agent.getAgentId(), agent.getToolIds());
    }
    
    public static void updateAgentModel(long agentId, long integrationId, String modelName) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_AGENT SET INTEGRATION_ID = ?, MODEL_NAME = ? WHERE AGENT_ID = ?");
            // Takes a primitive integration id, so it always sets a value; unassigning goes
            // through updateAgent with a null id or through clearModelAssignments.
            ps.setLong(1, integrationId);
            ps.setString(2, modelName);
            ps.setLong(3, agentId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    // Clears the model assignment of every agent whose assigned model no longer exists
    // and returns the names of those agents.
    public static List<String> clearModelAssignments() throws Exception {
        // An agent's model counts as gone when no AM_GENAI_MODEL_DETAILS row matches both its
        // INTEGRATION_ID and its MODEL_NAME; agents with no integration are never touched.
        String condition = "INTEGRATION_ID IS NOT NULL AND NOT EXISTS (SELECT 1 FROM AM_GENAI_MODEL_DETAILS m WHERE m.ID = AM_MCP_AGENT.INTEGRATION_ID AND m.MODEL_NAME = AM_MCP_AGENT.MODEL_NAME)";
        List<String> cleared = new ArrayList<>();
        ResultSet rs = null;
        try {
            // Names are collected before the UPDATE because, once INTEGRATION_ID is set to NULL,
            // those rows no longer match the condition and could not be listed.
            rs = AMConnectionPool.executeQueryStmt("SELECT NAME FROM AM_MCP_AGENT WHERE " + condition);
            while (rs.next()) {
                try {
                    cleared.add(rs.getString("NAME"));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: clearModelAssignments() :: Error: " + e.getMessage());
                }
            }
            // The UPDATE reuses the same condition and runs only when at least one name was
            // collected.
            if (!cleared.isEmpty()) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MCP_AGENT SET INTEGRATION_ID = NULL, MODEL_NAME = NULL WHERE " + condition);
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return cleared;
    }
    
    /**
     * Fills only id, name and built-in flag; ids with no row are absent, and the map follows row
     * order rather than the order of agentIds.
     */
    public static Map<Long, MCPAgent> getAgentsById(List<Long> agentIds) throws Exception {
        Map<Long, MCPAgent> agents = new LinkedHashMap<>();
        if (!SecurityUtil.isValid(agentIds) || agentIds.isEmpty()) {
            return agents;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AGENT_ID, NAME, BUILT_IN FROM AM_MCP_AGENT WHERE AGENT_ID" + DBQueryUtil.getInPreparedStmt(agentIds.size()));
            DBQueryUtil.setLongListInPrepStmt(ps, agentIds, 1);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    MCPAgent agent = new MCPAgent();
                    agent.setAgentId(rs.getLong("AGENT_ID"));
                    agent.setAgentName(rs.getString("NAME"));
                    agent.setBuiltIn(rs.getBoolean("BUILT_IN"));
                    agents.put(agent.getAgentId(), agent);
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getAgentsById() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agents;
    }
    
    public static int deleteAgents(List<Long> agentIds) throws Exception {
        if (!SecurityUtil.isValid(agentIds) || agentIds.isEmpty()) {
            return 0;
        }
        // Both deletes take the same number of ids, so one placeholder clause serves both
        // statements.
        String inClause = DBQueryUtil.getInPreparedStmt(agentIds.size());
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            // Mapping rows are deleted before the agent rows they refer to.
            ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_AGENT_TOOL_MAPPING WHERE AGENT_ID" + inClause);
            DBQueryUtil.setLongListInPrepStmt(ps1, agentIds, 1);
            AMConnectionPool.executeUpdateStmt(ps1);
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
        }
        try {
            ps2 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_AGENT WHERE AGENT_ID" + inClause);
            DBQueryUtil.setLongListInPrepStmt(ps2, agentIds, 1);
            // The returned count is agent rows deleted; mapping rows removed in the first step are
            // not counted.
            return AMConnectionPool.executeUpdateStmt(ps2);
        } finally {
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }
    
    public static boolean setAgentState(long agentId, boolean enabled) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MCP_AGENT SET ENABLED = ? WHERE AGENT_ID = ?");
            ps.setBoolean(1, enabled);
            ps.setLong(2, agentId);
            return AMConnectionPool.executeUpdateStmt(ps) > 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static List<String> getEnabledToolNamesForAgent(long agentId, boolean allowWrite) throws Exception {
        List<String> toolNames = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Returns names only of tools that are mapped to the agent and enabled; when write
            // tools are not allowed, the read-only filter and its third parameter are added.
            String query = "SELECT t.NAME FROM AM_MCP_TOOL t JOIN AM_MCP_AGENT_TOOL_MAPPING m ON t.TOOL_ID = m.TOOL_ID"
                    + " WHERE m.AGENT_ID = ? AND t.ENABLED = ?"
                    + (allowWrite ? "" : " AND t.IS_READ_ONLY = ?") + " ORDER BY t.NAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, agentId);
            ps.setBoolean(2, true);
            if (!allowWrite) {
                ps.setBoolean(3, true);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    toolNames.add(rs.getString("NAME"));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getEnabledToolNamesForAgent() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toolNames;
    }
    
    /**
     * Feeds replaceAgentToolMappings with the tool ids currently stored for the agent, in no
     * particular order.
     */
    private static List<Long> getAgentToolIds(long agentId) throws Exception {
        List<Long> toolIds = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TOOL_ID FROM AM_MCP_AGENT_TOOL_MAPPING WHERE AGENT_ID = ?");
            ps.setLong(1, agentId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                try {
                    toolIds.add(rs.getLong("TOOL_ID"));
                } catch (Exception e) {
                    AMLog.logMCPDebug("MCPDao :: getAgentToolIds() :: Error: " + e.getMessage());
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toolIds;
    }
    
    // Reconciles AM_MCP_AGENT_TOOL_MAPPING for an agent to exactly match toolIds by adding/removing
    // only the differences, so nothing is inserted that already exists.
    private static void replaceAgentToolMappings(long agentId, List<Long> toolIds) throws Exception {
        List<Long> current = getAgentToolIds(agentId);
        // When SecurityUtil.isValid rejects toolIds the request is treated as empty, so every
        // current mapping is removed.
        List<Long> requested = SecurityUtil.isValid(toolIds) ? toolIds : new ArrayList<Long>();
        // Example: current [1, 2, 3] and requested [2, 3, 4] give removed [1] and added [4], so
        // one delete and one insert run and mappings 2 and 3 are left as they are.
        List<Long> removed = new ArrayList<>(current);
        removed.removeAll(requested);
        if (!removed.isEmpty()) {
            PreparedStatement ps = null;
            try {
                // Agent id is parameter 1, so the removed tool ids are bound from parameter 2.
                ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MCP_AGENT_TOOL_MAPPING WHERE AGENT_ID = ? AND TOOL_ID" + DBQueryUtil.getInPreparedStmt(removed.size()));
                ps.setLong(1, agentId);
                DBQueryUtil.setLongListInPrepStmt(ps, removed, 2);
                AMConnectionPool.executeUpdateStmt(ps);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        List<Long> added = new ArrayList<>(requested);
        added.removeAll(current);
        // Inserts only ids not already mapped, all in one batch; if nothing was added, no insert
        // statement is prepared.
        if (!added.isEmpty()) {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MCP_AGENT_TOOL_MAPPING (AGENT_ID, TOOL_ID) VALUES (?, ?)");
                for (Long toolId : added) {
                    ps.setLong(1, agentId);
                    ps.setLong(2, toolId);
                    ps.addBatch();
                }
                AMConnectionPool.executeBatch(ps);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }
}
