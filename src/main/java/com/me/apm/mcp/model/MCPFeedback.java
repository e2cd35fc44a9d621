/*
 * Plain bean for one feedback entry, linked to its message by messageId.
 */
package com.me.apm.mcp.model;

/**
 * A user's feedback on an MCP message: positive or not, an optional reason code and comments.
 */
public class MCPFeedback {

    private long messageId;
    /**
     * This is boxed, so null, meaning no verdict, is kept apart from false.
     */
    private Boolean positive;
    /**
     * This is null when no reason code was given. The meaning of each code is not defined in this
     * class.
     */
    private Integer reason;
    private String comments;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public Boolean getPositive() {
        return positive;
    }

    public void setPositive(Boolean positive) {
        this.positive = positive;
    }

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
