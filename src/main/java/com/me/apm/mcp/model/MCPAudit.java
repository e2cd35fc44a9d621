/*
 * Records one tool call as a plain bean with no checks. Both the raw parameter text and its parsed
 * map are kept.
 */
package com.me.apm.mcp.model;

import java.util.Map;

/**
 * One tool call made while answering an MCP message: the tool, its parameters (as stored, and parsed), its status and duration.
 */
public class MCPAudit {

    private String toolName;
    /**
     * This is the parameter text as stored. toolParams holds its parsed form, but the two are set
     * separately, so they agree only if the caller sets both from the same text.
     */
    private String toolParam;
    private Map<String,Object> toolParams;
    private String status;
    /**
     * This is boxed, so null can stand for a call with no recorded duration.
     */
    private Long durationMs;

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getToolParam() {
        return toolParam;
    }

    public void setToolParam(String toolParam) {
        this.toolParam = toolParam;
    }

    public Map<String,Object> getToolParams() {
        return toolParams;
    }

    public void setToolParams(Map<String,Object> toolParams) {
        this.toolParams = toolParams;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(Long durationMs) {
        this.durationMs = durationMs;
    }
}
