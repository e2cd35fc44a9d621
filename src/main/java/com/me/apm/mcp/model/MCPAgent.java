/*
 * Carries one MCP agent as a plain mutable bean with no validation. Lists are held as given rather
 * than copied.
 */
package com.me.apm.mcp.model;

import java.util.List;

/**
 * An MCP agent: name, description, system prompt, the GenAI integration and model it uses, its tools and whether it may use tools that write.
 */
public class MCPAgent {

    private long agentId;
    private String agentName;
    private String description;
    private String systemPrompt;
    /**
     * This is boxed, so null can mark an agent with no GenAI integration set.
     */
    private Long integrationId;
    private String modelName;
    private String vendorKey;
    /**
     * This is boxed, so null is a third state beside true and false. Unboxing it directly into a
     * boolean would throw on null.
     */
    private Boolean allowWriteTools;
    /**
     * builtIn, enabled and toolCount have setters but no getters in this class.
     */
    private boolean builtIn;
    private boolean enabled;
    /**
     * This is set independently of toolIds, and nothing here keeps it equal to toolIds.size().
     */
    private int toolCount;
    /**
     * Holds the very list passed to setToolIds, and stays null until that is called.
     */
    private List<Long> toolIds;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSystemPrompt() {
        return systemPrompt;
    }

    public void setSystemPrompt(String systemPrompt) {
        this.systemPrompt = systemPrompt;
    }

    public Long getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(Long integrationId) {
        this.integrationId = integrationId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public Boolean getAllowWriteTools() {
        return allowWriteTools;
    }

    public void setAllowWriteTools(Boolean allowWriteTools) {
        this.allowWriteTools = allowWriteTools;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToolCount(int toolCount) {
        this.toolCount = toolCount;
    }

    public List<Long> getToolIds() {
        return toolIds;
    }

    public void setToolIds(List<Long> toolIds) {
        this.toolIds = toolIds;
    }
}
