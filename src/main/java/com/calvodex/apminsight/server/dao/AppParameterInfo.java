package com.calvodex.apminsight.server.dao;

/**
 * An application parameter an agent reports (a value the application exposes for monitoring).
 */
public class AppParameterInfo {

    private final long paramId;
    private final String paramName;
    private final long instanceId;

    public AppParameterInfo(long paramId, String paramName, long instanceId) {
        this.paramId = paramId;
        this.paramName = paramName;
        this.instanceId = instanceId;
    }

    public long getParamId() {
        return paramId;
    }

    public String getParamName() {
        return paramName;
    }

    public long getInstanceId() {
        return instanceId;
    }
}
