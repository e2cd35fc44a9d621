package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.server.util.InsightUtilApi;

/**
 * Kinds of agents, by the type name an agent registers with.
 */
public enum InstanceType {

    JAVA,
    DOTNET,
    DOTNET_CORE,
    DOTNET_SERVICE,
    DOTNET_DESKTOP,
    DOTNET_AZURE_APP_SERVICE,
    NODEJS,
    PHP,
    PHP_WINDOWS,
    PYTHON,
    RUBY,
    OTEL;

    /**
     * Version of the newest agent of this kind that the server hands out, or -1 when unknown.
     */
    public float getCurrentAgentVersion() {
        return InsightUtilApi.getCurrentAgentVersion(this);
    }

    /**
     * The constant for a registered type name, ignoring case, e.g. "Java" gives JAVA. An unknown
     * name throws IllegalArgumentException.
     */
    public static InstanceType fromTypeName(String typeName) {
        return valueOf(typeName.trim().toUpperCase());
    }
}
