/*
 * Groups one prompt and response with its tool-call audits and feedback. Most fields are
 * write-only here: only the response text, tool calls and feedback have getters.
 */
package com.me.apm.mcp.model;

import java.util.List;

/**
 * One exchange of an MCP chat session: the agent, the prompt, the response, whether it succeeded, its tool calls and the user's feedback.
 */
public class MCPMessage {

    private long messageId;
    private String agentName;
    private String promptText;
    private String responseText;
    private boolean success;
    private long createdTime;
    /**
     * Holds the list passed to setToolCalls as is, and stays null until set.
     */
    private List<MCPAudit> toolCalls;
    /**
     * Stays null until feedback is attached, and a message can exist without one.
     */
    private MCPFeedback feedback;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public List<MCPAudit> getToolCalls() {
        return toolCalls;
    }

    public void setToolCalls(List<MCPAudit> toolCalls) {
        this.toolCalls = toolCalls;
    }

    public MCPFeedback getFeedback() {
        return feedback;
    }

    public void setFeedback(MCPFeedback feedback) {
        this.feedback = feedback;
    }
}
