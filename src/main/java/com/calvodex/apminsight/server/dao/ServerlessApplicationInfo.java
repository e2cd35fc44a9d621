package com.calvodex.apminsight.server.dao;

/**
 * An application whose code runs as serverless functions, so it reports without instances of its
 * own. This server monitors none; the type appears only in the lookups that report them.
 */
public class ServerlessApplicationInfo {

    private final long applicationId;
    private final String applicationName;

    public ServerlessApplicationInfo(long applicationId, String applicationName) {
        this.applicationId = applicationId;
        this.applicationName = applicationName;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
