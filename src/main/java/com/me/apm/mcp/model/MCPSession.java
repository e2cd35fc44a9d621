/*
 * Holds a chat session's id, title, flags and times. Every field has a setter and none has a
 * getter in this class, so the values set here can only be read by direct field access.
 */
package com.me.apm.mcp.model;

/**
 * A user's MCP chat session: title, pinned or archived state, start and last activity times.
 */
public class MCPSession {

    private long sessionId;
    private String title;
    private boolean pinned;
    private boolean archived;
    /**
     * Both times are kept as plain longs, and their unit is whatever the caller supplies.
     */
    private long startTime;
    private long lastActive;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }
}
