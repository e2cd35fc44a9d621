package com.calvodex.apminsight.apm;

/**
 * One agent instance of an application: the JVM or process the agent runs in, known by host and
 * port. The type is the agent kind reported at registration.
 */
public class InstanceInfo {

    private final long instanceId;
    private final String instanceName;
    private final String host;
    private final int port;
    private final InstanceType iType;
    private final float agentVersion;
    private long applicationId = -1;
    private String applicationName;

    /**
     * type is an InstanceType name, e.g. "JAVA"; an unknown name throws IllegalArgumentException.
     */
    public InstanceInfo(long instanceId, String instanceName, String host, int port, String type, float agentVersion) {
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.host = host;
        this.port = port;
        this.iType = InstanceType.valueOf(type.trim().toUpperCase());
        this.agentVersion = agentVersion;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public InstanceType getiType() {
        return iType;
    }

    public float getAgentVersion() {
        return agentVersion;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public String toString() {
        return instanceName + " (" + instanceId + ")";
    }
}
