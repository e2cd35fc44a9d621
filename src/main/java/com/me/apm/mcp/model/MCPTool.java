package com.me.apm.mcp.model;

/**
 * A tool that MCP agents may call: its internal and display names, description, whether it only reads, and whether it is enabled.
 */
public class MCPTool {

    private long toolId;
    private String internalName;
    private String name;
    private String description;
    private boolean readOnly;
    private boolean enabled;

    public void setToolId(long toolId) {
        this.toolId = toolId;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
