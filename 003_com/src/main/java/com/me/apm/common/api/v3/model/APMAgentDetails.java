/*
 * Holds the details of one agent as a mutable bean: identity, address, version, status, upgrade
 * data, and a list of sub-agent details. Equality and hashing cover all sixteen fields, including
 * the nested list, and equals and hashCode use the same field set. Because of that, two instances
 * are equal only when every field matches. Changing any field after the object is stored in a
 * hashed collection changes its hash.
 */
package com.me.apm.common.api.v3.model;

import java.util.List;

public class APMAgentDetails {
    /**
     * Stored boxed, while getAgentKey returns a primitive long, so calling the getter before
     * setAgentKey unboxes null and throws NullPointerException.
     */
    Long agentKey;
    String resourceType;
    String deviceName;
    String displayName;
    String ipAddress;
    String version;
    /**
     * The text time and the raw long below are set separately, and nothing in this class keeps
     * them consistent with each other.
     */
    String lastUpdatedTime;
    long lastUpdatedTimeRaw;
    int agentStatus;
    String monitorStatus;
    String windowsUpgradeVersion;
    String linuxUpgradeVersion;
    String installationPath;
    boolean upgradeAvailable;
    /**
     * Part of equals and hashCode, so the order of entries matters and each entry is compared with
     * APMSubAgentDetails.equals.
     */
    List<APMSubAgentDetails> subAgentDetailsList;
    String lastActionDetails;

    public String getLastActionDetails() {
        return lastActionDetails;
    }

    public void setLastActionDetails(String lastActionDetails) {
        this.lastActionDetails = lastActionDetails;
    }

    public List<APMSubAgentDetails> getSubAgentDetailsList() {
        return subAgentDetailsList;
    }

    public void setSubAgentDetailsList(List<APMSubAgentDetails> subAgentDetailsList) {
        // The caller's list itself is stored rather than a copy, so later changes to that list
        // change this object's equality and hash.
        this.subAgentDetailsList = subAgentDetailsList;
    }

