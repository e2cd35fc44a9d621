package com.calvodex.apminsight.server.dao;

/**
 * One agent instance of an application, as stored for it: where it runs, its agent, the host
 * monitor and host licence it is tied to, and whether it runs in a cloud environment.
 */
public class InstanceInfo {

    private final long instanceId;
    private final String instanceName;
    private final String host;
    private final int port;
    private final InstanceType iType;
    private final float agentVersion;
    private final long hostId;
    private final boolean hostLicensed;
    private final long licenseId;
    private final String vmHost;
    private final String ipAddress;
    private final String serviceVersion;
    private long applicationId = -1;
    private String applicationName;
    private String cloudType;
    private boolean cloudIns;

    /**
     * type is the registered agent type, e.g. "JAVA" (case ignored); an unknown type throws
     * IllegalArgumentException. hostId and licenseId are -1 when no host monitor or host licence
     * is tied to the instance. vmHost is the machine name reported by the agent, ipAddress its
     * addresses as CSV; empty when not reported.
     */
    public InstanceInfo(long instanceId, String instanceName, String host, int port, String type, float agentVersion,
            long hostId, boolean hostLicensed, long licenseId, String vmHost, String ipAddress, String serviceVersion) {
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.host = host;
        this.port = port;
        this.iType = InstanceType.fromTypeName(type);
        this.agentVersion = agentVersion;
        this.hostId = hostId;
        this.hostLicensed = hostLicensed;
        this.licenseId = licenseId;
        this.vmHost = vmHost;
        this.ipAddress = ipAddress;
        this.serviceVersion = serviceVersion;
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

    public long getHostId() {
        return hostId;
    }

    public boolean isHostLicensed() {
        return hostLicensed;
    }

    public long getLicenseId() {
        return licenseId;
    }

    /**
     * The reported machine name, or null when none was reported.
     */
    public String getVMHost() {
        return vmHost == null || vmHost.isEmpty() ? null : vmHost;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getServiceVersion() {
        return serviceVersion;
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

    public String getCloudType() {
        return cloudType;
    }

    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }

    public boolean isCloudIns() {
        return cloudIns;
    }

    public void setCloudIns(boolean cloudIns) {
        this.cloudIns = cloudIns;
    }
}
