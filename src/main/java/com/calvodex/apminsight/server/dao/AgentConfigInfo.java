package com.calvodex.apminsight.server.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration pushed to the agents of an application, an instance or a configuration profile:
 * the column values of its row, and the agent-specific part that is kept in a file.
 */
public class AgentConfigInfo {

    private final Map<String, Object> config;
    private final Object agentSpecificConfig;
    private boolean inCache;

    /**
     * config holds the row's values by column name; agentSpecificConfig is the JSON value written
     * to the agent configuration file.
     */
    public AgentConfigInfo(Map<String, Object> config, Object agentSpecificConfig) {
        this.config = config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
        this.agentSpecificConfig = agentSpecificConfig;
    }

    public Object getAgentSpecificConfig() {
        return agentSpecificConfig;
    }

    /**
     * A copy of the row's values that the caller may add to.
     */
    public Map<String, Object> getConfigAsMap() {
        return new HashMap<String, Object>(config);
    }

    /**
     * Whether the agent-specific part could not be written to its file and is kept with the row
     * instead.
     */
    public boolean isInCache() {
        return inCache;
    }

    public void setInCache(boolean inCache) {
        this.inCache = inCache;
    }
}
