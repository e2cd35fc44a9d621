/*
 * Carries agent installation data for a JSON response. This includes agent ids, a device key,
 * agent ports, per-OS download URLs and install commands, the host name, and two boolean flags.
 * Jackson reads every value through the public getters and writes it under its property name. Each
 * value is set independently, with no checks between fields.
 */
package com.me.apm.common.api.v3.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

public class APMAgentsDTO {
    /**
     * NON_NULL applies only to agentIds, so a null list leaves the key out of the JSON entirely.
     * The other fields follow the mapper's own inclusion setting.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> agentIds;
    private String deviceKey;
    /**
     * Both ports are kept as strings, so nothing here checks that they are numeric or within a
     * valid port range.
     */
    private String agentHTTPSPort;
    private String agentHTTPPort;
    private String windowsAgentUrl;
    private String linuxAgentUrl;
    private String linuxHttpsInstallCmd;
    private String linuxHttpsCommandWithApplog;
    private String linuxInstallerWgetCmd;
    private String apmHostName;
    private boolean isAPMInsightFSOEnabled;
    /**
     * Read through a get-prefixed getter, unlike the is-prefixed flag above it.
     */
    private boolean fsoBinaryStatus;

    public boolean getFsoBinaryStatus() {
        return fsoBinaryStatus;
    }

    public void setFsoBinaryStatus(boolean fsoBinaryStatus) {
        this.fsoBinaryStatus = fsoBinaryStatus;
    }

    public boolean isAPMInsightFSOEnabled() {
        return isAPMInsightFSOEnabled;
    }

    /**
     * The setter drops the is prefix that the field name carries, so bean tools see the flag under
     * a name that differs from the field.
     */
    public void setAPMInsightFSOEnabled(boolean APMInsightFSOEnabled) {
        isAPMInsightFSOEnabled = APMInsightFSOEnabled;
    }

    public List<String> getAgentIds() {
        return agentIds;
    }

    public void setAgentIds(List<String> agentIds) {
        this.agentIds=agentIds;
    }
    public String getWindowsAgentUrl() {
        return windowsAgentUrl;
    }

    public void setWindowsAgentUrl(String windowsAgentUrl) {
        this.windowsAgentUrl=windowsAgentUrl;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getAgentHTTPSPort() {
        return agentHTTPSPort;
    }

    public void setAgentHTTPSPort(String agentHTTPSPort) {
        this.agentHTTPSPort = agentHTTPSPort;
    }

    public String getAgentHTTPPort() {
        return agentHTTPPort;
    }

    public void setAgentHTTPPort(String agentHTTPPort) {
        this.agentHTTPPort = agentHTTPPort;
    }

    public String getLinuxAgentUrl() {
        return linuxAgentUrl;
    }

    public void setLinuxAgentUrl(String linuxAgentUrl) {
        this.linuxAgentUrl = linuxAgentUrl;
    }

    public void setLinuxHttpsInstallCmd(String linuxHttpsInstallCmd) {
        this.linuxHttpsInstallCmd = linuxHttpsInstallCmd;
    }

    public String getLinuxHttpsInstallCmd() {
        return linuxHttpsInstallCmd;
    }

    public void setLinuxInstallerWgetCmd(String linuxInstallerWgetCmd) {
        this.linuxInstallerWgetCmd=linuxInstallerWgetCmd;
    }

    public String getLinuxInstallerWgetCmd() {
        return linuxInstallerWgetCmd;
    }

    public void setApmHostName(String apmHostName) {
        this.apmHostName = apmHostName;
    }
    public String getApmHostName() {
        return apmHostName;
    }

    public String getLinuxHttpsCommandWithApplog() {
        return linuxHttpsCommandWithApplog;
    }
    public void setLinuxHttpsCommandWithApplog(String linuxHttpsCommandWithApplog) {
        this.linuxHttpsCommandWithApplog = linuxHttpsCommandWithApplog;
    }
}
