/*
 * A named, described group that holds its tools as a list.
 */
package com.me.apm.mcp.model;

import java.util.List;

/**
 * A named group of MCP tools.
 */
public class MCPToolGroup {

    private long groupId;
    private String name;
    private String description;
    /**
     * This is the only field with a getter, and the list set is held as given.
     */
    private List<MCPTool> tools;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MCPTool> getTools() {
        return tools;
    }

    public void setTools(List<MCPTool> tools) {
        this.tools = tools;
    }
}
