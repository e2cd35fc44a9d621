/*
 * Hands out ids for five MCP tables, each from its own in-memory counter. A counter is seeded from
 * the database on its first call and afterwards only incremented, so later calls never consult the
 * database. A restart starts the seeding over.
 */
package com.me.apm.mcp.util;

import com.me.apm.mcp.dao.MCPDao;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The next ids of the MCP tables, within this server's id range: each counter starts from the
 * highest id stored (MCPDao.getNextRangedId) on first use and is then counted in memory.
 */
public final class MCPCacheHandler {

    private static final AtomicLong SESSION_ID = new AtomicLong();
    private static final AtomicLong MESSAGE_ID = new AtomicLong();
    private static final AtomicLong AUDIT_ID = new AtomicLong();
    private static final AtomicLong FEEDBACK_ID = new AtomicLong();
    private static final AtomicLong AGENT_ID = new AtomicLong();

    private MCPCacheHandler() {
    }

    private static long next(AtomicLong counter, String table, String column) throws Exception {
        // Locking on the counter makes seed-then-increment atomic, so two first callers cannot
        // both seed and get the same id. Each table has its own lock, so tables do not block one
        // another.
        synchronized (counter) {
            if (counter.get() == 0L) {
                // If getNextRangedId returns 101, the counter is set to 100 and this call returns
                // 101, then the next call returns 102. If the lookup throws, the counter stays 0
                // and the next call tries to seed again.
                counter.set(MCPDao.getNextRangedId(table, column) - 1L);
            }
            return counter.incrementAndGet();
        }
    }

    public static long nextSessionId() throws Exception {
        return next(SESSION_ID, "AM_MCP_CHAT_SESSION", "SESSION_ID");
    }

    public static long nextMessageId() throws Exception {
        return next(MESSAGE_ID, "AM_MCP_CHAT_MESSAGE", "MESSAGE_ID");
    }

    public static long nextAuditId() throws Exception {
        return next(AUDIT_ID, "AM_MCP_AUDIT", "AUDIT_ID");
    }

    public static long nextFeedbackId() throws Exception {
        return next(FEEDBACK_ID, "AM_MCP_FEEDBACK", "FEEDBACK_ID");
    }

    public static long nextAgentId() throws Exception {
        return next(AGENT_ID, "AM_MCP_AGENT", "AGENT_ID");
    }
}