    /**
     * The parameter is named hostName but it is stored as deviceName.
     */
    public void setDeviceName(String hostName){
        deviceName = hostName;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public void setIpAddress(String ipAddress){
        this.ipAddress = ipAddress;
    }

    public String getIpAddress(){
        return ipAddress;
    }

    public void setVersion(String version){
        this.version = version;
    }

    public String getVersion(){
        return version;
    }

    public void setLastUpdatedTime(String lastUpdatedTime){
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getLastUpdatedTime(){
        return lastUpdatedTime;
    }

    public void setAgentStatus(int agentStatus){
        this.agentStatus = agentStatus;
    }

    public int getAgentStatus(){
        return this.agentStatus;
    }

    public void setMonitorStatus(String monitorStatus){
        this.monitorStatus = monitorStatus;
    }

    public String getMonitorStatus(){
        return this.monitorStatus;
    }

    public void setResourceType(String resourceType){
        this.resourceType = resourceType;
    }

    public String getResourceType(){
        return this.resourceType;
    }

    public long getAgentKey() {
        // Auto-unboxing happens here, so a null agentKey throws instead of returning 0.
        return agentKey;
    }

    public void setAgentKey(Long agentKey) {
        this.agentKey = agentKey;
    }

    public long getLastUpdatedTimeRaw() {
        return lastUpdatedTimeRaw;
    }

    public void setLastUpdatedTimeRaw(long lastUpdatedTimeRaw) {
        this.lastUpdatedTimeRaw = lastUpdatedTimeRaw;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setWindowsUpgradeVersion(String windowsUpgradeVersion) {
        this.windowsUpgradeVersion = windowsUpgradeVersion;
    }

    public String getWindowsUpgradeVersion() {
        return windowsUpgradeVersion;
    }

    public void setLinuxUpgradeVersion(String linuxUpgradeVersion) {
        this.linuxUpgradeVersion = linuxUpgradeVersion;
    }

    public String getLinuxUpgradeVersion() {
        return linuxUpgradeVersion;
    }

    public void setInstallationPath(String installationPath) {
        this.installationPath = installationPath;
    }

    public String getInstallationPath() {
        return installationPath;
    }

    public void setUpgradeAvailable(boolean upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable;
    }

    public boolean isUpgradeAvailable() {
        return upgradeAvailable;
    }

    @Override
    public String toString() {
        // The nested list is printed through each sub-agent's toString, which leaves out
        // lastCommunicationTime.
        return "APMAgentDetails{" +
                "agentKey=" + agentKey +
                ", resourceType='" + resourceType + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", version='" + version + '\'' +
                ", lastUpdatedTime='" + lastUpdatedTime + '\'' +
                ", lastUpdatedTimeRaw=" + lastUpdatedTimeRaw +
                ", agentStatus=" + agentStatus +
                ", monitorStatus='" + monitorStatus + '\'' +
                ", windowsUpgradeVersion='" + windowsUpgradeVersion + '\'' +
                ", linuxUpgradeVersion='" + linuxUpgradeVersion + '\'' +
                ", installationPath='" + installationPath + '\'' +
                ", upgradeAvailable=" + upgradeAvailable +
                ", subAgentDetailsList=" + subAgentDetailsList +
                ", lastActionDetails=" + lastActionDetails +
                '}';
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold, with null references adding 0. For example, a null
        // agentKey starts at 0, and a resourceType of "a" (hash 97) gives 31*0+97=97 before the
        // next field.
        int result = agentKey != null ? agentKey.hashCode() : 0;
        result = 31 * result + (resourceType != null ? resourceType.hashCode() : 0);
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (lastUpdatedTime != null ? lastUpdatedTime.hashCode() : 0);
        result = 31 * result + Long.hashCode(lastUpdatedTimeRaw);
        result = 31 * result + agentStatus;
        result = 31 * result + (monitorStatus != null ? monitorStatus.hashCode() : 0);
        result = 31 * result + (windowsUpgradeVersion != null ? windowsUpgradeVersion.hashCode() : 0);
        result = 31 * result + (linuxUpgradeVersion != null ? linuxUpgradeVersion.hashCode() : 0);
        result = 31 * result + (installationPath != null ? installationPath.hashCode() : 0);
        // A false flag does not add 0: Boolean.hashCode(false) is 1237, and true gives 1231.
        result = 31 * result + Boolean.hashCode(upgradeAvailable);
        // A sub-agent's lastCommunicationTime does not count toward its own hash, so it does not
        // affect this value either.
        result = 31 * result + (subAgentDetailsList != null ? subAgentDetailsList.hashCode() : 0);
        result = 31 * result + (lastActionDetails != null ? lastActionDetails.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an APMAgentDetails.
        if (obj == null || getClass() != obj.getClass()) return false;

        APMAgentDetails that = (APMAgentDetails) obj;

        // The primitive fields are compared first because they are cheap checks that can return
        // early before the string comparisons.
        if (lastUpdatedTimeRaw != that.lastUpdatedTimeRaw) return false;
        if (agentStatus != that.agentStatus) return false;
        if (upgradeAvailable != that.upgradeAvailable) return false;
        if (agentKey != null ? !agentKey.equals(that.agentKey) : that.agentKey != null) return false;
        if (resourceType != null ? !resourceType.equals(that.resourceType) : that.resourceType != null) return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (ipAddress != null ? !ipAddress.equals(that.ipAddress) : that.ipAddress != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (lastUpdatedTime != null ? !lastUpdatedTime.equals(that.lastUpdatedTime) : that.lastUpdatedTime != null)
            return false;
        if (monitorStatus != null ? !monitorStatus.equals(that.monitorStatus) : that.monitorStatus != null) return false;
        if (windowsUpgradeVersion != null ? !windowsUpgradeVersion.equals(that.windowsUpgradeVersion) : that.windowsUpgradeVersion != null)
            return false;
        if (linuxUpgradeVersion != null ? !linuxUpgradeVersion.equals(that.linuxUpgradeVersion) : that.linuxUpgradeVersion != null)
            return false;
        if (installationPath != null ? !installationPath.equals(that.installationPath) : that.installationPath != null)
            return false;
        // List.equals compares entries in order with APMSubAgentDetails.equals. Two agents whose
        // sub-agents differ only in lastCommunicationTime therefore compare equal.
        if (subAgentDetailsList != null ? !subAgentDetailsList.equals(that.subAgentDetailsList) : that.subAgentDetailsList != null)
            return false;
        return lastActionDetails != null ? lastActionDetails.equals(that.lastActionDetails) : that.lastActionDetails == null;
    }
}
